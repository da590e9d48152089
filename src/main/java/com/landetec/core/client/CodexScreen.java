/*
 * Lists every item in the synthesis data map as a paged 10 by 6 grid, with a learned-count
 * progress bar, a four-way filter, page buttons and scroll paging. init builds the full sorted
 * list, and refilter derives the shown subset from it using the filter index, clamping the page.
 * render then draws only the current page's slice of that subset, plus the tooltip for the hovered
 * entry. Whether an entry counts as learned is checked again on each call through known, so counts
 * and silhouettes follow the client's knowledge set without rebuilding either list.
 */
package com.landetec.core.client;

import com.landetec.core.synth.ModSynthesis;
import com.landetec.core.synth.SynthesisAspect;
import com.landetec.core.synth.SynthesisCost;

import java.util.Comparator;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * The Synthesis Codex: every item with a synthesis cost, in pages. An unlearned entry shows a
 * silhouette and a sample count, a learned one shows the cost. In creative everything counts as
 * learned.
 */
public class CodexScreen extends Screen {

    /**
     * Panel size, grid layout in cells, and grid origin relative to the panel's top-left corner.
     * Cells are 20 px apart with an 18 px square drawn in each.
     */
    private static final int W = 230, H = 196;
    private static final int COLS = 10, ROWS = 6, CELL = 20;
    private static final int GRID_X = 15, GRID_Y = 50;

    private static final int BG = 0xF0181920, FRAME = 0xFF4A2FB8, FRAME_HI = 0xFF7F5CF0;
    private static final int CELL_BG = 0xFF25272F, CELL_KNOWN = 0xFF30333D;

    private record Entry(net.minecraft.world.item.Item item, SynthesisCost cost) {}

    /**
     * all holds every costed item in sorted order. shown is the filtered view that paging indexes
     * into. filter indexes FILTERS.
     */
    private final java.util.List<Entry> all = new java.util.ArrayList<>();
    private java.util.List<Entry> shown = java.util.List.of();
    private int page, filter;
    private int left, top;
    private net.minecraft.client.gui.components.Button filterButton;

    private static final String[] FILTERS = {"all", "known", "unknown", "crucible"};

    public CodexScreen() {
        super(Component.translatable("item.elysiumcore.synthesis_codex"));
    }

    public static void open() {
        net.minecraft.client.Minecraft.getInstance().setScreen(new CodexScreen());
    }

    @Override
    protected void init() {
        // The panel is re-centred and the list rebuilt on each init, which Minecraft runs again
        // when the window is resized. The clear keeps entries from doubling.
        left = (this.width - W) / 2;
        top = (this.height - H) / 2;
        all.clear();
        for (var e : net.minecraft.core.registries.BuiltInRegistries.ITEM
                .getDataMap(ModSynthesis.SYNTHESIS).entrySet()) {
            net.minecraft.world.item.Item item =
                    net.minecraft.core.registries.BuiltInRegistries.ITEM.get(e.getKey());
            // Keys the registry cannot resolve to an item are dropped.
            if (item != null) all.add(new Entry(item, e.getValue()));
        }
        // Entries are sorted cheapest matter first, and ties are broken by registry id, so the
        // page order is stable between openings.
        all.sort(Comparator.<Entry>comparingInt(e -> e.cost().matter())
                .thenComparing(e -> net.minecraft.core.registries.BuiltInRegistries.ITEM
                        .getKey(e.item()).toString()));

        filterButton = addRenderableWidget(net.minecraft.client.gui.components.Button
                .builder(filterLabel(), b -> {
                    // The filter cycles all, known, unknown, crucible and back. It restarts at
                    // page one because the old page may not exist in the new view.
                    filter = (filter + 1) % FILTERS.length;
                    page = 0;
                    b.setMessage(filterLabel());
                    refilter();
                })
                .bounds(left + W - 90, top + 26, 76, 16).build());

        addRenderableWidget(net.minecraft.client.gui.components.Button
                .builder(Component.literal("<"), b -> page = Math.max(0, page - 1))
                .bounds(left + 14, top + H - 24, 20, 16).build());
        addRenderableWidget(net.minecraft.client.gui.components.Button
                .builder(Component.literal(">"), b -> page = Math.min(pages() - 1, page + 1))
                .bounds(left + W - 34, top + H - 24, 20, 16).build());
        refilter();
    }

