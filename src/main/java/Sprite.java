/*
 * Draws one frame of an image whose frames are stacked vertically, and tests hit boxes. setImage
 * divides the image height by the frame count, so a 64-pixel-tall image with 4 frames has 16-pixel
 * frames. setFrame shifts the image up by frame * frameHeight, and draw clips to one frame at the
 * sprite position plus the given offset before restoring the previous clip. The hit box is
 * relative to the position; overlaps and contains refresh its edges first and treat them as
 * inclusive.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {

    private int frameHeight;

    private int frameWidth;

    private int frameCount;

    private int frame;

    private int x;

    private int y;

    public boolean visible;

    private Image image;

    private int offsetX;

    private int offsetY;

    private int hitX;

    private int hitY;

    private int hitHeight;

    private int hitWidth;

    private int left;

    private int top;

    private int right;

    private int bottom;

    public Sprite(Image image, int frames) {
        this.setImage(image, frames);
        this.visible = true;
    }

    public void setImage(Image image, int frames) {
        // Integer division drops leftover rows, and a frame count of zero throws
        // ArithmeticException.
        this.frameHeight = image.getHeight() / frames;
        this.frameWidth = image.getWidth();
        this.image = image;
        this.frameCount = frames;
        this.frame = 0;
        this.x = 0;
        this.y = 0;
        this.hitX = 0;
        this.hitY = 0;
        this.hitWidth = 0;
        this.hitHeight = 0;
        this.left = 0;
        this.right = 0;
        this.top = 0;
        this.bottom = 0;
        this.offsetX = 0;
        this.offsetY = -this.frame * this.frameHeight;
    }

    public boolean overlaps(Sprite other) {
        if (!this.visible) {
            return false;
        } else if (!other.visible) {
            return false;
        } else {
            this.updateBounds();
            other.updateBounds();

            return other.bottom >= this.top && other.top <= this.bottom && other.right >= this.left && other.left <= this.right;
        }
    }

    private void updateBounds() {
        this.left = this.x + this.hitX;
        this.top = this.y + this.hitY;
        this.right = this.left + this.hitWidth;
        this.bottom = this.top + this.hitHeight;
    }

    /**
     * Unlike overlaps, this ignores visibility.
     */
    public boolean contains(int px, int py) {
        this.updateBounds();
        return px >= this.left && px <= this.right && py >= this.top && py <= this.bottom;
    }

    public void draw(Graphics graphics, int dx, int dy) {
        if (!this.visible) {
            return;
        }
        int prevLeft = graphics.getClipX();
        int prevTop = graphics.getClipY();
        int prevWidth = graphics.getClipWidth();
        int prevHeight = graphics.getClipHeight();

        graphics.clipRect(this.x + dx, this.y + dy, this.frameWidth, this.frameHeight);
        // Anchor 20 is TOP | LEFT in MIDP Graphics, so the image's top-left corner goes at the
        // given point.
        graphics.drawImage(this.image, dx + this.x + this.offsetX, dy + this.y + this.offsetY, 20);
        graphics.setClip(prevLeft, prevTop, prevWidth, prevHeight);
    }

    /**
     * Offsets are from the sprite position; with the default zero size the box is just the single
     * point at that position.
     */
    public void setHitBox(int x, int y, int width, int height) {
        this.hitX = x;
        this.hitY = y;
        this.hitWidth = width;
        this.hitHeight = height;
    }

    public void setFrame(int frame) {
        this.frame = frame;
        this.offsetX = 0;
        this.offsetY = -this.frame * this.frameHeight;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
