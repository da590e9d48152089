package com.landetec.core.synth;

import com.landetec.core.boss.CompassCharging;
import com.landetec.core.boss.ElysiumGuardian;
import com.landetec.core.boss.ModEffects;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Resonant gear. Each piece stores a charge (gained from minion kills and, with the full set, from damage
 *  taken) that pays for its effects:
 *  <ul>
 *  <li><b>Plating</b> (chest): a single hit of at least {@code PLATE_THRESHOLD} of max health is cut to
 *      {@code PLATE_KEEP} for {@code PLATE_COST} charge, then the plate cools down.</li>
 *  <li><b>Echo</b> (sword): every third consecutive direct hit on the same target queues an echo of half the
 *      damage, {@code ECHO_DELAY} ticks later, for {@code ECHO_COST} charge.</li>
 *  <li><b>Soft landing</b> (boots): fall damage is reduced by charge spent; crouching while falling fast grants
 *      slow falling.</li>
 *  <li><b>Sight</b> (helmet): nearby minions and guardians glow; Decay lasts half as long.</li>
 *  <li><b>Rolls</b> (leggings): extra combat roll distance and count.</li>
 *  </ul> Full set: crouch-attacking with a full chestplate releases a damaging pulse. */
@EventBusSubscriber(modid = "elysiumcore")
public final class ResonantGear {

    public static final int MAX_CHARGE = 100;
    /**
     * Key inside the stack's custom data component; a stack without custom data reads as 0 charge.
     */
    private static final String CHARGE = "ResonantCharge";

    // --- tuning ---
    /** Charge cost to shelter a hit of at least {@code PLATE_THRESHOLD} of max health. */
    static final int PLATE_COST = 20;
    /** Ticks before the plate can shelter another hit. */
    static final int PLATE_COOLDOWN = 600;
    /** Fraction: hits at or above this share of your max HP get sheltered. */
    static final float PLATE_THRESHOLD = 0.25f;
    /** Sheltered hits are cut to this fraction. */
    static final float PLATE_KEEP = 0.25f;
    /** Charge cost per delayed echo. */
    static final int ECHO_COST = 5;
    /** Ticks between the third hit and its echo. */
    static final int ECHO_DELAY = 10;
    /** Share of the hit's damage the echo deals. */
    static final float ECHO_FACTOR = 0.5f;
    // --- full-set crouch-burst ---
    static final double PULSE_RADIUS = 6;
    static final float PULSE_DAMAGE = 10;

    private static final double SIGHT_RADIUS = 24;

    /** Game tick from which the plate is ready again, kept in the player's persistent data. */
    private static final String PLATE_READY = "elysium_plate_ready";
    /** Sword-hit streaks: player -> [targetId, consecutiveHits]. */
    private static final Map<Player, int[]> HITS = new WeakHashMap<>();
    /** Pending delayed echoes. */
    private record Echo(LivingEntity target, Player player, float amount, long due) {}
    private static final List<Echo> ECHOES = new ArrayList<>();
    /** Recursion guard: set while the gear applies its own effects or damage, so the handlers don't re-enter. */
    private static boolean applying;

    private ResonantGear() {}

    // --- components ---

    public static boolean isResonant(ItemStack stack) {
        return stack.getItem() instanceof ResonantArmorItem || stack.getItem() instanceof ResonantSwordItem;
    }

    public static int charge(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // Clamped on read as well, so values written some other way still read within
        // 0..MAX_CHARGE.
        return data == null ? 0 : Mth.clamp(data.copyTag().getInt(CHARGE), 0, MAX_CHARGE);
    }

