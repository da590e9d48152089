// Stand-in for Ponder's Selection: a box of scene positions, corner to corner.
package net.createmod.ponder.api.scene;

import net.minecraft.core.BlockPos;

public record Selection(BlockPos from, BlockPos to) {
}
