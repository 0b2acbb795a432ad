/*
 * Connects MIDlet lifecycle calls to the GameCanvas. startApp shows the canvas and starts play
 * only while gameStarted is false and game.running is true. pauseApp stops the game. destroyApp
 * saves and closes the record store, then shuts down even if saving throws.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CowBandits extends MIDlet {

	private GameCanvas game;
	private Display display;
	private boolean gameStarted = false;

	public CowBandits() {
		display = Display.getDisplay(this);
		game = new GameCanvas(this);
	}

	public void startApp() {
		display.setCurrent(game);
		resumeGame();
	}

	public void resumeGame() {
		if (!gameStarted && game.running) {
			game.startGame();
		}
	}

	public void pauseApp() {
		game.stopGame();
	}

	public void destroyApp(boolean unconditional) {
		try {
			game.saveData();
			game.recStore.closeRecordStore();
		} catch (Exception e) {
			System.out.println("closing app.." + e);
		}
		game.shutdown();
	}
}
