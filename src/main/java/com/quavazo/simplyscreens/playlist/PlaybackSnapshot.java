/*
 * Holds an immutable view of one playlist source's playback: status, source identity, slides,
 * position, repeat and shuffle, queue, current slide and up to two upcoming images, stamped with a
 * revision. The compact constructor copies every list and rejects inconsistent combinations, so
 * holders can rely on those bounds. EMPTY is the stopped state with no slides and index -1.
 */
package com.quavazo.simplyscreens.playlist;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

/** Immutable playback state of one playlist source. */
public record PlaybackSnapshot(
        Status status,
        UUID sourceOwner,
        UUID sourceId,
        List<PlaylistSlide> slides,
        int slideIndex,
        long offsetMillis,
        RepeatMode repeat,
        boolean shuffle,
        List<PlaylistSlide> queue,
        boolean queued,
        boolean announcing,
        PlaylistSlide current,
        List<UUID> upcomingImages,
        long revision) {

    public enum Status { STOPPED, PLAYING, PAUSED }

    public static final PlaybackSnapshot EMPTY = new PlaybackSnapshot(
            Status.STOPPED, null, null, List.of(), -1, 0, RepeatMode.NONE,
            false, List.of(), false, false, null, List.of(), 0);

    public PlaybackSnapshot {
        Objects.requireNonNull(status);
        Objects.requireNonNull(repeat);
        slides = List.copyOf(slides);
        queue = List.copyOf(queue);
        upcomingImages = List.copyOf(upcomingImages);
        // For example, PLAYING with current null throws, and so does a 5000 ms slide with
        // offsetMillis 5000. STOPPED requires current to be null, and with an empty slide list
        // only index -1 passes.
        if (slides.size() > NamedPlaylist.MAX_SLIDES || queue.size() > ScreenPlaylistService.MAX_QUEUE
                || upcomingImages.size() > 2 || slideIndex < -1 || slideIndex >= slides.size()
                || offsetMillis < 0 || revision < 0
                || (current != null && offsetMillis >= current.durationMillis())
                || status == Status.STOPPED && current != null
                || status != Status.STOPPED && current == null)
            throw new IllegalArgumentException("Invalid playback snapshot");
    }

    public UUID currentImage() { return current == null ? null : current.image(); }

    public boolean playing() { return status == Status.PLAYING; }

    public long durationMillis() { return current == null ? 0 : current.durationMillis(); }

    public int slideCount() { return slides.size(); }
}
