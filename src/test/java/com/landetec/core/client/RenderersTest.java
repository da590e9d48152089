/*
 * Inspects what the client's renderers for the mod's entities and block entities ask for, rather
 * than their pixels. Entities are put into server levels, and a tick syncs them to the client.
 * seen finds each client copy by UUID. draw or drawBlock runs the registered renderer into a
 * buffer source that only records each requested RenderType. Items drawn by block entities are
 * read back through drawn. Bones, shadow radii, colour alpha and pose scale are read directly from
 * the renderer objects. After each test the arena is reset by command and the server is stopped.
 */
package com.landetec.core.client;

import static com.landetec.core.client.Gui.MC;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import com.landetec.core.boss.BossVfx;
import com.landetec.core.boss.ConductorCrystal;
import com.landetec.core.boss.ElysiumArena;
import com.landetec.core.boss.ElysiumGuardian;
import com.landetec.core.boss.LaserBeam;
import com.landetec.core.boss.ModEntities;
import com.landetec.core.monument.MonumentBlock;
import com.landetec.core.monument.Monuments;
import com.landetec.core.watcher.CopperShepherd;
import com.landetec.core.watcher.LairHeart;
import com.landetec.core.watcher.Observer;
import com.landetec.core.watcher.WatcherBoss;
import com.landetec.core.watcher.Watchers;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BeaconRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** What the registered renderers draw of what the client holds: the render types they take, bones and items. */
class RenderersTest {
    /**
     * An empty anonymous consumer handed back for every render type, so the checks compare only
     * which render types were requested and in what order.
     */
    private static final VertexConsumer NONE = new VertexConsumer() {
    };
    private final GameTestServer server = GameTestServer.create();
    private final ServerPlayer player = server.joinClient("Dev");
    private final ServerLevel level = server.overworld();
    /**
     * One renderer per entity type, built once per test instance and shared by draw, shownBones
     * and the direct renderer checks.
     */
    private final Map<EntityType<?>, EntityRenderer<?>> renderers =
            EntityRenderers.createEntityRenderers(new EntityRendererProvider.Context());

