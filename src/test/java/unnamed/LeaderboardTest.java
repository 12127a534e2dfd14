/*
 * Checks the rally best-time table and the score-name table of the board object. A race finished
 * by cheat code stores a time of 1 under "Player" in row 0 of rally 0. Each reset is then proven
 * by overwriting the stored names with X's and checking that the default names come back, so stale
 * data cannot make the test pass.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class LeaderboardTest {

    /**
     * Default names that a reset is expected to restore. The first five are compared by row with
     * the score table at the end. Each of the rally table's top five only needs to appear
     * somewhere in this list.
     */
    private static final List<String> DEFAULT_NAMES = Arrays.asList("JIM", "PAUL", "BEN", "JONW", "TAO", "PTOLEMY", "ADAM",
            "PATRICK", "RORY", "MICK", "DARCY");

    /**
     * Reads the name at a given rally and row of board.holders, trimmed so any padding after the
     * name is ignored.
     */
    private static String holder(Game game, int rally, int row) throws Exception {
        return new String(((char[][][]) Game.get(game.get("board"), "holders"))[rally][row]).trim();
    }

    /** Fills the name slots with letters that no default name has. */
    private static void scribble(char[][] names) {
        for (int i = 0; i < names.length; i++) {
            Arrays.fill(names[i], 'X');
        }
    }

    @Test
    public void aNewBestTimeEntersTheRallyTableWhichTheLeftSoftKeyResets() throws Exception {
        final Game game = Game.start(null);
        game.toMainMenu();
        game.choose(143);
        game.press(Game.FIRE);
        game.press(Game.FIRE);
        game.waitForRace();
        game.cheat("3461");
        // Passes FIRE as the key for up to 10 seconds while waiting for resultsStage to reach 1.
        game.waitFor(new Game.Check() {
            public boolean ok() throws Exception {
                return game.num("resultsStage") == 1;
            }
        }, Game.FIRE, 10000);
        game.press(Game.FIRE);
        assertEquals(game.get("nameEntryMenu"), game.get("currentMenu"));
        game.press(Game.LEFT_SOFT);
        // Confirming name entry with the left soft key stores "Player" with a time of 1 at the top
        // of rally 0.
        assertEquals("Player", holder(game, 0, 0));
        assertEquals(1, ((int[][]) Game.get(game.get("board"), "times"))[0][0]);

        game.press(Game.RIGHT_SOFT);
        game.press(Game.RIGHT_SOFT);
        game.choose(89);
        game.chooseBelow(147);
        game.press(Game.FIRE);
        // The menu reached is told apart by its menuKind: 21 here, and 20 for the score table
        // below.
        assertEquals(21, ((Integer) Game.get(game.get("currentMenu"), "menuKind")).intValue());
        game.paintedPixels();
        game.press(Game.LEFT_SOFT);
        assertEquals(game.label(325), game.get("currentText"));
        // Overwrites rally 0's names before confirming, so default names found afterwards must
        // have been written by the reset.
        scribble(((char[][][]) Game.get(game.get("board"), "holders"))[0]);
        game.press(Game.LEFT_SOFT);
        // After the reset, the top time of rally 0 is no longer the 1 set by the race.
        assertTrue(((int[][]) Game.get(game.get("board"), "times"))[0][0] > 1);
        for (int row = 0; row < 5; row++) {
            // The holder name is the assert message, so a failure shows which name was left
            // behind.
            assertTrue(holder(game, 0, row), DEFAULT_NAMES.contains(holder(game, 0, row)));
        }

        game.press(Game.RIGHT_SOFT);
        game.press(Game.RIGHT_SOFT);
        game.chooseBelow(311);
        assertEquals(20, ((Integer) Game.get(game.get("currentMenu"), "menuKind")).intValue());
        // The array is read once and checked again after the reset, so the test relies on the
        // reset writing into this same array.
        char[][] scoreNames = (char[][]) Game.get(game.get("board"), "scoreNames");
        scribble(scoreNames);
        game.press(Game.LEFT_SOFT);
        game.press(Game.LEFT_SOFT);
        for (int row = 0; row < 5; row++) {
            assertEquals(DEFAULT_NAMES.get(row), new String(scoreNames[row]).trim());
        }
    }
}
