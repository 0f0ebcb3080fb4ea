/*
 * Turns image and playback changes into Change records and holds them in a bounded queue until
 * flush hands them to listeners. playbackChanged works out which events a transition between two
 * snapshots implies. flush drains the queue under the class lock, then calls the listeners after
 * releasing it, so changes queued while they run wait for the next flush. Listeners sit in a
 * copy-on-write list, so adding or removing one during delivery does not disturb the loop.
 */
package com.quavazo.simplyscreens.api;

import com.quavazo.simplyscreens.playlist.PlaybackSnapshot;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** Small listener API. Handlers run synchronously when pending changes are flushed. */
public final class ScreenEvents {
    public enum Type { IMAGE_CHANGED, SLIDESHOW_STARTED, SLIDESHOW_PAUSED, SLIDESHOW_RESUMED, SLIDESHOW_STOPPED, SLIDE_ADVANCED, SLIDESHOW_COMPLETED }

    /**
     * image may be null, and slideIndex is -1, for events that have no current slide.
     */
    public record Change(Type type, String key, UUID image, int slideIndex, long revision) {
        public Change {
            Objects.requireNonNull(type);
            Objects.requireNonNull(key);
        }
    }

    private static final CopyOnWriteArrayList<Consumer<Change>> LISTENERS = new CopyOnWriteArrayList<>();
    /**
     * Once 16,384 changes are pending, each new one pushes out the oldest.
     */
    private static final int MAX_PENDING = 16_384;
    private static final ArrayDeque<Change> PENDING = new ArrayDeque<>();

    private ScreenEvents() {}
    /**
     * addIfAbsent means registering the same listener twice still delivers each change once.
     * Closing the returned handle removes the listener.
     */
    public static AutoCloseable listen(Consumer<Change> listener) { Objects.requireNonNull(listener); LISTENERS.addIfAbsent(listener); return () -> LISTENERS.remove(listener); }
    public static void removeListener(Consumer<Change> listener) { LISTENERS.remove(listener); }
    /** Queues one change, dropping the oldest pending one when the queue is full. */
    public static synchronized void enqueue(Change change) { if (PENDING.size() >= MAX_PENDING) PENDING.removeFirst(); PENDING.addLast(Objects.requireNonNull(change)); }
    public static void imageChanged(String key, UUID image, long revision) { enqueue(new Change(Type.IMAGE_CHANGED, key, image, -1, revision)); }
    public static void playbackStarted(String key, PlaybackSnapshot playback) { enqueue(new Change(Type.SLIDESHOW_STARTED, key, playback.currentImage(), playback.slideIndex(), playback.revision())); }
    /**
     * Moving to PLAYING from STOPPED, or from a different source, gives STARTED; moving from
     * PAUSED with the same source gives RESUMED. PLAYING to PAUSED gives PAUSED. Any non-STOPPED
     * to STOPPED gives STOPPED, plus COMPLETED when automaticAdvance is set.
     */
    public static void playbackChanged(String key, PlaybackSnapshot before, PlaybackSnapshot after, boolean automaticAdvance) {
        Objects.requireNonNull(before); Objects.requireNonNull(after);
        PlaybackSnapshot.Status oldStatus = before.status(), newStatus = after.status();
        if (newStatus == PlaybackSnapshot.Status.PLAYING) {
            if (oldStatus == PlaybackSnapshot.Status.STOPPED || !Objects.equals(before.sourceId(), after.sourceId())) enqueue(new Change(Type.SLIDESHOW_STARTED, key, after.currentImage(), after.slideIndex(), after.revision()));
            else if (oldStatus == PlaybackSnapshot.Status.PAUSED) enqueue(new Change(Type.SLIDESHOW_RESUMED, key, after.currentImage(), after.slideIndex(), after.revision()));
        } else if (newStatus == PlaybackSnapshot.Status.PAUSED && oldStatus == PlaybackSnapshot.Status.PLAYING) enqueue(new Change(Type.SLIDESHOW_PAUSED, key, after.currentImage(), after.slideIndex(), after.revision()));
        else if (newStatus == PlaybackSnapshot.Status.STOPPED && oldStatus != PlaybackSnapshot.Status.STOPPED) { enqueue(new Change(Type.SLIDESHOW_STOPPED, key, null, -1, after.revision())); if (automaticAdvance) enqueue(new Change(Type.SLIDESHOW_COMPLETED, key, null, -1, after.revision())); }
        // This check runs independently of the branch above. For example, PAUSED to PLAYING with
        // the same source and slide index 2 to 3 queues RESUMED and then SLIDE_ADVANCED.
        if (oldStatus != PlaybackSnapshot.Status.STOPPED && newStatus != PlaybackSnapshot.Status.STOPPED && Objects.equals(before.sourceId(), after.sourceId()) && (before.slideIndex() != after.slideIndex() || !Objects.equals(before.currentImage(), after.currentImage()))) enqueue(new Change(Type.SLIDE_ADVANCED, key, after.currentImage(), after.slideIndex(), after.revision()));
    }
    /** Discards all pending changes. */
    public static synchronized void resetPending() { PENDING.clear(); }
    /** Drains the pending list into the listeners, containing listener failures. */
    public static void flush(Consumer<Throwable> errorReporter) {
        List<Change> batch = new ArrayList<>();
        // Each flush takes at most MAX_PENDING changes, removed while holding the lock that
        // enqueue also uses.
        synchronized (ScreenEvents.class) { while (!PENDING.isEmpty() && batch.size() < MAX_PENDING) batch.add(PENDING.removeFirst()); }
        for (Change change : batch) for (Consumer<Change> listener : LISTENERS) {
            // Every Throwable is caught, so a failing listener does not stop the other listeners
            // or the rest of the batch. With a null reporter, failures are dropped silently.
            try { listener.accept(change); } catch (Throwable ex) { if (errorReporter != null) errorReporter.accept(ex); }
        }
    }
}
