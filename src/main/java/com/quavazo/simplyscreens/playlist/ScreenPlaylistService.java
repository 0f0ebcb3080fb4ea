/*
 * Keeps named slide playlists for each owner UUID, and playback sessions under keys of the form
 * network/... or display/<uuid>, all behind one lock. Every mutation checks a revision passed in
 * by the caller. It then builds a new library snapshot or a copied Session, swaps it into the map
 * and persists the whole store through save. If persisting throws, the old entry is put back;
 * ScreenEvents fire only after a save succeeds. tick advances playing sessions in memory and only
 * marks the store dirty, so a later save writes that progress. init picks the file; until it runs,
 * save writes nothing, and when healthy is false, reads return empty results while mutations are
 * refused or throw.
 */
package com.quavazo.simplyscreens.playlist;

import com.quavazo.simplyscreens.api.ScreenEvents;
import com.quavazo.simplyscreens.playlist.PlaybackSnapshot.Status;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.zip.CRC32;

/**
 * Named playlists per owner plus playback sessions keyed by network or display, persisted to a
 * checksummed file with a backup copy.
 */
public final class ScreenPlaylistService {
    /**
     * Caps on one session's queue, on the number of session keys and on the number of library
     * owners; the owner and key caps also bound the counts accepted when reading the file.
     */
    public static final int MAX_QUEUE = 64, MAX_NETWORKS = 1024, MAX_OWNERS = 4096;
    /**
     * Upper bound on the whole file, 20-byte header included; read rejects larger files, and
     * encode stops once the payload would push past it.
     */
    public static final int MAX_STORE_BYTES = 64 * 1024 * 1024;
    public static final String FILE_NAME = "screen_playlists.dat";
    /**
     * Header values: read accepts versions 1 and 2 but writes only VERSION; version 1 sessions
     * lack the ownsContent flag.
     */
    private static final int MAGIC = 0x5353504C, VERSION = 2;

    /**
     * One snapshot per owner; each change replaces the whole entry with a snapshot whose revision
     * is one higher.
     */
    private final Map<UUID, PlaylistLibrarySnapshot> libraries = new HashMap<>();
    /**
     * Mutations replace entries with edited copies rather than changing them in place, except
     * tick, which advances the stored sessions directly.
     */
    private final Map<String, Session> sessions = new HashMap<>();
    /**
     * Absolute, normalized store path chosen by init; while it is null, save writes nothing.
     */
    private Path file;
    /**
     * Set false at the start of init and when a load or rollback save fails; only a successful
     * init sets it true again.
     */
    private boolean healthy = true;
    /**
     * True while memory holds changes not yet written; save clears it only after both the backup
     * and the store are written.
     */
    private boolean dirty;

    /**
     * Mutable playback state. During an announcement this object holds only the announced slide
     * with its own status and offset, while suspended holds the interrupted session whose
     * playlist, queue and modes base() exposes.
     */
    private static final class Session {
        /**
         * queue holds slides that play before the playlist continues; copy and restore give it a
         * fresh ArrayList, so edits on a copy do not reach the committed session.
         */
        UUID sourceOwner, sourceId; List<PlaylistSlide> slides = List.of(), queue = new ArrayList<>();
        /**
         * Indices into slides in play order: the identity when shuffle is off, a seeded
         * permutation when it is on.
         */
        List<Integer> order = List.of();
        /**
         * cursor indexes order and is -1 when nothing is selected; offset is milliseconds into the
         * current slide; a set queuedSlide plays instead of the slide at cursor.
         */
        int cursor = -1; long offset, shuffleSeed, revision; PlaylistSlide queuedSlide; Session suspended;
        Status status = Status.STOPPED; RepeatMode repeat = RepeatMode.NONE;
        /**
         * advanceCanonicalOnce makes the next advance step past the cursor even under repeat
         * CURRENT; ownsContent is what managesContent and reconciliationSnapshots report on.
         */
        boolean shuffle, advanceCanonicalOnce, announcement, ownsContent;
        /**
         * Copies the queue list and the whole suspended chain, but shares the slides and order
         * lists, which this class replaces rather than edits.
         */
        Session copy() { Session c = new Session(); c.ownsContent = ownsContent; c.sourceOwner=sourceOwner; c.sourceId=sourceId; c.slides=slides;
            c.order=order; c.cursor=cursor; c.offset=offset; c.status=status; c.repeat=repeat; c.shuffle=shuffle; c.shuffleSeed=shuffleSeed;
            c.queue=new ArrayList<>(queue); c.queuedSlide=queuedSlide; c.advanceCanonicalOnce=advanceCanonicalOnce; c.announcement=announcement;
            c.suspended=suspended==null?null:suspended.copy(); c.revision=revision; return c; }
        /**
         * Session that owns the playlist, queue and modes: the interrupted one during an
         * announcement, otherwise this one.
         */
        Session base() { return announcement ? suspended : this; }
        /**
         * A queued or announced slide takes precedence over the playlist; a stopped session or an
         * out-of-range cursor yields null.
         */
        PlaylistSlide current() { return status == Status.STOPPED ? null : queuedSlide != null ? queuedSlide :
            cursor >= 0 && cursor < order.size() ? slides.get(order.get(cursor)) : null; }
        /**
         * Playlist index of the selected slide, or -1; e.g. order [2,0,1] with cursor 1 gives 0.
         */
        int slideIndex() { return cursor >= 0 && cursor < order.size() ? order.get(cursor) : -1; }
        /**
         * Ends an announcement by pulling every field back from suspended while keeping this
         * object's revision, so the revision callers check keeps rising.
         */
        void restore() { Session s=suspended; long revision=this.revision; ownsContent=true; sourceOwner=s.sourceOwner; sourceId=s.sourceId; slides=s.slides;
            order=s.order; cursor=s.cursor; offset=s.offset; status=s.status; repeat=s.repeat; shuffle=s.shuffle; shuffleSeed=s.shuffleSeed;
            queue=new ArrayList<>(s.queue); queuedSlide=s.queuedSlide; advanceCanonicalOnce=s.advanceCanonicalOnce; announcement=false; suspended=null; this.revision=revision; }
        /**
         * An announcement is ended first, so STOP stops the interrupted session rather than just
         * the announcement; the queue is emptied too.
         */
        void stop() { if (announcement) restore(); ownsContent=true; status=Status.STOPPED; offset=0; cursor=-1; queuedSlide=null; queue.clear(); advanceCanonicalOnce=false; }
        /**
         * Precedence: an ending announcement resumes the interrupted session where it was;
         * otherwise the queue head plays; otherwise the playlist moves on.
         */
        void advance(boolean explicit) { offset=0; if (announcement) { restore(); return; } if (!queue.isEmpty()) { ownsContent=true; queuedSlide=queue.remove(0); status=Status.PLAYING; return; }
            // explicit is true for user skips; it, or a pending advanceCanonicalOnce, defeats
            // repeat CURRENT.
            queuedSlide=null; explicit |= advanceCanonicalOnce; advanceCanonicalOnce=false; if (order.isEmpty()) { status=Status.STOPPED; cursor=-1; return; }
            // Under repeat CURRENT a timed advance keeps the same cursor; e.g. cursor 2 stays 2,
            // while an explicit advance gives 3.
            int next=!explicit && repeat==RepeatMode.CURRENT && cursor>=0 ? cursor : cursor+1;
            // Past the end only repeat LIST wraps to 0; any other mode stops and clears the
            // cursor.
            if (next>=order.size()) { if (repeat!=RepeatMode.LIST) { status=Status.STOPPED; cursor=-1; return; } next=0; }
            ownsContent=true;
            cursor=next; status=Status.PLAYING; }
        /**
         * Rebuilds order for the current slides and keeps the selected slide selected; e.g. with
         * slide 1 selected and a new order [2,0,1], cursor becomes 2. The same seed reproduces the
         * same order.
         */
        void reorder(boolean enabled, long seed) { int selected=slideIndex(); shuffle=enabled; shuffleSeed=seed; List<Integer> next=new ArrayList<>();
            for (int i=0; i<slides.size(); i++) next.add(i); if (enabled) Collections.shuffle(next, new Random(seed)); order=List.copyOf(next);
            cursor=selected<0?-1:order.indexOf(selected); }
    }

