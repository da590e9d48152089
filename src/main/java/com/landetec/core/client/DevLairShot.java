/*
 * Runs an unattended camera tour of lair structures as a state machine on the client tick.
 * startWorld creates a structured spectator world, then onTick moves through the phases: pick the
 * next wanted lair, locate it on the server thread, wait for chunks, plan shots from the lair box
 * and heart, and take each shot in turn. Server-side work is queued with server.execute and hands
 * control back by setting phase, timer and the shared shot fields. After the last lair an optional
 * boss-bar scene is set up and shot the same way before the client stops.
 */
package com.landetec.core.client;

import com.landetec.core.ElysiumCore;
import com.landetec.core.watcher.LairHeart;
import com.landetec.core.watcher.LairIndex;
import com.landetec.core.watcher.TowerHeart;
import com.landetec.core.watcher.Watchers;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Dev-only lair screenshots. Creates a fresh world, locates each wanted lair structure and grabs a
 * series of camera shots around it, then stops the client. Enabled by ELYSIUM_LAIRSHOT ("1", "all"
 * or a comma-separated list of lair ids); with ELYSIUM_BARSHOT set, a final shot of boss bars is
 * taken after the lairs.
 */
@EventBusSubscriber(modid = "elysiumcore", value = Dist.CLIENT)
public final class DevLairShot {
    private DevLairShot() {}

    /**
     * Read once at class load; non-null turns on both world creation and the tick loop.
     */
    private static final String ENV = System.getenv("ELYSIUM_LAIRSHOT");
    private static boolean started;
    /**
     * Pairs of structure tag path and vanilla dimension path; the order sets the shooting order.
     */
    private static final String[][] LAIRS = {
        {"clock_tower", "overworld"},  {"mara_foundry", "the_nether"}, {"galvan_pylon", "overworld"},
        {"vesta_works", "overworld"},  {"teo_observatory", "the_end"}, };

    /**
     * Starts at -1 so the first increment in NEXT lands on index 0.
     */
    private static int lairIndex = -1;
    private static int timer;

    /**
     * delay is the tick, counted from teleport, at which the screenshot is grabbed.
     */
    private record Shot(String name, ResourceKey<Level> dim, Vec3 pos, Vec3 look, int delay) {}
    private static final List<Shot> SHOTS = new ArrayList<>();
    private static int shotIndex;
    private static String current;
    private static ResourceKey<Level> currentDim;
    private static BlockPos located;
    /**
     * Set once the boss-bar scene starts; it then also shows the HUD and lets the next NEXT stop
     * the client.
     */
    private static boolean barsDone;

    public static boolean active() { return ENV != null; }

    /**
     * "1" and "all" select every lair; anything else must list exact ids, e.g.
     * "clock_tower,teo_observatory".
     */
    private static boolean wanted(String id) {
        return ENV.equals("1") || ENV.equals("all") || List.of(ENV.split(",")).contains(id);
    }

    /** Creates a fresh spectator world with daylight, weather and mob spawning turned off. The seed
     *  comes from ELYSIUM_LAIRSHOT_SEED if set. Runs only once. */
    public static void startWorld(Minecraft mc, Screen parent) {
        // Guards against a second world if the caller invokes this again.
        if (started) return;
        started = true;
        // The seed variable must be a decimal long; without it a fixed seed is used so runs are
        // repeatable.
        long seed = System.getenv("ELYSIUM_LAIRSHOT_SEED") != null
            ? Long.parseLong(System.getenv("ELYSIUM_LAIRSHOT_SEED")) : 20261019L;
        // A timestamp suffix gives each run a new save folder.
        String name = "lairshot_" + System.currentTimeMillis();
        GameRules rules = new GameRules();
        rules.getRule(GameRules.RULE_DAYLIGHT).set(false, null);
        rules.getRule(GameRules.RULE_WEATHER_CYCLE).set(false, null);
        rules.getRule(GameRules.RULE_DOMOBSPAWNING).set(false, null);
        // Not hardcore, peaceful, commands allowed.
        LevelSettings settings = new LevelSettings(name, GameType.SPECTATOR, false,
            Difficulty.PEACEFUL, true, rules, WorldDataConfiguration.DEFAULT);
        // Structure generation is on (second WorldOptions flag) so the lairs exist; no bonus
        // chest.
        mc.createWorldOpenFlows().createFreshLevel(name, settings, new WorldOptions(seed, true, false),
            WorldPresets::createNormalWorldDimensions, parent);
    }

