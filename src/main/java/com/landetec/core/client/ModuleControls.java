package com.landetec.core.client;

import com.landetec.core.armor.ArmorModule;
import com.landetec.core.armor.ArmorSlots;
import com.landetec.core.armor.ModuleNet;

import java.util.EnumMap;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyModifier;
import net.neoforged.neoforge.common.Tags;

/**
 * Client controls of the armour modules: the Shift+M panel key, and the gesture of each active
 * module. A gesture asks the server to use the module through {@link ModuleNet#use}; the server
 * pays for it, and the client moves its own player, as it does for every movement.
 */
@EventBusSubscriber(modid = "elysiumcore", value = Dist.CLIENT)
public final class ModuleControls {

    /** Opens the module panel. Shift is part of the binding, so M alone stays free. */
    static final KeyMapping PANEL = new KeyMapping("key.elysiumcore.module_panel", KeyConflictContext.IN_GAME,
            KeyModifier.SHIFT, InputConstants.Type.KEYSYM, InputConstants.KEY_M, "key.categories.elysiumcore");

    /** Two presses this many ticks apart or closer make a double tap, like vanilla's sprint tap. */
    private static final int DOUBLE_TAP = 7;
    /** Ticks of sneaking that charge the catapult; letting go after that launches it. */
    private static final int CATAPULT_CHARGE = 20;
    /** The ore scanner looks this many blocks out from the player in every direction. */
    private static final int SCAN_RADIUS = 8;

    /**
     * Client ticks since start. Taps and cooldowns are measured in these, so they keep counting
     * while the game has no world.
     */
    private static long ticks;
    /** Tick until which the server said each module is cooling down. */
    private static final Map<ArmorModule, Long> COOLDOWN = new EnumMap<>(ArmorModule.class);
    private static boolean wasForward, wasSneak, wasAttack;
    /** -100 stands for "long ago", so the first press is never the second half of a tap. */
    private static long lastForward = -100, lastSneak = -100;
    /** How long jump has been held, how long held while falling, and how long sneak has been held. */
    private static int jumpHeld, glideHeld, crouchHeld;

    private ModuleControls() {}

    public static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(PANEL);
        // The hooks are set here, so the server's hint and cooldown packets reach client code only
        // on a client.
        ModuleNet.showHint = ModuleToast::show;
        ModuleNet.showCooldown = ModuleControls::showCooldown;
    }

    /** The panel key's name as the player has it bound, for the hints that mention it. */
    static Component panelKey() {
        return PANEL.getTranslatedKeyMessage();
    }

    /**
     * Keeps the cooldown, so a gesture during it neither sends nor moves, and shows the seconds
     * left over the hotbar. Unknown module ids are ignored.
     */
    private static void showCooldown(String module, int left, int total) {
        ArmorModule m = ArmorModule.byId(module);
        if (m == null) return;
        COOLDOWN.put(m, ticks + left);
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null) player.displayClientMessage(Component.translatable("elysiumcore.module.cooldown",
                Component.translatable("item.elysiumcore." + m.itemName()),
                String.format("%.1f", left / 20f)), true);
    }

    @SubscribeEvent
    static void onClientTick(ClientTickEvent.Post event) {
        ticks++;
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) return;
        while (PANEL.consumeClick()) {
            if (mc.screen == null) mc.setScreen(new ModulePanelScreen());
        }

        // Keys held under an open screen are not gestures.
        boolean free = mc.screen == null;
        boolean forward = free && mc.options.keyUp.isDown();
        boolean sneak = free && mc.options.keyShift.isDown();
        boolean jump = free && mc.options.keyJump.isDown();
        boolean attack = free && mc.options.keyAttack.isDown();
        boolean falling = !player.onGround() && player.getDeltaMovement().y < 0;

        // A tap is the press edge; the second within DOUBLE_TAP ticks makes the double tap.
        boolean forwardTwice = forward && !wasForward && ticks - lastForward <= DOUBLE_TAP;
        if (forward && !wasForward) lastForward = ticks;
        boolean sneakTwice = sneak && !wasSneak && ticks - lastSneak <= DOUBLE_TAP;
        if (sneak && !wasSneak) lastSneak = ticks;
        boolean crouchAttack = sneak && attack && !wasAttack;
        // Letting go of sneak by opening a screen is no release.
        boolean crouchReleased = free && !sneak && wasSneak && crouchHeld >= CATAPULT_CHARGE;
        wasForward = forward;
        wasSneak = sneak;
        wasAttack = attack;
        jumpHeld = jump ? jumpHeld + 1 : 0;
        glideHeld = jump && falling ? glideHeld + 1 : 0;
        crouchHeld = sneak ? crouchHeld + 1 : 0;

        for (ArmorModule m : ArmorModule.values()) {
            if (m.use == ArmorModule.Use.PASSIVE || !ArmorSlots.works(player, m)) continue;
            if (COOLDOWN.getOrDefault(m, 0L) > ticks) continue;
            // Held gestures are sent once per cost unit while held, starting on the first tick:
            // the jetpack every half second, the glider every two seconds.
            boolean send = switch (m.use) {
                case DOUBLE_TAP -> forwardTwice;
                case HOLD_JUMP -> jumpHeld > 0 && (jumpHeld - 1) % period(m) == 0;
                case HOLD_JUMP_FALLING -> glideHeld > 0 && (glideHeld - 1) % period(m) == 0;
                case CROUCH_HOLD -> crouchReleased;
                case CROUCH_ATTACK -> crouchAttack;
                case DOUBLE_SNEAK -> sneakTwice;
                default -> false;
            };
            if (send) ModuleNet.use(m);
            show(mc, player, m, send, jumpHeld > 0, glideHeld > 0);
        }
    }

    /** Ticks per cost unit of a held module. */
    private static int period(ArmorModule m) {
        return m.unit == ArmorModule.Unit.TWO_SECONDS ? 40 : 10;
    }

    /** What the client shows for a module: motion for the movement ones, the ores for the scanner. */
    private static void show(Minecraft mc, LocalPlayer player, ArmorModule m, boolean sent,
                             boolean jumping, boolean gliding) {
        Vec3 v = player.getDeltaMovement();
        // Facing on the ground plane: yaw 0 looks along +z, yaw 90 along -x.
        double yaw = Math.toRadians(player.getYRot());
        Vec3 ahead = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
        switch (m) {
            case STEAM_DASH -> {
                if (sent) player.setDeltaMovement(v.add(ahead.scale(1.5)).add(0, 0.1, 0));
            }
            case JETPACK -> {
                if (jumping) player.setDeltaMovement(v.x, Math.max(v.y, 0.3), v.z);
            }
            case GLIDER -> {
                if (gliding) player.setDeltaMovement(v.x, Math.max(v.y, -0.1), v.z);
            }
            case CATAPULT -> {
                if (sent) player.setDeltaMovement(ahead.scale(1.2).add(0, 1.4, 0));
            }
            case ORE_SCANNER -> {
                if (sent && mc.level != null) {
                    // A marker rises from every ore in the cube around the player.
                    BlockPos at = player.blockPosition();
                    for (BlockPos p : BlockPos.betweenClosed(at.offset(-SCAN_RADIUS, -SCAN_RADIUS, -SCAN_RADIUS),
                            at.offset(SCAN_RADIUS, SCAN_RADIUS, SCAN_RADIUS))) {
                        if (mc.level.getBlockState(p).is(Tags.Blocks.ORES)) mc.level.addParticle(ParticleTypes.END_ROD,
                                p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5, 0, 0.05, 0);
                    }
                }
            }
            default -> { }
        }
    }
}
