/*
 * Starts a championship at its eighth rally by setting ralliesCompleted to 7, then wins the race
 * with a cheat. It checks the closing message, the return to the rally map with the score reset
 * and the first main menu item disabled, and that a new championship asks for a name.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChampionshipEndTest {

    @Test
    public void theLastRallyEndsTheChampionshipWithItsPointsAndOpensTheScoreTable() throws Exception {
        final Game game = Game.start(null);
        game.toMainMenu();
        game.choose(141);
        game.press(Game.LEFT_SOFT);
        game.press(Game.FIRE);
        Game.set(game.screen, "ralliesCompleted", Integer.valueOf(7));
        // updateMenuSelections must run after the field change, so the rally menu marks item 7.
        game.call(game.screen, "updateMenuSelections");
        assertEquals(7, game.marked());
        game.press(Game.FIRE);
        game.waitForRace();
        game.cheat("1983");
        game.waitFor(new Game.Check() {
            public boolean ok() throws Exception {
                return game.num("resultsStage") == 11;
            }
        }, Game.FIRE, 60000);
        game.paintedPixels();
        assertEquals("Congratulations! You are the champion with 10 points!", game.get("text"));
        game.press(Game.FIRE);
        // 0x1001 is the same state that toRallyMap waits for.
        assertEquals(0x1001, game.num("stateFlags"));
        assertEquals(20, ((Integer) Game.get(game.get("currentMenu"), "menuKind")).intValue());
        assertEquals(0, ((Number) Game.get(game.get("board"), "championshipScore")).intValue());
        Object[] main = (Object[]) Game.get(game.get("mainGroup"), "children");
        assertTrue(!((Boolean) Game.get(main[0], "enabled")).booleanValue());
        game.press(Game.LEFT_SOFT);
        game.choose(141);
        assertEquals(game.get("nameEntryMenu"), game.get("currentMenu"));
    }
}
