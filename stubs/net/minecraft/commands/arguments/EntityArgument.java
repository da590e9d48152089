// Stand-in for Minecraft's EntityArgument: a player argument (a name, @s or @p) or an entities one (also @e), resolved when read.
package net.minecraft.commands.arguments;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class EntityArgument implements ArgumentType<String> {
    public static EntityArgument player() {
        return new EntityArgument();
    }

    public static EntityArgument entities() {
        return new EntityArgument();
    }

    /** The entities named by the argument: @e every entity of the server's levels, else the one player. */
    public static Collection<? extends Entity> getEntities(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        String selector = context.getArgument(name, String.class);
        if (!selector.equals("@e")) return List.of(getPlayer(context, name));
        List<Entity> found = new ArrayList<>();
        for (ServerLevel level : context.getSource().getServer().getAllLevels()) level.getAllEntities().forEach(found::add);
        if (found.isEmpty()) throw new CommandSyntaxException("No entity was found");
        return found;
    }

    /** The player named by the argument: @s is the source, @p the nearest player, else the player of that name. */
    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String selector = context.getArgument(name, String.class);
        CommandSourceStack source = context.getSource();
        if (selector.equals("@s")) return source.getPlayerOrException();
        ServerPlayer found = null;
        for (ServerPlayer p : source.getServer().getPlayerList().getPlayers()) {
            if (selector.equals("@p") ? found == null || p.distanceToSqr(source.getPosition()) < found.distanceToSqr(source.getPosition())
                    : p.getName().getString().equals(selector)) found = p;
        }
        if (found == null) throw new CommandSyntaxException("No player was found");
        return found;
    }

    @Override
    public String parse(String word) {
        return word;
    }
}
