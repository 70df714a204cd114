/*
 * Renders a string as a square QR code bitmap with black modules on a transparent background and
 * no quiet zone. It is encoded at 1.5 times the requested size.
 */
package com.vallevel.standard.service.core;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Map;

public class QrCodeGenerator {

    /**
     * @param adjustedSize base size; the code is encoded at 1.5 times this size
     */
    public static Bitmap createQrCode(String s, int adjustedSize)
            throws WriterException {
        Bitmap result = null;
        // Null or empty input returns null without encoding.
        if (s != null && !s.equals("")) {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.MARGIN, 0);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");

            // The cast truncates: 200 gives 300 and 101 gives 151.
            int num = (int) (adjustedSize * 1.5);
            BitMatrix result1 = new MultiFormatWriter().encode(s, BarcodeFormat.QR_CODE, num, num, hints);

            // The matrix size is read back because the writer can return more pixels than num when
            // the code needs more modules.
            int w = result1.getWidth();
            int h = result1.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                int offset = y * w;
                for (int x = 0; x < w; x++) {
                    // Row-major index: pixel (x, y) sits at y * w + x.
                    pixels[offset + x] = result1.get(x, y) ? Color.BLACK : Color.TRANSPARENT;
                }
            }
            result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            result.setPixels(pixels, 0, w, 0, 0, w, h);
        }
        return result;
    }
}
