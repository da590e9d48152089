// Stand-in for the companion elysium mod: the items of its that this mod looks up by id, registered plainly.
package elysium;

import java.util.List;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ElysiumItems {
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("elysium");

    static {
        for (String id : List.of("elysium_core", "quantum_matrix", "guardian_heart", "creation_spark", "record_20",
                "core_shard", "core_crystal", "core_dust", "resonant_alloy", "slider_shard", "valkyrie_plume",
                "sun_spirit_ember", "incomplete_brass_assembly", "incomplete_elysium_mechanism")) {
            ITEMS.registerSimpleItem(id);
        }
    }

    private ElysiumItems() {
    }

    public static void register(IEventBus bus) {
        ITEMS.register(bus);
    }
}
