/*
 * From the main menu, RIGHT_SOFT shows label 9's text, and a second RIGHT_SOFT dismisses it
 * without ending the MIDlet. Choosing item 30 asks the same question, and LEFT_SOFT then ends the
 * MIDlet within about five seconds.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {

    @Test
    public void backAtTheRootAsksAndExitEndsTheMidlet() throws Exception {
        Game game = Game.start(null);
        game.toMainMenu();
        game.press(Game.RIGHT_SOFT);
        assertEquals(game.label(9), game.get("currentText"));
        game.press(Game.RIGHT_SOFT);
        assertEquals(0, game.num("inputMode"));
        assertFalse(game.ended());

        game.choose(30);
        assertEquals(game.label(9), game.get("currentText"));
        game.press(Game.LEFT_SOFT);
        for (int i = 0; i < 50 && !game.ended(); i++) {
            Thread.sleep(100);
        }
        assertTrue(game.ended());
    }
}
