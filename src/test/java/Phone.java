/*
 * Runs the midlet headless on a resizable 240 by 320 device and gives tests one place to start it,
 * send keys, wait, read pixels and reach the score store. start records the running MIDlet in
 * midlet, which press, release and ended need, so start must run first. Key events go through the
 * emulator's display access, and snapshot paints the screen offscreen for count to read.
 */
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts EMidlet in MicroEmulator's headless mode, works its keys as the host does and reads what it paints and stores. */
final class Phone {

    static MIDlet midlet;

    static RunnerScreen start() {
        Headless.main(new String[] {"--usesystemclassloader", "--device",
                "org/microemu/device/resizable/device.xml", "--resizableDevice", "240", "320", "EMidlet"});
        // Polls up to ten seconds until the current MIDlet is an EMidlet showing a RunnerScreen.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof EMidlet
                && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof RunnerScreen, 10000);
        midlet = MIDletBridge.getCurrentMIDlet();
        return (RunnerScreen) Display.getDisplay(midlet).getCurrent();
    }

    static RunnerScreen startToMenu() {
        RunnerScreen screen = start();
        assertTrue("menu", waitFor(() -> screen.state == 9, 8000));
        return screen;
    }

    /** Moves the menu's highlight down to the item. */
    static void select(RunnerScreen screen, int item) {
        // Taps 8 and waits for the highlight to change before the next tap, so no tap is lost; an
        // item above the highlight is reached through the wrap at the bottom of the menu.
        while (screen.selectedItem != item) {
            int before = screen.selectedItem;
            tap(Canvas.KEY_NUM8);
            assertTrue(waitFor(() -> screen.selectedItem != before, 2000));
        }
    }

    static boolean ended() {
        // True once the emulator's current MIDlet is no longer the one that start recorded.
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    static void press(int keyCode) {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(keyCode);
    }

    static void release(int keyCode) {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(keyCode);
    }

    static void tap(int keyCode) {
        press(keyCode);
        release(keyCode);
    }

    /**
     * Keeps the key down for millis, so the game sees a held key rather than a tap.
     */
    static void hold(int keyCode, long millis) {
        press(keyCode);
        sleep(millis);
        release(keyCode);
    }

    /**
     * Checks before each 20 ms sleep and returns false only once the deadline has passed with the
     * condition still false; with 2000 that is about a hundred checks.
     */
    static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            sleep(20);
        }
        return true;
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static Image snapshot(GameScreen screen) {
        // Paints a new mutable image of the screen's size by calling paint directly on the test
        // thread.
        Image image = Image.createImage(screen.getWidth(), screen.getHeight());
        screen.paint(image.getGraphics());
        return image;
    }

    /** Pixels of the colour 0xRRGGBB in the rectangle. */
    static int count(Image image, int rgb, int x, int y, int width, int height) {
        int[] pixels = new int[width * height];
        image.getRGB(pixels, 0, width, x, y, width, height);
        int n = 0;
        for (int i = 0; i < pixels.length; i++) {
            // getRGB gives ARGB, so the mask drops alpha before comparing.
            if ((pixels[i] & 0xFFFFFF) == rgb) {
                n++;
            }
        }
        return n;
    }

    /** Replaces the best score in "ganeshHS", as the game keeps it; null leaves no store. */
    static void storeBest(String score) {
        try {
            // Throws when no store exists yet; the catch ignores that.
            RecordStore.deleteRecordStore("ganeshHS");
        } catch (Exception none) {
        }
        if (score != null) {
            RecordStoreWrapper store = new RecordStoreWrapper();
            store.open("ganeshHS");
            store.append(score);
            store.close();
        }
    }

    static String storedBest() {
        RecordStoreWrapper store = new RecordStoreWrapper();
        store.open("ganeshHS");
        Vector all = store.readAll();
        store.close();
        // The first record is the best score.
        return all.isEmpty() ? null : (String) all.elementAt(0);
    }
}
