/*
 * Keeps one process-wide slideshow service for the current world and drives it from the server
 * tick, pushing changes in a network's current image into the screen registry. PENDING_CONTENT is
 * the shared set of keys whose shown content may be stale; init, tick and the mutation paths fill
 * and drain it, and a key stays in it when reconciling throws, so a later tick retries. handle
 * parses a client JSON request, checks rate, reach and permissions, applies one library or
 * playback action and replies with a view of the resulting state. init must succeed before the
 * other entry points act, and shutdown saves and clears everything.
 */
package com.quavazo.simplyscreens.helpers;

import com.quavazo.simplyscreens.ScreenNetworkService;
import com.quavazo.simplyscreens.ScreenRegistry;
import com.quavazo.simplyscreens.SimplyScreens;
import com.quavazo.simplyscreens.blocks.entities.ScreenBlockEntity;
import com.quavazo.simplyscreens.network.PacketRegistries;
import com.quavazo.simplyscreens.network.ScreenPlaylistS2CPacket;
import com.quavazo.simplyscreens.playlist.NamedPlaylist;
import com.quavazo.simplyscreens.playlist.PlaybackSnapshot;
import com.quavazo.simplyscreens.playlist.PlaybackTickClock;
import com.quavazo.simplyscreens.playlist.PlaylistLibrarySnapshot;
import com.quavazo.simplyscreens.playlist.PlaylistSlide;
import com.quavazo.simplyscreens.playlist.PlaylistWire;
import com.quavazo.simplyscreens.playlist.RepeatMode;
import com.quavazo.simplyscreens.playlist.ScreenPlaylistService;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ScreenPlaylistRuntime {
   /**
    * Null until init succeeds and again after shutdown; the other entry points treat null as not
    * running and do nothing.
    */
   private static ScreenPlaylistService service;
   /**
    * lastSave, lastPrefetch and lastError hold System.nanoTime stamps, and zero means never.
    * Because init zeroes lastSave and lastPrefetch, the first tick after a new world saves and
    * prefetches at once.
    */
   private static long lastSave;
   private static long lastPrefetch;
   private static long lastError;
   private static final PlaybackTickClock CLOCK = new PlaybackTickClock();
   private static Path worldRoot;
   /**
    * Insertion-ordered, so tick drains the oldest keys first. A key removed and then re-added
    * after a failure moves to the back of the set.
    */
   private static final Set<String> PENDING_CONTENT = new LinkedHashSet<>();
   /**
    * Per-player rate state: index 0 is the wall-clock second, and index 1 is the number of
    * requests counted in that second.
    */
   private static final Map<UUID, long[]> REQUEST_BUDGET = new HashMap<>();

   private ScreenPlaylistRuntime() {
   }

   public static ScreenPlaylistService service() {
      return service;
   }

   public static void init(Path root) {
      Path normalized = root.toAbsolutePath().normalize();
      // Rebuilds only when nothing is running, the service reports unhealthy, or the normalized
      // root differs. A repeat call for the same healthy world does nothing.
      if (service == null || !service.healthy() || !normalized.equals(worldRoot)) {
         // Old state is cleared before the new service is built, so if next.init throws, the
         // runtime is left stopped rather than still pointing at the previous service.
         service = null;
         worldRoot = null;
         PENDING_CONTENT.clear();
         ScreenPlaylistService next = new ScreenPlaylistService();
         next.init(root);
         service = next;
         worldRoot = normalized;
         CLOCK.reset();
         lastSave = 0L;
         lastPrefetch = 0L;
         REQUEST_BUDGET.clear();
         // Every network the restored service reports is queued before any is applied, so those
         // whose apply throws stay pending for tick to retry.
         PENDING_CONTENT.addAll(next.reconciliationSnapshots().keySet());
         for (String key : List.copyOf(PENDING_CONTENT)) {
            try {
               apply(key, next.snapshot(key));
               PENDING_CONTENT.remove(key);
            } catch (RuntimeException failure) {
               SimplyScreens.LOGGER.error("Restored slideshow content could not be reconciled; will retry", failure);
            }
         }
      }
   }

   public static void shutdown() {
      try {
         if (service != null) {
            service.save();
         }
      } finally {
         service = null;
         worldRoot = null;
         CLOCK.reset();
         REQUEST_BUDGET.clear();
         PENDING_CONTENT.clear();
      }
   }

   public static void tick(MinecraftServer server) {
      if (service != null) {
         long now = System.nanoTime();
         long elapsed = CLOCK.advance(server.getTickCount());
         try {
            // Keys the service reports as changed by this advance join the pending set, behind any
            // keys already waiting.
            PENDING_CONTENT.addAll(service.tick(elapsed).keySet());
            RuntimeException failed = null;
            // At most 32 keys are reconciled per tick, taken from a copy so the set can change
            // inside the loop. For example, with 40 pending, 8 wait for the next tick.
            for (String key : List.copyOf(PENDING_CONTENT).stream().limit(32L).toList()) {
               PENDING_CONTENT.remove(key);
               try {
                  apply(key, service.snapshot(key));
               } catch (RuntimeException failure) {
                  PENDING_CONTENT.add(key); // retried after the other keys; prefetch and save still run
                  failed = failure;
               }
            }
            // 2_000_000_000 ns is 2 seconds between access prefetches; saves below use 5 seconds.
            if (lastPrefetch == 0L || now - lastPrefetch >= 2_000_000_000L) {
               ScreenAccessService.prefetch(server);
               lastPrefetch = now;
            }
            if (lastSave == 0L || now - lastSave >= 5_000_000_000L) {
               service.save();
               lastSave = now;
               // Rate entries for players no longer online are dropped on the save cadence, so the
               // map does not keep every player ever seen.
               REQUEST_BUDGET.keySet().removeIf(id -> server.getPlayerList().getPlayer(id) == null);
            }
            // The last apply failure is rethrown only after prefetch and save have run. The catch
            // below logs it, and any failure from tick, prefetch or save, at most once per 5
            // seconds.
            if (failed != null) throw failed;
         } catch (RuntimeException failure) {
            if (lastError == 0L || now - lastError >= 5_000_000_000L) {
               SimplyScreens.LOGGER.error("Slideshow persistence/reconciliation failed; will retry", failure);
               lastError = now;
            }
         }
      }
   }

   private static void apply(String key, PlaybackSnapshot snapshot) {
      // The registry is touched only while the service manages content for this key and the
      // network still exists; otherwise the snapshot is ignored.
      if (service.managesContent(key) && ScreenRegistry.networks().snapshot(key) != null) {
         ScreenRegistry.reconcileContent(key, snapshot.currentImage());
      }
   }

   public static void reconcile(String key) {
      if (service != null) {
         // The key is added before apply and removed only after it returns, so an apply that
         // throws leaves the key pending for tick to retry.
         PENDING_CONTENT.add(key);
         apply(key, service.snapshot(key));
         PENDING_CONTENT.remove(key);
      }
   }
   public static void stop(String key) {
      if (service != null) {
         // Drops the network's playback from the service and forgets any pending reconcile, so
         // tick will not push content for it again.
         service.removeNetwork(key);
         PENDING_CONTENT.remove(key);
      }
   }

   public static void invalidateAccess(String accessKey) {
      if (service != null) {
         for (var key : service.snapshots().keySet()) {
            // A key is related if it is the access key itself, or a display/ key whose display
            // belongs to a screen on that access network; every related key has its playback
            // stopped.
            boolean related = key.equals(accessKey);
            if (!related && key.startsWith("display/")) {
               ScreenNetworkService.DisplayState display = ScreenRegistry.networks().displayState(UUID.fromString(key.substring("display/".length())));
               related = display != null && !display.screenId().isEmpty() && ScreenNetworkService.network(display.screenId()).equals(accessKey);
            }
            if (related) stop(key);
         }
      }
   }

   public static void purgeImage(UUID image) {
      if (service != null) {
         // before is captured so that only keys whose current image changed because of the purge
         // are reconciled. A key with no earlier entry is compared against the image of
         // PlaybackSnapshot.EMPTY.
         Map<String, PlaybackSnapshot> before = service.snapshots();
         service.purgeImage(image);
         service.snapshots().forEach((key, state) -> {
            if (!Objects.equals(before.getOrDefault(key, PlaybackSnapshot.EMPTY).currentImage(), state.currentImage())) {
               PENDING_CONTENT.add(key);
               apply(key, state);
               PENDING_CONTENT.remove(key);
            }
         });
      }
   }

   public static boolean upcoming(String key, UUID image) {
      // False when nothing is running; otherwise it reports whether the image is among the key's
      // upcoming images.
      return service != null && service.snapshot(key).upcomingImages().contains(image);
   }

   // Allows each player at most 12 playlist requests per wall-clock second.
   private static boolean budget(ServerPlayer player) {
      // For example, the 13th call within one second returns false, and the first call in the next
      // second resets the count and returns true.
      long second = System.nanoTime() / 1_000_000_000L;
      long[] count = REQUEST_BUDGET.computeIfAbsent(player.getUUID(), ignored -> new long[]{second, 0});
      if (count[0] != second) {
         count[0] = second;
         count[1] = 0;
      }
      return ++count[1] <= 12L;
   }

   public static void handle(ServerPlayer player, BlockPos pos, String json) {
      // Requests are silently dropped with no reply when the runtime is stopped, the budget is
      // spent, the screen is out of reach, the player lacks both VIEW and CONTROL, or the JSON
      // does not parse.
      if (service != null && budget(player)) {
         ScreenBlockEntity screen = ScreenPacketSecurity.nearby(player, pos);
         if (screen != null) {
            boolean viewAllowed = ScreenAccessService.allowed(player, screen, ScreenNetworkService.Permission.VIEW);
            boolean control = ScreenAccessService.allowed(player, screen, ScreenNetworkService.Permission.CONTROL);
            if (viewAllowed || control) {
               PlaylistWire.Request request;
               try {
                  request = PlaylistWire.Request.parse(json);
               } catch (RuntimeException invalid) {
                  return;
               }
               String key = screen.contentKey();
               UUID actor = player.getUUID();
               UUID selected = request.playlist();
               // GET counts as success without changing state. Any other action also needs
               // CONTROL, a key matching this screen's content key and the current network
               // revision; otherwise it falls through to the reply with success false.
               boolean success = "GET".equals(request.action());
               if (!success && control && key.equals(request.key()) && ScreenAccessService.state(screen).revision() == request.networkRevision()) {
                  try {
                     // Captured so that playback actions only push content when the shown image
                     // actually changes.
                     UUID previousImage = service.snapshot(key).currentImage();
                     PlaylistLibrarySnapshot library = service.library(actor);
                     NamedPlaylist saved = library.find(selected);
                     // A mutable copy of the selected playlist's slides, or an empty list when no
                     // saved playlist matches.
                     List<PlaylistSlide> slides = saved == null ? new ArrayList<>() : new ArrayList<>(saved.slides());
                     long revision = request.libraryRevision();
                     long playback = request.playbackRevision();
                     switch (request.action()) {
                        case "CREATE" -> {
                           selected = service.create(actor, request.value(), revision);
                           success = selected != null;
                        }
                        case "RENAME" -> success = service.rename(actor, selected, request.value(), revision);
                        case "DUPLICATE" -> {
                           selected = service.duplicate(actor, selected, request.value(), revision);
                           success = selected != null;
                        }
                        case "DELETE" -> success = service.delete(actor, selected, revision);
                        // Edits apply to the copy and are saved through replaceSlides with the
                        // library revision. A bad index throws IndexOutOfBoundsException, which
                        // the catch below turns into a failure. MOVE example: [A,B,C] with index 0
                        // and destination 2 becomes [B,C] and then [B,C,A].
                        case "ADD", "DURATION", "REMOVE", "MOVE" -> {
                           if (saved != null) {
                              int index = request.index();
                              switch (request.action()) {
                                 case "ADD" -> {
                                    // A failure here surfaces as IllegalArgumentException and is
                                    // caught below as an invalid request.
                                    if (!ScreenAccessService.library(player, request.image())) {
                                       throw new IllegalArgumentException("Image is not in your library");
                                    }
                                    slides.add(new PlaylistSlide(request.image(), request.durationMillis()));
                                 }
                                 case "DURATION" -> slides.set(index, new PlaylistSlide(slides.get(index).image(), request.durationMillis()));
                                 case "REMOVE" -> slides.remove(index);
                                 case "MOVE" -> {
                                    PlaylistSlide slide = slides.remove(index);
                                    slides.add(request.destination(), slide);
                                 }
                              }
                              success = service.replaceSlides(actor, selected, slides, revision);
                           }
                        }
                        case "PLAY" -> {
                           // Plays only a non-empty saved playlist whose every image is still in
                           // this player's library.
                           if (saved != null && !saved.slides().isEmpty() && saved.slides().stream().allMatch(s -> ScreenAccessService.library(player, s.image()))) {
                              success = service.play(key, actor, selected, playback);
                           }
                        }
                        case "QUEUE_NEXT", "QUEUE_LAST", "ANNOUNCE" -> {
                           // An image outside the player's library leaves success false without
                           // touching the service.
                           if (ScreenAccessService.library(player, request.image())) {
                              PlaylistSlide slide = new PlaylistSlide(request.image(), request.durationMillis());
                              success = "ANNOUNCE".equals(request.action()) ? service.announce(key, slide, playback) : service.queue(key, slide, "QUEUE_NEXT".equals(request.action()), playback);
                           }
                        }
                        case "CLEAR_QUEUE" -> success = service.clearQueue(key, playback);
                        case "REMOVE_QUEUE" -> success = service.removeQueued(key, request.index(), playback);
                        case "MOVE_QUEUE" -> success = service.moveQueued(key, request.index(), request.destination(), playback);
                        case "REPEAT" -> {
                           PlaybackSnapshot current = service.snapshot(key);
                           // RepeatMode.valueOf throws IllegalArgumentException for an unknown
                           // name, which the catch below turns into a failure; the current shuffle
                           // setting is kept.
                           success = service.modes(key, RepeatMode.valueOf(request.value()), current.shuffle(), playback);
                        }
                        case "SHUFFLE" -> {
                           PlaybackSnapshot current = service.snapshot(key);
                           // Only the exact strings true and false are accepted, because
                           // parseBoolean would quietly read anything else as false.
                           if (Set.of("true", "false").contains(request.value())) {
                              success = service.modes(key, current.repeat(), Boolean.parseBoolean(request.value()), playback);
                           }
                        }
                        // Any other action is passed to the service as a raw command string under
                        // the playback revision.
                        default -> success = service.command(key, request.action(), playback);
                     }
                     // Library edits never change what the screen shows; playback changes are pushed immediately.
                     if (success
                        && !Set.of("CREATE", "RENAME", "DUPLICATE", "DELETE", "ADD", "DURATION", "REMOVE", "MOVE").contains(request.action())
                        && (!Objects.equals(previousImage, service.snapshot(key).currentImage()) || "STOP".equals(request.action()))) {
                        // STOP is pushed even when the image looks unchanged. The add-before-apply
                        // order again leaves the key pending if apply throws.
                        PENDING_CONTENT.add(key);
                        apply(key, service.snapshot(key));
                        PENDING_CONTENT.remove(key);
                     }
                  } catch (IllegalArgumentException | IndexOutOfBoundsException invalid) {
                     success = false;
                  } catch (IllegalStateException failure) {
                     SimplyScreens.LOGGER.error("Playlist mutation could not be persisted", failure);
                     success = false;
                  }
               }
               // The reply reads fresh state. It falls back to the first playlist when the
               // selected one is gone, for example after DELETE.
               PlaylistLibrarySnapshot library = service.library(actor);
               NamedPlaylist saved = library.find(selected);
               if (saved == null && !library.playlists().isEmpty()) {
                  saved = library.playlists().get(0);
               }
               PlaybackSnapshot playback = service.snapshot(key);
               // Status reads ANNOUNCEMENT only while an announcement is playing. A player with
               // CONTROL but not VIEW gets no current image, index -1, offset 0 and empty queue
               // and upcoming lists.
               PlaylistWire.View view = new PlaylistWire.View(
                  key,
                  ScreenAccessService.state(screen).revision(),
                  library.revision(),
                  playback.revision(),
                  request.requestId(),
                  success,
                  control,
                  saved == null ? null : saved.id(),
                  library.playlists().stream().map(p -> new PlaylistWire.Summary(p.id(), p.name(), p.slides().size())).toList(),
                  saved == null ? List.of() : saved.slides().stream().map(ScreenPlaylistRuntime::slide).toList(),
                  playback.announcing() && playback.playing() ? "ANNOUNCEMENT" : playback.status().name(),
                  viewAllowed ? playback.currentImage() : null,
                  viewAllowed ? playback.slideIndex() : -1,
                  viewAllowed ? playback.offsetMillis() : 0L,
                  playback.repeat().name(),
                  playback.shuffle(),
                  viewAllowed ? playback.queue().stream().map(ScreenPlaylistRuntime::slide).toList() : List.of(),
                  viewAllowed ? playback.upcomingImages() : List.of()
               );
               PacketRegistries.sendToPlayer(player, new ScreenPlaylistS2CPacket(pos, view.json()));
               return;
            }
         }
      }
   }

   private static PlaylistWire.Slide slide(PlaylistSlide s) {
      return new PlaylistWire.Slide(s.image(), s.durationMillis());
   }
}
