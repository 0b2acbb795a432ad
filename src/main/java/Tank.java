/**
 * Simulates the player's craft: fixed-point position and velocity, 20 headings, thrust that spends
 * power, damage that drains fuel, and cargo pickup and unloading on pad tiles, plus its three
 * missiles and eight exhaust particles. update applies a speed cap and velocity, then gravity,
 * friction and map bounds while airborne. moveAndCollide then probes five points around the centre
 * against tiles and plant sprites and either lands, pushes back or records a safe position.
 * Missiles are then advanced and tested against turrets, drones, switches and plants, and live
 * particles are stepped. Much of the work is writing the shared GameCanvas's sprites, counters,
 * tutorial events and HUD dirty flags directly.
 */
public class Tank {

    /**
     * Angle offsets, added to the heading's angle, for the five probes moveAndCollide places
     * around the craft; the matching PROBE_SCALES entry sets how far out each probe sits.
     */
    public static final int PROBE_ANGLES[] = {0, 77, 137, 223, 283};

    public static final int PROBE_SCALES[] = {7, 4, 8, 8, 4};

    /**
     * Angle of each of the 20 headings in 18-degree steps; entry i is 18 * i.
     */
    public static final int HEADING_ANGLES[] = {
            0, 18, 36, 54, 72, 90, 108, 126, 144, 162, 180, 198, 216, 234, 252,
            270, 288, 306, 324, 342
    };
    /**
     * Length of each dirX/dirY vector, in 1/256-pixel units per update.
     */
    static final int HEADING_RADIUS = 160; 
    public GameCanvas game;

    public boolean active;

    public boolean landed;

    /**
     * Index 0..19 into dirX, dirY and HEADING_ANGLES, and also the lander sprite's frame.
     */
    public int heading;

    public boolean beaming;

    public int noticeFrame;

    /**
     * Position in 1/256-pixel units; a 16-pixel tile spans 4096, so posX >> 12 is the tile column.
     */
    public int posX;

    public int posY;

    public int velX;

    public int velY;

    /**
     * Also serves as the craft's life: takeDamage subtracts from it and the craft is destroyed
     * below 1.
     */
    public int fuel; 

    /**
     * Spent one unit per thrust; at 0 gravity becomes a fixed 500 and wall hits cost four times as
     * much.
     */
    public int power;

    public int screenX;

    public int screenY;

    /**
     * Reset to -1 and handed back to nearestNode on each airborne update.
     */
    public int lastNode;

    /**
     * Last position where a collision pass hit nothing; bounce restarts from it.
     */
    public int safeX;

    public int safeY;

    /**
     * Set when a unit is unloaded, so that enterPad later shows notice frame 0 once.
     */
    public boolean pendingReward;

    public Tank(GameCanvas game) {
        this.game = game;
        this.missiles = new Missile[3];

        // dirX/dirY hold one vector per heading, tracing a circle clockwise in 18-degree steps:
        // index 0 points up (negative y), 5 right, 10 down and 15 left.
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

        // From 11 to 14 the angle is measured past straight down, so sin and cos swap roles: index
        // 11 lies 18 degrees clockwise from down, slightly to the left.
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

        // One [x, y] pixel point per probe, rewritten by moveAndCollide on every call.
        this.probes = new int[Tank.PROBE_ANGLES.length][2];
        this.particles = new Particle[8];

        // All particles share the exhaust image; emitExhaust launches slots i and i + 4 as a pair.
        for (int i = 0; i < 8; i++) {
            this.particles[i] = new Particle(game, this.game.exhaustImage);
        }
    }

