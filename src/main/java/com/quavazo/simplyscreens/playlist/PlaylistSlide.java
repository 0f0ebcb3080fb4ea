/*
 * Immutable slide whose constructor requires an image id and a duration from 1,000 to 86,400,000
 * ms inclusive.
 */
package com.quavazo.simplyscreens.playlist;

import java.util.Objects;
import java.util.UUID;

/** One validated slide: an image and how long it is shown. */
public record PlaylistSlide(UUID image, long durationMillis) {
    public static final long MIN_DURATION_MILLIS = 1_000L;
    /**
     * Both bounds are inclusive: exactly 86,400,000 passes, while 999 or 86,400,001 throws.
     */
    public static final long MAX_DURATION_MILLIS = 86_400_000L;

    public PlaylistSlide {
        Objects.requireNonNull(image, "Missing image");
        if (durationMillis < MIN_DURATION_MILLIS || durationMillis > MAX_DURATION_MILLIS)
            throw new IllegalArgumentException("Slide duration must be between one second and one day");
    }
}
