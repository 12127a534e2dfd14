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
    int clipAreaWidth;
    int clipAreaHeight;
    private boolean dirty;
    private boolean soundEnabled;
    boolean demoMode;
    private boolean hasCatalogUrl;
    private String catalogUrl;
    private boolean loading;
    int frameCount;
    private Thread gameThread;
    boolean storeFull;
    private int keySeqIndex;
    int cheatFlags;
    private int[] keySequence = new int[5];
    private static boolean debugFlag = false;
    int stateFlags;
    private boolean loaded;
    private boolean stateReady;
    boolean active;
    private TextPainter font;
    private TextPainter largeFont;
    private volatile int pressedKeys;
    private volatile int releasedKeys;
    private boolean showFps;
    private long frameStartTime;
    private long frameEndTime;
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
    PolygonMode carPolygonMode;
    private CompositingMode alphaBlendMode;
    private CompositingMode depthWriteCompositing;
    CompositingMode additiveCompositing;
    private CompositingMode blendOverlayCompositing;
    CompositingMode opaqueCompositing;
    CompositingMode alphaMode;
    private CompositingMode depthOnlyCompositing;
    private CompositingMode alphaTestCompositing;
    private Background background;
    public Graphics3D graphics3D;
    private Camera camera;
    private Transform viewProjection;
    private Transform viewTransform;
    private float[] matrixBuffer;
    float[] matrix;
    private int nodeSpacing;
    boolean ready;
    int gameMode;
    private byte heldKeys;
    private short inputTimer;
    int baseTime;
    private int lastDelta;
    int frameCounter;
    private int languageIndex;
    volatile int loadStep;
    volatile int loadStepProgress;
    private int finishTimeMs;
    private int lastClock;
    private int countdownTimer;
    boolean animating;
    volatile int cameraX;
    private boolean finishFlag;
    private int scrollStep;
    int timeLeft;
    private int cameraOffsetX;
    private int cameraOffsetY;
    private int cameraOffsetZ;
    private int cameraPitch;
    int cameraYaw;
    private int finishX;
    private int finishY;
    private int finishZ;
    private int dropOffset;
    private int liftOffset;
    private int liftDepth;
    private int hintLabel;
    private int hintIndex;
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
    private Mesh[] sceneryMeshes;
    private int[] meshData;
    private int meshCount;
    private int resultsStage;
    int beatenTracks;
    private int pauseAction;
    private int modeBeforePause;
    private boolean pauseAfterLoad;
    int animTimer;
    int phase;
    int cameraAngle;
    Transform cameraTransform;
    boolean cameraLocked;
    private boolean cameraReady;
    private RenderState groundProbe;
    int cameraHeading;
    private int cameraTilt;
    private int cameraDistance;
    private int distanceOffset;
    private int camTargetZ;
    private int camLookY;
    private int presetTilt;
    private int camPitch;
    private int camRoll;
    private int presetDistance;
    int cameraView;
    int shakeTime;
    int damage;
    private int spinAngle;
    int pathLength;
    private int pathLengthAlt;
    private int averageStep;
    short[] pathPoints;
    private short[] pathPointsAlt;
    byte[] dxTrack;
    byte[] dyTrack;
    byte[] dzTrack;
    byte[] byteBuffer;
    byte[] cellLayer5;
    byte[] yawTrack;
    byte[] timeTrack;
    int ghostSampleCount;
    int ghostTime;
    int ghostSampleTime;
    int ghostPosX;
    int ghostPosY;
    int ghostPosZ;
    int ghostAnchorX;
    int ghostAnchorY;
    int ghostAnchorZ;
    int currentSegment;
    byte[] auxBytes;
    byte[] recordDy;
    byte[] recordDz;
    byte[] recordPitch;
    byte[] recordRoll;
    byte[] recordYaw;
    byte[] aiBytes;
    int sampleCount;
    int recordTime;
    int sampleTime;
    int anchorX;
    int anchorY;
    int anchorZ;
    int sampleX;
    int sampleY;
    int sampleZ;
    int ghostDuration;
    boolean clearFlag;
    private boolean ghostEnabled;
    private int bestLap;
    private int spinDirection;
    short[] splinePointX;
    short[] splinePointY;
    byte[] splineHeading;
    byte[] splineLevel;
    int[] splineError;
    int segmentSpan;
    int pointCount;
    int lastPosX;
    int lastPosY;
    private int currentPiece;
    private int gear;
    /** Triangulation for collision/Y lookups. */
    Triangulation collisionMap;
    private RenderState pathProbe;
    int carX;
    int carZ;
    private int carY;
    private int orbitAngle;
    /** Field of view (degrees) used by projection setup. */
    private float fovDegrees;
    public ScoreProfile board;
    ModelDescriptor level;
    Image offscreenImage = Image.createImage(128, 128);
    Graphics offscreenGraphics;
    Sprite3D[] sprites;
    Sprite3D smokeSprite;
    Sprite3D splashSprite;
    int ralliesCompleted;
    private int totalScore;
    int[] levelScores;
    int[] driverCars;
    int[] driverPoints;
    int[] pointTotals;
    int[] rankHistory;
    private int[] stageRanks;
    int[] driverTimes;
    int[] standings;
    private boolean[] sectionOnTime;
    private int[] carNameLabels;
    private int[] rallyNameLabels;
    private int[] cameraAngles;
    int unlockedCount;
    int arcadeUpgradeLevel;
    private boolean upgradeUnlocked;
    private boolean resumeFlagUnused;
    private int[] aiTargets;
    private boolean scrollForward;
    int scrollOffset;
    private int playerPosition;
    Car[] actors;
    private Car actor;
    private int[] checkpointNodes;
    private Sprite3D[] billboards;
    private int tableScrollMax;
    private Transform billboardTransform;
    private Car[] dummyCars;
    private int actorCount;
    private short[] billboardTypes;
    private int[] billboardData;
    private short[] pointFlags;
    private int[] edgeIndexes;
    private int[] billboardDistances;
    private int finishTime;
    private int checkpointA;
    private int baseCount;
    Car[] rankedRacers;
    Car[] allRacers;
    int spawnedOpponents;
    int segmentB;
    private int ghostLookupFlags;
    int checkpointCount;
    int[] checkpointPositions;
    private int markerCount;
    private int[] markerPositions;
    private int markerBlinkTime;
    private int[] markerState;
    private int timesTableRally;
    private int waypointCount;
    private int[] waypoints;
    private int waypointState;
    private int waypointMeasure;
    private int waypointIndex;
    private int waypointType;
    private int waypointDistance;
    private int waypointStall;
    private int pendingBestTime;
    private int randomMode;
    private int baseDelay;
    private int messageExpireTime;
    private int messageTile;
    private boolean messageBlink;
    private boolean choiceMade;
    private int wrongWaySince;
    private String messageText;
    int screenMain;
    int rallyNorway;
    int rallyMexico;
    int rallyGreece;
    int rallyFinland;
    int rallyNewZealand;
    int rallySpain;
    int rallyWales;
    int kindRainy;
    int levelCount;
    int screenCount;
    private int animProgress;
    private int startupStep;
    private boolean catalogLoaded;
    private int selectedRow;
    private int loadedLanguage;
    private String[] labels;
    private String[] charTable;
    private Placement[]  ghostItems;
    private TreeNode ghostMenu;
    private Placement[]  arcadeCarItems;
    private TreeNode arcadeCarMenu;
    private Placement[]  championshipCarItems;
    private TreeNode championshipCarMenu;
    private Placement[]  optionsItems;
    private TreeNode optionsMenu;
    private Placement[]  helpItems;
    private TreeNode helpMenu;
    private Placement[]  arcadeRallyItems;
    private TreeNode arcadeRallyMenu;
    private Placement[]  championshipRallyItems;
    private TreeNode championshipRallyMenu;
    private Placement[]  nameEntryItems;
    private TreeNode nameEntryMenu;
    private Placement[]  confirmItems;
    private TreeNode confirmMenu;
    private Placement[]  pauseItems;
    private TreeNode pauseMenu;
    private Placement[]  ratingItems;
    private TreeNode ratingMenu;
    private Placement[]  statsItems;
    private TreeNode statsMenu;
    private Placement[]  progressItems;
    private TreeNode gearGroup;
    private Placement[]  ratingResultItems;
    private TreeNode ratingResultMenu;
    private Placement[]  rallyTimesItems;
    private TreeNode rallyTimesMenu;
    private Placement[]  hudItems;
    private TreeNode hudGroup;
    private Placement[]  bestTimesItems;
    private TreeNode bestTimesMenu;
    private Placement[]  topScoresItems;
    private TreeNode topScoresMenu;
    private Placement[]  hubItems;
    private TreeNode hubMenu;
    private Placement[]  mainItems;
    private TreeNode mainGroup;
    private TreeNode currentMenu;
    private CarModel carModel;
    private Mesh worldMapMesh;
    private Mesh[] mapIndicatorMeshes;
    private Mesh[] mapCrosshairMeshes;
    private Mesh menuButtonMesh;
    private Mesh menuSelectionMesh;
    private String[] creditLines;
    private int[] creditLineFlags;
    private byte inputMode;
    private boolean demoStarted;
    private boolean showingText;
    private boolean suspended;
    private boolean loaded2;
    private byte previousMode;
    private int messageTimer;
    private int dialogLabel;
    private int menuFrameDelta;
    private int lastKeyCode;
    private int lastKeyTime;
    private int charPos;
    private char currentChar;
    private int charStep;
    private boolean capsLock;
    private char[] chars;
    private int creditScrollRow;
    private int creditRowHeight;
    private boolean creditsScrolling;
    private int creditScrollOffset;
    private boolean hasLogo;
    private int creditLineCount;
    private int creditRowCount;
    int gameState;
    private int dimColor;
    private int brightColor;
    private int dragOffset;
    private int introCounter;
    private int maxDelay;
    private int previewCar;
    private int pendingPreviewCar;
    private int previewLoadTime;
    private boolean previewPending;
    boolean previewReady;
    private boolean loadingIconShown;
    private int heading;
    private int previewSpinSpeed;
    private int mapYaw;
    private int mapPitch;
    private int cameraZoom;
    private int animPhase;
    private int carouselSlide;
    private Image2D imageA;
    private Image2D backdropImage;
    private Image2D[] menuButtonImages;
    private int[] carBannerTiles;
    private int[] carOverlayTiles;
    private int[] rallyBannerTiles;
    private int fontLineHeight;
    private int creditLineGap;
    private int previewTilt;
    private int firstVisibleIndex;
    private boolean pauseDialogShown;
    private boolean exiting;
    private int textLineCount;
    private int scrollPos;
    private int textPageLines;
    private String currentText;
    private int pauseIndex;
    private int defaultBrightColor;
    private int defaultDimColor;
    private volatile int pendingArg;
    public volatile int onlineTask;
    public volatile boolean responseReady;
    public volatile int requestValue;
    public boolean canSubmitScores;
    public boolean canFetchScores;
    public int scoreRowLimit;
    public boolean signInAtStart;
    public boolean offlineMode;
    public boolean onlineScoring;
    public boolean hasName;
    public int recordCount;
    public int playerRank;
    private boolean connecting;
    public boolean accountExists;
    private boolean requestFailed;
    private int requestStartTime;
    private int pendingChampionshipScore;
    private int pendingStageTime;
    private boolean offerTimeSubmit;
    private boolean offerScoreSubmit;
    public String[] rallyBoardNames;
    public int[] recordIds;
    public long[] recordScores;
    public String[] recordNames;
    public String statsBestScore;
    public String playerName;
    public String password;
    public String requestBoardName;
    private static int onlineVariant = 0;
    private static String variantNameOne = "IPC";
    private static String variantNameTwo = "SPR";
    private static String variantNameThree = "CNG";
    private String ratingResultText;
    private String message;
    private int[] indexes;
    private String[] labelsB;
    private int[] offsets;
    public String selectedBoardName;
    private int entryStart;
    private int signInLastKey;
    private int keyTime;
    private int codeCursor;
    private int nameCursor;
    private char signInChar;
    private int charIndex;
    private boolean nameDirty;
    private int entryState;
    private String registrationMessage;
    private boolean editingName;
    private boolean firstChoiceSelected;
    private char[] inputBuffer;
    private char[] codeBuffer;
    private Random random;
    private volatile boolean finished2;
    // Byte arrays
    private byte[] extraCountByVariant  = {6, 6, 7, 6, 8, 10};
    private byte[] entryCountByVariant  = {41, 28, 35, 18, 27, 23};
    private int[] thresholds = {0, 5000, 10000, 15000, 20000, 27000, 35000, 42000, 50000, 60000};
    private short[] upgradeLabelIds = {
        0, 169, 170, 171,
        169, 170, 171, 169,
        170, 171,
    };
    private static boolean initialVolumePending = true;
    private boolean soundOn;
    private boolean skipNextRepaint = false;
    private static boolean quitPromptShown = false;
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
    private volatile boolean showingBusyIcon;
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
    private static float lastHorizonY = 0.0F;
    boolean visible;
    // texture index of every strip
    private int[] stripTextures;
    CompositingMode blendMode;
    CompositingMode overlayMode;
    int timerStart;
    int timerEnd;
    private int skyScroll;
    int pendingMode;
    private int billboardCount;
    private short[] billboardMeshIds;
    private int[] billboardPlacements;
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
    int upgradeLevel;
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
    private short[] textureSurfaceFlags;
    private short[] pointSurfaceFlags;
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
    private int[] cheatKeys = new int[5];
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
        this.loadedLanguage = language;
        try {
            String fileName;
            switch (loadedLanguage) {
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
            loadStrings(this.labels, fileName, 353);
            return;
        } catch (Exception ex) {
            return;
        }
    }


    private void drawSoftKeyLabel(int index, int align) {
        int h = this.font.getLineHeight() + 2;
        int y = this.screenHeight;
        int halfWidth = (this.font.measureWidth(this.labels[index], 0, this.labels[index].length()) + 2) >> 1;
        y -= h - 1;
        this.font.setRgb(16777215);
        if (align == 0) {
            this.font.drawText(this.labels[index], 0, this.labels[index].length(), halfWidth,
                    y, 1);
            return;
        }
        this.font.drawText(this.labels[index], 0, this.labels[index].length(),
                this.screenWidth - halfWidth, y, 1);
    }


    private void drawSoftKeyIcon(int index, int align) {
        // the entry after the index packs the width in the high and the height in the low 16 bits
        short imgWidth = (short) (super.resourceTable[index + 1] >> 16);
        short imgHeight = (short) (super.resourceTable[index + 1] & 0xffff);
        int square_h = this.screenHeight;
        int iconY = this.screenHeight - 21 + (square_h - (square_h - 21) - imgHeight >> 1);
        if (align == 0) {
            drawTile(index, 21 - imgWidth >> 1, iconY);
            return;
        }
        drawTile(index, this.screenWidth - 21
                + (this.screenWidth - (this.screenWidth - 21) - imgWidth >> 1),
                iconY);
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
                loadedLanguage = 0;
                return false;
            }
            loadedLanguage = rs.getRecord(1)[0];
            if (loadedLanguage > -1 && loadedLanguage < 5) {
                loadLanguage(loadedLanguage);
                applyLocale(loadedLanguage);
                return true;
            }
            loadedLanguage = 0;
            return false;
        } catch (InvalidRecordIDException ex) {
            deleteLanguageRecord();
            loadedLanguage = 0;
            return false;
        } catch (Exception ex) {
            deleteLanguageRecord();
            loadedLanguage = 0;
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
            byte[] newRecord = new byte[1];
            newRecord[0] = (byte) loadedLanguage;
            if (rs.getNumRecords() == 1) {
                byte[] record = rs.getRecord(1);
                record[0] = (byte) loadedLanguage;
                rs.setRecord(1, record, 0, 1);
            } else {
                rs.closeRecordStore();
                RecordStore.deleteRecordStore("currentLanguage2");
                rs = RecordStore.openRecordStore("currentLanguage2", true);
                rs.addRecord(newRecord, 0, 1);
            }
        } catch (RecordStoreFullException ex) {
            storeFull = true;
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
		
		this.rallyTimesItems = new Placement[1];
		this.rallyTimesItems[0] = new Placement(28, -2147483648, 1, null);
		this.rallyTimesMenu = new TreeNode(28, this.rallyTimesItems, 1, 21);

		this.bestTimesItems = new Placement[8];
		this.bestTimesItems[0] = new Placement(179, -2147483644, 0, this.rallyTimesMenu);
		this.bestTimesItems[1] = new Placement(181, -2147483644, 1, this.rallyTimesMenu);
		this.bestTimesItems[2] = new Placement(182, -2147483644, 2, this.rallyTimesMenu);
		this.bestTimesItems[3] = new Placement(186, -2147483644, 3, this.rallyTimesMenu);
		this.bestTimesItems[4] = new Placement(187, -2147483644, 4, this.rallyTimesMenu);
		this.bestTimesItems[5] = new Placement(189, -2147483644, 5, this.rallyTimesMenu);
		this.bestTimesItems[6] = new Placement(190, -2147483644, 6, this.rallyTimesMenu);
		this.bestTimesItems[7] = new Placement(194, -2147483644, 7, this.rallyTimesMenu);
		this.bestTimesMenu = new TreeNode(146, this.bestTimesItems, 8, 10);

		this.topScoresItems = new Placement[1];
		this.topScoresItems[0] = new Placement(342, 268435456, 1, null); 
		this.topScoresMenu = new TreeNode(342, this.topScoresItems, 1, 20);
		
		this.hudItems = new Placement[1];
		this.hudItems[0] = new Placement(28, 268435456, 1, null);
		this.hudGroup = new TreeNode(28, this.hudItems, 1, 21);
		
		this.ratingResultItems = new Placement[1];
		this.ratingResultItems[0] = new Placement(28, 33554432, 0, null);
		this.ratingResultMenu = new TreeNode(82, this.ratingResultItems, 1, 22);
		
		this.progressItems = new Placement[1];
		this.progressItems[0] = new Placement(28, 134217728, 1, null);
		this.progressMenu = new TreeNode(28, this.progressItems, 1, 25);
				
		this.ratingItems = new Placement[10];
		if (onlineVariant == 1) {
			ratingItems[0] = new Placement(270, 67108868, 5, this.ratingResultMenu);
			ratingItems[1] = new Placement(271, 67108868, 4, this.ratingResultMenu);
			ratingItems[2] = new Placement(272, 67108868, 3, this.ratingResultMenu);
			ratingItems[3] = new Placement(273, 67108868, 2, this.ratingResultMenu);
			ratingItems[4] = new Placement(274, 67108868, 1, this.ratingResultMenu);			
			this.ratingMenu = new TreeNode(82, this.ratingItems, 5, 0);
		} else if (onlineVariant == 2) {
			ratingItems[0] = new Placement(57, 67108868, 10, this.ratingResultMenu);
			ratingItems[1] = new Placement(58, 67108868, 9, this.ratingResultMenu);
			ratingItems[2] = new Placement(59, 67108868, 8, this.ratingResultMenu);
			ratingItems[3] = new Placement(60, 67108868, 7, this.ratingResultMenu);
			ratingItems[4] = new Placement(61, 67108868, 6, this.ratingResultMenu);
			ratingItems[5] = new Placement(62, 67108868, 5, this.ratingResultMenu);
			ratingItems[6] = new Placement(63, 67108868, 4, this.ratingResultMenu);
			ratingItems[7] = new Placement(64, 67108868, 3, this.ratingResultMenu);
			ratingItems[8] = new Placement(65, 67108868, 2, this.ratingResultMenu);
			ratingItems[9] = new Placement(66, 67108868, 1, this.ratingResultMenu);
			this.ratingMenu = new TreeNode(81, this.ratingItems, 10, 0);
		} else if (onlineVariant == 3) {
			ratingItems[0] = new Placement(259, 67108868, 10, this.ratingResultMenu);
			ratingItems[1] = new Placement(260, 67108868, 9, this.ratingResultMenu);
			ratingItems[2] = new Placement(261, 67108868, 8, this.ratingResultMenu);
			ratingItems[3] = new Placement(262, 67108868, 7, this.ratingResultMenu);
			ratingItems[4] = new Placement(263, 67108868, 6, this.ratingResultMenu);
			ratingItems[5] = new Placement(264, 67108868, 5, this.ratingResultMenu);
			ratingItems[6] = new Placement(265, 67108868, 4, this.ratingResultMenu);
			ratingItems[7] = new Placement(266, 67108868, 3, this.ratingResultMenu);
			ratingItems[8] = new Placement(267, 67108868, 2, this.ratingResultMenu);
			ratingItems[9] = new Placement(268, 67108868, 1, this.ratingResultMenu);			
			this.ratingMenu = new TreeNode(81, this.ratingItems, 10, 0);
		}
		
		this.hubItems = new Placement[5];
		if(!offlineMode) {			
			if(onlineVariant == 2){
	            this.statsItems = new Placement[1];
	            this.statsItems[0] = new Placement(28, 0, 81, null);
	            this.statsMenu = new TreeNode(50, this.statsItems, 1, 24);
	            this.hubItems[4] = new Placement(147, 4, 0, this.bestTimesMenu);
	            this.hubItems[3] = new Placement(311, 268435460, 0, this.topScoresMenu);
	            this.hubItems[2] = new Placement(48, 1073741824, 0, null);
	            this.hubItems[1] = new Placement(256, 536870916, 0, this.statsMenu);
	            this.hubItems[0] = new Placement(81, 4, 0, this.ratingMenu);			
			} else if(onlineVariant == 3){
	            this.statsItems = new Placement[1];
	            this.statsItems[0] = new Placement(28, 0, 28, null);
	            this.statsMenu = new TreeNode(50, this.statsItems, 1, 24);
	            this.hubItems[1] = new Placement(147, 4, 0, this.bestTimesMenu);
	            this.hubItems[0] = new Placement(311, 268435460, 0, this.topScoresMenu);
	            this.hubItems[2] = new Placement(81, 4, 0, this.ratingMenu);
	            this.hubItems[3] = new Placement(256, 536870916, 0, this.statsMenu);
	        } else if(onlineVariant == 1) {
	            this.hubItems[1] = new Placement(147, 4, 0, this.bestTimesMenu);
	            this.hubItems[0] = new Placement(89, 268435460, 0, this.topScoresMenu);
	            this.hubItems[2] = new Placement(82, 4, 0, this.ratingMenu);
	            this.statsItems = new Placement[1];
	            this.statsItems[0] = new Placement(28, 0, 28, null);
	            this.statsMenu = new TreeNode(50, this.statsItems, 1, 24);
	            this.hubItems[3] = new Placement(256, 536870916, 0, this.statsMenu);
	        }
			
			if(onlineVariant == 2){
	            this.hubMenu = new TreeNode(47, this.hubItems, 5, 0);
	        } else if(onlineVariant == 1) {
	            this.hubMenu = new TreeNode(74, this.hubItems, 4, 0);
	        } else if(onlineVariant == 3) {
                this.hubMenu = new TreeNode(67, this.hubItems, 4, 0);          
	        }			
		} else if (!onlineScoring) {
            this.hubItems[1] = new Placement(147, 4, 0, this.bestTimesMenu);
            this.hubItems[0] = new Placement(311, 268435460, 0, this.topScoresMenu);
            this.hubMenu = new TreeNode(342, this.hubItems, 2, 0);
        }
		
		this.ghostItems = new Placement[2];
		this.ghostItems[0] = new Placement(115, 136, 0, null);
		this.ghostItems[1] = new Placement(116, 136, 1, null);
		this.ghostMenu = new TreeNode(350, this.ghostItems, 2, 9);

		this.arcadeRallyItems = new Placement[levelCount];
		for (int i = 0; i < levelCount; i++) {
			this.arcadeRallyItems[i] = new Placement(rallyNameLabels[i], 32776, i, null);			
		}

	    this.arcadeRallyMenu = new TreeNode(153, this.arcadeRallyItems, levelCount, 8);		
	    this.championshipRallyItems = new Placement[levelCount];
		for (int i = 0; i < levelCount; i++) {
			this.championshipRallyItems[i] = new Placement(rallyNameLabels[i], 2097156, i, this.ghostMenu);	
		}
		
		this.championshipRallyMenu = new TreeNode(153, this.championshipRallyItems, levelCount, 8);		
		this.arcadeCarItems = new Placement[6];
		
		this.arcadeCarItems[0] = new Placement(231, 16388, 0, this.arcadeRallyMenu);
		this.arcadeCarItems[1] = new Placement(232, 16388, 1, this.arcadeRallyMenu);
		this.arcadeCarItems[2] = new Placement(233, 16388, 2, this.arcadeRallyMenu);
		this.arcadeCarItems[3] = new Placement(234, 16388, 3, this.arcadeRallyMenu);
		this.arcadeCarItems[4] = new Placement(235, 16388, 4, this.arcadeRallyMenu);
		this.arcadeCarItems[5] = new Placement(236, 16388, 5, this.arcadeRallyMenu);
		
		this.arcadeCarMenu = new TreeNode(152, this.arcadeCarItems, 6, 7);		
		this.championshipCarItems = new Placement[6];
		
		this.championshipCarItems[0] = new Placement(231, 36, 0, this.championshipRallyMenu);
		this.championshipCarItems[1] = new Placement(232, 36, 1, this.championshipRallyMenu);
		this.championshipCarItems[2] = new Placement(233, 36, 2, this.championshipRallyMenu);
		this.championshipCarItems[3] = new Placement(234, 36, 3, this.championshipRallyMenu);
		this.championshipCarItems[4] = new Placement(235, 36, 4, this.championshipRallyMenu);
		this.championshipCarItems[5] = new Placement(236, 36, 5, this.championshipRallyMenu);
		
		this.championshipCarMenu = new TreeNode(152, this.championshipCarItems, 6, 7);
			
		this.nameEntryItems = new Placement[1];
		this.nameEntryItems[0] = new Placement(6, 524292, 0, championshipCarMenu);
		this.nameEntryMenu = new TreeNode(6, this.nameEntryItems, 1, 0);
		
		this.confirmItems = new Placement[2];
		this.confirmItems[0] = new Placement(16, 1048580, 0, this.nameEntryMenu);
		this.confirmItems[1] = new Placement(17, 6, 0, null);
		this.confirmMenu = new TreeNode(144, this.confirmItems, 2, 0);		
		
		this.optionsItems = new Placement[3];
		this.optionsItems[0] = new Placement(11, 4096, 0, null);
		this.optionsItems[1] = new Placement(287, 2048, 0, null);
		this.optionsItems[2] = new Placement(323, 8192, 0, null);
		this.optionsMenu = new TreeNode(35, this.optionsItems, 3, 0);
				
		this.helpItems = new Placement[2];
		this.helpItems[0] = new Placement(108, 1024, 0, null);
		this.helpItems[1] = new Placement(107, 1024, 1, null);
		this.helpMenu = new TreeNode(27, this.helpItems, 2, 0);
	 				
		int itemCount = 9;
		if (hasCatalogUrl) {
			itemCount++;
		}
		
		this.mainItems = new Placement[itemCount];
		int next = 0;
		
		this.mainItems[next++] = new Placement(140, 2097156, 0, championshipRallyMenu);
		this.mainItems[next++] = new Placement(141, 20, 0, confirmMenu);
		this.mainItems[next++] = new Placement(141, 524292, 0, nameEntryMenu);
		this.mainItems[next++] = new Placement(143, 16388, 0, arcadeCarMenu);
		
		if (!offlineMode) {
			if (onlineVariant == 2) {
				this.mainItems[next++] = new Placement(47, 4, 0, hubMenu);
			} else if (onlineVariant == 1) {
				this.mainItems[next++] = new Placement(75, 4, 0, hubMenu);
			} else if (onlineVariant == 3) {
				this.mainItems[next++] = new Placement(67, 4, 0, hubMenu);
			}													
		}
		
		this.mainItems[next++] = new Placement(36, 4, 0, optionsMenu);
		if (hasCatalogUrl) {
			this.mainItems[next++] = new Placement(38, 4194304, 0, null);
		}
				
		if (!onlineScoring) {
			this.mainItems[next++] = new Placement(89, 4, 0, hubMenu);
		}
		
		this.mainItems[next++] = new Placement(28, 4, 0, helpMenu);
		this.mainItems[next++] = new Placement(34, 1024, 0, null);
		this.mainItems[next++] = new Placement(30, 1, 0, null);
		
		this.mainGroup = new TreeNode(7, this.mainItems, next, 0);
	    this.currentMenu = this.mainGroup;
	    this.pauseDialogShown = false;
	    this.exiting = false;
		this.pauseItems = new Placement[5];
		this.pauseItems[0] = new Placement(99, 2, 0, null);
		this.pauseItems[1] = new Placement(103, 65536, 0, null);
		this.pauseItems[2] = new Placement(287, 2048, 0, null);
		this.pauseItems[3] = new Placement(28, 4, 0, helpMenu);
		this.pauseItems[4] = new Placement(101, 262144, 0, null);
		this.pauseMenu = new TreeNode(104, this.pauseItems, 5, 0);		  		
	}

	
	// Releases the item arrays of the previous menu trees before they are rebuilt.
	private void clearMenus() {
	    if (mainItems != null && this.mainGroup != null) {
	      for (int i = 0; i < this.mainGroup.childCount; i++) {
	        this.mainItems[i] = null;
	      }
	    }
	    this.mainGroup = null;
	    if (rallyTimesItems != null && this.rallyTimesMenu != null) {
	      for (int i = 0; i < this.rallyTimesMenu.childCount; i++) {
	        this.rallyTimesItems[i] = null;
	      }
	    }
	    this.rallyTimesMenu = null;
	    if (bestTimesItems != null && this.bestTimesMenu != null) {
	      for (int i = 0; i < this.bestTimesMenu.childCount; i++) {
	        this.bestTimesItems[i] = null;
	      }
	    }
	    this.bestTimesMenu = null;
	    if (topScoresItems != null && this.topScoresMenu != null) {
	      for (int i = 0; i < this.topScoresMenu.childCount; i++) {
	        this.topScoresItems[i] = null;
	      }
	    }
	    this.topScoresMenu = null;
	    if (hudItems != null && this.hudGroup != null) {
	      for (int i = 0; i < this.hudGroup.childCount; i++) {
	        this.hudItems[i] = null;
	      }
	    }
	    this.hudGroup = null;
	    if (hubItems != null && this.hubMenu != null) {
	      for (int i = 0; i < this.hubMenu.childCount; i++) {
	        this.hubItems[i] = null;
	      }
	    }
	    this.hubMenu = null;
	    if (ghostItems != null && this.ghostMenu != null) {
	      for (int i = 0; i < this.ghostMenu.childCount; i++) {
	        this.ghostItems[i] = null;
	      }
	    }
	    this.ghostMenu = null;
	    if (arcadeRallyItems != null && this.arcadeRallyMenu != null) {
	      for (int i = 0; i < this.arcadeRallyMenu.childCount; i++) {
	        this.arcadeRallyItems[i] = null;
	      }
	    }
	    this.arcadeRallyMenu = null;
	    if (championshipRallyItems != null && this.championshipRallyMenu != null) {
	      for (int i = 0; i < this.championshipRallyMenu.childCount; i++) {
	        this.championshipRallyItems[i] = null;
	      }
	    }
	    this.championshipRallyMenu = null;
	    if (arcadeCarItems != null && this.arcadeCarMenu != null) {
	      for (int i = 0; i < this.arcadeCarMenu.childCount; i++) {
	        this.arcadeCarItems[i] = null;
	      }
	    }
	    this.arcadeCarMenu = null;
	    if (championshipCarItems != null && this.championshipCarMenu != null) {
	      for (int i = 0; i < this.championshipCarMenu.childCount; i++) {
	        this.championshipCarItems[i] = null;
	      }
	    }
	    this.championshipCarMenu = null;
	    if (nameEntryItems != null && this.nameEntryMenu != null) {
	      for (int i = 0; i < this.nameEntryMenu.childCount; i++) {
	        this.nameEntryItems[i] = null;
	      }
	    }
	    this.nameEntryMenu = null;
	    if (confirmItems != null && this.confirmMenu != null) {
	      for (int i = 0; i < this.confirmMenu.childCount; i++) {
	        this.confirmItems[i] = null;
	      }
	    }
	    this.confirmMenu = null;
	    if (optionsItems != null && this.optionsMenu != null) {
	      for (int i = 0; i < this.optionsMenu.childCount; i++) {
	        this.optionsItems[i] = null;
	      }
	    }
	    this.optionsMenu = null;
	    if (helpItems != null && this.helpMenu != null) {
	      for (int i = 0; i < this.helpMenu.childCount; i++) {
	        this.helpItems[i] = null;
	      }
	    }
	    this.helpMenu = null;
	    if (pauseItems != null && this.pauseMenu != null) {
	      for (int i = 0; i < this.pauseMenu.childCount; i++) {
	        this.pauseItems[i] = null;
	      }
	    }
	    this.pauseMenu = null;
	    if (ratingResultItems != null && this.ratingResultMenu != null) {
	      for (int i = 0; i < this.ratingResultMenu.childCount; i++) {
	        this.ratingResultItems[i] = null;
	      }
	    }
	    this.ratingResultMenu = null;
	    if (progressItems != null && this.progressMenu != null) {
	      for (int i = 0; i < this.progressMenu.childCount; i++) {
	        this.progressItems[i] = null;
	      }
	    }
	    this.progressMenu = null;
	    if (ratingItems != null && this.ratingMenu != null) {
	      for (int i = 0; i < this.ratingMenu.childCount; i++) {
	        this.ratingItems[i] = null;
	      }
	    }
	    this.ratingMenu = null;
	    if (statsItems != null && this.statsMenu != null) {
	      for (int i = 0; i < this.statsMenu.childCount; i++) {
	        this.statsItems[i] = null;
	      }
	    }
	    this.statsMenu = null;
	}

  
	public final void initNames() {
		this.rallyBoardNames[0] = new String("rally0");
		this.rallyBoardNames[1] = new String("rally1");
		this.rallyBoardNames[2] = new String("rally2");
		this.rallyBoardNames[3] = new String("rally3");
		this.rallyBoardNames[4] = new String("rally4");
		this.rallyBoardNames[5] = new String("rally5");
		this.rallyBoardNames[6] = new String("rally6");
		this.rallyBoardNames[7] = new String("rally7");
		this.rallyBoardNames[8] = new String("rally8");
		this.rallyBoardNames[9] = new String("rally9");
		this.rallyBoardNames[10] = new String("rally10");
		this.rallyBoardNames[11] = new String("rally11");
		this.rallyBoardNames[12] = new String("rally12");
		this.rallyBoardNames[13] = new String("rally13");
		this.rallyBoardNames[14] = new String("rally14");
		this.rallyBoardNames[15] = new String("rally15"); 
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
				onlineVariant = 2; 
			}
			else if (variant.equals(variantNameThree)) {
				onlineVariant = 3;
			}
			else if (variant.equals(variantNameOne)) {
				onlineVariant = 1;
			} else {
				onlineVariant = -99;
			}
		}
	}


	private boolean startRegistration(String name, String pass) {	
		if (offlineMode) {
			return false;
		}
		
		if (hasName) {			
			return true;
		} else if (onlineVariant == 2 || onlineVariant == 3) {	
			if (pass == null) {
				return false;
			}
			password = new String(pass);
		}
				
		playerName = new String(name);
				
		try {
	        onlineTask = 0;
			new Thread(GameScreen.midlet).start();
			return true;
		} catch (Exception exc) {			
			return false;
		}		
	}

	
	private void goOffline() {
		hasName = false;
		offlineMode = true;
		onlineScoring = true;
		this.buildMenus();		
	}

	
	private boolean requestHighScores(boolean retry) {
		markRequestStart();

		if (offlineMode) {
			return true;
		}
		
		responseReady = false;
		requestFailed = false;
		
		if (!canFetchScores) {
			responseReady = false;
			requestFailed = true;
			return false;
		}
		
		onlineTask = 3;
		scoreRowLimit = 10;
		startThread();
		return true;
	}

	
	private void startThread() {
		if (offlineMode) {
			return;
		}
		
		try {
		      new Thread(GameScreen.midlet).start();
		} catch(Exception exc) {
				return;
		}
	}

	
	public final boolean isSprVariant() {	                
		if (onlineVariant == 2) {
			return true;
		}
		return false;
	}

	
	public final boolean isIpcVariant() {
		if (onlineVariant == 1) {
			return true;
		}
		return false;
	}

	
	public final boolean isCngVariant() {
		if (onlineVariant == 3) {
			return true;
		}
		return false;
	}

	
	private boolean isRequestPending() {
		if(!responseReady) {
	       if(!requestFailed) {
	    	   return true;
	       }
	    }
	    return false;
	}

	
	private int markRequestStart() {
		requestStartTime = super.clock; 
		return requestStartTime;	
	}

	
	private void askToSubmitScore(int index) {
		if (canSubmitScores) {
			if (!offlineMode) {
				showText(labels[index]);
				return;
			}			
			offerScoreSubmit = false;
		} else {
			offerScoreSubmit = false;
		}
	}


	public final void onHighScores(boolean success) {
		if(offlineMode) {
	        return;
	    }

	    if(success) {
	    	for(int i=0;i<10;i++) {
				if (recordNames[i] != null) {
					recordNames[i] = toGameCharset(recordNames[i]);						
				}
			}
	        responseReady = true;
	        super.clock = 0;
	    } else {
	        requestFailed = true;
	        recordCount = 0;
	        responseReady = false;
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
	    	String converted;
	    	
	    	if((converted = toGameCharset(name)) != playerName) {
	    		playerName = converted;
	    		
	    		for(int i=0; i < 15; i++) {
					board.nameBuffer[i] = i < playerName.length() ? playerName.charAt(i) : '\0';
				}    		
	    		board.saveProfile();
	    	}
		}
	}


	public final void onUserStats(boolean hasStats, boolean failed) {
		if (offlineMode) {
			return;
		}
		
		if (failed) {
			requestFailed = true;
			return;
		}
		
		if (hasStats) {
			responseReady = true;
			super.clock = 0;
			return;
		}
		
		responseReady = true; 
	}

	
	public final void onGameRated(int rating) {
		if (offlineMode) {
	        return;
	    }

		String msg = "";		
	    connecting = false;
	    if (rating == requestValue) {		
	    	if ((onlineVariant == 1)) {
	    		switch (rating) {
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
	    	} else if ((onlineVariant == 2)) {
	    		switch (rating) {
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
	    	} else if ((onlineVariant == 3)) {
	    		switch (rating) {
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
	    	responseReady = true;
	      	ratingResultText = new StringBuffer().append(msg).append(".").toString();
	    } else {
	    	requestFailed = true;
	    }
	}

	
	public final void onScoreSubmitted(int code, String result) {	      	   
		if(offlineMode) {
			return;
		}
		
		if(result != null) {
			result = toGameCharset(result);
			message = result; 
	    	} else {
			requestFailed = true;
			responseReady = false;
		}
		
		if(code < 0) {
			requestFailed = true;
			responseReady = false;
			
			if(onlineTask == 9) {
				board.unsentFlags |= 2;
				board.unsentTime = pendingStageTime;
				board.unsentRally = level.typeId;
				board.saveProfile();	
				return;
			}
			
	        board.unsentFlags |= 1;
	        board.unsentScore = pendingChampionshipScore;
	        board.saveProfile();    
		} else {
	        responseReady = true;
	        if(board.unsentFlags != 0) {
	            board.unsentFlags = 0;
	            board.saveProfile();
	        }
	        
	        lineCount = font.countLines(result, 0, result.length(), screenWidth - 5, screenWidth / 2,(screenHeight >> 1) + 15, 1, 0);
	        listOffset = 0;
	        visibleRows = (screenHeight >> 1) / 16 - 1;
		}
	}

	
	public final void onRallyHighScores(boolean success) {
		if(offlineMode) {
	        return;
	    }
		if(!success) {
			requestFailed = true;
			recordCount = 0;
			responseReady = false;
		} else {
			responseReady = true;
			super.clock = 0;
		}
	}


    final void drawClippedImage(int imageIndex, int drawX, int drawY, int x, int y, int w, int h, boolean flipped, boolean useAlt) {
        if (x < clipX) {
            w -= clipX - x;
            x = clipX;
        }
        if (x + w > clipX + clipAreaWidth) {
            w = (clipX + clipAreaWidth) - x;
        }
        if (y < clipY) {
            h -= clipY - y;
            y = clipY;
        }
        if (y + h > clipY + clipAreaHeight) {
            h = (clipY + clipAreaHeight) - y;
        }
        if (w > 0 && h > 0) {
            graphics.setClip(x, y, w, h);
            if (super.images[imageIndex] != null && (!useAlt || super.mirroredImages[imageIndex] != null)) {
                if (useAlt) {
                    graphics.drawImage(super.mirroredImages[imageIndex], drawX, drawY, Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.drawImage(super.images[imageIndex], drawX, drawY, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }


    private int tileHeight(int i) {
        return (short) (super.resourceTable[149] & 0xffff);
    }


    final void drawTile(int entry, int originX, int originY) {
        int x = originX + (short) (super.resourceTable[entry] >> 16);
        int y = originY + (short) (super.resourceTable[entry] & 0xffff);
        short w = (short) (super.resourceTable[entry + 1] >> 16);
        short h = (short) (super.resourceTable[entry + 1] & 0xffff);
        short sheetX = (short) (super.resourceTable[entry + 2] & 0xffff);
        short sheetY = (short) (super.resourceTable[entry + 3] >> 16);
        boolean mirrored = (short) (super.resourceTable[entry + 4] & 0xffff) != 0;
        short imageEntry = (short) (super.resourceTable[entry + 2] >> 16);

        drawClippedImage((short) (super.resourceTable[imageEntry] >> 16), x - sheetX, y - sheetY, x, y, w, h, mirrored, false);
    }


    private void drawTileFlipped(int entry, int originX, int originY) {
        int x = originX - (short) (super.resourceTable[entry] >> 16);
        int y = originY + (short) (super.resourceTable[entry] & 0xffff);
        short w = (short) (super.resourceTable[entry + 1] >> 16);
        short h = (short) (super.resourceTable[entry + 1] & 0xffff);
        short sheetX = (short) (super.resourceTable[entry + 2] & 0xffff);
        short sheetY = (short) (super.resourceTable[entry + 3] >> 16);
        boolean mirrored = (short) (super.resourceTable[entry + 4] & 0xffff) != 0;
        short imageEntry = (short) (super.resourceTable[entry + 2] >> 16);

        short imageIndex = (short) (super.resourceTable[imageEntry] >> 16);

        drawClippedImage(imageIndex, x + sheetX - super.images[imageIndex].getWidth(), y - sheetY, x - w, y, w, h, mirrored, true);
    }


    final int nextRandom() {
        return random.nextInt();
    }


    private void setSoundLevel(int newLevel) {
        super.soundLevel = newLevel;
        if (newLevel > 0) {
            soundEnabled = true;
            return;
        } else {
            soundEnabled = false;
            return;
        }
    }


    private void paintLoadingIcon() {
        if (!dirty) {
            return;
        } else {
            showingBusyIcon = true;
            repaintNow();
            showingBusyIcon = false;
            return;
        }
    }


    private void saveConfig() {
        int[] values = new int[24];
        values[0] = 51;
        values[1] = soundEnabled ? 1 : 0;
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
        soundEnabled = values[1] != 0;
        super.soundLevel = values[2];
        soundEnabled = true;

        languageIndex = (byte) values[3];
    }


    private void fillRectColor(int x, int y, int w, int h, int color) {
        graphics.setColor(color);
        graphics.setClip(clipX, clipY, clipAreaWidth, clipAreaHeight);
        graphics.fillRect(x, y, w, h);
    }


    private void drawRectColor(int x, int y, int w, int h, int color) {
        graphics.setColor(color);
        graphics.setClip(clipX, clipY, clipAreaWidth, clipAreaHeight);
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
        clipAreaWidth = width;
        clipAreaHeight = height;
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
        carPolygonMode = null;
        opaqueCompositing = null;
        depthWriteCompositing = null;
        alphaBlendMode = null;
        alphaMode = null;
        depthOnlyCompositing = null;
        additiveCompositing = null;
        blendOverlayCompositing = null;
        alphaTestCompositing = null;
        matrix = null;
        baseTransform = null;
        viewProjection = null;
        viewTransform = null;
        matrixBuffer = null;
        background = null;
        camera = null;
        graphics3D = null;
        System.gc();
    }


    private void enableDefaults() {
        soundEnabled = true;
        super.soundLevel = 1;
    }


    private void drawTitle(int y) {
        fillRectColor(0, y, screenWidth, font.getLineHeight() + 2, 0);
        font.drawWrapped(labels[0], 0, labels[0].length(), screenWidth, screenWidth >> 1, y + 2, 1, 0, -1, -1);
    }


    private int stepToward(int current, int target, float rate) {
        float diff = target - current;
        if (diff < 0.001F && diff > -0.001F) {
            return 0;
        }
        float scaled = diff * rate;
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


    private void drawDownArrow(int x, int y) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        drawTile(246, x, y);
    }


    private void drawUpArrow(int x, int y) {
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
        rallyNorway = 1;
        rallyMexico = 2;
        rallyGreece = 3;
        rallyFinland = 4;
        rallyNewZealand = 5;
        rallySpain = 6;
        rallyWales = 7;
        kindRainy = 8;
        screenCount = 9;
        levelCount = 8;
    }


    private void selectMenuItem() {
        if (showingText) {
            if (currentText == labels[12]) {
                stateFlags = 4098;
            }
            scrollPos += textPageLines;
            if (scrollPos > textLineCount - textPageLines) {
                scrollPos = textLineCount - textPageLines;
            }
            return;
        }
        Placement placement;

        if (!(placement = currentMenu.children[currentMenu.marked]).enabled) {
            return;
        }
        int itemFlags;
        itemFlags = placement.actionFlags;
        if (itemFlags == 1024) {
            currentText = labels[12];
            showingText = true;
            scrollPos = 0;
            textLineCount = font.countLines(currentText, 0, currentText.length(), screenWidth - (margin << 1), margin, 0, 0, scrollPos);
        }
        if ((itemFlags & 67108864) == 67108864) {
            int rating = placement.argument;
            markRequestStart();
            if (!offlineMode && !connecting) {
                connecting = true;
                requestFailed = false;
                responseReady = false;
                requestValue = rating;
                onlineTask = 2;
                startThread();
            }
        } else if ((itemFlags & 536870912) == 536870912) {
            markRequestStart();
            if (!offlineMode) {
                requestFailed = false;
                responseReady = false;
                onlineTask = 5;
                startThread();
            }
        } else if ((itemFlags & Integer.MIN_VALUE) == Integer.MIN_VALUE) {
            int i;
            timesTableRally = placement.argument;
            switch (placement.argument) {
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
            rallyTimesMenu.titleLabel = i;
            int choice = placement.argument;

            markRequestStart();
            if (!offlineMode) {
                responseReady = false;
                requestFailed = false;
                for (i = 0; i < 3; i++) {
                    indexes[i] = 0;
                    labelsB[i] = "";
                    offsets[i] = 0;
                }
                if (!canFetchScores) {
                    responseReady = false;
                    requestFailed = true;
                } else {
                    onlineTask = 7;
                    scoreRowLimit = 10;
                    for (i = 0; i < 3; i++) {
                        labelsB[i] = null;
                        indexes[i] = 0;
                        offsets[i] = 0;
                    }
                    selectedBoardName = rallyBoardNames[choice];
                    startThread();
                }
            }
        } else if ((itemFlags & 268435456) == 268435456) {
            if (currentMenu.menuKind == 20 && playerRank == 0) {
                return;
            }
            if (placement.argument == 0 && !requestHighScores(false)) {
                setMenu(currentMenu.parent);
                resetMenuScroll();
                return;
            }
        }
        if ((itemFlags & 1) != 0) {
            showMessage(9);
        }
        if ((itemFlags & 2) != 0) {
            goBack();
        }
        if ((itemFlags & 128) != 0) {
            if (placement.argument == 0) {
                ghostEnabled = true;
            } else {
                ghostEnabled = false;
            }
        }
        if ((itemFlags & 32) != 0) {
            board.selectedCar = placement.argument;
            resetTables();
            updateMenuSelections();
            mainGroup.children[0].enabled = true;
            mainGroup.children[1].enabled = true;
            mainGroup.children[2].enabled = false;
            for (int i = 0; i < 16; i++) {
                board.rallyScores[i] = 0;
            }
            board.championshipScore = 0;
            board.saveProfile();
        }
        if ((itemFlags & 1048576) != 0) {
            championshipCarMenu.parent = mainGroup;
        }
        if ((itemFlags & 8192) != 0) {
            showMessage(324);
            return;
        }
        if ((itemFlags & 4096) != 0) {
            showMessage(11);
        }
        if ((itemFlags & 32768) != 0) {
            int i = 0;
            i += placement.argument;

            level.setup(placement.argument, placement.argument);
            level.gameType = 0;
            level.laps = 1;
            if (i == screenCount) {
                level.rivalCount = 0;
            } else {
                level.rivalCount = 3;
            }
            level.maxHealth = 0;
            level.hasGlow = false;
        }
        if ((itemFlags & 2097152) != 0) {
            int depth = placement.argument;
            level.setup(depth, depth);
            level.gameType = 7;
            level.laps = 1;
            level.rivalCount = 0;
            level.maxHealth = 0;
            level.hasGlow = false;
        }
        if ((itemFlags & 16384) != 0) {
            board.selectedCar = placement.argument;
        }
        if (currentMenu == helpMenu) {
            showingText = true;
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
            textLineCount = font.countLines(currentText, 0, currentText.length(), screenWidth - (margin << 1), margin, 0, 0, scrollPos);
        }
        if ((itemFlags & 4194304) != 0) {
            showText(labels[5]);
        }
        if ((itemFlags & 8) != 0) {
            paintLoadingIcon();
            switchState(8192);
        }
        if ((itemFlags & 524288) != 0) {
            String name = new String(board.currentName);
            if (pendingBestTime > 0) {
                pendingBestTime = 0;
                board.addTime(level.typeId, finishTimeMs, name);
                exitToMenu(4097);
                setMenu(arcadeCarMenu);
                setMenu(arcadeRallyMenu);
                return;
            }
        }
        if ((itemFlags & 4) != 0 && placement.submenu != null) {
            placement.submenu.parent = currentMenu;
            if (onlineScoring && currentMenu == confirmMenu) {
                placement.submenu.parent = mainGroup;
            }
            setMenu(placement.submenu);
            if (currentMenu == arcadeRallyMenu) {
                int i;
                // First entry whose bit is not set in beatenTracks
                for (i = 0; (beatenTracks & (1 << i)) != 0 && i < levelCount; i++) {
                }
                if (i >= levelCount) {
                    i = levelCount - 1;
                }
                currentMenu.marked = i;
            }
            if (currentMenu == championshipRallyMenu) {
                int index;
                if ((index = ralliesCompleted) >= levelCount) {
                    index = levelCount - 1;
                }
                currentMenu.marked = index;
            }
        }
        if (currentMenu == championshipRallyMenu) {
            championshipRallyMenu.parent = mainGroup;
        }
    }


    private void resetMenuScroll() {
        this.scrollOffset = 0;
        this.scrollForward = true;
        this.ghostLookupFlags = 0;
        Placement item = this.currentMenu.children[this.currentMenu.marked];
        if (this.currentMenu == this.arcadeCarMenu || this.currentMenu == this.championshipCarMenu) {
            this.queueLevel(item.argument);
        }
        if (this.firstVisibleIndex > this.currentMenu.marked) {
            this.firstVisibleIndex = this.currentMenu.marked;
        } else if (this.currentMenu.marked - this.firstVisibleIndex + 1 > 9) {
            this.firstVisibleIndex = this.currentMenu.marked - 9 + 1;
        }
        this.previewLoadTime = this.timeElapsed + 2000;
    }


    private void increaseSetting() {
        if ((this.currentMenu.children[this.currentMenu.marked].actionFlags & 2048) != 0) {
            if (super.soundLevel < 5) {
                super.soundLevel++;
                this.soundEnabled = super.soundLevel > 0;
                this.applySoundLevel(super.soundLevel);
                this.updateVolume(false);
            }
            this.board.savedSoundLevel = super.soundLevel;
            this.board.saveProfile();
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
        if (this.currentMenu.menuKind == 2) {
            this.previewSpinSpeed -= 5;
        }
    }


    private void decreaseSetting() {
        if ((this.currentMenu.children[this.currentMenu.marked].actionFlags & 2048) != 0) {
            int previousLevel = super.soundLevel;
            if (super.soundLevel > 0) {
                super.soundLevel--;
                this.soundEnabled = super.soundLevel > 0;
                this.applySoundLevel(super.soundLevel);
                this.updateVolume(false);
            }
            if (previousLevel > 0 && super.soundLevel == 0) {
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
            this.board.savedSoundLevel = super.soundLevel;
            this.board.saveProfile();
            this.saveConfig();
        }
        if (this.currentMenu.menuKind == 2) {
            this.previewSpinSpeed += 5;
        }
    }


    private void goBack() {
        this.showingText = false;
        if (this.currentMenu.parent == this.nameEntryMenu || this.currentMenu == this.championshipRallyMenu) {
            this.resetCharInput();
        }
        if (this.currentMenu == this.nameEntryMenu) {
            for (int i = 0; i < 9; i++) {
                this.chars[i] = this.board.lastName[i];
            }
            this.resetCharInput();
            if (this.pendingBestTime > 0) {
                this.pendingBestTime = 0;
                this.setMenu(this.arcadeCarMenu);
                return;
            }
        }
        if (this.currentMenu.parent != null) {
            this.previewSpinSpeed = 0;
            if (this.inputMode == 2) {
                this.inputMode = 0;
            }
            if (this.currentMenu == this.arcadeCarMenu) {
                this.queueLevel(this.board.selectedCar);
                this.inputMode = 0;
            }
            this.currentMenu.marked = 0;
            this.setMenu(this.currentMenu.parent);
            this.previewLoadTime = this.timeElapsed + 2000;
            return;
        }
        this.mainGroup.marked = this.mainGroup.childCount - 1;
        this.currentMenu.children[this.currentMenu.marked].actionFlags = 1;
        this.showMessage(9);
    }


    private void drawMenu(int topHeight) {
        this.setClipBounds(0, 0, this.screenWidth, topHeight);
        this.fillRectColor(0, 0, this.screenWidth, this.screenHeight, 0);
        if (this.currentMenu == null) {
            return;
        }
        if (this.currentMenu.menuKind == 8 && !this.showingText && this.inputMode != 4 && this.inputMode != 5 && this.worldMapMesh != null) {
            this.setPerspective(60.0F);
            // sprite sizes hold the width in the high and the height in the low 16 bits
            short headerIconHeight = (short) (this.resourceTable[271] & 65535);
            int clipHeight = this.screenHeight - headerIconHeight - 30;
            this.setClipBounds(0, 0, this.screenWidth, this.screenHeight);
            this.graphics.setClip(0, headerIconHeight, this.screenWidth, clipHeight);
            Transform transform;
            (transform = new Transform()).setIdentity();
            transform.postTranslate(0.0F, 0.0F, -this.cameraZoom * 0.00390625F);
            transform.postRotate(this.mapPitch * 2.1457672E-5F, 1.0F, 0.0F, 0.0F);
            transform.postRotate(-this.mapYaw * 2.1457672E-5F, 0.0F, 1.0F, 0.0F);
            this.cameraTransform.setIdentity();
            try {
                this.beginFrame();
                this.graphics3D.render(this.worldMapMesh, transform);
            } finally {
                this.graphics3D.releaseTarget();
            }
            try {
                this.beginFrame();
                for (int index = 0; index < this.levelCount; index++) {
                    transform.setIdentity();
                    transform.postTranslate(0.0F, 0.0F, -this.cameraZoom * 0.00390625F);
                    transform.postRotate(this.mapPitch * 2.1457672E-5F, 1.0F, 0.0F, 0.0F);
                    transform.postRotate(-this.mapYaw * 2.1457672E-5F, 0.0F, 1.0F, 0.0F);
                    transform.postRotate(this.cameraAngles[index << 1] * 2.1457672E-5F, 0.0F, 1.0F, 0.0F);
                    transform.postRotate(-this.cameraAngles[(index << 1) + 1] * 2.1457672E-5F, 1.0F, 0.0F, 0.0F);
                    transform.postScale((128 * (2 * this.cameraZoom - 1000) / 1000) * 0.00390625F, (128 * (2 * this.cameraZoom - 1000) / 1000) * 0.00390625F, 1.0F);
                    if (index != this.currentMenu.marked) {
                        this.renderMesh(this.mapIndicatorMeshes[0], transform);
                    } else {
                        this.renderMesh(this.mapCrosshairMeshes[0], transform);
                    }
                }
            } finally {
                this.graphics3D.releaseTarget();
            }
            this.fillRectColor(-1, (this.screenHeight >> 1) + 8, this.screenWidth - -1 - -1, this.screenHeight, 0);
        }
        if (!this.showingText || this.currentMenu != this.helpMenu && this.currentMenu != this.mainGroup) {
            this.fillRectColor(-1, -1, this.screenWidth - -1 - -1, 54, 0);
            this.fillRectColor(84, -1, 1, 54, 4210752);
            this.fillRectColor(-1, 53, this.screenWidth - -1 - -1, 1, 4210752);
            this.drawTile(270, 84 - (short) (this.resourceTable[271] >> 16) >> 1, 53 - (short) (this.resourceTable[271] & 65535) >> 1);
        }
        if (!this.showingText || this.currentMenu == this.helpMenu || this.showingText && this.currentMenu == this.mainGroup) {
            this.fillRectColor(-1, this.screenHeight - 60, this.screenWidth - -1 - -1, 60, 0);
            if (this.inputMode != 4 && this.currentMenu.menuKind != 25 && this.currentMenu != this.bestTimesMenu) {
                this.fillRectColor(-1, this.screenHeight - 60, this.screenWidth - -1 - -1, 1, 4210752);
                this.fillRectColor(43, this.screenHeight - 60, 1, 39, 4210752);
            }
        }
        this.fillRectColor(-1, this.screenHeight - 21, this.screenWidth - -1 - -1, 1, 4210752);
        this.fillRectColor(21, this.screenHeight - 21, 1, 21, 4210752);
        this.fillRectColor(this.screenWidth - 21, this.screenHeight - 21, 1, 21, 4210752);
        if ((this.currentMenu == this.arcadeRallyMenu || this.currentMenu == this.championshipRallyMenu || this.currentMenu == this.arcadeCarMenu || this.currentMenu == this.championshipCarMenu) && !this.showingText && this.inputMode != 4 && this.inputMode != 5 && this.inputMode != 6) {
            if ((this.clock >> 8 & 1) == 1) {
                this.drawTile(246, this.screenWidth - (short) (this.resourceTable[247] >> 16) >> 1, (this.screenHeight >> 1) + 30);
            }
            this.font.setRgb(4210752);
            this.font.drawText(this.labels[150], 0, this.labels[150].length(), this.screenWidth >> 1, (this.screenHeight >> 1) + 30 - 2 + (short) (this.resourceTable[247] & 65535), 1);
        }
        if (this.currentMenu.menuKind == 8 && this.showingText) {
            this.creditScrollOffset = 54 + (short) (this.resourceTable[this.rallyBannerTiles[this.currentMenu.marked] + 1] & 65535);
            this.drawTile(this.rallyBannerTiles[this.currentMenu.marked], 0, 54);
            this.drawIcon(this.currentMenu.marked, 7, 54);
        }
        if (this.currentMenu.menuKind == 7 && this.showingText) {
            this.drawTile(this.carBannerTiles[this.currentMenu.marked], 0, 54);
            this.creditScrollOffset = 54 + (short) (this.resourceTable[this.carBannerTiles[this.currentMenu.marked] + 1] & 65535);
            this.drawTile(this.carOverlayTiles[this.currentMenu.marked], 0, 54);
        }
        this.setClipBounds(0, 0, this.screenWidth, this.screenHeight);
        this.previewTilt = 20;
        if ((this.currentMenu.menuKind == 2 || this.currentMenu.menuKind == 1 || this.currentMenu.menuKind == 7 || this.currentMenu.menuKind == 9) && this.inputMode != 4 && !this.showingText) {
            if (this.currentMenu.menuKind == 1) {
                this.heading += this.previewSpinSpeed << 5;
            }
            if (this.currentMenu.menuKind != 7 && this.currentMenu.menuKind != 9) {
                this.previewReady = true;
                this.render3D();
            } else {
                this.font.setRgb(16777215);
                int tileX = this.screenWidth - (short) (this.resourceTable[161] >> 16) >> 1;
                int tileY;
                if ((tileY = (this.screenHeight >> 1) + 8 - (short) (this.resourceTable[161] & 65535)) <= 53) {
                    tileY = 54;
                }
                this.drawTile(160, tileX, tileY);
                if (this.currentMenu.menuKind != 9 || this.currentMenu.marked == 0) {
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
        this.dialogLabel = actionCode;
        this.currentText = this.labels[actionCode];
        this.textLineCount = this.font.countLines(this.labels[actionCode], 0, this.labels[actionCode].length(), this.screenWidth - (margin << 1), this.screenWidth / 2, 3, 1, 0);
        this.scrollPos = 0;
        this.textPageLines = 0;
    }


    private void showDialog(int actionCode) {
        this.previousMode = this.inputMode;
        this.inputMode = 5;
        this.messageTimer = 0;
        this.dialogLabel = actionCode;
        this.currentText = this.labels[actionCode];
        this.textLineCount = this.font.countLines(this.labels[actionCode], 0, this.labels[actionCode].length(), this.screenWidth - 40, this.screenWidth / 2, 3, 1, 0);
        this.scrollPos = 0;
        this.textPageLines = 0;
    }


    private void showText(String text) {
        this.previousMode = this.inputMode;
        this.inputMode = 4;
        this.messageTimer = 0;
        this.dialogLabel = -1;
        this.currentText = text;
        this.textLineCount = this.font.countLines(this.currentText, 0, this.currentText.length(), this.screenWidth - 40, this.screenWidth / 2, 3, 1, 0);
        this.scrollPos = 0;
        this.textPageLines = 0;
    }


    private void queueLevel(int level) {
        this.previewPending = false;
        this.previewReady = false;
        this.previewReady = true;
        if (this.previewReady) {
            this.previewPending = true;
            this.previewReady = false;
            this.pendingPreviewCar = level;
            this.previewLoadTime = this.timeElapsed + 2000;
        }
    }


    private void setMenu(TreeNode menu) {
        System.gc();
        this.currentMenu = menu;
        this.firstVisibleIndex = 0;
        if (this.currentMenu == this.arcadeCarMenu) {
            this.currentMenu.marked = this.previewCar;
        }
        if (this.currentMenu == this.ghostMenu || this.currentMenu == this.arcadeCarMenu || this.currentMenu == this.championshipCarMenu) {
            this.queueLevel(this.previewCar);
        }
        this.resetMenuScroll();
    }


    private void updateMenu(int delta) {
        if (this.suspended) {
            return;
        }
        if (this.currentMenu == null) {
            return;
        }
        if (this.currentMenu == this.mainGroup && initialVolumePending) {
            initialVolumePending = false;
            if (super.soundLevel > 0) {
                this.soundEnabled = super.soundLevel > 0;
                this.applySoundLevel(super.soundLevel);
                this.updateVolume(false);
            }
        }
        int noSave = !this.checkGhostSave() ? 1 : 0;
        if (this.currentMenu == this.ghostMenu && noSave != 0) {
            this.currentMenu.marked = 1;
            this.selectMenuItem();
            return;
        }
        if (this.currentMenu.titleLabel == 6 && this.checkDemoMode()) {
            try {
                String defaultName = "Player";
                int pos;
                for (pos = 0; pos < defaultName.length(); pos++) {
                    this.board.currentName[pos] = defaultName.charAt(pos);
                }
                this.board.currentName[pos] = '\u0000';
                this.selectMenuItem();
                return;
            } catch (Exception e) {
                return;
            }
        }
        this.timeElapsed += delta;
        this.menuFrameDelta = delta;
        if (this.carouselSlide > delta) {
            this.carouselSlide -= delta;
        } else if (this.carouselSlide < -delta) {
            this.carouselSlide += delta;
        } else {
            this.carouselSlide = 0;
        }
        this.animPhase += delta << 12;
        if (this.gameState == 1 && this.timeElapsed >= 10000) {
            this.releaseResource(136);
            this.gameState++;
            this.advanceStage();
            return;
        }
        if (this.gameState == 3) {
            if (this.storeFull) {
                this.showDialog(291);
                this.storeFull = false;
            }
            this.heading += delta >> 1;
            if (this.previewPending && this.loadingIconShown && this.previewLoadTime < this.timeElapsed && this.carModel != null) {
                this.carModel.reset();
                this.previewCar = this.pendingPreviewCar;
                if (this.currentMenu.menuKind == 7) {
                    this.carModel.loadCar(this.currentMenu.marked, true, false, false);
                }
                if (this.currentMenu.menuKind == 9) {
                    int slot = this.board.selectedCar;
                    this.carModel.loadCar(slot, false, false, false);
                    this.carModel.updateTexture(true);
                }
                this.previewPending = false;
                this.loadingIconShown = false;
                this.previewReady = true;
            }
        } else {
            this.previewLoadTime = this.timeElapsed + 2000;
        }
        if (this.currentMenu.menuKind == 8) {
            int targetYaw = this.cameraAngles[this.currentMenu.marked << 1];
            int dPitch = delta * (this.cameraAngles[(this.currentMenu.marked << 1) + 1] - 262144 - this.mapPitch) >> 9;
            int dYaw = delta * (targetYaw - this.mapYaw) >> 9;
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
                this.mapYaw += dYaw;
            }
            if (Math.abs(dPitch) > 200) {
                this.mapPitch += dPitch;
            }
        }
        if (this.inputMode >= 3) {
            return;
        }
        if (this.creditsScrolling) {
            int step = 4608 * delta / 1000;
            this.creditScrollOffset -= step;
            if (this.creditScrollOffset >> 8 <= -this.creditRowHeight) {
                this.creditScrollOffset = 0;
                this.creditScrollRow++;
                if (this.creditScrollRow >= this.creditRowCount) {
                    this.creditsScrolling = false;
                    this.handleKeys(0);
                }
            }
            return;
        }
        this.inputTimer += delta;
        if (this.inputMode != 1) {
            if (this.inputTimer > 400) {
                if ((this.heldKeys & 1) == 1 || (this.heldKeys & 262144) == 262144) {
                    this.selectPrevious();
                    return;
                }
                if ((this.heldKeys & 2) == 2 || (this.heldKeys & 16777216) == 16777216) {
                    this.selectNext();
                    return;
                }
                if ((this.heldKeys & 4) == 4 || (this.heldKeys & 1048576) == 1048576) {
                    this.decreaseSetting();
                    return;
                }
                if ((this.heldKeys & 8) == 8 || (this.heldKeys & 4194304) == 4194304) {
                    this.increaseSetting();
                }
            }
            return;
        }
        if (this.inputTimer > 100) {
            this.inputTimer = 0;
            if ((this.heldKeys & 1) == 1 || (this.heldKeys & 262144) == 262144) {
                if (this.creditScrollRow > 0) {
                    this.creditScrollRow--;
                    if (this.creditScrollRow < 0) {
                        this.creditScrollRow = 0;
                    }
                }
            }
        }
    }


    private void advanceStage() {
        this.carouselSlide = 0;
        if (!this.demoStarted && this.checkDemoMode()) {
            this.demoStarted = true;
            this.board.selectedCar = 2;
            this.level.setup(0, 0);
            this.level.gameType = 0;
            this.level.laps = 1;
            this.level.rivalCount = 3;
            this.level.maxHealth = 0;
            this.level.hasGlow = false;
            this.paintLoadingIcon();
            this.switchState(8192);
            return;
        }
        switch (this.gameState) {
            case 0:
                this.initMenuData();
                this.gameState++;
            case 1:
                this.loadTileImage(136, false);
                break;
            case 2:
                if (GameConfig.menuBeforeSound) {
                    this.buildMainMenu();
                }
                if (!this.introShown) {
                    this.loadSound(403);
                    this.introShown = true;
                }
                if (super.soundLevel > 0) {
                    this.playSound(403);
                }
                if (!GameConfig.menuBeforeSound) {
                    this.buildMainMenu();
                }
                break;
            default:
                break;
        }
        this.ghostLookupFlags = 0;
        if (new String(this.board.lastName).trim().length() == 0) {
            String defaultName = this.labels[331];
            for (int i = 0; i < defaultName.length(); i++) {
                if (i >= 9) {
                    this.board.lastName[i - 1] = '\u0000';
                    return;
                }
                this.board.lastName[i] = defaultName.charAt(i);
            }
        }
    }


    private void updateMenuSelections() {
        this.arcadeRallyMenu.marked = 0;
        this.championshipRallyMenu.marked = 0;
        this.arcadeRallyMenu.children[0].enabled = true;
        for (int i = 1; i < this.levelCount; i++) {
            if ((this.beatenTracks & 1 << i - 1) != 0) {
                this.arcadeRallyMenu.children[i].enabled = true;
                this.arcadeRallyMenu.marked = i;
            } else {
                this.arcadeRallyMenu.children[i].enabled = false;
            }
        }
        this.championshipRallyMenu.children[0].enabled = true;
        for (int i = 1; i < this.levelCount; i++) {
            if (this.ralliesCompleted >= i && i < this.levelCount) {
                this.championshipRallyMenu.marked = i;
                this.championshipRallyMenu.children[i].enabled = true;
            } else {
                this.championshipRallyMenu.children[i].enabled = false;
            }
        }
    }


    private void initMenuData() {
        if (this.soundOn) {
            this.soundOn = false;
            this.skipNextRepaint = true;
        }
        this.pauseDialogShown = false;
        this.inputMode = 0;
        this.creditsScrolling = false;
        this.firstVisibleIndex = 0;
        this.carouselSlide = 0;
        this.pauseIndex = 0;
        this.previewCar = this.board.selectedCar;
        this.queueLevel(this.previewCar);
        this.updateMenuSelections();
        this.rallyBannerTiles[0] = 346;
        this.rallyBannerTiles[1] = 338;
        this.rallyBannerTiles[2] = 350;
        this.rallyBannerTiles[3] = 284;
        this.rallyBannerTiles[4] = 292;
        this.rallyBannerTiles[5] = 342;
        this.rallyBannerTiles[6] = 334;
        this.rallyBannerTiles[7] = 330;
        this.carBannerTiles[0] = 288;
        this.carBannerTiles[1] = 292;
        this.carBannerTiles[2] = 338;
        this.carBannerTiles[3] = 296;
        this.carBannerTiles[4] = 338;
        this.carBannerTiles[5] = 280;
        this.carOverlayTiles[0] = 316;
        this.carOverlayTiles[1] = 310;
        this.carOverlayTiles[2] = 320;
        this.carOverlayTiles[3] = 302;
        this.carOverlayTiles[4] = 324;
        this.carOverlayTiles[5] = 306;
    }


    private void buildMainMenu() {
        this.initMenuData();
        int idx = 0;
        if (this.menuButtonImages[0] == null) {
            idx++;
            this.menuButtonImages[0] = this.createImage2D("ui_main_continue.png");
        }
        if (this.menuButtonImages[idx] == null) {
            this.menuButtonImages[idx++] = this.createImage2D("ui_main_championship.png");
        }
        if (this.menuButtonImages[idx] == null) {
            this.menuButtonImages[idx++] = this.createImage2D("ui_main_championship.png");
        }
        if (this.menuButtonImages[idx] == null) {
            this.menuButtonImages[idx++] = this.createImage2D("ui_main_arcade.png");
        }
        if (!this.offlineMode && onlineVariant == 1 && this.menuButtonImages[idx] == null) {
            this.menuButtonImages[idx++] = this.createImage2D("ui_main_iplaylounge.png");
        }
        if (this.menuButtonImages[idx] == null) {
            this.menuButtonImages[idx++] = this.createImage2D("ui_main_options.png");
        }
        if (this.hasCatalogUrl && this.menuButtonImages[idx] == null) {
            this.menuButtonImages[idx++] = this.createImage2D("ui_main_moregames.png");
        }
        if (!this.onlineScoring && this.menuButtonImages[idx] == null) {
            this.menuButtonImages[idx++] = this.createImage2D("ui_main_leaderboard.png");
        }
        if (this.menuButtonImages[idx] == null) {
            this.menuButtonImages[idx++] = this.createImage2D("ui_main_help.png");
        }
        if (this.menuButtonImages[idx] == null) {
            this.menuButtonImages[idx++] = this.createImage2D("ui_main_about.png");
        }
        if (this.menuButtonImages[idx] == null) {
            this.menuButtonImages[idx] = this.createImage2D("ui_main_exit.png");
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
        this.loadTileImage(254, false);
        this.loadTileImage(166, false);
        this.loadTileImage(262, false);
        this.loadTileImage(258, false);
        this.loadTileImage(174, false);
        this.loadTileImage(274, false);
        this.loadTileImage(160, false);
        this.loadTileImage(152, false);
        this.loadTileImage(148, false);
        this.loadTileImage(156, false);
        this.loadTileImage(310, false);
        this.loadTileImage(320, false);
        this.loadTileImage(316, false);
        this.loadTileImage(306, false);
        this.loadTileImage(302, false);
        this.loadTileImage(324, false);
        this.loadTileImage(292, false);
        this.loadTileImage(284, false);
        this.loadTileImage(350, false);
        this.loadTileImage(346, false);
        this.loadTileImage(342, false);
        this.loadTileImage(338, false);
        this.loadTileImage(334, false);
        this.loadTileImage(330, false);
        this.loadTileImage(296, false);
        this.loadTileImage(288, false);
        this.loadTileImage(280, false);
        this.loadTileImage(200, false);
        this.loadTileImage(196, false);
        this.loadTileImage(204, false);
        this.loadTileImage(212, false);
        this.loadTileImage(224, false);
        this.loadTileImage(192, false);
        this.loadTileImage(188, false);
        this.loadTileImage(184, false);
        this.loadTileImage(230, false);
        this.loadTileImage(246, false);
        this.loadTileImage(234, false);
        this.loadTileImage(238, false);
        this.loadTileImage(242, false);
        this.setMenu(this.mainGroup);
        if (!this.offlineMode) {
            this.mainGroup.children[2].submenu = this.championshipCarMenu;
            this.mainGroup.children[1].submenu.children[0].submenu = this.championshipCarMenu;
            int length;
            if ((length = this.playerName.length()) > 9) {
                length = 9;
            }
            for (int i = 0; i < length; i++) {
                this.board.currentName[i] = this.playerName.charAt(i);
                this.board.saveProfile();
            }
        } else {
            // offline the records take the driver name that the profile restored
            for (int i = 0; i < 9; i++) {
                this.board.currentName[i] = this.board.lastName[i];
            }
        }
        if (this.ralliesCompleted < 1) {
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
        this.heldKeys = 0;
        this.inputTimer = 0;
        this.loadingIconShown = false;
        this.gameState = 3;
        if (this.exiting) {
            this.exiting = false;
            if (this.gameState < 3) {
                this.exiting = true;
            } else if (!this.pauseDialogShown) {
                this.pauseDialogShown = true;
                this.showDialog(104);
            }
        }
        if (this.carModel == null) {
            this.carModel = new CarModel(this);
        }
        if (this.worldMapMesh == null) {
            this.worldMapMesh = this.loadMeshes("world_map.m3g", 1)[0];
            this.mapIndicatorMeshes = this.loadMeshes("map_indicator.m3g", 1);
            this.mapCrosshairMeshes = this.loadMeshes("map_crosshair.m3g", 1);
        }
        if (this.menuButtonMesh == null) {
            this.menuButtonMesh = this.loadMeshes("main_menu_button.m3g", 1)[0];
            this.menuSelectionMesh = this.loadMeshes("main_menu_selection.m3g", 1)[0];
        }
    }


    private void releaseAll() {
        this.currentMenu = null;
        if (this.carModel != null) {
            this.carModel = null;
        }
        if (this.worldMapMesh != null) {
            this.worldMapMesh = null;
        }
        if (this.mapIndicatorMeshes != null) {
            this.mapIndicatorMeshes = null;
        }
        if (this.mapCrosshairMeshes != null) {
            this.mapCrosshairMeshes = null;
        }
        if (this.imageA != null) {
            this.imageA = null;
        }
        if (this.backdropImage != null) {
            this.backdropImage = null;
        }
        this.mapIndicatorMeshes = null;
        this.worldMapMesh = null;
        this.imageA = null;
        this.backdropImage = null;
        this.menuButtonMesh = null;
        this.menuSelectionMesh = null;
        for (int i = 0; i < 10; i++) {
            if (this.menuButtonImages[i] != null) {
                this.menuButtonImages[i] = null;
            }
        }
        if (this.imageA != null) {
            this.imageA = null;
        }
        if (this.backdropImage != null) {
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
        if (showingText) {
            return;
        }
        if (carouselSlide != 0 && currentMenu == mainGroup) {
            return;
        }
        if ((currentMenu == mainGroup) || (currentMenu == arcadeRallyMenu)) {
	        if (heldKeys == 1) {
	            if (currentMenu == mainGroup) {
	                if (inputTimer < 400) {
	                    return;
	                }
	                inputTimer = 0;
	            } else if (currentMenu == arcadeRallyMenu) {
	                int targetYaw = cameraAngles[(currentMenu.marked << 1)];
	                int targetPitch = cameraAngles[(currentMenu.marked << 1) + 1] - 262144;
	                if ((((mapYaw >> 16) != (targetYaw >> 16)) && ((mapPitch >> 16) != (targetPitch >> 16)))) {
	                    return;
	                }
	                inputTimer = 0;
	            }
	        }
        }
        carouselSlide = -250;
        boolean found = false;
        do {
	        currentMenu.marked--;
	        if (currentMenu.marked < 0) {
	            currentMenu.marked = (currentMenu.childCount - 1);
	        }
	        if (currentMenu.children[currentMenu.marked].actionFlags != 0)
	            if (currentMenu.children[currentMenu.marked].enabled || currentMenu == arcadeRallyMenu || currentMenu == championshipRallyMenu) {
	            	found = true;
	        	}
        } while(!found);
        resetMenuScroll();
    }

    
    private void selectNext() {
        if (showingText) {
            return;
        }
		if (carouselSlide != 0 && currentMenu == mainGroup) {
		    return;
		}
		if ((currentMenu == mainGroup) || (currentMenu == arcadeRallyMenu)) {
			if (heldKeys == 2) {
				if (currentMenu == mainGroup) {
					if (inputTimer < 400) {
					    return;
					}
					inputTimer = 0;
				} else if (currentMenu == arcadeRallyMenu) {
					int targetYaw = cameraAngles[(currentMenu.marked << 1)];
					int targetPitch = cameraAngles[(currentMenu.marked << 1) + 1] - 262144;
					if ((((mapYaw >> 16) != (targetYaw >> 16)) && ((mapPitch >> 16) != (targetPitch >> 16)))) {
					    return;
					}
					inputTimer = 0;
				}
			}
		}
		boolean found = false;
		if ((currentMenu == mainGroup) && 
				(currentMenu.children[currentMenu.marked].enabled)) {
			carouselSlide = 250;
		}
		do {
			currentMenu.marked++;
			if (currentMenu.marked >= currentMenu.childCount)
				currentMenu.marked = 0;
			if (currentMenu.children[currentMenu.marked].actionFlags != 0) {
				if ((currentMenu.children[currentMenu.marked].enabled) ||
						(currentMenu == arcadeRallyMenu) || (currentMenu == championshipRallyMenu))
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
            this.paintLoadingIcon();
            ++this.gameState;
            this.advanceStage();
            return;
        }
        if (this.gameState != 3) {
            return;
        }
        if (this.inputMode != 4) {
            if (this.resultsStage == 11 && this.currentMenu.menuKind == 20) {
                if ((keys & 0x80) == 0x80) {
                    this.setMenu(this.mainGroup);
                    this.resultsStage = 0;
                }
                return;
            }
            if (this.currentMenu.menuKind == 24 && (keys & 64) != 64) {
                return;
            }
            
            if (this.currentMenu.menuKind == 20 || this.currentMenu.menuKind == 24 ||
            		this.currentMenu.menuKind == 22 || this.currentMenu.menuKind == 25 ||
            		this.currentMenu.menuKind == 21) {
                if (this.isRequestPending() && !this.offlineMode) {
                    return;
                }
                if (this.currentMenu.menuKind == 22 && (keys & 64) == 0x40) {
                    return;
                }
                if (this.currentMenu.menuKind == 25 && (keys & 0x80) == 0x80) {
                    final int previousOffset = this.listOffset;
                    for (int i = 0; i < this.visibleRows; ++i) {
                        if (this.listOffset < this.lineCount - this.visibleRows - 1) {
                            ++this.listOffset;
                        }
                    }
                    if (previousOffset != this.listOffset) {
                        return;
                    }
                    if (this.offerTimeSubmit == true) {
                        this.listOffset = 0;
                        this.showText(this.labels[279]);
                        return;
                    }
                    if (this.resultsStage == 11) {
                        this.setMenu(this.topScoresMenu);
                        this.currentMenu.menuKind = 20;
                        if (!this.requestHighScores(false)) {
                            this.setMenu(this.currentMenu.parent);
                            this.resetMenuScroll();
                            return;
                        }
                    }
                    else {
                        this.goBack();
                    }
                    return;
                }
                else if (this.currentMenu.menuKind == 25 && (keys & 64) == 64) {
                    return;
                }
            }
            
            if ((keys & 0x80) == 0x80 && this.currentMenu.menuKind == 22) {
                goBack();
                goBack();
                return;
            }
            if ((this.currentMenu.menuKind == 20 || this.currentMenu.menuKind == 21) && (keys & 64) != 64) {
                if ((keys & 0x80) == 0x80 && offlineMode) {
                    showMessage(325);
                }
                return;
            }
        }
        if (((keys & 0x80) == 0x80) && this.currentMenu.menuKind == 20 && !offlineMode) {
            return;
        }
        
        
        if (this.currentMenu.menuKind == 25) {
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
                    if (this.offerScoreSubmit) {
                        this.offerScoreSubmit = false;
                        if (this.offerTimeSubmit) {
                            this.showText(this.labels[279]);
                            return;
                        }
                    }
                    if (this.offerTimeSubmit) {
                        this.offerTimeSubmit = false;
                        this.pendingBestTime = 0;
                        if (this.resultsStage == 11) {
                            this.setMenu(this.topScoresMenu);
                            this.currentMenu.menuKind = 20;
                            if (!this.requestHighScores(false)) {
                                this.setMenu(this.currentMenu.parent);
                                this.resetMenuScroll();
                                return;
                            }
                        }
                        else if (this.currentMenu.menuKind == 25) {
                            try {
                                this.goBack();
                            }
                            catch (Exception ex) {}
                        }
                    }
                    final Placement child = this.currentMenu.children[this.currentMenu.marked];
                    final int itemFlags = child.actionFlags;
                    if ((itemFlags & 0x20) != 0x0) {
                        try {
                            this.goBack();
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
                final int itemFlags = child.actionFlags;
                if (this.offerScoreSubmit) {
                    this.offerScoreSubmit = false;
                    final int prevErr = this.pendingChampionshipScore;
                    this.markRequestStart();
                    if (!this.offlineMode) {
                        this.responseReady = false;
                        this.requestFailed = false;
                        if (this.canSubmitScores) {
                            this.requestValue = prevErr;
                            this.onlineTask = 1;
                            this.requestBoardName = null;
                            this.startThread();
                        }
                    }
                    this.progressMenu.parent = this.currentMenu;
                    this.setMenu(this.progressMenu);
                    return;
                }
                if (this.offerTimeSubmit) {
                    this.offerTimeSubmit = false;
                    final int prevSub = this.pendingStageTime;
                    final String entry = this.rallyBoardNames[this.level.typeId];
                    this.markRequestStart();
                    if (!this.offlineMode) {
                        this.responseReady = false;
                        this.requestFailed = false;
                        if (this.canSubmitScores) {
                            this.requestValue = prevSub;
                            this.pendingArg = prevSub;
                            this.onlineTask = 9;
                            this.requestBoardName = entry;
                            this.startThread();
                        }
                    }
                    if (this.currentMenu != this.progressMenu) {
                        this.progressMenu.parent = this.currentMenu;
                    }
                    this.setMenu(this.progressMenu);
                    return;
                }
                if ((itemFlags & 0x400000) != 0x0) {
                    this.soundPlayer.stop();
                    try {
                        midlet.platformRequest(this.catalogUrl);
                        Display.getDisplay(GameScreen.midlet).setCurrent(null);
                        this.exitRequested = true;
                    }
                    catch (Exception ex) {}
                }
                if (this.currentMenu.menuKind == 21) {
                    this.board.setDefaultEntries(this.timesTableRally);
                    this.board.saveProfile();
                }
                else if (this.currentMenu.menuKind == 20) {
                    this.board.setDefaultScores();
                    this.board.saveProfile();
                }
                if ((itemFlags & 0x4000) != 0x0) {
                    this.board.selectedCar = child.argument;
                    this.board.saveProfile();
                    this.goBack();
                    return;
                }
                if (this.dialogLabel == 324) {
                    this.board.reset();
                    this.updateMenuSelections();
                    this.board.saveProfile();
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
                if (this.dialogLabel != 11) {
                    if ((itemFlags & 0x1) != 0x0) {
                        this.exitRequested = true;
                    }
                    return;
                }
                this.deleteLanguageRecord();
                this.paintLoadingIcon();
                for (int slot = 0; slot < 9; ++slot) {
                    this.board.lastName[slot] = '\0';
                }
                this.board.saveProfile();
                this.introShown = false;
                this.releaseAll();
                this.currentMenu = this.mainGroup;
                this.gameState = 1;
                this.timeElapsed = 0;
                this.switchState(16384);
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
                if (this.pauseDialogShown) {
                    this.pauseDialogShown = false;
                }
            }
            if (((keys & 0x1) == 0x1) || (keys & 0x40000) == 0x40000) {
                if (this.scrollPos > 0) {
                    --this.scrollPos;
                }
            }
            if (((keys & 0x2) == 0x2) || (keys & 0x1000000) == 0x1000000) {
                if (textLineCount > 0 && this.scrollPos < this.textLineCount - 1) {
                    ++this.scrollPos;
                }
            }
        }
        else if (this.inputMode == 1) {
            boolean closeCredits = false;
            if (!this.creditsScrolling) {
                if ((keys & 0x1) == 0x1 || (keys & 0x40000) == 0x40000) {
                    this.heldKeys = 1;
                }
                else if ((keys & 0x2) == 0x2 || (keys & 0x1000000) == 0x1000000) {
                    this.heldKeys = 2;
                }
                else {
                    this.heldKeys = 0;
                    this.inputTimer = 0;
                }
            }
            else {
                closeCredits = true;
            }
            if (closeCredits || (keys & 0x40) == 0x40 || (keys & 0x80) == 0x80) {
                this.creditLines = null;
                this.creditLineFlags = null;
                this.creditsScrolling = false;
                this.pauseDialogShown = false;
                this.inputMode = 0;
                this.dimColor = this.defaultDimColor;
                this.brightColor = this.defaultBrightColor;
                this.stateFlags = 4096;
            }
        }
        else if (this.currentMenu.titleLabel == 6) {
            boolean advanced = false;
            final String text = new String(this.chars);
            final String trimmed = text.trim();
            if ((keys == 128 || keys == 256) && trimmed.length() < 4) {
                final String string = this.labels[349];
                this.previousMode = this.inputMode;
                this.inputMode = 5;
                this.messageTimer = 0;
                this.dialogLabel = -1;
                this.currentText = string;
                this.textLineCount = this.font.countLines(this.currentText, 0, this.currentText.length(), this.screenWidth - 40, this.screenWidth / 2, 3, 1, 0);
                this.scrollPos = 0;
                this.textPageLines = 0;
                return;
            }
            if (this.lastKeyTime < this.clock - 1000 || this.lastKeyCode != keys) {
                if (this.charPos < 7 && keys != 64) {
                    ++this.charPos;
                    advanced = true;
                }
                this.currentChar = ' ';
                this.charStep = 0;
            }
            this.lastKeyCode = keys;
            switch (keys) {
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
                        if (this.pendingBestTime <= 0) {
                            while (this.currentMenu != this.mainGroup) {
                                this.goBack();
                            }
                        }
                    }
                    catch (Exception ex) {}
                    return;
                }
                case 128:
                case 256: {
                    try {
                        for (int slot = 0; slot < 9; ++slot) {
                            this.board.currentName[slot] = '\0';
                            this.board.lastName[slot] = '\0';
                            this.board.currentName[slot] = this.chars[slot];
                            this.board.lastName[slot] = this.chars[slot];
                        }
                        this.selectMenuItem();
                    }
                    catch (Exception ex) {}
                    return;
                }
            }
            if (!this.capsLock && this.currentChar <= 'Z' && this.currentChar >= 'A') {
                this.chars[this.charPos] = (char) (this.currentChar + ' ');
            }
            else {
                this.chars[this.charPos] = this.currentChar;
            }
            this.lastKeyTime = this.clock;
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
                if (textLineCount > 0 && this.scrollPos + this.textPageLines < this.textLineCount) {
                    ++this.scrollPos;
                }
            }
            if ((keys & 0x1) == 0x1 || ((keys & 0x40000) == 0x40000)) {
                this.inputTimer = 0;
            }
            else if (((keys & 0x2) == 0x2) || (keys & 0x1000000) == 0x1000000) {
                if ((this.currentMenu != this.arcadeRallyMenu) && (this.currentMenu != this.championshipRallyMenu)) {
                    if (((this.currentMenu == this.arcadeCarMenu) || (this.currentMenu == this.championshipCarMenu)) && !showingText) {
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
                        this.showingText = true;
                    }
                }
                else if (!showingText) {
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
                    this.showingText = true;
                }
                this.inputTimer = 0;
            }
            if ((keys & 0x4) == 0x4 || (keys & 0x100000) == 0x100000) {
                if ((this.currentMenu == this.pauseMenu || this.currentMenu == this.optionsMenu || this.currentMenu == this.helpMenu || this.currentMenu == this.hubMenu || this.currentMenu == this.ratingMenu) || this.currentMenu == this.bestTimesMenu) {
                    this.decreaseSetting();
                }
                else {
                    this.selectPrevious();
                    if (this.heldKeys != 1) {
                        this.inputTimer = 0;
                    }
                }
            }
            if ((keys & 0x8) == 0x8 || (keys & 0x400000) == 0x400000) {
                if ((this.currentMenu == this.pauseMenu || this.currentMenu == this.optionsMenu || this.currentMenu == this.helpMenu || this.currentMenu == this.hubMenu || this.currentMenu == this.ratingMenu) || this.currentMenu == this.bestTimesMenu) {
                    this.increaseSetting();
                }
                else {
                    this.selectNext();
                    if (this.heldKeys != 2) {
                        this.inputTimer = 0;
                    }
                }
            }
            if ((keys & 0x1) == 0x1 || (keys & 0x40000) == 0x40000) {
                if (this.currentMenu == this.pauseMenu || this.currentMenu == this.optionsMenu || this.currentMenu == this.helpMenu || this.currentMenu == this.hubMenu || this.currentMenu == this.ratingMenu || this.currentMenu == this.bestTimesMenu) {
                    this.selectPrevious();
                    if (this.heldKeys != 1) {
                        this.inputTimer = 0;
                    }
                }
            }
            if ((keys & 0x2) == 0x2 || (keys & 0x1000000) == 0x1000000) {
                if (this.currentMenu == this.pauseMenu || this.currentMenu == this.optionsMenu || this.currentMenu == this.helpMenu || this.currentMenu == this.hubMenu || this.currentMenu == this.ratingMenu || this.currentMenu == this.bestTimesMenu) {
                    this.selectNext();
                    if (this.heldKeys != 2) {
                        this.inputTimer = 0;
                    }
                }
            }
            if ((keys & 0x80) == 0x80 || (((keys & 0x100) == 0x100) || (keys & 0x200000) == 0x200000) && (this.inputMode != 4)) {
                this.selectMenuItem();
            }
            if ((keys & 0x40) == 0x40) {
                if (this.showingText) {
                    this.showingText = false;
                }
                else {
                    this.goBack();
                }
            }
            if ((keys & 0x80) == 0x80 && this.offerTimeSubmit == true) {
                this.showText(this.labels[279]);
            }
        }
    }

    
    private void resetCharInput() {
    	String text = new String(chars);
        text = text.trim();
        charPos = text.length() - 1;
        lastKeyTime = 0;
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
      transform.postRotate(this.previewTilt, 1.0F, 0.0F, 0.0F);
      transform.postRotate(this.heading >> 5, 0.0F, 1.0F, 0.0F);
      this.setPerspective(70.0F);
      this.cameraTransform.setIdentity();

      try {
          this.beginFrame();
          if (this.previewReady) {          	
        	int carAngle = (heading >> 5 << 8) / 360 << 16 & 16777215;
	        this.carModel.carYaw =  carAngle;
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
    if ((super.clock - this.requestStartTime > 20000 ? 1 : 0) == 1) {
      this.requestFailed = true;
    } 

    if (this.currentMenu.menuKind == 21) {
      if (this.offlineMode) {
        int x = this.screenWidth - 56;
        int y = 56;
        int track = this.timesTableRally;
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
      } else if (this.responseReady) {
        int shown = 0;
        int x = this.screenWidth - 56;
        int y = 56;
        int highlightY = 0;
        if (this.recordCount > 0) {
          for (int row = 0; row < 5; row++) {
            String name = "";
            String rank = "";
            int highlighted = 0;
            if (this.currentMenu.menuKind == 21) {
              if (row < this.recordCount && this.recordNames[row] != null) {
                name = ellipsize(this.recordNames[row], 35, x, 0);
                rank = new StringBuffer().append(rank).append(this.recordIds[row]).toString();
                if (this.playerRank == this.recordIds[row]) {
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
            drawTile(148, 5, highlightY + (lineHeight >> 1) - ((short)(super.resourceTable[149] & 65535) >> 1));
            fillRectColor(0, highlightY, this.screenWidth, 1, 16777215);
            fillRectColor(0, highlightY + lineHeight - 1, this.screenWidth, 1, 16777215);
          } 
        } 

        if (this.playerRank == 0) {
          if (shown > 0) {
            this.font.drawWrapped(this.labels[96], 0, this.labels[96].length(), this.screenWidth - 16, this.screenWidth >> 1, y, 1, 0, -1, -1);
          }
        }
        else if (this.currentMenu.menuKind == 20) {
          formatNumber(this.labels[95], this.playerRank);
          this.font.drawWrapped(super.text, 0, super.text.length(), this.screenWidth - 16, centerX, y, 1, 0, -1, -1);
        } 

        if (shown == 0) {
          this.font.drawWrapped(this.labels[312], 0, this.labels[312].length(), this.screenWidth - 16, centerX, centerY - 16, 1, 0, -1, -1);
        }
      } else if (this.requestFailed || !this.canFetchScores) {
        this.font.drawText(this.labels[310], 0, this.labels[310].length(), centerX, centerY, 1);
      } else {
        this.font.drawText(this.labels[308], 0, this.labels[308].length(), centerX, centerY, 1);
      } 
    }

    if (this.currentMenu.menuKind == 22) {
      int textY = (this.screenHeight >> 1) - 15;

      int halfIconWidth = (short)(super.resourceTable[231] >> 16) >> 1;
      short iconHeight = (short)(super.resourceTable[231] & 65535);

      if (this.responseReady) {
        drawTile(230, (this.screenWidth >> 1) - halfIconWidth, textY - iconHeight - 5);
        formatString(this.labels[269], this.ratingResultText);
        this.font.drawWrapped(super.text, 0, super.text.length(), this.screenWidth - 16, this.screenWidth >> 1, textY, 1, 0, -1, -1);
      } else {
        drawTile(230, (this.screenWidth >> 1) - halfIconWidth, textY - iconHeight - 5);

        if (this.requestFailed) {
          this.font.drawText(this.labels[310], 0, this.labels[310].length(), centerX, centerY, 1);
        } else {
          this.font.drawText(this.labels[308], 0, this.labels[308].length(), centerX, centerY, 1);
        } 
      } 
    } 

    if (this.currentMenu.menuKind == 25) {
      int textY = (this.screenHeight >> 2) + 16;

      if (this.responseReady) {
        this.font.drawWrapped(this.message, 0, this.message.length(), this.screenWidth - 5, this.screenWidth / 2, textY, 1, 0, this.listOffset, this.listOffset + this.visibleRows);
        // blinking scroll markers when more text lies below or above
        if (this.listOffset + this.visibleRows + 1 < this.lineCount && (super.clock >> 9 & 0x1) == 1) {
          drawDownArrow(this.screenWidth >> 1, textY + this.visibleRows * 17);
        }
        if (this.listOffset > 0 && (super.clock >> 9 & 0x1) == 1) {
          drawUpArrow(this.screenWidth >> 1, textY - 4);
        }
      } else if (this.requestFailed) {
        this.font.drawText(this.labels[310], 0, this.labels[310].length(), centerX, centerY, 1);
      } else {
        this.font.drawText(this.labels[308], 0, this.labels[308].length(), centerX, centerY, 1);
      }
    }

    if (this.currentMenu.menuKind == 24) {
      if (this.responseReady) {
        int top = this.screenHeight >> 3;
        this.statsBestScore = this.statsBestScore.trim();

        if (this.statsBestScore.length() > 0) {
          int lineTotal = this.font.countLines(this.labels[313], 0, this.labels[313].length(), this.screenWidth - 16, this.screenWidth >> 1, top + 16, 1, 0);
          lineTotal++;
          this.font.drawWrapped(this.labels[313], 0, this.labels[313].length(), this.screenWidth - 16, this.screenWidth >> 1, top + 16, 1, 0, -1, -1);

          String text = new StringBuffer().append("").append(this.statsBestScore).toString();
          this.font.drawWrapped(text, 0, text.length(), this.screenWidth - 16, this.screenWidth >> 1, top + (lineTotal << 4), 1, 0, -1, -1);
        } else {
          this.font.drawWrapped(this.labels[257], 0, this.labels[257].length(), this.screenWidth - 16, this.screenWidth >> 1, centerY, 1, 0, -1, -1);
        } 
      } else if (this.requestFailed) {
        this.font.drawText(this.labels[310], 0, this.labels[310].length(), centerX, centerY, 1);
      } else {
        this.font.drawText(this.labels[308], 0, this.labels[308].length(), centerX, centerY, 1);
      } 
    }

    if (this.currentMenu.menuKind == 20) {
      if (this.offlineMode) {
        drawLocalScores();
      }
      else if (this.responseReady) {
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

            if (this.currentMenu.menuKind == 20) {
              if (row < this.recordCount && this.recordNames[row] != null) {
                name = ellipsize(this.recordNames[row], 35, x, 0);
                rank = new StringBuffer().append(rank).append(this.recordIds[row]).toString();
                score = new StringBuffer().append(score).append(this.recordScores[row]).toString();
                if (this.playerRank == this.recordIds[row]) {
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
            drawTile(148, 5, highlightY + (lineHeight >> 1) - ((short)(super.resourceTable[149] & 65535) >> 1));
            fillRectColor(0, highlightY, this.screenWidth, 1, 16777215);
            fillRectColor(0, highlightY + lineHeight - 1, this.screenWidth, 1, 16777215);
          } 
        } 

        if (this.playerRank == 0) {
          if (shown > 0) {
            this.font.drawWrapped(this.labels[96], 0, this.labels[96].length(), this.screenWidth - 16, this.screenWidth >> 1, y, 1, 0, -1, -1);
          }
        }
        else if (this.currentMenu.menuKind == 20) {
          formatNumber(this.labels[95], this.playerRank);
          this.font.drawWrapped(super.text, 0, super.text.length(), this.screenWidth - 16, centerX, y, 1, 0, -1, -1);
        } 

        if (shown == 0)
          this.font.drawWrapped(this.labels[312], 0, this.labels[312].length(), this.screenWidth - 16, centerX, centerY - 16, 1, 0, -1, -1); 
      } else if (this.requestFailed || !this.canFetchScores) {
        this.font.drawText(this.labels[310], 0, this.labels[310].length(), centerX, centerY, 1);
      } else {
        this.font.drawText(this.labels[308], 0, this.labels[308].length(), centerX, centerY, 1);
      } 
    }
  }


  private boolean checkGhostSave()
  {
    boolean missing = false;
    if (this.currentMenu == this.ghostMenu) {
      // the per-level bit records that the ghost file was already looked up
      if ((1 << this.level.typeId & this.ghostLookupFlags) > 0) {
        missing = (0x1000000 & this.ghostLookupFlags) != 0;
      }
      else {
        int typeId = this.level.typeId;
        String name = new String("FFF_Ghost");
        name = new StringBuffer().append(name).append(typeId).toString();
        name = new StringBuffer().append(name).append(".sav").toString();

        boolean found = false;
        String[] storeNames;
        if ((storeNames = RecordStore.listRecordStores()) != null) {
          for (int index = 0; index < storeNames.length; index++) {
            if (storeNames[index].compareTo(name) == 0) {
              found = true;
              break;
            }
          }
        }
        missing = !found;
        if (missing) {
          this.ghostLookupFlags |= 16777216;
        }
        this.ghostLookupFlags |= 1 << this.level.typeId;
      }
    }

    return !missing;
  }

	
	private void renderFrame() {
		if(suspended) {
			setClipBounds(0, 0, screenWidth, screenHeight);
			fillRectColor(0, 0, screenWidth, screenHeight, 0x000000);
			font.drawWrapped(labels[104], 0, labels[104].length(), screenWidth - 40, screenWidth >> 1, screenHeight >> 1, 5, 0, -1, -1);
			drawSoftKeyIcon(254, 0);
			return;
		}
		if(currentMenu.titleLabel == 6)
			if(checkDemoMode())
				return;

		boolean ghostMissing = !checkGhostSave();
		setClipBounds(0, 0, screenWidth, screenHeight);
		fillRectColor(0, 0, screenWidth, screenHeight, 0x000000);
		if(currentMenu == ghostMenu && ghostMissing)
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
					paintLoadingIcon();
					String creditsFile;
					switch(loadedLanguage) {
					case 0:
						creditsFile = "text_eng_credits.txt";
						break;

					case 1:
						creditsFile = "text_fre_credits.txt";
						break;

					case 2:
						creditsFile = "text_itl_credits.txt";
						break;

					case 3:
						creditsFile = "text_ger_credits.txt";
						break;

					case 4:
						creditsFile = "text_spn_credits.txt";
						break;

					default:
						creditsFile = "text_eng_credits.txt";
						break;
					}
					dimColor = defaultDimColor;
					brightColor = defaultBrightColor;
					System.gc();
					creditLines = new String[256];
					creditLineFlags = new int[256];
					creditLineCount = loadStrings(creditLines, creditsFile, 256);
					// upper bits hold the alignment flags of a line, the low byte its wrapped line count
					int flags = 0;
					creditRowCount = 1;
					for(int j = 0; j < creditLineCount; j++) {
						if((flags & 0x500) == 1280)
							flags &= -1281;
						if(creditLines[j].length() >= 2) {
							char c = creditLines[j].charAt(0);
							if(c == '\\') {
								boolean stripEscape = true;
								switch(creditLines[j].charAt(1)) {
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
									creditLines[j] = (new StringBuffer()).append("").append(midlet.getAppProperty("MIDlet-Name")).toString();
									stripEscape = false;
									break;

								case 'n':
									creditLines[j] = (new StringBuffer()).append("v").append(midlet.getAppProperty("MIDlet-Version")).toString();
									stripEscape = false;
									break;

								case 'v':
									creditLines[j] = (new StringBuffer()).append("").append(midlet.getAppProperty("MIDlet-Vendor")).toString();
									stripEscape = false;
									break;
								}
								if(stripEscape)
									creditLines[j] = creditLines[j].substring(2);
							}
						}
						flags &= -256;
						int wrappedLines;
						if((wrappedLines = font.countLines(creditLines[j], 0, creditLines[j].length(), screenWidth - 8, screenWidth / 2, 0, 1, 0)) < 1)
							wrappedLines = 1;
						creditRowCount += wrappedLines;
						flags |= wrappedLines;
						creditLineFlags[j] = flags;
					}

					creditsScrolling = true;
					pauseDialogShown = false;
					inputMode = 1;
					creditScrollOffset = 0;
					creditScrollRow = 0;
				}
				catch(Exception _ex) { }
			} else
			if(inputMode == 1) {
				drawCreditLines();
			} else
			if(showingText) {
				drawMenu(screenHeight);
				int textTop;
				if(currentMenu != helpMenu && currentMenu != mainGroup) {
					textTop = 54 + (short)(super.resourceTable[347] & 0xffff);
					textPageLines = ((screenHeight - 1) - 20 - textTop) / font.getLineHeight();
					textLineCount = font.countLines(currentText, 0, currentText.length(), screenWidth - (margin * 2), margin, textTop + (short)(super.resourceTable[235] & 0xffff), 0, 0);
					font.drawWrapped(currentText, 0, currentText.length(), screenWidth - (margin * 2), margin, textTop + (short)(super.resourceTable[235] & 0xffff), 0, 0, scrollPos, (scrollPos + textPageLines) - 1);
				} else {
					textTop = 1;
					textPageLines = (screenHeight - 60 - 1) / font.getLineHeight() - 1;
					if(currentText == labels[12]) {
						super.text = "";
						String appName = new String("");
						String appVersion = new String("");
						appName = (new StringBuffer()).append(appName).append(midlet.getAppProperty("MIDlet-Name")).toString();
						appVersion = (new StringBuffer()).append(appVersion).append(midlet.getAppProperty("MIDlet-Version")).toString();
						formatArgs(currentText, 2, appName, appVersion, null);
						font.drawWrapped(super.text, 0, super.text.length(), screenWidth - (margin * 2), screenWidth >> 1, 1 + (short)(super.resourceTable[235] & 0xffff), 1, 0, scrollPos, scrollPos + textPageLines - 1);
					} else
					if(currentText == labels[131])
						font.drawWrappedWithTags(currentText, 0, currentText.length(), screenWidth - (margin * 2), margin, 1 + (short)(super.resourceTable[235] & 0xffff), 0, 0, scrollPos, (scrollPos + textPageLines) - 1, 274);
					else
						font.drawWrapped(currentText, 0, currentText.length(), screenWidth - (margin * 2), margin, 1 + (short)(super.resourceTable[235] & 0xffff), 0, 0, scrollPos, (scrollPos + textPageLines) - 1);
				}
				if(scrollPos + textPageLines < textLineCount && (super.clock >> 9 & 1) == 1)
					drawDownArrow(screenWidth >> 1, textTop + textPageLines * font.getLineHeight() + 3);
				if(scrollPos > 0 && (super.clock >> 9 & 1) == 1)
					drawUpArrow(screenWidth >> 1, textTop);
				drawSoftKeyIcon(262, 1);
				if(scrollPos + textPageLines < textLineCount)
					drawSoftKeyIcon(254, 0);
				if(currentMenu == mainGroup) {
					largeFont.setColor(255, 255, 255);
					drawMenuItem(33);
				} else
				if(currentMenu == helpMenu) {
					largeFont.setColor(255, 255, 255);
					int labelIndex = currentMenu.children[currentMenu.marked].titleLabel;
					if(labelIndex == 108)
						labelIndex = 106;
					if(labelIndex == 107)
						labelIndex = 105;
					drawMenuItem(labelIndex);
				}
			} else {
				if(currentMenu == null)
					return;
				setClipBounds(0, 0, screenWidth, screenHeight);
				drawMenu(screenHeight);
				if(inputMode != 4 && inputMode != 5)
					paintCurrentScreen();
				int itemFlags = currentMenu.children[currentMenu.marked].actionFlags;
				setClipBounds(0, 0, screenWidth, screenHeight);
				if(currentMenu == nameEntryMenu) {
					drawSoftKeyIcon(254, 0);
					if(charPos >= 0)
						drawSoftKeyIcon(174, 1);
					else
					if(pendingBestTime <= 0)
						drawSoftKeyIcon(262, 1);
				} else
				if(currentMenu == optionsMenu && currentMenu.marked == 1)
					drawSoftKeyIcon(262, 1);
				else
				if(inputMode == 4 || currentMenu == confirmMenu) {
					drawSoftKeyIcon(254, 0);
					drawSoftKeyIcon(166, 1);
				} else
				if(currentMenu.children[currentMenu.marked].actionFlags != 0) {
					if(currentMenu.menuKind != 25 && currentMenu.menuKind != 24 && currentMenu.menuKind != 20 && currentMenu.menuKind != 21 && currentMenu.menuKind != 22 && currentMenu != pauseMenu && currentMenu != arcadeRallyMenu && currentMenu != championshipRallyMenu && !showingText) {
						drawSoftKeyIcon(254, 0);
						drawSoftKeyIcon(262, 1);
					}
					if(currentMenu == mainGroup && !showingText)
						drawSoftKeyIcon(258, 1);
					else
					if(currentMenu.menuKind == 22) {
						if(!isRequestPending())
							drawSoftKeyIcon(254, 0);
					} else
					if(currentMenu.menuKind == 20) {
						if(!isRequestPending() || offlineMode)
							if(resultsStage == 11 && currentMenu.menuKind == 20)
								drawSoftKeyIcon(254, 0);
							else
								drawSoftKeyIcon(262, 1);
					} else
					if(currentMenu.menuKind == 21) {
						if(!isRequestPending() || offlineMode)
							drawSoftKeyIcon(262, 1);
					} else
					if(currentMenu.menuKind == 24) {
						if(!isRequestPending())
							drawSoftKeyIcon(262, 1);
					} else
					if(currentMenu.menuKind == 25 && !isRequestPending())
						drawSoftKeyIcon(254, 0);
				} else
				if(currentMenu.menuKind == 25 || currentMenu.menuKind == 24 || currentMenu.menuKind == 20 || currentMenu.menuKind == 21 || currentMenu.menuKind == 22) {
					if(!isRequestPending())
						drawSoftKeyIcon(262, 1);
				} else
					drawSoftKeyIcon(262, 1);
				boolean showTitle = true;
				if(currentMenu.menuKind == 20 || currentMenu.menuKind == 24 || currentMenu.menuKind == 23 || currentMenu.menuKind == 22 || currentMenu.menuKind == 21)
					showTitle = true;
				else
				if(currentMenu.menuKind == 25)
					showTitle = false;
				if(inputMode == 4 || currentMenu == nameEntryMenu || currentMenu == confirmMenu)
					showTitle = false;
				if(showTitle) {
					largeFont.setColor(255, 255, 255);
					drawMenuItem(currentMenu.titleLabel);
				}
				int y = 31;
				int textX = screenWidth >> 1;
				if(currentMenu == hubMenu || currentMenu == ratingMenu || currentMenu == bestTimesMenu) {
					int listRows = currentMenu.childCount;
					if(listRows > 5)
						listRows = 5;
					int halfListHeight = 0;
					if(listRows > 1)
						halfListHeight = (listRows << 8) / 512 * 3584 >> 8;
					y = (screenHeight >> 1) - 10 - halfListHeight;
				}
				if(currentMenu == nameEntryMenu && inputMode != 5) {
					int titleY = screenHeight - largeFont.getLineHeight() >> 1;
					drawTile(230, screenWidth - (short)(super.resourceTable[231] >> 16) - (short)(super.resourceTable[230] >> 16) >> 1, titleY - 32);
					int titleWidth = largeFont.measureWidth(labels[6], 0, labels[6].length());
					textX = (screenWidth - titleWidth) >> 1;
					largeFont.drawText(labels[6], 0, labels[6].length(), screenWidth >> 1, titleY, 1);
					y = titleY + (largeFont.getLineHeight() + 2);
					fillRectColor(0, y, screenWidth, 1, 0xffffff);
					fillRectColor(0, y + font.getLineHeight() + 6, screenWidth, 1, 0xffffff);
					y += 3;
					font.setRgb(brightColor);
					String name = (new String(chars)).trim();
					int cursorIndex = name.length();
					font.setRgb(defaultBrightColor);
					font.drawText(name, 0, name.length(), screenWidth >> 1, y, 1);
					if(lastKeyTime > super.clock - 1000)
						cursorIndex--;
					if(cursorIndex < 0)
						cursorIndex = 0;
					if(cursorIndex >= 7) // the cursor stays under the last character of a full-length name
						cursorIndex = 7;
					int cursorOffset = font.measureWidth(name, 0, cursorIndex);
					if((super.clock >> 9 & 1) != 0) {
						fillRectColor((screenWidth + cursorOffset >> 1) - 1, y + font.getLineHeight(), 8, 1, 0xffffff);
					}
				}
				if(inputMode != 4 && (currentMenu == optionsMenu || currentMenu == pauseMenu) || currentMenu == helpMenu || currentMenu == hubMenu || currentMenu == ratingMenu || currentMenu == bestTimesMenu) {
					int visibleRows;
					if(currentMenu == bestTimesMenu)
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
					if(currentMenu == pauseMenu || currentMenu == optionsMenu || currentMenu == helpMenu || currentMenu == bestTimesMenu)
						y = 59;
					if((super.clock >> 9 & 1) == 1 && (currentMenu == bestTimesMenu || currentMenu == helpMenu)) {
						short arrowWidth = (short)(super.resourceTable[235] >> 16);
						int arrowX = screenWidth - arrowWidth - 2;
						if(firstVisibleIndex != 0)
							drawUpArrow(arrowX, y + 2);
						if(firstVisibleIndex + visibleRows < currentMenu.childCount && count > 0)
							if(currentMenu == bestTimesMenu)
								drawDownArrow(arrowX, (y + (visibleRows - 1) * 19) + 2);
							else
								drawDownArrow(arrowX, (y + (visibleRows - 1 << 4)) + 2);
					}
					for(int i = firstVisibleIndex; i < count && drawn < visibleRows && i < count; i++) {
						if(!currentMenu.children[i].enabled)
							continue;
						int labelIndex = currentMenu.children[i].titleLabel;
						if(currentMenu == bestTimesMenu)
							drawIcon(currentMenu.children[i].argument, 20, y);
						if(i != currentMenu.marked) {
							font.setRgb(dimColor);
							if(currentMenu == bestTimesMenu)
								font.drawText(labels[labelIndex], 0, labels[labelIndex].length(), 57, y, 0);
							else
								font.drawText(labels[labelIndex], 0, labels[labelIndex].length(), textX, y + 2, 1);
						} else {
							if(currentMenu == bestTimesMenu) {
								font.setRgb(brightColor);
								font.drawText(labels[labelIndex], 0, labels[labelIndex].length(), 57, y, 0);
							} else {
								largeFont.setRgb(brightColor);
								largeFont.drawText(labels[labelIndex], 0, labels[labelIndex].length(), textX, y, 1);
							}
							selectedY = y;
						}
						if(currentMenu == bestTimesMenu)
							y += 19;
						else
							y += 16;
						drawn++;
					}

					if(currentMenu == bestTimesMenu) {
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
						largeFont.setRgb(defaultBrightColor);
						int valueWidth = largeFont.measureWidth(value, 0, value.length());
						largeFont.drawText(value, 0, value.length(), valueX + (short)(super.resourceTable[239] >> 16), selectedY - 1, 0);
						if(super.soundLevel > 0) {
							font.getLineHeight();
							if((super.clock >> 8 & 1) == 1)
								drawTile(242, valueX, selectedY + 3);
						}
						if(super.soundLevel < 5 && (super.clock >> 8 & 1) == 1)
							drawTile(238, valueX + valueWidth + (short)(super.resourceTable[243] >> 16), selectedY + 3);
					}
				} else {
					int count = currentMenu.childCount;
					if(currentMenu.menuKind == 20 || currentMenu.menuKind == 24 || currentMenu.menuKind == 25 || currentMenu.menuKind == 22 || currentMenu.menuKind == 21)
						count = 0;
					if(inputMode == 4 || currentMenu == nameEntryMenu || currentMenu == confirmMenu)
						count = 0;
					for(int i = firstVisibleIndex; i < count; i++) {
						if(!currentMenu.children[i].enabled && currentMenu != arcadeRallyMenu && currentMenu != championshipRallyMenu) {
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
							if(currentMenu == arcadeRallyMenu || currentMenu == championshipRallyMenu) {
								int textWidth = largeFont.measureWidth(labels[currentMenu.children[i].titleLabel], 0, labels[currentMenu.children[i].titleLabel].length());
								int itemWidth = textWidth + (short)(super.resourceTable[185] >> 16);
								short lockWidth = (short)(super.resourceTable[267] >> 16);
								if(currentMenu.children[i].enabled) {
									largeFont.drawText(labels[currentMenu.children[i].titleLabel], 0, labels[currentMenu.children[i].titleLabel].length(), ((screenWidth - itemWidth) >> 1) + (short)(super.resourceTable[185] >> 16), rowY, 0);
									drawIcon(currentMenu.marked, ((screenWidth - itemWidth) >> 1) - 5, rowY - 1);
									drawSoftKeyIcon(254, 0);
									drawSoftKeyIcon(262, 1);
								} else {
									largeFont.drawText(labels[currentMenu.children[i].titleLabel], 0, labels[currentMenu.children[i].titleLabel].length(), (((screenWidth - itemWidth) - lockWidth) >> 1) + (short)(super.resourceTable[185] >> 16), rowY, 0);
									drawTile(266, (((screenWidth - itemWidth) - lockWidth) >> 1) + itemWidth, rowY - 1);
									drawIcon(currentMenu.marked, (((screenWidth - itemWidth) - lockWidth) >> 1) - 5, rowY - 1);
									drawSoftKeyIcon(262, 1);
								}
							} else {
								int textWidth;
								if((textWidth = largeFont.measureWidth(labels[currentMenu.children[i].titleLabel], 0, labels[currentMenu.children[i].titleLabel].length())) > screenWidth) {
									// labels wider than the screen scroll back and forth
									int scrollLimit = textWidth - (screenWidth - 30) >> 1 << 16;
									int scrolledX = (screenWidth >> 1) + (scrollOffset >> 16);
									largeFont.drawText(labels[currentMenu.children[i].titleLabel], 0, labels[currentMenu.children[i].titleLabel].length(), scrolledX, rowY, 1);
									int scrollDelta = (30 * menuFrameDelta << 16) / 1000;
									if(scrollForward) {
										scrollOffset += scrollDelta;
										if(scrollOffset > scrollLimit)
											scrollForward = !scrollForward;
									} else {
										scrollOffset -= scrollDelta;
										if(scrollOffset < -scrollLimit)
											scrollForward = !scrollForward;
									}
								} else {
									largeFont.drawText(labels[currentMenu.children[i].titleLabel], 0, labels[currentMenu.children[i].titleLabel].length(), screenWidth / 2, rowY, 1);
								}
							}
							if((super.clock >> 7 & 7) != 0 && inputMode != 4 && inputMode != 5 && inputMode != 6) {
								int arrowY = (screenHeight >> 1) + 8 - (short)(super.resourceTable[149] & 0xffff) - 4;
								if(currentMenu != mainGroup)
									arrowY = screenHeight / 3 + 2;
								drawTile(152, 2, arrowY);
								drawTile(148, (screenWidth - (short)(super.resourceTable[149] >> 16)) - 2, arrowY);
							}
						}
					}

				}
			}
		}
		if(inputMode == 4 || inputMode == 5 || inputMode == 6) {
			int top = (screenHeight >> 1) - 40;
			drawTile(230, screenWidth - (short)(super.resourceTable[231] >> 16) >> 1, top);
			int textY = top + ((short)(super.resourceTable[231] & 0xffff) + font.getLineHeight());
			font.drawWrapped(currentText, 0, currentText.length(), screenWidth - (margin * 2), screenWidth >> 1, textY, 1, 0, -1, -1);
			if(quitPromptShown && currentText == labels[100]) {
				drawTile(356, (screenWidth - 16) >> 1, (screenHeight >> 1) + 35);
				inputMode = 0;
			}
		}
		drawMenuScene();
		if(previewPending && previewLoadTime < timeElapsed) {
			drawTile(356, (screenWidth >> 1) - (short)(super.resourceTable[357] >> 16), (screenHeight >> 1) - (short)(super.resourceTable[357] & 0xffff));
			loadingIconShown = true;
		}
	}

	

	private void drawSeparator(int y) {
		int h = largeFont.getLineHeight();
		drawTile(148, 5, y + (h >> 1) - ((short)(super.resourceTable[149] & 0xffff) >> 1));
		fillRectColor(0, y, screenWidth, 1, 0xffffff);
		fillRectColor(0, y + h, screenWidth, 1, 0xffffff);
	}


	private void drawIcon(int icon, int x, int y) {
		switch(icon) {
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
		int y = screenHeight + (creditScrollOffset >> 8) - creditScrollRow * creditRowHeight;
		for(int j = 0; j < creditLineCount; j++) {
			int flags = creditLineFlags[j];
			boolean centred = (flags & 0x100) != 0;
			font.setRgb((flags & 0x400) != 0 ? brightColor : dimColor);
			font.drawWrapped(creditLines[j], 0, creditLines[j].length(), screenWidth - 8, centred ? screenWidth >> 1 : 4, y, centred ? 1 : 0, creditLineGap, -1, -1);
			y += (flags & 0xff) * creditRowHeight;
		}
	}

	private void drawLocalScores() {
		int x = (screenWidth - 28) - 28;
		int y = 56;
		for(int row = 0; row < 5; row++) {
			String name = new String(board.scoreNames[row]);
			String rank = new String("");
			String score = new String("");
			score = (new StringBuffer()).append(score).append(board.scores[row]).toString();
			rank = (new StringBuffer()).append(rank).append(row + 1).toString();
			String fittedName = ellipsize(name.trim(), 35, x, 0);
			String shown = fittedName;
			if(fittedName.length() <= 0) {
				shown = "-";
				score = "-";
			}
			fillRectColor(0, y, x, 14, (row & 1) == 0 ? 0x433F40 : 0);
			fillRectColor(x, y, (screenWidth - 1) - x, 14, (row & 1) == 0 ? 0x767374 : 0x454545);
			font.drawText(rank, 0, rank.length(), 25, y, 0);
			font.drawText(shown, 0, shown.length(), 35, y, 0);
			font.drawText(score, 0, score.length(), x + 28, y, 1);
			y += 14;
		}

	}


   private void setupArcadeCars() {
      this.actors[0].isPlayer = true;
      this.actors[0].disabled = false;
      this.actors[0].mass = 200;
      int[] carIds = new int[5];

      int n;
      for(n = 0; n < carIds.length; ++n) {
         carIds[n] = -1;
      }

      for(n = 0; n < 4; ++n) {
         this.actors[n].disabled = true;
      }

      if (carIds[0] == -1) {
         carIds[0] = this.board.selectedCar;
      }

      if (carIds[0] <= 255) {
         this.actors[0].renderer.setColors(this.board.carColors[carIds[0]]);
      } else {
         this.actors[0].renderer.resetColors(carIds[0]);
      }

      this.actors[0].renderer.loadCar(carIds[0] & 255, false, false, false);
      this.actors[0].setHandling(carIds[0] & 255);
      this.actors[0].isPlayer = true;
      this.actors[0].disabled = false;
      this.actors[0].mass = 200;

      for(n = 1; n < this.level.rivalCount + 1; ++n) {
         this.initActor(n, this.actors[n].nodeCount - 2);
      }

      for(n = 1; n < this.level.rivalCount + 1; ++n) {
         this.actors[n].isPlayer = false;
         this.actors[n].disabled = false;
         carIds[n] = this.aiTargets[n];
         if (carIds[n] == -1) {
            carIds[n] = Math.abs(this.random.nextInt()) % 2;
         }

         if (carIds[n] <= 255) {
            this.actors[n].renderer.resetColors(-1);
         } else {
            this.actors[n].renderer.resetColors(carIds[n]);
         }

         this.actors[n].renderer.loadCar(carIds[n] & 255, false, true, false);
         this.actors[n].setHandling(carIds[n] & 255);
         // opponents further back in the grid get a slightly higher speed share
         this.actors[n].baseSpeed = this.actors[n].baseSpeed * (256 - (4 - n << 3)) >> 8;
         int speedScale = 200;
         if (this.level.typeId == this.rallySpain) {
            speedScale = 220;
         } else if (this.level.typeId == this.rallyNorway) {
            speedScale = 200;
         } else if (this.level.typeId == this.rallyWales) {
            speedScale = 220;
         }

         this.actors[n].baseSpeed = this.actors[n].baseSpeed * speedScale >> 8;
         this.actors[n].cornerLimit = 4000;
         this.actors[n].accelRate = this.actors[n].accelRate * 13 >> 3;
         this.actors[n].rubberBand = 1000;
      }

   }


   private void loadRaceCars() {
      try {
         int spriteId = this.level.markerTableId;
         if (spriteId != -1) {
            this.markerPositions = super.tableFor(spriteId);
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
            this.actors[n].setTrack(this.pathPoints, this.pathLength, this.averageStep);
            this.actors[n].disabled = true;
            this.actors[n].setHandling(0);
            if (this.level.typeId != this.rallyNewZealand && this.level.typeId != this.rallyMexico) {
               if (this.level.typeId == this.rallyWales) {
                  this.actors[n].setSurface(3);
               } else if (this.level.typeId == this.rallyNorway) {
                  this.actors[n].setSurface(2);
               } else {
                  this.actors[n].setSurface(0);
               }
            } else {
               this.actors[n].setSurface(1);
            }
         }

         this.ghostActor.reset(-1);
         this.ghostActor.setTrack(this.pathPoints, this.pathLength, this.averageStep);
         this.scrollStep = this.actors[0].nodeCount / 3 + 1;
         if (this.level.gameType == 7) {
            int trackType = this.level.typeId;
            if (!this.board.game.demoMode) {
               GameScreen owner = this.board.game;
               owner.ghostSampleCount = 0;
               owner.ghostTime = 0;
               owner.ghostDuration = Integer.MAX_VALUE;
               String storeName = "FFF_Ghost" + trackType + ".sav";
               RecordStore store = null;

               try {
                  store = RecordStore.openRecordStore(storeName, false);
                  byte[] record;
                  if (store.getNumRecords() == 1 && (record = store.getRecord(1)) != null) {
                     // the first int is the format version
                     if (this.board.readInt(record, 0) == 1) {
                        owner.ghostSampleCount = this.board.readInt(record, 4);
                        owner.ghostTime = this.board.readInt(record, 8);
                        owner.ghostDuration = owner.ghostTime;
                        owner.ghostAnchorX = this.board.readInt(record, 12);
                        owner.ghostAnchorY = this.board.readInt(record, 16);
                        owner.ghostAnchorZ = this.board.readInt(record, 20);
                        // after the six header ints come the seven tracks, one byte per entry each
                        int pos = 24;

                        for(int n = 0; n < owner.ghostSampleCount; ++n) {
                           owner.dxTrack[n] = record[pos++];
                        }

                        for(int n = 0; n < owner.ghostSampleCount; ++n) {
                           owner.dyTrack[n] = record[pos++];
                        }

                        for(int n = 0; n < owner.ghostSampleCount; ++n) {
                           owner.dzTrack[n] = record[pos++];
                        }

                        for(int n = 0; n < owner.ghostSampleCount; ++n) {
                           owner.pitchTrack[n] = record[pos++];
                        }

                        for(int n = 0; n < owner.ghostSampleCount; ++n) {
                           owner.rollTrack[n] = record[pos++];
                        }

                        for(int n = 0; n < owner.ghostSampleCount; ++n) {
                           owner.yawTrack[n] = record[pos++];
                        }

                        for(int n = 0; n < owner.ghostSampleCount; ++n) {
                           owner.timeTrack[n] = record[pos++];
                        }
                     }
                  }
               } catch (RecordStoreFullException ex) {
                  owner.ghostSampleCount = 0;
                  owner.ghostTime = 0;
                  owner.ghostDuration = Integer.MAX_VALUE;
                  owner.storeFull = true;
               } catch (RecordStoreException ex) {
                  owner.ghostSampleCount = 0;
                  owner.ghostTime = 0;
                  owner.ghostDuration = Integer.MAX_VALUE;
               } finally {
                  if (store != null) {
                     try {
                        store.closeRecordStore();
                     } catch (Exception ex) {
                     }
                  }
               }
            }

            this.setupStageCars();
         } else {
            this.setupArcadeCars();
         }
      } catch (Exception ex) {
      }

   }


   private void clearTables() {
      this.markerCount = 0;
      if (this.markerPositions != null) {
         this.markerPositions = null;
      }

      this.markerState = null;
   }


   private void drawLoadingScreen() {
      this.setClipBounds(0, 0, this.screenWidth, this.screenHeight);
      this.fillRectColor(0, 0, this.screenWidth, this.screenHeight, 0);
      this.drawTile(270, 84 - (short)(super.resourceTable[271] >> 16) >> 1, 53 - (short)(super.resourceTable[271] & 0xffff) >> 1);
      int textY = (this.screenHeight >> 1) - 40;
      this.font.setColor(255, 255, 255);
      int frameWidth = (this.screenWidth * 205 >> 8) + 4;
      int barY = this.screenHeight - 16;
      int frameX = this.screenWidth - frameWidth >> 1;
      int barWidth = this.screenWidth * 205 >> 8;
      int fillY = barY + 1 + 1;
      int fillX = frameX + 1 + 1;
      if (316 == this.hintLabel) {
         this.font.drawWrappedWithTags(this.labels[this.hintLabel], 0, this.labels[this.hintLabel].length(), this.screenWidth - 40, this.screenWidth >> 1, textY, 1, 0, -1, -1, 274);
      } else {
         this.font.drawWrapped(this.labels[this.hintLabel], 0, this.labels[this.hintLabel].length(), this.screenWidth - 40, this.screenWidth >> 1, textY, 1, 0, -1, -1);
      }

      this.font.drawText(this.labels[97], 0, this.labels[97].length(), this.screenWidth >> 1, barY - this.font.getLineHeight(), 1);
      this.drawRectColor(frameX, barY, frameWidth, 8, 16777215);
      // progress: whole steps out of 7, plus the fraction of the current step
      int stepProgress = Math.max(0, this.loadStepProgress);
      this.drawRectColor(fillX, fillY, this.loadStep * barWidth / 7 + stepProgress * barWidth / 28672, 4, 16777215);
      this.fillRectColor(fillX, fillY, this.loadStep * barWidth / 7 + stepProgress * barWidth / 28672, 4, 16777215);
      if (this.loadStep < 0) {
         ++this.loadStep;
      }
   }


   private void startWorker() {
      this.dirty = false;
      this.pauseAfterLoad = false;
      this.paintLoadingIcon();
      this.loadStep = -1;
      this.loadStepProgress = -1;
      this.keyState = 0;
      this.hintLabel = 0;
      if (this.level.gameType == 0 && this.hintIndex == 2) {
         this.hintIndex = 3;
      }

      if (this.hintIndex == 3 && this.level.typeId != this.rallyFinland && this.level.typeId != this.rallyNewZealand && this.level.typeId != this.rallyWales) {
         this.hintIndex = 4;
      }

      switch(this.hintIndex) {
      case 0:
         this.hintLabel = 316;
         break;
      case 1:
         this.hintLabel = 317;
         break;
      case 2:
         this.hintLabel = 319;
         break;
      case 3:
         this.hintLabel = 321;
         break;
      case 4:
         this.hintLabel = 316;
      }

      this.hintIndex = (this.hintIndex + 1) % 5;
      Thread worker = new Thread(new ProgressTicker(this));
      worker.setPriority(Thread.MAX_PRIORITY);
      worker.start();
   }


   private void restartMenuMusic(boolean stopMidi) {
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


   private void stopSounds() {
      super.soundPlayer.stop();
   }


   private void loadModel(String name, int resourceId) {
      if (resourceId != -1 && name != null) {
         if (this.sceneryMeshes != null) {
            this.sceneryMeshes = null;
         }

         if (this.meshData != null) {
            this.meshData = null;
         }

         this.sceneryMeshes = this.loadMeshes(name, 0);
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


   private void setupStageCars() {
      this.actors[0].isPlayer = true;
      this.actors[0].disabled = false;
      this.actors[0].mass = 200;

      for(int n = 0; n < 4; ++n) {
         this.actors[n].disabled = true;
      }

      if (this.driverCars[0] < 0) {
         this.driverCars[0] = this.board.selectedCar;
      }

      if (this.driverCars[0] <= 255) {
         this.actors[0].renderer.setColors(this.board.carColors[this.driverCars[0]]);
         this.ghostActor.renderer.setColors(this.board.carColors[this.driverCars[0]]);
      } else {
         this.actors[0].renderer.resetColors(this.driverCars[0]);
      }

      this.actors[0].renderer.loadCar(this.driverCars[0] & 255, false, false, false);
      this.actors[0].setHandling(this.driverCars[0] & 255);
      this.actors[0].isPlayer = true;
      this.actors[0].disabled = false;
      this.actors[0].mass = 200;

      for(int n = 1; n < 6; ++n) {
         this.driverCars[n] = (n + this.driverCars[0]) % 6;
      }

      this.ghostActor.renderer.loadCar(this.driverCars[0], false, false, false);
      this.ghostActor.renderer.updateTexture(true);
      this.ghostActor.setHandling(this.driverCars[0] & 255);
      this.sampleCount = 0;
      this.recordTime = 0;
      this.sampleTime = 0;
      if (this.ghostSampleCount != 0 && this.ghostEnabled) {
         this.ghostActor.mass = 200;
         this.ghostActor.disabled = false;
         this.ghostActor.farVisible = false;
         this.ghostActor.stationary = false;
         this.ghostActor.ghostMode = true;
         this.ghostActor.replayIndex = 0;
         this.ghostTime = 0;
         this.ghostSampleTime = 0;
         this.ghostPosX = this.ghostAnchorX;
         this.ghostPosY = this.ghostAnchorY;
         this.ghostPosZ = this.ghostAnchorZ;
      }

   }


  private void updatePhysics(int delta)
  {
    if (this.pauseAfterLoad) {
      pauseGame();
      this.pauseAfterLoad = false;
    }
    int elapsed = delta;
    this.markerBlinkTime += elapsed;
    if (delta > 200) {
      delta = 200;
    }
    this.shakeTime -= delta;
    if (this.shakeTime < 0) {
      this.shakeTime = 0;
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
        this.cameraView++;
        if (this.cameraView >= 2) {
          this.cameraView = 0;
        }
      } else {
        this.cameraView = 0;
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
        Car car = this.allRacers[idx];
        car.playerDistance = Math.abs(car.posX - car.screen.carX) + Math.abs(car.posY - car.screen.carZ);
        if (car.farVisible) {
          car.playerDistance >>= 2;
        }
        car.pitch += car.pitchSpeed * delta;
        car.roll += car.rollSpeed * delta;
        if (car.contactCount >= 2) {
          car.yaw += car.yawSpeed * delta;
        } else {
          car.yaw += car.yawSpeed * delta >> 1;
        }
        if (car.tumbling) {
          car.tumblePitch += car.pitchSpeed * delta;
          car.tumbleYaw += car.yawSpeed * delta;
          if (Math.abs(car.tumblePitch) > Math.abs(16777216)) {
            car.tumbling = false;
            car.tumblePitch = 0;
            car.screen.cameraLocked = false;
          } else if (Math.abs(car.tumblePitch) > Math.abs(6553600)) {
            car.velZ -= 5000 * delta >> 10;
            if (car.height < 10) {
              car.velZ = 0;
            }
          } else {
            car.height += car.velZ * delta >> 10;
          }
          if (Math.abs(car.tumbleYaw) > Math.abs(16777216)) {
            car.tumbling = false;
            car.tumbleYaw = 0;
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
          this.rankedRacers[idx].reverseTimer = 0;
        }
      } else {
        if (this.actors[0].nearestNode < 2 && this.actors[0].wrongWay) {
          this.actors[0].placeAtNode(2);
          this.actors[0].placeWheels(2);
          this.actors[0].wrongWay = false;
        }
        if (this.level.gameType == 0) {
          if (this.animating) {
            this.countdownTimer += delta;
            if (this.spawnedOpponents <= this.actors[0].checkpointIndex && this.countdownTimer > 0) {
              int interval = 1000 / this.nodeSpacing;
              initActor(++this.spawnedOpponents, this.actors[0].nearestNode + interval);
            }
          }
        }
        for (int idx = 0; idx < 6; idx++) {
          if (!this.rankedRacers[idx].stationary) {
            this.allRacers[idx].updateFrame(delta, 65536 / delta);
          }
        }
      }
      for (int first = 0; first < 5; first++) {
        if (!this.rankedRacers[first].disabled && this.rankedRacers[first].hiddenTime <= 2000 && !this.rankedRacers[first].stationary) {
          for (int second = first + 1; second < 6; second++) {
            if (!this.rankedRacers[second].disabled && this.rankedRacers[second].hiddenTime <= 2000 && !this.rankedRacers[second].stationary && Math.abs(this.rankedRacers[first].posX - this.rankedRacers[second].posX) < 4000 && Math.abs(this.rankedRacers[first].posY - this.rankedRacers[second].posY) < 4000 && Math.abs(this.rankedRacers[first].posY - this.rankedRacers[second].posY) < 1000) {
              this.rankedRacers[first].collideWith(this.rankedRacers[second], delta, inverseDelta);
            }
          }
        }
      }
      for (int idx = 0; idx < 6; idx++) {
        if (!this.rankedRacers[idx].stationary) {
          this.allRacers[idx].simulate(delta, inverseDelta);
        }
      }
      if (this.baseTime > 15100) {
        for (int idx = 0; idx < 6; idx++) {
          Car car = this.allRacers[idx];
          if (car.ghostMode) {
            // follow the spline of the stored ghost path
            car.screen.ghostTime += delta;
            int nextPos;
            while (car.replayIndex < car.screen.pointCount - 2 && (nextPos = car.screen.ghostSampleTime + (car.screen.segmentSpan >> car.screen.splineLevel[car.replayIndex])) <= car.screen.ghostTime) {
              car.screen.ghostSampleTime = nextPos;
              car.replayIndex++;
            }
            int segStart = car.screen.ghostSampleTime;
            int seg;
            if ((seg = car.replayIndex) < car.screen.pointCount - 2) {
              int px0 = car.screen.splinePointX[seg] << 4;
              int py0 = car.screen.splinePointY[seg] << 4;
              if (seg >= 1) {
                px0 = car.screen.splinePointX[seg - 1] << 4;
                py0 = car.screen.splinePointY[seg - 1] << 4;
              }
              int px1 = car.screen.splinePointX[seg] << 4;
              int py1 = car.screen.splinePointY[seg] << 4;
              int px2 = car.screen.splinePointX[seg + 1] << 4;
              int py2 = car.screen.splinePointY[seg + 1] << 4;
              int px3 = car.screen.splinePointX[seg + 2] << 4;
              int py3 = car.screen.splinePointY[seg + 2] << 4;
              byte sh0 = 0;
              if (seg >= 1) {
                sh0 = car.screen.splineLevel[seg - 1];
              }
              byte sh1 = car.screen.splineLevel[seg];
              byte sh2 = car.screen.splineLevel[seg + 1];
              int pivotX = px1;
              int dx0 = px0 - pivotX;
              int dx1 = px1 - pivotX;
              int dx2 = px2 - pivotX;
              int dx3 = px3 - pivotX;
              int pivotY = py1;
              int dy0 = py0 - pivotY;
              int dy1 = py1 - pivotY;
              int dy2 = py2 - pivotY;
              int dy3 = py3 - pivotY;
              int tx0 = dx0 << sh0 >> sh1;
              int ty0 = dy0 << sh0 >> sh1;
              int tx1 = dx2 + (dx3 - dx2 << sh2 >> sh1);
              int ty1 = dy2 + (dy3 - dy2 << sh2 >> sh1);
              int frac;
              if ((frac = (car.screen.ghostTime - segStart << 14) / (car.screen.segmentSpan >> car.screen.splineLevel[seg])) > 16384) {
                frac = 16384;
              }
              int nx = pivotX + car.interpolate(tx0, dx1, dx2, tx1, frac);
              int ny = pivotY + car.interpolate(ty0, dy1, dy2, ty1, frac);
              car.posX = nx;
              car.posY = ny;
              car.velX = (car.posX - car.screen.lastPosX << 10) / delta;
              car.velY = (car.posY - car.screen.lastPosY << 10) / delta;
              car.yawSpeed = 0;
              car.screen.lastPosX = car.posX;
              car.screen.lastPosY = car.posY;
              int angleFrac = frac >> 6;
              byte ang0 = car.screen.splineHeading[seg];
              int angDiff;
              if ((angDiff = car.screen.splineHeading[seg + 1] - ang0) > 128) {
                angDiff -= 256;
              } else if (angDiff < -128) {
                angDiff += 256;
              }
              car.yaw = (ang0 << 8) + angDiff * angleFrac;
              car.yaw <<= 8;
            }
          } else if (car.replaying) {
            // play back the recorded path
            car.screen.ghostTime += delta;
            while (car.screen.ghostSampleTime + (car.screen.timeTrack[car.replayIndex] & 0xff) < car.screen.ghostTime && car.replayIndex < car.screen.ghostSampleCount - 2) {
              car.screen.ghostSampleTime += car.screen.timeTrack[car.replayIndex] & 0xff;
              car.screen.ghostPosX += car.screen.dxTrack[car.replayIndex];
              car.screen.ghostPosY += car.screen.dyTrack[car.replayIndex];
              car.screen.ghostPosZ += car.screen.dzTrack[car.replayIndex];
              car.replayIndex++;
            }
            car.screen.currentSegment = car.replayIndex;
            if (car.replayIndex >= 1 && car.screen.timeTrack[car.replayIndex - 1] != 0 && car.screen.timeTrack[car.replayIndex] != 0 && car.screen.timeTrack[car.replayIndex + 1] != 0) {
              int segA = car.screen.ghostSampleTime - (car.screen.timeTrack[car.replayIndex - 1] & 0xff);
              int segB = car.screen.ghostSampleTime;
              int segC;
              int segD = (segC = car.screen.ghostSampleTime + (car.screen.timeTrack[car.replayIndex] & 0xff)) + (car.screen.timeTrack[car.replayIndex + 1] & 0xff);
              int clampedTime;
              if ((clampedTime = car.screen.ghostTime) > segC) {
                clampedTime = segC;
              }
              int t0 = (clampedTime - segB << 14) / (segC - segB);
              int prevX = -car.screen.dxTrack[car.replayIndex - 1];
              int prevY = -car.screen.dyTrack[car.replayIndex - 1];
              int prevZ = -car.screen.dzTrack[car.replayIndex - 1];
              byte endX = car.screen.dxTrack[car.replayIndex];
              byte endY = car.screen.dyTrack[car.replayIndex];
              byte endZ = car.screen.dzTrack[car.replayIndex];
              byte nextDx = car.screen.dxTrack[car.replayIndex + 1];
              byte nextDy = car.screen.dyTrack[car.replayIndex + 1];
              byte nextDz = car.screen.dzTrack[car.replayIndex + 1];
              int beforeX = prevX * (segC - segB) / (segB - segA);
              int beforeY = prevY * (segC - segB) / (segB - segA);
              int beforeZ = prevZ * (segC - segB) / (segB - segA);
              int scaledNextDx = nextDx * (segC - segB) / (segD - segC);
              int scaledNextDy = nextDy * (segC - segB) / (segD - segC);
              int scaledNextDz = nextDz * (segC - segB) / (segD - segC);
              int afterX = scaledNextDx + endX;
              int afterY = scaledNextDy + endY;
              int afterZ = scaledNextDz + endZ;
              car.replayX = car.interpolate(beforeX << 8, 0, endX << 8, afterX << 8, t0) >> 3;
              car.replayY = car.interpolate(beforeY << 8, 0, endY << 8, afterY << 8, t0) >> 3;
              car.replayZ = car.interpolate(beforeZ << 8, 0, endZ << 8, afterZ << 8, t0) >> 3;
              int angleFrac = t0 >> 6;
              car.replayX += car.screen.ghostPosX << 5;
              car.replayY += car.screen.ghostPosY << 5;
              car.replayZ += car.screen.ghostPosZ << 5;
              byte pitch0 = car.screen.pitchTrack[car.replayIndex - 1];
              int dPitch;
              if ((dPitch = car.screen.pitchTrack[car.replayIndex] - pitch0) > 128) {
                dPitch -= 256;
              } else if (dPitch < -128) {
                dPitch += 256;
              }
              car.replayPitch = (pitch0 << 8) + dPitch * angleFrac;
              byte roll0 = car.screen.rollTrack[car.replayIndex - 1];
              int dRoll;
              if ((dRoll = car.screen.rollTrack[car.replayIndex] - roll0) > 128) {
                dRoll -= 256;
              } else if (dRoll < -128) {
                dRoll += 256;
              }
              car.replayRoll = (roll0 << 8) + dRoll * angleFrac;
              byte heading0 = car.screen.yawTrack[car.replayIndex - 1];
              int dHeading;
              if ((dHeading = car.screen.yawTrack[car.replayIndex] - heading0) > 128) {
                dHeading -= 256;
              } else if (dHeading < -128) {
                dHeading += 256;
              }
              car.replayYaw = (heading0 << 8) + dHeading * angleFrac;
              car.replayPitch <<= 8;
              car.replayRoll <<= 8;
              car.replayYaw <<= 8;
              if (car.replaying) {
                car.posX = car.replayX;
                car.posY = car.replayY;
                car.height = car.replayZ;
                car.pitch = car.replayPitch;
                car.roll = car.replayRoll;
                car.yaw = car.replayYaw;
                int earlyFrac = (car.screen.ghostTime - segB - 8 << 14) / (segC - segB);
                int lateFrac = (car.screen.ghostTime - segB + 8 << 14) / (segC - segB);
                if (earlyFrac > 16384) {
                  earlyFrac = 16384;
                }
                if (lateFrac > 16384) {
                  lateFrac = 16384;
                }
                int earlyX = car.interpolate(beforeX << 8, 0, endX << 8, afterX << 8, earlyFrac);
                int earlyY = car.interpolate(beforeY << 8, 0, endY << 8, afterY << 8, earlyFrac);
                int earlyZ = car.interpolate(beforeZ << 8, 0, endZ << 8, afterZ << 8, earlyFrac);
                int lateX = car.interpolate(beforeX << 8, 0, endX << 8, afterX << 8, lateFrac);
                int lateY = car.interpolate(beforeY << 8, 0, endY << 8, afterY << 8, lateFrac);
                int lateZ = car.interpolate(beforeZ << 8, 0, endZ << 8, afterZ << 8, lateFrac);
                car.velX = lateX - earlyX << 3;
                car.velY = lateY - earlyY << 3;
                car.velZ = lateZ - earlyZ << 3;
                car.velX = 0;
                car.velY = 0;
                car.velZ = 0;
                car.pitchSpeed = 0;
                car.rollSpeed = 0;
                car.yawSpeed = 0;
              }
            } else {
              car.replayX = car.screen.dxTrack[car.replayIndex] << 5;
              car.replayY = car.screen.dyTrack[car.replayIndex] << 5;
              car.replayZ = car.screen.dzTrack[car.replayIndex] << 5;
              car.replayPitch = car.screen.pitchTrack[car.replayIndex] << 16;
              car.replayRoll = car.screen.rollTrack[car.replayIndex] << 16;
              car.replayYaw = car.screen.yawTrack[car.replayIndex] << 16;
              if (car.replaying) {
                car.posX = car.replayX;
                car.posY = car.replayY;
                car.height = car.replayZ;
                car.pitch = car.replayPitch;
                car.roll = car.replayRoll;
                car.yaw = car.replayYaw;
                car.velX = 0;
                car.velY = 0;
                car.velZ = 0;
                car.pitchSpeed = 0;
                car.rollSpeed = 0;
                car.yawSpeed = 0;
              }
            }
          }
          // record the player's path as byte deltas
          if (!car.replaying && car.isPlayer) {
            car.screen.recordTime += delta;
            if (car.screen.sampleCount < 900) {
              if (car.screen.sampleCount == 0) {
                int sample = car.screen.sampleCount;
                car.screen.recordTimes[sample] = 0;
                car.screen.recordDx[sample] = 0;
                car.screen.recordDy[sample] = 0;
                car.screen.recordDz[sample] = 0;
                car.screen.recordPitch[sample] = (byte)(car.pitch >> 16);
                car.screen.recordRoll[sample] = (byte)(car.roll >> 16);
                car.screen.recordYaw[sample] = (byte)(car.yaw >> 16);
                car.screen.anchorX = car.posX >> 5;
                car.screen.anchorY = car.posY >> 5;
                car.screen.anchorZ = car.height >> 5;
                car.screen.sampleTime = 0;
                car.screen.sampleX = car.posX >> 5;
                car.screen.sampleY = car.posY >> 5;
                car.screen.sampleZ = car.height >> 5;
                car.screen.sampleCount++;
              }
              if (car.screen.recordTime - car.screen.sampleTime > 200) {
                int sample = car.screen.sampleCount;
                int dt = car.screen.recordTime - car.screen.sampleTime;
                int dxs = (car.posX >> 5) - car.screen.sampleX;
                int dys = (car.posY >> 5) - car.screen.sampleY;
                int dzs = (car.height >> 5) - car.screen.sampleZ;
                // split steps that do not fit into a byte
                while (dt > 255 || dxs < -128 || dxs > 127 || dys < -128 || dys > 127 || dzs < -128 || dzs > 127) {
                  int divisor = dt;
                  if (dt < Math.abs(dxs) << 1) {
                    divisor = Math.abs(dxs) << 1;
                  }
                  if (divisor < Math.abs(dys) << 1) {
                    divisor = Math.abs(dys) << 1;
                  }
                  if (divisor < Math.abs(dzs) << 1) {
                    divisor = Math.abs(dzs) << 1;
                  }
                  divisor++;
                  int chunkTime = (dt << 8) / divisor;
                  int chunkX = (dxs << 8) / divisor;
                  int chunkY = (dys << 8) / divisor;
                  int chunkZ = (dzs << 8) / divisor;
                  car.screen.sampleTime += chunkTime;
                  car.screen.sampleX += chunkX;
                  car.screen.sampleY += chunkY;
                  car.screen.sampleZ += chunkZ;
                  if (car.screen.sampleCount < 900) {
                    car.screen.recordTimes[sample] = (byte)chunkTime;
                    car.screen.recordDx[sample] = (byte)chunkX;
                    car.screen.recordDy[sample] = (byte)chunkY;
                    car.screen.recordDz[sample] = (byte)chunkZ;
                    car.screen.recordPitch[sample] = (byte)(car.pitch >> 16);
                    car.screen.recordRoll[sample] = (byte)(car.roll >> 16);
                    car.screen.recordYaw[sample] = (byte)(car.yaw >> 16);
                    car.screen.sampleCount++;
                    sample = car.screen.sampleCount;
                  }
                  dt = car.screen.recordTime - car.screen.sampleTime;
                  dxs = (car.posX >> 5) - car.screen.sampleX;
                  dys = (car.posY >> 5) - car.screen.sampleY;
                  dzs = (car.height >> 5) - car.screen.sampleZ;
                }
                if (car.screen.sampleCount < 900) {
                  car.screen.recordTimes[sample] = (byte)dt;
                  car.screen.recordDx[sample] = (byte)dxs;
                  car.screen.recordDy[sample] = (byte)dys;
                  car.screen.recordDz[sample] = (byte)dzs;
                  car.screen.recordPitch[sample] = (byte)(car.pitch >> 16);
                  car.screen.recordRoll[sample] = (byte)(car.roll >> 16);
                  car.screen.recordYaw[sample] = (byte)(car.yaw >> 16);
                  car.screen.sampleCount++;
                }
                car.screen.sampleTime = car.screen.recordTime;
                car.screen.sampleX = car.posX >> 5;
                car.screen.sampleY = car.posY >> 5;
                car.screen.sampleZ = car.height >> 5;
              }
            }
          }
        }
      }
    }

    int sprayDirt = 0;
    if (this.actors[0].lastGroundTime < 0) {
      if ((this.actors[0].wheels[0].contactSurface & 0x100) != 0) {
        sprayDirt = 1;
        if (this.actors[0].lastForwardSpeed < this.actors[0].baseSpeed >> 1) {
          sprayDirt = 0;
        }
      }
      if (sprayDirt == 1) {
        int px = (this.random.nextInt() & 0x4000) - 8192;
        int py = (this.random.nextInt() & 0x4000) - 8192;
        for (int wi = 0; wi < 2; wi++) {
          px = this.actors[0].posX + (this.actors[0].wheels[wi].contactX + px >> 8) >> 1;
          py = this.actors[0].posY - (this.actors[0].wheels[wi].contactY + py >> 8) >> 1;
          this.actors[0].spawnParticle(4, 120, px, py, (this.actors[0].wheels[wi].contactZ >> 8) + 15);
        }
      }
    }

    switch (this.level.gameType) {
    case 7:
      if (this.waypointIndex < this.waypointCount && this.level.waypointTableId != -1) {
        if ((this.waypointState & 1) != 0) {
          int dxw = this.waypoints[this.waypointIndex * 3] - this.actors[0].posX;
          int dyw = this.waypoints[this.waypointIndex * 3 + 1] - this.actors[0].posY;
          this.waypointDistance = Math.abs(dxw) + Math.abs(dyw) - ((Math.abs(dxw) < Math.abs(dyw) ? Math.abs(dxw) : Math.abs(dyw)) >> 1);
          if (this.waypointDistance < 6400) {
            this.waypointType = this.waypoints[this.waypointIndex * 3 + 2];
            this.waypointMeasure = 0;
            this.waypointState = 6;
          } else if (this.waypointDistance < 51200) {
            this.waypointState |= 16;
            this.waypointStall += delta;
          }
        } else {
          if ((this.waypointState & 2) != 0) {
            int dxw = this.waypoints[this.waypointIndex * 3] - this.actors[0].posX;
            int dyw = this.waypoints[this.waypointIndex * 3 + 1] - this.actors[0].posY;
            int dist = Math.abs(dxw) + Math.abs(dyw) - ((Math.abs(dxw) < Math.abs(dyw) ? Math.abs(dxw) : Math.abs(dyw)) >> 1);
            if (dist >= 6400) {
              this.waypointState ^= 2;
            }
          }
          if ((this.waypointState & 8) != 0) {
            int gain = 0;
            if (this.waypointType == 0) {
              gain = this.waypointMeasure * 2000 / 1200;
            } else if (this.waypointType == 1) {
              gain = this.waypointMeasure * 2000 / 100;
            } else if (this.waypointType == 2) {
              this.waypointMeasure = this.baseTime - this.waypointMeasure;
              if (this.waypointMeasure <= 10) gain = 180000;
              else gain = 1800000 / this.waypointMeasure;
            }
            this.level.stageScore += gain;
            super.text = "";
            super.text = new StringBuffer().append(super.text).append(gain).toString();
            this.waypointMeasure = 0;
            this.waypointState = 1;
            if (gain > 0) {
              showMessage(super.text, false);
            }
            this.waypointIndex++;
          } else {
            if (this.waypointType == 0) {
              if ((this.waypointState & 4) != 0) {
                if (this.actors[0].lastGroundTime == this.baseTime) {
                  if ((this.waypointState & 2) == 0) {
                    this.waypointState = 8;
                  }
                } else if (this.baseTime - this.actors[0].lastGroundTime > this.waypointMeasure) {
                  this.waypointMeasure = this.baseTime - this.actors[0].lastGroundTime;
                }
              }
            } else if (this.waypointType == 1) {
              if ((this.waypointState & 4) != 0) {
                this.waypointMeasure = this.actors[0].getSpeed();
                this.waypointState = 8;
              }
            } else if (this.waypointType == 2) {
              if ((this.waypointState & 4) != 0) {
                this.waypointMeasure = this.baseTime;
                this.waypointState ^= 4;
              }
              if ((this.waypointState & 2) == 0) {
                this.waypointState = 8;
              }
            }
          }
        }
      }
      if (this.gameMode != 5 && this.baseTime - 15100 > 360000) {
        setState(5);
      }
      if ((this.waypointState & 2) != 0) {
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
      if (this.actors[0].lapNumber >= this.level.laps) {
        finishRace();
      }
      break;
    case 0:
      if (this.gameMode == 1) {
        if (this.baseTime > 15100 && (this.cheatFlags & 8) == 0) {
          this.timeLeft -= delta;
        }
        if (this.timeLeft < 0) {
          this.timeLeft = 0;
          if (this.gameMode == 1) {
            endRace(false);
          }
        }
        for (int racer = 0; racer < this.level.rivalCount + 1; racer++) {
          int rank = 1;
          for (int other = 0; other < this.level.rivalCount + 1; other++) {
            if (racer != other) {
              int diff;
              if ((diff = this.actors[racer].nearestNode - this.actors[other].nearestNode) < 0) {
                rank++;
              } else if (diff == 0 && this.actors[racer].nodeFraction < this.actors[other].nodeFraction) {
                rank++;
              }
            }
          }
          this.actors[racer].racePosition = rank;
        }
        if (this.gameMode != 5 && this.gameMode != 6) {
          this.playerPosition = this.actors[0].racePosition;
        }
      }
      if (this.actors[0].lapNumber >= this.level.laps) {
        finishRace();
      }
      break;
    default:
      break;
    }

    if (this.gameMode == 1) {
      if (Math.abs(this.actors[0].lastForwardSpeed) < 3000) {}
    } else if ((this.gameMode == 4 || this.gameMode == 5) &&
      this.level.gameType == 7) {
      Car player;
      int wheel = (player = this.actors[0]).screen.random.nextInt() & 0x1;
      int jitterX = (player.screen.random.nextInt() & 0x4000) - 8192;
      int jitterY = (player.screen.random.nextInt() & 0x4000) - 8192;
      player.spawnParticle(2, 250, player.posX + (player.wheels[wheel].contactX + jitterX >> 8) >> 1, player.posY - (player.wheels[wheel].contactY + jitterY >> 8) >> 1, (player.wheels[wheel].contactZ >> 8) + 15);
    }
    this.baseTime += delta;
    this.lastDelta = delta;
    updateCameraYaw(delta);
  }


    final void endRace(boolean completed) {
        if (!completed) {
            if (spinDirection == 0) {
                spinAngle = 0;
                spinDirection = sideOfTrack();
            }
            setState(5);
            baseTime += 1000000;
            playerPosition = level.gameType == 7 ? 6 : 4;
            if ((cheatFlags & 0x40) != 0) {
                playerPosition = 1;
                return;
            }
            if ((cheatFlags & 0x80) != 0) {
                playerPosition = 2;
                return;
            }
            if ((cheatFlags & 0x100) != 0) {
                playerPosition = 3;
                return;
            }
            if ((cheatFlags & 0x200) == 0) return;
            playerPosition = 4;
            return;
        }
        if (level.restartCount < 0) level.restartCount = 0;
        baseTime = 6000;
        switch (level.gameType) {
            case 0:
            case 6:
            case 7: {
                playerPosition = 1;
                actors[0].lapNumber = level.laps;
                finishRace();
            }
            default: {
            }
        }
    }


    private void finishRace() {
        if (spinDirection == 0) spinDirection = sideOfTrack();
        if (finishTime == 0) {
            finishTime = baseTime;
            finishX = actors[0].posX;
            finishY = actors[0].posY;
            finishZ = actors[0].height;
        }
        if (cameraView == 1) cameraView = 2;
        level.hasShadow = true;
        if (gameMode != 4) {
            setState(4);
        }
    }


    private void resetCameraPreset() {
        if (!this.cameraReady) {
            return;
        }
        switch (this.cameraView) {
            case 0:
                presetDistance = -300;
                camTargetZ = 0;
                this.camLookY = -55;
                this.presetTilt = -372827;
                this.camPitch = 0;
                this.camRoll = 0;
                break;
            case 1:
                presetDistance = 0;
                camTargetZ = 0;
                this.camLookY = 490;
                this.presetTilt = 0;
                this.camPitch = 0;
                this.camRoll = 0;
                break;
            case 2:
                presetDistance = -200;
                camTargetZ = 0;
                this.camLookY = -350;
                this.presetTilt = -699050;
                this.camPitch = 0;
                this.camRoll = 0;
                break;
            default:
                break;
        }
        this.distanceOffset = this.presetDistance;
    }


    private void renderRace() {
        int rx;
        int rz;
        int rh;
        int carx;
        int carz;
        int distSq;
        updateCamera();
        setClipBounds(0, 0, this.screenWidth, this.screenHeight);
        int vw = ((short) (this.resourceTable[107] >> 16));
        int vh = ((short) (this.resourceTable[107] & 0xffff));
        setClipBounds(0, 0, this.screenWidth, this.screenHeight);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        this.viewTransform.set(this.cameraTransform);
        this.viewTransform.transpose();
        this.camera.getProjection(this.viewProjection);
        this.viewProjection.postMultiply(this.viewTransform);
        this.viewProjection.postTranslate(0.0f, 0.0f, -10000.0f);
        this.viewProjection.get(this.matrixBuffer);
        if (this.matrixBuffer[15] == 0.0f) {
            this.matrixBuffer[15] = lastHorizonY;
            this.matrixBuffer[7] = lastHorizonY;
        } else {
            lastHorizonY = this.matrixBuffer[7];
        }
        // screen row of the horizon, derived from the projected far point
        int horizonY = (int) ((1.0f + ((-this.matrixBuffer[7]) / this.matrixBuffer[15])) / 2.0f * this.screenHeight);
        int skyY = horizonY - (vh - this.level.skyHorizon);
        if (skyY > this.screenHeight >> 3) {
            skyY = this.screenHeight >> 3;
        } else if (skyY < (-(this.screenHeight >> 2))) {
            skyY = -(this.screenHeight >> 2);
        }
        if (skyY > 0) {
            fillRectColor(0, 0, this.screenWidth, skyY, this.level.skyColour);
        }
        // background tiles scroll with the camera yaw
        int col = (((this.cameraHeading + this.skyScroll) >> 8) * (vw * 6) >> 16) % vw;
        if (col > 0) {
            while (col > 0) {
                col -= vw;
            }
        }
        while (col < this.screenWidth) {
            drawTile(this.level.skyTile, col, skyY);
            col += vw;
        }
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        try {
            beginFrame();
            int numSegments = stripArrays.length;
            int start = allRacers[0].wheels[0].contactStrip;
            int end = start + 20;
            start -= 50;
            if (start < 0) {
                start = 0;
            }
            if (end > numSegments) {
                end = numSegments;
            }
            for (int i = start; i < end; i++) {
                this.graphics3D.render(this.vertexBuffer, stripArrays[i], appearances[stripTextures[i]], null);
            }
            if (meshData != null && sceneryMeshes != null) {
                this.baseTransform.setIdentity();
                int distLimit = (1 << 8) << 8;
                for (int meshIndex = 0; meshIndex < meshCount; meshIndex++) {
                    rx = meshData[meshIndex * 7 + 4];
                    rz = meshData[meshIndex * 7 + 5];
                    rh = meshData[meshIndex * 7 + 6];
                    carx = actors[0].posX;
                    carz = actors[0].posY;
                    distSq = ((carx - rx) >> 8) * ((carx - rx) >> 8) + (((carz - rz) >> 8) * ((carz - rz) >> 8));
                    if (distSq - rh < distLimit) {
                        this.graphics3D.render(sceneryMeshes[meshIndex], this.baseTransform);
                    }
                }
            }
            for (int j = 0; j < billboardCount; j++) {
                if ((billboardMeshIds[j] == 4 || billboardMeshIds[j] == 3) && billboardDistances[j] < 4096 && billboardMeshIds[j] < extraCountByVariant[level.variant] + entryCountByVariant[level.variant]) {
                    rx = billboardPlacements[j << 2];
                    rz = billboardPlacements[(j << 2) + 1];
                    rh = billboardPlacements[(j << 2) + 2];
                    int angle = billboardPlacements[(j << 2) + 3];
                    if (billboardMeshIds[j] != 0 || blinkOn) {
                        this.billboardTransform.setIdentity();
                        this.billboardTransform.postTranslate(rx * 0.00390625f, rh * 0.00390625f, rz * 0.00390625f);
                        this.billboardTransform.postRotate(angle * 2.1457672E-5f, 0.0f, 1.0f, 0.0f);
                        renderMesh(meshes[billboardMeshIds[j]], this.billboardTransform);
                    }
                }
            }
            if (actors[0].wrongWay) {
                for (int racer = 0; racer < 5; racer++) {
                    rankedRacers[racer].render();
                }
            } else {
                for (int racer = 4; racer > -1; racer--) {
                    rankedRacers[racer].render();
                }
            }
            for (int k = 1; k < level.rivalCount + 1; k++) {
                int engineLevel = actors[k].racePosition;
                if (allRacers[k].playerDistance < 25000) {
                    rx = allRacers[k].posX;
                    rh = allRacers[k].height;
                    rz = allRacers[k].posY;
                    carx = actors[0].posX;
                    carz = actors[0].posY;
                    distSq = ((Math.abs(rx - carx) + Math.abs(rz - carz)) >> 8);
                    distSq = (distSq * distSq);
                    distSq /= 4;
                    rh = distSq + 610 + rh;
                    this.baseTransform.setIdentity();
                    this.baseTransform.postTranslate(rx * 0.00390625f, rh * 0.00390625f, rz * 0.00390625f);
                    this.graphics3D.render(this.billboards[engineLevel - 1], this.baseTransform);
                }
            }
        } finally {
            this.graphics3D.releaseTarget();
        }
        setClipBounds(0, 0, this.screenWidth, this.screenHeight);
        switch (this.level.gameType) {
            case 0: {
                int arrowWidth = 0;
                int arrowHeight = 0;
                arrowWidth = ((short) (super.resourceTable[41] >> 16));
                arrowHeight = ((short) (super.resourceTable[41] & 0xffff));
                int arrowTextX = (this.screenWidth - 5 - arrowWidth) + GameConfig.positionOffsetX;
                int arrowTextY = 5 + (arrowHeight >> 1);
                int arrowX = arrowTextX + (arrowWidth >> 1);
                int arrowY = arrowTextY;
                drawTile(40, arrowTextX, 5);
                super.text = this.playerPosition + "/" + (this.level.rivalCount + 1);
                this.largeFont.drawText(super.text, 0, super.text.length(), arrowX, arrowY, 0x1 | 0x4);
                drawTimer(false);
                arrowWidth = ((short) (super.resourceTable[33] >> 16));
                arrowHeight = ((short) (super.resourceTable[33] & 0xffff));
                super.text = Integer.toString(this.timeLeft / 1000);
                setClipBounds(0, 0, this.screenWidth, this.screenHeight);
                drawTile(32, (this.screenWidth >> 1) - (arrowWidth >> 1) + GameConfig.timeLeftOffsetX, 5);
                this.largeFont.setColor(255, 255, 255);
                this.largeFont.drawWrapped(super.text, 0, super.text.length(), this.screenWidth, (this.screenWidth >> 1) + GameConfig.timeLeftOffsetX, 5 + (arrowHeight >> 1), 0x1 | 0x4, 0, -1, -1);
                break;
            }
            case 1: drawTimer(true); break;
            case 2: drawTimer(true); break;
            case 3: drawTimer(true); break;
            case 4: drawTimer(false); break;
            case 5: drawTimer(false); break;
            case 6: drawTimer(false); break;
            case 7: {
                int gaugeX = 0;
                int arrowWidth = 0;
                int arrowHeight = 0;
                arrowWidth = ((short) (super.resourceTable[57] >> 16));
                arrowHeight = ((short) (super.resourceTable[57] & 0xffff));
                gaugeX = (this.screenWidth - arrowWidth - 5) + GameConfig.damageOffsetX;
                int red = 0;
                int green = 0;
                if (this.actors[0].damagePoints >= 57600 && (super.clock & 511) <= 300) {
                    if (this.actors[0].damagePoints >= 76800) {
                        green = 0;
                        red = 255;
                    } else {
                        green = 0;
                        red = 0;
                    }
                } else if (this.actors[0].damagePoints <= 38400) {
                    green = 255;
                    red = (this.actors[0].damagePoints * 217) >> 15;
                    if (red > 255) {
                        red = 255;
                    } else if (red < 0) {
                        red = 0;
                    }
                } else {
                    green = 511 - ((this.actors[0].damagePoints * 217) >> 15);
                    red = 255;
                    if (green > 255) {
                        green = 255;
                    } else if (green < 0) {
                        green = 0;
                    }
                }
                fillRectColor(gaugeX + 3, 8, (arrowWidth - 3) - 3, (arrowHeight - 3) - 3, red << 16 | green << 8);
                drawTile(56, gaugeX, 5);
                drawTimer(false);
            }
        }
        setClipBounds(0, 0, this.screenWidth, this.screenHeight);
        if (this.gameMode == 1) {
            drawSoftKeyIcon(44, 0);
        }
        if (this.level.gameType == 0 || this.level.gameType == 7) {
            drawMarkers();
            if (this.actors[0].wrongWay && !this.actors[0].reversing) {
                if (this.wrongWaySince == 0) {
                    this.wrongWaySince = this.baseTime;
                } else if (this.baseTime - this.wrongWaySince > 1500) {
                    showMessage(this.labels[336], false);
                }
            } else if (this.wrongWaySince > 0) {
                this.wrongWaySince = 0;
            }
        }
        setClipBounds(0, 0, this.screenWidth, this.screenHeight);
        if (15100 - this.baseTime <= 0 && 15100 - this.baseTime > -1000) {
            drawStartLights(0);
        }
        if (this.baseTime < 15100) {
            if (this.level.dead && this.baseTime < 15100) {
                this.baseTime = 15100;
            }
            switch (this.level.gameType) {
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
                    drawStartLights(5 - counter);
                    if (!this.finishFlag) {
                        this.finishFlag = true;
                    }
                    break;
                }
                case 1: {
                    drawStartLights(5 - counter);
                    break;
                }
                case 2: {
                    drawStartLights(5 - counter);
                    break;
                }
                case 3: {
                    setClipBounds(0, 0, this.screenWidth, this.screenHeight);
                    drawStartLights(5 - counter);
                    break;
                }
                case 4: {
                    drawStartLights(5 - counter);
                    break;
                }
                case 5: {
                    drawStartLights(5 - counter);
                }
            }
        } else if (this.messageExpireTime > this.baseTime && this.gameMode == 1) {
            if (this.messageTile != -1) {
                setClipBounds(0, 0, this.screenWidth, this.screenHeight);
                if (this.messageBlink) {
                    if ((this.messageExpireTime - this.baseTime) % 1024 > 512) {
                        int btnWidth = ((short) (this.resourceTable[(this.messageTile + 1)] >> 16)) >> 1;
                        drawTile(this.messageTile, (this.screenWidth >> 1) - btnWidth, (this.screenHeight >> 2) + 10);
                    }
                } else {
                    short width = ((short) (this.resourceTable[(this.messageTile + 1)] >> 16));
                    int btnWidth = width >> 1;
                    drawTile(this.messageTile, (this.screenWidth >> 1) - btnWidth, (this.screenHeight >> 2) + 10);
                }
            } else if (this.messageText != null) {
                setClipBounds(0, 0, this.screenWidth, this.screenHeight);
                int textX = this.screenWidth >> 1;
                int textY = 5 + ((short) (this.resourceTable[57] & 0xffff)) + ((short) (this.resourceTable[3] & 0xffff));
                if (!this.messageBlink || (this.messageExpireTime - this.baseTime) % 1024 > 512) {
                    drawLabel(this.messageText, textX, textY);
                }
            } else {
                this.messageExpireTime = this.baseTime - 1;
            }
        } else if (this.messageExpireTime > 0) {
            clearMessage();
        }
        if ((this.cheatFlags & 2) != 0) {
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
            this.carY = this.actors[0].height;
        } else {
            this.carX = this.actors[0].posX;
            this.carZ = this.actors[0].posY;
            this.carY = this.actors[0].height;
        }
        if (this.cameraLocked) {
            return;
        }
        this.orbitAngle = this.actors[0].yaw;
        if (gameMode == 4) {
            this.orbitAngle = this.cameraHeading + (1 << 20);
        }
        if (this.actors[0].velX != 0 || this.actors[0].velY != 0) {
            this.orbitAngle = FixedMath.atan2(-this.actors[0].velX << 16, -this.actors[0].velY << 16) & 0xFFFFFF;
        } else {
            this.orbitAngle = this.actors[0].yaw;
        }
        this.orbitAngle &= 0xFFFFFF;
        this.cameraHeading &= 0xFFFFFF;
        // keep the camera yaw within half a turn of the target angle
        if (this.cameraHeading - this.orbitAngle > (1 << 23)) {
            this.cameraHeading -= (1 << 24);
        } else if (this.cameraHeading - this.orbitAngle < -(1 << 23)) {
            this.cameraHeading += (1 << 24);
        }
        if (this.baseTime < 15100) {
            this.cameraHeading = this.allRacers[0].yaw;
            this.orbitAngle = this.allRacers[0].yaw;
        } else {
            this.cameraHeading -= this.orbitAngle;
            int speed = (this.actors[0].velX * this.actors[0].velX + this.actors[0].velY * this.actors[0].velY) >> 16;
            int correction = speed * 80;
            int maxCorrection = 10000;
            if (!this.actors[0].reversing) {
                if (this.actors[0].impactTimer > 0) {
                    if (this.actors[0].impactTimer < 256) {
                        maxCorrection = 1250 + ((8750 * (256 - this.actors[0].impactTimer)) >> 8);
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
            if (this.cameraHeading > 0) {
                this.cameraHeading -= deltaTime * correction;
                if (this.cameraHeading < 0) {
                    this.cameraHeading = 0;
                }
            } else if (this.cameraHeading < 0) {
                this.cameraHeading += deltaTime * correction;
                if (this.cameraHeading > 0) {
                    this.cameraHeading = 0;
                }
            }
            this.cameraHeading += this.orbitAngle;
        }
        this.cameraHeading &= 0xFFFFFF;
    }


    // Angles are 24-bit fixed point; multiplying by 2.1457672e-05F turns them into degrees.
    private void updateCamera()
    {
        this.fovDegrees = 87.0F;

        if (this.baseTime < 15100)
        {
            this.cameraView = 0;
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

        if (this.cameraView != 1 && this.cameraView != 10 && this.baseTime > 10100)
        {
            // camera distance follows the car's speed
            this.cameraDistance = this.actors[0].lastForwardSpeed >> 5;
            if (this.cameraDistance < 200)
                this.cameraDistance = 200;
            else if (this.cameraDistance > 800)
                this.cameraDistance = 800;
            if (this.actors[0].boostTimer > 0)
                this.cameraDistance += (this.actors[0].boostTimer - 1500) / 50;

            this.cameraDistance += this.distanceOffset;
        }
        else
        {
            this.cameraDistance = this.distanceOffset;
        }

        int camOffX = FixedMath.sin(this.cameraHeading >> 8) * this.cameraDistance >> 14;
        int camOffZ = FixedMath.cos(this.cameraHeading >> 8) * this.cameraDistance >> 14;
        this.cameraTransform.setIdentity();
        this.cameraTransform.postTranslate(
            (this.carX + camOffX) * 0.00390625f,
            (this.carY + this.camLookY) * 0.00390625f,
            (this.carZ + camOffZ) * 0.00390625f);

        int rotX = this.presetTilt + this.actors[0].pitch;
        int rotY = 0;
        if (this.shakeTime > 0 && this.gameMode != 3)
        {
            // camera shake
            rotX += (this.random.nextInt() & 0xFFFF) - 32767;
            rotY += (this.random.nextInt() & 0xFFFF) - 32767;
        }

        if (this.cameraView == 1)
        {
            this.cameraHeading = this.actors[0].yaw;

            this.cameraTransform.postRotate(this.cameraHeading * 2.1457672e-05F, 0, 1, 0);
            this.cameraTransform.postRotate(rotX * 2.1457672e-05F, 1, 0, 0);
            this.cameraTransform.postRotate(0.0F, 0, 0, 1);
            this.cameraTransform.postRotate(rotY * 2.1457672e-05F, 0, 1, 0);
        }
        else
        {
            if (this.cameraView == 10)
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
                float blend = this.lastDelta / 1200.0f;
                rotX = rotX - 2097152;

                if (this.baseTime < 1500)
                {
                    this.cameraOffsetX = -800;
                    this.cameraOffsetY = 1000;
                    this.cameraOffsetZ = 700;
                    this.cameraPitch = -40;
                    this.cameraYaw = 230;
                    this.actors[0].posX += stepToward(this.actors[0].posX, fx, blend);
                    this.actors[0].posY += stepToward(this.actors[0].posY, fz, blend);
                    this.cameraTilt = rotX;
                    this.cameraTransform.setIdentity();
                    this.cameraTransform.postTranslate(fx * 0.00390625f, this.carY * 0.00390625f, fz * 0.00390625f);
                    this.cameraTransform.postRotate(this.cameraHeading * 2.1457672e-05F, 0.0f, 1.0f, 0.0f);
                    this.cameraTransform.postTranslate(this.cameraOffsetX * 0.00390625f, this.cameraOffsetY * 0.00390625f, this.cameraOffsetZ * 0.00390625f);

                    this.cameraTransform.postRotate(this.cameraYaw, 0.0f, 1.0f, 0.0f);
                    this.cameraTransform.postRotate((int)((this.cameraPitch << 24) / 360.0f) * 2.1457672e-05F, 1.0f, 0.0f, 0.0f);
                    this.presetDistance = (this.cameraYaw % 360 << 16) / 360 << 8;
                }
                else if (this.baseTime < 6000)
                {
                    this.cameraOffsetX += stepToward(this.cameraOffsetX, 500, blend);
                    this.cameraOffsetY += stepToward(this.cameraOffsetY, 700, blend);
                    this.cameraOffsetZ += stepToward(this.cameraOffsetZ, -600, blend);
                    this.cameraPitch += stepToward(this.cameraPitch, -40, blend);
                    this.cameraYaw += stepToward(this.cameraYaw, 130, blend);
                    this.actors[0].posX += stepToward(this.actors[0].posX, fx, blend);
                    this.actors[0].posY += stepToward(this.actors[0].posY, fz, blend);
                    this.cameraTransform.setIdentity();
                    this.cameraTransform.postTranslate(fx * 0.00390625f, this.carY * 0.00390625f, fz * 0.00390625f);
                    this.cameraTransform.postRotate(this.cameraHeading * 2.1457672e-05F, 0.0f, 1.0f, 0.0f);
                    this.cameraTransform.postTranslate(this.cameraOffsetX * 0.00390625f, this.cameraOffsetY * 0.00390625f, this.cameraOffsetZ * 0.00390625f);

                    this.cameraTransform.postRotate(this.cameraYaw, 0.0f, 1.0f, 0.0f);
                    this.cameraTransform.postRotate((int)((this.cameraPitch << 24) / 360.0f) * 2.1457672e-05F, 1.0f, 0.0f, 0.0f);
                    this.presetDistance = (this.cameraYaw % 360 << 16) / 360 << 8;
                }
                else if (this.baseTime < 6500)
                {
                    this.cameraOffsetX = 900;
                    this.cameraOffsetY = 300;
                    this.cameraOffsetZ = 0;
                    this.cameraPitch = 0;
                    this.cameraYaw = 90;
                    this.cameraTransform.setIdentity();

                    this.cameraTransform.postTranslate(fx * 0.00390625f, (this.carY + this.camLookY) * 0.00390625f, fz * 0.00390625f);

                    this.cameraTransform.postRotate(this.cameraHeading * 2.1457672e-05F, 0.0f, 1.0f, 0.0f);
                    this.cameraTransform.postTranslate(this.cameraOffsetX * 0.00390625f, this.cameraOffsetY * 0.00390625f, this.cameraOffsetZ * 0.00390625f);

                    this.cameraTransform.postRotate(this.cameraYaw, 0.0f, 1.0f, 0.0f);
                    this.cameraTransform.postRotate((int)((this.cameraPitch << 24) / 360.0f) * 2.1457672e-05F, 1.0f, 0.0f, 0.0f);
                    this.introYaw = 0;
                    this.dropOffset = 0;
                    this.liftOffset = 0;
                    this.liftDepth = 0;
                    this.cameraTilt = -486937;
                    this.presetDistance = (this.cameraYaw % 360 << 16) / 360 << 8;
                }
                else
                {
                    float fastBlend = blend * 1.654f;
                    this.cameraTransform.setIdentity();
                    this.cameraTransform.postTranslate(fx * 0.00390625f, (this.carY + this.camLookY) * 0.00390625f, fz * 0.00390625f);

                    this.introYaw = this.introYaw + stepToward(this.introYaw, -90, fastBlend);
                    this.dropOffset = this.dropOffset + stepToward(this.dropOffset, 0, fastBlend);
                    this.liftOffset = this.liftOffset + stepToward(this.liftOffset, 512, fastBlend);
                    this.liftDepth = this.liftDepth + stepToward(this.liftDepth, 1406, fastBlend);
                    this.cameraOffsetX += stepToward(this.cameraOffsetX, 0, fastBlend);
                    this.cameraOffsetY += stepToward(this.cameraOffsetY, 0, fastBlend);
                    this.cameraOffsetZ += stepToward(this.cameraOffsetZ, 0, fastBlend);

                    this.cameraTilt = -486937;
                    this.cameraPitch += stepToward(this.cameraPitch, (int)(this.cameraTilt * 2.1457672e-05F), fastBlend);

                    this.cameraTransform.postRotate(this.cameraHeading * 2.1457672e-05F, 0.0f, 1.0f, 0.0f);

                    // introYaw is already in degrees
                    this.cameraTransform.postRotate(this.introYaw, 0.0f, 1.0f, 0.0f);

                    this.cameraTransform.postTranslate(this.cameraOffsetX * 0.00390625f, this.cameraOffsetY * 0.00390625f, this.cameraOffsetZ * 0.00390625f);

                    this.cameraTransform.postRotate(this.cameraYaw, 0.0f, 1.0f, 0.0f);
                    this.cameraTransform.postRotate((int)((this.cameraPitch << 24) / 360.0f) * 2.1457672e-05F, 1.0f, 0.0f, 0.0f);

                    this.cameraTransform.postTranslate(0.0f, this.liftOffset * 0.00390625f, this.liftDepth * 0.00390625f);
                    this.presetDistance = (this.introYaw % 360 << 16) / 360 << 8;
                }

                if (this.lastDelta == 0)
                    this.lastDelta = 30;

                int inverseDelta = 65536 / this.lastDelta;
                this.actors[0].updateFrame(this.lastDelta, inverseDelta);
                this.actors[0].velX = 0;
                this.actors[0].velY = 0;
                this.actors[0].simulate(this.lastDelta, inverseDelta);
            }
            else
            {
                // in-game chase camera
                this.cameraYaw = 0;

                if (this.gameMode == 5)
                {
                    float spinBlend = this.lastDelta / 800.0f;

                    int spinStep = stepToward(this.spinAngle, 8912896, spinBlend);
                    this.spinAngle += spinStep;
                    if (this.spinDirection < 0)
                    {
                        this.cameraHeading += spinStep;
                        if (this.cameraHeading > 16777215)
                            this.cameraHeading = 0;
                    }
                    else
                    {
                        this.cameraHeading -= spinStep;
                        if (this.cameraHeading < 0)
                            this.cameraHeading = 16777215;
                    }
                }

                this.cameraTransform.postRotate(this.cameraHeading * 2.1457672e-05F, 0, 1, 0);
                this.cameraTransform.postRotate(this.cameraTilt * 2.1457672e-05F, 1, 0, 0);
                this.cameraTransform.postRotate(0.0F, 0, 0, 1);
                this.cameraTransform.postRotate(rotY * 2.1457672e-05F, 0, 1, 0);

                float heightFactor = 6.5f - this.fovDegrees / 87.0f;
                int lookAhead = (int)(heightFactor * 256.0f);

                // ground under the left rear side
                this.groundProbe.contactX = this.actors[0].wheels[2].contactX;
                this.groundProbe.contactY = this.actors[0].wheels[2].contactY;
                this.groundProbe.contactZ = this.actors[0].wheels[2].contactZ;
                this.groundProbe.contactTriangle = this.actors[0].wheels[2].contactTriangle;

                int sinY = FixedMath.sin(this.cameraHeading >> 8);
                int cosY = FixedMath.cos(this.cameraHeading >> 8);
                int sideX = -cosY;
                int sideZ = sinY;

                int tx = this.carX + (sinY * lookAhead >> 14);
                int tz = this.carZ + (cosY * lookAhead >> 14);
                tx += sideX * -300 >> 14;
                tz += sideZ * -300 >> 14;
                this.collisionMap.locateTriangle(tx << 8, -tz << 8, this.groundProbe);

                if (this.groundProbe.contactTriangle == -1)
                {
                    this.groundProbe.contactX = tx << 8;
                    this.groundProbe.contactY = -tz << 8;
                    this.groundProbe.contactZ = this.carY << 8;
                }

                int depth = ((this.groundProbe.contactX >> 8) - this.carX) * sinY + ((-this.groundProbe.contactY >> 8) - this.carZ) * cosY >> 14;
                int leftHeight = this.groundProbe.contactZ;

                // ground under the right rear side
                this.groundProbe.contactX = this.actors[0].wheels[3].contactX;
                this.groundProbe.contactY = this.actors[0].wheels[3].contactY;
                this.groundProbe.contactZ = this.actors[0].wheels[3].contactZ;
                this.groundProbe.contactTriangle = this.actors[0].wheels[3].contactTriangle;

                tx = this.carX + (sinY * lookAhead >> 14);
                tz = this.carZ + (cosY * lookAhead >> 14);
                tx -= sideX * -300 >> 14;
                tz -= sideZ * -300 >> 14;
                this.collisionMap.locateTriangle(tx << 8, -tz << 8, this.groundProbe);

                if (this.groundProbe.contactTriangle == -1)
                {
                    this.groundProbe.contactX = tx << 8;
                    this.groundProbe.contactY = -tz << 8;
                    this.groundProbe.contactZ = this.carY << 8;
                }

                int rightDepth = ((this.groundProbe.contactX >> 8) - this.carX) * sinY + ((-this.groundProbe.contactY >> 8) - this.carZ) * cosY >> 14;

                if (depth > rightDepth)
                    depth = rightDepth;

                int groundY = (leftHeight + this.groundProbe.contactZ) >> 9;
                int targetPitch;
                if (this.actors[0].contactCount >= 1)
                    targetPitch = this.presetTilt - FixedMath.atan2(groundY - this.carY << 8, depth << 8);
                else
                    targetPitch = this.presetTilt + this.actors[0].pitch;
                this.cameraTilt -= targetPitch;

                this.cameraTilt = (int)((long)this.cameraTilt * FixedMath.expFine(-this.lastDelta * 100) >> 16);
                this.cameraTilt += targetPitch;

                this.cameraTransform.postTranslate(0.0F, 2.0F, depth * 0.00390625f * 256.0F * 0.00390625f);

                if (this.resultsStage == 0 && this.gameMode == 4)
                {
                    // fixed camera near the finish, looking at the car
                    int node = this.actors[0].nodeCount - 8;
                    int nodeX = this.actors[0].trackNodes[node * 5] << 4;
                    int nodeZ = this.actors[0].trackNodes[node * 5 + 1] << 4;
                    this.collisionMap.locateTriangle(nodeX << 8, -nodeZ << 8, this.groundProbe);

                    int heading = FixedMath.atan2(-((this.actors[0].trackNodes[(node + 1) * 5] << 4) - nodeX) << 16,
                            -((this.actors[0].trackNodes[(node + 1) * 5 + 1] << 4) - nodeZ) << 16) & 16777215;

                    this.cameraTransform.setIdentity();
                    this.cameraTransform.postTranslate(this.finishX * 0.00390625f, this.finishZ * 0.00390625f, this.finishY * 0.00390625f);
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
                    this.cameraHeading = (FixedMath.atan2(dx << 16, dz << 16) & 16777215) - 8388608;

                    int cosYaw = FixedMath.cos(this.cameraHeading >> 8);
                    int sinYaw = FixedMath.sin(this.cameraHeading >> 8);
                    int forward = (int)(-(long)(sinYaw * dx) - cosYaw * dz) >> 14;
                    this.cameraTilt = (FixedMath.atan2(forward << 16, dy << 16) & 16777215) - 4194304;

                    this.cameraTransform.setIdentity();
                    this.cameraTransform.postTranslate(camX * 0.00390625f, camY * 0.00390625f, camZ * 0.00390625f);
                    this.cameraTransform.postRotate(this.cameraHeading * 2.1457672e-05F, 0, 1, 0);
                    this.cameraTransform.postRotate(-(this.cameraTilt * 2.1457672e-05F), 1, 0, 0);
                    if (this.baseTime - this.finishTime > 0)
                    {
                        if (this.actors[0].longSpeed > 400)
                            this.keyState |= 2;
                        else {
                            if (this.keyState != 0) this.keyState = 0;
                        }

                        if (this.baseTime - this.finishTime > 400)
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


    private void drawStartLights(int litCount)
    {
        short barW = (short) (super.resourceTable[71] >> 16);
        int posY = this.screenHeight >> 2;
        int x = (this.screenWidth >> 1) - (5 * barW >> 1);
        int tileX = x;

        for (int i = 0; i < 5; ++i)
        {
            if (i >= litCount)
                this.drawTile(70, tileX, posY);
            else
                this.drawTile(66, tileX, posY);

            tileX += barW;
        }
    }


    private void drawTimer(boolean finished)
    {
        int timerX = 5 + GameConfig.timerOffsetX;
        short timerHeight = (short) (super.resourceTable[37] & 65535);
        int timerMinus = 54;
        int timerW = (short) (super.resourceTable[37] >> 16) - timerMinus - 6;
        int letterX = timerX + (timerW >> 1);
        int letterY = 5 + (timerHeight >> 1) + 2;

        int time;
        if (finished)
        {
            if (this.baseTime > 15100)
                time = 0 - this.baseTime;
            else
                time = -15100;
        }
        else if (this.finishTimeMs > 0)
            time = this.finishTimeMs;
        else
            time = this.baseTime - 15000 - 100;

        int minutes = (time / 60000);
        int seconds = (time / 1000) % 60;
        int milliseconds = (time / 10) % 100;

        if (minutes < 0) minutes = 0;
        if (seconds < 0) seconds = 0;
        if (milliseconds < 0) milliseconds = 0;

        this.drawTile(36, timerX, 5);
        this.drawTile(60, timerX, 5 + timerHeight);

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
        short barTileWidth = (short)(super.resourceTable[61] >> 16);
        short barTileHeight = (short)(super.resourceTable[61] & 65535);
        int barBorder = 3;
        int barX = timerX + barBorder;
        int barY = 5 + timerHeight + barBorder;
        int sectionWidth = (barTileWidth - 6 - barBorder) / 4;
        int barHeight = barTileHeight - 6;
        int sectionLength;
        int sectionEnd;

        if (this.actors[0].checkpointIndex < 3)
            sectionEnd = this.checkpointNodes[this.actors[0].checkpointIndex];
        else
            sectionEnd = this.actors[0].nodeCount - 8;

        int sectionProgress = this.actors[0].nearestNode;

        if (this.actors[0].checkpointIndex > 0)
        {
            if (sectionEnd == 0)
                sectionEnd = this.actors[0].nodeCount - 8;

            sectionLength = sectionEnd - this.checkpointNodes[this.actors[0].checkpointIndex - 1];
            sectionProgress = sectionProgress - this.checkpointNodes[this.actors[0].checkpointIndex - 1];
            if (sectionProgress < 1)
                sectionProgress = 1;
        }
        else
        {
            sectionLength = sectionEnd - this.currentPiece;
            sectionProgress = sectionProgress - this.currentPiece;
        }

        this.fillRectColor(barX, barY, sectionWidth, barHeight, 0);
        this.fillRectColor(barX + 1 * (sectionWidth + 1), barY, sectionWidth, barHeight, 0);
        this.fillRectColor(barX + 2 * (sectionWidth + 1), barY, sectionWidth, barHeight, 0);
        this.fillRectColor(barX + 3 * (sectionWidth + 1), barY, sectionWidth, barHeight, 0);
        this.fillRectColor(barX + this.actors[0].checkpointIndex * (sectionWidth + 1), barY, (int)(sectionWidth * ((float)sectionProgress / sectionLength)), barHeight, 16777215);

        for (int section = 0; section < this.actors[0].checkpointIndex; ++section)
            if (this.sectionOnTime[section])
            {
                this.fillRectColor(barX + section * (sectionWidth + 1), barY, sectionWidth, barHeight, 65280);
            }
            else
            {
                this.fillRectColor(barX + section * (sectionWidth + 1), barY, sectionWidth, barHeight, 16711680);
            }

        if (this.gameMode == 4)
        {
            if (this.playerPosition == 1)
            {
                this.fillRectColor(barX + 3 * (sectionWidth + 1), barY, sectionWidth, barHeight, 65280);
            }
            else
            {
                this.fillRectColor(barX + 3 * (sectionWidth + 1), barY, sectionWidth, barHeight, 16711680);
            }
        }
    }


    private void drawMarkers()
    {
        if (!this.actors[0].wrongWay || this.actors[0].reversing)
        {
            short markerHeight = (short)(super.resourceTable[77] & 0xffff);
            short markerWidth = (short)(super.resourceTable[77] >> 16);
            int baseX = (this.screenWidth >> 1) - (markerWidth >> 1);
            int baseY = 5 + (short)(super.resourceTable[57] & 0xffff);
            int slideScale = 2048 / (this.screenWidth >> 1);

            if (this.markerBlinkTime > 400)
                this.markerBlinkTime = 0;

            for (int marker = this.markerCount - 1; marker > -1; --marker)
            {
                int markerX = this.markerPositions[marker * 3];
                int markerZ = this.markerPositions[marker * 3 + 1];
                int direction = this.markerPositions[marker * 3 + 2] >> 8;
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
                            if (this.markerBlinkTime < 300)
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
        this.messageTile = -1;
        this.messageBlink = blink;
        if (blink) {
            this.messageExpireTime = this.baseTime + 3000;
        }
        this.messageText = message;
    }



    private void clearMessage() {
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
        timeLeft += level.checkpointBonuses[actors[0].checkpointIndex];
        showMessage(labels[134], true);
        sectionOnTime[actors[0].checkpointIndex] = true;
    }


    final void showSplitTime() {
        int previousClock = this.lastClock;
        this.lastClock = baseTime - 15100;

        int delta = this.lastClock - previousClock;
        int expected = actors[0].checkpointIndex > 0 ? level.splitTimes[actors[0].checkpointIndex] - level.splitTimes[actors[0].checkpointIndex - 1] : level.splitTimes[actors[0].checkpointIndex];
        if (delta > expected) {
            sectionOnTime[actors[0].checkpointIndex] = false;
        } else {
            sectionOnTime[actors[0].checkpointIndex] = true;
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


    private void closePauseMenu() {
        releaseResource(270);
        releaseResource(230);
        releaseResource(246);
        releaseResource(234);
        releaseResource(166);
        gameMode = 2;
        stateFlags = 8192;
    }


    private void handleRaceEndKeys(int keys) {
        if (clock < 400) {
            return;
        }
        if (clock < 10000) {
            if (demoMode && resultsStage == 1) {
                return;
            }
        }
        if (resultsStage == 0) {
            if ((keys & 128) == 128 || (keys & 256) == 256 || (keys & 2097152) == 2097152) {
                if (level.gameType == 7) {
                    this.resultsStage = 7;
                } else {
                    int stageBit = 1 << this.level.typeId;
                    if ((this.beatenTracks & stageBit) != 0) {
                        this.resultsStage = 3;
                    } else {
                        if (this.level.requiredPlace >= this.playerPosition) {
                            this.resultsStage = 5;
                            this.beatenTracks |= 1 << this.level.typeId;
                            this.board.saveProfile();
                        } else {
                            this.resultsStage = 4;
                        }
                    }
                }
                return;
            }
        } else if (resultsStage == 7) {
            if ((keys & 128) == 128 || (keys & 256) == 256 || (keys & 2097152) == 2097152) {
                dragOffset = 0;
                clock = 0;
                unlockedCount = 0;
                while (thresholds[upgradeLevel + 1] <= totalScore) {
                    ++upgradeLevel;
                    ++unlockedCount;
                }

                if (ralliesCompleted == levelCount) {
                    dragOffset = 0;
                    clock = 0;
                    resultsStage = 6;
                    return;
                }
                if (unlockedCount > 0) {
                    this.soundPlayer.stop();
                    stopAllSounds();
                    loadSound(406);
                    if (this.soundLevel > 0) {
                        this.playSound(406, false);
                    }
                    if (upgradeLevel >= 9) {
                        upgradeLevel = 8;
                    }

                    resultsStage = 9;
                    board.saveProfile();
                    return;
                }
                resultsStage = 10;
                return;
            }
        } else if (resultsStage == 10) {
            if ((keys & 128) == 128 || (keys & 256) == 256 || (keys & 2097152) == 2097152) {
                dragOffset = 0;
                clock = 0;
                resultsStage = 6;
                return;
            }
        } else if (resultsStage == 9) {
            if ((keys & 128) == 128 || (keys & 256) == 256 || (keys & 2097152) == 2097152) {
                dragOffset = 0;
                clock = 0;
                resultsStage = 6;
                return;
            }
        } else if (resultsStage == 6) {
            if ((keys & 128) == 128 || (keys & 256) == 256 || (keys & 2097152) == 2097152) {
                dragOffset = 0;
                clock = 0;
                resultsStage = 8;
                return;
            }
        } else if (resultsStage == 8) {
            if (driverTimes[0] == 500000000) {
                if ((keys & 128) == 128 || (keys & 256) == 256 || (keys & 2097152) == 2097152) {
                    exitToMenu(4097);
                    setMenu(championshipRallyMenu);
                    return;
                }
            } else {
                if (ralliesCompleted == levelCount) {
                    if ((keys & 128) == 128 || (keys & 256) == 256 || (keys & 2097152) == 2097152) {
                        clock = 0;
                        resultsStage = 11;
                        return;
                    }
                } else {
                    if ((keys & 128) == 128 || (keys & 256) == 256 || (keys & 2097152) == 2097152) {
                        exitToMenu(4097);
                        setMenu(championshipRallyMenu);
                        if (offerScoreSubmit) {
                            askToSubmitScore(286);
                            return;
                        }
                        if (offerTimeSubmit) {
                            askToSubmitScore(279);
                        }
                        return;
                    }
                }
            }
        } else if (resultsStage == 3) {
            if ((keys & 64) == 64) {
                restartLevel();
            }
        } else if (resultsStage == 5) {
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
                boolean unlocked = false;
                if (driverTimes[0] != 500000000) {
                    if (arcadeUpgradeLevel < 9) {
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
                                arcadeUpgradeLevel++;
                                unlockedCount = 1;
                                unlocked = true;
                                break;
                            }
                            default: {
                                unlockedCount = 0;
                                break;
                            }
                        }
                    } else {
                        unlockedCount = 0;
                    }
                }
                if (unlocked) {
                    upgradeUnlocked = true;
                } else {
                    upgradeUnlocked = false;
                }
                resultsStage = 1;
                return;
            }
        } else if (resultsStage == 4) {
            if ((keys & 64) == 64) {
                pendingBestTime = 0;
                exitToMenu(4097);
            }
            if ((keys & 128) == 128 || (keys & 256) == 256 || (keys & 2097152) == 2097152) {
                restartLevel();
            }
            return;
        } else if (resultsStage == 1) {
            if ((keys & 64) == 64) {
                restartLevel();
            } else if ((keys & 128) == 128 || (keys & 256) == 256 || (keys & 2097152) == 2097152) {
                if (offerTimeSubmit) {
                    exitToMenu(4097);

                    setMenu(arcadeCarMenu);
                    askToSubmitScore(279);
                    return;
                }
                String enteredName = new String(board.nameBuffer);
                String driverName = new String(board.currentName);
                String entered = enteredName.trim();
                String driver = driverName.trim();
                int enteredLength = entered.length();
                int driverLength = driver.length();
                if (enteredLength > 0 || level.gameType == 7) {

                    if (enteredLength > 0) {
                        board.addTime(level.typeId, pendingBestTime, entered);
                    } else if (driverLength > 0) {
                        board.addTime(level.typeId, pendingBestTime, driver);
                    }
                    pendingBestTime = 0;
                    exitToMenu(4097);
                    setMenu(arcadeCarMenu);
                    return;
                }
                if (!onlineScoring) {
                    if (pendingBestTime > 0) {
                        exitToMenu(4097);
                        setMenu(nameEntryMenu);
                    } else {
                        pendingBestTime = 0;
                        exitToMenu(4097);
                        setMenu(arcadeCarMenu);
                    }
                }
            }
        } else if (resultsStage == 11) {
            if ((keys & 128) == 128 || (keys & 256) == 256 || (keys & 2097152) == 2097152) {

                resetTables();
                board.championshipScore = 0;
                board.saveProfile();
                updateMenuSelections();
                exitToMenu(4097);

                mainGroup.children[0].enabled = false;

                mainGroup.children[1].enabled = false;

                mainGroup.children[2].enabled = true;

                if (offerScoreSubmit) {
                    askToSubmitScore(286);
                    return;
                }
                if (offerTimeSubmit) {
                    askToSubmitScore(279);
                    return;
                }
                setMenu(topScoresMenu);
                currentMenu.menuKind = 20;
                currentMenu.parent = mainGroup;
            }
            return;
        }
        if ((keys & 128) == 128 || (keys & 256) == 256 || (keys & 2097152) == 2097152) {
            if (offerTimeSubmit) {
                exitToMenu(4097);
                setMenu(arcadeCarMenu);
                askToSubmitScore(279);
                return;
            }
            String enteredName = new String(board.nameBuffer);
            String entered = enteredName.trim();
            if (entered.length() > 0) {
                board.addTime(level.typeId, finishTimeMs, entered);
                exitToMenu(4097);
                if (level.gameType == 7) {
                    setMenu(mainGroup);
                } else {
                    setMenu(arcadeCarMenu);
                }
            } else if (pendingBestTime > 0 && !onlineScoring) {
                exitToMenu(4097);

                setMenu(nameEntryMenu);
            } else {
                exitToMenu(4097);
                if (level.gameType != 7) {
                    setMenu(arcadeCarMenu);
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
            int minOffset = -tableScrollMax;
            dragOffset -= 10;
            if (dragOffset < minOffset) {
                dragOffset = minOffset;
            }
        }
    }


    private void exitToMenu(int keys) {
        releaseResultImages();
        cheatFlags &= -3;

        cheatFlags &= -65;

        cheatFlags &= -129;

        cheatFlags &= -257;

        cheatFlags &= -513;

        paintLoadingIcon();
        switchState(4097);
    }


    private void updateRaceEnd(int delta) {
        if (gameMode == 5) {
            actors[0].yawSpeed = (int) (actors[0].velZ * 0.9f);
            for (int i = 0; i < 4; i++) {
                if (allRacers[i].contactCount < 1) continue;
                allRacers[i].velX = 0;
                allRacers[i].velY = 0;
                allRacers[i].velZ = 0;
                allRacers[i].throttle = 0;
            }
        }
        if (resultsStage == 0) {
            updatePhysics(delta);
            if (clock > 10000) {
                handleRaceEndKeys(128);
                clock = 0;
            }
        }
    }

    private void releaseResultImages() {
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
        releaseResultImages();
        if (level.needsReload > 0) {
            level.needsReload = 0;
            releaseTextures();
            if (pathPoints != null) {
                pathPoints = null;
            }
            if (pathPointsAlt != null) {
                pathPointsAlt = null;
            }
            System.gc();
            loadTrack(level.trackId);
            loadLevel(level.pathId, level.pathId);
        }
        stopSounds();
        clock = 0;
        baseTime = 0;
        finishTimeMs = 0;
        timeLeft = level.timeLimit;

        playerPosition = 4;

        allRacers[0].isPlayer = true;
        allRacers[0].lapNumber = 0;
        allRacers[0].nearestNode = 0;
        spawnedOpponents = 0;
        countdownTimer = 0;
        animating = true;
        scrollStep = actors[0].nodeCount / 3 + 1;
        level.hasShadow = false;
        for (int index = 1; index < 4; index++) {
            allRacers[index].disabled = true;
        }
        releaseSceneObjects();
        loadSceneObjects(level.placementsId);
        try {
            startWorker();
        } catch (Exception exception) {
        }
        hintLabel = 97;
        gameMode = 2;
        loadStep = 3;
        loadStepProgress = -1;
        level.stageScore = 0;
        lastClock = 0;
    }


    private void clearScreen() {
        setClipBounds(0, 0, screenWidth, screenHeight);
        fillRectColor(0, 0, screenWidth, screenHeight, 0);
    }


    private void dispatchKeys(int keys) {
        if (gameMode == 1) {
            this.inputTimer = 0;
            if ((keys & 128) == 128) {
                this.paintLoadingIcon();
                this.pauseGame();
            } else {
                this.keyState |= keys;
            }
        } else if (gameMode == 3) {
            if (clock < 400) {
                return;
            }
            if (this.inputMode == 4 && (keys & 128) == 128) {
                this.inputMode = 0;
            } else if (this.inputMode == 4 && (keys & 64) == 64) {
                this.inputMode = 0;
                this.pauseAction = 0;
            } else if ((keys & 64) == 64 && this.currentMenu == this.pauseMenu) {
                this.pauseAction = 2;
            } else if (this.currentMenu == this.pauseMenu && ((keys & 128) == 128 || (keys & 256) == 256 || (keys & 2097152) == 2097152)) {
                switch (this.currentMenu.marked) {
                    case 0: {
                        this.pauseAction = 2;
                        break;
                    }
                    case 1: {
                        this.showMessage(102);
                        this.pauseAction = 3;
                        break;
                    }
                    case 3: {
                        this.handleKeys(keys);
                        break;
                    }
                    case 4: {
                        this.showMessage(100);
                        this.pauseAction = 1;
                        break;
                    }
                }
            } else {
                this.handleKeys(keys);
            }
        } else if (gameMode == 7) {
            GameScreen screen;
            if ((keys & 128) == 128) {
                try {
                    screen = this;
                    screen.paintLoadingIcon();
                    screen.pauseGame();
                } catch (Exception exception) {
                }
            } else if ((keys & 64) == 64 || (keys & 256) == 256 || (keys & 2097152) == 2097152) {
                screen = this;
                screen.setState(0);
            }
        }

        if (gameMode == 4 || gameMode == 5 || gameMode == 6)
            handleRaceEndKeys(keys);
    }


    private void pauseGame() {
        keyState = 0;
        if (gameMode != 3) {
            modeBeforePause = gameMode;
        }
        if (gameMode == 2) {
            pauseAfterLoad = true;
        } else {
            setState(3);
        }
    }


  private void setState(int mode)
  {
    this.gameMode = (byte)mode;
    this.paintLoadingIcon();

    try
    {
      if (mode == 1)
      {
        this.clipAreaHeight = 1096;
        this.finishTime = 0;
        this.keyState = 0;
        this.lastDelta = 0;
        this.clearMessage();
        this.damage = 0;
        this.waypointIndex = 0;

        // Find the track node nearest to each checkpoint
        for (int i = 0; i < 3; i++)
        {
          int nearest;

          if (i >= this.checkpointCount)
          {
            nearest = 0;
          }
          else
          {
            nearest = 0;
            int nearestDistance = 500000000;
            int checkpointX = this.checkpointPositions[i * 3];
            int checkpointY = this.checkpointPositions[i * 3 + 1];

            for (int nodeIndex = 0; nodeIndex < this.actors[0].nodeCount; nodeIndex++)
            {
              int dx = checkpointX - (this.actors[0].trackNodes[nodeIndex * 5] << 4);
              int dy = checkpointY - (this.actors[0].trackNodes[nodeIndex * 5 + 1] << 4);
              int distSq = (dx >> 4) * (dx >> 4) + (dy >> 4) * (dy >> 4);

              if (nearestDistance > distSq)
              {
                nearest = nodeIndex;
                nearestDistance = distSq;
              }
            }
          }

          this.checkpointNodes[i] = nearest;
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
        this.loadTileImage(270, false);
        this.loadTileImage(230, false);
        this.loadTileImage(246, false);
        this.loadTileImage(234, false);
        this.loadTileImage(166, false);
        this.keyState = 0;
        this.clock = 0;
        this.helpMenu.marked = 0;
        this.pauseAction = 0;
        this.currentMenu = this.pauseMenu;
        this.currentMenu.marked = 0;
        this.showingText = false;
        this.gameState = 3;
        this.stopSounds();
        return;
      }

      if ((mode == 4) || (mode == 5) || (this.gameMode == 6))
      {
        this.level.restartCount += 1;

        if (this.gameMode == 5)
        {
          this.level.restartCount = 0;
        }

        this.clearTables();

        try
        {
          this.loadTileImage(148, false);
          this.loadTileImage(254, false);
          this.loadTileImage(166, false);
          this.loadTileImage(262, false);
          this.loadTileImage(258, false);
          this.loadTileImage(174, false);
          this.loadTileImage(270, false);
          this.loadTileImage(200, false);
          this.loadTileImage(196, false);
          this.loadTileImage(204, false);
          this.loadTileImage(212, false);
          this.loadTileImage(224, false);
          this.loadTileImage(192, false);
          this.loadTileImage(188, false);
          this.loadTileImage(184, false);
        }
        catch (Exception e) {}

        this.dirty = true;
        this.clock = 0;
        this.resultsStage = 0;
        this.keyState = 0;
        this.offerTimeSubmit = false;
        this.offerScoreSubmit = false;
        this.actors[0].throttle = 0;
        this.actors[0].boostTimer = 0;
        this.finishTimeMs = this.baseTime - 15100;
        this.formatTime(this.finishTimeMs);

        switch (this.level.gameType)
        {
          case 0:
            if ((this.gameMode == 5) || (this.gameMode == 6))
            {
              this.playerPosition = this.level.rivalCount + 1;
            }

          break;

          case 7:
          {
            int retired = 0;
            int stageRow = this.level.typeId * 6;
            int currentStage = this.level.typeId;

            if ((this.gameMode == 5) || (this.gameMode == 6))
            {
              retired = 1;
            }

            for (int driver = 1; driver < 6; driver++)
            {
              this.aiTargets[driver] = -1;
            }

            // Give each opponent a distinct random target in 1..5
            for (int driver = 1; driver < 6; driver++)
            {
              this.aiTargets[driver] = (Math.abs(this.random.nextInt()) % 5 + 1);
              int other = 0;

              while (other < 6)
              {
                if (((this.aiTargets[driver] == this.aiTargets[other]) && (other != driver)) || (this.aiTargets[driver] >= 6))
                {
                  this.aiTargets[driver] += 1;

                  if (this.aiTargets[driver] >= 6)
                  {
                    this.aiTargets[driver] = 1;
                  }

                  other = 1;
                  continue;
                }

                other++;
              }
            }

            if (retired != 0)
            {
              this.driverTimes[0] = 500000000;
            }
            else
            {
              this.driverTimes[0] = this.finishTimeMs;
            }

            for (int driver = 1; driver < 6; driver++)
            {
              this.driverTimes[driver] = this.level.rivalTimes[this.aiTargets[driver] - 1];
            }

            for (int driver = 0; driver < 6; driver++)
            {
              for (int other = driver + 1; other < 6; other++)
              {
                if (this.driverTimes[driver] == this.driverTimes[other])
                {
                  this.driverTimes[other] += 1;
                }
              }
            }

            int forcedPlace = -1;

            if ((this.cheatFlags & 0x40) != 0)
            {
              forcedPlace = 1;
            }
            else
            {
              if ((this.cheatFlags & 0x80) != 0)
              {
                forcedPlace = 2;
              }
              else
              {
                if ((this.cheatFlags & 0x100) != 0)
                {
                  forcedPlace = 3;
                }
                else
                {
                  if ((this.cheatFlags & 0x200) != 0)
                  {
                    forcedPlace = 4;
                  }
                }
              }
            }

            // A forced finishing position places the opponents around the player's time
            if (forcedPlace != -1)
            {
              retired = 0;
              this.driverTimes[0] = this.finishTimeMs;
              int driver;

              for (driver = 1; driver < forcedPlace; driver++)
              {
                this.driverTimes[driver] = (this.finishTimeMs - driver * 1000);
              }

              for (; driver < 6; driver++)
              {
                this.driverTimes[driver] = (this.finishTimeMs + driver * 1000);
              }
            }

            for (int driver = 0; driver < 6; driver++)
            {
              int place = 1;

              for (int other = 0; other < 6; other++)
              {
                if (this.driverTimes[driver] > this.driverTimes[other])
                {
                  place += 1;
                }
              }

              this.stageRanks[driver] = place;
            }

            if (retired == 0)
            {
              int updateStandings;

              if ((this.stageRanks[0] >= this.rankHistory[stageRow]) && (this.rankHistory[stageRow] != 0) && (this.rankHistory[stageRow] != -1) && (this.level.typeId != this.ralliesCompleted))
              {
                updateStandings = 0;
              }
              else
              {
                updateStandings = 1;
              }

              if (updateStandings == 1)
              {
                if (this.level.stageScore > this.levelScores[currentStage])
                {
                  this.levelScores[currentStage] = this.level.stageScore;
                }

                this.totalScore = 0;

                for (int stageIndex = 0; stageIndex < this.levelCount; stageIndex++)
                {
                  this.totalScore += this.levelScores[stageIndex];
                }

                for (int driver = 0; driver < 6; driver++)
                {
                  this.rankHistory[stageRow + driver] = this.stageRanks[driver];
                }

                this.playerPosition = this.rankHistory[stageRow];

                for (int driver = 0; driver < 6; driver++)
                {
                  this.driverPoints[driver] = 0;
                }

                for (int driver = 0; driver < 6; driver++)
                {
                  for (int stageIndex = 0; stageIndex < this.levelCount; stageIndex++)
                  {
                    int place;

                    if ((place = this.rankHistory[stageIndex * 6 + driver]) > 0)
                    {
                      this.driverPoints[driver] += pointTable[place];
                    }
                  }
                }

                for (int driver = 0; driver < 6; driver++)
                {
                  this.pointTotals[driver] = 0;
                }

                for (int driver = 0; driver < 6; driver++)
                {
                  for (int stageIndex = 0; stageIndex < this.levelCount; stageIndex++)
                  {
                    this.pointTotals[driver] += this.driverPoints[stageIndex * 6 + driver];
                  }
                }

                for (int driver = 0; driver < 6; driver++)
                {
                  this.standings[driver] = 500000000;
                }

                // Insertion sort of the six drivers by total points, highest first
                for (int driver = 0; driver < 6; driver++)
                {
                  for (int slot = 0; slot < 6; slot++)
                  {
                    if ((this.standings[slot] == 500000000) || (this.pointTotals[driver] > this.pointTotals[this.standings[slot]]))
                    {
                      for (int k = 5; k > slot; k--)
                      {
                        this.standings[k] = this.standings[(k - 1)];
                      }

                      this.standings[slot] = driver;

                      break;
                    }

                    continue;
                  }
                }
              }

              if (this.ralliesCompleted < this.level.typeId + 1)
              {
                this.ralliesCompleted = (this.level.typeId + 1);
              }

              if (this.ghostDuration > this.recordTime)
              {
                this.ghostDuration = this.recordTime;
                this.actors[0].saveGhost();
                this.ghostSampleTime = 0;
                this.ghostPosX = 0;
                this.ghostPosY = 0;
                this.ghostPosZ = 0;
                this.ghostPosX = this.ghostAnchorX;
                this.ghostPosY = this.ghostAnchorY;
                this.ghostPosZ = this.ghostAnchorZ;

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
                    byte[] data = new byte[size = 24 + this.board.game.ghostSampleCount * 7];
                    int pos = 0;
                    this.board.writeInt(data, 1, 0);
                    pos += 4;
                    this.board.writeInt(data, this.board.game.ghostSampleCount, 4);
                    pos += 4;
                    this.board.writeInt(data, this.board.game.ghostTime, 8);
                    pos += 4;
                    this.board.writeInt(data, this.board.game.ghostAnchorX, 12);
                    pos += 4;
                    this.board.writeInt(data, this.board.game.ghostAnchorY, 16);
                    pos += 4;
                    this.board.writeInt(data, this.board.game.ghostAnchorZ, 20);
                    pos += 4;

                    for (int i = 0; i < this.board.game.ghostSampleCount; i++)
                    {
                      data[pos++] = this.board.game.dxTrack[i];
                    }

                    for (int i = 0; i < this.board.game.ghostSampleCount; i++)
                    {
                      data[pos++] = this.board.game.dyTrack[i];
                    }

                    for (int i = 0; i < this.board.game.ghostSampleCount; i++)
                    {
                      data[pos++] = this.board.game.dzTrack[i];
                    }

                    for (int i = 0; i < this.board.game.ghostSampleCount; i++)
                    {
                      data[pos++] = this.board.game.pitchTrack[i];
                    }

                    for (int i = 0; i < this.board.game.ghostSampleCount; i++)
                    {
                      data[pos++] = this.board.game.rollTrack[i];
                    }

                    for (int i = 0; i < this.board.game.ghostSampleCount; i++)
                    {
                      data[pos++] = this.board.game.yawTrack[i];
                    }

                    for (int i = 0; i < this.board.game.ghostSampleCount; i++)
                    {
                      data[pos++] = this.board.game.timeTrack[i];
                    }

                    store.addRecord(data, 0, size);
                  }

                  this.board.game.storeFull = false;
                }
                catch (RecordStoreFullException e)
                {
                  this.board.game.storeFull = true;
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

                this.ghostTime = 0;
                this.sampleCount = 0;
                this.recordTime = 0;
                this.sampleTime = 0;
              }
              else
              {
                this.ghostDuration = this.recordTime;
                this.actors[0].saveGhost();
                this.ghostSampleTime = 0;
                this.ghostPosX = 0;
                this.ghostPosY = 0;
                this.ghostPosZ = 0;
                this.ghostPosX = this.ghostAnchorX;
                this.ghostPosY = this.ghostAnchorY;
                this.ghostPosZ = this.ghostAnchorZ;
                this.ghostTime = 0;
                this.sampleCount = 0;
                this.recordTime = 0;
                this.sampleTime = 0;
              }
            }

            break;
          }

          default:
            break;
        }

        this.soundPlayer.stop();

        if ((this.playerPosition == 1) && (this.gameMode != 5) && (this.gameMode != 6))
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

        this.pendingBestTime = 0;

        if ((this.gameMode != 5) && (this.gameMode != 6) && ((!this.offlineMode) || (!this.onlineScoring)))
        {
          this.pendingBestTime = 0;

          if (this.board.rankOf(this.level.typeId, this.finishTimeMs) >= 0)
          {
            if (this.finishTimeMs < 0)
            {
              this.finishTimeMs = 1;
            }

            this.pendingBestTime = this.finishTimeMs;
            String enteredName = new String(this.board.nameBuffer);
            String driverName = new String(this.board.currentName);
            String entered = enteredName.trim();
            String driver = driverName.trim();
            int enteredLength = entered.length();
            int driverLength = driver.length();

            if ((enteredLength > 0) || (this.level.gameType == 7))
            {
              if (enteredLength > 0)
              {
                this.board.addTime(this.level.typeId, this.pendingBestTime, entered);
              }
              else if (driverLength > 0)
              {
                this.board.addTime(this.level.typeId, this.pendingBestTime, driver);
              }
            }

            // a rally time is recorded above: no best time waits for a name
            if (this.level.gameType == 7)
            {
              this.pendingBestTime = 0;
            }
          }
        }

        if ((this.level.gameType == 7) && ((!this.offlineMode) || (!this.onlineScoring)) && (this.gameMode != 5) && (this.gameMode != 6))
        {
          int stageScore = 36000 - this.finishTimeMs / 10;
          int currentStage = this.level.typeId;

          if (stageScore > this.board.rallyScores[currentStage])
          {
            this.board.rallyScores[currentStage] = stageScore;
            this.board.championshipScore = 0;

            for (int i = 0; i < 16; i++)
            {
              this.board.championshipScore += this.board.rallyScores[i];
            }

            this.board.saveProfile();
          }

          int totalScore = this.board.championshipScore;
          String driverName = new String(this.board.currentName);

          if (this.ralliesCompleted == this.levelCount)
          {
            this.board.addScore(totalScore, driverName);
          }
        }

        if ((this.gameMode != 5) && (this.gameMode != 6))
        {
          this.pendingStageTime = this.finishTimeMs;

          if (this.onlineScoring)
          {
            this.offerTimeSubmit = true;
          }

          if (this.level.gameType == 7)
          {
            this.pendingChampionshipScore = this.board.championshipScore;

            if (this.onlineScoring)
            {
              this.offerScoreSubmit = true;
            }
          }
        }

        this.board.saveProfile();

        if (this.gameMode == 6)
        {
          this.clock = 0;
          this.resultsStage = 3;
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


  private void loadLevel(int pathResource, int altPathResource)
  {
    int handle = this.openResource(pathResource);
    this.pathLength = this.readShort(handle);
    this.pathPoints = new short[this.pathLength * 5];
    this.fillPath(this.pathPoints, this.pathLength, handle);

    short[] mainPath = this.pathPoints;
    int length = this.pathLength;
    int totalLength = 0;
    // Sum of approximate distances between consecutive path points
    for (int i = 0; i < length; ++i) {
      if (i + 1 < length) {
        int dx = mainPath[i * 5] - mainPath[(i + 1) * 5];
        int dz = mainPath[i * 5 + 1] - mainPath[(i + 1) * 5 + 1];
        if (dx < 0) {
          dx = -dx;
        }
        if (dz < 0) {
          dz = -dz;
        }
        int shorter;
        int longer;
        if (dx < dz) {
          shorter = dx;
          longer = dz;
        }
        else {
          shorter = dz;
          longer = dx;
        }
        int stepLength = 1007 * longer + 441 * shorter;
        if (longer < shorter << 4) {
          stepLength -= 40 * longer;
        }
        totalLength += stepLength + 512 >> 10;
      }
    }
    this.averageStep = totalLength / length;
    this.projectPath(this.pathPoints, this.pathLength);
    this.closeResource(pathResource);
    if (altPathResource != -1) {
      final int altStream = this.openResource(altPathResource);
      this.pathLengthAlt = this.readShort(altStream);
      this.pathPointsAlt = new short[this.pathLengthAlt * 5];
      this.fillPath(this.pathPointsAlt, this.pathLengthAlt, altStream);
      this.projectPath(this.pathPointsAlt, this.pathLengthAlt);
    }
    final short firstX = this.pathPoints[0];
    final short firstZ = this.pathPoints[1];
    final short secondX = this.pathPoints[4];
    final short secondZ = this.pathPoints[5];
    final int gapX = firstX - secondX >> 8;
    final int gapZ = firstZ - secondZ >> 8;
    this.nodeSpacing = (int)FixedMath.sqrt(gapX * gapX + gapZ * gapZ);
  }


  private void fillPath(final short[] points, final int count, final int handle) {
    for (int i = 0; i < count; ++i) {
      points[i * 5] = this.readShort(handle);
      points[i * 5 + 1] = (short)(-this.readShort(handle));
      points[i * 5 + 2] = this.readShort(handle);
      points[i * 5 + 3] = -1;
      points[i * 5 + 4] = 0;
    }
  }


  private void projectPath(final short[] points, final int count) {
    this.pathProbe.reset();
    int prevZ;
    int prevX = prevZ = -1;
    for (int i = 0; i < count; ++i) {
      if (prevX != this.pathProbe.contactX || prevZ != this.pathProbe.contactY) {
        this.pathProbe.reset();
      }
      final int pointX = points[i * 5] << 12;
      prevX = pointX;
      final int pointZ = -points[i * 5 + 1] << 12;
      prevZ = pointZ;
      this.collisionMap.locateTriangle(pointX, pointZ, this.pathProbe);
      points[i * 5 + 3] = this.pathProbe.contactTriangle;
    }
  }


	/**
	 * 주어진 파일에서 항목 정보를 읽어 들인다. resourceId가 -1이면 파일을 읽지 않는다.
	 */
	private void loadSceneObjects(int resourceId) {
		billboardCount = 0;
		extraCount = 0;
		entryCount = 0;

		if (resourceId != -1) {
			entryCount = this.readShort(openResource(resourceId));
			this.closeResource(resourceId);
		}

		// 읽을 항목이 없는 경우 처리
		if (entryCount == 0 && extraCount == 0) {
			billboardMeshIds = null;
			billboardPlacements = null;
			blinkState = null;
			return;
		}

		billboardCount = entryCount + extraCount;
		billboardMeshIds = new short[billboardCount];
		billboardPlacements = new int[billboardCount << 2];
		blinkState = new short[billboardCount];
		randomMode = random.nextInt() & 3;
		if (randomMode > 2) {
			randomMode = 2;
		}

		if (entryCount > 0) {
			int handle = openResource(resourceId);

			this.readShort(handle);
			int count = 0;
			char byte1, byte2, byte3, byte4;
			for (int i = 0; i < billboardCount; i++) {
				short meshIndex = this.readShort(handle);
				billboardMeshIds[count] = meshIndex;

				// 네 문자를 하위 바이트부터 쌓아 32비트 값을 만든다.
				byte1 = this.readChar(handle);
				byte2 = this.readChar(handle);
				byte3 = this.readChar(handle);
				byte4 = this.readChar(handle);
				int objectX = byte4 << 24 | byte3 << 16 | byte2 << 8 | byte1;

				byte1 = this.readChar(handle);
				byte2 = this.readChar(handle);
				byte3 = this.readChar(handle);
				byte4 = this.readChar(handle);
				int objectHeight = byte4 << 24 | byte3 << 16 | byte2 << 8 | byte1;

				byte1 = this.readChar(handle);
				byte2 = this.readChar(handle);
				byte3 = this.readChar(handle);
				byte4 = this.readChar(handle);
				int objectZ = byte4 << 24 | byte3 << 16 | byte2 << 8 | byte1;

				byte1 = this.readChar(handle);
				byte2 = this.readChar(handle);
				byte3 = this.readChar(handle);
				byte4 = this.readChar(handle);
				int objectAngle = byte4 << 24 | byte3 << 16 | byte2 << 8 | byte1;

				// 두번째와 세번째 값은 자리를 바꿔 저장한다.
				billboardPlacements[(count << 2)] = objectX;
				billboardPlacements[(count << 2) + 1] = objectZ;
				billboardPlacements[(count << 2) + 2] = objectHeight;
				billboardPlacements[(count << 2) + 3] = objectAngle;
				blinkState[count] = -1;
				count++;
			}
			billboardCount = count;

			entryCount = entryCountByVariant[level.variant];
			extraCount = extraCountByVariant[level.variant];
			this.readShort(handle);
			this.closeResource(resourceId);
		}

		windowTextures = new int[1];
		for (int i = 0; i < 1; i++)
			windowTextures[i] = -1;
		this.billboardDistances = new int[this.billboardCount];
	}


	/**
	 * 로딩한 항목 정보를 메모리에서 해제한다.
	 */
	private void releaseSceneObjects() {
		billboardCount = 0;

		if (billboardMeshIds != null) {
			billboardMeshIds = null;
		}
		if (billboardPlacements != null) {
			billboardPlacements = null;
		}
		if (blinkState != null) {
			blinkState = null;
		}
		if (windowTextures != null) {
			windowTextures = null;
		}
		if (billboardDistances != null) {
			billboardDistances = null;
		}
	}


	/**
	 * Key를 처리한다.
	 * @param cheat Key
	 */
	private void applyRaceCheat(int cheat) {
		if ((cheat == 3) || (cheat == 19)) {
			this.endRace(true);
			return;
		} else if (((cheat == 4)
				|| (cheat == 20)
				|| (cheat == 21)
				|| (cheat == 22))) {
			this.endRace(false);
			return;
		} else if (cheat == 10) {
			if (actors[0].isPlayer) {
				actors[0].yaw -= 8388608;
				actors[0].yaw &= 16777215;
				actors[0].yaw += 8388608;
				actors[0].isPlayer = false;
				this.cheatFlags |= 2;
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
		this.arcadeUpgradeLevel = 0;
		this.cursorOffset = 0;
	}



	/**
	 * 테이블을 초기화한다.
	 */
	final void resetTables() {
		for (int i = 0; i < levelCount * 6; i++) {
			this.rankHistory[i] = -1;
		}
		for (int i = 0; i < levelCount; i++) {
			this.levelScores[i] = 0;
		}
		for (int i = 0; i < 6; i++) {
			this.driverCars[i] = -1;
		}
		this.ralliesCompleted = 0;
		this.upgradeLevel = 0;
	}


	/**
	 * 주어진 폭에 맞도록 문자열을 잘라 "..."을 붙인다.
	 */
	private String ellipsize(String string, int left, int right, int font) {
		int size = string.length();
		int textWidth = 0;
		int ellipsisWidth = 0;
		//Measure the string and "..." with the given font.
		switch (font) {
		case 0:
			textWidth = this.font.measureWidth(string, 0, size);
			ellipsisWidth = this.font.measureWidth("...", 0, 3);
			break;
		case 1:
			textWidth = largeFont.measureWidth(string, 0, size);
			ellipsisWidth = largeFont.measureWidth("...", 0, 3);
			break;
		case 2:
			textWidth = largeFont.measureWidth(string, 0, size);
			ellipsisWidth = largeFont.measureWidth("...", 0, 3);
			break;
		default:
			break;
		}
		String shortened = new String(string);
		/*
		 * If the string is wider than the given range, shorten it until it fits
		 * together with the appended "...".
		 */
		if (textWidth > right - left) {
			while (textWidth + ellipsisWidth > right - left) {
				//Drop the last character and measure again.
				size = (shortened = shortened.substring(0, size - 1)).length();

				switch (font) {
				case 0:
					textWidth = this.font.measureWidth(string, 0, size);
					continue;
				case 1:
					textWidth = largeFont.measureWidth(string, 0, size);
					continue;
				case 2:
					textWidth = largeFont.measureWidth(string, 0, size);
					continue;
				default:
					continue;
				}
			}

			String string1 = new StringBuffer().append(shortened).append("...").toString();
			return string1;
		}
		return shortened;
	}


	final int accelUpgrade(int gameType) {
		int y = 0;
		int x = 0;
		if (gameType == 7) {
			y = this.upgradeLevel / 3;
			x = this.upgradeLevel % 3;
		} else {
			y = this.arcadeUpgradeLevel / 3;
			x = this.arcadeUpgradeLevel % 3;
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


	final int brakeUpgrade(int gameType) {
		int y = 0;
		int x = 0;
		if (gameType == 7) {
			y = this.upgradeLevel / 2;
			x = this.upgradeLevel % 3;
		} else {
			y = this.arcadeUpgradeLevel / 3;
			x = this.arcadeUpgradeLevel % 3;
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


	final int gripUpgrade(int gameType) {
		int y = 0;
		int x = 0;
		if (gameType == 7) {
			y = this.upgradeLevel % 3;
			x = this.upgradeLevel;
		} else {
			y = this.arcadeUpgradeLevel % 3;
			x = this.arcadeUpgradeLevel / 3;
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
	private void drawMenuItem(int labelId) {
		int height = font.getLineHeight() + 2;

		// 두 줄 이내로 들어가고 폭이 시작 위치와 다를 때까지 시작 위치를 옮긴다.
		int left = 20;
		while ((this.largeFont.countLines(
				this.labels[labelId], 0, this.labels[labelId].length(),
				left, screenWidth - left - 10, screenHeight - height - 25, 4, 0) > 2)
				|| (this.largeFont.measureWrapWidth(
						this.labels[labelId], 0, this.labels[labelId].length(),
						left, screenWidth - left - 10, screenHeight - height - 25, 4, 0) == left)) {
			left++;
		}

		this.largeFont.drawWrapped(
				this.labels[labelId], 0, this.labels[labelId].length(),
				left, screenWidth - left - 10, screenHeight - height - 25, 4, 0, -1, -1);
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
	 * @param alert ALERT Flag
	 */
	public final void setMessage(String message, boolean alert) {
		this.registrationMessage=message;
		if(alert)
		{
			this.entryState=3;
		}
		else
		{
			if (this.registrationMessage != null) {
				this.lineCount = this.font.countLines(
						this.registrationMessage, 0, this.registrationMessage.length(),
						screenWidth - 5, screenWidth / 2, (this.screenHeight >> 1) - 32, 1, 0);
				this.listOffset = 0;
				this.visibleRows = 3;
			}
			this.entryState=2;
		}
	}


	private void nextChar(int keyIndex) {
		if (this.charIndex < this.keyChars[keyIndex].length()) {
			if (this.editingName) {
				this.signInChar = this.keyChars[keyIndex].charAt(this.charIndex++);
			} else {
				this.signInChar = (char) keyIndex;
			}
		}
		if (this.charIndex == this.keyChars[keyIndex].length()) {
			if (this.charIndex == 1) {
				this.signInLastKey = -1;
			}
			this.charIndex = 0;
		}
	}


	/**
	 * 상태 값을 초기화하고 단계를 하나 올린다.
	 */
	private void advancePhase() {
		super.clock = 0;
		this.animProgress = 0;
		this.startupStep++;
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
		if (this.stripTextures != null) {
			stripTextures = null;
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
        this.textureSurfaceFlags = new short[textureCount];
        for (int i = 0; i < textureCount; ++i) {
            textureInfo[i << 2] = 0;
            textureInfo[(i << 2) + 1] = 0;
            final char[] name = this.readChars(handle);
            // the second and third characters of the texture name carry its flags
            switch (name[1]) {
                case 'M':
                case 'm': {
                    this.textureSurfaceFlags[i] |= 0x3;
                    break;
                }
                case 'G':
                case 'g': {
                    this.textureSurfaceFlags[i] |= 0x1;
                    break;
                }
                case 'S':
                case 's': {
                    this.textureSurfaceFlags[i] |= 0x2;
                    break;
                }
                case 'A':
                case 'a': {
                    this.textureSurfaceFlags[i] |= 0x0;
                    break;
                }
                default: {
                    this.textureSurfaceFlags[i] |= 0x0;
                    break;
                }
            }
            switch (name[2]) {
                case 'w':
                case 'W': {
                    this.textureSurfaceFlags[i] |= 0x100;
                    break;
                }
            }
            final String fileName = new String(name);
            if (!fileName.equals("black.png")) {
                final Image image = this.loadImage(fileName);
                textures[i] = new Texture2D(new Image2D(Image2D.RGBA, image));
                textures[i].setFiltering(Texture2D.FILTER_BASE_LEVEL, Texture2D.FILTER_NEAREST);
                textures[i].setWrapping(Texture2D.WRAP_REPEAT, Texture2D.WRAP_REPEAT);
                textures[i].setBlending(Texture2D.FUNC_REPLACE);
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
        this.stripTextures = new int[stripCount];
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
            this.pointSurfaceFlags = new short[segmentCount * pointCount];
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
            int firstPoint = 0;
            while (firstPoint < pointCount - 1) {
                if (keyPoints.length > key + 1 && firstPoint >= keyPoints[key + 1]) {
                    ++key;
                }
                // two consecutive points at the same position mark a gap
                if (points[firstPoint * 5] == points[(firstPoint + 1) * 5] && points[firstPoint * 5 + 1] == points[(firstPoint + 1) * 5 + 1] && points[firstPoint * 5 + 2] == points[(firstPoint + 1) * 5 + 2]) {
                    firstPoint += stripLength - 1;
                }
                else {
                    final short[] strip = new short[stripVertices * 3];
                    // road surface between the two edges
                    int surfacePos = -1;
                    for (int q = firstPoint; q < firstPoint + stripLength && q < pointCount; ++q) {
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
                    this.buildTexCoords(false, stripVertices, strip, texCoords, stripIndex * stripVertices, textureInfo, texture, sectionMaterials[material * 3 + 1], sectionMaterials[material * 3 + 2], edgeUv, 0, true);
                    this.stripTextures[stripIndex] = texture;
                    for (int q = 0; q < stripLength - 1; ++q) {
                        pointStrips[segment * (pointCount - 1) + firstPoint + q] = stripIndex;
                        this.pointSurfaceFlags[segment * (pointCount - 1) + firstPoint + q] = this.textureSurfaceFlags[texture];
                    }
                    ++stripIndex;
                    // first strip of the outer side
                    int outerEdgePos = -1;
                    for (int q = firstPoint; q < firstPoint + stripLength && q < pointCount; ++q) {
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
                    this.buildTexCoords(false, stripVertices, strip, texCoords, stripIndex * stripVertices, textureInfo, outerTexture, outerMaterials[outerMaterial * 3 + 1], outerMaterials[outerMaterial * 3 + 2], outerUv, 0, true);
                    this.stripTextures[stripIndex] = outerTexture;
                    ++stripIndex;
                    for (int layer = 1; layer < outerCounts[sectionIndex]; ++layer) {
                        int outerLayerPos = -1;
                        for (int q = firstPoint; q < firstPoint + stripLength && q < pointCount; ++q) {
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
                        this.buildTexCoords(false, stripVertices, strip, texCoords, stripIndex * stripVertices, textureInfo, layerTexture, outerMaterials[layerMaterial * 3 + 1], outerMaterials[layerMaterial * 3 + 2], outerUv, layer << 1, true);
                        this.stripTextures[stripIndex] = layerTexture;
                        ++stripIndex;
                    }
                    // first strip of the inner side
                    int innerEdgePos = -1;
                    for (int q = firstPoint; q < firstPoint + stripLength && q < pointCount; ++q) {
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
                    this.buildTexCoords(false, stripVertices, strip, texCoords, stripIndex * stripVertices, textureInfo, innerTexture, innerMaterials[innerMaterial * 3 + 1], innerMaterials[innerMaterial * 3 + 2], innerUv, 0, false);
                    this.stripTextures[stripIndex] = innerTexture;
                    ++stripIndex;
                    for (int layer = 1; layer < innerCounts[sectionIndex]; ++layer) {
                        int innerLayerPos = -1;
                        for (int q = firstPoint; q < firstPoint + stripLength && q < pointCount; ++q) {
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
                        this.buildTexCoords(false, stripVertices, strip, texCoords, stripIndex * stripVertices, textureInfo, layerTexture, innerMaterials[layerMaterial * 3 + 1], innerMaterials[layerMaterial * 3 + 2], innerUv, layer << 1, false);
                        this.stripTextures[stripIndex] = layerTexture;
                        ++stripIndex;
                    }
                    firstPoint += stripLength - 1;
                }
            }
            outerOffset += outerCounts[sectionIndex] * repeatCount;
            innerOffset += innerCounts[sectionIndex] * repeatCount;
            this.collisionMap.build(outline, pointCount, pointStrips, this.pointSurfaceFlags);
            this.vertexBuffer.setPositions(positions, 0.03125f, null);
            this.vertexBuffer.setTexCoords(0, texCoords, 0.00390625f, null);
        }
        this.closeResource(resourceId);
        this.textureSurfaceFlags = null;
        this.pointSurfaceFlags = null;
        System.gc();
        return true;
    }

    
    private void storeVertices(final int firstVertex, final VertexArray vertexArray, final int vertexCount, final short[] coords) {
        vertexArray.set(firstVertex, vertexCount, coords);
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
    private void buildTexCoords(boolean first, int vertexCount, short[] positions, VertexArray dest, int firstVertex,
            int[] textureInfo, int textureIndex, int gridSize, int textureSize, short[] carry, int carryIndex,
            boolean swapSides) {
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
        return new Image2D(Image2D.RGBA, image);
    }


    // Loads an M3G file and returns only the meshes it contains.
    final Mesh[] loadMeshes(String path, int size) {
        Object3D[] objects = null;
        try {
            objects = ModelLoader.load("/" + path);
        } catch (IOException ex) {}

        int count = 0;
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] instanceof Mesh) {
                count++;
            }
        }

        Mesh[] result = new Mesh[count];
        int idx = 0;
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] instanceof Mesh) {
                result[idx++] = (Mesh) objects[i];
            }
        }
        return result;
    }


    final Image loadImage(String path) {
        try {
            return Image.createImage("/" + path);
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
            stageRanks = new int[6];
            wrongWaySince = 0;
            loadTileImage(10, true);
            loadTileImage(6, true);
            loadTileImage(2, true);
            loadTileImage(14, true);
            loadTileImage(76, false);
            loadTileImage(66, false);
            loadTileImage(70, false);
            loadTileImage(32, false);
            loadTileImage(56, false);
            loadTileImage(40, false);
            if (!resourcesLoaded) {
                loadSound(397);
                loadSound(403);
                loadSound(409);
                loadSound(400);
                loadSound(406);
                resourcesLoaded = true;
            }
            FixedMath.loadSineTable(this);
            FixedMath.loadExpTable(this);
            shakeX = 0;
            shakeY = 0;
            shakeTimer = 0;
            speed = 0;
            targetSpeed = 0;
            pathPoints = null;
            pathPointsAlt = null;
            pathLength = 0;
            pathLengthAlt = 0;
            averageStep = 0;
            playerPosition = 4;
            spawnedOpponents = 0;
            actors = new Car[4];
            ghostActor = new Car(this);
            dummyCars = new Car[1];
            billboardCount = 0;
            collisionMap = new Triangulation();
            pathProbe = new RenderState();
            groundProbe = new RenderState();
            rankedRacers = null;
            allRacers = null;
            bufferCount = 0;
            sampleCount = 0;
            baseTime = 0;
            lastDelta = 0;
            currentPiece = 1;
            lapTime = 0;
            finishTimeMs = 0;
            finishTimer = 0;
            messageExpireTime = -1;
            choiceMade = false;
            gear = 1;
            cameraLocked = false;
            cameraReady = true;
            cameraOffset = 0;
            cameraAngle = 0;
            dxTrack = new byte[900];
            dyTrack = new byte[900];
            dzTrack = new byte[900];
            pitchTrack = new byte[900];
            rollTrack = new byte[900];
            yawTrack = new byte[900];
            timeTrack = new byte[900];
            ghostSampleCount = 0;
            ghostTime = 0;
            ghostSampleTime = 0;
            ghostPosX = 0;
            ghostPosY = 0;
            ghostPosZ = 0;
            ghostAnchorX = 0;
            ghostAnchorY = 0;
            ghostAnchorZ = 0;
            recordDx = new byte[900];
            recordDy = new byte[900];
            recordDz = new byte[900];
            recordPitch = new byte[900];
            recordRoll = new byte[900];
            recordYaw = new byte[900];
            recordTimes = new byte[900];
            sampleCount = 0;
            recordTime = 0;
            sampleTime = 0;
            anchorX = 0;
            anchorY = 0;
            anchorZ = 0;
            sampleX = 0;
            sampleY = 0;
            sampleZ = 0;
            ghostDuration = Integer.MAX_VALUE;
            clearFlag = true;
            splinePointX = new short[85];
            splinePointY = new short[85];
            splineHeading = new byte[85];
            splineLevel = new byte[85];
            splineError = new int[85];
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
            startupStep = 2;
            mainGroup.marked = 0;
            applySoundLevel(0);
            restartSound();
            loadSound(403);
            if (soundLevel > 0) {
                playSound(403);
            }
            restartSound();
            applySoundLevel(soundLevel);
            catalogLoaded = true;
            loadTileImage(142, false);
            loadTileImage(124, false);
            loadTileImage(130, false);
            loadTileImage(184, false);
            loadTileImage(220, false);
            loadTileImage(208, false);
            loadTileImage(216, false);
            loadTileImage(188, false);
            loadTileImage(254, false);
            loadTileImage(166, false);
            loadTileImage(148, false);
            loadTileImage(270, false);
            loadTileImage(174, false);
            menuItem = 0;
            suspended = false;
            introPauseRequested = false;
            board.load();
            if (startupStep != -99) {
                board.load();
                startupStep = 0;
                hasCatalogUrl = false;
                catalogUrl = null;
                if (midlet.getAppProperty("UNITYGAMECATALOGURL") != null) {
                    hasCatalogUrl = true;
                    catalogUrl = new String(midlet.getAppProperty("UNITYGAMECATALOGURL"));
                }
            }
            if (startupStep == 2 && loadSavedLanguage()) {
                startupStep++;
                clock = 0;
            }
            loadStrings(keyChars, "text_keys.txt", 11);
        }
        stateReady = true;
        active = false;
    }


    private void releaseState() {
        stateReady = false;
        active = false;
        if ((stateFlags & 0x2000) != 0) {
            stopSounds();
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
            if (dummyCars != null) {
                for (int i = 0; i < 1; i++) {
                    if (dummyCars[i] != null) {
                        dummyCars[i].release();
                        dummyCars[i] = null;
                    }
                }
            }
            if (rankedRacers != null) {
                for (int i = 0; i < 6; i++) {
                    rankedRacers[i] = null;
                }
                rankedRacers = null;
            }
            if (allRacers != null) {
                for (int i = 0; i < 6; i++) {
                    allRacers[i] = null;
                }
                allRacers = null;
            }
            if (sceneryMeshes != null) {
                sceneryMeshes = null;
            }
            if (meshData != null) {
                meshData = null;
            }
            System.gc();
            if (pathPoints != null) {
                pathPoints = null;
            }
            if (pathPointsAlt != null) {
                pathPointsAlt = null;
            }
            System.gc();
            releaseTextures();
            releaseResource(level.skyTile);
            if (level.checkpointTableId != -1) {
                checkpointCount = 0;
                if (checkpointPositions != null) {
                    checkpointPositions = null;
                }
            }
            if (level.waypointTableId != -1) {
                waypointCount = 0;
                if (waypoints != null) {
                    waypoints = null;
                }
            }
            releaseSceneObjects();
            if (meshes != null) {
                for (int i = 0; i < meshes.length; i++) {
                    meshes[i] = null;
                }
                meshes = null;
            }
            System.gc();
            billboardTransform = null;
            if (stageRanks != null) {
                stageRanks = null;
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
            FixedMath.expTable = null;
            if (actors != null) {
                for (int i = 0; i < 4; i++) {
                    if (actors[i] != null) {
                        actors[i].release();
                        actors[i] = null;
                    }
                }
                actors = null;
            }
            if (dummyCars != null) {
                for (int i = 0; i < 1; i++) {
                    if (dummyCars[0] != null) {
                        dummyCars[0].release();
                        dummyCars[0] = null;
                    }
                }
                dummyCars = null;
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
            }
            if (pathProbe != null) {
                pathProbe = null;
            }
            if (groundProbe != null) {
                groundProbe = null;
            }
            if (dxTrack != null) {
                dxTrack = null;
            }
            if (dyTrack != null) {
                dyTrack = null;
            }
            if (dzTrack != null) {
                dzTrack = null;
            }
            if (pitchTrack != null) {
                pitchTrack = null;
            }
            if (rollTrack != null) {
                rollTrack = null;
            }
            if (yawTrack != null) {
                yawTrack = null;
            }
            if (timeTrack != null) {
                timeTrack = null;
            }
            if (recordDx != null) {
                recordDx = null;
            }
            if (recordDy != null) {
                recordDy = null;
            }
            if (recordDz != null) {
                recordDz = null;
            }
            if (recordPitch != null) {
                recordPitch = null;
            }
            if (recordRoll != null) {
                recordRoll = null;
            }
            if (recordYaw != null) {
                recordYaw = null;
            }
            if (recordTimes != null) {
                recordTimes = null;
            }
            if (splinePointX != null) {
                splinePointX = null;
            }
            if (splinePointY != null) {
                splinePointY = null;
            }
            if (splineHeading != null) {
                splineHeading = null;
            }
            if (splineLevel != null) {
                splineLevel = null;
            }
            if (splineError != null) {
                splineError = null;
            }
            messageText = null;
            vertexBuffers = null;
            vertexBuffer = null;
            stripArrays = null;
            vertexArrays = null;
            appearances = null;
            stripArray = null;
            sprites = null;
            smokeSprite = null;
            splashSprite = null;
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


    private void checkPauseState(boolean resuming) {
        heldKeys = 0;
        inputTimer = 0;
        if (!resuming) {
            if ((stateFlags & 0x2000) != 0 && gameMode != 3
                    && (gameMode != 4 || gameMode == 4 && resultsStage == 0)
                    && gameMode != 5 && gameMode != 6) {
                try {
                    heldKeys = 0;
                    inputTimer = 0;
                    if ((stateFlags & 0x2000) != 0) {
                        try {
                            pauseGame();
                        }
                        catch (Exception ignored) {
                        }
                    }
                    pauseMenu.marked = 0;
                    return;
                }
                catch (Exception ex) {
                    releaseAll();
                    midlet.notifyDestroyed();
                    return;
                }
            }
            if ((stateFlags & 0x1000) == 0 && ((stateFlags & 0x4000) == 0 || startupStep <= 2)) {
                if ((stateFlags & 0x4000) != 0 && startupStep == 1) {
                    introPauseRequested = true;
                }
            }
            else if (currentMenu.menuKind != 25 && currentMenu.menuKind != 24 && currentMenu.menuKind != 20
                    && currentMenu.menuKind != 21 && currentMenu.menuKind != 22 && startupStep != 6 && gameState != 1) {
                suspended = true;
                return;
            }
        }
    }


    // Releases the current state unless staying in the menu, then enters the new one.
    private void switchState(int newState) {
        if ((stateFlags & 0x1800) != 6144 && (newState & 0x4000) != 16384) {
            releaseState();
        }
        System.gc();
        stateFlags = newState;
        initState();
    }


   private void tick(int elapsed) {
      if (!this.stateReady) {
         return;
      }

      int pressedCount = 0;
      // Pressed keys: cheat-code matching first, then dispatch by screen stateFlags
      for (int bit = 1; bit != 67108864; bit <<= 1) {
         if ((bit & this.pressedKeys) != 0) {
            pressedCount++;
            if (this.stateReady) {
               if (this.cheatAttempt >= 1) {
                  int last = this.cheatAttempt - 1;
                  boolean matched = false;
                  int cheat = 0;
                  this.cheatKeys[last] = bit;
                  this.cheatAttempt++;

                  for (int code = 0; code < 24; code++) {
                     matched = true;
                     for (int pos = 0; pos <= last; pos++) {
                        if (this.cheatTable[code][pos] != this.cheatKeys[pos]) {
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
                           this.beatenTracks = 65535;
                           this.ralliesCompleted = this.levelCount;
                           this.updateMenuSelections();
                           break;
                        case 1:
                           this.board.pendingCount += 10000;
                           break;
                        case 5:
                           if ((this.cheatFlags & 1) != 0) {
                              this.cheatFlags &= ~1;
                           } else {
                              this.cheatFlags |= 1;
                           }
                           break;
                        case 7:
                           if ((this.cheatFlags & 4) != 0) {
                              this.cheatFlags &= ~4;
                           } else {
                              this.cheatFlags |= 4;
                           }
                           break;
                        case 8:
                           if ((this.cheatFlags & 8) != 0) {
                              this.cheatFlags &= ~8;
                           } else {
                              this.cheatFlags |= 8;
                           }
                           break;
                        case 9:
                           if ((this.cheatFlags & 2) != 0) {
                              this.cheatFlags &= ~2;
                           } else {
                              this.cheatFlags |= 2;
                           }
                           break;
                        case 11:
                           this.showDebug = !this.showDebug;
                           break;
                        case 12:
                           if (this.level.gameType != 7) {
                              this.actors[0].applyHit(500000000, this.actors[0]);
                           }
                           break;
                        case 13:
                           this.upgradeLevel = 0;
                           this.arcadeUpgradeLevel = 0;
                           this.actors[0].setHandling(this.board.selectedCar);
                           break;
                        case 14:
                           this.upgradeLevel = 3;
                           this.arcadeUpgradeLevel = 3;
                           this.actors[0].setHandling(this.board.selectedCar);
                           break;
                        case 15:
                           this.upgradeLevel = 6;
                           this.arcadeUpgradeLevel = 6;
                           this.actors[0].setHandling(this.board.selectedCar);
                           break;
                        case 16:
                           this.upgradeLevel = 9;
                           this.arcadeUpgradeLevel = 9;
                           this.actors[0].setHandling(this.board.selectedCar);
                           break;
                        case 18:
                           if ((this.cheatFlags & 0x20) != 0) {
                              this.cheatFlags &= ~0x20;
                           } else {
                              this.cheatFlags |= 0x20;
                           }
                           break;
                        case 19:
                           if ((this.cheatFlags & 0x40) != 0) {
                              this.cheatFlags &= ~0x40;
                           } else {
                              this.cheatFlags |= 0x40;
                           }

                           if ((this.stateFlags & 0x2000) != 0) {
                              this.applyRaceCheat(cheat);
                           }
                           break;
                        case 20:
                           if ((this.cheatFlags & 0x80) != 0) {
                              this.cheatFlags &= ~0x80;
                           } else {
                              this.cheatFlags |= 0x80;
                           }

                           if ((this.stateFlags & 0x2000) != 0) {
                              this.applyRaceCheat(cheat);
                           }
                           break;
                        case 21:
                           if ((this.cheatFlags & 0x100) != 0) {
                              this.cheatFlags &= ~0x100;
                           } else {
                              this.cheatFlags |= 0x100;
                           }

                           if ((this.stateFlags & 0x2000) != 0) {
                              this.applyRaceCheat(cheat);
                           }
                           break;
                        case 22:
                           if ((this.cheatFlags & 0x200) != 0) {
                              this.cheatFlags &= ~0x200;
                           } else {
                              this.cheatFlags |= 0x200;
                           }

                           if ((this.stateFlags & 0x2000) != 0) {
                              this.applyRaceCheat(cheat);
                           }
                           break;
                        case 23:
                           this.level.stageScore += 5000;
                           break;
                        default:
                           if ((this.stateFlags & 0x2000) != 0) {
                              this.applyRaceCheat(cheat);
                           } else if ((this.stateFlags & 0x1000) != 0) {
                              if (cheat == 17) {
                                 for (int n = 0; n < 15; n++) {
                                    this.board.nameBuffer[n] = '\0';
                                 }

                                 this.board.saveProfile();
                                 this.onlineTask = 8;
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
               } else if (bit == this.cheatSequence[this.cheatAttempt]) {
                  this.cheatAttempt++;
               } else {
                  this.cheatAttempt = 0;
               }

               if ((this.stateFlags & 0x2000) != 0) {
                  this.dispatchKeys(bit);
               } else if (pressedCount == 1) {
                  if ((this.stateFlags & 0x1000) != 0) {
                     this.handleKeys(bit);
                  } else if ((this.stateFlags & 0x4000) != 0) {
                     if (this.startupStep == 6) {
                        switch (this.entryState) {
                           case 1:
                              if ((bit & 0x80) != 128 && (bit & 0x100) != 256) {
                                 if (!this.isSprVariant() && !this.isCngVariant() || (bit & 2) != 2 && (bit & 1) != 1) {
                                    boolean advanced = false;
                                    if (this.editingName) {
                                       if (this.keyTime < this.clock - 1000 || this.signInLastKey != bit) {
                                          if (this.nameCursor < 9 && bit != 64 && bit != 4 && bit != 32) {
                                             this.nameCursor++;
                                             advanced = true;
                                          }

                                          this.signInChar = ' ';
                                          this.charIndex = 0;
                                       }
                                    } else if (this.keyTime < this.clock - 60 || this.signInLastKey != bit) {
                                       if (this.codeCursor < 9 && bit != 64 && bit != 4 && bit != 32) {
                                          this.codeCursor++;
                                          advanced = true;
                                       }

                                       this.signInChar = ' ';
                                       this.charIndex = 0;
                                    }

                                    this.signInLastKey = bit;
                                    switch (bit) {
                                       case 4:
                                       case 64:
                                          if (this.editingName) {
                                             if (this.nameCursor == -1 && bit == 64) {
                                                this.entryState = 7;
                                             }

                                             if (this.nameCursor > -1) {
                                                this.inputBuffer[this.nameCursor--] = '\0';
                                             }
                                             continue;
                                          }

                                          if (this.codeCursor > -1) {
                                             this.codeBuffer[this.codeCursor--] = '\0';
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
                                             if (this.editingName) {
                                                this.nameCursor--;
                                                continue;
                                             }

                                             this.codeCursor--;
                                          }
                                          continue;
                                    }

                                    if (this.editingName) {
                                       if (!this.capsLock && this.signInChar <= 'Z' && this.signInChar >= 'A') {
                                          this.inputBuffer[this.nameCursor] = (char)(this.signInChar + 32);
                                       } else {
                                          this.inputBuffer[this.nameCursor] = this.signInChar;
                                       }
                                    } else {
                                       this.codeBuffer[this.codeCursor] = (char)(this.signInChar + 48);
                                    }

                                    this.keyTime = this.clock;
                                    break;
                                 }

                                 this.editingName = !this.editingName;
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

                              String codeText = new String(this.codeBuffer);
                              this.offlineMode = false;
                              String nameText = new String(nameChars);
                              if (!this.isSprVariant() && !this.isCngVariant()) {
                                 this.startRegistration(nameText, null);
                                 break;
                              }

                              this.startRegistration(nameText, codeText);
                              break;
                           case 2:
                              if ((bit & 0x80) == 128 || (bit & 0x100) == 256 || (bit & 0x200000) == 2097152) {
                                 this.advancePhase();
                              }

                              if (((bit & 1) == 1 || (bit & 0x40000) == 262144) && this.listOffset > 0) {
                                 this.listOffset--;
                              }

                              if ((bit & 2) != 2 && (bit & 0x1000000) != 16777216 || this.lineCount <= 4
                                    || this.listOffset + 4 >= this.lineCount) {
                                 break;
                              }

                              this.listOffset++;
                              break;
                           case 3:
                              if ((bit & 0x40) != 64 && (bit & 0x100) != 256 && (bit & 0x200000) != 2097152) {
                                 break;
                              }

                              this.entryState = 1;
                              break;
                           case 5:
                              if ((bit & 0x80) == 128) {
                                 this.goOffline();
                                 this.clock = 0;
                                 this.startupStep++;
                              }
                              break;
                           case 6:
                              if ((bit & 1) == 1 || (bit & 0x40000) == 262144) {
                                 this.firstChoiceSelected = !this.firstChoiceSelected;
                              } else if ((bit & 2) == 2 || (bit & 0x1000000) == 16777216) {
                                 this.firstChoiceSelected = !this.firstChoiceSelected;
                              } else if ((bit & 0x200000) == 2097152 || (bit & 0x100) == 256 || (bit & 0x80) == 128) {
                                 if (this.firstChoiceSelected) {
                                    this.advancePhase();
                                 } else if (!this.firstChoiceSelected) {
                                    this.goOffline();
                                    this.clearMenus();
                                    this.buildMenus();
                                    this.advancePhase();
                                 }
                              }
                              break;
                           case 7:
                              if ((bit & 1) == 1 || (bit & 0x40000) == 262144) {
                                 this.firstChoiceSelected = !this.firstChoiceSelected;
                              } else if ((bit & 2) == 2 || (bit & 0x1000000) == 16777216) {
                                 this.firstChoiceSelected = !this.firstChoiceSelected;
                              } else if ((bit & 0x200000) == 2097152 || (bit & 0x100) == 256 || (bit & 0x80) == 128) {
                                 if (this.firstChoiceSelected) {
                                    this.entryState = 1;
                                 } else if (!this.firstChoiceSelected) {
                                    this.goOffline();
                                    this.advancePhase();
                                 }
                              }
                              break;
                           default:
                              break;
                        }
                     } else if (this.suspended) {
                        this.handleKeys(bit);
                     } else if (this.startupStep <= 10 && (this.animProgress >= 3000 || this.startupStep >= 2)) {
                        if (this.startupStep == 2) {
                           if ((bit & 0x80) != 128 && (bit & 0x100) != 256 && (bit & 0x200000) != 2097152) {
                              if ((bit & 4) != 4 && (bit & 0x100000) != 1048576 || this.languageIndex <= 0) {
                                 if (((bit & 8) == 8 || (bit & 0x400000) == 4194304) && this.languageIndex < 4) {
                                    this.languageIndex++;
                                 }
                              } else {
                                 this.languageIndex--;
                              }

                              if ((bit & 1) != 1 && (bit & 0x40000) != 262144 || this.languageIndex <= 0) {
                                 if (((bit & 2) == 2 || (bit & 0x1000000) == 16777216) && this.languageIndex < 4) {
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
                              this.startupStep++;
                           }
                        } else if (this.startupStep == 4) {
                           if ((bit & 0x80) == 128) {
                              if (this.board.savedSoundLevel > 0) {
                                 this.soundLevel = this.board.savedSoundLevel;
                              } else {
                                 this.soundLevel = 2;
                                 this.board.savedSoundLevel = 2;
                                 this.board.saveProfile();
                              }

                              this.soundEnabled = true;
                              this.animProgress = 0;
                              this.clock = 0;
                              this.startupStep++;
                           } else if ((bit & 0x40) == 64) {
                              this.soundLevel = 0;
                              this.animProgress = 0;
                              this.clock = 0;
                              this.startupStep++;
                              this.soundEnabled = false;
                              this.board.savedSoundLevel = 0;
                              this.board.saveProfile();
                           }
                        } else if ((bit & 0x200000) == 2097152 || (bit & 0x100) == 256) {
                           this.animProgress = 0;
                           this.clock = 0;
                           this.startupStep++;
                           if (this.startupStep == 2 && this.loadSavedLanguage()) {
                              this.clock = 0;
                              this.startupStep++;
                           }

                           if (this.startupStep == 10) {
                              this.clock = 0;
                              this.startupStep++;
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      this.pressedKeys = 0;

      // Released keys
      for (int bit = 1; bit != 67108864; bit <<= 1) {
         if ((bit & this.releasedKeys) != 0) {
            if (this.stateReady && this.active) {
               if ((this.stateFlags & 0x2000) != 0) {
                  if (this.gameMode == 1) {
                     this.keyState &= ~bit;
                     this.heldKeys = 0;
                     this.inputTimer = 0;
                  }
               } else if ((this.stateFlags & 0x1000) != 0) {
                  this.heldKeys = 0;
                  this.inputTimer = 0;
               }
            }
         }
      }

      this.releasedKeys = 0;
      if (this.loaded) {
         this.clock += elapsed;
      }

      if ((this.stateFlags & 0x2000) != 0) {
         if (this.gameMode == 1) {
            this.updatePhysics(elapsed);
         } else if (this.gameMode == 2) {
            // Race loading runs one step per frame
            if (this.loadStep >= 0) {
               if (this.loadStep < 7) {
                  switch (this.loadStep) {
                     case 0:
                        this.level.restartCount = 0;
                        this.frameEndTime = 0;

                        try {
                           this.loadTrack(this.level.trackId);
                           this.loadTileImage(this.level.skyTile, false);
                           if (this.level.gameType == 7 && this.driverCars[0] >= 0) {
                              this.aiTargets[0] = this.driverCars[0];
                           } else {
                              this.aiTargets[0] = this.board.selectedCar;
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

                           if (this.level.checkpointTableId != -1) {
                              int id = this.level.checkpointTableId;
                              this.checkpointPositions = this.tableFor(id);
                              this.checkpointCount = this.countFor(id);
                              if (this.level.checkpointBonuses != null) {
                                 this.level.checkpointBonuses = null;
                              }

                              this.level.checkpointBonuses = new int[this.level.owner.checkpointCount];
                              if (this.level.checkpointBonuses != null) {
                                 this.level.checkpointBonuses = null;
                              }

                              this.level.checkpointBonuses = new int[this.level.owner.checkpointCount];
                              if (this.level.typeId == 0) {
                                 this.level.timeLimit = 35000;
                                 this.level.checkpointBonuses[0] = 30000;
                                 this.level.checkpointBonuses[1] = 30000;
                                 if (this.level.owner.checkpointCount > 2) {
                                    this.level.checkpointBonuses[2] = 30000;
                                 }
                              } else if (this.level.typeId == this.level.owner.rallyNorway) {
                                 this.level.timeLimit = 37000;
                                 this.level.checkpointBonuses[0] = 30000;
                                 this.level.checkpointBonuses[1] = 30000;
                                 if (this.level.owner.checkpointCount > 2) {
                                    this.level.checkpointBonuses[2] = 30000;
                                 }
                              } else if (this.level.typeId == this.level.owner.rallySpain) {
                                 this.level.timeLimit = 30000;
                                 this.level.checkpointBonuses[0] = 30000;
                                 this.level.checkpointBonuses[1] = 30000;
                                 if (this.level.owner.checkpointCount > 2) {
                                    this.level.checkpointBonuses[2] = 33000;
                                 }
                              } else if (this.level.typeId == this.level.owner.rallyWales) {
                                 this.level.timeLimit = 62000;
                                 this.level.checkpointBonuses[0] = 30000;
                                 this.level.checkpointBonuses[1] = 30000;
                                 if (this.level.owner.checkpointCount > 2) {
                                    this.level.checkpointBonuses[2] = 35000;
                                 }
                              } else if (this.level.typeId == this.level.owner.rallyNewZealand) {
                                 this.level.timeLimit = 51000;
                                 this.level.checkpointBonuses[0] = 30000;
                                 this.level.checkpointBonuses[1] = 30000;
                                 if (this.level.owner.checkpointCount > 2) {
                                    this.level.checkpointBonuses[2] = 33000;
                                 }
                              } else if (this.level.typeId == this.level.owner.rallyGreece) {
                                 this.level.timeLimit = 45000;
                                 this.level.checkpointBonuses[0] = 30000;
                                 this.level.checkpointBonuses[1] = 30000;
                                 if (this.level.owner.checkpointCount > 2) {
                                    this.level.checkpointBonuses[2] = 35000;
                                 }
                              } else if (this.level.typeId == this.level.owner.rallyMexico) {
                                 this.level.timeLimit = 62000;
                                 this.level.checkpointBonuses[0] = 30000;
                                 this.level.checkpointBonuses[1] = 30000;
                                 if (this.level.owner.checkpointCount > 2) {
                                    this.level.checkpointBonuses[2] = 33000;
                                 }
                              } else if (this.level.typeId == this.level.owner.rallyFinland) {
                                 this.level.timeLimit = 50000;
                                 this.level.checkpointBonuses[0] = 30000;
                                 this.level.checkpointBonuses[1] = 30000;
                                 if (this.level.owner.checkpointCount > 2) {
                                    this.level.checkpointBonuses[2] = 30000;
                                 }
                              } else if (this.level.typeId == this.level.owner.kindRainy) {
                                 this.level.timeLimit = 40000;
                                 this.level.checkpointBonuses[0] = 30000;
                                 this.level.checkpointBonuses[1] = 30000;
                                 if (this.level.owner.checkpointCount > 2) {
                                    this.level.checkpointBonuses[2] = 30000;
                                 }
                              } else if (this.level.typeId == 0) {
                                 this.level.timeLimit = 40000;
                                 this.level.checkpointBonuses[0] = 30000;
                                 this.level.checkpointBonuses[1] = 30000;
                                 if (this.level.owner.checkpointCount > 2) {
                                    this.level.checkpointBonuses[2] = 30000;
                                 }
                              } else if (this.level.typeId == 0) {
                                 this.level.timeLimit = 40000;
                                 this.level.checkpointBonuses[0] = 30000;
                                 this.level.checkpointBonuses[1] = 30000;
                                 if (this.level.owner.checkpointCount > 2) {
                                    this.level.checkpointBonuses[2] = 30000;
                                 }
                              } else if (this.level.typeId == 0) {
                                 this.level.timeLimit = 40000;
                                 this.level.checkpointBonuses[0] = 30000;
                                 this.level.checkpointBonuses[1] = 30000;
                                 if (this.level.owner.checkpointCount > 2) {
                                    this.level.checkpointBonuses[2] = 30000;
                                 }
                              } else if (this.level.typeId == 0) {
                                 this.level.timeLimit = 40000;
                                 this.level.checkpointBonuses[0] = 30000;
                                 this.level.checkpointBonuses[1] = 30000;
                                 if (this.level.owner.checkpointCount > 2) {
                                    this.level.checkpointBonuses[2] = 30000;
                                 }
                              } else if (this.level.typeId == 0) {
                                 this.level.timeLimit = 40000;
                                 this.level.checkpointBonuses[0] = 30000;
                                 this.level.checkpointBonuses[1] = 30000;
                                 if (this.level.owner.checkpointCount > 2) {
                                    this.level.checkpointBonuses[2] = 30000;
                                 }
                              } else if (this.level.typeId == 0) {
                                 this.level.timeLimit = 40000;
                                 this.level.checkpointBonuses[0] = 30000;
                                 this.level.checkpointBonuses[1] = 30000;
                                 if (this.level.owner.checkpointCount > 2) {
                                    this.level.checkpointBonuses[2] = 30000;
                                 }
                              } else if (this.level.typeId == 0) {
                                 this.level.timeLimit = 40000;
                                 this.level.checkpointBonuses[0] = 30000;
                                 this.level.checkpointBonuses[1] = 30000;
                                 if (this.level.owner.checkpointCount > 2) {
                                    this.level.checkpointBonuses[2] = 30000;
                                 }
                              }

                              this.level.owner.timeLeft = this.level.timeLimit;
                           } else {
                              this.roadMesh = null;
                           }

                           if (this.level.gameType == 7) {
                              if (this.level.waypointTableId != -1) {
                                 int id = this.level.waypointTableId;
                                 this.waypoints = this.tableFor(id);
                                 this.waypointCount = this.countFor(id);

                                 for (int n = 0; n < this.waypointCount; n++) {
                                    this.waypoints[n * 3 + 2] >>= 8;
                                 }
                              }

                              if (this.level.rivalTimes == null) {
                                 this.level.rivalTimes = new int[5];
                              }

                              if (this.level.typeId == 0) {
                                 this.level.rivalTimes[0] = this.level.owner.toMillis(1, 27, 45);
                                 this.level.rivalTimes[1] = this.level.owner.toMillis(1, 30, 8);
                                 this.level.rivalTimes[2] = this.level.owner.toMillis(1, 38, 32);
                                 this.level.rivalTimes[3] = this.level.owner.toMillis(1, 43, 12);
                                 this.level.rivalTimes[4] = this.level.owner.toMillis(1, 47, 45);
                              } else if (this.level.typeId == this.level.owner.rallyNorway) {
                                 this.level.rivalTimes[0] = this.level.owner.toMillis(1, 29, 51);
                                 this.level.rivalTimes[1] = this.level.owner.toMillis(1, 34, 11);
                                 this.level.rivalTimes[2] = this.level.owner.toMillis(1, 39, 65);
                                 this.level.rivalTimes[3] = this.level.owner.toMillis(1, 43, 0);
                                 this.level.rivalTimes[4] = this.level.owner.toMillis(1, 47, 24);
                              } else if (this.level.typeId == this.level.owner.rallyMexico) {
                                 this.level.rivalTimes[0] = this.level.owner.toMillis(2, 18, 0);
                                 this.level.rivalTimes[1] = this.level.owner.toMillis(2, 22, 11);
                                 this.level.rivalTimes[2] = this.level.owner.toMillis(2, 28, 65);
                                 this.level.rivalTimes[3] = this.level.owner.toMillis(2, 32, 0);
                                 this.level.rivalTimes[4] = this.level.owner.toMillis(2, 38, 24);
                              } else if (this.level.typeId == this.level.owner.rallyGreece) {
                                 this.level.rivalTimes[0] = this.level.owner.toMillis(2, 1, 0);
                                 this.level.rivalTimes[1] = this.level.owner.toMillis(2, 3, 2);
                                 this.level.rivalTimes[2] = this.level.owner.toMillis(2, 11, 0);
                                 this.level.rivalTimes[3] = this.level.owner.toMillis(2, 19, 12);
                                 this.level.rivalTimes[4] = this.level.owner.toMillis(2, 22, 45);
                              } else if (this.level.typeId == this.level.owner.rallyFinland) {
                                 this.level.rivalTimes[0] = this.level.owner.toMillis(2, 1, 90);
                                 this.level.rivalTimes[1] = this.level.owner.toMillis(2, 3, 75);
                                 this.level.rivalTimes[2] = this.level.owner.toMillis(2, 6, 0);
                                 this.level.rivalTimes[3] = this.level.owner.toMillis(2, 11, 12);
                                 this.level.rivalTimes[4] = this.level.owner.toMillis(2, 16, 45);
                              } else if (this.level.typeId == this.level.owner.rallyNewZealand) {
                                 this.level.rivalTimes[0] = this.level.owner.toMillis(2, 5, 89);
                                 this.level.rivalTimes[1] = this.level.owner.toMillis(2, 7, 41);
                                 this.level.rivalTimes[2] = this.level.owner.toMillis(2, 9, 45);
                                 this.level.rivalTimes[3] = this.level.owner.toMillis(2, 11, 44);
                                 this.level.rivalTimes[4] = this.level.owner.toMillis(2, 15, 1);
                              } else if (this.level.typeId == this.level.owner.rallySpain) {
                                 this.level.rivalTimes[0] = this.level.owner.toMillis(1, 39, 3);
                                 this.level.rivalTimes[1] = this.level.owner.toMillis(1, 41, 2);
                                 this.level.rivalTimes[2] = this.level.owner.toMillis(1, 43, 0);
                                 this.level.rivalTimes[3] = this.level.owner.toMillis(1, 46, 12);
                                 this.level.rivalTimes[4] = this.level.owner.toMillis(1, 49, 45);
                              } else if (this.level.typeId == this.level.owner.rallyWales) {
                                 this.level.rivalTimes[0] = this.level.owner.toMillis(2, 24, 3);
                                 this.level.rivalTimes[1] = this.level.owner.toMillis(2, 30, 36);
                                 this.level.rivalTimes[2] = this.level.owner.toMillis(2, 35, 64);
                                 this.level.rivalTimes[3] = this.level.owner.toMillis(2, 42, 48);
                                 this.level.rivalTimes[4] = this.level.owner.toMillis(2, 50, 76);
                              } else if (this.level.typeId == 0) {
                                 this.level.rivalTimes[0] = this.level.owner.toMillis(2, 40, 0);
                                 this.level.rivalTimes[1] = this.level.owner.toMillis(2, 45, 0);
                                 this.level.rivalTimes[2] = this.level.owner.toMillis(2, 50, 0);
                                 this.level.rivalTimes[3] = this.level.owner.toMillis(2, 55, 0);
                                 this.level.rivalTimes[4] = this.level.owner.toMillis(3, 0, 0);
                              } else if (this.level.typeId == 0) {
                                 this.level.rivalTimes[0] = this.level.owner.toMillis(2, 40, 0);
                                 this.level.rivalTimes[1] = this.level.owner.toMillis(2, 45, 0);
                                 this.level.rivalTimes[2] = this.level.owner.toMillis(2, 50, 0);
                                 this.level.rivalTimes[3] = this.level.owner.toMillis(2, 55, 0);
                                 this.level.rivalTimes[4] = this.level.owner.toMillis(3, 0, 0);
                              } else if (this.level.typeId == 0) {
                                 this.level.rivalTimes[0] = this.level.owner.toMillis(2, 40, 0);
                                 this.level.rivalTimes[1] = this.level.owner.toMillis(2, 45, 0);
                                 this.level.rivalTimes[2] = this.level.owner.toMillis(2, 50, 0);
                                 this.level.rivalTimes[3] = this.level.owner.toMillis(2, 55, 0);
                                 this.level.rivalTimes[4] = this.level.owner.toMillis(3, 0, 0);
                              } else if (this.level.typeId == 0) {
                                 this.level.rivalTimes[0] = this.level.owner.toMillis(2, 40, 0);
                                 this.level.rivalTimes[1] = this.level.owner.toMillis(2, 45, 0);
                                 this.level.rivalTimes[2] = this.level.owner.toMillis(2, 50, 0);
                                 this.level.rivalTimes[3] = this.level.owner.toMillis(2, 55, 0);
                                 this.level.rivalTimes[4] = this.level.owner.toMillis(3, 0, 0);
                              } else if (this.level.typeId == 0) {
                                 this.level.rivalTimes[0] = this.level.owner.toMillis(2, 40, 0);
                                 this.level.rivalTimes[1] = this.level.owner.toMillis(2, 45, 0);
                                 this.level.rivalTimes[2] = this.level.owner.toMillis(2, 50, 0);
                                 this.level.rivalTimes[3] = this.level.owner.toMillis(2, 55, 0);
                                 this.level.rivalTimes[4] = this.level.owner.toMillis(3, 0, 0);
                              } else if (this.level.typeId == 0) {
                                 this.level.rivalTimes[0] = this.level.owner.toMillis(2, 40, 0);
                                 this.level.rivalTimes[1] = this.level.owner.toMillis(2, 45, 0);
                                 this.level.rivalTimes[2] = this.level.owner.toMillis(2, 50, 0);
                                 this.level.rivalTimes[3] = this.level.owner.toMillis(2, 55, 0);
                                 this.level.rivalTimes[4] = this.level.owner.toMillis(3, 0, 0);
                              } else if (this.level.typeId == 0) {
                                 this.level.rivalTimes[0] = this.level.owner.toMillis(2, 40, 0);
                                 this.level.rivalTimes[1] = this.level.owner.toMillis(2, 45, 0);
                                 this.level.rivalTimes[2] = this.level.owner.toMillis(2, 50, 0);
                                 this.level.rivalTimes[3] = this.level.owner.toMillis(2, 55, 0);
                                 this.level.rivalTimes[4] = this.level.owner.toMillis(3, 0, 0);
                              } else if (this.level.typeId == 0) {
                                 this.level.rivalTimes[0] = this.level.owner.toMillis(2, 40, 0);
                                 this.level.rivalTimes[1] = this.level.owner.toMillis(2, 45, 0);
                                 this.level.rivalTimes[2] = this.level.owner.toMillis(2, 50, 0);
                                 this.level.rivalTimes[3] = this.level.owner.toMillis(2, 55, 0);
                                 this.level.rivalTimes[4] = this.level.owner.toMillis(3, 0, 0);
                              } else if (this.level.typeId == this.level.owner.kindRainy) {
                                 this.level.rivalTimes[0] = this.level.owner.toMillis(2, 40, 0);
                                 this.level.rivalTimes[1] = this.level.owner.toMillis(2, 45, 0);
                                 this.level.rivalTimes[2] = this.level.owner.toMillis(2, 50, 0);
                                 this.level.rivalTimes[3] = this.level.owner.toMillis(2, 55, 0);
                                 this.level.rivalTimes[4] = this.level.owner.toMillis(3, 0, 0);
                              }

                              if (this.level.splitTimes != null) {
                                 this.level.splitTimes = null;
                              }

                              this.level.splitTimes = new int[this.level.owner.checkpointCount];
                              if (this.level.typeId == 0) {
                                 this.level.splitTimes[0] = 23000;
                                 this.level.splitTimes[1] = 44000;
                                 this.level.splitTimes[2] = 71000;
                              } else if (this.level.typeId == this.level.owner.rallyNorway) {
                                 this.level.splitTimes[0] = 24100;
                                 this.level.splitTimes[1] = 50000;
                                 this.level.splitTimes[2] = 70300;
                              } else if (this.level.typeId == this.level.owner.rallyMexico) {
                                 this.level.splitTimes[0] = 37000;
                                 this.level.splitTimes[1] = 74400;
                                 this.level.splitTimes[2] = 110000;
                              } else if (this.level.typeId == this.level.owner.rallyGreece) {
                                 this.level.splitTimes[0] = this.level.owner.toMillis(0, 33, 50);
                                 this.level.splitTimes[1] = this.level.owner.toMillis(1, 4, 60);
                                 this.level.splitTimes[2] = this.level.owner.toMillis(1, 34, 0);
                              } else if (this.level.typeId == this.level.owner.rallyFinland) {
                                 this.level.splitTimes[0] = 27200;
                                 this.level.splitTimes[1] = 53770;
                                 this.level.splitTimes[2] = 94100;
                              } else if (this.level.typeId == this.level.owner.rallyNewZealand) {
                                 this.level.splitTimes[0] = 40000;
                                 this.level.splitTimes[1] = 71000;
                                 this.level.splitTimes[2] = 100000;
                              } else if (this.level.typeId == this.level.owner.rallySpain) {
                                 this.level.splitTimes[0] = 21500;
                                 this.level.splitTimes[1] = 53200;
                                 this.level.splitTimes[2] = 81000;
                              } else if (this.level.typeId == this.level.owner.rallyWales) {
                                 this.level.splitTimes[0] = 42400;
                                 this.level.splitTimes[1] = 70000;
                                 this.level.splitTimes[2] = 107000;
                              } else if (this.level.typeId == this.level.owner.rallyFinland) {
                                 this.level.splitTimes[0] = 26200;
                                 this.level.splitTimes[1] = 52770;
                                 if (this.level.owner.checkpointCount > 2) {
                                    this.level.splitTimes[2] = 92600;
                                 }
                              } else if (this.level.typeId == 0) {
                                 this.level.splitTimes[0] = 32500;
                                 this.level.splitTimes[1] = 65000;
                                 if (this.level.owner.checkpointCount > 2) {
                                    this.level.splitTimes[2] = 97500;
                                 }
                              } else if (this.level.typeId == 0) {
                                 this.level.splitTimes[0] = 32500;
                                 this.level.splitTimes[1] = 65000;
                                 if (this.level.owner.checkpointCount > 2) {
                                    this.level.splitTimes[2] = 97500;
                                 }
                              } else if (this.level.typeId == 0) {
                                 this.level.splitTimes[0] = 32500;
                                 this.level.splitTimes[1] = 65000;
                                 if (this.level.owner.checkpointCount > 2) {
                                    this.level.splitTimes[2] = 97500;
                                 }
                              } else if (this.level.typeId == 0) {
                                 this.level.splitTimes[0] = 32500;
                                 this.level.splitTimes[1] = 65000;
                                 if (this.level.owner.checkpointCount > 2) {
                                    this.level.splitTimes[2] = 97500;
                                 }
                              } else if (this.level.typeId == 0) {
                                 this.level.splitTimes[0] = 32500;
                                 this.level.splitTimes[1] = 65000;
                                 if (this.level.owner.checkpointCount > 2) {
                                    this.level.splitTimes[2] = 97500;
                                 }
                              } else if (this.level.typeId == 0) {
                                 this.level.splitTimes[0] = 32500;
                                 this.level.splitTimes[1] = 65000;
                                 if (this.level.owner.checkpointCount > 2) {
                                    this.level.splitTimes[2] = 97500;
                                 }
                              } else if (this.level.typeId == 0) {
                                 this.level.splitTimes[0] = 32500;
                                 this.level.splitTimes[1] = 65000;
                                 if (this.level.owner.checkpointCount > 2) {
                                    this.level.splitTimes[2] = 97500;
                                 }
                              } else if (this.level.typeId == this.level.owner.kindRainy) {
                                 this.level.splitTimes[0] = 32500;
                                 this.level.splitTimes[1] = 65000;
                                 if (this.level.owner.checkpointCount > 2) {
                                    this.level.splitTimes[2] = 97500;
                                 }
                              }
                           }

                           this.loadSceneObjects(this.level.placementsId);
                           String name = this.level.objectModelName;
                           if (this.level.objectModelName != null) {
                              this.meshes = this.loadMeshes(name, 5);
                              if (this.meshes == null) {
                              }
                              break;
                           }

                           this.meshes = null;
                           break;
                        } catch (Exception e) {
                           e.printStackTrace();
                           break;
                        }
                     case 1:
                        try {
                           this.ready = false;
                           this.cameraView = 2;
                           this.level.needsReload = 0;
                           this.cameraView = 0;
                           this.resetCameraPreset();
                           this.loadLevel(this.level.pathId, this.level.altPathId);
                           this.carX = this.pathPoints[this.startNode * 5] << 4;
                           this.carZ = this.pathPoints[this.startNode * 5 + 1] << 4;
                           this.carY = 0;
                           this.cameraHeading = 4194304;
                        } catch (Exception e) {
                        }
                        break;
                     case 2:
                        try {
                           this.level.stageScore = 0;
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
                              Image2D image2D = new Image2D(Image2D.RGBA, image);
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
                              this.dummyCars[0] = new Car(this);
                           }

                           this.rankedRacers = new Car[6];
                           this.allRacers = new Car[6];

                           for (int n = 0; n < 1; n++) {
                              this.dummyCars[0].reset(-20);
                              this.dummyCars[0].setTrack(this.pathPoints, this.pathLength, this.averageStep);
                              this.dummyCars[0].findNearestNode();
                              this.dummyCars[0].disabled = true;
                              this.dummyCars[0].retired = true;
                              this.dummyCars[0].setHandling(-2);
                              this.dummyCars[0].bodyHalfWidth = 100;
                              this.dummyCars[0].bodyHalfLength = 100;
                              this.dummyCars[0].wheelSideOffset = 100;
                              this.dummyCars[0].wheelAxleOffset = 100;
                              this.dummyCars[0].mass = 100;
                              this.dummyCars[0].stationary = true;
                           }

                           if (this.level.modelName != null && this.level.modelId != -1) {
                              this.loadModel(this.level.modelName, this.level.modelId);
                           }
                        } catch (Exception e) {
                        }
                        break;
                     case 3:
                        this.loadRaceCars();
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
                           if (this.level.restartCount == 0) {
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

                        this.cameraHeading = this.actors[0].yaw;
                        break;
                     case 5:
                        for (int n = 0; n < 4; n++) {
                           this.rankedRacers[n] = this.actors[n];
                        }

                        this.rankedRacers[4] = this.ghostActor;

                        for (int n = 0; n < 1; n++) {
                           this.rankedRacers[5] = this.dummyCars[0];
                        }

                        for (int n = 0; n < 4; n++) {
                           this.allRacers[n] = this.actors[n];
                        }

                        this.allRacers[4] = this.ghostActor;

                        for (int n = 0; n < 1; n++) {
                           this.allRacers[5] = this.dummyCars[0];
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
                        if (this.ghostEnabled && this.level.gameType == 7) {
                           this.ghostActor.buildSpline();
                           this.ghostState = 1;
                        }
                        break;
                     case 6:
                        switch (this.level.skyTile) {
                           case 82:
                              this.level.skyHorizon = 50;
                              break;
                           case 88:
                              this.level.skyHorizon = 27;
                              break;
                           case 94:
                              this.level.skyHorizon = 52;
                              break;
                           case 100:
                              this.level.skyHorizon = 50;
                              break;
                           case 106:
                              this.level.skyHorizon = 41;
                              break;
                           case 112:
                              this.level.skyHorizon = 62;
                              break;
                           case 118:
                              this.level.skyHorizon = 61;
                              break;
                           default:
                              this.level.skyHorizon = 40;
                              break;
                        }

                        if (this.level.restartCount == 0) {
                           this.animating = true;
                           break;
                        }

                        this.animating = false;
                        break;
                     default:
                        break;
                  }

                  this.loadStep++;
                  this.loadStepProgress = -1;
               } else {
                  this.setState(1);
                  if (this.soundLevel > 0 && !this.pauseAfterLoad && this.level.restartCount == 0) {
                     this.restartMenuMusic(true);
                  }
               }
            }
         } else if (this.gameMode == 3) {
            if (this.pauseAction != 0 && this.inputMode != 4) {
               if (this.pauseAction == 1) {
                  if (!quitPromptShown) {
                     quitPromptShown = true;
                     this.showMessage(100);
                  } else {
                     quitPromptShown = false;
                     this.actors[0].boostTimer = 0;
                     this.overlayTimer = 0;
                     this.level.restartCount = 0;
                     this.closePauseMenu();
                     this.currentMenu = this.mainGroup;
                     this.switchState(4097);
                     this.pressedKeys = 0;
                     this.releasedKeys = 0;
                  }
               } else if (this.pauseAction == 3) {
                  this.closePauseMenu();
                  this.restartLevel();
               } else if (this.pauseAction == 2) {
                  this.closePauseMenu();
                  this.gameMode = this.modeBeforePause;
                  if (this.soundLevel > 0) {
                     this.restartMenuMusic(false);
                  }
               } else {
                  this.pauseAction = 0;
               }
            }
         } else if (this.gameMode != 4 && this.gameMode != 5 && this.gameMode != 6) {
            if (this.gameMode == 7) {
               this.setState(0);
            }
         } else {
            this.updateRaceEnd(elapsed);
         }
      } else if ((this.stateFlags & 0x1000) != 0) {
         this.updateMenu(elapsed);
      } else if ((this.stateFlags & 0x4000) != 0) {
         int previousProgress = this.animProgress;
         if (this.suspended) {
            this.clock -= elapsed;
         } else {
            if (this.startupStep != 4 && this.startupStep != 2 && this.startupStep != -99 && this.startupStep != 6) {
               this.animProgress += elapsed;
            } else {
               this.animProgress = 3000;
            }

            if (this.animProgress > 5000 || this.startupStep == 8 && this.animProgress > 2000) {
               this.animProgress = 0;
               this.clock = 0;
               this.startupStep++;
               if (this.startupStep == 2 && this.loadSavedLanguage()) {
                  this.clock = 0;
                  this.startupStep++;
               }
            }

            if (this.startupStep == 3) {
               if (this.board.firstRunDone == 0) {
                  this.startupStep = 3;
                  this.board.firstRunDone = 1;
                  this.board.saveProfile();
                  this.catalogLoaded = false;
               }

               if (this.catalogLoaded) {
                  this.startupStep++;
               }
            }

            if (this.startupStep == 5 && previousProgress != 0) {
               if (this.signInAtStart) {
                  this.startupStep = 6;

                  for (int n = 0; n < 10; n++) {
                     this.inputBuffer[n] = '\0';
                  }

                  for (int n = 0; n < 10; n++) {
                     this.codeBuffer[n] = '\0';
                  }

                  this.nameCursor = -1;
                  this.codeCursor = -1;
                  this.keyTime = 0;
                  this.capsLock = true;
                  this.firstChoiceSelected = true;
                  this.waitingNickname = true;
                  this.entryStart = this.clock;
                  this.entryState = 4;
                  if (!this.signInAtStart) {
                     this.goOffline();
                     this.clearMenus();
                     this.buildMenus();
                     this.advancePhase();
                  } else {
                     this.entryStart = this.clock;
                     if (!this.offlineMode) {
                        // Use the saved name, otherwise ask the MIDlet for a nickname
                        boolean saved = false;
                        this.accountExists = true;

                        for (int n = 0; n < 15; n++) {
                           if (this.board.nameBuffer[n] != '\0') {
                              saved = true;
                              break;
                           }
                        }

                        if (!saved) {
                           this.hasName = false;
                           this.responseReady = false;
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
                        this.firstChoiceSelected = true;
                     } else if (!this.accountExists) {
                        this.entryState = 7;
                     } else {
                        this.entryState = 5;
                     }

                     this.waitingNickname = false;
                  }

                  this.editingName = true;
               } else {
                  this.startupStep = 7;
               }
            }

            if (this.startupStep == 6) {
               switch (this.entryState) {
                  case 4:
                     if (this.clock - this.entryStart > 27000) {
                        this.entryState = 5;
                        break;
                     }

                     if (this.waitingNickname && this.responseReady) {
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

            if (this.startupStep > 10) {
               this.paintLoadingIcon();
               this.switchState(4096);
            }
         }
      }

      this.active = true;
   }


    public GameScreen(WRC3D owner) {
        bufferGraphics = null;
        mainSprite = null;
        extraSprite = null;
        checkpointNodes = new int[3];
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
        menuButtonImages = new Image2D[10];
        carBannerTiles = new int[6];
        carOverlayTiles = new int[6];
        rallyBannerTiles = new int[16];
        rallyBoardNames = new String[16];
        recordIds = new int[10];
        recordScores = new long[10];
        recordNames = new String[10];
        currentText = new String();
        statusText = new String();
        messageText = new String();
        indexes = new int[3];
        labelsB = new String[3];
        offsets = new int[3];
        statsBestScore = new String();
        inputBuffer = new char[10];
        codeBuffer = new char[10];
        random = new Random(System.currentTimeMillis());
        finished2 = false;

        firstFrame = true;
        showingBusyIcon = false;
        midlet = owner;
        loading = false;
    }


    protected final void keyPressed(int keyCode) {
        this.pressedKeys |= BaseCanvas.keyMask(keyCode);
    }


    protected final void keyReleased(int keyCode) {
        this.releasedKeys |= BaseCanvas.keyMask(keyCode);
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


    public final synchronized void stopGame() {
        this.unloadResources();
    }


    private boolean checkDemoMode() {
        if (midlet.getAppProperty("UNITYDEMOMODE") != null
                && midlet.getAppProperty("UNITYDEMOMODE").equals("Y")) {
            demoMode = true;
            return true;
        };
        demoMode = false;
        return false;
    }


    public final void paint(Graphics g) {
        if (showingBusyIcon || loadStep < 7) {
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
        if (showingBusyIcon) {
            drawTile(356, (screenWidth - 16) >> 1, (screenHeight - 24) >> 1);
        } else if (!exitRequested) {
            if (stateReady && active) {
                if ((stateFlags & 0x2000) != 0) {
                    if (gameMode == 1) {
                        renderRace();
                    } else if (gameMode == 2) {
                        drawLoadingScreen();
                    } else if (gameMode == 3) {
                        renderFrame();
                        if (pauseMenu == currentMenu) {
                            switch (currentMenu.marked) {
                            case 0:
                                drawSoftKeyIcon(254, 0);
                                break;
                            case 1:
                                drawSoftKeyIcon(254, 0);
                                break;
                            case 3:
                                drawSoftKeyIcon(254, 0);
                                break;
                            case 4:
                                drawSoftKeyIcon(254, 0);
                                break;
                            }
                        }
                        if (inputMode != 4) {
                            drawSoftKeyIcon(250, 1);
                        } else {
                            drawSoftKeyIcon(166, 1);
                            drawSoftKeyIcon(254, 0);
                        }
                    } else if (gameMode == 4 || gameMode == 6 || gameMode == 5) {
                        if (level.state < 0) {
                            drawLoadingScreen();
                        } else {
                            int lineHeight = font.getLineHeight() + 2;
                            if (resultsStage != 0) {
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
                            if (resultsStage == 0) {
                                renderRace();
                                font.setColor(255, 255, 255);
                                setClipBounds(0, 0, screenWidth, screenHeight);
                                int titleId = 0;
                                if (gameMode == 5) {
                                    titleId = level.gameType == 7 ? 136 : 137;
                                } else {
                                    titleId = 133;
                                }
                                drawLabel(labels[titleId], screenWidth >> 1, (screenHeight >> 2) + 10);
                                short barHeight = (short) (resourceTable[263] & 0xFFFF);
                                fillRectColor(0, screenHeight - barHeight, screenWidth, barHeight, 0);
                                drawTile(254, 0, screenHeight - barHeight);
                            } else if (resultsStage == 7) {
                                setClipBounds(0, 0, screenWidth, screenHeight);
                                int iconWidth = (short) (resourceTable[201] >> 16);
                                int iconHeight = (short) (resourceTable[201] & 0xFFFF);
                                int iconX = screenWidth - (screenWidth >> 2) - (iconWidth >> 1);
                                int nameX = screenWidth - (screenWidth >> 2);
                                int iconY = 6;
                                drawIcon(level.typeId, iconX, iconY);
                                int y = iconHeight + iconY;
                                font.setColor(255, 255, 255);
                                font.drawText(labels[rallyNameLabels[level.typeId]], 0, labels[rallyNameLabels[level.typeId]].length(), nameX, y, 1);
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
                                y += (short) (resourceTable[347] & 0xFFFF) + 2;
                                font.drawText(labels[163], 0, labels[163].length(), 10, y, 0);
                                formatTime(finishTimeMs);
                                font.drawText(text, 0, text.length(), screenWidth - 10, y, 2);
                                y += 10;
                                font.drawText(labels[164], 0, labels[164].length(), 10, y, 0);
                                text = new StringBuffer().append("").append(playerPosition).toString();
                                font.drawText(text, 0, text.length(), screenWidth - 10, y, 2);
                                y += 10;
                                font.drawText(labels[168], 0, labels[168].length(), 10, y, 0);
                                text = new StringBuffer().append("").append(pointTable[playerPosition])
                                        .toString();
                                font.drawText(text, 0, text.length(), screenWidth - 10, y, 2);
                                y += 10;
                                text = new StringBuffer().append("").append(level.stageScore).toString();
                                int valueWidth = font.measureWidth(text, 0, text.length());
                                font.drawWrapped(labels[167], 0, labels[167].length(),
                                        (screenWidth - 10) - valueWidth, 10, y, 0, 0, -1, -1);
                                y += 11
                                        * (font.countLines(labels[167], 0, labels[167].length(),
                                                (screenWidth - 10) - valueWidth, 10, y, 0, 0) - 1);
                                font.drawText(text, 0, text.length(), screenWidth - 10, y, 2);
                                drawMenuItem(157);
                                drawSoftKeyIcon(254, 0);
                            } else if (resultsStage != 3 && resultsStage != 5) {
                                if (resultsStage == 8) {
                                    setClipBounds(0, 0, screenWidth, screenHeight);
                                    font.setColor(255, 255, 255);
                                    int rowY = 56;
                                    if (dragOffset > -tableScrollMax) {
                                        drawDownArrow(screenWidth >> 1, screenHeight - lineHeight + 5);
                                    }
                                    if (dragOffset < 0) {
                                        drawUpArrow(screenWidth >> 1, 51);
                                    }
                                    tableScrollMax = 0;
                                    setClipBounds(0, 0, screenWidth,
                                            screenHeight - lineHeight - 45);
                                    for (int row = 0; row < 6; row++) {
                                        text = "";
                                        text = new StringBuffer().append("").append(row + 1)
                                                .toString();
                                        text = new StringBuffer().append(text).append(".").toString();
                                        String name = ellipsize(
                                                new String(labels[carNameLabels[driverCars[standings[row]]]]),
                                                (short) (resourceTable[149] >> 16) + 2,
                                                screenWidth - 40 - ((short) (resourceTable[149] >> 16) + 2),
                                                0);
                                        text = new StringBuffer().append(text).append(name).toString();
                                        int nameColor = (row & 1) == 1 ? 0 : 0x393536;
                                        fillRectColor(0, rowY, screenWidth - 40, 12, nameColor);
                                        font.drawWrapped(text, 0, text.length(),
                                                (screenWidth - 40)
                                                        - ((short) (resourceTable[149] >> 16) + 2),
                                                (short) (resourceTable[149] >> 16) + 2, rowY + 1, 0, 0,
                                                -1, -1);
                                        if (standings[row] == 0) {
                                            int tileOffset = (12 - tileHeight(148)) / 2;
                                            drawTile(148, 0, rowY + tileOffset);
                                        }
                                        text = new StringBuffer().append("")
                                                .append(driverPoints[standings[row]]).toString();
                                        int scoreWidth = screenWidth
                                                - (screenWidth - 40);
                                        int scoreColor = (row & 1) == 1 ? 0x3B3B3B : 0x6B6869;
                                        fillRectColor(screenWidth - 40, rowY, scoreWidth, 12, scoreColor);
                                        font.drawText(text, 0, text.length(), (screenWidth - 40) + 5,
                                                rowY + 1, 0);
                                        rowY += 12;
                                        fillRectColor(0, rowY, screenWidth,
                                                (screenHeight - lineHeight - 45) - rowY, 0);
                                    }
                                    tableScrollMax *= 12;
                                    tableScrollMax -= 72;
                                    setClipBounds(0, 0, screenWidth, screenHeight);
                                    drawMenuItem(159);
                                    drawSoftKeyIcon(254, 0);
                                } else if (resultsStage == 6) {
                                    setClipBounds(0, 0, screenWidth,
                                            screenHeight - lineHeight - 45);
                                    font.setColor(255, 255, 255);
                                    int rowY = 56;
                                    if (dragOffset > -tableScrollMax) {
                                        drawDownArrow(screenWidth >> 1, screenHeight - lineHeight + 5);
                                    }
                                    if (dragOffset < 0) {
                                        drawUpArrow(screenWidth >> 1, 51);
                                    }
                                    tableScrollMax = 0;
                                    setClipBounds(0, 0, screenWidth,
                                            screenHeight - lineHeight - 45);
                                    int rank = 1;
                                    while (rank <= 6) {
                                        // find the slot holding this rank
                                        int slot = -1;
                                        while (stageRanks[++slot] != rank) {
                                            ;
                                        }
                                        text = new StringBuffer().append("").append(rank).toString();
                                        text = new StringBuffer().append(text).append(".").toString();
                                        String name = ellipsize(
                                                new String(labels[carNameLabels[driverCars[slot]]]),
                                                (short) (resourceTable[149] >> 16) + 2,
                                                (screenWidth - 71)
                                                        - ((short) (resourceTable[149] >> 16) + 2),
                                                0);
                                        text = new StringBuffer().append(text).append(name).toString();
                                        int nameColor = (rank & 1) == 1 ? 0 : 0x393536;
                                        fillRectColor(0, rowY, screenWidth - 71, 12, nameColor);
                                        font.drawWrapped(text, 0, text.length(),
                                                (screenWidth - 71)
                                                        - ((short) (resourceTable[149] >> 16) + 2),
                                                (short) (resourceTable[149] >> 16) + 2, rowY + 1, 0,
                                                0, -1, -1);
                                        if (slot == 0) {
                                            int tileOffset = (12 - tileHeight(148)) / 2;
                                            drawTile(148, 0, rowY + tileOffset);
                                        }
                                        tableScrollMax++;
                                        if (driverTimes[slot] < 500000000) {
                                            int timeWidth = screenWidth
                                                    - (screenWidth - 71);
                                            int timeColor = (rank & 1) == 1 ? 0x3B3B3B : 0x6B6869;
                                            fillRectColor(screenWidth - 71, rowY, timeWidth, 12, timeColor);
                                            formatTime(driverTimes[slot]);
                                            font.drawText(text, 0, text.length(), screenWidth - 35,
                                                    rowY + 1, 1);
                                        } else {
                                            font.drawText(labels[335], 0, labels[335].length(),
                                                    screenWidth - 35, rowY, 1);
                                        }
                                        rowY += 12;
                                        fillRectColor(0, rowY, screenWidth,
                                                (screenHeight - lineHeight - 45) - rowY, 0);
                                        rank++;
                                    }
                                    setClipBounds(0, 0, screenWidth, screenHeight);
                                    tableScrollMax *= 13;
                                    tableScrollMax -= 78;
                                    drawMenuItem(158);
                                    drawSoftKeyIcon(254, 0);
                                } else if (resultsStage == 1) {
                                    setClipBounds(0, 0, screenWidth, screenHeight);
                                    font.setColor(255, 255, 255);
                                    text = "";
                                    if (upgradeUnlocked) {
                                        String prefix = new String("");
                                        String nextName = new StringBuffer().append(prefix)
                                                .append(labels[rallyNameLabels[level.typeId + 1]])
                                                .toString();
                                        String itemPrefix = new String("");
                                        String itemName = new StringBuffer().append(itemPrefix)
                                                .append(labels[upgradeLabelIds[arcadeUpgradeLevel]]).toString();
                                        formatArgs(labels[165], 3, nextName, labels[347], itemName);
                                    } else if (level.typeId >= levelCount - 1) {
                                        text = labels[174];
                                    } else {
                                        String prefix = new String("\n");
                                        String nextName = new StringBuffer().append(prefix)
                                                .append(labels[rallyNameLabels[level.typeId + 1]])
                                                .toString();
                                        formatString(labels[165], nextName);
                                    }
                                    largeFont.drawWrapped(text, 0, text.length(), screenWidth - 16,
                                            screenWidth >> 1, 53, 1, 0, -1, -1);
                                    drawSoftKeyIcon(250, 1);
                                    drawSoftKeyIcon(254, 0);
                                } else if (resultsStage == 9) {
                                    setClipBounds(0, 0, screenWidth, screenHeight);
                                    font.setColor(255, 255, 255);
                                    int textY = (screenHeight >> 2) + 16;
                                    text = "";
                                    String list = new String("\n");
                                    int step = 1;
                                    while (step <= unlockedCount) {
                                        int codeIndex = upgradeLevel - unlockedCount + step;
                                        list = new StringBuffer().append(list)
                                                .append(labels[upgradeLabelIds[codeIndex]]).toString();
                                        step++;
                                        if (step <= unlockedCount) {
                                            list = new StringBuffer().append(list).append(" ")
                                                    .append(labels[347]).append(" ").toString();
                                        }
                                    }
                                    formatString(labels[165], list);
                                    largeFont.drawWrapped(text, 0, text.length(), screenWidth - 16,
                                            screenWidth >> 1, textY, 1, 0, -1, -1);
                                    drawSoftKeyIcon(254, 0);
                                } else if (resultsStage == 10) {
                                    setClipBounds(0, 0, screenWidth, screenHeight);
                                    font.setColor(255, 255, 255);
                                    int textY = (screenHeight >> 2) + 16;
                                    text = "";
                                    int missing = thresholds[upgradeLevel + 1] - totalScore;
                                    formatNumber(labels[166], missing);
                                    largeFont.drawWrapped(text, 0, text.length(), screenWidth - 16,
                                            screenWidth >> 1, textY, 1, 0, -1, -1);
                                    drawSoftKeyIcon(254, 0);
                                } else if (resultsStage == 11) {
                                    setClipBounds(0, 0, screenWidth, screenHeight);
                                    clearScreen();
                                    font.setColor(255, 255, 255);
                                    text = "";
                                    int total = 0;
                                    for (int i = 0; i < levelCount; i++) {
                                        total += driverPoints[6 * i];
                                    }
                                    if (standings[0] == 0) {
                                        formatNumber(labels[172], total);
                                    } else {
                                        int place = -1;
                                        while (standings[++place] != 0) {
                                            ;
                                        }
                                        place++;
                                        int ordinalLabel = place == 1 ? 296
                                                : (place == 2 ? 297
                                                        : (place == 3 ? 298
                                                                : (place == 4 ? 299 : (place == 5 ? 300 : 301))));
                                        formatText(labels[173],
                                                new String[] { Integer.toString(total),
                                                        labels[ordinalLabel] });
                                    }
                                    largeFont.drawWrapped(text, 0, text.length(), screenWidth - 16,
                                            screenWidth >> 1, 40, 1, 0, -1, -1);
                                    drawSoftKeyIcon(254, 0);
                                } else if (resultsStage == 4) {
                                    setClipBounds(0, 0, screenWidth, screenHeight);
                                    clearScreen();
                                    font.setColor(255, 255, 255);
                                    text = "";
                                    int ordinalLabel = level.requiredPlace == 1 ? 296
                                            : (level.requiredPlace == 2 ? 297
                                                    : (level.requiredPlace == 3 ? 298
                                                            : (level.requiredPlace == 4 ? 299
                                                                    : (level.requiredPlace == 5 ? 300
                                                                            : 301))));
                                    if (level.typeId == rallyWales) {
                                        formatString(labels[341], labels[ordinalLabel]);
                                    } else {
                                        formatString(labels[340], labels[ordinalLabel]);
                                    }
                                    largeFont.drawWrapped(text, 0, text.length(), screenWidth - 16,
                                            screenWidth >> 1, 40, 1, 0, -1, -1);
                                    drawSoftKeyIcon(254, 0);
                                    drawSoftKeyIcon(166, 1);
                                }
                            } else {
                                int textY = (screenHeight >> 2) + 16;
                                setClipBounds(0, 0, screenWidth, screenHeight);
                                font.setColor(255, 255, 255);
                                largeFont.drawText(labels[157], 0, labels[157].length(),
                                        screenWidth >> 1, textY, 1);
                                textY += 16;
                                font.drawText(labels[rallyNameLabels[level.typeId]], 0,
                                        labels[rallyNameLabels[level.typeId]].length(), screenWidth >> 1,
                                        textY, 1);
                                textY += 16;
                                formatTime(finishTimeMs);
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
                                        playerPosition);
                                font.drawText(text, 0, text.length(), screenWidth >> 1, textY, 1);
                                drawSoftKeyIcon(250, 1);
                                drawSoftKeyIcon(254, 0);
                            }
                        }
                    } else if (gameMode == 7) {
                        short barHeight = (short) (resourceTable[263] & 0xFFFF);
                        fillRectColor(0, screenHeight - barHeight, screenWidth, barHeight, 0);
                        drawSoftKeyLabel(104, 0);
                        drawSoftKeyLabel(25, 1);
                    }
                } else if ((stateFlags & 0x1000) != 0) {
                    renderFrame();
                } else if ((stateFlags & 0x4000) != 0) {
                    if (suspended) {
                        if (startupStep > 2) {
                            setClipBounds(0, 0, screenWidth, screenHeight);
                            fillRectColor(0, 0, screenWidth, screenHeight, 0);
                            font.drawWrapped(labels[104], 0, labels[104].length(),
                                    screenWidth - 40, screenWidth >> 1, screenHeight >> 1,
                                    5, 0, -1, -1);
                            drawSoftKeyIcon(254, 0);
                        }
                    } else {
                        setClipBounds(0, 0, screenWidth, screenHeight);
                        fillRectColor(0, 0, screenWidth, screenHeight, 0xFFFFFF);
                        int centerX = screenWidth >> 1;
                        int bottomY = screenHeight - (screenHeight >> 3);
                        switch (startupStep) {
                        case 0:
                            fillRectColor(0, 0, screenWidth, screenHeight, 0xFFFFFF);
                            animProgress = 0;
                            clock = 0;
                            startupStep++;
                            break;
                        case 1: {
                            drawTile(130,
                                    screenWidth - (short) (resourceTable[131] >> 16)
                                            - (short) (resourceTable[130] >> 16) >> 1,
                                    screenHeight - (short) (resourceTable[131] & 0xFFFF) >> 1);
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
                            if (isSprVariant() || isCngVariant()) {
                                loadLanguage(languageIndex);
                                applyLocale(languageIndex);
                                saveLanguage();
                                animProgress = 0;
                                clock = 0;
                                startupStep++;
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
                                drawSoftKeyIcon(254, 0);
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
                            hintIndex = 0;
                            if (clock < 10000) {
                                boolean soundOn = board.savedSoundLevel > 0;
                                int textY = (screenHeight >> 1) - 40;
                                drawTile(230,
                                        screenWidth - (short) (resourceTable[231] >> 16) >> 1, textY);
                                textY += (short) (resourceTable[231] & 0xFFFF) + font.getLineHeight();
                                largeFont.setRgb(defaultBrightColor);
                                text = "";
                                int seconds = (10000 - clock) / 1000 + 1;
                                if (GameConfig.secondsRoundDown) {
                                    seconds = (10000 - clock) / 1000;
                                }
                                if (soundOn) {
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
                                soundEnabled = board.savedSoundLevel > 0;
                                soundLevel = board.savedSoundLevel;
                                animProgress = 0;
                                clock = 0;
                                startupStep++;
                            }
                            drawSoftKeyIcon(254, 0);
                            drawSoftKeyIcon(166, 1);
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
                            drawTile(270, 84 - (short) (resourceTable[271] >> 16) >> 1,
                                    53 - (short) (resourceTable[271] & 0xFFFF) >> 1);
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
                                        screenWidth - (short) (resourceTable[231] >> 16)
                                                - (short) (resourceTable[230] >> 16) >> 1,
                                        y);
                                largeFont.measureWidth(labels[86], 0, labels[86].length());
                                y += (short) (resourceTable[231] & 0xFFFF) + 2;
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
                                largeFont.setRgb(defaultBrightColor);
                                largeFont.drawText(name, 0, name.length(), nameX, y, 1);
                                if (lastKeyTime > clock - 1000 && --cursorIndex < 0) {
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
                                if (nameCursor > -1) {
                                    drawSoftKeyIcon(174, 1);
                                } else {
                                    drawSoftKeyIcon(262, 1);
                                }
                                drawSoftKeyIcon(254, 0);
                                break;
                            }
                            case 2:
                                drawMenuItem(85);
                                font.drawWrapped(registrationMessage, 0, registrationMessage.length(), screenWidth - 5,
                                        screenWidth >> 1, (screenHeight >> 1) - 32, 1, 0,
                                        listOffset, listOffset + visibleRows);
                                if (listOffset + visibleRows + 1 < lineCount && ((clock >> 9) & 1) == 1) {
                                    drawDownArrow(screenWidth >> 1,
                                            (screenHeight >> 1) - 32 + (visibleRows + 1) * font.getLineHeight());
                                }
                                if (listOffset > 0 && ((clock >> 9) & 1) == 1) {
                                    drawUpArrow(screenWidth >> 1,
                                            (screenHeight >> 1) - 32 - 4);
                                }
                                drawSoftKeyIcon(254, 0);
                                break;
                            case 3:
                                drawMenuItem(309);
                                if (registrationMessage.length() > 1) {
                                    font.drawWrapped(registrationMessage, 0, registrationMessage.length(), screenWidth - 16,
                                            screenWidth >> 1, (screenHeight >> 1) - 32, 1,
                                            0, -1, -1);
                                } else {
                                    font.drawWrapped(labels[78], 0, labels[78].length(),
                                            screenWidth - 16, screenWidth >> 1,
                                            (screenHeight >> 1) - 32, 1, 0, -1, -1);
                                }
                                drawSoftKeyIcon(262, 1);
                                break;
                            case 4:
                                switch (onlineVariant) {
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
                                if (isSprVariant()) {
                                    font.drawWrapped(labels[44], 0, labels[44].length(),
                                            screenWidth - 16, screenWidth >> 1,
                                            (screenHeight >> 1) - 32, 1, 0, -1, -1);
                                } else if (isCngVariant()) {
                                    font.drawWrapped(labels[69], 0, labels[69].length(),
                                            screenWidth - 16, screenWidth >> 1,
                                            (screenHeight >> 1) - 32, 1, 0, -1, -1);
                                } else if (isIpcVariant()) {
                                    font.drawWrapped(labels[79], 0, labels[79].length(),
                                            screenWidth - 16, screenWidth >> 1,
                                            (screenHeight >> 1) - 32, 1, 0, -1, -1);
                                }
                                drawSoftKeyIcon(254, 0);
                                break;
                            case 6:
                                if (hasName) {
                                    drawMenuItem(93);
                                    String name = new String(playerName);
                                    String namePrefix = new String(labels[84]);
                                    String secondLine = new String(labels[94]);
                                    String firstLine = new StringBuffer().append(namePrefix)
                                            .append(" ").append(name).toString();
                                    short iconWidth = (short) (resourceTable[149] >> 16);
                                    int firstStyle = firstChoiceSelected ? 1 : 0;
                                    int secondStyle = firstChoiceSelected ? 0 : 1;
                                    firstLine = ellipsize(firstLine, 5 + iconWidth + 5, screenWidth - 5, firstStyle);
                                    secondLine = ellipsize(secondLine, 5 + iconWidth + 5, screenWidth - 5, secondStyle);
                                    int firstY = (screenHeight >> 2) + 30;
                                    int secondY = (screenHeight >> 2) + 50;
                                    if (firstChoiceSelected) {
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
                                    drawSoftKeyIcon(254, 0);
                                }
                                break;
                            case 7: {
                                drawMenuItem(92);
                                int firstY = (screenHeight >> 2) + 30;
                                int secondY = (screenHeight >> 2) + 50;
                                String secondLine = new String(labels[94]);
                                short iconWidth = (short) (resourceTable[149] >> 16);
                                int firstStyle = firstChoiceSelected ? 1 : 0;
                                int secondStyle = firstChoiceSelected ? 0 : 1;
                                secondLine = ellipsize(secondLine, 5 + iconWidth + 5, screenWidth - 5, secondStyle);
                                int messageId = 0;
                                switch (onlineVariant) {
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
                                if (firstChoiceSelected) {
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
                                drawSoftKeyIcon(254, 0);
                                break;
                            }
                            }
                            break;
                        case 7:
                            fillRectColor(0, 0, screenWidth, screenHeight, 0);
                            drawTile(124,
                                    screenWidth - (short) (resourceTable[125] >> 16)
                                            - (short) (resourceTable[124] >> 16) >> 1,
                                    screenHeight - (short) (resourceTable[125] & 0xFFFF) >> 1);
                            fillRectColor(0, bottomY - 2 - font.getLineHeight(), screenWidth,
                                    font.getLineHeight() + 2, 0);
                            font.drawWrapped(labels[348], 0, labels[348].length(),
                                    screenWidth, centerX, bottomY - font.getLineHeight(), 1, 0, -1, -1);
                            drawTitle(bottomY);
                            break;
                        case 8:
                            drawTile(142,
                                    screenWidth - (short) (resourceTable[143] >> 16)
                                            - (short) (resourceTable[142] >> 16) >> 1,
                                    screenHeight - (short) (resourceTable[143] & 0xFFFF) >> 1);
                            drawTitle(bottomY);
                            break;
                        default:
                            fillRectColor(0, 0, screenWidth, screenHeight, 0xFFFFFF);
                            clock = 0;
                            startupStep++;
                            break;
                        }
                    }
                }
                frameEndTime = System.currentTimeMillis();
                frameDelta = frameEndTime - frameStartTime;
                if (frameDelta <= 0L) {
                    frameDelta = 1L;
                }
                // frame rate and position overlay
                if (showFps) {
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
          this.carPolygonMode = new PolygonMode();
          this.opaqueCompositing = new CompositingMode();
          this.depthWriteCompositing = new CompositingMode();
          this.alphaBlendMode = new CompositingMode();
          this.alphaMode = new CompositingMode();
          this.depthOnlyCompositing = new CompositingMode();
          this.alphaTestCompositing = new CompositingMode();
          this.additiveCompositing = new CompositingMode();
          this.blendOverlayCompositing = new CompositingMode();
          this.carPolygonMode.setPerspectiveCorrectionEnable(false);
          this.carPolygonMode.setCulling(PolygonMode.CULL_BACK);
          this.carPolygonMode.setShading(PolygonMode.SHADE_FLAT);
          this.polygonMode.setPerspectiveCorrectionEnable(true);
          this.polygonMode.setCulling(PolygonMode.CULL_BACK);
          this.polygonMode.setShading(PolygonMode.SHADE_FLAT);
          this.alphaBlendMode.setDepthTestEnable(false);
          this.alphaBlendMode.setDepthWriteEnable(false);
          this.additiveCompositing.setDepthTestEnable(true);
          this.additiveCompositing.setDepthWriteEnable(false);
          this.additiveCompositing.setBlending(CompositingMode.ALPHA_ADD);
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
          this.viewProjection = new Transform();
          this.viewTransform = new Transform();
          this.matrixBuffer = new float[16];
          initScreenIds();
          setFullScreenMode(true);
          this.screenWidth = getWidth();
          this.screenHeight = getHeight();
          this.clipX = 0;
          this.clipY = 0;
          this.clipAreaWidth = this.screenWidth;
          this.clipAreaHeight = this.screenHeight;
          this.midiPlayer = new MidiPlayer(this);
          prepare();
          loadConfig();
          setSoundLevel(this.soundLevel);
          this.overlayVisible = false;
          this.demoMode = false;
          this.pressedKeys = 0;
          this.releasedKeys = 0;
          this.hasCatalogUrl = false;
          this.catalogUrl = null;
          if (midlet.getAppProperty("UNITYDEMOMODE") != null && midlet.getAppProperty("UNITYDEMOMODE").equals("Y"))
            this.demoMode = true;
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
          this.sectionOnTime = new boolean[3];
          this.rallyNameLabels = new int[this.levelCount];
          this.rallyNameLabels[this.rallyNewZealand] = 205;
          this.rallyNameLabels[this.rallySpain] = 206;
          this.rallyNameLabels[this.rallyNorway] = 197;
          this.rallyNameLabels[this.rallyWales] = 210;
          this.rallyNameLabels[0] = 195;
          this.rallyNameLabels[this.rallyMexico] = 198;
          this.rallyNameLabels[this.rallyFinland] = 203;
          this.rallyNameLabels[this.rallyGreece] = 202;
          this.cameraAngles = new int[this.levelCount << 1];
          this.cameraAngles[this.rallyNewZealand << 1] = 8145492;
          this.cameraAngles[(this.rallyNewZealand << 1) + 1] = -1720440;
          this.cameraAngles[this.rallySpain << 1] = 101749;
          this.cameraAngles[(this.rallySpain << 1) + 1] = 1928602;
          this.cameraAngles[this.rallyNorway << 1] = 500985;
          this.cameraAngles[(this.rallyNorway << 1) + 1] = 2792318;
          this.cameraAngles[this.rallyWales << 1] = -149130;
          this.cameraAngles[(this.rallyWales << 1) + 1] = 2400850;
          this.cameraAngles[0] = 344087;
          this.cameraAngles[1] = 2038897;
          this.cameraAngles[this.rallyMexico << 1] = -4620724;
          this.cameraAngles[(this.rallyMexico << 1) + 1] = 904105;
          this.cameraAngles[this.rallyFinland << 1] = 1165084;
          this.cameraAngles[(this.rallyFinland << 1) + 1] = 2802415;
          this.cameraAngles[this.rallyGreece << 1] = 1105276;
          this.cameraAngles[(this.rallyGreece << 1) + 1] = 1769374;
          this.carNameLabels = new int[6];
          this.carNameLabels[1] = 232;
          this.carNameLabels[2] = 233;
          this.carNameLabels[0] = 231;
          this.carNameLabels[5] = 236;
          this.carNameLabels[3] = 234;
          this.carNameLabels[4] = 235;
          this.gameState = 0;
          this.introCounter = 0;
          this.showingText = false;
          this.demoStarted = false;
          this.brightColor = 16777215;
          this.dimColor = 8421504;
          this.hasLogo = false;
          this.pendingBestTime = 0;
          this.pauseDialogShown = false;
          this.inputMode = 0;
          loadTileImage(356, false);
          buildMenus();
          this.fontLineHeight = this.font.getLineHeight();
          this.creditLineGap = this.fontLineHeight + 3 >> 2;
          this.creditRowHeight = this.fontLineHeight + this.creditLineGap;
          this.defaultDimColor = this.dimColor;
          this.defaultBrightColor = this.brightColor;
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
          this.frameEndTime = 0L;
          this.frameDelta = 1L;
          this.showFps = false;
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
          stopGame();
          midlet.notifyDestroyed();
          this.finished = true;
        }
        if (this.introPauseRequested)
          if ((this.stateFlags & 0x4000) != 0 && this.startupStep == 2) {
            this.introPauseRequested = false;
          } else if ((this.stateFlags & 0x4000) != 0 && this.startupStep == 1) {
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
              tick(step);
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
          stopGame();
          midlet.notifyDestroyed();
          this.finished = true;
        }
        if (!this.skipNextRepaint)
          repaintNow();
        this.skipNextRepaint = false;
        // frame pacing: sleep at least 5 ms per frame
        int sleepTime;
        if ((sleepTime = 16 - (int)this.frameDelta) < 5)
          sleepTime = 5;
        if (sleepTime > 0)
          try {
            Thread.sleep(sleepTime);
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
      int x = this.screenWidth - (short)(resourceTable[231] >> 16) >> 1;
      drawTile(230, x, y);
      y += (short)(resourceTable[231] & 0xFFFF) + font.getLineHeight();
      font.drawWrapped(labels[144], 0, (labels[144]).length(), this.screenWidth - 2 * margin, this.screenWidth / 2, y, 1, 0, -1, -1);
      return;
    }
    if (this.inputMode == 4 || currentMenu != mainGroup || menuButtonMesh == null || showingText || gameState != 3)
      return;
    setClipBounds(0, 0, this.screenWidth, this.screenHeight);
    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    setPerspective(70.0F);
    try {
      beginFrame();
      Transform transform = new Transform();
      this.cameraTransform.setIdentity();
      // draw the carousel of entries around the marked one, outermost first
      for (int distance = 2; distance >= 0; distance--) {
        for (int side = 0; side < 2; side++) {
          int i = currentMenu.marked;
          int position = ((side == 1) ? distance : -distance) + 2;
          if (side == 1 && distance == 0) {
            if (this.carouselSlide > 0) {
              position = -1;
            } else if (this.carouselSlide < 0) {
              position = 5;
            } else {
              continue;
            }
          }
          // step to the entry shown in this slot, skipping hidden children
          int j = position - 2;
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
          switch (position) {
            case -1:
              x = -2000.0F;
              y = 376 - (this.carouselSlide << 6) / 250;
              z = (-5120 - this.carouselSlide * (-640) / 250);
              angle = -55 + this.carouselSlide * 20 / 250;
              break;
            case 0:
              x = -2000.0F + ((this.carouselSlide < 0) ? 0 : (this.carouselSlide * 1000 / 250));
              y = 312 - (this.carouselSlide << 6) / 250;
              z = (-4480 - this.carouselSlide * (-640) / 250);
              angle = -35 + this.carouselSlide * 20 / 250;
              break;
            case 1:
              x = -1000.0F + this.carouselSlide * 1000 / 250;
              y = 248 - (this.carouselSlide << 6) / 250;
              z = (-3840 - this.carouselSlide * (-640) / 250);
              angle = -15 + this.carouselSlide * 20 / 250;
              break;
            case 2:
              x = 0.0F + this.carouselSlide * 1000 / 250;
              y = 184 + (Math.abs(this.carouselSlide) << 6) / 250;
              z = (-3200 + Math.abs(this.carouselSlide) * (-640) / 250);
              angle = 0 + this.carouselSlide * 15 / 250;
              break;
            case 3:
              x = 1000.0F + this.carouselSlide * 1000 / 250;
              y = 248 + (this.carouselSlide << 6) / 250;
              z = (-3840 + this.carouselSlide * (-640) / 250);
              angle = 15 + this.carouselSlide * 20 / 250;
              break;
            case 4:
              x = 2000.0F + ((this.carouselSlide > 0) ? 0 : (this.carouselSlide * 1000 / 250));
              y = 312 + (this.carouselSlide << 6) / 250;
              z = (-4480 + this.carouselSlide * (-640) / 250);
              angle = 35 + this.carouselSlide * 20 / 250;
              break;
            case 5:
              x = 2000.0F;
              y = 376 + (this.carouselSlide << 6) / 250;
              z = (-5120 + this.carouselSlide * (-640) / 250);
              angle = 55 + this.carouselSlide * 20 / 250;
              break;
          }
          z -= this.screenHeight;
          float translateZ = (float)(z * 0.99D);
          float translateY = y + (this.screenHeight << 1);
          transform.postTranslate(x * 0.00390625F, translateY * 0.00390625F, translateZ * 0.00390625F);
          int fixedAngle = (int)((angle << 24) / 360.0F);
          float rotationAngle = fixedAngle * 2.14576721E-5F;
          transform.postRotate(rotationAngle, 0.0F, 1.0F, 0.0F);
          if (this.menuButtonImages[i] != null)
            this.menuButtonMesh.getAppearance(0).getTexture(0).setImage(this.menuButtonImages[i]);
          this.graphics3D.render(this.menuButtonMesh, transform);
        }
      }
      if (this.carouselSlide == 0) {
        int fixedAngle = this.animPhase & 0xFFFFFF;
        float rotationAngle = fixedAngle * 2.14576721E-5F;
        transform.postRotate(rotationAngle, 0.0F, 1.0F, 0.0F);
        this.graphics3D.render(this.menuSelectionMesh, transform);
      }
    } finally {
      this.graphics3D.releaseTarget();
    }
  }
}
