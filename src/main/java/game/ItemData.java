package game;

import java.util.Vector;

public final class ItemData {
   Vector items;
   Vector options;
   int extra;
   int amount;
   int left;
   int top;
   int right;
   int bottom;
   String text;
   String subText;
   int kind;

   public ItemData(Vector items, Vector options, int first, int second, int kind) {
      this.items = items;
      this.options = options;
      this.kind = kind;
      switch(kind) {
      case 0:
         this.left = first;
         this.top = second;
         break;
      case 1:
         this.bottom = first;
         this.right = second;
         break;
      case 2:
         this.bottom = first;
         this.top = second;
         break;
      case 3:
         this.bottom = first;
         this.top = second;
         break;
      case 4:
         this.bottom = first;
         this.top = second;
      }

   }

   public ItemData(Vector items, Vector options, int value, int kind) {
      this.items = items;
      this.options = options;
      this.kind = kind;
      switch(kind) {
      case 5:
         this.amount = value;
         return;
      case 6:
      default:
         return;
      case 7:
         this.extra = value;
      }
   }

   public ItemData(Vector items, Vector options, String text, String subText, int kind) {
      this.items = items;
      this.options = options;
      this.text = text;
      this.subText = subText;
      this.kind = 6;
   }
}
