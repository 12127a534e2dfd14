package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Transform;

public final class GameScreen extends BaseCanvas implements Runnable {
    private boolean introShown = false;
    private int screenWidth;
    private int screenHeight;
    int viewX;
    int viewY;
    private boolean soundActive;
    private boolean moreGamesEnabled;
    boolean showNotice;
    int stateFlags;
    private TextPainter font;
    private static int margin;
    CompositingMode compositingMode0;
    public Graphics3D graphics3D;
    private byte pauseByte;
    private short inputTimer;
    int baseTime;
    volatile int pendingAction;
    volatile int bonus;
    int raceTime;
    int boostTime;
    int cursorPos;
    int animTimer;
    int accel;
    int phase;
    Transform cameraTransform;
    boolean ready;
    int score;
    int health;
    int lives;
    short[] indexBuffer;
    byte[] tileData;
    byte[] rowData;
    byte[] cellLayer3;
    byte[] cellLayer5;
    int baseY;
    int gauge;
    int anchorZ;
    int animFrames;
    public ScoreProfile scoringManager;
    ModelDescriptor tiles;
    int unlockedLevels;
    private int[] cameraAngles;
    private boolean scrollForward;
    private int scrollOffset;
    private int flags;
    private int bestScoreSaved;
    int levelCount;
    private String[] labels;
    private TreeNode menuIntro;
    private TreeNode leftGroup;
    private TreeNode menuLevels;
    private TreeNode idlePhase;
    private TreeNode infoMenu;
    private TreeNode detailMenu;
    private TreeNode creditsMenu;
    private TreeNode menuConfirm;
    private TreeNode mainGroup;
    private TreeNode currentMenu;
    private CarModel carModel;
    private Mesh carMesh;
    private Mesh[] carMeshes;
    private Mesh[] carMeshes3;
    private Mesh carMesh2;
    private Mesh carMesh4;
    private byte inputMode;
    private boolean introPlayed;
    private boolean busy4;
    private boolean suspended;
    private byte previousMode;
    private int messageTimer;
    private int actionCode;
    private int frameDelta;
    private char[] chars;
    private int lineCursor;
    private int spinLimit;
    private boolean isSpinning;
    private int spinOffset;
    private boolean hasLogo;
    private int spinTarget;
    private int gameState;
    private int timeElapsed;
    private int selectedLevel;
    private int pendingLevel;
    private int autoSaveTime;
    private boolean hasPendingLevel;
    private boolean needsRedraw;
    private boolean alertShown;
    private int heading;
    private int playerSpeed;
    private int cameraYaw;
    private int cameraPitch2;
    private int cameraZoom;
    private int animClock;
    private int scrollSpeed;
    private Image2D imageA;
    private Image2D backdropImage;
    private Image2D[] images;
    private int[] indicatorX;
    private int[] indicatorY;
    private int[] crosshairX;
    private int textLineHeight;
    private int firstVisibleIndex;
    private boolean needsRedraw2;
    private boolean exiting;
    private int lastLineIndex;
    private int scrollPos;
    private int messageScrollY;
    private String game;
    private int pauseIndex;
    public boolean busy;
    public boolean noLeaderboard;
    public String playerName;
    private static int difficulty;
    private static boolean resetRequested;
    private boolean soundOn;
    private boolean isFirstRun;
    static Graphics graphics;

    private void resetMenuScroll() {
        this.scrollOffset = 0;
        this.scrollForward = true;
        this.flags = 0;
        Placement item = this.currentMenu.children[this.currentMenu.marked];
        if (this.currentMenu == this.leftGroup || this.currentMenu == this.menuLevels) {
            this.queueLevel(item.depth);
        }
        if (this.firstVisibleIndex > this.currentMenu.marked) {
            this.firstVisibleIndex = this.currentMenu.marked;
        } else if (this.currentMenu.marked - this.firstVisibleIndex + 1 > 9) {
            this.firstVisibleIndex = this.currentMenu.marked - 9 + 1;
        }
        this.autoSaveTime = this.timeElapsed + 2000;
    }

