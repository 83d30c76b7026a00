import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BrakeTest {

    @Test
    public void holdingTheBrakeStopsTheBusAndSendsTrafficBackUp() throws Exception {
        RedBusGame game = Host.newGame();
        // Wait for a car well down lane 2, so that braking visibly sends it back up.
        Host.waitFor(() -> game.lane2Y > 80);
        game.keyPressed('8');
        int y = game.lane2Y;
        // While the bus brakes, traffic moves up the screen.
        Host.waitFor(() -> game.lane2Y < y - 16);
        Host.waitFor(() -> (Integer) Host.get(game, "busSpeed") == 0);
        // a standing bus does not change lane; letting go drives on
        Host.key('6');
        assertEquals(1, game.selectedLane);
        assertTrue(game.autoRun);
        // Driving on again, the car comes back down past where it was.
        Host.waitFor(() -> game.lane2Y > y);
        // a held tap at the bottom middle brakes too
        game.pointerPressed(120, 300);
        assertTrue(game.braking);
        assertFalse(game.autoRun);
        game.pointerReleased(120, 300);
        assertFalse(game.braking);
        assertTrue(game.autoRun);
    }
}
