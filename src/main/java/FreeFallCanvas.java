/*
 * Runs a MIDP game on a full-screen canvas whose own thread calls frame() about every 42 ms,
 * repaints synchronously and sleeps out the rest of the frame. frame() drives a state machine held
 * in screenState: an enter method runs once while stateFrame is 0, an update method runs on each
 * later frame, and an exit method runs when an update returns a nonzero next state. paint()
 * dispatches on the same state. Almost all data is static and shared between the loop thread and
 * the platform's key and visibility callbacks, and static code reaches the canvas through
 * gameInstance. Menu pages, curtain transitions, dialogs, audio players and saved settings in
 * GameData are built on these shared fields.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class FreeFallCanvas extends GameCanvas implements Runnable, PlayerListener {

    /**
     * Set once by the constructor; gives static code the display for vibration and the destroyApp
     * call made when the loop ends.
     */
    public static FreeFall app;
    /**
     * The single canvas, used by static methods for repaints and registered as listener on every
     * started player.
     */
    public static FreeFallCanvas gameInstance;

    /**
     * The loop in run continues while this is non-null, so stopThread ends the game by clearing
     * it.
     */
    public static Thread t = null;

    /**
     * Held-key flags set by setKeys and cleared by resetKeys. fire and fire2 are always set
     * together, so code that consumes one, such as the pause menu clearing fire2, leaves the other
     * set.
     */
    public static boolean up, down, left, right, fire, fire2;

    /**
     * Flags for soft keys, raw codes and each number key; keyHash toggles the freeze in the game,
     * and soft1 goes back in menus or opens the pause menu.
     */
    public static boolean soft1, rawUp, rawDown, keyHash, key1Press, key2, key3, key4, key5, key6Press, key7, key8, key9;

    /**
     * lastFrameTime is wall-clock milliseconds; elapsedTime sums each frame's delta since the
     * current state was entered, in 1/1024 second units.
     */
    public static long lastFrameTime, elapsedTime;
    /**
     * Length of the last frame in 1/1024 seconds, clamped by run to 42..170.
     */
    public static int delta;

    /**
     * Real screen size, updated by sizeChanged.
     */
    public static int A_SCREEN_W, A_SCREEN_H;

    /**
     * View rectangle of at most 176 by 204, centred on the screen; drawing is clipped to it and
     * all layout is relative to it.
     */
    public static int A_VIEW_X, A_VIEW_Y, A_VIEW_W, A_VIEW_H;

    /**
     * Centre of the view, used to centre menus, dialogs and images.
     */
    public static int viewCenterX, viewCenterY;

    // pause menu shown during the game
    public static boolean pauseMenu;
    // game frozen by the hash key or by hiding the canvas
    public static boolean gamePaused;
    // whole application paused after hideNotify, until fire is pressed
    public static boolean paused;

    /**
     * 1 makes paint show only the loading text, 2 paints nothing, 0 paints the current state;
     * enterState sets it around resource loading.
     */
    public static byte paintPhase;
    /**
     * When set, the next paint first clears the whole screen to black, covering whatever was shown
     * while the canvas was hidden.
     */
    public static boolean repaintImageFromSystem = false;
    public static String version;

    public static boolean showSoftkey0, showSoftkey1, showSoftkey2;

    /**
     * Swaps the sides of the soft key icons and of the dialog button labels.
     */
    public static boolean isSwapped;

    /**
     * volumeEnabled and vibrateEnabled only grey out and lock their option rows; vibrationOn and
     * backgroundOff are the saved settings.
     */
    public static boolean volumeEnabled, vibrateEnabled, vibrationOn, backgroundOff;

    /**
     * Index into GameData.players of the player last started; stopPlayer sets it to -1.
     */
    public static int currentPlayerIndex;
    /**
     * Index into the volume label list, saved in GameData; startPlayer sets the player volume to
     * 25 times this value.
     */
    public static byte volumeLevel;
    /**
     * Read by playerUpdate to restart a player that reached its end.
     */
    public static boolean loopPlayback;

    /**
     * One image holding three soft key icons of equal width side by side.
     */
    public static Image softkeysImage;

    // language selection grid
    public static int gridMaxColumns, gridColumns, gridRows, cellWidth, cellHeight, cellSpacingX, cellSpacingY,
            flagsPerRow, blinkPhase, blinkSpeed;

    /**
     * Level being played, taken from GameData.levels by enterGame.
     */
    public static Level currentLevel;
    /**
     * One text box shared by every dialog: drawDialogAt lays it out and paints it, and update
     * methods scroll it through handleInput.
     */
    public static ScrollingTextBox textBox;

    /**
     * selectedLevel holds the cursor first and then, after GameData.levelOrder maps it, the index
     * enterGame loads; selectedMode is the chosen game mode.
     */
    public static int selectedLevel, selectedMode;

    /**
     * screenState is the running state, nextScreenState the value its update returned, and
     * stateFrame stays 0 until enterState has run for the state.
     */
    public static byte screenState, nextScreenState, stateFrame;

    /**
     * Splash images, loaded by loadSplash and released by unloadSplash.
     */
    public static Image coreImage, logoImage;

    /**
     * levelResult is the rank from insertRank; menuPage picks the menu page and cursor the
     * selection on it; savedCursor holds a cursor to restore when going back and also serves as
     * scratch for option values.
     */
    public static byte levelResult, menuPage, cursor, savedCursor;

    /**
     * arrowPhase and bgScroll are in 1/256 pixels; transitionStep and transitionTime drive the
     * curtain between menu pages.
     */
    public static int arrowPhase, bgScroll, bgScrollSpeed, transitionStep, transitionType, transitionTime;

    /**
     * showTitle keeps the title sprite up after the splash; confirmed tells applyMenuTransition
     * whether fire or back started the curtain; returnToLevelSelect makes the menu open on level
     * select after a game.
     */
    public static boolean showTitle, confirmed, returnToLevelSelect;

    /**
     * Sprite whose 24 by 24 region drawFrame cuts into corner, edge and fill pieces; reassigned
     * whenever a state loads its resources.
     */
    public static SpriteSheet frameSprite;

    protected final void hideNotify() {
        // Platform callback when the canvas is hidden: frame() then skips every update until fire
        // is pressed, and the music stops.
        paused = true;
        repaintImageFromSystem = true;
        // The index survives stopPlayer, so that showNotify can resume the same player.
        int index = currentPlayerIndex;
        stopPlayer();
        currentPlayerIndex = index;
    }

    protected final void showNotify() {
        // Clears the pause set by hideNotify and forces a full black clear on the next paint.
        paused = false;
        repaintImageFromSystem = true;
        // Menu music resumes only if volume is on and a player was active when hideNotify ran.
        if (screenState == 3 && volumeLevel != 0 && currentPlayerIndex >= 0) {
            startPlayer(currentPlayerIndex, true);
        }
        // Returning to a game without the pause menu open leaves the game frozen until the hash
        // key resumes it.
        if (screenState == 4 && !pauseMenu) {
            gamePaused = true;
        }
    }

    public static final void setVisibleArea(int w, int h) {
        // The requested size is clamped to the screen so the view never extends past it.
        if (w > A_SCREEN_W) w = A_SCREEN_W;
        if (h > A_SCREEN_H) h = A_SCREEN_H;

        A_VIEW_W = w;
        A_VIEW_H = h;
        // Example: a 240 by 320 screen with a 176 by 204 view gives A_VIEW_X 32, A_VIEW_Y 58 and a
        // centre of 120, 160.
        A_VIEW_X = (A_SCREEN_W - A_VIEW_W) >> 1;
        A_VIEW_Y = (A_SCREEN_H - A_VIEW_H) >> 1;
        viewCenterX = A_VIEW_X + (A_VIEW_W >> 1);
        viewCenterY = A_VIEW_Y + (A_VIEW_H >> 1);
    }

    public static final void setScreenSize(int i, int j) {
        A_SCREEN_W = i;
        A_SCREEN_H = j;
        // Every screen size change re-centres the fixed 176 by 204 view.
        setVisibleArea(176, 204);
    }

    protected final void sizeChanged(int i, int j) {
        // Platform callback when the canvas size changes; only the layout fields are updated.
        setScreenSize(i, j);
    }

    public FreeFallCanvas(FreeFall midlet) {
        // false keeps key events flowing to keyPressed and keyReleased, which the whole input path
        // relies on.
        super(false);
        setFullScreenMode(true);
        app = midlet;

        gameInstance = this;
        // Seeds the frame timer so the first delta is measured from construction.
        lastFrameTime = System.currentTimeMillis();

        version = "Ver. " + midlet.getAppProperty("MIDlet-Version");
        isSwapped = false;

        // Must run before anything that lays out relative to the view.
        setScreenSize(getWidth(), getHeight());

        GameData.loadData();

        // A saved language index past the end of localeNames, for example 5 with only 3 locales,
        // is clamped to the last one, 2, and saved back.
        if (GameData.getByte(GameData.langOffset) >= GameData.localeNames.length)
            GameData.setByte(GameData.localeNames.length - 1, GameData.langOffset);

        GameData.saveData();

        volumeEnabled = true;
        // Settings come from saved data, while the volume and vibration rows always start enabled.
        volumeLevel = GameData.getByte(GameData.soundOffset);
        vibrateEnabled = true;
        vibrationOn = GameData.getByte(GameData.vibraOffset) != 0;
        backgroundOff = GameData.getByte(GameData.backgroundOffset) != 0;
        // The loop starts in state 2, the splash; stateFrame 0 makes the first frame call
        // enterState.
        screenState = 2;
        stateFrame = 0;
        returnToLevelSelect = false;
        textBox = new ScrollingTextBox();
        levelResult = 1;

        try {
            softkeysImage = Image.createImage("/SoftKeys.png");
        } catch (Exception _ex) { }
    }

    public final void startThread() {
        // Clears the paused flag and starts run on a new thread; each call replaces t with a fresh
        // thread.
        paused = false;
        t = new Thread(this);
        t.start();
    }

    public static final void stopThread() {
        // Clearing t ends run after its current pass; the current player is stopped as well.
        t = null;
        stopPlayer();
    }

    //##---game loop-----------------------------------------
    public final void run() {
        // One frame per pass: measure the time, update, repaint synchronously, then sleep so a
        // pass lasts at least 42 ms.
        while (t != null) {
            long curTime = System.currentTimeMillis();
            // The elapsed milliseconds are scaled by 1024/1000 into 1/1024 second units; a 50 ms
            // frame gives 51200 / 1000 = 51.
            delta = (int) (curTime - lastFrameTime << 10) / 1000;

            // Clamping keeps a long stall from moving things too far and counts fast frames as 42
            // units; a 300 ms gap still counts as 170.
            if (delta > 170) delta = 170;
            if (delta < 42) delta = 42;

            lastFrameTime = curTime;

            frame();

            gameInstance.repaint(0, 0, getWidth(), getHeight());
            // serviceRepaints blocks until paint has run, so the frame's drawing is finished
            // before the sleep.
            gameInstance.serviceRepaints();

            // Only the remainder of 42 ms is slept, so a 30 ms pass sleeps 12 ms and a slower pass
            // does not sleep.
            long rest = System.currentTimeMillis() - lastFrameTime;
            if (rest < 42)
                try {
                    Thread.sleep(42 - rest);
                } catch (InterruptedException _ex) { }

            Thread.yield();
        }
        // Reached only after stopThread has cleared t.
        app.destroyApp(true);
    }

    //## INPUT ------------------------------------------------------------------------------

    public final void setKeys(int _keyCode, boolean _on) {
        // Soft keys and raw codes 1 and 6 are matched first, then number keys, and any other code
        // by its game action; star and 0 set nothing.
        switch (_keyCode) {
            // soft keys
            case -22:
                fire = _on;
                fire2 = _on;
                return;
            case -21:
                soft1 = _on;
                return;
            // raw key codes 1 and 6 act as up and down in cursor movement
            case 1:
                rawUp = _on;
                return;
            case 6:
                rawDown = _on;
                break;
            case KEY_POUND:
                keyHash = _on;
                return;
            case KEY_STAR:
                return;
            case KEY_NUM0:
                break;
            case KEY_NUM1:
                key1Press = _on;
                return;
            case KEY_NUM2:
                key2 = _on;
                up = _on;
                return;
            case KEY_NUM3:
                key3 = _on;
                return;
            case KEY_NUM4:
                key4 = _on;
                left = _on;
                return;
            // Key 5 acts as fire, so both the keypad centre and the fire action confirm.
            case KEY_NUM5:
                key5 = _on;
                fire = _on;
                fire2 = _on;
                return;
            case KEY_NUM6:
                key6Press = _on;
                right = _on;
                return;
            case KEY_NUM7:
                key7 = _on;
                return;
            case KEY_NUM8:
                key8 = _on;
                down = _on;
                return;
            case KEY_NUM9:
                key9 = _on;
                return;
            default:
                // Game actions cover directional and select keys that have no number-key code.
                switch (getGameAction(_keyCode)) {
                    case UP:
                        up = _on;
                        return;
                    case LEFT:
                        left = _on;
                        return;
                    case RIGHT:
                        right = _on;
                        return;
                    case DOWN:
                        down = _on;
                        return;
                    case FIRE:
                        fire = _on;
                        fire2 = _on;
                        break;
                    default:
                        break;
                }
                return;
        }
    }

    protected final void keyPressed(int keyCode_) {
        // Clearing first means only the latest key counts as held; pressing 2 while 4 is down
        // drops left.
        resetKeys();
        setKeys(keyCode_, true);
    }

    protected final void keyReleased(int keyCode_) {
        // Any release clears every flag, including those of keys still held down.
        resetKeys();
    }

    public static final void resetKeys() {
        up = down = left = right = fire = fire2 = false;
        soft1 = rawUp = rawDown = keyHash = key1Press = key2 = key3 = key4 = key5 = key6Press = key7 = key8 = key9 = false;
    }

    //## ---------------------------------------------------------------

    // selects which soft key icons are shown
    public static final void setSoftkeys(int mode) {
        // Mode 1 shows icon 0, 2 icon 1, 3 icon 2, 4 icons 0 and 1, 5 icons 0 and 2; any other
        // mode shows none.
        showSoftkey2 = false;
        showSoftkey1 = false;
        showSoftkey0 = false;
        switch (mode) {
            case 1:
                showSoftkey0 = true;
                return;
            case 2:
                showSoftkey1 = true;
                return;
            case 3:
                showSoftkey2 = true;
                return;
            case 4:
                showSoftkey1 = true;
                showSoftkey0 = true;
                return;
            case 5:
                showSoftkey2 = true;
                showSoftkey0 = true;
                break;
            default:
                break;
        }
    }

    public static final void paintSoftkeys(Graphics g) {
        // The image is split into three equal icons; icon n starts at n times this width.
        int iconWidth = softkeysImage.getWidth() / 3;
        int height = softkeysImage.getHeight();
        int leftSKPos = A_VIEW_X + 1;
        // Icons sit 1 pixel inside the bottom corners of the view.
        int rightSKPos = A_VIEW_X + A_VIEW_W - 1 - iconWidth;
        int h = A_VIEW_Y + A_VIEW_H - 1 - height;

        if (showSoftkey0) {
            // Icon 0 goes right unless swapped, icons 1 and 2 go left unless swapped, so the pairs
            // of modes 4 and 5 land on opposite sides.
            if (!isSwapped) {
                SpriteSheet.drawRegion(g, softkeysImage, 0 * iconWidth, 0, rightSKPos, h, iconWidth,
                        softkeysImage.getHeight(), 0);
            } else {
                SpriteSheet.drawRegion(g, softkeysImage, 0 * iconWidth, 0, leftSKPos, h, iconWidth,
                        softkeysImage.getHeight(), 0);
            }
        }
        if (showSoftkey1) {
            if (isSwapped) {
                SpriteSheet.drawRegion(g, softkeysImage, 1 * iconWidth, 0, rightSKPos, h, iconWidth,
                        softkeysImage.getHeight(), 0);
            } else {
                SpriteSheet.drawRegion(g, softkeysImage, 1 * iconWidth, 0, leftSKPos, h, iconWidth,
                        softkeysImage.getHeight(), 0);
            }
        }
        if (showSoftkey2) {
            if (isSwapped) {
                SpriteSheet.drawRegion(g, softkeysImage, 2 * iconWidth, 0, rightSKPos, h, iconWidth,
                        softkeysImage.getHeight(), 0);
            } else {
                SpriteSheet.drawRegion(g, softkeysImage, 2 * iconWidth, 0, leftSKPos, h, iconWidth,
                        softkeysImage.getHeight(), 0);
            }
        }
    }

    public static final void enterState(int state) {
        // Paints the loading text and waits for it to appear before the enter method loads
        // resources.
        paintPhase = 1;
        gameInstance.repaint(0, 0, A_SCREEN_W, A_SCREEN_H);
        gameInstance.serviceRepaints();

        switch (state) {
            case 2:
                loadSplash();
                break;
            case 3:
                enterMenu();
                break;
            case 4:
                enterGame();
                break;
            case 6:
                enterComplete();
                break;
            default:
                break;
        }
        // After loading comes one blank paint; keys pressed during loading are then dropped and
        // the new state's clock starts at zero.
        paintPhase = 2;
        gameInstance.repaint(0, 0, A_SCREEN_W, A_SCREEN_H);
        gameInstance.serviceRepaints();
        resetKeys();
        elapsedTime = 0L;
        // Back to normal painting for the following frames.
        paintPhase = 0;
    }

    public static final void exitState(int state) {
        // Calls the exit method of the state being left; state 1 has nothing to release.
        switch (state) {
            case 1:
                return;
            case 2:
                unloadSplash();
                return;
            case 3:
                exitMenu();
                return;
            case 4:
                exitGame();
                return;
            case 5:
                exitReturnToMenu();
                return;
            case 6:
                exitComplete();
                return;
            case 7:
                exitSkipToMenu();
                break;
            default:
                break;
        }
    }

    public final void paint(Graphics g) {
        // Clears the whole screen, outside the view too, once after a hide or show.
        if (repaintImageFromSystem) {
            repaintImageFromSystem = false;
            fillScreenRect(g, 0, 0, A_SCREEN_W, A_SCREEN_H, 0, 0, 0, 255);
        }

        g.setFont(GameData.font);
        switch (paintPhase) {
            case 1:
                // The loading text is drawn only when the screen is exactly 204 pixels high, in
                // yellow at its bottom right corner.
                if (A_SCREEN_H == 204)
                    drawShadowedString(g, GameData.getString(GameData.loadingText),
                            A_SCREEN_W - 2 - g.getFont().stringWidth(GameData.getString(GameData.loadingText)),
                            A_SCREEN_H - 2 - g.getFont().getHeight(), 255, 255, 0, true, false);
                break;

            case 2:
                break;

            default:
                // Everything painted below is clipped to the view rectangle.
                g.setClip(A_VIEW_X, A_VIEW_Y, A_VIEW_W, A_VIEW_H);

                // Nothing is painted for a state until enterState has loaded its resources.
                if (stateFrame != 0) {
                    switch (screenState) {
                        // Each state picks its soft key mode, then paints; paintMenu and paintGame
                        // pick theirs again inside.
                        case 1:
                            setSoftkeys(1);
                            break;

                        case 2:
                            setSoftkeys(1);
                            paintSplash(g);
                            break;

                        case 3:
                            paintMenu(g);
                            break;

                        case 4:
                            setSoftkeys(3);
                            paintGame(g);
                            break;

                        case 5:
                            setSoftkeys(1);
                            break;

                        case 6:
                            setSoftkeys(1);
                            paintComplete(g);
                            break;

                        case 7:
                            setSoftkeys(1);
                            break;

                        default:
                            break;
                    }

                    if (paintPhase == 0)
                        paintSoftkeys(g);
                }
                return;
        }
    }

    //##-> game loop method

    public static final void frame() {
        // While paused after hideNotify the loop keeps running but no state updates until fire is
        // held; the resuming press is then also seen by this frame's update.
        if (paused) {
            if (!fire && !fire2)
                return;
            paused = false;
        }
        // On an entry frame this sum is discarded, since enterState resets elapsedTime afterwards.
        elapsedTime += delta;
        nextScreenState = 0;
        // Entry frame: the enter method runs and the state's first update waits for the next
        // frame.
        if (stateFrame == 0) {
            enterState(screenState);
            stateFrame++;
            return;
        }
        switch (screenState) {
            case 1:
                nextScreenState = updateBoot();
                break;

            case 2:
                nextScreenState = updateSplash();
                break;

            case 3:
                nextScreenState = updateMenu();
                break;

            case 4:
                nextScreenState = updateGame();
                break;

            case 5:
                nextScreenState = updateReturnToMenu();
                break;

            case 6:
                nextScreenState = updateComplete();
                break;

            case 7:
                nextScreenState = updateSkipToMenu();
                break;

            default:
                break;
        }
        // A state change spans two frames: this one runs the old state's exit, the next runs the
        // new state's enter. Example: picking a level makes updateMenu return 4, so exitMenu runs
        // now and enterGame on the next frame.
        if (nextScreenState != 0) {
            exitState(screenState);
            screenState = nextScreenState;
            stateFrame = 0;
        }
    }

    //##----------audio---

    public static final void vibrate(int type, int duration) {
        try {
            if (vibrationOn) {
                // The duration in milliseconds reaches Display.vibrate only when vibration is on;
                // any exception is ignored.
                Display.getDisplay(app).vibrate(duration);
            }
        } catch (Exception _ex) { }
    }

    public static final void createPlayer(int index, byte[] data, String type) {
        try {
            // The audio bytes are wrapped in a stream and decoded with the given content type; on
            // failure the slot keeps its previous value.
            ByteArrayInputStream stream = new ByteArrayInputStream(data);
            GameData.players[index] = Manager.createPlayer(stream, type);
            stream.close();
        } catch (Exception _ex) { }
    }

    public static final void startPlayer(int index, boolean loop) {
        // Only one player sounds at a time: the current one is stopped and released first.
        stopPlayer();
        loopPlayback = loop;
        try {
            currentPlayerIndex = index;
            // A player left prefetched is deallocated back to realized so it is prefetched afresh
            // below.
            if (GameData.players[currentPlayerIndex].getState() == Player.PREFETCHED) {
                GameData.players[currentPlayerIndex].deallocate();
            }
            GameData.players[currentPlayerIndex].addPlayerListener(gameInstance);
            // Unrealized players are realized and prefetched, realized ones prefetched; a player
            // in any other state, such as closed, returns here without starting.
            switch (GameData.players[currentPlayerIndex].getState()) {
                case Player.UNREALIZED:
                    GameData.players[currentPlayerIndex].realize();
                    // falls through
                case Player.REALIZED:
                    GameData.players[currentPlayerIndex].prefetch();
                    break;
                case Player.PREFETCHED:
                    break;
                default:
                    return;
            }
            // Volume is set after start from volumeLevel times 25, so level 2 gives 50 on the
            // 0..100 scale; any failure in this block is ignored.
            GameData.players[currentPlayerIndex].start();
            ((VolumeControl) GameData.players[currentPlayerIndex].getControl("VolumeControl"))
                    .setLevel(volumeLevel * 25);
        } catch (Exception _ex) { }
    }

    public static final void stopPlayer() {
        // Does nothing when no player is current; otherwise the listener is removed before
        // stopping, and the index is reset even if stop throws.
        if (currentPlayerIndex >= 0 && GameData.players[currentPlayerIndex] != null) {
            try {
                GameData.players[currentPlayerIndex].removePlayerListener(gameInstance);
                GameData.players[currentPlayerIndex].stop();
                GameData.players[currentPlayerIndex].deallocate();
            } catch (Exception _ex) { }
            currentPlayerIndex = -1;
        }
    }

    public static final void closePlayer(int index) {
        if (GameData.players[index] != null) {
            // stopPlayer stops whichever player is current, which need not be the one at index,
            // before that slot is closed.
            stopPlayer();
            GameData.players[index].close();
        }
    }

    public final void playerUpdate(Player player, String event, Object eventData) {
        try {
            // Only end of media is handled: a looping player is started again, which plays from
            // the beginning, and any other is stopped and released.
            if (event.equals(END_OF_MEDIA)) {
                if (loopPlayback) {
                    player.start();
                    return;
                }
                player.stop();
                player.deallocate();
            }
        } catch (Exception _ex) { }
    }

    // true once fire is pressed or the state has run for the given number of seconds
    public static final boolean skipOrTimeout(int seconds) {
        // seconds is compared against elapsedTime, which is in 1/1024 second units. A timeout of 4
        // therefore expires after 4000 units, about 3.9 seconds.
        if (!fire && !fire2 && elapsedTime <= seconds * 1000) {
            return false;
        }
        return true;
    }

    public static final void drawShadowedString(Graphics g, String text, int x, int y, int red, int green, int blue,
            boolean shadow, boolean outline) {
        // shadow alone adds one dark copy 2 pixels down and right; with outline it adds four
        // copies 1 pixel off on each side; the coloured text goes on top, placed by its top left
        // corner.
        if (shadow) {
            if (!outline) {
                g.setColor(32, 32, 32);
                g.drawString(text, x + 2, y + 2, 0);
            } else {
                g.setColor(32, 32, 32);
                g.drawString(text, x + 1, y, 0);
                g.drawString(text, x - 1, y, 0);
                g.drawString(text, x, y + 1, 0);
                g.drawString(text, x, y - 1, 0);
            }
        }
        g.setColor(red, green, blue);
        g.drawString(text, x, y, 0);
    }

    public static final byte updateBoot() {
        // State 1 moves to the splash on its first update.
        return 2;
    }

    //##----------splash---

    public static final boolean loadSplash() {
        // Loading failures are ignored; menuPage 0 starts the splash on the logo page.
        try {
            coreImage = Image.createImage("/Core.png");
            logoImage = Image.createImage("/Alten8.png");
        } catch (Exception _ex) { }
        menuPage = 0;
        return true;
    }

    public static final void unloadSplash() {
        coreImage = null;
        logoImage = null;
        // Makes the menu show the title sprite first after the splash.
        showTitle = true;
    }

    public static final void paintSplash(Graphics g) {
        // Page 0 shows the logo on black, the next page the other image on dark red, both centred
        // in the view.
        if (menuPage == 0) {
            fillScreenRect(g, 0, 0, A_SCREEN_W, A_SCREEN_H, 0, 0, 0, 255);
            g.drawImage(logoImage, viewCenterX - logoImage.getWidth() / 2, viewCenterY - logoImage.getHeight() / 2, 0);
            return;
        }
        fillScreenRect(g, 0, 0, A_SCREEN_W, A_SCREEN_H, 124, 44, 44, 255);
        g.drawImage(coreImage, viewCenterX - coreImage.getWidth() / 2, viewCenterY - coreImage.getHeight() / 2, 0);
    }

    public static final byte updateSplash() {
        if (menuPage == 0) {
            // The first page lasts until fire or about 4 seconds; keys are then cleared so the
            // same press does not also skip the second page.
            if (skipOrTimeout(4)) {
                menuPage = 1;
            }
            resetKeys();
        } else if (skipOrTimeout(8)) {
            return 3;
        }
        return 0;
    }

    public static final void exitReturnToMenu() {
        // Frees what the previous state loaded; this state then moves straight to the menu.
        GameData.unloadResources();
    }

    public static final byte updateReturnToMenu() {
        return 3;
    }

    //##----------game complete---

    public static final boolean enterComplete() {
        // Queues two resources, loads them in one call, then takes the frame sprite from the
        // loaded sprites.
        GameData.requestResource(59, false);
        GameData.requestResource(61, false);
        GameData.loadQueuedResources();
        frameSprite = GameData.sprites[10];
        return true;
    }

    public static final void exitComplete() {
        GameData.unloadResources();
    }

    public static final void paintComplete(Graphics g) {
        setSoftkeys(1);
        paintScrollingBackground(g, GameData.sprites[8]);
        String text;
        // Mode 0 shows one completion text and any other mode the other.
        if (GameData.getGameMode() == 0) {
            text = GameData.getString(GameData.discoveryCompleteText);
        } else {
            text = GameData.getString(GameData.challengeCompleteText);
        }
        drawDialog(g, "", text, "", "", 140, 160, 1, 1);
    }

    public static final byte updateComplete() {
        // The message can be scrolled; fire returns to the menu.
        textBox.handleInput();
        if (!fire && !fire2) {
            return 0;
        }
        return 3;
    }

    public static final void exitSkipToMenu() {
        GameData.unloadResources();
    }

    public static final byte updateSkipToMenu() {
        return 3;
    }

    //##----------menu drawing---

    public static final void paintFullscreenSprite(Graphics g, SpriteSheet sprite) {
        // Centres the sprite in the view after clearing the whole screen to black.
        int y = A_VIEW_Y + (A_VIEW_H - sprite.height >> 1);
        fillScreenRect(g, 0, 0, A_SCREEN_W, A_SCREEN_H, 0, 0, 0, 255);
        sprite.paint(g, viewCenterX - (sprite.width >> 1), y, 0, false);
    }

    public static final void drawCursor(Graphics g, int x, int y) {
        // (elapsedTime / 128) & 6 steps through 0, 2, 4, 6, each held 256 units, a cycle of about
        // one second; adding 23 gives frames 23, 25, 27, 29.
        int frame = (int) (elapsedTime / 128L) & 6;
        SpriteSheet sprite = GameData.sprites[9];
        frame += 23;
        // Frames index a grid 4 cells wide of 16 by 8 cells: frame 23 sits at 48, 40 and its lower
        // half, frame 24, at 0, 48. The pair is drawn left of x, straddling y.
        sprite.paintRegion(g, frame % 4 * 16, frame / 4 << 3, x - 16, y - 8, 16, 8, 0, false);
        frame++;
        sprite.paintRegion(g, frame % 4 * 16, frame / 4 << 3, x - 16, y, 16, 8, 0, false);
    }

    public static final void paintScrollingBackground(Graphics g, SpriteSheet tile) {
        // bgScroll is in 1/256 pixels and bgScrollSpeed in pixels per second: speed 8 with delta
        // 42 adds 2048 * 42 / 1024 = 84, a third of a pixel.
        bgScroll += (bgScrollSpeed << 8) * delta / 1024;
        // Wrapping by the tile height keeps the offset under one tile, so the first row always
        // starts at or above the view top.
        while (bgScroll >= tile.height << 8) {
            bgScroll -= tile.height << 8;
        }
        // Rows start at minus the offset relative to the view top and tile the view's full width
        // and height.
        for (int y = -(bgScroll >> 8); y < A_VIEW_H; y += tile.height) {
            for (int x = A_VIEW_X; x < A_VIEW_X + A_VIEW_W; x += tile.width) {
                tile.paint(g, x, A_VIEW_Y + y, 0, false);
            }
        }
    }

    public static final void paintMainMenu(Graphics g) {
        // Starts half the list's height above the centre; each row takes the font height plus 2.
        int y = viewCenterY - GameData.getStrings(GameData.mainMenuItems).length * (g.getFont().getHeight() + 2) / 2;
        // The cursor is drawn 24 pixels in from the view's left edge, on the row's vertical
        // middle.
        int cursorX = A_VIEW_X + 24;
        for (int i = 0; i < GameData.getStrings(GameData.mainMenuItems).length; i++) {
            int stringWidth = g.getFont().stringWidth(GameData.getStrings(GameData.mainMenuItems)[i]);
            if (i == cursor) {
                drawCursor(g, cursorX, y + g.getFont().getHeight() / 2);
            }
            drawShadowedString(g, GameData.getStrings(GameData.mainMenuItems)[i], viewCenterX - stringWidth / 2, y,
                    255, 255, 255, true, false);
            y += g.getFont().getHeight() + 2;
        }
    }

    public static final void paintHelp(Graphics g) {
        // Titled with main menu item 2, the item that opens this page.
        drawDialog(g, GameData.getStrings(GameData.mainMenuItems)[2], GameData.getString(GameData.helpText), "", "",
                140, 160, 1, 0);
    }

    public static final void paintAbout(Graphics g) {
        drawDialog(g, GameData.getStrings(GameData.mainMenuItems)[3], GameData.getString(GameData.aboutText), "", "",
                140, 160, 1, 0);
    }

    public static final void paintModeMenu(Graphics g) {
        int y = viewCenterY - GameData.getStrings(GameData.modeMenuItems).length * (g.getFont().getHeight() + 2) / 2;
        int cursorX = A_VIEW_X + 24;
        for (int i = 0; i < GameData.getStrings(GameData.modeMenuItems).length; i++) {
            int stringWidth = g.getFont().stringWidth(GameData.getStrings(GameData.modeMenuItems)[i]);
            if (i == cursor) {
                drawCursor(g, cursorX, y + g.getFont().getHeight() / 2);
            }
            drawShadowedString(g, GameData.getStrings(GameData.modeMenuItems)[i], viewCenterX - stringWidth / 2, y,
                    255, 255, 255, true, false);
            y += g.getFont().getHeight() + 2;
        }
    }

    public static final void paintLevelSelect(Graphics g) {
        int y = A_VIEW_Y + 30;
        SpriteSheet arrows = GameData.sprites[11];
        // arrowPhase advances 4096 / 256 = 16 pixels per second and wraps at 10 pixels; a frame
        // with delta 42 adds 168.
        arrowPhase += 4096 * delta / 1024;
        if (arrowPhase >= 2560) {
            arrowPhase -= 2560;
        }
        // The distance from 1280 rises and falls between 0 and 1280, so the arrows move out and
        // back by up to 5 pixels.
        int offset = arrowPhase - 1280;
        if (offset < 0) {
            offset = -offset;
        }
        String title = GameData.getString(GameData.levelLabel) + " " + (cursor + 1);
        int halfWidth = g.getFont().stringWidth(title) / 2;
        drawShadowedString(g, title, viewCenterX - halfWidth, y - g.getFont().getHeight() / 2, 255, 255, 255, true,
                false);
        // The left arrow is hidden on the first level and the right one on the last unlocked
        // level, the limits moveCursor keeps on this page.
        if (cursor != 0) {
            arrows.paintRegion(g, 0, 0, viewCenterX - halfWidth - 12 - 16 - (offset >> 8), y - 5, 12, 10, 0, false);
        }
        if (cursor != GameData.getUnlockedLevels() - 1) {
            arrows.paintRegion(g, 22, 0, viewCenterX + halfWidth + 16 + (offset >> 8), y - 5, 12, 10, 0, false);
        }
        y += g.getFont().getHeight() + 10;
        String bestLabel = GameData.getString(GameData.bestTimeLabel);
        drawShadowedString(g, bestLabel, viewCenterX - g.getFont().stringWidth(bestLabel) / 2, y, 255, 255, 0, true,
                false);
        y += g.getFont().getHeight() + 4;
        // The stored best time of the cursor's level; formatTime shows dashes when it is zero.
        String bestTime = formatTime(GameData.getBestTime(cursor, 0));
        drawShadowedString(g, bestTime, viewCenterX - g.getFont().stringWidth(bestTime) / 2, y, 255, 255, 255, true,
                false);
        y += g.getFont().getHeight() + 10;
        String scoreLabel = GameData.getString(GameData.scoreLabel);
        drawShadowedString(g, scoreLabel, viewCenterX - g.getFont().stringWidth(scoreLabel) / 2, y, 255, 255, 0, true,
                false);
        y += g.getFont().getHeight() + 4;
        String score = "" + computeScore();
        drawShadowedString(g, score, viewCenterX - g.getFont().stringWidth(score) / 2, y, 255, 255, 255, true, false);
    }

    public static final void paintOptions(Graphics g) {
        int y = viewCenterY - GameData.getStrings(GameData.optionsItems).length * (g.getFont().getHeight() + 2) / 2;
        int cursorX = A_VIEW_X + 24;

        // volumeLevel indexes the label list directly, so it must stay below its length, which the
        // wrap in handleMenuInput keeps.
        String volumeText = GameData.getStrings(GameData.optionsItems)[0] + " "
                + GameData.getStrings(GameData.volumeLabels)[volumeLevel];
        int volumeWidth = g.getFont().stringWidth(volumeText);
        if (cursor == 0) {
            drawCursor(g, cursorX, y + g.getFont().getHeight() / 2);
        }
        // Rows that cannot be changed are drawn grey.
        if (!volumeEnabled) {
            drawShadowedString(g, volumeText, viewCenterX - volumeWidth / 2, y, 192, 192, 192, true, false);
        } else {
            drawShadowedString(g, volumeText, viewCenterX - volumeWidth / 2, y, 255, 255, 255, true, false);
        }
        y += g.getFont().getHeight() + 2;

        String vibrationText = GameData.getStrings(GameData.optionsItems)[1] + " "
                + (vibrationOn ? GameData.getStrings(GameData.onOffLabels)[0]
                        : GameData.getStrings(GameData.onOffLabels)[1]);
        int vibrationWidth = g.getFont().stringWidth(vibrationText);
        if (cursor == 1) {
            drawCursor(g, cursorX, y + g.getFont().getHeight() / 2);
        }
        if (!vibrateEnabled) {
            drawShadowedString(g, vibrationText, viewCenterX - vibrationWidth / 2, y, 192, 192, 192, true, false);
        } else {
            drawShadowedString(g, vibrationText, viewCenterX - vibrationWidth / 2, y, 255, 255, 255, true, false);
        }
        y += g.getFont().getHeight() + 2;

        // The background row shows the first on/off label while backgroundOff is false.
        String backgroundText = GameData.getStrings(GameData.optionsItems)[2] + " "
                + (backgroundOff ? GameData.getStrings(GameData.onOffLabels)[1]
                        : GameData.getStrings(GameData.onOffLabels)[0]);
        int backgroundWidth = g.getFont().stringWidth(backgroundText);
        if (cursor == 2) {
            drawCursor(g, cursorX, y + g.getFont().getHeight() / 2);
        }
        drawShadowedString(g, backgroundText, viewCenterX - backgroundWidth / 2, y, 255, 255, 255, true, false);
        y += g.getFont().getHeight() + 2;

        String languageText = GameData.getStrings(GameData.optionsItems)[3];
        int languageWidth = g.getFont().stringWidth(languageText);
        if (cursor == 3) {
            drawCursor(g, cursorX, y + g.getFont().getHeight() / 2);
        }
        // Language is grey when only one locale exists, matching handleMenuInput, which then
        // ignores fire on this row.
        if (GameData.localeNames.length > 1) {
            drawShadowedString(g, languageText, viewCenterX - languageWidth / 2, y, 255, 255, 255, true, false);
        } else {
            drawShadowedString(g, languageText, viewCenterX - languageWidth / 2, y, 192, 192, 192, true, false);
        }
        y += g.getFont().getHeight() + 2;

        String resetText = GameData.getStrings(GameData.optionsItems)[4];
        int resetWidth = g.getFont().stringWidth(resetText);
        if (cursor == 4) {
            drawCursor(g, cursorX, y + g.getFont().getHeight() / 2);
        }
        drawShadowedString(g, resetText, viewCenterX - resetWidth / 2, y, 255, 255, 255, true, false);
    }

    public static final void paintExitConfirm(Graphics g, int page) {
        drawDialog(g, GameData.getStrings(GameData.mainMenuItems)[4], GameData.getString(GameData.exitPrompt),
                GameData.getStrings(GameData.yesNoLabels)[0], GameData.getStrings(GameData.yesNoLabels)[1], 140, 140,
                1, 0);
    }

    public static final void paintLanguageSelect(Graphics g) {
        // Layout values are reset on every paint; handleMenuInput reads gridColumns and gridRows
        // as left by the last paint.
        gridMaxColumns = 3;
        cellWidth = 30;
        cellHeight = 20;
        cellSpacingX = 8;
        cellSpacingY = 8;
        // At most three columns: 2 locales give 2 columns and 1 row, 5 give 3 columns and 2 rows.
        if (GameData.localeNames.length - 1 < gridMaxColumns) {
            gridColumns = GameData.localeNames.length;
        } else {
            gridColumns = gridMaxColumns;
        }
        gridRows = 1 + (GameData.localeNames.length - 1) / gridMaxColumns;
        // Flags are 30 by 20 cells in sprite 4, this many to a row.
        flagsPerRow = GameData.sprites[4].width / cellWidth;

        // pulse of the highlight around the selected flag
        blinkPhase += (blinkSpeed << 8) * delta >> 10;
        // blinkPhase bounces between 0 and 25600, that is 0..100 after the shift; with blinkSpeed
        // 150 and delta 42 it moves 1575 per frame.
        if (blinkPhase > 25600) {
            blinkPhase = 25600;
            blinkSpeed = -blinkSpeed;
        } else if (blinkPhase < 0) {
            blinkPhase = 0;
            blinkSpeed = -blinkSpeed;
        }
        int blink = blinkPhase >> 8;
        // Grid width is columns times cell plus spacing, less one trailing spacing, centred on the
        // view; height likewise.
        int startX = viewCenterX - (gridColumns * (cellWidth + cellSpacingX) - cellSpacingX) / 2;
        int startY = viewCenterY - (gridRows * (cellHeight + cellSpacingY) - cellSpacingY) / 2;
        int row = 0;
        int index = 0;
        int y = startY;
        while (row < gridRows) {
            int column = 0;
            int x = startX;
            while (column < gridColumns && index < GameData.localeNames.length) {
                if (index == cursor) {
                    // The selected cell glows from 127 to 255 yellow; the saved language, when not
                    // selected, is framed in red.
                    g.setColor(127 + blink * 128 / 100, 127 + blink * 128 / 100, 0);
                    g.fillRect(x - 2, y - 2, cellWidth + 4, cellHeight + 4);
                } else if (index == GameData.getByte(GameData.langOffset)) {
                    g.setColor(255, 32, 32);
                    g.fillRect(x - 2, y - 2, cellWidth + 4, cellHeight + 4);
                }
                int flag;
                // Linear search for the locale's code in languageCodes; its position picks the
                // flag cell, and a code not found draws no flag.
                for (flag = 0; flag < GameData.languageCodes.length
                        && GameData.localeNames[index][1] != GameData.languageCodes[flag]; flag++) { }
                if (flag < GameData.languageCodes.length) {
                    GameData.sprites[4].paintRegion(g, flag % flagsPerRow * cellWidth, flag / flagsPerRow * cellHeight,
                            x, y, cellWidth, cellHeight, 0, false);
                }
                column++;
                index++;
                x += cellWidth + cellSpacingX;
            }
            row++;
            y += cellHeight + cellSpacingY;
        }
    }

    public static final void paintResetConfirm(Graphics g) {
        drawDialog(g, GameData.getStrings(GameData.optionsItems)[4], GameData.getString(GameData.resetPrompt),
                GameData.getStrings(GameData.yesNoLabels)[0], GameData.getStrings(GameData.yesNoLabels)[1], 140, 140,
                1, 0);
    }

    //##----------menu state---

    public static final boolean enterMenu() {
        // All menu resources are queued, then loaded together in one call.
        GameData.requestResource(55, false);
        GameData.requestResource(54, false);
        GameData.requestResource(59, false);
        GameData.requestResource(60, false);
        GameData.requestResource(62, false);
        GameData.requestResource(61, false);
        GameData.requestResource(50, false);
        GameData.loadQueuedResources();
        frameSprite = GameData.sprites[10];
        menuPage = 0;
        cursor = 0;
        bgScrollSpeed = 8;
        // Both flags are set while the menu runs; enterGame clears them.
        pauseMenu = true;
        gamePaused = true;
        // Music player 0 loops while the volume is above 0.
        if (volumeLevel != 0) {
            startPlayer(0, true);
        }
        // After a game the menu reopens on level select with the current level under the cursor.
        if (returnToLevelSelect) {
            menuPage = 6;
            cursor = GameData.getCurrentLevel();
        }
        // Step 4 starts the menu with the curtain opening.
        transitionStep = 4;
        transitionType = 0;
        transitionTime = 0;
        return true;
    }

    public static final void exitMenu() {
        GameData.unloadResources();
        // The music stops on leaving the menu.
        stopPlayer();
    }

    public static final void paintMenu(Graphics g) {
        // The title sprite fills the screen until updateMenu clears showTitle after fire or about
        // 8 seconds.
        if (showTitle) {
            paintFullscreenSprite(g, GameData.sprites[3]);
            return;
        }
        paintScrollingBackground(g, GameData.sprites[8]);
        // Each page sets its soft key mode and draws; the curtain is painted over all of them.
        switch (menuPage) {
            case 0:
                setSoftkeys(1);
                paintMainMenu(g);
                break;
            case 1:
                setSoftkeys(5);
                paintModeMenu(g);
                break;
            case 2:
                setSoftkeys(5);
                paintOptions(g);
                g.setColor(192, 255, 192);
                g.drawString(version, viewCenterX - g.getFont().stringWidth(version) / 2,
                        A_VIEW_Y + A_VIEW_H - g.getFont().getHeight() - 1, 0);
                break;
            case 3:
                setSoftkeys(3);
                paintHelp(g);
                break;
            case 4:
                setSoftkeys(3);
                paintAbout(g);
                break;
            case 5:
                setSoftkeys(4);
                paintExitConfirm(g, 0);
                break;
            case 6:
                setSoftkeys(5);
                paintLevelSelect(g);
                break;
            case 7:
                setSoftkeys(5);
                paintLanguageSelect(g);
                break;
            case 8:
                setSoftkeys(4);
                paintResetConfirm(g);
                break;
            default:
                break;
        }
        paintTransition(g);
    }

    public static final byte updateMenu() {
        byte result = 0;
        // Pages get input only while no curtain runs; during one, the change is applied when the
        // curtain reaches step 3.
        if (showTitle) {
            if (skipOrTimeout(8)) {
                showTitle = false;
            }
        } else if (transitionStep == 0) {
            handleMenuInput();
        } else {
            updateTransition();
            if (transitionStep == 3) {
                result = applyMenuTransition();
            }
        }
        // Clearing keys every frame makes each press act once, so holding down moves the cursor by
        // one row only.
        resetKeys();
        return result;
    }

    public static final void handleMenuInput() {
        switch (menuPage) {
            case 0:
                // Main menu: vertical moves clamp to the item count, and fire closes the curtain
                // toward page 1 + cursor.
                cursor = moveCursor(false, cursor, GameData.getStrings(GameData.mainMenuItems).length, false, false);
                if (fire) {
                    transitionStep = 1;
                    confirmed = true;
                }
                break;
            case 1:
                cursor = moveCursor(false, cursor, 2, false, false);
                if (fire) {
                    transitionStep = 1;
                    confirmed = true;
                }
                break;
            case 2:
                // Options: up and down pick a row, left and right change its value.
                cursor = moveCursor(false, cursor, GameData.getStrings(GameData.optionsItems).length, false, false);
                switch (cursor) {
                    case 0:
                        if (volumeEnabled) {
                            // Left and right step the volume with wrap; a change is saved and the
                            // music restarted or stopped.
                            savedCursor = moveCursor(true, volumeLevel,
                                    GameData.getStrings(GameData.volumeLabels).length, true, false);
                            if (savedCursor != volumeLevel) {
                                volumeLevel = savedCursor;
                                GameData.setByte(volumeLevel, GameData.soundOffset);
                                if (volumeLevel != 0) {
                                    startPlayer(0, true);
                                } else {
                                    stopPlayer();
                                }
                            }
                        }
                        break;
                    case 1:
                        if (vibrateEnabled) {
                            // With two values and wrap, any left or right press changes the value,
                            // so either press or fire toggles vibration and saves it.
                            savedCursor = moveCursor(true, (byte) (!vibrationOn ? 0 : 1), 2, true, false);
                            if (fire || savedCursor != (byte) (!vibrationOn ? 0 : 1)) {
                                vibrationOn = !vibrationOn;
                                GameData.setByte(!vibrationOn ? 0 : 1, GameData.vibraOffset);
                            }
                        }
                        break;
                    case 2:
                        // Same toggle and save as vibration, for the background setting.
                        savedCursor = moveCursor(true, (byte) (!backgroundOff ? 0 : 1), 2, true, false);
                        if (!fire && savedCursor == (byte) (!backgroundOff ? 0 : 1)) {
                            break;
                        }
                        backgroundOff = !backgroundOff;
                        GameData.setByte(!backgroundOff ? 0 : 1, GameData.backgroundOffset);
                        break;
                    case 3:
                        if (fire && GameData.localeNames.length > 1) {
                            transitionStep = 1;
                            confirmed = true;
                        }
                        break;
                    case 4:
                        if (fire) {
                            transitionStep = 1;
                            confirmed = true;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                textBox.handleInput();
                break;
            case 4:
                textBox.handleInput();
                break;
            case 5:
                textBox.handleInput();
                // Exit confirmation: fire2 ends the loop and with it the application.
                if (fire2) {
                    stopThread();
                }
                break;
            case 6:
                // Level select moves horizontally, clamped to the unlocked levels.
                cursor = moveCursor(true, cursor, GameData.getUnlockedLevels(), false, false);
                if (fire) {
                    transitionStep = 1;
                    confirmed = true;
                }
                break;
            case 7:
                // The language grid wraps both ways; fire saves the choice at once, without a
                // curtain.
                cursor = moveGridCursor(cursor, gridColumns, gridRows, GameData.localeNames.length, true, true, false,
                        false);
                if (fire) {
                    GameData.setByte(cursor, GameData.langOffset);
                }
                break;
            case 8:
                textBox.handleInput();
                if (fire) {
                    transitionStep = 1;
                    confirmed = true;
                }
                break;
            default:
                break;
        }
        // soft key 1 goes back from every page but the main menu
        if (soft1 && menuPage != 0) {
            transitionStep = 1;
            confirmed = false;
        }
    }

    // runs when the closing curtain has covered the screen
    public static final byte applyMenuTransition() {
        boolean resetTimer = false;
        // previous keeps the cursor from before the change, for pages that later restore it.
        byte previous = cursor;
        if (confirmed) {
            switch (menuPage) {
                case 0:
                    transitionStep = 4;
                    // Main menu item n opens page n + 1: 0 mode, 1 options, 2 help, 3 about, 4
                    // exit confirmation.
                    menuPage = (byte) (1 + cursor);
                    if (menuPage == 1) {
                        // The mode page starts on the saved mode, the others on item 0.
                        cursor = GameData.getGameMode();
                    } else {
                        cursor = 0;
                    }
                    resetTimer = true;
                    // Scrolls dialogs back to their first line.
                    textBox.firstLine = 0;
                    break;
                case 1:
                    transitionStep = 4;
                    selectedMode = cursor;
                    GameData.setGameMode(selectedMode);
                    menuPage = 6;
                    // The chosen mode leads to level select, starting on the current level.
                    cursor = GameData.getCurrentLevel();
                    resetTimer = true;
                    break;
                case 2:
                    switch (cursor) {
                        case 3:
                            transitionStep = 4;
                            menuPage = 7;
                            cursor = GameData.getByte(GameData.langOffset);
                            blinkPhase = 0;
                            blinkSpeed = 150;
                            break;
                        case 4:
                            transitionStep = 4;
                            menuPage = 8;
                            break;
                        default:
                            break;
                    }
                    break;
                case 6:
                    transitionStep = 4;
                    selectedLevel = cursor;
                    GameData.setCurrentLevel(selectedLevel);
                    // The cursor is stored as the current level, then mapped through levelOrder to
                    // the level enterGame loads; returning 4 switches to the game.
                    selectedLevel = GameData.levelOrder[selectedLevel];
                    return 4;
                case 8:
                    // Reset confirmed: saved progress is reset and the options page shows again.
                    GameData.resetGame(false, true);
                    menuPage = 2;
                    transitionStep = 4;
                    break;
                default:
                    break;
            }
        } else {
            // Back: each page returns to its parent with the cursor on the item that opened it.
            switch (menuPage) {
                case 0:
                    break;
                case 1:
                    menuPage = 0;
                    cursor = 0;
                    resetTimer = true;
                    transitionStep = 4;
                    break;
                case 2:
                    menuPage = 0;
                    cursor = 1;
                    // Leaving options is where changed settings are written out.
                    GameData.saveData();
                    transitionStep = 4;
                    break;
                case 6:
                    menuPage = 1;
                    cursor = GameData.getGameMode();
                    resetTimer = true;
                    transitionStep = 4;
                    break;
                case 7:
                    menuPage = 2;
                    cursor = 3;
                    transitionStep = 4;
                    break;
                case 8:
                    menuPage = 2;
                    cursor = 4;
                    transitionStep = 4;
                    break;
                default:
                    // Help, about and exit confirmation return to the main menu on savedCursor,
                    // the item that opened them.
                    menuPage = 0;
                    cursor = savedCursor;
                    transitionStep = 4;
                    break;
            }
        }
        // Example: opening help from item 2 sets savedCursor to 2, so going back lands on help
        // again; elapsedTime restarts.
        if (resetTimer) {
            savedCursor = previous;
            elapsedTime = 0L;
        }
        return 0;
    }

    //##----------game state---

    public static final void enterGame() {
        // Fixes the view size before the level is drawn.
        setVisibleArea(176, 204);
        GameData.requestResource(61, false);
        GameData.requestResource(60, false);
        GameData.requestResource(62, false);
        int chapter = 0;
        // Levels 0..15 use chapter 0, 16..32 chapter 1, 33 and above chapter 2; level 20 loads
        // chapter 1's background and tiles.
        if (selectedLevel >= 33) {
            chapter = 2;
        } else if (selectedLevel >= 16) {
            chapter = 1;
        }
        GameData.requestResource(Level.chapterBackgrounds[chapter], false);
        GameData.requestResource(Level.chapterTiles[chapter], false);
        GameData.requestResource(selectedLevel, false);
        GameData.loadQueuedResources();
        // The loaded level is initialised and becomes current; play starts unfrozen with no pause
        // menu.
        GameData.levels[selectedLevel].init(selectedLevel);
        currentLevel = GameData.levels[selectedLevel];
        gamePaused = false;
        pauseMenu = false;
        frameSprite = GameData.sprites[10];
    }

    public static final void exitGame() {
        // The menu reopens on level select unless the branch below records the last level's first
        // completion.
        returnToLevelSelect = true;
        if (GameData.levelFinished == 1) {
            levelResult = (byte) GameData.insertRank(currentLevel.time, true);
            // a new record on the last unlocked level unlocks the next one
            if (GameData.getCurrentLevel() == GameData.getUnlockedLevels() - 1 && levelResult == 0) {
                // Unlocking stops at 50; with all 50 open, the first such record sets the
                // completed flag and the menu reopens on the main page.
                if (GameData.getUnlockedLevels() < 50) {
                    GameData.setUnlockedLevels(GameData.getUnlockedLevels() + 1);
                    GameData.setCurrentLevel(GameData.getCurrentLevel() + 1);
                } else if (GameData.getCompletedFlag() == 0) {
                    returnToLevelSelect = false;
                    GameData.setCompletedFlag(1);
                }
            }
            // Results are saved only when the level was finished.
            GameData.saveData();
        }
        GameData.unloadResources();
        setVisibleArea(176, 204);
    }

    final void paintGame(Graphics g) {
        currentLevel.paint(g);
        // A frozen game shows soft key icon 2; the pause menu replaces it with icons 0 and 1.
        if (gamePaused) {
            setSoftkeys(3);
        }
        if (pauseMenu) {
            setSoftkeys(4);
            paintPauseMenu(g);
            return;
        }
        // Nonzero even status values other than 72 show a message dialog: 2 the level intro, 4, 8
        // and 16 their texts, 32 the finish time.
        if (currentLevel.status != 0 && (currentLevel.status & 1) == 0 && currentLevel.status != 72) {
            setSoftkeys(5);
            switch (currentLevel.status) {
                case 2:
                    drawDialog(g, "", GameData.getString(GameData.levelLabel) + " " + (GameData.getCurrentLevel() + 1)
                            + "\n" + GameData.getString(GameData.levelIntroText), "", "", 140, 48, 1, 1);
                    return;
                case 4:
                    drawDialog(g, "", GameData.getString(GameData.freefallText), "", "", 140, 48, 1, 1);
                    return;
                case 8:
                    drawDialog(g, "", GameData.getString(GameData.flatBallText), "", "", 140, 48, 1, 1);
                    return;
                case 16:
                    drawDialog(g, "", GameData.getString(GameData.timeElapsedText), "", "", 140, 48, 1, 1);
                    return;
                case 32: {
                    String text = GameData.getString(GameData.finishTimeLabel) + "\n" + formatTime(currentLevel.time);
                    // The best time label is added when the run beats the stored best.
                    if (currentLevel.time < GameData.getBestTime(GameData.getCurrentLevel(), 0)) {
                        text = text + "\n" + GameData.getString(GameData.bestTimeLabel);
                    }
                    drawDialog(g, "", text, "", "", 140, 64, 1, 1);
                    break;
                }
                default:
                    break;
            }
        }
    }

    public static final byte updateGame() {
        // Hash toggles the freeze unless the pause menu is open, and the level is told of the
        // press either way.
        if (keyHash) {
            keyHash = false;
            if (!pauseMenu) {
                gamePaused = !gamePaused;
            }
            currentLevel.onPauseKey();
        }
        if (!gamePaused) {
            // Soft key 1 opens or closes the pause menu only while the game is not frozen.
            if (soft1) {
                soft1 = false;
                pauseMenu = !pauseMenu;
                cursor = 0;
            }
            if (pauseMenu) {
                if (up) {
                    up = false;
                    if (cursor > 0) {
                        cursor--;
                    }
                } else if (down) {
                    down = false;
                    if (cursor < GameData.getStrings(GameData.pauseMenuItems).length - 1) {
                        cursor++;
                    }
                } else if (fire2) {
                    fire2 = false;
                    pauseMenu = false;
                    if (cursor == 0) {
                        return 4;
                    }
                    return 3;
                }
                // While the pause menu is open the level is not updated.
                return 0;
            }
            // During a message dialog the keys scroll its text.
            if (currentLevel.status != 0 && (currentLevel.status & 1) == 0) {
                textBox.handleInput();
            }
        }
        // The level is updated every frame the pause menu is closed, frozen or not.
        currentLevel.update(delta);
        if (GameData.levelFinished == 1) {
            // Finishing level index 49 while the completed flag is 0 goes to the completion
            // screen; the flag is read here before exitGame, which runs on the way out, can set
            // it.
            if (GameData.getCompletedFlag() == 0 && GameData.getCurrentLevel() == 49) {
                return 6;
            }
            return 3;
        }
        return 0;
    }

    public static final void paintPauseMenu(Graphics g) {
        // The box is the view width less 32 and three font lines high, centred; items use the main
        // menu's row spacing.
        int width = A_VIEW_W - 32;
        int height = g.getFont().getHeight() * 3;
        drawFrame(g, viewCenterX - width / 2, viewCenterY - height / 2, width, height);
        int cursorX = A_VIEW_X + 32;
        int y = viewCenterY - (g.getFont().getHeight() + 2) * GameData.getStrings(GameData.pauseMenuItems).length / 2;
        for (int i = 0; i < GameData.getStrings(GameData.pauseMenuItems).length; i++) {
            int stringWidth = g.getFont().stringWidth(GameData.getStrings(GameData.pauseMenuItems)[i]);
            if (i == cursor) {
                drawCursor(g, cursorX, y + g.getFont().getHeight() / 2);
                // The selected item is bright blue, the others dark blue.
                g.setColor(0, 0, 255);
            } else {
                g.setColor(0, 0, 128);
            }
            g.drawString(GameData.getStrings(GameData.pauseMenuItems)[i], viewCenterX - stringWidth / 2, y, 0);
            y += g.getFont().getHeight() + 2;
        }
    }

    // time is kept in 1/1024 seconds
    public static final String formatTime(int time) {
        // Zero means no time recorded and prints dashes.
        if (time == 0) {
            return "--------";
        }
        // 61440 is 60 * 1024, one minute in these units. Example: 70000 gives 1 minute, 68 - 60 =
        // 8 seconds and 70000 * 1000 / 1024 - 68000 = 359 ms, shown as 01'08"359.
        int minutes = time / 61440;
        int seconds = (time >> 10) - minutes * 60;
        int millis = (time * 1000 >> 10) - (minutes * 60 + seconds) * 1000;
        return "" + (minutes < 10 ? "0" : "") + minutes + "'" + (seconds < 10 ? "0" : "") + seconds + "\""
                + (millis < 100 ? "0" : "") + (millis < 10 ? "0" : "") + millis;
    }

    public static final int computeScore() {
        int score = 0;
        // Counts the levels before the last unlocked one, plus that one once the completed flag is
        // 1; each adds 100.
        for (int level = 0; level < GameData.getUnlockedLevels() + GameData.getCompletedFlag() - 1; level++) {
            score += 100;
            int bonus;
            if (GameData.getGameMode() == 1) {
                // In mode 1 the bonus is the par time shifted into 1/1024 units minus the best
                // time, times 10 / 1000, capped at 99: par 30 and best 25600 give (30720 - 25600)
                // * 10 / 1000 = 51.
                bonus = ((GameData.parTimes[GameData.levelOrder[level]][GameData.getGameMode()] << 10)
                        - GameData.getBestTime(level, 0)) * 10 / 1000;
                if (bonus >= 99) {
                    bonus = 99;
                }
            } else {
                bonus = 0;
            }
            score += bonus;
        }
        return score;
    }

    //##----------dialogs---

    public static final void drawDialog(Graphics g, String title, String text, String positiveLabel,
            String negativeLabel, int width, int height, int alignment, int style) {
        // Centres a dialog of the given size on the view.
        drawDialogAt(g, title, text, positiveLabel, negativeLabel, viewCenterX - width / 2, viewCenterY - height / 2,
                width, height, alignment, style);
    }

    public static final void drawDialogAt(Graphics g, String title, String text, String positiveLabel,
            String negativeLabel, int x, int y, int width, int height, int alignment, int style) {
        int textHeight = height;
        int scrollbarPad = 0;
        // With button labels the text area loses one font line and is centred in the space: height
        // 140 and a 14 pixel font give a 126 pixel area starting 7 pixels down.
        if (positiveLabel.length() != 0 || negativeLabel.length() != 0) {
            textHeight -= g.getFont().getHeight();
        }
        textBox.setBounds(x, y + (height - textHeight) / 2, width, textHeight);
        textBox.setTextColor(0, 0, 128);
        textBox.setShadowColor(0, 0, 128);
        textBox.updateText(g, title, text);
        if (textBox.visibleLines < textBox.lineCount) {
            // When the text overflows, the frame widens by 3 pixels on each side to make room for
            // the scrollbar.
            scrollbarPad += 3;
        }
        drawFrame(g, textBox.x - scrollbarPad, textBox.y, textBox.width + (scrollbarPad << 1), height);
        textBox.paint(g, title, text, alignment, style);
        int trackHeight = textBox.height - (textBox.titleHeight + 2);
        // The thumb height is proportional to the visible share of the content. A lineCount of
        // zero would divide by zero here.
        int thumbHeight = trackHeight * textBox.visibleLines / textBox.lineCount;
        if (textBox.visibleLines < textBox.lineCount) {
            g.setColor(0, 0, 128);
            // The track is a 3 pixel wide outline right of the text; the thumb starts at
            // firstLine's share of the track.
            g.drawRect(textBox.x + textBox.width + 1, textBox.y + textBox.titleHeight + 1, 3, trackHeight);
            g.drawRect(textBox.x + textBox.width + 2,
                    textBox.y + textBox.titleHeight + 1 + textBox.firstLine * trackHeight / textBox.lineCount,
                    1, thumbHeight);
        }
        g.setColor(0, 0, 128);
        String leftLabel;
        String rightLabel;
        // Normally the negative label is on the left and the positive on the right; isSwapped
        // exchanges them, as it does the soft key icons.
        if (!isSwapped) {
            leftLabel = negativeLabel;
            rightLabel = positiveLabel;
        } else {
            leftLabel = positiveLabel;
            rightLabel = negativeLabel;
        }
        g.drawString(leftLabel, textBox.x + 2, textBox.y + height - g.getFont().getHeight(), 0);
        g.drawString(rightLabel, textBox.x + textBox.width - 2 - g.getFont().stringWidth(rightLabel),
                textBox.y + height - g.getFont().getHeight(), 0);
    }

    // fills a rectangle without the view clip, then restores it
    public static final void fillScreenRect(Graphics g, int x, int y, int width, int height, int red, int green,
            int blue, int alpha) {
        g.setClip(0, 0, A_SCREEN_W, A_SCREEN_H);
        g.setColor(red, green, blue);
        g.fillRect(x, y, width, height);
        g.setClip(A_VIEW_X, A_VIEW_Y, A_VIEW_W, A_VIEW_H);
    }

    // tiled box with 6 pixel borders taken from the frame sprite
    public static final void drawFrame(Graphics g, int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
        // Interior: the 14 by 14 fill piece at 6, 6 is repeated and clipped to the box.
        for (int ty = y; ty < y + height; ty += 14) {
            for (int tx = x; tx < x + width; tx += 14) {
                frameSprite.paintRegion(g, 6, 6, tx, ty, 14, 14, 0, false);
            }
        }
        // Top and bottom edges sit 6 pixels outside the box; the clip limits them to its width.
        g.setClip(x, A_VIEW_Y, width, A_VIEW_H);
        for (int tx = x; tx < x + width; tx += 14) {
            frameSprite.paintRegion(g, 6, 0, tx, y - 6, 14, 6, 0, false);
            frameSprite.paintRegion(g, 6, 18, tx, y + height, 14, 6, 0, false);
        }
        // Left and right edges likewise, limited to the box height.
        g.setClip(A_VIEW_X, y, A_VIEW_W, height);
        for (int ty = y; ty < y + height; ty += 14) {
            frameSprite.paintRegion(g, 0, 7, x - 6, ty, 6, 14, 0, false);
            frameSprite.paintRegion(g, 18, 7, x + width, ty, 6, 14, 0, false);
        }
        // Corners come last under the view clip, which also stays set for the caller.
        g.setClip(A_VIEW_X, A_VIEW_Y, A_VIEW_W, A_VIEW_H);
        frameSprite.paintRegion(g, 0, 0, x - 6, y - 6, 6, 6, 0, false);
        frameSprite.paintRegion(g, 18, 0, x + width, y - 6, 6, 6, 0, false);
        frameSprite.paintRegion(g, 0, 18, x - 6, y + height, 6, 6, 0, false);
        frameSprite.paintRegion(g, 18, 18, x + width, y + height, 6, 6, 0, false);
    }

    //##----------cursor movement---

    public static final byte moveCursor(boolean horizontal, byte value, int count, boolean wrap, boolean reversed) {
        // Up and down, or left and right when horizontal, move by one; decrease wins if both are
        // held, and reversed swaps the directions.
        boolean decrease;
        boolean increase;
        if (!horizontal) {
            if (!reversed) {
                decrease = up || rawUp;
                increase = down || rawDown;
            } else {
                increase = up || rawUp;
                decrease = down || rawDown;
            }
        } else if (!reversed) {
            decrease = left;
            increase = right;
        } else {
            increase = left;
            decrease = right;
        }
        if (decrease) {
            if (--value < 0) {
                if (!wrap) {
                    value = 0;
                } else {
                    value = (byte) (count - 1);
                }
            }
        } else if (increase && ++value >= count) {
            if (!wrap) {
                value = (byte) (count - 1);
            } else {
                value = 0;
            }
        }
        return value;
    }

    public static final byte moveGridCursor(byte value, int columns, int rows, int count, boolean wrapColumns,
            boolean wrapRows, boolean reversedColumns, boolean reversedRows) {
        boolean moveUp;
        boolean moveDown;
        if (!reversedRows) {
            moveUp = up || rawUp;
            moveDown = down || rawDown;
        } else {
            moveDown = up || rawUp;
            moveUp = down || rawDown;
        }
        boolean moveLeft;
        boolean moveRight;
        if (!reversedColumns) {
            moveLeft = left;
            moveRight = right;
        } else {
            moveRight = left;
            moveLeft = right;
        }
        // Column and row move independently, both in the same call when keys for both are held.
        int column = value % columns;
        int row = value / columns;
        if (moveLeft) {
            if (--column < 0) {
                if (!wrapColumns) {
                    column = 0;
                } else {
                    column = columns - 1;
                }
            }
        } else if (moveRight && ++column >= columns) {
            if (!wrapColumns) {
                column = columns - 1;
            } else {
                column = 0;
            }
        }
        if (moveUp) {
            if (--row < 0) {
                if (!wrapRows) {
                    row = 0;
                } else {
                    row = rows - 1;
                }
            }
        } else if (moveDown && ++row >= rows) {
            if (!wrapRows) {
                row = rows - 1;
            } else {
                row = 0;
            }
        }
        // A move landing past the last item keeps the old value: with 3 columns and 5 items, value
        // 2 moved down would give 5, so 2 stays.
        if (column + row * columns >= count) {
            return value;
        }
        return (byte) (column + row * columns);
    }

    //##----------transitions---

    public static final void updateTransition() {
        // Type 0 runs the curtain; other values do nothing.
        switch (transitionType) {
            case 0:
                updateCurtain();
                break;
            default:
                break;
        }
    }

    // steps 1-3 close the curtain, step 4 opens it again, step 0 is idle
    public static final void updateCurtain() {
        if (transitionStep == 1) {
            // Step 1 is a request: it restarts the timer and moves to step 2 on the same frame.
            transitionTime = 0;
            transitionStep = 2;
        }
        transitionTime += delta;
        // Each step lasts 256 units, 7 frames at delta 42; after step 4 the curtain goes idle at
        // step 0.
        if (transitionTime >= 256) {
            transitionTime = 0;
            transitionStep++;
            if (transitionStep > 4) {
                transitionStep = 0;
            }
        }
    }

    public static final void paintTransition(Graphics g) {
        switch (transitionType) {
            case 0:
                paintCurtain(g);
                break;
            default:
                break;
        }
    }

    public static final void paintCurtain(Graphics g) {
        int w;
        int h;
        // Before step 4 the bars grow with transitionTime; in step 4 they shrink, so the curtain
        // opens.
        if (transitionStep < 4) {
            // The maximum is half the view plus 40, so the sides meet before the end: in a 176
            // wide view w reaches 88 at time 176 of 256.
            w = (A_VIEW_W / 2 + 40) * transitionTime / 256;
            h = (A_VIEW_H / 2 + 40) * transitionTime / 256;
        } else {
            w = (A_VIEW_W / 2 + 40) * (256 - transitionTime) / 256;
            h = (A_VIEW_H / 2 + 40) * (256 - transitionTime) / 256;
        }
        g.setColor(0);
        g.fillRect(A_VIEW_X, A_VIEW_Y, w, A_VIEW_H);
        g.fillRect(A_VIEW_X + A_VIEW_W - w, A_VIEW_Y, w, A_VIEW_H);
        // Top and bottom bars fill between the side bars; once the sides meet their width is zero
        // or less, which fillRect draws as nothing.
        g.fillRect(A_VIEW_X + w, A_VIEW_Y, A_VIEW_W - 2 * w, h);
        g.fillRect(A_VIEW_X + w, A_VIEW_Y + A_VIEW_H - h, A_VIEW_W - 2 * w, h);
    }
}
