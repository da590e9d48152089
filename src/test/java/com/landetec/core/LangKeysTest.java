/*
 * Collects every translation key the mod uses and checks that each one resolves to English text.
 * Keys come from three sources: the names and tooltips of the mod's registered objects, key
 * families built from the mod's enums, lists and age tables, and whole-key string literals read
 * straight from the compiled classes' constant pools. Each key is resolved through a translatable
 * component, and any resolved text still containing "elysiumcore." is recorded. All failures are
 * asserted together at the end.
 */
package com.landetec.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.landetec.core.monument.Awakening;
import com.landetec.core.monument.Hunts;
import com.landetec.core.monument.Mythics;
import com.landetec.core.synth.SynthesisAspect;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import org.junit.jupiter.api.Test;

/** Every translation key the mod registers or builds has English text in assets/elysiumcore/lang/en_us.json. */
class LangKeysTest {
    /** A literal string of the mod's classes that names a key of its namespace. */
    private static final Pattern KEY = Pattern.compile("((item|block|entity|effect|itemGroup|key)\\.)?elysiumcore\\.[\\w.]*\\w");

    /**
     * A sorted set, so a key found from several sources is reported once and the failure message
     * lists the keys in order.
     */
    private final TreeSet<String> missing = new TreeSet<>();

    @Test
    void everyKeyTheModUsesHasText() throws Exception {
        // Starting and stopping a server fills the registries and loads the language text before
        // any name is resolved.
        GameTestServer.create().stopServer();
        // names the game builds from the registrations, and the items' own tooltips
        for (Item item : BuiltInRegistries.ITEM) {
            if (!mine(BuiltInRegistries.ITEM.getKey(item))) continue;
            check(item.getDescription());
            List<Component> tooltip = new ArrayList<>();
            // Tooltips are built with null context and flag, so every tooltip line the item adds
            // without a level is checked as well.
            item.appendHoverText(new ItemStack(item), null, tooltip, null);
            tooltip.forEach(this::check);
        }
        for (Block block : BuiltInRegistries.BLOCK) if (mine(BuiltInRegistries.BLOCK.getKey(block))) check(block.getName());
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) if (mine(BuiltInRegistries.ENTITY_TYPE.getKey(type))) check(type.getDescription());
        for (MobEffect effect : BuiltInRegistries.MOB_EFFECT) {
            ResourceLocation id = BuiltInRegistries.MOB_EFFECT.getKey(effect);
            // Effects are checked by their built key, for example "effect." plus "elysiumcore.x"
            // for the id elysiumcore:x.
            if (mine(id)) key("effect." + id.toLanguageKey());
        }
        // families the code builds from its enums, lists and ages
        for (SynthesisAspect a : SynthesisAspect.values()) key(a.translationKey());
        for (String a : Mythics.AFFIXES) key("elysiumcore.affix." + a, "elysiumcore.affix." + a + ".desc");
        for (Hunts.Target t : Hunts.TARGETS)
            key("elysiumcore.hunt." + t.id(), "elysiumcore.hunt.dim." + t.dimension().substring(t.dimension().indexOf(':') + 1));
        // The enum is reached by its binary name through reflection; each constant's name is
        // lower-cased with Locale.ROOT, so the key does not depend on the machine's locale.
        for (Object kind : Class.forName("com.landetec.core.monument.Rifts$Kind").getEnumConstants())
            key("elysiumcore.rift.room." + kind.toString().toLowerCase(Locale.ROOT));
        // Age 0 is skipped, so keys are built only for indices 1 up to the last entry of BOSS.
        for (int age = 1; age < Mythics.BOSS.length; age++) {
            key("elysiumcore." + Mythics.BOSS[age] + ".say.awaken", "elysiumcore." + Mythics.BOSS[age] + ".say.death");
            key("elysiumcore.phase." + age, "elysiumcore.lair_key.here." + age, "elysiumcore.lair_key.points." + age,
                    "elysiumcore.lair_key.wrong_world." + age);
            // There is no entry key for the first age; only ages from 2 upward have one.
            if (age > 1) key("elysiumcore.phase.enter." + age);
        }
        // Steps run from 1 through MAX inclusive, and only steps after the first carry age and
        // unlock keys.
        for (int step = 1; step <= Awakening.MAX; step++) {
            key("elysiumcore.monument.step." + step);
            if (step > 1) key("elysiumcore.monument.age." + step, "elysiumcore.monument.unlocks." + step);
        }
        // every key written out whole in the mod's classes
        Path classes = Path.of(ElysiumCore.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                .resolve("com/landetec/core");
        try (Stream<Path> files = Files.walk(classes)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                // matches() needs the whole literal to be a key, so sentences that merely mention
                // a key are not checked.
                for (String s : literals(file)) if (KEY.matcher(s).matches()) key(s);
            }
        }
        assertEquals(List.of(), List.copyOf(missing));
    }

    private static boolean mine(ResourceLocation id) {
        return id.getNamespace().equals(ElysiumCore.MODID);
    }

    private void key(String... keys) {
        // A key with no English text resolves to the key itself, which check then catches.
        for (String k : keys) check(Component.translatable(k));
    }

    /** An untranslated key of the mod shows as itself, alone or inside the text. */
    private void check(Component text) {
        String s = text.getString();
        // The whole resolved text is recorded, not just the key, so a tooltip that embeds an
        // untranslated key shows up with its surrounding text.
        if (s.contains("elysiumcore.")) missing.add(s);
    }

    /** The strings of a class file's constant pool. */
    private static List<String> literals(Path file) throws IOException {
        List<String> out = new ArrayList<>();
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(file)))) {
            // Skips the class file's four-byte magic number and two two-byte version fields; the
            // constant-pool count comes next.
            in.skipNBytes(8);
            int n = in.readUnsignedShort();
            // Pool entries are numbered from 1 to count minus one, and the loop reads only the
            // pool, ignoring everything after it.
            for (int i = 1; i < n; i++) {
                switch (in.readUnsignedByte()) {
                    // A UTF-8 entry has a two-byte length followed by modified UTF-8, which is
                    // exactly the format readUTF reads.
                    case 1 -> out.add(in.readUTF());
                    // Long and double entries hold eight bytes and use two pool indices, so the
                    // index is advanced once more.
                    case 5, 6 -> { in.skipNBytes(8); i++; }
                    case 7, 8, 16, 19, 20 -> in.skipNBytes(2);
                    // A method-handle entry holds a one-byte kind and a two-byte reference.
                    case 15 -> in.skipNBytes(3);
                    // The remaining tags (integer, float, member references, name-and-type and the
                    // dynamic kinds) all carry four bytes.
                    default -> in.skipNBytes(4);
                }
            }
        }
        return out;
    }
}
