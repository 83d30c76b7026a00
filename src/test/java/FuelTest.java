/*
 * Checks that fuel burns each second, that a pending event becomes a boost, and that ten boosts
 * refill the tank by key or by a corner tap.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

public class FuelTest {

    @Test
    public void fuelBurnsAndTenBoostsRefillIt() throws Exception {
        RedBusGame game = Host.newGame();
        Host.clearRoad(game);
        int fuel = game.fuel;
        Host.waitFor(() -> game.fuel <= fuel - 2);
        int boosts = game.boostCount;
        // The next one-second tick turns this flag into one boost and clears it.
        game.event1Pending = true;
        Host.waitFor(() -> game.boostCount == boosts + 1 && game.flashSprite.isVisible() && !game.event1Pending);
        // with fewer than 10 boosts key 0 does nothing
        game.fuel = 40;
        game.boostCount = 5;
        Host.key('0');
        assertTrue(game.fuel <= 40);
        assertEquals(5, game.boostCount);
        Sprite icon = (Sprite) Host.get(game, "boostSprite");
        // The boost icon must appear once ten boosts are held.
        game.boostCount = 10;
        Host.waitFor(() -> icon.isVisible());
        Host.key('0');
        assertTrue(game.fuel >= 179);
        assertEquals(0, game.boostCount);
        Host.waitFor(() -> !icon.isVisible());
        game.fuel = 40;
        game.boostCount = 12;
        Host.waitFor(() -> icon.isVisible());
        // A tap at the top-right corner also refills the tank, spending ten of the twelve boosts
        // and leaving 2.
        Host.tap(game.getWidth() - 5, 5);
        assertTrue(game.fuel >= 179);
        assertEquals(2, game.boostCount);
    }
}
