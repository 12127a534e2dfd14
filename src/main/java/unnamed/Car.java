/*
 * Simulates one car of a race in integer fixed point and tracks its progress around the track, its
 * damage, its particles and its ghost replay data. Each step, updateFrame turns input into
 * yaw-rate and velocity changes: screen.keyState for the player, track-following logic for other
 * cars. simulate then moves the car, resolves each wheel against screen.collisionMap, settles the
 * body height on a damped spring and rebuilds the model transform that render and the next
 * simulate read; respawn shows this order. collideWith resolves contact between two cars and, like
 * wall impacts, reports it to applyHit. Most shared state lives on the GameScreen, including
 * checkpoints, other racers, input keys and the ghost recording arrays used by saveGhost,
 * sampleReplay and buildSpline. A car needs reset, then setTrack and setHandling, with isPlayer
 * set after reset and before setHandling.
 */
package unnamed;

import javax.microedition.m3g.Transform;

/**
 * Units used throughout: posX, posY and height are in 1/256 of a scene unit, because
 * updateTransform multiplies by 0.00390625, and posY maps to the scene's z axis. yaw, pitch and
 * roll use 2^24 per full turn, so yaw >> 8 is the 16-bit angle passed to FixedMath, and 2^21 is 45
 * degrees.
 */
final class Car
{
    /**
     * Owning screen; almost every method reads or writes its input, track, collision or ghost
     * state.
     */
    final GameScreen screen;
    private int steerInput;
    private int hornTimer;
    /**
     * Milliseconds left before the next skid puff may spawn. updateFrame subtracts dt and
     * spawnParticle adds its delay, so the value runs negative while no smoke is wanted.
     */
    public int particleCooldown;
    /**
     * Fixed pool of 20 particles allocated once. A life of 0 marks a free slot, and spawnParticle
     * recycles the slot with the least life left.
     */
    private Particle[] particles;
    public CarModel renderer;
    private boolean finished;
    public boolean isPlayer;
    private boolean isBraking;
    private boolean wasAirborne;
    public boolean reversing;
    private boolean spinning;
    /**
     * Set when smoothed speed along the track falls below -64 and cleared when it rises above 64,
     * so small wobbles around zero do not toggle it.
     */
    public boolean wrongWay;
    private boolean braking;
    public boolean retired;
    public boolean disabled;
    public boolean stationary;
    private boolean behindCamera;
    private boolean pitStop;
    private boolean drivingForward;
    /**
     * Player throttle. gameMode 1 sets it to 500000000 to accelerate or to -1024 to brake; a
     * non-positive value scales the brake force by -throttle / 1024.
     */
    public int throttle;
    public int boostTimer;
    private int steerValue;
    /**
     * Ground-plane position in 1/256 scene units; posY is carried on the scene's z axis.
     */
    public int posX;
    public int posY;
    public int height;
    /**
     * Velocity in position units per 1024 time units: a step moves posX by velX * dt >> 10, and
     * velZ moves height the same way.
     */
    public int velX;
    public int velY;
    public int velZ;
    public int pitch;
    public int roll;
    public int yaw;
    /**
     * Angular rates paired with pitch, roll and yaw in the same 2^24-per-turn units; this class
     * adds to them and damps them.
     */
    public int pitchSpeed;
    public int rollSpeed;
    public int yawSpeed;
    /**
     * Pose sampled from the ghost recording by sampleReplay. replayX and replayY are on the same
     * scale as ghostPosX << 5, and replayYaw is in 24-bit turn units.
     */
    public int replayX;
    public int replayY;
    public int replayZ;
    public int replayPitch;
    public int replayRoll;
    public int replayYaw;
    /**
     * Forward speed of this step and of the previous one. updateFrame copies longSpeed here, and
     * the smoke, throttle and drivingForward decisions read them.
     */
    public int lastForwardSpeed;
    private int prevForward;
    private int maxForward;
    /**
     * Number of wheels below the ground in the last simulate. updateFrame requires at least one or
     * two before steering or driving forces apply.
     */
    public int contactCount;
    /**
     * Wheels that found a ground triangle in the last step, and their ground height. The spring
     * model runs only when the previous step had all four.
     */
    private int prevSurfaceWheels;
    private int prevGroundHeight;
    public int playerDistance;
    /**
     * Model transform as 16 ints in 16.16 fixed point, refreshed at the start of each simulate.
     */
    private int[] matrixCache;
    private int[] cornerOffset;
    /**
     * Wheel contact states. Wheels 0 and 1 sit wheelAxleOffset ahead along the body's forward axis
     * and 2 and 3 the same distance behind; even indices are at +wheelSideOffset and odd ones at
     * -wheelSideOffset.
     */
    public RenderState[] wheels;
    /**
     * Throwaway contact used by the player's wedge probe, so the real wheel contacts stay
     * untouched.
     */
    private RenderState scratchWheel;
    public int lastGroundTime;
    private int groundTime;
    /**
     * How deep each wheel's corner sat below the ground in the last step, 0 for a wheel clear of
     * it; differences between wheels drive pitch and roll.
     */
    private int[] suspensionOffset;
    /**
     * Set to 256 on a wall or car hit and reduced by dt each frame. Steering terms are scaled by
     * (256 - impactTimer) / 256, so a fresh hit mutes them.
     */
    public int impactTimer;
    /**
     * Track nodes, five shorts each. [0] and [1] are x and y, shifted left 4 to reach position
     * units; [2] is a 16-bit heading; [3] is a collision triangle index.
     */
    public short[] trackNodes;
    private short[] tempNodes;
    private short[] prevNodes;
    public int nodeCount;
    /**
     * Index of the track node the car is at; updateFrame moves it by at most one node per step.
     */
    public int nearestNode;
    public int lapNumber;
    public int checkpointIndex;
    /**
     * Track distance in nodes, laps included, from this car to actors[0]; positive when this car
     * is behind. getTopSpeed uses it for rubber-banding.
     */
    public int positionDelta;
    private int actorIndex;
    /**
     * Node difference to actors[0], wrapped into about plus or minus half the track;
     * Integer.MIN_VALUE while disabled.
     */
    public int rankDelta;
    private int lastCheckpoint;
    public int baseSpeed;
    /**
     * Speed along the direction of travel, written by applyForces and reused as a look-ahead
     * distance and a steering scale.
     */
    private int forwardDot;
    /**
     * Exponential rate toward the target speed; larger values reach it sooner.
     */
    public int accelRate;
    /**
     * Lateral grip strength: caps how much sideways speed is removed per step and scales the yaw
     * gain in applyForces.
     */
    private int gripFactor;
    private int rollFactor;
    /**
     * Running average of forward speed: each step keeps 224/256 of the old value and adds 32/256
     * of longSpeed.
     */
    private int smoothedSpeed;
    public int reverseTimer;
    /**
     * Smoothed velocity along the track direction, weighted 200/256 old and 56/256 new; its sign
     * drives wrongWay.
     */
    private int trackSpeed;
    /**
     * Milliseconds since the car was last drawn in range; collideWith skips a pair when both cars
     * exceed 2000.
     */
    public int hiddenTime;
    private int topSpeedTimer;
    private int timeAccum;
    public int lapTime;
    public int damagePoints;
    private int damageLevel;
    private int peakSpeed;
    private int laneOffset;
    private int steerRamp;
    /**
     * Progress from nearestNode toward the next node in 2.14 fixed point, so 16384 means the next
     * node has been reached.
     */
    public int nodeFraction;
    private Transform modelTransform;
    private Transform cockpitTransform;
    private int trackDirX;
    private int trackDirY;
    /**
     * Target heading for steering, a 16-bit angle that is in yaw convention once updateFrame adds
     * its quarter turn.
     */
    private int headingAngle;
    /**
     * Signed heading change over about ten nodes, wrapped into -32768..32768. For other cars,
     * cornering speed is limited by it.
     */
    private int bendAhead;
    /**
     * Signed sideways distance of the car from the line through the current node; laneOffset keeps
     * a copy for other cars to read.
     */
    private int lateralOffset;
    private int nodeDot;
    private int prevVelX;
    private int prevVelY;
    private int forwardX;
    private int forwardY;
    private int rightX;
    private int rightY;
    /**
     * Velocity resolved along the car's facing (longSpeed) and along its right side (lateralVel),
     * both recomputed at the start of updateFrame.
     */
    public int longSpeed;
    private int lateralVel;
    private int prevLateralVel;
    /**
     * Steered wheel direction: yaw plus steerValue << 3, kept as a 16-bit angle, with its
     * right-hand unit vector in wheelRightX and wheelRightY.
     */
    private int wheelHeading;
    private int wheelRightX;
    private int wheelRightY;
    private boolean hasMoved;
    /**
     * Scratch for the racing line. [0] is the racer found and [1] its lateral gap; [2] holds the
     * gap along the track on the way in and the chosen sidestep on the way out.
     */
    private int[] steerWork;
    /**
     * Separating-axis scratch for collideWith. The gap fields are distances between the boxes
     * along each car's side and front axes, negative when they overlap; the extent fields are the
     * other box's projected half-size.
     */
    private int gapSide;
    private int gapFront;
    private int gapOtherSide;
    private int gapOtherFront;
    private int extentSquare;
    private int extentSide;
    private int extentFront;
    /**
     * Body box half-sizes and wheel placement, in position units.
     */
    public int bodyHalfWidth;
    public int bodyHalfLength;
    public int wheelSideOffset;
    public int wheelAxleOffset;
    public int mass;
    /**
     * Distance each car travels relative to the other during this step, projected on each test
     * axis, so fast cars collide before they pass through each other.
     */
    private int sweepSide;
    private int sweepFront;
    private int sweepOtherSide;
    private int sweepOtherFront;
    private int deltaX;
    private int deltaY;
    private int localDeltaX;
    private int localDeltaY;
    private int otherLocalDeltaX;
    private int otherLocalDeltaY;
    /**
     * Contact result of collideWith: a unit normal in 2.14, the contact point, and the gap and
     * sweep along the chosen axis.
     */
    private int hitNormalX;
    private int hitNormalY;
    private int hitPointX;
    private int hitPointY;
    private int hitDepth;
    private int hitSweep;
    /**
     * Divisor for the player's lateral grip; the player's grounded steering branch sets it to 10.
     */
    private int gripDivisor;
    private int brakeTimer;
    /**
     * Speed that the player's automatic throttle holds in gameMode 1. It follows the current speed
     * only while driving straight or in a low speed tier.
     */
    private int maxSpeedCap;
    /**
     * Milliseconds spent with a rubber-band boost, and the budget for such time. Once
     * rubberBandTime reaches rubberBand, getTopSpeed halves the top speed.
     */
    private int rubberBandTime;
    public int rubberBand;
    /**
     * While set, wheel-driven handling and body settling are skipped; any wall contact clears it
     * and unlocks the camera.
     */
    public boolean tumbling;
    public int tumblePitch;
    public int tumbleYaw;
    /**
     * Speed band 0..6 from GameScreen.speedThresholds, read by the automatic throttle.
     */
    private int speedTier;
    /**
     * Limit on forward speed times bend sharpness. A car that exceeds it in the grounded
     * track-following model brakes instead of accelerating.
     */
    public int cornerLimit;
    public int racePosition;
    private int climbRate;
    private int surfaceType;
    public int replayIndex;
    public boolean replaying;
    public boolean farVisible;
    public boolean ghostMode;
    private int brakeBonus;
    private int gripBonus;
    private int accelBonus;
    
    public Car(final GameScreen screen) {
        // The particle array is created before initDefaults, which fills it.
        this.particles = new Particle[20];
        this.screen = screen;
        this.initDefaults();
    }
    
    /**
     * Allocates every reusable buffer once. reset clears values but does not reallocate, so these
     * arrays live as long as the car.
     */
    private void initDefaults() {
        this.renderer = null;
        this.actorIndex = -1;
        this.matrixCache = new int[16];
        this.wheels = new RenderState[4];
        this.suspensionOffset = new int[4];
        this.cornerOffset = new int[3];
        this.steerWork = new int[3];
        for (int i = 0; i < this.particles.length; ++i) {
            this.particles[i] = new Particle();
        }
        this.scratchWheel = new RenderState();
        this.modelTransform = new Transform();
        for (int i = 0; i < 4; ++i) {
            this.wheels[i] = new RenderState();
        }
    }
    
    /**
     * Returns the car to its start state: track data cleared, flags off, motion zeroed and
     * handling at defaults that setHandling later replaces. The handling bonuses and particle
     * positions keep their values.
     */
    public final void reset(final int actorIndex) {
        // The model is created on the first reset only and kept across later resets.
        if (this.renderer == null) {
            this.renderer = new CarModel(this.screen);
        }
        this.actorIndex = actorIndex;
        // Track arrays are dropped here, so setTrack must run again before any node-based method.
        this.trackNodes = null;
        this.nodeCount = 0;
        this.tempNodes = null;
        this.prevNodes = null;
        this.finished = false;
        this.isPlayer = false;
        this.isBraking = false;
        this.wasAirborne = false;
        this.reversing = false;
        this.drivingForward = false;
        this.spinning = false;
        this.wrongWay = false;
        this.braking = false;
        this.retired = false;
        this.stationary = false;
        this.disabled = false;
        this.behindCamera = false;
        this.pitStop = false;
        this.throttle = 0;
        this.boostTimer = 0;
        this.steerValue = 0;
        this.height = 0;
        this.posY = 0;
        this.posX = 0;
        this.velZ = 0;
        this.velY = 0;
        this.velX = 0;
        this.yaw = 0;
        this.roll = 0;
        this.pitch = 0;
        this.replayZ = 0;
        this.replayY = 0;
        this.replayX = 0;
        this.replayYaw = 0;
        this.replayRoll = 0;
        this.replayPitch = 0;
        this.yawSpeed = 0;
        this.rollSpeed = 0;
        this.pitchSpeed = 0;
        this.lastForwardSpeed = 0;
        this.prevForward = 0;
        this.maxForward = 0;
        this.contactCount = 0;
        this.prevSurfaceWheels = 0;
        this.prevGroundHeight = 0;
        this.playerDistance = 0;
        this.impactTimer = 0;
        this.nearestNode = 0;
        this.lapNumber = 0;
        this.checkpointIndex = 0;
        this.positionDelta = 0;
        this.rankDelta = 0;
        this.lastCheckpoint = 0;
        // Default handling: top speed 12000, rate 20, grip 64 and roll gain 128, which is 2x after
        // the >> 6 in updateFrame. smoothedSpeed starts at the top speed, so the stall check in
        // updateFrame does not fire at the start.
        this.baseSpeed = 12000;
        this.forwardDot = 0;
        this.accelRate = 20;
        this.gripFactor = 64;
        this.rollFactor = 128;
        this.smoothedSpeed = this.baseSpeed;
        this.reverseTimer = 0;
        this.trackSpeed = 0;
        this.hiddenTime = 0;
        this.topSpeedTimer = 0;
        this.timeAccum = 0;
        this.lapTime = 0;
        this.damagePoints = 0;
        this.damageLevel = 0;
        this.peakSpeed = 0;
        this.laneOffset = 0;
        this.steerRamp = 0;
        this.nodeFraction = 0;
        this.trackDirX = 0;
        this.trackDirY = 0;
        this.headingAngle = 0;
        this.bendAhead = 0;
        this.lateralOffset = 0;
        this.nodeDot = 0;
        this.prevVelX = 0;
        this.prevVelY = 0;
        this.forwardX = 0;
        this.forwardY = 0;
        this.rightX = 0;
        this.rightY = 0;
        this.longSpeed = 0;
        this.lateralVel = 0;
        this.prevLateralVel = 0;
        this.wheelHeading = 0;
        this.wheelRightX = 0;
        this.wheelRightY = 0;
        this.hasMoved = false;
        this.gapSide = 0;
        this.gapFront = 0;
        this.gapOtherSide = 0;
        this.gapOtherFront = 0;
        this.extentSquare = 0;
        this.extentSide = 0;
        this.extentFront = 0;
        this.sweepSide = 0;
        this.sweepFront = 0;
        // Body box and wheel layout shared by every car; simulate and collideWith read these.
        this.bodyHalfWidth = 250;
        this.bodyHalfLength = 540;
        this.wheelSideOffset = 210;
        this.wheelAxleOffset = 580;
        this.sweepOtherSide = 0;
        this.sweepOtherFront = 0;
        this.deltaX = 0;
        this.deltaY = 0;
        this.localDeltaX = 0;
        this.localDeltaY = 0;
        this.otherLocalDeltaX = 0;
        this.otherLocalDeltaY = 0;
        this.hitNormalX = 0;
        this.hitNormalY = 0;
        this.hitPointX = 0;
        this.hitPointY = 0;
        this.hitDepth = 0;
        this.hitSweep = 0;
        this.tumbling = false;
        this.tumblePitch = 0;
        this.tumbleYaw = 0;
        this.speedTier = 0;
        this.particleCooldown = 0;
        this.hornTimer = 0;
        this.gripDivisor = 0;
        this.brakeTimer = 0;
        this.cornerLimit = 3000;
        this.maxSpeedCap = 12000;
        this.rubberBandTime = 0;
        this.racePosition = 1;
        this.climbRate = 0;
        this.surfaceType = 0;
        this.replayIndex = 0;
        this.replaying = false;
        this.farVisible = false;
        this.ghostMode = false;
        this.steerInput = 0;
        this.mass = 100;
        // Every particle is freed.
        for (int i = 0; i < this.particles.length; ++i) {
            this.particles[i].life = 0;
        }
        this.lastGroundTime = 0;
        this.groundTime = 0;
    }
    
