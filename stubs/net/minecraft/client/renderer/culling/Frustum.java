// Stand-in for Minecraft's Frustum: the camera's view volume (there is no camera here).
package net.minecraft.client.renderer.culling;

public class Frustum {
}
