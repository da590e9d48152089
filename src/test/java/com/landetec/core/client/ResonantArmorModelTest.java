/*
 * Checks that each resonant armour piece, once worn, is drawn with the armour model that its
 * item's client extension returns for its slot. The test equips all four pieces on the server
 * player and ticks once so the client player sees them. For every slot it then asks the extension
 * for a model, passing a freshly baked plain humanoid model as the default. It counts the cubes in
 * that model's head, body and leg parts and compares them with the resonant mesh for that slot.
 */
package com.landetec.core.client;

import static com.landetec.core.client.Gui.MC;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;
import java.util.Map;

import com.landetec.core.synth.ModSynthesis;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ResonantArmorModelTest {
    /**
     * JUnit makes a new test instance for each test by default, so each test gets its own server
     * and joined player, and the after-each hook stops that server.
     */
    private final GameTestServer server = GameTestServer.create();
    private final ServerPlayer player = server.joinClient("Dev");

    @AfterEach
    void stop() {
        server.stopServer();
    }

    /**
     * Adds up only each part's own cube list, without its children; with no parts the sum is 0.
     */
    private static int cubes(ModelPart... parts) {
        int n = 0;
        for (ModelPart part : parts) n += part.cubes.size();
        return n;
    }

    @Test
    void eachWornPieceIsDrawnWithTheResonantModelOfItsSlot() {
        Map<EquipmentSlot, Item> pieces = Map.of(EquipmentSlot.HEAD, ModSynthesis.RESONANT_HELMET.get(),
                EquipmentSlot.CHEST, ModSynthesis.RESONANT_CHESTPLATE.get(), EquipmentSlot.LEGS,
                ModSynthesis.RESONANT_LEGGINGS.get(), EquipmentSlot.FEET, ModSynthesis.RESONANT_BOOTS.get());
        pieces.forEach((slot, item) -> player.setItemSlot(slot, new ItemStack(item)));
        // One server tick is what carries the new equipment over to the client player read below
        // through MC.player.
        Gui.tick(server, 1);
        // The model is baked from the game's humanoid mesh with no deformation on a 64x32 texture,
        // and is passed as the default model the extension may replace.
        HumanoidModel<?> vanilla = new HumanoidModel<>(LayerDefinition.create(HumanoidModel.createMesh(CubeDeformation.NONE, 0), 64, 32).bakeRoot());
        // Each list holds cube counts for head+hat, body+arms and both legs. For example, the
        // helmet must put all ResonantArmorMesh.HEAD cubes in the head group and none in the other
        // two groups.
        Map<EquipmentSlot, List<Integer>> expected = Map.of(
                EquipmentSlot.HEAD, List.of(ResonantArmorMesh.HEAD.length, 0, 0),
                EquipmentSlot.CHEST, List.of(0, ResonantArmorMesh.CHEST.length, 0),
                EquipmentSlot.LEGS, List.of(0, 0, ResonantArmorMesh.LEGS.length),
                EquipmentSlot.FEET, List.of(0, 0, ResonantArmorMesh.FEET.length));
        expected.forEach((slot, counts) -> {
            ItemStack worn = MC.player.getItemBySlot(slot);
            HumanoidModel<?> model = IClientItemExtensions.of(worn).getHumanoidArmorModel(MC.player, worn, slot, vanilla);
            // assertSame requires the very instance that ResonantArmorModel.forSlot holds, not an
            // equal copy built for this call.
            assertSame(ResonantArmorModel.forSlot(slot), model);
            assertEquals(counts, List.of(cubes(model.head, model.hat), cubes(model.body, model.rightArm, model.leftArm),
                    cubes(model.rightLeg, model.leftLeg)), slot.getName());
        });
    }
}
