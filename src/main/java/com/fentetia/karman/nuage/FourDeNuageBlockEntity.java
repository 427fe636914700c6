/*
 * Holds one input stack, one output stack and a progress counter. cuire runs each server tick: it
 * looks up a smelting recipe for the input and advances the counter while the result fits in the
 * output. After DUREE ticks it moves one result into the output and uses up one input item.
 * enfourner and defourner move items in and out for the block's clicks. Each change marks the
 * entity dirty so the slots and progress persist through save and load.
 */
package com.fentetia.karman.nuage;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Le four de nuage : une case d'entrée et une de sortie ; il cuit selon les
 *  recettes de fonte, sans combustible. */
public class FourDeNuageBlockEntity extends BlockEntity {
    /** Ticks de cuisson d'un objet, comme un four ordinaire. */
    private static final int DUREE = 200;
    /**
     * The slot indices into contenu.
     */
    private static final int ENTREE = 0;
    private static final int SORTIE = 1;

    /**
     * Index 0 is the input and index 1 the output; the size stays at 2 and entries are never null.
     */
    private final NonNullList<ItemStack> contenu = NonNullList.withSize(2, ItemStack.EMPTY);
    /**
     * Ticks of progress on the current input, from 0 to DUREE - 1 between ticks. It resets to 0
     * when cooking cannot continue or the input is taken back.
     */
    private int cuisson;

    public FourDeNuageBlockEntity(BlockPos pos, BlockState etat) {
        super(NuageCompresse.TYPE_FOUR.get(), pos, etat);
    }

    public NonNullList<ItemStack> contenu() {
        return contenu;
    }

    /** Prend la pile donnée dans l'entrée si elle est vide ou de même objet. */
    public boolean enfourner(ItemStack pile) {
        ItemStack entree = contenu.get(ENTREE);
        if (entree.isEmpty()) {
            // An empty input takes the whole held stack; splitting off every item leaves the
            // player's stack empty.
            contenu.set(ENTREE, pile.split(pile.getCount()));
        } else if (ItemStack.isSameItemSameComponents(entree, pile) && entree.getCount() < entree.getMaxStackSize()) {
            // Example: the input holds 60 of a 64-stack item and the player holds 10, so n =
            // min(10, 64 - 60) = 4. The input becomes 64 and the hand keeps 6.
            int n = Math.min(pile.getCount(), entree.getMaxStackSize() - entree.getCount());
            entree.grow(n);
            pile.shrink(n);
        } else {
            // A different item, or an input that is already full, moves nothing and reports
            // refusal.
            return false;
        }
        setChanged();
        return true;
    }

    /** Rend ce qui est cuit (ou, à défaut, ce qui attend encore). */
    public ItemStack defourner() {
        // Cooked output is returned first; the input is returned only when the output is empty.
        int case_ = contenu.get(SORTIE).isEmpty() ? ENTREE : SORTIE;
        ItemStack pile = contenu.get(case_);
        contenu.set(case_, ItemStack.EMPTY);
        if (case_ == ENTREE) {
            // Taking the input back clears progress, so the next input starts from zero.
            cuisson = 0;
        }
        setChanged();
        return pile;
    }

    public static void cuire(Level niveau, BlockPos pos, BlockState etat, FourDeNuageBlockEntity four) {
        ItemStack entree = four.contenu.get(ENTREE);
        // With no input, or no matching smelting recipe, the result is empty and nothing cooks.
        Optional<RecipeHolder<SmeltingRecipe>> recette = entree.isEmpty() ? Optional.empty()
                : niveau.getRecipeManager().getRecipeFor(RecipeType.SMELTING, new SingleRecipeInput(entree), niveau);
        ItemStack resultat = recette.map(r -> r.value().assemble(new SingleRecipeInput(entree), niveau.registryAccess()))
                .orElse(ItemStack.EMPTY);
        ItemStack sortie = four.contenu.get(SORTIE);
        // Cooking may go on only if the whole result fits: the output is empty, or it holds the
        // same item and components with room left. Example: an output of 63 in a 64-stack with a
        // result of 1 fits, but 64 does not, so the counter resets and LIT turns off.
        boolean peut = !resultat.isEmpty() && (sortie.isEmpty()
                || (ItemStack.isSameItemSameComponents(sortie, resultat)
                && sortie.getCount() + resultat.getCount() <= sortie.getMaxStackSize()));
        if (peut) {
            // The counter reaches DUREE on the 200th tick in a row. One result is then added,
            // exactly one input item is used, and the count restarts for the next item.
            if (++four.cuisson >= DUREE) {
                four.cuisson = 0;
                if (sortie.isEmpty()) {
                    four.contenu.set(SORTIE, resultat.copy());
                } else {
                    sortie.grow(resultat.getCount());
                }
                entree.shrink(1);
            }
            // Marked changed on every cooking tick so the current progress is saved.
            four.setChanged();
        } else if (four.cuisson != 0) {
            four.cuisson = 0;
            four.setChanged();
        }
        // LIT follows whether something is cooking, which also sets the block's light.
        if (etat.getValue(AbstractFurnaceBlock.LIT) != peut) {
            // The block is written only when LIT actually changes, not every tick; UPDATE_ALL
            // sends the new state to clients and notifies neighbours.
            niveau.setBlock(pos, etat.setValue(AbstractFurnaceBlock.LIT, peut), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registres) {
        super.loadAdditional(tag, registres);
        net.minecraft.world.ContainerHelper.loadAllItems(tag, contenu, registres);
        // A tag without "Cuisson" reads as 0, so progress starts over.
        cuisson = tag.getInt("Cuisson");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registres) {
        super.saveAdditional(tag, registres);
        net.minecraft.world.ContainerHelper.saveAllItems(tag, contenu, registres);
        tag.putInt("Cuisson", cuisson);
    }
}