    /** False when the store could not be loaded or persisted; mutations are then refused. */
    public synchronized boolean healthy() { return healthy; }

    /**
     * Reports whether memory holds changes that save has not written yet, such as progress from
     * tick.
     */
    public synchronized boolean dirty() { return dirty; }

    /**
     * Owners with no entry get the EMPTY snapshot, whose revision is what a first library mutation
     * must pass.
     */
    public synchronized PlaylistLibrarySnapshot library(UUID actor) { return actor == null || !healthy ? PlaylistLibrarySnapshot.EMPTY
            : libraries.getOrDefault(actor, PlaylistLibrarySnapshot.EMPTY); }

    /**
     * Unknown keys give PlaybackSnapshot.EMPTY rather than null.
     */
    public synchronized PlaybackSnapshot snapshot(String key) { if (!healthy) return PlaybackSnapshot.EMPTY; Session s=sessions.get(key); return s==null ? PlaybackSnapshot.EMPTY : capture(s); }

    /**
     * Captures every session into an immutable map; empty while unhealthy.
     */
    public synchronized Map<String, PlaybackSnapshot> snapshots() {
        if (!healthy) return Map.of();
        Map<String, PlaybackSnapshot> result = new HashMap<>();
        sessions.forEach((key,s)->result.put(key, capture(s)));
        return Map.copyOf(result);
    }

    /**
     * False for unknown keys, while unhealthy, or when ownsContent is clear.
     */
    public synchronized boolean managesContent(String key) { Session s=sessions.get(key); return healthy && s != null && s.ownsContent; }

    /**
     * Same as snapshots, but limited to sessions whose ownsContent is set.
     */
    public synchronized Map<String, PlaybackSnapshot> reconciliationSnapshots() {
        if (!healthy) return Map.of();
        Map<String, PlaybackSnapshot> result = new HashMap<>();
        sessions.forEach((key,s)->{ if (s.ownsContent) result.put(key, capture(s)); });
        return Map.copyOf(result);
    }

    /**
     * Returns the new playlist id, or null when the revision is stale, the name is invalid or
     * already taken ignoring case, or the library is full.
     */
    public synchronized UUID create(UUID actor, String name, long expectedLibraryRevision) {
        if (!validLibraryMutation(actor, expectedLibraryRevision) || !NamedPlaylist.validName(name)) return null;
        PlaylistLibrarySnapshot old=library(actor);
        if (old.playlists().size() >= PlaylistLibrarySnapshot.MAX_PLAYLISTS || nameExists(old,name,null)) return null;
        UUID id=UUID.randomUUID(); List<NamedPlaylist> next=new ArrayList<>(old.playlists());
        // The new playlist starts empty; the library revision rises by one and the store is saved
        // before the id is returned.
        next.add(new NamedPlaylist(id,name,List.of())); commitLibrary(actor, new PlaylistLibrarySnapshot(increment(old.revision()), next));
        return id;
    }

    public synchronized boolean rename(UUID actor, UUID id, String name, long expectedLibraryRevision) {
        if (!validLibraryMutation(actor,expectedLibraryRevision) || !NamedPlaylist.validName(name)) return false;
        PlaylistLibrarySnapshot old=library(actor); NamedPlaylist playlist=old.find(id); if (playlist == null || nameExists(old,name,id)) return false;
        // Renaming to the exact current name succeeds with no commit or revision change; a change
        // of case alone passes because nameExists skips this playlist's own id.
        return playlist.name().equals(name) || replace(actor,old,new NamedPlaylist(id,name,playlist.slides()));
    }

    /**
     * The copy gets a new random id and shares the source's slide list; the source is left
     * unchanged.
     */
    public synchronized UUID duplicate(UUID actor, UUID id, String name, long expectedLibraryRevision) {
        if (!validLibraryMutation(actor,expectedLibraryRevision) || !NamedPlaylist.validName(name)) return null;
        PlaylistLibrarySnapshot old=library(actor);
        NamedPlaylist source=old.find(id);
        if (source == null || old.playlists().size() >= PlaylistLibrarySnapshot.MAX_PLAYLISTS || nameExists(old,name,null)) return null;
        UUID copy=UUID.randomUUID(); List<NamedPlaylist> next=new ArrayList<>(old.playlists());
        next.add(new NamedPlaylist(copy,name,source.slides())); commitLibrary(actor,new PlaylistLibrarySnapshot(increment(old.revision()),next));
        return copy;
    }

