/*
 * Runs the server side of the armour modules. Key presses reach onUse, periodic upkeep and effects
 * run from player and server ticks, and incoming damage, death, falls, jumps and block breaking
 * apply the passive modules. Modules are gated through ArmorSlots.works, except the Emergency
 * circuit, which checks only its charge and its own cooldown. Charge is paid through
 * ArmorSlots.canPay and spend. Cooldowns, fall-damage grace windows and catapult flights sit in
 * UUID-keyed static maps that logout clears, while the Emergency cooldown lives in the player's
 * persistent data. Singularity presses queue Implosion records, which onServerTick advances and
 * then detonates.
 */
package com.landetec.core.armor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Passive effects and active-module behaviour of the {@link ArmorModule} system,
 * grouped in one place.
 *
 * <p>Every effect is gated by {@link ArmorSlots#works}, and charge is drained
 * through {@link ArmorSlots}.</p>
 *
 * <p>All server-side state ({@link #COOLDOWN}, {@link #GRACE}, …) is keyed by
 * UUID and cleared on logout.</p>
 */
@EventBusSubscriber(modid = "elysiumcore")
public final class ModuleEffects {
    /**
     * Single modifier id shared by the movement-speed and step-height modifiers of Clockwork
     * Stride, so each attribute holds at most one stride modifier and it can be found again for
     * removal.
     */
    private static final ResourceLocation STRIDE =
            ResourceLocation.fromNamespaceAndPath("elysiumcore", "module_stride");
    /**
     * Persistent-data key holding the game time until which the Emergency circuit stays spent; it
     * is kept on the player rather than in COOLDOWN so that logout does not reset it.
     */
    private static final String EMERGENCY = "elysiumcore_emergency_ready";

    /** Emergency Heart-Circuit cooldown: 10 minutes. */
    public static final int EMERGENCY_COOLDOWN = 12000;
    /** 20 s. */
    public static final int SCANNER_COOLDOWN = 400;
    /** 20 s. */
    public static final int SINGULARITY_COOLDOWN = 400;

    /** Game time until which each module stays on cooldown. */
    private static final Map<UUID, Map<ArmorModule, Long>> COOLDOWN = new HashMap<>();
    /** Game time until which fall damage is cancelled. */
    private static final Map<UUID, Long> GRACE = new HashMap<>();
    /** Players flung by the Catapult, with the launch time; fall damage is cancelled until they land. */
    private static final Map<UUID, Long> CATAPULTED = new HashMap<>();

    /** The Singularity's open implosion: a brief pull, then the detonation. */
    private record Implosion(ServerLevel level, Vec3 center, UUID owner, long blowAt) {}

    /**
     * Pending Singularity implosions, appended by onUse and advanced, then removed on detonation,
     * by onServerTick; they are not keyed by player, so logout leaves them running.
     */
    private static final List<Implosion> IMPLOSIONS = new ArrayList<>();

    private ModuleEffects() {}

    /**
     * Game time of the level the player is currently in; every stored deadline in this class is
     * compared against it.
     */
    private static long now(ServerPlayer p) {
        return p.serverLevel().getGameTime();
    }

    /**
     * Checks the module's cooldown. On success the cooldown is restarted and
     * reported to the client for the HUD.
     */
    private static boolean ready(ServerPlayer p, ArmorModule m, int ticks) {
        // The cooldown check also restarts the cooldown, so calling it commits the use; callers
        // test canPay before it, and a press that cannot be paid leaves the cooldown untouched.
        // Example: ticks 25 at game time 1000 stores 1025; a press at 1024 is refused, and one at
        // 1025 succeeds and stores 1050.
        Map<ArmorModule, Long> map = COOLDOWN.computeIfAbsent(p.getUUID(), k -> new HashMap<>());
        Long until = map.get(m);
        long now = now(p);
        // A missing entry means the module has not been used since login, so it is ready.
        if (until != null && now < until) return false;
        map.put(m, now + ticks);
        // The duration is passed twice, as remaining and as full length, because a fresh cooldown
        // starts full.
        ModuleNet.cooldown(p, m, ticks, ticks);
        return true;
    }

    /** Cancels fall damage for a short window (armour-delivered mobility). */
    private static void grace(ServerPlayer p, int ticks) {
        p.fallDistance = 0f;
        // Merging with max only ever extends a window: if one already ends at 1060, grace(p, 40)
        // at time 1000 asks for 1040 and 1060 stands. Zeroing fallDistance also drops the height
        // already fallen.
        GRACE.merge(p.getUUID(), now(p) + ticks, Math::max);
    }

    private static void burst(ServerPlayer p, ParticleOptions particle, Vec3 at, int count, double spread) {
        // The vertical spread is half the horizontal one, so the puff stays flat; 0.02 is the
        // particle speed.
        p.serverLevel().sendParticles(particle, at.x, at.y, at.z, count, spread, spread * 0.5, spread, 0.02);
    }

    /** A module key press. Only active modules do anything; passives ignore it. */
    static void onUse(ServerPlayer p, ArmorModule m) {
        // Modules the player cannot run are dropped before any charge or cooldown is touched.
        if (!ArmorSlots.works(p, m)) return;
        switch (m) {
            case STEAM_DASH -> {
                // 25-tick cooldown. The server side only pays, opens a 2-second fall-damage grace
                // and plays feedback; no motion is applied here.
                if (!ArmorSlots.canPay(p, m, m.cost) || !ready(p, m, 25)) return;
                ArmorSlots.spend(p, m, m.cost);
                grace(p, 40);
                p.serverLevel().playSound(null, p.blockPosition(), SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS, 0.5f, 1.6f);
                burst(p, ParticleTypes.CLOUD, p.position().add(0, 0.3, 0), 10, 0.3);
            }
            case JETPACK, GLIDER -> {
                // Flight modules pay their cost on each press.
                ArmorSlots.spend(p, m, m.cost);
                // Each press opens a 3-second fall-damage grace, and repeated presses keep pushing
                // the deadline forward through the max merge in grace.
                grace(p, 60);
            }
            case CATAPULT -> {
                if (!ArmorSlots.canPay(p, m, m.cost) || !ready(p, m, 35)) return;
                ArmorSlots.spend(p, m, m.cost);
                // fallDistance is cleared and the launch time recorded; onFall cancels all fall
                // damage while the UUID stays in CATAPULTED, and onPlayerTick removes it on
                // landing.
                p.fallDistance = 0f;
                CATAPULTED.put(p.getUUID(), now(p));
                p.serverLevel().playSound(null, p.blockPosition(), SoundEvents.FIREWORK_ROCKET_LAUNCH, SoundSource.PLAYERS, 1f, 0.7f);
                p.serverLevel().playSound(null, p.blockPosition(), SoundEvents.PISTON_EXTEND, SoundSource.PLAYERS, 1f, 0.6f);
                burst(p, ParticleTypes.EXPLOSION, p.position(), 2, 0.2);
                burst(p, ParticleTypes.CLOUD, p.position(), 16, 0.6);
            }
            case SINGULARITY -> {
                if (!ArmorSlots.canPay(p, m, m.cost) || !ready(p, m, SINGULARITY_COOLDOWN)) return;
                ArmorSlots.spend(p, m, m.cost);
                // The implosion centre sits 4 blocks ahead of the eyes along the look direction
                // and detonates 20 ticks (1 s) later; the sound plays at that centre, not at the
                // player.
                Vec3 center = p.getEyePosition().add(p.getLookAngle().scale(4.0));
                IMPLOSIONS.add(new Implosion(p.serverLevel(), center, p.getUUID(), now(p) + 20));
                p.serverLevel().playSound(null, center.x, center.y, center.z,
                        SoundEvents.PORTAL_TRIGGER, SoundSource.PLAYERS, 0.6f, 1.8f);
            }
            case ORE_SCANNER -> {
                // On the server the scanner only pays, starts its 20-second cooldown and plays a
                // sound.
                if (!ArmorSlots.canPay(p, m, m.cost) || !ready(p, m, SCANNER_COOLDOWN)) return;
                ArmorSlots.spend(p, m, m.cost);
                p.serverLevel().playSound(null, p.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.4f, 2f);
            }
            default -> { }
        }
    }

    // ======================================================================
    // Tick events
    // ======================================================================

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // PlayerTickEvent fires on both sides; only the server instance continues.
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        // Cadences use the player's own tickCount, so they run at the same rates for every player
        // but not on the same ticks.
        int t = p.tickCount;

        // Catapult flight ends once the player lands, followed by a short grace window.
        Long launched = CATAPULTED.get(p.getUUID());
        // The more-than-10-ticks test matters because a player still standing on the launch spot
        // right after the press would otherwise lose the entry at once. Landing in water also ends
        // the flight. Example: launched at 500, standing on ground at 505 keeps the entry, and at
        // 511 it is removed with 10 grace ticks.
        if (launched != null && (p.onGround() || p.isInWater()) && now(p) - launched > 10) {
            CATAPULTED.remove(p.getUUID());
            grace(p, 10);
        }

        // Magnet pulls items and XP toward the player every 2nd tick.
        if (t % 2 == 0 && ArmorSlots.works(p, ArmorModule.MAGNET)) magnet(p);

        // Once-a-second upkeep: potion refreshes, feeding, effect cleansing, and per-second charge
        // for the continuous modules.
        if (t % 20 == 0) everySecond(p);

        // Autonomous drone shot every 1.5 s.
        if (t % 30 == 0 && ArmorSlots.works(p, ArmorModule.DRONE)) drone(p);

        // Module hints every 2 s.
        if (t % 40 == 0) ModuleHints.check(p);
    }

    private static void magnet(ServerPlayer p) {
        Vec3 to = p.position().add(0, 0.5, 0);
        // The search box is the player's hitbox grown 7 blocks each way; items still under pickup
        // delay are left alone, while orbs are always pulled.
        AABB box = p.getBoundingBox().inflate(7.0);
        List<Entity> pulled = new ArrayList<>(p.level().getEntitiesOfClass(ItemEntity.class,
                box, e -> !e.hasPickUpDelay()));
        pulled.addAll(p.level().getEntitiesOfClass(ExperienceOrb.class, box));
        for (Entity e : pulled) {
            Vec3 d = to.subtract(e.position());
            // Entities within 1 block of the target point are skipped; every other entity gets a
            // fixed 0.35 blocks-per-tick velocity toward it, whatever its distance.
            if (d.lengthSqr() < 1.0) continue;
            e.setDeltaMovement(d.normalize().scale(0.35));
            // hurtMarked makes the server send the new velocity to clients.
            e.hurtMarked = true;
        }
    }

    private static void everySecond(ServerPlayer p) {
        // ---- Passive visuals/state ----
        if (ArmorSlots.works(p, ArmorModule.NIGHT_VISION)) {
            MobEffectInstance nv = p.getEffect(MobEffects.NIGHT_VISION);
            // The effect is refreshed only below 240 ticks. With a check every 20 ticks, it runs
            // from 300 down to about 220 before renewal, instead of being reapplied every second.
            if (nv == null || nv.getDuration() < 240)
                p.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 300, 0, true, false, true));
            // Paying cost/60 each second adds up to the full cost per minute of use; Magnet, Synth
            // eyepiece and Clockwork Stride below use the same rate.
            ArmorSlots.spend(p, ArmorModule.NIGHT_VISION, ArmorModule.NIGHT_VISION.cost / 60f);
        }
        if (ArmorSlots.works(p, ArmorModule.GILLS) && p.isEyeInFluid(FluidTags.WATER)) {
            // Only while the eyes are under water: a 3-second Water Breathing is renewed each
            // second and air is refilled, paying a tenth of the cost per second, which is the full
            // cost every 10 seconds.
            p.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, 60, 0, true, false, true));
            p.setAirSupply(p.getMaxAirSupply());
            ArmorSlots.spend(p, ArmorModule.GILLS, ArmorModule.GILLS.cost / 10f);
        }
        // Auto-feeder: only plain food without effects or leftovers. Everything else stays manual.
        if (ArmorSlots.works(p, ArmorModule.AUTO_FEED) && p.getFoodData().getFoodLevel() <= 14) {
            // Feeding starts at food level 14 or lower, out of 20. The full cost must be
            // affordable beforehand, because autoFeed spends it only after a meal.
            if (ArmorSlots.canPay(p, ArmorModule.AUTO_FEED, ArmorModule.AUTO_FEED.cost))
                autoFeed(p);
        }
        // Insulator: strips each harmful effect, paying its cost per effect.
        if (ArmorSlots.works(p, ArmorModule.INSULATOR)) {
            // The loop iterates over a copy because removeEffect changes the player's
            // active-effect collection during it. canPay is rechecked per effect, so cleansing
            // stops partway once charge runs short; beneficial and neutral effects stay.
            for (MobEffectInstance e : new ArrayList<>(p.getActiveEffects())) {
                if (e.getEffect().value().getCategory() == MobEffectCategory.HARMFUL
                        && ArmorSlots.canPay(p, ArmorModule.INSULATOR, ArmorModule.INSULATOR.cost)) {
                    p.removeEffect(e.getEffect());
                    ArmorSlots.spend(p, ArmorModule.INSULATOR, ArmorModule.INSULATOR.cost);
                }
            }
        }
        // Magnet upkeep is paid here; the pull itself runs every 2nd tick.
        if (ArmorSlots.works(p, ArmorModule.MAGNET))
            ArmorSlots.spend(p, ArmorModule.MAGNET, ArmorModule.MAGNET.cost / 60f);
        if (ArmorSlots.works(p, ArmorModule.SYNTH_EYEPIECE))
            ArmorSlots.spend(p, ArmorModule.SYNTH_EYEPIECE, ArmorModule.SYNTH_EYEPIECE.cost / 60f);

        // Clockwork Stride: speed + step-height, on while the charge lasts.
        boolean stride = ArmorSlots.works(p, ArmorModule.CLOCKWORK_STRIDE);
        // 0.15 with ADD_MULTIPLIED_BASE adds 15% of base movement speed, and step height gains
        // half a block; both follow works on each one-second check.
        modifier(p.getAttribute(Attributes.MOVEMENT_SPEED), stride, 0.15, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        modifier(p.getAttribute(Attributes.STEP_HEIGHT), stride, 0.5, AttributeModifier.Operation.ADD_VALUE);
        if (stride) ArmorSlots.spend(p, ArmorModule.CLOCKWORK_STRIDE, ArmorModule.CLOCKWORK_STRIDE.cost / 60f);
    }

    private static void modifier(AttributeInstance attribute,
                                 boolean on, double amount,
                                 AttributeModifier.Operation op) {
        // An attribute the player lacks is skipped.
        if (attribute == null) return;
        // A modifier is added or removed only on a change of state, checked through hasModifier
        // with the shared STRIDE id; it is transient, so it is not saved with the player.
        if (on && !attribute.hasModifier(STRIDE)) attribute.addTransientModifier(new AttributeModifier(STRIDE, amount, op));
        else if (!on && attribute.hasModifier(STRIDE)) attribute.removeModifier(STRIDE);
    }

    private static void autoFeed(ServerPlayer p) {
        ItemStack best = ItemStack.EMPTY;
        FoodProperties bestFood = null;
        for (ItemStack s : p.getInventory().items) {
            FoodProperties f = s.getFoodProperties(p);
            if (f == null || !f.effects().isEmpty() || f.usingConvertsTo().isPresent()) continue;
            // Prefer the most nourishing food that fits the hunger gap; the first food found is taken as a fallback.
            int room = 20 - p.getFoodData().getFoodLevel();
            // The first eligible food is kept as a fallback. A later food that fits the hunger gap
            // (room) replaces it when the current pick overflows the gap or the new food is more
            // nourishing. Example at food level 14 (room 6) with steak (8), bread (5) and apple
            // (4) in that order: steak is taken first. Bread fits and 6 < 8, so it replaces steak.
            // Apple fits, but 6 < 5 and 4 > 5 both fail, so bread is eaten.
            if (room >= f.nutrition() || bestFood == null) {
                if (bestFood == null || room < bestFood.nutrition() || f.nutrition() > bestFood.nutrition()) {
                    best = s;
                    bestFood = f;
                }
            }
        }
        // With nothing eligible, no meal is eaten and no charge is spent.
        if (bestFood == null) return;
        p.getFoodData().eat(bestFood);
        // Shrinks the stack in the inventory itself, so a stack of one becomes empty.
        best.shrink(1);
        p.serverLevel().playSound(null, p.blockPosition(), SoundEvents.GENERIC_EAT, SoundSource.PLAYERS, 0.6f, 1.2f);
        // Charge is paid after the meal, at the full cost the caller already checked.
        ArmorSlots.spend(p, ArmorModule.AUTO_FEED, ArmorModule.AUTO_FEED.cost);
    }

    /** One autonomous shot at the nearest visible mob in range, over a drawn line. */
    private static void drone(ServerPlayer p) {
        // The target is the closest living Enemy that the player can see, within the player's
        // hitbox grown 12 blocks; the Enemy test leaves passive mobs and players out.
        LivingEntity target = p.level().getEntitiesOfClass(LivingEntity.class,
                        p.getBoundingBox().inflate(12.0),
                        e -> e instanceof Enemy && e.isAlive() && p.hasLineOfSight(e))
                .stream().min(Comparator.comparingDouble(p::distanceToSqr)).orElse(null);
        // With no target, no shot is fired and no charge is spent.
        if (target == null) return;
        Vec3 from = p.getEyePosition().add(0, 0.6, 0);
        Vec3 to = target.getBoundingBox().getCenter();
        // Indirect magic with the player as both source and cause credits the hit to the player;
        // since it is not a melee hit, it does not re-enter the Gear-Fist and Discharger branch of
        // onIncomingDamage.
        target.hurt(p.damageSources().indirectMagic(p, p), 6.0f);
        ArmorSlots.spend(p, ArmorModule.DRONE, ArmorModule.DRONE.cost);
        line(p.serverLevel(), from, to, ParticleTypes.ELECTRIC_SPARK);
        p.serverLevel().playSound(null, p.blockPosition(), SoundEvents.AMETHYST_BLOCK_HIT, SoundSource.PLAYERS, 0.6f, 1.8f);
    }

    private static void line(ServerLevel level, Vec3 from, Vec3 to, ParticleOptions particle) {
        Vec3 d = to.subtract(from);
        // Roughly three particles per block, with at least 2 steps; the loop draws n + 1 points
        // including both ends. Example: a 5-block line gives n = 15 and 16 particles.
        int n = (int) Math.max(2, d.length() * 3);
        for (int i = 0; i <= n; i++) {
            Vec3 at = from.add(d.scale(i / (double) n));
            level.sendParticles(particle, at.x, at.y, at.z, 1, 0, 0, 0, 0);
        }
    }

    // ======================================================================
    // Singularity's implosion
    // ======================================================================

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // An explicit iterator lets finished implosions be removed mid-loop.
        Iterator<Implosion> it = IMPLOSIONS.iterator();
        while (it.hasNext()) {
            Implosion im = it.next();
            ServerLevel level = im.level();
            // The countdown uses the implosion's own level time, so it goes on wherever the owner
            // moves or whether the owner stays online.
            long left = im.blowAt() - level.getGameTime();
            // A 16-block cube around the centre gathers candidates. The pull acts on all of them,
            // but detonation only on those within 4 blocks; players, the owner included, are never
            // caught.
            AABB box = new AABB(im.center(), im.center()).inflate(8.0);
            List<LivingEntity> caught = level.getEntitiesOfClass(LivingEntity.class, box,
                    e -> e.isAlive() && !(e instanceof Player));
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, im.center().x, im.center().y, im.center().z,
                    12, 0.8, 0.8, 0.8, 0.1);
            // Pull phase: each tick, every caught entity gets a 0.45 velocity toward the centre,
            // except those within about 0.7 blocks (squared distance 0.5).
            if (left > 0) {
                for (LivingEntity e : caught) {
                    Vec3 d = im.center().subtract(e.position());
                    if (d.lengthSqr() < 0.5) continue;
                    e.setDeltaMovement(d.normalize().scale(0.45));
                    e.hurtMarked = true;
                }
                // The implosion stays in the list for the next tick.
                continue;
            }
            // Detonation.
            Entity owner = level.getEntity(im.owner());
            for (LivingEntity e : caught) {
                // A squared distance of 16 is a 4-block radius; each entity inside it takes 14
                // damage.
                if (e.distanceToSqr(im.center()) > 16.0) continue;
                DamageSource src = owner instanceof Player op
                        ? level.damageSources().indirectMagic(op, op)
                        : level.damageSources().magic();
                e.hurt(src, 14.0f);
            }
            level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, im.center().x, im.center().y, im.center().z, 1, 0, 0, 0, 0);
            level.playSound(null, im.center().x, im.center().y, im.center().z,
                    SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.0f, 0.6f);
            // Removal comes only after detonating, so each implosion blows exactly once.
            it.remove();
        }
    }

    // ======================================================================
    // Combat / damage interception
    // ======================================================================

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        DamageSource src = event.getSource();
        LivingEntity victim = event.getEntity();

        // Player attacking: Gear-Fist adds force, Discharger chains.
        if (src.getEntity() instanceof ServerPlayer p
                && src.getDirectEntity() == p && src.is(DamageTypes.PLAYER_ATTACK)) {
            // The enclosing condition admits only direct melee hits: the player must be both the
            // source and the direct entity, with the PLAYER_ATTACK type. So projectiles and the
            // magic hits from Drone, Discharger and Steam-Exhaust never feed back into this
            // branch.
            if (ArmorSlots.works(p, ArmorModule.GEAR_FIST)) {
                // Adds a flat 2 damage and a 0.4 knockback pointed away from the player, paid on
                // every qualifying hit with no cooldown.
                event.setAmount(event.getAmount() + 2.0f);
                victim.knockback(0.4, p.getX() - victim.getX(), p.getZ() - victim.getZ());
                ArmorSlots.spend(p, ArmorModule.GEAR_FIST, ArmorModule.GEAR_FIST.cost);
            }
            if (ArmorSlots.works(p, ArmorModule.DISCHARGER)
                    && ArmorSlots.canPay(p, ArmorModule.DISCHARGER, ArmorModule.DISCHARGER.cost)
                    && ready(p, ArmorModule.DISCHARGER, 20)) {
                // Up to three enemies nearest the victim, within 5 blocks of its hitbox and
                // excluding the victim and the player, each take 4 magic damage with a spark line.
                // The 20-tick cooldown limits arcs to one burst per second, and charge is paid
                // even when no enemy is near.
                List<LivingEntity> arcs = p.level().getEntitiesOfClass(LivingEntity.class, victim.getBoundingBox().inflate(5.0),
                        e -> e != victim && e != p && e.isAlive() && e instanceof Enemy);
                arcs.sort(Comparator.comparingDouble(victim::distanceToSqr));
                Vec3 from = victim.getBoundingBox().getCenter();
                for (LivingEntity e : arcs.subList(0, Math.min(3, arcs.size()))) {
                    e.hurt(p.damageSources().indirectMagic(p, p), 4.0f);
                    line(p.serverLevel(), from, e.getBoundingBox().getCenter(), ParticleTypes.ELECTRIC_SPARK);
                }
                p.serverLevel().playSound(null, victim.blockPosition(), SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 0.3f, 2f);
                ArmorSlots.spend(p, ArmorModule.DISCHARGER, ArmorModule.DISCHARGER.cost);
            }
        }

        // The defensive modules below apply only when the one being hit is a server player.
        if (!(victim instanceof ServerPlayer p)) return;
        float amount = event.getAmount();

        if (src.is(DamageTypeTags.IS_FALL) && ArmorSlots.works(p, ArmorModule.SHOCK_ABSORBER)) {
            // The shock absorber takes 60% off fall damage, charged per point saved. Example: 10
            // damage saves 6, leaves 4, and spends 6 × cost.
            float saved = amount * 0.6f;
            amount -= saved;
            ArmorSlots.spend(p, ArmorModule.SHOCK_ABSORBER, saved * ArmorModule.SHOCK_ABSORBER.cost);
        }
        if (src.is(DamageTypeTags.IS_FIRE) && ArmorSlots.works(p, ArmorModule.BOILER)) {
            // Fire damage is cut to 30% for a flat cost per hit, however large the hit.
            amount *= 0.3f;
            ArmorSlots.spend(p, ArmorModule.BOILER, ArmorModule.BOILER.cost);
        }
        // Core shield absorbs 30% of the remaining damage, paid in charge per point absorbed.
        // Only for real hits that can be absorbed.
        if (amount > 0 && !src.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                && ArmorSlots.works(p, ArmorModule.CORE_SHIELD)) {
            // This runs after the two reductions, so it takes 30% of what remains: the 4 left from
            // a 10-point fall becomes 2.8, and 1.2 × cost is paid. Damage that bypasses
            // invulnerability passes untouched.
            float absorbed = amount * 0.3f;
            amount -= absorbed;
            ArmorSlots.spend(p, ArmorModule.CORE_SHIELD, absorbed * ArmorModule.CORE_SHIELD.cost);
        }
        // The amount is written back once, after all reductions.
        event.setAmount(amount);

        // Steam-Exhaust: a triggered counter-burst, only when the attacker is close.
        if (src.getEntity() instanceof LivingEntity attacker
                && attacker != p && attacker.distanceTo(p) < 4.0f
                && ArmorSlots.works(p, ArmorModule.STEAM_EXHAUST)
                && ArmorSlots.canPay(p, ArmorModule.STEAM_EXHAUST, ArmorModule.STEAM_EXHAUST.cost)
                && ready(p, ArmorModule.STEAM_EXHAUST, 100)) {
            // Needs an attacker within 4 blocks and has a 100-tick (5 s) cooldown. Every living
            // entity within 3.5 blocks of the player, not only the attacker and including other
            // players, is knocked back with strength 1.0 and takes 3 magic damage.
            for (LivingEntity e : p.level().getEntitiesOfClass(LivingEntity.class, p.getBoundingBox().inflate(3.5),
                    e -> e != p && e.isAlive())) {
                e.knockback(1.0, p.getX() - e.getX(), p.getZ() - e.getZ());
                e.hurt(p.damageSources().indirectMagic(p, p), 3.0f);
            }
            burst(p, ParticleTypes.CLOUD, p.position().add(0, 0.8, 0), 30, 1.2);
            p.serverLevel().playSound(null, p.blockPosition(), SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS, 1f, 0.6f);
            ArmorSlots.spend(p, ArmorModule.STEAM_EXHAUST, ArmorModule.STEAM_EXHAUST.cost);
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Only players are covered, and only deaths from damage that respects invulnerability.
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        if (event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return;

        ArmorModule m = ArmorModule.EMERGENCY_CIRCUIT;
        if (!ArmorSlots.canPay(p, m, m.cost)) return;
        // The stored value is the game time of the next permitted use; a missing key reads as 0,
        // so a player who has never used the circuit is ready.
        if (p.getPersistentData().getLong(EMERGENCY) > now(p)) return;

        // Cancelling the death event keeps the player alive. Health is then set to 10, all effects
        // are cleared, and Regeneration II and Resistance II are granted for 5 seconds (amplifier
        // 1).
        event.setCanceled(true);
        ArmorSlots.spend(p, m, m.cost);
        // The cooldown goes into persistent data so it survives logout; the HUD gets the full
        // 12000 ticks as both remaining and total.
        p.getPersistentData().putLong(EMERGENCY, now(p) + EMERGENCY_COOLDOWN);
        ModuleNet.cooldown(p, m, EMERGENCY_COOLDOWN, EMERGENCY_COOLDOWN);
        p.setHealth(10.0f);
        p.removeAllEffects();
        p.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, 1));
        p.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 100, 1));

        p.serverLevel().playSound(null, p.blockPosition(), SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 1f, 1.3f);
        burst(p, ParticleTypes.TOTEM_OF_UNDYING, p.position().add(0, 1.0, 0), 40, 0.6);
        p.displayClientMessage(Component.translatable("elysiumcore.module.emergency_fired")
                .withStyle(ChatFormatting.LIGHT_PURPLE), true);
    }

    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        // Fall damage is cancelled for the whole catapult flight, and otherwise until the grace
        // deadline has passed; the deadline tick itself still counts.
        Long grace = GRACE.get(p.getUUID());
        if (CATAPULTED.containsKey(p.getUUID())
                || (grace != null && grace >= now(p))) {
            event.setDistance(0f);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onJump(LivingEvent.LivingJumpEvent event) {
        if (!(event.getEntity() instanceof Player p)) return;
        if (!ArmorSlots.works(p, ArmorModule.SPRING_JUMP)) return;
        // Runs on both sides: the client, which moves the local player, adds 0.15 upward velocity
        // to the jump, and the server pays the charge.
        if (p.level().isClientSide) p.setDeltaMovement(p.getDeltaMovement().add(0, 0.15, 0));
        else ArmorSlots.spend(p, ArmorModule.SPRING_JUMP, ArmorModule.SPRING_JUMP.cost);
    }

    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        // Mining speed is multiplied by 1.4; the charge is taken per broken block in onBreak, not
        // here.
        if (ArmorSlots.works(event.getEntity(), ArmorModule.DIG_DRIVE))
            event.setNewSpeed(event.getNewSpeed() * 1.4f);
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (event.getPlayer() instanceof ServerPlayer p
                && ArmorSlots.works(p, ArmorModule.DIG_DRIVE))
            ArmorSlots.spend(p, ArmorModule.DIG_DRIVE, ArmorModule.DIG_DRIVE.cost);
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        // Resends the remaining Emergency cooldown at login so the HUD shows it, as remaining
        // ticks against the full 12000.
        long left = p.getPersistentData().getLong(EMERGENCY) - now(p);
        if (left > 0) ModuleNet.cooldown(p, ArmorModule.EMERGENCY_CIRCUIT, (int) left, EMERGENCY_COOLDOWN);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().getUUID();
        // Clears the in-memory state; the Emergency cooldown in persistent data and any pending
        // implosion are kept.
        COOLDOWN.remove(id);
        GRACE.remove(id);
        CATAPULTED.remove(id);
        ArmorSlots.forget(event.getEntity());
    }
}
