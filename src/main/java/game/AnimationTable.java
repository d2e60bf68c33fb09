/*
 * Holds fixed game settings in static fields, a catalog of ten animation definitions built on
 * request, and per-instance starting values plus forty-six integer arrays of fixed sizes. The
 * constructor allocates each array and getActorStates maps an index to one of them. The order
 * array lists the same indices in the order the arrays are declared and allocated.
 */
package game;

public final class AnimationTable
{

    /**
     * These static settings are assigned only in the static initializer at the end of the class;
     * the ones without public are visible only inside the game package.
     */
    static int screenWidth;
    static int screenHeight;
    public static int maxScore;
    static boolean encountersEnabled;
    static boolean debugMode;
    static String startLevelKey;
    static String liveFlagKey;
    public String heroSkin;
    public int heroFrame;
    public int mapId;
    public int heroCol;
    public int heroRow;
    public int heroStep;
    public int heroIdleTicks;
    /**
     * Every instance field is set by the constructor, so each new AnimationTable starts from the
     * same values.
     */
    public boolean flags[];
    public int defaultIds[];
    public int variables[];
    public int order[];
    /**
     * The slot arrays are reached only through getActorStates; their numbers run from 0 to 46 with
     * 18 absent, giving forty-six arrays.
     */
    private int slot0[];
    private int slot36[];
    private int slot46[];
    private int slot1[];
    private int slot2[];
    private int slot3[];
    private int slot38[];
    private int slot37[];
    private int slot4[];
    private int slot5[];
    private int slot7[];
    private int slot6[];
    private int slot8[];
    private int slot9[];
    private int slot10[];
    private int slot11[];
    private int slot12[];
    private int slot13[];
    private int slot14[];
    private int slot15[];
    private int slot16[];
    private int slot17[];
    private int slot19[];
    private int slot20[];
    private int slot22[];
    private int slot39[];
    private int slot21[];
    private int slot23[];
    private int slot24[];
    private int slot25[];
    private int slot31[];
    private int slot32[];
    private int slot26[];
    private int slot27[];
    private int slot42[];
    private int slot28[];
    private int slot29[];
    private int slot30[];
    private int slot41[];
    private int slot33[];
    private int slot34[];
    private int slot43[];
    private int slot35[];
    private int slot40[];
    private int slot44[];
    private int slot45[];
    /**
     * Assigned once in the static initializer; nothing in this class reads it.
     */
    public static int stateRecordCount;

    /**
     * Returns the field itself, not a copy, so writes by the caller change this instance's state.
     * Index 18 has no slot and, like any value outside 0 to 46, falls through to null:
     * getActorStates(18) and getActorStates(-1) both return null.
     */
    public final int[] getActorStates(int i)
    {
        switch(i)
        {
        case 0:
            return slot0;

        case 1:
            return slot1;

        case 2:
            return slot2;

        case 3:
            return slot3;

        case 4:
            return slot4;

        case 5:
            return slot5;

        case 6:
            return slot6;

        case 7:
            return slot7;

        case 8:
            return slot8;

        case 9:
            return slot9;

        case 10:
            return slot10;

        case 11:
            return slot11;

        case 12:
            return slot12;

        case 13:
            return slot13;

        case 14:
            return slot14;

        case 15:
            return slot15;

        case 16:
            return slot16;

        case 17:
            return slot17;

        case 19:
            return slot19;

        case 20:
            return slot20;

        case 21:
            return slot21;

        case 22:
            return slot22;

        case 23:
            return slot23;

        case 24:
            return slot24;

        case 25:
            return slot25;

        case 26:
            return slot26;

        case 27:
            return slot27;

        case 28:
            return slot28;

        case 29:
            return slot29;

        case 30:
            return slot30;

        case 31:
            return slot31;

        case 32:
            return slot32;

        case 33:
            return slot33;

        case 34:
            return slot34;

        case 35:
            return slot35;

        case 36:
            return slot36;

        case 37:
            return slot37;

        case 38:
            return slot38;

        case 39:
            return slot39;

        case 40:
            return slot40;

        case 41:
            return slot41;

        case 42:
            return slot42;

        case 43:
            return slot43;

        case 44:
            return slot44;

        case 45:
            return slot45;

        case 46:
            return slot46;
        }
        return null;
    }

