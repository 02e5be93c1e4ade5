package unnamed;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ContinueTest {

    /**
     * Job 7: with a saved campaign the first mode asks whether to continue (5 there answers
     * nothing): left soft keeps the save, right soft deletes it and starts again at level 0.
     */
    @Test
    public void savedCampaignAsksToContinue() throws Exception {
        BoardCanvas canvas = Driver.toMainMenu(true);
        Driver.press(53, 53);
        Driver.confirmIntoGame();
        Driver.winWithFive();
        Driver.waitFor("the progress tree", () -> GameCanvas.screenState == 3 && Driver.menuState() == 12);
        Driver.press(-7);
        assertEquals(1, Driver.menuState());

        Driver.press(53);
        assertEquals(2, Driver.menuState());
        Driver.paint();
        Driver.press(53);
        assertEquals(3, GameCanvas.screenState);
        assertEquals(2, Driver.menuState());
        Driver.press(-6);
        assertEquals(12, Driver.menuState());
        assertEquals(1, canvas.level);
        assertEquals(1, CampaignTest.savedLevel());

        Driver.press(-7, 53);
        assertEquals(2, Driver.menuState());
        Driver.press(-7);
        assertEquals(12, Driver.menuState());
        assertEquals(0, canvas.level);
        assertNull(RecordStore.listRecordStores());
        assertEquals(7, CampaignTest.tree().dataOne.length);
    }
}
