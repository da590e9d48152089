// Stand-in for Minecraft's Options: the client settings and the key mappings, vanilla keys at their default keys.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

/**
 * Only a few settings and five key mappings are held, read from no options file, unlike the game's
 * Options, which loads its settings from options.txt and holds every vanilla key.
 */
public class Options {
    public boolean pauseOnLostFocus = true;
    public boolean hideGui;
    private final OptionInstance<Double> gamma = new OptionInstance<>(0.5);
    private final OptionInstance<Double> notificationDisplayTime = new OptionInstance<>(1.0);
    public final KeyMapping keyUp = key("key.forward", InputConstants.Type.KEYSYM, InputConstants.KEY_W, "key.categories.movement");
    public final KeyMapping keyJump = key("key.jump", InputConstants.Type.KEYSYM, InputConstants.KEY_SPACE, "key.categories.movement");
    public final KeyMapping keyShift = key("key.sneak", InputConstants.Type.KEYSYM, InputConstants.KEY_LSHIFT, "key.categories.movement");
    public final KeyMapping keyAttack = key("key.attack", InputConstants.Type.MOUSE, InputConstants.MOUSE_BUTTON_LEFT, "key.categories.gameplay");
    public final KeyMapping keyInventory = key("key.inventory", InputConstants.Type.KEYSYM, InputConstants.KEY_E, "key.categories.inventory");
    /** Every key mapping of the controls screen: the vanilla ones and those mods register. */
    public final List<KeyMapping> keyMappings = new ArrayList<>(List.of(keyUp, keyJump, keyShift, keyAttack, keyInventory));

    private static KeyMapping key(String name, InputConstants.Type type, int code, String category) {
        return new KeyMapping(name, type, code, category);
    }

    public OptionInstance<Double> gamma() {
        return gamma;
    }

    public OptionInstance<Double> notificationDisplayTime() {
        return notificationDisplayTime;
    }
}
