// Stand-in for Catnip's Pointing: the way an input hint's arrow points.
package net.createmod.catnip.math;

public enum Pointing {
    DOWN
}
