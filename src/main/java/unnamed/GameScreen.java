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
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.m3g.Texture2D;
import java.io.IOException;
import javax.microedition.m3g.Object3D;

public final class GameScreen extends BaseCanvas implements Runnable {
    private static float sharedTilt = 0.0f;
    private long lastFrameTime;
    private boolean resourcesLoaded = false;
    private boolean introShown = false;
    private boolean initialized;
    int screenWidth;
    int screenHeight;
    private boolean exitRequested;
    private boolean finished;
    private boolean resumeRequested = false;
    boolean paused;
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
    int frameCount;
    private Thread gameThread;
    boolean finished3;
    private int keySeqIndex;
    int flags2;
    private int[] keySequence = new int[5];
    private static boolean debugFlag = false;
    int stateFlags;
    private boolean loaded;
    private boolean cheatEnabled;
    boolean active;
    private TextPainter font;
    private TextPainter largeFont;
    private volatile int pendingKey;
    private volatile int lastKey;
    private boolean initialized2;
    private long frameStartTime;
    private long elapsedTime;
    private long frameDelta;
    private static int[] pointTable = new int[] {
        -1, 10, 8, 6, 5, 4, 3
    };
    static final int[] speedSteps = {
        0, 20, 35, 50, 65, 80
    };
    private static int margin = GameConfig.padding;
    private VertexBuffer[] vertexBuffers;
    private VertexBuffer vertexBuffer;
    // one triangle strip per vertex array section
    private TriangleStripArray[] stripArrays;
    private VertexArray[] vertexArrays;
    // one appearance per texture
    private Appearance[] appearances;
    private TriangleStripArray stripArray;
    private int[] indexBuffer;
    private short[] textureFlags;
    private short[] lineIndices;
    private Transform baseTransform;
    private Mesh roadMesh;
    private Mesh[] meshes;
    PolygonMode polygonMode;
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
    int frameCounter;
    private int languageIndex;
    volatile int pendingAction;
    volatile int bonus;
    private int bestTimeMs;
    private int lastClock;
    private int countdownTimer;
    boolean animating;
    volatile int cameraX;
    private boolean finishFlag;
    private int scrollStep;
    int boostTime;
    private int cameraX3;
    private int cameraY2;
    private int cameraZ;
    private int cameraPitch;
    int cameraYaw;
    private int startX;
    private int startY;
    private int startZ;
    private int dropOffset;
    private int liftOffset;
    private int liftAngle;
    private int introTimer;
    private int delayTicks;
    /**
	 * 메세지의 전체 행
	 */
	private int lineCount;
    /**
	 * 메세지 중 첫번째로 보여질 라인
	 */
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
    private RenderState renderBufferB;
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
    int originX;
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
    /** Triangulation for collision/Y lookups. */
    Triangulation collisionMap;
    private RenderState renderBufferA;
    int carX;
    int carZ;
    private int lastZ;
    private int orbitAngle;
    /** Field of view (degrees) used by projection setup. */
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
    private boolean resumeFlag;
    private boolean resumeFlagUnused;
    private int[] aiTargets;
    private boolean scrollForward;
    int scrollOffset;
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
    int levelCount;
    int screenCount;
    private int animProgress;
    private int phase3;
    private boolean catalogLoaded;
    private int selectedRow;
    private int languageIndex2;
    private String[] labels;
    private String[] charTable;
    private Placement[]  optionItems;
    private TreeNode menuIntro;
    private Placement[]  leftItems;
    private TreeNode leftGroup;
    private Placement[]  rightItems;
    private TreeNode menuLevels;
    private Placement[]  toggleItems;
    private TreeNode menuRace;
    private Placement[]  speedItems;
    private TreeNode idlePhase;
    private Placement[]  keyItems;
    private TreeNode infoMenu;
    private Placement[]  keyAltItems;
    private TreeNode detailMenu;
    private Placement[]  trackItems;
    private TreeNode creditsMenu;
    private Placement[]  fontItems;
    private TreeNode confirmMenu;
    private Placement[]  sideItems;
    private TreeNode firstScreen;
    private Placement[]  shiftItems;
    private TreeNode gridMenu;
    private Placement[]  lockItems;
    private TreeNode lockGroup;
    private Placement[]  gearItems;
    private TreeNode gearGroup;
    private Placement[]  stepItems;
    private TreeNode stepGroup;
    private Placement[]  rootItems;
    private TreeNode rootGroup;
    private Placement[]  hudItems;
    private TreeNode hudGroup;
    private Placement[]  subItems;
    private TreeNode menuConfirm;
    private Placement[]  effectItems;
    private TreeNode effectGroup;
    private Placement[]  menuItems;
    private TreeNode menuGroup;
    private Placement[]  mainItems;
    private TreeNode mainGroup;
    private TreeNode currentMenu;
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
    int gameState;
    private int dimColor;
    private int brightColor;
    private int dragOffset;
    private int introCounter;
    private int maxDelay;
    private int selectedLevel;
    private int pendingLevel;
    private int autoSaveTime;
    private boolean hasPendingLevel;
    boolean needsRedraw;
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
    public String inputText;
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
    // Byte arrays
    private byte[] gearMinSpeed  = {6, 6, 7, 6, 8, 10};
    private byte[] gearSpread  = {41, 28, 35, 18, 27, 23};
    private int[] thresholds = {0, 5000, 10000, 15000, 20000, 27000, 35000, 42000, 50000, 60000};
    private short[] codes = {
        0, 169, 170, 171,
        169, 170, 171, 169,
        170, 171,
    };
    private static boolean resetRequested = true;
    private boolean soundOn;
    private boolean isFirstRun = false;
    private static boolean logoShown = false;
    private int[] cheatSequence = {16};
    private int[][] cheatTable = {
        {4194304, 8388608, 524288, 4194304, -1},
        {262144, 262144, 8388608, 1048576, -1},
        {262144, 262144, 8388608, 8388608, -1},
        {131072, 33554432, 16777216, 524288, -1},
        {131072, 33554432, 16777216, 33554432, -1},
        {1048576, 262144, 8388608, 16777216, -1},
        {262144, 4194304, 8388608, 8388608, -1},
        {524288, 8388608, 524288, 33554432, -1},
        {16777216, 1048576, 4194304, 524288, -1},
        {4194304, 262144, 8388608, 8388608, -1},
        {16777216, 4194304, 16777216, 8388608, -1},
        {262144, 65536, 65536, 2097152, -1},
        {131072, 262144, 524288, 1048576, -1},
        {16777216, 8388608, 1048576, 65536, -1},
        {16777216, 8388608, 1048576, 131072, -1},
        {16777216, 8388608, 1048576, 262144, -1},
        {16777216, 8388608, 1048576, 524288, -1},
        {524288, 65536, 65536, 65536, -1},
        {8388608, 262144, 262144, 524288, -1},
        {524288, 1048576, 4194304, 131072, -1},
        {524288, 1048576, 4194304, 262144, -1},
        {524288, 1048576, 4194304, 524288, -1},
        {524288, 1048576, 4194304, 1048576, -1},
        {262144, 8388608, 2097152, 8388608, -1}
    };
    private static WRC3D midlet;
    static Graphics graphics;
    private volatile boolean busy6;
    int flipTimer;
    int stuckTimer;
    int leftKeyHold;
    int rightKeyHold;
    boolean autoSteer;
    int bonusStreak;

    private static long lastStartMillis = -1L;
    private boolean engineStarted;
    private static boolean engineRunning = false;
    private static boolean sessionFlag = false;
    private static int sessionCounter = 0;
    private TreeNode progressMenu;
    private String[] keyChars;
    int viewX;
    int viewY;
    CompositingMode compositingMode0;
    int raceTime;
    int accel;
    int score;
    int lives;
    byte[] rowData;
    int gauge;
    private int timeElapsed;
    int renderPass;
    short[] indexTable;
    int totalLaps;
    int finalRank;
    int selection;
    int viewFlags;
    int stage;
    int subStage;
    boolean enabled;
    int keyState;
    byte[] pitchTrack;
    byte[] rollTrack;
    private Car ghostActor;
    int tickCount;
    short[] ghostPoints;
    int ghostStart;
    byte[] recordDx;
    byte[] recordTimes;
    private static float spriteColourOffset = 0.0F;
    boolean visible;
    // texture index of every strip
    private int[] vaArr;
    CompositingMode blendMode;
    CompositingMode overlayMode;
    int timerStart;
    int timerEnd;
    private int skyScroll;
    int pendingMode;
    private int carCount;
    private short[] windowState;
    private int[] sortKey;
    boolean stateFlag;
    boolean pendingFlag;
    int primaryCounter;
    int secondaryCounter;
    static final int[] stepValues = {0, 20, 35, 50, 65, 80};
    int levelValue;
    int extraValue;
    int statusValue;
    int frameValue;
    private int introYaw;
    boolean boosting;
    byte[] byteArrays;
    byte[] tableBytes;
    int badness;
    int itemTimer;
    byte[] mapBytes;
    byte[] rowBytes;
    byte[] columnBytes;
    byte[] cellBytes;
    int originY;
    int originZ;
    int currentPosition;
    private boolean messageVisible;
    int clipWidth;
    int clipHeight;
    byte[] extraData;
    int max2;
    boolean pending;
    private VertexArray[] vertTextures;
    private Appearance[] aTextures;
    private short[] textureTransforms;
    private short[] linePoints;
    CompositingMode cm;
    CompositingMode cm2;
    int cursorOffset;
    byte[] atCap;
    byte[] at2;
    byte[] at3;
    byte[] atDistSq;
    int firstCar;
    int y;
    int x;
    private short[] blinkState;
    private int[] windowTextures;
    private int extraCount;
    private int entryCount;
    int bTimeI1;
    int bTimeI;
    int fldu;
    boolean gle_noise;
    int flop;
    // flags read from the texture names
    private short[] uvFlags;
    private short[] scfv;
    private TreeNode scy;
    int                 boundsLeft;
    int                 boundsTop;
    int                 boundsRight;
    int                 boundsBottom;
    private int         bestLapTime;
    private int         cameraOffset;
    int                 menuCursor;
    int                 menuScroll;
    private int         effectCount;
    int                 speed;
    private int         targetSpeed;
    int                 steerValue;
    private int         lapTime;
    int                 shakeX;
    int                 shakeY;
    private int         shakeTimer;
    private int         startTimer;
    int                 bufferCount;
    private int         finishTimer;
    private int         menuItem;
    private TreeNode   titleNode;
    private boolean     introPauseRequested;
    int centerX;
    int centerY;
    boolean renderEnabled;
    private int cheatAttempt;
    private int[] consts2 = new int[5];
    private boolean showDebug;
    static final int[] SPEED_STEPS = {0, 20, 35, 50, 65, 80};
    float[] cameraParams;
    int viewDistance;
    boolean countdownEnabled;
    int viewMode;
    int hudOffset;
    int hudTop;
    int overlayTimer;
    byte[] surfaceMap;
    byte[] heightMap;
    byte[] objectMap;
    byte[] lightMap;
    byte[] colorMap;
    byte[] shadowMap;
    int mapWidth;
    int ghostState;
    int mapOffsetX;
    int mapOffsetY;
    int mapScale;
    int mapRotation;
    byte[] ghostData;
    byte[] replayData;
    byte[] recordData;
    int resultCode;
    private int startOffset;
    private int startNode;
    private int pointerIndex;
    private boolean waitingNickname;
    int menuIndex;
    int menuOffset;
    int raceState;
    Graphics bufferGraphics;
    Sprite3D mainSprite;
    Sprite3D extraSprite;
    private int spriteIndex;
    private Mesh mainMesh;
    private Mesh[] meshSet;
    private Mesh frontMesh;
    private Mesh backMesh;
    private boolean meshesLoaded;
    private Image2D mainImage;
    private Image2D altImage;
    private String statusText;
    private boolean firstFrame;
    private boolean overlayVisible;
    int counter;
    int timer;
    int offset;



    static int[] speedThresholds;

    static {
        speedThresholds = new int[] {
            0, 2991, 4913, 6802, 8161, 10000
        };
    }


