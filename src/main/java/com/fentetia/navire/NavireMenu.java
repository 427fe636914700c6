package com.fentetia.navire;

import com.fentetia.ModRegistry;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;

/**
 * La soute d'un navire, vue comme un coffre de une à six rangées. Le client reçoit le nombre
 * de rangées dans le tampon d'ouverture.
 */
public class NavireMenu extends ChestMenu {

    /** Côté client : une soute vide de la taille annoncée, remplie par la synchro du menu. */
    public NavireMenu(int id, Inventory inventaire, RegistryFriendlyByteBuf tampon) {
        this(id, inventaire, new SimpleContainer(9 * tampon.readVarInt()));
    }

    /** Côté serveur : la soute elle-même. */
    public NavireMenu(int id, Inventory inventaire, Container soute) {
        super(ModRegistry.NAVIRE_MENU.get(), id, inventaire, soute, soute.getContainerSize() / 9);
    }
}
