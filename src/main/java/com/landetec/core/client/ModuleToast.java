/*
 * Builds a corner toast for one tutorial step and queues it, choosing its icon, title and body
 * from the step name. show is the entry point. The constructor wraps the body once, so height and
 * render agree on the line count. The toast hides itself after TIME ms, scaled by the game's
 * notification display-time multiplier.
 */
package com.landetec.core.client;

import com.landetec.core.armor.ArmorModule;
import com.landetec.core.armor.ModArmor;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The tutorial — plain corner toasts, one per step, never blocking play. */
public class ModuleToast implements Toast {

    private static final int WIDTH = 200;
    /**
     * Compared against the displayTime passed to render.
     */
    private static final int TIME = 9000; // ms on screen

    private final ItemStack icon;
    private final Component title;
    /**
     * Wrapped once to WIDTH - 36, leaving the left column clear for the icon; text starts at x 30.
     */
    private final List<FormattedCharSequence> lines;

    private ModuleToast(ItemStack icon, Component title, Component body) {
        this.icon = icon;
        this.title = title;
        this.lines = Minecraft.getInstance().font.split(body, WIDTH - 36);
    }

    /**
     * step "use": arg is the module id
     * step "empty": arg is the armour piece name
     * any other step is a hint whose body takes the panel key
     */
    static void show(String step, String arg) {
        // Every branch either sets all three values or returns early, so the toast is only built
        // with a complete set.
        ItemStack icon;
        Component title;
        Component body;
        switch (step) {
            case "use" -> {
                ArmorModule m = ArmorModule.byId(arg);
                // An unknown module id queues no toast at all.
                if (m == null) return;
                icon = new ItemStack(ModArmor.MODULE_ITEMS.get(m).get());
                title = Component.translatable("item.elysiumcore." + m.itemName());
                body = Component.translatable("elysiumcore.module.use." + m.use.key());
            }
            case "empty" -> {
                icon = new ItemStack(ModArmor.CHARGER_ITEM.get());
                title = Component.translatable("elysiumcore.hint.empty.title");
                body = Component.translatable("elysiumcore.hint.empty",
                        Component.translatable("elysiumcore.module.piece." + arg));
            }
            default -> {
                // Any other step name builds its translation keys from the name itself. For
                // example, "socket" uses elysiumcore.hint.socket.title and elysiumcore.hint.socket
                // with the panel key as argument; unlisted names get the charger icon.
                Item iconItem = switch (step) {
                    case "socket" -> ModArmor.SOCKETS[0].get();
                    case "module" -> ModArmor.MODULE_ITEMS.get(ArmorModule.SPRING_JUMP).get();
                    case "inserted" -> ModArmor.BENCH_ITEM.get();
                    default -> ModArmor.CHARGER_ITEM.get();
                };
                icon = new ItemStack(iconItem);
                title = Component.translatable("elysiumcore.hint." + step + ".title");
                body = Component.translatable("elysiumcore.hint." + step, ModuleControls.panelKey());
            }
        }
        Minecraft.getInstance().getToasts().addToast(new ModuleToast(icon, title, body));
    }

    @Override
    public int width() {
        return WIDTH;
    }

    @Override
    public int height() {
        // 20 px for the title and padding plus 10 px per wrapped line; for example, three lines
        // give 50.
        return 20 + lines.size() * 10;
    }

    @Override
    public Visibility render(GuiGraphics g, ToastComponent component, long displayTime) {
        Font font = component.getMinecraft().font;
        int h = height();
        // Fills are drawn relative to the toast's own origin: a background, then one-pixel edges
        // on all four sides.
        g.fill(0, 0, WIDTH, h, 0xF0181920);           // dark panel
        g.fill(0, 0, WIDTH, 1, 0xFF7F5CF0);            // rim
        g.fill(0, h - 1, WIDTH, h, 0xFF2A1670);        // base
        g.fill(0, 0, 1, h, 0xFF4A2FB8);
        g.fill(WIDTH - 1, 0, WIDTH, h, 0xFF2A1670);

        g.renderFakeItem(icon, 8, 8);
        g.drawString(font, title, 30, 6, 0xE2D8FF, false);
        // Body lines start at y 17 and sit 10 px apart, which is the spacing height() assumes.
        for (int i = 0; i < lines.size(); i++) {
            g.drawString(font, lines.get(i), 30, 17 + i * 10, 0xB8BECC, false);
        }
        // With a multiplier of 2 the toast stays up for 18000 ms before hiding.
        return displayTime >= TIME * component.getNotificationDisplayTimeMultiplier()
                ? Visibility.HIDE : Visibility.SHOW;
    }
}
