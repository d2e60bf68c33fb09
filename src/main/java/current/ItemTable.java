/*
 * Parses two comma-separated text resources into static Hashtables keyed by the id text: items
 * when the first ItemTable is built, skills on the first getSkill call. Each later instance or
 * call reuses the table already filled. readRows turns a resource into rows of trimmed fields,
 * split does the cutting, and ids turns a bar-separated field into an int array. A row that is too
 * short or holds a bad number throws out of the constructor or getSkill.
 */
package current;

import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

/** The item table (item id string -> ItemEntry) and the skills by id, read once from /text/items.txt and /text/skills.txt */
public final class ItemTable {

    /**
     * Shared by every instance; null until the first constructor call fills it.
     */
    private static Hashtable items;
    /**
     * Null until the first getSkill call reads the skill file.
     */
    private static Hashtable skills;

    public Hashtable itemTable;

    public ItemTable() {
        // The null check means the file is read once; each later instance gets the same table.
        if (items == null) {
            items = new Hashtable();
            Vector rows = readRows("/text/items.txt");
            for (int i = 0; i < rows.size(); i++) {
                String[] r = (String[]) rows.elementAt(i);
                ItemEntry e = new ItemEntry();
                // Columns go by position: 0 id, 1 name, 2 price, 3 and 4 flags where only the text
                // 1 is true, 5 to 15 stat bonuses, 16 to 20 use effects, 21 and 22 effect id
                // lists; a row with fewer than 23 fields throws.
                e.id = Integer.parseInt(r[0]);
                e.name = r[1];
                e.price = Integer.parseInt(r[2]);
                e.owned = r[3].equals("1");
                e.purchasable = r[4].equals("1");
                e.attack = Integer.parseInt(r[5]);
                e.defense = Integer.parseInt(r[6]);
                e.maxHp = Integer.parseInt(r[7]);
                e.maxMp = Integer.parseInt(r[8]);
                e.strength = Integer.parseInt(r[9]);
                e.constitution = Integer.parseInt(r[10]);
                e.agility = Integer.parseInt(r[11]);
                e.intellect = Integer.parseInt(r[12]);
                e.hit = Integer.parseInt(r[13]);
                e.evasion = Integer.parseInt(r[14]);
                e.critRate = Integer.parseInt(r[15]);
                e.targetType = Integer.parseInt(r[16]);
                e.hpAmount = Integer.parseInt(r[17]);
                e.defenseFactor = Integer.parseInt(r[18]);
                e.mpAmount = Integer.parseInt(r[19]);
                e.effectChance = Integer.parseInt(r[20]);
                e.removedEffectIds = ids(r[21]);
                e.addedEffectIds = ids(r[22]);
                // Keyed by the raw id text, not the parsed int, so a lookup needs the string form.
                items.put(r[0], e);
            }
        }
        itemTable = items;
    }

    public static SkillData getSkill(int id) {
        if (skills == null) {
            skills = new Hashtable();
            Vector rows = readRows("/text/skills.txt");
            for (int i = 0; i < rows.size(); i++) {
                String[] r = (String[]) rows.elementAt(i);
                SkillData s = new SkillData();
                // Nine columns by position: id, name, MP cost, power, variance, effect rate,
                // target, then the removed and added effect lists.
                s.id = Integer.parseInt(r[0]);
                s.name = r[1];
                s.mp = Integer.parseInt(r[2]);
                s.power = Integer.parseInt(r[3]);
                s.variance = Integer.parseInt(r[4]);
                s.effectRate = Integer.parseInt(r[5]);
                s.targetType = Integer.parseInt(r[6]);
                s.removedEffectIds = ids(r[7]);
                s.addedEffectIds = ids(r[8]);
                skills.put(r[0], s);
            }
        }
        // The id is turned back into text to match the keys; an unknown id gives null.
        return (SkillData) skills.get(String.valueOf(id));
    }

    /** The lines of a UTF-8 text resource, each split at its commas; blank lines and lines starting with # are left out */
    public static Vector readRows(String path) {
        Vector rows = new Vector();
        try {
            // An exception here or while reading is printed, and the rows read before it are
            // returned.
            InputStreamReader in = new InputStreamReader(ItemTable.class.getResourceAsStream(path), "UTF-8");
            StringBuffer line = new StringBuffer();
            // A line ends at a newline or at end of stream, so a last line without a newline is
            // still kept; trim also drops a carriage return before the newline.
            for (int c = in.read(); ; c = in.read()) {
                if (c == -1 || c == '\n') {
                    String s = line.toString().trim();
                    if (s.length() > 0 && s.charAt(0) != '#') {
                        rows.addElement(split(s, ','));
                    }
                    // The buffer is cleared for each line, including skipped comment and blank
                    // lines.
                    line.setLength(0);
                    if (c == -1) {
                        break;
                    }
                } else {
                    line.append((char) c);
                }
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rows;
    }

    private static String[] split(String s, char separator) {
        Vector parts = new Vector();
        int start = 0;
        // Each separator ends a field, so a,,b gives three fields with an empty middle one, a
        // trailing separator gives an empty last field, and text with no separator gives one
        // field.
        for (int i = s.indexOf(separator); i >= 0; i = s.indexOf(separator, start)) {
            parts.addElement(s.substring(start, i).trim());
            start = i + 1;
        }
        parts.addElement(s.substring(start).trim());
        String[] r = new String[parts.size()];
        parts.copyInto(r);
        return r;
    }

    /** Status effect ids written as 1901007|1901008; none when empty */
    private static int[] ids(String s) {
        // An empty field gives null, not an empty array, so the effect id fields of an entry may
        // be null.
        if (s.length() == 0) {
            return null;
        }
        // Parts are trimmed by split, so spaces around a bar are accepted.
        String[] parts = split(s, '|');
        int[] r = new int[parts.length];
        for (int i = 0; i < r.length; i++) {
            r[i] = Integer.parseInt(parts[i]);
        }
        return r;
    }
}
