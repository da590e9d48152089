/*
 * Client-only half of the mod. Its constructor wires mod-bus listeners for renderer, setup,
 * client-extension, screen, key and model-layer registration, and clears client caches on logout
 * through the game bus. clientSetup binds item model properties, and menuScreens links each menu
 * type to its screen. clientExtensions gives fluids and the resonant armour their client visuals,
 * and registerRenderers attaches a renderer to each custom entity and block entity type it lists.
 */
package com.landetec.core;

import com.landetec.core.armor.ChargerMenu;
import com.landetec.core.armor.ModArmor;
import com.landetec.core.armor.ModuleBenchMenu;
import com.landetec.core.boss.ModEntities;
import com.landetec.core.boss.ModItems;
import com.landetec.core.boss.ResonatorMenu;
import com.landetec.core.client.AnalyzerScreen;
import com.landetec.core.client.ChargerScreen;
import com.landetec.core.client.CodexScreen;
import com.landetec.core.client.ConductorCrystalRenderer;
import com.landetec.core.client.CoreMobRenderers;
import com.landetec.core.client.CreateGuides;
import com.landetec.core.client.CrucibleScreen;
import com.landetec.core.client.ElysiumPonder;
import com.landetec.core.client.GlowingGeoRenderer;
import com.landetec.core.client.GuardianRenderer;
import com.landetec.core.client.IncubatorScreen;
import com.landetec.core.client.LairLockRenderer;
import com.landetec.core.client.LaserRenderer;
import com.landetec.core.client.ModuleBenchScreen;
import com.landetec.core.client.ModuleControls;
import com.landetec.core.client.MonumentRenderer;
import com.landetec.core.client.MonumentScreen;
import com.landetec.core.client.ResonantArmorModel;
import com.landetec.core.client.ResonatorScreen;
import com.landetec.core.client.SynthesizerScreen;
import com.landetec.core.client.VfxRenderer;
import com.landetec.core.client.WatcherRenderers;
import com.landetec.core.monument.MonumentMenu;
import com.landetec.core.monument.Monuments;
import com.landetec.core.synth.AnalyzerMenu;
import com.landetec.core.synth.CrucibleMenu;
import com.landetec.core.synth.IncubatorMenu;
import com.landetec.core.synth.ModMenus;
import com.landetec.core.synth.ModSynthesis;
import com.landetec.core.synth.SynthesisCodexItem;
import com.landetec.core.synth.SynthesisKnowledge;
import com.landetec.core.synth.SynthesisMatrixItem;
import com.landetec.core.synth.SynthesizerMenu;
import com.landetec.core.watcher.LairIndex;
import com.landetec.core.watcher.Watchers;

import net.minecraft.client.renderer.item.CompassItemPropertyFunction;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

/**
 * dist = Dist.CLIENT keeps this entry point from loading on a dedicated server, so the client
 * classes it imports are touched only on the client.
 */
@Mod(value = ElysiumCore.MODID, dist = Dist.CLIENT)
public class ElysiumCoreClient {

