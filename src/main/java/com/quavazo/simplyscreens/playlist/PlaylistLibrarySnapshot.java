/*
 * Immutable, validated set of up to 64 playlists tagged with a non-negative revision. Construction
 * copies the list and rejects any repeated playlist id or any name repeated ignoring case; EMPTY
 * is revision 0 with no playlists.
 */
package com.quavazo.simplyscreens.playlist;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public record PlaylistLibrarySnapshot(
        long revision,
        List<NamedPlaylist> playlists) {
    public static final int MAX_PLAYLISTS = 64;
    public static final PlaylistLibrarySnapshot EMPTY = new PlaylistLibrarySnapshot(0L, List.of());

    public PlaylistLibrarySnapshot {
        if (revision < 0L) throw new IllegalArgumentException("Invalid library revision");
        playlists = List.copyOf(playlists);
        if (playlists.size() > MAX_PLAYLISTS) throw new IllegalArgumentException("Too many playlists");
        final Set<UUID> ids = new HashSet<>();
        final Set<String> names = new HashSet<>();
        for (final NamedPlaylist playlist : playlists) {
            // Names are lower-cased with Locale.ROOT, so "Lobby" and "lobby" count as duplicates
            // regardless of the default locale.
            if (!ids.add(playlist.id()) || !names.add(playlist.name().toLowerCase(Locale.ROOT)))
                throw new IllegalArgumentException("Duplicate playlist identity or name");
        }
    }

    public NamedPlaylist find(UUID id) {
        // Linear scan returning null when no playlist matches; ids are unique, so the first match
        // is the only one.
        return playlists.stream().filter(p -> p.id().equals(id)).findFirst().orElse(null);
    }
}
