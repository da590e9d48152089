/*
 * Keeps lair structure bounding boxes per dimension on the server and one box list on the client,
 * and answers point lookups against them. The server list for a dimension is filled at level load
 * from the boxes stored in LairBoxes and then from the structure starts of each chunk that loads;
 * unload drops it. Each newly added box is pushed to that level's players as an appending Sync,
 * and login, dimension change and respawn send a replacing Sync with the full list. The client
 * applies each Sync on its main thread. Chunk loading also forces the block entities of heart
 * blocks in lair chunks to be created.
 */
package com.landetec.core.watcher;

import com.landetec.core.ElysiumCore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The server keeps the bounding boxes of every lair structure found in loaded chunks, per
 * dimension, and syncs the boxes of the player's dimension to each player.
 * <ul>
 *   <li>A box is the structure start's own bounding box, taken for every valid start whose
 *       structure is in the {@link Watchers#LAIRS} tag.</li>
 *   <li>The server remembers every box it has seen in {@link LairBoxes} and restores them all at
 *       level load.</li>
 * </ul>
 * The client side maintains the same kind of list from sync packets.
 */
@EventBusSubscriber(modid = "elysiumcore")
public final class LairIndex {
	/**
	 * Lists are CopyOnWriteArrayList instances created in add, so the lookups iterate a snapshot
	 * while boxes are added.
	 */
	private static final Map<ResourceKey<Level>, List<BoundingBox>> SERVER = new ConcurrentHashMap<>();
	/**
	 * Holds only the player's current dimension, because every full sync clears it first; it is
	 * not keyed by dimension.
	 */
	private static final List<BoundingBox> CLIENT = new CopyOnWriteArrayList<>();

	private LairIndex() {}

	public static boolean contains(Level level, BlockPos pos) {
		// The client branch ignores the dimension; on the server the lookup is null until add has
		// run for that dimension.
		List<BoundingBox> boxes = level.isClientSide ? CLIENT : SERVER.get(level.dimension());
		if (boxes == null || boxes.isEmpty()) {
			return false;
		}
		for (BoundingBox box : boxes) {
			if (box.isInside(pos)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The box containing the position, if any.
	 */
	@Nullable
	public static BoundingBox boxAt(Level level, BlockPos pos) {
		List<BoundingBox> boxes = level.isClientSide ? CLIENT : SERVER.get(level.dimension());
		if (boxes == null) {
			return null;
		}
		// When boxes overlap, the first one added wins.
		for (BoundingBox box : boxes) {
			if (box.isInside(pos)) {
				return box;
			}
		}
		return null;
	}

	/**
	 * The known lair of a dimension whose center lies closest to the position, measured
	 * horizontally.
	 */
	@Nullable
	public static BoundingBox nearest(ServerLevel level, BlockPos pos) {
		List<BoundingBox> boxes = SERVER.get(level.dimension());
		if (boxes == null) {
			return null;
		}
		BoundingBox best = null;
		// Starting at MAX_VALUE lets any box win, so the result is null only when the dimension
		// has no list or an empty one. With pos x=0, z=0 and centers (10, 0) and (3, 4), the
		// squared distances 100 and 25 pick the second; Y is ignored and ties keep the earlier
		// box.
		double bestD = Double.MAX_VALUE;
		for (BoundingBox box : boxes) {
			double dx = box.getCenter().getX() - pos.getX();
			double dz = box.getCenter().getZ() - pos.getZ();
			if (dx * dx + dz * dz < bestD) {
				bestD = dx * dx + dz * dz;
				best = box;
			}
		}
		return best;
	}

	public static boolean add(ServerLevel level, BoundingBox box) {
		List<BoundingBox> boxes = SERVER.computeIfAbsent(level.dimension(), k -> new CopyOnWriteArrayList<>());
		// BoundingBox compares by coordinates, so a box restored at level load and found again on
		// chunk load is stored and sent once.
		if (boxes.contains(box)) {
			return false;
		}
		boxes.add(box);
		ElysiumCore.LOGGER.info("Watcher lair protected in {}: {}",
				level.dimension().location(), box);
		for (ServerPlayer player : level.players()) {
			// Sends only the new box with replace false, so clients append it; a true result means
			// the box was new.
			send(player, new Sync(List.of(box), false));
		}
		return true;
	}

	/**
	 * Clients are not told and LairBoxes is unchanged, so the box stays in client lists until the
	 * next full sync and returns at the next level load.
	 */
	public static void remove(ServerLevel level, BoundingBox box) {
		List<BoundingBox> boxes = SERVER.get(level.dimension());
		if (boxes != null) {
			boxes.remove(box);
		}
	}

	@SubscribeEvent
	static void onChunkLoad(ChunkEvent.Load event) {
		if (!(event.getLevel() instanceof ServerLevel level)) {
			return;
		}
		// Creates the block entities of the lair hearts inside a freshly loaded lair chunk.
		if (event.getChunk() instanceof LevelChunk chunk) {
			wakeLocks(level, chunk);
		}
		Set<Map.Entry<Structure, StructureStart>> starts = event.getChunk().getAllStarts().entrySet();
		if (starts.isEmpty()) {
			return;
		}
		Registry<Structure> registry = level.registryAccess().registryOrThrow(Registries.STRUCTURE);
		for (var entry : starts) {
			// A start is skipped if it is invalid or its structure lacks the LAIRS tag.
			if (!entry.getValue().isValid() || !registry.wrapAsHolder(entry.getKey()).is(Watchers.LAIRS)) {
				continue;
			}
			BoundingBox box = entry.getValue().getBoundingBox();
			// Stored before add, so the box is persisted even when it is already in memory.
			LairBoxes.get(level).remember(box);
			add(level, box);
		}
	}

	/**
	 * Uses structure references, meaning every chunk a lair reaches, not only the chunk holding
	 * its start.
	 */
	private static void wakeLocks(ServerLevel level, LevelChunk chunk) {
		Registry<Structure> registry = level.registryAccess().registryOrThrow(Registries.STRUCTURE);
		boolean lair = false;
		for (Structure structure : chunk.getAllReferences().keySet()) {
			if (registry.wrapAsHolder(structure).is(Watchers.LAIRS)) {
				lair = true;
				break;
			}
		}
		if (!lair) {
			return;
		}
		LevelChunkSection[] sections = chunk.getSections();
		for (int i = 0; i < sections.length; i++) {
			LevelChunkSection section = sections[i];
			// The palette check skips sections without either heart block, which saves scanning
			// their 4096 blocks.
			if (section.hasOnlyAir() || !section.maybeHas(s -> s.is(Watchers.TOWER_HEART.get())
					|| s.is(Watchers.LAIR_HEART.get()))) {
				continue;
			}
			// Turns the section index into a block Y: section Y -4 shifted by 4 gives -64.
			int baseY = chunk.getSectionYFromSectionIndex(i) << 4;
			for (int y = 0; y < 16; y++) {
				for (int z = 0; z < 16; z++) {
					for (int x = 0; x < 16; x++) {
						BlockState state = section.getBlockState(x, y, z);
						if (state.is(Watchers.TOWER_HEART.get()) || state.is(Watchers.LAIR_HEART.get())) {
							var pos = new BlockPos(chunk.getPos().getMinBlockX() + x, baseY + y,
									chunk.getPos().getMinBlockZ() + z);
							// IMMEDIATE makes the chunk create the missing block entity now rather
							// than later.
							chunk.getBlockEntity(pos, LevelChunk.EntityCreationType.IMMEDIATE);
						}
					}
				}
			}
		}
	}

	@SubscribeEvent
	static void onLevelLoad(LevelEvent.Load event) {
		if (!(event.getLevel() instanceof ServerLevel level)) {
			return;
		}
		for (BoundingBox box : LairBoxes.get(level).boxes) {
			add(level, box);
		}
	}

	@SubscribeEvent
	static void onLevelUnload(LevelEvent.Unload event) {
		if (event.getLevel() instanceof ServerLevel level) {
			// Dropped so a reloaded level starts only from LairBoxes and chunk loads.
			SERVER.remove(level.dimension());
		}
	}

	@SubscribeEvent
	static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			syncAll(player);
		}
	}

	@SubscribeEvent
	static void onDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			syncAll(player);
		}
	}

	@SubscribeEvent
	static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			syncAll(player);
		}
	}

	private static void syncAll(ServerPlayer player) {
		// A dimension without lairs yields an empty list, and the replacing sync still clears the
		// client's old boxes.
		List<BoundingBox> boxes = SERVER.getOrDefault(player.level().dimension(), List.of());
		// The copy fixes the size and contents that the codec writes.
		send(player, new Sync(new ArrayList<>(boxes), true));
	}

	private static void send(ServerPlayer player, Sync sync) {
		// Clients without the channel (e.g. vanilla clients) must not receive the payload.
		if (player.connection != null && player.connection.hasChannel(Sync.TYPE)) {
			PacketDistributor.sendToPlayer(player, sync);
		}
	}

	public record Sync(List<BoundingBox> boxes, boolean replace) implements CustomPacketPayload {
		public static final Type<Sync> TYPE = new Type<>(Watchers.id("lair_boxes"));

		// Six ints per box: the min corner, then the max corner.
		public static final StreamCodec<RegistryFriendlyByteBuf, Sync> CODEC = StreamCodec.of(
				(buf, sync) -> {
					// The reader below must read these fields in the same order: flag, count, then
					// six ints per box.
					buf.writeBoolean(sync.replace);
					buf.writeVarInt(sync.boxes.size());
					for (BoundingBox box : sync.boxes) {
						buf.writeInt(box.minX()).writeInt(box.minY()).writeInt(box.minZ());
						buf.writeInt(box.maxX()).writeInt(box.maxY()).writeInt(box.maxZ());
					}
				},
				buf -> {
					boolean replace = buf.readBoolean();
					int count = buf.readVarInt();
					List<BoundingBox> boxes = new ArrayList<>(count);
					for (int i = 0; i < count; i++) {
						boxes.add(new BoundingBox(buf.readInt(), buf.readInt(), buf.readInt(),
								buf.readInt(), buf.readInt(), buf.readInt()));
					}
					return new Sync(boxes, replace);
				});

		@Override
		public Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}
	}

	/** Called from the mod bus to register the sync payload. */
	public static void register(IEventBus modBus) {
		// Without this call the payload type is not registered and Sync cannot be sent or decoded.
		modBus.addListener(LairIndex::onPayloads);
	}

	private static void onPayloads(RegisterPayloadHandlersEvent event) {
		// Channel version "1"; enqueueWork moves the list changes from the network thread to the
		// client main thread.
		event.registrar("1").playToClient(Sync.TYPE, Sync.CODEC, (Sync sync, IPayloadContext context) -> context.enqueueWork(() -> {
			if (sync.replace()) {
				CLIENT.clear();
			}
			for (BoundingBox box : sync.boxes()) {
				// Skips duplicates, so a box pushed twice by appending syncs appears once.
				if (!CLIENT.contains(box)) {
					CLIENT.add(box);
				}
			}
		}));
	}

	public static void clearClient() {
		CLIENT.clear();
	}
}
