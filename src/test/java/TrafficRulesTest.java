import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

public class TrafficRulesTest {

    @Test
    public void passingCarScoresByItsTypeAndLaterRoundsOpenAllLanes() throws Exception {
        RedBusGame game = Host.newGame();
        // Points for each car type; type 3 gives nothing.
        int[] points = {50, 100, 200, 0};
        for (int type = 0; type < 4; type++) {
            // hold the game still, then put a car of this type just above the bottom
            Host.key('*');
            for (String lane : new String[] {"lane0", "lane1"}) {
                Host.set(game, lane + "Active", false);
                Host.set(game, lane + "Y", 0);
            }
            Host.set(game, "lane2Active", true);
            Host.set(game, "lane2Type", type);
            Host.set(game, "lane2ScrollX", 0);
            // Just above the bottom of the 320-pixel screen, so the car passes almost at once.
            Host.set(game, "lane2Y", 316);
            Host.set(game, "lane2Speed", 1);
            Host.set(game, "roundCount", 30);
            ((Sprite[]) Host.get(game, "carSprites"))[2].setVisible(false);
            int before = game.score;
            Host.key('*');
            // Waits until lane 2 has moved on from this car.
            Host.waitFor(() -> game.lane2Y < 316);
            assertEquals(points[type], game.score - before);
            // from round 30 on a passing car opens all three lanes
            Host.waitFor(() -> (Boolean) Host.get(game, "lane0Active") && (Boolean) Host.get(game, "lane1Active"));
        }
        // a type-2 car that the spacing rule held at 0 drives on once it is alone on the road
        Host.waitFor(() -> (Integer) Host.get(game, "busSpeed") > 25);
        // Pause first so the loop never sees a half-built road.
        Host.key('*');
        Host.set(game, "lane1Active", false);
        Host.set(game, "lane2Active", false);
        Host.set(game, "lane0Type", 2);
        Host.set(game, "lane0Y", 40);
        // Speed 0, as the spacing rule would leave it.
        Host.set(game, "lane0Speed", 0);
        Host.key('*');
        // Once the car is alone, it moves down again.
        Host.waitFor(() -> game.lane0Y > 40);
    }
}
