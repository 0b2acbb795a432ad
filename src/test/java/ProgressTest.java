/*
 * Checks what the game saves. NAME_ASCENDING makes progressIsReadBack run first and quitSaves
 * last, and quitSaves must be last because it ends the MIDlet and the game every class in this JVM
 * shares. The first test saves a best score, an open level and sound off, then builds a second
 * game canvas on the same MIDlet and reads them back from it. The second test quits through the
 * menu and reads the record store itself.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** What the record store keeps, and the end of the MIDlet (last: it ends the game of this JVM). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProgressTest extends Phone {

    @BeforeClass
    public static void startPhone() {
        start();
        waitState(9);
    }

    @Test
    public void progressIsReadBackByANewStart() throws Exception {
        tap(DOWN);
        tap(FIRE);                                   // Options
        tap(FIRE);                                   // Sound
        tap(DOWN);
        tap(FIRE);                                   // Sound off
        ((int[]) get(game, "bestScores"))[2] = 321;
        set(game, "highestLevel", 4);
        call(game, "saveData");
        Object again = type("GameCanvas").getConstructor(type("CowBandits")).newInstance(midlet);
        assertEquals(321, ((int[]) get(again, "bestScores"))[2]);
        assertEquals(4, num(again, "highestLevel"));
        assertFalse((Boolean) get(again, "soundEnabled"));
        // The main menu goes back to item 0, closed, because the next test reaches Exit from there
        // with one UP tap.
        call(get(game, "menuMain"), "close");
        set(get(game, "menuMain"), "cursor", (byte) 0);
    }

    @Test
    public void quitSavesAndEndsTheMidlet() throws Exception {
        ((int[]) get(game, "bestScores"))[5] = 99;
        tap(UP);
        tap(FIRE);                                   // Exit
        press(FIRE);                                 // Yes, quit
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet, 5000);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        assertNull(get(game, "eng"));                // the game loop is stopped
        RecordStore store = RecordStore.openRecordStore("scores", false);
        byte[] saved = store.getRecord(store.enumerateRecords(null, null, false).nextRecordId());
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(saved));
        // The record is read as ints, so skipping five ints lands on slot 5, the value set above.
        in.skipBytes(5 * 4);
        assertEquals(99, in.readInt());
    }
}
