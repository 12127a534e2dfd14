/*
 * Checks the two ways a stage ends: a time limit and a wrecked car. It also checks that the
 * collision map accepts an outline with a repeated value and leaves a position it cannot place
 * untouched.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RaceRulesTest {

    @Test
    public void aStageEndsAfterSixMinutesOrWhenTheCarIsWrecked() throws Exception {
        final Game game = Game.inFirstStage();
        // Sets baseTime to 15100 + 360000 + 100 = 375200, which is six minutes and 100 ms beyond
        // 15100. The stage must then end with gameMode 5 within 5 seconds.
        Game.set(game.screen, "baseTime", Integer.valueOf(15100 + 6 * 60000 + 100));
        game.waitFor(new Game.Check() {
            public boolean ok() throws Exception {
                return game.num("gameMode") == 5;
            }
        }, 0, 5000);

        game.toRallyMap();
        game.press(Game.FIRE);
        game.waitForRace();
        // A hit of 400000 on the first car, with null as the second argument, raises its
        // damageLevel to 2. The stage then ends just as it does on timeout.
        game.call(game.car(0), "applyHit", Integer.valueOf(400000), null);
        assertEquals(2, game.carNum("damageLevel"));
        game.waitFor(new Game.Check() {
            public boolean ok() throws Exception {
                return game.num("gameMode") == 5;
            }
        }, 0, 5000);
    }

    @Test
    public void theCollisionMapTakesARepeatedOutlinePointAndKeepsAPositionItCannotPlace() throws Exception {
        Triangulation map = new Triangulation();
        map.build(new short[] { 0, 0, 0, 0, 0, 0, 0, 10, 0, 10, 10, 0 }, 2, new int[2], new short[2]);
        // The two outlines differ only in their fourth value. The first, with 0 in place of 10,
        // must build without an exception just like the second.
        map.build(new short[] { 0, 0, 0, 10, 0, 0, 0, 10, 0, 10, 10, 0 }, 2, new int[2], new short[2]);
        RenderState wheel = new RenderState();
        wheel.contactX = 800;
        wheel.contactY = -800;
        // 1 << 20 = 1048576 on both axes lies far outside every value given to build, so no
        // triangle is found.
        map.locateTriangle(1 << 20, 1 << 20, wheel);
        assertEquals(-1, wheel.contactTriangle);
        // When no triangle is found, contactTriangle is -1 and the wheel's contact point keeps its
        // earlier 800 and -800.
        assertEquals(800, wheel.contactX);
        assertEquals(-800, wheel.contactY);
    }
}
