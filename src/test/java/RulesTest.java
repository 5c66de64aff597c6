/*
 * Exercises single handlers of the started MIDlet directly: the resource archive, the level
 * script, collisions, hits and pickups, aiming, scrolling, the message queue, score digits and the
 * profile. Each test starts from empty sprite pools. The helpers place the player in slot 0 of
 * pool 0 and a shot in slot 0 of pool 5.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on, run on the handlers of the started MIDlet while it shows its title,
 * where the loop leaves them alone.
 */
public class RulesTest {

    static ObjectManager objects;

    @BeforeClass
    public static void title() throws Exception {
        Phone.start();
        objects = Game.levelLogic;
        // the second loading step
        objects.effects.load(0);
    }

    @Before
    public void emptyPools() {
        objects.clearAll();
    }

    @Test
    public void theArchiveFindsEntriesByNameAndMissesOthers() throws Exception {
        byte[] tile = Game.resources.getEntry("til1.png");
        // Index 1 of a PNG file holds the 'P' of its signature; til9.png is absent, so both of its
        // lookups give null.
        assertEquals('P', tile[1]);
        assertEquals(16, Game.resources.loadImage("til1.png").getWidth());
        assertNull(Game.resources.getEntry("til9.png"));
        assertNull(Game.resources.loadImage("til9.png"));

        InputStream text = new ByteArrayInputStream("one\r\ntwo\n".getBytes());
        assertEquals("one", ResourceLoader.readLine(text));
        assertEquals("two", ResourceLoader.readLine(text));
        // A \r\n and a lone \n both end a line, and an empty string comes back once the stream
        // runs out.
        assertEquals("", ResourceLoader.readLine(text));
    }

    @Test
    public void aBatchSpawnsOnlyWhenTimeReachesItsTrigger() {
        Game.levelLoader.load("adder0.ame");
        Game.levelLoader.play(29);
        assertEquals(0, Phone.active(1));
        Game.levelLoader.play(30);
        assertEquals(2, Phone.active(1));
        // Playing tick 30 again, or tick 31, adds nothing, so each batch fires once; tick 90
        // brings one more enemy.
        Game.levelLoader.play(30);
        Game.levelLoader.play(31);
        assertEquals(2, Phone.active(1));
        Game.levelLoader.play(90);
        assertEquals(3, Phone.active(1));
    }

    @Test
    public void boxesOverlapWhenTheyMeetOnBothAxes() {
        // Boxes meet while their distance on each axis is at most the sum of their sizes: 32 apart
        // with 16 and 16 meets, 33 does not, and 40 on y exceeds 16 plus 8.
        assertTrue(objects.boxesOverlap(0, 0, 16, 16, 32, 0, 16, 16));
        assertFalse(objects.boxesOverlap(0, 0, 16, 16, 33, 0, 16, 16));
        assertFalse(objects.boxesOverlap(0, 0, 16, 16, 0, 40, 16, 8));
        assertTrue(objects.boxesOverlap(0, 0, 4, 4, 2, 2, 30, 30));
    }

    @Test
    public void shotsWearAnEnemyDownThenItExplodesForItsPoints() {
        objects.spawnFromDef(2, 1, 0, 12, -40, 0);
        int score = Game.points;
        objects.spawnShot(1, 2, 0, 0, 64, 120);
        // The enemy from definition 2 starts with 2 hp: the first hit uses up the shot and one hp
        // but gives no points.
        objects.resolveHit(1, 0, 2, 0);
        assertEquals(1, objects.objects[1][0].hp);
        assertEquals(0, Phone.active(2));
        assertEquals(score, Game.points);

        objects.spawnShot(1, 2, 0, 0, 64, 120);
        objects.resolveHit(1, 0, 2, 0);
        // The second hit frees the enemy's slot, puts an explosion in pool 4 and adds one point.
        assertEquals(0, Phone.active(1));
        assertEquals(1, Phone.active(4));
        assertEquals(score + 1, Game.points);

        // three shots on one enemy in a tick: the third misses the one the second destroyed
        player();
        objects.spawnFromDef(2, 1, 0, 12, -40, 0);
        for (int shot = 0; shot < 3; shot++) objects.spawnShot(1, 2, 12, -80, 64, 120);
        // Handling the enemy's slot checks it against all three shots in one pass; only two are
        // used up, for two explosions over the whole test and one more point.
        objects.handleType(1, 0);
        assertEquals(1, Phone.active(2));
        assertEquals(2, Phone.active(4));
        assertEquals(score + 2, Game.points);
    }

    @Test
    public void aBlinkingPlayerTakesNoPickupButEnemyShotsStillHurt() {
        Sprite player = player();
        objects.spawnFromDef(4, 1, 0, 0, 40, 0);
        int counted = Game.hud.pickupCount;
        Game.vulnerable = 0;
        // With vulnerable at 0 the pickup stays in its pool; at 1 it is collected and counted.
        objects.resolveHit(0, 0, 3, 0);
        assertEquals(1, Phone.active(3));
        Game.vulnerable = 1;
        objects.resolveHit(0, 0, 3, 0);
        assertEquals(0, Phone.active(3));
        assertEquals(counted + 1, Game.hud.pickupCount);

        Game.vulnerable = 0;
        int lives = Game.lives;
        for (int hp = 3; hp > 0; hp--) {
            assertEquals(hp, player.hp);
            shoot();
        }
        // the lost life respawns the player
        assertEquals(lives - 1, Game.lives);
        assertEquals(1, player.active);
        assertEquals(3, player.hp);
        assertEquals(1, Phone.active(4));
    }

