/*
 * Keeps three word lists in Global under "appset" and builds views and quiz items from them. The
 * lists are "Passed", "Marked" and "ReadOK", and each is a JSONArray of {word, dict} objects.
 * GetMyWords and GetBundleWords return {info, wordlist} objects with per-word flags. buildWordInfo
 * and getWordSelection read dictionary rows laid out as [word, phonetic, desc]. AddWordTo and
 * removeWordFrom edit a list and write it back with Global.Put. Every lookup is a linear,
 * case-sensitive scan.
 */
package com.garnerel.btingAction;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnerel.btingPublic.Global;
import com.garnerel.iTools.iJson;

public class mwd {
	/**
	 * The cast throws ClassCastException if the stored value is not a JSONArray.
	 */
	private static JSONArray getMyTagData(String tagname) {
    	return (JSONArray)Global.Get("appset", tagname);
    }

    /**
     * Compares against each entry's "word" field; a null or empty list counts as not found.
     */
    private static boolean checkWordInList(String word,JSONArray cda) {
			if(cda==null||cda.size()==0)return false;
			for(int i=0;i<cda.size();i++) {
				JSONObject jt=iJson.getJSONObject(cda, i);
				String flag=iJson.getString(jt,"word");
				if(word.equals(flag))return true;
			}
			return false;
    }

    /**
     * Same scan for arrays of plain strings rather than objects.
     */
    private static boolean checkInList(String word,JSONArray cda) {
			if(cda==null||cda.size()==0)return false;
			for(int i=0;i<cda.size();i++) {
				String flag=iJson.getString(cda, i);
				if(word.equals(flag))return true;
			}
			return false;
    }
    
	
	/**
	 * pid -2 lists the Passed tag; any other pid lists Marked.
	 */
	public static JSONObject GetMyWords(int pid) {
		String pname;
		if(pid==-2) {
			pname="我的熟词本";
		}else{
			pname="我的生词本";
		}
		JSONArray words=new JSONArray();
		
		JSONArray po=getMyTagData("Passed");
		JSONArray pm=getMyTagData("Marked");
		JSONArray cp;
		if(pid==-2) {
			cp=po;
		}else{
			cp=pm;
		}
		int passedNum=0;
		if(cp!=null) {
			for(int id=0;id<cp.size();id++) {
				JSONObject jt=iJson.getJSONObject(cp, id);
				String word=iJson.getString(jt,"word");
				boolean isPassed=true;
				boolean isMarked=true;
				// With pid -2 every word is IsPassed and only Marked is checked. With pid -1 every
				// word is IsNew and only Passed is checked. Any other pid checks both lists.
				if(pid!=-2) {
					isPassed=checkWordInList(word,po);
				}
				if(pid!=-1) {
					isMarked=checkWordInList(word,pm);
				}
				if(isPassed)passedNum++;
				JSONObject put=new JSONObject();
				put.put("word", word);
				put.put("dict", iJson.get(jt, "dict"));
				put.put("IsPassed",isPassed);
				put.put("IsNew", isMarked);
				words.add(put);
			}
		}
		JSONObject jo=new JSONObject();
		jo.put("id",pid);
		jo.put("name",pname);
		jo.put("totalNum", words.size());
		jo.put("passedNum",passedNum);
		
		JSONObject jm=new JSONObject();
		jm.put("info", jo);
		jm.put("wordlist", words);
		return jm;
	}
	
