/*
 * Sends game-service commands over HTTP and returns the server's replies. Each method opens a
 * connection through ServerLink, whose openPost writes the shared request header, then writes a
 * command name and its arguments. It then reads the reply through readResponse, which has already
 * consumed the reply envelope, and closes everything. Any exception, including the
 * NullPointerException raised when readResponse returns null for a non-200 status, yields the
 * method's default result. That default is -1 for submitScore and fetchHighScores and 0 for the
 * rest.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.HttpConnection;

public final class ScoreClient extends ServerLink
{
    /**
     * Returns the server's status int and appends its message text to serverAnswer; null table or
     * nick names are sent as empty strings.
     */
    public static int submitScore(int score, String tableName, String nickName,
            StringBuffer serverAnswer)
    {
        HttpConnection conn = null;
        DataInputStream in = null;
        DataOutputStream out = null;
        int result = -1;

        try
        {
            conn = ServerLink.openConnection();
            out = ServerLink.openPost(conn, 1);
            out.writeUTF("addHighScore");
            out.writeInt(score);
            out.writeUTF((tableName == null) ? "" : tableName);
            out.writeUTF((nickName == null) ? "" : nickName);

            in = ServerLink.readResponse(conn);
            // Status and message are read in this order; the answer buffer is untouched if the
            // status read fails.
            result = in.readInt();
            serverAnswer.append(in.readUTF());
        }
        catch (Exception e)
        {
            return result;
        }
        finally
        {
            ServerLink.closeAll(in, out, conn);
        }
        return result;
    }

    /**
     * Returns a stream over the rest of the reply, buffered in memory and placed after the status
     * int, or null when the status is negative or any step fails.
     */
    public static DataInputStream fetchHighScores(int first, int last,
            String tableName)
    {
        HttpConnection conn = null;
        DataInputStream in = null;
        DataOutputStream out = null;

        int result = -1;
        try {
            conn = ServerLink.openConnection();
            out = ServerLink.openPost(conn, 1);
            out.writeUTF("getHighScore");
            out.writeInt(first);
            out.writeInt(last);
            out.writeUTF((tableName == null) ? "" : tableName);

            in = ServerLink.readResponse(conn);
            result = in.readInt();
            // A negative status means no table follows, so the stream is closed and null returned.
            if (result < 0)
            {
                in.close();
                in = null;
            }
            else
            {
                // read the table now: the emulator's connection closes its stream on close()
                DataInputStream net = in;
                in = new DataInputStream(new ByteArrayInputStream(ResourceReader.readStream(net)));
                net.close();
            }
        }
        catch (Exception e)
        {
            // Closes everything and nulls the references, so the finally block closes nothing
            // twice and the caller receives null.
            ServerLink.closeAll(in, out, conn);
            in = null;
            out = null;
            conn = null;
        }
        finally {
            // the returned input stream stays open for the caller
            ServerLink.closeAll(null, out, conn);
        }
        return in;
    }

    /**
     * Appends the stored value for key to value and returns the server's status; on failure
     * returns 0 with value unchanged or partly filled.
     */
    public static int lookupUserProp(String key, StringBuffer value)
    {
        HttpConnection conn = null;
        DataInputStream in = null;
        DataOutputStream out = null;
        int result = 0;
        try
        {
            conn = ServerLink.openConnection();
            out = ServerLink.openPost(conn, 1);
            out.writeUTF("LookupUserProp");
            out.writeUTF(key);

            in = ServerLink.readResponse(conn);
            result = in.readInt();
            value.append(in.readUTF());
        }
        catch (Exception e)
        {
            return result;
        }
        finally {
            ServerLink.closeAll(in, out, conn);
        }
        return result;
    }

    /**
     * Returns the server's status for storing value under key, or 0 on any failure.
     */
    public static int setUserProp(String key, String value)
    {
        HttpConnection conn = null;
        DataInputStream in = null;
        DataOutputStream out = null;
        int result = 0;
        try
        {
            conn = ServerLink.openConnection();
            out = ServerLink.openPost(conn, 1);
            out.writeUTF("SetUserProp");
            out.writeUTF(key);
            out.writeUTF(value);

            in = ServerLink.readResponse(conn);
            result = in.readInt();
        }
        catch (Exception e)
        {
            return result;
        }
        finally {
            ServerLink.closeAll(in, out, conn);
        }
        return result;
    }

    /**
     * A null review is sent as an empty string; returns the server's status or 0.
     */
    public static int rateGame(int rating, String review)
    {
        HttpConnection conn = null;
        DataInputStream in = null;
        DataOutputStream out = null;
        int result = 0;
        try
        {
            conn = ServerLink.openConnection();
            out = ServerLink.openPost(conn, 1);
            out.writeUTF("RATEGAME");
            out.writeInt(rating);
            out.writeUTF((review == null) ? "" : review);
            in = ServerLink.readResponse(conn);
            result = in.readInt();
        }
        catch (Exception e)
        {
            return result;
        }
        finally {
            ServerLink.closeAll(in, out, conn);
        }
        return result;
    }

    /**
     * Returns the server's status and appends its message; the server sees only the nick name when
     * password is null.
     */
    public static int registerUser(String nickName, String password,
            StringBuffer serverAnswer)
    {
        HttpConnection conn = null;
        DataInputStream in = null;
        DataOutputStream out = null;
        int result = 0;
        try
        {
            conn = ServerLink.openConnection();
            out = ServerLink.openPost(conn, 1);
            out.writeUTF("REGISTERUSER");
            out.writeUTF(nickName);
            // Omitting the field rather than sending an empty string changes the request's length.
            if (password != null)
                out.writeUTF(password);

            in = ServerLink.readResponse(conn);
            result = in.readInt();
            serverAnswer.append(in.readUTF());
        }
        catch (Exception e)
        {
            return result;
        }
        finally {
            ServerLink.closeAll(in, out, conn);
        }
        return result;
    }
}
