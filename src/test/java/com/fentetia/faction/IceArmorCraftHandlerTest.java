/*
 * Checks that crafting an Ice Armor helmet below the required water level gives nothing. The
 * player is at water level 10 and already holds one helmet. The test opens a crafting table, lays
 * five ice essences in the helmet pattern one at a time and takes the result. It then expects an
 * empty grid and cursor, five essences back in the inventory and still only one helmet.
 */
package com.fentetia.faction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ModRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** L'Armure de Glace ne se forge qu'au niveau 42 de l'eau : en dessous, la pièce est reprise et l'essence rendue. */
class IceArmorCraftHandlerTest {

    @Test
    void sousLeNiveauLaPieceEstRepriseEtLEssenceRendue() {
        ServerPlayer joueur = JoueurDeTest.connecter("Givre",
                PlayerFaction.tetrasomie().withElement("eau").withElementProgression(10, 0));
        joueur.getInventory().add(new ItemStack(ModRegistry.ARMURE_GLACE_HELMET.get()));
        ServerLevel monde = joueur.serverLevel();
        BlockPos table = joueur.blockPosition().east();
        // Flag 3 both updates neighbours and sends the change to clients.
        monde.setBlock(table, Blocks.CRAFTING_TABLE.defaultBlockState(), 3);
        // Using the table's west face opens its menu, which then becomes joueur.containerMenu.
        joueur.gameMode.useItemOn(joueur, monde, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(table), Direction.WEST, table, false));

        // Cinq essences posées une à une en casque (« EEE », « E E »), puis le casque pris de la case du résultat.
        AbstractContainerMenu etabli = joueur.containerMenu;
        etabli.setCarried(new ItemStack(ModRegistry.ESSENCE_GLACE.get(), 5));
        // In the crafting menu slot 0 is the result and slots 1 to 9 are the 3x3 grid, read row by
        // row. Slots 1, 2, 3, 4 and 6 give "EEE" over "E E". Button 1 with PICKUP is a right
        // click, which lays down one essence per click.
        for (int grille : new int[] {1, 2, 3, 4, 6}) {
            etabli.clicked(grille, 1, ClickType.PICKUP, joueur);
        }
        // The recipe itself matches, so the result slot shows the helmet before it is taken.
        assertTrue(etabli.getSlot(0).getItem().is(ModRegistry.ARMURE_GLACE_HELMET.get()));
        // A left click on the result slot takes the crafted helmet, which is the moment the level
        // check acts.
        etabli.clicked(0, 0, ClickType.PICKUP, joueur);

        assertTrue(etabli.getCarried().isEmpty());
        // Checks slots 0 to 9, the result slot and all nine grid slots.
        for (int grille = 0; grille <= 9; grille++) {
            assertTrue(etabli.getSlot(grille).getItem().isEmpty());
        }
        int essences = 0;
        // Searches every inventory slot, because the essences can come back in any of them.
        for (int i = 0; i < joueur.getInventory().getContainerSize(); i++) {
            ItemStack pile = joueur.getInventory().getItem(i);
            if (pile.is(ModRegistry.ESSENCE_GLACE.get())) essences += pile.getCount();
        }
        assertEquals(5, essences);
        // Le casque déjà possédé reste.
        assertEquals(1, joueur.getInventory().countItem(ModRegistry.ARMURE_GLACE_HELMET.get()));
    }
}
