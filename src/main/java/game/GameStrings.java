/*
 * Holds the game's on-screen text as Unicode-escaped literals behind static accessors, plus two
 * lookup arrays: full-width digit characters and per-line colour values for the key-help screen.
 * Each accessor that returns an array builds a new one on every call, so a caller can change its
 * copy without affecting later callers, and nothing is cached. Multi-line messages are returned as
 * arrays whose elements are already split into display lines, so no wrapping happens here. Only
 * getAboutInfo() reads outside state, and it needs RPGMIDlet.instance to be set first.
 */
package game;

import current.RPGMIDlet;

public final class GameStrings {

    /**
     * 65296 is 0xFF10, the same code point as index 0 of fullWidthDigits(), so adding a digit
     * value 0-9 gives the matching full-width digit; for example 65296 + 7 = 0xFF17, which is
     * index 7 of that array.
     */
    static char fullWidthZero = 65296;

    // Full-width digits 0-9 followed by an ideographic space
    static char[] fullWidthDigits() {
        // Eleven entries: indices 0-9 are the code points 0xFF10 to 0xFF19 in order, so a digit
        // value can be used directly as the index, and index 10 is U+3000.
        return new char[]{'\uff10', '\uff11', '\uff12', '\uff13', '\uff14', '\uff15', '\uff16', '\uff17', '\uff18', '\uff19', '\u3000'};
    }

    // Yes / No
    static String yes() {
        return "\u662f";
    }

    static String no() {
        return "\u5426";
    }

    // Press any key to exit
    static String pressAnyKeyToExit() {
        return "\u8bf7\u6309\u4efb\u610f\u952e\u79bb\u5f00";
    }

    // Item owned notice
    static char[] itemOwnedNotice() {
        // toCharArray() returns a new array on each call, so callers can edit the characters in
        // place.
        return "\u60a8\u76ee\u524d\u6709/n\u9879\u7269\u54c1\u4e86".toCharArray();
    }

    // Item not owned
    static char[] itemNotOwnedNotice() {
        return "\u60a8\u76ee\u524d\u6ca1\u6709\u8fd9\u9879\u7269\u54c1".toCharArray();
    }

    // Item overload
    static char[] itemOverloadNotice() {
        return "\u60a8\u8fd9\u9879\u7269\u54c1\u592a\u591a\u4e86".toCharArray();
    }

    // No money
    static char[] noMoneyNotice() {
        return "\u60a8\u6ca1\u6709\u94b1\u5594".toCharArray();
    }

    // Shop buy/sell confirmation
    static String confirmSellPrompt() {
        return "\u662f\u5426\u8981\u5356\u51fa";
    }

    static String confirmBuyPrompt() {
        return "\u662f\u5426\u8981\u4e70\u5165";
    }

    // About screen
    public static String[] getAboutInfo() {
        // getAppProperty returns null when the descriptor has no such key, and
        // StringBuffer.append(null) writes "null", so the result would then read "vnull".
        String version = new StringBuffer().append("v").append(RPGMIDlet.instance.getAppProperty("MIDlet-Version")).toString();
        // Ten entries. The version string sits at index 7, and indices 8 and 9 are empty lines.
        return new String[]{"\u82cd\u795e\u5f55", "\u7b2c\u4e8c\u7ae0\u7b2c\u4e8c\u56de", "\u661f\u8fb0\u6e38\u620f\u53d1\u884c", "\u5ba2\u670d\u7535\u8bdd:",
                "000-00000000", "\u5ba2\u670d\u90ae\u7bb1:", "support@publisher.example", version, "", ""};
    }

