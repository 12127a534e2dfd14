/*
 * Picks language 4 at start, raises the volume one step in options, and quits with item 30. A new
 * start then reads languageIndex 4 and soundLevel 1 at once. Once startupStep reaches 3 it has
 * loaded language 4, where label 30 is "Salir".
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SettingsTest {

    @Test
    public void theLanguageAndVolumeAreReadBackAtTheNextStart() throws Exception {
        final Game game = Game.start(null);
        game.toMainMenu(4);
        game.choose(36);
        game.waitFor(new Game.Check() {
            public boolean ok() throws Exception {
                // Presses DOWN while waiting until the marked item is 287. That is the item whose
                // level RIGHT changes; SoundTest reads it as soundLevel.
                return game.markedItem() == 287;
            }
        }, Game.DOWN, 5000);
        game.press(Game.RIGHT);
        game.press(Game.RIGHT_SOFT);
        game.choose(30);
        game.press(Game.LEFT_SOFT);

        Game next = Game.start(null);
        // These are read before startup finishes, so they must come from stored settings. The
        // loaded language is only checked after the wait.
        assertEquals(4, next.num("languageIndex"));
        assertEquals(1, next.num("soundLevel"));
        next.waitFor(new Game.Check() {
            public boolean ok() throws Exception {
                return next.num("startupStep") >= 3;
            }
        }, 0, 20000);
        assertEquals(4, next.num("loadedLanguage"));
        assertEquals("Salir", next.label(30));
    }
}
