/*
 * Runs the whole game front end on one full-screen canvas: a logo splash and loading phase, the
 * menus, profile creation, opponent choice, options, help, high-score upload, and the battle
 * itself, which is handed to GameScreen. The static screenState picks what paint draws and how
 * keyPressed reacts, and key handlers change it to move between screens, loading a screen's images
 * on entry and nulling them on exit. StartupLoader runs first on its own thread: it loads shared
 * images, creates the sound and save managers, reads settings and profiles, then sets the title
 * state and starts the frame thread. The static menuCursor and animTick are shared by all screens
 * and reset at transitions, because their meaning differs per screen.
 */
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The canvas is both the screen and the Runnable of the frame thread; paint and keyPressed both
 * dispatch on screenState, so a new screen needs a state value, a paint case and a key case.
 */
class BattleCanvas extends FullCanvas implements Runnable {

   
    /**
     * Frame budget of the run loop; each pass waits out whatever part of these 40 ms the repaint
     * request did not use.
     */
    private static int frameDelayMs = 40;
    DeviceControl deviceControl;
  
 

    public static final int STATE_TITLE = 1;
    public static final int STATE_MAIN_MENU = 2;
    public static final int STATE_PROFILE_SELECT = -3;
    public static final int STATE_PROFILE_EDIT = -4;
    public static final int STATE_OPPONENT_SELECT = -5;
    public static final int STATE_MODE_SELECT = -6;
    public static final int STATE_SENDING = 4;
    public static final int STATE_SENT = 5;
    public static final int STATE_PROFILES_FULL = -8;
    public static final int STATE_HELP = 21;
    public static final int STATE_CREDITS = 61;
    public static final int STATE_HISCORE = 3;
    public static final int STATE_OPTIONS = 55;
    public static final int STATE_LOADING = 777;
    public static final int STATE_GAME = 0;
    public static final int STATE_PAUSE = 800;
    /**
     * Starts in the loading state, but StartupLoader switches it to the splash value 445 at once
     * and later to STATE_TITLE. Key presses in the splash and loading states reach no case in
     * keyPressed, so input is ignored until the title appears.
     */
    public static int screenState = STATE_LOADING;
    /**
     * 0 is the trainer, 1 to 3 are the real levels; arrays indexed per level (levelCleared,
     * opponentBeaten) use levelIndex - 1, so they are only read when levelIndex is at least 1.
     */
    static int levelIndex = 0;         
    public int fireKey;
    public int leftKey;
    public int rightKey;
    public int upKey;
    public int downKey;
    public int actionKey;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Only created when the device does not double-buffer; paint then draws into it and copies it
     * to the screen in one step.
     */
    Image backBuffer;
    public static boolean repaintDone = false;
    int tickCounter = 0;
    int pendingCount = 0;
    /**
     * Shared cursor whose range depends on the screen: 1..6 in the main menu, 1..5 plus 6 for the
     * new-profile row in profile select, 0..5 in the opponent grid, 0..1 in skill select, and
     * 1..highScores.size() in the high-score list.
     */
    public static int menuCursor = 1;
    static boolean soundOn = true;
    static boolean vibrateOn = true;
    static boolean lightOn = true;
    /**
     * Set by hideNotify when the canvas is hidden mid-battle; it is not read in this class.
     */
    boolean pauseRequested = false;
    int spareIndex = 1;
    /**
     * Raised once per image in loadImages and drawn by drawLoading as a share of loadTotal.
     */
    int loadProgress = 0;
    int loadTotal = 16;
    private Thread gameThread;
    static SaveManager saveStore;
    public static SoundManager soundManager;
    private Image logoImage;
    public static Image titleImage;
    public static Image shadowImage;
    private Image menuImage;
    private Image menuSelImage;
    private Image profileSelectBg;
    private Image warningImage;
    private Image profileEditBg;
    public static Image frameImage;
    /**
     * The face part arrays are shared by the profile editor, the opponent grid and the battle;
     * their lengths bound the head, eye and mouth indexes that keyPressed cycles through.
     */
    public static Image[] eyeImages = new Image[3];
    public static Image[] headImages = new Image[5];
    public static Image[] mouthImages = new Image[4];
    private Image redArrowImage;
    private Image oppSelectBg;
    private Image disabledGridImage;
    private Image redFrameImage;
    private Image tickMarkImage;
    private Image trainerInfoImage;
    private Image levelIndicatorImage;
    public static Image[] playerFrameImages = new Image[10];
    public short[] shortBuffer;
    public static int spriteSize = 38;
    public static int hideDelayMs = 43;
    public static Image mainBgTop;
    public static Image bgAnimImage;
    public static Image textBubbleImage;
    public static Image clockImage;
    public static Image bonusImage;
    public static Image lightSpotImage;
    public static Image trainerShowImage;
    public static Image lightImage;
    public static Image largeFontImage;
    public static Image smallFontImage;
    public static Image scoreFontImage;
    GameMidlet midlet;
    Vector helpLines = new Vector();
    StartupLoader loader;
    /**
     * Frame counter reused by several screens: the editor's arrow flash, the opponent grid's blink
     * and the two-frame delay before a score upload. Handlers reset it on entering those screens.
     */
    static int animTick = 0;
    public static Vector profiles = new Vector();
    public PlayerProfile currentProfile;
    public PlayerProfile currentOpponent;
    /**
     * levelCleared[i] decides whether level i + 1 is selectable: when false, its grid is drawn
     * greyed and choosing an opponent there returns without starting.
     */
    public static boolean[] levelCleared = new boolean[3];
    /**
     * Per level and opponent: 1 draws a tick and blocks choosing that opponent again, while
     * advanceLevel counts an opponent as still open only when its entry is -1.
     */
    public static byte[][] opponentBeaten = new byte[3][6];
    public PlayerProfile[] opponents = new PlayerProfile[6];  
    GameScreen battle;
    /**
     * Grid index of the opponent chosen for the running battle; advanceLevel saves it and moves
     * the cursor past it.
     */
    int pendingSelection = 0;
    /**
     * Zero-based index of the chosen profile, used to load and save its score.
     */
    public static int selectedPlayerId = 0;
    public static Vector highScores = new Vector();
    boolean scoreSubmitting = false;
    PlayerProfile newProfile;
    /**
     * Last key seen in the profile editor; drawProfileEditor uses it to pick which arrow to flash.
     */
    int lastKeyCode = 0;
    byte optionsCursor = 0;
    int helpPage = 0;
    /**
     * 1 from a press until its release; outside battle, keyPressed ignores presses while it is
     * set, so a held key acts only once per press.
     */
    int keyHeld = 0;

    public BattleCanvas(GameMidlet gameMidlet) {
        midlet = gameMidlet;

        // Screen size is read once here and kept in statics that every draw method and GameScreen
        // use.
        screenWidth = getWidth();
        screenHeight = getHeight();

        // Only fire comes from the device mapping; the four directions are fixed codes, and key
        // handlers often test the same literal codes -1 and -2 beside upKey and downKey.
        fireKey = getKeyCode(FIRE);
        leftKey = -3;
        rightKey = -4;
        upKey = -1;
        downKey = -2;

        if (!isDoubleBuffered()) {
            backBuffer = Image.createImage(screenWidth, screenHeight);
        }

        // The loader's constructor starts its thread at once, so startup begins as soon as the
        // canvas exists; battle is created after it, and the loader's 3 second splash wait comes
        // before anything that touches the battle.
        loader = new StartupLoader(this);
        battle = new GameScreen(this);
    }