    // Staff credits
    public static String[] getStaffCredits() {
        // Entries are grouped as a role line followed by one or more name lines, and a single
        // empty string separates each group from the next. The last four entries form a closing
        // block with no separator between them.
        return new String[]{"\u603b\u76d1", "\u5f20\u4e09",
                "",
                "\u5236\u4f5c\u603b\u76d1", "\u674e\u56db",
                "",
                "\u5236\u4f5c\u526f\u603b\u76d1", "\u8d75\u516d",
                "",
                "\u6280\u672f\u3001\u4e13\u6848\u7ba1\u7406", "\u94b1\u4e03",
                "",
                "\u4e3b\u4f01\u753b", "\u5b59\u516b",
                "",
                "\u6218\u6597\u4f01\u5212", "\u5468\u4e5d",
                "",
                "\u89c6\u89c9\u8bbe\u8ba1", "\u5434\u5341\u3001\u90d1\u4e00", "\u51af\u4e8c",
                "",
                "\u4e3b\u7a0b\u5f0f", "\u536b\u56db\u3001\u848b\u4e94", "\u6c88\u516d\u3001\u97e9\u4e03", "\u6768\u516b",
                "",
                "\u6d4b\u8bd5\u4eba\u5458", "\u6731\u4e5d\u3001\u79e6\u5341", "\u5c24\u4e00",
                "",
                "\u6280\u672f\u534f\u529b", "\u4f55\u4e8c\u3001\u5415\u4e09",
                "",
                "\u660e\u6708\u4e92\u52a8\u5a31\u4e50", "\u5de5\u4f5c\u5ba4", "\uff12\uff10\uff10\uff17", "\u7248\u6743\u6240\u6709"
        };
    }

    // Key help
    public static String[] getKeyHelp() {
        // Sixteen display lines. Index 7 is an empty spacer line, and the lines after it describe
        // the numeric-keypad mapping.
        return new String[]{"\u6309\u952e\u8bf4\u660e", "\u624b\u673a\u5bfc\u5411\u952e",
                "\u4e0a  \u4e0a\u79fb", "\u4e0b  \u4e0b\u79fb", "\u5de6  \u5de6\u79fb", "\u53f3  \u53f3\u79fb", "\u4e2d  \u786e\u5b9a", "",
                "\u6570\u5b57\u952e\u90e8\u4efd", "2 \u4e0a\u79fb", "8 \u4e0b\u79fb", "4 \u5de6\u79fb", "6 \u53f3\u79fb", "5 \u786e\u5b9a",
                "\u5de6\u8f6f\u952e \u7cfb\u7edf\u9009\u5355", "\u53f3\u8f6f\u952e \u56de\u4e0a\u4e00\u6b65"};
    }

    // Colours of the key-help lines, by index into getKeyHelp()
    public static int[] getKeyHelpColors() {
        // In hex these values are 0xFF9900 at index 0, 0xFFFF00 at indices 1 and 8, and 0xFFFFFF
        // everywhere else. Element i colours line i of getKeyHelp(), so adding or removing a help
        // line means changing this array to match.
        return new int[]{16750848, 16776960, 16777215, 16777215, 16777215,
                16777215, 16777215, 16777215, 16776960, 16777215,
                16777215, 16777215, 16777215, 16777215, 16777215,
                16777215, 16777215};
    }

    // Ending messages
    static String[] getEndingMessages() {
        // Six pre-broken display lines. Some breaks fall mid-phrase, so the text runs on from one
        // element to the next and the order must be kept.
        return new String[]{"\u606d\u559c\u60a8\u5b8c\u6210\u672c\u56de\u653b\u7565", "\u7b2c\u4e8c\u7ae0\u7b2c\u4e8c\u56de\u5df2\u7ecf\u7ed3", "\u675f\u3002 ",
                "\u4e3a\u63a5\u7eed\u7b2c\u4e09\u56de\u5192\u9669\uff0c", "\u73b0\u5728\u5c06\u4e3a\u60a8\u4fdd\u5b58\u7834\u5173",
                "\u8bb0\u5f55\u3002"};
    }

    // ── Save overwrite prompt ──
    static String[] getSaveOverwritePrompt() {
        return new String[]{"\u624b\u673a\u5185\u5df2\u6709\u7834\u5173\u8bb0\u5f55", "\u662f\u5426\u5c06\u65e7\u8bb0\u5f55\u8986\u76d6\uff1f"};
    }