    private void increaseLevel() {
        Placement item;
        int itemFlags;
        if (((itemFlags = (item = this.currentMenu.children[this.currentMenu.marked]).posY) & 2048) != 0) {
            if (super.soundLevel < 5) {
                super.soundLevel++;
                this.soundActive = super.soundLevel > 0;
                this.applySoundLevel(super.soundLevel);
                this.setSoundEnabled(false);
            }
            this.scoringManager.stage = super.soundLevel;
            this.scoringManager.clear();
            if ((this.stateFlags & 4096) == 4096) {
                if (super.soundLevel > 0) {
                    int soundId = 403;
                    GameScreen screen = this;
                    this.stopAllSounds();
                    this.loadSound(403);
                    if (super.soundLevel > 0) {
                        this.playSound(403);
                    }
                }
            } else if (super.soundLevel > 0) {
                this.playEffect(397, true);
            }
            this.saveConfig();
        }
        if (this.currentMenu.level == 2) {
            this.playerSpeed -= 5;
        }
    }

    private void decreaseLevel() {
        Placement item;
        int itemFlags;
        if (((itemFlags = (item = this.currentMenu.children[this.currentMenu.marked]).posY) & 2048) != 0) {
            int previousStage = super.soundLevel;
            if (super.soundLevel > 0) {
                super.soundLevel--;
                this.soundActive = super.soundLevel > 0;
                this.applySoundLevel(super.soundLevel);
                this.setSoundEnabled(false);
            }
            if (previousStage > 0 && super.soundLevel == 0) {
                GameScreen screen = this;
                super.musicPlayer.doEmptyLoop();
            }
            if (super.soundLevel > 0) {
                if ((this.stateFlags & 4096) != 4096) {
                    this.playEffect(397, true);
                } else {
                    int soundId = 403;
                    GameScreen screen = this;
                    this.stopAllSounds();
                    this.loadSound(403);
                    if (super.soundLevel > 0) {
                        this.playSound(403);
                    }
                }
            }
            this.scoringManager.stage = super.soundLevel;
            this.scoringManager.clear();
            this.saveConfig();
        }
        if (this.currentMenu.level == 2) {
            this.playerSpeed += 5;
        }
    }

    private void enterSubmenu() {
        this.busy4 = false;
        if (this.currentMenu.parent == this.creditsMenu || this.currentMenu == this.detailMenu) {
            this.syncLabels();
        }
        if (this.currentMenu == this.creditsMenu) {
            for (int i = 0; i < 9; i++) {
                this.chars[i] = this.scoringManager.lastName[i];
            }
            this.syncLabels();
            if (this.bestScoreSaved > 0) {
                this.bestScoreSaved = 0;
                this.setMenu(this.leftGroup);
                return;
            }
        }
        if (this.currentMenu.parent != null) {
            this.playerSpeed = 0;
            if (this.inputMode == 2) {
                this.inputMode = 0;
            }
            if (this.currentMenu == this.leftGroup) {
                this.queueLevel(this.scoringManager.tries);
                this.inputMode = 0;
            }
            this.currentMenu.marked = 0;
            this.setMenu(this.currentMenu.parent);
            this.autoSaveTime = this.timeElapsed + 2000;
            return;
        }
        this.mainGroup.marked = this.mainGroup.childCount - 1;
        Placement item;
        (item = this.currentMenu.children[this.currentMenu.marked]).posY = 1;
        this.showMessage(9);
    }

