/*
 * Holds the program's shared state in static fields and starts it. startApp builds each handler
 * once, and each constructor shown stores itself in its Game field, where the other handlers read
 * it from then on. The Menu canvas is made last, and its height sets offsetY. A thread then runs
 * the canvas loop, which reads and changes these fields every tick.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

 // globals, constants and state variables
public class Game extends MIDlet {
	// states and modes
	static boolean paused = false;
	
	/**
	 * Shared static state. Byte fields hold only -128..127.
	 */
	static int screenWidth = 128; // available screen width
	static int screenHeight = 128; // available screen height
	static int tickCount = 0;
	static int frameCounter = 0;
	static byte defSize = 99;
	static byte unitCount = 5;
	static byte defCount = 40;
	static byte fireDelay = 40;
	static byte reloadDelay = 40;
	/**
	 * Slots in each sprite pool; the tests count live sprites over this many slots.
	 */
	static byte poolSize = 18;
	static byte speedLimit = 10;
	static byte moveDir = 0;
	static byte hitState = 0;
	static byte roundLimit = 0;
	static byte pauseTime = 20;
	static byte shotFlag = 0;
	
	// globals
	static byte livesOption = 0;
	static byte fireOption = 0;
	static int score = 0;
	static int bonus = 0;
	static int[] playerMove=new int[2];
	static boolean gameOver = false;
	static byte steering = 0;
	static byte firing = 0;
	static byte vulnerable = 0;
	static byte blinkTick = 0;
	
	static byte playerSpeed = 48;
	static byte flipX = 0;
	static byte stepSize = 1;
	static byte maxStep = 2;
	static byte scrollX = 1;
	static byte scrollY = 2;
	static byte entrySide = 0;
	static byte flyingIn = 0;
	
	static int points=0;
	static byte lives = 3;
	static byte bounceCount = 0;
	
	static byte menuIndex = 0;
	static byte selection = 0;
	static byte fireInterval = 0;
	static byte ticks = 0;
	/**
	 * 1 while a round runs; any other value hands the tick and the paint to the menu screens,
	 * unless a level is loading.
	 */
	static byte roundState = 0;
	/**
	 * Compared against roundLimit in GameHud.nextRound.
	 */
	static byte roundNumber = 0; // round number
	static boolean levelCleared = false; 
	static int deadlineTick = 0;
	/**
	 * Ticks of the current round. Menu.tick passes it to the level script and adds one on each
	 * unpaused round tick, and a cleared level moves on once it reaches deadlineTick.
	 */
	static int elapsed = 0;
	static int lastTick = 0;
	static int delayTick = 0;
	static boolean waiting = false;
	static boolean vibrateOn = false;
	static boolean trackFlag = false;
	static boolean musicOn = true;
	static int nextUid = 0;
	
	// presets
	static Font smallFont;
	static Font bigFont;
	static int offsetY = 0; // spare space top and bottom
	static int bigLineHeight = 0;
	static int lineHeight = 0;
	static boolean upKey = false;
	static boolean downKey = false;
	static boolean leftKey = false;
	static boolean rightKey = false;
	static boolean fireKey = false;
	static boolean leftHeld = false;
	static boolean rightHeld = false;
	
	// handler objects
	static GameHud hud;
	static TileMap levelMap;
	static ObjectManager levelLogic;
	static Renderer renderer;
	static Geometry geometry;
	static PlayerController player;
	static SetLoader levelLoader;
	static MessageQueue messages;
	static Menu menu;
	static FadeEffect fade;
	static MenuScreen dialog;
	/**
	 * Created during class initialisation, so /pkg.dat is read the first time Game is used.
	 */
	static ResourceLoader resources = new ResourceLoader();
	
	// colors
	static int colorRed = 0xFF0000;
	static int colorGreen = 0x00FF00;	
	static int colorYellow = 0xFFFF00;
	static int colorBlue = 0x6464FF;
	static int colorWhite = 0xFFFFFF;
	static int colorGray = 0x646464;
	static int colorFlash = 0;
	static int colorSelected = 0;
	static int colorOrange = 0xFFA000;
	
	static boolean loading=false;
	/**
	 * Share of 100 that the loading bar fills: at 50 on a 128-wide screen the bar is 64 pixels.
	 */
	static int loadPercent=0;
	
	// startApp: presets and handlers on the first call only
	public void startApp() {
		// Only the Menu constructor below sets Game.menu, so a second startApp, as MIDP makes
		// after a pause, returns at once and keeps the running game.
		if (menu != null) return;
		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		bigFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		bigLineHeight = bigFont.getHeight();
		// Two pixels of gap between lines of small text.
		lineHeight = smallFont.getHeight() + 2;
		roundLimit = 2;
		
		// TileMap sets screenWidth and screenHeight, which the others read
		new TileMap();
		new Geometry();
		new Renderer();
		new ObjectManager();
		new PlayerController();
		new SetLoader();
		new MessageQueue();
		new FadeEffect();
		new GameHud();
		new MenuScreen();
		new Menu(this);
		// Needs the Menu made above. Half the rows the canvas has beyond screenHeight go above the
		// play area, so a 208-row canvas with screenHeight 176 gives 16.
		offsetY = (menu.getHeight() - screenHeight) / 2;
		
		Display.getDisplay(this).setCurrent(menu);
		// The loop runs on its own thread so that startApp can return; it ends only when quitFlag
		// is set, and then calls notifyDestroyed.
		new Thread(menu).start();
	}
	
	public void pauseApp() {
	}
	
	public void destroyApp(boolean unconditional) {
	}
}
