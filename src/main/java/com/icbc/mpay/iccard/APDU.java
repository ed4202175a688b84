/*
 * Holds a byte array plus a count of how many leading bytes are in use, so that subclasses can
 * build a command by appending and then read it back by index or as a trimmed copy. The
 * constructors that take an array keep that array rather than copying it, and getBuffer returns it
 * directly, so a change made on either side shows up on the other.
 */
package com.icbc.mpay.iccard;

public abstract class APDU {
    public static String DEBUG_VER = "<#NOVA+ V1.5.4#F-CAFM V2.18.012.2#>";
    public static String DEBUG_PRG_VER = "<#devuser#130906#N#0000#>";

    protected byte[] apdu_buffer;

    /**
     * Number of valid bytes; getByte, setByte and getBytes are bounded by this value rather than
     * by the buffer's capacity.
     */
    protected int apdu_length;


    public APDU(int size) {
        this.apdu_buffer = new byte[size];
        this.apdu_length = 0;
    }

    public APDU(byte[] buffer) {
        this.apdu_buffer = buffer;
        this.apdu_length = buffer.length;
    }

    public APDU(byte[] buffer, int length) {
        this.apdu_buffer = buffer;
        this.apdu_length = length;
    }

    /**
     * There is no capacity check, so writing past the end of the buffer throws
     * ArrayIndexOutOfBoundsException.
     */
    public void append(byte ch) {
        this.apdu_buffer[apdu_length++] = ch;
    }

    public void append(byte[] buf) {
        System.arraycopy(buf, 0, this.apdu_buffer, apdu_length, buf.length);
        apdu_length += buf.length;
    }

    public final byte[] getBuffer() {
        return apdu_buffer;
    }

    /**
     * Returns the byte as unsigned 0..255, so a stored (byte)0x90 gives 144; returns -1 when index
     * is at or past the length.
     */
    public final int getByte(int index) {
        int tmp = 0xff;
        if (index >= apdu_length) {
            return -1;
        } else {
            tmp = apdu_buffer[index] & 0xff;
        }
        return tmp;
    }

    public final byte[] getBytes() {
        byte[] buf = new byte[this.apdu_length];

        System.arraycopy(this.apdu_buffer, 0, buf, 0, this.apdu_length);

        return buf;
    }

    public final int getLength() {
        return apdu_length;
    }

    /**
     * Writes at or beyond the length are silently ignored, and only the low 8 bits are kept, so
     * 0x1FF stores 0xFF.
     */
    public final void setByte(int index, int theByte) {
        if (index < apdu_length) {
            this.apdu_buffer[index] = (byte) theByte;
        }
    }

    /**
     * The length may shrink, or grow up to the capacity; bytes newly counted are whatever the
     * buffer already held.
     */
    public final void setLength(int length) {
        if (length > apdu_buffer.length) {
            throw new IndexOutOfBoundsException();
        } else {
            this.apdu_length = length;
        }
    }
}