    /**
     * Runs on the loader thread. After each image it raises loadProgress and calls repaint plus
     * serviceRepaints so the loading bar is redrawn before the next, slower decode. An exception
     * stops the remaining loads, and the missing images stay null.
     */
    public void loadImages() {
        try {
            titleImage = Image.createImage("/title/bg.png");
            loadProgress++;
            repaint();
            serviceRepaints();

            menuImage = Image.createImage("/menu/menu.png");
            loadProgress++;
            repaint();
            serviceRepaints();

            menuSelImage = Image.createImage("/menu/menu_sel.png");
            loadProgress++;
            repaint();
            serviceRepaints();

            frameImage = Image.createImage("/edit_prof/frame.png");
            loadProgress++;
            repaint();
            serviceRepaints();

            // Part files are numbered from 1 while the array starts at 0, so index i loads the
            // file ending in i + 1.
            for (int i = 0; i < eyeImages.length; i++) {
                eyeImages[i] = Image.createImage(new StringBuffer().append("/edit_prof/head/eye_0").append(i + 1).append(".png").toString());
                loadProgress++;
                repaint();
                serviceRepaints();
            }

            for (int i = 0; i < headImages.length; i++) {
                headImages[i] = Image.createImage(new StringBuffer().append("/edit_prof/head/head_0").append(i + 1).append(".png").toString());
                loadProgress++;
                repaint();
                serviceRepaints();
            }

            for (int i = 0; i < mouthImages.length; i++) {
                mouthImages[i] = Image.createImage(new StringBuffer().append("/edit_prof/head/mouth_0").append(i + 1).append(".png").toString());
                loadProgress++;
                repaint();
                serviceRepaints();
            }

            largeFontImage = Image.createImage("/font_5_5.png");
            loadProgress++;
            repaint();
            serviceRepaints();

     
            // A last step with no image still advances the bar and forces one more frame.
            loadProgress++;
            repaint();
            serviceRepaints();

                        
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Error loading images : ").append(e).toString());
        }
    }
    /**
     * Splits the help text into lines of at most 20 characters for drawHelp, which shows seven
     * lines per page; the extra two arguments are not read by wrapText.
     */
    public void loadHelpText() {
        String helpText = "The moves are bound to the buttons 1, 3, 7 and 9. Playing in 'normalmode' you have to remember your opponents moves, and copy them, as soon as you are standing in the spotlight. In 'crossovermode' you have to remember your opponents steps as well, but you will have to do the exact opposite of what he does (e.g. him doing 3-3-9-1 you would have to do 1-9-3-3). Pressing the joker button, 5, you will automatically make the right move. You have 3 jokers per battle. Not using the jokers will give you an extra point per joker you saved. Pressing the # key pauses the game. For more infos visit www.beatgame.example.";
        helpLines = wrapText(helpText, 20, "\n", false);
        System.out.println(new StringBuffer().append("VectHelp lines : ").append(helpLines.size()).toString());
        System.gc();
    }

