// Stand-in for Minecraft's Abilities: a player's flying, may-fly, invulnerable and instant-build flags.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean flying;
    public boolean instabuild;
    public boolean mayfly;
    public boolean invulnerable;
}
