// Stand-in for Bukkit: the sounds played to players.
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_CHIME, ENTITY_EXPERIENCE_ORB_PICKUP
}
