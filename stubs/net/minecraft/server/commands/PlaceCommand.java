// Stand-in for Minecraft's PlaceCommand: /place structure <structure>, at the source's position (permission 2).
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public final class PlaceCommand {
    private PlaceCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Only /place structure exists, always at the source's position; Minecraft also has
        // feature, jigsaw and template and takes an optional position.
        dispatcher.register(Commands.literal("place").requires(s -> s.hasPermission(2))
                .then(Commands.literal("structure").then(Commands.argument("structure", ResourceLocationArgument.id())
                        .executes(c -> placeStructure(c.getSource(), ResourceLocationArgument.getId(c, "structure"),
                                BlockPos.containing(c.getSource().getPosition()))))));
    }

    /** Generates the structure's start in pos's chunk with the level's generator and places it chunk by chunk. */
    public static int placeStructure(CommandSourceStack source, ResourceLocation id, BlockPos pos) {
        ServerLevel level = source.getLevel();
        Structure structure = level.registryAccess().registryOrThrow(Registries.STRUCTURE).get(id);
        // An unknown id or an invalid start sends a failure and returns 0 here, where Minecraft
        // throws a command error.
        if (structure == null) {
            source.sendFailure(Component.translatable("commands.place.structure.invalid", id.toString()));
            return 0;
        }
        ChunkGenerator generator = level.getChunkSource().getGenerator();
        StructureStart start = structure.generate(level.registryAccess(), generator, generator.getBiomeSource(),
                level.getChunkSource().randomState(), level.getStructureManager(), level.getSeed(), new ChunkPos(pos), 0, level, b -> true);
        if (!start.isValid()) {
            source.sendFailure(Component.translatable("commands.place.structure.failed"));
            return 0;
        }
        BoundingBox box = start.getBoundingBox();
        for (int x = box.minX() >> 4; x <= box.maxX() >> 4; x++) {
            for (int z = box.minZ() >> 4; z <= box.maxZ() >> 4; z++) {
                start.placeInChunk(level, level.structureManager(), generator, level.getRandom(), new BoundingBox(x << 4,
                        level.getMinBuildHeight(), z << 4, (x << 4) + 15, level.getMaxBuildHeight() - 1, (z << 4) + 15), new ChunkPos(x, z));
            }
        }
        source.sendSuccess(() -> Component.translatable("commands.place.structure.success", id.toString(), pos.getX(), pos.getY(), pos.getZ()), true);
        return 1;
    }
}
