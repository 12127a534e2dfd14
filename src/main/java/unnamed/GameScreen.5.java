package unnamed;

import com.ixtatec.wrc3d.WRC3D;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Transform;

public final class GameScreen extends BaseCanvas implements Runnable {
    private boolean introShown = false;
    private int screenWidth;
    private int screenHeight;
    private boolean exitRequested;
    int stateFlags;
    boolean ready;
    private String catalogUrl;
    int range;
    private boolean loaded;
    private TextPainter font;
    PolygonMode polygonMode2;
    CompositingMode compositingMode;
    public Graphics3D graphics3D;
    boolean paused2;
    private byte pauseByte;
    private short inputTimer;
    int checkpoint;
    volatile int pendingAction;
    private int lineCount;
    private int listOffset;
    private int visibleRows;
    private int introStage;
    int cameraAngle;
    int cameraY;
    int baseY;
    int damage;
    Transform cameraTransform;
    boolean cameraLocked;
    int renderPass;
    int phase;
    short[] indexTable;
    byte[] tileData;
    byte[] cellLayer2;
    byte[] cellLayer3;
    int totalLaps;
    int finalRank;
    public ScoreProfile board;
    ModelDescriptor level;
    private int[] cameraAngles;
    private int lastCommand;
    private int pendingRequests;
    private String[] labels;
    private String[] keyChars;
    private TreeNode leftGroup;
    private TreeNode menuLevels;
    private TreeNode menuRace;
    private TreeNode idlePhase;
    private TreeNode infoMenu;
    private TreeNode detailMenu;
    private TreeNode firstScreen;
    private TreeNode gridMenu;
    private TreeNode progressMenu;
    private TreeNode menuConfirm;
    private TreeNode effectGroup;
    private TreeNode menuGroup;
    private TreeNode mainGroup;
    private TreeNode currentMenu;
    private CarModel carModel;
    private Mesh carMesh;
    private Mesh[] carMeshes;
    private Mesh[] mapCrosshairMeshes;
    private Mesh carMesh2;
    private Mesh menuSelectionMesh;
    private String[] lineTexts;
    private int[] labelIndices;
    private byte inputMode;
    private boolean busy4;
    private boolean suspended;
    private byte previousMode;
    private int messageTimer;
    private int actionCode;
    private int lastKeyCode;
    private int idleTime;
    private int charPos;
    private char currentChar;
    private int charStep;
    private boolean capsLock;
    private char[] chars;
    private boolean isSpinning;
    private int gameState;
    private int dimColor;
    private int brightColor;
    private int maxDelay;
    private boolean needsRedraw;
    private int heading;
    private int cameraYaw2;
    private int cameraPitch2;
    private int scrollSpeed;
    private Image2D imageA;
    private Image2D backdropImage;
    private Image2D[] images;
    private int textLineHeight;
    private boolean needsRedraw2;
    private int lastLineIndex;
    private int scrollPos;
    private int messageScrollY;
    private String currentText;
    private int colorWhite;
    private int backgroundColor;
    public volatile int phase2;
    public volatile boolean busy2;
    public volatile int requestTarget;
    private volatile int pendingArg;
    public boolean canSend;
    public boolean busy;
    private boolean busy5;
    private int errorCode;
    private int errorSub;
    private boolean hasNotice;
    private boolean actionPending;
    public String[] entries;
    public String pendingText;
    private static WRC3D midlet;
    static Graphics graphics;

