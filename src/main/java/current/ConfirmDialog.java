/*
 * Holds fixed lookup tables keyed by hero id: one method maps a hero id to a table of three-int
 * rows, and the other maps a hero id and a level to a nine-int row. Both are plain switch
 * statements over literals with no shared state, so calls may come in any order. Each call builds
 * a fresh array, so a caller may modify it without affecting later calls. An unknown id or level
 * gives null rather than an exception, so callers must check before indexing.
 * PartyState.createHero reads the level-1 row and copies its entries, by index, into a new hero's
 * experience threshold, HP, MP and base attributes.
 */
package current;

/**
 * Declares no fields, so instances carry no state and both lookups are static.
 */
public final class ConfirmDialog {

    /**
     * Returns the row table for a hero id, or null for hero 1001001 and for any id not listed.
     * Each row has three ints, and the first column never decreases down a table (3, 3, 6, 8, 10,
     * 12, 15, 17 for hero 1001002). The third column is either 0 or a value already in the second
     * column of an earlier row: {10, 1403002, 1403001} points back to the row {3, 1403001, 0}, and
     * {15, 1406006, 1406002} points back to {3, 1406002, 0}.
     */
    public static int[][] getUnlockTable(int heroId) {
        // Stays null on the default and 1001001 paths, which return at once; only the 1001003
        // branch relies on this variable reaching the final return.
        int[][] unlockTable = null;
        // Case order does not matter to a Java switch: default is listed first but runs only when
        // no case label equals heroId.
        switch (heroId) {
            default: return null;
            // Hero 1001001 has no table; returning null here gives the same result as the default
            // branch.
            case 1001001: {
                return null;
            }
            case 1001002: {
                // The second-column values of the first six rows are the same numbers, as strings,
                // that PartyState.createHero puts into this hero's starting skill list, in the
                // same order.
                unlockTable = new int[][]{
                    {3, 1403001, 0}, 
                    {3, 1406002, 0}, 
                    {6, 1406003, 0}, 
                    {8, 1406004, 0}, 
                    {10, 1403002, 1403001}, 
                    {12, 1406005, 0}, 
                    {15, 1406006, 1406002}, 
                    {17, 1406007, 1406003}
                };
                return unlockTable;
            }
            case 1001003: {
                // Unlike the branch above, this block has no return, so control leaves the switch
                // and the table is returned at the end. Its first seven second-column values
                // match, in order, the skill strings that createHero gives hero 1001003.
                unlockTable = new int[][]{
                    {2, 1407002, 0}, 
                    {3, 1404001, 0}, 
                    {4, 1407003, 0}, 
                    {7, 1407004, 0}, 
                    {9, 1407005, 0}, 
                    {11, 1407006, 1407003}, 
                    {13, 1407007, 1407002}, 
                    {15, 1407008, 1407004}, 
                    {17, 1407009, 0}
                }; 
            }
        }
        // Only the 1001003 branch reaches this line, so unlockTable is always the nine-row table
        // here.
        return unlockTable;
    }

