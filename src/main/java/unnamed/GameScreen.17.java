package unnamed;

import com.ixtatec.wrc3d.WRC3D;
import java.util.Random;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.Transform;

public final class GameScreen extends BaseCanvas implements Runnable {
   int screenWidth;
   int screenHeight;
   int centerX;
   int centerY;
   private boolean soundEnabled;
   boolean renderEnabled;
   boolean needsRedraw;
   private int cheatAttempt;
   int stateFlags;
   private int[] consts2 = new int[5];
   int state;
   private boolean clockRunning;
   private boolean loaded;
   private boolean active;
   private volatile int pendingKey;
   private volatile int lastKey;
   private boolean showDebug;
   static final int[] SPEED_STEPS = {0, 20, 35, 50, 65, 80};
   private Mesh roadMesh;
   private Mesh[] trackMeshes;
   PolygonMode polygonMode;
   CompositingMode compositingMode;
   CompositingMode alphaMode;
   public Graphics3D graphics3D;
   float[] cameraParams;
   boolean raceRunning;
   int gamePhase;
   private byte cursorPos;
   private short cursorTimer;
   int viewDistance;
   volatile int pendingAction;
   volatile int bonus;
   private int lastClock;
   boolean countdownEnabled;
   int viewMode;
   int boostTime;
   private int lineCount;
   private int listOffset;
   private Image2D[] flashImages;
   private int blinkTimer;
   private int blinkInterval;
   private boolean blinkOn;
   int unlockMask;
   private int pauseChoice;
   private int lastPhase;
   private boolean busy3;
   int heldKeys;
   int hudOffset;
   int hudTop;
   Transform cameraTransform;
   boolean cameraLocked;
   int depthIndex;
   int cameraMode;
   int overlayTimer;
   private int trackNodeCount;
   private int trackSegmentCount;
   short[] trackNodes;
   byte[] surfaceMap;
   byte[] heightMap;
   byte[] objectMap;
   byte[] lightMap;
   byte[] colorMap;
   byte[] shadowMap;
   int mapWidth;
   int ghostState;
   int mapHeight;
   int mapOffsetX;
   int mapOffsetY;
   int mapScale;
   int mapRotation;
   private boolean ghostEnabled;
   byte[] ghostData;
   byte[] replayData;
   byte[] recordData;
   int resultCode;
   private int elapsedTime;
   private int startOffset;
   private int startNode;
   int startX;
   int startY;
   private int lastZ;
   public SaveData board;
   ModelDescriptor level;
   int unlockedLevel;
   int[] presetCars;
   int difficulty;
   int aiDifficulty;
   private int[] aiTargets;
   Car[] cars;
   private Car ghostCar;
   private Sprite3D[] pointerSprites;
   private Car[] extraCars;
   Car[] rankedRacers;
   Car[] aiRacers;
   int ghostTotal;
   int[] ghostPositions;
   private int splineCount;
   private int[] splineData;
   private int pointerIndex;
   int kindDesert;
   int kindSnow;
   int kindForest;
   int kindCoast;
   int kindCity;
   int kindMountain;
   int bestIndex;
   int kindRainy;
   int maxLevel;
   private int animProgress;
   private int phase3;
   private boolean catalogLoaded;
   private int languageIndex;
   private MenuGroup mainGroup;
   private MenuGroup currentMenu;
   private byte pauseState;
   private boolean suspended;
   private boolean capsLock;
   public volatile boolean nicknameReady;
   public boolean hasSave;
   public boolean busy;
   public boolean hasName;
   public boolean nameRequested;
   public String playerName;
   private int entryStart;
   private int lastKey2;
   private int keyTime;
   private int upperCount;
   private int focusIndex;
   private char currentChar2;
   private int charIndex;
   private boolean waitingNickname;
   private int entryState;
   private boolean uppercase;
   private boolean shiftOn;
   private char[] inputBuffer;
   private char[] codeBuffer;
   private Random random;
   private static boolean flag;
   private int[] cheatPrefix;
   private int[][] cheatCodes;
   private static WRC3D midlet;

