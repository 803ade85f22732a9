/*
 * Orders OptionEntry objects for sorting: first by mainPak text, then by itemIndex, then by
 * palettePak and paletteIndex, but only when both entries carry a non-empty palettePak. With
 * enabled false, every pair compares equal.
 */
package Game;

import unnamed.Comparer;

public final class EntryComparator extends Comparer {
    private boolean enabled = true;

    public final int compare(Object first, Object second) {
        OptionEntry left = (OptionEntry) first;
        OptionEntry right = (OptionEntry) second;
        if (this.enabled) {
            int result;
            // The first non-zero result ends the chain; for example, itemIndex 3 against 5 gives
            // -2.
            if ((result = left.mainPak.compareTo(right.mainPak)) != 0) {
                return result;
            } else if ((result = left.itemIndex - right.itemIndex) != 0) {
                return result;
            } else if (left.palettePak != null && right.palettePak != null && !left.palettePak.equals("") && !right.palettePak.equals("")) {
                // Palette names decide first, and equal names fall back to the paletteIndex
                // difference.
                return (result = left.palettePak.compareTo(right.palettePak)) != 0 ? result : left.paletteIndex - right.paletteIndex;
            } else {
                // Reached with result 0, so entries lacking a palette tie once mainPak and
                // itemIndex match.
                return result;
            }
        } else {
            return 0;
        }
    }
}
