package unnamed;
import javax.microedition.m3g.CompositingMode;

public final class GameScreen extends BaseCanvas implements Runnable {

    private int screenWidth;

    private int screenHeight;

    int cameraX;

    int cameraY;

    boolean paused2;

    boolean boosting;

    int flags2;

    int stateFlags;

    CompositingMode compositingMode;

    boolean ready;

    int gameMode;

    private short inputTimer;

    int baseTime;

    volatile int pendingAction;

    volatile int bonus;

    private int bestTimeMs;

    private int lastClock;

    private int countdownTimer;

    boolean animating;

    private int scrollStep;

    int boostTime;

    private int introTimer;

    private int introStage;

    int cursorPos;

    private int idleTimer;

    private int lastPhase;

    private boolean busy3;

    int heldKeys;

    int mapHeight;

    int cameraAngle;

    int hitCount;

    int damage;

    short[] vertexIndices;

    private short[] pathPointsAlt;

    byte[] tileData;

    byte[] byteBuffer;

    byte[] byteArrays;

    byte[] tableBytes;

    int health;

    int badness;

    int itemTimer;

    int anchorX;

    byte[] mapBytes;

    byte[] rowBytes;

    byte[] columnBytes;

    byte[] cellBytes;

    int originX;

    int originY;

    int originZ;

    int frameCount;

    public ScoreProfile board;

    ModelDescriptor level;

    int cachedIndex;

    private int scoreOffset;

    int[] levelTimers;

    private boolean[] buttonPressed;

    int currentPosition;

    int itemCursor;

    private int stepsTaken;

    private boolean resumeFlag;

    private int actorCapacity;

    Car[] actors;

    private int maxSpeed;

    Car[] aiRacers;

    int checkpointIndex;

    private int bestScoreSaved;

    private int messageTimer;

    private int messageExpireTime;

    private boolean messageVisible;

    private String messageText;

    int levelCount;

    private String[] labels;

    private TreeNode leftGroup;

    private TreeNode detailMenu;

    private TreeNode creditsMenu;

    private TreeNode pauseMenu;

    private TreeNode firstScreen;

    private TreeNode effectGroup;

    private TreeNode currentMenu;

    private byte inputMode;

    private int animTimer;

    public boolean attractMode;

    private boolean hasNotice;

    private boolean actionPending;

    private int[] thresholds;


    private void resetInput() {
        messageTimer = 0;
        messageExpireTime = -1;
        messageVisible = false;
        messageText = null;
    }

    private void initActor(int carIndex, int node) {
        if (node >= actors[carIndex].nodeCount) {
            node = actors[carIndex].nodeCount - 1;
        }
        actors[carIndex].disabled = false;
        countdownTimer = 0;
        animating = false;
        actors[carIndex].placeAtNode(node);
        actors[carIndex].findNearestNode();
        actors[carIndex].placeWheels(node);
        actors[carIndex].positionDelta = 0;

        int half = actors[carIndex].getTopSpeed(1) >> 1;
        int dx = -(FixedMath.sin(actors[carIndex].yaw >> 8) * half) >> 14;
        int dy = -(FixedMath.cos(actors[carIndex].yaw >> 8) * half) >> 14;
        actors[carIndex].velX = dx;
        actors[carIndex].velY = dy;
    }

    final void addBonus() {
        boostTime += level.xs[actors[0].checkpointIndex];
        showMessage(labels[134], true);
        buttonPressed[actors[0].checkpointIndex] = true;
    }

    final void updateClock() {
        int lastClock = this.lastClock;
        this.lastClock = baseTime - 15100;

        int delta = this.lastClock - lastClock;
        int expected = actors[0].checkpointIndex > 0 ? level.zs[actors[0].checkpointIndex] - level.zs[actors[0].checkpointIndex - 1] : level.zs[actors[0].checkpointIndex];
        if (delta > expected) {
            buttonPressed[actors[0].checkpointIndex] = false;
        } else {
            buttonPressed[actors[0].checkpointIndex] = true;
        }

        int diff = delta - expected;

        boolean negative = false;
        if (diff < 0) {
            negative = true;
            diff = -diff;
        }

        int centis = (diff / (1000 / 100)) % 100;
        int secs = (diff / 1000) % 60;
        int mins = diff / (60 * 1000);
        StringBuffer buffer = new StringBuffer();

        if (negative) {
            buffer.append('-');
        } else {
            buffer.append('+');
        }

        if (mins < 10) {
            buffer.append('0');
        }
        buffer.append(mins);

        buffer.append(':');
        if (secs < 10) {
            buffer.append('0');
        }
        buffer.append(secs);

        buffer.append('.');
        if (centis < 10) {
            buffer.append('0');
        }
        buffer.append(centis);
        infoText = buffer.toString();
        showMessage(infoText, true);
    }

