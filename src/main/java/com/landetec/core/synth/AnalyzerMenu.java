package com.landetec.core.synth;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/** Analyzer menu: one sample slot and one shard slot, no output row. */
public class AnalyzerMenu extends MachineMenu {
    /** Slot screen coordinates: sample, then shard. */
    static final int[][] SLOTS = {{26, 24}, {26, 52}};

    /**
     * Data indices; the order must match the serverData argument order below, and clientData(6)
     * must cover all six.
     */
    public static final int STATE = 0;
    public static final int STUDIED = 1;
    public static final int NEEDED = 2;
    public static final int BUDGET = 3;
    public static final int WORK = 4;
    public static final int RPM = 5;

    /** Server-side constructor bound to the block entity. */
    public AnalyzerMenu(int id, Inventory inv, CoreAnalyzer.Entity be) {
        this(id, inv, be.getBlockPos(), be.items,
                serverData(be::state, be::studied, be::needed, be::shardBudget, be::work, be::rpm));
    }

    /** Client-side constructor read from the menu-open buffer. */
    public AnalyzerMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        // The client has no block entity, so it builds its own two-slot handler and reads only the
        // position from the buffer.
        this(id, inv, buf.readBlockPos(), clientItems(), clientData(6));
    }

    private AnalyzerMenu(
            int id, Inventory inv, net.minecraft.core.BlockPos pos, net.neoforged.neoforge.items.IItemHandler items,
            net.minecraft.world.inventory.ContainerData data) {
        super(ModMenus.ANALYZER.get(), id, inv, pos, ModSynthesis.ANALYZER.get(), items, data, SLOTS,
                -1);
    }

    private static net.neoforged.neoforge.items.ItemStackHandler clientItems() {
        return new net.neoforged.neoforge.items.ItemStackHandler(2) {
            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                // Same rule as the block entity's handler, so client-side slot checks agree with
                // the server: slot 1 takes shards, slot 0 takes samples.
                return slot == CoreAnalyzer.SHARD ? CoreAnalyzer.isShard(stack) : CoreAnalyzer.isSample(stack);
            }
        };
    }

    /** Screen convenience: the sample currently loaded. */
    public ItemStack sample() {
        return slots.get(CoreAnalyzer.SAMPLE).getItem();
    }
}
