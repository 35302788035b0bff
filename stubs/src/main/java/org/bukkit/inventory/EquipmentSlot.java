// Stand-in for Bukkit: the slots a player holds items in.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND
}
