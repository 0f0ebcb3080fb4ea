/*
 * Tests ScreenEvents, whose static queue is cleared before each test. Changes queued by
 * imageChanged or playbackChanged reach listeners only on flush, in queue order. A throwing
 * listener only adds to the error sink and does not stop the others. Closing a listener stops
 * delivery to it. The queue holds 16_384 changes and drops the oldest when full. Playback snapshot
 * pairs map to slideshow event types.
 */
package com.quavazo.simplyscreens.api;

import static org.junit.jupiter.api.Assertions.*;

import com.quavazo.simplyscreens.playlist.PlaybackSnapshot;
import com.quavazo.simplyscreens.playlist.PlaylistSlide;
import com.quavazo.simplyscreens.playlist.RepeatMode;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ScreenEventsTest {
    @BeforeEach
    void clear() {
        ScreenEvents.resetPending();
    }

    /**
     * Builds a snapshot with every slide lasting 1000 and the slide at index as the current one,
     * so index must be within the images given.
     */
    private static PlaybackSnapshot playing(PlaybackSnapshot.Status status, int index, UUID... images) {
        List<PlaylistSlide> slides = new ArrayList<>();
        for (UUID image : images) slides.add(new PlaylistSlide(image, 1000));
        return new PlaybackSnapshot(status, UUID.randomUUID(), new UUID(0, 1), slides, index, 0, RepeatMode.NONE,
                false, List.of(), false, false, slides.get(index), List.of(), 1);
    }

    @Test
    void flushDeliversInOrderAndSurvivesAFailingListener() throws Exception {
        List<ScreenEvents.Change> seen = new ArrayList<>();
        List<Throwable> errors = new ArrayList<>();
        AutoCloseable failing = ScreenEvents.listen(change -> { throw new IllegalStateException("listener bug"); });
        AutoCloseable listening = ScreenEvents.listen(seen::add);
        UUID image = UUID.randomUUID();
        ScreenEvents.imageChanged("network/a", image, 3);
        ScreenEvents.imageChanged("network/b", null, 4);
        ScreenEvents.flush(errors::add);
        assertEquals(List.of("network/a", "network/b"), seen.stream().map(ScreenEvents.Change::key).toList());
        assertEquals(image, seen.get(0).image());
        assertEquals(2, errors.size());
        failing.close();
        listening.close();
        // Queued after both listeners were closed, so flushing it reaches nobody.
        ScreenEvents.imageChanged("network/c", null, 5);
        ScreenEvents.flush(errors::add);
        assertEquals(2, seen.size(), "closed listeners hear nothing");
    }

    @Test
    void queueIsBoundedAndDropsTheOldest() throws Exception {
        List<ScreenEvents.Change> seen = new ArrayList<>();
        try (AutoCloseable ignored = ScreenEvents.listen(seen::add)) {
            // Queues 16_385 changes with revisions 0 to 16_384. One more than the cap pushes out
            // revision 0, so 16_384 changes arrive and the first has revision 1.
            for (int i = 0; i < 16_385; i++) ScreenEvents.imageChanged("network/a", null, i);
            ScreenEvents.flush(null);
        }
        assertEquals(16_384, seen.size());
        assertEquals(1, seen.get(0).revision());
    }

    @Test
    void playbackChangesBecomeSlideshowEvents() throws Exception {
        UUID a = UUID.randomUUID(), b = UUID.randomUUID();
        List<ScreenEvents.Type> seen = new ArrayList<>();
        try (AutoCloseable ignored = ScreenEvents.listen(change -> seen.add(change.type()))) {
            PlaybackSnapshot first = playing(PlaybackSnapshot.Status.PLAYING, 0, a, b);
            PlaybackSnapshot second = playing(PlaybackSnapshot.Status.PLAYING, 1, a, b);
            // Going from EMPTY to a playing snapshot gives SLIDESHOW_STARTED.
            ScreenEvents.playbackChanged("network/a", PlaybackSnapshot.EMPTY, first, false);
            // The same slideshow moving from index 0 to 1, with true passed, gives SLIDE_ADVANCED.
            ScreenEvents.playbackChanged("network/a", first, second, true);
            ScreenEvents.playbackChanged("network/a", second, playing(PlaybackSnapshot.Status.PAUSED, 1, a, b), false);
            ScreenEvents.playbackChanged("network/a", playing(PlaybackSnapshot.Status.PAUSED, 1, a, b), second, false);
            // This single call, from playing to EMPTY with true, queues two changes:
            // SLIDESHOW_STOPPED and then SLIDESHOW_COMPLETED. Five calls therefore give six types.
            ScreenEvents.playbackChanged("network/a", second, PlaybackSnapshot.EMPTY, true);
            ScreenEvents.flush(null);
        }
        assertEquals(List.of(ScreenEvents.Type.SLIDESHOW_STARTED, ScreenEvents.Type.SLIDE_ADVANCED, ScreenEvents.Type.SLIDESHOW_PAUSED,
                ScreenEvents.Type.SLIDESHOW_RESUMED, ScreenEvents.Type.SLIDESHOW_STOPPED, ScreenEvents.Type.SLIDESHOW_COMPLETED), seen);
    }
}
