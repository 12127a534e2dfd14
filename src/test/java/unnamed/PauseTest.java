/*
 * Pauses and restarts the MIDlet through MicroEmulator's MIDletAccess. After the restart the game
 * stays suspended: the screen paints, and RIGHT does not move the main menu mark. Only the left
 * soft key clears suspended, after which RIGHT moves the mark again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.microemu.MIDletBridge;
import org.microemu.MIDletAccess;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class PauseTest {

    @Test
    public void hidingTheGameShowsThePausedScreenUntilTheLeftSoftKey() throws Exception {
        final Game game = Game.start(null);
        game.toMainMenu();
        // MIDletAccess calls the MIDlet's pauseApp and startApp the way the platform does when the
        // app is hidden and shown again.
        MIDletAccess access = MIDletBridge.getMIDletAccess((MIDlet) game.midlet);
        access.pauseApp();
        game.waitFor(new Game.Check() {
            public boolean ok() throws Exception {
                return ((Boolean) game.get("suspended")).booleanValue();
            }
        }, 0, 5000);
        // paused turns false once startApp has run, while suspended must stay true.
        access.startApp();
        game.waitFor(new Game.Check() {
            public boolean ok() throws Exception {
                return !((Boolean) game.get("paused")).booleanValue();
            }
        }, 0, 5000);
        assertTrue(((Boolean) game.get("suspended")).booleanValue());
        assertTrue(game.paintedPixels() > 0);
        int marked = game.marked();
        game.press(Game.RIGHT);
        // While the game is suspended, RIGHT must leave the marked item unchanged.
        assertEquals(marked, game.marked());
        game.press(Game.LEFT_SOFT);
        assertFalse(((Boolean) game.get("suspended")).booleanValue());
        game.press(Game.RIGHT);
        assertTrue(marked != game.marked());
    }
}
