/*
 * Strings go on the wire as a VarInt byte count followed by that many UTF-8 bytes. Reads and
 * writes both cap the UTF-16 length at maxLength and the byte count at three times maxLength, and
 * the no-argument forms use a limit of 32767.
 */
package com.quavazo.simplyscreens.compat;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.network.PacketBuffer;

/** Bounded UTF-8 and UUID wire helpers over PacketBuffer. */
public final class LegacyPacketBuffer extends PacketBuffer {
    public LegacyPacketBuffer(ByteBuf buf) {
        super(buf);
    }

    public String readUtf(int maxLength) {
        int encodedLength = func_150792_a();
        // A UTF-16 char takes at most three UTF-8 bytes, so maxLength 128 allows up to 384 bytes;
        // the long multiply keeps large limits from overflowing, and the readableBytes test stops
        // reads past the buffer.
        if (maxLength < 0 || encodedLength < 0 || encodedLength > maxLength * 3L
                || encodedLength > readableBytes()) {
            throw new DecoderException("Invalid UTF-8 wire length");
        }
        // toString decodes without moving readerIndex, hence the explicit skipBytes.
        String value = toString(readerIndex(), encodedLength, StandardCharsets.UTF_8);
        skipBytes(encodedLength);
        // The byte bound alone admits strings that are too long in chars, such as 384 one-byte
        // chars with maxLength 128, so the decoded length is checked as well.
        if (value.length() > maxLength) {
            throw new DecoderException("String exceeds wire limit");
        }
        return value;
    }

    public String readUtf() {
        return readUtf(32767);
    }

    public LegacyPacketBuffer writeUtf(String value, int maxLength) {
        if (maxLength < 0 || value.length() > maxLength) {
            throw new IllegalArgumentException("String exceeds wire limit");
        }
        byte[] encoded = value.getBytes(StandardCharsets.UTF_8);
        if (encoded.length > maxLength * 3L) {
            throw new IllegalArgumentException("UTF-8 exceeds wire limit");
        }
        writeVarInt(encoded.length);
        writeBytes(encoded);
        return this;
    }

    public LegacyPacketBuffer writeUtf(String value) {
        return writeUtf(value, 32767);
    }

    public UUID readUUID() {
        return func_179253_g();
    }

    public LegacyPacketBuffer writeUUID(UUID value) {
        func_179252_a(value);
        return this;
    }

    @Override
    public int func_150792_a() {
        return super.func_150792_a();
    }

    public LegacyPacketBuffer writeVarInt(int value) {
        super.func_150787_b(value);
        return this;
    }

    /**
     * Routes base-class VarInt writes through writeVarInt, which calls super directly, so the two
     * methods do not recurse.
     */
    @Override
    public PacketBuffer func_150787_b(int value) {
        return writeVarInt(value);
    }
}
