package com.quavazo.simplyscreens.helpers;

import java.util.HashSet;
import java.util.Set;

/** Keeps at most one outstanding request per key, and at most capacity requests in all. */
public final class TransferRequestCoordinator<K> {
   private final Set<K> active = new HashSet<>();
   private final int capacity;

   public TransferRequestCoordinator(int capacity) {
      if (capacity <= 0) {
         throw new IllegalArgumentException("capacity must be positive");
      } else {
         this.capacity = capacity;
      }
   }

   public boolean tryStart(K key, Runnable send) {
      synchronized (this.active) {
         if (this.active.size() >= this.capacity || !this.active.add(key)) {
            return false;
         }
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
