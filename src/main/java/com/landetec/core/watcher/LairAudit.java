/*
 * Runs a developer audit of this mod's generated structures, spread over server ticks so that no
 * single tick does all the searching. `start` resets the shared state (`STEPS`, `REPORT`,
 * `SUMMARY`, `stopWhenDone`) and queues, for each structure in the `elysiumcore` namespace, one
 * search step per origin, followed by `finish`. `onTick` then runs one queued step per server
 * tick. Each step that finds a new instance calls `inspect`, which logs a line with block
 * mismatches, terrain and overlap figures and adds them to that structure's `SUMMARY` counters.
 * `finish` prints the summary table and can halt the server, and `log` rewrites the report file
 * after every line.
 */
package com.landetec.core.watcher;

import com.landetec.core.ElysiumCore;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.datafixers.util.Either;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.annotation.Nullable;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pools.SinglePoolElement;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Developer auditor for the mod's structures: on
 * {@code /elysiumcore lairaudit [n] [stop]} it finds up to {@code n} instances
 * (default 4) of every structure in this mod's namespace and compares each
 * template piece, block by block, against what is actually in the world. The
 * report goes to the log and to {@code lair-audit.txt}; with {@code stop} the
 * server halts when the audit is done.
 *
 * <p>Reported per instance:
 * <ul>
 * <li>{@code fluid} - the world holds fluid where the template has none.
 * <li>{@code flora} - leaves, logs, bushes, vines or tree-replaceable blocks
 *     stand where the template wants something else.
 * <li>{@code snow} - snow, ice or powder snow stands in the template's place.
 * <li>{@code blocked} - the template wants air, the world has a block.
 * <li>{@code missing} - template solid, world air.
 * <li>{@code replaced} - a different block than the template's.
 * <li>{@code floating} - a bottom-layer template block over air or fluid.
 * <li>{@code ground} - lowest and highest floor in a 4-block rim around the box.
 * <li>{@code wet} - share of rim columns with fluid at the surface.
 * <li>{@code yielded} - other structures whose pieces overlap the box.
 * </ul>
 */
@EventBusSubscriber(modid = "elysiumcore")
public final class LairAudit {

    /** Search radius, in chunks, around each origin. */
    private static final int SEARCH_CHUNKS = 100;

    /** Spacing, in blocks, between the search origins. */
    private static final int ORIGIN_STEP = 4000;

    /**
     * Pending work; `onTick` takes one step from the front per tick, and `start` always puts
     * `finish` last.
     */
    private static final Deque<Runnable> STEPS = new ArrayDeque<>();
    /**
     * Every line logged in this audit, kept so that `log` can rewrite the whole file each time.
     */
    private static final List<String> REPORT = new ArrayList<>();
    /**
     * Per-structure counters, keyed by the structure's path: index 0 is the number of instances
     * found, and 1 to 9 count instances over each summary threshold, in the order `finish` prints
     * them.
     */
    private static final Map<String, int[]> SUMMARY = new LinkedHashMap<>();
    /**
     * Set by `start` and read by `finish`; a later `start` overwrites it.
     */
    private static boolean stopWhenDone;

    private LairAudit() {}

    @SubscribeEvent
    static void onCommands(RegisterCommandsEvent event) {
        // Needs permission level 2. `per` is limited to 1..32 and defaults to 4, and `stop` can
        // only follow an explicit `per`.
        event.getDispatcher().register(Commands.literal("elysiumcore")
                .requires(s -> s.hasPermission(2))
                .then(Commands.literal("lairaudit")
                        .executes(ctx -> start(ctx.getSource().getServer(), 4, false))
                        .then(Commands.argument("per", IntegerArgumentType.integer(1, 32))
                                .executes(ctx -> start(ctx.getSource().getServer(),
                                        IntegerArgumentType.getInteger(ctx, "per"), false))
                                .then(Commands.literal("stop")
                                        .executes(ctx -> start(ctx.getSource().getServer(),
                                                IntegerArgumentType.getInteger(ctx, "per"), true))))));
    }

