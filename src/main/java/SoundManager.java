/*
 * Keeps the game's tone sounds in a static table. init builds 11 Nokia Sound objects from
 * letter-encoded strings. play stops the last sound it started, then plays the requested one once.
 * init must run before play, because sounds stays null until then.
 */
import com.nokia.mid.sound.Sound;

public class SoundManager {
	public static Sound[] sounds;
	public static boolean debug = false;
	private static int currentSound;

	public SoundManager() {}

	public static void init() {
		if (debug) {
			System.out.println("Initialising sound system");
		}
		loadSounds();
	}

	private static void loadSounds() {
		if (debug) {
			System.out.println("Get Properties");
		}
		// Indices 0 to 10 are the ids that play accepts.
		sounds = new Sound[11];
		sounds[0] =
			toSound("ACEKDKEFNAAEAAALCGJCDECPEDHEAA");
		sounds[1] =
			toSound("ACEKDKEFNAAEAABDCGJCDEFBGKBEKCEOFALNAAAA");
		sounds[2] =
			toSound("ACEKDKEFNAAEAABDCGJCDEDJECPEFBDKCEONAAAA");
		sounds[3] =
			toSound("ACEKDKEFNAAEAADDCGKDBEEBFKCIKNBAFGIJDJEEBFKCELFBAFGIJCHEEBFKBMKBFKBIKBFKAAAA");
		sounds[4] =
			toSound("ACEKDKEFNAAEAAGLBMLCDEFBMKBLKBIKBGKBFKBDKBBKCMKFBEEGIHCIEGIFGIEGIFGIEGIHCIEGILCPEFBFKBMKBIKBBKCMJNBEFGIHCIGCILCPEFBBKBMKBFKBIKCMLNBEEGILCHEFBFKBMKBIKAAA");
		sounds[5] =
			toSound("ACEKDKEFNAAEAABJCGLCDEEBKIBMKCIOEBCECAKDJAAA");
		sounds[6] =
			toSound("ACEKDKEFNAAEAABLCGJCDACBEFBBKCEIFAIMAIFAMFAIEAMFAAAA");
		sounds[7] =
			toSound("ACEKDKEFNAAEAABHCEJDBEDFECNEDJECLEFBBKCEJNAAAA");
		sounds[8] =
			toSound("ACEKDKEFNAAEAABHCEJCDEFBBKCEKNAOFALFANFAMFAAAA");
		sounds[9] =
			toSound("ACEKDKEFNAAEAAILAOJCENCFECFECFACFECFECFACFECFECMNCNECNECNACNECNEDDACNEDDEFBCGCEMMFEEKIFJIEJIGFKGOAGFAEJIFKCEKIEFIEGAEKAFBKJDDADCIFBCGCEMMFEEKIFJIGGAGOAHBKGOAGFIGOAGGIFOIFJIJDDADDEDDEFBEGCEMMAMNAMNBEEJCAAA");
		sounds[10] =
			toSound("ACEKDKEFNAAEAACJAOJCEMCFECNEDDEFBCKCEOEANMAMMAMEAMLAMNBEEGIFCIGGIEJAAA");
	}

	// decodes two letters 'A'..'P' per byte (high nibble first) into tone data
	private static Sound toSound(String s) {
		// The buffer is half the string length, so an odd trailing letter would be left unread.
		byte[] buffer = new byte[s.length() / 2];
		int i = 0;
		for (int b = 0; b < buffer.length; b++) {
			buffer[b] =
				(byte) (((s.charAt(i++) - 65) << 4)
					+ (s.charAt(i++) - 65));
		}
		return new Sound(buffer, Sound.FORMAT_TONE);
	}

	public static void play(int soundId) {
		// currentSound starts at 0, so the first call stops sounds[0] even if it never played.
		// Only the most recently started sound is stopped.
		sounds[currentSound].stop();
		sounds[soundId].play(1);
		currentSound = soundId;
		if (debug) {
			System.out.println("Playing simple sound " + soundId);
		}
	}
}
