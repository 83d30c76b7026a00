/**
 * Started once selectedLane has moved up, toward lane 2 on the left: like ShiftLaneDownThread,
 * but the view slides 60 pixels right.
 */
public class ShiftLaneUpThread extends ShiftLaneDownThread {

    public ShiftLaneUpThread(RedBusGame game) {
        super(game);
        // Set before the thread can start, so run sees +10 at every step.
        this.step = 10;
    }
}
