/*
 * Sells the location of boss structures for materials from the team store. buy validates the
 * index, compares the player's age from Awakening with the target's age, checks the store, then
 * resolves the dimension and the structure. It searches outward from a point chosen by origin, and
 * only after a find does it charge the team, hand over a map marked with a red X, and send the
 * distance and coordinates. Any earlier failure returns with at most a message and no charge.
 */
package com.landetec.core.monument;

import com.mojang.datafixers.util.Pair;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.saveddata.maps.MapDecorationTypes;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

/**
 * 寻宝情报：用共享库存购买某个首领结构的方位，
 * 得到一张标出目标（红×）的探险地图和一条坐标消息。
 */
public final class Hunts {
    private Hunts() {
    }

    /** 情报条目。 */
    public record Target(String id, int age, String icon, String structure, String dimension) {
    }

    /** 可购买的目标，按所需时代排列。 */
    public static final List<Target> TARGETS = List.of(
            new Target("wroughtnaut", 1, "mowziesmobs:wrought_helmet", "mowziesmobs:wrought_chamber", "minecraft:overworld"),

            new Target("night_lich", 2, "bosses_of_mass_destruction:ancient_anima", "bosses_of_mass_destruction:lich_tower", "minecraft:overworld"),
            new Target("gauntlet", 2, "bosses_of_mass_destruction:blazing_eye", "bosses_of_mass_destruction:gauntlet_arena", "minecraft:the_nether"),
            new Target("slider", 2, "elysium:slider_shard", "aether:bronze_dungeon", "aether:the_aether"),

            new Target("ignis", 3, "cataclysm:ignitium_ingot", "cataclysm:burning_arena", "minecraft:the_nether"),
            new Target("monstrosity", 3, "cataclysm:monstrous_eye", "cataclysm:soul_black_smith", "minecraft:the_nether"),
            new Target("sculptor", 3, "mowziesmobs:earthrend_gauntlet", "mowziesmobs:monastery", "minecraft:overworld"),
            new Target("frostmaw", 3, "mowziesmobs:ice_crystal", "mowziesmobs:frostmaw_spawn", "minecraft:overworld"),
            new Target("valkyrie_queen", 3, "elysium:valkyrie_plume", "aether:silver_dungeon", "aether:the_aether"),
            new Target("sun_spirit", 3, "elysium:sun_spirit_ember", "aether:gold_dungeon", "aether:the_aether"),
            new Target("archevoker", 3, "irons_spellbooks:evocation_rune", "irons_spellbooks:evoker_fort", "minecraft:overworld"),

            new Target("harbinger", 4, "cataclysm:witherite_ingot", "cataclysm:ancient_factory", "minecraft:overworld"),
            new Target("leviathan", 4, "cataclysm:abyssal_egg", "cataclysm:sunken_city", "minecraft:overworld"),
            new Target("remnant", 4, "cataclysm:ancient_metal_ingot", "cataclysm:cursed_pyramid", "minecraft:overworld"),
            new Target("warden", 4, "deeperdarker:warden_carapace", "minecraft:ancient_city", "minecraft:overworld"),
            new Target("ender_guardian", 4, "cataclysm:void_core", "cataclysm:ruined_citadel", "minecraft:the_end"),
            new Target("obsidilith", 4, "bosses_of_mass_destruction:obsidian_heart", "bosses_of_mass_destruction:obsidilith_arena", "minecraft:the_end"),

            new Target("maledictus", 5, "cataclysm:cursium_ingot", "cataclysm:frosted_prison", "minecraft:overworld"),
            new Target("scylla", 5, "cataclysm:essence_of_the_storm", "cataclysm:acropolis", "minecraft:overworld"),
            new Target("umvuthi", 5, "mowziesmobs:sol_visage", "mowziesmobs:umvuthana_grove", "minecraft:overworld"),
            new Target("void_blossom", 5, "bosses_of_mass_destruction:void_thorn", "bosses_of_mass_destruction:void_blossom", "minecraft:overworld"),
            new Target("dead_king", 5, "irons_spellbooks:necronomicon_spell_book", "irons_spellbooks:catacombs", "minecraft:overworld")
    );

    /** 结构搜索半径（区块）。 */
    private static final int RADIUS = 100;

    /** 情报售价：随目标时代线性增长。 */
    public static Map<ResourceLocation, Long> cost(int age) {
        // Example: age 3 costs 72 iron ingots, 24 gold ingots and 12 core shards. Long literals
        // keep the products in long.
        Map<ResourceLocation, Long> cost = new LinkedHashMap<>();
        cost.put(ResourceLocation.parse("minecraft:iron_ingot"), 24L * age);
        cost.put(ResourceLocation.parse("minecraft:gold_ingot"), 8L * age);
        cost.put(ResourceLocation.parse("elysium:core_shard"), 4L * age);
        return cost;
    }

