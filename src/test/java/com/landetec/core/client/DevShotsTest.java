/*
 * Launches the real client Main in a child JVM for each test, with ELYSIUM_ variables switching on
 * one screenshot or check script, then inspects the screenshots and console output it leaves
 * behind. start removes inherited ELYSIUM_ variables, sets the given pairs, kills the child after
 * 180 seconds, copies every output line and types a tick-rate command once the player has joined.
 * The JUnit temp directory is the child's working directory, so screenshots and saves land there
 * and are removed afterwards. Each test compares sorted screenshot names with the expected set and
 * counts marker lines in the log.
 */
package com.landetec.core.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each dev screenshot helper, run from the client start (its Main, in a JVM of its own) with its variable set. */
class DevShotsTest {
    @TempDir
    Path dir;

    /**
     * Runs the game's client Main in dir with only these ELYSIUM_ variables set; once the client is in a world, Dev
     * types /tick rate 10000 so the script runs at full speed. The run must end by itself; gives its console and log.
     */
    private String start(String... env) throws Exception {
        // The child uses the same java executable and class path as the test JVM, with C1-only
        // compilation and the serial collector.
        ProcessBuilder builder = new ProcessBuilder(ProcessHandle.current().info().command().orElseThrow(),
                "-XX:TieredStopAtLevel=1", "-XX:+UseSerialGC", "-cp", System.getProperty("java.class.path"),
                "net.minecraft.client.main.Main").directory(dir.toFile()).redirectErrorStream(true);
        builder.environment().keySet().removeIf(k -> k.startsWith("ELYSIUM_"));
        // env holds name and value pairs: LAIRSHOT, 1, LAIRSHOT_SEED, 7 become ELYSIUM_LAIRSHOT=1
        // and ELYSIUM_LAIRSHOT_SEED=7. An odd-length argument list throws on the missing value.
        for (int i = 0; i < env.length; i += 2) builder.environment().put("ELYSIUM_" + env[i], env[i + 1]);
        Process process = builder.start();
        // A forced kill after 180 seconds ends a hung client. The read loop then reaches end of
        // stream, and the nonzero exit code fails the check below.
        CompletableFuture.delayedExecutor(180, TimeUnit.SECONDS).execute(process::destroyForcibly);
        StringBuilder out = new StringBuilder();
        // Output is read until end of stream, which also stops the child from blocking on a full
        // pipe.
        try (BufferedReader in = process.inputReader(); Writer typed = process.outputWriter()) {
            for (String line; (line = in.readLine()) != null; ) {
                out.append(line).append('\n');
                if (line.startsWith("Dev joined")) {
                    typed.write("/tick rate 10000\n");
                    typed.flush();
                }
            }
        }
        // The log is passed as a supplier, so it is only built into the message when the exit code
        // is not 0.
        assertEquals(0, process.waitFor(), out::toString);
        return out.toString();
    }

    private Set<String> shots() throws Exception {
        File[] files = dir.resolve("screenshots").toFile().listFiles();
        // listFiles returns null when no screenshots folder exists, and this case gives an empty
        // set.
        return files == null ? Set.of() : Stream.of(files).map(File::getName).collect(Collectors.toCollection(TreeSet::new));
    }

    private static Set<String> names(String prefix, String... names) {
        // Each name gets the prefix and .png, so names("jei_", "0") gives jei_0.png, collected in
        // sorted order to match shots().
        return Stream.of(names).map(n -> prefix + n + ".png").collect(Collectors.toCollection(TreeSet::new));
    }

    private static long count(String log, String text) {
        // Counts matching lines, not occurrences, so a line holding the text twice counts once.
        return log.lines().filter(l -> l.contains(text)).count();
    }

    @Test
    void titleShotTakesTheTitleScreenAfter120FramesAndStops() throws Exception {
        String log = start("TITLESHOT", "1");
        assertEquals(Set.of("elysium_title.png"), shots());
        BufferedImage image = ImageIO.read(dir.resolve("screenshots/elysium_title.png").toFile());
        // The title screenshot must be 854 by 480 pixels, and the absence of a join line shows no
        // world was opened.
        assertEquals("854x480", image.getWidth() + "x" + image.getHeight());
        assertFalse(log.contains("Dev joined"), "no world is opened");
    }

    @Test
    void bookShotOpensEachPageThroughPatchouliAndShootsIt() throws Exception {
        String log = start("BOOKSHOT", "1");
        assertEquals(names("book_", "locked", "landing", "start_book", "start_ages", "monument", "rifts", "twilight",
                "clockmaker", "synthesizer", "synthesizer2", "elysium_core"), shots());
        // Eleven page shots are expected, along with eleven lines saying the book cannot be opened
        // and the missing Patchouli API class.
        assertEquals(11, count(log, "[bookshot] cannot open the book"));
        assertTrue(log.contains("ClassNotFoundException: vazkii.patchouli.api.PatchouliAPI"));
    }

