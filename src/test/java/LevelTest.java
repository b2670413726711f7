/*
 * Drives whole levels through the windowless phone of Phone. startLevel walks the menus from the
 * idle main menu into a level, roll and rollToGoal steer the ball by pressing and releasing keys
 * one frame at a time, and quitLevel leaves through the pause menu. Each test begins again through
 * Phone with an empty record store, and the helpers read and change the shared static state of
 * FreeFallCanvas and GameData and the fields of the current Level directly. Each frame lasts
 * 42/1024 seconds, which the clock assertions count on.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The game's jobs, played from the main menu with the phone's keys. */
public class LevelTest {
    /** Play, the mode, then the level slot from the level select. */
    static Level startLevel(int mode, int slot) {
        // From the main menu, fire opens Play, page 1; from the level select, page 6, the left
        // soft key goes back to it, so a second level can start after quitLevel.
        Phone.press(FreeFallCanvas.menuPage == 6 ? Phone.SOFT_LEFT : Phone.FIRE);
        assertEquals(1, FreeFallCanvas.menuPage);
        // UP picks the first mode and DOWN the second, so mode must be 0 or 1 for getGameMode to
        // match it below.
        Phone.press(mode == 0 ? Phone.UP : Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(6, FreeFallCanvas.menuPage);
        // Moves right until the cursor reaches the slot; the cap of 50 presses bounds the loop if
        // the cursor stops short.
        for (int i = 0; i < 50 && FreeFallCanvas.cursor < slot; i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.FIRE);
        // Two frames let the level start; the tests treat screenState 4 as a level in play, and
        // the level opens on its intro, status 2.
        Phone.frames(2);
        assertEquals(4, FreeFallCanvas.screenState);
        assertEquals(mode, GameData.getGameMode());
        return FreeFallCanvas.currentLevel;
    }

    /** Steers the ball to the centre of a tile column or row, as a player taps the keys. */
    static void roll(boolean across, int tile) {
        Level level = FreeFallCanvas.currentLevel;
        int key = 0;
        // Runs at most 600 frames and only while the ball is in play, so a fall or the goal also
        // ends the loop, and the final assertion then passes.
        for (int i = 0; i < 600 && level.status == 0; i++) {
            // Position and speed come down from 1/256 pixels to whole pixels and pixels per
            // second.
            int position = (across ? level.ballX : level.ballY) >> 8;
            int speed = Math.abs(across ? level.speedX : level.speedY) >> 8;
            int distance = tile * Level.TILE_SIZE + Level.TILE_SIZE / 2 - position;
            int next = 0;
            // A key is held while the ball is farther than its stopping distance v²/(2a), because
            // steer slows an unsteered ball at the same pull. Example: at speed 64 with ax 128,
            // 4096 / 256 = 16, so the key stays down until the ball is within 17 pixels.
            if (Math.abs(distance) > speed * speed / (2 * level.ball.ax) + 1) {
                next = across ? (distance > 0 ? Phone.RIGHT : Phone.LEFT) : (distance > 0 ? Phone.DOWN : Phone.UP);
            } else if (speed == 0) {
                return;
            }
            // The held key is released before the next one is pressed, as a player would do, so
            // two direction keys are never down together.
            if (next != key) {
                Phone.midlet.canvas.keyReleased(key);
                if (next != 0) {
                    Phone.midlet.canvas.keyPressed(next);
                }
                key = next;
            }
            Phone.frames(1);
        }
        // Leaves no key held for the next roll or test.
        Phone.midlet.canvas.keyReleased(key);
        assertTrue("the ball got there", level.status != 0);
    }

    /** The pause menu's Quit, back to the level select. */
    static void quitLevel() {
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.frames(2);
        Phone.settle();
    }

    /**
     * Scans the row-major map for the first GOAL cell and splits its index into a column and a
     * row. For example, with 20 columns, index 47 is column 7, row 2. The route passes column 4
     * and row 9 first, and the last assertion checks the ball arrived, status 32.
     */
    static void rollToGoal() {
        Level level = FreeFallCanvas.currentLevel;
        int goal = 0;
        // A map with no goal cell would run this scan past the end of the array and throw.
        while (level.map[goal] != Level.GOAL) {
            goal++;
        }
        roll(true, 4);
        roll(false, 9);
        roll(true, goal % level.columns);
        roll(false, goal / level.columns);
        assertEquals(32, level.status);
    }

    @Test
    public void introThenTheKeysSteerTheBallWithTheClockRunning() throws Exception {
        Phone.toMainMenu(true);
        Level level = startLevel(0, 0);
        assertEquals(2, level.status);
        int x = level.ballX;
        // During the intro, status 2, a held direction key must leave the ball where it is.
        Phone.hold(Phone.RIGHT, 5);
        assertEquals("the intro waits for fire", x, level.ballX);
        Phone.press(Phone.FIRE);
        assertEquals(0, level.status);
        int time = level.time;
        Phone.hold(Phone.RIGHT, 5);
        assertTrue(level.ballX > x);
        // Five frames of 42 add 210 to the clock.
        assertEquals(time + 5 * 42, level.time);
        int y = level.ballY;
        Phone.frames(10);
        // KEY_NUM8 is the same code as Phone.DOWN, and it must move the ball to a larger y.
        Phone.hold(Canvas.KEY_NUM8, 5);
        assertTrue(level.ballY > y);
    }

    @Test
    public void aHoleABurstingTileAndChallengeTimeEachLoseAndFireReplays() throws Exception {
        Phone.toMainMenu(true);
        Level level = startLevel(0, 0);
        int startX = level.ballX;
        int startY = level.ballY;
        // From the start, going up ends on a hole, status 4, and going down ends on a bursting
        // tile, status 8, on the level in slot 0.
        int[] keys = {Phone.UP, Phone.DOWN};
        int[] statuses = {4, 8};
        for (int i = 0; i < 2; i++) {
            Phone.press(Phone.FIRE);
            for (int frame = 0; frame < 100 && level.status == 0; frame++) {
                Phone.hold(keys[i], 1);
            }
            assertEquals(statuses[i], level.status);
            // Fire after a loss runs init again: back to the intro, the start position and a clock
            // of 0.
            Phone.press(Phone.FIRE);
            assertEquals("played again from the start", 2, level.status);
            assertEquals(startX, level.ballX);
            assertEquals(startY, level.ballY);
            assertEquals(0, level.time);
        }
        quitLevel();
        level = startLevel(1, 0);
        Phone.press(Phone.FIRE);
        // The challenge par of slot 0 is looked up through levelOrder and shifted from seconds
        // into 1/1024 seconds, the unit of time.
        int par = GameData.parTimes[GameData.levelOrder[0]][1] << 10;
        // Plays the whole frames that fit before par. Time over needs time to pass par strictly.
        // Example: for a par of 30 seconds, 30720, with time at 42, 730 frames reach 30702, still
        // in play, and the next one reaches 30744.
        Phone.frames((par - level.time) / 42);
        assertEquals("still in play at par", 0, level.status);
        Phone.frames(1);
        assertEquals(16, level.status);
        Phone.press(Phone.FIRE);
        assertEquals(2, level.status);
    }

    @Test
    public void theGoalCompletesTheLevelUnlocksTheNextAndKeepsTheRecord() throws Exception {
        Phone.toMainMenu(true);
        Level level = startLevel(0, 0);
        Phone.press(Phone.FIRE);
        rollToGoal();
        int time = level.time;
        Phone.frames(5);
        // At status 32, update returns before it adds to the clock.
        assertEquals("the clock stops at the goal", time, level.time);
        assertTrue(time < GameData.getBestTime(0, 0));
        // Fire at the goal sets levelFinished, and the game goes back to the level select with the
        // cursor on the next level.
        Phone.press(Phone.FIRE);
        Phone.frames(2);
        Phone.settle();
        assertEquals(3, FreeFallCanvas.screenState);
        assertEquals("back on the level select", 6, FreeFallCanvas.menuPage);
        assertEquals("on the next level", 1, FreeFallCanvas.cursor);
        assertEquals(2, GameData.getUnlockedLevels());
        // A restart that is not fresh reads the saved data back; getBestTime reads the table of
        // the current mode, so the mode is set first.
        Phone.start(false);
        GameData.setGameMode(0);
        assertEquals(time, GameData.getBestTime(0, 0));
        assertEquals(2, GameData.getUnlockedLevels());
        assertEquals(1, GameData.getCurrentLevel());
    }

    @Test
    public void finishingTheLastLevelShowsTheModesCongratulations() throws Exception {
        Phone.start(true);
        // Puts the save on slot 49 in challenge mode before the menus are walked;
        // toMainMenu(false) keeps that save.
        GameData.resetGame(true, true);
        GameData.setGameMode(1);
        GameData.setCurrentLevel(49);
        GameData.saveData();
        Phone.toMainMenu(false);
        Level level = startLevel(1, 49);
        // Slot 49 plays the level at levelOrder[49], so a slot and a resource index differ.
        assertEquals(GameData.levelOrder[49], level.index);
        Phone.press(Phone.FIRE);
        rollToGoal();
        Phone.press(Phone.FIRE);
        Phone.frames(3);
        // Screen state 6 shows the challenge's completion text, and fire leads from it back to the
        // main menu, page 0.
        assertEquals(6, FreeFallCanvas.screenState);
        assertSame(GameData.getString(GameData.challengeCompleteText), FreeFallCanvas.textBox.text);
        assertEquals(1, GameData.getCompletedFlag());
        Phone.press(Phone.FIRE);
        Phone.frames(2);
        assertEquals(3, FreeFallCanvas.screenState);
        assertEquals(0, FreeFallCanvas.menuPage);
    }

    @Test
    public void pauseStopsTheClockAndTheViewTravelsTheMap() throws Exception {
        Phone.toMainMenu(true);
        Level level = startLevel(0, 0);
        Phone.press(Phone.FIRE);
        Phone.hold(Phone.RIGHT, 3);
        // KEY_POUND toggles the paused view: update then moves only the view with the direction
        // keys, and the ball and the clock stand still.
        Phone.press(Canvas.KEY_POUND);
        assertTrue(FreeFallCanvas.gamePaused);
        int time = level.time;
        int x = level.ballX;
        int viewX = level.viewX;
        int viewY = level.viewY;
        Phone.hold(Phone.DOWN, 20);
        Phone.hold(Phone.RIGHT, 20);
        assertEquals(time, level.time);
        assertEquals(x, level.ballX);
        assertTrue(level.viewY > viewY);
        assertTrue(level.viewX > viewX);
        // Each frame moves the view 160 × 42 >> 10 = 6 pixels, up to 600 in 100 frames, and
        // clampView stops it at the map's bottom edge.
        Phone.hold(Phone.DOWN, 100);
        assertEquals("the view stops at the map's edge",
                level.rows * Level.TILE_SIZE - FreeFallCanvas.A_VIEW_H, level.viewY);
        // The ball has not moved, so leaving the pause must bring the view back to where it was
        // before.
        Phone.press(Canvas.KEY_POUND);
        assertFalse(FreeFallCanvas.gamePaused);
        assertEquals("back on the ball", viewY, level.viewY);
        assertEquals(viewX, level.viewX);
        Phone.frames(1);
        assertTrue(level.time > time);
    }

    @Test
    public void pauseMenuRestartsTheLevelOrQuitsToTheMenu() throws Exception {
        Phone.toMainMenu(true);
        Level level = startLevel(0, 0);
        Phone.press(Phone.FIRE);
        Phone.hold(Phone.RIGHT, 5);
        // The left soft key opens the pause menu; its first item, taken by fire, restarts the
        // level, so the current level is read again afterwards.
        Phone.press(Phone.SOFT_LEFT);
        assertTrue(FreeFallCanvas.pauseMenu);
        int time = level.time;
        Phone.frames(5);
        assertEquals("the level stands still behind the menu", time, level.time);
        Phone.press(Phone.FIRE);
        Phone.frames(2);
        level = FreeFallCanvas.currentLevel;
        assertEquals(4, FreeFallCanvas.screenState);
        assertEquals(2, level.status);
        assertEquals(0, level.time);
        quitLevel();
        assertEquals(3, FreeFallCanvas.screenState);
        assertEquals(6, FreeFallCanvas.menuPage);
        // Quitting a level that was not finished leaves just one level unlocked.
        assertEquals(1, GameData.getUnlockedLevels());
    }
}
