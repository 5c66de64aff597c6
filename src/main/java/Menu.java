import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The canvas: runs the loop, turns the keys into Game's flags and holds the commands.
 */
class Menu extends Canvas implements Runnable, CommandListener {

    // the title shows Exit, a game shows Pause and Menu
    Command exitItem = new Command("Exit", Command.EXIT, 1);
    Command pauseItem = new Command("Pause", Command.SCREEN, 1);
    Command resumeItem = new Command("Resume", Command.SCREEN, 1);
    Command menuItem = new Command("Menu", Command.SCREEN, 2);
    Command backItem = new Command("Back", Command.BACK, 1);
    boolean quitFlag = false;
    MIDlet midlet;

    public Menu(MIDlet midlet) {
        Game.menu = this;
        this.midlet = midlet;
        setCommandListener(this);
    }

    public void show(Command c) {
        addCommand(c);
    }

    public void hide(Command c) {
        removeCommand(c);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == exitItem) {
            // as the last main menu item
            Game.dialog.profile.close();
            quitFlag = true;
        } else if (c == pauseItem) {
            Game.paused = true;
            hide(pauseItem);
            show(resumeItem);
        } else if (c == resumeItem) {
            Game.paused = false;
            hide(resumeItem);
            show(pauseItem);
        } else if (c == menuItem && !Game.loading) {
            // Leaves the running game for the title and keeps it; item 0 then resumes it. While a
            // level loads it does nothing, as the last loading step starts the round.
            Game.roundState = 0;
            Game.paused = false;
            Game.dialog.hasSave = true;
            Game.dialog.screenState = 1;
            Game.dialog.menuIndex = 0;
            hide(pauseItem);
            hide(resumeItem);
            hide(menuItem);
            show(exitItem);
        } else if (c == backItem) {
            Game.dialog.screenState = 1;
            hide(backItem);
        }
    }

    protected void keyPressed(int keyCode) {
        switch (getGameAction(keyCode)) {
            case UP: Game.upKey = true; break;
            case DOWN: Game.downKey = true; break;
            case LEFT: Game.leftKey = true; Game.leftHeld = true; break;
            case RIGHT: Game.rightKey = true; Game.rightHeld = true; break;
            case FIRE: Game.fireKey = true; break;
        }
    }

    /**
     * In a round and in the name entry the flags are held keys, read each tick; in the other menus
     * MenuScreen.update consumes each press itself.
     */
    protected void keyReleased(int keyCode) {
        Game.leftHeld = false;
        Game.rightHeld = false;
        if (Game.roundState != 1 && Game.dialog.screenState != 6) return;
        switch (getGameAction(keyCode)) {
            case UP: Game.upKey = false; break;
            case DOWN: Game.downKey = false; break;
            case LEFT: Game.leftKey = false; break;
            case RIGHT: Game.rightKey = false; break;
            case FIRE: Game.fireKey = false; break;
        }
    }

    public void run() {
        while (!quitFlag) {
            tick();
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
        midlet.notifyDestroyed();
    }

    void tick() {
        if (Game.loading) {
            // A level is loading: each of the six steps returns its share of 100.
            Game.loadPercent += Game.hud.advanceStage(Game.roundNumber);
        } else if (Game.roundState == 1) {
            if (Game.paused) return;
            Game.levelLoader.play(Game.elapsed);
            Game.renderer.clear();
            Game.renderer.backdrop.update();
            Game.player.handleInput();
            Game.player.flyIn();
            Game.player.tick();
            Game.levelLogic.updateAll();
            Game.elapsed++;
            if (Game.levelCleared && Game.elapsed >= Game.deadlineTick) {
                // the pickups counted so far
                if (Game.roundNumber < 5) Game.dialog.pickupCounts[Game.roundNumber] = "" + Game.hud.pickupCount;
                Game.hud.nextRound();
            }
        } else {
            Game.dialog.update();
        }
    }

    protected void paint(Graphics g) {
        g.setFont(Game.smallFont);
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (Game.loading) {
            // loading bar, loadPercent percent of the width
            g.setColor(Game.colorWhite);
            g.fillRect(0, Game.screenHeight / 2, Game.screenWidth * Game.loadPercent / 100, 4);
        } else if (Game.roundState == 1) {
            Game.levelMap.drawTiles(g);
            Game.levelLogic.render(g);
            Game.messages.render(g);
            Game.hud.paint(g);
        } else {
            Game.dialog.render(g);
        }
    }
}