    private void drawMenu(int topHeight) {
        this.setClipBounds(0, 0, this.screenWidth, topHeight);
        this.fillRectColor(0, 0, this.screenWidth, this.screenHeight, 0);
        if (this.currentMenu == null) {
            return;
        }
        if (this.currentMenu.level == 8 && !this.busy4 && this.inputMode != 4 && this.inputMode != 5 && this.carMesh != null) {
            this.setPerspective(60.0F);
            // sprite sizes hold the width in the high and the height in the low 16 bits
            short s = (short) (this.spriteSizes[271] & 65535);
            int clipHeight = this.screenHeight - s - 30;
            this.setClipBounds(0, 0, this.screenWidth, this.screenHeight);
            this.graphics.setClip(0, s, this.screenWidth, clipHeight);
            Transform transform;
            (transform = new Transform()).setIdentity();
            transform.postTranslate(0.0F, 0.0F, -this.cameraZoom * 0.00390625F);
            transform.postRotate(this.cameraPitch2 * 2.1457672E-5F, 1.0F, 0.0F, 0.0F);
            transform.postRotate(-this.cameraYaw * 2.1457672E-5F, 0.0F, 1.0F, 0.0F);
            this.cameraTransform.setIdentity();
            try {
                this.beginFrame();
                this.graphics3D.render(this.carMesh, transform);
            } finally {
                GameScreen screen = this;
                this.graphics3D.releaseTarget();
            }
            try {
                this.beginFrame();
                for (int index = 0; index < this.levelCount; index++) {
                    transform.setIdentity();
                    transform.postTranslate(0.0F, 0.0F, -this.cameraZoom * 0.00390625F);
                    transform.postRotate(this.cameraPitch2 * 2.1457672E-5F, 1.0F, 0.0F, 0.0F);
                    transform.postRotate(-this.cameraYaw * 2.1457672E-5F, 0.0F, 1.0F, 0.0F);
                    transform.postRotate(this.cameraAngles[index << 1] * 2.1457672E-5F, 0.0F, 1.0F, 0.0F);
                    transform.postRotate(-this.cameraAngles[(index << 1) + 1] * 2.1457672E-5F, 1.0F, 0.0F, 0.0F);
                    transform.postScale((float) (128 * (2 * this.cameraZoom - 1000) / 1000) * 0.00390625F, (float) (128 * (2 * this.cameraZoom - 1000) / 1000) * 0.00390625F, 1.0F);
                    if (index != this.currentMenu.marked) {
                        this.renderMesh(this.carMeshes[0], transform);
                    } else {
                        this.renderMesh(this.carMeshes3[0], transform);
                    }
                }
            } finally {
                GameScreen screen = this;
                this.graphics3D.releaseTarget();
            }
            this.fillRectColor(-1, (this.screenHeight >> 1) + 8, this.screenWidth - -1 - -1, this.screenHeight, 0);
        }
        if (!this.busy4 || this.currentMenu != this.idlePhase && this.currentMenu != this.mainGroup) {
            this.fillRectColor(-1, -1, this.screenWidth - -1 - -1, 54, 0);
            this.fillRectColor(84, -1, 1, 54, 4210752);
            this.fillRectColor(-1, 53, this.screenWidth - -1 - -1, 1, 4210752);
            this.drawTile(270, 84 - (short) (this.spriteSizes[271] >> 16) >> 1, 53 - (short) (this.spriteSizes[271] & 65535) >> 1);
        }
        if (!this.busy4 || this.currentMenu == this.idlePhase || this.busy4 && this.currentMenu == this.mainGroup) {
            this.fillRectColor(-1, this.screenHeight - 60, this.screenWidth - -1 - -1, 60, 0);
            if (this.inputMode != 4 && this.currentMenu.level != 25 && this.currentMenu != this.menuConfirm) {
                this.fillRectColor(-1, this.screenHeight - 60, this.screenWidth - -1 - -1, 1, 4210752);
                this.fillRectColor(43, this.screenHeight - 60, 1, 39, 4210752);
            }
        }
        this.fillRectColor(-1, this.screenHeight - 21, this.screenWidth - -1 - -1, 1, 4210752);
        this.fillRectColor(21, this.screenHeight - 21, 1, 21, 4210752);
        this.fillRectColor(this.screenWidth - 21, this.screenHeight - 21, 1, 21, 4210752);
        if ((this.currentMenu == this.infoMenu || this.currentMenu == this.detailMenu || this.currentMenu == this.leftGroup || this.currentMenu == this.menuLevels) && !this.busy4 && this.inputMode != 4 && this.inputMode != 5 && this.inputMode != 6) {
            if ((this.keyFlags >> 8 & 1) == 1) {
                this.drawTile(246, this.screenWidth - (short) (this.spriteSizes[247] >> 16) >> 1, (this.screenHeight >> 1) + 30);
            }
            this.font.setRgb(4210752);
            this.font.drawText(this.labels[150], 0, this.labels[150].length(), this.screenWidth >> 1, (this.screenHeight >> 1) + 30 - 2 + (short) (this.spriteSizes[247] & 65535), 1);
        }
        if (this.currentMenu.level == 8 && this.busy4) {
            this.spinOffset = 54 + (short) (this.spriteSizes[this.crosshairX[this.currentMenu.marked] + 1] & 65535);
            this.drawTile(this.crosshairX[this.currentMenu.marked], 0, 54);
            this.drawIcon(this.currentMenu.marked, 7, 54);
        }
        if (this.currentMenu.level == 7 && this.busy4) {
            this.drawTile(this.indicatorX[this.currentMenu.marked], 0, 54);
            this.spinOffset = 54 + (short) (this.spriteSizes[this.indicatorX[this.currentMenu.marked] + 1] & 65535);
            this.drawTile(this.indicatorY[this.currentMenu.marked], 0, 54);
        }
        GameScreen screen = this;
        this.setClipBounds(0, 0, screen.screenWidth, screen.screenHeight);
        screen.textLineHeight = 20;
        if ((screen.currentMenu.level == 2 || screen.currentMenu.level == 1 || screen.currentMenu.level == 7 || screen.currentMenu.level == 9) && screen.inputMode != 4 && !screen.busy4) {
            if (screen.currentMenu.level == 1) {
                screen.heading += screen.playerSpeed << 5;
            }
            if (screen.currentMenu.level != 7 && screen.currentMenu.level != 9) {
                screen.needsRedraw = true;
                screen.render3D();
            } else {
                screen.font.setRgb(16777215);
                int tileX = screen.screenWidth - (short) (screen.spriteSizes[161] >> 16) >> 1;
                int tileY;
                if ((tileY = (screen.screenHeight >> 1) + 8 - (short) (screen.spriteSizes[161] & 65535)) <= 53) {
                    tileY = 54;
                }
                screen.drawTile(160, tileX, tileY);
                if (screen.currentMenu.level != 9 || screen.currentMenu.marked == 0) {
                    screen.setPerspective(70.0F);
                    int levelKind = screen.currentMenu.level;
                    screen.render3D();
                    return;
                }
            }
        }
    }

