/**
 * Simulates an animal that the lander can lift aboard with its beam. Kind 1 walks, reversing at
 * tiles and plants, while kind 0 has no walking step and instead plays random frame sequences.
 * update first runs the timed animation and movement step, the only place the sprite is
 * repositioned. Then, on every tick, it checks the beam, pulls the walker toward the lander, lifts
 * it and after enough ticks asks the lander for cargo room.
 */
public class Walker {

    public int spawnX;
    public int spawnY;
    public int posX;
    public int posY;
    public int facing; // 0 = left, 1 = right
    public int kind;
    /**
     * Pixels the beam has lifted the walker, 0 to 16; posY was raised by this amount and gets it
     * back when contact ends.
     */
    public int fallOffset;
    public int contactTicks;
    public int frame;
    public int animTimer;
    /**
     * 0 when no sequence runs, 1 for walkFrames and 2 for jumpFrames; used only by kind 0.
     */
    public int walkPhase;
    public int sequenceIndex;
    public boolean active;
    public int hitTicks;
    public boolean onGround;
    public boolean wasOnGround;
    public boolean hasFloor;
    public int spriteIndex;
    public GameCanvas world;
    // Frame sequences played at random by kind 0 walkers; the second one only when hasFloor is set
    public static final byte[] walkFrames = {3, 4, 5, 4, 3, 2, 1, 2, 3};
    public static final byte[] jumpFrames = {6, 7, 9, 9, 9, 9, 8, 8, 9, 9, 8, 9, 9, 8, 7, 6};

    public Walker(GameCanvas world, int index) {
        this.world = world;
        spriteIndex = index;
    }

    public void spawn(int x, int y, int kind) {
        spawnX = x;
        spawnY = y;
        this.kind = kind;
        if (this.kind == 0) {
            // Kind 0 uses 24 frames, 12 per facing; kind 1 uses 10: 0 to 3 and 4 to 7 for the two
            // facings, plus 8 and 9 for contact.
            world.cowSprites[spriteIndex].setImage(world.jumpingCowImage, 24);
        } else {
            world.cowSprites[spriteIndex].setImage(world.cowImage, 10);
        }

        world.cowSprites[spriteIndex].setHitBox(0, 0, 16, 16);
        reset();
    }

    public void deactivate() {
        world.cowSprites[spriteIndex].visible = false;
        active = false;
    }

    public void reset() {
        posX = spawnX;
        posY = spawnY;
        facing = 0;
        world.cowSprites[spriteIndex].setPosition(posX, posY);
        world.cowSprites[spriteIndex].visible = true;
        active = true;
        walkPhase = 0;
        animTimer = 0;
        frame = 0;

        if (kind == 0) {
            // Choose a direction randomly
            if (world.randomInt(2) == 0) {
                facing = 0;
            } else {
                facing = 1;
            }
            // The floor test reads the tile under the sprite's centre column; for posX 40 and posY
            // 64 that is column 3, row 5.
            byte tile = world.tileAt((posX + 8) >> 4, (posY >> 4) + 1);
            if (tile == 0 || tile == 1) {
                hasFloor = true;
            } else {
                hasFloor = false;
            }
        }
    }

    public int computeFrame() {
        // The long-contact check must come first, since any count above 8 is also above 1.
        if (contactTicks > 8 && kind == 0) {
            // Long contact with the player
            if (facing == 0) {
                return 11;
            } else {
                return 23;
            }
        } else if (contactTicks > 1) {
            // Contact with the player
            if (kind == 0) {
                if (facing == 0) {
                    return 10;
                } else {
                    return 22;
                }
            } else {
                if (facing == 0) {
                    return 8;
                } else {
                    return 9;
                }
            }
        } else {
            // Regular animation
            if (kind == 0) {
                if (facing == 0) {
                    return frame;
                } else {
                    return frame + 12;
                }
            } else {
                if (facing == 0) {
                    return frame;
                } else {
                    return frame + 4;
                }
            }
        }
    }

    public void turnAround() {
        if (facing == 0) {
            facing = 1;
            posX += 2;
        } else {
            facing = 0;
            posX -= 2;
        }
    }