    @Test
    public void aShootingEnemyAimsAtThePlayer() {
        player();
        objects.spawnFromDef(2, 1, 0, -60, -40, 0);
        // Ticks the enemy's events until it fires, up to 40 ticks.
        for (int tick = 0; tick < 40 && Phone.active(5) == 0; tick++) {
            objects.objects[1][0].triggerEvents(1);
        }
        // Facing 13 is the direction for 60 right and 80 down, from (-60,-40) to the player at
        // (0,40): atan(60/80) is 0.6435 rad, and times 64/π that gives 13.1.
        assertEquals(1, Phone.active(5));
        // down and to the right
        assertEquals(13, objects.objects[5][0].facing);
    }

    @Test
    public void aimPointsIntoEachQuarter() {
        Geometry geometry = Game.geometry;
        // Directions run 64 to a half turn from straight down, so (100,100) is an eighth turn, 16.
        // The last case aims from (100,0) at (0,100), 100 left and 100 down, giving 112.
        assertEquals(0, geometry.angleTo(0, 100, 0, 0));
        assertEquals(16, geometry.angleTo(100, 100, 0, 0));
        assertEquals(48, geometry.angleTo(100, -100, 0, 0));
        assertEquals(64, geometry.angleTo(5, -100, 5, 0));
        assertEquals(80, geometry.angleTo(-100, -100, 0, 0));
        assertEquals(112, geometry.angleTo(0, 100, 100, 0));
    }

    @Test
    public void theLevelFileSetsTheScroll() {
        // The level file sets the camera's direction and speed, which the two updates then apply.
        Game.renderer.load("level0.ame");
        Game.levelMap.camera.reset();
        Game.renderer.backdrop.setSource(Game.levelMap.overlay, Game.levelMap.camera);
        Game.renderer.backdrop.update();
        Game.renderer.backdrop.update();
        // up, half a pixel a tick, in sixteenths
        assertEquals(-16, TileMap.scrollY);
        assertEquals(0, TileMap.scrollX);
    }

    @Test
    public void messagesShowAfterTheirDelayUntilTheirLifetimeEndsAndAFullQueueDrops() {
        MessageQueue queue = Game.messages;
        Graphics g = Image.createImage(176, 176).getGraphics();
        for (int i = 0; i < 6; i++) {
            queue.addMessage(2, 3, "m" + i, 0, 0, -1, 0);
        }
        // The queue has five slots, so the sixth message is dropped and slot 4 keeps m4.
        assertEquals("m4", queue.lines[4].toString());
        for (int frame = 0; frame < 4; frame++) {
            queue.render(g);
        }
        assertEquals("m0", queue.lines[0].toString());
        queue.render(g);
        // The fifth render frees slot 0: its delay returns to -1 and its text is emptied.
        assertEquals(-1, queue.delay[0]);
        assertEquals("", queue.lines[0].toString());
    }

    @Test
    public void scoresSplitIntoDigitsWithoutLeadingZeros() {
        Game.hud.setScore(4070);
        assertEquals(4, Game.hud.digitCount);
        // Zeros between digits are kept; only leading ones are dropped.
        assertArrayEquals(new int[] {4, 0, 7, 0}, new int[] {Game.hud.digits[0], Game.hud.digits[1],
                Game.hud.digits[2], Game.hud.digits[3]});
        Game.hud.setScore(-5);
        assertEquals(1, Game.hud.digitCount);
        assertEquals(0, Game.hud.digits[0]);
    }

    @Test
    public void theProfileKeepsOnlyBetterScoresAndCounts() {
        SaveData profile = Game.dialog.profile;
        // The in-memory store outlives each test, so the profile is cleared first and again at the
        // end.
        profile.clearScores();
        assertTrue(profile.keepIfBest(300));
        assertFalse(profile.keepIfBest(300));
        assertTrue(profile.keepIfBest(450));
        profile.savePickupCounts(new String[] {"10", "0", "2", "0", "0"});
        profile.savePickupCounts(new String[] {"9", "1", "0", "0", "0"});
        // Each slot keeps its larger value: 10 over 9, 1 over 0 and 2 over 0.
        assertArrayEquals(new String[] {"10", "1", "2", "0", "0"}, profile.bestCounts);

        SaveData nextRun = new SaveData();
        assertEquals(450, nextRun.bestScore);
        assertArrayEquals(profile.bestCounts, nextRun.bestCounts);
        profile.clearScores();
        assertEquals(0, new SaveData().bestScore);
    }

    // the player as respawn places it, below the middle
    static Sprite player() {
        // Places the player at 0, 40; the tests then read it back with 3 hp.
        objects.objects[0][0].init(0, 40, (byte) 64, (byte) 64, (byte) 0, (byte) 0, 1, 0, (byte) -1, (byte) -1, (byte) 0);
        return objects.objects[0][0];
    }

    static void shoot() {
        objects.objects[5][0].init(0, 30, (byte) 0, (byte) 0, (byte) 24, (byte) 3, 2, 0, (byte) -1, (byte) -1, (byte) 0);
        objects.resolveHit(0, 0, 5, 0);
    }
}
