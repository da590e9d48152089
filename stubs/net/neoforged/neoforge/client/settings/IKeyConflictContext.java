// Stand-in for NeoForge's IKeyConflictContext: when a key mapping is in effect.
package net.neoforged.neoforge.client.settings;

public interface IKeyConflictContext {
}
