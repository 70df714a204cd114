package com.vallevel.activity.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import com.vallevel.standard.activity.sdk.R;

/**
 * Turns a tap position into a synthetic two-finger pinch sent to the attached WebView. setWebView
 * must be called first, because every dispatch uses webView directly.
 */
public class DoubleClickWebView extends View {
	

	private static final String TAG = WebView.class.getSimpleName();
	boolean initialized = false;
	private WebView webView;
	
	
	 /**
	  * Reads the tag_cur_scale tag through its string form, so a non-numeric value throws
	  * NumberFormatException. Without that tag, it falls back to getScale.
	  */
	 public static float getCurrentScale(WebView webView) {
		  Object objCur = webView.getTag(R.id.tag_cur_scale);
		  if (objCur != null) {
		   return Float.parseFloat(objCur.toString());
		  }
		  return getScale(webView);
		 }
	 
	    /**
	     * Puts the pointer index into the pointer bits of the action. For example,
	     * ACTION_POINTER_DOWN (5) for pointer 1 gives 5 + (1 << 8) = 261.
	     */
	    private int encodeAction(int action, int pointerId) {
	        return action + (pointerId << MotionEvent.ACTION_POINTER_ID_SHIFT);
	    }
	
	 /**
	  * The tag must hold an Integer, or the cast throws. Without the tag, the scale is 100.
	  */
	 public static int getScale(WebView webView) {
		  Object objScale = webView.getTag(R.id.tag_scale);
		  if (objScale != null) {
		   return (Integer) objScale;
		  }
		  return 100;
		 }
	
	 private boolean dispatchEvent(MotionEvent event) {
	        return webView.dispatchTouchEvent(event);
	    }
	 
	 /**
	  * The rect is in view-local coordinates with origin 0,0, not the view's position on screen.
	  */
	 private Rect getViewRect() {
		  Rect rc = new Rect();
		  rc.left = 0;
		  rc.top = 0;
		  rc.right = getWidth();
		  rc.bottom = getHeight();
		  return rc;
		 }
	 
	 void handleDoubleTap(float x, float y) {

		 // The current scale is rounded before it is compared. If it is less than 10 above the
		 // tag_scale value, a 20% pinch-in runs; otherwise a 30% pinch-out runs. Both use 20
		 // steps.
		 int maxScale = getScale(webView);
		  float curScale = getCurrentScale(webView);
		  float s = (float)Math.round(curScale);
		  float distance = s - (float)maxScale;
		  int fpX = (int)x;
		  int fpY = (int)y;
		  if (distance < 10) {
		   simulatePinchIn(fpX, fpY, 20, 20);
		  } else {
		   simulatePinchOut(fpX, fpY, 30, 20);
		  }
		 }
	 
	 public DoubleClickWebView(Context context) {
			super(context);
			init(context);
		}

	 public DoubleClickWebView(Context context, AttributeSet attrs) {
			super(context, attrs);
			init(context);
		}

