/**
 * Enemy drone that follows the level's navigation graph toward the lander and lobs one Missile at
 * a time at it. Its position is fixed point with 8 fractional bits, so getX and getY shift right
 * by 8. headForShip works in 16-pixel grid cells and steers by setting dx and dy toward the next
 * node. Each update moves and animates the drone, respawns it once it has been dead long enough,
 * and advances and collision-tests its missile.
 */
public class Drone {

	public GameCanvas game;
	public int x, y, frame, dx, dy;
	public int shipNode, node, path, pathMode;
	public int lifeLeft, lifeSpan;
	public int screenX, screenY, startX, startY;
	public int idleTicks, tick;
	public int prevNode;
	public int spriteIndex, slotIndex;

	public boolean alive;
	public Missile missile;

	public Drone(GameCanvas game, int spriteIndex) {
		this.game = game;
		this.spriteIndex = spriteIndex;
		missile = new Missile(this.game);
		slotIndex = spriteIndex + 3;
	}

	public void launch(int gridX, int gridY, int life) {
		startX = gridX;
		startY = gridY;
		lifeSpan = life;
		game.droneSprites[spriteIndex].visible = true;
		game.missileSprites[slotIndex].visible = true;
		reset();
	}

	public void reset() {
		x = startX << 8;
		y = startY << 8;
		frame = 0;
		dx = dy = 0;
		// -1 means no ship node is known yet, so the next headForShip call is forced to plan a
		// fresh path.
		shipNode = -1;
		prevNode = -1;
		lifeLeft = lifeSpan;
		idleTicks = 0;
		alive = true;
		missile.state = 0;
	}

	public void aim() {
		// Firing waits until the previous shot has fully exploded and returned to state 0, so each
		// drone has at most one missile out.
		if (missile.state == 0) {
			if (Math.abs(getX() - game.lander.screenX) < 80
				&& Math.abs(getY() - game.lander.screenY) < 96) {
				game.playSound(2);
			}
			int dir = game.assets.angleTo(x, y, game.lander.posX, game.lander.posY);
			int range = 15;
			// Spreads the shot around the true bearing by randomInt(30) minus 15. For example, a
			// bearing of 90 with randomInt returning 20 gives 95 before normalizing.
			dir =
				game.assets.normalizeAngle(
					dir + game.randomInt(range * 2) - range);
			missile.fire(x, y, game.assets.cos(dir) << 3, game.assets.sin(dir) << 3);
		}
	}

	public void deactivate() {
		alive = false;
		game.droneSprites[spriteIndex].visible = false;

		game.missileSprites[slotIndex].visible = false;
	}

	/**
	 * Each call removes one hit. The call that drops lifeLeft below 1 deactivates the drone, plays
	 * sound 3, notifies the tutorial in trial mode, scores 15 and returns true. For example, with
	 * lifeSpan 2 the second hit returns true.
	 */
	public boolean takeHit() {
		lifeLeft--;
		if (lifeLeft < 1) {
			deactivate();
			game.playSound(3);
			if (game.trialMode) {
				game.tutorialEngine.onEvent(6);
			}
			game.score += 15;
			game.scoreDirty = true;
			return true;
		}
		return false;
	}

	public int getX() {
		return x >> 8;
	}

	public int getY() {
		return y >> 8;
	}

	public void headForShip() {
		try {
			int myX = getX() >> 4;
			int myY = getY() >> 4;
			int shipX = game.lander.getPixelX() >> 4;
			int shipY = game.lander.getPixelY() >> 4;

			int tmpNode = game.lander.lastNode; // cache the ship's current node

			node = game.navGraph.nearestNode(myX, myY, prevNode);
			prevNode = node;

			if ((tmpNode != shipNode) && tmpNode != -1) {
				shipNode = tmpNode;
				path = game.navGraph.getNav(node, shipNode);
				if (path != -1) {
					pathMode = 0;
					// Shifting the cell difference left by 6 gives a per-tick step in 8-bit fixed
					// point. One 16-pixel cell is 4096 units, so a one-cell gap takes 64 ticks to
					// cover.
					dx = (game.navGraph.getNodeX(node) - myX) << 6;
					dy = (game.navGraph.getNodeY(node) - myY) << 6;
				}
			}
			if (tmpNode == node) {
				aim();
				dx = dy = 0;
			} else if (pathMode == 0) {
				// Turns toward the next hop only once the drone's cell matches the node exactly.
				// Until then the existing dx and dy keep it moving.
				if (myX == game.navGraph.getNodeX(node) && myY == game.navGraph.getNodeY(node)) {
					path = game.navGraph.getNav(node, shipNode);
					if (path != -1) {
						dx = (game.navGraph.getNodeX(path) - myX) << 6;
						dy = (game.navGraph.getNodeY(path) - myY) << 6;
					}
				}
			} else if (pathMode == 1 && myX == game.navGraph.getNodeX(path) && myY == game.navGraph.getNodeY(path)) {
				node = path;
				path = game.navGraph.getNav(node, shipNode);
				if (path != -1) {
					dx = (game.navGraph.getNodeX(path) - myX) << 6;
					dy = (game.navGraph.getNodeY(path) - myY) << 6;
				}
			}
		} catch (Exception e) {
			System.out.println(
				"Drone:headForShip(): "
					+ e
					+ ", localNode = "
					+ node
					+ ", shipNode = "
					+ shipNode);
		}
	}

	public void update() {
		if (alive) {
			x += dx;
			y += dy;
			tick++;
			// Animation advances every second tick. Frames 0 to 7 play once, then frame 8 wraps to
			// 4, so frames 4 to 7 loop.
			if (tick > 1) {
				frame++;
				if (frame == 8) {
					frame = 4;
				}
				tick = 0;
				game.droneSprites[spriteIndex].setFrame(frame);
				game.droneSprites[spriteIndex].setPosition(getX(), getY());
			}
			if (game.lander.tookOff) {
				headForShip();
			}
		} else {
			idleTicks++;
			// A dead drone respawns at its start point with full life after more than 800 updates.
			if (idleTicks > 800) {
				reset();
				game.droneSprites[spriteIndex].setPosition(getX(), getY());
				game.droneSprites[spriteIndex].visible = true;
			}
		}
		if (missile.state != 0) {
			missile.update();
			if (missile.state != 0) {
				screenX = missile.getPixelX();
				screenY = missile.getPixelY();
				game.missileSprites[slotIndex].visible = true;
				game.missileSprites[slotIndex].setFrame(missile.explodeTimer);
				game.missileSprites[slotIndex].setPosition(screenX, screenY);
				if (missile.state == 1) {
					// Hits are tested at the point 8 pixels right of and below the missile's
					// top-left. Only a missile in flight can hit. Hitting the lander passes true,
					// while plants passes false.
					if (game.landerSprite.contains(screenX + 8, screenY + 8)) {
						missile.detonate(true);
					}
					for (int i = 0; i < game.plantCount; i++) {
						if (game.plantArray[i].isInRange()) {
							if (game.plantSprites[i][0].contains(screenX + 8, screenY + 8)) {
								missile.detonate(false);
							}
							if (game.plantSprites[i][1].contains(screenX + 8, screenY + 8)) {
								missile.detonate(false);
							}
						}
					}
				}
			}
		} else {
			game.missileSprites[slotIndex].visible = false;
		}
	}
}
