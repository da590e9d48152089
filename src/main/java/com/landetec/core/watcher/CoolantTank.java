package com.landetec.core.watcher;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The Coolant Tank — the smelter's coolant block. It holds one charge.
 * Right-clicking an uncharged tank reports that it is empty; with a charge and a
 * smelter within 10 blocks it chills that smelter at once, and the tank empties
 * until it recharges by itself after {@link #REFILL_TICKS}. {@link #drain} empties
 * a tank without chilling anything.
 */
public class CoolantTank extends Block {
    /**
     * New tanks start charged, as set in the constructor.
     */
    public static final BooleanProperty CHARGED = BooleanProperty.create("charged");

    /** Smelter search radius for a manual purge. */
    private static final double RANGE = 10.0;
    /** How long after a purge the tank holds a fresh charge again. */
    private static final int REFILL_TICKS = 800;

    /**
     * A column 12/16 wide, centred, and one full block tall.
     */
    private static final VoxelShape SHAPE = Block.box(2, 0, 2, 14, 16, 14);

    public CoolantTank(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(CHARGED, true));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(CHARGED);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // The client only reports success. Whether the purge happens is decided on the server.
        if (!(level instanceof ServerLevel server)) {
            return InteractionResult.SUCCESS;
        }
        if (!state.getValue(CHARGED)) {
            player.displayClientMessage(Component.translatable("elysiumcore.coolant.empty")
                    .withStyle(ChatFormatting.GRAY), true);
            return InteractionResult.CONSUME;
        }

        Vec3 c = Vec3.atCenterOf(pos);
        boolean quenched = false;
        // The box reaches 10 blocks past the tank's own block on every side. Every smelter whose
        // chill returns true counts, so one charge can chill several smelters.
        for (Smelter s : server.getEntitiesOfClass(Smelter.class, new AABB(pos).inflate(RANGE))) {
            if (s.chill(server, c)) {
                quenched = true;
            }
        }
        // The charge is kept when no smelter was chilled.
        if (!quenched) {
            player.displayClientMessage(Component.translatable("elysiumcore.coolant.far")
                    .withStyle(ChatFormatting.YELLOW), true);
            return InteractionResult.CONSUME;
        }

        // Flag 3 notifies neighbours and sends the change to clients.
        level.setBlock(pos, state.setValue(CHARGED, false), 3);
        // 800 ticks is 40 seconds at 20 ticks per second. tick() re-arms the tank when it fires.
        level.scheduleTick(pos, this, REFILL_TICKS);
        level.playSound(null, pos, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 2.0F, 0.6F);
        server.sendParticles(ParticleTypes.CLOUD, c.x, c.y + 0.6, c.z, 60, 0.6, 0.6, 0.6, 0.15);
        server.sendParticles(ParticleTypes.SNOWFLAKE, c.x, c.y + 0.8, c.z, 40, 1.0, 0.6, 1.0, 0.1);
        return InteractionResult.CONSUME;
    }

    /**
     * Spends the charge of the tank at {@code pos} and schedules its refill.
     * No-op when the block there is not a charged tank.
     */
    public static void drain(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // The block check comes first because reading CHARGED from a state that lacks it throws.
        if (!(state.getBlock() instanceof CoolantTank tank) || !state.getValue(CHARGED)) {
            return;
        }
        level.setBlock(pos, state.setValue(CHARGED, false), 3);
        level.scheduleTick(pos, tank, REFILL_TICKS);
        level.playSound(null, pos, SoundEvents.LAVA_EXTINGUISH, SoundSource.BLOCKS, 2.0F, 0.5F);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5,
                30, 0.4, 0.5, 0.4, 0.05);
    }

    /**
     * A scheduled tick that finds the tank already charged does nothing, so an extra tick is
     * harmless.
     */
    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // The tank re-arms itself a fixed while after a purge.
        if (!state.getValue(CHARGED)) {
            level.setBlock(pos, state.setValue(CHARGED, true), 3);
            level.playSound(null, pos, SoundEvents.BREWING_STAND_BREW, SoundSource.BLOCKS, 1.0F, 0.8F);
        }
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // This runs client-side only, and only while charged. About one call in three shows a
        // snowflake, placed within 0.3 to 0.7 across the top face.
        if (!state.getValue(CHARGED) || random.nextInt(3) != 0) {
            return;
        }
        level.addParticle(ParticleTypes.SNOWFLAKE,
                pos.getX() + 0.3 + random.nextDouble() * 0.4, pos.getY() + 1.02,
                pos.getZ() + 0.3 + random.nextDouble() * 0.4, 0.0, 0.02, 0.0);
    }
}
