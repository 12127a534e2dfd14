package unnamed;
import java.util.Random;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Mesh;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class GameScreen extends DataReader implements Runnable {
   private int screenWidth;
   private int screenHeight;
   int stage;
   int subStage;
   private boolean ready;
   boolean skipGhost;
   boolean storageFull;
   int flags2;
   private TextPainter font;
   CompositingMode compositingMode;
   boolean enabled;
   volatile int pendingAction;
   volatile int bonus;
   private int scrollStep;
   private int introTimer;
   private int delayTicks;
   private Mesh[] meshes2;
   private int[] meshData;
   private int meshCount;
   private boolean busy3;
   int animTimer;
   boolean cameraLocked;
   private int originX;
   private int averageStep;
   short[] vertexIndices;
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
   private boolean gameOver;
   byte[] auxBytes;
   int hitCount;
   int mapHeight;
   int missCount;
   int animationTick;
   public ScoreProfile board;
   ModelDescriptor level;
   int[] choices;
   private int[] aiTargets;
   Car[] actors;
   private Car ghostActor;
   private int markerCount;
   private int[] animTable;
   private int[] markerState;
   int kindDesert;
   int kindSnow;
   int kindCoast;
   int kindCity;
   int kindMountain;
   int bestIndex;
   private String[] labels;
   private Random random;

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
         this.actors[0].renderer.setPaint(this.board.tallies[i[0]]);
      } else {
         this.actors[0].renderer.setPaint(i[0]);
      }

      this.actors[0].renderer.buildModel(i[0] & 255, false, false, false);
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
            this.actors[n].renderer.setPaint(-1);
         } else {
            this.actors[n].renderer.setPaint(i[n]);
         }

         this.actors[n].renderer.buildModel(i[n] & 255, false, true, false);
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
         this.actors[n].turnRate = this.actors[n].turnRate * 13 >> 3;
         this.actors[n].rubberBand = 1000;
      }

   }

   private void loadGame() {
      try {
         int spriteId = this.level.spriteId;
         if (spriteId != -1) {
            this.animTable = super.readTable(spriteId);
            this.markerCount = super.readTableSize(spriteId);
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
            if (!profile.screen.skipGhost) {
               GameScreen owner = profile.screen;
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
                           owner.byteBuffer[n] = record[pos++];
                        }

                        for(int n = 0; n < owner.cellCount; ++n) {
                           owner.cellLayer5[n] = record[pos++];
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
                  owner.storageFull = true;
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
      this.setClip(0, 0, this.screenWidth, this.screenHeight);
      this.fillRect(0, 0, this.screenWidth, this.screenHeight, 0);
      this.drawSprite(270, 84 - (short)(super.spriteSizes[271] >> 16) >> 1, 53 - (short)(super.spriteSizes[271] & 0xffff) >> 1);
      int textY = (this.screenHeight >> 1) - 40;
      this.font.setColor(255, 255, 255);
      int frameWidth = (this.screenWidth * 205 >> 8) + 4;
      int barY = this.screenHeight - 16;
      int frameX = this.screenWidth - frameWidth >> 1;
      int barWidth = this.screenWidth * 205 >> 8;
      int fillY = barY + 1 + 1;
      int fillX = frameX + 1 + 1;
      if (316 == this.introTimer) {
         this.font.drawWrapped(this.labels[this.introTimer], 0, this.labels[this.introTimer].length(), this.screenWidth - 40, this.screenWidth >> 1, textY, 1, 0, -1, -1, 274);
      } else {
         this.font.drawWrapped(this.labels[this.introTimer], 0, this.labels[this.introTimer].length(), this.screenWidth - 40, this.screenWidth >> 1, textY, 1, 0, -1, -1);
      }

      this.font.drawText(this.labels[97], 0, this.labels[97].length(), this.screenWidth >> 1, barY - this.font.lineHeight(), 1);
      this.drawRect(frameX, barY, frameWidth, 8, 16777215);
      // progress: whole steps out of 7, plus the fraction of the current step
      int stepProgress = Math.max(0, this.bonus);
      this.drawRect(fillX, fillY, this.pendingAction * barWidth / 7 + stepProgress * barWidth / 28672, 4, 16777215);
      this.fillRect(fillX, fillY, this.pendingAction * barWidth / 7 + stepProgress * barWidth / 28672, 4, 16777215);
      if (this.pendingAction < 0) {
         ++this.pendingAction;
      }
   }

   private void startWorker() {
      this.ready = false;
      this.busy3 = false;
      this.updateGuarded();
      this.pendingAction = -1;
      this.bonus = -1;
      this.animTimer = 0;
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
         this.freeSounds();
         this.loadSound(403);
         if (super.soundVolume > 0) {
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
         this.meshCount = super.readCount(handle);
         this.meshData = new int[this.meshCount * 7];

         for(int n = 0; n < this.meshCount; ++n) {
            int minX = super.readValue(handle) << 3;
            int maxX = super.readValue(handle) << 3;
            int minY = super.readValue(handle) << 3;
            int maxY = super.readValue(handle) << 3;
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
         this.actors[0].renderer.setPaint(this.board.tallies[this.choices[0]]);
         this.ghostActor.renderer.setPaint(this.board.tallies[this.choices[0]]);
      } else {
         this.actors[0].renderer.setPaint(this.choices[0]);
      }

      this.actors[0].renderer.buildModel(this.choices[0] & 255, false, false, false);
      this.actors[0].setDifficulty(this.choices[0] & 255);
      this.actors[0].isPlayer = true;
      this.actors[0].disabled = false;
      this.actors[0].wheelRadius = 200;

      for(int n = 1; n < 6; ++n) {
         this.choices[n] = (n + this.choices[0]) % 6;
      }

      this.ghostActor.renderer.buildModel(this.choices[0], false, false, false);
      this.ghostActor.renderer.setGhost(true);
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

}