    /**
     * Filters the playlist out and commits at revision plus one; false when the id is absent.
     */
    public synchronized boolean delete(UUID actor, UUID id, long expectedLibraryRevision) {
        if (!validLibraryMutation(actor, expectedLibraryRevision)) return false;
        PlaylistLibrarySnapshot old=library(actor);
        if (old.find(id) == null) return false;
        List<NamedPlaylist> next=old.playlists().stream().filter(p->!p.id().equals(id)).toList();
        commitLibrary(actor,new PlaylistLibrarySnapshot(increment(old.revision()),next)); return true;
    }

    public synchronized boolean replaceSlides(UUID actor, UUID id, List<PlaylistSlide> slides, long expectedLibraryRevision) {
        // Null lists, null entries and more than MAX_SLIDES slides are refused before any lookup.
        if (!validLibraryMutation(actor,expectedLibraryRevision) || slides == null || slides.size() > NamedPlaylist.MAX_SLIDES
                || slides.stream().anyMatch(Objects::isNull)) return false;
        PlaylistLibrarySnapshot old=library(actor);
        NamedPlaylist source=old.find(id);
        if (source == null) return false;
        // An equal list returns true without raising the revision.
        return source.slides().equals(slides) || replace(actor,old,new NamedPlaylist(id,source.name(),slides));
    }

    /**
     * Swaps in the playlist with the same id at the same list position and commits at revision
     * plus one.
     */
    private boolean replace(UUID actor,PlaylistLibrarySnapshot old,NamedPlaylist replacement) {
        List<NamedPlaylist> next=old.playlists().stream().map(p->p.id().equals(replacement.id()) ? replacement : p).toList();
        commitLibrary(actor,new PlaylistLibrarySnapshot(increment(old.revision()),next)); return true;
    }

    /**
     * Optimistic check: the caller must pass the revision it last saw, so a stale request gets
     * false; a new owner is accepted only while fewer than MAX_OWNERS have libraries.
     */
    private boolean validLibraryMutation(UUID actor, long expectedRevision) {
        return healthy && actor != null && expectedRevision >= 0
                && library(actor).revision() == expectedRevision
                && (libraries.containsKey(actor) || libraries.size() < MAX_OWNERS);
    }

    /**
     * Case-insensitive clash check; except skips one playlist id, and null skips none.
     */
    private static boolean nameExists(PlaylistLibrarySnapshot library,String name,UUID except) {
        return library.playlists().stream().anyMatch(p->!p.id().equals(except) && p.name().equalsIgnoreCase(name));
    }

    /**
     * Installs the snapshot, then saves; if saving throws, the previous entry (or its absence) and
     * the dirty flag come back and the exception propagates.
     */
    private void commitLibrary(UUID actor,PlaylistLibrarySnapshot next) {
        PlaylistLibrarySnapshot old=libraries.put(actor,next); boolean wasDirty=dirty; dirty=true;
        try { save(); } catch (RuntimeException e) { if (old == null) libraries.remove(actor); else libraries.put(actor,old);
            dirty=wasDirty; throw e; }
    }

    /**
     * Starts the playlist at the first position in play order, reshuffled with a fresh seed if the
     * key's base session had shuffle on; repeat and shuffle carry over, while the old queue and
     * any announcement are dropped.
     */
    public synchronized boolean play(String key, UUID libraryOwner, UUID playlistId, long expectedPlaybackRevision) {
        if (!validPlaybackMutation(key, expectedPlaybackRevision)) return false;
        NamedPlaylist source=library(libraryOwner).find(playlistId);
        // Missing or empty playlists are refused, so a started session has a slide at cursor 0.
        if (source == null || source.slides().isEmpty()) return false;
        Session old=sessions.getOrDefault(key,new Session()), next=new Session();
        next.ownsContent=true;
        next.sourceOwner=libraryOwner; next.sourceId=playlistId; next.slides=source.slides(); next.repeat=old.base().repeat;
        next.reorder(old.base().shuffle, new Random().nextLong()); next.cursor=0;
        next.status=Status.PLAYING; next.revision=increment(old.revision); commitSession(key,next, true); return true;
    }

    /**
     * Applies one transport action to a copy and commits it at revision plus one; unknown actions,
     * and actions that cannot apply, return false and leave the session as it was.
     */
    public synchronized boolean command(String key, String action, long expectedRevision) {
        if (action == null || !validPlaybackMutation(key, expectedRevision)) return false;
        Session next=sessions.getOrDefault(key,new Session()).copy();
        switch (action) {
            case "PAUSE" -> { if (next.status != Status.PLAYING) return false; next.status=Status.PAUSED; }
            // Resuming a playing session returns true without a commit, so the revision stays the
            // same.
            case "RESUME" -> { if (next.status == Status.PLAYING) return true;
                // From STOPPED (cursor -1) an explicit advance starts the queue head or the first
                // slide in order; false if there is neither.
                if (next.status == Status.STOPPED){ next.advance(true); if (next.current() == null) return false; }
                else next.status=Status.PLAYING; }
            case "STOP" -> next.stop();
            // A skip while paused stays paused, except when the skip ends an announcement, where
            // the interrupted session's own status returns.
            case "NEXT" -> { Status before=next.status; boolean announcement=next.announcement; next.advance(true);
                if (!announcement && before == Status.PAUSED && next.status == Status.PLAYING) next.status=Status.PAUSED; }
            // During an announcement PREVIOUS just ends it. Otherwise a playing queued slide is
            // dropped so the slide at cursor shows again; with no queued slide the cursor steps
            // back, wrapping to the last slide under repeat LIST and stopping at 0 otherwise.
            case "PREVIOUS" -> { if (next.announcement) next.restore(); else { if (next.order.isEmpty()) return false;
                if (next.queuedSlide != null) { next.queuedSlide=null; next.advanceCanonicalOnce=false; }
                else next.cursor=next.cursor>0?next.cursor-1:next.repeat==RepeatMode.LIST?next.order.size()-1:0;
                // A stopped session (cursor -1) lands on the first position and starts playing.
                if (next.cursor<0) next.cursor=0; next.offset=0; if (next.status==Status.STOPPED) next.status=Status.PLAYING; } }
            // Rewinds the current slide; a stopped session is started as RESUME would start it.
            case "RESTART" -> { next.offset=0; if (next.status==Status.STOPPED) { next.advance(true); if (next.current()==null) return false; } }
            case "CANCEL_ANNOUNCEMENT" -> { if (!next.announcement) return false; next.restore(); }
            default -> { return false; }
        }
        next.revision=increment(next.revision); commitSession(key,next); return true;
    }

