// Stand-in for Minecraft's ParticleOptions: a particle kind with its parameters, as sent to the client.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
