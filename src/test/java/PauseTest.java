/*
 * Checks that '*' and a bottom-left tap each toggle pause, showing the box and stopping the fuel
 * burn.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {

    /**
     * The colour expected at 120, 125 while the pause box is up; InterruptionTest uses it too.
     */
    static final int BOX = 0xFADC96;

    @Test
    public void starOrCornerTapPausesAndGoesOn() throws Exception {
        RedBusGame game = Host.newGame();
        Host.clearRoad(game);
        Host.key('*');
        assertTrue(game.paused);
        assertEquals(BOX, Host.pixel(120, 125));
        int fuel = game.fuel;
        Thread.sleep(1500);
        assertEquals(fuel, game.fuel);
        Host.key('*');
        assertFalse(game.paused);
        Host.waitFor(() -> game.fuel < fuel);
        Host.tap(5, game.getHeight() - 5);
        assertTrue(game.paused);
        assertEquals(BOX, Host.pixel(120, 125));
        Host.tap(5, game.getHeight() - 5);
        assertFalse(game.paused);
        // Once the game goes on, the box is gone.
        assertFalse(BOX == Host.pixel(120, 125));
    }
}
