// Stand-in for FTB Teams' TeamManager: the teams of the running server.
package dev.ftb.mods.ftbteams.api;

import java.util.Optional;
import java.util.UUID;

public interface TeamManager {
    /** The party the player is in, else the player's own team (whose id is the player's). */
    Optional<Team> getTeamForPlayerID(UUID player);
}