    // Save saved notice
    static String[] getSaveSavedNotice() {
        return new String[]{"\u7834\u5173\u8bb0\u5f55\u5df2\u4fdd\u5b58\uff01"};
    }

    // Save warning
    static String[] getSaveWarning() {
        // Four lines that are read in sequence as one message.
        return new String[]{"\u8bf7\u6ce8\u610f\uff1a\u5728\u8fdb\u5165\u7b2c\u4e09", "\u56de\u4e4b\u524d\uff0c\u8bf7\u52ff\u5220\u9664\u672c",
                "\u6e38\u620f\uff0c\u5426\u5219\u8fdb\u5ea6\u65e0\u6cd5", "\u4fdd\u5b58\u81f3\u4e0b\u4e00\u56de\u3002\uff01"};
    }

    // Save kept old record
    static String[] getSaveKeptNotice() {
        // Three pre-broken lines; the last element finishes the phrase started in the two before
        // it.
        return new String[]{"\u65e7\u8bb0\u5f55\u672a\u88ab\u8986\u76d6\uff0c\u7834", "\u5173\u8bb0\u5f55\u5c06\u7ef4\u6301\u539f\u6765\u72b6", "\u6001\u3002"};
    }

    // ── Exit/quit ──
    static String pressAnyKeyToQuit() {
        // The same characters as pressAnyKeyToExit() with two more appended, so the two prompts
        // are separate literals and must be edited separately.
        return "\u8bf7\u6309\u4efb\u610f\u952e\u79bb\u5f00\u6e38\u620f";
    }

    // ── Options menu items ──
    static String musicLabel() {
        // musicLabel, volumeLabel, helpLabel, creditsLabel and exitGameLabel repeat the literals
        // at indices 0, 1, 2, 3 and 6 of getMainMenuItems(). Changing one copy does not change the
        // other.
        return "\u97f3\u4e50";
    }

    static String volumeLabel() {
        return "\u97f3\u91cf\u5927\u5c0f";
    }

    static String supportInfoLabel() {
        return "\u5ba2\u670d\u4fe1\u606f";
    }

    static String creditsLabel() {
        return "\u5236\u4f5c\u4eba\u5458";
    }

    static String helpLabel() {
        return "\u64cd\u4f5c\u8bf4\u660e";
    }

    static String backToMenuLabel() {
        return "\u56de\u4e3b\u9009\u5355";
    }

    // ── Save/read messages ──
    static String[] memoryFullMessage() {
        // Each single-line message is wrapped in a one-element array so it has the same String[]
        // shape as the multi-line messages.
        return new String[]{"\u8bb0\u5fc6\u7a7a\u95f4\u4e0d\u8db3"};
    }

    static String[] readSuccessMessage() {
        return new String[]{"\u8bfb\u53d6\u6210\u529f"};
    }

    static String[] readFailedMessage() {
        return new String[]{"\u8bfb\u53d6\u5931\u8d25"};
    }

    static String[] noPreviousRecordMessage() {
        return new String[]{"\u65e0\u6cd5\u8bfb\u53d6\u4e0a\u56de\u8bb0\u5f55"};
    }

    static String[] readFailureReasons() {
        // Eight lines. The first and last elements share the same leading characters, but the last
        // one lacks the trailing full-width colon.
        return new String[]{"\u65e0\u6cd5\u8bfb\u53d6\u7684\u539f\u56e0\uff1a", "\u4e0a\u56de\u5c1a\u672a\u7ed3\u675f", "\u6216\u662f", "\u4e0a\u56de\u6e38\u620f\u4e0d\u5b58\u5728",
                "\u8bf7\u68c0\u67e5\u4f60\u7684", "\u6e38\u620f\u72b6\u6001", "\u786e\u8ba4", "\u65e0\u6cd5\u8bfb\u53d6\u7684\u539f\u56e0"};
    }

    static String recordMissingMessage() {
        return "\u8bb0\u5f55\u6863\u4e0d\u5b58\u5728\uff01";
    }

