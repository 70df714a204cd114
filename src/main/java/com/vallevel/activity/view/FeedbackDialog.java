/*
 * Shows a short-lived dialog for an answer result: show() loads an optional picture and an
 * optional sound from file paths and sizes the picture to the screen. The dialog closes when the
 * sound completes, when the picture is tapped, or after a fixed delay when no sound could be
 * readied. Every close goes through one dismiss listener, which frees the player and then tells
 * the caller's listener.
 */
package com.vallevel.activity.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import java.io.File;

/**
 * Answer feedback: shows the right/wrong picture and plays the matching sound, then closes by
 * itself when the sound ends (or after a short delay without sound, or on a tap). The listener is
 * told when it has closed.
 */
public class FeedbackDialog {

    public interface DismissListener {
        void dismiss();
    }

    private static final long NO_AUDIO_DELAY_MS = 2000;

    private FeedbackDialog() {
    }

    /**
     * Returns true when the dialog is shown. With neither file present nothing is shown, the
     * listener is told at once and false is returned.
     */
    public static boolean show(Context context, String imagePath, String audioPath, boolean isPortrait, final DismissListener listener) {
        // A file that exists but cannot be decoded gives a null bitmap and counts as having no
        // picture.
        Bitmap image = isFile(imagePath) ? BitmapFactory.decodeFile(imagePath) : null;
        boolean hasAudio = isFile(audioPath);
        if (image == null && !hasAudio) {
            if (listener != null) {
                listener.dismiss();
            }
            return false;
        }

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        if (image != null) {
            imageView.setImageBitmap(image);
        }
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // On a 1080-pixel-wide screen the picture is 864 pixels wide in portrait and 540 in
        // landscape. Its height follows from the aspect ratio through adjustViewBounds.
        int width = (int) (screenWidth * (isPortrait ? 0.8F : 0.5F));
        dialog.setContentView(imageView, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (dialog.getWindow() != null) {
            // A transparent window background leaves only the picture visible, without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        MediaPlayer player = null;
        if (hasAudio) {
            try {
                player = new MediaPlayer();
                player.setDataSource(audioPath);
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        dialog.dismiss();
                    }
                });
                // prepare() runs synchronously. If any step throws, the player is dropped and the
                // dialog falls back to the timed close below.
                player.prepare();
            } catch (Exception e) {
                e.printStackTrace();
                player.release();
                player = null;
            }
        }
        final MediaPlayer audio = player;
        // A tap, sound completion and the timer all close through dismiss(), so this is the single
        // place where the player is released and the caller is told.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (audio != null) {
                    audio.release();
                }
                if (listener != null) {
                    listener.dismiss();
                }
            }
        });

        dialog.show();
        if (audio != null) {
            audio.start();
        } else {
            // The delayed close checks isShowing, so it does nothing if a tap has already closed
            // the dialog.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }, NO_AUDIO_DELAY_MS);
        }
        return true;
    }

    private static boolean isFile(String path) {
        return path != null && path.length() > 0 && new File(path).isFile();
    }
}