    private void showMessage(int actionCode) {
        this.previousMode = this.inputMode;
        this.inputMode = 4;
        this.messageTimer = 0;
        this.actionCode = actionCode;
        this.game = this.labels[actionCode];
        this.lastLineIndex = this.font.wrapLines(this.labels[actionCode], 0, this.labels[actionCode].length(), this.screenWidth - (margin << 1), this.screenWidth / 2, 3, 1, 0);
        this.scrollPos = 0;
        this.messageScrollY = 0;
    }

    private void showDialog(int actionCode) {
        this.previousMode = this.inputMode;
        this.inputMode = 5;
        this.messageTimer = 0;
        this.actionCode = actionCode;
        this.game = this.labels[actionCode];
        this.lastLineIndex = this.font.wrapLines(this.labels[actionCode], 0, this.labels[actionCode].length(), this.screenWidth - 40, this.screenWidth / 2, 3, 1, 0);
        this.scrollPos = 0;
        this.messageScrollY = 0;
    }

    private void showText(String text) {
        this.previousMode = this.inputMode;
        this.inputMode = 4;
        this.messageTimer = 0;
        this.actionCode = -1;
        this.game = text;
        this.lastLineIndex = this.font.wrapLines(this.game, 0, this.game.length(), this.screenWidth - 40, this.screenWidth / 2, 3, 1, 0);
        this.scrollPos = 0;
        this.messageScrollY = 0;
    }

