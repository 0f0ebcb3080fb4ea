/*
 * Rebuilds image downloads from the server out of numbered chunks and hands back the full bytes
 * with their file extension. For each chunk, accept checks the extension and chunk count, opens a
 * bounded transfer the first time an image is seen, and passes the payload to the
 * TransferRegistry. When the registry returns the whole byte array, accept gives back a Download.
 * A header map, kept alongside the registry, stores each image's chunk count and the extension
 * from chunk 0. Every public method synchronizes on the instance, so the registry and the header
 * map always change together.
 */
package com.quavazo.simplyscreens.helpers;

import com.quavazo.packetweave.api.TransferId;
import com.quavazo.packetweave.api.TransferLimits;
import com.quavazo.packetweave.api.TransferRegistry;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.LongSupplier;

/** Reassembles chunked image downloads from the server within the transfer limits. */
public final class MediaDownloadReceiver {
    private static final UUID SERVER = new UUID(0L, 0L);

    public record Download(String extension, byte[] bytes) {}

    /**
     * The count comes from the first chunk seen for an image; the extension is set only when chunk
     * 0 arrives, which can be after other chunks.
     */
    private static final class Header {
        final int count;
        String extension;

        Header(int count) {
            this.count = count;
        }
    }

    private final TransferRegistry transfers;
    private final long byteLimit;
    private final Map<UUID, Header> headers = new HashMap<>();

    public MediaDownloadReceiver() {
        this(new TransferLimits(ServerImageManager.CHUNK_SIZE, 100L * 1024L * 1024L, 32, 32,
                128L * 1024L * 1024L, Duration.ofSeconds(30)), System::nanoTime);
    }

    MediaDownloadReceiver(TransferLimits limits, LongSupplier clock) {
        byteLimit = limits.transferBytes();
        // The acceptance callback returns true for every transfer, so only the limits passed in
        // restrict a download.
        transfers = new TransferRegistry(limits, (transfer, context) -> true, clock);
    }

    private TransferId id(UUID image) {
        return new TransferId("simply_screens_download", SERVER, image);
    }

    /**
     * Returns null both while chunks are still missing and when a chunk is rejected; only the
     * chunk that completes the image returns a Download.
     */
    public synchronized Download accept(UUID image, int index, int count, byte[] payload,
                                        String extension) {
        reapExpired();
        TransferId id = id(image);
        // Only chunk 0 may name an extension, and it must be png, jpg or jpeg; for example, chunk
        // 2 sent with "png" cancels the whole download.
        if (index == 0 ? !isImageExtension(extension) : extension != null) {
            cancel(image);
            return null;
        }
        Header header = headers.get(image);
        if (header == null) {
            // If the registry refuses to open the transfer, no header is stored, so a later chunk
            // can try to open it again.
            if (!transfers.beginBounded(id, count, byteLimit)) {
                return null;
            }
            header = new Header(count);
            headers.put(image, header);
        }
        // A chunk whose count differs from the first one seen (4, then 5) cancels the download
        // rather than mixing chunk layouts.
        if (header.count != count || !transfers.accept(id, index, payload)) {
            cancel(image);
            return null;
        }
        if (index == 0) {
            header.extension = extension;
        }
        byte[] completed = transfers.complete(id);
        if (completed == null) {
            return null;
        }
        // The header is removed so that a later download of the same image starts from scratch.
        headers.remove(image);
        return new Download(header.extension, completed);
    }

    public synchronized boolean requestIfIdle(UUID image, TransferRequestCoordinator<UUID> requests,
                                              Runnable sendRequest) {
        // Because of the short-circuit, tryStart is not called while a transfer for this image is
        // still open.
        return !transfers.contains(id(image)) && requests.tryStart(image, sendRequest);
    }

    public synchronized boolean isPending(UUID image) {
        return transfers.contains(id(image));
    }

    public synchronized void cancel(UUID image) {
        transfers.cancel(id(image));
        headers.remove(image);
    }

    public synchronized void clear() {
        transfers.clear();
        headers.clear();
    }

    public synchronized List<UUID> reapExpired() {
        transfers.reapExpired();
        List<UUID> expired = new ArrayList<>();
        // After the registry drops expired transfers, each header with no live transfer is removed
        // and its image is reported as expired.
        headers.keySet().removeIf(image -> {
            if (transfers.contains(id(image))) {
                return false;
            }
            expired.add(image);
            return true;
        });
        return expired;
    }

    private static boolean isImageExtension(String extension) {
        return "png".equals(extension) || "jpg".equals(extension) || "jpeg".equals(extension);
    }
}