    public ElysiumCoreClient(IEventBus modBus, ModContainer container) {
        // Uses NeoForge's generic configuration screen, which builds its editor from the mod's
        // registered config specs such as the bossScaling section.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
        // Each listener is matched to its event by the parameter type of the referenced method.
        modBus.addListener(ElysiumCoreClient::registerRenderers);
        modBus.addListener(ElysiumCoreClient::clientSetup);
        modBus.addListener(ElysiumCoreClient::clientExtensions);
        modBus.addListener(ElysiumCoreClient::menuScreens);
        modBus.addListener(ModuleControls::registerKeys);
        modBus.addListener(ResonantArmorModel::registerLayers);
        // Listens on the game bus rather than the mod bus; clearing on logout keeps lair data and
        // synthesis knowledge from one server from carrying into the next world or server joined.
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut e) -> {
            LairIndex.clearClient();
            SynthesisKnowledge.CLIENT.clear();
        });
        // Stores the client screen opener in a static field on the item class, so the item reaches
        // CodexScreen through that field instead of naming a client class itself.
        SynthesisCodexItem.openScreen = CodexScreen::open;
        // Registers the scenes from ElysiumPonder with the Ponder library used by Create.
        net.createmod.ponder.foundation.PonderIndex.addPlugin(new ElysiumPonder());
    }

    /**
     * Every registration is queued with enqueueWork, which runs it on the main thread after the
     * parallel setup phase, since these calls touch shared vanilla state.
     */
    private static void clientSetup(FMLClientSetupEvent event) {
        event.enqueueWork(CreateGuides::registerTooltips);
        // Reuses the vanilla angle property so the core compass needle turns toward the position
        // stored in the stack's lodestone tracker component.
        event.enqueueWork(() -> ItemProperties.register(ModItems.CORE_COMPASS.get(),
                ResourceLocation.withDefaultNamespace("angle"),
                new CompassItemPropertyFunction((level, stack, entity) -> {
                    var tracker = stack.get(net.minecraft.core.component.DataComponents.LODESTONE_TRACKER);
                    // With no tracker component, or a tracker whose target is empty, the function
                    // receives null and the needle has no position to point at.
                    return tracker != null ? tracker.target().orElse(null) : null;
                })));
        // recorded is 1 when the matrix holds a recording and 0 otherwise, so item model overrides
        // can swap textures by threshold.
        event.enqueueWork(() -> ItemProperties.register(ModSynthesis.MATRIX.get(),
                ResourceLocation.fromNamespaceAndPath(ElysiumCore.MODID, "recorded"),
                (stack, level, entity, seed) -> SynthesisMatrixItem.recorded(stack) != null ? 1f : 0f));
        // mastery maps the level onto quarters: level 2 gives 0.5 and level 4 gives 1.0 for the
        // model override predicates.
        event.enqueueWork(() -> ItemProperties.register(ModSynthesis.MATRIX.get(),
                ResourceLocation.fromNamespaceAndPath(ElysiumCore.MODID, "mastery"),
                (stack, level, entity, seed) -> SynthesisMatrixItem.level(stack) / 4f));
    }

    /**
     * Each menu type opened on the server needs a screen constructor bound here, or the client
     * cannot show that menu.
     */
    private static void menuScreens(RegisterMenuScreensEvent event) {
        event.register(ModMenus.SYNTHESIZER.get(), SynthesizerScreen::new);
        event.register(ModMenus.INCUBATOR.get(), IncubatorScreen::new);
        event.register(ModMenus.RESONATOR.get(), ResonatorScreen::new);
        event.register(ModMenus.ANALYZER.get(), AnalyzerScreen::new);
        event.register(ModMenus.CRUCIBLE.get(), CrucibleScreen::new);
        event.register(Monuments.MONUMENT_MENU.get(), MonumentScreen::new);
        event.register(ModArmor.BENCH_MENU.get(), ModuleBenchScreen::new);
        event.register(ModArmor.CHARGER_MENU.get(), ChargerScreen::new);
    }

    private static void clientExtensions(RegisterClientExtensionsEvent event) {
        // Core matter reuses the vanilla water textures; the tint constant is read as ARGB with
        // full alpha, so only the colour differs from water.
        event.registerFluidType(new IClientFluidTypeExtensions() {
            public ResourceLocation getStillTexture() { return ResourceLocation.withDefaultNamespace("block/water_still"); }
            public ResourceLocation getFlowingTexture() { return ResourceLocation.withDefaultNamespace("block/water_flow"); }
            public int getTintColor() { return 0xFFA070FF; }
        }, ModSynthesis.CORE_MATTER_TYPE.get());
        // One extension is registered per aspected fluid, all sharing the water textures and
        // differing only by the aspect's colour.
        for (var m : ModSynthesis.ASPECTED.values()) {
            // Copied into a local so each anonymous class captures its own effectively final
            // value.
            int tint = m.aspect.color;
            event.registerFluidType(new IClientFluidTypeExtensions() {
                public ResourceLocation getStillTexture() { return ResourceLocation.withDefaultNamespace("block/water_still"); }
                public ResourceLocation getFlowingTexture() { return ResourceLocation.withDefaultNamespace("block/water_flow"); }
                public int getTintColor() { return tint; }
            }, m.type.get());
        }
        // Worn Resonant Armour pieces render with the resonant model for their slot
        event.registerItem(new IClientItemExtensions() {
            // The original model is ignored, and the slot alone picks the model returned by
            // ResonantArmorModel for the four resonant pieces listed below.
            public net.minecraft.client.model.HumanoidModel<?> getHumanoidArmorModel(
                    net.minecraft.world.entity.LivingEntity entity, ItemStack stack,
                    net.minecraft.world.entity.EquipmentSlot slot,
                    net.minecraft.client.model.HumanoidModel<?> original) {
                return ResonantArmorModel.forSlot(slot);
            }
        },
                ModSynthesis.RESONANT_HELMET.get(), ModSynthesis.RESONANT_CHESTPLATE.get(),
                ModSynthesis.RESONANT_LEGGINGS.get(), ModSynthesis.RESONANT_BOOTS.get());
    }

    /**
     * Block entity renderers come first, then entity renderers. Types with their own renderer
     * class use a constructor reference, while the shared GlowingGeoRenderer is built in a lambda
     * because it takes a name and a number besides the context.
     */
    private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(Monuments.MONUMENT_ENTITY.get(), MonumentRenderer::new);
        event.registerBlockEntityRenderer(Watchers.LAIR_LOCK.get(), LairLockRenderer::new);
        event.registerEntityRenderer(ModEntities.GUARDIAN.get(), GuardianRenderer::new);
        // Nine entity types share GlowingGeoRenderer, each passing its own string and float.
        event.registerEntityRenderer(ModEntities.GEAR_SAW.get(),
                ctx -> new GlowingGeoRenderer<>(ctx, "gear_saw", 0.4f));
        event.registerEntityRenderer(ModEntities.STEAM_IMP.get(),
                ctx -> new GlowingGeoRenderer<>(ctx, "steam_imp", 0.4f));
        event.registerEntityRenderer(ModEntities.COMBAT_DRONE.get(),
                ctx -> new GlowingGeoRenderer<>(ctx, "combat_drone", 0.5f));
        event.registerEntityRenderer(ModEntities.CONDUCTOR_CRYSTAL.get(), ConductorCrystalRenderer::new);
        event.registerEntityRenderer(ModEntities.BOSS_VFX.get(), VfxRenderer::new);
        event.registerEntityRenderer(ModEntities.LASER_BEAM.get(), LaserRenderer::new);
        // Core zombies and skeletons use nested renderer classes grouped in CoreMobRenderers.
        event.registerEntityRenderer(ModEntities.CORE_ZOMBIE.get(), CoreMobRenderers.Zombies::new);
        event.registerEntityRenderer(ModEntities.CORE_SKELETON.get(), CoreMobRenderers.Skeletons::new);
        event.registerEntityRenderer(Watchers.CLOCKMAKER.get(),
                ctx -> new GlowingGeoRenderer<>(ctx, "clockmaker", 1.0f));
        event.registerEntityRenderer(Watchers.CLOCKWORK_MOUSE.get(),
                ctx -> new GlowingGeoRenderer<>(ctx, "clockwork_mouse", 0.25f));
        event.registerEntityRenderer(Watchers.STEAM_RAM.get(),
                ctx -> new GlowingGeoRenderer<>(ctx, "steam_ram", 1.4f));
        event.registerEntityRenderer(Watchers.COPPER_SHEPHERD.get(), WatcherRenderers.Shepherd::new);
        event.registerEntityRenderer(Watchers.SMELTER.get(),
                ctx -> new GlowingGeoRenderer<>(ctx, "smelter", 1.8f));
        event.registerEntityRenderer(Watchers.OBSERVER.get(), WatcherRenderers.ObserverRenderer::new);
        event.registerEntityRenderer(Watchers.SPARK_LAMB.get(),
                ctx -> new GlowingGeoRenderer<>(ctx, "spark_lamb", 0.4f));
        event.registerEntityRenderer(Watchers.SLAG_GOLEM.get(),
                ctx -> new GlowingGeoRenderer<>(ctx, "slag_golem", 0.7f));
    }
}
