// Stand-in for Minecraft's Minecraft: the client, with its own level, player, connection, options, font, screen, HUD, input and toasts.
package net.minecraft.client;

import java.io.File;
import java.util.Optional;

import javax.annotation.Nullable;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.gui.screens.LoadingOverlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.SplashManager;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.sounds.Music;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.event.SelectMusicEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

public class Minecraft {
    @Nullable
    private static Minecraft instance;

    public final File gameDirectory;
    public final Options options = new Options();
    public final Font font = new Font();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final Gui gui = new Gui(this);
    @Nullable
    public ClientLevel level;
    @Nullable
    public LocalPlayer player;
    @Nullable
    public MultiPlayerGameMode gameMode;
    @Nullable
    public Screen screen;
    /** The integrated server this client plays on; the host sets it when it starts one. */
    @Nullable
    public IntegratedServer singleplayerServer;
    /** The connection to the server played on; IntegratedServer.joinClient sets it. */
    @Nullable
    public ClientPacketListener connection;
    private final Window window = new Window();
    private final ToastComponent toasts = new ToastComponent(this);
    private final EntityModelSet entityModels = new EntityModelSet();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final RenderTarget mainRenderTarget = new RenderTarget(window.width, window.height);
    private final SplashManager splashManager = new SplashManager();
    private final LanguageManager languageManager = new LanguageManager();
    private final TextureManager textureManager = new TextureManager(getResourceManager());
    private boolean running = true;

    /** Becomes the client instance; registers the loading overlay's textures. */
    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
        LoadingOverlay.registerTextures(this);
    }

    /** The client instance, made in the working directory if none was made yet. */
    public static Minecraft getInstance() {
        return instance != null ? instance : new Minecraft(new File("."));
    }

    public Window getWindow() { return window; }
    public ToastComponent getToasts() { return toasts; }
    public EntityModelSet getEntityModels() { return entityModels; }
    public ItemRenderer getItemRenderer() { return itemRenderer; }
    public RenderBuffers renderBuffers() { return renderBuffers; }
    public RenderTarget getMainRenderTarget() { return mainRenderTarget; }
    public SplashManager getSplashManager() { return splashManager; }
    public LanguageManager getLanguageManager() { return languageManager; }
    public TextureManager getTextureManager() { return textureManager; }

    /** The client's resources: the assets/ files on the classpath. */
    public ResourceManager getResourceManager() {
        return id -> Optional.ofNullable(Minecraft.class.getClassLoader().getResource(
                "assets/" + id.getNamespace() + "/" + id.getPath())).map(Resource::new);
    }
    @Nullable
    public IntegratedServer getSingleplayerServer() { return singleplayerServer; }

    public WorldOpenFlows createWorldOpenFlows() {
        return new WorldOpenFlows(this);
    }

    /**
     * Shows the screen (the title screen for null with no world open) after ScreenEvent.Opening may replace it;
     * the new screen is laid out at the window's GUI size.
     */
    public void setScreen(@Nullable Screen next) {
        if (next == null && level == null) next = new TitleScreen();
        if (next != null) {
            ScreenEvent.Opening event = NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(screen, next));
            if (event.isCanceled()) return;
            next = event.getNewScreen();
        }
        screen = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** One client tick: what the server sent is taken in, ClientTickEvent.Pre, the screen's tick, then ClientTickEvent.Post. */
    public void tick() {
        if (connection != null) connection.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen != null) screen.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** The music for now: none chosen by the game here, then whatever SelectMusicEvent handlers pick. */
    @Nullable
    public Music getSituationalMusic() {
        return NeoForge.EVENT_BUS.post(new SelectMusicEvent(null)).getMusic();
    }

    /**
     * Leaves the world: ClientPlayerNetworkEvent.LoggingOut, then no level, player, connection or server; the
     * client's player logs out of the server.
     */
    public void disconnect() {
        ServerPlayer left = PacketDistributor.clientPlayer;
        PacketDistributor.clientPlayer = null;
        if (player != null) NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(player));
        level = null;
        player = null;
        gameMode = null;
        connection = null;
        singleplayerServer = null;
        gui.getBossOverlay().reset();
        setScreen(null);
        if (left != null) left.server.getPlayerList().remove(left);
    }

    /** Runs the task now (there is one thread here). */
    public void execute(Runnable task) {
        task.run();
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
