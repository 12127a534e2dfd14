package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The game canvas's base: the resource pack (/res.pak) read by number, the images,
 * fonts and sounds in it, the key mask, the clock, the sound level and the text
 * formatters.
 *
 * res.pak, little-endian: "RPK1", int n, int[n] table, byte[n] kinds, int image slots,
 * int block count, then per block an int length and its bytes. Data entry id:
 * table[id] = offset in its block, table[id + 1] = length << 16 | block record;
 * block record b: table[b] >> 16 = block. Tile t: table[t] = x << 16 | y offset,
 * table[t + 1] = width << 16 | height, table[t + 2] = image record << 16 | source x,
 * table[t + 3] = source y << 16; image record r: table[r] = image slot << 16 | entry of
 * its PNG. Font f: table[f] = glyph height, table[f + 1] = palette list p;
 * table[p] = count << 16, followed by the entries (2 ints each):
 * red << 16 | green, blue << 16 | tile of the glyph sheet.
 */
abstract class BaseCanvas extends RepaintCanvas {
    /**
     * Kind codes in kinds[]: releaseResource frees the image slot of a TILE and the whole block of
     * a DATA entry, and leaves other kinds alone.
     */
    private static final int TILE = 1;
    private static final int DATA = 3;

    int[] resourceTable;
    private byte[] kinds;
    byte[][] blocks;
    private int[] blockStarts;
    private int[] positions;
    Image[] images;
    Image[] mirroredImages;

    MidiPlayer midiPlayer;
    SoundPlayer soundPlayer;
    int soundLevel;

    int clock;
    String text = "";

