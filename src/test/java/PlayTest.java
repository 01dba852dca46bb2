/*
 * Plays the running game through its keys: 4 and 6 steer, star pauses, pound leaves and a fall
 * ends a game. One midlet serves the class, and newGame returns it to the menu from whatever a
 * test left, empties the best score and starts a fresh game. climb and fall steer until a field
 * changes, each within a minute.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class PlayTest {

    private static RunnerScreen screen;

    @BeforeClass
    public static void startAtMenu() {
        screen = Phone.startToMenu();
    }

    /** Each test starts a new game from the menu. */
    @Before
    public void newGame() {
        // A game still in state 2 is left with pound, after 5 first clears a game-over.
        if (screen.state == 2) {
            if (screen.gameOver) {
                playAgain();
            }
            Phone.tap(Canvas.KEY_POUND);
            assertTrue(Phone.waitFor(() -> screen.state == 9, 2000));
        }
        Phone.storeBest(null);
        Phone.select(screen, 2);
        Phone.tap(Canvas.KEY_NUM5);
        assertTrue(Phone.waitFor(() -> screen.state == 2 && !screen.paused, 2000));
    }

    /** 5 after a fall. */
    private static void playAgain() {
        Phone.tap(Canvas.KEY_NUM5);
        assertTrue(Phone.waitFor(() -> !screen.gameOver && !screen.paused, 2000));
    }

    /** Short steps to either side until the view climbs; a fall starts the next game. */
    private static void climb() {
        long end = System.currentTimeMillis() + 60000;
        // Ends once score leaves 0; steps alternate 4 and 6 and last 100 to 300 ms, so step 3
        // holds 6 for 250 ms.
        for (int step = 0; screen.score == 0; step++) {
            assertTrue("the view climbs", System.currentTimeMillis() < end);
            if (screen.gameOver) {
                playAgain();
            }
            // Steers only when 1.5 s pass with neither a score nor a fall.
            if (!Phone.waitFor(() -> screen.score > 0 || screen.gameOver, 1500)) {
                Phone.hold(step % 2 == 0 ? Canvas.KEY_NUM4 : Canvas.KEY_NUM6, 100 + 50 * (step % 5));
            }
        }
    }

    /** Long steps to one side until the player falls off. */
    private static void fall() {
        long end = System.currentTimeMillis() + 60000;
        // Holds 4 for 800 ms, then lets go for 200 ms, until gameOver or the minute runs out.
        while (!screen.gameOver) {
            assertTrue("the player falls", System.currentTimeMillis() < end);
            Phone.hold(Canvas.KEY_NUM4, 800);
            Phone.sleep(200);
        }
    }

    /** Where the player's top left corner is painted, or null when it is not. */
    private static int[] player() {
        Image frame = Phone.snapshot(screen);
        int[] row = new int[240];
        // Scans top to bottom and left to right, so the match found is the leftmost pixel in the
        // top row the colour reaches.
        for (int y = 0; y < 320; y++) {
            frame.getRGB(row, 0, 240, 0, y, 240, 1);
            for (int x = 0; x < 240; x++) {
                if ((row[x] & 0xFFFFFF) == 0xFADC28) {
                    return new int[] {x, y};
                }
            }
        }
        return null;
    }

    @Test
    public void sixSteersTheViewClimbsAndTheScoreRises() {
        // Holding 6 for 300 ms must move that pixel sideways without scoring.
        int x = player()[0];
        Phone.hold(Canvas.KEY_NUM6, 300);
        assertTrue("steered", x != player()[0]);
        assertEquals(0, screen.score);
        climb();
    }

    @Test
    public void aFallEndsTheGameKeepsABetterScoreAndFivePlaysAgain() {
        // A stored 1 loses to any climbed score, so the fall must store this game's score; a
        // stored 1000000 must survive the second game.
        Phone.storeBest("1");
        climb();
        fall();
        // A fall pauses the game under the same box that a pause shows.
        assertTrue(screen.paused);
        assertTrue("game-over dialog", Phone.count(Phone.snapshot(screen), 0x3C1E0A, 20, 120, 200, 80) > 0);
        assertEquals(String.valueOf(screen.score), Phone.storedBest());

        Phone.storeBest("1000000");
        playAgain();
        assertEquals(0, screen.score);
        climb();
        fall();
        assertTrue(screen.score > 0);
        assertEquals("1000000", Phone.storedBest());
    }

    @Test
    public void starStopsTheGameUnderThePauseBoxAndStarResumesIt() {
        Phone.tap(Canvas.KEY_STAR);
        assertTrue(Phone.waitFor(() -> screen.paused, 2000));
        assertTrue("pause box", Phone.count(Phone.snapshot(screen), 0x3C1E0A, 20, 120, 200, 80) > 0);
        int[] stopped = player();
        // While paused the player stays put for 500 ms; once resumed it must move within two
        // seconds.
        Phone.sleep(500);
        assertTrue("stopped", Arrays.equals(stopped, player()));
        Phone.tap(Canvas.KEY_STAR);
        assertTrue(Phone.waitFor(() -> !screen.paused, 2000));
        assertTrue("runs again", Phone.waitFor(() -> !Arrays.equals(stopped, player()), 2000));
    }

    @Test
    public void poundKeepsTheScoreAndContinueResumesTheSameGame() {
        climb();
        Phone.tap(Canvas.KEY_POUND);
        assertTrue(Phone.waitFor(() -> screen.state == 9, 2000));
        // Pound stores the score on the way out; background is kept to prove that Continue resumes
        // the same game.
        int score = screen.score;
        Sprite background = screen.background;
        assertEquals(String.valueOf(score), Phone.storedBest());
        // The first icon, absent at start, now paints all its 16 by 16 pixels, so Continue heads
        // the menu.
        assertEquals("Continue on top", 16 * 16, Phone.count(Phone.snapshot(screen), 0x3CB4FF, 0, 0, 240, 320));
        // 2 from New Game now stops at Continue, item 1.
        Phone.tap(Canvas.KEY_NUM2);
        assertTrue(Phone.waitFor(() -> screen.selectedItem == 1, 2000));
        Phone.tap(screen.getKeyCode(Canvas.FIRE));
        assertTrue(Phone.waitFor(() -> screen.state == 2 && !screen.paused, 2000));
        assertSame(background, screen.background);
        assertTrue(screen.score >= score);
    }
}
