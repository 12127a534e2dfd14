package unnamed;

import com.ixtatec.wrc3d.WRC3D;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

public final class GameScreen extends BaseCanvas implements Runnable {
    private static float sharedTilt = 0.0f;

    private long lastFrameTime;

    private boolean resourcesLoaded = false;
    private boolean introShown = false;

    private boolean initialized;
    private int screenWidth;
    private int screenHeight;
    private boolean exitRequested;
    private boolean finished;
    private boolean resumeRequested;

    private boolean paused;
    private boolean pauseRequested;

    int clipX;
    int clipY;
    int checkpoint;
    int frameCount2;

    private boolean dirty;
    private boolean comboActive;
    boolean paused2;
    private boolean hasCatalogUrl;
    private String catalogUrl;
    private boolean loading;
    private int frameCount;
    private Thread gameThread;
    boolean finished3;
    private int keySeqIndex;
    int flags2;
    private int[] keySequence = new int[5];
    private static boolean debugFlag = false;
    int stateFlags;
    private boolean loaded;
    private boolean cheatEnabled;
    private boolean active;
    private TextPainter font;
    private TextPainter largeFont;
    private volatile int pendingKey;
    private volatile int lastKey;
    private boolean initialized2;
    private long frameStartTime;
    private long elapsedTime;
    private long frameDelta;
    private static int[] pointTable = {
        -1, 10, 8, 6, 5, 4, 3
    };
    static final int[] speedSteps = {
        0, 20, 35, 50, 65, 80
    };
    private static int margin = GameConfig.padding;
    private VertexBuffer[] vertexBuffers;
    private VertexBuffer vertexBuffer;
    private TriangleStripArray[] stripArrays;
    private VertexArray[] vertexArrays;
    private Appearance[] appearances;
    private TriangleStripArray stripArray;
    private int[] indexBuffer;
    private short[] textureFlags;
    private short[] lineIndices;
    private Transform baseTransform;

    private Mesh roadMesh;

    private Mesh[] meshes;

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
    private int ghostDistance;

    boolean ready;
    int gameMode;
    private byte pauseByte;
    private short inputTimer;
    int baseTime;
    private int lapCount;
    private int frameCounter;
    private int languageIndex;
    volatile int pendingAction;
    volatile int bonus;
    private int bestTimeMs;
    private int lastClock;
    private int countdownTimer;
    boolean animating;
    int cameraX;
    private boolean finishFlag;
    private int scrollStep;
    int boostTime;
    private int cameraX3;
    private int cameraY2;
    private int cameraZ;
    private int cameraPitch;
    private int cameraYaw;
    private int startX;
    private int startY;
    private int startZ;
    private int dropOffset;
    private int liftOffset;
    private int liftAngle;
    private int introTimer;
    private int delayTicks;
    private int lineCount;
    private int listOffset;
    private int visibleRows;
    private boolean showMap;
    private Image2D[] flashImages;
    private int blinkTimer;
    private int blinkInterval;
    private boolean blinkOn;
    private Mesh[] meshes2;
    private int[] meshData;
    private int meshCount;
    private int introStage;
    int cursorPos;
    private int idleTimer;
    private int lastPhase;
    private boolean busy3;
    int animTimer;
    int phase;
    int cameraAngle;
    Transform cameraTransform;
    boolean cameraLocked;
    private boolean cameraReady;
    private RenderBuffer renderBufferB;
    int cameraY;
    private int carState;
    private int camTargetX;
    private int baseSpeed;
    private int camTargetZ;
    private int camLookY;
    private int baseSteer;
    private int camPitch;
    private int camRoll;
    private int cameraSmoothing;
    int elapsedMs;
    int health;
    int damage;

    private int idleTimer2;

    private int originX;
    private int pathLengthAlt;
    private int averageStep;
    short[] vertexIndices;
    private short[] pathPointsAlt;
    byte[] tileData;
    byte[] cellLayer2;
    byte[] cellLayer3;
    byte[] byteBuffer;
    byte[] cellLayer5;
    byte[] buffer;
    byte[] cellLayer7;
    int cellCount;
    int baseY;
    int hudState;
    int offsetX;

    int bonusTimer;
    int cameraX2;
    int bestA;
    int bestB;
    int bestC;
    int currentSegment;
    byte[] auxBytes;

