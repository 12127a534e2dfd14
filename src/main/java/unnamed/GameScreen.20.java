package unnamed;

import com.ixtatec.wrc3d.WRC3D;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Transform;

public final class GameScreen extends BaseCanvas implements Runnable {
  private static WRC3D midlet;

  static Graphics graphics;

  private boolean engineStarted;

  private static boolean engineRunning;

  private boolean finished;

  private boolean pauseRequested;

  private boolean initialized;

  private int screenWidth;

  private int screenHeight;

  int clipX;

  int clipY;

  int checkpoint;

  int frameCount2;

  boolean paused2;

  private boolean dirty;

  private boolean exitRequested;

  private boolean hasCatalogUrl;

  private String catalogUrl;

  private long lastFrameTime;

  private boolean loading;

  private int frameCount;

  private boolean busy4;

  private boolean suspendNotified;

  private boolean isFirstRun;

  private boolean suspended;

  private boolean loaded;

  private boolean overlayVisible;

  private boolean paused;

  boolean finished3;

  private boolean resumeRequested;

  private TextPainter font;

  private TextPainter largeFont;

  private int phase3;

  private volatile int pendingKey;

  private volatile int lastKey;

  private boolean initialized2;

  private long frameStartTime;

  private long elapsedTime;

  private long frameDelta;

  private static int margin;

  private byte inputMode;

  private boolean introPlayed;

  private int backgroundColor;

  private int brightColor;

  private int dimColor;

  private int colorWhite;

  private int gameState;

  private int introCounter;

  private int animPhase;

  static final int[] speedSteps = new int[] { 0, 20, 35, 50, 65, 80 };

  private boolean finishFlag;

  private int scrollSpeed;

  boolean animating;

  int hudState;

  int flags2;

  int stateFlags;

  int counter;

  int timer;

  int offset;

  private boolean showMap;

  private Transform baseTransform;

  Transform cameraTransform;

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

  byte[] byteBuffer;

  private float[] matrixBuffer;

  float[] matrix;

  boolean ready;

  int baseTime;

  public ScoreProfile board;

  ModelDescriptor level;

  private boolean hasLogo;

  private boolean[] buttonPressed;

  private int[] menuIconIds;

  private int bestScoreSaved;

  private int[] keyCodes;

  private int[] cameraAngles;

  private int[] aiTargets;

  int kindDesert;

  int kindSnow;

  int kindForest;

  int kindCoast;

  int kindCity;

  int kindMountain;

  int bestIndex;

  int levelCount;

  private String[] labels;

  private MenuPage confirmMenu;

  private MenuPage mainGroup;

  private MenuPage currentMenu;

  private Mesh carMesh2;

  private Mesh menuSelectionMesh;

  private int spinLimit;

  private Image2D[] images;

  private int lineCount3;

  private int quarterLines;

  private boolean needsRedraw2;