    private void releaseAll() {
        this.currentMenu = null;
        if (this.carModel != null) {
            this.carModel = null;
            this.carModel = null;
        }
        if (this.carMesh != null) {
            this.carMesh = null;
        }
        if (this.carMeshes != null) {
            this.carMeshes = null;
        }
        if (this.mapCrosshairMeshes != null) {
            this.mapCrosshairMeshes = null;
        }
        if (this.imageA != null) {
            this.imageA = null;
            this.imageA = null;
        }
        if (this.backdropImage != null) {
            this.backdropImage = null;
            this.backdropImage = null;
        }
        this.carMeshes = null;
        this.carMesh = null;
        this.imageA = null;
        this.backdropImage = null;
        this.carMesh2 = null;
        this.menuSelectionMesh = null;
        final GameScreen self = this;
        for (int i = 0; i < 10; i++) {
            if (self.images[i] != null) {
                self.images[i] = null;
            }
        }
        if (this.imageA != null) {
            this.imageA = null;
            this.imageA = null;
        }
        if (this.backdropImage != null) {
            this.backdropImage = null;
            this.backdropImage = null;
        }
		(this).releaseResource(136);
		(this).releaseResource(230);
		(this).releaseResource(246);
		(this).releaseResource(234);
		(this).releaseResource(238);
		(this).releaseResource(242);
		(this).releaseResource(292);
		(this).releaseResource(284);
		(this).releaseResource(350);
		(this).releaseResource(346);
		(this).releaseResource(342);
		(this).releaseResource(338);
		(this).releaseResource(334);
		(this).releaseResource(330);
		(this).releaseResource(288);
		(this).releaseResource(296);
		(this).releaseResource(280);
		(this).releaseResource(200);
		(this).releaseResource(196);
		(this).releaseResource(204);
		(this).releaseResource(212);
		(this).releaseResource(224);
		(this).releaseResource(192);
		(this).releaseResource(188);
		(this).releaseResource(184);
		(this).releaseResource(310);
		(this).releaseResource(320);
		(this).releaseResource(316);
		(this).releaseResource(306);
		(this).releaseResource(302);
		(this).releaseResource(324);
		(this).releaseResource(254);
		(this).releaseResource(166);
		(this).releaseResource(262);
		(this).releaseResource(258);
		(this).releaseResource(174);
		(this).releaseResource(274);
		(this).releaseResource(160);
		(this).releaseResource(152);
		(this).releaseResource(148);
		(this).releaseResource(156);
		flushCache();
        this.loaded = true;
        this.gameState = 2;
        System.gc();
    }
    
    private void selectPrevious() {
        if (busy4) {
            return;
        }
        if (scrollSpeed != 0 && currentMenu == mainGroup) {
            return;
        }
        if ((currentMenu == mainGroup) || (currentMenu == infoMenu)) {
	        if (pauseByte == 1) {
	            if (currentMenu == mainGroup) {
	                if (inputTimer < 400) {
	                    return;
	                }
	                inputTimer = 0;
	            } else if (currentMenu == infoMenu) {
	                int anim1 = cameraAngles[(currentMenu.marked << 1)];
	                int speed1 = cameraAngles[(currentMenu.marked << 1) + 1] - 262144;
	                if ((((cameraYaw2 >> 16) != (anim1 >> 16)) && ((cameraPitch2 >> 16) != (speed1 >> 16)))) {
	                    return;
	                }
	                inputTimer = 0;
	            }
	        }
        }
        scrollSpeed = -250;
        boolean found = false;
        do {
	        currentMenu.marked--;
	        if (currentMenu.marked < 0) {
	            currentMenu.marked = (currentMenu.childCount - 1);
	        }
	        Placement child;
	        if ((child = currentMenu.children[currentMenu.marked]).posY != 0)
	            if (currentMenu.children[currentMenu.marked].enabled || currentMenu == infoMenu || currentMenu == detailMenu) {
	            	found = true;
	        	}
        } while(!found);
        resetMenuScroll();
    }
    