	 public DoubleClickWebView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			init(context);
		}
	 
	 /**
	  * Sets the flag that gates handleTouch.
	  */
	 void init(Context context) {
			initialized = true;
			new DoubleTapDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDoubleTap(MotionEvent e) {
					handleDoubleTapEvent(e);
					return super.onDoubleTap(e);
				}
			});
		}
	 
	 public void handleTouch(MotionEvent event) {
			if (!initialized)  return;
			
			// The event is compared with the view's on-screen bounds, so callers must pass screen
			// coordinates. Edges count as inside. For example, a view at (100,200) touched at
			// (150,260) handles a double tap at (50,60).
			int loc[] = new int[2];
			getLocationOnScreen(loc);
			int x1 = loc[0];
			int x2 = x1 + getWidth();
			int y1 = loc[1];
			int y2 = y1 + getHeight();
			
			if(event.getX() >= x1 && event.getX() <= x2 && event.getY() >= y1 && event.getY() <= y2) {
				DoubleClickWebView.this.handleDoubleTap(event.getX() - x1, event.getY() - y1);
			}
		}

	    /**
	     * Function that does pinch-out gesture.
	     * 
	     * @param focusX
	     *            X-Focus (either on x or y axis depending on orientation of the device)
	     * @param focusY
	     *            Y-Focus (either on x or y axis depending on orientation of the device)
	     * @param minPercent
	     *            Zoom percent (in %)
	     * @param numSteps
	     *            Number of steps of gesture
	     * @return whether all events were dispatched
	     */
	    public boolean simulatePinchOut(int focusX, int focusY, int minPercent, int numSteps) {

	        // Set percentage values between 0 - 100.
	        if (minPercent < 0)
	            minPercent = 0;
	        else if (minPercent > 100)
	            minPercent = 100;

	        // With minPercent 30 and a view 1000 px wide, the outer points sit 1000/2*0.3 = 150 px
	        // either side of the focus. The half-width uses integer division.
	        float endDist = minPercent / (float) 100;

	    	Rect rc = getViewRect();
	    	
	        // The pinch axis follows the view's shape, not the device: wider than tall gives a
	        // horizontal pinch.
	        if(rc.width() > rc.height()) {
	            // Pinch-out on device for landscape mode.
	            return simulateGesture(new Point(focusX - (int) (rc.width() / 2 * endDist), focusY), 
	                                   new Point(focusX - 20, focusY),
	                                   new Point((int) (rc.width() / 2 * endDist) + focusX, focusY),
	                                   new Point(focusX + 20, focusY),
	                                   numSteps);
	        }
	        else {
	            // Pinch-out on device for portrait mode.
	            return simulateGesture(new Point(focusX, focusY - (int) (rc.height() / 2 * endDist)),
	                                   new Point(focusX, focusY - 20),
	                                   new Point(focusX, (int) (rc.height() / 2 * endDist) + focusY),
	                                   new Point(focusX, focusY + 20),
	                                   numSteps);
	        }
	    }

	    /**
	     * Function that generates a two-finger pinch gesture.
	     * 
	     * @param startPointPointer1
	     *            Starting point for first finger.
	     * @param endPointPointer1
	     *            Ending point for first finger.
	     * @param startPointPointer2
	     *            Starting point for second finger.
	     * @param endPointPointer2
	     *            Ending point for second finger.
	     * @param numSteps
	     *            Number of steps of gesture [Greater the slower the gesture]
	     * @return whether all events were dispatched
	     */
	    public boolean simulateGesture(Point startPointPointer1,
	            Point endPointPointer1, Point startPointPointer2,
	            Point endPointPointer2, int numSteps) {
	        // Only zero is coerced; a negative count passes through.
	        if (numSteps == 0) // Avoid divide by 0
	            numSteps = 1;

	        // Integer division truncates, so the interpolated points can stop short of the end.
	        // For example, 101 px over 20 steps gives 5 px steps ending at +100. The exact end
	        // points are stored separately in the last slot.
	        int stepBetweenPointX1 = (endPointPointer1.x - startPointPointer1.x) / numSteps; // How much for every step for X movement.
	        int stepBetweenPointY1 = (endPointPointer1.y - startPointPointer1.y) / numSteps; // How much for every step for Y movement.
	        int stepBetweenPointX2 = (endPointPointer2.x - startPointPointer2.x) / numSteps;
	        int stepBetweenPointY2 = (endPointPointer2.y - startPointPointer2.y) / numSteps;
	        // The arrays hold numSteps+1 interpolated points plus one exact end point.
	        int s = numSteps + 2; // Create PointerCoords for every step.

	        PointerCoords[] firstMotionEventCoords = new PointerCoords[s];
	        PointerCoords[] secondMotionEventCoords = new PointerCoords[s];

	        int x1 = startPointPointer1.x;
	        int y1 = startPointPointer1.y;
	        int x2 = startPointPointer2.x;
	        int y2 = startPointPointer2.y;

	        for (int i = 0; i < numSteps + 1; i++) // Generate points.
	        {
	            PointerCoords pc = new PointerCoords();
	            pc.x = x1;
	            pc.y = y1;
	            pc.pressure = 1;
	            pc.size = 1;
	            firstMotionEventCoords[i] = pc;

	            pc = new PointerCoords();
	            pc.x = x2;
	            pc.y = y2;
	            pc.pressure = 1;
	            pc.size = 1;
	            secondMotionEventCoords[i] = pc;

	            x1 += stepBetweenPointX1;
	            y1 += stepBetweenPointY1;
	            x2 += stepBetweenPointX2;
	            y2 += stepBetweenPointY2;
	        }

	        PointerCoords pc = new PointerCoords();
	        pc.x = endPointPointer1.x;
	        pc.y = endPointPointer1.y;
	        pc.pressure = 1;
	        pc.size = 1;
	        firstMotionEventCoords[numSteps + 1] = pc;

	        pc = new PointerCoords();
	        pc.x = endPointPointer2.x;
	        pc.y = endPointPointer2.y;
	        pc.pressure = 1;
	        pc.size = 1;
	        secondMotionEventCoords[numSteps + 1] = pc;

	        return dispatchGesture(firstMotionEventCoords,
	                secondMotionEventCoords); // Perform actual gesture.
	    }

	    /**
	     * Perform gesture <code>PointerCoords</code> to input to specific view.
	     * 
	     * @param coords
	     *            Coordinates of every step, one array per pointer
	     * @return whether all events were dispatched
	     */
	    public boolean dispatchGesture(PointerCoords[]... coords) {
	        // Needs at least two pointer arrays. Each array must be non-empty, because index 0 is
	        // read unconditionally.
	        if (coords.length < 2)
	            throw new IllegalArgumentException(
	                    "Must provide coordinates for at least 2 pointers");

	        // The longest array sets the step count; shorter arrays repeat their last point.
	        int numSteps = 0;
	        for (int x = 0; x < coords.length; x++) {
	            if (numSteps < coords[x].length)
	                numSteps = coords[x].length;
	        }
	        PointerProperties[] properties = new PointerProperties[coords.length];
	        PointerCoords[] currentCoords = new PointerCoords[coords.length];
	        // Map toolType to property and current coordinates.
	        for (int x = 0; x < coords.length; x++) {
	            PointerProperties prop = new PointerProperties();
	            prop.id = x;
	            prop.toolType = MotionEvent.TOOL_TYPE_FINGER;

	            properties[x] = prop;
	            currentCoords[x] = coords[x][0];
	        }

	        // All events share one downTime, so they belong to a single gesture.
	        long downTime = SystemClock.uptimeMillis();

	        boolean ret = true;

	        // Initial motion event.
	        ret = ret
	                & dispatchEvent(MotionEvent.obtain(downTime,
	                        SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1,
	                        properties, currentCoords, 0, 0, 1, 1, 0, 0,
	                        InputDevice.SOURCE_TOUCHSCREEN, 0));

	        // Add multiple touch support using the ACTION_POINTER_DOWN motion event.
	        for (int x = 1; x < coords.length; x++) {
	            // Pointer x goes down with a count of x+1, so the event carries the first x+1
	            // entries of properties and currentCoords.
	            ret = ret
	                    & dispatchEvent(MotionEvent.obtain(
	                            downTime,
	                            SystemClock.uptimeMillis(),
	                            encodeAction(MotionEvent.ACTION_POINTER_DOWN, x),
	                            x + 1, properties, currentCoords, 0, 0, 1, 1, 0, 0,
	                            InputDevice.SOURCE_TOUCHSCREEN, 0));
	        }

	        // Move events.
	        for (int i = 1; i < numSteps - 1; i++) {
	            // Index 0 was sent with the down events and the last index goes with the up
	            // events, so moves cover only the points in between.
	            for (int z = 0; z < coords.length; z++) {
	                if (coords[z].length > i)
	                    currentCoords[z] = coords[z][i];
	                else
	                    currentCoords[z] = coords[z][coords[z].length - 1];
	            }

	            // The non-short-circuit & means every event is still dispatched after one is
	            // rejected.
	            ret = ret
	                    & dispatchEvent(MotionEvent.obtain(downTime,
	                            SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
	                            coords.length, properties, currentCoords, 0, 0, 1, 1,
	                            0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));

	            // This blocks the calling thread. With the default 20 steps, that is 20 moves × 5
	            // ms ≈ 100 ms.
	            SystemClock.sleep(5);
	        }

	        // Set up all points to be at the final coordinate.
	        for (int i = 0; i < coords.length; i++)
	            currentCoords[i] = coords[i][coords[i].length - 1];

	        // Add multiple touch support using the MotionEvent.ACTION_POINTER_UP motion event (opposite of ACTION_POINTER_DOWN).
	        for (int x = 1; x < coords.length; x++) {
	            ret = ret
	                    & dispatchEvent(MotionEvent.obtain(
	                            downTime,
	                            SystemClock.uptimeMillis(),
	                            encodeAction(MotionEvent.ACTION_POINTER_UP, x), x + 1,
	                            properties, currentCoords, 0, 0, 1, 1, 0, 0,
	                            InputDevice.SOURCE_TOUCHSCREEN, 0));
	        }
	        
	        Log.i(TAG, "x " + currentCoords[0].x);
	        
	        // Ending motion event (finger left screen).
	        ret = ret
	                & dispatchEvent(MotionEvent.obtain(downTime,
	                        SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1,
	                        properties, currentCoords, 0, 0, 1, 1, 0, 0,
	                        InputDevice.SOURCE_TOUCHSCREEN, 0));
	        
	        // True only if the WebView accepted every event.
	        return ret;
	    }
	    
	    void handleDoubleTapEvent(MotionEvent e) {
			// The event coordinates are passed through unchanged.
			handleDoubleTap(e.getX(), e.getY());
		}

	/**
	 * Function that does pinch-in gesture.
	 * 
	 * @param focusX
	 *            X-Focus (either on x or y axis depending on orientation of the device)
	 * @param focusY
	 *            Y-Focus (either on x or y axis depending on orientation of the device)
	 * @param maxPercent
	 *            Maximum zoom percent (in %)
	 * @param numSteps
	 *            Number of steps of gesture
	 * @return whether all events were dispatched
	 */
	public boolean simulatePinchIn(int focusX, int focusY, int maxPercent, int numSteps) {

	    // Set percentage values between 0 - 100.
	    if (maxPercent < 0)
	        maxPercent = 1;
	    else if (maxPercent > 100)
	        maxPercent = 100;

	    float startDist = maxPercent / (float)100;
    	Rect rc = getViewRect();

	    if(rc.width() > rc.height()) {
	        // Pinch-in on device for landscape mode.
	        return simulateGesture(new Point(focusX - 20, focusY), 
	                               new Point(focusX - (int) (rc.width() / 2 * startDist), focusY),
	                               new Point(focusX + 20, focusY),
	                               new Point(focusX + (int) (rc.width() / 2 * startDist), focusY),
	                               numSteps);
	    }
	    else {
	        // Pinch-in on device for portrait mode.
	        return simulateGesture(new Point(focusX, focusY - 20),
	                               new Point(focusX, focusY - (int) (rc.height() / 2 * startDist)),
	                               new Point(focusX, focusY + 20),
	                               new Point(focusX, focusY + (int) (rc.height() / 2 * startDist)),
	                               numSteps);
	    }
	}
	
	
	
	public static class DoubleTapDetector {
		static {
			ViewConfiguration.getDoubleTapTimeout();
		}

		private class ClickHandler extends Handler {
			@Override
			public void handleMessage(Message m) {
				// Only message code 3 is accepted; any other code throws.
				switch (m.what) {
				case 3:
					break;

				default:
					throw new RuntimeException("Unknown message " + m);
				}
			}
		}

		public DoubleTapDetector(Context context,
				GestureDetector.SimpleOnGestureListener cDoubleTapListener) {
			new ClickHandler();
			ViewConfiguration.get(context).getScaledDoubleTapSlop();
		}

	}
	
	/**
	 * All synthetic events go to this view. Set it before any gesture runs.
	 */
	public void setWebView(WebView webView) {
		this.webView = webView;
		
	}

}
