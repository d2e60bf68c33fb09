/*
 * Reads an id and a grid position from the shared game stream, places a new GridSprite there and
 * appends it to the map's background layers.
 */
package game;

import java.io.DataInputStream;
import java.util.Vector;

public final class ResourceReader
{

    int id;
    int current;
    Vector listeners;
    GridSprite sprite;

    public ResourceReader(MapData mapdata)
    {
        current = -1;
        // Created before the stream is read, so the list exists even when reading fails.
        listeners = new Vector();
        DataInputStream stream = GameView.instance.stream;
        try
        {
            // The three ints must appear in this order; any failure is printed and leaves the
            // later steps undone.
            id = stream.readInt();
            int col = stream.readInt();
            int row = stream.readInt();
            sprite = new GridSprite(mapdata);
            sprite.placeAt(col, row);
            mapdata.backgroundLayers.append(sprite);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    // Walks the listeners from last to first and stops at the first one that handles the event.
    public final void dispatch(boolean triggered)
    {
        for(int i = listeners.size() - 1; i >= 0; i--)
            if(((ResultListener)listeners.elementAt(i)).handle(triggered))
                return;

    }
}
