package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TextScreensTest {

    @Test
    public void helpAboutCreditsAndDescriptionsAreShownAndScrolled() throws Exception {
        final Game game = Game.start(null);
        game.toMainMenu();
        game.choose(28);
        game.press(Game.FIRE);
        assertEquals(game.label(109), game.get("currentText"));
        game.press(Game.DOWN);
        assertEquals(1, game.num("scrollPos"));
        game.press(Game.RIGHT_SOFT);
        game.chooseBelow(107);
        assertEquals(game.label(131), game.get("currentText"));
        game.press(Game.RIGHT_SOFT);
        game.press(Game.RIGHT_SOFT);

        game.choose(34);
        game.paintedPixels();
        assertTrue(((String) game.get("text")).startsWith("WRC3D version 1.0.0."));
        game.press(Game.FIRE);
        game.paintedPixels();
        assertEquals(1, game.num("inputMode"));
        assertEquals("Ixtatec", ((String[]) game.get("labels2"))[4]);
        game.waitFor(new Game.Check() {
            public boolean ok() throws Exception {
                return game.num("lineCursor") > 0;
            }
        }, 0, 5000);
        game.press(Game.RIGHT_SOFT);
        assertEquals(0, game.num("inputMode"));
        game.press(Game.RIGHT_SOFT);

        game.choose(143);
        game.press(Game.DOWN);
        assertEquals(game.label(243), game.get("currentText"));
    }
}
