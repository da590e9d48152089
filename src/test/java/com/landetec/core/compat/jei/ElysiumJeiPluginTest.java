/*
 * Checks that the mod's JEI plugin fills the JeiHost test host once a client joins. The host
 * records plugins, categories, recipes per category, slot layouts, drawn text, catalysts, info
 * entries and hidden ingredients. The first test walks through every category in registration
 * order and the list of items hidden at run time. The second looks closely at synthesis pages:
 * which fluids and amounts a slot offers, the item counts, and the cost lines drawn. Small helpers
 * turn registry ids, translation keys and tooltips into plain values for the comparisons.
 */
package com.landetec.core.compat.jei;

import static com.landetec.core.compat.jei.ElysiumJeiPlugin.DROPS;
import static com.landetec.core.compat.jei.ElysiumJeiPlugin.INCUBATION;
import static com.landetec.core.compat.jei.ElysiumJeiPlugin.SYNTHESIS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.landetec.core.armor.ArmorModule;
import com.landetec.core.armor.ArmorSlots;
import com.landetec.core.armor.ModArmor;
import com.landetec.core.boss.ModEntities;
import com.landetec.core.boss.ModItems;
import com.landetec.core.synth.ModSynthesis;
import com.landetec.core.synth.SynthesisAspect;
import com.landetec.core.synth.SynthesisMatrixItem;
import com.landetec.core.watcher.Decals;
import com.landetec.core.watcher.Watchers;