    private Component filterLabel() {
        return Component.translatable("elysiumcore.codex.filter." + FILTERS[filter]);
    }

    private static boolean known(net.minecraft.world.item.Item item) {
        // An item counts as learned if its id is in the client's knowledge set, or if the local
        // player is in creative.
        return com.landetec.core.synth.SynthesisKnowledge.CLIENT
                .contains(net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(item))
                || net.minecraft.client.Minecraft.getInstance().player != null
                && net.minecraft.client.Minecraft.getInstance().player.isCreative();
    }

    private void refilter() {
        java.util.List<Entry> out = new java.util.ArrayList<>();
        for (Entry e : all) {
            boolean k = known(e.item());
            boolean keep = switch (filter) {
                case 1 -> k;
                case 2 -> !k;
                case 3 -> e.cost().crucible();
                default -> true;
            };
            if (keep) out.add(e);
        }
        shown = out;
        // Clamps the page when the view shrinks. pages() is at least one, so the page never goes
        // below zero.
        page = Math.min(page, pages() - 1);
    }

    private int pages() {
        // Ceiling division with a floor of one. For example, 61 entries at 60 per page gives (61 +
        // 59) / 60 = 2 pages, and an empty view still has 1 page.
        return Math.max(1, (shown.size() + COLS * ROWS - 1) / (COLS * ROWS));
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        g.fill(left, top, left + W, top + H, BG);
        g.renderOutline(left, top, W, H, FRAME);
        g.renderOutline(left + 1, top + 1, W - 2, H - 2, 0xFF121318);
        // Divider line under the title.
        g.fill(left + 6, top + 18, left + W - 6, top + 19, FRAME);

        // Corner studs.
        for (int[] c : new int[][]{{3, 3}, {W - 5, 3}, {3, H - 5}, {W - 5, H - 5}}) {
            g.fill(left + c[0], top + c[1], left + c[0] + 2, top + c[1] + 2, 0xFFD98A4C);
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);

        int knownCount = 0;
        // Progress is counted over all entries, not the filtered view, so the figure does not
        // change with the filter. The total is kept at least one so the ratios below never divide
        // by zero.
        for (Entry e : all) if (known(e.item())) knownCount++;
        int total = Math.max(1, all.size());

        g.drawString(this.font, this.title, left + (W - this.font.width(this.title)) / 2, top + 6, 0xFFE2D8FF, false);
        // Known entries out of all, with a progress bar.
        int pct = Math.round(100f * knownCount / total);
        g.drawString(this.font, Component.translatable("elysiumcore.codex.progress",
                knownCount, all.size(), pct), left + 14, top + 24, 0xFFB8BECC, false);
        int barW = 110;
        g.fill(left + 14, top + 36, left + 14 + barW, top + 41, 0xFF121318);
        // Example: 15 learned of 60 gives 25% and a 110 × 0.25 = 27.5, rounded to 28 px, fill. The
        // second fill paints a one-pixel highlight along the top of the same width.
        g.fill(left + 14, top + 36, left + 14 + Math.round(barW * knownCount / (float) total), top + 41, FRAME_HI);
        g.fill(left + 14, top + 36, left + 14 + Math.round(barW * knownCount / (float) total), top + 37, 0xFFE2D8FF);

        Entry hovered = null;
        int start = page * COLS * ROWS;
        // Draws only this page's slice and stops early on a short last page.
        for (int i = 0; i < COLS * ROWS && start + i < shown.size(); i++) {
            Entry e = shown.get(start + i);
            // Grid position from the slice index. For example, i = 23 lands in column 3, row 2,
            // offset 75 px across and 90 px down from the panel.
            int x = left + GRID_X + (i % COLS) * CELL, y = top + GRID_Y + (i / COLS) * CELL;
            boolean k = known(e.item());
            g.fill(x, y, x + 18, y + 18, k ? CELL_KNOWN : CELL_BG);

            if (k) {
                g.renderItem(new ItemStack(e.item()), x + 1, y + 1);
            } else {
                // Silhouette: the item, crushed to a dark shadow it can't be read from.
                com.mojang.blaze3d.systems.RenderSystem.setShaderColor(0.05f, 0.05f, 0.08f, 1f);
                g.renderItem(new ItemStack(e.item()), x + 1, y + 1);
                // The shader colour is restored to white at once, or every later draw on this
                // frame would come out darkened.
                com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
                // A "?" drawn above the silhouette.
                g.pose().pushPose();
                // Raising the depth to 200 keeps the question mark in front of the item render
                // drawn beneath it.
                g.pose().translate(0, 0, 200);
                g.drawString(this.font, "?", x + 7, y + 5, 0xFF7A8090, false);
                g.pose().popPose();
            }

            // Aspect and crucible marks show even for unlearned entries.
            g.pose().pushPose();
            // The marks are drawn at depth 210, above both the item and the question mark.
            g.pose().translate(0, 0, 210);
            e.cost().aspect().ifPresent(a -> g.fill(x + 14, y + 1, x + 17, y + 4, a.color));
            if (e.cost().crucible()) g.fill(x + 1, y + 14, x + 4, y + 17, 0xFFFF9A3C);
            g.pose().popPose();

            if (mouseX >= x && mouseX < x + 18 && mouseY >= y && mouseY < y + 18) {
                hovered = e;
                g.fill(x, y, x + 18, y + 18, 0x40FFFFFF);
            }
        }

        Component pageText = Component.literal((page + 1) + " / " + pages());
        g.drawString(this.font, pageText, left + (W - this.font.width(pageText)) / 2,
                top + H - 20, 0xFF7A8090, false);

        // The tooltip is drawn last so it sits over the grid and the buttons.
        if (hovered != null) g.renderComponentTooltip(this.font, tooltip(hovered), mouseX, mouseY);
    }