    /**
     * Running this again while an audit is in progress discards that audit's queue and results.
     * The return value, the number of structure types queued, becomes the command's result.
     */
    private static int start(MinecraftServer server, int per, boolean stop) {
        STEPS.clear();
        REPORT.clear();
        SUMMARY.clear();
        stopWhenDone = stop;
        int targets = 0;
        for (ServerLevel level : server.getAllLevels()) {
            Set<Holder<Structure>> ours = new HashSet<>();
            // Structures are gathered from every structure set the level's generator could place,
            // and the `Set` removes any structure listed in more than one set.
            for (Holder<StructureSet> set : level.getChunkSource().getGeneratorState()
                    .possibleStructureSets()) {
                for (StructureSet.StructureSelectionEntry e : set.value().structures()) {
                    if (e.structure().unwrapKey()
                            .map(k -> k.location().getNamespace().equals("elysiumcore"))
                            .orElse(false)) {
                        ours.add(e.structure());
                    }
                }
            }
            for (Holder<Structure> s : ours) {
                targets++;
                queue(level.dimension(), s, per);
            }
        }
        // Queued after every search step, so the summary prints only once all searches have run.
        STEPS.add(LairAudit::finish);
        log("[lairaudit] auditing " + targets + " structure(s), up to " + per + " each");
        return targets;
    }

    /**
     * Queues the search for one structure type: one step per search origin,
     * and the steps run one per server tick.
     */
    private static void queue(ResourceKey<Level> dim, Holder<Structure> structure, int per) {
        // `orElseThrow` assumes a registered structure; `start` only passes holders whose key it
        // has already unwrapped.
        String name = structure.unwrapKey().orElseThrow().location().getPath();
        SUMMARY.put(name, new int[10]);
        // Chunk positions of the instances already found for this structure, shared by all of its
        // origin steps.
        Set<Long> seen = new HashSet<>();
        // The 17 origins are a 5×5 grid around 0,0 without its eight non-axis edge cells, scaled
        // by `ORIGIN_STEP`: offset {2,-2} searches from block 8000,64,-8000.
        int[][] origins = {{0, 0}, {1, 0}, {0, 1}, {-1, 0}, {0, -1},
                {1, 1}, {-1, 1}, {1, -1}, {-1, -1},
                {2, 0}, {0, 2}, {-2, 0}, {0, -2},
                {2, 2}, {-2, -2}, {2, -2}, {-2, 2}};
        for (int[] offset : origins) {
            STEPS.add(() -> {
                int[] sum = SUMMARY.get(name);
                // Once `per` instances are found, the remaining steps for this structure return at
                // once, though each still takes up a tick.
                if (sum[0] >= per) {
                    return;
                }
                MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
                ServerLevel level = server.getLevel(dim);
                BlockPos origin = new BlockPos(offset[0] * ORIGIN_STEP, 64, offset[1] * ORIGIN_STEP);
                // Nearest search of `SEARCH_CHUNKS` chunks around the origin; the final false
                // means chunks that were already generated are not skipped.
                var found = level.getChunkSource().getGenerator().findNearestMapStructure(level,
                        HolderSet.direct(structure), origin, SEARCH_CHUNKS, false);
                // A previous origin may have found this very instance.
                if (found == null || !seen.add(ChunkPos.asLong(found.getFirst()))) {
                    return;
                }
                sum[0]++;
                inspect(level, structure, name, found.getFirst(), sum);
            });
        }
    }

