/*
 * Parses a score table from a data stream into parallel arrays of ranks, names, scores and labels,
 * and closes the stream whatever the outcome. A header is read first, then newLen entries, each
 * read in order as int, UTF, int, UTF. The arrays are reused between calls and grown only when a
 * read would pass their length.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class RecordTable
{
    public int playerRank;
    public int flags;
    public int count;
    public int[] ranks;
    public String[] names;
    public int[] scores;
    private String[] labels;

    public final int readFrom(DataInputStream in)
    {
        int result = 0;
        try
        {
            // The leading string and int are read only to skip them.
            in.readUTF();
            in.readInt();
            this.playerRank = in.readInt();
            this.flags = in.readInt();

            int newLen = in.readInt();

            // Existing arrays are reused; a new table smaller than the old leaves stale entries
            // beyond count.
            int capacity = (ranks == null) ? 0 : ranks.length;

            for (int i = 0; i < newLen; i++)
            {
                if (i >= capacity)
                {
                    // Capacity grows as 0, 1, 3, 7, 15 and so on, capped at newLen, for example
                    // newLen 5 gives 1, 3 and then 5.
                    capacity = Math.min(newLen, capacity * 2 + 1);
                    grow(capacity, i);
                }
                ranks[i] = in.readInt();
                names[i] = in.readUTF();
                scores[i] = in.readInt();
                labels[i] = null;
                labels[i] = in.readUTF();
            }

            // count changes only after every entry is read, so on an IOException it keeps its old
            // value while the arrays may already be partly overwritten.
            count = newLen;

            return newLen;
        }
        catch (IOException e)
        {
            // -1 reports a read failure; a successful read returns the entry count, which may be
            // 0.
            result = -1;
            return result;
        }
        finally
        {
            try
            {
                in.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    /**
     * Replaces all four arrays with ones of the given capacity, carrying over the first used
     * entries.
     */
    private void grow(int capacity, int used)
    {
        int[] newIds = new int[capacity];
        String[] newNames = new String[capacity];
        int[] newSizes = new int[capacity];
        String[] newLabels = new String[capacity];
        if (used > 0)
        {
            System.arraycopy(ranks, 0, newIds, 0, used);
            System.arraycopy(names, 0, newNames, 0, used);
            System.arraycopy(scores, 0, newSizes, 0, used);
            System.arraycopy(labels, 0, newLabels, 0, used);
        }
        ranks = newIds;
        names = newNames;
        scores = newSizes;
        labels = newLabels;
    }
}
