package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;

/**
 * Game screen: draws the race screens, the result and ranking tables and the
 * start-up screens (loading, language choice, countdown, name entry).
 */
public final class GameScreen extends DataReader implements Runnable {

    private int screenWidth;
    private int screenHeight;
    private boolean exitRequested;
    int checkpoint;
    int frameCount2;
    private boolean comboActive;
    boolean paused2;
    boolean finished3;
    int flags2;
    int stateFlags;
    private boolean cheatEnabled;
    private boolean active;
    private TextPainter font;
    private TextPainter largeFont;
    private boolean initialized2;

    private long frameStartTime;
    private long elapsedTime;
    private long frameDelta;

    private static int[] pointTable = new int[] {
        -1, 10, 8, 6, 5, 4, 3
    };

    private static int margin;

    CompositingMode compositingMode;
    public Graphics3D graphics3D;
    float[] matrix;

    volatile int pendingAction;
    int gameMode;
    private int bestTimeMs;
    boolean animating;
    int cameraX;
    private int delayTicks;
    private int lineCount;
    private int listOffset;
    private int visibleRows;
    private int introStage;
    int cursorPos;
    boolean cameraLocked;
    byte[] buffer;
    int bonusTimer;
    int currentSegment;
    int hitCount;
    public ScoreProfile board;
    ModelDescriptor level;
    private int scoreOffset;
    int[] choices;
    int[] slotScores;
    private int[] rankOrder;
    int[] levelTimers;
    int[] levelOrder;
    private int[] menuIconIds;
    private int[] keyCodes;
    int currentPosition;
    int itemCursor;
    private int stepsTaken;
    private boolean resumeFlag;
    private int finishPosition;
    Car[] actors;
    private int maxSpeed;
    int bestIndex;
    int levelCount;
    private int animProgress;
    private int phase3;
    private int selectedRow;
    private String[] labels;
    private SceneNode firstScreen;
    private SceneNode currentMenu;
    private byte inputMode;
    private boolean suspended;
    private int idleTime;
    private int dragOffset;
    private int colorWhite;
    public boolean hasName;
    public String playerName;
    private static int difficulty;
    private int focusIndex;
    private int entryState;
    private String inputText2;
    private boolean shiftOn;
    private char[] inputBuffer;
    private int[] thresholds;
    private short[] codes;
    static Graphics graphics;
    private volatile boolean busy;