    private static void inspect(ServerLevel level, Holder<Structure> structure, String name,
            BlockPos at, int[] sum) {
        // The found position is turned into a chunk position, and that chunk's start for this
        // structure is what the audit inspects.
        StructureStart start = level.getChunk(at.getX() >> 4, at.getZ() >> 4)
                .getStartForStructure(structure.value());
        if (start == null || !start.isValid()) {
            log("[lairaudit] " + name + " @" + at.toShortString() + ": no start");
            return;
        }
        BoundingBox box = start.getBoundingBox();

        // Load the footprint plus a one-chunk margin before reading blocks.
        for (int cx = (box.minX() >> 4) - 1; cx <= (box.maxX() >> 4) + 1; cx++) {
            for (int cz = (box.minZ() >> 4) - 1; cz <= (box.maxZ() >> 4) + 1; cz++) {
                // Reading the chunks here makes the block, heightmap and structure lookups below
                // act on loaded chunks, including the rim that extends past the box.
                level.getChunk(cx, cz);
            }
        }

        // Template state versus rotated world state, plus where the template's
        // bottom layer sits on air or fluid.
        int[] counts = new int[7]; // see KINDS
        // Up to four example positions per kind, in the order the kinds first appear.
        Map<Integer, List<String>> samples = new LinkedHashMap<>();
        for (StructurePiece piece : start.getPieces()) {
            // Only pieces that come from single jigsaw pool elements are compared; other piece
            // types are not checked.
            if (!(piece instanceof PoolElementStructurePiece pe)
                    || !(pe.getElement() instanceof SinglePoolElement se)) {
                continue;
            }
            StructureTemplate template = template(level, se);
            if (template == null) {
                continue;
            }
            // Only the piece's rotation is applied, and the result is offset from the piece's
            // position to get world coordinates.
            StructurePlaceSettings settings = new StructurePlaceSettings()
                    .setRotation(pe.getRotation());
            for (StructureTemplate.StructureBlockInfo info : blocks(template)) {
                BlockState tpl = info.state();
                // Structure void and jigsaw blocks are placement markers and do not say what the
                // world should hold.
                if (tpl.is(Blocks.STRUCTURE_VOID) || tpl.is(Blocks.JIGSAW)) {
                    continue;
                }
                BlockPos wp = pe.getPosition()
                        .offset(StructureTemplate.calculateRelativePosition(settings, info.pos()));
                BlockState worldState = level.getBlockState(wp);
                // Floating is checked before the block comparison, so a bottom-layer block is
                // counted even when the world matches the template at that spot.
                if (info.pos().getY() == 0 && !tpl.isAir()) {
                    BlockState below = level.getBlockState(wp.below());
                    if (below.isAir() || !below.getFluidState().isEmpty()) {
                        note(counts, samples, 6, wp, tpl, below);
                    }
                }
                // Only the block type is compared, so differences in properties such as facing or
                // waterlogging are not counted.
                if (worldState.getBlock() == tpl.getBlock()) {
                    continue;
                }
                final int kind;
                // The branch order decides the kind: world water where the template wants stone
                // counts as fluid, not missing, and leaves where the template wants air count as
                // flora, not blocked.
                if (!worldState.getFluidState().isEmpty() && tpl.getFluidState().isEmpty()) {
                    kind = 0; // fluid
                } else if (worldState.is(BlockTags.LEAVES) || worldState.is(BlockTags.LOGS)
                        || worldState.getBlock() instanceof BushBlock
                        || worldState.getBlock() instanceof VineBlock
                        || worldState.is(BlockTags.REPLACEABLE_BY_TREES)) {
                    kind = 1; // flora
                } else if (worldState.is(Blocks.SNOW) || worldState.is(Blocks.ICE)
                        || worldState.is(Blocks.POWDER_SNOW)) {
                    kind = 2; // snow
                } else if (tpl.isAir()) {
                    kind = 3; // blocked
                } else if (worldState.isAir()) {
                    kind = 4; // missing
                } else {
                    kind = 5; // replaced
                }
                note(counts, samples, kind, wp, tpl, worldState);
            }
        }

        // Ground spread: lowest and highest floor in a 4-block rim around the
        // box, and how many rim columns have fluid at the surface.
        int lo = Integer.MAX_VALUE;
        int hi = Integer.MIN_VALUE;
        int wet = 0;
        int ring = 0;
        // Rim width: a box 10 wide in x and z gives an 18×18 area, and taking away the 100 inner
        // columns leaves 224 rim columns.
        final int skirt = 4;
        for (int x = box.minX() - skirt; x <= box.maxX() + skirt; x++) {
            for (int z = box.minZ() - skirt; z <= box.maxZ() + skirt; z++) {
                if (x < box.minX() || x > box.maxX() || z < box.minZ() || z > box.maxZ()) {
                    int top = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
                    int floor = level.getHeight(Heightmap.Types.OCEAN_FLOOR, x, z);
                    lo = Math.min(lo, floor);
                    hi = Math.max(hi, floor);
                    ring++;
                    // The block just below the surface height tells whether the column's top is
                    // fluid, such as water over an ocean floor.
                    if (!level.getFluidState(new BlockPos(x, top - 1, z)).isEmpty()) {
                        wet++;
                    }
                }
            }
        }

        // Other structures whose pieces intersect this box.
        Set<String> overlaps = new TreeSet<>();
        // Other starts are looked up in each chunk the box covers, and the filter leaves out this
        // structure's own type.
        for (int cx = box.minX() >> 4; cx <= box.maxX() >> 4; cx++) {
            for (int cz = box.minZ() >> 4; cz <= box.maxZ() >> 4; cz++) {
                for (StructureStart other : level.structureManager()
                        .startsForStructure(new ChunkPos(cx, cz), s -> s != structure.value())) {
                    for (StructurePiece p : other.getPieces()) {
                        if (p.getBoundingBox().intersects(box)) {
                            level.registryAccess().registryOrThrow(Registries.STRUCTURE)
                                    .getResourceKey(other.getStructure())
                                    .ifPresent(k -> overlaps.add(k.location().toString()));
                            // One intersecting piece is enough to name that start, so the rest of
                            // its pieces are not checked. The `TreeSet` keeps names unique and
                            // sorted.
                            break;
                        }
                    }
                }
            }
        }

        String biome = level.getBiome(box.getCenter()).unwrapKey()
                .map(k -> k.location().getPath()).orElse("?");
        // Wet is a rounded-down percentage: 45 wet columns out of 224 print as 20%.
        StringBuilder line = new StringBuilder(String.format(
                "[lairaudit] %s @%d,%d,%d (%s): fluid=%d flora=%d snow=%d blocked=%d missing=%d replaced=%d floating=%d | ground %d..%d (box y %d) wet %d%%",
                name, box.getCenter().getX(), box.minY(), box.getCenter().getZ(), biome,
                counts[0], counts[1], counts[2], counts[3], counts[4], counts[5], counts[6],
                lo, hi, box.minY(), ring == 0 ? 0 : wet * 100 / ring));
        if (!overlaps.isEmpty()) {
            line.append(" | yielded ").append(overlaps);
        }
        log(line.toString());
        samples.forEach((k, list) -> log("    " + KINDS[k] + ": " + String.join("; ", list)));
        // Tally this instance into the summary for every threshold it exceeds.
        if (counts[0] > 0) {
            sum[1]++;
        }
        if (counts[1] > 0) {
            sum[2]++;
        }
        // Fluid and flora count from any single block, while blocked, missing, replaced and
        // floating count only above 20.
        if (counts[3] > 20) {
            sum[3]++;
        }
        if (counts[4] > 20) {
            sum[4]++;
        }
        if (counts[5] > 20) {
            sum[5]++;
        }
        if (counts[6] > 20) {
            sum[6]++;
        }
        // Slope: rim floor heights more than 8 blocks apart.
        if (hi - lo > 8) {
            sum[7]++;
        }
        // Integer tenth of the rim: with 224 columns the threshold is 22, so 23 or more wet
        // columns count.
        if (wet > ring / 10) {
            sum[8]++;
        }
        if (!overlaps.isEmpty()) {
            sum[9]++;
        }
    }

