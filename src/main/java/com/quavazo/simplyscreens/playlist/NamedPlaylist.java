/*
 * Immutable playlist whose constructor rejects a null id, an invalid name or more than 256 slides,
 * and stores its own unmodifiable copy of the slide list.
 */
package com.quavazo.simplyscreens.playlist;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

/** A named playlist grouping image slides. */
public record NamedPlaylist(UUID id, String name, List<PlaylistSlide> slides) {
    public static final int MAX_SLIDES = 256;
    public static final int MAX_NAME_LENGTH = 64;

    public NamedPlaylist {
        Objects.requireNonNull(id, "Missing playlist ID");
        if (!validName(name)) throw new IllegalArgumentException("Invalid playlist name");
        // Copying before the size check means later edits to the caller's list cannot change or
        // enlarge this playlist.
        slides = List.copyOf(slides);
        if (slides.size() > MAX_SLIDES) throw new IllegalArgumentException("Too many slides");
    }

    /**
     * Example: " Intro" fails because strip() changes it; length counts UTF-16 units, so the limit
     * is 64 of those.
     */
    public static boolean validName(final String name) {
        return name != null && !name.isBlank() && name.equals(name.strip())
                && name.length() <= MAX_NAME_LENGTH
                && name.codePoints().noneMatch(Character::isISOControl);
    }
}
