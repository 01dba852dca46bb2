/*
 * Interrupts a running game by showing a Form and then the screen again, as an incoming call
 * would. It checks that the game stays stopped under a box with a labels' bar and that star
 * resumes it in state 2. After a second call, pound ends the midlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class InterruptionTest {

    /**
     * Hiding the screen must set paused within two seconds; showing it again only waits for
     * isShown, so the game is still paused afterwards.
     */
    private static void call(RunnerScreen screen) {
        Display display = Display.getDisplay(Phone.midlet);
        display.setCurrent(new Form("Incoming call"));
        assertTrue("hidden", Phone.waitFor(() -> screen.paused, 2000));
        display.setCurrent(screen);
        assertTrue(Phone.waitFor(screen::isShown, 2000));
    }

    @Test
    public void aCallStopsTheGameStarResumesPoundEnds() {
        RunnerScreen screen = Phone.startToMenu();
        Phone.tap(Canvas.KEY_NUM5);
        assertTrue(Phone.waitFor(() -> screen.state == 2 && !screen.paused, 2000));
        call(screen);
        Image box = Phone.snapshot(screen);
        assertTrue("box", Phone.count(box, 0x3C1E0A, 20, 120, 200, 80) > 0);
        assertTrue("labels' bar", Phone.count(box, 0x07975E, 0, 300, 240, 20) > 0);
        Phone.tap(Canvas.KEY_STAR);
        assertTrue(Phone.waitFor(() -> !screen.paused, 2000));
        assertEquals(2, screen.state);
        call(screen);
        assertFalse(Phone.ended());
        Phone.tap(Canvas.KEY_POUND);
        assertTrue(Phone.waitFor(Phone::ended, 3000));
    }
}
