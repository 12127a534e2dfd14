package unnamed;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class ScoreProfile
{
    final GameScreen game;

    public int level;
    public int pendingCount;
    public int tries;
    public int mode;
    public int statA;
    public int statB;
    public int statC;
    public int mark;
    public int nothing;

    public int[] flags;
    public int[][] times;
    public char[][][] holders;

    public char[] nameBuffer;
    public char[] currentName;
    public char[] lastName;

    public int[] scores;
    public char[][] scoreNames;

    private int[] slotsA;
    private int[] slotsB;
    private int[] bestA;
    private int[] countA;
    private int[] bestB;

    public int[][] tallies;

    public ScoreProfile(GameScreen aGame)
    {
        tallies = new int[6][5];
        flags = new int[16];
        times = new int[16][5];
        holders = new char[16][5][9];
        nameBuffer = new char[15];
        currentName = new char[9];
        lastName = new char[9];
        scores = new int[5];
        scoreNames = new char[5][9];
        slotsA = new int[4];
        slotsB = new int[4];
        bestA = new int[4];
        countA = new int[4];
        bestB = new int[4];
        game = aGame;
        game.initScreenIds();
        game.choices = new int[6];
        game.slotScores = new int[6 * game.levelCount];
        game.totalCost = new int[6];
        game.levelScores = new int[game.levelCount];
        game.levelTimers = new int[6];
        game.levelOrder = new int[6];
        game.cellValues = new int[game.levelCount * 6];

        reset();
    }

    public final void setDefaultScores()
    {
        for (int j = 0; j < 5; j++)
        {
            for (int i1 = 0; i1 < 9; i1++)
            {
                scoreNames[j][i1] = '\0';
            }
        }

        scores[0] = 250000;
        scores[1] = 200000;
        scores[2] = 150000;
        scores[3] = 100000;
        scores[4] = 50000;

        scoreNames[0][0] = 'J';
        scoreNames[0][1] = 'I';
        scoreNames[0][2] = 'M';
        scoreNames[1][0] = 'P';
        scoreNames[1][1] = 'A';
        scoreNames[1][2] = 'U';
        scoreNames[1][3] = 'L';
        scoreNames[2][0] = 'B';
        scoreNames[2][1] = 'E';
        scoreNames[2][2] = 'N';
        scoreNames[3][0] = 'J';
        scoreNames[3][1] = 'O';
        scoreNames[3][2] = 'N';
        scoreNames[3][3] = 'W';
        scoreNames[4][0] = 'T';
        scoreNames[4][1] = 'A';
        scoreNames[4][2] = 'O';
    }

    public final void setDefaultEntries(int idx)
    {
        int[][] defaultEntryNames =
        {
            new int[]
            {
                74, 73, 77, -1
            },
            new int[]
            {
                80, 65, 85, 76, -1
            },
            new int[]
            {
                66, 69, 78, -1
            },
            new int[]
            {
                74, 79, 78, 87, -1
            },
            new int[]
            {
                84, 65, 79, -1
            },
            new int[]
            {
                80, 84, 79, 76, 69, 77, 89, -1
            },
            new int[]
            {
                65, 68, 65, 77, -1
            },
            new int[]
            {
                80, 65, 84, 82, 73, 67, 75, -1
            },
            new int[]
            {
                82, 79, 82, 89, -1
            },
            new int[]
            {
                77, 73, 67, 75, -1
            },
            new int[]
            {
                68, 65, 82, 67, 89, -1
            }
        };
        // bit mask of names already used for this entry table
        int used = 0;
        for (int j = 0; j < 5; j++)
        {
            times[idx][j] = 59999998;
            boolean flag = true;
            int l = 0;
            while (flag)
            {
                int k = game.nextRandom();
                k &= 0xf;
                if (k > 10)
                {
                    k = 10;
                }
                if ((used & 1 << k) == 0 || l > 10)
                {
                    used |= 1 << k;
                    flag = false;
                    for (int k1 = 0; k1 < 9; k1++)
                    {
                        holders[idx][j][k1] = '\0';
                    }

                    int i1 = 0;
                    while (defaultEntryNames[k][i1] != -1)
                    {
                        holders[idx][j][i1] = (char) defaultEntryNames[k][i1];
                        i1++;
                    }
                }
                l++;
            }
        }

    }

    void reset()
    {
        int j;
        
        for (int i = 0; i < 16; i++)
        {
            flags[i] = 0;
        }


        {
            game.cursorPos = 0;
        }


        {
            game.cachedIndex = 0;
        }


        {
            game.currentPosition = 0;
        }


        {
            game.itemCursor = 0;
        }

        for (j = 0; j < 16; j++)
        {
            for (int k = 0; k < 5; k++)
            {
                times[j][k] = 59999999;
                for (int l = 0; l < 9; l++)
                {
                    holders[j][k][l] = '\0';
                }
            }

        }

        for (j = 0; j < 5; j++)
        {
            scores[j] = 0;
            for (int i1 = 0; i1 < 9; i1++)
            {
                scoreNames[j][i1] = '\0';
            }

        }

        for (j = 0; j < 6; j++)
        {
            game.choices[j] = 0;
            game.levelTimers[j] = 0;
            game.levelOrder[j] = j;
        }

        for (j = 0; j < game.levelCount; j++)
        {
            game.levelScores[j] = 0;
        }

        for (j = 0; j < game.levelCount * 6; j++)
        {
            game.cellValues[j] = -1;
            game.slotScores[j] = 0;
        }

        for (j = 0; j < 4; j++)
        {
            slotsA[j] = 0;
            slotsB[j] = 0;
        }

        mode = 0;
        statA = 0;
        statB = 0;
        tries = 0;
        pendingCount = 0;
        mark = 0;
        nothing = 0;
        for (j = 0; j < 15; j++)
        {
            nameBuffer[j] = '\0';
        }

        for (j = 0; j < 9; j++)
        {
            currentName[j] = '\0';
            lastName[j] = '\0';
        }

        for (j = 0; j < 4; j++)
        {
            bestA[j] = 59999999;
            countA[j] = 0;
            bestB[j] = 59999999;
        }

        setDefaultScores();
        for (j = 0; j < 16; j++)
        {
            setDefaultEntries(j);
        }

        for (j = 0; j < game.levelCount; j++)
        {
            if (j == 0)
            {
                times[j][0] = game.toMillis(1, 19, 64);
                times[j][1] = game.toMillis(1, 21, 8);
                times[j][2] = game.toMillis(1, 27, 32);
                times[j][3] = game.toMillis(1, 29, 76);
                times[j][4] = game.toMillis(1, 34, 0);
            }
            else if (j == game.kindDesert)
            {
                times[j][0] = game.toMillis(1, 20, 81);
                times[j][1] = game.toMillis(1, 28, 11);
                times[j][2] = game.toMillis(1, 35, 65);
                times[j][3] = game.toMillis(1, 43, 0);
                times[j][4] = game.toMillis(1, 50, 24);
            }
            else if (j == game.kindSnow)
            {
                times[j][0] = game.toMillis(2, 17, 0);
                times[j][1] = game.toMillis(2, 22, 11);
                times[j][2] = game.toMillis(2, 28, 65);
                times[j][3] = game.toMillis(2, 32, 0);
                times[j][4] = game.toMillis(2, 38, 24);
            }
            else if (j == game.kindForest)
            {
                times[j][0] = game.toMillis(1, 58, 10);
                times[j][1] = game.toMillis(2, 1, 2);
                times[j][2] = game.toMillis(2, 3, 0);
                times[j][3] = game.toMillis(2, 11, 12);
                times[j][4] = game.toMillis(2, 19, 45);
            }
            else if (j == game.kindCoast)
            {
                times[j][0] = game.toMillis(1, 57, 0);
                times[j][1] = game.toMillis(2, 1, 2);
                times[j][2] = game.toMillis(2, 6, 0);
                times[j][3] = game.toMillis(2, 11, 12);
                times[j][4] = game.toMillis(2, 16, 45);
            }
            else if (j == game.kindCity)
            {
                times[j][0] = game.toMillis(1, 59, 89);
                times[j][1] = game.toMillis(2, 2, 41);
                times[j][2] = game.toMillis(2, 5, 45);
                times[j][3] = game.toMillis(2, 9, 44);
                times[j][4] = game.toMillis(2, 15, 1);
            }
            else if (j == game.kindMountain)
            {
                times[j][0] = game.toMillis(1, 39, 3);
                times[j][1] = game.toMillis(1, 41, 2);
                times[j][2] = game.toMillis(2, 43, 0);
                times[j][3] = game.toMillis(2, 46, 12);
                times[j][4] = game.toMillis(2, 49, 45);
            }
            else if (j == game.bestIndex)
            {
                times[j][0] = game.toMillis(2, 36, 3);
                times[j][1] = game.toMillis(2, 42, 36);
                times[j][2] = game.toMillis(2, 48, 64);
                times[j][3] = game.toMillis(2, 53, 48);
                times[j][4] = game.toMillis(2, 59, 76);
            }
            else if (j == 0)
            {
                times[j][0] = game.toMillis(2, 40, 0);
                times[j][1] = game.toMillis(2, 45, 0);
                times[j][2] = game.toMillis(2, 50, 0);
                times[j][3] = game.toMillis(2, 55, 0);
                times[j][4] = game.toMillis(3, 0, 0);
            }
            else if (j == 0)
            {
                times[j][0] = game.toMillis(2, 40, 0);
                times[j][1] = game.toMillis(2, 45, 0);
                times[j][2] = game.toMillis(2, 50, 0);
                times[j][3] = game.toMillis(2, 55, 0);
                times[j][4] = game.toMillis(3, 0, 0);
            }
            else if (j == 0)
            {
                times[j][0] = game.toMillis(2, 40, 0);
                times[j][1] = game.toMillis(2, 45, 0);
                times[j][2] = game.toMillis(2, 50, 0);
                times[j][3] = game.toMillis(2, 55, 0);
                times[j][4] = game.toMillis(3, 0, 0);
            }
            else if (j == 0)
            {
                times[j][0] = game.toMillis(2, 40, 0);
                times[j][1] = game.toMillis(2, 45, 0);
                times[j][2] = game.toMillis(2, 50, 0);
                times[j][3] = game.toMillis(2, 55, 0);
                times[j][4] = game.toMillis(3, 0, 0);
            }
            else if (j == 0)
            {
                times[j][0] = game.toMillis(2, 40, 0);
                times[j][1] = game.toMillis(2, 45, 0);
                times[j][2] = game.toMillis(2, 50, 0);
                times[j][3] = game.toMillis(2, 55, 0);
                times[j][4] = game.toMillis(3, 0, 0);
            }
            else if (j == 0)
            {
                times[j][0] = game.toMillis(2, 40, 0);
                times[j][1] = game.toMillis(2, 45, 0);
                times[j][2] = game.toMillis(2, 50, 0);
                times[j][3] = game.toMillis(2, 55, 0);
                times[j][4] = game.toMillis(3, 0, 0);
            }
            else if (j == 0)
            {
                times[j][0] = game.toMillis(2, 40, 0);
                times[j][1] = game.toMillis(2, 45, 0);
                times[j][2] = game.toMillis(2, 50, 0);
                times[j][3] = game.toMillis(2, 55, 0);
                times[j][4] = game.toMillis(3, 0, 0);
            }
        }

        game.resetTables();
        game.resetCursor();
    }

    public final int addScore(int i, String name)
    {
        for (int j = 0; j < 5; j++)
        {
            if (i > scores[j])
            {
                for (int k = 4; k > j; k--)
                {
                    scores[k] = scores[k - 1];
                    for (int l = 0; l < 9; l++)
                    {
                        scoreNames[k][l] = scoreNames[k - 1][l];
                    }

                }

                scores[j] = i;
                for (int i1 = 0; i1 < 9; i1++)
                {
                    scoreNames[j][i1] = '\0';
                }

                for (int j1 = 0; j1 < name.length(); j1++)
                {
                    scoreNames[j][j1] = name.charAt(j1);
                }

                return j;
            }
        }

        return -1;
    }

    public final int rankOf(int i, int j)
    {
        for (int k = 0; k < 5; k++)
        {
            if (j < times[i][k])
            {
                return k;
            }
        }

        return -1;
    }

    public final int addTime(int i, int j, String name)
    {
        for (int k = 0; k < 5; k++)
        {
            if (j < times[i][k])
            {
                for (int l = 4; l > k; l--)
                {
                    times[i][l] = times[i][l - 1];
                    for (int i1 = 0; i1 < 9; i1++)
                    {
                        holders[i][l][i1] = holders[i][l - 1][i1];
                    }

                }

                times[i][k] = j;
                int j1;
                if ((j1 = name.length()) > 9)
                {
                    j1 = 9;
                }
                for (int k1 = 0; k1 < 9; k1++)
                {
                    holders[i][k][k1] = '\0';
                }

                for (int l1 = 0; l1 < j1; l1++)
                {
                    holders[i][k][l1] = name.charAt(l1);
                }

                clear();
                return k;
            }
        }

        return -1;
    }

    public final void writeInt(byte[] out, int i, int off)
    {
        out[off + 0] = (byte) (i >> 24);
        out[off + 1] = (byte) (i >> 16);
        out[off + 2] = (byte) (i >> 8);
        out[off + 3] = (byte) i;
    }

    public final int readInt(byte buf[], int off)
    {
        int i = (buf[off + 0] << 24 | (buf[off + 1] & 0xff) << 16 | (buf[off + 2] & 0xff) << 8 | buf[off + 3] & 0xff);
        return i;
    }

    private void writeShort(byte[] out, int i, int off)
    {
        out[off + 0] = (byte) (i >> 8);
        out[off + 1] = (byte) i;
    }

    private int readShort(byte buf[], int off)
    {
        int i = (buf[off + 0] << 8 | buf[off + 1] & 0xff);
        return i;
    }

    private void save(boolean flag)
    {
        RecordStore rs = null;
        boolean failed = false;
        try
        {
            rs = RecordStore.openRecordStore("FFF_profile", true);
            if (rs.getNumRecords() != 1)
            {
                if (rs.getNumRecords() > 0)
                {
                    rs.closeRecordStore();
                    RecordStore.deleteRecordStore("FFF_profile");
                    rs = RecordStore.openRecordStore("FFF_profile", true);
                }
                if (flag)
                {
                    reset();
                    {
                        level = 0;
                    }
                }
                byte buf[] = new byte[2497];
                
                int off = 0;
                buf[off++] = (byte) 51;
                writeInt(buf, game.cursorPos, off);
                off += 4;
                
                int i;
                for (i = 0; i < 6 * game.levelCount; i++)
                {
                    writeInt(buf, game.cellValues[i], off);
                    off += 4;
                }

                while (i < 96)
                {
                    writeInt(buf, 0, off);
                    off += 4;
                    i++;
                }

                for (i = 0; i < game.levelCount; i++)
                {
                    writeInt(buf, game.levelScores[i], off);
                    off += 4;
                }

                while (i < 16)
                {
                    writeInt(buf, 0, off);
                    off += 4;
                    i++;
                }

                for (i = 0; i < 6; i++)
                {
                    writeInt(buf, game.choices[i], off);
                    off += 4;
                }

                writeInt(buf, game.cachedIndex, off);
                off += 4;
                writeInt(buf, game.currentPosition, off);
                off += 4;
                writeInt(buf, game.itemCursor, off);
                off += 4;
                writeInt(buf, mode, off);
                off += 4;
                for (i = 0; i < 16; i++)
                {
                    for (int j = 0; j < 5; j++)
                    {
                        writeInt(buf, times[i][j], off);
                        off += 4;
                        for (int l = 0; l < 9; l++)
                        {
                            writeShort(buf, holders[i][j][l], off);
                            off += 2;
                        }

                    }

                }

                for (i = 0; i < 5; i++)
                {
                    writeInt(buf, scores[i], off);
                    off += 4;
                    for (int k = 0; k < 9; k++)
                    {
                        writeShort(buf, scoreNames[i][k], off);
                        off += 2;
                    }

                }

                writeInt(buf, mark, off);
                off += 4;
                writeShort(buf, level, off);
                off += 2;
                writeInt(buf, nothing, off);
                off += 4;
                for (i = 0; i < 15; i++)
                {
                    writeShort(buf, nameBuffer[i], off);
                    off += 2;
                }

                for (i = 0; i < 9; i++)
                {
                    writeShort(buf, lastName[i], off);
                    off += 2;
                }

                writeInt(buf, statA, off);
                off += 4;
                writeInt(buf, statB, off);
                off += 4;
                writeInt(buf, statC, off);
                off += 4;
                for (i = 0; i < 16; i++)
                {
                    writeInt(buf, flags[i], off);
                    off += 4;
                }

                rs.addRecord(buf, 0, 2497);
            }
            
            game.finished3 = false;
        }
        catch (RecordStoreFullException e)
        {
            game.finished3 = true;
            failed = true;
        }
        catch (InvalidRecordIDException e)
        {
            failed = true;
        }
        catch (RecordStoreException e)
        {
            failed = true;
        }
        finally
        {
            if (rs != null)
            {
                try
                {
                    rs.closeRecordStore();
                }
                catch (Exception ex)
                {
                }
            }
        }
        // the store is closed now, so it can be deleted
        if (failed)
        {
            eraseProfile();
        }
    }

    public final void load()
    {
        if (game.paused2)
        {
            return;
        }
        
        save(true);
        RecordStore rs = null;
        byte buf[] = null;
        boolean open = false;

        try
        {
            rs = RecordStore.openRecordStore("FFF_profile", false);
            if (rs.getNumRecords() == 1)
            {
                buf = rs.getRecord(1);
            }
            else
            {
                open = true;
            }
        }
        catch (RecordStoreFullException e)
        {
            game.finished3 = true;
            eraseProfile();
        }
        catch (RecordStoreException e)
        {
            eraseProfile();
        }
        finally
        {
            if (rs != null)
            {
                try
                {
                    rs.closeRecordStore();
                }
                catch (Exception ex)
                {
                }
            }
        }

        if (open)
        {
            eraseProfile();
            return;
        }

        if (buf == null)
        {
            eraseProfile();
            return;
        }

        if (buf.length != 2497)
        {
            eraseProfile();
            return;
        }

        if (buf[0] != 51)
        {
            eraseProfile();
            return;
        }

        int off = 0;
        int i = 0;
        off++;
        game.cursorPos = readInt(buf, off);
        off += 4;

        for (i = 0; i < 6 * game.levelCount; i++)
        {
            game.cellValues[i] = readInt(buf, off);
            off += 4;
        }

        while (i < 96)
        {
            off += 4;
            i++;
        }

        for (i = 0; i < game.levelCount; i++)
        {
            game.levelScores[i] = readInt(buf, off);
            off += 4;
        }

        while (i < 16)
        {
            off += 4;
            i++;
        }

        for (i = 0; i < 6; i++)
        {
            game.choices[i] = readInt(buf, off);
            off += 4;
        }

        game.cachedIndex = readInt(buf, off);
        off += 4;
        game.currentPosition = readInt(buf, off);
        off += 4;
        game.itemCursor = readInt(buf, off);
        off += 4;
        mode = readInt(buf, off);
        off += 4;
        for (i = 0; i < 16; i++)
        {
            for (int j = 0; j < 5; j++)
            {
                times[i][j] = readInt(buf, off);
                off += 4;
                for (int l = 0; l < 9; l++)
                {
                    holders[i][j][l] = (char) readShort(buf, off);
                    off += 2;
                }

            }

        }

        for (i = 0; i < 5; i++)
        {
            scores[i] = readInt(buf, off);
            off += 4;
            for (int k = 0; k < 9; k++)
            {
                scoreNames[i][k] = (char) readShort(buf, off);
                off += 2;
            }

        }

        mark = readInt(buf, off);
        off += 4;
        level = readShort(buf, off);
        off += 2;
        nothing = readInt(buf, off);
        off += 4;
        for (i = 0; i < 15; i++)
        {
            nameBuffer[i] = (char) readShort(buf, off);
            off += 2;
        }

        for (i = 0; i < 9; i++)
        {
            lastName[i] = (char) readShort(buf, off);
            off += 2;
        }

        statA = readInt(buf, off);
        off += 4;
        statB = readInt(buf, off);
        off += 4;
        statC = readInt(buf, off);
        off += 4;
        for (i = 0; i < 16; i++)
        {
            flags[i] = readInt(buf, off);
            off += 4;
        }
    }

    public final void clear()
    {
        try
        {
            RecordStore.deleteRecordStore("FFF_profile");
        }
        catch (RecordStoreNotFoundException e)
        {
        }
        catch (RecordStoreException e)
        {
            eraseProfile();
        }

        save(false);
    }

    private void eraseProfile()
    {
        try
        {
            RecordStore.deleteRecordStore("FFF_profile");
        }
        catch (RecordStoreNotFoundException e)
        {
        }
        catch (RecordStoreException e)
        {
        }

        reset();
        System.err.println("Profile Cleared");
    }
}
