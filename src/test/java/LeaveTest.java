/*
 * Checks that '#' during a game saves it and the high score, and that the menu then offers
 * Continue, whose game can be left again without lowering the high score.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LeaveTest {

    @Test
    public void hashSavesTheGameKeepsTheHighScoreAndOffersContinue() throws Exception {
        RedBusGame game = Host.newGame();
        // By this point one car has passed and one round has been counted.
        Host.waitFor(() -> game.score == 50 && (Integer) Host.get(game, "roundCount") == 1);
        Host.key('#');
        assertEquals(9, game.screenState);
        assertTrue(game.paused);
        // rounds, boosts, score, fuel, traffic variant, lives
        assertEquals("[1, 0, 50, " + game.fuel + ", 1, 3]", Host.records("redbus").toString());
        assertEquals("[50]", Host.records("redbusHS").toString());
        Host.start();
        assertEquals(0xE6B400, Host.pixel(20, Host.menuTop() + 2));
        // the wrap now runs from Continue (1) to Exit (7)
        Host.key(-2);
        Host.key(-2);
        Host.key(-2);
        Host.key(-2);
        Host.key(-2);
        Host.key(-2);
        assertEquals(1, game.menuSelection);
        Host.key(-1);
        assertEquals(7, game.menuSelection);
        Host.key(-2);
        // a lower score leaves the high score as it was
        Host.key('5');
        Host.waitFor(() -> game.screenState == 2);
        game.score = 10;
        // The bottom-right tap also leaves the game.
        Host.tap(game.getWidth() - 5, game.getHeight() - 5);
        assertEquals(9, game.screenState);
        assertEquals("[50]", Host.records("redbusHS").toString());
        assertEquals("10", Host.records("redbus").elementAt(2));
    }
}
