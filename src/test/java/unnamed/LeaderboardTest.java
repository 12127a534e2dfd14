package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LeaderboardTest {

    private static String holder(Game game, int rally, int row) throws Exception {
        return new String(((char[][][]) Game.get(game.get("board"), "holders"))[rally][row]).trim();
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
        game.waitFor(new Game.Check() {
            public boolean ok() throws Exception {
                return game.num("introStage") == 1;
            }
        }, Game.FIRE, 10000);
        game.press(Game.FIRE);
        assertEquals(game.get("creditsMenu"), game.get("currentMenu"));
        game.press(Game.LEFT_SOFT);
        assertEquals("Player", holder(game, 0, 0));
        assertEquals(1, ((int[][]) Game.get(game.get("board"), "times"))[0][0]);

        game.press(Game.RIGHT_SOFT);
        game.press(Game.RIGHT_SOFT);
        game.choose(89);
        game.chooseBelow(147);
        game.press(Game.FIRE);
        assertEquals(21, ((Integer) Game.get(game.get("currentMenu"), "level")).intValue());
        game.paintedPixels();
        game.press(Game.LEFT_SOFT);
        assertEquals(game.label(325), game.get("currentText"));
        game.press(Game.LEFT_SOFT);
        assertTrue(((int[][]) Game.get(game.get("board"), "times"))[0][0] > 1);
        assertTrue(!"Player".equals(holder(game, 0, 0)));
    }
}
