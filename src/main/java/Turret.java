public class Turret {

    public int spriteSlot;
    public int kind;
    public int posX;
    public int posY;
    public int startTicks;
    public int frameTimer;
    public GameCanvas world;
    public int currentFrame;
    public int targetFrame;
    public boolean tooFar;
    public Missile bullet;
    public int spriteIndex;
    public boolean active;
    public int bulletX;
    public int bulletY;
    public int ticksLeft;

    public Turret(GameCanvas world, int spriteNum) {
        this.world = world;
        spriteSlot = spriteNum;
        spriteIndex = 3 + 1 * 5 + spriteSlot;
    }

    public void spawn(int x, int y, int kind, int ticks) {
        posX = x;
        posY = y;
        this.kind = kind;
        if (this.kind == 9) {
            world.walkerSprites[spriteSlot].setImage(world.turretImage, 7);
        } else if (this.kind == 10) {
            world.walkerSprites[spriteSlot].setImage(world.turretAltImage, 7);
        } else if (this.kind == 12) {
            world.walkerSprites[spriteSlot].setImage(world.plantAltImage, 7);
        } else if (this.kind == 11) {
            world.walkerSprites[spriteSlot].setImage(world.apcAltImage, 7);
        }

        world.walkerSprites[spriteSlot].setHitBox(0, 0, 16, 16);
        world.walkerSprites[spriteSlot].setPosition(posX, posY);
        startTicks = ticks;
        reset();
    }

    public void deactivate() {
        active = false;
        world.walkerSprites[spriteSlot].visible = false;
        world.pickupSprites[spriteIndex].visible = false;
    }

    public void reset() {
        // Remove any previous missile
        bullet = new Missile(world);

        active = true;
        world.walkerSprites[spriteSlot].visible = true;
        ticksLeft = startTicks;
    }

    public void fire(int targetAngle) {
        if (bullet.state == 0) {
            // No current missile, fire
            if (Math.abs(posX - world.world.screenX) < 80 &&
                Math.abs(posY - world.world.screenY) < 96) {
                world.playSound(1);
            }
            targetAngle = world.assets.normalizeAngle(targetAngle + world.randomInt(30) - 15);
            bullet.fire(posX << 8, posY << 8, 6 * world.assets.cos(targetAngle), 6 * world.assets.sin(targetAngle));
        }
    }

    public boolean tickLifetime() {
        ticksLeft--;
        if (ticksLeft < 1) {
            world.playSound(3);
            active = false;
            world.walkerSprites[spriteSlot].visible = false;
            world.pickupSprites[spriteIndex].visible = false;
            if (world.trialMode) {
                world.tutorialEngine.onKey(5);
            }
            // Award points
            world.score += 10;
            world.scoreDirty = true;
            return true;
        }
        return false;
    }

    public void updateFrame() {
        if (targetFrame != currentFrame) {
            frameTimer++;
            if (frameTimer == 4) {
                currentFrame = targetFrame;
                frameTimer = 0;
                world.walkerSprites[spriteSlot].setFrame(currentFrame);
            }
        }
    }

    public void update() {
        if (world.assets.distance(posX, posY, world.world.getPixelX(), world.world.getPixelY()) > 300) {
            tooFar = true;
        } else {
            tooFar = false;
        }
        if (!active || tooFar) {
            return;
        }
        int relDeg = world.assets.angleTo(posX, posY, world.world.getPixelX(), world.world.getPixelY());
        // Be a little random
        relDeg = world.assets.normalizeAngle(relDeg + world.randomInt(30) - 15);
        if (kind == 10) {
            if (relDeg >= 255) {
                targetFrame = 0;
            } else if (relDeg >= 225 && relDeg < 255) {
                targetFrame = 1;
            } else if (relDeg >= 195 && relDeg < 225) {
                targetFrame = 2;
            } else if (relDeg >= 165 && relDeg < 195) {
                targetFrame = 3;
            } else if (relDeg >= 135 && relDeg < 165) {
                targetFrame = 4;
            } else if (relDeg >= 105 && relDeg < 135) {
                targetFrame = 5;
            } else if (relDeg < 105) {
                targetFrame = 6;
            }
            updateFrame();
            if (relDeg <= 270 && relDeg >= 90) {
                fire(relDeg);
            }
        } else if (kind == 9) {
            if (relDeg >= 75 && relDeg < 105) {
                targetFrame = 0;
            } else if (relDeg >= 45 && relDeg < 75) {
                targetFrame = 1;
            } else if (relDeg >= 15 && relDeg < 45) {
                targetFrame = 2;
            } else if ((relDeg >= 0 && relDeg < 15) || relDeg >= 345) {
                targetFrame = 3;
            } else if (relDeg >= 315 && relDeg < 345) {
                targetFrame = 4;
            } else if (relDeg >= 285 && relDeg < 315) {
                targetFrame = 5;
            } else if (relDeg >= 255 && relDeg < 285) {
                targetFrame = 6;
            }
            updateFrame();
            if (relDeg >= 270 || relDeg <= 90) {
                fire(relDeg);
            }
        } else if (kind == 12) {
            if (relDeg <= 345 && relDeg >= 15) {
                if (relDeg >= 15 && relDeg < 45) {
                    targetFrame = 1;
                } else if (relDeg >= 45 && relDeg < 75) {
                    targetFrame = 2;
                } else if (relDeg >= 75 && relDeg < 105) {
                    targetFrame = 3;
                } else if (relDeg >= 105 && relDeg < 135) {
                    targetFrame = 4;
                } else if (relDeg >= 135 && relDeg < 165) {
                    targetFrame = 5;
                } else if (relDeg >= 165 && relDeg < 195) {
                    targetFrame = 6;
                }
            } else {
                targetFrame = 0;
            }
            updateFrame();
            if (relDeg >= 0 && relDeg <= 180) {
                fire(relDeg);
            }
        } else if (kind == 11) {
            if (relDeg >= 15 && relDeg <= 345) {
                if (relDeg <= 345 && relDeg > 315) {
                    targetFrame = 1;
                } else if (relDeg <= 315 && relDeg > 285) {
                    targetFrame = 2;
                } else if (relDeg <= 285 && relDeg > 255) {
                    targetFrame = 3;
                } else if (relDeg <= 255 && relDeg > 225) {
                    targetFrame = 4;
                } else if (relDeg <= 225 && relDeg > 195) {
                    targetFrame = 5;
                } else if (relDeg <= 195 && relDeg > 165) {
                    targetFrame = 6;
                }
            } else {
                targetFrame = 0;
            }
            updateFrame();
            if (relDeg >= 180 && relDeg <= 360) {
                fire(relDeg);
            }
        }
        if (bullet.state != 0) {
            bullet.update();
            bulletX = bullet.getTileX();
            bulletY = bullet.getTileY();
            world.pickupSprites[spriteIndex].visible = true;
            world.pickupSprites[spriteIndex].setFrame(bullet.explodeTimer);
            world.pickupSprites[spriteIndex].setPosition(bulletX, bulletY);
            if (bullet.state == 1 && world.heroSprite.contains(bulletX + 8, bulletY + 8)) {
                bullet.detonate(true);
            }
        } else {
            world.pickupSprites[spriteIndex].visible = false;
        }
    }

    public boolean isFiring() {
        if (active && !tooFar) {
            return true;
        } else {
            return false;
        }
    }

}
