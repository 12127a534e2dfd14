/*
 * Checks two ways into offline play. One is a sign-in against a port that nothing listens on. The
 * other is a descriptor whose UNITYDEPLOYED value is not a number. In both the main menu is
 * reached with offlineMode set.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Test;

public class OfflineFallbackTest {

    @Test
    public void withoutTheServerTheSignInFailsAndTheGameGoesOnOffline() throws Exception {
        // Binds a free port and closes it at once, so the game is given a port number on which
        // nothing should be listening.
        ServerSocket closed = new ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        final Game game = Game.start(Game.online(port));
        game.toSignIn();
        // entryState 5 is the state reached after the failed connection. The left soft key then
        // goes on to the main menu.
        assertEquals(5, game.num("entryState"));
        game.paintedPixels();
        game.press(Game.LEFT_SOFT);
        game.waitForMainMenu();
        assertTrue(((Boolean) game.get("offlineMode")).booleanValue());
        game.choose(143);
        // Choosing item 143 while offline still opens the arcade car menu.
        assertEquals(game.get("arcadeCarMenu"), game.get("currentMenu"));
    }

    @Test
    public void aDeployedValueThatIsNoNumberTurnsTheSignInOffAndTheGameStartsOffline() throws Exception {
        Game game = Game.start(Game.jad("OPERATORCOMMUNITY: IPC\nUNITYDEPLOYED: yes\nUNITYENTRYPOINT: http://localhost:1/\n"));
        game.toMainMenu();
        assertTrue(((Boolean) game.get("offlineMode")).booleanValue());
    }
}
