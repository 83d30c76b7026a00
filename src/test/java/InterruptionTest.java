/*
 * Checks that hiding the canvas saves the game and shows a box, where '*' goes on paused and '#'
 * quits.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class InterruptionTest {

    @Test
    public void hiddenGameIsSavedAndItsBoxGoesOnOrQuits() throws Exception {
        RedBusGame game = Host.newGame();
        Host.clearRoad(game);
        game.score = 120;
        game.hideNotify();
        assertTrue(game.overlayVisible);
        assertEquals(PauseTest.BOX, Host.pixel(120, 125));
        // Element 2 of the saved record list is the score.
        assertEquals("120", Host.records("redbus").elementAt(2));
        int fuel = game.fuel;
        Host.key('*');
        assertFalse(game.overlayVisible);
        assertTrue(game.paused && game.playing);
        // Over a second passes, yet the paused game burns no fuel.
        Thread.sleep(1200);
        assertEquals(fuel, game.fuel);
        game.hideNotify();
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        // Once hidden a second time, '#' on the box quits.
        Host.key('#');
        Host.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
