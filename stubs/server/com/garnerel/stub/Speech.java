// Stand-in for the Baidu speech service that the app's iSpeechTools reaches through the Baidu SDK
// (AipSpeech): https://aip.baidubce.com/oauth/2.0/token hands out access tokens and
// http://vop.baidu.com/server_api recognises 16 kHz 16-bit mono speech (PCM or WAV) with Debian's
// pocketsphinx_continuous (English model) and answers in the SDK's result format.
package com.garnerel.stub;

import static com.garnerel.stub.StubServer.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

final class Speech {
    /** Tokens handed out; kept across StubServer.reset(), as a client keeps its token. */
    private static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();
    private static final AtomicLong SN = new AtomicLong();
    private static final int ENGLISH = 1737;

    private Speech() {}

    /** client_credentials grant; the scope must name a speech right, which the SDK checks. */
    static StubServer.Reply token(Map<String, String> q) {
        // Any non-empty client id and secret get a token in this stub, whereas Baidu's token
        // service accepts only registered API key and secret pairs and answers others with
        // invalid_client.
        if (!"client_credentials".equals(q.get("grant_type")) || q.getOrDefault("client_id", "").isEmpty()
                || q.getOrDefault("client_secret", "").isEmpty()) {
            byte[] e = "{\"error\":\"invalid_client\",\"error_description\":\"unknown client id\"}".getBytes(StandardCharsets.UTF_8);
            return new StubServer.Reply(401, "application/json", e);
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        String token = "24." + id + ".2592000." + System.currentTimeMillis() / 1000 + ".282335-" + SN.incrementAndGet();
        TOKENS.add(token);
        return json(new JSONObject(true).fluentPut("access_token", token).fluentPut("expires_in", 2592000)
                .fluentPut("scope", "audio_voice_assistant_get brain_all_scope").fluentPut("refresh_token", "25." + id)
                .fluentPut("session_key", id).fluentPut("session_secret", id.substring(0, 16)));
    }

    private static StubServer.Reply fail(int code, String msg) {
        return json(new JSONObject(true).fluentPut("err_no", code).fluentPut("err_msg", msg).fluentPut("sn", "stub-" + SN.incrementAndGet()));
    }

    /** JSON body: speech (base64), len, format pcm|wav, rate 16000, channel 1, token, dev_pid 1737. */
    static StubServer.Reply recognize(Map<String, String> q, byte[] body) {
        JSONObject req;
        try {
            req = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
        } catch (Exception e) {
            req = null;
        }
        if (req == null || req.getString("speech") == null) return fail(3300, "param error.");
        String token = req.containsKey("token") ? req.getString("token") : q.get("access_token");
        // A token handed out here stays valid for good, since its expires_in is never checked,
        // while Baidu's service rejects tokens past their lifetime.
        if (!TOKENS.contains(token)) return fail(3302, "authentication failed.");
        String format = req.getString("format");
        if (!"pcm".equals(format) && !"wav".equals(format)) return fail(3312, "format error.");
        if (req.getIntValue("rate") != 16000) return fail(3311, "rate error.");
        if (req.containsKey("channel") && req.getIntValue("channel") != 1) return fail(3300, "param error: channel.");
        // Only the English model id, or no dev_pid at all, passes in this stub, unlike Baidu's
        // service, which also takes its other model ids such as Mandarin.
        if (req.containsKey("dev_pid") && req.getIntValue("dev_pid") != ENGLISH) return fail(3300, "param error: dev_pid.");
        byte[] audio;
        try {
            audio = Base64.getDecoder().decode(req.getString("speech"));
        } catch (IllegalArgumentException e) {
            return fail(3309, "speech data error.");
        }
        if (audio.length == 0 || audio.length != req.getIntValue("len")) return fail(3309, "speech data error.");
        if (format.equals("wav")) audio = wavData(audio);
        if (audio == null) return fail(3309, "speech data error.");
        if (audio.length > 16000 * 2 * 60) return fail(3308, "speech too long.");
        String text;
        try {
            text = pocketsphinx(audio);
        } catch (Exception e) {
            return fail(3307, "recognition error.");
        }
        if (text.isEmpty()) return fail(3301, "speech quality error.");
        return json(new JSONObject(true).fluentPut("corpus_no", String.valueOf(System.nanoTime())).fluentPut("err_msg", "success.")
                .fluentPut("err_no", 0).fluentPut("result", new String[]{text}).fluentPut("sn", "stub-" + SN.incrementAndGet()));
    }

    /** The samples of a PCM, mono, 16-bit, 16 kHz WAV file; null for any other. */
    private static byte[] wavData(byte[] w) {
        if (w.length < 12 || !new String(w, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")
                || !new String(w, 8, 4, StandardCharsets.US_ASCII).equals("WAVE")) return null;
        ByteBuffer b = ByteBuffer.wrap(w).order(ByteOrder.LITTLE_ENDIAN);
        boolean fmt = false;
        for (int pos = 12; pos + 8 <= w.length; ) {
            String id = new String(w, pos, 4, StandardCharsets.US_ASCII);
            int size = b.getInt(pos + 4);
            if (size < 0) return null;
            if (id.equals("fmt ") && pos + 24 <= w.length)
                fmt = b.getShort(pos + 8) == 1 && b.getShort(pos + 10) == 1 && b.getInt(pos + 12) == 16000 && b.getShort(pos + 22) == 16;
            if (id.equals("data")) return fmt ? Arrays.copyOfRange(w, pos + 8, (int) Math.min(w.length, pos + 8L + size)) : null;
            pos += 8 + size + (size & 1);
        }
        return null;
    }

    /** The words pocketsphinx hears, one utterance a line on its stdout; "" for silence. */
    private static String pocketsphinx(byte[] pcm) throws IOException, InterruptedException {
        Path f = Files.createTempFile("stub-asr", ".raw");
        try {
            Files.write(f, pcm);
            Process p = new ProcessBuilder("pocketsphinx_continuous", "-infile", f.toString(), "-logfn", "/dev/null")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0) throw new IOException("pocketsphinx failed");
            return String.join(" ", out.trim().split("\\s*\\n\\s*")).trim();
        } finally {
            Files.deleteIfExists(f);
        }
    }
}