    /**
     * LOCATING and PLANNING have no case in the switch; they only idle while a queued server task
     * runs and sets the next phase.
     */
    private enum Phase { NEXT, LOCATING, LOADING, PLANNING, SHOOTING }
    /**
     * Written from server-thread tasks and read on the client tick.
     */
    private static volatile Phase phase = Phase.NEXT;

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        if (!active()) return;
        Minecraft mc = Minecraft.getInstance();
        IntegratedServer server = mc.getSingleplayerServer();
        if (mc.level == null || mc.player == null || server == null) return;
        // The HUD stays hidden for lair shots; the boss-bar shot shows it again.
        mc.options.hideGui = !barsDone;
        mc.options.gamma().set(1.0);
        mc.options.pauseOnLostFocus = false;
        // Closes the pause menu so it never covers a shot.
        if (mc.screen instanceof PauseScreen) mc.setScreen(null);
        timer++;
        switch (phase) {
            case NEXT -> {
                // A 40-tick pause between lairs.
                if (timer < 40) return;
                // Skips unwanted lairs; running past the end means the lairs are done.
                do { lairIndex++; } while (lairIndex < LAIRS.length && !wanted(LAIRS[lairIndex][0]));
                if (lairIndex >= LAIRS.length) {
                    // After the lairs: place three bosses and a guardian bar together and shoot them.
                    if (System.getenv("ELYSIUM_BARSHOT") != null && !barsDone) {
                        // Set before queuing so the next pass through NEXT stops the client
                        // instead of repeating the scene.
                        barsDone = true;
                        phase = Phase.LOCATING;
                        server.execute(() -> {
                            var level = server.overworld();
                            var player = server.getPlayerList().getPlayers().get(0);
                            var at = new Vec3(0.5, 200, 0.5);
                            // Yaw 0 faces +z, toward the row placed 14 blocks south, with pitch 10
                            // tilting slightly down.
                            player.teleportTo(level, at.x, at.y, at.z, 0, 10f);
                            List<EntityType<? extends LivingEntity>> types =
                                List.of(Watchers.STEAM_RAM.get(), Watchers.SMELTER.get(), Watchers.OBSERVER.get());
                            for (int i = 0; i < types.size(); i++) {
                                var boss = types.get(i).create(level);
                                if (boss == null) continue;
                                // In a row in front of the camera, frozen in place.
                                boss.moveTo(at.x - 8 + i * 4, at.y - 3, at.z + 14, 180f, 0f);
                                if (boss instanceof net.minecraft.world.entity.Mob m) m.setNoAi(true);
                                boss.setNoGravity(true);
                                // Different health per boss so the bars are told apart.
                                boss.setHealth(boss.getMaxHealth() * (i == 0 ? 0.55f : 0.9f - i * 0.15f));
                                boolean added = level.addFreshEntity(boss);
                                ElysiumCore.LOGGER.info("[barshot] {} added={} at {} removed={}",
                                    boss.getType(), added, boss.position(), boss.getRemovalReason());
                            }
                            // A standalone bar with no entity behind it, shown only to this player
                            // at 55%.
                            var core = new ServerBossEvent(
                                net.minecraft.network.chat.Component.translatable("elysiumcore.guardian.bar",
                                    net.minecraft.network.chat.Component.translatable("entity.elysiumcore.elysium_guardian"),
                                    net.minecraft.network.chat.Component.translatable("elysiumcore.phase.3")),
                                net.minecraft.world.BossEvent.BossBarColor.BLUE,
                                net.minecraft.world.BossEvent.BossBarOverlay.NOTCHED_10);
                            core.setProgress(0.55f);
                            core.addPlayer(player);
                            timer = 0;
                            phase = Phase.SHOOTING;
                            SHOTS.clear();
                            current = "bars";
                            // One shot looking at the row of bosses.
                            SHOTS.add(new Shot("all", level.dimension(), at, at.add(0, -3, 14), 80));
                            shotIndex = 0;
                            // Set on the client thread; the tick loop's hideGui = !barsDone also
                            // keeps it shown from now on.
                            mc.execute(() -> mc.options.hideGui = false);
                        });
                        return;
                    }
                    mc.stop();
                    return;
                }
                current = LAIRS[lairIndex][0];
                // Lair dimensions are vanilla, so the key uses the default namespace.
                currentDim = ResourceKey.create(Registries.DIMENSION,
                    net.minecraft.resources.ResourceLocation.withDefaultNamespace(LAIRS[lairIndex][1]));
                SHOTS.clear();
                phase = Phase.LOCATING;
                // Structure search needs the server level, so it runs on the server thread while
                // the client idles in LOCATING.
                server.execute(() -> {
                    ServerLevel level = server.getLevel(currentDim);
                    // Each lair has a structure tag in this mod's namespace named after its id;
                    // orElseThrow requires that tag to exist.
                    var tagKey = TagKey.create(Registries.STRUCTURE,
                        net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("elysiumcore", current));
                    var set = level.registryAccess().registryOrThrow(Registries.STRUCTURE)
                        .getTag(tagKey).orElseThrow();
                    var found = level.getChunkSource().getGenerator()
                        .findNearestMapStructure(level, set, BlockPos.ZERO, 120, false);
                    // A missing lair goes back to NEXT, where the timer restarts the 40-tick pause
                    // before the next one.
                    if (found == null) {
                        ElysiumCore.LOGGER.warn("[lairshot] {} not found", current);
                        timer = 0; phase = Phase.NEXT;
                        return;
                    }
                    located = found.getFirst();
                    ElysiumCore.LOGGER.info("[lairshot] {} at {}", current, located);
                    // Park high above the lair while its chunks load.
                    place(level, Vec3.atCenterOf(located).add(0, 60, 0), Vec3.atCenterOf(located));
                    timer = 0; phase = Phase.LOADING;
                });
            }
            // 240 ticks is 12 s at 20 ticks per second.
            case LOADING -> {
                // Give the chunks around the lair time to load before planning the shots.
                if (timer >= 240) {
                    // Set before queuing so later ticks in this phase don't queue planning again.
                    phase = Phase.PLANNING;
                    server.execute(() -> {
                        planShots(server.getLevel(currentDim));
                        shotIndex = 0; timer = 0; phase = Phase.SHOOTING;
                    });
                }
            }
            case SHOOTING -> {
                // An empty plan, e.g. when planShots found no box, goes straight to the next lair.
                if (shotIndex >= SHOTS.size()) { phase = Phase.NEXT; return; }
                Shot shot = SHOTS.get(shotIndex);
                // Tick 1 is the first tick after the reset, so the teleport is queued once per
                // shot.
                if (timer == 1)
                    server.execute(() -> place(server.getLevel(shot.dim()), shot.pos(), shot.look()));
                if (timer == shot.delay())
                    Screenshot.grab(mc.gameDirectory, "lair_" + current + "_" + shot.name() + ".png",
                        mc.getMainRenderTarget(), msg -> {});
                // Ten extra ticks let the grab finish before the camera moves.
                if (timer >= shot.delay() + 10) { shotIndex++; timer = 0; }
            }
        }
    }

    /**
     * Re-applied for every shot: spectator mode, 12000 ticks of particle-free night vision, and
     * time set to 6000 so every shot has the same midday light.
     */
    private static void place(ServerLevel level, Vec3 pos, Vec3 lookAt) {
        var player = level.getServer().getPlayerList().getPlayers().get(0);
        player.setGameMode(GameType.SPECTATOR);
        player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 12000, 0, false, false));
        Vec3 d = lookAt.subtract(pos);
        // Yaw and pitch that face the look target from pos.
        float yaw = (float) Math.toDegrees(Math.atan2(-d.x, d.z));
        float pitch = (float) -Math.toDegrees(Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z)));
        player.teleportTo(level, pos.x, pos.y, pos.z, yaw, pitch);
        level.setDayTime(6000);
    }

    /** Plans the camera shots around the lair box nearest to the located structure, aimed at its
     *  heart block if one is found, else at the box centre. Logs a warning and plans nothing if
     *  there is no box. */
    private static void planShots(ServerLevel level) {
        // Uses the origin found in LOCATING; this returns null if no lair box is near it.
        var box = LairIndex.nearest(level, located);
        if (box == null) {
            ElysiumCore.LOGGER.warn("[lairshot] no lair box near {} — nothing loaded?", located);
            return;
        }
        BlockPos heart = null;
        // Scans every block of the box; if several heart blocks exist, the last one scanned wins.
        for (BlockPos p : BlockPos.betweenClosed(box.minX(), box.minY(), box.minZ(),
                box.maxX(), box.maxY(), box.maxZ())) {
            var state = level.getBlockState(p);
            if (state.getBlock() instanceof LairHeart || state.getBlock() instanceof TowerHeart)
                heart = p.immutable();
        }
        Vec3 h = heart != null ? Vec3.atCenterOf(heart) : Vec3.atCenterOf(box.getCenter());
        ElysiumCore.LOGGER.info("[lairshot] {} box {} heart {}", current, box, heart);
        // The door is taken to be on the box's south side; shots are laid out along that direction.
        Vec3 door = new Vec3(h.x, h.y, box.maxZ() + 0.5);
        // Horizontal only, e.g. heart z = 10 and maxZ = 30 give a door z of 30.5 and out = (0, 0,
        // 20.5).
        Vec3 out = door.subtract(h).multiply(1, 0, 1);
        // At least 12, so small lairs still get distant outer shots; the example above gives 20.5.
        double dist = Math.max(12, out.length());
        Vec3 n = out.normalize();
        // n rotated a quarter turn in the horizontal plane, e.g. n = (0, 0, 1) gives side = (-1,
        // 0, 0).
        Vec3 side = new Vec3(-n.z, 0, n.x);
        Vec3 aim = h.add(0, 6, 0);
        // The outside shots sit on opposite diagonals at scaled distances and heights, all aimed 6
        // blocks above the heart.
        SHOTS.add(new Shot("outside_a", level.dimension(), h.add(n.scale(dist * 1.6)).add(side.scale(dist * 1.6)).add(0, dist * 0.9, 0), aim, 140));
        SHOTS.add(new Shot("outside_b", level.dimension(), h.add(n.scale(-dist * 1.7)).add(side.scale(-dist * 1.2)).add(0, dist * 0.7, 0), aim, 120));
        SHOTS.add(new Shot("entrance", level.dimension(), door.add(n.scale(12)).add(side.scale(4)).add(0, 3, 0), door.add(0, 1, 0), 100));
        SHOTS.add(new Shot("inside_a", level.dimension(), h.add(n.scale(dist * 0.7)).add(0, 9, 0), h.add(0, 1, 0), 100));
        SHOTS.add(new Shot("inside_b", level.dimension(), h.add(n.scale(-dist * 0.65)).add(side.scale(3)).add(0, 7, 0), h.add(n.scale(dist * 0.4)).add(0, 3, 0), 100));
        // The 0.01 x offset keeps the horizontal part of the look vector non-zero when looking
        // straight down.
        SHOTS.add(new Shot("top", level.dimension(), h.add(0.01, dist * 3.2, 0), h, 100));
    }
}