  public final void run() {
    if (!this.engineStarted) {
      this.loading = true;
      try {
        if (!this.initialized) {
          this.graphics3D = Graphics3D.getInstance();
          this.background = new Background();
          this.background.setColor(5732756);
          this.background.setColorClearEnable(false);
          this.background.setDepthClearEnable(true);
          this.camera = new Camera();
          this.camera.setPerspective(80.0F, 1.0F, 0.5F, 1000.0F);
          this.polygonMode = new PolygonMode();
          this.polygonMode2 = new PolygonMode();
          this.opaqueCompositing = new CompositingMode();
          this.depthWriteCompositing = new CompositingMode();
          this.alphaBlendMode = new CompositingMode();
          this.alphaMode = new CompositingMode();
          this.depthOnlyCompositing = new CompositingMode();
          this.alphaTestCompositing = new CompositingMode();
          this.compositingMode = new CompositingMode();
          this.blendOverlayCompositing = new CompositingMode();
          this.polygonMode2.setPerspectiveCorrectionEnable(false);
          this.polygonMode2.setCulling(160);
          this.polygonMode2.setShading(PolygonMode.SHADE_FLAT);
          this.polygonMode.setPerspectiveCorrectionEnable(true);
          this.polygonMode.setCulling(160);
          this.polygonMode.setShading(PolygonMode.SHADE_FLAT);
          this.alphaBlendMode.setDepthTestEnable(false);
          this.alphaBlendMode.setDepthWriteEnable(false);
          this.compositingMode.setDepthTestEnable(true);
          this.compositingMode.setDepthWriteEnable(false);
          this.compositingMode.setBlending(CompositingMode.ALPHA_ADD);
          this.blendOverlayCompositing.setDepthTestEnable(false);
          this.blendOverlayCompositing.setDepthWriteEnable(false);
          this.blendOverlayCompositing.setBlending(CompositingMode.ALPHA_ADD);
          this.alphaMode.setDepthTestEnable(true);
          this.alphaMode.setDepthWriteEnable(false);
          this.alphaMode.setBlending(CompositingMode.ALPHA);
          this.depthOnlyCompositing.setDepthTestEnable(false);
          this.depthOnlyCompositing.setDepthWriteEnable(true);
          this.depthOnlyCompositing.setBlending(CompositingMode.ALPHA);
          this.alphaTestCompositing.setDepthTestEnable(true);
          this.alphaTestCompositing.setDepthWriteEnable(true);
          this.alphaTestCompositing.setBlending(CompositingMode.REPLACE);
          this.alphaTestCompositing.setAlphaThreshold(0.5F);
          this.opaqueCompositing.setDepthTestEnable(true);
          this.opaqueCompositing.setDepthWriteEnable(true);
          this.depthWriteCompositing.setDepthTestEnable(false);
          this.depthWriteCompositing.setDepthWriteEnable(true);
          new Transform();
          new Transform();
          new Transform();
          this.baseTransform = new Transform();
          this.matrix = new float[16];
          this.cameraTransform2 = new Transform();
          this.meshTransform = new Transform();
          this.matrixBuffer = new float[16];
          initScreenIds();
          setFullScreenMode(true);
          this.screenWidth = getWidth();
          this.screenHeight = getHeight();
          this.clipX = 0;
          this.clipY = 0;
          this.checkpoint = this.screenWidth;
          this.frameCount2 = this.screenHeight;
          this.midiPlayer = new MidiPlayer(this);
          prepare();
          loadConfig();
          setSfxState(this.stateIndex);
          this.overlayVisible = false;
          this.paused2 = false;
          this.pendingKey = 0;
          this.lastKey = 0;
          this.hasCatalogUrl = false;
          this.catalogUrl = null;
          if (midlet.getAppProperty("UNITYDEMOMODE") != null && midlet.getAppProperty("UNITYDEMOMODE").equals("Y"))
            this.paused2 = true;
          if (midlet.getAppProperty("UNITYGAMECATALOGURL") != null) {
            this.hasCatalogUrl = true;
            this.catalogUrl = new String(midlet.getAppProperty("UNITYGAMECATALOGURL"));
          }
          midlet.configureFromProperties();
          this.font = new TextPainter(this);
          this.largeFont = new TextPainter(this);
          this.font.init();
          this.largeFont.init();
          this.font.load(584);
          this.largeFont.load(579);
          initScreenIds();
          this.buttonPressed = new boolean[3];
          this.keyCodes = new int[this.levelCount];
          this.keyCodes[this.kindCity] = 205;
          this.keyCodes[this.kindMountain] = 206;
          this.keyCodes[this.kindDesert] = 197;
          this.keyCodes[this.bestIndex] = 210;
          this.keyCodes[0] = 195;
          this.keyCodes[this.kindSnow] = 198;
          this.keyCodes[this.kindCoast] = 203;
          this.keyCodes[this.kindForest] = 202;
          this.cameraAngles = new int[this.levelCount << 1];
          this.cameraAngles[this.kindCity << 1] = 8145492;
          this.cameraAngles[(this.kindCity << 1) + 1] = -1720440;
          this.cameraAngles[this.kindMountain << 1] = 101749;
          this.cameraAngles[(this.kindMountain << 1) + 1] = 1928602;
          this.cameraAngles[this.kindDesert << 1] = 500985;
          this.cameraAngles[(this.kindDesert << 1) + 1] = 2792318;
          this.cameraAngles[this.bestIndex << 1] = -149130;
          this.cameraAngles[(this.bestIndex << 1) + 1] = 2400850;
          this.cameraAngles[0] = 344087;
          this.cameraAngles[1] = 2038897;
          this.cameraAngles[this.kindSnow << 1] = -4620724;
          this.cameraAngles[(this.kindSnow << 1) + 1] = 904105;
          this.cameraAngles[this.kindCoast << 1] = 1165084;
          this.cameraAngles[(this.kindCoast << 1) + 1] = 2802415;
          this.cameraAngles[this.kindForest << 1] = 1105276;
          this.cameraAngles[(this.kindForest << 1) + 1] = 1769374;
          this.menuIconIds = new int[6];
          this.menuIconIds[1] = 232;
          this.menuIconIds[2] = 233;
          this.menuIconIds[0] = 231;
          this.menuIconIds[5] = 236;
          this.menuIconIds[3] = 234;
          this.menuIconIds[4] = 235;
          this.gameState = 0;
          this.introCounter = 0;
          this.busy4 = false;
          this.introPlayed = false;
          this.brightColor = 16777215;
          this.dimColor = 8421504;
          this.hasLogo = false;
          this.bestScoreSaved = 0;
          this.needsRedraw2 = false;
          this.inputMode = 0;
          applySetting(356, false);
          buildMenus();
          this.lineCount3 = this.font.getLineHeight();
          this.quarterLines = this.lineCount3 + 3 >> 2;
          this.spinLimit = this.lineCount3 + this.quarterLines;
          this.backgroundColor = this.dimColor;
          this.colorWhite = this.brightColor;
          this.board = new ScoreProfile(this);
          this.level = new ModelDescriptor(this);
          this.cameraTransform = new Transform();
          this.aiTargets = new int[6];
          this.finishFlag = false;
          this.showMap = false;
          this.dirty = true;
          this.stateFlags = 16384;
          this.selection = 0;
          this.loaded = true;
          initState();
          this.frameStartTime = System.currentTimeMillis();
          this.elapsedTime = 0L;
          this.frameDelta = 1L;
          this.initialized2 = false;
          this.initialized = true;
          Display.getDisplay(midlet).setCurrent(this);
        }
      } catch (Exception ex) {
        this.exitRequested = true;
        this.engineStarted = true;
        return;
      }
      this.loading = false;
      this.frameCount = 0;
      this.lastFrameTime = System.currentTimeMillis();
      this.engineStarted = true;
    }
    if (!engineRunning)
      engineRunning = true;
    while (!this.finished) {
      if (!this.paused) {
        if (this.exitRequested) {
          hideNotify();
          restart();
          midlet.notifyDestroyed();
          this.finished = true;
        }
        if (this.suspended)
          if ((this.stateFlags & 0x4000) != 0 && this.phase3 == 2) {
            this.suspended = false;
          } else if ((this.stateFlags & 0x4000) != 0 && this.phase3 == 1) {
            // stays suspended while in phase 1
          } else {
            this.suspendNotified = true;
            this.suspended = false;
          }
        try {
          long now = System.currentTimeMillis();
          int deltaTime = (int)(now - this.lastFrameTime);
          this.lastFrameTime = now;
          if (deltaTime > 200)
            deltaTime = 200;
          int step = deltaTime;
          if (!this.loading && !this.exitRequested)
            synchronized (this) {
              updateGame2(step);
            }
        } catch (RuntimeException runtimeException) {
          throw runtimeException;
        } catch (Exception ex) {
          System.out.println(ex);
          ex.printStackTrace();
          this.exitRequested = true;
        }
        this.frameCount++;
        if (this.exitRequested) {
          hideNotify();
          restart();
          midlet.notifyDestroyed();
          this.finished = true;
        }
        if (!this.isFirstRun)
          repaintNow();
        this.isFirstRun = false;
        // frame pacing: sleep at least 5 ms per frame
        int i;
        if ((i = 16 - (int)this.frameDelta) < 5)
          i = 5;
        if (i > 0)
          try {
            Thread.sleep(i);
          } catch (Exception exception) {}
        continue;
      }
      if (this.pauseRequested) {
        this.pauseRequested = false;
        checkPauseState(false);
      }
      if (this.resumeRequested) {
        this.resumeRequested = false;
        this.paused = false;
        this.lastFrameTime = System.currentTimeMillis();
        checkPauseState(true);
      }
    }
  }