    private void queueLevel(int level) {
        this.hasPendingLevel = false;
        this.needsRedraw = false;
        this.needsRedraw = true;
        if (this.needsRedraw) {
            this.hasPendingLevel = true;
            this.needsRedraw = false;
            this.pendingLevel = level;
            this.autoSaveTime = this.timeElapsed + 2000;
        }
    }

    private void setMenu(TreeNode menu) {
        System.gc();
        this.currentMenu = menu;
        this.firstVisibleIndex = 0;
        if (this.currentMenu == this.leftGroup) {
            this.currentMenu.marked = this.selectedLevel;
        }
        if (this.currentMenu == this.menuIntro || this.currentMenu == this.leftGroup || this.currentMenu == this.menuLevels) {
            this.queueLevel(this.selectedLevel);
        }
        this.resetMenuScroll();
    }

    private void updateGame(int delta) {
        if (this.suspended) {
            return;
        }
        if (this.currentMenu == null) {
            return;
        }
        if (this.currentMenu == this.mainGroup && resetRequested) {
            resetRequested = false;
            if (super.soundLevel > 0) {
                this.soundActive = super.soundLevel > 0;
                this.applySoundLevel(super.soundLevel);
                this.setSoundEnabled(false);
            }
        }
        int noSave = !this.checkGhostSave() ? 1 : 0;
        if (this.currentMenu == this.menuIntro && noSave != 0) {
            this.currentMenu.marked = 1;
            this.handleInput();
            return;
        }
        if (this.currentMenu.index == 6 && this.checkDemoMode()) {
            try {
                String s = "Player";
                int pos;
                for (pos = 0; pos < s.length(); pos++) {
                    this.scoringManager.currentName[pos] = s.charAt(pos);
                }
                this.scoringManager.currentName[pos] = '\u0000';
                this.handleInput();
                return;
            } catch (Exception e) {
                return;
            }
        }
        this.timeElapsed += delta;
        this.frameDelta = delta;
        if (this.scrollSpeed > delta) {
            this.scrollSpeed -= delta;
        } else if (this.scrollSpeed < -delta) {
            this.scrollSpeed += delta;
        } else {
            this.scrollSpeed = 0;
        }
        this.animClock += delta << 12;
        if (this.gameState == 1 && this.timeElapsed >= 10000) {
            this.releaseItem(136);
            this.gameState++;
            this.advanceStage();
            return;
        }
        if (this.gameState == 3) {
            if (this.showNotice) {
                this.showDialog(291);
                this.showNotice = false;
            }
            this.heading += delta >> 1;
            if (this.hasPendingLevel && this.alertShown && this.autoSaveTime < this.timeElapsed && this.carModel != null) {
                this.carModel.reset();
                this.selectedLevel = this.pendingLevel;
                if (this.currentMenu.level == 7) {
                    this.carModel.loadCar(this.currentMenu.marked, true, false, false);
                }
                if (this.currentMenu.level == 9) {
                    int slot = this.scoringManager.tries;
                    this.carModel.loadCar(slot, false, false, false);
                    this.carModel.updateTexture(true);
                }
                this.hasPendingLevel = false;
                this.alertShown = false;
                this.needsRedraw = true;
            }
        } else {
            this.autoSaveTime = this.timeElapsed + 2000;
        }
        if (this.currentMenu.level == 8) {
            int angleA = this.cameraAngles[this.currentMenu.marked << 1];
            int dPitch = delta * (this.cameraAngles[(this.currentMenu.marked << 1) + 1] - 262144 - this.cameraPitch2) >> 9;
            int dYaw = delta * (angleA - this.cameraYaw) >> 9;
            int mag = Math.abs(dPitch) > Math.abs(dYaw) ? Math.abs(dPitch) : Math.abs(dYaw);
            this.cameraZoom += delta * (mag >> 15) - (this.cameraZoom - 1000) >> 4;
            if (dPitch > 0) {
                dPitch += 200;
            } else {
                dPitch -= 200;
            }
            if (dYaw > 0) {
                dYaw += 200;
            } else {
                dYaw -= 200;
            }
            if (Math.abs(dYaw) > 200) {
                this.cameraYaw += dYaw;
            }
            if (Math.abs(dPitch) > 200) {
                this.cameraPitch2 += dPitch;
            }
        }
        if (this.inputMode >= 3) {
            return;
        }
        if (this.isSpinning) {
            int step = 4608 * delta / 1000;
            this.spinOffset -= step;
            if (this.spinOffset >> 8 <= -this.spinLimit) {
                this.spinOffset = 0;
                this.lineCursor++;
                if (this.lineCursor >= this.spinTarget) {
                    this.isSpinning = false;
                    this.handleKeys(0);
                }
            }
            return;
        }
        this.inputTimer += delta;
        if (this.inputMode != 1) {
            if (this.inputTimer > 400) {
                if ((this.pauseByte & 1) == 1 || (this.pauseByte & 262144) == 262144) {
                    this.selectPrevious();
                    return;
                }
                if ((this.pauseByte & 2) == 2 || (this.pauseByte & 16777216) == 16777216) {
                    this.selectNext();
                    return;
                }
                if ((this.pauseByte & 4) == 4 || (this.pauseByte & 1048576) == 1048576) {
                    this.decreaseLevel();
                    return;
                }
                if ((this.pauseByte & 8) == 8 || (this.pauseByte & 4194304) == 4194304) {
                    this.increaseLevel();
                }
            }
            return;
        }
        if (this.inputTimer > 100) {
            this.inputTimer = 0;
            if ((this.pauseByte & 1) == 1 || (this.pauseByte & 262144) == 262144) {
                if (this.lineCursor > 0) {
                    this.lineCursor--;
                    if (this.lineCursor < 0) {
                        this.lineCursor = 0;
                    }
                }
            }
        }
    }

