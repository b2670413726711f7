/*
 * Walks the menu pages with the phone's keys and checks the static menu state of FreeFallCanvas
 * and the saved bytes of GameData. The five main menu items open pages 1 to 5, the options open
 * the language grid, page 7, and the reset question, page 8, and the left soft key goes back or
 * answers no. Each test starts from the main menu on an empty record store; some restart with
 * Phone.start(false) to show what was saved.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The menu's jobs, played with the phone's keys from the main menu. */
public class MenuTest {
    @Test
    public void mainMenuOpensEachPageThroughTheCurtainAndBack() throws Exception {
        Phone.toMainMenu(true);
        assertEquals(0, FreeFallCanvas.menuPage);
        Phone.press(Phone.UP);
        assertEquals("the cursor stops at the first item", 0, FreeFallCanvas.cursor);
        for (int item = 0; item < 5; item++) {
            // Going back leaves the cursor on the item just left, so one DOWN here moves it from
            // item 3 to the last item, and it must stop there.
            if (item == 4) {
                Phone.press(Phone.DOWN);
                assertEquals("the cursor stops at the last item", 4, FreeFallCanvas.cursor);
            }
            while (FreeFallCanvas.cursor < item) {
                Phone.press(Phone.DOWN);
            }
            // A one-frame hold only starts the curtain; the page still reads 0 until settle runs
            // the transition's frames.
            Phone.hold(Phone.FIRE, 1);
            assertEquals("the curtain closes before the page changes", 0, FreeFallCanvas.menuPage);
            Phone.settle();
            assertEquals(1 + item, FreeFallCanvas.menuPage);
            Phone.press(Phone.SOFT_LEFT);
            assertEquals(0, FreeFallCanvas.menuPage);
        }
    }

    @Test
    public void helpAndCreditsScrollALineAPressAndOpenAtTheTop() throws Exception {
        Phone.toMainMenu(true);
        String[] texts = {GameData.getString(GameData.helpText), GameData.getString(GameData.aboutText)};
        // Pages 3 and 4 are help and credits, on items 2 and 3; each is visited twice to show that
        // a second visit opens at the top again.
        for (int page = 3; page <= 4; page++) {
            for (int visit = 0; visit < 2; visit++) {
                while (FreeFallCanvas.cursor < page - 1) {
                    Phone.press(Phone.DOWN);
                }
                Phone.press(Phone.FIRE);
                assertEquals(page, FreeFallCanvas.menuPage);
                // assertSame checks that the text box holds the very string GameData returns.
                assertSame(texts[page - 3], FreeFallCanvas.textBox.text);
                assertEquals("a page opens at its top", 0, FreeFallCanvas.textBox.firstLine);
                assertTrue(FreeFallCanvas.textBox.lineCount > FreeFallCanvas.textBox.visibleLines);
                Phone.press(Phone.DOWN);
                Phone.press(Phone.DOWN);
                assertEquals(2, FreeFallCanvas.textBox.firstLine);
                Phone.press(Phone.UP);
                assertEquals(1, FreeFallCanvas.textBox.firstLine);
                for (int i = 0; i < 60; i++) {
                    Phone.press(Phone.DOWN);
                }
                assertEquals("the last page stays full", FreeFallCanvas.textBox.lineCount
                        - FreeFallCanvas.textBox.visibleLines, FreeFallCanvas.textBox.firstLine);
                Phone.press(Phone.SOFT_LEFT);
                assertEquals(0, FreeFallCanvas.menuPage);
                assertEquals(page - 1, FreeFallCanvas.cursor);
            }
        }
    }

    /**
     * Expects the main menu with the cursor on item 0, so one DOWN reaches the options item.
     */
    static void openOptions() {
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(2, FreeFallCanvas.menuPage);
    }

    @Test
    public void optionsChangeSoundVibraAndBackground() throws Exception {
        Phone.toMainMenu(true);
        // the menu music's player plays while currentPlayerIndex is 0, and is stopped at -1
        assertEquals(0, FreeFallCanvas.currentPlayerIndex);
        openOptions();
        // A fresh store starts at volume 1; LEFT lowers it to 0, saves a sound byte of 0 and stops
        // the menu music.
        assertEquals(1, FreeFallCanvas.volumeLevel);
        Phone.press(Phone.LEFT);
        assertEquals(0, GameData.getByte(GameData.soundOffset));
        assertEquals("the music stops at Off", -1, FreeFallCanvas.currentPlayerIndex);
        // A second LEFT wraps from 0 to 4, and the music plays again.
        Phone.press(Phone.LEFT);
        assertEquals("the volume wraps", 4, FreeFallCanvas.volumeLevel);
        assertEquals(0, FreeFallCanvas.currentPlayerIndex);

        // On the second row, RIGHT and FIRE each flip vibration, and the saved byte follows the
        // final value.
        Phone.press(Phone.DOWN);
        boolean vibra = FreeFallCanvas.vibrationOn;
        Phone.press(Phone.RIGHT);
        assertEquals(!vibra, FreeFallCanvas.vibrationOn);
        Phone.press(Phone.FIRE);
        assertEquals(vibra, FreeFallCanvas.vibrationOn);
        assertEquals(vibra ? 1 : 0, GameData.getByte(GameData.vibraOffset));

        // On the third row, fire turns the background off, and Level.paint then draws a black fill
        // in its place.
        Phone.press(Phone.DOWN);
        assertFalse("the background is shown at first", FreeFallCanvas.backgroundOff);
        Phone.press(Phone.FIRE);
        assertTrue(FreeFallCanvas.backgroundOff);
        assertEquals(1, GameData.getByte(GameData.backgroundOffset));
    }

