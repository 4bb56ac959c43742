/*
 * Scrolls a popup list automatically while a touch rests near or past its edges. onTouch turns the
 * pointer position into a signed speed per axis and stores it in the shared ScrollState. On the
 * first move where scrolling is possible, it starts a kind 0 TaskRunnable that reposts itself each
 * animation frame and reads that state. Lifting or cancelling the touch calls updateScrollState,
 * which starts a deceleration instead of an abrupt stop. Touch events are never consumed, so the
 * list still handles them.
 */
package widget.autoscroll;

import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;

import widgets.PopupListView;

public final class AutoScrollTouchListener implements View.OnTouchListener {
	
	/**
	 * view and listView receive the same list in the constructor; view supplies sizes and posting,
	 * and listView supplies item counts and scrolling.
	 */
	public final PopupListView view;
    
    public final PopupListView listView;
		
	public boolean enabled;

    public final ScrollState scrollState;

    public final AccelerateInterpolator interpolator;

    public final float[] edgeRatio;

    public final float[] maxScroll;

    public final float[] scrollSpeed;

    public final float[] minVelocity;

    public final float[] maxVelocity;

    public final int edgeMode;

    public final int delayTimeout;

    /**
     * scrolling stays true from a start until the runnable finds it can no longer scroll;
     * startPending marks that the runnable has not yet run its first frame.
     */
    public boolean scrolling;

    public boolean sendCancelEvent;

    public boolean startPending;

    public boolean delayPosted;

    public TaskRunnable scrollRunnable;

    public static final int tapTimeout;

    /**
     * This is a plain range clamp despite the parameter names: callers pass non-negative values
     * and restore the sign themselves, as computeDelta does.
     */
    public static float clamp(float x, float minMagnitude, float maxMagnitude) {
        return x > maxMagnitude ? maxMagnitude : x < minMagnitude ? minMagnitude : x;
    }

    /**
     * Returns a signed speed in pixels per millisecond for one axis: positive near the far edge,
     * negative near the near edge, 0 in between. Example: size 500 and band 100 with position 450
     * give exit 0.5 and enter 0; the accelerate curve squares 0.5 to 0.25, and with maxHeight 500
     * the speed is 0.25 × 0.5 = 0.125, raised to minVelocity if that is larger.
     */
    public final float computeDelta(int direction, float position, float size, float maxHeight) {
        float maxSpeed = maxVelocity[direction];
        float minSpeed = minVelocity[direction];
        float relativeSpeed = scrollSpeed[direction];
        float relativeEdge = edgeRatio[direction];
        float maxEdge = maxScroll[direction];
        
        float edge = relativeEdge * size;
        float edgeClamp = clamp(edge, 0.0F, maxEdge);

        float enter_offset = computeEdgeFactor(position, edgeClamp);
        float exit_offset = computeEdgeFactor(size - position, edgeClamp);

        float factor = exit_offset - enter_offset;

        // The interpolation keeps the sign of the factor
        float interpolated;
        if (factor < 0.0F) {
            interpolated = -interpolator.getInterpolation(-factor);
        } else if (factor > 0.0F) {
            interpolated = interpolator.getInterpolation(factor);
        } else {
            interpolated = 0.0F;
        }

        if (interpolated < -1) {
            interpolated = -1;
        } else if (interpolated > 1) {
            interpolated = 1;
        }

        if (interpolated == 0.0F) {
            return 0.0F;
        }

        float result = relativeSpeed * maxHeight;

        if (interpolated > 0.0F) {
        	float f = interpolated * result;
            float f_clamp = clamp(f, minSpeed, maxSpeed);

            return f_clamp;
        } else {
            float f = -interpolated * result;
            float f_clamp = clamp(f, minSpeed, maxSpeed);
            f_clamp = -f_clamp;
            
            return f_clamp;
        }

    }

    /**
     * Maps a distance from one edge to a strength. In modes 0 and 1 it falls linearly from 1 at
     * the edge to 0 at the band's inner side, so 25 into a 100 band gives 0.75. A zero band
     * returns 0 and avoids the division.
     */
    public final float computeEdgeFactor(float relativePosition, float edge) {
        final int mode = this.edgeMode;
        
        if (edge != 0.0F) {
            if (mode == 0 || mode == 1) {
                if (relativePosition < edge) {
                    if (relativePosition >= 0.0F) {
                        return 1.0F - relativePosition / edge;
                    }

                    // A negative distance means the pointer is outside the view, past the edge;
                    // only mode 1 keeps full strength there, and only once scrolling has started.
                    if (scrolling && mode == 1) {
                        return 1.0F;
                    }
                }
            } else if (mode == 2 && relativePosition < 0.0F) {
                return relativePosition / -edge;
            }
        }

        return 0.0F;
    }

