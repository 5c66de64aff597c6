/*
 * Picking the Exit soft key must end the running MIDlet.
 */
import org.junit.Test;

public class ExitTest {

    @Test
    public void exitEndsTheMidlet() throws Exception {
        Phone.start();
        Phone.command(Game.menu.exitItem);
        Phone.waitForTheEnd();
    }
}
