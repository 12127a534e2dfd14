/*
 * Holds the application context and builds the HTTP exchanges used by the score client, reading
 * endpoint, headers and identity from the application's properties. init must be called first,
 * since every method reads the static midlet. openPost fixes the request header's field order, and
 * readResponse checks the status and strips the reply envelope before callers read their payload.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;

public class ServerLink
{
    private static MIDlet midlet;
    private static String languageCode = "";

    public static void init(MIDlet midlet, String code)
    {
        ServerLink.midlet = midlet;
        ServerLink.languageCode = code;
    }

    public static HttpConnection openConnection() throws IOException
    {
        // A missing entry-point property throws a NullPointerException rather than an IOException.
        String entryPoint = midlet.getAppProperty("UNITYENTRYPOINT").trim();
        return (HttpConnection)Connector.open(entryPoint);
    }

    public static DataOutputStream openPost(HttpConnection conn, int protocol) throws IOException
    {
        conn.setRequestMethod("POST");

        String contentType = midlet.getAppProperty("UNITYCONTENTTYPE");
        if (contentType == null) {
            contentType = "*/*";
        } else {
            contentType = contentType.trim();
            if ("NONE".equals(contentType)) {
                contentType = null;
            }
        }

        if (contentType != null) {
            conn.setRequestProperty("content-type", contentType);
        }
        conn.setRequestProperty("accept", "*/*");

        DataOutputStream out = new DataOutputStream(
                conn.openOutputStream());
        // This property names which other property holds the user tag, defaulting to UNITYUSERID;
        // that named property must exist, or trimming it throws.
        String userTagPropName = midlet.getAppProperty("UNITYUSERTAG");
        if (userTagPropName == null) {
            userTagPropName = "UNITYUSERID";
        } else {
            userTagPropName = userTagPropName.trim();
        }
        // Header fields in fixed order: the 90001 marker, user tag, device id, game id, language
        // code, then 0 and 1.
        out.writeInt(90001);
        out.writeUTF(midlet.getAppProperty(userTagPropName).trim());
        out.writeInt(Integer.parseInt(midlet.getAppProperty("UNITYDEVICEID")
                .trim()));
        out.writeInt(getGameId());
        out.writeUTF(languageCode);
        out.writeInt(0);
        out.writeInt(1);
        return out;
    }

    public static DataInputStream readResponse(HttpConnection conn) throws IOException
    {
        // If reading the status fails, rc stays 0, so null is returned instead of a stream.
        int rc = 0;
        try
        {
            rc = conn.getResponseCode();
        }
        catch (IOException e)
        {
        }
        DataInputStream in = null;
        if (rc == 200)
        {
            in = conn.openDataInputStream();
            try
            {
                // The envelope's time, error code, message and length are read only to skip them,
                // leaving the stream at the command payload.
                long servTime = in.readLong();
                int errCode = in.readInt();
                String errMess = in.readUTF();
                int dataLength = in.readInt();
            }
            catch (IOException e)
            {
                // On a truncated envelope the stream is closed before the error propagates, so the
                // caller never receives it.
                in.close();
                throw e;
            }
        }
        return in;
    }

    /**
     * Returns -1 when the game id property is absent or not a valid integer.
     */
    private static int getGameId()
    {
        int gameId = -1;
        try
        {
            String gameIdText = midlet.getAppProperty("UNITYGAMEID");
            if (gameIdText != null) {
                gameId = Integer.parseInt(gameIdText.trim());
            }
        } catch (Exception e) {
            gameId = -1;
        }

        return gameId;
    }

    /**
     * Closes output, then input, then the connection, skipping nulls and ignoring close errors so
     * each close is attempted.
     */
    public static void closeAll(DataInputStream in, DataOutputStream out,
            HttpConnection conn)
    {
        if (out != null)
            try {
                out.close();
            } catch (IOException e) {
            }
        if (in != null)
            try {
                in.close();
            } catch (IOException e) {
            }
        if (conn != null)
            try {
                conn.close();
            } catch (IOException e) {
            }
    }
}
