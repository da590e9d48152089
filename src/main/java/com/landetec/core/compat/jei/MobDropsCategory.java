/*
 * Supplies a JEI recipe category that shows what each mob drops, built from the
 * elysiumcore:jei/mob_drops.json resource. load turns the JSON array into MobDrop records, each
 * holding an entity type, a chest flag, a note key and Line entries for items. setRecipe lays each
 * Line out as an output slot with a tooltip for chance, count and looting. draw paints the name,
 * the first line of the note and a turning model of the mob. Mob entities are created on first
 * draw and cached per type in rendered, which later frames reuse.
 */
package com.landetec.core.compat.jei;

import com.landetec.core.ElysiumCore;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Категория «моб → дроп»: для сущности показывает, что с неё выпадает.
 * Данные берутся из ресурса jei/mob_drops.json; чтобы добавить моба,
 * достаточно JSON-записи, без кода.
 */
final class MobDropsCategory implements IRecipeCategory<MobDropsCategory.MobDrop> {

    /**
     * Category id is elysiumcore:mob_drops, and the type parameter binds recipes of this category
     * to MobDrop records.
     */
    static final RecipeType<MobDrop> TYPE = RecipeType.create("elysiumcore", "mob_drops", MobDrop.class);

    /**
     * The canvas is 162 by 62 pixels, and BOX is the width of the left panel that draw shades and
     * puts the mob in.
     */
    private static final int W = 162;
    private static final int H = 62;
    private static final int BOX = 44;
    /**
     * Slots step 19 pixels from x = BOX + 5, so the fifth column starts at 49 + 4 × 19 = 125.
     */
    private static final int PER_ROW = 5;

    private final IDrawable icon;
    /** Кэш сущностей для отрисовки — создаём по запросу и помним. */
    private final Map<EntityType<?>, Entity> rendered = new HashMap<>();

    MobDropsCategory(IGuiHelper gui) {
        this.icon = gui.createDrawableItemStack(new ItemStack(Items.ZOMBIE_HEAD));
    }

    /**
     * chance is a fraction that the tooltip multiplies by 100, and min and max give the count
     * range; stack holds max items, at least 1, so the slot shows the top count.
     */
    record Line(ItemStack stack, int min, int max, float chance, boolean looting) {}

    /**
     * note is a translation key rather than literal text, and an empty string means no note; chest
     * wraps the mob name in a separate translated line.
     */
    record MobDrop(EntityType<?> type, boolean chest, String note, List<Line> lines) {}

    /**
     * A missing resource yields an empty list. Mobs are appended while parsing, so a malformed
     * field throws out of the loop, logs a warning and keeps only the mobs read before it. entity,
     * drops and each drop's item, min, max and chance are required, while chest, note and looting
     * default to false, empty and false.
     */
    static List<MobDrop> load() {
        List<MobDrop> out = new ArrayList<>();
        Optional<Resource> res = Minecraft.getInstance().getResourceManager()
                .getResource(ResourceLocation.fromNamespaceAndPath("elysiumcore", "jei/mob_drops.json"));
        if (res.isEmpty()) {
            return out;
        }
        try (Reader reader = res.get().openAsReader()) {
            for (JsonElement el : JsonParser.parseReader(reader).getAsJsonArray()) {
                JsonObject o = el.getAsJsonObject();
                ResourceLocation id = ResourceLocation.parse(o.get("entity").getAsString());
                // An unregistered entity id skips the whole entry.
                if (!BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
                    continue;
                }
                List<Line> lines = new ArrayList<>();
                for (JsonElement d : o.getAsJsonArray("drops")) {
                    JsonObject x = d.getAsJsonObject();
                    ResourceLocation item = ResourceLocation.parse(x.get("item").getAsString());
                    if (!BuiltInRegistries.ITEM.containsKey(item)) {
                        continue; // чужой мод не стоит — строка просто не появится
                    }
                    int min = x.get("min").getAsInt();
                    int max = x.get("max").getAsInt();
                    // A max of 0 gives a one-item stack, and a max of 3 gives a stack of 3.
                    lines.add(new Line(new ItemStack(BuiltInRegistries.ITEM.get(item), Math.max(1, max)), min, max,
                            x.get("chance").getAsFloat(), x.has("looting") && x.get("looting").getAsBoolean()));
                }
                // A mob whose drops all name unknown items is left out entirely.
                if (lines.isEmpty()) {
                    continue;
                }
                EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(id);
                out.add(new MobDrop(type, o.has("chest") && o.get("chest").getAsBoolean(),
                        o.has("note") ? o.get("note").getAsString() : "", lines));
            }
        } catch (Exception e) {
            ElysiumCore.LOGGER.warn("JEI mob drops: cannot read jei/mob_drops.json", e);
        }
        return out;
    }

