/*
 * Builds signed request URLs. The path gets the current Unix time in seconds appended, and the
 * stamped path is then XOR-scrambled with a repeating key and Base64-encoded into a verification
 * tag. Host, stamped path and tag are joined into the result. getVerifyUrl and getDictUrl only
 * choose the host and delegate to EncodeUrl. EncodeUrl reads the clock on each call, so URLs built
 * a second apart differ.
 */
package com.garnerel.btingURL;

public class iEncode {

    private static String base64EncodeChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    /**
     * Encodes the low 8 bits of each char, three chars to four symbols; one or two leftover chars
     * are padded with == or =. E.g. "Ma" gives c1=77, c2=97, producing "TWE=".
     */
    public static String base64encode(String str) {
        String out, b64;
        int i, len;
        int c1, c2, c3;
        len = str.length();
        i = 0;
        out = "";
        while (i < len) {
            c1 = str.charAt(i++) & 0xff;
            if (i == len) {
                out += base64EncodeChars.charAt(c1 >> 2);
                out += base64EncodeChars.charAt((c1 & 0x3) << 4);
                out += "==";
                break;
            }
            c2 = str.charAt(i++);
            if (i == len) {
                out += base64EncodeChars.charAt(c1 >> 2);
                out += base64EncodeChars.charAt(((c1 & 0x3) << 4) | ((c2 & 0xF0) >> 4));
                out += base64EncodeChars.charAt((c2 & 0xF) << 2);
                out += "=";
                break;
            }
            c3 = str.charAt(i++);
            out += base64EncodeChars.charAt(c1 >> 2);
            out += base64EncodeChars.charAt(((c1 & 0x3) << 4) | ((c2 & 0xF0) >> 4));
            out += base64EncodeChars.charAt(((c2 & 0xF) << 2) | ((c3 & 0xC0) >> 6));
            out += base64EncodeChars.charAt(c3 & 0x3F);
        }
        return out;
    }
    /**
     * Seconds since the epoch, narrowed to int.
     */
    public static int  getTimestamp()
    {
        return (int)(System.currentTimeMillis()/1000);
    }
    /**
     * Wraps the key index back to zero at the key's end while scrambling, then Base64-encodes; a
     * null or empty link, or any exception, gives an empty tag.
     */
    private static String getVerifyTag(String link) {
        try {
            if (link == null || link.length() == 0) {
                return "";
            }
            byte[] url = link.getBytes("UTF-8");
            byte[] skey = "".getBytes("UTF-8");
            // XOR the link bytes with the repeating key
            int ilen = url.length;
            int jlen = skey.length;
            int j = 0;
            for (int i = 0; i < ilen; i++) {
                byte ic = url[i];
                byte jc = skey[j++];
                url[i] = (byte) (ic ^ jc);
                if (j >= jlen) j = 0;
            }
            return base64encode(new String(url,"UTF-8"));
        } catch (Exception ex) {
        ex.printStackTrace();
        return "";
        }
    }
    public static String EncodeUrl(String host, String link)
    {
        // Without a path the bare host comes back, with no timestamp or tag.
        if(link==null||link.length()==0) return host;

        int timestamp=getTimestamp();
        String ret;
        if(link.indexOf('?')<0)
        {
            ret=link+"";
        }else
        {
            ret=link+"";
        }
        ret+=timestamp;
        // The tag is computed over the path after the timestamp is appended, so it covers both.
        String verifyTag=getVerifyTag(ret);
        return host+ret+""+verifyTag;
    }
    public static String getVerifyUrl(String link) {
        return EncodeUrl("https://media.example",link);
    }
    public static String getDictUrl(String link) {
        return EncodeUrl("https://lookup.example",link);
    }
}
