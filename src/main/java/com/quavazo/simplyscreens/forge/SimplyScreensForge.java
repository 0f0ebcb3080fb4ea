/*
 * Forge entry point for the mod. preInit subscribes this object to the event bus, sets up
 * networking and common code, registers the screen tile entity and then runs the side-specific
 * proxy. Registry events add the screen block and item and, when Patchouli is loaded, a shapeless
 * guide book recipe. The server lifecycle handlers keep the running server in a field from
 * about-to-start until stopped, and forward each phase and each tick end to the mod's own event
 * hubs. Player and world handlers cancel uploads on logout, clear access data for unloaded worlds,
 * and push upload settings to joining players.
 */
package com.quavazo.simplyscreens.forge;

import com.quavazo.simplyscreens.Config;
import com.quavazo.simplyscreens.SimplyScreens;
import com.quavazo.simplyscreens.api.ScreenCommands;
import com.quavazo.simplyscreens.blocks.BlockRegistries;
import com.quavazo.simplyscreens.blocks.entities.ScreenBlockEntity;
import com.quavazo.simplyscreens.compat.LifecycleEvent;
import com.quavazo.simplyscreens.compat.NativeWorld;
import com.quavazo.simplyscreens.compat.NetworkManager;
import com.quavazo.simplyscreens.helpers.ScreenAccessService;
import com.quavazo.simplyscreens.helpers.ServerImageManager;
import com.quavazo.simplyscreens.items.ItemRegistries;
import com.quavazo.simplyscreens.network.PacketRegistries;
import com.quavazo.simplyscreens.network.ServerConfigSyncS2CPacket;

import net.minecraft.block.Block;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Items;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.IRecipe;
import net.minecraft.item.crafting.Ingredient;
import net.minecraft.item.crafting.ShapelessRecipes;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.NonNullList;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegistryEvent;
import net.minecraftforge.event.world.WorldEvent;
import net.minecraftforge.fml.common.Loader;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.SidedProxy;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.event.FMLServerAboutToStartEvent;
import net.minecraftforge.fml.common.event.FMLServerStartingEvent;
import net.minecraftforge.fml.common.event.FMLServerStoppedEvent;
import net.minecraftforge.fml.common.event.FMLServerStoppingEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.PlayerEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.common.registry.GameRegistry;

@Mod(modid = "simply_screens", name = "Simply Screens", useMetadata = true, acceptedMinecraftVersions = "[1.12.2]", dependencies = "required-after:packetweave@[0.1.4,);after:openui_mc@[0.0.15,)")
public final class SimplyScreensForge {
    /**
     * Forge injects ClientProxy on the client and CommonProxy on a dedicated server, so initialize
     * and open only do work on the client.
     */
    @SidedProxy(clientSide = "com.quavazo.simplyscreens.forge.ClientProxy", serverSide = "com.quavazo.simplyscreens.forge.CommonProxy")
    public static CommonProxy proxy;

    /**
     * Set in starting and cleared in stopped. Stopping, stopped and tick check it for null, so
     * they fire nothing when no about-to-start event was seen.
     */
    private MinecraftServer server;

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        // Registering here lets this instance receive the registry, tick, login, logout and unload
        // events.
        MinecraftForge.EVENT_BUS.register(this);
        NetworkManager.init();
        SimplyScreens.initCommon();
        GameRegistry.registerTileEntity(ScreenBlockEntity.class, new ResourceLocation("simply_screens", "screen"));
        // The proxy runs after common setup and tile entity registration, so on the client the
        // renderer bound for ScreenBlockEntity refers to a registered type.
        proxy.initialize();
    }

    @SubscribeEvent
    public void blocks(RegistryEvent.Register<Block> event) {
        event.getRegistry().register(BlockRegistries.SCREEN.get());
    }

    @SubscribeEvent
    public void recipes(RegistryEvent.Register<IRecipe> event) {
        // Without Patchouli, or when its guide item cannot be found, no recipe is registered at
        // all.
        if (!Loader.isModLoaded("patchouli")) return;
        Item guide = Item.func_111206_d("patchouli:guide_book");
        if (guide == null) return;
        ItemStack stack = new ItemStack(guide);
        // The tag points the generic guide book at this mod's book id, so the crafted stack refers
        // to simply_screens:guide.
        NBTTagCompound tag = new NBTTagCompound(); tag.func_74778_a("patchouli:book", "simply_screens:guide"); stack.func_77982_d(tag);
        NonNullList<Ingredient> ingredients = NonNullList.func_193580_a(Ingredient.field_193370_a, Ingredient.func_193367_a(Items.field_151122_aG), Ingredient.func_193367_a(Items.field_151128_bU));
        // The recipe gets the registry name simply_screens:guide_book, with simply_screens as its
        // group string.
        event.getRegistry().register(new ShapelessRecipes("simply_screens", stack, ingredients).setRegistryName("simply_screens", "guide_book"));
    }

    @SubscribeEvent
    public void items(RegistryEvent.Register<Item> event) {
        event.getRegistry().register(ItemRegistries.SCREEN);
    }

    @Mod.EventHandler
    public void starting(FMLServerAboutToStartEvent event) {
        server=event.getServer();
        LifecycleEvent.SERVER_BEFORE_START.fire(server);
    }
    @Mod.EventHandler
    public void started(FMLServerStartingEvent event) {
        // Screens are initialized from the root world when the server starts, before the command
        // is registered.
        SimplyScreens.initializeScreens(NativeWorld.root(event.getServer()));
        event.registerServerCommand(new ScreenCommands());
    }
    @Mod.EventHandler
    public void stopping(FMLServerStoppingEvent event) {
        // The null check means stopping fires nothing if no server was stored when it started.
        if(server!=null)LifecycleEvent.SERVER_STOPPING.fire(server);
    }
    @Mod.EventHandler
    public void stopped(FMLServerStoppedEvent event) {
        if(server!=null)LifecycleEvent.SERVER_STOPPED.fire(server);
        // Cleared after firing, so tick stops forwarding SERVER_POST until the next about-to-start
        // stores a server again.
        server=null;
    }
    @SubscribeEvent
    public void tick(TickEvent.ServerTickEvent event) {
        // Only the END phase is forwarded, once per server tick and only while a server is stored.
        if(event.phase==TickEvent.Phase.END&&server!=null)com.quavazo.simplyscreens.compat.TickEvent.SERVER_POST.fire(server);
    }
    @SubscribeEvent
    public void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Cancels the uploads tied to the player who logged out, looked up by the value from
        // func_110124_au.
        ServerImageManager.cancelUploads(event.player.func_110124_au());
    }
    @SubscribeEvent
    public void unload(WorldEvent.Unload event) {
        // Only worlds whose field_72995_K is false have their access data cleared; the rest are
        // left as they are.
        if(!event.getWorld().field_72995_K)ScreenAccessService.clearLevel(event.getWorld());
    }

    @SubscribeEvent
    public void login(PlayerEvent.PlayerLoggedInEvent event) {
        // Sends the three upload settings as they stand at login. The instanceof check skips any
        // player that is not an EntityPlayerMP, and ClientProxy resets the synced config on
        // disconnect.
        if (event.player instanceof EntityPlayerMP) PacketRegistries.sendToPlayer((EntityPlayerMP) event.player, new ServerConfigSyncS2CPacket(Config.DISABLE_UPLOAD, Config.DISABLE_URL_DOWNLOAD, Config.MAX_UPLOAD_SIZE));
    }
}
