package com.landetec.core.watcher;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Ground VFX drawn as flat item display entities. Every {@link Shape} and
 * {@link Tint} pair has its own item; a decal is shown under an owner and a key,
 * refreshed in place while it is asked for again, and discarded once its keep
 * time runs out or its owner is cleared.
 */
@EventBusSubscriber(modid = "elysiumcore")
public final class Decals {
    /**
     * Every spawned decal entity carries this tag so onJoin can recognise it when its chunk loads.
     */
    public static final String TAG = "elysium_vfx";

    /** Which item model a decal uses. */
    public enum Shape {
        RING,
        DISC,
        LINE
    }

    /** A decal's colour; {@link #tintOf} maps dust colours onto it. */
    public enum Tint {
        GOLD,
        RED,
        BLUE,
        FIRE,
        STEAM,
        TOXIC,
        VIOLET
    }

    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("elysiumcore");
    private static final Map<Shape, Map<Tint, DeferredItem<Item>>> ITEM = new EnumMap<>(Shape.class);
    /**
     * Keyed by "owner/key". Held only in memory and shared by all levels, so each entry records
     * its own level.
     */
    private static final Map<String, Live> LIVE = new HashMap<>();

    static {
        // 3 shapes times 7 tints gives 21 items named vfx_<shape>_<tint>, e.g. vfx_ring_gold. They
        // must all be added before register() hands ITEMS to the bus.
        for (Shape shape : Shape.values()) {
            Map<Tint, DeferredItem<Item>> byTint = new EnumMap<>(Tint.class);
            for (Tint tint : Tint.values()) {
                byTint.put(tint, ITEMS.registerSimpleItem(
                        "vfx_" + shape.name().toLowerCase(Locale.ROOT) + "_" + tint.name().toLowerCase(Locale.ROOT)));
            }
            ITEM.put(shape, byTint);
        }
    }

    /** One shown decal: its entity, what it shows, where, and the game time it expires after. */
    private record Live(ServerLevel level, UUID entity, Shape shape, Tint tint, Vec3 at, double size, long until) {}

