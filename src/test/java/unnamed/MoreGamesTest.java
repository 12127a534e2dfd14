/*
 * Starts the game with a descriptor that gives a catalog URL and chooses item 38. It confirms the
 * text shown with the left soft key. It then checks that the game ends and keeps that URL as
 * catalogUrl.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MoreGamesTest {

    @Test
    public void moreGamesOpensTheCatalogAndEndsTheGame() throws Exception {
        Game game = Game.start(Game.jad("UNITYGAMECATALOGURL: http://localhost/games\n"));
        game.toMainMenu();
        game.choose(38);
        assertEquals(game.label(5), game.get("currentText"));
        game.press(Game.LEFT_SOFT);
        // Polls every 100 ms for up to about 5 seconds instead of asserting the end at once.
        for (int i = 0; i < 50 && !game.ended(); i++) {
            Thread.sleep(100);
        }
        assertTrue(game.ended());
        assertEquals("http://localhost/games", game.get("catalogUrl"));
    }
}
