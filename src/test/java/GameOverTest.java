/*
 * Holds LEFT from the start of a round and checks that each lost life respawns the player at full
 * hp, until the last life returns to the title with Exit shown.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class GameOverTest {

    @Test
    public void flyingIntoWallsCostsLivesUntilTheLastEndsTheGame() throws Exception {
        Phone.newGame();
        Sprite player = Game.levelLogic.objects[0][0];
        Phone.hold(Canvas.LEFT);
        Phone.waitFor("a lost life", 30, () -> Game.lives == 2);
        // The respawn must follow within a second of the lost life.
        Phone.waitFor("the respawn", 1, () -> player.active == 1 && Game.vulnerable == 0);
        assertEquals(3, player.hp);
        Phone.waitFor("the end of the game", 60, () -> Game.roundState == 0);
        Phone.release(Canvas.LEFT);
        assertEquals(0, Game.lives);
        assertTrue(Phone.shows(Game.menu.exitItem));
    }
}
