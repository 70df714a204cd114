// Stand-in for advanced Luban: compresses an image file to a JPEG in a target directory with android.graphics,
// scaling it into the maximum width/height and lowering the JPEG quality until it fits the maximum size (KB).
package me.shaohui.advancedluban;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Luban {
    /** The gear that uses the limits set with setMaxSize/setMaxWidth/setMaxHeight; other gears only re-encode. */
    private static final int CUSTOM_GEAR = 4;
    private static final int OTHER_GEAR_QUALITY = 80;

    private final File source;
    private final File targetDir;
    private int maxSizeKb;
    private int maxWidth;
    private int maxHeight;
    private int gear = CUSTOM_GEAR;

    private Luban(File source, File targetDir) {
        this.source = source;
        this.targetDir = targetDir;
    }

    public static Luban compress(File file, File cacheDir) {
        return new Luban(file, cacheDir);
    }

    public Luban setMaxSize(int kilobytes) {
        maxSizeKb = kilobytes;
        return this;
    }

    public Luban setMaxHeight(int height) {
        maxHeight = height;
        return this;
    }

    public Luban setMaxWidth(int width) {
        maxWidth = width;
        return this;
    }

    public Luban putGear(int gear) {
        this.gear = gear;
        return this;
    }

    /** onStart runs now; the work runs on its own thread and onSuccess/onError come back on the main thread. */
    public void launch(final OnMultiCompressListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        listener.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<File> result = new ArrayList<>();
                    result.add(compressFile());
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(result);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                }
            }
        }, "luban-compress").start();
    }

    private File compressFile() throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getPath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not a readable image: " + source);
        }
        // Gears other than CUSTOM_GEAR only re-encode at a fixed quality, with no scaling. Luban's
        // first and third gears instead derive the output size and quality from the picture's
        // dimensions.
        boolean custom = gear == CUSTOM_GEAR;
        int width = bounds.outWidth;
        int height = bounds.outHeight;
        int limitW = custom ? maxWidth : 0;
        int limitH = custom ? maxHeight : 0;
        // The limits follow the picture's orientation: its long side is held to the longer limit.
        if (limitW > 0 && limitH > 0 && (width > height) != (limitW > limitH)) {
            int swap = limitW;
            limitW = limitH;
            limitH = swap;
        }
        float scale = 1f;
        if (limitW > 0) {
            scale = Math.min(scale, limitW / (float) width);
        }
        if (limitH > 0) {
            scale = Math.min(scale, limitH / (float) height);
        }
        int targetW = Math.max(1, Math.round(width * scale));
        int targetH = Math.max(1, Math.round(height * scale));

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (width / (options.inSampleSize * 2) >= targetW && height / (options.inSampleSize * 2) >= targetH) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded = BitmapFactory.decodeFile(source.getPath(), options);
        if (decoded == null) {
            throw new IOException("cannot decode " + source);
        }
        Bitmap bitmap = decoded;
        if (decoded.getWidth() != targetW || decoded.getHeight() != targetH) {
            bitmap = Bitmap.createScaledBitmap(decoded, targetW, targetH, true);
            if (bitmap != decoded) {
                decoded.recycle();
            }
        }

        int quality = custom ? 90 : OTHER_GEAR_QUALITY;
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, jpeg);
        while (custom && maxSizeKb > 0 && jpeg.size() > maxSizeKb * 1024 && quality > 10) {
            quality -= 10;
            jpeg.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, jpeg);
        }
        bitmap.recycle();

        if (!targetDir.isDirectory() && !targetDir.mkdirs()) {
            throw new IOException("cannot create " + targetDir);
        }
        File out = new File(targetDir, "luban_" + System.currentTimeMillis() + "_" + source.getName().hashCode() + ".jpg");
        FileOutputStream stream = new FileOutputStream(out);
        try {
            jpeg.writeTo(stream);
        } finally {
            stream.close();
        }
        return out;
    }
}
