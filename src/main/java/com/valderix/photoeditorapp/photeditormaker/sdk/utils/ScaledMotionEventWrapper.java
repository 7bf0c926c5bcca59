package com.valderix.photoeditorapp.photeditormaker.sdk.utils;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A touch event seen through a view's zoom: a screen point p maps to p / scale - translation, the
 * inverse of the views' drawing (translate, then scale). Views wrap each event anew, so the state
 * of the gesture (the last checkpoint, where it went down) is kept across wrappers, for the one
 * gesture that runs at a time.
 */
public class ScaledMotionEventWrapper {

    /**
     * A tap moves less than this many screen pixels.
     */
    private static final float TAP_SLOP = ViewConfiguration.getTouchSlop();

    /**
     * The first two pointers at the last checkpoint, in view content coordinates; one pointer
     * repeats its point.
     */
    private static float[] checkpoint;
    private static float downX;
    private static float downY;
    private static boolean isTapGesture;

    private final MotionEvent event;
    private final float scale;
    private final float translationX;
    private final float translationY;
    private final boolean isCheckpoint;

    /**
     * @param event        the event as the view received it
     * @param scale        the view's zoom
     * @param translationX the view's horizontal pan, in unzoomed units
     * @param translationY the view's vertical pan, in unzoomed units
     */
    public ScaledMotionEventWrapper(MotionEvent event, float scale, float translationX, float translationY) {
        this.event = event;
        this.scale = scale;
        this.translationX = translationX;
        this.translationY = translationY;

        int action = event.getActionMasked();
        isCheckpoint = action == MotionEvent.ACTION_DOWN
                || action == MotionEvent.ACTION_POINTER_DOWN
                || action == MotionEvent.ACTION_POINTER_UP;
        if (action == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            isTapGesture = true;
        } else if (action == MotionEvent.ACTION_POINTER_DOWN
                || Math.hypot(event.getX() - downX, event.getY() - downY) > TAP_SLOP) {
            isTapGesture = false;
        }
        if (isCheckpoint) {
            // A pointer going up is still in its event; the checkpoint holds those that stay.
            checkpoint = readPoints(action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1);
        }
    }

    /**
     * @see MotionEvent#getActionMasked()
     */
    public int getActionMasked() {
        return event.getActionMasked();
    }

    /**
     * @return true when the number of pointers changed (first down, another down, one up): the
     * differences start again from here
     */
    public boolean isCheckpoint() {
        return isCheckpoint;
    }

    /**
     * @return true on the up of a gesture of one pointer that stayed within the touch slop of
     * where it went down, and was not held for a long press
     */
    public boolean hasClicked() {
        return event.getActionMasked() == MotionEvent.ACTION_UP && isTapGesture
                && event.getEventTime() - event.getDownTime() < ViewConfiguration.getLongPressTimeout();
    }

    /**
     * @return the x of the pointer at index, in view content coordinates
     */
    public float getX(int index) {
        return event.getX(index) / scale - translationX;
    }

    /**
     * @return the y of the pointer at index, in view content coordinates
     */
    public float getY(int index) {
        return event.getY(index) / scale - translationY;
    }

    /**
     * @return how the first two pointers moved since the last checkpoint; with no checkpoint yet,
     * none
     */
    public TransformDiff getTransformDifference() {
        float[] now = readPoints(-1);
        float[] start = checkpoint != null ? checkpoint : now;
        float startSpan = (float) Math.hypot(start[2] - start[0], start[3] - start[1]);
        float span = (float) Math.hypot(now[2] - now[0], now[3] - now[1]);
        return new TransformDiff(
                (now[0] + now[2]) / 2 - (start[0] + start[2]) / 2,
                (now[1] + now[3]) / 2 - (start[1] + start[3]) / 2,
                startSpan > 0 && span > 0 ? span / startSpan : 1,
                angleOf(now) - angleOf(start)
        );
    }

    private static float angleOf(float[] points) {
        return (float) Math.toDegrees(Math.atan2(points[3] - points[1], points[2] - points[0]));
    }

    /**
     * @param skipIndex a pointer index to leave out, or -1
     * @return x1, y1, x2, y2 of the first two pointers kept; a single pointer is repeated
     */
    private float[] readPoints(int skipIndex) {
        float[] points = new float[4];
        int found = 0;
        for (int i = 0; i < event.getPointerCount() && found < 2; i++) {
            if (i != skipIndex) {
                points[found * 2] = getX(i);
                points[found * 2 + 1] = getY(i);
                found++;
            }
        }
        if (found == 1) {
            points[2] = points[0];
            points[3] = points[1];
        }
        return points;
    }

    /**
     * The change of the first two pointers since the last checkpoint: the move of their centre,
     * the factor of their distance (1 for one pointer) and the turn of the line between them in
     * degrees (0 for one pointer).
     */
    public static class TransformDiff {
        public final float xDiff;
        public final float yDiff;
        public final float scale;
        public final float angle;

        public TransformDiff(float xDiff, float yDiff, float scale, float angle) {
            this.xDiff = xDiff;
            this.yDiff = yDiff;
            this.scale = scale;
            this.angle = angle;
        }
    }
}