    private void loadLanguage(int language) {
        this.languageIndex2 = language;
        try {
            String[] labels = this.labels;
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
        int h = this.font.getLineHeight() + 2;
        int y = this.screenHeight;
        int windowWidth = (this.font.measureWidth(this.labels[index], 0, this.labels[index].length()) + 2) >> 1;
        y -= h - 1;
        this.font.setRgb(16777215);
        if (align == 0) {
            this.font.drawText(this.labels[index], 0, this.labels[index].length(), windowWidth,
                    y, 1);
            return;
        }
        this.font.drawText(this.labels[index], 0, this.labels[index].length(),
                this.screenWidth - windowWidth, y, 1);
    }


    private void drawCenteredItem(int index, int align) {
        // the entry after the index packs the width in the high and the height in the low 16 bits
        short imgWidth = (short) (super.spriteSizes[index + 1] >> 16);
        short imgHeight = (short) (super.spriteSizes[index + 1] & 0xffff);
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
	
		
	// Rebuilds all menu trees; the layout depends on the current variant and state flags.
	private void buildMenus() {				
		clearMenus();
		
		this.rootItems = new Placement[1];
		this.rootItems[0] = new Placement(28, -2147483648, 1, null);
		this.rootGroup = new TreeNode(28, this.rootItems, 1, 21);

		this.subItems = new Placement[8];
		this.subItems[0] = new Placement(179, -2147483644, 0, this.rootGroup);
		this.subItems[1] = new Placement(181, -2147483644, 1, this.rootGroup);
		this.subItems[2] = new Placement(182, -2147483644, 2, this.rootGroup);
		this.subItems[3] = new Placement(186, -2147483644, 3, this.rootGroup);
		this.subItems[4] = new Placement(187, -2147483644, 4, this.rootGroup);
		this.subItems[5] = new Placement(189, -2147483644, 5, this.rootGroup);
		this.subItems[6] = new Placement(190, -2147483644, 6, this.rootGroup);
		this.subItems[7] = new Placement(194, -2147483644, 7, this.rootGroup);
		this.menuConfirm = new TreeNode(146, this.subItems, 8, 10);

		this.effectItems = new Placement[1];
		this.effectItems[0] = new Placement(342, 268435456, 1, null); 
		this.effectGroup = new TreeNode(342, this.effectItems, 1, 20);
		
		this.hudItems = new Placement[1];
		this.hudItems[0] = new Placement(28, 268435456, 1, null);
		this.hudGroup = new TreeNode(28, this.hudItems, 1, 21);
		
		this.stepItems = new Placement[1];
		this.stepItems[0] = new Placement(28, 33554432, 0, null);
		this.stepGroup = new TreeNode(82, this.stepItems, 1, 22);
		
		this.gearItems = new Placement[1];
		this.gearItems[0] = new Placement(28, 134217728, 1, null);
		this.progressMenu = new TreeNode(28, this.gearItems, 1, 25);
				
		this.shiftItems = new Placement[10];
		if (difficulty == 1) {
			shiftItems[0] = new Placement(270, 67108868, 5, this.stepGroup);
			shiftItems[1] = new Placement(271, 67108868, 4, this.stepGroup);
			shiftItems[2] = new Placement(272, 67108868, 3, this.stepGroup);
			shiftItems[3] = new Placement(273, 67108868, 2, this.stepGroup);
			shiftItems[4] = new Placement(274, 67108868, 1, this.stepGroup);			
			this.gridMenu = new TreeNode(82, this.shiftItems, 5, 0);
		} else if (difficulty == 2) {
			shiftItems[0] = new Placement(57, 67108868, 10, this.stepGroup);
			shiftItems[1] = new Placement(58, 67108868, 9, this.stepGroup);
			shiftItems[2] = new Placement(59, 67108868, 8, this.stepGroup);
			shiftItems[3] = new Placement(60, 67108868, 7, this.stepGroup);
			shiftItems[4] = new Placement(61, 67108868, 6, this.stepGroup);
			shiftItems[5] = new Placement(62, 67108868, 5, this.stepGroup);
			shiftItems[6] = new Placement(63, 67108868, 4, this.stepGroup);
			shiftItems[7] = new Placement(64, 67108868, 3, this.stepGroup);
			shiftItems[8] = new Placement(65, 67108868, 2, this.stepGroup);
			shiftItems[9] = new Placement(66, 67108868, 1, this.stepGroup);
			this.gridMenu = new TreeNode(81, this.shiftItems, 10, 0);
		} else if (difficulty == 3) {
			shiftItems[0] = new Placement(259, 67108868, 10, this.stepGroup);
			shiftItems[1] = new Placement(260, 67108868, 9, this.stepGroup);
			shiftItems[2] = new Placement(261, 67108868, 8, this.stepGroup);
			shiftItems[3] = new Placement(262, 67108868, 7, this.stepGroup);
			shiftItems[4] = new Placement(263, 67108868, 6, this.stepGroup);
			shiftItems[5] = new Placement(264, 67108868, 5, this.stepGroup);
			shiftItems[6] = new Placement(265, 67108868, 4, this.stepGroup);
			shiftItems[7] = new Placement(266, 67108868, 3, this.stepGroup);
			shiftItems[8] = new Placement(267, 67108868, 2, this.stepGroup);
			shiftItems[9] = new Placement(268, 67108868, 1, this.stepGroup);			
			this.gridMenu = new TreeNode(81, this.shiftItems, 10, 0);
		}
		
		this.menuItems = new Placement[5];
		if(!busy) {			
			if(difficulty == 2){
	            this.lockItems = new Placement[1];
	            this.lockItems[0] = new Placement(28, 0, 81, null);
	            this.lockGroup = new TreeNode(50, this.lockItems, 1, 24);
	            this.menuItems[4] = new Placement(147, 4, 0, this.menuConfirm);
	            this.menuItems[3] = new Placement(311, 268435460, 0, this.effectGroup);
	            this.menuItems[2] = new Placement(48, 1073741824, 0, null);
	            this.menuItems[1] = new Placement(256, 536870916, 0, this.lockGroup);
	            this.menuItems[0] = new Placement(81, 4, 0, this.gridMenu);			
			} else if(difficulty == 3){
	            this.lockItems = new Placement[1];
	            this.lockItems[0] = new Placement(28, 0, 28, null);
	            this.lockGroup = new TreeNode(50, this.lockItems, 1, 24);
	            this.menuItems[1] = new Placement(147, 4, 0, this.menuConfirm);
	            this.menuItems[0] = new Placement(311, 268435460, 0, this.effectGroup);
	            this.menuItems[2] = new Placement(81, 4, 0, this.gridMenu);
	            this.menuItems[3] = new Placement(256, 536870916, 0, this.lockGroup);
	        } else if(difficulty == 1) {
	            this.menuItems[1] = new Placement(147, 4, 0, this.menuConfirm);
	            this.menuItems[0] = new Placement(89, 268435460, 0, this.effectGroup);
	            this.menuItems[2] = new Placement(82, 4, 0, this.gridMenu);
	            this.lockItems = new Placement[1];
	            this.lockItems[0] = new Placement(28, 0, 28, null);
	            this.lockGroup = new TreeNode(50, this.lockItems, 1, 24);
	            this.menuItems[3] = new Placement(256, 536870916, 0, this.lockGroup);
	        }
			
			if(difficulty == 2){
	            this.menuGroup = new TreeNode(47, this.menuItems, 5, 0);
	        } else if(difficulty == 1) {
	            this.menuGroup = new TreeNode(74, this.menuItems, 4, 0);
	        } else if(difficulty == 3) {
                this.menuGroup = new TreeNode(67, this.menuItems, 4, 0);          
	        }			
		} else if (!attractMode) {
            this.menuItems[1] = new Placement(147, 4, 0, this.menuConfirm);
            this.menuItems[0] = new Placement(311, 268435460, 0, this.effectGroup);
            this.menuGroup = new TreeNode(342, this.menuItems, 2, 0);
        }
		
		this.optionItems = new Placement[2];
		this.optionItems[0] = new Placement(115, 136, 0, null);
		this.optionItems[1] = new Placement(116, 136, 1, null);
		this.menuIntro = new TreeNode(350, this.optionItems, 2, 9);

		this.keyItems = new Placement[levelCount];
		for (int i = 0; i < levelCount; i++) {
			this.keyItems[i] = new Placement(keyCodes[i], 32776, i, null);			
		}

	    this.infoMenu = new TreeNode(153, this.keyItems, levelCount, 8);		
	    this.keyAltItems = new Placement[levelCount];
		for (int i = 0; i < levelCount; i++) {
			this.keyAltItems[i] = new Placement(keyCodes[i], 2097156, i, this.menuIntro);	
		}
		
		this.detailMenu = new TreeNode(153, this.keyAltItems, levelCount, 8);		
		this.leftItems = new Placement[6];
		
		this.leftItems[0] = new Placement(231, 16388, 0, this.infoMenu);
		this.leftItems[1] = new Placement(232, 16388, 1, this.infoMenu);
		this.leftItems[2] = new Placement(233, 16388, 2, this.infoMenu);
		this.leftItems[3] = new Placement(234, 16388, 3, this.infoMenu);
		this.leftItems[4] = new Placement(235, 16388, 4, this.infoMenu);
		this.leftItems[5] = new Placement(236, 16388, 5, this.infoMenu);
		
		this.leftGroup = new TreeNode(152, this.leftItems, 6, 7);		
		this.rightItems = new Placement[6];
		
		this.rightItems[0] = new Placement(231, 36, 0, this.detailMenu);
		this.rightItems[1] = new Placement(232, 36, 1, this.detailMenu);
		this.rightItems[2] = new Placement(233, 36, 2, this.detailMenu);
		this.rightItems[3] = new Placement(234, 36, 3, this.detailMenu);
		this.rightItems[4] = new Placement(235, 36, 4, this.detailMenu);
		this.rightItems[5] = new Placement(236, 36, 5, this.detailMenu);
		
		this.menuLevels = new TreeNode(152, this.rightItems, 6, 7);
			
		this.trackItems = new Placement[1];
		this.trackItems[0] = new Placement(6, 524292, 0, menuLevels);
		this.creditsMenu = new TreeNode(6, this.trackItems, 1, 0);
		
		this.fontItems = new Placement[2];
		this.fontItems[0] = new Placement(16, 1048580, 0, this.creditsMenu);
		this.fontItems[1] = new Placement(17, 6, 0, null);
		this.confirmMenu = new TreeNode(144, this.fontItems, 2, 0);		
		
		this.toggleItems = new Placement[3];
		this.toggleItems[0] = new Placement(11, 4096, 0, null);
		this.toggleItems[1] = new Placement(287, 2048, 0, null);
		this.toggleItems[2] = new Placement(323, 8192, 0, null);
		this.menuRace = new TreeNode(35, this.toggleItems, 3, 0);
				
		this.speedItems = new Placement[2];
		this.speedItems[0] = new Placement(108, 1024, 0, null);
		this.speedItems[1] = new Placement(107, 1024, 1, null);
		this.idlePhase = new TreeNode(27, this.speedItems, 2, 0);
	 				
		int itemCount = 9;
		if (hasCatalogUrl) {
			itemCount++;
		}
		
		this.mainItems = new Placement[itemCount];
		int next = 0;
		
		this.mainItems[next++] = new Placement(140, 2097156, 0, detailMenu);
		this.mainItems[next++] = new Placement(141, 20, 0, confirmMenu);
		this.mainItems[next++] = new Placement(141, 524292, 0, creditsMenu);
		this.mainItems[next++] = new Placement(143, 16388, 0, leftGroup);
		
		if (!busy) {
			if (difficulty == 2) {
				this.mainItems[next++] = new Placement(47, 4, 0, menuGroup);
			} else if (difficulty == 1) {
				this.mainItems[next++] = new Placement(75, 4, 0, menuGroup);
			} else if (difficulty == 3) {
				this.mainItems[next++] = new Placement(67, 4, 0, menuGroup);
			}													
		}
		
		this.mainItems[next++] = new Placement(36, 4, 0, menuRace);
		if (hasCatalogUrl) {
			this.mainItems[next++] = new Placement(38, 4194304, 0, null);
		}
				
		if (!attractMode) {
			this.mainItems[next++] = new Placement(89, 4, 0, menuGroup);
		}
		
		this.mainItems[next++] = new Placement(28, 4, 0, idlePhase);
		this.mainItems[next++] = new Placement(34, 1024, 0, null);
		this.mainItems[next++] = new Placement(30, 1, 0, null);
		
		this.mainGroup = new TreeNode(7, this.mainItems, next, 0);
	    this.currentMenu = this.mainGroup;
	    this.needsRedraw2 = false;
	    this.exiting = false;
		this.sideItems = new Placement[5];
		this.sideItems[0] = new Placement(99, 2, 0, null);
		this.sideItems[1] = new Placement(103, 65536, 0, null);
		this.sideItems[2] = new Placement(287, 2048, 0, null);
		this.sideItems[3] = new Placement(28, 4, 0, idlePhase);
		this.sideItems[4] = new Placement(101, 262144, 0, null);
		this.firstScreen = new TreeNode(104, this.sideItems, 5, 0);		  		
	}

	
	// Releases the item arrays of the previous menu trees before they are rebuilt.
	private void clearMenus() {
	    if (mainItems != null && this.mainGroup != null) {
	      for (int i = 0; i < this.mainGroup.childCount; i++) {
	        this.mainItems[i] = null;
	      }
	    }
	    this.mainGroup = null;
	    if (rootItems != null && this.rootGroup != null) {
	      for (int i = 0; i < this.rootGroup.childCount; i++) {
	        this.rootItems[i] = null;
	      }
	    }
	    this.rootGroup = null;
	    if (subItems != null && this.menuConfirm != null) {
	      for (int i = 0; i < this.menuConfirm.childCount; i++) {
	        this.subItems[i] = null;
	      }
	    }
	    this.menuConfirm = null;
	    if (effectItems != null && this.effectGroup != null) {
	      for (int i = 0; i < this.effectGroup.childCount; i++) {
	        this.effectItems[i] = null;
	      }
	    }
	    this.effectGroup = null;
	    if (hudItems != null && this.hudGroup != null) {
	      for (int i = 0; i < this.hudGroup.childCount; i++) {
	        this.hudItems[i] = null;
	      }
	    }
	    this.hudGroup = null;
	    if (menuItems != null && this.menuGroup != null) {
	      for (int i = 0; i < this.menuGroup.childCount; i++) {
	        this.menuItems[i] = null;
	      }
	    }
	    this.menuGroup = null;
	    if (optionItems != null && this.menuIntro != null) {
	      for (int i = 0; i < this.menuIntro.childCount; i++) {
	        this.optionItems[i] = null;
	      }
	    }
	    this.menuIntro = null;
	    if (keyItems != null && this.infoMenu != null) {
	      for (int i = 0; i < this.infoMenu.childCount; i++) {
	        this.keyItems[i] = null;
	      }
	    }
	    this.infoMenu = null;
	    if (keyAltItems != null && this.detailMenu != null) {
	      for (int i = 0; i < this.detailMenu.childCount; i++) {
	        this.keyAltItems[i] = null;
	      }
	    }
	    this.detailMenu = null;
	    if (leftItems != null && this.leftGroup != null) {
	      for (int i = 0; i < this.leftGroup.childCount; i++) {
	        this.leftItems[i] = null;
	      }
	    }
	    this.leftGroup = null;
	    if (rightItems != null && this.menuLevels != null) {
	      for (int i = 0; i < this.menuLevels.childCount; i++) {
	        this.rightItems[i] = null;
	      }
	    }
	    this.menuLevels = null;
	    if (trackItems != null && this.creditsMenu != null) {
	      for (int i = 0; i < this.creditsMenu.childCount; i++) {
	        this.trackItems[i] = null;
	      }
	    }
	    this.creditsMenu = null;
	    if (fontItems != null && this.confirmMenu != null) {
	      for (int i = 0; i < this.confirmMenu.childCount; i++) {
	        this.fontItems[i] = null;
	      }
	    }
	    this.confirmMenu = null;
	    if (toggleItems != null && this.menuRace != null) {
	      for (int i = 0; i < this.menuRace.childCount; i++) {
	        this.toggleItems[i] = null;
	      }
	    }
	    this.menuRace = null;
	    if (speedItems != null && this.idlePhase != null) {
	      for (int i = 0; i < this.idlePhase.childCount; i++) {
	        this.speedItems[i] = null;
	      }
	    }
	    this.idlePhase = null;
	    if (sideItems != null && this.firstScreen != null) {
	      for (int i = 0; i < this.firstScreen.childCount; i++) {
	        this.sideItems[i] = null;
	      }
	    }
	    this.firstScreen = null;
	    if (stepItems != null && this.stepGroup != null) {
	      for (int i = 0; i < this.stepGroup.childCount; i++) {
	        this.stepItems[i] = null;
	      }
	    }
	    this.stepGroup = null;
	    if (gearItems != null && this.progressMenu != null) {
	      for (int i = 0; i < this.progressMenu.childCount; i++) {
	        this.gearItems[i] = null;
	      }
	    }
	    this.progressMenu = null;
	    if (shiftItems != null && this.gridMenu != null) {
	      for (int i = 0; i < this.gridMenu.childCount; i++) {
	        this.shiftItems[i] = null;
	      }
	    }
	    this.gridMenu = null;
	    if (lockItems != null && this.lockGroup != null) {
	      for (int i = 0; i < this.lockGroup.childCount; i++) {
	        this.lockItems[i] = null;
	      }
	    }
	    this.lockGroup = null;
	}

  
	public final void initNames() {
		this.entries[0] = new String("rally0");
		this.entries[1] = new String("rally1");
		this.entries[2] = new String("rally2");
		this.entries[3] = new String("rally3");
		this.entries[4] = new String("rally4");
		this.entries[5] = new String("rally5");
		this.entries[6] = new String("rally6");
		this.entries[7] = new String("rally7");
		this.entries[8] = new String("rally8");
		this.entries[9] = new String("rally9");
		this.entries[10] = new String("rally10");
		this.entries[11] = new String("rally11");
		this.entries[12] = new String("rally12");
		this.entries[13] = new String("rally13");
		this.entries[14] = new String("rally14");
		this.entries[15] = new String("rally15"); 
	}

	
	private void applyLocale(int index) {
		String code = new String("");		
		switch (index) {
		case 0:
			code = "en";
			break;
		case 1:
			code = "fr";
			break;
		case 2:
			code = "it";
			break;
		case 3:
			code = "de";
			break;
		case 4:
			code = "es";
			break;
		default:
			code = "en";
		}		
		
		ServerLink.init(GameScreen.midlet, code);
	}

	
	public final void setVariant(String variant) {
		if (variant != null) {
			if (variant.equals(variantNameTwo)) 	{
				difficulty = 2; 
			}
			else if (variant.equals(variantNameThree)) {
				difficulty = 3;
			}
			else if (variant.equals(variantNameOne)) {
				difficulty = 1;
			} else {
				difficulty = -99;
			}
		}
	}


	private boolean startLoad(String name, String pass) {	
		if (busy) {
			return false;
		}
		
		if (hasName) {			
			return true;
		} else if (difficulty == 2 || difficulty == 3) {	
			if (pass == null) {
				return false;
			}
			password = new String(pass);
		}
				
		playerName = new String(name);
				
		try {
	        phase2 = 0;
			new Thread(GameScreen.midlet).start();
			return true;
		} catch (Exception exc) {			
			return false;
		}		
	}

	
	private void shutdown() {
		hasName = false;
		busy = true;
		attractMode = true;
		this.buildMenus();		
	}

	
	private boolean reconnect(boolean retry) {
		captureState();

		if (busy) {
			return true;
		}
		
		busy2 = false;
		busy5 = false;
		
		if (!canAdvance) {
			busy2 = false;
			busy5 = true;
			return false;
		}
		
		phase2 = 3;
		retryCount = 10;
		startThread();
		return true;
	}

	
	private void startThread() {
		if (busy) {
			return;
		}
		
		try {
		      new Thread(GameScreen.midlet).start();
		} catch(Exception exc) {
				return;
		}
	}

	
	public final boolean isVariantTwo() {	                
		if (difficulty == 2) {
			return true;
		}
		return false;
	}

	
	public final boolean isVariantOne() {
		if (difficulty == 1) {
			return true;
		}
		return false;
	}

	
	public final boolean isVariantThree() {
		if (difficulty == 3) {
			return true;
		}
		return false;
	}

	
	private boolean isIdle() {
		if(!busy2) {
	       if(!busy5) {
	    	   return true;
	       }
	    }
	    return false;
	}

	
	private int captureState() {
		frameState = super.clock; 
		return frameState;	
	}

	
	private void showLabel(int index) {
		if (canSend) {
			if (!busy) {
				showText(labels[index]);
				return;
			}			
			actionPending = false;
		} else {
			actionPending = false;
		}
	}


	public final void resetNames(boolean doReset) {
		if(busy) {
	        return;
	    }

	    if(doReset) {
	    	for(int i=0;i<10;i++) {
				if (nameBuffers[i] != null) {
					nameBuffers[i] = toGameCharset(nameBuffers[i]);						
				}
			}
	        busy2 = true;
	        super.clock = 0;
	    } else {
	        busy5 = true;
	        recordCount = 0;
	        busy2 = false;
	    }
	}

	
	public final void showResetNotice(int code) {
		showText("Username has been reset; restart phone to re-register Arcade Hub");
	}

		
	public final void setUsername(String name, int isUser) {
		if(name == null) {			
			hasName = false;
		} else {
	    	hasName = true;
	    	String s1;
	    	
	    	if((s1 = toGameCharset(name)) != playerName) {
	    		playerName = s1;
	    		
	    		for(int i=0; i < 15; i++) {
					board.nameBuffer[i] = i < playerName.length() ? playerName.charAt(i) : '\0';
				}    		
	    		board.clear();
	    	}
		}
	}


	public final void setPending(boolean doUpdate, boolean doRetry) {
		if (busy) {
			return;
		}
		
		if (doRetry) {
			busy5 = true;
			return;
		}
		
		if (doUpdate) {
			busy2 = true;
			super.clock = 0;
			return;
		}
		
		busy2 = true; 
	}

	
	public final void selectLabel(int choice) {
		if (busy) {
	        return;
	    }

		String msg = "";		
	    connecting = false;
	    if (choice == requestTarget) {		
	    	if ((difficulty == 1)) {
	    		switch (choice) {
	    		case 5:
	    			msg = labels[270];
	    			break;
	    		case 4:
	    			msg = labels[271];
	    			break;
	    		case 3:
	    			msg = labels[272];
	    			break;
	    		case 2:
	    			msg = labels[273];
	    			break;
	    		case 1:
	    			msg = labels[274];
	    			break;	
	    		}
	    	} else if ((difficulty == 2)) {
	    		switch (choice) {
	    		case 10:
	    			msg = labels[57];
	    			break;
	    		case 9:
	    			msg = labels[58];
	    			break;
	    		case 8:
	    			msg = labels[59];
	    			break;
	    		case 7:
	    			msg = labels[60];
	    			break;
	    		case 6:
	    			msg = labels[61];
	    			break;
	    		case 5:
	    			msg = labels[62];
	    			break;
	    		case 4:
	    			msg = labels[63];
	    			break;
	    		case 3:
	    			msg = labels[64];
	    			break;
	    		case 2:
	    			msg = labels[65];
	    			break;
	    		case 1:
	    			msg = labels[66];
	    			break;
	    		}
	    	} else if ((difficulty == 3)) {
	    		switch (choice) {
	    		case 10:
	    			msg = labels[259];
	    			break;
	    		case 9:
	    			msg = labels[260];
	    			break;
	    		case 8:
	    			msg = labels[261];
	    			break;
	    		case 7:
	    			msg = labels[262];
	    			break;
	    		case 6:
	    			msg = labels[263];
	    			break;
	    		case 5:
	    			msg = labels[264];
	    			break;
	    		case 4:
	    			msg = labels[265];
	    			break;
	    		case 3:
	    			msg = labels[266];
	    			break;
	    		case 2:
	    			msg = labels[267];
	    			break;
	    		case 1:
	    			msg = labels[268];
	    			break;
	    		}
	    	}
	    	busy2 = true;
	      	selectedText = new StringBuffer().append(msg).append(".").toString();
	    } else {
	    	busy5 = true;
	    }
	}

	
	public final void onResult(int code, String result) {	      	   
		if(busy) {
			return;
		}
		
		if(result != null) {
			result = toGameCharset(result);
			message = result; 
	    	} else {
			busy5 = true;
			busy2 = false;
		}
		
		if(code < 0) {
			busy5 = true;
			busy2 = false;
			
			if(phase2 == 9) {
				board.mode |= 2;
				board.statB = errorSub;
				board.statC = level.typeId;
				board.clear();	
				return;
			}
			
	        board.mode |= 1;
	        board.statA = errorCode;
	        board.clear();    
		} else {
	        busy2 = true;
	        if(board.mode != 0) {
	            board.mode = 0;
	            board.clear();
	        }
	        
	        lineCount = font.wrapLines(result, 0, result.length(), screenWidth - 5, screenWidth / 2,(screenHeight >> 1) + 15, 1, 0);
	        listOffset = 0;
	        visibleRows = (screenHeight >> 1) / 16 - 1;
		}
	}

	
	public final void setIdle(boolean force) {
		if(busy) {
	        return;
	    }
		if(!force) {
			busy5 = true;
			recordCount = 0;
			busy2 = false;
		} else {
			busy2 = true;
			super.clock = 0;
		}
	}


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
        return (short) (super.spriteSizes[149] & 0xffff);
    }


    final void drawTile(int entry, int originX, int originY) {
        int x = originX + (short) (super.spriteSizes[entry] >> 16);
        int y = originY + (short) (super.spriteSizes[entry] & 0xffff);
        short w = (short) (super.spriteSizes[entry + 1] >> 16);
        short h = (short) (super.spriteSizes[entry + 1] & 0xffff);
        short anchorX = (short) (super.spriteSizes[entry + 2] & 0xffff);
        short anchorYy = (short) (super.spriteSizes[entry + 3] >> 16);
        boolean mirrored = (short) (super.spriteSizes[entry + 4] & 0xffff) != 0;
        short sid = (short) (super.spriteSizes[entry + 2] >> 16);

        drawClippedImage((short) (super.spriteSizes[sid] >> 16), x - anchorX, y - anchorYy, x, y, w, h, mirrored, false);
    }


    private void drawTileFlipped(int entry, int originX, int originY) {
        int x = originX - (short) (super.spriteSizes[entry] >> 16);
        int y = originY + (short) (super.spriteSizes[entry] & 0xffff);
        short w = (short) (super.spriteSizes[entry + 1] >> 16);
        short h = (short) (super.spriteSizes[entry + 1] & 0xffff);
        short anchorX = (short) (super.spriteSizes[entry + 2] & 0xffff);
        short anchorYy = (short) (super.spriteSizes[entry + 3] >> 16);
        boolean mirrored = (short) (super.spriteSizes[entry + 4] & 0xffff) != 0;
        short sid = (short) (super.spriteSizes[entry + 2] >> 16);

        short imageIndex = (short) (super.spriteSizes[sid] >> 16);

        drawClippedImage(imageIndex, x + anchorX - super.images[imageIndex].getWidth(), y - anchorYy, x - w, y, w, h, mirrored, true);
    }


    final int nextRandom() {
        return random.nextInt();
    }


    private void setSfxState(int state) {
        super.soundLevel = state;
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
        values[2] = super.soundLevel;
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
        super.soundLevel = values[2];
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
        font.release();
        largeFont.release();
        board = null;
        level = null;
        cameraTransform = null;
        aiTargets = null;
        clearCache();
        releaseResource(356);
        clearMenus();
        for (int i = 0; i < 353; i++) {
            if (labels[i] != null) {
                labels[i] = null;
            }
        }
        if (keyChars != null) {
            for (int i = 0; i < 11; i++) {
                keyChars[i] = null;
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
        super.soundLevel = 1;
    }


    private void drawTitle(int y) {
        fillRectColor(0, y, screenWidth, font.getLineHeight() + 2, 0);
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
        super.text = buffer.toString();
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
            if (currentText == labels[12]) {
                stateFlags = 4098;
            }
            scrollPos += messageScrollY;
            if (scrollPos > lastLineIndex - messageScrollY) {
                scrollPos = lastLineIndex - messageScrollY;
            }
            return;
        }
        Placement placement;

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
                phase2 = 5;
                startThread();
            }
        } else if ((flags & Integer.MIN_VALUE) == Integer.MIN_VALUE) {
            int i;
            lastCommand = placement.depth;
            TreeNode rootMenu = rootGroup;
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
            board.tries = placement.depth;
            resetTables();
            updateMenuSelections();
            mainGroup.children[0].enabled = true;
            mainGroup.children[1].enabled = true;
            mainGroup.children[2].enabled = false;
            for (int i = 0; i < 16; i++) {
                board.flags[i] = 0;
            }
            board.mark = 0;
            board.clear();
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
            board.tries = placement.depth;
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
            String name = new String(board.currentName);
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
        if ((this.currentMenu.children[this.currentMenu.marked].posY & 2048) != 0) {
            if (super.soundLevel < 5) {
                super.soundLevel++;
                this.comboActive = super.soundLevel > 0;
                this.applySoundLevel(super.soundLevel);
                this.setSoundEnabled(false);
            }
            this.board.nothing = super.soundLevel;
            this.board.clear();
            if ((this.stateFlags & 4096) == 4096) {
                if (super.soundLevel > 0) {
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
        if ((this.currentMenu.children[this.currentMenu.marked].posY & 2048) != 0) {
            int previousStage = super.soundLevel;
            if (super.soundLevel > 0) {
                super.soundLevel--;
                this.comboActive = super.soundLevel > 0;
                this.applySoundLevel(super.soundLevel);
                this.setSoundEnabled(false);
            }
            if (previousStage > 0 && super.soundLevel == 0) {
                super.soundPlayer.stop();
            }
            if (super.soundLevel > 0) {
                if ((this.stateFlags & 4096) != 4096) {
                    this.playEffect(397, true);
                } else {
                    this.stopAllSounds();
                    this.loadSound(403);
                    if (super.soundLevel > 0) {
                        this.playSound(403);
                    }
                }
            }
            this.board.nothing = super.soundLevel;
            this.board.clear();
            this.saveConfig();
        }
        if (this.currentMenu.level == 2) {
            this.playerSpeed += 5;
        }
    }


    private void enterSubmenu() {
        this.busy4 = false;
        if (this.currentMenu.parent == this.creditsMenu || this.currentMenu == this.detailMenu) {
            this.resetCharInput();
        }
        if (this.currentMenu == this.creditsMenu) {
            for (int i = 0; i < 9; i++) {
                this.chars[i] = this.board.lastName[i];
            }
            this.resetCharInput();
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
                this.queueLevel(this.board.tries);
                this.inputMode = 0;
            }
            this.currentMenu.marked = 0;
            this.setMenu(this.currentMenu.parent);
            this.autoSaveTime = this.timeElapsed + 2000;
            return;
        }
        this.mainGroup.marked = this.mainGroup.childCount - 1;
        this.currentMenu.children[this.currentMenu.marked].posY = 1;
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
            transform.postRotate(-this.cameraYaw2 * 2.1457672E-5F, 0.0F, 1.0F, 0.0F);
            this.cameraTransform.setIdentity();
            try {
                this.beginFrame();
                this.graphics3D.render(this.carMesh, transform);
            } finally {
                this.graphics3D.releaseTarget();
            }
            try {
                this.beginFrame();
                for (int index = 0; index < this.levelCount; index++) {
                    transform.setIdentity();
                    transform.postTranslate(0.0F, 0.0F, -this.cameraZoom * 0.00390625F);
                    transform.postRotate(this.cameraPitch2 * 2.1457672E-5F, 1.0F, 0.0F, 0.0F);
                    transform.postRotate(-this.cameraYaw2 * 2.1457672E-5F, 0.0F, 1.0F, 0.0F);
                    transform.postRotate(this.cameraAngles[index << 1] * 2.1457672E-5F, 0.0F, 1.0F, 0.0F);
                    transform.postRotate(-this.cameraAngles[(index << 1) + 1] * 2.1457672E-5F, 1.0F, 0.0F, 0.0F);
                    transform.postScale((128 * (2 * this.cameraZoom - 1000) / 1000) * 0.00390625F, (128 * (2 * this.cameraZoom - 1000) / 1000) * 0.00390625F, 1.0F);
                    if (index != this.currentMenu.marked) {
                        this.renderMesh(this.carMeshes[0], transform);
                    } else {
                        this.renderMesh(this.mapCrosshairMeshes[0], transform);
                    }
                }
            } finally {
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
            if ((this.clock >> 8 & 1) == 1) {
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
        this.setClipBounds(0, 0, this.screenWidth, this.screenHeight);
        this.textLineHeight = 20;
        if ((this.currentMenu.level == 2 || this.currentMenu.level == 1 || this.currentMenu.level == 7 || this.currentMenu.level == 9) && this.inputMode != 4 && !this.busy4) {
            if (this.currentMenu.level == 1) {
                this.heading += this.playerSpeed << 5;
            }
            if (this.currentMenu.level != 7 && this.currentMenu.level != 9) {
                this.needsRedraw = true;
                this.render3D();
            } else {
                this.font.setRgb(16777215);
                int tileX = this.screenWidth - (short) (this.spriteSizes[161] >> 16) >> 1;
                int tileY;
                if ((tileY = (this.screenHeight >> 1) + 8 - (short) (this.spriteSizes[161] & 65535)) <= 53) {
                    tileY = 54;
                }
                this.drawTile(160, tileX, tileY);
                if (this.currentMenu.level != 9 || this.currentMenu.marked == 0) {
                    this.setPerspective(70.0F);
                    this.render3D();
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
        this.currentText = this.labels[actionCode];
        this.lastLineIndex = this.font.wrapLines(this.labels[actionCode], 0, this.labels[actionCode].length(), this.screenWidth - (margin << 1), this.screenWidth / 2, 3, 1, 0);
        this.scrollPos = 0;
        this.messageScrollY = 0;
    }


    private void showDialog(int actionCode) {
        this.previousMode = this.inputMode;
        this.inputMode = 5;
        this.messageTimer = 0;
        this.actionCode = actionCode;
        this.currentText = this.labels[actionCode];
        this.lastLineIndex = this.font.wrapLines(this.labels[actionCode], 0, this.labels[actionCode].length(), this.screenWidth - 40, this.screenWidth / 2, 3, 1, 0);
        this.scrollPos = 0;
        this.messageScrollY = 0;
    }


    private void showText(String text) {
        this.previousMode = this.inputMode;
        this.inputMode = 4;
        this.messageTimer = 0;
        this.actionCode = -1;
        this.currentText = text;
        this.lastLineIndex = this.font.wrapLines(this.currentText, 0, this.currentText.length(), this.screenWidth - 40, this.screenWidth / 2, 3, 1, 0);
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
                this.comboActive = super.soundLevel > 0;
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
                    this.board.currentName[pos] = s.charAt(pos);
                }
                this.board.currentName[pos] = '\u0000';
                this.handleInput();
                return;
            } catch (Exception e) {
                return;
            }
        }
        this.timeElapsed += delta;
        this.frameDelta2 = delta;
        if (this.scrollSpeed > delta) {
            this.scrollSpeed -= delta;
        } else if (this.scrollSpeed < -delta) {
            this.scrollSpeed += delta;
        } else {
            this.scrollSpeed = 0;
        }
        this.animPhase += delta << 12;
        if (this.gameState == 1 && this.timeElapsed >= 10000) {
            this.releaseResource(136);
            this.gameState++;
            this.advanceStage();
            return;
        }
        if (this.gameState == 3) {
            if (this.finished3) {
                this.showDialog(291);
                this.finished3 = false;
            }
            this.heading += delta >> 1;
            if (this.hasPendingLevel && this.alertShown && this.autoSaveTime < this.timeElapsed && this.carModel != null) {
                this.carModel.reset();
                this.selectedLevel = this.pendingLevel;
                if (this.currentMenu.level == 7) {
                    this.carModel.loadCar(this.currentMenu.marked, true, false, false);
                }
                if (this.currentMenu.level == 9) {
                    int slot = this.board.tries;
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
            int dYaw = delta * (angleA - this.cameraYaw2) >> 9;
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
                this.cameraYaw2 += dYaw;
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
            this.introPlayed = true;
            this.board.tries = 2;
            this.level.setup(0, 0);
            this.level.width = 0;
            this.level.height = 1;
            this.level.depthLevel = 3;
            this.level.maxHealth = 0;
            this.level.hasGlow = false;
            this.updateGuarded();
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
        if (new String(this.board.lastName).trim().length() == 0) {
            String blank = this.labels[331];
            for (int i = 0; i < blank.length(); i++) {
                if (i >= 9) {
                    this.board.lastName[i - 1] = '\u0000';
                    return;
                }
                this.board.lastName[i] = blank.charAt(i);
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
            if (this.cachedIndex >= i && i < this.levelCount) {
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
        this.selectedLevel = this.board.tries;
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
        int idx = 0;
        if (this.images[0] == null) {
            Image2D[] images = this.images;
            idx++;
            images[0] = this.createImage2D("ui_main_continue.png");
        }
        if (this.images[idx] == null) {
            this.images[idx++] = this.createImage2D("ui_main_championship.png");
        }
        if (this.images[idx] == null) {
            this.images[idx++] = this.createImage2D("ui_main_championship.png");
        }
        if (this.images[idx] == null) {
            this.images[idx++] = this.createImage2D("ui_main_arcade.png");
        }
        if (!this.busy && difficulty == 1 && this.images[idx] == null) {
            this.images[idx++] = this.createImage2D("ui_main_iplaylounge.png");
        }
        if (this.images[idx] == null) {
            this.images[idx++] = this.createImage2D("ui_main_options.png");
        }
        if (this.hasCatalogUrl && this.images[idx] == null) {
            this.images[idx++] = this.createImage2D("ui_main_moregames.png");
        }
        if (!this.attractMode && this.images[idx] == null) {
            this.images[idx++] = this.createImage2D("ui_main_leaderboard.png");
        }
        if (this.images[idx] == null) {
            this.images[idx++] = this.createImage2D("ui_main_help.png");
        }
        if (this.images[idx] == null) {
            this.images[idx++] = this.createImage2D("ui_main_about.png");
        }
        if (this.images[idx] == null) {
            this.images[idx] = this.createImage2D("ui_main_exit.png");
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
            this.mainGroup.children[1].model.children[0].model = this.menuLevels;
            int length;
            if ((length = this.playerName.length()) > 9) {
                length = 9;
            }
            for (int i = 0; i < length; i++) {
                this.board.currentName[i] = this.playerName.charAt(i);
                this.board.clear();
            }
        } else {
            // offline the records take the driver name that the profile restored
            for (int i = 0; i < 9; i++) {
                this.board.currentName[i] = this.board.lastName[i];
            }
        }
        if (this.cachedIndex < 1) {
            this.mainGroup.children[0].enabled = false;
            this.mainGroup.children[1].enabled = false;
            this.mainGroup.children[2].enabled = true;
        } else {
            this.mainGroup.children[0].enabled = true;
            this.mainGroup.children[1].enabled = true;
            this.mainGroup.children[2].enabled = false;
        }
        for (int i = 0; i < 9; i++) {
            this.chars[i] = this.board.lastName[i];
        }
        this.resetCharInput();
        this.pauseByte = 0;
        this.inputTimer = 0;
        this.alertShown = false;
        this.gameState = 3;
        if (this.exiting) {
            this.exiting = false;
            if (this.gameState < 3) {
                this.exiting = true;
            } else if (!this.needsRedraw2) {
                this.needsRedraw2 = true;
                this.showDialog(104);
            }
        }
        if (this.carModel == null) {
            this.carModel = new CarModel(this);
        }
        if (this.carMesh == null) {
            this.carMesh = this.loadMeshes("world_map.m3g", 1)[0];
            this.carMeshes = this.loadMeshes("map_indicator.m3g", 1);
            this.mapCrosshairMeshes = this.loadMeshes("map_crosshair.m3g", 1);
        }
        if (this.carMesh2 == null) {
            this.carMesh2 = this.loadMeshes("main_menu_button.m3g", 1)[0];
            this.menuSelectionMesh = this.loadMeshes("main_menu_selection.m3g", 1)[0];
        }
    }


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
        for (int i = 0; i < 10; i++) {
            if (this.images[i] != null) {
                this.images[i] = null;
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
		clearCache();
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
	        if (currentMenu.children[currentMenu.marked].posY != 0)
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
			if (currentMenu.children[currentMenu.marked].posY != 0) {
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
                if ((keys & 0x80) == 0x80 && busy) {
                    showMessage(325);
                }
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
                    if (this.actionPending) {
                        this.actionPending = false;
                        if (this.hasNotice) {
                            this.showText(this.labels[279]);
                            return;
                        }
                    }
                    if (this.hasNotice) {
                        this.hasNotice = false;
                        this.bestScoreSaved = 0;
                        if (this.introStage == 11) {
                            this.setMenu(this.effectGroup);
                            this.currentMenu.level = 20;
                            if (!this.reconnect(false)) {
                                this.setMenu(this.currentMenu.parent);
                                this.resetMenuScroll();
                                return;
                            }
                        }
                        else if (this.currentMenu.level == 25) {
                            try {
                                this.enterSubmenu();
                            }
                            catch (Exception ex) {}
                        }
                    }
                    final Placement child = this.currentMenu.children[this.currentMenu.marked];
                    final int cell = child.posY;
                    if ((cell & 0x20) != 0x0) {
                        try {
                            this.enterSubmenu();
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
                final Placement child = this.currentMenu.children[this.currentMenu.marked];
                final int cell = child.posY;
                if (this.actionPending) {
                    this.actionPending = false;
                    final int prevErr = this.errorCode;
                    this.captureState();
                    if (!this.busy) {
                        this.busy2 = false;
                        this.busy5 = false;
                        if (this.canSend) {
                            this.requestTarget = prevErr;
                            this.phase2 = 1;
                            this.pendingText = null;
                            this.startThread();
                        }
                    }
                    this.progressMenu.parent = this.currentMenu;
                    this.setMenu(this.progressMenu);
                    return;
                }
                if (this.hasNotice) {
                    this.hasNotice = false;
                    final int prevSub = this.errorSub;
                    final String entry = this.entries[this.level.typeId];
                    final int sub = prevSub;
                    this.captureState();
                    if (!this.busy) {
                        this.busy2 = false;
                        this.busy5 = false;
                        if (this.canSend) {
                            this.requestTarget = sub;
                            this.pendingArg = sub;
                            this.phase2 = 9;
                            this.pendingText = entry;
                            this.startThread();
                        }
                    }
                    if (this.currentMenu != this.progressMenu) {
                        this.progressMenu.parent = this.currentMenu;
                    }
                    this.setMenu(this.progressMenu);
                    return;
                }
                if ((cell & 0x400000) != 0x0) {
                    this.soundPlayer.stop();
                    try {
                        midlet.platformRequest(this.catalogUrl);
                        Display.getDisplay(GameScreen.midlet).setCurrent(null);
                        this.exitRequested = true;
                    }
                    catch (Exception ex) {}
                }
                if (this.currentMenu.level == 21) {
                    final int command = this.lastCommand;
                    this.board.setDefaultEntries(command);
                    this.board.clear();
                }
                else if (this.currentMenu.level == 20) {
                    this.board.setDefaultScores();
                    this.board.clear();
                }
                if ((cell & 0x4000) != 0x0) {
                    this.board.tries = child.depth;
                    this.board.clear();
                    this.enterSubmenu();
                    return;
                }
                if (this.actionCode == 324) {
                    this.board.reset();
                    this.updateMenuSelections();
                    this.board.clear();
                    // as at a fresh start: no progress, and the default driver name
                    this.mainGroup.children[0].enabled = false;
                    this.mainGroup.children[1].enabled = false;
                    this.mainGroup.children[2].enabled = true;
                    this.advanceStage();
                    for (int slot = 0; slot < 9; ++slot) {
                        this.chars[slot] = this.board.lastName[slot];
                    }
                    this.resetCharInput();
                    return;
                }
                if (this.actionCode != 11) {
                    if ((cell & 0x1) != 0x0) {
                        this.exitRequested = true;
                    }
                    return;
                }
                this.deleteLanguageRecord();
                this.updateGuarded();
                for (int slot = 0; slot < 9; ++slot) {
                    this.board.lastName[slot] = '\0';
                }
                this.board.clear();
                this.introShown = false;
                this.releaseAll();
                this.currentMenu = this.mainGroup;
                this.gameState = 1;
                this.timeElapsed = 0;
                this.setState2(16384);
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
                this.labels2 = null;
                this.labelIndices = null;
                this.isSpinning = false;
                this.needsRedraw2 = false;
                this.inputMode = 0;
                this.dimColor = this.backgroundColor;
                this.brightColor = this.colorWhite;
                this.stateFlags = 4096;
            }
        }
        else if (this.currentMenu.index == 6) {
            final int key = keys;
            boolean advanced = false;
            final String text = new String(this.chars);
            final String trimmed = text.trim();
            if ((key == 128 || key == 256) && trimmed.length() < 4) {
                final String string = this.labels[349];
                this.previousMode = this.inputMode;
                this.inputMode = 5;
                this.messageTimer = 0;
                this.actionCode = -1;
                this.currentText = string;
                this.lastLineIndex = this.font.wrapLines(this.currentText, 0, this.currentText.length(), this.screenWidth - 40, this.screenWidth / 2, 3, 1, 0);
                this.scrollPos = 0;
                this.messageScrollY = 0;
                return;
            }
            if (this.idleTime < this.clock - 1000 || this.lastKeyCode != key) {
                if (this.charPos < 7 && key != 64) {
                    ++this.charPos;
                    advanced = true;
                }
                this.currentChar = ' ';
                this.charStep = 0;
            }
            this.lastKeyCode = key;
            switch (key) {
                case 32: {
                    this.capsLock = !this.capsLock;
                }
                // falls through: a key without a letter takes back the new position
                default: {
                    if (advanced) {
                        --this.charPos;
                    }
                    return;
                }
                case 65536: {
                    this.cycleKeyChar(0);
                    break;
                }
                case 131072: {
                    this.cycleKeyChar(1);
                    break;
                }
                case 262144: {
                    this.cycleKeyChar(2);
                    break;
                }
                case 524288: {
                    this.cycleKeyChar(3);
                    break;
                }
                case 1048576: {
                    this.cycleKeyChar(4);
                    break;
                }
                case 2097152: {
                    this.cycleKeyChar(5);
                    break;
                }
                case 4194304: {
                    this.cycleKeyChar(6);
                    break;
                }
                case 8388608: {
                    this.cycleKeyChar(7);
                    break;
                }
                case 16777216: {
                    this.cycleKeyChar(8);
                    break;
                }
                case 33554432: {
                    this.cycleKeyChar(9);
                    break;
                }
                case 16: {
                    this.cycleKeyChar(10);
                    break;
                }
                case 64: {
                    if (this.charPos > -1) {
                        this.chars[this.charPos--] = '\0';
                        return;
                    }
                    try {
                        if (this.bestScoreSaved <= 0) {
                            while (this.currentMenu != this.mainGroup) {
                                this.enterSubmenu();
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
                            this.board.currentName[slot2] = '\0';
                            this.board.lastName[slot2] = '\0';
                            this.board.currentName[slot2] = this.chars[slot2];
                            this.board.lastName[slot2] = this.chars[slot2];
                        }
                        this.handleInput();
                    }
                    catch (Exception ex3) {}
                    return;
                }
            }
            if (!this.capsLock && this.currentChar <= 'Z' && this.currentChar >= 'A') {
                this.chars[this.charPos] = (char) (this.currentChar + ' ');
            }
            else {
                this.chars[this.charPos] = this.currentChar;
            }
            this.idleTime = this.clock;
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
		this.setClipBounds(0, 0, this.screenWidth, this.screenHeight);
		graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
		
      Transform transform;
      (transform = new Transform()).postTranslate(0.0F, 0.4759375F, -7.234375F);
      transform.postRotate(this.textLineHeight, 1.0F, 0.0F, 0.0F);
      transform.postRotate(this.heading >> 5, 0.0F, 1.0F, 0.0F);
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


  private void paintCurrentScreen()
  {
    int centerY = this.screenHeight >> 1;
    int centerX = this.screenWidth >> 1;

    // give up waiting after 20 seconds
    if ((super.clock - this.frameState > 20000 ? 1 : 0) == 1) {
      this.busy5 = true;
    } 

    if (this.currentMenu.level == 21) {
      if (this.busy) {
        int x = this.screenWidth - 56;
        int y = 56;
        int track = this.lastCommand;
        int line;
        for (line = 0; line < 5; line++) {
          String name = this.ellipsize(new String(this.board.holders[track][line]).trim(), 35, x, 0);
          String rank = new StringBuffer().append("").append(line + 1).toString();
          this.formatTime(this.board.times[track][line]);
          if (name.length() <= 0 || this.board.times[track][line] == 59999999) {
            name = "-";
            this.text = "-";
          } 
          this.fillRectColor(0, y, x, 14, (line & 1) == 0 ? 4407104 : 0);
          this.fillRectColor(x, y, this.screenWidth - 1 - x, 14, (line & 1) == 0 ? 7762804 : 4539717);
          TextPainter textPainter;
          (textPainter = this.font).drawText(rank, 0, rank.length(), 25, y, 0);
          textPainter.drawText(name, 0, name.length(), 35, y, 0);
          textPainter.drawText(this.text, 0, this.text.length(), x + 28, y, 1);
          y += 14;
        } 
      } else if (this.busy2) {
        int shown = 0;
        int x = this.screenWidth - 56;
        int y = 56;
        int highlightY = 0;
        if (this.recordCount > 0) {
          for (int row = 0; row < 5; row++) {
            String name = "";
            String rank = "";
            int highlighted = 0;
            if (this.currentMenu.level == 21) {
              if (row < this.recordCount && this.nameBuffers[row] != null) {
                name = ellipsize(this.nameBuffers[row], 35, x, 0);
                rank = new StringBuffer().append(rank).append(this.recordIds[row]).toString();
                if (this.difficultyLevel == this.recordIds[row]) {
                  highlighted = 1;
                }
              } else {
                fillRectColor(0, y, x, 14, (row & 1) == 0 ? 4407104 : 0);
                fillRectColor(x, y, this.screenWidth - 1 - x, 14, (row & 1) == 0 ? 7762804 : 4539717);
                String empty = "";
                String rowNumber = new StringBuffer().append(empty).append(row + 1).toString();
                TextPainter emptyPainter;
                (emptyPainter = this.font).drawText(rowNumber, 0, rowNumber.length(), 25, y, 0);
                emptyPainter.drawText("-", 0, "-".length(), 35, y, 0);
                emptyPainter.drawText("-", 0, "-".length(), x, y, 0);
                y += 14;

                continue;
              }
            }

            shown++;
            formatTime((int)this.recordScores[row]);
            fillRectColor(0, y, x, 14, (row & 1) == 0 ? 4407104 : 0);
            fillRectColor(x, y, this.screenWidth - 1 - x, 14, (row & 1) == 0 ? 7762804 : 4539717);
            TextPainter textPainter;
            (textPainter = this.font).drawText(rank, 0, rank.length(), 25, y, 0);
            textPainter.drawText(name, 0, name.length(), 35, y, 0);
            textPainter.drawText(super.text, 0, super.text.length(), x + 28, y, 1);

            if (highlighted != 0 && highlightY == 0) {
              highlightY = y;
            }

            y += 14;
          }

          if (highlightY != 0) {
            int lineHeight = this.font.getLineHeight();
            drawTile(148, 5, highlightY + (lineHeight >> 1) - ((short)(super.spriteSizes[149] & 65535) >> 1));
            fillRectColor(0, highlightY, this.screenWidth, 1, 16777215);
            fillRectColor(0, highlightY + lineHeight - 1, this.screenWidth, 1, 16777215);
          } 
        } 

        if (this.difficultyLevel == 0) {
          if (shown > 0) {
            this.font.drawWrapped(this.labels[96], 0, this.labels[96].length(), this.screenWidth - 16, this.screenWidth >> 1, y, 1, 0, -1, -1);
          }
        }
        else if (this.currentMenu.level == 20) {
          formatNumber(this.labels[95], this.difficultyLevel);
          this.font.drawWrapped(super.text, 0, super.text.length(), this.screenWidth - 16, centerX, y, 1, 0, -1, -1);
        } 

        if (shown == 0) {
          this.font.drawWrapped(this.labels[312], 0, this.labels[312].length(), this.screenWidth - 16, centerX, centerY - 16, 1, 0, -1, -1);
        }
      } else if (this.busy5 || !this.canAdvance) {
        this.font.drawText(this.labels[310], 0, this.labels[310].length(), centerX, centerY, 1);
      } else {
        this.font.drawText(this.labels[308], 0, this.labels[308].length(), centerX, centerY, 1);
      } 
    }

    if (this.currentMenu.level == 22) {
      int textY = (this.screenHeight >> 1) - 15;

      int halfIconWidth = (short)(super.spriteSizes[231] >> 16) >> 1;
      short iconHeight = (short)(super.spriteSizes[231] & 65535);

      if (this.busy2) {
        drawTile(230, (this.screenWidth >> 1) - halfIconWidth, textY - iconHeight - 5);
        formatString(this.labels[269], this.selectedText);
        this.font.drawWrapped(super.text, 0, super.text.length(), this.screenWidth - 16, this.screenWidth >> 1, textY, 1, 0, -1, -1);
      } else {
        drawTile(230, (this.screenWidth >> 1) - halfIconWidth, textY - iconHeight - 5);

        if (this.busy5) {
          this.font.drawText(this.labels[310], 0, this.labels[310].length(), centerX, centerY, 1);
        } else {
          this.font.drawText(this.labels[308], 0, this.labels[308].length(), centerX, centerY, 1);
        } 
      } 
    } 

    if (this.currentMenu.level == 25) {
      int textY = (this.screenHeight >> 2) + 16;

      if (this.busy2) {
        this.font.drawWrapped(this.message, 0, this.message.length(), this.screenWidth - 5, this.screenWidth / 2, textY, 1, 0, this.listOffset, this.listOffset + this.visibleRows);
        // blinking scroll markers when more text lies below or above
        if (this.listOffset + this.visibleRows + 1 < this.lineCount && (super.clock >> 9 & 0x1) == 1) {
          drawFooter(this.screenWidth >> 1, textY + this.visibleRows * 17);
        }
        if (this.listOffset > 0 && (super.clock >> 9 & 0x1) == 1) {
          drawHeader(this.screenWidth >> 1, textY - 4);
        }
      } else if (this.busy5) {
        this.font.drawText(this.labels[310], 0, this.labels[310].length(), centerX, centerY, 1);
      } else {
        this.font.drawText(this.labels[308], 0, this.labels[308].length(), centerX, centerY, 1);
      }
    }

    if (this.currentMenu.level == 24) {
      if (this.busy2) {
        int top = this.screenHeight >> 3;
        this.inputText = this.inputText.trim();

        if (this.inputText.length() > 0) {
          int lineTotal = this.font.wrapLines(this.labels[313], 0, this.labels[313].length(), this.screenWidth - 16, this.screenWidth >> 1, top + 16, 1, 0);
          lineTotal++;
          this.font.drawWrapped(this.labels[313], 0, this.labels[313].length(), this.screenWidth - 16, this.screenWidth >> 1, top + 16, 1, 0, -1, -1);

          String text = new StringBuffer().append("").append(this.inputText).toString();
          this.font.drawWrapped(text, 0, text.length(), this.screenWidth - 16, this.screenWidth >> 1, top + (lineTotal << 4), 1, 0, -1, -1);
        } else {
          this.font.drawWrapped(this.labels[257], 0, this.labels[257].length(), this.screenWidth - 16, this.screenWidth >> 1, centerY, 1, 0, -1, -1);
        } 
      } else if (this.busy5) {
        this.font.drawText(this.labels[310], 0, this.labels[310].length(), centerX, centerY, 1);
      } else {
        this.font.drawText(this.labels[308], 0, this.labels[308].length(), centerX, centerY, 1);
      } 
    }

    if (this.currentMenu.level == 20) {
      if (this.busy) {
        drawCreditsList();
      }
      else if (this.busy2) {
        int shown = 0;
        int x = this.screenWidth - 56;
        int y = 56;
        int highlightY = 0;

        if (this.recordCount > 0) {
          for (int row = 0; row < 5; row++) {
            String name = "";
            String rank = "";
            String score = "";
            int highlighted = 0;

            if (this.currentMenu.level == 20) {
              if (row < this.recordCount && this.nameBuffers[row] != null) {
                name = ellipsize(this.nameBuffers[row], 35, x, 0);
                rank = new StringBuffer().append(rank).append(this.recordIds[row]).toString();
                score = new StringBuffer().append(score).append(this.recordScores[row]).toString();
                if (this.difficultyLevel == this.recordIds[row]) {
                  highlighted = 1;
                }
              } else {
                fillRectColor(0, y, x, 14, (row & 1) == 0 ? 4407104 : 0);
                fillRectColor(x, y, this.screenWidth - 1 - x, 14, (row & 1) == 0 ? 7762804 : 4539717);
                String empty = "";
                String rowNumber = new StringBuffer().append(empty).append(row + 1).toString();
                TextPainter emptyPainter;
                (emptyPainter = this.font).drawText(rowNumber, 0, rowNumber.length(), 25, y, 0);
                emptyPainter.drawText("-", 0, "-".length(), 35, y, 0);
                emptyPainter.drawText("-", 0, "-".length(), x + 28, y, 1);
                y += 14;

                continue;
              }
            }

            shown++;

            fillRectColor(0, y, x, 14, (row & 1) == 0 ? 4407104 : 0);
            fillRectColor(x, y, this.screenWidth - 1 - x, 14, (row & 1) == 0 ? 7762804 : 4539717);
            TextPainter textPainter;
            (textPainter = this.font).drawText(rank, 0, rank.length(), 25, y, 0);
            textPainter.drawText(name, 0, name.length(), 35, y, 0);
            textPainter.drawText(score, 0, score.length(), x, y, 0);

            if (highlighted != 0 && highlightY == 0) {
              highlightY = y;
            }

            y += 14;
          }

          if (highlightY != 0) {
            int lineHeight = this.font.getLineHeight();
            drawTile(148, 5, highlightY + (lineHeight >> 1) - ((short)(super.spriteSizes[149] & 65535) >> 1));
            fillRectColor(0, highlightY, this.screenWidth, 1, 16777215);
            fillRectColor(0, highlightY + lineHeight - 1, this.screenWidth, 1, 16777215);
          } 
        } 

        if (this.difficultyLevel == 0) {
          if (shown > 0) {
            this.font.drawWrapped(this.labels[96], 0, this.labels[96].length(), this.screenWidth - 16, this.screenWidth >> 1, y, 1, 0, -1, -1);
          }
        }
        else if (this.currentMenu.level == 20) {
          formatNumber(this.labels[95], this.difficultyLevel);
          this.font.drawWrapped(super.text, 0, super.text.length(), this.screenWidth - 16, centerX, y, 1, 0, -1, -1);
        } 

        if (shown == 0)
          this.font.drawWrapped(this.labels[312], 0, this.labels[312].length(), this.screenWidth - 16, centerX, centerY - 16, 1, 0, -1, -1); 
      } else if (this.busy5 || !this.canAdvance) {
        this.font.drawText(this.labels[310], 0, this.labels[310].length(), centerX, centerY, 1);
      } else {
        this.font.drawText(this.labels[308], 0, this.labels[308].length(), centerX, centerY, 1);
      } 
    }
  }


  private boolean checkGhostSave()
  {
    boolean missing = false;
    if (this.currentMenu == this.menuIntro) {
      // the per-level bit records that the ghost file was already looked up
      if ((1 << this.level.typeId & this.flags) > 0) {
        missing = (0x1000000 & this.flags) != 0;
      }
      else {
        int typeId = this.level.typeId;
        String name = new String("FFF_Ghost");
        name = new StringBuffer().append(name).append(typeId).toString();
        name = new StringBuffer().append(name).append(".sav").toString();

        boolean found = false;
        String[] recordArr;
        if ((recordArr = RecordStore.listRecordStores()) != null) {
          for (int index = 0; index < recordArr.length; index++) {
            if (recordArr[index].compareTo(name) == 0) {
              found = true;
              break;
            }
          }
        }
        missing = !found;
        if (missing) {
          this.flags |= 16777216;
        }
        this.flags |= 1 << this.level.typeId;
      }
    }

    return !missing;
  }

	
	private void renderFrame() {
		if(suspended) {
			setClipBounds(0, 0, screenWidth, screenHeight);
			fillRectColor(0, 0, screenWidth, screenHeight, 0x000000);
			font.drawWrapped(labels[104], 0, labels[104].length(), screenWidth - 40, screenWidth >> 1, screenHeight >> 1, 5, 0, -1, -1);
			drawCenteredItem(254, 0);
			return;
		}
		if(currentMenu.index == 6)
			if(checkDemoMode())
				return;

		boolean isPromoted = !checkGhostSave();
		setClipBounds(0, 0, screenWidth, screenHeight);
		fillRectColor(0, 0, screenWidth, screenHeight, 0x000000);
		if(currentMenu == menuIntro && isPromoted)
			return;
		if(gameState == 1) {
			fillRectColor(0, 0, screenWidth, screenHeight, 0x000000);
			drawTile(136, 0, 0);
			if(introCounter > 2)
				drawTitle((screenHeight - (screenHeight >> 3) - font.getLineHeight() + 2) + font.getLineHeight());
			introCounter++;
		} else {
			if(gameState != 3)
				return;
			if(stateFlags == 4098 && inputMode != 1) {
				fillRectColor(0, 0, screenWidth, screenHeight, 0x000000);
				try {
					updateGuarded();
					String s;
					switch(languageIndex2) {
					case 0:
						s = "text_eng_credits.txt";
						break;

					case 1:
						s = "text_fre_credits.txt";
						break;

					case 2:
						s = "text_itl_credits.txt";
						break;

					case 3:
						s = "text_ger_credits.txt";
						break;

					case 4:
						s = "text_spn_credits.txt";
						break;

					default:
						s = "text_eng_credits.txt";
						break;
					}
					dimColor = backgroundColor;
					brightColor = colorWhite;
					System.gc();
					labels2 = new String[256];
					labelIndices = new int[256];
					lineCount2 = loadStrings(labels2, s, 256);
					// upper bits hold the alignment flags of a line, the low byte its wrapped line count
					int flags = 0;
					spinTarget = 1;
					for(int j = 0; j < lineCount2; j++) {
						if((flags & 0x500) == 1280)
							flags &= -1281;
						if(labels2[j].length() >= 2) {
							char c = labels2[j].charAt(0);
							if(c == '\\') {
								boolean flag = true;
								switch(labels2[j].charAt(1)) {
								case 'c':
									flags = 256;
									break;

								case 'h':
									flags = 1280;
									break;

								case 'l':
									flags &= -257;
									break;

								case 'a':
									labels2[j] = (new StringBuffer()).append("").append(midlet.getAppProperty("MIDlet-Name")).toString();
									flag = false;
									break;

								case 'n':
									labels2[j] = (new StringBuffer()).append("v").append(midlet.getAppProperty("MIDlet-Version")).toString();
									flag = false;
									break;

								case 'v':
									labels2[j] = (new StringBuffer()).append("").append(midlet.getAppProperty("MIDlet-Vendor")).toString();
									flag = false;
									break;
								}
								if(flag)
									labels2[j] = labels2[j].substring(2);
							}
						}
						flags &= -256;
						int l;
						if((l = font.wrapLines(labels2[j], 0, labels2[j].length(), screenWidth - 8, screenWidth / 2, 0, 1, 0)) < 1)
							l = 1;
						spinTarget += l;
						flags |= l;
						labelIndices[j] = flags;
					}

					isSpinning = true;
					needsRedraw2 = false;
					inputMode = 1;
					spinOffset = 0;
					lineCursor = 0;
				}
				catch(Exception _ex) { }
			} else
			if(inputMode == 1) {
				drawCreditLines();
			} else
			if(busy4) {
				drawMenu(screenHeight);
				int k;
				if(currentMenu != idlePhase && currentMenu != mainGroup) {
					k = 54 + (short)(super.spriteSizes[347] & 0xffff);
					messageScrollY = ((screenHeight - 1) - 20 - k) / font.getLineHeight();
					lastLineIndex = font.wrapLines(currentText, 0, currentText.length(), screenWidth - (margin * 2), margin, k + (short)(super.spriteSizes[235] & 0xffff), 0, 0);
					font.drawWrapped(currentText, 0, currentText.length(), screenWidth - (margin * 2), margin, k + (short)(super.spriteSizes[235] & 0xffff), 0, 0, scrollPos, (scrollPos + messageScrollY) - 1);
				} else {
					k = 1;
					messageScrollY = (screenHeight - 60 - 1) / font.getLineHeight() - 1;
					if(currentText == labels[12]) {
						super.text = "";
						String s1 = new String("");
						String s3 = new String("");
						s1 = (new StringBuffer()).append(s1).append(midlet.getAppProperty("MIDlet-Name")).toString();
						s3 = (new StringBuffer()).append(s3).append(midlet.getAppProperty("MIDlet-Version")).toString();
						formatArgs(currentText, 2, s1, s3, null);
						font.drawWrapped(super.text, 0, super.text.length(), screenWidth - (margin * 2), screenWidth >> 1, 1 + (short)(super.spriteSizes[235] & 0xffff), 1, 0, scrollPos, scrollPos + messageScrollY - 1);
					} else
					if(currentText == labels[131])
						font.drawWrappedLimited(currentText, 0, currentText.length(), screenWidth - (margin * 2), margin, 1 + (short)(super.spriteSizes[235] & 0xffff), 0, 0, scrollPos, (scrollPos + messageScrollY) - 1, 274);
					else
						font.drawWrapped(currentText, 0, currentText.length(), screenWidth - (margin * 2), margin, 1 + (short)(super.spriteSizes[235] & 0xffff), 0, 0, scrollPos, (scrollPos + messageScrollY) - 1);
				}
				if(scrollPos + messageScrollY < lastLineIndex && (super.clock >> 9 & 1) == 1)
					drawFooter(screenWidth >> 1, k + messageScrollY * font.getLineHeight() + 3);
				if(scrollPos > 0 && (super.clock >> 9 & 1) == 1)
					drawHeader(screenWidth >> 1, k);
				drawCenteredItem(262, 1);
				if(scrollPos + messageScrollY < lastLineIndex)
					drawCenteredItem(254, 0);
				if(currentMenu == mainGroup) {
					largeFont.setColor(255, 255, 255);
					drawMenuItem(33);
				} else
				if(currentMenu == idlePhase) {
					largeFont.setColor(255, 255, 255);
					int i1 = currentMenu.children[currentMenu.marked].posX;
					if(i1 == 108)
						i1 = 106;
					if(i1 == 107)
						i1 = 105;
					drawMenuItem(i1);
				}
			} else {
				if(currentMenu == null)
					return;
				setClipBounds(0, 0, screenWidth, screenHeight);
				drawMenu(screenHeight);
				if(inputMode != 4 && inputMode != 5)
					paintCurrentScreen();
				int itemFlags = currentMenu.children[currentMenu.marked].posY;
				setClipBounds(0, 0, screenWidth, screenHeight);
				if(currentMenu == creditsMenu) {
					drawCenteredItem(254, 0);
					if(charPos >= 0)
						drawCenteredItem(174, 1);
					else
					if(bestScoreSaved <= 0)
						drawCenteredItem(262, 1);
				} else
				if(currentMenu == menuRace && currentMenu.marked == 1)
					drawCenteredItem(262, 1);
				else
				if(inputMode == 4 || currentMenu == confirmMenu) {
					drawCenteredItem(254, 0);
					drawCenteredItem(166, 1);
				} else
				if(currentMenu.children[currentMenu.marked].posY != 0) {
					if(currentMenu.level != 25 && currentMenu.level != 24 && currentMenu.level != 20 && currentMenu.level != 21 && currentMenu.level != 22 && currentMenu != firstScreen && currentMenu != infoMenu && currentMenu != detailMenu && !busy4) {
						drawCenteredItem(254, 0);
						drawCenteredItem(262, 1);
					}
					if(currentMenu == mainGroup && !busy4)
						drawCenteredItem(258, 1);
					else
					if(currentMenu.level == 22) {
						if(!isIdle())
							drawCenteredItem(254, 0);
					} else
					if(currentMenu.level == 20) {
						if(!isIdle() || busy)
							if(introStage == 11 && currentMenu.level == 20)
								drawCenteredItem(254, 0);
							else
								drawCenteredItem(262, 1);
					} else
					if(currentMenu.level == 21) {
						if(!isIdle() || busy)
							drawCenteredItem(262, 1);
					} else
					if(currentMenu.level == 24) {
						if(!isIdle())
							drawCenteredItem(262, 1);
					} else
					if(currentMenu.level == 25 && !isIdle())
						drawCenteredItem(254, 0);
				} else
				if(currentMenu.level == 25 || currentMenu.level == 24 || currentMenu.level == 20 || currentMenu.level == 21 || currentMenu.level == 22) {
					if(!isIdle())
						drawCenteredItem(262, 1);
				} else
					drawCenteredItem(262, 1);
				boolean flag3 = true;
				if(currentMenu.level == 20 || currentMenu.level == 24 || currentMenu.level == 23 || currentMenu.level == 22 || currentMenu.level == 21)
					flag3 = true;
				else
				if(currentMenu.level == 25)
					flag3 = false;
				if(inputMode == 4 || currentMenu == creditsMenu || currentMenu == confirmMenu)
					flag3 = false;
				if(flag3) {
					largeFont.setColor(255, 255, 255);
					drawMenuItem(currentMenu.index);
				}
				int y = 31;
				int textX = screenWidth >> 1;
				if(currentMenu == menuGroup || currentMenu == gridMenu || currentMenu == menuConfirm) {
					int j1 = currentMenu.childCount;
					if(j1 > 5)
						j1 = 5;
					int j2 = 0;
					if(j1 > 1)
						j2 = (j1 << 8) / 512 * 3584 >> 8;
					y = (screenHeight >> 1) - 10 - j2;
				}
				if(currentMenu == creditsMenu && inputMode != 5) {
					int titleY = screenHeight - largeFont.getLineHeight() >> 1;
					drawTile(230, screenWidth - (short)(super.spriteSizes[231] >> 16) - (short)(super.spriteSizes[230] >> 16) >> 1, titleY - 32);
					int titleWidth = largeFont.measureWidth(labels[6], 0, labels[6].length());
					textX = (screenWidth - titleWidth) >> 1;
					largeFont.drawText(labels[6], 0, labels[6].length(), screenWidth >> 1, titleY, 1);
					y = titleY + (largeFont.getLineHeight() + 2);
					fillRectColor(0, y, screenWidth, 1, 0xffffff);
					fillRectColor(0, y + font.getLineHeight() + 6, screenWidth, 1, 0xffffff);
					y += 3;
					font.setRgb(brightColor);
					String name = (new String(chars)).trim();
					int k1 = name.length();
					font.setRgb(colorWhite);
					font.drawText(name, 0, name.length(), screenWidth >> 1, y, 1);
					if(idleTime > super.clock - 1000)
						k1--;
					if(k1 < 0)
						k1 = 0;
					if(k1 >= 7) // the cursor stays under the last character of a full-length name
						k1 = 7;
					int cursorOffset = font.measureWidth(name, 0, k1);
					if((super.clock >> 9 & 1) != 0) {
						fillRectColor((screenWidth + cursorOffset >> 1) - 1, y + font.getLineHeight(), 8, 1, 0xffffff);
					}
				}
				if(inputMode != 4 && (currentMenu == menuRace || currentMenu == firstScreen) || currentMenu == idlePhase || currentMenu == menuGroup || currentMenu == gridMenu || currentMenu == menuConfirm) {
					int visibleRows;
					if(currentMenu == menuConfirm)
						visibleRows = (screenHeight - 60 - 53) / 19;
					else
						visibleRows = (screenHeight - 60 - 53) / 16;
					firstVisibleIndex = 0;
					if(currentMenu.marked > visibleRows / 2)
						firstVisibleIndex = currentMenu.marked - visibleRows / 2;
					if(firstVisibleIndex > currentMenu.childCount - visibleRows)
						firstVisibleIndex = currentMenu.childCount - visibleRows;
					if(firstVisibleIndex > currentMenu.marked)
						firstVisibleIndex = currentMenu.marked;
					if(firstVisibleIndex < 0)
						firstVisibleIndex = 0;
					int count = currentMenu.childCount;
					int drawn = 0;
					int selectedY = 0;
					if(currentMenu == firstScreen || currentMenu == menuRace || currentMenu == idlePhase || currentMenu == menuConfirm)
						y = 59;
					if((super.clock >> 9 & 1) == 1 && (currentMenu == menuConfirm || currentMenu == idlePhase)) {
						short arrowWidth = (short)(super.spriteSizes[235] >> 16);
						int arrowX = screenWidth - arrowWidth - 2;
						if(firstVisibleIndex != 0)
							drawHeader(arrowX, y + 2);
						if(firstVisibleIndex + visibleRows < currentMenu.childCount && count > 0)
							if(currentMenu == menuConfirm)
								drawFooter(arrowX, (y + (visibleRows - 1) * 19) + 2);
							else
								drawFooter(arrowX, (y + (visibleRows - 1 << 4)) + 2);
					}
					for(int i = firstVisibleIndex; i < count && drawn < visibleRows && i < count; i++) {
						if(!currentMenu.children[i].enabled)
							continue;
						int labelIndex = currentMenu.children[i].posX;
						if(currentMenu == menuConfirm)
							drawIcon(currentMenu.children[i].depth, 20, y);
						if(i != currentMenu.marked) {
							font.setRgb(dimColor);
							if(currentMenu == menuConfirm)
								font.drawText(labels[labelIndex], 0, labels[labelIndex].length(), 57, y, 0);
							else
								font.drawText(labels[labelIndex], 0, labels[labelIndex].length(), textX, y + 2, 1);
						} else {
							if(currentMenu == menuConfirm) {
								font.setRgb(brightColor);
								font.drawText(labels[labelIndex], 0, labels[labelIndex].length(), 57, y, 0);
							} else {
								largeFont.setRgb(brightColor);
								largeFont.drawText(labels[labelIndex], 0, labels[labelIndex].length(), textX, y, 1);
							}
							selectedY = y;
						}
						if(currentMenu == menuConfirm)
							y += 19;
						else
							y += 16;
						drawn++;
					}

					if(currentMenu == menuConfirm) {
						drawTile(148, 1, selectedY + 2);
						fillRectColor(0, (selectedY - 2) - 1, screenWidth, 1, 0xffffff);
						fillRectColor(0, (selectedY + 19) - 2, screenWidth, 1, 0xffffff);
					} else {
						fillRectColor(0, (selectedY - 2) + 1, screenWidth, 1, 0xffffff);
						fillRectColor(0, ((selectedY + 19) - 2) - 1, screenWidth, 1, 0xffffff);
					}
					if((itemFlags & 0x800) != 0) {
						String label = (new StringBuffer()).append(labels[287]).append(": ").toString();
						int labelLength = label.length();
						int labelWidth = largeFont.measureWidth(label, 0, labelLength);
						int valueX = (screenWidth + labelWidth) >> 1;
						String value = (new StringBuffer()).append("").append(super.soundLevel).toString();
						largeFont.setRgb(colorWhite);
						int valueWidth = largeFont.measureWidth(value, 0, value.length());
						largeFont.drawText(value, 0, value.length(), valueX + (short)(super.spriteSizes[239] >> 16), selectedY - 1, 0);
						if(super.soundLevel > 0) {
							font.getLineHeight();
							if((super.clock >> 8 & 1) == 1)
								drawTile(242, valueX, selectedY + 3);
						}
						if(super.soundLevel < 5 && (super.clock >> 8 & 1) == 1)
							drawTile(238, valueX + valueWidth + (short)(super.spriteSizes[243] >> 16), selectedY + 3);
					}
				} else {
					int count = currentMenu.childCount;
					if(currentMenu.level == 20 || currentMenu.level == 24 || currentMenu.level == 25 || currentMenu.level == 22 || currentMenu.level == 21)
						count = 0;
					if(inputMode == 4 || currentMenu == creditsMenu || currentMenu == confirmMenu)
						count = 0;
					for(int i = firstVisibleIndex; i < count; i++) {
						if(!currentMenu.children[i].enabled && currentMenu != infoMenu && currentMenu != detailMenu) {
							if(i == currentMenu.marked)
								selectNext();
							continue;
						}
						if(i != currentMenu.marked)
							largeFont.setRgb(dimColor);
						else {
							int rowY = (screenHeight >> 1) + 8;
							fillRectColor(0, rowY, screenWidth, 1, 0xffffff);
							fillRectColor(0, rowY + font.getLineHeight() + 6, screenWidth, 1, 0xffffff);
							rowY += 3;
							largeFont.setRgb(brightColor);
							if(currentMenu == infoMenu || currentMenu == detailMenu) {
								int textWidth = largeFont.measureWidth(labels[currentMenu.children[i].posX], 0, labels[currentMenu.children[i].posX].length());
								int l6 = textWidth + (short)(super.spriteSizes[185] >> 16);
								short i6 = (short)(super.spriteSizes[267] >> 16);
								if(currentMenu.children[i].enabled) {
									largeFont.drawText(labels[currentMenu.children[i].posX], 0, labels[currentMenu.children[i].posX].length(), ((screenWidth - l6) >> 1) + (short)(super.spriteSizes[185] >> 16), rowY, 0);
									drawIcon(currentMenu.marked, ((screenWidth - l6) >> 1) - 5, rowY - 1);
									drawCenteredItem(254, 0);
									drawCenteredItem(262, 1);
								} else {
									largeFont.drawText(labels[currentMenu.children[i].posX], 0, labels[currentMenu.children[i].posX].length(), (((screenWidth - l6) - i6) >> 1) + (short)(super.spriteSizes[185] >> 16), rowY, 0);
									drawTile(266, (((screenWidth - l6) - i6) >> 1) + l6, rowY - 1);
									drawIcon(currentMenu.marked, (((screenWidth - l6) - i6) >> 1) - 5, rowY - 1);
									drawCenteredItem(262, 1);
								}
							} else {
								int textWidth;
								if((textWidth = largeFont.measureWidth(labels[currentMenu.children[i].posX], 0, labels[currentMenu.children[i].posX].length())) > screenWidth) {
									// labels wider than the screen scroll back and forth
									int scrollLimit = textWidth - (screenWidth - 30) >> 1 << 16;
									int scrolledX = (screenWidth >> 1) + (scrollOffset >> 16);
									largeFont.drawText(labels[currentMenu.children[i].posX], 0, labels[currentMenu.children[i].posX].length(), scrolledX, rowY, 1);
									int k2 = (30 * frameDelta2 << 16) / 1000;
									if(scrollForward) {
										scrollOffset += k2;
										if(scrollOffset > scrollLimit)
											scrollForward = !scrollForward;
									} else {
										scrollOffset -= k2;
										if(scrollOffset < -scrollLimit)
											scrollForward = !scrollForward;
									}
								} else {
									largeFont.drawText(labels[currentMenu.children[i].posX], 0, labels[currentMenu.children[i].posX].length(), screenWidth / 2, rowY, 1);
								}
							}
							if((super.clock >> 7 & 7) != 0 && inputMode != 4 && inputMode != 5 && inputMode != 6) {
								int j3 = (screenHeight >> 1) + 8 - (short)(super.spriteSizes[149] & 0xffff) - 4;
								if(currentMenu != mainGroup)
									j3 = screenHeight / 3 + 2;
								drawTile(152, 2, j3);
								drawTile(148, (screenWidth - (short)(super.spriteSizes[149] >> 16)) - 2, j3);
							}
						}
					}

				}
			}
		}
		if(inputMode == 4 || inputMode == 5 || inputMode == 6) {
			int top = (screenHeight >> 1) - 40;
			drawTile(230, screenWidth - (short)(super.spriteSizes[231] >> 16) >> 1, top);
			int textY = top + ((short)(super.spriteSizes[231] & 0xffff) + font.getLineHeight());
			font.drawWrapped(currentText, 0, currentText.length(), screenWidth - (margin * 2), screenWidth >> 1, textY, 1, 0, -1, -1);
			if(logoShown && currentText == labels[100]) {
				drawTile(356, (screenWidth - 16) >> 1, (screenHeight >> 1) + 35);
				inputMode = 0;
			}
		}
		drawMenuScene();
		if(hasPendingLevel && autoSaveTime < timeElapsed) {
			drawTile(356, (screenWidth >> 1) - (short)(super.spriteSizes[357] >> 16), (screenHeight >> 1) - (short)(super.spriteSizes[357] & 0xffff));
			alertShown = true;
		}
	}

	

	private void drawSeparator(int y) {
		int h = largeFont.getLineHeight();
		drawTile(148, 5, y + (h >> 1) - ((short)(super.spriteSizes[149] & 0xffff) >> 1));
		fillRectColor(0, y, screenWidth, 1, 0xffffff);
		fillRectColor(0, y + h, screenWidth, 1, 0xffffff);
	}


	private void drawIcon(int i, int x, int y) {
		switch(i) {
		case 0:
			drawTile(200, x, y);
			break;

		case 1:
			drawTile(196, x, y);
			break;

		case 2:
			drawTile(204, x, y);
			break;

		case 3:
			drawTile(212, x, y);
			break;

		case 4:
			drawTile(224, x, y);
			break;

		case 5:
			drawTile(192, x, y);
			break;

		case 6:
			drawTile(188, x, y);
			break;

		case 7:
			drawTile(184, x, y);
			break;

		default:
			drawTile(200, x, y);
			break;
		}
	}


	// Draws the credits rising from the bottom of the screen, headings bright, names dim.
	private void drawCreditLines() {
		fillRectColor(0, 0, screenWidth, screenHeight, 0x000000);
		int y = screenHeight + (spinOffset >> 8) - lineCursor * spinLimit;
		for(int j = 0; j < lineCount2; j++) {
			int flags = labelIndices[j];
			boolean centred = (flags & 0x100) != 0;
			font.setRgb((flags & 0x400) != 0 ? brightColor : dimColor);
			font.drawWrapped(labels2[j], 0, labels2[j].length(), screenWidth - 8, centred ? screenWidth >> 1 : 4, y, centred ? 1 : 0, quarterLines, -1, -1);
			y += (flags & 0xff) * spinLimit;
		}
	}

	private void drawCreditsList() {
		int i = (screenWidth - 28) - 28;
		int j = 56;
		for(int k = 0; k < 5; k++) {
			String name = new String(board.scoreNames[k]);
			String s = new String("");
			String s1 = new String("");
			s1 = (new StringBuffer()).append(s1).append(board.scores[k]).toString();
			s = (new StringBuffer()).append(s).append(k + 1).toString();
			String s2 = ellipsize(name.trim(), 35, i, 0);
			String shown = s2;
			if(s2.length() <= 0) {
				shown = "-";
				s1 = "-";
			}
			fillRectColor(0, j, i, 14, (k & 1) == 0 ? 0x433F40 : 0);
			fillRectColor(i, j, (screenWidth - 1) - i, 14, (k & 1) == 0 ? 0x767374 : 0x454545);
			font.drawText(s, 0, s.length(), 25, j, 0);
			font.drawText(shown, 0, shown.length(), 35, j, 0);
			font.drawText(s1, 0, s1.length(), i + 28, j, 1);
			j += 14;
		}

	}


   private void initPieces() {
      this.actors[0].isPlayer = true;
      this.actors[0].disabled = false;
      this.actors[0].wheelRadius = 200;
      int[] i = new int[5];

      int n;
      for(n = 0; n < i.length; ++n) {
         i[n] = -1;
      }

      for(n = 0; n < 4; ++n) {
         this.actors[n].disabled = true;
      }

      if (i[0] == -1) {
         i[0] = this.board.tries;
      }

      if (i[0] <= 255) {
         this.actors[0].renderer.setKeys(this.board.tallies[i[0]]);
      } else {
         this.actors[0].renderer.resetKeys(i[0]);
      }

      this.actors[0].renderer.loadCar(i[0] & 255, false, false, false);
      this.actors[0].setDifficulty(i[0] & 255);
      this.actors[0].isPlayer = true;
      this.actors[0].disabled = false;
      this.actors[0].wheelRadius = 200;

      for(n = 1; n < this.level.depthLevel + 1; ++n) {
         this.initActor(n, this.actors[n].nodeCount - 2);
      }

      for(n = 1; n < this.level.depthLevel + 1; ++n) {
         this.actors[n].isPlayer = false;
         this.actors[n].disabled = false;
         i[n] = this.aiTargets[n];
         if (i[n] == -1) {
            i[n] = Math.abs(this.random.nextInt()) % 2;
         }

         if (i[n] <= 255) {
            this.actors[n].renderer.resetKeys(-1);
         } else {
            this.actors[n].renderer.resetKeys(i[n]);
         }

         this.actors[n].renderer.loadCar(i[n] & 255, false, true, false);
         this.actors[n].setDifficulty(i[n] & 255);
         // opponents further back in the grid get a slightly higher speed share
         this.actors[n].baseSpeed = this.actors[n].baseSpeed * (256 - (4 - n << 3)) >> 8;
         int speedScale = 200;
         if (this.level.typeId == this.kindMountain) {
            speedScale = 220;
         } else if (this.level.typeId == this.kindDesert) {
            speedScale = 200;
         } else if (this.level.typeId == this.bestIndex) {
            speedScale = 220;
         }

         this.actors[n].baseSpeed = this.actors[n].baseSpeed * speedScale >> 8;
         this.actors[n].maxWheelSlip = 4000;
         this.actors[n].dampingRate = this.actors[n].dampingRate * 13 >> 3;
         this.actors[n].rubberBand = 1000;
      }

   }


   private void loadGame() {
      try {
         int spriteId = this.level.spriteId;
         if (spriteId != -1) {
            this.animTable = super.tableFor(spriteId);
            this.markerCount = super.countFor(spriteId);
         }

         this.markerState = new int[this.markerCount * 3];

         for(int n = 0; n < this.markerCount; ++n) {
            this.markerState[n * 3] = 1;
            this.markerState[n * 3 + 1] = 500000000;
            this.markerState[n * 3 + 2] = 0;
         }

         for(int n = 0; n < 4; ++n) {
            this.actors[n].reset(n);
            this.actors[n].setTrack(this.vertexIndices, this.originX, this.averageStep);
            this.actors[n].disabled = true;
            this.actors[n].setDifficulty(0);
            if (this.level.typeId != this.kindCity && this.level.typeId != this.kindSnow) {
               if (this.level.typeId == this.bestIndex) {
                  this.actors[n].setVariant(3);
               } else if (this.level.typeId == this.kindDesert) {
                  this.actors[n].setVariant(2);
               } else {
                  this.actors[n].setVariant(0);
               }
            } else {
               this.actors[n].setVariant(1);
            }
         }

         this.ghostActor.reset(-1);
         this.ghostActor.setTrack(this.vertexIndices, this.originX, this.averageStep);
         this.scrollStep = this.actors[0].nodeCount / 3 + 1;
         if (this.level.width == 7) {
            ScoreProfile profile = this.board;
            int trackType = this.level.typeId;
            if (!profile.game.paused2) {
               GameScreen owner = profile.game;
               owner.cellCount = 0;
               owner.baseY = 0;
               owner.animationTick = Integer.MAX_VALUE;
               String storeName = "FFF_Ghost" + trackType + ".sav";
               RecordStore store = null;

               try {
                  store = RecordStore.openRecordStore(storeName, false);
                  byte[] record;
                  if (store.getNumRecords() == 1 && (record = store.getRecord(1)) != null) {
                     // the first int is the format version
                     if (profile.readInt(record, 0) == 1) {
                        owner.cellCount = profile.readInt(record, 4);
                        owner.baseY = profile.readInt(record, 8);
                        owner.animationTick = owner.baseY;
                        owner.bestA = profile.readInt(record, 12);
                        owner.bestB = profile.readInt(record, 16);
                        owner.bestC = profile.readInt(record, 20);
                        // after the six header ints come the seven tracks, one byte per entry each
                        int pos = 24;

                        for(int n = 0; n < owner.cellCount; ++n) {
                           owner.tileData[n] = record[pos++];
                        }

                        for(int n = 0; n < owner.cellCount; ++n) {
                           owner.cellLayer2[n] = record[pos++];
                        }

                        for(int n = 0; n < owner.cellCount; ++n) {
                           owner.cellLayer3[n] = record[pos++];
                        }

                        for(int n = 0; n < owner.cellCount; ++n) {
                           owner.pitchTrack[n] = record[pos++];
                        }

                        for(int n = 0; n < owner.cellCount; ++n) {
                           owner.rollTrack[n] = record[pos++];
                        }

                        for(int n = 0; n < owner.cellCount; ++n) {
                           owner.buffer[n] = record[pos++];
                        }

                        for(int n = 0; n < owner.cellCount; ++n) {
                           owner.cellLayer7[n] = record[pos++];
                        }
                     }
                  }
               } catch (RecordStoreFullException ex) {
                  owner.cellCount = 0;
                  owner.baseY = 0;
                  owner.animationTick = Integer.MAX_VALUE;
                  owner.finished3 = true;
               } catch (RecordStoreException ex) {
                  owner.cellCount = 0;
                  owner.baseY = 0;
                  owner.animationTick = Integer.MAX_VALUE;
               } finally {
                  if (store != null) {
                     try {
                        store.closeRecordStore();
                     } catch (Exception ex) {
                     }
                  }
               }
            }

            this.restoreState();
         } else {
            this.initPieces();
         }
      } catch (Exception ex) {
      }

   }


   private void clearTables() {
      this.markerCount = 0;
      if (this.animTable != null) {
         this.animTable = null;
         this.animTable = null;
      }

      this.markerState = null;
      this.markerState = null;
   }


   private void drawHud() {
      this.setClipBounds(0, 0, this.screenWidth, this.screenHeight);
      this.fillRectColor(0, 0, this.screenWidth, this.screenHeight, 0);
      this.drawTile(270, 84 - (short)(super.spriteSizes[271] >> 16) >> 1, 53 - (short)(super.spriteSizes[271] & 0xffff) >> 1);
      int textY = (this.screenHeight >> 1) - 40;
      this.font.setColor(255, 255, 255);
      int frameWidth = (this.screenWidth * 205 >> 8) + 4;
      int barY = this.screenHeight - 16;
      int frameX = this.screenWidth - frameWidth >> 1;
      int barWidth = this.screenWidth * 205 >> 8;
      int fillY = barY + 1 + 1;
      int fillX = frameX + 1 + 1;
      if (316 == this.introTimer) {
         this.font.drawWrappedLimited(this.labels[this.introTimer], 0, this.labels[this.introTimer].length(), this.screenWidth - 40, this.screenWidth >> 1, textY, 1, 0, -1, -1, 274);
      } else {
         this.font.drawWrapped(this.labels[this.introTimer], 0, this.labels[this.introTimer].length(), this.screenWidth - 40, this.screenWidth >> 1, textY, 1, 0, -1, -1);
      }

      this.font.drawText(this.labels[97], 0, this.labels[97].length(), this.screenWidth >> 1, barY - this.font.getLineHeight(), 1);
      this.drawRectColor(frameX, barY, frameWidth, 8, 16777215);
      // progress: whole steps out of 7, plus the fraction of the current step
      int stepProgress = Math.max(0, this.bonus);
      this.drawRectColor(fillX, fillY, this.pendingAction * barWidth / 7 + stepProgress * barWidth / 28672, 4, 16777215);
      this.fillRectColor(fillX, fillY, this.pendingAction * barWidth / 7 + stepProgress * barWidth / 28672, 4, 16777215);
      if (this.pendingAction < 0) {
         ++this.pendingAction;
      }
   }


   private void startWorker() {
      this.dirty = false;
      this.busy3 = false;
      this.updateGuarded();
      this.pendingAction = -1;
      this.bonus = -1;
      this.keyState = 0;
      this.introTimer = 0;
      if (this.level.width == 0 && this.delayTicks == 2) {
         this.delayTicks = 3;
      }

      if (this.delayTicks == 3 && this.level.typeId != this.kindCoast && this.level.typeId != this.kindCity && this.level.typeId != this.bestIndex) {
         this.delayTicks = 4;
      }

      switch(this.delayTicks) {
      case 0:
         this.introTimer = 316;
         break;
      case 1:
         this.introTimer = 317;
         break;
      case 2:
         this.introTimer = 319;
         break;
      case 3:
         this.introTimer = 321;
         break;
      case 4:
         this.introTimer = 316;
      }

      this.delayTicks = (this.delayTicks + 1) % 5;
      Thread worker = new Thread(new ProgressTicker(this));
      worker.setPriority(10);
      worker.start();
   }


   private void stopAll(boolean stopMidi) {
      try {
         super.soundPlayer.stop();
         this.stopAllSounds();
         this.loadSound(403);
         if (super.soundLevel > 0) {
            this.playSound(403);
         }
      } catch (Exception ex) {
      }

   }


   private void releaseResources() {
      super.soundPlayer.stop();
   }


   private void loadModel(String name, int resourceId) {
      if (resourceId != -1 && name != null) {
         if (this.meshes2 != null) {
            this.meshes2 = null;
         }

         if (this.meshData != null) {
            this.meshData = null;
         }

         this.meshes2 = this.loadMeshes(name, 0);
         int handle = super.openResource(resourceId);
         this.meshCount = super.readShort(handle);
         this.meshData = new int[this.meshCount * 7];

         for(int n = 0; n < this.meshCount; ++n) {
            int minX = super.readShort(handle) << 3;
            int maxX = super.readShort(handle) << 3;
            int minY = super.readShort(handle) << 3;
            int maxY = super.readShort(handle) << 3;
            int centerX = maxX + minX >> 1;
            int centerY = maxY + minY >> 1;
            this.meshData[n * 7] = minX;
            this.meshData[n * 7 + 1] = maxX;
            this.meshData[n * 7 + 2] = minY;
            this.meshData[n * 7 + 3] = maxY;
            this.meshData[n * 7 + 4] = centerX;
            this.meshData[n * 7 + 5] = centerY;
            int spanX = maxX - minX >> 8;
            int spanY = maxY - minY >> 8;
            this.meshData[n * 7 + 6] = spanX * spanX + spanY * spanY;
         }

         super.closeResource(resourceId);
      }
   }


   private void restoreState() {
      this.actors[0].isPlayer = true;
      this.actors[0].disabled = false;
      this.actors[0].wheelRadius = 200;

      for(int n = 0; n < 4; ++n) {
         this.actors[n].disabled = true;
      }

      if (this.choices[0] < 0) {
         this.choices[0] = this.board.tries;
      }

      if (this.choices[0] <= 255) {
         this.actors[0].renderer.setKeys(this.board.tallies[this.choices[0]]);
         this.ghostActor.renderer.setKeys(this.board.tallies[this.choices[0]]);
      } else {
         this.actors[0].renderer.resetKeys(this.choices[0]);
      }

      this.actors[0].renderer.loadCar(this.choices[0] & 255, false, false, false);
      this.actors[0].setDifficulty(this.choices[0] & 255);
      this.actors[0].isPlayer = true;
      this.actors[0].disabled = false;
      this.actors[0].wheelRadius = 200;

      for(int n = 1; n < 6; ++n) {
         this.choices[n] = (n + this.choices[0]) % 6;
      }

      this.ghostActor.renderer.loadCar(this.choices[0], false, false, false);
      this.ghostActor.renderer.updateTexture(true);
      this.ghostActor.setDifficulty(this.choices[0] & 255);
      this.hitCount = 0;
      this.mapHeight = 0;
      this.missCount = 0;
      if (this.cellCount != 0 && this.gameOver) {
         this.ghostActor.wheelRadius = 200;
         this.ghostActor.disabled = false;
         this.ghostActor.respawnFlag = false;
         this.ghostActor.raceStarted = false;
         this.ghostActor.ghostMode = true;
         this.ghostActor.lapMarker = 0;
         this.baseY = 0;
         this.hudState = 0;
         this.offsetX = this.bestA;
         this.bonusTimer = this.bestB;
         this.cameraX2 = this.bestC;
      }

   }


  private void updatePhysics(int delta)
  {
    if (this.busy3) {
      enterState();
      this.busy3 = false;
    }
    int elapsed = delta;
    this.elapsedTotal += elapsed;
    if (delta > 200) {
      delta = 200;
    }
    this.health -= delta;
    if (this.health < 0) {
      this.health = 0;
    }
    if (this.damage > 0) {
      delta /= 3;
      this.damage -= delta;
      if (this.damage < 0) {
        this.damage = 0;
      }
      resetCameraPreset();
    }
    if ((this.keyState & 0x10000) == 65536) {
      if (this.baseTime > 10100) {
        this.elapsedMs++;
        if (this.elapsedMs >= 2) {
          this.elapsedMs = 0;
        }
      } else {
        this.elapsedMs = 0;
      }
      resetCameraPreset();
      this.keyState &= 0xFFFEFFFF;
    }
    if (delta != 0) {
      int inverseDelta = 65536 / delta;
      // insertion sort of the racers by their rank key
      for (int idx = 1; idx < 5; idx++) {
        int key = this.rankedRacers[idx].rankDelta;
        Car tmp = this.rankedRacers[idx];
        int pos = idx;
        while (this.rankedRacers[pos - 1].rankDelta > key) {
          this.rankedRacers[pos] = this.rankedRacers[pos - 1];
          if (--pos <= 0) {
            break;
          }
        }
        this.rankedRacers[pos] = tmp;
      }
      for (int idx = 0; idx < 6; idx++) {
        Car car = this.aiRacers[idx];
        int step = delta;
        car.rideHeight = Math.abs(car.posX - car.screen.carX) + Math.abs(car.posY - car.screen.carZ);
        if (car.respawnFlag) {
          car.rideHeight >>= 2;
        }
        car.pitch += car.spinX * step;
        car.roll += car.spinY * step;
        if (car.contactCount >= 2) {
          car.yaw += car.lateralSpeed * step;
        } else {
          car.yaw += car.lateralSpeed * step >> 1;
        }
        if (car.frozen) {
          car.penaltyCount += car.spinX * step;
          car.penaltyTimer += car.lateralSpeed * step;
          if (Math.abs(car.penaltyCount) > Math.abs(16777216)) {
            car.frozen = false;
            car.penaltyCount = 0;
            car.screen.cameraLocked = false;
          } else if (Math.abs(car.penaltyCount) > Math.abs(6553600)) {
            car.velZ -= 5000 * step >> 10;
            if (car.height < 10) {
              car.velZ = 0;
            }
          } else {
            car.height += car.velZ * step >> 10;
          }
          if (Math.abs(car.penaltyTimer) > Math.abs(16777216)) {
            car.frozen = false;
            car.penaltyTimer = 0;
            car.screen.cameraLocked = false;
          }
          if (car.roll > 1048576) {
            car.roll = 1048576;
          } else if (car.roll < -1048576) {
            car.roll = -1048576;
          }
        }
        car.updateTransform();
        if (car.pitch > 2097152) {
          car.pitch = 2097152;
        } else if (car.pitch < -2097152) {
          car.pitch = -2097152;
        }
        if (car.roll > 2097152) {
          car.roll = 2097152;
        } else if (car.roll < -2097152) {
          car.roll = -2097152;
        }
      }
      if (this.baseTime < 15100) {
        for (int idx = 0; idx < 5; idx++) {
          this.rankedRacers[idx].velX = 0;
          this.rankedRacers[idx].velY = 0;
          this.rankedRacers[idx].wallBounce = 0;
        }
      } else {
        if (this.actors[0].nearestNode < 2 && this.actors[0].reversed) {
          this.actors[0].placeAtNode(2);
          this.actors[0].placeWheels(2);
          this.actors[0].reversed = false;
        }
        if (this.level.width == 0) {
          if (this.animating) {
            this.countdownTimer += delta;
            if (this.checkpointIndex <= this.actors[0].checkpointIndex && this.countdownTimer > 0) {
              int interval = 1000 / this.ghostDistance;
              initActor(++this.checkpointIndex, this.actors[0].nearestNode + interval);
            }
          }
        }
        for (int idx = 0; idx < 6; idx++) {
          if (!this.rankedRacers[idx].raceStarted) {
            this.aiRacers[idx].updateFrame(delta, 65536 / delta);
          }
        }
      }
      for (int first = 0; first < 5; first++) {
        if (!this.rankedRacers[first].disabled && this.rankedRacers[first].rideTimer <= 2000 && !this.rankedRacers[first].raceStarted) {
          for (int second = first + 1; second < 6; second++) {
            if (!this.rankedRacers[second].disabled && this.rankedRacers[second].rideTimer <= 2000 && !this.rankedRacers[second].raceStarted && Math.abs(this.rankedRacers[first].posX - this.rankedRacers[second].posX) < 4000 && Math.abs(this.rankedRacers[first].posY - this.rankedRacers[second].posY) < 4000 && Math.abs(this.rankedRacers[first].posY - this.rankedRacers[second].posY) < 1000) {
              this.rankedRacers[first].collideWith(this.rankedRacers[second], delta, inverseDelta);
            }
          }
        }
      }
      for (int idx = 0; idx < 6; idx++) {
        if (!this.rankedRacers[idx].raceStarted) {
          this.aiRacers[idx].simulate(delta, inverseDelta);
        }
      }
      if (this.baseTime > 15100) {
        for (int idx = 0; idx < 6; idx++) {
          Car car = this.aiRacers[idx];
          int step = delta;
          if (car.ghostMode) {
            // follow the spline of the stored ghost path
            car.screen.baseY += step;
            int nextPos;
            while (car.lapMarker < car.screen.pointCount - 2 && (nextPos = car.screen.hudState + (car.screen.segmentSpan >> car.screen.byteB[car.lapMarker])) <= car.screen.baseY) {
              car.screen.hudState = nextPos;
              car.lapMarker++;
            }
            int segStart = car.screen.hudState;
            int seg;
            if ((seg = car.lapMarker) < car.screen.pointCount - 2) {
              int px0 = car.screen.shortA[seg] << 4;
              int py0 = car.screen.shortB[seg] << 4;
              if (seg >= 1) {
                px0 = car.screen.shortA[seg - 1] << 4;
                py0 = car.screen.shortB[seg - 1] << 4;
              }
              int px1 = car.screen.shortA[seg] << 4;
              int py1 = car.screen.shortB[seg] << 4;
              int px2 = car.screen.shortA[seg + 1] << 4;
              int py2 = car.screen.shortB[seg + 1] << 4;
              int px3 = car.screen.shortA[seg + 2] << 4;
              int py3 = car.screen.shortB[seg + 2] << 4;
              byte sh0 = 0;
              if (seg >= 1) {
                sh0 = car.screen.byteB[seg - 1];
              }
              byte sh1 = car.screen.byteB[seg];
              byte sh2 = car.screen.byteB[seg + 1];
              int dxA = px1;
              int dx0 = px0 - dxA;
              int dx1 = px1 - dxA;
              int dx2 = px2 - dxA;
              int dx3 = px3 - dxA;
              int dyA = py1;
              int dy0 = py0 - dyA;
              int dy1 = py1 - dyA;
              int dy2 = py2 - dyA;
              int dy3 = py3 - dyA;
              int tx0 = dx0 << sh0 >> sh1;
              int ty0 = dy0 << sh0 >> sh1;
              int tx1 = dx2 + (dx3 - dx2 << sh2 >> sh1);
              int ty1 = dy2 + (dy3 - dy2 << sh2 >> sh1);
              int frac;
              if ((frac = (car.screen.baseY - segStart << 14) / (car.screen.segmentSpan >> car.screen.byteB[seg])) > 16384) {
                frac = 16384;
              }
              int nx = dxA + car.interpolate(tx0, dx1, dx2, tx1, frac);
              int ny = dyA + car.interpolate(ty0, dy1, dy2, ty1, frac);
              car.posX = nx;
              car.posY = ny;
              car.velX = (car.posX - car.screen.lastPosX << 10) / step;
              car.velY = (car.posY - car.screen.lastPosY << 10) / step;
              car.lateralSpeed = 0;
              car.screen.lastPosX = car.posX;
              car.screen.lastPosY = car.posY;
              int fr6 = frac >> 6;
              byte ang0 = car.screen.byteA[seg];
              int angDiff;
              if ((angDiff = car.screen.byteA[seg + 1] - ang0) > 128) {
                angDiff -= 256;
              } else if (angDiff < -128) {
                angDiff += 256;
              }
              car.yaw = (ang0 << 8) + angDiff * fr6;
              car.yaw <<= 8;
            }
          } else if (car.recovering) {
            // play back the recorded path
            car.screen.baseY += step;
            while (car.screen.hudState + (car.screen.cellLayer7[car.lapMarker] & 0xff) < car.screen.baseY && car.lapMarker < car.screen.cellCount - 2) {
              car.screen.hudState += car.screen.cellLayer7[car.lapMarker] & 0xff;
              car.screen.offsetX += car.screen.tileData[car.lapMarker];
              car.screen.bonusTimer += car.screen.cellLayer2[car.lapMarker];
              car.screen.cameraX2 += car.screen.cellLayer3[car.lapMarker];
              car.lapMarker++;
            }
            car.screen.currentSegment = car.lapMarker;
            if (car.lapMarker >= 1 && car.screen.cellLayer7[car.lapMarker - 1] != 0 && car.screen.cellLayer7[car.lapMarker] != 0 && car.screen.cellLayer7[car.lapMarker + 1] != 0) {
              int segA = car.screen.hudState - (car.screen.cellLayer7[car.lapMarker - 1] & 0xff);
              int segB = car.screen.hudState;
              int segC;
              int segD = (segC = car.screen.hudState + (car.screen.cellLayer7[car.lapMarker] & 0xff)) + (car.screen.cellLayer7[car.lapMarker + 1] & 0xff);
              int clampY;
              if ((clampY = car.screen.baseY) > segC) {
                clampY = segC;
              }
              int t0 = (clampY - segB << 14) / (segC - segB);
              int pd0 = -car.screen.tileData[car.lapMarker - 1];
              int pd1 = -car.screen.cellLayer2[car.lapMarker - 1];
              int pd2 = -car.screen.cellLayer3[car.lapMarker - 1];
              byte q0 = car.screen.tileData[car.lapMarker];
              byte q1 = car.screen.cellLayer2[car.lapMarker];
              byte q2 = car.screen.cellLayer3[car.lapMarker];
              byte q3 = car.screen.tileData[car.lapMarker + 1];
              byte q4 = car.screen.cellLayer2[car.lapMarker + 1];
              byte q5 = car.screen.cellLayer3[car.lapMarker + 1];
              int sl0 = pd0 * (segC - segB) / (segB - segA);
              int sl1 = pd1 * (segC - segB) / (segB - segA);
              int sl2 = pd2 * (segC - segB) / (segB - segA);
              int sr0 = q3 * (segC - segB) / (segD - segC);
              int sr1 = q4 * (segC - segB) / (segD - segC);
              int sr2 = q5 * (segC - segB) / (segD - segC);
              int e1 = sr0 + q0;
              int e2 = sr1 + q1;
              int e3 = sr2 + q2;
              car.localX = car.interpolate(sl0 << 8, 0, q0 << 8, e1 << 8, t0) >> 3;
              car.localY = car.interpolate(sl1 << 8, 0, q1 << 8, e2 << 8, t0) >> 3;
              car.localZ = car.interpolate(sl2 << 8, 0, q2 << 8, e3 << 8, t0) >> 3;
              int fr3 = t0 >> 6;
              car.localX += car.screen.offsetX << 5;
              car.localY += car.screen.bonusTimer << 5;
              car.localZ += car.screen.cameraX2 << 5;
              byte ba0 = car.screen.pitchTrack[car.lapMarker - 1];
              int dAng0;
              if ((dAng0 = car.screen.pitchTrack[car.lapMarker] - ba0) > 128) {
                dAng0 -= 256;
              } else if (dAng0 < -128) {
                dAng0 += 256;
              }
              car.lapProgress = (ba0 << 8) + dAng0 * fr3;
              byte bb0 = car.screen.rollTrack[car.lapMarker - 1];
              int dAng1;
              if ((dAng1 = car.screen.rollTrack[car.lapMarker] - bb0) > 128) {
                dAng1 -= 256;
              } else if (dAng1 < -128) {
                dAng1 += 256;
              }
              car.sideSlip = (bb0 << 8) + dAng1 * fr3;
              byte bc0 = car.screen.buffer[car.lapMarker - 1];
              int dAng2;
              if ((dAng2 = car.screen.buffer[car.lapMarker] - bc0) > 128) {
                dAng2 -= 256;
              } else if (dAng2 < -128) {
                dAng2 += 256;
              }
              car.localHeading = (bc0 << 8) + dAng2 * fr3;
              car.lapProgress <<= 8;
              car.sideSlip <<= 8;
              car.localHeading <<= 8;
              if (car.recovering) {
                car.posX = car.localX;
                car.posY = car.localY;
                car.height = car.localZ;
                car.pitch = car.lapProgress;
                car.roll = car.sideSlip;
                car.yaw = car.localHeading;
                int fr29 = (car.screen.baseY - segB - 8 << 14) / (segC - segB);
                int fr30 = (car.screen.baseY - segB + 8 << 14) / (segC - segB);
                if (fr29 > 16384) {
                  fr29 = 16384;
                }
                if (fr30 > 16384) {
                  fr30 = 16384;
                }
                int edge0 = car.interpolate(sl0 << 8, 0, q0 << 8, e1 << 8, fr29);
                int edge1 = car.interpolate(sl1 << 8, 0, q1 << 8, e2 << 8, fr29);
                int edge2 = car.interpolate(sl2 << 8, 0, q2 << 8, e3 << 8, fr29);
                int edge3 = car.interpolate(sl0 << 8, 0, q0 << 8, e1 << 8, fr30);
                int edge4 = car.interpolate(sl1 << 8, 0, q1 << 8, e2 << 8, fr30);
                int edge5 = car.interpolate(sl2 << 8, 0, q2 << 8, e3 << 8, fr30);
                car.velX = edge3 - edge0 << 3;
                car.velY = edge4 - edge1 << 3;
                car.velZ = edge5 - edge2 << 3;
                car.velX = 0;
                car.velY = 0;
                car.velZ = 0;
                car.spinX = 0;
                car.spinY = 0;
                car.lateralSpeed = 0;
              }
            } else {
              car.localX = car.screen.tileData[car.lapMarker] << 5;
              car.localY = car.screen.cellLayer2[car.lapMarker] << 5;
              car.localZ = car.screen.cellLayer3[car.lapMarker] << 5;
              car.lapProgress = car.screen.pitchTrack[car.lapMarker] << 16;
              car.sideSlip = car.screen.rollTrack[car.lapMarker] << 16;
              car.localHeading = car.screen.buffer[car.lapMarker] << 16;
              if (car.recovering) {
                car.posX = car.localX;
                car.posY = car.localY;
                car.height = car.localZ;
                car.pitch = car.lapProgress;
                car.roll = car.sideSlip;
                car.yaw = car.localHeading;
                car.velX = 0;
                car.velY = 0;
                car.velZ = 0;
                car.spinX = 0;
                car.spinY = 0;
                car.lateralSpeed = 0;
              }
            }
          }
          // record the player's path as byte deltas
          if (!car.recovering && car.isPlayer) {
            car.screen.mapHeight += step;
            if (car.screen.hitCount < 900) {
              if (car.screen.hitCount == 0) {
                int hc = car.screen.hitCount;
                car.screen.recordTimes[hc] = 0;
                car.screen.recordDx[hc] = 0;
                car.screen.dataI[hc] = 0;
                car.screen.dataJ[hc] = 0;
                car.screen.dataK[hc] = (byte)(car.pitch >> 16);
                car.screen.dataL[hc] = (byte)(car.roll >> 16);
                car.screen.dataM[hc] = (byte)(car.yaw >> 16);
                car.screen.anchorX = car.posX >> 5;
                car.screen.anchorY = car.posY >> 5;
                car.screen.anchorZ = car.height >> 5;
                car.screen.missCount = 0;
                car.screen.clearStep = car.posX >> 5;
                car.screen.sampleY = car.posY >> 5;
                car.screen.animFrames = car.height >> 5;
                car.screen.hitCount++;
              }
              if (car.screen.mapHeight - car.screen.missCount > 200) {
                int hc = car.screen.hitCount;
                int dt = car.screen.mapHeight - car.screen.missCount;
                int dxs = (car.posX >> 5) - car.screen.clearStep;
                int dys = (car.posY >> 5) - car.screen.sampleY;
                int dzs = (car.height >> 5) - car.screen.animFrames;
                // split steps that do not fit into a byte
                while (dt > 255 || dxs < -128 || dxs > 127 || dys < -128 || dys > 127 || dzs < -128 || dzs > 127) {
                  int mx = dt;
                  if (dt < Math.abs(dxs) << 1) {
                    mx = Math.abs(dxs) << 1;
                  }
                  if (mx < Math.abs(dys) << 1) {
                    mx = Math.abs(dys) << 1;
                  }
                  if (mx < Math.abs(dzs) << 1) {
                    mx = Math.abs(dzs) << 1;
                  }
                  mx++;
                  int sx = (dt << 8) / mx;
                  int sy = (dxs << 8) / mx;
                  int sz = (dys << 8) / mx;
                  int sw = (dzs << 8) / mx;
                  car.screen.missCount += sx;
                  car.screen.clearStep += sy;
                  car.screen.sampleY += sz;
                  car.screen.animFrames += sw;
                  if (car.screen.hitCount < 900) {
                    car.screen.recordTimes[hc] = (byte)sx;
                    car.screen.recordDx[hc] = (byte)sy;
                    car.screen.dataI[hc] = (byte)sz;
                    car.screen.dataJ[hc] = (byte)sw;
                    car.screen.dataK[hc] = (byte)(car.pitch >> 16);
                    car.screen.dataL[hc] = (byte)(car.roll >> 16);
                    car.screen.dataM[hc] = (byte)(car.yaw >> 16);
                    car.screen.hitCount++;
                    hc = car.screen.hitCount;
                  }
                  dt = car.screen.mapHeight - car.screen.missCount;
                  dxs = (car.posX >> 5) - car.screen.clearStep;
                  dys = (car.posY >> 5) - car.screen.sampleY;
                  dzs = (car.height >> 5) - car.screen.animFrames;
                }
                if (car.screen.hitCount < 900) {
                  car.screen.recordTimes[hc] = (byte)dt;
                  car.screen.recordDx[hc] = (byte)dxs;
                  car.screen.dataI[hc] = (byte)dys;
                  car.screen.dataJ[hc] = (byte)dzs;
                  car.screen.dataK[hc] = (byte)(car.pitch >> 16);
                  car.screen.dataL[hc] = (byte)(car.roll >> 16);
                  car.screen.dataM[hc] = (byte)(car.yaw >> 16);
                  car.screen.hitCount++;
                }
                car.screen.missCount = car.screen.mapHeight;
                car.screen.clearStep = car.posX >> 5;
                car.screen.sampleY = car.posY >> 5;
                car.screen.animFrames = car.height >> 5;
              }
            }
          }
        }
      }
    }

    int rx = 0;
    if (this.actors[0].hitCount < 0) {
      if ((this.actors[0].wheels[0].count & 0x100) != 0) {
        rx = 1;
        if (this.actors[0].lastForwardSpeed < this.actors[0].baseSpeed >> 1) {
          rx = 0;
        }
      }
      if (rx == 1) {
        int px = (this.random.nextInt() & 0x4000) - 8192;
        int py = (this.random.nextInt() & 0x4000) - 8192;
        for (int wi = 0; wi < 2; wi++) {
          px = this.actors[0].posX + (this.actors[0].wheels[wi].phase + px >> 8) >> 1;
          py = this.actors[0].posY - (this.actors[0].wheels[wi].target + py >> 8) >> 1;
          this.actors[0].spawnParticle(4, 120, px, py, (this.actors[0].wheels[wi].flags >> 8) + 15);
        }
      }
    }

    switch (this.level.width) {
    case 7:
      if (this.eatenCount < this.splineCount && this.level.shadowId != -1) {
        if ((this.aiState & 1) != 0) {
          int dxw = this.splineData[this.eatenCount * 3] - this.actors[0].posX;
          int dyw = this.splineData[this.eatenCount * 3 + 1] - this.actors[0].posY;
          this.waypointDistance = Math.abs(dxw) + Math.abs(dyw) - ((Math.abs(dxw) < Math.abs(dyw) ? Math.abs(dxw) : Math.abs(dyw)) >> 1);
          if (this.waypointDistance < 6400) {
            this.waypointType = this.splineData[this.eatenCount * 3 + 2];
            this.aiTimer = 0;
            this.aiState = 6;
          } else if (this.waypointDistance < 51200) {
            this.aiState |= 16;
            this.waypointStall += delta;
          }
        } else {
          if ((this.aiState & 2) != 0) {
            int dxw = this.splineData[this.eatenCount * 3] - this.actors[0].posX;
            int dyw = this.splineData[this.eatenCount * 3 + 1] - this.actors[0].posY;
            int dist = Math.abs(dxw) + Math.abs(dyw) - ((Math.abs(dxw) < Math.abs(dyw) ? Math.abs(dxw) : Math.abs(dyw)) >> 1);
            if (dist >= 6400) {
              this.aiState ^= 2;
            }
          }
          if ((this.aiState & 8) != 0) {
            int gain = 0;
            if (this.waypointType == 0) {
              gain = this.aiTimer * 2000 / 1200;
            } else if (this.waypointType == 1) {
              gain = this.aiTimer * 2000 / 100;
            } else if (this.waypointType == 2) {
              this.aiTimer = this.baseTime - this.aiTimer;
              if (this.aiTimer <= 10) gain = 180000;
              else gain = 1800000 / this.aiTimer;
            }
            this.level.angle += gain;
            super.text = "";
            super.text = new StringBuffer().append(super.text).append(gain).toString();
            this.aiTimer = 0;
            this.aiState = 1;
            if (gain > 0) {
              showMessage(super.text, false);
            }
            this.eatenCount++;
          } else {
            if (this.waypointType == 0) {
              if ((this.aiState & 4) != 0) {
                if (this.actors[0].hitCount == this.baseTime) {
                  if ((this.aiState & 2) == 0) {
                    this.aiState = 8;
                  }
                } else if (this.baseTime - this.actors[0].hitCount > this.aiTimer) {
                  this.aiTimer = this.baseTime - this.actors[0].hitCount;
                }
              }
            } else if (this.waypointType == 1) {
              if ((this.aiState & 4) != 0) {
                this.aiTimer = this.actors[0].getSpeed();
                this.aiState = 8;
              }
            } else if (this.waypointType == 2) {
              if ((this.aiState & 4) != 0) {
                this.aiTimer = this.baseTime;
                this.aiState ^= 4;
              }
              if ((this.aiState & 2) == 0) {
                this.aiState = 8;
              }
            }
          }
        }
      }
      if (this.gameMode != 5 && this.baseTime - 15100 > 360000) {
        setState(5);
      }
      if ((this.aiState & 2) != 0) {
        if (this.blinkOn) {
          this.blinkTimer += delta;
          if (this.blinkTimer > 150) {
            this.blinkOn = false;
            this.blinkInterval = this.random.nextInt() & 0x1FF;
            this.random.nextInt();
            this.blinkTimer = 0;
          }
        } else {
          this.blinkTimer += delta;
          if (this.blinkTimer > this.blinkInterval) {
            this.blinkOn = true;
          }
        }
      } else {
        this.blinkOn = false;
      }
      if (this.actors[0].lapNumber >= this.level.height) {
        beginRace();
      }
      break;
    case 0:
      if (this.gameMode == 1) {
        if (this.baseTime > 15100 && (this.flags2 & 8) == 0) {
          this.boostTime -= delta;
        }
        if (this.boostTime < 0) {
          this.boostTime = 0;
          if (this.gameMode == 1) {
            updateRaceState(false);
          }
        }
        for (int racer = 0; racer < this.level.depthLevel + 1; racer++) {
          int rank = 1;
          for (int other = 0; other < this.level.depthLevel + 1; other++) {
            if (racer != other) {
              int diff;
              if ((diff = this.actors[racer].nearestNode - this.actors[other].nearestNode) < 0) {
                rank++;
              } else if (diff == 0 && this.actors[racer].bankAngle < this.actors[other].bankAngle) {
                rank++;
              }
            }
          }
          this.actors[racer].engineLevel = rank;
        }
        if (this.gameMode != 5 && this.gameMode != 6) {
          this.actorCapacity = this.actors[0].engineLevel;
        }
      }
      if (this.actors[0].lapNumber >= this.level.height) {
        beginRace();
      }
      break;
    default:
      break;
    }

    if (this.gameMode == 1) {
      if (Math.abs(this.actors[0].lastForwardSpeed) < 3000) {}
    } else if ((this.gameMode == 4 || this.gameMode == 5) &&
      this.level.width == 7) {
      Car car1;
      int rx1 = (car1 = this.actors[0]).screen.random.nextInt() & 0x1;
      int ry1 = (car1.screen.random.nextInt() & 0x4000) - 8192;
      int rz1 = (car1.screen.random.nextInt() & 0x4000) - 8192;
      car1.spawnParticle(2, 250, car1.posX + (car1.wheels[rx1].phase + ry1 >> 8) >> 1, car1.posY - (car1.wheels[rx1].target + rz1 >> 8) >> 1, (car1.wheels[rx1].flags >> 8) + 15);
    }
    this.baseTime += delta;
    this.lapCount = delta;
    updateCameraYaw(delta);
  }


    final void updateRaceState(boolean countdownDone) {
        if (!countdownDone) {
            if (pieceIndex == 0) {
                idleTimer2 = 0;
                pieceIndex = sideOfTrack();
            }
            setState(5);
            baseTime += 1000000;
            actorCapacity = level.width == 7 ? 6 : 4;
            if ((flags2 & 0x40) != 0) {
                actorCapacity = 1;
                return;
            }
            if ((flags2 & 0x80) != 0) {
                actorCapacity = 2;
                return;
            }
            if ((flags2 & 0x100) != 0) {
                actorCapacity = 3;
                return;
            }
            if ((flags2 & 0x200) == 0) return;
            actorCapacity = 4;
            return;
        }
        if (level.speed < 0) level.speed = 0;
        baseTime = 6000;
        switch (level.width) {
            case 0:
            case 6:
            case 7: {
                actorCapacity = 1;
                actors[0].lapNumber = level.height;
                beginRace();
            }
            default: {
            }
        }
    }


    private void beginRace() {
        if (pieceIndex == 0) pieceIndex = sideOfTrack();
        if (lastHitTime == 0) {
            lastHitTime = baseTime;
            startX = actors[0].posX;
            startY = actors[0].posY;
            startZ = actors[0].height;
        }
        if (elapsedMs == 1) elapsedMs = 2;
        level.hasShadow = true;
        if (gameMode != 4) {
            setState(4);
        }
    }


    private void resetCameraPreset() {
        if (!this.cameraReady) {
            return;
        }
        switch (this.elapsedMs) {
            case 0:
                cameraSmoothing = -300;
                camTargetZ = 0;
                this.camLookY = -55;
                this.baseSteer = -372827;
                this.camPitch = 0;
                this.camRoll = 0;
                break;
            case 1:
                cameraSmoothing = 0;
                camTargetZ = 0;
                this.camLookY = 490;
                this.baseSteer = 0;
                this.camPitch = 0;
                this.camRoll = 0;
                break;
            case 2:
                cameraSmoothing = -200;
                camTargetZ = 0;
                this.camLookY = -350;
                this.baseSteer = -699050;
                this.camPitch = 0;
                this.camRoll = 0;
                break;
            default:
                break;
        }
        this.baseSpeed = this.cameraSmoothing;
    }


    private void renderFrame2() {
        int rx;
        int rz;
        int rh;
        int carx;
        int carz;
        int xLift;
        updateCamera();
        setClipBounds(0, 0, this.screenWidth, this.screenHeight);
        int vw = ((short) (this.spriteSizes[107] >> 16));
        int vh = ((short) (this.spriteSizes[107] & 0xffff));
        setClipBounds(0, 0, this.screenWidth, this.screenHeight);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        this.meshTransform.set(this.cameraTransform);
        this.meshTransform.transpose();
        this.camera.getProjection(this.cameraTransform2);
        this.cameraTransform2.postMultiply(this.meshTransform);
        this.cameraTransform2.postTranslate(0.0f, 0.0f, -10000.0f);
        this.cameraTransform2.get(this.matrixBuffer);
        if (this.matrixBuffer[15] == 0.0f) {
            this.matrixBuffer[15] = spriteColourOffset;
            this.matrixBuffer[7] = spriteColourOffset;
        } else {
            spriteColourOffset = this.matrixBuffer[7];
        }
        // screen row of the horizon, derived from the projected far point
        int drawY = (int) ((1.0f + ((-this.matrixBuffer[7]) / this.matrixBuffer[15])) / 2.0f * this.screenHeight);
        int offsetDraw = drawY - (vh - this.level.frame);
        if (offsetDraw > this.screenHeight >> 3) {
            offsetDraw = this.screenHeight >> 3;
        } else if (offsetDraw < (-(this.screenHeight >> 2))) {
            offsetDraw = -(this.screenHeight >> 2);
        }
        if (offsetDraw > 0) {
            fillRectColor(0, 0, this.screenWidth, offsetDraw, this.level.colour);
        }
        // background tiles scroll with the camera yaw
        int col = (((this.cameraY + this.skyScroll) >> 8) * (vw * 6) >> 16) % vw;
        if (col > 0) {
            while (col > 0) {
                col -= vw;
            }
        }
        while (col < this.screenWidth) {
            drawTile(this.level.subKind, col, offsetDraw);
            col += vw;
        }
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        try {
            beginFrame();
            int numSegments = stripArrays.length;
            int start = aiRacers[0].wheels[0].timer;
            int end = start + 20;
            start -= 50;
            if (start < 0) {
                start = 0;
            }
            if (end > numSegments) {
                end = numSegments;
            }
            for (int i = start; i < end; i++) {
                this.graphics3D.render(this.vertexBuffer, stripArrays[i], appearances[vaArr[i]], null);
            }
            if (meshData != null && meshes2 != null) {
                this.baseTransform.setIdentity();
                int distLimit = (1 << 8) << 8;
                for (int i2 = 0; i2 < meshCount; i2++) {
                    rx = meshData[i2 * 7 + 4];
                    rz = meshData[i2 * 7 + 5];
                    rh = meshData[i2 * 7 + 6];
                    carx = actors[0].posX;
                    carz = actors[0].posY;
                    xLift = ((carx - rx) >> 8) * ((carx - rx) >> 8) + (((carz - rz) >> 8) * ((carz - rz) >> 8));
                    if (xLift - rh < distLimit) {
                        this.graphics3D.render(meshes2[i2], this.baseTransform);
                    }
                }
            }
            for (int j = 0; j < carCount; j++) {
                if ((windowState[j] == 4 || windowState[j] == 3) && billboardDistances[j] < 4096 && windowState[j] < gearMinSpeed[level.variant] + gearSpread[level.variant]) {
                    rx = sortKey[j << 2];
                    rz = sortKey[(j << 2) + 1];
                    rh = sortKey[(j << 2) + 2];
                    int angle = sortKey[(j << 2) + 3];
                    if (windowState[j] != 0 || blinkOn) {
                        this.billboardTransform.setIdentity();
                        this.billboardTransform.postTranslate(rx * 0.00390625f, rh * 0.00390625f, rz * 0.00390625f);
                        this.billboardTransform.postRotate(angle * 2.1457672E-5f, 0.0f, 1.0f, 0.0f);
                        renderMesh(meshes[windowState[j]], this.billboardTransform);
                    }
                }
            }
            if (actors[0].reversed) {
                for (int i4 = 0; i4 < 5; i4++) {
                    rankedRacers[i4].render();
                }
            } else {
                for (int i5 = 4; i5 > -1; i5--) {
                    rankedRacers[i5].render();
                }
            }
            for (int k = 1; k < level.depthLevel + 1; k++) {
                int engineLevel = actors[k].engineLevel;
                if (aiRacers[k].rideHeight < 25000) {
                    rx = aiRacers[k].posX;
                    rh = aiRacers[k].height;
                    rz = aiRacers[k].posY;
                    carx = actors[0].posX;
                    carz = actors[0].posY;
                    xLift = ((Math.abs(rx - carx) + Math.abs(rz - carz)) >> 8);
                    xLift = (xLift * xLift);
                    xLift /= 4;
                    rh = xLift + 610 + rh;
                    this.baseTransform.setIdentity();
                    this.baseTransform.postTranslate(rx * 0.00390625f, rh * 0.00390625f, rz * 0.00390625f);
                    this.graphics3D.render(this.billboards[engineLevel - 1], this.baseTransform);
                }
            }
        } finally {
            this.graphics3D.releaseTarget();
        }
        long tickE = System.currentTimeMillis();
        setClipBounds(0, 0, this.screenWidth, this.screenHeight);
        switch (this.level.width) {
            case 0: {
                int arrowWidth = 0;
                int arrowHeight = 0;
                arrowWidth = ((short) (super.spriteSizes[41] >> 16));
                arrowHeight = ((short) (super.spriteSizes[41] & 0xffff));
                int arrowTextX = (this.screenWidth - 5 - arrowWidth) + GameConfig.offsetX;
                int arrowTextY = 5 + (arrowHeight >> 1);
                int arrowX = arrowTextX + (arrowWidth >> 1);
                int arrowY = arrowTextY;
                drawTile(40, arrowTextX, 5);
                super.text = this.actorCapacity + "/" + (this.level.depthLevel + 1);
                this.largeFont.drawText(super.text, 0, super.text.length(), arrowX, arrowY, 0x1 | 0x4);
                drawTimer(false);
                arrowWidth = ((short) (super.spriteSizes[33] >> 16));
                arrowHeight = ((short) (super.spriteSizes[33] & 0xffff));
                super.text = Integer.toString(this.boostTime / 1000);
                setClipBounds(0, 0, this.screenWidth, this.screenHeight);
                drawTile(32, (this.screenWidth >> 1) - (arrowWidth >> 1) + GameConfig.lineGap, 5);
                this.largeFont.setColor(255, 255, 255);
                this.largeFont.drawWrapped(super.text, 0, super.text.length(), this.screenWidth, (this.screenWidth >> 1) + GameConfig.lineGap, 5 + (arrowHeight >> 1), 0x1 | 0x4, 0, -1, -1);
                break;
            }
            case 1: drawTimer(true); break;
            case 2: drawTimer(true); break;
            case 3: drawTimer(true); break;
            case 4: drawTimer(false); break;
            case 5: drawTimer(false); break;
            case 6: drawTimer(false); break;
            case 7: {
                int position = 0;
                int arrowWidth = 0;
                int arrowHeight = 0;
                arrowWidth = ((short) (super.spriteSizes[57] >> 16));
                arrowHeight = ((short) (super.spriteSizes[57] & 0xffff));
                position = (this.screenWidth - arrowWidth - 5) + GameConfig.offsetY;
                int colorValRed = 0;
                int colorValGre = 0;
                if (this.actors[0].distanceTraveled >= 57600 && (super.clock & 511) <= 300) {
                    if (this.actors[0].distanceTraveled >= 76800) {
                        colorValGre = 0;
                        colorValRed = 255;
                    } else {
                        colorValGre = 0;
                        colorValRed = 0;
                    }
                } else if (this.actors[0].distanceTraveled <= 38400) {
                    colorValGre = 255;
                    colorValRed = (this.actors[0].distanceTraveled * 217) >> 15;
                    if (colorValRed > 255) {
                        colorValRed = 255;
                    } else if (colorValRed < 0) {
                        colorValRed = 0;
                    }
                } else {
                    colorValGre = 511 - ((this.actors[0].distanceTraveled * 217) >> 15);
                    colorValRed = 255;
                    if (colorValGre > 255) {
                        colorValGre = 255;
                    } else if (colorValGre < 0) {
                        colorValGre = 0;
                    }
                }
                fillRectColor(position + 3, 8, (arrowWidth - 3) - 3, (arrowHeight - 3) - 3, colorValRed << 16 | colorValGre << 8);
                drawTile(56, position, 5);
                drawTimer(false);
            }
        }
        setClipBounds(0, 0, this.screenWidth, this.screenHeight);
        if (this.gameMode == 1) {
            drawCenteredItem(44, 0);
        }
        if (this.level.width == 0 || this.level.width == 7) {
            drawMarkers();
            if (this.actors[0].reversed && !this.actors[0].crashed) {
                if (this.levelIndex == 0) {
                    this.levelIndex = this.baseTime;
                } else if (this.baseTime - this.levelIndex > 1500) {
                    showMessage(this.labels[336], false);
                }
            } else if (this.levelIndex > 0) {
                this.levelIndex = 0;
            }
        }
        setClipBounds(0, 0, this.screenWidth, this.screenHeight);
        if (15100 - this.baseTime <= 0 && 15100 - this.baseTime > -1000) {
            drawPositionBar(0);
        }
        if (this.baseTime < 15100) {
            if (this.level.dead && this.baseTime < 15100) {
                this.baseTime = 15100;
            }
            switch (this.level.width) {
                case 4: {
                    this.font.drawText("DRIVE BETWEEN", 0, "DRIVE BETWEEN".length(), this.screenWidth >> 1, (this.screenHeight >> 4) - 14, 1);
                    this.font.drawText("THE CONES", 0, "THE CONES".length(), this.screenWidth >> 1, this.screenHeight >> 4, 1);
                    break;
                }
                case 5:
                        this.font.drawText("EVADE THE COPS", 0, "EVADE THE COPS".length(), this.screenWidth >> 1, (this.screenHeight >> 4) - 7, 1);
            }
            int counter = (15100 - this.baseTime) / 1000;
            if (15100 - this.baseTime < 0) {
                counter = -1;
            }
            switch (counter) {
                case 0: {
                    drawPositionBar(5 - counter);
                    if (!this.finishFlag) {
                        this.finishFlag = true;
                    }
                    break;
                }
                case 1: {
                    drawPositionBar(5 - counter);
                    break;
                }
                case 2: {
                    drawPositionBar(5 - counter);
                    break;
                }
                case 3: {
                    setClipBounds(0, 0, this.screenWidth, this.screenHeight);
                    drawPositionBar(5 - counter);
                    break;
                }
                case 4: {
                    drawPositionBar(5 - counter);
                    break;
                }
                case 5: {
                    drawPositionBar(5 - counter);
                }
            }
        } else if (this.messageExpireTime > this.baseTime && this.gameMode == 1) {
            if (this.lastChoice != -1) {
                setClipBounds(0, 0, this.screenWidth, this.screenHeight);
                if (this.messageBlink) {
                    if ((this.messageExpireTime - this.baseTime) % 1024 > 512) {
                        int btnWidth = ((short) (this.spriteSizes[(this.lastChoice + 1)] >> 16)) >> 1;
                        drawTile(this.lastChoice, (this.screenWidth >> 1) - btnWidth, (this.screenHeight >> 2) + 10);
                    }
                } else {
                    short width = ((short) (this.spriteSizes[(this.lastChoice + 1)] >> 16));
                    int btnWidth = width >> 1;
                    drawTile(this.lastChoice, (this.screenWidth >> 1) - btnWidth, (this.screenHeight >> 2) + 10);
                }
            } else if (this.messageText != null) {
                setClipBounds(0, 0, this.screenWidth, this.screenHeight);
                int textX = this.screenWidth >> 1;
                int textY = 5 + ((short) (this.spriteSizes[57] & 0xffff)) + ((short) (this.spriteSizes[3] & 0xffff));
                if (!this.messageBlink || (this.messageExpireTime - this.baseTime) % 1024 > 512) {
                    drawLabel(this.messageText, textX, textY);
                }
            } else {
                this.messageExpireTime = this.baseTime - 1;
            }
        } else if (this.messageExpireTime > 0) {
            resetInput();
        }
        if ((this.flags2 & 2) != 0) {
            this.font.drawText(Integer.toString(this.actors[0].posX >> 8), 0, Integer.toString(this.actors[0].posX >> 8).length(), this.screenWidth - 68, this.screenHeight - 68, 0);
            this.font.drawText(Integer.toString(this.actors[0].posY >> 8), 0, Integer.toString(this.actors[0].posY >> 8).length(), this.screenWidth - 68, this.screenHeight - 58, 0);
            this.font.drawText(Integer.toString(this.actors[0].height >> 8), 0, Integer.toString(this.actors[0].height >> 8).length(), this.screenWidth - 68, this.screenHeight - 48, 0);
        }
        ++this.frameCounter;
    }


    private void updateCameraYaw(int deltaTime) {
        if (!this.cameraReady) {
            return;
        }
        if (this.level.hasShadow && this.level.dead) {
            this.carZ = this.actors[0].posY;
            this.lastZ = this.actors[0].height;
        } else {
            this.carX = this.actors[0].posX;
            this.carZ = this.actors[0].posY;
            this.lastZ = this.actors[0].height;
        }
        if (this.cameraLocked) {
            return;
        }
        this.orbitAngle = this.actors[0].yaw;
        if (gameMode == 4) {
            this.orbitAngle = this.cameraY + (1 << 20);
        }
        if (this.actors[0].velX != 0 || this.actors[0].velY != 0) {
            this.orbitAngle = FixedMath.atan2(-this.actors[0].velX << 16, -this.actors[0].velY << 16) & 0xFFFFFF;
        } else {
            this.orbitAngle = this.actors[0].yaw;
        }
        this.orbitAngle &= 0xFFFFFF;
        this.cameraY &= 0xFFFFFF;
        // keep the camera yaw within half a turn of the target angle
        if (this.cameraY - this.orbitAngle > (1 << 23)) {
            this.cameraY -= (1 << 24);
        } else if (this.cameraY - this.orbitAngle < -(1 << 23)) {
            this.cameraY += (1 << 24);
        }
        if (this.baseTime < 15100) {
            this.cameraY = this.aiRacers[0].yaw;
            this.orbitAngle = this.aiRacers[0].yaw;
        } else {
            this.cameraY -= this.orbitAngle;
            int speed = (this.actors[0].velX * this.actors[0].velX + this.actors[0].velY * this.actors[0].velY) >> 16;
            int correction = speed * 80;
            int maxCorrection = 10000;
            if (!this.actors[0].crashed) {
                if (this.actors[0].nitro > 0) {
                    if (this.actors[0].nitro < 256) {
                        maxCorrection = 1250 + ((8750 * (256 - this.actors[0].nitro)) >> 8);
                    } else {
                        maxCorrection = 1250;
                    }
                }
            } else {
                maxCorrection = 1250;
            }
            if (correction > maxCorrection) {
                correction = maxCorrection;
            }
            if (this.cameraY > 0) {
                this.cameraY -= deltaTime * correction;
                if (this.cameraY < 0) {
                    this.cameraY = 0;
                }
            } else if (this.cameraY < 0) {
                this.cameraY += deltaTime * correction;
                if (this.cameraY > 0) {
                    this.cameraY = 0;
                }
            }
            this.cameraY += this.orbitAngle;
        }
        this.cameraY &= 0xFFFFFF;
    }


    // Angles are 24-bit fixed point; multiplying by 2.1457672e-05F turns them into degrees.
    private void updateCamera()
    {
        this.fovDegrees = 87.0F;

        if (this.baseTime < 15100)
        {
            this.elapsedMs = 0;
            this.resetCameraPreset();
        }

        if (!this.cameraLocked && this.actors[0].boostTimer > 0)
        {
            if (this.actors[0].boostTimer > 750)
                this.fovDegrees = this.fovDegrees + (3000 - this.actors[0].boostTimer) / 100.0f;
            else
                this.fovDegrees = this.fovDegrees + this.actors[0].boostTimer / 40.0f;
        }

        if (this.cameraReady)
            this.setPerspective(this.fovDegrees);

        if (this.elapsedMs != 1 && this.elapsedMs != 10 && this.baseTime > 10100)
        {
            // camera distance follows the car's speed
            this.camTargetX = this.actors[0].lastForwardSpeed >> 5;
            if (this.camTargetX < 200)
                this.camTargetX = 200;
            else if (this.camTargetX > 800)
                this.camTargetX = 800;
            if (this.actors[0].boostTimer > 0)
                this.camTargetX += (this.actors[0].boostTimer - 1500) / 50;

            this.camTargetX += this.baseSpeed;
        }
        else
        {
            this.camTargetX = this.baseSpeed;
        }

        int camOffX = FixedMath.sin(this.cameraY >> 8) * this.camTargetX >> 14;
        int camOffZ = FixedMath.cos(this.cameraY >> 8) * this.camTargetX >> 14;
        this.cameraTransform.setIdentity();
        this.cameraTransform.postTranslate(
            (this.carX + camOffX) * 0.00390625f,
            (this.lastZ + this.camLookY) * 0.00390625f,
            (this.carZ + camOffZ) * 0.00390625f);

        int rotX = this.baseSteer + this.actors[0].pitch;
        int rotY = 0;
        if (this.health > 0 && this.gameMode != 3)
        {
            // camera shake
            rotX += (this.random.nextInt() & 0xFFFF) - 32767;
            rotY += (this.random.nextInt() & 0xFFFF) - 32767;
        }

        if (this.elapsedMs == 1)
        {
            this.cameraY = this.actors[0].yaw;

            this.cameraTransform.postRotate(this.cameraY * 2.1457672e-05F, 0, 1, 0);
            this.cameraTransform.postRotate(rotX * 2.1457672e-05F, 1, 0, 0);
            this.cameraTransform.postRotate(0.0F, 0, 0, 1);
            this.cameraTransform.postRotate(rotY * 2.1457672e-05F, 0, 1, 0);
        }
        else
        {
            if (this.elapsedMs == 10)
            {
                int orbitAng = this.orbitAngle + 8388608;
                this.cameraTransform.postRotate(orbitAng * 2.1457672e-05F, 0, 1, 0);
                this.cameraTransform.postRotate(rotX * 2.1457672e-05F, 1, 0, 0);
                this.cameraTransform.postRotate(0.0F, 0, 0, 1);
                this.cameraTransform.postRotate(rotY * 2.1457672e-05F, 0, 1, 0);
            }
            else if (this.baseTime < 15100 && !this.level.dead)
            {
                // intro camera sequence before the start
                int fx = this.actors[0].trackNodes[10] << 4;
                int fz = this.actors[0].trackNodes[11] << 4;
                float newXZ = this.lapCount / 1200.0f;
                rotX = rotX - 2097152;

                if (this.baseTime < 1500)
                {
                    this.cameraX3 = -800;
                    this.cameraY2 = 1000;
                    this.cameraZ = 700;
                    this.cameraPitch = -40;
                    this.cameraYaw = 230;
                    this.actors[0].posX += compareScaled(this.actors[0].posX, fx, newXZ);
                    this.actors[0].posY += compareScaled(this.actors[0].posY, fz, newXZ);
                    this.carState = rotX;
                    this.cameraTransform.setIdentity();
                    this.cameraTransform.postTranslate(fx * 0.00390625f, this.lastZ * 0.00390625f, fz * 0.00390625f);
                    this.cameraTransform.postRotate(this.cameraY * 2.1457672e-05F, 0.0f, 1.0f, 0.0f);
                    this.cameraTransform.postTranslate(this.cameraX3 * 0.00390625f, this.cameraY2 * 0.00390625f, this.cameraZ * 0.00390625f);

                    this.cameraTransform.postRotate(this.cameraYaw, 0.0f, 1.0f, 0.0f);
                    this.cameraTransform.postRotate((int)((this.cameraPitch << 24) / 360.0f) * 2.1457672e-05F, 1.0f, 0.0f, 0.0f);
                    this.cameraSmoothing = (this.cameraYaw % 360 << 16) / 360 << 8;
                }
                else if (this.baseTime < 6000)
                {
                    this.cameraX3 += compareScaled(this.cameraX3, 500, newXZ);
                    this.cameraY2 += compareScaled(this.cameraY2, 700, newXZ);
                    this.cameraZ += compareScaled(this.cameraZ, -600, newXZ);
                    this.cameraPitch += compareScaled(this.cameraPitch, -40, newXZ);
                    this.cameraYaw += compareScaled(this.cameraYaw, 130, newXZ);
                    this.actors[0].posX += compareScaled(this.actors[0].posX, fx, newXZ);
                    this.actors[0].posY += compareScaled(this.actors[0].posY, fz, newXZ);
                    this.cameraTransform.setIdentity();
                    this.cameraTransform.postTranslate(fx * 0.00390625f, this.lastZ * 0.00390625f, fz * 0.00390625f);
                    this.cameraTransform.postRotate(this.cameraY * 2.1457672e-05F, 0.0f, 1.0f, 0.0f);
                    this.cameraTransform.postTranslate(this.cameraX3 * 0.00390625f, this.cameraY2 * 0.00390625f, this.cameraZ * 0.00390625f);

                    this.cameraTransform.postRotate(this.cameraYaw, 0.0f, 1.0f, 0.0f);
                    this.cameraTransform.postRotate((int)((this.cameraPitch << 24) / 360.0f) * 2.1457672e-05F, 1.0f, 0.0f, 0.0f);
                    this.cameraSmoothing = (this.cameraYaw % 360 << 16) / 360 << 8;
                }
                else if (this.baseTime < 6500)
                {
                    this.cameraX3 = 900;
                    this.cameraY2 = 300;
                    this.cameraZ = 0;
                    this.cameraPitch = 0;
                    this.cameraYaw = 90;
                    this.cameraTransform.setIdentity();

                    this.cameraTransform.postTranslate(fx * 0.00390625f, (this.lastZ + this.camLookY) * 0.00390625f, fz * 0.00390625f);

                    this.cameraTransform.postRotate(this.cameraY * 2.1457672e-05F, 0.0f, 1.0f, 0.0f);
                    this.cameraTransform.postTranslate(this.cameraX3 * 0.00390625f, this.cameraY2 * 0.00390625f, this.cameraZ * 0.00390625f);

                    this.cameraTransform.postRotate(this.cameraYaw, 0.0f, 1.0f, 0.0f);
                    this.cameraTransform.postRotate((int)((this.cameraPitch << 24) / 360.0f) * 2.1457672e-05F, 1.0f, 0.0f, 0.0f);
                    this.introYaw = 0;
                    this.dropOffset = 0;
                    this.liftOffset = 0;
                    this.liftAngle = 0;
                    this.carState = -486937;
                    this.cameraSmoothing = (this.cameraYaw % 360 << 16) / 360 << 8;
                }
                else
                {
                    float newXZ2 = newXZ * 1.654f;
                    this.cameraTransform.setIdentity();
                    this.cameraTransform.postTranslate(fx * 0.00390625f, (this.lastZ + this.camLookY) * 0.00390625f, fz * 0.00390625f);

                    this.introYaw = this.introYaw + compareScaled(this.introYaw, -90, newXZ2);
                    this.dropOffset = this.dropOffset + compareScaled(this.dropOffset, 0, newXZ2);
                    this.liftOffset = this.liftOffset + compareScaled(this.liftOffset, 512, newXZ2);
                    this.liftAngle = this.liftAngle + compareScaled(this.liftAngle, 1406, newXZ2);
                    this.cameraX3 += compareScaled(this.cameraX3, 0, newXZ2);
                    this.cameraY2 += compareScaled(this.cameraY2, 0, newXZ2);
                    this.cameraZ += compareScaled(this.cameraZ, 0, newXZ2);

                    this.carState = -486937;
                    this.cameraPitch += compareScaled(this.cameraPitch, (int)(this.carState * 2.1457672e-05F), newXZ2);

                    this.cameraTransform.postRotate(this.cameraY * 2.1457672e-05F, 0.0f, 1.0f, 0.0f);

                    // introYaw is already in degrees
                    this.cameraTransform.postRotate(this.introYaw, 0.0f, 1.0f, 0.0f);

                    this.cameraTransform.postTranslate(this.cameraX3 * 0.00390625f, this.cameraY2 * 0.00390625f, this.cameraZ * 0.00390625f);

                    this.cameraTransform.postRotate(this.cameraYaw, 0.0f, 1.0f, 0.0f);
                    this.cameraTransform.postRotate((int)((this.cameraPitch << 24) / 360.0f) * 2.1457672e-05F, 1.0f, 0.0f, 0.0f);

                    this.cameraTransform.postTranslate(0.0f, this.liftOffset * 0.00390625f, this.liftAngle * 0.00390625f);
                    this.cameraSmoothing = (this.introYaw % 360 << 16) / 360 << 8;
                }

                if (this.lapCount == 0)
                    this.lapCount = 30;

                int sz = 65536 / this.lapCount;
                this.actors[0].updateFrame(this.lapCount, sz);
                this.actors[0].velX = 0;
                this.actors[0].velY = 0;
                this.actors[0].simulate(this.lapCount, sz);
            }
            else
            {
                // in-game chase camera
                this.cameraYaw = 0;

                if (this.gameMode == 5)
                {
                    float newXZ2 = this.lapCount / 800.0f;

                    int spinStep = compareScaled(this.idleTimer2, 8912896, newXZ2);
                    this.idleTimer2 += spinStep;
                    if (this.pieceIndex < 0)
                    {
                        this.cameraY += spinStep;
                        if (this.cameraY > 16777215)
                            this.cameraY = 0;
                    }
                    else
                    {
                        this.cameraY -= spinStep;
                        if (this.cameraY < 0)
                            this.cameraY = 16777215;
                    }
                }

                this.cameraTransform.postRotate(this.cameraY * 2.1457672e-05F, 0, 1, 0);
                this.cameraTransform.postRotate(this.carState * 2.1457672e-05F, 1, 0, 0);
                this.cameraTransform.postRotate(0.0F, 0, 0, 1);
                this.cameraTransform.postRotate(rotY * 2.1457672e-05F, 0, 1, 0);

                float heightFactor = 6.5f - this.fovDegrees / 87.0f;
                int lookAhead = (int)(heightFactor * 256.0f);

                // ground under the left rear side
                this.renderBufferB.phase = this.actors[0].wheels[2].phase;
                this.renderBufferB.target = this.actors[0].wheels[2].target;
                this.renderBufferB.flags = this.actors[0].wheels[2].flags;
                this.renderBufferB.stateB = this.actors[0].wheels[2].stateB;

                int sinY = FixedMath.sin(this.cameraY >> 8);
                int cosY = FixedMath.cos(this.cameraY >> 8);
                int sideX = -cosY;
                int sideZ = sinY;

                int tx = this.carX + (sinY * lookAhead >> 14);
                int tz = this.carZ + (cosY * lookAhead >> 14);
                tx += sideX * -300 >> 14;
                tz += sideZ * -300 >> 14;
                this.collisionMap.locateTriangle(tx << 8, -tz << 8, this.renderBufferB);

                if (this.renderBufferB.stateB == -1)
                {
                    this.renderBufferB.phase = tx << 8;
                    this.renderBufferB.target = -tz << 8;
                    this.renderBufferB.flags = this.lastZ << 8;
                }

                int depth = ((this.renderBufferB.phase >> 8) - this.carX) * sinY + ((-this.renderBufferB.target >> 8) - this.carZ) * cosY >> 14;
                int leftHeight = this.renderBufferB.flags;

                // ground under the right rear side
                this.renderBufferB.phase = this.actors[0].wheels[3].phase;
                this.renderBufferB.target = this.actors[0].wheels[3].target;
                this.renderBufferB.flags = this.actors[0].wheels[3].flags;
                this.renderBufferB.stateB = this.actors[0].wheels[3].stateB;

                tx = this.carX + (sinY * lookAhead >> 14);
                tz = this.carZ + (cosY * lookAhead >> 14);
                tx -= sideX * -300 >> 14;
                tz -= sideZ * -300 >> 14;
                this.collisionMap.locateTriangle(tx << 8, -tz << 8, this.renderBufferB);

                if (this.renderBufferB.stateB == -1)
                {
                    this.renderBufferB.phase = tx << 8;
                    this.renderBufferB.target = -tz << 8;
                    this.renderBufferB.flags = this.lastZ << 8;
                }

                int rightDepth = ((this.renderBufferB.phase >> 8) - this.carX) * sinY + ((-this.renderBufferB.target >> 8) - this.carZ) * cosY >> 14;

                if (depth > rightDepth)
                    depth = rightDepth;

                int groundY = (leftHeight + this.renderBufferB.flags) >> 9;
                int steer = this.baseSteer;
                int smoothAm;
                if (this.actors[0].contactCount >= 1)
                    smoothAm = steer - FixedMath.atan2(groundY - this.lastZ << 8, depth << 8);
                else
                    smoothAm = steer + this.actors[0].pitch;
                this.carState -= smoothAm;

                this.carState = (int)((long)this.carState * FixedMath.phaseFine(-this.lapCount * 100) >> 16);
                this.carState += smoothAm;

                this.cameraTransform.postTranslate(0.0F, 2.0F, depth * 0.00390625f * 256.0F * 0.00390625f);

                if (this.introStage == 0 && this.gameMode == 4)
                {
                    // fixed camera near the finish, looking at the car
                    int node = this.actors[0].nodeCount - 8;
                    int nodeX = this.actors[0].trackNodes[node * 5] << 4;
                    int nodeZ = this.actors[0].trackNodes[node * 5 + 1] << 4;
                    this.collisionMap.locateTriangle(nodeX << 8, -nodeZ << 8, this.renderBufferB);

                    int heading = FixedMath.atan2(-((this.actors[0].trackNodes[(node + 1) * 5] << 4) - nodeX) << 16,
                            -((this.actors[0].trackNodes[(node + 1) * 5 + 1] << 4) - nodeZ) << 16) & 16777215;

                    this.cameraTransform.setIdentity();
                    this.cameraTransform.postTranslate(this.startX * 0.00390625f, this.startZ * 0.00390625f, this.startY * 0.00390625f);
                    this.cameraTransform.postRotate(heading * 2.1457672e-05F, 0.0f, 1.0f, 0.0f);
                    this.cameraTransform.postTranslate(1200 * 0.00390625f, 750 * 0.00390625f, -3500 * 0.00390625f);
                    float[] matrix = new float[16];
                    this.cameraTransform.get(matrix);

                    int camX = (int)(matrix[3] / 0.00390625f);
                    int camY = (int)(matrix[7] / 0.00390625f);
                    int camZ = (int)(matrix[11] / 0.00390625f);

                    int dx = this.actors[0].posX - camX;
                    int dz = this.actors[0].posY - camZ;
                    int dy = this.actors[0].height - camY;
                    this.cameraY = (FixedMath.atan2(dx << 16, dz << 16) & 16777215) - 8388608;

                    int cosYaw = FixedMath.cos(this.cameraY >> 8);
                    int sinYaw = FixedMath.sin(this.cameraY >> 8);
                    int forward = (int)(-(long)(sinYaw * dx) - cosYaw * dz) >> 14;
                    this.carState = (FixedMath.atan2(forward << 16, dy << 16) & 16777215) - 4194304;

                    this.cameraTransform.setIdentity();
                    this.cameraTransform.postTranslate(camX * 0.00390625f, camY * 0.00390625f, camZ * 0.00390625f);
                    this.cameraTransform.postRotate(this.cameraY * 2.1457672e-05F, 0, 1, 0);
                    this.cameraTransform.postRotate(-(this.carState * 2.1457672e-05F), 1, 0, 0);
                    if (this.baseTime - this.lastHitTime > 0)
                    {
                        if (this.actors[0].longSpeed > 400)
                            this.keyState |= 2;
                        else {
                            if (this.keyState != 0) this.keyState = 0;
                        }

                        if (this.baseTime - this.lastHitTime > 400)
                        {
                            this.actors[0].velX = (int)(this.actors[0].velX * 0.9);
                            this.actors[0].velY = (int)(this.actors[0].velY * 0.9);
                            this.actors[0].velZ = (int)(this.actors[0].velZ * 0.9);
                            for (int actor = 1; actor < 4; ++actor)
                            {
                                this.actors[actor].velX = 0;
                                this.actors[actor].velY = 0;
                                this.actors[actor].velZ = 0;
                            }
                        }
                    }
                }
            }
        }
    }


    private int sideOfTrack()
    {
        int nextX = this.actors[0].trackNodes[5 * (this.actors[0].nearestNode + 1)] << 4;
        int nextZ = this.actors[0].trackNodes[5 * (this.actors[0].nearestNode + 1) + 1] << 4;
        int nodeX = this.actors[0].trackNodes[5 * this.actors[0].nearestNode] << 4;
        int nodeZ = this.actors[0].trackNodes[5 * this.actors[0].nearestNode + 1] << 4;
        int segX = nextX - nodeX;
        int segZ = nextZ - nodeZ;
        int relX = this.actors[0].posX - nodeX;
        int relZ = this.actors[0].posY - nodeZ;
        float distance = relX * relX + relZ * relZ;
        float segLength = segX * segX + segZ * segZ;
        distance = FixedMath.sqrt(distance);
        segLength = FixedMath.invSqrt(segLength);

        relX = this.actors[0].posX - (int)(nodeX + segX * segLength * distance);
        relZ = this.actors[0].posY - (int)(nodeZ + segZ * segLength * distance);
        int cross = relX * segZ + relZ * -segX;
        return cross > 0 ? -1 : 1;
    }


    private void drawPositionBar(int startX)
    {
        short barW = (short) (super.spriteSizes[71] >> 16);
        int posY = this.screenHeight >> 2;
        int x = (this.screenWidth >> 1) - (5 * barW >> 1);
        int tileX = x;

        for (int i = 0; i < 5; ++i)
        {
            if (i >= startX)
                this.drawTile(70, tileX, posY);
            else
                this.drawTile(66, tileX, posY);

            tileX += barW;
        }
    }


    private void drawTimer(boolean finished)
    {
        int timerFont = 5 + GameConfig.fontSize;
        short timerColor = (short) (super.spriteSizes[37] & 65535);
        int timerMinus = 54;
        int timerW = (short) (super.spriteSizes[37] >> 16) - timerMinus - 6;
        int letterX = timerFont + (timerW >> 1);
        int letterY = 5 + (timerColor >> 1) + 2;

        int time;
        if (finished)
        {
            if (this.baseTime > 15100)
                time = 0 - this.baseTime;
            else
                time = -15100;
        }
        else if (this.bestTimeMs > 0)
            time = this.bestTimeMs;
        else
            time = this.baseTime - 15000 - 100;

        int minutes = (time / 60000);
        int seconds = (time / 1000) % 60;
        int milliseconds = (time / 10) % 100;

        if (minutes < 0) minutes = 0;
        if (seconds < 0) seconds = 0;
        if (milliseconds < 0) milliseconds = 0;

        this.drawTile(36, timerFont, 5);
        this.drawTile(60, timerFont, 5 + timerColor);

        StringBuffer text = new StringBuffer();
        String part;

        if (minutes < 10)
            text.append('0');

        text.append(minutes);
        part = text.toString();
        this.largeFont.drawText(part, 0, part.length(), letterX, letterY, 4);
        text.setLength(0);
        text.append(this.labels[332]);
        part = text.toString();
        this.largeFont.drawText(part, 0, part.length(), letterX + 18, letterY, 4);
        text.setLength(0);

        if (seconds < 10)
            text.append('0');

        text.append(seconds);
        part = text.toString();
        this.largeFont.drawText(part, 0, part.length(), letterX + 18 + 3, letterY, 4);
        text.setLength(0);
        text.append(this.labels[333]);
        part = text.toString();
        this.largeFont.drawText(part, 0, part.length(), letterX + 36 + 3, letterY, 4);
        text.setLength(0);

        if (milliseconds < 10)
            text.append('0');

        text.append(milliseconds);
        part = text.toString();
        this.largeFont.drawText(part, 0, part.length(), letterX + 36 + 6, letterY, 4);

        super.text = "";
        short shortIndicator1 = (short)(super.spriteSizes[61] >> 16);
        short shortIndicator2 = (short)(super.spriteSizes[61] & 65535);
        int boostBorderThickness = 3;
        int boostX = timerFont + boostBorderThickness;
        int boostY = 5 + timerColor + boostBorderThickness;
        int boostWidth = (shortIndicator1 - 6 - boostBorderThickness) / 4;
        int boostHeight = shortIndicator2 - 6;
        int boostDivide;
        int boostBase;

        if (this.actors[0].checkpointIndex < 3)
            boostBase = this.checkpointIndices[this.actors[0].checkpointIndex];
        else
            boostBase = this.actors[0].nodeCount - 8;

        int boostTime = this.actors[0].nearestNode;

        if (this.actors[0].checkpointIndex > 0)
        {
            if (boostBase == 0)
                boostBase = this.actors[0].nodeCount - 8;

            boostDivide = boostBase - this.checkpointIndices[this.actors[0].checkpointIndex - 1];
            boostTime = boostTime - this.checkpointIndices[this.actors[0].checkpointIndex - 1];
            if (boostTime < 1)
                boostTime = 1;
        }
        else
        {
            boostDivide = boostBase - this.currentPiece;
            boostTime = boostTime - this.currentPiece;
        }

        this.fillRectColor(boostX, boostY, boostWidth, boostHeight, 0);
        this.fillRectColor(boostX + 1 * (boostWidth + 1), boostY, boostWidth, boostHeight, 0);
        this.fillRectColor(boostX + 2 * (boostWidth + 1), boostY, boostWidth, boostHeight, 0);
        this.fillRectColor(boostX + 3 * (boostWidth + 1), boostY, boostWidth, boostHeight, 0);
        this.fillRectColor(boostX + this.actors[0].checkpointIndex * (boostWidth + 1), boostY, (int)(boostWidth * ((float)boostTime / boostDivide)), boostHeight, 16777215);

        for (int section = 0; section < this.actors[0].checkpointIndex; ++section)
            if (this.buttonPressed[section])
            {
                this.fillRectColor(boostX + section * (boostWidth + 1), boostY, boostWidth, boostHeight, 65280);
            }
            else
            {
                this.fillRectColor(boostX + section * (boostWidth + 1), boostY, boostWidth, boostHeight, 16711680);
            }

        if (this.gameMode == 4)
        {
            if (this.actorCapacity == 1)
            {
                this.fillRectColor(boostX + 3 * (boostWidth + 1), boostY, boostWidth, boostHeight, 65280);
            }
            else
            {
                this.fillRectColor(boostX + 3 * (boostWidth + 1), boostY, boostWidth, boostHeight, 16711680);
            }
        }
    }


    private void drawMarkers()
    {
        if (!this.actors[0].reversed || this.actors[0].crashed)
        {
            short markerHeight = (short)(super.spriteSizes[77] & 0xffff);
            short markerWidth = (short)(super.spriteSizes[77] >> 16);
            int baseX = (this.screenWidth >> 1) - (markerWidth >> 1);
            int baseY = 5 + (short)(super.spriteSizes[57] & 0xffff);
            int slideScale = 2048 / (this.screenWidth >> 1);

            if (this.elapsedTotal > 400)
                this.elapsedTotal = 0;

            for (int marker = this.markerCount - 1; marker > -1; --marker)
            {
                int markerX = this.animTable[marker * 3];
                int markerZ = this.animTable[marker * 3 + 1];
                int direction = this.animTable[marker * 3 + 2] >> 8;
                int distSq = (markerX - this.actors[0].posX >> 8) * (markerX - this.actors[0].posX >> 8) + (markerZ - this.actors[0].posY >> 8) * (markerZ - this.actors[0].posY >> 8);

                if (distSq < 2048)
                {
                    int tile = -1;
                    if (distSq < this.markerState[marker * 3 + 1])
                        this.markerState[marker * 3 + 1] = distSq;
                    if (this.markerState[marker * 3 + 2] == 0)
                    {
                        this.markerState[marker * 3] = 1;
                        this.markerState[marker * 3 + 1] = 500000000;
                    }
                    else if (distSq > this.markerState[marker * 3 + 1])
                        this.markerState[marker * 3] = 2;
                    this.markerState[marker * 3 + 2] = 1;
                    switch (Math.abs(direction))
                    {
                        case 1:
                            tile = 2;
                            break;
                        case 2:
                            tile = 6;
                            break;
                        case 3:
                            tile = 10;
                            break;
                        case 4:
                            tile = 14;
                    }

                    if (tile != -1)
                    {
                        short offsetY = 0;

                        if (direction == 0)
                            offsetY = markerHeight;

                        if (this.markerState[marker * 3] == 2)
                        {
                            // marker passed: blink in place
                            if (this.elapsedTotal < 300)
                            {
                                if (direction < 0)
                                    this.drawTileFlipped(tile, baseX + markerWidth, baseY + offsetY);
                                else
                                    this.drawTile(tile, baseX, baseY + offsetY);
                            }
                        }
                        else if (direction < 0)
                            this.drawTileFlipped(tile, baseX + markerWidth + distSq / slideScale, baseY + offsetY);
                        else if (direction > 0)
                            this.drawTile(tile, baseX - distSq / slideScale, baseY + offsetY);
                        else
                            this.drawTile(tile, baseX, baseY + offsetY);
                    }
                }
                else
                    this.markerState[marker * 3 + 2] = 0;
            }
        }
    }


    private void showMessage(String message, boolean blink) {
        this.choiceMade = false;
        this.messageExpireTime = this.baseTime + 1500;
        this.lastChoice = -1;
        this.messageBlink = blink;
        if (blink) {
            this.messageExpireTime = this.baseTime + 3000;
        }
        this.messageText = message;
    }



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
        text = buffer.toString();
        showMessage(text, true);
    }


    private void loadDefaults() {
        releaseResource(270);
        releaseResource(230);
        releaseResource(246);
        releaseResource(234);
        releaseResource(166);
        gameMode = 2;
        stateFlags = 8192;
    }


    private void handleKeys2(int keys) {
        if (clock < 400) {
            return;
        }
        if (clock < 10000) {
            if (paused2 && introStage == 1) {
                return;
            }
        }
        if (introStage == 0) {
            if ((keys & 128) == 128 || (keys & 256) == 256 || (keys & 2097152) == 2097152) {
                if (level.width == 7) {
                    this.introStage = 7;
                } else {
                    int i = 1 << this.level.typeId;
                    if ((this.cursorPos & i) != 0) {
                        this.introStage = 3;
                    } else {
                        if (this.level.tier >= this.actorCapacity) {
                            this.introStage = 5;
                            this.cursorPos |= 1 << this.level.typeId;
                            this.board.clear();
                        } else {
                            this.introStage = 4;
                        }
                    }
                }
                return;
            }
        } else if (introStage == 7) {
            if ((keys & 128) == 128 || (keys & 256) == 256 || (keys & 2097152) == 2097152) {
                dragOffset = 0;
                clock = 0;
                stepsTaken = 0;
                while (thresholds[currentPosition + 1] <= scoreOffset) {
                    ++currentPosition;
                    ++stepsTaken;
                }

                if (cachedIndex == levelCount) {
                    dragOffset = 0;
                    clock = 0;
                    introStage = 6;
                    return;
                }
                if (stepsTaken > 0) {
                    this.soundPlayer.stop();
                    stopAllSounds();
                    loadSound(406);
                    if (this.soundLevel > 0) {
                        this.playSound(406, false);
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
                dragOffset = 0;
                clock = 0;
                introStage = 6;
                return;
            }
        } else if (introStage == 9) {
            if ((keys & 128) == 128 || (keys & 256) == 256 || (keys & 2097152) == 2097152) {
                dragOffset = 0;
                clock = 0;
                introStage = 6;
                return;
            }
        } else if (introStage == 6) {
            if ((keys & 128) == 128 || (keys & 256) == 256 || (keys & 2097152) == 2097152) {
                dragOffset = 0;
                clock = 0;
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
                        clock = 0;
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
                this.soundPlayer.stop();
                this.stopAllSounds();
                this.loadSound(406);
                if (this.soundLevel > 0) {
                    this.playSound(406, false);
                }
                clock = 0;
                boolean bl = false;
                if (levelTimers[0] != 500000000) {
                    if (itemCursor < 9) {
                        switch (this.level.typeId) {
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

                mainGroup.children[0].enabled = false;

                mainGroup.children[1].enabled = false;

                mainGroup.children[2].enabled = true;

                if (actionPending) {
                    showLabel(286);
                    return;
                }
                if (hasNotice) {
                    showLabel(279);
                    return;
                }
                setMenu(effectGroup);
                currentMenu.level = 20;
                currentMenu.parent = mainGroup;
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
                    setMenu(mainGroup);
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
                    setMenu(mainGroup);
                }
            }
        } else if ((keys & 1) == 1 || (keys & 262144) == 262144) {
            dragOffset += 10;
            if (dragOffset > 0) {
                dragOffset = 0;
            }
        } else if ((keys & 2) == 2 || (keys & 16777216) == 16777216) {
            int n = -maxSpeed;
            dragOffset -= 10;
            if (dragOffset < n) {
                dragOffset = n;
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
            if (clock > 10000) {
                handleKeys2(128);
                clock = 0;
            }
        }
    }

    private void clearCaches() {
        try {
            releaseResource(148);

            releaseResource(254);

            releaseResource(166);
            releaseResource(262);
            releaseResource(258);
            releaseResource(174);
            releaseResource(270);

            releaseResource(200);

            releaseResource(196);

            releaseResource(204);

            releaseResource(212);

            releaseResource(224);

            releaseResource(192);

            releaseResource(188);

            releaseResource(184);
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
            loadTrack(level.kind);
            loadLevel(level.startX, level.startX);
        }
        releaseResources();
        clock = 0;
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
            this.inputTimer = 0;
            if ((n & 128) == 128) {
                this.updateGuarded();
                this.enterState();
            } else {
                this.keyState |= n;
            }
        } else if (gameMode == 3) {
            int n = keys;
            if (clock < 400) {
                return;
            }
            if (this.inputMode == 4 && (n & 128) == 128) {
                this.inputMode = 0;
            } else if (this.inputMode == 4 && (n & 64) == 64) {
                this.inputMode = 0;
                this.idleTimer = 0;
            } else if ((n & 64) == 64 && this.currentMenu == this.firstScreen) {
                this.idleTimer = 2;
            } else if (this.currentMenu == this.firstScreen && ((n & 128) == 128 || (n & 256) == 256 || (n & 2097152) == 2097152)) {
                switch (this.currentMenu.marked) {
                    case 0: {
                        this.idleTimer = 2;
                        break;
                    }
                    case 1: {
                        this.showMessage(102);
                        this.idleTimer = 3;
                        break;
                    }
                    case 3: {
                        this.handleKeys(n);
                        break;
                    }
                    case 4: {
                        this.showMessage(100);
                        this.idleTimer = 1;
                        break;
                    }
                }
            } else {
                this.handleKeys(n);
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
        keyState = 0;
        if (gameMode != 3) {
            lastPhase = gameMode;
        }
        if (gameMode == 2) {
            busy3 = true;
        } else {
            setState(3);
        }
    }


  private void setState(int mode)
  {
    this.gameMode = (byte)mode;
    this.updateGuarded();

    try
    {
      if (mode == 1)
      {
        this.frameCount2 = 1096;
        this.lastHitTime = 0;
        this.keyState = 0;
        this.lapCount = 0;
        this.resetInput();
        this.damage = 0;
        this.eatenCount = 0;

        // Start each ghost at the track node nearest to its position
        for (int i1 = 0; i1 < 3; i1++)
        {
          int nearest;

          if (i1 >= this.ghostTotal)
          {
            nearest = 0;
          }
          else
          {
            nearest = 0;
            int nearestDistance = 500000000;
            int ghostX = this.ghostPositions[i1 * 3];
            int ghostY = this.ghostPositions[i1 * 3 + 1];

            for (int i2 = 0; i2 < this.actors[0].nodeCount; i2++)
            {
              int i3 = ghostX - (this.actors[0].trackNodes[i2 * 5] << 4);
              int i5 = ghostY - (this.actors[0].trackNodes[i2 * 5 + 1] << 4);
              int i6 = (i3 >> 4) * (i3 >> 4) + (i5 >> 4) * (i5 >> 4);

              if (nearestDistance > i6)
              {
                nearest = i2;
                nearestDistance = i6;
              }
            }
          }

          this.checkpointIndices[i1] = nearest;
        }

        return;
      }

      if (mode == 2)
      {
        this.startWorker();
        return;
      }

      if (mode == 3)
      {
        this.setItemVisible(270, false);
        this.setItemVisible(230, false);
        this.setItemVisible(246, false);
        this.setItemVisible(234, false);
        this.setItemVisible(166, false);
        this.keyState = 0;
        this.clock = 0;
        this.idlePhase.marked = 0;
        this.idleTimer = 0;
        this.currentMenu = this.firstScreen;
        this.currentMenu.marked = 0;
        this.busy4 = false;
        this.gameState = 3;
        this.releaseResources();
        return;
      }

      if ((mode == 4) || (mode == 5) || (this.gameMode == 6))
      {
        this.level.speed += 1;

        if (this.gameMode == 5)
        {
          this.level.speed = 0;
        }

        this.clearTables();

        try
        {
          this.setItemVisible(148, false);
          this.setItemVisible(254, false);
          this.setItemVisible(166, false);
          this.setItemVisible(262, false);
          this.setItemVisible(258, false);
          this.setItemVisible(174, false);
          this.setItemVisible(270, false);
          this.setItemVisible(200, false);
          this.setItemVisible(196, false);
          this.setItemVisible(204, false);
          this.setItemVisible(212, false);
          this.setItemVisible(224, false);
          this.setItemVisible(192, false);
          this.setItemVisible(188, false);
          this.setItemVisible(184, false);
        }
        catch (Exception e) {}

        this.dirty = true;
        this.clock = 0;
        this.introStage = 0;
        this.keyState = 0;
        this.hasNotice = false;
        this.actionPending = false;
        this.actors[0].stallTimer = 0;
        this.actors[0].boostTimer = 0;
        this.bestTimeMs = this.baseTime - 15100;
        this.formatTime(this.bestTimeMs);

        switch (this.level.width)
        {
          case 0:
            if ((this.gameMode == 5) || (this.gameMode == 6))
            {
              this.actorCapacity = this.level.depthLevel + 1;
            }

          break;

          case 7:
          {
            int i12 = 0;
            int i2 = this.level.typeId * 6;
            int i1 = this.level.typeId;

            if ((this.gameMode == 5) || (this.gameMode == 6))
            {
              i12 = 1;
            }

            for (int i14 = 1; i14 < 6; i14++)
            {
              this.aiTargets[i14] = -1;
            }

            // Give each opponent a distinct random target in 1..5
            for (int i14 = 1; i14 < 6; i14++)
            {
              this.aiTargets[i14] = (Math.abs(this.random.nextInt()) % 5 + 1);
              int i13 = 0;

              while (i13 < 6)
              {
                if (((this.aiTargets[i14] == this.aiTargets[i13]) && (i13 != i14)) || (this.aiTargets[i14] >= 6))
                {
                  this.aiTargets[i14] += 1;

                  if (this.aiTargets[i14] >= 6)
                  {
                    this.aiTargets[i14] = 1;
                  }

                  i13 = 1;
                  continue;
                }

                i13++;
              }
            }

            if (i12 != 0)
            {
              this.levelTimers[0] = 500000000;
            }
            else
            {
              this.levelTimers[0] = this.bestTimeMs;
            }

            for (int i14 = 1; i14 < 6; i14++)
            {
              this.levelTimers[i14] = this.level.ys[this.aiTargets[i14] - 1];
            }

            for (int i14 = 0; i14 < 6; i14++)
            {
              for (int i15 = i14 + 1; i15 < 6; i15++)
              {
                if (this.levelTimers[i14] == this.levelTimers[i15])
                {
                  this.levelTimers[i15] += 1;
                }
              }
            }

            int i11 = -1;

            if ((this.flags2 & 0x40) != 0)
            {
              i11 = 1;
            }
            else
            {
              if ((this.flags2 & 0x80) != 0)
              {
                i11 = 2;
              }
              else
              {
                if ((this.flags2 & 0x100) != 0)
                {
                  i11 = 3;
                }
                else
                {
                  if ((this.flags2 & 0x200) != 0)
                  {
                    i11 = 4;
                  }
                }
              }
            }

            // A forced finishing position places the opponents around the player's time
            if (i11 != -1)
            {
              i12 = 0;
              this.levelTimers[0] = this.bestTimeMs;
              int i14;

              for (i14 = 1; i14 < i11; i14++)
              {
                this.levelTimers[i14] = (this.bestTimeMs - i14 * 1000);
              }

              for (; i14 < 6; i14++)
              {
                this.levelTimers[i14] = (this.bestTimeMs + i14 * 1000);
              }
            }

            for (int i14 = 0; i14 < 6; i14++)
            {
              int i10 = 1;

              for (int i13 = 0; i13 < 6; i13++)
              {
                if (this.levelTimers[i14] > this.levelTimers[i13])
                {
                  i10 += 1;
                }
              }

              this.rankOrder[i14] = i10;
            }

            if (i12 == 0)
            {
              int updateStandings;

              if ((this.rankOrder[0] >= this.cellValues[i2]) && (this.cellValues[i2] != 0) && (this.cellValues[i2] != -1) && (this.level.typeId != this.cachedIndex))
              {
                updateStandings = 0;
              }
              else
              {
                updateStandings = 1;
              }

              if (updateStandings == 1)
              {
                if (this.level.angle > this.levelScores[i1])
                {
                  this.levelScores[i1] = this.level.angle;
                }

                this.scoreOffset = 0;

                for (int i14 = 0; i14 < this.levelCount; i14++)
                {
                  this.scoreOffset += this.levelScores[i14];
                }

                for (int i14 = 0; i14 < 6; i14++)
                {
                  this.cellValues[i2 + i14] = this.rankOrder[i14];
                }

                this.actorCapacity = this.cellValues[i2];

                for (int i14 = 0; i14 < 6; i14++)
                {
                  this.slotScores[i14] = 0;
                }

                for (int i14 = 0; i14 < 6; i14++)
                {
                  for (int i13 = 0; i13 < this.levelCount; i13++)
                  {
                    int i16;

                    if ((i16 = this.cellValues[i13 * 6 + i14]) > 0)
                    {
                      this.slotScores[i14] += pointTable[i16];
                    }
                  }
                }

                for (int i14 = 0; i14 < 6; i14++)
                {
                  this.totalCost[i14] = 0;
                }

                for (int i14 = 0; i14 < 6; i14++)
                {
                  for (int i13 = 0; i13 < this.levelCount; i13++)
                  {
                    this.totalCost[i14] += this.slotScores[i13 * 6 + i14];
                  }
                }

                for (int i14 = 0; i14 < 6; i14++)
                {
                  this.levelOrder[i14] = 500000000;
                }

                // Insertion sort of the six drivers by total points, highest first
                for (int i14 = 0; i14 < 6; i14++)
                {
                  for (int i13 = 0; i13 < 6; i13++)
                  {
                    if ((this.levelOrder[i13] == 500000000) || (this.totalCost[i14] > this.totalCost[this.levelOrder[i13]]))
                    {
                      for (int i10 = 5; i10 > i13; i10--)
                      {
                        this.levelOrder[i10] = this.levelOrder[(i10 - 1)];
                      }

                      this.levelOrder[i13] = i14;

                      break;
                    }

                    continue;
                  }
                }
              }

              if (this.cachedIndex < this.level.typeId + 1)
              {
                this.cachedIndex = (this.level.typeId + 1);
              }

              if (this.animationTick > this.mapHeight)
              {
                this.animationTick = this.mapHeight;
                this.actors[0].saveToWorld();
                this.hudState = 0;
                this.offsetX = 0;
                this.bonusTimer = 0;
                this.cameraX2 = 0;
                this.offsetX = this.bestA;
                this.bonusTimer = this.bestB;
                this.cameraX2 = this.bestC;

                ScoreProfile profile = this.board;
                int ghostTrack = this.level.typeId;
                String prefix = new String("FFF_Ghost");
                String baseName = new StringBuffer().append(prefix).append(ghostTrack).toString();
                String storeName = new StringBuffer().append(baseName).append(".sav").toString();

                try
                {
                  RecordStore.deleteRecordStore(storeName);
                }
                catch (RecordStoreNotFoundException e) {}
                catch (RecordStoreException e) {}

                RecordStore store = null;

                try
                {
                  if ((store = RecordStore.openRecordStore(storeName, true)).getNumRecords() != 1)
                  {
                    if (store.getNumRecords() > 0)
                    {
                      store.closeRecordStore();
                      RecordStore.deleteRecordStore(storeName);
                      store = RecordStore.openRecordStore(storeName, true);
                    }

                    // Six int header fields, then seven bytes per recorded frame
                    int size;
                    byte[] data = new byte[size = 24 + profile.game.cellCount * 7];
                    int pos = 0;
                    profile.writeInt(data, 1, 0);
                    pos += 4;
                    profile.writeInt(data, profile.game.cellCount, 4);
                    pos += 4;
                    profile.writeInt(data, profile.game.baseY, 8);
                    pos += 4;
                    profile.writeInt(data, profile.game.bestA, 12);
                    pos += 4;
                    profile.writeInt(data, profile.game.bestB, 16);
                    pos += 4;
                    profile.writeInt(data, profile.game.bestC, 20);
                    pos += 4;

                    for (int i17 = 0; i17 < profile.game.cellCount; i17++)
                    {
                      data[pos++] = profile.game.tileData[i17];
                    }

                    for (int i17 = 0; i17 < profile.game.cellCount; i17++)
                    {
                      data[pos++] = profile.game.cellLayer2[i17];
                    }

                    for (int i17 = 0; i17 < profile.game.cellCount; i17++)
                    {
                      data[pos++] = profile.game.cellLayer3[i17];
                    }

                    for (int i17 = 0; i17 < profile.game.cellCount; i17++)
                    {
                      data[pos++] = profile.game.pitchTrack[i17];
                    }

                    for (int i17 = 0; i17 < profile.game.cellCount; i17++)
                    {
                      data[pos++] = profile.game.rollTrack[i17];
                    }

                    for (int i17 = 0; i17 < profile.game.cellCount; i17++)
                    {
                      data[pos++] = profile.game.buffer[i17];
                    }

                    for (int i17 = 0; i17 < profile.game.cellCount; i17++)
                    {
                      data[pos++] = profile.game.cellLayer7[i17];
                    }

                    store.addRecord(data, 0, size);
                  }

                  profile.game.finished3 = false;
                }
                catch (RecordStoreFullException e)
                {
                  profile.game.finished3 = true;
                }
                catch (InvalidRecordIDException e) {}
                catch (RecordStoreException e) {}
                finally
                {
                  if (store != null)
                  {
                    try
                    {
                      store.closeRecordStore();
                    }
                    catch (Exception e) {}
                  }
                }

                this.baseY = 0;
                this.hitCount = 0;
                this.mapHeight = 0;
                this.missCount = 0;
              }
              else
              {
                this.animationTick = this.mapHeight;
                this.actors[0].saveToWorld();
                this.hudState = 0;
                this.offsetX = 0;
                this.bonusTimer = 0;
                this.cameraX2 = 0;
                this.offsetX = this.bestA;
                this.bonusTimer = this.bestB;
                this.cameraX2 = this.bestC;
                this.baseY = 0;
                this.hitCount = 0;
                this.mapHeight = 0;
                this.missCount = 0;
              }
            }

            break;
          }

          default:
            break;
        }

        this.soundPlayer.stop();

        if ((this.actorCapacity == 1) && (this.gameMode != 5) && (this.gameMode != 6))
        {
          this.stopAllSounds();
          this.loadSound(409);

          if (this.soundLevel > 0)
          {
            this.playSound(409, false);
          }
        }
        else
        {
          this.stopAllSounds();
          this.loadSound(400);

          if (this.soundLevel > 0)
          {
            this.playSound(400, false);
          }
        }

        this.bestScoreSaved = 0;

        if ((this.gameMode != 5) && (this.gameMode != 6) && ((!this.busy) || (!this.attractMode)))
        {
          this.bestScoreSaved = 0;

          if (this.board.rankOf(this.level.typeId, this.bestTimeMs) >= 0)
          {
            if (this.bestTimeMs < 0)
            {
              this.bestTimeMs = 1;
            }

            this.bestScoreSaved = this.bestTimeMs;
            String newEntry = new String(this.board.nameBuffer);
            String curentText = new String(this.board.currentName);
            String s_texttrim = newEntry.trim();
            String s_oldtrim = curentText.trim();
            int i_textlength = s_texttrim.length();
            int i_oldlength = s_oldtrim.length();

            if ((i_textlength > 0) || (this.level.width == 7))
            {
              if (i_textlength > 0)
              {
                this.board.addTime(this.level.typeId, this.bestScoreSaved, s_texttrim);
              }
              else if (i_oldlength > 0)
              {
                this.board.addTime(this.level.typeId, this.bestScoreSaved, s_oldtrim);
              }
            }

            // a rally time is recorded above: no best time waits for a name
            if (this.level.width == 7)
            {
              this.bestScoreSaved = 0;
            }
          }
        }

        if ((this.level.width == 7) && ((!this.busy) || (!this.attractMode)) && (this.gameMode != 5) && (this.gameMode != 6))
        {
          int i16 = 36000 - this.bestTimeMs / 10;
          int i17 = this.level.typeId;

          if (i16 > this.board.flags[i17])
          {
            this.board.flags[i17] = i16;
            this.board.mark = 0;

            for (int i18 = 0; i18 < 16; i18++)
            {
              this.board.mark += this.board.flags[i18];
            }

            this.board.clear();
          }

          int guardMarkHi = this.board.mark;
          String l_oldstr = new String(this.board.currentName);

          if (this.cachedIndex == this.levelCount)
          {
            this.board.addScore(guardMarkHi, l_oldstr);
          }
        }

        if ((this.gameMode != 5) && (this.gameMode != 6))
        {
          this.errorSub = this.bestTimeMs;

          if (this.attractMode)
          {
            this.hasNotice = true;
          }

          if (this.level.width == 7)
          {
            this.errorCode = this.board.mark;

            if (this.attractMode)
            {
              this.actionPending = true;
            }
          }
        }

        this.board.clear();

        if (this.gameMode == 6)
        {
          this.clock = 0;
          this.introStage = 3;
        }

        return;
      }

      if (mode == 8)
      {
        this.setState(1);
      }

      return;
    }
    catch (Exception e)
    {
      return;
    }
  }


  private void loadLevel(int n, int n2)
  {
    int n3 = this.openResource(n);
    this.originX = this.readShort(n3);
    this.vertexIndices = new short[this.originX * 5];
    this.fillPath(this.vertexIndices, this.originX, n3);

    short[] array2 = this.vertexIndices;
    int length = this.originX;
    int n4 = 0;
    // Sum of approximate distances between consecutive path points
    for (int n5 = 0; n5 < length; ++n5) {
      if (n5 + 1 < length) {
        int n8 = array2[n5 * 5] - array2[(n5 + 1) * 5];
        int n9 = array2[n5 * 5 + 1] - array2[(n5 + 1) * 5 + 1];
        if (n8 < 0) {
          n8 = -n8;
        }
        if (n9 < 0) {
          n9 = -n9;
        }
        int n10;
        int n11;
        if (n8 < n9) {
          n10 = n8;
          n11 = n9;
        }
        else {
          n10 = n9;
          n11 = n8;
        }
        int n12 = 1007 * n11 + 441 * n10;
        if (n11 < n10 << 4) {
          n12 -= 40 * n11;
        }
        n4 += n12 + 512 >> 10;
      }
    }
    this.averageStep = n4 / length;
    this.projectPath(this.vertexIndices, this.originX);
    this.closeResource(n);
    if (n2 != -1) {
      final int altStream = this.openResource(n2);
      this.pathLengthAlt = this.readShort(altStream);
      this.pathPointsAlt = new short[this.pathLengthAlt * 5];
      this.fillPath(this.pathPointsAlt, this.pathLengthAlt, altStream);
      this.projectPath(this.pathPointsAlt, this.pathLengthAlt);
    }
    final short n13 = this.vertexIndices[0];
    final short n14 = this.vertexIndices[1];
    final short n15 = this.vertexIndices[4];
    final short n16 = this.vertexIndices[5];
    final int n17 = n13 - n15 >> 8;
    final int n18 = n14 - n16 >> 8;
    this.ghostDistance = (int)FixedMath.sqrt(n17 * n17 + n18 * n18);
  }


  private void fillPath(final short[] array, final int n, final int n2) {
    for (int i = 0; i < n; ++i) {
      array[i * 5] = this.readShort(n2);
      array[i * 5 + 1] = (short)(-this.readShort(n2));
      array[i * 5 + 2] = this.readShort(n2);
      array[i * 5 + 3] = -1;
      array[i * 5 + 4] = 0;
    }
  }


  private void projectPath(final short[] array, final int n) {
    this.renderBufferA.reset();
    int n3;
    int n2 = n3 = -1;
    for (int i = 0; i < n; ++i) {
      if (n2 != this.renderBufferA.phase || n3 != this.renderBufferA.target) {
        this.renderBufferA.reset();
      }
      final int n4 = array[i * 5] << 12;
      n2 = n4;
      final int n5 = -array[i * 5 + 1] << 12;
      n3 = n5;
      this.collisionMap.locateTriangle(n4, n5, this.renderBufferA);
      array[i * 5 + 3] = this.renderBufferA.stateB;
    }
  }


	/**
	 * 주어진 파일에서 항목 정보를 읽어 들인다. idFile이 -1이면 파일을 읽지 않는다.
	 */
	private void loadVertexData(int idFile) {
		carCount = 0;
		extraCount = 0;
		entryCount = 0;

		if (idFile != -1) {
			entryCount = this.readShort(openResource(idFile));
			this.closeResource(idFile);
		}

		// 읽을 항목이 없는 경우 처리
		if (entryCount == 0 && extraCount == 0) {
			windowState = null;
			sortKey = null;
			blinkState = null;
			return;
		}

		carCount = entryCount + extraCount;
		windowState = new short[carCount];
		sortKey = new int[carCount << 2];
		blinkState = new short[carCount];
		randomMode = random.nextInt() & 3;
		if (randomMode > 2) {
			randomMode = 2;
		}

		if (entryCount > 0) {
			int currentOffset = openResource(idFile);

			this.readShort(currentOffset);
			int count = 0;
			char byte1, byte2, byte3, byte4;
			for (int i = 0; i < carCount; i++) {
				short tmp = this.readShort(currentOffset);
				windowState[count] = tmp;

				// 네 문자를 하위 바이트부터 쌓아 32비트 값을 만든다.
				byte1 = this.readChar(currentOffset);
				byte2 = this.readChar(currentOffset);
				byte3 = this.readChar(currentOffset);
				byte4 = this.readChar(currentOffset);
				int first = byte4 << 24 | byte3 << 16 | byte2 << 8 | byte1;

				byte1 = this.readChar(currentOffset);
				byte2 = this.readChar(currentOffset);
				byte3 = this.readChar(currentOffset);
				byte4 = this.readChar(currentOffset);
				int second = byte4 << 24 | byte3 << 16 | byte2 << 8 | byte1;

				byte1 = this.readChar(currentOffset);
				byte2 = this.readChar(currentOffset);
				byte3 = this.readChar(currentOffset);
				byte4 = this.readChar(currentOffset);
				int third = byte4 << 24 | byte3 << 16 | byte2 << 8 | byte1;

				byte1 = this.readChar(currentOffset);
				byte2 = this.readChar(currentOffset);
				byte3 = this.readChar(currentOffset);
				byte4 = this.readChar(currentOffset);
				int fourth = byte4 << 24 | byte3 << 16 | byte2 << 8 | byte1;

				// 두번째와 세번째 값은 자리를 바꿔 저장한다.
				sortKey[(count << 2)] = first;
				sortKey[(count << 2) + 1] = third;
				sortKey[(count << 2) + 2] = second;
				sortKey[(count << 2) + 3] = fourth;
				blinkState[count] = -1;
				count++;
			}
			carCount = count;

			entryCount = gearSpread[level.variant];
			extraCount = gearMinSpeed[level.variant];
			this.readShort(currentOffset);
			this.closeResource(idFile);
		}

		windowTextures = new int[1];
		for (int i = 0; i < 1; i++)
			windowTextures[i] = -1;
		this.billboardDistances = new int[this.carCount];
	}


	/**
	 * 로딩한 항목 정보를 메모리에서 해제한다.
	 */
	private void releaseBuffers() {
		carCount = 0;

		if (windowState != null) {
			windowState = null;
			windowState = null;
		}
		if (sortKey != null) {
			sortKey = null;
			sortKey = null;
		}
		if (blinkState != null) {
			blinkState = null;
			blinkState = null;
		}
		if (windowTextures != null) {
			windowTextures = null;
			windowTextures = null;
		}
		if (billboardDistances != null) {
			billboardDistances = null;
			billboardDistances = null;
		}
	}


	/**
	 * Key를 처리한다.
	 * @param keyState Key
	 */
	private void handleKey(int keyState) {
		if ((keyState == 3) || (keyState == 19)) {
			this.updateRaceState(true);
			return;
		} else if (((keyState == 4)
				|| (keyState == 20)
				|| (keyState == 21)
				|| (keyState == 22))) {
			this.updateRaceState(false);
			return;
		} else if (keyState == 10) {
			if (actors[0].isPlayer) {
				actors[0].yaw -= 8388608;
				actors[0].yaw &= 16777215;
				actors[0].yaw += 8388608;
				actors[0].isPlayer = false;
				this.flags2 |= 2;
			} else {
				actors[0].isPlayer = true;
				return;
			}
			return;
		} else {
			return;
		}
	}


	/**
	 * 현재 커서 위치를 초기화한다.
	 */
	final void resetCursor() {
		this.itemCursor = 0;
		this.cursorOffset = 0;
	}



	/**
	 * 테이블을 초기화한다.
	 */
	final void resetTables() {
		for (int i = 0; i < levelCount * 6; i++) {
			this.cellValues[i] = -1;
		}
		for (int i = 0; i < levelCount; i++) {
			this.levelScores[i] = 0;
		}
		for (int i = 0; i < 6; i++) {
			this.choices[i] = -1;
		}
		this.cachedIndex = 0;
		this.currentPosition = 0;
	}


	/**
	 * 주어진 폭에 맞도록 문자열을 잘라 "..."을 붙인다.
	 */
	private String ellipsize(String string, int left, int right, int font) {
		int size = string.length();
		int length0 = 0;
		int length1 = 0;
		//Measure the string and "..." with the given font.
		switch (font) {
		case 0:
			length0 = this.font.measureWidth(string, 0, size);
			length1 = this.font.measureWidth("...", 0, 3);
			break;
		case 1:
			length0 = largeFont.measureWidth(string, 0, size);
			length1 = largeFont.measureWidth("...", 0, 3);
			break;
		case 2:
			length0 = largeFont.measureWidth(string, 0, size);
			length1 = largeFont.measureWidth("...", 0, 3);
			break;
		default:
			break;
		}
		String string0 = new String(string);
		/*
		 * If the string is wider than the given range, shorten it until it fits
		 * together with the appended "...".
		 */
		if (length0 > right - left) {
			while (length0 + length1 > right - left) {
				//Drop the last character and measure again.
				size = (string0 = string0.substring(0, size - 1)).length();

				switch (font) {
				case 0:
					length0 = this.font.measureWidth(string, 0, size);
					continue;
				case 1:
					length0 = largeFont.measureWidth(string, 0, size);
					continue;
				case 2:
					length0 = largeFont.measureWidth(string, 0, size);
					continue;
				default:
					continue;
				}
			}

			String string1 = new StringBuffer().append(string0).append("...").toString();
			return string1;
		}
		return string0;
	}


	final int slotX(int dwPosition) {
		int y = 0;
		int x = 0;
		if (dwPosition == 7) {
			y = this.currentPosition / 3;
			x = this.currentPosition % 3;
		} else {
			y = this.itemCursor / 3;
			x = this.itemCursor % 3;
		}

		int column = y;
		if (x >= 3) {
			column++;
		}

		switch (column) {
		case 1: return 60;
		case 2: return 110;
		case 3: return 160;
		}
		return 0;
	}


	final int slotY(int dwPosition) {
		int y = 0;
		int x = 0;
		if (dwPosition == 7) {
			y = this.currentPosition / 2;
			x = this.currentPosition % 3;
		} else {
			y = this.itemCursor / 3;
			x = this.itemCursor % 3;
		}

		int column = y;
		if (x >= 2) {
			column++;
		}

		switch (column) {
		case 1: return 1;
		case 2: return 2;
		case 3: return 3;
		}
		return 0;
	}


	final int slotOffset(int dwPosition) {
		int y = 0;
		int x = 0;
		if (dwPosition == 7) {
			y = this.currentPosition % 3;
			x = this.currentPosition;
		} else {
			y = this.itemCursor % 3;
			x = this.itemCursor / 3;
		}

		int column = x;
		if (y >= 1) {
			column++;
		}

		switch (column) {
		case 1: return 7;
		case 2: return 14;
		case 3: return  21;
		}
		return 0;
	}


	/**
	 * 주어진 메뉴 아이템을 그린다.
	 * @param number 메뉴 아이템 번호
	 */
	private void drawMenuItem(int number) {
		int height = font.getLineHeight() + 2;

		// 두 줄 이내로 들어가고 폭이 시작 위치와 다를 때까지 시작 위치를 옮긴다.
		int p = 20;
		while ((this.largeFont.wrapLines(
				this.labels[number], 0, this.labels[number].length(),
				p, screenWidth - p - 10, screenHeight - height - 25, 4, 0) > 2)
				|| (this.largeFont.measureWrapWidth(
						this.labels[number], 0, this.labels[number].length(),
						p, screenWidth - p - 10, screenHeight - height - 25, 4, 0) == p)) {
			p++;
		}

		this.largeFont.drawWrapped(
				this.labels[number], 0, this.labels[number].length(),
				p, screenWidth - p - 10, screenHeight - height - 25, 4, 0, -1, -1);
	}


	/**
	 * 주어진 라벨을 그린다.
	 * @param label 라벨 문자열
	 * @param x X
	 * @param y Y
	 */
	private void drawLabel(String label, int x, int y) {
		int width = this.largeFont.measureWrapWidth(
				label, 0, label.length(), screenWidth, x, y, 1, 0) + 2;
		int height = this.largeFont.getWrapHeight(
				label, 0, label.length(), screenWidth, 0) + 2;

		y += 4;
		this.fillRectColor(x - (width >> 1) - 2, y - 4,
				width + 4, height + 4, 13158600);
		this.fillRectColor(x - (width >> 1), y - 2,
				width, height, 0);
		this.largeFont.drawWrapped(
				label, 0, label.length(), screenWidth, x, y, 1, 0, -1, -1);
	}


	/**
	 * 메세지를 설정한다.
	 * @param message 메세지
	 * @param bAlert ALERT Flag
	 */
	public final void setMessage(String message, boolean bAlert) {
		this.inputText2=message;
		if(bAlert)
		{
			this.entryState=3;
		}
		else
		{
			if (this.inputText2 != null) {
				this.lineCount = this.font.wrapLines(
						this.inputText2, 0, this.inputText2.length(),
						screenWidth - 5, screenWidth / 2, (this.screenHeight >> 1) - 32, 1, 0);
				this.listOffset = 0;
				this.visibleRows = 3;
			}
			this.entryState=2;
		}
	}


	private void nextChar(int keyState) {
		if (this.charIndex < this.keyChars[keyState].length()) {
			if (this.uppercase) {
				this.currentChar2 = this.keyChars[keyState].charAt(this.charIndex++);
			} else {
				this.currentChar2 = (char) keyState;
			}
		}
		if (this.charIndex == this.keyChars[keyState].length()) {
			if (this.charIndex == 1) {
				this.lastKey2 = -1;
			}
			this.charIndex = 0;
		}
	}


	/**
	 * 상태 값을 초기화하고 단계를 하나 올린다.
	 */
	private void resetState() {
		super.clock = 0;
		this.animProgress = 0;
		this.phase3++;
	}


	/**
	 * 텍스쳐용으로 할당한 메모리를 해제한다.
	 */
	private void releaseTextures() {
		if (this.vertTextures != null) {
			for (int i = 0; i < vertTextures.length; i++) {
				vertTextures[i] = null;
			}
			vertTextures = null;
		}
		if (this.aTextures != null) {
			for (int i = 0; i < aTextures.length; i++) {
				aTextures[i] = null;
			}
			aTextures = null;
		}
		if (this.vaArr != null) {
			vaArr = null;
		}
		this.textureTransforms = null;
		this.linePoints = null;
	}

    
    // Reads the track geometry from the given resource and builds its vertex data and appearances
    private boolean loadTrack(final int resourceId) {
        final int handle = this.openResource(resourceId);
        final short textureCount = this.readShort(handle);
        final int[] textureInfo = new int[textureCount << 2];
        final Texture2D[] textures = new Texture2D[textureCount];
        this.uvFlags = new short[textureCount];
        for (int i = 0; i < textureCount; ++i) {
            textureInfo[i << 2] = 0;
            textureInfo[(i << 2) + 1] = 0;
            final char[] name = this.readChars(handle);
            // the second and third characters of the texture name carry its flags
            switch (name[1]) {
                case 'M':
                case 'm': {
                    this.uvFlags[i] |= 0x3;
                    break;
                }
                case 'G':
                case 'g': {
                    this.uvFlags[i] |= 0x1;
                    break;
                }
                case 'S':
                case 's': {
                    this.uvFlags[i] |= 0x2;
                    break;
                }
                case 'A':
                case 'a': {
                    this.uvFlags[i] |= 0x0;
                    break;
                }
                default: {
                    this.uvFlags[i] |= 0x0;
                    break;
                }
            }
            switch (name[2]) {
                case 'w':
                case 'W': {
                    this.uvFlags[i] |= 0x100;
                    break;
                }
            }
            final String fileName = new String(name);
            if (!fileName.equals("black.png")) {
                final Image image = this.loadImage(fileName);
                textures[i] = new Texture2D(new Image2D(100, image));
                textures[i].setFiltering(208, 210);
                textures[i].setWrapping(241, 241);
                textures[i].setBlending(228);
            }
        }
        this.appearances = new Appearance[textures.length];
        for (int k = 0; k < this.appearances.length; ++k) {
            this.appearances[k] = new Appearance();
            if (textures[k] != null) {
                this.appearances[k].setTexture(0, textures[k]);
            }
            this.appearances[k].setPolygonMode(this.polygonMode);
            this.appearances[k].setCompositingMode(this.alphaTestCompositing);
        }
        final short sectionCount = this.readShort(handle);
        final short outerTotal = this.readShort(handle);
        final short innerTotal = this.readShort(handle);
        final int[] outerProfile = new int[outerTotal << 1];
        final int[] innerProfile = new int[innerTotal << 1];
        final int[] sectionMaterials = new int[sectionCount * 3];
        final int[] outerMaterials = new int[outerTotal * 3];
        final int[] innerMaterials = new int[innerTotal * 3];
        final int[] outerCounts = new int[sectionCount];
        final int[] innerCounts = new int[sectionCount];
        int outerIndex = 0;
        int innerIndex = 0;
        for (int section = 0; section < sectionCount; ++section) {
            sectionMaterials[section * 3] = this.readShort(handle);
            sectionMaterials[section * 3 + 1] = this.readShort(handle);
            sectionMaterials[section * 3 + 2] = this.readShort(handle);
            outerCounts[section] = this.readShort(handle);
            innerCounts[section] = this.readShort(handle);
            for (int v = 0; v < outerCounts[section]; ++v, ++outerIndex) {
                outerProfile[outerIndex << 1] = this.readShort(handle);
                outerProfile[(outerIndex << 1) + 1] = this.readShort(handle);
                outerMaterials[outerIndex * 3] = this.readShort(handle);
                outerMaterials[outerIndex * 3 + 1] = this.readShort(handle);
                outerMaterials[outerIndex * 3 + 2] = this.readShort(handle);
            }
            for (int v = 0; v < innerCounts[section]; ++v, ++innerIndex) {
                innerProfile[innerIndex << 1] = this.readShort(handle);
                innerProfile[(innerIndex << 1) + 1] = this.readShort(handle);
                innerMaterials[innerIndex * 3] = this.readShort(handle);
                innerMaterials[innerIndex * 3 + 1] = this.readShort(handle);
                innerMaterials[innerIndex * 3 + 2] = this.readShort(handle);
            }
        }
        final short stripCount = this.readShort(handle);
        final short segmentCount = this.readShort(handle);
        this.vaArr = new int[stripCount];
        this.vertexArrays = new VertexArray[stripCount];
        int stripIndex = 0;
        int outerOffset = 0;
        int innerOffset = 0;
        for (int segment = 0; segment < segmentCount; ++segment) {
            final short sectionIndex = this.readShort(handle);
            final short repeatCount = this.readShort(handle);
            final short keyCount = this.readShort(handle);
            final int[] keyPoints = new int[keyCount];
            final int[] keyVariants = new int[keyCount];
            for (int key = 0; key < keyCount; ++key) {
                keyPoints[key] = this.readShort(handle);
                keyVariants[key] = this.readShort(handle);
            }
            final short pointCount = this.readShort(handle);
            final int[] points = new int[pointCount * 5];
            final short stripLength = this.readShort(handle);
            final int[] pointStrips = new int[segmentCount * pointCount];
            this.scfv = new short[segmentCount * pointCount];
            for (int p = 0; p != pointCount; ++p) {
                final int x = this.readInt(handle);
                final int y = this.readInt(handle);
                final int z = this.readInt(handle);
                final short width = this.readShort(handle);
                final short wallHeight = this.readShort(handle);
                points[p * 5] = x;
                points[p * 5 + 1] = y;
                points[p * 5 + 2] = z;
                points[p * 5 + 3] = width;
                points[p * 5 + 4] = wallHeight;
            }
            final short[] outline = this.buildOutline(points, pointCount);
            final short[] outerVertices = new short[pointCount * outerCounts[sectionIndex] * 3];
            this.buildStripVertices(points, pointCount, outline, outerProfile, outerOffset, outerCounts[sectionIndex], true, outerVertices, keyCount, keyPoints, keyVariants);
            final short[] innerVertices = new short[pointCount * innerCounts[sectionIndex] * 3];
            this.buildStripVertices(points, pointCount, outline, innerProfile, innerOffset, innerCounts[sectionIndex], false, innerVertices, keyCount, keyPoints, keyVariants);
            final int stripVertices = stripLength << 1;
            this.vertexBuffer = new VertexBuffer();
            this.vertexBuffer.setDefaultColor(-16777216);
            final VertexArray positions = new VertexArray(stripCount * stripVertices, 3, 2);
            final VertexArray texCoords = new VertexArray(stripCount * stripVertices, 2, 2);
            final int[] stripLengths = new int[1];
            stripLengths[0] = stripVertices;
            this.stripArrays = new TriangleStripArray[stripCount];
            for (int t = 0; t < this.stripArrays.length; ++t) {
                this.stripArrays[t] = new TriangleStripArray(t * stripVertices, stripLengths);
            }
            final short[] edgeUv = new short[2];
            final short[] outerUv = new short[outerCounts[sectionIndex] << 1];
            final short[] innerUv = new short[innerCounts[sectionIndex] << 1];
            int key = -1;
            int m = 0;
            while (m < pointCount - 1) {
                if (keyPoints.length > key + 1 && m >= keyPoints[key + 1]) {
                    ++key;
                }
                // two consecutive points at the same position mark a gap
                if (points[m * 5] == points[(m + 1) * 5] && points[m * 5 + 1] == points[(m + 1) * 5 + 1] && points[m * 5 + 2] == points[(m + 1) * 5 + 2]) {
                    m += stripLength - 1;
                }
                else {
                    final short[] strip = new short[stripVertices * 3];
                    // road surface between the two edges
                    int surfacePos = -1;
                    for (int q = m; q < m + stripLength && q < pointCount; ++q) {
                        final int innerEdge = ((q << 1) + 1) * 3;
                        final int outerEdge = (q << 1) * 3;
                        ++surfacePos;
                        strip[surfacePos] = outline[innerEdge];
                        ++surfacePos;
                        strip[surfacePos] = outline[innerEdge + 2];
                        ++surfacePos;
                        strip[surfacePos] = (short)(-outline[innerEdge + 1]);
                        ++surfacePos;
                        strip[surfacePos] = outline[outerEdge];
                        ++surfacePos;
                        strip[surfacePos] = outline[outerEdge + 2];
                        ++surfacePos;
                        strip[surfacePos] = (short)(-outline[outerEdge + 1]);
                    }
                    this.storeVertices(stripIndex * stripVertices, positions, stripVertices, strip);
                    final int material = sectionIndex + keyVariants[key];
                    final int texture = sectionMaterials[material * 3];
                    this.buildNormals(false, stripVertices, strip, texCoords, stripIndex * stripVertices, textureInfo, texture, sectionMaterials[material * 3 + 1], sectionMaterials[material * 3 + 2], edgeUv, 0, true);
                    this.vaArr[stripIndex] = texture;
                    for (int q = 0; q < stripLength - 1; ++q) {
                        pointStrips[segment * (pointCount - 1) + m + q] = stripIndex;
                        this.scfv[segment * (pointCount - 1) + m + q] = this.uvFlags[texture];
                    }
                    ++stripIndex;
                    // first strip of the outer side
                    int outerEdgePos = -1;
                    for (int q = m; q < m + stripLength && q < pointCount; ++q) {
                        final int edge = (q << 1) * 3;
                        final int wall = q * outerCounts[sectionIndex] * 3;
                        ++outerEdgePos;
                        strip[outerEdgePos] = outline[edge];
                        ++outerEdgePos;
                        strip[outerEdgePos] = outline[edge + 2];
                        ++outerEdgePos;
                        strip[outerEdgePos] = (short)(-outline[edge + 1]);
                        ++outerEdgePos;
                        strip[outerEdgePos] = outerVertices[wall];
                        ++outerEdgePos;
                        strip[outerEdgePos] = outerVertices[wall + 2];
                        ++outerEdgePos;
                        strip[outerEdgePos] = (short)(-outerVertices[wall + 1]);
                    }
                    this.storeVertices(stripIndex * stripVertices, positions, stripVertices, strip);
                    final int outerMaterial = outerOffset + keyVariants[key] * outerCounts[sectionIndex];
                    final int outerTexture = outerMaterials[outerMaterial * 3];
                    this.buildNormals(false, stripVertices, strip, texCoords, stripIndex * stripVertices, textureInfo, outerTexture, outerMaterials[outerMaterial * 3 + 1], outerMaterials[outerMaterial * 3 + 2], outerUv, 0, true);
                    this.vaArr[stripIndex] = outerTexture;
                    ++stripIndex;
                    for (int layer = 1; layer < outerCounts[sectionIndex]; ++layer) {
                        int outerLayerPos = -1;
                        for (int q = m; q < m + stripLength && q < pointCount; ++q) {
                            final int lower = (q * outerCounts[sectionIndex] + layer - 1) * 3;
                            final int upper = (q * outerCounts[sectionIndex] + layer) * 3;
                            ++outerLayerPos;
                            strip[outerLayerPos] = outerVertices[lower];
                            ++outerLayerPos;
                            strip[outerLayerPos] = outerVertices[lower + 2];
                            ++outerLayerPos;
                            strip[outerLayerPos] = (short)(-outerVertices[lower + 1]);
                            ++outerLayerPos;
                            strip[outerLayerPos] = outerVertices[upper];
                            ++outerLayerPos;
                            strip[outerLayerPos] = outerVertices[upper + 2];
                            ++outerLayerPos;
                            strip[outerLayerPos] = (short)(-outerVertices[upper + 1]);
                        }
                        this.storeVertices(stripIndex * stripVertices, positions, stripVertices, strip);
                        final int layerMaterial = outerOffset + layer + keyVariants[key] * outerCounts[sectionIndex];
                        final int layerTexture = outerMaterials[layerMaterial * 3];
                        this.buildNormals(false, stripVertices, strip, texCoords, stripIndex * stripVertices, textureInfo, layerTexture, outerMaterials[layerMaterial * 3 + 1], outerMaterials[layerMaterial * 3 + 2], outerUv, layer << 1, true);
                        this.vaArr[stripIndex] = layerTexture;
                        ++stripIndex;
                    }
                    // first strip of the inner side
                    int innerEdgePos = -1;
                    for (int q = m; q < m + stripLength && q < pointCount; ++q) {
                        final int wall = q * innerCounts[sectionIndex] * 3;
                        final int edge = ((q << 1) + 1) * 3;
                        ++innerEdgePos;
                        strip[innerEdgePos] = innerVertices[wall];
                        ++innerEdgePos;
                        strip[innerEdgePos] = innerVertices[wall + 2];
                        ++innerEdgePos;
                        strip[innerEdgePos] = (short)(-innerVertices[wall + 1]);
                        ++innerEdgePos;
                        strip[innerEdgePos] = outline[edge];
                        ++innerEdgePos;
                        strip[innerEdgePos] = outline[edge + 2];
                        ++innerEdgePos;
                        strip[innerEdgePos] = (short)(-outline[edge + 1]);
                    }
                    this.storeVertices(stripIndex * stripVertices, positions, stripVertices, strip);
                    final int innerMaterial = innerOffset + keyVariants[key] * innerCounts[sectionIndex];
                    final int innerTexture = innerMaterials[innerMaterial * 3];
                    this.buildNormals(false, stripVertices, strip, texCoords, stripIndex * stripVertices, textureInfo, innerTexture, innerMaterials[innerMaterial * 3 + 1], innerMaterials[innerMaterial * 3 + 2], innerUv, 0, false);
                    this.vaArr[stripIndex] = innerTexture;
                    ++stripIndex;
                    for (int layer = 1; layer < innerCounts[sectionIndex]; ++layer) {
                        int innerLayerPos = -1;
                        for (int q = m; q < m + stripLength && q < pointCount; ++q) {
                            final int upper = (q * innerCounts[sectionIndex] + layer) * 3;
                            final int lower = (q * innerCounts[sectionIndex] + layer - 1) * 3;
                            ++innerLayerPos;
                            strip[innerLayerPos] = innerVertices[upper];
                            ++innerLayerPos;
                            strip[innerLayerPos] = innerVertices[upper + 2];
                            ++innerLayerPos;
                            strip[innerLayerPos] = (short)(-innerVertices[upper + 1]);
                            ++innerLayerPos;
                            strip[innerLayerPos] = innerVertices[lower];
                            ++innerLayerPos;
                            strip[innerLayerPos] = innerVertices[lower + 2];
                            ++innerLayerPos;
                            strip[innerLayerPos] = (short)(-innerVertices[lower + 1]);
                        }
                        this.storeVertices(stripIndex * stripVertices, positions, stripVertices, strip);
                        final int layerMaterial = innerOffset + layer + keyVariants[key] * innerCounts[sectionIndex];
                        final int layerTexture = innerMaterials[layerMaterial * 3];
                        this.buildNormals(false, stripVertices, strip, texCoords, stripIndex * stripVertices, textureInfo, layerTexture, innerMaterials[layerMaterial * 3 + 1], innerMaterials[layerMaterial * 3 + 2], innerUv, layer << 1, false);
                        this.vaArr[stripIndex] = layerTexture;
                        ++stripIndex;
                    }
                    m += stripLength - 1;
                }
            }
            outerOffset += outerCounts[sectionIndex] * repeatCount;
            innerOffset += innerCounts[sectionIndex] * repeatCount;
            this.collisionMap.build(outline, pointCount, pointStrips, this.scfv);
            this.vertexBuffer.setPositions(positions, 0.03125f, null);
            this.vertexBuffer.setTexCoords(0, texCoords, 0.00390625f, null);
        }
        this.closeResource(resourceId);
        this.uvFlags = null;
        this.scfv = null;
        System.gc();
        return true;
    }

    
    private void storeVertices(final int n, final VertexArray vertexArray, final int n2, final short[] array) {
        vertexArray.set(n, n2, array);
    }

    
    // Offsets every centre-line point sideways by its width, giving the two edge points of the track
    private short[] buildOutline(final int[] points, final int count) {
        final short[] outline = new short[count * 6];
        final float[] prevDir = new float[2];
        final float[] nextDir = new float[2];
        final float[] prevNormal = new float[2];
        final float[] nextNormal = new float[2];
        final float[] normal = new float[2];
        for (int i = 0; i < count; ++i) {
            int duplicate = 0;
            boolean last = false;
            if (i == 0) {
                nextDir[0] = (points[(i + 1) * 5] - points[i * 5]) * 0.00390625f;
                nextDir[1] = (points[(i + 1) * 5 + 1] - points[i * 5 + 1]) * 0.00390625f;
                normal[0] = nextDir[1];
                normal[1] = -nextDir[0];
            }
            else if (i == count - 1) {
                prevDir[0] = (points[i * 5] - points[(i - 1) * 5]) * 0.00390625f;
                prevDir[1] = (points[i * 5 + 1] - points[(i - 1) * 5 + 1]) * 0.00390625f;
                normal[0] = prevDir[1];
                normal[1] = -prevDir[0];
                last = true;
            }
            else if (points[i * 5] == points[(i - 1) * 5] && points[i * 5 + 1] == points[(i - 1) * 5 + 1] && points[i * 5 + 2] == points[(i - 1) * 5 + 2]) {
                outline[i * 6] = outline[(i - 1) * 6];
                outline[i * 6 + 1] = outline[(i - 1) * 6 + 1];
                outline[i * 6 + 2] = outline[(i - 1) * 6 + 2];
                outline[i * 6 + 3] = outline[(i - 1) * 6 + 3];
                outline[i * 6 + 4] = outline[(i - 1) * 6 + 4];
                outline[i * 6 + 5] = outline[(i - 1) * 6 + 5];
                duplicate = 1;
            }
            else {
                prevDir[0] = (points[i * 5] - points[(i - 1) * 5]) * 0.00390625f;
                prevDir[1] = (points[i * 5 + 1] - points[(i - 1) * 5 + 1]) * 0.00390625f;
                nextDir[0] = (points[(i + 1) * 5] - points[i * 5]) * 0.00390625f;
                nextDir[1] = (points[(i + 1) * 5 + 1] - points[i * 5 + 1]) * 0.00390625f;
                prevNormal[0] = prevDir[1];
                prevNormal[1] = -prevDir[0];
                nextNormal[0] = nextDir[1];
                nextNormal[1] = -nextDir[0];
                final float prevScale = FixedMath.invSqrt(prevNormal[0] * prevNormal[0] + prevNormal[1] * prevNormal[1]);
                prevNormal[0] *= prevScale;
                prevNormal[1] *= prevScale;
                final float nextScale = FixedMath.invSqrt(nextNormal[0] * nextNormal[0] + nextNormal[1] * nextNormal[1]);
                nextNormal[0] *= nextScale;
                nextNormal[1] *= nextScale;
                normal[0] = prevNormal[0] + nextNormal[0];
                normal[1] = prevNormal[1] + nextNormal[1];
            }
            if (duplicate == 0) {
                final float scale = FixedMath.invSqrt(normal[0] * normal[0] + normal[1] * normal[1]) * 1.0f;
                normal[0] *= scale * points[i * 5 + 3];
                normal[1] *= scale * points[i * 5 + 3];
                if (last) {
                    outline[i * 6] = (short)((points[(i - 1) * 5] + normal[0]) * 0.125f);
                    outline[i * 6 + 1] = (short)((points[(i - 1) * 5 + 1] + normal[1]) * 0.125f);
                    outline[i * 6 + 2] = (short)(points[(i - 1) * 5 + 2] >> 3);
                    outline[i * 6 + 3] = (short)((points[(i - 1) * 5] - normal[0]) * 0.125f);
                    outline[i * 6 + 4] = (short)((points[(i - 1) * 5 + 1] - normal[1]) * 0.125f);
                    outline[i * 6 + 5] = (short)(points[(i - 1) * 5 + 2] >> 3);
                }
                else {
                    outline[i * 6] = (short)((points[i * 5] + normal[0]) * 0.125f);
                    outline[i * 6 + 1] = (short)((points[i * 5 + 1] + normal[1]) * 0.125f);
                    outline[i * 6 + 2] = (short)(points[i * 5 + 2] >> 3);
                    outline[i * 6 + 3] = (short)((points[i * 5] - normal[0]) * 0.125f);
                    outline[i * 6 + 4] = (short)((points[i * 5 + 1] - normal[1]) * 0.125f);
                    outline[i * 6 + 5] = (short)(points[i * 5 + 2] >> 3);
                }
                // banking raises one of the two edges
                if (points[i * 5 + 4] > 0) {
                    outline[i * 6 + 2] = (short)((points[i * 5 + 2] >> 3) + (points[i * 5 + 4] >> 4));
                }
                else {
                    outline[i * 6 + 5] = (short)((points[i * 5 + 2] >> 3) - (points[i * 5 + 4] >> 4));
                }
            }
        }
        return outline;
    }

    
    // Builds the side wall vertices of every outline point from the profile, blending between key variants
    private void buildStripVertices(final int[] points, final int count, final short[] outline, final int[] profile, final int offset, final int layers, final boolean outer, final short[] result, final int keyCount, final int[] keyPoints, final int[] keyVariants) {
        int key = 0;
        float blend = 0.0f;
        final float[] dir = new float[2];
        final float[] vertex = new float[3];
        int from = offset + keyVariants[key] * layers;
        int to = from;
        int span = count;
        for (int i = 0; i < count; ++i) {
            dir[0] = outline[i * 6] * 0.03125f - points[i * 5] * 0.00390625f;
            dir[1] = outline[i * 6 + 1] * 0.03125f - points[i * 5 + 1] * 0.00390625f;
            final float scale = FixedMath.invSqrt(dir[0] * dir[0] + dir[1] * dir[1]);
            dir[0] *= scale;
            dir[1] *= scale;
            if (key < keyCount) {
                if (i < keyPoints[key]) {
                    blend = (span - (keyPoints[key] - i)) / (float)span;
                }
                else {
                    blend = 0.0f;
                    ++key;
                    if (key == keyCount) {
                        from = (to = offset + keyVariants[key - 1] * layers);
                        span = count - keyPoints[key - 1];
                    }
                    else {
                        from = offset + keyVariants[key - 1] * layers;
                        to = offset + keyVariants[key] * layers;
                        span = keyPoints[key] - keyPoints[key - 1];
                    }
                }
            }
            for (int j = 0; j < layers; ++j) {
                vertex[0] = dir[0];
                vertex[1] = dir[1];
                vertex[0] *= profile[(j + from << 1) + 0] + blend * (profile[(j + to << 1) + 0] - profile[(j + from << 1) + 0]);
                vertex[1] *= profile[(j + from << 1) + 0] + blend * (profile[(j + to << 1) + 0] - profile[(j + from << 1) + 0]);
                vertex[2] = profile[(j + from << 1) + 1] + blend * (profile[(j + to << 1) + 1] - profile[(j + from << 1) + 1]);
                vertex[0] *= 0.00390625f;
                vertex[1] *= 0.00390625f;
                vertex[2] *= 0.00390625f;
                if (outer) {
                    vertex[0] += outline[i * 6] * 0.03125f;
                    vertex[1] += outline[i * 6 + 1] * 0.03125f;
                    vertex[2] += outline[i * 6 + 2] * 0.03125f;
                }
                else {
                    vertex[0] += outline[i * 6 + 3] * 0.03125f;
                    vertex[1] += outline[i * 6 + 4] * 0.03125f;
                    vertex[2] += outline[i * 6 + 5] * 0.03125f;
                }
                result[i * layers * 3 + j * 3] = (short)(vertex[0] * 32.0f);
                result[i * layers * 3 + j * 3 + 1] = (short)(vertex[1] * 32.0f);
                result[i * layers * 3 + j * 3 + 2] = (short)(vertex[2] * 32.0f);
            }
        }
    }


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
            float firstLength = FixedMath.sqrt(dx * dx + dy * dy + dz * dz);
            float ndx = (positions[(n + 1) * 3] - positions[(n - 1) * 3]) * 0.03125F;
            float ndy = (positions[(n + 1) * 3 + 1] - positions[(n - 1) * 3 + 1]) * 0.03125F;
            float ndz = (positions[(n + 1) * 3 + 2] - positions[(n - 1) * 3 + 2]) * 0.03125F;
            float length = firstLength + FixedMath.sqrt(ndx * ndx + ndy * ndy + ndz * ndz);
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
        graphics3D.bindTarget(graphics, true, 0);
        graphics3D.clear(background);
        graphics3D.setCamera(camera, cameraTransform);
    }


    private void setPerspective(float fov) {
        float aspect = (float) screenWidth / screenHeight;
        camera.setPerspective(fov, aspect, 0.5F, 1000.0F);
    }


    private void renderMesh(Mesh mesh, Transform transform) {
        graphics3D.render(mesh, transform);
    }


    private void initState() {
        if ((stateFlags & 0x2000) != 0) {
            gameMode = 2;
            setState(2);
            billboardTransform = new Transform();
            level.needsReload = 0;
            countdownTimer = 0;
            startTimer = 0;
            rankOrder = new int[6];
            levelIndex = 0;
            setItemVisible(10, true);
            setItemVisible(6, true);
            setItemVisible(2, true);
            setItemVisible(14, true);
            setItemVisible(76, false);
            setItemVisible(66, false);
            setItemVisible(70, false);
            setItemVisible(32, false);
            setItemVisible(56, false);
            setItemVisible(40, false);
            if (!resourcesLoaded) {
                loadSound(397);
                loadSound(403);
                loadSound(409);
                loadSound(400);
                loadSound(406);
                resourcesLoaded = true;
            }
            FixedMath.loadSineTable(this);
            FixedMath.loadPhaseTable(this);
            shakeX = 0;
            shakeY = 0;
            shakeTimer = 0;
            speed = 0;
            targetSpeed = 0;
            vertexIndices = null;
            pathPointsAlt = null;
            originX = 0;
            pathLengthAlt = 0;
            averageStep = 0;
            actorCapacity = 4;
            checkpointIndex = 0;
            actors = new Car[4];
            ghostActor = new Car(this);
            actorArray = new Car[1];
            carCount = 0;
            collisionMap = new Triangulation();
            renderBufferA = new RenderState();
            renderBufferB = new RenderState();
            rankedRacers = null;
            aiRacers = null;
            bufferCount = 0;
            hitCount = 0;
            baseTime = 0;
            lapCount = 0;
            currentPiece = 1;
            lapTime = 0;
            bestTimeMs = 0;
            finishTimer = 0;
            messageExpireTime = -1;
            choiceMade = false;
            gear = 1;
            cameraLocked = false;
            cameraReady = true;
            cameraOffset = 0;
            cameraAngle = 0;
            tileData = new byte[900];
            cellLayer2 = new byte[900];
            cellLayer3 = new byte[900];
            pitchTrack = new byte[900];
            rollTrack = new byte[900];
            buffer = new byte[900];
            cellLayer7 = new byte[900];
            cellCount = 0;
            baseY = 0;
            hudState = 0;
            offsetX = 0;
            bonusTimer = 0;
            cameraX2 = 0;
            bestA = 0;
            bestB = 0;
            bestC = 0;
            recordDx = new byte[900];
            dataI = new byte[900];
            dataJ = new byte[900];
            dataK = new byte[900];
            dataL = new byte[900];
            dataM = new byte[900];
            recordTimes = new byte[900];
            hitCount = 0;
            mapHeight = 0;
            missCount = 0;
            anchorX = 0;
            anchorY = 0;
            anchorZ = 0;
            clearStep = 0;
            sampleY = 0;
            animFrames = 0;
            animationTick = Integer.MAX_VALUE;
            clearFlag = true;
            shortA = new short[85];
            shortB = new short[85];
            byteA = new byte[85];
            byteB = new byte[85];
            intArray = new int[85];
            segmentSpan = 0;
            pointCount = 0;
            lastPosX = 0;
            lastPosY = 0;
            messageText = null;
            level.active = false;
        }
        else if ((stateFlags & 0x1000) != 0) {
            advanceStage();
        }
        else if ((stateFlags & 0x4000) != 0) {
            gameState = 1;
            phase3 = 2;
            mainGroup.marked = 0;
            applySoundLevel(0);
            resetSoundState();
            loadSound(403);
            if (soundLevel > 0) {
                playSound(403);
            }
            resetSoundState();
            applySoundLevel(soundLevel);
            catalogLoaded = true;
            setItemVisible(142, false);
            setItemVisible(124, false);
            setItemVisible(130, false);
            setItemVisible(184, false);
            setItemVisible(220, false);
            setItemVisible(208, false);
            setItemVisible(216, false);
            setItemVisible(188, false);
            setItemVisible(254, false);
            setItemVisible(166, false);
            setItemVisible(148, false);
            setItemVisible(270, false);
            setItemVisible(174, false);
            menuItem = 0;
            suspended = false;
            introPauseRequested = false;
            board.load();
            if (phase3 != -99) {
                board.load();
                phase3 = 0;
                hasCatalogUrl = false;
                catalogUrl = null;
                if (midlet.getAppProperty("UNITYGAMECATALOGURL") != null) {
                    hasCatalogUrl = true;
                    catalogUrl = new String(midlet.getAppProperty("UNITYGAMECATALOGURL"));
                }
            }
            if (phase3 == 2 && loadSavedLanguage()) {
                phase3++;
                clock = 0;
            }
            loadStrings(keyChars, "text_keys.txt", 11);
        }
        cheatEnabled = true;
        active = false;
    }


    private void releaseState() {
        cheatEnabled = false;
        active = false;
        if ((stateFlags & 0x2000) != 0) {
            releaseResources();
            clearTables();
            if (billboards != null) {
                for (int i = 0; i < 4; i++) {
                    billboards[i] = null;
                }
            }
            if (flashImages != null) {
                flashImages[0] = null;
                flashImages[1] = null;
                flashImages = null;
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
            if (rankedRacers != null) {
                for (int i = 0; i < 6; i++) {
                    rankedRacers[i] = null;
                }
                rankedRacers = null;
                rankedRacers = null;
            }
            if (aiRacers != null) {
                for (int i = 0; i < 6; i++) {
                    aiRacers[i] = null;
                }
                aiRacers = null;
                aiRacers = null;
            }
            if (meshes2 != null) {
                meshes2 = null;
            }
            if (meshData != null) {
                meshData = null;
                meshData = null;
            }
            System.gc();
            if (vertexIndices != null) {
                vertexIndices = null;
            }
            if (pathPointsAlt != null) {
                pathPointsAlt = null;
            }
            System.gc();
            releaseTextures();
            releaseResource(level.subKind);
            if (level.altSpriteId != -1) {
                ghostTotal = 0;
                if (ghostPositions != null) {
                    ghostPositions = null;
                    ghostPositions = null;
                }
            }
            if (level.shadowId != -1) {
                splineCount = 0;
                if (splineData != null) {
                    splineData = null;
                    splineData = null;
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
            billboardTransform = null;
            if (rankOrder != null) {
                rankOrder = null;
            }
            releaseResource(10);
            releaseResource(6);
            releaseResource(2);
            releaseResource(14);
            releaseResource(76);
            releaseResource(66);
            releaseResource(70);
            releaseResource(32);
            releaseResource(56);
            releaseResource(40);
            clearCache();
            FixedMath.sineTable = null;
            FixedMath.phaseTable = null;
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
            if (ghostActor != null) {
                ghostActor.release();
                ghostActor = null;
            }
            if (collisionMap != null) {
                Triangulation model;
                if ((model = collisionMap).vertices != null) {
                    for (int i = 0; i < model.vertexCount; i++) {
                        model.vertices[i] = null;
                    }
                }
                model.vertices = null;
                model.vertexCount = 0;
                if (model.triangles != null) {
                    for (int i = 0; i < model.triangleCount; i++) {
                        model.triangles[i] = null;
                    }
                }
                model.triangles = null;
                model.triangleCount = 0;
                collisionMap = null;
                collisionMap = null;
            }
            if (renderBufferA != null) {
                renderBufferA = null;
            }
            if (renderBufferB != null) {
                renderBufferB = null;
            }
            if (tileData != null) {
                tileData = null;
            }
            if (cellLayer2 != null) {
                cellLayer2 = null;
            }
            if (cellLayer3 != null) {
                cellLayer3 = null;
            }
            if (pitchTrack != null) {
                pitchTrack = null;
            }
            if (rollTrack != null) {
                rollTrack = null;
            }
            if (buffer != null) {
                buffer = null;
            }
            if (cellLayer7 != null) {
                cellLayer7 = null;
            }
            if (recordDx != null) {
                recordDx = null;
            }
            if (dataI != null) {
                dataI = null;
            }
            if (dataJ != null) {
                dataJ = null;
            }
            if (dataK != null) {
                dataK = null;
            }
            if (dataL != null) {
                dataL = null;
            }
            if (dataM != null) {
                dataM = null;
            }
            if (recordTimes != null) {
                recordTimes = null;
            }
            if (shortA != null) {
                shortA = null;
            }
            if (shortB != null) {
                shortB = null;
            }
            if (byteA != null) {
                byteA = null;
            }
            if (byteB != null) {
                byteB = null;
            }
            if (intArray != null) {
                intArray = null;
            }
            messageText = null;
            vertexBuffers = null;
            vertexBuffer = null;
            stripArrays = null;
            vertexArrays = null;
            appearances = null;
            stripArray = null;
            sprites = null;
            cursorSprite = null;
            overlaySprite = null;
            System.gc();
            gameState = 2;
            return;
        }
        if ((stateFlags & 0x1000) != 0) {
            releaseAll();
            return;
        }
        if ((stateFlags & 0x4000) != 0) {
            releaseResource(254);
            releaseResource(166);
            releaseResource(184);
            releaseResource(220);
            releaseResource(208);
            releaseResource(216);
            releaseResource(188);
            releaseResource(130);
            releaseResource(142);
            releaseResource(124);
            releaseResource(148);
            releaseResource(174);
            releaseResource(270);
        }
    }


    private void checkPauseState(boolean flag) {
        pauseByte = 0;
        inputTimer = 0;
        if (!flag) {
            if ((stateFlags & 0x2000) != 0 && gameMode != 3
                    && (gameMode != 4 || gameMode == 4 && introStage == 0)
                    && gameMode != 5 && gameMode != 6) {
                try {
                    pauseByte = 0;
                    inputTimer = 0;
                    if ((stateFlags & 0x2000) != 0) {
                        try {
                            enterState();
                        }
                        catch (Exception ignored) {
                        }
                    }
                    firstScreen.marked = 0;
                    return;
                }
                catch (Exception ex) {
                    releaseAll();
                    midlet.notifyDestroyed();
                    return;
                }
            }
            if ((stateFlags & 0x1000) == 0 && ((stateFlags & 0x4000) == 0 || phase3 <= 2)) {
                if ((stateFlags & 0x4000) != 0 && phase3 == 1) {
                    introPauseRequested = true;
                }
            }
            else if (currentMenu.level != 25 && currentMenu.level != 24 && currentMenu.level != 20
                    && currentMenu.level != 21 && currentMenu.level != 22 && phase3 != 6 && gameState != 1) {
                suspended = true;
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


   private void updateGame2(int elapsed) {
      if (!this.cheatEnabled) {
         return;
      }

      int pressedCount = 0;
      // Pressed keys: cheat-code matching first, then dispatch by screen stateFlags
      for (int bit = 1; bit != 67108864; bit <<= 1) {
         if ((bit & this.pendingKey) != 0) {
            pressedCount++;
            int key = bit;
            if (this.cheatEnabled) {
               if (this.cheatAttempt >= 1) {
                  int last = this.cheatAttempt - 1;
                  boolean matched = false;
                  int cheat = 0;
                  this.consts2[last] = key;
                  this.cheatAttempt++;

                  for (int code = 0; code < 24; code++) {
                     matched = true;
                     for (int pos = 0; pos <= last; pos++) {
                        if (this.cheatTable[code][pos] != this.consts2[pos]) {
                           matched = false;
                           break;
                        }
                     }

                     if (matched && this.cheatTable[code][last + 1] == -1) {
                        cheat = code;
                        break;
                     }

                     matched = false;
                  }

                  if (matched) {
                     switch (cheat) {
                        case 0:
                           this.cursorPos = 65535;
                           this.cachedIndex = this.levelCount;
                           this.updateMenuSelections();
                           break;
                        case 1:
                           this.board.pendingCount += 10000;
                           break;
                        case 5:
                           if ((this.flags2 & 1) != 0) {
                              this.flags2 &= ~1;
                           } else {
                              this.flags2 |= 1;
                           }
                           break;
                        case 7:
                           if ((this.flags2 & 4) != 0) {
                              this.flags2 &= ~4;
                           } else {
                              this.flags2 |= 4;
                           }
                           break;
                        case 8:
                           if ((this.flags2 & 8) != 0) {
                              this.flags2 &= ~8;
                           } else {
                              this.flags2 |= 8;
                           }
                           break;
                        case 9:
                           if ((this.flags2 & 2) != 0) {
                              this.flags2 &= ~2;
                           } else {
                              this.flags2 |= 2;
                           }
                           break;
                        case 11:
                           this.showDebug = !this.showDebug;
                           break;
                        case 12:
                           if (this.level.width != 7) {
                              this.actors[0].applyHit(500000000, this.actors[0]);
                           }
                           break;
                        case 13:
                           this.currentPosition = 0;
                           this.itemCursor = 0;
                           this.actors[0].setDifficulty(this.board.tries);
                           break;
                        case 14:
                           this.currentPosition = 3;
                           this.itemCursor = 3;
                           this.actors[0].setDifficulty(this.board.tries);
                           break;
                        case 15:
                           this.currentPosition = 6;
                           this.itemCursor = 6;
                           this.actors[0].setDifficulty(this.board.tries);
                           break;
                        case 16:
                           this.currentPosition = 9;
                           this.itemCursor = 9;
                           this.actors[0].setDifficulty(this.board.tries);
                           break;
                        case 18:
                           if ((this.flags2 & 0x20) != 0) {
                              this.flags2 &= ~0x20;
                           } else {
                              this.flags2 |= 0x20;
                           }
                           break;
                        case 19:
                           if ((this.flags2 & 0x40) != 0) {
                              this.flags2 &= ~0x40;
                           } else {
                              this.flags2 |= 0x40;
                           }

                           if ((this.stateFlags & 0x2000) != 0) {
                              this.handleKey(cheat);
                           }
                           break;
                        case 20:
                           if ((this.flags2 & 0x80) != 0) {
                              this.flags2 &= ~0x80;
                           } else {
                              this.flags2 |= 0x80;
                           }

                           if ((this.stateFlags & 0x2000) != 0) {
                              this.handleKey(cheat);
                           }
                           break;
                        case 21:
                           if ((this.flags2 & 0x100) != 0) {
                              this.flags2 &= ~0x100;
                           } else {
                              this.flags2 |= 0x100;
                           }

                           if ((this.stateFlags & 0x2000) != 0) {
                              this.handleKey(cheat);
                           }
                           break;
                        case 22:
                           if ((this.flags2 & 0x200) != 0) {
                              this.flags2 &= ~0x200;
                           } else {
                              this.flags2 |= 0x200;
                           }

                           if ((this.stateFlags & 0x2000) != 0) {
                              this.handleKey(cheat);
                           }
                           break;
                        case 23:
                           this.level.angle += 5000;
                           break;
                        default:
                           if ((this.stateFlags & 0x2000) != 0) {
                              this.handleKey(cheat);
                           } else if ((this.stateFlags & 0x1000) != 0) {
                              if (cheat == 17) {
                                 for (int n = 0; n < 15; n++) {
                                    this.board.nameBuffer[n] = '\0';
                                 }

                                 this.board.clear();
                                 this.phase2 = 8;
                                 this.startThread();
                              }
                           }
                     }

                     this.cheatAttempt = 0;
                     continue;
                  }

                  if (last >= 4) {
                     this.cheatAttempt = 0;
                  }
               } else if (key == this.cheatSequence[this.cheatAttempt]) {
                  this.cheatAttempt++;
               } else {
                  this.cheatAttempt = 0;
               }

               if ((this.stateFlags & 0x2000) != 0) {
                  this.dispatchKeys(key);
               } else if (pressedCount == 1) {
                  if ((this.stateFlags & 0x1000) != 0) {
                     this.handleKeys(key);
                  } else if ((this.stateFlags & 0x4000) != 0) {
                     if (this.phase3 == 6) {
                        switch (this.entryState) {
                           case 1:
                              if ((key & 0x80) != 128 && (key & 0x100) != 256) {
                                 if (!this.isVariantTwo() && !this.isVariantThree() || (key & 2) != 2 && (key & 1) != 1) {
                                    boolean advanced = false;
                                    if (this.uppercase) {
                                       if (this.keyTime < this.clock - 1000 || this.lastKey2 != key) {
                                          if (this.focusIndex < 9 && key != 64 && key != 4 && key != 32) {
                                             this.focusIndex++;
                                             advanced = true;
                                          }

                                          this.currentChar2 = ' ';
                                          this.charIndex = 0;
                                       }
                                    } else if (this.keyTime < this.clock - 60 || this.lastKey2 != key) {
                                       if (this.upperCount < 9 && key != 64 && key != 4 && key != 32) {
                                          this.upperCount++;
                                          advanced = true;
                                       }

                                       this.currentChar2 = ' ';
                                       this.charIndex = 0;
                                    }

                                    this.lastKey2 = key;
                                    switch (key) {
                                       case 4:
                                       case 64:
                                          if (this.uppercase) {
                                             if (this.focusIndex == -1 && key == 64) {
                                                this.entryState = 7;
                                             }

                                             if (this.focusIndex > -1) {
                                                this.inputBuffer[this.focusIndex--] = '\0';
                                             }
                                             continue;
                                          }

                                          if (this.upperCount > -1) {
                                             this.codeBuffer[this.upperCount--] = '\0';
                                          }
                                          continue;
                                       case 16:
                                          this.nextChar(10);
                                          break;
                                       case 32:
                                          this.capsLock = !this.capsLock;
                                          continue;
                                       case 65536:
                                          this.nextChar(0);
                                          break;
                                       case 131072:
                                          this.nextChar(1);
                                          break;
                                       case 262144:
                                          this.nextChar(2);
                                          break;
                                       case 524288:
                                          this.nextChar(3);
                                          break;
                                       case 1048576:
                                          this.nextChar(4);
                                          break;
                                       case 2097152:
                                          this.nextChar(5);
                                          break;
                                       case 4194304:
                                          this.nextChar(6);
                                          break;
                                       case 8388608:
                                          this.nextChar(7);
                                          break;
                                       case 16777216:
                                          this.nextChar(8);
                                          break;
                                       case 33554432:
                                          this.nextChar(9);
                                          break;
                                       default:
                                          if (advanced) {
                                             if (this.uppercase) {
                                                this.focusIndex--;
                                                continue;
                                             }

                                             this.upperCount--;
                                          }
                                          continue;
                                    }

                                    if (this.uppercase) {
                                       if (!this.capsLock && this.currentChar2 <= 'Z' && this.currentChar2 >= 'A') {
                                          this.inputBuffer[this.focusIndex] = (char)(this.currentChar2 + 32);
                                       } else {
                                          this.inputBuffer[this.focusIndex] = this.currentChar2;
                                       }
                                    } else {
                                       this.codeBuffer[this.upperCount] = (char)(this.currentChar2 + 48);
                                    }

                                    this.keyTime = this.clock;
                                    break;
                                 }

                                 this.uppercase = !this.uppercase;
                                 break;
                              }

                              // Confirm: submit the entered name and code
                              this.entryStart = this.clock;
                              this.entryState = 4;
                              this.entryStart = this.clock;
                              char[] nameChars = new char[10];

                              for (int n = 0; n < 10; n++) {
                                 nameChars[n] = '\0';
                                 if (this.inputBuffer[n] != '\0') {
                                    nameChars[n] = this.inputBuffer[n];
                                 }
                              }

                              String code = new String("");

                              for (int n = 0; n < 10; n++) {
                                 if (this.codeBuffer[n] != '\0') {
                                    code = code + this.codeBuffer[n];
                                 }
                              }

                              String codeText = new String(this.codeBuffer);
                              this.busy = false;
                              String nameText;
                              (nameText = new String(nameChars)).trim();
                              if (!this.isVariantTwo() && !this.isVariantThree()) {
                                 this.startLoad(nameText, null);
                                 break;
                              }

                              this.startLoad(nameText, codeText);
                              break;
                           case 2:
                              if ((key & 0x80) == 128 || (key & 0x100) == 256 || (key & 0x200000) == 2097152) {
                                 this.resetState();
                              }

                              if (((key & 1) == 1 || (key & 0x40000) == 262144) && this.listOffset > 0) {
                                 this.listOffset--;
                              }

                              if ((key & 2) != 2 && (key & 0x1000000) != 16777216 || this.lineCount <= 4
                                    || this.listOffset + 4 >= this.lineCount) {
                                 break;
                              }

                              this.listOffset++;
                              break;
                           case 3:
                              if ((key & 0x40) != 64 && (key & 0x100) != 256 && (key & 0x200000) != 2097152) {
                                 break;
                              }

                              this.entryState = 1;
                              break;
                           case 5:
                              if ((key & 0x80) == 128) {
                                 this.shutdown();
                                 this.clock = 0;
                                 this.phase3++;
                              }
                              break;
                           case 6:
                              if ((key & 1) == 1 || (key & 0x40000) == 262144) {
                                 this.shiftOn = !this.shiftOn;
                              } else if ((key & 2) == 2 || (key & 0x1000000) == 16777216) {
                                 this.shiftOn = !this.shiftOn;
                              } else if ((key & 0x200000) == 2097152 || (key & 0x100) == 256 || (key & 0x80) == 128) {
                                 if (this.shiftOn) {
                                    this.resetState();
                                 } else if (!this.shiftOn) {
                                    this.shutdown();
                                    this.clearMenus();
                                    this.buildMenus();
                                    this.resetState();
                                 }
                              }
                              break;
                           case 7:
                              if ((key & 1) == 1 || (key & 0x40000) == 262144) {
                                 this.shiftOn = !this.shiftOn;
                              } else if ((key & 2) == 2 || (key & 0x1000000) == 16777216) {
                                 this.shiftOn = !this.shiftOn;
                              } else if ((key & 0x200000) == 2097152 || (key & 0x100) == 256 || (key & 0x80) == 128) {
                                 if (this.shiftOn) {
                                    this.entryState = 1;
                                 } else if (!this.shiftOn) {
                                    this.shutdown();
                                    this.resetState();
                                 }
                              }
                              break;
                           default:
                              break;
                        }
                     } else if (this.suspended) {
                        this.handleKeys(key);
                     } else if (this.phase3 <= 10 && (this.animProgress >= 3000 || this.phase3 >= 2)) {
                        if (this.phase3 == 2) {
                           if ((key & 0x80) != 128 && (key & 0x100) != 256 && (key & 0x200000) != 2097152) {
                              if ((key & 4) != 4 && (key & 0x100000) != 1048576 || this.languageIndex <= 0) {
                                 if (((key & 8) == 8 || (key & 0x400000) == 4194304) && this.languageIndex < 4) {
                                    this.languageIndex++;
                                 }
                              } else {
                                 this.languageIndex--;
                              }

                              if ((key & 1) != 1 && (key & 0x40000) != 262144 || this.languageIndex <= 0) {
                                 if (((key & 2) == 2 || (key & 0x1000000) == 16777216) && this.languageIndex < 4) {
                                    this.languageIndex++;
                                 }
                              } else {
                                 this.languageIndex--;
                              }
                           } else {
                              this.loadLanguage(this.languageIndex);
                              this.applyLocale(this.languageIndex);
                              this.saveLanguage();
                              this.animProgress = 0;
                              this.clock = 0;
                              this.phase3++;
                           }
                        } else if (this.phase3 == 4) {
                           if ((key & 0x80) == 128) {
                              if (this.board.nothing > 0) {
                                 this.soundLevel = this.board.nothing;
                              } else {
                                 this.soundLevel = 2;
                                 this.board.nothing = 2;
                                 this.board.clear();
                              }

                              this.comboActive = true;
                              this.animProgress = 0;
                              this.clock = 0;
                              this.phase3++;
                           } else if ((key & 0x40) == 64) {
                              this.soundLevel = 0;
                              this.animProgress = 0;
                              this.clock = 0;
                              this.clock = 0;
                              this.phase3++;
                              this.comboActive = false;
                              this.board.nothing = 0;
                              this.board.clear();
                           }
                        } else if ((key & 0x200000) == 2097152 || (key & 0x100) == 256) {
                           this.animProgress = 0;
                           this.clock = 0;
                           this.phase3++;
                           if (this.phase3 == 2 && this.loadSavedLanguage()) {
                              this.clock = 0;
                              this.phase3++;
                           }

                           if (this.phase3 == 10) {
                              this.clock = 0;
                              this.phase3++;
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      this.pendingKey = 0;

      // Released keys
      for (int bit = 1; bit != 67108864; bit <<= 1) {
         if ((bit & this.lastKey) != 0) {
            if (this.cheatEnabled && this.active) {
               if ((this.stateFlags & 0x2000) != 0) {
                  if (this.gameMode == 1) {
                     this.keyState &= ~bit;
                     this.pauseByte = 0;
                     this.inputTimer = 0;
                  }
               } else if ((this.stateFlags & 0x1000) != 0) {
                  this.pauseByte = 0;
                  this.inputTimer = 0;
               }
            }
         }
      }

      this.lastKey = 0;
      if (this.loaded) {
         this.clock += elapsed;
      }

      if ((this.stateFlags & 0x2000) != 0) {
         if (this.gameMode == 1) {
            this.updatePhysics(elapsed);
         } else if (this.gameMode == 2) {
            // Race loading runs one step per frame
            if (this.pendingAction >= 0) {
               if (this.pendingAction < 7) {
                  switch (this.pendingAction) {
                     case 0:
                        this.level.speed = 0;
                        this.elapsedTime = 0;

                        try {
                           this.loadTrack(this.level.kind);
                           this.setItemVisible(this.level.subKind, false);
                           if (this.level.width == 7 && this.choices[0] >= 0) {
                              this.aiTargets[0] = this.choices[0];
                           } else {
                              this.aiTargets[0] = this.board.tries;
                           }

                           for (int slot = 1; slot < 6; slot++) {
                              this.aiTargets[slot] = -1;
                           }

                           // Give every opponent a random car not taken yet
                           for (int slot = 1; slot < 6; slot++) {
                              this.aiTargets[slot] = Math.abs(this.random.nextInt()) % 6;
                              int other = 0;

                              while (other < 6) {
                                 if (this.aiTargets[slot] == this.aiTargets[other] && other != slot || this.aiTargets[slot] >= 6) {
                                    this.aiTargets[slot]++;
                                    if (this.aiTargets[slot] >= 6) {
                                       this.aiTargets[slot] = 0;
                                    }

                                    other = 0;
                                    continue;
                                 }

                                 other++;
                              }
                           }

                           if (this.level.altSpriteId != -1) {
                              int id = this.level.altSpriteId;
                              this.ghostPositions = this.tableFor(id);
                              this.ghostTotal = this.countFor(id);
                              if (this.level.xs != null) {
                                 this.level.xs = null;
                                 this.level.xs = null;
                              }

                              this.level.xs = new int[this.level.owner.ghostTotal];
                              if (this.level.xs != null) {
                                 this.level.xs = null;
                                 this.level.xs = null;
                              }

                              this.level.xs = new int[this.level.owner.ghostTotal];
                              if (this.level.typeId == 0) {
                                 this.level.hitPoints = 35000;
                                 this.level.xs[0] = 30000;
                                 this.level.xs[1] = 30000;
                                 if (this.level.owner.ghostTotal > 2) {
                                    this.level.xs[2] = 30000;
                                 }
                              } else if (this.level.typeId == this.level.owner.kindDesert) {
                                 this.level.hitPoints = 37000;
                                 this.level.xs[0] = 30000;
                                 this.level.xs[1] = 30000;
                                 if (this.level.owner.ghostTotal > 2) {
                                    this.level.xs[2] = 30000;
                                 }
                              } else if (this.level.typeId == this.level.owner.kindMountain) {
                                 this.level.hitPoints = 30000;
                                 this.level.xs[0] = 30000;
                                 this.level.xs[1] = 30000;
                                 if (this.level.owner.ghostTotal > 2) {
                                    this.level.xs[2] = 33000;
                                 }
                              } else if (this.level.typeId == this.level.owner.bestIndex) {
                                 this.level.hitPoints = 62000;
                                 this.level.xs[0] = 30000;
                                 this.level.xs[1] = 30000;
                                 if (this.level.owner.ghostTotal > 2) {
                                    this.level.xs[2] = 35000;
                                 }
                              } else if (this.level.typeId == this.level.owner.kindCity) {
                                 this.level.hitPoints = 51000;
                                 this.level.xs[0] = 30000;
                                 this.level.xs[1] = 30000;
                                 if (this.level.owner.ghostTotal > 2) {
                                    this.level.xs[2] = 33000;
                                 }
                              } else if (this.level.typeId == this.level.owner.kindForest) {
                                 this.level.hitPoints = 45000;
                                 this.level.xs[0] = 30000;
                                 this.level.xs[1] = 30000;
                                 if (this.level.owner.ghostTotal > 2) {
                                    this.level.xs[2] = 35000;
                                 }
                              } else if (this.level.typeId == this.level.owner.kindSnow) {
                                 this.level.hitPoints = 62000;
                                 this.level.xs[0] = 30000;
                                 this.level.xs[1] = 30000;
                                 if (this.level.owner.ghostTotal > 2) {
                                    this.level.xs[2] = 33000;
                                 }
                              } else if (this.level.typeId == this.level.owner.kindCoast) {
                                 this.level.hitPoints = 50000;
                                 this.level.xs[0] = 30000;
                                 this.level.xs[1] = 30000;
                                 if (this.level.owner.ghostTotal > 2) {
                                    this.level.xs[2] = 30000;
                                 }
                              } else if (this.level.typeId == this.level.owner.kindRainy) {
                                 this.level.hitPoints = 40000;
                                 this.level.xs[0] = 30000;
                                 this.level.xs[1] = 30000;
                                 if (this.level.owner.ghostTotal > 2) {
                                    this.level.xs[2] = 30000;
                                 }
                              } else if (this.level.typeId == 0) {
                                 this.level.hitPoints = 40000;
                                 this.level.xs[0] = 30000;
                                 this.level.xs[1] = 30000;
                                 if (this.level.owner.ghostTotal > 2) {
                                    this.level.xs[2] = 30000;
                                 }
                              } else if (this.level.typeId == 0) {
                                 this.level.hitPoints = 40000;
                                 this.level.xs[0] = 30000;
                                 this.level.xs[1] = 30000;
                                 if (this.level.owner.ghostTotal > 2) {
                                    this.level.xs[2] = 30000;
                                 }
                              } else if (this.level.typeId == 0) {
                                 this.level.hitPoints = 40000;
                                 this.level.xs[0] = 30000;
                                 this.level.xs[1] = 30000;
                                 if (this.level.owner.ghostTotal > 2) {
                                    this.level.xs[2] = 30000;
                                 }
                              } else if (this.level.typeId == 0) {
                                 this.level.hitPoints = 40000;
                                 this.level.xs[0] = 30000;
                                 this.level.xs[1] = 30000;
                                 if (this.level.owner.ghostTotal > 2) {
                                    this.level.xs[2] = 30000;
                                 }
                              } else if (this.level.typeId == 0) {
                                 this.level.hitPoints = 40000;
                                 this.level.xs[0] = 30000;
                                 this.level.xs[1] = 30000;
                                 if (this.level.owner.ghostTotal > 2) {
                                    this.level.xs[2] = 30000;
                                 }
                              } else if (this.level.typeId == 0) {
                                 this.level.hitPoints = 40000;
                                 this.level.xs[0] = 30000;
                                 this.level.xs[1] = 30000;
                                 if (this.level.owner.ghostTotal > 2) {
                                    this.level.xs[2] = 30000;
                                 }
                              } else if (this.level.typeId == 0) {
                                 this.level.hitPoints = 40000;
                                 this.level.xs[0] = 30000;
                                 this.level.xs[1] = 30000;
                                 if (this.level.owner.ghostTotal > 2) {
                                    this.level.xs[2] = 30000;
                                 }
                              }

                              this.level.owner.boostTime = this.level.hitPoints;
                           } else {
                              this.roadMesh = null;
                           }

                           if (this.level.width == 7) {
                              if (this.level.shadowId != -1) {
                                 int id = this.level.shadowId;
                                 this.splineData = this.tableFor(id);
                                 this.splineCount = this.countFor(id);

                                 for (int n = 0; n < this.splineCount; n++) {
                                    this.splineData[n * 3 + 2] >>= 8;
                                 }
                              }

                              if (this.level.ys == null) {
                                 this.level.ys = new int[5];
                              }

                              if (this.level.typeId == 0) {
                                 this.level.ys[0] = this.level.owner.toMillis(1, 27, 45);
                                 this.level.ys[1] = this.level.owner.toMillis(1, 30, 8);
                                 this.level.ys[2] = this.level.owner.toMillis(1, 38, 32);
                                 this.level.ys[3] = this.level.owner.toMillis(1, 43, 12);
                                 this.level.ys[4] = this.level.owner.toMillis(1, 47, 45);
                              } else if (this.level.typeId == this.level.owner.kindDesert) {
                                 this.level.ys[0] = this.level.owner.toMillis(1, 29, 51);
                                 this.level.ys[1] = this.level.owner.toMillis(1, 34, 11);
                                 this.level.ys[2] = this.level.owner.toMillis(1, 39, 65);
                                 this.level.ys[3] = this.level.owner.toMillis(1, 43, 0);
                                 this.level.ys[4] = this.level.owner.toMillis(1, 47, 24);
                              } else if (this.level.typeId == this.level.owner.kindSnow) {
                                 this.level.ys[0] = this.level.owner.toMillis(2, 18, 0);
                                 this.level.ys[1] = this.level.owner.toMillis(2, 22, 11);
                                 this.level.ys[2] = this.level.owner.toMillis(2, 28, 65);
                                 this.level.ys[3] = this.level.owner.toMillis(2, 32, 0);
                                 this.level.ys[4] = this.level.owner.toMillis(2, 38, 24);
                              } else if (this.level.typeId == this.level.owner.kindForest) {
                                 this.level.ys[0] = this.level.owner.toMillis(2, 1, 0);
                                 this.level.ys[1] = this.level.owner.toMillis(2, 3, 2);
                                 this.level.ys[2] = this.level.owner.toMillis(2, 11, 0);
                                 this.level.ys[3] = this.level.owner.toMillis(2, 19, 12);
                                 this.level.ys[4] = this.level.owner.toMillis(2, 22, 45);
                              } else if (this.level.typeId == this.level.owner.kindCoast) {
                                 this.level.ys[0] = this.level.owner.toMillis(2, 1, 90);
                                 this.level.ys[1] = this.level.owner.toMillis(2, 3, 75);
                                 this.level.ys[2] = this.level.owner.toMillis(2, 6, 0);
                                 this.level.ys[3] = this.level.owner.toMillis(2, 11, 12);
                                 this.level.ys[4] = this.level.owner.toMillis(2, 16, 45);
                              } else if (this.level.typeId == this.level.owner.kindCity) {
                                 this.level.ys[0] = this.level.owner.toMillis(2, 5, 89);
                                 this.level.ys[1] = this.level.owner.toMillis(2, 7, 41);
                                 this.level.ys[2] = this.level.owner.toMillis(2, 9, 45);
                                 this.level.ys[3] = this.level.owner.toMillis(2, 11, 44);
                                 this.level.ys[4] = this.level.owner.toMillis(2, 15, 1);
                              } else if (this.level.typeId == this.level.owner.kindMountain) {
                                 this.level.ys[0] = this.level.owner.toMillis(1, 39, 3);
                                 this.level.ys[1] = this.level.owner.toMillis(1, 41, 2);
                                 this.level.ys[2] = this.level.owner.toMillis(1, 43, 0);
                                 this.level.ys[3] = this.level.owner.toMillis(1, 46, 12);
                                 this.level.ys[4] = this.level.owner.toMillis(1, 49, 45);
                              } else if (this.level.typeId == this.level.owner.bestIndex) {
                                 this.level.ys[0] = this.level.owner.toMillis(2, 24, 3);
                                 this.level.ys[1] = this.level.owner.toMillis(2, 30, 36);
                                 this.level.ys[2] = this.level.owner.toMillis(2, 35, 64);
                                 this.level.ys[3] = this.level.owner.toMillis(2, 42, 48);
                                 this.level.ys[4] = this.level.owner.toMillis(2, 50, 76);
                              } else if (this.level.typeId == 0) {
                                 this.level.ys[0] = this.level.owner.toMillis(2, 40, 0);
                                 this.level.ys[1] = this.level.owner.toMillis(2, 45, 0);
                                 this.level.ys[2] = this.level.owner.toMillis(2, 50, 0);
                                 this.level.ys[3] = this.level.owner.toMillis(2, 55, 0);
                                 this.level.ys[4] = this.level.owner.toMillis(3, 0, 0);
                              } else if (this.level.typeId == 0) {
                                 this.level.ys[0] = this.level.owner.toMillis(2, 40, 0);
                                 this.level.ys[1] = this.level.owner.toMillis(2, 45, 0);
                                 this.level.ys[2] = this.level.owner.toMillis(2, 50, 0);
                                 this.level.ys[3] = this.level.owner.toMillis(2, 55, 0);
                                 this.level.ys[4] = this.level.owner.toMillis(3, 0, 0);
                              } else if (this.level.typeId == 0) {
                                 this.level.ys[0] = this.level.owner.toMillis(2, 40, 0);
                                 this.level.ys[1] = this.level.owner.toMillis(2, 45, 0);
                                 this.level.ys[2] = this.level.owner.toMillis(2, 50, 0);
                                 this.level.ys[3] = this.level.owner.toMillis(2, 55, 0);
                                 this.level.ys[4] = this.level.owner.toMillis(3, 0, 0);
                              } else if (this.level.typeId == 0) {
                                 this.level.ys[0] = this.level.owner.toMillis(2, 40, 0);
                                 this.level.ys[1] = this.level.owner.toMillis(2, 45, 0);
                                 this.level.ys[2] = this.level.owner.toMillis(2, 50, 0);
                                 this.level.ys[3] = this.level.owner.toMillis(2, 55, 0);
                                 this.level.ys[4] = this.level.owner.toMillis(3, 0, 0);
                              } else if (this.level.typeId == 0) {
                                 this.level.ys[0] = this.level.owner.toMillis(2, 40, 0);
                                 this.level.ys[1] = this.level.owner.toMillis(2, 45, 0);
                                 this.level.ys[2] = this.level.owner.toMillis(2, 50, 0);
                                 this.level.ys[3] = this.level.owner.toMillis(2, 55, 0);
                                 this.level.ys[4] = this.level.owner.toMillis(3, 0, 0);
                              } else if (this.level.typeId == 0) {
                                 this.level.ys[0] = this.level.owner.toMillis(2, 40, 0);
                                 this.level.ys[1] = this.level.owner.toMillis(2, 45, 0);
                                 this.level.ys[2] = this.level.owner.toMillis(2, 50, 0);
                                 this.level.ys[3] = this.level.owner.toMillis(2, 55, 0);
                                 this.level.ys[4] = this.level.owner.toMillis(3, 0, 0);
                              } else if (this.level.typeId == 0) {
                                 this.level.ys[0] = this.level.owner.toMillis(2, 40, 0);
                                 this.level.ys[1] = this.level.owner.toMillis(2, 45, 0);
                                 this.level.ys[2] = this.level.owner.toMillis(2, 50, 0);
                                 this.level.ys[3] = this.level.owner.toMillis(2, 55, 0);
                                 this.level.ys[4] = this.level.owner.toMillis(3, 0, 0);
                              } else if (this.level.typeId == 0) {
                                 this.level.ys[0] = this.level.owner.toMillis(2, 40, 0);
                                 this.level.ys[1] = this.level.owner.toMillis(2, 45, 0);
                                 this.level.ys[2] = this.level.owner.toMillis(2, 50, 0);
                                 this.level.ys[3] = this.level.owner.toMillis(2, 55, 0);
                                 this.level.ys[4] = this.level.owner.toMillis(3, 0, 0);
                              } else if (this.level.typeId == this.level.owner.kindRainy) {
                                 this.level.ys[0] = this.level.owner.toMillis(2, 40, 0);
                                 this.level.ys[1] = this.level.owner.toMillis(2, 45, 0);
                                 this.level.ys[2] = this.level.owner.toMillis(2, 50, 0);
                                 this.level.ys[3] = this.level.owner.toMillis(2, 55, 0);
                                 this.level.ys[4] = this.level.owner.toMillis(3, 0, 0);
                              }

                              if (this.level.zs != null) {
                                 this.level.zs = null;
                                 this.level.zs = null;
                              }

                              this.level.zs = new int[this.level.owner.ghostTotal];
                              if (this.level.typeId == 0) {
                                 this.level.zs[0] = 23000;
                                 this.level.zs[1] = 44000;
                                 this.level.zs[2] = 71000;
                              } else if (this.level.typeId == this.level.owner.kindDesert) {
                                 this.level.zs[0] = 24100;
                                 this.level.zs[1] = 50000;
                                 this.level.zs[2] = 70300;
                              } else if (this.level.typeId == this.level.owner.kindSnow) {
                                 this.level.zs[0] = 37000;
                                 this.level.zs[1] = 74400;
                                 this.level.zs[2] = 110000;
                              } else if (this.level.typeId == this.level.owner.kindForest) {
                                 this.level.zs[0] = this.level.owner.toMillis(0, 33, 50);
                                 this.level.zs[1] = this.level.owner.toMillis(1, 4, 60);
                                 this.level.zs[2] = this.level.owner.toMillis(1, 34, 0);
                              } else if (this.level.typeId == this.level.owner.kindCoast) {
                                 this.level.zs[0] = 27200;
                                 this.level.zs[1] = 53770;
                                 this.level.zs[2] = 94100;
                              } else if (this.level.typeId == this.level.owner.kindCity) {
                                 this.level.zs[0] = 40000;
                                 this.level.zs[1] = 71000;
                                 this.level.zs[2] = 100000;
                              } else if (this.level.typeId == this.level.owner.kindMountain) {
                                 this.level.zs[0] = 21500;
                                 this.level.zs[1] = 53200;
                                 this.level.zs[2] = 81000;
                              } else if (this.level.typeId == this.level.owner.bestIndex) {
                                 this.level.zs[0] = 42400;
                                 this.level.zs[1] = 70000;
                                 this.level.zs[2] = 107000;
                              } else if (this.level.typeId == this.level.owner.kindCoast) {
                                 this.level.zs[0] = 26200;
                                 this.level.zs[1] = 52770;
                                 if (this.level.owner.ghostTotal > 2) {
                                    this.level.zs[2] = 92600;
                                 }
                              } else if (this.level.typeId == 0) {
                                 this.level.zs[0] = 32500;
                                 this.level.zs[1] = 65000;
                                 if (this.level.owner.ghostTotal > 2) {
                                    this.level.zs[2] = 97500;
                                 }
                              } else if (this.level.typeId == 0) {
                                 this.level.zs[0] = 32500;
                                 this.level.zs[1] = 65000;
                                 if (this.level.owner.ghostTotal > 2) {
                                    this.level.zs[2] = 97500;
                                 }
                              } else if (this.level.typeId == 0) {
                                 this.level.zs[0] = 32500;
                                 this.level.zs[1] = 65000;
                                 if (this.level.owner.ghostTotal > 2) {
                                    this.level.zs[2] = 97500;
                                 }
                              } else if (this.level.typeId == 0) {
                                 this.level.zs[0] = 32500;
                                 this.level.zs[1] = 65000;
                                 if (this.level.owner.ghostTotal > 2) {
                                    this.level.zs[2] = 97500;
                                 }
                              } else if (this.level.typeId == 0) {
                                 this.level.zs[0] = 32500;
                                 this.level.zs[1] = 65000;
                                 if (this.level.owner.ghostTotal > 2) {
                                    this.level.zs[2] = 97500;
                                 }
                              } else if (this.level.typeId == 0) {
                                 this.level.zs[0] = 32500;
                                 this.level.zs[1] = 65000;
                                 if (this.level.owner.ghostTotal > 2) {
                                    this.level.zs[2] = 97500;
                                 }
                              } else if (this.level.typeId == 0) {
                                 this.level.zs[0] = 32500;
                                 this.level.zs[1] = 65000;
                                 if (this.level.owner.ghostTotal > 2) {
                                    this.level.zs[2] = 97500;
                                 }
                              } else if (this.level.typeId == this.level.owner.kindRainy) {
                                 this.level.zs[0] = 32500;
                                 this.level.zs[1] = 65000;
                                 if (this.level.owner.ghostTotal > 2) {
                                    this.level.zs[2] = 97500;
                                 }
                              }
                           }

                           this.loadVertexData(this.level.textureId);
                           String name = this.level.textureName;
                           if (this.level.textureName != null) {
                              this.meshes = this.loadMeshes(name, 5);
                              if (this.meshes == null) {
                              }
                              break;
                           }

                           this.meshes = null;
                           break;
                        } catch (Exception e1) {
                           e1.printStackTrace();
                           break;
                        }
                     case 1:
                        try {
                           this.ready = false;
                           this.elapsedMs = 2;
                           this.level.needsReload = 0;
                           this.elapsedMs = 0;
                           this.resetCameraPreset();
                           this.loadLevel(this.level.startX, this.level.startY);
                           this.carX = this.vertexIndices[this.startNode * 5] << 4;
                           this.carZ = this.vertexIndices[this.startNode * 5 + 1] << 4;
                           this.lastZ = 0;
                           this.cameraY = 4194304;
                        } catch (Exception e1) {
                        }
                        break;
                     case 2:
                        try {
                           this.level.angle = 0;
                           this.pointerIndex = 1;
                           Appearance appearance = new Appearance();
                           appearance.setCompositingMode(this.alphaMode);

                           for (int n = 0; n < 4; n++) {
                              String file;
                              if (n == 0) {
                                 file = "pointer_01.png";
                              } else if (n == 1) {
                                 file = "pointer_02.png";
                              } else if (n == 2) {
                                 file = "pointer_03.png";
                              } else {
                                 file = "pointer_04.png";
                              }

                              Image image = this.loadImage(file);
                              Image2D image2D = new Image2D(100, image);
                              this.billboards[n] = new Sprite3D(false, image2D, appearance);
                           }

                           this.flashImages = new Image2D[2];
                           this.flashImages[0] = this.createImage2D("a_flash1.png");
                           this.flashImages[1] = this.createImage2D("a_flash2.png");
                           this.blinkTimer = 0;
                           this.blinkInterval = 0;
                           this.blinkOn = false;
                           this.lastClock = 0;

                           for (int n = 0; n < 4; n++) {
                              this.actors[n] = new Car(this);
                           }

                           for (int n = 0; n < 1; n++) {
                              this.actorArray[0] = new Car(this);
                           }

                           this.rankedRacers = new Car[6];
                           this.aiRacers = new Car[6];

                           for (int n = 0; n < 1; n++) {
                              this.actorArray[0].reset(-20);
                              this.actorArray[0].setTrack(this.vertexIndices, this.originX, this.averageStep);
                              this.actorArray[0].findNearestNode();
                              this.actorArray[0].disabled = true;
                              this.actorArray[0].retired = true;
                              this.actorArray[0].setDifficulty(-2);
                              this.actorArray[0].minWidth = 100;
                              this.actorArray[0].maxWidth = 100;
                              this.actorArray[0].shoulderWidth = 100;
                              this.actorArray[0].edgeWidth = 100;
                              this.actorArray[0].wheelRadius = 100;
                              this.actorArray[0].raceStarted = true;
                           }

                           if (this.level.modelName != null && this.level.modelId != -1) {
                              this.loadModel(this.level.modelName, this.level.modelId);
                           }
                        } catch (Exception e1) {
                        }
                        break;
                     case 3:
                        this.loadGame();
                        break;
                     case 4:
                        // Place the player's car on the start line
                        this.startOffset = 0;
                        int dirX = -FixedMath.cos(this.actors[0].yaw >> 8);
                        int dirY = -FixedMath.sin(this.actors[0].yaw >> 8);
                        int sideAngle = this.actors[0].yaw + 4194304;
                        int sideX = -FixedMath.cos(sideAngle >> 8);
                        int sideY = -FixedMath.sin(sideAngle >> 8);

                        for (int n = 0; n < 1; n++) {
                           int offsetX = dirX >> 14;
                           int offsetY = dirY >> 14;
                           if (this.level.speed == 0) {
                              int frontX = this.actors[0].trackNodes[10] << 4;
                              int frontY = this.actors[0].trackNodes[11] << 4;
                              int backX = this.actors[0].trackNodes[5] << 4;
                              int backY = this.actors[0].trackNodes[6] << 4;
                              int dx = frontX - backX;
                              int dy = frontY - backY;
                              float length = FixedMath.sqrt(dx * dx + dy * dy);
                              float stepX = dx / length * 7000.0F;
                              float stepY = dy / length * 7000.0F;
                              this.actors[0].posX = frontX - (int)stepX;
                              this.actors[0].posY = frontY - (int)stepY;
                           } else {
                              this.actors[0].posX = this.actors[0].trackNodes[10] << 4;
                              this.actors[0].posY = this.actors[0].trackNodes[11] << 4;
                           }

                           this.actors[0].height = 0;
                           this.actors[0].posX += offsetX;
                           this.actors[0].posY += offsetY;
                           this.actors[0].posX += sideX * -600 >> 14;
                           this.actors[0].posY += sideY * -600 >> 14;
                           this.actors[0].findNearestNode();
                        }

                        this.cameraY = this.actors[0].yaw;
                        int firstX = this.actors[0].trackNodes[0] << 4;
                        int lastX = this.actors[0].trackNodes[(this.actors[0].nodeCount - 1) * 5] << 4;
                        Math.abs(lastX - firstX);
                        break;
                     case 5:
                        for (int n = 0; n < 4; n++) {
                           this.rankedRacers[n] = this.actors[n];
                        }

                        this.rankedRacers[4] = this.ghostActor;

                        for (int n = 0; n < 1; n++) {
                           this.rankedRacers[5] = this.actorArray[0];
                        }

                        for (int n = 0; n < 4; n++) {
                           this.aiRacers[n] = this.actors[n];
                        }

                        this.aiRacers[4] = this.ghostActor;

                        for (int n = 0; n < 1; n++) {
                           this.aiRacers[5] = this.actorArray[0];
                        }

                        for (int pass = 0; pass < 2; pass++) {
                           for (int n = 0; n < 4; n++) {
                              this.actors[n].updateFrame(elapsed, 1310);
                           }

                           for (int n = 0; n < 4; n++) {
                              this.actors[n].velX = 0;
                              this.actors[n].velY = 0;
                              this.actors[n].velZ = 0;
                           }

                           for (int n = 1; n < 4; n++) {
                              this.actors[0].collideWith(this.actors[n], elapsed, 1310);
                           }

                           for (int n = 0; n < 4; n++) {
                              this.actors[n].simulate(elapsed, 1310);
                           }
                        }

                        this.updateCameraYaw(100);
                        this.updateCamera();
                        if (this.gameOver && this.level.width == 7) {
                           this.ghostActor.buildSpline();
                           this.ghostState = 1;
                        }
                        break;
                     case 6:
                        switch (this.level.subKind) {
                           case 82:
                              this.level.frame = 50;
                              break;
                           case 88:
                              this.level.frame = 27;
                              break;
                           case 94:
                              this.level.frame = 52;
                              break;
                           case 100:
                              this.level.frame = 50;
                              break;
                           case 106:
                              this.level.frame = 41;
                              break;
                           case 112:
                              this.level.frame = 62;
                              break;
                           case 118:
                              this.level.frame = 61;
                              break;
                           default:
                              this.level.frame = 40;
                              break;
                        }

                        if (this.level.speed == 0) {
                           this.animating = true;
                           break;
                        }

                        this.animating = false;
                        break;
                     default:
                        break;
                  }

                  this.pendingAction++;
                  this.bonus = -1;
               } else {
                  this.setState(1);
                  if (this.soundLevel > 0 && !this.busy3 && this.level.speed == 0) {
                     this.stopAll(true);
                  }
               }
            }
         } else if (this.gameMode == 3) {
            if (this.idleTimer != 0 && this.inputMode != 4) {
               if (this.idleTimer == 1) {
                  if (!logoShown) {
                     logoShown = true;
                     this.showMessage(100);
                  } else {
                     logoShown = false;
                     this.actors[0].boostTimer = 0;
                     this.overlayTimer = 0;
                     this.level.speed = 0;
                     this.loadDefaults();
                     this.currentMenu = this.mainGroup;
                     this.setState2(4097);
                     this.pendingKey = 0;
                     this.lastKey = 0;
                  }
               } else if (this.idleTimer == 3) {
                  this.loadDefaults();
                  this.restartLevel();
               } else if (this.idleTimer == 2) {
                  this.loadDefaults();
                  this.gameMode = this.lastPhase;
                  if (this.soundLevel > 0) {
                     this.stopAll(false);
                  }
               } else {
                  this.idleTimer = 0;
               }
            }
         } else if (this.gameMode != 4 && this.gameMode != 5 && this.gameMode != 6) {
            if (this.gameMode == 7) {
               this.setState(0);
            }
         } else {
            this.updateFrame(elapsed);
         }
      } else if ((this.stateFlags & 0x1000) != 0) {
         this.updateGame(elapsed);
      } else if ((this.stateFlags & 0x4000) != 0) {
         int previousProgress = this.animProgress;
         if (this.suspended) {
            this.clock -= elapsed;
         } else {
            if (this.phase3 != 4 && this.phase3 != 2 && this.phase3 != -99 && this.phase3 != 6) {
               this.animProgress += elapsed;
            } else {
               this.animProgress = 3000;
            }

            if (this.animProgress > 5000 || this.phase3 == 8 && this.animProgress > 2000) {
               this.animProgress = 0;
               this.clock = 0;
               this.phase3++;
               if (this.phase3 == 2 && this.loadSavedLanguage()) {
                  this.clock = 0;
                  this.phase3++;
               }
            }

            if (this.phase3 == 3) {
               if (this.board.level == 0) {
                  this.phase3 = 3;
                  this.board.level = 1;
                  this.board.clear();
                  this.catalogLoaded = false;
               }

               if (this.catalogLoaded) {
                  this.phase3++;
               }
            }

            if (this.phase3 == 5 && previousProgress != 0) {
               if (this.hasSave) {
                  this.phase3 = 6;

                  for (int n = 0; n < 10; n++) {
                     this.inputBuffer[n] = '\0';
                  }

                  for (int n = 0; n < 10; n++) {
                     this.codeBuffer[n] = '\0';
                  }

                  this.focusIndex = -1;
                  this.upperCount = -1;
                  this.keyTime = 0;
                  this.capsLock = true;
                  this.shiftOn = true;
                  this.waitingNickname = true;
                  this.entryStart = this.clock;
                  this.entryState = 4;
                  if (!this.hasSave) {
                     this.shutdown();
                     this.clearMenus();
                     this.buildMenus();
                     this.resetState();
                  } else {
                     this.entryStart = this.clock;
                     if (!this.busy) {
                        // Use the saved name, otherwise ask the MIDlet for a nickname
                        boolean saved = false;
                        this.isBlank = true;

                        for (int n = 0; n < 15; n++) {
                           if (this.board.nameBuffer[n] != '\0') {
                              saved = true;
                              break;
                           }
                        }

                        if (!saved) {
                           this.hasName = false;
                           this.busy2 = false;
                           this.playerName = midlet.getNickname();
                           if (this.playerName != null) {
                              if (this.playerName.length() == 0) {
                                 this.hasName = false;
                              } else {
                                 this.hasName = true;
                              }
                           } else {
                              this.hasName = false;
                           }
                        } else {
                           this.playerName = new String();

                           for (int n = 0; n < 15; n++) {
                              if (this.board.nameBuffer[n] != '\0' && this.board.nameBuffer[n] != '\0') {
                                 this.playerName = this.playerName + this.board.nameBuffer[n];
                              }
                           }

                           this.hasName = true;
                        }
                     }

                     if (this.hasName) {
                        this.entryState = 6;
                        this.shiftOn = true;
                     } else if (!this.isBlank) {
                        this.entryState = 7;
                     } else {
                        this.entryState = 5;
                     }

                     this.waitingNickname = false;
                  }

                  this.uppercase = true;
               } else {
                  this.phase3 = 7;
               }
            }

            if (this.phase3 == 6) {
               switch (this.entryState) {
                  case 4:
                     if (this.clock - this.entryStart > 27000) {
                        this.entryState = 5;
                        break;
                     }

                     if (this.waitingNickname && this.busy2) {
                        this.waitingNickname = false;
                        if (this.hasName) {
                           this.entryState = 6;
                           break;
                        }

                        this.entryState = 7;
                     }
                     break;
                  default:
                     break;
               }
            }

            if (this.phase3 > 10) {
               this.updateGuarded();
               this.setState2(4096);
            }
         }
      }

      this.active = true;
   }


    public GameScreen(WRC3D owner) {
        Image.createImage(64, 32);
        bufferGraphics = null;
        mainSprite = null;
        extraSprite = null;
        checkpointIndices = new int[3];
        billboards = new Sprite3D[4];
        spriteIndex = 0;
        labels = new String[353];
        keyChars = new String[11];
        mainMesh = null;
        meshes = null;
        meshSet = null;
        frontMesh = null;
        backMesh = null;
        meshesLoaded = false;
        chars = new char[9];
        mainImage = null;
        altImage = null;
        images = new Image2D[10];
        indicatorX = new int[6];
        indicatorY = new int[6];
        crosshairX = new int[16];
        entries = new String[16];
        recordIds = new int[10];
        recordScores = new long[10];
        nameBuffers = new String[10];
        currentText = new String();
        statusText = new String();
        messageText = new String();
        indexes = new int[3];
        labelsB = new String[3];
        offsets = new int[3];
        inputText = new String();
        inputBuffer = new char[10];
        codeBuffer = new char[10];
        random = new Random(System.currentTimeMillis());
        finished2 = false;

        firstFrame = true;
        busy6 = false;
        midlet = owner;
        loading = false;
    }


    protected final void keyPressed(int n) {
        this.pendingKey |= BaseCanvas.keyMask(n);
    }


    protected final void keyReleased(int n) {
        this.lastKey |= BaseCanvas.keyMask(n);
    }


    public final void startGame() {
        this.engineStarted = false;
        loading = true;
        lastFrameTime = System.currentTimeMillis();
        if (this.gameThread == null) {
            this.gameThread = new Thread(this);
            this.gameThread.start();
        }
    }


    public final void showNotify() {
        synchronized (this) {
            resumeRequested = true;
        }
    }


    public final void hideNotify() {
        synchronized (this) {
            super.soundPlayer.stop();
            paused = true;
            pauseRequested = true;
        }

    }


    public final synchronized void restart() {
        this.unloadResources();
    }


    private boolean checkDemoMode() {
        if (midlet.getAppProperty("UNITYDEMOMODE") != null
                && midlet.getAppProperty("UNITYDEMOMODE").equals("Y")) {
            paused2 = true;
            return true;
        };
        paused2 = false;
        return false;
    }


    public final void paint(Graphics g) {
        if (busy6 || pendingAction < 7) {
            this.paintScreen(g);
        } else {
            synchronized (this) {
                this.paintScreen(g);
            }

        }
    }


    private void paintScreen(Graphics g) {
        if (exitRequested)
            return;
        graphics = g;
        if (busy6) {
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
                            switch (currentMenu.marked) {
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
                            int lineHeight = font.getLineHeight() + 2;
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
                                    titleId = level.width == 7 ? 136 : 137;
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
                                drawIcon(level.typeId, iconX, iconY);
                                int y = iconHeight + iconY;
                                font.setColor(255, 255, 255);
                                font.drawText(labels[keyCodes[level.typeId]], 0, labels[keyCodes[level.typeId]].length(), nameX, y, 1);
                                y += font.getLineHeight() + 2;
                                switch (level.typeId) {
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
                                text = new StringBuffer().append("").append(actorCapacity).toString();
                                font.drawText(text, 0, text.length(), screenWidth - 10, y, 2);
                                y += 10;
                                font.drawText(labels[168], 0, labels[168].length(), 10, y, 0);
                                text = new StringBuffer().append("").append(pointTable[actorCapacity])
                                        .toString();
                                font.drawText(text, 0, text.length(), screenWidth - 10, y, 2);
                                y += 10;
                                text = new StringBuffer().append("").append(level.angle).toString();
                                int valueWidth = font.measureWidth(text, 0, text.length());
                                font.drawWrapped(labels[167], 0, labels[167].length(),
                                        (screenWidth - 10) - valueWidth, 10, y, 0, 0, -1, -1);
                                y += 11
                                        * (font.wrapLines(labels[167], 0, labels[167].length(),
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
                                        painter.drawWrapped(text, 0, text.length(),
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
                                        painter.drawWrapped(text, 0, text.length(),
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
                                                .append(labels[keyCodes[level.typeId + 1]])
                                                .toString();
                                        String itemPrefix = new String("");
                                        String itemName = new StringBuffer().append(itemPrefix)
                                                .append(labels[codes[itemCursor]]).toString();
                                        formatArgs(labels[165], 3, nextName, labels[347], itemName);
                                    } else if (level.typeId >= levelCount - 1) {
                                        text = labels[174];
                                    } else {
                                        String prefix = new String("\n");
                                        String nextName = new StringBuffer().append(prefix)
                                                .append(labels[keyCodes[level.typeId + 1]])
                                                .toString();
                                        formatString(labels[165], nextName);
                                    }
                                    largeFont.drawWrapped(text, 0, text.length(), screenWidth - 16,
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
                                    largeFont.drawWrapped(text, 0, text.length(), screenWidth - 16,
                                            screenWidth >> 1, textY, 1, 0, -1, -1);
                                    drawCenteredItem(254, 0);
                                } else if (introStage == 10) {
                                    setClipBounds(0, 0, screenWidth, screenHeight);
                                    font.setColor(255, 255, 255);
                                    int textY = (screenHeight >> 2) + 16;
                                    text = "";
                                    int missing = thresholds[currentPosition + 1] - scoreOffset;
                                    formatNumber(labels[166], missing);
                                    largeFont.drawWrapped(text, 0, text.length(), screenWidth - 16,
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
                                    largeFont.drawWrapped(text, 0, text.length(), screenWidth - 16,
                                            screenWidth >> 1, 40, 1, 0, -1, -1);
                                    drawCenteredItem(254, 0);
                                } else if (introStage == 4) {
                                    setClipBounds(0, 0, screenWidth, screenHeight);
                                    redrawAll();
                                    font.setColor(255, 255, 255);
                                    text = "";
                                    int ordinalLabel = level.tier == 1 ? 296
                                            : (level.tier == 2 ? 297
                                                    : (level.tier == 3 ? 298
                                                            : (level.tier == 4 ? 299
                                                                    : (level.tier == 5 ? 300
                                                                            : 301))));
                                    if (level.typeId == bestIndex) {
                                        formatString(labels[341], labels[ordinalLabel]);
                                    } else {
                                        formatString(labels[340], labels[ordinalLabel]);
                                    }
                                    largeFont.drawWrapped(text, 0, text.length(), screenWidth - 16,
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
                                font.drawText(labels[keyCodes[level.typeId]], 0,
                                        labels[keyCodes[level.typeId]].length(), screenWidth >> 1,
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
                                        actorCapacity);
                                font.drawText(text, 0, text.length(), screenWidth >> 1, textY, 1);
                                drawCenteredItem(250, 1);
                                drawCenteredItem(254, 0);
                            }
                        }
                    } else if (gameMode == 7) {
                        short barHeight = (short) (spriteSizes[263] & 0xFFFF);
                        fillRectColor(0, screenHeight - barHeight, screenWidth, barHeight, 0);
                        drawLocalizedText(104, 0);
                        drawLocalizedText(25, 1);
                    }
                } else if ((stateFlags & 0x1000) != 0) {
                    renderFrame();
                } else if ((stateFlags & 0x4000) != 0) {
                    if (suspended) {
                        if (phase3 > 2) {
                            setClipBounds(0, 0, screenWidth, screenHeight);
                            fillRectColor(0, 0, screenWidth, screenHeight, 0);
                            font.drawWrapped(labels[104], 0, labels[104].length(),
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
                            clock = 0;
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
                                loadLanguage(languageIndex);
                                applyLocale(languageIndex);
                                saveLanguage();
                                animProgress = 0;
                                clock = 0;
                                phase3++;
                            } else {
                                fillRectColor(0, 0, screenWidth, screenHeight, 0);
                                fillRectColor(0, 12 + languageIndex * 36, screenWidth, 25,
                                        0x20261C);
                                drawRectColor(0, 12 + languageIndex * 36,
                                        screenWidth, 1, 0xFFFFFF);
                                drawRectColor(0,
                                        (12 + languageIndex * 36) + 17 + 8,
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
                            font.drawWrapped(labels[315], 0, labels[315].length(), screenWidth,
                                    screenWidth >> 1, screenHeight >> 1, 5, 0, -1, -1);
                            drawTitle(bottomY);
                            break;
                        case 4:
                            drawMenu(screenHeight);
                            delayTicks = 0;
                            if (clock < 10000) {
                                boolean recorded = board.nothing > 0;
                                int textY = (screenHeight >> 1) - 40;
                                drawTile(230,
                                        screenWidth - (short) (spriteSizes[231] >> 16) >> 1, textY);
                                textY += (short) (spriteSizes[231] & 0xFFFF) + font.getLineHeight();
                                largeFont.setRgb(colorWhite);
                                text = "";
                                int seconds = (10000 - clock) / 1000 + 1;
                                if (GameConfig.wrapEnabled) {
                                    seconds = (10000 - clock) / 1000;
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
                                font.drawWrapped(text, 0, text.length(),
                                        screenWidth - (margin << 1), screenWidth >> 1,
                                        textY, 1, 0, -1, -1);
                            } else {
                                comboActive = board.nothing > 0;
                                soundLevel = board.nothing;
                                animProgress = 0;
                                clock = 0;
                                phase3++;
                            }
                            drawCenteredItem(254, 0);
                            drawCenteredItem(166, 1);
                            break;
                        case 5:
                            fillRectColor(0, 0, screenWidth, screenHeight, 0);
                            font.drawWrapped(labels[83], 0, labels[83].length(), screenWidth,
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
                                y += font.getLineHeight();
                                fillRectColor(0, y, screenWidth, 1, 0xFFFFFF);
                                fillRectColor(0, y + font.getLineHeight() + 6, screenWidth, 1,
                                        0xFFFFFF);
                                y += 3;
                                String name = (new String(inputBuffer)).trim();
                                int cursorIndex = name.length();
                                int nameX = screenWidth >> 1;
                                largeFont.setRgb(colorWhite);
                                largeFont.drawText(name, 0, name.length(), nameX, y, 1);
                                if (idleTime > clock - 1000 && --cursorIndex < 0) {
                                    cursorIndex = 0;
                                }
                                if (cursorIndex >= 10) {
                                    cursorIndex = 10;
                                }
                                int cursorOffset = largeFont.measureWidth(name, 0, cursorIndex);
                                // blinking cursor
                                if (((clock >> 9) & 1) != 0) {
                                    fillRectColor(nameX + (cursorOffset >> 1) - 1, y + font.getLineHeight(),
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
                                font.drawWrapped(inputText2, 0, inputText2.length(), screenWidth - 5,
                                        screenWidth >> 1, (screenHeight >> 1) - 32, 1, 0,
                                        listOffset, listOffset + visibleRows);
                                if (listOffset + visibleRows + 1 < lineCount && ((clock >> 9) & 1) == 1) {
                                    drawFooter(screenWidth >> 1,
                                            (screenHeight >> 1) - 32 + (visibleRows + 1) * font.getLineHeight());
                                }
                                if (listOffset > 0 && ((clock >> 9) & 1) == 1) {
                                    drawHeader(screenWidth >> 1,
                                            (screenHeight >> 1) - 32 - 4);
                                }
                                drawCenteredItem(254, 0);
                                break;
                            case 3:
                                drawMenuItem(309);
                                if (inputText2.length() > 1) {
                                    font.drawWrapped(inputText2, 0, inputText2.length(), screenWidth - 16,
                                            screenWidth >> 1, (screenHeight >> 1) - 32, 1,
                                            0, -1, -1);
                                } else {
                                    font.drawWrapped(labels[78], 0, labels[78].length(),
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
                                largeFont.drawWrapped(labels[83], 0, labels[83].length(),
                                        screenWidth - 20, screenWidth >> 1,
                                        (screenHeight >> 1) - 25, 1, 0, -1, -1);
                                break;
                            case 5:
                                drawMenuItem(310);
                                if (isVariantTwo()) {
                                    font.drawWrapped(labels[44], 0, labels[44].length(),
                                            screenWidth - 16, screenWidth >> 1,
                                            (screenHeight >> 1) - 32, 1, 0, -1, -1);
                                } else if (isVariantThree()) {
                                    font.drawWrapped(labels[69], 0, labels[69].length(),
                                            screenWidth - 16, screenWidth >> 1,
                                            (screenHeight >> 1) - 32, 1, 0, -1, -1);
                                } else if (isVariantOne()) {
                                    font.drawWrapped(labels[79], 0, labels[79].length(),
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
                                        drawSeparator(firstY - (largeFont.getLineHeight() >> 1));
                                        largeFont.drawText(firstLine, 0, firstLine.length(),
                                                (screenWidth >> 1) + (iconWidth >> 1),
                                                firstY - (largeFont.getLineHeight() >> 1), 1);
                                        font.drawText(secondLine, 0, secondLine.length(),
                                                (screenWidth >> 1) + (iconWidth >> 1),
                                                secondY - (font.getLineHeight() >> 1), 1);
                                    } else {
                                        drawSeparator(secondY - (largeFont.getLineHeight() >> 1));
                                        font.drawText(firstLine, 0, firstLine.length(),
                                                (screenWidth >> 1) + (iconWidth >> 1),
                                                firstY - (largeFont.getLineHeight() >> 1), 1);
                                        largeFont.drawText(secondLine, 0, secondLine.length(),
                                                (screenWidth >> 1) + (iconWidth >> 1),
                                                secondY - (font.getLineHeight() >> 1), 1);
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
                                    drawSeparator(firstY - (largeFont.getLineHeight() >> 1));
                                    largeFont.drawText(firstLine, 0, firstLine.length(),
                                            (screenWidth >> 1) + (iconWidth >> 1),
                                            firstY - (largeFont.getLineHeight() >> 1), 1);
                                    font.drawText(secondLine, 0, secondLine.length(),
                                            (screenWidth >> 1) + (iconWidth >> 1),
                                            secondY - (font.getLineHeight() >> 1), 1);
                                } else {
                                    drawSeparator(secondY - (largeFont.getLineHeight() >> 1));
                                    font.drawText(firstLine, 0, firstLine.length(),
                                            (screenWidth >> 1) + (iconWidth >> 1),
                                            firstY - (largeFont.getLineHeight() >> 1), 1);
                                    largeFont.drawText(secondLine, 0, secondLine.length(),
                                            (screenWidth >> 1) + (iconWidth >> 1),
                                            secondY - (font.getLineHeight() >> 1), 1);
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
                            fillRectColor(0, bottomY - 2 - font.getLineHeight(), screenWidth,
                                    font.getLineHeight() + 2, 0);
                            font.drawWrapped(labels[348], 0, labels[348].length(),
                                    screenWidth, centerX, bottomY - font.getLineHeight(), 1, 0, -1, -1);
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
                            clock = 0;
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
                        text = new StringBuffer().append(text).append(actors[0].height).toString();
                        font.drawText(text, 0, text.length(), screenWidth - 74, 50, 0);
                    }
                }
                frameStartTime = System.currentTimeMillis();
            }
        }
        graphics = null;
    }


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
          setSfxState(this.soundLevel);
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
          this.font.reset();
          this.largeFont.reset();
          this.font.setFont(584);
          this.largeFont.setFont(579);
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
          setItemVisible(356, false);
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
        ex.printStackTrace();
        this.exitRequested = true;
        this.engineStarted = true;
        midlet.notifyDestroyed();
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
        if (this.introPauseRequested)
          if ((this.stateFlags & 0x4000) != 0 && this.phase3 == 2) {
            this.introPauseRequested = false;
          } else if ((this.stateFlags & 0x4000) != 0 && this.phase3 == 1) {
            // stays introPauseRequested while in phase 1
          } else {
            this.suspended = true;
            this.introPauseRequested = false;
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
      int x = this.screenWidth - (short)(spriteSizes[231] >> 16) >> 1;
      drawTile(230, x, y);
      y += (short)(spriteSizes[231] & 0xFFFF) + font.getLineHeight();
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
            } while (!(currentMenu.children[i]).enabled);
            j++;
          }
          while (j > 0) {
            do {
              i = (i + 1) % currentMenu.childCount;
            } while (!(currentMenu.children[i]).enabled);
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
          float translateY = y + (this.screenHeight << 1);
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