    /**
     * Inserts at the front (next) or back of the base queue, so during an announcement the slide
     * joins the interrupted session's queue; the MAX_QUEUE check runs before the copy is made.
     */
    public synchronized boolean queue(String key, PlaylistSlide slide, boolean next, long expectedRevision) {
        if (slide == null || !validPlaybackMutation(key, expectedRevision)) return false;
        Session current=sessions.getOrDefault(key,new Session()); if (current.base().queue.size() >= MAX_QUEUE) return false;
        return editSession(key, expectedRevision, state -> state.base().queue.add(next?0:state.base().queue.size(),slide));
    }

    public synchronized boolean clearQueue(String key, long expectedRevision) {
        // Empties the base queue; a queued slide already on screen keeps playing.
        return editSession(key, expectedRevision, state -> state.base().queue.clear());
    }

    /**
     * index counts from the head of the base queue.
     */
    public synchronized boolean removeQueued(String key, int index, long expectedRevision) {
        if (!validPlaybackMutation(key, expectedRevision)) return false;
        Session current=sessions.getOrDefault(key,new Session());
        if (index < 0 || index >= current.base().queue.size()) return false;
        return editSession(key, expectedRevision, state -> state.base().queue.remove(index));
    }

    public synchronized boolean moveQueued(String key, int from, int to, long expectedRevision) {
        if (!validPlaybackMutation(key, expectedRevision)) return false;
        int size=sessions.getOrDefault(key,new Session()).base().queue.size();
        if (from < 0 || to < 0 || from>=size || to>=size) return false;
        // Removal happens before insertion, so to is a position in the shortened list; e.g.
        // [A,B,C] with from 0 and to 2 gives [B,C,A].
        return editSession(key, expectedRevision, state -> { List<PlaylistSlide> queue=state.base().queue; queue.add(to,queue.remove(from)); });
    }

    /**
     * Builds a fresh announcement session; when one is already running, the new one takes over the
     * same suspended session, so announcements nest at most one level.
     */
    public synchronized boolean announce(String key, PlaylistSlide slide, long expectedRevision) {
        if (slide == null || !validPlaybackMutation(key, expectedRevision)) return false;
        Session old=sessions.getOrDefault(key,new Session()), next=new Session();
        next.suspended=old.announcement?old.suspended.copy():old.copy(); next.ownsContent=true; next.announcement=true;
        next.queuedSlide=slide; next.status=Status.PLAYING; next.revision=increment(old.revision); commitSession(key,next); return true;
    }

    /**
     * A changed shuffle flag reorders with a new random seed while keeping the selected slide; an
     * unchanged flag leaves the order alone.
     */
    public synchronized boolean modes(String key, RepeatMode repeat, boolean shuffle, long expectedRevision) {
        if (repeat == null) return false;
        return editSession(key, expectedRevision, state -> {
            Session base = state.base();
            base.repeat=repeat;
            if (base.shuffle != shuffle) base.reorder(shuffle,new Random().nextLong());
        });
    }

    /**
     * Shared path for queue and mode edits: check the revision, edit a copy, raise its revision,
     * commit.
     */
    private boolean editSession(String key, long expectedRevision, Consumer<Session> edit) {
        if (!validPlaybackMutation(key, expectedRevision)) return false;
        Session next=sessions.getOrDefault(key,new Session()).copy();
        edit.accept(next); next.revision=increment(next.revision); commitSession(key,next); return true;
    }

    /**
     * A key with no session is accepted only with revision 0 and while fewer than MAX_NETWORKS
     * sessions exist.
     */
    private boolean validPlaybackMutation(String key, long expectedRevision) {
        if (!healthy || !validKey(key) || expectedRevision < 0) return false;
        Session current=sessions.get(key);
        return current == null ? expectedRevision == 0 && sessions.size() < MAX_NETWORKS
                : current.revision == expectedRevision;
    }

    private void commitSession(String key, Session next) { commitSession(key,next,false); }

    /**
     * Validation runs before the map changes, so an inconsistent state throws with no effect.
     * Events fire only after a successful save; started selects playbackStarted over
     * playbackChanged.
     */
    private void commitSession(String key, Session next, boolean started) {
        validateSession(next,0); Session old=sessions.put(key,next); PlaybackSnapshot previous=old==null?PlaybackSnapshot.EMPTY:capture(old); boolean wasDirty=dirty; dirty=true;
        try{ save(); } catch(RuntimeException e){ if(old==null)sessions.remove(key); else sessions.put(key,old); dirty=wasDirty; throw e; }
        if (started) ScreenEvents.playbackStarted(key, capture(next)); else ScreenEvents.playbackChanged(key, previous, capture(next), false);
    }

    /** Advances playing sessions by the elapsed time and returns snapshots of those that changed slide. */
    public synchronized Map<String, PlaybackSnapshot> tick(long elapsedMillis) {
        // Zero deltas and an unhealthy store do nothing; negative deltas are a caller error.
        if (elapsedMillis < 0) throw new IllegalArgumentException("Negative tick delta");
        if (!healthy || elapsedMillis == 0) return Map.of();
        Map<String, PlaybackSnapshot> changed=new HashMap<>();
        for (var entry : sessions.entrySet()) {
            Session s=entry.getValue(); if (s.status != Status.PLAYING) continue;
            // The offset of every playing session moves, so dirty is set even without a slide
            // change; nothing is saved here.
            PlaybackSnapshot before=capture(s); boolean transition=advanceTime(s,elapsedMillis); dirty=true;
            // Only slide changes raise the revision and fire a change event, flagged as timed.
            if (transition) { s.revision=increment(s.revision); PlaybackSnapshot after=capture(s); changed.put(entry.getKey(),after); ScreenEvents.playbackChanged(entry.getKey(),before,after,true); }
        }
        return Map.copyOf(changed);
    }

