/*
 * Exercises the wreckage feature on a GameTestServer: beacons that wake and spawn minions, the
 * large beacon's guard echo and its bare-handed kill feat, the charged compass that points at
 * wrecks not yet found, and the charge that minion kills feed into the compass and the resonant
 * gear. Each test gets a fresh server, overworld and survival player from the field initializers.
 * The constructor registers one anonymous Structure and binds it to the wreckage tag, so generate
 * can plant starts of it in chunks along chunk row z 0. Whether a wreck is found is read through
 * its start's reference count, and the server is stopped after every test.
 */
package com.landetec.core.boss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import com.landetec.core.synth.ModSynthesis;
import com.landetec.core.synth.ResonantGear;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class WreckageTest {
    private final GameTestServer server = GameTestServer.create();
    private final ServerLevel level = server.overworld();
    private final ServerPlayer player = server.join("Player");
    /** A wreckage structure of the companion mod's data pack, in the #elysiumcore:wreckage tag. */
    private final Structure wreckage = new Structure(new Structure.StructureSettings()) {
        @Override
        public StructureType<?> type() {
            return null;
        }

        @Override
        protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
            return Optional.empty();
        }
    };

    WreckageTest() {
        Registry<Structure> structures = server.registryAccess().registryOrThrow(Registries.STRUCTURE);
        // The structure is registered before its holder is wrapped, and the wrapped holder is cast
        // to a reference so the wreckage tag can be bound to it.
        Registry.register(structures, ResourceLocation.fromNamespaceAndPath("elysiumcore", "wreckage_test"), wreckage);
        ((Holder.Reference<Structure>) structures.wrapAsHolder(wreckage)).bindTags(Set.of(ModBlocks.WRECKAGE_TAG));
    }

    @AfterEach
    void stop() {
        server.stopServer();
    }

    /** A wreckage generated in the chunk: its start there, referenced from the chunks its one piece covers. */
    private StructureStart generate(int chunkX) {
        // The box spans exactly one chunk column: chunkX 2 gives x 32 to 47 and z 0 to 15, which
        // holds the beacon at x 40, z 8 used in the first test.
        BoundingBox box = new BoundingBox(chunkX * 16, 60, 0, chunkX * 16 + 15, 70, 15);
        // The start is built with 0 references, so a freshly generated wreck counts as not yet
        // found.
        StructureStart start = new StructureStart(wreckage, new ChunkPos(chunkX, 0), 0,
                new PiecesContainer(List.of(new StructurePiece(box) {
                })));
        level.getChunk(chunkX, 0).setStartForStructure(wreckage, start);
        // Only the start's own chunk is given a reference, because the single piece never leaves
        // that chunk.
        level.getChunk(chunkX, 0).addReferenceForStructure(wreckage, ChunkPos.asLong(chunkX, 0));
        return start;
    }

    private List<Mob> minions(BlockPos at) {
        // The box is the beacon's block grown by 16 on every side, and only the three minion
        // classes are counted, so other mobs nearby do not change the counts.
        return level.getEntitiesOfClass(Mob.class, new AABB(at).inflate(16), m -> m instanceof CoreZombie
                || m instanceof CoreSkeleton || m instanceof ElysiumGuardian);
    }

    @Test
    void aBeaconWakesForASurvivalPlayerNearbySpawnsItsMinionsAndMarksTheWreckFound() {
        StructureStart start = generate(2);
        BlockPos beacon = new BlockPos(40, 64, 8);
        Boss.floor(level, 40, 64, 8, 12);
        level.setBlockAndUpdate(beacon, ModBlocks.WRECKAGE_BEACON.get().defaultBlockState());
        ServerPlayer builder = server.join("Builder");
        builder.setGameMode(GameType.CREATIVE);
        builder.moveTo(40, 64, 12);
        player.moveTo(40, 64, 30);
        Boss.ticks(server, 40);
        assertTrue(minions(beacon).isEmpty());

        player.moveTo(40, 64, 17);
        Boss.ticks(server, 20);
        int n = minions(beacon).size();
        assertTrue(n >= 4 && n <= 6, n + " minions");
        // After waking, the beacon's ACTIVE property reads false.
        assertFalse(level.getBlockState(beacon).getValue(WreckageBeacon.ACTIVE));
        assertEquals("elysiumcore.wreckage.wake", Boss.last(player.actionBar));
        // One reference on the start is how the wreck is marked found.
        assertEquals(1, start.getReferences());
        Boss.ticks(server, 40);
        // Forty more ticks leave the count unchanged, so a spent beacon does not spawn again.
        assertEquals(n, minions(beacon).size(), "it wakes once");
    }

    @Test
    void breakingALargeBeaconWakesItsGuardEchoWhoseBareHandedKillIsAFeat() {
        BlockPos beacon = new BlockPos(0, 64, 100);
        Boss.floor(level, 0, 64, 100, 12);
        level.setBlockAndUpdate(beacon, ModBlocks.WRECKAGE_BEACON_LARGE.get().defaultBlockState());
        player.moveTo(0, 64, 200);
        assertTrue(player.gameMode.destroyBlock(beacon));
        List<Mob> minions = minions(beacon);
        assertEquals(9, minions.size());
        ElysiumGuardian guard = (ElysiumGuardian) minions.stream().filter(ElysiumGuardian.class::isInstance).findFirst().orElseThrow();
        assertTrue(guard.isRaidEcho() && guard.getPhase() == 4);

        // Kill with a resonant helmet on, against a hand-made guard.
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModSynthesis.RESONANT_HELMET.get()));
        ElysiumGuardian dressed = ModEntities.GUARDIAN.get().create(level);
        // The hand-made guardian is made a raid echo and given the wreck-guard tag, matching the
        // guard the beacon spawned, and the 10_000 damage makes every kill a single hit.
        dressed.makeRaidEcho(1);
        dressed.addTag(Feats.WRECK_GUARD_TAG);
        level.addFreshEntity(dressed);
        dressed.hurt(player.damageSources().playerAttack(player), 10_000);
        assertTrue(dressed.isDeadOrDying());
        // Wearing the helmet, the kill grants no feat. With the head slot emptied, the same kind
        // of kill on the beacon's guard adds the feat tag.
        assertFalse(player.getTags().contains("elysium_feat:naked_guard"));
        player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        guard.hurt(player.damageSources().playerAttack(player), 10_000);
        assertTrue(player.getTags().contains("elysium_feat:naked_guard"));

        // A small beacon 4 blocks east lies inside the same 16-block search box, so an unchanged
        // count of 9 shows that the creative break spawned nothing.
        BlockPos quiet = new BlockPos(4, 64, 100);
        level.setBlockAndUpdate(quiet, ModBlocks.WRECKAGE_BEACON.get().defaultBlockState());
        player.setGameMode(GameType.CREATIVE);
        player.gameMode.destroyBlock(quiet);
        assertEquals(9, minions(beacon).size(), "creative players break beacons quietly");
    }

    @Test
    void aChargedCompassPointsAtTheNearestWreckNotYetFound() {
        generate(5).addReference();
        generate(10);
        generate(30);
        ItemStack compass = new ItemStack(ModItems.CORE_COMPASS.get());
        CoreCompassItem.addCharges(compass, 2);
        for (int x : new int[] {160, 480}) {
            assertEquals(InteractionResult.CONSUME, Boss.use(player, compass));
            assertEquals(new LodestoneTarget(x), LodestoneTarget.of(compass));
        }
        assertEquals(0, CoreCompassItem.charges(compass));
        // With no charges left, a use fails and shows the empty message.
        assertEquals(InteractionResult.FAIL, Boss.use(player, compass));
        assertEquals("elysiumcore.core_compass.empty", Boss.last(player.actionBar));

        // One new charge and no unfound wreck left: the compass reports none, drops its lodestone
        // tracker and keeps the charge, since the count stays 1.
        CoreCompassItem.addCharges(compass, 1);
        Boss.use(player, compass);
        assertEquals("elysiumcore.core_compass.none", Boss.last(player.actionBar));
        assertNull(compass.get(DataComponents.LODESTONE_TRACKER));
        assertEquals(1, CoreCompassItem.charges(compass));
    }

    /**
     * Compares only the target's x. The target must also lie in the overworld, and orElseThrow
     * fails the test when the tracker has no target.
     */
    private record LodestoneTarget(int x) {
        static LodestoneTarget of(ItemStack compass) {
            GlobalPos at = compass.get(DataComponents.LODESTONE_TRACKER).target().orElseThrow();
            assertEquals(Level.OVERWORLD, at.dimension());
            return new LodestoneTarget(at.pos().getX());
        }
    }

    @Test
    void killingMinionsChargesTheCompassAndTheResonantGear() {
        ItemStack compass = new ItemStack(ModItems.CORE_COMPASS.get());
        ItemStack blade = new ItemStack(ModSynthesis.ECHO_BLADE.get());
        player.getInventory().setItem(5, compass);
        player.setItemSlot(EquipmentSlot.MAINHAND, blade);
        CoreZombie zombie = ModEntities.CORE_ZOMBIE.get().create(level);
        level.addFreshEntity(zombie);
        zombie.hurt(player.damageSources().playerAttack(player), 100);
        assertEquals(1, CoreCompassItem.charges(compass));
        // A zombie kill gives the compass 1 and the blade 4.
        assertEquals(4, ResonantGear.charge(blade));

        SteamImp imp = ModEntities.STEAM_IMP.get().create(level);
        level.addFreshEntity(imp);
        GearSaw thrown = new GearSaw(level, player, 100);
        // The imp dies to damage from a GearSaw owned by the player, and the compass goes from 1
        // to 3, so the thrower is credited with 2.
        imp.hurt(player.damageSources().thrown(thrown, null), 100);
        assertEquals(3, CoreCompassItem.charges(compass), "a projectile's owner gets the credit");

        ElysiumGuardian echo = ModEntities.GUARDIAN.get().create(level);
        echo.makeEcho(100);
        level.addFreshEntity(echo);
        echo.hurt(player.damageSources().playerAttack(player), 1);
        ElysiumGuardian guardian = ModEntities.GUARDIAN.get().create(level);
        level.addFreshEntity(guardian);
        // Health is set to 0.1 so the 100-point hit surely kills the guardian, which the next
        // check confirms.
        guardian.setHealth(0.1f);
        guardian.hurt(player.damageSources().playerAttack(player), 100);
        assertTrue(guardian.isDeadOrDying());
        assertEquals(6, CoreCompassItem.charges(compass), "3 for an echo, nothing for the guardian");
        // Over the imp, echo and guardian kills, the blade's charge rises from 4 to 24.
        assertEquals(24, ResonantGear.charge(blade));
    }
}
