/*
 * Draws the Elysium Monument container screen and turns clicks into named actions sent to the
 * server. All data comes from the client snapshot tag in MonumentNet.client. rebuild() recreates
 * every button from that tag whenever MonumentNet.clientVersion changes or a selection changes,
 * and render() draws the selected tab over those buttons each frame. Selections that outlive one
 * window (tab, rift tier, depth, aspect, bounty, hunt age) are static fields, while store scroll
 * and trial levels live on the instance. Each draw method fills the tips list with hover regions
 * that render() checks afterwards. Costs are checked against the banked store through costList()
 * and has(), both for enabling buttons and for colouring tooltips.
 */
package com.landetec.core.client;

import com.landetec.core.monument.Hunts;
import com.landetec.core.monument.MonumentMenu;
import com.landetec.core.monument.MonumentNet;
import com.landetec.core.monument.Mythics;
import com.landetec.core.monument.Rifts;
import com.landetec.core.synth.SynthesisAspect;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Elysium Monument GUI (256×240). Five tabs:
 *  • the Monument itself — awakening step, with the next awakening spelt out;
 *  • the Material Store — every banked item with counts;
 *  • Trials — mythic bosses with keys, scaling and rewards;
 *  • Rifts — orders, stones and rift opening;
 *  • Hunts — priced targets per age.
 * Every action is sent to the server through MonumentNet.
 */
public class MonumentScreen extends AbstractContainerScreen<MonumentMenu> {
    /**
     * Background sheet sized 256×256; renderBg copies only its top-left 256×240 region, matching
     * imageWidth and imageHeight.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("elysiumcore", "textures/gui/elysium_monument.png");

    /**
     * Text colours shared by every tab; GOOD and WARN mark requirements that are met or unmet, and
     * GOLD marks headings and selected levels.
     */
    private static final int TITLE = 0xFFE2D8FF, TEXT = 0xFFB8BECC, DIM = 0xFF7A8090;
    private static final int GOOD = 0xFF8FE38F, WARN = 0xFFFF7A7A, GOLD = 0xFFF2D58A;

    /**
     * Tab ids in button order. The array index is the value kept in tab and switched on in
     * render(), and each id forms the key elysiumcore.monument.tab.<id>.
     */
    private static final String[] TABS = {"monument", "store", "trials", "rifts", "hunt"};

    /**
     * Key item ids indexed directly by a boss's age in drawTrials, so slot 0 is the null entry and
     * ages map to slots 1 to 5.
     */
    private static final String[] KEYS = {null, "tower_key", "foundry_key", "pylon_key", "works_key", "rift_key"};

    /**
     * Top offset and height of the content area below the tab row; the awaken button and the
     * monument unlock text are placed from its bottom edge.
     */
    private static final int CONTENT_Y = 26, CONTENT_H = 120;

    /** Which tab is showing. */
    private static int tab = 0;
  /** Rift arch-planner state. */
  private static int riftTier = 1, riftDepth = 0, riftAspect = 0, huntAge = 1;
  /**
   * These planner fields are static, so tier, depth, aspect, bounty and hunt age survive closing
   * and reopening the screen. The buttons cycle riftDepth through 0–3 and riftAspect through 0–4.
   */
  private static boolean riftBounty = false;

  @Nullable
  private static SynthesisAspect aspect() {
    // riftAspect 0 means no aspect; any value n above 0 picks SynthesisAspect.values()[n - 1], so
    // 1 selects the first declared constant.
    return riftAspect <= 0 ? null : SynthesisAspect.values()[riftAspect - 1];
  }
    /** Client snapshot version the widgets were built against. */
    private int version = -1;
    /** Store view scroll offset (rows). */
    private int storeScroll = 0;

    /** Selected boss level per age for forging keys. */
    private final int[] mythicLevel = new int[6];

    /** Tooltip regions rebuilt each frame: {x,y,w,h} → lines. */
    private record Tip(int x, int y, int w, int h, List<Component> lines) {
    }

    /**
     * Emptied at the start of each render() pass and refilled by the tab's draw method. Regions
     * are tested in insertion order, and the first one under the mouse supplies the tooltip.
     */
    private final List<Tip> tips = new ArrayList<>();

    public MonumentScreen(MonumentMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = 256;
        this.imageHeight = 240;
        // Moves the inventory label far below the window. renderLabels is overridden without
        // calling super, so only the "offer" label is drawn in any case.
        this.inventoryLabelY = 10000;
    }

    /** Client-side snapshot of the monument state, synced by MonumentNet. */
    private static CompoundTag snap() {
        // Returns the shared synced tag itself rather than a copy, so every read sees the latest
        // sync. Nothing in this screen writes to it.
        return MonumentNet.client;
    }

    @Override
    protected void init() {
        super.init();
        // Must run after super.init(), which computes leftPos and topPos; every button bound below
        // is measured from those.
        rebuild();
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // The synced snapshot bumps clientVersion, and a mismatch means enable states and order
        // buttons are stale. Rebuilding here keeps buttons in step without rebuilding on every
        // tick.
        if (version != MonumentNet.clientVersion) rebuild();
    }

