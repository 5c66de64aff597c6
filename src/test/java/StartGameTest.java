/*
 * Drives the game through the Phone helper with key presses and menu commands, then polls and
 * asserts on static Game fields to check starting a round, pausing, and going to the menu and
 * back. The first test checks loading, the player rising while blinking, and steering only while a
 * key is held. The second checks which commands show in each state and that Game.elapsed halts
 * while paused and carries on after a saved round resumes. Each test begins with Phone.start or
 * Phone.newGame.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartGameTest {

    @Test
    public void itemZeroLoadsALevelWhereThePlayerFliesInBlinksThenSteersAndFiresByItself() throws Exception {
        Phone.start();
        Phone.press(Canvas.FIRE);
        Phone.waitFor("the loading steps", 5, () -> Game.loading);
        Phone.waitFor("the round", 5, () -> Game.roundState == 1 && !Game.loading);
        assertEquals(100, Game.loadPercent);
        assertTrue(Phone.showing("LEVEL 1"));
        Sprite player = Game.levelLogic.objects[0][0];
        assertEquals(0, Game.vulnerable);
        // Vulnerable stays 0 while blinking; the starting y is kept to check that the player has
        // moved up (a smaller y) once blinking ends.
        int start = player.pos[1];

        Phone.waitFor("the end of the blinking", 5, () -> Game.vulnerable == 1);
        assertTrue(player.pos[1] < start);
        assertTrue(Phone.active(2) > 0);
        int x = player.pos[0];
        Phone.hold(Canvas.RIGHT);
        Thread.sleep(200);
        Phone.release(Canvas.RIGHT);
        int moved = player.pos[0];
        assertTrue(moved > x);
        // Once the key is released, x must stay put, so the player steers only while a key is
        // held.
        Thread.sleep(200);
        assertEquals(moved, player.pos[0]);
    }

    @Test
    public void pauseHoldsTheRoundAndMenuKeepsItForItemZero() throws Exception {
        Phone.newGame();
        assertTrue(Phone.shows(Game.menu.pauseItem));
        assertTrue(Phone.shows(Game.menu.menuItem));
        assertFalse(Phone.shows(Game.menu.exitItem));

        Phone.command(Game.menu.pauseItem);
        assertTrue(Phone.shows(Game.menu.resumeItem));
        assertFalse(Phone.shows(Game.menu.pauseItem));
        // Elapsed is sampled after a short wait and must not change over the next 300 ms while
        // paused.
        Thread.sleep(100);
        int paused = Game.elapsed;
        Thread.sleep(300);
        assertEquals(paused, Game.elapsed);
        Phone.command(Game.menu.resumeItem);
        Phone.waitFor("the round to go on", 2, () -> Game.elapsed > paused);

        Phone.command(Game.menu.pauseItem);
        // Going to the menu from pause sets roundState to 0 and keeps a save, so FIRE resumes the
        // same round instead of restarting elapsed.
        Phone.command(Game.menu.menuItem);
        assertEquals(0, Game.roundState);
        assertTrue(Game.dialog.hasSave);
        assertTrue(Phone.shows(Game.menu.exitItem));
        assertFalse(Phone.shows(Game.menu.menuItem));
        assertFalse(Phone.shows(Game.menu.resumeItem));
        int kept = Game.elapsed;
        Phone.press(Canvas.FIRE);
        assertEquals(1, Game.roundState);
        Phone.waitFor("the same round to go on", 2, () -> Game.elapsed > kept);
        assertTrue(Phone.shows(Game.menu.pauseItem));
        assertFalse(Phone.shows(Game.menu.exitItem));

        // Waits up to 60 s for level 2 to start loading; choosing the menu then must leave no save
        // and keep the round running.
        Phone.waitFor("the loading of level 2", 60, () -> Game.loading);
        Phone.command(Game.menu.menuItem);
        Phone.waitFor("level 2", 5, () -> Game.roundNumber == 1 && !Game.loading);
        assertEquals(1, Game.roundState);
        assertFalse(Game.dialog.hasSave);
        assertTrue(Phone.shows(Game.menu.pauseItem));
        assertTrue(Phone.shows(Game.menu.menuItem));
        assertFalse(Phone.shows(Game.menu.exitItem));
    }
}
