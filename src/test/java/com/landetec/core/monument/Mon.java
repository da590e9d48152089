package com.landetec.core.monument;

import java.util.List;

import com.landetec.core.watcher.Watchers;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Test steps shared by the monument tests: the player's actions as the game and the client screen make them. */
final class Mon {
    private Mon() {
    }

    static InteractionResult use(ServerPlayer p, BlockPos pos) {
        return p.gameMode.useItemOn(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /** The player, two blocks south of floor, sets a monument from its item onto an obsidian block there; it stands above. */
    static BlockPos place(ServerPlayer p, BlockPos floor) {
        p.moveTo(floor.getX() + 0.5, floor.getY() + 1, floor.getZ() + 2.5);
        p.level().setBlockAndUpdate(floor, Blocks.OBSIDIAN.defaultBlockState());
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Monuments.MONUMENT_ITEM.get()));
        use(p, floor);
        return floor.above();
    }

    /** The client's player (GameTestServer.joinClient) opens the monument at pos and sends a GUI action, as MonumentScreen does. */
    static void act(ServerPlayer p, BlockPos pos, String name, int value, String text) {
        if (!(p.containerMenu instanceof MonumentMenu m && m.pos.equals(pos))) use(p, pos);
        MonumentNet.act(pos, name, value, text);
    }

    static void cmd(GameTestServer server, ServerPlayer p, String command) {
        server.getPlayerList().op(p.getGameProfile());
        server.getCommands().performPrefixedCommand(p.createCommandSourceStack(), command);
    }

    static boolean told(List<Component> lines, String key, Object... args) {
        String text = Component.translatable(key, args).getString();
        return lines.stream().anyMatch(c -> c.getString().equals(text));
    }

    /** The stand-in world holds the age-1 lair template: a 7x3x7 obsidian-floored room around a tower heart, taken from the world. */
    static void lairTemplate(GameTestServer server) {
        ServerLevel level = server.overworld();
        BlockPos corner = new BlockPos(1000, 64, 1000);
        for (int x = 0; x < 7; x++) for (int z = 0; z < 7; z++) level.setBlockAndUpdate(corner.offset(x, 0, z), Blocks.OBSIDIAN.defaultBlockState());
        level.setBlockAndUpdate(corner.offset(3, 1, 3), Watchers.TOWER_HEART.get().defaultBlockState());
        server.getStructureManager().getOrCreate(Watchers.lairTemplate(1)).fillFromWorld(level, corner, new Vec3i(7, 3, 7), false, Blocks.STRUCTURE_VOID);
    }
}
