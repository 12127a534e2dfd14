/*
 * Checks two cheat codes. One, typed at the main menu, sets all 16 bits of beatenTracks and
 * enables the eighth rally and track. The other toggles bit 0 of cheatFlags in a race: while it is
 * set, a 100000 hit causes no damage.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CheatTest {

    @Test
    public void codesUnlockEverythingAndTurnOffDamage() throws Exception {
        final Game game = Game.start(null);
        game.toMainMenu();
        game.cheat("6736");
        assertEquals(65535, game.num("beatenTracks"));
        Object[] rallies = (Object[]) Game.get(game.get("championshipRallyMenu"), "children");
        assertTrue(((Boolean) Game.get(rallies[7], "enabled")).booleanValue());
        Object[] tracks = (Object[]) Game.get(game.get("arcadeRallyMenu"), "children");
        assertTrue(((Boolean) Game.get(tracks[7], "enabled")).booleanValue());

        game.choose(143);
        game.press(Game.FIRE);
        game.press(Game.FIRE);
        game.waitForRace();
        game.cheat("4278");
        assertEquals(1, game.num("cheatFlags") & 1);
        game.call(game.car(0), "applyHit", Integer.valueOf(100000), null);
        assertEquals(0, game.carNum("damagePoints"));
        // Typing the code a second time clears the bit, so damage returns.
        game.cheat("4278");
        game.call(game.car(0), "applyHit", Integer.valueOf(100000), null);
        assertTrue(game.carNum("damagePoints") > 0);
    }
}
