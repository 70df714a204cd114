/*
 * Wraps one MediaRecorder in a started service: the static helpers pack a command into an intent,
 * onStartCommand dispatches it, and startRecorder and stopRecorder build, run and release the
 * recorder. Whether a recording runs, its path and its start time sit in static fields that only
 * the service writes. The recorder's error and info callbacks can end a recording from inside, and
 * the size-limit end is held back while the screen is not listening. After each command the
 * service stops itself unless a recording runs or a held-back end is waiting.
 */
package com.vallevel.standard.SoundRecorder;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.IBinder;

import java.io.IOException;

/**
 * Records from the microphone outside the session screen, so a recording survives page changes.
 * It is driven by intents with "action_type" (1 start, 2 stop, 3 the screen stops listening, 4 the
 * screen listens again) and reports through the broadcast getBroadcastAction with one extra each:
 * is_recording, error_code (1 file, 2 recorder) or is_recording_stop (ended by the size limit).
 * The state is static, so callers read it without binding.
 */
public class RecorderService extends Service implements MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener {

    static final String ACTION_TYPE = "action_type";
    static final int ACTION_START = 1;
    static final int ACTION_STOP = 2;
    static final int ACTION_PAUSE_LISTENING = 3;
    static final int ACTION_RESUME_LISTENING = 4;

    private static final String EXTRA_FORMAT = "format";
    private static final String EXTRA_PATH = "path";
    private static final String EXTRA_HIGH_QUALITY = "high_quality";
    private static final String EXTRA_MAX_SIZE = "max_size";

    /**
     * filePath and startTime are written before recording turns true, so a thread that reads true
     * from this volatile also sees them; they keep the last recording's values after it ends.
     */
    private static volatile boolean recording;
    private static long startTime;
    private static String filePath;

    private MediaRecorder recorder;
    /**
     * Instance state, so a new service instance starts out listening with nothing pending.
     */
    private boolean listening = true;
    private boolean stopPending;

    /**
     * format is a MediaRecorder output format (1 3gpp, 3 amr-nb, 4 amr-wb, others mpeg-4/aac);
     * maxFileSize in bytes, or -1 for no limit.
     */
    public static void startRecording(Context context, int format, String path, boolean highQuality, long maxFileSize) {
        startRecording(context, RecorderService.class, format, path, highQuality, maxFileSize);
    }

    public static void stopRecording(Context context) {
        stopRecording(context, RecorderService.class);
    }

    /**
     * Takes the service class so a subclass can be driven with the same extras.
     */
    static void startRecording(Context context, Class<? extends RecorderService> service, int format, String path, boolean highQuality, long maxFileSize) {
        Intent intent = new Intent(context, service);
        intent.putExtra(ACTION_TYPE, ACTION_START);
        intent.putExtra(EXTRA_FORMAT, format);
        intent.putExtra(EXTRA_PATH, path);
        intent.putExtra(EXTRA_HIGH_QUALITY, highQuality);
        intent.putExtra(EXTRA_MAX_SIZE, maxFileSize);
        context.startService(intent);
    }

    static void stopRecording(Context context, Class<? extends RecorderService> service) {
        Intent intent = new Intent(context, service);
        intent.putExtra(ACTION_TYPE, ACTION_STOP);
        context.startService(intent);
    }

    public static boolean isRecording() {
        return recording;
    }

    public static long getStartTime() {
        return startTime;
    }

    public static String getFilePath() {
        return filePath;
    }

    public static String getBroadcastAction(Context context) {
        return context.getPackageName() + ".SoundRecorder.broadcast";
    }

