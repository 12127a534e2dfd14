package unnamed;
import java.util.Random;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Transform;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class GameScreen extends BaseCanvas implements Runnable
{
  int clipX;
  int clipY;
  int clipWidth;
  int clipHeight;
  private boolean dirty;
  boolean ready;
  boolean storeFull;
  int flags2;
  int stateFlags;
  // Championship points for finishing positions 1 to 6
  private static int[] scoreLookup = {-1, 10, 8, 6, 5, 4, 3};
  CompositingMode compositingMode;
  private int ghostDistance;
  boolean animating;
  int gameMode;
  int baseTime;
  private int raceTicks;
  volatile int pendingAction;
  private int bestTimeMs;
  boolean paused;
  private int introStage;
  private int idleTimer;
  int animTimer;
  Transform cameraTransform;
  boolean cameraLocked;
  int damage;
  private int originX;
  private int pathLengthAlt;
  private int averageStep;
  short[] vertexIndices;
  private short[] pathPointsAlt;
  byte[] ghostData1;
  byte[] ghostData2;
  byte[] ghostData3;
  byte[] ghostData4;
  byte[] ghostData5;
  byte[] ghostData6;
  byte[] ghostData7;
  int ghostFrameCount;
  int baseY;
  int hudState;
  int offsetX;
  int bonusTimer;
  int cameraX2;
  int bestA;
  int bestB;
  int bestC;
  byte[] extraData;
  int hitCount;
  int mapHeight;
  int missCount;
  int animationTick;
  Triangulation collisionMap;
  private RenderState renderBufferA;
  public ScoreProfile board;
  ModelDescriptor level;
  int cachedIndex;
  private int scoreOffset;
  int[] levelScores;
  int[] slotScores;
  int[] totalCost;
  int[] cellValues;
  private int[] rankOrder;
  int[] levelTimers;
  int[] levelOrder;
  private int[] aiTargets;
  private int actorCapacity;
  Car[] actors;
  private int[] checkpointIndices;
  private int lastHitTime;
  int ghostTotal;
  int[] ghostPositions;
  private int eatenCount;
  private int bestScoreSaved;
  private int frameCount2;
  int levelCount;
  private TreeNode idlePhase;
  private TreeNode firstScreen;
  private TreeNode currentMenu;
  private boolean busy4;
  private int gameState;
  public boolean attractMode;
  public boolean busy;
  private int errorCode;
  private int errorSub;
  private boolean hasNotice;
  private boolean actionPending;
  private Random random;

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
        this.animTimer = 0;
        this.raceTicks = 0;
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
        this.unloadResource(270, false);
        this.unloadResource(230, false);
        this.unloadResource(246, false);
        this.unloadResource(234, false);
        this.unloadResource(166, false);
        this.animTimer = 0;
        this.subState = 0;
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
          this.unloadResource(148, false);
          this.unloadResource(254, false);
          this.unloadResource(166, false);
          this.unloadResource(262, false);
          this.unloadResource(258, false);
          this.unloadResource(174, false);
          this.unloadResource(270, false);
          this.unloadResource(200, false);
          this.unloadResource(196, false);
          this.unloadResource(204, false);
          this.unloadResource(212, false);
          this.unloadResource(224, false);
          this.unloadResource(192, false);
          this.unloadResource(188, false);
          this.unloadResource(184, false);
        }
        catch (Exception e) {}

        this.dirty = true;
        this.subState = 0;
        this.introStage = 0;
        this.animTimer = 0;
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
                      this.slotScores[i14] += scoreLookup[i16];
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
                    byte[] data = new byte[size = 24 + profile.game.ghostFrameCount * 7];
                    int pos = 0;
                    profile.writeInt(data, 1, 0);
                    pos += 4;
                    profile.writeInt(data, profile.game.ghostFrameCount, 4);
                    pos += 4;
                    profile.writeInt(data, profile.game.baseY, 8);
                    pos += 4;
                    profile.writeInt(data, profile.game.bestA, 12);
                    pos += 4;
                    profile.writeInt(data, profile.game.bestB, 16);
                    pos += 4;
                    profile.writeInt(data, profile.game.bestC, 20);
                    pos += 4;

                    for (int i17 = 0; i17 < profile.game.ghostFrameCount; i17++)
                    {
                      data[pos++] = profile.game.ghostData1[i17];
                    }

                    for (int i17 = 0; i17 < profile.game.ghostFrameCount; i17++)
                    {
                      data[pos++] = profile.game.ghostData2[i17];
                    }

                    for (int i17 = 0; i17 < profile.game.ghostFrameCount; i17++)
                    {
                      data[pos++] = profile.game.ghostData3[i17];
                    }

                    for (int i17 = 0; i17 < profile.game.ghostFrameCount; i17++)
                    {
                      data[pos++] = profile.game.ghostData4[i17];
                    }

                    for (int i17 = 0; i17 < profile.game.ghostFrameCount; i17++)
                    {
                      data[pos++] = profile.game.ghostData5[i17];
                    }

                    for (int i17 = 0; i17 < profile.game.ghostFrameCount; i17++)
                    {
                      data[pos++] = profile.game.ghostData6[i17];
                    }

                    for (int i17 = 0; i17 < profile.game.ghostFrameCount; i17++)
                    {
                      data[pos++] = profile.game.ghostData7[i17];
                    }

                    store.addRecord(data, 0, size);
                  }

                  profile.game.storeFull = false;
                }
                catch (RecordStoreFullException e)
                {
                  profile.game.storeFull = true;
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
          this.stopSound();
          this.loadSound(409);

          if (this.soundVolume > 0)
          {
            this.playSound(409, false);
          }
        }
        else
        {
          this.stopSound();
          this.loadSound(400);

          if (this.soundVolume > 0)
          {
            this.playSound(400, false);
          }
        }

        this.bestScoreSaved = 0;

        if ((this.gameMode != 5) && (this.gameMode != 6) && ((!this.busy) || (!this.attractMode)))
        {
          this.bestScoreSaved = 0;
          int rank;

          if ((rank = this.board.rankOf(this.level.typeId, this.bestTimeMs)) >= 0)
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

            if ((this.level.width == 7) && ((!this.busy) || (this.attractMode)))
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

          if (!this.attractMode)
          {
            this.hasNotice = true;
          }

          if (this.level.width == 7)
          {
            this.errorCode = this.board.mark;

            if (!this.attractMode)
            {
              this.actionPending = true;
            }
          }
        }

        this.board.clear();

        if (this.gameMode == 6)
        {
          this.subState = 0;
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
    this.ghostDistance = (int)FixedMath.sqrt((float)(n17 * n17 + n18 * n18));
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

}
