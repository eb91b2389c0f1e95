/*
 * Scrambles text by XOR with a fixed key string. Encode turns UTF-8 text into XORed bytes and
 * Decode reverses it, both through BuildIt, since applying the same XOR twice restores the input.
 */
package com.garnerel.iTools;

public class iEncode {
	private static String myEns="ENCODE_KEY_PLACEHOLDER";
	// XOR every byte with the repeating key bytes
	private static byte[] BuildIt(byte[] bKey) {
		try {
			// Null or empty input gives null, which Decode turns into an empty string.
			if (bKey==null||bKey.length==0)return null;
			byte[] iEns = myEns.getBytes("UTF-8");
			int ii = 0, ib = 0, ibs = bKey.length, ibe = iEns.length;
			byte[] bs = new byte[ibs]; byte b1;
			for (ii = 0; ii < ibs; ii++) {
				b1 = bKey[ii]; bs[ii] = (byte) (iEns[ib++] ^ b1);
				if (ib >= ibe) ib = 0;
			}
			return bs;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String Decode(byte[] bKey) {
		try {
			byte[] bs = BuildIt(bKey);
			if(bs!=null)return new String(bs,"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static byte[] Encode(String sKey) {
		try {
			if (sKey==null||sKey.length()==0)return null;
			byte[] bKey = sKey.getBytes("UTF-8"); return BuildIt(bKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
