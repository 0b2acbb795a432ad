/**
 * Models a pickup that the lander collects by holding its beam over it. update runs once per tick
 * and counts consecutive ticks in which the lander's heading is 0, 1 or 19 and the item is within
 * 10 pixels horizontally and between 11 pixels and beamLength below the lander. After more than 20
 * such ticks the reward depends on kind. All display goes through the world's pickup sprite at
 * this slot and the shared notice sprite.
 */
public class FloatingItem {

    public int slot;
    public GameCanvas world;
    public int posX;
    public int posY;
    /**
     * Number of power bonuses already taken from a kind 3 item; it doubles as that sprite's frame,
     * so after six bonuses the item shows frame 6 and stops paying.
     */
    public int bonusCount;
    /**
     * Consecutive beamed ticks; any tick out of position or with another heading sets it back to
     * zero.
     */
    public int contactTicks;
    public boolean active;
    public int kind;

    public FloatingItem(GameCanvas world, int spriteNum) {
        this.world = world;
        slot = spriteNum;
    }

    public void spawn(int x, int y, int kind) {
        posX = x;
        posY = y;
        this.kind = kind;
        // Kind 3 gets the seven-frame image so frames 0 to 6 can track bonusCount; every other
        // kind uses a single frame.
        if (this.kind == 3) {
            world.pickupSprites[slot].setImage(world.powerPickupImage, 7);
        } else {
            world.pickupSprites[slot].setImage(world.pickupImage, 1);
        }
        world.pickupSprites[slot].setPosition(posX, posY);
        world.pickupSprites[slot].setFrame(0);
        activate();
    }

    public void deactivate() {
        active = false;
        world.pickupSprites[slot].visible = false;
    }

    public void activate() {
        active = true;
        world.pickupSprites[slot].visible = true;
        // Clearing bonusCount on each activation lets a respawned kind 3 item pay its six bonuses
        // again.
        bonusCount = 0;
    }

    public void update() {
        if (!active) {
            return;
        }
        if (world.lander.heading != 0 && world.lander.heading != 1 &&
            world.lander.heading != 19) {
            contactTicks = 0;
        } else if (Math.abs(world.lander.getPixelX() - posX) < 10 &&
            Math.abs(world.lander.getPixelY() - posY) < world.lander.beamLength &&
            (posY - world.lander.getPixelY()) > 10) {
            // Attached to ship
            if (contactTicks == 0) {
                world.playIntroSound();
            }
            contactTicks++;
            // A spent kind 3 item no longer turns the beam on, though its contact count still
            // climbs.
            if ((kind == 3 && bonusCount < 6) ||
                (kind != 3)) {
                world.lander.beaming = true;
            }
            // Collection needs 21 ticks of unbroken contact, counted from the tick that played the
            // intro sound.
            if (contactTicks > 20) {
                // Collected
                if (kind == 4) {
                    world.lander.addFuel(200);
                    world.lander.noticeFrame = 6;
                    world.lander.noticeTimer = 20;
                    world.noticeSprite.setPosition(world.lander.getPixelX(), world.lander.getPixelY() - 9);
                    world.noticeSprite.visible = true;
                    world.noticeSprite.setFrame(6);
                    active = false;
                    world.pickupSprites[slot].visible = false;
                    world.playSound(5);
                } else if (kind == 5) {
                    if (world.trialMode) {
                        world.tutorialEngine.onEvent(8);
                    }
                    world.lander.beamLength += 30;
                    world.lander.noticeFrame = 8;
                    world.lander.noticeTimer = 20;
                    world.noticeSprite.setPosition(world.lander.getPixelX(), world.lander.getPixelY() - 9);
                    world.noticeSprite.visible = true;
                    world.noticeSprite.setFrame(8);
                    active = false;
                    world.pickupSprites[slot].visible = false;
                    world.playSound(5);
                } else if (kind == 6) {
                    world.lander.tripleShot = true;
                    world.lander.noticeFrame = 9;
                    world.lander.noticeTimer = 20;
                    world.noticeSprite.setPosition(world.lander.getPixelX(), world.lander.getPixelY() - 9);
                    world.noticeSprite.visible = true;
                    world.noticeSprite.setFrame(9);
                    active = false;
                    world.pickupSprites[slot].visible = false;
                    world.playSound(5);
                } else if (kind == 3 && bonusCount < 6) {
                    world.lander.addPower(50);
                    world.lander.noticeFrame = 7;
                    world.lander.noticeTimer = 20;
                    world.noticeSprite.setPosition(world.lander.getPixelX(), world.lander.getPixelY() - 9);
                    world.noticeSprite.visible = true;
                    world.noticeSprite.setFrame(7);
                    // Unlike the other kinds, a kind 3 item stays active, and clearing
                    // contactTicks below makes the next bonus take another 21 ticks and replay the
                    // intro sound.
                    bonusCount++;
                    world.pickupSprites[slot].setFrame(bonusCount);
                    // Reset for next use
                    contactTicks = 0;
                    world.playSound(5);
                }
            }
        } else {
            // Not attached
            contactTicks = 0;
        }
    }

}
