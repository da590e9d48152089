package com.landetec.core.watcher;

import net.minecraft.world.item.Item;

/** The watchers' mythic trophies of ages 2 to 5, won in a mythic trial's raffle. */
public final class WatcherRewards {
    private WatcherRewards() {}

    /** The Mara Foundry's trophy (age 2). */
    public static class MaraValve extends Item {
        public MaraValve(Properties properties) {
            super(properties);
        }
    }

    /** The Galvan Pylon's trophy (age 3). */
    public static class GalvanMagnet extends Item {
        public GalvanMagnet(Properties properties) {
            super(properties);
        }
    }

    /** The Vesta Volcano Works' trophy (age 4). */
    public static class VestaLadle extends Item {
        public VestaLadle(Properties properties) {
            super(properties);
        }
    }

    /** The Teo Void Observatory's trophy (age 5). */
    public static class TeoLens extends Item {
        public TeoLens(Properties properties) {
            super(properties);
        }
    }
}