    private void selectNext() {
        if (busy4) {
            return;
        }
		if (scrollSpeed != 0 && currentMenu == mainGroup) {
		    return;
		}
		if ((currentMenu == mainGroup) || (currentMenu == infoMenu)) {
			if (pauseByte == 2) {
				if (currentMenu == mainGroup) {
					if (inputTimer < 400) {
					    return;
					}
					inputTimer = 0;
				} else if (currentMenu == infoMenu) {
					int targetYaw = cameraAngles[(currentMenu.marked << 1)];
					int targetPitch = cameraAngles[(currentMenu.marked << 1) + 1] - 262144;
					if ((((cameraYaw2 >> 16) != (targetYaw >> 16)) && ((cameraPitch2 >> 16) != (targetPitch >> 16)))) {
					    return;
					}
					inputTimer = 0;
				}
			}
		}
		boolean found = false;
		if ((currentMenu == mainGroup) && 
				(currentMenu.children[currentMenu.marked].enabled)) {
			scrollSpeed = 250;
		}
		do {
			currentMenu.marked++;
			if (currentMenu.marked >= currentMenu.childCount)
				currentMenu.marked = 0;
			Placement child;
			if ((child = currentMenu.children[currentMenu.marked]).posY != 0) {
				if ((currentMenu.children[currentMenu.marked].enabled) ||
						(currentMenu == infoMenu) || (currentMenu == detailMenu))
					found = true;
			}
		} while (found != true);
		resetMenuScroll();
    }

