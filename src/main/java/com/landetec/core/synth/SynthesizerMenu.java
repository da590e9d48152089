/*
 * Menu for the Core Synthesizer, built on the server from its block entity or on the client from
 * the opening packet. On the server, nine ContainerData suppliers read live block-entity values at
 * the indices named by the constants; on the client a placeholder item handler and a data array of
 * the same size are used. Both paths end in one private constructor that passes slot layout and
 * output slot to MachineMenu.
 */
package com.landetec.core.synth;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

public class SynthesizerMenu extends MachineMenu {
    // Container slot positions: matrix, catalyst, output, then the three module slots.
    static final int[][] SLOTS = {
            {55, 21}, {55, 51}, {116, 36}, // matrix, catalyst, output
            {29, 19}, {29, 37}, {29, 55},  // 3x modules
    };

    /**
     * Indices into the synced data; they must follow the supplier order in the server constructor
     * and stay below TICKS + 1.
     */
    public static final int ENERGY = 0;
    public static final int MATTER = 1;
    public static final int PROGRESS = 2;
    public static final int COST = 3;
    /**
     * ASPECT carries 0 for none, otherwise the aspect ordinal plus one.
     */
    public static final int ASPECT = 4;
    public static final int CYCLE_MATTER = 5;
    public static final int CYCLE_COUNT = 6;
    public static final int BLOCKED = 7;
    public static final int TICKS = 8;

    /**
     * Each supplier calls plan() again on every read, and a null plan reads as 0 for every plan
     * field.
     */
    public SynthesizerMenu(int id, Inventory inv, CoreSynthesizer.Entity be) {
        this(id, inv, be.getBlockPos(), be.items, serverData(
                be.energy::getEnergyStored, be.tank::getFluidAmount,
                () -> be.progress,
                () -> { var plan = be.plan(); return plan == null ? 0 : plan.energy(); },
                () -> { var aspect = be.aspect(); return aspect == null ? 0 : aspect.ordinal() + 1; },
                () -> { var plan = be.plan(); return plan == null ? 0 : plan.matter(); },
                () -> { var plan = be.plan(); return plan == null ? 0 : plan.count(); },
                () -> { var plan = be.plan(); return plan != null && plan.blocked() ? 1 : 0; },
                () -> { var plan = be.plan(); return plan == null ? 0 : plan.ticks(); }));
    }

    public SynthesizerMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        // TICKS + 1 gives nine entries, one per server supplier.
        this(id, inv, buf.readBlockPos(), clientItems(), clientData(TICKS + 1));
    }

    private SynthesizerMenu(int id, Inventory inv, BlockPos pos, IItemHandler items, ContainerData data) {
        super(ModMenus.SYNTHESIZER.get(), id, inv, pos, ModSynthesis.SYNTHESIZER.get(),
                items, data, SLOTS, CoreSynthesizer.OUTPUT);
    }

    /**
     * Client-side copy of the slot rules, so the client places items the way the server will.
     */
    private static ItemStackHandler clientItems() {
        return new ItemStackHandler(CoreSynthesizer.SLOTS) {
            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                if (slot == CoreSynthesizer.MATRIX) return stack.getItem() instanceof SynthesisMatrixItem;
                if (slot >= CoreSynthesizer.MODULE_FIRST) return stack.getItem() instanceof SynthesizerModuleItem;
                // The catalyst slot accepts only stacks matching the recorded recipe's catalyst;
                // the output and any other slot reject everything.
                var cost = SynthesisMatrixItem.cost(SynthesisMatrixItem.recorded(getStackInSlot(CoreSynthesizer.MATRIX)));
                return slot == CoreSynthesizer.CATALYST && cost != null && cost.catalyst().isPresent() && cost.catalyst().get().test(stack);
            }

            @Override
            public int getSlotLimit(int slot) {
                // The matrix and each module slot hold one item; the rest hold up to 64.
                return slot == CoreSynthesizer.MATRIX || slot >= CoreSynthesizer.MODULE_FIRST ? 1 : 64;
            }
        };
    }

    public ItemStack matrix() {
        return slots.get(CoreSynthesizer.MATRIX).getItem();
    }

    /** Chosen aspect sacrifice, if any. */
    public SynthesisAspect aspect() {
        int i = value(ASPECT);
        // Example: value 1 maps to values()[0]; 0 or anything out of range gives null.
        return i <= 0 || i > SynthesisAspect.values().length ? null : SynthesisAspect.values()[i - 1];
    }
}