    private void rebuild() {
        // Record the version first, so containerTick does not rebuild again for the same snapshot.
        version = MonumentNet.clientVersion;
        // Drops all earlier buttons so rebuild() can be called after any click without stacking
        // duplicates.
        clearWidgets();

        // ── top tab row, widths fitted so every tab is visible + clickable ──
        int[] widths = new int[TABS.length];
        // Each tab's natural width is its translated label plus 10 pixels of padding, summed to
        // find how much room is left.
        int sum = 0;
        for (int i = 0; i < TABS.length; i++) {
            widths[i] = font.width(Component.translatable("elysiumcore.monument.tab." + TABS[i])) + 10;
            sum += widths[i];
        }
        // The leftover width, after 6-pixel margins on both sides and 2-pixel gaps, is shared
        // equally. Example: labels summing to 180 give (256 − 12 − 8 − 180) / 5 = 11 extra pixels
        // per tab. It is clamped at 0 if the labels overflow.
        int spare = Math.max(0, (imageWidth - 12 - 2 * (TABS.length - 1) - sum) / TABS.length);
        int tx = leftPos + 6;
        for (int i = 0; i < TABS.length; i++) {
            // Copies the loop index into an effectively final local so each lambda switches to its
            // own tab.
            int t = i;
            Button b = Button.builder(Component.translatable("elysiumcore.monument.tab." + TABS[i]),
                            x -> {
                                tab = t;
                                rebuild();
                            })
                    .bounds(tx, topPos + 5, widths[i] + spare, 16).build();
            tx += widths[i] + spare + 2;
            // The current tab's button is disabled, which marks it as selected and stops a
            // redundant rebuild.
            b.active = tab != i;
            addRenderableWidget(b);
        }

      // ── shared footer actions ──
      addRenderableWidget(Button.builder(Component.translatable("elysiumcore.monument.deposit_all"),
                      x -> act("deposit_all", 0, ""))
              .bounds(leftPos + 6, topPos + 158 + 22, 38, 14).build());

      // Read once here; every branch below builds its enable states from this same snapshot.
      CompoundTag s = snap();

      // ── per-tab ──
      if (tab == 0) {
            // A missing NextCost entry means there is no further awakening, so no awaken button is
            // added; drawMonument shows the max message instead.
            if (s.contains("NextCost")) {
                Button awaken = Button.builder(Component.translatable("elysiumcore.monument.awaken"),
                                x -> act("awaken", 0, ""))
                        .bounds(leftPos + imageWidth - 92, topPos + CONTENT_Y + CONTENT_H - 20, 84, 16).build();
                // Enabled only when the reached age exceeds the current awakening step and the
                // store covers every entry of NextCost.
                awaken.active = s.getInt("Age") > s.getInt("Awakening")
                        && has(costList(s.getList("NextCost", 10)));
                addRenderableWidget(awaken);
            }
        } else if (tab == 3) {
          riftWidgets(s);
        } else if (tab == 4) {
          huntWidgets(s);
        } else if (tab == 2) {
            // Trials: per unlocked row, an enter button when a key is ready,
            // otherwise a boss-level stepper + a forge button.
            ListTag bosses = s.getList("Mythic", 10);
            // Rows are indexed by list position, and y uses the same 23-pixel stride as
            // drawTrials, so the buttons line up with the drawn rows.
            for (int i = 0; i < bosses.size(); i++) {
                CompoundTag b = bosses.getCompound(i);
                int age = b.getInt("Age");
                int y = topPos + CONTENT_Y + 2 + i * 23;
                // Locked rows add no buttons but still take their slot, because y comes from i
                // rather than from a row counter.
                if (!b.getBoolean("Unlocked")) continue;
                int best = b.getInt("Best");
                int key = b.getInt("Key");
                // default the level once; keep afterwards so +/− is stable between rebuilds
                if (mythicLevel[age] <= 0) mythicLevel[age] = Mythics.maxLevel(best);
                // Clamps the stepper to the range 1 to Mythics.maxLevel(best). If maxLevel were
                // below 1, the outer max still forces level 1.
                mythicLevel[age] = Math.max(1, Math.min(mythicLevel[age], Mythics.maxLevel(best)));
                // A held key replaces the stepper and forge button with a single enter button
                // labelled with the key's level.
                if (key > 0) {
                    addRenderableWidget(Button.builder(Component.translatable("elysiumcore.mythic.enter", key),
                            x -> act("mythic_start", age, "")).bounds(leftPos + imageWidth - 74, y + 2, 66, 16).build());
                } else {
                    // [<] M# [>]  [FORGE] — a compact stepper + an aligned forge button
                    Button dn = Button.builder(Component.literal("<"), x -> {
                        // Each step mutates the per-age level and rebuilds, so the arrow enable
                        // states and forge affordability are recomputed for the new level.
                        mythicLevel[age]--;
                        rebuild();
                    }).bounds(leftPos + 128, y + 2, 12, 16).build();
                    dn.active = mythicLevel[age] > 1;
                    addRenderableWidget(dn);
                    Button up = Button.builder(Component.literal(">"), x -> {
                        mythicLevel[age]++;
                        rebuild();
                    }).bounds(leftPos + 168, y + 2, 12, 16).build();
                    up.active = mythicLevel[age] < Mythics.maxLevel(best);
                    addRenderableWidget(up);
                    Button forge = Button.builder(Component.translatable("elysiumcore.mythic.forge"),
                            x -> act("mythic_key", age, String.valueOf(mythicLevel[age])))
                            .bounds(leftPos + imageWidth - 74, y + 2, 66, 16).build();
                    // Forging is enabled only when the store covers Mythics.cost for this age at
                    // the selected level.
                    forge.active = has(Mythics.cost(age, mythicLevel[age]));
                    addRenderableWidget(forge);
                }
            }
        }
    }

