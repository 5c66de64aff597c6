import com.nokia.mid.ui.DeviceControl;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameHud {
	
	String[] texts = new String[50];

	public GameHud() {
		// hud
		GameState.hud = this; 
		GameState.renderer.clear(); 
		GameState.levelLogic.loadObjects(); 
		GameState.pauseTicks = 0;
		
		// init
		stage = 0;
		
		// load text into every other slot
		try {
			InputStream in = getClass().getResourceAsStream("/text.txt");
			// i also advances in the body, so 25 lines fill the even slots 0..48 and the odd slots
			// stay null.
			for( int i=0;i<50;i++) {
				texts[i++] = GameState.resources.readLine(in);
			}
			in.close();
			System.gc(); Thread.yield();
		} catch (Exception ex) {
			System.err.println("---31");
			ex.printStackTrace();
		}

		// create digit images
		for (index = 0; index < 10; index++) {
			try {
				// A failed load leaves that digit slot null.
				digitImages[index] = Image.createImage("/title/" + index + ".png");
			} catch (IOException ex) {
				System.err.println("---32");
				ex.printStackTrace();
			}
		}
	}
	
	Image[] digitImages = new Image[10];
	int[] digits=new int[]{ 0,0,0,0,0,0 };
	int digitCount=0;
	int[] scoreDigits=new int[6];
	boolean started=false;
	int index;
	int outIndex;

	int stage=0;
	int reserved=0;
	String label="1p";
	String prefix="L:";
	
	// advanceStage
	public int advanceStage(int level) {
		// Each call runs the next of six loading steps and returns that step's value. Once stage
		// passes 6 it returns 0 until nextRound or the constructor resets stage.
		stage++;
		switch (stage) {
			case 1:
				GameState.levelLogic.clearAll();
				return 5;
			case 2:
				GameState.levelLogic.effects.play(level);
				return 40;
			case 3:
				// create level
				GameState.renderer.load("level" + level + ".ame");
				return 10;
			case 4:
				// create map 
				GameState.levelMap.loadMap("level" + level + ".map");
				return 15;
			case 5:
				GameState.levelLoader.load("adder" + level + ".ame");
				return 25;
			case 6:
				System.gc();
				// set backdrop
				GameState.renderer.backdrop.setSource(GameState.levelMap.overlay,GameState.levelMap.camera );
				GameState.levelMap.camera.reset();
				// add label
				drawLabel(level);
				// reset player
				GameState.fadeOut = false;
				GameState.roundState = 1;
				GameState.elapsed = 0;
				GameState.player.respawn(false);
				reset(GameState.roundNumber);
				return 5;
		}
		
		return 0;
	}

	public void setReady() {
		GameState.roundActive = true;
		GameState.deadlineTick = GameState.elapsed+1;
	}	
	
	// next round
	public void nextRound() {
		GameState.fadeOut = true;
		GameState.pauseTicks = 0;
		stage = 0;
		GameState.roundNumber++;
		GameState.roundActive = false;
		// Equality only, so the game ends when the incremented count hits roundLimit exactly.
		if ( GameState.roundNumber == GameState.roundLimit ) {
			// end game
			resetGame();
		}
	}
	
	// resetGame
	public void resetGame() {
    	// reset key ops
    	GameState.menu.hide(GameState.menu.pauseItem);
		// Swaps the pause/lock/unpause actions for exit before the score check.
		GameState.menu.hide(GameState.menu.lockItem);
		GameState.menu.hide(GameState.menu.unpauseItem);
		GameState.menu.show(GameState.menu.exitItem);
    	
    	// top
		if ( GameState.dialog.profile.unlock(  GameState.levelNumber*150 ) ) {
			GameState.dialog.screenState = 6;
			GameState.dialog.nameBuffer = new StringBuffer(3);
			// delete on an empty buffer clamps its end and removes nothing, so the name starts as
			// exactly "A--".
			GameState.dialog.nameBuffer.delete(0,2);
			GameState.dialog.nameBuffer.append("A--");
			GameState.dialog.nameCursor = 0;
			GameState.dialog.charIndex = 0;
		}
		
		// reset round
		GameState.roundNumber = 0;
		
		GameState.fadeOut = false;
		GameState.roundState = 0;
		GameState.debugDraw = false;
		GameState.animating = false;
		GameState.levelEnded = false;
		GameState.paintDirty = false;
		GameState.exitRequested = false;
		
		// back to title image
		if ( GameState.dialog.titleImage == null ) {
			try {
				GameState.dialog.titleImage = Image.createImage("/title/title.png");
			} catch (IOException ex) {
				System.err.println("---33");
				ex.printStackTrace();
			}
		}
	}	
	
	// setScore
	public void setScore(int score) {
		// Splits the score into six decimal digits and drops leading zeros, keeping at least the
		// last digit. For example, 4070 gives digits 4,0,7,0 and a count of 4. Only 0..999999
		// gives digits within 0..9.
		if (score < 0) score = 0;
		started = false;
		scoreDigits[0] = score / 100000;
		score -= scoreDigits[0] * 100000;
		scoreDigits[1] = score / 10000;
		score -= scoreDigits[1] * 10000;
		scoreDigits[2] = score / 1000;
		score -= scoreDigits[2] * 1000;
		scoreDigits[3] = score / 100;
		score -= scoreDigits[3] * 100;
		scoreDigits[4] = score / 10;
		score -= scoreDigits[4] * 10;
		scoreDigits[5] = score;
		digitCount = 0;
		outIndex=0;
		for (index = 0; index < 6; index++) {
			if (started) {
				digits[outIndex] = scoreDigits[index];
				digitCount++;
				outIndex++;
			} else {
				if ((scoreDigits[index] != 0) || (index == 5)) {
					started = true;
					digits[outIndex] = scoreDigits[index];
					digitCount++;
					outIndex++;
				}
			}
		}
	}

	// draw score at x,y position, right to left when direction is nonzero
	public void drawDigits(Graphics g, int x, int y, int direction) {
		// Digits are 8 pixels apart. When direction is nonzero, x is the left edge of the last
		// digit and drawing proceeds leftward.
		y += (GameState.offsetY-8);
		if (direction == 0) {
			for (index = 0; index < digitCount; index++) {
				g.drawImage(digitImages[digits[index]], x, y, g.TOP | g.LEFT);
				x += 8;
			}
		} else {
			for (index = (digitCount - 1); index >= 0; index--) {
				g.drawImage(digitImages[digits[index]], x, y, g.TOP | g.LEFT);
				x -= 8;
			}
		}
	}	
	
	// paint
	public void paint(Graphics g) {
		// monitor
		g.setColor(GameState.colorWhite);
		g.drawString(label,2,2,g.TOP|g.LEFT);
		setScore(GameState.levelNumber*150);
		drawDigits(g,62,2,1);
		g.drawString("E",2,GameState.screenHeight-14,g.TOP|g.LEFT);
		// One square per hit point, red, then orange, then yellow. Points beyond three stay
		// yellow.
		for(int i=0;i<GameState.levelLogic.objects[0][0].hp;i++ ) {
			if ( i==0 ) g.setColor(GameState.colorRed);
			if ( i==1 ) g.setColor(GameState.colorOrange);
			if ( i==2 ) g.setColor(GameState.colorYellow);
			g.fillRect(15+i*8,GameState.screenHeight-9,7,7);
		}
		g.setColor(GameState.colorWhite);
		g.drawString(prefix,GameState.screenWidth-14,2,g.TOP|g.RIGHT);
		// Shows difficulty minus one, so the default 3 displays 2.
		setScore(GameState.difficulty-1);
		drawDigits(g,GameState.screenWidth-12,2,0);
	}
	
	int hitCount=0;
	
	// onTouch
	public void onTouch(int action,int x,int y) {
		
	}
	
	int toggle=0;
	
	// drawMessage
	public void drawMessage(int state) {
		// State 0 starts the round, state 1 queues texts 14 and 16, and any other state does
		// nothing.
		if ( state==0 ) {
			setReady();
		} else if (state==1) {
			GameState.painter.addMessage(0,40,texts[14],32,GameState.colorRed,0,3);
			GameState.painter.addMessage(0,40,texts[16],50,GameState.colorRed,0,3);
		} 
	}
	
	// drawLabel
	public void drawLabel(int level) {
		// Level n uses the even slot texts[2n] for levels 0..6. Other levels add no label.
		if ( level==0 ) {
			GameState.painter.addMessage(8,37,texts[0],50,0,GameState.colorBlue,3);
		}
		if ( level==1 ) {
			GameState.painter.addMessage(8,37,texts[2],50,0,GameState.colorBlue,3);
		}
		if ( level==2 ) {
			GameState.painter.addMessage(8,37,texts[4],50,0,GameState.colorBlue,3);
		}
		if ( level==3 ) {
			GameState.painter.addMessage(8,37,texts[6],50,0,GameState.colorBlue,3);
		}
		if ( level==4 ) {
			GameState.painter.addMessage(8,37,texts[8],50,0,GameState.colorBlue,3);
		}
		if ( level==5 ) {
			GameState.painter.addMessage(8,37,texts[10],50,0,GameState.colorBlue,3);
		}
		if ( level==6 ) {
			GameState.painter.addMessage(8,37,texts[12],50,0,GameState.colorBlue,3);
		}
	}
	
	// onFocus
	public void onFocus(int index,boolean flag) {
		
	}
	
	// vibrate
	public void vibrate(int time) {
		try {
			// The time argument is ignored and the duration is always 500.
			DeviceControl.startVibra(80, 500);
		} catch (Exception ex) {
			System.err.println("---34");
			ex.printStackTrace();
		}
		
		GameState.levelLogic.objects[0][0].active = 0;
	}
	
	// countKey
	public void countKey(int keyCode, int gameAction) {
		if ( keyCode == 4 ) hitCount++;
	}
	
	// onHide
	public void onHide() {
		
	}
	
	// onShow
	public void onShow(int ts) {
		
	}
		
	// reset
	public void reset(int number) {
		// hitCount survives between rounds and is cleared only when round 0 starts.
		if ( number == 0 ) {
			hitCount = 0;
		}
		GameState.menuIndex = 0;
		GameState.nextPhase = 2;
	}
	
	// animateTick
	public void animateTick(int ts,int level) {
		// toggle alternates 1,0, so spawns alternate between offsets 11 and -13.
		toggle++;
		if( toggle==2 ) toggle=0;
		if ( toggle==0 ) GameState.levelLogic.spawnObject(1,2,-13,0,64,120);
		else if ( toggle==1 ) GameState.levelLogic.spawnObject(1,2,11,0,64,120);
	}
}
