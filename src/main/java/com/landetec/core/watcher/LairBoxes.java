package com.landetec.core.watcher;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Every lair box a level has seen, kept in that level's saved data, so {@link LairIndex} can
 * restore lairs whose start chunk does not load again.
 */
public final class LairBoxes extends SavedData {
    private static final String NAME = "elysiumcore_lair_boxes";

    /** In the order they were first seen; each box once. */
    final List<BoundingBox> boxes = new ArrayList<>();

    /** Per level: each dimension keeps its own boxes. */
    public static LairBoxes get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(new Factory<>(LairBoxes::new, LairBoxes::load, null), NAME);
    }

    /** Adds a box not held yet; a known box changes nothing. */
    public void remember(BoundingBox box) {
        if (boxes.contains(box)) return;
        boxes.add(box);
        setDirty();
    }

    /** Six ints per box: the min corner, then the max corner. */
    private static LairBoxes load(CompoundTag tag, HolderLookup.Provider registries) {
        LairBoxes data = new LairBoxes();
        int[] b = tag.getIntArray("Boxes");
        for (int i = 0; i + 6 <= b.length; i += 6) {
            data.boxes.add(new BoundingBox(b[i], b[i + 1], b[i + 2], b[i + 3], b[i + 4], b[i + 5]));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        int[] b = new int[boxes.size() * 6];
        for (int i = 0; i < boxes.size(); i++) {
            BoundingBox box = boxes.get(i);
            System.arraycopy(new int[]{box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ()},
                    0, b, i * 6, 6);
        }
        tag.putIntArray("Boxes", b);
        return tag;
    }
}
