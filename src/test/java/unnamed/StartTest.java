/*
 * Checks that the intro ends in the main menu with stateFlags exactly 0x1000. RIGHT must move the
 * mark to another enabled item whose title label reads "Arcade", and the screen must paint.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void theIntroLeadsToTheMainMenuWhoseItemsTheArrowsSelect() throws Exception {
        Game game = Game.start(null);
        game.toMainMenu();
        assertEquals(0x1000, game.num("stateFlags"));
        Object menu = game.get("currentMenu");
        Object[] items = (Object[]) Game.get(menu, "children");
        int first = ((Integer) Game.get(menu, "marked")).intValue();
        game.press(Game.RIGHT);
        int next = ((Integer) Game.get(menu, "marked")).intValue();
        assertTrue(next != first);
        assertTrue(((Boolean) Game.get(items[next], "enabled")).booleanValue());
        // titleLabel is an index into the game's labels array.
        assertEquals("Arcade", ((String[]) game.get("labels"))[((Integer) Game.get(items[next], "titleLabel")).intValue()]);
        assertTrue(game.paintedPixels() > 0);
    }
}
