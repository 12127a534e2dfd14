package unnamed;
import java.util.Random;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.PolygonMode;

public final class GameScreen
  extends DataReader
  implements Runnable
{

  int checkpoint;
  int frameCount2;
  int tickCount;
  boolean paused2;
  boolean finished3;
  int flags2;
  int stateFlags;
  static final int[] speedSteps = {0, 20, 35, 50, 65, 80};

  PolygonMode polygonMode2;
  CompositingMode compositingMode;
  CompositingMode alphaMode;
  public Graphics3D graphics3D;
  float[] matrix;
  private int ghostDistance;

  boolean ready;
  int gameMode;
  int baseTime;
  private int lastDelta;
  volatile int pendingAction;
  volatile int bonus;
  private int countdownTimer;
  boolean animating;
  int cameraX;
  int boostTime;
  private int blinkTimer;
  private int blinkInterval;
  private boolean blinkOn;
  int cursorPos;
  private boolean busy3;
  int animTimer;
  int phase;
  boolean cameraLocked;
  int cameraY;
  int elapsedMs;
  int health;
  int damage;
  short[] ghostPoints;
  byte[] tileData;
  byte[] deltaB;
  byte[] cellLayer3;
  byte[] pitchTrack;
  byte[] rollTrack;
  byte[] aiBytes;
  byte[] auxBytes;
  int cellCount;
  int baseY;
  int hudState;
  int offsetX;
  int bonusTimer;
  int cameraX2;
  int ghostStart;
  int currentSegment;
  byte[] recordDx;
  byte[] dataI;
  byte[] dataJ;
  byte[] dataK;
  byte[] dataL;
  byte[] dataM;
  byte[] recordTimes;
  int hitCount;
  int mapHeight;
  int missCount;
  int anchorX;
  int anchorY;
  int anchorZ;
  int clearStep;
  int sampleY;
  int animFrames;
  short[] shortA;
  short[] shortB;
  byte[] byteA;
  byte[] byteB;
  int segmentSpan;
  int pointCount;
  int lastPosX;
  int lastPosY;
  int targetX;
  int targetY;
  Level level;
  private int actorCapacity;
  Car[] actors;
  Car[] rankedRacers;
  Car[] aiRacers;
  int checkpointIndex;

  private int elapsedTotal;
  private int splineCount;
  private int[] splineData;
  private int aiState;
  private int aiTimer;
  private int eatenCount;
  private int waypointType;
  private int waypointDistance;
  private int waypointStall;
  private Random random;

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
    if ((this.animTimer & 0x10000) == 65536) {
      if (this.baseTime > 10100) {
        this.elapsedMs++;
        if (this.elapsedMs >= 2) {
          this.elapsedMs = 0;
        }
      } else {
        this.elapsedMs = 0;
      }
      resetCameraPreset();
      this.animTimer &= 0xFFFEFFFF;
    }
    if (delta != 0) {
      int inverseDelta = 65536 / delta;
      // insertion sort of the racers by their rank key
      for (int idx = 1; idx < 5; idx++) {
        int key = this.rankedRacers[idx].rankKey;
        Car tmp = this.rankedRacers[idx];
        int pos = idx;
        while (this.rankedRacers[pos - 1].rankKey > key) {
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
        car.targetDistance = Math.abs(car.posX - car.owner.targetX) + Math.abs(car.posY - car.owner.targetY);
        if (car.favored) {
          car.targetDistance >>= 2;
        }
        car.pitch += car.spinX * step;
        car.roll += car.spinY * step;
        if (car.stage >= 2) {
          car.yaw += car.lateralSpeed * step;
        } else {
          car.yaw += car.lateralSpeed * step >> 1;
        }
        if (car.drifting) {
          car.driftX += car.spinX * step;
          car.driftYaw += car.lateralSpeed * step;
          if (Math.abs(car.driftX) > Math.abs(16777216)) {
            car.drifting = false;
            car.driftX = 0;
            car.owner.cameraLocked = false;
          } else if (Math.abs(car.driftX) > Math.abs(6553600)) {
            car.velZ -= 5000 * step >> 10;
            if (car.height < 10) {
              car.velZ = 0;
            }
          } else {
            car.height += car.velZ * step >> 10;
          }
          if (Math.abs(car.driftYaw) > Math.abs(16777216)) {
            car.drifting = false;
            car.driftYaw = 0;
            car.owner.cameraLocked = false;
          }
          if (car.roll > 1048576) {
            car.roll = 1048576;
          } else if (car.roll < -1048576) {
            car.roll = -1048576;
          }
        }
        car.applyRotation();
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
          this.actors[0].setStartNode(2);
          this.actors[0].setStartMode(2);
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
            int dx;
            int dz;
            if (!this.rankedRacers[second].disabled && this.rankedRacers[second].rideTimer <= 2000 && !this.rankedRacers[second].raceStarted && Math.abs(dx = this.rankedRacers[first].posX - this.rankedRacers[second].posX) < 4000 && Math.abs(dz = this.rankedRacers[first].posY - this.rankedRacers[second].posY) < 4000 && Math.abs(this.rankedRacers[first].posY - this.rankedRacers[second].posY) < 1000) {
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
            car.owner.baseY += step;
            int nextPos;
            while (car.pathIndex < car.owner.pointCount - 2 && (nextPos = car.owner.hudState + (car.owner.segmentSpan >> car.owner.byteB[car.pathIndex])) <= car.owner.baseY) {
              car.owner.hudState = nextPos;
              car.pathIndex++;
            }
            int segStart = car.owner.hudState;
            int seg;
            if ((seg = car.pathIndex) < car.owner.pointCount - 2) {
              int px0 = car.owner.shortA[seg] << 4;
              int py0 = car.owner.shortB[seg] << 4;
              if (seg >= 1) {
                px0 = car.owner.shortA[seg - 1] << 4;
                py0 = car.owner.shortB[seg - 1] << 4;
              }
              int px1 = car.owner.shortA[seg] << 4;
              int py1 = car.owner.shortB[seg] << 4;
              int px2 = car.owner.shortA[seg + 1] << 4;
              int py2 = car.owner.shortB[seg + 1] << 4;
              int px3 = car.owner.shortA[seg + 2] << 4;
              int py3 = car.owner.shortB[seg + 2] << 4;
              byte sh0 = 0;
              if (seg >= 1) {
                sh0 = car.owner.byteB[seg - 1];
              }
              byte sh1 = car.owner.byteB[seg];
              byte sh2 = car.owner.byteB[seg + 1];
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
              if ((frac = (car.owner.baseY - segStart << 14) / (car.owner.segmentSpan >> car.owner.byteB[seg])) > 16384) {
                frac = 16384;
              }
              int nx = dxA + car.interpolate(tx0, dx1, dx2, tx1, frac);
              int ny = dyA + car.interpolate(ty0, dy1, dy2, ty1, frac);
              car.posX = nx;
              car.posY = ny;
              car.velX = (car.posX - car.owner.lastPosX << 10) / step;
              car.velY = (car.posY - car.owner.lastPosY << 10) / step;
              car.lateralSpeed = 0;
              car.owner.lastPosX = car.posX;
              car.owner.lastPosY = car.posY;
              int fr6 = frac >> 6;
              byte ang0 = car.owner.byteA[seg];
              byte ang1;
              int angDiff;
              if ((angDiff = (ang1 = car.owner.byteA[seg + 1]) - ang0) > 128) {
                angDiff -= 256;
              } else if (angDiff < -128) {
                angDiff += 256;
              }
              car.yaw = (ang0 << 8) + angDiff * fr6;
              car.yaw <<= 8;
            }
          } else if (car.recovering) {
            // play back the recorded path
            car.owner.baseY += step;
            while (car.owner.hudState + (car.owner.auxBytes[car.pathIndex] & 0xff) < car.owner.baseY && car.pathIndex < car.owner.cellCount - 2) {
              car.owner.hudState += car.owner.auxBytes[car.pathIndex] & 0xff;
              car.owner.offsetX += car.owner.tileData[car.pathIndex];
              car.owner.bonusTimer += car.owner.deltaB[car.pathIndex];
              car.owner.cameraX2 += car.owner.cellLayer3[car.pathIndex];
              car.pathIndex++;
            }
            car.owner.currentSegment = car.pathIndex;
            if (car.pathIndex >= 1 && car.owner.auxBytes[car.pathIndex - 1] != 0 && car.owner.auxBytes[car.pathIndex] != 0 && car.owner.auxBytes[car.pathIndex + 1] != 0) {
              int segA = car.owner.hudState - (car.owner.auxBytes[car.pathIndex - 1] & 0xff);
              int segB = car.owner.hudState;
              int segC;
              int segD = (segC = car.owner.hudState + (car.owner.auxBytes[car.pathIndex] & 0xff)) + (car.owner.auxBytes[car.pathIndex + 1] & 0xff);
              int clampY;
              if ((clampY = car.owner.baseY) > segC) {
                clampY = segC;
              }
              int t0 = (clampY - segB << 14) / (segC - segB);
              int pd0 = -car.owner.tileData[car.pathIndex - 1];
              int pd1 = -car.owner.deltaB[car.pathIndex - 1];
              int pd2 = -car.owner.cellLayer3[car.pathIndex - 1];
              byte q0 = car.owner.tileData[car.pathIndex];
              byte q1 = car.owner.deltaB[car.pathIndex];
              byte q2 = car.owner.cellLayer3[car.pathIndex];
              byte q3 = car.owner.tileData[car.pathIndex + 1];
              byte q4 = car.owner.deltaB[car.pathIndex + 1];
              byte q5 = car.owner.cellLayer3[car.pathIndex + 1];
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
              car.localX += car.owner.offsetX << 5;
              car.localY += car.owner.bonusTimer << 5;
              car.localZ += car.owner.cameraX2 << 5;
              byte ba0 = car.owner.pitchTrack[car.pathIndex - 1];
              byte ba1;
              int dAng0;
              if ((dAng0 = (ba1 = car.owner.pitchTrack[car.pathIndex]) - ba0) > 128) {
                dAng0 -= 256;
              } else if (dAng0 < -128) {
                dAng0 += 256;
              }
              car.lapProgress = (ba0 << 8) + dAng0 * fr3;
              byte bb0 = car.owner.rollTrack[car.pathIndex - 1];
              byte bb1;
              int dAng1;
              if ((dAng1 = (bb1 = car.owner.rollTrack[car.pathIndex]) - bb0) > 128) {
                dAng1 -= 256;
              } else if (dAng1 < -128) {
                dAng1 += 256;
              }
              car.sideSlip = (bb0 << 8) + dAng1 * fr3;
              byte bc0 = car.owner.aiBytes[car.pathIndex - 1];
              byte bc1;
              int dAng2;
              if ((dAng2 = (bc1 = car.owner.aiBytes[car.pathIndex]) - bc0) > 128) {
                dAng2 -= 256;
              } else if (dAng2 < -128) {
                dAng2 += 256;
              }
              car.gripLevel = (bc0 << 8) + dAng2 * fr3;
              car.lapProgress <<= 8;
              car.sideSlip <<= 8;
              car.gripLevel <<= 8;
              if (car.recovering) {
                car.posX = car.localX;
                car.posY = car.localY;
                car.height = car.localZ;
                car.pitch = car.lapProgress;
                car.roll = car.sideSlip;
                car.yaw = car.gripLevel;
                int fr29 = (car.owner.baseY - segB - 8 << 14) / (segC - segB);
                int fr30 = (car.owner.baseY - segB + 8 << 14) / (segC - segB);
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
              car.localX = car.owner.tileData[car.pathIndex] << 5;
              car.localY = car.owner.deltaB[car.pathIndex] << 5;
              car.localZ = car.owner.cellLayer3[car.pathIndex] << 5;
              car.lapProgress = car.owner.pitchTrack[car.pathIndex] << 16;
              car.sideSlip = car.owner.rollTrack[car.pathIndex] << 16;
              car.gripLevel = car.owner.aiBytes[car.pathIndex] << 16;
              if (car.recovering) {
                car.posX = car.localX;
                car.posY = car.localY;
                car.height = car.localZ;
                car.pitch = car.lapProgress;
                car.roll = car.sideSlip;
                car.yaw = car.gripLevel;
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
            car.owner.mapHeight += step;
            if (car.owner.hitCount < 900) {
              if (car.owner.hitCount == 0) {
                int hc = car.owner.hitCount;
                car.owner.recordTimes[hc] = 0;
                car.owner.recordDx[hc] = 0;
                car.owner.dataI[hc] = 0;
                car.owner.dataJ[hc] = 0;
                car.owner.dataK[hc] = (byte)(car.pitch >> 16);
                car.owner.dataL[hc] = (byte)(car.roll >> 16);
                car.owner.dataM[hc] = (byte)(car.yaw >> 16);
                car.owner.anchorX = car.posX >> 5;
                car.owner.anchorY = car.posY >> 5;
                car.owner.anchorZ = car.height >> 5;
                car.owner.missCount = 0;
                car.owner.clearStep = car.posX >> 5;
                car.owner.sampleY = car.posY >> 5;
                car.owner.animFrames = car.height >> 5;
                car.owner.hitCount++;
              }
              if (car.owner.mapHeight - car.owner.missCount > 200) {
                int hc = car.owner.hitCount;
                int dt = car.owner.mapHeight - car.owner.missCount;
                int dxs = (car.posX >> 5) - car.owner.clearStep;
                int dys = (car.posY >> 5) - car.owner.sampleY;
                int dzs = (car.height >> 5) - car.owner.animFrames;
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
                  car.owner.missCount += sx;
                  car.owner.clearStep += sy;
                  car.owner.sampleY += sz;
                  car.owner.animFrames += sw;
                  if (car.owner.hitCount < 900) {
                    car.owner.recordTimes[hc] = (byte)sx;
                    car.owner.recordDx[hc] = (byte)sy;
                    car.owner.dataI[hc] = (byte)sz;
                    car.owner.dataJ[hc] = (byte)sw;
                    car.owner.dataK[hc] = (byte)(car.pitch >> 16);
                    car.owner.dataL[hc] = (byte)(car.roll >> 16);
                    car.owner.dataM[hc] = (byte)(car.yaw >> 16);
                    car.owner.hitCount++;
                    hc = car.owner.hitCount;
                  }
                  dt = car.owner.mapHeight - car.owner.missCount;
                  dxs = (car.posX >> 5) - car.owner.clearStep;
                  dys = (car.posY >> 5) - car.owner.sampleY;
                  dzs = (car.height >> 5) - car.owner.animFrames;
                }
                if (car.owner.hitCount < 900) {
                  car.owner.recordTimes[hc] = (byte)dt;
                  car.owner.recordDx[hc] = (byte)dxs;
                  car.owner.dataI[hc] = (byte)dys;
                  car.owner.dataJ[hc] = (byte)dzs;
                  car.owner.dataK[hc] = (byte)(car.pitch >> 16);
                  car.owner.dataL[hc] = (byte)(car.roll >> 16);
                  car.owner.dataM[hc] = (byte)(car.yaw >> 16);
                  car.owner.hitCount++;
                }
                car.owner.missCount = car.owner.mapHeight;
                car.owner.clearStep = car.posX >> 5;
                car.owner.sampleY = car.posY >> 5;
                car.owner.animFrames = car.height >> 5;
              }
            }
          }
        }
      }
    }

    int rx = 0;
    if (this.actors[0].hitCount < 0) {
      if ((this.actors[0].wheels[0].contactFlags & 0x100) != 0) {
        rx = 1;
        if (this.actors[0].lastForwardSpeed < this.actors[0].baseSpeed >> 1) {
          rx = 0;
        }
      }
      if (rx == 1) {
        int px = (this.random.nextInt() & 0x4000) - 8192;
        int py = (this.random.nextInt() & 0x4000) - 8192;
        for (int wi = 0; wi < 2; wi++) {
          px = this.actors[0].posX + (this.actors[0].wheels[wi].mountX + px >> 8) >> 1;
          py = this.actors[0].posY - (this.actors[0].wheels[wi].mountY + py >> 8) >> 1;
          this.actors[0].spawnParticle(4, 120, px, py, (this.actors[0].wheels[wi].mountZ >> 8) + 15);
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
            ((DataReader) this).messageText = "";
            ((DataReader) this).messageText = new StringBuffer().append(((DataReader) this).messageText).append(gain).toString();
            this.aiTimer = 0;
            this.aiState = 1;
            if (gain > 0) {
              showMessage(((DataReader) this).messageText, false);
            }
            this.eatenCount++;
          } else {
            if (this.waypointType == 0) {
              if ((this.aiState & 4) != 0) {
                if (this.actors[0].stateTime == this.baseTime) {
                  if ((this.aiState & 2) == 0) {
                    this.aiState = 8;
                  }
                } else if (this.baseTime - this.actors[0].stateTime > this.aiTimer) {
                  this.aiTimer = this.baseTime - this.actors[0].stateTime;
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
        startRace();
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
        startRace();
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
      int rx1 = (car1 = this.actors[0]).owner.random.nextInt() & 0x1;
      int ry1 = (car1.owner.random.nextInt() & 0x4000) - 8192;
      int rz1 = (car1.owner.random.nextInt() & 0x4000) - 8192;
      car1.spawnParticle(2, 250, car1.posX + (car1.wheels[rx1].mountX + ry1 >> 8) >> 1, car1.posY - (car1.wheels[rx1].mountY + rz1 >> 8) >> 1, (car1.wheels[rx1].mountZ >> 8) + 15);
    }
    this.baseTime += delta;
    this.lastDelta = delta;
    updateCameraYaw(delta);
  }
}
