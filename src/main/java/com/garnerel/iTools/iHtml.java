/*
 * Turns a template with view, text and button tags, {{...}} bindings and wx: block attributes into
 * plain HTML filled from a JSON object. GetHtml puts each tag on its own line and renames tags,
 * then GetIt walks the lines with a scope list whose first entry is the root data. GetIt expands
 * <block> lines for wx:for, wx:if, wx:elif and wx:else by recursing on the block body, and sends
 * other lines to getALine, which evaluates each {{...}} with GetDataFrom and turns bindtap into
 * AndroidJs onclick calls.
 */
package com.garnerel.iTools;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class iHtml {
	public static String GetHtmlFile(String fname,JSONObject res) {
		return GetHtml(iFile.getFromAssets(fname),res);
	}
	public static String GetHtml(String rawtxt,JSONObject res) {
		try {if(rawtxt==null||rawtxt.length()==0)return "";
			// checkTag runs first because the later steps work line by line and expect each tag to
			// start a line.
			rawtxt=checkTag(rawtxt);
			// replace does not overlap matches, so "\n\n\n" becomes "\n\n" and the pass is
			// repeated; GetIt also skips blank lines.
			rawtxt=rawtxt.replace("\r\n","\n").replace("\n\n","\n").replace("\n\t","\n");
			rawtxt=rawtxt.replace("\n\n","\n").replace("\t\n","\n").replace("\n\n","\n");
			rawtxt=rawtxt.replace("<scroll-view","<div").replace("</scroll-view>","</div>");
			rawtxt=rawtxt.replace("<view", "<span").replace("</view>", "</span>");
			rawtxt=rawtxt.replace("<checkbox","<input type=\"checkbox\"");
			rawtxt=rawtxt.replace("<button","<div class=\"button\"").replace("</button>", "</div>");
			// The lookahead leaves longer tag names such as <textarea unchanged.
			rawtxt=rawtxt.replaceAll("<text(?![-\\w])", "<span").replace("</text>", "</span>");
			rawtxt=rawtxt.replace("<image", "<img").replace("</image>", "</img>");
			rawtxt=rawtxt.replace("<navigator", "<a").replace("</navigator>", "</a>");
			// This renames url= anywhere in the text, not only on navigator tags.
			rawtxt=rawtxt.replace("url=", "href="); 
			rawtxt=rawtxt.replace("../../", "");
			return GetIt(rawtxt,BuildParents(null,res)).replace("\"../../images", "\"images");
		} catch (Exception e) {
			 e.printStackTrace();
		}
		return "";
	}
	// puts every tag on its own line, leaving {{...}} expressions untouched
	private static String checkTag(String rawtxt){
		if(rawtxt==null||rawtxt.length()==0)return "";
		int s; StringBuilder sb = new StringBuilder();
		// In "<b>{{a>1}}</b>" the expression is copied unchanged, so its ">" starts no new line;
		// if "}}" is missing, the rest is split as plain text.
		while((s=rawtxt.indexOf("{{"))>=0){
			if(s>0)sb.append(rawtxt.substring(0,s).replace("<", "\n<").replace(">", ">\n"));
			rawtxt=rawtxt.substring(s);s=rawtxt.indexOf("}}");
			if(s>0){sb.append(rawtxt.substring(0,s+2));rawtxt=rawtxt.substring(s+2);}
			else break;
		}
		if(rawtxt.length()>0)sb.append(rawtxt.replace("<", "\n<").replace(">", ">\n"));
		return sb.toString();
	}
	private static String GetIt(String rawtxt,JSONArray parents){
		String[] lines=rawtxt.split("\n");String line,txt,showtxt;
		int depth;
		// okif carries the last wx:if or wx:elif result forward within this call, so wx:elif and
		// wx:else blocks at the same level run only when no earlier branch did.
		boolean okif=false;
		StringBuilder sb = new StringBuilder();
		for(int i=0;i<lines.length;i++){
			line=lines[i].trim();if(line.length()==0)continue;
			if(line.startsWith("<block")){
				// collect the content up to the matching </block>
				depth=1;StringBuilder sbs = new StringBuilder();
				while(depth>0){
					i++; if(i>=lines.length)break;
					txt=lines[i].trim();if(txt.length()==0)continue;
					if(txt.startsWith("<block")){
						depth++;
					}else if(txt.contains("</block>")){
						depth--;
					}
					if(depth>0)sbs.append(txt+"\n");
				}
				showtxt=sbs.toString();
				// wx:for is tested first, so a block with both wx:for and wx:if only loops; a
				// block with none of the four attributes emits nothing.
				if(line.contains("wx:for")){
					// The expression must name a JSON array; a missing or empty one produces no
					// output.
					JSONArray res=(JSONArray)getParentWith(getLabel(line,"wx:for=\"{{","}}\""),parents);
					if(res!=null&&res.size()>0) sb.append(getWxFor(res,line,showtxt,parents));
				}else if(line.contains("wx:if")){
					okif=checkToData(getLabel(line,"wx:if=\"{{","}}\""),parents);
					if(okif) sb.append(GetIt(showtxt,parents));
				}else if(line.contains("wx:elif")){
					if(!okif){
						okif=checkToData(getLabel(line,"wx:elif=\"{{","}}\""),parents);
						if(okif) sb.append(GetIt(showtxt,parents));
					}
				}else if(line.contains("wx:else")){
					if(!okif) sb.append(GetIt(showtxt,parents));
				}
			}else sb.append(getALine(line,parents)+"\n");
		}
		return sb.toString();
	}
	private static String getALine(String txt,JSONArray parents){
		txt=checkData(txt,parents);
		// Any checked attribute marks an HTML checkbox as checked, so checked="false" is removed.
		if(txt.indexOf("type=\"checkbox\"")>0)txt=txt.replace("checked=\"false\"","");
		return checkBindtap(txt);
	}
	private static String getWxFor(JSONArray res,String txt,String showtxt,JSONArray parents){
		if(res==null)return "";
		int ns=res.size(); if(ns==0)return "";
		StringBuilder sb = new StringBuilder();
		// Without wx:for-index and wx:for-item, the loop uses the names index and item.
		String index=getLabel(txt,"wx:for-index=\"","\"");if(index.length()==0)index="index";
		String item=getLabel(txt,"wx:for-item=\"","\"");if(item.length()==0)item="item";
		Object obj; JSONObject jo; 
		for(int i=0;i<ns;i++){
			try {obj=res.get(i);
				// Non-object elements are wrapped, so getJSONParent returns the raw value under
				// the wx:for-item name.
				// Object elements are copied, so the scope keys below stay out of the caller's data.
				if(obj instanceof JSONObject)jo=(JSONObject)((JSONObject)obj).clone(); else {
					jo = new JSONObject(); jo.put(".data", obj); jo.put(".type",1);
				}
				// With item "item", {{item.title}} finds this scope by .name and gets the object
				// itself since .type is absent; {{index}} matches the index key directly.
				jo.put(".name",item);jo.put(index,i);
				// Each element gets its own copy of the scope list, so one element's names are not
				// visible to the next.
				sb.append(GetIt(showtxt,BuildParents(parents,jo)));
			} catch (Exception e) {
				 e.printStackTrace();
			}
		}
		return sb.toString();
	}
	/**
	 * Returns a new list holding the scope objects of parents followed by res; parents is left
	 * unchanged.
	 */
	private static JSONArray BuildParents(JSONArray parents,JSONObject res){
		JSONArray tmp =new JSONArray();
		try {
    		if(parents!=null&&parents.size()>0){
    			for(int i=0;i<parents.size();i++) tmp.add(parents.getJSONObject(i));
    		}
        	tmp.add(res);
		} catch (Exception e) {
			 e.printStackTrace();
		}
		return tmp;
	}
	private static String getLabel(String txt,String ss,String es){
		// A start marker at index 0, or an end marker right after it, counts as not found; for
		// <block wx:for="{{list}}"> the wx:for markers give list.
		int s=txt.indexOf(ss);if(s<=0)return "";
		txt=txt.substring(s+ss.length());
		s=txt.indexOf(es);if(s<=0)return "";
		return txt.substring(0,s);
	}
	private static String checkBindtap(String txt){
		if(txt.contains("bindtap")==false)return txt;
		// Splitting after each ">" handles one tag at a time, so only tags with bindtap are
		// rewritten.
		String[] lines=txt.replace(">",">\n").split("\n");
		StringBuilder sb=new StringBuilder();
		for(int i=0;i<lines.length;i++){
			txt=lines[i];if(txt.contains("bindtap"))sb.append(checkALineBindtap(lines[i]));
			else sb.append(txt);
		}
		return sb.toString();
	}
	// turns bindtap and data-* attributes into an onclick call on AndroidJs
	private static String checkALineBindtap(String txt){
		StringBuilder sb=new StringBuilder();
		// For <span bindtap="onTap" data-id="7">, the tag becomes <span
		// onclick="AndroidJs.onTap('id=7')" >, and the bindtap and data- words are dropped.
		String[] words=txt.replace(">", " >").replace("/ >", " />").split(" ");
		String event="",data="",word,key,value;
		for(int i=0;i<words.length;i++){
			word=words[i]; if(word.length()==0)continue;
			// substring(8) drops the "bindtap=" prefix and the quotes are then removed.
			if(word.startsWith("bindtap"))event=word.replace(" ", "").substring(8).replace("\"","");
			else if(word.startsWith("data-")){
				txt=word.substring(5);int s=txt.indexOf("=");
				if(s>0){
					int len=txt.length(); key=txt.substring(0,s);value="";
					// data-id="7" gives txt id="7", s=2 and value "7". The value is unescaped
					// because checkData already HTML-encoded it. Uri.encode keeps "'", which would
					// end the onclick's JS string, so it is encoded too.
					if(s+3<len)value=unescapeHtml(txt.substring(s+2,len-1));
					// Several data- attributes are joined with & like a query string.
					if(data.length()>0)data+="&";
					data+=key+"="+Uri.encode(value).replace("'","%27");
				}
			}else if(word.equals(">")||word.equals("/>")) sb.append("onclick=\"AndroidJs."+event+"('"+data+"')\" "+word+" ");
			else sb.append(word+" ");
		}
		return sb.toString();
	}
	private static String unescapeHtml(String txt){
		// &amp; is replaced last so that "&amp;lt;" becomes "&lt;" and not "<".
		return txt.replace("&lt;","<").replace("&gt;",">").replace("&quot;","\"")
			.replace("&#39;","'").replace("&amp;","&");
	}
	private static String checkData(String txt,JSONArray parents){
		// Text outside {{...}} is kept as is; each expression's value is HTML-encoded before
		// insertion.
		if(!txt.contains("{{")||!txt.contains("}}"))return txt;
		StringBuilder sb = new StringBuilder(); int s;
		while((s=txt.indexOf("{{"))>=0){
			if(s>0)sb.append(txt.substring(0,s));
			txt=txt.substring(s+2);s=txt.indexOf("}}");
			if(s>0){sb.append(TextUtils.htmlEncode(GetDataFrom(txt.substring(0,s),parents)));txt=txt.substring(s+2);}
		}
		if(txt.length()>0)sb.append(txt);
		return sb.toString();
	}
	/**
	 * Order of tests: literals, ternary, ||, &&, !, then operators in ops order, then path lookup.
	 * Results are strings, with "true", "false" and "null" as markers; || gives the first true
	 * value, or the last one, as in JavaScript.
	 */
	private static String GetDataFrom(String rawfmt,JSONArray parents){
		String name="";
		String fmt=rawfmt.trim();if(fmt.length()==0)return fmt;
		if(fmt.equals("null"))return fmt;if(fmt.equals("false"))return fmt;
		if(fmt.equals("true"))return fmt;if(IsNumber(fmt))return fmt;
		if(fmt.equals("''"))return ""; int s;
		if(fmt.startsWith("'")&&fmt.endsWith("'")) {int len=fmt.length();
			return len>2?fmt.substring(1,len-1):""; }
		// For n>1?'many':'one', the part before ? is tested and only the chosen branch is
		// evaluated; the first : after the ? splits the branches.
		if((s=fmt.indexOf("?"))>0){
			name=fmt.substring(0,s);
			fmt=fmt.substring(s+1);
			s=fmt.indexOf(":");
			if(checkToData(name,parents))return GetDataFrom(fmt.substring(0,s),parents);
			return GetDataFrom(fmt.substring(s+1),parents);
		}
		if(fmt.indexOf("||")>0){
			String[] ss=fmt.split("\\|\\|"); 
			for(int i=0;i<ss.length;i++){name=GetDataFrom(ss[i],parents);if(IsTrue(name))return name;}
			return name;
		}
		// && yields only "true" or "false", never an operand's value, and stops at the first false
		// part.
		if(fmt.indexOf("&&")>0){
			String[] ss=fmt.split("&&"); 
			for(int i=0;i<ss.length;i++)if(!checkToData(ss[i],parents))return "false";
			return "true";
		}
		// Only "null", "0" and "false" negate to "true"; an empty value or "0.0" gives "false".
		if(fmt.startsWith("!")){
			name=GetDataFrom(fmt.substring(1),parents);
			if(name.equals("null")||name.equals("0")||name.equals("false"))return "true";
			return "false";
		}
		// comparison operators come first (indices 0-5), arithmetic after (6-10)
		String key,s1,s2; double v1,v2; long i1,i2; 
		// ">=" and "<=" must precede ">" and "<". The first operator found in this order splits a
		// comparison at its first occurrence and arithmetic at its last, so "a+b*2" is a + (b*2)
		// and "a-b-1" is (a-b) - 1.
		String ops="==;!=;>=;>;<=;<;+;-;*;/;%"; String[] ss=ops.split(";"); 
		for(int i=0;i<ss.length;i++){
			// s must be above 0, so an operator at the very start is not split.
			key=ss[i]; if((s=i>5?fmt.lastIndexOf(key):fmt.indexOf(key))>0){
				s1=GetDataFrom(fmt.substring(0,s),parents); 
				fmt=fmt.substring(s+key.length());
				try {
					s2=GetDataFrom(fmt,parents);
				} catch (Throwable e) {
					throw e;
				}
				// A null left side gives "0" for arithmetic; a comparison is true only for null ==
				// null and for null != anything else.
				if(s1.equals("null")){
					if(i>5)return "0";
					if(i==1)return s2.equals("null")?"false":"true";
					return(s2.equals("null")&&i==0)?"true":"false";
				}
				if(i>5){
					// Whole numbers use long math, so 7/2 gives "3", while 7/2.0 takes the double
					// branch and gives "3.5"; division by zero gives the text "NaN".
					if(IsInteger(s1)&&IsInteger(s2)){
						i1=Long.parseLong(s1);i2=Long.parseLong(s2);
			    		if(i==6)return String.valueOf(i1+i2);
			    		if(i==7)return String.valueOf(i1-i2);
			    		if(i==8)return String.valueOf(i1*i2);
			    		if(i==9)return i2!=0?String.valueOf(i1/i2):"NaN";
			    		if(i==10)return i2!=0?String.valueOf(i1%i2):"NaN";
			    	}
			    	if(IsNumber(s1)&&IsNumber(s2)){
			    		v1=ToDouble(s1);v2=ToDouble(s2);
			    		if(i==6)return String.valueOf(v1+v2);
			    		if(i==7)return String.valueOf(v1-v2);
			    		if(i==8)return String.valueOf(v1*v2);
			    		if(i==9)return v2!=0.0?String.valueOf(v1/v2):"NaN";
			    		// Both sides are truncated first, so 7.5 % 2 gives 1 and 7 % 0.5 gives NaN.
			    		if(i==10)return (int)v2!=0?String.valueOf((int)v1%(int)v2):"NaN";
			    	}
			    	// Text joined with + stays text, so 'Unit '+name gives "Unit 3".
			    	if(i==6)return s1+s2;
			    	return "0";
				}
				if(i>=2){
					if(IsInteger(s1)&&IsInteger(s2)){
						i1=Long.parseLong(s1);i2=Long.parseLong(s2);
						if((i==0&&i1==i2)||(i==1&&i1!=i2)||(i==2&&i1>=i2)||
							(i==3&&i1>i2)||(i==4&&i1<=i2)||(i==5&&i1<i2))return "true";
					}
					if(IsNumber(s1)&&IsNumber(s2)){
						v1=ToDouble(s1);v2=ToDouble(s2);
						if((i==0&&v1==v2)||(i==1&&v1!=v2)||(i==2&&v1>=v2)||
							(i==3&&v1>v2)||(i==4&&v1<=v2)||(i==5&&v1<v2))return "true";
					}
					return "false";
				}
				// == and != compare the text, so a value "1.0" does not equal 1.
				if((i==0&&s1.equals(s2))||(i==1&&!s1.equals(s2)))return "true";
				return "false";
			}
		}
			
		// Anything else is a name or dotted path; a missing value gives "null", and an object or
		// array gives its JSON text.
		Object obj=getParentWith(fmt,parents); if(obj!=null)return obj.toString();
		return "null";
	}
	public static int ToInt(String txt){
		if(txt==null||txt.length()==0||txt.equals("null")||txt.equals("false")) return 0;
		if(txt.equals("true")) return 1; try { return Integer.parseInt(txt); } catch (Exception e) {
			 e.printStackTrace(); 
		}
		return 0;
	}
	public static double ToDouble(String txt){
		if(txt==null||txt.length()==0||txt.equals("null"))return 0.0;
		try { return Double.parseDouble(txt); } catch (Exception e) {
			 e.printStackTrace();
		} return 0.0;
	}
	private static Object getParentWith(String fmt,JSONArray parents){
		try {
			// For user.tags.length, user is found in the scopes, tags is read from it through
			// iJson.get, and length gives the array's size; a numeric last segment indexes an
			// array.
			int s=fmt.indexOf("."); if(s<=0) return getJSONParent(fmt,parents);
			String key="";
			String name=fmt.substring(s+1);
			Object res=getJSONParent(fmt.substring(0,s),parents);
			while(s>0&&(res instanceof JSONObject)){
				if(res==null)return null;
				s=name.indexOf("."); if(s<=0)break;
				key=name.substring(0,s);
				name=name.substring(s+1);
				res=iJson.get((JSONObject)res, key);
			}
			if(res==null)return null;
			if(name.equals("length")){
				if(res instanceof JSONObject) return ((JSONObject)res).size();
				if(res instanceof JSONArray) return ((JSONArray)res).size();
				if(res instanceof String) return ((String)res).length();
			}
			if(res instanceof JSONObject){
				JSONObject jo=(JSONObject)res;if(jo.containsKey(name))return jo.get(name);
			}else if(res instanceof JSONArray){
				JSONArray ja=(JSONArray)res;if(!IsNumber(name))return null;
				return iJson.get(ja,Integer.parseInt(name));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	private static Object getJSONParent(final String name,JSONArray parents){
		JSONObject jo;
		// Scopes are searched from the root toward the innermost loop and the first match wins;
		// the root matches by key only, loop scopes also by .name.
		for(int i=0;i<parents.size();i++){
			jo=parents.getJSONObject(i); if(jo==null) return null;
			if(jo.containsKey(name)) return jo.get(name);
			if(i==0)continue; 
			if(jo.getString(".name").equals(name)) {
				// .type marks a wrapped non-object element, whose raw value stands for the item
				// name.
				if(jo.getIntValue(".type")>0)return jo.get(".data"); return jo;
			}
		}
		return null;
	}
	private static boolean IsNumber(String s) {
		if(s==null||s.length()==0)return false;
	    char c[] = s.toCharArray(); char ch;
	    for (int i = 0; i < c.length; i++) {
	    	// Only digits and dots count, so "-3" is not a number here and "1.2.3" is.
	    	ch=c[i]; if(ch=='.')continue;
	    	if (ch > '9' || ch < '0') return false;    	
	    }
	    return true;
	}
	private static boolean IsInteger(String s) {
		if(!IsNumber(s))return false; 
		if(s.indexOf(".")<0)return true; return false;
	}
	private static boolean checkToData(String fmt,JSONArray parents){
		return IsTrue(GetDataFrom(fmt,parents));
	}
	// Falsy as in JavaScript: "", "null", "false" and zero. Any other text, number or list counts as
	// true.
	private static boolean IsTrue(String v){
		return !(v.length()==0||v.equals("null")||v.equals("false")||(IsNumber(v)&&ToDouble(v)==0));
	}
}
