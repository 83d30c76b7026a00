import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The last test stops a game loop, so it runs last.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContinueTest {

    @Test
    public void continueGoesOnAndAfterARestartLoadsTheSaveOnce() throws Exception {
        RedBusGame game = Host.newGame();
        Host.clearRoad(game);
        // Values for # to save, checked again after continuing.
        game.score = 300;
        game.lives = 2;
        Host.key('#');
        Host.start();
        // With a game saved, '2' moves up from New Game to Continue and '5' opens it.
        Host.key('2');
        Host.key('5');
        Host.waitFor(() -> game.screenState == 2);
        assertFalse(game.paused);
        assertEquals(300, game.score);
        int fuel = game.fuel;
        // Burning fuel shows the game loop runs again after continuing.
        Host.waitFor(() -> game.fuel < fuel);
        Host.key('#');

        // a restart: a new canvas reads the saved game
        RedBusGame restarted = Host.restart();
        assertFalse(restarted.paused);
        // Six saved values: rounds, boosts, score, fuel, traffic variant and lives.
        assertEquals(6, restarted.savedGames.size());
        Host.key('2');
        Host.key('5');
        Host.waitFor(() -> restarted.screenState == 2);
        assertEquals(300, restarted.score);
        assertEquals(2, restarted.lives);
        // The fuel comes from the save, so it is below 180.
        assertTrue(restarted.fuel < 180);
        // The save is taken only once: the list empties and the store is deleted.
        assertEquals(0, restarted.savedGames.size());
        assertTrue(Host.records("redbus").isEmpty());
    }

    @Test
    public void tapOnContinueGoesOnWithTheGameLoopStopped() throws Exception {
        RedBusGame game = Host.restart();
        Host.key('5');
        Host.key('#');
        Host.start();
        // the loop asks for no more frames once it ends; the last one it asked for is painted
        Host.set(game, "running", false);
        // Gives the ticks time to find the loop stopped before the tap.
        Thread.sleep(500);
        Host.tap(20, Host.menuTop() + 2);
        Host.waitFor(() -> game.screenState == 2);
    }
}