    /**
     * Labels for the indexes of `counts` and `samples` in `inspect`.
     */
    private static final String[] KINDS = {"fluid", "flora", "snow", "blocked", "missing", "replaced", "floating"};

    /**
     * Counts every case but keeps at most four sample strings per kind, in the form `pos
     * template->world`.
     */
    private static void note(int[] counts, Map<Integer, List<String>> samples,
            int kind, BlockPos p, BlockState tpl, BlockState w) {
        counts[kind]++;
        List<String> list = samples.computeIfAbsent(kind, k -> new ArrayList<>());
        if (list.size() < 4) {
            list.add(p.toShortString() + " " + key(tpl) + "->" + key(w));
        }
    }

    private static String key(BlockState s) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(s.getBlock());
        // Vanilla blocks drop the `minecraft:` prefix to keep the sample lines short.
        return id.getNamespace().equals("minecraft") ? id.getPath() : id.toString();
    }

    private static void finish() {
        // Summary columns 1 to 9 follow the `sum` indexes filled in at the end of `inspect`.
        log("[lairaudit] summary (instances with: fluid / flora / blocked>20 / missing>20 / replaced>20 / floating>20 / slope>8 / wet>10% / others yielded):");
        SUMMARY.forEach((name, s) -> log(String.format(
                "[lairaudit]   %-16s n=%d  fluid %d  flora %d  blocked %d  missing %d  replaced %d  floating %d  slope %d  wet %d  yielded %d",
                name, s[0], s[1], s[2], s[3], s[4], s[5], s[6], s[7], s[8], s[9])));
        log("[lairaudit] done");
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (stopWhenDone) {
            // Only with `stop`; the whole report has already been logged and written out by this
            // point.
            server.halt(false);
        }
    }

    private static void log(String s) {
        REPORT.add(s);
        ElysiumCore.LOGGER.info(s);
        try {
            // The whole report is rewritten on every call, so the file is complete up to the
            // latest line. Failures to write are ignored, and the line still reaches the server
            // log.
            Files.write(ServerLifecycleHooks.getCurrentServer().getServerDirectory()
                    .resolve("lair-audit.txt"), REPORT);
        } catch (IOException | RuntimeException ignored) {
        }
    }

    @SubscribeEvent
    static void onTick(ServerTickEvent.Post event) {
        // One step per tick; once the queue is empty, each tick returns here without doing
        // anything.
        Runnable step = STEPS.poll();
        if (step == null) {
            return;
        }
        try {
            step.run();
        } catch (RuntimeException e) {
            log("[lairaudit] step failed: " + e);
        }
    }

    // -- private-field access ---------------------------------------------

    @Nullable
    private static StructureTemplate template(ServerLevel level, SinglePoolElement element) {
        try {
            // Reads the element's private `template` field: a left value is a template id, loaded
            // through the level's structure manager, and a right value is used as it is. If the
            // field cannot be read, the method returns null and the piece is skipped.
            Field field = SinglePoolElement.class.getDeclaredField("template");
            field.setAccessible(true);
            Either<ResourceLocation, StructureTemplate> either =
                    (Either<ResourceLocation, StructureTemplate>) field.get(element);
            return either.map(level.getStructureManager()::getOrCreate, x -> x);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static List<StructureTemplate.StructureBlockInfo> blocks(StructureTemplate template) {
        try {
            // Only the first palette is read, from the private `palettes` field; a template with
            // no palettes, or a field that cannot be read, gives an empty list, and then nothing
            // is compared.
            Field field = StructureTemplate.class.getDeclaredField("palettes");
            field.setAccessible(true);
            List<StructureTemplate.Palette> palettes =
                    (List<StructureTemplate.Palette>) field.get(template);
            return palettes.isEmpty() ? List.of() : palettes.get(0).blocks();
        } catch (ReflectiveOperationException e) {
            return List.of();
        }
    }
}
