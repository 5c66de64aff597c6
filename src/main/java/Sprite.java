/*
 * Pooled game object whose position is kept in sixteenths of a pixel from the view centre and
 * whose behaviour comes from a definition in Game.levelLogic.objectDefs. Each update adds the
 * sprite to its z-order render list, advances its animation, and fires the definition's units for
 * events 1, 2 and 6, each unit spawning a child sprite through init. It then runs detach, scroll
 * following, movement with terrain probes and attach, so a linked child moves relative to its
 * parent. init resets the sprite from its definition and fires event-5 units. The static fields
 * are scratch shared by every instance.
 */
import javax.microedition.lcdui.Graphics;

class Sprite {

    /**
     * 1 while in use; set to 0 by culling, terrain hits, animation mode 3 and a lost parent.
     */
    byte active;
    /**
     * Index into objectDefs; that def's own type field (0, 1, 2, 3) picks the collision response.
     */
    byte type;
    /**
     * Taken from Game.nextUid at init; linked children compare it with their linkId.
     */
    int uid;
    /**
     * This sprite's pool index, passed to its spawned children as their parentSlot.
     */
    byte poolSlot;
    /**
     * Sixteen units per pixel, measured from the view centre.
     */
    int[] pos = new int[2];
    /**
     * Index into DirTable pairs; negative byte values are folded into 0..127 by adding 128.
     */
    byte facing;
    byte angle;
    int speed;
    byte animIndex;
    byte frame;
    byte frameTimer;
    boolean reversed = false;
    /**
     * Per-unit enable flag that triggerEvents checks; flag-0x20 units start at 0 and event-6 units
     * drop to 0 after firing.
     */
    byte[] slotActive = new byte[Game.unitCount];
    /**
     * Per-unit tick count for event 1 and 2 delays, reset to 0 whenever the unit fires.
     */
    byte[] slotCounter = new byte[Game.unitCount];
    /**
     * Below 10 it enables event-2 units on each update.
     */
    byte hp;
    byte followMode;
    byte linkRow;
    byte linkCol;
    int linkId;
    /**
     * Parent position added after the last move and subtracted again before the next one.
     */
    int[] carryDelta = new int[2];
    byte checksTerrain;
    byte followsScroll;
    int[] lastScroll = new int[2];
    int zOrder;
    SlotTable animator = new SlotTable();
    /**
     * Sign bits for movement: 1 reverses x, 2 reverses y, 3 both.
     */
    int moveDir;
    /**
     * Pixel size of the def's first image-set frame, used for culling.
     */
    short width;
    short height;
    // --- Shared static scratch ---
    static int quadrant = 0;
    /**
     * Rewritten by every call on any sprite, so read them only right after they are set; a spawned
     * child's init runs triggerEvents again and overwrites them.
     */
    static int xResult, yResult;
    static int[] savedPos = new int[2];
    static int slot, spriteType, tileIndex, tileAttr, masked;
    static int spriteFlags, bitTemp, typeId, angleResult;
    static Sprite spawned;
    static byte spawnedSlot, drawFrame;
    static int mirror;
    static int animType;
    static int tileX, tileY, tileCol, subX, subY, tileRow, frameDelay;

    public Sprite() {
        this.active = 0;
    }

