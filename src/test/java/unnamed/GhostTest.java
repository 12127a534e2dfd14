/*
 * Checks that a finished first stage is kept as a ghost. After the rally map is reached,
 * checkGhostSave on the screen returns true. The ghost menu is opened and item 115 is chosen. In
 * the next race the ghost actor is in ghost mode and has recorded samples.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GhostTest {

    @Test
    public void aFinishedRunIsSavedAsAGhostThatTheNextRunOffersAndPlays() throws Exception {
        final Game game = Game.inFirstStage();
        game.toRallyMap();
        assertTrue(((Boolean) game.call(game.screen, "checkGhostSave")).booleanValue());

        game.press(Game.LEFT);
        game.press(Game.FIRE);
        assertEquals(game.get("ghostMenu"), game.get("currentMenu"));
        game.press(Game.LEFT);
        assertEquals(115, game.markedItem());
        game.press(Game.FIRE);
        game.waitForRace();
        final Object ghost = game.get("ghostActor");
        assertTrue(((Boolean) Game.get(ghost, "ghostMode")).booleanValue());
        assertTrue(game.num("ghostSampleCount") > 0);
        final int x = ((Integer) Game.get(ghost, "posX")).intValue();
        // The ghost's posX must grow by more than 10000 within 10 seconds, so the recorded run is
        // played back rather than left standing at its start.
        game.waitFor(new Game.Check() {
            public boolean ok() throws Exception {
                return ((Integer) Game.get(ghost, "posX")).intValue() > x + 10000;
            }
        }, 0, 10000);
    }
}
