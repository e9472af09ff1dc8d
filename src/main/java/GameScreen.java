/*
 * Runs one dance battle as a per-frame state machine. Each paint clears the screen and draws the
 * HUD, calls the handler for the static state, then draws the countdown clock over it. startRound
 * loads the level's rules and opens with the instructions bubble. The right actor then shows
 * stepCount moves, the spotlight sweeps left, and the player repeats the moves on the keypad while
 * a timer runs. Correct keys go through finishRound, and each finished round goes through the
 * arc-based score tally. After the last round, lives become points and the ending plays; a wrong
 * key or a timeout leads to game over, and onKeyPressed handles pausing and leaving both end
 * screens.
 */
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameScreen {
    public BattleCanvas game;
    /**
     * The numeric values are not in flow order: STATE_SWEEP_RIGHT is 6 yet follows the tally at 5,
     * and STATE_INSTRUCTIONS, at 9, is the first phase of a battle.
     */
    public static final byte STATE_SHOW_MOVE = 0;
    public static final byte STATE_SHOW_SEQUENCE = 1;
    public static final byte STATE_SWEEP_LEFT = 2;
    public static final byte STATE_SWEEP_RIGHT = 6;
    public static final byte STATE_CHECK_ROUND = 3;
    public static final byte STATE_PLAYER_TURN = 4;
    public static final byte STATE_ROUND_END = 5;
    public static final byte STATE_ENDING = 7;
    public static final byte STATE_GAME_OVER = 8;
    public static final byte STATE_INSTRUCTIONS = 9;
    /**
     * Static, so the phase survives across screen objects; paint() dispatches on it.
     */
    public static byte state = 0;
    /**
     * Static, so both carry across battles. score is the battle total shown in the HUD and saved
     * after a non-training ending; in this class totalScore changes only by the 15-point penalties
     * and is saved on game over when positive.
     */
    public static int score = 0;
    public static int totalScore = 0;
    /**
     * Per-level rules written by startRound: rounds per battle, moves per round, spare lives, the
     * pause after each shown move, and the time allowed for one player turn.
     */
    byte roundCount = 0;
    byte stepCount = 0;
    byte livesLeft = 0;
    int delayMs = 0;
    /**
     * Time when the right actor's current pose finished; advanceShow waits delayMs from here
     * before the next move.
     */
    long sequenceStartTime = 0;
    byte speedLevel = 0;
    Actor leftPlayer;
    Actor rightPlayer;
    int timeLimitMs = 0;
    /**
     * Start of the instructions bubble or of the timed player turn. During a pause it holds the
     * elapsed milliseconds instead of a timestamp.
     */
    long stateStartTime = 0;
    /**
     * True only while the player's turn clock counts down; the overlay then derives arcStep from
     * elapsed time instead of redrawing the stored step.
     */
    boolean timing = false;
    /**
     * One entry is chosen at random for the bubble before a non-training battle; '~' marks each
     * line break.
     */
    String [] lyrics = {"Realer than real~faker than fake~you take the piece~I take the cake~",
    "Show what you do~Make a break~make a move~",
    "Your game better be tight~step into the spotlight~then go cry all night~",
    "I pull my stunts to burn~you got a lot to learn~",
    "We are in here for the fame~I rock: you bath in shame~",
    "No need to diss you~props aint for free~you are meetin your master~you are jammin with me~",
    "You come here to battle~you must be a fool~fresh as can be~I am: definition of cool~",
    "Show em what you got~i am dope~you are not~",
    "Before we even~start the competition~your shorty watches~me; wishin~",
    "Sometimes I wonder~how keep from going under~"
    };
    /**
     * Left x of the moving spotlight, and the x at which its sweep stops.
     */
    int sweepX;
    int targetX;
    /**
     * Shared by the tally, game over and the ending, each of which resets it when entered; frame
     * counts pace those screens rather than wall time.
     */
    byte frameCounter = 0;
    /**
     * Counts ending frames up to 11; keys on the ending screen are ignored until it reaches 10.
     */
    byte flashCounter = 0;
    /**
     * Last clock eighth drawn, from 0 to 7, or -1 for none. The tally resumes from this value, so
     * an earlier finish earns more.
     */
    byte arcStep = 0;
    /**
     * 0 while the round tally runs, 1 while lives are being converted after the last round.
     */
    byte phase = 0;
    Vector promptLines = new Vector();
    public byte endingType = 0;

    public GameScreen(BattleCanvas ctx) {
        game = ctx;
        leftPlayer = new Actor(this, 37, 73);
        rightPlayer = new Actor(this, 94, 73);
    }

    /**
     * Levels 0 to 2 raise the move count while cutting the show pause: 3, 4 and 5 moves with
     * pauses of 1500, 1000 and 500 ms. The turn limit also changes per level: 14000, 7000 and 8000
     * ms. Any other level index leaves the previous values in place.
     */
    public void startRound() {
        switch (BattleCanvas.levelIndex) {
            case 0:
                roundCount = 3;
                stepCount = 3;
                livesLeft = 3;
                delayMs = 1500;
                timeLimitMs = 14000;
                break;

            case 1:
                roundCount = 3;
                stepCount = 4;
                livesLeft = 3;
                delayMs = 1000;
                timeLimitMs = 7000;
                break;

            case 2:
                roundCount = 3;
                stepCount = 5;
                livesLeft = 3;
                delayMs = 500;
                timeLimitMs = 8000;
                break;

            case 3:
                roundCount = 3;
                // On level 3, the opponent chosen by menuCursor sets the length: 0 to 2 give 6
                // moves, 3 to 5 give 7; any other cursor keeps the old stepCount.
                if (BattleCanvas.menuCursor >= 0 && BattleCanvas.menuCursor <= 2) {
                    stepCount = 6;
                } else if (BattleCanvas.menuCursor >= 3 && BattleCanvas.menuCursor <= 5) {
                    stepCount = 7;
                }
                livesLeft = 3;
                // With no pause, advanceShow moves to the next move on the first frame after a
                // pose ends.
                delayMs = 0;
                timeLimitMs = 9000;
                break;
        }
        // Starts the 8-second instruction bubble measured by drawInstructions.
        this.stateStartTime = System.currentTimeMillis();
        Random prng = new Random();
        // nextInt is bounded by the length, so any lyric line may be chosen; each line becomes
        // its bubble rows by splitting on '~'.
        this.promptLines = BattleCanvas.splitOnTilde(this.lyrics[prng.nextInt(this.lyrics.length)]);
        // Resets both actors before the right one deals moves to the left one. Clearing timing and
        // setting arcStep to -1 leaves the clock empty until the player's turn.
        state = STATE_INSTRUCTIONS;
        leftPlayer.reset();
        rightPlayer.reset();
        rightPlayer.assignMoves(leftPlayer);
        timing = false;
        arcStep = -1;
        phase = 0;
    }

    /**
     * Fills the whole screen first, so every frame starts clean. The ending draws its own
     * background and needs only that fill.
     */
    private void drawHud(Graphics g) {
        g.setColor(0x30, 0x3a, 0x6d);
        g.fillRect(0, 0, BattleCanvas.screenWidth, BattleCanvas.screenHeight);
        if (state == STATE_ENDING) {
            return;
        }
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        g.drawImage(BattleCanvas.bgAnimImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        // The same background is drawn again from mid-screen, flipped horizontally, to mirror the
        // left half.
        dg.drawImage(BattleCanvas.bgAnimImage, BattleCanvas.screenWidth / 2, 0, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
        g.drawImage(BattleCanvas.mainBgTop, 58, 2, Graphics.LEFT | Graphics.TOP);
        String scoreText = this.game.padNumber(score, 3);
        // Centres the text assuming 7 pixels per character, for example 3 characters start 7 * 3 /
        // 2 = 10 pixels left of centre.
        TextPainter.drawScoreText(g, scoreText, BattleCanvas.screenWidth / 2 - 7 * scoreText.length() / 2, 119);
        scoreText = this.game.padNumber(this.game.currentProfile.points, 8);
        TextPainter.drawText(g, scoreText, 4, 4, false);
        scoreText = this.game.padNumber(this.game.currentOpponent.points, 7);
        TextPainter.drawText(g, scoreText, 78, 4, false);
        int avatarX = 2;
        int avatarY = BattleCanvas.screenHeight - 2 - BattleCanvas.frameImage.getHeight();
        g.drawImage(BattleCanvas.frameImage, avatarX, avatarY, Graphics.LEFT | Graphics.TOP);
        g.drawImage(BattleCanvas.headImages[this.game.currentProfile.headIndex], avatarX + 2, avatarY + 2, Graphics.LEFT | Graphics.TOP);
        g.drawImage(BattleCanvas.mouthImages[this.game.currentProfile.mouthIndex], avatarX + 2, avatarY + 2, Graphics.LEFT | Graphics.TOP);
        g.drawImage(BattleCanvas.eyeImages[this.game.currentProfile.eyeIndex], avatarX + 2, avatarY + 2, Graphics.LEFT | Graphics.TOP);
        avatarX = BattleCanvas.screenWidth - 2 - BattleCanvas.frameImage.getWidth();
        g.drawImage(BattleCanvas.frameImage, avatarX, avatarY, Graphics.LEFT | Graphics.TOP);
        g.drawImage(BattleCanvas.headImages[this.game.currentOpponent.headIndex], avatarX + 2, avatarY + 2, Graphics.LEFT | Graphics.TOP);
        g.drawImage(BattleCanvas.mouthImages[this.game.currentOpponent.mouthIndex], avatarX + 2, avatarY + 2, Graphics.LEFT | Graphics.TOP);
        g.drawImage(BattleCanvas.eyeImages[this.game.currentOpponent.eyeIndex], avatarX + 2, avatarY + 2, Graphics.LEFT | Graphics.TOP);
        // One bonus icon per spare life, each icon width plus 2 pixels apart, sitting 1 pixel
        // above the avatar frames.
        for (int lives = 0; lives < livesLeft; lives++) {
            g.drawImage(BattleCanvas.bonusImage, 2 + lives * (BattleCanvas.bonusImage.getWidth() + 2), avatarY - 1, Graphics.LEFT | Graphics.BOTTOM);
        }
    }

    /**
     * Resets arcStep so the clock is empty while moves are shown. The spotlight sits under the
     * right actor while the left one holds still, since a direction of -1 is passed.
     */
    private void drawShowSequence(Graphics g) {
        this.arcStep = -1;
        g.drawImage(BattleCanvas.lightSpotImage, this.rightPlayer.posX, this.rightPlayer.posY + 5, Graphics.HCENTER | Graphics.BOTTOM);
        this.leftPlayer.drawDirection(g, -1);
        if (BattleCanvas.levelIndex == 0) {
            // Training only: a hint box marks the keypad corner of the move, 1 and 3 on the top
            // row, 7 and 9 below. A move with no case gets no hint.
            switch (this.rightPlayer.moves[this.rightPlayer.moveIndex]) {
                case 1:
                    g.drawImage(BattleCanvas.trainerShowImage, 65, 25, Graphics.LEFT | Graphics.TOP);
                    TextPainter.drawText(g, "1", 69, 28, true);
                    break;

                case 3:
                    g.drawImage(BattleCanvas.trainerShowImage, 112, 25, Graphics.LEFT | Graphics.TOP);
                    TextPainter.drawText(g, "3", 116, 28, true);
                    break;

                case 7:
                    g.drawImage(BattleCanvas.trainerShowImage, 65, 54, Graphics.LEFT | Graphics.TOP);
                    TextPainter.drawText(g, "7", 69, 57, true);
                    break;

                case 9:
                    g.drawImage(BattleCanvas.trainerShowImage, 112, 54, Graphics.LEFT | Graphics.TOP);
                    TextPainter.drawText(g, "9", 116, 57, true);
                    break;
            }
        }
        // drawDirection returns true when the pose has played through; the time is stored so the
        // next state can hold for delayMs.
        if (this.rightPlayer.drawDirection(g, this.rightPlayer.moves[this.rightPlayer.moveIndex])) {
            this.sequenceStartTime = System.currentTimeMillis();
            state = STATE_SHOW_SEQUENCE;
        }
    }

    /**
     * Holds both actors idle until delayMs has passed since the pose ended. It then resets their
     * animation steps and either shows the next move or starts the sweep.
     */
    private void advanceShow(Graphics g) {
        g.drawImage(BattleCanvas.lightSpotImage, this.rightPlayer.posX, this.rightPlayer.posY + 5, Graphics.HCENTER | Graphics.BOTTOM);
        this.leftPlayer.drawDirection(g, -1);
        this.rightPlayer.drawDirection(g, -1);
        if (System.currentTimeMillis() - this.sequenceStartTime >= this.delayMs) {
            this.rightPlayer.step = 0;
            this.leftPlayer.step = 0;
            this.rightPlayer.moveIndex++;
            if (this.rightPlayer.moveIndex >= this.stepCount) {
                this.rightPlayer.moveIndex = 0;
                // After the last move, the sweep runs from the right actor's spotlight to the left
                // one's. Both x values are centre minus half the image width, because the sweep
                // draws the image by its left edge.
                this.sweepX = this.rightPlayer.posX - BattleCanvas.lightSpotImage.getWidth() / 2;
                this.targetX = this.leftPlayer.posX - BattleCanvas.lightSpotImage.getWidth() / 2;
                state = STATE_SWEEP_LEFT;
                return;
            }
            state = STATE_SHOW_MOVE;
        }
    }

    /**
     * Shown while waiting for a key; the left actor stays idle until onKeyPressed accepts a move
     * and switches to STATE_CHECK_ROUND.
     */
    private void drawPlayerTurn(Graphics g) {
        g.drawImage(BattleCanvas.lightSpotImage, this.leftPlayer.posX, this.leftPlayer.posY + 5, Graphics.HCENTER | Graphics.BOTTOM);
        this.rightPlayer.drawDirection(g, -1);
        this.leftPlayer.drawDirection(g, -1);
        if (BattleCanvas.levelIndex == 0) {
            switch (this.leftPlayer.moves[this.leftPlayer.moveIndex]) {
                case 1:
                    g.drawImage(BattleCanvas.trainerShowImage, 9, 25, Graphics.LEFT | Graphics.TOP);
                    TextPainter.drawText(g, "1", 13, 28, true);
                    break;

                case 3:
                    g.drawImage(BattleCanvas.trainerShowImage, 50, 25, Graphics.LEFT | Graphics.TOP);
                    TextPainter.drawText(g, "3", 54, 28, true);
                    break;

                case 7:
                    g.drawImage(BattleCanvas.trainerShowImage, 9, 54, Graphics.LEFT | Graphics.TOP);
                    TextPainter.drawText(g, "7", 13, 57, true);
                    break;

                case 9:
                    g.drawImage(BattleCanvas.trainerShowImage, 50, 54, Graphics.LEFT | Graphics.TOP);
                    TextPainter.drawText(g, "9", 54, 57, true);
                    break;
            }
        }
    }

    /**
     * Runs after a correct key press. When the pose finishes it advances the player's move index,
     * and after stepCount steps it ends the round.
     */
    private void finishRound(Graphics g) {
        g.drawImage(BattleCanvas.lightSpotImage, this.leftPlayer.posX, this.leftPlayer.posY + 5, Graphics.HCENTER | Graphics.BOTTOM);
        this.rightPlayer.drawDirection(g, -1);
        // No key counts during the pose, because state stays CHECK_ROUND until drawDirection
        // reports it done.
        if (this.leftPlayer.drawDirection(g, this.leftPlayer.moves[this.leftPlayer.moveIndex])) {
            this.rightPlayer.step = 0;
            this.leftPlayer.step = 0;
            this.leftPlayer.moveIndex++;
            if (this.leftPlayer.moveIndex >= this.stepCount) {
                this.leftPlayer.moveIndex = 0;
                Actor.roundsCompleted++;
                // roundsCompleted counts the rounds across the battle; reaching roundCount goes
                // to the tally, otherwise new moves are dealt and the tally path is still taken.
                if (Actor.roundsCompleted >= this.roundCount) {
                    // Resetting frameCounter and phase starts the tally from its first step.
                    // Stopping the clock freezes arcStep where the player finished.
                    this.frameCounter = 0;
                    this.phase = 0;
                    this.timing = false;
                    state = STATE_ROUND_END;
                    return;
                }
                this.rightPlayer.assignMoves(this.leftPlayer);
                System.out.println("Finished ROUND");
                this.timing = false;
                // Sets up the sweep back to the right actor, which STATE_SWEEP_RIGHT runs once the
                // tally ends.
                this.sweepX = this.leftPlayer.posX - BattleCanvas.lightSpotImage.getWidth() / 2;
                this.targetX = this.rightPlayer.posX - BattleCanvas.lightSpotImage.getWidth() / 2;
                state = STATE_ROUND_END;
                return;
            }
            state = STATE_PLAYER_TURN;
        }
    }

    /**
     * Moves 7 pixels a frame, so the sweep takes the gap between the two spotlight positions
     * divided by 7, rounded up, in frames. On arrival it starts the timed player turn.
     */
    private void sweepLeft(Graphics g) {
        g.drawImage(BattleCanvas.lightSpotImage, this.sweepX, this.leftPlayer.posY + 5, Graphics.LEFT | Graphics.BOTTOM);
        this.rightPlayer.drawDirection(g, -1);
        this.leftPlayer.drawDirection(g, -1);
        this.sweepX -= 7;
        // Uses <= because the 7-pixel steps may pass the target rather than land on it.
        if (this.sweepX <= this.targetX) {
            this.timing = true;
            this.stateStartTime = System.currentTimeMillis();
            this.leftPlayer.step = 0;
            this.rightPlayer.step = 0;
            state = STATE_PLAYER_TURN;
        }
    }

    /**
     * Mirror of sweepLeft, but arrival hands back to the right actor's show without starting the
     * clock.
     */
    private void sweepRight(Graphics g) {
        g.drawImage(BattleCanvas.lightSpotImage, this.sweepX, this.leftPlayer.posY + 5, Graphics.LEFT | Graphics.BOTTOM);
        this.rightPlayer.drawDirection(g, -1);
        this.leftPlayer.drawDirection(g, -1);
        this.sweepX += 7;
        if (this.sweepX >= this.targetX) {
            this.leftPlayer.step = 0;
            this.rightPlayer.step = 0;
            state = STATE_SHOW_MOVE;
        }
    }

    private void drawInstructions(Graphics g) {
        // The bubble stays for 8000 ms from startRound, after which the show starts.
        if (System.currentTimeMillis() - this.stateStartTime <= 8000) {
            g.drawImage(BattleCanvas.textBubbleImage, BattleCanvas.screenWidth / 2, BattleCanvas.screenHeight - 2 - BattleCanvas.frameImage.getHeight(), Graphics.HCENTER | Graphics.BOTTOM);
            // Non-training levels print the chosen lyric, one row every 8 pixels from y 32. The
            // return skips the training text.
            if (BattleCanvas.levelIndex != 0) {
                int lineY = 32;
                int lineGap = 8;
                int line = 0;
                Enumeration it = this.promptLines.elements();
                while (it.hasMoreElements()) {
                    String promptLine = (String) it.nextElement();
                    TextPainter.drawText(g, promptLine, 9, lineY + line * lineGap, true);
                    line++;
                }
                return;
            }
            // In training, the profile mode picks the instruction: mode 0 asks for a copy, any
            // other value for the opposite moves.
            if (this.game.currentProfile.mode == 0) {
                TextPainter.drawText(g, "Remember my moves and ", 11, 32, true);
                TextPainter.drawText(g, "copy them", 11, 39, true);
            } else {
                TextPainter.drawText(g, "Remember my moves and", 11, 32, true);
                TextPainter.drawText(g, "do the exact opposite", 11, 39, true);
            }
        } else {
            state = STATE_SHOW_MOVE;
        }
    }

    /**
     * Holds until the player presses a key after frameCounter reaches 10. The counter stops at 16,
     * so it never overflows the byte.
     */
    private void drawGameOver(Graphics g) {
        g.drawImage(BattleCanvas.textBubbleImage, BattleCanvas.screenWidth / 2, BattleCanvas.screenHeight - 2 - BattleCanvas.frameImage.getHeight(), Graphics.HCENTER | Graphics.BOTTOM);
        if (BattleCanvas.levelIndex == 0) {
            TextPainter.drawText(g, "The order of your moves ", 11, 32, true);
            TextPainter.drawText(g, "has been wrong, this wont ", 11, 39, true);
            TextPainter.drawText(g, "work out like this", 11, 46, true);
        } else {
            TextPainter.drawText(g, "Game over, damnit", 11, 32, true);
        }
        if (this.frameCounter <= 15) {
            this.frameCounter++;
        }
    }

    /**
     * Each step adds a 45-degree slice clockwise from twelve o'clock, because the arc starts at 90
     * with a negative extent. Step 3 is a half disc and step 7 a full one; -1 draws nothing.
     */
    private void drawTimer(Graphics g) {
        switch (this.arcStep) {
            case 0:
                g.fillArc(BattleCanvas.screenWidth / 2 - 9, 89, 19, 19, 90, -45);
                break;

            case 1:
                g.fillArc(BattleCanvas.screenWidth / 2 - 9, 89, 19, 19, 90, -90);
                break;

            case 2:
                g.fillArc(BattleCanvas.screenWidth / 2 - 9, 89, 19, 19, 90, -135);
                break;

            case 3:
                g.fillArc(BattleCanvas.screenWidth / 2 - 9, 89, 19, 19, 90, -180);
                break;

            case 4:
                g.fillArc(BattleCanvas.screenWidth / 2 - 9, 89, 19, 19, 90, -225);
                break;

            case 5:
                g.fillArc(BattleCanvas.screenWidth / 2 - 9, 89, 19, 19, 90, -270);
                break;

            case 6:
                g.fillArc(BattleCanvas.screenWidth / 2 - 9, 89, 19, 19, 90, -315);
                break;

            case 7:
                g.fillArc(BattleCanvas.screenWidth / 2 - 9, 89, 19, 19, 90, -360);
                break;
        }
    }

    /**
     * Phase 0 redraws the arc, adding 50 points every 3 frames until arcStep reaches 7. After the
     * last round, phase 1 converts each life, including one extra pass at livesLeft 0, into 70
     * points before the ending.
     */
    private void drawScoreTally(Graphics g) {
        g.drawImage(BattleCanvas.lightSpotImage, this.leftPlayer.posX, this.leftPlayer.posY + 5, Graphics.HCENTER | Graphics.BOTTOM);
        this.rightPlayer.drawDirection(g, -1);
        this.leftPlayer.drawDirection(g, -1);
        switch (this.phase) {
            case 0:
                this.drawTimer(g);
                this.frameCounter++;
                // Every 3 frames the arc grows one eighth and adds 50 points. Starting at arcStep
                // 2 gives five steps to 7, for 250 points; finishing before the first eighth
                // leaves it at -1, which gives eight steps and 400 points.
                if (this.frameCounter >= 3) {
                    this.arcStep++;
                    score += 50;
                    if (this.arcStep >= 7) {
                        // Both tallies stop at arcStep 7; only the last round moves on to
                        // converting lives, and the others sweep back to the right actor.
                        if (Actor.roundsCompleted >= this.roundCount) {
                            this.phase = 1;
                        } else {
                            state = STATE_SWEEP_RIGHT;
                        }
                    }
                    this.frameCounter = 0;
                }
                break;

            case 1:
                // livesLeft is a byte that reaches -1 here; that negative value is what ends the
                // loop and enters the ending.
                if (this.livesLeft >= 0) {
                    this.frameCounter++;
                    if (this.frameCounter >= 3) {
                        this.livesLeft--;
                        score += 70;
                        this.frameCounter = 0;
                    }
                } else {
                    this.enterEnding();
                }
                break;
        }
    }

    /**
     * Skipped on the ending and game-over screens. Otherwise the clock is drawn below the centre,
     * above the avatar frames.
     */
    private void drawTimerOverlay(Graphics g) {
        if (state == STATE_ENDING || state == STATE_GAME_OVER) {
            return;
        }
        g.drawImage(BattleCanvas.clockImage, BattleCanvas.screenWidth / 2, BattleCanvas.screenHeight - 2 - BattleCanvas.frameImage.getHeight(), Graphics.HCENTER | Graphics.TOP);
        if (this.timing) {
            long now = System.currentTimeMillis();
            g.setColor(0xff, 0xff, 0xff);
            // Running out of time costs the same 15 points as a wrong key, and score stops at 0,
            // then game over follows.
            if (now - this.stateStartTime >= this.timeLimitMs) {
                g.fillArc(BattleCanvas.screenWidth / 2 - 9, 89, 19, 19, 90, -360);
                this.arcStep = 7;
                SoundManager.vibrate();
                BattleCanvas.soundManager.playLoseSound();
                totalScore -= 15;
                score -= 15;
                if (score < 0) {
                    score = 0;
                }
                this.frameCounter = 0;
                state = STATE_GAME_OVER;
            } else if (now - this.stateStartTime >= this.timeLimitMs - 1 * this.timeLimitMs / 8) {
                g.fillArc(BattleCanvas.screenWidth / 2 - 9, 89, 19, 19, 90, -315);
                this.arcStep = 6;
            } else if (now - this.stateStartTime >= this.timeLimitMs - 2 * this.timeLimitMs / 8) {
                g.fillArc(BattleCanvas.screenWidth / 2 - 9, 89, 19, 19, 90, -270);
                this.arcStep = 5;
            } else if (now - this.stateStartTime >= this.timeLimitMs - 3 * this.timeLimitMs / 8) {
                g.fillArc(BattleCanvas.screenWidth / 2 - 9, 89, 19, 19, 90, -225);
                this.arcStep = 4;
            } else if (now - this.stateStartTime >= this.timeLimitMs - 4 * this.timeLimitMs / 8) {
                g.fillArc(BattleCanvas.screenWidth / 2 - 9, 89, 19, 19, 90, -180);
                this.arcStep = 3;
            } else if (now - this.stateStartTime >= this.timeLimitMs - 5 * this.timeLimitMs / 8) {
                g.fillArc(BattleCanvas.screenWidth / 2 - 9, 89, 19, 19, 90, -135);
                this.arcStep = 2;
            } else if (now - this.stateStartTime >= this.timeLimitMs - 6 * this.timeLimitMs / 8) {
                g.fillArc(BattleCanvas.screenWidth / 2 - 9, 89, 19, 19, 90, -90);
                this.arcStep = 1;
            } else if (now - this.stateStartTime >= this.timeLimitMs - 7 * this.timeLimitMs / 8) {
                g.fillArc(BattleCanvas.screenWidth / 2 - 9, 89, 19, 19, 90, -45);
                this.arcStep = 0;
            }
        } else {
            this.drawTimer(g);
        }
    }

    /**
     * Three nested rectangles swap the same three blues every 5 frames, giving a 15-frame cycle.
     * The counter resets on reaching 15, so that frame value is never drawn.
     */
    private void drawEnding(Graphics g) {
        if (this.frameCounter >= 0 && this.frameCounter <= 4) {
            g.setColor(0x26, 0x86, 0xff);
            g.fillRect(0, 0, BattleCanvas.screenWidth, BattleCanvas.screenHeight);
            g.setColor(0x5F, 0xA6, 0xFF);
            g.fillRect(16, 12, 96, 104);
            g.setColor(0x9C, 0xC8, 0xFF);
            g.fillRect(31, 25, 66, 76);
            this.frameCounter++;
        } else if (this.frameCounter >= 5 && this.frameCounter <= 9) {
            g.setColor(0x5F, 0xA6, 0xFF);
            g.fillRect(0, 0, BattleCanvas.screenWidth, BattleCanvas.screenHeight);
            g.setColor(0x9C, 0xC8, 0xFF);
            g.fillRect(16, 12, 96, 104);
            g.setColor(0x26, 0x86, 0xff);
            g.fillRect(31, 25, 66, 76);
            this.frameCounter++;
        } else if (this.frameCounter >= 10 && this.frameCounter <= 15) {
            g.setColor(0x9C, 0xC8, 0xFF);
            g.fillRect(0, 0, BattleCanvas.screenWidth, BattleCanvas.screenHeight);
            g.setColor(0x26, 0x86, 0xff);
            g.fillRect(16, 12, 96, 104);
            g.setColor(0x5F, 0xA6, 0xFF);
            g.fillRect(31, 25, 66, 76);
            this.frameCounter++;
            if (this.frameCounter >= 15) {
                this.frameCounter = 0;
            }
        }
        g.drawImage(BattleCanvas.shadowImage, 0, 13, Graphics.LEFT | Graphics.TOP);
        int avatarY = 43;
        g.drawImage(BattleCanvas.frameImage, BattleCanvas.screenWidth / 2, avatarY, Graphics.HCENTER | Graphics.TOP);
        g.drawImage(BattleCanvas.headImages[this.game.currentProfile.headIndex], BattleCanvas.screenWidth / 2, avatarY + 2, Graphics.HCENTER | Graphics.TOP);
        g.drawImage(BattleCanvas.mouthImages[this.game.currentProfile.mouthIndex], BattleCanvas.screenWidth / 2, avatarY + 2, Graphics.HCENTER | Graphics.TOP);
        g.drawImage(BattleCanvas.eyeImages[this.game.currentProfile.eyeIndex], BattleCanvas.screenWidth / 2, avatarY + 2, Graphics.HCENTER | Graphics.TOP);
        // Shows the battle score padded to 4 digits under the player's own avatar.
        String scoreStr = this.game.padNumber(score, 4);
        g.setColor(0, 0, 0);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.drawString(scoreStr, BattleCanvas.screenWidth / 2, 82, Graphics.HCENTER | Graphics.TOP);
        // endingType 0 shows only the avatar and score, with no message line.
        if (this.endingType == 1) {
            g.drawString("You made it !", BattleCanvas.screenWidth / 2, 97, Graphics.HCENTER | Graphics.TOP);
            g.drawString("Play in Crossover Mode", BattleCanvas.screenWidth / 2, 113, Graphics.HCENTER | Graphics.TOP);
        } else if (this.endingType == 2) {
            g.drawString("CONGRATULATIONS !", BattleCanvas.screenWidth / 2, 97, Graphics.HCENTER | Graphics.TOP);
            g.drawString("You rule the streets", BattleCanvas.screenWidth / 2, 113, Graphics.HCENTER | Graphics.TOP);
        }
        // Counts up to 11; onKeyPressed waits for 10 before leaving the ending.
        if (this.flashCounter <= 10) {
            this.flashCounter++;
        }
    }

    /**
     * Switches to the ending and resets both counters so its animation and input delay start
     * fresh.
     */
    private void enterEnding() {
        state = STATE_ENDING;
        flashCounter = 0;
        frameCounter = 0;
        // Main images are released before the ending's own picture is loaded; if that load fails,
        // the trace is printed and the ending still shows.
        this.game.unloadMainImages();
        try {
            BattleCanvas.shadowImage = Image.createImage("/title/yo.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Training marks the training profile as done in the store; other levels call advanceLevel
        // on the canvas.
        if (BattleCanvas.levelIndex == 0) {
            this.endingType = 0;
            BattleCanvas.saveStore.saveTrainingProfile(true);
        } else {
            this.endingType = 0;
            this.game.advanceLevel();
        }
    }

    public void onKeyPressed(int key) {
        // Pound pauses except on the ending or game-over screens, and music stops until play
        // resumes.
        if (key == Canvas.KEY_POUND && state != STATE_ENDING && state != STATE_GAME_OVER) {
            // keep the elapsed time while paused
            this.stateStartTime = System.currentTimeMillis() - this.stateStartTime;
            BattleCanvas.soundManager.stopMusic();
            BattleCanvas.screenState = BattleCanvas.STATE_PAUSE;
        } else if (state == STATE_PLAYER_TURN) {
            // Only the odd digit keys count; the key's digit, key - KEY_NUM0, is compared with the
            // expected move.
            if (key == Canvas.KEY_NUM1 || key == Canvas.KEY_NUM3 || key == Canvas.KEY_NUM5 || key == Canvas.KEY_NUM7 || key == Canvas.KEY_NUM9) {
                // The key code minus KEY_NUM0 gives the digit pressed, for example KEY_NUM7 gives
                // 7. A match starts the pose in STATE_CHECK_ROUND.
                if (key - Canvas.KEY_NUM0 == this.leftPlayer.moves[this.leftPlayer.moveIndex]) {
                    this.leftPlayer.step = 0;
                    state = STATE_CHECK_ROUND;
                    if (this.leftPlayer.moveIndex + 1 >= this.stepCount) {
                        // On the last move of the round the clock stops at once, so arcStep keeps
                        // the time the key was pressed.
                        this.timing = false;
                    }
                } else if (key - Canvas.KEY_NUM0 == 5) {
                    if (this.livesLeft > 0) {
                        this.livesLeft--;
                        this.leftPlayer.step = 0;
                        state = STATE_CHECK_ROUND;
                        if (this.leftPlayer.moveIndex + 1 >= this.stepCount) {
                            this.timing = false;
                        }
                    }
                } else {
                    // Any other odd digit is a wrong move: vibration, the lose sound, a 15-point
                    // penalty on both scores, and game over.
                    SoundManager.vibrate();
                    BattleCanvas.soundManager.playLoseSound();
                    totalScore -= 15;
                    score -= 15;
                    if (score < 0) {
                        score = 0;
                    }
                    this.frameCounter = 0;
                    state = STATE_GAME_OVER;
                }
            }
        } else if (state == STATE_GAME_OVER) {
            // Ignored until 10 game-over frames have passed, so a key held from play does not skip
            // the message.
            if (this.frameCounter >= 10) {
                if (BattleCanvas.levelIndex != 0) {
                    if (totalScore > 0) {
                        BattleCanvas.saveStore.saveScore(BattleCanvas.selectedPlayerId, totalScore);
                    }
                }
                this.game.unloadMainImages();
                this.game.loadOpponentImages();
                // Returns to opponent select with the cursor on the pending selection.
                BattleCanvas.menuCursor = this.game.pendingSelection;
                BattleCanvas.screenState = BattleCanvas.STATE_OPPONENT_SELECT;
            }
        } else if (state == STATE_ENDING && this.flashCounter >= 10) {
            // The ending picture is dropped before opponent images load, so both are not in memory
            // together.
            BattleCanvas.shadowImage = null;
            System.gc();
            // endingType 1 leads to profile select, so opponent images are loaded only for the
            // other endings.
            if (this.endingType != 1) {
                this.game.loadOpponentImages();
            }
            // Finishing training unlocks level 1 and starts the opponent list from the top,
            // without saving a score.
            if (BattleCanvas.levelIndex == 0) {
                BattleCanvas.levelIndex = 1;
                BattleCanvas.menuCursor = 0;
                this.game.setupOpponents();
            } else {
                if (score > 0) {
                    BattleCanvas.saveStore.saveScore(BattleCanvas.selectedPlayerId, score);
                }
                if (this.endingType == 1) {
                    // The profile is written to the slot after the selected player id, then
                    // profiles are reloaded before profile select opens.
                    BattleCanvas.saveStore.updateProfile(this.game.currentProfile, BattleCanvas.selectedPlayerId + 1);
                    BattleCanvas.saveStore.loadProfiles();
                    this.game.openProfileSelect();
                    return;
                }
                this.game.setupOpponents();
                // Moves the cursor to the next opponent, wrapping from 5 back to 0.
                BattleCanvas.menuCursor = this.game.pendingSelection + 1;
                if (BattleCanvas.menuCursor > 5) {
                    BattleCanvas.menuCursor = 0;
                }
            }
            BattleCanvas.screenState = BattleCanvas.STATE_OPPONENT_SELECT;
        }
    }

    /**
     * Handlers may change state during a frame; the timer overlay then checks the new state, so it
     * is already hidden on the frame that enters game over or the ending.
     */
    public void paint(Graphics g) {
        if (BattleCanvas.lightOn) {
            // When the light option is on, the backlight is refreshed every frame so it stays lit.
            DeviceControl.setLights(0, 99);
        }
        this.drawHud(g);
        switch (state) {
            case STATE_SHOW_MOVE:
                BattleCanvas.soundManager.playCurrentMusic();
                this.drawShowSequence(g);
                break;

            case STATE_SHOW_SEQUENCE:
                BattleCanvas.soundManager.playCurrentMusic();
                this.advanceShow(g);
                break;

            case STATE_SWEEP_LEFT:
                BattleCanvas.soundManager.playCurrentMusic();
                this.sweepLeft(g);
                break;

            case STATE_CHECK_ROUND:
                BattleCanvas.soundManager.playCurrentMusic();
                this.finishRound(g);
                break;

            case STATE_PLAYER_TURN:
                BattleCanvas.soundManager.playCurrentMusic();
                this.drawPlayerTurn(g);
                break;

            case STATE_ROUND_END:
                BattleCanvas.soundManager.playScoreSound();
                this.drawScoreTally(g);
                break;

            case STATE_SWEEP_RIGHT:
                BattleCanvas.soundManager.playCurrentMusic();
                this.sweepRight(g);
                break;

            case STATE_ENDING:
                BattleCanvas.soundManager.stopMusic();
                this.drawEnding(g);
                break;

            case STATE_GAME_OVER:
                this.drawGameOver(g);
                break;

            case STATE_INSTRUCTIONS:
                BattleCanvas.soundManager.playCurrentMusic();
                this.drawInstructions(g);
                break;
        }
        // Drawn last so the clock sits over the actors and the tally arc.
        this.drawTimerOverlay(g);
    }
}
