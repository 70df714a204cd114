/*
 * Implements a transparent finger-drawing surface that records pen and eraser strokes, supports
 * undo, persists strokes as JSON per course and name, and exports the drawing as Base64 images.
 * Touch events build a Stroke that draws into an off-screen bitmap, while a background thread
 * repeatedly copies that bitmap onto the surface. Each surface size gets its own pair of bitmaps
 * in pages, and resize swaps the active bitmap and canvas before replaying all recorded strokes.
 * The dirty flag links editing to save, which writes nothing unless a stroke, undo, or restart
 * happened since the last clearActions.
 */
package com.vallevel.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.vallevel.core.AppUtils;
import com.vallevel.core.EQLApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class EQ_PaintView extends SurfaceView implements SurfaceHolder.Callback{
    public static String TAG = "EQ_Paint";
    private SurfaceHolder surfaceHolder;
    Bitmap bitmap;
    Canvas canvas;
    private Stroke currentStroke = null;
    /**
     * Selects what beginStroke creates: 0 is the pen and 1 is the eraser; any other value makes
     * touches draw nothing.
     */
    private int tool = 0;
    private int color = Color.RED;
    private int size = 10;
    private int eraserSize = 10;
    /**
     * Stays -1 until the first resize with a positive size, so surfaceChanged always triggers the
     * first resize.
     */
    int canvasWidth = -1;
    int canvasHeight = -1;

    /**
     * Committed strokes in drawing order; redraw and undo replay this list to rebuild the bitmap.
     */
    List<Stroke> actions;
    /**
     * Strokes removed by undo; a new touch-down replaces the list, so these are kept only until
     * the next stroke and in saved files.
     */
    List<Stroke> cancelledActions;
    int actionIndex = -1;

    public boolean touchEnabled = true;
    /**
     * When true, the draw thread still clears the surface each frame but skips the bitmap, so the
     * drawing disappears without being lost.
     */
    public boolean hidden = false;

    public EQ_PaintView(Context context) {
        this(context, null);
    }
    DrawThread drawThread;


    /**
     * The thread is created lazily and set back to null in surfaceDestroyed, because a Thread can
     * be started only once and a recreated surface needs a fresh one.
     */
    private DrawThread getThread() {
        if(drawThread == null) {
            drawThread = new DrawThread(surfaceHolder);
        }
        return drawThread;
    }

    Gson gson;
    /***
     * 具体绘制线程
     */
    class DrawThread extends Thread {
        private SurfaceHolder holder;
        public boolean running = false;
        public boolean paused = false;
        public DrawThread(SurfaceHolder holder) {
            running = false;
            paused = false;
            this.holder = holder;
        }
        @Override
        public void run() {
            while (running) {
                Canvas canvas = null;
                try {
                    synchronized (holder) {
                        canvas = holder.lockCanvas();
                        if(canvas != null) {
                            drawContent(canvas);
                        }
                    }
                } catch(Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // Unlocking in finally posts the frame even when drawContent throws, so the
                    // surface is not left locked.
                    if (canvas != null) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
                try {
                    // Pausing only lowers the frame rate from about one frame per 5 ms to one per
                    // 50 ms; frames keep being drawn.
                    Thread.sleep(paused ? 50 : 5);
                } catch(InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Keyed by "width/height", for example "1080/1920", so returning to a surface size reuses that
     * size's bitmaps instead of allocating new ones.
     */
    HashMap<String,Page> pages = new HashMap<>();
    /**
     * Holds the visible stroke bitmap and a second cache bitmap of the same size, which
     * captureViews uses to compose the exported image.
     */
    class Page {
        public Bitmap bitmap;
        public Canvas canvas;
        public Bitmap cacheBitmap;
        public Canvas cacheCanvas;
    }

    public EQ_PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        setFocusable(true);
        actions = new ArrayList<Stroke>();
        cancelledActions = new ArrayList<Stroke>();
        if(!isInEditMode()) {
            // Placing the surface above the window, together with the transparent format below,
            // lets the strokes overlay the views underneath.
            setZOrderOnTop(true);
        }
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
    }
    public void drawContent(Canvas canvas) {
        if(canvas != null) {
            // CLEAR mode wipes the previous frame to full transparency first; drawing the bitmap
            // alone would blend over old pixels.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            if(!hidden) {
                canvas.drawBitmap(bitmap, 0, 0, null);
            }
        }
    }
    /**
     * Returns the factor that fits the longer side within the limits. Example with w=2048, h=1536
     * and limits 1024: the ratio is 2048/1536≈1.333, resultHeight=floor(1024*1.333)=1365 exceeds
     * 1024 and is clamped to 1024, so the result is 1024/2048=0.5. A 1000x500 image is within both
     * limits and gets 1.0.
     */
    private float fitScale(int w, int h, int maxW, int maxH) {
        int minWH = Math.min(w, h);
        int maxWH = Math.max(w, h);
        int cutter = maxH;
        int keeper = maxW;
        if(minWH > cutter || maxWH > keeper) {
            int x = minWH;
            int y = maxWH;
            double scaleFactor = (double)y * 1.0 / (double)x;
            int resultHeight = (int)Math.floor((double)cutter * scaleFactor);
            if(resultHeight > keeper) {
                resultHeight = keeper;
                cutter = (int)Math.floor((double)resultHeight / scaleFactor);
            }
            return (float)resultHeight / (float)maxWH;
        }
        return 1.0f;
    }
    /**
     * Rebuilds strokes from a Gson array of StrokeData, using type 0 for pen strokes and any other
     * type for eraser strokes. If parsing fails partway, the exception is swallowed and the
     * strokes built so far are returned. With redraw set, each stroke is drawn onto the current
     * canvas without clearing it first.
     */
    private List<Stroke> parseActions(String json, boolean redraw) {
        List<Stroke> backup = new ArrayList<Stroke>();
        if(json != null && !"".equals(json)) {
            try {
                List<Stroke.StrokeData> list = getGson().fromJson(json, new TypeToken<List<Stroke.StrokeData>>(){}.getType());
                for (Stroke.StrokeData d : list) {
                    Stroke stroke = null;
                    if(d.type == 0) {
                        Paint penPaint = new Paint();
                        penPaint.setColor(d.color);
                        penPaint.setStrokeWidth(d.width);
                        stroke = new PenStroke(d.start.x, d.start.y, penPaint);
                    }
                    else {
                        Paint eraserPaint = new Paint();
                        eraserPaint.setStrokeWidth(d.width);
                        stroke = new EraserStroke(d.start.x, d.start.y, eraserPaint);
                    }
                    stroke.setData(d);
                    // The canvas is null until the first resize, so strokes loaded earlier are
                    // only kept in the list and appear later when resize calls redraw.
                    if(redraw && (canvas != null)) {
                        canvas.drawPath(stroke.path, stroke.paint);
                    }
                    backup.add(stroke);
                }
            } catch(Exception e) {}
        }
        return backup;
    }
    /**
     * Reads sFolder/<courseId>_<name>.json under the storage root. When the "action" key is
     * present, both stroke lists are replaced and the restored strokes are drawn. Color and sizes
     * written by save are not read back, and dirty is left unchanged.
     */
    public void load(String sFolder, String sCourceId, String sName) {
        if(sCourceId != null && !"".equals(sCourceId)) {
            if(sName != null && !"".equals(sName)) {
                String sImagePath = getSavePath(sFolder);
                File file = new File(sImagePath + File.separator + sCourceId + "_" + sName + ".json");
                if(file.exists()) {
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(file);
                    } catch(Exception e) {
                        Log.e(TAG, "cannot open " + file.getPath(), e);
                        return;
                    }
                    try {
                        // Reads the whole file in one call, sizing the buffer from available().
                        byte buffer[]=new byte[fis.available()];
                        fis.read(buffer);
                        String json = new String(buffer);
                        JSONObject jobj = new JSONObject(json);
                        if(jobj.has("action")) {
                            actions = new ArrayList<Stroke>();
                            actions.addAll(parseActions(jobj.getString("action"), true));
                            cancelledActions = new ArrayList<Stroke>();
                            // A file without "actionCancel" makes getString throw, which is caught
                            // below; actions has already been replaced by then, while
                            // cancelledActions stays empty.
                            cancelledActions.addAll(parseActions(jobj.getString("actionCancel"), false));
                        }
                    } catch(Exception e) {
                        Log.e(TAG, "cannot read " + file.getPath(), e);
                    }
                    if(fis != null) {
                        try {
                            fis.close();
                        } catch(Exception e) {

                        }
                    }
                }
            }
        }
    }
    boolean dirty = false;
    /**
     * Skips writing unless a change happened since the last clearActions. The old file is deleted
     * before the emptiness check, so saving after restart with no strokes removes the file and
     * writes nothing.
     */
    public void save(String sFolder, String sCourseId, String sName) {
        if(!dirty) return;
        if(sCourseId == null || "".equals(sCourseId)) return;
        if(sName == null || "".equals(sName)) return;
        String sImagePath = getSavePath(sFolder);
        File file = new File(sImagePath + File.separator + sCourseId + "_" + sName + ".json");
        if(file.exists()) {
            file.delete();
        }
        if((actions == null || actions.size() == 0)
                &&
            (cancelledActions == null || cancelledActions.size() ==0)) {
            return;
        }
        JSONObject jobj = new JSONObject();
        try {
            List<Stroke.StrokeData> strokeAction = new ArrayList<Stroke.StrokeData>();
            if(actions != null) {
                for(Stroke s : actions) {
                    strokeAction.add(s.data);
                }
            }
            // Each list is stored as a Gson-produced JSON string inside the outer JSONObject,
            // which is why load reads it back with getString and parses it a second time.
            jobj.put("action", getGson().toJson(strokeAction));
            List<Stroke.StrokeData> strokeActionCancel = new ArrayList<Stroke.StrokeData>();
            if(cancelledActions != null) {
                for(Stroke s : cancelledActions) {
                    strokeActionCancel.add(s.data);
                }
            }
            jobj.put("actionCancel", getGson().toJson(strokeActionCancel));
            jobj.put("color", color);
            jobj.put("size", size);
            jobj.put("eraserSize", eraserSize);
        } catch(Exception e) {

        }
        FileOutputStream fileOutputStream = null;
        BufferedOutputStream bos = null;

        try {
            fileOutputStream = new FileOutputStream(file);
            bos = new BufferedOutputStream(fileOutputStream);
            bos.write(jobj.toString().getBytes());
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            AppUtils.flushQuietly(bos);
            AppUtils.closeQuietly(bos);
            AppUtils.closeQuietly(fileOutputStream);
        }
    }
    /**
     * Resets every cached page, not just the active one, so switching sizes later does not bring
     * back old strokes.
     */
    public void clearActions() {
        dirty = false;
        if(actions != null) {
            actions.clear();
        }
        if(cancelledActions != null) {
            cancelledActions.clear();
        }
        for(String k : pages.keySet()) {
            Page p = pages.get(k);
            clearCanvas(p.canvas);
        }
    }
    /**
     * Marks the cleared state as a change, so the next save goes past its dirty check and deletes
     * the stored file.
     */
    public void restart() {
        clearActions();
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Requires a prior resize, because canvas is null before then.
     */
    public void redraw() {
        clearCanvas(canvas);
        if(actions != null && actions.size() > 0) {
            for(Stroke s : actions) {
                canvas.drawPath(s.path, s.paint);
            }
        }
    }
    /**
     * Moves the newest stroke to cancelledActions and rebuilds the bitmap from the remaining
     * strokes. Replay is needed because eraser strokes may already have changed pixels, so a
     * single stroke cannot be removed by drawing over it.
     */
    public void undo() {
        if(actions != null && actions.size() > 0) {
            clearCanvas(canvas);
            Stroke last = actions.get(actions.size() - 1);
            cancelledActions.add(last);
            actions.remove(last);
            dirty = true;
            for(Stroke s : actions) {
                if(s instanceof PenStroke) {
                    Stroke stroke = (PenStroke)s;
                    canvas.drawPath(stroke.path, stroke.paint);
                }
                if(s instanceof EraserStroke) {
                    Stroke stroke = (EraserStroke)s;
                    canvas.drawPath(stroke.path, stroke.paint);
                }
            }
        }
    }

    private void clearCanvas(Canvas c) {
        c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }
    public void setPen() {
        tool = 0;
    }
    public void setEraser() {
        tool = 1;
    }
    public void setColor(int color) {
        this.color = color;
    }
    public int getColor() {
        return color;
    }
    public void setSize(int size) {
        this.size = size;
    }
    public int getSize() {
        return size;
    }
    public void setEraserSize(int size) {
        eraserSize = size;
    }

    public int getEraserSize() {
        return eraserSize;
    }
    /**
     * Composition target for captureViews; it is replaced by the active page's cacheBitmap on each
     * resize.
     */
    Bitmap backBitmap = null;
    Canvas backCanvas;
    /**
     * Holds the paint of the stroke most recently started by beginStroke.
     */
    Paint paint;
    int maxWidth = 1024;
    int maxHeight = 1024;
    /**
     * Passed to compressBitmap as its size limit, so exports aim for about 100 KB of JPEG data
     * rather than a quality of 100.
     */
    int quality = 100;
    /**
     * Draws the parent, then goneView, then the stroke bitmap onto a white background in the cache
     * bitmap, so the strokes end up on top. The result is scaled to fit maxWidth by maxHeight,
     * compressed as JPEG, and returned as Base64 text, which includes line breaks in DEFAULT mode.
     * Requires a prior resize, because backCanvas is null until then.
     */
    public String captureViews(View parent, View goneView) {
        clearCanvas(backCanvas);
        backCanvas.drawColor(Color.WHITE);
        if(parent != null) parent.draw(backCanvas);
        if(goneView != null) goneView.draw(backCanvas);
        backCanvas.drawBitmap(bitmap, 0, 0, null);
        int w = backBitmap.getWidth();
        int h = backBitmap.getHeight();
        ByteArrayOutputStream os;
        float scale = scaleFor(w, h);
        if(scale != 1) {
            Matrix matrixSelected = new Matrix();
            matrixSelected.postScale(scale, scale);
            Bitmap scaledBitmap = Bitmap.createBitmap(backBitmap, 0, 0, backBitmap.getWidth(), backBitmap.getHeight(), matrixSelected, true);
            os = compressBitmap(scaledBitmap, quality);
            // Only the temporary scaled copy is recycled; backBitmap belongs to the current page
            // and is reused.
            scaledBitmap.recycle();
            scaledBitmap = null;
            System.gc();
        }
        else {
            os = compressBitmap(backBitmap, quality);
        }
        try {
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] data = os.toByteArray();
        return Base64.encodeToString(data, 0, data.length, Base64.DEFAULT);
    }

    public String captureBase64(View backgroundBmp) {
        return captureViews(backgroundBmp, null);
    }
    /**
     * Runs the quality search over the full 100..0 range; the stream it returns holds the bytes of
     * the last compression attempt.
     */
    public ByteArrayOutputStream compressBitmap(Bitmap bmp, int maxSize) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        compressToSize(100, 0, bmp, maxSize, os);
        return os;
    }
    /**
     * Binary search over JPEG quality for output close to permitKSize kilobytes. If the high
     * quality already fits, it is kept. If even the low quality is at or above the limit, the
     * low-quality output is kept. Otherwise the range is halved, for example 100..0 to 50..0 or
     * 100..50, until the size matches exactly or the bounds differ by 1. In that last case os
     * holds the low-quality output, which is under the limit.
     */
    private void compressToSize(int nHightQuality, int nLowQuality, Bitmap bmp, int permitKSize, ByteArrayOutputStream os) {
        os.reset();
        bmp.compress(Bitmap.CompressFormat.JPEG, nHightQuality, os);
        // Integer division rounds down, so 100 KB plus 1023 bytes still counts as 100.
        int kSize =  os.toByteArray().length / 1024;
        if (kSize <= permitKSize) {
            return;
        }
        os.reset();
        bmp.compress(Bitmap.CompressFormat.JPEG, nLowQuality, os);
        kSize = os.toByteArray().length / 1024;
        if (kSize >= permitKSize) {
            return;
        }
        if ((nHightQuality - nLowQuality) == 1) {
            return;
        }

        int midQuality = (nHightQuality + nLowQuality) / 2;
        os.reset();
        bmp.compress(Bitmap.CompressFormat.JPEG, midQuality, os);
        kSize =  os.toByteArray().length / 1024;
        if (kSize == permitKSize) {
            return;
        }
        if (kSize >= permitKSize) {
            compressToSize(midQuality, nLowQuality, bmp, permitKSize, os);
        } else {
            compressToSize(nHightQuality, midQuality, bmp, permitKSize, os);
        }
    }
    private float scaleFor(int width, int height) {
        return fitScale(width, height, maxWidth, maxHeight);
    }
    /**
     * Creates the directory when it is missing, so callers can open files in the returned path
     * directly.
     */
    public String getSavePath(String sDirName) {
        String root = AppUtils.getStorageRoot(getContext());
        String path = root + File.separator + sDirName;
        File directoryChecker = new File(path);
        if (!directoryChecker.exists()) {
            directoryChecker.mkdirs();
        }
        return path;
    }
    /**
     * Recycles both bitmaps of every cached page. An exception for one page is swallowed so the
     * remaining pages are still released.
     */
    public void releasePages() {
        for(String key : pages.keySet()) {
            try {
                Page p = pages.get(key);
                p.cacheCanvas = null;
                p.canvas = null;
                Bitmap bmp = p.bitmap;
                p.bitmap = null;
                if (!bmp.isRecycled()) {
                    bmp.recycle();
                }
                bmp = p.cacheBitmap;
                p.cacheBitmap = null;
                if (!bmp.isRecycled()) {
                    bmp.recycle();
                }
            } catch(Exception e) {

            }
        }
        pages.clear();
    }
    /**
     * Switches the active bitmaps and canvases to the page for this size, creating one the first
     * time a size is seen. Redraw then clears that page and replays every committed stroke, so the
     * same actions appear in whichever page is active.
     */
    void resize(int w, int h) {
        canvasWidth = w;
        canvasHeight = h;
        if(canvasWidth > 0 && canvasHeight > 0) {
            String pageIndex = String.format("%s/%s", w, h);
            Page p = null;
            if (pages.containsKey(pageIndex)) {
                p = pages.get(pageIndex);
            } else {
                EQLApplication.logInfo("epa", "new：" + w + "/" + h);
                p = new Page();
                p.bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
                p.cacheBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
                p.canvas = new Canvas(p.bitmap);
                p.cacheCanvas = new Canvas(p.cacheBitmap);
                // The draw filter turns on anti-aliasing and bitmap filtering for everything drawn
                // into the page canvas, whatever the individual paint sets.
                p.canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
                pages.put(pageIndex, p);
            }
            bitmap = null;
            bitmap = p.bitmap;
            backBitmap = null;
            backBitmap = p.cacheBitmap;
            canvas = p.canvas;
            backCanvas = p.cacheCanvas;
            redraw();
        }
    }
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int x, int w, int h) {
        if(w > 0 && h > 0) {
            // Resizes only on an actual size change, so repeated callbacks with the same size keep
            // the current bitmaps without replaying strokes.
            if(canvasWidth != w || canvasHeight != h) {
                EQLApplication.logInfo("epa", w + "/" + h);
                resize(w, h);
            }
        }
    }
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        getThread().running = true;
        getThread().start();
        Log.e(TAG, "surfaceCreated...");
    }
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Join is retried until it completes, so the old thread has stopped before the surface
        // goes away and the thread reference is cleared.
        boolean retry = true;
        getThread().running = false;
        while(retry) {
            try {
                getThread().join();
                retry = false;
            } catch(InterruptedException e) {
                e.printStackTrace();
            }
        }
        drawThread = null;
        Log.e(TAG, "surfaceDestroyed...");
    }
    /**
     * Creates a new Paint for each stroke so later color or size changes do not alter strokes
     * already recorded. The eraser paint gets only a width, with no color.
     */
    private void beginStroke(float x, float y) {
        Stroke stroke;
        switch(tool) {
            case 0:
                paint = new Paint();
                paint.setColor(color);
                paint.setStrokeWidth(size);
                stroke = new PenStroke(x, y, paint);
                break;
            case 1:
                paint = new Paint();
                paint.setStrokeWidth(eraserSize);
                stroke = new EraserStroke(x, y, paint);
                break;
            default:
                return;
        }
        currentStroke = stroke;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if(touchEnabled) {
            float x = event.getX();
            float y = event.getY();
            if (action == MotionEvent.ACTION_DOWN) {
                beginStroke(x, y);
                // Starting a new stroke discards cancelledActions, so undone strokes cannot come
                // back after new drawing.
                cancelledActions = new ArrayList<Stroke>();
            }
            if (action == MotionEvent.ACTION_MOVE) {
                dirty = true;
                if (currentStroke != null) {
                    // Points are drawn directly onto the active canvas as they arrive, so the draw
                    // thread shows the stroke before it is committed.
                    currentStroke.addPoint(x, y, canvas);
                }
            }
            if (action == MotionEvent.ACTION_UP) {
                if (currentStroke != null) {
                    // The stroke is added to actions only on lift, so undo, save and redraw never
                    // see a stroke that is still in progress.
                    actions.add(currentStroke);
                    actionIndex++;
                    currentStroke = null;
                }
            }
        }
        return true;
    }
    public String getBitmapBaseString() {
        return captureBase64(null);
    }
    /**
     * Encodes only the stroke bitmap, with no background, as lossless PNG, then returns the Base64
     * text as bytes.
     */
    public byte[] getBitmapBuffer() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        try {
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Base64.encode(os.toByteArray(), 0);
    }
    public ByteArrayInputStream getBitmapInputStream() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        try {
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new ByteArrayInputStream(Base64.encode(os.toByteArray(), 0));
    }
    public void setBgBitmap(Bitmap backgroundBmp) {

    }
    public Bitmap getBitmap() {
        return Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
    }
    public void onPause() {

    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if(!hasFocus) {
            getThread().paused = true;
            Log.e(TAG, "noWindowFocus..");
        }
        else {
            Log.e(TAG, "hasWindowFocus");
            getThread().paused = false;
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * One Gson instance is created on first use and shared by load and save.
     */
    Gson getGson() {
        if(gson == null) {
            GsonBuilder builder = new GsonBuilder();
            gson = builder.create();
        }
        return gson;
    }
}
