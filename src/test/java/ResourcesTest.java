import static org.junit.Assert.*;

import org.junit.Test;

/** The resources: images, music and every level, loaded and used as the game does. */
public class ResourcesTest {
    @Test
    public void splashTitleAndMenuLoadTheirImagesAndTheMusic() throws Exception {
        Phone.start(true);
        assertNotNull("soft key icons", FreeFallCanvas.softkeysImage);
        Phone.frames(2);
        assertNotNull(FreeFallCanvas.logoImage);
        assertNotNull(FreeFallCanvas.coreImage);
        Phone.toMainMenu(false);
        assertNotNull("the menu music", GameData.players[0]);
        int[] menuSprites = {3, 4, 8, 9, 10, 11};
        for (int i = 0; i < menuSprites.length; i++) {
            assertNotNull(GameData.resourceNames[51 + menuSprites[i]], GameData.sprites[menuSprites[i]]);
        }
    }

    @Test
    public void aBlockRequestedAgainWhileLoadedIsSkipped() throws Exception {
        Phone.start(true);
        Phone.toMainMenu(false);
        Object music = GameData.players[0];
        GameData.requestResource(0, false);
        GameData.loadQueuedResources();
        Level level = GameData.levels[0];
        GameData.requestResource(0, false);
        GameData.requestResource(50, false);
        GameData.loadQueuedResources();
        assertSame(level, GameData.levels[0]);
        assertSame(music, GameData.players[0]);
    }

    @Test
    public void everyLevelPlaysFromItsStartToItsGoalWithinItsChallengePar() throws Exception {
        Phone.start(true);
        GameData.resetGame(true, true);
        GameData.saveData();
        Phone.toMainMenu(false);
        for (int slot = 0; slot < 50; slot++) {
            Level level = LevelTest.startLevel(1, slot);
            assertEquals(Level.FLOOR, level.tileAt(level.ball.x, level.ball.y));
            Phone.press(Phone.FIRE);
            LevelTest.rollToGoal();
            assertTrue(level.time < GameData.parTimes[level.index][1] << 10);
            LevelTest.quitLevel();
        }
    }
}
