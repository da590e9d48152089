// Stand-in for Minecraft's Display: a render-only entity; its display fields (block_state, item, transformation...)
// are kept as the saved tag they were loaded from.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.Level;

public abstract class Display extends Entity {
    private static final java.util.Set<String> ENTITY_KEYS = java.util.Set.of("Pos", "Rotation", "UUID", "Tags", "NeoForgeData");
    private CompoundTag displayData = new CompoundTag();

    protected Display(EntityType<?> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /**
     * No synced fields, while Minecraft's Display syncs its transformation, interpolation and
     * render settings to clients.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        displayData = new CompoundTag();
        for (String key : tag.getAllKeys()) {
            if (!ENTITY_KEYS.contains(key)) displayData.put(key, tag.get(key).copy());
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        for (String key : displayData.getAllKeys()) tag.put(key, displayData.get(key).copy());
    }

    public static class BlockDisplay extends Display {
        public BlockDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }
    }

    public static class ItemDisplay extends Display {
        public ItemDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }
    }
}
