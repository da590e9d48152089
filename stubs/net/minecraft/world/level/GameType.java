// Stand-in for Minecraft's GameType: a player's game mode (made by the player area for ServerPlayer).
package net.minecraft.world.level;

public enum GameType { SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR }
