import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MenuTest {

    @Test
    public void keysMoveAndWrapAndOpen() {
        RedBusGame game = Host.start();
        // New Game is selected first.
        assertEquals(2, game.menuSelection);
        // without a game to continue the choice runs from New Game (2) to Exit (7)
        Host.key(-1);
        assertEquals(7, game.menuSelection);
        // '8' moves down like -2, and from Exit it wraps to New Game.
        Host.key('8');
        assertEquals(2, game.menuSelection);
        // '2' wraps up to Exit; the two downs then reach New Game and Help (3).
        Host.key('2');
        Host.key(-2);
        Host.key(-2);
        assertEquals(3, game.menuSelection);
        Host.key('5');
        // The screen state opened is the same number as the selection.
        assertEquals(3, game.screenState);
        Host.key('#');
        assertEquals(9, game.screenState);
        // -5 leaves Help as # does.
        Host.key(-5);
        assertEquals(3, game.screenState);
        Host.key('#');
    }

    @Test
    public void tapOnRowOpensItsScreen() {
        RedBusGame game = Host.start();
        for (int row = 2; row <= 5; row++) {
            Host.tap(20, Host.menuTop() + row * Host.rowHeight() + 2);
            // Row index r opens state r + 1, the same number as its selection.
            assertEquals(row + 1, game.screenState);
            Host.tap(game.getWidth() - 5, game.getHeight() - 5);
            assertEquals(9, game.screenState);
        }
        // beside the rows nothing opens, and down then goes to New Game, not the hidden Continue
        Host.tap(game.getWidth() - 5, Host.menuTop() + 2 * Host.rowHeight() + 2);
        assertEquals(9, game.screenState);
        Host.key(-2);
        assertEquals(2, game.menuSelection);
    }
}