    public void update() {
        if (!active) {
            return;
        }
        animTimer++;
        // Kind 1 steps every 6th tick and kind 0 every 3rd; all movement, floor checks and sprite
        // placement below happen only on these steps.
        if ((kind == 1 && animTimer > 5) ||
            (kind == 0 && animTimer > 2)) {
            animTimer = 0;
            if (kind == 1) {
                // Simple animation
                frame++;
                if (frame == 4) {
                    frame = 0;
                }
            } else {
                if (walkPhase == 0) {
                    // Randomly start one of the two sequences,
                    // beginning on its first frame
                    int rnd = world.randomInt(10);
                    // rnd 0 starts walkFrames and rnd 1 starts jumpFrames, each a 1 in 10 chance
                    // per idle step; a jump without floor is dropped.
                    if (rnd < 2) {
                        walkPhase = rnd + 1;
                        sequenceIndex = 0;
                        if (walkPhase == 1) {
                            frame = walkFrames[sequenceIndex];
                        } else if (walkPhase == 2) {
                            if (hasFloor) {
                                frame = jumpFrames[sequenceIndex];
                            } else {
                                walkPhase = 0;
                            }
                        }
                    }
                } else {
                    // Step through the running sequence
                    sequenceIndex++;
                    if (walkPhase == 1) {
                        // The sequence ends on frame 0 when the index reaches the array length, so
                        // walkFrames lasts 9 steps and jumpFrames 16.
                        if (sequenceIndex == walkFrames.length) {
                            // Done with animation
                            walkPhase = 0;
                            frame = 0;
                        } else {
                            frame = walkFrames[sequenceIndex];
                        }
                    } else if (walkPhase == 2) {
                        if (sequenceIndex == jumpFrames.length) {
                            // Done with animation
                            walkPhase = 0;
                            frame = 0;
                        } else {
                            frame = jumpFrames[sequenceIndex];
                        }
                    }
                }
            }
            world.cowSprites[spriteIndex].setFrame(computeFrame());
            // Step forward on frame 0
            if (kind == 1 && frame == 0 && onGround == false) {
                // Kind 1 moves only while onGround is false: 2 pixels on frame 0 and 4 more on
                // frame 2 when not in contact.
                if (facing == 0) {
                    posX -= 2;
                } else {
                    posX += 2;
                }
            }
            // Step forward on frame 2 and check the tile ahead
            if (kind == 1 && frame == 2) {
                if (facing == 0) {
                    // Facing left, check left side
                    if (!onGround && contactTicks == 0) {
                        posX -= 4;
                    }
                    // The side probe looks 2 pixels past the 16-pixel sprite at mid height; when
                    // that tile is not blocked, facing flips.
                    if (!world.isBlocked(world.tileAt((posX - 2) >> 4, (posY + 8) >> 4))) {
                        // Reverse
                        facing = 1;
                    }
                } else {
                    // Check right side
                    if (!onGround && contactTicks == 0) {
                        posX += 4;
                    }
                    if (!world.isBlocked(world.tileAt((posX + 18) >> 4, (posY + 8) >> 4))) {
                        // Reverse
                        facing = 0;
                    }
                }
            }
            // Check the tile under us
            if (fallOffset == 0 && world.isBlocked(world.tileAt((posX + 8) >> 4, (posY >> 4) + 1))) {
                onGround = true;
            } else {
                onGround = false;
            }
            // onGround is true only when the walker is not lifted and the tile below its centre is
            // blocked; then it sinks 4 pixels per step unless the lander is beaming.
            if (onGround && !world.lander.beaming) {
                posY += 4;
            }
            world.cowSprites[spriteIndex].setPosition(posX, posY);

            // See if we hit a plant, in which case change direction
            for (int i = 0; i < world.plantCount; i++) {
                // Plants at frame 3 are skipped; any other plant whose lower sprite overlaps this
                // one turns the walker around.
                if (world.plantArray[i].frame != 3 && world.cowSprites[spriteIndex].overlaps(world.plantSprites[i][1])) {
                    // Change direction
                    turnAround();
                }
            }
        }

        // Adding fallOffset back compares the unlifted height, so lifting does not break the
        // more-than-24-pixel rule. The pull below halves the gap with an arithmetic shift: lander
        // at 100, posX 107 gives -7, a move of -4 and posX 103.
        if ((world.lander.heading == 0 || world.lander.heading == 1 ||
             world.lander.heading == 19) &&
            Math.abs(world.lander.getPixelX() - posX) < 10 &&
            Math.abs(world.lander.getPixelY() - posY) < world.lander.beamLength &&
            (posY + fallOffset) - world.lander.getPixelY() > 24) {
            // Move horizontally towards the ship
            posX += (world.lander.getPixelX() - posX) >> 1;
            if (contactTicks == 0) {
                // Play sound
                wasOnGround = onGround;
                world.playIntroSound();
            }
            contactTicks++;
            world.lander.beaming = true;
            hitTicks++;
            // Every 7th contact tick lifts 4 pixels, up to four lifts and 16 pixels.
            if (fallOffset < 16 && hitTicks > 6) {
                // Lift up a little bit
                posY -= 4;
                fallOffset += 4;
                hitTicks = 0;
            }
            // After 41 contact ticks the walker asks for 2 cargo places if kind 0, else 1; if
            // refused it drops back and the count restarts from zero.
            if (contactTicks > 40) {
                int places;
                if (kind == 0) {
                    places = 2;
                } else {
                    places = 1;
                }
                if (world.lander.addCargo(places)) {
                    // The cow was taken aboard
                    world.playSound(5);
                    // Clean up
                    active = false;
                    world.cowSprites[spriteIndex].visible = false;
                    if (kind == 0) {
                        world.score += 5;
                    } else {
                        world.score += 2;
                    }
                    world.scoreDirty = true;
                }
                contactTicks = 0;
                posY += fallOffset;
                fallOffset = 0;
            }
        } else {
            contactTicks = 0;
            // Snap back to height
            posY += fallOffset;
            fallOffset = 0;
        }
    }

}