    /**
     * Stores the node array reference, shared with the caller, and its node count; the third
     * argument is not used.
     */
    public final void setTrack(final short[] trackNodes, final int nodeCount, final int n) {
        this.trackNodes = trackNodes;
        this.nodeCount = nodeCount;
    }
    
    /**
     * Sets top speed, acceleration and grip for a car model, adding the player's upgrade bonuses
     * for the current game type. Worked for car 0 without bonuses: accelRate = 80 * 20 / 100 = 16
     * and gripFactor = (90 << 6) / 100 = 57.
     */
    public final void setHandling(final int carId) {
        if (this.isPlayer) {
            this.gripBonus = this.screen.gripUpgrade(this.screen.level.gameType);
            this.brakeBonus = this.screen.brakeUpgrade(this.screen.level.gameType);
            this.accelBonus = this.screen.accelUpgrade(this.screen.level.gameType);
        }
        else {
            this.gripBonus = 0;
            this.brakeBonus = 0;
            this.accelBonus = 0;
        }
        switch (carId) {
            case 0: {
                this.rollFactor = 128;
                this.baseSpeed = 10200;
                this.accelRate = (80 + this.accelBonus) * 20 / 100;
                // + binds tighter than <<, so this is ((90 + gripBonus) << 6) / 100, the grip
                // percentage scaled to 64.
                this.gripFactor = (90 + this.gripBonus << 6) / 100;
                return;
            }
            case 1: {
                this.rollFactor = 128;
                this.baseSpeed = 10200;
                this.accelRate = (90 + this.accelBonus) * 20 / 100;
                this.gripFactor = (80 + this.gripBonus << 6) / 100;
                return;
            }
            case 2: {
                this.rollFactor = 128;
                this.baseSpeed = 10800;
                this.accelRate = (90 + this.accelBonus) * 20 / 100;
                this.gripFactor = (70 + this.gripBonus << 6) / 100;
                return;
            }
            case 3: {
                this.rollFactor = 128;
                this.baseSpeed = 11400;
                this.accelRate = (80 + this.accelBonus) * 20 / 100;
                this.gripFactor = (70 + this.gripBonus << 6) / 100;
                return;
            }
            case 4: {
                this.rollFactor = 128;
                this.baseSpeed = 10800;
                this.accelRate = (70 + this.accelBonus) * 20 / 100;
                this.gripFactor = (90 + this.gripBonus << 6) / 100;
                return;
            }
            case 5: {
                this.rollFactor = 128;
                this.baseSpeed = 11400;
                this.accelRate = (70 + this.accelBonus) * 20 / 100;
                this.gripFactor = (80 + this.gripBonus << 6) / 100;
                return;
            }
            // Any other id gets fixed values with no bonuses applied.
            default: {
                this.baseSpeed = 10800;
                this.accelRate = 18;
                this.gripFactor = 44;
                this.rollFactor = 128;
                return;
            }
        }
    }
    
    /**
     * Drops the buffers and the model. reset does not reallocate the arrays, so the car must not
     * be stepped afterwards.
     */
    public final void release() {
        this.matrixCache = null;
        this.wheels = null;
        this.suspensionOffset = null;
        this.cornerOffset = null;
        this.steerWork = null;
        if (this.renderer != null) {
            this.renderer = null;
        }
    }
    
    /**
     * Clears the wheel contacts, then scans every node for the one closest to the car and points
     * yaw along that node's heading. Each delta is shifted right 4 before squaring to keep the sum
     * small; with nodeCount 0 the node stays 0.
     */
    public final void findNearestNode() {
        this.wheels[0].reset();
        this.wheels[1].reset();
        this.wheels[2].reset();
        this.wheels[3].reset();
        int nearest = 0;
        int bestDistance = 1073741824;
        for (int i = 0; i < this.nodeCount; ++i) {
            final int dx = this.posX - (this.trackNodes[i * 5] << 4);
            final int dy = this.posY - (this.trackNodes[i * 5 + 1] << 4);
            final int distance = (dx >> 4) * (dx >> 4) + (dy >> 4) * (dy >> 4);
            if (bestDistance > distance) {
                bestDistance = distance;
                nearest = i;
            }
        }
        this.nearestNode = nearest;
        // Track headings are a quarter turn off yaw: add 16384, then shift into the 24-bit yaw
        // form.
        this.yaw = (this.trackNodes[this.nearestNode * 5 + 2] & 0xFFFF) + 16384 << 8;
    }
    
    /**
     * Drops all four wheel contacts onto one node's point and triangle and levels the body there.
     * Node coordinates << 12 equal position units << 8, the collision map's scale, and y is
     * negated to match the map's axis.
     */
    public final void placeWheels(final int node) {
        this.wheels[0].contactFlags = 0;
        this.wheels[0].contactTriangle = this.trackNodes[node * 5 + 3];
        this.wheels[0].contactX = this.trackNodes[node * 5] << 12;
        this.wheels[0].contactY = -this.trackNodes[node * 5 + 1] << 12;
        this.wheels[1].contactFlags = 0;
        this.wheels[1].contactTriangle = this.trackNodes[node * 5 + 3];
        this.wheels[1].contactX = this.trackNodes[node * 5] << 12;
        this.wheels[1].contactY = -this.trackNodes[node * 5 + 1] << 12;
        this.wheels[2].contactFlags = 0;
        this.wheels[2].contactTriangle = this.trackNodes[node * 5 + 3];
        this.wheels[2].contactX = this.trackNodes[node * 5] << 12;
        this.wheels[2].contactY = -this.trackNodes[node * 5 + 1] << 12;
        this.wheels[3].contactFlags = 0;
        this.wheels[3].contactTriangle = this.trackNodes[node * 5 + 3];
        this.wheels[3].contactX = this.trackNodes[node * 5] << 12;
        this.wheels[3].contactY = -this.trackNodes[node * 5 + 1] << 12;
        final Triangulation collisionMap = this.screen.collisionMap;
        final RenderState renderState = this.wheels[0];
        // Only wheel 0's ground height is interpolated. If the node has no triangle (-1), wheel 0
        // keeps its previous contactZ, which is still copied to the others.
        if (renderState.contactTriangle != -1) {
            renderState.contactZ = collisionMap.fromMapZ(collisionMap.interpolateZ(renderState.contactTriangle, collisionMap.toMapX(renderState.contactX), collisionMap.toMapY(renderState.contactY)));
        }
        this.wheels[1].contactZ = this.wheels[0].contactZ;
        this.wheels[2].contactZ = this.wheels[0].contactZ;
        this.wheels[3].contactZ = this.wheels[0].contactZ;
        // Contact heights carry 8 more fractional bits than height.
        this.height = this.wheels[0].contactZ >> 8;
        this.climbRate = 0;
        this.trackSpeed = 0;
        this.prevGroundHeight = this.height;
        this.contactCount = 0;
    }
    
    /**
     * Puts the car at a node and lets it settle. Two update-and-simulate passes with dt 100 and
     * inverseDt 655 (65536 / 100) let the wheels find contacts and the spring settle; zeroing
     * velocities after each pass keeps the car from drifting.
     */
    public final void respawn(final int node) {
        this.placeWheels(node);
        this.height = this.wheels[0].contactZ >> 8;
        this.prevGroundHeight = this.height;
        this.contactCount = 0;
        this.pitch = 0;
        this.roll = 0;
        this.pitchSpeed = 0;
        this.rollSpeed = 0;
        this.yawSpeed = 0;
        this.velX = 0;
        this.velY = 0;
        this.velZ = 0;
        this.trackSpeed = 0;
        this.updateFrame(100, 655);
        this.simulate(100, 655);
        this.pitchSpeed = 0;
        this.rollSpeed = 0;
        this.yawSpeed = 0;
        this.velX = 0;
        this.velY = 0;
        this.velZ = 0;
        this.prevGroundHeight = this.height;
        this.updateFrame(100, 655);
        this.simulate(100, 655);
        this.pitchSpeed = 0;
        this.rollSpeed = 0;
        this.yawSpeed = 0;
        this.velX = 0;
        this.velY = 0;
        this.velZ = 0;
        this.climbRate = 0;
    }
    