    // =========================================================================
    //  Terrain queries
    // =========================================================================
    public int getTile() {
        // tileX * 16 below is the camera position snapped down to a multiple of 16, clamped at 0.
        tileX = Game.levelMap.camera.position[0] / 16;
        tileY = Game.levelMap.camera.position[1] / 16;

        quadrant = 0;
        if (tileX < 0) tileX = 0;
        if (tileY < 0) tileY = 0;

        // Sprite position plus half the view (viewH * 8 is viewH / 2 in sub-pixel units) plus the
        // camera offset gives the map coordinate used to pick the tile.
        tileRow = (pos[1] + Game.levelMap.viewH * 8 + tileY * 16) / 16;
        tileCol = (pos[0] + Game.levelMap.viewW * 8 + tileX * 16) / 16;

        // Turn the quadrant inside the tile into a single bit mask
        subX = (tileCol & Game.levelMap.tileSize - 1) / (Game.levelMap.tileSize / 2);
        // The mask needs a power-of-two tileSize. With tileSize 16, tileCol 40 gives 40 & 15 = 8,
        // 8 / 8 = 1, and tileRow 20 gives 4 / 8 = 0, so quadrant 1 becomes bit 2 and the tile is
        // tiles[1][2].
        subY = (tileRow & Game.levelMap.tileSize - 1) / (Game.levelMap.tileSize / 2);
        quadrant = subX + subY * 2;
        if (quadrant == 0)      quadrant = 1;
        else if (quadrant == 1) quadrant = 2;
        else if (quadrant == 2) quadrant = 4;
        else if (quadrant == 3) quadrant = 8;

        return Game.levelMap.tiles[tileRow / Game.levelMap.tileSize][tileCol / Game.levelMap.tileSize];
    }

    /**
     * Returns 0 outside the view, 0 when the tile's flags lack the quadrant bit, 1 when the bit is
     * set and the flags are below 16, and 2 for 16 or more. Flags 18 with bit 2 give 2; flags 3
     * with bit 4 give 0.
     */
    public int checkTerrain() {
        if (this.pos[0] < -Game.levelMap.viewW * 8 || this.pos[0] >= Game.levelMap.viewW * 8)
            return 0;
        if (this.pos[1] < -Game.levelMap.viewH * 8 || this.pos[1] >= Game.levelMap.viewH * 8)
            return 0;

        tileIndex = getTile();
        tileAttr = Game.levelMap.tileFlags[tileIndex];
        masked = tileAttr & this.quadrant;
        if (masked == 0)                  return 0;
        else if (masked != 0 && tileAttr < 16) return 1;
        else                              return 2;
    }

