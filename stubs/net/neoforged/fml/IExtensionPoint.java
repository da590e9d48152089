// Stand-in for NeoForge FML's IExtensionPoint: a kind of extension a mod container can hold.
package net.neoforged.fml;

public interface IExtensionPoint {
}
