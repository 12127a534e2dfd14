package unnamed;
import java.util.Random;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Transform;

public final class GameScreen extends DataReader implements Runnable {

    private int screenWidth;
    private int screenHeight;
    int cellCount;
    int bestC;
    boolean stateFlag;
    boolean pendingFlag;
    int primaryCounter;
    int secondaryCounter;
    private BitmapFont largeFont;
    static final int[] stepValues = {0, 20, 35, 50, 65, 80};
    PolygonMode polygonMode;
    public Graphics3D graphics3D;
    int gameMode;
    int optTime;
    private int lapCount;
    private int baseDelay;
    int levelValue;
    int extraValue;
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
    private int introStage;
    int animTimer;
    Transform cameraTransform;
    boolean cameraLocked;
    private boolean cameraReady;
    private CollisionInfo renderBufferB;
    int cameraY;
    private int carState;
    private int camTargetX;
    private int baseSpeed;
    private int camLookY;
    private int baseSteer;
    private int cameraSmoothing;
    int elapsedMs;
    int health;
    private int idleTimer2;
    int statusValue;
    int frameValue;
    byte[] auxBytes;
    byte[] dataI;
    byte[] dataJ;
    private int pieceIndex;
    private int currentPiece;
    /** Triangulation for collision/Y lookups. */
    Triangulation collisionMap;
    int carX;
    int carZ;
    private int lastZ;
    private int orbitAngle;
    /** Field of view (degrees) used by projection setup. */
    private float fovDegrees;
    ModelDescriptor level;
    private boolean[] buttonPressed;
    private int actorCapacity;
    Car[] actors;
    private int[] checkpointIndices;
    private int lastHitTime;
    private int markerCount;
    private int[] animTable;
    private int elapsedTotal;
    private int[] markerState;
    private int introYaw;
    private int messageExpireTime;
    private int lastChoice;
    private boolean messageBlink;
    private boolean choiceMade;
    private String messageText;
    private String[] labels;
    private TreeNode menuLevels;
    private Random random;

    // Angles are 24-bit fixed point; multiplying by 2.1457672e-05F turns them into degrees.
    private void updateCamera()
    {
        this.fovDegrees = 87.0F;

        if (this.optTime < 15100)
        {
            this.elapsedMs = 0;
            this.resetCameraPreset();
        }

        if (!this.cameraLocked && this.actors[0].boostTimer > 0)
        {
            if (this.actors[0].boostTimer > 750)
                this.fovDegrees = (float)(this.fovDegrees + (3000 - this.actors[0].boostTimer) / 100.0f);
            else
                this.fovDegrees = (float)(this.fovDegrees + this.actors[0].boostTimer / 40.0f);
        }

        if (this.cameraReady)
            this.setPerspective(this.fovDegrees);

        if (this.elapsedMs != 1 && this.elapsedMs != 10 && this.optTime > 10100)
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
            else if (this.optTime < 15100 && !this.level.dead)
            {
                // intro camera sequence before the start
                int fx = this.actors[0].trackNodes[10] << 4;
                int fz = this.actors[0].trackNodes[11] << 4;
                float newXZ = this.lapCount / 1200.0f;
                rotX = (int)(rotX - 2097152);

                if (this.optTime < 1500)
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
                else if (this.optTime < 6000)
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
                else if (this.optTime < 6500)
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
                this.actors[0].updateMotion(this.lapCount, sz);
                this.actors[0].velX = 0;
                this.actors[0].velY = 0;
                this.actors[0].applyMotion(this.lapCount, sz);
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
                    if (this.optTime - this.lastHitTime > 0)
                    {
                        if (this.actors[0].longSpeed > 400)
                            this.animTimer |= 2;
                        else {
                            if (this.animTimer != 0) this.animTimer = 0;
                        }

                        if (this.optTime - this.lastHitTime > 400)
                        {
                            this.actors[0].velX = (int)((double)this.actors[0].velX * 0.9);
                            this.actors[0].velY = (int)((double)this.actors[0].velY * 0.9);
                            this.actors[0].velZ = (int)((double)this.actors[0].velZ * 0.9);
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
            if (this.optTime > 15100)
                time = 0 - this.optTime;
            else
                time = -15100;
        }
        else if (this.baseDelay > 0)
            time = this.baseDelay;
        else
            time = this.optTime - 15000 - 100;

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

        super.statusText = "";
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
        this.fillRectColor(boostX + this.actors[0].checkpointIndex * (boostWidth + 1), boostY, (int)((float)boostWidth * ((float)boostTime / boostDivide)), boostHeight, 16777215);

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
        this.messageExpireTime = this.optTime + 1500;
        this.lastChoice = -1;
        this.messageBlink = blink;
        if (blink) {
            this.messageExpireTime = this.optTime + 3000;
        }
        this.messageText = message;
    }
}
