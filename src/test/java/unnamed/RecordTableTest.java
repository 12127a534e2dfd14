/*
 * Feeds RecordTable.readFrom a stream built by hand. The stream holds an empty string, the ints 0,
 * 7 and 0, and a row count, then for each row a rank, a name, a score and a string. A full answer
 * returns the row count, and the second header int ends up in playerRank. An answer with fewer
 * rows than it announces returns -1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

public class RecordTableTest {

    /**
     * Builds an answer that announces rows rows but holds only written of them. Row i has rank i +
     * 1, name "P" + i and score 1000 - i, so row 2 reads rank 3, "P2", 998.
     */
    private static DataInputStream answer(int rows, int written) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF("");
        out.writeInt(0);
        out.writeInt(7);
        out.writeInt(0);
        out.writeInt(rows);
        for (int i = 0; i < written; i++) {
            out.writeInt(i + 1);
            out.writeUTF("P" + i);
            out.writeInt(1000 - i);
            out.writeUTF("");
        }
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    @Test
    public void readsEveryRowOfAWellFormedAnswer() throws IOException {
        RecordTable table = new RecordTable();
        assertEquals(3, table.readFrom(answer(3, 3)));
        assertEquals(3, table.count);
        assertEquals(7, table.playerRank);
        assertEquals(3, table.ranks[2]);
        assertEquals("P2", table.names[2]);
        assertEquals(998, table.scores[2]);
    }

    @Test
    public void aShortAnswerGivesMinusOne() throws IOException {
        // Announces 3 rows but writes only 1, so the stream ends early. readFrom reports -1
        // instead of throwing.
        assertEquals(-1, new RecordTable().readFrom(answer(3, 1)));
    }
}
