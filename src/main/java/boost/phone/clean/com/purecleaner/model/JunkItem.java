/*
 * Describes one piece of junk, such as an app's cache, with display data, a selection flag and
 * nested child items, and can be sent through a Parcel. Only the name, package name and size cross
 * the parcel, and the children's names are folded into the name string.
 */
package boost.phone.clean.com.purecleaner.model;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class JunkItem implements Parcelable {

    public static final Creator<JunkItem> CREATOR = new Creator<JunkItem>() {
        public JunkItem createFromParcel(Parcel in) {
            // Reads in the order writeToParcel writes. Icon, label, path, selection and children
            // are not restored, and the name holds the joined names, such as "a::b::c".
            JunkItem item = new JunkItem();
            item.setName(in.readString());
            item.setPackageName(in.readString());
            item.setSize(in.readLong());
            return item;
        }

        public JunkItem[] newArray(int size) {
            return new JunkItem[size];
        }
    };
    private List<JunkItem> children = new ArrayList<>();
    /**
     * Reused buffer for building the parcelled name.
     */
    private StringBuffer sb = new StringBuffer();
    private Drawable icon;
    private String label;
    private String name;
    private String packageName;
    private String path;
    private long size;
    /**
     * False until set, so new items start unselected.
     */
    private boolean selected;

    public String getPackageName() {
        return this.packageName;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public List<JunkItem> getChildren() {
        return children;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public long getSize() {
        return size;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the same list as getChildren.
     */
    public List<JunkItem> getSubItems() {
        return children;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getLabel() {
        return this.label;
    }

    public String getName() {
        return this.name;
    }

    public String getPath() {
        return this.path;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean isSelected() {
        return selected;
    }

    public int describeContents() {
        return 0;
    }

    // Writes the own name followed by the children's names, joined with "::".
    public void writeToParcel(Parcel dest, int flags) {
        // Cleared first because the buffer persists between writes.
        this.sb.setLength(0);
        this.sb.append(this.name);
        for (JunkItem child : getChildren()) {
            // Null children are skipped; a child with a null name appends "null".
            if (child != null) {
                this.sb.append("::");
                this.sb.append(child.name);
            }
        }
        dest.writeString(this.sb.toString());
        dest.writeString(this.packageName);
        dest.writeLong(this.size);
    }
}
