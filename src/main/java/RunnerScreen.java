/*
 * Runs a vertical platform-jumping game on a MIDP canvas. resetGame builds a run, and each
 * renderGame call paints the scene and, unless paused, advances the simulation by one step. The
 * player bounces automatically off platforms, and the horizontal keys give a short accelerating
 * push. When the player climbs high enough, the platforms and two stacked background sprites
 * scroll down instead, which adds to the score. Platforms that drop off the bottom are recycled to
 * the top with level-dependent gaps, and some carry a coin, smash pickup, rat or spike trap. A
 * fall starts an unwind sequence, then pauses, stores the best score through scores, and waits for
 * the fire key to call resetGame again.
 */
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

public final class RunnerScreen extends GameScreen {

    private EMidlet midlet;

    private Image tileImage;
    private Image playerImage;
    private Image mirroredPlayerImage;
    private Image hitImage;
    private Image crashImage;
    private Image barImage;
    private Image highScoreImage;

    /**
     * Fifteen platform tiles, each a four-frame sprite cut from the tile image; a platform showing
     * frame 1 is hidden when landed on, and Sprite.collidesWith ignores hidden sprites, so it no
     * longer catches the player.
     */
    private Sprite[] platforms = new Sprite[15];
    private Sprite player;
    private Sprite smashSprite;
    private Sprite ratSprite;
    private Sprite spikeTrap;
    private Sprite backgroundOverlay;
    private Sprite flashSprite;
    /**
     * Kept under the player's feet each frame; landing, rat and spike checks use it instead of the
     * whole player sprite.
     */
    private Sprite legSprite;
    private Sprite coinSprite;
    private Sprite obstacleSprite;

    private Random random;

    private boolean movingLeft = false;
    private boolean movingRight = false;
    /**
     * The two jump phases, chosen from airFrames each step; rising starts true so the first step
     * launches the player upward.
     */
    private boolean rising = true;
    private boolean descending = false;
    private boolean fallen = false;
    /**
     * Set on the first fallen step so the fall sound starts only once per fall.
     */
    private boolean gameOverHandled = false;

    /**
     * Steps since the last landing or boost; while below jumpHeight the player rises.
     */
    private int airFrames = 0;
    /**
     * Pixels moved per step while rising, falling or scrolling, and the base unit of platform
     * spacing.
     */
    private int jumpHeight = 10;
    /**
     * 0 after the last left press, 1 after the last right press; picks where legSprite sits under
     * the plain or mirrored image.
     */
    private int direction = 0;
    /**
     * Horizontal push speeds, set to 0 on a key press and grown by 2 each step up to 20.
     */
    private int leftSpeed = 0;
    private int rightSpeed = 0;
    /**
     * Total platforms recycled; every 45th recycle raises currentLevel.
     */
    private int recycleCount = 0;
    /**
     * Platform indices picked in resetGame for the vanishing frame, the smash pickup, the rat and
     * the spike trap.
     */
    private int boostIndex;
    private int smashIndex;
    private int ratIndex;
    private int trapIndex;

    /**
     * Three consecutive platform indices that slide sideways after level 3, and each one's current
     * direction, where true means moving right.
     */
    private int[] movingIndices = new int[3];
    private boolean[] movingDirections = new boolean[3];
    /**
     * Steps left of the boost after a smash pickup or rat stomp; while above 0 the player keeps
     * rising and spikes are ignored.
     */
    private int hitTimer = 0;
    /**
     * Counts background swaps made while climbing; the fall sequence counts it back down to 0.
     */
    private int scrollPhase = 0;
    private int animTick = 0;
    /**
     * Background speed in the fall sequence; 60 after resetGame, set to 10 by fall phases 0 and 1.
     */
    private int scrollSpeed = 60;
    /**
     * Top stored score read in resetGame; beating it shows the record banner.
     */
    private int bestScore;
    /**
     * Left edge of the sliding high-score image; starts at the screen width.
     */
    private int recordBannerX = getWidth();