    private java.util.List<Component> tooltip(Entry e) {
        java.util.List<Component> tip = new java.util.ArrayList<>();
        SynthesisCost c = e.cost();
        boolean k = known(e.item());
        // The name is shown even for unlearned items, only dimmed.
        tip.add(e.item().getDescription().copy().withStyle(k ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.DARK_GRAY));
        if (!k) {
            // Unlearned: only the number of samples needed.
            tip.add(Component.translatable("elysiumcore.codex.unknown", c.samplesNeeded()).withStyle(ChatFormatting.GRAY));
        } else {
            tip.add(Component.translatable("elysiumcore.codex.known").withStyle(ChatFormatting.GREEN));
        }
        // Matter and energy lines are added only for learned entries. %,d groups digits by
        // locale.
        if (k) tip.add(Component.translatable("elysiumcore.matrix.cost", c.matter(),
                String.format("%,d", c.energy())).withStyle(ChatFormatting.GRAY));
        // The catalyst line names only the first matching item, and it is skipped when the
        // ingredient lists none.
        c.catalyst().ifPresent(cat -> {
            ItemStack[] items = cat.getItems();
            if (items.length > 0) tip.add(Component.translatable("elysiumcore.matrix.catalyst",
                    items[0].getHoverName()).withStyle(ChatFormatting.GRAY));
        });
        // Aspect and catalyst lines appear whether or not the entry is learned.
        if (c.aspect().isPresent()) {
            SynthesisAspect a = c.aspect().get();
            tip.add(Component.translatable(c.requires() ? "elysiumcore.matrix.aspect_required"
                            : "elysiumcore.matrix.aspect",
                    Component.translatable(a.translationKey()).withColor(a.color))
                    .withStyle(ChatFormatting.GRAY));
        }
        // The crucible line quotes twice the entry's matter cost.
        if (c.crucible()) tip.add(Component.translatable("elysiumcore.codex.crucible",
                c.matter() * 2).withStyle(ChatFormatting.GOLD));
        return tip;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling up gives a positive scrollY and goes back a page. signum limits each event to
        // one page, and the result is clamped to the valid range.
        page = Math.max(0, Math.min(pages() - 1, page - (int) Math.signum(scrollY)));
        // Returning true consumes every scroll event on this screen.
        return true;
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
