public class FloatingItem {

    public int slot;
    public GameCanvas world;
    public int posX;
    public int posY;
    public int bonusCount;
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
        if (this.kind == 3) {
            world.turretUnitSprites[slot].setImage(world.turretUnitAltImage, 7);
        } else {
            world.turretUnitSprites[slot].setImage(world.turretUnitImage, 1);
        }
        world.turretUnitSprites[slot].setPosition(posX, posY);
        world.turretUnitSprites[slot].setFrame(0);
        activate();
    }

    public void deactivate() {
        active = false;
        world.turretUnitSprites[slot].visible = false;
    }

    public void activate() {
        active = true;
        world.turretUnitSprites[slot].visible = true;
        bonusCount = 0;
    }

    public void update() {
        if (!active) {
            return;
        }
        if (world.world.heading != 0 && world.world.heading != 1 &&
            world.world.heading != 19) {
            contactTicks = 0;
        } else if (Math.abs(world.world.getPixelX() - posX) < 10 &&
            Math.abs(world.world.getPixelY() - posY) < world.world.reloadTime &&
            (posY - world.world.getPixelY()) > 10) {
            // Attached to ship
            if (contactTicks == 0) {
                world.playIntroSound();
            }
            contactTicks++;
            if ((kind == 3 && bonusCount < 6) ||
                (kind != 3)) {
                world.world.pulsing = true;
            }
            if (contactTicks > 20) {
                // Collected
                if (kind == 4) {
                    world.world.addFuel(200);
                    world.world.selectionIndex = 6;
                    world.world.cooldown = 20;
                    world.coinSprite.setPosition(world.world.getPixelX(), world.world.getPixelY() - 9);
                    world.coinSprite.visible = true;
                    world.coinSprite.setFrame(6);
                    active = false;
                    world.turretUnitSprites[slot].visible = false;
                    world.playSound(5);
                } else if (kind == 5) {
                    if (world.trialMode) {
                        world.tutorialEngine.onKey(8);
                    }
                    world.world.reloadTime += 30;
                    world.world.selectionIndex = 8;
                    world.world.cooldown = 20;
                    world.coinSprite.setPosition(world.world.getPixelX(), world.world.getPixelY() - 9);
                    world.coinSprite.visible = true;
                    world.coinSprite.setFrame(8);
                    active = false;
                    world.turretUnitSprites[slot].visible = false;
                    world.playSound(5);
                } else if (kind == 6) {
                    world.world.formation = true;
                    world.world.selectionIndex = 9;
                    world.world.cooldown = 20;
                    world.coinSprite.setPosition(world.world.getPixelX(), world.world.getPixelY() - 9);
                    world.coinSprite.visible = true;
                    world.coinSprite.setFrame(9);
                    active = false;
                    world.turretUnitSprites[slot].visible = false;
                    world.playSound(5);
                } else if (kind == 3 && bonusCount < 6) {
                    world.world.addAmmo(50);
                    world.world.selectionIndex = 7;
                    world.world.cooldown = 20;
                    world.coinSprite.setPosition(world.world.getPixelX(), world.world.getPixelY() - 9);
                    world.coinSprite.visible = true;
                    world.coinSprite.setFrame(7);
                    bonusCount++;
                    world.turretUnitSprites[slot].setFrame(bonusCount);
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
