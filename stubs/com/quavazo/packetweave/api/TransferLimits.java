// Stand-in for packetweave (the maker's chunked-transfer library, not served by any registry): bounds of a registry.
package com.quavazo.packetweave.api;

import java.time.Duration;

/** Chunk size, bytes of one transfer, open transfers in all and per sender, bytes held in all, idle timeout. */
public record TransferLimits(int chunkBytes, long transferBytes, int maxTransfers, int maxTransfersPerSender,
                             long totalBytes, Duration timeout) {
    public TransferLimits {
        if (chunkBytes <= 0 || transferBytes <= 0 || maxTransfers <= 0 || maxTransfersPerSender <= 0 || totalBytes <= 0
                || timeout == null || timeout.isNegative()) {
            throw new IllegalArgumentException("Invalid transfer limits");
        }
    }
}
