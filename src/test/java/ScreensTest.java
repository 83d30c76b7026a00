/*
 * Checks the help and about screens' scrolling and ways back, the high-score screen against the
 * kept score store, and the sound level's range and its effect on menu music.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.media.Player;

import org.junit.Test;

public class ScreensTest {

    static int scroll(RedBusGame game) throws Exception {
        return (Integer) Host.get(game, "scrollOffset");
    }

    static void openRow(int row) {
        Host.tap(20, Host.menuTop() + row * Host.rowHeight() + 2);
    }

    @Test
    public void helpAndAboutScrollAndReturn() throws Exception {
        RedBusGame game = Host.start();
        openRow(2);
        assertEquals(3, game.screenState);
        Host.screen();
        // The lines that do not fit on screen, which is as far as the view can scroll.
        int hidden = (Integer) Host.get(game, "lineCount") - (Integer) Host.get(game, "visibleLines");
        assertTrue(hidden > 1);
        Host.key(-1);
        assertEquals(0, scroll(game));
        // Two extra downs show that the scroll stops at the last hidden line.
        for (int i = 0; i < hidden + 2; i++) {
            Host.key(-2);
        }
        assertEquals(hidden, scroll(game));
        // A tap near the top scrolls up one line, and one near the bottom scrolls down one.
        Host.tap(120, 10);
        assertEquals(hidden - 1, scroll(game));
        Host.tap(120, 300);
        assertEquals(hidden, scroll(game));
        // Back on the menu, the scroll is reset for the next time the screen opens.
        Host.key('5');
        assertEquals(9, game.screenState);
        assertEquals(0, scroll(game));
        openRow(5);
        assertEquals(6, game.screenState);
        Host.key(-5);
        assertEquals(9, game.screenState);
        openRow(5);
        Host.tap(game.getWidth() - 5, game.getHeight() - 5);
        assertEquals(9, game.screenState);
    }

    @Test
    public void highScoreShowsTheKeptScoreOrZero() {
        RedBusGame game = Host.start();
        openRow(3);
        assertEquals(4, game.screenState);
        int[] none = Host.screen();
        RecordStoreUtil store = new RecordStoreUtil();
        store.open("redbusHS");
        store.addRecord("0");
        store.close();
        // A kept score of 0 paints the same as having no store at all.
        assertArrayEquals(none, Host.screen());
        RecordStoreUtil.deleteStore("redbusHS");
        store.open("redbusHS");
        store.addRecord("250");
        store.close();
        assertFalse(Arrays.equals(none, Host.screen()));
        assertEquals("[250]", game.scoreList.toString());
        Host.key('#');
        assertEquals(9, game.screenState);
        // The store is deleted again so that no kept score is left behind.
        RecordStoreUtil.deleteStore("redbusHS");
    }

    /**
     * Leaves the screen with '#' and waits for the menu, then returns the menu's music player.
     */
    static Player menuMusic(RedBusGame game) throws Exception {
        Host.key('#');
        Host.start();
        return (Player) Host.get(game, "menuPlayer");
    }

    @Test
    public void soundLevelRunsFromOffToFiveAndNewPlayersTakeIt() throws Exception {
        RedBusGame game = Host.start();
        openRow(4);
        assertEquals(5, game.screenState);
        // Six lefts clamp the level at 0 and turn sound off, so the menu music does not start.
        for (int i = 0; i < 6; i++) {
            Host.key(-3);
        }
        assertEquals(0, Host.get(game, "volumeLevel"));
        assertEquals(false, Host.get(game, "soundOn"));
        Player player = menuMusic(game);
        assertFalse(player.getState() == Player.STARTED);
        openRow(4);
        // A right-edge tap and '6' each raise the level by one, from 0 to 2, and the music then
        // starts.
        Host.tap(game.getWidth() - 5, 160);
        Host.key('6');
        assertEquals(2, Host.get(game, "volumeLevel"));
        assertEquals(true, Host.get(game, "soundOn"));
        player = menuMusic(game);
        assertEquals(Player.STARTED, player.getState());
        openRow(4);
        // Four more raises stop at 5, and a left-edge tap takes the level to 4.
        for (int i = 0; i < 4; i++) {
            Host.key(-4);
        }
        Host.tap(5, 160);
        assertEquals(4, Host.get(game, "volumeLevel"));
        Host.tap(game.getWidth() - 5, game.getHeight() - 5);
        assertEquals(9, game.screenState);
    }
}
