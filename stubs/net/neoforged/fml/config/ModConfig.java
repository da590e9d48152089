// Stand-in for NeoForge FML's ModConfig: the kinds of config file a mod can register.
package net.neoforged.fml.config;

public class ModConfig {
    public enum Type {
        COMMON
    }
}