    /**
     * Loads the images shared by every run. A failed load is printed and leaves the later image
     * fields null. The mirrored copy is shown when the player faces right.
     */
    public RunnerScreen(EMidlet midlet) {
        this.midlet = midlet;
        this.currentLevel = 1;
        this.selectedItem = 2;
        try {
            tileImage = Image.createImage("/tile.png");
            playerImage = Image.createImage("/player.png");
            hitImage = Image.createImage("/pow1.png");
            crashImage = Image.createImage("/pow2.png");
            barImage = Image.createImage("/bar.png");
            highScoreImage = Image.createImage("/hs.png");
            mirroredPlayerImage = Image.createImage(playerImage, 0, 0, playerImage.getWidth(), playerImage.getHeight(), Sprite.TRANS_MIRROR);
            random = new Random();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the four audio file names to the GameScreen sound helpers; the fall clip is handed
     * over again in renderGame on each fall.
     */
    public final void loadAssets() {
        playSound("menu.amr");
        playMusic("jump.mid");
        playMidi("powerup.mid");
        playEffect("fall.amr");
    }

    /**
     * Starts a new run: clears run state, reads the stored best score, rebuilds every sprite and
     * lays out the platform column with the player standing on platform 0. renderGame uses these
     * sprites, so this must run first.
     */
    public final void resetGame() {
        try {
            currentLevel = 1;
            recycleCount = 0;
            scrollPhase = 0;
            hasSave = 1;
            scrollSpeed = 60;
            score = 0;
            recordBannerX = getWidth();
            direction = 0;
            fallen = false;
            gameOver = false;
            gameOverHandled = false;
            // The first stored record holds the best score; with no records bestScore keeps its
            // earlier value.
            scores.open("ganeshHS");
            scoreList = scores.readAll();
            scores.close();
            if (scoreList.size() > 0) {
                bestScore = Integer.parseInt(scoreList.elementAt(0).toString());
            }
            movingLeft = false;
            movingRight = false;
            rising = true;
            descending = false;
            airFrames = 0;
            fallen = false;
            for (int i = 0; i < platforms.length; i++) {
                if (platforms[i] != null) {
                    platforms[i] = null;
                }
            }
            player = null;
            smashSprite = null;
            ratSprite = null;
            spikeTrap = null;
            background = null;
            backgroundOverlay = null;
            flashSprite = null;
            legSprite = null;
            coinSprite = null;
            obstacleSprite = null;
            try {
                System.out.println("load sprite");
                background = new Sprite(Image.createImage("/bg.png"));
                backgroundOverlay = new Sprite(Image.createImage("/bg1.png"));
                Image flashImage = Image.createImage("/pow3.png");
                flashSprite = new Sprite(flashImage, flashImage.getWidth() / 2, flashImage.getHeight() / 2);
                flashSprite.setVisible(false);
                background.setPosition(0, 0);
                // Places the overlay directly above the background so the two form one tall strip
                // that scrolls together.
                backgroundOverlay.setPosition(0, -(background.getY() + backgroundOverlay.getHeight()));
                // Three frames side by side: frame 1 is shown on landing, 2 while rising and 0
                // otherwise.
                player = new Sprite(playerImage, playerImage.getWidth() / 3, playerImage.getHeight());
                legSprite = new Sprite(Image.createImage("/leg.png"));
                coinSprite = new Sprite(Image.createImage("/coin.png"));
                // Coin and obstacle start one screen above the top, out of view.
                coinSprite.setPosition(0, -getHeight());
                coinSprite.setVisible(false);
                Image obstacleImage = Image.createImage("/obs.png");
                obstacleSprite = new Sprite(obstacleImage, obstacleImage.getWidth() / 3, obstacleImage.getHeight());
                obstacleSprite.setPosition(0, -getHeight());
                Image smashImage = Image.createImage("/smash.png");
                Image ratImage = Image.createImage("/rat.png");
                smashSprite = new Sprite(smashImage);
                smashSprite.setVisible(false);
                ratSprite = new Sprite(ratImage, ratImage.getWidth() / 2, ratImage.getHeight());
                ratSprite.setVisible(false);
                // Ranges follow from Java's signed remainder: boostIndex is 0 to 14, smashIndex 0
                // to 5 (remainder by 6), and ratIndex 1 to 13, since the remainder by 7 lies in
                // -6..6 before 7 is added.
                boostIndex = Math.abs(random.nextInt() % platforms.length);
                smashIndex = Math.abs(random.nextInt() % (platforms.length / 2 - 1));
                ratIndex = Math.abs(random.nextInt() % (platforms.length / 2) + platforms.length / 2);
                // start is 0 to 11, so start..start+2 stays within 0 to 13 and the sliding code
                // never indexes past the array.
                int start = Math.abs(random.nextInt() % (platforms.length - 3));
                for (int i = 0; i < platforms.length; i++) {
                    if (i == start) {
                        for (int j = 0; j < movingIndices.length; j++) {
                            movingIndices[j] = start + j;
                        }
                    }
                }
                // The trap rides on the last of the three moving platforms.
                trapIndex = movingIndices[2];
                spikeTrap = new Sprite(tileImage, tileImage.getWidth() / 4, tileImage.getHeight());
                spikeTrap.setFrame(3);
                // Platform 0 sits at mid width, two tile heights above the bottom. Each later one
                // gets a random x that keeps it fully on screen and sits 5 plus half the player
                // image height above the previous one; for a 40-pixel player that is 25 pixels
                // higher.
                for (int i = 0; i < platforms.length; i++) {
                    if (i == 0) {
                        platforms[i] = new Sprite(tileImage, tileImage.getWidth() / 4, tileImage.getHeight());
                        platforms[i].setPosition(getWidth() / 2, getHeight() - (platforms[i].getHeight() << 1));
                    } else {
                        platforms[i] = new Sprite(tileImage, tileImage.getWidth() / 4, tileImage.getHeight());
                        platforms[i].setPosition(Math.abs(random.nextInt() % (getWidth() - platforms[i].getWidth())), (platforms[i - 1].getY() - (jumpHeight / 2 + playerImage.getHeight() / 2)));
                        if (i == boostIndex && currentLevel > 1) {
                            platforms[i].setFrame(1);
                        }
                        if (i == trapIndex) {
                            spikeTrap.setPosition(platforms[i].getX() + platforms[i].getY(), platforms[i].getY());
                        }
                    }
                }
                // Centres the player horizontally on platform 0, with feet overlapping its top by
                // 5 pixels.
                player.setPosition(platforms[0].getX() + platforms[0].getWidth() / 2, platforms[0].getY() - playerImage.getHeight() + 5);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Paints one frame and, when not paused, advances one step in order: horizontal push, landing
     * and pickup checks, jump phase, then the fall sequence or climbing scroll, then recycling.
     * Exceptions in the body are swallowed, and the game-over dialog is drawn last.
     */
    public final void renderGame(Graphics g) {
        try {
            background.paint(g);
            backgroundOverlay.paint(g);
            g.drawImage(this.barImage, 0, 0, 0);
            // The banner appears only when a stored best exists and is beaten, sliding 5 pixels
            // left per frame until fully off the left edge.
            if (this.score > this.bestScore && this.bestScore > 0) {
                System.out.println("new high score");
                if (this.recordBannerX > -this.highScoreImage.getWidth()) {
                    recordBannerX -= 5;
                    g.drawImage(this.highScoreImage, this.recordBannerX, 0, 0);
                }
            }
            // The trap is pinned each frame to its platform's top-right corner, so it follows
            // recycling and sliding.
            for (int i = 0; i < platforms.length; i++) {
                platforms[i].paint(g);
                if (i == this.trapIndex) {
                    this.spikeTrap.setPosition(this.platforms[i].getX() + this.platforms[i].getWidth(), this.platforms[i].getY() - this.platforms[i].getHeight());
                }
            }
            // Shows the trap only after at least two background swaps, while the player has not
            // fallen and the trap is fully inside the right edge.
            if (this.spikeTrap.getX() < getWidth() - this.spikeTrap.getWidth() && !fallen && this.scrollPhase > 1) {
                this.spikeTrap.setVisible(true);
            } else {
                this.spikeTrap.setVisible(false);
            }
            // trapIndex is only assigned from movingIndices[2], so after level 3 the trap shows
            // whenever the player has not fallen.
            if (this.currentLevel > 3) {
                if (this.trapIndex == this.movingIndices[2]) {
                    if (!fallen) {
                        this.spikeTrap.setVisible(true);
                    }
                }
            }
            // animTick wraps after 100, and the obstacle advances a frame on every third tick.
            if (this.spikeTrap.isVisible()) {
                obstacleSprite.setPosition(this.spikeTrap.getX(), this.spikeTrap.getY());
                this.animTick++;
                if (this.animTick > 100) {
                    this.animTick = 0;
                }
                if (this.animTick % 3 == 0) {
                    obstacleSprite.nextFrame();
                }
                obstacleSprite.paint(g);
            }
            if (this.smashSprite.isVisible()) {
                this.smashSprite.setPosition(platforms[smashIndex].getX(), platforms[smashIndex].getY() - platforms[smashIndex].getHeight() - smashSprite.getHeight() / 2);
                this.smashSprite.paint(g);
            }
            if (this.ratSprite.isVisible()) {
                this.ratSprite.setPosition(platforms[this.ratIndex].getX(), platforms[this.ratIndex].getY() - platforms[this.ratIndex].getHeight() + 5);
                this.ratSprite.paint(g);
            }
            // The flash plays only during the fall sequence and forces the player to frame 0.
            if (this.flashSprite.isVisible()) {
                player.setFrame(0);
                flashSprite.setPosition(player.getX() - player.getWidth() + 5, player.getY() - player.getHeight() + 7);
                flashSprite.paint(g);
                flashSprite.nextFrame();
            }
            if (this.coinSprite.isVisible()) {
                coinSprite.paint(g);
                coinSprite.setPosition(this.platforms[0].getX(), this.platforms[0].getY() - coinSprite.getHeight());
            }
            player.paint(g);
            // The foot offset differs with facing because the mirrored image puts the feet
            // elsewhere.
            if (direction == 0) {
                legSprite.setPosition(player.getX() + player.getWidth() / 4, player.getY() + player.getHeight());
            }
            if (direction == 1) {
                legSprite.setPosition(player.getX() + player.getWidth() / 2, player.getY() + player.getHeight());
            }
            if (!paused) {
                // Horizontal wrap: leaving one side places the player flush against the other.
                if (player.getX() < 0) {
                    player.setPosition(getWidth() - player.getWidth(), player.getY());
                }
                if (player.getX() > getWidth() - player.getWidth()) {
                    player.setPosition(0, player.getY());
                }
                // After a press resets the speed to 0, the next ten steps move 2, 4, up to 20
                // pixels, 110 in all, and the step after that stops the push. Speeds keep growing
                // with no key held, so they rest at 20 between presses.
                if (leftSpeed < 20) {
                    leftSpeed += 2;
                } else {
                    movingLeft = false;
                }
                if (rightSpeed < 20) {
                    rightSpeed += 2;
                } else {
                    movingRight = false;
                }
                if (movingLeft && !fallen) {
                    player.move(-leftSpeed, 0);
                }
                if (movingRight && !fallen) {
                    player.move(rightSpeed, 0);
                }
                boolean playerOnPlatform = false;
                // Landing counts only while descending, so platforms passed on the way up do not
                // stop the jump; clearing airFrames restarts the rise on the next step.
                for (int i = 0; i < platforms.length; i++) {
                    if (this.legSprite.collidesWith(platforms[i], false) && this.descending) {
                        playerOnPlatform = true;
                        this.airFrames = 0;
                        if (platforms[i].getFrame() == 1 && this.descending) {
                            platforms[i].setVisible(false);
                            this.airFrames = 0;
                        }
                        if (!this.rising) {
                            this.airFrames = 0;
                        }
                        break;
                    }
                }
                // pickups and hazards are only checked while not landing on a platform
                if (!playerOnPlatform) {
                    // Touching the smash pickup swaps in the two-frame crash image and grants 40
                    // steps of forced rising.
                    if (this.player.collidesWith(this.smashSprite, false) && !fallen) {
                        resumeMidi();
                        System.out.println("sound on 3");
                        player.setImage(crashImage, crashImage.getWidth() / 2, crashImage.getHeight());
                        this.smashSprite.setVisible(false);
                        this.hitTimer = 40;
                    }
                    // A rat in frame 0 can be stomped only while falling; switching it to frame 1
                    // prevents a second stomp, and the player is set on top of it with 30 boost
                    // steps.
                    if (legSprite.collidesWith(this.ratSprite, true) && this.ratSprite.getFrame() == 0 && !rising && !fallen) {
                        resumeMidi();
                        System.out.println("sound on 3");
                        this.ratSprite.setFrame(1);
                        player.setImage(hitImage, hitImage.getWidth() / 2, hitImage.getHeight());
                        this.player.setPosition(this.player.getX(), this.ratSprite.getY() - this.player.getHeight());
                        this.hitTimer = 30;
                    }
                    // Spikes end the run only while falling and with no boost active.
                    if (this.legSprite.collidesWith(this.spikeTrap, true) && this.descending && hitTimer == 0) {
                        this.spikeTrap.setVisible(false);
                        this.fallen = true;
                    }
                    // A coin is worth 200 points and is hidden until platform 0 is recycled again.
                    if (this.player.collidesWith(this.coinSprite, false)) {
                        this.score += 200;
                        this.coinSprite.setVisible(false);
                    }
                }
                if (playerOnPlatform) {
                    if (this.airFrames == 0 && !rising) {
                        player.setFrame(1);
                        resumeMusic();
                    }
                } else {
                    if (rising && this.hitTimer == 0) {
                        player.setFrame(2);
                    } else {
                        player.setFrame(0);
                    }
                }
                // With jumpHeight 10, steps 1 to 9 after a landing rise; later steps fall as long
                // as the player is more than two player heights above the bottom.
                this.airFrames += 1;
                if (this.airFrames < jumpHeight) {
                    rising = true;
                    this.descending = false;
                } else if (this.player.getY() < getHeight() - (this.player.getHeight() << 1)) {
                    rising = false;
                    this.descending = true;
                } else if (playerOnPlatform) {
                    this.airFrames = 0;
                }
                // Reaching the bottom band ends the run; on a 320-pixel screen with a 40-pixel
                // player the threshold is 320 - 40 - 8 = 272.
                if (this.player.getY() >= getHeight() - this.player.getHeight() - this.player.getHeight() / 5) {
                    fallen = true;
                }
                // During a boost the hit image flips frames every third step, and airFrames and
                // rising are forced each step, so the player climbs for the whole timer.
                if (this.hitTimer > 0) {
                    this.hitTimer--;
                    if (this.hitTimer % 3 == 0) {
                        player.nextFrame();
                    }
                    this.airFrames = 0;
                    rising = true;
                    this.direction = 0;
                }
                // A two-frame sequence means the crash or hit image is still set; once the boost
                // ends the three-frame player image returns.
                if (this.player.getFrameSequenceLength() == 2 && (this.hitTimer == 0)) {
                    player.setImage(playerImage, playerImage.getWidth() / 3, playerImage.getHeight());
                }
                // Clearing hitTimer stops any boost from rescuing the player.
                if (fallen) {
                    this.hitTimer = 0;
                    if (!gameOverHandled) {
                        if (this.effectPlayer != null) {
                            this.effectPlayer.deallocate();
                        }
                        this.effectPlayer = null;
                        playEffect("fall.amr");
                        resumeEffect();
                    }
                    gameOverHandled = true;
                    // Platforms rise 20 pixels per step so the player appears to drop past them.
                    for (int i = 0; i < this.platforms.length; i++) {
                        this.platforms[i].move(0, -(jumpHeight << 1));
                    }
                    // Phase 0 scrolls the backgrounds up until the background reaches y 0, then
                    // drops the player 10 per step; near the bottom it pauses, saves a nonzero
                    // score and flags game over.
                    if (scrollPhase == 0) {
                        flashSprite.setVisible(true);
                        scrollSpeed = 10;
                        if (backgroundOverlay.getY() > -getHeight()) {
                            backgroundOverlay.move(0, -scrollSpeed);
                        }
                        if (background.getY() > 0) {
                            background.move(0, -scrollSpeed);
                        } else {
                            if (player.getY() < getHeight() - playerImage.getHeight() - (scrollSpeed << 1)) {
                                player.move(0, scrollSpeed);
                            } else {
                                paused = true;
                                if (score > 0) {
                                    saveBestScore();
                                }
                                background.setPosition(0, 0);
                                gameOver = true;
                            }
                        }
                    }
                    // Phase 1 restores the plain background image once it has scrolled a full
                    // screen up, then scrolls the overlay out and falls back to phase 0.
                    if (scrollPhase == 1) {
                        this.flashSprite.setVisible(true);
                        this.scrollSpeed = 10;
                        if (this.background.getY() <= -getHeight()) {
                            try {
                                this.background.setPosition(0, this.backgroundOverlay.getY() + this.background.getHeight());
                                Image bgImage = Image.createImage("/bg.png");
                                background.setImage(bgImage, bgImage.getWidth(), bgImage.getHeight());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (this.background.getY() > -getHeight()) {
                            this.background.move(0, -scrollSpeed);
                        }
                        if (this.backgroundOverlay.getY() > -getHeight()) {
                            this.backgroundOverlay.move(0, -scrollSpeed);
                        } else {
                            scrollPhase = 0;
                        }
                    } else if (scrollPhase > 1) {
                        if (this.background.getY() > -getHeight()) {
                            this.background.move(0, -scrollSpeed);
                        }
                        if (this.backgroundOverlay.getY() > -getHeight()) {
                            this.backgroundOverlay.move(0, -scrollSpeed);
                        }
                        if (this.background.getY() <= -getHeight()) {
                            this.background.setPosition(0, this.backgroundOverlay.getY() + this.background.getHeight());
                            this.scrollPhase--;
                            System.out.println("bgcount1 is " + this.scrollPhase);
                        }
                        if (this.backgroundOverlay.getY() <= -getHeight()) {
                            if (this.scrollPhase == 2) {
                                try {
                                    Image overlayImage = Image.createImage("/bg1.png");
                                    this.backgroundOverlay.setImage(overlayImage, overlayImage.getWidth(), overlayImage.getHeight());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            this.backgroundOverlay.setPosition(0, this.background.getY() + this.backgroundOverlay.getHeight());
                            this.scrollPhase--;
                            System.out.println("bgcount2 is " + this.scrollPhase);
                        }
                    }
                } else {
                    // The player moves up until a quarter screen plus half its height from the
                    // top; beyond that the world scrolls down by jumpHeight instead and
                    // scrollBackground adds 5 points.
                    if (rising) {
                        if (player.getY() > getHeight() / 4 + playerImage.getHeight() / 2) {
                            player.move(0, -jumpHeight);
                        } else {
                            for (int i = 0; i < platforms.length; i++) {
                                platforms[i].move(0, jumpHeight);
                            }
                            coinSprite.setPosition(this.platforms[0].getX(), platforms[0].getY() - coinSprite.getHeight());
                            scrollBackground();
                        }
                    } else {
                        // Falls by jumpHeight per step, stopping just above the bottom band.
                        if (descending && (player.getY() < getHeight() - player.getHeight() - jumpHeight)) {
                            player.move(0, jumpHeight);
                        }
                    }
                }
                // Recycling runs every unpaused step, including during the fall sequence.
                recyclePlatforms();
                if (this.currentLevel > 3) {
                    slideMovingPlatforms();
                }
            }
            g.setFont(smallFont);
            g.setColor(255, 255, 255);
            g.drawString("Score: " + score, 0, 0, 0);
            // NewRecord blinks: gold when recordBannerX is a multiple of 30, every sixth frame,
            // dark brown otherwise.
            if (this.score > this.bestScore && this.bestScore > 0 && this.recordBannerX > -this.highScoreImage.getWidth()) {
                g.setFont(mediumFont);
                if (this.recordBannerX % 30 == 0) {
                    g.setColor(0xFFDA2B);
                } else {
                    g.setColor(0x291302);
                }
                g.drawString("NewRecord", getWidth() / 2, this.barImage.getHeight(), Graphics.TOP | Graphics.HCENTER);
            }
        } catch (Exception e) {
        }

        // Outside the try block, so the dialog still draws if painting above threw.
        if (paused && gameOver) {
            hasSave = 0;
            selectedItem = 2;
            drawDialog(g);
        }
    }

    /**
     * Only the pass where i equals movingIndices[0] does work: it moves that platform and the next
     * two by 2 pixels, reversing each at a screen edge. The right edge uses platform i's width,
     * which all tiles share.
     */
    private void slideMovingPlatforms() {
        for (int i = 0; i < this.platforms.length; i++) {
            if (i == movingIndices[0]) {
                for (int j = 0; j < movingIndices.length; j++) {
                    if (platforms[i + j].getX() <= 0) {
                        movingDirections[j] = true;
                    }
                    if (platforms[i + j].getX() >= getWidth() - platforms[i].getWidth()) {
                        movingDirections[j] = false;
                    }
                    if (movingDirections[j] == false) {
                        platforms[i + j].move(-2, 0);
                    } else if (movingDirections[j] == true) {
                        platforms[i + j].move(2, 0);
                    }
                }
            }
        }
    }

    /**
     * Runs for each climbing step that scrolls the world: adds 5 points and moves both backgrounds
     * down 5. When either passes the bottom it gets the bg22 image and is restacked one screen
     * above the other, and scrollPhase counts the swap.
     */
    private void scrollBackground() {
        try {
            score += 5;
            background.move(0, 5);
            backgroundOverlay.move(0, 5);
            if (background.getY() > getHeight()) {
                scrollPhase++;
                System.out.println("bgcount1 is " + scrollPhase);
                Image bgImage = Image.createImage("/bg22.png");
                background.setImage(bgImage, bgImage.getWidth(), bgImage.getHeight());
                background.setPosition(0, backgroundOverlay.getY() - getHeight());
            }
            if (backgroundOverlay.getY() > getHeight()) {
                scrollPhase++;
                System.out.println("bgcount2 is " + scrollPhase);
                Image bgImage = Image.createImage("/bg22.png");
                backgroundOverlay.setImage(bgImage, bgImage.getWidth(), bgImage.getHeight());
                backgroundOverlay.setPosition(0, background.getY() - getHeight());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves any platform that has entered the bottom band back above the stack. Platform 0 goes
     * one tile height above platform 14 and re-rolls the coin; the others go above their
     * predecessor with a level-dependent gap and re-roll their decorations.
     */
    private void recyclePlatforms() {
        int i;
        int platformGap;
        for (i = 0; i < platforms.length; i++) {
            if (platforms[i].getY() > getHeight() - platforms[i].getHeight()) {
                if (i == 0) {
                    platforms[i].setPosition(Math.abs(random.nextInt() % (getWidth() - platforms[i].getWidth())), platforms[platforms.length - 1].getY() - platforms[platforms.length - 1].getHeight());
                    coinSprite.setPosition(0, -getHeight());
                    int coinChance = Math.abs(random.nextInt() % 3);
                    if (coinChance == 0) {
                        coinSprite.setVisible(true);
                    } else {
                        coinSprite.setVisible(false);
                    }
                } else {
                    // Gaps with jumpHeight 10: 5 for levels 1 to 3, 10 at 4, 20 at 5, 30 at 6, 40
                    // at 7, 50 at 8 and 60 beyond, plus half the player image height.
                    switch (currentLevel) {
                        case 1:
                            platformGap = jumpHeight / 2;
                            break;
                        case 2:
                            platformGap = jumpHeight / 2;
                            break;
                        case 3:
                            platformGap = jumpHeight / 2;
                            break;
                        case 4:
                            platformGap = jumpHeight;
                            break;
                        case 5:
                            platformGap = jumpHeight << 1;
                            break;
                        case 6:
                            platformGap = jumpHeight * 3;
                            break;
                        case 7:
                            platformGap = jumpHeight << 2;
                            break;
                        case 8:
                            platformGap = jumpHeight * 5;
                            break;
                        default:
                            platformGap = jumpHeight * 6;
                            break;
                    }
                    if (i == boostIndex && currentLevel > 1) {
                        platforms[i].setFrame(1);
                    }
                    // After level 4 each moving platform randomly gets frame 0 or the vanishing
                    // frame 1.
                    if (i == movingIndices[0] && currentLevel > 4) {
                        platforms[i].setFrame(Math.abs(random.nextInt() % 2));
                    }
                    if (i == movingIndices[1] && currentLevel > 4) {
                        platforms[i].setFrame(Math.abs(random.nextInt() % 2));
                    }
                    if (i == movingIndices[2] && currentLevel > 4) {
                        platforms[i].setFrame(Math.abs(random.nextInt() % 2));
                    }
                    // The smash pickup has a 1 in 3 chance once any background swap has happened,
                    // and never shows after level 7.
                    if (i == smashIndex) {
                        int smashChance = Math.abs(random.nextInt() % 3);
                        if (smashChance == 0 && this.scrollPhase > 0) {
                            smashSprite.setVisible(true);
                        } else {
                            smashSprite.setVisible(false);
                        }
                        if (this.currentLevel > 7) {
                            smashSprite.setVisible(false);
                        }
                    }
                    // Levels 1 and 2 always show a fresh rat; later levels give a 1 in 3 chance
                    // after a background swap, and never after level 7.
                    if (i == ratIndex) {
                        if (this.currentLevel < 3) {
                            this.ratSprite.setVisible(true);
                            this.ratSprite.setFrame(0);
                        } else {
                            int ratChance = Math.abs(random.nextInt() % 3);
                            if (ratChance == 0 && this.scrollPhase > 0) {
                                this.ratSprite.setVisible(true);
                                this.ratSprite.setFrame(0);
                            } else {
                                this.ratSprite.setVisible(false);
                            }
                        }
                        if (this.currentLevel > 7) {
                            this.ratSprite.setVisible(false);
                        }
                    }
                    platforms[i].setPosition(Math.abs(random.nextInt() % (getWidth() - platforms[i].getWidth())), (platforms[i - 1].getY() - (platformGap + playerImage.getHeight() / 2)));
                    platforms[i].setVisible(true);
                }
                // With 15 platforms the level rises every 45 recycles.
                recycleCount++;
                if (recycleCount % (platforms.length * 3) == 0) {
                    currentLevel++;
                }
            }
            // A rat carried below the screen is hidden and reset for its next appearance.
            if (this.ratSprite.getY() > getHeight()) {
                this.ratSprite.setVisible(false);
                this.ratSprite.setFrame(0);
            }
        }

    }

    /**
     * Creates each timer only when absent, so repeated calls never start a second schedule; the
     * game task runs every 100 ms after a loadProgress delay, the other every 500 ms.
     */
    public final void startTimers() {
        if (gameTimer == null) {
            this.gameTimer = new Timer();
            gameTask = new TickTask(this);
            this.gameTimer.schedule(gameTask, loadProgress, 100);
        }
        if (this.animTimer == null) {
            this.animTimer = new Timer();
            animTask = new NoOpTask(this);
            this.animTimer.schedule(animTask, 0, 500);
        }
    }

    /**
     * Cancels and drops both timers so a later startTimers creates fresh ones.
     */
    public final void stopTimers() {
        if (this.gameTimer != null) {
            this.gameTimer.cancel();
            this.gameTimer = null;
        }
        if (this.animTimer != null) {
            this.animTimer.cancel();
            this.animTimer = null;
        }
    }

    /**
     * Left or 4 and right or 6 restart the horizontal push and set facing; the image is swapped
     * only when no crash or hit image is active. Fire or 5 restarts only once the run is paused at
     * game over.
     */
    public final void handleGameKey(int keyCode) {
        int gameKey = getGameAction(keyCode);
        if (!gameOver) {
            if (gameKey == Canvas.LEFT || keyCode == KEY_NUM4) {
                if (hitTimer == 0) {
                    player.setImage(playerImage, playerImage.getWidth() / 3, playerImage.getHeight());
                }

                movingLeft = true;
                leftSpeed = 0;
                direction = 0;
            }
            if (gameKey == Canvas.RIGHT || keyCode == KEY_NUM6) {
                if (hitTimer == 0) {
                    player.setImage(mirroredPlayerImage, mirroredPlayerImage.getWidth() / 3, mirroredPlayerImage.getHeight());
                }


                movingRight = true;
                rightSpeed = 0;
                direction = 1;
            }
        }
        if (gameKey == Canvas.FIRE || keyCode == KEY_NUM5) {
            if (paused && gameOver) {
                resetGame();
                paused = false;
            }
        }
    }

    public final void onKeyRepeat(int keyCode) {
    }

    /**
     * Releasing a direction stops its push early; the speed keeps growing to 20 on its own.
     */
    public final void onKeyRelease(int keyCode) {
        int gameKey = getGameAction(keyCode);
        if (!gameOver) {
            if (gameKey == Canvas.LEFT || keyCode == KEY_NUM4) {
                movingLeft = false;
            }
            if (gameKey == Canvas.RIGHT || keyCode == KEY_NUM6) {
                movingRight = false;
            }
        }
    }

    /**
     * Lets the MIDlet clean up, then tells the platform it has ended even if destroyApp threw.
     */
    public final void onFinish() {
        try {
            midlet.destroyApp(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        midlet.notifyDestroyed();
    }

    /**
     * Leaves one record holding the larger of the stored best and the current score: reads the
     * list, deletes the store, then opens it again through scores and appends that single value.
     */
    public final void saveBestScore() {
        scores.open("ganeshHS");
        scoreList = scores.readAll();
        scores.close();
        String name = "ganeshHS";
        // listRecordStores returns null when the MIDlet owns no record stores, so deletion is
        // attempted only when one exists.
        if (RecordStore.listRecordStores() != null) {
            try {
                RecordStore.deleteRecordStore(name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        int lastScore = 0;
        if (scoreList.size() > 0) {
            lastScore = Integer.parseInt(scoreList.elementAt(0).toString());
        }
        if (scoreList != null && scoreList.size() > 0) {
            scoreList.removeAllElements();
        }
        scores.open("ganeshHS");
        if (lastScore < score) {
            scores.append(String.valueOf(score));
        } else {
            scores.append(String.valueOf(lastScore));
        }
        scores.close();
    }
}
