/*
 * Checks that Exit ends the midlet: from New Game, 2 wraps the highlight up to Exit, item 7, and
 * FIRE ends it within three seconds.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ExitTest {

    @Test
    public void exitEndsTheMidlet() {
        RunnerScreen screen = Phone.startToMenu();
        Phone.tap(Canvas.KEY_NUM2);
        assertTrue(Phone.waitFor(() -> screen.selectedItem == 7, 2000));
        assertFalse(Phone.ended());
        Phone.tap(screen.getKeyCode(Canvas.FIRE));
        assertTrue(Phone.waitFor(Phone::ended, 3000));
    }
}