    private void handleKeys(final int keys) {
        if (this.suspended == true && (keys & 0x80) == 0x80) {
            this.suspended = false;
            return;
        }
        if (this.suspended == true) {
            return;
        }
        if (this.gameState == 1 && ((keys & 0x200000) == 2097152 || (keys & 0x100) == 256)) {
            (this).releaseResource(136);
            this.updateGuarded();
            ++this.gameState;
            this.advanceStage();
            return;
        }
        if (this.gameState != 3) {
            return;
        }
        if (this.inputMode != 4) {
            if (this.introStage == 11 && this.currentMenu.level == 20) {
                if ((keys & 0x80) == 0x80) {
                    this.setMenu(this.mainGroup);
                    this.introStage = 0;
                }
                return;
            }
            if (this.currentMenu.level == 24 && (keys & 64) != 64) {
                return;
            }
            
            if (this.currentMenu.level == 20 || this.currentMenu.level == 24 ||
            		this.currentMenu.level == 22 || this.currentMenu.level == 25 ||
            		this.currentMenu.level == 21) {
                if (this.isIdle() && !this.busy) {
                    return;
                }
                if (this.currentMenu.level == 22 && (keys & 64) == 0x40) {
                    return;
                }
                if (this.currentMenu.level == 25 && (keys & 0x80) == 0x80) {
                    final int previousOffset = this.listOffset;
                    for (int i = 0; i < this.visibleRows; ++i) {
                        if (this.listOffset < this.lineCount - this.visibleRows - 1) {
                            ++this.listOffset;
                        }
                    }
                    if (previousOffset != this.listOffset) {
                        return;
                    }
                    if (this.hasNotice == true) {
                        this.listOffset = 0;
                        this.showText(this.labels[279]);
                        return;
                    }
                    if (this.introStage == 11) {
                        this.setMenu(this.effectGroup);
                        this.currentMenu.level = 20;
                        if (!this.reconnect(false)) {
                            this.setMenu(this.currentMenu.parent);
                            this.resetMenuScroll();
                            return;
                        }
                    }
                    else {
                        this.enterSubmenu();
                    }
                    return;
                }
                else if (this.currentMenu.level == 25 && (keys & 64) == 64) {
                    return;
                }
            }
            
            if ((keys & 0x80) == 0x80 && this.currentMenu.level == 22) {
                enterSubmenu();
                enterSubmenu();
                return;
            }
            if ((this.currentMenu.level == 20 || this.currentMenu.level == 21) && (keys & 64) != 64) {
                return;
            }
        }
        if (((keys & 0x80) == 0x80) && this.currentMenu.level == 20 && !busy) {
            return;
        }
        
        
        if (this.currentMenu.level == 25) {
            if (((keys & 1) == 1 || (keys & 0x40000) == 262144)) {
                if (this.listOffset > 0) {
                    --this.listOffset;
                }
            }
            if (((keys & 0x2) == 2) || ((keys & 0x1000000) == 16777216)) {
                if (this.lineCount > 5 && this.listOffset + 5 < this.lineCount) {
                    ++this.listOffset;
                }
            }
        }
        if (this.inputMode == 4) {
            if ((keys & 0x80) != 0x80 && ((keys & 0x100) != 0x100 && (keys & 0x200000) != 0x200000 || this.inputMode == 4)) {
                // back key closes the confirmation
                if ((keys & 0x40) == 0x40) {
                    inputMode = 0;
                    final GameScreen self = this;
                    if (self.actionPending) {
                        self.actionPending = false;
                        if (self.hasNotice) {
                            self.showText(self.labels[279]);
                            return;
                        }
                    }
                    if (self.hasNotice) {
                        self.hasNotice = false;
                        self.pendingRequests = 0;
                        if (self.introStage == 11) {
                            self.setMenu(self.effectGroup);
                            self.currentMenu.level = 20;
                            if (!self.reconnect(false)) {
                                self.setMenu(self.currentMenu.parent);
                                self.resetMenuScroll();
                                return;
                            }
                        }
                        else if (self.currentMenu.level == 25) {
                            try {
                                self.enterSubmenu();
                            }
                            catch (Exception ex) {}
                        }
                    }
                    final Placement child = self.currentMenu.children[self.currentMenu.marked];
                    final int cell = child.posY;
                    if ((cell & 0x20) != 0x0) {
                        try {
                            self.enterSubmenu();
                            return;
                        }
                        catch (Exception ex) {}
                    }
                    return;
                }
            }
            else {
                // fire key accepts the confirmation
                inputMode = 0;
                final GameScreen self = this;
                final Placement child = this.currentMenu.children[this.currentMenu.marked];
                final int cell = child.posY;
                if (self.actionPending) {
                    self.actionPending = false;
                    final int prevErr = self.errorCode;
                    final GameScreen other = self;
                    self.resetConnection();
                    if (!other.busy) {
                        other.busy2 = false;
                        other.busy5 = false;
                        if (other.canSend) {
                            other.requestTarget = prevErr;
                            other.phase2 = 1;
                            other.pendingText = null;
                            other.startRequest();
                        }
                    }
                    self.progressMenu.parent = self.currentMenu;
                    self.setMenu(self.progressMenu);
                    return;
                }
                if (self.hasNotice) {
                    self.hasNotice = false;
                    final int prevSub = self.errorSub;
                    final String entry = self.entries[self.level.typeId];
                    final int sub = prevSub;
                    final GameScreen other = self;
                    self.resetConnection();
                    if (!other.busy) {
                        other.busy2 = false;
                        other.busy5 = false;
                        if (other.canSend) {
                            other.requestTarget = sub;
                            other.pendingArg = sub;
                            other.phase2 = 9;
                            other.pendingText = entry;
                            other.startRequest();
                        }
                    }
                    if (self.currentMenu != self.progressMenu) {
                        self.progressMenu.parent = self.currentMenu;
                    }
                    self.setMenu(self.progressMenu);
                    return;
                }
                if ((cell & 0x400000) != 0x0) {
                    final GameScreen other = self;
                    self.soundHandle.release();
                    try {
                        midlet.platformRequest(self.catalogUrl);
                        final int n = 0;
                        Display.getDisplay(GameScreen.midlet).setCurrent(null);
                        other.exitRequested = true;
                    }
                    catch (Exception ex) {}
                }
                if (self.currentMenu.level == 21) {
                    final int command = self.lastCommand;
                    self.board.setDefaultEntries(command);
                    self.board.clear();
                }
                else if (self.currentMenu.level == 20) {
                    self.board.setDefaultScores();
                    self.board.clear();
                }
                if ((cell & 0x4000) != 0x0) {
                    self.board.tries = child.depth;
                    self.board.clear();
                    self.enterSubmenu();
                    return;
                }
                if (self.actionCode == 324) {
                    self.applySettings();
                    self.updateMenuSelections();
                    self.board.clear();
                    return;
                }
                if (self.actionCode != 11) {
                    if ((cell & 0x1) != 0x0) {
                        self.exitRequested = true;
                    }
                    return;
                }
                self.deleteLanguageRecord();
                self.updateGuarded();
                for (int slot = 0; slot < 9; ++slot) {
                    self.board.lastName[slot] = '\0';
                }
                self.board.clear();
                self.introShown = false;
                self.releaseAll();
                self.currentMenu = self.mainGroup;
                self.gameState = 1;
                self.maxDelay = 0;
                self.setState2(16384);
                return;
            }
        }
        else if (this.inputMode == 5) {
            if ((keys & 0x80) == 0x80 || (keys & 0x40) == 0x40 || (keys & 0x100) == 0x100 || (keys & 0x200000) == 0x200000) {
                final int scroll = this.scrollPos;
                if (scroll != this.scrollPos) {
                    return;
                }
                this.inputMode = this.previousMode;
                if (this.needsRedraw2) {
                    this.needsRedraw2 = false;
                }
            }
            if (((keys & 0x1) == 0x1) || (keys & 0x40000) == 0x40000) {
                if (this.scrollPos > 0) {
                    --this.scrollPos;
                }
            }
            if (((keys & 0x2) == 0x2) || (keys & 0x1000000) == 0x1000000) {
                if (lastLineIndex > 0 && this.scrollPos < this.lastLineIndex - 1) {
                    ++this.scrollPos;
                }
            }
        }
        else if (this.inputMode == 1) {
            boolean b = false;
            if (!this.isSpinning) {
                if ((keys & 0x1) == 0x1 || (keys & 0x40000) == 0x40000) {
                    this.pauseByte = 1;
                }
                else if ((keys & 0x2) == 0x2 || (keys & 0x1000000) == 0x1000000) {
                    this.pauseByte = 2;
                }
                else {
                    this.pauseByte = 0;
                    this.inputTimer = 0;
                }
            }
            else {
                b = true;
            }
            if (b || (keys & 0x40) == 0x40 || (keys & 0x80) == 0x80) {
                final GameScreen self = this;
                final GameScreen self2 = self;
                this.lineTexts = null;
                self2.labelIndices = null;
                self.isSpinning = false;
                self.needsRedraw2 = false;
                self.inputMode = 0;
                self.dimColor = self.backgroundColor;
                self.brightColor = self.colorWhite;
                this.range = 4096;
            }
        }
        else if (this.currentMenu.index == 6) {
            final int key = keys;
            final GameScreen self = this;
            boolean advanced = false;
            final String text = new String(self.chars);
            final String trimmed = text.trim();
            if ((key == 128 || key == 256) && trimmed.length() < 4) {
                final String string = self.labels[349];
                final GameScreen other = self;
                other.previousMode = other.inputMode;
                other.inputMode = 5;
                other.messageTimer = 0;
                other.actionCode = -1;
                other.currentText = string;
                other.lastLineIndex = other.font.countLines(other.currentText, 0, other.currentText.length(), other.screenWidth - 40, other.screenWidth / 2, 3, 1, 0);
                other.scrollPos = 0;
                other.messageScrollY = 0;
                return;
            }
            if (self.idleTime < this.clockTicks - 1000 || self.lastKeyCode != key) {
                if (self.charPos < 7 && key != 64) {
                    ++self.charPos;
                    advanced = true;
                }
                self.currentChar = ' ';
                self.charStep = 0;
            }
            self.lastKeyCode = key;
            switch (key) {
                case 32: {
                    self.capsLock = !self.capsLock;
                }
                // falls through: a key without a letter takes back the new position
                default: {
                    if (advanced) {
                        --self.charPos;
                    }
                    return;
                }
                case 65536: {
                    self.cycleKeyChar(0);
                    break;
                }
                case 131072: {
                    self.cycleKeyChar(1);
                    break;
                }
                case 262144: {
                    self.cycleKeyChar(2);
                    break;
                }
                case 524288: {
                    self.cycleKeyChar(3);
                    break;
                }
                case 1048576: {
                    self.cycleKeyChar(4);
                    break;
                }
                case 2097152: {
                    self.cycleKeyChar(5);
                    break;
                }
                case 4194304: {
                    self.cycleKeyChar(6);
                    break;
                }
                case 8388608: {
                    self.cycleKeyChar(7);
                    break;
                }
                case 16777216: {
                    self.cycleKeyChar(8);
                    break;
                }
                case 33554432: {
                    self.cycleKeyChar(9);
                    break;
                }
                case 16: {
                    self.cycleKeyChar(10);
                    break;
                }
                case 64: {
                    if (self.charPos > -1) {
                        self.chars[self.charPos--] = '\0';
                        return;
                    }
                    try {
                        if (self.pendingRequests <= 0) {
                            while (self.currentMenu != self.mainGroup) {
                                self.enterSubmenu();
                            }
                        }
                    }
                    catch (Exception ex2) {}
                    return;
                }
                case 128:
                case 256: {
                    try {
                        for (int slot2 = 0; slot2 < 9; ++slot2) {
                            self.board.currentName[slot2] = '\0';
                            self.board.lastName[slot2] = '\0';
                            self.board.currentName[slot2] = self.chars[slot2];
                            self.board.lastName[slot2] = self.chars[slot2];
                        }
                        self.handleInput();
                    }
                    catch (Exception ex3) {}
                    return;
                }
            }
            if (!self.capsLock && self.currentChar <= 'Z' && self.currentChar >= 'A') {
                self.chars[self.charPos] = (char) (self.currentChar + ' ');
            }
            else {
                self.chars[self.charPos] = self.currentChar;
            }
            self.idleTime = this.clockTicks;
        }
        else {
            if ((keys & 0x4) == 0x4 || (keys & 0x100000) == 0x100000) {
            	if (messageTimer < 1) {
            		messageTimer += 1;
            	}
            }
            if ((keys & 0x8) == 0x8 || (keys & 0x400000) == 0x400000) {
            	if (messageTimer > 0) {
            		messageTimer -= 1;
            	}
            }
            if (((keys & 0x1) == 0x1) || (keys & 0x40000) == 0x40000) {
                if (this.scrollPos > 0) {
                    --this.scrollPos;
                }
            }
            if (((keys & 0x2) == 0x2) || (keys & 0x1000000) == 0x1000000) {
                if (lastLineIndex > 0 && this.scrollPos + this.messageScrollY < this.lastLineIndex) {
                    ++this.scrollPos;
                }
            }
            if ((keys & 0x1) == 0x1 || ((keys & 0x40000) == 0x40000)) {
                this.inputTimer = 0;
            }
            else if (((keys & 0x2) == 0x2) || (keys & 0x1000000) == 0x1000000) {
                if ((this.currentMenu != this.infoMenu) && (this.currentMenu != this.detailMenu)) {
                    if (((this.currentMenu == this.leftGroup) || (this.currentMenu == this.menuLevels)) && !busy4) {
                        switch (this.currentMenu.marked) {
                          case 0:
                            this.currentText = this.labels[243];
                            break;
                          case 1:
                            this.currentText = this.labels[244];
                            break;
                          case 2:
                            this.currentText = this.labels[245];
                            break;
                          case 3:
                            this.currentText = this.labels[246];
                            break;
                          case 4:
                            this.currentText = this.labels[247];
                            break;
                          case 5:
                            this.currentText = this.labels[248];
                        }
                        this.scrollPos = 0;
                        this.busy4 = true;
                    }
                }
                else if (!busy4) {
                    switch (this.currentMenu.marked) {
                      case 0:
                        this.currentText = this.labels[215];
                        break;
                      case 1:
                        this.currentText = this.labels[217];
                        break;
                      case 2:
                        this.currentText = this.labels[218];
                        break;
                      case 3:
                        this.currentText = this.labels[222];
                        break;
                      case 4:
                        this.currentText = this.labels[223];
                        break;
                      case 5:
                        this.currentText = this.labels[225];
                        break;
                      case 6:
                        this.currentText = this.labels[226];
                        break;
                      case 7:
                        this.currentText = this.labels[230];
                        break;
                    }
                    this.scrollPos = 0;
                    this.busy4 = true;
                }
                this.inputTimer = 0;
            }
            if ((keys & 0x4) == 0x4 || (keys & 0x100000) == 0x100000) {
                if ((this.currentMenu == this.firstScreen || this.currentMenu == this.menuRace || this.currentMenu == this.idlePhase || this.currentMenu == this.menuGroup || this.currentMenu == this.gridMenu) || this.currentMenu == this.menuConfirm) {
                    this.decreaseLevel();
                }
                else {
                    this.selectPrevious();
                    if (this.pauseByte != 1) {
                        this.inputTimer = 0;
                    }
                }
            }
            if ((keys & 0x8) == 0x8 || (keys & 0x400000) == 0x400000) {
                if ((this.currentMenu == this.firstScreen || this.currentMenu == this.menuRace || this.currentMenu == this.idlePhase || this.currentMenu == this.menuGroup || this.currentMenu == this.gridMenu) || this.currentMenu == this.menuConfirm) {
                    this.increaseLevel();
                }
                else {
                    this.selectNext();
                    if (this.pauseByte != 2) {
                        this.inputTimer = 0;
                    }
                }
            }
            if ((keys & 0x1) == 0x1 || (keys & 0x40000) == 0x40000) {
                if (this.currentMenu == this.firstScreen || this.currentMenu == this.menuRace || this.currentMenu == this.idlePhase || this.currentMenu == this.menuGroup || this.currentMenu == this.gridMenu || this.currentMenu == this.menuConfirm) {
                    this.selectPrevious();
                    if (this.pauseByte != 1) {
                        this.inputTimer = 0;
                    }
                }
            }
            if ((keys & 0x2) == 0x2 || (keys & 0x1000000) == 0x1000000) {
                if (this.currentMenu == this.firstScreen || this.currentMenu == this.menuRace || this.currentMenu == this.idlePhase || this.currentMenu == this.menuGroup || this.currentMenu == this.gridMenu || this.currentMenu == this.menuConfirm) {
                    this.selectNext();
                    if (this.pauseByte != 2) {
                        this.inputTimer = 0;
                    }
                }
            }
            if ((keys & 0x80) == 0x80 || (((keys & 0x100) == 0x100) || (keys & 0x200000) == 0x200000) && (this.inputMode != 4)) {
                this.handleInput();
            }
            if ((keys & 0x40) == 0x40) {
                if (this.busy4) {
                    this.busy4 = false;
                }
                else {
                    this.enterSubmenu();
                }
            }
            if ((keys & 0x80) == 0x80 && this.hasNotice == true) {
                this.showText(this.labels[279]);
            }
        }
    }
    
