package com.landetec.core.armor;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Modular armor data component: how many sockets a piece has, which modules are in
 * those sockets (in insertion order), a per-module switch mask, and the piece's
 * stored matter.
 *
 * <p>All mutations return a NEW instance. Pure data — no ItemStack/registry access
 * except the codecs.
 */
public record ModuleData(int slots, List<String> modules, int off, int matter) {

    /** Matter one socket holds; the piece's capacity scales with its slot count. */
    public static final int PER_SLOT = 250;

    public static final ModuleData EMPTY = new ModuleData(0, List.of(), 0, 0);

    /**
     * Only slots is required; missing modules, off and matter read as empty or zero.
     */
    public static final Codec<ModuleData> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("slots").forGetter(ModuleData::slots),
            Codec.STRING.listOf().optionalFieldOf("modules", List.of()).forGetter(ModuleData::modules),
            Codec.INT.optionalFieldOf("off", 0).forGetter(ModuleData::off),
            Codec.INT.optionalFieldOf("matter", 0).forGetter(ModuleData::matter)
    ).apply(i, ModuleData::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, ModuleData> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ModuleData::slots,
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), ModuleData::modules,
            ByteBufCodecs.VAR_INT, ModuleData::off,
            ByteBufCodecs.VAR_INT, ModuleData::matter,
            ModuleData::new);

    public ModuleData {
        // Stored as an unmodifiable copy, so later changes to the caller's list don't show here.
        modules = List.copyOf(modules);
    }

    /** Maximum stored matter for this piece (its carved sockets). */
    public int capacity() { return slots * PER_SLOT; }

    public boolean has(ArmorModule m) { return modules.contains(m.id); }

    /**
     * A set bit in off switches a module off, so the default 0 leaves every module on.
     */
    public boolean enabled(int index) { return (off & (1 << index)) == 0; }

    /** {@code true} when module {@code m} is fitted, switched on, AND the piece has matter to spend. */
    public boolean works(ArmorModule m) {
        int i = modules.indexOf(m.id);
        // A piece with no matter disables all its modules, whatever their switches say.
        return i >= 0 && enabled(i) && matter > 0;
    }

    /**
     * Shrinking the slot count trims matter to the new capacity: at 2 slots, 600 becomes 500.
     */
    public ModuleData withSlots(int n) { return new ModuleData(n, modules, off, Math.min(matter, n * PER_SLOT)); }

    /**
     * Clamped to 0..capacity(): with 3 slots, 900 stores 750 and -5 stores 0.
     */
    public ModuleData withMatter(int mb) { return new ModuleData(slots, modules, off, Math.max(0, Math.min(capacity(), mb))); }

    /**
     * No slot count or duplicate check happens here.
     */
    public ModuleData with(ArmorModule m) {
        List<String> list = new ArrayList<>(modules);
        list.add(m.id);
        return new ModuleData(slots, list, off & ~(1 << (list.size() - 1)), matter);   // new modules start on
    }

    public ModuleData without(int index) {
        List<String> list = new ArrayList<>(modules);
        list.remove(index);
        // Bits below index stay, the removed bit is dropped, and higher bits shift down one, so
        // each remaining module keeps its switch. Example: off 0b1011 at index 1 gives low 0b1,
        // high 0b100, result 0b101.
        int low = off & ((1 << index) - 1);
        int high = (off >>> (index + 1)) << index;
        return new ModuleData(slots, list, low | high, matter);
    }

    public ModuleData toggled(int index) { return new ModuleData(slots, modules, off ^ (1 << index), matter); }
}