    private void advanceStage() {
        this.scrollSpeed = 0;
        if (!this.introPlayed && this.checkDemoMode()) {
            GameScreen screen = this;
            this.introPlayed = true;
            screen.scoringManager.tries = 2;
            screen.tiles.setup(0, 0);
            screen.tiles.width = 0;
            screen.tiles.height = 1;
            screen.tiles.depthLevel = 3;
            screen.tiles.maxHealth = 0;
            screen.tiles.hasGlow = false;
            this.startDemo();
            this.setState2(8192);
            return;
        }
        switch (this.gameState) {
            case 0:
                this.initMenuData();
                this.gameState++;
            case 1:
                this.setItemVisible(136, false);
                break;
            case 2:
                if (GameConfig.centerEnabled) {
                    this.buildMainMenu();
                }
                if (!this.introShown) {
                    this.loadSound(403);
                    this.introShown = true;
                }
                if (super.soundLevel > 0) {
                    this.playSound(403);
                }
                if (!GameConfig.centerEnabled) {
                    this.buildMainMenu();
                }
                break;
            default:
                break;
        }
        this.flags = 0;
        String raw;
        String trimmed;
        if ((trimmed = (raw = new String(this.scoringManager.lastName)).trim()).length() == 0) {
            String blank = this.labels[331];
            for (int i = 0; i < blank.length(); i++) {
                if (i >= 9) {
                    this.scoringManager.lastName[i - 1] = '\u0000';
                    return;
                }
                this.scoringManager.lastName[i] = blank.charAt(i);
            }
        }
    }

