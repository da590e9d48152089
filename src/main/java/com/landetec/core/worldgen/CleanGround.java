package com.landetec.core.worldgen;

import com.landetec.core.ElysiumCore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * Keeps features and foreign structure pieces out of the space occupied by our structures.
 *
 * <p>Every start's bounding box is remembered per chunk generator, indexed by the chunks it
 * touches. While a chunk is being decorated, the boxes near it are inflated by {@link #MARGIN}
 * and checked against feature positions and foreign pieces.
 */
public final class CleanGround {
    /** How far a structure's reported box is inflated before checks. */
    static final int MARGIN = 6;

    /** Boxes of our structures per generator, keyed by packed chunk position. */
    private static final Map<ChunkGenerator, Map<Long, List<BoundingBox>>> INDEX =
            Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Inflated boxes of the structures over the chunk being placed, by the thread placing it.
     */
    private static final ThreadLocal<List<BoundingBox>> ACTIVE = new ThreadLocal<>();

    /**
     * Not instantiable; all state lives in the static maps below.
     */
    private CleanGround() {}

    /** Records a start's box in every chunk it touches, plus a ring of one chunk around them. */
    public static void remember(ChunkGenerator generator, BoundingBox box) {
        // Entries are weakly keyed by generator and drop once it is unreachable. The inner maps
        // are concurrent because several threads generate chunks at once.
        Map<Long, List<BoundingBox>> index = INDEX.computeIfAbsent(generator, g -> new ConcurrentHashMap<>());
        // The extra chunk on each side keeps a box findable from a neighbour that only its
        // MARGIN-inflated form reaches. MARGIN is below 16, so one chunk is enough. For example,
        // minX 20 lies in chunk 1, so chunks 0 through 2 are covered.
        for (int cx = (box.minX() >> 4) - 1; cx <= (box.maxX() >> 4) + 1; cx++) {
            for (int cz = (box.minZ() >> 4) - 1; cz <= (box.maxZ() >> 4) + 1; cz++) {
                List<BoundingBox> list =
                        index.computeIfAbsent(ChunkPos.asLong(cx, cz), k -> new CopyOnWriteArrayList<>());
                // Both stub and begin call this for the same start, so equal boxes are skipped to
                // keep each list free of duplicates.
                if (!list.contains(box)) {
                    list.add(box);
                }
            }
        }
    }

    /** True when this structure is registered under the elysiumcore namespace. */
    public static boolean isOurs(StructureManager structures, Structure structure) {
        // A structure missing from the registry counts as foreign.
        return structures.registryAccess().registryOrThrow(Registries.STRUCTURE)
                .getResourceKey(structure)
                .map(k -> k.location().getNamespace().equals("elysiumcore"))
                .orElse(false);
    }

    /**
     * Prepares a chunk: finds our structures referenced near it and arms the checks for the
     * calling thread.
     */
    public static void begin(ChunkGenerator generator, ChunkAccess chunk, StructureManager structures) {
        ChunkPos pos = chunk.getPos();
        try {
            // Re-records starts referenced here, so the index also covers boxes that were not
            // stubbed in this run.
            for (StructureStart start : structures.startsForStructure(pos, s -> isOurs(structures, s))) {
                remember(generator, start.getBoundingBox());
            }
        } catch (RuntimeException e) {
            // A lookup failure only loses those references. Boxes already in the index still
            // apply.
            ElysiumCore.LOGGER.debug("[cleanground] no references for {}", pos, e);
        }
        Map<Long, List<BoundingBox>> index = INDEX.get(generator);
        List<BoundingBox> near = index == null ? null : index.get(pos.toLong());
        if (near == null || near.isEmpty()) {
            // Clears anything left from an earlier chunk on this thread, so no stale boxes are
            // checked.
            ACTIVE.remove();
            return;
        }
        List<BoundingBox> active = new ArrayList<>(near.size());
        for (BoundingBox b : near) {
            active.add(b.inflatedBy(MARGIN));
        }
        ACTIVE.set(active);
    }

    /**
     * Must follow every begin on the same thread. Otherwise the boxes stay armed for later work on
     * that thread.
     */
    public static void end() {
        ACTIVE.remove();
    }

    /** Whether vanilla feature placement must stop at this position. */
    public static boolean blocks(Feature<?> feature, BlockPos pos) {
        List<BoundingBox> active = ACTIVE.get();
        // Unarmed threads never block. Top-layer freezing is exempt, so snow and ice still reach
        // inside the boxes.
        if (active == null || feature == Feature.FREEZE_TOP_LAYER) {
            return false;
        }
        for (BoundingBox b : active) {
            if (b.isInside(pos)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether a foreign structure must skip this piece because it overlaps one of ours. Pieces of
     * our own structures are never skipped.
     */
    public static boolean yields(WorldGenLevel level, StructureManager structures, Structure owner,
                                 StructurePiece piece) {
        List<BoundingBox> active = ACTIVE.get();
        // Our own pieces go through even when they overlap our inflated boxes.
        if (active == null || isOurs(structures, owner)) {
            return false;
        }
        BoundingBox box = piece.getBoundingBox();
        for (BoundingBox b : active) {
            if (b.intersects(box)) {
                return true;
            }
        }
        return false;
    }
}