    // ── Exit label ──
    static String exitGameLabel() {
        return "\u79bb\u5f00\u6e38\u620f";
    }

    // ═══════════════════════════════════════════════════════════════
    //  Battle, menu, status strings
    // ═══════════════════════════════════════════════════════════════

    public static String escapeFailedText() {
        return "\u9003\u8dd1\u5931\u8d25";
    }

    public static String escapeSucceededText() {
        return "\u9003\u8dd1\u6210\u529f";
    }

    public static String wipedOutText() {
        return "\u5168\u706d\uff01";
    }

    public static String criticalHitText() {
        return "\u4f1a\u5fc3\u4e00\u51fb";
    }

    public static String victoryText() {
        return "\u6218\u6597\u80dc\u5229\uff01";
    }

    public static String obtainedPrefix() {
        // The trailing space separates the prefix from whatever is appended. For example,
        // expPrefix() + 120 leaves one space before "120"; goldPrefix() works the same way.
        return "\u83b7\u5f97 ";
    }

    public static String expPrefix() {
        return "\u7ecf\u9a8c\u503c ";
    }

    public static String goldPrefix() {
        return "\u91d1\u5e01 ";
    }

    public static String actingStatus() {
        return "\u884c\u52a8\u4e2d";
    }

    public static String targetLabel() {
        // Ends with a space and an ASCII colon, so a target name appended directly follows the
        // colon.
        return "\u76ee\u6807 :";
    }

    public static String allyTeamLabel() {
        return "\u6211\u65b9\u5168\u4f53";
    }

    public static String enemyTeamLabel() {
        return "\u654c\u65b9\u5168\u4f53";
    }

    public static String cannotEscapeText() {
        return "\u65e0\u6cd5\u9003\u8dd1";
    }

    public static String invalidTargetText() {
        return "\u65e0\u6548\u76ee\u6807!!";
    }

    public static String levelTooLowText() {
        return "\u7b49\u7ea7\u4e0d\u8db3\u65e0\u6cd5\u88c5\u5907";
    }

    public static String useOnWhomPrompt() {
        return "\u8981\u5bf9\u8c01\u4f7f\u7528\uff1f";
    }

    public static String noneLabel() {
        return "\u65e0";
    }

    public static String unequipLabel() {
        return "\u5378\u4e0b";
    }

    public static String[] getEquipPriorityMenu() {
        // Six entries; a caller's selected index picks the entry at that position.
        return new String[]{"\u6b66\u5668\u4f18\u5148", "\u5934\u90e8\u4f18\u5148", "\u8eab\u4f53\u4f18\u5148", "\u9970\u54c1\u4f18\u5148", "\u6212\u6307\u4f18\u5148", "\u9053\u5177\u4f18\u5148"};
    }

    public static String[] getMainMenuItems() {
        // Seven entries, in menu order: indices 0-3 and 6 match the separate label accessors
        // above, while indices 4 and 5 appear only here.
        return new String[]{"\u97f3\u4e50", "\u97f3\u91cf\u5927\u5c0f", "\u64cd\u4f5c\u8bf4\u660e", "\u5236\u4f5c\u4eba\u5458", "\u7248\u672c\u8bf4\u660e", "\u50a8\u5b58\u8fdb\u5ea6", "\u79bb\u5f00\u6e38\u620f"};
    }

    public static String oneLabel() {
        return "\u4e00";
    }

    public static String levelUpLabel() {
        return "\u5347\u7ea7";
    }

    public static String[] getStatNames() {
        // Eight stat names, each ending in '+', so appending an amount such as 5 produces the name
        // followed by "+5".
        return new String[]{"\u4f53\u529b\u6700\u5927\u503c+", "\u6cd5\u529b\u6700\u5927\u503c+", "\u529b\u91cf+", "\u4f53\u8d28+", "\u654f\u6377+", "\u667a\u6167+", "\u547d\u4e2d+", "\u56de\u907f+"};
    }

    public static String learnedLabel() {
        return "\u4e60\u5f97";
    }
}