    /**
     * Out-of-range indexes return silently with no message.
     */
    static void buy(ServerPlayer player, MonumentData.Team team, int index) {
        if (index < 0 || index >= TARGETS.size()) {
            return;
        }
        Target t = TARGETS.get(index);
        // 时代门槛：未达到目标时代不能购买
        if (Awakening.age(player) < t.age()) {
            player.displayClientMessage(Component.translatable("elysiumcore.hunt.need_age")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        Map<ResourceLocation, Long> cost = cost(t.age());
        // Only checks the store here; payment waits until a structure is found.
        if (!team.has(cost)) {
            player.displayClientMessage(Component.translatable("elysiumcore.monument.need_store").withStyle(ChatFormatting.RED), true);
            return;
        }
        // ResourceLocation.parse throws on a malformed id, and getLevel returns null when the
        // dimension is not loaded.
        ServerLevel level = player.server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(t.dimension())));
        // getHolder is empty when the structure id is not registered, for example when its mod is
        // absent.
        Optional<Holder.Reference<Structure>> structure = player.server.registryAccess()
                .registryOrThrow(Registries.STRUCTURE)
                .getHolder(ResourceKey.create(Registries.STRUCTURE, ResourceLocation.parse(t.structure())));
        if (level == null || structure.isEmpty()) {
            return; // 目标维度或结构不存在——不扣款直接返回
        }
        // The search below passes false for skipping known structures, so repeated purchases keep
        // returning the same nearest match within RADIUS chunks of this point.
        BlockPos from = origin(player, level);
        // 先搜索结构，找到后才扣款
        Pair<BlockPos, Holder<Structure>> found = level.getChunkSource().getGenerator()
                .findNearestMapStructure(level, HolderSet.direct(structure.get()), from, RADIUS, false);
        Component name = Component.translatable("elysiumcore.hunt." + t.id());
        // No structure within range: the player is told so and nothing is charged.
        if (found == null) {
            player.displayClientMessage(Component.translatable("elysiumcore.hunt.none", name).withStyle(ChatFormatting.GRAY), false);
            return;
        }
        team.pay(cost);
        BlockPos at = found.getFirst();
        // 地图以目标为中心，并在目标处标记红×
        ItemStack map = MapItem.create(level, at.getX(), at.getZ(), (byte) 2, true, true);
        // Fills the map with biome colours, as vanilla explorer maps do, without the player having
        // to walk it.
        MapItem.renderBiomePreviewMap(level, map);
        MapItemSavedData.addTargetDecoration(map, at, "+", MapDecorationTypes.RED_X);
        map.set(DataComponents.CUSTOM_NAME, Component.translatable("elysiumcore.hunt.map", name)
                .withStyle(ChatFormatting.GOLD));
        // A full inventory drops the map at the player instead of losing it.
        if (!player.getInventory().add(map)) {
            player.drop(map, false);
        }
        // Horizontal distance only, measured from the search origin in the target dimension rather
        // than the player's real position. Origin (0, 70, 0) and target (300, y, 400) give 500.
        int distance = (int) Math.sqrt(from.distSqr(new BlockPos(at.getX(), from.getY(), at.getZ())));
        // Uses the dimension path after the colon, so "minecraft:the_nether" selects the key
        // elysiumcore.hunt.dim.the_nether.
        Component where = Component.translatable("elysiumcore.hunt.dim." + t.dimension().substring(t.dimension().indexOf(':') + 1));
        player.sendSystemMessage(Component.translatable("elysiumcore.hunt.found", name, distance, where, at.getX(), at.getZ())
                .withStyle(ChatFormatting.LIGHT_PURPLE));
        // A null player argument means the buyer hears the sound too.
        player.level().playSound(null, player.blockPosition(), SoundEvents.UI_CARTOGRAPHY_TABLE_TAKE_RESULT,
                SoundSource.PLAYERS, 1F, 1F);
    }

    /**
     * 在目标维度中开始搜索的位置：同维用玩家位置，主世界与下界间按 1:8 换算，
     * 主世界到 Aether 取同一 XZ，其余情况用原点。
     */
    private static BlockPos origin(ServerPlayer p, ServerLevel level) {
        BlockPos pos = p.blockPosition();
        // Same dimension: the search starts where the player stands, keeping the original Y.
        if (p.level().dimension() == level.dimension()) {
            return pos;
        }
        if (level.dimension() == Level.NETHER && p.level().dimension() == Level.OVERWORLD) {
            // Integer division truncates toward zero: x = -15 becomes -1, not -2. The height is
            // fixed at 64.
            return new BlockPos(pos.getX() / 8, 64, pos.getZ() / 8);
        }
        if (level.dimension() == Level.OVERWORLD && p.level().dimension() == Level.NETHER) {
            // Nether X and Z are scaled up eightfold, e.g. (-3, 5) becomes (-24, 40).
            return new BlockPos(pos.getX() * 8, 64, pos.getZ() * 8);
        }
        // 从主世界到 Aether：坐标 1:1
        if (level.dimension().location().getNamespace().equals("aether")
                && p.level().dimension() == Level.OVERWORLD) {
            // Any dimension under the "aether" namespace counts, but only when the player starts
            // in the overworld.
            return new BlockPos(pos.getX(), 64, pos.getZ());
        }
        // Every other pairing, such as from the Nether or the End into the Aether, searches from
        // the world origin.
        return new BlockPos(0, 64, 0);
    }
}
