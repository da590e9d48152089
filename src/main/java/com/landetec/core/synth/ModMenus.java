/*
 * Registers the mod's five menu types under the "elysiumcore" namespace through one deferred
 * register that register attaches to the mod event bus. IMenuTypeExtension.create uses each menu's
 * buffer-reading constructor, so the client side is built from the block position written when the
 * menu is opened. The holders only resolve after register has run on the mod bus.
 */
package com.landetec.core.synth;

import com.landetec.core.boss.ResonatorMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Menu type registrations. */
public final class ModMenus {

    private static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "elysiumcore");

    public static final DeferredHolder<MenuType<?>, MenuType<SynthesizerMenu>> SYNTHESIZER =
            MENUS.register("core_synthesizer",
                    () -> IMenuTypeExtension.create(SynthesizerMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<IncubatorMenu>> INCUBATOR =
            MENUS.register("core_incubator",
                    () -> IMenuTypeExtension.create(IncubatorMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<AnalyzerMenu>> ANALYZER =
            MENUS.register("core_analyzer",
                    () -> IMenuTypeExtension.create(AnalyzerMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<CrucibleMenu>> CRUCIBLE =
            MENUS.register("core_crucible",
                    () -> IMenuTypeExtension.create(CrucibleMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<ResonatorMenu>> RESONATOR =
            MENUS.register("core_resonator",
                    () -> IMenuTypeExtension.create(ResonatorMenu::new));

    private ModMenus() {
    }

    public static void register(IEventBus modBus) {
        MENUS.register(modBus);
    }
}
