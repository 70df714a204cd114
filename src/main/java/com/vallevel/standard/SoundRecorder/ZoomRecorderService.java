package com.vallevel.standard.SoundRecorder;

import android.content.Context;
import android.media.MediaRecorder;

/**
 * RecorderService for sessions with a zoom meeting: the meeting holds the microphone in
 * communication mode, so this records from the communication source. The recording state stays
 * in RecorderService, which is where callers read it.
 */
public class ZoomRecorderService extends RecorderService {

    public static void startRecording(Context context, int format, String path, boolean highQuality, long maxFileSize) {
        startRecording(context, ZoomRecorderService.class, format, path, highQuality, maxFileSize);
    }

    public static void stopRecording(Context context) {
        stopRecording(context, ZoomRecorderService.class);
    }

    @Override
    protected int getAudioSource() {
        return MediaRecorder.AudioSource.VOICE_COMMUNICATION;
    }
}
