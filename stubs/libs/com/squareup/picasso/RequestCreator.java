// Stand-in for Picasso's RequestCreator, with the obfuscated names the app calls: a() crops to fill the target
// size, a(int,int) sets the target size, b(int) the placeholder and a(int) the error image.
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class RequestCreator {
    private final Picasso picasso;
    private final Uri uri;
    private boolean centerCrop;
    private int targetWidth;
    private int targetHeight;
    private int placeholderResId;
    private int errorResId;

    RequestCreator(Picasso picasso, Uri uri) {
        this.picasso = picasso;
        this.uri = uri;
    }

    public RequestCreator a() {
        centerCrop = true;
        return this;
    }

    public RequestCreator a(int width, int height) {
        targetWidth = width;
        targetHeight = height;
        return this;
    }

    public RequestCreator b(int placeholderResId) {
        this.placeholderResId = placeholderResId;
        return this;
    }

    public RequestCreator a(int errorResId) {
        this.errorResId = errorResId;
        return this;
    }

    public void into(final ImageView view) {
        if (placeholderResId != 0) {
            view.setImageResource(placeholderResId);
        } else {
            view.setImageDrawable(null);
        }
        picasso.setTarget(view, this);
        picasso.executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap decoded = null;
                try {
                    decoded = decode();
                } catch (IOException | RuntimeException ignored) {
                    // shown as the error image below
                }
                final Bitmap bitmap = decoded;
                picasso.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!picasso.isTarget(view, RequestCreator.this)) {
                            return;
                        }
                        if (bitmap != null) {
                            view.setImageBitmap(bitmap);
                        } else if (errorResId != 0) {
                            view.setImageResource(errorResId);
                        }
                    }
                });
            }
        });
    }

    private Bitmap decode() throws IOException {
        if (uri == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (targetWidth > 0 && targetHeight > 0) {
            options.inJustDecodeBounds = true;
            readInto(options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= targetWidth && options.outHeight / (sample * 2) >= targetHeight) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
        }
        Bitmap bitmap = readInto(options);
        if (bitmap == null || targetWidth <= 0 || targetHeight <= 0) {
            return bitmap;
        }
        float scaleX = targetWidth / (float) bitmap.getWidth();
        float scaleY = targetHeight / (float) bitmap.getHeight();
        Matrix matrix = new Matrix();
        if (centerCrop) {
            float scale = Math.max(scaleX, scaleY);
            int cropWidth = Math.max(1, Math.min(bitmap.getWidth(), Math.round(targetWidth / scale)));
            int cropHeight = Math.max(1, Math.min(bitmap.getHeight(), Math.round(targetHeight / scale)));
            matrix.setScale(scale, scale);
            return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - cropWidth) / 2,
                    (bitmap.getHeight() - cropHeight) / 2, cropWidth, cropHeight, matrix, true);
        }
        matrix.setScale(scaleX, scaleY);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private Bitmap readInto(BitmapFactory.Options options) throws IOException {
        InputStream in = picasso.context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
