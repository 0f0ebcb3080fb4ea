package com.quavazo.simplyscreens.playlist;

/** Converts Minecraft's monotonic 20 TPS tick total to non-negative milliseconds. */
public final class PlaybackTickClock {
    private boolean started;
    private int previousTick;

    public long advance(final int tick) {
        final long elapsed = started ? Integer.toUnsignedLong(tick - previousTick) * 50L : 0L;
        previousTick = tick;
        started = true;
        return elapsed;
    }

    public void reset() { started = false; }
}
