/*
 * Registers six Create Ponder storyboards in the "elysiumcore" namespace, and scripts each scene
 * as a timed sequence on a five-by-five base plate. Each scene method wraps the plain SceneBuilder
 * in a CreateSceneBuilder. It reveals blocks with showSection and explains them with text and
 * control overlays. Between steps it waits with idle calls, and it ends with markAsFinished. The
 * private helpers id, stack and lit are shared by all scenes. Each overlay's duration is paired
 * with the idle that follows it, so the order of calls sets what is on screen at each tick.
 */
package com.landetec.core.client;

import com.landetec.core.monument.MonumentBlock;
import com.landetec.core.synth.CoreSynthesizer;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Create Ponder scenes for the Core machines and the Elysium Monument.
 */
public class ElysiumPonder implements PonderPlugin {
    /**
     * Must match the namespace used by id, or the registered storyboards would sit under a
     * different mod id than the plugin reports.
     */
    @Override
    public String getModId() {
        return "elysiumcore";
    }

    /**
     * Each storyboard pairs a scene id with a schematic name and a scene method. The block
     * positions each method uses (shafts, hoppers, tanks, burners) must exist in the schematic of
     * the same name, since the methods only reveal and modify those blocks.
     */
    @Override
    public void registerScenes(PonderSceneRegistrationHelper<ResourceLocation> helper) {
        helper.addStoryBoard(id("core_analyzer"), "core_analyzer", ElysiumPonder::analyzer);
        helper.addStoryBoard(id("core_crucible"), "core_crucible", ElysiumPonder::crucible);
        helper.addStoryBoard(id("core_synthesizer"), "core_synthesizer", ElysiumPonder::synthesizer);
        helper.addStoryBoard(id("elysium_monument"), "elysium_monument", ElysiumPonder::monument);
        helper.addStoryBoard(id("module_bench"), "module_bench", ElysiumPonder::moduleBench);
        helper.addStoryBoard(id("matter_charger"), "matter_charger", ElysiumPonder::matterCharger);
    }