    private void loadDefaults() {
        releaseImage(270);
        releaseImage(230);
        releaseImage(246);
        releaseImage(234);
        releaseImage(166);
        gameMode = 2;
        stateFlags = 8192;
    }

    private void handleKeys2(int keys) {
        if (stateTime < 400) {
            return;
        }
        if (stateTime < 10000) {
            if (paused2 && introStage == 1) {
                return;
            }
        }
        if (introStage == 0) {
            if ((keys & 128) == 128 || (keys & 256) == 256 || (keys & 2097152) == 2097152) {
                GameScreen screen = this;
                if (level.width == 7) {
                    screen.introStage = 7;
                } else {
                    int i = 1 << screen.level.typeId;
                    if ((screen.cursorPos & i) != 0) {
                        screen.introStage = 3;
                    } else {
                        if (screen.level.tier >= screen.actorCapacity) {
                            screen.introStage = 5;
                            screen.cursorPos |= 1 << screen.level.typeId;
                            screen.board.clear();
                        } else {
                            screen.introStage = 4;
                        }
                    }
                }
                return;
            }
        } else if (introStage == 7) {
            if ((keys & 128) == 128 || (keys & 256) == 256 || (keys & 2097152) == 2097152) {
                animTimer = 0;
                stateTime = 0;
                stepsTaken = 0;
                while (thresholds[currentPosition + 1] <= scoreOffset) {
                    ++currentPosition;
                    ++stepsTaken;
                }

                if (cachedIndex == levelCount) {
                    animTimer = 0;
                    stateTime = 0;
                    introStage = 6;
                    return;
                }
                if (stepsTaken > 0) {
                    GameScreen screen = this;
                    screen.soundPlayer.stop();
                    stopSounds();
                    loadSound(406);
                    if (screen.soundVolume > 0) {
                        screen.playSound(406, false);
                    }
                    if (currentPosition >= 9) {
                        currentPosition = 8;
                    }

                    introStage = 9;
                    board.clear();
                    return;
                }
                introStage = 10;
                return;
            }
        } else if (introStage == 10) {
            if ((keys & 128) == 128 || (keys & 256) == 256 || (keys & 2097152) == 2097152) {
                animTimer = 0;
                stateTime = 0;
                introStage = 6;
                return;
            }
        } else if (introStage == 9) {
            if ((keys & 128) == 128 || (keys & 256) == 256 || (keys & 2097152) == 2097152) {
                animTimer = 0;
                stateTime = 0;
                introStage = 6;
                return;
            }
        } else if (introStage == 6) {
            if ((keys & 128) == 128 || (keys & 256) == 256 || (keys & 2097152) == 2097152) {
                animTimer = 0;
                stateTime = 0;
                introStage = 8;
                return;
            }
        } else if (introStage == 8) {
            if (levelTimers[0] == 500000000) {
                if ((keys & 128) == 128 || (keys & 256) == 256 || (keys & 2097152) == 2097152) {
                    resetKeys(4097);
                    setMenu(detailMenu);
                    return;
                }
            } else {
                if (cachedIndex == levelCount) {
                    if ((keys & 128) == 128 || (keys & 256) == 256 || (keys & 2097152) == 2097152) {
                        stateTime = 0;
                        introStage = 11;
                        return;
                    }
                } else {
                    if ((keys & 128) == 128 || (keys & 256) == 256 || (keys & 2097152) == 2097152) {
                        resetKeys(4097);
                        setMenu(detailMenu);
                        if (actionPending) {
                            showLabel(286);
                            return;
                        }
                        if (hasNotice) {
                            showLabel(279);
                        }
                        return;
                    }
                }
            }
        } else if (introStage == 3) {
            if ((keys & 64) == 64) {
                restartLevel();
            }
        } else if (introStage == 5) {
            if ((keys & 64) == 64) {
                restartLevel();
            }
            if ((keys & 128) == 128 || (keys & 256) == 256 || (keys & 2097152) == 2097152) {
                GameScreen screen = this;
                screen.soundPlayer.stop();
                screen.stopSounds();
                screen.loadSound(406);
                if (screen.soundVolume > 0) {
                    screen.playSound(406, false);
                }
                stateTime = 0;
                boolean bl = false;
                if (levelTimers[0] != 500000000) {
                    if (itemCursor < 9) {
                        switch (screen.level.typeId) {
                            case -3:
                            case -2:
                            case -1:
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5: {
                                itemCursor++;
                                stepsTaken = 1;
                                bl = true;
                                break;
                            }
                            default: {
                                stepsTaken = 0;
                                break;
                            }
                        }
                    } else {
                        stepsTaken = 0;
                    }
                }
                if (bl) {
                    resumeFlag = true;
                } else {
                    resumeFlag = false;
                }
                introStage = 1;
                return;
            }
        } else if (introStage == 4) {
            if ((keys & 64) == 64) {
                resetKeys(4097);
            }
            if ((keys & 128) == 128 || (keys & 256) == 256 || (keys & 2097152) == 2097152) {
                restartLevel();
            }
            return;
        } else if (introStage == 1) {
            if ((keys & 64) == 64) {
                restartLevel();
            } else if ((keys & 128) == 128 || (keys & 256) == 256 || (keys & 2097152) == 2097152) {
                if (hasNotice) {
                    resetKeys(4097);

                    setMenu(leftGroup);
                    showLabel(279);
                    return;
                }
                String string2 = new String(board.nameBuffer);
                String string3 = new String(board.currentName);
                String string = string2.trim();
                String string4 = string3.trim();
                int n2 = string.length();
                int n3 = string4.length();
                if (n2 > 0 || level.width == 7) {

                    if (n2 > 0) {
                        board.addTime(level.typeId, bestScoreSaved, string);
                    } else if (n3 > 0) {
                        board.addTime(level.typeId, bestScoreSaved, string4);
                    }
                    bestScoreSaved = 0;
                    resetKeys(4097);
                    setMenu(leftGroup);
                    return;
                }
                if (!attractMode) {
                    if (bestScoreSaved > 0) {
                        resetKeys(4097);
                        setMenu(creditsMenu);
                    } else {
                        bestScoreSaved = 0;
                        resetKeys(4097);
                        setMenu(leftGroup);
                    }
                }
            }
        } else if (introStage == 11) {
            if ((keys & 128) == 128 || (keys & 256) == 256 || (keys & 2097152) == 2097152) {

                resetTables();
                board.mark = 0;
                board.clear();
                updateMenuSelections();
                resetKeys(4097);

                effectGroup.children[0].enabled = false;

                effectGroup.children[1].enabled = false;

                effectGroup.children[2].enabled = true;

                if (actionPending) {
                    showLabel(286);
                    return;
                }
                if (hasNotice) {
                    showLabel(279);
                    return;
                }
                setMenu(firstScreen);
                currentMenu.level = 20;
                currentMenu.parent = effectGroup;
            }
            return;
        }
        if ((keys & 128) == 128 || (keys & 256) == 256 || (keys & 2097152) == 2097152) {
            if (hasNotice) {
                resetKeys(4097);
                setMenu(leftGroup);
                showLabel(279);
                return;
            }
            String string2 = new String(board.nameBuffer);
            String string = string2.trim();
            if (string.length() > 0) {
                board.addTime(level.typeId, bestTimeMs, string);
                resetKeys(4097);
                if (level.width == 7) {
                    setMenu(effectGroup);
                } else {
                    setMenu(leftGroup);
                }
            } else if (bestScoreSaved > 0 && !attractMode) {
                resetKeys(4097);

                setMenu(creditsMenu);
            } else {
                resetKeys(4097);
                if (level.width != 7) {
                    setMenu(leftGroup);
                } else {
                    setMenu(effectGroup);
                }
            }
        } else if ((keys & 1) == 1 || (keys & 262144) == 262144) {
            animTimer += 10;
            if (animTimer > 0) {
                animTimer = 0;
            }
        } else if ((keys & 2) == 2 || (keys & 16777216) == 16777216) {
            int n = -maxSpeed;
            animTimer -= 10;
            if (animTimer < n) {
                animTimer = n;
            }
        }
    }

