/*
 * Runs a full-screen MIDP game canvas as a state machine keyed by screenState, covering the
 * language list, logo and splash, main menu, text, high score and volume screens, a level picker
 * and the game screen. The constructor starts a background thread that times the logo and splash
 * and redraws the game. paint draws whichever screen is current, and keyPressed and pointerPressed
 * move between screens. Menu row numbers double as state numbers, so choosing row n sets
 * screenState to n. Subclasses supply gameplay through the abstract hooks, and screenStep, paused,
 * playing and overlayVisible are shared by the input handlers, paint and the thread, so they must
 * be kept consistent when a state changes.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The class is Runnable so that the canvas itself is the body of the thread started at the end of
 * the constructor.
 */
abstract public class GameCanvasBase extends GameCanvas implements Runnable {

    private int screenWidth;
    private int screenHeight;
    /**
     * Shared localized text that loadStrings fills with 40 entries in file order. Screens index it
     * directly, for example entries 0 to 6 for the main menu rows, so entries that are not loaded
     * stay null.
     */
    protected static final String[] strings = new String[40];
    /**
     * Candidate language files. detectLanguages probes slots 0 to 4 and skips any slot it cannot
     * open.
     */
    private static String[] langPaths = {"/lan/lang.en"};
    /**
     * Maps a position in the on-screen language list to a slot in langPaths. Only positions below
     * langCount hold values set by detectLanguages.
     */
    private int[] langIndexes = new int[]{-1};
    private int langCount = 0;
    Image leftArrow;
    Image rightArrow;
    Image backIcon;
    Image cornerImage;
    Image footerImage;
    Image panelImage;
    Image bannerImage;
    Image spriteImage;
    Image iconImage;
    Graphics screenGraphics;
    /**
     * Current screen: 8 logo, 10 splash, 11 language list, 9 main menu, 1 continue, 2 gameplay, 3
     * and 6 scrolling text, 4 high score, 5 volume, 7 exit, 22 level picker. Menu row numbers are
     * used as these values directly.
     */
    public int screenState;
    private Player menuPlayer = null;
    private Player drumsPlayer = null;
    private Player collisionPlayer = null;
    Timer uiTimer;
    Timer gameTimer;
    TimerTask uiTimerTask;
    TimerTask gameTimerTask;
    private Image volumeOnImage;
    private Image volumeOffImage;
    private int startLevel;
    private int currentLevel;
    /**
     * The highest level the picker lets the player start. shutdown raises it to startLevel.
     */
    private int maxLevel = 1;
    /**
     * The menu row chosen with the keys, which becomes screenState on FIRE. It ranges from 1 to 7
     * when the continue row is shown and from 2 to 7 without it.
     */
    int menuSelection;
    private int centerX;
    /**
     * The y of the first menu row. Each menu paint recomputes it and pointerPressed reads it, so
     * taps follow the layout of the last drawn menu.
     */
    private int menuTop = 140;
    /**
     * The menu row pitch, 25 until the menu is first painted and then the title font height plus
     * 8. It also sizes the tap bands of the language list.
     */
    private int rowHeight = 25;
    int uiTimerDelay;
    int gameTimerDelay;
    /**
     * Volume step from 0 to 5. Players receive it multiplied by 20, which spans the 0 to 100 range
     * of VolumeControl.setLevel.
     */
    private int volumeLevel = 5;
    int lives = 3;
    /**
     * Half-size in pixels of the tap areas around the arrows on the volume and text screens.
     */
    int touchMargin = 100;
    int score = 0;
    private int menuItemCount = 0;
    /**
     * Setting this above zero asks the run loop to draw one game frame. The loop clears it after
     * drawing.
     */
    int pendingRedraw = 0;
    int distance = 0;
    /**
     * Cleared when the volume reaches 0 and set again when it is raised. Players are still created
     * while it is false, but they are only started while it is true.
     */
    private boolean soundOn = true;
    /**
     * Set together with paused by the '*' key, where it marks the pause screen. A later '*' uses
     * it to detect that play should resume.
     */
    boolean playing;
    boolean paused;
    /**
     * Set by hideNotify when the canvas is hidden mid-game, so the game screen shows the resume
     * and quit overlay until a key clears it.
     */
    boolean overlayVisible;
    /**
     * The run thread reads this flag and shutdown clears it from the event thread. Being volatile
     * makes the change visible, so the loop ends.
     */
    private volatile boolean running = true;
    //fonts
    public Font bodyFont = Font.getFont(0, 1, 0);
    /**
     * Bold, large system font (size 8 is SIZE_LARGE), used for the menu rows and the wrapped text.
     */
    public Font titleFont = Font.getFont(0, 1, 8);
    public Font headerFont = Font.getFont(0, 1, 0);
    private VolumeControl menuVolume;
    private VolumeControl drumsVolume;
    private VolumeControl collisionVolume;
    /**
     * A value of 0 tells the next menu paint to create and start the menu music, after which paint
     * sets it to 1. The stop methods and hideNotify reset it so that the music starts again on the
     * next menu paint.
     */
    int screenStep;
    RecordStoreUtil saveStore;
    Vector savedGames;
    Vector scoreList;
    Image centerImage;
    private int selectedLanguage;
    private String[] wrappedLines;
    private int lineCount;
    /**
     * Index of the first wrapped line shown. Each step moves the text by one font height plus 1
     * pixel, and leaving a text screen resets it to 0.
     */
    private int scrollOffset;
    /**
     * How many lines fit between the text top and 50 pixels above the screen bottom, as computed
     * by drawWrappedText.
     */
    private int visibleLines;

