/**
 * Ties one slot of the world's switch sprite array to a position and kind: spawn places the sprite
 * at frame 0 and calls activate, which zeroes the timer and shows it, while deactivate only hides
 * it.
 */
public class Coin {

    public int slot;
    public GameCanvas world;
    public int timer;
    public byte kind;
    public int posX;
    public int posY;

    public Coin(GameCanvas world, int slot) {
        this.slot = slot;
        this.world = world;
    }

    public void spawn(int x, int y, byte kind) {
        posX = x;
        posY = y;
        this.kind = kind;

        // Position the sprite
        world.switchSprites[slot].setPosition(posX, posY);
        world.switchSprites[slot].setFrame(0);

        activate();
    }

    public void deactivate() {
        world.switchSprites[slot].visible = false;
    }

    public void activate() {
        timer = 0;

        // Show the sprite
        world.switchSprites[slot].visible = true;
    }

}
