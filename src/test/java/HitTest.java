/*
 * Checks that a hit costs a life and blinks the bus back into view, and that the last hit ends the
 * game, keeps the new high score and deletes the save.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class HitTest {

    /**
     * Paints only the bus into a blank image and reads the pixel two in from its top-left corner,
     * with the alpha masked off.
     */
    static int busColour(RedBusGame game) {
        Image image = Image.createImage(game.getWidth(), game.getHeight());
        game.busSprite.paint(image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, game.busSprite.getX() + 2, game.busSprite.getY() + 2, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void aHitCostsALifeAndTheLastEndsTheGame() throws Exception {
        RedBusGame game = Host.newGame();
        // the first car comes down lane 0
        Host.key('6');
        // the lives-left line shows for a while, and the bus stops
        Host.waitFor(() -> game.lives == 2 && (Integer) Host.get(game, "hitFlashTimer") > 0 && !game.autoRun);
        Host.waitFor(() -> game.busSprite.isVisible() && busColour(game) == 0xAA0000);

        // A save and a high score of 100 are seeded, so the end of the game can be seen to replace
        // the one and delete the other.
        RecordStoreUtil store = new RecordStoreUtil();
        store.open("redbus");
        store.addRecord("1");
        store.close();
        store.open("redbusHS");
        store.addRecord("100");
        store.close();
        game.lives = 1;
        game.score = 150;
        // driving on, the bus meets the car again
        Host.key('8');
        Host.waitFor(() -> game.screenState == 9);
        assertEquals(0, game.lives);
        assertEquals(2, game.menuSelection);
        assertEquals("[150]", Host.records("redbusHS").toString());
        assertTrue(Host.records("redbus").isEmpty());
    }
}
