/*
 * Builds the service URLs the app requests. Most methods concatenate a query from their arguments,
 * the app ids and Global.myLang, then pass it to iEncode, which adds the host, a timestamp and a
 * verification tag. The two usrm methods return plain media URLs instead. Free-text words and QR
 * paths go through encodeURIComponent, while other string arguments are appended as given.
 */
package com.garnerel.btingURL;

import com.garnerel.btingPublic.Global;

import java.net.URLEncoder;

public class iUrls {
    public static int myParentAppId=10;
    public static int myAppId=801;
    /**
     * Maps Global.myLang to the bundle app id: 2 gives 11, 3 gives 12, any other value 10.
     */
    public static int MyBundleAppId()
    {
        if(Global.myLang==2) return 11;
        if(Global.myLang==3) return 12;
        return 10;
    }
    public static String GetUser(int uid,String uuid)
    {
        String link="/wxapp/get.ashx?func="+myAppId+"&type=GetAndroidUser&uid="+uid;
        // The device id is sent only when uuid is non-null.
        if(uuid!=null) {
            link+="&dev=" + uuid;
        }
        return iEncode.getVerifyUrl(link);
    }
    public static String GetUserInfo(int uid)
    {
        return GetUserInfo(uid,0);
    }
    public static String GetUserInfo(int uid,int bid)
    {
        String link="/wxapp/get.ashx?func="+myAppId+"&type=GetUserInfo&uid="+uid;
        if(bid>0) link+="&bind="+bid;
        return iEncode.getVerifyUrl(link);
    }
    public static String RegisterTrialVIP(int uid,String token)
    {
        // token is appended unescaped as the product parameter.
        String link="/wxapp/get.ashx?func="+myAppId+"&type=RegisterTrialVIP&uid="+uid+"&product="+token;
        return iEncode.getVerifyUrl(link);
    }
    public static String RegisterCode(int uid,String code)
    {
        String link="/wxapp/get.ashx?func="+myAppId+"&type=RegisterCode&uid="+uid+"&code="+code;
        return iEncode.getVerifyUrl(link);
    }
    public static String GetUserPurchaseList(int uid) {
        String link="/wxapp/get.ashx?func="+myAppId+"&type=GetUserPurchaseList&uid="+uid;
        return iEncode.getVerifyUrl(link);
    }
    public static String GetPayOrder(int uid,String product, String uip, int mget)
    {
        String link="/wxapp/get.ashx?func="+myAppId+"&type=pay&uid="+uid+"&product="+product+""+uip;
        // Zero counts as a bundle here; only a negative mget leaves it out.
        if(mget>=0) {
            link+="&bundle="+mget;
        }
        return iEncode.getVerifyUrl(link);
    }

    public static String GetAudioUrl(int bundle,int classid)
    {
        // sub and tag of -1 pick the plain forms: method 11 inside the bundle range, otherwise
        // method 2 with no sub or tag.
        return GetAudioUrl(bundle,classid,-1,-1);
    }
	public static String GetAudioUrl(int bundle,int classid,int sub,int tag)
    {
        String link;
        // Bundles 201802 to 205100 are addressed by class id alone. sub below 0 gives method 11,
        // sub 0 gives 14, and a positive sub adds sub with method 20 plus tag, or 20 when tag is
        // negative. E.g. sub 3, tag 2 gives "&sub=3&method=22".
        if(bundle>201801&&bundle<205101)
        {
            link="/wxapp/play.ashx?id="+classid;
            if(sub>=0)
            {
                if(sub==0){
                    link+="&method=14";
                }else{
                    link+="&sub="+sub;
                    if(tag<0) link+="&method=20";else link+="&method="+(20+tag);
                }
            }else
            {
                link+="&method=11";
            }
        }else
        {
            // Other bundles name both bundle and class. tag 4 selects method 4 and any other tag
            // method 2. A non-negative sub also adds a tag, 0 when tag is negative. E.g. bundle
            // 300000, class 5, sub -1, tag 4 gives "?bundle=300000&class=5&method=4".
            link="/wxapp/play.ashx?bundle="+bundle+"&class="+classid;
            if(tag==4){
                link+="&method=4";
            }else{
                link+="&method=2";
            }
            if(sub>=0)
            {
                link+=""+sub;
                if(tag>=0) link+="&tag="+tag;else link+="&tag=0";
            }
        }
        return iEncode.getVerifyUrl(link);
    }

    /**
     * URLEncoder form-encodes UTF-8. Its + for space becomes %20, and the ! ' ( ) characters it
     * escapes are put back. Any exception is printed and yields an empty string.
     */
    public static String encodeURIComponent(String s) {
        String result = null;

        try {
            result = URLEncoder.encode(s, "UTF-8")
                    .replaceAll("\\+", "%20")
                    .replaceAll("\\%21", "!")
                    .replaceAll("\\%27", "'")
                    .replaceAll("\\%28", "(")
                    .replaceAll("\\%29", ")")
                    .replaceAll("", "~");
        }

        catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        return result;
    }