    // =========================================================================
    //  Movement & collision
    // =========================================================================
    public void moveAndCollide() {
        // Position before this tick's move; every probe and every rejected axis restores from it.
        savedPos[0] = this.pos[0];
        savedPos[1] = this.pos[1];

        // checksTerrain is 1 when the def has moveFlags flag 4. The first check tests the position
        // before any movement.
        if (this.checksTerrain == 1) {
            xResult = checkTerrain();
            if (xResult == 1) {
                // Type 0 is moved by Game.playerMove. Touching terrain while vulnerable fires event
                // 3 and respawns the player. Either way, it does not move this tick.
                if (Game.levelLogic.objectDefs[this.type].type == 0) {
                    if (Game.vulnerable != 0 && !Game.gameOver) {
                        triggerEvents(3);
                        Game.hud.vibrate(-1);
                        Game.player.respawn(true);
                    }
                    return;
                } else if (Game.levelLogic.objectDefs[this.type].type == 1) {
                    // The restore point shifts by the camera delta, so an axis reverted below
                    // moves with the camera.
                    savedPos[0] += Game.levelMap.camera.delta[0];
                    savedPos[1] += Game.levelMap.camera.delta[1];
                } else {
                    // Event-3 units fire at the current position before the sprite is deactivated.
                    triggerEvents(3);
                    this.active = 0;
                    return;
                }
            } else if (xResult == 2) {
                if (Game.levelLogic.objectDefs[this.type].type == 0) {
                    if (Game.vulnerable != 0 && !Game.gameOver) {
                        triggerEvents(3);
                        Game.hud.vibrate(-1);
                        Game.player.respawn(true);
                    }
                    return;
                } else if (Game.levelLogic.objectDefs[this.type].type == 2
                        || Game.levelLogic.objectDefs[this.type].type == 3) {
                    // pass through
                } else {
                    // Types other than 0, 2 and 3 take the camera shift on type-2 terrain.
                    savedPos[0] += Game.levelMap.camera.delta[0];
                    savedPos[1] += Game.levelMap.camera.delta[1];
                }
            }

            // X-axis sub-step
            stepAxis(1);
            if (Game.levelLogic.objectDefs[type].type == 0) {
                this.pos[0] += Game.playerMove[0];
            }
            // Result of moving along x alone; x is restored so the y probe starts from the old
            // position.
            xResult = checkTerrain();
            // A cull inside the probe leaves active at 0 even though the position is restored.
            this.pos[0] = savedPos[0];

            // Y-axis sub-step
            stepAxis(2);
            if (Game.levelLogic.objectDefs[type].type == 0) {
                this.pos[1] += Game.playerMove[1];
            }
            yResult = checkTerrain();
            this.pos[1] = savedPos[1];

            // Full step
            stepAxis(0);
            // playerMove is added exactly as in the probes, so the probe results describe this
            // final move.
            if (Game.levelLogic.objectDefs[type].type == 0) {
                this.pos[0] += Game.playerMove[0];
            }
            if (Game.levelLogic.objectDefs[type].type == 0) {
                this.pos[1] += Game.playerMove[1];
            }

            // Collision resolution
            if (xResult == 1 || yResult == 1) {
                // A result of 1 on either axis is handled here before any result of 2.
                if (Game.levelLogic.objectDefs[type].type == 0) {
                    if (Game.vulnerable != 0 && !Game.gameOver) {
                        triggerEvents(3);
                        this.active = 0;
                        Game.hud.vibrate(-1);
                        Game.player.respawn(true);
                    }
                    return;
                } else if (Game.levelLogic.objectDefs[type].type == 1) {
                    // Only the blocked axis reverts: moving right and down into a wall on the
                    // right gives xResult 1 and yResult 0, so the sprite slides along the wall.
                    if (xResult == 1) this.pos[0] = savedPos[0];
                    if (yResult == 1) this.pos[1] = savedPos[1];
                } else {
                    triggerEvents(3);
                    this.active = 0;
                    return;
                }
            } else if (xResult == 2 || yResult == 2) {
                if (Game.levelLogic.objectDefs[type].type == 0) {
                    if (Game.vulnerable != 0 && !Game.gameOver) {
                        triggerEvents(3);
                        Game.hud.vibrate(-1);
                        Game.player.respawn(true);
                    }
                    return;
                } else if (Game.levelLogic.objectDefs[this.type].type == 2
                        || Game.levelLogic.objectDefs[type].type == 3) {
                    // Types 2 and 3 keep the full move through type-2 terrain.
                    return;
                }

                // The remaining types revert each axis that hit type-2 terrain.
                if (xResult == 2) this.pos[0] = savedPos[0];
                if (yResult == 2) this.pos[1] = savedPos[1];
            }
        } else {
            // No terrain checks: simple straight-line movement
            stepAxis(0);
            if (Game.levelLogic.objectDefs[type].type == 0) {
                this.pos[0] += Game.playerMove[0];
            }
            if (Game.levelLogic.objectDefs[type].type == 0) {
                this.pos[1] += Game.playerMove[1];
            }
        }
    }

