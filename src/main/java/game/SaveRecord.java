/*
 * Holds the hero's saved position and turns it into bytes with a DataOutputStream: the skin name,
 * six ints and the music name. Strings are written as modified UTF-8 with a two-byte length in
 * front and ints as four big-endian bytes, so a one-letter skin and one-letter sound give 3 + 24 +
 * 3 = 30 bytes.
 */
package game;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** The hero's saved place: skin, map, cell, frame, step, idle ticks and music, in the order loadProfile reads them */
public final class SaveRecord {

    String skinName;
    int mapId;
    int col;
    int row;
    int frame;
    int step;
    int idleTicks;
    String soundName;

    /**
     * Leaves the strings null and the ints 0 for the caller to fill.
     */
    SaveRecord() {
    }

    SaveRecord(String skinName, int mapId, int col, int row, int frame, int step, int idleTicks, String soundName) {
        this.skinName = skinName;
        this.mapId = mapId;
        this.col = col;
        this.row = row;
        this.frame = frame;
        this.step = step;
        this.idleTicks = idleTicks;
        this.soundName = soundName;
    }

    byte[] serialize() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            // This order is the byte layout, so a reader must take the fields back in the same
            // order.
            out.writeUTF(skinName);
            out.writeInt(mapId);
            out.writeInt(col);
            out.writeInt(row);
            out.writeInt(frame);
            out.writeInt(step);
            out.writeInt(idleTicks);
            out.writeUTF(soundName);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If an IOException is caught, the bytes written before it are still returned.
        return bytes.toByteArray();
    }
}
