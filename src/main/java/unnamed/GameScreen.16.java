package unnamed;

import com.ixtatec.wrc3d.WRC3D;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public final class GameScreen extends BaseCanvas implements Runnable {

    private boolean     resourcesLoaded = false;
    private int         viewWidth;
    private int         viewHeight;
    int                 boundsLeft;
    int                 boundsTop;
    int                 boundsRight;
    int                 boundsBottom;
    private boolean     catalogAvailable;
    private String      catalogUrl;
    int                 stateFlags;
    private boolean     stateReady;
    private boolean     statePending;
    private VertexBuffer[] vertexBuffers;
    private VertexBuffer vertexBuffer;
    private TriangleStripArray[] stripArrays;
    private VertexArray[] vertexArrays;
    private Appearance[] appearances;
    private TriangleStripArray stripArray;
    private Mesh[]      meshes;
    CompositingMode     compositingMode;
    private Background  background;
    public Graphics3D   _graphics3d;
    private Camera      camera;
    int                 raceState;
    private byte        keyState;
    private short       keyTimer;
    int                 raceTime;
    private int         raceTicks;
    private int         bestLapTime;
    private int         cameraAngle;
    private int         cameraOffset;
    int                 menuCursor;
    int                 menuScroll;
    private int         effectCount;
    private Image2D[]   images2d;
    private Mesh[]      trackMeshes;
    private int[]       meshData;
    private int         countdownStep;
    private int         gear;
    int                 hitCount;
    Transform           cameraTransform;
    boolean             paused;
    private boolean     controlsEnabled;
    private RenderState hudRenderState;
    int                 speed;
    private int         targetSpeed;
    int                 steerValue;
    private int         skidX;
    private int         skidY;
    private int         skidZ;
    short[]             skidVertices;
    private short[]     skidTexCoords;
    byte[]              nearTypes;
    byte[]              nearFlags;
    byte[]              nearXs;
    byte[]              nearYs;
    byte[]              nearZs;
    byte[]              nearAngles;
    byte[]              nearWidths;
    int                 nearCount;
    int                 nearStart;
    int                 nearEnd;
    int                 nearCursor;
    int                 nearOffset;
    int                 nearStep;
    int                 nearLimit;
    int                 nearMark;
    int                 nearLast;
    byte[]              farTypes;
    byte[]              farFlags;
    byte[]              farXs;
    byte[]              farYs;
    byte[]              farZs;
    byte[]              farAngles;
    byte[]              farWidths;
    int                 farCount;
    int                 farStart;
    int                 farEnd;
    int                 farCursor;
    int                 farOffset;
    int                 farStep;
    int                 farLimit;
    int                 farMark;
    int                 farLast;
    int                 farBest;
    boolean             farDirty;
    short[]             markerXs;
    short[]             markerZs;
    byte[]              markerTypes;
    byte[]              markerFlags;
    int[]               markerValues;
    int                 markerCount;
    int                 markerFirst;
    int                 markerLast;
    int                 markerCursor;
    private int         lapNumber;
    private int         lapTime;
    CarModel            car;
    private RenderState trackRenderState;
    int                 shakeX;
    int                 shakeY;
    private int         shakeTimer;
    public SaveManager  saveManager;
    Level               level;
    Sprite3D[]          hudSprites;
    Sprite3D            arrowSprite;
    Sprite3D            flagSprite;
    private int[]       _rankOrder;
    private int         opponentCount;
    Car[]               actors;
    private Car         actor;
    private Sprite3D[]  actorSprites;
    private Transform   actorTransform;
    private Car[]       actorArray;
    private int         actorArrayCount;
    private int         countdownTimer;
    private int         startTimer;
    Car[]               buf1;
    Car[]               buf2;
    int                 actorIndex;
    int                 bufferCount;
    int                 altSpriteCount;
    int[]               altSpriteData;
    private int         shadowCount;
    private int[]       shadowData;
    private int         finishTimer;
    private int         finishPosition;
    private boolean     finished;
    private int         menuSelection;
    private String      statusText;
    private int         menuItem;
    private int         menuStage;
    private boolean     menuActive;
    private String[]    textKeys;
    private SceneNode   titleNode;
    private SceneNode   raceMenu;
    private SceneNode   mainMenu;
    private SceneNode   popupMenu;
    private Overlay     overlay;
    private boolean     pauseRequested;
    private boolean     introPauseRequested;
    private int         loadPhase;
    private static WRC3D midlet;
    static Graphics     graphics;

    // Fills the texture coordinates of a triangle strip: u alternates between 256 and 0,
    // v grows with the length covered along both edges; the last v values are carried over.
    private void buildNormals(boolean first, int vertexCount, short[] positions, VertexArray dest, int firstVertex,
            int[] anchors, int anchorIndex, int gridSize, int textureSize, short[] carry, int carryIndex,
            boolean swapSides) {
        float[] anchor;
        (anchor = new float[3])[0] = anchors[anchorIndex << 2];
        anchor[1] = anchors[(anchorIndex << 2) + 1];
        anchor[2] = 0.0F;
        float scale = 1.0F / (textureSize * 0.00390625F);
        short[] coords = new short[vertexCount << 1];
        short topCoord = 0;
        short bottomCoord = 0;
        int fullStart = 0;
        int zeroStart = 1;
        if (swapSides) {
            fullStart = 1;
            zeroStart = 0;
        }
        for (int n = fullStart; n < vertexCount; n += 2) {
            coords[n << 1] = 256;
        }
        for (int n = zeroStart; n < vertexCount; n += 2) {
            coords[n << 1] = 0;
        }
        coords[1] = carry[carryIndex];
        coords[3] = carry[carryIndex + 1];
        for (int n = 2; n < vertexCount; n += 2) {
            float dx = (positions[n * 3] - positions[(n - 2) * 3]) * 0.03125F;
            float dy = (positions[n * 3 + 1] - positions[(n - 2) * 3 + 1]) * 0.03125F;
            float dz = (positions[n * 3 + 2] - positions[(n - 2) * 3 + 2]) * 0.03125F;
            float firstLength = FloatMath.sqrt(dx * dx + dy * dy + dz * dz);
            float ndx = (positions[(n + 1) * 3] - positions[(n - 1) * 3]) * 0.03125F;
            float ndy = (positions[(n + 1) * 3 + 1] - positions[(n - 1) * 3 + 1]) * 0.03125F;
            float ndz = (positions[(n + 1) * 3 + 2] - positions[(n - 1) * 3 + 2]) * 0.03125F;
            float length = firstLength + FloatMath.sqrt(ndx * ndx + ndy * ndy + ndz * ndz);
            float step = length * (128.0F * scale);
            topCoord = (short) (int) (step + coords[(n - 2 << 1) + 1]);
            bottomCoord = (short) (int) (step + coords[(n - 1 << 1) + 1]);
            coords[(n << 1) + 1] = topCoord;
            coords[(n + 1 << 1) + 1] = bottomCoord;
        }
        carry[carryIndex] = (short) (topCoord & 0xff);
        carry[carryIndex + 1] = (short) (bottomCoord & 0xff);
        dest.set(firstVertex, vertexCount, coords);
    }

    private Image2D createImage2D(String path) {
        Image image = loadImage(path);
        Image2D image2d;
        return image2d = new Image2D(100, image);
    }

    // Loads an M3G file and returns only the meshes it contains.
    final Mesh[] loadMeshes(String path, int size) {
        Object3D[] arr = null;
        try {
            arr = ModelLoader.load("/" + path);
        } catch (IOException ex) {}

        int count = 0;
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] instanceof Mesh) {
                count++;
            }
        }

        Mesh[] result = new Mesh[count];
        int idx = 0;
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] instanceof Mesh) {
                result[idx++] = (Mesh) arr[i];
            }
        }
        return result;
    }

    final Image loadImage(String key) {
        try {
            return Image.createImage("/" + key);
        }
        catch (Exception exception) {
            return null;
        }
    }

    private void beginFrame() {
        _graphics3d.bindTarget(graphics, true, 0);
        _graphics3d.clear(background);
        _graphics3d.setCamera(camera, cameraTransform);
    }

    private void setPerspective(float fov) {
        float aspect = (float) viewWidth / viewHeight;
        camera.setPerspective(fov, aspect, 0.5F, 1000.0F);
    }

    private void renderMesh(Mesh mesh, Transform transform) {
        _graphics3d.render(mesh, transform);
    }

    private void initState() {
        if ((stateFlags & 0x2000) != 0) {
            raceState = 2;
            applyRaceState(2);
            actorTransform = new Transform();
            level.progress = 0;
            countdownTimer = 0;
            startTimer = 0;
            _rankOrder = new int[6];
            menuSelection = 0;
            loadGraphic(10, true);
            loadGraphic(6, true);
            loadGraphic(2, true);
            loadGraphic(14, true);
            loadGraphic(76, false);
            loadGraphic(66, false);
            loadGraphic(70, false);
            loadGraphic(32, false);
            loadGraphic(56, false);
            loadGraphic(40, false);
            if (!resourcesLoaded) {
                loadSound(397);
                loadSound(403);
                loadSound(409);
                loadSound(400);
                loadSound(406);
                resourcesLoaded = true;
            }
            FloatMath.createPrimaryTable(this);
            FloatMath.createSecondaryTable(this);
            shakeX = 0;
            shakeY = 0;
            shakeTimer = 0;
            speed = 0;
            targetSpeed = 0;
            skidVertices = null;
            skidTexCoords = null;
            skidX = 0;
            skidY = 0;
            skidZ = 0;
            opponentCount = 4;
            actorIndex = 0;
            actors = new Car[4];
            actor = new Car(this);
            actorArray = new Car[1];
            actorArrayCount = 0;
            car = new CarModel();
            trackRenderState = new RenderState();
            hudRenderState = new RenderState();
            buf1 = null;
            buf2 = null;
            bufferCount = 0;
            hitCount = 0;
            raceTime = 0;
            raceTicks = 0;
            lapNumber = 1;
            lapTime = 0;
            bestLapTime = 0;
            finishTimer = 0;
            finishPosition = -1;
            finished = false;
            gear = 1;
            paused = false;
            controlsEnabled = true;
            cameraOffset = 0;
            cameraAngle = 0;
            nearTypes = new byte[900];
            nearFlags = new byte[900];
            nearXs = new byte[900];
            nearYs = new byte[900];
            nearZs = new byte[900];
            nearAngles = new byte[900];
            nearWidths = new byte[900];
            nearCount = 0;
            nearStart = 0;
            nearEnd = 0;
            nearCursor = 0;
            nearOffset = 0;
            nearStep = 0;
            nearLimit = 0;
            nearMark = 0;
            nearLast = 0;
            farTypes = new byte[900];
            farFlags = new byte[900];
            farXs = new byte[900];
            farYs = new byte[900];
            farZs = new byte[900];
            farAngles = new byte[900];
            farWidths = new byte[900];
            farCount = 0;
            farStart = 0;
            farEnd = 0;
            farCursor = 0;
            farOffset = 0;
            farStep = 0;
            farLimit = 0;
            farMark = 0;
            farLast = 0;
            farBest = Integer.MAX_VALUE;
            farDirty = true;
            markerXs = new short[85];
            markerZs = new short[85];
            markerTypes = new byte[85];
            markerFlags = new byte[85];
            markerValues = new int[85];
            markerCount = 0;
            markerFirst = 0;
            markerLast = 0;
            markerCursor = 0;
            statusText = null;
            level.active = false;
        }
        else if ((stateFlags & 0x1000) != 0) {
            initAdventureMap();
        }
        else if ((stateFlags & 0x4000) != 0) {
            loadPhase = 1;
            menuStage = 2;
            mainMenu.selection = 0;
            applySoundLevel(0);
            resetSoundState();
            loadSound(403);
            if (soundVolume > 0) {
                playSound(403);
            }
            resetSoundState();
            applySoundLevel(soundVolume);
            menuActive = true;
            loadGraphic(142, false);
            loadGraphic(124, false);
            loadGraphic(130, false);
            loadGraphic(184, false);
            loadGraphic(220, false);
            loadGraphic(208, false);
            loadGraphic(216, false);
            loadGraphic(188, false);
            loadGraphic(254, false);
            loadGraphic(166, false);
            loadGraphic(148, false);
            loadGraphic(270, false);
            loadGraphic(174, false);
            menuItem = 0;
            pauseRequested = false;
            introPauseRequested = false;
            saveManager.setRMS();
            if (menuStage != -99) {
                saveManager.setRMS();
                menuStage = 0;
                catalogAvailable = false;
                catalogUrl = null;
                if (midlet.getAppProperty("UNITYGAMECATALOGURL") != null) {
                    catalogAvailable = true;
                    catalogUrl = new String(midlet.getAppProperty("UNITYGAMECATALOGURL"));
                }
            }
            if (menuStage == 2 && _loadGameSettings()) {
                menuStage++;
                stageTimer = 0;
            }
            loadStrings(textKeys, "text_keys.txt", 11);
        }
        stateReady = true;
        statePending = false;
    }

    private void releaseState() {
        stateReady = false;
        statePending = false;
        if ((stateFlags & 0x2000) != 0) {
            releaseResources();
            releaseTrack();
            if (actorSprites != null) {
                for (int i = 0; i < 4; i++) {
                    actorSprites[i] = null;
                }
            }
            if (images2d != null) {
                images2d[0] = null;
                images2d[1] = null;
                images2d = null;
            }
            if (actors != null) {
                for (int i = 0; i < 4; i++) {
                    if (actors[i] != null) {
                        actors[i].release();
                        actors[i] = null;
                    }
                }
            }
            if (actorArray != null) {
                for (int i = 0; i < 1; i++) {
                    if (actorArray[i] != null) {
                        actorArray[i].release();
                        actorArray[i] = null;
                    }
                }
            }
            if (buf1 != null) {
                for (int i = 0; i < 6; i++) {
                    buf1[i] = null;
                }
                buf1 = null;
                buf1 = null;
            }
            if (buf2 != null) {
                for (int i = 0; i < 6; i++) {
                    buf2[i] = null;
                }
                buf2 = null;
                buf2 = null;
            }
            if (trackMeshes != null) {
                trackMeshes = null;
            }
            if (meshData != null) {
                meshData = null;
                meshData = null;
            }
            System.gc();
            if (skidVertices != null) {
                skidVertices = null;
            }
            if (skidTexCoords != null) {
                skidTexCoords = null;
            }
            System.gc();
            releaseTextures();
            releaseGraphic(level.subKind);
            if (level.altSpriteId != -1) {
                altSpriteCount = 0;
                if (altSpriteData != null) {
                    altSpriteData = null;
                    altSpriteData = null;
                }
            }
            if (level.shadowId != -1) {
                shadowCount = 0;
                if (shadowData != null) {
                    shadowData = null;
                    shadowData = null;
                }
            }
            releaseBuffers();
            if (meshes != null) {
                for (int i = 0; i < meshes.length; i++) {
                    meshes[i] = null;
                }
                meshes = null;
            }
            System.gc();
            actorTransform = null;
            if (_rankOrder != null) {
                _rankOrder = null;
            }
            releaseGraphic(10);
            releaseGraphic(6);
            releaseGraphic(2);
            releaseGraphic(14);
            releaseGraphic(76);
            releaseGraphic(66);
            releaseGraphic(70);
            releaseGraphic(32);
            releaseGraphic(56);
            releaseGraphic(40);
            clearGraphicsCache();
            FloatMath.primaryTable = null;
            FloatMath.secondaryTable = null;
            if (actors != null) {
                for (int i = 0; i < 4; i++) {
                    if (actors[i] != null) {
                        actors[i].release();
                        actors[i] = null;
                    }
                }
                actors = null;
                actors = null;
            }
            if (actorArray != null) {
                for (int i = 0; i < 1; i++) {
                    if (actorArray[0] != null) {
                        actorArray[0].release();
                        actorArray[0] = null;
                    }
                }
                actorArray = null;
                actorArray = null;
            }
            if (actor != null) {
                actor.release();
                actor = null;
            }
            if (car != null) {
                CarModel model;
                if ((model = car).useMatrix1 != null) {
                    for (int i = 0; i < model.collisionPoints; i++) {
                        model.useMatrix1[i] = null;
                    }
                }
                model.useMatrix1 = null;
                model.collisionPoints = 0;
                if (model.segments != null) {
                    for (int i = 0; i < model.segmentCount; i++) {
                        model.segments[i] = null;
                    }
                }
                model.segments = null;
                model.segmentCount = 0;
                car = null;
                car = null;
            }
            if (trackRenderState != null) {
                trackRenderState = null;
            }
            if (hudRenderState != null) {
                hudRenderState = null;
            }
            if (nearTypes != null) {
                nearTypes = null;
            }
            if (nearFlags != null) {
                nearFlags = null;
            }
            if (nearXs != null) {
                nearXs = null;
            }
            if (nearYs != null) {
                nearYs = null;
            }
            if (nearZs != null) {
                nearZs = null;
            }
            if (nearAngles != null) {
                nearAngles = null;
            }
            if (nearWidths != null) {
                nearWidths = null;
            }
            if (farTypes != null) {
                farTypes = null;
            }
            if (farFlags != null) {
                farFlags = null;
            }
            if (farXs != null) {
                farXs = null;
            }
            if (farYs != null) {
                farYs = null;
            }
            if (farZs != null) {
                farZs = null;
            }
            if (farAngles != null) {
                farAngles = null;
            }
            if (farWidths != null) {
                farWidths = null;
            }
            if (markerXs != null) {
                markerXs = null;
            }
            if (markerZs != null) {
                markerZs = null;
            }
            if (markerTypes != null) {
                markerTypes = null;
            }
            if (markerFlags != null) {
                markerFlags = null;
            }
            if (markerValues != null) {
                markerValues = null;
            }
            statusText = null;
            vertexBuffers = null;
            vertexBuffer = null;
            stripArrays = null;
            vertexArrays = null;
            appearances = null;
            stripArray = null;
            hudSprites = null;
            arrowSprite = null;
            flagSprite = null;
            System.gc();
            loadPhase = 2;
            return;
        }
        if ((stateFlags & 0x1000) != 0) {
            switchToGame();
            return;
        }
        if ((stateFlags & 0x4000) != 0) {
            releaseGraphic(254);
            releaseGraphic(166);
            releaseGraphic(184);
            releaseGraphic(220);
            releaseGraphic(208);
            releaseGraphic(216);
            releaseGraphic(188);
            releaseGraphic(130);
            releaseGraphic(142);
            releaseGraphic(124);
            releaseGraphic(148);
            releaseGraphic(174);
            releaseGraphic(270);
        }
    }

    private void checkPauseState(boolean flag) {
        keyState = 0;
        keyTimer = 0;
        if (!flag) {
            if ((stateFlags & 0x2000) != 0 && raceState != 3
                    && (raceState != 4 || raceState == 4 && countdownStep == 0)
                    && raceState != 5 && raceState != 6) {
                try {
                    keyState = 0;
                    keyTimer = 0;
                    if ((stateFlags & 0x2000) != 0) {
                        try {
                            enterState();
                        }
                        catch (Exception ignored) {
                        }
                    }
                    raceMenu.selection = 0;
                    return;
                }
                catch (Exception ex) {
                    releaseAll();
                    midlet.notifyDestroyed();
                    return;
                }
            }
            if ((stateFlags & 0x1000) == 0 && ((stateFlags & 0x4000) == 0 || menuStage <= 2)) {
                if ((stateFlags & 0x4000) != 0 && menuStage == 1) {
                    introPauseRequested = true;
                }
            }
            else if (popupMenu.kind != 25 && popupMenu.kind != 24 && popupMenu.kind != 20
                    && popupMenu.kind != 21 && popupMenu.kind != 22 && menuStage != 6 && loadPhase != 1) {
                pauseRequested = true;
                return;
            }
        }
    }

    // Releases the current state unless staying in the menu, then enters the new one.
    private void setState2(int newState) {
        if ((stateFlags & 0x1800) != 6144 && (newState & 0x4000) != 16384) {
            releaseState();
        }
        System.gc();
        stateFlags = newState;
        initState();
    }
}
