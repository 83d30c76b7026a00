import javax.microedition.lcdui.game.Sprite;

/**
 * Started on every hit: the bus blinks a few times and is left visible. After the hit that ends
 * the game there is no bus left, and nothing blinks.
 */
public class CrashEffectThread extends Thread {

    private RedBusGame game;

    public CrashEffectThread(RedBusGame game) {
        this.game = game;
    }

    public void run() {
        for (int i = 0; i < 6; i++) {
            // Read afresh at each step, because the game may drop the bus mid-blink.
            Sprite bus = this.game.busSprite;
            if (bus == null) {
                return;
            }
            // Odd steps show the bus, so the last step (i = 5) leaves it visible.
            bus.setVisible(i % 2 == 1);
            GameCanvasBase.sleep(100);
        }
    }
}
