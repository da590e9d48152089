// Stand-in for NeoForge's RegisterDataMapTypesEvent: collects the data map types the host then loads from data/.
package net.neoforged.neoforge.registries.datamaps;

import java.util.ArrayList;
import java.util.List;

public class RegisterDataMapTypesEvent extends net.neoforged.bus.api.Event {
    private final List<DataMapType<?, ?>> types = new ArrayList<>();

    public <R, T> void register(DataMapType<R, T> type) {
        types.add(type);
    }

    public List<DataMapType<?, ?>> getDataMapTypes() {
        return types;
    }
}
