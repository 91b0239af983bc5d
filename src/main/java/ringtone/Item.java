/*
 * One row of the adapter's list; invisibleChildren holds a header's child rows while its group is
 * collapsed.
 */
package ringtone;

import java.util.List;

public class Item {
    public int type;
    public String displayName;
    public String fileName;
    public List<Item> invisibleChildren;

    public Item(int type, String displayName, String fileName) {
        this.type = type;
        this.displayName = displayName;
        this.fileName = fileName;
    }
}
