package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class CampaignTest {

    static int savedLevel() throws Exception {
        RecordStore store = RecordStore.openRecordStore("GB", false);
        int level = new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readInt();
        store.closeRecordStore();
        return level;
    }

    static LevelData tree() throws Exception {
        return (LevelData) Driver.get(GameCanvas.class, Driver.canvas(), "upgradeTree");
    }

    /**
     * Wins the tier's stage, which must be played at the given level's difficulty, and waits
     * for the screen that follows.
     */
    private static void winStage(int levelIndex, int menuStateAfter) throws Exception {
        Driver.confirmIntoGame();
        assertEquals(tree().findRow(levelIndex)[2], "" + Driver.canvas().degree);
        Driver.winWithFive();
        Driver.waitFor("the campaign screen", () -> GameCanvas.screenState == 3 && Driver.menuState() == menuStateAfter);
    }

    /**
     * Job 6: the progress tree (7 / 3 / 1 entries by tier); each win raises the level, shows the
     * next tier and saves it in "GB"; after the last tier, the completion picture and the main
     * menu.
     */
    @Test
    public void threeWinsClimbTheTreeSavingEachLevel() throws Exception {
        BoardCanvas canvas = Driver.toMainMenu(true);
        Driver.press(53, 53);
        assertEquals(12, Driver.menuState());
        LevelData tree = tree();
        assertEquals(7, tree.dataOne.length);
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < i; j++) {
                assertNotEquals(tree.dataOne[i], tree.dataOne[j]);
            }
        }
        Driver.paint();

        winStage(tree.dataOne[0], 12);
        assertEquals(1, canvas.level);
        assertEquals(1, savedLevel());
        assertEquals(3, tree.dataTwo.length);
        Driver.paint();

        winStage(tree.dataOne[tree.dataTwo[0] + 1], 12);
        assertEquals(2, savedLevel());
        assertEquals(1, tree.dataThree.length);
        Driver.paint();

        Driver.confirmIntoGame();
        Driver.winWithFive();
        assertEquals(3, savedLevel());
        Driver.waitFor("the picture", () -> (Integer) Driver.get(GameCanvas.class, canvas, "winTimer") > 10);
        assertEquals(Driver.pixel(GameCanvas.gameImages[11], 0, 0), Driver.pixel(Driver.paint(), 120, 61));
        Driver.waitFor("the main menu", () -> GameCanvas.screenState == 3 && Driver.menuState() == 0);
    }
}
