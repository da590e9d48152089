// Stand-in for Minecraft's LanguageManager: the client's chosen language (only handed to the language screen).
package net.minecraft.client.resources.language;

public class LanguageManager {
}
