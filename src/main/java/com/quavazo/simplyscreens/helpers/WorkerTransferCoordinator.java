/*
 * Caps how many background workers run at once and allows at most one per key. A slot is reserved
 * under the map's lock before the worker is submitted. It is freed when the worker finishes, or at
 * once if the executor rejects it by throwing.
 */
package com.quavazo.simplyscreens.helpers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public final class WorkerTransferCoordinator<K> {
   private final Map<K, Object> active = new HashMap<>();
   private final int capacity;

   public WorkerTransferCoordinator(int capacity) {
      if (capacity <= 0) {
         throw new IllegalArgumentException("capacity must be positive");
      } else {
         this.capacity = capacity;
      }
   }

   public boolean tryStart(K key, Executor executor, Runnable worker) {
      // Compared by identity, so a late release from an earlier run for the same key cannot free a
      // slot held by a newer run.
      Object lease = new Object();
      synchronized (this.active) {
         if (this.active.size() >= this.capacity || this.active.containsKey(key)) {
            return false;
         }

         this.active.put(key, lease);
      }

      try {
         executor.execute(() -> {
            try {
               worker.run();
            } finally {
               this.release(key, lease);
            }
         });
         return true;
      } catch (RuntimeException | Error exception) {
         this.release(key, lease);
         throw exception;
      }
   }

   // Only removes the entry if it still belongs to this lease.
   private void release(K key, Object lease) {
      synchronized (this.active) {
         this.active.remove(key, lease);
      }
   }
}
