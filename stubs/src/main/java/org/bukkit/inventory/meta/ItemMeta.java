// Stand-in for Bukkit: an item's meta, here its display name.
package org.bukkit.inventory.meta;

public class ItemMeta {
    private String name;

    public boolean hasDisplayName() {
        return name != null;
    }

    public String getDisplayName() {
        return name;
    }

    public void setDisplayName(String name) {
        this.name = name;
    }
}