    // =========================================================================
    //  Axis step (mode 0 = both, 1 = X only, 2 = Y only)
    // =========================================================================
    public void stepAxis(int axis) {
        // Keeps facing * 2 and the index after it within DirTable's 0..255 range.
        if (this.facing   < 0) this.facing   += 128;
        if (this.angle < 0) this.angle += 128;

        if (axis == 0) {
            if (this.moveDir == 1 || this.moveDir == 3) {
                // Step is DirTable entry times speed / 16; an entry of 16 with speed 32 moves 32
                // units, 2 pixels.
                this.pos[0] -= Game.geometry.DirTable[this.facing * 2] * this.speed / 16;
            } else {
                this.pos[0] += Game.geometry.DirTable[this.facing * 2] * this.speed / 16;
            }

            if (this.moveDir == 2 || this.moveDir == 3) {
                this.pos[1] -= Game.geometry.DirTable[this.facing * 2 + 1] * this.speed / 16;
            } else {
                this.pos[1] += Game.geometry.DirTable[this.facing * 2 + 1] * this.speed / 16;
            }

            // cullMode 1 or 2 deactivates the sprite once it is more than width + 8 or width + 12
            // pixels beyond half the view. Other values never cull. With viewW 176 and width
            // 16, x must fall below -112 pixels.
            if (Game.levelLogic.objectDefs[this.type].cullMode == 1) {
                if (this.pos[0] / 16 + (this.width + 8) < -Game.levelMap.viewW / 2)
                    this.active = 0;
                else if (this.pos[0] / 16 - (this.width + 8) > Game.levelMap.viewW / 2)
                    this.active = 0;
                else if (this.pos[1] / 16 + (this.height + 8) < -Game.levelMap.viewH / 2)
                    this.active = 0;
                else if (this.pos[1] / 16 - (this.height + 8) > Game.levelMap.viewH / 2)
                    this.active = 0;
            } else if (Game.levelLogic.objectDefs[this.type].cullMode == 2) {
                if (this.pos[0] / 16 + (this.width + 12) < -Game.levelMap.viewW / 2)
                    this.active = 0;
                else if (this.pos[0] / 16 - (this.width + 12) > Game.levelMap.viewW / 2)
                    this.active = 0;
                else if (this.pos[1] / 16 + (this.height + 12) < -Game.levelMap.viewH / 2)
                    this.active = 0;
                else if (this.pos[1] / 16 - (this.height + 12) > Game.levelMap.viewH / 2)
                    this.active = 0;
            }
        } else {
            // axis 1 is x and 2 is y, so moveDir equal to the axis, or 3, reverses it as in mode
            // 0.
            if (this.moveDir == axis || this.moveDir == 3) {
                this.pos[axis - 1] -= Game.geometry.DirTable[this.facing * 2 + (axis - 1)] * this.speed / 16;
            } else {
                this.pos[axis - 1] += Game.geometry.DirTable[this.facing * 2 + (axis - 1)] * this.speed / 16;
            }

            // The y probe culls by height and view height, as axis 0 does.
            int size = (axis == 1) ? this.width : this.height;
            int view = (axis == 1) ? Game.levelMap.viewW : Game.levelMap.viewH;
            if (Game.levelLogic.objectDefs[this.type].cullMode == 1) {
                if (this.pos[axis - 1] / 16 + (size + 8) < -view / 2)
                    this.active = 0;
                else if (this.pos[axis - 1] / 16 - (size + 8) > view / 2)
                    this.active = 0;
            } else if (Game.levelLogic.objectDefs[this.type].cullMode == 2) {
                if (this.pos[axis - 1] / 16 + (size + 12) < -view / 2)
                    this.active = 0;
                else if (this.pos[axis - 1] / 16 - (size + 12) > view / 2)
                    this.active = 0;
            }
        }
    }