    private void resetKeys(int keys) {
        clearCaches();
        flags2 &= -3;

        flags2 &= -65;

        flags2 &= -129;

        flags2 &= -257;

        flags2 &= -513;

        updateGuarded();
        setState2(4097);
    }

    private void updateFrame(int n) {
        if (gameMode == 5) {
            actors[0].lateralSpeed = (int) (actors[0].velZ * 0.9f);
            for (int i = 0; i < 4; i++) {
                if (aiRacers[i].contactCount < 1) continue;
                aiRacers[i].velX = 0;
                aiRacers[i].velY = 0;
                aiRacers[i].velZ = 0;
                aiRacers[i].stallTimer = 0;
            }
        }
        if (introStage == 0) {
            updatePhysics(n);
            if (stateTime > 10000) {
                handleKeys2(128);
                stateTime = 0;
            }
        }
    }
    private void clearCaches() {
        try {
            releaseImage(148);

            releaseImage(254);

            releaseImage(166);
            releaseImage(262);
            releaseImage(258);
            releaseImage(174);
            releaseImage(270);

            releaseImage(200);

            releaseImage(196);

            releaseImage(204);

            releaseImage(212);

            releaseImage(224);

            releaseImage(192);

            releaseImage(188);

            releaseImage(184);
        } catch (Exception exception) {
        }
    }

