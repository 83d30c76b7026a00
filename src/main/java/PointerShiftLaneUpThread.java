/**
 * The lane change up that a tap on the left edge starts; it moves as the key one does.
 */
public class PointerShiftLaneUpThread extends ShiftLaneUpThread {

    /**
     * Adds nothing to ShiftLaneUpThread: same frame, step of +10 and timing.
     */
    public PointerShiftLaneUpThread(RedBusGame game) {
        super(game);
    }
}
