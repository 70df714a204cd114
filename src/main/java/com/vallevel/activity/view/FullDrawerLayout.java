/*
 * Treats children whose horizontal layout gravity resolves to left or right as sliding drawers
 * over the other content. A drawer is open exactly when it is visible. showDrawer and
 * closeDrawerPanel move it between translation 0 and its off-screen offset, optionally animated,
 * and report the change to the single drawer listener. The lock mode field makes setDrawerLockMode
 * force drawers shut or open, and it decides whether onInterceptTouchEvent closes open drawers on
 * a touch outside them.
 */
package com.vallevel.activity.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A layout with drawers that may cover the full width. Children with a left/right (start/end)
 * layout_gravity are drawers: they start closed (invisible) and slide in from their side.
 * Lock modes follow DrawerLayout: 0 unlocked (a tap outside an open drawer closes it), 1 locked
 * closed (drawers are closed now; only code opens them), 2 locked open (drawers are opened now).
 */
public class FullDrawerLayout extends FrameLayout {

    /**
     * Told when a drawer has opened or closed. Override what you need.
     */
    public static class SimpleDrawerListener {
        public void onDrawerOpened(View drawerView) {
        }

        public void onDrawerClosed(View drawerView) {
        }
    }

    private static final int LOCK_MODE_UNLOCKED = 0;
    private static final int LOCK_MODE_LOCKED_CLOSED = 1;
    private static final int LOCK_MODE_LOCKED_OPEN = 2;
    private static final long ANIMATION_MS = 250;

    private SimpleDrawerListener drawerListener;
    private int lockMode = LOCK_MODE_UNLOCKED;

    public FullDrawerLayout(Context context) {
        super(context);
    }

    public FullDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (isDrawer(child)) {
            // New drawers start hidden, which isOpen reads as closed. Their translation is set
            // only when they are first shown or closed.
            child.setVisibility(INVISIBLE);
        }
    }

    public void setDrawerListener(SimpleDrawerListener listener) {
        drawerListener = listener;
    }

    public void setDrawerLockMode(int mode) {
        lockMode = mode;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!isDrawer(child)) {
                continue;
            }
            // Unlocking (mode 0) moves no drawer; it only lets outside taps close drawers again.
            if (mode == LOCK_MODE_LOCKED_CLOSED && isOpen(child)) {
                closeDrawerPanel(child, false);
            } else if (mode == LOCK_MODE_LOCKED_OPEN && !isOpen(child)) {
                showDrawer(child, false);
            }
        }
    }

    /**
     * The drawer is the child that holds the given view (or the view itself).
     */
    public boolean isDrawerOpen(View drawer) {
        View child = drawerChild(drawer);
        return child != null && isOpen(child);
    }

    public void showDrawer(View drawer, boolean animate) {
        final View child = drawerChild(drawer);
        if (child == null) {
            return;
        }
        // Cancelling first stops any running close animation, whose end action would otherwise
        // hide the drawer and report it closed after this open.
        child.animate().cancel();
        child.setVisibility(VISIBLE);
        // bringToFront puts the drawer last in child order, so it draws above the content.
        child.bringToFront();
        if (animate) {
            child.setTranslationX(closedOffset(child));
            child.animate().translationX(0).setDuration(ANIMATION_MS).withEndAction(new Runnable() {
                @Override
                public void run() {
                    notifyOpened(child);
                }
            });
        } else {
            child.setTranslationX(0);
            notifyOpened(child);
        }
    }

    public void closeDrawerPanel(View drawer, boolean animate) {
        final View child = drawerChild(drawer);
        if (child == null) {
            return;
        }
        child.animate().cancel();
        // A drawer that is already hidden is not animated: it jumps to its closed offset, and the
        // listener is still told it closed.
        if (animate && child.getVisibility() == VISIBLE) {
            child.animate().translationX(closedOffset(child)).setDuration(ANIMATION_MS).withEndAction(new Runnable() {
                @Override
                public void run() {
                    child.setVisibility(INVISIBLE);
                    notifyClosed(child);
                }
            });
        } else {
            child.setTranslationX(closedOffset(child));
            child.setVisibility(INVISIBLE);
            notifyClosed(child);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (lockMode == LOCK_MODE_UNLOCKED && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            boolean closed = false;
            Rect r = new Rect();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (isDrawer(child) && isOpen(child)) {
                    child.getHitRect(r);
                    // The hit rectangle includes the drawer's current translation, so a tap on the
                    // visible drawer keeps it open while a tap beside it closes it.
                    if (!r.contains((int) ev.getX(), (int) ev.getY())) {
                        closeDrawerPanel(child, true);
                        closed = true;
                    }
                }
            }
            if (closed) {
                // Consuming the down event keeps the tap that closed a drawer from also reaching
                // the content below.
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean isOpen(View child) {
        // A drawer that is still sliding out counts as open until the end action hides it.
        return child.getVisibility() == VISIBLE;
    }

    private void notifyOpened(View child) {
        if (drawerListener != null) {
            drawerListener.onDrawerOpened(child);
        }
    }

    private void notifyClosed(View child) {
        if (drawerListener != null) {
            drawerListener.onDrawerClosed(child);
        }
    }

    private View drawerChild(View view) {
        View v = view;
        // Climbs from the given view until its parent is this layout, so any view inside a drawer
        // finds the drawer. A view outside this layout yields null.
        while (v != null && v.getParent() != this) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v;
    }

    private int horizontalGravity(View child) {
        int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        // Unspecified gravity yields 0, so such a child is never a drawer.
        if (gravity == LayoutParams.UNSPECIFIED_GRAVITY) {
            return 0;
        }
        // Start and end are resolved by layout direction first, so in a right-to-left layout a
        // start drawer slides in from the right.
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private boolean isDrawer(View child) {
        if (!(child.getLayoutParams() instanceof LayoutParams)) {
            return false;
        }
        int h = horizontalGravity(child);
        return h == Gravity.LEFT || h == Gravity.RIGHT;
    }

    private float closedOffset(View child) {
        // The parent's width stands in before the drawer has been measured. For example, a right
        // drawer 300 pixels wide rests at +300 and a left one at -300, each just beyond its edge.
        int width = child.getWidth() > 0 ? child.getWidth() : getWidth();
        return horizontalGravity(child) == Gravity.RIGHT ? width : -width;
    }
}
