/*
 * Decodes a big-endian signed 32-bit integer from the four bytes starting at offset.
 */
package unnamed;

public final class Bytes
{
    public static int readInt32(byte[] buffer, int offset)
    {
        return (buffer[offset] & 0xFF) << 24 | 
            (buffer[(offset + 1)] & 0xFF) << 16 | 
            (buffer[(offset + 2)] & 0xFF) << 8 | 
            buffer[(offset + 3)] & 0xFF;
    }
}
