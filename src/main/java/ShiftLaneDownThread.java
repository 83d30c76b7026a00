/**
 * Started once selectedLane has moved down, toward lane 0 on the right: shows the bus frame of the
 * new lane and slides the view 60 pixels left in six steps.
 */
public class ShiftLaneDownThread extends Thread {

    RedBusGame game;
    /**
     * Pixels per step: six steps of -10 make the 60-pixel slide. ShiftLaneUpThread uses +10.
     */
    int step = -10;

    public ShiftLaneDownThread(RedBusGame game) {
        this.game = game;
    }

    public void run() {
        // The frame index is the lane number, set at once before the slide starts.
        this.game.busSprite.setFrame(this.game.selectedLane);
        for (int i = 0; i < 6; i++) {
            // two quick lane changes slide at once: each step must add to the other's
            synchronized (ShiftLaneDownThread.class) {
                this.game.screenOffsetX += this.step;
            }
            // Six steps of 30 ms each, so a slide takes about 180 ms.
            GameCanvasBase.sleep(30);
        }
    }
}
