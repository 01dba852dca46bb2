/*
 * MIDlet entry point that builds a single RunnerScreen and shows it whenever the application
 * starts or resumes.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class EMidlet extends MIDlet {

    private RunnerScreen screen;

    public final void startApp() {
        // startApp also runs after a pause, so the existing screen is reused rather than rebuilt.
        if (screen == null) {
            screen = new RunnerScreen(this);
        }
        Display.getDisplay(this).setCurrent(screen);
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
    }
}