    private void restartLevel() {
        clearCaches();
        if (level.needsReload > 0) {
            level.needsReload = 0;
            releaseTextures();
            if (vertexIndices != null) {
                vertexIndices = null;
            }
            if (pathPointsAlt != null) {
                pathPointsAlt = null;
            }
            System.gc();
            loadMesh(level.kind);
            loadLevel(level.startX, level.startX);
        }
        releaseResources();
        stateTime = 0;
        baseTime = 0;
        bestTimeMs = 0;
        boostTime = level.hitPoints;

        actorCapacity = 4;

        aiRacers[0].isPlayer = true;
        aiRacers[0].lapNumber = 0;
        aiRacers[0].nearestNode = 0;
        checkpointIndex = 0;
        countdownTimer = 0;
        animating = true;
        scrollStep = actors[0].nodeCount / 3 + 1;
        level.hasShadow = false;
        for (int index = 1; index < 4; index++) {
            aiRacers[index].disabled = true;
        }
        releaseBuffers();
        loadVertexData(level.textureId);
        try {
            startWorker();
        } catch (Exception exception) {
        }
        introTimer = 97;
        gameMode = 2;
        pendingAction = 3;
        bonus = -1;
        level.angle = 0;
        lastClock = 0;
    }

    private void redrawAll() {
        setClipBounds(0, 0, screenWidth, screenHeight);
        fillRectColor(0, 0, screenWidth, screenHeight, 0);
    }

    private void dispatchKeys(int keys) {
        if (gameMode == 1) {
            int n = keys;
            GameScreen screen = this;
            screen.inputTimer = 0;
            if ((n & 128) == 128) {
                screen.updateGuarded();
                screen.enterState();
            } else {
                screen.heldKeys |= n;
            }
        } else if (gameMode == 3) {
            int n = keys;
            GameScreen screen = this;
            if (stateTime < 400) {
                return;
            }
            if (screen.inputMode == 4 && (n & 128) == 128) {
                screen.inputMode = 0;
            } else if (screen.inputMode == 4 && (n & 64) == 64) {
                screen.inputMode = 0;
                screen.idleTimer = 0;
            } else if ((n & 64) == 64 && screen.currentMenu == screen.pauseMenu) {
                screen.idleTimer = 2;
            } else if (screen.currentMenu == screen.pauseMenu && ((n & 128) == 128 || (n & 256) == 256 || (n & 2097152) == 2097152)) {
                switch (screen.currentMenu.marked) {
                    case 0: {
                        screen.idleTimer = 2;
                        break;
                    }
                    case 1: {
                        screen.showPrompt(102);
                        screen.idleTimer = 3;
                        break;
                    }
                    case 3: {
                        screen.handleKeys(n);
                        break;
                    }
                    case 4: {
                        screen.showPrompt(100);
                        screen.idleTimer = 1;
                        break;
                    }
                }
            } else {
                screen.handleKeys(n);
            }
        } else if (gameMode == 7) {
            GameScreen screen;
            int n = keys;
            if ((n & 128) == 128) {
                try {
                    screen = this;
                    screen.updateGuarded();
                    screen.enterState();
                } catch (Exception exception) {
                }
            } else if ((n & 64) == 64 || (n & 256) == 256 || (n & 2097152) == 2097152) {
                screen = this;
                screen.setState(0);
            }
        }

        if (gameMode == 4 || gameMode == 5 || gameMode == 6)
            handleKeys2(keys);
    }

    private void enterState() {
        heldKeys = 0;
        if (gameMode != 3) {
            lastPhase = gameMode;
        }
        if (gameMode == 2) {
            busy3 = true;
        } else {
            setState(3);
        }
    }

}
