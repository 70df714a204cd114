/*
 * Drives recording and playback of audio clips kept in a record directory. Recording is handed to
 * RecorderService or ZoomRecorderService depending on useZoom. Playback runs on a MediaPlayer
 * owned here, fed from a raw resource, a local file or a remote http(s) URL with optional headers.
 * A single RecordListener receives progress and errors as ints: state codes 0 to 3, 20 once the
 * duration is known, 21 when a source is loaded, and error codes 1 for I/O and 2 for bad arguments
 * or other failures. Most entry points call stopAll first, so each new action starts with the
 * recorder stopped and the player released.
 */
package com.vallevel.standard.SoundRecorder;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import com.vallevel.core.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class SoundRecordController implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * The subdirectory under the app data directory that initDirectory switches to.
     */
    private static String RECORD_DIR_NAME = "record";

    /**
     * Holds one of the RECORD_STATE_ constants and starts at idle (0).
     */
    private int state = 0;
    private RecordListener listener = null;
    /**
     * Wall-clock milliseconds when recording or playback began. It gives elapsed time and the
     * final recording length.
     */
    private long startTime = 0;
    private int durationSeconds = 0;

    private File currentFile = null;
    private File recordDir = null;

    private Context context = null;
    private MediaPlayer player = null;
    private String remoteUrl = null;
    private boolean useZoom = false;

    public SoundRecordController(Context context, boolean useZoom) {
        this.useZoom = useZoom;
        this.context = context;
        // The directory comes from AppUtils.getRecordDirPath. restoreState then adopts any
        // recording the service is still running.
        recordDir = new File(AppUtils.getRecordDirPath(this.context));
        restoreState();
    }

    private void notifyProgress(int state) {
        if (listener != null) {
            listener.onProgress(state);
        }
    }


    /**
     * Stops everything, deletes the current clip file and sends 0 to the listener directly, even
     * if the state was already idle.
     */
    public void discard() {
        stopAll();
        if (currentFile != null)
            currentFile.delete();
        currentFile = null;
        durationSeconds = 0;
        notifyProgress(0);
    }



    public void playFromFraction(float fraction) {
        // -1 means no raw resource, so the loaded file or remote URL is played.
        startPlayback(fraction, -1);
    }

    public void startPlayback(final float fraction, int resource) {
        // A paused player is reused. startTime is moved back by the current position, then
        // playback jumps to the fraction: 0.5 of a 60000 ms clip seeks to 30000 ms.
        if (getState() == 3/*paused*/) {
            startTime = System.currentTimeMillis() - player.getCurrentPosition();
            player.seekTo((int) (fraction * player.getDuration()));
            player.start();
        } else {
            stopAll();
            try {
                if (resource != -1) {
                    // MediaPlayer.create returns a prepared player, so the duration can be read at
                    // once.
                    player = MediaPlayer.create(context, resource);
                    player.setOnCompletionListener(SoundRecordController.this);
                    player.setOnErrorListener(SoundRecordController.this);
                    durationSeconds = player.getDuration() / 1000;
                    notifyProgress(20);
                    player.seekTo((int) (fraction * player.getDuration()));
                    player.start();
                } else {
                    player = new MediaPlayer();
                    if (currentFile == null) {
                        // With neither a local file nor a remote URL, the method returns before
                        // the playing state is set.
                        if (remoteUrl == null) return;
                        Uri uri = Uri.parse(remoteUrl);
                        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        player.setDataSource(context, uri, requestHeaders);
                    } else {
                        player.setDataSource(currentFile.getAbsolutePath());
                    }
                    player.setOnCompletionListener(SoundRecordController.this);
                    player.setOnErrorListener(SoundRecordController.this);
                    // File and URL sources are prepared asynchronously. Duration, seek and start
                    // wait for onPrepared, while the state below is already set to playing.
                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            durationSeconds = player.getDuration() / 1000;
                            notifyProgress(20);
                            player.seekTo((int) (fraction * player.getDuration()));
                            player.start();
                        }
                    });
                    player.prepareAsync();
                }
            } catch (IllegalArgumentException e) {
                notifyError(2);
                if (player != null) player.release();
                player = null;
                return;

            } catch (IOException e) {
                notifyError(1);
                if (player != null) player.release();
                player = null;
                return;
            } catch (Exception e){
                notifyError(2);
                if (player != null) player.release();
                player = null;
                return;
            }
            startTime = System.currentTimeMillis();
        }
        setState(RECORD_STATE_PLAYING);
    }

    public void notifyError(int errorId) {
        if (listener != null) {
            listener.onStatusChanged(errorId);
        }
    }

    public static final int RECORD_STATE_IDLE = 0;
    public static final int RECORD_STATE_RECORDING = 1;
    public static final int RECORD_STATE_PLAYING = 2;
    public static final int RECORD_STATE_PAUSED = 3;


    /**
     * Any previous clip file is deleted. A temp file is then created in recordDir from "recording"
     * and the extension, and renamed to recordName plus the same extension, before the service is
     * told to write there. The state is not changed here; reclen, auto and idleMillis are passed
     * to the service as given.
     */
    public void startRecording(int reclen, String recordName, String extension, boolean auto, long idleMillis) {
        stopAll();
        if (currentFile != null && currentFile.exists()) {
            currentFile.delete();
        }
        try {
            currentFile = File.createTempFile("recording", extension, recordDir);
            renameRecording(recordName);
        } catch (IOException e) {
            notifyError(1);
            return;
        }

        startTime = System.currentTimeMillis();
        if (useZoom) {
            ZoomRecorderService.startRecording(context, reclen, currentFile.getAbsolutePath(), auto, idleMillis);
        } else {
            RecorderService.startRecording(context, reclen, currentFile.getAbsolutePath(), auto, idleMillis);
        }

    }

    /**
     * One listener only; setting a new one replaces the old one, and null silences all
     * notifications.
     */
    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    public void deleteRecording(String fileName) {
        // Clears the current clip first, then also removes the named file in the record directory
        // if it exists.
        discard();
        if (!TextUtils.isEmpty(fileName)) {
            File file = new File(recordDir.getAbsolutePath() + "/" + fileName);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    private HashMap<String, String> requestHeaders;
    public void setRequestHeaders(HashMap<String, String> headers) {
        this.requestHeaders = headers;
    }

    public boolean loadFile(String fileName, int duration) {
        // Accepts only an existing, non-empty file in the record directory. Otherwise currentFile
        // is cleared and false is returned. The duration is taken as given, in seconds.
        currentFile = new File(getRecordDirPath() + "/" + fileName);
        if (!currentFile.exists() || currentFile.length() <= 0) {
            currentFile = null;
            return false;
        }
        durationSeconds = duration;
        return true;
    }

    public boolean loadSource(String fileUrl, String fileName, int duration) {
        // An http or https URL is streamed: remoteUrl is kept and currentFile is cleared so
        // startPlayback picks the URL. Any other value falls back to the local file named
        // fileName.
        if (fileUrl != null && (fileUrl.startsWith("http://") || fileUrl.startsWith("https://"))) {
            this.remoteUrl = fileUrl;
            currentFile = null;
        } else {
            currentFile = new File(getRecordDirPath() + "/" + fileName);
            if (!currentFile.exists() || currentFile.length() <= 0) {
                currentFile = null;
                return false;
            }
        }
        durationSeconds = duration;
        notifyProgress(21);
        return true;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getFilePath(String fileName) {
        return recordDir.getAbsolutePath() + "/" + fileName;
    }

    public void setState(int state) {
        // Repeated states are dropped, so the listener hears each change once.
        if (state == this.state) return;

        this.state = state;
        notifyProgress(state);
    }

    public String getRecordDirPath() {
        return recordDir.getAbsolutePath();
    }

    public boolean fileExists(String name) {
        if (!TextUtils.isEmpty(name)) {
            File file = new File(recordDir.getAbsolutePath() + "/" + name);
            return file.exists() && file.length() > 0;
        }
        return false;
    }

    public int getElapsedSeconds() {
        // While recording, time comes from the wall clock. While playing or paused, it comes from
        // the player position. In every other case, including no player, the result is 0.
        if (state == RECORD_STATE_RECORDING) {
            return (int) ((System.currentTimeMillis() - startTime) / 1000);
        } else if (state == RECORD_STATE_PLAYING || state == RECORD_STATE_PAUSED) {
            if (player != null) {
                return (player.getCurrentPosition() / 1000);
            }
        }
        return 0;
    }

    public void renameRecording(String fileName) {
        // Renaming is skipped while recording or playing. Everything from the last dot of the old
        // path is kept, so ".../recording123.m4a" renamed to "take1" becomes ".../take1.m4a".
        if (currentFile != null &&
                state != RECORD_STATE_RECORDING && state != RECORD_STATE_PLAYING &&
                !TextUtils.isEmpty(fileName)) {
            String path = currentFile.getAbsolutePath();
            String ext = path.substring(path.lastIndexOf('.'));
            File newFile = new File(currentFile.getParent() + "/" + fileName + ext);
            if (!TextUtils.equals(path, newFile.getAbsolutePath())) {
                // If renameTo fails, currentFile keeps pointing at the old name.
                if (currentFile.renameTo(newFile)) {
                    currentFile = newFile;
                }
            }
        }
    }

    public void initDirectory() {
        stopAll();
        durationSeconds = 0;
        currentFile = null;
        // The state is reset directly rather than through setState, so the listener hears only the
        // single 0 sent at the end.
        state = 0;
        File file = new File(AppUtils.getDataDirPath(context) + File.separator + RECORD_DIR_NAME);
        if (!file.exists()) {
            file.mkdirs();
        }
        recordDir = file;
        notifyProgress(0);
    }

    public File getCurrentFile() {
        return currentFile;
    }

    public int getState() {
        return state;
    }

    public void stopAll() {
        stopRecorderService();
        stopPlayer();
    }


    public void stopPlayer() {
        // Does nothing without a player; otherwise stops it, releases it and reports idle.
        if (player == null) return;
        player.stop();
        player.release();
        player = null;
        setState(RECORD_STATE_IDLE);
    }

    // The recording state is read from RecorderService in both modes.
    public void stopRecorderService() {
        if (useZoom) {
            if (!RecorderService.isRecording()) {
                return;
            }
            ZoomRecorderService.stopRecording(context);
            durationSeconds = (int) ((System.currentTimeMillis() - startTime) / 1000);

        } else {
            if (!RecorderService.isRecording()) {
                return;
            }
            RecorderService.stopRecording(context);
            durationSeconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
        }

        // Example: a stop 800 ms after start computes 0 seconds, which is raised to 1 so the clip
        // counts as having a length.
        if (durationSeconds == 0) durationSeconds = 1;
    }


    public boolean restoreState() {
        // A recording the service is still running is adopted together with its start time and
        // file path. Both branches read RecorderService.
        if (!useZoom && RecorderService.isRecording()) {
            state = RECORD_STATE_RECORDING;
            startTime = RecorderService.getStartTime();
            currentFile = new File(RecorderService.getFilePath());
            return true;
        } else if (useZoom && RecorderService.isRecording()) {
            state = RECORD_STATE_RECORDING;
            startTime = RecorderService.getStartTime();
            currentFile = new File(RecorderService.getFilePath());
            return true;
        }
        // With no running service recording: false if the state still says recording, true when no
        // clip is held or its duration is known, and false for a clip with zero duration.
        if (state == RECORD_STATE_RECORDING)
            return false;
        if (currentFile == null || durationSeconds != 0) return true;
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // When playback finishes, stopPlayer releases the player and sets the state back to idle.
        stopAll();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        stopAll();
        notifyError(1);
        return true;
    }

    /**
     * onProgress receives the state and progress codes; onStatusChanged receives the error codes.
     */
    public static interface RecordListener {

        void onProgress(int state);

        void onStatusChanged(int error);
    }
}
