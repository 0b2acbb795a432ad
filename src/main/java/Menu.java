/*
 * Shows a text menu that can nest submenus, drawn with a bitmap font, a background image and a
 * blinking cursor. Items are appended with addItem. While no item is open, paint, paintWithCursor,
 * select, moveUp and moveDown act on this menu's own items. Once an item with a submenu is
 * selected, each of those calls forwards to that submenu until close clears the open index. Only
 * enabled items are drawn, and only they can hold the cursor; the two images and the random
 * generator are static and shared by all menus.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Menu {

    public GameCanvas engine;
    public BitmapFont font;

    private static Image cursorImage;
    private static Image backgroundImage;
    private String title;
    private Vector items;
    private byte cursor;
    /**
     * Index of the item whose submenu is shown, or -1 while this menu itself is shown.
     */
    private byte openItem;
    private static Random random;
    /**
     * Either 0 or 1: which 16px frame of the cursor image shows through the clip.
     */
    private int blinkFrame;
    private int blinkTick;
    private boolean locked;
    private boolean blinkOn;

    public Menu(GameCanvas engine, String title, BitmapFont font) {
        try {
            this.engine = engine;
            if (cursorImage == null) {
                // Only the first Menu built reads the images, in this order: cursor, then
                // background.
                cursorImage = this.engine.readImage();
                backgroundImage = this.engine.readImage();
                random = new Random();
            }

            this.items = new Vector();
            this.title = title;
            this.openItem = -1;
            this.cursor = 0;
            this.font = font;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void addItem(MenuItem item) {
        this.items.addElement(item);
    }

    public void paint(Graphics g) {
        if (this.openItem == -1) {
            // Counts only drawn items, so disabled ones leave no gap; the k-th enabled item,
            // counting from 0, lands at y = 56 + 14(k+1), so the second sits at 84.
            byte itemY = 0;
            this.font.drawString(g, this.title, 22, 52, 20);

            for (byte j = 0; j < this.items.size(); ++j) {
                MenuItem item = (MenuItem) this.items.elementAt(j);
                if (item.enabled) {
                    this.font.drawString(g, item.label, 22, 56 + (itemY + 1) * 14, 20);
                    itemY++;
                }
            }
        } else {
            ((MenuItem) this.items.elementAt(this.openItem)).submenu.paint(g);
        }

    }
    
    /**
     * Returns the 1-based row of the cursor among enabled items, matching the rows in paint. For
     * example, with items 0 and 2 enabled and the cursor on 2, it gives 2. It gives 0 if the
     * cursor is on a disabled item.
     */
    public int getCursorPosition() {
        int y = 0;
        for (byte i = 0; i < this.items.size(); i++) {
            if (((MenuItem) this.items.elementAt(i)).enabled) {
                y++;
                if (this.cursor == i) {
                    return y;
                }
            }
        }
        System.out.println("Menu:getCursorPosition() : should never be here!");
        return 0;
    }

    public void paintWithCursor(Graphics g) {
        if (this.openItem == -1) {
        	g.drawImage(backgroundImage, 0, 50, 20);
        
            int position = this.getCursorPosition();
            // The cursor image holds two 16px frames stacked vertically
            g.setClip(2, 56 + 14 * position - 4, 14, 16);
            // Shifting by blinkFrame << 4 raises the image 16px when blinkFrame is 1, bringing the
            // second frame into the clip.
            g.drawImage(cursorImage, 2, 56 + 14 * position - 4 - (this.blinkFrame << 4), 20);
            g.setClip(0, 0, 176, 208);
            // While blinking, the frame flips every second call: the tick goes to 1, then to 2,
            // which resets it and flips.
            if(this.blinkOn){
	           this.blinkTick++;
	           if (this.blinkTick > 1) {
	              this.blinkTick = 0;
	              this.blinkFrame = 1 - this.blinkFrame;
	           }
            }
           // About one call in 30 toggles blinking, so the cursor blinks in random bursts.
           if (randomInt(30) == 0) {
              this.blinkOn = !this.blinkOn;
           }
            
        } else {
            ((MenuItem) this.items.elementAt(this.openItem)).submenu.paintWithCursor(g);
        }

    }

    public void select() {
        if (!this.locked) {
            if (this.openItem == -1) {
                MenuItem item = (MenuItem) this.items.elementAt(this.cursor);
                // A back item closes its parent's open submenu and a submenu item opens its own;
                // any other item hands its label to the engine as a command.
                if (item.back) {
                    item.goBack();
                } else if (item.hasSubmenu) {
                    this.openItem = this.cursor;
                } else {
                    this.engine.onMenuCommand(item.label);
                }
            } else {
                ((MenuItem) this.items.elementAt(this.openItem)).submenu.select();
            }
        }

    }

    public void moveUp() {
        if (!this.locked) {
            if (this.openItem == -1) {
                // Wraps from the first item to the last, then recurses past disabled items; at
                // least one item must be enabled or the recursion never stops.
                --this.cursor;
                if (this.cursor < 0) {
                    this.cursor = (byte) (this.items.size() - 1);
                }

                if (!((MenuItem) this.items.elementAt(this.cursor)).enabled) {
                    this.moveUp();
                }
            } else {
                ((MenuItem) this.items.elementAt(this.openItem)).submenu.moveUp();
            }
        }

    }

    public void moveDown() {
        if (!this.locked) {
            if (this.openItem == -1) {
                ++this.cursor;
                if (this.cursor == this.items.size()) {
                    this.cursor = 0;
                }

                if (!((MenuItem) this.items.elementAt(this.cursor)).enabled) {
                    this.moveDown();
                }
            } else {
                ((MenuItem) this.items.elementAt(this.openItem)).submenu.moveDown();
            }
        }

    }

    public void close() {
        this.openItem = -1;
    }

    /**
     * Returns 0 to bound-1, because the remainder lies between -(bound-1) and bound-1 before abs
     * is applied.
     */
    public int randomInt(int bound) {
        return Math.abs(random.nextInt() % bound);
    }
}
