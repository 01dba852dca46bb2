/*
 * Checks start-up: state 8 comes first, then state 10 after more than 1.5 s, then the menu, state
 * 9, more than 2.5 s later.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {

    @Test
    public void logoThenSplashThenMainMenu() {
        RunnerScreen screen = Phone.start();
        assertEquals(8, screen.state);
        long started = System.currentTimeMillis();
        assertTrue(Phone.waitFor(() -> screen.state == 10, 4000));
        long logo = System.currentTimeMillis() - started;
        assertTrue("logo for about 2 s, was " + logo, logo > 1500);
        assertTrue(Phone.waitFor(() -> screen.state == 9, 5000));
        long splash = System.currentTimeMillis() - started - logo;
        assertTrue("splash for about 3 s, was " + splash, splash > 2500);
        // New Game to Exit, each beside its icon; no Continue while no game is paused
        assertEquals(2, screen.selectedItem);
        Image menu = Phone.snapshot(screen);
        // One colour per menu icon in item order; each shown icon paints exactly 16 by 16 pixels
        // of its colour, and the Continue icon paints none.
        int[] icons = {0x3CB4FF, 0x55B4E6, 0x6EB4CD, 0x87B4B4, 0xA0B49B, 0xB9B482, 0xD2B469};
        for (int i = 0; i < icons.length; i++) {
            assertEquals("icon " + i, i == 0 ? 0 : 16 * 16, Phone.count(menu, icons[i], 0, 0, 240, 320));
        }
    }
}