  /** Hunt-roster navigation: age group + a buy button per target row. */
  private void huntWidgets(CompoundTag s) {
    // x and y match those passed to drawHunt, so the buy buttons sit beside the rows it draws.
    int x = leftPos + 8, y = topPos + CONTENT_Y;
    Button prev = Button.builder(Component.literal("<"), b -> {
      huntAge--;
      rebuild();
    }).bounds(x + 150, y + 0, 12, 12).build();
    prev.active = huntAge > 1;
    addRenderableWidget(prev);
    Button next = Button.builder(Component.literal(">"), b -> {
      huntAge++;
      rebuild();
    }).bounds(x + 226, y + 0, 12, 12).build();
    // The arrows keep huntAge between 1 and 5; each click rebuilds to list that age's targets.
    next.active = huntAge < 5;
    addRenderableWidget(next);

    // The player's reached age, floored at 1, decides whether a listed target can be bought.
    int age = Math.max(1, s.getInt("Age"));
    int row = 0;
    // The loop runs over the full TARGETS list, and the value sent with "hunt" is the index in
    // that whole list, not the visible row number.
    for (int i = 0; i < Hunts.TARGETS.size(); i++) {
      final Hunts.Target t = Hunts.TARGETS.get(i);
      if (t.age() != huntAge) continue;
      final int index = i;
      Button buy = Button.builder(Component.translatable("elysiumcore.hunt.buy"), b -> act("hunt", index, ""))
          .bounds(x + 190, y + 14 + row * 15, 48, 14).build();
      // Buying needs the reached age to be at least the target's age and the store to cover
      // Hunts.cost for that age.
      buy.active = age >= t.age() && has(Hunts.cost(t.age()));
      addRenderableWidget(buy);
      row++;
    }
  }

  /** Rift order arch-planner: order + tier + depth + aspect + open. */
  private void riftWidgets(CompoundTag s) {
    int awake = Math.max(1, s.getInt("Awakening"));
    // Clamps the chosen tier into the range 1 to awake. Example: a tier of 5 saved from an earlier
    // visit becomes 3 when Awakening is 3.
    riftTier = Math.max(1, Math.min(riftTier, awake));
    int x = leftPos + 8, y = topPos + CONTENT_Y;

    // tier stepper (caps at the awakening step)
    Button prev = Button.builder(Component.literal("<"), b -> {
      riftTier--;
      rebuild();
    }).bounds(x + 150, y + 0, 12, 12).build();
    prev.active = riftTier > 1;
    addRenderableWidget(prev);
    Button next = Button.builder(Component.literal(">"), b -> {
      riftTier++;
      rebuild();
    }).bounds(x + 226, y + 0, 12, 12).build();
    // The up arrow stops at the awakening step, matching the clamp above.
    next.active = riftTier < awake;
    addRenderableWidget(next);

    // the order: fulfilment button + reroll, or a button to get a new order
    int orderTier = s.getInt("OrderTier");
    // A positive Running value means a rift is in progress; it disables the open button further
    // down.
    boolean running = s.getInt("Running") > 0;
    // A positive OrderTier means an order is active, giving fulfil and reroll buttons; otherwise
    // one wide button requests a new order.
    if (orderTier > 0) {
      Button give = Button.builder(Component.translatable("elysiumcore.rift.fulfil"),
              b -> act("rift_fulfil", 0, ""))
          .bounds(x + 0, y + 60, 110, 16).build();
      // Fulfilling is enabled only when the store covers every material in the synced Order list.
      give.active = has(costList(s.getList("Order", 10)));
      addRenderableWidget(give);
      // Reroll sends the same rift_order action as requesting an order, at the tier selected in
      // the planner rather than the order's own tier.
      Button again = Button.builder(Component.translatable("elysiumcore.rift.reroll",
              Rifts.rerollCost(riftTier)), b -> act("rift_order", riftTier, ""))
          .bounds(x + 114, y + 60, 124, 16).build();
      // The reroll price is paid in elysium:core_shard, so affordability is checked against that
      // single store entry.
      again.active = has(Map.of(ResourceLocation.parse("elysium:core_shard"),
          (long) Rifts.rerollCost(riftTier)));
      addRenderableWidget(again);
    } else {
      Button get = Button.builder(Component.translatable("elysiumcore.rift.get_order",
              Mythics.roman(riftTier)), b -> act("rift_order", riftTier, ""))
          .bounds(x + 0, y + 60, 238, 16).build();
      addRenderableWidget(get);
    }

    // depth / aspect / open
    Button depth = Button.builder(Component.translatable("elysiumcore.rift.depth", riftDepth), b -> {
      // Depth cycles 0, 1, 2, 3 and wraps back to 0.
      riftDepth = (riftDepth + 1) % 4;
      rebuild();
    }).bounds(x + 0, y + 92, 56, 14).build();
    addRenderableWidget(depth);
    Button asp = Button.builder(aspect() == null ? Component.translatable("elysiumcore.rift.aspect_none")
                    : Component.translatable(aspect().translationKey()).withColor(aspect().color),
            b -> {
              // Aspect cycles through none and four aspects and wraps; aspect() turns the value
              // into a SynthesisAspect or null.
              riftAspect = (riftAspect + 1) % 5;
              rebuild();
            })
        .bounds(x + 58, y + 92, 64, 14).build();
    addRenderableWidget(asp);

    // bounty toggle
    Button bounty = Button.builder(Component.translatable(riftBounty
            ? "elysiumcore.rift.bounty_on" : "elysiumcore.rift.bounty_off"), b -> {
      // Only the client flag flips here; it reaches the server with the open action and changes
      // the open cost shown.
      riftBounty = !riftBounty;
      rebuild();
    }).bounds(x + 124, y + 92, 58, 14).build();
    addRenderableWidget(bounty);

    // Stones is indexed by tier, so index riftTier holds the count of stones for the selected
    // tier.
    int[] stones = s.getIntArray("Stones");
    Button open = Button.builder(Component.translatable("elysiumcore.rift.open"),
            b -> act("rift_open", riftTier, riftDepth + "," +
            (aspect() == null ? "" : aspect().getSerializedName()) + "," +
            (riftBounty ? 1 : 0)))
        .bounds(x + 184, y + 92, 54, 14).build();
    // Opening needs no running rift, a stone of the selected tier (guarding arrays too short for
    // that index), and enough store for Rifts.openCost with the current depth, aspect and bounty.
    open.active = !running && stones.length > riftTier && stones[riftTier] > 0
        && has(Rifts.openCost(riftTier, riftDepth, aspect(), riftBounty));
    addRenderableWidget(open);

    // The claim button appears only while the synced Trophies list has entries.
    if (!s.getList("Trophies", 10).isEmpty()) {
      addRenderableWidget(Button.builder(Component.translatable("elysiumcore.rift.claim"),
          b -> act("rift_claim", 0, "")).bounds(x + 184, y + 108, 54, 12).build());
    }
  }