    /**
     * Sets up the screen metrics, probes the language files, loads the volume images and glyph
     * fonts, then starts the run thread last so that the thread sees the initialized fields.
     */
    public GameCanvasBase() {
        // Passing false keeps key events flowing to keyPressed and the other key callbacks instead
        // of suppressing them.
        super(false);
        this.setFullScreenMode(true);
        // These are the off-screen graphics of the GameCanvas buffer, and drawing made through
        // them appears only after flushGraphics.
        this.screenGraphics = this.getGraphics();
        this.centerX = this.getWidth() / 2;

        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        this.detectLanguages();
        // With a single language found, its strings are already loaded, so the language list is
        // skipped and the logo shows first.
        if (this.langCount == 1) {
            this.screenState = 8;
        } else {
            this.screenState = 11;
        }

        this.saveStore = new RecordStoreUtil();
        this.savedGames = new Vector();
        this.scoreList = new Vector();
        this.startLevel = 1;
        try {
            // A failure here is only printed, but the volume screen later draws and measures these
            // images.
            this.volumeOnImage = Image.createImage("/vol0.png");
            this.volumeOffImage = Image.createImage("/vol1.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            int txtColor = 0x000000;
            // Glyph strip images are paired with the character sequence of each strip and drawn in
            // black. Any failure while loading them is ignored.
            new BitmapFont(Image.createImage("/lan/font_small.png"),
                    "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789:-/\";'!\\.#*()"
                    , txtColor);
            new BitmapFont(Image.createImage("/lan/font_big1.png"), "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890!\"#$%&'()*+,-.^:;<>=?@[]\\/`_{}~|", txtColor);
        } catch (Exception e) {
        }

        // Row 2 is the first row shown when no continue row is offered.
        this.menuSelection = 2;
        new Thread(this).start();
    }

    /**
     * Reads 40 modified-UTF-8 strings in sequence into the shared strings array. A missing or
     * short file stops at the first failed read, the exception is swallowed, earlier entries are
     * kept and later entries keep their previous values.
     */
    private void loadStrings(String langFile) {
        DataInputStream dis = null;
        try {
            InputStream is = this.getClass().getResourceAsStream(langFile);
            dis = new DataInputStream(is);
            for (int i = 0; i < 40; i++) {
                strings[i] = dis.readUTF();
            }
        } catch (Exception e) {

        } finally {
            try {
                // Closing the data stream also closes the resource stream, and any error raised
                // while closing is ignored.
                dis.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Counts the usable language files by opening each of five slots and reading one byte from it.
     * A slot past the end of langPaths or without a resource throws and is skipped, so langCount
     * never exceeds langPaths.length. Found slots are appended to langIndexes in order.
     */
    private void detectLanguages() {
        for (int i = 0; i < 5; i++) {
            try {
                // probe each language file; missing ones are skipped
                InputStream is = this.getClass().getResourceAsStream(langPaths[i]);
                // getResourceAsStream returns null for a missing file, which makes this read
                // throw, and that is how absence is detected.
                is.read();
                is.close();
            } catch (Exception e) {
                continue;
            }
            langIndexes[this.langCount] = i;
            this.langCount++;
        }
        // Only the single-language case loads text here. Otherwise loading waits until a language
        // is chosen on the language screen.
        if (this.langCount == 1) {
            this.loadStrings(langPaths[langIndexes[0]]);
        }
    }

    /**
     * Draws each found language as a row, 31 pixels below the previous one, starting a quarter of
     * the way down the screen. Labels are left-aligned a third of the way across with an icon just
     * to their left, and a highlight image is drawn at the row of selectedLanguage.
     */
    private void drawLanguageMenu(Graphics g) {
        try {
            // Labels are looked up through langIndexes, so a label follows its langPaths slot
            // rather than its list position.
            String[] langLabels = new String[]{"English", "Deutsch", "Español", "Italiano", "Français"};
            g.setColor(0x000000);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            g.setFont(Font.getFont(0, 0, Font.SIZE_MEDIUM));
            g.setColor(0xFFFFFF);
            for (int i = 0; i < this.langCount; i++) {
                g.drawString("" + langLabels[langIndexes[i]], this.screenWidth / 3, this.getHeight() / 4 + (31 * i), 0x14);
                // Icon files are numbered by list position i, and anchor 0x18 (TOP|RIGHT) places
                // each icon 5 pixels left of its label.
                g.drawImage(Image.createImage("/langIcons/icon" + i + ".png"), this.screenWidth / 3 - 5, this.getHeight() / 4 + (31 * i), 0x18);
            }
            // The highlight is placed 6 pixels above the top of the selected row.
            g.drawImage(Image.createImage("/menuRect.png"), 0, this.getHeight() / 4 + (31 * this.selectedLanguage) -6, 0);
        } catch (Exception e) {
        }
    }

    /**
     * Splits wrapStr into lines no wider than screenWidth minus margin, draws them from startY
     * shifted up by scrollOffset, and stores wrappedLines, lineCount and visibleLines for the
     * scroll keys and arrows. Spaces separate words, '&' forces a break, and a word too wide for a
     * line is cut and hyphenated. Example with a wide enough line: "AB CD&EF" yields "AB CD" and
     * "EF".
     */
    public final void drawWrappedText(Graphics g, String wrapStr, Font wrapFont, int startX, int startY, int margin, int wrapColor, int anchor) {
        final int fitW = this.screenWidth - margin;
        int totalLen = wrapStr.length();
        // Initial size guess for the line array: three times the number of full line widths the
        // text spans, with a minimum of 5. Example: text 600 pixels wide on a 200 pixel line gives
        // 9 slots, and the array doubles whenever it fills.
        int approxLines = (wrapFont.stringWidth(wrapStr) / fitW) * 3;
        approxLines = approxLines >= 5 ? approxLines : 5;
        String[] lines = new String[approxLines];

        boolean addedNewLine = false;
        int lineStart = 0, lines_count = 0;
        int e1stOcc = 0, prev1stOcc = 0, nw = 0, ne1stOcc = 0;

        // '&' marks a forced line break.
        e1stOcc = wrapStr.indexOf('&');
        // e1stOcc holds the next pending '&'. When none remains it equals totalLen, which also
        // forces the last line out once the scan reaches the end of the text.
        e1stOcc = (-1 == e1stOcc) ? totalLen : e1stOcc;

        do {
            // Find end of word (preceded by space).
            prev1stOcc = wrapStr.indexOf(' ', prev1stOcc + 1);
            if (-1 == prev1stOcc) {
                prev1stOcc = totalLen;
            } else {
                // Find end of next word (preceded by space).
                ne1stOcc = wrapStr.indexOf(' ', prev1stOcc + 1);
                ne1stOcc = (-1 == ne1stOcc) ? totalLen : ne1stOcc;

                if (totalLen != e1stOcc) {
                    nw = wrapStr.indexOf('&', prev1stOcc + 1);
                    ne1stOcc = (nw < ne1stOcc) ? nw : ne1stOcc;
                }
            }
            // Handle line breaks
            if (e1stOcc <= prev1stOcc) {
                addedNewLine = true;
                prev1stOcc = e1stOcc;
                e1stOcc = wrapStr.indexOf('&', e1stOcc + 1);
                e1stOcc = (-1 == e1stOcc) ? totalLen : e1stOcc;
            }
            // Break here on a forced break or when the next word would not fit.
            if ((true == addedNewLine)
                    || (fitW < wrapFont.substringWidth(wrapStr, lineStart, ne1stOcc - lineStart))) {
                // The line ends at prev1stOcc, the end of the current word, so the word that would
                // overflow starts the next line.
                addedNewLine = false;

                // A single word wider than the line is cut with a
                // 10 pixel margin and hyphenated.
                if (fitW < wrapFont.substringWidth(wrapStr, lineStart, prev1stOcc - lineStart)) {
                    // Example: with fitW 100 and a word 130 pixels wide, characters are dropped
                    // from the end until the piece measures at most 90 pixels.
                    do {
                        prev1stOcc--;
                    } while (fitW - 10 < wrapFont.substringWidth(wrapStr, lineStart, prev1stOcc - lineStart));

                    // The extra decrement below is undone by the increment at the end of the
                    // break, so the next line starts at the first character that was cut off.
                    lines[lines_count] = wrapStr.substring(lineStart, prev1stOcc) + "-";
                    prev1stOcc--;
                } else {
                    lines[lines_count] = wrapStr.substring(lineStart, prev1stOcc);
                }
                lines_count++;
                // To grow, the filled part is copied into a temporary array and then into a new
                // array twice as large.
                if (lines_count >= approxLines) {
                    final String[] tmpLines = new String[lines_count];
                    System.arraycopy(lines, 0, tmpLines, 0, lines_count);
                    approxLines <<= 1;
                    lines = new String[approxLines];
                    System.arraycopy(tmpLines, 0, lines, 0, tmpLines.length);
                }
                // Steps past the separator, either a space or an '&', so that it is not carried
                // into the next line.
                prev1stOcc++;
                lineStart = prev1stOcc;
            }
        } while (prev1stOcc < totalLen);
        final String[] truncLines = new String[lines_count];
        System.arraycopy(lines, 0, truncLines, 0, lines_count);
        lines = truncLines;
        this.wrappedLines = truncLines;
        this.lineCount = this.wrappedLines.length;
        // Example: a screen height of 320, startY 50 and a font height of 20 give (320 - 50 - 50)
        // / 20 = 11 visible lines.
        this.visibleLines = (this.screenHeight - startY - 50) / wrapFont.getHeight();
        // Shifts the text up by whole rows. drawLines then skips rows above startY and rows 50 or
        // fewer pixels from the bottom.
        int offset = this.scrollOffset * (wrapFont.getHeight() + 1);
        g.setFont(wrapFont);
        g.setColor(wrapColor);
        GameCanvasBase.drawLines(g, startY, this.screenHeight - 50, wrapFont, lines, startX, startY - offset, anchor);
    }

    /**
     * Draws each line at y, advancing by the font height plus 1, but only where clipTop <= y <
     * clipBottom. It returns the y after the last line. The "" + turns a null entry into the text
     * "null" instead of passing null to drawString.
     */
    private static int drawLines(Graphics g, int clipTop, int clipBottom, Font f, String[] lines, int x, int y, int anchor) {
        int spacing = f.getHeight() + 1;

        g.setFont(f);
        for (int i = 0; i < lines.length; i++) {
            if (clipTop <= y && y < clipBottom) {
                g.drawString("" + lines[i], x, y, anchor);
            }
            y += spacing;
        }

        return y;
    }

    /**
     * Shows the up arrow while scrollOffset is above 0 and the down arrow while lines remain below
     * the visible ones. Both arrows are horizontally centred, with anchor 0x21 (BOTTOM|HCENTER)
     * placing their bottoms at y 50 and at the screen bottom.
     */
    private void drawScrollArrows(Graphics g, int rightX, int topY, int visibleLast, int totalLines) {
        try {
            if (this.scrollOffset > 0) {
                g.drawImage(Image.createImage("/up.png"), this.getWidth() / 2, 50, 0x21);
            }
            if (this.scrollOffset < this.lineCount - this.visibleLines) {
                g.drawImage(Image.createImage("/down.png"), this.getWidth() / 2, this.getHeight(), 0x21);
            }
        } catch (Exception ex) {
        }
    }


    /**
     * Builds a fresh MIDI player from /sound/drums.mid on every call, set to loop without end (-1)
     * at volumeLevel times 20, and starts it only when soundOn is set. Any previous player is only
     * dropped here, not stopped or released; stopDrums does that.
     */
    public final void playDrums() {
        // play the looping in-game drum track
        try {
            System.out.println("sound on 2");
            if (this.drumsPlayer != null) {
                this.drumsPlayer = null;
            }
            String drumsFile = "drums.mid";
            InputStream is = this.getClass().getResourceAsStream("/sound/" + drumsFile);
            try {
                this.drumsPlayer = Manager.createPlayer(is, "audio/midi");
                // The player is realized before getControl so that its VolumeControl can be
                // obtained.
                this.drumsPlayer.realize();
                this.drumsPlayer.setLoopCount(-1);
                this.drumsVolume = (VolumeControl) this.drumsPlayer.getControl("VolumeControl");
                this.drumsVolume.setLevel(this.volumeLevel * 20);
            } catch (MediaException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // With sound off the player stays realized but idle, and a volume change on the volume
            // screen still reaches it through drumsVolume.
            if (!this.soundOn) {
                if (this.drumsPlayer != null) {
                    this.drumsPlayer.stop();
                }
                return;
            }
            if (this.drumsPlayer == null)
                return;
            this.drumsPlayer.start();
        } catch (MediaException mue) {
            System.out.println("************2**************" + mue);
            mue.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }


    /**
     * Follows the same creation path as playDrums for /sound/collision.mid but keeps the default
     * loop count, so each call plays the sound once.
     */
    public final void playCollision() {
        // play the collision sound once
        try {
            System.out.println("sound on 2");
            if (this.collisionPlayer != null) {
                this.collisionPlayer = null;
            }
            String collisionFile = "collision.mid";
            InputStream is = this.getClass().getResourceAsStream("/sound/" + collisionFile);
            try {
                this.collisionPlayer = Manager.createPlayer(is, "audio/midi");
                this.collisionPlayer.realize();
                this.collisionVolume = (VolumeControl) this.collisionPlayer.getControl("VolumeControl");
                this.collisionVolume.setLevel(this.volumeLevel * 20);
            } catch (MediaException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!this.soundOn) {
                if (this.collisionPlayer != null) {
                    this.collisionPlayer.stop();
                }
                return;
            }
            if (this.collisionPlayer == null)
                return;
            this.collisionPlayer.start();
        } catch (MediaException mue) {
            System.out.println("************2**************" + mue);
            mue.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }


    /**
     * Stops and releases the menu player and forgets it. Resetting screenStep to 0 makes the next
     * menu paint create the music again. stopDrums and stopCollision follow the same pattern for
     * their players.
     */
    public final void stopMenuMusic() {
        try {
            if (this.menuPlayer != null) {
                this.menuPlayer.stop();
                this.menuPlayer.deallocate();
                this.menuPlayer = null;
            }
        } catch (MediaException mue) {
            mue.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.screenStep = 0;
    }


    public final void stopDrums() {
        try {
            if (this.drumsPlayer != null) {
                this.drumsPlayer.stop();
                this.drumsPlayer.deallocate();
                this.drumsPlayer = null;
            }
        } catch (MediaException mue) {
            mue.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.screenStep = 0;
    }

    public final void stopCollision() {
        try {
            if (this.collisionPlayer != null) {
                this.collisionPlayer.stop();
                this.collisionPlayer.deallocate();
                this.collisionPlayer = null;
            }
        } catch (MediaException mue) {
            mue.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.screenStep = 0;
    }

    /**
     * Gameplay hook called after unloadGame when a new game starts, and before loadSavedGame when
     * a saved game is continued.
     */
    abstract public void startGame();

    /**
     * Gameplay hook run just before startGame when a new game is chosen from the menu.
     */
    abstract void unloadGame();

    /**
     * Draws the screen chosen by screenState. Some cases also change the state or the sound, so
     * paint is part of the state machine as well as the drawing.
     */
    public void paint(Graphics g) {
        switch (this.screenState) {
            case 8: {
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, this.getWidth(), this.getHeight());
                try {
                    // Draws the logo on white, centred both ways by anchor 0x03 (HCENTER|VCENTER).
                    // The run thread moves on to the splash after one second.
                    g.drawImage(Image.createImage("/logo.png"), this.getWidth() / 2, this.getHeight() / 2, 0x03);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            }
            case 10: {
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, this.getWidth(), this.getHeight());
                try {
                    g.drawImage(Image.createImage("/splash.png"), 0, 0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The splash resets screenStep, so the menu shown next starts its music fresh.
                this.screenStep = 0;
                break;

            }
            case 11: {
                this.drawLanguageMenu(g);
                break;

            }
            case 9: {
                try {
                    // Example: a 22 pixel title font gives rows 30 pixels apart, and on a 320
                    // pixel screen menuTop = 320 - 7 * 30 = 110, so the seven rows end at the
                    // bottom edge.
                    this.rowHeight = this.titleFont.getHeight() + 8;
                    String[] mainMenu = new String[]{GameCanvasBase.strings[0], GameCanvasBase.strings[1], GameCanvasBase.strings[2], GameCanvasBase.strings[3], GameCanvasBase.strings[4], GameCanvasBase.strings[5], GameCanvasBase.strings[6]};
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, this.getWidth(), this.getHeight());
                    Image menuTitle = Image.createImage("/spname.png");
                    g.drawImage(menuTitle, this.getWidth() / 2, 0, 17);
                    this.menuItemCount = mainMenu.length;
                    g.setFont(Font.getFont(0, 1, 8));
                    this.menuTop = this.getHeight() - mainMenu.length * this.rowHeight;
                    g.setColor(0xFFFFFF);
                    Image menuIcon;
                    // Row 0, the continue entry, is drawn only when a paused game still has lives
                    // or a saved game exists. Otherwise drawing starts at row 1 but the remaining
                    // rows keep the same positions.
                    if ((this.paused && this.lives > 0) || this.savedGames.size() > 0) {
                        for (int i = 0; i < mainMenu.length; ++i) {
                            menuIcon = Image.createImage("/icon/icon" + i + ".png");
                            // The icon is anchored TOP|RIGHT at x 25 and the text TOP|LEFT at x
                            // 30, so each icon sits just left of its label.
                            g.drawImage(menuIcon, 25, this.menuTop + this.rowHeight * i, 0x18);
                            g.drawString(String.valueOf(mainMenu[i]), 30, this.menuTop + this.rowHeight * i, 0x14);
                        }
                    } else {
                        for (int i = 1; i < mainMenu.length; ++i) {
                            menuIcon = Image.createImage("/icon/icon" + i + ".png");
                            g.drawImage(menuIcon, 25, this.menuTop + this.rowHeight * i, 0x18);
                            g.drawString(String.valueOf(mainMenu[i]), 30, this.menuTop + this.rowHeight * i, 0x14);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Music is created only on the first menu paint after screenStep was reset. The
                // menu repaints continuously, so without this gate a new player would be built on
                // every frame.
                if (this.screenStep == 0) {

                    try {
                        if (this.menuPlayer != null) {
                            this.menuPlayer = null;
                        }

                        String menuFile = "menu.mid";
                        InputStream is = this.getClass().getResourceAsStream("/sound/" + menuFile);
                        try {
                            this.menuPlayer = Manager.createPlayer(is, "audio/midi");
                            this.menuPlayer.realize();
                            // A loop count of -1 repeats the menu track until stopMenuMusic stops
                            // it.
                            this.menuPlayer.setLoopCount(-1);
                            this.menuVolume = (VolumeControl) this.menuPlayer.getControl("VolumeControl");
                            this.menuVolume.setLevel(this.volumeLevel * 20);
                        } catch (MediaException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (this.soundOn) {
                            if (this.menuPlayer != null)
                                this.menuPlayer.start();
                        } else {
                            if (this.menuPlayer != null)
                                this.menuPlayer.stop();
                        }
                    } catch (MediaException mue) {
                        mue.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // This is set even if creating the player failed, so a failed load is not
                    // retried on every frame.
                    this.screenStep = 1;
                }
                break;

            }

            // A transient state entered from the continue row. It restarts the timers if a game
            // was paused, restores the saved game if any, starts the drums, switches to gameplay
            // and asks for another paint to draw it.
            case 1: {
                this.playing = false;
                this.screenStep = 0;
                this.stopMenuMusic();
                // if paused, restart the timers and clear the paused flag
                if (this.paused) {
                    this.startTimers();
                    this.paused = false;
                }
                // The saved game is restored only when records were read into savedGames, with
                // startGame run first and loadSavedGame after it.
                if (this.savedGames != null && this.savedGames.size() > 0) {
                    System.out.println("contin  " + this.savedGames.size());
                    this.startGame();
                    this.loadSavedGame();
                }
                this.playDrums();
                this.screenState = 2;
                repaint();
                break;

            }
            case 6: {
                g.setColor(0x000000);
                g.fillRect(0, 0, this.getWidth(), this.getHeight());
                g.setColor(0x000000);
                g.setFont(this.bodyFont);
                g.setColor(0xFFFFFF);
                g.drawString((GameCanvasBase.strings[5]) + "", this.screenWidth / 2, 2, 17);
                g.setFont(this.titleFont);
                // Shows strings[15] under the strings[5] heading. Wrapping is recomputed on every
                // paint, so a change in scrollOffset shows at once.
                this.drawWrappedText(g, GameCanvasBase.strings[15], this.titleFont, 10, 50, 30, 0xFFFFFF, Graphics.TOP | Graphics.LEFT);
                this.drawScrollArrows(g, this.screenHeight - 100, (this.visibleLines * this.scrollOffset), this.visibleLines * this.scrollOffset + this.visibleLines - 1, this.lineCount);
                g.drawImage(this.backIcon, this.getWidth() - this.backIcon.getWidth(), this.getHeight() - this.backIcon.getHeight(), 0x00);

                break;

            }
            case 5: {
                g.setColor(0x000000);
                g.fillRect(0, 0, this.getWidth(), this.getHeight());
                try {
                    g.setColor(0xFFFFFF);
                    g.setFont(this.bodyFont);
                    g.setColor(0xFFFFFF);
                    g.drawString((GameCanvasBase.strings[4]) + "", this.screenWidth / 2, 2, 17);
                    g.drawImage(this.leftArrow, 0, (this.getHeight() - this.leftArrow.getHeight()) / 2, 0x00);
                    g.drawImage(this.rightArrow, this.getWidth() - this.rightArrow.getWidth(), (this.getHeight() - this.rightArrow.getHeight()) / 2, 0x00);
                    g.drawImage(this.backIcon, this.getWidth() - this.backIcon.getWidth(), this.getHeight() - this.backIcon.getHeight(), 0x00);
                    Image vol = Image.createImage("/vol.png");
                    // The vol.png image sits left of centre and the level strip right of it.
                    // volumeOnImage is drawn whole, then volumeOffImage is drawn at the same spot
                    // through a clip 16 pixels wide per level, so level 5 shows 80 pixels of it
                    // and level 0 none.
                    g.drawImage(vol, this.getWidth() / 2 - this.volumeOnImage.getWidth() / 2, this.getHeight() / 2, 0x03);
                    g.drawImage(this.volumeOnImage, this.getWidth() / 2 + this.volumeOnImage.getWidth() / 3, this.getHeight() / 2, 0x03);
                    g.setClip(this.getWidth() / 2 - this.volumeOnImage.getWidth() / 5, this.getHeight() / 2 - 25, 16 * this.volumeLevel, 55);
                    g.drawImage(this.volumeOffImage, this.getWidth() / 2 + this.volumeOnImage.getWidth() / 3, this.getHeight() / 2, 0x03);
                    // Requesting another paint from inside paint keeps this screen redrawing while
                    // it is shown.
                    this.repaint();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            }
            case 3: {
                g.setColor(0x000000);
                g.fillRect(0, 0, this.getWidth(), this.getHeight());
                g.setFont(this.titleFont);
                g.setColor(0x000000);
                // Shows strings[14] as wrapped text first, then the scroll arrows, the strings[2]
                // heading and the back icon on top.
                this.drawWrappedText(g, GameCanvasBase.strings[14], this.titleFont, 0, 50, 30, 0xFFFFFF, Graphics.TOP | Graphics.LEFT);
                this.drawScrollArrows(g, this.screenHeight - 100, (this.visibleLines * this.scrollOffset), this.visibleLines * this.scrollOffset + this.visibleLines - 1, this.lineCount);
                g.setColor(0xFFFFFF);
                g.drawString(GameCanvasBase.strings[2], this.screenWidth / 2, 2, 17);
                g.drawImage(this.backIcon, this.getWidth() - this.backIcon.getWidth(), this.getHeight() - this.backIcon.getHeight(), 0x00);

                break;

            }
            case 4: {
                g.setColor(0x000000);
                g.fillRect(0, 0, this.getWidth(), this.getHeight());
                g.setColor(0xFFFFFF);
                g.setFont(this.bodyFont);
                g.drawString((GameCanvasBase.strings[3]) + "", this.screenWidth / 2, 2, 17);
                // Reads the records of the store named redbusHS on every paint and shows the first
                // record as a number, or 0 when the store holds none.
                this.saveStore.open("redbusHS");
                this.scoreList = this.saveStore.readRecords();
                this.saveStore.close();
                int highScore = 0;
                if (this.scoreList.size() > 0) {
                    highScore = Integer.parseInt(this.scoreList.elementAt(0).toString());
                }
                g.setFont(this.bodyFont);
                g.setColor(0xFF0000);
                g.drawString(highScore + "", this.screenWidth / 2, this.screenHeight / 2, 17);
                g.drawImage(this.backIcon, this.getWidth() - this.backIcon.getWidth(), this.getHeight() - this.backIcon.getHeight(), 0x00);

                break;

            }
            case 2: {
                // While not paused the game frame is drawn. When playing and paused are both set,
                // the pause screen is drawn instead.
                if (!this.paused) {
                    this.drawGame(g);
                }
                if (this.playing && this.paused) {
                    this.drawPausedOverlay(g);
                }
                // The overlay raised by hideNotify draws the game again, then the centre panel
                // with strings[7], with strings[17] and strings[18] anchored to the bottom-right
                // and bottom-left corners.
                if (this.overlayVisible) {
                    try {
                        g.setFont(Font.getFont(0, 1, Font.SIZE_MEDIUM));
                        this.drawGame(g);
                        g.drawImage(this.centerImage, this.getWidth() / 2, this.getHeight() / 2 - this.centerImage.getHeight() / 2, 0x11);
                        g.setColor(0x2F1700);
                        g.drawString((GameCanvasBase.strings[7]) + "", this.getWidth() / 2, this.getHeight() / 2 - this.bodyFont.getHeight() / 2, 0x11);
                        g.setColor(0xFFD700);
                        g.drawString((GameCanvasBase.strings[17]) + "", this.getWidth(), this.getHeight(), 0x28);
                        g.drawString((GameCanvasBase.strings[18]) + "", 0, this.getHeight(), 0x24);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;

            }
            case 22: {
                try {
                    g.setColor(0xFFFFFF);
                    g.fillRect(0, 0, this.getWidth(), this.getHeight());
                    g.setFont(this.bodyFont);
                    g.setColor(0x000000);
                    g.drawString(GameCanvasBase.strings[26] + "", this.getWidth() / 2, 10, Graphics.TOP | Graphics.HCENTER);
                    g.drawString(GameCanvasBase.strings[30] + "", this.getWidth() / 2, this.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
                    g.setColor(0, 255, 0);
                    g.setFont(this.titleFont);
                    g.setColor(0xFFFFFF);
                    // A level above maxLevel shows the lock image, and keyPressed refuses to start
                    // it.
                    if (this.currentLevel > this.maxLevel) {
                        g.drawImage(Image.createImage("/levellock.png"), this.getWidth() / 2, this.getHeight() / 2, 0x03);
                    } else {
                        g.drawImage(Image.createImage("/unlock.png"), this.getWidth() / 2, this.getHeight() / 2, 0x03);
                    }
                    g.drawImage(Image.createImage("/left.png"), this.getWidth() / 2 - 90, this.getHeight() / 2, 0x03);
                    g.drawImage(Image.createImage("/right.png"), this.getWidth() / 2 + 90, this.getHeight() / 2, 0x03);
                    g.drawString((strings[16]) + "" + this.currentLevel, this.getWidth() / 2, this.getHeight() / 2 - 65, 17);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            }
            case 7: {
                // Choosing the last menu row ends the application from inside paint.
                this.shutdown();
                break;

            }
        }
    }

    /**
     * Gameplay hook paired with stopTimers, called when play resumes after '*' and when a paused
     * game is continued.
     */
    abstract void startTimers();

    /**
     * Gameplay hook that restores the saved game, called after startGame on the continue path.
     */
    abstract void loadSavedGame();

    /**
     * Pause screen: the game frame, a centre panel with strings[8] and a footer image anchored
     * bottom-left. Both paint and the run loop use it when playing and paused are both set.
     */
    private void drawPausedOverlay(Graphics g) {
        this.drawGame(g);
        g.setFont(Font.getFont(0, 1, Font.SIZE_MEDIUM));
        g.setColor(0x2F1700);
        g.drawImage(this.centerImage, this.getWidth() / 2, this.getHeight() / 2 - this.centerImage.getHeight() / 2, 0x11);
        g.drawString((GameCanvasBase.strings[8]) + "", this.getWidth() / 2, this.getHeight() / 2 - this.bodyFont.getHeight() / 2, 0x11);
        g.drawImage(this.footerImage, 0, this.getHeight(), 0x24);
    }

    abstract void stopTimers();

    /**
     * Gameplay hook that renders one frame. paint passes its own graphics, while the run loop
     * passes the off-screen buffer and flushes it afterwards.
     */
    abstract void drawGame(Graphics g);

    /**
     * Stops the timers and the game loop by clearing running, then exits. maxLevel first rises to
     * startLevel so reaching a level unlocks it.
     */
    public final void shutdown() {
        this.stopMenuMusic();
        if (this.maxLevel < this.startLevel) {
            this.maxLevel = this.startLevel;
        }
        try {
            this.stopTimers();
            // running is cleared only if stopTimers returns; if it throws, the loop keeps going.
            this.running = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.exitApp();
    }

    /**
     * Called when gameplay is left or hidden with a score above 0.
     */
    abstract void saveHighScore();

    /**
     * Called when gameplay is left or hidden while lives remain.
     */
    abstract void saveGame();

    /**
     * The final step of shutdown, after the menu music and timers are stopped.
     */
    abstract void exitApp();

    /**
     * Runs when the canvas leaves the screen. Mid-game it pauses with the overlay flag set, saves
     * the game and the score when there is something to save, and stops the drums and timers. On
     * the menu it stops the music. screenStep is reset in every state, so the menu music restarts
     * on the next menu paint.
     */
    @Override
    public void hideNotify() {
        try {
            if (this.screenState == 2) {
                this.paused = true;
                this.overlayVisible = true;
                if (this.lives > 0) {
                    this.saveGame();
                }
                if (this.score > 0) {
                    this.saveHighScore();
                }
                this.stopDrums();
                this.stopTimers();
            }
            if (this.screenState == 9) {
                this.stopMenuMusic();
            }
            this.screenStep = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Handles keys in two stages: first the language list and the gameplay pause, resume and quit
     * keys, then a switch on screenState for the menu, text, volume, game and level screens. Game
     * actions (UP 1, DOWN 6, LEFT 2, RIGHT 5, FIRE 8) and number keys are both accepted. The
     * switch reads the state after the first stage, so a key that changes the state there is also
     * seen by the new screen's case.
     */
    public void keyPressed(int keyCode) {
        int action = this.getGameAction(keyCode);
        this.getGraphics();
        try {
            if (this.screenState == 11) {
                if (action == 6) {
                    System.out.println("count:::" + this.selectedLanguage);
                    // DOWN wraps from the last langPaths slot back to 0, and UP wraps from 0 to
                    // the last slot.
                    if (this.selectedLanguage > this.langPaths.length - 2) {
                        this.selectedLanguage = 0;
                    } else {
                        this.selectedLanguage++;
                    }
                }
                if (action == 1) {
                    this.selectedLanguage--;
                    if (this.selectedLanguage < 0) {
                        this.selectedLanguage = this.langPaths.length - 1;
                    }
                }
                if (action == 8) {
                    // FIRE loads the chosen language and shows the logo next, after which the run
                    // thread moves on to the splash and the menu.
                    this.loadStrings(this.langPaths[this.langIndexes[this.selectedLanguage]]);
                    this.screenState = 8;
                }
            }

            if (this.overlayVisible) {
                // With the overlay shown, '*' turns it into the normal pause screen, with playing
                // and paused both true, and '#' quits the application.
                if (this.screenState == 2 && keyCode == '*' && this.paused) {
                    this.overlayVisible = false;
                    this.playing = true;
                    this.paused = true;
                    this.stopMenuMusic();
                    this.stopDrums();
                    this.stopTimers();
                    this.screenStep = 0;
                    this.repaint();
                } else if (keyCode == '#' && this.screenState == 2) {
                    this.shutdown();
                    this.repaint();
                }
            } else if (!this.paused && !this.playing && this.screenState == 2 && keyCode == '*') {
                this.playing = true;
                this.paused = true;
                this.stopMenuMusic();
                this.stopDrums();
                this.stopTimers();
                this.screenStep = 0;
                this.repaint();
            } else if (this.playing && keyCode == '*' && this.screenState == 2) {
                this.playDrums();
                this.startTimers();
                this.playing = false;
                this.paused = false;
                this.repaint();
            } else if (keyCode == '#' && this.screenState == 2 && this.lives > 0) {
                try {
                    if (this.screenState == 2) {
                        this.paused = true;
                        this.stopTimers();
                        this.saveGame();
                        if (this.score > 0) {
                            this.saveHighScore();
                        }
                        this.stopDrums();
                        this.stopMenuMusic();
                        this.screenStep = 0;
                    }
                    this.screenState = 9;
                    this.repaint();
                } catch (Exception ex) {
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (this.screenState) {
            case 9: {
                if (action == 6 || keyCode == '8') {
                    // With the continue row available, the selection cycles from 1 to
                    // menuItemCount (7), wrapping from 7 back to 1. Without it the range is 2 to
                    // 7, and any out-of-range value snaps to 2.
                    if (this.paused || this.savedGames.size() > 0) {
                        if (this.menuSelection > this.menuItemCount - 1) {
                            this.menuSelection = 1;
                        } else {
                            this.menuSelection++;
                        }
                    } else if (this.menuSelection > this.menuItemCount - 1 || this.menuSelection < 2) {
                        this.menuSelection = 2;
                    } else {
                        this.menuSelection++;
                    }
                }
                if (action == 1 || keyCode == '2') {
                    // UP wraps to menuItemCount when it drops below the lowest allowed row.
                    this.menuSelection--;
                    if (!this.paused && savedGames.size() <= 0) {
                        if (this.menuSelection < 2) {
                            this.menuSelection = this.menuItemCount;
                        }
                    } else {
                        if (this.menuSelection <= 0) {
                            this.menuSelection = this.menuItemCount;
                        }

                    }

                }
                if (action == 8 || keyCode == '5') {
                    this.stopMenuMusic();
                    // The selected row number becomes the new state directly, and row 2 also
                    // starts a new game here.
                    this.screenState = this.menuSelection;

                    if (this.screenState == 2) {
                        this.screenStep = 0;

                        this.uiTimerDelay = 0;
                        this.startLevel = 1;
                        this.lives = 3;
                        // A new game discards the saved game, both in memory and in the record
                        // store named redbus.
                        if (this.savedGames != null && this.savedGames.size() > 0) {
                            this.savedGames.removeAllElements();
                            RecordStoreUtil.deleteStore("redbus");
                            System.out.println("REmoved all elements");
                        }

                        // The old game is released first and a fresh one set up afterwards, after
                        // lives and startLevel were reset above.
                        this.unloadGame();
                        this.startGame();
                        this.playDrums();
                        this.screenStep = 1;
                        if (this.paused) {
                            this.paused = false;
                        }
                    }
                }
                this.repaint();

                break;

            }
            case 6:
            case 3: {
                // On the text screens FIRE, '5' or '#' return to the menu and reset the scroll, so
                // the text starts at the top the next time.
                if (action == 8 || keyCode == '5' || keyCode == '#') {
                    this.screenState = 9;
                    this.screenStep = 0;
                    this.scrollOffset = 0;
                }
                // UP scrolls back only while scrollOffset is positive, and DOWN stops once the
                // last line is visible. Example: 20 wrapped lines with 11 visible allow offsets 0
                // to 9.
                if (action == 1 && this.visibleLines * this.scrollOffset > 0) {
                    this.scrollOffset--;
                } else if (action == 6 && this.scrollOffset < this.lineCount - this.visibleLines) {
                    this.scrollOffset++;
                }
                this.repaint();
                break;

            }
            case 4: {
                if (action == 8 || keyCode == '5' || keyCode == '#') {
                    this.screenState = 9;
                    this.screenStep = 0;
                    this.repaint();
                }

                break;

            }
            case 5: {
                if (action == 8 || keyCode == '#') {
                    this.screenState = 9;
                    this.screenStep = 0;
                    this.repaint();
                }
                // LEFT or '4' lowers the volume by one step and applies it to every live player,
                // and reaching 0 turns sound off. Returning here keeps the RIGHT check below from
                // also running.
                if (action == 2 || keyCode == '4') {
                    if (this.volumeLevel > 0) {
                        this.volumeLevel--;
                        if (menuPlayer != null) {
                            this.menuVolume.setLevel(this.volumeLevel * 20);
                        }
                        if (this.drumsPlayer != null) {
                            this.drumsVolume.setLevel(this.volumeLevel * 20);
                        }

                        if (this.collisionPlayer != null) {
                            this.collisionVolume.setLevel(this.volumeLevel * 20);
                        }

                    }
                    if (this.volumeLevel == 0) {
                        this.soundOn = false;

                    }
                    this.screenState = 5;
                    this.screenStep = 0;
                    this.repaint();
                    return;
                }
                // RIGHT or '6' raises the volume up to 5 and turns sound back on. A player that is
                // not playing is not started here.
                if (action == 5 || keyCode == '6') {
                    if (this.volumeLevel < 5) {
                        this.soundOn = true;
                        this.volumeLevel++;
                        if (menuPlayer != null) {
                            this.menuVolume.setLevel(this.volumeLevel * 20);
                        }
                        if (this.drumsPlayer != null) {
                            this.drumsVolume.setLevel(this.volumeLevel * 20);
                        }

                        if (this.collisionPlayer != null) {
                            this.collisionVolume.setLevel(this.volumeLevel * 20);
                        }

                    }
                    this.screenState = 5;
                    this.repaint();
                    return;
                }
                break;

            }
            case 2: {
                // Gameplay keys reach the subclass only while the game is not paused.
                if (!this.paused) {
                    this.handleKey(keyCode);
                }
                break;

            }
            case 22: {
                if (keyCode == '#') {
                    this.screenState = 9;
                    this.screenStep = 0;
                    this.repaint();
                }
                // Level numbers cycle through 1 to 12 in both directions.
                if (action == 5 || keyCode == '6') {
                    if (this.currentLevel < 12) {
                        this.currentLevel++;
                    } else {
                        this.currentLevel = 1;
                    }
                } else if (action == 2 || keyCode == '4') {
                    if (this.currentLevel > 1) {
                        this.currentLevel--;
                    } else {
                        this.currentLevel = 12;
                    }
                }
                if (action == 8 || keyCode == '5') {
                    // Only unlocked levels start. startLevel carries the choice into the game
                    // screen, which is entered by the state change alone.
                    if (this.currentLevel <= this.maxLevel) {
                        this.startLevel = this.currentLevel;
                        if (this.paused) {
                            this.paused = false;
                        }
                        this.screenStep = 0;
                        this.screenState = 2;
                    }
                }
                this.repaint();
                break;

            }
        }
    }

    abstract void handleKey(int keyCode);

    /**
     * Blocks the calling thread for the given milliseconds. An interrupt is printed and ends the
     * sleep early.
     */
    public static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException interruptedException) {
            interruptedException.printStackTrace();
        }
    }

    /**
     * Body of the background thread. It shows the logo and the splash for one second each, keeps
     * the menu and level picker repainting, and during play redraws the game into the off-screen
     * buffer whenever pendingRedraw is set. Outside the timed states the loop does not sleep, so
     * it runs continuously until shutdown clears running.
     */
    @Override
    public void run() {
        Graphics g = this.getGraphics();
        // Sets the same starting state as the constructor, so the first screen is either the logo
        // or the language list.
        if (this.langCount == 1) {
            this.screenState = 8;
        } else {
            this.screenState = 11;
        }
        while (this.running) {
            if (!this.paused) {
                if (this.screenState == 8) {
                    GameCanvasBase.sleep(1000);
                    this.screenState = 10;
                    this.repaint();
                } else if (this.screenState == 10) {
                    GameCanvasBase.sleep(1000);
                    this.screenState = 9;
                    this.repaint();
                } else if (this.screenState == 9) {
                    this.repaint();
                } else if (this.screenState == 22) {
                    repaint();
                } else if (this.screenState == 2) {
                    if (!this.paused) {
                        // A positive pendingRedraw requests one frame. It is cleared after
                        // drawing, so each request draws once unless it is set again in the
                        // meantime.
                        if (this.pendingRedraw > 0) {
                            this.drawGame(g);
                            this.pendingRedraw = 0;
                            this.flushGraphics();
                        }
                    } else {
                        if (this.playing && this.paused) {
                            this.drawPausedOverlay(g);
                            this.flushGraphics();
                        }
                    }
                }
            }
            // This check sits outside the paused test, so the menu keeps repainting even while
            // paused is set after leaving a game with '#'.
            if (this.screenState == 9) {
                this.repaint();
            }


        }
    }

    /**
     * Called when a key is released.
     *
     * @param keyCode the code of the key that was released
     */
    protected void keyReleased(int keyCode) {
        this.getGameAction(keyCode);
        this.getGraphics();
        // Key releases reach the subclass only on an unpaused game screen.
        if (this.screenState == 2 && !this.paused) {
            this.onKeyReleased(keyCode);
        }


    }

    abstract void onKeyReleased(int keyCode);

    /**
     * Called when a key is repeated (held down).
     *
     * @param keyCode the code of the key that was repeated
     */
    protected void keyRepeated(int keyCode) {
        this.getGameAction(keyCode);
        this.getGraphics();
        // Repeats of a held key reach the subclass only on an unpaused game screen.
        if (this.screenState == 2 && !this.paused) {
            this.onKeyRepeated(keyCode);
        }


    }

    abstract void onKeyRepeated(int keyCode);

    /**
     * Gameplay hook for a tap on the game screen. It also receives the tap that has just switched
     * the state to 2 from the menu.
     */
    abstract void handleTap(int posX, int posY);

    /**
     * Gameplay hook called for any pointer release on the game screen.
     */
    abstract void handleRelease();


    /**
     * Maps taps to the same actions as keys: language rows, menu rows, the volume arrows, text
     * scrolling and the back corners. On the game screen the tap goes to handleTap.
     */
    @Override
    protected void pointerPressed(int posX, int posY) {
        this.getGraphics();
        if (this.screenState == 11) {
            // Language rows are bands rowHeight tall, starting a quarter of the way down the
            // screen and at x 20. A tap outside all five gives 9, which the range check below
            // rejects.
            if (posX >= 20 && posX < this.getWidth() && posY >= this.getHeight() / 4
                    && posY < (this.getHeight() / 4) + (1 * this.rowHeight)) {
                this.selectedLanguage = 0;
            } else if (posX >= 20 && posX < this.getWidth() && posY >= (this.getHeight() / 4) + (1 * this.rowHeight)
                    && posY < (this.getHeight() / 4) + (2 * this.rowHeight)) {
                this.selectedLanguage = 1;
            } else if (posX >= 20 && posX < this.getWidth() && posY >= (this.getHeight() / 4) + (2 * this.rowHeight)
                    && posY < (this.getHeight() / 4) + (3 * this.rowHeight)) {
                this.selectedLanguage = 2;
            } else if (posX >= 20 && posX < this.getWidth() && posY >= (this.getHeight() / 4) + (3 * this.rowHeight)
                    && posY < (this.getHeight() / 4) + (4 * this.rowHeight)) {
                this.selectedLanguage = 3;
            } else if (posX >= 20 && posX < this.getWidth() && posY >= (this.getHeight() / 4) + (4 * this.rowHeight)
                    && posY < (this.getHeight() / 4) + (5 * this.rowHeight)) {
                this.selectedLanguage = 4;
            } else {
                this.selectedLanguage = 9;
            }

            if (this.selectedLanguage >= 0 && this.selectedLanguage <= 4) {
                this.loadStrings(this.langPaths[this.langIndexes[this.selectedLanguage]]);
                this.screenState = 8;
                repaint();
            }
        }

        if (this.screenState == 9) {
            // The first row selects continue only when that row is offered, and it sets the state
            // at once. The chain below then leaves menuSelection at 0, so the state stays 1.
            if ((this.paused || this.savedGames.size() > 0) && posX < this.centerX && posY >= this.menuTop && posY < this.menuTop + this.rowHeight) {
                this.menuSelection = 1;
                this.screenState = this.menuSelection;
            }
            // Rows 1 to 6 below menuTop, in the left half of the screen, select states 2 to 7. A
            // tap anywhere else gives 0, which leaves the state unchanged.
            if (posX < this.centerX && posY >= this.menuTop + this.rowHeight && posY < this.menuTop + 2 * this.rowHeight) {
                this.menuSelection = 2;

            } else if (posX < this.centerX && posY >= this.menuTop + 2 * this.rowHeight && posY < this.menuTop + 3 * this.rowHeight) {
                this.menuSelection = 3;
                this.stopMenuMusic();

            } else if (posX < this.centerX && posY >= this.menuTop + 3 * this.rowHeight && posY < this.menuTop + 4 * this.rowHeight) {
                this.menuSelection = 4;
                this.stopMenuMusic();

            } else if (posX < this.centerX && posY >= this.menuTop + 4 * this.rowHeight && posY < this.menuTop + 5 * this.rowHeight) {
                this.menuSelection = 5;
                this.stopMenuMusic();


            } else if (posX < this.centerX && posY >= this.menuTop + 5 * this.rowHeight && posY < this.menuTop + 6 * this.rowHeight) {
                this.menuSelection = 6;
                this.stopMenuMusic();

            } else if (posX < this.centerX && posY >= this.menuTop + 6 * this.rowHeight && posY < this.menuTop + 7 * this.rowHeight) {
                this.menuSelection = 7;
                this.stopMenuMusic();
            } else {
                this.menuSelection = 0;
            }

            if (this.menuSelection > 0) {
                this.screenState = this.menuSelection;
            }
            // A tap on row 1 starts a new game in the same way as FIRE on that row does in
            // keyPressed.
            if (this.screenState == 2) {
                this.screenState = this.menuSelection;
                if (this.screenState == 2) {
                    this.screenStep = 0;
                    this.uiTimerDelay = 0;
                    this.startLevel = 1;
                    this.lives = 3;
                    this.stopMenuMusic();
                    if (this.savedGames != null && this.savedGames.size() > 0) {
                        this.savedGames.removeAllElements();
                        RecordStoreUtil.deleteStore("redbus");
                        System.out.println("REmoved all elements");
                    }
                    this.unloadGame();
                    this.startGame();
                    this.playDrums();
                    this.screenStep = 1;
                    if (this.paused) {
                        this.paused = false;
                    }
                }
            }
            this.repaint();
        } else if (this.screenState == 5) {
            // On the volume screen, a tap in the left 40 pixels near the left arrow's height acts
            // as '4', and one near the right arrow acts as '6'. The bottom-right 40 by 40 pixel
            // corner returns to the menu.
            if (posX < 40 && posY > (this.getHeight() - this.leftArrow.getHeight()) / 2 - this.touchMargin && posY < (this.getHeight() - this.leftArrow.getHeight()) / 2 + this.touchMargin) {
                this.keyPressed('4');
            } else if (posX > this.getWidth() - this.rightArrow.getWidth() - this.touchMargin && posX < this.getWidth() - this.rightArrow.getWidth() + this.touchMargin && posY > (this.getHeight() - this.rightArrow.getHeight()) / 2 - this.touchMargin && posY < (this.getHeight() - this.rightArrow.getHeight()) / 2 + this.touchMargin) {
                this.keyPressed('6');
            }
            if (posX > this.getWidth() - 40 && posY > this.getHeight() - 40) {
                this.screenState = 9;
            }
        } else if (this.screenState == 3 || this.screenState == 6 || this.screenState == 4) {
            if (this.screenState == 3 || this.screenState == 6) {
                if (posX > this.getWidth() / 2 - this.touchMargin && posX < this.getWidth() / 2 + this.touchMargin && posY < this.touchMargin) {
                    // Taps near the top or bottom centre of a text screen pass the raw codes -1
                    // and -2 to keyPressed, where getGameAction's mapping of those codes decides
                    // whether the text scrolls.
                    this.keyPressed(-1);
                }
                if (posX > this.getWidth() / 2 - this.touchMargin && posX < this.getWidth() / 2 + this.touchMargin && posY > this.getHeight() - this.touchMargin) {
                    this.keyPressed(-2);
                }
            }
            if (posX > this.getWidth() - 40 && posY > this.getHeight() - 40) {
                // The bottom-right corner acts as '5', which returns the text and high score
                // screens to the menu.
                this.keyPressed('5');
            }
        }

        // This runs after the checks above, so a tap that has just started a game is also passed
        // to handleTap.
        if (this.screenState == 2) {
            this.handleTap(posX, posY);

        }
    }


    @Override
    protected void pointerReleased(int posX, int posY) {
        // Pointer releases on any other screen are ignored.
        if (this.screenState == 2) {
            this.handleRelease();
        }
    }
}
