import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void startsThroughLogoAndSplashToMainMenu() {
        long start = System.currentTimeMillis();
        RedBusGame game = Host.start();
        assertEquals(9, game.screenState);
        // logo and splash each stay a second
        assertTrue(System.currentTimeMillis() - start >= 1500);
        assertEquals("New Game", GameCanvasBase.strings[1]);
    }
}
