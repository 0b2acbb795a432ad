/**
 * Projectile with three states: 0 idle, 1 flying, 2 exploding. Its position is fixed point with 8
 * fractional bits. Each flying update adds the velocity, adds 2 to vy as gravity, checks the
 * terrain and counts down a 20-tick life, and every detonation notifies the owner. The explosion
 * lasts 5 updates, using explodeTimer as the sprite frame, then the missile goes idle.
 */
public class Missile {

	public int x, y, vx, vy;
	public int explodeTimer, state;

	public int life;

	public GameCanvas owner;

	public Missile(GameCanvas owner) {
		this.owner = owner;
		explodeTimer = 0;
		x = -10 << 12;
		state = 0;
	}

	public void fire(int x, int y, int vx, int vy) {
		this.x = x;
		this.y = y;
		this.vx = vx;
		this.vy = vy;
		state = 1;
		life = 20;
	}

	public void detonate(boolean hitPlayer) {
		state = 2;
		owner.onDetonation(x, y, hitPlayer);
	}

	public void addVelocity(int dx, int dy) {
		vx += dx;
		vy += dy;
	}

	public void update() {
		if (state == 1) {
			x += vx;
			y += vy;
			addVelocity(0, 2);
			checkTerrain();
			life--;
			if (life < 1 && state == 1) {
				detonate(false);
			}
		} else if (state == 2) {
			explodeTimer++;
			if (explodeTimer == 5) {
				explodeTimer = 0;
				state = 0;
				x = -10 << 12;
			}
		}
	}

	public void checkTerrain() {
		int tileX = (getPixelX() + 8) >> 4;
		int tileY = (getPixelY() + 8) >> 4;
		if (tileX > 0 && tileY > 0 && tileX < GameCanvas.MAPWIDTH
			&& tileY < GameCanvas.MAPHEIGHT) {
			if (!owner.isBlocked(owner.tileAt(tileX, tileY))) {
				detonate(false);
			}
		}
	}

	public int getPixelX() {
		return x >> 8;
	}

	public int getPixelY() {
		return y >> 8;
	}

}
