/*
 * Keeps the game's saved progress in memory and persists it as a single 2497-byte record in the
 * "FFF_profile" MIDP record store. It holds a five-entry high-score table, a five-entry best-times
 * table for each of 16 rallies, several name buffers, and counters that live on the shared
 * GameScreen. reset fills every table with defaults. load calls writeProfile(true) first so that a
 * default record exists, then reads the record back field by field. saveProfile deletes the store
 * and rewrites it from memory. Any storage failure or malformed record ends in eraseProfile, which
 * deletes the store and resets memory to defaults.
 */
package unnamed;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class ScoreProfile
{
    /**
     * Shared game object; the constructor allocates several of its arrays, and reset, load and
     * writeProfile read and write its counters directly.
     */
    final GameScreen game;

    public int firstRunDone;
    public int pendingCount;
    public int selectedCar;
    public int unsentFlags;
    public int unsentScore;
    public int unsentTime;
    public int unsentRally;
    public int championshipScore;
    public int savedSoundLevel;

    public int[] rallyScores;
    /**
     * Best times per rally, indexed [rally][rank], kept in ascending order so index 0 is the
     * fastest; rankOf and addTime depend on that order.
     */
    public int[][] times;
    /**
     * Holder names parallel to times, 9 chars per entry and padded with '\0'; each char is stored
     * as two bytes in the record.
     */
    public char[][][] holders;

    public char[] nameBuffer;
    public char[] currentName;
    public char[] lastName;

    /**
     * High scores in descending order, with names in scoreNames at the same index; addScore keeps
     * the order.
     */
    public int[] scores;
    public char[][] scoreNames;

    private int[] slotsA;
    private int[] slotsB;
    private int[] bestA;
    private int[] countA;
    private int[] bestB;

    public int[][] carColors;

    /**
     * Allocation has to come before the final reset call, because reset writes into both these
     * arrays and the game arrays allocated here.
     */
    public ScoreProfile(GameScreen aGame)
    {
        carColors = new int[6][5];
        rallyScores = new int[16];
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
        game.driverCars = new int[6];
        // The game arrays are sized from game.levelCount, so it must already hold its final value;
        // writeProfile reserves room for at most 16 levels, i.e. 96 rankHistory and 16 levelScores
        // slots.
        game.driverPoints = new int[6 * game.levelCount];
        game.pointTotals = new int[6];
        game.levelScores = new int[game.levelCount];
        game.driverTimes = new int[6];
        game.standings = new int[6];
        game.rankHistory = new int[game.levelCount * 6];

        reset();
    }

    /**
     * Clears all five names and then installs fixed descending scores with short default names;
     * reset calls it after zeroing the scores.
     */
    public final void setDefaultScores()
    {
        for (int j = 0; j < 5; j++)
        {
            for (int c = 0; c < 9; c++)
            {
                scoreNames[j][c] = '\0';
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

    /**
     * Fills the five entries of times row idx with one placeholder time and picks a default holder
     * name for each entry from the local char-code table, read up to its -1 terminator.
     */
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
        // The used bit mask persists across all five entries, so within one row a name repeats
        // only when the retry limit is reached.
        for (int j = 0; j < 5; j++)
        {
            // Every entry gets the same placeholder time, so the order of the row stays valid;
            // reset later overwrites some rows with real default times.
            times[idx][j] = 59999998;
            boolean searching = true;
            int attempts = 0;
            while (searching)
            {
                int nameIndex = game.nextRandom();
                // Masking keeps the low four bits (0..15), and clamping maps 11..15 onto 10 so the
                // value always indexes the 11-row table; for example a draw of 29 becomes 13 and
                // then 10.
                nameIndex &= 0xf;
                if (nameIndex > 10)
                {
                    nameIndex = 10;
                }
                // A name is accepted if unused, or unconditionally once attempts exceeds 10, i.e.
                // on the 12th draw, so the loop ends even when the random values keep repeating.
                if ((used & 1 << nameIndex) == 0 || attempts > 10)
                {
                    used |= 1 << nameIndex;
                    searching = false;
                    for (int c = 0; c < 9; c++)
                    {
                        holders[idx][j][c] = '\0';
                    }

                    int c = 0;
                    // The longest row has 7 codes before its -1, so the copy always fits within
                    // the 9-char holder and leaves at least two '\0' terminators.
                    while (defaultEntryNames[nameIndex][c] != -1)
                    {
                        holders[idx][j][c] = (char) defaultEntryNames[nameIndex][c];
                        c++;
                    }
                }
                attempts++;
            }
        }

    }

    /**
     * Rebuilds every table with defaults, both here and on the game object; it leaves firstRunDone
     * untouched, which is why writeProfile clears that field itself.
     */
    void reset()
    {
        int j;
        
        for (int i = 0; i < 16; i++)
        {
            rallyScores[i] = 0;
        }


        {
            game.beatenTracks = 0;
        }


        {
            game.ralliesCompleted = 0;
        }


        {
            game.upgradeLevel = 0;
        }


        {
            game.arcadeUpgradeLevel = 0;
        }

        for (j = 0; j < 16; j++)
        {
            for (int k = 0; k < 5; k++)
            {
                // Every times row is overwritten later by setDefaultEntries below, so this value
                // only lasts until that call.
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
            for (int c = 0; c < 9; c++)
            {
                scoreNames[j][c] = '\0';
            }

        }

        for (j = 0; j < 6; j++)
        {
            game.driverCars[j] = 0;
            game.driverTimes[j] = 0;
            // standings starts as the identity order 0..5.
            game.standings[j] = j;
        }

        for (j = 0; j < game.levelCount; j++)
        {
            game.levelScores[j] = 0;
        }

        for (j = 0; j < game.levelCount * 6; j++)
        {
            // -1 marks a rankHistory slot that holds no result yet; driverPoints shares the same 6
            // * levelCount length, so one loop can clear both.
            game.rankHistory[j] = -1;
            game.driverPoints[j] = 0;
        }

        for (j = 0; j < 4; j++)
        {
            slotsA[j] = 0;
            slotsB[j] = 0;
        }

        unsentFlags = 0;
        unsentScore = 0;
        unsentTime = 0;
        selectedCar = 0;
        pendingCount = 0;
        championshipScore = 0;
        savedSoundLevel = 0;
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
            // bestA and bestB start at the same large sentinel used for times, so any real time
            // will beat them.
            bestA[j] = 59999999;
            countA[j] = 0;
            bestB[j] = 59999999;
        }

        // Scores and names are zeroed above before this call repopulates them; setDefaultEntries
        // then runs once for each of the 16 rows.
        setDefaultScores();
        for (j = 0; j < 16; j++)
        {
            setDefaultEntries(j);
        }

        // Only the first levelCount rows can receive fixed default times; the remaining rows keep
        // the placeholder from setDefaultEntries, and holder names are not changed here.
        for (j = 0; j < game.levelCount; j++)
        {
            // Row 0 always takes this first set; the rally index fields on game choose the other
            // rows.
            if (j == 0)
            {
                times[j][0] = game.toMillis(1, 19, 64);
                times[j][1] = game.toMillis(1, 21, 8);
                times[j][2] = game.toMillis(1, 27, 32);
                times[j][3] = game.toMillis(1, 29, 76);
                times[j][4] = game.toMillis(1, 34, 0);
            }
            else if (j == game.rallyNorway)
            {
                times[j][0] = game.toMillis(1, 20, 81);
                times[j][1] = game.toMillis(1, 28, 11);
                times[j][2] = game.toMillis(1, 35, 65);
                times[j][3] = game.toMillis(1, 43, 0);
                times[j][4] = game.toMillis(1, 50, 24);
            }
            else if (j == game.rallyMexico)
            {
                times[j][0] = game.toMillis(2, 17, 0);
                times[j][1] = game.toMillis(2, 22, 11);
                times[j][2] = game.toMillis(2, 28, 65);
                times[j][3] = game.toMillis(2, 32, 0);
                times[j][4] = game.toMillis(2, 38, 24);
            }
            else if (j == game.rallyGreece)
            {
                times[j][0] = game.toMillis(1, 58, 10);
                times[j][1] = game.toMillis(2, 1, 2);
                times[j][2] = game.toMillis(2, 3, 0);
                times[j][3] = game.toMillis(2, 11, 12);
                times[j][4] = game.toMillis(2, 19, 45);
            }
            else if (j == game.rallyFinland)
            {
                times[j][0] = game.toMillis(1, 57, 0);
                times[j][1] = game.toMillis(2, 1, 2);
                times[j][2] = game.toMillis(2, 6, 0);
                times[j][3] = game.toMillis(2, 11, 12);
                times[j][4] = game.toMillis(2, 16, 45);
            }
            else if (j == game.rallyNewZealand)
            {
                times[j][0] = game.toMillis(1, 59, 89);
                times[j][1] = game.toMillis(2, 2, 41);
                times[j][2] = game.toMillis(2, 5, 45);
                times[j][3] = game.toMillis(2, 9, 44);
                times[j][4] = game.toMillis(2, 15, 1);
            }
            else if (j == game.rallySpain)
            {
                times[j][0] = game.toMillis(1, 39, 3);
                times[j][1] = game.toMillis(1, 41, 2);
                times[j][2] = game.toMillis(2, 43, 0);
                times[j][3] = game.toMillis(2, 46, 12);
                times[j][4] = game.toMillis(2, 49, 45);
            }
            else if (j == game.rallyWales)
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

        // Runs last, after all tables here and on the game hold their defaults.
        game.resetTables();
        game.resetCursor();
    }

    /**
     * Inserts score into the descending table and returns the rank it took (0..4), or -1 if it
     * does not beat the fifth entry; for example 175000 against the defaults fails at ranks 0 and
     * 1, beats 150000 at rank 2, and returns 2.
     */
    public final int addScore(int score, String name)
    {
        for (int j = 0; j < 5; j++)
        {
            // A strict comparison, so a tied score ranks below the existing one.
            if (score > scores[j])
            {
                // Shifts entries j..3 down one place, working from the bottom up so nothing is
                // overwritten before it is copied; the old fifth entry is dropped.
                for (int k = 4; k > j; k--)
                {
                    scores[k] = scores[k - 1];
                    for (int l = 0; l < 9; l++)
                    {
                        scoreNames[k][l] = scoreNames[k - 1][l];
                    }

                }

                scores[j] = score;
                for (int c = 0; c < 9; c++)
                {
                    scoreNames[j][c] = '\0';
                }

                // The name is copied without truncation, so it must be at most 9 characters. The
                // change is made only in memory; unlike addTime, this method does not call
                // saveProfile.
                for (int c = 0; c < name.length(); c++)
                {
                    scoreNames[j][c] = name.charAt(c);
                }

                return j;
            }
        }

        return -1;
    }

    /**
     * Returns the rank a time would take in the given rally without changing anything; a lower
     * time is better, and a time equal to an entry does not beat it.
     */
    public final int rankOf(int rally, int time)
    {
        for (int k = 0; k < 5; k++)
        {
            if (time < times[rally][k])
            {
                return k;
            }
        }

        return -1;
    }

    /**
     * Inserts time into the ascending row for rally in the same way addScore does, truncates the
     * name to 9 chars, saves the whole profile, and returns the rank, or -1 when the time does not
     * place.
     */
    public final int addTime(int rally, int time, String name)
    {
        for (int k = 0; k < 5; k++)
        {
            if (time < times[rally][k])
            {
                // Shifts entries k..3 down one place, bottom first, which drops the slowest time.
                for (int l = 4; l > k; l--)
                {
                    times[rally][l] = times[rally][l - 1];
                    for (int c = 0; c < 9; c++)
                    {
                        holders[rally][l][c] = holders[rally][l - 1][c];
                    }

                }

                times[rally][k] = time;
                int nameLength;
                if ((nameLength = name.length()) > 9)
                {
                    nameLength = 9;
                }
                for (int c = 0; c < 9; c++)
                {
                    holders[rally][k][c] = '\0';
                }

                for (int c = 0; c < nameLength; c++)
                {
                    holders[rally][k][c] = name.charAt(c);
                }

                // Writes to storage on every successful insert; saveProfile deletes the store and
                // writes the record again.
                saveProfile();
                return k;
            }
        }

        return -1;
    }

    /**
     * Big-endian encoding into four bytes starting at off; the caller advances off by 4.
     */
    public final void writeInt(byte[] out, int value, int off)
    {
        out[off + 0] = (byte) (value >> 24);
        out[off + 1] = (byte) (value >> 16);
        out[off + 2] = (byte) (value >> 8);
        out[off + 3] = (byte) value;
    }

    public final int readInt(byte buf[], int off)
    {
        // Only the three lower bytes are masked; the top byte's sign extension is pushed out by
        // the shift, so the original signed int comes back, e.g. -1 round-trips as 0xFF 0xFF 0xFF
        // 0xFF.
        int i = (buf[off + 0] << 24 | (buf[off + 1] & 0xff) << 16 | (buf[off + 2] & 0xff) << 8 | buf[off + 3] & 0xff);
        return i;
    }

    /**
     * Writes the low 16 bits big-endian; this is used for chars and for firstRunDone.
     */
    private void writeShort(byte[] out, int value, int off)
    {
        out[off + 0] = (byte) (value >> 8);
        out[off + 1] = (byte) value;
    }

    private int readShort(byte buf[], int off)
    {
        // The first byte is sign-extended, so 0x80 0x00 reads as -32768; load casts char fields
        // back, giving 0x8000 again, but firstRunDone is stored as that int with no cast.
        int i = (buf[off + 0] << 8 | buf[off + 1] & 0xff);
        return i;
    }

    /**
     * Creates the profile record only when the store does not hold exactly one record; if one
     * record is already there, nothing is written, so callers that need a fresh write delete the
     * store first, as saveProfile does.
     */
    private void writeProfile(boolean resetFirst)
    {
        RecordStore rs = null;
        boolean failed = false;
        try
        {
            rs = RecordStore.openRecordStore("FFF_profile", true);
            // With exactly one record the store is taken as holding a profile, and only storeFull
            // is cleared.
            if (rs.getNumRecords() != 1)
            {
                // Any number of records other than 0 or 1 means the store is in an unexpected
                // state, so it is closed, deleted and created again empty before writing.
                if (rs.getNumRecords() > 0)
                {
                    rs.closeRecordStore();
                    RecordStore.deleteRecordStore("FFF_profile");
                    rs = RecordStore.openRecordStore("FFF_profile", true);
                }
                // load passes true so that a brand-new store receives a default profile;
                // saveProfile passes false to persist the current memory.
                if (resetFirst)
                {
                    reset();
                    {
                        firstRunDone = 0;
                    }
                }
                // Record size: 1 marker + 4 + 96*4 + 16*4 + 6*4 + 4*4 + 16*5*(4+18) + 5*(4+18) + 4
                // + 2 + 4 + 15*2 + 9*2 + 3*4 + 16*4 = 2497; load rejects any other length.
                byte buf[] = new byte[2497];
                
                int off = 0;
                // Marker byte; load rejects a record whose first byte differs.
                buf[off++] = (byte) 51;
                writeInt(buf, game.beatenTracks, off);
                off += 4;
                
                int i;
                for (i = 0; i < 6 * game.levelCount; i++)
                {
                    writeInt(buf, game.rankHistory[i], off);
                    off += 4;
                }

                // Pads to a fixed 96 slots so the layout does not depend on levelCount; load skips
                // the same padding.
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

                // Pads levelScores to 16 slots in the same way.
                while (i < 16)
                {
                    writeInt(buf, 0, off);
                    off += 4;
                    i++;
                }

                for (i = 0; i < 6; i++)
                {
                    writeInt(buf, game.driverCars[i], off);
                    off += 4;
                }

                writeInt(buf, game.ralliesCompleted, off);
                off += 4;
                writeInt(buf, game.upgradeLevel, off);
                off += 4;
                writeInt(buf, game.arcadeUpgradeLevel, off);
                off += 4;
                writeInt(buf, unsentFlags, off);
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

                writeInt(buf, championshipScore, off);
                off += 4;
                writeShort(buf, firstRunDone, off);
                off += 2;
                writeInt(buf, savedSoundLevel, off);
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

                writeInt(buf, unsentScore, off);
                off += 4;
                writeInt(buf, unsentTime, off);
                off += 4;
                writeInt(buf, unsentRally, off);
                off += 4;
                for (i = 0; i < 16; i++)
                {
                    writeInt(buf, rallyScores[i], off);
                    off += 4;
                }

                // As the first record of a store just created or found empty, it is the record
                // that load reads as ID 1.
                rs.addRecord(buf, 0, 2497);
            }
            
            // Reached only without an exception, so a previous full-store condition is cleared.
            game.storeFull = false;
        }
        catch (RecordStoreFullException e)
        {
            game.storeFull = true;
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

    /**
     * Fills memory from storage; every field is read in exactly the order writeProfile wrote it,
     * so any change to one layout must be matched in the other and in the 2497 size.
     */
    public final void load()
    {
        // In demo mode the store is neither read nor written, and memory keeps its current values.
        if (game.demoMode)
        {
            return;
        }
        
        // Guarantees a record exists; when the store held none, this writes defaults and clears
        // firstRunDone first.
        writeProfile(true);
        RecordStore rs = null;
        byte buf[] = null;
        boolean invalid = false;

        try
        {
            rs = RecordStore.openRecordStore("FFF_profile", false);
            if (rs.getNumRecords() == 1)
            {
                // Assumes the single record has ID 1, as the first record of a freshly created
                // store does; any other ID raises a RecordStoreException and the profile is
                // erased.
                buf = rs.getRecord(1);
            }
            else
            {
                invalid = true;
            }
        }
        catch (RecordStoreFullException e)
        {
            game.storeFull = true;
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

        if (invalid)
        {
            eraseProfile();
            return;
        }

        // buf is still null if opening or reading threw; in that case the catch block has already
        // erased the profile.
        if (buf == null)
        {
            eraseProfile();
            return;
        }

        // The length check also keeps every read below within the array.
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
        game.beatenTracks = readInt(buf, off);
        off += 4;

        for (i = 0; i < 6 * game.levelCount; i++)
        {
            game.rankHistory[i] = readInt(buf, off);
            off += 4;
        }

        // Skips the padding slots written after rankHistory.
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
            game.driverCars[i] = readInt(buf, off);
            off += 4;
        }

        game.ralliesCompleted = readInt(buf, off);
        off += 4;
        game.upgradeLevel = readInt(buf, off);
        off += 4;
        game.arcadeUpgradeLevel = readInt(buf, off);
        off += 4;
        unsentFlags = readInt(buf, off);
        off += 4;
        for (i = 0; i < 16; i++)
        {
            for (int j = 0; j < 5; j++)
            {
                times[i][j] = readInt(buf, off);
                off += 4;
                for (int l = 0; l < 9; l++)
                {
                    // The cast restores chars at or above 0x8000, which readShort returns as
                    // negative values.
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

        championshipScore = readInt(buf, off);
        off += 4;
        // currentName, selectedCar and pendingCount are not part of the record and keep their
        // in-memory values.
        firstRunDone = readShort(buf, off);
        off += 2;
        savedSoundLevel = readInt(buf, off);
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

        unsentScore = readInt(buf, off);
        off += 4;
        unsentTime = readInt(buf, off);
        off += 4;
        unsentRally = readInt(buf, off);
        off += 4;
        for (i = 0; i < 16; i++)
        {
            rallyScores[i] = readInt(buf, off);
            off += 4;
        }
    }

    /**
     * Deleting first means writeProfile always finds an empty store and writes the current memory;
     * a missing store is expected and ignored.
     */
    public final void saveProfile()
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
            // On any other store error, memory is reset to defaults before the write, so what gets
            // saved is the default profile.
            eraseProfile();
        }

        writeProfile(false);
    }

    /**
     * Deletes the store, ignoring every error, then resets memory to defaults, so memory and
     * storage agree even when the deletion fails.
     */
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

        // The next load, finding no record, writes a fresh default profile through
        // writeProfile(true).
        reset();
        System.err.println("Profile Cleared");
    }
}