    /**
     * Consumes elapsed time slide by slide and reports whether any slide boundary was crossed.
     */
    private static boolean advanceTime(Session state,long elapsed) {
        boolean transition=false;
        while (state.status == Status.PLAYING && elapsed > 0) {
            PlaylistSlide slide=state.current();
            // A playing session with nothing to show is stopped.
            if (slide == null) { state.stop(); return true; }
            long remaining=slide.durationMillis()-state.offset;
            // The shortcuts below apply only to a plain playlist with no queue, queued slide or
            // announcement.
            if (!state.announcement && state.queue.isEmpty() && state.queuedSlide == null) {
                if (state.repeat == RepeatMode.CURRENT) {
                    // Repeat CURRENT wraps the offset within one slide; e.g. duration 5000, offset
                    // 1000, elapsed 12000: 12000 % 5000 = 2000, the offset becomes 3000, and a
                    // transition is reported since 12000 >= the 4000 remaining.
                    transition |= elapsed >= remaining; state.offset=(state.offset+elapsed % slide.durationMillis())%slide.durationMillis(); return transition;
                }
                // At a slide start under repeat LIST, whole cycles are skipped in one step; e.g.
                // durations 3000 and 2000 make a 5000 cycle, so elapsed 12000 becomes 2000 with
                // the position unchanged.
                if (state.repeat == RepeatMode.LIST && state.offset == 0) {
                    long cycle=state.slides.stream().mapToLong(PlaylistSlide::durationMillis).sum();
                    if (cycle > 0 && elapsed >= cycle) { transition=true; elapsed %= cycle; if (elapsed == 0) return transition; }
                }
            }
            // Time that fits inside the current slide only moves the offset.
            if (elapsed < remaining) { state.offset += elapsed; break; }
            // Otherwise the rest of this slide is used up, a timed advance runs, and the loop goes
            // on with the remainder on the next slide.
            elapsed -= remaining; state.advance(false); transition=true;
        }
        return transition;
    }

    /**
     * Playlist, cursor, modes and queue come from the base session; status, offset and the shown
     * slide come from the outer one, and the queued flag is set only for a queued slide outside an
     * announcement.
     */
    private static PlaybackSnapshot capture(Session state) {
        Session base = state.base();
        return new PlaybackSnapshot(state.status, base.sourceOwner, base.sourceId, base.slides,
                base.slideIndex(), state.offset, base.repeat, base.shuffle, base.queue,
                !state.announcement && state.queuedSlide != null, state.announcement,
                state.current(), upcoming(state), state.revision);
    }

    /**
     * Previews up to two distinct images, other than the current one, by running timed advances on
     * a copy.
     */
    private static List<UUID> upcoming(Session state) {
        if (state.status == Status.STOPPED) return List.of();
        // The scan runs on a copy forced to PLAYING, so the live session does not change.
        Session scan=state.copy(); scan.status=Status.PLAYING; UUID current=state.current().image(); List<UUID> result=new ArrayList<>();
        // The loop has a fixed step cap and ends early once two images are found.
        for (int i=0; i<322 && result.size()<2; i++) {
            scan.advance(false); if (scan.status == Status.STOPPED) break; PlaylistSlide next=scan.current();
            if (next != null && !next.image().equals(current) && !result.contains(next.image())) result.add(next.image());
            if (scan.status == Status.PAUSED) scan.status=Status.PLAYING;
            // A plain playlist under repeat CURRENT would only show the same slide again, so
            // scanning stops.
            if (!scan.announcement && scan.queue.isEmpty() && scan.queuedSlide==null && scan.repeat==RepeatMode.CURRENT) break;
        }
        return List.copyOf(result);
    }

    /** Removes the playback session stored under the key. */
    public synchronized void removeNetwork(String key) { removeNetworkIf(key,()->true); }

    /** Runs only after durable removal; a false result restores the session and persists that rollback. */
    public synchronized boolean removeNetworkIf(String key,BooleanSupplier selection) {
        // Unlike the other mutators, an unhealthy store throws here instead of returning false.
        if (!healthy) throw new IllegalStateException("Screen playlist store is unavailable");
        Session old=sessions.remove(key);
        // With no session there is nothing to persist; the selection result is returned as it is.
        if (old==null) return selection.getAsBoolean();
        boolean wasDirty=dirty; dirty=true;
        // The removal is saved before selection runs; a save failure puts the session back.
        try { save(); } catch (RuntimeException e){ sessions.put(key,old); dirty=wasDirty; throw e; }
        boolean removed;
        // If selection throws, the session is put back and saved; if that save fails as well, its
        // exception is attached and the store is marked unhealthy.
        try { removed=selection.getAsBoolean(); }
        catch (RuntimeException e){ sessions.put(key,old); dirty=true; try { save(); } catch (RuntimeException s){ e.addSuppressed(s); healthy=false; } throw e; }
        // A false selection restores the session and saves it again.
        if (!removed) { sessions.put(key,old); dirty=true; save(); return false; }
        // The change event fires only when the removal stands.
        ScreenEvents.playbackChanged(key, capture(old), PlaybackSnapshot.EMPTY, false); return true;
    }

    /** Atomically removes an image from all libraries and live playback sessions. */
    public synchronized boolean purgeImage(UUID image) {
        Objects.requireNonNull(image);
        if (!healthy) throw new IllegalStateException("Screen playlist store is unavailable");
        // Shallow copies of both maps let a failed save restore every entry, since the edits below
        // replace entries rather than changing the old snapshots or sessions.
        Map<UUID,PlaylistLibrarySnapshot> oldLibraries=new HashMap<>(libraries);
        Map<String,Session> oldSessions=new HashMap<>(sessions);
        boolean changed=false;
        for (var entry : libraries.entrySet()) {
            // Every playlist is rebuilt, but the library is replaced, at revision plus one, only
            // when some slide was dropped.
            PlaylistLibrarySnapshot library=entry.getValue(); List<NamedPlaylist> next=new ArrayList<>(); boolean edit=false;
            for (NamedPlaylist playlist : library.playlists()) {
                List<PlaylistSlide> slides=playlist.slides().stream().filter(slide->!slide.image().equals(image)).toList();
                edit |= slides.size()!=playlist.slides().size(); next.add(new NamedPlaylist(playlist.id(),playlist.name(),slides)); }
            if (edit) { entry.setValue(new PlaylistLibrarySnapshot(increment(library.revision()),next)); changed=true; }
        }
        for (var entry : sessions.entrySet()) {
            // Each session is purged on a copy and replaced only when purge reports a change.
            Session next=entry.getValue().copy(); if (purge(next,image)) { next.revision=increment(next.revision); entry.setValue(next); changed=true; }
        }
        // Nothing referenced the image: no save and no events.
        if (!changed) return false;
        boolean wasDirty=dirty; dirty=true;
        try { save(); } catch (RuntimeException e) { libraries.clear(); libraries.putAll(oldLibraries); sessions.clear(); sessions.putAll(oldSessions);
            dirty=wasDirty; throw e; }
        // Events go out after the save for every session, including sessions the purge left
        // unchanged.
        for (var entry : sessions.entrySet()) {
            Session old=oldSessions.get(entry.getKey()); if (old != null) ScreenEvents.playbackChanged(entry.getKey(),capture(old),capture(entry.getValue()),false); }
        return true;
    }

