/*
 * Runs one short-lived exhaust particle through three states: 0 idle and hidden, 1 flying, 2
 * playing its end frames. launch sets position and velocity in 1/256-pixel units and grants four
 * flying updates, each moving by the velocity and then adding 2 to velY. When life runs out, kill
 * starts state 2, which shows frames 1, 2 and 3 before hiding the sprite and going idle.
 */
import javax.microedition.lcdui.Image;

public class Particle {

    public int posX;

    public int posY;

    public int velX;

    public int velY;

    public GameCanvas game;

    public Sprite sprite;

    public void kill() {
        this.state = 2;
    }

    public int state;

    public int life;

    public int frame;

    public Particle(GameCanvas game, Image image) {
        this.game = game;
        this.frame = 0;
        this.state = 0;
        this.sprite = new Sprite(image, 4);

        this.sprite.setFrame(0);
        // Starts off screen at x = -100 until its first flying update places it.
        this.sprite.setPosition(-100, 0);
    }

    public void launch(int x, int y, int dx, int dy) {
        this.posX = x;
        this.posY = y;
        this.velX = dx;
        this.velY = dy;
        this.state = 1;
        this.life = 4;
        this.sprite.visible = true;
    }

    public void update() {
        if (this.state == 1) {
            this.posX += this.velX;
            this.posY += this.velY;

            this.sprite.setPosition(this.getPixelX(), this.getPixelY());
            this.nudge(0, 2);
            --this.life;
            if (this.life < 1) {
                this.kill();
            }
        } else if (this.state == 2) {
            ++this.frame;

            if (this.frame == 4) {
                this.frame = 0;
                this.state = 0;
                this.sprite.visible = false;
            }

            this.sprite.setFrame(this.frame);
        }
    }

    public int getPixelX() {
        // Shifting right by 8 turns 1/256-pixel units into whole pixels.
        return posX >> 8;
    }

    public int getPixelY() {
        return posY >> 8;
    }

    public void nudge(int amountX, int amountY) {
        this.velX += amountX;
        this.velY += amountY;
    }
}