    @Test
    void bossShotCatchesTheTimeStopAndTheMold() throws Exception {
        String log = start("BOSSSHOT", "1");
        assertEquals(Set.of("boss_mold.png", "boss_timestop.png"), shots());
        assertTrue(log.contains("[bossshot] Clockmaker at 80%, player in survival"));
        assertTrue(log.contains("Clockmaker stops time for 1 fighter(s)"));
        assertTrue(log.contains("[bossshot] Smelter awake"));
        assertTrue(log.contains("Smelter seals Dev in a mold"));
    }

    @Test
    void ftbCheckReportsThatFtbQuestsIsMissingAndStops() throws Exception {
        String log = start("FTBCHECK", "1");
        assertEquals(Set.of(), shots());
        assertEquals(4, count(log, "[ftbcheck] failed"));
        assertEquals(1, count(log, "[ftbcheck] click failed"));
        assertEquals(5, count(log, "ClassNotFoundException: dev.ftb.mods.ftbquests.quest.ServerQuestFile"));
    }

    @Test
    void jeiShotShootsTheFourPagesJeiOpens() throws Exception {
        start("JEISHOT", "1");
        assertEquals(names("jei_", "0", "1", "2", "3"), shots());
    }

    @Test
    void lairShotSeeksEachLairInItsFreshWorldThenShootsTheBars() throws Exception {
        // With seed 7, each of the five lairs is reported not found, BARSHOT logs added=true three
        // times, and only the bars shot is written.
        String log = start("LAIRSHOT", "1", "LAIRSHOT_SEED", "7", "BARSHOT", "1");
        for (String lair : List.of("clock_tower", "mara_foundry", "galvan_pylon", "vesta_works", "teo_observatory")) {
            assertTrue(log.contains("[lairshot] " + lair + " not found"), lair);
        }
        assertEquals(3, count(log, "added=true"));
        assertEquals(Set.of("lair_bars_all.png"), shots());
    }

    @Test
    void lockShotShootsEachListedAgesLockThroughItsRitual() throws Exception {
        // The value 1,3 lists two ages. Each age gets an idle shot plus twelve numbered frames,
        // and its lock is logged at 0, 140, 0.
        String log = start("LOCKSHOT", "1,3");
        Set<String> expected = new TreeSet<>();
        for (String age : List.of("1", "3")) {
            expected.addAll(names("lock_" + age + "_", "idle", "006", "018", "028", "040", "052", "062", "072", "086",
                    "096", "125", "140", "170"));
            assertTrue(log.contains("[lockshot] lock of age " + age + " at BlockPos{x=0, y=140, z=0}"));
        }
        assertEquals(expected, shots());
    }

    @Test
    void monumentShotWalksTheMonumentsTabsRiftAndTrialInItsOwnSave() throws Exception {
        String log = start("MONSHOT", "1");
        assertEquals(names("monument_", "steps", "step5_close", "step5_night", "tab_0", "tab_1", "tab_2", "tab_3",
                "tab_4", "tab_5", "rift_enter", "rift_hall", "rift_hall2", "mythic"), shots());
        assertTrue(log.contains("[monshot] rift opened: true"));
        assertTrue(log.contains("A mythic key is forged: The Clockmaker, level 4."));
        assertTrue(log.contains("[monshot] trial started:"));
        // The script's save is the folder whose name starts with lairshot_ and holds the monuments
        // data file.
        try (Stream<Path> saves = Files.list(dir.resolve("saves"))) {
            assertTrue(saves.anyMatch(s -> s.getFileName().toString().startsWith("lairshot_")
                    && Files.exists(s.resolve("world/data/elysiumcore_monuments.dat"))));
        }
    }

    @Test
    void ponderShotShootsEachSceneFiveTimes() throws Exception {
        String log = start("PONDERSHOT", "1");
        Set<String> expected = new TreeSet<>();
        for (String scene : List.of("core_analyzer", "core_crucible", "core_synthesizer", "elysium_monument",
                "module_bench", "matter_charger")) {
            // Frames 0 to 4 for each of the six scenes make 30 expected files.
            expected.addAll(names("ponder_" + scene + "_", IntStream.range(0, 5).mapToObj(String::valueOf).toArray(String[]::new)));
            assertTrue(log.contains("[pondershot] " + scene));
        }
        assertEquals(expected, shots());
    }

    @Test
    void vfxShotShootsTheDecalsShepherdAndTimeStop() throws Exception {
        String log = start("VFXSHOT", "1");
        assertEquals(names("vfx_", "0", "1", "2", "3", "4", "5"), shots());
        assertTrue(log.contains("Clockmaker stops time for 1 fighter(s)"));
    }
}
