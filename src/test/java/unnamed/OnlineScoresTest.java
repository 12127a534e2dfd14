/*
 * Registers against a local ScoreServer, finishes a race with cheat code 1983, and submits the
 * championship score. The server ranks that score first. A second submission, made after label
 * 279, reports a score of 1, also at number 1. Two record lists are then read: one with the
 * championship score and the player at rank 1, and, after choosing item 147, one whose single row
 * has score 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import scoreserver.ScoreServer;

public class OnlineScoresTest {

    @Test
    public void aRaceResultIsSubmittedAndTheLeaderboardsShowIt() throws Exception {
        ScoreServer server = ScoreServer.start(0);
        final Game game = Game.start(Game.online(server.port()));
        game.toSignIn();
        // Registering with input "23" gives the player name "AD", which the record name check
        // below expects.
        game.register("23");
        game.choose(141);
        game.press(Game.FIRE);
        game.press(Game.FIRE);
        game.waitForRace();
        game.cheat("1983");
        game.toRallyMap();
        // The championship score is read from the board after the race, so the server's message
        // and record can be compared with it.
        final int score = ((Number) Game.get(game.get("board"), "championshipScore")).intValue();
        assertEquals(game.label(286), game.get("currentText"));
        game.press(Game.LEFT_SOFT);
        game.waitFor(new Game.Check() {
            public boolean ok() throws Exception {
                return game.get("message") != null;
            }
        }, 0, 10000);
        // With an empty server, the submitted score must come back as number 1.
        assertEquals("Your score " + score + " is number 1.", game.get("message"));
        game.press(Game.LEFT_SOFT);
        assertEquals(game.label(279), game.get("currentText"));
        game.press(Game.LEFT_SOFT);
        game.waitFor(new Game.Check() {
            public boolean ok() throws Exception {
                return ("Your score 1 is number 1.").equals(game.get("message"));
            }
        }, 0, 10000);

        game.press(Game.LEFT_SOFT);
        assertEquals(game.get("championshipRallyMenu"), game.get("currentMenu"));
        game.press(Game.RIGHT_SOFT);
        game.choose(75);
        game.press(Game.FIRE);
        game.waitFor(new Game.Check() {
            public boolean ok() throws Exception {
                // Waits for the record list to hold exactly one row, then checks its name and
                // score and the player's rank.
                return game.num("recordCount") == 1;
            }
        }, 0, 10000);
        assertEquals("AD", ((String[]) game.get("recordNames"))[0]);
        assertEquals(score, ((long[]) game.get("recordScores"))[0]);
        assertEquals(1, game.num("playerRank"));

        game.press(Game.RIGHT_SOFT);
        game.chooseBelow(147);
        game.press(Game.FIRE);
        // After choosing item 147, the list's single row must have score 1, the value of the
        // second submission.
        game.waitFor(new Game.Check() {
            public boolean ok() throws Exception {
                return game.num("recordCount") == 1 && ((long[]) game.get("recordScores"))[0] == 1;
            }
        }, 0, 10000);
        // paintedPixels must be above zero, so the list screen draws something.
        assertTrue(game.paintedPixels() > 0);
        server.stop();
    }
}
