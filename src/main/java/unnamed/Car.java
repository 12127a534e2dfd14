package unnamed;

import javax.microedition.m3g.Transform;

final class Car
{
    final GameScreen screen;
    private int engineBoost;
    private int hornTimer;
    public int collisionTimer;
    private Particle[] particles;
    public CarModel renderer;
    private boolean finished;
    public boolean isPlayer;
    private boolean airborne;
    private boolean wasAirborne;
    public boolean crashed;
    private boolean spinning;
    public boolean reversed;
    private boolean braking;
    public boolean retired;
    public boolean disabled;
    public boolean raceStarted;
    private boolean offTrack;
    private boolean pitStop;
    private boolean jumping;
    public int stallTimer;
    public int boostTimer;
    private int steerValue;
    public int posX;
    public int posY;
    public int height;
    public int velX;
    public int velY;
    public int velZ;
    public int pitch;
    public int roll;
    public int yaw;
    public int spinX;
    public int spinY;
    public int lateralSpeed;
    public int localX;
    public int localY;
    public int localZ;
    public int lapProgress;
    public int sideSlip;
    public int localHeading;
    public int lastForwardSpeed;
    private int prevForward;
    private int maxForward;
    public int contactCount;
    private int lastSpinState;
    private int prevHeight;
    public int rideHeight;
    private int[] matrixCache;
    private int[] suspensionLength;
    public RenderState[] wheels;
    private RenderState scratchWheel;
    public int hitCount;
    private int airTimeAccum;
    private int[] suspensionOffset;
    public int nitro;
    public short[] trackNodes;
    private short[] tempNodes;
    private short[] prevNodes;
    public int nodeCount;
    public int nearestNode;
    public int lapNumber;
    public int checkpointIndex;
    public int positionDelta;
    private int trackIndex;
    public int rankDelta;
    private int lastCheckpoint;
    public int baseSpeed;
    private int forwardDot;
    public int dampingRate;
    private int gripFactor;
    private int dragFactor;
    private int smoothedSpeed;
    public int wallBounce;
    private int driftAngle;
    public int rideTimer;
    private int topSpeedTimer;
    private int timeAccum;
    public int lapTime;
    public int distanceTraveled;
    private int damageLevel;
    private int peakSpeed;
    private int lastBank;
    private int steerRamp;
    public int bankAngle;
    private Transform modelTransform;
    private Transform modelTransformAlt;
    private int sinYaw;
    private int cosYaw;
    private int headingAngle;
    private int shadowAngle;
    private int slopeSpeed;
    private int nodeDot;
    private int prevPosX;
    private int prevPosY;
    private int forwardX;
    private int forwardY;
    private int rightX;
    private int rightY;
    public int longSpeed;
    private int lateralVelA;
    private int lateralVelB;
    private int angleAlt;
    private int upX;
    private int upY;
    private boolean hasMoved;
    private int[] steerWork;
    private int collisionGapA;
    private int collisionGapB;
    private int collisionGapC;
    private int collisionGapD;
    private int contactSideA;
    private int contactSideB;
    private int contactSideC;
    public int minWidth;
    public int maxWidth;
    public int shoulderWidth;
    public int edgeWidth;
    public int wheelRadius;
    private int pushLateralA;
    private int pushLateralB;
    private int pushLateralC;
    private int pushLateralD;
    private int deltaX;
    private int deltaY;
    private int localDeltaX;
    private int localDeltaY;
    private int localDeltaX2;
    private int localDeltaY2;
    private int hitNormalX;
    private int hitNormalY;
    private int hitPointX;
    private int hitPointY;
    private int hitDepth;
    private int hitRadius;
    private int dampingCounter;
    private int brakeTimer;
    private int maxSpeedCap;
    private int trackProgress;
    public int rubberBand;
    public boolean frozen;
    public int penaltyCount;
    public int penaltyTimer;
    private int speedTier;
    public int maxWheelSlip;
    public int engineLevel;
    private int skidAmount;
    private int surfaceType;
    public int lapMarker;
    public boolean recovering;
    public boolean respawnFlag;
    public boolean ghostMode;
    private int weatherGrip;
    private int weatherBrake;
    private int weatherSpeed;
    
    public Car(final GameScreen screen) {
        this.particles = new Particle[20];
        this.screen = screen;
        this.initDefaults();
    }
    
    private void initDefaults() {
        this.renderer = null;
        this.trackIndex = -1;
        this.matrixCache = new int[16];
        this.wheels = new RenderState[4];
        this.suspensionOffset = new int[4];
        this.suspensionLength = new int[3];
        this.steerWork = new int[3];
        for (int i = 0; i < 20; ++i) {
            this.particles[i] = new Particle();
        }
        this.scratchWheel = new RenderState();
        this.modelTransform = new Transform();
        for (int i = 0; i < 4; ++i) {
            this.wheels[i] = new RenderState();
        }
    }
    
    public final void reset(final int trackIndex) {
        if (this.renderer == null) {
            this.renderer = new CarModel(this.screen);
        }
        this.trackIndex = trackIndex;
        this.trackNodes = null;
        this.nodeCount = 0;
        this.tempNodes = null;
        this.prevNodes = null;
        this.finished = false;
        this.isPlayer = false;
        this.airborne = false;
        this.wasAirborne = false;
        this.crashed = false;
        this.jumping = false;
        this.spinning = false;
        this.reversed = false;
        this.braking = false;
        this.retired = false;
        this.raceStarted = false;
        this.disabled = false;
        this.offTrack = false;
        this.pitStop = false;
        this.stallTimer = 0;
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
        this.localZ = 0;
        this.localY = 0;
        this.localX = 0;
        this.localHeading = 0;
        this.sideSlip = 0;
        this.lapProgress = 0;
        this.lateralSpeed = 0;
        this.spinY = 0;
        this.spinX = 0;
        this.lastForwardSpeed = 0;
        this.prevForward = 0;
        this.maxForward = 0;
        this.contactCount = 0;
        this.lastSpinState = 0;
        this.prevHeight = 0;
        this.rideHeight = 0;
        this.nitro = 0;
        this.nearestNode = 0;
        this.lapNumber = 0;
        this.checkpointIndex = 0;
        this.positionDelta = 0;
        this.rankDelta = 0;
        this.lastCheckpoint = 0;
        this.baseSpeed = 12000;
        this.forwardDot = 0;
        this.dampingRate = 20;
        this.gripFactor = 64;
        this.dragFactor = 128;
        this.smoothedSpeed = this.baseSpeed;
        this.wallBounce = 0;
        this.driftAngle = 0;
        this.rideTimer = 0;
        this.topSpeedTimer = 0;
        this.timeAccum = 0;
        this.lapTime = 0;
        this.distanceTraveled = 0;
        this.damageLevel = 0;
        this.peakSpeed = 0;
        this.lastBank = 0;
        this.steerRamp = 0;
        this.bankAngle = 0;
        this.sinYaw = 0;
        this.cosYaw = 0;
        this.headingAngle = 0;
        this.shadowAngle = 0;
        this.slopeSpeed = 0;
        this.nodeDot = 0;
        this.prevPosX = 0;
        this.prevPosY = 0;
        this.forwardX = 0;
        this.forwardY = 0;
        this.rightX = 0;
        this.rightY = 0;
        this.longSpeed = 0;
        this.lateralVelA = 0;
        this.lateralVelB = 0;
        this.angleAlt = 0;
        this.upX = 0;
        this.upY = 0;
        this.hasMoved = false;
        this.collisionGapA = 0;
        this.collisionGapB = 0;
        this.collisionGapC = 0;
        this.collisionGapD = 0;
        this.contactSideA = 0;
        this.contactSideB = 0;
        this.contactSideC = 0;
        this.pushLateralA = 0;
        this.pushLateralB = 0;
        this.minWidth = 250;
        this.maxWidth = 540;
        this.shoulderWidth = 210;
        this.edgeWidth = 580;
        this.pushLateralC = 0;
        this.pushLateralD = 0;
        this.deltaX = 0;
        this.deltaY = 0;
        this.localDeltaX = 0;
        this.localDeltaY = 0;
        this.localDeltaX2 = 0;
        this.localDeltaY2 = 0;
        this.hitNormalX = 0;
        this.hitNormalY = 0;
        this.hitPointX = 0;
        this.hitPointY = 0;
        this.hitDepth = 0;
        this.hitRadius = 0;
        this.frozen = false;
        this.penaltyCount = 0;
        this.penaltyTimer = 0;
        this.speedTier = 0;
        this.collisionTimer = 0;
        this.hornTimer = 0;
        this.dampingCounter = 0;
        this.brakeTimer = 0;
        this.maxWheelSlip = 3000;
        this.maxSpeedCap = 12000;
        this.trackProgress = 0;
        this.engineLevel = 1;
        this.skidAmount = 0;
        this.surfaceType = 0;
        this.lapMarker = 0;
        this.recovering = false;
        this.respawnFlag = false;
        this.ghostMode = false;
        this.engineBoost = 0;
        this.wheelRadius = 100;
        for (int i = 0; i < 20; ++i) {
            this.particles[i].life = 0;
        }
        this.hitCount = 0;
        this.airTimeAccum = 0;
    }
    
    public final void setTrack(final short[] trackNodes, final int nodeCount, final int n) {
        this.trackNodes = trackNodes;
        this.nodeCount = nodeCount;
    }
    
    public final void setDifficulty(final int n) {
        if (this.isPlayer) {
            this.weatherBrake = this.screen.slotOffset(this.screen.level.width);
            this.weatherGrip = this.screen.slotY(this.screen.level.width);
            this.weatherSpeed = this.screen.slotX(this.screen.level.width);
        }
        else {
            this.weatherBrake = 0;
            this.weatherGrip = 0;
            this.weatherSpeed = 0;
        }
        switch (n) {
            case 0: {
                this.dragFactor = 128;
                this.baseSpeed = 10200;
                this.dampingRate = (80 + this.weatherSpeed) * 20 / 100;
                this.gripFactor = (90 + this.weatherBrake << 6) / 100;
                return;
            }
            case 1: {
                this.dragFactor = 128;
                this.baseSpeed = 10200;
                this.dampingRate = (90 + this.weatherSpeed) * 20 / 100;
                this.gripFactor = (80 + this.weatherBrake << 6) / 100;
                return;
            }
            case 2: {
                this.dragFactor = 128;
                this.baseSpeed = 10800;
                this.dampingRate = (90 + this.weatherSpeed) * 20 / 100;
                this.gripFactor = (70 + this.weatherBrake << 6) / 100;
                return;
            }
            case 3: {
                this.dragFactor = 128;
                this.baseSpeed = 11400;
                this.dampingRate = (80 + this.weatherSpeed) * 20 / 100;
                this.gripFactor = (70 + this.weatherBrake << 6) / 100;
                return;
            }
            case 4: {
                this.dragFactor = 128;
                this.baseSpeed = 10800;
                this.dampingRate = (70 + this.weatherSpeed) * 20 / 100;
                this.gripFactor = (90 + this.weatherBrake << 6) / 100;
                return;
            }
            case 5: {
                this.dragFactor = 128;
                this.baseSpeed = 11400;
                this.dampingRate = (70 + this.weatherSpeed) * 20 / 100;
                this.gripFactor = (80 + this.weatherBrake << 6) / 100;
                return;
            }
            default: {
                this.baseSpeed = 10800;
                this.dampingRate = 18;
                this.gripFactor = 44;
                this.dragFactor = 128;
                return;
            }
        }
    }
    