    private void paintScreen(Graphics g) {
        if (exitRequested)
            return;
        graphics = g;
        if (busy) {
            drawTile(356, (screenWidth - 16) >> 1, (screenHeight - 24) >> 1);
        } else if (!exitRequested) {
            if (cheatEnabled && active) {
                if ((stateFlags & 0x2000) != 0) {
                    if (gameMode == 1) {
                        renderFrame2();
                    } else if (gameMode == 2) {
                        drawHud();
                    } else if (gameMode == 3) {
                        renderFrame();
                        if (firstScreen == currentMenu) {
                            switch (currentMenu.kind) {
                            case 0:
                                drawCenteredItem(254, 0);
                                break;
                            case 1:
                                drawCenteredItem(254, 0);
                                break;
                            case 3:
                                drawCenteredItem(254, 0);
                                break;
                            case 4:
                                drawCenteredItem(254, 0);
                                break;
                            }
                        }
                        if (inputMode != 4) {
                            drawCenteredItem(250, 1);
                        } else {
                            drawCenteredItem(166, 1);
                            drawCenteredItem(254, 0);
                        }
                    } else if (gameMode == 4 || gameMode == 6 || gameMode == 5) {
                        if (level.state < 0) {
                            drawHud();
                        } else {
                            int lineHeight = font.getHeight() + 2;
                            if (introStage != 0) {
                                fillRectColor(-1, -1, screenWidth + 1, screenHeight + 1, 0);
                                fillRectColor(-1, -1, screenWidth + 1, 53, 0);
                                drawRectColor(-1, -1, screenWidth + 1, 53, 0x404040);
                                fillRectColor(84, -1, 1, 53, 0x404040);
                                fillRectColor(-1, screenHeight - 60, screenWidth + 1, 60, 0);
                                drawRectColor(-1, screenHeight - 60, screenWidth + 1, 40, 0x404040);
                                fillRectColor(43, screenHeight - 60, 1, 40, 0x404040);
                                fillRectColor(21, screenHeight - 20, 1, 22, 0x404040);
                                fillRectColor(screenWidth - 21, screenHeight - 20, 1, 22, 0x404040);
                                drawTile(270, 2, 8);
                            }
                            if (introStage == 0) {
                                renderFrame2();
                                font.setColor(255, 255, 255);
                                setClipBounds(0, 0, screenWidth, screenHeight);
                                int titleId = 0;
                                if (gameMode == 5) {
                                    titleId = level.mode == 7 ? 136 : 137;
                                } else {
                                    titleId = 133;
                                }
                                drawLabel(labels[titleId], screenWidth >> 1, (screenHeight >> 2) + 10);
                                short barHeight = (short) (spriteSizes[263] & 0xFFFF);
                                fillRectColor(0, screenHeight - barHeight, screenWidth, barHeight, 0);
                                drawTile(254, 0, screenHeight - barHeight);
                            } else if (introStage == 7) {
                                setClipBounds(0, 0, screenWidth, screenHeight);
                                int iconWidth = (short) (spriteSizes[201] >> 16);
                                int iconHeight = (short) (spriteSizes[201] & 0xFFFF);
                                int iconX = screenWidth - (screenWidth >> 2) - (iconWidth >> 1);
                                int nameX = screenWidth - (screenWidth >> 2);
                                int iconY = 6;
                                drawIcon(level.index, iconX, iconY);
                                int y = iconHeight + iconY;
                                font.setColor(255, 255, 255);
                                font.drawText(labels[keyCodes[level.index]], 0, labels[keyCodes[level.index]].length(), nameX, y, 1);
                                y += font.getHeight() + 2;
                                switch (level.index) {
                                case 0:
                                    drawTile(346, 0, y);
                                    break;
                                case 1:
                                    drawTile(338, 0, y);
                                    break;
                                case 2:
                                    drawTile(350, 0, y);
                                    break;
                                case 3:
                                    drawTile(284, 0, y);
                                    break;
                                case 4:
                                    drawTile(292, 0, y);
                                    break;
                                case 5:
                                    drawTile(342, 0, y);
                                    break;
                                case 6:
                                    drawTile(334, 0, y);
                                    break;
                                case 7:
                                    drawTile(330, 0, y);
                                    break;
                                default:
                                    drawTile(346, 0, y);
                                    break;
                                }
                                y += (short) (spriteSizes[347] & 0xFFFF) + 2;
                                font.drawText(labels[163], 0, labels[163].length(), 10, y, 0);
                                formatTime(bestTimeMs);
                                font.drawText(text, 0, text.length(), screenWidth - 10, y, 2);
                                y += 10;
                                font.drawText(labels[164], 0, labels[164].length(), 10, y, 0);
                                text = new StringBuffer().append("").append(finishPosition).toString();
                                font.drawText(text, 0, text.length(), screenWidth - 10, y, 2);
                                y += 10;
                                font.drawText(labels[168], 0, labels[168].length(), 10, y, 0);
                                text = new StringBuffer().append("").append(pointTable[finishPosition])
                                        .toString();
                                font.drawText(text, 0, text.length(), screenWidth - 10, y, 2);
                                y += 10;
                                text = new StringBuffer().append("").append(level.result).toString();
                                int valueWidth = font.measureWidth(text, 0, text.length());
                                font.drawWrappedText(labels[167], 0, labels[167].length(),
                                        (screenWidth - 10) - valueWidth, 10, y, 0, 0, -1, -1);
                                y += 11
                                        * (font.countWrappedLines(labels[167], 0, labels[167].length(),
                                                (screenWidth - 10) - valueWidth, 10, y, 0, 0) - 1);
                                font.drawText(text, 0, text.length(), screenWidth - 10, y, 2);
                                drawMenuItem(157);
                                drawCenteredItem(254, 0);
                            } else if (introStage != 3 && introStage != 5) {
                                if (introStage == 8) {
                                    setClipBounds(0, 0, screenWidth, screenHeight);
                                    font.setColor(255, 255, 255);
                                    int rowY = 56;
                                    if (dragOffset > -maxSpeed) {
                                        drawFooter(screenWidth >> 1, screenHeight - lineHeight + 5);
                                    }
                                    if (dragOffset < 0) {
                                        drawHeader(screenWidth >> 1, 51);
                                    }
                                    maxSpeed = 0;
                                    setClipBounds(0, 0, screenWidth,
                                            screenHeight - lineHeight - 45);
                                    TextPainter painter = font;
                                    for (int row = 0; row < 6; row++) {
                                        text = "";
                                        text = new StringBuffer().append("").append(row + 1)
                                                .toString();
                                        text = new StringBuffer().append(text).append(".").toString();
                                        String name = ellipsize(
                                                new String(labels[menuIconIds[choices[levelOrder[row]]]]),
                                                (short) (spriteSizes[149] >> 16) + 2,
                                                screenWidth - 40 - ((short) (spriteSizes[149] >> 16) + 2),
                                                0);
                                        text = new StringBuffer().append(text).append(name).toString();
                                        int nameColor = (row & 1) == 1 ? 0 : 0x393536;
                                        fillRectColor(0, rowY, screenWidth - 40, 12, nameColor);
                                        painter.drawWrappedText(text, 0, text.length(),
                                                (screenWidth - 40)
                                                        - ((short) (spriteSizes[149] >> 16) + 2),
                                                (short) (spriteSizes[149] >> 16) + 2, rowY + 1, 0, 0,
                                                -1, -1);
                                        if (levelOrder[row] == 0) {
                                            int tileOffset = (12 - readFontMetric(148)) / 2;
                                            drawTile(148, 0, rowY + tileOffset);
                                        }
                                        text = new StringBuffer().append("")
                                                .append(slotScores[levelOrder[row]]).toString();
                                        int scoreWidth = screenWidth
                                                - (screenWidth - 40);
                                        int scoreColor = (row & 1) == 1 ? 0x3B3B3B : 0x6B6869;
                                        fillRectColor(screenWidth - 40, rowY, scoreWidth, 12, scoreColor);
                                        painter.drawText(text, 0, text.length(), (screenWidth - 40) + 5,
                                                rowY + 1, 0);
                                        rowY += 12;
                                        fillRectColor(0, rowY, screenWidth,
                                                (screenHeight - lineHeight - 45) - rowY, 0);
                                    }
                                    maxSpeed *= 12;
                                    maxSpeed -= 72;
                                    setClipBounds(0, 0, screenWidth, screenHeight);
                                    drawMenuItem(159);
                                    drawCenteredItem(254, 0);
                                } else if (introStage == 6) {
                                    setClipBounds(0, 0, screenWidth,
                                            screenHeight - lineHeight - 45);
                                    font.setColor(255, 255, 255);
                                    int rowY = 56;
                                    if (dragOffset > -maxSpeed) {
                                        drawFooter(screenWidth >> 1, screenHeight - lineHeight + 5);
                                    }
                                    if (dragOffset < 0) {
                                        drawHeader(screenWidth >> 1, 51);
                                    }
                                    maxSpeed = 0;
                                    setClipBounds(0, 0, screenWidth,
                                            screenHeight - lineHeight - 45);
                                    TextPainter painter = font;
                                    int rank = 1;
                                    while (rank <= 6) {
                                        // find the slot holding this rank
                                        int slot = -1;
                                        while (rankOrder[++slot] != rank) {
                                            ;
                                        }
                                        text = new StringBuffer().append("").append(rank).toString();
                                        text = new StringBuffer().append(text).append(".").toString();
                                        String name = ellipsize(
                                                new String(labels[menuIconIds[choices[slot]]]),
                                                (short) (spriteSizes[149] >> 16) + 2,
                                                (screenWidth - 71)
                                                        - ((short) (spriteSizes[149] >> 16) + 2),
                                                0);
                                        text = new StringBuffer().append(text).append(name).toString();
                                        int nameColor = (rank & 1) == 1 ? 0 : 0x393536;
                                        fillRectColor(0, rowY, screenWidth - 71, 12, nameColor);
                                        painter.drawWrappedText(text, 0, text.length(),
                                                (screenWidth - 71)
                                                        - ((short) (spriteSizes[149] >> 16) + 2),
                                                (short) (spriteSizes[149] >> 16) + 2, rowY + 1, 0,
                                                0, -1, -1);
                                        if (slot == 0) {
                                            int tileOffset = (12 - readFontMetric(148)) / 2;
                                            drawTile(148, 0, rowY + tileOffset);
                                        }
                                        maxSpeed++;
                                        if (levelTimers[slot] < 500000000) {
                                            int timeWidth = screenWidth
                                                    - (screenWidth - 71);
                                            int timeColor = (rank & 1) == 1 ? 0x3B3B3B : 0x6B6869;
                                            fillRectColor(screenWidth - 71, rowY, timeWidth, 12, timeColor);
                                            formatTime(levelTimers[slot]);
                                            painter.drawText(text, 0, text.length(), screenWidth - 35,
                                                    rowY + 1, 1);
                                        } else {
                                            painter.drawText(labels[335], 0, labels[335].length(),
                                                    screenWidth - 35, rowY, 1);
                                        }
                                        rowY += 12;
                                        fillRectColor(0, rowY, screenWidth,
                                                (screenHeight - lineHeight - 45) - rowY, 0);
                                        rank++;
                                    }
                                    setClipBounds(0, 0, screenWidth, screenHeight);
                                    maxSpeed *= 13;
                                    maxSpeed -= 78;
                                    drawMenuItem(158);
                                    drawCenteredItem(254, 0);
                                } else if (introStage == 1) {
                                    setClipBounds(0, 0, screenWidth, screenHeight);
                                    font.setColor(255, 255, 255);
                                    text = "";
                                    if (resumeFlag) {
                                        String prefix = new String("");
                                        String nextName = new StringBuffer().append(prefix)
                                                .append(labels[keyCodes[level.index + 1]])
                                                .toString();
                                        String itemPrefix = new String("");
                                        String itemName = new StringBuffer().append(itemPrefix)
                                                .append(labels[codes[itemCursor]]).toString();
                                        formatArgs(labels[165], 3, nextName, labels[347], itemName);
                                    } else if (level.index >= levelCount - 1) {
                                        text = labels[174];
                                    } else {
                                        String prefix = new String("\n");
                                        String nextName = new StringBuffer().append(prefix)
                                                .append(labels[keyCodes[level.index + 1]])
                                                .toString();
                                        formatString(labels[165], nextName);
                                    }
                                    largeFont.drawWrappedText(text, 0, text.length(), screenWidth - 16,
                                            screenWidth >> 1, 53, 1, 0, -1, -1);
                                    drawCenteredItem(250, 1);
                                    drawCenteredItem(254, 0);
                                } else if (introStage == 9) {
                                    setClipBounds(0, 0, screenWidth, screenHeight);
                                    font.setColor(255, 255, 255);
                                    int textY = (screenHeight >> 2) + 16;
                                    text = "";
                                    String list = new String("\n");
                                    int step = 1;
                                    while (step <= stepsTaken) {
                                        int codeIndex = currentPosition - stepsTaken + step;
                                        list = new StringBuffer().append(list)
                                                .append(labels[codes[codeIndex]]).toString();
                                        step++;
                                        if (step <= stepsTaken) {
                                            list = new StringBuffer().append(list).append(" ")
                                                    .append(labels[347]).append(" ").toString();
                                        }
                                    }
                                    formatString(labels[165], list);
                                    largeFont.drawWrappedText(text, 0, text.length(), screenWidth - 16,
                                            screenWidth >> 1, textY, 1, 0, -1, -1);
                                    drawCenteredItem(254, 0);
                                } else if (introStage == 10) {
                                    setClipBounds(0, 0, screenWidth, screenHeight);
                                    font.setColor(255, 255, 255);
                                    int textY = (screenHeight >> 2) + 16;
                                    text = "";
                                    int missing = thresholds[currentPosition + 1] - scoreOffset;
                                    formatNumber(labels[166], missing);
                                    largeFont.drawWrappedText(text, 0, text.length(), screenWidth - 16,
                                            screenWidth >> 1, textY, 1, 0, -1, -1);
                                    drawCenteredItem(254, 0);
                                } else if (introStage == 11) {
                                    setClipBounds(0, 0, screenWidth, screenHeight);
                                    redrawAll();
                                    font.setColor(255, 255, 255);
                                    text = "";
                                    int total = 0;
                                    for (int i = 0; i < levelCount; i++) {
                                        total += slotScores[6 * i];
                                    }
                                    if (levelOrder[0] == 0) {
                                        formatNumber(labels[172], total);
                                    } else {
                                        int place = -1;
                                        while (levelOrder[++place] != 0) {
                                            ;
                                        }
                                        place++;
                                        int ordinalLabel = place == 1 ? 296
                                                : (place == 2 ? 297
                                                        : (place == 3 ? 298
                                                                : (place == 4 ? 299 : (place == 5 ? 300 : 301))));
                                        superShowText(labels[173],
                                                new String[] { Integer.toString(total),
                                                        labels[ordinalLabel] });
                                    }
                                    largeFont.drawWrappedText(text, 0, text.length(), screenWidth - 16,
                                            screenWidth >> 1, 40, 1, 0, -1, -1);
                                    drawCenteredItem(254, 0);
                                } else if (introStage == 4) {
                                    setClipBounds(0, 0, screenWidth, screenHeight);
                                    redrawAll();
                                    font.setColor(255, 255, 255);
                                    text = "";
                                    int ordinalLabel = level.position == 1 ? 296
                                            : (level.position == 2 ? 297
                                                    : (level.position == 3 ? 298
                                                            : (level.position == 4 ? 299
                                                                    : (level.position == 5 ? 300
                                                                            : 301))));
                                    if (level.index == bestIndex) {
                                        formatString(labels[341], labels[ordinalLabel]);
                                    } else {
                                        formatString(labels[340], labels[ordinalLabel]);
                                    }
                                    largeFont.drawWrappedText(text, 0, text.length(), screenWidth - 16,
                                            screenWidth >> 1, 40, 1, 0, -1, -1);
                                    drawCenteredItem(254, 0);
                                    drawCenteredItem(166, 1);
                                }
                            } else {
                                int textY = (screenHeight >> 2) + 16;
                                setClipBounds(0, 0, screenWidth, screenHeight);
                                font.setColor(255, 255, 255);
                                largeFont.drawText(labels[157], 0, labels[157].length(),
                                        screenWidth >> 1, textY, 1);
                                textY += 16;
                                font.drawText(labels[keyCodes[level.index]], 0,
                                        labels[keyCodes[level.index]].length(), screenWidth >> 1,
                                        textY, 1);
                                textY += 16;
                                formatTime(bestTimeMs);
                                String time = new String(text);
                                String timeLine = new String(labels[163]);
                                timeLine = new StringBuffer().append(timeLine).append(" ").toString();
                                timeLine = new StringBuffer().append(timeLine).append(time).toString();
                                font.drawText(timeLine, 0, timeLine.length(), screenWidth >> 1, textY,
                                        1);
                                textY += 16;
                                text = "";
                                String positionLabel = new String(labels[164]);
                                formatNumber(new StringBuffer().append(positionLabel).append(" $0").toString(),
                                        finishPosition);
                                font.drawText(text, 0, text.length(), screenWidth >> 1, textY, 1);
                                drawCenteredItem(250, 1);
                                drawCenteredItem(254, 0);
                            }
                        }
                    } else if (gameMode == 7) {
                        short barHeight = (short) (spriteSizes[263] & 0xFFFF);
                        fillRectColor(0, screenHeight - barHeight, screenWidth, barHeight, 0);
                        drawSoftLabel(104, 0);
                        drawSoftLabel(25, 1);
                    }
                } else if ((stateFlags & 0x1000) != 0) {
                    renderFrame();
                } else if ((stateFlags & 0x4000) != 0) {
                    if (suspended) {
                        if (phase3 > 2) {
                            setClipBounds(0, 0, screenWidth, screenHeight);
                            fillRectColor(0, 0, screenWidth, screenHeight, 0);
                            font.drawWrappedText(labels[104], 0, labels[104].length(),
                                    screenWidth - 40, screenWidth >> 1, screenHeight >> 1,
                                    5, 0, -1, -1);
                            drawCenteredItem(254, 0);
                        }
                    } else {
                        setClipBounds(0, 0, screenWidth, screenHeight);
                        fillRectColor(0, 0, screenWidth, screenHeight, 0xFFFFFF);
                        int centerX = screenWidth >> 1;
                        int bottomY = screenHeight - (screenHeight >> 3);
                        switch (phase3) {
                        case 0:
                            fillRectColor(0, 0, screenWidth, screenHeight, 0xFFFFFF);
                            animProgress = 0;
                            timer = 0;
                            phase3++;
                            break;
                        case 1: {
                            drawTile(130,
                                    screenWidth - (short) (spriteSizes[131] >> 16)
                                            - (short) (spriteSizes[130] >> 16) >> 1,
                                    screenHeight - (short) (spriteSizes[131] & 0xFFFF) >> 1);
                            int frameWidth = (screenWidth * 205 >> 8) + 4;
                            int frameY = screenHeight - 16;
                            int frameX = screenWidth - frameWidth >> 1;
                            int barWidth = screenWidth * 205 >> 8;
                            int barY = frameY + 1 + 1;
                            int barX = frameX + 1 + 1;
                            drawRectColor(frameX, frameY, frameWidth, 8, 0xFF5300);
                            drawRectColor(barX, barY, animProgress * barWidth / 5000, 4, 0xFF5300);
                            fillRectColor(barX, barY, animProgress * barWidth / 5000, 4, 0xFF5300);
                            break;
                        }
                        case 2:
                            if (isVariantTwo() || isVariantThree()) {
                                loadLanguage(selectedRow);
                                applyLocale(selectedRow);
                                saveLanguage();
                                animProgress = 0;
                                timer = 0;
                                phase3++;
                            } else {
                                fillRectColor(0, 0, screenWidth, screenHeight, 0);
                                fillRectColor(0, 12 + selectedRow * 36, screenWidth, 25,
                                        0x20261C);
                                drawRectColor(0, 12 + selectedRow * 36,
                                        screenWidth, 1, 0xFFFFFF);
                                drawRectColor(0,
                                        (12 + selectedRow * 36) + 17 + 8,
                                        screenWidth, 1, 0xFFFFFF);
                                drawTile(184, 16, 16);
                                font.drawText("English", 0, "English".length(), 58, 21, 0);
                                drawTile(220, 16, 52);
                                font.drawText(toGameCharset("Fran\u00e7ais"), 0,
                                        toGameCharset("Fran\u00e7ais").length(), 58, 57, 0);
                                drawTile(208, 16, 88);
                                font.drawText("Italiano", 0, "Italiano".length(), 58, 93,
                                        0);
                                drawTile(216, 16, 124);
                                font.drawText("Deutsch", 0, "Deutsch".length(), 58, 129,
                                        0);
                                drawTile(188, 16, 160);
                                font.drawText(toGameCharset("Espa\u00f1ol"), 0,
                                        toGameCharset("Espa\u00f1ol").length(), 58, 165, 0);
                                labels[21] = "SELECT";
                                drawCenteredItem(254, 0);
                            }
                            break;
                        case 3:
                            fillRectColor(0, 0, screenWidth, screenHeight, 0);
                            font.drawWrappedText(labels[315], 0, labels[315].length(), screenWidth,
                                    screenWidth >> 1, screenHeight >> 1, 5, 0, -1, -1);
                            drawTitle(bottomY);
                            break;
                        case 4:
                            drawMenu(screenHeight);
                            delayTicks = 0;
                            if (timer < 10000) {
                                boolean recorded = board.count > 0;
                                int textY = (screenHeight >> 1) - 40;
                                drawTile(230,
                                        screenWidth - (short) (spriteSizes[231] >> 16) >> 1, textY);
                                textY += (short) (spriteSizes[231] & 0xFFFF) + font.getHeight();
                                largeFont.setRgb(colorWhite);
                                text = "";
                                int seconds = (10000 - timer) / 1000 + 1;
                                if (GameConfig.wrapEnabled) {
                                    seconds = (10000 - timer) / 1000;
                                }
                                if (recorded) {
                                    if (seconds == 1) {
                                        formatNumber(labels[2], seconds);
                                    } else {
                                        formatNumber(labels[4], seconds);
                                    }
                                } else if (seconds == 1) {
                                    formatNumber(labels[1], seconds);
                                } else {
                                    formatNumber(labels[3], seconds);
                                }
                                font.drawWrappedText(text, 0, text.length(),
                                        screenWidth - (margin << 1), screenWidth >> 1,
                                        textY, 1, 0, -1, -1);
                            } else {
                                comboActive = board.count > 0;
                                storedCount = board.count;
                                animProgress = 0;
                                timer = 0;
                                phase3++;
                            }
                            drawCenteredItem(254, 0);
                            drawCenteredItem(166, 1);
                            break;
                        case 5:
                            fillRectColor(0, 0, screenWidth, screenHeight, 0);
                            font.drawWrappedText(labels[83], 0, labels[83].length(), screenWidth,
                                    screenWidth >> 1, screenHeight >> 1, 5, 0, -1, -1);
                            break;
                        case 6:
                            setClipBounds(0, 0, screenWidth, screenHeight);
                            fillRectColor(0, 0, screenWidth, screenHeight, 0);
                            fillRectColor(-1, -1, screenWidth + 1 + 1, 54, 0);
                            fillRectColor(84, -1, 1, 54, 0x404040);
                            fillRectColor(-1, 53, screenWidth + 1 + 1, 1, 0x404040);
                            drawTile(270, 84 - (short) (spriteSizes[271] >> 16) >> 1,
                                    53 - (short) (spriteSizes[271] & 0xFFFF) >> 1);
                            fillRectColor(-1, screenHeight - 60, screenWidth + 1 + 1, 60,
                                    0);
                            fillRectColor(-1, screenHeight - 60, screenWidth + 1 + 1, 1,
                                    0x404040);
                            fillRectColor(43, screenHeight - 60, 1, 39, 0x404040);
                            fillRectColor(-1, screenHeight - 21, screenWidth + 1 + 1, 1,
                                    0x404040);
                            fillRectColor(21, screenHeight - 21, 1, 21, 0x404040);
                            fillRectColor(screenWidth - 21, screenHeight - 21, 1, 21,
                                    0x404040);
                            switch (entryState) {
                            case 1: {
                                drawMenuItem(85);
                                int y = (screenHeight >> 2) + 15;
                                drawTile(230,
                                        screenWidth - (short) (spriteSizes[231] >> 16)
                                                - (short) (spriteSizes[230] >> 16) >> 1,
                                        y);
                                largeFont.measureWidth(labels[86], 0, labels[86].length());
                                y += (short) (spriteSizes[231] & 0xFFFF) + 2;
                                font.drawText(labels[86], 0, labels[86].length(),
                                        screenWidth >> 1, y, 1);
                                y += font.getHeight();
                                fillRectColor(0, y, screenWidth, 1, 0xFFFFFF);
                                fillRectColor(0, y + font.getHeight() + 6, screenWidth, 1,
                                        0xFFFFFF);
                                y += 3;
                                String name = (new String(inputBuffer)).trim();
                                int cursorIndex = name.length();
                                int nameX = screenWidth >> 1;
                                largeFont.setRgb(colorWhite);
                                largeFont.drawText(name, 0, name.length(), nameX, y, 1);
                                if (idleTime > timer - 1000 && --cursorIndex < 0) {
                                    cursorIndex = 0;
                                }
                                if (cursorIndex >= 10) {
                                    cursorIndex = 10;
                                }
                                int cursorOffset = largeFont.measureWidth(name, 0, cursorIndex);
                                // blinking cursor
                                if (((timer >> 9) & 1) != 0) {
                                    fillRectColor(nameX + (cursorOffset >> 1) - 1, y + font.getHeight(),
                                            8, 1, 0xFFFFFF);
                                }
                                if (focusIndex > -1) {
                                    drawCenteredItem(174, 1);
                                } else {
                                    drawCenteredItem(262, 1);
                                }
                                drawCenteredItem(254, 0);
                                break;
                            }
                            case 2:
                                drawMenuItem(85);
                                font.drawWrappedText(inputText2, 0, inputText2.length(), screenWidth - 5,
                                        screenWidth >> 1, (screenHeight >> 1) - 32, 1, 0,
                                        listOffset, listOffset + visibleRows);
                                if (listOffset + visibleRows + 1 < lineCount && ((timer >> 9) & 1) == 1) {
                                    drawFooter(screenWidth >> 1,
                                            (screenHeight >> 1) - 32 + (visibleRows + 1) * font.getHeight());
                                }
                                if (listOffset > 0 && ((timer >> 9) & 1) == 1) {
                                    drawHeader(screenWidth >> 1,
                                            (screenHeight >> 1) - 32 - 4);
                                }
                                drawCenteredItem(254, 0);
                                break;
                            case 3:
                                drawMenuItem(309);
                                if (inputText2.length() > 1) {
                                    font.drawWrappedText(inputText2, 0, inputText2.length(), screenWidth - 16,
                                            screenWidth >> 1, (screenHeight >> 1) - 32, 1,
                                            0, -1, -1);
                                } else {
                                    font.drawWrappedText(labels[78], 0, labels[78].length(),
                                            screenWidth - 16, screenWidth >> 1,
                                            (screenHeight >> 1) - 32, 1, 0, -1, -1);
                                }
                                drawCenteredItem(262, 1);
                                break;
                            case 4:
                                switch (difficulty) {
                                case 1:
                                    drawMenuItem(75);
                                    break;
                                case 2:
                                    drawMenuItem(47);
                                    break;
                                case 3:
                                    drawMenuItem(67);
                                    break;
                                }
                                largeFont.drawWrappedText(labels[83], 0, labels[83].length(),
                                        screenWidth - 20, screenWidth >> 1,
                                        (screenHeight >> 1) - 25, 1, 0, -1, -1);
                                break;
                            case 5:
                                drawMenuItem(310);
                                if (isVariantTwo()) {
                                    font.drawWrappedText(labels[44], 0, labels[44].length(),
                                            screenWidth - 16, screenWidth >> 1,
                                            (screenHeight >> 1) - 32, 1, 0, -1, -1);
                                } else if (isVariantThree()) {
                                    font.drawWrappedText(labels[69], 0, labels[69].length(),
                                            screenWidth - 16, screenWidth >> 1,
                                            (screenHeight >> 1) - 32, 1, 0, -1, -1);
                                } else if (isVariantOne()) {
                                    font.drawWrappedText(labels[79], 0, labels[79].length(),
                                            screenWidth - 16, screenWidth >> 1,
                                            (screenHeight >> 1) - 32, 1, 0, -1, -1);
                                }
                                drawCenteredItem(254, 0);
                                break;
                            case 6:
                                if (hasName) {
                                    drawMenuItem(93);
                                    String name = new String(playerName);
                                    String namePrefix = new String(labels[84]);
                                    String secondLine = new String(labels[94]);
                                    String firstLine = new StringBuffer().append(namePrefix)
                                            .append(" ").append(name).toString();
                                    short iconWidth = (short) (spriteSizes[149] >> 16);
                                    int firstStyle = shiftOn ? 1 : 0;
                                    int secondStyle = shiftOn ? 0 : 1;
                                    firstLine = ellipsize(firstLine, 5 + iconWidth + 5, screenWidth - 5, firstStyle);
                                    secondLine = ellipsize(secondLine, 5 + iconWidth + 5, screenWidth - 5, secondStyle);
                                    int firstY = (screenHeight >> 2) + 30;
                                    int secondY = (screenHeight >> 2) + 50;
                                    if (shiftOn) {
                                        drawSeparator(firstY - (largeFont.getHeight() >> 1));
                                        largeFont.drawText(firstLine, 0, firstLine.length(),
                                                (screenWidth >> 1) + (iconWidth >> 1),
                                                firstY - (largeFont.getHeight() >> 1), 1);
                                        font.drawText(secondLine, 0, secondLine.length(),
                                                (screenWidth >> 1) + (iconWidth >> 1),
                                                secondY - (font.getHeight() >> 1), 1);
                                    } else {
                                        drawSeparator(secondY - (largeFont.getHeight() >> 1));
                                        font.drawText(firstLine, 0, firstLine.length(),
                                                (screenWidth >> 1) + (iconWidth >> 1),
                                                firstY - (largeFont.getHeight() >> 1), 1);
                                        largeFont.drawText(secondLine, 0, secondLine.length(),
                                                (screenWidth >> 1) + (iconWidth >> 1),
                                                secondY - (font.getHeight() >> 1), 1);
                                    }
                                    drawCenteredItem(254, 0);
                                }
                                break;
                            case 7: {
                                drawMenuItem(92);
                                int firstY = (screenHeight >> 2) + 30;
                                int secondY = (screenHeight >> 2) + 50;
                                String secondLine = new String(labels[94]);
                                short iconWidth = (short) (spriteSizes[149] >> 16);
                                int firstStyle = shiftOn ? 1 : 0;
                                int secondStyle = shiftOn ? 0 : 1;
                                secondLine = ellipsize(secondLine, 5 + iconWidth + 5, screenWidth - 5, secondStyle);
                                int messageId = 0;
                                switch (difficulty) {
                                case 1:
                                    messageId = 76;
                                    break;
                                case 2:
                                    messageId = 49;
                                    break;
                                case 3:
                                    messageId = 72;
                                    break;
                                }
                                String firstLine = ellipsize(new String(labels[messageId]), 5 + iconWidth + 5,
                                        screenWidth - 5, firstStyle);
                                if (shiftOn) {
                                    drawSeparator(firstY - (largeFont.getHeight() >> 1));
                                    largeFont.drawText(firstLine, 0, firstLine.length(),
                                            (screenWidth >> 1) + (iconWidth >> 1),
                                            firstY - (largeFont.getHeight() >> 1), 1);
                                    font.drawText(secondLine, 0, secondLine.length(),
                                            (screenWidth >> 1) + (iconWidth >> 1),
                                            secondY - (font.getHeight() >> 1), 1);
                                } else {
                                    drawSeparator(secondY - (largeFont.getHeight() >> 1));
                                    font.drawText(firstLine, 0, firstLine.length(),
                                            (screenWidth >> 1) + (iconWidth >> 1),
                                            firstY - (largeFont.getHeight() >> 1), 1);
                                    largeFont.drawText(secondLine, 0, secondLine.length(),
                                            (screenWidth >> 1) + (iconWidth >> 1),
                                            secondY - (font.getHeight() >> 1), 1);
                                }
                                drawCenteredItem(254, 0);
                                break;
                            }
                            }
                            break;
                        case 7:
                            fillRectColor(0, 0, screenWidth, screenHeight, 0);
                            drawTile(124,
                                    screenWidth - (short) (spriteSizes[125] >> 16)
                                            - (short) (spriteSizes[124] >> 16) >> 1,
                                    screenHeight - (short) (spriteSizes[125] & 0xFFFF) >> 1);
                            fillRectColor(0, bottomY - 2 - font.getHeight(), screenWidth,
                                    font.getHeight() + 2, 0);
                            font.drawWrappedText(labels[348], 0, labels[348].length(),
                                    screenWidth, centerX, bottomY - font.getHeight(), 1, 0, -1, -1);
                            drawTitle(bottomY);
                            break;
                        case 8:
                            drawTile(142,
                                    screenWidth - (short) (spriteSizes[143] >> 16)
                                            - (short) (spriteSizes[142] >> 16) >> 1,
                                    screenHeight - (short) (spriteSizes[143] & 0xFFFF) >> 1);
                            drawTitle(bottomY);
                            break;
                        default:
                            fillRectColor(0, 0, screenWidth, screenHeight, 0xFFFFFF);
                            timer = 0;
                            phase3++;
                            break;
                        }
                    }
                }
                elapsedTime = System.currentTimeMillis();
                frameDelta = elapsedTime - frameStartTime;
                if (frameDelta <= 0L) {
                    frameDelta = 1L;
                }
                // frame rate and position overlay
                if (initialized2) {
                    int fps = (int) (1000L / frameDelta);
                    int fpsTenths = (int) (10000L / frameDelta) - 10 * fps;
                    fillRectColor(screenWidth - 74, 8, 74, 56, 0);
                    font.setColor(255, 255, 255);
                    text = new StringBuffer().append("").append(fps).append(",").append(fpsTenths)
                            .toString();
                    font.drawText(text, 0, text.length(), screenWidth - 37, 8, 1);
                    if (gameMode == 1) {
                        text = "";
                        text = new StringBuffer().append(text).append("X: ").toString();
                        text = new StringBuffer().append(text).append(actors[0].posX).toString();
                        font.drawText(text, 0, text.length(), screenWidth - 74, 22, 0);
                        text = "";
                        text = new StringBuffer().append(text).append("Y: ").toString();
                        text = new StringBuffer().append(text).append(actors[0].posY).toString();
                        font.drawText(text, 0, text.length(), screenWidth - 74, 36, 0);
                        text = "";
                        text = new StringBuffer().append(text).append("Z: ").toString();
                        text = new StringBuffer().append(text).append(actors[0].posZ).toString();
                        font.drawText(text, 0, text.length(), screenWidth - 74, 50, 0);
                    }
                }
                frameStartTime = System.currentTimeMillis();
            }
        }
        graphics = null;
    }

}
