// Stand-in for FTB Teams' Team: a player's own team or a party of players.
package dev.ftb.mods.ftbteams.api;

import java.util.UUID;

public interface Team {
    UUID getId();
}