    /**
     * All scene ids share the "elysiumcore" namespace; only the path differs, for example
     * "core_crucible" becomes elysiumcore:core_crucible.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("elysiumcore", path);
    }

    /**
     * Takes a full "namespace:path" string, which ResourceLocation.parse splits at the colon. The
     * registry lookup does not fail on an unregistered id: the item registry falls back to its
     * default entry, air, which gives an empty stack.
     */
    private static ItemStack stack(String item) {
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(item)));
    }

    /**
     * Guards the LIT change with hasProperty, because BlockState.setValue throws on a property the
     * block doesn't have. A schematic block without LIT is left unchanged instead of breaking the
     * scene.
     */
    private static BlockState lit(BlockState state, boolean on) {
        return state.hasProperty(CoreSynthesizer.LIT) ? state.setValue(CoreSynthesizer.LIT, on) : state;
    }

    /**
     * The analyzer sits at height 3, on top of a two-block shaft at heights 1 and 2, and the
     * hopper sits directly above it at height 4.
     */
    private static void analyzer(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);

        scene.title("core_analyzer", "Studying resources with the Core Analyzer");
        // The arguments (0, 0, 5) give a 5-by-5 plate starting at the origin, which matches the
        // 0–4 grid positions used below.
        scene.configureBasePlate(0, 0, 5);
        scene.showBasePlate();

        scene.idle(10);

        BlockPos analyzer = util.grid().at(2, 3, 2);
        BlockPos hopper = util.grid().at(2, 4, 2);

        // Only the analyzer is revealed at first. The shaft and hopper stay hidden until their own
        // steps.
        scene.world().showSection(util.select().position(analyzer), Direction.DOWN);
        scene.idle(15);

        scene.overlay().showText(80)
                .text("The Core Analyzer studies resources for synthesis. Whatever it learns, your whole team knows")
                .pointAt(util.vector().blockSurface(analyzer, Direction.WEST))
                .placeNearTarget()
                .attachKeyFrame();
        // Each idle runs 10 ticks longer than the 80-tick text, so the text has faded before the
        // next step appears.
        scene.idle(90);

        // the shaft below
        scene.world().showSection(util.select().fromTo(2, 1, 2, 2, 2, 2), Direction.DOWN);
        scene.idle(10);
        // The selection runs from height 1 to 3 and so includes the analyzer itself as well as
        // both shaft blocks. All three turn at 64 together.
        scene.world().setKineticSpeed(util.select().fromTo(2, 1, 2, 2, 3, 2), 64);

        scene.overlay().showText(90)
                .text("It runs on Create rotation through a shaft from below. The faster it spins, the faster it studies")
                .pointAt(util.vector().blockSurface(util.grid().at(2, 2, 2), Direction.WEST))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(100);

        scene.overlay().showControls(util.vector().blockSurface(analyzer, Direction.NORTH), net.createmod.catnip.math.Pointing.DOWN, 50)
                .rightClick()
                .withItem(new ItemStack(net.minecraft.world.item.Items.IRON_INGOT));
        // This is a short wait after the hint, so the explanatory text appears while the click
        // icon (shown for 50 ticks) is still visible.
        scene.idle(10);

        scene.overlay().showText(80)
                .text("Put in samples of a resource...")
                .pointAt(util.vector().blockSurface(analyzer, Direction.WEST))
                .placeNearTarget()
                .attachKeyFrame();
        // Here the wait is only 60 ticks against an 80-tick text. Counting the 10 ticks after the
        // shard click, the shard text appears while this one still has 10 ticks left.
        scene.idle(60);

        scene.overlay().showControls(util.vector().blockSurface(analyzer, Direction.NORTH), net.createmod.catnip.math.Pointing.DOWN, 50)
                .rightClick()
                .withItem(stack("elysium:core_shard"));
        scene.idle(10);

        // This text carries no keyframe, so it falls under the keyframe of the sample step just
        // before it.
        scene.overlay().showText(80)
                .text("...and Core shards: one shard covers four samples")
                .pointAt(util.vector().blockSurface(analyzer, Direction.WEST))
                .placeNearTarget();

        // The false argument turns off particles for this state change. The lit state is the
        // visual sign that the analyzer is working.
        scene.world().modifyBlock(analyzer, state -> lit(state, true), false);

        scene.idle(90);

        scene.world().showSection(util.select().position(hopper), Direction.DOWN);
        scene.idle(10);

        scene.overlay().showText(80)
                .text("Hoppers and pipes fill both slots by themselves")
                .pointAt(util.vector().blockSurface(hopper, Direction.WEST))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(90);

        // Green text marks the closing point of the scene and points at the hopper top, the
        // highest block shown.
        scene.overlay().showText(100)
                .text("Once enough samples are in, the resource is studied: record it into a synthesis matrix or copy it in the Crucible")
                .colored(PonderPalette.GREEN)
                .pointAt(util.vector().topOf(hopper))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(110);

        scene.markAsFinished();
    }

    /**
     * Uses the same layout as the analyzer scene: the bench at height 3 above a shaft at heights 1
     * and 2, all turned together at 64.
     */
    private static void moduleBench(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);

        scene.title("module_bench", "Module slots at the Module Bench");
        scene.configureBasePlate(0, 0, 5);
        scene.showBasePlate();

        scene.idle(10);

        BlockPos bench = util.grid().at(2, 3, 2);
        scene.world().showSection(util.select().position(bench), Direction.DOWN);
        scene.idle(15);

        scene.overlay().showText(80)
                .text("Armor modules go into any armor, but first it needs a slot: a module socket built in")
                .pointAt(util.vector().blockSurface(bench, Direction.WEST))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(90);

        // the shaft below
        scene.world().showSection(util.select().fromTo(2, 1, 2, 2, 2, 2), Direction.DOWN);
        scene.idle(10);
        scene.world().setKineticSpeed(util.select().fromTo(2, 1, 2, 2, 3, 2), 64);

        scene.overlay().showText(90)
                .text("The bench machines the socket in with Create rotation from a shaft below. The faster it spins, the quicker it works")
                .pointAt(util.vector().blockSurface(util.grid().at(2, 2, 2), Direction.WEST))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(100);

        // Control hints here point at the top of the bench rather than at a side face, because the
        // items are shown being placed onto it.
        scene.overlay().showControls(util.vector().topOf(bench), net.createmod.catnip.math.Pointing.DOWN, 50)
                .rightClick()
                .withItem(new ItemStack(net.minecraft.world.item.Items.IRON_CHESTPLATE));
        scene.idle(10);

        scene.overlay().showText(90)
                .text("Put in the armor and an age socket, press Install: slot N takes the socket of age N")
                .pointAt(util.vector().blockSurface(bench, Direction.WEST))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(100);

        scene.overlay().showText(100)
                .text("Iron holds 1 slot, diamond 2, netherite and the MekaSuit 3, resonant armor 5")
                .pointAt(util.vector().blockSurface(bench, Direction.WEST))
                .placeNearTarget();
        scene.idle(110);

        scene.overlay().showControls(util.vector().topOf(bench), net.createmod.catnip.math.Pointing.DOWN, 50)
                .rightClick()
                .withItem(stack("elysiumcore:module_spring_jump"));
        scene.idle(10);

        scene.overlay().showText(100)
                .text("Then put a module in: each fits its own armor piece. Putting in and taking out needs no rotation")
                .colored(PonderPalette.GREEN)
                .pointAt(util.vector().topOf(bench))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(110);

        scene.markAsFinished();
    }

    /**
     * The charger sits on the ground layer. The tank stands one block to its west (x = 1) and
     * stays hidden until the liquid-matter step.
     */
    private static void matterCharger(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);

        scene.title("matter_charger", "Charging armor with Core matter");
        scene.configureBasePlate(0, 0, 5);
        scene.showBasePlate();

        scene.idle(10);

        BlockPos charger = util.grid().at(2, 1, 2);
        BlockPos tank = util.grid().at(1, 1, 2);

        scene.world().showSection(util.select().position(charger), Direction.DOWN);
        scene.idle(15);

        scene.overlay().showText(90)
                .text("Modules spend Core matter stored in the armor. The Matter Charger fills up to four pieces at once")
                .pointAt(util.vector().blockSurface(charger, Direction.WEST))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(100);

        scene.overlay().showControls(util.vector().topOf(charger), net.createmod.catnip.math.Pointing.DOWN, 50)
                .rightClick()
                .withItem(stack("elysium:core_dust"));
        scene.idle(10);

        scene.overlay().showText(90)
                .text("Core dust melts into 250 mB, a Core shard into 60 mB")
                .pointAt(util.vector().blockSurface(charger, Direction.WEST))
                .placeNearTarget();

        // This inlines the same hasProperty guard as lit, but tests the vanilla
        // BlockStateProperties.LIT instead of CoreSynthesizer.LIT, so it only lights blocks that
        // declare the vanilla property.
        scene.world().modifyBlock(charger,
                state -> state.hasProperty(net.minecraft.world.level.block.state.properties.BlockStateProperties.LIT)
                        ? state.setValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.LIT, true)
                        : state,
                false);

        scene.idle(100);

        // The tank is revealed only after the dust explanation, so the solid input and the fluid
        // input are introduced as separate steps.
        scene.world().showSection(util.select().position(tank), Direction.DOWN);
        scene.idle(10);

        scene.overlay().showText(100)
                .text("From age II liquid Core matter comes in by pipe or bucket; aspected matter charges half as much again")
                .pointAt(util.vector().blockSurface(tank, Direction.WEST))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(110);

        scene.overlay().showText(100)
                .text("Shift+M opens the module panel: switch modules off and they spend nothing")
                .colored(PonderPalette.GREEN)
                .pointAt(util.vector().topOf(charger))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(110);

        scene.markAsFinished();
    }

    /**
     * The heat source sits directly under the crucible at height 1, and the crucible is at height
     * 2.
     */
    private static void crucible(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);

        scene.title("core_crucible", "Copying resources in the Core Crucible");
        scene.configureBasePlate(0, 0, 5);
        scene.showBasePlate();

        scene.idle(10);

        BlockPos crucible = util.grid().at(2, 2, 2);
        BlockPos burner = util.grid().at(2, 1, 2);

        scene.world().showSection(util.select().position(crucible), Direction.DOWN);
        scene.idle(15);

        scene.overlay().showText(80)
                .text("The Core Crucible copies cheap studied resources, without any power")
                .pointAt(util.vector().blockSurface(crucible, Direction.WEST))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(90);

        // Revealing the burner after the crucible text ties the heat explanation to the block
        // below.
        scene.world().showSection(util.select().position(burner), Direction.DOWN);
        scene.idle(10);

        scene.overlay().showText(100)
                .text("It needs heat from below: a campfire is the weakest, magma and lava are better, a blaze burner doubles it")
                .pointAt(util.vector().blockSurface(burner, Direction.WEST))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(110);

        // Unlike the LIT changes, this setValue has no hasProperty guard. The schematic block at
        // the burner position must be a blaze burner carrying HEAT_LEVEL, or the state change
        // throws when the scene runs.
        scene.world().modifyBlock(burner,
                state -> state.setValue(
                        com.simibubi.create.content.processing.burner.BlazeBurnerBlock.HEAT_LEVEL,
                        com.simibubi.create.content.processing.burner.BlazeBurnerBlock.HeatLevel.SEETHING),
                false);
        // This 70-tick text is followed by an 80-tick idle, keeping the same 10-tick gap used
        // throughout.
        scene.overlay().showText(70)
                .text("A superheated burner — four times")
                .colored(PonderPalette.RED)
                .pointAt(util.vector().blockSurface(burner, Direction.WEST))
                .placeNearTarget();
        scene.idle(80);

        scene.overlay().showControls(util.vector().topOf(crucible), net.createmod.catnip.math.Pointing.DOWN, 50)
                .rightClick()
                .withItem(stack("elysium:core_dust"));
        scene.idle(10);

        scene.overlay().showText(90)
                .text("Core dust and shards melt into Core melt: dust gives 250 mB, a shard 60 mB")
                .pointAt(util.vector().blockSurface(crucible, Direction.WEST))
                .placeNearTarget()
                .attachKeyFrame();

        // The crucible lights at the moment the melting is explained, using the same guarded
        // helper as the analyzer.
        scene.world().modifyBlock(crucible, state -> lit(state, true), false);

        scene.idle(100);

        scene.overlay().showText(100)
                .text("Pick a studied resource in it: only cheap ones without a catalyst can be copied here — the rest need the Synthesizer")
                .colored(PonderPalette.GREEN)
                .pointAt(util.vector().topOf(crucible))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(110);

        scene.markAsFinished();
    }

    /**
     * The synthesizer is on the ground layer, with the tank to its west at x = 1 and the chest to
     * its east at x = 3. This lets the scene show fluid coming in from one side and items going
     * out the other.
     */
    private static void synthesizer(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);

        scene.title("core_synthesizer", "Making resources in the Core Synthesizer");
        scene.configureBasePlate(0, 0, 5);
        scene.showBasePlate();

        scene.idle(10);

        BlockPos synth = util.grid().at(2, 1, 2);
        BlockPos tank = util.grid().at(1, 1, 2);
        BlockPos chest = util.grid().at(3, 1, 2);

        scene.world().showSection(util.select().position(synth), Direction.DOWN);
        scene.idle(15);

        scene.overlay().showText(80)
                .text("The Core Synthesizer turns Core matter and power into resources")
                .pointAt(util.vector().blockSurface(synth, Direction.NORTH))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(90);

        scene.overlay().showControls(util.vector().topOf(synth), net.createmod.catnip.math.Pointing.DOWN, 50)
                .rightClick()
                .withItem(stack("elysiumcore:synthesis_matrix"));
        scene.idle(10);

        scene.overlay().showText(90)
                .text("Insert a synthesis matrix with a recorded resource. Only what the Analyzer studied can be recorded")
                .pointAt(util.vector().blockSurface(synth, Direction.NORTH))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(100);

        // The direction argument differs per block (EAST here, WEST for the chest), so each side
        // block animates in from its own direction rather than from above.
        scene.world().showSection(util.select().position(tank), Direction.EAST);
        scene.idle(10);

        scene.overlay().showText(90)
                .text("Core matter is a fluid: pump it in from any side. Power (FE) also goes in from any side")
                .pointAt(util.vector().blockSurface(tank, Direction.NORTH))
                .placeNearTarget()
                .attachKeyFrame();

        // The synthesizer lights while the fluid-and-power text is on screen, linking the inputs
        // to the running state.
        scene.world().modifyBlock(synth, state -> lit(state, true), false);

        scene.idle(100);

        scene.world().showSection(util.select().position(chest), Direction.WEST);
        scene.idle(10);

        scene.overlay().showText(90)
                .text("Finished items are pushed out by themselves: into a chest, a pipe or AE2")
                .pointAt(util.vector().blockSurface(chest, Direction.NORTH))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(100);

        scene.overlay().showText(100)
                .text("Three module slots: speed, economy and parallel. Each matrix also gains mastery: less matter, faster work")
                .colored(PonderPalette.GREEN)
                .pointAt(util.vector().topOf(synth))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(110);

        scene.markAsFinished();
    }

    /**
     * The monument occupies two blocks, heights 1 and 2 at column (2, 2). The reveal selects both,
     * and later text points at the top of the upper one.
     */
    private static void monument(SceneBuilder builder, SceneBuildingUtil util) {
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);

        scene.title("elysium_monument", "The Elysium Monument");
        scene.configureBasePlate(0, 0, 5);
        scene.showBasePlate();

        scene.idle(10);

        BlockPos monument = util.grid().at(2, 1, 2);
        BlockPos hopper = util.grid().at(3, 1, 2);

        scene.world().showSection(util.select().fromTo(2, 1, 2, 2, 2, 2), Direction.DOWN);
        scene.idle(15);

        scene.overlay().showText(90)
                .text("The Elysium Monument is the heart of your team's base. One per team")
                .pointAt(util.vector().blockSurface(monument, Direction.WEST))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(100);

        // open the block UI
        scene.overlay().showControls(util.vector().blockSurface(monument, Direction.NORTH), net.createmod.catnip.math.Pointing.DOWN, 50)
                .rightClick();
        scene.idle(10);

        scene.overlay().showText(100)
                .text("Right-click to open it. Resources put into the Offering go to your team's Store — and never come back out")
                .pointAt(util.vector().blockSurface(monument, Direction.WEST))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(110);

        // The hopper at x = 3 enters from the WEST direction, beside the monument rather than on
        // top of it.
        scene.world().showSection(util.select().position(hopper), Direction.WEST);
        scene.idle(10);

        scene.overlay().showText(80)
                .text("Hoppers, pipes and AE2 can fill the Store too")
                .pointAt(util.vector().blockSurface(hopper, Direction.NORTH))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(90);

        scene.overlay().showText(100)
                .text("Awakening: your team's age plus a payment from the Store raise the Monument — and open new rifts and mythic trials")
                .pointAt(util.vector().topOf(util.grid().at(2, 2, 2)))
                .placeNearTarget()
                .attachKeyFrame();
        // Only 20 ticks pass before the awakening animation starts, so the 100-tick text stays
        // visible during all of it.
        scene.idle(20);

        // Steps 2 to 5 give four state changes, 20 ticks apart, for 80 ticks in total.
        // MonumentBlock.AWAKENING must allow each of these values, since setValue throws on a
        // value outside the property's range.
        for (int step = 2; step <= 5; step++) {
            // The loop counter is copied into s because the lambda may only capture an effectively
            // final local, and step changes every pass.
            int s = step;
            // Each change targets only the lower monument block, with particles turned off.
            scene.world().modifyBlock(monument, state -> state.setValue(MonumentBlock.AWAKENING, s), false);
            scene.idle(20);
        }
        // These extra 10 ticks add to the 80 ticks of steps, so the awakening text has 10 ticks
        // left when the ward outline begins.
        scene.idle(10);

        // outline the ground layer as the ward
        scene.overlay().showOutline(PonderPalette.GREEN, "ward", util.select().layer(0), 90);
        // The text points at the plate's corner (0, 0, 0) so it sits at the edge of the outlined
        // ward.
        scene.overlay().showText(90)
                .text("Its ward: no raid portal opens near the Monument. The radius grows with Awakening")
                .colored(PonderPalette.GREEN)
                .pointAt(util.vector().topOf(util.grid().at(0, 0, 0)))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(100);

        // No keyframe is attached, so this step stays under the ward keyframe.
        scene.overlay().showText(90)
                .text("It cannot be broken: Shift + right-click with an empty hand picks it up to set it elsewhere. Progress belongs to the team")
                .pointAt(util.vector().blockSurface(monument, Direction.WEST))
                .placeNearTarget();
        scene.idle(100);

        // The final text is green like the other scenes' closing hints, and it is followed by the
        // longest wait before markAsFinished.
        scene.overlay().showText(100)
                .text("Can't find a boss? The Hunt tab sells a map with a cross on the nearest lair")
                .colored(PonderPalette.GREEN)
                .pointAt(util.vector().topOf(util.grid().at(2, 2, 2)))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(110);

        scene.markAsFinished();
    }

}
