package unnamed;

import javax.microedition.lcdui.Font;

final class TextPainter {
    private final GameScreen game;
    private Font font;
    private int fontId;
    private int nearestColor;
    private int charTableLength;
    private char[] charTable;
    private int red;
    private int green;
    private int blue;
    private boolean dirty;
    private int spacing;
    private int maxLineWidth;

    TextPainter(GameScreen game) {
        this.game = game;
    }

    final void reset() {
        font = null;
        fontId = -1;
        nearestColor = -1;
        red = 0;
        green = 0;
        blue = 0;
        dirty = false;
        spacing = 0;
        maxLineWidth = 0;
    }

    final void setFont(int id) {
        if (fontId >= 0) {
            game.releaseFont(fontId);
        }
        font = null;
        fontId = id;
        game.loadFont(fontId);
        updateNearestColor();

        int tableId = -1;
        if (id == 584) {
            tableId = 431;
        } else if (id == 579) {
            tableId = 428;
        }

        int handle = game.openResource(tableId);
        short count = (short) (game.resourceTable[tableId + 1] >> 16);

        charTable = new char[count];
        for (int i = 0; i < count; i++) {
            charTable[i] = game.readChar(handle);
        }

        charTableLength = count;
        game.closeResource(tableId);
    }

    final void release() {
        if (charTable != null) {
            charTable = null;
        }
        if (fontId >= 0) {
            game.releaseFont(fontId);
        }
        fontId = -1;
        font = null;
    }

    final void setColor(int r, int g, int b) {
        red = r;
        green = g;
        blue = b;
        if (fontId >= 0) {
            updateNearestColor();
        }
    }

    final void setRgb(int rgb) {
        red = (rgb >> 16) & 0xff;
        green = (rgb >> 8) & 0xff;
        blue = rgb & 0xff;
        if (fontId >= 0) {
            updateNearestColor();
        }
    }

    // picks the font palette entry closest to the current colour
    private void updateNearestColor() {
        int best = -1;
        int bestDist = Integer.MAX_VALUE;
        short colorList = (short) (game.resourceTable[fontId + 1] & 0xffff);
        short count = (short) (game.resourceTable[colorList] >> 16);

        for (int i = 0; i < count; i++) {
            int entry = game.entryAt(colorList, i);
            short pr = (short) (game.resourceTable[entry] >> 16);
            short pg = (short) (game.resourceTable[entry] & 0xffff);
            short pb = (short) (game.resourceTable[entry + 1] >> 16);

            if (pr > 255) {
                if (best == -1) {
                    best = entry;
                }
            } else {
                int dr = pr - red;
                int dg = pg - green;
                int db = pb - blue;
                int dist = dr * dr + dg * dg + db * db;
                if (dist < bestDist) {
                    bestDist = dist;
                    best = entry;
                }
            }
        }

        nearestColor = best;
    }

    final int getLineHeight() {
        return (short) (game.resourceTable[fontId] & 0xffff) + 2;
    }

    final int getWrapHeight(String text, int start, int length, int maxWidth, int lineGap) {
        int pos = start;
        int end = start + length;
        int height = 0;
        maxLineWidth = 0;

        while (true) {
            while (pos < end && text.charAt(pos) == ' ') {
                pos++;
            }
            if (pos >= end) {
                break;
            }

            int next = game.indexOfChar(text, pos, end, ' ');
            while (next < end - 1) {
                int lineEnd = game.indexOfChar(text, next + 1, end, ' ');
                int w = measureWidth(text, pos, lineEnd - pos);
                if (w > maxWidth) {
                    break;
                }
                next = lineEnd;
            }

            while (true) {
                int width = measureWidth(text, pos, next - pos);
                if (width <= maxWidth) {
                    if (maxLineWidth < width) {
                        maxLineWidth = width;
                    }
                    pos = next;
                    height += getLineHeight() + lineGap;
                    break;
                }
                next--;
            }
        }

        return height;
    }

