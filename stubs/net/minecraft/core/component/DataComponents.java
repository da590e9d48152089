// Stand-in for Minecraft's DataComponents: the vanilla item data kinds, registered under their ids.
package net.minecraft.core.component;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Base64;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.LodestoneTracker;

public final class DataComponents {
    /** Saved as its NBT bytes in base64. */
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data", Codec.of(
            j -> CustomData.of(readNbt(j.getAsString())), d -> new JsonPrimitive(writeNbt(d.copyTag()))));
    /**
     * With no save codec, codec() gives null for custom_name here; Minecraft gives it a text
     * component codec.
     */
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name", null);
    /**
     * Stored as a flat JSON object with dimension, packed pos and a required tracked; Minecraft's
     * codec nests the position under an optional target and lets tracked default to true.
     */
    public static final DataComponentType<LodestoneTracker> LODESTONE_TRACKER = register("lodestone_tracker", Codec.of(j -> {
        JsonObject o = j.getAsJsonObject();
        return new LodestoneTracker(!o.has("dimension") ? Optional.empty() : Optional.of(GlobalPos.of(
                ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(o.get("dimension").getAsString())),
                BlockPos.of(o.get("pos").getAsLong()))), o.get("tracked").getAsBoolean());
    }, t -> {
        JsonObject o = new JsonObject();
        t.target().ifPresent(g -> {
            o.addProperty("dimension", g.dimension().location().toString());
            o.addProperty("pos", g.pos().asLong());
        });
        o.addProperty("tracked", t.tracked());
        return o;
    }));

    private DataComponents() {
    }

    private static <T> DataComponentType<T> register(String id, Codec<T> codec) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.withDefaultNamespace(id),
                DataComponentType.<T>builder().persistent(codec).build());
    }

    private static String writeNbt(CompoundTag tag) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            NbtIo.writeAnyTag(tag, new DataOutputStream(bytes));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    private static CompoundTag readNbt(String base64) {
        try {
            return (CompoundTag) NbtIo.readAnyTag(new DataInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(base64))));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
