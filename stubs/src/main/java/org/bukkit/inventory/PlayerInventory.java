// Stand-in for Bukkit: what a player holds.
package org.bukkit.inventory;

import java.util.EnumMap;
import java.util.Map;

public class PlayerInventory {
    private final Map<EquipmentSlot, ItemStack> items = new EnumMap<>(EquipmentSlot.class);

    public ItemStack getItem(EquipmentSlot slot) {
        return items.get(slot);
    }

    public void setItem(EquipmentSlot slot, ItemStack item) {
        items.put(slot, item);
    }
}