    // =========================================================================
    //  Trigger handlers
    // =========================================================================
    public void drawSlot(int slotIndex) {
        // Spawns unit slotIndex's child at once, without event, delay or slotActive checks.
        slot = slotIndex;

        spriteType = Game.levelLogic.objectDefs[this.type].units[slot].typeIndex;
        typeId     = Game.levelLogic.objectDefs[spriteType].type;

        // On null nothing is spawned.
        spawned = Game.levelLogic.findFreeSlot(typeId);

        if (spawned != null) {
            // getLastSlot is read right after findFreeSlot. It becomes the child's poolSlot
            // argument.
            spawnedSlot = Game.levelLogic.getLastSlot();
            drawFrame   = Game.levelLogic.objectDefs[this.type].units[slot].baseFrame;
            spriteFlags = Game.levelLogic.objectDefs[this.type].units[slot].flags;

            bitTemp = spriteFlags & 0x08;
            if (bitTemp == 8) {
                // drawFrame is a byte: base 10 plus angle 120 wraps to -126, and stepAxis later
                // adds 128, giving 2, the same as 130 mod 128.
                drawFrame += this.angle;
            } else {
                drawFrame += this.facing;
            }

            bitTemp = spriteFlags & 0x10;
            if (bitTemp == 16) {
                // The direction is replaced by the angle angleTo gives for objects[0][0] and this
                // sprite, plus baseFrame.
                angleResult = Game.geometry.angleTo(
                        Game.levelLogic.objects[0][0].pos[0], Game.levelLogic.objects[0][0].pos[1],
                        this.pos[0], this.pos[1]);
                drawFrame = (byte) angleResult;
                drawFrame += Game.levelLogic.objectDefs[this.type].units[slot].baseFrame;
            }

            // Bit 6 (0x40) = mirror flag for the spawned sprite
            mirror = 0;
            bitTemp = spriteFlags & 0x40;
            if (bitTemp == 64) {
                // mirror becomes the child's moveDir, so 1 reverses its x movement in stepAxis.
                mirror = 1;
            }

            // init takes whole pixels and multiplies them by 16, so pos / 16 drops the sub-pixel
            // part. The parent's def type and poolSlot fill init's parentRow and parentSlot, which
            // a followMode-1 child uses as its link row and column.
            spawned.init(
                    this.pos[0] / 16 + Game.levelLogic.objectDefs[this.type].units[slot].offset[0],
                    this.pos[1] / 16 + Game.levelLogic.objectDefs[this.type].units[slot].offset[1],
                    drawFrame,
                    drawFrame,
                    Game.levelLogic.objectDefs[this.type].units[slot].speed,
                    Game.levelLogic.objectDefs[this.type].units[slot].typeIndex,
                    Game.levelLogic.objectDefs[this.type].units[slot].zOrder,
                    mirror,
                    Game.levelLogic.objectDefs[this.type].type,
                    this.poolSlot,
                    spawnedSlot);
        }
    }

