package com.landetec.core.boss;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The ritual of summoning. Right-clicking the Core starts a five-second ritual at the caster's
 * position; when it ends, the caster and every non-spectator within {@link #GATHER_RADIUS} blocks
 * are brought into the arena. After the first victory a new fight costs a Quantum Matrix, unless
 * the caster is in creative or is joining a fight that is already running.
 *
 * <p>Inside the arena the Core only offers the way out: sneak and use it to be sent back.
 */
@EventBusSubscriber(modid = "elysiumcore")
public final class CoreRitual {
    private static final int RITUAL_TICKS = 100; // five seconds
    private static final double GATHER_RADIUS = 16.0;
    /**
     * One ritual per caster, keyed by UUID and held only in memory.
     */
    private static final Map<UUID, Ritual> RITUALS = new HashMap<>();

    private CoreRitual() {
    }

    private static final class Ritual {
        final ResourceKey<Level> dimension;
        final Vec3 origin;
        int ticks = RITUAL_TICKS;

        Ritual(ResourceKey<Level> dimension, Vec3 origin) {
            this.dimension = dimension;
            this.origin = origin;
        }
    }

    @SubscribeEvent
    static void onUse(PlayerInteractEvent.RightClickItem event) {
        var core = ElysiumArena.item(ElysiumArena.CORE);
        if (!event.getItemStack().is(core))
            return;
        // Every use of the Core is cancelled on both sides so its normal item use never runs. Only
        // the server goes on.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;

        MinecraftServer server = player.getServer();

        // Inside the arena the Core only offers the way out.
        if (ElysiumArena.isArena(player.level())) {
            if (player.isShiftKeyDown())
                ElysiumArena.sendBack(player);
            else
                player.displayClientMessage(Component.translatable("elysiumcore.ritual.leave_hint")
                        .withStyle(ChatFormatting.GRAY), true);
            return;
        }

        // Checked before the cost, so using the Core again while chanting takes nothing.
        if (RITUALS.containsKey(player.getUUID()))
            return; // already chanting

        // Joining a fight already in progress costs nothing.
        ServerLevel arena = server.getLevel(ElysiumArena.ELYSIUM);
        boolean joining = arena != null && ElysiumArena.fightActive(arena);

        // By short-circuit order, the Matrix is taken only when no fight is running, at least one
        // victory exists and the caster is not in creative. It is taken at the start and not
        // returned if the ritual fizzles.
        if (!joining && ElysiumArena.victories(server) > 0 && !player.isCreative()
                && !consume(player.getInventory(), ElysiumArena.item(ElysiumArena.QUANTUM_MATRIX))) {
            player.displayClientMessage(Component.translatable("elysiumcore.ritual.cost")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }

        RITUALS.put(player.getUUID(), new Ritual(player.level().dimension(), player.position()));
        player.level().playSound(null, player.blockPosition(), ModSounds.RITUAL_START.get(),
                SoundSource.PLAYERS, 2.0f, 1.0f);
        var msg = Component.translatable(joining ? "elysiumcore.ritual.join" : "elysiumcore.ritual.start")
                .withStyle(ChatFormatting.LIGHT_PURPLE);
        // 1024 is 32 squared, so players within 32 blocks in the caster's level see the message.
        for (var p : player.serverLevel().players())
            if (p.distanceToSqr(player) < 1024)
                p.displayClientMessage(msg, false);
    }

    private static boolean consume(net.minecraft.world.entity.player.Inventory inv, Item item) {
        // Takes one item from the first matching slot in inventory order.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (stack.is(item)) {
                stack.shrink(1);
                return true;
            }
        }
        return false;
    }

    @SubscribeEvent
    static void onServerTick(ServerTickEvent.Post event) {
        if (RITUALS.isEmpty())
            return;
        var server = event.getServer();

        Iterator<Map.Entry<UUID, Ritual>> it = RITUALS.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            Ritual r = entry.getValue();
            var summoner = server.getPlayerList().getPlayer(entry.getKey());
            var level = summoner == null ? null : server.getLevel(r.dimension);
            // The ritual ends without effect if the caster is offline, the level is not loaded or
            // the caster is in another dimension. Walking away within the same dimension does not
            // stop it.
            if (level == null || summoner.level() != level) {
                it.remove(); // caster left or logged off — ritual fizzles
                continue;
            }

            // Counting down first makes the ritual last exactly RITUAL_TICKS server ticks and end
            // at 0.
            r.ticks--;
            double spin = r.ticks * 0.25;

            // A spinning ring of five particles that shrinks and rises as the ritual runs,
            // a portal swirl, and a pulse sound every second.
            for (int i = 0; i < 5; i++) {
                double a = spin + Math.PI * 2 * i / 5.0;
                // The radius shrinks from 3.475 at tick 99 to 1.0 at tick 0. The height climbs
                // 0.03 per tick, 3.0 in all.
                double rad = 1.0 + 2.5 * r.ticks / RITUAL_TICKS;
                level.sendParticles(ParticleTypes.END_ROD,
                        r.origin.x + Math.cos(a) * rad,
                        r.origin.y + 0.2 + (RITUAL_TICKS - r.ticks) * 0.03,
                        r.origin.z + Math.sin(a) * rad,
                        1, 0, 0, 0, 0);
            }
            level.sendParticles(ParticleTypes.PORTAL, r.origin.x, r.origin.y + 1.0, r.origin.z,
                    6, 1.5, 1.0, 1.5, 0.3);
            // Pulses come at ticks 80, 60, 40, 20 and 0. Pitch rises 0.004 per elapsed tick, from
            // 0.93 to 1.25.
            if (r.ticks % 20 == 0)
                level.playSound(null, r.origin.x, r.origin.y, r.origin.z, ModSounds.RITUAL_PULSE.get(),
                        SoundSource.PLAYERS, 2.0f, 0.85f + (RITUAL_TICKS - r.ticks) * 0.004f);

            if (r.ticks <= 0) {
                // Removed through the iterator, the only way to drop an entry mid-loop without a
                // ConcurrentModificationException.
                it.remove();
                // Gather whoever shares the circle: the caster plus anyone close enough.
                var party = new ArrayList<ServerPlayer>();
                for (var p : level.players())
                    if (!p.isSpectator() && p.position().distanceToSqr(r.origin) <= GATHER_RADIUS * GATHER_RADIUS)
                        party.add(p);
                // The caster comes even when standing outside the radius or spectating.
                if (!party.contains(summoner))
                    party.add(summoner); // the caster always comes
                level.playSound(null, r.origin.x, r.origin.y, r.origin.z, ModSounds.RITUAL_OPEN.get(),
                        SoundSource.PLAYERS, 3.0f, 1.0f);
                ElysiumArena.bringIn(server, party);
            }
        }
    }

}
