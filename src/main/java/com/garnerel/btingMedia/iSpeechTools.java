/*
 * Sends a complete PCM recording to Baidu speech recognition through the AipSpeech client and
 * reports the first recognized text, or an error code, to a ResultsCallback. The client is built
 * once per instance with fixed credentials and timeouts. Each startASR call runs its request on a
 * new background thread, so callbacks arrive off the main thread.
 */
package com.garnerel.btingMedia;

import android.content.Context;

import com.baidu.aip.speech.AipSpeech;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class iSpeechTools {
    /* 百度语音识别申请における申请情報 */
    private static final String APP_ID = "YOUR_APP_ID";
    private static final String API_KEY = "YOUR_API_KEY";
    private static final String SECRET_KEY = "YOUR_SECRET_KEY";
    public interface ResultsCallback {
        void onResults(final String text, final String results);
        void onAipError(final int ecode, final String msg);
    }
    private Context mContext;
    private AipSpeech client;
    private ResultsCallback mResultsCallback;

    public iSpeechTools(Context ctx, ResultsCallback callback) {
        mContext = ctx;
        mResultsCallback = callback;
        client = new AipSpeech(APP_ID, API_KEY, SECRET_KEY);
        // 可选：设置网络连接参数
        client.setConnectionTimeoutInMillis(2000);
        client.setSocketTimeoutInMillis(10000);
    }

    /**
     * pid is sent as dev_pid; data must be 16 kHz PCM, the format iAudioRecorder writes.
     */
    public void startASR(final byte[] data, final int pid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (data == null || data.length == 0) {
                    // -1 and -2 are local codes for empty input and an empty result list, kept
                    // apart from the service's own err_no values.
                    mResultsCallback.onAipError(-1, "Read audio file err.");
                    return;
                }
                HashMap<String, Object> map = new HashMap<>();
                map.put("dev_pid", pid);
                JSONObject res = client.asr(data, "pcm", 16000, map);
                int err_no = res.optInt("err_no");
                String err_msg = res.optString("err_msg");
                if (err_no == 0) {
                    JSONArray arr = res.optJSONArray("result");
                    if (arr != null && arr.length() > 0) {
                        // Only the first candidate becomes text; the whole result array is also
                        // passed on as a JSON string.
                        String text = arr.optString(0);
                        mResultsCallback.onResults(text, arr.toString());
                    }
                    else {
                        mResultsCallback.onAipError(-2, "Asr result err.");
                    }
                }
                else {
                    mResultsCallback.onAipError(err_no, err_msg);
                }
            }
        }).start();
    }
}
