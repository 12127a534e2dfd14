/*
 * Checks what the stored profile brings back. A first stage is finished and the game is quit. A
 * new start then reads one completed rally, the name "Player" and a time of 1, and opens the
 * championship rally menu on the next rally. It also records that rally's time under the same
 * name. A second test puts three bytes into the profile record and checks that loading resets
 * progress and deletes the store.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;

import org.junit.Test;

public class ProgressTest {

    private static boolean enabled(Object item) throws Exception {
        return ((Boolean) Game.get(item, "enabled")).booleanValue();
    }

    @Test
    public void progressRecordsAndTheNameComeBackAtTheNextStart() throws Exception {
        final Game game = Game.inFirstStage();
        game.cheat("1983");
        game.toRallyMap();
        game.press(Game.RIGHT_SOFT);
        game.press(Game.RIGHT_SOFT);
        game.press(Game.LEFT_SOFT);
        // Waits for the game to end, so that the next start reads what this run stored.
        game.waitFor(new Game.Check() {
            public boolean ok() throws Exception {
                return game.ended();
            }
        }, 0, 5000);

        final Game next = Game.start(null);
        next.toMainMenu();
        assertEquals(1, next.num("ralliesCompleted"));
        assertEquals("Player", new String((char[]) Game.get(next.get("board"), "lastName")).trim());
        assertEquals(1, ((int[][]) Game.get(next.get("board"), "times"))[0][0]);
        Object[] main = (Object[]) Game.get(next.get("mainGroup"), "children");
        assertTrue(enabled(main[0]));
        next.choose(140);
        assertEquals(next.get("championshipRallyMenu"), next.get("currentMenu"));
        // The championship rally menu opens with item 1 marked, and that item is enabled.
        assertEquals(1, next.marked());
        assertTrue(enabled(((Object[]) Game.get(next.get("championshipRallyMenu"), "children"))[1]));
        next.press(Game.FIRE);
        next.waitForRace();
        // The rally being raced is read from the level's typeId and used as the first index into
        // times and holders below.
        int rally = ((Number) Game.get(next.get("level"), "typeId")).intValue();
        next.cheat("1983");
        next.toRallyMap();
        assertEquals(1, ((int[][]) Game.get(next.get("board"), "times"))[rally][0]);
        assertEquals("Player", new String(((char[][][]) Game.get(next.get("board"), "holders"))[rally][0]).trim());
    }

    @Test
    public void aDamagedProfileIsResetAndDropped() throws Exception {
        Game game = Game.start(null);
        game.toMainMenu();
        // Sets a nonzero count first, so a later 0 shows that load reset it rather than finding it
        // zero already.
        Game.set(game.screen, "ralliesCompleted", Integer.valueOf(4));
        // Binds the test thread to the game's MIDlet context, so the RecordStore calls below open
        // that MIDlet's stores.
        MIDletBridge.setThreadMIDletContext(MIDletBridge.getMIDletContext((MIDlet) game.midlet));
        RecordStore store = RecordStore.openRecordStore("FFF_profile", true);
        // Replaces record 1 of the profile store with three bytes in place of a profile.
        store.setRecord(1, new byte[] {7, 7, 7}, 0, 3);
        store.closeRecordStore();
        game.call(game.get("board"), "load");
        assertEquals(0, game.num("ralliesCompleted"));
        // indexOf gives -1 when the name is not in the list, so the profile store no longer
        // exists.
        assertEquals(-1, java.util.Arrays.asList(RecordStore.listRecordStores()).indexOf("FFF_profile"));
    }
}