    /**
     * Fires each enabled unit whose event matches, spawning its child as drawSlot does. Events 1
     * and 2 wait for the delay: with delayFrames 30 the counter reaches 30 on the 30th call, fires
     * and resets, so the unit fires every 30 calls; a delay of 0 or 1 fires every call. Other
     * events fire on each call.
     */
    public void triggerEvents(int event) {
        int unitIdx = 0;
        while (unitIdx < Game.unitCount) {
            masked = Game.levelLogic.objectDefs[this.type].units[unitIdx].event;
            if (masked != event || this.slotActive[unitIdx] != 1) {
                unitIdx++;
                continue;
            }

            frameDelay = Game.levelLogic.objectDefs[this.type].units[unitIdx].delayFrames;
            spriteFlags = Game.levelLogic.objectDefs[this.type].units[unitIdx].flags & 0x02;
            // Flag 0x02 halves the delay with fire option 1, for example 30 becomes 15, or 5 becomes 2.
            if (spriteFlags == 2) {
                if (Game.fireOption == 1) {
                    frameDelay = Game.levelLogic.objectDefs[this.type].units[unitIdx].delayFrames / 2;
                } else {
                    frameDelay = Game.levelLogic.objectDefs[this.type].units[unitIdx].delayFrames;
                }
            }

            this.slotCounter[unitIdx]++;
            if (this.slotCounter[unitIdx] < frameDelay && (event == 1 || event == 2)) {
                unitIdx++;
                continue;
            }

            this.slotCounter[unitIdx] = 0;
            // Event-6 units disable themselves after firing, so each fires once until init
            // re-enables it.
            if (masked == 6) {
                this.slotActive[unitIdx] = 0;
            }

            spriteType = Game.levelLogic.objectDefs[this.type].units[unitIdx].typeIndex;
            typeId     = Game.levelLogic.objectDefs[spriteType].type;
            spawned    = Game.levelLogic.findFreeSlot(typeId);

            if (spawned != null) {
                spawnedSlot = Game.levelLogic.getLastSlot();
                drawFrame   = Game.levelLogic.objectDefs[this.type].units[unitIdx].baseFrame;
                spriteFlags = Game.levelLogic.objectDefs[this.type].units[unitIdx].flags;

                bitTemp = spriteFlags & 0x08;
                if (bitTemp == 8) {
                    // In rotation mode 5 the angle comes from the current frame: 3 frames past
                    // firstFrames with angleStep 8 adds 24.
                    if (Game.levelLogic.objectDefs[this.type].animModes[this.animIndex] == 5) {
                        drawFrame += (this.frame - Game.levelLogic.objectDefs[this.type].firstFrames[this.animIndex])
                                * Game.levelLogic.objectDefs[this.type].angleSteps[this.animIndex];
                    } else {
                        drawFrame += this.angle;
                    }
                } else {
                    drawFrame += this.facing;
                }

                bitTemp = spriteFlags & 0x10;
                if (bitTemp == 16) {
                    angleResult = Game.geometry.angleTo(
                            Game.levelLogic.objects[0][0].pos[0], Game.levelLogic.objects[0][0].pos[1],
                            this.pos[0], this.pos[1]);
                    drawFrame = (byte) angleResult;
                    drawFrame += Game.levelLogic.objectDefs[this.type].units[unitIdx].baseFrame;
                }

                // Bit 6 (0x40) = mirror flag for the spawned sprite
                mirror = 0;
                bitTemp = spriteFlags & 0x40;
                if (bitTemp == 64) {
                    mirror = 1;
                }

                spawned.init(
                        this.pos[0] / 16 + Game.levelLogic.objectDefs[this.type].units[unitIdx].offset[0],
                        this.pos[1] / 16 + Game.levelLogic.objectDefs[this.type].units[unitIdx].offset[1],
                        drawFrame,
                        drawFrame,
                        Game.levelLogic.objectDefs[this.type].units[unitIdx].speed,
                        Game.levelLogic.objectDefs[this.type].units[unitIdx].typeIndex,
                        Game.levelLogic.objectDefs[this.type].units[unitIdx].zOrder,
                        mirror,
                        Game.levelLogic.objectDefs[this.type].type,
                        this.poolSlot,
                        spawnedSlot);
            }

            unitIdx++;
        }
    }

    // =========================================================================
    //  Animation
    // =========================================================================
    public void animate() {
        // Per anim index: animModes is the playback mode, firstFrames the first frame, lastFrames
        // the last frame and frameTicks the ticks per frame.
        animType = Game.levelLogic.objectDefs[this.type].animModes[this.animIndex];

        // Forward playback changes the frame only for modes 1, 2, 3 and 5.
        if (!this.reversed) {
            // Forward playback
            if (animType == 1 || animType == 2 || animType == 3) {
                this.frameTimer++;
                // frameTicks 4 advances the frame on every fourth call.
                if (this.frameTimer >= Game.levelLogic.objectDefs[this.type].frameTicks[this.animIndex]) {
                    this.frameTimer = 0;
                    this.frame++;
                    // Past lastFrames, mode 1 loops to firstFrames, mode 2 holds on lastFrames and
                    // mode 3 deactivates the sprite.
                    if (this.frame > Game.levelLogic.objectDefs[this.type].lastFrames[this.animIndex]) {
                        this.frame = Game.levelLogic.objectDefs[this.type].firstFrames[this.animIndex];
                        if (animType == 3) {
                            this.active = 0;
                        } else if (animType == 2) {
                            this.frame = Game.levelLogic.objectDefs[this.type].lastFrames[this.animIndex];
                        }
                    }
                }
            } else if (animType == 5) {
                // Rotation-based frame selection
                byte baseAngle = Game.levelLogic.objectDefs[this.type].baseAngles[this.animIndex];
                byte angleStep = Game.levelLogic.objectDefs[this.type].angleSteps[this.animIndex];
                this.frame = Game.levelLogic.objectDefs[this.type].firstFrames[this.animIndex];

                // diff wrapped into 0..127: base 0, angle 100 and step 16 give 100 / 16 = 6, so
                // frame is firstFrames + 6, clamped to lastFrames.
                int diff = this.angle - baseAngle;
                if (diff < 0)   diff += 128;
                if (diff >= 128) diff -= 128;
                this.frame += diff / angleStep;

                if (this.frame > Game.levelLogic.objectDefs[this.type].lastFrames[this.animIndex]) {
                    this.frame = Game.levelLogic.objectDefs[this.type].lastFrames[this.animIndex];
                }
                if (this.frame < Game.levelLogic.objectDefs[this.type].firstFrames[this.animIndex]) {
                    this.frame = Game.levelLogic.objectDefs[this.type].firstFrames[this.animIndex];
                }
            }
        } else {
            // Reverse playback
            this.frameTimer++;
            // Reverse playback ignores the mode, steps back every frameTicks ticks and stops at the
            // first frame.
            if (this.frameTimer >= Game.levelLogic.objectDefs[this.type].frameTicks[this.animIndex]) {
                this.frameTimer = 0;
                this.frame--;
                if (this.frame <= Game.levelLogic.objectDefs[this.type].firstFrames[this.animIndex]) {
                    this.frame = Game.levelLogic.objectDefs[this.type].firstFrames[this.animIndex];
                }
            }
        }
    }

    /**
     * Restarts forward playback of the given index from its first frame with a fresh tick count.
     */
    public void setAnim(byte index) {
        this.reversed = false;
        this.animIndex = index;
        this.frameTimer = 0;
        this.frame = Game.levelLogic.objectDefs[this.type].firstFrames[index];
    }

    // =========================================================================
    //  Parent-child linking
    // =========================================================================
    public void detachFromParent() {
        // attachToParent added the parent's position last tick and this subtracts the same
        // carryDelta, so movement acts on the offset: parent 1600 and child 1760 leave 160. A
        // parent slot holding another uid, or an inactive one, ends the child after its event-3
        // units fire.
        if (this.followMode != 1) return;

        if (Game.levelLogic.objects[this.linkRow][this.linkCol].uid != this.linkId
                || Game.levelLogic.objects[this.linkRow][this.linkCol].active == 0) {
            triggerEvents(3);
            this.followMode = 0;
            this.active = 0;
        } else {
            this.pos[0] -= this.carryDelta[0];
            this.pos[1] -= this.carryDelta[1];
        }
    }

    public void attachToParent() {
        if (this.followMode != 1) return;

        // Recorded now so the next detach removes exactly this amount, however far the parent
        // moves meanwhile.
        this.carryDelta[0] = Game.levelLogic.objects[this.linkRow][this.linkCol].pos[0];
        this.carryDelta[1] = Game.levelLogic.objects[this.linkRow][this.linkCol].pos[1];
        this.pos[0] += this.carryDelta[0];
        this.pos[1] += this.carryDelta[1];
    }

    public void followScroll() {
        if (this.followsScroll == 1) {
            // The sprite shifts opposite to the scroll change: lastScroll 100 and scrollX 104 give
            // dx -4.
            int dx = this.lastScroll[0] - Game.levelMap.scrollX;
            this.lastScroll[0] = Game.levelMap.scrollX;
            int dy = this.lastScroll[1] - Game.levelMap.scrollY;
            this.lastScroll[1] = Game.levelMap.scrollY;
            this.pos[0] += dx;
            this.pos[1] += dy;
        }
    }

    public void update() {
        // Added to the render list before anything this tick can deactivate it.
        Game.renderer.entries[this.zOrder].add(this);

        // Folded before animate and triggerEvents use facing and angle as frame offsets.
        if (this.facing   < 0) this.facing   += 128;
        if (this.angle < 0) this.angle += 128;

        animate();
        triggerEvents(1);

        if (this.hp < 10) {
            triggerEvents(2);
        }

        triggerEvents(6);
        // Detach before moving and attach after, so movement acts on the parent-relative position.
        detachFromParent();
        followScroll();
        moveAndCollide();
        attachToParent();
    }

    // =========================================================================
    //  Initialisation
    // =========================================================================
    public void init(int startX, int startY, byte facing, byte angle, byte speed,
                     byte typeIndex, int zOrder, int dir, byte parentRow, byte parentSlot,
                     byte poolSlot) {
        // startX and startY are whole pixels from the view centre; parentRow -1 skips linking.
        this.poolSlot = poolSlot;
        this.zOrder = zOrder;
        this.moveDir = dir;
        this.animator.clear();

        this.type = typeIndex;
        this.pos[0] = startX * 16;
        this.pos[1] = startY * 16;
        this.facing   = facing;
        this.angle = angle;
        this.speed = speed;

        this.animIndex = 0;
        this.frame = Game.levelLogic.objectDefs[typeIndex].firstFrames[this.animIndex];
        this.frameTimer = 0;
        this.reversed = false;
        this.hp = Game.levelLogic.objectDefs[typeIndex].hp;
        this.followMode = Game.levelLogic.objectDefs[typeIndex].followMode;
        this.followsScroll = 0;
        this.checksTerrain = 0;

        // Flag 4 enables terrain collision checks
        if ((Game.levelLogic.objectDefs[typeIndex].moveFlags & 4) == 4) {
            this.checksTerrain = 1;
        }

        // Flag 2 makes the sprite follow the map scroll
        if ((Game.levelLogic.objectDefs[typeIndex].moveFlags & 2) == 2) {
            this.lastScroll[0] = Game.levelMap.scrollX;
            this.lastScroll[1] = Game.levelMap.scrollY;
            this.followsScroll = 1;
        } else if (this.followMode == 1 && parentRow != -1) {
            this.linkRow = parentRow;
            this.linkCol  = parentSlot;
            // Starting at the parent's current position, the first detach turns the absolute spawn
            // position into an offset from the parent.
            this.carryDelta[0] = Game.levelLogic.objects[parentRow][parentSlot].pos[0];
            this.carryDelta[1]  = Game.levelLogic.objects[parentRow][parentSlot].pos[1];
            this.linkId   = Game.levelLogic.objects[parentRow][parentSlot].uid;
        }

        this.active = 1;
        // A new uid on each init lets children notice that this slot was reused.
        this.uid = Game.nextUid;
        Game.nextUid++;

        this.width = Game.levelLogic.effects.frames[Game.levelLogic.objectDefs[typeIndex].imageSet][0].width;
        this.height = Game.levelLogic.effects.frames[Game.levelLogic.objectDefs[typeIndex].imageSet][0].height;

        int unitIdx = 0;
        while (unitIdx < Game.unitCount) {
            this.slotCounter[unitIdx] = 0;
            // Units with flag 0x20 start disabled. slotActive is set for all five units before the
            // event-5 call, so that call sees it.
            if ((Game.levelLogic.objectDefs[this.type].units[unitIdx].flags & 0x20) == 32) {
                this.slotActive[unitIdx] = 0;
            } else {
                this.slotActive[unitIdx] = 1;
            }
            unitIdx++;
        }
        // One triggerEvents(5) call runs through all five units, so each event-5 unit fires once.
        triggerEvents(5);
    }

    // =========================================================================
    //  Drawing
    // =========================================================================
    public void draw(Graphics g) {
        // pos / 16 gives pixels from the view centre; adding half the view gives screen
        // coordinates, and the image is centred there.
        g.drawImage(
                Game.levelLogic.effects.frames[Game.levelLogic.objectDefs[this.type].imageSet][this.frame].image,
                this.pos[0] / 16 + Game.levelMap.viewW / 2,
                this.pos[1] / 16 + Game.levelMap.viewH / 2,
                Graphics.VCENTER | Graphics.HCENTER);
    }
}