    /**
     * Moves the car one step against the ground and walls. For each wheel corner it asks the
     * collision map for a contact and turns any shortfall into a push on velocity and yaw. It then
     * commits position, settles height, drives pitch and roll from wheel depths and rebuilds the
     * model transform. inverseDt must be 65536 / dt, and the body axes come from the transform
     * built by the previous updateTransform.
     */
    public final void simulate(final int dt, final int inverseDt) {
        if (this.disabled) {
            return;
        }
        // screen.matrix is a shared 16-float scratch; the cached copy is scaled to 16.16 fixed
        // point.
        this.modelTransform.get(this.screen.matrix);
        for (int i = 0; i < 16; ++i) {
            this.matrixCache[i] = (int)(this.screen.matrix[i] * 65536.0f);
        }
        // Body forward and side axes in game coordinates, where the scene's z carries game Y and
        // the scene's y carries height; the matrix entries are picked and negated to fit.
        final int forwardAxisX = this.matrixCache[8];
        final int forwardAxisY = -this.matrixCache[10];
        final int forwardAxisZ = -this.matrixCache[6];
        final int sideAxisX = this.matrixCache[0];
        final int sideAxisY = -this.matrixCache[2];
        final int sideAxisZ = this.matrixCache[4];
        int rideOffset = 70;
        // matrixCache[5] is the vertical part of the body's up axis. When it is negative the shift
        // gives -1 for any value down to -65536, so the ride offset becomes 70 + 350 = 420.
        if (this.matrixCache[5] < 0) {
            rideOffset = 70 + (this.matrixCache[5] >> 16) * -350;
        }
        int cornerX = 0;
        int cornerY = 0;
        int cornerZ = 0;
        int groundHeightSum = 0;
        int grounded = 0;
        int onSurface = 0;
        // Predicted position for this step. It is recomputed after each wheel because a wall push
        // changes the velocity that the following wheels see.
        int nextX = this.posX + (this.velX * dt >> 10);
        int nextY = this.posY + (this.velY * dt >> 10);
        for (int wheel = 0; wheel < 4; ++wheel) {
            this.cornerOffset[0] = cornerX;
            this.cornerOffset[1] = cornerY;
            this.cornerOffset[2] = cornerZ;
            int offsetX;
            int offsetY;
            int offsetZ;
            switch (wheel) {
                case 0: {
                    // Axis components are 16.16, so each product is shifted back by 16 to position
                    // units.
                    offsetX = forwardAxisX * this.wheelAxleOffset + sideAxisX * this.wheelSideOffset >> 16;
                    offsetY = forwardAxisY * this.wheelAxleOffset + sideAxisY * this.wheelSideOffset >> 16;
                    offsetZ = forwardAxisZ * this.wheelAxleOffset + sideAxisZ * this.wheelSideOffset >> 16;
                    break;
                }
                case 1: {
                    offsetX = forwardAxisX * this.wheelAxleOffset + sideAxisX * -this.wheelSideOffset >> 16;
                    offsetY = forwardAxisY * this.wheelAxleOffset + sideAxisY * -this.wheelSideOffset >> 16;
                    offsetZ = forwardAxisZ * this.wheelAxleOffset + sideAxisZ * -this.wheelSideOffset >> 16;
                    break;
                }
                case 2: {
                    offsetX = forwardAxisX * -this.wheelAxleOffset + sideAxisX * this.wheelSideOffset >> 16;
                    offsetY = forwardAxisY * -this.wheelAxleOffset + sideAxisY * this.wheelSideOffset >> 16;
                    offsetZ = forwardAxisZ * -this.wheelAxleOffset + sideAxisZ * this.wheelSideOffset >> 16;
                    break;
                }
                default: {
                    offsetX = forwardAxisX * -this.wheelAxleOffset + sideAxisX * -this.wheelSideOffset >> 16;
                    offsetY = forwardAxisY * -this.wheelAxleOffset + sideAxisY * -this.wheelSideOffset >> 16;
                    offsetZ = forwardAxisZ * -this.wheelAxleOffset + sideAxisZ * -this.wheelSideOffset >> 16;
                    break;
                }
            }
            this.cornerOffset[0] = offsetX;
            this.cornerOffset[1] = offsetY;
            // Corner height: body height less the ride offset, plus this step's vertical motion.
            this.cornerOffset[2] = offsetZ + (this.height - rideOffset) + (this.velZ * dt >> 10);
            cornerX = this.cornerOffset[0];
            cornerY = this.cornerOffset[1];
            cornerZ = this.cornerOffset[2];
            this.suspensionOffset[wheel] = 0;
            final int wheelX = nextX + cornerX;
            final int wheelY = nextY + cornerY;
            // The map works in position units << 8 with y negated. A returned contact that differs
            // from the requested point is treated below as a wall stopping the wheel.
            this.screen.collisionMap.locateTriangle(wheelX << 8, -wheelY << 8, this.wheels[wheel]);
            if (this.wheels[wheel].contactTriangle != -1) {
                int ground = this.wheels[wheel].contactZ >> 8;
                // Corners below the ground count as grounded; flags in 0xE000 raise that ground by
                // 40.
                if (cornerZ < ground) {
                    ++grounded;
                    if ((this.wheels[wheel].contactFlags & 0xE000) != 0x0) {
                        ground += 40;
                    }
                    this.suspensionOffset[wheel] = ground - cornerZ;
                    if (0 != 0) {
                        this.suspensionOffset[wheel] += FixedMath.sin((this.posX + this.posY) * 1000 + 67108864 >> 8 << 6) >> 14;
                    }
                }
                // onSurface counts wheels over any triangle, grounded or not, and their ground
                // heights are summed for the average.
                ++onSurface;
                groundHeightSum += ground;
                // Shortfall between the requested and reached points; dy adds because contactY is
                // stored negated.
                final int dx = (wheelX << 8) - this.wheels[wheel].contactX;
                final int dy = (wheelY << 8) + this.wheels[wheel].contactY;
                // (d >> 6) * inverseDt >> 8 equals d * 4 / dt. Since d is in position units << 8
                // and position moves by vel * dt / 1024, that is the velocity covering the
                // shortfall in one step.
                final int pushX = (dx >> 6) * inverseDt >> 8;
                final int pushY = (dy >> 6) * inverseDt >> 8;
                this.velX -= pushX;
                this.velY -= pushY;
                if (pushX != 0 || pushY != 0) {
                    // The push magnitude squared, scaled down by 2^16, serves as the impact
                    // strength.
                    final int impact = pushX * pushX + pushY * pushY >> 16;
                    if (this.isPlayer) {
                        float damping;
                        // Player velocity is scaled by 1 - impact / 220, kept within 0.25..0.9:
                        // impact 44 gives 0.8, and 165 or more gives 0.25.
                        if ((damping = 1.0f - impact / 220.0f) < 0.25f) {
                            damping = 0.25f;
                        }
                        else if (damping > 0.9f) {
                            damping = 0.9f;
                        }
                        this.velX = (int)(this.velX * damping);
                        this.velY = (int)(this.velY * damping);
                        // The player also gets a yaw kick of 500 per contact, stopping once past
                        // about 2000. Its direction depends on which side of the track line the
                        // car is on and on wrongWay.
                        if (this.laneOffset > 0) {
                            if (this.wrongWay) {
                                if (this.yawSpeed < 2000) {
                                    this.yawSpeed += 500;
                                }
                            }
                            else if (this.yawSpeed > -2000) {
                                this.yawSpeed -= 500;
                            }
                        }
                        else if (this.wrongWay) {
                            if (this.yawSpeed > -2000) {
                                this.yawSpeed -= 500;
                            }
                        }
                        else if (this.yawSpeed < 2000) {
                            this.yawSpeed += 500;
                        }
                    }
                    // Strong wall hits count as damage with no other car involved.
                    if (impact > 30) {
                        this.applyHit(impact << 7, null);
                    }
                }
                // torque from the wall push acting on this corner
                int torque = (pushY * cornerX - pushX * cornerY) * 30 >> 14;
                // Rear corners contribute an eighth of the torque.
                if (wheel >= 2) {
                    torque >>= 3;
                }
                // Yaw speed is only raised toward the combined value, never reduced, and any
                // contact restarts the impact timer.
                final int turned = torque + this.yawSpeed;
                if ((pushX | pushY) != 0x0) {
                    boolean hit = false;
                    if (turned > 0) {
                        hit = true;
                        this.impactTimer = 256;
                        if (this.contactCount >= 0 && this.yawSpeed < turned) {
                            this.yawSpeed = turned;
                        }
                    }
                    else if (turned < 0) {
                        hit = true;
                        this.impactTimer = 256;
                        if (this.contactCount >= 0 && this.yawSpeed > turned) {
                            this.yawSpeed = turned;
                        }
                    }
                    // A wall contact ends a tumble and frees the camera.
                    if (this.tumbling && hit) {
                        this.tumbling = false;
                        this.tumblePitch = 0;
                        this.tumbleYaw = 0;
                        this.screen.cameraLocked = false;
                    }
                }
            }
            nextX = this.posX + (this.velX * dt >> 10);
            nextY = this.posY + (this.velY * dt >> 10);
        }
        if (this.isPlayer && grounded > 0) {
            this.lastGroundTime = this.screen.baseTime;
        }
        // Continuous ground time, capped at 100000 and zeroed whenever no wheel touches.
        if (grounded > 0) {
            this.groundTime += dt;
            if (this.groundTime > 100000) {
                this.groundTime = 100000;
            }
        }
        else {
            this.groundTime = 0;
        }
        // Position is committed only after all four wheels have adjusted velocity.
        this.posX = nextX;
        this.posY = nextY;
        // Labeled block, so an overturned respawn can skip the rest of the settling.
        settle: {
            if (!this.tumbling) {
                int groundHeight = groundHeightSum;
                // Height is only updated when all four wheels found ground; otherwise it is left
                // as is.
                if (onSurface == 4) {
                    groundHeight >>= 2;
                    int clearance = 16;
                    // 32768 is 0.5 in 16.16, so this branch means the body leans more than 60
                    // degrees.
                    if (this.matrixCache[5] < 32768) {
                        // upside down
                        clearance = -200;
                        this.velX = (int)(this.velX * 0.92f);
                        this.velY = (int)(this.velY * 0.92f);
                        // Player input is cleared while overturned; after 500 ms on its roof the
                        // car returns to its nearest node.
                        if (this.isPlayer) {
                            this.screen.keyState = 0;
                            this.screen.rightKeyHold = 0;
                            this.screen.leftKeyHold = 0;
                            this.screen.flipTimer += dt;
                            if (this.screen.flipTimer > 500) {
                                this.pitchSpeed = 0;
                                this.pitch = 0;
                                this.rollSpeed = 0;
                                this.roll = 0;
                                this.screen.flipTimer = 0;
                                this.posX = this.trackNodes[this.nearestNode * 5] << 4;
                                this.posY = this.trackNodes[this.nearestNode * 5 + 1] << 4;
                                this.respawn(this.nearestNode);
                                break settle;
                            }
                        }
                    }
                    else if (this.isPlayer) {
                        this.screen.flipTimer = 0;
                    }
                    // The spring needs this step's average and the last step's to measure how fast
                    // the ground rises. The stored value is only read when it came from four
                    // wheels, so an unaveraged sum stored on a partial step is never used.
                    if (this.prevSurfaceWheels == 4 && grounded > 0) {
                        // damped spring between body and ground
                        final int climb = (groundHeight - this.prevGroundHeight) * inverseDt >> 6;
                        this.climbRate = climb;
                        // The body rests 8 units below the averaged ground, and the spring runs on
                        // position and velocity relative to that moving rest point.
                        final int rest = groundHeight - 8;
                        final int relVel = this.velZ - climb;
                        final int relVelScaled = relVel << 8;
                        final int relPos = this.height - rest << 8;
                        // Closed-form damped oscillation over dt: the state is decayed by expFine
                        // and rotated by the cosine and sine of 80000 * dt >> 10, instead of
                        // stepping a spring force.
                        final int velTerm = ((relVelScaled << 8) + relPos * 78) / 1963;
                        int decayArg;
                        // The decay argument is clamped at -1040384 for long steps.
                        if ((decayArg = dt * -20000 >> 2) < -1040384) {
                            decayArg = -1040384;
                        }
                        final int decay = FixedMath.expFine(decayArg);
                        final int cosW = FixedMath.cos(80000 * dt >> 10);
                        final int sinW = FixedMath.sin(80000 * dt >> 10);
                        final int newRelPos = decay * (relPos * cosW + velTerm * sinW >> 16) >> 14;
                        final int newRelVel = -78 * newRelPos + (1963 * decay >> 12) * (-relPos * sinW + velTerm * cosW >> 18) >> 8;
                        final int springHeight = (newRelPos >> 8) + rest;
                        final int springVel = (newRelVel >> 8) + climb;
                        final int fallHeight = this.height + (this.velZ * dt >> 10) - (5000 * dt * dt >> 20);
                        // The spring may lift the body but never pull it down faster than free
                        // fall, because the higher of the spring and ballistic results wins.
                        if (springHeight < fallHeight) {
                            this.height = fallHeight;
                            this.velZ -= 5000 * dt >> 10;
                        }
                        else {
                            this.velZ = springVel;
                            this.height = springHeight;
                        }
                        // Floor clamp: the body never sinks more than the clearance below the
                        // ground, and when clamped it rises at least as fast as the ground.
                        if (this.height < groundHeight - clearance) {
                            this.height = groundHeight - clearance;
                            if (this.velZ < climb) {
                                this.velZ = climb;
                            }
                        }
                    }
                    else {
                        // Without four wheels in the last step, the body moves ballistically under
                        // the same gravity of 5000.
                        this.height += (this.velZ * dt >> 10) - (5000 * dt * dt >> 20);
                        this.velZ -= 5000 * dt >> 10;
                        if (this.height < groundHeight - clearance) {
                            this.height = groundHeight - clearance;
                        }
                    }
                }
                this.prevSurfaceWheels = onSurface;
                this.prevGroundHeight = groundHeight;
                this.contactCount = grounded;
                // 2097152 is 45 degrees; past it the sign of the pitch response flips, and the
                // same holds for roll. Front-minus-rear wheel depth drives pitch, and even-side
                // minus odd-side depth drives roll.
                if (Math.abs(this.pitch) > 2097152) {
                    this.pitchSpeed -= (this.suspensionOffset[0] - this.suspensionOffset[2] + (this.suspensionOffset[1] - this.suspensionOffset[3])) * dt >> 2;
                    if (Math.abs(this.roll) < 2097152) {
                        this.rollSpeed -= (this.suspensionOffset[0] - this.suspensionOffset[1] + (this.suspensionOffset[2] - this.suspensionOffset[3])) * dt >> 1;
                    }
                    else {
                        this.rollSpeed += (this.suspensionOffset[0] - this.suspensionOffset[1] + (this.suspensionOffset[2] - this.suspensionOffset[3])) * dt >> 1;
                    }
                }
                else {
                    this.pitchSpeed += (this.suspensionOffset[0] - this.suspensionOffset[2] + (this.suspensionOffset[1] - this.suspensionOffset[3])) * dt >> 2;
                    if (Math.abs(this.roll) > 2097152) {
                        this.rollSpeed -= (this.suspensionOffset[0] - this.suspensionOffset[1] + (this.suspensionOffset[2] - this.suspensionOffset[3])) * dt >> 1;
                    }
                    else {
                        this.rollSpeed += (this.suspensionOffset[0] - this.suspensionOffset[1] + (this.suspensionOffset[2] - this.suspensionOffset[3])) * dt >> 1;
                    }
                }
                // Upright bodies are damped hard once grounded (rates 40 and 30) and lightly in
                // the air, where the rates are also clamped to 3000. A body on its side or roof is
                // damped in proportion to its grounded wheels.
                if (this.matrixCache[5] > 0) {
                    if (this.groundTime > 0) {
                        this.pitchSpeed = this.pitchSpeed * FixedMath.expCoarse(-dt * 40) >> 16;
                        this.rollSpeed = this.rollSpeed * FixedMath.expCoarse(-dt * 30) >> 16;
                    }
                    else {
                        this.pitchSpeed = this.pitchSpeed * FixedMath.expCoarse(-dt << 1) >> 16;
                        this.rollSpeed = this.rollSpeed * FixedMath.expCoarse(-dt << 1) >> 16;
                        if (this.rollSpeed > 3000) {
                            this.rollSpeed = 3000;
                        }
                        else if (this.rollSpeed < -3000) {
                            this.rollSpeed = -3000;
                        }
                        if (this.pitchSpeed > 3000) {
                            this.pitchSpeed = 3000;
                        }
                        else if (this.pitchSpeed < -3000) {
                            this.pitchSpeed = -3000;
                        }
                    }
                }
                else {
                    this.pitchSpeed = this.pitchSpeed * FixedMath.expCoarse(-dt * 20 * grounded) >> 16;
                    this.rollSpeed = this.rollSpeed * FixedMath.expCoarse(-dt * 10 * grounded) >> 16;
                }
            }
        }
        // Rebuilds the transform from the new pose, which render and the next simulate read.
        this.updateTransform();
        if (this.isPlayer) {
            // probe between wheel pairs to detect being wedged against walls
            final int facingX = -FixedMath.sin(this.yaw >> 8);
            final int facingY = -FixedMath.cos(this.yaw >> 8);
            final int acrossX = facingY;
            final int acrossY = -facingX;
            int blocked = 0;
            // Each probe starts from one wheel's contact and asks the map to reach another wheel's
            // contact. If it stops short, a wall lies between that pair, and velocity is nudged
            // along the facing or across axis by 10 * dt / 16384 of a unit vector.
            this.scratchWheel.contactX = this.wheels[0].contactX;
            this.scratchWheel.contactY = this.wheels[0].contactY;
            this.scratchWheel.contactZ = this.wheels[0].contactZ;
            this.scratchWheel.contactTriangle = this.wheels[0].contactTriangle;
            this.screen.collisionMap.locateTriangle(this.wheels[1].contactX, this.wheels[1].contactY, this.scratchWheel);
            if (this.scratchWheel.contactX != this.wheels[1].contactX || this.scratchWheel.contactY != this.wheels[1].contactY) {
                this.velX -= facingX * 10 * dt >> 14;
                this.velY -= facingY * 10 * dt >> 14;
                blocked = 1;
            }
            this.scratchWheel.contactX = this.wheels[2].contactX;
            this.scratchWheel.contactY = this.wheels[2].contactY;
            this.scratchWheel.contactZ = this.wheels[2].contactZ;
            this.scratchWheel.contactTriangle = this.wheels[2].contactTriangle;
            this.screen.collisionMap.locateTriangle(this.wheels[3].contactX, this.wheels[3].contactY, this.scratchWheel);
            if (this.scratchWheel.contactX != this.wheels[3].contactX || this.scratchWheel.contactY != this.wheels[3].contactY) {
                this.velX += facingX * 10 * dt >> 14;
                this.velY += facingY * 10 * dt >> 14;
                // Bits 1, 2, 4 and 8 mark which wheel pair was blocked; only a non-zero result
                // matters below.
                blocked |= 0x2;
            }
            this.scratchWheel.contactX = this.wheels[0].contactX;
            this.scratchWheel.contactY = this.wheels[0].contactY;
            this.scratchWheel.contactZ = this.wheels[0].contactZ;
            this.scratchWheel.contactTriangle = this.wheels[0].contactTriangle;
            this.screen.collisionMap.locateTriangle(this.wheels[2].contactX, this.wheels[2].contactY, this.scratchWheel);
            if (this.scratchWheel.contactX != this.wheels[2].contactX || this.scratchWheel.contactY != this.wheels[2].contactY) {
                this.velX += acrossX * 10 * dt >> 14;
                this.velY += acrossY * 10 * dt >> 14;
                blocked |= 0x4;
            }
            this.scratchWheel.contactX = this.wheels[1].contactX;
            this.scratchWheel.contactY = this.wheels[1].contactY;
            this.scratchWheel.contactZ = this.wheels[1].contactZ;
            this.scratchWheel.contactTriangle = this.wheels[1].contactTriangle;
            this.screen.collisionMap.locateTriangle(this.wheels[3].contactX, this.wheels[3].contactY, this.scratchWheel);
            if (this.scratchWheel.contactX != this.wheels[3].contactX || this.scratchWheel.contactY != this.wheels[3].contactY) {
                this.velX -= acrossX * 10 * dt >> 14;
                this.velY -= acrossY * 10 * dt >> 14;
                blocked |= 0x8;
            }
            // Wedged for more than 500 ms in total, the player returns to the nearest node facing
            // along the track; stuckTimer resets once no pair is blocked.
            if (blocked != 0) {
                this.screen.stuckTimer += dt;
                if (this.screen.stuckTimer > 500) {
                    this.posX = this.trackNodes[this.nearestNode * 5] << 4;
                    this.posY = this.trackNodes[this.nearestNode * 5 + 1] << 4;
                    this.yaw = (this.trackNodes[this.nearestNode * 5 + 2] & 0xFFFF) + 16384 << 8;
                    this.respawn(this.nearestNode);
                }
            }
            else {
                this.screen.stuckTimer = 0;
            }
        }
    }
    
