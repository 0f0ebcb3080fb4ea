/*
 * Carries one phase of the media probe handshake. REQUEST and CLEANUP go client to server on C2S,
 * and every other phase goes back on S2C. The wire form is the phase byte and the session UUID,
 * then for each of pos, display and image a presence flag followed by the value when it is set.
 * Writing and reading both throw while the probe is disabled, and read also checks direction and
 * that nothing is left over.
 */
package com.quavazo.simplyscreens.testing;

import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_2960;

public final class LegacyMediaProbePacket {
    public static final int REQUEST = 0, FIXTURE = 1, VERIFIED = 2, CLEANUP = 3, CLEANED = 4, FAILED = 5;
    public static final class_2960 C2S = new class_2960("simply_screens", "legacy_media_probe_c2s");
    public static final class_2960 S2C = new class_2960("simply_screens", "legacy_media_probe_s2c");

    public final int phase;
    public final UUID session;
    public final class_2338 pos;
    public final UUID display;
    public final UUID image;

    public LegacyMediaProbePacket(int phase, UUID session, class_2338 pos, UUID display, UUID image) {
        // Phase must be 0 to 5 and a session is required; pos, display and image may be null.
        if (phase < REQUEST || phase > FAILED || session == null) throw new IllegalArgumentException("Invalid probe phase/session");
        this.phase = phase; this.session = session; this.pos = pos; this.display = display; this.image = image;
    }

    public boolean serverbound() { return phase == REQUEST || phase == CLEANUP; }
    public class_2960 channel() {
        if (!LegacyMediaProbeProtocol.ENABLED) throw new IllegalStateException("Media probe is disabled");
        return serverbound() ? C2S : S2C;
    }

    public void write(class_2540 buffer) {
        // Called only for its check, so writing fails before any byte is written while the probe
        // is off.
        channel();
        buffer.writeByte(phase); buffer.method_10797(session);
        buffer.writeBoolean(pos != null); if (pos != null) buffer.method_10807(pos);
        buffer.writeBoolean(display != null); if (display != null) buffer.method_10797(display);
        buffer.writeBoolean(image != null); if (image != null) buffer.method_10797(image);
    }

    public static LegacyMediaProbePacket read(class_2540 buffer, boolean serverbound) {
        if (!LegacyMediaProbeProtocol.ENABLED) throw new IllegalStateException("Media probe is disabled");
        // An unsigned byte gives 0 to 255; anything above FAILED is then rejected by the
        // constructor.
        int phase = buffer.readUnsignedByte();
        UUID session = buffer.method_10790();
        class_2338 pos = buffer.readBoolean() ? buffer.method_10811() : null;
        UUID display = buffer.readBoolean() ? buffer.method_10790() : null;
        UUID image = buffer.readBoolean() ? buffer.method_10790() : null;
        LegacyMediaProbePacket packet = new LegacyMediaProbePacket(phase, session, pos, display, image);
        // A FIXTURE packet (phase 1) read with serverbound true fails here, as does any byte left
        // after the last field.
        if (packet.serverbound() != serverbound || buffer.isReadable()) throw new IllegalArgumentException("Invalid probe direction/trailing bytes");
        return packet;
    }
}
