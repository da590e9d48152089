// Stand-in for Minecraft's LootContextParamSet: which parameters a kind of loot roll takes.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

public class LootContextParamSet {
    private final Set<LootContextParam<?>> allowed;

    public LootContextParamSet(Set<LootContextParam<?>> allowed) {
        this.allowed = allowed;
    }

    public Set<LootContextParam<?>> getAllowed() {
        return allowed;
    }
}
