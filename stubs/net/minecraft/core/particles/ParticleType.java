// Stand-in for Minecraft's ParticleType: a kind of particle, registered by id.
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
}