	public static JSONObject GetBundleWords(int dicid,int pid,boolean loadAll,int checkType) {
		// A negative dicid is passed to GetMyWords as its pid, and the pid argument is ignored.
		if(dicid<0)return GetMyWords(dicid);
		JSONObject jo=Global.getBundleClass(dicid, pid, false);
		JSONArray cp=null;
		if(jo==null)return null;
		String words=iJson.getString(jo,"words");
		// With no word string, info gets zero counts and the result has no wordlist key.
		if(words==null||words.length()==0) {
			jo.put("totalNum", 0);
			jo.put("passedNum", 0);
			JSONObject jm=new JSONObject();
			jm.put("info", jo);
			return jm;
		}
        // "apple,bee" gives two words; trailing empty items are dropped by split.
        String[] wos=words.split("\\,");

        int passedNum=0;
        JSONArray tt=new JSONArray();        
        // checkType 2 measures progress against ReadOK, any other value against Passed.
        JSONArray rt=getMyTagData(checkType==2?"ReadOK":"Passed");
        if(loadAll)
        cp=getMyTagData("Marked");
        for(String sw:wos) {
        	boolean isPassed=false;
        	if(checkWordInList(sw,rt)) {
        		passedNum++;
        		// With checkType above 0, known words are counted but left out of the list. For 10
        		// words with 3 known, wordlist holds 7 while totalNum is 10 and passedNum is 3.
        		if(checkType>0)continue;
        		isPassed=true;
        	}
        	JSONObject T=new JSONObject();
			T.put("word", sw);
			T.put("IsPassed", isPassed);
			if(loadAll) {
			    T.put("IsNew", checkWordInList(sw,cp));
			}
			tt.add(T);
        }
        jo.put("totalNum", wos.length);
        jo.put("passedNum", passedNum);
        JSONObject jm=new JSONObject();
        jm.put("info", jo);
        jm.put("wordlist", tt);
		return jm;
	}
	
	
	/**
	 * Builds a four-option choice keyed A to D from the ';'-split senses of desc, with empty
	 * pieces dropped.
	 */
	private static JSONObject getWordSense(JSONArray oas,String word,String desc) {
		if(desc==null||desc.length()==0)return new JSONObject();
		JSONArray wds=new JSONArray();
		String[] dds=desc.split(";");
		for(int i=0;i<dds.length;i++)
			if(dds[i].length()!=0)wds.add(dds[i]);

		int tot=3;
		boolean chkIn=false;
		// With three or more senses, three of the word's own senses are wrong options and one
		// sense from another row is the answer. With fewer, one own sense is the answer against
		// other rows' senses.
		if(wds.size()<3) {
			chkIn=true;
			tot=1;
		}

		JSONObject jo=new JSONObject();
		jo.put("question",word);
		jo.put("chkIn", chkIn);

		JSONArray anss=new JSONArray();
		for(int i=0;i<tot;i++) {
			int id=getRandomIdx(wds);
			int key=(int)Math.floor(Math.random()*1000D);

			JSONObject jt=new JSONObject();
			jt.put("chk", chkIn);
			jt.put("name", iJson.getString(wds,id));
			jt.put("key", key);

			anss.add(jt);
			wds.remove(id);
		}
		chkIn=!chkIn;
		// A drawn row equal to the word is skipped without a retry, so items may hold fewer than
		// four options.
		for(int i=tot;i<4;i++) {
			int st=getRandomIdx(oas);
			JSONArray tr=iJson.getJSONArray(oas, st);

			if(word.equals(iJson.getString(tr,0)))continue;

			String desc2=iJson.getString(tr,2);

			String ti=getASense(desc2);
			int key=(int)Math.floor(Math.random()*1000D);

			JSONObject jt=new JSONObject();
			jt.put("chk", chkIn);
			jt.put("name", ti);
			jt.put("key", key);

			anss.add(jt);
		}

		// The random keys only shuffle the order, and labels follow the sorted position (65 is
		// 'A').
		JSONArray ns=SortSenseData(anss);
		anss=new JSONArray();

		for(int i=0;i<ns.size();i++) {
			String no=String.valueOf((char)(65+i));
			JSONObject jr=iJson.getJSONObject(ns, i);	
			if(jr.getBoolean("chk"))
			jo.put("answer" , no);
			  
			JSONObject jm=new JSONObject();
			jm.put("id", no);
			jm.put("name", jr.getString("name"));
			jm.put("select", false);
			anss.add(jm);
		}
		jo.put("items", anss);
		return jo;
	}
	
	/**
	 * Insertion sort by descending key; an equal key goes after existing ones, so ties keep
	 * arrival order.
	 */
	private static JSONArray SortSenseData(JSONArray list) {
		JSONArray ns=new JSONArray();
		for(int i=0;i<list.size();i++) {
			int n=-1;
			JSONObject jt=iJson.getJSONObject(list, i);
			int key=iJson.getIntValue(jt,"key");
			for(int j=0;j<ns.size();j++) {
				JSONObject jn=iJson.getJSONObject(ns, j);
				int key2=iJson.getIntValue(jn,"key");
				if(key>key2) {
					n=j;
					break;
				}
			}
			if(n>=0)
			    ns.add(n,jt);
			else
				ns.add(jt);
		}

		return ns;
	}
	
	/**
	 * Uses the first row whose index 0 equals word2, or returns an empty object if none matches.
	 */
	public static JSONObject getWordSelection(String word2,JSONArray oas) {
		for(int i=0;i<oas.size();i++) {
			JSONArray tr=iJson.getJSONArray(oas, i);
			String flag=iJson.getString(tr,0);
			
			if(word2.equals(flag)) {
				String desc=iJson.getString(tr,2);
				return getWordSense(oas,word2,desc);
			}
		}
		return new JSONObject();
	}
	
	
	/**
	 * Mutates and returns jt. Exam mode stores one random sense without a phonetic; otherwise the
	 * decoded phonetic and the full desc are stored.
	 */
	public static JSONObject buildWordInfo(JSONObject jt,JSONArray oas,boolean isExam) {
		if(oas==null)return jt;
		String word2=iJson.getString(jt,"word");
		if(word2==null||word2.length()==0)return jt;
		
		for(int i=0;i<oas.size();i++) {
			JSONArray tr=iJson.getJSONArray(oas, i);
			if(word2.equals(iJson.getString(tr,0))) {
				String desc=iJson.getString(tr,2);
				if(isExam) {//考试模式要单独对待了
					 jt.put("desc", getASense(desc));
			    	 return jt;
				}
				String phonetic=HtmlDecode(iJson.getString(tr,1));
				jt.put("phonetic", phonetic);
				jt.put("desc", desc);
				return jt;
			}
		}
		
		return jt;
	}
	
