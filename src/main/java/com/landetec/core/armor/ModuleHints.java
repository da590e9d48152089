package com.landetec.core.armor;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Contextual module hints: each tutorial hint fires at most once per player via a
 *  persistent flag. */
public final class ModuleHints {

    private static final String TAG = "elysiumcore_module_hints";

    private ModuleHints() {}

    /** Roman numeral for 0–5 (clamped); 0 gives an empty string. */
    public static String roman(int n) {
        // Out-of-range values are clamped first: 7 gives V, -2 gives the empty string.
        return new String[] { "", "I", "II", "III", "IV", "V" }[Math.max(0, Math.min(5, n))];
    }

    /** Send hint {@code key[:arg]} once for this player; returns whether it was sent now. */
    private static boolean once(ServerPlayer player, String key, String arg) {
        CompoundTag root = player.getPersistentData();
        // getCompound gives a new empty tag when none is stored, so it is put back after the flag
        // is set.
        CompoundTag seen = root.getCompound(TAG);
        // An argument keeps a separate flag per value, so the use hint fires once per module id.
        String id = arg.isEmpty() ? key : key + ":" + arg;
        if (seen.getBoolean(id)) return false;
        seen.putBoolean(id, true);
        root.put(TAG, seen);
        ModuleNet.hint(player, key, arg);
        return true;
    }

    /** Hints a socket once one is carried, then a module once one is carried, at most one
     *  per call; ends the tutorial once a worn piece has a module fitted. */
    static void check(ServerPlayer player) {
        // Only reads flags; once() records them.
        CompoundTag seen = player.getPersistentData().getCompound(TAG);
        if (seen.getBoolean("worn")) return;              // nothing left to teach
        boolean socket = seen.getBoolean("socket");
        boolean module = seen.getBoolean("module");
        for (ItemStack s : player.getInventory().items) {
            // Whichever unseen hint's item comes first in the inventory fires, and the call ends
            // there.
            if (!socket && s.getItem() instanceof ModuleSocketItem) {
                if (once(player, "socket", "")) return;
            }
            if (!module && s.getItem() instanceof ArmorModuleItem) {
                if (once(player, "module", "")) return;
            }
        }
        // A worn piece with at least one module fitted.
        for (EquipmentSlot slot : ArmorSlots.PIECES) {
            if (!ArmorSlots.data(player.getItemBySlot(slot)).modules().isEmpty()) {
                // Records the worn flag, which makes every later call return at once.
                once(player, "worn", "");
                return;
            }
        }
    }

    /** A module was fitted; a non-passive module also gets a hint on how to use it. */
    static void inserted(ServerPlayer player, ArmorModule m) {
        once(player, "inserted", "");
        // Passive modules get no usage hint.
        if (m.use != ArmorModule.Use.PASSIVE) once(player, "use", m.id);
    }

    /** A piece was discharged: sends an "empty" hint for that piece, at most once a minute per player. */
    static void discharged(Player player, ItemStack stack) {
        if (!(player instanceof ServerPlayer sp)) return;
        long now = sp.serverLevel().getGameTime();
        Long last = LAST_EMPTY.get(sp.getUUID());
        // At 20 ticks a second, 1200 ticks is one minute.
        if (last != null && now - last < 20L * 60) return;
        LAST_EMPTY.put(sp.getUUID(), now);
        var slot = com.landetec.core.armor.ArmorSlots.piece(stack);
        // A stack with no armor piece is reported as the chest.
        ModuleNet.hint(sp, "empty", slot == null ? "chest" : slot.getName());
    }

    /**
     * Kept only in memory, so every player's cooldown starts over after a restart.
     */
    private static final Map<UUID, Long> LAST_EMPTY = new HashMap<>();
}