import mezz.jei.library.JeiHost;
import mezz.jei.library.JeiHost.Slot;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.fluids.FluidStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ElysiumJeiPluginTest {
    private final GameTestServer server = GameTestServer.create();

    @AfterEach
    void stop() {
        server.stopServer();
    }

    /**
     * Looks up items in the elysium namespace, which differs from this mod's elysiumcore
     * namespace.
     */
    private static Item elysium(String path) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("elysium", path));
    }

    /**
     * Resolves a key with its arguments to the same string the tested code produces, so expected
     * text follows the loaded language.
     */
    private static String tr(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }

    private static List<String> tooltip(Slot slot) {
        return slot.tooltip().stream().map(Component::getString).toList();
    }

    @Test
    void joiningAWorldStartsJeiWithTheModsPages() {
        server.joinClient("Dev");
        // JeiHost.current is only read after joinClient, which is what starts JEI in these tests.
        JeiHost jei = JeiHost.current;
        assertInstanceOf(ElysiumJeiPlugin.class, jei.plugins.getFirst());
        // Category order is compared as a list, so the host's category map must keep the order in
        // which categories were registered.
        assertEquals(List.of(SYNTHESIS, INCUBATION, DROPS, MobDropsCategory.TYPE, ArmorModulesCategory.TYPE),
                List.copyOf(jei.categories.keySet()));
        // synthesis from the data map, cheapest first, equal costs in registry order
        List<Item> synthesis = jei.recipes(SYNTHESIS).stream().map(ElysiumJeiPlugin.Synthesis::result).toList();
        // The test expects 27 synthesis results, starting with redstone then coal and ending with
        // the nether star.
        assertEquals(27, synthesis.size());
        assertEquals(List.of(Items.REDSTONE, Items.COAL), synthesis.subList(0, 2));
        assertEquals(Items.NETHER_STAR, synthesis.getLast());
        // Index 1 picks the second incubation recipe. Its slot 1 holds a core_shard stack, and
        // slot 0's tooltip carries only the seed hint.
        List<Slot> seeded = jei.layout(INCUBATION, jei.recipes(INCUBATION).get(1));
        assertEquals(elysium("core_shard"), ((ItemStack) seeded.get(1).ingredients.getFirst()).getItem());
        assertEquals(List.of(tr("elysiumcore.jei.incubator.seed")), tooltip(seeded.getFirst()));
        assertEquals(5, jei.recipes(DROPS).size());
        // mob drops from assets/elysiumcore/jei/mob_drops.json
        var mobs = jei.recipes(MobDropsCategory.TYPE);
        assertEquals(List.of(ModEntities.GUARDIAN.get(), ModEntities.GUARDIAN.get()),
                mobs.stream().map(MobDropsCategory.MobDrop::type).toList());
        Slot crystals = jei.layout(MobDropsCategory.TYPE, mobs.get(1)).getFirst();
        // The count line is compared exactly, so its dash character has to match.
        assertEquals(List.of("Chance: 100%", "Count: 1–2"), tooltip(crystals));
        GuiGraphics g = new GuiGraphics();
        jei.draw(MobDropsCategory.TYPE, mobs.get(1), g);
        assertTrue(g.texts.contains("Raid echoes only"), g.texts.toString());
        // armour modules, each with the pieces that take it
        assertEquals(ArmorModule.values().length, jei.recipes(ArmorModulesCategory.TYPE).size());
        var glider = jei.recipes(ArmorModulesCategory.TYPE).get(ArmorModule.GLIDER.ordinal());
        // The glider page lists the mod's chestplate and the vanilla iron one, and every listed
        // piece must map to the chest slot.
        assertTrue(glider.armor().stream().anyMatch(s -> s.is(ModSynthesis.RESONANT_CHESTPLATE.get()))
                && glider.armor().stream().anyMatch(s -> s.is(Items.IRON_CHESTPLATE))
                && glider.armor().stream().allMatch(s -> ArmorSlots.piece(s) == EquipmentSlot.CHEST));
        assertTrue(jei.info.stream().anyMatch(i -> i.stack().is(ModArmor.BENCH_ITEM.get())));
        assertTrue(jei.catalysts.get(DROPS).getFirst().is(ModItems.CORE_COMPASS.get()));
        assertTrue(jei.catalysts.get(ArmorModulesCategory.TYPE).getFirst().is(ModArmor.BENCH_ITEM.get()));
        // hidden at run time
        List<Item> hidden = new ArrayList<>(List.of(Watchers.LEGACY_ILYA_MAGNET.get()));
        Decals.items().forEach(d -> hidden.add(d.get()));
        assertEquals(hidden, jei.hidden.stream().map(s -> ((ItemStack) s).getItem()).toList());
    }

    @Test
    void synthesisPagesShowTheMatterTheCostAsks() {
        server.joinClient("Dev");
        JeiHost jei = JeiHost.current;
        List<ElysiumJeiPlugin.Synthesis> all = jei.recipes(SYNTHESIS);
        // an aspect that is not required: core matter or half as much of the aspect's matter; crucible work
        ElysiumJeiPlugin.Synthesis amethyst = all.stream().filter(s -> s.result() == Items.AMETHYST_SHARD).findFirst().orElseThrow();
        List<Slot> shard = jei.layout(SYNTHESIS, amethyst);
        assertEquals(Items.AMETHYST_SHARD, SynthesisMatrixItem.recorded((ItemStack) shard.getFirst().ingredients.getFirst()));
        // Through fluids, the slot lists core matter and stellar source matter as alternatives,
        // followed by their amounts of 12 and 6; the second amount is half the first.
        assertEquals(List.of(ModSynthesis.CORE_MATTER.get(), ModSynthesis.ASPECTED.get(SynthesisAspect.STELLAR).source.get(), 12, 6),
                fluids(shard.get(1)));
        assertEquals(2, ((ItemStack) shard.getLast().ingredients.getFirst()).getCount());
        // The exact drawn cost line and the crucible line with 24 are the only texts expected on
        // this page.
        assertEquals(List.of("12 mB, 3 000 FE", tr("elysiumcore.jei.synth.crucible", 24)), drawn(jei, amethyst));
        // a required aspect and a catalyst
        List<Slot> star = jei.layout(SYNTHESIS, all.getLast());
        assertEquals(List.of(ModSynthesis.ASPECTED.get(SynthesisAspect.STELLAR).source.get(), 1000), fluids(star.get(1)));
        assertTrue(((ItemStack) star.get(2).ingredients.getFirst()).is(Items.AMETHYST_SHARD));
        assertEquals("2000 mB, 500 000 FE", drawn(jei, all.getLast()).getFirst());
        assertEquals(tr("elysiumcore.jei.synth.requires", Component.translatable(SynthesisAspect.STELLAR.translationKey())),
                drawn(jei, all.getLast()).getLast());
    }

    /**
     * Casts every ingredient to FluidStack, so a slot holding items would throw here. It lists all
     * fluids first and then all amounts, so two stacks give [fluid1, fluid2, amount1, amount2].
     */
    private static List<Object> fluids(Slot slot) {
        List<Object> out = new ArrayList<>();
        slot.ingredients.forEach(f -> out.add(((FluidStack) f).getFluid()));
        slot.ingredients.forEach(f -> out.add(((FluidStack) f).getAmount()));
        return out;
    }

    /**
     * Returns every string drawn for the recipe, in drawing order, which is why tests read
     * getFirst and getLast.
     */
    private static List<String> drawn(JeiHost jei, ElysiumJeiPlugin.Synthesis recipe) {
        GuiGraphics g = new GuiGraphics();
        jei.draw(SYNTHESIS, recipe, g);
        return g.texts;
    }
}
