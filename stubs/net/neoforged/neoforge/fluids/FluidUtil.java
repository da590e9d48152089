// Stand-in for NeoForge's FluidUtil: bucket fluid handlers and moving fluid between a held bucket and a tank.
package net.neoforged.neoforge.fluids;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;

public final class FluidUtil {
    private static final int BUCKET_VOLUME = 1000;

    /** Empty and filled buckets have a fluid handler; other items have none. */
    public static Optional<IFluidHandlerItem> getFluidHandler(ItemStack stack) {
        if (stack.getCount() > 1) stack = stack.copyWithCount(1);
        return stack.is(Items.BUCKET) || stack.getItem() instanceof BucketItem
                ? Optional.of(new Bucket(stack)) : Optional.empty();
    }

    /** Empties the held bucket into the handler, else fills it from the handler; the result replaces one held item. */
    public static boolean interactWithFluidHandler(Player player, InteractionHand hand, IFluidHandler handler) {
        ItemStack held = player.getItemInHand(hand);
        Optional<IFluidHandlerItem> item = getFluidHandler(held);
        if (item.isEmpty()) return false;
        IFluidHandlerItem container = item.get();
        // Tries to empty the held container into the handler first, and fills it from the handler
        // only if that fails; NeoForge tries filling first. This stub also plays no fill or empty
        // sound, while NeoForge does.
        if (!transfer(container, handler) && !transfer(handler, container)) return false;
        if (!player.isCreative()) {
            ItemStack result = container.getContainer();
            held.shrink(1);
            if (held.isEmpty()) player.setItemInHand(hand, result);
            else if (!player.getInventory().add(result)) player.drop(result, false);
        }
        return true;
    }

    private static boolean transfer(IFluidHandler from, IFluidHandler to) {
        FluidStack offered = from.drain(Integer.MAX_VALUE, IFluidHandler.FluidAction.SIMULATE);
        if (offered.isEmpty()) return false;
        int accepted = to.fill(offered, IFluidHandler.FluidAction.SIMULATE);
        if (accepted <= 0 || from.drain(accepted, IFluidHandler.FluidAction.SIMULATE).getAmount() != accepted) return false;
        to.fill(from.drain(accepted, IFluidHandler.FluidAction.EXECUTE), IFluidHandler.FluidAction.EXECUTE);
        return true;
    }

    /** A bucket holds exactly one bucket volume of the fluid of a registered bucket item, or nothing. */
    private static final class Bucket implements IFluidHandlerItem {
        private ItemStack container;

        Bucket(ItemStack container) {
            this.container = container;
        }

        @Override
        public ItemStack getContainer() {
            return container;
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            if (!container.is(Items.BUCKET) || resource.getAmount() < BUCKET_VOLUME) return 0;
            Item filled = bucketOf(resource.getFluid());
            if (filled == null) return 0;
            if (action.execute()) container = new ItemStack(filled);
            return BUCKET_VOLUME;
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            if (!(container.getItem() instanceof BucketItem bucket) || maxDrain < BUCKET_VOLUME) return FluidStack.EMPTY;
            if (action.execute()) container = new ItemStack(Items.BUCKET);
            return new FluidStack(bucket.content, BUCKET_VOLUME);
        }

        private static Item bucketOf(Fluid fluid) {
            for (Item item : BuiltInRegistries.ITEM) {
                if (item instanceof BucketItem b && b.content == fluid) return item;
            }
            return null;
        }
    }

    private FluidUtil() {
    }
}
