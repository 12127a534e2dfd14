package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ResetTest {

    @Test
    public void resetInOptionsClearsTheProgressAndStoresTheClearedProfile() throws Exception {
        Game game = Game.start(null);
        game.toMainMenu();
        Game.set(game.screen, "cachedIndex", Integer.valueOf(3));
        Game.set(game.screen, "cursorPos", Integer.valueOf(5));
        game.choose(36);
        game.chooseBelow(323);
        assertEquals(game.label(324), game.get("currentText"));
        game.press(Game.LEFT_SOFT);
        assertEquals(0, game.num("cachedIndex"));
        assertEquals(0, game.num("cursorPos"));

        Game.set(game.screen, "cachedIndex", Integer.valueOf(3));
        game.call(game.get("board"), "load");
        assertEquals(0, game.num("cachedIndex"));
    }
}
