/*
 * Runs an unattended screenshot script in a singleplayer client. Once a level and player have been
 * present for 200 client ticks, plan() fills STEPS in order, and onTick works through it one step
 * at a time. Each step's server action runs on the integrated server thread on its first tick, its
 * client action runs at half its delay, a screenshot is saved at its delay when the shot name is
 * non-empty, and the step ends five ticks later. The static base is set by the first step and read
 * by every later step, so the steps only work in list order.
 */
package com.landetec.core.client;

import com.landetec.core.ElysiumCore;
import com.landetec.core.monument.MonumentActions;
import com.landetec.core.monument.MonumentBlock;
import com.landetec.core.monument.MonumentData;
import com.landetec.core.monument.MonumentDev;
import com.landetec.core.monument.MonumentMenu;
import com.landetec.core.monument.Monuments;
import com.landetec.core.monument.MythicTrials;
import com.landetec.core.monument.MythicTrialsAccess;
import com.landetec.core.monument.Mythics;
import com.landetec.core.monument.Rifts;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Monument screenshot harness ({@code ELYSIUM_MONSHOT}): a row of monuments at
 * each awakening level by day and night, every tab of the monument menu on a
 * stocked team, a rift opened at level 2 and its halls, and a mythic trial.
 * Each step runs its server action, waits its delay and takes its shot.
 */
@EventBusSubscriber(modid = "elysiumcore", value = Dist.CLIENT)
public final class DevMonumentShot {

    private static final String ENV = System.getenv("ELYSIUM_MONSHOT");

    /**
     * A scripted step: delay is the tick, counted from the step's first tick, at which the shot is
     * taken; gui decides whether the HUD stays visible for that shot.
     */
    private record Step(int delay, Consumer<ServerPlayer> server, Runnable client, String shot, boolean gui) {}
    private static final List<Step> STEPS = new ArrayList<>();
    /**
     * index is the current step; timer counts ticks within that step, and before planning it
     * counts the warm-up ticks instead.
     */
    private static int index, timer;
    private static boolean planned;
    /**
     * Written by the first step on the server thread and read by later server actions; it stays
     * null until that step has run.
     */
    private static BlockPos base;

    private DevMonumentShot() {}

    public static boolean active() {
        return ENV != null;
    }

