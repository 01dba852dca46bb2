/*
 * Drives the menu of one midlet that is started once for the class, and each test returns to the
 * menu, state 9, so the next test starts from it. Opening an item waits for the state that has the
 * item's number, so item 3 opens in state 3. Pages are judged by counting pixels of one colour in
 * fixed rectangles of the 240 by 320 snapshot.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {

    private static RunnerScreen screen;

    @BeforeClass
    public static void startAtMenu() {
        screen = Phone.startToMenu();
    }

    private static int arrow(int gameAction) {
        return screen.getKeyCode(gameAction);
    }

    /**
     * Fails unless the state is reached within two seconds; closing a page is checked as reaching
     * 9.
     */
    private static void pressFor(int keyCode, int state) {
        Phone.tap(keyCode);
        assertTrue("state " + state, Phone.waitFor(() -> screen.state == state, 2000));
    }

    private static void open(int item) {
        Phone.select(screen, item);
        pressFor(arrow(Canvas.FIRE), item);
    }

    /** Rows of text drawn in white from the top of the text area down. */
    private static int textLines(Image page) {
        int lines = 0;
        boolean inLine = false;
        // Counts each row where white starts after a row without it, so inked rows 60 to 70 and 75
        // to 85 give 2 lines.
        for (int y = 50; y < 270; y++) {
            boolean ink = Phone.count(page, 0xFFFFFF, 0, y, 240, 1) > 0;
            if (ink && !inLine) {
                lines++;
            }
            inLine = ink;
        }
        return lines;
    }

    /** Opens Help or About: a title above a text wrapped into more than the given lines. */
    private static Image openTextPage(int item, int lines) {
        open(item);
        Image page = Phone.snapshot(screen);
        assertTrue("title", Phone.count(page, 0xFFFFFF, 0, 0, 240, 20) > 0);
        // The page must have more than the given number of rows of text: Help needs at least six
        // and About at least two.
        assertTrue("wrapped", textLines(page) > lines);
        return page;
    }

    private static int highlightIn(int item) {
        // Rows are 25 pixels high from y 145, so item 4 is looked for in rows 220 to 244, x 30 to
        // 239.
        return Phone.count(Phone.snapshot(screen), 0x80DE00, 30, 145 + 25 * (item - 1), 210, 25);
    }

    @Test
    public void highlightMovesWrapsAndFireOpensTheItem() {
        Phone.select(screen, 2);
        Phone.tap(arrow(Canvas.DOWN));
        Phone.tap(Canvas.KEY_NUM8);
        // DOWN and 8 both step down, 2 to 3 to 4.
        assertTrue(Phone.waitFor(() -> screen.selectedItem == 4, 2000));
        assertTrue(highlightIn(4) > 0);
        assertEquals(0, highlightIn(2));
        // UP and 2 both step up: 4, 3, 2.
        Phone.tap(arrow(Canvas.UP));
        Phone.tap(Canvas.KEY_NUM2);
        Phone.tap(Canvas.KEY_NUM2);
        // past New Game to Exit: Continue is not offered without a paused game
        assertTrue(Phone.waitFor(() -> screen.selectedItem == 7, 2000));
        // 8 on Exit wraps to New Game.
        Phone.tap(Canvas.KEY_NUM8);
        assertTrue(Phone.waitFor(() -> screen.selectedItem == 2, 2000));
        Phone.tap(Canvas.KEY_NUM8);
        assertTrue(Phone.waitFor(() -> screen.selectedItem == 3, 2000));
        // 5 opens the highlighted Help, as FIRE does.
        pressFor(Canvas.KEY_NUM5, 3);
        pressFor(Canvas.KEY_POUND, 9);
    }

    @Test
    public void helpShowsItsWrappedText() {
        Image help = openTextPage(3, 5);
        // the text fits one page: DOWN leaves it where it is
        Phone.tap(arrow(Canvas.DOWN));
        Phone.sleep(300);
        // Equal white counts in rows 50 to 79 show that DOWN did not scroll.
        assertEquals(Phone.count(help, 0xFFFFFF, 0, 50, 240, 30), Phone.count(Phone.snapshot(screen), 0xFFFFFF, 0, 50, 240, 30));
        pressFor(Canvas.KEY_POUND, 9);
    }

    @Test
    public void aboutShowsItsWrappedText() {
        openTextPage(6, 1);
        pressFor(arrow(Canvas.FIRE), 9);
    }

    @Test
    public void highScoreShowsWhatTheStoreKeeps() {
        // With no store the page still paints some green, read as the zero score; a stored 1234
        // paints more there and heads scoreList.
        Phone.storeBest(null);
        open(4);
        int zero = Phone.count(Phone.snapshot(screen), 0x00FF00, 0, 160, 240, 20);
        assertTrue(zero > 0);
        assertTrue(screen.scoreList.isEmpty());
        pressFor(Canvas.KEY_NUM5, 9);
        Phone.storeBest("1234");
        open(4);
        assertTrue(Phone.count(Phone.snapshot(screen), 0x00FF00, 0, 160, 240, 20) > zero);
        assertEquals("1234", screen.scoreList.elementAt(0));
        pressFor(arrow(Canvas.FIRE), 9);
    }

    private static int volumeBar() {
        return Phone.count(Phone.snapshot(screen), 0x00DC00, 0, 140, 240, 40);
    }

    @Test
    public void soundLevelMovesBetweenZeroAndFive() {
        open(5);
        // RIGHT then LEFT from 5 gives 4 only when RIGHT stops at 5; four more LEFTs then reach an
        // empty bar.
        int full = volumeBar();
        assertTrue(full > 0);
        Phone.tap(arrow(Canvas.RIGHT));
        Phone.tap(arrow(Canvas.LEFT));
        assertTrue("5 is the top", Phone.waitFor(() -> volumeBar() < full, 2000));
        for (int i = 0; i < 4; i++) {
            Phone.tap(arrow(Canvas.LEFT));
        }
        assertTrue(Phone.waitFor(() -> volumeBar() == 0, 2000));
        // LEFT then RIGHT from 0 gives 1 only when LEFT stops at 0.
        Phone.tap(arrow(Canvas.LEFT));
        Phone.tap(arrow(Canvas.RIGHT));
        assertTrue("0 is the bottom", Phone.waitFor(() -> volumeBar() > 0, 2000));
        pressFor(Canvas.KEY_POUND, 9);
    }
}
