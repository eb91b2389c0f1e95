/*
 * Records 16 kHz mono 16-bit PCM from the microphone into a new .pcm file per call and plays such
 * files back, reporting progress and errors to an optional RecordEvent listener. startRecord
 * creates the AudioRecord on the caller's thread and hands it to a background writer thread. That
 * thread loops until IsRecording is cleared, the time limit is reached, or the shared audioRecord
 * field points to a different recorder. playRecord loads a whole file with getAudioData and
 * streams it into an AudioTrack. Recording and playback share bufferSizeInBytes and are torn down
 * together by resetAudio, so starting one ends the other.
 */
package com.garnerel.btingMedia;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class iAudioRecorder {
    private int audioSource = MediaRecorder.AudioSource.MIC;
    /**
     * Shared by recording and playback; the recording loop also uses it as the byte count of half
     * a second.
     */
    private int sampleRateInHz = 16000;
    private int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    private int channelOutConfig = AudioFormat.CHANNEL_OUT_MONO;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Recomputed by startRecord and playRecord from the matching minimum buffer size; the writer
     * thread sizes its read buffer and each read from it.
     */
    private int bufferSizeInBytes = 0;
    /**
     * Cleared by stopRecord and resetAudioRecord; the writer thread checks it before each read.
     */
    public volatile boolean IsRecording = false;
    private Context mContext;
    /**
     * Volatile so the writer thread sees when another call has replaced or cleared the recorder.
     */
    private volatile AudioRecord audioRecord = null;
    private AudioTrack audioTrack = null;
    private String AudioPath = null;
    private RecordEvent myEvent = null;

    public iAudioRecorder(Context con) {
        mContext = con;
    }

    /**
     * The directory is fixed by the first call, and later calls reuse it whatever id or context
     * they pass. For id 7 the result is "<external cache>/7/<FileName>", or under the app's own
     * cache when external storage is unavailable.
     */
    public String getAudioPath(Context con, int id, String FileName) {
        if (AudioPath == null) {
            File cache = con.getExternalCacheDir();
            AudioPath = (cache != null ? cache : con.getCacheDir()).getPath() + "/" + id + "/";
            File f = new File(AudioPath);
            if (!f.exists()) {
                f.mkdirs();
            }
        }
        return AudioPath + FileName;
    }

    /**
     * Deletes any existing file at the path so the recording starts empty; on failure it reports
     * the exception and returns null.
     */
    public File getAudioFile(String audio_file_path) {
        try {
            File f = new File(audio_file_path);
            if (f.exists()) {
                f.delete();
            }
            return f;
        } catch (Exception ex) {
            writeErr(ex);
            return null;
        }
    }

    /**
     * id picks the cache subfolder only on the first recording (see getAudioPath), and time is the
     * length limit in milliseconds. Returns true once the writer thread is started, before any
     * audio is written, and false if the recorder could not be created or started.
     */
    public boolean startRecord(final int id, final int time) {
        try {
            // Releases any current track or recorder so the mic is free and an older writer thread
            // sees its recorder replaced and stops.
            resetAudio();
            bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
            audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes);
            audioRecord.startRecording();
            IsRecording = true;
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                // The recorder did not reach the recording state, so it is released and the
                // listener gets an error message.
                resetAudio("开启录音失败！可能关闭了麦克风权限，或者您的手机不支持此功能...");
                return false;
            }
            // The thread keeps to its own recorder: once playRecord or a new startRecord has
            // replaced it, the thread stops and releases nothing of theirs.
            final AudioRecord myRecord = audioRecord;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The file is named after the current time in milliseconds, so each recording
                    // gets its own file.
                    String fname = getAudioPath(mContext, id, "" + System.currentTimeMillis() + ".pcm");
                    File f = getAudioFile(fname);
                    if (f == null) {
                        resetAudio("Create file error.");
                        return;
                    }
                    if (myEvent != null) {
                        myEvent.onStartRecord(fname);
                    }
                    FileOutputStream fs = null;
                    try {
                        fs = new FileOutputStream(f);
                        long stime = System.currentTimeMillis();
                        int isize = 0;
                        int etime = 0;
                        byte[] audiodata = new byte[bufferSizeInBytes];
                        // Exits on stopRecord, on resetAudio, or when a newer startRecord or
                        // playRecord has replaced the recorder.
                        while (IsRecording && audioRecord == myRecord) {
                            int readsize = myRecord.read(audiodata, 0, bufferSizeInBytes);
                            if (readsize > 0)
                                fs.write(audiodata, 0, readsize);
                            isize += readsize;
                            // every sampleRateInHz bytes count as half a second of 16-bit mono audio
                            if (isize >= sampleRateInHz) {
                                // With time 3000 the loop stops after the sixth 16000-byte block,
                                // about three seconds of audio; a time of 0 or less still records
                                // one half second.
                                etime += 500;
                                if (etime >= time)
                                    break;
                                isize = 0;
                            }
                        }
                        // Releases only if the recorder is still this thread's; otherwise
                        // resetAudio would tear down a newer recording or playback.
                        if (audioRecord == myRecord) resetAudio();
                        fs.flush();
                        fs.close();
                        if (myEvent != null) {
                            // The reported length is wall-clock milliseconds since the file was
                            // opened, not derived from the bytes written.
                            int len = (int)(System.currentTimeMillis() - stime);
                            myEvent.onEndRecord(fname, len);
                        }
                    } catch (Exception efs) {
                        writeErr(efs);
                    } finally {
                        try {
                            if (fs != null) {
                                fs.close();
                            }
                            // Repeats the guarded release so the recorder is freed even when
                            // writing threw.
                            if (audioRecord == myRecord) resetAudio();
                        } catch (Exception ex) {
                            writeErr(ex);
                        }
                    }
                }
            }).start();
            return true;
        } catch (Exception e) {
            writeErr(e);
            return false;
        }
    }

    public void stopRecord() {
        IsRecording = false;
    }

    /**
     * Reads a whole file into memory and returns null on any failure. closePlayer decides whether
     * a missing or empty file also releases the track and recorder and raises a listener error.
     */
    public byte[] getAudioData(String fname, boolean closePlayer) {
        try {
            File f = new File(fname);
            if (!f.exists()) {
                if (closePlayer) {
                    resetAudio("File not exists.");
                }
                return null;
            }
            // The length is cast to int, so files must stay below 2 GiB.
            int size = (int) f.length();
            if (size == 0) {
                if (closePlayer) {
                    resetAudio("Read audio file error.");
                }
                return null;
            }
            FileInputStream fin = new FileInputStream(f);
            byte[] buffer = new byte[size];
            fin.read(buffer);
            fin.close();
            return buffer;
        } catch (Exception ex) {
            writeErr(ex);
            return null;
        }
    }

    /**
     * Plays a PCM file with the same rate, channel and encoding used for recording. The whole
     * buffer is written right after play(); in stream mode that write blocks until all bytes are
     * queued, so the calling thread waits for most of the clip.
     */
    public boolean playRecord(String fname) {
        try {
            byte[] data = getAudioData(fname, true);
            if (data ==null || data.length == 0) {
                return false;
            }
            resetAudio();
            bufferSizeInBytes = AudioTrack.getMinBufferSize(sampleRateInHz, channelOutConfig, audioFormat);
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz, channelOutConfig, audioFormat, bufferSizeInBytes, AudioTrack.MODE_STREAM);
            audioTrack.play();
            audioTrack.write(data, 0, data.length);
            return true;
        } catch (Exception ex) {
            writeErr(ex);
            return false;
        }
    }

    /**
     * Stopping an uninitialized track throws, and the catch makes sure it is still released and
     * the reference cleared.
     */
    public void resetAudioTrack() {
        if (audioTrack != null) {
            try {
                audioTrack.stop();
            } catch (RuntimeException ex) {
            }
            audioTrack.release();
            audioTrack = null;
        }
    }

    /**
     * IsRecording is cleared first so the writer thread leaves its loop. A stop() failure on a
     * recorder that never started is ignored so that release still runs.
     */
    public void resetAudioRecord() {
        IsRecording = false;
        if (audioRecord != null) {
            try {
                audioRecord.stop();
            } catch (RuntimeException ex) {
            }
            audioRecord.release();
            audioRecord = null;
        }
    }

    public void resetAudio() {
        resetAudio(null);
    }

    /**
     * Releases track, then recorder; a non-null msg goes to the listener as an error, which is how
     * startRecord and getAudioData report failures.
     */
    private void resetAudio(String msg) {
        try {
            resetAudioTrack();
            resetAudioRecord();
            if (msg != null) {
                if (myEvent != null) {
                    myEvent.onError(msg);
                }
            }
        } catch (Exception ex) {
            writeErr(ex);
        }
    }

    public void setRecordEvent(RecordEvent event) {
        myEvent = event;
    }

    /**
     * Prints the stack trace and forwards the exception message, which can be null, to the
     * listener.
     */
    private void writeErr(Exception e) {
        e.printStackTrace();
        if (myEvent != null) {
            myEvent.onError(e.getMessage());
        }
    }

    private void writeErr(String msg) {
        if (myEvent != null) {
            myEvent.onError(msg);
        }
    }

    /**
     * Callbacks run on whichever thread triggers them: onStartRecord and onEndRecord come from the
     * writer thread, and onError can come from either the writer thread or the caller's thread.
     */
    public interface RecordEvent {
        void onStartRecord(final String fname);
        void onEndRecord(final String fname, final int Length);
        void onError(final String msg);
    }
}
