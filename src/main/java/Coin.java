public class Coin {

    public int slot;
    public GameCanvas world;
    public int timer;
    public byte frame;
    public int posX;
    public int posY;

    public Coin(GameCanvas world, int slot) {
        this.slot = slot;
        this.world = world;
    }

    public void spawn(int x, int y, byte kind) {
        posX = x;
        posY = y;
        frame = kind;

        // Position the sprite
        world.mineSprites[slot].setPosition(posX, posY);
        world.mineSprites[slot].setFrame(0);

        activate();
    }

    public void deactivate() {
        world.mineSprites[slot].visible = false;
    }

    public void activate() {
        timer = 0;

        // Show the sprite
        world.mineSprites[slot].visible = true;
    }

}
