/*
 * Splits wrapped text into pages that fit a given height and draws one page at a time. Lines
 * starting with '/' are tags: /p forces a page break, /iNN places image NN centred, and /l, /c and
 * /r set the alignment of the text after them. The constructor wraps the source with the font and
 * runs layout, which records where each page starts. paint replays the lines from the start up to
 * the current page, and scroll and getScrollState move between pages.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PagedText {
    public int height;
    public BitmapFont font;
    public Image[] images;
    public int width;
    public String[] lines;
    public int pageCount;
    public int[] pageStarts;
    /**
     * Current page, from 0 to pageCount; there are pageCount + 1 pages.
     */
    public int page;
    public int contentHeight;
    public boolean painting;
    public int align;
    
    public PagedText(String source, Image[] images, int width, int height, BitmapFont font) {
        this.images = images;
        this.width = width;
        this.height = height;
        this.font = font;
        this.lines = font.wrapText(source, width);
        this.layout();
    }

    public void paint(Graphics g, int x, int y) {
    painting = true;
    int pageNo = 0;

    for (int i = 0; i < lines.length; i++) {
        if (i == pageStarts[pageNo]) {
            pageNo++;
            if (pageNo > page) {
                break;
            }
        }

        String line = lines[i];
        char tag = (line.length() > 1 && line.charAt(0) == '/') ? line.charAt(1) : 0;

        // Handle text alignment: 0 = left, 1 = centre, 2 = right
        if (tag == 'l') {
            align = 0;
        } else if (tag == 'c') {
            align = 1;
        } else if (tag == 'r') {
            align = 2;
        }

        // Handle image tag
        else if (tag == 'i') {
            if (pageNo == page) {
                // The two characters after the tag are the image index, so /i03 draws images[3].
                int imgIdx = Integer.parseInt(line.substring(2, 4));
                Image img = images[imgIdx];
                g.drawImage(img, x + (width >> 1), y, Graphics.HCENTER | Graphics.TOP);
                y += img.getHeight() + 4;
            }
        }

        // Handle text lines
        else if (tag == 0 && pageNo == page) {
            // Determine alignment anchor
            int anchor = Graphics.LEFT;
            int drawX = x;

            if (align == 1) {
                anchor = Graphics.HCENTER;
                drawX = x + (width >> 1);
            } else if (align == 2) {
                anchor = Graphics.RIGHT;
                drawX = x + width;
            }

            font.drawString(g, line, drawX, y, anchor);
            y += font.height + 4;
        }
    }
}
    
    public void layout() {
    int lineCount = lines.length;
    pageStarts = new int[25];
    int newPageFlag = 0;
    contentHeight = 0;

    int pageNum = 0;
    int currentYOffset = 0;

    for (int i = 0; i < lineCount; i++) {
        String line = this.lines[i];
        char tagType = (line.length() > 1 && line.charAt(0) == '/')
                        ? line.charAt(1)
                        : 0;

        int itemHeight = 0;

        // Tag handling
        if (tagType == 'p') {
            // '/p' — page break
            if (currentYOffset > 0) newPageFlag = 1;
        } else if (tagType == 'i') {
            // Image: height of the image plus spacing
            int imageIndex = Integer.parseInt(line.substring(2, 4));
            itemHeight = this.images[imageIndex].getHeight() + 4;
            if (itemHeight + currentYOffset > this.height) {
                newPageFlag = 1;
            }
            currentYOffset += itemHeight;
        } else if (tagType == 0) {
            // Regular text line
            itemHeight = this.font.height + 4;
            if (itemHeight + currentYOffset > this.height) {
                newPageFlag = 1;
            }
            currentYOffset += itemHeight;
        }
        // Other tags: ignore for layout

        // Update content height tracking
        if ((newPageFlag != 0 || i == lineCount - 1) && currentYOffset > this.contentHeight) {
            this.contentHeight = currentYOffset;
        }

        // A new page starts at the line that overflowed, and that line's height carries into the
        // new page; after /p the height is 0. With height 40 and font height 10, each line takes
        // 14, so the third line reaches 42, starts page 1, and the offset restarts at 14.
        if (newPageFlag != 0) {
            this.pageStarts[pageNum++] = i;
            currentYOffset = itemHeight;
            newPageFlag = 0;
        }
    }

    // Finalize pages
    this.pageCount = pageNum;
    // An end marker equal to the line count, which no line index matches, so the last page runs to
    // the end of the text.
    this.pageStarts[pageNum++] = lineCount;
}

    
    // direction: 2 = next page, 1 = previous page
    public void scroll(int direction) {
        if (direction == 2) {
            if (this.page < this.pageCount) {
                this.page++;
            }
        } else if (direction == 1 && this.page > 0) {
            this.page--;
        }

        this.painting = false;
    }

    /**
     * Bit 1 means a previous page exists and bit 2 a next one, matching the direction codes of
     * scroll.
     */
    public int getScrollState() {
        int state = 0;
        if (this.page > 0) {
            state |= 1;
        }

        if (this.page < this.pageCount) {
            state |= 2;
        }

        return state;
    }
}
