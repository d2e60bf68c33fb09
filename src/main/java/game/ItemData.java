/*
 * Holds one conditional entry: two command vectors kept as given, plus a kind code that decides
 * which int or string fields the constructors fill. Any field that a kind does not use stays at
 * its default.
 */
package game;

import java.util.Vector;

public final class ItemData {
   Vector thenCommands;
   Vector elseCommands;
   int extra;
   int minGold;
   int itemId;
   int threshold;
   int skillId;
   int heroId;
   String text;
   String subText;
   int kind;

   public ItemData(Vector thenCommands, Vector elseCommands, int first, int second, int kind) {
      this.thenCommands = thenCommands;
      this.elseCommands = elseCommands;
      this.kind = kind;
      // Kind 0 stores first in itemId. Kinds 2, 3 and 4 all store first in heroId. Kind 1 stores
      // second in skillId, and kinds 0, 2, 3 and 4 store it in threshold. Any other kind stores
      // neither value.
      switch(kind) {
      case 0:
         this.itemId = first;
         this.threshold = second;
         break;
      case 1:
         this.heroId = first;
         this.skillId = second;
         break;
      case 2:
         this.heroId = first;
         this.threshold = second;
         break;
      case 3:
         this.heroId = first;
         this.threshold = second;
         break;
      case 4:
         this.heroId = first;
         this.threshold = second;
      }

   }

   public ItemData(Vector thenCommands, Vector elseCommands, int value, int kind) {
      this.thenCommands = thenCommands;
      this.elseCommands = elseCommands;
      this.kind = kind;
      // Only kinds 5 and 7 keep value, in minGold and extra. Kind 6 and every other kind drop it.
      switch(kind) {
      case 5:
         this.minGold = value;
         return;
      case 6:
      default:
         return;
      case 7:
         this.extra = value;
      }
   }

   public ItemData(Vector thenCommands, Vector elseCommands, String text, String subText, int kind) {
      this.thenCommands = thenCommands;
      this.elseCommands = elseCommands;
      this.text = text;
      this.subText = subText;
      // The kind argument is ignored; entries built from two strings are always kind 6.
      this.kind = 6;
   }
}
