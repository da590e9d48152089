// Stand-in for NeoForge's IPayloadContext: what a payload handler knows about the payload's connection.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The player of the connection: the sender for payloads to the server, the receiver for payloads to a client. */
    Player player();

    CompletableFuture<Void> enqueueWork(Runnable task);
}
