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
		slotIndex = spriteIndex * 1 + 3;
	}

	public void launch(int gridX, int gridY, int life) {
		startX = gridX;
		startY = gridY;
		lifeSpan = life;
		game.apcSprites[spriteIndex].visible = true;
		game.pickupSprites[slotIndex].visible = true;
		reset();
	}

	public void reset() {
		x = startX << 8;
		y = startY << 8;
		frame = 0;
		dx = dy = 0;
		shipNode = -1;
		prevNode = -1;
		lifeLeft = lifeSpan;
		idleTicks = 0;
		alive = true;
		missile.state = 0;
	}

	public void aim() {
		if (missile.state == 0) {
			if (Math.abs(getX() - game.world.screenX) < 80
				&& Math.abs(getY() - game.world.screenY) < 96) {
				game.playSound(2);
			}
			int dir = game.assets.angleTo(x, y, game.world.posX, game.world.posY);
			int range = 15;
			dir =
				game.assets.normalizeAngle(
					dir + game.randomInt(range * 2) - range);
			missile.fire(x, y, game.assets.cos(dir) << 3, game.assets.sin(dir) << 3);
		}
	}

	public void deactivate() {
		alive = false;
		game.apcSprites[spriteIndex].visible = false;

		game.pickupSprites[slotIndex].visible = false;
	}

	public boolean expire() {
		lifeLeft--;
		if (lifeLeft < 1) {
			deactivate();
			game.playSound(3);
			if (game.trialMode) {
				game.tutorialEngine.onKey(6);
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

	public void headForShip2() {
		try {
			int myX = getX() >> 4;
			int myY = getY() >> 4;
			int shipX = game.world.getPixelX() >> 4;
			int shipY = game.world.getPixelY() >> 4;

			int tmpNode = game.world.lastTerrain; // cache the ship's current node

			node = game.mapLoader.nearestNode(myX, myY, prevNode);
			prevNode = node;

			if ((tmpNode != shipNode) && tmpNode != -1) {
				shipNode = tmpNode;
				path = game.mapLoader.getNav(node, shipNode);
				if (path != -1) {
					pathMode = 0;
					dx = (game.mapLoader.getNodeX(node) - myX) << 6;
					dy = (game.mapLoader.getNodeY(node) - myY) << 6;
				}
			}
			if (tmpNode == node) {
				aim();
				dx = dy = 0;
			} else if (pathMode == 0) {
				if (myX == game.mapLoader.getNodeX(node) && myY == game.mapLoader.getNodeY(node)) {
					path = game.mapLoader.getNav(node, shipNode);
					if (path != -1) {
						dx = (game.mapLoader.getNodeX(path) - myX) << 6;
						dy = (game.mapLoader.getNodeY(path) - myY) << 6;
					}
				}
			} else if (pathMode == 1 && myX == game.mapLoader.getNodeX(path) && myY == game.mapLoader.getNodeY(path)) {
				node = path;
				path = game.mapLoader.getNav(node, shipNode);
				if (path != -1) {
					dx = (game.mapLoader.getNodeX(path) - myX) << 6;
					dy = (game.mapLoader.getNodeY(path) - myY) << 6;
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
			if (tick > 1) {
				frame++;
				if (frame == 8) {
					frame = 4;
				}
				tick = 0;
				game.apcSprites[spriteIndex].setFrame(frame);
				game.apcSprites[spriteIndex].setPosition(getX(), getY());
			}
			if (game.world.fired) {
				headForShip2();
			}
		} else {
			idleTicks++;
			if (idleTicks > 800) {
				reset();
				game.apcSprites[spriteIndex].setPosition(getX(), getY());
				game.apcSprites[spriteIndex].visible = true;
			}
		}
		if (missile.state != 0) {
			missile.update();
			if (missile.state != 0) {
				screenX = missile.getTileX();
				screenY = missile.getTileY();
				game.pickupSprites[slotIndex].visible = true;
				game.pickupSprites[slotIndex].setFrame(missile.explodeTimer);
				game.pickupSprites[slotIndex].setPosition(screenX, screenY);
				if (missile.state == 1) {
					if (game.heroSprite.contains(screenX + 8, screenY + 8)) {
						missile.detonate(true);
					}
					for (int i = 0; i < game.plantCount; i++) {
						if (game.plantArray[i].isInRange()) {
							if (game.drillSprites[i][0].contains(screenX + 8, screenY + 8)) {
								missile.detonate(false);
							}
							if (game.drillSprites[i][1].contains(screenX + 8, screenY + 8)) {
								missile.detonate(false);
							}
						}
					}
				}
			}
		} else {
			game.pickupSprites[slotIndex].visible = false;
		}
	}
}
