// Stand-in for packetweave (the maker's chunked-transfer library, not served by any registry): identifies one transfer.
package com.quavazo.packetweave.api;

import java.util.Objects;
import java.util.UUID;

public record TransferId(String channel, UUID sender, UUID transfer) {
    public TransferId {
        Objects.requireNonNull(channel);
        Objects.requireNonNull(sender);
        Objects.requireNonNull(transfer);
    }
}
