// Stand-in for Minecraft's CommandSourceStack: who runs a command, where, with which permission level.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final CommandSource source;
    private final Vec3 position;
    private final int permission;
    private final MinecraftServer server;
    @Nullable
    private final Entity entity;
    private final boolean silent;

    /** Feedback goes to source (for a player: its sendSystemMessage; a test may collect it in a list). */
    public CommandSourceStack(CommandSource source, Vec3 position, int permission, MinecraftServer server,
            @Nullable Entity entity) {
        this(source, position, permission, server, entity, false);
    }

    private CommandSourceStack(CommandSource source, Vec3 position, int permission, MinecraftServer server,
            @Nullable Entity entity, boolean silent) {
        this.source = source;
        this.position = position;
        this.permission = permission;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
    }

    public CommandSourceStack withEntity(Entity entity) {
        return new CommandSourceStack(source, position, permission, server, entity, silent);
    }

    public CommandSourceStack withPosition(Vec3 position) {
        return new CommandSourceStack(source, position, permission, server, entity, silent);
    }

    public CommandSourceStack withSuppressedOutput() {
        return new CommandSourceStack(source, position, permission, server, entity, true);
    }

    public CommandSourceStack withPermission(int level) {
        return new CommandSourceStack(source, position, level, server, entity, silent);
    }

    public boolean hasPermission(int level) {
        return permission >= level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public Vec3 getPosition() {
        return position;
    }

    /** The level of the entity running it, else the overworld. */
    public ServerLevel getLevel() {
        // The level is derived from the entity here, falling back to the overworld; Minecraft's
        // stack keeps a level of its own, which withEntity leaves unchanged.
        return entity != null && entity.level() instanceof ServerLevel level ? level : server.overworld();
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /**
     * broadcastToAdmins is ignored here, so only the source is told; in Minecraft, true can also
     * relay the message to server operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        if (!silent) source.sendSystemMessage(message.get());
    }

    public void sendFailure(Component message) {
        if (!silent) source.sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }
}