    /**
     * Per-step driving logic, run before simulate. It ages particles and spawns skid smoke, splits
     * velocity into forward and side parts, tracks checkpoints and the current node, and picks a
     * target heading. It then applies steering, throttle, braking and tyre grip, for the player
     * from keyState and for other cars from the track. Finally this step's velocity change tilts
     * the body through pitchSpeed and rollSpeed; the second parameter is not used.
     */
    public final void updateFrame(final int dt, final int n2) {
        // The surface type comes from wheel 0 only.
        this.setSurface(this.wheels[0].contactSurface);
        for (int i = 0; i < this.particles.length; ++i) {
            if (this.particles[i].life > dt) {
                // Particles move at half the car's rate (>> 11 instead of >> 10); a particle whose
                // life is at most dt is freed.
                this.particles[i].x += this.particles[i].vx * dt >> 11;
                this.particles[i].y += this.particles[i].vy * dt >> 11;
                this.particles[i].z += this.particles[i].vz * dt >> 11;
                this.particles[i].life -= dt;
            }
            else {
                this.particles[i].life = 0;
            }
        }
        // Skid smoke is spawned only for the player, and only with two or more wheels down in the
        // last simulate.
        if (this.isPlayer && this.contactCount >= 2) {
            int wheel = 0;
            int smoke = 0;
            // Sideways speed over 3000 smokes: a fresh slide from a rear wheel, a sustained slide
            // over 4500 from any wheel. Otherwise a forward speed between 10 and 3000 smokes a
            // rear wheel. Only whether smoke is non-zero is used, and every puff is type 0.
            if (Math.abs(this.lateralVel) > 3000) {
                if (Math.abs(this.prevLateralVel) < 3000) {
                    smoke = 1;
                    // & 0x1 then + 2 picks wheel 2 or 3, the two behind.
                    wheel = (this.screen.nextRandom() & 0x1) + 2;
                }
                else if (Math.abs(this.lateralVel) > 4500) {
                    smoke = 3;
                    wheel = (this.screen.nextRandom() & 0x3);
                }
                else {
                    smoke = 2;
                    wheel = (this.screen.nextRandom() & 0x1) + 2;
                }
            }
            else if (this.lastForwardSpeed > 10 && this.lastForwardSpeed < 3000) {
                wheel = (this.screen.nextRandom() & 0x1) + 2;
                if (this.prevForward > 10 && this.prevForward < 3000) {
                    smoke = 2;
                }
                else {
                    smoke = 1;
                }
            }
            this.particleCooldown -= dt;
            this.hornTimer -= dt;
            if (smoke != 0) {
                if (this.particleCooldown < 0) {
                    // & 0x4000 gives 0 or 16384, so the jitter is plus or minus 8192, or 32
                    // position units after the >> 8.
                    final int jitterX = (this.screen.nextRandom() & 0x4000) - 8192;
                    final int jitterY = (this.screen.nextRandom() & 0x4000) - 8192;
                    // The puff sits midway between the car centre and the wheel contact (their sum
                    // halved), 15 units above the ground; game y goes in the z slot.
                    this.spawnParticle(0, 250, this.posX + (this.wheels[wheel].contactX + jitterX >> 8) >> 1, this.posY - (this.wheels[wheel].contactY + jitterY >> 8) >> 1, (this.wheels[wheel].contactZ >> 8) + 15);
                }
                // hornTimer runs down each step and is topped up by 200 only while smoke is
                // wanted.
                if (this.hornTimer < 0) {
                    this.hornTimer += 200;
                }
            }
        }
        // Velocity before this step's forces, compared at the end to derive the pitch and roll
        // kicks.
        this.prevVelX = this.velX;
        this.prevVelY = this.velY;
        // Forward and right unit vectors in 2.14, from the 16-bit yaw.
        this.forwardX = -FixedMath.sin(this.yaw >> 8);
        this.forwardY = -FixedMath.cos(this.yaw >> 8);
        this.rightX = this.forwardY;
        this.rightY = -this.forwardX;
        this.longSpeed = this.velX * this.forwardX + this.velY * this.forwardY >> 14;
        this.prevLateralVel = this.lateralVel;
        this.lateralVel = this.velX * this.rightX + this.velY * this.rightY >> 14;
        // steerValue << 3 lifts the steer angle to yaw's 24-bit scale before both drop to 16 bits.
        this.wheelHeading = this.yaw + (this.steerValue << 3) >> 8;
        this.wheelRightX = -FixedMath.cos(this.wheelHeading);
        this.wheelRightY = FixedMath.sin(this.wheelHeading);
        this.hasMoved = false;
        // Disabled cars stop here, with rankDelta set to Integer.MIN_VALUE.
        if (this.disabled) {
            this.rankDelta = Integer.MIN_VALUE;
            return;
        }
        this.timeAccum += dt;
        this.hiddenTime += dt;
        this.topSpeedTimer += dt;
        this.renderer.wheelSpin += this.longSpeed;
        for (int j = 0; j < 4; ++j) {
            int offset;
            // Rendered wheel drop: the depth minus 80, clamped to -36..36.
            if ((offset = this.suspensionOffset[j] - 70 - 10) > 36) {
                offset = 36;
            }
            else if (offset < -36) {
                offset = -36;
            }
            this.renderer.heights[j] = (short)offset;
        }
        if (this.maxForward < this.longSpeed) {
            this.maxForward = this.longSpeed;
        }
        this.prevForward = this.lastForwardSpeed;
        this.lastForwardSpeed = this.longSpeed;
        // getSpeed measures actors[0], not this car, so peakSpeed tracks that car's top speed.
        if (this.getSpeed() > this.peakSpeed) {
            this.peakSpeed = this.getSpeed();
        }
        // For example, smoothedSpeed 10000 and longSpeed 2000 give (2240000 + 64000) >> 8 = 9000.
        this.smoothedSpeed = this.smoothedSpeed * 224 + (this.longSpeed << 5) >> 8;
        switch (this.screen.level.gameType) {
            case 0: {
                // A checkpoint is reached when the octagonal distance estimate |dx| + |dy| - min /
                // 2 is under 6400; dx 4000 and dy 3000 give 5500, close to the true 5000. Game
                // type 0 awards a bonus and type 7 shows a split time.
                if (this.checkpointIndex < this.screen.checkpointCount) {
                    final int dx = this.screen.checkpointPositions[this.checkpointIndex * 3] - this.posX;
                    final int dy = this.screen.checkpointPositions[this.checkpointIndex * 3 + 1] - this.posY;
                    if (Math.abs(dx) + Math.abs(dy) - ((Math.abs(dx) < Math.abs(dy) ? Math.abs(dx) : Math.abs(dy)) >> 1) < 6400) {
                        if (this.isPlayer) {
                            this.screen.addBonus();
                        }
                        ++this.checkpointIndex;
                    }
                }
                break;
            }
            case 7: {
                if (this.checkpointIndex < this.screen.checkpointCount) {
                    final int dx = this.screen.checkpointPositions[this.checkpointIndex * 3] - this.posX;
                    final int dy = this.screen.checkpointPositions[this.checkpointIndex * 3 + 1] - this.posY;
                    if (Math.abs(dx) + Math.abs(dy) - ((Math.abs(dx) < Math.abs(dy) ? Math.abs(dx) : Math.abs(dy)) >> 1) < 6400) {
                        if (this.isPlayer) {
                            this.screen.showSplitTime();
                        }
                        ++this.checkpointIndex;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
        // In game type 2, other cars head straight at actors[0].
        if (this.screen.level.gameType == 2) {
            if (!this.isPlayer) {
                this.headingAngle = (FixedMath.atan2(-(this.screen.actors[0].posX - this.posX) << 16, -(this.screen.actors[0].posY - this.posY) << 16) & 0xFFFFFF) >> 8;
            }
        }
        else {
            // Triggers the next opponent's entrance under three conditions. This car's index must
            // equal spawnedOpponents, and rivals must remain. The lead racer must be more than 2
            // nodes ahead with the rubber-band budget spent, or more than 20 nodes ahead.
            if (!this.screen.animating && this.actorIndex == this.screen.spawnedOpponents && !this.retired && ((this.nearestNode < this.screen.allRacers[0].nearestNode - 2 && this.rubberBandTime >= this.rubberBand) || this.nearestNode < this.screen.allRacers[0].nearestNode - 20) && this.screen.spawnedOpponents < this.screen.level.rivalCount) {
                this.screen.animating = true;
            }
            // Driving backwards, the car measures against the previous node with headings turned
            // half a turn and steps back at most one node per step. lapNumber drops when the node
            // stepped back onto is the last one and the level has no glow. Nothing happens once
            // nearestNode is 1 or less.
            if (this.wrongWay) {
                int stepped = 0;
                int prev;
                while ((prev = this.nearestNode - 1) > 0) {
                    final int dx = this.posX - (this.trackNodes[prev * 5] << 4);
                    final int dy = this.posY - (this.trackNodes[prev * 5 + 1] << 4);
                    this.headingAngle = this.trackNodes[prev * 5 + 2] + 32768 & 0xFFFF;
                    this.trackDirY = -FixedMath.sinStep(-this.headingAngle >> 8) >> 4;
                    this.trackDirX = -FixedMath.cosStep(-this.headingAngle >> 8) >> 4;
                    // A nodeDot of 0 or more means the car has passed the previous node, which
                    // becomes the nearest.
                    this.nodeDot = dx * this.trackDirX + dy * this.trackDirY;
                    if (this.nodeDot >= 0 && stepped <= 0) {
                        ++stepped;
                        this.nearestNode = prev;
                        if (prev == this.nodeCount - 1 && !this.screen.level.hasGlow) {
                            --this.lapNumber;
                        }
                        continue;
                    }
                    // The cross product with the unit track direction gives the signed sideways
                    // distance, scaled down by 2^10.
                    this.lateralOffset = dx * this.trackDirY - dy * this.trackDirX >> 10;
                    this.laneOffset = this.lateralOffset;
                    final int cx = this.posX - (this.trackNodes[this.nearestNode * 5] << 4);
                    final int cy = this.posY - (this.trackNodes[this.nearestNode * 5 + 1] << 4);
                    final int along = cx * this.trackDirX + cy * this.trackDirY;
                    // along divided by the node span, as a 2.14 fraction.
                    this.nodeFraction = (along << 4) / (-this.nodeDot + along >> 10);
                    if (this.isPlayer) {
                        this.setNodeHeading(prev, false);
                        break;
                    }
                    // look ahead along the track in proportion to speed
                    final int lookAhead = this.longSpeed * 130 >> 8;
                    // Whole nodes of look-ahead come from speed >> 12, with the leftover in 1/4096
                    // of a node; both are reset to zero when moving backwards.
                    int nodesAhead = this.longSpeed >> 12;
                    int fraction = lookAhead - (nodesAhead << 12);
                    if (nodesAhead < 0) {
                        nodesAhead = 0;
                        fraction = 0;
                    }
                    int fromNode = this.nearestNode - 1 - nodesAhead;
                    int toNode = this.nearestNode - 2 - nodesAhead;
                    if (fromNode < 0) {
                        fromNode += this.nodeCount;
                    }
                    if (toNode < 0) {
                        toNode += this.nodeCount;
                    }
                    this.headingAngle = this.trackNodes[fromNode * 5 + 2] + 32768 & 0xFFFF;
                    int nextHeading;
                    // The next heading is unwrapped to within half a turn, so the blend takes the
                    // short way round.
                    if ((nextHeading = this.trackNodes[toNode * 5 + 2] + 32768 & 0xFFFF) - this.headingAngle > 32768) {
                        nextHeading -= 65536;
                    }
                    if (nextHeading - this.headingAngle < -32768) {
                        nextHeading += 65536;
                    }
                    final int extra = fraction * (-this.nodeDot + along);
                    final int blend = (along + (extra >> 12) << 4) / (-this.nodeDot + along >> 10);
                    // blend is a 2.14 position along the span, and the heading moves that share of
                    // the way toward the next one.
                    this.headingAngle += (nextHeading - this.headingAngle) * blend >> 14;
                    int behind;
                    // Sharpness is measured against the node ten behind, wrapping below 0.
                    if ((behind = prev - 10) < 0) {
                        behind += this.nodeCount;
                    }
                    this.bendAhead = (this.trackNodes[this.nearestNode * 5 + 2] & 0xFFFF) - (this.trackNodes[behind * 5 + 2] & 0xFFFF) & 0xFFFF;
                    if (this.bendAhead > 32768) {
                        this.bendAhead -= 65536;
                        break;
                    }
                    if (this.bendAhead < -32768) {
                        this.bendAhead += 65536;
                    }
                    break;
                }
            }
            else {
                int stepped = 0;
                int next;
                int dx;
                int dy;
                while (true) {
                    // next is capped at nodeCount - 2, so near the end the car keeps measuring
                    // against that node.
                    if ((next = this.nearestNode + 1) >= this.nodeCount - 1) {
                        next = this.nodeCount - 2;
                    }
                    dx = this.posX - (this.trackNodes[next * 5] << 4);
                    dy = this.posY - (this.trackNodes[next * 5 + 1] << 4);
                    this.headingAngle = this.trackNodes[this.nearestNode * 5 + 2] & 0xFFFF;
                    this.trackDirY = -FixedMath.sinStep(-this.headingAngle >> 8) >> 4;
                    this.trackDirX = -FixedMath.cosStep(-this.headingAngle >> 8) >> 4;
                    this.nodeDot = dx * this.trackDirX + dy * this.trackDirY;
                    // Stops when the car has not reached next or has already stepped once this
                    // frame.
                    if (this.nodeDot < 0 || stepped > 0) {
                        break;
                    }
                    ++stepped;
                    this.nearestNode = next;
                    // A lap counts when stepping onto node nodeCount - 8 in gameMode 1 without
                    // glow.
                    if (next == this.nodeCount - 8 && this.screen.gameMode == 1 && !this.screen.level.hasGlow) {
                        ++this.lapNumber;
                    }
                }
                this.lateralOffset = dx * this.trackDirY - dy * this.trackDirX >> 10;
                this.laneOffset = this.lateralOffset;
                this.tempNodes = this.trackNodes;
                final int cx = this.posX - (this.trackNodes[this.nearestNode * 5] << 4);
                final int cy = this.posY - (this.trackNodes[this.nearestNode * 5 + 1] << 4);
                final int along = cx * this.trackDirX + cy * this.trackDirY;
                final int span;
                // A zero span would divide by zero, so the fraction is then set to 0.
                if ((span = -this.nodeDot + along >> 10) == 0) {
                    this.nodeFraction = 0;
                }
                else {
                    this.nodeFraction = (along << 4) / span;
                }
                if (this.isPlayer) {
                    this.setNodeHeading(this.nearestNode, true);
                }
                else if (this.tempNodes != null) {
                    final short[] nodes = this.tempNodes;
                    // Look-ahead in 1/4096 of a node: three quarters of a node plus forwardDot *
                    // 130 / 256. For example, forwardDot 8000 gives 3072 + 4062 = 7134, which is
                    // one node with 3038 left over.
                    final int lookAhead = 3072 + (this.forwardDot * 130 >> 8);
                    int nodesAhead = lookAhead >> 12;
                    int fraction = lookAhead - (nodesAhead << 12);
                    if (nodesAhead < 0) {
                        nodesAhead = 0;
                        fraction = 0;
                    }
                    int fromNode = this.nearestNode + nodesAhead;
                    int toNode = this.nearestNode + 1 + nodesAhead;
                    if (fromNode >= this.nodeCount) {
                        fromNode -= this.nodeCount;
                    }
                    if (toNode >= this.nodeCount) {
                        toNode -= this.nodeCount;
                    }
                    final int extra = fraction * (-this.nodeDot + along >> 12);
                    final int blendSpan;
                    final int blend;
                    if ((blendSpan = -this.nodeDot + along >> 10) == 0) {
                        blend = 0;
                    }
                    else {
                        blend = (along + extra << 4) / blendSpan;
                    }
                    final int fromX = nodes[fromNode * 5] << 4;
                    final int fromY = nodes[fromNode * 5 + 1] << 4;
                    final int toX = nodes[toNode * 5] << 4;
                    final int toY = nodes[toNode * 5 + 1] << 4;
                    // Heading of the line between the car and a point blended between the two
                    // look-ahead nodes, taken down to 16 bits.
                    this.headingAngle = FixedMath.atan2(-(this.posY - (fromY + ((toY - fromY) * blend >> 14))) << 8, this.posX - (fromX + ((toX - fromX) * blend >> 14)) << 8) >> 8;
                    int ahead;
                    // The bend is the heading difference to the node ten beyond next, wrapped into
                    // -32768..32768.
                    if ((ahead = next + 10) >= this.nodeCount) {
                        ahead -= this.nodeCount;
                    }
                    this.bendAhead = (nodes[this.nearestNode * 5 + 2] & 0xFFFF) - (nodes[ahead * 5 + 2] & 0xFFFF) & 0xFFFF;
                    if (this.bendAhead > 32768) {
                        this.bendAhead -= 65536;
                    }
                    else if (this.bendAhead < -32768) {
                        this.bendAhead += 65536;
                    }
                }
                this.tempNodes = null;
            }
            // A quarter turn converts from track-heading convention to yaw convention, as in
            // findNearestNode.
            this.headingAngle += 16384;
        }
        // Wrapped to the short way round the loop: with 200 nodes, a difference of 150 becomes
        // -50.
        this.rankDelta = this.nearestNode - this.screen.actors[0].nearestNode;
        if (this.rankDelta > this.nodeCount >> 1) {
            this.rankDelta -= this.nodeCount;
        }
        else if (this.rankDelta < -this.nodeCount >> 1) {
            this.rankDelta += this.nodeCount;
        }
        // Going backwards flips the track frame, so offsets and heading stay relative to the car's
        // direction. A trackSpeed sign change past plus or minus 64 toggles wrongWay, with
        // hysteresis.
        if (this.wrongWay) {
            this.trackDirX = -this.trackDirX;
            this.trackDirY = -this.trackDirY;
            this.lateralOffset = -this.lateralOffset;
            this.headingAngle += 32768;
            this.laneOffset = -this.laneOffset;
            this.trackSpeed = this.trackSpeed * 200 + (this.velX * this.trackDirX + this.velY * this.trackDirY >> 10) * 56;
            this.trackSpeed >>= 8;
            if (this.trackSpeed > 64) {
                this.wrongWay = false;
            }
        }
        else {
            this.trackSpeed = this.trackSpeed * 200 + (this.velX * this.trackDirX + this.velY * this.trackDirY >> 10) * 56;
            this.trackSpeed >>= 8;
            if (this.trackSpeed < -64) {
                this.wrongWay = true;
            }
        }
        this.headingAngle &= 0xFFFF;
        // The old value picks this step's model, and the new one applies from the next step.
        // Forward mode ends below 1024 with a brake key held (0x2 or 0x1000000) and starts above
        // 1024 when not reversing and no brake key is held.
        final boolean wasDrivingForward = this.drivingForward;
        if (this.lastForwardSpeed < 1024 && ((this.screen.keyState & 0x2) == 0x2 || (this.screen.keyState & 0x1000000) == 0x1000000)) {
            this.drivingForward = false;
        }
        else if (!this.drivingForward && this.lastForwardSpeed > 1024 && !this.reversing && (this.screen.keyState & 0x2) != 0x2 && (this.screen.keyState & 0x1000000) != 0x1000000) {
            this.drivingForward = true;
        }
        if (this.isPlayer) {
            // Player steering. Forward mode hands everything to applyForces. With a wheel down,
            // the grounded model eases steerValue toward a speed-scaled target; in the air, yaw
            // just decays.
            if (!this.tumbling) {
                if (wasDrivingForward) {
                    this.applyForces(dt);
                }
                else if (this.contactCount >= 1) {
                    // Steering responds faster when braking: throttle -1024 gives 40 + (12 * 64 >>
                    // 6) = 52.
                    int steerRate = 40;
                    if (this.throttle <= 0) {
                        steerRate = 40 + (12 * (-this.throttle >> 4) >> 6);
                    }
                    int speedFactor;
                    // The steer target grows with speed. speedFactor is longSpeed / 4 capped at
                    // 512, so the target reaches 10240 before the 5120 caps in the key branches.
                    if ((speedFactor = this.longSpeed >> 2) > 512) {
                        speedFactor = 512;
                    }
                    else if (speedFactor < -512) {
                        speedFactor = -512;
                    }
                    int steerTarget = 5120 * speedFactor >> 8;
                    if ((this.screen.keyState & 0x4) != 0x4 && (this.screen.keyState & 0x100000) != 0x100000) {
                        if ((this.screen.keyState & 0x8) != 0x8 && (this.screen.keyState & 0x400000) != 0x400000) {
                            // With no steering key, steerValue decays toward 0 at rate 20, and
                            // brakeTimer runs down at twice dt.
                            this.steerValue = this.steerValue * FixedMath.expCoarse(-dt * 20) >> 16;
                            this.brakeTimer -= dt << 1;
                        }
                        else {
                            // Existing yaw in this direction adds to the target.
                            if (this.yawSpeed > 0) {
                                steerTarget += this.yawSpeed << 1;
                            }
                            if (steerTarget > 5120) {
                                steerTarget = 5120;
                            }
                            // Adding the target, decaying and then subtracting it moves steerValue
                            // exponentially toward -steerTarget; the other branch converges on
                            // +steerTarget.
                            this.steerValue += steerTarget;
                            this.steerValue = this.steerValue * FixedMath.expCoarse(-dt * steerRate) >> 16;
                            this.steerValue -= steerTarget;
                        }
                    }
                    else {
                        if (this.yawSpeed < 0) {
                            steerTarget -= this.yawSpeed << 1;
                        }
                        if (steerTarget > 5120) {
                            steerTarget = 5120;
                        }
                        this.steerValue -= steerTarget;
                        this.steerValue = this.steerValue * FixedMath.expCoarse(-dt * steerRate) >> 16;
                        this.steerValue += steerTarget;
                    }
                    // brakeTimer is held within 0..2000.
                    if (this.brakeTimer > 2000) {
                        this.brakeTimer = 2000;
                    }
                    else if (this.brakeTimer < 0) {
                        this.brakeTimer = 0;
                    }
                    this.gripDivisor = 10;
                    // The same trick pulls yawSpeed toward steerValue at rate 100, with a constant
                    // drag of 4 per ms on the remainder that stops at zero.
                    this.yawSpeed -= this.steerValue;
                    this.yawSpeed = this.yawSpeed * FixedMath.expCoarse(-dt * 100) >> 16;
                    if (this.yawSpeed > 0) {
                        this.yawSpeed -= dt << 2;
                        if (this.yawSpeed < 0) {
                            this.yawSpeed = 0;
                        }
                    }
                    else {
                        this.yawSpeed += dt << 2;
                        if (this.yawSpeed > 0) {
                            this.yawSpeed = 0;
                        }
                    }
                    this.yawSpeed += this.steerValue;
                    // Unless reversing or braking, sideways speed turns the car: lateralVel * 80 /
                    // 256, capped at 5120, reduces yawSpeed.
                    if (!this.reversing) {
                        int slide;
                        if ((slide = this.lateralVel * 80 >> 8) > 5120) {
                            slide = 5120;
                        }
                        else if (slide < -5120) {
                            slide = -5120;
                        }
                        if ((this.screen.keyState & 0x2) != 0x2 && (this.screen.keyState & 0x1000000) != 0x1000000) {
                            this.yawSpeed -= slide * dt * 100 >> 10;
                        }
                    }
                }
                else {
                    this.yawSpeed = this.yawSpeed * FixedMath.expCoarse(-dt << 3) >> 16;
                    this.brakeTimer = 0;
                }
            }
        }
        else if (!this.tumbling && this.nearestNode < this.nodeCount - 2) {
            if (wasDrivingForward) {
                this.applyForces(dt);
            }
            else if (this.contactCount >= 2) {
                // The target heading is unwrapped to within half a turn of the current yaw.
                int target = this.headingAngle;
                this.yaw &= 0xFFFFFF;
                final int headingDiff;
                if ((headingDiff = this.headingAngle - (this.yaw >> 8)) > 32768) {
                    target -= 65536;
                }
                else if (headingDiff < -32768) {
                    target += 65536;
                }
                int maxTurn;
                // The turn limit falls with speed: (1104000 - |speed| * 44) >> 8 gives 4312 at
                // rest and 2250 at 12000.
                if ((maxTurn = 1104000 - Math.abs(this.longSpeed) * 44 >> 8) > 5120) {
                    maxTurn = 5120;
                }
                if (this.isBraking) {
                    maxTurn += maxTurn >> 9;
                }
                if (maxTurn > 5120) {
                    maxTurn = 5120;
                }
                int speedFactor;
                if ((speedFactor = Math.abs(this.longSpeed >> 2)) > 512) {
                    speedFactor = 512;
                }
                // The limit is scaled by speed up to 512/256: at 12000 the factor is 512 and the
                // limit is 4500, while at low speed turning is scaled down.
                final int limit = maxTurn * speedFactor >> 8;
                int offsetSteer;
                // Four times the sideways offset, kept within the limit, steers back toward the
                // line; its sign flips while the reverse timer runs.
                if ((offsetSteer = this.lateralOffset << 2) > limit) {
                    offsetSteer = limit;
                }
                else if (offsetSteer < -limit) {
                    offsetSteer = -limit;
                }
                if (this.reverseTimer > 0) {
                    offsetSteer = -offsetSteer;
                }
                final int aim = target - offsetSteer;
                // The racing line starts from no sidestep, and rampSteer eases toward whatever
                // updateRacingLine chooses.
                this.steerWork[2] = 0;
                this.updateRacingLine(dt);
                int turn;
                if ((turn = aim + this.rampSteer(dt, this.steerWork[2]) - (this.yaw >> 8)) > limit) {
                    turn = limit;
                }
                else if (turn < -limit) {
                    turn = -limit;
                }
                // yawSpeed is pulled toward turn at rate 75, with constant drag on the rest, as in
                // the player model.
                this.yawSpeed -= turn;
                this.yawSpeed = this.yawSpeed * FixedMath.expCoarse(-dt * 75) >> 16;
                if (this.yawSpeed > 0) {
                    this.yawSpeed -= dt << 2;
                    if (this.yawSpeed < 0) {
                        this.yawSpeed = 0;
                    }
                }
                else {
                    this.yawSpeed += dt << 2;
                    if (this.yawSpeed > 0) {
                        this.yawSpeed = 0;
                    }
                }
                this.yawSpeed += turn;
                int slide;
                if ((slide = this.lateralVel * 80 >> 8) > 5120) {
                    slide = 5120;
                }
                else if (slide < -5120) {
                    slide = -5120;
                }
                // Slide correction is muted right after impacts and applied at 25 / 2048 per ms.
                final int scaledSlide = slide * (256 - this.impactTimer) >> 8;
                this.yawSpeed -= scaledSlide * dt * 25 >> 11;
            }
            else {
                this.yawSpeed = this.yawSpeed * FixedMath.expCoarse(-dt << 3) >> 16;
            }
        }
        // Drive and brake forces need two wheels down; in the air, only isBraking follows the
        // brake key.
        if (this.contactCount >= 2) {
            if (this.isPlayer) {
                // In forward mode applyForces handles drive, so here only the braking flag and
                // speed tier are updated.
                if (wasDrivingForward) {
                    this.isBraking = false;
                    this.reversing = false;
                    if ((this.screen.keyState & 0x2) == 0x2 || (this.screen.keyState & 0x1000000) == 0x1000000) {
                        this.isBraking = true;
                        this.wasAirborne = false;
                    }
                    this.updateSpeedTier();
                }
                else {
                    this.isBraking = false;
                    this.reversing = false;
                    if ((this.screen.keyState & 0x2) != 0x2 && (this.screen.keyState & 0x1000000) != 0x1000000) {
                        // In gameMode 1 the throttle is automatic. The cap follows current speed
                        // while nearly straight (yaw rate under 1000) or below tier 3. Throttle
                        // stays full until speed rises above the cap stored before a fast turn
                        // began, and then brakes at -1024.
                        if (this.screen.gameMode == 1) {
                            if ((this.yawSpeed < 1000 && this.yawSpeed > -1000) || this.speedTier < 3) {
                                this.maxSpeedCap = this.longSpeed;
                            }
                            if (this.maxSpeedCap >= this.lastForwardSpeed) {
                                this.throttle = 500000000;
                            }
                            else {
                                this.throttle = -1024;
                            }
                        }
                    }
                    else {
                        this.throttle = -1024;
                        this.isBraking = true;
                        this.wasAirborne = false;
                    }
                    // Boost runs down by dt and stops at 0.
                    if (this.boostTimer > 0) {
                        this.boostTimer -= dt;
                        if (this.boostTimer < 0) {
                            this.boostTimer = 0;
                        }
                    }
                    if (this.throttle <= 0 && this.boostTimer <= 0) {
                        // Braking below a forward speed of 64 turns into reversing: speed is
                        // shifted by 15000, decayed and shifted back, easing it toward -15000.
                        if (this.isBraking && this.longSpeed < 64) {
                            int shifted = this.longSpeed;
                            shifted += 15000;
                            int settled = shifted * FixedMath.expCoarse(-dt >> 1) >> 16;
                            settled -= 15000;
                            this.velX += this.forwardX * (settled - this.longSpeed) >> 14;
                            this.velY += this.forwardY * (settled - this.longSpeed) >> 14;
                            this.reversing = true;
                            this.isBraking = false;
                        }
                        else if (this.longSpeed > 0) {
                            int brake;
                            // brake = 4 * dt * (-throttle) / 1024, so throttle -1024 removes 4 per
                            // ms. It is capped at the current speed, so the car stops rather than
                            // reverses.
                            if ((brake = (dt << 2) * -this.throttle >> 10) > this.longSpeed) {
                                brake = this.longSpeed;
                            }
                            this.velX -= this.forwardX * brake >> 14;
                            this.velY -= this.forwardY * brake >> 14;
                        }
                        else if (this.longSpeed < 0) {
                            int brake;
                            if ((brake = (dt << 2) * -this.throttle >> 10) > -this.longSpeed) {
                                brake = -this.longSpeed;
                            }
                            this.velX += this.forwardX * brake >> 14;
                            this.velY += this.forwardY * brake >> 14;
                        }
                    }
                    else if (this.longSpeed > -16) {
                        // Accelerates toward baseSpeed + 1000 at accelRate, plus 100 while
                        // boosting; baseSpeed is raised and then restored around the calculation.
                        int accel = this.accelRate;
                        if (this.boostTimer > 0) {
                            accel += 100;
                        }
                        final int speed = this.longSpeed;
                        this.baseSpeed += 1000;
                        final int newSpeed = ((speed - this.baseSpeed) * FixedMath.expFine(-dt * accel) >> 16) + this.baseSpeed;
                        this.baseSpeed -= 1000;
                        this.velX += this.forwardX * (newSpeed - this.longSpeed) >> 14;
                        this.velY += this.forwardY * (newSpeed - this.longSpeed) >> 14;
                    }
                    else {
                        // Rolling backwards with throttle pushes speed toward zero at 4 per ms
                        // without overshoot.
                        int push;
                        if ((push = dt << 2) > -this.longSpeed) {
                            push = -this.longSpeed;
                        }
                        this.velX += this.forwardX * push >> 14;
                        this.velY += this.forwardY * push >> 14;
                    }
                    final int sideVel;
                    // Tyre grip along the steered wheel's right axis removes up to dt * gripFactor
                    // / gripDivisor of sideways speed; dt 20, grip 57 and divisor 10 remove up to
                    // 114. Half of the removed amount is added along the wheel's forward
                    // direction.
                    if ((sideVel = this.velX * this.wheelRightX + this.velY * this.wheelRightY >> 14) > 0) {
                        int grip;
                        if ((grip = dt * this.gripFactor / this.gripDivisor) > sideVel) {
                            grip = sideVel;
                        }
                        this.velX -= this.wheelRightX * grip >> 14;
                        this.velY -= this.wheelRightY * grip >> 14;
                        this.velX -= this.wheelRightY * grip >> 15;
                        this.velY -= -(this.wheelRightX * grip) >> 15;
                    }
                    else if (sideVel < 0) {
                        int grip;
                        if ((grip = dt * this.gripFactor / this.gripDivisor) > -sideVel) {
                            grip = -sideVel;
                        }
                        this.velX += this.wheelRightX * grip >> 14;
                        this.velY += this.wheelRightY * grip >> 14;
                        this.velX -= this.wheelRightY * grip >> 15;
                        this.velY -= -(this.wheelRightX * grip) >> 15;
                    }
                    this.updateSpeedTier();
                }
            }
            else if (wasDrivingForward) {
                // Forward-mode cars only refresh their distance to actors[0].
                if (this.nearestNode <= this.nodeCount - 1) {
                    this.isBraking = false;
                    this.positionDelta = this.screen.actors[0].nearestNode + this.screen.actors[0].lapNumber * this.nodeCount - this.nearestNode - this.lapNumber * this.nodeCount;
                }
            }
            else if (this.nearestNode <= this.nodeCount - 8) {
                this.isBraking = false;
                this.positionDelta = this.screen.actors[0].nearestNode + this.screen.actors[0].lapNumber * this.nodeCount - this.nearestNode - this.lapNumber * this.nodeCount;
                if (!this.isBraking) {
                    // reverseTimer counts down to -4000. At that floor, a smoothed speed under
                    // baseSpeed / 32 (337 at 10800) counts as stuck and starts 1500 ms of
                    // reversing.
                    this.reverseTimer -= dt;
                    if (this.reverseTimer < -4000) {
                        this.reverseTimer = -4000;
                        if (this.smoothedSpeed < this.baseSpeed >> 5) {
                            this.reverseTimer = 1500;
                        }
                    }
                    if (this.reverseTimer > 0) {
                        // Reversing eases speed toward -15000, as for the player.
                        int shifted = this.longSpeed;
                        shifted += 15000;
                        int settled = shifted * FixedMath.expCoarse(-dt >> 1) >> 16;
                        settled -= 15000;
                        this.velX += this.forwardX * (settled - this.longSpeed) >> 14;
                        this.velY += this.forwardY * (settled - this.longSpeed) >> 14;
                    }
                    else if (this.longSpeed > -64) {
                        final int topSpeed = this.getTopSpeed(dt);
                        // Corner check: forward speed times (bend >> 8) must stay within
                        // cornerLimit << 8, or the car brakes. With cornerLimit 3000, a bend of
                        // 16384 allows 12000 and a bend of 8192 allows 24000.
                        if (!this.isBraking && this.longSpeed * (Math.abs(this.bendAhead) >> 8) <= this.cornerLimit << 8) {
                            if (this.longSpeed < topSpeed) {
                                // Below top speed the approach uses rate accelRate / 256; above it
                                // the approach is four times faster.
                                final int newSpeed = ((this.longSpeed - topSpeed) * FixedMath.expCoarse(-(dt * this.accelRate) >> 8) >> 16) + topSpeed;
                                this.velX += this.forwardX * (newSpeed - this.longSpeed) >> 14;
                                this.velY += this.forwardY * (newSpeed - this.longSpeed) >> 14;
                            }
                            else {
                                final int newSpeed = ((this.longSpeed - topSpeed) * FixedMath.expCoarse(-(dt * this.accelRate) >> 6) >> 16) + topSpeed;
                                this.velX += this.forwardX * (newSpeed - this.longSpeed) >> 14;
                                this.velY += this.forwardY * (newSpeed - this.longSpeed) >> 14;
                            }
                        }
                        else {
                            this.isBraking = true;
                        }
                    }
                    else {
                        this.isBraking = true;
                    }
                }
                // Braking removes 4 per ms of forward speed without ever reversing its sign.
                if (this.isBraking) {
                    if (this.longSpeed > 0) {
                        int brake;
                        if ((brake = dt << 2) > this.longSpeed) {
                            brake = this.longSpeed;
                        }
                        this.velX -= this.forwardX * brake >> 14;
                        this.velY -= this.forwardY * brake >> 14;
                    }
                    else if (this.longSpeed < 0) {
                        int brake;
                        if ((brake = dt << 2) > -this.longSpeed) {
                            brake = -this.longSpeed;
                        }
                        this.velX += this.forwardX * brake >> 14;
                        this.velY += this.forwardY * brake >> 14;
                    }
                }
                final int sideVel;
                if ((sideVel = this.velX * this.wheelRightX + this.velY * this.wheelRightY >> 14) > 0) {
                    int grip;
                    // Other cars' grip removes up to dt * gripFactor / 8 of sideways speed,
                    // without the forward transfer the player gets.
                    if ((grip = dt * this.gripFactor >> 3) > sideVel) {
                        grip = sideVel;
                    }
                    this.velX -= this.wheelRightX * grip >> 14;
                    this.velY -= this.wheelRightY * grip >> 14;
                }
                else {
                    int grip;
                    if ((grip = dt * this.gripFactor >> 3) > -sideVel) {
                        grip = -sideVel;
                    }
                    this.velX += this.wheelRightX * grip >> 14;
                    this.velY += this.wheelRightY * grip >> 14;
                }
            }
        }
        else if ((this.screen.keyState & 0x2) != 0x2 && (this.screen.keyState & 0x1000000) != 0x1000000) {
            this.isBraking = false;
        }
        else {
            this.isBraking = true;
        }
        // This step's velocity change along the facing pitches the body (times 2), and the change
        // across the steered wheels rolls it by rollFactor / 64.
        final int deltaVelX = this.velX - this.prevVelX;
        final int deltaVelY = this.velY - this.prevVelY;
        final int deltaLong = deltaVelX * this.forwardX + deltaVelY * this.forwardY >> 14;
        if (!this.tumbling) {
            this.pitchSpeed += deltaLong << 1;
        }
        final int deltaSide = deltaVelX * this.wheelRightX + deltaVelY * this.wheelRightY >> 14;
        this.rollSpeed -= this.rollFactor * deltaSide >> 6;
        // The renderer gets yaw masked to 24 bits.
        this.renderer.carYaw = (this.yaw & 0xFFFFFF);
        this.impactTimer -= dt;
        if (this.impactTimer < 0) {
            this.impactTimer = 0;
        }
    }
    
    /**
     * Keeps the run just recorded as the ghost by copying the screen's start anchor, timers and
     * per-sample deltas, angles and durations into the ghost tracks. The destination arrays must
     * hold sampleCount entries.
     */
    public final void saveGhost() {
        this.screen.ghostSampleCount = this.screen.sampleCount;
        this.screen.ghostTime = this.screen.recordTime;
        this.screen.ghostSampleTime = this.screen.sampleTime;
        this.screen.ghostAnchorX = this.screen.anchorX;
        this.screen.ghostAnchorY = this.screen.anchorY;
        this.screen.ghostAnchorZ = this.screen.anchorZ;
        this.screen.ghostPosX = this.screen.sampleX;
        this.screen.ghostPosY = this.screen.sampleY;
        this.screen.ghostPosZ = this.screen.sampleZ;
        for (int i = 0; i < this.screen.ghostSampleCount; ++i) {
            this.screen.dxTrack[i] = this.screen.recordDx[i];
            this.screen.dyTrack[i] = this.screen.recordDy[i];
            this.screen.dzTrack[i] = this.screen.recordDz[i];
            this.screen.pitchTrack[i] = this.screen.recordPitch[i];
            this.screen.rollTrack[i] = this.screen.recordRoll[i];
            this.screen.yawTrack[i] = this.screen.recordYaw[i];
            this.screen.timeTrack[i] = this.screen.recordTimes[i];
        }
    }
    
    /**
     * Evaluates the ghost path at screen.ghostTime. It walks forward through the samples, adding
     * each delta into ghostPos, and never walks back. An earlier time needs ghostSampleTime, the
     * ghostPos fields and replayIndex rewound to the anchor first, as buildSpline does. It stops
     * two samples short of the end, so index + 1 stays valid.
     */
    private void sampleReplay() {
        while (this.screen.ghostSampleTime + (this.screen.timeTrack[this.replayIndex] & 0xFF) < this.screen.ghostTime && this.replayIndex < this.screen.ghostSampleCount - 2) {
            this.screen.ghostSampleTime += (this.screen.timeTrack[this.replayIndex] & 0xFF);
            this.screen.ghostPosX += this.screen.dxTrack[this.replayIndex];
            this.screen.ghostPosY += this.screen.dyTrack[this.replayIndex];
            this.screen.ghostPosZ += this.screen.dzTrack[this.replayIndex];
            ++this.replayIndex;
        }
        // Start times of the previous, current and next sample; durations are unsigned bytes.
        int prevStart = this.screen.ghostSampleTime;
        if (this.replayIndex >= 1) {
            prevStart -= (this.screen.timeTrack[this.replayIndex - 1] & 0xFF);
        }
        final int start = this.screen.ghostSampleTime;
        final int end = this.screen.ghostSampleTime + (this.screen.timeTrack[this.replayIndex] & 0xFF);
        final int nextEnd = end + (this.screen.timeTrack[this.replayIndex + 1] & 0xFF);
        int position;
        // Times past the current sample clamp to its end.
        if ((position = this.screen.ghostTime) > end) {
            position = end;
        }
        int t = 0;
        if (end != start) {
            // t is the 2.14 fraction through the current sample.
            t = (position - start << 14) / (end - start);
        }
        // Control points are relative to the sample start: the previous point at minus the
        // previous delta, the end at the current delta, and the point after at the current plus
        // the next delta.
        int inX = 0;
        int inY = 0;
        if (this.replayIndex >= 1) {
            inX = -this.screen.dxTrack[this.replayIndex - 1];
            inY = -this.screen.dyTrack[this.replayIndex - 1];
        }
        final byte curX = this.screen.dxTrack[this.replayIndex];
        final byte curY = this.screen.dyTrack[this.replayIndex];
        int outX = this.screen.dxTrack[this.replayIndex + 1];
        int outY = this.screen.dyTrack[this.replayIndex + 1];
        // Neighbouring deltas are rescaled by duration ratios, so unequal sample spacing keeps the
        // path's speed consistent across a sample boundary.
        if (start - prevStart > 0) {
            inX = inX * (end - start) / (start - prevStart);
            inY = inY * (end - start) / (start - prevStart);
        }
        if (nextEnd - end != 0) {
            outX = outX * (end - start) / (nextEnd - end);
            outY = outY * (end - start) / (nextEnd - end);
        }
        final int tangentX = outX + curX;
        final int tangentY = outY + curY;
        // Deltas are lifted by 8 bits for interpolation and dropped by 3, matching ghostPos << 5.
        this.replayX = this.interpolate(inX << 8, 0, curX << 8, tangentX << 8, t) >> 3;
        this.replayY = this.interpolate(inY << 8, 0, curY << 8, tangentY << 8, t) >> 3;
        this.replayX += this.screen.ghostPosX << 5;
        this.replayY += this.screen.ghostPosY << 5;
        // Heading blends linearly from the previous sample's byte angle to the current one, the
        // short way round; step runs 0..256 and the result is lifted to 24 bits. For example, -120
        // to 120 gives a turn of -16.
        final int step = t >> 6;
        final byte heading = this.screen.yawTrack[this.replayIndex];
        byte prevHeading;
        if (this.replayIndex >= 1) {
            prevHeading = this.screen.yawTrack[this.replayIndex - 1];
        }
        else {
            prevHeading = heading;
        }
        int turn;
        if ((turn = heading - prevHeading) > 128) {
            turn -= 256;
        }
        else if (turn < -128) {
            turn += 256;
        }
        this.replayYaw = (prevHeading << 8) + turn * step;
        this.replayYaw <<= 8;
    }
    
    /**
     * Compresses the ghost path into at most 85 points with per-segment levels. It samples 23
     * points evenly in time, measures each segment's fit to the replay, then repeatedly splits the
     * worst segment in half in time. Segment i spans segmentSpan >> splineLevel[i]. Because
     * sampleReplay only walks forward, every jump back in time first rewinds the replay to the
     * anchor.
     */
    public final void buildSpline() {
        // Base span is one 21st of the duration, rounded down to a multiple of 8; for example,
        // 42100 gives 2004 and then 2000.
        this.screen.segmentSpan = this.screen.ghostDuration / 21;
        this.screen.segmentSpan >>= 3;
        this.screen.segmentSpan <<= 3;
        this.screen.pointCount = 23;
        this.screen.ghostSampleTime = 0;
        this.screen.ghostTime = 0;
        this.replayIndex = 0;
        this.screen.ghostPosX = this.screen.ghostAnchorX;
        this.screen.ghostPosY = this.screen.ghostAnchorY;
        this.screen.ghostPosZ = this.screen.ghostAnchorZ;
        // Level-0 points at even spacing; positions drop 4 bits, and the heading byte is the top
        // of the 24-bit yaw.
        for (int i = 0; i < this.screen.pointCount; ++i) {
            this.sampleReplay();
            this.screen.splineLevel[i] = 0;
            this.screen.splinePointX[i] = (short)(this.replayX >> 4);
            this.screen.splinePointY[i] = (short)(this.replayY >> 4);
            this.screen.splineHeading[i] = (byte)(this.replayYaw >> 16);
            this.screen.ghostTime += this.screen.segmentSpan;
        }
        this.screen.ghostSampleTime = 0;
        this.screen.ghostTime = 0;
        this.replayIndex = 0;
        this.screen.ghostPosX = this.screen.ghostAnchorX;
        this.screen.ghostPosY = this.screen.ghostAnchorY;
        this.screen.ghostPosZ = this.screen.ghostAnchorZ;
        // measure how far each spline segment deviates from the track
        for (int i = 0; i < this.screen.pointCount - 2; ++i) {
            final int segmentStart = this.screen.ghostTime;
            int prevX = this.screen.splinePointX[i] << 4;
            int prevY = this.screen.splinePointY[i] << 4;
            if (i >= 1) {
                prevX = this.screen.splinePointX[i - 1] << 4;
                prevY = this.screen.splinePointY[i - 1] << 4;
            }
            final int curX = this.screen.splinePointX[i] << 4;
            final int curY = this.screen.splinePointY[i] << 4;
            final int nextX = this.screen.splinePointX[i + 1] << 4;
            final int nextY = this.screen.splinePointY[i + 1] << 4;
            final int afterX = this.screen.splinePointX[i + 2] << 4;
            final int afterY = this.screen.splinePointY[i + 2] << 4;
            byte prevLevel = 0;
            if (i >= 1) {
                prevLevel = this.screen.splineLevel[i - 1];
            }
            final byte level = this.screen.splineLevel[i];
            final byte nextLevel = this.screen.splineLevel[i + 1];
            final int originX = curX;
            final int relPrevX = prevX - originX;
            final int relCurX = curX - originX;
            final int relNextX = nextX - originX;
            final int relAfterX = afterX - originX;
            final int originY = curY;
            final int relPrevY = prevY - originY;
            final int relCurY = curY - originY;
            final int relNextY = nextY - originY;
            final int relAfterY = afterY - originY;
            // Tangents are scaled by the span ratio of neighbouring segments: << prevLevel >>
            // level multiplies by 2^(prevLevel - level).
            final int tangentInX = relPrevX << prevLevel >> level;
            final int tangentInY = relPrevY << prevLevel >> level;
            final int tangentOutX = relNextX + (relAfterX - relNextX << nextLevel >> level);
            final int tangentOutY = relNextY + (relAfterY - relNextY << nextLevel >> level);
            int error = 0;
            for (int j = 0; j < 64; ++j) {
                // + binds tighter than >>, so this is (segmentSpan * j) >> (6 + level): 64 samples
                // spread evenly across this segment's span.
                this.screen.ghostTime = segmentStart + (this.screen.segmentSpan * j >> 6 + this.screen.splineLevel[i]);
                this.sampleReplay();
                final int t = j << 8;
                final int splineX = originX + this.interpolate(tangentInX, relCurX, relNextX, tangentOutX, t);
                final int splineY = originY + this.interpolate(tangentInY, relCurY, relNextY, tangentOutY, t);
                final int errX = this.replayX - splineX >> 4;
                final int errY = this.replayY - splineY >> 4;
                // The sum of squared distances, each shifted down 4 bits, is the segment's error.
                error += errX * errX + errY * errY;
            }
            this.screen.splineError[i] = error;
            // The next segment starts where this one ends, so the replay keeps walking forward.
            this.screen.ghostTime = segmentStart + (this.screen.segmentSpan >> this.screen.splineLevel[i]);
        }
        // split the worst segment until the point budget is spent
        while (this.screen.pointCount < 85) {
            int worst = 0;
            int worstError = 0;
            for (int i = 0; i < this.screen.pointCount - 2; ++i) {
                // Segments at level 4, a sixteenth of the base span, are not split further, and
                // the loop ends early if no eligible segment has any error.
                if (this.screen.splineLevel[i] <= 3 && worstError < this.screen.splineError[i]) {
                    worstError = this.screen.splineError[i];
                    worst = i;
                }
            }
            if (worstError == 0) {
                break;
            }
            // Shifts everything after the worst segment up one slot. With pointCount 84 this
            // writes index 85, so the arrays need at least 86 entries.
            for (int i = this.screen.pointCount - 1; i > worst; --i) {
                this.screen.splinePointX[i + 1] = this.screen.splinePointX[i];
                this.screen.splinePointY[i + 1] = this.screen.splinePointY[i];
                this.screen.splineHeading[i + 1] = this.screen.splineHeading[i];
                this.screen.splineLevel[i + 1] = this.screen.splineLevel[i];
                this.screen.splineError[i + 1] = this.screen.splineError[i];
            }
            // Start time of the worst segment, summed from the spans before it.
            int splitStart = 0;
            for (int i = 0; i < worst; ++i) {
                splitStart += this.screen.segmentSpan >> this.screen.splineLevel[i];
            }
            // Both halves take the next level, and the new point is sampled at the midpoint.
            this.screen.splineLevel[worst] = (byte)(this.screen.splineLevel[worst] + 1);
            this.screen.splineLevel[worst + 1] = this.screen.splineLevel[worst];
            this.screen.ghostSampleTime = 0;
            this.screen.ghostTime = 0;
            this.replayIndex = 0;
            this.screen.ghostPosX = this.screen.ghostAnchorX;
            this.screen.ghostPosY = this.screen.ghostAnchorY;
            this.screen.ghostPosZ = this.screen.ghostAnchorZ;
            this.screen.ghostTime = splitStart + (this.screen.segmentSpan >> this.screen.splineLevel[worst]);
            this.sampleReplay();
            this.screen.splinePointX[worst + 1] = (short)(this.replayX >> 4);
            this.screen.splinePointY[worst + 1] = (short)(this.replayY >> 4);
            this.screen.splineHeading[worst + 1] = (byte)(this.replayYaw >> 16);
            // Errors are recomputed for segments worst - 2 to worst + 2, whose tangents use the
            // moved points; the replay is rewound to the start of the first of them.
            int rescanStart = 0;
            for (int i = 0; i < worst - 2; ++i) {
                rescanStart += this.screen.segmentSpan >> this.screen.splineLevel[i];
            }
            this.screen.ghostSampleTime = 0;
            this.screen.ghostTime = 0;
            this.replayIndex = 0;
            this.screen.ghostPosX = this.screen.ghostAnchorX;
            this.screen.ghostPosY = this.screen.ghostAnchorY;
            this.screen.ghostPosZ = this.screen.ghostAnchorZ;
            this.screen.ghostTime = rescanStart;
            this.sampleReplay();
            ++this.screen.pointCount;
            for (int i = (worst - 2 > 0) ? (worst - 2) : 0; i < worst + 3 && i < this.screen.pointCount - 2; ++i) {
                final int segmentStart = this.screen.ghostTime;
                int prevX = this.screen.splinePointX[i] << 4;
                int prevY = this.screen.splinePointY[i] << 4;
                if (i >= 1) {
                    prevX = this.screen.splinePointX[i - 1] << 4;
                    prevY = this.screen.splinePointY[i - 1] << 4;
                }
                final int curX = this.screen.splinePointX[i] << 4;
                final int curY = this.screen.splinePointY[i] << 4;
                final int nextX = this.screen.splinePointX[i + 1] << 4;
                final int nextY = this.screen.splinePointY[i + 1] << 4;
                final int afterX = this.screen.splinePointX[i + 2] << 4;
                final int afterY = this.screen.splinePointY[i + 2] << 4;
                byte prevLevel = 0;
                if (i >= 1) {
                    prevLevel = this.screen.splineLevel[i - 1];
                }
                final byte level = this.screen.splineLevel[i];
                final byte nextLevel = this.screen.splineLevel[i + 1];
                final int originX = curX;
                final int relPrevX = prevX - originX;
                final int relCurX = curX - originX;
                final int relNextX = nextX - originX;
                final int relAfterX = afterX - originX;
                final int originY = curY;
                final int relPrevY = prevY - originY;
                final int relCurY = curY - originY;
                final int relNextY = nextY - originY;
                final int relAfterY = afterY - originY;
                final int tangentInX = relPrevX << prevLevel >> level;
                final int tangentInY = relPrevY << prevLevel >> level;
                final int tangentOutX = relNextX + (relAfterX - relNextX << nextLevel >> level);
                final int tangentOutY = relNextY + (relAfterY - relNextY << nextLevel >> level);
                int error = 0;
                for (int k = 0; k < 64; ++k) {
                    this.screen.ghostTime = segmentStart + (this.screen.segmentSpan * k >> 6 + this.screen.splineLevel[i]);
                    this.sampleReplay();
                    final int t = k << 8;
                    final int splineX = originX + this.interpolate(tangentInX, relCurX, relNextX, tangentOutX, t);
                    final int splineY = originY + this.interpolate(tangentInY, relCurY, relNextY, tangentOutY, t);
                    final int errX = this.replayX - splineX >> 4;
                    final int errY = this.replayY - splineY >> 4;
                    error += errX * errX + errY * errY;
                }
                this.screen.splineError[i] = error;
                this.screen.ghostTime = segmentStart + (this.screen.segmentSpan >> this.screen.splineLevel[i]);
            }
        }
        // Leaves the replay rewound to the anchor and the playback position at the first spline
        // point.
        this.screen.ghostSampleTime = 0;
        this.screen.ghostPosX = this.screen.ghostAnchorX;
        this.screen.ghostPosY = this.screen.ghostAnchorY;
        this.screen.ghostPosZ = this.screen.ghostAnchorZ;
        this.replayIndex = 0;
        this.screen.ghostTime = 0;
        this.screen.lastPosX = this.screen.splinePointX[0] << 4;
        this.screen.lastPosY = this.screen.splinePointY[0] << 4;
    }
    
    /**
     * Sets headingAngle to a node's heading, turned half a turn when the car is not travelling
     * along the track.
     */
    private void setNodeHeading(final int node, final boolean alongTrack) {
        if (alongTrack) {
            this.headingAngle = (this.trackNodes[node * 5 + 2] & 0xFFFF);
            return;
        }
        this.headingAngle = (this.trackNodes[node * 5 + 2] + 32768 & 0xFFFF);
    }
    
    /**
     * Computes the 2.14 product through long, so large operands do not overflow before the shift.
     */
    private int mulShift(final int a, final int b) {
        return (int)((long)a * b >> 14);
    }
    
    // cubic Hermite interpolation in 2.14 fixed point
    int interpolate(final int p0, final int p1, final int p2, final int p3, final int t) {
        final int t2 = t * t >> 14;
        final int t3 = t2 * t >> 14;
        // Hermite basis on t in 2.14: 2t^3 - 3t^2 + 1 weights p1 and -2t^3 + 3t^2 weights p2. The
        // tangents are half of (p2 - p0) and (p3 - p1), so t = 0 returns p1 and t = 16384 returns
        // p2.
        return this.mulShift((t3 << 1) - 3 * t2 + 16384, p1) + (this.mulShift(t3 - (t2 << 1) + t, p1 - p0 + (p2 - p1)) >> 1) + (this.mulShift(t3 - t2, p2 - p1 + (p3 - p2)) >> 1) + this.mulShift(-2 * t3 + 3 * t2, p2);
    }
    
    /**
     * Slip-based handling used in forward mode. It compares where the car faces with where it
     * moves and turns that slip into yaw rate and side force. The player is steered from keys or
     * autoSteer, other cars toward headingAngle. It then brakes or drives toward a slip-reduced
     * top speed and rotates velocity by the yaw change. Nothing happens without a wheel down.
     */
    private void applyForces(int dt) {
        if (this.contactCount >= 1) {
            // Turn gain is 75 * gripFactor / 64, kept on surface 0, three quarters on surfaces 1
            // and 2, and half on surface 3.
            int turnGain = 75 * this.gripFactor >> 6;
            switch (this.surfaceType) {
                case 0: {
                    turnGain = turnGain << 8 >> 8;
                    break;
                }
                case 1: {
                    turnGain = turnGain * 192 >> 8;
                    break;
                }
                case 2: {
                    turnGain = turnGain * 192 >> 8;
                    break;
                }
                case 3: {
                    turnGain = turnGain << 7 >> 8;
                    break;
                }
                default: {
                    break;
                }
            }
            // Surface flag 0x100 adds drag to all three velocity components and quarters dt for
            // the rest of the method, slowing every rate below.
            if ((this.wheels[0].contactSurface & 0x100) != 0x0) {
                final int drag = 65536 - (dt * 19 >> 16);
                this.velX = this.velX * drag >> 16;
                this.velY = this.velY * drag >> 16;
                this.velZ = this.velZ * drag >> 16;
                dt >>= 2;
            }
            if (this.isPlayer) {
                // Steer input eases at rate 600: toward -16384 with only the 0x4/0x100000 group
                // held, toward +16384 with only the 0x8/0x400000 group, and toward 0 with neither
                // or both. Each single held direction also clears a key-hold counter.
                if (((this.screen.keyState & 0x4) != 0x4 && (this.screen.keyState & 0x100000) != 0x100000) || ((this.screen.keyState & 0x8) != 0x8 && (this.screen.keyState & 0x400000) != 0x400000)) {
                    if ((this.screen.keyState & 0x8) != 0x8 && (this.screen.keyState & 0x400000) != 0x400000) {
                        if ((this.screen.keyState & 0x4) != 0x4 && (this.screen.keyState & 0x100000) != 0x100000) {
                            this.steerInput = this.steerInput * FixedMath.expFine(-dt * 600) >> 16;
                        }
                        else {
                            this.screen.leftKeyHold = 0;
                            this.steerInput = -16384 + ((this.steerInput + 16384) * FixedMath.expFine(-dt * 600) >> 16);
                        }
                    }
                    else {
                        this.screen.rightKeyHold = 0;
                        this.steerInput = 16384 + ((this.steerInput - 16384) * FixedMath.expFine(-dt * 600) >> 16);
                    }
                }
                else {
                    this.steerInput = this.steerInput * FixedMath.expFine(-dt * 600) >> 16;
                }
            }
            // Nearly stopped, with speed squared (each axis shifted down 8 bits) under 2, the car
            // leaves forward mode.
            if ((this.velX >> 8) * (this.velX >> 8) + (this.velY >> 8) * (this.velY >> 8) < 2) {
                this.drivingForward = false;
                return;
            }
            // Direction of travel in 24-bit yaw units; slip is facing minus travel, wrapped into
            // plus or minus half a turn.
            final int moveAngle = FixedMath.atan2(-this.velX << 16, -this.velY << 16) & 0xFFFFFF;
            final int facing = this.yaw & 0xFFFFFF;
            int slip;
            if ((slip = facing - moveAngle) > 8388608) {
                slip -= 16777216;
            }
            else if (slip < -8388608) {
                slip += 16777216;
            }
            // Slip beyond 6291456, which is 135 degrees, ends forward mode from the next step.
            if (Math.abs(slip) > 6291456) {
                this.drivingForward = false;
            }
            int sideForce;
            // The side force follows a sine up to its peak magnitude of 8192 at slip 229376, about
            // 4.9 degrees. It then follows a cosine that reverses it, reaching the opposite peak
            // near 48 degrees.
            if (slip > 0) {
                if (slip < 229376) {
                    sideForce = -FixedMath.sin((slip >> 8) * 4681 >> 8) >> 1;
                }
                else {
                    int curveAngle;
                    if ((curveAngle = (slip - 229376 >> 8) * 1080 >> 8) > 32768) {
                        curveAngle = 32768;
                    }
                    sideForce = -FixedMath.cos(curveAngle) >> 1;
                }
            }
            else {
                final int negSlip = -slip;
                int negForce;
                if (negSlip < 229376) {
                    negForce = -FixedMath.sin((negSlip >> 8) * 4681 >> 8) >> 1;
                }
                else {
                    int curveAngle;
                    if ((curveAngle = (negSlip - 229376 >> 8) * 1080 >> 8) > 32768) {
                        curveAngle = 32768;
                    }
                    negForce = -FixedMath.cos(curveAngle) >> 1;
                }
                // Negative slip mirrors the curve.
                sideForce = -negForce;
            }
            int slipAmount;
            int curve;
            // slipAmount is |slip| in 2.14 units of 22.5 degrees (2^20). Up to that point a cubic
            // 5808x^3 - 15808x^2 + 18192x rises to 8192 at x = 1; beyond it the curve continues
            // linearly with slope 4000 / 16384.
            if ((slipAmount = Math.abs(slip) >> 6) > 16384) {
                slipAmount -= 16384;
                curve = 8192 + this.mulShift(4000, slipAmount);
            }
            else {
                final int slipSquared = slipAmount * slipAmount >> 14;
                curve = this.mulShift(this.mulShift(5808, slipAmount), slipSquared) + this.mulShift(-15808, slipSquared) + this.mulShift(18192, slipAmount);
            }
            // Yaw change for this step, signed like the slip and muted after impacts below.
            int yawRate = curve * dt * turnGain >> 16;
            if (slip < 0) {
                yawRate = -yawRate;
            }
            final int scaledRate = yawRate * (256 - this.impactTimer) >> 8;
            final int scaledSide = sideForce * (256 - this.impactTimer) >> 8;
            if (this.isPlayer) {
                // With autoSteer, steerInput * 650 shifts the slip the car aims to hold, and
                // yawSpeed is pulled toward the result at rate 350, reduced after impacts.
                if (this.screen.autoSteer) {
                    int diff;
                    if ((diff = facing - moveAngle) > 8388608) {
                        diff -= 16777216;
                    }
                    else if (diff < -8388608) {
                        diff += 16777216;
                    }
                    final int target = (-(diff + this.steerInput * 650) >> 8) * 30 >> 8;
                    this.yawSpeed -= target;
                    final int damping = 350 * (256 - this.impactTimer) >> 8;
                    this.yawSpeed = this.yawSpeed * FixedMath.expFine(-dt * damping) >> 16;
                    this.yawSpeed += target;
                }
                else {
                    // In manual steering, target adds the slip-driven rate per unit time, 25/256
                    // of the side force and minus 12/64 of steerInput. Without the 0x1/0x40000
                    // keys and with forwardDot under 4096, it is scaled by forwardDot / 4096.
                    int target = (scaledRate << 8) / dt + (scaledSide * 25 >> 8) - (this.steerInput * 12 >> 6);
                    if ((this.screen.keyState & 0x1) != 0x1 && (this.screen.keyState & 0x40000) != 0x40000) {
                        if (this.forwardDot < 4096) {
                            target = target * this.forwardDot >> 12;
                        }
                    }
                    // yawSpeed eases toward target at rate 550.
                    this.yawSpeed -= target;
                    this.yawSpeed = this.yawSpeed * FixedMath.expFine(-dt * 550) >> 16;
                    this.yawSpeed += target;
                }
            }
            else {
                // Other cars aim for headingAngle plus the racing-line sidestep. The error against
                // the direction of travel and twice the error against the facing are summed and
                // quartered; surface 3 doubles the result.
                int target = this.headingAngle;
                final int moveHeading = moveAngle >> 8;
                final int moveDiff;
                if ((moveDiff = this.headingAngle - moveHeading) > 32768) {
                    target -= 65536;
                }
                else if (moveDiff < -32768) {
                    target += 65536;
                }
                this.steerWork[2] = 0;
                this.updateRacingLine(dt);
                final int toMove = target + this.rampSteer(dt, this.steerWork[2]) - moveHeading;
                this.yaw &= 0xFFFFFF;
                int facingTarget = this.headingAngle;
                final int facingDiff;
                if ((facingDiff = this.headingAngle - (this.yaw >> 8)) > 32768) {
                    facingTarget -= 65536;
                }
                else if (facingDiff < -32768) {
                    facingTarget += 65536;
                }
                int turn = toMove + (facingTarget - (this.yaw >> 8) << 1) >> 2;
                switch (this.surfaceType) {
                    case 3: {
                        turn <<= 1;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                this.yawSpeed -= turn;
                this.yawSpeed = this.yawSpeed * FixedMath.expFine(-dt * 400) >> 16;
                this.yawSpeed += turn;
            }
            // Player brake: dt * (4 + brakeBonus) is removed along the facing direction.
            if (this.isPlayer && ((this.screen.keyState & 0x2) == 0x2 || (this.screen.keyState & 0x1000000) == 0x1000000)) {
                final int brake = dt * (4 + this.brakeBonus);
                this.velX -= this.forwardX * brake >> 14;
                this.velY -= this.forwardY * brake >> 14;
            }
            else {
                final int moveX = -FixedMath.sin(moveAngle >> 8);
                final int moveY = -FixedMath.cos(moveAngle >> 8);
                // Speed along the direction of travel, kept in forwardDot.
                final int speed = moveX * this.velX + moveY * this.velY >> 14;
                this.forwardDot = speed;
                int limit = this.baseSpeed;
                if (!this.isPlayer) {
                    limit = this.getTopSpeed(dt);
                }
                int cap;
                // The cap shrinks with slip and climbing and is kept within 1000..16000. At limit
                // 10800 and 45 degrees of slip (|slip >> 8| = 8192) it loses 8192 * 9703 >> 14 =
                // 4851, leaving 5949 before the climb term.
                if ((cap = limit - (Math.abs(slip >> 8) * (limit * 230 >> 8) >> 14) - (this.climbRate << 1)) < 1000) {
                    cap = 1000;
                }
                else if (cap > 16000) {
                    cap = 16000;
                }
                // Below the cap, speed approaches it at accelRate and the velocity vector is
                // rescaled in its own direction; above the cap, 2 per ms is removed along the
                // travel direction.
                if (speed < cap) {
                    final int newSpeed = cap + (FixedMath.expFine(-dt * this.accelRate) * (speed - cap) >> 16);
                    this.velX = this.velX * newSpeed / speed;
                    this.velY = this.velY * newSpeed / speed;
                }
                else {
                    final int decel = dt << 1;
                    this.velX -= moveX * decel >> 14;
                    this.velY -= moveY * decel >> 14;
                }
            }
            // Velocity is rotated by the same muted yaw change, so the direction of travel follows
            // the turn.
            final int rotation = yawRate * (256 - this.impactTimer) >> 8;
            final int oldVelX = this.velX;
            this.velX = this.velX * FixedMath.cos(rotation) + this.velY * FixedMath.sin(rotation) >> 14;
            this.velY = -oldVelX * FixedMath.sin(rotation) + this.velY * FixedMath.cos(rotation) >> 14;
        }
    }
    
    // steer around a nearby car ahead that is in the same lane
    private void updateRacingLine(final int n) {
        // The incoming steerWork[2] is the default sidestep; callers set it to 0.
        int side = this.steerWork[2];
        final int range = 650;
        boolean found = false;
        // Checks ranked racers 1..4, stopping at the first one more than one node ahead.
        for (int racer = 1; racer < 5; ++racer) {
            final Car other = this.screen.rankedRacers[racer];
            if (other.disabled) {
                continue;
            }
            final int nodeGap = other.nearestNode - this.nearestNode;
            if (nodeGap > 1) {
                break;
            }
            // Gap in 1/256 of a node: the node difference << 8 plus the fraction difference, whose
            // 16384 per node >> 6 also gives 256.
            final int gap = (nodeGap << 8) + (other.nodeFraction - this.nodeFraction >> 6);
            final int lateral = other.laneOffset - this.laneOffset;
            // A candidate is 10..400 ahead (about 0.04 to 1.6 nodes) and within 650 sideways.
            if (gap > 10 && gap < 400 && Math.abs(lateral) < range) {
                this.steerWork[0] = racer;
                this.steerWork[1] = lateral;
                this.steerWork[2] = gap;
                found = true;
                break;
            }
        }
        if (found) {
            final int lateral = this.steerWork[1];
            final int gap = this.steerWork[2];
            // Within 160, the sidestep is 1100 with the sign opposite to the lateral gap, halved
            // within 90, and the ramp jumps straight to it.
            if (gap < 160) {
                if (lateral > 0) {
                    side = -1100;
                }
                else {
                    side = 1100;
                }
                if (gap < 90) {
                    side >>= 1;
                }
                this.steerRamp = side;
            }
        }
        // Outputs the sidestep, which stays at the incoming value unless a car is close.
        this.steerWork[2] = side;
    }
    
    /**
     * Moves steerRamp toward the target by 2 per unit of dt without overshoot and returns it; dt
     * 20 moves it by 40.
     */
    private int rampSteer(final int dt, final int target) {
        if (this.steerRamp < target) {
            this.steerRamp += dt << 1;
            if (this.steerRamp > target) {
                this.steerRamp = target;
            }
        }
        else if (this.steerRamp > target) {
            this.steerRamp -= dt << 1;
            if (this.steerRamp < target) {
                this.steerRamp = target;
            }
        }
        return this.steerRamp;
    }
    
    /**
     * Bands getSpeed, which is actors[0]'s speed, into tiers 1..6 using speedThresholds[1..5];
     * zero or negative speed gives 0.
     */
    private void updateSpeedTier() {
        final int speed = this.getSpeed();
        if (speed > 0 && speed < GameScreen.speedThresholds[1]) {
            this.speedTier = 1;
            return;
        }
        if (speed >= GameScreen.speedThresholds[1] && speed < GameScreen.speedThresholds[2]) {
            this.speedTier = 2;
            return;
        }
        if (speed >= GameScreen.speedThresholds[2] && speed < GameScreen.speedThresholds[3]) {
            this.speedTier = 3;
            return;
        }
        if (speed >= GameScreen.speedThresholds[3] && speed < GameScreen.speedThresholds[4]) {
            this.speedTier = 4;
            return;
        }
        if (speed >= GameScreen.speedThresholds[4] && speed < GameScreen.speedThresholds[5]) {
            this.speedTier = 5;
            return;
        }
        if (speed >= GameScreen.speedThresholds[5]) {
            this.speedTier = 6;
            return;
        }
        this.speedTier = 0;
    }
    
    /**
     * Rubber-band top speed for other cars. While the boost budget lasts, each node of
     * positionDelta beyond the first adds 2000 when behind, up to 1.25 x baseSpeed, or subtracts
     * 2000 when ahead, down to baseSpeed / 4. Time behind is charged to the budget, and once it is
     * spent top speed is halved. With baseSpeed 10800, delta 3 gives 14800, capped to 13500. Call
     * once per step, since it advances rubberBandTime.
     */
    public final int getTopSpeed(final int dt) {
        int top = this.baseSpeed;
        if (this.rubberBandTime < this.rubberBand) {
            if (this.positionDelta > 1) {
                if ((top += (this.positionDelta - 1) * 2000) > this.baseSpeed + (this.baseSpeed >> 2)) {
                    top = this.baseSpeed + (this.baseSpeed >> 2);
                }
            }
            else if (this.positionDelta < -1 && (top += (this.positionDelta + 1) * 2000) < this.baseSpeed >> 2) {
                top = this.baseSpeed >> 2;
            }
            if (this.positionDelta > 0) {
                this.rubberBandTime += dt;
            }
        }
        else {
            top >>= 1;
        }
        return top;
    }
    
    /**
     * Resolves a collision between this car and another using oriented boxes. Each box is tested
     * on four axes, the two cars' side and front axes, widened by how far the cars move relative
     * to each other this step. On overlap the shallowest axis gives the normal and contact point.
     * Impulses then change both cars' yaw, velocity and roll and report the hit to applyHit;
     * inverseDt must be 65536 / dt.
     */
    public final void collideWith(final Car contact, final int dt, final int inverseDt) {
        if (this.stationary || this.ghostMode) {
            return;
        }
        if (this.disabled) {
            return;
        }
        if (contact.disabled || contact.ghostMode) {
            return;
        }
        // Pairs where both cars have been out of view for over 2 s are skipped.
        if (contact.hiddenTime > 2000 && this.hiddenTime > 2000) {
            return;
        }
        final int sinA = FixedMath.sin(this.yaw >> 8);
        final int cosA = -FixedMath.cos(this.yaw >> 8);
        final int sinB = FixedMath.sin(contact.yaw >> 8);
        final int cosB = -FixedMath.cos(contact.yaw >> 8);
        // Relative travel this step projected on each car's axes: |v . axis| * dt / 1024.
        this.sweepSide = (Math.abs(cosA * (this.velX - contact.velX) + sinA * (this.velY - contact.velY)) >> 14) * dt >> 10;
        this.sweepFront = (Math.abs(-sinA * (this.velX - contact.velX) + cosA * (this.velY - contact.velY)) >> 14) * dt >> 10;
        this.sweepOtherSide = (Math.abs(cosB * (this.velX - contact.velX) + sinB * (this.velY - contact.velY)) >> 14) * dt >> 10;
        this.sweepOtherFront = (Math.abs(-sinB * (this.velX - contact.velX) + cosB * (this.velY - contact.velY)) >> 14) * dt >> 10;
        final short diagonalSin = FixedMath.sineTable[(contact.yaw - this.yaw >> 16 & 0x3F) + 32];
        final short absSin = FixedMath.sineTable[contact.yaw - this.yaw >> 16 & 0x7F];
        final short absCos = FixedMath.sineTable[(contact.yaw - this.yaw >> 16) + 64 & 0x7F];
        // Rotated-box extents: 92682 / 65536 is sqrt 2, so the square part reaches its corner, and
        // the rest of the length is projected by the relative yaw; the table is indexed by the
        // relative yaw.
        this.extentSquare = diagonalSin * (this.bodyHalfWidth * 92682 >> 16) >> 14;
        this.extentSide = absSin * (this.bodyHalfLength - this.bodyHalfWidth) >> 14;
        this.extentFront = absCos * (this.bodyHalfLength - this.bodyHalfWidth) >> 14;
        contact.extentSquare = diagonalSin * (contact.bodyHalfWidth * 92682 >> 16) >> 14;
        contact.extentSide = absSin * (contact.bodyHalfLength - contact.bodyHalfWidth) >> 14;
        contact.extentFront = absCos * (contact.bodyHalfLength - contact.bodyHalfWidth) >> 14;
        // Centre offset expressed in each car's frame.
        this.deltaX = contact.posX - this.posX;
        this.deltaY = contact.posY - this.posY;
        this.localDeltaX = -this.deltaX * cosA - this.deltaY * sinA >> 14;
        this.localDeltaY = this.deltaX * sinA - this.deltaY * cosA >> 14;
        this.otherLocalDeltaX = this.deltaX * cosB + this.deltaY * sinB >> 14;
        this.otherLocalDeltaY = -this.deltaX * sinB + this.deltaY * cosB >> 14;
        this.gapSide = Math.abs(this.localDeltaX) - contact.extentSquare - contact.extentSide - this.bodyHalfWidth;
        this.gapFront = Math.abs(this.localDeltaY) - contact.extentSquare - contact.extentFront - this.bodyHalfLength;
        this.gapOtherSide = Math.abs(this.otherLocalDeltaX) - this.extentSquare - this.extentSide - contact.bodyHalfWidth;
        this.gapOtherFront = Math.abs(this.otherLocalDeltaY) - this.extentSquare - this.extentFront - contact.bodyHalfLength;
        // The cars collide only when the boxes, widened by the sweep, overlap on all four axes.
        if (this.gapSide - this.sweepSide < 0 && this.gapFront - this.sweepFront < 0 && this.gapOtherSide - this.sweepOtherSide < 0 && this.gapOtherFront - this.sweepOtherFront < 0) {
            final int sinA2 = FixedMath.sin(this.yaw >> 8);
            final int cosA2 = -FixedMath.cos(this.yaw >> 8);
            final int sinB2 = FixedMath.sin(contact.yaw >> 8);
            final int cosB2 = -FixedMath.cos(contact.yaw >> 8);
            this.hitNormalX = 0;
            this.hitNormalY = 1;
            this.hitPointX = 0;
            this.hitPointY = 0;
            // pick the axis of least penetration
            if ((this.gapOtherSide > this.gapOtherFront && this.gapOtherSide > this.gapSide && this.gapOtherSide > this.gapFront) || (this.gapOtherSide <= this.gapOtherFront && this.gapOtherFront > this.gapSide && this.gapOtherFront > this.gapFront)) {
                // On one of the other car's axes: the normal is its side or front axis, signed by
                // which side this car lies on, and the hit point is offset from this car's centre.
                if (this.gapOtherSide > this.gapOtherFront) {
                    int along = this.extentSquare + this.extentSide + this.sweepOtherSide;
                    int across = FixedMath.sineTable[(this.yaw - contact.yaw >> 16 & 0x7F) + 64] * (this.bodyHalfLength - this.bodyHalfWidth) >> 14;
                    if (this.otherLocalDeltaX < 0) {
                        along = -along;
                        across = -across;
                        this.hitNormalX = cosB2;
                        this.hitNormalY = sinB2;
                    }
                    else {
                        this.hitNormalX = -cosB2;
                        this.hitNormalY = -sinB2;
                    }
                    this.hitNormalX = -this.hitNormalX;
                    this.hitNormalY = -this.hitNormalY;
                    this.hitPointX = this.posX + (cosB2 * along - sinB2 * across >> 14);
                    this.hitPointY = this.posY + (sinB2 * along + cosB2 * across >> 14);
                    this.hitDepth = this.gapOtherSide;
                    this.hitSweep = this.sweepOtherSide;
                }
                else {
                    int along = this.extentSquare + this.extentFront + this.sweepOtherFront;
                    int across = FixedMath.sineTable[((contact.yaw - this.yaw >> 16) + 64 & 0x7F) + 64] * (this.bodyHalfLength - this.bodyHalfWidth) >> 14;
                    if (this.otherLocalDeltaY < 0) {
                        along = -along;
                        across = -across;
                        this.hitNormalX = -sinB2;
                        this.hitNormalY = cosB2;
                    }
                    else {
                        this.hitNormalX = sinB2;
                        this.hitNormalY = -cosB2;
                    }
                    this.hitNormalX = -this.hitNormalX;
                    this.hitNormalY = -this.hitNormalY;
                    this.hitPointX = this.posX + (cosB2 * across - sinB2 * along >> 14);
                    this.hitPointY = this.posY + (sinB2 * across + cosB2 * along >> 14);
                    this.hitDepth = this.gapOtherFront;
                    this.hitSweep = this.sweepOtherFront;
                }
            }
            else if (this.gapSide > this.gapFront) {
                int along = contact.extentSquare + contact.extentSide + contact.sweepSide;
                int across = FixedMath.sineTable[(contact.yaw - this.yaw >> 16 & 0x7F) + 64] * (contact.bodyHalfLength - contact.bodyHalfWidth) >> 14;
                if (this.localDeltaX < 0) {
                    along = -along;
                    across = -across;
                    this.hitNormalX = cosA2;
                    this.hitNormalY = sinA2;
                }
                else {
                    this.hitNormalX = -cosA2;
                    this.hitNormalY = -sinA2;
                }
                this.hitPointX = contact.posX + (cosA2 * along - sinA2 * across >> 14);
                this.hitPointY = contact.posY + (sinA2 * along + cosA2 * across >> 14);
                this.hitDepth = this.gapSide;
                this.hitSweep = this.sweepSide;
            }
            else {
                int along = contact.extentSquare + contact.extentFront + contact.sweepFront;
                int across = FixedMath.sineTable[((this.yaw - contact.yaw >> 16) + 64 & 0x7F) + 64] * (contact.bodyHalfLength - contact.bodyHalfWidth) >> 14;
                if (this.localDeltaY < 0) {
                    along = -along;
                    across = -across;
                    this.hitNormalX = -sinA2;
                    this.hitNormalY = cosA2;
                }
                else {
                    this.hitNormalX = sinA2;
                    this.hitNormalY = -cosA2;
                }
                this.hitPointX = contact.posX + (cosA2 * across - sinA2 * along >> 14);
                this.hitPointY = contact.posY + (sinA2 * across + cosA2 * along >> 14);
                this.hitDepth = this.gapFront;
                this.hitSweep = this.sweepFront;
            }
            // penetration, overlap * dt / 4, pushes overlapping cars apart. restitution,
            // separation * inverseDt >> 6, lets cars that are still apart close the remaining gap
            // this step without an impulse.
            this.hitDepth -= this.hitSweep;
            final int overlap;
            final int penetration;
            if ((overlap = -this.hitDepth - this.hitSweep) < 0) {
                penetration = 0;
            }
            else {
                penetration = overlap * dt >> 2;
            }
            final int separation;
            final int restitution;
            if ((separation = this.hitDepth + this.hitSweep) < 0) {
                restitution = 0;
            }
            else {
                restitution = separation * inverseDt >> 6;
            }
            // Closing speed along the normal, and each car's lever arm about it.
            final int closing = (this.velX - contact.velX) * this.hitNormalX + (this.velY - contact.velY) * this.hitNormalY >> 14;
            final int armThisX = this.hitPointX - this.posX;
            final int armThisY = this.hitPointY - this.posY;
            final int armThis = this.hitNormalY * armThisX - this.hitNormalX * armThisY >> 14;
            final int armOtherX = this.hitPointX - contact.posX;
            final int armOtherY = this.hitPointY - contact.posY;
            final int armOther = this.hitNormalY * armOtherX - this.hitNormalX * armOtherY >> 14;
            final int spinImpulse;
            // A first impulse, shared by the masses plus 300, changes only the yaw rates; the
            // linear impulse below uses the updated rates.
            if ((spinImpulse = closing - ((armThis * (this.yawSpeed >> 8) - armOther * (contact.yawSpeed >> 8) >> 8) * 1608 >> 16) - restitution) > 0) {
                final int share = (spinImpulse << 8) / (this.mass + contact.mass + 300);
                this.yawSpeed += armThis * share * contact.mass >> 14;
                contact.yawSpeed -= armOther * share * this.mass >> 14;
            }
            final int impulse;
            if ((impulse = ((this.velX - contact.velX) * this.hitNormalX + (this.velY - contact.velY) * this.hitNormalY >> 14) - ((armThis * (this.yawSpeed >> 8) - armOther * (contact.yawSpeed >> 8) >> 8) * 1608 >> 16) - restitution + penetration) > 0) {
                this.impactTimer = 256;
                contact.impactTimer = 256;
                // Heavier partners push harder, since each car's share is scaled by the other's
                // mass; with masses 100 and 100 they split evenly. Both cars restart their impact
                // timers and get a roll kick.
                final int share = impulse / (this.mass + contact.mass);
                this.velX -= this.hitNormalX * share * contact.mass >> 15;
                this.velY -= this.hitNormalY * share * contact.mass >> 15;
                contact.velX += this.hitNormalX * share * this.mass >> 15;
                contact.velY += this.hitNormalY * share * this.mass >> 15;
                this.rollSpeed += impulse * (-this.hitNormalX * this.forwardY + this.hitNormalY * this.forwardX >> 14) >> 15;
                contact.rollSpeed += impulse * (this.hitNormalX * contact.forwardY - this.hitNormalY * contact.forwardX >> 14) >> 15;
                // The partner is hit first, then this car.
                contact.applyHit(impulse, this);
                this.applyHit(impulse, contact);
            }
        }
    }
    
    /**
     * Applies a collision force, where car is the other car or null for a wall. Cheat flag 0x1
     * ignores every hit.
     */
    public final void applyHit(int force, final Car car) {
        if ((this.screen.cheatFlags & 0x1) != 0x1) {
            // A heavy car hit involving the player ends the bonus streak unless the level has
            // glow, and bounces the car up by force / 16 with a random pitch kick of up to 511.
            // Lighter hits and wall hits only shake the player's screen.
            if (force >= 7000 && car != null) {
                if (this.isPlayer || car.isPlayer) {
                    if (!this.screen.level.hasGlow) {
                        this.screen.bonusStreak = 0;
                    }
                    this.velZ += force >> 4;
                    this.pitchSpeed += (this.screen.nextRandom() & 0x1FF);
                }
            }
            else if (this.isPlayer) {
                this.screen.shakeTime = 1000;
            }
            if (this.isPlayer) {
                // Player damage scales by game type (x2 for type 5, x4 for type 2, x0.8 on
                // rallyWales), and a quarter of it is added; force 7000 in type 0 adds 1750.
                // Damage stops building once it reaches 76800.
                if (this.damagePoints < 76800) {
                    if (this.screen.level.gameType == 5) {
                        force <<= 1;
                    }
                    else if (this.screen.level.gameType == 2) {
                        force <<= 2;
                    }
                    else if (this.screen.level.typeId == this.screen.rallyWales) {
                        force = (int)(0.8 * force);
                    }
                    this.damagePoints += force >> 2;
                    // Over 38400 the body shows damage level 1; in type 7, over 76800 it shows
                    // level 2, and in gameMode 1 the race ends.
                    if (this.damagePoints > 38400) {
                        this.damageLevel = 1;
                    }
                    if (this.screen.level.gameType == 7 && this.damagePoints > 76800) {
                        this.damageLevel = 2;
                        if (this.screen.gameMode == 1) {
                            this.screen.endRace(false);
                        }
                    }
                }
            }
            else {
                // Retired cars only bounce: an upward speed below 512 is raised to 1024.
                if (this.retired) {
                    if (this.velZ < 512) {
                        this.velZ = 1024;
                    }
                    return;
                }
                if (this.screen.level.gameType == 2) {
                    return;
                }
                // Other cars take the full force up to 38400: level 1 above 19200, and level 2
                // with an upward kick of 896 at the limit. Game type 2 leaves them undamaged.
                final int limit = 38400;
                if (this.damagePoints < limit) {
                    this.damagePoints += force;
                    if (this.damagePoints > 19200) {
                        this.damageLevel = 1;
                    }
                    if (this.damagePoints >= limit) {
                        this.damageLevel = 2;
                        this.velZ += 896;
                    }
                }
            }
        }
    }
    
    /**
     * Builds the scene transform. Translation divides by 256, with height on y and posY on z.
     * Rotations apply yaw about y, then pitch about x, then roll about z, at 2.1457672e-05 degrees
     * per unit, which is 360 / 2^24.
     */
    public final void updateTransform() {
        this.modelTransform.setIdentity();
        this.modelTransform.postTranslate(this.posX * 0.00390625f, this.height * 0.00390625f, this.posY * 0.00390625f);
        this.modelTransform.postRotate(this.yaw * 2.1457672e-05f, 0.0f, 1.0f, 0.0f);
        this.modelTransform.postRotate(this.pitch * 2.1457672e-05f, 1.0f, 0.0f, 0.0f);
        this.modelTransform.postRotate(this.roll * 2.1457672e-05f, 0.0f, 0.0f, 1.0f);
    }
    
    /**
     * Draws the body for its damage level, and its live particles, when the car is in front of the
     * camera and playerDistance is under 25000.
     */
    public final void render() {
        if (this.disabled) {
            return;
        }
        if (this.retired) {
            return;
        }
        boolean cockpit = false;
        if (this.isPlayer && this.screen.cameraView == 1) {
            cockpit = true;
            // Cockpit view draws with the camera's own transform object, moved down and rolled
            // with the car; this changes screen.cameraTransform itself.
            this.cockpitTransform = this.screen.cameraTransform;
            this.cockpitTransform.postTranslate(0.0f, -1.9140625f, 0.0f);
            this.cockpitTransform.postRotate(this.roll * 2.1457672e-05f, 0.0f, 0.0f, 1.0f);
        }
        final int viewX = -FixedMath.sin(this.screen.cameraYaw >> 8);
        final int viewY = -FixedMath.cos(this.screen.cameraYaw >> 8);
        // The car counts as behind the camera when its offset dotted with the unit view vector is
        // under -25165824, more than 1536 units behind.
        this.behindCamera = (this.posX - this.screen.cameraX) * viewX + (this.posY - this.screen.cameraHeading) * viewY < -25165824;
        if (!this.behindCamera && this.playerDistance < 25000) {
            this.hiddenTime = 0;
            if (this.renderer.bodyMeshes[this.damageLevel] != null) {
                if (this.isPlayer && cockpit) {
                    this.renderer.render(this.damageLevel, this.cockpitTransform, this.isPlayer, -this.lastForwardSpeed, this.isBraking, this.racePosition, cockpit);
                }
                else {
                    this.renderer.render(this.damageLevel, this.modelTransform, this.isPlayer, -this.lastForwardSpeed, this.isBraking, this.racePosition, cockpit);
                }
                final int full = 65535;
                for (int i = 0; i < this.particles.length; ++i) {
                    if (this.particles[i].life > 0) {
                        // Particle size grows as life runs out: scale = 98302 - 33 * life, taken
                        // in whole units plus 0.5, so life 2000 draws at 0.5 and life 500 at 1.5.
                        final int scale = full - this.particles[i].life * 33 + 32767;
                        // Type 4 particles rise 150 each time they are drawn.
                        if (this.particles[i].type == 4) {
                            this.particles[i].y += 150;
                        }
                        final CarModel model = this.renderer;
                        final int type = this.particles[i].type;
                        final float size = (scale >> 16) + 0.5f;
                        model.scratch.setIdentity();
                        model.scratch.postTranslate(this.particles[i].x * 0.00390625f, this.particles[i].y * 0.00390625f, this.particles[i].z * 0.00390625f);
                        model.scratch.postScale(size, size, size);
                        // Type 2 draws smoke, type 4 a splash, types 1 and 3 nothing, and any
                        // other type the sprite of the current ground type.
                        if (type == 2) {
                            model.engine.graphics3D.render(model.engine.smokeSprite, model.scratch);
                        }
                        else if (type != 1 && type != 3) {
                            if (type == 4) {
                                model.engine.graphics3D.render(model.engine.splashSprite, model.scratch);
                            }
                            else {
                                model.engine.graphics3D.render(model.engine.sprites[model.groundType], model.scratch);
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Starts a particle in the slot with the least life left, which is a free slot when one
     * exists; types 1 and 3 are refused. x, z and y are scene coordinates, so game y goes in z and
     * height in y, and velocities follow the same order. Lives are 2000 for smoke, 1000 for type 4
     * and 1200 otherwise, and delay is added to particleCooldown.
     */
    public final void spawnParticle(final int type, final int delay, final int x, final int z, final int y) {
        if (type == 1) {
            return;
        }
        if (type == 3) {
            return;
        }
        int shortestLife = 268435455;
        int slot = -1;
        for (int i = 0; i < this.particles.length; ++i) {
            if (this.particles[i].life < shortestLife) {
                shortestLife = this.particles[i].life;
                slot = i;
            }
        }
        this.particleCooldown += delay;
        this.particles[slot].x = x;
        this.particles[slot].z = z;
        this.particles[slot].y = y;
        this.particles[slot].type = type;
        if (type == 2) {
            this.particles[slot].vx = this.velX;
            this.particles[slot].vy = this.velZ + 100;
            this.particles[slot].vz = this.velY;
            this.particles[slot].life = 2000;
            return;
        }
        if (type == 1) {
            this.particles[slot].vx = 0;
            this.particles[slot].vy = -700;
            this.particles[slot].vz = 0;
            this.particles[slot].life = 300;
            return;
        }
        if (type == 3) {
            this.particles[slot].vx = this.velX;
            this.particles[slot].vy = this.velZ;
            this.particles[slot].vz = this.velY;
            this.particles[slot].life = 50;
            return;
        }
        if (type == 4) {
            this.particles[slot].vx = 0;
            this.particles[slot].vy = 0;
            this.particles[slot].vz = 0;
            this.particles[slot].life = 1000;
            return;
        }
        this.particles[slot].vx = this.velX;
        this.particles[slot].vy = this.velZ;
        this.particles[slot].vz = this.velY;
        this.particles[slot].life = 1200;
    }
    
    /**
     * Display speed of actors[0], not of this car: about forwardSpeed * 0.0085, so 12000 reads as
     * 102.
     */
    public final int getSpeed() {
        return ((this.screen.actors[0].lastForwardSpeed * 1000 >> 2) >> 8) * 572 >> 16;
    }
    
    /**
     * Teleports the car to a node, clamped to the last one, with zero motion, level pitch and
     * roll, ground height from a fresh lookup and yaw along the node's heading. Wheel contacts are
     * left as they were.
     */
    public final void placeAtNode(int node) {
        if (node >= this.nodeCount) {
            node = this.nodeCount - 1;
        }
        final RenderState renderState = new RenderState();
        this.velX = 0;
        this.velY = 0;
        this.velZ = 0;
        this.posX = this.trackNodes[node * 5] << 4;
        this.posY = this.trackNodes[node * 5 + 1] << 4;
        this.nearestNode = node;
        this.screen.collisionMap.locateTriangle(this.posX << 8, -this.posY << 8, renderState);
        this.height = renderState.contactZ >> 8;
        this.pitch = 0;
        this.roll = 0;
        this.velX = 0;
        this.velY = 0;
        this.velZ = 0;
        this.yaw = (this.trackNodes[this.nearestNode * 5 + 2] & 0xFFFF) + 16384 << 8;
    }
    
    /**
     * The low 4 bits of the flags pick the surface; the renderer uses the same value to choose its
     * particle sprite.
     */
    public final void setSurface(final int surfaceFlags) {
        final int surface = surfaceFlags & 0xF;
        this.surfaceType = surface;
        this.renderer.groundType = surface;
    }
}
