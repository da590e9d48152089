// Stand-in for Minecraft's DamageType: a kind of damage, its death-message id and food exhaustion.
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion) {
}
