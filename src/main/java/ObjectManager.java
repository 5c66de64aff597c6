/*
 * Keeps every game object in six sprite pools, objects[type][slot], along with the definitions
 * read by loadObjects, which must run before anything looks up objectDefs by a sprite's type. Each
 * frame, updateAll updates each active sprite and passes it to handleType, which pairs the player
 * (type 0) with types 1, 3 and 5, and type 1 with type 2. checkSlots, checkCollisions and
 * boxesOverlap narrow that down to box contact, and resolveHit applies damage, scoring and removal
 * by category. The spawn methods put new objects in the first inactive slot of a pool. Loop
 * counters and collision values live in shared fields rather than locals.
 */
import com.nokia.mid.ui.DeviceControl;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class ObjectManager {

    /**
     * buffer holds one raw definition record, index and frame are loop counters reused by several
     * methods, and unitCount caches Game.unitCount for loadObjects.
     */
    byte[] buffer; int index, unitCount, frame;
    ObjectDef[] objectDefs
            = new ObjectDef[Game.defCount];
    /**
     * Six sprite pools indexed by type, each Game.poolSize slots long; render treats type 0 slot 0
     * as the player.
     */
    Sprite[][] objects = new Sprite[6][Game.poolSize];
    Effects effects = new Effects();
    /**
     * Slot of the sprite most recently returned by findFreeSlot; a null result leaves it
     * unchanged.
     */
    byte lastSlot;

    // collision stuff...
    int aMin, aMax, bMin, bMax, halfA, halfB;
    /**
     * Result of the latest boxesOverlap call, reset to false at the start of each axis test.
     */
    boolean hit = false;
    int defA, defB;
    /**
     * Centre and half size, in 1/16 pixel, of the current box of object A, followed by the same
     * four values for object B.
     */
    int boxX, boxY, boxW, boxH, boxX2, boxY2, boxW2, boxH2;
    int scan;

    public ObjectManager() {

        // Registers this manager as Game.levelLogic, through which PlayerController reaches the
        // pools and SetLoader reaches spawnFromDef.
        Game.levelLogic = this;

        // Step 1: create temporary buffer...
        buffer = new byte[Game.defSize];

        // Step 2: init objects...
        index = 0;

        while (index < Game.poolSize) {
            // Type 0 gets only slot 0 and its other slots stay null, which is why every later loop
            // over type 0 skips slots above 0 and findFreeSlot refuses type 0.
            if (index == 0) objects[0][index] = new Sprite();
            objects[1][index] = new Sprite();
            objects[2][index] = new Sprite();
            objects[3][index] = new Sprite();
            objects[4][index] = new Sprite();
            objects[5][index] = new Sprite();

            index++;
        }

    }

    /**
     * Reads Game.defCount records of Game.defSize bytes each. With B = 22 + 9*unitCount, units
     * start at 22. Then come cullMode at B, followMode B+1, hp B+2, category B+3, boxEnabled
     * B+4..6, offset pairs B+7..12, half-size pairs B+13..18, points, moveFlags and active at
     * B+19..21, baseAngles B+22..26 and angleSteps B+27..31. A record therefore needs 54 +
     * 9*unitCount bytes, so 4 units need 90.
     */
    public void loadObjects() {

        // Assume constant record size...
        unitCount = Game.unitCount;

        // Any exception, such as a missing resource or a file shorter than defCount records, lands
        // in the catch; definitions read before it are kept and later entries stay null.
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/sets/objects.ame"));
            index = 0;

            while (index < Game.defCount) {
                // New definition...
                objectDefs[index] = new ObjectDef();

                // Read in the whole block
                stream.readFully(buffer, 0, Game.defSize);

                // First general stuff...
                objectDefs[index].type = buffer[0];
                objectDefs[index].imageSet = buffer[1];

                // Here frame is reused as the animation index 0-4; for example, animation 3 reads
                // its mode at 5, first frame at 10, last frame at 15 and ticks at 20.
                frame = 0;
                while (frame < 5) {
                    // Bytes 2-21 hold modes, first and last frames and frame ticks, in blocks of five.
                    objectDefs[index].animModes[frame] = buffer[frame + 2];
                    objectDefs[index].firstFrames[frame] = buffer[frame + 7];
                    objectDefs[index].lastFrames[frame] = buffer[frame + 12];
                    objectDefs[index].frameTicks[frame] = buffer[frame + 17];
                    frame++;
                }

                frame = 0;
                while (frame < unitCount) {
                    // Each unit is 9 bytes from offset 22: typeIndex, flags, event, two offset bytes,
                    // speed, delayFrames, zOrder, baseFrame.
                    objectDefs[index].units[frame].typeIndex = buffer[0 + 22 + (frame * 9)];
                    objectDefs[index].units[frame].flags = buffer[1 + 22 + (frame * 9)];
                    objectDefs[index].units[frame].event = buffer[2 + 22 + (frame * 9)];

                    objectDefs[index].units[frame].offset[0] = buffer[3 + 22 + (frame * 9)];
                    objectDefs[index].units[frame].offset[1] = buffer[4 + 22 + (frame * 9)];

                    objectDefs[index].units[frame].speed = buffer[5 + 22 + (frame * 9)];
                    objectDefs[index].units[frame].delayFrames = buffer[6 + 22 + (frame * 9)];

                    objectDefs[index].units[frame].zOrder = buffer[7 + 22 + (frame * 9)];
                    objectDefs[index].units[frame].baseFrame = buffer[8 + 22 + (frame * 9)];
                    frame++;
                }

                // All offsets from here are relative to B; with 4 units B is 58, so cullMode is
                // byte 58 and followMode byte 59.
                objectDefs[index].cullMode = buffer[0 + 22 + (unitCount * 9)];
                objectDefs[index].followMode = buffer[1 + 22 + (unitCount * 9)];

                objectDefs[index].hp = buffer[2 + 22 + (unitCount * 9)];
                objectDefs[index].category = buffer[3 + 22 + (unitCount * 9)];
                objectDefs[index].boxEnabled[0] = buffer[4 + 22 + (unitCount * 9)];
                objectDefs[index].boxEnabled[1] = buffer[5 + 22 + (unitCount * 9)];
                objectDefs[index].boxEnabled[2] = buffer[6 + 22 + (unitCount * 9)];

                frame = 0;
                while (frame < 3) {
                    // The x,y pairs interleave per box: box m's offset is at B+7+2m and its half
                    // size at B+13+2m.
                    objectDefs[index].boxOffsets[frame][0] = buffer[7 + 22 + (unitCount * 9) + (frame * 2)];
                    objectDefs[index].boxOffsets[frame][1] = buffer[8 + 22 + (unitCount * 9) + (frame * 2)];
                    objectDefs[index].boxHalfSizes[frame][0] = buffer[13 + 22 + (unitCount * 9) + (frame * 2)];
                    objectDefs[index].boxHalfSizes[frame][1] = buffer[14 + 22 + (unitCount * 9) + (frame * 2)];
                    frame++;
                }

                objectDefs[index].points = buffer[19 + 22 + (unitCount * 9)];
                objectDefs[index].moveFlags = buffer[20 + 22 + (unitCount * 9)];
                objectDefs[index].active = buffer[21 + 22 + (unitCount * 9)];

                // With 4 units, baseAngles occupy bytes 80-84 and angleSteps 85-89, so the 90-byte
                // record ends exactly at angleSteps[4].
                objectDefs[index].baseAngles[0] = buffer[22 + 22 + (unitCount * 9) + 0];
                objectDefs[index].baseAngles[1] = buffer[22 + 22 + (unitCount * 9) + 1];
                objectDefs[index].baseAngles[2] = buffer[22 + 22 + (unitCount * 9) + 2];
                objectDefs[index].baseAngles[3] = buffer[22 + 22 + (unitCount * 9) + 3];
                objectDefs[index].baseAngles[4] = buffer[22 + 22 + (unitCount * 9) + 4];

                objectDefs[index].angleSteps[0] = buffer[22 + 22 + (unitCount * 9) + 5];
                objectDefs[index].angleSteps[1] = buffer[22 + 22 + (unitCount * 9) + 6];
                objectDefs[index].angleSteps[2] = buffer[22 + 22 + (unitCount * 9) + 7];
                objectDefs[index].angleSteps[3] = buffer[22 + 22 + (unitCount * 9) + 8];
                objectDefs[index].angleSteps[4] = buffer[22 + 22 + (unitCount * 9) + 9];

                // Clear on empty...
                if (objectDefs[index].active == 0) {
                    objectDefs[index] = null;
                    System.gc();
                }

                index++;
            }

            stream.close();

            System.gc(); Thread.yield();
        } catch (Exception exc) {
            System.out.println("Error!");
        }
    }

    /**
     * Returns the first inactive sprite of the given type and records its slot for getLastSlot, or
     * returns null when the pool is full or type is 0.
     */
    public Sprite findFreeSlot(int type) {

        index = 0;
        while (index < Game.poolSize) {
            // This test comes before any slot is touched, so type 0, whose slots past 0 are null,
            // is never scanned.
            if (type == 0) return null;

            if (objects[type][index].active == 0) {
                lastSlot = (byte)index;
                return objects[type][index];
            }

            index++;
        }

        return null;
    }

    public byte getLastSlot() {
        return lastSlot;
    }

    /**
     * Applies one contact between sprite A and sprite B. The outcome depends on the two
     * definitions' category values, handled as the pairs (2,1), (1,2), (1,1) and (1,3); any other
     * pairing only reaches the vibration step and the final player check.
     */
    public void resolveHit(int typeA, int slotA, int typeB, int slotB) {

        // Controller must vibra :-)
        if ((typeA == 0) && (typeB != 5))  {

            // This return ends the whole method, not just the vibration, so while the player is
            // not vulnerable or the game is over, contacts with types other than 5 do no damage at
            // all.
            if ((Game.vulnerable == 0) || (Game.gameOver)) return;

            try {
                DeviceControl.startVibra(80, 500L);
            } catch (Exception e) {
                 System.err.println("---61");
                 e.printStackTrace();
            }
        }

        byte objA = objects[typeA][slotA].type;
        byte objB = objects[typeB][slotB].type;

        // Example for the first case: A with hp 3 meets B with hp 5, leaving B at 2 and removing
        // A; a second such A takes B to -1, so B is removed and its points are scored.
        byte hpA  = objects[typeA][slotA].hp;
        byte hpB  = objects[typeB][slotB].hp;

        // Handle collision-cases by category
        if ((objectDefs[objA].category == 2) &&
            (objectDefs[objB].category == 1)) {

            // Category 2 against category 1: A always fires event 3 and is removed at the end of
            // the case, after dealing its hp to B as damage.
            objects[typeA][slotA].triggerEvents(3);

            objects[typeB][slotB].hp -= hpA;

            if (objects[typeB][slotB].hp <= 0) {
                objects[typeB][slotB].triggerEvents(3);
                objects[typeB][slotB].active = 0;

                Game.points += objectDefs[objB].points;
                Game.hud.onTouch(objB, typeB, slotB);
            }

            objects[typeA][slotA].active = 0;
        }
        else if ((objectDefs[objA].category == 1) &&
                 (objectDefs[objB].category == 2)) {

            // In the mirrored case A takes B's hp as damage, and if A is the player (type 0) it
            // stays active and Game.hud.vibrate runs instead of removal.
            objects[typeB][slotB].triggerEvents(3);

            objects[typeA][slotA].hp -= hpB;

            if (objects[typeA][slotA].hp <= 0) {
                objects[typeA][slotA].triggerEvents(3);

                if (typeA == 0) { Game.hud.vibrate (objB); }
                                      else { objects[typeA][slotA].active = 0; }

                Game.points += objectDefs[objA].points;
                Game.hud.onTouch(objA, typeA, slotA);
            }

            objects[typeB][slotB].active = 0;
        }
        else if ((objectDefs[objA].category == 1) &&
                 (objectDefs[objB].category == 1)) {

            // Two category 1 objects each lose exactly 1 hp whatever their hp values are, and
            // neither defeat calls onTouch.
            objects[typeA][slotA].hp--;

            if (objects[typeA][slotA].hp <= 0) {
                objects[typeA][slotA].triggerEvents(3);

                if (typeA == 0) { Game.hud.vibrate (objB); }
                                       else { objects[typeA][slotA].active = 0; }

                Game.points += objectDefs[objA].points;
            }

            objects[typeB][slotB].hp--;

            if (objects[typeB][slotB].hp <= 0) {
                objects[typeB][slotB].triggerEvents(3);

                Game.points += objectDefs[objB].points;
                objects[typeB][slotB].active = 0;
            }
        }
        else if ((objectDefs[objA].category == 1) &&
                 (objectDefs[objB].category == 3)) {

            // Category 1 against category 3 removes only B, scores it and reports it to
            // countPickup with its current frame; A is left untouched.
            objects[typeB][slotB].triggerEvents(3);
            objects[typeB][slotB].active = 0;
            Game.points += objectDefs[objB].points;

            Game.hud.countPickup(objB, objects[typeB][slotB].frame);
        }

        // But it's still a... KO!
        if ((typeA == 0) && (objects[typeA][slotA].active == 0)) {
            // If the player's slot is inactive after the cases above, respawn(true) runs and costs
            // a life.
            Game.player.respawn(true);
        }

    }

    /**
     * Inclusive interval test on each axis, using centres and half sizes, so shared edges count as
     * contact. Example: X1 0, W1 16, X2 32, W2 16 gives aMax 16 and bMin 16, which is a hit. halfA
     * holds box A's half extent and halfB box B's, on both axes.
     */
    public boolean boxesOverlap(int X1, int Y1, int W1, int H1,
                                int X2, int Y2, int W2, int H2) {

        hit = false;

        halfA = W1;
        halfB = W2;

        // The four tests catch one of A's edges inside B or one of B's edges inside A. The last
        // two cover containment, e.g. A spanning -32..32 around B spanning -8..8, where neither of
        // A's edges lies inside B.
        aMin = (X1 - halfA);
        bMin = (X2 - halfB);

        aMax = X1 + halfA;
        bMax = X2 + halfB;

        // Validate horizontal
        if ((aMin >= bMin) && (aMin <= bMax))
            hit = true;
        else if ((aMax >= bMin) && (aMax <= bMax))
            hit = true;
        else if ((bMin >= aMin) && (bMin <= aMax))
            hit = true;
        else if ((bMax >= aMin) && (bMax <= aMax))
            hit = true;

        // The vertical pass runs only after a horizontal hit and reuses the same scratch fields.
        if (hit == false) return false;

        // Validate vertical
        halfA = H1;
        halfB = H2;

        aMin = Y1 - halfA;
        bMin = Y2 - halfB;

        aMax = Y1 + halfA;
        bMax = Y2 + halfB;

        hit = false;

        if ((aMin >= bMin) && (aMin <= bMax))
            hit = true;
        else if ((aMax >= bMin) && (aMax <= bMax))
            hit = true;
        else if ((bMin >=aMin) && (bMin <= aMax))
            hit = true;
        else if ((bMax >= aMin) && (bMax <= aMax))
            hit = true;

        if (hit == false) return false;

        return true;
    }

    /**
     * Positions are in 1/16 pixel, so the definition's offsets and half sizes are scaled by 16.
     * Only boxes whose boxEnabled entry is non-zero take part. The first overlapping pair resolves
     * the hit and ends the check, so one call collides a pair at most once.
     */
    public void checkCollisions(int typeA, int slotA, int typeB, int slotB) {

        defA = objects[typeA][slotA].type;
        defB = objects[typeB][slotB].type;

        // Example: A at pos (160, 320) with box offset (2, -3) and half size (4, 4) gives centre
        // (192, 272) and half extents of 64.
        for (int m = 0; m < 3; m++) {
            if (objectDefs[defA].boxEnabled[m] != 0) {
                boxX = objects[typeA][slotA].pos[0] +
                          (objectDefs[defA].boxOffsets[m][0] * 16);
                boxY = objects[typeA][slotA].pos[1] +
                          (objectDefs[defA].boxOffsets[m][1] * 16);
                boxW = objectDefs[defA].boxHalfSizes[m][0] * 16;
                boxH = objectDefs[defA].boxHalfSizes[m][1] * 16;

                for (int n = 0; n < 3; n++) {
                    if (objectDefs[defB].boxEnabled[n] != 0) {
                        boxX2 = objects[typeB][slotB].pos[0] +
                                  (objectDefs[defB].boxOffsets[n][0] * 16);
                        boxY2 = objects[typeB][slotB].pos[1] +
                                  (objectDefs[defB].boxOffsets[n][1] * 16);
                        boxW2 = objectDefs[defB].boxHalfSizes[n][0] * 16;
                        boxH2 = objectDefs[defB].boxHalfSizes[n][1] * 16;

                        if (boxesOverlap(boxX, boxY, boxW, boxH, // *** from typeA
                                         boxX2, boxY2, boxW2, boxH2 // *** from typeB
                                        ) == true) {

                            resolveHit(typeA, slotA, typeB, slotB);
                            // Returning here stops further box pairs from calling resolveHit
                            // again, which would repeat damage and scoring for the same contact.
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Tests one object against every active slot of typeB, in slot order, until a hit leaves it
     * inactive.
     */
    public void checkSlots(int typeA, int slotA, int typeB) {

        // Scan opponent for collision...
        scan = 0;

        // A's active flag is rechecked on every pass, so once resolveHit removes A no further slot
        // is tested. A player who stays active goes on through the whole pool and can collide with
        // several objects in one frame.
        while ((scan < Game.poolSize) && (objects[typeA][slotA].active != 0)) {

            // Worry only if active...
            if (objects[typeB][scan].active != 0) {

                // Do Collision...
                checkCollisions(typeA, slotA, typeB, scan);
            }

            scan++;
        }
    }

    /**
     * Checks start only from type 0 slot 0 and from type 1, so the player is always A against
     * types 1, 3 and 5, and type 1 is A against type 2. Types 2, 3 and 5 are only ever targets,
     * and type 4 takes part in no collisions.
     */
    public void handleType(int type, int slot) {
        // Player cannot destroy himself...
        if (type == 0) {
            // Type 0 slots past 0 hold no sprite, so they are never checked.
            if (slot > 0) return;
            
            checkSlots(type, slot, 1);
            checkSlots(type, slot, 3);
            checkSlots(type, slot, 5);
        }
        else if (type == 1) {
            checkSlots(type, slot, 2  );
        }
    }

    /**
     * Places a shot in the first inactive type 2 slot, at the player's position in pixels plus
     * (dx, dy). pos >> 4 turns 1/16-pixel units into pixels, e.g. pos 320 gives 20. If the pool is
     * full, the shot is dropped.
     */
    public void spawnShot(int def, int zOrder, int dx, int dy, int direction, int speed) {

        int type = 2;

        index = 0;
        while (index < Game.poolSize) {
            if (objects[type][index].active == 0) {
                objects[type][index].init( (objects[0][0].pos[0] >> 4) + dx,
                                            (objects[0][0].pos[1] >> 4) + dy,
                                            (byte)direction, (byte)direction, (byte)speed,
                                            (byte)def, zOrder, 0, (byte)-1, (byte)-1, (byte)index);
                return;
            }

            index++;
        }
    }

    /**
     * Kinds at or above Game.defCount are messages, so kind defCount + 2 shows message 2.
     * Otherwise the definition's type picks the pool and speed is fixed at 16; with no free slot,
     * nothing spawns.
     */
    public void spawnFromDef(int objectKind, int zOrder, int mirror, int x, int y, int direction) {
        // Hmm is this a message?
        if (objectKind >= Game.defCount) {
            Game.hud.drawMessage(objectKind - Game.defCount);
            return;
        }

        byte type = objectDefs[objectKind].type;

        index = 0;
        while (index < Game.poolSize) {
            if (objects[type][index].active == 0) {
                objects[type][index].init(
                        x, y, (byte)direction, (byte)direction,
                        (byte)16, (byte)objectKind, zOrder, mirror, (byte)-1, (byte)-1, (byte)index);
                return;
            }

            index++;
        }
    }

    /**
     * Deactivates and clears every existing sprite, the player included, skipping the type 0 slots
     * that hold none.
     */
    public void clearAll() {

        for (int type = 0; type < 6; type++) {
            for (int index = 0; index < Game.poolSize; index++) {
                if ((type == 0) && (index > 0)) continue;

                objects[type][index].active = 0;
                objects[type][index].animator.clear();
            }
        }
    }

    /**
     * Types run from 0 to 5, and each sprite is checked right after its own update. The player is
     * therefore tested against types 1, 3 and 5 before they move this frame, and type 1 against
     * type 2 before the shots move.
     */
    public void updateAll() {

        for (int type = 0; type < 6; type++) {
            for (int index = 0; index < Game.poolSize; index++) {
                if ((type == 0) && (index > 0)) continue;

                if (objects[type][index].active != 0) {
                    objects[type][index].update();
                    handleType(type, index);
                }
            }
        }
    }

    public void render(Graphics g) {

        int type;
        for (int drawIndex = 0; drawIndex < 6; drawIndex++) {

            // Draw order is types 5, 1, 2, 0, 4, 3; later draws cover earlier ones, so type 3 ends
            // up on top and type 5 at the bottom.
            type = 5;
            if (drawIndex == 1) type = 1;
            if (drawIndex == 2) type = 2;
            if (drawIndex == 3) type = 0; // Player
            if (drawIndex == 4) type = 4;
            if (drawIndex == 5) type = 3;

            for (int index = 0; index < Game.poolSize; index++) {
                if ((type == 0) && (index > 0)) continue;

                if (objects[type][index].active != 0) {
                    
                    // No player-anim if paused?
                    if ((type == 0) && (index == 0)) {
                        // While vulnerable is 0 the player blinks. It is drawn only when blinkTick is 0
                        // or 1 of its 0-3 cycle: two ticks on, two off.
                        if (Game.vulnerable == 0) {
                            if (Game.blinkTick < 2)
                             objects[type][index].draw(g);
                        } else {
                            objects[type][index].draw(g);
                        }
                    }

                    else {
                        objects[type][index].draw(g);
                    }
                }
            }
        }
    }
}
