// Stand-in for dm7's ZXingScannerView, on the served BarcodeScannerView (core 1.9.8): decodes preview frames with
// zxing core and hands the first result to the ResultHandler. Adds setIsAutoEnlarged (step the camera zoom while
// nothing decodes) and setFinderViewPosition (place the finder at a window rectangle).
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.core.ViewFinderView;

public class ZXingScannerView extends BarcodeScannerView {
    /** Failed frames between two zoom steps when auto-enlarging. */
    private static final int FRAMES_PER_ZOOM_STEP = 10;

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private final MultiFormatReader reader = new MultiFormatReader();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ResultHandler resultHandler;
    private boolean autoEnlarged;
    private int failedFrames;
    // Set before the finder view exists, so no field initializers here.
    private Rect finderPosition;
    private Integer borderColor;
    private Boolean squareViewFinder;
    private PositionedFinderView finderView;

    public ZXingScannerView(Context context) {
        super(context);
    }

    public ZXingScannerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setResultHandler(ResultHandler handler) {
        resultHandler = handler;
    }

    public void resumeCameraPreview(ResultHandler handler) {
        resultHandler = handler;
        super.resumeCameraPreview();
    }

    public void setIsAutoEnlarged(boolean enabled) {
        autoEnlarged = enabled;
        failedFrames = 0;
    }

    /** Places the finder at the given rectangle, in window coordinates. */
    public void setFinderViewPosition(Rect windowRect) {
        finderPosition = windowRect == null ? null : new Rect(windowRect);
        if (finderView != null) {
            finderView.invalidate();
        }
    }

    @Override
    public void setBorderColor(int color) {
        borderColor = color;
        super.setBorderColor(color);
    }

    @Override
    public void setSquareViewFinder(boolean square) {
        squareViewFinder = square;
        super.setSquareViewFinder(square);
    }

    @Override
    protected IViewFinder createViewFinderView(Context context) {
        finderView = new PositionedFinderView(context);
        if (borderColor != null) {
            finderView.setBorderColor(borderColor);
        }
        if (squareViewFinder != null) {
            finderView.setSquareViewFinder(squareViewFinder);
        }
        return finderView;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (resultHandler == null || data == null) {
            return;
        }
        Result result = null;
        try {
            Camera.Size size = camera.getParameters().getPreviewSize();
            int width = size.width;
            int height = size.height;
            if (getRotationCount() % 2 == 1) {
                int swap = width;
                width = height;
                height = swap;
            }
            byte[] frame = getRotatedData(data, camera);
            Rect area = getFramingRectInPreview(width, height);
            if (area != null) {
                LuminanceSource source = new PlanarYUVLuminanceSource(frame, width, height, area.left, area.top,
                        area.width(), area.height(), false);
                result = decode(source);
                if (result == null) {
                    result = decode(source.invert());
                }
            }
        } catch (RuntimeException ignored) {
            // a frame that does not fit the finder: try the next one
        }
        if (result == null) {
            if (autoEnlarged && ++failedFrames % FRAMES_PER_ZOOM_STEP == 0) {
                stepZoom(camera);
            }
            camera.setOneShotPreviewCallback(this);
            return;
        }
        final ResultHandler handler = resultHandler;
        final Result found = result;
        // Unlike dm7's view, which clears the handler and stops the preview inside the runnable it
        // posts to the main thread, this stub does both here on the preview-callback thread. Later
        // frames are therefore dropped before the result is delivered.
        resultHandler = null;
        stopCameraPreview();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.handleResult(found);
                }
            }
        });
    }

    private Result decode(LuminanceSource source) {
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException notFound) {
            return null;
        } finally {
            reader.reset();
        }
    }

    private static void stepZoom(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        if (!parameters.isZoomSupported()) {
            return;
        }
        int zoom = parameters.getZoom() + 1;
        parameters.setZoom(zoom > parameters.getMaxZoom() ? 0 : zoom);
        camera.setParameters(parameters);
    }

    private class PositionedFinderView extends ViewFinderView {
        PositionedFinderView(Context context) {
            super(context);
        }

        @Override
        public Rect getFramingRect() {
            Rect position = finderPosition;
            if (position == null) {
                return super.getFramingRect();
            }
            int[] location = new int[2];
            getLocationInWindow(location);
            Rect rect = new Rect(position);
            rect.offset(-location[0], -location[1]);
            return rect;
        }
    }
}
