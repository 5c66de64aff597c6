/**
 * Steers the player sprite, Game.levelLogic.objects[0][0], through Game's shared flags. respawn
 * either resets the game once lives run out or places the sprite at its entry offset and starts a
 * fly-in. While Game.flyingIn is set, flyIn moves the sprite onto the screen and later hands over
 * steering, firing and vulnerability. tick advances the blink counter and fires at a fixed
 * interval, and handleInput turns keys into Game.playerMove and keeps the sprite within the screen
 * bounds.
 */
class PlayerController {

    int[] offset = new int[2];
    int  timer = 0;
    int  velocity = 96;
    int  fireTimer = 0;
    int  maxX, maxY;

    boolean paused = false;
    int dirX = 0, dirY = 0;
    boolean active = false;

    public PlayerController() {

        Game.player = this;

        // Bounds are in 1/16 pixel: half the screen less 8 pixels each way, so a 176-pixel width
        // gives (88 - 8) * 16 = 1280.
        maxX = ((Game.screenWidth / 2) - 8) * 16;
        maxY = ((Game.screenHeight / 2) - 8) * 16;

        // Entry side 0 starts half a screen plus 48 below the centre and side 1 the same distance
        // to the left; any other value leaves offset at (0, 0).
        if (Game.entrySide == 0) {
            offset[0] = 0;
            offset[1] = (Game.screenHeight / 2) + 48;
        }

        else if (Game.entrySide == 1) {
            offset[0] = -((Game.screenWidth / 2) + 48);
            offset[1] = 0;
        }

        init();
    }

    public void init() {
        
    }

    public void respawn(boolean decrement) {

        // Game.lives drops on each counted death. At zero or below the game resets instead of
        // respawning.
        if (decrement) Game.lives--;

        if (Game.lives <= 0) {
            Game.hud.resetGame();
       
            Game.steering = 0;
            Game.firing = 0;
            Game.vulnerable = 0;
        } else {
            Game.levelLogic.objects[0][0].init(offset[0], offset[1], (byte) 64, (byte) 64, (byte) 0, (byte) 0,
                    1, 0, (byte) -1, (byte) -1, (byte) 0);

            // Resetting timer makes flyIn replay its 60 ticks; left at 60, the fly-in would end at
            // once. Velocity 120 matches the 20-step slowdown.
            timer = 0;
            velocity = 120;

            Game.flyingIn = 1;

            Game.steering = 0;
            Game.firing = 0;

            Game.vulnerable = 0;

            Game.hud.onFocus(Game.roundNumber, decrement);
        }
    }

    public void flyIn() {

        // Runs only while respawn's flyingIn is set. Velocity falls by 6 per tick over 20 ticks,
        // from 120 to 6, moving 1260 position units in total. Ticks 20-59 hold steering and firing
        // at 1, and tick 60 makes the player vulnerable.
        if (Game.flyingIn == 0) {
            return;
        }

        if (Game.entrySide == 0) {
            // Side 0 moves the sprite up by decreasing pos[1], from its start below the centre,
            // while side 1 moves it right from its start on the left.
            if (timer < 60) {
                if (timer < 20) {
                    Game.levelLogic.objects[0][0].pos[1] = Game.levelLogic.objects[0][0].pos[1] - velocity;
                    velocity = velocity - 6;
                } else {
                    Game.steering = 1;
                    Game.firing = 1;
                }

                timer++;
            } else {
                Game.flyingIn = 0;
                Game.vulnerable = 1;
            }
        }

        else if (Game.entrySide == 1) {
            if (timer < 60) {
                if (timer < 20) {
                    Game.levelLogic.objects[0][0].pos[0] = Game.levelLogic.objects[0][0].pos[0] + velocity;
                    velocity = velocity - 6;
                } else {
                    Game.steering = 1;
                    Game.firing = 1;
                }

                timer++;
            } else {
                Game.flyingIn = 0;
                Game.vulnerable = 1;
            }
        }
    }

    public void tick() {

        // blinkTick cycles 0-3. render uses it to blink the player while vulnerable is 0.
        Game.blinkTick++;

        if (Game.blinkTick >= 4) Game.blinkTick = 0;

        fireTimer++;
        // fireTimer keeps counting while firing is off, so the first shot can come as soon as
        // firing turns on; with an interval of 5, shots then come every 5th tick.
        if ( (fireTimer >= Game.fireInterval) && (Game.firing == 1)) {
            Game.hud.fireShot(Game.menuIndex, Game.bounceCount);
            fireTimer = 0;
        }
    }

    public void handleInput() {

        // playerMove is zeroed first, so an early return leaves no movement from the previous
        // call.
        Game.playerMove[0] = 0;
        Game.playerMove[1] = 0;

        if ( (Game.steering == 0) || (Game.gameOver) ) return;

        // Grab pad state
        dirX = 0; dirY = 0;

        // The else-if lets up win over down and left over right when both are held; dirX and dirY
        // record 1 for up or left and 2 for down or right.
        if (Game.upKey) {
            dirY = 1;
            Game.playerMove[1] = -Game.playerSpeed;
        }
        else if (Game.downKey) {
            dirY = 2;
            Game.playerMove[1] = Game.playerSpeed;
        }

        if (Game.leftKey) {
            dirX = 1;
            Game.playerMove[0] = -Game.playerSpeed;
        }
        else if (Game.rightKey) {
            dirX = 2;
            Game.playerMove[0] = Game.playerSpeed;
        }

        // The clamp runs only while steering is on, so entry offsets outside maxX or maxY survive
        // the first 20 fly-in ticks, when steering is still 0.
        if (Game.levelLogic.objects[0][0].pos[0] < -maxX)
            Game.levelLogic.objects[0][0].pos[0] = -maxX;

        if (Game.levelLogic.objects[0][0].pos[0] > maxX)
            Game.levelLogic.objects[0][0].pos[0] = maxX;

        if (Game.levelLogic.objects[0][0].pos[1] < -maxY)
            Game.levelLogic.objects[0][0].pos[1] = -maxY;

        if (Game.levelLogic.objects[0][0].pos[1] > maxY)
            Game.levelLogic.objects[0][0].pos[1] = maxY;
     }
}
