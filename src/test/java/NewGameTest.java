import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {

    @Test
    public void newGameFromMenuDrawsTrafficAndScores() {
        final RedBusGame game = Host.start();
        Host.key('5');
        assertEquals(2, game.screenState);
        assertEquals(0, game.bonusCount);
        assertEquals(3, game.lives);
        // the first car comes down the right lane and passes the bus in the middle lane
        Host.waitFor(new Host.Condition() {
            public boolean holds() {
                return game.lane2Y > 100;
            }
        }, 5000);
        Host.waitFor(new Host.Condition() {
            public boolean holds() {
                return game.bonusCount == 50;
            }
        }, 10000);
        assertEquals(3, game.lives);
    }
}
