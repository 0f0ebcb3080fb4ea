/*
 * Converts block coordinates to chunk-section coordinates with an arithmetic shift.
 */
package com.quavazo.simplyscreens.compat;

/** Chunk-section coordinate helper. */
public final class SectionPos {
    private SectionPos() {
    }

    public static int blockToSectionCoord(int blockCoord) {
        // Floors toward negative infinity: 15 gives 0, 16 gives 1 and -1 gives -1.
        return blockCoord >> 4;
    }
}
