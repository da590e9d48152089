/*
 * Checks the monument's hunt action, which spends stored items for a map to the nearest target
 * structure. A minimal Structure subclass is registered under the first hunt target's id so the
 * hunt can look it up in the structure registry. The test checks a refusal for a hunt the team's
 * age does not allow and a refusal with an empty store. It then checks a "none found" reply that
 * leaves the stored items in place. Finally, after two structure starts are added by hand, a paid
 * hunt empties the store and hands over a named filled map to the nearer start.
 */
package com.landetec.core.monument;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class HuntsTest {
    private final GameTestServer server = GameTestServer.create();

    @AfterEach
    void stop() {
        server.stopServer();
    }

    /** Another mod's structure (the first target's), as a data pack would add it to the world. */
    private static final class Chamber extends Structure {
        /**
         * Default settings are enough, because this structure never generates by itself; its
         * starts are set on chunks by the test.
         */
        Chamber() {
            super(new StructureSettings());
        }

        @Override
        public StructureType<?> type() {
            return null;
        }

        @Override
        protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
            return Optional.empty();
        }
    }

    @Test
    void aHuntSellsAMapToTheNearestTargetAtItsAgesPriceOnlyWhenOneIsFound() {
        ServerPlayer a = server.joinClient("A");
        BlockPos at = Mon.place(a, new BlockPos(3, 64, 0));
        MonumentData.Team team = MonumentData.get(server).of(a.getUUID());
        Chamber chamber = new Chamber();
        // Registers the structure at run time under the id of Hunts.TARGETS.get(0), so the
        // wroughtnaut hunt resolves to it.
        Registry.register(server.registryAccess().registryOrThrow(Registries.STRUCTURE),
                ResourceLocation.parse(Hunts.TARGETS.get(0).structure()), chamber);
        Mon.act(a, at, "hunt", 1, "");
        assertTrue(Mon.told(a.actionBar, "elysiumcore.hunt.need_age"));
        Mon.act(a, at, "hunt", 0, "");
        assertTrue(Mon.told(a.actionBar, "elysiumcore.monument.need_store"));
        // Fills the team's store, through op commands, with every item id and amount in
        // Hunts.cost(1).
        Hunts.cost(1).forEach((id, n) -> Mon.cmd(server, a, "/elysiumcore monument store " + id + " " + n));
        Component name = Component.translatable("elysiumcore.hunt.wroughtnaut");
        Mon.act(a, at, "hunt", 0, "");
        assertTrue(Mon.told(a.chat, "elysiumcore.hunt.none", name));
        // After the "none" reply the three stored entries are still there, so a hunt that finds
        // nothing takes no payment.
        assertEquals(3, team.store().size());

        // Puts a start in chunks (40, 0) and (20, 0), each with one piece spanning the chunk's 16
        // columns from y 60 to 70. Chunk 20 starts at x 320 and chunk 40 at x 640.
        for (int x : new int[] {40, 20}) {
            a.serverLevel().getChunk(x, 0).setStartForStructure(chamber,
                    new StructureStart(chamber, new ChunkPos(x, 0), 0, new PiecesContainer(List.of(
                            new StructurePiece(new BoundingBox(x * 16, 60, 0, x * 16 + 15, 70, 15)) {
                            }))));
        }
        Mon.act(a, at, "hunt", 0, "");
        assertTrue(team.store().isEmpty());
        ItemStack map = a.getInventory().items.stream().filter(s -> s.is(Items.FILLED_MAP)).findFirst().orElseThrow();
        assertEquals(Component.translatable("elysiumcore.hunt.map", name).getString(), map.get(DataComponents.CUSTOM_NAME).getString());
        // The report names the chunk 20 start at x 320 = 20 × 16, z 0. The number 317 is 320 minus
        // the x of 3 where the player and monument stand.
        assertTrue(Mon.told(a.chat, "elysiumcore.hunt.found", name, 317,
                Component.translatable("elysiumcore.hunt.dim.overworld"), 320, 0));
        // The farther start at x 640, at distance 637, is not reported.
        assertFalse(Mon.told(a.chat, "elysiumcore.hunt.found", name, 637,
                Component.translatable("elysiumcore.hunt.dim.overworld"), 640, 0));
    }
}