    /**
     * Removes the image from one session and reports whether anything changed, keeping the cursor,
     * queue and status consistent.
     */
    private static boolean purge(Session state,UUID image) {
        // During an announcement the interrupted session is purged too; if the announced slide
        // itself shows the image, the announcement ends.
        if (state.announcement) { boolean suspended=purge(state.suspended,image);
            if (state.queuedSlide.image().equals(image)) { state.restore(); return true; } return suspended; }
        boolean removed=state.queue.removeIf(slide->slide.image().equals(image));
        boolean currentQueued=state.queuedSlide!=null&&state.queuedSlide.image().equals(image);
        // canonical means the playlist slide at the cursor shows the image; base means that slide
        // is also the one on screen.
        int oldCurrent=state.slideIndex(); boolean canonical=oldCurrent>=0&&state.slides.get(oldCurrent).image().equals(image);
        boolean base=state.queuedSlide==null&&canonical;
        List<PlaylistSlide> slides=new ArrayList<>(); int[] mapping=new int[state.slides.size()]; Arrays.fill(mapping,-1);
        // mapping sends old playlist indices to new ones, and -1 for removed slides.
        for (int i=0;i<state.slides.size();i++){ PlaylistSlide slide=state.slides.get(i); if(!slide.image().equals(image)) { mapping[i]=slides.size(); slides.add(slide); } }
        if (slides.size()!=state.slides.size()) { removed=true; List<Integer> order=new ArrayList<>(); int cursor=-1;
            // Order is remapped, and the cursor moves to the last surviving entry at or before it.
            // E.g. order [2,0,1], cursor 1, slide 0 removed: mapping [-1,0,1] gives order [1,0]
            // and cursor 0, and the advance below moves to cursor 1, the old slide 1.
            for (int old=0; old<state.order.size(); old++) { int next=mapping[state.order.get(old)]; if(next>=0) { order.add(next); if(old<=state.cursor)cursor=order.size()-1; } }
            state.slides=List.copyOf(slides); state.order=List.copyOf(order); state.cursor=cursor; }
        // When a queued slide covers a removed cursor slide, the next advance must step forward
        // rather than repeat the earlier slide now under the cursor.
        if (canonical&&state.queuedSlide!=null) state.advanceCanonicalOnce=true;
        if (currentQueued) { state.queuedSlide=null; removed=true; }
        // A removed on-screen slide is replaced by advancing, explicitly when the cursor slide
        // went so repeat CURRENT cannot hold it; a paused session stays paused.
        if ((base||currentQueued) && state.status != Status.STOPPED) { Status before=state.status; state.advance(canonical);
            if (before == Status.PAUSED && state.status == Status.PLAYING) state.status=Status.PAUSED; }
        return removed;
    }

    /**
     * Points the service at the store in a world directory and loads it; a repeat call with the
     * same path while healthy does nothing.
     */
    public synchronized void init(Path worldRoot) {
        Path target=Objects.requireNonNull(worldRoot).resolve(FILE_NAME).toAbsolutePath().normalize();
        // healthy stays false until loading succeeds, so a failed init leaves the service refusing
        // mutations.
        if (healthy && target.equals(file)) return; healthy=false;
        Loaded loaded;
        // No primary and no backup means a new, empty store.
        if (!Files.exists(target) && !Files.exists(backup(target))) loaded = new Loaded(Map.of(), Map.of());
        else try { loaded=read(target); } catch (Exception primaryFailure) {
            // If the primary cannot be read, the backup is loaded and copied over the primary; if
            // both fail, nothing is written.
            try { loaded=read(backup(target)); atomicWrite(target, Files.readAllBytes(backup(target))); }
            catch (Exception backupFailure) { backupFailure.addSuppressed(primaryFailure); throw new IllegalStateException("Screen playlists and backup are unreadable; refusing to overwrite saved data", backupFailure); }
        }
        // Replaces all in-memory state, then forces one save so the file is rewritten in the
        // current version.
        libraries.clear(); libraries.putAll(loaded.libraries()); sessions.clear(); sessions.putAll(loaded.sessions());
        file=target; healthy=true; dirty=true;
        try { save(); } catch (RuntimeException e) { healthy=false; throw e; }
    }

    /**
     * Writes only when dirty; throws IllegalStateException when unhealthy or on an I/O failure.
     */
    public synchronized void save() {
        if (!healthy) throw new IllegalStateException("Screen playlist store is unavailable");
        if (!dirty || file == null) return;
        try {
            byte[] bytes=encode(); Files.createDirectories(file.getParent());
            // The current file is copied to the .bak before the new bytes replace it, so the
            // backup holds the previous save; on a first save both get the new bytes.
            if (Files.exists(file)) atomicWrite(backup(file), Files.readAllBytes(file)); else atomicWrite(backup(file), bytes);
            atomicWrite(file, bytes); dirty=false;
        } catch (IOException e) { throw new IllegalStateException("Cannot persist screen playlists", e); }
    }

    private record Loaded(Map<UUID, PlaylistLibrarySnapshot> libraries, Map<String, Session> sessions) {}

