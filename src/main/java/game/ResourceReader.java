package game;

import java.io.DataInputStream;
import java.util.Vector;

public final class ResourceReader
{

    int id;
    int current;
    Vector listeners;
    GridSprite builder;

    public ResourceReader(MapData mapdata)
    {
        current = -1;
        listeners = new Vector();
        DataInputStream datainputstream = GameView.instance.stream;
        try
        {
            id = datainputstream.readInt();
            int i = datainputstream.readInt();
            int j = datainputstream.readInt();
            builder = new GridSprite(mapdata);
            builder.placeAt(i, j);
            mapdata.backgroundLayers.append(builder);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    // Walks the listeners from last to first and stops at the first one that handles the event.
    public final void dispatch(boolean flag)
    {
        for(int i = listeners.size() - 1; i >= 0; i--)
            if(((ResultListener)listeners.elementAt(i)).handle(flag))
                return;

    }
}
