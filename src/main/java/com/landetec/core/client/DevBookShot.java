/*
 * Developer tool run from client ticks that, when ELYSIUM_BOOKSHOT is set, walks a fixed list of
 * Patchouli book pages in a singleplayer world, screenshots each and then stops the game. Two
 * static counters carry the progress: index picks the step, with -1 meaning the initial wait, and
 * timer counts ticks within it. The book is opened by reflection on Patchouli's API, and
 * reflection failures are logged rather than thrown.
 */
package com.landetec.core.client;

import com.landetec.core.ElysiumCore;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * 截图验证手册版式的开发工具（{@code ELYSIUM_BOOKSHOT} 有值时生效）：逐页打开手册并截图。
 */
@EventBusSubscriber(modid = "elysiumcore", value = Dist.CLIENT)
public final class DevBookShot {

    /**
     * Read once at class load; only whether it is set matters, its content is never read.
     */
    private static final String ENV = System.getenv("ELYSIUM_BOOKSHOT");
    private static final ResourceLocation BOOK = ResourceLocation.fromNamespaceAndPath("elysiumcore", "elysium");

    /**
     * Each step holds a screenshot name, an entry path under elysiumcore or null for the book's
     * landing view, and a page number as text; the grant step opens nothing and takes no shot.
     */
    private static final List<String[]> STEPS = List.of(
            new String[]{"locked", null, "0"},
            new String[]{"grant", null, "0"},  // 授予指南进度以解锁页面
            new String[]{"landing", null, "0"},
            new String[]{"start_book", "start/book", "0"},
            new String[]{"start_ages", "start/ages", "0"},
            new String[]{"monument", "monument/monument_basics", "0"},
            new String[]{"rifts", "monument/rifts", "0"},
            new String[]{"twilight", "age1/twilight", "0"},
            new String[]{"clockmaker", "age1/clockmaker", "0"},
            new String[]{"synthesizer", "age4/synthesizer", "0"},
            new String[]{"synthesizer2", "age4/synthesizer", "2"},
            new String[]{"elysium_core", "age5/elysium_core", "0"}
    );

    private static int index = -1;
    private static int timer = 0;

    private DevBookShot() {}

    public static boolean active() {
        return ENV != null;
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        if (!active()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        IntegratedServer server = mc.getSingleplayerServer();
        // Commands and the world are reached through the integrated server, so this runs only in
        // singleplayer with a world loaded.
        if (mc.level == null || mc.player == null || server == null) {
            return;
        }
        // 失焦时不暂停，截图流程才能在后台继续
        mc.options.pauseOnLostFocus = false;

        timer++;
        if (index < 0) {
            if (timer < 200) {  // 先等待 200 拍再开始
                return;
            }
            index = 0;
            timer = 0;
        }
        // After the last step it waits just over 20 ticks, letting the final screenshot finish,
        // then stops the client.
        if (index >= STEPS.size()) {
            if (timer > 20) {
                mc.stop();
            }
            return;
        }
        String[] step = STEPS.get(index);
        // Each step opens on tick 1, shoots on tick 40 and advances once the timer passes 45, so a
        // step lasts 46 ticks.
        if (timer == 1) {
            if (step[0].equals("grant")) {
                // 在服务端线程执行授予命令
                server.execute(() -> server.getCommands().performPrefixedCommand(
                        server.createCommandSourceStack(),
                        "advancement grant @a from elysiumcore:guide/root"));
            } else {
                open(step[1], Integer.parseInt(step[2]));
            }
        }
        if (timer == 40 && !step[0].equals("grant")) {
            Screenshot.grab(mc.gameDirectory, "book_" + step[0] + ".png", mc.getMainRenderTarget(), msg -> {});
        }
        if (timer > 45) {  // 截图后稍等几拍再进入下一步
            index++;
            timer = 0;
        }
    }

    /**
     * A null entry opens the book at its landing view; otherwise the named entry opens at the
     * given page.
     */
    private static void open(String entry, int page) {
        try {
            Object api = Class.forName("vazkii.patchouli.api.PatchouliAPI").getMethod("get").invoke(null);
            if (entry == null) {
                api.getClass().getMethod("openBookGUI", ResourceLocation.class).invoke(api, BOOK);
            } else {
                api.getClass().getMethod("openBookEntry",
                                ResourceLocation.class, ResourceLocation.class, int.class)
                        .invoke(api, BOOK, ResourceLocation.fromNamespaceAndPath("elysiumcore", entry), page);
            }
        } catch (ReflectiveOperationException e) {
            // On failure the step still runs on, so its screenshot shows whatever screen is up.
            ElysiumCore.LOGGER.error("[bookshot] cannot open the book", e);
        }
    }
}
