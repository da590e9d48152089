// Stand-in for NeoForge FML's Dist: the physical side a mod class or subscriber is meant for.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
