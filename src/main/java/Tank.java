public class Tank {

    public static final int PROBE_ANGLES[] = {0, 77, 137, 223, 283};

    public static final int PROBE_SCALES[] = {7, 4, 8, 8, 4};

    public static final int HEADING_ANGLES[] = {
            0, 18, 36, 54, 72, 90, 108, 126, 144, 162, 180, 198, 216, 234, 252,
            270, 288, 306, 324, 342
    };
    static final int HEADING_RADIUS = 160; 
    public GameCanvas game;

    public boolean active;

    public boolean boosting;

    public int heading;

    public boolean pulsing;

    public int selectionIndex;

    public int posX;

    public int posY;

    public int velX;

    public int velY;

    public int maxPower; 

    public int powerLevel;

    public int screenX;

    public int screenY;

    public int lastTerrain;

    public int safeX;

    public int safeY;

    public boolean pendingReward;

    public Tank(GameCanvas game) {
        this.game = game;
        this.missiles = new Missile[3];

        this.dirX = new int[20];
        this.dirY = new int[20];

        this.dirX[0] = 0;
        this.dirY[0] = -HEADING_RADIUS;

        this.dirX[1] = HEADING_RADIUS * Assets.cos(72) >> 7;
        this.dirY[1] = -HEADING_RADIUS * Assets.sin(72) >> 7;

        this.dirX[2] = HEADING_RADIUS * Assets.cos(54) >> 7;
        this.dirY[2] = -HEADING_RADIUS * Assets.sin(54) >> 7;

        this.dirX[3] = HEADING_RADIUS * Assets.cos(36) >> 7;
        this.dirY[3] = -HEADING_RADIUS * Assets.sin(36) >> 7;

        this.dirX[4] = HEADING_RADIUS * Assets.cos(18) >> 7;
        this.dirY[4] = -HEADING_RADIUS * Assets.sin(18) >> 7;

        this.dirX[5] = HEADING_RADIUS;
        this.dirY[5] = 0;

        this.dirX[6] = HEADING_RADIUS * Assets.cos(18) >> 7;
        this.dirY[6] = HEADING_RADIUS * Assets.sin(18) >> 7;

        this.dirX[7] = HEADING_RADIUS * Assets.cos(36) >> 7;
        this.dirY[7] = HEADING_RADIUS * Assets.sin(36) >> 7;

        this.dirX[8] = HEADING_RADIUS * Assets.cos(54) >> 7;
        this.dirY[8] = HEADING_RADIUS * Assets.sin(54) >> 7;

        this.dirX[9] = HEADING_RADIUS * Assets.cos(72) >> 7;
        this.dirY[9] = HEADING_RADIUS * Assets.sin(72) >> 7;

        this.dirX[10] = 0;
        this.dirY[10] = HEADING_RADIUS;

        this.dirX[11] = -HEADING_RADIUS * Assets.sin(18) >> 7;
        this.dirY[11] = HEADING_RADIUS * Assets.cos(18) >> 7;

        this.dirX[12] = -HEADING_RADIUS * Assets.sin(36) >> 7;
        this.dirY[12] = HEADING_RADIUS * Assets.cos(36) >> 7;

        this.dirX[13] = -HEADING_RADIUS * Assets.sin(54) >> 7;
        this.dirY[13] = HEADING_RADIUS * Assets.cos(54) >> 7;

        this.dirX[14] = -HEADING_RADIUS * Assets.sin(72) >> 7;
        this.dirY[14] = HEADING_RADIUS * Assets.cos(72) >> 7;

        this.dirX[15] = -HEADING_RADIUS;
        this.dirY[15] = 0;

        this.dirX[16] = -HEADING_RADIUS * Assets.cos(18) >> 7;
        this.dirY[16] = -HEADING_RADIUS * Assets.sin(18) >> 7;

        this.dirX[17] = -HEADING_RADIUS * Assets.cos(36) >> 7;
        this.dirY[17] = -HEADING_RADIUS * Assets.sin(36) >> 7;

        this.dirX[18] = -HEADING_RADIUS * Assets.cos(54) >> 7;
        this.dirY[18] = -HEADING_RADIUS * Assets.sin(54) >> 7;

        this.dirX[19] = -HEADING_RADIUS * Assets.cos(72) >> 7;
        this.dirY[19] = -HEADING_RADIUS * Assets.sin(72) >> 7;

        for (int i = 0; i < 3; i++) {
            this.missiles[i] = new Missile(game);
        }

        this.probes = new int[Tank.PROBE_ANGLES.length][2];
        this.particles = new Particle[8];

        for (int i = 0; i < 8; i++) {
            this.particles[i] = new Particle(game, this.game.projectileAltImage);
        }
    }

    public void fire(int type) {
        int targetHeading;
        int spawnY;
        int spawnX;
        int tempX;
        int tempY;

        for (int i = 0; i < 4; i++) {
            if (this.particles[i].state == 0) {
                targetHeading = this.game.assets.angleTo(0, 0, -(this.dirX[this.heading] << 1), -(this.dirY[this.heading] << 1));
                spawnX = 1024 + (this.posX);
                spawnY = 1024 + (this.posY);

                tempX = (this.game.assets.cos(targetHeading) << 2);
                tempY = (this.game.assets.sin(targetHeading) << 2);

                this.particles[i + 0].launch(spawnX + (this.game.assets.cos(this.game.assets.normalizeAngle(targetHeading - 90)) << 3), spawnY + (this.game.assets.sin(this.game.assets.normalizeAngle(targetHeading - 90)) << 3), tempX, tempY);

                this.particles[i + 4].launch(spawnX + (this.game.assets.cos(this.game.assets.normalizeAngle(targetHeading + 90)) << 3), spawnY + (this.game.assets.sin(this.game.assets.normalizeAngle(targetHeading + 90)) << 3), tempX, tempY);
                return;
            }
        }
    }

    public void nudge(int amountX, int amountY) {
        this.velX += amountX;
        this.velY += amountY;
    }

    public void reset() {
        this.posX = this.game.exitX << 12;
        this.posY = this.game.exitY << 12;

        this.maxPower = 1000;
        this.powerLevel = this.game.maxStep;

        this.active = true;
        this.heading = 0;
        this.velX = 0;
        this.velY = 0;
        this.cargo = 0;
        this.lastTerrain = -1;
        this.reloadTime = Tank.RELOAD_TIME;

        this.formation = false;
        this.moving = false;
        this.boosting = false;

        this.safeX = this.game.exitX << 12;
        this.safeY = this.game.exitY << 12;

        this.pendingReward = false;

        for (int i = 0; i < 3; i++) {
            this.missiles[i].state = 0;
            this.missiles[i].explodeTimer = 0;

            this.game.pickupSprites[i].setFrame(0);
            this.game.pickupSprites[i].visible = false;
        }
    }

    public void launchMissiles() {
        int i;
        ++this.frameCount;

        if (this.frameCount < 5) {
            return;
        }

        this.frameCount = 0;

        if (!this.formation) {
            for (i = 0; i < 3; i++) {
                if (this.missiles[i].state == 0) {
                    this.game.playSound(0);
                    this.missiles[i].fire(this.posX, this.posY, this.dirX[this.heading] << 3, this.dirY[this.heading] << 3);
                    return;
                }
            }

            return;
        }

        if (this.missiles[0].state == 0 && this.missiles[1].state == 0 && this.missiles[2].state == 0) {
            this.game.playSound(0);
            this.missiles[0].fire(this.posX, this.posY, this.dirX[this.wrapIndex(this.heading - 1)] << 3, this.dirY[this.wrapIndex(this.heading - 1)] << 3);
            this.missiles[1].fire(this.posX, this.posY, this.dirX[this.heading] << 3, this.dirY[this.heading] << 3);
            this.missiles[2].fire(this.posX, this.posY, this.dirX[this.wrapIndex(this.heading + 1)] << 3, this.dirY[this.wrapIndex(this.heading + 1)] << 3);
        }
    }

    public int wrapIndex(int value) {
        if (value == -1) {
            return 19;
        }

        return value == 20 ? 0 : value;
    }

    public void takeDamage(int amount) {
        this.maxPower -= amount;
        this.game.hudLeftDirty = true;

        if (this.maxPower < 1) {
            this.game.playSound(3);
            this.game.enterTransition();
            this.active = false;
            this.game.heroSprite.setFrame(0);
            this.game.heroSprite.visible = false;

            for (int i = 0; i < 3; i++) {
                this.missiles[i].fire(this.posX + (this.game.assets.cos(360 * i / 3) << 4), this.posY + (this.game.assets.sin(360 * i / 3) << 4), 0, 0);
                this.missiles[i].detonate(false);
            }

            return;
        }
    }

    public void bounce(int direction) {
        int velHeading;
        if (!this.moving) {
            this.velX = -this.velX;
            this.velY = -this.velY;
            this.posX = this.safeX + this.velX;
            this.posY = this.safeY + this.velY;
        }

        if (direction == 0) {
            velHeading = 9;
            this.velX += this.dirX[velHeading];
            this.velY += this.dirY[velHeading];
        } else {
            velHeading = 0;
            this.velX += this.dirX[velHeading];
            this.velY += this.dirY[velHeading];
        }

        this.takeDamage(1);
        this.moving = true;
    }

    public boolean addPowerUp(int deltaPower) {
        if (this.cargo + deltaPower < 5) {
            this.cargo += deltaPower;
            this.selectionIndex = this.cargo;

            this.game.coinSprite.setPosition(this.getPixelX(), this.getPixelY() - 18);
            this.game.coinSprite.visible = true;
            this.game.coinSprite.setFrame(this.selectionIndex);

            this.cooldown = 20;
            ++this.game.barrelsDestroyed;

            if (this.game.trialMode) {
                this.game.tutorialEngine.onKey(3);
            }

            return true;
        }

        this.selectionIndex = 5;

        this.game.coinSprite.setPosition(this.getPixelX(), this.getPixelY() - 18);
        this.game.coinSprite.visible = true;
        this.game.coinSprite.setFrame(this.selectionIndex);

        this.cooldown = 20;
        return false;
    }

    public void addFuel(int amount) {
        this.game.world.maxPower += amount;

        if (this.game.world.maxPower > 1000) {
            this.game.world.maxPower = 1000;
        }

        this.game.hudLeftDirty = true;
    }

    public void addAmmo(int deltaAmmo) {
        this.game.world.powerLevel += deltaAmmo;

        if (this.game.world.powerLevel > this.game.maxStep) {
            this.game.world.powerLevel = this.game.maxStep;
        }

        this.game.hudRightDirty = true;
    }

    public int getPixelX() {
        return posX >> 8;
    }

    public int getPixelY() {
        return this.posY >> 8;
    }

    public void nextWeapon() {
        ++this.stepTimer;

        if (this.stepTimer < 1) {
            return;
        }

        if (this.game.trialMode) {
            this.game.tutorialEngine.onKey(2);
        }

        this.stepTimer = 0;
        ++this.heading;
        if (this.heading == 20) {
            this.heading = 0;
        }

        this.game.heroSprite.setFrame(this.heading);
    }

    public void prevWeapon() {
        ++this.stepTimer;

        if (this.stepTimer < 1) {
            return;
        }

        if (this.game.trialMode) {
            this.game.tutorialEngine.onKey(2);
        }

        this.stepTimer = 0;
        --this.heading;
        if (this.heading == -1) {
            this.heading = 19;
        }

        this.game.heroSprite.setFrame(this.heading);
    }

    public void fireWeapon(int type) {
        if (this.boosting) {
            if (type == 2) {
                return;
            }
        }

        if (this.powerLevel < 1) {
            return;
        }

        this.fire(type);

        --this.powerLevel;
        this.game.hudRightDirty = true;

        this.fired = true;

        if (type == 2) {
            this.nudge(-this.dirX[this.heading], -this.dirY[this.heading]);
        } else {
            this.nudge(this.dirX[this.heading], this.dirY[this.heading]);
        }

        if (this.game.trialMode && !this.boosting) {
            this.game.tutorialEngine.onKey(1);
        }
    }

    public boolean enterPad(int row) {
        // Landing is only allowed while pointing roughly upward
        if (this.heading != 0 && this.heading != 1 && this.heading != 19) {
            this.boosting = false;
            return false;
        }

        this.heading = 0;
        this.game.heroSprite.setFrame(this.heading);
        this.velX = 0;
        this.velY = 0;
        this.boosting = true;
        this.posY = row << 12;
        this.posY -= 2048;

        if (this.game.trialMode) {
            this.game.tutorialEngine.onKey(0);
        }

        if (this.cooldown < 1) {
            if (this.cargo > 0) {
                --this.cargo;

                this.game.playSound(6);

                this.selectionIndex = this.cargo + 1;

                this.cooldown = 20;
                this.game.score += 5;
                this.game.scoreDirty = true;

                this.game.coinSprite.visible = true;
                this.game.coinSprite.setFrame(this.selectionIndex);

                this.addFuel(50);
                this.addAmmo(20);

                if (this.cargo == 0 && this.game.barrelsDestroyed == this.game.barrelCount) {
                    this.game.beginFadeOut();
                }

                this.pendingReward = true;
            } else if (this.pendingReward) {
                this.selectionIndex = 0;
                this.cooldown = 20;

                this.game.coinSprite.visible = true;
                this.game.coinSprite.setFrame(this.selectionIndex);

                this.pendingReward = false;
            }
        }

        if (this.powerLevel < 1) {
            this.takeDamage(10);
        }

        return true;
    }

    public void moveAndCollide() {
        int pixelX = this.getPixelX() + 8;
        int pixelY = this.getPixelY() + 8;
        boolean blocked = false;
        int probeCount = this.probes.length;

        while (--probeCount >= 0) {
            int angle = this.game.assets.normalizeAngle(HEADING_ANGLES[this.heading] + PROBE_ANGLES[probeCount]);
            
            this.probes[probeCount][0] = pixelX + (this.game.assets.cos(angle) * PROBE_SCALES[probeCount] >> 7);
            this.probes[probeCount][1] = pixelY + (this.game.assets.sin(angle) * PROBE_SCALES[probeCount] >> 7);

            int tileX = this.probes[probeCount][0] >> 4;
            int tileY = this.probes[probeCount][1] >> 4;
            byte tileType = this.game.tileAt(tileX, tileY);

            if (!this.game.canMove(tileType, this.probes[probeCount][0] & 15, this.probes[probeCount][1] & 15)) {
                int idx = this.game.plantCount;

                while (--idx >= 0) {
                    if (this.game.drillSprites[idx][0].contains(this.probes[probeCount][0], this.probes[probeCount][1])) {
                        this.bounce(0);
                        blocked = true;
                    }

                    if (this.game.drillSprites[idx][1].contains(this.probes[probeCount][0], this.probes[probeCount][1])) {
                        this.bounce(1);
                        blocked = true;
                    }
                }

                continue;
            }

            // Tiles 29 and 30 are landing pads
            if ((tileType == 29 || tileType == 30) && this.enterPad(tileY)) {
                this.safeX = this.posX;
                this.safeY = this.posY;
                this.moving = false;
                return;
            }

            if (!this.moving && this.game.ready) {
            }

            angle = this.game.assets.normalizeAngle(angle + 180);
            this.posX += this.game.assets.cos(angle) << 2;
            this.posY += this.game.assets.sin(angle) << 2;
            this.velX = 0;
            this.velY = 0;
            this.moving = true;

            if (this.powerLevel > 0) {
                this.takeDamage(this.game.selectionIndex);
            } else {
                this.takeDamage(this.game.selectionIndex << 2);
            }

            return;
        }

        if (!blocked) {
            this.safeX = this.posX;
            this.safeY = this.posY;
            this.moving = false;
            this.boosting = false;
        }
    }

    public void decayVelocity() {
        if (this.velX > 0) {
            this.velX -= 30;
            if (this.velX < 0) {
                this.velX = 0;
            }
        } else {
            this.velX += 30;
            if (this.velX > 0) {
                this.velX = 0;
            }
        }

        if (this.velY > 0) {
            this.velY -= 30;
            if (this.velY < 0) {
                this.velY = 0;
            }
        } else {
            this.velY += 30;
            if (this.velY > 0) {
                this.velY = 0;
            }
        }
    }

    public void clampBounds() {
        if (this.posX < 2304) {
            this.posX = 2304;
            this.velX = -this.velX;
        }

        if (this.posY < 2304) {
            this.posY = 2304;
            this.velY = -this.velY;
        }

        if (this.posX > (50 - 1 << 12) - 8) {
            this.posX = (50 - 1 << 12) - 8;
            this.velX = -this.velX;
        }

        if (this.posY > (50 - 1 << 12) - 8) {
            this.posY = (50 - 1 << 12) - 8;
            this.velY = -this.velY;
        }
    }

    public int speed() {
        return Math.abs(this.velX) + Math.abs(this.velY);
    }

    public void animate() {
        if (this.pulsing) {
            this.game.exitSprite.visible = true;
            this.game.exitSprite.setFrame(this.animFrame);
            ++this.animTick;
            if (this.animTick > 1) {
                ++this.animFrame;
                if (this.animFrame == 14) {
                    this.animFrame = 9;
                }

                this.animTick = 0;
            }

            this.game.exitSprite.setPosition(this.screenX - 19, this.screenY + 8);
        } else {
            this.game.exitSprite.visible = false;
            this.animFrame = 0;
        }
    }

    public void update() {
        int tileX;
        int tileY;
        int g;
        if (this.active) {
            if (this.delayTimer > 0) {
                --this.delayTimer;
            }

            tileX = this.speed();
            if (tileX > 1250) {
                this.velX = this.velX * (80000 / tileX) >> 6;
                this.velY = this.velY * (80000 / tileX) >> 6;
            }

            this.posX += this.velX;
            this.posY += this.velY;

            if (!this.boosting) {
                if (this.powerLevel > 0) {
                    if (!this.pulsing) {
                        this.velY += this.game.reserved;
                    }
                } else {
                    this.velY += 500;
                }

                this.decayVelocity();
                this.clampBounds();
                tileY = this.game.mapLoader.nearestNode(this.posX >> 12, this.posY >> 12, this.lastTerrain);
                if (tileY != this.lastTerrain) {
                    this.lastTerrain = tileY;

                    if (this.game.trialMode) {
                        this.game.tutorialEngine.onKeyState(4, this.lastTerrain);
                    }
                }
            }

            this.moveAndCollide();

            this.screenX = this.getPixelX();
            this.screenY = this.getPixelY();

            this.game.heroSprite.setPosition(this.screenX, this.screenY);

            if (this.cooldown > 0) {
                --this.cooldown;

                this.game.coinSprite.setPosition(this.screenX, this.screenY - 17);

                if (this.cooldown == 0) {
                    this.game.coinSprite.visible = false;
                }
            }

            if (this.flashTimer > 0) {
                --this.flashTimer;
            }
        }
        tileY = 3;
        while (--tileY
                >= 0
                ) {
            if (this.missiles[tileY].state == 0) {
                this.game.pickupSprites[tileY].visible = false;
            } else {
                this.missiles[tileY].update();
                int ax = this.missiles[tileY].getTileX();
                int ay = this.missiles[tileY].getTileY();

                this.game.pickupSprites[tileY].visible = true;
                this.game.pickupSprites[tileY].setFrame(this.missiles[tileY].explodeTimer);
                this.game.pickupSprites[tileY].setPosition(ax, ay);

                if (this.missiles[tileY].state == 1) {
                    g = 0;

                    while (g < this.game.turretCount) {
                        if (this.game.turretArray[g].isFiring() && this.game.walkerSprites[g].contains(ax + 8, ay + 8)) {
                            this.game.turretArray[g].tickLifetime();
                            this.missiles[tileY].detonate(false);
                        }

                        ++g;
                    }

                    g = this.game.apcCount;

                    while (--g >= 0) {
                        if (this.game.apcArray[g].alive && this.game.apcSprites[g].contains(ax + 8, ay + 8)) {
                            this.game.apcArray[g].expire();
                            this.missiles[tileY].detonate(false);
                        }
                    }

                    g = this.game.mineCount;

                    while (--g >= 0) {
                        if (this.game.mineSprites[g].contains(ax + 8, ay + 8)) {
                            this.game.playSound(7);
                            this.missiles[tileY].detonate(false);
                            this.game.toggleGroup(g);

                            if (this.game.trialMode) {
                                this.game.tutorialEngine.onKey(7);
                            }
                        }
                    }

                    g = this.game.plantCount;

                    while (--g >= 0) {
                        if (this.game.plantArray[g].isInRange()) {
                            if (this.game.drillSprites[g][0].contains(ax + 8, ay + 8)) {
                                this.missiles[tileY].detonate(false);
                            }

                            if (this.game.drillSprites[g][1].contains(ax + 8, ay + 8)) {
                                this.missiles[tileY].detonate(false);
                            }
                        }
                    }
                }
            }
        }

        tileY = 8;

        while (--tileY
                >= 0
                ) {
            if (this.particles[tileY].state != 0) {
                this.particles[tileY].update();
            }
        }
    }
    static final int RELOAD_TIME = 40; 
    public int[][] probes;
    public int stepTimer;
    public int frameCount;
    public int cooldown;
    public int delayTimer;
    public boolean moving;
    public int flashTimer;
    public Missile[] missiles;
    public boolean formation;
    public int[] dirX;
    public int[] dirY;
    public Particle[] particles;
    public boolean fired;
    public int cargo;
    public int reloadTime;
    public int animFrame;
    public int animTick;
}
