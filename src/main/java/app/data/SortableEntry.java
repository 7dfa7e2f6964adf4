/*
 * Serializable record of three public strings that sorts by sortKey alone.
 */
package app.data;

import java.io.Serializable;

public class SortableEntry implements Serializable, Comparable<SortableEntry> {
    public String sortKey = "";
    public String detail = "";
    public String note = "";

    @Override
    public int compareTo(SortableEntry entry) {
        if (this.sortKey.compareTo(entry.sortKey) > 0) {
            return 1;
        }
        return this.sortKey.compareTo(entry.sortKey) < 0 ? -1 : 0;
    }

    public String getSortKey() {
        return this.sortKey;
    }

    public String getDetail() {
        return this.detail;
    }

    public String getNote() {
        return this.note;
    }

    public void setSortKey(String str) {
        this.sortKey = str;
    }

    public void setDetail(String str) {
        this.detail = str;
    }

    public void setNote(String str) {
        this.note = str;
    }
}
