/*
 * Enters a name, marks progress by setting ralliesCompleted to 3 and beatenTracks to 5, then
 * resets from options after label 324. The counts go to 0. The first two main menu items are
 * disabled while the third stays enabled. The name field holds "Player" again, and loading the
 * board later still gives 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ResetTest {

    private static boolean enabled(Object item) throws Exception {
        return ((Boolean) Game.get(item, "enabled")).booleanValue();
    }

    @Test
    public void resetInOptionsClearsTheProgressAndStoresTheClearedProfile() throws Exception {
        Game game = Game.start(null);
        game.toMainMenu();
        game.choose(141);
        // After the keys '2', left soft, FIRE and right soft, the first main menu item is enabled.
        // That is the state the reset must undo.
        game.press('2');
        game.press(Game.LEFT_SOFT);
        game.press(Game.FIRE);
        game.press(Game.RIGHT_SOFT);
        Object[] main = (Object[]) Game.get(game.get("mainGroup"), "children");
        assertTrue(enabled(main[0]));
        Game.set(game.screen, "ralliesCompleted", Integer.valueOf(3));
        Game.set(game.screen, "beatenTracks", Integer.valueOf(5));
        game.choose(36);
        game.chooseBelow(323);
        assertEquals(game.label(324), game.get("currentText"));
        game.press(Game.LEFT_SOFT);
        assertEquals(0, game.num("ralliesCompleted"));
        assertEquals(0, game.num("beatenTracks"));
        // The disabled first two items and the still-enabled third show the menu was rebuilt from
        // the cleared progress.
        assertTrue(!enabled(main[0]) && !enabled(main[1]) && enabled(main[2]));

        game.press(Game.RIGHT_SOFT);
        game.choose(141);
        assertEquals(game.get("nameEntryMenu"), game.get("currentMenu"));
        assertEquals("Player", new String((char[]) game.get("chars")).trim());

        // Setting a value before load shows that load reads the stored, cleared profile and does
        // not keep the value in memory.
        Game.set(game.screen, "ralliesCompleted", Integer.valueOf(3));
        game.call(game.get("board"), "load");
        assertEquals(0, game.num("ralliesCompleted"));
    }
}
