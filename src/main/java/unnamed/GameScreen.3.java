package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Transform;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class GameScreen extends DataReader implements Runnable {


    private boolean initialized;


    private int screenWidth;
    private int screenHeight;
    int clipX;
    int clipY;
    int checkpoint;
    int frameCount2;

    private boolean dirty;
    private boolean comboActive;
    boolean paused2;
    boolean finished3;
    int flags2;

    private TextPainter font;
    private TextPainter largeFont;


    private boolean initialized2;
    private static int margin;

    private Transform baseTransform;
    private PolygonMode polygonMode;
    PolygonMode polygonMode2;

    private CompositingMode alphaBlendMode;
    private CompositingMode depthWriteCompositing;
    CompositingMode compositingMode;
    private CompositingMode blendOverlayCompositing;
    CompositingMode opaqueCompositing;
    CompositingMode alphaMode;
    private CompositingMode depthOnlyCompositing;
    private CompositingMode alphaTestCompositing;
    private Background background;

    public Graphics3D graphics3D;
    private Camera camera;
    private Transform cameraTransform2;
    private Transform meshTransform;
    private float[] matrixBuffer;
    float[] matrix;

    boolean ready;
    int baseTime;


    private int languageIndex;

    volatile int pendingAction;
    volatile int bonus;
    private int bestTimeMs;

    boolean animating;
    int cameraX;
    int boostTime;
    int cursorPos;
    int animTimer;
    Transform cameraTransform;
    int cameraY;
    short[] vertexIndices;

    int baseY;

    private boolean gameOver;
    int anchorY;
    int sampleY;
    public ScoreProfile board;
    ModelDescriptor level;
    int cachedIndex;
    private int[] aiTargets;
    private int lastCommand;
    private int bestScoreSaved;


    int screenMain;
    int kindDesert;
    int kindSnow;
    int kindForest;
    int kindCoast;
    int kindCity;
    int kindMountain;
    int bestIndex;
    int kindRainy;
    private int screenCount;
    int levelCount;


    private String[] labels;
    private String[] charTable;
    private SceneNode leftGroup;
    private SceneNode menuLevels;
    private SceneNode idlePhase;
    private SceneNode infoMenu;

    private SceneNode detailMenu;
    private SceneNode confirmMenu;
    private SceneNode rootGroup;
    private SceneNode mainGroup;
    private SceneNode currentMenu;
    private CarModel carModel;
    private boolean busy4;
    private int lastLineIndex;
    private int scrollPos;
    private int messageScrollY;
    private String currentText;

    public volatile int phase2;
    public volatile boolean busy2;
    public volatile int requestTarget;
    public boolean canAdvance;
    public int retryCount;
    public boolean busy;
    public boolean attractMode;
    public int difficultyLevel;
    private boolean connecting;
    private boolean busy5;
    public String[] entries;
    private int[] indexes;
    private String[] labelsB;
    private int[] offsets;
    public String selectedServer;
    private Random random;

    static Graphics graphics;

    private volatile boolean busy6;

    final void drawClippedImage(int imageIndex, int drawX, int drawY, int x, int y, int w, int h, boolean flipped, boolean useAlt) {
        if (x < clipX) {
            w -= clipX - x;
            x = clipX;
        }
        if (x + w > clipX + checkpoint) {
            w = (clipX + checkpoint) - x;
        }
        if (y < clipY) {
            h -= clipY - y;
            y = clipY;
        }
        if (y + h > clipY + frameCount2) {
            h = (clipY + frameCount2) - y;
        }
        if (w > 0 && h > 0) {
            graphics.setClip(x, y, w, h);
            if (super.images[imageIndex] != null && (!useAlt || super.altImages[imageIndex] != null)) {
                if (useAlt) {
                    graphics.drawImage(super.altImages[imageIndex], drawX, drawY, 20);
                } else {
                    graphics.drawImage(super.images[imageIndex], drawX, drawY, 20);
                }
            }
        }
    }

    private int readFontMetric(int i) {
        return (short) (super.packedData[149] & 0xffff);
    }

    final void drawTile(int entry, int originX, int originY) {
        int x = originX + (short) (super.packedData[entry] >> 16);
        int y = originY + (short) (super.packedData[entry] & 0xffff);
        short w = (short) (super.packedData[entry + 1] >> 16);
        short h = (short) (super.packedData[entry + 1] & 0xffff);
        short anchorX = (short) (super.packedData[entry + 2] & 0xffff);
        short anchorYy = (short) (super.packedData[entry + 3] >> 16);
        boolean mirrored = (short) (super.packedData[entry + 4] & 0xffff) != 0;
        short sid = (short) (super.packedData[entry + 2] >> 16);

        drawClippedImage((short) (super.packedData[sid] >> 16), x - anchorX, y - anchorYy, x, y, w, h, mirrored, false);
    }

    private void drawTileFlipped(int entry, int originX, int originY) {
        int x = originX - (short) (super.packedData[entry] >> 16);
        int y = originY + (short) (super.packedData[entry] & 0xffff);
        short w = (short) (super.packedData[entry + 1] >> 16);
        short h = (short) (super.packedData[entry + 1] & 0xffff);
        short anchorX = (short) (super.packedData[entry + 2] & 0xffff);
        short anchorYy = (short) (super.packedData[entry + 3] >> 16);
        boolean mirrored = (short) (super.packedData[entry + 4] & 0xffff) != 0;
        short sid = (short) (super.packedData[entry + 2] >> 16);

        short imageIndex = (short) (super.packedData[sid] >> 16);

        drawClippedImage(imageIndex, x + anchorX - super.images[imageIndex].getWidth(), y - anchorYy, x - w, y, w, h, mirrored, true);
    }

    final int nextRandom() {
        return random.nextInt();
    }

    private void setSfxState(int state) {
        super.soundState = state;
        if (state > 0) {
            comboActive = true;
            return;
        } else {
            comboActive = false;
            return;
        }
    }

    private void updateGuarded() {
        if (!dirty) {
            return;
        } else {
            busy6 = true;
            repaintNow();
            busy6 = false;
            return;
        }
    }

    private void saveConfig() {
        int[] values = new int[24];
        values[0] = 51;
        values[1] = comboActive ? 1 : 0;
        values[2] = super.soundState;
        values[3] = languageIndex;
        byte[] bytes = new byte[16];
        for (int i = 0; i < 4; i++) {
            int value = values[i];
            int pos = i << 2;
            bytes[pos] = (byte) (value >> 24);
            bytes[pos + 1] = (byte) (value >> 16);
            bytes[pos + 2] = (byte) (value >> 8);
            bytes[pos + 3] = (byte) value;
        }
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("config", true);
            if (store.getNumRecords() == 0) {
                store.addRecord(bytes, 0, bytes.length);
            } else {
                store.setRecord(1, bytes, 0, bytes.length);
            }
        } catch (Exception error) {
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception error) {
                }
            }
        }
    }

    private void loadConfig() {
        languageIndex = 0;
        enableDefaults();
        byte[] bytes = new byte[96];
        int[] values = new int[24];
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("config", false);
            store.getRecord(1, bytes, 0);
        } catch (RecordStoreNotFoundException error) {
            saveConfig();
            return;
        } catch (Exception error) {
            languageIndex = 0;
            enableDefaults();
            saveConfig();
            return;
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception error) {
                }
            }
        }
        for (int i = 0; i < 24; i++) {
            int pos = i << 2;
            values[i] = (bytes[pos] << 24) | ((bytes[pos + 1] & 0xff) << 16) | ((bytes[pos + 2] & 0xff) << 8) | (bytes[pos + 3] & 0xff);
        }
        int magic = values[0];
        if (magic != 51) {
            saveConfig();
            return;
        }
        comboActive = values[1] != 0;
        super.soundState = values[2];
        comboActive = true;

        languageIndex = (byte) values[3];
    }

    private void fillRectColor(int x, int y, int w, int h, int color) {
        graphics.setColor(color);
        graphics.setClip(clipX, clipY, checkpoint, frameCount2);
        graphics.fillRect(x, y, w, h);
    }

    private void drawRectColor(int x, int y, int w, int h, int color) {
        graphics.setColor(color);
        graphics.setClip(clipX, clipY, checkpoint, frameCount2);
        graphics.drawRect(x, y, w, h);
    }

    final int indexOfChar(String str, int from, int to, char c) {
        while (from < to && str.charAt(from) != c) {
            from++;
        }
        return from;
    }

    private void setClipBounds(int unusedX, int unusedY, int width, int height) {
        clipX = 0;
        clipY = 0;
        checkpoint = width;
        frameCount2 = height;
    }

    private void unloadResources() {
        if (!initialized) {
            return;
        }
        releaseState();
        saveConfig();
        font.clear();
        largeFont.clear();
        board = null;
        level = null;
        cameraTransform = null;
        aiTargets = null;
        clearCache();
        loadSection(356);
        clearMenus();
        for (int i = 0; i < 353; i++) {
            if (labels[i] != null) {
                labels[i] = null;
            }
        }
        if (charTable != null) {
            for (int i = 0; i < 11; i++) {
                charTable[i] = null;
            }
        }
        System.gc();
        release();
        initialized = false;
        releaseTextures();
        polygonMode = null;
        polygonMode2 = null;
        opaqueCompositing = null;
        depthWriteCompositing = null;
        alphaBlendMode = null;
        alphaMode = null;
        depthOnlyCompositing = null;
        compositingMode = null;
        blendOverlayCompositing = null;
        alphaTestCompositing = null;
        matrix = null;
        baseTransform = null;
        cameraTransform2 = null;
        meshTransform = null;
        matrixBuffer = null;
        background = null;
        camera = null;
        graphics3D = null;
        System.gc();
    }

    private void enableDefaults() {
        comboActive = true;
        super.soundState = 1;
    }

    private void drawTitle(int y) {
        fillRectColor(0, y, screenWidth, font.lineHeight() + 2, 0);
        font.drawWrapped(labels[0], 0, labels[0].length(), screenWidth, screenWidth >> 1, y + 2, 1, 0, -1, -1);
    }

    private int compareScaled(int a, int b, float scale) {
        float diff = b - a;
        if (diff < 0.001F && diff > -0.001F) {
            return 0;
        }
        float scaled = diff * scale;
        if (scaled > 1.0F || scaled < -1.0F) {
            return (int) scaled;
        } else {
            if (diff < 0.0F) {
                return -1;
            } else {
                return 1;
            }
        }
    }

    private void drawFooter(int x, int y) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        drawTile(246, x, y);
    }

    private void drawHeader(int x, int y) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        drawTile(234, x, y);
    }

    private String toGameCharset(String str) {
        int length = str.length();
        char[] chars = str.toCharArray();
        for (int i = 0; i < length; i++) {
            chars[i] = (char) toGameChar(chars[i]);
        }
        return new String(chars);
    }

    // Maps a character code to its glyph index in the game's font
    private int toGameChar(int code) {
        if (code < 0) {
            code += 256;
        }
        if (code >= 32 && code <= 122) {
            return code;
        }
        int[] table = {161, 163, 169, 191, 171, 187, 176, 192, 193, 194, 196, 199, 200, 201, 202, 203, 204, 205, 206, 207, 209, 210, 211, 212, 214, 217, 218, 219, 220, 223, 224, 225, 226, 228, 231, 232, 233, 234, 235, 236, 237, 238, 239, 241, 242, 243, 32, 46, 170, 246, 249, 250, 251, 252, 8364, 8220, 8222, 39, 244};
        for (int i = 0; i < table.length; i++) {
            if (table[i] < 0) {
                table[i] += 256;
            }
            if (code == table[i]) {
                return 123 + i;
            }
        }
        switch (code) {
            case 28:
                return 178;

            case 30:
                return 179;

            case 95:
                return toGameChar(95);

            case 133:
                return toGameChar(95);

            case 145:
                return toGameChar(39);

            case 146:
                return toGameChar(39);

            case 147:
                return toGameChar(34);

            case 148:
                return toGameChar(34);

            case 150:
                return toGameChar(45);

            case 160:
                return 169;

            case 172:
                return toGameChar(8364);

            case 186:
                return toGameChar(176);

            case 228:
                return 155;

            case 231:
                return 157;

            case 233:
                return 159;

            case 235:
                return 161;

            case 241:
                return 166;

            case 246:
                return 172;

            case 255:
                return 1;

            case 8211:
                return toGameChar(45);

            case 8220:
                return toGameChar(34);

            case 8221:
                return toGameChar(34);
        }
        return toGameChar(32);
    }

    private int loadStrings(String[] out, String name, int count) {
        try {
            boolean done = false;
            int line = 0;
            for (int i = 0; i < count; i++) {
                out[i] = null;
            }
            System.gc();
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(new StringBuffer().append("/").
                                                                                        append(name).
                                                                                        toString()));
            byte[] framed;
            try {
                byte[] raw = ResourceReader.readStream(stream);
                int length = raw.length;
                // Prefix the data with its length so it reads back as one UTF string
                framed = new byte[length + 2];
                framed[0] = (byte) (length >> 8);
                framed[1] = (byte) length;
                for (int i = 0; i < length; i++) {
                    framed[i + 2] = raw[i];
                }
            } finally {
                stream.close();
            }
            stream = new DataInputStream(new ByteArrayInputStream(framed));
            try {
                String text = "";
                try {
                    text = stream.readUTF();
                } catch (Exception e) {
                }
                int pos = 0;
                boolean more = true;
                out[0] = "";
                while (!done) {
                    if (out[line] == null) {
                        out[line] = "";
                    }
                    if (more) {
                        char c;
                        if ((c = text.charAt(pos++)) != '\n' && c != '\r') {
                            out[line] += (char) toGameChar(c);
                        } else if (c == '\n' && ++line < count) {
                            out[line] = "";
                        }
                        if (pos >= text.length()) {
                            more = false;
                        }
                    } else {
                        // Lines missing from the resource get a placeholder
                        String defaultLang;
                        switch (languageIndex) {
                            case 0:
                                defaultLang = "English!";
                                break;
                            case 1:
                                defaultLang = "French!";
                                break;
                            case 2:
                                defaultLang = "Italian!";
                                break;
                            case 3:
                                defaultLang = "German!";
                                break;
                            case 4:
                                defaultLang = "Spanish!";
                                break;
                            default:
                                defaultLang = "Random!";
                                break;
                        }
                        out[line++] = defaultLang;
                    }
                    if (line >= count) {
                        done = true;
                    }
                }
            } finally {
                stream.close();
            }
            System.gc();
            return line;
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    private void formatTime(int millis) {
        if (millis < 0) {
            millis = 0;
        }
        int hundredths = (millis / 10) % 100;
        int seconds = (millis / 1000) % 60;
        int minutes = millis / 60000;
        StringBuffer buffer = new StringBuffer();
        if (minutes < 10) {
            buffer.append('0');
        }
        buffer.append(minutes);
        buffer.append(':');
        if (seconds < 10) {
            buffer.append('0');
        }
        buffer.append(seconds);
        buffer.append('.');
        if (hundredths < 10) {
            buffer.append('0');
        }
        buffer.append(hundredths);
        super.statusText = buffer.toString();
    }

    final int toMillis(int minutes, int seconds, int hundredths) {
        return (minutes * 60 + seconds) * 1000 + hundredths * 10;
    }

    final void initScreenIds() {
        screenMain = 0;
        kindDesert = 1;
        kindSnow = 2;
        kindForest = 3;
        kindCoast = 4;
        kindCity = 5;
        kindMountain = 6;
        bestIndex = 7;
        kindRainy = 8;
        screenCount = 9;
        levelCount = 8;
    }

    private void handleInput() {
        if (busy4) {
            scrollPos += messageScrollY;
            if (scrollPos > lastLineIndex - messageScrollY) {
                scrollPos = lastLineIndex - messageScrollY;
            }
            return;
        }
        CursorInfo placement;

        if (!(placement = currentMenu.children[currentMenu.marked]).enabled) {
            return;
        }
        int flags;
        flags = placement.posY;
        if (flags == 1024) {
            currentText = labels[12];
            busy4 = true;
            scrollPos = 0;
            lastLineIndex = font.wrapLines(currentText, 0, currentText.length(), screenWidth - (margin << 1), margin, 0, 0, scrollPos);
        }
        if ((flags & 67108864) == 67108864) {
            int depth = placement.depth;
            captureState();
            if (!busy && !connecting) {
                connecting = true;
                busy5 = false;
                busy2 = false;
                requestTarget = depth;
                phase2 = 2;
                startThread();
            }
        } else if ((flags & 536870912) == 536870912) {
            captureState();
            if (!busy) {
                busy5 = false;
                busy2 = false;
                phase2 = 4;
                startThread();
            }
        } else if ((flags & Integer.MIN_VALUE) == Integer.MIN_VALUE) {
            int i;
            lastCommand = placement.depth;
            SceneNode rootMenu = rootGroup;
            switch (placement.depth) {
                case 0:
                    i = 195;
                    break;
                case 1:
                    i = 197;
                    break;
                case 2:
                    i = 198;
                    break;
                case 3:
                    i = 202;
                    break;
                case 4:
                    i = 203;
                    break;
                case 5:
                    i = 205;
                    break;
                case 6:
                    i = 206;
                    break;
                case 7:
                    i = 210;
                    break;
                default:
                    i = 0;
                    break;
            }
            rootMenu.index = i;
            int choice = placement.depth;

            captureState();
            if (!busy) {
                busy2 = false;
                busy5 = false;
                for (i = 0; i < 3; i++) {
                    indexes[i] = 0;
                    labelsB[i] = "";
                    offsets[i] = 0;
                }
                if (!canAdvance) {
                    busy2 = false;
                    busy5 = true;
                } else {
                    phase2 = 7;
                    retryCount = 10;
                    for (i = 0; i < 3; i++) {
                        labelsB[i] = null;
                        indexes[i] = 0;
                        offsets[i] = 0;
                    }
                    selectedServer = entries[choice];
                    startThread();
                }
            }
        } else if ((flags & 268435456) == 268435456) {
            if (currentMenu.level == 20 && difficultyLevel == 0) {
                return;
            }
            if (placement.depth == 0 && !reconnect(false)) {
                setMenu(currentMenu.parent);
                resetMenuScroll();
                return;
            }
        }
        if ((flags & 1) != 0) {
            showMessage(9);
        }
        if ((flags & 2) != 0) {
            enterSubmenu();
        }
        if ((flags & 128) != 0) {
            if (placement.depth == 0) {
                gameOver = true;
            } else {
                gameOver = false;
            }
        }
        if ((flags & 32) != 0) {
            board.selection = placement.depth;
            resetTables();
            updateMenuSelections();
            mainGroup.children[0].enabled = true;
            mainGroup.children[1].enabled = true;
            mainGroup.children[2].enabled = false;
            for (int i = 0; i < 16; i++) {
                board.records[i] = 0;
            }
            board.recordCount = 0;
            board.refresh();
        }
        if ((flags & 1048576) != 0) {
            menuLevels.parent = mainGroup;
        }
        if ((flags & 8192) != 0) {
            showMessage(324);
            return;
        }
        if ((flags & 4096) != 0) {
            showMessage(11);
        }
        if ((flags & 32768) != 0) {
            int i = 0;
            i += placement.depth;

            level.setup(placement.depth, placement.depth);
            level.width = 0;
            level.height = 1;
            if (i == screenCount) {
                level.depthLevel = 0;
            } else {
                level.depthLevel = 3;
            }
            level.maxHealth = 0;
            level.hasGlow = false;
        }
        if ((flags & 2097152) != 0) {
            int depth = placement.depth;
            level.setup(depth, depth);
            level.width = 7;
            level.height = 1;
            level.depthLevel = 0;
            level.maxHealth = 0;
            level.hasGlow = false;
        }
        if ((flags & 16384) != 0) {
            board.selection = placement.depth;
        }
        if (currentMenu == idlePhase) {
            busy4 = true;
            int index = 0;
            switch (currentMenu.marked) {
                case 0:
                    index = 109;
                    break;

                case 1:
                    index = 131;
                    break;

                case 2:
                    index = 317;
                    break;

                case 3:
                    index = 318;
                    break;

                case 4:
                    index = 319;
                    break;

                case 5:
                    index = 320;
                    break;

                case 6:
                    index = 321;
                    break;
            }
            currentText = labels[index];
            scrollPos = 0;
            lastLineIndex = font.wrapLines(currentText, 0, currentText.length(), screenWidth - (margin << 1), margin, 0, 0, scrollPos);
        }
        if ((flags & 4194304) != 0) {
            showText(labels[5]);
        }
        if ((flags & 8) != 0) {
            updateGuarded();
            setState2(8192);
        }
        if ((flags & 524288) != 0) {
            String name = new String(board.playerName);
            if (bestScoreSaved > 0) {
                bestScoreSaved = 0;
                board.addTime(level.typeId, bestTimeMs, name);
                resetKeys(4097);
                setMenu(leftGroup);
                setMenu(infoMenu);
                return;
            }
        }
        if ((flags & 4) != 0 && placement.model != null) {
            placement.model.parent = currentMenu;
            if (attractMode && currentMenu == confirmMenu) {
                placement.model.parent = mainGroup;
            }
            setMenu(placement.model);
            if (currentMenu == infoMenu) {
                int i;
                // First entry whose bit is not set in cursorPos
                for (i = 0; (cursorPos & (1 << i)) != 0 && i < levelCount; i++) {
                }
                if (i >= levelCount) {
                    i = levelCount - 1;
                }
                currentMenu.marked = i;
            }
            if (currentMenu == detailMenu) {
                int index;
                if ((index = cachedIndex) >= levelCount) {
                    index = levelCount - 1;
                }
                currentMenu.marked = index;
            }
        }
        if (currentMenu == detailMenu) {
            detailMenu.parent = mainGroup;
        }
    }
}
