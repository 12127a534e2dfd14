/*
 * Runs a local ScoreServer and plays against it. After registering, the game is rated from the
 * hub, and the hub's stats screen is filled from the server. Cheat code 3000 then resets the
 * username, so the next start begins at entryState 7 again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import scoreserver.ScoreServer;

public class OnlineHubTest {

    @Test
    public void theGameIsRatedAndTheStatsShownFromTheHub() throws Exception {
        // The server is started on port 0 and asked for its port afterwards, and that port goes
        // into the descriptor built by Game.online.
        ScoreServer server = ScoreServer.start(0);
        String jad = Game.online(server.port());
        final Game game = Game.start(jad);
        game.toSignIn();
        game.register("23");
        game.choose(75);
        game.chooseBelow(82);
        game.press(Game.DOWN);
        game.press(Game.FIRE);
        // Waits up to 10 seconds for ratingResultText to be set. It must then begin with label
        // 271, with a menu of kind 22 showing.
        game.waitFor(new Game.Check() {
            public boolean ok() throws Exception {
                return game.get("ratingResultText") != null;
            }
        }, 0, 10000);
        assertTrue(((String) game.get("ratingResultText")).startsWith(game.label(271)));
        assertEquals(22, ((Integer) Game.get(game.get("currentMenu"), "menuKind")).intValue());

        game.press(Game.LEFT_SOFT);
        assertEquals(game.get("hubMenu"), game.get("currentMenu"));
        game.chooseBelow(256);
        game.waitFor(new Game.Check() {
            public boolean ok() throws Exception {
                return ((Boolean) game.get("responseReady")).booleanValue();
            }
        }, 0, 10000);
        // The stats arrive when responseReady turns true, on a menu of kind 24.
        assertEquals(24, ((Integer) Game.get(game.get("currentMenu"), "menuKind")).intValue());
        // A player who has only just registered has no scores yet, so the best score shown is "0".
        assertEquals("0", game.get("statsBestScore"));

        game.press(Game.RIGHT_SOFT);
        game.press(Game.RIGHT_SOFT);
        game.cheat("3000");
        game.waitFor(new Game.Check() {
            public boolean ok() throws Exception {
                return game.num("inputMode") == 4;
            }
        }, 0, 10000);
        // After the cheat code, inputMode 4 shows a text that confirms the username reset.
        assertTrue(((String) game.get("currentText")).startsWith("Username has been reset"));

        Game next = Game.start(jad);
        next.toSignIn();
        // A second game with the same descriptor starts at entryState 7. That is the state a new
        // player sees in the sign-in test, so the stored name has been dropped.
        assertEquals(7, next.num("entryState"));
        server.stop();
    }
}
