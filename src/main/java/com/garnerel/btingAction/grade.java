/*
 * Scores how alike two strings are on a 0 to 100 scale, ignoring case and rounding to one decimal.
 * getGrade rewards equality and containment and otherwise falls back to getSubGrade's longest
 * shared substring. EvaluateIt returns getGrade when that is above 50. Otherwise it builds a
 * composite from length and word-count ratios, same-position word matches and best-match pairing.
 * The words come from SplitWord and are paired through EvaluateWordWithArray.
 */
package com.garnerel.btingAction;

import java.util.ArrayList;

public class grade {
	public static double getGrade(String Match,String Source) {
		if(Match.length()==0||Source.length()==0)return 0;
		Match=Match.toLowerCase();Source=Source.toLowerCase();
		if(Match.equals(Source))return 100D;
    	// The swap makes Match the longer string, so only the shorter one is searched for inside
    	// it.
    	if(Match.length()<Source.length()) {
    		String tt=Match;Match=Source;Source=tt;
		}
		double rt;
		if(Match.indexOf(Source)>=0) {
			// Containment scores 50 to 100 by length ratio: "cat" inside "cats" gives 50+50*3/4 =
			// 87.5.
			rt=50+50D*Source.length()/Match.length();
		}else{
			rt=getSubGrade(Match,Source);
		}
		// Rounds to one decimal, e.g. 33.333 becomes 33.3.
		rt=Math.round(rt*10D)/10D;
		return rt;
	}
	
    public static double getSubGrade(String Match,String Source) {//查找子串匹配的分数
    	int sourceLen=Source.length();
    	int matchLen=Match.length();
    	// Starts at sourceLen-1 because getGrade already ruled out the whole Source. Against
    	// "house", "mouse" first hits "ouse" at len 4, scoring 4*100/5 = 80.
    	for(int len=sourceLen-1;len>=1;len--) {
    		for(int s=0;s+len<=sourceLen;s++) {
    			String zf=Source.substring(s,s+len);
    			if(Match.indexOf(zf)>=0) {
    				return len*100D/matchLen;
    			}
    		}
    	}
    	return 0;
    }
    
    private static boolean isWordChar(char ch) {
    	return (ch>='a'&&ch<='z')||(ch>='A'&&ch<='Z')||ch=='-';
    }
    
    /**
     * Runs of letters and '-' become words, and any other character splits them. With NeedSymbol,
     * each separator except space and tab is also kept as a token: "well-known, ok" gives
     * well-known, ",", ok. Digits split too, so "abc12" without symbols gives only abc.
     */
    public static ArrayList<String> SplitWord(String Source,boolean NeedSymbol) {
		ArrayList<String> rt=new ArrayList<String>();
		while(true) {
			int pos=0;
			while(true) {
				if(Source.length()<=0)return rt;
				char ch=Source.charAt(pos);
				if(isWordChar(ch)) {
					pos++;
					if(pos>=Source.length()) {
						rt.add(Source);
						return rt;
					}
					continue;
				}else{
					if(pos>0)rt.add(Source.substring(0, pos));
					if(NeedSymbol&&(ch!=' '&&ch!='\t'))rt.add(Source.substring(pos, pos+1));
					pos++;
					if(pos>=Source.length())return rt;
					Source=Source.substring(pos);
					break;
				}
			}
		}
    }
    
    public static double getLengthGrade(int n1,int n2) {
    	// Smaller over larger, so the result lies in (0,1]; two zeros give NaN.
    	if(n1>=n2)
    	    return (double)n2/n1;
    	else
    		return (double)n1/n2;
    }
    
    public static double EvaluateWordTo(String Match,String str) {
    	if(Match==null||str==null||str.length()==0||Match.length()==0)return 0;
    	if(Match==str)return 100;
    	if(Match.indexOf(str)>=0||str.indexOf(Match)>=0) {
    		return getLengthGrade(Match.length(), str.length())*100D;
    	}
    	return 0;
    }
    
    /**
     * Strict > keeps the first of equal scores; if nothing scores above 0, no entry is removed.
     */
    public static double EvaluateWordWithArray(String s,ArrayList<String>ay) {
    	double mw=0;int j=-1;
    	for(int i=0;i<ay.size();i++) {
    		double gg=EvaluateWordTo(s,ay.get(i));
    		if(gg>mw) {
    			mw=gg;j=i;
    		}
    	}
    	// Mutates ay: the best-scoring entry is removed, so it is credited only once.
    	if(j>=0)ay.remove(j);
    	return mw;
    }
    
    public static double EvaluateIt(String src,String str) {
    	if(src==null||str==null||str.length()==0||src.length()==0)return 0;
    	src=src.toLowerCase();str=str.toLowerCase();
    	if(src.equals(str))return 100D;
    	double mscore=getGrade(src,str);
    	// Below this point the score sums up to 10 for length ratio, 10 for word-count ratio and
    	// 20 for same-position words. It then adds up to 60/n2 per src token through pairing and
    	// is capped at 100.
    	if(mscore>50D)return mscore;
    	double score=0D;
    	score+=getLengthGrade(src.length(), str.length())*10D;
    	ArrayList<String> resA=SplitWord(src,false);//获取标准字段分解的单词，不需要符号
    	ArrayList<String> resA2=SplitWord(src,true);//获取带分解的单词，用于单个匹配，不需要空格
    	ArrayList<String> strr=SplitWord(str,false);
    	int n1=resA.size();int n2=strr.size();
    	score+=getLengthGrade(n1, n2)*10D;
    	// After the swap n1 bounds the positional loop by the shorter list, and n2, the longer
    	// count, divides the credit.
    	if(n1>n2) {
    		int n=n1;n1=n2;n2=n;
    	}
    	// Must run before the pairing loop, since EvaluateWordWithArray removes entries from strr
    	// and would shift these indexes.
    	for(int i=0;i<n1;i++) {
    		score+=(EvaluateWordTo(resA.get(i),strr.get(i)))*0.2/n2;
    	}
    	for(int i=0;i<resA2.size();i++) {
    		String s=resA2.get(i);
    		
    		// One-character tokens count only if they are letters or '-', so punctuation kept in
    		// resA2 adds nothing.
    		if(s.length()==1) {
    			char ch=s.charAt(0);
    			if((ch>='a'&&ch<='z')||(ch>='A'&&ch<='Z')||ch=='-') {
    				score+=(EvaluateWordWithArray(s,strr))*0.6/n2;
    			}
    		}else{
    			score+=(EvaluateWordWithArray(s,strr))*0.6/n2;
    		}    		
    	}
    	if(score>100D)score=100D;
    	score=Math.round(score*10D)/10D;
    	return score;
    }
}
