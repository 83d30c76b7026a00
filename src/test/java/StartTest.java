/*
 * Checks that a first start goes from logo to splash to menu, and that the menu has no Continue
 * yet.
 */
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class StartTest {

    @Test
    public void showsLogoThenSplashThenMenuWithoutContinue() {
        // Start runs on its own thread so the states can be sampled while it works.
        new Thread(Host::start).start();
        List<Integer> seen = new ArrayList<>();
        Host.waitFor(() -> {
            Object canvas = Host.current();
            if (canvas instanceof RedBusGame) {
                int state = ((RedBusGame) canvas).screenState;
                // Only a change of state is recorded, so each screen appears once.
                if (seen.isEmpty() || seen.get(seen.size() - 1) != state) {
                    seen.add(state);
                }
            }
            return seen.contains(9);
        });
        assertEquals(Arrays.asList(8, 10, 9), seen);
        RedBusGame game = Host.start();
        // New Game to Exit carry their icons; the Continue row stays empty
        assertEquals(0xE6B400, Host.pixel(20, Host.menuTop() + Host.rowHeight() + 2));
        assertEquals(0xE6B400, Host.pixel(20, Host.menuTop() + 6 * Host.rowHeight() + 2));
        // The Continue row shows black where the other rows show the icon colour 0xE6B400.
        assertEquals(0x000000, Host.pixel(20, Host.menuTop() + 2));
        assertEquals("New Game", GameCanvasBase.strings[1]);
    }
}