    /**
     * When the runnable has not yet run its first frame, nothing has moved, so the run is simply
     * abandoned.
     */
    public final void updateScrollState() {
        if (startPending) {
            scrolling = false;
            return;
        }

        long time = AnimationUtils.currentAnimationTimeMillis();
        ScrollState ss = scrollState;

        int release = ss.releaseTime;
        // The release lasts as long as the scroll has run, capped at releaseTime: stopping after
        // 200 ms with a 500 ms limit gives a 200 ms release.
        int duration = (int) (time - ss.startTime);

        if(duration > release) {
            duration = release;
        } else if(duration < 0) {
            duration = 0;
        }

        ss.releaseDuration = duration;
        // steadyRatio must be read before stopTime is set, so that getRampAt still takes its
        // running branch and the release starts from the matching speed.
        ss.steadyRatio = ss.getRampAt(time);
        ss.stopTime = time;
    }
 
    public final boolean canScrollInDirection() {
    	ScrollState st = this.scrollState;
    	// Only the vertical speed sets the direction; a speed of 0 gives 0/0, which is NaN, casts
    	// to 0 and yields false.
    	int direction = (int) (st.speedScale / Math.abs(st.speedScale));
    	
        Math.abs(st.startVelocity);

        if (direction != 0) {
        	PopupListView lv = this.listView;
        	int limit = lv.getCount();

            if (limit == 0) return false;

            int childCount = lv.getChildCount();
            int firstPosition = lv.getFirstVisiblePosition();
            int lastPosition = firstPosition + childCount;

            if (direction > 0) {
            	if(lastPosition < limit)
            		return true;
            	View last = lv.getChildAt(childCount - 1);
				if(last.getBottom() > lv.getHeight()) 
            		return true;

            } else if (direction < 0) {
            	if(firstPosition > 0)
            		return true;
        		View first = lv.getChildAt(0);
				if(first.getTop() < 0)
            		return true;
        	}
        }
        return false;
    }
    
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (!enabled) return false;
        
        switch (event.getActionMasked()) {
            // ACTION_DOWN resets the per-gesture flags and then falls through into the move
            // handling.
            case MotionEvent.ACTION_DOWN:
                sendCancelEvent = true;
                delayPosted = false;

            case MotionEvent.ACTION_MOVE:
                float xDelta = this.computeDelta(0, event.getX(), view.getWidth(), this.view.getWidth());
                float yDelta = this.computeDelta(1, event.getY(), view.getHeight(), this.view.getHeight());

                scrollState.startVelocity = xDelta;
                scrollState.speedScale = yDelta;

                if (!scrolling && canScrollInDirection()) {
              	
                    if (scrollRunnable == null) {
                        scrollRunnable = new TaskRunnable(0, this);
                    }

                    scrolling = true;
                    startPending = true;

                    // The first start in a gesture waits the tap timeout, so a tap lifted within
                    // it clears scrolling and the delayed frame does nothing; later starts run the
                    // first frame at once.
                    if (delayPosted || delayTimeout <= 0) {
                        scrollRunnable.run();
                    } else {
                        this.view.postOnAnimationDelayed(scrollRunnable, delayTimeout);
                    }

                    delayPosted = true;
                }
                return false;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                updateScrollState();
            case MotionEvent.ACTION_OUTSIDE:
            default:
            	return false;
        }

    }
    
    public AutoScrollTouchListener(PopupListView listView) {
        scrollState = new ScrollState();
        scrollState.startTime = Long.MIN_VALUE;
        scrollState.stopTime = -1L;
        scrollState.lastTime = 0L;

        interpolator = new AccelerateInterpolator();

        edgeRatio = new float[]{0.0F, 0.0F};
        maxScroll = new float[]{Float.MAX_VALUE, Float.MAX_VALUE};
        scrollSpeed = new float[]{0.0F, 0.0F};
        minVelocity = new float[]{0.0F, 0.0F};
        maxVelocity = new float[]{Float.MAX_VALUE, Float.MAX_VALUE};

        this.view = listView;

        final float s = Resources.getSystem().getDisplayMetrics().density;
        // Speeds are in pixels per millisecond: dp per second times density, rounded to whole
        // pixels and divided by 1000, so at density 2 the value 1575 becomes 3.15 and 315 becomes
        // 0.63.
        float i = (int) (1575.0F * s + 0.5F) / 1000.0F;

        maxVelocity[0] = maxVelocity[1] = i;
        minVelocity[0] = minVelocity[1] = (int) (315.0F * s + 0.5F) / 1000.0F;
        edgeMode = 1;
        maxScroll[0] = Float.MAX_VALUE;
        maxScroll[1] = Float.MAX_VALUE;
        edgeRatio[0] = 0.2F;
        edgeRatio[1] = 0.2F;
        scrollSpeed[0] = 0.001F;
        scrollSpeed[1] = 0.001F;
        delayTimeout = tapTimeout;
        scrollState.attackTime = 500;
        scrollState.releaseTime = 500;
        
        this.listView = listView;
    }
    
    static {
        tapTimeout = ViewConfiguration.getTapTimeout();        
    }
    
}
