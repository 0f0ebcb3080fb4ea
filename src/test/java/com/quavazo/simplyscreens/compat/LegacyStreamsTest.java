/*
 * Checks that LegacyStreams.readAll returns a finite stream's bytes unchanged and throws
 * IOException on a stream that never ends.
 */
package com.quavazo.simplyscreens.compat;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.jupiter.api.Test;

class LegacyStreamsTest {
    @Test
    void readsWholeStreamsAndRefusesPastTheBudget() throws IOException {
        assertArrayEquals(new byte[] {1, 2, 3}, LegacyStreams.readAll(new ByteArrayInputStream(new byte[] {1, 2, 3})));
        InputStream endless = new InputStream() {
            @Override public int read() { return 7; }
            // Never returns -1 and claims to fill the whole buffer on each call, so only a size
            // limit can end reading.
            @Override public int read(byte[] buffer, int offset, int length) { return length; }
        };
        assertThrows(IOException.class, () -> LegacyStreams.readAll(endless));
    }
}