    final void drawText(String text, int start, int length, int x, int y, int flags) {
        int width = measureWidth(text, start, length);
        int lineHeight = getLineHeight();

        if ((flags & 1) != 0) {
            x -= width >> 1;
        } else if ((flags & 2) != 0) {
            x -= width;
        }

        if ((flags & 4) != 0) {
            y -= lineHeight >> 1;
        } else if ((flags & 8) != 0) {
            y -= lineHeight;
        }

        int penY = y;
        int penX = x;

        short baseHeight = (short) (game.resourceTable[fontId] & 0xffff);
        short paletteIdx = (short) (game.resourceTable[nearestColor + 1] & 0xffff);
        short imageEntry = (short) (game.resourceTable[paletteIdx + 2] >> 16);
        short imgId = (short) (game.resourceTable[imageEntry] >> 16);

        int end = start + length;
        for (int i = start; i < end; i++) {
            int glyphIndex = text.charAt(i) - 31;
            // each glyph record is 8 chars: x and y (16 bit), width, height, y offset (16 bit)
            int offset = 6 + (glyphIndex << 3);

            int glyphX = (charTable[offset + 1] & 0x00ff) << 8 | charTable[offset] & 0x00ff;
            int glyphY = (charTable[offset + 2 + 1] & 0x00ff) << 8 | charTable[offset + 2] & 0x00ff;
            char w = charTable[offset + 4];
            char h = charTable[offset + 5];
            int offY = (charTable[offset + 6 + 1] & 0x00ff) << 8 | charTable[offset + 6] & 0x00ff;
            if (baseHeight == 12) {
                offY -= 2;
            }

            game.drawClippedImage(imgId, penX - glyphX, penY - glyphY + offY, penX, penY + offY, w, h, true, false);
            penX += w + 1;
        }

    }

    private void drawTextWithTags(String text, int start, int length, int x, int y, int flags, int iconEntry) {
        int width = measureWidth(text, start, length);
        int lineHeight = getLineHeight();

        if ((flags & 1) != 0) {
            x -= width >> 1;
        } else if ((flags & 2) != 0) {
            x -= width;
        }

        if ((flags & 4) != 0) {
            y -= lineHeight >> 1;
        } else if ((flags & 8) != 0) {
            y -= lineHeight;
        }

        int penY = y;
        int penX = x;

        short baseHeight = (short) (game.resourceTable[fontId] & 0xffff);
        short paletteIdx = (short) (game.resourceTable[nearestColor + 1] & 0xffff);
        short imageEntry = (short) (game.resourceTable[paletteIdx + 2] >> 16);
        short imgId = (short) (game.resourceTable[imageEntry] >> 16);

        int end = start + length;
        for (int k = start; k < end; k++) {
            // "$0" is replaced by an inline icon
            if (text.charAt(k) == '$' && k < end - 1 && text.charAt(k + 1) == '0') {
                game.drawTile(iconEntry, penX, penY + (getLineHeight() - (short) (game.resourceTable[iconEntry + 1] & 0xffff) >> 1));
                k++;
                penX += (short) (game.resourceTable[iconEntry + 1] >> 16) + 1;
            } else {
                int glyphIndex = text.charAt(k) - 31;
                int offset = 6 + (glyphIndex << 3);
                int glyphX = (charTable[offset + 1] & 0x00ff) << 8 | (charTable[offset] & 0x00ff);
                int glyphY = (charTable[offset + 2 + 1] & 0x00ff) << 8 | (charTable[offset + 2] & 0x00ff);
                char w = charTable[offset + 4];
                char h = charTable[offset + 5];
                int offY = (charTable[offset + 6 + 1] & 0x00ff) << 8 | (charTable[offset + 6] & 0x00ff);
                if (baseHeight == 12) {
                    offY -= 2;
                }

                game.drawClippedImage(imgId, penX - glyphX, penY - glyphY + offY, penX, penY + offY, w, h, true, false);
                penX += w + 1;
            }
        }

    }

