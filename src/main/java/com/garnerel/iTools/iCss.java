/*
 * Builds an HTML style block from CSS text, which is given directly or read from an asset through
 * iFile, turning rpx lengths into px, dp or a percentage. GetCss puts each declaration on its own
 * line, LineTodp rewrites declarations that mention rpx, and Todp converts one value token.
 */
package com.garnerel.iTools;

public class iCss {
	public static String GetCss(int onerpx,String rawtxt){
		try {if(rawtxt==null||rawtxt.length()==0)return "";
			StringBuilder sb = new StringBuilder(); sb.append("<style type=\"text/css\">\n");
			rawtxt=rawtxt.replace("{", "{\n").replace(";", ";\n").replace("\n\n", "\n");
			String[] lines=rawtxt.split("\n"); String key, txt; int s;
			for(int i=0;i<lines.length;i++){
				txt=lines[i].trim();if(txt.length()==0)continue;
				if(txt.contains("rpx")){
					s=txt.indexOf(":")>0?txt.indexOf(":"):0;
					if(s>0){
						key=txt.substring(0,s).trim();
						sb.append(LineTodp(onerpx,key,txt.substring(s+1).trim()));
					}else sb.append(txt+"\n");
				}else sb.append(txt+"\n");
			}
			txt=sb.append("</style>").toString();
			return txt;
		} catch (Exception e) {
			 e.printStackTrace();
		}
		return "";
	}
	private static String LineTodp(int onerpx,String key,String info){
		StringBuilder sb = new StringBuilder();
		sb.append(key+":");
		// Each space-separated token is converted on its own, so "10rpx 20rpx" gives two values,
		// joined with a space.
		String[] ss=info.split(" ");for(int i=0;i<ss.length;i++)sb.append((i>0?" ":"")+Todp(onerpx,key,ss[i]));
		sb.append(";"); return sb.toString();
	}
	private static String Todp(int onerpx,String key,String info){
		int s=info.indexOf("rpx"); if(s<=0)return info;
		double v = Double.parseDouble(info.substring(0,s));
		// A width of exactly 750rpx, the full design width, becomes 100%.
		if(key.contains("width")&&v==750)return "100%";
		// These properties take half the rpx value in px, so 30rpx gives Math.round(15.0) = 15px.
		if(key.contains("line-height")||key.contains("margin")||key.contains("radius")||key.contains("padding"))
			return Math.round(v/2)+"px";
		// scale from a 750rpx-wide design to the given width
		v= Math.round(onerpx*v/750); return v+"dp";
	}
	public static String GetCssFile(int onerpx,String fname) { 
		return GetCss(onerpx,iFile.getFromAssets(fname)); 
	}
}
