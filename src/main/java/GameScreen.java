/*
 * Runs a MIDP full-screen canvas that drives a game's whole front end. A state number selects what
 * paint draws and how keyPressed reacts. A background thread, started at the end of the
 * constructor, moves the logo and splash screens on by time and keeps repainting the menu. Strings
 * come from a language pack read as UTF records. Four media players are prepared from resources
 * under /sound/ and share one volume level, and the best score is read from a record store.
 * Subclasses supply rendering, timers, reset, scoring and in-game key handling through the
 * abstract methods.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Abstract base: the subclass fills in the game itself, while this class owns screen flow, sound
 * and menu navigation and calls the abstract hooks at the points where the game starts, pauses,
 * resumes or ends.
 */
public abstract class GameScreen extends GameCanvas implements Runnable {
    /**
     * Captured once in the constructor and used for text wrapping and the left-aligned layouts;
     * other drawing calls getWidth and getHeight directly.
     */
    private int screenWidth;
    private int screenHeight;
    /** All externalized strings loaded from the language pack. */
    private static String[] texts = new String[31];
    /** Available language resource files. */
    private static String[] langFiles = {"/lan/lang.en"};
    /** Indices of language files that exist in the jar. */
    private int[] langIndices = {-1};
    /**
     * Exactly one detected language skips the language menu (state 11) and starts at the logo
     * screen (state 8).
     */
    private int langCount = 0;
    /** Current game state. */
    public volatile int state;
    /**
     * Looping AMR player for the menu, started from the state 9 paint and stopped by stopSound.
     */
    private Player soundPlayer = null;
    /**
     * Prepared by playMusic, started or stopped by resumeMusic, and stopped whenever the game is
     * paused.
     */
    private Player musicPlayer = null;
    /**
     * Kept separate from musicPlayer, so two MIDI players can exist at once, each with its own
     * volume control.
     */
    private Player midiPlayer = null;
    Player effectPlayer = null;
    Timer gameTimer;
    Timer animTimer;
    TimerTask gameTask;
    TimerTask animTask;
    /**
     * Loaded once in the constructor; the volume screen draws volumeOnImage in full, then
     * volumeOffImage inside a clip whose width follows volumeLevel.
     */
    private Image volumeOnImage;
    private Image volumeOffImage;
    /**
     * exitGame raises unlockedLevel to this value when it is higher.
     */
    int currentLevel;
    /**
     * Set to 1 whenever the menu enters state 22; the level screen draws it locked while it is
     * above unlockedLevel.
     */
    private int level;                          // current level selector
    private int unlockedLevel = 1;              // highest unlocked level
    /**
     * 1-based menu position: item index i is highlighted when i == selectedItem - 1, and FIRE
     * copies this value into state, so item index 1 leads to state 2.
     */
    int selectedItem;
    /**
     * Checked for being above zero before saveBestScore is called on pause or hide.
     */
    int score;
    /**
     * Recomputed in each menu paint so the items end at the screen bottom: 7 items of 25 pixels on
     * a 320-pixel screen give 320 - 175 = 145.
     */
    private int menuTop = 140;
    private int menuItemHeight = 25;
    /**
     * run draws game frames only while this is above zero; this class only reads it.
     */
    volatile int loadProgress;
    /**
     * Range 0 to 5, multiplied by 20 into VolumeControl's 0 to 100 scale, so the default 5 gives
     * level 100.
     */
    private int volumeLevel = 5;
    /**
     * Set from the item count by the menu paint and used by keyPressed for wraparound, so it stays
     * 0 until the menu has been drawn once.
     */
    private int menuCount = 0;
    /**
     * While above zero and the game is paused, the menu also offers item index 0 (state 1); the
     * game-over path sets it to 0.
     */
    int hasSave = 1;
    /** Controls whether sound is enabled, controlled by volume setting */
    private boolean soundEnabled = true;
    /**
     * True while the star-key pause box is shown.
     */
    private boolean showPauseMenu;
    /**
     * Volatile because run reads it to stop drawing frames while a pause or reset is in progress.
     */
    volatile boolean paused = false;
    /**
     * Set by hideNotify, so the next game paint shows a box where star resumes and pound exits.
     */
    private boolean showEndBox;
    /**
     * Loop condition of run; exitGame clears it, which ends the thread.
     */
    private volatile boolean running = true;
    /**
     * Together with paused, makes the game paint show drawDialog; it also keeps hideNotify and the
     * pound key from pausing.
     */
    boolean gameOver = false;
    public Font mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    /**
     * Each is fetched right after its player is realized; the volume keys update one only when the
     * matching player is not null.
     */
    private VolumeControl soundVolume;
    private VolumeControl musicVolume;
    private VolumeControl midiVolume;
    private VolumeControl effectVolume;
    /**
     * 0 means the menu's looping sound still has to be started or stopped to match soundEnabled;
     * the menu paint sets it to 1 after doing so, and most screen changes reset it to 0.
     */
    private int soundFlag;
    /**
     * Opened, read and closed again on every paint of the score screen.
     */
    RecordStoreWrapper scores;
    Vector scoreList;
    /**
     * drawDialog paints this sprite before the box, so it must be set by the time the game-over
     * dialog shows.
     */
    Sprite background;
    /**
     * Index into langIndices, not into langFiles.
     */
    private int langCursor;
    /**
     * Output of the last drawWrappedText call; lineCount and linesPerPage from the same call limit
     * scrolling in drawScrollArrows and keyPressed.
     */
    private String[] wrappedLines;
    private int lineCount;
    /**
     * Lines scrolled off the top; reset to 0 whenever a menu item is chosen.
     */
    private int scrollOffset;
    private int linesPerPage;

