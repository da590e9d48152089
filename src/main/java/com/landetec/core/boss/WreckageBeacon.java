/*
 * Block that ambushes players once, while its ACTIVE state is true. Either a non-creative player
 * breaking it or a periodic proximity check in its block entity calls wake. wake plays a sound and
 * a pulse, spawns echo mobs around the block, warns nearby players and adds a reference to the
 * surrounding wreckage structure. The proximity path then sets ACTIVE to false, which removes both
 * the server ticker and the client particles.
 */
package com.landetec.core.boss;

import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Wreckage beacon block. While active it wakes when a non-creative player
 * breaks it or comes near: a pulse, a pack of echo minions (plus a guardian
 * echo for the large variant) and a warning to nearby players.
 */
public class WreckageBeacon extends BaseEntityBlock {
    /**
     * Decoding always builds the small variant; the large flag is not part of this codec.
     */
    public static final MapCodec<WreckageBeacon> CODEC = simpleCodec(p -> new WreckageBeacon(p, false));
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");
    /**
     * This radius inflates a one-block box, so the check covers a 21-block cube around the beacon
     * rather than a sphere.
     */
    private static final double WAKE_RADIUS = 10.0;

    /** Large variant spawns more minions and adds a guardian echo. */
    private final boolean large;

    public WreckageBeacon(BlockBehaviour.Properties properties, boolean large) {
        super(properties);
        this.large = large;
        registerDefaultState(stateDefinition.any().setValue(ACTIVE, true));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ACTIVE);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new Entity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        // There is no ticker on the client or once the block is inactive. When the state flips to
        // inactive, the ticker is looked up again and the entity stops ticking.
        if (level.isClientSide || !state.getValue(ACTIVE)) {
            return null;
        }
        return createTickerHelper(type, ModBlocks.WRECKAGE_BEACON_ENTITY.get(),
                (lvl, pos, st, be) -> be.serverTick((ServerLevel) lvl, pos, st));
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        if (!state.getValue(ACTIVE)) {
            return;
        }
        level.addParticle(ParticleTypes.REVERSE_PORTAL, pos.getX() + random.nextDouble(),
                pos.getY() + 1.1, pos.getZ() + random.nextDouble(), 0, 0.05, 0);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Breaking in creative mode, or breaking a beacon that has already woken, removes it
        // quietly.
        if (level instanceof ServerLevel server && state.getValue(ACTIVE) && !player.isCreative()) {
            wake(server, pos, large);
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    public static void wake(ServerLevel level, BlockPos pos, boolean large) {
        var r = level.getRandom();
        // Spawn anchor: the bottom centre of the block above the beacon.
        Vec3 c = Vec3.atBottomCenterOf(pos.above());
        level.playSound(null, pos, ModSounds.AWAKEN.get(), SoundSource.HOSTILE, 3.0f,
                large ? 0.8f : 1.3f);
        BossVfx.spawn(level, BossVfx.Kind.PULSE, c, large ? 4f : 2.5f, 12);

        // This reads as large ? 8 : (4 + nextInt(3)), so a small beacon spawns 4 to 6 echoes.
        int minions = large ? 8 : 4 + r.nextInt(3);
        if (large) {
            ElysiumGuardian guard = ModEntities.GUARDIAN.get().create(level);
            // create can return null, in which case no guardian appears and the minions still
            // spawn.
            if (guard != null) {
                guard.makeRaidEcho(4);
                guard.addTag(Feats.WRECK_GUARD_TAG);
                place(level, guard, c, r);
            }
        }
        for (int i = 0; i < minions; i++) {
            // Each echo is a coin flip between the two mob types.
            Mob echo = (r.nextBoolean() ? ModEntities.CORE_ZOMBIE : ModEntities.CORE_SKELETON).get().create(level);
            if (echo == null) {
                continue;
            }
            // The echo is finalised as a structure spawn before it is positioned, so its
            // difficulty-based setup happens even if placement then fails.
            echo.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
            place(level, echo, c, r);
        }
        // Every player inside a 65-block cube, whatever their game mode, gets the warning on the
        // action bar.
        for (Player p : level.getEntitiesOfClass(Player.class, new AABB(pos).inflate(32.0))) {
            p.displayClientMessage(Component.translatable(large
                    ? "elysiumcore.wreckage.wake_large" : "elysiumcore.wreckage.wake")
                    .withStyle(ChatFormatting.LIGHT_PURPLE), true);
        }
        // Adds a reference to the enclosing wreckage structure.
        markFound(level, pos);
    }

    private static void place(ServerLevel level, Mob mob, Vec3 c, RandomSource r) {
        // Looks for a spot 3 to 8 blocks from the anchor. If none is found, the mob is dropped and
        // never added to the world.
        Vec3 spot = SpawnSpots.find(level, mob, c, 3, 8);
        if (spot == null) {
            return;
        }
        mob.moveTo(spot.x, spot.y, spot.z, r.nextFloat() * 360f, 0);
        // Made persistent so the echoes don't despawn when players move away.
        mob.setPersistenceRequired();
        level.addFreshEntity(mob);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, mob.getX(), mob.getY() + 1, mob.getZ(),
                20, 0.4, 0.8, 0.4, 0.08);
    }

    private static void markFound(ServerLevel level, BlockPos pos) {
        // Finds the structure start whose piece contains the beacon, limited to the wreckage tag.
        // An invalid start means the beacon is not inside such a structure.
        StructureStart start = level.structureManager().getStructureWithPieceAt(pos,
                s -> s.is(ModBlocks.WRECKAGE_TAG));
        if (start.isValid()) {
            start.addReference();
            // Marks the start's chunk as unsaved so the new reference count is written out.
            level.getChunk(start.getChunkPos().x, start.getChunkPos().z).setUnsaved(true);
        }
    }

    /** Once a second, wakes the beacon if a non-creative, non-spectator player
     * is within {@link #WAKE_RADIUS}, then deactivates it. */
    public static class Entity extends BlockEntity {
        public Entity(BlockPos pos, BlockState state) {
            super(ModBlocks.WRECKAGE_BEACON_ENTITY.get(), pos, state);
        }

        void serverTick(ServerLevel level, BlockPos pos, BlockState state) {
            // Checks once every 20 game ticks, so all beacons test on the same tick.
            if (level.getGameTime() % 20 != 0) {
                return;
            }
            boolean provoked = !level.getEntitiesOfClass(Player.class, new AABB(pos).inflate(WAKE_RADIUS),
                    p -> !p.isCreative() && !p.isSpectator()).isEmpty();
            if (!provoked) {
                return;
            }
            // The block entity stores nothing itself, so the variant is read from the block.
            boolean isLarge = state.getBlock() instanceof WreckageBeacon b && b.large;
            wake(level, pos, isLarge);
            // Deactivated after waking so proximity triggers it only once. UPDATE_ALL also sends
            // the change to clients, which stops the particles.
            level.setBlock(pos, state.setValue(ACTIVE, false), Block.UPDATE_ALL);
        }

        @Override
        protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
            // Only defers to the base class; this entity adds no fields of its own.
            super.loadAdditional(tag, registries);
        }
    }
}
