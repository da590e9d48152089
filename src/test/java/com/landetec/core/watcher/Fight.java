package com.landetec.core.watcher;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/** A test arena: a started server, a floor around a heart and a survival fighter; each arena stands apart from the last. */
final class Fight {
    private static int arenas;
    final BlockPos heart = new BlockPos(300 + 100 * arenas++, 64, 300);
    final GameTestServer server = GameTestServer.create();
    final ServerLevel level = server.overworld();
    final ServerPlayer player = server.join("Fighter");

    Fight(int floor, Supplier<? extends Block> block) {
        for (int x = -floor; x <= floor; x++) {
            for (int z = -floor; z <= floor; z++) level.setBlockAndUpdate(heart.offset(x, -1, z), block.get().defaultBlockState());
        }
    }

    /** The fighter stands dx, dz from the heart. */
    Fight at(double dx, double dz) {
        player.moveTo(heart.getX() + 0.5 + dx, heart.getY(), heart.getZ() + 0.5 + dz);
        return this;
    }

    /** One tick with the fighter healed before it. */
    void tick() {
        player.setHealth(player.getMaxHealth());
        server.tickServer();
    }

    /**
     * The level's chunk storage holds a lair its generator made: the structure's start saved in the chunk at from,
     * its box reaching to, and a reference in each chunk the box covers. The chunks must not be loaded yet.
     */
    static BoundingBox lair(ServerLevel level, String structure, BlockPos from, BlockPos to) {
        BoundingBox box = BoundingBox.fromCorners(from, to);
        ChunkPos origin = new ChunkPos(from);
        CompoundTag piece = new CompoundTag();
        piece.putIntArray("BB", new int[] {box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ()});
        ListTag pieces = new ListTag();
        pieces.add(piece);
        CompoundTag start = new CompoundTag();
        start.putString("id", structure);
        start.putInt("ChunkX", origin.x);
        start.putInt("ChunkZ", origin.z);
        start.put("Children", pieces);
        for (int x = box.minX() >> 4; x <= box.maxX() >> 4; x++) {
            for (int z = box.minZ() >> 4; z <= box.maxZ() >> 4; z++) {
                CompoundTag refs = new CompoundTag(), structures = new CompoundTag(), chunk = new CompoundTag();
                refs.putLongArray(structure, new long[] {origin.toLong()});
                structures.put("References", refs);
                if (x == origin.x && z == origin.z) {
                    CompoundTag starts = new CompoundTag();
                    starts.put(structure, start);
                    structures.put("starts", starts);
                }
                chunk.put("structures", structures);
                level.getChunkSource().chunkMap.write(new ChunkPos(x, z), chunk);
            }
        }
        return box;
    }

    static boolean told(List<Component> lines, String key, Object... args) {
        String text = Component.translatable(key, args).getString();
        return lines.stream().anyMatch(c -> c.getString().equals(text));
    }

    /** Pitches of the sounds the fighter was sent since the last call, by sound. */
    java.util.Map<SoundEvent, List<Float>> heard() {
        java.util.Map<SoundEvent, List<Float>> out = new java.util.HashMap<>();
        for (var packet : player.connection.sent) {
            if (packet instanceof ClientboundSoundPacket s) out.computeIfAbsent(s.sound(), k -> new java.util.ArrayList<>()).add(s.pitch());
        }
        player.connection.sent.clear();
        return out;
    }
}
