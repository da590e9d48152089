/*
 * Drives the module bench through its menu, opened by a player's click in the constructor, with
 * menu slots filled directly and buttons pressed through clickMenuButton. Carving turns a socket
 * into an armour slot, at a speed set on the bench entity, and module insertion and removal move a
 * module between the module slot and the armour's data. Refusals are read back from the player's
 * last action-bar message, and the order of checks decides which reason is shown. Breaking the
 * bench drops what its slots hold.
 */
package com.landetec.core.armor;

import static com.landetec.core.armor.ModuleBenchMenu.CARVE;
import static com.landetec.core.armor.ModuleBenchMenu.INSERT;
import static com.landetec.core.armor.ModuleBenchMenu.REMOVE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ModuleBenchTest {
    private final GameTestServer server = GameTestServer.create();
    private final ServerPlayer player = server.join("Smith");
    private final BlockPos pos = new BlockPos(2, -60, 0);
    private final ModuleBench.Entity bench;

    ModuleBenchTest() {
        server.overworld().setBlockAndUpdate(pos, ModArmor.BENCH.get().defaultBlockState());
        // The bench's block entity is kept so tests can set the shaft speed that drives carving.
        bench = (ModuleBench.Entity) server.overworld().getBlockEntity(pos);
        // An empty-handed click on the bench opens its menu, which every test then reaches through
        // player.containerMenu.
        player.gameMode.useItemOn(player, server.overworld(), ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    @AfterEach
    void stop() {
        server.stopServer();
    }

    private void put(int slot, ItemStack stack) {
        // Writes straight into a menu slot, bypassing the slot's placement rules, so the bench's
        // own checks are what reject bad items.
        player.containerMenu.slots.get(slot).set(stack);
    }

    private ItemStack slot(int slot) {
        return player.containerMenu.slots.get(slot).getItem();
    }

    private static ItemStack socket(int tier, int count) {
        // Tiers start at 1, while the SOCKETS array starts at 0.
        return new ItemStack(ModArmor.SOCKETS[tier - 1].get(), count);
    }

    private static ItemStack armor(Item item, int slots, ArmorModule... modules) {
        ItemStack stack = new ItemStack(item);
        ModuleData data = ModuleData.EMPTY.withSlots(slots);
        for (ArmorModule m : modules) data = data.with(m);
        ArmorSlots.set(stack, data);
        return stack;
    }

    private static ItemStack module(ArmorModule m) {
        return new ItemStack(ModArmor.MODULE_ITEMS.get(m).get());
    }

    private void tick(int n) {
        for (int i = 0; i < n; i++) server.tickServer();
    }

    /**
     * Presses the button and expects the newest action-bar message to equal the key's translated
     * text, so only the first failing reason counts.
     */
    private void assertRefused(String key, int button) {
        player.containerMenu.clickMenuButton(player, button);
        assertEquals(Component.translatable(key).getString(), player.actionBar.get(player.actionBar.size() - 1).getString());
    }

    @Test
    void carvesASocketAtTheShaftsSpeedThenFitsAndRemovesAModuleAndDropsItsContentsWhenBroken() {
        assertInstanceOf(ModuleBenchMenu.class, player.containerMenu);
        bench.setSpeed(64);
        put(ModuleBench.SOCKET, socket(1, 2));
        put(ModuleBench.ARMOR, new ItemStack(Items.IRON_CHESTPLATE));
        player.containerMenu.clickMenuButton(player, CARVE);
        tick(59);
        // Work per tick equals the speed, so 3840 work at 64 takes 60 ticks; after 59 the slot is
        // not carved yet.
        assertEquals(0, ArmorSlots.data(slot(ModuleBench.ARMOR)).slots(), "64 rpm carve 3840 work in 60 ticks");
        tick(1);
        assertEquals(1, ArmorSlots.data(slot(ModuleBench.ARMOR)).slots());
        // Carving took one of the two sockets; the other stays and is one of the stacks dropped
        // later.
        assertEquals(1, slot(ModuleBench.SOCKET).getCount(), "one socket is used");

        put(ModuleBench.MODULE, module(ArmorModule.GEAR_FIST));
        player.containerMenu.clickMenuButton(player, INSERT);
        assertEquals(List.of("gear_fist"), ArmorSlots.data(slot(ModuleBench.ARMOR)).modules());
        assertTrue(slot(ModuleBench.MODULE).isEmpty());
        // Removing puts the module item back into the empty module slot.
        player.containerMenu.clickMenuButton(player, REMOVE);
        assertEquals(List.of(), ArmorSlots.data(slot(ModuleBench.ARMOR)).modules());
        assertEquals(ModArmor.MODULE_ITEMS.get(ArmorModule.GEAR_FIST).get(), slot(ModuleBench.MODULE).getItem());

        player.gameMode.destroyBlock(pos);
        List<ItemStack> dropped = server.overworld().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1))
                .stream().map(ItemEntity::getItem).toList();
        // The remaining socket, the chestplate and the module give three stacks; only the
        // chestplate and its carved slot are checked.
        assertEquals(3, dropped.size());
        assertTrue(dropped.stream().anyMatch(s -> s.is(Items.IRON_CHESTPLATE) && ArmorSlots.data(s).slots() == 1));
    }

    @Test
    void carvingIsRefusedWithItsFirstReasonAndGoesByTheShaftsTurningEitherWay() {
        // With nothing placed, missing armour is reported before any other check.
        assertRefused("elysiumcore.bench.no_armor", CARVE);
        put(ModuleBench.ARMOR, new ItemStack(Items.DIAMOND_CHESTPLATE));
        assertRefused("elysiumcore.bench.no_socket", CARVE);
        put(ModuleBench.SOCKET, socket(2, 1));
        // A tier-2 socket is refused for an iron chestplate, while the diamond one accepts it.
        assertRefused("elysiumcore.bench.wrong_socket", CARVE);
        put(ModuleBench.ARMOR, armor(Items.IRON_CHESTPLATE, 1));
        // An iron chestplate already carved with one slot is refused as full.
        assertRefused("elysiumcore.bench.full", CARVE);
        put(ModuleBench.ARMOR, armor(Items.DIAMOND_CHESTPLATE, 1));
        // A diamond chestplate with a tier-2 socket passes every check except the age, which the
        // player lacks until the age_brass tag is added.
        assertRefused("elysiumcore.bench.need_age", CARVE);

        player.addTag("age_brass");
        player.containerMenu.clickMenuButton(player, CARVE);
        // Carving has started but the bench has not been given a speed, so 100 ticks add no slot.
        tick(100);
        assertEquals(1, ArmorSlots.data(slot(ModuleBench.ARMOR)).slots(), "a still shaft carves nothing");
        // A negative speed carves at its size, 128, so the direction of turning makes no
        // difference.
        bench.setSpeed(-128);
        tick(59);
        assertEquals(1, ArmorSlots.data(slot(ModuleBench.ARMOR)).slots());
        tick(1);
        assertEquals(2, ArmorSlots.data(slot(ModuleBench.ARMOR)).slots(), "tier 2 takes 7680 work, 60 ticks at 128 rpm");
        assertTrue(slot(ModuleBench.SOCKET).isEmpty());
    }

    @Test
    void aModuleIsRefusedWithItsFirstReason() {
        assertRefused("elysiumcore.bench.no_armor", INSERT);
        put(ModuleBench.ARMOR, new ItemStack(Items.IRON_CHESTPLATE));
        assertRefused("elysiumcore.bench.no_module", INSERT);
        put(ModuleBench.MODULE, module(ArmorModule.SPRING_JUMP));
        // The spring jump module is refused before the slots are checked, since it does not fit a
        // chestplate.
        assertRefused("elysiumcore.bench.wrong_piece", INSERT);
        put(ModuleBench.MODULE, module(ArmorModule.GEAR_FIST));
        // An uncarved iron chestplate has no slots to hold the gear fist.
        assertRefused("elysiumcore.bench.no_slots", INSERT);
        put(ModuleBench.ARMOR, armor(Items.DIAMOND_CHESTPLATE, 2, ArmorModule.GEAR_FIST));
        assertRefused("elysiumcore.bench.already", INSERT);
        put(ModuleBench.MODULE, module(ArmorModule.DISCHARGER));
        // A fresh test instance starts with no age tags, so the discharger needs an age even on a
        // diamond chestplate that has room.
        assertRefused("elysiumcore.bench.need_age", INSERT);
        put(ModuleBench.ARMOR, armor(Items.IRON_CHESTPLATE, 1, ArmorModule.GEAR_FIST));
        // The single slot is taken by the gear fist, and the refused module stays in the module
        // slot.
        assertRefused("elysiumcore.bench.no_free", INSERT);
        assertEquals(ModArmor.MODULE_ITEMS.get(ArmorModule.DISCHARGER).get(), slot(ModuleBench.MODULE).getItem());
    }
}
