/*
 * Runs the tutorial as a step counter over the current level's entries in Resources.texts. onEvent
 * and onNodeEvent move to the next step only when the event code, and for node events the node
 * number, matches what the current step waits for, so messages appear in a fixed order. advance
 * builds a PagedText panel for the new step's text, and paint draws that panel on a black band at
 * the top of the screen.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Tutorial {

	public static Font labelFont =
		Font.getFont(
			Font.FACE_PROPORTIONAL,
			Font.STYLE_PLAIN,
			Font.SIZE_SMALL);

	public static int lineHeight =
		labelFont.getHeight() + 2;
	public int
		marginX = 2,
		marginY = 2,
		gapX = 3,
		gapY = 2;

	public BitmapFont bitmapFont;

	public GameCanvas game;

	public PagedText panel;

	public boolean active;
	public int step;

	public Tutorial(GameCanvas game, BitmapFont bitmapFont) {
		this.bitmapFont = bitmapFont;
		this.game = game;
		reset();
	}

	public void reset() {
		// Step -1 means no message has been shown yet. The first advance brings it to 0, the
		// level's first text.
		step = -1;
		active = false;
	}

	public void advance() {
		active = true;
		step++;
		panel =
			new PagedText(
				Resources.texts[game.level - 1][step],
				null,
				174,
				64-2,
				bitmapFont);
	}

	public void onEvent(int event) {
		if (game.level == 1) {
			// Each branch pairs an event with the step that must be current. On level 1, event 9
			// opens step 0, then event 0 at step 0 moves to step 1. An event that arrives at any
			// other step is ignored.
			if (event == 9 && step == -1) {
				advance();
			} else if (event == 0 && step == 0) {
				advance();
			} else if (event == 1 && step == 1) {
				advance();
			} else if (event == 2 && step == 2) {
				advance();
			} else if (event == 3 && step == 4) {
				advance();
			}
		} else if (game.level == 2) {
			if (event == 9 && step == -1) {
				advance();
			} else if (event == 3 && step == 2) {
				advance();
			} else if (event == 5 && step == 4) {
				advance();
			}
		} else if (game.level == 3) {
			if (event == 9 && step == -1) {
				advance();
			} else if (event == 1 && step == 0) {
				advance();
			} else if (event == 3 && step == 1) {
				advance();
			} else if (event == 0 && step == 2) {
				advance();
			} else if (event == 3 && step == 3) {
				advance();
			} else if (event == 0 && step == 4) {
				advance();
			}
		} else if (game.level == 4) {
			// Level 4's first message comes from onNodeEvent, when node 0 is reached at step -1.
			if (event == 3 && step == 1) {
				advance();
			} else if (event == 3 && step == 0) {
				advance();
			} else if (event == 7 && step == 3) {
				advance();
			} else if (event == 8 && step == 4) {
				advance();
			} else if (event == 0 && step == 5) {
				advance();
			} else if (event == 3 && step == 6) {
				advance();
			}
		}
	}
	public void onNodeEvent(int event, int node) {
		if (game.level == 1) {
			if (event == 4 && step == 3 && node == 1) {
				advance();
			} else if (event == 4 && step == 5 && node == 0) {
				advance();
			}
		} else if (game.level == 2) {
			if (event == 4 && step == 0 && node == 2) {
				advance();
			} else if (event == 4 && step == 1 && node == 3) {
				advance();
			} else if (event == 4 && step == 3 && node == 5) {
				advance();
			}
		} else if (game.level == 4) {
			if (event == 4 && step == -1 && node == 0) {
				advance();
			} else if (event == 4 && step == 2 && node == 1) {
				advance();
			} 
		}
	}
	/**
	 * Hides the panel but keeps step, and flags the HUD for repaint.
	 */
	public void finish() {
		active = false;
		game.hudDirty = true;
	}

	
	public void paint(Graphics g) {
		g.setColor(0x000000);
		// The 176 by 64 band fits the 174 by 62 panel that advance builds, drawn with a 2-pixel
		// inset.
		g.fillRect(0, 0, 176, 64);
		panel.painting = false;
		panel.paint(g, 2, 2);
	}

}
