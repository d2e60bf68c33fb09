/*
 * Changes the sound switch and the volume on the title's options screen with keys, and checks the
 * two bytes they leave in record 1 of the soundrms record store. It then resets the statics and
 * calls the private initialize to show the values are read back, before returning to the title.
 */
package game;

import static org.junit.Assert.assertEquals;

import current.RPGMIDlet;
import java.lang.reflect.Method;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

public class OptionsScreenTest {

    @Test
    public void soundSwitchAndVolumeAreKeptInSoundrmsAndReadAtTheNextStart() throws Exception {
        GameHarness.start();
        TitleScreen title = RPGMIDlet.instance.canvas;
        // blinkPhase turning true shows the title is ready for keys.
        GameHarness.await(() -> ((Boolean) GameHarness.field(title, "blinkPhase")).booleanValue(), 15000);
        final boolean sound = OptionsScreen.soundOn;
        final int volume = OptionsScreen.volume;
        TitleScreenTest.select(title, 4);
        // the options' cursor icon is the title's state sprite, at row 79 + 18 * row
        final Sprite icon = (Sprite) GameHarness.field(title, "stateSprite");
        GameHarness.tap(256);
        GameHarness.pressUntil(256, () -> OptionsScreen.soundOn != sound);
        // Key 64 moves the icon to row 1, at 79 + 18 + 2 = 99, the row where key 32 then changes
        // the volume.
        GameHarness.pressUntil(64, () -> icon.getY() == 97 + 2);
        GameHarness.pressUntil(32, () -> OptionsScreen.volume != volume);
        final int changed = OptionsScreen.volume;
        RecordStore store = RecordStore.openRecordStore("soundrms", false);
        byte[] kept = store.getRecord(1);
        // Byte 0 is 1 when sound is on: the switch was flipped, so it holds the opposite of the
        // starting value; byte 1 holds the volume.
        assertEquals(sound ? 0 : 1, kept[0]);
        assertEquals(changed, kept[1]);
        // the next start reads them back
        OptionsScreen.soundOn = sound;
        OptionsScreen.volume = volume;
        Method initialize = TitleScreen.class.getDeclaredMethod("initialize");
        initialize.setAccessible(true);
        initialize.invoke(title);
        assertEquals(!sound, OptionsScreen.soundOn);
        assertEquals(changed, OptionsScreen.volume);
        // back to the title
        GameHarness.pressUntil(2, () -> icon.getY() == 79 + 2);
        GameHarness.pressUntil(2, () -> icon.getY() == 169 + 2);
        GameHarness.tap(256);
        final Sprite cursor = (Sprite) GameHarness.field(title, "stateSprite");
        GameHarness.await(() -> cursor.getY() == 147 + 4 * 12, 5000);
    }
}
