/*
 * Types a name with the phone keypad on the name-entry screen. A three-letter name is refused with
 * a message, and a four-letter name is stored as board.lastName.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NameEntryTest {

    private static String name(Game game) throws Exception {
        return new String((char[]) game.get("chars")).trim();
    }

    @Test
    public void aNameIsTypedWithTheKeypadAndShortNamesAreRefused() throws Exception {
        Game game = Game.start(null);
        game.toMainMenu();
        game.choose(141);
        assertEquals(6, ((Integer) Game.get(game.get("currentMenu"), "titleLabel")).intValue());
        // Six presses of the right soft key leave the field empty, as the assert then checks. That
        // is one press per letter of the six-letter default name.
        for (int i = 0; i < 6; i++) {
            game.press(Game.RIGHT_SOFT);
        }
        assertEquals("", name(game));

        game.press('5');
        game.press('5');
        game.press('#');
        // Waits over a second so the next key starts a new letter instead of cycling the last one.
        Thread.sleep(1100);
        game.press('2');
        Thread.sleep(1100);
        game.press('6');
        game.press('6');
        game.press('6');
        // Two presses of 5 and three of 6 give one letter each, so pressing the same key again
        // cycles its letters.
        assertEquals("Kao", name(game));
        game.press(Game.LEFT_SOFT);
        // A three-letter name is not accepted: label 349 is shown and inputMode becomes 5.
        assertEquals(game.label(349), game.get("currentText"));
        assertEquals(5, game.num("inputMode"));

        game.press(Game.FIRE);
        Thread.sleep(1100);
        game.press('*');
        game.press(Game.RIGHT_SOFT);
        Thread.sleep(1100);
        game.press('9');
        // Key 9 pressed once after a pause adds a fourth letter.
        assertEquals("Kaow", name(game));
        game.press(Game.LEFT_SOFT);
        assertEquals("Kaow", new String((char[]) Game.get(game.get("board"), "lastName")).trim());
        // The four-letter name is accepted and kept in board.lastName, and the menu title becomes
        // label 152.
        assertEquals(152, ((Integer) Game.get(game.get("currentMenu"), "titleLabel")).intValue());
    }
}