    /** Sets charge (clamped). */
    public static void setCharge(ItemStack stack, int charge) {
        // The component's tag is copied, edited and set back as a new component; other keys in the
        // custom data are kept.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.putInt(CHARGE, Mth.clamp(charge, 0, MAX_CHARGE));
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /** Adds charge; returns the amount actually gained (cap-aware). */
    public static int addCharge(ItemStack stack, int n) {
        int before = charge(stack);
        int after = Mth.clamp(before + n, 0, MAX_CHARGE);
        // Nothing is written when the charge is unchanged. At 98 charge, adding 8 stores 100 and
        // returns 2; at 100 it returns 0.
        if (after != before) setCharge(stack, after);
        return after - before;
    }

    /**
     * All or nothing: when the charge is short, it returns false and leaves the charge unchanged.
     */
    static boolean spend(ItemStack stack, int n) {
        if (charge(stack) < n) return false;
        setCharge(stack, charge(stack) - n);
        return true;
    }

    // --- set + charging ---

    static ItemStack worn(LivingEntity entity, EquipmentSlot slot) {
        ItemStack stack = entity.getItemBySlot(slot);
        // Only armor counts here. The sword never fills a slot for worn() or fullSet().
        return stack.getItem() instanceof ResonantArmorItem ? stack : ItemStack.EMPTY;
    }

    static boolean fullSet(LivingEntity entity) {
        return !worn(entity, EquipmentSlot.HEAD).isEmpty() && !worn(entity, EquipmentSlot.CHEST).isEmpty()
                && !worn(entity, EquipmentSlot.LEGS).isEmpty() && !worn(entity, EquipmentSlot.FEET).isEmpty();
    }

    /** Every resonant piece the player wears or holds gains four charge per point of worth. */
    public static void onMinionKilled(Player player, int worth) {
        boolean any = false;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = player.getItemBySlot(slot);
            // A worth of 3 gives each resonant stack in any slot, hands included, 12 charge. The
            // chime plays only if some piece actually gained.
            if (isResonant(stack) && addCharge(stack, worth * 4) > 0) any = true;
        }
        if (any) player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.6f, 1.8f);
    }

    static void tooltip(ItemStack stack, String key, boolean armor, List<Component> tooltip) {
        tooltip.add(Component.translatable(key).withStyle(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.translatable(key + ".desc").withStyle(ChatFormatting.GRAY));
        if (armor) {
            tooltip.add(Component.translatable("elysiumcore.resonant.set").withStyle(ChatFormatting.DARK_PURPLE));
            tooltip.add(Component.translatable("elysiumcore.resonant.set.desc").withStyle(ChatFormatting.GRAY));
        }
        tooltip.add(Component.translatable("elysiumcore.resonant.charge", charge(stack), MAX_CHARGE)
                .withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("elysiumcore.resonant.charge.how").withStyle(ChatFormatting.DARK_GRAY));
    }

    // --- armor/sword ticks ---

    @SubscribeEvent
    static void onPlayerTick(PlayerTickEvent.Post event) {
        Player p = event.getEntity();
        // Runs only on the server, and never for spectators.
        if (!(p.level() instanceof ServerLevel level) || p.isSpectator()) return;

        // Helmet, every two seconds: nearby minions and guardians glow.
        if (p.tickCount % 40 == 0 && !worn(p, EquipmentSlot.HEAD).isEmpty()) {
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    p.getBoundingBox().inflate(SIGHT_RADIUS),
                    e -> e.isAlive() && (CompassCharging.worth(e) > 0 || e instanceof ElysiumGuardian))) {
                e.addEffect(new MobEffectInstance(MobEffects.GLOWING, 60, 0, false, false));
            }
        }

        // Soft landing: crouching while falling fast grants slow falling, draining one charge every 10 ticks.
        ItemStack boots = worn(p, EquipmentSlot.FEET);
        // The 10-tick slow falling is refreshed on every tick these hold. Charge only drops on
        // ticks that are multiples of 10, about one per half second.
        if (!boots.isEmpty() && !p.onGround() && p.isShiftKeyDown() && !p.isFallFlying() && !p.isInWater()
                && p.getDeltaMovement().y < -0.3 && charge(boots) > 0) {
            p.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 10, 0, false, false));
            if (p.tickCount % 10 == 0) spend(boots, 1);
        }
    }

    // --- plating ---

    /** Helmet: Decay is re-applied at half its duration. */
    @SubscribeEvent
    static void onEffect(MobEffectEvent.Applicable event) {
        MobEffectInstance effect = event.getEffectInstance();
        LivingEntity entity = event.getEntity();
        // Without the guard, the re-added effect would fire this event again and keep halving.
        if (applying || effect == null) return;
        if (effect.is(ModEffects.DECAY) && !worn(entity, EquipmentSlot.HEAD).isEmpty()) {
            // The original is blocked and a copy with half the duration is added, never below 1
            // tick; 200 ticks become 100. Decay applied while the guard is set is not halved.
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
            applying = true;
            try {
                entity.addEffect(new MobEffectInstance(effect.getEffect(),
                        Math.max(1, effect.getDuration() / 2), effect.getAmplifier(),
                        effect.isAmbient(), effect.isVisible(), effect.showIcon()));
            } finally { applying = false; }
        }
    }

    @SubscribeEvent
    static void onIncoming(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof Player p) || !(p.level() instanceof ServerLevel level)) return;
        ItemStack chest = worn(p, EquipmentSlot.CHEST);
        if (chest.isEmpty()) return;
        float threshold = p.getMaxHealth() * PLATE_THRESHOLD;
        // With 20 max health the threshold is 5, so a hit of 8 is sheltered down to 2.
        if (event.getAmount() < threshold) return; // small hits don't drain the battery
        long now = level.getGameTime();
        // Game time at which the plate is ready again; a missing key reads 0, so the plate starts
        // ready.
        if (p.getPersistentData().getLong(PLATE_READY) > now) return;
        // Cooldown is checked before spending, so no charge is lost while cooling down. A failed
        // spend starts no cooldown.
        if (!spend(chest, PLATE_COST)) return;
        p.getPersistentData().putLong(PLATE_READY, now + PLATE_COOLDOWN);
        event.setAmount(event.getAmount() * PLATE_KEEP);
        level.playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.SHIELD_BREAK, SoundSource.PLAYERS, 1, 0.8f);
        level.sendParticles(ParticleTypes.CRIT, p.getX(), p.getY() + 1.2, p.getZ(), 16, 0.4, 0.5, 0.4, 0.2);
        p.displayClientMessage(Component.translatable("elysiumcore.resonant.plate").withStyle(ChatFormatting.LIGHT_PURPLE), true);
    }

    // --- echo + full-set absorb ---

    @SubscribeEvent
    static void onDamaged(LivingDamageEvent.Post event) {
        LivingEntity victim = event.getEntity();
        // Echo and pulse damage is skipped, so it neither charges the chestplate nor advances a
        // hit streak.
        if (!(victim.level() instanceof ServerLevel level) || applying) return;

        // Full set: damage taken charges the chestplate.
        if (victim instanceof Player p && event.getNewDamage() > 0 && fullSet(p)) {
            // Charges by damage after reductions, rounded with a minimum of 1: 0.3 gives 1 and 4.6
            // gives 5.
            addCharge(worn(p, EquipmentSlot.CHEST), Math.max(1, Math.round(event.getNewDamage())));
        }

        // Echo: every third consecutive direct sword hit on the same target queues a delayed echo.
        if (event.getSource().getEntity() instanceof Player p
                && event.getSource().getDirectEntity() == p
                && p.getMainHandItem().getItem() instanceof ResonantSwordItem
                && event.getNewDamage() > 0) {
            int[] hits = HITS.computeIfAbsent(p, k -> new int[2]);
            // Switching targets restarts the streak at zero.
            if (hits[0] != victim.getId()) { hits[0] = victim.getId(); hits[1] = 0; }
            // The count resets on the third hit even if the spend fails, so the fourth hit doesn't
            // retry the echo.
            if (++hits[1] >= 3) {
                hits[1] = 0;
                if (spend(p.getMainHandItem(), ECHO_COST)) {
                    // A 12-damage hit queues 6, due 10 ticks later by the victim level's game
                    // time.
                    ECHOES.add(new Echo(victim, p, event.getNewDamage() * ECHO_FACTOR, level.getGameTime() + ECHO_DELAY));
                }
            }
        }
    }

    @SubscribeEvent
    static void onServerTick(ServerTickEvent.Post event) {
        if (ECHOES.isEmpty()) return;
        var it = ECHOES.iterator();
        while (it.hasNext()) {
            Echo echo = it.next();
            // An echo whose target isn't in a server level is dropped.
            if (!(echo.target.level() instanceof ServerLevel level)) { it.remove(); continue; }
            if (level.getGameTime() < echo.due) continue;
            // Removed through the iterator before any damage. A dead target or a removed player
            // drops the echo silently.
            it.remove();
            if (!echo.target.isAlive() || echo.player.isRemoved()) continue;
            applying = true;
            try {
                // Bypass the target's invulnerability window so the echo always lands.
                echo.target.invulnerableTime = 0;
                echo.target.hurt(echo.player.damageSources().playerAttack(echo.player), echo.amount);
            } finally { applying = false; }
            Vec3 c = echo.target.position().add(0, echo.target.getBbHeight() / 2, 0);
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, c.x, c.y, c.z, 14, 0.3, 0.4, 0.3, 0.1);
            level.sendParticles(ParticleTypes.ENCHANTED_HIT, c.x, c.y, c.z, 8, 0.3, 0.4, 0.3, 0.2);
            level.playSound(null, c.x, c.y, c.z, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1, 1.6f);
        }
    }

    // --- full-set crouch-burst ---

    @SubscribeEvent
    static void onAttack(AttackEntityEvent event) {
        Player p = event.getEntity();
        if (!(p.level() instanceof ServerLevel level) || !p.isShiftKeyDown() || !fullSet(p)) return;
        ItemStack chest = worn(p, EquipmentSlot.CHEST);
        // Needs exactly full charge, and all of it is consumed before damage. The attack itself is
        // not cancelled.
        if (charge(chest) < MAX_CHARGE) return; // needs a fully charged chestplate
        setCharge(chest, 0);
        // Pulse damage names the player as direct and causing entity. Without the guard, onDamaged
        // would count it as sword hits.
        applying = true;
        try {
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    p.getBoundingBox().inflate(PULSE_RADIUS),
                    e -> e != p && e.isAlive() && e instanceof Enemy && !isBoss(e))) {
                e.hurt(p.damageSources().indirectMagic(p, p), PULSE_DAMAGE);
                Vec3 away = e.position().subtract(p.position()).multiply(1, 0, 1);
                // knockback pushes opposite to the given vector, so passing -away drives targets
                // outward, horizontally only. A target on the player's exact spot is not pushed.
                if (away.lengthSqr() > 1.0E-4) e.knockback(1.2, -away.x, -away.z);
            }
        } finally { applying = false; }
        level.sendParticles(ParticleTypes.SONIC_BOOM, p.getX(), p.getY() + 1, p.getZ(), 1, 0, 0, 0, 0);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, p.getX(), p.getY() + 0.5, p.getZ(), 60, 3.0, 0.3, 3.0, 0.1);
        level.playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 0.8f, 1.4f);
    }

    /** Boss-tagged entities and Elysium guardians that are not echoes; the pulse skips them. */
    static boolean isBoss(LivingEntity e) {
        // Echo guardians don't count as bosses, so the pulse still hits them.
        return e.getType().is(Tags.EntityTypes.BOSSES) || (e instanceof ElysiumGuardian g && !g.isEcho());
    }

    // --- soft landing ---

    @SubscribeEvent
    static void onFall(LivingFallEvent event) {
        // Server side only.
        if (!(event.getEntity() instanceof Player p) || p.level().isClientSide) return;
        ItemStack boots = worn(p, EquipmentSlot.FEET);
        // The first 3 blocks do no damage. An 8-block fall costs 5. With 3 charge it pays 3 and
        // takes 40% damage; with 5 or more it takes none.
        float over = event.getDistance() - 3.0f; // only the damaging part
        if (boots.isEmpty() || over <= 0) return;
        // Partial blocks round up, so a 0.5 overshoot costs 1.
        int cost = (int) Math.ceil(over);
        int paid = Math.min(cost, charge(boots));
        if (paid <= 0) return; // no charge: full fall damage
        spend(boots, paid);
        event.setDamageMultiplier(event.getDamageMultiplier() * (1 - (float) paid / cost));
    }

    // --- leggings: movement rolls ---

    @SubscribeEvent
    static void onAttributes(ItemAttributeModifierEvent event) {
        if (!(event.getItemStack().getItem() instanceof ResonantArmorItem armor)
                || armor.getType() != ArmorItem.Type.LEGGINGS) return;
        // Added to every leggings stack, but only active in the legs slot.
        roll(event, "distance", 1.5);
        roll(event, "count", 1.0);
    }

    /** Adds a modifier to a combat_roll attribute, if that attribute is registered. */
    private static void roll(ItemAttributeModifierEvent event, String name, double amount) {
        // If the combat_roll attributes aren't registered, nothing is added. Each attribute keeps
        // one fixed modifier id.
        BuiltInRegistries.ATTRIBUTE.getHolder(ResourceLocation.fromNamespaceAndPath("combat_roll", name))
                .ifPresent(attr -> event.addModifier(attr, new AttributeModifier(
                        ResourceLocation.fromNamespaceAndPath("elysiumcore", "resonant_roll_" + name),
                        amount, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.LEGS));
    }
}