    byte[] dataI;
    byte[] dataJ;
    byte[] dataK;
    byte[] dataL;
    byte[] dataM;
    byte[] aiBytes;
    int hitCount;
    int mapHeight;
    int missCount;

    int anchorX;
    int anchorY;
    int anchorZ;
    int clearStep;
    int sampleY;
    int animFrames;

    int animationTick;
    boolean clearFlag;
    private boolean gameOver;
    private int bestLap;
    private int pieceIndex;
    short[] shortA;
    short[] shortB;
    byte[] byteA;
    byte[] byteB;
    int[] intArray;
    int segmentSpan;
    int pointCount;
    int lastPosX;
    int lastPosY;
    private int currentPiece;
    private int gear;
    Triangulation collisionMap;
    private RenderBuffer renderBufferA;
    int carX;
    int carZ;
    private int lastZ;
    private int orbitAngle;
    private float fovDegrees;
    public ScoreProfile board;
    ModelDescriptor level;
    Image offscreenImage = Image.createImage(128, 128);
    Graphics backBuffer;

    Sprite3D[] sprites;
    Sprite3D cursorSprite;
    Sprite3D overlaySprite;
    int cachedIndex;
    private int scoreOffset;
    int[] levelScores;
    int[] choices;
    int[] slotScores;
    int[] totalCost;
    int[] cellValues;
    private int[] rankOrder;
    int[] levelTimers;
    int[] levelOrder;
    private boolean[] buttonPressed;
    private int[] menuIconIds;
    private int[] keyCodes;
    private int[] cameraAngles;
    int stepsTaken;
    int itemCursor;
    private int resumeFlag;
    private boolean resumeFlagUnused;
    private int[] aiTargets;
    private boolean scrollForward;
    private int scrollOffset;
    private int actorCapacity;
    Car[] actors;
    private Car actor;
    private int[] checkpointIndices;
    private Sprite3D[] billboards;
    private int maxSpeed;

    private Transform billboardTransform;

    private Car[] actorArray;
    private int actorCount;
    private short[] billboardTypes;
    private int[] billboardData;
    private short[] pointFlags;
    private int[] edgeIndexes;
    private int[] billboardDistances;
    private int lastHitTime;
    private int checkpointA;

    private int baseCount;

    Car[] rankedRacers;

    Car[] aiRacers;

    int checkpointIndex;
    int segmentB;

    private int flags;
    int ghostTotal;

    int[] ghostPositions;

    private int markerCount;
    private int[] animTable;
    private int elapsedTotal;
    private int[] markerState;
    private int lastCommand;
    private int splineCount;
    private int[] splineData;
    private int aiState;
    private int aiTimer;
    private int eatenCount;
    private int waypointType;
    private int waypointDistance;
    private int waypointStall;
    private int bestScoreSaved;
    private int randomMode;
    private int baseDelay;
    private int messageExpireTime;
    private int lastChoice;
    private boolean messageBlink;
    private boolean choiceMade;
    private int levelIndex;
    private String messageText;
    int screenMain;
    int kindDesert;
    int kindSnow;
    int kindForest;
    int kindCoast;
    int kindCity;
    int kindMountain;
    int bestIndex;
    int kindRainy;
    private int levelCount;
    int screenCount;
    private int animProgress;
    private int phase3;
    private boolean catalogLoaded;

    private int selectedRow;
    private int languageIndex2;
    private String[] labels;
    private String[] charTable;

    private MenuItem[] optionItems;
    private Menu menuIntro;
    private MenuItem[] leftItems;
    private Menu leftGroup;
    private MenuItem[] rightItems;
    private Menu menuLevels;
    private MenuItem[] toggleItems;
    private Menu menuRace;
    private MenuItem[] speedItems;
    private Menu idlePhase;
    private MenuItem[] keyItems;
    private Menu infoMenu;
    private MenuItem[] keyAltItems;
    private Menu detailMenu;
    private MenuItem[] trackItems;
    private Menu creditsMenu;
    private MenuItem[] fontItems;
    private Menu confirmMenu;
    private MenuItem[] sideItems;
    private Menu firstScreen;
    private MenuItem[] shiftItems;
    private Menu gridMenu;
    private MenuItem[] lockItems;
    private Menu lockGroup;
    private MenuItem[] gearItems;
    private Menu gearGroup;
    private MenuItem[] stepItems;
    private Menu stepGroup;
    private MenuItem[] rootItems;
    private Menu rootGroup;

