/*
 * Reads values in sequence from a byte array, using offset as a cursor that each read moves past
 * the bytes it used. Integers come from single bytes or from ByteReader2, and floats, vectors and
 * M3G transforms are built from those integers. Nothing checks bounds, so reading past the end
 * throws ArrayIndexOutOfBoundsException.
 */
package unnamed;

import javax.microedition.m3g.Transform;

public final class ByteReader {
    private byte[] data;
    int offset;

    public ByteReader(byte[] data, int offset) {
        this.data = data;
        this.offset = offset;
    }

    public final int readBytes(byte[] buf, int off, int len) {
        System.arraycopy(this.data, this.offset, buf, 0, len);
        this.offset += len;
        return len;
    }

    public final int readUnsignedByte() {
        byte[] byArray = this.data;
        int n = this.offset;
        this.offset = n + 1;
        return byArray[n] & 0xFF;
    }

    public final int readUnsignedShort() {
        int value = ByteReader2.readShort(this.data, this.offset);
        this.offset += 2;
        return value;
    }

    public final int readInt() {
        int value = ByteReader2.readInt(this.data, this.offset);
        this.offset += 4;
        return value;
    }

    /**
     * Finds the zero terminator and decodes the bytes before it as UTF-8, or with the platform
     * default if that fails. It then skips the terminator, and throws if no terminator exists.
     */
    public final String readString() {
        int len = 0;
        while (this.data[this.offset + len] != 0) {
            ++len;
        }
        String s;
        try {
            s = new String(this.data, this.offset, len, "UTF-8");
        }
        catch (Exception e) {
            s = new String(this.data, this.offset, len);
        }
        this.offset += len + 1;
        return s;
    }

    public final boolean readBoolean() {
        return this.readUnsignedByte() != 0;
    }

    public final float[] readFloatVector3() {
        float[] arr = new float[3];
        for (int i = 0; i < 3; ++i) {
            arr[i] = Float.intBitsToFloat(this.readInt());
        }
        return arr;
    }

    public final Transform readTransform() {
        float[] mtx = new float[16];
        for (int i = 0; i < 16; ++i) {
            mtx[i] = Float.intBitsToFloat(this.readInt());
        }
        Transform t = new Transform();
        t.set(mtx);
        return t;
    }

    /**
     * Java evaluates these reads left to right, so 0x12, 0x34, 0x56 gives opaque 0xFF123456.
     */
    public final int readArgbColor() {
        return 0xFF000000 | this.readUnsignedByte() << 16 | this.readUnsignedByte() << 8 | this.readUnsignedByte();
    }

    /**
     * The fourth byte becomes alpha, so 0x12, 0x34, 0x56, 0x80 gives 0x80123456.
     */
    public final int readRgbaColor() {
        return this.readUnsignedByte() << 16 | this.readUnsignedByte() << 8 | this.readUnsignedByte() | this.readUnsignedByte() << 24;
    }
}
