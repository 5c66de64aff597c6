/*
 * Each test starts from the main menu of the shared MIDlet, which only the first test launches. It
 * walks the screens with key presses, checking indexes, screen states and the Back command.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {

    @Before
    public void title() throws Exception {
        Phone.start();
    }

    @Test
    public void splashFadesIntoTheMainMenuWhoseSixItemsWrap() throws Exception {
        assertTrue(Phone.shows(Game.menu.exitItem));
        assertFalse(Phone.shows(Game.menu.pauseItem));
        // An earlier test may leave another item selected; at most six presses reach item 0.
        for (int step = 0; step < 6 && Game.dialog.menuIndex != 0; step++) Phone.press(Canvas.RIGHT);
        assertEquals("New game", Game.dialog.menuLabels[0]);
        for (int item = 1; item <= 6; item++) {
            Phone.press(Canvas.RIGHT);
            // Six RIGHTs pass every item and wrap from 5 back to 0.
            assertEquals(item % 6, Game.dialog.menuIndex);
        }
        Phone.press(Canvas.LEFT);
        assertEquals(5, Game.dialog.menuIndex);
        Phone.press(Canvas.RIGHT);
        assertEquals(0, Game.dialog.menuIndex);
    }

    @Test
    public void optionsChangeTheLivesAndSkipTheEmptyRow() throws Exception {
        open(1, 2);
        Phone.press(Canvas.DOWN);
        assertEquals(1, Game.dialog.subIndex);
        // Row 1 holds the lives choice; RIGHT moves it to the option named 5.
        Phone.press(Canvas.RIGHT);
        assertEquals("5", Game.dialog.livesNames[Game.livesOption]);
        Phone.press(Canvas.LEFT);
        Phone.press(Canvas.LEFT);
        assertEquals(2, Game.livesOption);
        Phone.press(Canvas.RIGHT);
        // DOWN from row 1 goes to row 3, as row 2 holds nothing to pick.
        Phone.press(Canvas.DOWN);
        assertEquals(3, Game.dialog.subIndex);
        Phone.press(Canvas.UP);
        assertEquals(1, Game.dialog.subIndex);
        Phone.press(Canvas.DOWN);
        // FIRE on row 3 leaves the options and drops Back.
        Phone.press(Canvas.FIRE);
        assertEquals(1, Game.dialog.screenState);
        assertFalse(Phone.shows(Game.menu.backItem));
    }

    @Test
    public void textListsScrollOnlyAsFarAsTheirLinesAndBackLeaves() throws Exception {
        open(4, 7);
        assertEquals(10, Game.dialog.scoreCount);
        // The third DOWN has no effect, since the scroll is already at its last line.
        for (int i = 0; i < 3; i++) Phone.press(Canvas.DOWN);
        // 10 lines, 9 to a screen
        assertEquals(1, Game.dialog.scoreScroll);
        Phone.press(Canvas.UP);
        Phone.press(Canvas.UP);
        assertEquals(0, Game.dialog.scoreScroll);
        Phone.command(Game.menu.backItem);
        assertEquals(1, Game.dialog.screenState);
        assertFalse(Phone.shows(Game.menu.backItem));

        open(3, 4);
        assertEquals("Fly with the arrows.", Game.dialog.helpLines[0]);
        Phone.press(Canvas.DOWN);
        // The help text needs no scrolling, so DOWN leaves it at 0.
        assertEquals(0, Game.dialog.helpScroll);
        Phone.press(Canvas.FIRE);
        assertEquals(1, Game.dialog.screenState);
    }

    /**
     * Selects a main menu item, then checks the screen state it opens and that Back is shown.
     */
    static void open(int item, int state) throws Exception {
        Phone.select(item);
        assertEquals(state, Game.dialog.screenState);
        assertTrue(Phone.shows(Game.menu.backItem));
    }
}