    private MenuItem[] hudItems;
    private Menu hudGroup;
    private MenuItem[] subItems;
    private Menu menuConfirm;
    private MenuItem[] effectItems;
    private Menu effectGroup;
    private MenuItem[] menuItems;
    private Menu menuGroup;
    private MenuItem[] mainItems;
    private Menu mainGroup;
    private Menu currentMenu;
    private CarModel carModel;
    private Mesh carMesh;
    private Mesh[] carMeshes;

    private Mesh[] mapCrosshairMeshes;
    private Mesh carMesh2;
    private Mesh menuSelectionMesh;

    private String[] labels2;
    private int[] labelIndices;
    private byte inputMode;
    private boolean introPlayed;
    private boolean busy4;
    private boolean suspended;
    private boolean loaded2;
    private byte previousMode;
    private int messageTimer;
    private int actionCode;
    private int frameDelta2;
    private int lastKeyCode;
    private int idleTime;
    private int charPos;
    private char currentChar;
    private int charStep;
    private boolean capsLock;
    private char[] chars;
    private int lineCursor;
    private int spinLimit;
    private boolean isSpinning;
    private int spinOffset;
    private boolean hasLogo;
    private int lineCount2;
    private int spinTarget;
    private int gameState;
    private int dimColor;
    private int brightColor;
    private int dragOffset;
    private int introCounter;
    private int maxDelay;
    private int selectedLevel;
    private int pendingLevel;
    private int autoSaveTime;
    private boolean hasPendingLevel;
    private boolean needsRedraw;
    private boolean alertShown;
    private int heading;
    private int playerSpeed;
    private int cameraYaw2;
    private int cameraPitch2;
    private int cameraZoom;
    private int animPhase;
    private int scrollSpeed;
    private Image2D imageA;
    private Image2D backdropImage;
    private Image2D[] images;
    private int[] indicatorX;
    private int[] indicatorY;
    private int[] crosshairX;
    private int lineCount3;
    private int quarterLines;
    private int textLineHeight;
    private int firstVisibleIndex;
    private boolean needsRedraw2;
    private boolean exiting;
    private int lastLineIndex;
    private int scrollPos;
    private int messageScrollY;
    private String currentText;
    private int pauseIndex;
    private int colorWhite;
    private int backgroundColor;
    private volatile int pendingArg;
    public volatile int phase2;
    public volatile boolean busy2;
    public volatile int requestTarget;
    public boolean canSend;
    public boolean canAdvance;
    public int retryCount;

    public boolean hasSave;
    public boolean busy;
    public boolean attractMode;
    public boolean hasName;
    public int recordCount;
    public int difficultyLevel;
    private boolean connecting;
    public boolean isBlank;
    private boolean busy5;
    private int frameState;
    private int errorCode;
    private int errorSub;
    private boolean hasNotice;
    private boolean actionPending;
    public String[] entries;
    public int[] recordIds;
    public long[] recordScores;
    public String[] nameBuffers;
    private String inputText;
    public String playerName;
    public String password;
    public String pendingText;
    private static int difficulty = 0;
    private static String variantNameOne = "IPC";
    private static String variantNameTwo = "SPR";
    private static String variantNameThree = "CNG";
    private String selectedText;
    private String message;
    private int[] indexes;
    private String[] labelsB;
    private int[] offsets;
    public String selectedServer;
    private int entryStart;
    private int lastKey2;
    private int keyTime;
    private int upperCount;
    private int focusIndex;
    private char currentChar2;
    private int charIndex;
    private boolean nameDirty;
    private int entryState;
    private String inputText2;
    private boolean uppercase;
    private boolean shiftOn;
    private char[] inputBuffer;
    private char[] codeBuffer;
    private Random random;
    private volatile boolean finished2;
    private byte[] gearMinSpeed;
    private byte[] gearSpread;
    private int[] thresholds;
    private short[] codes;
    private static boolean resetRequested = true;
    private boolean soundOn;
    private boolean isFirstRun;
    private static boolean logoShown = false;
    private int[] cheatSequence;
    private int[][] cheatTable;
    private static WRC3D midlet;
    static Graphics graphics;
    private volatile boolean busy6;

