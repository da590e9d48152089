// Stand-in for Minecraft's Abilities: a player's flying and instant-build flags.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean flying;
    public boolean instabuild;
}
