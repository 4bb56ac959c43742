/*
 * Holds the timing state for one auto-scroll run; AutoScrollTouchListener writes it and
 * TaskRunnable reads it each frame, with all times in animation-clock milliseconds.
 */
package widget.autoscroll;

public final class ScrollState {
    public long startTime;

    public long stopTime;

    public long lastTime;

    public int attackTime;

    public int releaseTime;

    public int releaseDuration;

    public float steadyRatio;

    public final float getRampAt(long time) {
        if (time < this.startTime) {
            return 0.0F;
        }

        final long st = this.stopTime;
        final int ri = this.releaseDuration;

        // While running, the ramp climbs from 0 to 0.5 over attackTime, so 250 ms of 500 gives
        // 0.25. After stopTime it rises from 1 − steadyRatio to 1 over releaseDuration.
        if (st < 0L || time < st) {
            float f = AutoScrollTouchListener.clamp((float) (time - this.startTime) / this.attackTime, 0.0F, 1.0F);

            return 0.5F * f;
        } else {
            float rampUp = AutoScrollTouchListener.clamp((float) (time - st) / ri, 0.0F, 1.0F);

            return rampUp * this.steadyRatio + (1.0F - this.steadyRatio);
        }

    }

    public float startVelocity;

    public float speedScale;

}
