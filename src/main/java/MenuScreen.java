/*
 * Runs the title and menu flow of the game. The constructor reads all menu text from the
 * gameinfo.txt resource in a fixed line order and loads two title images. After that, render and
 * update are called each frame. update reads key flags from Game and moves between menu states,
 * clearing each press flag it handles so one press acts once. render handles the timed
 * transitions: the splash fades into the main menu, and state 99 fades out, resets Game's per-game
 * fields and turns on loading. Both share frameTick: update zeroes it when entering a state, and
 * render passes it to the fades and then advances it.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Title and menu flow driven by screenState: 0 splash, 1 main menu, 2 options, 3 settings, 4 and 7
 * scrolling text lists, 5 pickup counts, 6 name entry, 99 start of a new game. render and update both
 * change state.
 */
class MenuScreen {

    /**
     * Holds the values this class shows and stores: best counts read in state 5, pickup counts
     * saved before state 5, scores cleared from settings row 1, and the name saved after name
     * entry. It is closed when the exit item is chosen.
     */
    SaveData profile = new SaveData();
    /**
     * Name being entered in state 6. nameCursor picks the position that update overwrites, and
     * after the third fire press the buffer's text is saved.
     */
    StringBuffer nameBuffer = new StringBuffer(3);
    int nameCursor = 0;
    /**
     * Index into charTable, wrapped by update to 0..37 because the table holds 38 characters: 26
     * letters, '-', a space and 10 digits.
     */
    int charIndex = 0;
    char[] charTable = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J',
                        'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
                        'U', 'V', 'W', 'X', 'Y', 'Z', '-', ' ', '0', '1',
                        '2', '3', '4', '5', '6', '7', '8', '9'};

    /**
     * When true, main menu item 0 draws continueText, and fire resumes play by setting
     * Game.roundState to 1 instead of starting a new game. The flag is cleared once used.
     */
    boolean hasSave = false;
    /**
     * Splash picture. When it is null, the splash draws gameTitle as text instead. It is set to
     * null after the splash so the image can be reclaimed.
     */
    Image tigerImage;
    /**
     * Main menu picture. Its size is cached in titleWidth and titleHeight, and it is released when
     * a game starts or resumes.
     */
    Image titleImage;
    int titleWidth = 0;
    int titleHeight = 0;
    int titleX = 0;
    int titleY = 0;

    /**
     * Shared loop counter and text row offset for the drawing loops in render.
     */
    int loopIndex;
    int lineY;
    int screenState = 0;
    /**
     * Frames since the current state began. render adds one after every frame, so states that set
     * it to -1 start the next frame at 0.
     */
    int frameTick = 0;

    /**
     * Fallback text for the splash. It is replaced by the first line of gameinfo.txt.
     */
    String gameTitle = "akatora";

    /**
     * Selected main menu item. update cycles it from 0 to 5 with left and right, wrapping at both
     * ends.
     */
    int menuIndex = 0;
    String[] menuLabels = new String[6];

    /**
     * Highlighted row in states 2 and 3. It is reset to 0 whenever either state is entered.
     */
    int subIndex = 0;
    String[] optionLabels = new String[4];
    int spareIndex = 0;
    String[] settingLabels = new String[3];
    /**
     * Indexed by Game.livesOption 0 to 2, and matches the lives that state 99 sets for each option.
     */
    String[] livesNames = {"3", "5", "1"};
    String[] choiceLabels = new String[3];
    String[] pairLabels = new String[2];

    String creditsText;
    String hintText;
    String helpText;
    String continueText;
    String aboutText;
    String promptText;

    /**
     * Room for 15 lines, but the constructor reads exactly 8 help lines and 10 score lines.
     */
    String[] helpLines = new String[15];
    int helpCount = 0;
    int helpScroll = 0;
    /**
     * Set by update while state 4 is shown. It stays 0 when all help lines fit on one screen, so
     * down then cannot scroll.
     */
    int helpMaxScroll = 0;

    String[] scoreLines = new String[15];
    int scoreCount = 0;
    int scoreScroll = 0;
    int scoreMaxScroll = 0;

    /**
     * Rows of the state 5 table. pickupCounts is passed to profile each time state 5 is entered
     * from settings.
     */
    String[] levelNames = {"1", "2", "3", "4", "5"};
    String[] pickupCounts = {"0", "0", "0", "0", "0"};

    public MenuScreen() {
        // Registers this instance as Game.dialog before any reading starts.
        Game.dialog = this;
        try {
            // The whole stream is consumed line by line through Game.resources.readLine, so each
            // assignment below depends on the number of lines read before it.
            InputStream is = this.getClass().getResourceAsStream("/gameinfo.txt");

            // the text lines are stored in this fixed order
            gameTitle = Game.resources.readLine(is);
            // The labels are filled in the order the file holds them, not by index. choiceLabels
            // (indexed by Game.fireOption) and pairLabels are read out of order.
            menuLabels[0] = Game.resources.readLine(is);
            menuLabels[1] = Game.resources.readLine(is);
            menuLabels[2] = Game.resources.readLine(is);
            menuLabels[3] = Game.resources.readLine(is);
            menuLabels[4] = Game.resources.readLine(is);
            menuLabels[5] = Game.resources.readLine(is);
            optionLabels[0] = Game.resources.readLine(is);
            choiceLabels[2] = Game.resources.readLine(is);
            choiceLabels[0] = Game.resources.readLine(is);
            choiceLabels[1] = Game.resources.readLine(is);
            optionLabels[2] = Game.resources.readLine(is);
            pairLabels[1] = Game.resources.readLine(is);
            pairLabels[0] = Game.resources.readLine(is);
            optionLabels[1] = Game.resources.readLine(is);
            settingLabels[0] = Game.resources.readLine(is);
            settingLabels[1] = Game.resources.readLine(is);
            creditsText = Game.resources.readLine(is);
            optionLabels[3] = Game.resources.readLine(is);
            // The last settings row reuses the last options row text. Both rows leave their
            // screen: subIndex 3 in state 2 and subIndex 2 in state 3.
            settingLabels[2] = optionLabels[3];
            hintText = Game.resources.readLine(is);
            helpText = Game.resources.readLine(is);
            continueText = Game.resources.readLine(is);
            aboutText = Game.resources.readLine(is);
            promptText = Game.resources.readLine(is);
            // The HUD prefix and label also come from this file, after the menu text and before
            // the help lines.
            Game.hud.prefix = Game.resources.readLine(is);
            Game.hud.label = Game.resources.readLine(is);
            System.gc();
            Thread.yield();
            // There is no end-of-file check, so the file must hold 8 help lines and then 10 score
            // lines. Each count grows only as a line is read.
            int line = 0;
            while (line < 8) {
                helpLines[line] = Game.resources.readLine(is);
                helpCount++;
                line = line + 1;
            }
            line = 0;
            while (line < 10) {
                scoreLines[line] = Game.resources.readLine(is);
                scoreCount++;
                line = line + 1;
            }
            is.close();
            System.gc();
            Thread.yield();
        } catch (Exception e) {
            System.err.println("---91");
            e.printStackTrace();
        }
        // A missing splash image is allowed, because render then draws the title text.
        try {
            tigerImage = Image.createImage("/title/tiger.png");
        } catch (IOException e) {
            tigerImage = null;
        }
        // If this load fails, titleImage stays null and both sizes stay 0, so state 1 draws only
        // the background.
        try {
            titleImage = Image.createImage("/title/title.png");
            titleWidth = titleImage.getWidth();
            titleHeight = titleImage.getHeight();
        } catch (IOException e) {
            System.err.println("---94");
            e.printStackTrace();
        }
    }

    /**
     * Draws the current state. Only states 0 and 99 change state here, and each does so when its
     * fade reports that it has finished.
     */
    public void render(Graphics g) {
        if (screenState == 0) {
            Game.levelMap.drawBackground(g);
            if (tigerImage != null) {
                g.drawImage(tigerImage, Game.screenWidth / 2, Game.screenHeight / 2,
                            Graphics.HCENTER | Graphics.VCENTER);
            } else {
                g.setColor(Game.colorWhite);
                g.drawString(gameTitle, Game.screenWidth / 2, Game.screenHeight / 2 - 8,
                             Graphics.HCENTER | Graphics.TOP);
            }
            // The splash stays up until fadeToBlack returns true for the current frameTick. Then
            // the image is dropped, the exit item is shown and the main menu starts.
            if (Game.fade.fadeToBlack(g, frameTick, 40)) {
                tigerImage = null;
                System.gc();
                screenState = 1;
                frameTick = -1;
                Game.menu.show(Game.menu.exitItem);
                // Clearing fireKey here means a fire press made during the splash does not also
                // select the first menu item.
                Game.fireKey = false;
            }
        } else if (screenState == 1) {
            if (titleImage != null) {
                titleX = Game.screenWidth / 2;
                titleY = 0;
                // The background is drawn only when the title image does not exactly match the
                // screen size. For example, a 128x128 image on a 128x128 screen covers everything,
                // so that draw is skipped.
                if ((titleWidth != Game.screenWidth) || (titleHeight != Game.screenHeight)) {
                    Game.levelMap.drawBackground(g);
                }
                g.drawImage(titleImage, titleX, titleY, Graphics.HCENTER | Graphics.TOP);
            } else {
                Game.levelMap.drawBackground(g);
            }
            g.setColor(Game.colorWhite);
            // With a save, item 0 shows continueText instead of its own label.
            if ((hasSave) && (menuIndex == 0)) {
                g.drawString(continueText, Game.screenWidth / 2, Game.screenHeight - 16,
                             Graphics.HCENTER | Graphics.TOP);
            } else {
                g.drawString(menuLabels[menuIndex], Game.screenWidth / 2, Game.screenHeight - 16,
                             Graphics.HCENTER | Graphics.TOP);
            }
            g.setColor(Game.colorSelected);
            // The arrows sit 35 pixels either side of the centred label to show that left and
            // right cycle the items.
            g.drawString("<<", Game.screenWidth / 2 - 35, Game.screenHeight - 16,
                         Graphics.HCENTER | Graphics.TOP);
            g.drawString(">>", Game.screenWidth / 2 + 35, Game.screenHeight - 16,
                         Graphics.HCENTER | Graphics.TOP);
            Game.fade.fadeFromBlack(g, frameTick, 0);
        } else if (screenState == 2) {
            Game.levelMap.drawBackground(g);
            loopIndex = 0;
            while (loopIndex < 4) {
                g.setColor(Game.colorWhite);
                if (subIndex == loopIndex) {
                    g.setColor(Game.colorSelected);
                }
                // Row 2 has no label drawn, and update skips it when moving up or down, so only
                // rows 0, 1 and 3 appear.
                if (loopIndex != 2) {
                    g.drawString(optionLabels[loopIndex], 2,
                                 2 + (loopIndex * Game.lineHeight),
                                 Graphics.LEFT | Graphics.TOP);
                }
                if (loopIndex == 0) {
                    // The current value is drawn 14 pixels right of centre, on the same row as its
                    // label.
                    g.drawString(choiceLabels[Game.fireOption], Game.screenWidth / 2 + 14,
                                 2 + (loopIndex * Game.lineHeight),
                                 Graphics.LEFT | Graphics.TOP);
                }
                if (loopIndex == 1) {
                    g.drawString(livesNames[Game.livesOption], Game.screenWidth / 2 + 14,
                                 2 + (loopIndex * Game.lineHeight),
                                 Graphics.LEFT | Graphics.TOP);
                }
                loopIndex++;
            }
        } else if (screenState == 3) {
            Game.levelMap.drawBackground(g);
            loopIndex = 0;
            while (loopIndex < 3) {
                g.setColor(Game.colorWhite);
                if (subIndex == loopIndex) {
                    g.setColor(Game.colorSelected);
                }
                g.drawString(settingLabels[loopIndex], 2,
                             2 + (loopIndex * Game.lineHeight),
                             Graphics.LEFT | Graphics.TOP);
                loopIndex++;
            }
        } else if (screenState == 4) {
            g.setFont(Game.bigFont);
            Game.levelMap.drawBackground(g);
            g.setColor(Game.colorWhite);
            lineY = 0;
            // The window starts at helpScroll, and update keeps it between 0 and helpMaxScroll.
            loopIndex = helpScroll;
            // Lines per screen are screenHeight / bigLineHeight, e.g. 128 / 16 = 8. Indices at or past
            // helpCount are skipped.
            while (loopIndex < helpScroll + Game.screenHeight / Game.bigLineHeight) {
                if (loopIndex < helpCount) {
                    g.drawString(helpLines[loopIndex], 2,
                                 2 + lineY,
                                 Graphics.LEFT | Graphics.TOP);
                    lineY += Game.bigLineHeight;
                }
                loopIndex++;
            }
        } else if (screenState == 5) {
            Game.levelMap.drawBackground(g);
            g.setColor(Game.colorWhite);
            loopIndex = 0;
            while (loopIndex < 5) {
                // Three columns per level: the name at the left edge, the pickup count
                // right-aligned to x 70, and the stored best count left-aligned 30 pixels from the
                // right edge.
                g.drawString(levelNames[loopIndex], 2,
                             2 + (loopIndex * Game.lineHeight),
                             Graphics.LEFT | Graphics.TOP);
                g.drawString(pickupCounts[loopIndex], 70,
                             2 + (loopIndex * Game.lineHeight),
                             Graphics.RIGHT | Graphics.TOP);
                g.drawString(profile.bestCounts[loopIndex], Game.screenWidth - 30,
                             2 + (loopIndex * Game.lineHeight),
                             Graphics.LEFT | Graphics.TOP);
                loopIndex++;
            }
        } else if (screenState == 6) {
            Game.levelMap.drawBackground(g);
            g.setColor(Game.colorWhite);
            g.drawString(promptText, Game.screenWidth / 2, Game.screenHeight - 32,
                         Graphics.HCENTER | Graphics.TOP);
            // The name being entered is drawn under the prompt, between arrows 25 pixels either
            // side of centre.
            g.drawString(nameBuffer.toString(), Game.screenWidth / 2, Game.screenHeight - 16,
                         Graphics.HCENTER | Graphics.TOP);
            g.setColor(Game.colorSelected);
            g.drawString("<<", Game.screenWidth / 2 - 25, Game.screenHeight - 16,
                         Graphics.HCENTER | Graphics.TOP);
            g.drawString(">>", Game.screenWidth / 2 + 25, Game.screenHeight - 16,
                         Graphics.HCENTER | Graphics.TOP);
            Game.fade.fadeFromBlack(g, frameTick, 0);
        } else if (screenState == 7) {
            g.setFont(Game.bigFont);
            Game.levelMap.drawBackground(g);
            g.setColor(Game.colorWhite);
            lineY = 0;
            loopIndex = scoreScroll;
            // Same windowing as the help list. For example, with 10 score lines and 8 lines per
            // screen, the window can start at 0, 1 or 2.
            while (loopIndex < scoreScroll + Game.screenHeight / Game.bigLineHeight) {
                if (loopIndex < scoreCount) {
                    g.drawString(scoreLines[loopIndex], 2,
                                 2 + lineY,
                                 Graphics.LEFT | Graphics.TOP);
                    lineY += Game.bigLineHeight;
                }
                loopIndex++;
            }
        } else if (screenState == 99) {
            // Starts a new game once the fade that began at frameTick 0 (set by update) reports it
            // has finished. Game fields are reset and loading is switched on.
            if (Game.fade.fadeToBlack(g, frameTick, 0)) {
                Game.loading = true;
                Game.loadPercent = 0;
                Game.hud.stage = 0;
                // Going back to state 1 with frameTick at -1 means the main menu is ready to fade
                // in again on the next frame this class draws.
                screenState = 1;
                frameTick = -1;
                Game.points = 0;
                // Must stay in step with livesNames: option 0 gives 3, option 1 gives 5, option 2
                // gives 1.
                if (Game.livesOption == 0) Game.lives = 3;
                if (Game.livesOption == 1) Game.lives = 5;
                if (Game.livesOption == 2) Game.lives = 1;
                Game.bounceCount = 0;
                Game.menuIndex = 0;
                Game.selection = 0;
                Game.waiting = false;
                Game.vibrateOn = false;
                Game.trackFlag = false;
                Game.musicOn = true;
                // This menu item swap from exit to pause and menu is the same one the continue
                // path in update makes.
                Game.menu.hide(Game.menu.exitItem);
                Game.menu.show(Game.menu.pauseItem);
                Game.menu.show(Game.menu.menuItem);
                Game.elapsed = 0;
                titleImage = null;
                System.gc();
            }
        }
        // Runs for every state, including those that never read frameTick.
        frameTick++;
    }

    /**
     * Reads the Game key flags for the current state. States 0 and 99 take no input here and are
     * advanced only by render.
     */
    public void update() {
        if (screenState == 1) {
            if (Game.leftKey) {
                menuIndex--;
                // Wraps both ways. For example, pressing left on item 0 selects item 5, and right
                // on item 5 selects item 0.
                if (menuIndex < 0) menuIndex = 5;
                Game.leftKey = false;
            } else if (Game.rightKey) {
                menuIndex++;
                if (menuIndex > 5) menuIndex = 0;
                Game.rightKey = false;
            } else if (Game.fireKey) {
                Game.fireKey = false;
                if (menuIndex == 0) {
                    if (hasSave) {
                        titleImage = null;
                        System.gc();
                        hasSave = false;
                        Game.menu.hide(Game.menu.exitItem);
                        Game.menu.show(Game.menu.pauseItem);
                        Game.menu.show(Game.menu.menuItem);
                        // Resuming goes straight to roundState 1 without state 99, so points,
                        // lives and the other per-game fields keep their values.
                        Game.roundState = 1;
                    } else {
                        // A new game goes through state 99, whose fade starts from frameTick 0.
                        screenState = 99;
                        frameTick = 0;
                    }
                } else if (menuIndex == 1) {
                    screenState = 2;
                    subIndex = 0;
                    frameTick = 0;
                    Game.menu.show(Game.menu.backItem);
                } else if (menuIndex == 2) {
                    screenState = 3;
                    subIndex = 0;
                    frameTick = 0;
                    Game.menu.show(Game.menu.backItem);
                } else if (menuIndex == 3) {
                    screenState = 4;
                    frameTick = 0;
                    Game.menu.show(Game.menu.backItem);
                    helpScroll = 0;
                } else if (menuIndex == 4) {
                    screenState = 7;
                    frameTick = 0;
                    Game.menu.show(Game.menu.backItem);
                    scoreScroll = 0;
                } else if (menuIndex == 5) {
                    // The profile is closed before quitFlag is raised.
                    profile.close();
                    Game.menu.quitFlag = true;
                }
            }
        } else if (screenState == 2) {
            // Up and down skip row 2. For example, up from row 3 lands on 2 and is moved to 1.
            // Down from row 1 lands on 2 and is moved to 3. Up from row 0 wraps to 3.
            if (Game.upKey) {
                subIndex--;
                if (subIndex < 0) subIndex = 3;
                Game.upKey = false;
                if (subIndex == 2) subIndex = 1;
            } else if (Game.downKey) {
                subIndex++;
                if (subIndex > 3) subIndex = 0;
                Game.downKey = false;
                if (subIndex == 2) subIndex = 3;
            } else if ((Game.fireKey) || (Game.rightKey)) {
                Game.rightKey = false;
                if ((subIndex == 3) && (Game.fireKey)) {
                    screenState = 1;
                    Game.menu.hide(Game.menu.backItem);
                } else if (subIndex == 0) {
                    Game.fireOption++;
                    // fireOption cycles 0, 1, 2, 0, and stays a valid index for choiceLabels.
                    if (Game.fireOption == 3) Game.fireOption = 0;
                } else if (subIndex == 1) {
                    Game.livesOption++;
                    if (Game.livesOption == 3) Game.livesOption = 0;
                }
                Game.fireKey = false;
            } else if (Game.leftKey) {
                Game.leftKey = false;
                if (subIndex == 0) {
                    Game.fireOption--;
                    if (Game.fireOption == -1) Game.fireOption = 2;
                } else if (subIndex == 1) {
                    Game.livesOption--;
                    // Wraps backward to the last option, 2.
                    if (Game.livesOption == -1) Game.livesOption = 2;
                }
            }
        } else if (screenState == 3) {
            if (Game.upKey) {
                subIndex--;
                if (subIndex < 0) subIndex = 2;
                Game.upKey = false;
            } else if (Game.downKey) {
                subIndex++;
                if (subIndex > 2) subIndex = 0;
                Game.downKey = false;
            } else if (Game.fireKey) {
                Game.fireKey = false;
                // Returns to the main menu without resetting frameTick.
                if (subIndex == 2) {
                    screenState = 1;
                    Game.menu.hide(Game.menu.backItem);
                } else if (subIndex == 0) {
                    // Row 0 shows the pickup counts. Row 1 clears the scores first and then shows
                    // them. Both save pickupCounts before entering state 5.
                    screenState = 5;
                    profile.savePickupCounts(pickupCounts);
                } else if (subIndex == 1) {
                    profile.clearScores();
                    screenState = 5;
                    profile.savePickupCounts(pickupCounts);
                }
            }
        } else if (screenState == 4) {
            // With the 8 help lines and 8 lines per screen, for example 128 / 16, the result is 0
            // and down has no effect.
            if (helpCount >= Game.screenHeight / Game.bigLineHeight) {
                helpMaxScroll = helpCount - Game.screenHeight / Game.bigLineHeight;
            }
            if (Game.upKey) {
                helpScroll--;
                if (helpScroll < 0) helpScroll = 0;
                Game.upKey = false;
            } else if (Game.downKey) {
                helpScroll++;
                if (helpScroll > helpMaxScroll) helpScroll = helpMaxScroll;
                Game.downKey = false;
            }
            // Fire is checked separately from up and down, so a frame with both a scroll key and
            // fire scrolls and then leaves.
            if (Game.fireKey) {
                Game.fireKey = false;
                screenState = 1;
                Game.menu.hide(Game.menu.backItem);
            }
        } else if (screenState == 5) {
            // The counts table returns to settings, not to the main menu.
            if (Game.fireKey) {
                Game.fireKey = false;
                screenState = 3;
            }
        } else if (screenState == 6) {
            // Held flags are not cleared, so holding a direction moves one character per call. For
            // example, left from index 0 gives 37, the digit '9'.
            if (Game.leftHeld) {
                charIndex--;
                if (charIndex < 0) charIndex = 37;
            } else if (Game.rightHeld) {
                charIndex++;
                if (charIndex > 37) charIndex = 0;
            }
            // Each fire press moves to the next position. The third press saves the name and
            // returns to the main menu on item 0.
            if (Game.fireKey) {
                Game.fireKey = false;
                nameCursor++;
                if (nameCursor == 3) {
                    profile.saveName(nameBuffer.toString());
                    screenState = 1;
                    frameTick = 0;
                    menuIndex = 0;
                }
            } else {
                // On every call without fire, the selected character is written at the cursor, so
                // the shown name tracks charIndex as it changes.
                nameBuffer.setCharAt(nameCursor, charTable[charIndex]);
            }
        } else if (screenState == 7) {
            // Same bound as the help list. For example, 10 score lines with 8 per screen give a
            // limit of 2.
            if (scoreCount >= Game.screenHeight / Game.bigLineHeight) {
                scoreMaxScroll = scoreCount - Game.screenHeight / Game.bigLineHeight;
            }
            if (Game.upKey) {
                scoreScroll--;
                if (scoreScroll < 0) scoreScroll = 0;
                Game.upKey = false;
            } else if (Game.downKey) {
                scoreScroll++;
                if (scoreScroll > scoreMaxScroll) scoreScroll = scoreMaxScroll;
                Game.downKey = false;
            }
            if (Game.fireKey) {
                Game.fireKey = false;
                screenState = 1;
                Game.menu.hide(Game.menu.backItem);
            }
        }
    }
}
