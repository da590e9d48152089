/*
 * Starts and stops a server, then checks that exactly six ponder scenes exist in the elysiumcore
 * namespace, in this order. For each id, the item with the same key, opened in PonderUI, must have
 * exactly one scene with that id, ending in markAsFinished. Replaying the scene's block changes
 * must leave the block in the expected final state.
 */
package com.landetec.core.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import com.landetec.core.monument.MonumentBlock;
import com.landetec.core.synth.CoreSynthesizer;

import net.createmod.ponder.foundation.PonderIndex;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

class ElysiumPonderTest {
    @Test
    @SuppressWarnings("unchecked")
    void theSixStoryboardsPlayForTheirItems() {
        GameTestServer.create().stopServer();
        List<String> ids = List.of("core_analyzer", "core_crucible", "core_synthesizer", "elysium_monument", "module_bench", "matter_charger");
        // Comparing Lists checks the order of the keys as well as their number.
        assertEquals(ids, PonderIndex.scenes().keySet().stream().filter(k -> k.getNamespace().equals("elysiumcore"))
                .map(ResourceLocation::getPath).toList());
        for (String id : ids) {
            ResourceLocation key = ResourceLocation.fromNamespaceAndPath("elysiumcore", id);
            // The cast requires the item under each scene's key to be a BlockItem.
            BlockItem item = (BlockItem) BuiltInRegistries.ITEM.get(key);
            List<PonderScene> scenes = PonderUI.of(new ItemStack(item)).scenes;
            assertEquals(1, scenes.size());
            PonderScene scene = scenes.getFirst();
            assertEquals(id, scene.id);
            assertEquals("markAsFinished", scene.steps.getLast().kind());
            // the changes the scene makes to its machine's block, in order
            List<PonderScene.Step> changes = scene.steps.stream().filter(s -> s.kind().equals("modifyBlock")).toList();
            // Starting from the block's default state, only the modifyBlock steps at the position
            // of the last such step are applied, in scene order.
            BlockState state = BuiltInRegistries.BLOCK.get(key).defaultBlockState(), expected = state;
            for (PonderScene.Step s : changes)
                if (s.args().get("pos").equals(changes.getLast().args().get("pos")))
                    state = ((java.util.function.UnaryOperator<BlockState>) s.args().get("state")).apply(state);
            // The monument must end with AWAKENING at 5. Any other scene that changes its block
            // must end with LIT set to true, and a scene with no changes must leave the default
            // state.
            if (id.equals("elysium_monument")) expected = expected.setValue(MonumentBlock.AWAKENING, 5);
            else if (!changes.isEmpty()) expected = expected.setValue(CoreSynthesizer.LIT, true);
            assertEquals(expected, state, id);
        }
    }
}