  /** Switches the GUI to a given tab (0–4). */
  public static void devTab(int t) {
    // 5 = the hunt tab at age III.
    if (t == 5) {
      // Value 5 is a shortcut that opens the hunt tab with age III already selected.
      t = 4;
      huntAge = 3;
    }
    MonumentScreen.tab = t;
    // Only a MonumentScreen that is already open is rebuilt; otherwise the static tab simply
    // applies on the next init.
    if (Minecraft.getInstance().screen instanceof MonumentScreen s) s.rebuild();
  }

    private void act(String name, int value, String text) {
        // Every action is tagged with the menu's block position, so the server knows which
        // monument it is for.
        MonumentNet.act(menu.pos, name, value, text);
    }

    // ── data helpers ────────────────────────────────────────────────────────

    private static Map<ResourceLocation, Long> store() {
        // The banked store is rebuilt from the snapshot on each call, so callers always see the
        // latest sync.
        return costList(snap().getList("Store", 10));
    }

    private static Map<ResourceLocation, Long> costList(ListTag list) {
        // A LinkedHashMap keeps the list order, so cost grids and tooltips follow the server's
        // order.
        Map<ResourceLocation, Long> out = new LinkedHashMap<>();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag e = list.getCompound(i);
            ResourceLocation id = ResourceLocation.tryParse(e.getString("Id"));
            // Entries whose Id does not parse are skipped. A repeated id keeps the later count,
            // because put replaces the earlier one.
            if (id != null) out.put(id, e.getLong("N"));
        }
        return out;
    }

    private static boolean has(Map<ResourceLocation, Long> cost) {
        Map<ResourceLocation, Long> store = store();
        for (Map.Entry<ResourceLocation, Long> e : cost.entrySet()) {
            // Store items that are missing count as 0. Any shortfall fails at once, and an empty
            // cost map returns true.
            if (store.getOrDefault(e.getKey(), 0L) < e.getValue()) return false;
        }
        return true;
    }

    private static Item item(ResourceLocation id) {
        return BuiltInRegistries.ITEM.get(id);
    }

    /** Compact big counts: 999, 1.2k, 55k, 2.3M. */
    static String amount(long n) {
        // Examples: 2,345,678 gives 2.3M, 55,000 gives 55k (integer division), 1,234 gives 1.2k,
        // and 999 stays 999.
        if (n >= 1_000_000) return String.format("%.1fM", n / 1_000_000.0);
        if (n >= 10_000) return (n / 1000) + "k";
        if (n >= 1_000) return String.format("%.1fk", n / 1000.0);
        return String.valueOf(n);
    }

    // ── rendering ───────────────────────────────────────────────────────────

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        // Draws the full 256×240 window from a sheet declared as 256×256 pixels.
        g.blit(TEXTURE, leftPos, topPos, 0, 0, imageWidth, imageHeight, 256, 256);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // Replaces the default labels: the title and inventory labels are not drawn, only the
        // offer caption above the footer area.
        g.drawString(font, Component.translatable("elysiumcore.monument.offer"), 6, 148, DIM, false);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // super.render draws the background and the buttons first, so tab content and tooltips are
        // drawn on top of them.
        super.render(g, mouseX, mouseY, partialTick);
        // Clearing before the draw calls means tips only holds regions from this frame's tab.
        tips.clear();

        int x = leftPos + 8, y = topPos + CONTENT_Y;
        switch (tab) {
            case 0 -> drawMonument(g, x, y);
            case 1 -> drawStore(g, x, y);
            case 2 -> drawTrials(g, x, y);
            case 3 -> drawRifts(g, x, y);
            // Any tab value other than 0–3 falls through to the hunt view.
            default -> drawHunt(g, x, y);
        }

        for (Tip t : tips) {
            // Bounds use half-open ranges, so a region of width w covers x through x + w − 1.
            if (mouseX >= t.x && mouseX < t.x + t.w && mouseY >= t.y && mouseY < t.y + t.h) {
                g.renderComponentTooltip(font, t.lines, mouseX, mouseY);
                // Returning after the first hit shows one custom tooltip and skips the vanilla
                // slot tooltip for that frame.
                return;
            }
        }
        renderTooltip(g, mouseX, mouseY);
    }

    // ── tab: MONUMENT ───────────────────────────────────────────────────────

    private void drawMonument(GuiGraphics g, int x, int y) {
        CompoundTag s = snap();
        // Both values are floored at 1 so the title and the next step are never built from step 0.
        int step = Math.max(1, s.getInt("Awakening")), age = Math.max(1, s.getInt("Age"));

        g.drawString(font, Component.translatable("elysiumcore.monument.step_title",
                Mythics.roman(step),
                Component.translatable("elysiumcore.monument.step." + step)), x, y + 2, GOLD, false);
        g.drawString(font, Component.translatable("elysiumcore.monument.ward", s.getInt("Ward")),
                x, y + 14, TEXT, false);
        g.drawString(font, Component.translatable("elysiumcore.monument.essence",
                amount(s.getLong("Essence"))), x + 124, y + 14, 0xFFC9A6FF, false);

        // Without NextCost the monument is at its last step; only the maximum message is drawn,
        // with no cost or unlock text.
        if (!s.contains("NextCost")) {
            g.drawString(font, Component.translatable("elysiumcore.monument.max"), x, y + 34, GOOD, false);
            return;
        }
        int next = step + 1;
        g.drawString(font, Component.translatable("elysiumcore.monument.next",
                Mythics.roman(next)), x, y + 30, TITLE, false);
        // The next step needs the reached age to be at least that step's number, shown with a tick
        // or a cross.
        boolean ageOk = age >= next;
        g.drawString(font, Component.translatable("elysiumcore.monument.need_age_line",
                        Component.translatable("elysiumcore.monument.age." + next))
                .append(ageOk ? " ✔" : " ✘"), x, y + 42, ageOk ? GOOD : WARN, false);
        // Costs are laid out three per row using the default 80-pixel columns.
        drawCost(g, costList(s.getList("NextCost", 10)), x, y + 56, 3);
        // The wrap width leaves 92 pixels on the right, clear of the awaken button placed in
        // rebuild().
        g.drawWordWrap(font, Component.translatable("elysiumcore.monument.unlocks." + next),
                x, y + CONTENT_H - 22, imageWidth - 16 - 92, DIM);
    }

    /**
     * A grid of required materials: icon + count/need + a progress bar, and a tooltip with the
     * item name and exact amounts.
     */
    private void drawCost(GuiGraphics g, Map<ResourceLocation, Long> cost, int x, int y, int cols) {
        // Default column width of 80 pixels, used by the monument tab.
        drawCost(g, cost, x, y, cols, 80);
    }

    private void drawCost(GuiGraphics g, Map<ResourceLocation, Long> cost, int x, int y, int cols, int colW) {
        Map<ResourceLocation, Long> store = store();
        int i = 0;
        for (Map.Entry<ResourceLocation, Long> e : cost.entrySet()) {
            // Entries fill rows left to right at 22 pixels per row. Example: with 3 columns of 80,
            // entry 4 lands at x + 80, y + 22.
            int cx = x + i % cols * colW, cy = y + i / cols * 22;
            long have = store.getOrDefault(e.getKey(), 0L), need = e.getValue();
            ItemStack stack = new ItemStack(item(e.getKey()));
            g.renderItem(stack, cx, cy);
            boolean ok = have >= need;
            // The shown count is capped at need, so surplus stock reads as need/need; the tooltip
            // shows the true amount.
            String count = amount(Math.min(have, need)) + "/" + amount(need);
            int room = colW - 20;
            int tw = font.width(count);
            // The label has colW − 20 pixels beside the 18-pixel icon; wider text is scaled down
            // instead.
            if (tw <= room) {
                g.drawString(font, count, cx + 18, cy + 2, ok ? GOOD : TEXT, false);
            } else {
                // The scale shrinks to fit but not below 0.6. Example: 80-pixel text in 60 pixels
                // scales by 0.75, and the text is moved down (1 − k) × 4 = 1 pixel to stay
                // centred.
                float k = Math.max(0.6f, (float) room / tw);
                g.pose().pushPose();
                g.pose().translate(cx + 18, cy + 2 + (1 - k) * 4f, 0);
                g.pose().scale(k, k, 1f);
                g.drawString(font, count, 0, 0, ok ? GOOD : TEXT, false);
                g.pose().popPose();
            }
            // progress bar under each entry
            int w = colW - 22, fill = (int) Math.round(w * Math.min(1.0, (double) have / need));
            g.fill(cx + 18, cy + 12, cx + 18 + w, cy + 14, 0xFF25272F);
            g.fill(cx + 18, cy + 12, cx + 18 + fill, cy + 14, ok ? 0xFF6FD06F : 0xFF7F5CF0);
            // The hover region covers the icon and text cell and lists the item name with exact
            // have/need amounts.
            tips.add(new Tip(cx, cy, colW - 2, 18, List.of(stack.getHoverName(),
                    Component.translatable("elysiumcore.monument.have", amount(have), amount(need))
                            .withStyle(ok ? ChatFormatting.GREEN : ChatFormatting.GRAY))));
            i++;
        }
    }

    // ── tab: STORE ──────────────────────────────────────────────────────────

    private void drawStore(GuiGraphics g, int x, int y) {
        // Copied to a list so entries can be reached by index for the scrolled page.
        List<Map.Entry<ResourceLocation, Long>> entries = new ArrayList<>(store().entrySet());
        if (entries.isEmpty()) {
            g.drawString(font, Component.translatable("elysiumcore.monument.store_empty"), x, y + 4, DIM, false);
            g.drawString(font, Component.translatable("elysiumcore.monument.store_how"), x, y + 16, DIM, false);
            return;
        }
        int cols = 12, rows = 5, perPage = cols * rows;
        // The scroll is clamped to the last row offset that still fills the grid. Example: 70
        // kinds in 12 columns gives rows 0–5, so max scroll is 5 − 5 + 1 = 1; 60 or fewer kinds
        // give 0.
        storeScroll = Math.max(0, Math.min(storeScroll, Math.max(0, (entries.size() - 1) / cols - rows + 1)));
        for (int i = 0; i < perPage; i++) {
            // Each scroll step moves one full row of 12 entries.
            int idx = storeScroll * cols + i;
            if (idx >= entries.size()) break;
            Map.Entry<ResourceLocation, Long> e = entries.get(idx);
            // Cells are 20 pixels apart across and 22 down; the 18-pixel dark square frames each
            // item.
            int cx = x + i % cols * 20, cy = y + 2 + i / cols * 22;
            g.fill(cx, cy, cx + 18, cy + 18, 0xFF25272F);
            ItemStack stack = new ItemStack(item(e.getKey()));
            g.renderItem(stack, cx + 1, cy + 1);
            String n = amount(e.getValue());
            g.pose().pushPose();
            // The raised depth draws the count above the item icon rendered just before.
            g.pose().translate(0, 0, 200);
            g.pose().scale(0.75f, 0.75f, 1f);
            // Under 0.75 scaling, positions are divided by 0.75 so the count's right edge meets cx
            // + 18 and its top sits at cy + 12 on screen.
            g.drawString(font, n, (int) ((cx + 18) / 0.75f) - font.width(n), (int) ((cy + 12) / 0.75f), 0xFFFFFFFF, true);
            g.pose().popPose();
            // The tooltip gives the exact count with thousands separators, since the cell shows
            // only the compact form.
            tips.add(new Tip(cx, cy, 18, 18, List.of(stack.getHoverName(),
                    Component.literal(String.format("%,d", e.getValue())).withStyle(ChatFormatting.GRAY))));
        }
        // The footer counts distinct item kinds, not total items.
        g.drawString(font, Component.translatable("elysiumcore.monument.store_kinds", entries.size()),
                x, y + CONTENT_H - 10, DIM, false);
    }

    // ── tab: TRIALS ─────────────────────────────────────────────────────────

    private void drawTrials(GuiGraphics g, int x, int y) {
        ListTag bosses = snap().getList("Mythic", 10);
        for (int i = 0; i < bosses.size(); i++) {
            CompoundTag b = bosses.getCompound(i);
            // ry uses the 23-pixel stride shared with the buttons in rebuild(), and age indexes
            // KEYS and Mythics.BOSS directly.
            int age = b.getInt("Age"), ry = y + 2 + i * 23;
            boolean open = b.getBoolean("Unlocked");
            // row background
            g.fill(x - 2, ry, x + imageWidth - 14, ry + 21, open ? 0x6030333D : 0x40202028);
            // boss key icon + localized boss name
            ItemStack icon = new ItemStack(BuiltInRegistries.ITEM.get(
                    ResourceLocation.fromNamespaceAndPath("elysiumcore", KEYS[age])));
            // The key item for this age is drawn for every row, locked or not.
            g.renderItem(icon, x, ry + 2);
            Component name = Component.translatable("entity.elysiumcore." + Mythics.BOSS[age]);
            g.drawString(font, name, x + 20, ry + 2, open ? TITLE : DIM, false);

            // Locked rows only name the awakening step they need; no tooltip region is added for
            // them.
            if (!open) {
                g.drawString(font, Component.translatable("elysiumcore.mythic.need_step",
                        Mythics.roman(age)), x + 20, ry + 11, DIM, false);
            } else {
                int best = b.getInt("Best"), key = b.getInt("Key");
                g.drawString(font, Component.translatable("elysiumcore.mythic.best", best), x + 20, ry + 11, DIM, false);
                // Mechanics & rewards tooltip for the level you'd forge or the key you hold
                int level = key > 0 ? key : Math.max(1, mythicLevel[age]);
                // Without a key, the level readout is centred at leftPos + 154, between the < and
                // > buttons placed in rebuild().
                if (key <= 0) {
                    // a compact level readout; the forge button itself is added in rebuild()
                    String m = "M" + level;
                    g.drawString(font, m, leftPos + 154 - font.width(m) / 2, ry + 6, GOLD, false);
                } else {
                    g.drawString(font, Component.translatable("elysiumcore.mythic.key_ready", level),
                            leftPos + 124, ry + 6, GOOD, false);
                }
                List<Component> tip = new ArrayList<>();
                tip.add(Component.translatable("elysiumcore.mythic.title", name, level)
                        .withStyle(ChatFormatting.GOLD));
                // The factors are turned into percentage increases. Example: a health factor of
                // 1.25 shows as 25.
                tip.add(Component.translatable("elysiumcore.mythic.scaling",
                                Math.round((Mythics.healthFactor(level) - 1) * 100),
                                Math.round((Mythics.damageFactor(level) - 1) * 100))
                        .withStyle(ChatFormatting.GRAY));
                // An empty affix list gets one explicit "no affix" line instead of nothing.
                List<String> affixes = Mythics.affixes(age, level);
                if (affixes.isEmpty())
                    tip.add(Component.translatable("elysiumcore.mythic.no_affix").withStyle(ChatFormatting.DARK_GRAY));
                for (String a : affixes)
                    tip.add(Component.translatable("elysiumcore.affix." + a).withStyle(ChatFormatting.RED)
                            .append(Component.literal(" — ").withStyle(ChatFormatting.DARK_GRAY))
                            .append(Component.translatable("elysiumcore.affix." + a + ".desc").withStyle(ChatFormatting.GRAY)));
                tip.add(Component.translatable("elysiumcore.mythic.reward",
                        Mythics.essence(age, level)).withStyle(ChatFormatting.LIGHT_PURPLE));
                // The forge cost is listed only when no key is held, since a held key needs no
                // more materials.
                if (key <= 0) {
                    tip.add(Component.translatable("elysiumcore.mythic.cost").withStyle(ChatFormatting.GRAY));
                    Map<ResourceLocation, Long> store = store();
                    for (Map.Entry<ResourceLocation, Long> e : Mythics.cost(age, level).entrySet()) {
                        long have = store.getOrDefault(e.getKey(), 0L);
                        tip.add(Component.literal(" ").append(new ItemStack(item(e.getKey())).getHoverName())
                                .append(": " + amount(have) + "/" + amount(e.getValue()))
                                .withStyle(have >= e.getValue() ? ChatFormatting.GREEN : ChatFormatting.DARK_GRAY));
                    }
                }
                // The region spans only the left 118 pixels of the row, so hovering the stepper
                // and buttons keeps their own behaviour.
                tips.add(new Tip(x - 2, ry, 118, 21, tip));
            }
        }
    }

  /** Rift tab: the active order, stones held, best run, run/trophy status and the open plan's bill. */
  private void drawRifts(GuiGraphics g, int x, int y) {
    CompoundTag s = snap();
    Component title = Component.translatable("elysiumcore.rift.order_title");
    g.drawString(font, title, x, y + 2, GOLD, false);
    Component tier = Component.translatable("elysiumcore.rift.tier",
        Mythics.roman(riftTier));
    // The tier label is centred on x + 194, the midpoint between the tier arrows placed in
    // riftWidgets.
    g.drawString(font, tier, x + 194 - font.width(tier) / 2, y + 2, TITLE, false);

    int orderTier = s.getInt("OrderTier");
    if (orderTier > 0) {
      // The order's own tier is added beside the title only when it differs from the tier chosen
      // in the planner.
      if (orderTier != riftTier)
        g.drawString(font, Component.translatable("elysiumcore.rift.order_of",
            Mythics.roman(orderTier)), x + font.width(title) + 4, y + 2, DIM, false);
      // Order materials use four narrower 60-pixel columns so the grid fits above the divider
      // line.
      drawCost(g, costList(s.getList("Order", 10)), x, y + 14, 4, 60);
    } else {
      g.drawWordWrap(font, Component.translatable("elysiumcore.rift.no_order"), x, y + 18, imageWidth - 16, DIM);
    }

    // stones + record + status
    g.fill(x, y + 79, x + imageWidth - 16, y + 80, 0xFF3A2F70);
    int[] stones = s.getIntArray("Stones");
    StringBuilder sb = new StringBuilder();
    // Tiers 1 to 5 that exist in the array and have stones are listed. Example: 2 of tier 1 and 1
    // of tier 3 give two entries; trailing spaces are trimmed and an empty list shows a dash.
    for (int t = 1; t <= 5 && t < stones.length; t++) {
      if (stones[t] > 0) sb.append(Mythics.roman(t)).append("×")
          .append(stones[t]).append("  ");
    }
    g.drawString(font, Component.translatable("elysiumcore.rift.stones",
        sb.length() == 0 ? "—" : sb.toString().trim()), x, y + 82, TEXT, false);
    // A best tier of 0 means no recorded run, so a placeholder line is shown.
    Component best = s.getInt("RiftBestTier") > 0
        ? Component.translatable("elysiumcore.rift.best", Mythics.roman(s.getInt("RiftBestTier")),
        s.getInt("RiftBestDepth"))
        : Component.translatable("elysiumcore.rift.best_none");
    // Right-aligned against the content edge, on the same line as the stones list.
    g.drawString(font, best, x + imageWidth - 16 - font.width(best), y + 82, DIM, false);
    // While a run is active, the trophy summary is replaced by the running notice.
    if (s.getInt("Running") > 0) {
      g.drawString(font, Component.translatable("elysiumcore.rift.running"), x, y + 110, WARN, false);
    } else {
      long items = 0;
      ListTag trophies = s.getList("Trophies", 10);
      // The status line shows the total count summed over all trophy entries, not the number of
      // entries.
      for (int i = 0; i < trophies.size(); i++) items += trophies.getCompound(i).getLong("N");
      g.drawString(font, items > 0 ? Component.translatable("elysiumcore.rift.trophies", items)
          : Component.translatable("elysiumcore.rift.trophies_none"), x, y + 110, items > 0 ? GOOD : DIM, false);
    }

    // Open-plan summary as one tooltip over the depth/aspect/bounty/open row.
    Map<ResourceLocation, Long> cost = Rifts.openCost(riftTier, riftDepth, aspect(), riftBounty);
    // A single summary tooltip covers the whole depth/aspect/bounty/open row, since those buttons
    // carry no tooltips of their own.
    List<Component> tip = new ArrayList<>();
    tip.add(Component.translatable("elysiumcore.rift.open_tip",
            Mythics.roman(riftTier),
            Rifts.rooms(riftTier, riftDepth),
            Rifts.timeLimit(riftTier) / 1200)
        .withStyle(ChatFormatting.GOLD));
    // The stone line turns green or red using the same stone check as the open button.
    tip.add(Component.translatable("elysiumcore.rift.needs_stone",
            Mythics.roman(riftTier))
        .withStyle(stones.length > riftTier && stones[riftTier] > 0 ? ChatFormatting.GREEN : ChatFormatting.RED));
    Map<ResourceLocation, Long> store = store();
    for (Map.Entry<ResourceLocation, Long> e : cost.entrySet()) {
      long have = store.getOrDefault(e.getKey(), 0L);
      tip.add(Component.literal(" ").append(new ItemStack(item(e.getKey())).getHoverName())
          .append(": " + amount(have) + "/" + amount(e.getValue()))
          .withStyle(have >= e.getValue() ? ChatFormatting.GREEN : ChatFormatting.DARK_GRAY));
    }
    tip.add(Component.translatable("elysiumcore.rift.mods_tip").withStyle(ChatFormatting.DARK_GRAY));
    // The region matches the 238-pixel-wide row of planner buttons at y + 92.
    tips.add(new Tip(x, y + 92, 238, 14, tip));
  }

    /**
     * Hunt tab: the roster for the selected age, with prices on hover for reachable targets
     * and the age gate for the rest.
     */
    private void drawHunt(GuiGraphics g, int x, int y) {
      // The reached age, floored at 1, decides whether each row is revealed or hidden.
      int age = Math.max(1, snap().getInt("Age"));
      g.drawString(font, Component.translatable("elysiumcore.hunt.title"), x, y + 2, GOLD, false);
      Component label = Component.translatable("elysiumcore.monument.age_short",
          Mythics.roman(huntAge));
      g.drawString(font, label, x + 194 - font.width(label) / 2, y + 2, TITLE, false);
      int row = 0;
      // Every target in one age shares the same price, so the cost is fetched once for the
      // selected age.
      Map<ResourceLocation, Long> cost = Hunts.cost(huntAge);
      for (Hunts.Target t : Hunts.TARGETS) {
        // Only targets of the selected age are drawn, in TARGETS order, matching the buy buttons
        // from huntWidgets.
        if (t.age() != huntAge) continue;
        int ry = y + 14 + row * 15;
        boolean open = age >= t.age();
        g.fill(x - 2, ry - 1, x + 186, ry + 14, open ? 0x6030333D : 0x40202028);
        // Locked targets show no icon and the name "???", hiding them until the age is reached.
        if (open) g.renderItem(new ItemStack(item(ResourceLocation.parse(t.icon()))), x, ry - 1);
        Component name = open ? Component.translatable("elysiumcore.hunt." + t.id()) : Component.literal("???");
        g.drawString(font, name, x + 19, ry + 3, open ? TITLE : DIM, false);
        // The namespace is dropped from the dimension id, so an id like minecraft:the_nether
        // becomes the key suffix the_nether; an id without a colon is used whole.
        Component where = Component.translatable("elysiumcore.hunt.dim." + t.dimension()
            .substring(t.dimension().indexOf(':') + 1));
        g.drawString(font, where, x + 184 - font.width(where), ry + 3, DIM, false);
        List<Component> tip = new ArrayList<>();
        // Revealed targets list their price in the tooltip, while locked ones only state the age
        // they need.
        tip.add(open ? Component.translatable("elysiumcore.hunt.tip", name).withStyle(ChatFormatting.GOLD)
            : Component.translatable("elysiumcore.hunt.need_age_tip",
            Mythics.roman(t.age())).withStyle(ChatFormatting.RED));
        if (open) {
          Map<ResourceLocation, Long> store = store();
          tip.add(Component.translatable("elysiumcore.hunt.price_tip").withStyle(ChatFormatting.GRAY));
          for (Map.Entry<ResourceLocation, Long> e : cost.entrySet()) {
            long have = store.getOrDefault(e.getKey(), 0L);
            tip.add(Component.literal(" ").append(new ItemStack(item(e.getKey())).getHoverName())
                .append(": " + amount(have) + "/" + amount(e.getValue()))
                .withStyle(have >= e.getValue() ? ChatFormatting.GREEN : ChatFormatting.DARK_GRAY));
          }
        }
        // The region spans the row background, leaving the buy button to its right uncovered.
        tips.add(new Tip(x - 2, ry - 1, 188, 15, tip));
        row++;
      }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling is only taken over on the store tab; other tabs pass the event on.
        if (tab == 1) {
            // Wheel up lowers the offset by one row and wheel down raises it. Only the lower bound
            // is enforced here; drawStore clamps the upper bound on the next frame.
            storeScroll = Math.max(0, storeScroll - (int) Math.signum(scrollY));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }
}
