/*
 * Runs the server side of the monument. It registers op commands that edit the calling player's
 * team, dispatches GUI actions that arrive as MonumentNet.Action, and performs deposits and
 * awakening. All team state lives in the shared MonumentData saved data, and membership is
 * resolved through SynthesisKnowledge.team, so the code here only changes that data and then
 * broadcasts it. After a change, syncTeam sends a fresh MonumentSnapshot to each online member of
 * the team who has a MonumentMenu open. Awakening also announces the new step and calls
 * MonumentStages.sync.
 */
package com.landetec.core.monument;

import com.landetec.core.synth.SynthesisKnowledge;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Server-side monument actions: GUI requests, deposits, awakening, announcements and syncing.
 */
@EventBusSubscriber(modid = "elysiumcore")
public final class MonumentActions {
    /**
     * Holds only static members and is never instantiated.
     */
    private MonumentActions() {}

    /**
     * Op commands for editing the calling player's team: store contents, rift stones, essence and
     * awakening step, plus skipping the current rift room.
     */
    @SubscribeEvent
    static void onCommands(RegisterCommandsEvent event) {
        // Requires permission level 2. Counts are unbounded integers, so negative values subtract:
        // running store with -5 on an item the store holds 3 of removes the entry, because
        // Team.add drops totals at or below zero.
        event.getDispatcher().register(Commands.literal("elysiumcore").requires(s -> s.hasPermission(2))
                .then(Commands.literal("monument")
                        .then(Commands.literal("store")
                                .then(Commands.argument("item", ResourceLocationArgument.id())
                                        .then(Commands.argument("count", IntegerArgumentType.integer()).executes(ctx -> {
                                            // Fails the command when the source is not a player,
                                            // for example the server console.
                                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                                            // Resolves the caller's team, creating an empty one if
                                            // the team has none yet.
                                            MonumentData.Team t = MonumentData.get(p.server).of(p.getUUID());
                                            t.add(ResourceLocationArgument.getId(ctx, "item"),
                                                    IntegerArgumentType.getInteger(ctx, "count"));
                                            // Refreshes the open monument GUIs of every team
                                            // member so the edit shows at once.
                                            syncTeam(p.server, t);
                                            return 1;
                                        }))))
                        .then(Commands.literal("stones")
                                .then(Commands.argument("tier", IntegerArgumentType.integer(1, 5))
                                        .then(Commands.argument("count", IntegerArgumentType.integer()).executes(ctx -> {
                                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                                            MonumentData.Team t = MonumentData.get(p.server).of(p.getUUID());
                                            // The argument limits tier to 1..5, and the six-slot
                                            // stones array leaves index 0 unused; addStones clamps
                                            // the result at zero.
                                            t.addStones(IntegerArgumentType.getInteger(ctx, "tier"),
                                                    IntegerArgumentType.getInteger(ctx, "count"));
                                            syncTeam(p.server, t);
                                            return 1;
                                        }))))
                        .then(Commands.literal("essence")
                                .then(Commands.argument("n", IntegerArgumentType.integer()).executes(ctx -> {
                                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                                    MonumentData.Team t = MonumentData.get(p.server).of(p.getUUID());
                                    t.addEssence(IntegerArgumentType.getInteger(ctx, "n"));
                                    syncTeam(p.server, t);
                                    return 1;
                                })))
                        .then(Commands.literal("awaken")
                                .then(Commands.argument("step", IntegerArgumentType.integer(1, 5)).executes(ctx -> {
                                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                                    MonumentData.Team t = MonumentData.get(p.server).of(p.getUUID());
                                    // Sets the step directly, skipping the cost and age checks in
                                    // awaken, so it can lower the step as well as raise it.
                                    t.setAwakening(IntegerArgumentType.getInteger(ctx, "step"));
                                    syncTeam(p.server, t);
                                    return 1;
                                }))))
                        .then(Commands.literal("rift")
                                // skips the current rift room
                                .then(Commands.literal("skip")
                                        .executes(ctx -> Rifts.skipRoom(ctx.getSource().getPlayerOrException()) ? 1 : 0))));
    }

    /** Runs a GUI action, but only while the player still has this monument's menu open and valid. */
    static void handle(ServerPlayer p, MonumentNet.Action action) {
        // Dispatches one GUI request; the action name selects the handler, and value and text
        // carry its parameters.
        BlockPos pos = action.pos();
        // Acts only if the player's open menu is a MonumentMenu for exactly this position and is
        // still valid; otherwise the request is dropped without syncing.
        if (!(p.containerMenu instanceof MonumentMenu menu)
                || !menu.pos.equals(pos)
                || !menu.stillValid(p)) {
            return;
        }
        // The team comes from the player, not from the monument at pos; the position only gates
        // the request and is passed on to the handlers that need it.
        MonumentData.Team team = MonumentData.get(p.server).of(p.getUUID());
        switch (action.name()) {
            case "deposit_all" -> depositAll(p, team);
            case "awaken" -> awaken(p, team);
            // The text carries the number of keys, and empty text means one, so "" forges 1 and
            // "3" forges 3.
            case "mythic_key" -> MythicTrials.forgeKey(
                    p, team, action.value(), Integer.parseInt(action.text().isEmpty() ? "1" : action.text()));
            case "mythic_start" -> MythicTrials.start(p, team, action.value(), pos);
            case "rift_order" -> Rifts.order(p, team, action.value());
            case "rift_fulfil" -> Rifts.fulfil(p, team);
            case "rift_open" -> Rifts.open(p, team, action.value(), action.text(), pos);
            case "rift_claim" -> Rifts.claim(p, team);
            case "hunt" -> Hunts.buy(p, team, action.value());
            // Unknown action names do nothing, but they still reach the sync below.
            default -> {}
        }
        // Syncs after every accepted action, so the GUI shows the outcome even when a handler
        // refused or changed nothing.
        syncTeam(p.server, team);
    }