    /**
     * Gives each key its own bit so held keys can be OR'd into one mask; digits take bits 16 to 25
     * (KEY_NUM3 gives 0x10000 << 3 = 0x80000), and unknown codes give 0.
     */
    static int keyMask(int keyCode) {
        switch (keyCode) {
        case -1:
            return 0x1;
        case -2:
            return 0x2;
        case -3:
            return 0x4;
        case -4:
            return 0x8;
        case -5:
            return 0x100;
        case -6:
            return 0x80;
        case -7:
            return 0x40;
        case KEY_STAR:
            return 0x10;
        case KEY_POUND:
            return 0x20;
        default:
            if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
                return 0x10000 << (keyCode - KEY_NUM0);
            }
            return 0;
        }
    }

    /**
     * Reads only the header and table. Block bytes are skipped and only their file offsets are
     * kept, so blocks load on demand. midiPlayer must be set before this call.
     */
    final void prepare() {
        soundPlayer = midiPlayer.clipPlayer;
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/res.pak"));
        try {
            // The 4-byte magic is passed over without comparison.
            in.readInt();
            // The pack is little-endian while DataInputStream.readInt is big-endian, so every
            // header int goes through readLe.
            int n = readLe(in);
            resourceTable = new int[n];
            for (int i = 0; i < n; i++) {
                resourceTable[i] = readLe(in);
            }
            kinds = new byte[n];
            in.readFully(kinds);
            positions = new int[n];
            int slots = readLe(in);
            images = new Image[slots];
            mirroredImages = new Image[slots];
            blocks = new byte[readLe(in)][];
            blockStarts = new int[blocks.length + 1];
            // First block record offset: magic 4 + n 4 + table 4n + kinds n + slots 4 + block
            // count 4 = 16 + 5n; n = 100 gives 516.
            blockStarts[0] = 4 + 4 + 5 * n + 4 + 4;
            for (int b = 0; b < blocks.length; b++) {
                int length = readLe(in);
                skipFully(in, length);
                // A record is a 4-byte length plus its bytes. The one extra entry at the end lets
                // loadResource take any block's length as the difference of neighbours.
                blockStarts[b + 1] = blockStarts[b] + 4 + length;
            }
            in.close();
        } catch (IOException e) {
            throw rethrow(e);
        }
    }

    /**
     * skip may move less than asked, so this loops; a zero or negative return counts as end of
     * file and throws instead of looping forever.
     */
    private static void skipFully(InputStream in, long count) throws IOException {
        while (count > 0) {
            long skipped = in.skip(count);
            if (skipped <= 0) {
                throw new IOException("res.pak is cut short");
            }
            count -= skipped;
        }
    }

    private static int readLe(DataInputStream in) throws IOException {
        int value = in.readInt();
        // Byte swap: bytes 01 00 00 00 read as 0x01000000 and come out as 1; >>> keeps the top
        // byte from sign-extending.
        return (value >>> 24) | (value >> 8 & 0xFF00) | (value << 8 & 0xFF0000) | (value << 24);
    }

    /**
     * Only valid for data entries: the low half of table[id + 1] names the block record, and that
     * record's high half (sign-extended) is the block index.
     */
    private int blockOf(int id) {
        return (short) (resourceTable[(short) (resourceTable[id + 1] & 0xFFFF)] >> 16);
    }

    /**
     * Does nothing once the block is cached; otherwise opens a fresh stream and skips the record's
     * 4-byte length word to reach the bytes.
     */
    final void loadResource(int id) {
        int block = blockOf(id);
        if (blocks[block] != null) {
            return;
        }
        try {
            InputStream in = getClass().getResourceAsStream("/res.pak");
            DataInputStream data = new DataInputStream(in);
            skipFully(data, blockStarts[block] + 4);
            byte[] bytes = new byte[blockStarts[block + 1] - blockStarts[block] - 4];
            data.readFully(bytes);
            data.close();
            blocks[block] = bytes;
        } catch (IOException e) {
            throw rethrow(e);
        }
    }

    /**
     * A tile frees both images of its slot, so every tile sharing the slot reloads. A data entry
     * drops its whole block, which other entries in it share.
     */
    final void releaseResource(int id) {
        if (kinds[id] == TILE) {
            int slot = (short) (resourceTable[(short) (resourceTable[id + 2] >> 16)] >> 16);
            images[slot] = null;
            mirroredImages[slot] = null;
        } else if (kinds[id] == DATA) {
            blocks[blockOf(id)] = null;
        }
    }

    /**
     * The handle is the id, so each entry has exactly one read position; opening again rewinds it,
     * and two readers of one entry share it.
     */
    final int openResource(int id) {
        loadResource(id);
        positions[id] = resourceTable[id];
        return id;
    }

    final void closeResource(int id) {
        positions[id] = resourceTable[id];
    }

    /**
     * Reads are not stopped at the entry's length. Past it they run into the following bytes of
     * the block, and past the block they throw ArrayIndexOutOfBoundsException.
     */
    final int readByte(int handle) {
        return blocks[blockOf(handle)][positions[handle]++] & 0xFF;
    }

    final char readChar(int handle) {
        return (char) readByte(handle);
    }

    /**
     * Little-endian: 0x34 then 0x12 gives 0x1234; the cast makes 0xFF 0xFF come out as -1.
     */
    final short readShort(int handle) {
        return (short) (readByte(handle) | readByte(handle) << 8);
    }

    final int readInt(int handle) {
        return readByte(handle) | readByte(handle) << 8 | readByte(handle) << 16 | readByte(handle) << 24;
    }

    /**
     * A 16-bit count, then one byte per char, so only 0 to 255. A count of 0x8000 or more reads
     * negative and throws NegativeArraySizeException.
     */
    final char[] readChars(int handle) {
        char[] chars = new char[readShort(handle)];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = readChar(handle);
        }
        return chars;
    }

    /**
     * Rows of three 4-byte ints: a 60-byte entry gives 5, and a remainder under 12 bytes is
     * ignored.
     */
    final int countFor(int id) {
        return (short) (resourceTable[id + 1] >> 16) / 12;
    }

    final int[] tableFor(int id) {
        int[] rows = new int[countFor(id) * 3];
        int handle = openResource(id);
        for (int i = 0; i < rows.length; i++) {
            rows[i] = readInt(handle);
        }
        closeResource(id);
        return rows;
    }

    /**
     * The slot is shared by every tile whose image record points to it, so the PNG is decoded
     * once. Its data block stays cached until released or cleared.
     */
    final void loadTileImage(int tile, boolean mirrored) {
        int record = (short) (resourceTable[tile + 2] >> 16);
        int slot = (short) (resourceTable[record] >> 16);
        if (images[slot] == null) {
            int entry = resourceTable[record] & 0xFFFF;
            loadResource(entry);
            images[slot] = Image.createImage(blocks[blockOf(entry)], resourceTable[entry],
                    (short) (resourceTable[entry + 1] >> 16));
        }
        // The mirrored copy is made only on request, from the plain image.
        if (mirrored && mirroredImages[slot] == null) {
            Image image = images[slot];
            mirroredImages[slot] = Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(),
                    Sprite.TRANS_MIRROR);
        }
    }

    /**
     * Entries are two ints after the count word: list 40, index 3 gives 47.
     */
    final int entryAt(short list, int index) {
        return list + 1 + (index << 1);
    }

    /**
     * Loads the glyph sheet tile named in the low half of each entry's second int.
     */
    final void loadFont(int font) {
        short list = (short) (resourceTable[font + 1] & 0xFFFF);
        for (int i = 0; i < resourceTable[list] >> 16; i++) {
            loadTileImage(resourceTable[entryAt(list, i) + 1] & 0xFFFF, false);
        }
    }

    /**
     * Frees the same slots, and with them the images of any other tile sharing those slots.
     */
    final void releaseFont(int font) {
        short list = (short) (resourceTable[font + 1] & 0xFFFF);
        for (int i = 0; i < resourceTable[list] >> 16; i++) {
            releaseResource(resourceTable[entryAt(list, i) + 1] & 0xFFFF);
        }
    }

    /**
     * Images stay loaded; blocks come back through loadResource when next needed.
     */
    final void clearCache() {
        for (int i = 0; i < blocks.length; i++) {
            blocks[i] = null;
        }
    }

    final void release() {
        soundPlayer.stop();
        clearCache();
    }

    final void loadSound(int id) {
        midiPlayer.queueSound(id);
    }

    final void playSound(int id) {
        playSound(id, true);
    }

    final void playSound(int id, boolean looping) {
        int index = midiPlayer.indexOf(id);
        // A negative index means the player does not know the sound, and nothing plays.
        if (index >= 0) {
            soundPlayer.setLoopCount(index, looping ? -1 : 1);
            soundPlayer.play(index, 0);
        }
    }

    /**
     * The sound is queued before it is played; stopFirst silences everything first.
     */
    final void playEffect(int id, boolean stopFirst) {
        if (stopFirst) {
            stopAllSounds();
        }
        loadSound(id);
        playSound(id, false);
    }

    final void stopAllSounds() {
        soundPlayer.stop();
    }

    final void restartSound() {
        midiPlayer.restart();
    }

    final void applySoundLevel(int level) {
        // Levels 0 to 5 map to 0 to 100: 3 gives 60, and levels above 5 exceed 100.
        soundPlayer.setVolume(-1, level * 100 / 5);
    }

    final void updateVolume(boolean paused) {
        midiPlayer.applyVolume(paused);
    }

    final void formatString(String template, String value) {
        formatText(template, new String[] { value });
    }

    final void formatNumber(String template, int value) {
        formatString(template, Integer.toString(value));
    }

    /**
     * count must be 0 to 3. Above 3 arraycopy throws, and below 0 the array allocation throws. A
     * $n at or past count is dropped.
     */
    final void formatArgs(String template, int count, String first, String second, String third) {
        String[] values = { first, second, third };
        String[] used = new String[count];
        System.arraycopy(values, 0, used, 0, count);
        formatText(template, used);
    }

    /** Puts the template into text with $0, $1 … replaced by the values; a $n without a value goes. */
    final void formatText(String template, String[] values) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < template.length(); i++) {
            char c = template.charAt(i);
            // -1 at the template's end, so a trailing "$" is copied as is, and so is "$" before a
            // non-digit.
            int n = i + 1 < template.length() ? template.charAt(i + 1) - '0' : -1;
            if (c == '$' && n >= 0 && n <= 9) {
                if (n < values.length && values[n] != null) {
                    out.append(values[n]);
                }
                // Steps over the digit just used.
                i++;
            } else {
                out.append(c);
            }
        }
        text = out.toString();
    }

    /**
     * Returns rather than throws, so callers write throw rethrow(e) and the compiler sees the path
     * end. A checked error keeps only its toString, without its stack trace.
     */
    final RuntimeException rethrow(Throwable error) {
        if (error instanceof RuntimeException) {
            return (RuntimeException) error;
        }
        return new RuntimeException(error.toString());
    }
}
