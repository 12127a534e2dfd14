/*
 * Reads little-endian integers from a byte array at a given offset, low byte first, each byte
 * masked to unsigned.
 */
package unnamed;

public final class ByteReader2 {
	public static int readInt(final byte[] array, final int offset) {
		return (array[offset] & 0xFF) | (array[offset + 1] & 0xFF) << 8 | (array[offset + 2] & 0xFF) << 16 | (array[offset + 3] & 0xFF) << 24;
	}
	
	public static int readShort(final byte[] array, final int offset) {
		return (array[offset] & 0xFF) | (array[offset + 1] & 0xFF) << 8;
	}

}
