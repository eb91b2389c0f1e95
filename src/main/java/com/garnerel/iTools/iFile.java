/*
 * Reads and writes byte and text files in the app's assets and private storage through the static
 * Activity self, which must be set before any method without an Activity argument is called. Text
 * uses UTF-8 or a named charset, and readAs and saveAs pass the content through iEncode, so the
 * stored bytes are XOR-scrambled. Failures are printed and reported as "", null or false instead
 * of being thrown.
 */
package com.garnerel.iTools;

import android.app.Activity;
import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class iFile {
	public static Activity self;
	public static String getFromAssets(String file){
		String s="";
		try (InputStream in = self.getResources().getAssets().open(file)) {
			// The buffer is sized by available() and filled with a single read; an empty asset
			// gives "".
			int len=in.available();
			if(len>0){byte[] bs=new byte[len];in.read(bs);s=new String(bs, "UTF-8");}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	public static byte[] getBytesFromAssets(String file){
		try (InputStream in = self.getResources().getAssets().open(file)) {
			int len=in.available();
			if(len>0){byte[] bs=new byte[len];in.read(bs); return bs;}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	public static String readAs(String fname){
		return iEncode.Decode(readBytes(fname));
	}
	public static boolean saveAs(String fname,String txt){
		return save(fname,iEncode.Encode(txt));
	}
	public static String read(String fname){ return read(fname,"UTF-8");}
	public static String read(String fname,String codename){
		try {byte[] bs =readBytes(fname);
			// A missing, empty or unreadable file gives null here, not "".
			if(bs!=null&&bs.length>0) return new String(bs,codename);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	public static byte[] readBytes(String fname){return readBytes(self,fname);}
	public static byte[] readBytes(Activity oneact, String fname) {
		// This is also the result when self has not been set.
		if (oneact == null) return null; byte[] bs=null;
		FileInputStream fis=null;
		try {fis = oneact.openFileInput(fname); int len = fis.available();
			if (len > 0) {
				bs = new byte[len]; fis.read(bs);fis.close(); 
				return bs;
			}
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (fis != null) try {
				fis.close();
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
		return null;
	}
	
	public static boolean save(String fname,String txt){ return save(fname,txt,"UTF-8");}
	public static boolean save(String fname,String txt,String codename){
		try {
			return save(fname,txt.getBytes(codename));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	public static boolean save(String fname,byte[] txts){return save(self,fname,txts);}
	public static boolean save(Activity oneact, String fname, byte[] txts) {
		// A null array, such as the one saveAs gets for empty text, gives false before any file is
		// opened.
		if (txts == null || oneact == null) return false;
		FileOutputStream fos = null;
		// MODE_PRIVATE replaces any earlier content of the file.
		try {fos = oneact.openFileOutput(fname, Context.MODE_PRIVATE);
			fos.write(txts);fos.flush(); fos.close(); return true;
		} catch (Exception e) {
			e.printStackTrace();
			if (fos != null) try {
				fos.close();
			} catch (Exception ee) {
				ee.printStackTrace();
				return false;
			}
			return false;
		}
	}
}
