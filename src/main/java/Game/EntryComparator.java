package Game;

import unnamed.Comparer;

public final class EntryComparator extends Comparer {
    private boolean enabled = true;

    public final int compare(Object first, Object second) {
        OptionEntry left = (OptionEntry) first;
        OptionEntry right = (OptionEntry) second;
        if (this.enabled) {
            int result;
            if ((result = left.group.compareTo(right.group)) != 0) {
                return result;
            } else if ((result = left.rank - right.rank) != 0) {
                return result;
            } else if (left.label != null && right.label != null && !left.label.equals("") && !right.label.equals("")) {
                return (result = left.label.compareTo(right.label)) != 0 ? result : left.subRank - right.subRank;
            } else {
                return result;
            }
        } else {
            return 0;
        }
    }
}
