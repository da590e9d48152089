// Stand-in for Minecraft's ReloadableServerRegistries: the data reloaded with datapacks (loot tables here).
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

public class ReloadableServerRegistries {
    public static class Holder {
        /** Filled from the data's loot tables by WorldLoader. */
        final Map<ResourceKey<LootTable>, LootTable> lootTables = new HashMap<>();

        /** The table under the key, or the empty table. */
        public LootTable getLootTable(ResourceKey<LootTable> key) {
            return lootTables.getOrDefault(key, LootTable.EMPTY);
        }
    }
}
