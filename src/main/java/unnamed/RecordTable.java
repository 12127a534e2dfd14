package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class RecordTable
{
    public int revision;
    public int flags;
    public int count;
    public int[] ids;
    public String[] names;
    public int[] sizes;
    private String[] labels;

    public final int readFrom(DataInputStream in)
    {
        int result = 0;
        try
        {
            in.readUTF();
            in.readInt();
            this.revision = in.readInt();
            this.flags = in.readInt();

            int newLen = in.readInt();

            int capacity = (ids == null) ? 0 : ids.length;

            for (int i = 0; i < newLen; i++)
            {
                if (i >= capacity)
                {
                    capacity = Math.min(newLen, capacity * 2 + 1);
                    grow(capacity, i);
                }
                ids[i] = in.readInt();
                names[i] = in.readUTF();
                sizes[i] = in.readInt();
                labels[i] = null;
                labels[i] = in.readUTF();
            }

            count = newLen;

            return newLen;
        }
        catch (IOException localIOException2)
        {
            result = -1;
            return result;
        }
        finally
        {
            try
            {
                in.close();
            }
            catch (IOException localIOException4)
            {
            }
        }
    }

    private void grow(int capacity, int used)
    {
        int[] newIds = new int[capacity];
        String[] newNames = new String[capacity];
        int[] newSizes = new int[capacity];
        String[] newLabels = new String[capacity];
        if (used > 0)
        {
            System.arraycopy(ids, 0, newIds, 0, used);
            System.arraycopy(names, 0, newNames, 0, used);
            System.arraycopy(sizes, 0, newSizes, 0, used);
            System.arraycopy(labels, 0, newLabels, 0, used);
        }
        ids = newIds;
        names = newNames;
        sizes = newSizes;
        labels = newLabels;
    }
}