    final int countLines(String text, int start, int length, int maxWidth, int x, int y, int flags, int lineGap) {
        int pos = 0;
        int end = 0 + length;
        int count = 0;
        int width = 0;

        if ((flags & 12) != 0) {
            getWrapHeight(text, 0, length, maxWidth, lineGap);
            width = 0;
        }

        while (true) {
            // one line break character is consumed at the start of each line
            if (pos < end && (
                    text.charAt(pos) == '\u0001' || text.charAt(pos) == '\n')) {
                pos++;
            }

            while (pos < end && text.charAt(pos) == ' ') {
                pos++;
            }

            if (pos >= end) {
                break;
            }

            int next = findLineBreak(text, pos, end);

            if (next + 1 < end) {
                int pt = next + 1;
                if (text.charAt(pt) == '!' || text.charAt(pt) == '.' || text.charAt(pt) == '?') {
                    next = findLineBreak(text, pt, end);
                }
            }

            while (next < end - 1 &&
                    text.charAt(next) != '\u0001' &&
                    text.charAt(next) != '\n') {
                int prev = next;
                next = findLineBreak(text, prev + 1, end);

                if (next + 1 < end) {
                    int pt = next + 1;
                    if (text.charAt(pt) == '!' || text.charAt(pt) == '.' || text.charAt(pt) == '?') {
                        next = findLineBreak(text, pt, end);
                    }
                }

                int w = measureWidth(text, pos, next - pos);
                if (w > maxWidth) {
                    next = prev;
                    break;
                }
            }

            while (true) {
                width = measureWidth(text, pos, next - pos);
                if (width <= maxWidth) {
                    int wrapEnd = next;

                    while (wrapEnd >= pos && text.charAt(wrapEnd - 1) == ' ') {
                        wrapEnd--;
                    }

                    getLineHeight();
                    count++;
                    pos = next;
                    break;
                }
                next--;
            }
        }

        return count;
    }

    final void drawWrapped(String text, int start, int length, int maxWidth, int x, int y, int flags, int gap, int fromLine, int toLine) {
        int pos = 0;
        int end = 0 + length;
        int lineIndex = 0;

        if ((flags & 12) != 0) {
            int height = getWrapHeight(text, 0, length, maxWidth, 0);

            if ((flags & 4) != 0) {
                y -= height >> 1;
            } else if ((flags & 8) != 0) {
                y -= height;
            }

            flags &= 3;
        }

        while (true) {
            // one line break character is consumed at the start of each line
            if (pos < end && (
                    text.charAt(pos) == '\u0001' || text.charAt(pos) == '\n')) {
                pos++;
            }

            while (pos < end && text.charAt(pos) == ' ') {
                pos++;
            }

            if (pos >= end) {
                break;
            }

            int next = findLineBreak(text, pos, end);

            if (next + 1 < end) {
                int pt = next + 1;
                if (text.charAt(pt) == '!' || text.charAt(pt) == '.' || text.charAt(pt) == '?') {
                    next = findLineBreak(text, pt, end);
                }
            }

            while (next < end - 1 &&
                    text.charAt(next) != '\u0001' &&
                    text.charAt(next) != '\n') {
                int prev = next;
                next = findLineBreak(text, prev + 1, end);

                if (next + 1 < end) {
                    int pt = next + 1;
                    if (text.charAt(pt) == '!' || text.charAt(pt) == '.' || text.charAt(pt) == '?') {
                        next = findLineBreak(text, pt, end);
                    }
                }

                int w = measureWidth(text, pos, next - pos);
                if (w > maxWidth) {
                    next = prev;
                    break;
                }
            }

            while (measureWidth(text, pos, next - pos) > maxWidth) {
                next--;
            }

            int wrapEnd = next;

            while (wrapEnd >= pos && text.charAt(wrapEnd - 1) == ' ') {
                wrapEnd--;
            }

            if (fromLine != -1 && toLine != -1) {
                if (lineIndex >= fromLine && lineIndex <= toLine) {
                    drawText(text, pos, wrapEnd - pos, x, y, flags);
                    y += getLineHeight();
                }
            } else {
                drawText(text, pos, wrapEnd - pos, x, y, flags);
                y += getLineHeight();
            }

            lineIndex++;
            if (lineIndex > toLine && toLine != -1) {
                break;
            }

            pos = next;
        }

    }

