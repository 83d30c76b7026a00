import java.util.TimerTask;

/**
 * Runs every 100 ms while a game is on and asks the game loop for the next frame.
 */
public class AnimationTickTask extends TimerTask {

    private RedBusGame game;

    public AnimationTickTask(RedBusGame game) {
        this.game = game;
    }

    public void run() {
        // Only raises a count; the game loop draws the frame.
        this.game.pendingRedraw++;
    }
}