  protected final void sizeChanged(int width, int height) {
    this.screenWidth = getWidth();
    this.screenHeight = getHeight();
  }

  private void drawMenuScene() {
    if (currentMenu == confirmMenu) {
      int y = (this.screenHeight >> 1) - 40;
      int x = this.screenWidth - (short)(imageSizes[231] >> 16) >> 1;
      drawTile(230, x, y);
      y += (short)(imageSizes[231] & 0xFFFF) + font.getLineHeight();
      font.drawWrapped(labels[144], 0, (labels[144]).length(), this.screenWidth - 2 * margin, this.screenWidth / 2, y, 1, 0, -1, -1);
      return;
    }
    if (this.inputMode == 4 || currentMenu != mainGroup || carMesh2 == null || busy4 || gameState != 3)
      return;
    setClipBounds(0, 0, this.screenWidth, this.screenHeight);
    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    setPerspective(70.0F);
    try {
      beginFrame();
      Transform transform = new Transform();
      this.cameraTransform.setIdentity();
      // draw the carousel of entries around the marked one, outermost first
      for (int chan = 2; chan >= 0; chan--) {
        for (int item = 0; item < 2; item++) {
          int i = currentMenu.marked;
          int texNum = ((item == 1) ? chan : -chan) + 2;
          if (item == 1 && chan == 0) {
            if (this.scrollSpeed > 0) {
              texNum = -1;
            } else if (this.scrollSpeed < 0) {
              texNum = 5;
            } else {
              continue;
            }
          }
          // step to the entry shown in this slot, skipping hidden children
          int j = texNum - 2;
          while (j < 0) {
            do {
              i = (i + currentMenu.childCount - 1) % currentMenu.childCount;
            } while (!(currentMenu.children[i]).index);
            j++;
          }
          while (j > 0) {
            do {
              i = (i + 1) % currentMenu.childCount;
            } while (!(currentMenu.children[i]).index);
            j--;
          }
          transform.setIdentity();
          float x = 0.0F, y = 0.0F, z = 0.0F;
          int angle = 0;
          switch (texNum) {
            case -1:
              x = -2000.0F;
              y = 376 - (this.scrollSpeed << 6) / 250;
              z = (-5120 - this.scrollSpeed * (-640) / 250);
              angle = -55 + this.scrollSpeed * 20 / 250;
              break;
            case 0:
              x = -2000.0F + ((this.scrollSpeed < 0) ? 0 : (this.scrollSpeed * 1000 / 250));
              y = 312 - (this.scrollSpeed << 6) / 250;
              z = (-4480 - this.scrollSpeed * (-640) / 250);
              angle = -35 + this.scrollSpeed * 20 / 250;
              break;
            case 1:
              x = -1000.0F + this.scrollSpeed * 1000 / 250;
              y = 248 - (this.scrollSpeed << 6) / 250;
              z = (-3840 - this.scrollSpeed * (-640) / 250);
              angle = -15 + this.scrollSpeed * 20 / 250;
              break;
            case 2:
              x = 0.0F + this.scrollSpeed * 1000 / 250;
              y = 184 + (Math.abs(this.scrollSpeed) << 6) / 250;
              z = (-3200 + Math.abs(this.scrollSpeed) * (-640) / 250);
              angle = 0 + this.scrollSpeed * 15 / 250;
              break;
            case 3:
              x = 1000.0F + this.scrollSpeed * 1000 / 250;
              y = 248 + (this.scrollSpeed << 6) / 250;
              z = (-3840 + this.scrollSpeed * (-640) / 250);
              angle = 15 + this.scrollSpeed * 20 / 250;
              break;
            case 4:
              x = 2000.0F + ((this.scrollSpeed > 0) ? 0 : (this.scrollSpeed * 1000 / 250));
              y = 312 + (this.scrollSpeed << 6) / 250;
              z = (-4480 + this.scrollSpeed * (-640) / 250);
              angle = 35 + this.scrollSpeed * 20 / 250;
              break;
            case 5:
              x = 2000.0F;
              y = 376 + (this.scrollSpeed << 6) / 250;
              z = (-5120 + this.scrollSpeed * (-640) / 250);
              angle = 55 + this.scrollSpeed * 20 / 250;
              break;
          }
          z -= this.screenHeight;
          float translateZ = (float)(z * 0.99D);
          float translateY = y + (float)(this.screenHeight << 1);
          transform.postTranslate(x * 0.00390625F, translateY * 0.00390625F, translateZ * 0.00390625F);
          int rotationAngleDegrees = (int)((angle << 24) / 360.0F);
          float rotationAngleRad = rotationAngleDegrees * 2.14576721E-5F;
          transform.postRotate(rotationAngleRad, 0.0F, 1.0F, 0.0F);
          if (this.images[i] != null)
            this.carMesh2.getAppearance(0).getTexture(0).setImage(this.images[i]);
          this.graphics3D.render(this.carMesh2, transform);
        }
      }
      if (this.scrollSpeed == 0) {
        int baseTime2 = this.animPhase & 0xFFFFFF;
        float rotationAngle = baseTime2 * 2.14576721E-5F;
        transform.postRotate(rotationAngle, 0.0F, 1.0F, 0.0F);
        this.graphics3D.render(this.menuSelectionMesh, transform);
      }
    } finally {
      this.graphics3D.releaseTarget();
    }
  }
}