    public static String GetDictUrl(String word)
    {
        // Uses the dictionary host instead of the media host.
        return iEncode.getDictUrl("/m/Find.aspx?s="+encodeURIComponent(word)+"&lang="+Global.myLang);
    }
    public static String GetPlayUrl(String word)
    {
        return iEncode.getVerifyUrl("/wxapp/play.ashx?word="+encodeURIComponent(word)+"&method=0");
    }

    public static String GetPlayUrl2(String word)
    {
        return iEncode.getVerifyUrl("/wxapp/play.ashx?word="+encodeURIComponent(word)+"&method=1");
    }
    public static String GetBundles(int version)
    {
        // Bundle lists are keyed by the language-specific bundle app id, not myAppId.
        return iEncode.getVerifyUrl("/wxapp/get.ashx?type=GetBundles&func="+MyBundleAppId()+"&version="+version);
    }
    public static String GetDailyOne()
    {
        return iEncode.getVerifyUrl("/wxapp/get.ashx?type=GetDaily&lang="+Global.myLang);
    }
    public static String GetBundleClass(int bundleid,int version,int seq)
    {
        String link="/wxapp/get.ashx?type=GetBundleClass&func="+ MyBundleAppId()+"&bundle="+bundleid+"&version="+version;
        // Any positive seq sends seq=1, not its own value.
        if(seq>0) link+="&seq=1";
        return iEncode.getVerifyUrl(link);
    }
    public static String GetContentLrc(int bundle,int classid)
    {
        return iEncode.getVerifyUrl("/wxapp/get.ashx?type=GetContentLrc&bundle="+bundle+"&class="+classid+"&lang="+Global.myLang);
    }
    public static String GetContentTxt(int bundle,int classid,int sub)
    {
        String link="/wxapp/get.ashx?type=GetContentTxt&bundle="+bundle+"&class="+classid+"&lang="+Global.myLang;
        if(sub==2) link+="";
        return iEncode.getVerifyUrl(link);
    }
    public static String GetContentExam(int bundle,int classid)
    {
        return iEncode.getVerifyUrl("/wxapp/get.ashx?type=GetContentExam&bundle="+bundle+"&class="+classid);
    }
    public static String GetWords(int bundleid,int version)
    {
        return iEncode.getVerifyUrl("/wxapp/get.ashx?type=GetWords&bundle="+bundleid+"&version="+version+"&lang="+Global.myLang);
    }
    public static String GetUsingInfo(int uid)
    {
        return iEncode.getVerifyUrl("/wxapp/get.ashx?type=GetInfo&func="+myAppId+"&uid="+uid);
    }
    public static String PostUsingInfo(int uid,int token)
    {
        String link="/wxapp/UserPost.ashx?uid="+uid;
        // A negative token leaves out the sub parameter.
        if(token>=0) link+="&sub="+token;
        return iEncode.getVerifyUrl(link);
    }
    public static String GetAsrUrl()
    {
        return iEncode.getVerifyUrl("");
    }
    public static String GetAsrUrl2(int uid,int post)
    {
        return iEncode.getVerifyUrl("/aip/Asr.ashx?code=1737&uid="+uid+""+post);
    }

    public static String GetSavedVoiceUrl(int uid,int act_id,int vid)
    {
        // Unsigned direct URLs. Users are grouped in folders of 1000 ids, e.g. uid 12345 lands
        // under /usrm/12/12345/.
        return "https://media.example/wxapp/usrm/" + (uid/1000) + "/" + uid + "/" + act_id + "/"+vid+"";
    }
    public static String GetActionJson(int uid,int act_id)
    {
        return "https://media.example/wxapp/usrm/" + (uid/1000) + "/" + uid + "/" + act_id + ".json";
    }


    public static String GetQRCode(int funcId,String para)
    {
        // A null or empty path falls back to the index page path.
        if(para==null||para.length()==0) para="pages/index/index";
        return iEncode.getVerifyUrl("/wxapp/QrCode.ashx?path="+encodeURIComponent(para)+"&width=200&func="+funcId);
    }
    public static String GetPDFQRCode(int bund,int sub)
    {
        return iEncode.getVerifyUrl("/wxapp/QrCode.ashx?pdf=1&width=200&bundle="+bund+"&class="+sub);
    }
    public static String GetPDFUrl(String ss)
    {
        // ss becomes the whole query string, unescaped.
        return  iEncode.getVerifyUrl("/wxapp/showpdf.aspx?"+ss);
    }

    public static String GetWordEnc(String word)
    {
        return iEncode.getVerifyUrl("/wxapp/get.ashx?type=GetWordEnc&word="+encodeURIComponent(word));
    }
}
