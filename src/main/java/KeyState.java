public class KeyState {

	/**
	 * Slots 0-9 are digits 0-9, 10-14 are directions and select, 15 is code -7, and 16 holds every
	 * other key.
	 */
	private boolean[] keys = new boolean[17];
	public boolean changed;

	public void reset() {
		for (int i = 0; i < 17; i++) {
			keys[i] = false;
		}
	}

	public void press(int key) {
		keys[toIndex(key)] = true;
		changed = true;
	}

	public void release(int key) {
		keys[toIndex(key)] = false;
		changed = false;
	}

	public boolean isPressed(int key) { // key is an index returned by toIndex()
		return keys[key];
	}

	public int toIndex(int key) {
		// maps raw key codes and game actions to slots in the key table
		switch (key) {
			// Each negative code and the small game-action code beside it share one slot, e.g. -1
			// and 1 both map to 10.
			case -7 :
				return 15;
			case -6 :
			case -5 :
			case 8 :
			case 13 :
			case 32 : // backspace, enter, space bar
				return 14;
			case -4 :
			case 5 :
				return 13;
			case -3 :
			case 2 :
				return 12;
			case -2 :
			case 6 :
				return 11;
			case -1 :
			case 1 :
				return 10;
			case 48 :
				return 0; // 0
			case 49 :
				return 1; // 1
			case 50 :
				return 2; // 2
			case 51 :
				return 3; // 3
			case 52 :
				return 4; // 4
			case 53 :
				return 5; // 5
			case 54 :
				return 6; // 6
			case 55 :
				return 7; // 7
			case 56 :
				return 8; // 8
			case 57 :
				return 9; // 9
			default :
				return 16; // any other key
		}

	}

}
