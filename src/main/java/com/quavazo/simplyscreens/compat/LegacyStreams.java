/*
 * Reads a whole stream into memory under a fixed size budget.
 */
package com.quavazo.simplyscreens.compat;

import java.io.IOException;
import java.io.InputStream;

public final class LegacyStreams {
    private LegacyStreams() {}

    /** JDK8 equivalent of InputStream.readAllBytes bounded to 100 MiB. */
    public static byte[] readAll(InputStream input) throws IOException {
        // Asks for one byte past the 104857600-byte limit, so an array longer than the limit shows
        // that the input overran it.
        byte[] data = Java8.readNBytes(input, 104857601);
        if (data.length > 104857600) {
            throw new IOException("Image exceeds decode input budget");
        }
        return data;
    }
}
