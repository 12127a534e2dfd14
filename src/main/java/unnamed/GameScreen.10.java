package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexBuffer;

public final class GameScreen extends BaseCanvas implements Runnable {
    private static float spriteColourOffset = 0.0F;
    private int screenWidth;
    private int screenHeight;
    int selection;
    int scrollOffset;
    boolean active;
    boolean visible;
    int flags2;
    private TextPainter font;
    private TextPainter largeFont;
    private VertexBuffer vertexBuffer;
    private TriangleStripArray[] stripArrays;
    private Appearance[] appearances;
    private int[] indexBuffer;
    private Transform baseTransform;
    private Mesh[] meshes;
    CompositingMode blendMode;
    CompositingMode overlayMode;
    public Graphics3D graphics3D;
    private Camera camera;
    private Transform cameraTransform2;
    private Transform meshTransform;
    private float[] matrixBuffer;
    int gameMode;
    int baseTime;
    private int frameCounter;
    private boolean finishFlag;
    int boostTime;
    private int startX;
    private int startY;
    private int startZ;
    private boolean blinkOn;
    private Mesh[] meshes2;
    private int[] meshData;
    private int meshCount;
    int timerStart;
    int timerEnd;
    Transform cameraTransform;
    boolean cameraLocked;
    private boolean cameraReady;
    int cameraY;
    private int baseSpeed;
    private int cameraSmoothing;
    private int camTargetZ;
    private int camHeight;
    private int baseSteer;
    private int camPitch;
    private int camRoll;
    private int skyScroll;
    int elapsedMs;
    int pendingMode;
    private int idleTimer2;
    byte[] cellLayer3;
    byte[] buffer;
    int bestC;
    int currentSegment;
    byte[] auxBytes;
    byte[] dataI;
    byte[] dataJ;
    byte[] dataK;
    int anchorZ;
    private int pieceIndex;
    int carX;
    int carZ;
    private int lastZ;
    private int orbitAngle;
    ModelDescriptor level;
    private int actorCapacity;
    Car[] actors;
    private Sprite3D[] billboards;
    private Transform billboardTransform;
    private int actorCount;
    private short[] billboardTypes;
    private int[] billboardData;
    private int[] billboardDistances;
    private int lastHitTime;
    Car[] rankedRacers;
    Car[] aiRacers;
    int ghostTotal;
    private int messageExpireTime;
    private int lastChoice;
    private boolean messageBlink;
    private int levelIndex;
    private String messageText;
    private String[] labels;
    private byte[] gearMinSpeed;
    private byte[] gearSpread;
    static Graphics graphics;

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
            case 0, 6, 7 -> {
                actorCapacity = 1;
                actors[0].lapNumber = level.height;
                beginRace();
            }
            default -> {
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
                this.camHeight = -55;
                this.baseSteer = -372827;
                this.camPitch = 0;
                this.camRoll = 0;
                break;
            case 1:
                cameraSmoothing = 0;
                camTargetZ = 0;
                this.camHeight = 490;
                this.baseSteer = 0;
                this.camPitch = 0;
                this.camRoll = 0;
                break;
            case 2:
                cameraSmoothing = -200;
                camTargetZ = 0;
                this.camHeight = -350;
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
        int vw = ((short) (this.metrics[107] >> 16));
        int vh = ((short) (this.metrics[107] & 0xffff));
        int screenY = 0;
        int screenX = 0;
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
        int offsetDraw2 = 0;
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
        int col = ((int) (((this.cameraY + this.skyScroll) >> 8) * (vw * 6) >> 16)) % vw;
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
            int start = aiRacers[0].ghostTotalPlaceholder[0].valueB;
            int end = start + 20;
            start -= 50;
            if (start < 0) {
                start = 0;
            }
            if (end > numSegments) {
                end = numSegments;
            }
            for (int i = start; i < end; i++) {
                this.graphics3D.render(this.vertexBuffer, stripArrays[i], appearances[indexBuffer[i]], null);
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
            for (int j = 0; j < actorCount; j++) {
                if ((billboardTypes[j] == 4 || billboardTypes[j] == 3) && billboardDistances[j] < 4096 && billboardTypes[j] < gearMinSpeed[level.variant] + gearSpread[level.variant]) {
                    rx = billboardData[j << 2];
                    rz = billboardData[(j << 2) + 1];
                    rh = billboardData[(j << 2) + 2];
                    int angle = billboardData[(j << 2) + 3];
                    if (billboardTypes[j] != 0 || blinkOn) {
                        this.billboardTransform.setIdentity();
                        this.billboardTransform.postTranslate(rx * 0.00390625f, rh * 0.00390625f, rz * 0.00390625f);
                        this.billboardTransform.postRotate(angle * 2.1457672E-5f, 0.0f, 1.0f, 0.0f);
                        renderMesh(meshes[billboardTypes[j]], this.billboardTransform);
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
            case 0 -> {
                int arrowWidth = 0;
                int arrowHeight = 0;
                arrowWidth = ((short) (super.metrics[41] >> 16));
                arrowHeight = ((short) (super.metrics[41] & 0xffff));
                int arrowTextX = (this.screenWidth - 5 - arrowWidth) + Config.offsetX;
                int arrowTextY = 5 + (arrowHeight >> 1);
                int arrowX = arrowTextX + (arrowWidth >> 1);
                int arrowY = arrowTextY;
                drawTile(40, arrowTextX, 5);
                super.text = this.actorCapacity + "/" + (this.level.depthLevel + 1);
                this.largeFont.drawText(super.text, 0, super.text.length(), arrowX, arrowY, 0x1 | 0x4);
                drawTimer(false);
                arrowWidth = ((short) (super.metrics[33] >> 16));
                arrowHeight = ((short) (super.metrics[33] & 0xffff));
                super.text = Integer.toString(this.boostTime / 1000);
                setClipBounds(0, 0, this.screenWidth, this.screenHeight);
                drawTile(32, (this.screenWidth >> 1) - (arrowWidth >> 1) + Config.lineGap, 5);
                this.largeFont.setColor(255, 255, 255);
                this.largeFont.drawWrapped(super.text, 0, super.text.length(), this.screenWidth, (this.screenWidth >> 1) + Config.lineGap, 5 + (arrowHeight >> 1), 0x1 | 0x4, 0, -1, -1);
            }
            case 1 -> drawTimer(true);
            case 2 -> drawTimer(true);
            case 3 -> drawTimer(true);
            case 4 -> drawTimer(false);
            case 5 -> drawTimer(false);
            case 6 -> drawTimer(false);
            case 7 -> {
                int position = 0;
                int arrowWidth = 0;
                int arrowHeight = 0;
                arrowWidth = ((short) (super.metrics[57] >> 16));
                arrowHeight = ((short) (super.metrics[57] & 0xffff));
                position = (this.screenWidth - arrowWidth - 5) + Config.offsetY;
                int colorValRed = 0;
                int colorValGre = 0;
                if (this.actors[0].distanceTraveled >= 57600 && (super.ticks & 511) <= 300) {
                    if (this.actors[0].distanceTraveled >= 76800) {
                        colorValGre = 0;
                        colorValRed = 255;
                    } else {
                        colorValGre = 0;
                        colorValRed = 0;
                    }
                } else if (this.actors[0].distanceTraveled <= 38400) {
                    colorValGre = 255;
                    colorValRed = (int) ((this.actors[0].distanceTraveled * 217) >> 15);
                    if (colorValRed > 255) {
                        colorValRed = 255;
                    } else if (colorValRed < 0) {
                        colorValRed = 0;
                    }
                } else {
                    colorValGre = (int) (511 - ((this.actors[0].distanceTraveled * 217) >> 15));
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
                case 4 -> {
                    this.font.drawText("DRIVE BETWEEN", 0, "DRIVE BETWEEN".length(), this.screenWidth >> 1, (this.screenHeight >> 4) - 14, 1);
                    this.font.drawText("THE CONES", 0, "THE CONES".length(), this.screenWidth >> 1, this.screenHeight >> 4, 1);
                }
                case 5 ->
                        this.font.drawText("EVADE THE COPS", 0, "EVADE THE COPS".length(), this.screenWidth >> 1, (this.screenHeight >> 4) - 7, 1);
            }
            int counter = (15100 - this.baseTime) / 1000;
            if (15100 - this.baseTime < 0) {
                counter = -1;
            }
            switch (counter) {
                case 0 -> {
                    drawPositionBar(5 - counter);
                    if (!this.finishFlag) {
                        this.finishFlag = true;
                    }
                }
                case 1 -> {
                    drawPositionBar(5 - counter);
                }
                case 2 -> {
                    drawPositionBar(5 - counter);
                }
                case 3 -> {
                    setClipBounds(0, 0, this.screenWidth, this.screenHeight);
                    drawPositionBar(5 - counter);
                }
                case 4 -> {
                    drawPositionBar(5 - counter);
                }
                case 5 -> {
                    drawPositionBar(5 - counter);
                }
            }
        } else if (this.messageExpireTime > this.baseTime && this.gameMode == 1) {
            if (this.lastChoice != -1) {
                setClipBounds(0, 0, this.screenWidth, this.screenHeight);
                if (this.messageBlink) {
                    if ((this.messageExpireTime - this.baseTime) % 1024 > 512) {
                        int btnWidth = ((short) (this.metrics[(this.lastChoice + 1)] >> 16)) >> 1;
                        drawTile(this.lastChoice, (this.screenWidth >> 1) - btnWidth, (this.screenHeight >> 2) + 10);
                    }
                } else {
                    short width = ((short) (this.metrics[(this.lastChoice + 1)] >> 16));
                    int btnWidth = width >> 1;
                    drawTile(this.lastChoice, (this.screenWidth >> 1) - btnWidth, (this.screenHeight >> 2) + 10);
                }
            } else if (this.messageText != null) {
                setClipBounds(0, 0, this.screenWidth, this.screenHeight);
                int textX = this.screenWidth >> 1;
                int textY = 5 + ((short) (this.metrics[57] & 0xffff)) + ((short) (this.metrics[3] & 0xffff));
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
            int correction = (int) (speed * 80);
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
                correction = (int) maxCorrection;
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
}
