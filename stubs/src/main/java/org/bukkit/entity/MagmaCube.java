// Stand-in for Bukkit: a magma cube, a kind of slime.
package org.bukkit.entity;

public interface MagmaCube extends Slime {
}