   private void updateGame2(int elapsed) {
      if (!this.loaded) {
         return;
      }

      int pressedCount = 0;
      // Pressed keys: cheat-code matching first, then dispatch by screen state
      for (int bit = 1; bit != 67108864; bit <<= 1) {
         if ((bit & this.pendingKey) != 0) {
            pressedCount++;
            int key = bit;
            if (this.loaded) {
               if (this.cheatAttempt >= 1) {
                  int last = this.cheatAttempt - 1;
                  boolean matched = false;
                  int cheat = 0;
                  this.consts2[last] = key;
                  this.cheatAttempt++;

                  for (int code = 0; code < 24; code++) {
                     matched = true;
                     for (int pos = 0; pos <= last; pos++) {
                        if (this.cheatCodes[code][pos] != this.consts2[pos]) {
                           matched = false;
                           break;
                        }
                     }

                     if (matched && this.cheatCodes[code][last + 1] == -1) {
                        cheat = code;
                        break;
                     }

                     matched = false;
                  }

                  if (matched) {
                     switch (cheat) {
                        case 0:
                           this.unlockMask = 65535;
                           this.unlockedLevel = this.maxLevel;
                           this.updateMenuSelections();
                           break;
                        case 1:
                           this.board.pendingCount += 10000;
                           break;
                        case 5:
                           if ((this.stateFlags & 1) != 0) {
                              this.stateFlags &= ~1;
                           } else {
                              this.stateFlags |= 1;
                           }
                           break;
                        case 7:
                           if ((this.stateFlags & 4) != 0) {
                              this.stateFlags &= ~4;
                           } else {
                              this.stateFlags |= 4;
                           }
                           break;
                        case 8:
                           if ((this.stateFlags & 8) != 0) {
                              this.stateFlags &= ~8;
                           } else {
                              this.stateFlags |= 8;
                           }
                           break;
                        case 9:
                           if ((this.stateFlags & 2) != 0) {
                              this.stateFlags &= ~2;
                           } else {
                              this.stateFlags |= 2;
                           }
                           break;
                        case 11:
                           this.showDebug = !this.showDebug;
                           break;
                        case 12:
                           if (this.level.width != 7) {
                              this.cars[0].applyHit(500000000, this.cars[0]);
                           }
                           break;
                        case 13:
                           this.difficulty = 0;
                           this.aiDifficulty = 0;
                           this.cars[0].setDifficulty(this.board.selectedCar);
                           break;
                        case 14:
                           this.difficulty = 3;
                           this.aiDifficulty = 3;
                           this.cars[0].setDifficulty(this.board.selectedCar);
                           break;
                        case 15:
                           this.difficulty = 6;
                           this.aiDifficulty = 6;
                           this.cars[0].setDifficulty(this.board.selectedCar);
                           break;
                        case 16:
                           this.difficulty = 9;
                           this.aiDifficulty = 9;
                           this.cars[0].setDifficulty(this.board.selectedCar);
                           break;
                        case 18:
                           if ((this.stateFlags & 0x20) != 0) {
                              this.stateFlags &= ~0x20;
                           } else {
                              this.stateFlags |= 0x20;
                           }
                           break;
                        case 19:
                           if ((this.stateFlags & 0x40) != 0) {
                              this.stateFlags &= ~0x40;
                           } else {
                              this.stateFlags |= 0x40;
                           }

                           if ((this.state & 0x2000) != 0) {
                              this.handleKey(cheat);
                           }
                           break;
                        case 20:
                           if ((this.stateFlags & 0x80) != 0) {
                              this.stateFlags &= ~0x80;
                           } else {
                              this.stateFlags |= 0x80;
                           }

                           if ((this.state & 0x2000) != 0) {
                              this.handleKey(cheat);
                           }
                           break;
                        case 21:
                           if ((this.stateFlags & 0x100) != 0) {
                              this.stateFlags &= ~0x100;
                           } else {
                              this.stateFlags |= 0x100;
                           }

                           if ((this.state & 0x2000) != 0) {
                              this.handleKey(cheat);
                           }
                           break;
                        case 22:
                           if ((this.stateFlags & 0x200) != 0) {
                              this.stateFlags &= ~0x200;
                           } else {
                              this.stateFlags |= 0x200;
                           }

                           if ((this.state & 0x2000) != 0) {
                              this.handleKey(cheat);
                           }
                           break;
                        case 23:
                           this.level.angle += 5000;
                           break;
                        default:
                           if ((this.state & 0x2000) != 0) {
                              this.handleKey(cheat);
                           } else if ((this.state & 0x1000) != 0) {
                              if (cheat == 17) {
                                 for (int n = 0; n < 15; n++) {
                                    this.board.nameBuffer[n] = '\0';
                                 }

                                 this.board.clear();
                              }
                           }
                     }

                     this.cheatAttempt = 0;
                     continue;
                  }

                  if (last >= 4) {
                     this.cheatAttempt = 0;
                  }
               } else if (key == this.cheatPrefix[this.cheatAttempt]) {
                  this.cheatAttempt++;
               } else {
                  this.cheatAttempt = 0;
               }

               if ((this.state & 0x2000) != 0) {
                  this.handleRaceKey(key);
               } else if (pressedCount == 1) {
                  if ((this.state & 0x1000) != 0) {
                     this.handleKeys(key);
                  } else if ((this.state & 0x4000) != 0) {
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
                              if (this.board.tries > 0) {
                                 this.credits = this.board.tries;
                              } else {
                                 this.credits = 2;
                                 this.board.tries = 2;
                                 this.board.clear();
                              }

                              this.soundEnabled = true;
                              this.animProgress = 0;
                              this.clock = 0;
                              this.phase3++;
                           } else if ((key & 0x40) == 64) {
                              this.credits = 0;
                              this.animProgress = 0;
                              this.clock = 0;
                              this.clock = 0;
                              this.phase3++;
                              this.soundEnabled = false;
                              this.board.tries = 0;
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
            if (this.loaded && this.active) {
               if ((this.state & 0x2000) != 0) {
                  if (this.gamePhase == 1) {
                     this.heldKeys &= ~bit;
                     this.cursorPos = 0;
                     this.cursorTimer = 0;
                  }
               } else if ((this.state & 0x1000) != 0) {
                  this.cursorPos = 0;
                  this.cursorTimer = 0;
               }
            }
         }
      }

      this.lastKey = 0;
      if (this.clockRunning) {
         this.clock += elapsed;
      }

      if ((this.state & 0x2000) != 0) {
         if (this.gamePhase == 1) {
            this.updateRace(elapsed);
         } else if (this.gamePhase == 2) {
            // Race loading runs one step per frame
            if (this.pendingAction >= 0) {
               if (this.pendingAction < 7) {
                  switch (this.pendingAction) {
                     case 0:
                        this.level.speed = 0;
                        this.elapsedTime = 0;

                        try {
                           this.loadMesh(this.level.meshId);
                           this.startTimer(this.level.modelId, false);
                           if (this.level.width == 7 && this.presetCars[0] >= 0) {
                              this.aiTargets[0] = this.presetCars[0];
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

                           this.loadVertexData(this.level.bestLapIndex);
                           String name = this.level.modelName;
                           if (this.level.modelName != null) {
                              this.trackMeshes = this.loadMeshes(name, 5);
                              if (this.trackMeshes == null) {
                              }
                              break;
                           }

                           this.trackMeshes = null;
                           break;
                        } catch (Exception e1) {
                           e1.printStackTrace();
                           break;
                        }
                     case 1:
                        try {
                           this.raceRunning = false;
                           this.cameraMode = 2;
                           this.level.checkpoint = 0;
                           this.cameraMode = 0;
                           this.resetCameraPreset();
                           this.loadLevel(this.level.startX, this.level.startY);
                           this.startX = this.trackNodes[this.startNode * 5] << 4;
                           this.startY = this.trackNodes[this.startNode * 5 + 1] << 4;
                           this.lastZ = 0;
                           this.depthIndex = 4194304;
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
                              this.pointerSprites[n] = new Sprite3D(false, image2D, appearance);
                           }

                           this.flashImages = new Image2D[2];
                           this.flashImages[0] = this.createImage2D("a_flash1.png");
                           this.flashImages[1] = this.createImage2D("a_flash2.png");
                           this.blinkTimer = 0;
                           this.blinkInterval = 0;
                           this.blinkOn = false;
                           this.lastClock = 0;

                           for (int n = 0; n < 4; n++) {
                              this.cars[n] = new Car(this);
                           }

                           for (int n = 0; n < 1; n++) {
                              this.extraCars[0] = new Car(this);
                           }

                           this.rankedRacers = new Car[6];
                           this.aiRacers = new Car[6];

                           for (int n = 0; n < 1; n++) {
                              this.extraCars[0].reset(-20);
                              this.extraCars[0].setTrack(this.trackNodes, this.trackNodeCount, this.trackSegmentCount);
                              this.extraCars[0].findNearestNode();
                              this.extraCars[0].disabled = true;
                              this.extraCars[0].retired = true;
                              this.extraCars[0].setDifficulty(-2);
                              this.extraCars[0].minWidth = 100;
                              this.extraCars[0].maxWidth = 100;
                              this.extraCars[0].shoulderWidth = 100;
                              this.extraCars[0].edgeWidth = 100;
                              this.extraCars[0].wheelRadius = 100;
                              this.extraCars[0].raceStarted = true;
                           }

                           if (this.level.subKind != null && this.level.subKindId != -1) {
                              this.loadModel(this.level.subKind, this.level.subKindId);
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
                        int dirX = -FixedMath.cos(this.cars[0].angle >> 8);
                        int dirY = -FixedMath.sin(this.cars[0].angle >> 8);
                        int sideAngle = this.cars[0].angle + 4194304;
                        int sideX = -FixedMath.cos(sideAngle >> 8);
                        int sideY = -FixedMath.sin(sideAngle >> 8);

                        for (int n = 0; n < 1; n++) {
                           int offsetX = dirX >> 14;
                           int offsetY = dirY >> 14;
                           if (this.level.speed == 0) {
                              int frontX = this.cars[0].trackNodes[10] << 4;
                              int frontY = this.cars[0].trackNodes[11] << 4;
                              int backX = this.cars[0].trackNodes[5] << 4;
                              int backY = this.cars[0].trackNodes[6] << 4;
                              int dx = frontX - backX;
                              int dy = frontY - backY;
                              float length = FixedMath.sqrt((float)(dx * dx + dy * dy));
                              float stepX = dx / length * 7000.0F;
                              float stepY = dy / length * 7000.0F;
                              this.cars[0].posX = frontX - (int)stepX;
                              this.cars[0].posY = frontY - (int)stepY;
                           } else {
                              this.cars[0].posX = this.cars[0].trackNodes[10] << 4;
                              this.cars[0].posY = this.cars[0].trackNodes[11] << 4;
                           }

                           this.cars[0].height = 0;
                           this.cars[0].posX += offsetX;
                           this.cars[0].posY += offsetY;
                           this.cars[0].posX += sideX * -600 >> 14;
                           this.cars[0].posY += sideY * -600 >> 14;
                           this.cars[0].findNearestNode();
                        }

                        this.depthIndex = this.cars[0].angle;
                        int firstX = this.cars[0].trackNodes[0] << 4;
                        int lastX = this.cars[0].trackNodes[(this.cars[0].nodeCount - 1) * 5] << 4;
                        Math.abs(lastX - firstX);
                        break;
                     case 5:
                        for (int n = 0; n < 4; n++) {
                           this.rankedRacers[n] = this.cars[n];
                        }

                        this.rankedRacers[4] = this.ghostCar;

                        for (int n = 0; n < 1; n++) {
                           this.rankedRacers[5] = this.extraCars[0];
                        }

                        for (int n = 0; n < 4; n++) {
                           this.aiRacers[n] = this.cars[n];
                        }

                        this.aiRacers[4] = this.ghostCar;

                        for (int n = 0; n < 1; n++) {
                           this.aiRacers[5] = this.extraCars[0];
                        }

                        for (int pass = 0; pass < 2; pass++) {
                           for (int n = 0; n < 4; n++) {
                              this.cars[n].simulate(elapsed, 1310);
                           }

                           for (int n = 0; n < 4; n++) {
                              this.cars[n].velX = 0;
                              this.cars[n].velY = 0;
                              this.cars[n].velZ = 0;
                           }

                           for (int n = 1; n < 4; n++) {
                              this.cars[0].collide(this.cars[n], elapsed, 1310);
                           }

                           for (int n = 0; n < 4; n++) {
                              this.cars[n].integrate(elapsed, 1310);
                           }
                        }

                        this.updateFlashEffect(100);
                        this.updateCamera();
                        if (this.ghostEnabled && this.level.width == 7) {
                           this.ghostCar.buildSpline();
                           this.ghostState = 1;
                        }
                        break;
                     case 6:
                        switch (this.level.modelId) {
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
                           this.countdownEnabled = true;
                           break;
                        }

                        this.countdownEnabled = false;
                        break;
                     default:
                        break;
                  }

                  this.pendingAction++;
                  this.bonus = -1;
               } else {
                  this.setState(1);
                  if (this.credits > 0 && !this.busy3 && this.level.speed == 0) {
                     this.stopAll(true);
                  }
               }
            }
         } else if (this.gamePhase == 3) {
            if (this.pauseChoice != 0 && this.pauseState != 4) {
               if (this.pauseChoice == 1) {
                  if (!flag) {
                     flag = true;
                     this.showMessage(100);
                  } else {
                     flag = false;
                     this.cars[0].boostTimer = 0;
                     this.overlayTimer = 0;
                     this.level.speed = 0;
                     this.loadDefaults();
                     this.currentMenu = this.mainGroup;
                     this.setState2(4097);
                     this.pendingKey = 0;
                     this.lastKey = 0;
                  }
               } else if (this.pauseChoice == 3) {
                  this.loadDefaults();
                  this.restartLevel();
               } else if (this.pauseChoice == 2) {
                  this.loadDefaults();
                  this.gamePhase = this.lastPhase;
                  if (this.credits > 0) {
                     this.stopAll(false);
                  }
               } else {
                  this.pauseChoice = 0;
               }
            }
         } else if (this.gamePhase != 4 && this.gamePhase != 5 && this.gamePhase != 6) {
            if (this.gamePhase == 7) {
               this.setState(0);
            }
         } else {
            this.updatePhysics(elapsed);
         }
      } else if ((this.state & 0x1000) != 0) {
         this.updateGame(elapsed);
      } else if ((this.state & 0x4000) != 0) {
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
                        this.nameRequested = true;

                        for (int n = 0; n < 15; n++) {
                           if (this.board.nameBuffer[n] != '\0') {
                              saved = true;
                              break;
                           }
                        }

                        if (!saved) {
                           this.hasName = false;
                           this.nicknameReady = false;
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
                     } else if (!this.nameRequested) {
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

                     if (this.waitingNickname && this.nicknameReady) {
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
}
