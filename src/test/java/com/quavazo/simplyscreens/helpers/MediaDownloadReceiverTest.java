/*
 * Tests the client's chunked media receiver against a fake nanosecond clock. Chunks are put
 * together by index whatever order they come in, and the extension travels with chunk 0. Any
 * breach of the limits or of the header drops the whole pending download, and idle downloads
 * expire after the 30-second timeout. New requests go out only when nothing is pending and no
 * request is still open.
 */
package com.quavazo.simplyscreens.helpers;

import static org.junit.jupiter.api.Assertions.*;

import com.quavazo.packetweave.api.TransferLimits;

import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.Test;

class MediaDownloadReceiverTest {
    private final AtomicLong clock = new AtomicLong();
    /**
     * By the test messages, 4 bytes is the largest chunk and 10 the largest total, and 30 seconds
     * is the idle timeout.
     */
    private final MediaDownloadReceiver receiver = new MediaDownloadReceiver(
            new TransferLimits(4, 10, 8, 8, 100, Duration.ofSeconds(30)), clock::get);
    private final UUID image = UUID.randomUUID();

    @Test
    void reassemblesChunksInAnyOrder() {
        // Chunk 1 may come first; the extension is only known once chunk 0 arrives.
        assertNull(receiver.accept(image, 1, 3, new byte[] {5, 6, 7, 8}, null));
        assertTrue(receiver.isPending(image));
        assertNull(receiver.accept(image, 0, 3, new byte[] {1, 2, 3, 4}, "png"));
        MediaDownloadReceiver.Download done = receiver.accept(image, 2, 3, new byte[] {9}, null);
        assertEquals("png", done.extension());
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9}, done.bytes());
        assertFalse(receiver.isPending(image));
    }

    @Test
    void refusesWhatBreaksTheLimitsOrTheHeader() {
        assertNull(receiver.accept(image, 0, 2, new byte[] {1}, "gif"), "only png and jpeg");
        assertFalse(receiver.isPending(image));
        // Four announced chunks of up to four bytes could reach 16, over the 10-byte limit, so the
        // download is refused at once even though this chunk is one byte.
        assertNull(receiver.accept(image, 0, 4, new byte[] {1}, "png"), "four chunks of four bytes pass the 10-byte limit");
        assertFalse(receiver.isPending(image));
        assertNull(receiver.accept(image, 0, 2, new byte[] {1, 2, 3, 4, 5}, "png"), "chunk larger than the limit");
        assertFalse(receiver.isPending(image));
        assertNull(receiver.accept(image, 0, 2, new byte[] {1}, "png"));
        // The download still pending from the line above is dropped, not just this chunk.
        assertNull(receiver.accept(image, 1, 3, new byte[] {1}, null), "count changed mid-transfer");
        assertFalse(receiver.isPending(image));
    }

    @Test
    void idleDownloadsExpireByTheClock() {
        receiver.accept(image, 0, 2, new byte[] {1}, "jpg");
        // One second past the timeout, in clock nanoseconds.
        clock.addAndGet(Duration.ofSeconds(31).toNanos());
        assertEquals(List.of(image), receiver.reapExpired());
        assertFalse(receiver.isPending(image));
    }

    @Test
    void requestsOnlyWhenIdleAndNotAlreadyRequested() {
        TransferRequestCoordinator<UUID> requests = new TransferRequestCoordinator<>(4, Duration.ofSeconds(30), clock::get);
        AtomicInteger sent = new AtomicInteger();
        assertTrue(receiver.requestIfIdle(image, requests, sent::incrementAndGet));
        assertFalse(receiver.requestIfIdle(image, requests, sent::incrementAndGet), "already requested");
        clock.addAndGet(Duration.ofSeconds(31).toNanos());
        assertTrue(receiver.requestIfIdle(image, requests, sent::incrementAndGet), "an unanswered request lapses");
        // Finishing the request leaves only the pending download to block the next one.
        requests.finish(image);
        receiver.accept(image, 0, 2, new byte[] {1}, "png");
        assertFalse(receiver.requestIfIdle(image, requests, sent::incrementAndGet), "a download is under way");
        // Two sends: the first request and the one after it lapsed.
        assertEquals(2, sent.get());
    }
}