    private void updateMenuSelections() {
        this.infoMenu.marked = 0;
        this.detailMenu.marked = 0;
        this.infoMenu.children[0].enabled = true;
        for (int i = 1; i < this.levelCount; i++) {
            if ((this.cursorPos & 1 << i - 1) != 0) {
                this.infoMenu.children[i].enabled = true;
                this.infoMenu.marked = i;
            } else {
                this.infoMenu.children[i].enabled = false;
            }
        }
        this.detailMenu.children[0].enabled = true;
        for (int i = 1; i < this.levelCount; i++) {
            if (this.unlockedLevels >= i && i < this.levelCount) {
                this.detailMenu.marked = i;
                this.detailMenu.children[i].enabled = true;
            } else {
                this.detailMenu.children[i].enabled = false;
            }
        }
    }

    private void initMenuData() {
        if (this.soundOn) {
            this.soundOn = false;
            this.isFirstRun = true;
        }
        this.needsRedraw2 = false;
        this.inputMode = 0;
        this.isSpinning = false;
        this.firstVisibleIndex = 0;
        this.scrollSpeed = 0;
        this.pauseIndex = 0;
        this.selectedLevel = this.scoringManager.tries;
        this.queueLevel(this.selectedLevel);
        this.updateMenuSelections();
        this.crosshairX[0] = 346;
        this.crosshairX[1] = 338;
        this.crosshairX[2] = 350;
        this.crosshairX[3] = 284;
        this.crosshairX[4] = 292;
        this.crosshairX[5] = 342;
        this.crosshairX[6] = 334;
        this.crosshairX[7] = 330;
        this.indicatorX[0] = 288;
        this.indicatorX[1] = 292;
        this.indicatorX[2] = 338;
        this.indicatorX[3] = 296;
        this.indicatorX[4] = 338;
        this.indicatorX[5] = 280;
        this.indicatorY[0] = 316;
        this.indicatorY[1] = 310;
        this.indicatorY[2] = 320;
        this.indicatorY[3] = 302;
        this.indicatorY[4] = 324;
        this.indicatorY[5] = 306;
    }

