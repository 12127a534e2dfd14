package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

public class MoreGamesTest {

    @Test
    public void moreGamesOpensTheCatalogAndEndsTheGame() throws Exception {
        File jad = File.createTempFile("catalog", ".jad");
        FileWriter out = new FileWriter(jad);
        out.write("MIDlet-Name: WRC3D\nMIDlet-Version: 1.0.0\nMIDlet-Vendor: Ixtatec\n"
                + "UNITYGAMECATALOGURL: http://localhost/games\n");
        out.close();
        Game game = Game.start(jad.getPath());
        game.toMainMenu();
        game.choose(38);
        assertEquals(game.label(5), game.get("currentText"));
        game.press(Game.LEFT_SOFT);
        for (int i = 0; i < 50 && !game.ended(); i++) {
            Thread.sleep(100);
        }
        assertTrue(game.ended());
        assertEquals("http://localhost/games", game.get("catalogUrl"));
    }
}