    public final void release() {
        this.matrixCache = null;
        this.wheels = null;
        this.suspensionOffset = null;
        this.suspensionLength = null;
        this.steerWork = null;
        if (this.renderer != null) {
            this.renderer = null;
            this.renderer = null;
        }
    }
    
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
        this.yaw = (this.trackNodes[this.nearestNode * 5 + 2] & 0xFFFF) + 16384 << 8;
    }
    
    public final void placeWheels(final int n) {
        this.wheels[0].stateA = 0;
        this.wheels[0].stateB = this.trackNodes[n * 5 + 3];
        this.wheels[0].phase = this.trackNodes[n * 5] << 12;
        this.wheels[0].target = -this.trackNodes[n * 5 + 1] << 12;
        this.wheels[1].stateA = 0;
        this.wheels[1].stateB = this.trackNodes[n * 5 + 3];
        this.wheels[1].phase = this.trackNodes[n * 5] << 12;
        this.wheels[1].target = -this.trackNodes[n * 5 + 1] << 12;
        this.wheels[2].stateA = 0;
        this.wheels[2].stateB = this.trackNodes[n * 5 + 3];
        this.wheels[2].phase = this.trackNodes[n * 5] << 12;
        this.wheels[2].target = -this.trackNodes[n * 5 + 1] << 12;
        this.wheels[3].stateA = 0;
        this.wheels[3].stateB = this.trackNodes[n * 5 + 3];
        this.wheels[3].phase = this.trackNodes[n * 5] << 12;
        this.wheels[3].target = -this.trackNodes[n * 5 + 1] << 12;
        final Triangulation collisionMap = this.screen.collisionMap;
        final RenderState renderState = this.wheels[0];
        if (renderState.stateB != -1) {
            renderState.flags = collisionMap.toFixedZ(collisionMap.interpolateZ(renderState.stateB, collisionMap.toFloatX(renderState.phase), collisionMap.toFloatY(renderState.target)));
        }
        this.wheels[1].flags = this.wheels[0].flags;
        this.wheels[2].flags = this.wheels[0].flags;
        this.wheels[3].flags = this.wheels[0].flags;
        this.height = this.wheels[0].flags >> 8;
        this.skidAmount = 0;
        this.driftAngle = 0;
        this.prevHeight = this.height;
        this.contactCount = 0;
    }
    
    public final void respawn(final int n) {
        this.placeWheels(n);
        this.height = this.wheels[0].flags >> 8;
        this.prevHeight = this.height;
        this.contactCount = 0;
        this.pitch = 0;
        this.roll = 0;
        this.spinX = 0;
        this.spinY = 0;
        this.lateralSpeed = 0;
        this.velX = 0;
        this.velY = 0;
        this.velZ = 0;
        this.driftAngle = 0;
        this.updateFrame(100, 655);
        this.simulate(100, 655);
        this.spinX = 0;
        this.spinY = 0;
        this.lateralSpeed = 0;
        this.velX = 0;
        this.velY = 0;
        this.velZ = 0;
        this.prevHeight = this.height;
        this.updateFrame(100, 655);
        this.simulate(100, 655);
        this.spinX = 0;
        this.spinY = 0;
        this.lateralSpeed = 0;
        this.velX = 0;
        this.velY = 0;
        this.velZ = 0;
        this.skidAmount = 0;
    }
    
    public final void simulate(final int dt, final int pushScale) {
        if (this.disabled) {
            return;
        }
        this.modelTransform.get(this.screen.matrix);
        for (int i = 0; i < 16; ++i) {
            this.matrixCache[i] = (int)(this.screen.matrix[i] * 65536.0f);
        }
        final int forwardAxisX = this.matrixCache[8];
        final int forwardAxisY = -this.matrixCache[10];
        final int forwardAxisZ = -this.matrixCache[6];
        final int sideAxisX = this.matrixCache[0];
        final int sideAxisY = -this.matrixCache[2];
        final int sideAxisZ = this.matrixCache[4];
        int rideOffset = 70;
        if (this.matrixCache[5] < 0) {
            rideOffset = 70 + (this.matrixCache[5] >> 16) * -350;
        }
        int cornerX = 0;
        int cornerY = 0;
        int cornerZ = 0;
        int groundHeightSum = 0;
        int grounded = 0;
        int onSurface = 0;
        int nextX = this.posX + (this.velX * dt >> 10);
        int nextY = this.posY + (this.velY * dt >> 10);
        for (int wheel = 0; wheel < 4; ++wheel) {
            this.suspensionLength[0] = cornerX;
            this.suspensionLength[1] = cornerY;
            this.suspensionLength[2] = cornerZ;
            int offsetX;
            int offsetY;
            int offsetZ;
            switch (wheel) {
                case 0: {
                    offsetX = forwardAxisX * this.edgeWidth + sideAxisX * this.shoulderWidth >> 16;
                    offsetY = forwardAxisY * this.edgeWidth + sideAxisY * this.shoulderWidth >> 16;
                    offsetZ = forwardAxisZ * this.edgeWidth + sideAxisZ * this.shoulderWidth >> 16;
                    break;
                }
                case 1: {
                    offsetX = forwardAxisX * this.edgeWidth + sideAxisX * -this.shoulderWidth >> 16;
                    offsetY = forwardAxisY * this.edgeWidth + sideAxisY * -this.shoulderWidth >> 16;
                    offsetZ = forwardAxisZ * this.edgeWidth + sideAxisZ * -this.shoulderWidth >> 16;
                    break;
                }
                case 2: {
                    offsetX = forwardAxisX * -this.edgeWidth + sideAxisX * this.shoulderWidth >> 16;
                    offsetY = forwardAxisY * -this.edgeWidth + sideAxisY * this.shoulderWidth >> 16;
                    offsetZ = forwardAxisZ * -this.edgeWidth + sideAxisZ * this.shoulderWidth >> 16;
                    break;
                }
                default: {
                    offsetX = forwardAxisX * -this.edgeWidth + sideAxisX * -this.shoulderWidth >> 16;
                    offsetY = forwardAxisY * -this.edgeWidth + sideAxisY * -this.shoulderWidth >> 16;
                    offsetZ = forwardAxisZ * -this.edgeWidth + sideAxisZ * -this.shoulderWidth >> 16;
                    break;
                }
            }
            this.suspensionLength[0] = offsetX;
            this.suspensionLength[1] = offsetY;
            this.suspensionLength[2] = offsetZ + (this.height - rideOffset) + (this.velZ * dt >> 10);
            cornerX = this.suspensionLength[0];
            cornerY = this.suspensionLength[1];
            cornerZ = this.suspensionLength[2];
            this.suspensionOffset[wheel] = 0;
            final int wheelX = nextX + cornerX;
            final int wheelY = nextY + cornerY;
            this.screen.collisionMap.locateTriangle(wheelX << 8, -wheelY << 8, this.wheels[wheel]);
            if (this.wheels[wheel].stateB != -1) {
                int ground = this.wheels[wheel].flags >> 8;
                if (cornerZ < ground) {
                    ++grounded;
                    if ((this.wheels[wheel].stateA & 0xE000) != 0x0) {
                        ground += 40;
                    }
                    this.suspensionOffset[wheel] = ground - cornerZ;
                    if (0 != 0) {
                        this.suspensionOffset[wheel] += FixedMath.sin((this.posX + this.posY) * 1000 + 67108864 >> 8 << 6) >> 14;
                    }
                }
                ++onSurface;
                groundHeightSum += ground;
                final int dx = (wheelX << 8) - this.wheels[wheel].phase;
                final int dy = (wheelY << 8) + this.wheels[wheel].target;
                final int pushX = (dx >> 6) * pushScale >> 8;
                final int pushY = (dy >> 6) * pushScale >> 8;
                this.velX -= pushX;
                this.velY -= pushY;
                if (pushX != 0 || pushY != 0) {
                    final int impact = pushX * pushX + pushY * pushY >> 16;
                    if (this.isPlayer) {
                        float damping;
                        if ((damping = 1.0f - impact / 220.0f) < 0.25f) {
                            damping = 0.25f;
                        }
                        else if (damping > 0.9f) {
                            damping = 0.9f;
                        }
                        this.velX = (int)(this.velX * damping);
                        this.velY = (int)(this.velY * damping);
                        if (this.lastBank > 0) {
                            if (this.reversed) {
                                if (this.lateralSpeed < 2000) {
                                    this.lateralSpeed += 500;
                                }
                            }
                            else if (this.lateralSpeed > -2000) {
                                this.lateralSpeed -= 500;
                            }
                        }
                        else if (this.reversed) {
                            if (this.lateralSpeed > -2000) {
                                this.lateralSpeed -= 500;
                            }
                        }
                        else if (this.lateralSpeed < 2000) {
                            this.lateralSpeed += 500;
                        }
                    }
                    if (impact > 30) {
                        this.applyHit(impact << 7, null);
                    }
                }
                // torque from the wall push acting on this corner
                int torque = (pushY * cornerX - pushX * cornerY) * 30 >> 14;
                if (wheel >= 2) {
                    torque >>= 3;
                }
                final int turned = torque + this.lateralSpeed;
                if ((pushX | pushY) != 0x0) {
                    boolean hit = false;
                    if (turned > 0) {
                        hit = true;
                        this.nitro = 256;
                        if (this.contactCount >= 0 && this.lateralSpeed < turned) {
                            this.lateralSpeed = turned;
                        }
                    }
                    else if (turned < 0) {
                        hit = true;
                        this.nitro = 256;
                        if (this.contactCount >= 0 && this.lateralSpeed > turned) {
                            this.lateralSpeed = turned;
                        }
                    }
                    if (this.frozen && hit) {
                        this.frozen = false;
                        this.penaltyCount = 0;
                        this.penaltyTimer = 0;
                        this.screen.cameraLocked = false;
                    }
                }
            }
            nextX = this.posX + (this.velX * dt >> 10);
            nextY = this.posY + (this.velY * dt >> 10);
        }
        if (this.isPlayer && grounded > 0) {
            this.hitCount = this.screen.baseTime;
        }
        if (grounded > 0) {
            this.airTimeAccum += dt;
            if (this.airTimeAccum > 100000) {
                this.airTimeAccum = 100000;
            }
        }
        else {
            this.airTimeAccum = 0;
        }
        this.posX = nextX;
        this.posY = nextY;
        settle: {
            if (!this.frozen) {
                int groundHeight = groundHeightSum;
                if (onSurface == 4) {
                    groundHeight >>= 2;
                    int clearance = 16;
                    if (this.matrixCache[5] < 32768) {
                        // upside down
                        clearance = -200;
                        this.velX = (int)(this.velX * 0.92f);
                        this.velY = (int)(this.velY * 0.92f);
                        if (this.isPlayer) {
                            this.screen.keyState = 0;
                            this.screen.rightKeyHold = 0;
                            this.screen.leftKeyHold = 0;
                            this.screen.flipTimer += dt;
                            if (this.screen.flipTimer > 500) {
                                this.spinX = 0;
                                this.pitch = 0;
                                this.spinY = 0;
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
                    if (this.lastSpinState == 4 && grounded > 0) {
                        // damped spring between body and ground
                        final int climb = (groundHeight - this.prevHeight) * pushScale >> 6;
                        this.skidAmount = climb;
                        final int rest = groundHeight - 8;
                        final int relVel = this.velZ - climb;
                        final int relVelScaled = relVel << 8;
                        final int relPos = this.height - rest << 8;
                        final int velTerm = ((relVelScaled << 8) + relPos * 78) / 1963;
                        int decayArg;
                        if ((decayArg = dt * -20000 >> 2) < -1040384) {
                            decayArg = -1040384;
                        }
                        final int decay = FixedMath.phaseFine(decayArg);
                        final int cosW = FixedMath.cos(80000 * dt >> 10);
                        final int sinW = FixedMath.sin(80000 * dt >> 10);
                        final int newRelPos = decay * (relPos * cosW + velTerm * sinW >> 16) >> 14;
                        final int newRelVel = -78 * newRelPos + (1963 * decay >> 12) * (-relPos * sinW + velTerm * cosW >> 18) >> 8;
                        final int springHeight = (newRelPos >> 8) + rest;
                        final int springVel = (newRelVel >> 8) + climb;
                        final int fallHeight = this.height + (this.velZ * dt >> 10) - (5000 * dt * dt >> 20);
                        if (springHeight < fallHeight) {
                            this.height = fallHeight;
                            this.velZ -= 5000 * dt >> 10;
                        }
                        else {
                            this.velZ = springVel;
                            this.height = springHeight;
                        }
                        if (this.height < groundHeight - clearance) {
                            this.height = groundHeight - clearance;
                            if (this.velZ < climb) {
                                this.velZ = climb;
                            }
                        }
                    }
                    else {
                        this.height += (this.velZ * dt >> 10) - (5000 * dt * dt >> 20);
                        this.velZ -= 5000 * dt >> 10;
                        if (this.height < groundHeight - clearance) {
                            this.height = groundHeight - clearance;
                        }
                    }
                }
                this.lastSpinState = onSurface;
                this.prevHeight = groundHeight;
                this.contactCount = grounded;
                if (Math.abs(this.pitch) > 2097152) {
                    this.spinX -= (this.suspensionOffset[0] - this.suspensionOffset[2] + (this.suspensionOffset[1] - this.suspensionOffset[3])) * dt >> 2;
                    if (Math.abs(this.roll) < 2097152) {
                        this.spinY -= (this.suspensionOffset[0] - this.suspensionOffset[1] + (this.suspensionOffset[2] - this.suspensionOffset[3])) * dt >> 1;
                    }
                    else {
                        this.spinY += (this.suspensionOffset[0] - this.suspensionOffset[1] + (this.suspensionOffset[2] - this.suspensionOffset[3])) * dt >> 1;
                    }
                }
                else {
                    this.spinX += (this.suspensionOffset[0] - this.suspensionOffset[2] + (this.suspensionOffset[1] - this.suspensionOffset[3])) * dt >> 2;
                    if (Math.abs(this.roll) > 2097152) {
                        this.spinY -= (this.suspensionOffset[0] - this.suspensionOffset[1] + (this.suspensionOffset[2] - this.suspensionOffset[3])) * dt >> 1;
                    }
                    else {
                        this.spinY += (this.suspensionOffset[0] - this.suspensionOffset[1] + (this.suspensionOffset[2] - this.suspensionOffset[3])) * dt >> 1;
                    }
                }
                if (this.matrixCache[5] > 0) {
                    if (this.airTimeAccum > 0) {
                        this.spinX = this.spinX * FixedMath.phaseCoarse(-dt * 40) >> 16;
                        this.spinY = this.spinY * FixedMath.phaseCoarse(-dt * 30) >> 16;
                    }
                    else {
                        this.spinX = this.spinX * FixedMath.phaseCoarse(-dt << 1) >> 16;
                        this.spinY = this.spinY * FixedMath.phaseCoarse(-dt << 1) >> 16;
                        if (this.spinY > 3000) {
                            this.spinY = 3000;
                        }
                        else if (this.spinY < -3000) {
                            this.spinY = -3000;
                        }
                        if (this.spinX > 3000) {
                            this.spinX = 3000;
                        }
                        else if (this.spinX < -3000) {
                            this.spinX = -3000;
                        }
                    }
                }
                else {
                    this.spinX = this.spinX * FixedMath.phaseCoarse(-dt * 20 * grounded) >> 16;
                    this.spinY = this.spinY * FixedMath.phaseCoarse(-dt * 10 * grounded) >> 16;
                }
            }
        }
        this.updateTransform();
        if (this.isPlayer) {
            // probe between wheel pairs to detect being wedged against walls
            final int sideX = -FixedMath.sin(this.yaw >> 8);
            final int sideY = -FixedMath.cos(this.yaw >> 8);
            final int backX = sideY;
            final int backY = -sideX;
            int blocked = 0;
            this.scratchWheel.phase = this.wheels[0].phase;
            this.scratchWheel.target = this.wheels[0].target;
            this.scratchWheel.flags = this.wheels[0].flags;
            this.scratchWheel.stateB = this.wheels[0].stateB;
            this.screen.collisionMap.locateTriangle(this.wheels[1].phase, this.wheels[1].target, this.scratchWheel);
            if (this.scratchWheel.phase != this.wheels[1].phase || this.scratchWheel.target != this.wheels[1].target) {
                this.velX -= sideX * 10 * dt >> 14;
                this.velY -= sideY * 10 * dt >> 14;
                blocked = 1;
            }
            this.scratchWheel.phase = this.wheels[2].phase;
            this.scratchWheel.target = this.wheels[2].target;
            this.scratchWheel.flags = this.wheels[2].flags;
            this.scratchWheel.stateB = this.wheels[2].stateB;
            this.screen.collisionMap.locateTriangle(this.wheels[3].phase, this.wheels[3].target, this.scratchWheel);
            if (this.scratchWheel.phase != this.wheels[3].phase || this.scratchWheel.target != this.wheels[3].target) {
                this.velX += sideX * 10 * dt >> 14;
                this.velY += sideY * 10 * dt >> 14;
                blocked |= 0x2;
            }
            this.scratchWheel.phase = this.wheels[0].phase;
            this.scratchWheel.target = this.wheels[0].target;
            this.scratchWheel.flags = this.wheels[0].flags;
            this.scratchWheel.stateB = this.wheels[0].stateB;
            this.screen.collisionMap.locateTriangle(this.wheels[2].phase, this.wheels[2].target, this.scratchWheel);
            if (this.scratchWheel.phase != this.wheels[2].phase || this.scratchWheel.target != this.wheels[2].target) {
                this.velX += backX * 10 * dt >> 14;
                this.velY += backY * 10 * dt >> 14;
                blocked |= 0x4;
            }
            this.scratchWheel.phase = this.wheels[1].phase;
            this.scratchWheel.target = this.wheels[1].target;
            this.scratchWheel.flags = this.wheels[1].flags;
            this.scratchWheel.stateB = this.wheels[1].stateB;
            this.screen.collisionMap.locateTriangle(this.wheels[3].phase, this.wheels[3].target, this.scratchWheel);
            if (this.scratchWheel.phase != this.wheels[3].phase || this.scratchWheel.target != this.wheels[3].target) {
                this.velX -= backX * 10 * dt >> 14;
                this.velY -= backY * 10 * dt >> 14;
                blocked |= 0x8;
            }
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
    
    public final void updateFrame(final int dt, final int n2) {
        this.setVariant(this.wheels[0].count);
        for (int i = 0; i < 20; ++i) {
            if (this.particles[i].life > dt) {
                this.particles[i].x += this.particles[i].vx * dt >> 11;
                this.particles[i].y += this.particles[i].vy * dt >> 11;
                this.particles[i].z += this.particles[i].vz * dt >> 11;
                this.particles[i].life -= dt;
            }
            else {
                this.particles[i].life = 0;
            }
        }
        if (this.isPlayer && this.contactCount >= 2) {
            int wheel = 0;
            int smoke = 0;
            if (Math.abs(this.lateralVelA) > 3000) {
                if (Math.abs(this.lateralVelB) < 3000) {
                    smoke = 1;
                    wheel = (this.screen.nextRandom() & 0x1) + 2;
                }
                else if (Math.abs(this.lateralVelA) > 4500) {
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
            this.collisionTimer -= dt;
            this.hornTimer -= dt;
            if (smoke != 0) {
                if (this.collisionTimer < 0) {
                    final int jitterX = (this.screen.nextRandom() & 0x4000) - 8192;
                    final int jitterY = (this.screen.nextRandom() & 0x4000) - 8192;
                    this.spawnParticle(0, 250, this.posX + (this.wheels[wheel].phase + jitterX >> 8) >> 1, this.posY - (this.wheels[wheel].target + jitterY >> 8) >> 1, (this.wheels[wheel].flags >> 8) + 15);
                }
                if (this.hornTimer < 0) {
                    this.hornTimer += 200;
                }
            }
        }
        this.prevPosX = this.velX;
        this.prevPosY = this.velY;
        this.forwardX = -FixedMath.sin(this.yaw >> 8);
        this.forwardY = -FixedMath.cos(this.yaw >> 8);
        this.rightX = this.forwardY;
        this.rightY = -this.forwardX;
        this.longSpeed = this.velX * this.forwardX + this.velY * this.forwardY >> 14;
        this.lateralVelB = this.lateralVelA;
        this.lateralVelA = this.velX * this.rightX + this.velY * this.rightY >> 14;
        this.angleAlt = this.yaw + (this.steerValue << 3) >> 8;
        this.upX = -FixedMath.cos(this.angleAlt);
        this.upY = FixedMath.sin(this.angleAlt);
        this.hasMoved = false;
        if (this.disabled) {
            this.rankDelta = Integer.MIN_VALUE;
            return;
        }
        this.timeAccum += dt;
        this.rideTimer += dt;
        this.topSpeedTimer += dt;
        this.renderer.rotation += this.longSpeed;
        for (int j = 0; j < 4; ++j) {
            int offset;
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
        if (this.getSpeed() > this.peakSpeed) {
            this.peakSpeed = this.getSpeed();
        }
        this.smoothedSpeed = this.smoothedSpeed * 224 + (this.longSpeed << 5) >> 8;
        switch (this.screen.level.width) {
            case 0: {
                if (this.checkpointIndex < this.screen.ghostTotal) {
                    final int dx = this.screen.ghostPositions[this.checkpointIndex * 3] - this.posX;
                    final int dy = this.screen.ghostPositions[this.checkpointIndex * 3 + 1] - this.posY;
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
                if (this.checkpointIndex < this.screen.ghostTotal) {
                    final int dx = this.screen.ghostPositions[this.checkpointIndex * 3] - this.posX;
                    final int dy = this.screen.ghostPositions[this.checkpointIndex * 3 + 1] - this.posY;
                    if (Math.abs(dx) + Math.abs(dy) - ((Math.abs(dx) < Math.abs(dy) ? Math.abs(dx) : Math.abs(dy)) >> 1) < 6400) {
                        if (this.isPlayer) {
                            this.screen.updateClock();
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
        if (this.screen.level.width == 2) {
            if (!this.isPlayer) {
                this.headingAngle = (FixedMath.atan2(-(this.screen.actors[0].posX - this.posX) << 16, -(this.screen.actors[0].posY - this.posY) << 16) & 0xFFFFFF) >> 8;
            }
        }
        else {
            if (!this.screen.animating && this.trackIndex == this.screen.checkpointIndex && !this.retired && ((this.nearestNode < this.screen.aiRacers[0].nearestNode - 2 && this.trackProgress >= this.rubberBand) || this.nearestNode < this.screen.aiRacers[0].nearestNode - 20) && this.screen.checkpointIndex < this.screen.level.depthLevel) {
                this.screen.animating = true;
            }
            if (this.reversed) {
                int stepped = 0;
                int prev;
                while ((prev = this.nearestNode - 1) > 0) {
                    final int dx = this.posX - (this.trackNodes[prev * 5] << 4);
                    final int dy = this.posY - (this.trackNodes[prev * 5 + 1] << 4);
                    this.headingAngle = this.trackNodes[prev * 5 + 2] + 32768 & 0xFFFF;
                    this.cosYaw = -FixedMath.sinStep(-this.headingAngle >> 8) >> 4;
                    this.sinYaw = -FixedMath.cosStep(-this.headingAngle >> 8) >> 4;
                    this.nodeDot = dx * this.sinYaw + dy * this.cosYaw;
                    if (this.nodeDot >= 0 && stepped <= 0) {
                        ++stepped;
                        this.nearestNode = prev;
                        if (prev == this.nodeCount - 1 && !this.screen.level.hasGlow) {
                            --this.lapNumber;
                        }
                        continue;
                    }
                    this.slopeSpeed = dx * this.cosYaw - dy * this.sinYaw >> 10;
                    this.lastBank = this.slopeSpeed;
                    final int cx = this.posX - (this.trackNodes[this.nearestNode * 5] << 4);
                    final int cy = this.posY - (this.trackNodes[this.nearestNode * 5 + 1] << 4);
                    final int along = cx * this.sinYaw + cy * this.cosYaw;
                    this.bankAngle = (along << 4) / (-this.nodeDot + along >> 10);
                    if (this.isPlayer) {
                        this.setNodeHeading(prev, false);
                        break;
                    }
                    // look ahead along the track in proportion to speed
                    final int lookAhead = this.longSpeed * 130 >> 8;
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
                    if ((nextHeading = this.trackNodes[toNode * 5 + 2] + 32768 & 0xFFFF) - this.headingAngle > 32768) {
                        nextHeading -= 65536;
                    }
                    if (nextHeading - this.headingAngle < -32768) {
                        nextHeading += 65536;
                    }
                    final int extra = fraction * (-this.nodeDot + along);
                    final int blend = (along + (extra >> 12) << 4) / (-this.nodeDot + along >> 10);
                    this.headingAngle += (nextHeading - this.headingAngle) * blend >> 14;
                    int behind;
                    if ((behind = prev - 10) < 0) {
                        behind += this.nodeCount;
                    }
                    this.shadowAngle = (this.trackNodes[this.nearestNode * 5 + 2] & 0xFFFF) - (this.trackNodes[behind * 5 + 2] & 0xFFFF) & 0xFFFF;
                    if (this.shadowAngle > 32768) {
                        this.shadowAngle -= 65536;
                        break;
                    }
                    if (this.shadowAngle < -32768) {
                        this.shadowAngle += 65536;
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
                    if ((next = this.nearestNode + 1) >= this.nodeCount - 1) {
                        next = this.nodeCount - 2;
                    }
                    dx = this.posX - (this.trackNodes[next * 5] << 4);
                    dy = this.posY - (this.trackNodes[next * 5 + 1] << 4);
                    this.headingAngle = this.trackNodes[this.nearestNode * 5 + 2] & 0xFFFF;
                    this.cosYaw = -FixedMath.sinStep(-this.headingAngle >> 8) >> 4;
                    this.sinYaw = -FixedMath.cosStep(-this.headingAngle >> 8) >> 4;
                    this.nodeDot = dx * this.sinYaw + dy * this.cosYaw;
                    if (this.nodeDot < 0 || stepped > 0) {
                        break;
                    }
                    ++stepped;
                    this.nearestNode = next;
                    if (next == this.nodeCount - 8 && this.screen.gameMode == 1 && !this.screen.level.hasGlow) {
                        ++this.lapNumber;
                    }
                }
                this.slopeSpeed = dx * this.cosYaw - dy * this.sinYaw >> 10;
                this.lastBank = this.slopeSpeed;
                this.tempNodes = this.trackNodes;
                final int cx = this.posX - (this.trackNodes[this.nearestNode * 5] << 4);
                final int cy = this.posY - (this.trackNodes[this.nearestNode * 5 + 1] << 4);
                final int along = cx * this.sinYaw + cy * this.cosYaw;
                final int span;
                if ((span = -this.nodeDot + along >> 10) == 0) {
                    this.bankAngle = 0;
                }
                else {
                    this.bankAngle = (along << 4) / span;
                }
                if (this.isPlayer) {
                    this.setNodeHeading(this.nearestNode, true);
                }
                else if (this.tempNodes != null) {
                    final short[] nodes = this.tempNodes;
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
                    this.headingAngle = FixedMath.atan2(-(this.posY - (fromY + ((toY - fromY) * blend >> 14))) << 8, this.posX - (fromX + ((toX - fromX) * blend >> 14)) << 8) >> 8;
                    int ahead;
                    if ((ahead = next + 10) >= this.nodeCount) {
                        ahead -= this.nodeCount;
                    }
                    this.shadowAngle = (nodes[this.nearestNode * 5 + 2] & 0xFFFF) - (nodes[ahead * 5 + 2] & 0xFFFF) & 0xFFFF;
                    if (this.shadowAngle > 32768) {
                        this.shadowAngle -= 65536;
                    }
                    else if (this.shadowAngle < -32768) {
                        this.shadowAngle += 65536;
                    }
                }
                this.tempNodes = null;
            }
            this.headingAngle += 16384;
        }
        this.rankDelta = this.nearestNode - this.screen.actors[0].nearestNode;
        if (this.rankDelta > this.nodeCount >> 1) {
            this.rankDelta -= this.nodeCount;
        }
        else if (this.rankDelta < -this.nodeCount >> 1) {
            this.rankDelta += this.nodeCount;
        }
        if (this.reversed) {
            this.sinYaw = -this.sinYaw;
            this.cosYaw = -this.cosYaw;
            this.slopeSpeed = -this.slopeSpeed;
            this.headingAngle += 32768;
            this.lastBank = -this.lastBank;
            this.driftAngle = this.driftAngle * 200 + (this.velX * this.sinYaw + this.velY * this.cosYaw >> 10) * 56;
            this.driftAngle >>= 8;
            if (this.driftAngle > 64) {
                this.reversed = false;
            }
        }
        else {
            this.driftAngle = this.driftAngle * 200 + (this.velX * this.sinYaw + this.velY * this.cosYaw >> 10) * 56;
            this.driftAngle >>= 8;
            if (this.driftAngle < -64) {
                this.reversed = true;
            }
        }
        this.headingAngle &= 0xFFFF;
        final boolean wasJumping = this.jumping;
        if (this.lastForwardSpeed < 1024 && ((this.screen.keyState & 0x2) == 0x2 || (this.screen.keyState & 0x1000000) == 0x1000000)) {
            this.jumping = false;
        }
        else if (!this.jumping && this.lastForwardSpeed > 1024 && !this.crashed && (this.screen.keyState & 0x2) != 0x2 && (this.screen.keyState & 0x1000000) != 0x1000000) {
            this.jumping = true;
        }
        if (this.isPlayer) {
            if (!this.frozen) {
                if (wasJumping) {
                    this.applyForces(dt);
                }
                else if (this.contactCount >= 1) {
                    int steerRate = 40;
                    if (this.stallTimer <= 0) {
                        steerRate = 40 + (12 * (-this.stallTimer >> 4) >> 6);
                    }
                    int speedFactor;
                    if ((speedFactor = this.longSpeed >> 2) > 512) {
                        speedFactor = 512;
                    }
                    else if (speedFactor < -512) {
                        speedFactor = -512;
                    }
                    int steerTarget = 5120 * speedFactor >> 8;
                    if ((this.screen.keyState & 0x4) != 0x4 && (this.screen.keyState & 0x100000) != 0x100000) {
                        if ((this.screen.keyState & 0x8) != 0x8 && (this.screen.keyState & 0x400000) != 0x400000) {
                            this.steerValue = this.steerValue * FixedMath.phaseCoarse(-dt * 20) >> 16;
                            this.brakeTimer -= dt << 1;
                        }
                        else {
                            if (this.lateralSpeed > 0) {
                                steerTarget += this.lateralSpeed << 1;
                            }
                            if (steerTarget > 5120) {
                                steerTarget = 5120;
                            }
                            this.steerValue += steerTarget;
                            this.steerValue = this.steerValue * FixedMath.phaseCoarse(-dt * steerRate) >> 16;
                            this.steerValue -= steerTarget;
                        }
                    }
                    else {
                        if (this.lateralSpeed < 0) {
                            steerTarget -= this.lateralSpeed << 1;
                        }
                        if (steerTarget > 5120) {
                            steerTarget = 5120;
                        }
                        this.steerValue -= steerTarget;
                        this.steerValue = this.steerValue * FixedMath.phaseCoarse(-dt * steerRate) >> 16;
                        this.steerValue += steerTarget;
                    }
                    if (this.brakeTimer > 2000) {
                        this.brakeTimer = 2000;
                    }
                    else if (this.brakeTimer < 0) {
                        this.brakeTimer = 0;
                    }
                    this.dampingCounter = 10;
                    this.lateralSpeed -= this.steerValue;
                    this.lateralSpeed = this.lateralSpeed * FixedMath.phaseCoarse(-dt * 100) >> 16;
                    if (this.lateralSpeed > 0) {
                        this.lateralSpeed -= dt << 2;
                        if (this.lateralSpeed < 0) {
                            this.lateralSpeed = 0;
                        }
                    }
                    else {
                        this.lateralSpeed += dt << 2;
                        if (this.lateralSpeed > 0) {
                            this.lateralSpeed = 0;
                        }
                    }
                    this.lateralSpeed += this.steerValue;
                    if (!this.crashed) {
                        int slide;
                        if ((slide = this.lateralVelA * 80 >> 8) > 5120) {
                            slide = 5120;
                        }
                        else if (slide < -5120) {
                            slide = -5120;
                        }
                        if ((this.screen.keyState & 0x2) != 0x2 && (this.screen.keyState & 0x1000000) != 0x1000000) {
                            this.lateralSpeed -= slide * dt * 100 >> 10;
                        }
                    }
                }
                else {
                    this.lateralSpeed = this.lateralSpeed * FixedMath.phaseCoarse(-dt << 3) >> 16;
                    this.brakeTimer = 0;
                }
            }
        }
        else if (!this.frozen && this.nearestNode < this.nodeCount - 2) {
            if (wasJumping) {
                this.applyForces(dt);
            }
            else if (this.contactCount >= 2) {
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
                if ((maxTurn = 1104000 - Math.abs(this.longSpeed) * 44 >> 8) > 5120) {
                    maxTurn = 5120;
                }
                if (this.airborne) {
                    maxTurn += maxTurn >> 9;
                }
                if (maxTurn > 5120) {
                    maxTurn = 5120;
                }
                int speedFactor;
                if ((speedFactor = Math.abs(this.longSpeed >> 2)) > 512) {
                    speedFactor = 512;
                }
                final int limit = maxTurn * speedFactor >> 8;
                int offsetSteer;
                if ((offsetSteer = this.slopeSpeed << 2) > limit) {
                    offsetSteer = limit;
                }
                else if (offsetSteer < -limit) {
                    offsetSteer = -limit;
                }
                if (this.wallBounce > 0) {
                    offsetSteer = -offsetSteer;
                }
                final int aim = target - offsetSteer;
                this.steerWork[2] = 0;
                this.updateRacingLine(dt);
                int turn;
                if ((turn = aim + this.rampSteer(dt, this.steerWork[2]) - (this.yaw >> 8)) > limit) {
                    turn = limit;
                }
                else if (turn < -limit) {
                    turn = -limit;
                }
                this.lateralSpeed -= turn;
                this.lateralSpeed = this.lateralSpeed * FixedMath.phaseCoarse(-dt * 75) >> 16;
                if (this.lateralSpeed > 0) {
                    this.lateralSpeed -= dt << 2;
                    if (this.lateralSpeed < 0) {
                        this.lateralSpeed = 0;
                    }
                }
                else {
                    this.lateralSpeed += dt << 2;
                    if (this.lateralSpeed > 0) {
                        this.lateralSpeed = 0;
                    }
                }
                this.lateralSpeed += turn;
                int slide;
                if ((slide = this.lateralVelA * 80 >> 8) > 5120) {
                    slide = 5120;
                }
                else if (slide < -5120) {
                    slide = -5120;
                }
                final int scaledSlide = slide * (256 - this.nitro) >> 8;
                this.lateralSpeed -= scaledSlide * dt * 25 >> 11;
            }
            else {
                this.lateralSpeed = this.lateralSpeed * FixedMath.phaseCoarse(-dt << 3) >> 16;
            }
        }
        if (this.contactCount >= 2) {
            if (this.isPlayer) {
                if (wasJumping) {
                    this.airborne = false;
                    this.crashed = false;
                    if ((this.screen.keyState & 0x2) == 0x2 || (this.screen.keyState & 0x1000000) == 0x1000000) {
                        this.airborne = true;
                        this.wasAirborne = false;
                    }
                    this.updateSpeedTier();
                }
                else {
                    this.airborne = false;
                    this.crashed = false;
                    if ((this.screen.keyState & 0x2) != 0x2 && (this.screen.keyState & 0x1000000) != 0x1000000) {
                        if (this.screen.gameMode == 1) {
                            if ((this.lateralSpeed < 1000 && this.lateralSpeed > -1000) || this.speedTier < 3) {
                                this.maxSpeedCap = this.longSpeed;
                            }
                            if (this.maxSpeedCap >= this.lastForwardSpeed) {
                                this.stallTimer = 500000000;
                            }
                            else {
                                this.stallTimer = -1024;
                            }
                        }
                    }
                    else {
                        this.stallTimer = -1024;
                        this.airborne = true;
                        this.wasAirborne = false;
                    }
                    if (this.boostTimer > 0) {
                        this.boostTimer -= dt;
                        if (this.boostTimer < 0) {
                            this.boostTimer = 0;
                        }
                    }
                    if (this.stallTimer <= 0 && this.boostTimer <= 0) {
                        if (this.airborne && this.longSpeed < 64) {
                            int shifted = this.longSpeed;
                            shifted += 15000;
                            int settled = shifted * FixedMath.phaseCoarse(-dt >> 1) >> 16;
                            settled -= 15000;
                            this.velX += this.forwardX * (settled - this.longSpeed) >> 14;
                            this.velY += this.forwardY * (settled - this.longSpeed) >> 14;
                            this.crashed = true;
                            this.airborne = false;
                        }
                        else if (this.longSpeed > 0) {
                            int brake;
                            if ((brake = (dt << 2) * -this.stallTimer >> 10) > this.longSpeed) {
                                brake = this.longSpeed;
                            }
                            this.velX -= this.forwardX * brake >> 14;
                            this.velY -= this.forwardY * brake >> 14;
                        }
                        else if (this.longSpeed < 0) {
                            int brake;
                            if ((brake = (dt << 2) * -this.stallTimer >> 10) > -this.longSpeed) {
                                brake = -this.longSpeed;
                            }
                            this.velX += this.forwardX * brake >> 14;
                            this.velY += this.forwardY * brake >> 14;
                        }
                    }
                    else if (this.longSpeed > -16) {
                        int accel = this.dampingRate;
                        if (this.boostTimer > 0) {
                            accel += 100;
                        }
                        final int speed = this.longSpeed;
                        this.baseSpeed += 1000;
                        final int newSpeed = ((speed - this.baseSpeed) * FixedMath.phaseFine(-dt * accel) >> 16) + this.baseSpeed;
                        this.baseSpeed -= 1000;
                        this.velX += this.forwardX * (newSpeed - this.longSpeed) >> 14;
                        this.velY += this.forwardY * (newSpeed - this.longSpeed) >> 14;
                    }
                    else {
                        int push;
                        if ((push = dt << 2) > -this.longSpeed) {
                            push = -this.longSpeed;
                        }
                        this.velX += this.forwardX * push >> 14;
                        this.velY += this.forwardY * push >> 14;
                    }
                    final int sideVel;
                    if ((sideVel = this.velX * this.upX + this.velY * this.upY >> 14) > 0) {
                        int grip;
                        if ((grip = dt * this.gripFactor / this.dampingCounter) > sideVel) {
                            grip = sideVel;
                        }
                        this.velX -= this.upX * grip >> 14;
                        this.velY -= this.upY * grip >> 14;
                        this.velX -= this.upY * grip >> 15;
                        this.velY -= -(this.upX * grip) >> 15;
                    }
                    else if (sideVel < 0) {
                        int grip;
                        if ((grip = dt * this.gripFactor / this.dampingCounter) > -sideVel) {
                            grip = -sideVel;
                        }
                        this.velX += this.upX * grip >> 14;
                        this.velY += this.upY * grip >> 14;
                        this.velX -= this.upY * grip >> 15;
                        this.velY -= -(this.upX * grip) >> 15;
                    }
                    this.updateSpeedTier();
                }
            }
            else if (wasJumping) {
                if (this.nearestNode <= this.nodeCount - 1) {
                    this.airborne = false;
                    this.positionDelta = this.screen.actors[0].nearestNode + this.screen.actors[0].lapNumber * this.nodeCount - this.nearestNode - this.lapNumber * this.nodeCount;
                }
            }
            else if (this.nearestNode <= this.nodeCount - 8) {
                this.airborne = false;
                this.positionDelta = this.screen.actors[0].nearestNode + this.screen.actors[0].lapNumber * this.nodeCount - this.nearestNode - this.lapNumber * this.nodeCount;
                if (!this.airborne) {
                    this.wallBounce -= dt;
                    if (this.wallBounce < -4000) {
                        this.wallBounce = -4000;
                        if (this.smoothedSpeed < this.baseSpeed >> 5) {
                            this.wallBounce = 1500;
                        }
                    }
                    if (this.wallBounce > 0) {
                        int shifted = this.longSpeed;
                        shifted += 15000;
                        int settled = shifted * FixedMath.phaseCoarse(-dt >> 1) >> 16;
                        settled -= 15000;
                        this.velX += this.forwardX * (settled - this.longSpeed) >> 14;
                        this.velY += this.forwardY * (settled - this.longSpeed) >> 14;
                    }
                    else if (this.longSpeed > -64) {
                        final int topSpeed = this.getTopSpeed(dt);
                        if (!this.airborne && this.longSpeed * (Math.abs(this.shadowAngle) >> 8) <= this.maxWheelSlip << 8) {
                            if (this.longSpeed < topSpeed) {
                                final int newSpeed = ((this.longSpeed - topSpeed) * FixedMath.phaseCoarse(-(dt * this.dampingRate) >> 8) >> 16) + topSpeed;
                                this.velX += this.forwardX * (newSpeed - this.longSpeed) >> 14;
                                this.velY += this.forwardY * (newSpeed - this.longSpeed) >> 14;
                            }
                            else {
                                final int newSpeed = ((this.longSpeed - topSpeed) * FixedMath.phaseCoarse(-(dt * this.dampingRate) >> 6) >> 16) + topSpeed;
                                this.velX += this.forwardX * (newSpeed - this.longSpeed) >> 14;
                                this.velY += this.forwardY * (newSpeed - this.longSpeed) >> 14;
                            }
                        }
                        else {
                            this.airborne = true;
                        }
                    }
                    else {
                        this.airborne = true;
                    }
                }
                if (this.airborne) {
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
                if ((sideVel = this.velX * this.upX + this.velY * this.upY >> 14) > 0) {
                    int grip;
                    if ((grip = dt * this.gripFactor >> 3) > sideVel) {
                        grip = sideVel;
                    }
                    this.velX -= this.upX * grip >> 14;
                    this.velY -= this.upY * grip >> 14;
                }
                else {
                    int grip;
                    if ((grip = dt * this.gripFactor >> 3) > -sideVel) {
                        grip = -sideVel;
                    }
                    this.velX += this.upX * grip >> 14;
                    this.velY += this.upY * grip >> 14;
                }
            }
        }
        else if ((this.screen.keyState & 0x2) != 0x2 && (this.screen.keyState & 0x1000000) != 0x1000000) {
            this.airborne = false;
        }
        else {
            this.airborne = true;
        }
        final int deltaVelX = this.velX - this.prevPosX;
        final int deltaVelY = this.velY - this.prevPosY;
        final int deltaLong = deltaVelX * this.forwardX + deltaVelY * this.forwardY >> 14;
        if (!this.frozen) {
            this.spinX += deltaLong << 1;
        }
        final int deltaSide = deltaVelX * this.upX + deltaVelY * this.upY >> 14;
        this.spinY -= this.dragFactor * deltaSide >> 6;
        this.renderer.lastTime = (this.yaw & 0xFFFFFF);
        this.nitro -= dt;
        if (this.nitro < 0) {
            this.nitro = 0;
        }
    }
    
    public final void saveToWorld() {
        this.screen.cellCount = this.screen.hitCount;
        this.screen.baseY = this.screen.mapHeight;
        this.screen.hudState = this.screen.missCount;
        this.screen.bestA = this.screen.anchorX;
        this.screen.bestB = this.screen.anchorY;
        this.screen.bestC = this.screen.anchorZ;
        this.screen.offsetX = this.screen.clearStep;
        this.screen.bonusTimer = this.screen.sampleY;
        this.screen.cameraX2 = this.screen.animFrames;
        for (int i = 0; i < this.screen.cellCount; ++i) {
            this.screen.tileData[i] = this.screen.recordDx[i];
            this.screen.cellLayer2[i] = this.screen.dataI[i];
            this.screen.cellLayer3[i] = this.screen.dataJ[i];
            this.screen.pitchTrack[i] = this.screen.dataK[i];
            this.screen.rollTrack[i] = this.screen.dataL[i];
            this.screen.buffer[i] = this.screen.dataM[i];
            this.screen.cellLayer7[i] = this.screen.recordTimes[i];
        }
    }
    
    private void updateTrackPosition() {
        while (this.screen.hudState + (this.screen.cellLayer7[this.lapMarker] & 0xFF) < this.screen.baseY && this.lapMarker < this.screen.cellCount - 2) {
            this.screen.hudState += (this.screen.cellLayer7[this.lapMarker] & 0xFF);
            this.screen.offsetX += this.screen.tileData[this.lapMarker];
            this.screen.bonusTimer += this.screen.cellLayer2[this.lapMarker];
            this.screen.cameraX2 += this.screen.cellLayer3[this.lapMarker];
            ++this.lapMarker;
        }
        int prevStart = this.screen.hudState;
        if (this.lapMarker >= 1) {
            prevStart -= (this.screen.cellLayer7[this.lapMarker - 1] & 0xFF);
        }
        final int start = this.screen.hudState;
        final int end = this.screen.hudState + (this.screen.cellLayer7[this.lapMarker] & 0xFF);
        final int nextEnd = end + (this.screen.cellLayer7[this.lapMarker + 1] & 0xFF);
        int position;
        if ((position = this.screen.baseY) > end) {
            position = end;
        }
        int t = 0;
        if (end != start) {
            t = (position - start << 14) / (end - start);
        }
        int inX = 0;
        int inY = 0;
        if (this.lapMarker >= 1) {
            inX = -this.screen.tileData[this.lapMarker - 1];
            inY = -this.screen.cellLayer2[this.lapMarker - 1];
        }
        final byte curX = this.screen.tileData[this.lapMarker];
        final byte curY = this.screen.cellLayer2[this.lapMarker];
        int outX = this.screen.tileData[this.lapMarker + 1];
        int outY = this.screen.cellLayer2[this.lapMarker + 1];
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
        this.localX = this.interpolate(inX << 8, 0, curX << 8, tangentX << 8, t) >> 3;
        this.localY = this.interpolate(inY << 8, 0, curY << 8, tangentY << 8, t) >> 3;
        this.localX += this.screen.offsetX << 5;
        this.localY += this.screen.bonusTimer << 5;
        final int step = t >> 6;
        final byte heading = this.screen.buffer[this.lapMarker];
        byte prevHeading;
        if (this.lapMarker >= 1) {
            prevHeading = this.screen.buffer[this.lapMarker - 1];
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
        this.localHeading = (prevHeading << 8) + turn * step;
        this.localHeading <<= 8;
    }
    
    public final void buildSpline() {
        this.screen.segmentSpan = this.screen.animationTick / 21;
        this.screen.segmentSpan >>= 3;
        this.screen.segmentSpan <<= 3;
        this.screen.pointCount = 23;
        this.screen.hudState = 0;
        this.screen.baseY = 0;
        this.lapMarker = 0;
        this.screen.offsetX = this.screen.bestA;
        this.screen.bonusTimer = this.screen.bestB;
        this.screen.cameraX2 = this.screen.bestC;
        for (int i = 0; i < this.screen.pointCount; ++i) {
            this.updateTrackPosition();
            this.screen.byteB[i] = 0;
            this.screen.shortA[i] = (short)(this.localX >> 4);
            this.screen.shortB[i] = (short)(this.localY >> 4);
            this.screen.byteA[i] = (byte)(this.localHeading >> 16);
            this.screen.baseY += this.screen.segmentSpan;
        }
        this.screen.hudState = 0;
        this.screen.baseY = 0;
        this.lapMarker = 0;
        this.screen.offsetX = this.screen.bestA;
        this.screen.bonusTimer = this.screen.bestB;
        this.screen.cameraX2 = this.screen.bestC;
        // measure how far each spline segment deviates from the track
        for (int i = 0; i < this.screen.pointCount - 2; ++i) {
            final int segmentStart = this.screen.baseY;
            int prevX = this.screen.shortA[i] << 4;
            int prevY = this.screen.shortB[i] << 4;
            if (i >= 1) {
                prevX = this.screen.shortA[i - 1] << 4;
                prevY = this.screen.shortB[i - 1] << 4;
            }
            final int curX = this.screen.shortA[i] << 4;
            final int curY = this.screen.shortB[i] << 4;
            final int nextX = this.screen.shortA[i + 1] << 4;
            final int nextY = this.screen.shortB[i + 1] << 4;
            final int afterX = this.screen.shortA[i + 2] << 4;
            final int afterY = this.screen.shortB[i + 2] << 4;
            byte prevLevel = 0;
            if (i >= 1) {
                prevLevel = this.screen.byteB[i - 1];
            }
            final byte level = this.screen.byteB[i];
            final byte nextLevel = this.screen.byteB[i + 1];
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
            for (int j = 0; j < 64; ++j) {
                this.screen.baseY = segmentStart + (this.screen.segmentSpan * j >> 6 + this.screen.byteB[i]);
                this.updateTrackPosition();
                final int t = j << 8;
                final int splineX = originX + this.interpolate(tangentInX, relCurX, relNextX, tangentOutX, t);
                final int splineY = originY + this.interpolate(tangentInY, relCurY, relNextY, tangentOutY, t);
                final int errX = this.localX - splineX >> 4;
                final int errY = this.localY - splineY >> 4;
                error += errX * errX + errY * errY;
            }
            this.screen.intArray[i] = error;
            this.screen.baseY = segmentStart + (this.screen.segmentSpan >> this.screen.byteB[i]);
        }
        // split the worst segment until the point budget is spent
        while (this.screen.pointCount < 85) {
            int worst = 0;
            int worstError = 0;
            for (int i = 0; i < this.screen.pointCount - 2; ++i) {
                if (this.screen.byteB[i] <= 3 && worstError < this.screen.intArray[i]) {
                    worstError = this.screen.intArray[i];
                    worst = i;
                }
            }
            if (worstError == 0) {
                break;
            }
            for (int i = this.screen.pointCount - 1; i > worst; --i) {
                this.screen.shortA[i + 1] = this.screen.shortA[i];
                this.screen.shortB[i + 1] = this.screen.shortB[i];
                this.screen.byteA[i + 1] = this.screen.byteA[i];
                this.screen.byteB[i + 1] = this.screen.byteB[i];
                this.screen.intArray[i + 1] = this.screen.intArray[i];
            }
            int splitStart = 0;
            for (int i = 0; i < worst; ++i) {
                splitStart += this.screen.segmentSpan >> this.screen.byteB[i];
            }
            this.screen.byteB[worst] = (byte)(this.screen.byteB[worst] + 1);
            this.screen.byteB[worst + 1] = this.screen.byteB[worst];
            this.screen.hudState = 0;
            this.screen.baseY = 0;
            this.lapMarker = 0;
            this.screen.offsetX = this.screen.bestA;
            this.screen.bonusTimer = this.screen.bestB;
            this.screen.cameraX2 = this.screen.bestC;
            this.screen.baseY = splitStart + (this.screen.segmentSpan >> this.screen.byteB[worst]);
            this.updateTrackPosition();
            this.screen.shortA[worst + 1] = (short)(this.localX >> 4);
            this.screen.shortB[worst + 1] = (short)(this.localY >> 4);
            this.screen.byteA[worst + 1] = (byte)(this.localHeading >> 16);
            int rescanStart = 0;
            for (int i = 0; i < worst - 2; ++i) {
                rescanStart += this.screen.segmentSpan >> this.screen.byteB[i];
            }
            this.screen.hudState = 0;
            this.screen.baseY = 0;
            this.lapMarker = 0;
            this.screen.offsetX = this.screen.bestA;
            this.screen.bonusTimer = this.screen.bestB;
            this.screen.cameraX2 = this.screen.bestC;
            this.screen.baseY = rescanStart;
            this.updateTrackPosition();
            ++this.screen.pointCount;
            for (int i = (worst - 2 > 0) ? (worst - 2) : 0; i < worst + 3 && i < this.screen.pointCount - 2; ++i) {
                final int segmentStart = this.screen.baseY;
                int prevX = this.screen.shortA[i] << 4;
                int prevY = this.screen.shortB[i] << 4;
                if (i >= 1) {
                    prevX = this.screen.shortA[i - 1] << 4;
                    prevY = this.screen.shortB[i - 1] << 4;
                }
                final int curX = this.screen.shortA[i] << 4;
                final int curY = this.screen.shortB[i] << 4;
                final int nextX = this.screen.shortA[i + 1] << 4;
                final int nextY = this.screen.shortB[i + 1] << 4;
                final int afterX = this.screen.shortA[i + 2] << 4;
                final int afterY = this.screen.shortB[i + 2] << 4;
                byte prevLevel = 0;
                if (i >= 1) {
                    prevLevel = this.screen.byteB[i - 1];
                }
                final byte level = this.screen.byteB[i];
                final byte nextLevel = this.screen.byteB[i + 1];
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
                    this.screen.baseY = segmentStart + (this.screen.segmentSpan * k >> 6 + this.screen.byteB[i]);
                    this.updateTrackPosition();
                    final int t = k << 8;
                    final int splineX = originX + this.interpolate(tangentInX, relCurX, relNextX, tangentOutX, t);
                    final int splineY = originY + this.interpolate(tangentInY, relCurY, relNextY, tangentOutY, t);
                    final int errX = this.localX - splineX >> 4;
                    final int errY = this.localY - splineY >> 4;
                    error += errX * errX + errY * errY;
                }
                this.screen.intArray[i] = error;
                this.screen.baseY = segmentStart + (this.screen.segmentSpan >> this.screen.byteB[i]);
            }
        }
        this.screen.hudState = 0;
        this.screen.offsetX = this.screen.bestA;
        this.screen.bonusTimer = this.screen.bestB;
        this.screen.cameraX2 = this.screen.bestC;
        this.lapMarker = 0;
        this.screen.baseY = 0;
        this.screen.lastPosX = this.screen.shortA[0] << 4;
        this.screen.lastPosY = this.screen.shortB[0] << 4;
    }
    
    private void setNodeHeading(final int n, final boolean b) {
        if (b) {
            this.headingAngle = (this.trackNodes[n * 5 + 2] & 0xFFFF);
            return;
        }
        this.headingAngle = (this.trackNodes[n * 5 + 2] + 32768 & 0xFFFF);
    }
    
    private int mulShift(final int a, final int b) {
        return (int)((long)a * b >> 14);
    }
    
    // cubic Hermite interpolation in 2.14 fixed point
    int interpolate(final int p0, final int p1, final int p2, final int p3, final int t) {
        final int t2 = t * t >> 14;
        final int t3 = t2 * t >> 14;
        return this.mulShift((t3 << 1) - 3 * t2 + 16384, p1) + (this.mulShift(t3 - (t2 << 1) + t, p1 - p0 + (p2 - p1)) >> 1) + (this.mulShift(t3 - t2, p2 - p1 + (p3 - p2)) >> 1) + this.mulShift(-2 * t3 + 3 * t2, p2);
    }
    
    private void applyForces(int dt) {
        if (this.contactCount >= 1) {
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
            if ((this.wheels[0].count & 0x100) != 0x0) {
                final int drag = 65536 - (dt * 19 >> 16);
                this.velX = this.velX * drag >> 16;
                this.velY = this.velY * drag >> 16;
                this.velZ = this.velZ * drag >> 16;
                dt >>= 2;
            }
            if (this.isPlayer) {
                if (((this.screen.keyState & 0x4) != 0x4 && (this.screen.keyState & 0x100000) != 0x100000) || ((this.screen.keyState & 0x8) != 0x8 && (this.screen.keyState & 0x400000) != 0x400000)) {
                    if ((this.screen.keyState & 0x8) != 0x8 && (this.screen.keyState & 0x400000) != 0x400000) {
                        if ((this.screen.keyState & 0x4) != 0x4 && (this.screen.keyState & 0x100000) != 0x100000) {
                            this.engineBoost = this.engineBoost * FixedMath.phaseFine(-dt * 600) >> 16;
                        }
                        else {
                            this.screen.leftKeyHold = 0;
                            this.engineBoost = -16384 + ((this.engineBoost + 16384) * FixedMath.phaseFine(-dt * 600) >> 16);
                        }
                    }
                    else {
                        this.screen.rightKeyHold = 0;
                        this.engineBoost = 16384 + ((this.engineBoost - 16384) * FixedMath.phaseFine(-dt * 600) >> 16);
                    }
                }
                else {
                    this.engineBoost = this.engineBoost * FixedMath.phaseFine(-dt * 600) >> 16;
                }
            }
            if ((this.velX >> 8) * (this.velX >> 8) + (this.velY >> 8) * (this.velY >> 8) < 2) {
                this.jumping = false;
                return;
            }
            final int moveAngle = FixedMath.atan2(-this.velX << 16, -this.velY << 16) & 0xFFFFFF;
            final int facing = this.yaw & 0xFFFFFF;
            int slip;
            if ((slip = facing - moveAngle) > 8388608) {
                slip -= 16777216;
            }
            else if (slip < -8388608) {
                slip += 16777216;
            }
            if (Math.abs(slip) > 6291456) {
                this.jumping = false;
            }
            int sideForce;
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
                sideForce = -negForce;
            }
            int slipAmount;
            int curve;
            if ((slipAmount = Math.abs(slip) >> 6) > 16384) {
                slipAmount -= 16384;
                curve = 8192 + this.mulShift(4000, slipAmount);
            }
            else {
                final int slipSquared = slipAmount * slipAmount >> 14;
                curve = this.mulShift(this.mulShift(5808, slipAmount), slipSquared) + this.mulShift(-15808, slipSquared) + this.mulShift(18192, slipAmount);
            }
            int yawRate = curve * dt * turnGain >> 16;
            if (slip < 0) {
                yawRate = -yawRate;
            }
            final int scaledRate = yawRate * (256 - this.nitro) >> 8;
            final int scaledSide = sideForce * (256 - this.nitro) >> 8;
            if (this.isPlayer) {
                if (this.screen.autoSteer) {
                    int diff;
                    if ((diff = facing - moveAngle) > 8388608) {
                        diff -= 16777216;
                    }
                    else if (diff < -8388608) {
                        diff += 16777216;
                    }
                    final int target = (-(diff + this.engineBoost * 650) >> 8) * 30 >> 8;
                    this.lateralSpeed -= target;
                    final int damping = 350 * (256 - this.nitro) >> 8;
                    this.lateralSpeed = this.lateralSpeed * FixedMath.phaseFine(-dt * damping) >> 16;
                    this.lateralSpeed += target;
                }
                else {
                    int target = (scaledRate << 8) / dt + (scaledSide * 25 >> 8) - (this.engineBoost * 12 >> 6);
                    final int along = this.forwardDot;
                    if ((this.screen.keyState & 0x1) != 0x1 && (this.screen.keyState & 0x40000) != 0x40000) {
                        if (along < 4096) {
                            target = target * along >> 12;
                        }
                    }
                    this.lateralSpeed -= target;
                    this.lateralSpeed = this.lateralSpeed * FixedMath.phaseFine(-dt * 550) >> 16;
                    this.lateralSpeed += target;
                }
            }
            else {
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
                this.lateralSpeed -= turn;
                this.lateralSpeed = this.lateralSpeed * FixedMath.phaseFine(-dt * 400) >> 16;
                this.lateralSpeed += turn;
            }
            if (this.isPlayer && ((this.screen.keyState & 0x2) == 0x2 || (this.screen.keyState & 0x1000000) == 0x1000000)) {
                final int brake = dt * (4 + this.weatherGrip);
                this.velX -= this.forwardX * brake >> 14;
                this.velY -= this.forwardY * brake >> 14;
            }
            else {
                final int moveX = -FixedMath.sin(moveAngle >> 8);
                final int moveY = -FixedMath.cos(moveAngle >> 8);
                final int speed = moveX * this.velX + moveY * this.velY >> 14;
                this.forwardDot = speed;
                int limit = this.baseSpeed;
                if (!this.isPlayer) {
                    limit = this.getTopSpeed(dt);
                }
                int cap;
                if ((cap = limit - (Math.abs(slip >> 8) * (limit * 230 >> 8) >> 14) - (this.skidAmount << 1)) < 1000) {
                    cap = 1000;
                }
                else if (cap > 16000) {
                    cap = 16000;
                }
                if (speed < cap) {
                    final int newSpeed = cap + (FixedMath.phaseFine(-dt * this.dampingRate) * (speed - cap) >> 16);
                    this.velX = this.velX * newSpeed / speed;
                    this.velY = this.velY * newSpeed / speed;
                }
                else {
                    final int decel = dt << 1;
                    this.velX -= moveX * decel >> 14;
                    this.velY -= moveY * decel >> 14;
                }
            }
            final int rotation = yawRate * (256 - this.nitro) >> 8;
            final int oldVelX = this.velX;
            this.velX = this.velX * FixedMath.cos(rotation) + this.velY * FixedMath.sin(rotation) >> 14;
            this.velY = -oldVelX * FixedMath.sin(rotation) + this.velY * FixedMath.cos(rotation) >> 14;
        }
    }
    
    // steer around a nearby car ahead that is in the same lane
    private void updateRacingLine(final int n) {
        int side = this.steerWork[2];
        final int range = 650;
        boolean found = false;
        for (int racer = 1; racer < 5; ++racer) {
            final Car other = this.screen.rankedRacers[racer];
            if (other.disabled) {
                continue;
            }
            final int nodeGap = other.nearestNode - this.nearestNode;
            if (nodeGap > 1) {
                break;
            }
            final int gap = (nodeGap << 8) + (other.bankAngle - this.bankAngle >> 6);
            final int lateral = other.lastBank - this.lastBank;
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
        this.steerWork[2] = side;
    }
    
    private int rampSteer(final int n, final int target) {
        if (this.steerRamp < target) {
            this.steerRamp += n << 1;
            if (this.steerRamp > target) {
                this.steerRamp = target;
            }
        }
        else if (this.steerRamp > target) {
            this.steerRamp -= n << 1;
            if (this.steerRamp < target) {
                this.steerRamp = target;
            }
        }
        return this.steerRamp;
    }
    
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
    
    public final int getTopSpeed(final int n) {
        int top = this.baseSpeed;
        if (this.trackProgress < this.rubberBand) {
            if (this.positionDelta > 1) {
                if ((top += (this.positionDelta - 1) * 2000) > this.baseSpeed + (this.baseSpeed >> 2)) {
                    top = this.baseSpeed + (this.baseSpeed >> 2);
                }
            }
            else if (this.positionDelta < -1 && (top += (this.positionDelta + 1) * 2000) < this.baseSpeed >> 2) {
                top = this.baseSpeed >> 2;
            }
            if (this.positionDelta > 0) {
                this.trackProgress += n;
            }
        }
        else {
            top >>= 1;
        }
        return top;
    }
    
    public final void collideWith(final Car contact, final int n, final int hitW) {
        if (this.raceStarted || this.ghostMode) {
            return;
        }
        if (this.disabled) {
            return;
        }
        if (contact.disabled || contact.ghostMode) {
            return;
        }
        if (contact.rideTimer > 2000 && this.rideTimer > 2000) {
            return;
        }
        final int sinA = FixedMath.sin(this.yaw >> 8);
        final int cosA = -FixedMath.cos(this.yaw >> 8);
        final int sinB = FixedMath.sin(contact.yaw >> 8);
        final int cosB = -FixedMath.cos(contact.yaw >> 8);
        this.pushLateralA = (Math.abs(cosA * (this.velX - contact.velX) + sinA * (this.velY - contact.velY)) >> 14) * n >> 10;
        this.pushLateralB = (Math.abs(-sinA * (this.velX - contact.velX) + cosA * (this.velY - contact.velY)) >> 14) * n >> 10;
        this.pushLateralC = (Math.abs(cosB * (this.velX - contact.velX) + sinB * (this.velY - contact.velY)) >> 14) * n >> 10;
        this.pushLateralD = (Math.abs(-sinB * (this.velX - contact.velX) + cosB * (this.velY - contact.velY)) >> 14) * n >> 10;
        final short cornerA = FixedMath.sineTable[(contact.yaw - this.yaw >> 16 & 0x3F) + 32];
        final short cornerB = FixedMath.sineTable[contact.yaw - this.yaw >> 16 & 0x7F];
        final short cornerC = FixedMath.sineTable[(contact.yaw - this.yaw >> 16) + 64 & 0x7F];
        this.contactSideA = cornerA * (this.minWidth * 92682 >> 16) >> 14;
        this.contactSideB = cornerB * (this.maxWidth - this.minWidth) >> 14;
        this.contactSideC = cornerC * (this.maxWidth - this.minWidth) >> 14;
        contact.contactSideA = cornerA * (contact.minWidth * 92682 >> 16) >> 14;
        contact.contactSideB = cornerB * (contact.maxWidth - contact.minWidth) >> 14;
        contact.contactSideC = cornerC * (contact.maxWidth - contact.minWidth) >> 14;
        this.deltaX = contact.posX - this.posX;
        this.deltaY = contact.posY - this.posY;
        this.localDeltaX = -this.deltaX * cosA - this.deltaY * sinA >> 14;
        this.localDeltaY = this.deltaX * sinA - this.deltaY * cosA >> 14;
        this.localDeltaX2 = this.deltaX * cosB + this.deltaY * sinB >> 14;
        this.localDeltaY2 = -this.deltaX * sinB + this.deltaY * cosB >> 14;
        this.collisionGapA = Math.abs(this.localDeltaX) - contact.contactSideA - contact.contactSideB - this.minWidth;
        this.collisionGapB = Math.abs(this.localDeltaY) - contact.contactSideA - contact.contactSideC - this.maxWidth;
        this.collisionGapC = Math.abs(this.localDeltaX2) - this.contactSideA - this.contactSideB - contact.minWidth;
        this.collisionGapD = Math.abs(this.localDeltaY2) - this.contactSideA - this.contactSideC - contact.maxWidth;
        if (this.collisionGapA - this.pushLateralA < 0 && this.collisionGapB - this.pushLateralB < 0 && this.collisionGapC - this.pushLateralC < 0 && this.collisionGapD - this.pushLateralD < 0) {
            final int sinA2 = FixedMath.sin(this.yaw >> 8);
            final int cosA2 = -FixedMath.cos(this.yaw >> 8);
            final int sinB2 = FixedMath.sin(contact.yaw >> 8);
            final int cosB2 = -FixedMath.cos(contact.yaw >> 8);
            this.hitNormalX = 0;
            this.hitNormalY = 1;
            this.hitPointX = 0;
            this.hitPointY = 0;
            // pick the axis of least penetration
            if ((this.collisionGapC > this.collisionGapD && this.collisionGapC > this.collisionGapA && this.collisionGapC > this.collisionGapB) || (this.collisionGapC <= this.collisionGapD && this.collisionGapD > this.collisionGapA && this.collisionGapD > this.collisionGapB)) {
                if (this.collisionGapC > this.collisionGapD) {
                    int along = this.contactSideA + this.contactSideB + this.pushLateralC;
                    int across = FixedMath.sineTable[(this.yaw - contact.yaw >> 16 & 0x7F) + 64] * (this.maxWidth - this.minWidth) >> 14;
                    if (this.localDeltaX2 < 0) {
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
                    this.hitDepth = this.collisionGapC;
                    this.hitRadius = this.pushLateralC;
                }
                else {
                    int along = this.contactSideA + this.contactSideC + this.pushLateralD;
                    int across = FixedMath.sineTable[((contact.yaw - this.yaw >> 16) + 64 & 0x7F) + 64] * (this.maxWidth - this.minWidth) >> 14;
                    if (this.localDeltaY2 < 0) {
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
                    this.hitDepth = this.collisionGapD;
                    this.hitRadius = this.pushLateralD;
                }
            }
            else if (this.collisionGapA > this.collisionGapB) {
                int along = contact.contactSideA + contact.contactSideB + contact.pushLateralA;
                int across = FixedMath.sineTable[(contact.yaw - this.yaw >> 16 & 0x7F) + 64] * (contact.maxWidth - contact.minWidth) >> 14;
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
                this.hitDepth = this.collisionGapA;
                this.hitRadius = this.pushLateralA;
            }
            else {
                int along = contact.contactSideA + contact.contactSideC + contact.pushLateralB;
                int across = FixedMath.sineTable[((this.yaw - contact.yaw >> 16) + 64 & 0x7F) + 64] * (contact.maxWidth - contact.minWidth) >> 14;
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
                this.hitDepth = this.collisionGapB;
                this.hitRadius = this.pushLateralB;
            }
            this.hitDepth -= this.hitRadius;
            final int overlap;
            final int penetration;
            if ((overlap = -this.hitDepth - this.hitRadius) < 0) {
                penetration = 0;
            }
            else {
                penetration = overlap * n >> 2;
            }
            final int separation;
            final int restitution;
            if ((separation = this.hitDepth + this.hitRadius) < 0) {
                restitution = 0;
            }
            else {
                restitution = separation * hitW >> 6;
            }
            final int closing = (this.velX - contact.velX) * this.hitNormalX + (this.velY - contact.velY) * this.hitNormalY >> 14;
            final int armThisX = this.hitPointX - this.posX;
            final int armThisY = this.hitPointY - this.posY;
            final int armThis = this.hitNormalY * armThisX - this.hitNormalX * armThisY >> 14;
            final int armOtherX = this.hitPointX - contact.posX;
            final int armOtherY = this.hitPointY - contact.posY;
            final int armOther = this.hitNormalY * armOtherX - this.hitNormalX * armOtherY >> 14;
            final int spinImpulse;
            if ((spinImpulse = closing - ((armThis * (this.lateralSpeed >> 8) - armOther * (contact.lateralSpeed >> 8) >> 8) * 1608 >> 16) - restitution) > 0) {
                final int share = (spinImpulse << 8) / (this.wheelRadius + contact.wheelRadius + 300);
                this.lateralSpeed += armThis * share * contact.wheelRadius >> 14;
                contact.lateralSpeed -= armOther * share * this.wheelRadius >> 14;
            }
            final int impulse;
            if ((impulse = ((this.velX - contact.velX) * this.hitNormalX + (this.velY - contact.velY) * this.hitNormalY >> 14) - ((armThis * (this.lateralSpeed >> 8) - armOther * (contact.lateralSpeed >> 8) >> 8) * 1608 >> 16) - restitution + penetration) > 0) {
                this.nitro = 256;
                contact.nitro = 256;
                final int share = impulse / (this.wheelRadius + contact.wheelRadius);
                this.velX -= this.hitNormalX * share * contact.wheelRadius >> 15;
                this.velY -= this.hitNormalY * share * contact.wheelRadius >> 15;
                contact.velX += this.hitNormalX * share * this.wheelRadius >> 15;
                contact.velY += this.hitNormalY * share * this.wheelRadius >> 15;
                this.spinY += impulse * (-this.hitNormalX * this.forwardY + this.hitNormalY * this.forwardX >> 14) >> 15;
                contact.spinY += impulse * (this.hitNormalX * contact.forwardY - this.hitNormalY * contact.forwardX >> 14) >> 15;
                contact.applyHit(impulse, this);
                this.applyHit(impulse, contact);
            }
        }
    }
    
    public final void applyHit(int force, final Car car) {
        if ((this.screen.flags2 & 0x1) != 0x1) {
            if (force >= 7000 && car != null) {
                if (this.isPlayer || car.isPlayer) {
                    if (!this.screen.level.hasGlow) {
                        this.screen.bonusStreak = 0;
                    }
                    this.velZ += force >> 4;
                    this.spinX += (this.screen.nextRandom() & 0x1FF);
                }
            }
            else if (this.isPlayer) {
                this.screen.health = 1000;
            }
            if (this.isPlayer) {
                if (this.distanceTraveled < 76800) {
                    if (this.screen.level.width == 5) {
                        force <<= 1;
                    }
                    else if (this.screen.level.width == 2) {
                        force <<= 2;
                    }
                    else if (this.screen.level.typeId == this.screen.bestIndex) {
                        force = (int)(0.8 * force);
                    }
                    this.distanceTraveled += force >> 2;
                    if (this.distanceTraveled > 38400) {
                        this.damageLevel = 1;
                    }
                    if (this.screen.level.width == 7 && this.distanceTraveled > 76800) {
                        this.damageLevel = 2;
                        if (this.screen.gameMode == 1) {
                            this.screen.updateRaceState(false);
                        }
                    }
                }
            }
            else {
                if (this.retired) {
                    if (this.velZ < 512) {
                        this.velZ = 1024;
                    }
                    return;
                }
                if (this.screen.level.width == 2) {
                    return;
                }
                final int limit = 38400;
                if (this.distanceTraveled < limit) {
                    this.distanceTraveled += force;
                    if (this.distanceTraveled > 19200) {
                        this.damageLevel = 1;
                    }
                    if (this.distanceTraveled >= limit) {
                        this.damageLevel = 2;
                        this.velZ += 896;
                    }
                }
            }
        }
    }
    
    public final void updateTransform() {
        this.modelTransform.setIdentity();
        this.modelTransform.postTranslate(this.posX * 0.00390625f, this.height * 0.00390625f, this.posY * 0.00390625f);
        this.modelTransform.postRotate(this.yaw * 2.1457672e-05f, 0.0f, 1.0f, 0.0f);
        this.modelTransform.postRotate(this.pitch * 2.1457672e-05f, 1.0f, 0.0f, 0.0f);
        this.modelTransform.postRotate(this.roll * 2.1457672e-05f, 0.0f, 0.0f, 1.0f);
    }
    
    public final void render() {
        if (this.disabled) {
            return;
        }
        if (this.retired) {
            return;
        }
        boolean cockpit = false;
        if (this.isPlayer && this.screen.elapsedMs == 1) {
            cockpit = true;
            this.modelTransformAlt = this.screen.cameraTransform;
            this.modelTransformAlt.postTranslate(0.0f, -1.9140625f, 0.0f);
            this.modelTransformAlt.postRotate(this.roll * 2.1457672e-05f, 0.0f, 0.0f, 1.0f);
        }
        final int viewX = -FixedMath.sin(this.screen.cameraYaw >> 8);
        final int viewY = -FixedMath.cos(this.screen.cameraYaw >> 8);
        this.offTrack = (this.posX - this.screen.cameraX) * viewX + (this.posY - this.screen.cameraY) * viewY < -25165824;
        if (!this.offTrack && this.rideHeight < 25000) {
            this.rideTimer = 0;
            if (this.renderer.bodyMeshes[this.damageLevel] != null) {
                if (this.isPlayer && cockpit) {
                    this.renderer.render(this.damageLevel, this.modelTransformAlt, this.isPlayer, -this.lastForwardSpeed, this.airborne, this.engineLevel, cockpit);
                }
                else {
                    this.renderer.render(this.damageLevel, this.modelTransform, this.isPlayer, -this.lastForwardSpeed, this.airborne, this.engineLevel, cockpit);
                }
                final int full = 65535;
                for (int i = 0; i < 20; ++i) {
                    if (this.particles[i].life > 0) {
                        final int scale = full - this.particles[i].life * 33 + 32767;
                        if (this.particles[i].type == 4) {
                            this.particles[i].y += 150;
                        }
                        final CarModel model = this.renderer;
                        final int type = this.particles[i].type;
                        final float size = (scale >> 16) + 0.5f;
                        model.scratch.setIdentity();
                        model.scratch.postTranslate(this.particles[i].x * 0.00390625f, this.particles[i].y * 0.00390625f, this.particles[i].z * 0.00390625f);
                        model.scratch.postScale(size, size, size);
                        if (type == 2) {
                            model.engine.graphics3D.render(model.engine.cursorSprite, model.scratch);
                        }
                        else if (type != 1 && type != 3) {
                            if (type == 4) {
                                model.engine.graphics3D.render(model.engine.overlaySprite, model.scratch);
                            }
                            else {
                                model.engine.graphics3D.render(model.engine.sprites[model.state], model.scratch);
                            }
                        }
                    }
                }
            }
        }
    }
    
    public final void spawnParticle(final int type, final int delay, final int x, final int z, final int y) {
        if (type == 1) {
            return;
        }
        if (type == 3) {
            return;
        }
        int shortestLife = 268435455;
        int slot = -1;
        for (int i = 0; i < 20; ++i) {
            if (this.particles[i].life < shortestLife) {
                shortestLife = this.particles[i].life;
                slot = i;
            }
        }
        this.collisionTimer += delay;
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
    
    public final int getSpeed() {
        return ((this.screen.actors[0].lastForwardSpeed * 1000 >> 2) >> 8) * 572 >> 16;
    }
    
    public final void placeAtNode(int nearestNode) {
        if (nearestNode >= this.nodeCount) {
            nearestNode = this.nodeCount - 1;
        }
        final RenderState renderState = new RenderState();
        this.velX = 0;
        this.velY = 0;
        this.velZ = 0;
        this.posX = this.trackNodes[nearestNode * 5] << 4;
        this.posY = this.trackNodes[nearestNode * 5 + 1] << 4;
        this.nearestNode = nearestNode;
        this.screen.collisionMap.locateTriangle(this.posX << 8, -this.posY << 8, renderState);
        this.height = renderState.flags >> 8;
        this.pitch = 0;
        this.roll = 0;
        this.velX = 0;
        this.velY = 0;
        this.velZ = 0;
        this.yaw = (this.trackNodes[this.nearestNode * 5 + 2] & 0xFFFF) + 16384 << 8;
    }
    
    public final void setVariant(final int n) {
        final int surface = n & 0xF;
        this.surfaceType = surface;
        this.renderer.state = surface;
    }
}