    public void emitExhaust(int type) {
        int targetHeading;
        int spawnY;
        int spawnX;
        int tempX;
        int tempY;

        // Only slot i is checked for being idle; its partner i + 4 is relaunched with it, and if
        // none of slots 0 to 3 is idle nothing is emitted.
        for (int i = 0; i < 4; i++) {
            if (this.particles[i].state == 0) {
                // Angle of the vector opposite the heading, the direction the exhaust travels.
                targetHeading = this.game.assets.angleTo(0, 0, -(this.dirX[this.heading] << 1), -(this.dirY[this.heading] << 1));
                // 1024 is 4 pixels at this scale, added on both axes before the sideways offset.
                spawnX = 1024 + (this.posX);
                spawnY = 1024 + (this.posY);

                // Both particles get the same velocity along the exhaust direction; their start
                // points are offset 90 degrees to either side of it.
                tempX = (this.game.assets.cos(targetHeading) << 2);
                tempY = (this.game.assets.sin(targetHeading) << 2);

                this.particles[i].launch(spawnX + (this.game.assets.cos(this.game.assets.normalizeAngle(targetHeading - 90)) << 3), spawnY + (this.game.assets.sin(this.game.assets.normalizeAngle(targetHeading - 90)) << 3), tempX, tempY);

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
        // startX and startY are tile coordinates: << 12 is 16 pixels per tile times 256 units per
        // pixel.
        this.posX = this.game.startX << 12;
        this.posY = this.game.startY << 12;

        this.fuel = 1000;
        this.power = this.game.maxPower;

        this.active = true;
        this.heading = 0;
        this.velX = 0;
        this.velY = 0;
        this.cargo = 0;
        this.lastNode = -1;
        this.beamLength = Tank.BEAM_LENGTH;

        this.tripleShot = false;
        this.moving = false;
        this.landed = false;

        // The start point is the first safe position that bounce can fall back to.
        this.safeX = this.game.startX << 12;
        this.safeY = this.game.startY << 12;

        this.pendingReward = false;

        // Clearing missiles and their sprites stops any shot from the previous life from flying on
        // or exploding.
        for (int i = 0; i < 3; i++) {
            this.missiles[i].state = 0;
            this.missiles[i].explodeTimer = 0;

            this.game.missileSprites[i].setFrame(0);
            this.game.missileSprites[i].visible = false;
        }
    }

    public void shoot() {
        int i;
        // Rate limit: the counter must reach 5, so at most one volley every fifth call, and it
        // resets even when no missile is free.
        ++this.frameCount;

        if (this.frameCount < 5) {
            return;
        }

        this.frameCount = 0;

        if (!this.tripleShot) {
            // A single shot uses the first idle missile, with eight times the heading vector as
            // velocity.
            for (i = 0; i < 3; i++) {
                if (this.missiles[i].state == 0) {
                    this.game.playSound(0);
                    this.missiles[i].fire(this.posX, this.posY, this.dirX[this.heading] << 3, this.dirY[this.heading] << 3);
                    return;
                }
            }

            return;
        }

        // A triple shot needs all three missiles idle and fans them across heading - 1, heading
        // and heading + 1; heading 0, for example, fires along 19, 0 and 1.
        if (this.missiles[0].state == 0 && this.missiles[1].state == 0 && this.missiles[2].state == 0) {
            this.game.playSound(0);
            this.missiles[0].fire(this.posX, this.posY, this.dirX[this.wrapIndex(this.heading - 1)] << 3, this.dirY[this.wrapIndex(this.heading - 1)] << 3);
            this.missiles[1].fire(this.posX, this.posY, this.dirX[this.heading] << 3, this.dirY[this.heading] << 3);
            this.missiles[2].fire(this.posX, this.posY, this.dirX[this.wrapIndex(this.heading + 1)] << 3, this.dirY[this.wrapIndex(this.heading + 1)] << 3);
        }
    }

    /**
     * Wraps a heading one step out of range: -1 gives 19 and 20 gives 0, and other values pass
     * through unchanged, so it only suits neighbours of a valid heading.
     */
    public int wrapIndex(int value) {
        if (value == -1) {
            return 19;
        }

        return value == 20 ? 0 : value;
    }

    public void takeDamage(int amount) {
        this.fuel -= amount;
        this.game.hudLeftDirty = true;

        // On destruction the craft is disabled and hidden, and the three missiles become a death
        // blast: they are placed at 0, 120 and 240 degrees around the craft with no velocity and
        // detonated at once, replacing any shots in flight.
        if (this.fuel < 1) {
            this.game.playSound(3);
            this.game.enterTransition();
            this.active = false;
            this.game.landerSprite.setFrame(0);
            this.game.landerSprite.visible = false;

            for (int i = 0; i < 3; i++) {
                this.missiles[i].fire(this.posX + (this.game.assets.cos(360 * i / 3) << 4), this.posY + (this.game.assets.sin(360 * i / 3) << 4), 0, 0);
                this.missiles[i].detonate(false);
            }

            return;
        }
    }

    /**
     * Pushes the craft off a plant. Only when not already moving does it reverse velocity and
     * restart from the last safe position plus that reversed step, so later calls in the same
     * collision pass add only the kick. Direction 0 adds the heading-9 vector (162 degrees, just
     * short of straight down); any other value adds the straight-up vector. Each call costs 1
     * fuel.
     */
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

    public boolean addCargo(int places) {
        // Capacity is 4: a load is accepted only while cargo + places stays below 5. On success
        // the notice 18 pixels above the craft shows the new count for 20 updates, and
        // cowsCollected rises by one whatever places is. When full, notice frame 5 is shown and
        // false is returned with cargo unchanged.
        if (this.cargo + places < 5) {
            this.cargo += places;
            this.noticeFrame = this.cargo;

            this.game.noticeSprite.setPosition(this.getPixelX(), this.getPixelY() - 18);
            this.game.noticeSprite.visible = true;
            this.game.noticeSprite.setFrame(this.noticeFrame);

            this.noticeTimer = 20;
            ++this.game.cowsCollected;

            if (this.game.trialMode) {
                this.game.tutorialEngine.onEvent(3);
            }

            return true;
        }

        this.noticeFrame = 5;

        this.game.noticeSprite.setPosition(this.getPixelX(), this.getPixelY() - 18);
        this.game.noticeSprite.visible = true;
        this.game.noticeSprite.setFrame(this.noticeFrame);

        this.noticeTimer = 20;
        return false;
    }

    /**
     * Tops up the fuel of the tank held in game.lander, capped at 1000, the amount reset starts
     * with, and marks the left HUD for redraw.
     */
    public void addFuel(int amount) {
        this.game.lander.fuel += amount;

        if (this.game.lander.fuel > 1000) {
            this.game.lander.fuel = 1000;
        }

        this.game.hudLeftDirty = true;
    }

    /**
     * Same for power on game.lander, capped at game.maxPower, marking the right HUD.
     */
    public void addPower(int amount) {
        this.game.lander.power += amount;

        if (this.game.lander.power > this.game.maxPower) {
            this.game.lander.power = this.game.maxPower;
        }

        this.game.hudRightDirty = true;
    }

    public int getPixelX() {
        return posX >> 8;
    }

    public int getPixelY() {
        return this.posY >> 8;
    }

    public void turnRight() {
        ++this.stepTimer;

        if (this.stepTimer < 1) {
            return;
        }

        if (this.game.trialMode) {
            this.game.tutorialEngine.onEvent(2);
        }

        this.stepTimer = 0;
        // Heading wraps within 0..19, and the sprite frame follows it.
        ++this.heading;
        if (this.heading == 20) {
            this.heading = 0;
        }

        this.game.landerSprite.setFrame(this.heading);
    }

    public void turnLeft() {
        ++this.stepTimer;

        if (this.stepTimer < 1) {
            return;
        }

        if (this.game.trialMode) {
            this.game.tutorialEngine.onEvent(2);
        }

        this.stepTimer = 0;
        // Mirror of turnRight: heading counts down and wraps from -1 to 19.
        --this.heading;
        if (this.heading == -1) {
            this.heading = 19;
        }

        this.game.landerSprite.setFrame(this.heading);
    }

    /**
     * Type 2 thrusts backward, against the heading, and is refused while landed; any other type
     * pushes along the heading. Each accepted thrust spends one power and emits an exhaust pair,
     * and with no power nothing happens.
     */
    public void thrust(int type) {
        if (this.landed) {
            if (type == 2) {
                return;
            }
        }

        if (this.power < 1) {
            return;
        }

        this.emitExhaust(type);

        --this.power;
        this.game.hudRightDirty = true;

        this.tookOff = true;

        if (type == 2) {
            this.nudge(-this.dirX[this.heading], -this.dirY[this.heading]);
        } else {
            this.nudge(this.dirX[this.heading], this.dirY[this.heading]);
        }

        if (this.game.trialMode && !this.landed) {
            this.game.tutorialEngine.onEvent(1);
        }
    }

    public boolean enterPad(int row) {
        // Landing is only allowed while pointing roughly upward
        if (this.heading != 0 && this.heading != 1 && this.heading != 19) {
            this.landed = false;
            return false;
        }

        // Snaps the heading to straight up and parks the craft: row << 12 is the top of the pad
        // tile in 1/256-pixel units, and 2048 lifts the craft 8 pixels above it.
        this.heading = 0;
        this.game.landerSprite.setFrame(this.heading);
        this.velX = 0;
        this.velY = 0;
        this.landed = true;
        this.posY = row << 12;
        this.posY -= 2048;

        if (this.game.trialMode) {
            this.game.tutorialEngine.onEvent(0);
        }

        // Unloading is paced by the notice timer: one unit per 20 updates while on the pad, each
        // worth 5 score, 50 fuel and 20 power. The notice shows the count from before the drop,
        // cargo + 1 after decrementing.
        if (this.noticeTimer < 1) {
            if (this.cargo > 0) {
                --this.cargo;

                this.game.playSound(6);

                this.noticeFrame = this.cargo + 1;

                this.noticeTimer = 20;
                this.game.score += 5;
                this.game.scoreDirty = true;

                this.game.noticeSprite.visible = true;
                this.game.noticeSprite.setFrame(this.noticeFrame);

                this.addFuel(50);
                this.addPower(20);

                if (this.cargo == 0 && this.game.cowsCollected == this.game.cowCount) {
                    this.game.beginFadeOut();
                }

                this.pendingReward = true;
            } else if (this.pendingReward) {
                this.noticeFrame = 0;
                this.noticeTimer = 20;

                this.game.noticeSprite.visible = true;
                this.game.noticeSprite.setFrame(this.noticeFrame);

                this.pendingReward = false;
            }
        }

        // Resting on a pad with no power costs 10 fuel on every call.
        if (this.power < 1) {
            this.takeDamage(10);
        }

        return true;
    }

    public void moveAndCollide() {
        // Probes are measured from a point 8 pixels right of and below the sprite position.
        int pixelX = this.getPixelX() + 8;
        int pixelY = this.getPixelY() + 8;
        boolean blocked = false;
        int probeCount = this.probes.length;

        // Probes are checked from last to first; the first one that reaches a pad or a wall ends
        // the pass.
        while (--probeCount >= 0) {
            int angle = this.game.assets.normalizeAngle(HEADING_ANGLES[this.heading] + PROBE_ANGLES[probeCount]);
            
            this.probes[probeCount][0] = pixelX + (this.game.assets.cos(angle) * PROBE_SCALES[probeCount] >> 7);
            this.probes[probeCount][1] = pixelY + (this.game.assets.sin(angle) * PROBE_SCALES[probeCount] >> 7);

            // Tiles are 16 pixels: >> 4 gives the tile index and & 15 the offset inside it, which
            // canMove also receives.
            int tileX = this.probes[probeCount][0] >> 4;
            int tileY = this.probes[probeCount][1] >> 4;
            byte tileType = this.game.tileAt(tileX, tileY);

            // When canMove is false for this probe, the probe is only tested against both halves
            // of every plant pair; a hit calls bounce and marks the pass blocked, and checking
            // moves on to the next probe.
            if (!this.game.canMove(tileType, this.probes[probeCount][0] & 15, this.probes[probeCount][1] & 15)) {
                int idx = this.game.plantCount;

                while (--idx >= 0) {
                    if (this.game.plantSprites[idx][0].contains(this.probes[probeCount][0], this.probes[probeCount][1])) {
                        this.bounce(0);
                        blocked = true;
                    }

                    if (this.game.plantSprites[idx][1].contains(this.probes[probeCount][0], this.probes[probeCount][1])) {
                        this.bounce(1);
                        blocked = true;
                    }
                }

                continue;
            }

            // Tiles 29 and 30 are landing pads
            if ((tileType == 29 || tileType == 30) && this.enterPad(tileY)) {
                // A successful landing records the current position as safe and ends the pass.
                this.safeX = this.posX;
                this.safeY = this.posY;
                this.moving = false;
                return;
            }

            // Any other result, including a pad reached at a bad heading, moves the craft back
            // opposite the probe's angle, stops it and costs wallDamage fuel, or four times that
            // when power is gone.
            angle = this.game.assets.normalizeAngle(angle + 180);
            this.posX += this.game.assets.cos(angle) << 2;
            this.posY += this.game.assets.sin(angle) << 2;
            this.velX = 0;
            this.velY = 0;
            this.moving = true;

            if (this.power > 0) {
                this.takeDamage(this.game.wallDamage);
            } else {
                this.takeDamage(this.game.wallDamage << 2);
            }

            return;
        }

        // Only a pass with no plant contact and no wall counts as free flight: the position
        // becomes bounce's fallback and landed is cleared.
        if (!blocked) {
            this.safeX = this.posX;
            this.safeY = this.posY;
            this.moving = false;
            this.landed = false;
        }
    }

    /**
     * Friction moves each axis 30 units toward zero per call without overshooting; velX 50, for
     * example, becomes 20 and then 0. A zero axis takes the else branch and stays 0.
     */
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

    /**
     * The low limit 2304 is 9 pixels; the high limit is 8 units (1/32 pixel) before the last tile
     * column or row begins. Each clamp reflects the velocity on that axis.
     */
    public void clampBounds() {
        if (this.posX < 2304) {
            this.posX = 2304;
            this.velX = -this.velX;
        }

        if (this.posY < 2304) {
            this.posY = 2304;
            this.velY = -this.velY;
        }

        if (this.posX > (GameCanvas.MAPWIDTH - 1 << 12) - 8) {
            this.posX = (GameCanvas.MAPWIDTH - 1 << 12) - 8;
            this.velX = -this.velX;
        }

        if (this.posY > (GameCanvas.MAPHEIGHT - 1 << 12) - 8) {
            this.posY = (GameCanvas.MAPHEIGHT - 1 << 12) - 8;
            this.velY = -this.velY;
        }
    }

    /**
     * Manhattan length, used by update's speed cap.
     */
    public int speed() {
        return Math.abs(this.velX) + Math.abs(this.velY);
    }

    /**
     * While beaming, the beam sprite advances one frame every second call, running 0 to 13 once
     * and then looping 9 to 13, placed 19 pixels left of and 8 below the craft. Otherwise the
     * sprite is hidden and the next beam restarts at frame 0.
     */
    public void animate() {
        if (this.beaming) {
            this.game.beamSprite.visible = true;
            this.game.beamSprite.setFrame(this.animFrame);
            ++this.animTick;
            if (this.animTick > 1) {
                ++this.animFrame;
                if (this.animFrame == 14) {
                    this.animFrame = 9;
                }

                this.animTick = 0;
            }

            this.game.beamSprite.setPosition(this.screenX - 19, this.screenY + 8);
        } else {
            this.game.beamSprite.visible = false;
            this.animFrame = 0;
        }
    }

    public void update() {
        int speed;
        int index;
        int g;
        if (this.active) {
            if (this.delayTimer > 0) {
                --this.delayTimer;
            }

            // Speed cap: above 1250, both axes are scaled by (80000 / speed) >> 6, about 1250 /
            // speed since 80000 / 64 = 1250. Speed 2000 gives 40, so velX 1600 becomes 1600 * 40
            // >> 6 = 1000 and velY 400 becomes 250, totalling 1250.
            speed = this.speed();
            if (speed > 1250) {
                this.velX = this.velX * (80000 / speed) >> 6;
                this.velY = this.velY * (80000 / speed) >> 6;
            }

            this.posX += this.velX;
            this.posY += this.velY;

            // Gravity, friction, bounds and node tracking apply only while airborne; gravity is
            // suspended while beaming and replaced by a fixed 500 once power is gone.
            if (!this.landed) {
                if (this.power > 0) {
                    if (!this.beaming) {
                        this.velY += this.game.gravity;
                    }
                } else {
                    this.velY += 500;
                }

                this.decayVelocity();
                this.clampBounds();
                // Tile coordinates go to the nav graph, and the tutorial hears of each change of
                // nearest node.
                index = this.game.navGraph.nearestNode(this.posX >> 12, this.posY >> 12, this.lastNode);
                if (index != this.lastNode) {
                    this.lastNode = index;

                    if (this.game.trialMode) {
                        this.game.tutorialEngine.onNodeEvent(4, this.lastNode);
                    }
                }
            }

            // Collision runs even when landed, which keeps enterPad being called while the craft
            // sits on a pad.
            this.moveAndCollide();

            this.screenX = this.getPixelX();
            this.screenY = this.getPixelY();

            this.game.landerSprite.setPosition(this.screenX, this.screenY);

            // The notice follows the craft 17 pixels above it and hides when its timer runs out.
            if (this.noticeTimer > 0) {
                --this.noticeTimer;

                this.game.noticeSprite.setPosition(this.screenX, this.screenY - 17);

                if (this.noticeTimer == 0) {
                    this.game.noticeSprite.visible = false;
                }
            }

            if (this.flashTimer > 0) {
                --this.flashTimer;
            }
        }
        // Missiles and particles update even when inactive, so the death blast started by
        // takeDamage still plays out.
        index = 3;
        while (--index >= 0) {
            if (this.missiles[index].state == 0) {
                this.game.missileSprites[index].visible = false;
            } else {
                this.missiles[index].update();
                int ax = this.missiles[index].getPixelX();
                int ay = this.missiles[index].getPixelY();

                this.game.missileSprites[index].visible = true;
                // explodeTimer also serves as the missile sprite frame.
                this.game.missileSprites[index].setFrame(this.missiles[index].explodeTimer);
                this.game.missileSprites[index].setPosition(ax, ay);

                // Only state 1 missiles hit things, each tested at its sprite position plus 8
                // pixels on both axes.
                if (this.missiles[index].state == 1) {
                    g = 0;

                    // Turrets count only while isInRange, and drones only while alive.
                    while (g < this.game.turretCount) {
                        if (this.game.turretArray[g].isInRange() && this.game.turretSprites[g].contains(ax + 8, ay + 8)) {
                            this.game.turretArray[g].takeHit();
                            this.missiles[index].detonate(false);
                        }

                        ++g;
                    }

                    g = this.game.droneCount;

                    while (--g >= 0) {
                        if (this.game.droneArray[g].alive && this.game.droneSprites[g].contains(ax + 8, ay + 8)) {
                            this.game.droneArray[g].takeHit();
                            this.missiles[index].detonate(false);
                        }
                    }

                    g = this.game.switchCount;

                    while (--g >= 0) {
                        // A hit switch plays a sound and toggles the group whose index is the
                        // switch's own index g.
                        if (this.game.switchSprites[g].contains(ax + 8, ay + 8)) {
                            this.game.playSound(7);
                            this.missiles[index].detonate(false);
                            this.game.toggleGroup(g);

                            if (this.game.trialMode) {
                                this.game.tutorialEngine.onEvent(7);
                            }
                        }
                    }

                    g = this.game.plantCount;

                    while (--g >= 0) {
                        // Plants in range stop missiles on either half but take no hit.
                        if (this.game.plantArray[g].isInRange()) {
                            if (this.game.plantSprites[g][0].contains(ax + 8, ay + 8)) {
                                this.missiles[index].detonate(false);
                            }

                            if (this.game.plantSprites[g][1].contains(ax + 8, ay + 8)) {
                                this.missiles[index].detonate(false);
                            }
                        }
                    }
                }
            }
        }

        // Idle particles, in state 0, are skipped.
        index = 8;

        while (--index >= 0) {
            if (this.particles[index].state != 0) {
                this.particles[index].update();
            }
        }
    }
    static final int BEAM_LENGTH = 40; 
    public int[][] probes;
    public int stepTimer;
    /**
     * Calls since the last volley, for shoot's rate limit.
     */
    public int frameCount;
    /**
     * Updates left before the notice hides; while above 0 it also holds back unloading on a pad.
     */
    public int noticeTimer;
    public int delayTimer;
    /**
     * True after a wall or plant contact until a clear pass or a landing; while true, bounce does
     * not reverse velocity.
     */
    public boolean moving;
    public int flashTimer;
    public Missile[] missiles;
    /**
     * Switches shoot to the three-missile fan.
     */
    public boolean tripleShot;
    public int[] dirX;
    public int[] dirY;
    public Particle[] particles;
    public boolean tookOff;
    /**
     * Carried units, 0 to 4.
     */
    public int cargo;
    public int beamLength;
    public int animFrame;
    public int animTick;
}
