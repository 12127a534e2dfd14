/*
 * Drives the in-race pause menu from the first stage. The left soft key sets gameMode 3 and stops
 * baseTime, and FIRE resumes with gameMode 1. The item one DOWN is confirmed by label 102 and
 * restarts the stage with baseTime below its paused value. The item one UP is confirmed by label
 * 100 and leaves the race.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RacePauseTest {

    @Test
    public void thePauseMenuResumesRestartsAndQuits() throws Exception {
        final Game game = Game.inFirstStage();

        game.press(Game.LEFT_SOFT);
        assertEquals(3, game.num("gameMode"));
        assertEquals(game.get("pauseMenu"), game.get("currentMenu"));
        int time = game.num("baseTime");
        // Half a second with no change to baseTime shows the race clock does not run while paused.
        Thread.sleep(500);
        assertEquals(time, game.num("baseTime"));
        game.press(Game.FIRE);
        assertEquals(1, game.num("gameMode"));

        game.press(Game.LEFT_SOFT);
        Thread.sleep(450);
        game.press(Game.DOWN);
        game.press(Game.FIRE);
        assertEquals(game.label(102), game.get("currentText"));
        game.press(Game.LEFT_SOFT);
        game.waitFor(new Game.Check() {
            public boolean ok() throws Exception {
                return game.num("gameMode") == 1;
            }
        }, 0, 10000);
        // After the restart, baseTime is below the value saved while paused.
        assertTrue(game.num("baseTime") < time);

        game.press(Game.LEFT_SOFT);
        Thread.sleep(450);
        game.press(Game.UP);
        game.press(Game.FIRE);
        assertEquals(game.label(100), game.get("currentText"));
        game.press(Game.LEFT_SOFT);
        game.waitFor(new Game.Check() {
            public boolean ok() throws Exception {
                // Bit 0x1000 of stateFlags is also the value StartTest finds at the main menu.
                // Here it is reached with gameState 3.
                return (game.num("stateFlags") & 0x1000) != 0 && game.num("gameState") == 3;
            }
        }, 0, 10000);
    }
}
