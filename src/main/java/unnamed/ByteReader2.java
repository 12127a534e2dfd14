package unnamed;

public final class ByteReader2 {
	public static int readInt(final byte[] array, final int n) {
		return (array[n] & 0xFF) | (array[n + 1] & 0xFF) << 8 | (array[n + 2] & 0xFF) << 16 | (array[n + 3] & 0xFF) << 24;
	}
	
	public static int readShort(final byte[] array, final int n) {
		return (array[n] & 0xFF) | (array[n + 1] & 0xFF) << 8;
	}

}
