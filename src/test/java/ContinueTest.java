import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ContinueTest {

    @Test
    public void continueGoesOnAndAfterARestartLoadsTheSaveOnce() throws Exception {
        RedBusGame game = Host.newGame();
        Host.clearRoad(game);
        game.score = 300;
        game.lives = 2;
        Host.key('#');
        Host.start();
        Host.key('2');
        Host.key('5');
        Host.waitFor(() -> game.screenState == 2);
        assertFalse(game.paused);
        assertEquals(300, game.score);
        int fuel = game.fuel;
        Host.waitFor(() -> game.fuel < fuel);
        Host.key('#');

        // a restart: a new canvas reads the saved game
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        RedBusGame restarted = new RedBusGame((EMidlet) midlet);
        Display.getDisplay(midlet).setCurrent(restarted);
        Host.game = restarted;
        Host.start();
        assertFalse(restarted.paused);
        assertEquals(6, restarted.savedGames.size());
        Host.key('2');
        Host.key('5');
        Host.waitFor(() -> restarted.screenState == 2);
        assertEquals(300, restarted.score);
        assertEquals(2, restarted.lives);
        assertTrue(restarted.fuel < 180);
        assertEquals(0, restarted.savedGames.size());
        assertTrue(Host.records("redbus").isEmpty());
    }
}