    @AfterEach
    void stop() {
        // The arena is reset before stopping because one test summons the guardian there by
        // command.
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), "/elysiumcore arena reset");
        server.stopServer();
    }

    private static ResourceLocation tex(String path) {
        return ResourceLocation.fromNamespaceAndPath("elysiumcore", "textures/" + path + ".png");
    }

    private static RenderType cutout(String entity) {
        return RenderType.entityCutoutNoCull(tex("entity/" + entity));
    }

    /**
     * Position is set before adding, so the entity enters the level already at the spot the test
     * wants.
     */
    private <T extends Entity> T put(T e, Vec3 at) {
        e.moveTo(at.x, at.y, at.z);
        e.level().addFreshEntity(e);
        return e;
    }

    /** The client's copy of the server's entity. */
    @SuppressWarnings("unchecked")
    private static <T extends Entity> T seen(T e) {
        // Searches 128 blocks around the client player for the entity with the same UUID; get(0)
        // throws if the copy has not reached the client, so placements are followed by a tick.
        return (T) MC.level.getEntitiesOfClass(Entity.class, MC.player.getBoundingBox().inflate(128),
                c -> c.getUUID().equals(e.getUUID())).get(0);
    }

    private static MultiBufferSource into(List<RenderType> types) {
        // Types are appended in request order, so comparing with a list checks both the order and
        // the number of requests.
        return type -> {
            types.add(type);
            return NONE;
        };
    }

    /** The render types the entity's renderer takes to draw it. */
    @SuppressWarnings("unchecked")
    private List<RenderType> draw(Entity e) {
        List<RenderType> types = new ArrayList<>();
        ((EntityRenderer<Entity>) renderers.get(e.getType())).render(e, 0, 0, new PoseStack(), into(types), 0xF000F0);
        return types;
    }

    @SuppressWarnings("unchecked")
    private static List<RenderType> drawBlock(BlockEntity be) {
        List<RenderType> types = new ArrayList<>();
        // The item renderer's record is cleared first so that drawn afterwards lists only the
        // items this block entity drew.
        MC.getItemRenderer().rendered.clear();
        ((BlockEntityRenderer<BlockEntity>) BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context())
                .get(be.getType())).render(be, 0, new PoseStack(), into(types), 0xF000F0, 0);
        return types;
    }

    private Set<String> shownBones(ElysiumGuardian g) {
        var model = ((GuardianRenderer) renderers.get(g.getType())).getGeoModel();
        Set<String> shown = new TreeSet<>();
        var bones = new ArrayList<>(model.getBakedModel(model.getModelResource(g)).topLevelBones());
        // The list grows while it is being walked: each bone appends its children, so the loop
        // covers the whole tree breadth-first and collects the name of every bone that is not
        // hidden.
        for (int i = 0; i < bones.size(); i++) {
            bones.addAll(bones.get(i).getChildBones());
            if (!bones.get(i).isHidden()) shown.add(bones.get(i).getName());
        }
        return shown;
    }

    @Test
    void theGuardianWearsItsPhasesTextureAndModulesAndItsEchoesTheEchoModelTranslucent() {
        ServerLevel arena = server.getLevel(ElysiumArena.ELYSIUM);
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), "/elysiumcore arena summon");
        player.teleportTo(arena, 0.5, 101, 8.5, 0, 0);
        ElysiumGuardian g = arena.getEntities(ModEntities.GUARDIAN.get(), e -> true).get(0);
        Gui.tick(server, 1);
        // Phase one asks for the phase-1 texture and shows only the gears_ul module bone.
        assertEquals(List.of(cutout("elysium_guardian_p1")), draw(seen(g)));
        assertEquals(Set.of("gears_ul"), shownBones(seen(g)));
        g.setHealth(g.getMaxHealth() * 0.3f);
        // Health is set to 30% of max; up to 60 ticks are allowed for the phase to reach 4, and
        // the loop stops as soon as it does.
        for (int i = 0; i < 60 && g.getPhase() < 4; i++) Gui.tick(server, 1);
        assertEquals(List.of(cutout("elysium_guardian_p4")), draw(seen(g)));
        // By phase four, five module bones are shown.
        assertEquals(Set.of("electric_ll", "gears_ul", "industry_lr", "industry_shell", "steam_ur"), shownBones(seen(g)));

        ElysiumGuardian echo = ModEntities.GUARDIAN.get().create(arena);
        // The echo is drawn by the same guardian renderer, but with the echo's translucent texture
        // and model.
        echo.makeEcho(600);
        put(echo, player.position().add(4, 0, 0));
        Gui.tick(server, 1);
        GuardianRenderer renderer = (GuardianRenderer) renderers.get(g.getType());
        assertEquals(List.of(RenderType.entityTranslucent(tex("entity/quantum_echo"))), draw(seen(echo)));
        assertEquals("geo/entity/quantum_echo.geo.json", renderer.getGeoModel().getModelResource(seen(echo)).getPath());
        // The top byte of the ARGB colour is the alpha, so 190 of 255 leaves the echo partly
        // see-through.
        assertEquals(190, renderer.getRenderColor(seen(echo), 0, 0).argbInt() >>> 24);
    }

    @Test
    void bossesAndCoreMobsWearTheirOwnTexturesAndGlowsAndObserverCopiesCastNoShadow() {
        BlockPos heart = player.blockPosition().south(12);
        // Both bosses are woken from the same heart position, with the ram placed six blocks east
        // of it.
        WatcherBoss ram = WatcherBoss.awaken(Watchers.STEAM_RAM.get(), level, heart, Vec3.atCenterOf(heart.offset(6, 0, 0)));
        CopperShepherd shepherd = WatcherBoss.awaken(Watchers.COPPER_SHEPHERD.get(), level, heart, Vec3.atCenterOf(heart));
        Entity zombie = put(ModEntities.CORE_ZOMBIE.get().create(level), player.position().add(3, 0, 0));
        Entity skeleton = put(ModEntities.CORE_SKELETON.get().create(level), player.position().add(-3, 0, 0));
        Observer observer = put(Watchers.OBSERVER.get().create(level), player.position().add(0, 0, -6));
        Gui.tick(server, 1);

        assertEquals(List.of(cutout("steam_ram")), draw(seen(ram)));
        assertEquals(List.of(cutout("copper_shepherd")), draw(seen(shepherd)));
        // At a quarter of max health, the shepherd switches to its oxidised texture after one
        // tick.
        shepherd.setHealth(shepherd.getMaxHealth() * 0.25f);
        Gui.tick(server, 1);
        assertEquals(List.of(cutout("copper_shepherd_oxidised")), draw(seen(shepherd)));
        // Each core mob asks for its cutout texture first and then an eyes layer with its glow
        // texture.
        assertEquals(List.of(cutout("core_zombie"), RenderType.eyes(tex("entity/core_zombie_glow"))), draw(seen(zombie)));
        assertEquals(List.of(cutout("core_skeleton"), RenderType.eyes(tex("entity/core_skeleton_glow"))), draw(seen(skeleton)));
        Observer copy = Watchers.OBSERVER.get().create(level);
        CompoundTag saved = new CompoundTag();
        saved.putBoolean("Copy", true);
        // Reading a tag with Copy set marks this observer as a copy before it is added.
        copy.readAdditionalSaveData(saved);
        put(copy, player.position().add(0, 0, -9));
        MC.tick();
        var observers = (WatcherRenderers.ObserverRenderer) renderers.get(observer.getType());
        // The original observer keeps a 0.7 shadow radius, while the copy's radius is zero.
        assertEquals(0.7f, observers.getShadowRadius(seen(observer)));
        assertEquals(0f, observers.getShadowRadius(seen(copy)));
    }

    @Test
    void beamsDrawOnlyWhenAimedAndTelegraphsTakeTheirKindsModelScaledByRadius() {
        Vec3 at = player.position().add(0, 1, 6);
        ConductorCrystal crystal = put(ConductorCrystal.create(level, 0, 0, 0), at);
        LaserBeam idle = put(ModEntities.LASER_BEAM.get().create(level), at);
        // Aimed 0.05 blocks ahead and not firing, this beam is too short to draw, as the later
        // assertion expects.
        idle.aim(at, at.add(0, 0, 0.05), false, 0xFFFF8040);
        LaserBeam firing = put(ModEntities.LASER_BEAM.get().create(level), at);
        // A firing beam 4 up and 3 along (5 blocks long) is expected to draw two beacon beam
        // layers, first with false and then with true.
        firing.aim(at, at.add(0, 4, 3), true, 0xFFFF8040);
        // The size argument is 6 for the vortex and 3 for the pulse; preRender later turns these
        // into the pose scale.
        BossVfx vortex = BossVfx.spawn(level, BossVfx.Kind.VORTEX, at, 6, 100);
        BossVfx pulse = BossVfx.spawn(level, BossVfx.Kind.PULSE, at, 3, 100);
        Gui.tick(server, 1);

        assertEquals(List.of(cutout("conductor_crystal")), draw(seen(crystal)));
        // A beam target five blocks above adds a second render type, which is checked by name at
        // index 1.
        crystal.setBeamTarget(BlockPos.containing(at).above(5));
        Gui.tick(server, 1);
        assertEquals("entity_smooth_cutout", draw(seen(crystal)).get(1).name(), "the arc to its target");
        assertTrue(draw(seen(idle)).isEmpty(), "too short to draw");
        assertEquals(List.of(RenderType.beaconBeam(BeaconRenderer.BEAM_LOCATION, false),
                RenderType.beaconBeam(BeaconRenderer.BEAM_LOCATION, true)), draw(seen(firing)));

        VfxRenderer vfx = (VfxRenderer) renderers.get(vortex.getType());
        for (BossVfx v : List.of(vortex, pulse)) {
            String kind = v.getKind().name().toLowerCase();
            assertEquals(List.of(RenderType.entityTranslucentEmissive(tex("entity/vfx_" + kind))), draw(seen(v)));
            PoseStack pose = new PoseStack();
            vfx.preRender(pose, seen(v), null, null, NONE, false, 0, 0, 0, -1);
            // The vortex, size 6, scales x and z by 6 but y by 3, while the pulse, size 3, scales
            // by 3 on every axis.
            assertEquals(v == vortex ? new Vector3f(6, 3, 6) : new Vector3f(3, 3, 3), pose.pose().getScale(new Vector3f()));
        }
    }

    @Test
    void theMonumentShowsItsCrystalShardsAndBeamByAwakeningAndALockItsAgesModelAndItsKey() {
        BlockPos monument = player.blockPosition().offset(4, 0, 0), tower = player.blockPosition().offset(-2, 0, 0);
        BlockPos lair = player.blockPosition().offset(-6, 0, 0);
        // Awakening 5 draws both beacon beam layers and a crystal with four shards.
        level.setBlockAndUpdate(monument, Monuments.MONUMENT.get().defaultBlockState().setValue(MonumentBlock.AWAKENING, 5));
        level.setBlockAndUpdate(tower, Watchers.TOWER_HEART.get().defaultBlockState());
        level.setBlockAndUpdate(lair, Watchers.LAIR_HEART.get().defaultBlockState().setValue(LairHeart.AGE, 3));
        Gui.tick(server, 1);
        assertEquals(List.of(RenderType.beaconBeam(BeaconRenderer.BEAM_LOCATION, false),
                RenderType.beaconBeam(BeaconRenderer.BEAM_LOCATION, true)), drawBlock(MC.level.getBlockEntity(monument)));
        assertEquals(List.of("core_crystal", "core_shard", "core_shard", "core_shard", "core_shard"), drawn());
        // Dropping awakening to 2 removes the beam and leaves a single shard.
        level.setBlockAndUpdate(monument, level.getBlockState(monument).setValue(MonumentBlock.AWAKENING, 2));
        Gui.tick(server, 1);
        assertTrue(drawBlock(MC.level.getBlockEntity(monument)).isEmpty());
        assertEquals(List.of("core_crystal", "core_shard"), drawn());

        assertEquals(List.of(RenderType.entityCutoutNoCull(tex("block/lair_lock_3"))), drawBlock(MC.level.getBlockEntity(lair)));
        // A tower heart draws the age-1 lock, matching age 1 in the loop of the last test.
        assertEquals(List.of(RenderType.entityCutoutNoCull(tex("block/lair_lock_1"))), drawBlock(MC.level.getBlockEntity(tower)));
        // Neither heart draws an item until a key has been used on the tower.
        assertTrue(drawn().isEmpty());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Watchers.TOWER_KEY.get()));
        Gui.use(player, tower);
        Gui.tick(server, 1);
        // Drawn again only to refill the item record, which should now hold the tower key.
        drawBlock(MC.level.getBlockEntity(tower));
        assertEquals(List.of("tower_key"), drawn());
    }

    /** Every GeckoLib kind, each telegraph kind, the echo and the lock of each age draw from the mod's own model and animation files. */
    @Test
    void everyGeckoLibKindDrawsFromTheModsModelAndAnimationFiles() {
        List<Entity> all = new ArrayList<>();
        renderers.forEach((type, r) -> {
            // Every GeckoLib-rendered type except the telegraph type is placed in a row four
            // blocks apart, starting 30 blocks west; telegraphs are spawned once per kind below.
            if (r instanceof GeoEntityRenderer<?> && type != ModEntities.BOSS_VFX.get())
                all.add(put(type.create(level), player.position().add(all.size() * 4 - 30, 0, 12)));
        });
        for (BossVfx.Kind kind : BossVfx.Kind.values()) all.add(BossVfx.spawn(level, kind, player.position().add(0, 0, -8), 2, 100));
        ElysiumGuardian echo = ModEntities.GUARDIAN.get().create(level);
        echo.makeEcho(600);
        all.add(put(echo, player.position().add(0, 0, -14)));
        Gui.tick(server, 1);
        // A renderer that asks for no render type at all fails for that entity, which is named by
        // its toString.
        for (Entity e : all) assertFalse(draw(seen(e)).isEmpty(), e::toString);

        BlockPos lair = player.blockPosition().offset(-6, 0, 0);
        for (int age = 1; age <= 5; age++) {
            // Age 1 is a tower heart, and ages 2 to 5 are lair hearts with AGE set; each should
            // draw lair_lock_ followed by its age.
            level.setBlockAndUpdate(lair, age == 1 ? Watchers.TOWER_HEART.get().defaultBlockState()
                    : Watchers.LAIR_HEART.get().defaultBlockState().setValue(LairHeart.AGE, age));
            Gui.tick(server, 1);
            assertEquals(List.of(RenderType.entityCutoutNoCull(tex("block/lair_lock_" + age))), drawBlock(MC.level.getBlockEntity(lair)));
        }
    }

    private static List<String> drawn() {
        // Item ids by path only, in the order the item renderer recorded them since its last
        // clear.
        return MC.getItemRenderer().rendered.stream().map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).getPath()).toList();
    }
}