    /** Moves every storable stack from the inventory into the team store. Other stacks stay put. */
    static void depositAll(ServerPlayer p, MonumentData.Team team) {
        // Only the main item list is walked; armor and offhand are separate lists in the inventory
        // and are not deposited.
        Inventory inv = p.getInventory();
        int moved = 0;
        for (int i = 0; i < inv.items.size(); i++) {
            ItemStack stack = inv.items.get(i);
            if (MonumentData.storable(stack)) {
                // Adds item counts, not stacks: 64 dust plus 12 shards gives 76.
                moved += team.deposit(stack);
                // The slot is emptied only after the store has taken the items; storable was
                // checked just above, so deposit never returns zero for a stack that is cleared
                // here.
                inv.items.set(i, ItemStack.EMPTY);
            }
        }
        // A total of zero means no stack was storable; the hint appears on the action bar.
        if (moved > 0) {
            // offered plays the chime and also syncs the team's open GUIs.
            offered(p, team);
        } else {
            p.displayClientMessage(
                    Component.translatable("elysiumcore.monument.nothing").withStyle(ChatFormatting.GRAY), true);
        }
    }

    /**
     * Acknowledges a deposit with a chime and particles at the monument when the player is in its
     * dimension, then syncs the team.
     */
    static void offered(ServerPlayer p, MonumentData.Team team) {
        // Effects need a placed monument in the player's own dimension, and they play in the
        // player's level. The team is synced even when no effects play.
        if (team.pos() != null && p.level() instanceof ServerLevel level
                && level.dimension() == team.dimension()) {
            BlockPos m = team.pos();
            level.playSound(null, m, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 0.8F, 1.3F);
            // Twelve particles rise from the block's horizontal centre, 1.3 blocks above its base.
            level.sendParticles(ParticleTypes.END_ROD, m.getX() + 0.5, m.getY() + 1.3, m.getZ() + 0.5,
                    12, 0.3, 0.4, 0.3, 0.04);
        }
        syncTeam(p.server, team);
    }

    /**
     * Raises the team's awakening by one step, paying its cost from the store. Fails with a message
     * if the required age isn't reached or the store falls short.
     */
    public static void awaken(ServerPlayer p, MonumentData.Team team) {
        // Targets the step after the current one, e.g. step 2 when the team is at step 1.
        int next = team.awakening() + 1;
        Map<ResourceLocation, Long> cost = Awakening.costOf(next);
        // A null cost ends the call silently, with no message and no change.
        if (cost == null) {
            return;
        }
        // Age is checked before paying, so a refusal takes nothing from the store.
        if (!Awakening.ageReached(p, next)) {
            p.displayClientMessage(
                    Component.translatable("elysiumcore.monument.need_age").withStyle(ChatFormatting.RED), true);
            return;
        }
        // pay is all-or-nothing, so a shortfall leaves the store unchanged.
        if (!team.pay(cost)) {
            p.displayClientMessage(
                    Component.translatable("elysiumcore.monument.need_store").withStyle(ChatFormatting.RED), true);
            return;
        }
        team.setAwakening(next);
        // sounds and particles at the monument
        if (team.pos() != null && p.server.getLevel(team.dimension()) instanceof ServerLevel level) {
            BlockPos m = team.pos();
            level.playSound(null, m, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 2.0F, 0.8F);
            level.playSound(
                    null, m, SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.BLOCKS, 1.0F, 1.0F);
            level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, m.getX() + 0.5, m.getY() + 1.5, m.getZ() + 0.5,
                    120, 0.6, 1.2, 0.6, 0.5);
            level.sendParticles(ParticleTypes.END_ROD, m.getX() + 0.5, m.getY() + 2, m.getZ() + 0.5,
                    80, 0.3, 2.0, 0.3, 0.15);
        }
        // The message embeds the step name from the key elysiumcore.monument.step.N, e.g. step.3
        // after reaching step 3.
        announce(
                p.server,
                team,
                Component.translatable("elysiumcore.monument.awakened", Component.translatable("elysiumcore.monument.step." + next)));
        // This does not sync the GUIs itself; handle calls syncTeam after this returns.
        MonumentStages.sync(p.server, team);
    }

    /** Sends a message to everyone online who's on the team. */
    public static void announce(MinecraftServer server, MonumentData.Team team, Component message) {
        // Checks every online player and matches team ids, so members who are offline receive
        // nothing.
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (SynthesisKnowledge.team(p.getUUID()).equals(team.id)) {
                // Styles a copy so the caller's component is not changed by each send.
                p.sendSystemMessage(message.copy().withStyle(ChatFormatting.LIGHT_PURPLE));
            }
        }
    }

    /** Pushes the team's state to one player's open GUI. */
    public static void sync(ServerPlayer p, MonumentData.Team team) {
        // The snapshot is built per player, since MonumentSnapshot.of receives the viewer as well
        // as the team.
        MonumentNet.send(p, MonumentSnapshot.of(p, team));
    }

    /** Pushes the team's state to every member currently viewing the monument. */
    public static void syncTeam(MinecraftServer server, MonumentData.Team team) {
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // Any open MonumentMenu qualifies, whichever block it belongs to; members without the
            // GUI open are skipped.
            if (p.containerMenu instanceof MonumentMenu && SynthesisKnowledge.team(p.getUUID()).equals(team.id)) {
                sync(p, team);
            }
        }
    }
}
