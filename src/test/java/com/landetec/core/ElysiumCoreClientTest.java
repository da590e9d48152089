/*
 * Client-side tests that run a game-test server beside the Minecraft client instance. One checks
 * that the client start registered screens, renderers, models, a key mapping, fluid tints, a
 * Ponder plugin, a tooltip, the codex hook and a config screen. Another joins a client, syncs a
 * lair box and a learned item, then disconnects and checks that both are forgotten. The last reads
 * the item properties that turn the compass needle and show the matrix's state.
 */
package com.landetec.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;

import com.landetec.core.armor.ModArmor;
import com.landetec.core.boss.ModItems;
import com.landetec.core.client.CodexScreen;
import com.landetec.core.client.ElysiumPonder;
import com.landetec.core.client.ResonantArmorModel;
import com.landetec.core.monument.Monuments;
import com.landetec.core.synth.ModMenus;
import com.landetec.core.synth.ModSynthesis;
import com.landetec.core.synth.SynthesisCodexItem;
import com.landetec.core.synth.SynthesisKnowledge;
import com.landetec.core.synth.SynthesisMatrixItem;
import com.landetec.core.watcher.LairIndex;
import com.simibubi.create.foundation.item.TooltipModifier;

import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.LodestoneTracker;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ElysiumCoreClientTest {
    /**
     * A fresh server for each test, stopped afterwards.
     */
    private final GameTestServer server = GameTestServer.create();
    private final Minecraft mc = Minecraft.getInstance();

    @AfterEach
    void stop() {
        server.stopServer();
    }

    @Test
    void theClientStartRegistersScreensRenderersKeysAndHooks() {
        // Each of these eight menu types must have a screen constructor registered on the client.
        for (MenuType<?> type : List.of(ModMenus.SYNTHESIZER.get(), ModMenus.INCUBATOR.get(), ModMenus.RESONATOR.get(),
                ModMenus.ANALYZER.get(), ModMenus.CRUCIBLE.get(), Monuments.MONUMENT_MENU.get(),
                ModArmor.BENCH_MENU.get(), ModArmor.CHARGER_MENU.get())) {
            assertNotNull(MenuScreens.getConstructor(type));
        }
        // Counts only renderers for this mod's entity types, so renderers from the base game or
        // other mods do not change the expected 17.
        assertEquals(17, EntityRenderers.createEntityRenderers(new EntityRendererProvider.Context()).keySet().stream()
                .filter(t -> BuiltInRegistries.ENTITY_TYPE.getKey(t).getNamespace().equals(ElysiumCore.MODID)).count());
        // Block entity renderers are counted in total, with no namespace filter, so any added
        // renderer changes the expected 2.
        assertEquals(2, BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context()).size());
        ItemStack chest = new ItemStack(ModSynthesis.RESONANT_CHESTPLATE.get());
        // Null entity and parent model are enough here; the check is only which model class the
        // chestplate's client extension returns.
        assertInstanceOf(ResonantArmorModel.class,
                IClientItemExtensions.of(chest).getHumanoidArmorModel(null, chest, EquipmentSlot.CHEST, null));
        // Matched by displayed text: some key mapping must read "Shift + M".
        assertTrue(mc.options.keyMappings.stream().anyMatch(k -> k.getTranslatedKeyMessage().getString().equals("Shift + M")));
        // The core matter fluid's tint is a fixed ARGB value, and each aspected fluid must take
        // its aspect's color.
        assertEquals(0xFFA070FF, IClientFluidTypeExtensions.of(ModSynthesis.CORE_MATTER_TYPE.get()).getTintColor());
        ModSynthesis.ASPECTED.values().forEach(m ->
                assertEquals(m.aspect.color, IClientFluidTypeExtensions.of(m.type.get()).getTintColor()));
        assertTrue(PonderIndex.plugins().stream().anyMatch(p -> p instanceof ElysiumPonder));
        // Only the presence of a tooltip modifier for the compass is checked.
        assertTrue(TooltipModifier.REGISTRY.get(ModItems.CORE_COMPASS.get()) != null);

        // After the client start, the hook must open the codex screen; the no-op default would
        // leave the current screen in place.
        SynthesisCodexItem.openScreen.run();
        assertInstanceOf(CodexScreen.class, mc.screen);
        ModContainer[] mod = new ModContainer[1];
        // Finds this mod's container by id; the one-element array holds the result because a
        // lambda cannot assign a local variable.
        ModList.get().forEachModContainer((id, c) -> mod[0] = id.equals(ElysiumCore.MODID) ? c : mod[0]);
        TitleScreen parent = new TitleScreen();
        // The mod's config screen factory must build NeoForge's configuration screen, here with a
        // title screen as its parent.
        assertInstanceOf(ConfigurationScreen.class,
                mod[0].getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(mod[0], parent));
    }

    @Test
    void loggingOutForgetsTheServersLairsAndKnowledge() {
        // Joins a client player whose level becomes mc.level.
        var player = server.joinClient("Dev");
        ClientLevel level = mc.level;
        BoundingBox box = new BoundingBox(0, 0, 0, 4, 4, 4);
        // The box runs from 0,0,0 to 4,4,4, so the origin lies inside it, as the check below
        // relies on.
        PacketDistributor.sendToPlayer(player, new LairIndex.Sync(List.of(box), true));
        // Learning happens on the server; the next assertion shows the item reaching the client's
        // CLIENT set.
        SynthesisKnowledge.get(server).learn(server, player.getUUID(), Items.IRON_INGOT);
        assertTrue(LairIndex.contains(level, BlockPos.ZERO));
        assertTrue(SynthesisKnowledge.CLIENT.contains(BuiltInRegistries.ITEM.getKey(Items.IRON_INGOT)));

        // Disconnecting must clear both the client's lair index and its known items, and remove
        // the player from the server.
        mc.disconnect();
        assertTrue(!LairIndex.contains(level, BlockPos.ZERO) && SynthesisKnowledge.CLIENT.isEmpty());
        assertTrue(server.getPlayerList().getPlayers().isEmpty());
    }

    @Test
    void itemPropertiesTurnTheCompassAndShowTheMatrix() {
        var player = server.joinClient("Dev");
        ItemStack compass = new ItemStack(ModItems.CORE_COMPASS.get());
        BlockPos at = player.blockPosition();
        ResourceLocation angle = ResourceLocation.withDefaultNamespace("angle");
        // The angle property is a fraction of a full turn: a target 20 blocks south reads 0 and
        // one 20 blocks north reads 0.5, half a turn away.
        compass.set(DataComponents.LODESTONE_TRACKER, new LodestoneTracker(Optional.of(GlobalPos.of(mc.level.dimension(), at.south(20))), false));
        assertEquals(0f, ItemProperties.getProperty(compass, angle).call(compass, mc.level, mc.player, 0), 0.01f);
        compass.set(DataComponents.LODESTONE_TRACKER, new LodestoneTracker(Optional.of(GlobalPos.of(mc.level.dimension(), at.north(20))), false));
        assertEquals(0.5f, ItemProperties.getProperty(compass, angle).call(compass, mc.level, mc.player, 0), 0.01f);

        ItemStack matrix = new ItemStack(ModSynthesis.MATRIX.get());
        ResourceLocation recorded = ResourceLocation.fromNamespaceAndPath(ElysiumCore.MODID, "recorded");
        ResourceLocation mastery = ResourceLocation.fromNamespaceAndPath(ElysiumCore.MODID, "mastery");
        // An empty matrix reads 0 for recorded.
        assertEquals(0f, ItemProperties.getProperty(matrix, recorded).call(matrix, mc.level, mc.player, 0));
        SynthesisMatrixItem.record(matrix, Items.IRON_INGOT);
        // Recording an item sets recorded to 1; adding LEVELS[2] of XP must make the mastery
        // property read 0.5.
        SynthesisMatrixItem.addXp(matrix, SynthesisMatrixItem.LEVELS[2]);
        assertEquals(1f, ItemProperties.getProperty(matrix, recorded).call(matrix, mc.level, mc.player, 0));
        assertEquals(0.5f, ItemProperties.getProperty(matrix, mastery).call(matrix, mc.level, mc.player, 0));
    }
}
