/*
 * Lets the user pinch a registered view to zoom a snapshot of it above the activity. The activity
 * passes every touch to onDispatchTouchEvent, and a second finger landing on a registered view
 * starts the zoom. Starting cancels the gesture for the views below, draws the view into a bitmap
 * shown in a dimmed full-window overlay, and hides the original. Later moves scale and shift that
 * image, and any finger lifted or a cancel removes the overlay and shows the view again.
 * viewLocation is shared by the hit test, the start and every move, and listeners hear of each
 * start and end.
 */
package ir.telnono.tourismagency;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Pinch-to-zoom over an activity. A two-finger touch on a view marked with setViewZoomable lifts
 * a copy of it into an overlay on the window, where it follows the fingers (scale and move);
 * lifting a finger puts it back. The activity routes its touches through onDispatchTouchEvent.
 */
public class ImageZoomHelper {

    /**
     * Static and weakly keyed, so registrations are shared by every helper and a view drops out
     * once nothing else holds it; adding a view twice keeps one entry.
     */
    private static final Set<View> zoomableViews = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    private final Activity activity;
    private final List<OnZoomListener> listeners = new ArrayList<>();

    private View zoomableView;
    private FrameLayout overlay;
    private ImageView zoomImage;
    private float startDistance;
    private float startMidX, startMidY;
    /**
     * Window position of the view last tested or zoomed; contains, startZoom and moveZoom all read
     * it, so getLocationInWindow must fill it before each use.
     */
    private final int[] viewLocation = new int[2];

    public interface OnZoomListener {
        void onImageZoomStarted(View view);

        void onImageZoomEnded(View view);
    }

    public ImageZoomHelper(Activity activity) {
        this.activity = activity;
    }

    public static void setViewZoomable(View view) {
        zoomableViews.add(view);
    }

    public void addOnZoomListener(OnZoomListener listener) {
        listeners.add(listener);
    }

    public void removeOnZoomListener(OnZoomListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns true while a zoom is in progress, i.e. when the event must not reach the views.
     */
    public boolean onDispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // With no zoom running, only the moment a second finger lands can start one; every other
        // event goes on to the views.
        if (zoomImage == null) {
            if (action == MotionEvent.ACTION_POINTER_DOWN && ev.getPointerCount() == 2) {
                View view = findZoomableView(ev);
                if (view != null) {
                    startZoom(view, ev);
                    return true;
                }
            }
            return false;
        }

        // While zooming every event is consumed; any finger going up ends the zoom, even when
        // three were down and two remain.
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (ev.getPointerCount() >= 2)
                    moveZoom(ev);
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endZoom();
                break;
        }
        return true;
    }

    private View findZoomableView(MotionEvent ev) {
        View decor = activity.getWindow().getDecorView();
        for (View view : zoomableViews) {
            // Views in another window or not shown are skipped.
            if (view.getWindowToken() != decor.getWindowToken() || !view.isShown())
                continue;
            view.getLocationInWindow(viewLocation);
            // Both fingers must fall inside the view's rectangle for it to be picked.
            if (contains(view, ev.getX(0), ev.getY(0)) && contains(view, ev.getX(1), ev.getY(1)))
                return view;
        }
        return null;
    }

    private boolean contains(View view, float x, float y) {
        // Left and top edges count as inside, right and bottom do not: for a view at x 100 with
        // width 50, x 100 hits and x 150 misses.
        return x >= viewLocation[0] && x < viewLocation[0] + view.getWidth()
                && y >= viewLocation[1] && y < viewLocation[1] + view.getHeight();
    }

    private void startZoom(View view, MotionEvent ev) {
        // The views below already saw the first finger go down; they get a cancel instead of the
        // rest of the gesture.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        activity.getWindow().superDispatchTouchEvent(cancel);
        cancel.recycle();

        zoomableView = view;
        view.getLocationInWindow(viewLocation);

        Bitmap copy = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(copy));

        overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(0x99000000);
        zoomImage = new ImageView(activity);
        zoomImage.setImageBitmap(copy);
        overlay.addView(zoomImage, new FrameLayout.LayoutParams(view.getWidth(), view.getHeight()));
        zoomImage.setX(viewLocation[0]);
        zoomImage.setY(viewLocation[1]);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(overlay,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The starting finger distance and midpoint are the baseline for every later move.
        startDistance = distance(ev);
        startMidX = (ev.getX(0) + ev.getX(1)) / 2;
        startMidY = (ev.getY(0) + ev.getY(1)) / 2;
        // The pivot is the starting midpoint in the image's own coordinates, so scaling grows
        // around the point between the fingers.
        zoomImage.setPivotX(startMidX - viewLocation[0]);
        zoomImage.setPivotY(startMidY - viewLocation[1]);

        // INVISIBLE keeps the original's space in the layout, so nothing around it shifts while
        // the copy is shown.
        view.setVisibility(View.INVISIBLE);
        // Listeners are called on a copy of the list so one can remove itself during the callback.
        for (OnZoomListener listener : new ArrayList<>(listeners))
            listener.onImageZoomStarted(view);
    }

    private void moveZoom(MotionEvent ev) {
        // Scale is the current finger distance over the starting one: fingers starting 100 px
        // apart and now 250 give 2.5. A zero baseline keeps scale 1 instead of dividing by zero.
        float scale = startDistance > 0 ? distance(ev) / startDistance : 1f;
        // Clamped to 1..8: fingers 900 px apart give 9, which is held at 8; pinching in to 50
        // gives 0.5, which is held at 1, so the copy never shrinks below the original.
        scale = Math.max(1f, Math.min(scale, 8f));
        zoomImage.setScaleX(scale);
        zoomImage.setScaleY(scale);
        // The image follows the midpoint's movement: a view at (100, 200) with starting midpoint
        // (150, 260) and midpoint now at (170, 300) puts the image at (120, 240).
        zoomImage.setX(viewLocation[0] + (ev.getX(0) + ev.getX(1)) / 2 - startMidX);
        zoomImage.setY(viewLocation[1] + (ev.getY(0) + ev.getY(1)) / 2 - startMidY);
    }

    private void endZoom() {
        ((ViewGroup) activity.getWindow().getDecorView()).removeView(overlay);
        // The view is kept in a local because the field is cleared before the listeners are told
        // which view ended.
        View view = zoomableView;
        view.setVisibility(View.VISIBLE);
        overlay = null;
        // Clearing zoomImage is what sends onDispatchTouchEvent back to its idle branch.
        zoomImage = null;
        zoomableView = null;
        for (OnZoomListener listener : new ArrayList<>(listeners))
            listener.onImageZoomEnded(view);
    }

    private static float distance(MotionEvent ev) {
        float dx = ev.getX(0) - ev.getX(1);
        float dy = ev.getY(0) - ev.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
