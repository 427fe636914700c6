/*
 * Cooks one item at a time with the game's smoking recipes and, while lit, melts snow and ice
 * around the block. Server-side, `tic` looks up the recipe for `entree`, counts `progression` up
 * to `Bivouac.CUISSON[rank]`, moves the result into `sortie` and uses up fuel. `interagir` and
 * `alimenter` are the player entry points that fill and empty these slots and add fuel.
 * `fondreAutour` sets `glaceFondue`, which `fondreGourde` clears when it fills a gourd. Slots,
 * fuel, progress and the melt flag are kept in the block's saved data.
 */
package com.fentetia.hole.escalade;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** Réchaud : cuit les recettes de fumoir et fait fondre neige et glace alentour. À partir du rang 2, il brûle sans combustible. */
public class RechaudBE extends BlockEntity {

    public ItemStack entree = ItemStack.EMPTY;
    public ItemStack sortie = ItemStack.EMPTY;
    /**
     * Counted in dishes: each finished dish below rank 2 takes exactly one unit.
     */
    public int combustible;
    public int progression;
    /** Compteur incrémenté à chaque plat terminé. */
    public int platsCuisines;
    /**
     * Set by any melt and cleared by a gourd fill, so one melt pays for one fill.
     */
    boolean glaceFondue;

    public RechaudBE(BlockPos p, BlockState s) { super(Bivouac.RECHAUD_BE.get(), p, s); }

    /**
     * The rank comes from the block itself; any other block gives rank 0.
     */
    public int rang() { return getBlockState().getBlock() instanceof BlocRechaud b ? b.rang : 0; }

    public void tic() {
        if (level == null || level.isClientSide) return;
        int r = rang();
        // From rank 2 the stove counts as lit even at zero fuel.
        boolean plasma = r >= 2, allume = plasma || combustible > 0;
        ItemStack cuit = allume ? recette(entree) : ItemStack.EMPTY;
        // Progress only builds while the output slot is empty and the input cooks. A full output,
        // an uncookable input or running out of fuel resets it to 0, so partial cooking is lost.
        if (!cuit.isEmpty() && sortie.isEmpty()) {
            progression++;
            int besoin = Bivouac.CUISSON[r];
            // For example, at rank 0 with 3 fuel, three dishes each take CUISSON[0] ticks and
            // leave the fuel at 0.
            if (progression >= besoin) {
                progression = 0;
                sortie = cuit.copy();
                entree.shrink(1);
                // Keeps the shared empty constant in place of a shrunk-to-zero stack.
                if (entree.isEmpty()) entree = ItemStack.EMPTY;
                if (!plasma) combustible = Math.max(0, combustible - 1);
                platsCuisines++;
                setChanged();
            }
        } else progression = 0;
        // After the last dish finishes, progress is already 0, so an unfuelled stove below rank 2
        // turns off on that same tick.
        boolean lit = plasma || combustible > 0 || progression > 0;
        if (getBlockState().getValue(BlockStateProperties.LIT) != lit)
            level.setBlock(worldPosition, getBlockState().setValue(BlockStateProperties.LIT, lit), 3);
        if (lit) fondreAutour();
    }

    ItemStack recette(ItemStack s) {
        if (s.isEmpty() || level == null) return ItemStack.EMPTY;
        // Returns a copy of the first matching smoking result, or empty when nothing matches.
        return level.getRecipeManager().getRecipeFor(RecipeType.SMOKING, new SingleRecipeInput(s), level)
                .map(RecipeHolder::value).map(v -> v.getResultItem(level.registryAccess()).copy()).orElse(ItemStack.EMPTY);
    }

    /** Alimente le réchaud en charbon ou charbon de bois ; à partir du rang 1, accepte aussi la braise vive. */
    public boolean alimenter(ItemStack s) {
        int r = rang(), ajout = 0;
        if (s.is(Items.COAL) || s.is(Items.CHARCOAL)) ajout = Bivouac.COMBUSTIBLE[0] * 1;
        // At rank 1 and above, live ember overrides the coal value. Each call takes a single item
        // from the stack.
        if (r >= 1 && s.is(com.fentetia.hole.faune.s7.FauneS7.BRAISE_VIVE.get())) ajout = Bivouac.COMBUSTIBLE[1] * 1;
        if (ajout <= 0) return false;
        combustible += ajout; s.shrink(1); setChanged(); return true;
    }

