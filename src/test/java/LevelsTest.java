/*
 * The steps share one MIDlet and one in-memory record store, so each starts where the one before
 * ended; the name order of the methods runs them in sequence.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One game played without a key, from the title through both levels and back, then the profile it
 * leaves.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelsTest {

    @Test
    public void step1EnemiesComeByTheScriptAndTheLevelsClearIntoTheTitle() throws Exception {
        Phone.newGame();
        Phone.waitFor("the first batch", 5, () -> Phone.active(1) > 0);
        // The first enemies appear only after 30 ticks of the round.
        assertTrue(Game.elapsed > 30);
        Phone.waitFor("a score", 10, () -> Game.points > 0);
        Phone.waitFor("a pickup", 15, () -> Game.hud.pickupCount > 0);
        Phone.waitFor("an aimed shot to hurt", 15, () -> Game.levelLogic.objects[0][0].hp < 3);
        Phone.waitFor("the clear texts", 20, () -> Phone.showing("LEVEL CLEAR") && Phone.showing("WELL DONE"));
        Phone.waitFor("the second level", 10, () -> Game.roundNumber == 1 && !Game.loading);
        assertTrue(Phone.showing("LEVEL 2"));
        // Clearing a level stores its pickup count under its round number before the next round
        // starts.
        assertEquals("" + Game.hud.pickupCount, Game.dialog.pickupCounts[0]);
        Phone.waitFor("the title", 30, () -> Game.roundState == 0);
        assertEquals(0, Game.roundNumber);
        assertEquals("" + Game.hud.pickupCount, Game.dialog.pickupCounts[1]);
        assertTrue(Phone.shows(Game.menu.exitItem));
        assertFalse(Phone.shows(Game.menu.pauseItem));
    }

    @Test
    public void step2ANewBestScoreAsksForANameThatTheNextRunStillHas() throws Exception {
        // The first run's score beat the empty profile, so step 1 ended in the name entry.
        assertEquals(6, Game.dialog.screenState);
        Phone.press(Canvas.RIGHT);
        Phone.press(Canvas.FIRE);
        Phone.press(Canvas.FIRE);
        Phone.press(Canvas.LEFT);
        Phone.press(Canvas.FIRE);
        assertEquals(1, Game.dialog.screenState);
        assertEquals(0, Game.dialog.menuIndex);
        String name = Game.dialog.nameBuffer.toString();
        assertTrue(name.charAt(0) != 'A');
        assertEquals(name.charAt(0), name.charAt(1));
        // A fresh SaveData reads the record store again, as the next run of the game would.
        SaveData nextRun = new SaveData();
        assertEquals(name, nextRun.bestName);
        // The saved best is 150 for each point counted in the round.
        assertEquals(Game.points * 150, nextRun.bestScore);
    }

    @Test
    public void step3SettingsShowTheCountsBesideTheBestAndClearTheScores() throws Exception {
        MenuTest.open(2, 3);
        Phone.press(Canvas.FIRE);
        assertEquals(5, Game.dialog.screenState);
        // The settings screen shows the profile's best counts, which equal this run's counts
        // because this run set them.
        assertArrayEquals(Game.dialog.pickupCounts, Game.dialog.profile.bestCounts);
        Phone.press(Canvas.FIRE);
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.FIRE);
        assertEquals(5, Game.dialog.screenState);
        // Clearing zeroes the best score, yet the stored counts still match the counts on screen.
        assertEquals(0, new SaveData().bestScore);
        assertArrayEquals(Game.dialog.pickupCounts, new SaveData().bestCounts);
        Phone.press(Canvas.FIRE);
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.FIRE);
        assertEquals(1, Game.dialog.screenState);
    }

    @Test
    public void step4TheLastItemEndsTheMidlet() throws Exception {
        // Item 5, the last of the six, quits as the Exit command does.
        Phone.select(5);
        Phone.waitForTheEnd();
    }
}
