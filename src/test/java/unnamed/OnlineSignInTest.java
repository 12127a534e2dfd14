/*
 * Checks a first and a second start against a local ScoreServer. A new player starts at entryState
 * 7, is asked for a nickname, and registers as "AD", which adds item 75 to the main menu. A second
 * start with the same descriptor reaches entryState 6 with that name already known.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import scoreserver.ScoreServer;

public class OnlineSignInTest {

    @Test
    public void aNewPlayerRegistersANicknameAndIsGreetedWithItNextTime() throws Exception {
        ScoreServer server = ScoreServer.start(0);
        String jad = Game.online(server.port());
        final Game game = Game.start(jad);
        game.toSignIn();
        assertEquals(7, game.num("entryState"));
        game.press(Game.FIRE);
        game.press(Game.FIRE);
        // After two FIRE presses, waits up to 10 seconds for entryState 3, where
        // registrationMessage asks for a nickname.
        game.waitFor(new Game.Check() {
            public boolean ok() throws Exception {
                return game.num("entryState") == 3;
            }
        }, 0, 10000);
        assertEquals("Please enter a nickname.", game.get("registrationMessage"));
        game.register("23");
        assertEquals("AD", game.get("playerName"));
        Object[] main = (Object[]) Game.get(game.get("mainGroup"), "children");
        boolean hub = false;
        for (int i = 0; i < main.length; i++) {
            // Scans every child of the main menu, skipping null slots, for one whose titleLabel is
            // 75. That is the item the hub tests choose after sign-in.
            hub |= main[i] != null && ((Integer) Game.get(main[i], "titleLabel")).intValue() == 75;
        }
        assertTrue(hub);

        Game next = Game.start(jad);
        next.toSignIn();
        // entryState 6 instead of 7 marks a start that already knows the registered player.
        assertEquals(6, next.num("entryState"));
        assertEquals("AD", next.get("playerName"));
        server.stop();
    }
}
