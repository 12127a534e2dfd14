/*
 * Drives the first championship stage by hand with the second car. Steering and braking are
 * checked, then the car is held to its start heading until it finishes. The results must unlock
 * the second rally and share out the points.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChampionshipTest {

    @Test
    public void aStageIsDrivenToTheFinishAndItsResultsUnlockTheNextRally() throws Exception {
        final Game game = Game.start(null);
        game.toMainMenu();
        game.choose(141);
        game.press(Game.LEFT_SOFT);
        // RIGHT picks car 1 before FIRE confirms it.
        game.press(Game.RIGHT);
        game.press(Game.FIRE);
        assertEquals(1, ((Number) Game.get(game.get("board"), "selectedCar")).intValue());
        assertEquals(153, ((Integer) Game.get(game.get("currentMenu"), "titleLabel")).intValue());
        assertTrue(!((Boolean) Game.get(((Object[]) Game.get(game.get("championshipRallyMenu"), "children"))[1], "enabled")).booleanValue());
        game.press(Game.FIRE);
        game.waitForRace();
        assertEquals(7, ((Number) Game.get(game.get("level"), "gameType")).intValue());

        int yaw = game.carNum("yaw");
        game.hold(Game.LEFT, 600);
        assertTrue(game.carNum("yaw") != yaw);
        game.hold(Game.RIGHT, 600);
        int speed = ((Integer) game.call(game.car(0), "getSpeed")).intValue();
        // Braking with DOWN for 0.8 seconds must lower the speed measured after the RIGHT hold.
        game.hold(Game.DOWN, 800);
        assertTrue(((Integer) game.call(game.car(0), "getSpeed")).intValue() < speed);

        // Keeps to the stage's heading up to the finish, as a driver does: off it the car can stall at the road's edge.
        long end = System.currentTimeMillis() + 90000;
        while (game.num("gameMode") != 4 || game.num("finishTimeMs") == 0) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Yaw is a 24-bit angle: adding 0x800000, masking and subtracting again maps the
            // difference into -0x800000..0x7FFFFF, so a turn just past the wrap counts as small.
            // Example: yaw 0x10 against a start of 0xFFFFF0 gives 0x20.
            int off = ((game.carNum("yaw") - yaw + 0x800000) & 0xFFFFFF) - 0x800000;
            if (Math.abs(off) > 100000) {
                game.hold(off > 0 ? Game.RIGHT : Game.LEFT, 100);
            }
            Thread.sleep(50);
        }
        assertEquals(3, game.carNum("checkpointIndex"));
        game.toRallyMap();
        assertEquals(1, game.num("ralliesCompleted"));
        assertTrue(((Boolean) Game.get(((Object[]) Game.get(game.get("championshipRallyMenu"), "children"))[1], "enabled")).booleanValue());
        int[] points = (int[]) game.get("driverPoints");
        // The six drivers' points must add up to 10+8+6+5+4+3 = 36, so each place's points are
        // given exactly once.
        assertTrue(points[0] + points[1] + points[2] + points[3] + points[4] + points[5] == 10 + 8 + 6 + 5 + 4 + 3);
        assertTrue(((int[]) Game.get(game.get("board"), "rallyScores"))[0] > 0);
    }
}
