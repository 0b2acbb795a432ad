/**
 * Drives a two-sprite hazard whose halves, the lower one placed 28 pixels below the upper, step
 * between frames 0 and 3 while the lander is within 300 pixels. Kind 0 cycles on its own; kinds 1
 * and 2 sit idle in phase 2 after activation until resume starts them. Kind 1 then stays at frame
 * 3, while kind 2 holds, steps back to frame 0 and calls world.restartLevel. Each update ends by
 * setting both sprites' frames and hit boxes from clipHeights.
 */
public class Plant {

    public int slot;
    /**
     * Per-frame hit box values: row 0 for the upper sprite, row 1 for the lower; frame 0 uses 32
     * and 0, frame 3 uses 4 and 28.
     */
    public int[][] clipHeights = {{32, 20, 10, 4}, {0, 12, 22, 28}};
    public GameCanvas world;
    public int frame;
    public int posX;
    public int posY;
    public int timer;
    public boolean tooFar;
    public byte phase;
    public byte kind;

    public Plant(GameCanvas world, int spriteNum) {
        this.world = world;
        slot = spriteNum;
    }

    public void spawn(int x, int y, byte kind) {
        posX = x;
        posY = y;
        this.kind = kind;

        // Position the sprites
        world.plantSprites[slot][0].setPosition(posX, posY);
        // Bottom half
        world.plantSprites[slot][1].setPosition(posX, posY + 28);

        activate();
    }

    public void deactivate() {
        world.plantSprites[slot][0].visible = false;
        world.plantSprites[slot][1].visible = false;
    }

    public void activate() {
        frame = 0;
        world.plantSprites[slot][0].visible = true;
        // Bottom half
        world.plantSprites[slot][1].visible = true;
        if (kind == 0) {
            phase = 0;
        } else {
            phase = 2;
        }
    }

    public boolean isInRange() {
        return !tooFar;
    }

    public void resume() {
        if (kind != 0 && phase == 2) {
            phase = 0;
        }
    }

    public void update() {
        // Beyond 300 pixels from the lander the plant freezes: no timing, frame change or hit box
        // update happens until it is back in range.
        if (world.assets.distance(posX, posY, world.lander.getPixelX(), world.lander.getPixelY()) > 300) {
            tooFar = true;
        } else {
            tooFar = false;
        }
        if (tooFar) {
            // Nothing to do
            return;
        }
        if (kind == 0) {
            timer++;
            if (timer > 5) {
                if (phase == 0) {
                    // Growing
                    frame++;
                    if (frame == 3) {
                        phase = 1;
                    }
                } else if (phase == 1) {
                    // Shrinking
                    frame--;
                    if (frame == 0) {
                        // And repeat
                        phase = 0;
                    }
                }
                // Pause longer when fully extended or retracted
                if (frame == 0 || frame == 3) {
                    // A normal step waits 6 ticks (timer 0 up to 6); starting from -10 at frame 0
                    // or 3 it waits 16.
                    timer = -10;
                } else {
                    timer = 0;
                }
            }
        } else if (kind == 1) {
            // Grow until fully extended
            if (phase != 2) {
                if (frame < 3) {
                    frame++;
                }
            }
        } else if (kind == 2) {
            if (phase == 0) {
                frame++;
                if (frame == 3) {
                    phase = 1;
                    timer = 0;
                }
            } else if (phase == 1) {
                // Fully extended, keep timing
                timer++;
                // The hold lasts 70 ticks; after that the timer stays above 69, so each later tick
                // removes one more frame and the sound plays only on the first.
                if (timer > 69) {
                    if (frame == 3) {
                        world.playSound(8);
                    }
                    frame--;
                    if (frame == 0) {
                        phase = 2;
                        // Phase 2 stops further kind 2 updates until resume is called again.
                        world.restartLevel();
                    }
                }
            }
        }

        world.plantSprites[slot][0].setFrame(frame);
        world.plantSprites[slot][0].setHitBox(0, 0, 16, clipHeights[0][frame]);
        world.plantSprites[slot][1].setFrame(frame);
        world.plantSprites[slot][1].setHitBox(0, clipHeights[1][frame], 16, 32);
    }

}