    final void drawWrappedWithTags(String text, int start, int length, int maxWidth, int x, int y, int flags, int gap, int fromLine, int toLine, int extra) {
        int pos = 0;
        int end = 0 + length;
        int lineIndex = 0;

        if ((flags & 12) != 0) {
            int height = getWrapHeight(text, 0, length, maxWidth, 0);

            if ((flags & 4) != 0) {
                y -= height >> 1;
            } else if ((flags & 8) != 0) {
                y -= height;
            }

            flags &= 3;
        }

        while (true) {
            if (pos < end && (text.charAt(pos) == '\u0001' || text.charAt(pos) == '\n')) {
                pos++;
            }

            while (pos < end && text.charAt(pos) == ' ') {
                pos++;
            }

            if (pos >= end) {
                break;
            }

            int next = findLineBreak(text, pos, end);

            if (next + 1 < end) {
                int pt = next + 1;
                if (text.charAt(pt) == '!' || text.charAt(pt) == '.' || text.charAt(pt) == '?') {
                    next = findLineBreak(text, pt, end);
                }
            }

            while (next < end - 1) {
                char c = text.charAt(next);
                if (c == '\u0001' || c == '\n') {
                    break;
                }

                int prev = next;
                next = findLineBreak(text, prev + 1, end);

                if (next + 1 < end) {
                    int pt = next + 1;
                    if (text.charAt(pt) == '!' || text.charAt(pt) == '.' || text.charAt(pt) == '?') {
                        next = findLineBreak(text, pt, end);
                    }
                }

                int w = measureWidthWithTags(text, pos, next - pos, 274);
                if (w > maxWidth) {
                    next = prev;
                    break;
                }
            }

            while (measureWidthWithTags(text, pos, next - pos, 274) > maxWidth) {
                next--;
            }

            int wrapEnd;
            for (wrapEnd = next; wrapEnd >= pos && text.charAt(wrapEnd - 1) == ' '; --wrapEnd) {
            }

            if (fromLine != -1 && toLine != -1) {
                if (lineIndex >= fromLine && lineIndex <= toLine) {
                    drawTextWithTags(text, pos, wrapEnd - pos, x, y, flags, 274);
                    y += getLineHeight();
                }
            } else {
                drawTextWithTags(text, pos, wrapEnd - pos, x, y, flags, 274);
                y += getLineHeight();
            }

            ++lineIndex;
            if (lineIndex > toLine && toLine != -1) {
                return;
            }

            pos = next;
        }

    }

    final int measureWidth(String text, int start, int length) {
        int width = 0;
        int end = start + length;

        for (int k = start; k < end; k++) {
            if (text.charAt(k) != '\u0001') {
                int glyphIndex = text.charAt(k) - 31;
                int offset = 6 + (glyphIndex << 3);
                offset += 4;
                if (glyphIndex >= 0 && offset < charTableLength) {
                    width += charTable[offset] + 1;
                }
            }
        }

        return width;
    }

    private int measureWidthWithTags(String text, int start, int length, int iconEntry) {
        int width = 0;
        int end = start + length;

        for (int k = start; k < end; k++) {
            if (text.charAt(k) == '$' && k < end - 1 && text.charAt(k + 1) == '0') {
                k++;
                width += (short) (game.resourceTable[iconEntry + 1] >> 16) + 1;
            } else {
                int glyphIndex = text.charAt(k) - 31;
                int offset = 6 + (glyphIndex << 3);
                offset += 4;
                if (offset < charTableLength) {
                    width += charTable[offset] + 1;
                }
            }
        }

        return width;
    }

    final int measureWrapWidth(String text, int start, int length, int maxWidth, int x, int y, int flags, int lineGap) {
        int pos = 0;
        int end = 0 + length;
        int best = 0;

        if ((flags & 12) != 0) {
            getWrapHeight(text, 0, length, maxWidth, 0);
        }

        while (true) {
            while (pos < end && (
                    text.charAt(pos) == ' ' ||
                    text.charAt(pos) == '\u200b' ||
                    text.charAt(pos) == '\u0082')) {
                pos++;
            }

            if (pos >= end) {
                break;
            }

            int next = findLineBreak(text, pos, end);

            while (next < end - 1) {
                int prev = next;
                next = game.indexOfChar(text, prev + 1, end, ' ');

                int w = measureWidth(text, pos, next - pos);
                if (best < w) {
                    best = w;
                }

                if (w > maxWidth) {
                    next = prev;
                    break;
                }
            }

            while (measureWidth(text, pos, next - pos) > maxWidth) {
                next--;
                best = maxWidth;
            }

            int wrapEnd = next;

            while (wrapEnd >= pos && text.charAt(wrapEnd - 1) == ' ') {
                wrapEnd--;
            }

            if (pos >= wrapEnd) {
                break;
            }

            pos = next;
            getLineHeight();
        }

        if (best == 0) {
            best = measureWidth(text, 0, length);
        }

        return best;
    }

    private int findLineBreak(String text, int start, int end) {
        int spacePos = game.indexOfChar(text, start, end, ' ');
        int ctrlPos = game.indexOfChar(text, start, end, '\u0001');
        int newlinePos = game.indexOfChar(text, start, end, '\n');
        return spacePos < (ctrlPos < newlinePos ? ctrlPos : newlinePos) ? spacePos : (ctrlPos < newlinePos ? ctrlPos : newlinePos);
    }
}