    private void buildMainMenu() {
        this.initMenuData();
        GameScreen screen = this;
        int idx = 0;
        if (screen.images[0] == null) {
            Image2D[] images = screen.images;
            idx++;
            images[0] = screen.createImage2D("ui_main_continue.png");
        }
        if (screen.images[idx] == null) {
            screen.images[idx++] = screen.createImage2D("ui_main_championship.png");
        }
        if (screen.images[idx] == null) {
            screen.images[idx++] = screen.createImage2D("ui_main_championship.png");
        }
        if (screen.images[idx] == null) {
            screen.images[idx++] = screen.createImage2D("ui_main_arcade.png");
        }
        if (!screen.busy && difficulty == 1 && screen.images[idx] == null) {
            screen.images[idx++] = screen.createImage2D("ui_main_iplaylounge.png");
        }
        if (screen.images[idx] == null) {
            screen.images[idx++] = screen.createImage2D("ui_main_options.png");
        }
        if (screen.moreGamesEnabled && screen.images[idx] == null) {
            screen.images[idx++] = screen.createImage2D("ui_main_moregames.png");
        }
        if (!screen.noLeaderboard && screen.images[idx] == null) {
            screen.images[idx++] = screen.createImage2D("ui_main_leaderboard.png");
        }
        if (screen.images[idx] == null) {
            screen.images[idx++] = screen.createImage2D("ui_main_help.png");
        }
        if (screen.images[idx] == null) {
            screen.images[idx++] = screen.createImage2D("ui_main_about.png");
        }
        if (screen.images[idx] == null) {
            screen.images[idx] = screen.createImage2D("ui_main_exit.png");
        }
        if (this.imageA == null) {
            this.imageA = this.createImage2D("location_icong.png");
        }
        if (this.backdropImage == null) {
            this.backdropImage = this.createImage2D("location_iconr.png");
        }
        if (!this.hasLogo) {
            this.hasLogo = true;
        }
        this.setItemVisible(254, false);
        this.setItemVisible(166, false);
        this.setItemVisible(262, false);
        this.setItemVisible(258, false);
        this.setItemVisible(174, false);
        this.setItemVisible(274, false);
        this.setItemVisible(160, false);
        this.setItemVisible(152, false);
        this.setItemVisible(148, false);
        this.setItemVisible(156, false);
        this.setItemVisible(310, false);
        this.setItemVisible(320, false);
        this.setItemVisible(316, false);
        this.setItemVisible(306, false);
        this.setItemVisible(302, false);
        this.setItemVisible(324, false);
        this.setItemVisible(292, false);
        this.setItemVisible(284, false);
        this.setItemVisible(350, false);
        this.setItemVisible(346, false);
        this.setItemVisible(342, false);
        this.setItemVisible(338, false);
        this.setItemVisible(334, false);
        this.setItemVisible(330, false);
        this.setItemVisible(296, false);
        this.setItemVisible(288, false);
        this.setItemVisible(280, false);
        this.setItemVisible(200, false);
        this.setItemVisible(196, false);
        this.setItemVisible(204, false);
        this.setItemVisible(212, false);
        this.setItemVisible(224, false);
        this.setItemVisible(192, false);
        this.setItemVisible(188, false);
        this.setItemVisible(184, false);
        this.setItemVisible(230, false);
        this.setItemVisible(246, false);
        this.setItemVisible(234, false);
        this.setItemVisible(238, false);
        this.setItemVisible(242, false);
        this.setMenu(this.mainGroup);
        if (!this.busy) {
            this.mainGroup.children[2].model = this.menuLevels;
            TreeNode sub;
            (sub = this.mainGroup.children[1].model).children[0].model = this.menuLevels;
            int length;
            if ((length = this.playerName.length()) > 9) {
                length = 9;
            }
            for (int i = 0; i < length; i++) {
                this.scoringManager.currentName[i] = this.playerName.charAt(i);
                this.scoringManager.clear();
            }
        }
        if (this.unlockedLevels < 1) {
            this.mainGroup.children[0].enabled = false;
            this.mainGroup.children[1].enabled = false;
            this.mainGroup.children[2].enabled = true;
        } else {
            this.mainGroup.children[0].enabled = true;
            this.mainGroup.children[1].enabled = true;
            this.mainGroup.children[2].enabled = false;
        }
        for (int i = 0; i < 9; i++) {
            this.chars[i] = this.scoringManager.lastName[i];
        }
        this.syncLabels();
        this.pauseByte = 0;
        this.inputTimer = 0;
        this.alertShown = false;
        this.gameState = 3;
        if (this.exiting) {
            this.exiting = false;
            GameScreen current = this;
            if (current.gameState < 3) {
                current.exiting = true;
            } else if (!current.needsRedraw2) {
                current.needsRedraw2 = true;
                current.showDialog(104);
            }
        }
        if (this.carModel == null) {
            this.carModel = new CarModel(this);
        }
        if (this.carMesh == null) {
            Object placeholder1 = null;
            this.carMesh = this.loadMeshes("world_map.m3g", 1)[0];
            Object placeholder2 = null;
            this.carMeshes = this.loadMeshes("map_indicator.m3g", 1);
            Object placeholder3 = null;
            this.carMeshes3 = this.loadMeshes("map_crosshair.m3g", 1);
        }
        if (this.carMesh2 == null) {
            Object placeholder1 = null;
            this.carMesh2 = this.loadMeshes("main_menu_button.m3g", 1)[0];
            Object placeholder2 = null;
            this.carMesh4 = this.loadMeshes("main_menu_selection.m3g", 1)[0];
        }
    }

}
