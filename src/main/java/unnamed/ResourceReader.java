/*
 * Loads a classpath resource fully into a byte array. readResource opens the resource and hands
 * the stream to readStream, which collects 1024-byte chunks and joins them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads from resources in JAR
 *
 */
public final class ResourceReader {

    /**
     * Reads the entire stream into a buffer and returns it
     */
    public static byte[] readStream(InputStream stream) throws IOException {
        // Each read fills the rest of the current chunk, and a full chunk is stored and replaced.
        // A 2500-byte stream therefore leaves two stored chunks and total 452, giving a 2500-byte
        // result.
        int len;
        Vector chunks = new Vector();
        byte[] ret;
        byte[] chunk = new byte[1024];
        int total = 0;
        len = 0;
        do {
            if ((total += len) == 1024) {
                chunks.addElement(chunk);
                chunk = new byte[1024];
                total = 0;
            }
        } while ((len = stream.read(chunk, total, 1024 - total)) > 0);
        len = chunks.size();
        ret = new byte[(len << 10) + total];
        for (int i = 0; i < len; i++) {
            System.arraycopy(chunks.elementAt(i), 0, ret, i << 10, 1024);
        }
        if (total > 0) {
            System.arraycopy(chunk, 0, ret, len << 10, total);
        }
        return ret;
    }

    public static byte[] readResource(String resourceName) {
        byte[] res = null;
        try {
            // The lookup goes through String's class, so a name without a leading slash resolves
            // under java/lang. Any exception, a missing resource included, is caught and yields
            // null.
            InputStream inStream = resourceName.getClass().getResourceAsStream(resourceName);
            InputStream inputStream = new DataInputStream(inStream);
            try {
                res = readStream(inputStream);
            } finally {
                inputStream.close();
            }
        } catch (Exception exc) {
            // null is returned on failure
        }
        return res;
    }
}
