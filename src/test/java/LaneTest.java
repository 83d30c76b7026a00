/*
 * Checks that lane keys and edge taps move the bus between lanes 0 to 2 and slide the view.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LaneTest {

    @Test
    public void laneKeysAndEdgeTapsMoveTheBusAndSlideTheView() throws Exception {
        RedBusGame game = Host.newGame();
        Host.clearRoad(game);
        assertEquals(1, game.selectedLane);
        // Each lane is 60 pixels of offset: lane 1 is -60, lane 0 is -120 and lane 2 is 0.
        assertEquals(-60, game.screenOffsetX);
        Host.key('6');
        assertEquals(0, game.selectedLane);
        Host.waitFor(() -> game.screenOffsetX == -120 && game.busSprite.getFrame() == 0);
        // lane 0 is the last one on the right
        Host.key(-4);
        Host.tap(game.getWidth() - 5, 160);
        assertEquals(0, game.selectedLane);
        // From lane 0, -3 and '4' each move up one lane, reaching lane 2.
        Host.key(-3);
        Host.key('4');
        assertEquals(2, game.selectedLane);
        Host.waitFor(() -> game.screenOffsetX == 0 && game.busSprite.getFrame() == 2);
        // At lane 2 a left-edge tap does nothing.
        Host.tap(5, 160);
        assertEquals(2, game.selectedLane);
        Host.tap(game.getWidth() - 5, 160);
        assertEquals(1, game.selectedLane);
        Host.waitFor(() -> game.screenOffsetX == -60);
        Host.tap(5, 160);
        assertEquals(2, game.selectedLane);
        Host.waitFor(() -> game.screenOffsetX == 0);
    }
}
