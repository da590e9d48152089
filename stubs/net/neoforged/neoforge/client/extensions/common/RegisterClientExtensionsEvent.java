// Stand-in for NeoForge's RegisterClientExtensionsEvent: mod-bus event registering client extensions of items and fluid types.
package net.neoforged.neoforge.client.extensions.common;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.fluids.FluidType;

public class RegisterClientExtensionsEvent extends Event {
    static final Map<Item, IClientItemExtensions> ITEMS = new HashMap<>();
    static final Map<FluidType, IClientFluidTypeExtensions> FLUIDS = new HashMap<>();

    public void registerItem(IClientItemExtensions extensions, Item... items) {
        // A repeated item silently replaces its extensions here, whereas NeoForge throws.
        for (Item item : items) ITEMS.put(item, extensions);
    }

    public void registerFluidType(IClientFluidTypeExtensions extensions, FluidType... types) {
        for (FluidType type : types) FLUIDS.put(type, extensions);
    }
}
