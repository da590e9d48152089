// Stand-in for NeoForge FML's ConfigTracker: sets the mods' registered configs from their TOML files.
package net.neoforged.fml.config;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();

    /**
     * Sets each config of this type from configDir/modid-type.toml; a value missing from the file, of the wrong
     * kind or out of range (or every value, when there is no file) takes its default.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void loadConfigs(ModConfig.Type type, Path configDir) {
        ModList.get().forEachModContainer((modId, mod) -> {
            ModConfigSpec spec = mod.getConfigs().get(type);
            if (spec == null) return;
            Path file = configDir.resolve(modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml");
            Config config = Config.inMemory();
            if (Files.exists(file)) {
                try (Reader in = Files.newBufferedReader(file)) {
                    config = new TomlParser().parse(in);
                } catch (IOException e) {
                    throw new IllegalStateException("Can't read config " + file, e);
                }
            }
            for (var e : spec.values().entrySet()) {
                ModConfigSpec.ConfigValue value = e.getValue();
                Object read = config.get(e.getKey());
                if (read instanceof Number n && value.getDefault() instanceof Double) read = n.doubleValue();
                if (read instanceof Long l && value.getDefault() instanceof Integer && l == l.intValue()) read = l.intValue();
                value.set(value.test(read) ? read : value.getDefault());
            }
        });
    }
}