    /**
     * Teleports the player to pos facing at. Yaw 0 faces +Z, so a target straight along +X gives
     * atan2(-1, 0) = -90 degrees. Pitch is negated because positive pitch looks down: a target 1
     * block up and 1 block away gives -45.
     */
    private static void look(ServerPlayer p, ServerLevel level, Vec3 pos, Vec3 at) {
        Vec3 d = at.subtract(pos);
        float yaw = (float) Math.toDegrees(Math.atan2(-d.x, d.z));
        float pitch = (float) -Math.toDegrees(Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z)));
        p.teleportTo(level, pos.x, pos.y, pos.z, yaw, pitch);
    }

    /**
     * Only builds the lambdas; they run later on the server thread, so base is read when each step
     * runs, not here.
     */
    private static void plan() {
        planned = true;

        // Build a stage at the surface with one monument per awakening level.
        STEPS.add(new Step(60, p -> {
            ServerLevel level = p.serverLevel();
            p.setGameMode(GameType.CREATIVE);
            p.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 18000, 0, false, false));
            // One block above the highest motion-blocking block at column 0,0, so the stage sits
            // on the surface.
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0) + 1;
            base = new BlockPos(0, y, 0);
            // A dark floor with the space above it cleared.
            for (BlockPos q : BlockPos.betweenClosed(-4, y - 1, -4, 24, y - 1, 8))
                level.setBlock(q, Blocks.POLISHED_DEEPSLATE.defaultBlockState(), 3);
            // Clears seven layers above the floor across the same area so terrain cannot block the
            // camera.
            for (BlockPos q : BlockPos.betweenClosed(-4, y, -4, 24, y + 6, 8))
                level.setBlock(q, Blocks.AIR.defaultBlockState(), 3);
            // Monuments stand at x offsets 0, 5, 10, 15 and 20 with awakening 1 to 5; s = 5 lands
            // at offset 20, where the close-up and night steps aim.
            for (int s = 1; s <= 5; s++) {
                level.setBlock(base.offset((s - 1) * 5, 0, 0),
                        Monuments.MONUMENT.get().defaultBlockState()
                                .setValue(MonumentBlock.AWAKENING, s), 3);
                level.setBlock(base.offset((s - 1) * 5, 1, 0),
                        Monuments.MONUMENT_TOP.get().defaultBlockState(), 3);
            }
            level.setDayTime(6000);
            // The camera stands 13 blocks in front of the middle monument at offset 10, so all
            // five fit in the frame.
            look(p, level, Vec3.atCenterOf(base).add(10, 2.5, 13),
                    Vec3.atCenterOf(base).add(10, 0.8, 0));
        }, () -> {}, "steps", false));
        // Close-up of the fifth monument.
        STEPS.add(new Step(50, p ->
                look(p, p.serverLevel(), Vec3.atCenterOf(base).add(23, 2.2, 4.5),
                        Vec3.atCenterOf(base).add(20, 1.3, 0)), () -> {}, "step5_close", false));
        // The fifth monument at night.
        STEPS.add(new Step(60, p -> {
            p.serverLevel().setDayTime(18000);
            look(p, p.serverLevel(), Vec3.atCenterOf(base).add(20, 3.0, 16),
                    Vec3.atCenterOf(base).add(20, 12, 0));
        }, () -> {}, "step5_night", false));

        // One step per menu tab. Tab 0 waits 60 ticks and the rest wait 30; each step's client
        // action switches the open screen to its tab halfway through its delay.
        for (int t = 0; t < 6; t++) {
            final int tab = t;
            int settle = t == 0 ? 60 : 30;
            STEPS.add(new Step(settle, p -> {
                // Later tab steps reuse the menu opened by tab 0, so their server action does
                // nothing.
                if (tab != 0) return;
                ServerLevel level = p.serverLevel();
                level.setDayTime(6000);
                // A separate monument five blocks behind the row, still inside the cleared area,
                // which reaches z = 8.
                BlockPos at = base.offset(0, 0, 5);
                level.setBlock(at, Monuments.MONUMENT.get().defaultBlockState(), 3);
                level.setBlock(at.above(), Monuments.MONUMENT_TOP.get().defaultBlockState(), 3);
                MonumentData.Team team = MonumentData.get(p.server).of(p.getUUID());
                BlockEntity be = level.getBlockEntity(at);
                if (be instanceof MonumentBlock.Entity m)
                    MonumentDev.adopt(m, team, level, at);
                // Stock the team's pool
                for (String[] kv : new String[][]{
                        {"minecraft:iron_ingot", "412"}, {"minecraft:copper_ingot", "160"},
                        {"minecraft:gold_ingot", "48"}, {"minecraft:redstone", "300"},
                        {"minecraft:lapis_lazuli", "90"}, {"elysium:core_shard", "64"},
                        {"minecraft:quartz", "220"}, {"minecraft:diamond", "37"},
                        {"minecraft:blaze_rod", "40"}, {"minecraft:coal", "1200"},
                        {"minecraft:amethyst_shard", "70"}, {"minecraft:echo_shard", "12"},
                        {"minecraft:emerald", "30"}, {"minecraft:slime_ball", "55"}})
                    team.add(ResourceLocation.parse(kv[0]), Long.parseLong(kv[1]));
                team.addStones(1, 2);
                team.addStones(2, 1);
                look(p, level, Vec3.atCenterOf(at).add(0, 0.5, 3), Vec3.atCenterOf(at));
                // Open the monument menu; the client step switches tabs
                p.openMenu(new SimpleMenuProvider(
                        (id, inv, pl) -> new MonumentMenu(id, inv, at, team),
                        Component.translatable("block.elysiumcore.elysium_monument")), at);
                MonumentActions.sync(p, team);
            }, () -> MonumentScreen.devTab(tab), "tab_" + tab, true));
        }

        // Awaken to level 2 and open a rift, then look down its halls.
        STEPS.add(new Step(80, p -> {
            // Closes the monument menu left open by the tab steps.
            p.closeContainer();
            MonumentData.Team team = MonumentData.get(p.server).of(p.getUUID());
            team.add(ResourceLocation.parse("minecraft:echo_shard"), 8);
            MonumentDev.awaken(team, 2);
            // The rift is anchored at the tab monument; the result is only logged, so the script
            // goes on and takes its shot even if opening fails.
            boolean ok = Rifts.open(p, team, 2, "1,fiery,1", base.offset(0, 0, 5));
            ElysiumCore.LOGGER.info("[monshot] rift opened: {}", ok);
            // The step start hides the HUD, because gui is false, and this step's client action
            // shows it again at tick 40, so the rift_enter shot includes the GUI.
            p.setGameMode(GameType.CREATIVE);
        }, () -> Minecraft.getInstance().options.hideGui = false, "rift_enter", false));
        STEPS.add(new Step(80, p -> {
            // Relative to wherever the rift placed the player: 2.5 up and 12 blocks along +Z,
            // looking 12 blocks further on and 1.5 down.
            Vec3 at = p.position().add(0, 2.5, 12);
            look(p, p.serverLevel(), at, at.add(0, -1.5, 12));
        }, () -> {}, "rift_hall", false));
        STEPS.add(new Step(60, p -> {
            Rifts.skipRoom(p); Rifts.skipRoom(p); // skip two rooms
            Vec3 at = p.position().add(0, 0, 27);
            look(p, p.serverLevel(), at, at.add(0, -1, 10));
        }, () -> {}, "rift_hall2", false));

        // Skip through the rest of the rift, forge mythic 1 at level 4 and go
        // back to the base, then start its trial.
        STEPS.add(new Step(120, p -> {
            // The shot name is empty, so this step only changes state and saves no screenshot.
            MonumentData.Team team = MonumentData.get(p.server).of(p.getUUID());
            // Skips at most ten more rooms and stops early once skipRoom returns false; all the
            // work happens in the loop condition.
            for (int i = 0; i < 10 && Rifts.skipRoom(p); i++) {}
            team.setMythic(1, 3, 0);
            // Adds to the team each entry that Mythics.cost(1, 4) yields, before the forge call.
            Mythics.cost(1, 4).forEach(team::add);
            MythicTrialsAccess.forge(p, team, 1, 4);
            // Back in the overworld at z + 6.5, one and a half blocks past the tab monument at z +
            // 5.
            p.teleportTo(p.server.overworld(),
                    base.getX() + 0.5, base.getY(), base.getZ() + 6.5, 0f, 0f);
        }, () -> {}, "", false));
        STEPS.add(new Step(100, p -> {
            MonumentData.Team team = MonumentData.get(p.server).of(p.getUUID());
            boolean ok = MythicTrials.start(p, team, 1, base.offset(0, 0, 5));
            ElysiumCore.LOGGER.info("[monshot] trial started: {}", ok);
        }, () -> {}, "mythic", false));
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        if (!active()) return;
        Minecraft mc = Minecraft.getInstance();
        IntegratedServer server = mc.getSingleplayerServer();
        if (mc.level == null || mc.player == null || server == null) return;
        // Full brightness so the shots do not depend on the time of day.
        mc.options.gamma().set(1.0);
        mc.options.pauseOnLostFocus = false;
        // Keep the pause screen from covering the shots.
        if (mc.screen instanceof PauseScreen) mc.setScreen(null);

        // Waits 200 ticks with a loaded world before planning, then resets timer so the first step
        // sees timer 1 on its first tick.
        if (!planned) {
            if (++timer < 200) return;
            plan();
            timer = 0;
        }
        if (index >= STEPS.size()) {
            // Gives the last screenshot 60 more ticks to be written before the client stops.
            if (++timer > 60) mc.stop();
            return;
        }
        Step s = STEPS.get(index);
        timer++;
        if (timer == 1) {
            // GUI off for the world shots, on for the menu shots.
            mc.options.hideGui = !s.gui();
            // Runs on the server thread against the first player in the list, the singleplayer
            // host.
            server.execute(() -> s.server().accept(server.getPlayerList().getPlayers().get(0)));
        }
        // Integer division: a delay of 60 runs the client action at tick 30, while a delay of 1
        // gives 0, which timer never equals because it starts at 1.
        if (timer == s.delay() / 2) s.client().run();
        if (timer == s.delay() && !s.shot().isEmpty())
            Screenshot.grab(mc.gameDirectory, "monument_" + s.shot() + ".png",
                    mc.getMainRenderTarget(), comp -> {});
        // Advances five ticks after the shot tick and resets timer so the next step starts again
        // at 1.
        if (timer >= s.delay() + 5) {
            index++;
            timer = 0;
        }
    }
}
