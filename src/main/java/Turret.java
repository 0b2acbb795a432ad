/**
 * Runs one stationary gun that aims at and shoots the lander while the turret is active and within
 * 300 pixels. Each update takes the angle to the lander, adds jitter and maps it to one of seven
 * frames for the turret's kind (9 to 12, each with its own image and firing arc). updateFrame then
 * eases the sprite toward that frame, and fire launches when the angle is inside the arc. Last,
 * the update advances the single Missile and moves its sprite. takeHit counts damage down from the
 * stamina given to spawn.
 */
public class Turret {

    public int spriteSlot;
    public int kind;
    public int posX;
    public int posY;
    public int maxStamina;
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
    public int hitsLeft;

    public Turret(GameCanvas world, int spriteNum) {
        this.world = world;
        spriteSlot = spriteNum;
        // Missile sprites for turrets start at index 8, so slot 0 draws its shot with
        // missileSprites[8].
        spriteIndex = 3 + 5 + spriteSlot;
    }

    public void spawn(int x, int y, int kind, int stamina) {
        posX = x;
        posY = y;
        this.kind = kind;
        if (this.kind == 9) {
            world.turretSprites[spriteSlot].setImage(world.turretRightImage, 7);
        } else if (this.kind == 10) {
            world.turretSprites[spriteSlot].setImage(world.turretLeftImage, 7);
        } else if (this.kind == 12) {
            world.turretSprites[spriteSlot].setImage(world.turretDownImage, 7);
        } else if (this.kind == 11) {
            world.turretSprites[spriteSlot].setImage(world.turretUpImage, 7);
        }

        world.turretSprites[spriteSlot].setHitBox(0, 0, 16, 16);
        world.turretSprites[spriteSlot].setPosition(posX, posY);
        maxStamina = stamina;
        // reset reads maxStamina, so it must be set before this call.
        reset();
    }

    public void deactivate() {
        active = false;
        world.turretSprites[spriteSlot].visible = false;
        world.missileSprites[spriteIndex].visible = false;
    }

    public void reset() {
        // Remove any previous missile
        bullet = new Missile(world);

        // With the Missile replaced just above, any shot in flight is dropped; hitsLeft refills to
        // full stamina.
        active = true;
        world.turretSprites[spriteSlot].visible = true;
        hitsLeft = maxStamina;
    }

    public void fire(int targetAngle) {
        // One shot per turret at a time: only state 0 allows a new launch.
        if (bullet.state == 0) {
            // No current missile, fire
            if (Math.abs(posX - world.lander.screenX) < 80 &&
                Math.abs(posY - world.lander.screenY) < 96) {
                // The launch sound plays only when the turret is within 80 by 96 pixels of the
                // lander's screen position.
                world.playSound(1);
            }
            // The shot gets its own jitter of randomInt(30) - 15 on top of the one applied when
            // aiming; the launch point is the turret position shifted left 8 bits, so x 20 becomes
            // 5120.
            targetAngle = world.assets.normalizeAngle(targetAngle + world.randomInt(30) - 15);
            bullet.fire(posX << 8, posY << 8, 6 * world.assets.cos(targetAngle), 6 * world.assets.sin(targetAngle));
        }
    }

    public boolean takeHit() {
        hitsLeft--;
        // With stamina 3 the third hit destroys the turret; a stamina of 0 or less gets here on
        // the first hit.
        if (hitsLeft < 1) {
            world.playSound(3);
            active = false;
            world.turretSprites[spriteSlot].visible = false;
            world.missileSprites[spriteIndex].visible = false;
            if (world.trialMode) {
                world.tutorialEngine.onEvent(5);
            }
            // Award points
            world.score += 10;
            world.scoreDirty = true;
            return true;
        }
        return false;
    }

    public void updateFrame() {
        // frameTimer advances only while the target differs and is not cleared when they match
        // again, so the switch comes on the fourth differing tick, counted across interruptions.
        if (targetFrame != currentFrame) {
            frameTimer++;
            if (frameTimer == 4) {
                currentFrame = targetFrame;
                frameTimer = 0;
                world.turretSprites[spriteSlot].setFrame(currentFrame);
            }
        }
    }

    public void update() {
        if (world.assets.distance(posX, posY, world.lander.getPixelX(), world.lander.getPixelY()) > 300) {
            tooFar = true;
        } else {
            tooFar = false;
        }
        if (!active || tooFar) {
            return;
        }
        int relDeg = world.assets.angleTo(posX, posY, world.lander.getPixelX(), world.lander.getPixelY());
        // Be a little random
        relDeg = world.assets.normalizeAngle(relDeg + world.randomInt(30) - 15);
        // Bands are 30 degrees wide; relDeg 200, for example, falls in 195 to 225 and asks for
        // frame 2.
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
            // Angles from 105 up to 254 match no band and leave targetFrame as it was.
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
            // Angles from 195 up to 345 match no inner band, so targetFrame keeps its previous
            // value there.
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
            // Angles from 15 up to 165 match no inner band and leave targetFrame unchanged.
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
        // The missile only moves and is drawn while this turret is active and in range, because
        // update returns earlier otherwise.
        if (bullet.state != 0) {
            bullet.update();
            bulletX = bullet.getPixelX();
            bulletY = bullet.getPixelY();
            world.missileSprites[spriteIndex].visible = true;
            world.missileSprites[spriteIndex].setFrame(bullet.explodeTimer);
            world.missileSprites[spriteIndex].setPosition(bulletX, bulletY);
            // The hit test uses the missile's centre, 8 pixels in from its corner, and only while
            // state is 1.
            if (bullet.state == 1 && world.landerSprite.contains(bulletX + 8, bulletY + 8)) {
                bullet.detonate(true);
            }
        } else {
            world.missileSprites[spriteIndex].visible = false;
        }
    }

    public boolean isInRange() {
        if (active && !tooFar) {
            return true;
        } else {
            return false;
        }
    }

}
