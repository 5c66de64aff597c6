/*
 * Drives the in-game heads-up display and the round cycle. The constructor registers itself in
 * Game.hud and resets the renderer and level objects. It then loads the text table and the digit
 * images that paint and the message methods use. advanceStage is called repeatedly to load a level
 * in six steps, and its last step shows the label, respawns the player and calls reset. nextRound
 * rewinds stage so loading starts over, and hands off to resetGame at the round limit. setScore
 * and drawDigits share the digits buffer and index fields, so each draw must directly follow the
 * setScore it shows.
 */
import com.nokia.mid.ui.DeviceControl;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameHud {
	
	/**
	 * Only even slots 0 to 48 are filled by the constructor; drawLabel reads slot 2*level and
	 * drawMessage reads slots 14 and 16.
	 */
	String[] texts = new String[50];

	public GameHud() {
		// hud
		Game.hud = this; 
		Game.renderer.clear(); 
		Game.levelLogic.loadObjects(); 
		Game.loadPercent = 0;
		
		// init
		stage = 0;
		
		// load text into every other slot
		try {
			InputStream in = getClass().getResourceAsStream("/text.txt");
			// The i++ in the body plus the loop's own i++ step by two, so 25 lines land in
			// texts[0], texts[2] and so on.
			for( int i=0;i<50;i++) {
				texts[i++] = Game.resources.readLine(in);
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
				digitImages[index] = Image.createImage("/title/" + index + ".png");
			} catch (IOException ex) {
				System.err.println("---32");
				ex.printStackTrace();
			}
		}
	}
	
	Image[] digitImages = new Image[10];
	/**
	 * Holds the digits from setScore with leading zeros dropped; only the first digitCount entries
	 * are meaningful.
	 */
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
		// Each call runs the next step and returns its share. The shares 5, 40, 10, 15, 25 and 5
		// add up to 100. Calls after step 6 return 0 until nextRound sets stage back to 0.
		stage++;
		switch (stage) {
			case 1:
				Game.levelLogic.clearAll();
				return 5;
			case 2:
				Game.levelLogic.effects.load(level);
				return 40;
			case 3:
				// create level
				Game.renderer.load("level" + level + ".ame");
				return 10;
			case 4:
				// create map 
				Game.levelMap.loadMap("level" + level + ".map");
				return 15;
			case 5:
				Game.levelLoader.load("adder" + level + ".ame");
				return 25;
			case 6:
				System.gc();
				// set backdrop
				Game.renderer.backdrop.setSource(Game.levelMap.overlay,Game.levelMap.camera );
				Game.levelMap.camera.reset();
				// add label
				drawLabel(level);
				// reset player
				Game.loading = false;
				Game.roundState = 1;
				Game.elapsed = 0;
				Game.player.respawn(false);
				// Passing the current round lets round 0 also clear pickupCount.
				reset(Game.roundNumber);
				return 5;
		}
		
		return 0;
	}

	public void clearLevel() {
		Game.levelCleared = true;
		// The deadline is set one tick past the current elapsed count.
		Game.deadlineTick = Game.elapsed+1;
	}	
	
	// next round
	public void nextRound() {
		Game.loading = true;
		Game.loadPercent = 0;
		// Rewinding stage makes the following advanceStage calls reload the level from step 1.
		stage = 0;
		Game.roundNumber++;
		Game.levelCleared = false;
		if ( Game.roundNumber == Game.roundLimit ) {
			// end game
			resetGame();
		}
	}
	
	// resetGame
	public void resetGame() {
    	// reset key ops
    	Game.menu.hide(Game.menu.pauseItem);
		Game.menu.hide(Game.menu.menuItem);
		Game.menu.hide(Game.menu.resumeItem);
		Game.menu.show(Game.menu.exitItem);
    	
    	// top
		if ( Game.dialog.profile.keepIfBest(  Game.points*150 ) ) {
			Game.dialog.screenState = 6;
			Game.dialog.nameBuffer = new StringBuffer(3);
			Game.dialog.nameBuffer.append("A--");
			Game.dialog.nameCursor = 0;
			Game.dialog.charIndex = 0;
		}
		
		// reset round
		Game.roundNumber = 0;
		
		Game.loading = false;
		Game.roundState = 0;
		// Clears held keys so no movement carries over into the next game.
		Game.rightKey = false;
		Game.leftKey = false;
		Game.upKey = false;
		Game.downKey = false;
		Game.fireKey = false;
		
		// back to title image
		if ( Game.dialog.titleImage == null ) {
			try {
				Game.dialog.titleImage = Image.createImage("/title/title.png");
			} catch (IOException ex) {
				System.err.println("---33");
				ex.printStackTrace();
			}
		}
	}	
	
	// setScore
	public void setScore(int score) {
		if (score < 0) score = 0;
		started = false;
		// Peels off decimal digits from the highest place; for scores up to 999999 each slot gets
		// a single digit 0..9.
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
		// Leading zeros are skipped until a nonzero digit or the last place. So 4500 gives digits
		// 4,5,0,0 with digitCount 4, and 0 gives a single 0.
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
		// y is shifted by Game.offsetY minus 8 before any digit is drawn.
		y += (Game.offsetY-8);
		if (direction == 0) {
			for (index = 0; index < digitCount; index++) {
				g.drawImage(digitImages[digits[index]], x, y, g.TOP | g.LEFT);
				x += 8;
			}
		} else {
			// With a nonzero direction the last digit goes at x and each earlier one 8 pixels
			// further left, so x fixes the right end of the number.
			for (index = (digitCount - 1); index >= 0; index--) {
				g.drawImage(digitImages[digits[index]], x, y, g.TOP | g.LEFT);
				x -= 8;
			}
		}
	}	
	
	// paint
	public void paint(Graphics g) {
		// monitor
		g.setColor(Game.colorWhite);
		g.drawString(label,2,2,g.TOP|g.LEFT);
		setScore(Game.points*150);
		drawDigits(g,62,2,1);
		g.drawString("E",2,Game.screenHeight-14,g.TOP|g.LEFT);
		// Draws one 7 by 7 square per hit point of object [0][0]. Squares after the third keep the
		// yellow set for the third.
		for(int i=0;i<Game.levelLogic.objects[0][0].hp;i++ ) {
			if ( i==0 ) g.setColor(Game.colorRed);
			if ( i==1 ) g.setColor(Game.colorOrange);
			if ( i==2 ) g.setColor(Game.colorYellow);
			g.fillRect(15+i*8,Game.screenHeight-9,7,7);
		}
		g.setColor(Game.colorWhite);
		g.drawString(prefix,Game.screenWidth-14,2,g.TOP|g.RIGHT);
		// Shows lives minus one, so the default 3 displays 2.
		setScore(Game.lives-1);
		drawDigits(g,Game.screenWidth-12,2,0);
	}
	
	int pickupCount=0;
	
	// onTouch
	public void onTouch(int action,int x,int y) {
		
	}
	
	int toggle=0;
	
	// drawMessage
	public void drawMessage(int state) {
		// State 0 clears the level, state 1 queues texts 14 and 16, and any other state does
		// nothing.
		if ( state==0 ) {
			clearLevel();
		} else if (state==1) {
			Game.messages.addMessage(0,40,texts[14],32,Game.colorRed,0,3);
			Game.messages.addMessage(0,40,texts[16],50,Game.colorRed,0,3);
		} 
	}
	
	// drawLabel
	public void drawLabel(int level) {
		// Levels 0 to 6 each show texts[2*level]; any other level adds no label.
		if ( level==0 ) {
			Game.messages.addMessage(8,37,texts[0],50,0,Game.colorBlue,3);
		}
		if ( level==1 ) {
			Game.messages.addMessage(8,37,texts[2],50,0,Game.colorBlue,3);
		}
		if ( level==2 ) {
			Game.messages.addMessage(8,37,texts[4],50,0,Game.colorBlue,3);
		}
		if ( level==3 ) {
			Game.messages.addMessage(8,37,texts[6],50,0,Game.colorBlue,3);
		}
		if ( level==4 ) {
			Game.messages.addMessage(8,37,texts[8],50,0,Game.colorBlue,3);
		}
		if ( level==5 ) {
			Game.messages.addMessage(8,37,texts[10],50,0,Game.colorBlue,3);
		}
		if ( level==6 ) {
			Game.messages.addMessage(8,37,texts[12],50,0,Game.colorBlue,3);
		}
	}
	
	// onFocus
	public void onFocus(int index,boolean flag) {
		
	}
	
	// vibrate
	public void vibrate(int time) {
		try {
			// Starts vibration with the fixed arguments 80 and 500, then sets active to 0 on
			// object [0][0].
			DeviceControl.startVibra(80, 500);
		} catch (Exception ex) {
			System.err.println("---34");
			ex.printStackTrace();
		}
		
		Game.levelLogic.objects[0][0].active = 0;
	}
	
	// countPickup
	public void countPickup(int def, int frame) {
		// Only pickups whose def is 4 are counted.
		if ( def == 4 ) pickupCount++;
	}
	
	// onHide
	public void onHide() {
		
	}
	
	// onShow
	public void onShow(int ts) {
		
	}
		
	// reset
	public void reset(int number) {
		// pickupCount survives between rounds and is cleared only when round 0 starts.
		if ( number == 0 ) {
			pickupCount = 0;
		}
		Game.menuIndex = 0;
		Game.fireInterval = 2;
	}
	
	// fireShot
	public void fireShot(int ts,int level) {
		// toggle runs 1, 0, 1, and so on, so shots alternate between x offsets 11 and -13,
		// starting with 11.
		toggle++;
		if( toggle==2 ) toggle=0;
		if ( toggle==0 ) Game.levelLogic.spawnShot(1,2,-13,0,64,120);
		else if ( toggle==1 ) Game.levelLogic.spawnShot(1,2,11,0,64,120);
	}
}
