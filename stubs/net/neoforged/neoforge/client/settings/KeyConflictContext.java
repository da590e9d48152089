// Stand-in for NeoForge's KeyConflictContext: the standard contexts a key mapping is in effect in.
package net.neoforged.neoforge.client.settings;

public enum KeyConflictContext implements IKeyConflictContext {
    IN_GAME
}
