/*
 * Offset computer for flings. It reads the current time from timeSource, remembers it in
 * startTimeNanos, and returns the sum of the packed point, a time-based decay term and the decay
 * animation's result.
 */
package unnamed;

public final class FlingOffsetTracker implements OffsetComputer {

    public final DecayAnimation decayAnimation;
    public final TimeSource timeSource;
    public long startTimeNanos;

    public FlingOffsetTracker(DecayAnimation decayAnimation, TimeSource timeSource) {
        this.decayAnimation = decayAnimation;
        this.timeSource = timeSource;
        this.startTimeNanos = 0L;
    }

    @Override
    public final long computeOffset(Point2 point2, long size, LayoutDirection y, long startVelocity) {
        long until = this.timeSource.now();
        // An unspecified value falls back to the last known one.
        if ((0x7fffffff7fffffffL & until) == 9205357640488583168L) {
            until = this.startTimeNanos;
        }
        // The value stored here is the fallback for the next call whose time reading is
        // unspecified.
        this.startTimeNanos = until;
        long direction = this.decayAnimation.calculate(startVelocity, 0L, y);
        // Packs point2 as x in the high 32 bits and y in the low 32, matching the packed longs
        // OffsetMath.add adds.
        long elapsed = (((long) point2.x) << 32) | (point2.y & 0xffffffffL);
        return OffsetMath.add(OffsetMath.add(elapsed, FlingMath.decayScale(until)), direction);
    }

}