       /**
        * The loop keeps running only while gameThread still refers to this same thread, so
        * assigning another thread or null to that field ends it after the current pass.
        */
       public final void run() {
        Thread currentThread = Thread.currentThread();
        try {
            while (currentThread == gameThread) {
                long startTime = System.currentTimeMillis();
                repaintDone = false;
                // repaint only requests a frame, so repaintDone turns true again right after the
                // request, not after the drawing.
                repaint();
                repaintDone = true;
                long elapsed = System.currentTimeMillis() - startTime;
                // Example: if the pass took 15 ms, the thread waits the remaining 25 ms; a pass of
                // 40 ms or more just yields and starts the next frame at once.
                if (elapsed < frameDelayMs) {
                    // wait needs the monitor of this object, so it is taken only around the wait
                    // itself.
                    synchronized (this) {
                        wait(frameDelayMs - elapsed);
                    }
                    continue;
                }
                Thread.yield();
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Error in Run of thread : ").append(e).toString());
        }
    }
   
    /**
     * Leaving the display during a battle only sets pauseRequested. The repaint is forced at once
     * so the current state is drawn before the canvas is hidden. A key still held is released on
     * the next screen, so keyHeld is cleared here.
     */
    protected void hideNotify() {
        if (screenState == STATE_GAME) {
            pauseRequested = true;
        }
        keyHeld = 0;
        repaint();
        serviceRepaints();
    }
   
    /**
     * The title screen leaves on any key; its background image is dropped then.
     */
    public void drawTitle(Graphics gfx) {
        gfx.setColor(0, 0, 0);
        gfx.fillRect(0, 0, screenWidth, screenHeight);

        gfx.setColor(255, 255, 255);
        if (titleImage != null) {
            gfx.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }

        gfx.setColor(255, 255, 255);
        gfx.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        gfx.drawString("v1.1", 2, 2, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * On the frame that loads a missing menu image nothing but black is drawn; the image appears
     * from the next frame. The highlight bar moves 14 pixels per entry, so cursor 3 puts it at y =
     * 22 + 2 * 14 = 50.
     */
    public void drawMainMenu(Graphics gfx) {  
        gfx.setColor(0, 0, 0);
        gfx.fillRect(0, 0, screenWidth, screenHeight);
        if (menuImage == null) {
            try {
                menuImage = Image.createImage("/menu/menu.png");
            } catch (Exception e) {
                System.out.println("Error loading menu image in DrawMainMenu..");
            }
        } else {
            gfx.drawImage(menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        gfx.drawImage(menuSelImage, 14, 22 + (menuCursor - 1) * 14, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Profiles are listed in stored order, one per 14-pixel row; the highlight for cursor 6, the
     * new-profile row, sits at y = 18 + 5 * 14 = 88 whatever the number of profiles. Mode 0 gets
     * the tag (N), any other mode (C).
     */
    public void drawProfileSelect(Graphics gfx) {
        gfx.setColor(255, 255, 255);
        gfx.fillRect(0, 0, screenWidth, screenHeight);
        if (profileSelectBg != null) {
            gfx.drawImage(profileSelectBg, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        int highlightTop = 18;
        int lineHeight = 14;
        gfx.drawImage(menuSelImage, 5, highlightTop + (menuCursor - 1) * lineHeight, Graphics.TOP | Graphics.LEFT);
        int index = 1;
        int textTop = 22;
        Enumeration enumeration = profiles.elements();
        while (enumeration.hasMoreElements()) {
            PlayerProfile profile = (PlayerProfile) enumeration.nextElement();
            String modeTag;
            if (profile.mode == 0) {
                modeTag = " (N)";
            } else {
                modeTag = " (C)";
            }
            TextPainter.drawText(gfx, new StringBuffer().append(truncate(profile.name, 10)).append(modeTag).toString(), 23, textTop + (index - 1) * lineHeight, false);
            index++;
        }
    }

    /**
     * Draws the face in progress from newProfile: frame, head, mouth and eyes at the same point,
     * so later parts cover earlier ones.
     */
    public void drawProfileEditor(Graphics gfx) {
        gfx.setColor(0, 0, 0);
        gfx.fillRect(0, 0, screenWidth, screenHeight);
        if (profileEditBg != null) {
            gfx.drawImage(profileEditBg, 0, 0, Graphics.TOP | Graphics.LEFT);
        }

        gfx.drawImage(frameImage, screenWidth / 2, 60, Graphics.TOP | Graphics.HCENTER);
        gfx.drawImage(headImages[newProfile.headIndex], screenWidth / 2, 62, Graphics.TOP | Graphics.HCENTER);
        gfx.drawImage(mouthImages[newProfile.mouthIndex], screenWidth / 2, 62, Graphics.TOP | Graphics.HCENTER);
        gfx.drawImage(eyeImages[newProfile.eyeIndex], screenWidth / 2, 62, Graphics.TOP | Graphics.HCENTER);
        DirectGraphics dgfx = DirectUtils.getDirectGraphics(gfx);

        String displayName = truncate(newProfile.name, 10);        
        TextPainter.drawText(gfx, displayName, 2, 29, false);
        // Flashes the arrow of the last changed part: keys 1 and 3 head (row 61), 4 and 6 eyes
        // (row 75), 7 and 9 mouth (row 89), left side for the lower key and a mirrored arrow on
        // the right for the higher one. keyPressed resets animTick to 0; the arrow shows for five
        // frames, then animTick is parked at 10 so it stays hidden until the next change.
        switch (lastKeyCode) {
            case KEY_NUM1:
                if (animTick < 5) {
                    gfx.drawImage(redArrowImage, 10, 61, Graphics.TOP | Graphics.LEFT);
                    animTick++;
                } else {
                    animTick = 10;
                }
                break;
                
            case KEY_NUM3:
                if (animTick < 5) {
                    dgfx.drawImage(redArrowImage, 114, 61, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                    animTick++;
                } else {
                    animTick = 10;
                }
                break;
                
            case KEY_NUM4:
                if (animTick < 5) {
                    gfx.drawImage(redArrowImage, 10, 75, Graphics.TOP | Graphics.LEFT);
                    animTick++;
                } else {
                    animTick = 10;
                }
                break;
                
            case KEY_NUM6:
                if (animTick < 5) {
                    dgfx.drawImage(redArrowImage, 114, 75, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                    animTick++;
                } else {
                    animTick = 10;
                }
                break;
                
            case KEY_NUM7:
                if (animTick < 5) {
                    gfx.drawImage(redArrowImage, 10, 89, Graphics.TOP | Graphics.LEFT);
                    animTick++;
                } else {
                    animTick = 10;
                }
                break;
                
            case KEY_NUM9:
                if (animTick < 5) {
                    dgfx.drawImage(redArrowImage, 114, 89, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                    animTick++;
                } else {
                    animTick = 10;
                }
                break;
        }
    }

    /**
     * Draws the level tabs and either the trainer card (level 0) or the 3 by 2 grid of the six
     * opponents for levels 1 to 3; setupOpponents must already have filled opponents for the shown
     * level.
     */
    public void drawOpponentSelect(Graphics gfx) {
        gfx.setColor(255, 255, 255);
        gfx.fillRect(0, 0, screenWidth, screenHeight);

        if (oppSelectBg != null) {
            gfx.drawImage(oppSelectBg, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        // 113 / 4 is integer division, 28, so the indicator moves 28 pixels per level: level 2
        // puts it at x = 7 + 56 = 63.
        gfx.drawImage(levelIndicatorImage, 7 + levelIndex * (113 / 4), 3, Graphics.TOP | Graphics.LEFT);
        switch (levelIndex) {
            case 0:
                TextPainter.drawText(gfx, "TRAINER", 7, 9, true);
                break;
            case 1:
                TextPainter.drawText(gfx, "LEVEL1", 39, 9, true);
                break;
            case 2:
                TextPainter.drawText(gfx, "LEVEL2", 69, 9, true);
                break;
            case 3:
                TextPainter.drawText(gfx, "LEVEL3", 98, 9, true);
                break;
        }

        switch (levelIndex) {
            case 0:
                gfx.drawImage(redFrameImage, screenWidth / 2, 33, Graphics.TOP | Graphics.HCENTER);
                gfx.drawImage(headImages[4], screenWidth / 2, 35, Graphics.TOP | Graphics.HCENTER);
                gfx.drawImage(mouthImages[3], screenWidth / 2, 35, Graphics.TOP | Graphics.HCENTER);
                gfx.drawImage(eyeImages[2], screenWidth / 2, 35, Graphics.TOP | Graphics.HCENTER);
                gfx.drawImage(trainerInfoImage, screenWidth / 2, 62, Graphics.TOP | Graphics.HCENTER);
                TextPainter.drawText(gfx, "TRAINER", 41, 120, false);
                break;
            case 1:
            case 2:
            case 3:
                int gridTop = 35;
                int gridLeft = 6;
                int padding = 2;
                // Cell i sits in column i % 3 and row i / 3, each step the frame size plus 2
                // pixels: cell 4 is at x = 6 + (frame width + 2), y = 35 + (frame height + 2).
                for (int i = 0; i < 6; i++) {
                    int cellX = gridLeft + (i % 3) * (frameImage.getWidth() + padding);
                    int cellY = gridTop + (i / 3) * (frameImage.getHeight() + padding);
                    // The cursor cell is marked only on an unlocked level; there the plain frame
                    // is skipped and the red frame is drawn on even animTick values, so it blinks,
                    // and the chosen opponent's name is written at the bottom.
                    if (menuCursor == i && levelCleared[levelIndex - 1]) {
                        int selX = gridLeft + (menuCursor % 3) * (frameImage.getWidth() + padding);
                        int selY = gridTop + (menuCursor / 3) * (frameImage.getHeight() + padding);
                        if (animTick % 2 == 0) {
                            gfx.drawImage(redFrameImage, selX, selY, Graphics.TOP | Graphics.LEFT);
                        }
                        TextPainter.drawText(gfx, opponents[i].name, 41, 120, false);
                    } else {
                        gfx.drawImage(frameImage, cellX, cellY, Graphics.TOP | Graphics.LEFT);
                    }
                    gfx.drawImage(headImages[opponents[i].headIndex], cellX + 2, cellY + 2, Graphics.TOP | Graphics.LEFT);
                    gfx.drawImage(mouthImages[opponents[i].mouthIndex], cellX + 2, cellY + 2, Graphics.TOP | Graphics.LEFT);
                    gfx.drawImage(eyeImages[opponents[i].eyeIndex], cellX + 2, cellY + 2, Graphics.TOP | Graphics.LEFT);

                    if (!levelCleared[levelIndex - 1]) {
                        gfx.drawImage(disabledGridImage, cellX, cellY, Graphics.TOP | Graphics.LEFT);
                    }
                    if (opponentBeaten[levelIndex - 1][i] == 1) {
                        gfx.drawImage(tickMarkImage, cellX - 1, cellY - 2, Graphics.TOP | Graphics.LEFT);
                    }
                }
                // animTick counts 0 to 9 here and wraps, giving the blink its period.
                animTick++;
                if (animTick >= 10) {
                    animTick = 0;
                }
                break;
        }
    }

    /**
     * A longer value keeps its first maxLength characters plus a dot, so the result is one
     * character longer than maxLength: "ABCDEFGHIJKL" with 10 becomes "ABCDEFGHIJ.".
     */
    public String truncate(String value, int maxLength) {        
        if (value.length() <= maxLength) {
            return value;
        } else {
            String trimmed = value.substring(0, maxLength);
            return new StringBuffer().append(trimmed).append(".").toString();
        }
    }

    public void drawLoading(Graphics gfx) {
        gfx.setColor(38, 134, 255);
        gfx.fillRect(0, 0, screenWidth, screenHeight);

        gfx.setColor(0, 0, 0);
        gfx.drawString("Loading..", screenWidth / 2, screenHeight / 2 - 10, Graphics.TOP | Graphics.HCENTER);

        // The clip keeps the bar fills inside the bar rectangle.
        gfx.setClip(10, screenHeight - 10, screenWidth - 20, 5);
        gfx.fillRect(10, screenHeight - 10, screenWidth - 20, 5);

        gfx.setColor(54, 151, 255);
        // Multiplying before dividing keeps integer precision: with a 128-pixel screen, 8 of 16
        // steps fill 108 * 8 / 16 = 54 pixels.
        gfx.fillRect(10, screenHeight - 10, ((screenWidth - 20) * loadProgress) / loadTotal, 5);

        gfx.setColor(0, 0, 0);
        gfx.drawRect(10, screenHeight - 10, screenWidth - 20, 5);

        gfx.setClip(0, 0, screenWidth, screenHeight);
    }  

    private void drawOptions(Graphics gfx) {
        gfx.setColor(38, 134, 255);
        gfx.fillRect(0, 0, screenWidth, screenHeight);

        gfx.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));

        int highlightTop = 30;
        int lineHeight = 13;
        gfx.setColor(255, 255, 255);
        // The white bar follows optionsCursor in 13-pixel steps; row 2 (light) puts it at y = 30 +
        // 26 - 1 = 55.
        gfx.fillRect(0, highlightTop + optionsCursor * lineHeight - 1, screenWidth, lineHeight - 2);

        gfx.setColor(0, 0, 0);
        gfx.drawString("OPTIONS", screenWidth / 2, 4, Graphics.TOP | Graphics.HCENTER);

        int rowY = highlightTop;
        if (soundOn) {
            gfx.drawString("Sound On", 10, rowY, Graphics.TOP | Graphics.LEFT);
        } else {
            gfx.drawString("Sound Off", 10, rowY, Graphics.TOP | Graphics.LEFT);
        }
        rowY += lineHeight;
        if (vibrateOn) {
            gfx.drawString("Vibra On", 10, rowY, Graphics.TOP | Graphics.LEFT);
        } else {
            gfx.drawString("Vibra Off", 10, rowY, Graphics.TOP | Graphics.LEFT);
        }
        rowY += lineHeight;
        if (lightOn) {
            gfx.drawString("Light On", 10, rowY, Graphics.TOP | Graphics.LEFT);
        } else {
            gfx.drawString("Light Off", 10, rowY, Graphics.TOP | Graphics.LEFT);
        }

        gfx.drawString("BACK", 2, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
        gfx.drawString("CHANGE", screenWidth - 2, screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Shows seven wrapped help lines per page, five pages in all; the clip keeps the text between
     * the title and the soft-key labels.
     */
    private void drawHelp(Graphics gfx) {
        gfx.setColor(38, 134, 255);
        gfx.fillRect(0, 0, screenWidth, screenHeight);

        gfx.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));

        gfx.setColor(0, 0, 0);
        gfx.drawString("HELP", screenWidth / 2, 4, Graphics.TOP | Graphics.HCENTER);

        int startLine = helpPage * 7;
        int lineHeight = 13;
        int endLine = 0;
        gfx.setClip(0, 18, screenWidth, (screenHeight - 18) - 12);

        // The fixed end indexes assume the wrapped help text has at least 33 lines; page 4 ends
        // there instead of at 35.
        switch (helpPage) {
            case 0:
                endLine = 7;
                break;
            case 1:
                endLine = 14;
                break;
            case 2:
                endLine = 21;
                break;
            case 3:
                endLine = 28;
                break;
            case 4:
                endLine = 33;
                break;
        }
        int lineIndex = startLine;
        int rowY = 0;
        while (lineIndex < endLine) {
            String text = (String) helpLines.elementAt(lineIndex);
            if (text != "") {
                gfx.drawString(text, 10, 18 + rowY * lineHeight, Graphics.TOP | Graphics.LEFT);
            }
            lineIndex++;
            rowY++;
        }

        gfx.setClip(0, 0, screenWidth, screenHeight);

        gfx.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        // Pages 0 to 3 offer NEXT; the last page offers BACK, and keyPressed then wraps helpPage
        // back to 0.
        if (helpPage <= 3) {
            gfx.drawString("NEXT", screenWidth - 1, screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
        } else {
            gfx.drawString("BACK", screenWidth - 1, screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
        }
        gfx.drawString("MENU", 1, screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
    }

    /**
     * Draws the current screen, into backBuffer when it exists so the whole frame reaches the
     * display in one copy at the end.
     */
    public void paint(Graphics gfx) {
        Graphics displayGraphics = gfx;
        if (backBuffer != null) {
            gfx = backBuffer.getGraphics();
        }
        switch (screenState) {
            case STATE_PROFILES_FULL:
                gfx.setColor(38, 134, 255);
                gfx.fillRect(0, 0, screenWidth, screenHeight);
                gfx.drawImage(warningImage, screenWidth / 2, 9, Graphics.TOP | Graphics.HCENTER);
                gfx.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                gfx.setColor(0, 0, 0);
                gfx.drawString("THERE ARE MORE", screenWidth / 2, 65, Graphics.TOP | Graphics.HCENTER);
                gfx.drawString("THAN 5 PLAYERS!", screenWidth / 2, 75, Graphics.TOP | Graphics.HCENTER);
                gfx.drawString("DELETE THE FIRST", screenWidth / 2, 85, Graphics.TOP | Graphics.HCENTER);
                gfx.drawString("USER PROFILE?", screenWidth / 2, 95, Graphics.TOP | Graphics.HCENTER);
                gfx.drawString("BACK", 3, screenHeight - 5, Graphics.LEFT | Graphics.BOTTOM);
                gfx.drawString("OK", screenWidth - 3, screenHeight - 5, Graphics.RIGHT | Graphics.BOTTOM);
                break;
            case STATE_MODE_SELECT:
                drawSkillSelect(gfx);
                break;
            case STATE_OPPONENT_SELECT:
                drawOpponentSelect(gfx);
                break;
            case STATE_PROFILE_EDIT:
                drawProfileEditor(gfx);
                break;
            case STATE_PROFILE_SELECT:
                drawProfileSelect(gfx);
                break;
            case STATE_GAME:
                battle.paint(gfx);
                break;

            case STATE_TITLE:
                // The first title frame drops the loader reference, since startup is over by the
                // time this state is set.
                if (loader != null) {
                    loader = null;
                }
                drawTitle(gfx);
                break;

            case STATE_MAIN_MENU:
                drawMainMenu(gfx);
                break;
            case STATE_HISCORE:
                drawHighScores(gfx);
                break;
            case STATE_SENDING:
                drawSubmitScore(gfx);
                break;
            case STATE_SENT:
                drawScoreSent(gfx);
                break;
            case STATE_HELP:
                drawHelp(gfx);
                break;
            case STATE_OPTIONS:
                drawOptions(gfx);
                break;
            case STATE_CREDITS:
                gfx.setColor(255, 255, 255);
                gfx.fillRect(0, 0, screenWidth, screenHeight);
                // On the frame that loads the logo only the texts are drawn; the logo shows from
                // the next frame on. Leaving the credits drops it again.
                if (logoImage == null) {
                    try {
                        logoImage = Image.createImage("/logo.png");
                    } catch (Exception e) {
                    }
                } else {
                    gfx.drawImage(logoImage, screenWidth / 2, 7, Graphics.TOP | Graphics.HCENTER);
                }
                TextPainter.drawText(gfx, "Copyright 2003", 39, 107, true);
                TextPainter.drawText(gfx, "acme mobile games", 30, 115, true);
                break;
            // Splash state set only by StartupLoader.run; the loader's constructor has loaded
            // logoImage before this can be drawn.
            case 445:
                gfx.setColor(255, 255, 255);
                gfx.fillRect(0, 0, screenWidth, screenHeight);
                gfx.drawImage(logoImage, screenWidth / 2, 7, Graphics.TOP | Graphics.HCENTER);
                TextPainter.drawText(gfx, "Copyright 2003", 39, 107, true);
                TextPainter.drawText(gfx, "acme mobile games", 30, 115, true);
                break;
                case STATE_LOADING:
                 drawLoading(gfx);
                 break;

            case STATE_PAUSE:                
                String pausedText = "PAUSED";
                // Centres the label with a width of six pixels per character: "PAUSED" is 36 wide,
                // so the box spans 46 pixels starting 5 pixels left of the text.
                int pauseX = screenWidth / 2 - (pausedText.length() * 6) / 2;
                int pauseY = screenHeight / 2 - 15;

                gfx.setColor(0, 107, 239);
                gfx.fillRect(pauseX - 5, pauseY - 5, (pausedText.length() * 6) + 10, 16);
                TextPainter.drawText(gfx, pausedText, pauseX, pauseY, false);
                gfx.setColor(0, 0, 0);
                gfx.drawRect(pauseX - 5, pauseY - 5, (pausedText.length() * 6) + 10, 16);
                break;
        }
        if (backBuffer != null) {
            displayGraphics.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Skill choice for a new profile: cursor 0 is NORMAL and 1 is CROSSOVER, stored as the
     * profile's mode by keyPressed. Both rows start at y = 17 + 22 + 22 = 61, 11 pixels apart.
     */
    private void drawSkillSelect(Graphics gfx) {
        gfx.setColor(38, 134, 255);
        gfx.fillRect(0, 0, screenWidth, screenHeight);  

        gfx.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
       
        gfx.setColor(0, 0, 0);
        gfx.drawString("SKILL", screenWidth / 2, 4, Graphics.TOP | Graphics.HCENTER);

        int labelsTop = 17;
        int lineGap = 11;
   
        gfx.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        int skillsTop = labelsTop + lineGap + lineGap;

        gfx.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        gfx.drawString("BACK", 2, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
        gfx.drawString("NEXT", screenWidth - 2, screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);

        int optionsTop = skillsTop + lineGap * 2;
        gfx.setColor(255, 255, 255);
        gfx.fillRect(0, optionsTop + menuCursor * lineGap, screenWidth, lineGap - 1);
        gfx.setColor(0, 0, 0);
        gfx.drawString("NORMAL", 10, optionsTop + 0 * lineGap, Graphics.LEFT | Graphics.TOP);
        gfx.drawString("CROSSOVER", 10, optionsTop + 1 * lineGap, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Lists highScores with the highlight on menuCursor - 1; rows start at y = 17 + 30 + 20 = 67
     * in 10-pixel steps. SEND is only offered when the list is not empty, which matches keyPressed
     * accepting the send key only then.
     */
    private void drawHighScores(Graphics gfx) {
        gfx.setColor(38, 134, 255);
        gfx.fillRect(0, 0, screenWidth, screenHeight);

        gfx.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));        
        gfx.setColor(0, 0, 0);
        gfx.drawString("HISCORE", screenWidth / 2, 4, Graphics.TOP | Graphics.HCENTER);

        int labelsTop = 17;
        int lineGap = 10;
        gfx.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        int rowsTop = labelsTop + lineGap + lineGap + lineGap;

        gfx.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        gfx.drawString("BACK", 2, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);

        int table2Top = rowsTop + lineGap * 2;
        if (highScores.size() > 0) {
            int index = 0;
            gfx.setColor(255, 255, 255);
            gfx.fillRect(0, table2Top + (menuCursor - 1) * lineGap, screenWidth, lineGap - 1);
            gfx.setColor(0, 0, 0);
            gfx.drawString("SEND", screenWidth - 2, screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
            Enumeration enumeration = highScores.elements();
            while (enumeration.hasMoreElements()) {
                PlayerProfile profile = (PlayerProfile) enumeration.nextElement();                String modeTag;
                if (profile.mode == 0) {
                    modeTag = " (N)";
                } else {
                    modeTag = " (C)";
                }

                // Long scores are cut like names: 12345 shows as "1234.".
                String scoreText = truncate(String.valueOf(profile.highScore), 4);
                gfx.drawString(new StringBuffer().append(scoreText).append(" ").append(profile.name).append(modeTag).toString(), 10, table2Top + index * lineGap, Graphics.LEFT | Graphics.TOP);
                index++;
            }
        } else {
            gfx.drawString("No High Scores", screenWidth / 2, table2Top, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * Uploads the highlighted high score with a request to the score service and reads the whole
     * response; the request runs inside paint, so no other frame is drawn until it ends. Success
     * moves to STATE_SENT, any exception returns to the high-score list.
     */
    private void drawSubmitScore(Graphics gfx) {
        gfx.setColor(38, 134, 255);
        gfx.fillRect(0, 0, screenWidth, screenHeight);     

        gfx.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
      
        gfx.setColor(0, 0, 0);
        gfx.drawString("Connecting..", screenWidth / 2, (screenHeight / 2) - 5, Graphics.TOP | Graphics.HCENTER);

        // the request is only made once this screen has been drawn twice
        if (animTick >= 2) {
            PlayerProfile profile = (PlayerProfile) highScores.elementAt(menuCursor - 1);            String modeTag = "";
            
            System.out.println(new StringBuffer().append("Name : ").append(profile.name).toString());
            System.out.println(new StringBuffer().append("Score : ").append(profile.highScore).toString());
            // Mode 0 is sent as easy, any other mode as normal.
            if (profile.mode == 0) {
                modeTag = "&mode=easy";
            } else {
                modeTag = "&mode=normal";
            }
            // Face parts are sent 1-based and joined by semicolons: head 0, eye 2, mouth 1 give
            // 1;3;2.
            String url = new StringBuffer().append("http://www.beatgame.example/score.php?name=").append(urlEncode(profile.name)).append("&score=").append(profile.highScore).append("&email=").append(urlEncode(profile.email)).append("&head=").append(profile.headIndex + 1).append(";").append(profile.eyeIndex + 1).append(";").append(profile.mouthIndex + 1).append(modeTag).toString();

            scoreSubmitting = true;
            StreamConnection stream = null;
            InputStream input = null;
            StringBuffer response = new StringBuffer();
            try {
                stream = (StreamConnection) Connector.open(url);
                System.out.println(new StringBuffer().append("Connecting to :").append(url).toString());
                input = stream.openInputStream();
                int ch;
                while ((ch = input.read()) != -1) {
                    response.append((char) ch);
                }
                System.out.println(response.toString());
                scoreSubmitting = false;
                screenState = STATE_SENT;
                input.close();
                stream.close();         
            } catch (Exception e) {     
                System.out.println("Error in net connection");
                // Each close has its own try, so a null or failed input stream still lets the
                // connection be closed.
                try {
                    input.close();
                } catch (Exception ex) {
                }
                try {
                    stream.close();
                } catch (Exception ex) {
                }             
                screenState = STATE_HISCORE;
            }
        } else {
            animTick++;
        }
    }

    // percent-encodes a value for use in a URL query
    private static String urlEncode(String value) {
        // String.valueOf turns a null into the text null, so a missing name or email is sent as
        // that word. Letters, digits, '-', '_' and '.' pass through; every other char becomes %
        // and two hex digits of its low eight bits, so a space becomes %20.
        String text = String.valueOf(value);
        StringBuffer encoded = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || ch == '-' || ch == '_' || ch == '.') {
                encoded.append(ch);
            } else {
                String hex = Integer.toHexString(ch & 0xFF).toUpperCase();
                encoded.append('%');
                // Bytes below 0x10 give one hex digit, so a leading zero is added: a newline (10)
                // becomes %0A.
                if (hex.length() < 2) {
                    encoded.append('0');
                }
                encoded.append(hex);
            }
        }
        return encoded.toString();
    }

    private void drawScoreSent(Graphics gfx) {
        gfx.setColor(38, 134, 255);
        gfx.fillRect(0, 0, screenWidth, screenHeight);
        gfx.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        gfx.setColor(0, 0, 0);
        gfx.drawString("SCORE SENT", screenWidth / 2, 4, Graphics.TOP | Graphics.HCENTER);
        int messageTop = 17;
        int lineGap = 11;
        gfx.drawString("Deine Highscore wurde", screenWidth / 2, messageTop, Graphics.HCENTER | Graphics.TOP);
        messageTop += lineGap;
        gfx.drawString("gesendet. Du kannst", screenWidth / 2, messageTop, Graphics.HCENTER | Graphics.TOP);
        messageTop += lineGap;
        gfx.drawString("jetzt deinen Rang auf", screenWidth / 2, messageTop, Graphics.HCENTER | Graphics.TOP);
        messageTop += lineGap;
        gfx.drawString("www.beatgame.example checken", screenWidth / 2, messageTop, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Each '~' closes one part; characters after the last '~' are not added, so "a~b~c" gives a
     * and b.
     */
    public static Vector splitOnTilde(String text) {  
        char[] chars = text.toCharArray();
        String current = "";
        Vector parts = new Vector();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '~') {
                parts.addElement(current);
                current = "";
            } else {
                current = new StringBuffer().append(current).append(chars[i]).toString();
            }
        }
        return parts;
    }

    /**
     * Greedy word wrap: each line ends at the last space within maxLength characters, leading
     * spaces of a line are skipped, and the rest is added as the last line. A word longer than
     * maxLength runs to the next space after the limit. With "ab cd ef" and 5: the last space at
     * or before index 5 is at 5, giving "ab cd", then the remaining "ef" is short enough and ends
     * the list.
     */
    public static Vector wrapText(String text, int maxLength, String word, boolean unused) {
        Vector lines = new Vector();
        int length = text.length();
        int start = 0;
        while (length - start > maxLength) {
            if (text.charAt(start) == ' ') {
                start++;
                continue;
            }
            int space = text.lastIndexOf(' ', start + maxLength);
            if (space >= start) {
                lines.addElement(text.substring(start, space));
                start = space + 1;
                continue;
            }
            // No space inside the window: the line runs to the next space after it, or, when none
            // is left, the loop stops and the whole tail becomes the last line.
            space = text.indexOf(' ', start + maxLength);
            if (space >= 0) {
                lines.addElement(text.substring(start, space));
                start = space + 1;
                continue;
            }
            break;
        }
        lines.addElement(text.substring(start));
        return lines;
    }

    /**
     * The loop runs while len <= width, so the result has at least width+1 digits. For example,
     * padNumber(7, 2) gives "007".
     */
    public String padNumber(int value, int width) {
        String text = Integer.toString(value);
        
        for (int len = text.length(); len <= width; len++) {
            text = new StringBuffer().append("0").append(text).toString();
        }
        return text;
    }

    /**
     * Entry point of the profile list; with no stored profiles the cursor goes straight to the
     * new-profile row 6.
     */
    public void openProfileSelect() {
        currentProfile = null;
        currentOpponent = null;
        screenState = STATE_PROFILE_SELECT;
        if (profiles.size() <= 0) {
            menuCursor = 6;
        }

        try {
            if (profileSelectBg == null) {
                profileSelectBg = Image.createImage("/menu/sel_player.png");
            }
        } catch (Exception e) {
            System.out.println("Error loadin select profile image..");
        }
    }
   
    /**
     * The default name counts the stored profiles, so with three stored the new one is named
     * Player4.
     */
    private void openProfileCreate() {
        screenState = STATE_PROFILE_EDIT;
        newProfile = null;
        newProfile = new PlayerProfile(new StringBuffer().append("Player").append(profiles.size() + 1).toString(), "player@player.com", 0, 0, 0);
        
       
        try {
            profileEditBg = Image.createImage("/edit_prof/bg.png");
            redArrowImage = Image.createImage("/edit_prof/red_arrow.png");
        } catch (Exception e) {
            System.out.println("Error loadin select profile image..");
        }
    }
    
    /**
     * Besides loading the grid images, this resets the cursor to the first cell and switches to
     * opponent selection, so callers must fill opponents for the level before the next frame.
     */
    public void loadOpponentImages() {
        menuCursor = 0;
        currentOpponent = null;
        screenState = STATE_OPPONENT_SELECT;
       
        try {
            oppSelectBg = Image.createImage("/opp_sel/bg.png");
            disabledGridImage = Image.createImage("/opp_sel/disable_grid.png");
            redFrameImage = Image.createImage("/opp_sel/red_frame.png");
            tickMarkImage = Image.createImage("/opp_sel/tick_mark.png");
            trainerInfoImage = Image.createImage("/opp_sel/trainer_info.png");
            levelIndicatorImage = Image.createImage("/opp_sel/l_indikator.png");
        } catch (Exception e) {
            System.out.println("Error loadin opponent selection images..");
        }
       
    }   
    
    /**
     * The battle round starts and the state switches before the battle images are loaded. The
     * music change is inside the try, so a failed image load also skips it.
     */
    private void startGame() {
        battle.startRound();
        screenState = STATE_GAME;
       
        try {
            mainBgTop = Image.createImage("/main/bg_top.png");
            textBubbleImage = Image.createImage("/main/text_bubble.png");
            clockImage = Image.createImage("/main/clock.png");
            bonusImage = Image.createImage("/main/bonus.png");
            lightSpotImage = Image.createImage("/main/light_spot.png");
            trainerShowImage = Image.createImage("/main/trainer_show_no.png");
            lightImage = Image.createImage("/main/light.png");
            bgAnimImage = Image.createImage("/main/bg_ani1.png");
            playerFrameImages[0] = Image.createImage("/main/player_images/nomove_frame1.png");
            playerFrameImages[1] = Image.createImage("/main/player_images/nomove_frame2.png");
            playerFrameImages[2] = Image.createImage("/main/player_images/key1_frame1.png");
            playerFrameImages[3] = Image.createImage("/main/player_images/key1_frame2.png");
            playerFrameImages[4] = Image.createImage("/main/player_images/key3_frame1.png");
            playerFrameImages[5] = Image.createImage("/main/player_images/key3_frame2.png");
            playerFrameImages[6] = Image.createImage("/main/player_images/key7_frame1.png");
            playerFrameImages[7] = Image.createImage("/main/player_images/key7_frame2.png");
            playerFrameImages[8] = Image.createImage("/main/player_images/key9_frame1.png");
            playerFrameImages[9] = Image.createImage("/main/player_images/key9_frame2.png");
            soundManager.nextMusic();
 

        } catch (Exception e) {
            
            System.out.println("Error loadin main games images..");
        }

    }
    
    /**
     * Each reference is dropped with its own gc call, giving the VM a chance to reclaim each image
     * before the next is released.
     */
    public void unloadMainImages() {
        mainBgTop = null;
        System.gc();
        textBubbleImage = null;
        System.gc();
        bgAnimImage = null;
        System.gc();
        clockImage = null;
        System.gc();
        bonusImage = null;
        System.gc();
        lightSpotImage = null;
        System.gc();
        trainerShowImage = null;
        System.gc();
        lightImage = null;
        System.gc();
        for (int i = 0; i < playerFrameImages.length; i++) {
            playerFrameImages[i] = null;
            System.gc();
        }
        shortBuffer = null;
        System.gc();
    }    
    
    /**
     * Rebuilds the six opponents of the current level. Level 0 leaves all slots null;
     * drawOpponentSelect and the trainer choice do not read them there.
     */
    public void setupOpponents() {     
        for (int i = 0; i < opponents.length; i++) {
            opponents[i] = null;
            System.gc();
        }
        switch (levelIndex) {
            case 0:
                break;
            case 1:
                opponents[0] = new PlayerProfile("SUPER GREK", " ", 1, 1, 3);
                opponents[1] = new PlayerProfile("SNUFFNIX", " ", 0, 0, 2);
                opponents[2] = new PlayerProfile("DANG SNAP", " ", 3, 2, 3);
                opponents[3] = new PlayerProfile("MC BOJ AK", " ", 3, 2, 0);
                opponents[4] = new PlayerProfile("DEL ORENZ", " ", 1, 0, 1);
                opponents[5] = new PlayerProfile("P-TONEZ", " ", 0, 0, 0);
                break;
            case 2:
                opponents[0] = new PlayerProfile("MC SNORKEL", " ", 0, 1, 2);
                opponents[1] = new PlayerProfile("MISTA WEE", " ", 1, 0, 0);
                opponents[2] = new PlayerProfile("FLAVA FEELA", " ", 4, 1, 2);
                opponents[3] = new PlayerProfile("GRAND ERIC", " ", 3, 2, 1);
                opponents[4] = new PlayerProfile("PREACHA GUY", " ", 2, 2, 0);
                opponents[5] = new PlayerProfile("BIG PUULY", " ", 0, 0, 1);
                break;
            case 3:
                opponents[0] = new PlayerProfile("LIZDOZE", " ", 2, 2, 2);
                opponents[1] = new PlayerProfile("RUN JAMIL", " ", 4, 2, 1);
                opponents[2] = new PlayerProfile("PHAT-DIZ", " ", 2, 2, 3);
                opponents[3] = new PlayerProfile("HOT MELCOM", " ", 4, 2, 3);
                opponents[4] = new PlayerProfile("BN-ZIN", " ", 2, 2, 2);
                opponents[5] = new PlayerProfile("ROYAL YO", " ", 4, 2, 2);
                break;
        }
      
       
    }

    public void unloadOpponentImages() {
        oppSelectBg = null;
        System.gc();
        disabledGridImage = null;
        System.gc();
        redFrameImage = null;
        System.gc();
        tickMarkImage = null;
        System.gc();
        trainerInfoImage = null;
        System.gc();
        levelIndicatorImage = null;
        System.gc();
    }

    /**
     * Called after a battle. It saves the result for the chosen opponent. If all six opponents of
     * this level are beaten, it either unlocks the next level or, on level 3, sets the ending by
     * mode (1 for mode 0, 2 otherwise). If some are left, the cursor moves on to the next
     * opponent, wrapping from 5 to 0. It returns at once when isLevelUnlocked returns false for the
     * current level.
     */
    public void advanceLevel() {
        if (saveStore.isLevelUnlocked(levelIndex) == false) {
            return;
        }
        saveStore.saveLevel(levelIndex - 1, pendingSelection, false);
        boolean allBeaten = true;
        for (int i = 0; i < 6; i++) {
            // The scan stops at the first opponent still marked -1.
            if (opponentBeaten[levelIndex - 1][i] == -1) {
                allBeaten = false;
                break;
            }
        }
        // Unlocking saves the flag for the next level, raises levelIndex, which cannot pass 3, and
        // puts the cursor on the first cell.
        if (allBeaten && levelIndex != 3) {
            saveStore.saveLevel(levelIndex, -1, true);
            menuCursor = 0;
            levelIndex++;
            if (levelIndex > 3) {
                levelIndex = 3;
            }
        } else if (allBeaten && levelIndex == 3) {
            if (currentProfile.mode == 0) {
                battle.endingType = 1;
            } else {
                battle.endingType = 2;
            }
        } else if (allBeaten == false) {
            // Example: after beating opponent 5 with others left, the cursor wraps to 0.
            menuCursor = pendingSelection + 1;
            if (menuCursor > 5) {
                menuCursor = 0;
            }
        }
    } 

    /**
     * Dispatches a key by screenState. Outside battle a second press before release is ignored.
     * Across these screens -6 takes the path labelled BACK and -7 the one labelled OK, NEXT or
     * CHANGE.
     */
    protected void keyPressed(int keyCode) {
        if (keyHeld != 0 && screenState != STATE_GAME) {
            return;
        }
        keyHeld = 1;
        switch (screenState) {
            case STATE_PROFILES_FULL:
                if (keyCode == -7) {
                    // Both keys drop the warning image before leaving the dialog; OK goes on to
                    // the profile editor, BACK returns to the profile list, reloading its
                    // background if it was dropped.
                    warningImage = null;
                    System.gc();
                    openProfileCreate();
                } else if (keyCode == -6) {
                    warningImage = null;
                    System.gc();
                    try {
                        if (profileSelectBg == null) {
                            profileSelectBg = Image.createImage("/menu/sel_player.png");
                        }
                    } catch (Exception e) {
                        
                    }
                   
                    screenState = STATE_PROFILE_SELECT;
                }

                break;
            case STATE_MODE_SELECT:
                if (keyCode == -6) {
                    screenState = STATE_PROFILE_EDIT;
                    // The editor images were dropped when leaving the editor, so going back
                    // reloads them.
                    try {
                        profileEditBg = Image.createImage("/edit_prof/bg.png");
                        redArrowImage = Image.createImage("/edit_prof/red_arrow.png");
                    } catch (Exception e) {
                        System.out.println("Error loadin select profile image..");
                    }
                } else if (keyCode == -7) {
                    // Saves the new profile with its mode, reloads profiles and level flags, then
                    // opens opponent selection, which resets the cursor to 0 again.
                    currentProfile.mode = (byte) menuCursor;
                    System.out.println(new StringBuffer().append("Mode : ").append(currentProfile.mode).toString());
                    saveStore.saveProfile(currentProfile);
                    saveStore.loadProfiles();
                    menuCursor = 1;
                    saveStore.loadLevels();
                    loadOpponentImages();
                } else if (keyCode == upKey || keyCode == KEY_NUM2 || keyCode == -1) {
                    // Two rows only, so both directions wrap between 0 and 1.
                    menuCursor--;
                    if (menuCursor < 0) {
                        menuCursor = 1;
                    }
                } else if (keyCode == downKey || keyCode == KEY_NUM8 || keyCode == -2) {
                    menuCursor++;
                    if (menuCursor > 1) {
                        menuCursor = 0;
                    }
                }
                break;
            case STATE_OPPONENT_SELECT:
                if (keyCode == -6) {
                    unloadOpponentImages();
                    menuCursor = 1;

                    screenState = STATE_MAIN_MENU;
                } else if (keyCode == -7) {
                    // Level 0 always starts a trainer battle against a fixed opponent with the
                    // score reset.
                    switch (levelIndex) {
                        case 0:
                            currentOpponent = new PlayerProfile("TRAINER", " ", 4, 2, 3);
                            pendingSelection = menuCursor;
                            GameScreen.score = 0;
                            break;
                        case 1:
                        case 2:
                        case 3:
                            pendingSelection = menuCursor;
                            // pendingSelection and currentOpponent are set before the check below,
                            // so a refused choice leaves them pointing at that opponent while the
                            // grid stays open.
                            currentOpponent = opponents[menuCursor];

                            // beaten opponents and locked levels cannot be chosen
                            if (opponentBeaten[levelIndex - 1][menuCursor] == 1 || saveStore.isLevelUnlocked(levelIndex) == false) {
                                return;
                            }
                            System.out.println(new StringBuffer().append("Player selected id : ").append(selectedPlayerId).toString());
                            GameScreen.score = 0;
                            // The score is cleared and then loaded for the profile, and the loaded
                            // value also becomes the running total.
                            saveStore.loadScore(selectedPlayerId);
                            GameScreen.totalScore = GameScreen.score;
                            break;
                    }
                    unloadOpponentImages();                                     
                    startGame();
                } else if (keyCode == KEY_NUM1) {        
                    // Keys 1 and 3 step through levels 0 to 3 with wrap-around and rebuild the
                    // opponents; the grid cursor keeps its cell.
                    levelIndex--;
                    if (levelIndex < 0) {
                        levelIndex = 3;
                    }
                    setupOpponents();
                } else if (keyCode == KEY_NUM3) {  
                    levelIndex++;
                    if (levelIndex > 3) {
                        levelIndex = 0;
                    }
                    setupOpponents();
                } else if (keyCode == KEY_NUM4 || keyCode == leftKey) {    
                    menuCursor--;
                    if (menuCursor < 0) {
                        menuCursor = 5;
                    }
                } else if (keyCode == KEY_NUM6 || keyCode == rightKey) {
                    menuCursor++;
                    if (menuCursor > 5) {
                        menuCursor = 0;
                    }
                } else if (keyCode == KEY_NUM2 || keyCode == upKey) {  
                    // Vertical moves jump a row of three and stay put at the grid edge: cell 1 up
                    // gives -2, which is moved back to 1; cell 4 down gives 7, which goes back to
                    // 4.
                    menuCursor -= 3;
                    if (menuCursor < 0) {
                        menuCursor += 3;
                    }
                } else if (keyCode == KEY_NUM8 || keyCode == downKey) {
                    menuCursor += 3;
                    if (menuCursor > 5) {
                        menuCursor -= 3;
                    }
                }
                break;
            case STATE_PROFILE_EDIT:
              
                lastKeyCode = keyCode;  
                // Back drops the editor images and discards the new profile's edits by returning
                // to the main menu.
                if (keyCode == -6) {                   
                    profileEditBg = null;
                    System.gc();
                    redArrowImage = null;
                    System.gc();
                    menuCursor = 1;
                    screenState = STATE_MAIN_MENU;
                } else if (keyCode == -7) {
                    // Confirming keeps newProfile as the current profile; it is only saved after a
                    // skill is chosen on the next screen.
                    currentProfile = newProfile;
                    profileEditBg = null;
                    System.gc();
                    redArrowImage = null;
                    System.gc();
                    menuCursor = 0;
                    screenState = STATE_MODE_SELECT;
                } else if (keyCode == KEY_NUM1) {           
                    animTick = 0;
                    // Each part index wraps within its image array: head 0 down becomes 4, since
                    // five heads are loaded.
                    newProfile.headIndex--;
                    if (newProfile.headIndex < 0) {
                        newProfile.headIndex = headImages.length - 1;
                    }
                } else if (keyCode == KEY_NUM3) {    
                    animTick = 0;
                    newProfile.headIndex++;
                    if (newProfile.headIndex >= headImages.length) {
                        newProfile.headIndex = 0;
                    }
                } else if (keyCode == KEY_NUM4) {    
                    animTick = 0;
                    newProfile.eyeIndex--;
                    if (newProfile.eyeIndex < 0) {
                        newProfile.eyeIndex = eyeImages.length - 1;
                    }
                } else if (keyCode == KEY_NUM6) {   
                    animTick = 0;
                    newProfile.eyeIndex++;
                    if (newProfile.eyeIndex >= eyeImages.length) {
                        newProfile.eyeIndex = 0;
                    }
                } else if (keyCode == KEY_NUM7) {  
                    animTick = 0;
                    newProfile.mouthIndex--;
                    if (newProfile.mouthIndex < 0) {
                        newProfile.mouthIndex = mouthImages.length - 1;
                    }
                } else if (keyCode == KEY_NUM9) {
                
                    animTick = 0;
                    newProfile.mouthIndex++;
                    if (newProfile.mouthIndex >= mouthImages.length) {
                        newProfile.mouthIndex = 0;
                    }
                } else if (keyCode == KEY_NUM2) {    
                    
                    // The 2 key hands name editing to the midlet's editor screen.
                    midlet.fieldMode = GameMidlet.MODE_NAME;
                    midlet.showEditor(true);
                } else if (keyCode == KEY_NUM8) {
                    // The 8 key opens the same editor for the email field.
                    midlet.fieldMode = GameMidlet.MODE_EMAIL;
                    midlet.showEditor(false);
                }
                break;
            case STATE_PROFILE_SELECT:
                // Up from the new-profile row 6 jumps to the last profile, and up from row 1 wraps
                // to 6. With no profiles the cursor stays on 6.
                if (keyCode == -1 || keyCode == KEY_NUM2 || keyCode == upKey) {
                    if (profiles.size() <= 0) {
                        menuCursor = 6;
                        return;
                    }
                    if (menuCursor == 6) {
                        menuCursor = profiles.size();
                        return;
                    }
                    menuCursor--;
                    if (menuCursor < 1) {
                        menuCursor = 6;
                    }
                } else if (keyCode == -2 || keyCode == KEY_NUM8 || keyCode == downKey) {
                    if (profiles.size() <= 0) {
                        menuCursor = 6;
                        return;
                    }
                    // Down past the last profile jumps to row 6, and down from 6 wraps to 1: with
                    // three profiles, 3 goes to 6, then 6 goes to 1.
                    menuCursor++;
                    if (menuCursor > 6) {
                        menuCursor = 1;
                        return;
                    }
                    if (menuCursor > profiles.size()) {
                        menuCursor = 6;
                    }
                } else if (keyCode == -7) {
                    profileSelectBg = null;
                    System.gc();
                    switch (menuCursor) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            // Profile rows are numbered from 1 on screen, but stored and saved
                            // from 0. saveStore.selectedProfile keeps the 1-based row.
                            selectedPlayerId = menuCursor - 1;
                            currentProfile = (PlayerProfile) profiles.elementAt(menuCursor - 1);
                      
                            saveStore.selectedProfile = menuCursor;
                            saveStore.loadLevels();
                           
                            loadOpponentImages();
                            GameScreen.score = 0;
                            
                            saveStore.loadScore(selectedPlayerId);
                            
                            // start at the last level that has been unlocked
                            levelIndex = 1;
                            // Example: with levelCleared {true, false, false}, level 1 passes,
                            // level 2 fails and steps back, so play starts on level 1. With no
                            // flags set this ends on 0, the trainer; with all set the loop ends at
                            // 4, clamped below to 3.
                            while (levelIndex <= 3) {
                                if (levelCleared[levelIndex - 1] == false) {
                                    levelIndex--;
                                    break;
                                }
                                levelIndex++;
                            }
                            if (levelIndex > 3) {
                                levelIndex = 3;
                            }
                            
                            setupOpponents();
                            System.out.println(new StringBuffer().append("Player selected id : ").append(selectedPlayerId).toString());

                            break;
                        case 6:
                            // Five stored profiles fill every row, so a new one first needs the
                            // full-list dialog.
                            if (profiles.size() == 5) {
                                try {
                                    warningImage = Image.createImage("/edit_prof/warning.png");
                                } catch (Exception e) {
                                }
                                screenState = STATE_PROFILES_FULL;
                                levelIndex = 0;
                                break;
                            }
                            openProfileCreate();
                            levelIndex = 0;
                            break;
                        default:
                            break;
                    }
                    animTick = 0;
                } else if (keyCode == -6) {        
                
                    profileSelectBg = null;
                    System.gc();
                    menuCursor = 1;
                    animTick = 0;
                    screenState = STATE_MAIN_MENU;
                }
                break;
            case STATE_GAME:
                battle.onKeyPressed(keyCode);
                break;
            case STATE_TITLE:
                menuCursor = 1;
                screenState = STATE_MAIN_MENU;                 
                titleImage = null;
                System.gc();
                break;
            case STATE_MAIN_MENU:
                // Main menu rows 1 to 6 wrap in both directions; OK opens profiles, high scores,
                // options, help, credits, or quits.
                if ((keyCode == downKey) || (keyCode == KEY_NUM8) || (keyCode == -2)) {
                    menuCursor++;
                    if (menuCursor > 6) {
                        menuCursor = 1;
                    }                  
                } else if ((keyCode == upKey) || (keyCode == KEY_NUM2) || (keyCode == -1)) {
                    menuCursor--;
                    if (menuCursor < 1) {
                        menuCursor = 6;
                    }                   
                } else if (keyCode == -7) {
                    switch (menuCursor) {
                        case 1:   
                   
                            openProfileSelect();
                            break;
                        case 2:
                            // The list is read from storage on each entry, and the cursor starts
                            // on its first row.
                            saveStore.loadHighScores();
                            menuCursor = 1;
                            screenState = STATE_HISCORE;
                            break;
                        case 3:
                            optionsCursor = 0;
                            screenState = STATE_OPTIONS;
                            break;
                        case 4:
                            helpPage = 0;
                            screenState = STATE_HELP;
                            break;
                        case 5:
                            screenState = STATE_CREDITS;
                            break;
                        case 6:
                            midlet.quit();
                            break;
                    }
                }
                break;
            case STATE_HISCORE:
                if (keyCode == -6) {
                    menuCursor = 1;
                    screenState = STATE_MAIN_MENU;
                } else if (keyCode == -7 && highScores.size() > 0) {
                    animTick = 0;
                    screenState = STATE_SENDING;
                } else if (keyCode != -7) {
                    // The cursor wraps over the list length; with an empty list down leaves it at
                    // 1 and up at 0.
                    if ((keyCode == KEY_NUM2) || (keyCode == upKey)) {
                        menuCursor--;
                        if (menuCursor < 1) {
                            menuCursor = highScores.size();
                        }
                    } else if ((keyCode == KEY_NUM8) || (keyCode == downKey)) {
                        menuCursor++;
                        if (menuCursor > highScores.size()) {
                            menuCursor = 1;
                        }
                    }
                }
                break;
            case STATE_SENDING:
                // Any key during the upload screen restarts the two-frame wait, delaying the
                // request if it has not begun.
                animTick = 0;
                break;
            case STATE_SENT:
                menuCursor = 1;
                screenState = STATE_HISCORE;
                break;
            case STATE_HELP:
                if (keyCode == -6) {
                    menuCursor = 1;
                    screenState = STATE_MAIN_MENU;
                    helpPage = 0;
                } else if (keyCode == -7) {
                    if (helpPage <= 3) {
                        helpPage++;
                    } else if (helpPage > 3) {
                        helpPage = 0;
                    }
                }
                break;
            case STATE_OPTIONS:
                // Three option rows, 0 to 2, wrapping in both directions.
                if ((keyCode == KEY_NUM2) || (keyCode == upKey)) {
                    optionsCursor--;
                    if (optionsCursor < 0) {
                        optionsCursor = 2;
                    }
                } else if ((keyCode == KEY_NUM8) || (keyCode == downKey)) {
                    optionsCursor++;
                    if (optionsCursor > 2) {
                        optionsCursor = 0;
                    }
                } else if (keyCode == -6) {
                    menuCursor = 1;
                    screenState = STATE_MAIN_MENU;
                } else if (keyCode == -7) {
                    switch (optionsCursor) {
                        case 0:
                            soundOn = !soundOn;
                            if (soundOn) {
                                // saveSetting gets 1 for on or 0 for off plus the option row
                                // number, the same numbers StartupLoader passes to loadSettings.
                                saveStore.saveSetting(1, (byte) 0);
                            } else {
                                saveStore.saveSetting(0, (byte) 0);
                            }
                            break;
                        case 1:
                            vibrateOn = !vibrateOn;
                            if (vibrateOn) {
                                saveStore.saveSetting(1, (byte) 1);
                            } else {
                                saveStore.saveSetting(0, (byte) 1);
                            }
                            break;
                        case 2:
                            lightOn = !lightOn;
                            if (lightOn) {
                                saveStore.saveSetting(1, (byte) 2);
                            } else {
                                saveStore.saveSetting(0, (byte) 2);
                            }
                            break;
                    }
                }
                break;
            case STATE_CREDITS:
                logoImage = null;
                System.gc();
                menuCursor = 1;
                screenState = STATE_MAIN_MENU;
                break;
            case STATE_PAUSE:
            if (keyCode == KEY_POUND) {
                    // On entering pause, stateStartTime is expected to hold the elapsed time.
                    // Subtracting it from the current time rebuilds a start time, so the battle
                    // clock continues from where it stopped. Only the # key leaves the pause.
                    battle.stateStartTime = System.currentTimeMillis() - battle.stateStartTime;
                    screenState = STATE_GAME;
                }
                break;
        }        
    }

    /**
     * Repeats are only passed on during battle, where keyPressed does not check keyHeld, so a held
     * key repeats battle input but not menu moves.
     */
    protected void keyRepeated(int keyCode) {
        if (screenState == STATE_GAME) {
            keyPressed(keyCode);
        }
    }
 
    protected void keyReleased(int keyCode) {
        // Clearing keyHeld on release is what lets the next menu press through.
        if (keyHeld == 1) {
            keyHeld = 0;
        }
        if (screenState == STATE_GAME) {
        }
    }
    
    /**
     * Startup sequence, run once on its own thread: splash, loading screen, resource and storage
     * setup, then the title and the frame thread. As an inner class it uses the canvas's fields
     * and methods directly.
     */
    class StartupLoader implements Runnable {

        Thread thread;
        BattleCanvas canvas;

        public StartupLoader(BattleCanvas c) {
            canvas = c;
            try {
                // The logo is loaded here, before the thread starts, because the splash state
                // drawn first needs it; the small font image is loaded here too.
                canvas.logoImage = Image.createImage("/logo.png");
                smallFontImage = Image.createImage("/font_3_5.png");
            } catch (Exception e) {
            }
            thread = new Thread(this);
            thread.start();
        }

        public void run() {
            screenState = 445;
            canvas.repaint();
            canvas.serviceRepaints();
            try {
                // The splash stays up for three seconds; an interrupt just shortens it.
                Thread.sleep(3000L);
            } catch (InterruptedException e) {
            }
            screenState = STATE_LOADING;
            canvas.repaint();
            canvas.serviceRepaints();
            canvas.logoImage = null;
            System.gc();
            // Images load before the managers are created, so the loading bar moves while the
            // slower work is still ahead.
            loadImages();
            System.gc();
            soundManager = new SoundManager(midlet);
            saveStore = new SaveManager(canvas);
            canvas.loadHelpText();
            // Reads the three option flags in the order of the options rows: sound, vibration,
            // light.
            saveStore.loadSettings((byte) 0);
            saveStore.loadSettings((byte) 1);
            saveStore.loadSettings((byte) 2);
            saveStore.loadProfiles();           
            // The title is set only after profiles and settings are read, so no menu handler can
            // reach saveStore or soundManager before they exist.
            BattleCanvas.screenState = STATE_TITLE;
            // The frame loop starts last; until now only the explicit repaint and serviceRepaints
            // calls drew anything.
            gameThread = new Thread(canvas);
            gameThread.start();
            
        }
    }
}