    /** Microphone source; the zoom variant overrides it. */
    protected int getAudioSource() {
        return MediaRecorder.AudioSource.MIC;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unknown action matches no case and only runs the idle check below.
        int action = intent != null ? intent.getIntExtra(ACTION_TYPE, 0) : 0;
        switch (action) {
            case ACTION_START:
                startRecorder(intent.getIntExtra(EXTRA_FORMAT, MediaRecorder.OutputFormat.THREE_GPP),
                        intent.getStringExtra(EXTRA_PATH),
                        intent.getBooleanExtra(EXTRA_HIGH_QUALITY, false),
                        intent.getLongExtra(EXTRA_MAX_SIZE, -1));
                break;
            case ACTION_STOP:
                stopRecorder();
                break;
            case ACTION_PAUSE_LISTENING:
                listening = false;
                break;
            case ACTION_RESUME_LISTENING:
                listening = true;
                sendState();
                // Delivers a size-limit end that came while the screen was not listening, after
                // the current state.
                if (stopPending) {
                    stopPending = false;
                    send("is_recording_stop", true);
                }
                break;
        }
        // With a held-back end the service stays alive until the resume command clears it.
        if (!recording && !stopPending)
            stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopRecorder();
        super.onDestroy();
    }

    private void startRecorder(int format, String path, boolean highQuality, long maxFileSize) {
        // Ends and releases any running recording first, broadcasting is_recording false, before
        // the new recorder is built.
        stopRecorder();
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(getAudioSource());
            // Source, format, encoder, file and prepare must come in this order for MediaRecorder.
            // For example format 1 with highQuality records AAC in 3gpp, format 4 records AMR-WB,
            // and format 2 or any unlisted value falls to mpeg-4 with AAC.
            if (format == MediaRecorder.OutputFormat.THREE_GPP) {
                recorder.setOutputFormat(format);
                recorder.setAudioEncoder(highQuality ? MediaRecorder.AudioEncoder.AAC : MediaRecorder.AudioEncoder.AMR_NB);
            } else if (format == MediaRecorder.OutputFormat.AMR_NB || format == MediaRecorder.OutputFormat.AMR_WB) {
                recorder.setOutputFormat(format);
                recorder.setAudioEncoder(format == MediaRecorder.OutputFormat.AMR_WB ? MediaRecorder.AudioEncoder.AMR_WB : MediaRecorder.AudioEncoder.AMR_NB);
            } else {
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            recorder.setOutputFile(path);
            // Zero or a negative size sets no limit.
            if (maxFileSize > 0)
                recorder.setMaxFileSize(maxFileSize);
            recorder.setOnErrorListener(this);
            recorder.setOnInfoListener(this);
            recorder.prepare();
        } catch (IOException e) {
            // An IOException here comes from prepare and is reported as a file error, code 1; an
            // illegal state or value from any step is code 2.
            releaseRecorder();
            send("error_code", 1);
            return;
        } catch (RuntimeException e) {
            releaseRecorder();
            send("error_code", 2);
            return;
        }
        try {
            recorder.start();
        } catch (RuntimeException e) {
            releaseRecorder();
            send("error_code", 2);
            return;
        }
        // Static state changes only once start succeeded, so a failed start leaves recording false
        // and broadcasts no is_recording true.
        filePath = path;
        startTime = System.currentTimeMillis();
        recording = true;
        // Drops any held-back end of the previous recording.
        stopPending = false;
        sendState();
    }

    private void stopRecorder() {
        if (recorder == null)
            return;
        try {
            if (recording)
                recorder.stop();
        } catch (RuntimeException ignored) {
            // Stopped before any data was written; the file stays as it is.
        }
        releaseRecorder();
        // Sent whether or not the screen is listening; only the size-limit end is held back.
        sendState();
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
        }
        recording = false;
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        // The recorder is released without stop, then error code 2 and is_recording false are sent
        // and the service ends, even with an end held back.
        releaseRecorder();
        send("error_code", 2);
        sendState();
        stopSelf();
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // Other info codes are ignored; no duration limit is set here, so size is the only limit
        // that ends a recording this way.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
            stopRecorder();
            if (listening) {
                send("is_recording_stop", true);
            } else {
                stopPending = true;
            }
        }
    }

    private void sendState() {
        send("is_recording", recording);
    }

    /**
     * Values are only Boolean or Integer; anything else would fail the Integer cast.
     */
    private void send(String extra, Object value) {
        Intent intent = new Intent(getBroadcastAction(this));
        if (value instanceof Boolean)
            intent.putExtra(extra, (Boolean) value);
        else
            intent.putExtra(extra, (Integer) value);
        sendBroadcast(intent);
    }
}
