import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {

    @Test
    public void newGameStartsAtZeroAndAPassingCarScores() throws Exception {
        RedBusGame game = Host.start();
        // New Game is selected first, so '5' starts a game.
        Host.key('5');
        assertEquals(2, game.screenState);
        assertEquals(0, game.score);
        assertEquals(3, game.lives);
        // the first car comes down the right lane, growing as it comes, and passes the bus
        Host.waitFor(() -> game.lane2Y > 160);
        // The car drifts sideways as it comes down, by more than 40 by mid-screen.
        assertTrue((Integer) Host.get(game, "lane2ScrollX") > 40);
        Host.waitFor(() -> game.score == 50);
        // The car passed without a hit, so no life is lost.
        assertEquals(3, game.lives);
    }
}
