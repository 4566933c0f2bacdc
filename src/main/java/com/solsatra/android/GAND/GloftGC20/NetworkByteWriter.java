package com.solsatra.android.GAND.GloftGC20;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Writes tagged values in a varint based binary wire format.
 */
public final class NetworkByteWriter {

    // STREAM OUTPUT
    public static ByteArrayOutputStream stream = null;

    /**
     * The stream is static, so every writer and the static helpers share the one passed to the
     * latest constructor.
     */
    public NetworkByteWriter(ByteArrayOutputStream stream) {
        this.stream = stream;
    }

    // pack the field number and the wire type (minus one) into a single header byte
    public static byte buildHeader(WireHeader data) {
        // The field number fills bits 3 and up, and the wire type minus one fills bits 0-2. Field
        // 17 with type 4 gives 139 (0x8B). The byte cast fits field numbers 0 to 31 only.
        return (byte) (data.fieldNumber << 3 | data.wireType - 1);
    }

    // write a 8byte double field
    // store values as big endian
    public static void writeDouble(double value, ByteArrayOutputStream stream) {
        try {
            stream.write(ByteBuffer.allocate(8).putDouble(value).array());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // write a 4byte float field
    // store values as big endian
    public static void writeFloat(float value, ByteArrayOutputStream stream) {
        try {
            stream.write(ByteBuffer.allocate(4).putFloat(value).array());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // write a positive integer as varint, 7 bits per byte, lowest bits first
    // header is not part of this!
    public static void writeVarInt(int value, ByteArrayOutputStream stream) {
        // Zero still needs one byte, since the loop below writes nothing for it.
        if (value == 0) {
            stream.write(0); // write a single zero byte
            return; // It's over
        }
        // Example: 300 is written as 0xAC 0x02, low seven bits first.
        while (value > 0) {
            byte b = (byte) (value & 0x7f);
            value >>= 7;
            // continue if we have more byte to write
            if (value > 0) {
                b |= 0x80;
            }
            stream.write(b);
        }
    }

    // write a single raw byte
    public static void writeByte(byte value) {
        stream.write(value);
    }

    // write a string as utf-8 without terminating zero, prefixed by its byte length
    public final void writeString(String text) {
        // prepare string field header in wire format
        WireHeader header = new WireHeader();
        header.fieldNumber = 17;
        header.wireType = 4;

        byte headervalue = NetworkByteWriter.buildHeader(header);
        NetworkByteWriter.stream.write(headervalue);

        // The prefix counts UTF-8 bytes, not chars, so "é" has length 2.
        byte[] rawbytes = text.getBytes(Charset.forName("UTF-8"));
        NetworkByteWriter.writeVarInt(rawbytes.length, NetworkByteWriter.stream);
        try {
            NetworkByteWriter.stream.write(rawbytes);
        } catch (IOException eceptWriteBytes) {
            Logger.D("NetworkByteOrderStream:ToBinary<string>: Exception when write bytes array!");
            eceptWriteBytes.printStackTrace();

        }
    }

    // write an int field
    // unsigned values are written as plain varint,
    // signed values keep 6 value bits in the first byte: bit 6 is the sign, bit 7 marks a following byte
    public final void writeInt(int value, boolean utf8bool) {
        // prepare int field header in wire format
        WireHeader header = new WireHeader();
        // With utf8bool false this writes field 7 in the signed form below; with true it writes
        // field 8 as a plain varint.
        if (utf8bool == false) {
            header.fieldNumber = 7;
        } else {
            header.fieldNumber = 8;
        }
        header.wireType = 4;

        byte headervalue = NetworkByteWriter.buildHeader(header);
        NetworkByteWriter.stream.write(headervalue);

        if (utf8bool == true) {
            NetworkByteWriter.writeVarInt(value, NetworkByteWriter.stream);
        } else {
            ByteArrayOutputStream i32bytes = NetworkByteWriter.stream;
            // Zero is a single 0x00 byte with no sign bit.
            if (value == 0) {
                i32bytes.write(0x0);
            } else if (value == 0x80000000) {
                // the minimum value can't be negated, it is written as a lone sign bit
                i32bytes.write(0x40);
            } else {
                // Example: -100 becomes 0xE4 0x01, that is 36 with sign and continue bits, then 1.
                int count = 1;

                boolean bIsSigned = false;
                if (value < 0) {
                    bIsSigned = true;
                    // The minimum value was handled above, so negating cannot overflow.
                    value = -value;
                }
                while (value > 0) {
                    byte b;
                    if (count == 1) {
                        b = (byte) (value & 0x3f);
                        value >>= 6;
                        if (bIsSigned) {
                            b = (byte) (b | 0x40);
                        }
                        if (value > 0) {
                            b = (byte) (b | 0x80);
                        }
                    } else {
                        b = (byte) (value & 0x7f);
                        value >>= 7;
                        if (value > 0) {
                            b = (byte) (b | 0x80);
                        }
                    }
                    i32bytes.write(b);
                    count = count + 1;
                }
            }
        }
    } // of writeInt();

    // write only a field header for the given field index
    public final void writeHeader(int fieldIndex) {
        // Writes the header byte only; the caller writes the value after it.
        WireHeader header = new WireHeader();
        header.fieldNumber = fieldIndex;
        header.wireType = 4;

        byte headervalue = NetworkByteWriter.buildHeader(header);
        NetworkByteWriter.stream.write(headervalue);
    }
}
