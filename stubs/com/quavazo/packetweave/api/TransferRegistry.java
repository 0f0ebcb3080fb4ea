// Stand-in for packetweave (the maker's chunked-transfer library, not served by any registry): reassembles
// chunked transfers within the limits and expires idle ones by the clock it is given.
package com.quavazo.packetweave.api;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.LongSupplier;

public final class TransferRegistry {
    /** Decides whether a sender may open a transfer. */
    @FunctionalInterface
    public interface Policy {
        boolean allow(TransferId transfer, Object context);
    }

    private static final class Transfer {
        final byte[][] chunks;
        final long byteLimit;
        long bytes;
        int received;
        long touched;

        Transfer(int count, long byteLimit, long now) {
            chunks = new byte[count][];
            this.byteLimit = byteLimit;
            touched = now;
        }
    }

    private final TransferLimits limits;
    private final Policy policy;
    private final LongSupplier clock;
    private final Map<TransferId, Transfer> open = new HashMap<>();
    private long heldBytes;

    public TransferRegistry(TransferLimits limits, Policy policy, LongSupplier clock) {
        this.limits = limits;
        this.policy = policy;
        this.clock = clock;
    }

    /** Opens a transfer of count chunks holding at most byteLimit bytes (and never more than the limits allow). */
    public synchronized boolean beginBounded(TransferId id, int count, long byteLimit) {
        long limit = Math.min(byteLimit, limits.transferBytes());
        if (open.containsKey(id) || count <= 0 || limit <= 0 || (long) count > (limit + limits.chunkBytes() - 1) / limits.chunkBytes()
                || open.size() >= limits.maxTransfers() || !policy.allow(id, null)) {
            return false;
        }
        long fromSender = open.keySet().stream().filter(other -> other.sender().equals(id.sender())).count();
        if (fromSender >= limits.maxTransfersPerSender()) {
            return false;
        }
        open.put(id, new Transfer(count, limit, clock.getAsLong()));
        return true;
    }

    /** Stores one chunk; false (and nothing stored) for an unknown transfer, a bad index, a repeat or a chunk past a limit. */
    public synchronized boolean accept(TransferId id, int index, byte[] payload) {
        Transfer transfer = open.get(id);
        if (transfer == null || payload == null || index < 0 || index >= transfer.chunks.length || transfer.chunks[index] != null
                || payload.length == 0 || payload.length > limits.chunkBytes() || transfer.bytes + payload.length > transfer.byteLimit
                || heldBytes + payload.length > limits.totalBytes()) {
            return false;
        }
        transfer.chunks[index] = payload.clone();
        transfer.bytes += payload.length;
        transfer.received++;
        transfer.touched = clock.getAsLong();
        heldBytes += payload.length;
        return true;
    }

    /** The reassembled bytes once every chunk has arrived, closing the transfer; null before that. */
    public synchronized byte[] complete(TransferId id) {
        Transfer transfer = open.get(id);
        if (transfer == null || transfer.received < transfer.chunks.length) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream((int) transfer.bytes);
        for (byte[] chunk : transfer.chunks) {
            out.writeBytes(chunk);
        }
        remove(id);
        return out.toByteArray();
    }

    public synchronized boolean contains(TransferId id) {
        return open.containsKey(id);
    }

    public synchronized void cancel(TransferId id) {
        remove(id);
    }

    public synchronized void clear() {
        open.clear();
        heldBytes = 0;
    }

    /** Closes the transfers idle for longer than the timeout and returns them. */
    public synchronized List<TransferId> reapExpired() {
        long now = clock.getAsLong();
        List<TransferId> expired = new ArrayList<>();
        for (Map.Entry<TransferId, Transfer> entry : open.entrySet()) {
            if (now - entry.getValue().touched > limits.timeout().toNanos()) {
                expired.add(entry.getKey());
            }
        }
        expired.forEach(this::remove);
        return expired;
    }

    private void remove(TransferId id) {
        Transfer transfer = open.remove(id);
        if (transfer != null) {
            heldBytes -= transfer.bytes;
        }
    }
}
