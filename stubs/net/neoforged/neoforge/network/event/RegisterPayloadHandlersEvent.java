// Stand-in for NeoForge's RegisterPayloadHandlersEvent: hands out registrars for a mod's network payloads.
package net.neoforged.neoforge.network.event;

import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends net.neoforged.bus.api.Event {
    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar();
    }
}
