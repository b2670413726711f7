/*
 * Checks the rules under the menus by calling GameData, FreeFallCanvas and Level directly: best
 * times per mode, loading a save, reading o.bin blocks, formatting times, the score and tileAt at
 * the map's edge. The tests that need game state begin with Phone.start(true), an empty record
 * store.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The rules under the jobs: records, saving, the resource file, time and score, the map's edge. */
public class RulesTest {
    @Test
    public void aRecordIsKeptPerModeAndOnlyAFasterTimeReplacesIt() throws Exception {
        Phone.start(true);
        GameData.setGameMode(0);
        GameData.setCurrentLevel(3);
        int par = GameData.getBestTime(3, 0);
        assertEquals(GameData.parTimes[GameData.levelOrder[3]][0] << 10, par);
        // A time one unit slower than the record ranks 1 and leaves it; 5000 beats the record,
        // ranks 0 and replaces it.
        assertEquals(1, GameData.insertRank(par + 1, true));
        assertEquals(par, GameData.getBestTime(3, 0));
        assertEquals(0, GameData.insertRank(5000, true));
        assertEquals(5000, GameData.getBestTime(3, 0));
        assertEquals("other levels keep theirs", GameData.parTimes[GameData.levelOrder[4]][0] << 10,
                GameData.getBestTime(4, 0));
        GameData.setGameMode(1);
        assertEquals("the challenge table is apart",
                GameData.parTimes[GameData.levelOrder[3]][1] << 10, GameData.getBestTime(3, 0));
    }

    @Test
    public void aSavedRecordOfAnotherLengthIsIgnored() throws Exception {
        Phone.start(true);
        GameData.setByte(4, GameData.langOffset);
        GameData.saveData();
        RecordStore store = RecordStore.openRecordStore("FF records", true);
        // The saved record is replaced with ten zero bytes, and loadData must ignore a record of
        // that length and keep the language set in memory.
        store.setRecord(1, new byte[10], 0, 10);
        store.closeRecordStore();
        GameData.loadData();
        assertEquals(4, GameData.getByte(GameData.langOffset));
    }

    @Test
    public void aBlockPastTheEndOfTheResourceFileReadsAsNull() throws Exception {
        Phone.start(true);
        assertNotNull(GameData.readResource(GameData.resourceNames.length - 1));
        assertNull(GameData.readResource(GameData.resourceNames.length));
    }

    @Test
    public void timesShowAsMinutesSecondsAndMillisecondsAndNoneAsDashes() {
        assertEquals("--------", FreeFallCanvas.formatTime(0));
        // Times are in 1/1024 seconds: 63488 is 62 × 1024, one minute and two seconds; 512 is half
        // a second; 0 shows dashes.
        assertEquals("01'02\"000", FreeFallCanvas.formatTime(63488));
        assertEquals("00'00\"500", FreeFallCanvas.formatTime(512));
    }

    @Test
    public void theScoreCountsFinishedLevelsWithAChallengeBonusUnderPar() throws Exception {
        Phone.start(true);
        GameData.setGameMode(0);
        GameData.setUnlockedLevels(3);
        // Three unlocked levels in normal mode score 200, which is 100 for each level before the
        // last unlocked one.
        assertEquals(200, FreeFallCanvas.computeScore());
        GameData.setGameMode(1);
        GameData.setUnlockedLevels(2);
        GameData.setCurrentLevel(0);
        // In challenge mode, two unlocked levels give 100 for level 0, and its record under par
        // adds the 10 that makes 110.
        GameData.insertRank((GameData.parTimes[GameData.levelOrder[0]][1] << 10) - 1000, true);
        assertEquals(110, FreeFallCanvas.computeScore());
        GameData.setCompletedFlag(1);
        assertEquals("a completed flag counts the last unlocked level", 210, FreeFallCanvas.computeScore());
    }

    @Test
    public void pastTheMapsEdgeThereIsNoFloor() throws Exception {
        Phone.start(true);
        Level level = new Level();
        level.init(0);
        int width = level.columns * Level.TILE_SIZE;
        int height = level.rows * Level.TILE_SIZE;
        // The ball starts on floor, and one pixel past each edge, at -1 or at the width or height,
        // reads as a hole.
        assertEquals(Level.FLOOR, level.tileAt(level.ball.x, level.ball.y));
        assertEquals(Level.HOLE, level.tileAt(-1, level.ball.y));
        assertEquals(Level.HOLE, level.tileAt(width, level.ball.y));
        assertEquals(Level.HOLE, level.tileAt(level.ball.x, -1));
        assertEquals(Level.HOLE, level.tileAt(level.ball.x, height));
    }
}
