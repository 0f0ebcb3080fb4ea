/*
 * Answers status queries and carries out screen selection, slideshow playback and transport
 * commands. Each one checks that the target is active and that the actor holds the needed
 * permission on the key's access key, then hands off to the network or playlist service. A null
 * actor always counts as automation. Each change passes the revision it just read, so the
 * underlying service gets the state the decision was made against. When playlists is null,
 * playback calls return false or EMPTY, and selection goes straight to the network service.
 */
package com.quavazo.simplyscreens.api;

import com.quavazo.simplyscreens.ScreenNetworkService;
import com.quavazo.simplyscreens.playlist.NamedPlaylist;
import com.quavazo.simplyscreens.playlist.PlaybackSnapshot;
import com.quavazo.simplyscreens.playlist.PlaylistSlide;
import com.quavazo.simplyscreens.playlist.ScreenPlaylistService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** Resolves automation access and routes runtime control through one rule set. */
public final class ScreenControlService {
    /**
     * The fields depend on the actor's permissions: owner appears only with MANAGE, and image,
     * playback status, slide index and offset only with VIEW. canControl records whether CONTROL
     * was granted.
     */
    public record Status(String key, UUID owner, UUID image, ScreenNetworkService.Policy viewPolicy, ScreenNetworkService.Policy controlPolicy, long networkRevision, PlaybackSnapshot.Status playbackStatus, int slideIndex, long offsetMillis, long playbackRevision, boolean canControl) {}

    private final ScreenNetworkService networks;
    private final ScreenPlaylistService playlists;

    public ScreenControlService(ScreenNetworkService networks, ScreenPlaylistService playlists) {
        this.networks = Objects.requireNonNull(networks);
        this.playlists = playlists;
    }

    /**
     * Keys that don't start with "display/" are active whenever a snapshot exists. A
     * "display/<uuid>" key is active when the display has no state, no screen id, or its override
     * flag set. A malformed suffix such as "display/abc" makes UUID.fromString throw, which gives
     * false instead of an exception.
     */
    private boolean activeTarget(String key) {
        if (key == null || networks.snapshot(key) == null) return false;
        if (!key.startsWith("display/")) return true;
        try {
            ScreenNetworkService.DisplayState state = networks.displayState(UUID.fromString(key.substring("display/".length())));
            return state == null || state.screenId().isEmpty() || state.override();
        } catch (IllegalArgumentException malformed) {
            return false;
        }
    }

    public Status status(String key, ScreenNetworkService.Actor actor) {
        if (!activeTarget(key)) return null;
        ScreenNetworkService.Actor request = actor == null ? ScreenNetworkService.Actor.automation() : actor;
        ScreenNetworkService.State snapshot = networks.snapshot(key);
        if (snapshot == null) return null;
        boolean view = networks.allowed(networks.accessKey(key), request, ScreenNetworkService.Permission.VIEW);
        boolean control = networks.allowed(networks.accessKey(key), request, ScreenNetworkService.Permission.CONTROL);
        boolean manage = networks.allowed(networks.accessKey(key), request, ScreenNetworkService.Permission.MANAGE);
        // An actor with none of the three permissions gets null, which is how list leaves the
        // screen out.
        if (!view && !control && !manage) return null;
        PlaybackSnapshot playback = playlists == null ? PlaybackSnapshot.EMPTY : playlists.snapshot(key);
        ScreenNetworkService.State policies = networks.snapshot(networks.accessKey(key));
        // Without VIEW, playback is reported as STOPPED with index -1 and offset 0, but the
        // playback revision is still exposed.
        return new Status(key, manage ? policies.owner() : null, view ? snapshot.image() : null, policies.view(), policies.control(), snapshot.revision(), view ? playback.status() : PlaybackSnapshot.Status.STOPPED, view ? playback.slideIndex() : -1, view ? playback.offsetMillis() : 0L, playback.revision(), control);
    }

    public List<Status> list(ScreenNetworkService.Actor actor) {
        List<Status> result = new ArrayList<>();
        for (String key : networks.keys()) {
            Status status = status(key, actor);
            if (status != null) result.add(status);
        }
        // Sorting by key makes the order independent of how networks.keys() iterates, and the copy
        // returned is unmodifiable.
        result.sort(Comparator.comparing(Status::key));
        return List.copyOf(result);
    }

    public boolean select(ScreenNetworkService.Actor actor, String key, UUID image, Predicate<UUID> mayReadImage) {
        ScreenNetworkService.Actor request = actor == null ? ScreenNetworkService.Actor.automation() : actor;
        ScreenNetworkService.State snapshot = activeTarget(key) ? networks.snapshot(key) : null;
        // A null image clears the selection and needs no read check. A non-null image needs a
        // mayReadImage that is present and accepts it, because && binds tighter than ||.
        if (snapshot == null || !networks.allowed(networks.accessKey(key), request, ScreenNetworkService.Permission.CONTROL) || image != null && (mayReadImage == null || !mayReadImage.test(image))) return false;
        BooleanSupplier change = () -> networks.selectContent(key, networks.accessKey(key), request, image, snapshot.revision());
        return playlists == null ? change.getAsBoolean() : playlists.removeNetworkIf(key, change);
    }

    public boolean play(ScreenNetworkService.Actor actor, String key, UUID owner, UUID playlistId, Predicate<UUID> mayReadImage) {
        ScreenNetworkService.Actor request = actor == null ? ScreenNetworkService.Actor.automation() : actor;
        // Operators can start any owner's playlist, but other actors only playlists whose owner
        // equals their own id.
        if (playlists == null || !activeTarget(key) || owner == null || playlistId == null || !networks.allowed(networks.accessKey(key), request, ScreenNetworkService.Permission.CONTROL) || !request.operator() && !owner.equals(request.id())) return false;
        NamedPlaylist playlist = playlists.library(owner).find(playlistId);
        // Empty playlists are rejected, and every slide image must pass mayReadImage, so one
        // unreadable slide blocks the whole playlist.
        if (playlist == null || playlist.slides().isEmpty() || mayReadImage == null || !playlist.slides().stream().allMatch((PlaylistSlide slide) -> mayReadImage.test(slide.image()))) return false;
        return playlists.play(key, owner, playlistId, playlists.snapshot(key).revision());
    }

    public boolean transport(ScreenNetworkService.Actor actor, String key, String action) {
        ScreenNetworkService.Actor request = actor == null ? ScreenNetworkService.Actor.automation() : actor;
        // The action must exactly match one of the six uppercase names; "pause" in lowercase is
        // rejected.
        if (playlists == null || !activeTarget(key) || action == null || !List.of("PAUSE", "RESUME", "STOP", "NEXT", "PREVIOUS", "RESTART").contains(action) || !networks.allowed(networks.accessKey(key), request, ScreenNetworkService.Permission.CONTROL)) return false;
        return playlists.command(key, action, playlists.snapshot(key).revision());
    }

    public PlaybackSnapshot playback(String key, ScreenNetworkService.Actor actor) {
        // Reading full playback state needs MANAGE, not just VIEW; anything else gets EMPTY.
        return activeTarget(key) && playlists != null && networks.allowed(networks.accessKey(key), actor == null ? ScreenNetworkService.Actor.automation() : actor, ScreenNetworkService.Permission.MANAGE) ? playlists.snapshot(key) : PlaybackSnapshot.EMPTY;
    }
}