    private Decals() {}

    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
    }

    /** Whether {@code item} is one of the decal items. */
    public static boolean isDecalItem(Item item) {
        for (Map<Tint, DeferredItem<Item>> byTint : ITEM.values()) {
            for (DeferredItem<Item> decal : byTint.values()) {
                if (decal.get() == item) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Every registered decal item. */
    public static Iterable<DeferredItem<Item>> items() {
        List<DeferredItem<Item>> all = new ArrayList<>();
        for (Map<Tint, DeferredItem<Item>> byTint : ITEM.values()) {
            all.addAll(byTint.values());
        }
        return all;
    }

    /**
     * The tint matching a dust particle's colour: near-white -> {@link Tint#STEAM},
     * blue -> {@link Tint#BLUE}, green -> {@link Tint#TOXIC}, strongly red ->
     * {@link Tint#RED}, red-orange -> {@link Tint#FIRE}, everything else ->
     * {@link Tint#GOLD}. Anything that is not dust is also {@link Tint#GOLD}.
     */
    public static Tint tintOf(ParticleOptions dust) {
        if (!(dust instanceof DustParticleOptions d)) {
            return Tint.GOLD;
        }
        float r = d.getColor().x();
        float g = d.getColor().y();
        float b = d.getColor().z();
        // The checks run in order and the first match wins. (0.9, 0.9, 0.95) is STEAM before the
        // blue test sees it. (1.0, 0.5, 0.2) fails the red test on g and lands on FIRE. (1.0, 0.3,
        // 0.1) is RED.
        if (r > 0.85F && g > 0.85F && b > 0.85F) {
            return Tint.STEAM;                       // near-white / light grey
        }
        if (b > r && b > 0.9F * g) {
            return Tint.BLUE;                        // blue and blue-grey
        }
        if (g > r && g > b) {
            return Tint.TOXIC;                       // green
        }
        if (r > 0.8F && g < 0.45F) {
            return Tint.RED;                         // strongly red
        }
        if (r > 0.8F && g < 0.65F) {
            return Tint.FIRE;                        // red-orange
        }
        return Tint.GOLD;                            // gold / yellow, or anything unknown
    }

    /** A hollow circle of {@code radius} around {@code at}. */
    public static void ring(ServerLevel level, Entity owner, String key,
                            Vec3 at, double radius, Tint tint, int keep) {
        show(level, owner.getUUID().toString(), key, Shape.RING, tint, at, radius, 0.0, keep, radius);
    }

    /** {@link #ring} for an owner named by a string rather than an entity. */
    public static void ring(ServerLevel level, String owner, String key,
                            Vec3 at, double radius, Tint tint, int keep) {
        show(level, owner, key, Shape.RING, tint, at, radius, 0.0, keep, radius);
    }

    /** A filled circle of {@code radius} around {@code at}. */
    public static void disc(ServerLevel level, Entity owner, String key,
                            Vec3 at, double radius, Tint tint, int keep) {
        disc(level, owner.getUUID().toString(), key, at, radius, tint, keep);
    }

    /** {@link #disc} for an owner named by a string rather than an entity. */
    public static void disc(ServerLevel level, String owner, String key,
                            Vec3 at, double radius, Tint tint, int keep) {
        show(level, owner, key, Shape.DISC, tint, at, radius, 0.0, keep, radius);
    }

    /**
     * A key for a decal of {@code kind} at {@code at}, with the position rounded to
     * half a block and the size to a quarter, so nearby calls share one slot.
     */
    public static String key(String kind, Vec3 at, double width) {
        // For at (10.3, 64.0, -5.2) and width 1.5, this gives "kind:21,128,-10:6".
        return kind + ":" + Math.round(at.x * 2.0) + ","
                + Math.round(at.y * 2.0) + "," + Math.round(at.z * 2.0) + ":"
                + Math.round(width * 4);
    }

    /**
     * A straight beam from {@code from} along the horizontal part of {@code dir},
     * split into as many tiles as its length needs. Nothing is drawn for a
     * vertical direction or a length under 0.3.
     */
    public static void line(ServerLevel level, Entity owner, String key, Vec3 from, Vec3 dir,
                            double reach, double radius, Tint tint, int keep) {
        // Dropping y keeps the beam flat on the ground.
        dir = dir.multiply(1, 0, 1);
        if (dir.lengthSqr() < 1.0E-6 || reach < 0.3) {
            return;
        }
        dir = dir.normalize();
        // Turn about the vertical axis for each tile. A direction of (1, 0, 0) gives π.
        double yaw = Math.atan2(-dir.z, dir.x) + Math.PI;

        // Tiles are about 1.2 × radius long, and never shorter than 1. Reach 6 with radius 2: 6 /
        // 2.4 rounds to 3 tiles of 2, centred at 1, 3 and 5 along the beam.
        int n = Math.max(1, (int) Math.round(reach / Math.max(1.0, 1.2 * radius)));
        double step = reach / n;
        for (int i = 0; i < n; i++) {
            Vec3 at = from.add(dir.scale(step * (i + 0.5)));
            // Each tile has its own slot. When a later, shorter beam draws fewer tiles, the
            // higher-numbered slots stay until their keep time runs out.
            show(level, owner.getUUID().toString(), key + '#' + i, Shape.LINE, tint, at, step, yaw, keep, radius);
        }
    }

    private static void show(ServerLevel level, String owner, String key, Shape shape, Tint tint,
                             Vec3 at, double length, double yaw, int keep, double width) {
        // clear() finds an owner's decals by this "owner/" prefix.
        String slot = owner + '/' + key;
        long now = level.getGameTime();
        Live live = LIVE.get(slot);
        // Reuse needs the same level, shape and tint, a position within 0.2 blocks (0.04 squared),
        // a size within 0.05, and an entity that still exists.
        if (live != null && live.level == level && live.shape == shape && live.tint == tint
                && live.at.distanceToSqr(at) < 0.04 && Math.abs(live.size - length) < 0.05
                && level.getEntity(live.entity) != null) {
            // Same mark in nearly the same place: keep its entity, only extend its lifetime.
            LIVE.put(slot, new Live(level, live.entity, shape, tint, live.at, live.size, now + keep));
            return;
        }
        if (live != null) {
            discard(live); // the mark moved or changed shape
        }
        Display.ItemDisplay entity = spawn(level, shape, tint, at, length, yaw, width);
        if (entity != null) {
            LIVE.put(slot, new Live(level, entity.getUUID(), shape, tint, at, length, now + keep));
        }
    }

    /** Discards every decal shown for {@code owner} right away. */
    public static void clear(Entity owner) {
        clear(owner.getUUID().toString());
    }

    /** Discards every decal shown under the owner name {@code owner}. */
    public static void clear(String owner) {
        String prefix = owner + '/';
        Iterator<Map.Entry<String, Live>> it = LIVE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Live> entry = it.next();
            if (entry.getKey().startsWith(prefix)) {
                discard(entry.getValue());
                it.remove();
            }
        }
    }

    /**
     * An entity that cannot be found, for example in an unloaded chunk, is left alone. onJoin
     * drops it when that chunk loads again.
     */
    private static void discard(Live live) {
        Entity entity = live.level.getEntity(live.entity);
        if (entity != null) {
            entity.discard();
        }
    }

    @Nullable
    private static Display.ItemDisplay spawn(
            ServerLevel level, Shape shape, Tint tint, Vec3 at, double length, double yaw, double width) {
        Display.ItemDisplay display = EntityType.ITEM_DISPLAY.create(level);
        if (display == null) {
            return null;
        }
        // Start from the entity's own saved data and override the display fields.
        CompoundTag nbt = new CompoundTag();
        display.saveWithoutId(nbt);
        CompoundTag prototype = new CompoundTag();
        prototype.putString("id", ITEM.get(shape).get(tint).getId().toString());
        prototype.putInt("count", 1);
        nbt.put("item", prototype);

        // A ring or disc is scaled to its diameter on both flat axes: radius 3 gives scale (6, 1,
        // 6). A line tile is stretched to its step length and is as wide as width.
        float stretch= (float) (shape== Shape.LINE ?length :2* length);
        float girth= (float) (shape== Shape.LINE ?width :2* length);
        CompoundTag transform = new CompoundTag();
        transform.put("translation", floats(0, 0, 0));
        // This quaternion turns the model by yaw about the vertical axis.
        transform.put("left_rotation", floats(0, (float) Math.sin(yaw / 2), 0, (float) Math.cos(yaw / 2)));
        transform.put("scale", floats(stretch, 1, girth));
        // A quarter turn about X.
        transform.put("right_rotation", floats(-(float) Math.sin(Math.PI / 4), 0, 0, (float) Math.cos(Math.PI / 4)));
        nbt.put("transformation", transform);
        CompoundTag lit = new CompoundTag();
        // Full block and sky light, so the decal looks the same in the dark.
        lit.putInt("block", 15);
        lit.putInt("sky", 15);
        nbt.put("brightness", lit);
        nbt.putFloat("view_range", 2.5F);
        nbt.putFloat("shadow_radius", 0);
        nbt.putString("item_display", "none");
        display.load(nbt);

        // Raised 0.06 so the decal sits just above a surface at at.y instead of inside it.
        display.moveTo(at.x, at.y + 0.06, at.z, 0, 0);
        display.addTag(TAG);
        level.addFreshEntity(display);
        return display;
    }

    private static ListTag floats(float... values) {
        ListTag list = new ListTag();
        for (float value : values) {
            list.add(FloatTag.valueOf(value));
        }
        return list;
    }

    @SubscribeEvent
    static void onServerTick(ServerTickEvent.Post event) {
        // Most ticks have nothing shown, so these skip the scan.
        if (LIVE.isEmpty()) {
            return;
        }
        // Drop every decal whose keep time has run out.
        Iterator<Live> it = LIVE.values().iterator();
        while (it.hasNext()) {
            Live live = it.next();
            // Strictly greater: a decal shown at time 100 with keep 20 is removed on the first
            // tick at 121.
            if (live.level.getGameTime() > live.until) {
                discard(live);
                it.remove();
            }
        }
    }

    @SubscribeEvent
    static void onJoin(EntityJoinLevelEvent event) {
        // Decal entities saved with a chunk are no longer tracked, so they are not loaded back.
        if (event.loadedFromDisk() && event.getEntity().getTags().contains(TAG)) {
            // Cancelling stops the saved copy from entering the level. It would otherwise stay,
            // because LIVE no longer knows of it.
            event.setCanceled(true);
            return;
        }

    }

}
