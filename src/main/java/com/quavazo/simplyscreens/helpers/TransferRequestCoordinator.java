package com.quavazo.simplyscreens.helpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.LongSupplier;

/** Keeps at most one outstanding request per key, and at most capacity requests in all; unanswered ones lapse. */
public final class TransferRequestCoordinator<K> {
   private final Map<K, Long> active = new HashMap<>();
   private final int capacity;
   private final long timeoutNanos;
   private final LongSupplier clock;

   public TransferRequestCoordinator(int capacity, Duration timeout, LongSupplier clock) {
      if (capacity <= 0) {
         throw new IllegalArgumentException("capacity must be positive");
      } else {
         this.capacity = capacity;
         this.timeoutNanos = timeout.toNanos();
         this.clock = clock;
      }
   }

   public boolean tryStart(K key, Runnable send) {
      synchronized (this.active) {
         long now = this.clock.getAsLong();
         // A request the server refused or never answered may be sent again once it lapses.
         this.active.values().removeIf(started -> now - started > this.timeoutNanos);
         if (this.active.size() >= this.capacity || this.active.containsKey(key)) {
            return false;
         }

         this.active.put(key, now);
      }

      try {
         send.run();
         return true;
      } catch (RuntimeException | Error exception) {
         this.finish(key);
         throw exception;
      }
   }

   public void finish(K key) {
      synchronized (this.active) {
         this.active.remove(key);
      }
   }

   public void clear() {
      synchronized (this.active) {
         this.active.clear();
      }
   }
}
