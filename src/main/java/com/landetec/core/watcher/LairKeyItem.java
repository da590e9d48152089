package com.landetec.core.watcher;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.LodestoneTracker;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * A lair key: right-click and it points at the nearest structure of its lair tag, searched
 * only while the bearer is in the key's dimension.
 * <p>
 * While held, in hand or offhand, the action bar shows a heading toward the target and a
 * particle path leads the way; the key's {@link #age} selects the message keys.
 * <p>
 * Never shows the enchantment glint (see {@link #isFoil}).
 */
public class LairKeyItem extends Item {

	/**
	 * Eight headings 45 degrees apart, clockwise from straight ahead, indexed by the angle to the
	 * target relative to the view.
	 */
	private static final String[] ARROWS = {"⬆", "⬈", "➡", "⬊", "⬇", "⬋", "⬅", "⬉"};
	private static final DustParticleOptions SPARK = new DustParticleOptions(new Vector3f(1.0f, 0.8f, 0.3f), 0.9f);

	/**
	 * Suffix for the wrong_world, here and points message keys.
	 */
	final int age;
	private final TagKey<Structure> lair;
	private final ResourceKey<Level> dimension;

	public LairKeyItem(Properties properties, int age, TagKey<Structure> lair, ResourceKey<Level> dimension) {
		super(properties);
		this.age = age;
		this.lair = lair;
		this.dimension = dimension;
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		if (!(level instanceof ServerLevel server)) {
			// The client only reports success. Cooldown, search and target are set on the server.
			return InteractionResultHolder.success(stack);
		}
		// One use per 2 seconds.
		player.getCooldowns().addCooldown(this, 40);
		// The tag-based search covers up to 100 chunks and runs only in the key's dimension.
		GlobalPos found = null;
		// The cooldown is already set, so a failed search also costs the 2 seconds.
		if (level.dimension() == dimension) {
			// Passing false lets an already known structure be found again.
			BlockPos nearest = server.findNearestMapStructure(lair, player.blockPosition(), 100, false);
			if (nearest != null) {
				found = GlobalPos.of(level.dimension(), nearest);
			}
		}
		if (found == null) {
			// A dead pointer must not linger: with a stale target the HUD keeps aiming at it.
			stack.remove(DataComponents.LODESTONE_TRACKER);
			// In another dimension the age-specific wrong_world message shows. In the right one
			// with nothing in range, the silent message shows.
			String key = level.dimension() == dimension
					? "elysiumcore.lair_key.silent"
					: "elysiumcore.lair_key.wrong_world." + age;
			player.displayClientMessage(Component.translatable(key).withStyle(ChatFormatting.GRAY), true);
			return InteractionResultHolder.consume(stack);
		}
		// The target is stored in the vanilla lodestone tracker component.
		stack.set(DataComponents.LODESTONE_TRACKER, new LodestoneTracker(Optional.of(found), false));
		level.playSound(null, player.blockPosition(), Watchers.CLOCK_CHIME.get(), SoundSource.PLAYERS, 0.8f, 1.6f);
		if (player instanceof ServerPlayer serverPlayer) {
			guide(serverPlayer, found.pos(), true);
		}
		return InteractionResultHolder.consume(stack);
	}

	@Override
	public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
		// Runs every 10 ticks, only for the selected main-hand stack or this very stack instance
		// in the offhand.
		if (entity instanceof ServerPlayer player && player.tickCount % 10 == 0) {
			if ((selected || player.getOffhandItem() == stack)) {
				LodestoneTracker tracker = stack.get(DataComponents.LODESTONE_TRACKER);
				if (tracker != null && !tracker.target().isEmpty()) {
					GlobalPos target = tracker.target().get();
					// Guidance stays silent while the bearer is in another dimension than the target.
					if (target.dimension() == level.dimension()) {
						// The heading updates every 10 ticks, the trail and sound every 20.
						guide(player, target.pos(), player.tickCount % 20 == 0);
					}
				} else if (player.tickCount % 40 == 0) {
					player.displayClientMessage(Component.translatable("elysiumcore.lair_key.hint")
							.withStyle(ChatFormatting.GRAY), true);
				}
			}
		}
	}

	/** Action bar heading plus, when asked, a particle trail and a ticking sound. */
	private void guide(ServerPlayer player, BlockPos target, boolean trail) {
		double dx = target.getX() + 0.5 - player.getX();
		double dz = target.getZ() + 0.5 - player.getZ();
		// Horizontal distance, truncated to whole blocks.
		int dist = (int) Math.sqrt(dx * dx + dz * dz);
		// The constant converts radians to degrees. Subtracting 90 moves zero from +X to +Z, the
		// facing of yaw 0. A target due south (dx 0, dz > 0) gives atan2 90, so yaw 0.
		float targetYaw = (float) (Mth.atan2(dz, dx) * 57.2957763671875) - 90.0f;
		float rel = Mth.wrapDegrees(targetYaw - player.getYRot());
		// rel lies in [-180, 180) and floorMod keeps the index in 0..7. rel -100 rounds to -2,
		// giving index 6, the left arrow. rel 170 rounds to 4, the down arrow.
		String arrow = ARROWS[Math.floorMod(Math.round(rel / 45.0f), 8)];

		Component text;
		if (dist < 24) {
			// Within 24 blocks the heading gives way to an arrival message.
			text = Component.translatable("elysiumcore.lair_key.here." + age)
					.withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD);
		} else {
			text = Component.literal(arrow + "  ").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD)
					.append(Component.translatable("elysiumcore.lair_key.points." + age, dist)
							.withStyle(ChatFormatting.YELLOW))
					.append(Component.literal("  " + arrow).withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
		}
		player.displayClientMessage(text, true);

		// Below 6 blocks there is no trail or tick. From 6 to 23 the trail still shows beside the
		// arrival message.
		if (trail && dist >= 6) {
			ServerLevel level = player.serverLevel();
			Vec3 dir = new Vec3(dx, 0.0, dz).normalize();
			// From half a block below the eyes, 12 points 0.55 apart run from 1.2 to 7.25 blocks
			// ahead. The last one is an end rod marking the tip.
			Vec3 start = player.getEyePosition().subtract(0.0, 0.5, 0.0).add(dir.scale(1.2));
			for (int i = 0; i < 12; i++) {
				Vec3 pos = start.add(dir.scale(i * 0.55))
						.add(0.0, Math.sin(i * 0.6 + player.tickCount * 0.2) * 0.06, 0.0);
				// Sent only to this player, with long-range display forced.
				level.sendParticles(player, i == 11 ? ParticleTypes.END_ROD : SPARK,
						true, pos.x, pos.y, pos.z, 1, 0.0, 0.0, 0.0, 0.0);
			}
			// Ticks on every trail within 400 blocks, farther only every 40 ticks; the pitch rises as the target nears.
			if (dist < 400 || player.tickCount % 40 == 0) {
				// inventoryTick asks for a trail every 20 ticks, so beyond 400 blocks only every
				// other trail ticks.
				level.playSound(null, player.blockPosition(), Watchers.CLOCK_TICK.get(), SoundSource.PLAYERS,
						0.5f, dist < 100 ? 1.8f : dist < 250 ? 1.4f : 1.1f);
			}
		}
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
		// Lore keys follow the item id as item.<namespace>.<path>.lore.1 and .2.
		String key = "item." + BuiltInRegistries.ITEM.getKey(this).toLanguageKey() + ".lore.";
		tooltip.add(Component.translatable(key + "1").withStyle(ChatFormatting.GRAY));
		tooltip.add(Component.translatable(key + "2").withStyle(ChatFormatting.GRAY));
		tooltip.add(Component.translatable("elysiumcore.lair_key.use").withStyle(ChatFormatting.DARK_GRAY));
	}

	@Override
	public boolean isFoil(ItemStack stack) {
		// The key never shows the enchantment glint.
		return false;
	}
}
