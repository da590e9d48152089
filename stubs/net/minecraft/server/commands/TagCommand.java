// Stand-in for Minecraft's TagCommand: /tag <targets> add|remove <name> and /tag <targets> list (permission 2), on the entities' tags.
package net.minecraft.server.commands;

import java.util.Collection;
import java.util.TreeSet;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public final class TagCommand {
    private TagCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Unlike Minecraft, remove offers no suggestions of the targets' existing tags.
        dispatcher.register(Commands.literal("tag").requires(s -> s.hasPermission(2))
                .then(Commands.argument("targets", EntityArgument.entities())
                        .then(Commands.literal("add").then(Commands.argument("name", StringArgumentType.word())
                                .executes(c -> change(c.getSource(), EntityArgument.getEntities(c, "targets"),
                                        StringArgumentType.getString(c, "name"), true))))
                        .then(Commands.literal("remove").then(Commands.argument("name", StringArgumentType.word())
                                .executes(c -> change(c.getSource(), EntityArgument.getEntities(c, "targets"),
                                        StringArgumentType.getString(c, "name"), false))))
                        .then(Commands.literal("list").executes(c -> list(c.getSource(), EntityArgument.getEntities(c, "targets"))))));
    }

    /** Adds or removes the tag on each target; fails when no target changed. */
    private static int change(CommandSourceStack source, Collection<? extends Entity> targets, String name, boolean add)
            throws CommandSyntaxException {
        String verb = add ? "add" : "remove";
        int changed = 0;
        for (Entity e : targets) {
            if (add ? e.addTag(name) : e.removeTag(name)) changed++;
        }
        if (changed == 0) throw new CommandSyntaxException(Component.translatable("commands.tag." + verb + ".failed").getString());
        Object who = targets.size() == 1 ? targets.iterator().next().getDisplayName() : targets.size();
        source.sendSuccess(() -> Component.translatable("commands.tag." + verb + ".success." + (targets.size() == 1 ? "single" : "multiple"),
                name, who), true);
        return changed;
    }

    private static int list(CommandSourceStack source, Collection<? extends Entity> targets) {
        TreeSet<String> tags = new TreeSet<>();
        targets.forEach(e -> tags.addAll(e.getTags()));
        Object who = targets.size() == 1 ? targets.iterator().next().getDisplayName() : targets.size();
        String kind = targets.size() == 1 ? "single" : "multiple";
        if (tags.isEmpty()) source.sendSuccess(() -> Component.translatable("commands.tag.list." + kind + ".empty", who), false);
        else source.sendSuccess(() -> Component.translatable("commands.tag.list." + kind + ".success", who, tags.size(),
                String.join(", ", tags)), false);
        return tags.size();
    }
}