    /**
     * Writes owners and session keys in sorted order, so equal state gives equal bytes, then
     * prefixes the header.
     */
    private byte[] encode() throws IOException {
        ByteArrayOutputStream bytes=new ByteArrayOutputStream();
        // The payload limit leaves room for the 20-byte frame header.
        try (DataOutputStream out=new DataOutputStream(new FilterOutputStream(bytes) {
            // reserve counts payload bytes and throws once the total would exceed MAX_STORE_BYTES
            // less the header.
            private int count; private void reserve(int length) throws IOException {
                if (length < 0 || count > MAX_STORE_BYTES-20-length) throw new IOException("Playlist store exceeds size limit"); count += length; }
            @Override public void write(int b) throws IOException { reserve(1); out.write(b); }
            @Override public void write(byte[] data,int offset,int length) throws IOException { reserve(length); out.write(data,offset,length); } })) {
            out.writeInt(libraries.size());
            for (UUID owner:libraries.keySet().stream().sorted().toList()) {
                writeUuid(out,owner); PlaylistLibrarySnapshot library=libraries.get(owner);
                out.writeLong(library.revision()); out.writeInt(library.playlists().size());
                for(NamedPlaylist playlist:library.playlists()){ writeUuid(out,playlist.id()); out.writeUTF(playlist.name()); writeSlides(out,playlist.slides()); }
            }
            out.writeInt(sessions.size());
            for(String key:sessions.keySet().stream().sorted().toList()){ out.writeUTF(key); writeSession(out,sessions.get(key)); }
        }
        byte[] payload=bytes.toByteArray(); CRC32 crc=new CRC32(); crc.update(payload);
        ByteArrayOutputStream framed=new ByteArrayOutputStream(payload.length+20);
        // Header: magic, version, payload length and the CRC32 as a long, 4+4+4+8 = 20 bytes.
        try(DataOutputStream out=new DataOutputStream(framed)){ out.writeInt(MAGIC); out.writeInt(VERSION); out.writeInt(payload.length); out.writeLong(crc.getValue()); out.write(payload); }
        return framed.toByteArray();
    }

    /**
     * Reads a whole file and returns the parsed state, raising IOException for any size, framing,
     * checksum, count, duplicate, validation or trailing-data problem.
     */
    private static Loaded read(Path source) throws IOException {
        long byteCount=Files.size(source);
        if (byteCount < 20 || byteCount > MAX_STORE_BYTES) throw new IOException("Invalid playlist store size");
        byte[] data=Files.readAllBytes(source);
        try (DataInputStream framed=new DataInputStream(new ByteArrayInputStream(data))) {
            if(framed.readInt()!=MAGIC)throw new IOException("Unsupported playlist store");
            int version=framed.readInt(); if(version!=1&&version!=VERSION)throw new IOException("Unsupported playlist store");
            int payloadSize=framed.readInt(); long checksum=framed.readLong();
            // The stored length must match the file size exactly.
            if(payloadSize!=data.length-20)throw new IOException("Invalid playlist framing");
            byte[] payload=framed.readNBytes(payloadSize); CRC32 crc=new CRC32(); crc.update(payload);
            if(crc.getValue()!=checksum)throw new IOException("Playlist checksum mismatch");
            try (DataInputStream in=new DataInputStream(new ByteArrayInputStream(payload))) {
        Map<UUID, PlaylistLibrarySnapshot> libraries=new HashMap<>();
        for(int count=count(in,MAX_OWNERS);count>0;count--) {
            UUID owner=readUuid(in); long revision=in.readLong(); List<NamedPlaylist> playlists=new ArrayList<>();
            for(int i=count(in,PlaylistLibrarySnapshot.MAX_PLAYLISTS);i>0;i--)playlists.add(new NamedPlaylist(readUuid(in),in.readUTF(),readSlides(in,NamedPlaylist.MAX_SLIDES)));
            // A repeated owner UUID makes the file invalid.
            if(libraries.put(owner,new PlaylistLibrarySnapshot(revision,playlists))!=null)throw new IOException("Duplicate owner");
        }
        Map<String, Session> sessions=new HashMap<>();
        for(int count=count(in,MAX_NETWORKS);count>0;count--){
            // Keys are rechecked with validKey and must be unique.
            String key=in.readUTF(); if(!validKey(key)||sessions.put(key,readSession(in,0, version))!=null)throw new IOException("Invalid playback key");
        }
        // Leftover bytes after the last session reject the file.
        if(in.available()!=0)throw new IOException("Trailing playlist data");
        return new Loaded(libraries,sessions);
            } }
        catch (IllegalArgumentException | NullPointerException e) { throw new IOException("Invalid playlist data", e); }
    }

    /**
     * Field order here must match readSession; the suspended session follows its announcement, one
     * level deep.
     */
    private static void writeSession(DataOutputStream out,Session state) throws IOException {
        out.writeBoolean(state.ownsContent); writeNullableUuid(out,state.sourceOwner); writeNullableUuid(out,state.sourceId); writeSlides(out,state.slides);
        out.writeInt(state.order.size()); for(int index:state.order)out.writeInt(index);
        out.writeInt(state.cursor); out.writeLong(state.offset); out.writeByte(state.status.ordinal()); out.writeByte(state.repeat.ordinal());
        out.writeBoolean(state.shuffle); out.writeLong(state.shuffleSeed); writeSlides(out,state.queue);
        out.writeBoolean(state.queuedSlide != null); if(state.queuedSlide != null)writeSlide(out,state.queuedSlide);
        out.writeBoolean(state.advanceCanonicalOnce); out.writeLong(state.revision); out.writeBoolean(state.announcement);
        if(state.announcement)writeSession(out,state.suspended);
    }

    /**
     * depth guards nesting; anything past one suspended level is rejected.
     */
    private static Session readSession(DataInputStream in,int depth, int version) throws IOException {
        if(depth>1)throw new IOException("Nested announcement");
        // Version 1 files have no ownsContent byte, and the short-circuit skips reading one.
        Session state=new Session(); state.ownsContent=version>=2 && in.readBoolean();
        state.sourceOwner=readNullableUuid(in); state.sourceId=readNullableUuid(in); state.slides=readSlides(in,NamedPlaylist.MAX_SLIDES);
        List<Integer> order=new ArrayList<>(); for(int i=count(in,NamedPlaylist.MAX_SLIDES);i>0;i--)order.add(in.readInt()); state.order=List.copyOf(order);
        state.cursor=in.readInt(); state.offset=in.readLong(); state.status=value(Status.values(),in.readUnsignedByte()); state.repeat=value(RepeatMode.values(),in.readUnsignedByte());
        state.shuffle=in.readBoolean(); state.shuffleSeed=in.readLong(); state.queue=new ArrayList<>(readSlides(in,MAX_QUEUE));
        state.queuedSlide=in.readBoolean()?readSlide(in):null; state.advanceCanonicalOnce=in.readBoolean(); state.revision=in.readLong();
        state.announcement=in.readBoolean(); if(state.announcement)state.suspended=readSession(in,depth+1, version);
        // For version 1 files a session counts as owned when it is not stopped or has slides.
        if(version==1)state.ownsContent=state.status!=Status.STOPPED||!state.slides.isEmpty();
        // validateSession throws IllegalArgumentException, which read turns into IOException.
        validateSession(state,depth); return state;
    }

