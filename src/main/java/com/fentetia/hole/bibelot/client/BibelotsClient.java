/*
 * Registers a key mapping and the screen factory for the bibelot menu on the mod bus, and on the
 * game bus turns either a key press or a click on an inventory button into an open-request packet
 * sent to the server. The tick handler drains every queued press of the key but sends a packet
 * only while a player exists and no screen is open. The button is added when a survival inventory
 * screen is initialised and is moved before each render, always at the same offset from the
 * inventory panel.
 */
package com.fentetia.hole.bibelot.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.fentetia.hole.bibelot.Bibelots;
import com.fentetia.hole.bibelot.MenuBibelots;
import com.fentetia.hole.bibelot.PaquetOuvrirBibelots;
import com.fentetia.hole.butin.Butins;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * L'ouverture de l'écran des bibelots sur le client.
 *
 * <p>Deux chemins la déclenchent, par paquet au serveur :
 * la touche « K » quand aucun écran n'est ouvert, ou le bouton des gants
 * dans l'inventaire. La touche est réglable dans les contrôles sous
 * « Inventaire ».</p>
 */
@EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT)
public final class BibelotsClient {

    public static final KeyMapping TOUCHE = new KeyMapping(
            "key.fentetia_hole.bibelots", InputConstants.Type.KEYSYM, InputConstants.KEY_K,
            "key.categories.inventory");

    private BibelotsClient() {}

    /**
     * Nested subscriber on the mod bus, where key mappings and menu screens must be registered;
     * the outer class listens on the game bus for ticks and screen events.
     */
    @EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class BusMod {

        private BusMod() {}

        @SubscribeEvent
        public static void touches(RegisterKeyMappingsEvent e) {
            e.register(TOUCHE);
        }

        @SubscribeEvent
        public static void ecrans(RegisterMenuScreensEvent e) {
            // Binds the menu type held in Bibelots.MENU to EcranBibelots, so the client builds
            // that screen whenever the server opens this menu for the player.
            e.register(Bibelots.MENU.get(),
                    (menu, inv, titre) -> new EcranBibelots(menu, inv, titre));
        }
    }

    @SubscribeEvent
    public static void tic(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        // consumeClick returns true once per queued press, so the loop empties every press made
        // since the last tick; presses made while a screen is open or with no player are consumed
        // and dropped, not kept for later.
        while (TOUCHE.consumeClick()) {
            if (mc.player != null && mc.screen == null) {
                PacketDistributor.sendToServer(new PaquetOuvrirBibelots());
            }
        }
    }

    /** Le petit bouton des gants, dans l'inventaire hors mode créatif. */
    @SubscribeEvent
    public static void inventaire(ScreenEvent.Init.Post e) {
        // hasInfiniteItems is true in creative mode, so the button is added only to the survival
        // inventory; gameMode is read without a null check.
        if (e.getScreen() instanceof InventoryScreen inv && !Minecraft.getInstance().gameMode.hasInfiniteItems()) {
            e.addListener(new Bouton(inv));
        }
    }

    /**
     * Le bouton suit l'écran à chaque rendu : l'inventaire peut se déplacer.
     */
    @SubscribeEvent
    public static void suivre(ScreenEvent.Render.Pre e) {
        if (e.getScreen() instanceof InventoryScreen inv) {
            for (GuiEventListener w : inv.children()) {
                // Uses the same offsets as the constructor (126, 61) so the button keeps its place
                // on the panel when getGuiLeft or getGuiTop change, for example when the panel
                // shifts sideways.
                if (w instanceof Bouton b) b.setPosition(inv.getGuiLeft() + 126, inv.getGuiTop() + 61);
            }
        }
    }

    static final class Bouton extends AbstractButton {

        Bouton(InventoryScreen inv) {
            // A 20 by 18 pixel button whose top-left corner sits 126 pixels right of and 61 pixels
            // below the panel's corner.
            super(inv.getGuiLeft() + 126, inv.getGuiTop() + 61, 20, 18,
                    Component.translatable("container.fentetia_hole.bibelots"));
            // The tooltip reads the title followed by the current key in parentheses; it is built
            // once per button, so a rebound key shows after the inventory screen is initialised
            // again.
            setTooltip(Tooltip.create(Component.translatable("container.fentetia_hole.bibelots")
                    .append(" (").append(TOUCHE.getTranslatedKeyMessage()).append(")")));
        }

        @Override
        public void onPress() {
            // Sends the same packet as the key; no screen check here, since this runs from inside
            // the open inventory.
            PacketDistributor.sendToServer(new PaquetOuvrirBibelots());
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mx, int my, float pt) {
            int x = getX(), y = getY();
            // Draws a one-pixel border, white when hovered or focused and dark grey otherwise,
            // then an inner fill inset by one pixel, lighter brown when hovered.
            g.fill(x, y, x + width, y + height, isHoveredOrFocused() ? 0xFFFFFFFF : 0xFF373737);
            g.fill(x + 1, y + 1, x + width - 1, y + height - 1, isHoveredOrFocused() ? 0xFFA88456 : 0xFF8B6A44);
            // The 16-pixel gloves icon at (x+2, y+1) fits inside the 20 by 18 box with a small
            // margin.
            g.renderItem(new ItemStack(Butins.GANTS.get()), x + 2, y + 1);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput n) {
            defaultButtonNarrationText(n);
        }
    }
}
