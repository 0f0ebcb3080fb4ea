/*
 * Checks WorkerTransferCoordinator with capacity 2. Each key holds at most one lease, and starts
 * beyond capacity are refused. Running a queued task frees its slot. An executor that throws
 * propagates the exception without keeping the lease, and a capacity of 0 is rejected.
 */
package com.quavazo.simplyscreens.helpers;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import org.junit.jupiter.api.Test;

class WorkerTransferCoordinatorTest {
    @Test
    void boundsWorkersAndReleasesThemWhenDone() {
        WorkerTransferCoordinator<String> workers = new WorkerTransferCoordinator<>(2);
        // Acts as the executor: tasks are only collected, so their leases stay held until a test
        // runs them by hand.
        List<Runnable> queued = new ArrayList<>();
        assertTrue(workers.tryStart("a", queued::add, () -> {}));
        assertFalse(workers.tryStart("a", queued::add, () -> {}), "one worker per key");
        assertTrue(workers.tryStart("b", queued::add, () -> {}));
        assertFalse(workers.tryStart("c", queued::add, () -> {}), "capacity reached");
        // Running a's task frees its slot, which lets c start.
        queued.get(0).run();
        assertTrue(workers.tryStart("c", queued::add, () -> {}));
        queued.get(1).run();
        assertThrows(RejectedExecutionException.class,
                () -> workers.tryStart("d", task -> { throw new RejectedExecutionException(); }, () -> {}));
        assertTrue(workers.tryStart("d", Runnable::run, () -> {}), "a rejected start leaves no lease behind");
        assertThrows(IllegalArgumentException.class, () -> new WorkerTransferCoordinator<String>(0));
    }
}
