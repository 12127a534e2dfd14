/*
 * Checks that the language chosen at start is loaded as language 1, where label 30 reads
 * "Quitter". Choosing again from options then loads language 3, where the same label reads
 * "Beenden".
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LanguageTest {

    @Test
    public void theChosenLanguageIsLoadedAndKeptAndOptionsOffersTheChoiceAgain() throws Exception {
        final Game game = Game.start(null);
        game.toMainMenu(1);
        assertEquals("Quitter", game.label(30));
        assertEquals(1, game.num("loadedLanguage"));

        game.choose(36);
        game.chooseBelow(11);
        game.press(Game.LEFT_SOFT);
        // Waits up to 20 seconds for bit 0x4000 of stateFlags to be set and for startupStep to be
        // 2. The DOWN and FIRE presses below only reach the language choice once that state holds.
        game.waitFor(new Game.Check() {
            public boolean ok() throws Exception {
                return (game.num("stateFlags") & 0x4000) != 0 && game.num("startupStep") == 2;
            }
        }, 0, 20000);
        game.press(Game.DOWN);
        game.press(Game.DOWN);
        game.press(Game.FIRE);
        assertEquals(3, game.num("loadedLanguage"));
        assertEquals("Beenden", game.label(30));
    }
}
