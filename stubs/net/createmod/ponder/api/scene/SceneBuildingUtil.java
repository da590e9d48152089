// Stand-in for Ponder's SceneBuildingUtil: positions, selections and vectors in a scene's grid.
package net.createmod.ponder.api.scene;

import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

public class SceneBuildingUtil {
    private final PonderScene scene;

    public SceneBuildingUtil(PonderScene scene) {
        this.scene = scene;
    }

    public Grid grid() {
        return new Grid();
    }

    public Select select() {
        return new Select();
    }

    public Vectors vector() {
        return new Vectors();
    }

    public static class Grid {
        public BlockPos at(int x, int y, int z) {
            return new BlockPos(x, y, z);
        }
    }

    public class Select {
        public Selection position(BlockPos pos) {
            return new Selection(pos, pos);
        }

        public Selection fromTo(int x1, int y1, int z1, int x2, int y2, int z2) {
            return new Selection(new BlockPos(x1, y1, z1), new BlockPos(x2, y2, z2));
        }

        /** The layer at height y across the scene's base plate. */
        public Selection layer(int y) {
            // Ponder spans a layer over the schematic's bounds from the origin, but this stub
            // spans the base plate: offset 1 and size 5 cover x and z 1 to 5.
            int x = scene.basePlateX, z = scene.basePlateZ, n = scene.basePlateSize;
            return fromTo(x, y, z, x + n - 1, y, z + n - 1);
        }
    }

    public static class Vectors {
        /** The centre of a block's face. */
        public Vec3 blockSurface(BlockPos pos, Direction face) {
            return Vec3.atCenterOf(pos).add(face.getStepX() * .5, face.getStepY() * .5, face.getStepZ() * .5);
        }

        public Vec3 topOf(BlockPos pos) {
            return blockSurface(pos, Direction.UP);
        }
    }
}
