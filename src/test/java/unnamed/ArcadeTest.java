/*
 * Drives an arcade race from start to finish through the Game harness. The player starts behind
 * three rivals, and reaching a checkpoint adds time. Running out of time shows the unlock rule and
 * retries the race from the start, while a finished but lost race sends the player back to the
 * menus. A race won with a cheat marks the first track beaten. All steps share one running MIDlet,
 * so each waitFor must see its state before the next key is pressed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ArcadeTest {

    @Test
    public void rivalsCheckpointTimeRetirementRetryAndTheNextTrack() throws Exception {
        final Game game = Game.start(null);
        game.toMainMenu();
        // Label 143 opens a menu whose title label is 153; the second FIRE starts the race.
        game.choose(143);
        game.press(Game.FIRE);
        assertEquals(153, ((Integer) Game.get(game.get("currentMenu"), "titleLabel")).intValue());
        game.press(Game.FIRE);
        game.waitForRace();
        assertEquals(0, ((Number) Game.get(game.get("level"), "gameType")).intValue());
        assertEquals(3, ((Number) Game.get(game.get("level"), "rivalCount")).intValue());
        // Car 1's nearest node is ahead of the player's, and the player starts in fourth place.
        assertTrue(((Integer) Game.get(game.car(1), "nearestNode")).intValue() > game.carNum("nearestNode"));
        assertEquals(4, game.num("playerPosition"));
        // A hit of 40000 from the player's car raises car 1 to damage level 2.
        game.call(game.car(1), "applyHit", Integer.valueOf(40000), game.car(0));
        assertEquals(2, ((Integer) Game.get(game.car(1), "damageLevel")).intValue());
        final int time = game.num("timeLeft");
        // With no key held, the car reaches the first checkpoint within 30 seconds, and the time
        // left must then be higher than before.
        game.waitFor(new Game.Check() {
            public boolean ok() throws Exception {
                return game.carNum("checkpointIndex") >= 1;
            }
        }, 0, 30000);
        assertTrue(game.num("timeLeft") > time);

        // Ten units of time run out within five seconds and set gameMode to 5; FIRE is then
        // pressed every loop until the results reach stage 4.
        Game.set(game.screen, "timeLeft", Integer.valueOf(10));
        game.waitFor(new Game.Check() {
            public boolean ok() throws Exception {
                return game.num("gameMode") == 5;
            }
        }, 0, 5000);
        game.waitFor(new Game.Check() {
            public boolean ok() throws Exception {
                return game.num("resultsStage") == 4;
            }
        }, Game.FIRE, 5000);
        // Paints the results once before their text field is read.
        game.paintedPixels();
        assertEquals("Finish 3rd or better to unlock the next track.", game.get("text"));
        // FIRE on this screen restarts the same race, with the checkpoint count back at zero.
        game.press(Game.FIRE);
        game.waitForRace();
        assertEquals(0, game.carNum("checkpointIndex"));

        // lost on place with a record time: back to the menus drops the time, so Championship asks for the name
        Game.set(game.car(0), "lapNumber", Game.get(game.get("level"), "laps"));
        // Setting the player's lap number to the level's lap count ends the race (gameMode 4) in a
        // losing place.
        game.waitFor(new Game.Check() {
            public boolean ok() throws Exception {
                return game.num("gameMode") == 4;
            }
        }, 0, 5000);
        game.waitFor(new Game.Check() {
            public boolean ok() throws Exception {
                return game.num("resultsStage") == 4;
            }
        }, Game.FIRE, 5000);
        // RIGHT_SOFT on the results leaves for the menus.
        game.press(Game.RIGHT_SOFT);
        game.waitForMainMenu();
        // Label 141 now opens name entry, and RIGHT_SOFT is pressed until the main menu group is
        // current again.
        game.choose(141);
        assertTrue(game.get("currentMenu") == game.get("nameEntryMenu"));
        game.waitFor(new Game.Check() {
            public boolean ok() throws Exception {
                return game.get("currentMenu") == game.get("mainGroup");
            }
        }, Game.RIGHT_SOFT, 10000);
        game.choose(143);
        game.press(Game.FIRE);
        game.press(Game.FIRE);
        game.waitForRace();

        // This code ends the race with the player first; the results then reach stage 5, and bit 0
        // of beatenTracks must be set.
        game.cheat("3461");
        game.waitFor(new Game.Check() {
            public boolean ok() throws Exception {
                return game.num("gameMode") == 4;
            }
        }, 0, 5000);
        assertEquals(1, game.num("playerPosition"));
        game.waitFor(new Game.Check() {
            public boolean ok() throws Exception {
                return game.num("resultsStage") == 5;
            }
        }, Game.FIRE, 5000);
        assertEquals(1, game.num("beatenTracks") & 1);
    }
}