    /**
     * Returns a new nine-int row for a hero and level, or null when the hero id or the level has
     * no entry. Hero 1001001 has only level 80, while heroes 1001002 and 1001003 cover levels 1 to
     * 50. PartyState.createHero reads index 0 as the experience to the next level, 1 as base max
     * HP and starting HP, and 2 as base max MP and starting MP. It reads indexes 3 to 6 as
     * strength, constitution, agility and intellect, 7 as hit and 8 as evasion.
     */
    public static int[] getStats(int heroId, int level) {
        // Null remains the answer for every unmatched id or level. Each inner default returns it,
        // and the outer switch has no default, so an unknown heroId reaches the last return with
        // result still null.
        int[] result = null;
        switch (heroId) {
            case 1001001: {
                // Any level other than 80, level 1 included, takes the default and yields null for
                // this hero.
                switch (level) {
                    default: {
                        return result;
                    }
                    // No break follows, but this is the last label, so the assignment simply falls
                    // out of the inner switch to the return below.
                    case 80: {
                        // These values sit far above the level-1 rows of the other heroes, for
                        // example HP 3500 against 24 and 18.
                        result = new int[]{9999, 3500, 2000, 500, 250, 185, 164, 105, 10};
                    }
                }
                // Only the level-80 path gets here, because default returns early, so result is
                // non-null at this return.
                return result;
            }
            // Levels 1 to 50 each get their own row. In every one, index 7 is 90 and index 8 is 5,
            // so only the first seven entries change with level.
            case 1001002: {
                switch (level) {
                    default: {
                        return result;
                    }
                    // Level 1 is the row createHero copies into a new hero: exp to next 19, HP 24,
                    // MP 4, strength 11, constitution 3, agility 6, intellect 9, hit 90 and
                    // evasion 5.
                    case 1: {
                        result = new int[]{19, 24, 4, 11, 3, 6, 9, 90, 5};
                        break;
                    }
                    case 2: {
                        result = new int[]{39, 28, 7, 14, 3, 7, 11, 90, 5};
                        break;
                    }
                    case 3: {
                        result = new int[]{80, 32, 10, 17, 4, 8, 13, 90, 5};
                        break;
                    }
                    case 4: {
                        result = new int[]{143, 36, 14, 20, 5, 9, 15, 90, 5};
                        break;
                    }
                    case 5: {
                        result = new int[]{245, 40, 17, 23, 6, 10, 17, 90, 5};
                        break;
                    }
                    case 6: {
                        result = new int[]{420, 47, 21, 26, 7, 12, 19, 90, 5};
                        break;
                    }
                    case 7: {
                        result = new int[]{635, 54, 23, 29, 8, 14, 21, 90, 5};
                        break;
                    }
                    case 8: {
                        result = new int[]{886, 61, 26, 32, 9, 16, 23, 90, 5};
                        break;
                    }
                    case 9: {
                        result = new int[]{1186, 68, 28, 35, 10, 18, 25, 90, 5};
                        break;
                    }
                    case 10: {
                        result = new int[]{1364, 76, 32, 38, 11, 21, 27, 90, 5};
                        break;
                    }
                    case 11: {
                        result = new int[]{1565, 84, 36, 40, 12, 23, 29, 90, 5};
                        break;
                    }
                    case 12: {
                        result = new int[]{1770, 92, 40, 42, 13, 25, 31, 90, 5};
                        break;
                    }
                    case 13: {
                        result = new int[]{2003, 100, 43, 44, 14, 28, 33, 90, 5};
                        break;
                    }
                    case 14: {
                        result = new int[]{2186, 108, 47, 46, 15, 29, 35, 90, 5};
                        break;
                    }
                    case 15: {
                        result = new int[]{2364, 116, 50, 49, 16, 31, 37, 90, 5};
                        break;
                    }
                    case 16: {
                        result = new int[]{2563, 124, 53, 51, 17, 34, 39, 90, 5};
                        break;
                    }
                    case 17: {
                        result = new int[]{2769, 132, 57, 54, 18, 36, 41, 90, 5};
                        break;
                    }
                    // From level 18 on, index 4 sits just below index 3 (57 against 59), where at
                    // level 17 it was far lower (18 against 54). createHero passes 18 to
                    // setLevelCap for this hero.
                    case 18: {
                        result = new int[]{2982, 141, 61, 59, 57, 38, 43, 90, 5};
                        break;
                    }
                    case 19: {
                        result = new int[]{3202, 150, 65, 62, 60, 40, 45, 90, 5};
                        break;
                    }
                    case 20: {
                        result = new int[]{3432, 158, 71, 65, 63, 42, 47, 90, 5};
                        break;
                    }
                    case 21: {
                        result = new int[]{3670, 165, 77, 68, 66, 44, 49, 90, 5};
                        break;
                    }
                    case 22: {
                        result = new int[]{3914, 173, 83, 71, 69, 46, 51, 90, 5};
                        break;
                    }
                    case 23: {
                        result = new int[]{4165, 180, 89, 74, 72, 48, 53, 90, 5};
                        break;
                    }
                    // HP and MP step up sharply here, from 180 and 89 at level 23 to 790 and 500.
                    // They then grow by 30 and 20 per level, reaching 790 + 26 × 30 = 1570 and 500
                    // + 26 × 20 = 1020 at level 50.
                    case 24: {
                        result = new int[]{4423, 790, 500, 77, 75, 54, 55, 90, 5};
                        break;
                    }
                    case 25: {
                        result = new int[]{4689, 820, 520, 80, 78, 56, 57, 90, 5};
                        break;
                    }
                    case 26: {
                        result = new int[]{4961, 850, 540, 83, 81, 58, 59, 90, 5};
                        break;
                    }
                    case 27: {
                        result = new int[]{5240, 880, 560, 86, 84, 60, 61, 90, 5};
                        break;
                    }
                    case 28: {
                        result = new int[]{5524, 910, 580, 89, 87, 62, 63, 90, 5};
                        break;
                    }
                    case 29: {
                        result = new int[]{5762, 940, 600, 92, 90, 64, 65, 90, 5};
                        break;
                    }
                    case 30: {
                        result = new int[]{6006, 970, 620, 95, 93, 66, 67, 90, 5};
                        break;
                    }
                    case 31: {
                        result = new int[]{6257, 1000, 640, 98, 96, 68, 69, 90, 5};
                        break;
                    }
                    case 32: {
                        result = new int[]{6515, 1030, 660, 101, 99, 70, 71, 90, 5};
                        break;
                    }
                    case 33: {
                        result = new int[]{6781, 1060, 680, 104, 102, 72, 73, 90, 5};
                        break;
                    }
                    case 34: {
                        result = new int[]{7053, 1090, 700, 107, 105, 74, 75, 90, 5};
                        break;
                    }
                    // Index 0 reaches 7332 at level 35 and repeats unchanged in every row up to
                    // level 50.
                    case 35: {
                        result = new int[]{7332, 1120, 720, 110, 108, 76, 77, 90, 5};
                        break;
                    }
                    case 36: {
                        result = new int[]{7332, 1150, 740, 113, 111, 78, 79, 90, 5};
                        break;
                    }
                    case 37: {
                        result = new int[]{7332, 1180, 760, 116, 114, 80, 81, 90, 5};
                        break;
                    }
                    case 38: {
                        result = new int[]{7332, 1210, 780, 119, 117, 82, 83, 90, 5};
                        break;
                    }
                    case 39: {
                        result = new int[]{7332, 1240, 800, 122, 120, 84, 85, 90, 5};
                        break;
                    }
                    case 40: {
                        result = new int[]{7332, 1270, 820, 125, 123, 86, 87, 90, 5};
                        break;
                    }
                    case 41: {
                        result = new int[]{7332, 1300, 840, 128, 126, 88, 89, 90, 5};
                        break;
                    }
                    case 42: {
                        result = new int[]{7332, 1330, 860, 131, 129, 90, 91, 90, 5};
                        break;
                    }
                    case 43: {
                        result = new int[]{7332, 1360, 880, 134, 132, 92, 93, 90, 5};
                        break;
                    }
                    case 44: {
                        result = new int[]{7332, 1390, 900, 137, 135, 94, 95, 90, 5};
                        break;
                    }
                    case 45: {
                        result = new int[]{7332, 1420, 920, 140, 138, 96, 97, 90, 5};
                        break;
                    }
                    case 46: {
                        result = new int[]{7332, 1450, 940, 143, 141, 98, 99, 90, 5};
                        break;
                    }
                    case 47: {
                        result = new int[]{7332, 1480, 960, 146, 144, 100, 101, 90, 5};
                        break;
                    }
                    case 48: {
                        result = new int[]{7332, 1510, 980, 149, 147, 102, 103, 90, 5};
                        break;
                    }
                    case 49: {
                        result = new int[]{7332, 1540, 1000, 152, 150, 104, 105, 90, 5};
                        break;
                    }
                    // The last label has no break, so control drops out of the inner switch with
                    // result set, just as a break would.
                    case 50: {
                        result = new int[]{7332, 1570, 1020, 155, 153, 106, 107, 90, 5};
                    }
                }
                // Result is non-null here for levels 1 to 50, since any other level returned from
                // the default branch.
                return result;
            }
            // Same layout as hero 1001002, with index 7 fixed at 97 and index 8 fixed at 8 for
            // every level.
            case 1001003: {
                switch (level) {
                    default: {
                        return result;
                    }
                    // This level-1 row is the one createHero copies: exp to next 19, HP 18, MP 6,
                    // strength 3, constitution 2, agility 10, intellect 12.
                    case 1: {
                        result = new int[]{19, 18, 6, 3, 2, 10, 12, 97, 8};
                        break;
                    }
                    case 2: {
                        result = new int[]{35, 21, 10, 5, 3, 12, 14, 97, 8};
                        break;
                    }
                    case 3: {
                        result = new int[]{72, 25, 15, 7, 4, 14, 16, 97, 8};
                        break;
                    }
                    case 4: {
                        result = new int[]{132, 28, 21, 9, 4, 16, 19, 97, 8};
                        break;
                    }
                    case 5: {
                        result = new int[]{223, 32, 25, 11, 5, 19, 21, 97, 8};
                        break;
                    }
                    case 6: {
                        result = new int[]{386, 37, 31, 13, 6, 21, 23, 97, 8};
                        break;
                    }
                    case 7: {
                        result = new int[]{588, 43, 39, 15, 6, 23, 26, 97, 8};
                        break;
                    }
                    case 8: {
                        result = new int[]{836, 48, 46, 17, 7, 25, 28, 97, 8};
                        break;
                    }
                    case 9: {
                        result = new int[]{1129, 54, 50, 19, 8, 28, 30, 97, 8};
                        break;
                    }
                    case 10: {
                        result = new int[]{1307, 60, 56, 22, 8, 30, 33, 97, 8};
                        break;
                    }
                    case 11: {
                        result = new int[]{1508, 64, 61, 24, 9, 32, 35, 97, 8};
                        break;
                    }
                    case 12: {
                        result = new int[]{1713, 70, 65, 27, 10, 34, 37, 97, 8};
                        break;
                    }
                    case 13: {
                        result = new int[]{1946, 75, 71, 30, 10, 35, 39, 97, 8};
                        break;
                    }
                    case 14: {
                        result = new int[]{2129, 80, 74, 32, 11, 37, 42, 97, 8};
                        break;
                    }
                    case 15: {
                        result = new int[]{2307, 85, 79, 34, 12, 40, 44, 97, 8};
                        break;
                    }
                    // Index 4 doubles here, from 12 at level 15 to 24.
                    case 16: {
                        result = new int[]{2506, 91, 83, 37, 24, 43, 47, 97, 8};
                        break;
                    }
                    case 17: {
                        result = new int[]{2712, 97, 88, 40, 25, 46, 49, 97, 8};
                        break;
                    }
                    case 18: {
                        result = new int[]{2925, 103, 92, 41, 26, 48, 51, 97, 8};
                        break;
                    }
                    case 19: {
                        result = new int[]{3145, 108, 96, 43, 28, 50, 54, 97, 8};
                        break;
                    }
                    case 20: {
                        result = new int[]{3375, 112, 99, 45, 29, 51, 56, 97, 8};
                        break;
                    }
                    case 21: {
                        result = new int[]{3613, 117, 103, 47, 30, 53, 58, 97, 8};
                        break;
                    }
                    case 22: {
                        result = new int[]{3857, 123, 108, 50, 32, 55, 61, 97, 8};
                        break;
                    }
                    case 23: {
                        result = new int[]{4108, 129, 112, 51, 33, 57, 63, 97, 8};
                        break;
                    }
                    // As with hero 1001002, HP and MP jump at level 24 (129 to 586 and 112 to
                    // 770), but here MP ends above HP and index 3 falls from 51 to 34. From this
                    // level on, indexes 3 and 4 hold equal values. HP then grows by 22 and MP by
                    // 30 per level, reaching 1158 and 1550 at level 50.
                    case 24: {
                        result = new int[]{4366, 586, 770, 34, 34, 61, 65, 97, 8};
                        break;
                    }
                    case 25: {
                        result = new int[]{4632, 608, 800, 36, 36, 64, 68, 97, 8};
                        break;
                    }
                    case 26: {
                        result = new int[]{4904, 630, 830, 37, 37, 66, 70, 97, 8};
                        break;
                    }
                    case 27: {
                        result = new int[]{5183, 652, 860, 38, 38, 68, 72, 97, 8};
                        break;
                    }
                    case 28: {
                        result = new int[]{5467, 674, 890, 40, 40, 70, 75, 97, 8};
                        break;
                    }
                    case 29: {
                        result = new int[]{5705, 696, 920, 41, 41, 73, 77, 97, 8};
                        break;
                    }
                    case 30: {
                        result = new int[]{5949, 718, 950, 42, 42, 75, 79, 97, 8};
                        break;
                    }
                    case 31: {
                        result = new int[]{6200, 740, 980, 44, 44, 77, 82, 97, 8};
                        break;
                    }
                    case 32: {
                        result = new int[]{6458, 762, 1010, 45, 45, 79, 84, 97, 8};
                        break;
                    }
                    case 33: {
                        result = new int[]{6724, 784, 1040, 46, 46, 82, 86, 97, 8};
                        break;
                    }
                    case 34: {
                        result = new int[]{6996, 806, 1070, 48, 48, 85, 89, 97, 8};
                        break;
                    }
                    // Index 0 stops growing at 7275 from level 35 onward.
                    case 35: {
                        result = new int[]{7275, 828, 1100, 49, 49, 87, 91, 97, 8};
                        break;
                    }
                    case 36: {
                        result = new int[]{7275, 850, 1130, 50, 50, 89, 93, 97, 8};
                        break;
                    }
                    case 37: {
                        result = new int[]{7275, 872, 1160, 52, 52, 91, 96, 97, 8};
                        break;
                    }
                    case 38: {
                        result = new int[]{7275, 894, 1190, 53, 53, 94, 98, 97, 8};
                        break;
                    }
                    case 39: {
                        result = new int[]{7275, 916, 1220, 54, 54, 96, 100, 97, 8};
                        break;
                    }
                    case 40: {
                        result = new int[]{7275, 938, 1250, 56, 56, 98, 103, 97, 8};
                        break;
                    }
                    case 41: {
                        result = new int[]{7275, 960, 1280, 57, 57, 100, 105, 97, 8};
                        break;
                    }
                    case 42: {
                        result = new int[]{7275, 982, 1310, 58, 58, 103, 107, 97, 8};
                        break;
                    }
                    case 43: {
                        result = new int[]{7275, 1004, 1340, 60, 60, 105, 110, 97, 8};
                        break;
                    }
                    case 44: {
                        result = new int[]{7275, 1026, 1370, 61, 61, 107, 112, 97, 8};
                        break;
                    }
                    case 45: {
                        result = new int[]{7275, 1048, 1400, 62, 62, 109, 114, 97, 8};
                        break;
                    }
                    case 46: {
                        result = new int[]{7275, 1070, 1430, 64, 64, 112, 117, 97, 8};
                        break;
                    }
                    case 47: {
                        result = new int[]{7275, 1092, 1460, 65, 65, 114, 119, 97, 8};
                        break;
                    }
                    case 48: {
                        result = new int[]{7275, 1114, 1490, 66, 66, 116, 121, 97, 8};
                        break;
                    }
                    case 49: {
                        result = new int[]{7275, 1136, 1520, 68, 68, 118, 124, 97, 8};
                        break;
                    }
                    // This final label has no break, as in the hero 1001002 table.
                    case 50: {
                        result = new int[]{7275, 1158, 1550, 69, 69, 121, 126, 97, 8};
                    }
                }
                // Result is non-null exactly for levels 1 to 50.
                return result;
            }
        }
        // Only an unlisted heroId reaches this line, and result is still null then.
        return result;
    }
}
