/*
 * Answer comparison plus date and time helpers that format or parse the system clock with
 * SimpleDateFormat patterns.
 */
package com.garnerel.btingAction;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class wutil {
    /**
     * Tries an exact match, then a case-insensitive one, then one ignoring hyphens, dots and
     * spaces; "Well-Done." and "well done" both reduce to "welldone" and match. A null or empty
     * value on either side is never equal.
     */
    public static boolean checkEqual(String qst, String answer) {
        if (qst == null || answer == null || qst.length() == 0 || answer.length() == 0) return false;
        if (qst.equals(answer)) {
            return true;
        } else {
            qst = qst.toLowerCase();
            answer = answer.toLowerCase();
            if (qst.equals(answer)) return true;
            qst = qst.replace("-", "").replace(".", "").replace(" ", "");
            answer = answer.replace("-", "").replace(".", "").replace(" ", "");
            return qst.equals(answer);
        }
    }

    /**
     * Day length in milliseconds; the day-shifting helpers move by fixed multiples of it rather
     * than by calendar arithmetic.
     */
    public static long Aday = DateUtils.DAY_IN_MILLIS;
    /**
     * 获取今天的日期数值，如2019-01-01对应20190101
     * @return 今天的日期数值
     */
    public static int TodayValue(){
        return DateValue(Today());
    }
    /**
     * Packs a yyyy-MM-dd string as year*10000+month*100+day, so "2019-01-01" gives 20190101; a
     * string without three parts, or with a non-numeric part, yields 0.
     */
    public static int DateValue(String day){
        try {
            String[] parts = day.split("-");
            if (parts.length == 3) {
                return Integer.parseInt(parts[0]) * 10000 + Integer.parseInt(parts[1]) * 100 + Integer.parseInt(parts[2]);
            }
        }catch(Exception e){e.printStackTrace();}
        return 0;
    }
    public static String Today(){
        Date date=new Date(System.currentTimeMillis());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");//可以方便地修改日期格式
        return formatter.format(date);
    }
    public static String Now(){
        Date date=new Date(System.currentTimeMillis());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//可以方便地修改日期格式
        return formatter.format(date);
    }

    /**
     * Seconds since the epoch, narrowed to int.
     */
    public static int getTimestamp(){
        return (int)(System.currentTimeMillis()/1000);
    }
    /**
     * Returns only the date, in the same yyyy-MM-dd form as Today.
     */
    public static String CurrentTime(){
        Date date=new Date(System.currentTimeMillis());
        return DateToString(date);
    }
    public static String Yesterday(){
        Date date=new Date(System.currentTimeMillis()-Aday);
        return DateToString(date);
    }
    public static String Lastday(int aDay){
        Date date=new Date(System.currentTimeMillis()-Aday*aDay);
        return DateToString(date);
    }
    public static String Nextday(int aDay){
        Date date=new Date(System.currentTimeMillis()+Aday*aDay);
        return DateToString(date);
    }

    public static String DateToString(Date date){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");//可以方便地修改日期格式
        return  formatter.format(date);
    }
    public static String AddDay(Date date, int num){
        Date baseDate = date != null ? date : new Date(System.currentTimeMillis());
        return DateToString(new Date(baseDate.getTime()+Aday*num));
    }

    public static Date DateTimeFrom(String csdate){
        // A null or unparsable string breaks out of the labeled block to the fallback, which is
        // this moment one day ago.
        no1: if(csdate!=null){
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                return dateFormat.parse(csdate);
            } catch (Exception ex){ex.printStackTrace();break no1;}
        }
        return new Date(System.currentTimeMillis()-Aday);
    }
    public static Date DateFrom(String csdate){
        // Same fallback as DateTimeFrom, for date-only strings.
        no1: if(csdate!=null){
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                return dateFormat.parse(csdate);
            } catch (Exception ex){ex.printStackTrace();break no1;}
        }
        return new Date(System.currentTimeMillis()-Aday);
    }
    /**
     * Pads 0 to 9 to two digits; other values, negatives included, are printed as they are.
     */
    private static String toString2(int d){
        if(d>=0 && d<10)return "0"+d;
        return Integer.toString(d);
    }
    /**
     * Formats t seconds as HH:MM:SS, or as MM:SS under an hour; t/3600 is already integer
     * division. For 3725, H=1, M=62-60=2 and S=3725-3600-120=5, giving "01:02:05", while 125 gives
     * "02:05".
     */
    public static String getTime(long t){
        int H = (int) Math.floor(t/3600);
        int M = (int) Math.floor(t/60)-H*60;
        int S = (int) Math.round(t)-(H*60*60)-(M*60);
        if(H>0){
            return toString2(H)+":"+toString2(M)+":"+toString2(S);
        }else{
            return toString2(M)+":"+toString2(S);
        }
    }
}