    /**
     * Checks the invariants the rest of the class relies on and throws IllegalArgumentException on
     * the first violation.
     */
    private static void validateSession(Session state, int depth) {
        // Owner and id must both be null or both be set, slides need a source, and a pending
        // advanceCanonicalOnce needs a queued slide.
        if (depth > 1 || state.revision < 0 || state.offset < 0 || state.slides.size() > NamedPlaylist.MAX_SLIDES
                || state.order.size() != state.slides.size() || state.cursor < -1 || state.cursor >= state.order.size()
                || state.queue.size() > MAX_QUEUE || state.status == null || state.repeat == null
                || (state.sourceOwner == null) != (state.sourceId == null)
                || (!state.slides.isEmpty() && state.sourceOwner == null)
                || (state.advanceCanonicalOnce && state.queuedSlide == null))
            throw new IllegalArgumentException("Invalid playback state");
        Set<Integer> seen=new HashSet<>();
        // order must be a permutation of slide indices: in range and without repeats.
        for(int index:state.order)if(index<0||index>=state.slides.size()||!seen.add(index))throw new IllegalArgumentException("Invalid shuffle order");
        // Without shuffle, order must be the identity.
        if(!state.shuffle)for(int i=0;i<state.order.size();i++)if(state.order.get(i)!=i)throw new IllegalArgumentException("Invalid canonical order");
        // An announcement carries only its queued slide, with no playlist or queue, and is never
        // stopped.
        if(state.announcement!=(state.suspended!=null)||state.announcement&&(state.queuedSlide==null||!state.slides.isEmpty()||!state.queue.isEmpty()||state.status==Status.STOPPED))
            throw new IllegalArgumentException("Invalid announcement");
        if(state.suspended!=null)validateSession(state.suspended,depth+1);
        PlaylistSlide current=state.current();
        // A playing or paused session must show a slide with the offset inside its duration; a
        // stopped one must be fully reset.
        if(state.status!=Status.STOPPED&&(current==null||state.offset>=current.durationMillis())
                ||state.status==Status.STOPPED&&(state.offset!=0||state.cursor!=-1||state.queuedSlide!=null))
            throw new IllegalArgumentException("Invalid playback offset");
    }

    /**
     * Maps a stored ordinal back to an enum constant, rejecting out-of-range values.
     */
    private static <E> E value(E[] values,int ordinal) throws IOException { if(ordinal<0||ordinal>=values.length)throw new IOException("Invalid playback enum"); return values[ordinal]; }

    private static void writeSlides(DataOutputStream out,List<PlaylistSlide> slides) throws IOException { out.writeInt(slides.size()); for(PlaylistSlide slide:slides)writeSlide(out,slide); }

    private static List<PlaylistSlide> readSlides(DataInputStream in,int max) throws IOException { List<PlaylistSlide> result=new ArrayList<>(); for(int i=count(in,max);i>0;i--)result.add(readSlide(in)); return List.copyOf(result); }

    private static void writeSlide(DataOutputStream out,PlaylistSlide slide) throws IOException { writeUuid(out,slide.image()); out.writeLong(slide.durationMillis()); }

    private static PlaylistSlide readSlide(DataInputStream in) throws IOException { return new PlaylistSlide(readUuid(in),in.readLong()); }

    /**
     * Each stored count is checked against max before any list is filled.
     */
    private static int count(DataInputStream in,int max) throws IOException { int value=in.readInt(); if(value<0||value>max)throw new IOException("Invalid collection count"); return value; }

    private static void writeUuid(DataOutputStream out,UUID id) throws IOException { out.writeLong(id.getMostSignificantBits()); out.writeLong(id.getLeastSignificantBits()); }

    private static UUID readUuid(DataInputStream in) throws IOException { return new UUID(in.readLong(), in.readLong()); }

    private static void writeNullableUuid(DataOutputStream out,UUID id) throws IOException { out.writeBoolean(id != null); if(id != null)writeUuid(out,id); }

    private static UUID readNullableUuid(DataInputStream in) throws IOException { return in.readBoolean()?readUuid(in):null; }

    /**
     * Revisions raise ArithmeticException at Long.MAX_VALUE instead of wrapping negative.
     */
    private static long increment(long value) {
        return Math.addExact(value, 1L);
    }

    /**
     * network/ keys take 1 to 64 letters, digits or . _ : -; display/ keys must hold a UUID in
     * exactly the form UUID.toString gives, so uppercase hex is refused.
     */
    private static boolean validKey(String key) { if(key==null)return false; if(key.startsWith("network/"))return key.substring(8).matches("[A-Za-z0-9._:-]{1,64}"); if(key.startsWith("display/"))try{return key.equals("display/"+UUID.fromString(key.substring(8)));}catch(IllegalArgumentException e){return false;} return false; }

    /**
     * The backup is a .bak sibling of the store.
     */
    private static Path backup(Path source) { return source.resolveSibling(source.getFileName()+".bak"); }

    /**
     * Writes to a .tmp sibling, forces it to disk, then moves it over the target atomically; a
     * filesystem without atomic moves causes an IOException.
     */
    private static void atomicWrite(Path target,byte[] bytes) throws IOException { Path temporary=target.resolveSibling(target.getFileName()+".tmp");
        try (FileChannel channel=FileChannel.open(temporary,StandardOpenOption.CREATE,StandardOpenOption.TRUNCATE_EXISTING,StandardOpenOption.WRITE)) {
            ByteBuffer data=ByteBuffer.wrap(bytes); while(data.hasRemaining())channel.write(data); channel.force(true); }
        try { Files.move(temporary,target,StandardCopyOption.ATOMIC_MOVE,StandardCopyOption.REPLACE_EXISTING); }
        catch (AtomicMoveNotSupportedException e) { throw new IOException("Atomic playlist persistence is not supported by this filesystem", e); }
    }
}