	private static String getASense(String desc) {
		// A desc of five characters or fewer is returned whole; a longer one yields a random
		// non-empty ';' piece.
		if(desc!=null&&desc.length()>5) {
			return getRandomData(desc.split(";"));
		}else{
			return desc;
		}
	}
	private static String getRandomData(String[] dds) {
		if(dds.length==0)return dds[0];
		int id=(int)(Math.random()*dds.length);
		if(id<dds.length) {
			String ddss=dds[id];
			if(ddss.length()>0)return ddss;
		}
		// Draws again until a non-empty piece turns up.
		return getRandomData(dds);
	}
	private static int getRandomIdx(JSONArray dds) {
		if(dds.size()==0)return 0;
		int id=(int)(Math.random()*dds.size());
	    if(id<dds.size()) {
	    	String dds_id=iJson.getString(dds, id);
	    	if(dds_id.length()>0)
	    	 return id;
	    }
		// Redraws until the entry's string is non-empty; an empty array gives 0.
		return getRandomIdx(dds);
	}
	
	/**
	 * Decodes decimal references only: "&#233;" becomes 'é'. A "&#" with no later ';' is kept as
	 * written; non-digits before ';' throw NumberFormatException.
	 */
	private static String HtmlDecode(String str) {
		int p=str.indexOf("&#");
		if(p<0)return str;
		String pre=str.substring(0, p);
		String suf=str.substring(p+2);
		int ts=suf.indexOf(';');
		if(ts<0)
			return (pre+"&#"+HtmlDecode(suf));
		int cd=Integer.parseInt(suf.substring(0,ts));
		char ch=(char)cd;
		String pre2=suf.substring(ts+1);
		// Recurses past each ';', so "a&#98;c&#100;" becomes "abcd".
		return pre+ch+HtmlDecode(pre2);
	}
	
	
	public static boolean AddWordToPassed(String word,int dict) {
		return AddWordTo("Passed",word,dict);
	}
	
	public static boolean AddWordToMarked(String word,int dict) {
		return AddWordTo("Marked",word,dict);
	}
	
	public static boolean AddWordToReadOK(String word,int dict) {
		return AddWordTo("ReadOK",word,dict);
	}
	
	/**
	 * Returns false for an empty or already-listed word. A missing list is created, and the new
	 * {word, dict} entry is written back.
	 */
	public static boolean AddWordTo(String tagname,String word,int dict) {
		if(word==null||word.length()==0)return false;
		JSONArray jt=getMyTagData(tagname);
		
		if(checkWordInList(word,jt))return false;
		if(jt==null)jt=new JSONArray();
		JSONObject jo=new JSONObject();
		jo.put("word", word);
		jo.put("dict", dict);
		jt.add(jo);
		Global.Put("appset", tagname, jt, false);
		return true;
	}
	
	/**
	 * Removes only the first matching entry before writing the list back; a missing list or word
	 * returns false.
	 */
	public static boolean removeWordFrom(String tagname,String word) {
		JSONArray cp=getMyTagData(tagname);
		if(cp==null)return false;
		for(int i=0;i<cp.size();i++) {
			JSONObject jt=iJson.getJSONObject(cp, i);
			String flag=iJson.getString(jt,"word");
			if(word.equals(flag)) {
				cp.remove(i);
				Global.Put("appset", tagname, cp, false);
				return true;
			}
		}
		return false;
	}
	
	public static boolean removeWordFromReadOK(String word) {
		return removeWordFrom("ReadOK",word);
	}
	
	public static boolean removeWordFromPassed(String word) {
		return removeWordFrom("Passed",word);
	}
	
	public static boolean removeWordFromMarked(String word) {
		return removeWordFrom("Marked",word);
	}
	
	public static JSONArray filterWordWithReadOK(JSONArray words) {
		return filterWordWith(words,"ReadOK");
	}
	
	public static JSONArray filterWordWithPassed(JSONArray words) {
		return filterWordWith(words,"Passed");
	}
	
	/**
	 * Returns a new array without words in the tag list. A null or empty input comes back as the
	 * same reference, and a missing list keeps everything.
	 */
	public static JSONArray filterWordWith(JSONArray words,String tagname) {
		if(words==null||words.size()==0)return words;
		JSONArray rt=new JSONArray();
		JSONArray cp=getMyTagData(tagname);
		
		for(int i=0;i<words.size();i++) {
			JSONObject curr=iJson.getJSONObject(words,i);
			if(checkWordInList(iJson.getString(curr,"word"),cp)) {
				continue;
			}
			rt.add(curr);
		}
		return rt;
	}
}
