/*
 * Share, pay and run hooks plus static helpers: ShareIt and gotoPay do nothing and RunIt returns
 * false. The static helpers bmpToByteArray, md5 and getRandomText stand alone and share no state.
 */
package com.garnerel;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;

public class Wxapp {
	
	public void ShareIt(Context ctx, String title, String desc, 
							Bitmap btm, String url, int mTargetScene) {
		
	}
	
	public void gotoPay(Context ctx,String appid,String pno) {
		
	}
	
	public static byte[] bmpToByteArray (Bitmap oBmp,boolean needRecycle) {
		ByteArrayOutputStream oBAOS=new ByteArrayOutputStream();
		// JPEG at quality 60 is lossy and drops any alpha channel.
		oBmp.compress(Bitmap.CompressFormat.JPEG,60,oBAOS);
		// With needRecycle set the bitmap is recycled after compression and must not be used again
		// by the caller.
		if(needRecycle)oBmp.recycle();
		byte[]rBA=oBAOS.toByteArray();
		try {oBAOS.close();}catch(Exception ex){ex.printStackTrace();}
		return rBA;
	}
	
	public static String md5(String str) {
		if(str==null)return "";
		String ms="";
		try {
			   MessageDigest md = MessageDigest.getInstance("MD5");
			   // getBytes uses the platform default charset; null input or a failed digest gives
			   // "" instead of an exception.
			   byte[] b = md.digest(str.getBytes());
			   StringBuilder sb = new StringBuilder();
			   for(byte c:b) {
				   int d=c&0xff;
				   String a=Integer.toHexString(d);
				   // Pads one-digit bytes (0x0a gives "a", then "0a"), so a successful digest is
				   // always 32 hex characters.
				   if(a.length()==1)a="0"+a;
				   sb.append(a);
			   }
			   ms=sb.toString();
		   }catch(Exception ex){ex.printStackTrace();}
		return ms;
	}
	
	public static String getRandomText(int mlen) {//产生一个随机字符串
		String chs="0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
		int maxlen=chs.length();
		// Length is 8 plus a rounded share of mlen-8: mlen=16 gives 8 to 16 characters, while
		// mlen=4 gives 4 to 8.
		int len=8+(int)Math.round(Math.random()*(mlen-8));
		String rt="";
		for(int i=0;i<len;i++) {
			// A value from 0 to 255 taken modulo 62 always indexes within chs.
			int id=(int)Math.round(Math.random()*255)%maxlen;
			rt+=chs.substring(id,id+1);
		}
		return rt;
	}
	
	public boolean RunIt(Context ctx,String originId,String path) {
		return false;
	}
}
