/*
 * Defines the JSON records exchanged for playlist management, and the size caps the packets use.
 * Request travels from client to server and View travels back, with Summary and Slide as entries
 * inside a View. Each record validates in its compact constructor. json and parse convert through
 * one shared Gson instance, and parse checks the string length before decoding.
 */
package com.quavazo.simplyscreens.playlist;

import com.google.gson.Gson;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/** Small JSON codec payloads for bounded playlist-management transactions. */
public final class PlaylistWire {
    public static final int REQUEST_LIMIT = 1024;
    public static final int RESPONSE_LIMIT = 65536;
    private static final Gson JSON = new Gson();

    private PlaylistWire() {}

    /**
     * Building a throwaway PlaylistSlide runs that class's checks on image and duration, so Slide
     * accepts only values PlaylistSlide's constructor accepts.
     */
    public record Slide(UUID image, long durationMillis) { public Slide { new PlaylistSlide(image, durationMillis); } }
    public record Summary(UUID id, String name, int count) {
        public Summary {
            if (id == null || !NamedPlaylist.validName(name) || count < 0 || count > NamedPlaylist.MAX_SLIDES)
                throw new IllegalArgumentException("Invalid playlist summary");
        }
    }

    public record Request(
            String key, long networkRevision, long libraryRevision, long playbackRevision,
            long requestId, String action, UUID playlist,
            UUID image, int index, int destination, long durationMillis, String value) {
        public Request {
            // Only upper bounds are checked on the key, action and value lengths. requestId must
            // be at least 1, so a default zero id is rejected.
            if (key == null || key.length() > 128 || action == null || action.length() > 32
                    || value == null || value.length() > 64 || requestId <= 0 || networkRevision < 0
                    || libraryRevision < 0 || playbackRevision < 0)
                throw new IllegalArgumentException("Invalid playlist request");
        }
        public String json() { return JSON.toJson(this); }
        public static Request parse(String json) {
            // The length check runs before Gson, so an oversized string is never parsed. A literal
            // null JSON makes fromJson return null, which requireNonNull turns into an exception.
            if (json == null || json.length() > REQUEST_LIMIT) throw new IllegalArgumentException("Oversized request");
            return Objects.requireNonNull(JSON.fromJson(json, Request.class));
        }
    }

    public record View(
            String key, long networkRevision, long libraryRevision, long playbackRevision,
            long requestId, boolean success, boolean control,
            UUID selected, List<Summary> playlists, List<Slide> slides,
            String status, UUID currentImage, int index, long offsetMillis,
            String repeat, boolean shuffle, List<Slide> queue, List<UUID> upcoming) {
        public View {
            playlists = List.copyOf(playlists); slides = List.copyOf(slides);
            queue = List.copyOf(queue); upcoming = List.copyOf(upcoming);
            // status admits ANNOUNCEMENT, which PlaybackSnapshot.Status lacks. index is bounded by
            // MAX_SLIDES, not by the size of slides.
            if (key == null || key.length() > 128 || networkRevision < 0
                    || libraryRevision < 0 || playbackRevision < 0 || requestId <= 0
                    || index < -1 || index >= NamedPlaylist.MAX_SLIDES || offsetMillis < 0
                    || !Set.of("STOPPED", "PLAYING", "PAUSED", "ANNOUNCEMENT").contains(status)
                    || !Set.of("NONE", "CURRENT", "LIST").contains(repeat))
                throw new IllegalArgumentException("Invalid playlist view");
            // upcoming is capped at 2, matching the limit PlaybackSnapshot places on
            // upcomingImages.
            if (playlists.size() > PlaylistLibrarySnapshot.MAX_PLAYLISTS || slides.size() > NamedPlaylist.MAX_SLIDES
                    || queue.size() > ScreenPlaylistService.MAX_QUEUE || upcoming.size() > 2)
                throw new IllegalArgumentException("Oversized playlist view");
        }
        public String json() { return JSON.toJson(this); }
        public static View parse(String json) {
            if (json == null || json.length() > RESPONSE_LIMIT) throw new IllegalArgumentException("Oversized view");
            return Objects.requireNonNull(JSON.fromJson(json, View.class));
        }
    }
}