    @Override
    public RecipeType<MobDrop> getRecipeType() {
        return TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("elysiumcore.jei.mobs");
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public int getWidth() {
        return W;
    }

    @Override
    public int getHeight() {
        return H;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder b, MobDrop r, IFocusGroup focuses) {
        // Slot i goes to column i % 5 and row i / 5, so i = 6 lands at x = 44 + 5 + 19 = 68 and y
        // = 15 + 19 = 34.
        for (int i = 0; i < r.lines().size(); i++) {
            Line line = r.lines().get(i);
            b.addSlot(RecipeIngredientRole.OUTPUT, BOX + 5 + (i % PER_ROW) * 19, 15 + (i / PER_ROW) * 19)
                    .setStandardSlotBackground()
                    .addItemStack(line.stack())
                    .addRichTooltipCallback((view, tip) -> {
                        tip.add(Component.translatable("elysiumcore.jei.mob.chance",
                                pct(line.chance())).withStyle(ChatFormatting.GOLD));
                        // The count reads "2" when min equals max, and otherwise a range such as
                        // "1–3".
                        tip.add(Component.translatable("elysiumcore.jei.mob.count",
                                line.min() == line.max() ? String.valueOf(line.min())
                                        : line.min() + "–" + line.max()).withStyle(ChatFormatting.GRAY));
                        if (line.looting()) {
                            tip.add(Component.translatable("elysiumcore.jei.mob.looting")
                                    .withStyle(ChatFormatting.DARK_GRAY));
                        }
                    });
        }
    }

    /**
     * Whole percentages print without decimals and others with one, so 0.5 gives "50" and 0.125
     * gives "12.5" in the default locale's format.
     */
    private static String pct(float p) {
        float v = p * 100f;
        return v == Math.round(v) ? String.valueOf(Math.round(v)) : String.format("%.1f", v);
    }

    @Override
    public void draw(MobDrop r, IRecipeSlotsView view, GuiGraphics g, double mx, double my) {
        Font font = Minecraft.getInstance().font;
        g.fill(0, 0, BOX, H, 0x30000000);
        // Имя сжимается, чтобы уложиться в 112 пикселей; от заметки выводится только первая строка.
        Component name = r.type().getDescription();
        if (r.chest()) {
            name = Component.translatable("elysiumcore.jei.mob.chest", name);
        }
        // A name 224 pixels wide gets scale 0.5, and names up to 112 pixels keep scale 1; max(1,
        // …) keeps an empty name from dividing by zero.
        float nScale = Math.min(1f, 112f / Math.max(1, font.width(name)));
        // The push and pop confine the scale to the name text.
        g.pose().pushPose();
        g.pose().translate(48, 3, 0);
        g.pose().scale(nScale, nScale, 1f);
        g.drawString(font, name, 0, 0, 0xFF3A22A0, false);
        g.pose().popPose();
        if (!r.note().isEmpty()) {
            // The note sits at y 53, along the bottom edge.
            List<FormattedCharSequence> lines = font.split(Component.translatable(r.note()), 112);
            if (!lines.isEmpty()) {
                g.drawString(font, lines.get(0), 48, 53, 0xFF555555, false);
            }
        }
        renderMob(g, r.type());
    }

    /**
     * Nothing is drawn without a client level, because the entity is created in it.
     */
    private void renderMob(GuiGraphics g, EntityType<?> type) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        // HashMap.computeIfAbsent stores no mapping for a null result, so creation is tried again
        // on the next draw.
        Entity e = rendered.computeIfAbsent(type, t -> {
            try {
                return t.create(mc.level);
            } catch (Exception ex) {
                return null; // моб просто не рисуется
            }
        });
        // Entities that are not LivingEntity stay cached but are never drawn.
        if (e instanceof LivingEntity living) {
            try {
                float size = Math.max(living.getBbHeight(), living.getBbWidth());
                // Scale is 50 divided by the larger box side, clamped to 2–26: size 2.0 gives 25,
                // size 1.0 gives 50 cut to 26, and anything under 0.5 counts as 0.5.
                float scale = Math.max(2f, Math.min(26f, 50f / Math.max(0.5f, size)));
                // Медленно вращаем моба: полный оборот за 7,2 секунды по системному времени,
                // один угол для тела и головы.
                float yaw = (System.currentTimeMillis() % 7200L) / 20f;
                // The previous and current rotations get the same yaw, so the renderer has nothing
                // to interpolate between.
                living.yBodyRotO = yaw;
                living.yBodyRot = yaw;
                living.setYRot(yaw);
                living.yHeadRotO = yaw;
                living.yHeadRot = yaw;
                living.setXRot(0f);
                // Поворот на 180° вокруг оси Z, как при отрисовке в инвентаре.
                Quaternionf pose = new Quaternionf().rotateZ((float) Math.PI);
                // The mob is drawn at (22, 31), the middle of the 44 by 62 panel, with half its
                // bounding-box height as the translation.
                InventoryScreen.renderEntityInInventory(g, 22f, 31f, scale,
                        new Vector3f(0, living.getBbHeight() / 2f, 0), pose, null, living);
            } catch (Exception ex) {
                // A null entry makes the next computeIfAbsent create a fresh entity for this type.
                rendered.put(type, null); // сбрасываем кэш для этого моба
            }
        }
    }
}
