package unnamed;

import com.ixtatec.wrc3d.WRC3D;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Sprite3D;

public final class GameScreen extends BaseCanvas implements Runnable {

    private static WRC3D midlet;

    // Byte arrays
    private byte[] gearMinSpeed  = {6, 6, 7, 6, 8, 10};
    private byte[] gearSpread  = {41, 28, 35, 18, 27, 23};

    private int[] ranks = {0, 5000, 10000, 15000, 20000, 27000, 35000, 42000, 50000, 60000};
    private short[] playerStateFlags = {
        0, 169, 170, 171,
        169, 170, 171, 169,
        170, 171,
    };
    private boolean isFirstRun = false;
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
    private volatile boolean busy6;
    private volatile int pendingKey;
    private long lastFrameTime;
    volatile int pendingAction;
    private Thread gameThread;
    private boolean engineStarted;
    private volatile int lastKey;
    private boolean pauseRequested;
    private boolean resumeRequested = false;
    private boolean loading;
    boolean paused2;
    private boolean paused;

    int gameState;
    int menuIndex;
    int menuOffset;
    int raceState;
    int frameCounter;
    Graphics bufferGraphics;
    Sprite3D mainSprite;
    Sprite3D extraSprite;
    private int[] slotValues;
    private Sprite3D[] sprites;
    private int spriteIndex;
    private String[] texts;
    private String[] menuTexts;
    private Mesh mainMesh;
    private Mesh[] meshes;
    private Mesh[] meshSet;
    private Mesh frontMesh;
    private Mesh backMesh;
    private boolean meshesLoaded;
    private char[] nameChars;
    private Image2D mainImage;
    private Image2D altImage;
    private Image2D[] images;
    private int[] itemValues;
    private int[] itemLimits;
    private int[] optionValues;
    public String[] labels;
    public int[] scores;
    public long[] times;
    public String[] scoreNames;
    private String currentText;
    private String statusText;
    private String messageText;
    private int[] bestValues;
    private String[] bestNames;
    private int[] bestIndices;
    public String inputText;
    private char[] inputChars;
    private char[] displayChars;
    private Random random;
    private volatile boolean busy;
    private boolean firstFrame;

    public GameScreen(WRC3D owner) {
        Image.createImage(64, 32);
        bufferGraphics = null;
        mainSprite = null;
        extraSprite = null;
        slotValues = new int[3];
        sprites = new Sprite3D[4];
        spriteIndex = 0;
        texts = new String[353];
        menuTexts = new String[11];
        mainMesh = null;
        meshes = null;
        meshSet = null;
        frontMesh = null;
        backMesh = null;
        meshesLoaded = false;
        nameChars = new char[9];
        mainImage = null;
        altImage = null;
        images = new Image2D[10];
        itemValues = new int[6];
        itemLimits = new int[6];
        optionValues = new int[16];
        labels = new String[16];
        scores = new int[10];
        times = new long[10];
        scoreNames = new String[10];
        currentText = new String();
        new String();
        new String();
        new String();
        new String();
        new String();
        new String();
        statusText = new String();
        messageText = new String();
        bestValues = new int[3];
        bestNames = new String[3];
        bestIndices = new int[3];
        inputText = new String();
        inputChars = new char[10];
        displayChars = new char[10];
        random = new Random(System.currentTimeMillis());
        busy = false;

        // Size tables with their paired ranges; none of them is used afterwards.
        short[] firstSizes = {
            64, 32, 32, 8,
            8, 8
        };
        short[] firstRanges = {
            250, 540, 250, 250,
            250, 100, 10, 10,
            10, 10, 10, 10
        };
        short[] secondSizes = {
            64, 32, 32, 8,
            8, 8
        };
        short[] secondRanges = {
            250, 540, 250, 250,
            1000, 1000, 10, 10,
            10, 10, 10, 10
        };
        short[] thirdSizes = {
            64, 32, 32, 8,
            8, 8, 32
        };
        short[] thirdRanges = {
            250, 540, 250, 250,
            250, 100, 10, 10,
            10, 10, 10, 10,
            1000, 1000
        };
        short[] fourthSizes = {
            64, 32, 32, 8,
            8, 8
        };
        short[] fourthRanges = {
            250, 540, 250, 250,
            250, 100, 10, 10,
            10, 10, 10, 10
        };
        short[] fifthSizes = {
            32, 64, 32, 32,
            32, 8, 8, 8
        };
        short[] fifthRanges = {
            250, 250, 250, 540,
            1000, 1000, 250, 100,
            1000, 1000, 10, 10,
            10, 10, 10, 10
        };
        short[] sixthSizes = {
            8, 8, 8, 8,
            64, 32, 8, 8,
            8, 32
        };
        short[] sixthRanges = {
            10, 10, 10, 10,
            10, 10, 10, 10,
            250, 540, 250, 100,
            10, 10, 10, 10,
            10, 10, 250, 250
        };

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
        System.currentTimeMillis();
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
        System.currentTimeMillis();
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
        System.currentTimeMillis();
        if (busy6 || pendingAction < 7) {
            this.renderFrame(g);
        } else {
            synchronized (this) {
                this.renderFrame(g);
            }

        }
    }
}
