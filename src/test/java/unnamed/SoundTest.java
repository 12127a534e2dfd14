/*
 * Answers the start prompt with the left soft key, which sets soundLevel 2 and turns sound on. The
 * volume is then stepped in options with RIGHT and LEFT, and a new start must read the stored
 * level 4.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundTest {

    @Test
    public void theStartPromptTurnsSoundOnAndOptionsSetsAVolumeThatTheNextStartReads() throws Exception {
        final Game game = Game.start(null);
        // Presses FIRE while waiting up to 30 seconds for startupStep 4. At that step the left
        // soft key answers the sound prompt.
        game.waitFor(new Game.Check() {
            public boolean ok() throws Exception {
                return game.num("startupStep") == 4;
            }
        }, Game.FIRE, 30000);
        game.press(Game.LEFT_SOFT);
        assertEquals(2, game.num("soundLevel"));
        assertTrue(((Boolean) game.get("soundEnabled")).booleanValue());
        game.waitForMainMenu();

        game.choose(36);
        game.waitFor(new Game.Check() {
            public boolean ok() throws Exception {
                return game.markedItem() == 287;
            }
        }, Game.DOWN, 5000);
        game.press(Game.RIGHT);
        game.press(Game.RIGHT);
        game.press(Game.RIGHT);
        game.press(Game.RIGHT);
        // Four RIGHT presses from 2 would reach 6 but give 5, so the level stops at 5.
        assertEquals(5, game.num("soundLevel"));
        game.press(Game.LEFT);
        assertEquals(4, game.num("soundLevel"));

        Game next = Game.start(null);
        // The new instance reads 4, the value left by the last LEFT press.
        assertEquals(4, next.num("soundLevel"));
    }
}
