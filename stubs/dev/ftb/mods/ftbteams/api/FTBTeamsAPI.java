// Stand-in for FTB Teams' FTBTeamsAPI: the way in to the team manager of the running server.
package dev.ftb.mods.ftbteams.api;

import javax.annotation.Nullable;

import dev.ftb.mods.ftbteams.FTBTeams;

public final class FTBTeamsAPI {
    private static final API INSTANCE = FTBTeams::manager;

    public static API api() {
        return INSTANCE;
    }

    public interface API {
        /** Null while no server runs. */
        @Nullable
        TeamManager getManager();
    }

    private FTBTeamsAPI() {
    }
}