    /** Identifiant compact d'un item. */

    static String id(ItemStack s) { return net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(s.getItem()).getPath(); }

    public boolean interagir(Player j, ItemStack main, InteractionHand h) {
        if (main.isEmpty()) {
            // An empty hand takes the output first, then the input on a later click. Items that do
            // not fit in the inventory are dropped.
            if (!sortie.isEmpty()) { if (!j.addItem(sortie)) j.drop(sortie, false); sortie = ItemStack.EMPTY; setChanged(); return true; }
            if (!entree.isEmpty()) { if (!j.addItem(entree)) j.drop(entree, false); entree = ItemStack.EMPTY; progression = 0; setChanged(); return true; }
            return false;
        }
        if (alimenter(main)) return true;
        // Fuel is checked first. Only one item of the held stack is taken, and only into an empty
        // input slot.
        if (entree.isEmpty() && !recette(main).isEmpty()) { entree = main.split(1); setChanged(); return true; }
        return false;
    }

    /**
     * Fait fondre glace et neige jusqu'à 2 blocs autour (1 en hauteur) : la glace et les blocs
     * de neige deviennent de l'eau, la couche de neige et la neige poudreuse disparaissent.
     */
    @SuppressWarnings("deprecation")
    public void fondreAutour() {
        if (level == null) return;
        // Scans 5×3×5 = 75 positions, the stove's own position included.
        for (BlockPos q : BlockPos.betweenClosed(worldPosition.offset(-2, -1, -2), worldPosition.offset(2, 1, 2))) {
            BlockState b = level.getBlockState(q);
            if (!(b.is(Blocks.ICE) || b.is(Blocks.SNOW) || b.is(Blocks.SNOW_BLOCK)
                    || b.is(Blocks.PACKED_ICE) || b.is(Blocks.POWDER_SNOW))) continue;
            // Snow layers and powder snow vanish. Ice, packed ice and snow blocks turn into water
            // source blocks.
            level.setBlock(q, b.is(Blocks.SNOW) || b.is(Blocks.POWDER_SNOW)
                    ? Blocks.AIR.defaultBlockState() : Blocks.WATER.defaultBlockState(), 3);
            glaceFondue = true;
        }
    }

    /** Remplit la gourde d'eau si de la glace vient de fondre ou s'il reste de la glace ou de la neige
     * près du réchaud. */
    public boolean fondreGourde(ItemStack gourde) {
        // Returns false for anything that is not a gourd, or when nothing has melted since the
        // last fill and nothing meltable is left nearby.
        if (!(gourde.getItem() instanceof com.fentetia.hole.outils.Gourde)
                || (!glaceFondue && !glaceProche())) return false;
        com.fentetia.hole.outils.Gourde.remplir(gourde, "eau", 3);
        glaceFondue = false;
        setChanged();
        return true;
    }

    boolean glaceProche() {
        if (level == null) return false;
        for (BlockPos q : BlockPos.betweenClosed(worldPosition.offset(-2, -1, -2), worldPosition.offset(2, 1, 2))) {
            BlockState b = level.getBlockState(q);
            if (b.is(Blocks.ICE) || b.is(Blocks.SNOW) || b.is(Blocks.SNOW_BLOCK)
                    || b.is(Blocks.PACKED_ICE) || b.is(Blocks.POWDER_SNOW)) return true;
        }
        return false;
    }

    @Override protected void saveAdditional(CompoundTag t, HolderLookup.Provider r) {
        // Empty slots are skipped here, and on load a missing key becomes an empty stack.
        super.saveAdditional(t, r); if (!entree.isEmpty()) t.put("entree", entree.save(r)); if (!sortie.isEmpty()) t.put("sortie", sortie.save(r));
        t.putInt("combustible", combustible); t.putInt("progression", progression); t.putBoolean("glace", glaceFondue);
    }

    @Override protected void loadAdditional(CompoundTag t, HolderLookup.Provider r) {
        super.loadAdditional(t, r); entree = t.contains("entree") ? ItemStack.parseOptional(r, t.getCompound("entree")) : ItemStack.EMPTY;
        sortie = t.contains("sortie") ? ItemStack.parseOptional(r, t.getCompound("sortie")) : ItemStack.EMPTY;
        combustible = t.getInt("combustible"); progression = t.getInt("progression"); glaceFondue = t.getBoolean("glace");
    }
}