    @Test
    public void languageGridSwitchesEveryText() throws Exception {
        Phone.toMainMenu(true);
        openOptions();
        // Three DOWNs reach options item 3, the language.
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        assertEquals(7, FreeFallCanvas.menuPage);
        // In the grid, DOWN from English picks German, and later UP then RIGHT picks French; fire
        // applies the choice at once, and the strings read afterwards follow it.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("German, below English in the grid", 3, GameData.getByte(GameData.langOffset));
        assertEquals("Spielen", GameData.getStrings(GameData.mainMenuItems)[0]);
        assertEquals("Optionen", GameData.getStrings(GameData.mainMenuItems)[1]);
        assertEquals("Sprache", GameData.getStrings(GameData.optionsItems)[3]);
        assertEquals("LEVEL", GameData.getString(GameData.levelLabel));
        Phone.press(Phone.UP);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        assertEquals("Jouer", GameData.getStrings(GameData.mainMenuItems)[0]);
        assertEquals("NIVEAU", GameData.getString(GameData.levelLabel));
        // Back returns to the options with the cursor still on the language item.
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(2, FreeFallCanvas.menuPage);
        assertEquals(3, FreeFallCanvas.cursor);
    }

    @Test
    public void resetAsksAndBringsProgressBackWithTheOptionsKept() throws Exception {
        Phone.toMainMenu(true);
        GameData.setUnlockedLevels(7);
        GameData.setCurrentLevel(6);
        // The language is set before the reset, to show that the options survive it.
        GameData.setByte(2, GameData.langOffset);
        openOptions();
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        assertEquals(8, FreeFallCanvas.menuPage);
        // On the question page, the left soft key is No.
        Phone.press(Phone.SOFT_LEFT);
        assertEquals("No leaves the progress", 7, GameData.getUnlockedLevels());
        assertEquals(2, FreeFallCanvas.menuPage);
        // The first fire reopens the question, since the cursor is still on reset; the second
        // answers yes, which sets progress back to one unlocked level and level 0 and keeps the
        // language.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals(2, FreeFallCanvas.menuPage);
        assertEquals(1, GameData.getUnlockedLevels());
        assertEquals(0, GameData.getCurrentLevel());
        assertEquals(2, GameData.getByte(GameData.langOffset));
    }

    @Test
    public void leavingTheOptionsSavesThemForTheNextStart() throws Exception {
        Phone.toMainMenu(true);
        openOptions();
        Phone.press(Phone.DOWN);
        // Vibration is flipped, and the restart before the page is left shows the change was not
        // saved yet.
        Phone.press(Phone.FIRE);
        boolean vibra = FreeFallCanvas.vibrationOn;
        Phone.start(false);
        assertEquals("not saved before the page is left", !vibra, FreeFallCanvas.vibrationOn);
        Phone.toMainMenu(false);
        openOptions();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        // This time back is pressed, which saves, and the new value survives the restart.
        Phone.press(Phone.SOFT_LEFT);
        Phone.start(false);
        assertEquals(vibra, FreeFallCanvas.vibrationOn);
    }

    @Test
    public void quitAsksNoGoesBackAndYesEndsTheGame() throws Exception {
        Phone.toMainMenu(true);
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        assertEquals(5, FreeFallCanvas.menuPage);
        // No, the left soft key, returns to the main menu with the cursor on Quit; t, the loop's
        // thread, was set by Phone.start.
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(0, FreeFallCanvas.menuPage);
        assertEquals(4, FreeFallCanvas.cursor);
        assertNotNull(FreeFallCanvas.t);
        Phone.press(Phone.FIRE);
        // The first fire reopens the question; the right soft key answers yes, and the game clears
        // t as its loop ends.
        Phone.press(Phone.SOFT_RIGHT);
        assertNull("the game loop ends", FreeFallCanvas.t);
    }
}
