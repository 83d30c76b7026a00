/**
 * The lane change down that a tap on the right edge starts; it moves as the key one does.
 */
public class PointerShiftLaneDownThread extends ShiftLaneDownThread {

    /**
     * Adds nothing to ShiftLaneDownThread: same frame, step of -10 and timing.
     */
    public PointerShiftLaneDownThread(RedBusGame game) {
        super(game);
    }
}
