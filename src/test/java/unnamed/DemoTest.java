/*
 * Starts with UNITYDEMOMODE set and presses FIRE until bit 0x2000 of stateFlags is set. It then
 * checks that the attract race is a type 0 race with car 2 and that the player car's posX grows
 * within three seconds.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DemoTest {

    @Test
    public void demoModeRunsTheAttractRace() throws Exception {
        final Game game = Game.start(Game.jad("UNITYDEMOMODE: Y\n"));
        game.waitFor(new Game.Check() {
            public boolean ok() throws Exception {
                return (game.num("stateFlags") & 0x2000) != 0;
            }
        }, Game.FIRE, 90000);
        game.waitForRace();
        assertEquals(0, ((Number) Game.get(game.get("level"), "gameType")).intValue());
        assertEquals(2, ((Number) Game.get(game.get("board"), "selectedCar")).intValue());
        int x = game.carNum("posX");
        Thread.sleep(3000);
        assertTrue(game.carNum("posX") > x);
    }
}