    private static long lastStartMillis = -1L;
    private boolean engineStarted;
    private static boolean engineRunning = false;
    private static boolean sessionFlag = false;
    private static int sessionCounter = 0;

    static {
        int[] speedThresholds = {
            0, 2991, 4913, 6802, 8161, 10000
        };
        System.currentTimeMillis();
    }

    private void loadLanguage(int language) {
        this.languageIndex2 = language;
        try {
            String[] labels = this.labels;
            GameScreen screen = this;
            String fileName;
            switch (languageIndex2) {
            case 0:
                fileName = "text_eng.txt";
                break;
            case 1:
                fileName = "text_fre.txt";
                break;
            case 2:
                fileName = "text_itl.txt";
                break;
            case 3:
                fileName = "text_ger.txt";
                break;
            case 4:
                fileName = "text_spn.txt";
                break;
            default:
                fileName = "text_eng.txt";
                break;
            }
            loadStrings(labels, fileName, 353);
            return;
        } catch (Exception ex) {
            return;
        }
    }

    private void drawLocalizedText(int index, int align) {
        int h = this.font.getHeight() + 2;
        int y = this.screenHeight;
        int windowWidth = (this.font.substringWidth(this.labels[index], 0, this.labels[index].length()) + 2) >> 1;
        y -= h - 1;
        this.font.setColor(16777215);
        if (align == 0) {
            this.font.drawSubstring(this.labels[index], 0, this.labels[index].length(), windowWidth,
                    y, 1);
            return;
        }
        this.font.drawSubstring(this.labels[index], 0, this.labels[index].length(),
                this.screenWidth - windowWidth, y, 1);
    }

    private void drawCenteredItem(int index, int align) {
        // the entry after the index packs the width in the high and the height in the low 16 bits
        short imgWidth = (short) (super.imageTable[index + 1] >> 16);
        short imgHeight = (short) (super.imageTable[index + 1] & 0xffff);
        int square_h = this.screenHeight;
        int square_y = this.screenHeight - 21 + (square_h - (square_h - 21) - imgHeight >> 1);
        if (align == 0) {
            drawTile(index, 21 - imgWidth >> 1, square_y);
            return;
        }
        drawTile(index, this.screenWidth - 21
                + (this.screenWidth - (this.screenWidth - 21) - imgWidth >> 1),
                square_y);
    }

    private void deleteLanguageRecord() {
        try {
            RecordStore.deleteRecordStore("currentLanguage2");
            return;
        } catch (Exception ex) {
            return;
        }
    }

    private boolean loadSavedLanguage() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("currentLanguage2", false);
            if (rs.getNumRecords() != 1) {
                languageIndex2 = 0;
                return false;
            }
            languageIndex2 = rs.getRecord(1)[0];
            if (languageIndex2 > -1 && languageIndex2 < 5) {
                loadLanguage(languageIndex2);
                applyLocale(languageIndex2);
                return true;
            }
            languageIndex2 = 0;
            return false;
        } catch (InvalidRecordIDException ex) {
            deleteLanguageRecord();
            languageIndex2 = 0;
            return false;
        } catch (Exception ex) {
            deleteLanguageRecord();
            languageIndex2 = 0;
            return false;
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception ex) {
                }
            }
        }
    }

    private void saveLanguage() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("currentLanguage2", true);
            byte[] arr = new byte[1];
            arr[0] = (byte) languageIndex2;
            if (rs.getNumRecords() == 1) {
                byte[] bArr = rs.getRecord(1);
                bArr[0] = (byte) languageIndex2;
                rs.setRecord(1, bArr, 0, 1);
            } else {
                rs.closeRecordStore();
                RecordStore.deleteRecordStore("currentLanguage2");
                rs = RecordStore.openRecordStore("currentLanguage2", true);
                rs.addRecord(arr, 0, 1);
            }
        } catch (RecordStoreFullException ex) {
            finished3 = true;
        } catch (Exception ex) {
            deleteLanguageRecord();
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception ex) {
                }
            }
        }
    }
}
