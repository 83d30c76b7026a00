import java.util.TimerTask;

/**
 * Runs every second while a game is on: burns one unit of fuel and turns a pending event into a
 * boost, shown by the flash sprite.
 */
public class SecondTickTask extends TimerTask {

    private RedBusGame game;

    public SecondTickTask(RedBusGame game) {
        this.game = game;
    }

    public void run() {
        // Not clamped here, so fuel can go below zero.
        this.game.fuel--;
        // Several pending events in one second give a single boost, and all three flags are
        // cleared.
        if (this.game.event0Pending || this.game.event1Pending || this.game.event2Pending) {
            this.game.boostCount++;
            this.game.flashSprite.setVisible(true);
            this.game.event0Pending = false;
            this.game.event1Pending = false;
            this.game.event2Pending = false;
        }
    }
}