    /**
     * Builds a new AnimationSpec on each call, so callers never share one; ids 1 to 10 are defined
     * and any other id, including 0, yields null. In every case the fourth argument equals the
     * length of the int array, for example 4 with four entries for id 3 and 10 with ten for id 4,
     * so changing one means changing the other.
     */
    public static AnimationSpec createAnimation(int i)
    {
        switch(i)
        {
        case 1:
            return new AnimationSpec("aniamtion01009.png", 2, 2, 5, new int[] {
                50, 50, 50, 50, 50
            });

        case 2:
            return new AnimationSpec("aniamtion01008.png", 1, 1, 5, new int[] {
                50, 50, 50, 50, 50
            });

        case 3:
            return new AnimationSpec("animation01011.png", 1, 2, 4, new int[] {
                50, 50, 50, 50
            });

        case 4:
            return new AnimationSpec("animation01016.png", 1, 2, 10, new int[] {
                50, 50, 50, 50, 50, 50, 50, 50, 50, 50
            });

        case 5:
            return new AnimationSpec("animation13002.png", 0, 2, 5, new int[] {
                50, 50, 50, 50, 350
            });

        case 6:
            return new AnimationSpec("animation13004.png", 0, 2, 5, new int[] {
                50, 50, 50, 50, 350
            });

        case 7:
            return new AnimationSpec("animation13003.png", 0, 2, 5, new int[] {
                50, 100, 200, 200, 350
            });

        case 8:
            return new AnimationSpec("animation13007.png", 0, 2, 5, new int[] {
                50, 50, 50, 50, 350
            });

        // Ids 9 and 10 differ only in image, as do ids 5, 6 and 8.
        case 9:
            return new AnimationSpec("animation13012.png", 0, 2, 5, new int[] {
                100, 100, 100, 100, 350
            });

        case 10:
            return new AnimationSpec("animation13006.png", 0, 2, 5, new int[] {
                100, 100, 100, 100, 350
            });
        }
        return null;
    }

    /**
     * Fields are set here rather than at their declarations, and the slot allocations follow the
     * order array entry by entry.
     */
    public AnimationTable()
    {
        heroSkin = "";
        heroFrame = 0;
        mapId = 46;
        heroCol = 7;
        heroRow = 6;
        heroStep = 4;
        heroIdleTicks = 4;
        // All flags start false and both variables start at zero, as Java fills new arrays.
        flags = new boolean[23];
        defaultIds = (new int[] {
            20, 21, 22
        });
        variables = new int[2];
        // Forty-six distinct entries, one per slot; 18 is missing here just as it is from
        // getActorStates, so passing any entry there returns an array, never null.
        order = (new int[] {
            0, 36, 46, 1, 2, 3, 38, 37, 4, 5, 
            7, 6, 8, 9, 10, 11, 12, 13, 14, 15, 
            16, 17, 19, 20, 22, 39, 21, 23, 24, 25, 
            31, 32, 26, 27, 42, 28, 29, 30, 41, 33, 
            34, 43, 35, 40, 44, 45
        });
        // Lengths are fixed here and differ per slot, from 1 for slots 36, 46, 39, 43, 40 and 45
        // up to 19 for slot 4; every element starts at zero.
        slot0 = new int[9];
        slot36 = new int[1];
        slot46 = new int[1];
        slot1 = new int[8];
        slot2 = new int[9];
        slot3 = new int[5];
        slot38 = new int[4];
        slot37 = new int[6];
        slot4 = new int[19];
        slot5 = new int[9];
        slot7 = new int[4];
        slot6 = new int[13];
        slot8 = new int[7];
        slot9 = new int[3];
        slot10 = new int[8];
        slot11 = new int[4];
        slot12 = new int[5];
        slot13 = new int[3];
        slot14 = new int[9];
        slot15 = new int[3];
        slot16 = new int[3];
        slot17 = new int[11];
        slot19 = new int[5];
        slot20 = new int[7];
        slot22 = new int[7];
        slot39 = new int[1];
        slot21 = new int[9];
        slot23 = new int[4];
        slot24 = new int[17];
        slot25 = new int[8];
        slot31 = new int[8];
        slot32 = new int[10];
        slot26 = new int[8];
        slot27 = new int[7];
        slot42 = new int[3];
        slot28 = new int[6];
        slot29 = new int[15];
        slot30 = new int[5];
        slot41 = new int[4];
        slot33 = new int[10];
        slot34 = new int[12];
        slot43 = new int[1];
        slot35 = new int[9];
        slot40 = new int[1];
        slot44 = new int[8];
        slot45 = new int[1];
    }

    /**
     * Runs once when the class is initialized, before any static method or constructor of it runs,
     * so the static fields hold these values from first use.
     */
    static 
    {
        screenWidth = 240;
        screenHeight = 320;
        maxScore = 999999;
        encountersEnabled = true;
        debugMode = false;
        startLevelKey = "LOA_C2_1";
        liveFlagKey = "gameislive";
        stateRecordCount = 49;
    }
}
