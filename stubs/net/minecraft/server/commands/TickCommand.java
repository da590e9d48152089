// Stand-in for Minecraft's TickCommand: /tick rate <rate> sets the server's ticks per second (permission 3).
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

public final class TickCommand {
    private TickCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Only the rate subcommand exists; Minecraft's /tick also has query, freeze, unfreeze,
        // step and sprint.
        dispatcher.register(Commands.literal("tick").requires(s -> s.hasPermission(3))
                .then(Commands.literal("rate").then(Commands.argument("rate", FloatArgumentType.floatArg(1.0F, 10000.0F))
                        .executes(c -> {
                            float rate = FloatArgumentType.getFloat(c, "rate");
                            c.getSource().getServer().tickRateManager().setTickRate(rate);
                            c.getSource().sendSuccess(() -> Component.translatable("commands.tick.rate.success", rate), true);
                            return (int) rate;
                        }))));
    }
}
