// Stand-in for Ponder's PonderPalette: the colours of scene texts and outlines.
package net.createmod.ponder.api;

public enum PonderPalette {
    GREEN, RED
}
