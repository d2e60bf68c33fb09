/*
 * Loads one map from the shared GameView data stream and keeps the shared background music player.
 * The constructor reads a fixed header: tile-set names, three animated-tile tables, layer order,
 * grid size, an encounter table and a music name. loadLayers then builds three TiledLayers with
 * 16-pixel tiles plus the cell grid, and readScript consumes opcode records until the stream is
 * empty. The reads must follow the stream's layout, and loadLayers depends on the columns, rows,
 * names and animation tables set first. After construction, arrange must be called to place the
 * layers and a sprite into the two LayerManagers.
 */
package game;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import current.ItemLookup;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MapData
{
  /**
   * Grid size in tiles, read from the header; it sizes every TiledLayer and the cells and
   * cellFlags arrays.
   */
  public int columns;
  public int rows;
  /**
   * Pixel size, set in loadLayers as tiles times 16; for example, 20 columns give 320.
   */
  public int pixelWidth;
  public int pixelHeight;
  /**
   * Names of images under /images/map/; loadLayers uses index 0 for ground, 1 for wall and 2 for
   * cover.
   */
  private String[] tileSetNames;
  /**
   * Groups appended by opcode 101, in stream order.
   */
  public Vector groups;
  /**
   * Indexed [row][column] and filled in row-major order; cellFlags is only allocated here.
   */
  public int[][] cells;
  public int[][] cellFlags;
  /**
   * Each row holds seven ints but only the first five are read; element 0 is the static tile
   * handed to createAnimatedTile.
   */
  public int[][] layer1Anims;
  public int[][] layer2Anims;
  public int[][] layer3Anims;
  /**
   * Parallel arrays of one shared length; both stay null when the stream's count is zero or less.
   */
  int[] encounterMonsterIds;
  int[] encounterMaxCounts;
  int encounterMinSteps;
  int encounterStepRange;
  /**
   * One player shared by all instances through playSound, stopSound and fadeOutSound.
   */
  public static Player bgmPlayer;
  static Player sfxPlayer;
  /**
   * Name last given to playSound; fadeOutSound resets it to empty.
   */
  static String currentSound;
  String musicName;
  int stage;
  /**
   * Read from the header; arrange acts only on the values 1 and 2.
   */
  private int layerOrder;
  int[] actorStates;
  TiledLayer groundLayer;
  TiledLayer wallLayer;
  TiledLayer coverLayer;
  private Image groundImage;
  private Image wallImage;
  private Image coverImage;
  LayerManager foregroundLayers = new LayerManager();
  LayerManager backgroundLayers = new LayerManager();
  /**
   * Current objects in readScript; later opcodes attach them to a parent, so the opcode that
   * creates each one must come first.
   */
  private ResourceReader currentGroup;
  private TriggerEvent currentSection;
  private EventCommand currentEntry;
  /**
   * Reset by opcode 103 and passed by reference to any command or section built while it is
   * current.
   */
  private Vector scriptSteps;
  /**
   * Ten slots each, indexed by an int from the stream; opcodes 110 to 115 create a slot and 116 to
   * 121 fill it.
   */
  private Vector[] triggerLists;
  private Vector[] conditionLists;
  private Vector[] dialogLists;
  private Vector[] eventLists1;
  private Vector[] eventLists2;
  private Vector[] eventLists3;
  private Vector shopItems;

  public MapData(int stage)
  {
    this.groups = new Vector();
    byte[] pngSignature = { -119, 80, 78, 71, 13, 10, 26, 10 };
    byte[] pngEnd = { 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 };

    this.triggerLists = new Vector[10];
    this.conditionLists = new Vector[10];
    this.dialogLists = new Vector[10];
    this.eventLists1 = new Vector[10];
    this.eventLists2 = new Vector[10];
    this.eventLists3 = new Vector[10];
    this.shopItems = null;

    // Shares GameView's stream, so reading continues from where the caller left it, and readScript
    // consumes it to the end.
    DataInputStream stream = GameView.instance.stream;
    try {
      this.stage = stage;

      // A leading string is read and discarded.
      stream.readUTF();

      this.tileSetNames = new String[stream.readInt()];
      for (int i = 0; i < this.tileSetNames.length; i++)
        this.tileSetNames[i] = stream.readUTF();

      this.layer1Anims = new int[stream.readInt()][7];
      for (int i = 0; i < this.layer1Anims.length; i++)
        for (int j = 0; j < 5; j++)
          this.layer1Anims[i][j] = stream.readInt();

      this.layer2Anims = new int[stream.readInt()][7];
      for (int i = 0; i < this.layer2Anims.length; i++)
        for (int j = 0; j < 5; j++)
          this.layer2Anims[i][j] = stream.readInt();

      this.layer3Anims = new int[stream.readInt()][7];
      for (int i = 0; i < this.layer3Anims.length; i++)
        for (int j = 0; j < 5; j++)
          this.layer3Anims[i][j] = stream.readInt();

      this.layerOrder = stream.readInt();
      this.columns = stream.readInt();
      this.rows = stream.readInt();

      // One int is skipped before the encounter count.
      stream.readInt();
      // For a count of 3, three monster ids are read, then three max counts.
      int encounterCount = stream.readInt();
      System.out.println(encounterCount);
      if (encounterCount > 0) {
        this.encounterMonsterIds = new int[encounterCount];
        for (int i = 0; i < encounterCount; i++) {
          this.encounterMonsterIds[i] = stream.readInt();
        }
        this.encounterMaxCounts = new int[encounterCount];
        for (int i = 0; i < encounterCount; i++) {
          this.encounterMaxCounts[i] = stream.readInt();
        }
      }
      this.encounterMinSteps = stream.readInt();
      this.encounterStepRange = stream.readInt();
      this.musicName = stream.readUTF();
    } catch (Exception e) {
      e.printStackTrace();
    }
    loadLayers(stream);
    readScript(stream);
  }

  /**
   * If a player already exists, it is restarted when sound is on and both arguments are ignored; a
   * new file loads only after fadeOutSound has cleared bgmPlayer.
   */
  public static void playSound(String fileName, int loopCount) {
    if (bgmPlayer != null) {
      try {
        if (OptionsScreen.soundOn)
          bgmPlayer.start(); 
      } catch (MediaException e) { ((Throwable)e).printStackTrace(); }
      return;
    }
    if (!fileName.equals("")) {
      InputStream resourceStream;
      // The extension is the text after the first dot, so "town.mid" gives "mid"; any other
      // extension leaves type null.
      String extension = fileName.substring(fileName.indexOf(".") + 1, fileName.length());

      String type = null;
      if (extension.toLowerCase().equals("mid"))
        type = "audio/midi";
      else if (extension.toLowerCase().equals("wav"))
        type = "audio/x-wav";
      else if (extension.toLowerCase().equals("mp3")) {
        type = "audio/mpeg";
      }
      // Recorded even when sound is off.
      currentSound = fileName;
      try {
        if (OptionsScreen.soundOn) {
          resourceStream = "".getClass().getResourceAsStream(new StringBuffer().append("/voice/sound/").append(fileName).toString());
          bgmPlayer = Manager.createPlayer(resourceStream, type);
          bgmPlayer.realize();
          // In MMAPI the loop count must be set before start; -1 loops forever.
          bgmPlayer.setLoopCount(loopCount);
          bgmPlayer.prefetch();
          bgmPlayer.start();
          // Volume is applied after start, from the current option level.
          VolumeControl volumeControl = (VolumeControl)((Controllable)bgmPlayer).getControl("VolumeControl");
          volumeControl.setLevel(OptionsScreen.getVolume());
        }
      }
      catch (IOException e) {
      }
      catch (MediaException e) {
        // A partly built player is closed and cleared, so the next call tries to create a fresh
        // one.
        if (bgmPlayer != null) bgmPlayer.close();
        bgmPlayer = null;
      }
      catch (Exception e)
      {
      }
    }
  }

  /**
   * Stops without closing, so playSound can resume this same player later.
   */
  public static void stopSound()
  {
    if (bgmPlayer != null) {
      try {
        bgmPlayer.stop();
      }
      catch (MediaException e) {
        ((Throwable)e).printStackTrace();
      }
    }
  }

  /**
   * Lowers the volume in equal integer steps one second apart, on the calling thread, then closes
   * the player; steps must be positive when fade is true. Level 50 with steps 3 gives a step of
   * 16, so the level goes 34, 18, 2.
   */
  public static void fadeOutSound(boolean fade, int steps) {
    currentSound = "";
    if (bgmPlayer != null) {
      try {
        if (fade) {
          int level = 0;
          VolumeControl volumeControl = (VolumeControl)((Controllable)bgmPlayer).getControl("VolumeControl");
          level = volumeControl.getLevel();
          int step = level / steps;
          for (int k = 0; k < steps; k++) {
            level -= step;
            volumeControl.setLevel(level);
            try {
              Thread.sleep(1000L);
            }
            catch (Exception e)
            {
            }
          }
        }
        bgmPlayer.stop();
        bgmPlayer.close();
      } catch (MediaException e) {
        ((Throwable)e).printStackTrace();
      }
      // Cleared even when stop or close threw.
      bgmPlayer = null;
    }
  }

  private void loadLayers(DataInputStream stream)
  {
    try {
      this.groundImage = GameView.instance.getImage(new StringBuffer().append("/images/map/").append(this.tileSetNames[0]).toString());
      this.wallImage = GameView.instance.getImage(new StringBuffer().append("/images/map/").append(this.tileSetNames[1]).toString());
      this.coverImage = GameView.instance.getImage(new StringBuffer().append("/images/map/").append(this.tileSetNames[2]).toString());
      // Each layer has the same grid, with 16 by 16 pixel tiles cut from its own image.
      this.groundLayer = new TiledLayer(this.columns, this.rows, this.groundImage, 16, 16);
      this.wallLayer = new TiledLayer(this.columns, this.rows, this.wallImage, 16, 16);
      this.coverLayer = new TiledLayer(this.columns, this.rows, this.coverImage, 16, 16);
      // Shifting by 4 multiplies by 16.
      this.pixelWidth = (this.columns << 4);
      this.pixelHeight = (this.rows << 4);
      this.cellFlags = new int[this.rows][this.columns];
      this.cells = new int[this.rows][this.columns];
      // TiledLayer numbers animated tiles -1, -2 and so on in creation order, so row i of a table
      // matches index -(i+1).
      for (int i = 0; i < this.layer1Anims.length; i++)
        this.groundLayer.createAnimatedTile(this.layer1Anims[i][0]);
      for (int i = 0; i < this.layer2Anims.length; i++) {
        this.wallLayer.createAnimatedTile(this.layer2Anims[i][0]);
      }
      for (int i = 0; i < this.layer3Anims.length; i++) {
        this.coverLayer.createAnimatedTile(this.layer3Anims[i][0]);
      }

      // The stream holds the cells grid first, then one rows-by-columns block per layer in ground,
      // wall, cover order.
      for (int j = 0; j < this.rows; j++)
        for (int k = 0; k < this.columns; k++) {
          this.cells[j][k] = stream.readInt();
        }
      readLayerCells(this.columns, this.rows, stream, this.groundLayer);
      readLayerCells(this.columns, this.rows, stream, this.wallLayer);
      readLayerCells(this.columns, this.rows, stream, this.coverLayer);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * setCell takes column then row. Errors are swallowed, so a short stream leaves the remaining
   * cells at 0, which TiledLayer draws as empty.
   */
  private static void readLayerCells(int columns, int rows, DataInputStream stream, TiledLayer layer)
  {
    try
    {
      for (int i = 0; i < rows; i++)
        for (int j = 0; j < columns; j++)
          layer.setCell(j, i, stream.readInt());
    } catch (Exception e) {
    }
  }

  /**
   * LayerManager draws layers appended earlier on top. Order 1 keeps cover and wall above, with
   * the sprite over ground; order 2 keeps only cover above, with the sprite over wall and ground.
   * Other values append nothing.
   */
  public final void arrange(SlidingSprite sprite) {
    if (this.layerOrder == 1) {
      this.foregroundLayers.append(this.coverLayer);
      this.foregroundLayers.append(this.wallLayer);
      this.backgroundLayers.append(sprite);
      this.backgroundLayers.append(this.groundLayer);
    }
    else if (this.layerOrder == 2) {
      this.foregroundLayers.append(this.coverLayer);
      this.backgroundLayers.append(sprite);
      this.backgroundLayers.append(this.wallLayer);
      this.backgroundLayers.append(this.groundLayer);
    }
  }

  // Reads opcode-tagged script records until the stream is exhausted.
  private void readScript(DataInputStream stream)
  {
    int monsterId = 0;
    try {
      // No terminator record exists; parsing runs until available() reports no bytes left.
      while (stream.available() > 0)
      {
        switch (stream.readInt()) {
        // Only a false flag creates an entry; a true flag leaves currentEntry as it was. monsterId
        // carries over between records.
        case 2:
          monsterId = stream.readInt();
          boolean flag = stream.readBoolean();
          if (!flag) {
            this.currentEntry = new EventCommand(new int[] { monsterId }, null, null, null, 2);
          }

          break;
        // Uses the current shopItems, which opcodes 108 and 109 set up.
        case 3:
          String text1 = stream.readUTF();
          String text2 = stream.readUTF();
          String text3 = stream.readUTF();
          String text4 = stream.readUTF();
          String text5 = stream.readUTF();
          String text6 = stream.readUTF();
          int j = stream.readInt();
          int k = stream.readInt();
          this.currentEntry = new EventCommand(this.shopItems, text1, text2, text3, text4, text5, text6, j, k, 3); break;
        case 9:
          this.currentEntry = new EventCommand(this.scriptSteps);
          break;
        // The three event lists at listIndex must already exist, created by opcodes 110 to 112.
        case 19:
          int listIndex = stream.readInt();
          String label1 = stream.readUTF();
          String label2 = stream.readUTF();
          String label3 = stream.readUTF();
          int value1 = stream.readInt();
          int value2 = stream.readInt();
          this.currentEntry = new EventCommand(this.eventLists1[listIndex], this.eventLists2[listIndex], this.eventLists3[listIndex], label1, label2, label3, value1, value2, 19);

          break;
        // Subtypes 0 to 4 read two ints, 5 and 7 read one, and 6 reads two strings; any other
        // subtype reads nothing more and leaves currentEntry unchanged.
        case 37:
          int groupIndex = stream.readInt();
          int first;
          int second;
          switch (stream.readInt())
          {
          case 0:
            first = stream.readInt();
            second = stream.readInt();
            this.currentEntry = new EventCommand(new ItemData(this.triggerLists[groupIndex], this.conditionLists[groupIndex], first, second, 0), 37); break;
          case 1:
            first = stream.readInt();
            second = stream.readInt();
            this.currentEntry = new EventCommand(new ItemData(this.triggerLists[groupIndex], this.conditionLists[groupIndex], first, second, 1), 37); break;
          case 2:
            first = stream.readInt();
            second = stream.readInt();
            this.currentEntry = new EventCommand(new ItemData(this.triggerLists[groupIndex], this.conditionLists[groupIndex], first, second, 2), 37); break;
          case 3:
            first = stream.readInt();
            second = stream.readInt();
            this.currentEntry = new EventCommand(new ItemData(this.triggerLists[groupIndex], this.conditionLists[groupIndex], first, second, 3), 37); break;
          case 4:
            first = stream.readInt();
            second = stream.readInt();
            this.currentEntry = new EventCommand(new ItemData(this.triggerLists[groupIndex], this.conditionLists[groupIndex], first, second, 4), 37); break;
          case 5:
            first = stream.readInt();
            this.currentEntry = new EventCommand(new ItemData(this.triggerLists[groupIndex], this.conditionLists[groupIndex], first, 5), 37); break;
          case 6:
            String textA = stream.readUTF();
            String textB = stream.readUTF();
            this.currentEntry = new EventCommand(new ItemData(this.triggerLists[groupIndex], this.conditionLists[groupIndex], textA, textB, 6), 37); break;
          case 7:
            first = stream.readInt();
            this.currentEntry = new EventCommand(new ItemData(this.triggerLists[groupIndex], this.conditionLists[groupIndex], first, 7), 37);
          }

          break;
        // A typical group runs 100, 102, 105, 106, 104, 101: create the group, open a section,
        // read an entry, add it to the section, add the section to the group, then store the
        // group.
        case 100:
          this.currentGroup = new ResourceReader(this);
          break;
        case 101:
          this.groups.addElement(this.currentGroup);
          break;
        case 102:
          // Mode 0 builds a section without steps and mode 1 uses the current scriptSteps; other
          // modes keep the previous section.
          int mode = stream.readInt();
          if (mode == 0) {
            this.currentSection = new TriggerEvent(this.currentGroup, null);
          }
          else if (mode == 1)
          {
            this.currentSection = new TriggerEvent(this.currentGroup, this.scriptSteps);
          }
          break;
        case 103:
          this.scriptSteps = new Vector();
          break;
        case 104:
          this.currentGroup.listeners.addElement(this.currentSection);
          break;
        case 105:
          // The entry reads its own fields from the stream.
          this.currentEntry = new EventCommand(stream);
          break;
        case 106:
          this.currentSection.commands.addElement(this.currentEntry);
          break;
        case 107:
          this.scriptSteps.addElement(new ScriptStep(stream));
          break;
        case 108:
          this.shopItems = new Vector();
          break;
        case 109:
          this.shopItems.addElement(ItemLookup.lookupItem(stream.readInt()));
          break;
        // Opcodes 110 to 115 create the list at the given index (0 to 9), and 116 to 121 append
        // currentEntry to a list that must already exist.
        case 110:
          this.eventLists1[stream.readInt()] = new Vector(); break;
        case 111:
          this.eventLists2[stream.readInt()] = new Vector(); break;
        case 112:
          this.eventLists3[stream.readInt()] = new Vector(); break;
        case 113:
          this.triggerLists[stream.readInt()] = new Vector(); break;
        case 114:
          this.conditionLists[stream.readInt()] = new Vector(); break;
        case 115:
          this.dialogLists[stream.readInt()] = new Vector(); break;
        case 116:
          this.eventLists1[stream.readInt()].addElement(this.currentEntry); break;
        case 117:
          this.eventLists2[stream.readInt()].addElement(this.currentEntry);break;
        case 118:
          this.eventLists3[stream.readInt()].addElement(this.currentEntry);break;
        case 119:
          this.triggerLists[stream.readInt()].addElement(this.currentEntry); break;
        case 120:
          this.conditionLists[stream.readInt()].addElement(this.currentEntry); break;
        case 121:
          this.dialogLists[stream.readInt()].addElement(this.currentEntry);
        }
      }
    }
    catch (Exception e)
    {
      // Any error ends parsing, and objects already attached stay in place.
      e.printStackTrace();
    }
  }
}
