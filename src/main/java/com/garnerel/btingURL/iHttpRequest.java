/*
 * Runs HTTP GET requests for JSON off the calling thread. GetJson starts a new thread that calls
 * GetJsonData, which fetches the body with 5-second timeouts and reports the body, or a status or
 * exception failure, to an inner callback. That inner callback parses the body with fastjson,
 * turns a nonzero error code into a failure and forwards the result to the caller's callback. The
 * caller's callbacks therefore run on the background thread.
 */
package com.garnerel.btingURL;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class iHttpRequest {


    /**
     * Decodes the collected bytes with ByteArrayOutputStream.toString, i.e. the platform default
     * charset; the stream is closed only after a full read.
     */
    private static String StreamToString(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int count = 0;
        while ((count = is.read(buf)) != -1) {
            baos.write(buf, 0, count);
        }
        String ret = baos.toString();
        is.close();
        baos.close();
        return ret;
    }
    private static byte[] StreamToArray(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int count;
        while ((count = is.read(buf)) != -1) {
            baos.write(buf, 0, count);
        }
        byte[] ret = baos.toByteArray();
        is.close();
        baos.close();
        return ret;
    }
    public static void GetJson(final String link, final btingHttpCallback callback) {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                 // Any exception in this block, including one thrown by the caller's own success
                 // handler, is reported as code -2, so the caller can see fail after success.
                 iHttpRequest.GetJsonData(link,new btingHttpCallback() {
                     public void success(String rawTxt, JSONObject ret) {
                         try {
                             JSONObject jobj=JSONObject.parseObject(rawTxt);
                             // A body carrying the error-code key succeeds only when that code is
                             // 0; otherwise the code and the "err" field go to fail. A body
                             // without the key passes through as success.
                             if(jobj.containsKey(""))
                             {
                                 int errCode=jobj.getIntValue("");
                                 if(errCode==0)
                                 {
                                     callback.success(rawTxt,jobj);
                                 }else
                                 {
                                     callback.fail(errCode,jobj.getString("err"));
                                 }
                             }else
                             {
                                 callback.success(rawTxt,jobj);
                             }
                         } catch (Exception ex) {
                             callback.fail(-2,ex.getLocalizedMessage());
                         }
                     }
                     public void fail(int errno, String error) {
                         callback.fail(errno,error);
                     }
                 });
             }
         }).start();
    }

    private static void GetJsonData(String link, btingHttpCallback callback) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(link);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(5 * 1000);
            conn.setRequestMethod("GET");

            int responseCode = conn.getResponseCode();

            String msg;
            // On a non-200 status the body is not read; the status text becomes the failure
            // message.
            if (responseCode == HttpURLConnection.HTTP_OK)
            {
                InputStream in = conn.getInputStream();
                msg=StreamToString(in);
            }else
            {
                msg=conn.getResponseMessage();
            }
            conn.disconnect();
            if (responseCode == HttpURLConnection.HTTP_OK)
            {
                // No parsed JSON is passed here; GetJson's wrapper does the parsing.
                callback.success(msg,null);
            }else
            {
                callback.fail(responseCode,msg);
            }

        } catch (Exception e) {
            if (conn != null) conn.disconnect();
            // Connection, I/O and timeout errors are reported as code -1.
            callback.fail(-1,e.getLocalizedMessage());
        }
    }




}
