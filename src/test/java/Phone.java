import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless host, once per test JVM, and drives its
 * canvas as a user does: keys held about 100 ms, and the soft-key commands.
 */
class Phone {

    static void start() throws Exception {
        if (Game.menu == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Game"});
        }
        waitFor("the main menu", 10, () -> Game.dialog != null && Game.dialog.screenState == 1);
    }

    // from the main menu: item 0, through the fade and the six loading steps
    static void newGame() throws Exception {
        start();
        select(0);
        waitFor("a round", 10, () -> Game.roundState == 1 && !Game.loading);
    }

    // walks the main menu to the item and picks it
    static void select(int item) throws InterruptedException {
        for (int step = 0; step < 6 && Game.dialog.menuIndex != item; step++) press(Canvas.RIGHT);
        press(Canvas.FIRE);
    }

    static void press(int action) throws InterruptedException {
        hold(action);
        release(action);
    }

    static void hold(int action) throws InterruptedException {
        Game.menu.keyPressed(Game.menu.getKeyCode(action));
        Thread.sleep(100);
    }

    static void release(int action) throws InterruptedException {
        Game.menu.keyReleased(Game.menu.getKeyCode(action));
        Thread.sleep(100);
    }

    static void command(Command c) {
        Game.menu.commandAction(c, Game.menu);
    }

    static boolean shows(Command c) throws Exception {
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        return ((Vector) commands.invoke(Game.menu)).contains(c);
    }

    // the loop stops and the host goes back to its launcher
    static void waitForTheEnd() throws InterruptedException {
        waitFor("the MIDlet to end", 5, () -> !(MIDletBridge.getCurrentMIDlet() instanceof Game));
    }

    static void waitFor(String what, int seconds, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean()) {
            assertTrue("waited for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    // sprites alive in one pool
    static int active(int type) {
        int count = 0;
        for (int slot = 0; slot < Game.poolSize; slot++) {
            if (Game.levelLogic.objects[type][slot].active != 0) count++;
        }
        return count;
    }

    // a queued message with that text
    static boolean showing(String text) {
        for (int slot = 0; slot < 5; slot++) {
            if (Game.messages.delay[slot] != -1 && Game.messages.lines[slot].toString().equals(text)) return true;
        }
        return false;
    }
}
