/*
 * Declares the whole Watchers content set under the elysiumcore namespace: six structure tags,
 * eight mob types, the lair blocks and their lock block entity, lore items, keys, rewards, logs,
 * spawn eggs and sounds. Each entry is built lazily by a supplier inside a deferred register, so
 * nothing is constructed until register(modBus) has attached the five registers and the registry
 * events run. Static field order matters: the static block in the item section reads block fields
 * declared above it. The same register call hooks attribute creation and creative-tab filling,
 * which read the resolved holders. At run time an age from 1 to 5 picks the boss to wake at a
 * heart position through wakeForTrial or wake, and lairTemplate maps the age to a structure
 * template id.
 */
package com.landetec.core.watcher;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The Clockwork Watchers.
 *
 * <p>This is the whole Watchers system as one slice: lair blocks, the Heart
 * interaction, lore items and key gates, and the bosses with their Keys and
 * rewards. Owns its own registries so the slice adds without touching any other
 * feature. Each Watcher's {@code age} doubles as its Key number.
 */
public final class Watchers {

	/**
	 * Blocks registered here, like every holder from the four registers below, can only be
	 * resolved with get() after register(modBus) has attached this register and its registry event
	 * has fired.
	 */
	private static final DeferredRegister.Blocks BLOCKS =
		DeferredRegister.createBlocks("elysiumcore");
	private static final DeferredRegister.Items ITEMS =
		DeferredRegister.createItems("elysiumcore");
	/**
	 * The EntityType builders run inside suppliers, so build() is called during registration
	 * rather than while this class loads.
	 */
	private static final DeferredRegister<EntityType<?>> ENTITIES =
		DeferredRegister.create(Registries.ENTITY_TYPE, "elysiumcore");
	private static final DeferredRegister<SoundEvent> SOUNDS =
		DeferredRegister.create(Registries.SOUND_EVENT, "elysiumcore");
	/**
	 * LAIR_LOCK's supplier reads TOWER_HEART and LAIR_HEART, so this register can only be filled
	 * once both heart blocks exist in the block registry.
	 */
	private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
		DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "elysiumcore");

	// Lair structure tags: one per dungeon, plus one for all lairs.
	public static final TagKey<Structure> LAIRS = TagKey.create(Registries.STRUCTURE,
		id("watcher_lairs"));
	/**
	 * Paired with Level.OVERWORLD in TOWER_KEY, so Key number 1 leads to this tag.
	 */
	public static final TagKey<Structure> CLOCK_TOWER = TagKey.create(Registries.STRUCTURE,
		id("clock_tower"));
	/**
	 * Tag ids do not follow the field names: FOUNDRY is mara_foundry, PYLON galvan_pylon, WORKS
	 * vesta_works and OBSERVATORY teo_observatory.
	 */
	public static final TagKey<Structure> FOUNDRY = TagKey.create(Registries.STRUCTURE,
		id("mara_foundry"));
	public static final TagKey<Structure> PYLON = TagKey.create(Registries.STRUCTURE,
		id("galvan_pylon"));
	public static final TagKey<Structure> WORKS = TagKey.create(Registries.STRUCTURE,
		id("vesta_works"));
	public static final TagKey<Structure> OBSERVATORY = TagKey.create(Registries.STRUCTURE,
		id("teo_observatory"));

	// ---------------------------------------------------------------- bosses
	public static final DeferredHolder<EntityType<?>, EntityType<Clockmaker>> CLOCKMAKER =
		ENTITIES.register("clockmaker", () -> EntityType.Builder
			.of(Clockmaker::new, MobCategory.MONSTER)
			.sized(1.8F, 3.1F)
			.fireImmune()
			.clientTrackingRange(12)
			.build("clockmaker"));
	/**
	 * Unlike the five bosses this mob is not fireImmune, and like the two adds it is tracked for
	 * clients only within 8 chunks instead of 12.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<ClockworkMouse>> CLOCKWORK_MOUSE =
		ENTITIES.register("clockwork_mouse", () -> EntityType.Builder
			.of(ClockworkMouse::new, MobCategory.MONSTER)
			.sized(0.5F, 0.45F)
			.clientTrackingRange(8)
			.build("clockwork_mouse"));
	/**
	 * sized takes width then height in blocks, so the Steam Ram's box is 2.4 wide and 2.6 tall.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<SteamRam>> STEAM_RAM =
		ENTITIES.register("steam_ram", () -> EntityType.Builder
			.of(SteamRam::new, MobCategory.MONSTER)
			.sized(2.4F, 2.6F)
			.fireImmune()
			.clientTrackingRange(12)
			.build("steam_ram"));
	public static final DeferredHolder<EntityType<?>, EntityType<CopperShepherd>> COPPER_SHEPHERD =
		ENTITIES.register("copper_shepherd", () -> EntityType.Builder
			.of(CopperShepherd::new, MobCategory.MONSTER)
			.sized(1.4F, 3.6F)
			.fireImmune()
			.clientTrackingRange(12)
			.build("copper_shepherd"));
	public static final DeferredHolder<EntityType<?>, EntityType<Smelter>> SMELTER =
		ENTITIES.register("smelter", () -> EntityType.Builder
			.of(Smelter::new, MobCategory.MONSTER)
			.sized(3.0F, 3.6F)
			.fireImmune()
			.clientTrackingRange(12)
			.build("smelter"));
	public static final DeferredHolder<EntityType<?>, EntityType<Observer>> OBSERVER =
		ENTITIES.register("observer", () -> EntityType.Builder
			.of(Observer::new, MobCategory.MONSTER)
			.sized(1.6F, 2.6F)
			.fireImmune()
			.clientTrackingRange(12)
			.build("observer"));

	// --------------------------------------------------- adds
	public static final DeferredHolder<EntityType<?>, EntityType<SparkLamb>> SPARK_LAMB =
		ENTITIES.register("spark_lamb", () -> EntityType.Builder
			.of(SparkLamb::new, MobCategory.MONSTER)
			.sized(0.8F, 0.9F)
			.clientTrackingRange(8)
			.build("spark_lamb"));
	/**
	 * Unlike SPARK_LAMB, the golem is fireImmune.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<SlagGolem>> SLAG_GOLEM =
		ENTITIES.register("slag_golem", () -> EntityType.Builder
			.of(SlagGolem::new, MobCategory.MONSTER)
			.sized(1.2F, 1.9F)
			.fireImmune()
			.clientTrackingRange(8)
			.build("slag_golem"));

	// ---------------------------------------------------------------- blocks
	// Lair building blocks: unbreakable, unmovable, no loot and no mob spawns.
	public static final DeferredBlock<Block> TOWER_BRICKS = BLOCKS.register("tower_bricks",
		() -> new Block(lair(MapColor.COLOR_GRAY, SoundType.DEEPSLATE_BRICKS)));
	public static final DeferredBlock<Block> TOWER_BRASS = BLOCKS.register("tower_brass",
		() -> new Block(lair(MapColor.GOLD, SoundType.COPPER)));
	public static final DeferredBlock<Block> TOWER_PLANKS = BLOCKS.register("tower_planks",
		() -> new Block(lair(MapColor.COLOR_BROWN, SoundType.WOOD)));
	public static final DeferredBlock<Block> TOWER_GEARWORK = BLOCKS.register("tower_gearwork",
		() -> new Block(lair(MapColor.GOLD, SoundType.COPPER)));
	public static final DeferredBlock<Block> TOWER_CLOCKFACE = BLOCKS.register("tower_clockface",
		() -> new Block(lair(MapColor.SAND, SoundType.WOOD)));
	/**
	 * The light function ignores the state and returns 14 for every state of the lamp.
	 */
	public static final DeferredBlock<Block> TOWER_LAMP = BLOCKS.register("tower_lamp",
		() -> new Block(lair(MapColor.GOLD, SoundType.GLASS).lightLevel(state -> 14)));
	/**
	 * noCollission lets entities pass through the door's space and noOcclusion keeps it from
	 * hiding neighbouring faces. It is left out of lairBlocks(), so it gets no block item and no
	 * creative tab entry from this class.
	 */
	public static final DeferredBlock<LairDoor> LAIR_DOOR = BLOCKS.register("lair_door",
		() -> new LairDoor(lair(MapColor.GOLD, SoundType.COPPER).noOcclusion().noCollission()));

	/**
	 * Both heart blocks are the only valid holders of the LAIR_LOCK block entity; they differ in
	 * light level, 9 here and 10 for LAIR_HEART.
	 */
	public static final DeferredBlock<TowerHeart> TOWER_HEART = BLOCKS.register("tower_heart",
		() -> new TowerHeart(lair(MapColor.GOLD, SoundType.COPPER).noOcclusion().lightLevel(state -> 9)));
	public static final DeferredBlock<LairHeart> LAIR_HEART = BLOCKS.register("lair_heart",
		() -> new LairHeart(lair(MapColor.GOLD, SoundType.COPPER).noOcclusion().lightLevel(state -> 10)));
	/**
	 * build(null) passes no data-fixer type. The valid-block list is fixed to the two hearts, so
	 * placing the lock on any other block is outside this type's contract.
	 */
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LairLock>> LAIR_LOCK =
		BLOCK_ENTITIES.register("lair_lock", () -> BlockEntityType
			.Builder.of(LairLock::new, TOWER_HEART.get(), LAIR_HEART.get())
			.build(null));
	/**
	 * Light follows the CHARGED property: a charged tank gives level 8 and an uncharged one level
	 * 2.
	 */
	public static final DeferredBlock<CoolantTank> COOLANT_TANK = BLOCKS.register("coolant_tank",
		() -> new CoolantTank(lair(MapColor.COLOR_LIGHT_BLUE, SoundType.METAL).noOcclusion()
			.lightLevel(state -> state.getValue(CoolantTank.CHARGED) ? 8 : 2)));

	// ----------------------------------------------------------------- items
	public static final DeferredItem<Item> TOWER_COG = ITEMS.register("tower_cog",
		() -> new LoreItem(new Item.Properties().rarity(Rarity.UNCOMMON), 2));
	/**
	 * TOWER_COG and TOWER_MAINSPRING are built inline without fireResistant, unlike items from
	 * lore(), so as dropped items they can burn.
	 */
	public static final DeferredItem<Item> TOWER_MAINSPRING = ITEMS.register("tower_mainspring",
		() -> new LoreItem(new Item.Properties().rarity(Rarity.UNCOMMON), 2));
	/**
	 * Built inline rather than through key(), so unlike the later keys it is not fire resistant.
	 * Its age argument 1 is the Clockmaker's Key number.
	 */
	public static final DeferredItem<Item> TOWER_KEY = ITEMS.register("tower_key",
		() -> new LairKeyItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE), 1,
			CLOCK_TOWER, Level.OVERWORLD));
	/**
	 * Rare and fire resistant with 2 as the second argument, which is exactly what lore() would
	 * build for Rarity.RARE.
	 */
	public static final DeferredItem<Item> PENDULUM_HEART = ITEMS.register("pendulum_heart",
		() -> new LoreItem(new Item.Properties().rarity(Rarity.RARE).fireResistant(), 2));
	/**
	 * The first lair's reward is its own class, while the rewards for ages 2 to 5 are nested in
	 * WatcherRewards.
	 */
	public static final DeferredItem<Item> AUREL_WATCH = ITEMS.register("aurel_watch",
		() -> new AurelWatchItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));
	// Watcher logs, one volume per lair.
	public static final DeferredItem<Item> WATCHER_LOG_1 = ITEMS.register("watcher_log_1",
		() -> new WatcherLogItem(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON), 1, 6));

	// --- Forge 2: The Mara Foundry (Nether) ---
	public static final DeferredItem<Item> VALVE_HANDWHEEL = lore("valve_handwheel", Rarity.UNCOMMON);
	public static final DeferredItem<Item> BOILER_GAUGE = lore("boiler_gauge", Rarity.UNCOMMON);
	public static final DeferredItem<Item> STEAM_WHISTLE = lore("steam_whistle", Rarity.UNCOMMON);
	/**
	 * Key number 2, bound to the mara_foundry tag and the Nether.
	 */
	public static final DeferredItem<Item> FOUNDRY_KEY = key("foundry_key", 2, FOUNDRY, Level.NETHER);
	public static final DeferredItem<Item> BOILER_HEART = lore("boiler_heart", Rarity.RARE);
	public static final DeferredItem<Item> MARA_VALVE = ITEMS.register("mara_valve",
		() -> new WatcherRewards.MaraValve(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));
	/**
	 * The first number is the volume and matches the lair's age, here 2.
	 */
	public static final DeferredItem<Item> WATCHER_LOG_2 = ITEMS.register("watcher_log_2",
		() -> new WatcherLogItem(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON), 2, 6));

	// --- Forge 3: The Galvan Lightning Pylon (Overworld) ---
	public static final DeferredItem<Item> STORM_TEAR = lore("storm_tear", Rarity.UNCOMMON);
	public static final DeferredItem<Item> SEARING_COIL = lore("searing_coil", Rarity.UNCOMMON);
	public static final DeferredItem<Item> SUN_INSULATOR = lore("sun_insulator", Rarity.UNCOMMON);
	/**
	 * Key number 3, bound to the galvan_pylon tag in the Overworld.
	 */
	public static final DeferredItem<Item> PYLON_KEY = key("pylon_key", 3, PYLON, Level.OVERWORLD);
	public static final DeferredItem<Item> SHEPHERD_COIL = lore("shepherd_coil", Rarity.RARE);
	public static final DeferredItem<Item> GALVAN_MAGNET = ITEMS.register("galvan_magnet",
		() -> new WatcherRewards.GalvanMagnet(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));
	// Legacy id: an old magnet in an inventory is swapped for the Galvan Magnet
	// on its next tick, keeping count and components.
	public static final DeferredItem<Item> LEGACY_ILYA_MAGNET = ITEMS.register("ilya_magnet",
		() -> new Item(new Item.Properties().stacksTo(1)) {
			// Called on every tick while the stack is in an entity's inventory. Apart from this
			// override the legacy item is a plain single-stack item with no rarity.
			@Override
			public void inventoryTick(ItemStack stack, Level level, Entity entity,
					int slot, boolean selected) {
				// The swap happens only on the logical server and only when the holder is a
				// player. Any other holder keeps the old item unchanged. The replacement is
				// written back into the inventory slot that holds this very stack.
				if (!level.isClientSide() && entity instanceof Player player) {
					// The test uses reference identity, not equality, so a second magnet stack
					// with the same contents is not matched here and is swapped on its own tick
					// instead.
					for (int i = 0; i < player.getInventory().getContainerSize(); i++)
						if (player.getInventory().getItem(i) == stack) player.getInventory().setItem(i,
							new ItemStack(GALVAN_MAGNET, stack.getCount(), stack.getComponentsPatch()));
				}
			}
		});
	public static final DeferredItem<Item> WATCHER_LOG_3 = ITEMS.register("watcher_log_3",
		() -> new WatcherLogItem(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON), 3, 6));

	// --- Forge 4: The Vesta Volcano Works (Overworld) ---
	public static final DeferredItem<Item> FROST_COOLANT = lore("frost_coolant", Rarity.UNCOMMON);
	public static final DeferredItem<Item> ABYSSAL_PUMP = lore("abyssal_pump", Rarity.UNCOMMON);
	public static final DeferredItem<Item> OBSIDIAN_PISTON = lore("obsidian_piston", Rarity.UNCOMMON);
	/**
	 * Key number 4, bound to the vesta_works tag in the Overworld.
	 */
	public static final DeferredItem<Item> WORKS_KEY = key("works_key", 4, WORKS, Level.OVERWORLD);
	public static final DeferredItem<Item> SMELTER_CRUCIBLE = lore("smelter_crucible", Rarity.RARE);
	public static final DeferredItem<Item> VESTA_LADLE = ITEMS.register("vesta_ladle",
		() -> new WatcherRewards.VestaLadle(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));
	public static final DeferredItem<Item> WATCHER_LOG_4 = ITEMS.register("watcher_log_4",
		() -> new WatcherLogItem(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON), 4, 6));

	// --- Forge 5: The Teo Void Observatory (End) ---
	public static final DeferredItem<Item> CURSED_PENDULUM = lore("cursed_pendulum", Rarity.UNCOMMON);
	public static final DeferredItem<Item> STORM_PRISM = lore("storm_prism", Rarity.UNCOMMON);
	public static final DeferredItem<Item> COUNTING_SCROLL = lore("counting_scroll", Rarity.UNCOMMON);
	/**
	 * Key number 5, bound to the teo_observatory tag and the End, which is the only key outside
	 * the Overworld and Nether.
	 */
	public static final DeferredItem<Item> RIFT_KEY = key("rift_key", 5, OBSERVATORY, Level.END);
	public static final DeferredItem<Item> OBSERVER_SHARD = lore("observer_shard", Rarity.EPIC);
	public static final DeferredItem<Item> TEO_LENS = ITEMS.register("teo_lens",
		() -> new WatcherRewards.TeoLens(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));
	public static final DeferredItem<Item> WATCHER_LOG_5 = ITEMS.register("watcher_log_5",
		() -> new WatcherLogItem(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON), 5, 6));

	// --------------------------------------------------------------- eggs
	public static final DeferredItem<Item> STEAM_RAM_EGG = ITEMS.register("steam_ram_spawn_egg",
		() -> new DeferredSpawnEggItem(STEAM_RAM, 0x2B2D35, 0xE0582A, new Item.Properties()));
	/**
	 * Each egg gets the DeferredHolder instead of the entity type, so the type is looked up when
	 * the egg is used rather than while items register. The two hex numbers are the egg's base and
	 * spot colours.
	 */
	public static final DeferredItem<Item> COPPER_SHEPHERD_EGG = ITEMS.register("copper_shepherd_spawn_egg",
		() -> new DeferredSpawnEggItem(COPPER_SHEPHERD, 0xB8653A, 0x6FD3FF, new Item.Properties()));
	public static final DeferredItem<Item> SMELTER_EGG = ITEMS.register("smelter_spawn_egg",
		() -> new DeferredSpawnEggItem(SMELTER, 0x3A3436, 0xFF8A1E, new Item.Properties()));
	public static final DeferredItem<Item> OBSERVER_EGG = ITEMS.register("observer_spawn_egg",
		() -> new DeferredSpawnEggItem(OBSERVER, 0x1C1430, 0xC9A8FF, new Item.Properties()));
	public static final DeferredItem<Item> SPARK_LAMB_EGG = ITEMS.register("spark_lamb_spawn_egg",
		() -> new DeferredSpawnEggItem(SPARK_LAMB, 0xC77A4A, 0x9CE8FF, new Item.Properties()));
	public static final DeferredItem<Item> SLAG_GOLEM_EGG = ITEMS.register("slag_golem_spawn_egg",
		() -> new DeferredSpawnEggItem(SLAG_GOLEM, 0x4A3F3A, 0xFF6A1E, new Item.Properties()));
	public static final DeferredItem<Item> CLOCKMAKER_EGG = ITEMS.register("clockmaker_spawn_egg",
		() -> new DeferredSpawnEggItem(CLOCKMAKER, 0x5B3A24, 0xC9973D, new Item.Properties()));
	public static final DeferredItem<Item> CLOCKWORK_MOUSE_EGG = ITEMS.register("clockwork_mouse_spawn_egg",
		() -> new DeferredSpawnEggItem(CLOCKWORK_MOUSE, 0xC9973D, 0x7DFF9A, new Item.Properties()));

	// Block items for the lair blocks, named after their blocks.
	static {
		// This loop runs in textual order of static initialisation, so every block named in
		// lairBlocks() must be declared above this block. A block field moved below it would
		// still be null here, and getId() would throw during class loading.
		for (DeferredBlock<?> block : lairBlocks()) {
			// getId() works on an unresolved holder, so the item takes the block's path, for
			// example tower_bricks. block.get() stays inside the supplier until items are
			// registered.
			ITEMS.register(block.getId().getPath(), () -> new BlockItem(block.get(), new Item.Properties()));
		}
	}

	// --------------------------------------------------------------- sounds
	public static final DeferredHolder<SoundEvent, SoundEvent> CLOCK_TICK = sound("clockmaker.tick");
	/**
	 * sound() turns each name into its event id, so CLOCK_TICK becomes
	 * elysiumcore:clockmaker.tick. The client's sound definitions must use these same keys.
	 */
	public static final DeferredHolder<SoundEvent, SoundEvent> CLOCK_AWAKEN = sound("clockmaker.awaken");
	public static final DeferredHolder<SoundEvent, SoundEvent> CLOCK_WINDUP = sound("clockmaker.windup");
	public static final DeferredHolder<SoundEvent, SoundEvent> CLOCK_SLAM = sound("clockmaker.slam");
	public static final DeferredHolder<SoundEvent, SoundEvent> CLOCK_SWING = sound("clockmaker.swing");
	public static final DeferredHolder<SoundEvent, SoundEvent> CLOCK_CHIME = sound("clockmaker.chime");
	public static final DeferredHolder<SoundEvent, SoundEvent> CLOCK_WIND_DOWN = sound("clockmaker.wind_down");
	public static final DeferredHolder<SoundEvent, SoundEvent> CLOCK_REWIND = sound("clockmaker.rewind");
	public static final DeferredHolder<SoundEvent, SoundEvent> CLOCK_HURT = sound("clockmaker.hurt");
	public static final DeferredHolder<SoundEvent, SoundEvent> CLOCK_DEATH = sound("clockmaker.death");
	public static final DeferredHolder<SoundEvent, SoundEvent> MOUSE_SQUEAK = sound("mouse.squeak");
	public static final DeferredHolder<SoundEvent, SoundEvent> MOUSE_DEATH = sound("mouse.death");

	/**
	 * Registered like any other sound event, so the theme has a variable range in the same way.
	 */
	public static final DeferredHolder<SoundEvent, SoundEvent> MUSIC_CLOCKMAKER =
		sound("music.clockmaker");

	// Forge 2: The Mara Foundry
	public static final DeferredHolder<SoundEvent, SoundEvent> RAM_CHUG = sound("steam_ram.chug");
	/**
	 * Same naming pattern, so RAM_CHUG is elysiumcore:steam_ram.chug.
	 */
	public static final DeferredHolder<SoundEvent, SoundEvent> RAM_PAW = sound("steam_ram.paw");
	public static final DeferredHolder<SoundEvent, SoundEvent> RAM_CHARGE = sound("steam_ram.charge");
	public static final DeferredHolder<SoundEvent, SoundEvent> RAM_CRASH = sound("steam_ram.crash");
	public static final DeferredHolder<SoundEvent, SoundEvent> RAM_HISS = sound("steam_ram.hiss");
	public static final DeferredHolder<SoundEvent, SoundEvent> RAM_BURST = sound("steam_ram.burst");
	public static final DeferredHolder<SoundEvent, SoundEvent> RAM_SNORT = sound("steam_ram.snort");
	public static final DeferredHolder<SoundEvent, SoundEvent> RAM_WHISTLE = sound("steam_ram.whistle");
	public static final DeferredHolder<SoundEvent, SoundEvent> RAM_HURT = sound("steam_ram.hurt");
	public static final DeferredHolder<SoundEvent, SoundEvent> RAM_DEATH = sound("steam_ram.death");

	// Forge 3: The Galvan Pylon
	public static final DeferredHolder<SoundEvent, SoundEvent> SHEPHERD_HUM = sound("copper_shepherd.hum");
	public static final DeferredHolder<SoundEvent, SoundEvent> SHEPHERD_BASH = sound("copper_shepherd.bash");
	public static final DeferredHolder<SoundEvent, SoundEvent> SHEPHERD_CAST = sound("copper_shepherd.cast");
	public static final DeferredHolder<SoundEvent, SoundEvent> SHEPHERD_THUNDER = sound("copper_shepherd.thunder");
	public static final DeferredHolder<SoundEvent, SoundEvent> SHEPHERD_SWAP = sound("copper_shepherd.swap");
	public static final DeferredHolder<SoundEvent, SoundEvent> SHEPHERD_DISCHARGE = sound("copper_shepherd.discharge");
	public static final DeferredHolder<SoundEvent, SoundEvent> SHEPHERD_HURT = sound("copper_shepherd.hurt");
	public static final DeferredHolder<SoundEvent, SoundEvent> SHEPHERD_DEATH = sound("copper_shepherd.death");
	/**
	 * The Spark Lamb's sounds are grouped with the Galvan Pylon block.
	 */
	public static final DeferredHolder<SoundEvent, SoundEvent> LAMB_BLEAT = sound("spark_lamb.bleat");
	public static final DeferredHolder<SoundEvent, SoundEvent> LAMB_ZAP = sound("spark_lamb.zap");
	public static final DeferredHolder<SoundEvent, SoundEvent> LAMB_DEATH = sound("spark_lamb.death");

	// Forge 4: The Vesta Volcano
	public static final DeferredHolder<SoundEvent, SoundEvent> SMELTER_ROAR = sound("smelter.roar");
	public static final DeferredHolder<SoundEvent, SoundEvent> SMELTER_POUR = sound("smelter.pour");
	public static final DeferredHolder<SoundEvent, SoundEvent> SMELTER_STOMP = sound("smelter.stomp");
	public static final DeferredHolder<SoundEvent, SoundEvent> SMELTER_SUMMON = sound("smelter.summon");
	public static final DeferredHolder<SoundEvent, SoundEvent> SMELTER_FLOOD_WARN = sound("smelter.flood_warn");
	public static final DeferredHolder<SoundEvent, SoundEvent> SMELTER_FLOOD = sound("smelter.flood");
	public static final DeferredHolder<SoundEvent, SoundEvent> SMELTER_BRITTLE = sound("smelter.brittle");
	public static final DeferredHolder<SoundEvent, SoundEvent> SMELTER_HISS = sound("smelter.hiss");
	public static final DeferredHolder<SoundEvent, SoundEvent> SMELTER_HURT = sound("smelter.hurt");
	public static final DeferredHolder<SoundEvent, SoundEvent> SMELTER_DEATH = sound("smelter.death");
	/**
	 * The Slag Golem's sounds are grouped with the Vesta Volcano block.
	 */
	public static final DeferredHolder<SoundEvent, SoundEvent> GOLEM_GROAN = sound("slag_golem.groan");
	public static final DeferredHolder<SoundEvent, SoundEvent> GOLEM_DEATH = sound("slag_golem.death");

	// Forge 5: The Teo Observatory
	public static final DeferredHolder<SoundEvent, SoundEvent> OBSERVER_WHISPER = sound("observer.whisper");
	public static final DeferredHolder<SoundEvent, SoundEvent> OBSERVER_BLINK = sound("observer.blink");
	public static final DeferredHolder<SoundEvent, SoundEvent> OBSERVER_ECHO = sound("observer.echo");
	public static final DeferredHolder<SoundEvent, SoundEvent> OBSERVER_STRIKE = sound("observer.strike");
	public static final DeferredHolder<SoundEvent, SoundEvent> OBSERVER_GRAVITY = sound("observer.gravity");
	public static final DeferredHolder<SoundEvent, SoundEvent> OBSERVER_SWAP = sound("observer.swap");
	public static final DeferredHolder<SoundEvent, SoundEvent> OBSERVER_HURT = sound("observer.hurt");
	public static final DeferredHolder<SoundEvent, SoundEvent> OBSERVER_DEATH = sound("observer.death");

	// Boss themes.
	public static final DeferredHolder<SoundEvent, SoundEvent> MUSIC_STEAM_RAM =
		sound("music.steam_ram");
	/**
	 * Each remaining boss gets a theme under the music. prefix, matching MUSIC_CLOCKMAKER above.
	 */
	public static final DeferredHolder<SoundEvent, SoundEvent> MUSIC_COPPER_SHEPHERD =
		sound("music.copper_shepherd");
	public static final DeferredHolder<SoundEvent, SoundEvent> MUSIC_SMELTER =
		sound("music.smelter");
	public static final DeferredHolder<SoundEvent, SoundEvent> MUSIC_OBSERVER =
		sound("music.observer");

	/**
	 * Shared base for every lair block. Callers chain noOcclusion, noCollission or lightLevel onto
	 * the returned builder.
	 */
	private static BlockBehaviour.Properties lair(MapColor color, SoundType sound) {
		// A destroy time of -1 makes the block unbreakable in survival, and 3,600,000 is bedrock's
		// explosion resistance. noLootTable means nothing drops even if the block is removed, and
		// PushReaction.BLOCK keeps pistons from moving it.
		return BlockBehaviour.Properties.of()
			.mapColor(color)
			.strength(-1.0F, 3_600_000.0F)
			.noLootTable()
			.sound(sound)
			.pushReaction(PushReaction.BLOCK)
			// No mob ever spawns on lair blocks.
			.isValidSpawn((state, level, pos, type) -> false);
	}

	/**
	 * Builds a new array on each call, so a caller editing its copy does not affect the static
	 * block or the tab code.
	 */
	private static DeferredBlock<?>[] lairBlocks() {
		// Nine blocks, the six tower blocks, both hearts and the coolant tank. A new lair block
		// needs adding here to get a block item and an operator tab entry.
		return new DeferredBlock<?>[] {
			TOWER_BRICKS, TOWER_BRASS, TOWER_PLANKS, TOWER_GEARWORK,
			TOWER_CLOCKFACE, TOWER_LAMP, TOWER_HEART, LAIR_HEART, COOLANT_TANK
		};
	}

	/**
	 * Every item made here is fire resistant and passes 2 as LoreItem's second argument; only the
	 * path and rarity vary.
	 */
	private static DeferredItem<Item> lore(String path, Rarity rarity) {
		return ITEMS.register(path, () -> new LoreItem(
			new Item.Properties().rarity(rarity).fireResistant(), 2));
	}

	/**
	 * Keys made here stack to one and are rare and fire resistant. age is the Key number and is
	 * passed to LairKeyItem with the lair tag and dimension.
	 */
	private static DeferredItem<Item> key(String path, int age, TagKey<Structure> lair, ResourceKey<Level> dimension) {
		return ITEMS.register(path, () -> new LairKeyItem(new Item.Properties().stacksTo(1)
			.rarity(Rarity.RARE).fireResistant(), age, lair, dimension));
	}

	/** Wakes and returns the boss for a given {@code age}, or null for an unknown age. */
	public static Mob wakeForTrial(ServerLevel level, int age, BlockPos heart) {
		// north(4) moves four blocks toward negative Z. For a heart at (10, 64, 10) the spot is
		// (10.5, 64, 6.5), the bottom centre of that block.
		Vec3 spot = Vec3.atBottomCenterOf(heart.north(4));
		return switch (age) {
			// The Clockmaker has its own awaken and stands three blocks north, one closer than the
			// others: (10.5, 64, 7.5) in the same example.
			case 1 -> Clockmaker.awaken(level, heart, Vec3.atBottomCenterOf(heart.north(3)));
			case 2 -> WatcherBoss.awaken(STEAM_RAM.get(), level, heart, spot);
			case 3 -> WatcherBoss.awaken(COPPER_SHEPHERD.get(), level, heart, spot);
			case 4 -> WatcherBoss.awaken(SMELTER.get(), level, heart, spot);
			// The Observer starts 1.5 blocks above the shared spot, at (10.5, 65.5, 6.5) in the
			// example.
			case 5 -> WatcherBoss.awaken(OBSERVER.get(), level, heart, spot.add(0, 1.5, 0));
			// Any age outside 1 to 5 returns null, so callers must check the result before using
			// it.
			default -> null;
		};
	}

	/** The structure template id for a lair. */
	public static ResourceLocation lairTemplate(int age) {
		// Only ages 1 to 4 are matched. Any other value, including 5, 0 or a negative number, gets
		// the observatory template, so age 2 gives elysiumcore:mara_foundry/lair and age 9 gives
		// elysiumcore:teo_observatory/lair.
		return id(switch (age) {
			case 1 -> "clock_tower/tower";
			case 2 -> "mara_foundry/lair";
			case 3 -> "galvan_pylon/lair";
			case 4 -> "vesta_works/lair";
			default -> "teo_observatory/lair";
		});
	}

	/** Wakes the boss for a given {@code age} from 2 to 5; does nothing for other ages. */
	static void wake(ServerLevel level, int age, BlockPos heart) {
		// Uses the same placement as wakeForTrial but drops the spawned mob. Age 1 falls to the
		// empty default, so this method never wakes the Clockmaker.
		Vec3 spot = Vec3.atBottomCenterOf(heart.north(4));
		switch (age) {
			case 2 -> WatcherBoss.awaken(STEAM_RAM.get(), level, heart, spot);
			case 3 -> WatcherBoss.awaken(COPPER_SHEPHERD.get(), level, heart, spot);
			case 4 -> WatcherBoss.awaken(SMELTER.get(), level, heart, spot);
			case 5 -> WatcherBoss.awaken(OBSERVER.get(), level, heart, spot.add(0, 1.5, 0));
			default -> {}
		}
	}

	/**
	 * Only static members; no instances are made.
	 */
	private Watchers() {}

	/** {@code elysiumcore:<path>} for this module's content. */
	static ResourceLocation id(String path) {
		// Every tag, template and sound id in this class is built here, so they all share the
		// elysiumcore namespace.
		return ResourceLocation.fromNamespaceAndPath("elysiumcore", path);
	}

	/**
	 * The registry name and the event's location are the same string. A variable-range event's
	 * hearing distance grows with the volume it is played at.
	 */
	private static DeferredHolder<SoundEvent, SoundEvent> sound(String name) {
		return SOUNDS.register(name,
			() -> SoundEvent.createVariableRangeEvent(id(name)));
	}

	/** Registers everything on the mod bus. */
	public static void register(IEventBus modBus) {
		// Each register must be attached once, while the mod is being constructed, or its holders
		// never resolve.
		BLOCKS.register(modBus);
		BLOCK_ENTITIES.register(modBus);
		ITEMS.register(modBus);
		ENTITIES.register(modBus);
		SOUNDS.register(modBus);
		// Both listeners fire after registration on the mod bus, so they can call get() on the
		// holders.
		modBus.addListener(Watchers::onAttributes);
		modBus.addListener(Watchers::onCreativeTabs);
		LairIndex.register(modBus);
	}

	/**
	 * Each of the eight entity types in ENTITIES gets its attribute set here. A mob type added
	 * above without a matching put has no attributes when it spawns.
	 */
	private static void onAttributes(EntityAttributeCreationEvent event) {
		event.put(CLOCKMAKER.get(), Clockmaker.createAttributes().build());
		event.put(CLOCKWORK_MOUSE.get(), ClockworkMouse.createAttributes().build());
		event.put(STEAM_RAM.get(), SteamRam.createAttributes().build());
		event.put(COPPER_SHEPHERD.get(), CopperShepherd.createAttributes().build());
		event.put(SMELTER.get(), Smelter.createAttributes().build());
		event.put(OBSERVER.get(), Observer.createAttributes().build());
		event.put(SPARK_LAMB.get(), SparkLamb.createAttributes().build());
		event.put(SLAG_GOLEM.get(), SlagGolem.createAttributes().build());
	}

	/**
	 * Runs once for each creative tab being built. ResourceKey instances are interned, so == on
	 * the tab key is enough. A tab that matches none of the four branches gets nothing from this
	 * class.
	 */
	private static void onCreativeTabs(BuildCreativeModeTabContentsEvent event) {
		if (event.getTabKey() == CreativeModeTabs.SPAWN_EGGS) {
			// Entries are added in list order, which sets their order in the spawn egg tab; all
			// eight eggs are listed.
			for (DeferredItem<Item> egg : List.of(CLOCKMAKER_EGG, CLOCKWORK_MOUSE_EGG, STEAM_RAM_EGG, COPPER_SHEPHERD_EGG,
					SMELTER_EGG, OBSERVER_EGG, SPARK_LAMB_EGG, SLAG_GOLEM_EGG)) {
				event.accept(egg.get());
			}
		} else if (event.getTabKey() == CreativeModeTabs.INGREDIENTS) {
			// Lore items only. The keys, rewards and logs go to the tools tab below, and
			// LEGACY_ILYA_MAGNET is put in no tab.
			for (DeferredItem<Item> item : List.of(TOWER_COG, TOWER_MAINSPRING, PENDULUM_HEART,
					VALVE_HANDWHEEL, BOILER_GAUGE, STEAM_WHISTLE, BOILER_HEART,
					STORM_TEAR, SEARING_COIL, SUN_INSULATOR, SHEPHERD_COIL,
					FROST_COOLANT, ABYSSAL_PUMP, OBSIDIAN_PISTON, SMELTER_CRUCIBLE,
					CURSED_PENDULUM, STORM_PRISM, COUNTING_SCROLL, OBSERVER_SHARD)) {
				event.accept(item.get());
			}
		} else if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
			// Grouped per lair as key, reward and log, from age 1 to 5.
			for (DeferredItem<Item> item : List.of(TOWER_KEY, AUREL_WATCH, WATCHER_LOG_1,
					FOUNDRY_KEY, MARA_VALVE, WATCHER_LOG_2,
					PYLON_KEY, GALVAN_MAGNET, WATCHER_LOG_3,
					WORKS_KEY, VESTA_LADLE, WATCHER_LOG_4,
					RIFT_KEY, TEO_LENS, WATCHER_LOG_5)) {
				event.accept(item.get());
			}
		} else if (event.getTabKey() == CreativeModeTabs.OP_BLOCKS) {
			// Lair blocks only appear in the operator tab, for players with permissions.
			if (event.hasPermissions()) {
				// Uses the same nine-block list as the block items, so LAIR_DOOR is not offered
				// here either.
				for (DeferredBlock<?> block : lairBlocks()) {
					event.accept(block.get());
				}
			}
		}
	}
}