    /**
     * Sets full screen, the language, the first state, images and assets, then starts the run
     * thread last, so run sees every field already set.
     */
    public GameScreen() {
        super(false);
        // Done before reading the size, so screenWidth and screenHeight cover the full display.
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        // Must run before the state choice because it sets langCount and, with a single language,
        // loads the strings.
        detectLanguages();
        if (langCount == 1) {
            state = 8;
        } else {
            state = 11;
        }
        scores = new RecordStoreWrapper();
        scoreList = new Vector();
        currentLevel = 1;
        try {
            volumeOnImage = Image.createImage("/vol0.png");
            volumeOffImage = Image.createImage("/vol1.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Called from the superclass constructor, so in the subclass it runs before that class's
        // field initializers and constructor body.
        loadAssets();
        try {
            // Any exception from loading these font images is ignored.
            new ImageValidator(Image.createImage("/lan/font_small.png"),
                    "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789:-/\";'!\\.#*()", 0);
            new ImageValidator(Image.createImage("/lan/font_big1.png"),
                    "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
                    + "1234567890!\"#$%&'()*+,-.^:;<>=?@[]\\/`_{}~|", 0);
        } catch (Exception ex) {
        }
        // Starts the cursor on item index 1, the entry that sets state 2.
        selectedItem = 2;
        Thread th = new Thread(this);
        th.start();
    }


    // Loads the strings of one language file.
    private void loadStrings(String file) {
        // Reads texts.length strings in order, each a two-byte length followed by modified UTF-8.
        // If the resource is missing or ends early, the exception stops reading and leaves the
        // remaining entries unchanged.
        try {
            InputStream is = getClass().getResourceAsStream(file);
            DataInputStream dis = new DataInputStream(is);
            for (int i = 0; i < texts.length; i++) {
                texts[i] = dis.readUTF();
            }
        } catch (Exception e) {
        }
    }

    // Detect which language resource files exist in the JAR.
    private void detectLanguages() {
        // A resource that fails to open or read lands in the catch and is skipped; each index that
        // reads one byte is recorded in langIndices.
        for (int i = 0; i < 5; i++) {
            try {
                InputStream is = getClass().getResourceAsStream(langFiles[i]);
                is.read();
            } catch (Exception e) {
                continue;
            }
            langIndices[langCount] = i;
            langCount++;
        }
        // With one language the strings are loaded here, because the language menu that would
        // otherwise load them is skipped.
        if (1 == langCount) {
            loadStrings(langFiles[langIndices[0]]);
        }
    }

    // Shows the language selection menu.
    private void drawLanguageMenu(Graphics g) {
        try {
            // Names are indexed by langFiles position through langIndices, while icons are
            // numbered by list position i.
            String[] langName = {"English", "Deutsch", "Espa\u00f1ol", "Italiano", "Fran\u00e7ais"};
            g.setColor(0x000000);
            g.fillRect(0, 0, getWidth(), getHeight());

            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
            g.setColor(0xffffff);
            for (int i = 0; i < langCount; i++) {
                g.drawString("" + langName[langIndices[i]], (screenWidth / 3), (getHeight() / 4) + (i * 31), Graphics.LEFT | Graphics.TOP);
                g.drawImage(Image.createImage("/langIcons/icon" + i + ".png"), (screenWidth / 3) - 5, (getHeight() / 4) + (i * 31), Graphics.RIGHT | Graphics.TOP);

            }
            // Rows are 31 pixels apart from a quarter of the height, and the highlight starts 6
            // pixels above its row: cursor 1 on a 320-pixel screen gives 80 + 31 - 6 = 105.
            g.drawImage(Image.createImage("/menuRect.png"), 0, (getHeight() / 4) + (31 * langCursor) - 6, 0);
        } catch (Exception ex) {
        }
    }

    // Prepares the looping menu sound.
    public final void playSound(String file) {

        // Only prepares the player: it is realized, set to loop forever (loop count -1) and given
        // the current volume, and the menu paint starts it later.
        InputStream is = getClass().getResourceAsStream("/sound/" + file);

        try {
            soundPlayer = Manager.createPlayer(is, "audio/amr");
            soundPlayer.realize();
            soundPlayer.setLoopCount(-1);
            soundVolume = (VolumeControl) soundPlayer.getControl("VolumeControl");
            soundVolume.setLevel(volumeLevel * 20);
        } catch (MediaException me) {
            me.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Prepares the music player.
    public final void playMusic(String file) {
        // Realized but not started; resumeMusic starts it. With no loop count set it plays once.
        InputStream is = getClass().getResourceAsStream("/sound/" + file);
        try {
            musicPlayer = Manager.createPlayer(is, "audio/midi");
            musicPlayer.realize();

            musicVolume = (VolumeControl) musicPlayer.getControl("VolumeControl");
            musicVolume.setLevel(volumeLevel * 20);

        } catch (MediaException me) {
            me.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same preparation as playMusic, but into midiPlayer and midiVolume, which resumeMidi and the
     * volume keys use.
     */
    public final void playMidi(String file) {
        InputStream is = getClass().getResourceAsStream("/sound/" + file);
        try {
            midiPlayer = Manager.createPlayer(is, "audio/midi");
            midiPlayer.realize();

            midiVolume = (VolumeControl) midiPlayer.getControl("VolumeControl");
            midiVolume.setLevel(volumeLevel * 20);

        } catch (MediaException me) {
            me.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Prepares an AMR clip in the package-visible effectPlayer; resumeEffect starts it.
     */
    public final void playEffect(String file) {
        InputStream is = getClass().getResourceAsStream("/sound/" + file);
        try {
            effectPlayer = Manager.createPlayer(is, "audio/amr");
            effectPlayer.realize();
            effectVolume = (VolumeControl) effectPlayer.getControl("VolumeControl");
            effectVolume.setLevel(volumeLevel * 20);

        } catch (MediaException me) {
            me.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Wraps a text into lines and draws the visible part of it for text pages.
    private void drawWrappedText(Graphics g, String text, Font font, int x, int y, int width, int color, int anchor) {
        // The width argument is a margin: the wrap width is the screen width minus it, e.g. 240 -
        // 30 = 210 pixels.
        width = screenWidth - width;
        final int len = text.length();
        // First guess for the line array: total text width divided by the wrap width, times 3, at
        // least 5. 1000 pixels of text at 210 gives 4 * 3 = 12.
        int lineCapacity = font.stringWidth(text) / width * 3;
        if (lineCapacity < 5) {
            lineCapacity = 5;
        }

        String[] lines = new String[lineCapacity];
        boolean forcedBreak = false;
        int lineCounter = 0;
        int begin = 0;
        int end = 0;
        int nextSpace = 0;
        // '&' marks a forced line break; nextAmp holds the next one, or len when none is left.
        int nextAmp = text.indexOf('&');
        if (-1 == nextAmp) {
            nextAmp = len;
        }

        // Each pass moves end to the next space and looks ahead to the space or '&' after it, so a
        // line is closed before the next word would make it too wide.
        while (true) {
            end = text.indexOf(' ', end + 1);
            if (-1 == end) {
                end = len;
            } else {
                nextSpace = text.indexOf(' ', end + 1);
                if (-1 == nextSpace) {
                    nextSpace = len;
                }

                // Stops the look-ahead at an earlier '&', so a word followed by a break is
                // measured without the text after it.
                if (nextAmp != len) {
                    int amp = text.indexOf('&', end + 1);
                    if (amp < nextSpace) {
                        nextSpace = amp;
                    }
                }
            }

            // A '&' at or before end closes the line there. Because nextAmp equals len once none
            // remain, reaching the end of the text also counts as a forced break, which is how the
            // last line gets emitted.
            if (nextAmp <= end) {
                forcedBreak = true;
                end = nextAmp;
                nextAmp = text.indexOf('&', nextAmp + 1);
                if (-1 == nextAmp) {
                    nextAmp = len;
                }
            }

            // Breaks when forced, or when begin through the next word is wider than the wrap
            // width.
            if (forcedBreak == true
                    || width < font.substringWidth(text, begin, nextSpace - begin)) {
                forcedBreak = false;
                // A piece still too wide on its own is cut: end steps back until it fits in the
                // width minus 10, leaving room for the added hyphen.
                if (width < font.substringWidth(text, begin, end - begin)) {
                    // subtract width of '-'
                    int widthLimit = width - 10;
                    do {
                        end--;
                    } while (widthLimit < font.substringWidth(text, begin, end - begin));

                    lines[lineCounter] = text.substring(begin, end) + "-";
                    // Offsets the ++end below, so the next line starts at the first character left
                    // off this one rather than skipping it.
                    end--;
                } else {
                    lines[lineCounter] = text.substring(begin, end);
                }

                lineCounter++;
                // When the array is full, its lines are copied into one twice as long.
                if (lineCounter >= lineCapacity) {
                    String[] tmpWrappedLines = new String[lineCapacity];
                    System.arraycopy(lines, 0, tmpWrappedLines, 0, lineCapacity);
                    lineCapacity <<= 1;
                    lines = new String[lineCapacity];
                    System.arraycopy(tmpWrappedLines, 0, lines, 0,
                            tmpWrappedLines.length);
                }
                // Skips the space or '&' at end, so the next line starts at the following word.
                begin = ++end;
            }
            if (end >= len) {
                break;
            }
        }

        // Trimmed to the exact count, so lineCount is the real number of lines.
        wrappedLines = new String[lineCounter];
        System.arraycopy(lines, 0, wrappedLines, 0, lineCounter);

        // Space from the top y down to a 50-pixel bottom margin.
        final int availableHeight = screenHeight - y - 50;

        lineCount = wrappedLines.length;
        linesPerPage = availableHeight / font.getHeight();

        // Each scroll step lifts the text by one pitch (font height + 1); drawLines then skips
        // lines outside the visible band.
        int yOffset = scrollOffset * (font.getHeight() + 1);

        // If a font is used, make sure it is used before drawing the first line
        g.setFont(font);
        g.setColor(0xFFFFFF);

        drawLines(g, y, y + availableHeight, font, wrappedLines, x,
                y - yOffset, anchor);
    }

    // Draws the lines that fall between the given heights.
    private static int drawLines(Graphics g, int minimumHeight, int maximumHeight,
            Font font, String[] lines, int x, int y, int anchor) {
        // y advances by the pitch even for lines that are not drawn, so hidden lines keep later
        // ones in place; the returned y is just below the last line.
        int spaceBetweenLines = 1 + font.getHeight();
        g.setFont(font);
        for (int i = 0; i < lines.length; i++) {

            // The band is half-open: a line starting exactly at maximumHeight is not drawn.
            if (minimumHeight <= y && y < maximumHeight) {

                // it is within the area, so draw the line
                g.drawString("" + lines[i], x, y, anchor);

            }
            y += spaceBetweenLines;
        }

        return y;
    }

    private void drawScrollArrows(Graphics g, int minimumHeight, int maximumHeight,
            int topIndex, int bottomIndex) {
        try {
            // Up arrow once scrolled; down arrow while lines remain below. With 12 lines and 8 per
            // page, down shows for offsets 0 to 3.
            if (scrollOffset > 0) {
                g.drawImage(Image.createImage("/up.png"), (getWidth() / 2), 50, Graphics.HCENTER | Graphics.BOTTOM);
            }
            if (scrollOffset < (lineCount - linesPerPage)) {
                g.drawImage(Image.createImage("/down.png"), (getWidth() / 2), getHeight(), Graphics.HCENTER | Graphics.BOTTOM);
            }
        } catch (Exception e) {
        }
    }

    // Starts or stops the music depending on the sound setting.
    public final void resumeMusic() {
        // Both starts and stops: with sound off it stops the player; otherwise it starts it if it
        // has been prepared.
        try {
            if (!soundEnabled) {
                if (musicPlayer != null) {
                    musicPlayer.stop();
                }
            } else {
                if (musicPlayer == null) {
                    return;
                }
                musicPlayer.start();
            }
        } catch (MediaException me) {

            System.out.println("************2**************" + me);
            me.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Same rule as resumeMusic, applied to midiPlayer.
     */
    public final void resumeMidi() {
        try {
            if (!soundEnabled) {
                if (midiPlayer != null) {
                    midiPlayer.stop();
                }
            } else {
                if (midiPlayer == null) {
                    return;
                }
                midiPlayer.start();
            }
        } catch (MediaException me) {

            System.out.println("************2**************" + me);
            me.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Same rule as resumeMusic, applied to effectPlayer.
     */
    public final void resumeEffect() {
        try {
            if (!soundEnabled) {
                if (effectPlayer != null) {
                    effectPlayer.stop();
                }
            } else {
                if (effectPlayer == null) {
                    return;
                }
                effectPlayer.start();
            }
        } catch (MediaException me) {

            System.out.println("************2**************" + me);
            me.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void stopSound() {

        try {
            if (soundPlayer != null) {
                soundPlayer.stop();
            }
        } catch (MediaException me) {
            me.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Resetting the flag lets the next menu paint apply the sound setting again.
        soundFlag = 0;
    }

    private void stopMusic() {

        try {
            if (musicPlayer != null) {
                musicPlayer.stop();
            }
        } catch (MediaException me) {
            me.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Also resets soundFlag, so going back to the menu reapplies the menu sound setting.
        soundFlag = 0;
    }

    /**
     * Called from the menu just before startTimers when a new game begins, while paused is held
     * true.
     */
    public abstract void resetGame();

    // Draws the current screen.
    public void paint(Graphics g) {
        int i;
        String[] item;
        // Each branch draws a whole screen, except state 1, which only resumes the game and
        // returns without drawing.
        switch (state) {
            case 1:
                // State 1 comes from item index 0, offered only while paused with a save. It
                // clears both boxes, restarts the timers and switches to state 2, so the next
                // paint draws the game.
                if (paused) {
                    soundFlag = 0;
                    showEndBox = false;
                    showPauseMenu = false;
                    paused = false;
                    startTimers();
                    state = 2;
                    return;
                }
                break;
            case 2:
                if (!paused) {
                    renderGame(g);
                }
                if (showPauseMenu && paused) {
                    System.out.println("Game Paused ");
                    try {
                        // The game is drawn again under the box, so the paused frame stays
                        // visible.
                        renderGame(g);

                        g.drawImage(Image.createImage("/box4.png"), (getWidth() / 2), (getHeight() / 2), Graphics.HCENTER | Graphics.VCENTER);
                        g.setColor(255, 255, 255);
                        g.setFont(mediumFont);
                        g.drawString("" + texts[8], (getWidth() / 2), (getHeight() / 2) - mediumFont.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
                    } catch (Exception ex) {
                    }
                }
                if (showEndBox) {
                    try {
                        renderGame(g);

                        // A strip along the bottom holds texts[18] at the left and texts[17] at
                        // the right, next to the star and pound actions.
                        g.setColor(0x07975E);
                        g.fillRect(0, this.getHeight() - mediumFont.getHeight(), this.getWidth(), mediumFont.getHeight());

                        g.setColor(255, 255, 255);
                        g.setFont(mediumFont);

                        g.drawImage(Image.createImage("/box4.png"), (getWidth() / 2), (getHeight() / 2), Graphics.HCENTER | Graphics.VCENTER);
                        g.drawString("" + texts[7], (getWidth() / 2), (getHeight() / 2) - mediumFont.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
                        g.drawString("" + texts[17], this.getWidth(), this.getHeight(), Graphics.RIGHT | Graphics.BOTTOM);
                        g.drawString("" + texts[18], 0, this.getHeight(), Graphics.LEFT | Graphics.BOTTOM);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (paused && gameOver) {
                    // Hides the continue item and puts the cursor on item index 1 for the next
                    // time the menu shows.
                    hasSave = 0;
                    selectedItem = 2;
                    renderGame(g);
                    drawDialog(g);
                }
                return;
            case 3:
                g.setColor(0x000000);
                g.fillRect(0, 0, getWidth(), getHeight());
                g.setFont(smallFont);
                g.setColor(0x000000);
                // Wrapping and scroll state are recomputed on every paint, so the arrows and keys
                // always use the page drawn last.
                drawWrappedText(g, texts[14], smallFont, 0, 50, 30, 0xffffff, Graphics.LEFT | Graphics.TOP);
                drawScrollArrows(g, screenHeight - 100,
                        linesPerPage * scrollOffset,
                        (linesPerPage * scrollOffset) + linesPerPage - 1, lineCount);

                g.setColor(0xffffff);
                g.drawString(texts[2], screenWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);
                return;

            case 4:
                g.setColor(0x000000);
                g.fillRect(0, 0, getWidth(), getHeight());
                g.setColor(0xffffff);
                g.setFont(mediumFont);
                g.drawString("" + texts[3], screenWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);
                try {
                    // The first stored element is taken as the top score, and 0 is shown when the
                    // store is empty. Any failure, including a first element that is not a number,
                    // is caught and leaves only the title drawn.
                    scores.open("ganeshHS");
                    scoreList = scores.readAll();
                    scores.close();

                    int topScore = 0;

                    if (scoreList.size() > 0) {
                        topScore = Integer.parseInt(scoreList.elementAt(0).toString());

                    }
                    g.setFont(mediumFont);
                    g.setColor(0, 255, 0);
                    g.drawString("" + topScore, screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                return;
            case 5:
                g.setColor(0x000000);
                g.fillRect(0, 0, getWidth(), getHeight());


                try {
                    g.setColor(0xffffff);
                    g.setFont(mediumFont);
                    g.setColor(0xffffff);
                    g.drawString("" + texts[4], screenWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);
                    g.drawImage(Image.createImage("/vol.png"), (getWidth() / 2) - volumeOnImage.getWidth() / 2, (getHeight() / 2), Graphics.HCENTER | Graphics.VCENTER);

                    g.drawImage(volumeOnImage, (getWidth() / 2) + volumeOnImage.getWidth() / 3, (getHeight() / 2), Graphics.HCENTER | Graphics.VCENTER);


                    // The clip grows 16 pixels per level from its left edge, so level 3 reveals 48
                    // pixels of volumeOffImage and level 0 reveals none.
                    g.setClip((getWidth() / 2) - volumeOnImage.getWidth() / 5, (getHeight() / 2) - 25, 16 * volumeLevel, 55);
                    g.drawImage(volumeOffImage, (getWidth() / 2) + volumeOnImage.getWidth() / 3, (getHeight() / 2), Graphics.HCENTER | Graphics.VCENTER);

                    // Requesting a repaint from inside paint keeps this screen redrawing as long
                    // as it is shown.
                    repaint();

                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                break;
            case 6:
                g.setColor(0x000000);
                g.fillRect(0, 0, getWidth(), getHeight());
                g.setColor(0x000000);
                g.setFont(mediumFont);
                g.setColor(0xffffff);
                g.drawString("" + texts[5], screenWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);
                g.setFont(smallFont);
                drawWrappedText(g, texts[15], smallFont, 10, 50, 30, 0xffffff, Graphics.LEFT | Graphics.TOP);
                drawScrollArrows(g, screenHeight - 100, linesPerPage * scrollOffset,
                        (linesPerPage * scrollOffset) + linesPerPage - 1, lineCount);
                return;
            case 7:
                exitGame();
                return;
            case 9:
                try {
                    g.setColor(0);
                    g.fillRect(0, 0, getWidth(), getHeight());
                    // Seven entries, texts[0] to texts[6]; entry i leads to state i + 1.
                    item = new String[] {texts[0], texts[1], texts[2], texts[3], texts[4], texts[5], texts[6]};
                    g.fillRect(0, 0, getWidth(), getHeight());
                    g.drawImage(Image.createImage("/bg2.png"), (getWidth() / 2), (getHeight() / 2), Graphics.HCENTER | Graphics.VCENTER);
                    menuCount = item.length;
                    g.setFont(smallFont);
                    menuTop = getHeight() - item.length * menuItemHeight;

                    // the first item (continue) is only offered while a game is paused
                    if ((paused == true) && (hasSave > 0)) {


                        g.setColor(0xffffff);
                        for (i = 0; i < item.length; i++) {
                            if (i == selectedItem - 1) {

                                g.setColor(0x80DE00);
                            } else {
                                g.setColor(0xffffff);
                            }

                            g.drawImage(Image.createImage("/icon/icon" + i + ".png"), 25, menuTop + menuItemHeight * i, Graphics.RIGHT | Graphics.TOP);

                            g.drawString("" + item[i], 30, menuTop + menuItemHeight * i, Graphics.LEFT | Graphics.TOP);
                        }
                    } else {
                        g.setColor(0xffffff);
                        // Starts at index 1 but keeps the same y formula, so the top row stays
                        // empty.
                        for (i = 1; i < item.length; i++) {
                            if (i == selectedItem - 1) {

                                g.setColor(0x80DE00);
                            } else {
                                g.setColor(0xffffff);
                            }
                            g.drawImage(Image.createImage("/icon/icon" + i + ".png"), 25, menuTop + menuItemHeight * i, Graphics.RIGHT | Graphics.TOP);

                            g.drawString("" + item[i], 30, menuTop + menuItemHeight * i, Graphics.LEFT | Graphics.TOP);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                {
                    //  menu music
                    if (soundFlag == 0) {
                        try {
                            if (soundEnabled) {
                                if (soundPlayer != null) {
                                    soundPlayer.start();
                                }
                            } else {
                                if (soundPlayer != null) {
                                    soundPlayer.stop();
                                }
                            }
                        } catch (MediaException me) {
                            me.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        soundFlag = 1;
                    }
                }
                break;
            case 11:
                drawLanguageMenu(g);
                break;
            case 8:
                g.setColor(0xffffff);
                g.fillRect(0, 0, this.getWidth(), this.getHeight());
                try {
                    g.drawImage(Image.createImage("/logo.png"), (this.getWidth() / 2), (this.getHeight() / 2), Graphics.HCENTER | Graphics.VCENTER);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 10:
                g.setColor(0xffffff);
                g.fillRect(0, 0, this.getWidth(), this.getHeight());
                try {
                    g.drawImage(Image.createImage("/splash_bg.png"), 0, 0, 0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Cleared so the first menu paint after the splash applies the menu sound.
                soundFlag = 0;
                break;
            case 22:
                try {
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, getWidth(), getHeight());
                    g.setFont(mediumFont);
                    g.setColor(0x000000);
                    g.drawString("" + texts[26], getWidth() / 2, 10, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("" + texts[30], getWidth() / 2, getHeight(), Graphics.BOTTOM | Graphics.HCENTER);


                    g.setColor(0, 255, 0);
                    g.setFont(smallFont);
                    g.setColor(0xffffff);
                    // Levels above unlockedLevel show the lock image.
                    if (level > unlockedLevel) {
                        g.drawImage(Image.createImage("/levellock.png"), (getWidth() / 2), (getHeight() / 2), Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        g.drawImage(Image.createImage("/unlock.png"), (getWidth() / 2), (getHeight() / 2), Graphics.HCENTER | Graphics.VCENTER);
                    }
                    g.drawImage(Image.createImage("/left.png"), (getWidth() / 2) - 90, (getHeight() / 2), Graphics.HCENTER | Graphics.VCENTER);


                    g.drawImage(Image.createImage("/right.png"), (getWidth() / 2) + 90, (getHeight() / 2), Graphics.HCENTER | Graphics.VCENTER);


                    g.drawString(texts[16] + "" + level, (getWidth() / 2), (getHeight() / 2) - 65, Graphics.HCENTER | Graphics.TOP);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
        }
    }

    abstract void startTimers();

    /**
     * Draws the background sprite, the box and texts[10] centred with a 50-pixel margin. It goes
     * through drawWrappedText, so it also replaces the scroll state.
     */
    public final void drawDialog(Graphics g) {
        try {
            background.paint(g);
            g.drawImage(Image.createImage("/box4.png"), (getWidth() / 2), (getHeight() / 2), Graphics.HCENTER | Graphics.VCENTER);
            g.setColor(255, 255, 255);
            g.setFont(mediumFont);
            drawWrappedText(g, texts[10], smallFont, (getWidth() / 2), (getHeight() / 2) - (smallFont.getHeight() * 3 / 2), 50, 0xffffff, Graphics.HCENTER | Graphics.TOP);

        } catch (Exception ex) {
        }
    }

    abstract void loadAssets();

    abstract void stopTimers();

    abstract void renderGame(Graphics g);

    /**
     * Order: stop the menu sound, record progress, stop the subclass timers and end the run loop,
     * then call onFinish last.
     */
    private void exitGame() {
        stopSound();
        // unlockedLevel only ever rises here.
        if (unlockedLevel < currentLevel) {
            unlockedLevel = currentLevel;
        }
        try {
            stopTimers();
            running = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        onFinish();
    }

    abstract void onFinish();

    /**
     * Called only when score is above zero, from the pound key in a running game and from
     * hideNotify.
     */
    abstract void saveBestScore();

    /**
     * MIDP calls this when the canvas leaves the screen. A running game is paused with the end box
     * set, so the next paint offers resume or exit; on the menu the looping sound is stopped.
     */
    public void hideNotify() {
        try {
            if (state == 2 && !gameOver) {
                paused = true;
                showEndBox = true;
                if (score > 0) {
                    saveBestScore();
                }
                stopMusic();
                stopTimers();
            }
            if (state == 9) {
                stopSound();
            }
            // Reset in every case, so the menu sound is reapplied when the menu is next painted.
            soundFlag = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Navigates the menus and pauses or resumes the game.
    public void keyPressed(int keyCode) {

        // getGameAction maps device keys to directions, so arrow and FIRE checks work whatever the
        // key layout; number keys are checked by keyCode separately.
        int action = this.getGameAction(keyCode);
        try {
            if (state == 11) {
                if (action == Canvas.DOWN) {
                    System.out.println("count:::" + langCursor);
                    // Down wraps to 0 after the last langFiles index, and up wraps to that index.
                    if (langCursor > langFiles.length - 2) {
                        langCursor = 0;
                    } else {
                        langCursor++;
                    }

                }

                if (action == Canvas.UP) {

                    langCursor--;
                    if (langCursor < 0) {
                        langCursor = langFiles.length - 1;
                    }
                }
                if (action == Canvas.FIRE) {
                    // Choosing loads that pack and moves to the logo screen, after which run's
                    // intro timing takes over.
                    loadStrings(langFiles[langIndices[langCursor]]);
                    state = 8;
                }
            }

            // While the end box is up, only star and pound are handled; other keys do nothing.
            if (showEndBox) {
                // go back to game
                if (state == 2 && keyCode == KEY_STAR && paused) {

                    startTimers();

                    soundFlag = 0;
                    paused = false;
                    showPauseMenu = false;

                    showEndBox = false;
                    repaint();
                    return;
                }
                if (keyCode == KEY_POUND) {
                    exitGame();

                    repaint();
                    return;
                }

            } else {

                // Star toggles the pause box while the game runs: the first press stops music and
                // timers, the next restarts the timers.
                if (!paused && !showPauseMenu && state == 2 && keyCode == KEY_STAR) {
                    showPauseMenu = true;
                    paused = true;
                    stopMusic();
                    stopTimers();

                    repaint();
                } else if (showPauseMenu && keyCode == KEY_STAR &&
                        (state == 2)) {
                    startTimers();
                    showPauseMenu = false;
                    paused = false;

                    soundFlag = 0;

                    repaint();
                } else if (keyCode == KEY_POUND) {

                    // Pound in a running game saves the best score and goes to the menu with
                    // paused still true, so the menu offers item index 0 to continue while hasSave
                    // is above zero.
                    if (state == 2 && !gameOver) {
                        try {
                            if (state == 2) {
                                paused = true;
                                stopTimers();
                                if (score > 0) {
                                    saveBestScore();
                                }
                                stopMusic();
                            }
                            soundFlag = 0;
                            state = 9;
                            repaint();
                        } catch (Exception e) {
                        }
                    }
                }
                // Uses the state as updated above.
                switch (state) {
                    case 2:
                        handleGameKey(keyCode);
                        break;

                    // menu screen
                    case 9:

                        // With continue offered, items cycle from 1 to menuCount; otherwise from
                        // 2. With 7 items and no save, DOWN from 7 goes to 2.
                        if (action == Canvas.DOWN || keyCode == KEY_NUM8) {

                            if (paused == true && hasSave > 0) {
                                if (selectedItem > menuCount - 1) {
                                    selectedItem = 1;
                                } else {
                                    selectedItem++;
                                }
                            } else {
                                if (selectedItem > menuCount - 1) {
                                    selectedItem = 2;
                                } else {
                                    selectedItem++;
                                }
                            }
                            repaint();
                        }
                        if (action == Canvas.UP || keyCode == KEY_NUM2) {

                            selectedItem--;
                            if (paused == true && hasSave > 0) {
                                if (selectedItem <= 0) {
                                    selectedItem = menuCount;
                                }
                            } else {
                                if (selectedItem < 2) {
                                    selectedItem = menuCount;
                                }
                            }
                            repaint();
                        }
                        // Only FIRE or 5 go on to select the item.
                        if (action != Canvas.FIRE && keyCode != KEY_NUM5) {
                            break;
                        }

                        scrollOffset = 0;

                        // The 1-based item number becomes the state: 1 resumes, 2 starts a new
                        // game, 3 to 6 open the two text pages, the score screen and the volume
                        // screen, and 7 exits.
                        state = selectedItem;

                        // The looping menu sound is stopped when the menu is left.
                        stopSound();
                        repaint();

                        if (state == 22) {
                            level = 1;
                            showPauseMenu = true;
                        }

                        if (state == 2) {

                            // Holding paused true through the reset keeps run from drawing frames
                            // and keyReleased from forwarding keys until the game is set up.
                            paused = true;
                            resetGame();
                            startTimers();
                            sleep(0);
                            paused = false;
                            return;
                        }
                        break;
                    case 4:
                        // The score screen returns to the menu on FIRE, 5 or pound.
                        if (action != Canvas.FIRE && keyCode != Canvas.KEY_NUM5 && keyCode != KEY_POUND) {
                            break;
                        }
                        state = 9;

                        soundFlag = 0;
                        repaint();
                        return;
                    case 6:
                    case 3:

                        if (action == Canvas.FIRE || keyCode == KEY_POUND || keyCode == Canvas.KEY_NUM5) {
                            state = 9;

                            soundFlag = 0;
                            repaint();
                        }

                        // Up needs linesPerPage * scrollOffset above 0, which holds only once
                        // scrolled and while at least one line fits; down stops when the last line
                        // reaches the page bottom.
                        if (action == Canvas.UP && linesPerPage * scrollOffset > 0) {
                            scrollOffset--;
                        } else if (action == Canvas.DOWN && scrollOffset < (lineCount - linesPerPage)) {
                            scrollOffset++;
                        }
                        repaint();
                        return;

                    case 5:
                        if (action == Canvas.FIRE || keyCode == KEY_POUND) {


                            state = 9;

                            soundFlag = 0;
                            repaint();
                        }

                        if (action == Canvas.LEFT) {
                            {

                                // Steps down one level and applies level * 20 to each prepared
                                // player, e.g. 4 gives 80.
                                if (volumeLevel > 0) {
                                    volumeLevel--;
                                    if (soundPlayer != null) {
                                        soundVolume.setLevel(volumeLevel * 20);

                                    }
                                    if (musicPlayer != null) {
                                        musicVolume.setLevel(volumeLevel * 20);

                                    }
                                    if (midiPlayer != null) {
                                        midiVolume.setLevel(volumeLevel * 20);

                                    }
                                    if (effectPlayer != null) {
                                        effectVolume.setLevel(volumeLevel * 20);

                                    }
                                }


                            }

                            // Reaching 0 turns sound off, so the resume methods and the menu paint
                            // stop players instead of starting them.
                            if (volumeLevel == 0) {
                                {
                                    soundEnabled = false;

                                }
                            }
                            state = 5;

                            soundFlag = 0;
                            repaint();
                            return;
                        } else if (action == Canvas.RIGHT) {


                            // Any step up turns sound back on; the level stops at 5.
                            if (volumeLevel < 5) {
                                soundEnabled = true;
                                volumeLevel++;

                                if (soundPlayer != null) {
                                    soundVolume.setLevel(volumeLevel * 20);
                                }
                                if (musicPlayer != null) {
                                    musicVolume.setLevel(volumeLevel * 20);

                                }
                                if (midiPlayer != null) {
                                    midiVolume.setLevel(volumeLevel * 20);

                                }
                                if (effectPlayer != null) {
                                    effectVolume.setLevel(volumeLevel * 20);

                                }

                            }

                            state = 5;
                            repaint();
                            return;
                        }
                        break;

                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Receives every key press while the state is 2, paused or not, including star after it
     * toggles the pause.
     */
    abstract void handleGameKey(int keyCode);

    /**
     * Prints an interruption and returns, so callers carry on as if the full time had passed.
     */
    private static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }



    /**
     * Game frames go through the canvas's off-screen Graphics and flushGraphics; the other screens
     * use repaint. In states 9 and 22 the loop does not sleep, so it repaints as fast as it can.
     */
    public void run() {
        Graphics g = getGraphics();
        // Repeats the constructor's choice of first state.
        if (langCount == 1) {
            state = 8;
        } else {
            state = 11;
        }
        while (running) {


            if (!paused) {
                if (state == 8) {
                    // The logo stays 2 seconds and the splash 3 seconds before the menu; the
                    // sleeps run on this thread, so key events are still delivered meanwhile.
                    sleep(2000);
                    state = 10;
                    repaint();
                } else if (state == 10) {
                    sleep(3000);
                    state = 9;
                    repaint();
                } else if (state == 9) {
                    repaint();
                } else if (state == 22) {
                    repaint();
                } else if (state == 2) {

                    // One frame about every 50 ms plus render time, drawn only once loadProgress
                    // is positive.
                    if (!paused && loadProgress > 0) {
                        renderGame(g);
                        flushGraphics();
                        sleep(50);
                    }
                }
            }
            // Menu repaints also happen while paused, so the menu reached from a paused game keeps
            // refreshing.
            if (state == 9) {

                repaint();
            }
        }
    }

    /**
     * Forwarded only during an unpaused game.
     */
    protected void keyReleased(int keyCode) {
        if (state == 2 && !paused) {
            onKeyRelease(keyCode);
        }

    }

    abstract void onKeyRelease(int keyCode);

    /**
     * Forwarded only during an unpaused game, the same as key releases.
     */
    protected void keyRepeated(int keyCode) {
        if (state == 2 && !paused) {
            onKeyRepeat(keyCode);
        }
    }

    abstract void onKeyRepeat(int keyCode);

}
