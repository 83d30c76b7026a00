/*
 * Checks that choosing Exit from the main menu hands the MIDlet back to the host and stops the
 * game loop.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitRowHandsTheMidletBackToTheHost() throws Exception {
        RedBusGame game = Host.start();
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        // Up from New Game (2) wraps round to Exit (7).
        Host.key('2');
        assertEquals(7, game.menuSelection);
        Host.key('5');
        Host.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertEquals(false, Host.get(game, "running"));
    }
}
