/*
 * Wraps GameRules.register so that each call runs while holding the lock on GameRules.class, which
 * makes registrations from different threads go one at a time. The original method runs with the
 * same arguments.
 */
package com.landetec.core.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.level.GameRules;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(GameRules.class)
public abstract class GameRulesMixin {

    @WrapMethod(method = "register")
    private static <T extends GameRules.Value<T>> GameRules.Key<T> elysiumcore$synchronizedRegister(String name, GameRules.Category category, GameRules.Type<T> type, Operation<GameRules.Key<T>> original) {
        synchronized (GameRules.class) {
            return original.call(name, category, type);
        }
    }
}