    private void resetCharInput() {
    	String text = new String(chars);
        text = text.trim();
        charPos = text.length() - 1;
        idleTime = 0;
        capsLock = true;
    }

    private void cycleKeyChar(final int index) {
        if (this.charStep < this.keyChars[index].length()) {
            this.currentChar = this.keyChars[index].charAt(this.charStep++);
        }
        if (this.charStep == this.keyChars[index].length()) {
            if (this.charStep == 1) {
                this.lastKeyCode = -1;
            }
            this.charStep = 0;
        }
    }
	
	private void render3D() {
		this.renderPass = 0;
		this.refreshCursorAnim(0, 0, this.screenWidth, this.screenHeight);
		graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
		
      Transform transform;
      (transform = new Transform()).postTranslate(0.0F, 0.4759375F, -7.234375F);
      transform.postRotate((float)(this.textLineHeight), 1.0F, 0.0F, 0.0F);
      transform.postRotate((float)(this.heading >> 5), 0.0F, 1.0F, 0.0F);
      this.setPerspective(70.0F);
      this.cameraTransform.setIdentity();

      try {
          this.beginFrame();
          if (this.needsRedraw) {          	
        	int rn3 = (heading >> 5 << 8) / 360 << 16 & 16777215;
	        final CarModel carModel2 = this.carModel;
	        carModel2.lastTime =  rn3;
	        this.carModel.render(0, transform, true, 0.0F, true, 0, false);
         }
      } finally {
          this.graphics3D.releaseTarget();
      }
	}
}
