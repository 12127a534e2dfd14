/*
 * Walks the help, about and credits screens and a description, checking the text shown and the
 * scrolling. It then calls the font directly. A line break must add no width, and wrapped drawing
 * of text with a line break must run on an off-screen image.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Image;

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
        // One DOWN moves the help text's scrollPos from the top to 1.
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
        // FIRE on the about screen switches inputMode to 1 for the credits, whose fifth line is
        // checked. The right soft key below puts inputMode back to 0.
        assertEquals(1, game.num("inputMode"));
        assertEquals("Ixtatec", ((String[]) game.get("creditLines"))[4]);
        game.waitFor(new Game.Check() {
            public boolean ok() throws Exception {
                // creditScrollRow rising above 0 within 5 seconds shows that the credits scroll
                // over time.
                return game.num("creditScrollRow") > 0;
            }
        }, 0, 5000);
        game.press(Game.RIGHT_SOFT);
        assertEquals(0, game.num("inputMode"));
        game.press(Game.RIGHT_SOFT);

        game.choose(143);
        game.press(Game.DOWN);
        assertEquals(game.label(243), game.get("currentText"));

        // a line break takes no width, and the wrapped text with icons goes on past it
        final Object font = game.get("font");
        // "AB" measured over 2 characters must equal "A\nB" over 3, so the line break counts as
        // zero width.
        assertEquals(game.call(font, "measureWidth", "AB", 0, 2), game.call(font, "measureWidth", "A\nB", 0, 3));
        game.draw(new Callable<Object>() {
            public Object call() throws Exception {
                // The screen's graphics field is pointed at a mutable 100 by 100 image, so the
                // draw has a target off the display.
                Game.set(game.screen, "graphics", Image.createImage(100, 100).getGraphics());
                // Uses the same text with a line break as the width check above, and the call must
                // return without an exception.
                return game.call(font, "drawWrappedWithTags", "A\nB", 0, 3, 100, 50, 10, 1, 0, -1, -1, 274);
            }
        });
    }
}
