// Stand-in for Minecraft (Blaze3D)'s VertexConsumer: where vertices would go; nothing is drawn here.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
}
