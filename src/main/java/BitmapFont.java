import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Font loaded from a resource: glyphs sit in a grid inside one image, and chars are found through
 * 16 buckets keyed by the low 4 bits of the char.
 */
public class BitmapFont {

	private Image image;

	private short[] xOffsets;
	private short[] yOffsets;

	private byte[] charWidths;

	public final int height, spaceWidth;

	/**
	 * Bucket i holds flat (char, glyph index) pairs for every char whose low nibble is i.
	 */
	private int[][] glyphTable = new int[16][];

	/**
	 * Only these anchor bits move the draw position; LEFT and TOP need no offset.
	 */
	private static int alignMask = Graphics.RIGHT | Graphics.HCENTER | Graphics.VCENTER | Graphics.BOTTOM;

	/**
	 * Vertical offset per character position of the string being drawn; when set, it must be at
	 * least as long as that string.
	 */
	public static int[] lineShifts = null;
	public static boolean bounce = false;

	public BitmapFont(String resourceName) {
		try {
			DataInputStream in = new DataInputStream(getClass().getResourceAsStream(resourceName));
			in.readByte(); // skip leading header byte
			int columns = in.readByte();
			int charWidth = in.readByte();
			int charHeight = in.readByte();
			height = charHeight;
			// Space is half a cell wide, e.g. an 8 px cell gives a 4 px space.
			spaceWidth = charWidth >> 1;
			char[] chars = in.readUTF().toCharArray();
			int numchars = chars.length;

			xOffsets = new short[numchars];
			yOffsets = new short[numchars];

			// get distribution of char hashcodes
			int[] lengths = new int[16];
			for (int i = 0; i < numchars; i++) {
				// Counted first so each bucket array can be sized exactly before it is filled.
				lengths[chars[i] & 0x0f]++;
			}

			// init glyph table arrays
			for (int i = 16; --i >= 0; ) glyphTable[i] = new int[lengths[i] << 1];

			// associate glyph indices with hashcodes within lookup table
			int[] map = new int[16]; // tmp map array to store write offsets
			for (int i = 0; i < numchars; i++) {
				char c = chars[i];
				// Glyph cell position in the image, e.g. 16 columns, 8 px cells, i = 19: x = 3 * 8
				// = 24, y = 1 * charHeight.
				xOffsets[i] = (short)((i % columns) * charWidth);
				yOffsets[i] = (short)((i / columns) * charHeight);

				int hash = c & 0x0f;
				int offs = map[hash];

				glyphTable[hash][offs] = c;
				glyphTable[hash][offs + 1] = i;
				map[hash] += 2;
			}

			// read char widths, image data
			charWidths = new byte[numchars];
			in.readFully(charWidths);
			byte[] data = new byte[in.readInt()];
			in.readFully(data);
			image = Image.createImage(data, 0, data.length);
			in.close();
		}
		catch (Exception e) {
			e.printStackTrace();
			// Any read or decode failure aborts construction, so no partly loaded font is
			// returned.
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Splits a string into lines that will fit within the specified pixel width.
	 * Words that are too wide to fit within the maxWidth will also be split.
	 * 		You can force a line break by adding "/n"
	 */
	public String[] wrapText(String txt, int maxWidth) {
		// Starts with room for 10 lines and grows by 5 whenever full.
		String[] lines = new String[10];
		int count = 0;
		int maxCount = 10;

		char[] chars = txt.toCharArray();

		boolean finished = chars.length == 0;
		boolean escapeMode = false;
		boolean lineBreak = false;
		boolean halt = false;

		int txtWidth = 0;
		int wordWidth = 0;
		int lineStart = 0; // beginning of current line
		int lineEnd = 0; // last split location
		int i = 0;

		while (!finished) {
			char c = chars[i];
			if (escapeMode) {
				if (c == 'n') {
					// add extra 1 because easier to strip from start of new line
					lineStart = i + 1;
				} else {
					lineBreak = true;
					halt = true;
					if (c == 'i') {
						// For any escape other than "/n", the slash and its code char are emitted
						// as a line of their own; 'i' takes two more chars with it.
						lineEnd = i + 3;
						lineStart = i - 1;
					} else {
						lineEnd = i + 1;
						lineStart = i - 1;
					}
					wordWidth = 0;
				}
				escapeMode = false;
			} else if (c == '\n') {
				lineBreak = true;
				lineEnd = i;
				wordWidth = 0;
			} else if (c == '/') {
				escapeMode = true;
				// A slash with text pending before it, or a "/n", first ends the current line at
				// the slash.
				if (lineStart < i || (i + 1 < chars.length && chars[i + 1] == 'n')) {
					lineBreak = true;
					lineEnd = i;
					wordWidth = 0;
				}
			} else if (c == ' ') {
				txtWidth += spaceWidth;
				lineEnd = i;
				wordWidth = 0;
			} else {
				int cw = charWidth(c);
				wordWidth += (cw + 1); // add 1 for char spacing
				txtWidth += (cw + 1); // add 1 for char spacing
				if (txtWidth > maxWidth) {
					lineBreak = true;
				}
			}

			if (i == chars.length - 1) {
				// write remaining contents (if not escapeMode)
				lineEnd = i + 1;
				lineBreak = true;
				finished = true;
				// Text ended on "/n": the start is already past the end, so no empty line is
				// added.
				if (lineStart > i) {
					break; // in escape mode so don't add to buffer
				}
			}
			if (lineBreak) {
				// grow the buffer by 5 entries if full
				if (count >= maxCount) {
					maxCount += 5;
					String[] tmp = new String[maxCount];
					for (int n = lines.length; --n >= 0; ) {
						tmp[n] = lines[n];
					}
					lines = tmp;
				}
				// No usable split since lineStart, e.g. one word wider than maxWidth, so the line
				// is cut at the current char and that char starts the next line.
				boolean newLine =
					(lineEnd <= lineStart) ? true : false;
				if (newLine) {
					lineEnd = i;
				}
				lines[count] =
					new String(chars, lineStart, lineEnd - lineStart);
				if (newLine || halt) {
					lineStart = lineEnd;
					txtWidth = 0;
				} else {
					// add extra 1 to skip whitespace
					lineStart = lineEnd + 1;
					txtWidth = wordWidth;
				}
				lineBreak = halt = false;
				count++;
			}
			i++;
		}
		String[] result = new String[count];
		for (int n = count; --n >= 0; ) {
			result[n] = lines[n];
		}
		return result;
	}

	/**
	 * return the width of the String or char array between offset and offset + length.
	 */
	public int measure(char[] txt, int txtOffs, int len) {
		// One pixel of spacing after each non-space char except the last, e.g. widths 3 and 4 give
		// 3 + 1 + 4 = 8.
		int tw = 0;
		while (--len >= 0) {
			char c = txt[txtOffs];
			tw += charWidth(c);
			if (c != ' ' && len != 0)
				tw++;
			txtOffs++;
		}
		return tw;
	}

	public int charWidth(char c) {
		if (c == ' ')
			return spaceWidth;
		int index = glyphIndex(c);
		// Chars missing from the font count as zero width.
		if (index == -1) return 0; // char not found!

		return (int)charWidths[index];
	}

	private int glyphIndex(int c) {
		int index = -1;
		int[] glyphLookup = glyphTable[c & 0x0f]; // get relevant table based on hash
		// Scans from the end, so if the charset lists a char twice the later index wins.
		for (int i = glyphLookup.length - 2; i >= 0; i -= 2) {
			if (glyphLookup[i] == c) { // compare char
				index = glyphLookup[i + 1]; // record index in font image
				break;
			}
		}
		return index;
	}

	public void drawString(final Graphics g, final String str, int x, int y, int anchor) {
		drawChars(g, str.toCharArray(), x, y, anchor);
	}

	public void drawChars(final Graphics g, final char[] chars, int x, int y, int anchor) {
		// adjust anchor point from alignment
		if ((anchor & alignMask) > 0) { // check for non-standard anchor points?
			int txtWidth = measure(chars, 0, chars.length);
			if ((anchor & Graphics.RIGHT) > 0) {
				x -= txtWidth;
			} else if ((anchor & Graphics.HCENTER) > 0) {
				// e.g. width 41 moves x left by 20.
				x -= (txtWidth / 2);
			}
			if ((anchor & Graphics.BOTTOM) > 0) {
				y -= height;
			} else if ((anchor & Graphics.VCENTER) > 0) {
				y -= height / 2;
			}
		}
		drawGlyphs(g, chars, x, y);
	}

	/**
	 * Draws the characters to a graphics context using (x,y) as the top left of the first char (doesn't do additional align mapping).
	 */
	private void drawGlyphs(final Graphics g, final char[] chars, int x, int y) {
		// store original cliprect of given graphics context
		final int clipX = g.getClipX();
		final int clipY = g.getClipY();
		final int clipW = g.getClipWidth();
		final int clipH = g.getClipHeight();

		final int numchars = chars.length;

		int shift = 0;
		int bounceShift = 0;
		for (int i = 0; i < numchars; i++) {
			char c = chars[i];

			// get text shift for current character
			if (lineShifts != null) {
				// Indexed by char position, not by glyph.
				shift = lineShifts[i];
			}

			if (c == ' ') {
				x += spaceWidth;
			} else {
				final int index = glyphIndex(c);
				if (index == -1)
					continue; // char not found!

				final int width = charWidths[index];

				// check the font for the char, setting the clip before painting to ensure only the relevant part of the font image is rendered.
				final int y1 = y + shift + bounceShift;
				// clipRect only narrows the clip to this glyph's cell; the whole image is then
				// drawn shifted so the glyph lands at (x, y1).
				g.clipRect(x, y1, width, height);
				g.drawImage(image, x - xOffsets[index], y1 - yOffsets[index], Graphics.LEFT | Graphics.TOP);

				// Restored after each glyph, since the next clipRect could only narrow the clip
				// further.
				g.setClip(clipX, clipY, clipW, clipH);

				x += width + 1; // add 1 for char spacing
			}

			if (bounce) {
				// Alternates 0 and 1 per char; unknown chars skip this through the continue above.
				bounceShift = (1 - bounceShift);
			}
		}

		// revert to original cliprect that the graphics context had upon entering function
		g.setClip(clipX, clipY, clipW, clipH);
	}
}
