// Stand-in for Minecraft's KeyMapping (with NeoForge's modifier): a named key binding, its held state and pending clicks.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.settings.IKeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyModifier;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final InputConstants.Key key;
    private final KeyModifier keyModifier;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this(name, null, KeyModifier.NONE, type, keyCode, category);
    }

    public KeyMapping(String name, @Nullable IKeyConflictContext context, KeyModifier keyModifier,
            InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.key = type.getOrCreate(keyCode);
        this.keyModifier = keyModifier;
        ALL.add(this);
    }

    /** Whether a keyboard key event is this mapping's key. */
    public boolean matches(int keyCode, int scanCode) {
        return key.getType() == InputConstants.Type.KEYSYM && key.getValue() == keyCode;
    }

    /** Held, with its modifier held too. */
    public boolean isDown() {
        return isDown && keyModifier.isActive();
    }

    /** Takes one pending click, if any. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** The key's name, with its modifier before it ("Shift + M"). */
    public Component getTranslatedKeyMessage() {
        return keyModifier == KeyModifier.NONE ? key.getDisplayName()
                : Component.literal(keyModifier.displayName + " + ").append(key.getDisplayName());
    }

    /** A press of the key clicks the mappings on it whose modifier is held. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping m : ALL) {
            if (m.key.equals(key) && m.keyModifier.isActive()) m.clickCount++;
        }
    }

    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping m : ALL) {
            if (m.key.equals(key)) m.isDown = down;
        }
    }
}
