import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host launches: it creates the one game canvas and shows it.
 */
public class EMidlet extends MIDlet {

    private RedBusGame game;

    public void startApp() {
        // startApp runs again after a pause; reusing the canvas keeps the current game.
        if (this.game == null) {
            this.game = new RedBusGame(this);
        }
        Display.getDisplay(this).setCurrent(this.game);
    }

    public void pauseApp() {
    }

    /**
     * Called by RedBusGame.exitApp just before it calls notifyDestroyed.
     */
    public void destroyApp(boolean unconditional) {
    }
}
