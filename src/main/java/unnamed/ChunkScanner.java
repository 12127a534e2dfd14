package unnamed;

public final class ChunkScanner {
    // Walks chunks laid out as length, type, payload and CRC until the wanted type or the "IEND" chunk (1229278788).
    public static int scanChunks(byte[] buf, int offset, int type) {
        int pos = offset;
        while (ChunkScanner.readChunkType(buf, pos) != type) {
            int chunk_start = pos;
            int payload_size = Bytes.readInt32(buf, chunk_start);
            // The next chunk starts 12 bytes past the payload, so a 13-byte payload at 8 gives 33.
            // Reaching IEND first yields -1.
            int new_pos = ChunkScanner.readChunkType(buf, pos) != 1229278788 ? pos + 4 + 4 + payload_size + 4 : -1;
            pos = new_pos;
            if (new_pos != -1) continue;
            break;
        }
        return pos;
    }

    private static int readChunkType(byte[] buf, int offset) {
        return Bytes.readInt32(buf, offset + 4);
    }
}
