package com.landetec.core.client;

import com.landetec.core.ElysiumCore;
import com.landetec.core.watcher.Clockmaker;
import com.landetec.core.watcher.LairHeart;
import com.landetec.core.watcher.LairLock;
import com.landetec.core.watcher.WatcherBoss;
import com.landetec.core.watcher.Watchers;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Lock screenshot harness ({@code ELYSIUM_LOCKSHOT=1,2,3,4,5} or {@code all}).
 * For each listed age it builds a small stage with the matching heart at the
 * origin, starts the lock with that age's key, clears the spawned bosses,
 * rejects the lock and takes screenshots at fixed ticks along the way.
 */
@EventBusSubscriber(modid = "elysiumcore", value = Dist.CLIENT)
public final class DevLockShot {

    /**
     * Read once at class load; any value, even an empty one, turns the harness on.
     */
    private static final String ENV = System.getenv("ELYSIUM_LOCKSHOT");
    /** Shot ticks within each age, relative to the key drop. Negative = before
     *  the lock starts, saved as the idle shot. */
    private static final int[] SHOTS = {-10, 6, 18, 28, 40, 52, 62, 72, 86, 96, 125, 140, 170};
    /**
     * Ticks each age gets before the next stage is built.
     */
    private static final int CYCLE = 210;

    private static int timer;
    /**
     * An index of -1 means no stage has been built yet, so the first tick past the warm-up builds
     * age one.
     */
    private static int index = -1, start;
    private static List<Integer> ages;
    /**
     * Written by stage() on the server thread. Later server tasks read it after stage() has run,
     * because execute() queues tasks in order.
     */
    private static BlockPos at;

    private DevLockShot() {}

    public static boolean active() {
        return ENV != null;
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        if (!active()) return;
        Minecraft mc = Minecraft.getInstance();
        IntegratedServer server = mc.getSingleplayerServer();
        if (mc.level == null || mc.player == null || server == null) return;
        // Keeps the game running when the window loses focus, so the ticks and shots keep going.
        mc.options.pauseOnLostFocus = false;
        // HUD out of every frame.
        mc.options.hideGui = true;

        timer++;
        // Parsed once. Any entry that is not an integer throws NumberFormatException, including an
        // empty one from a doubled comma.
        if (ages == null) {
            ages = new ArrayList<>();
            String spec = ENV.equals("all") ? "1,2,3,4,5" : ENV;
            for (String s : spec.split(",")) ages.add(Integer.parseInt(s.trim()));
        }
        if (timer < 100) return;           // let the world settle first

        // Each age gets a freshly built stage, one cycle per age.
        if (index < 0 || (timer - start) >= CYCLE) {
            index++;
            // After the last listed age, the client shuts down.
            if (index >= ages.size()) {
                mc.stop();
                return;
            }
            start = timer;
            int age = ages.get(index);
            // Runs on the server thread with the first listed player.
            server.execute(() -> stage(server.overworld(),
                    server.getPlayerList().getPlayers().get(0), age));
        }

        int age = ages.get(index);
        // The key drops 30 ticks into each cycle. For example, timer - start = 36 gives t = 6, and
        // the shot for tick 6 is taken.
        int t = timer - start - 30;       // let the stage settle before the key drop

        // Start the lock with the age's key.
        if (t == 0) server.execute(() -> {
            BlockEntity be = server.overworld().getBlockEntity(at);
            if (be instanceof LairLock lock)
                lock.begin(server.overworld(), new ItemStack(key(age)));
        });
        // Remove the bosses around the stage.
        if (t == 92) {
            server.execute(() -> {
                ServerLevel lvl = server.overworld();
                lvl.getEntitiesOfClass(WatcherBoss.class,
                        new AABB(at).inflate(48)).forEach(e -> e.discard());
                lvl.getEntitiesOfClass(Clockmaker.class,
                        new AABB(at).inflate(48)).forEach(e -> e.discard());
            });
        }
        // Reject the lock for the last shots.
        if (t == 160) {
            server.execute(() -> {
                BlockEntity be = server.overworld().getBlockEntity(at);
                if (be instanceof LairLock lock) lock.reject(server.overworld());
            });
        }
        for (int s : SHOTS) {
            if (t == s) {
                // The file name is, for example, lock_3_018.png, or lock_3_idle.png for the
                // negative tick.
                Screenshot.grab(mc.gameDirectory,
                        "lock_" + age + "_" + (s < 0 ? "idle" : String.format("%03d", s)) + ".png",
                        mc.getMainRenderTarget(), comp -> {});
            }
        }
    }

    /** The age's key; any age above 4 gets the rift key. */
    private static Item key(int age) {
        // The default branch also covers 0 and negative ages.
        return switch (age) {
            case 1 -> Watchers.TOWER_KEY.get();
            case 2 -> Watchers.FOUNDRY_KEY.get();
            case 3 -> Watchers.PYLON_KEY.get();
            case 4 -> Watchers.WORKS_KEY.get();
            default -> Watchers.RIFT_KEY.get();
        };
    }

    /**
     * Clears a 17 by 17 area six blocks high over a blackstone floor, with the heart at (0, 140,
     * 0).
     */
    private static void stage(ServerLevel level, ServerPlayer p, int age) {
        BlockPos o = new BlockPos(0, 140, 0);
        for (int x = -8; x <= 8; x++) for (int z = -8; z <= 8; z++) {
            level.setBlockAndUpdate(o.offset(x, -1, z), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
            for (int y = 0; y < 6; y++) level.setBlockAndUpdate(o.offset(x, y, z), Blocks.AIR.defaultBlockState());
        }
        // Age 1 uses the tower heart, which has no AGE property. Any other age must be an allowed
        // AGE value, or setValue throws.
        BlockState heart = age == 1
                ? Watchers.TOWER_HEART.get().defaultBlockState()
                : Watchers.LAIR_HEART.get().defaultBlockState().setValue(LairHeart.AGE, age);
        level.setBlockAndUpdate(o, heart);
        at = o;
        // A night-time value.
        level.setDayTime(13500);
        // Spectator mode keeps the camera player from colliding with the stage.
        p.setGameMode(GameType.SPECTATOR);
        // Looks down the 45° diagonal at the heart.
        p.teleportTo(level, o.getX() + 0.5 + 1.6, o.getY() + 1.6, o.getZ() + 0.5 - 1.6, 45f, 45f);
        ElysiumCore.LOGGER.info("[lockshot] lock of age {} at {}", age, o);
    }
}
