package com.fentetia.faune.mixin;

import com.fentetia.faune.viande.ChairCrabe;
import com.fentetia.faune.viande.Viandes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.CampfireBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CampfireBlockEntity.class)
public abstract class FeuCuissonCrabeMixin {

    /**
     * Carries the campfire from the HEAD inject to the redirect, whose arguments don't include it.
     * It is kept per thread, so a tick never reads another thread's fire.
     */
    private static final ThreadLocal<CampfireBlockEntity> FEU = new ThreadLocal<>();

    // On memorise l'entite de feu en tete de `cookTick` pour pouvoir la relire
    // dans le lachage de l'objet, puis on l'oublie au retour.
    @Inject(method = "cookTick", at = @At("HEAD"))
    private static void fentetia_faune$avant(Level niveau, BlockPos pos, BlockState etat,
                                           CampfireBlockEntity feu, CallbackInfo appel) { FEU.set(feu); }

    /**
     * Cleared on return so the fire reference never outlives the tick that set it.
     */
    @Inject(method = "cookTick", at = @At("RETURN"))
    private static void fentetia_faune$apres(Level niveau, BlockPos pos, BlockState etat,
                                           CampfireBlockEntity feu, CallbackInfo appel) { FEU.remove(); }

    // A la cuisson a terme, `cookTick` lache le resultat via Containers.dropItemStack(..., pile).
    // On intercepte cet appel : on cherche le premier crabe cru dont la cuisson est terminee
    // dans les emplacements du feu, puis on passe le resultat et ce cru a ChairCrabe.cuire.
    @Redirect(method = "cookTick",
              at = @At(value = "INVOKE",
                       target = "Lnet/minecraft/world/Containers;dropItemStack(Lnet/minecraft/world/level/Level;DDDLnet/minecraft/world/item/ItemStack;)V"))
    private static void fentetia_faune$lacher(Level niveau, double x, double y, double z, ItemStack pile) {
        ItemStack cru = ItemStack.EMPTY;
        CampfireBlockEntity feu = FEU.get();
        if (feu != null) {
            FeuCrabeAcces acces = (FeuCrabeAcces) feu;
            NonNullList<ItemStack> piles = acces.fentetia_faune$piles();
            int[] progres = acces.fentetia_faune$progres();
            int[] durees = acces.fentetia_faune$durees();
            for (int i = 0; i < piles.size(); i++) {
                ItemStack slot = piles.get(i);
                // A slot whose progress has reached its duration has finished cooking. Only the
                // first such raw crab is taken.
                if (slot.is(Viandes.CRABE_CRU.get()) && progres[i] >= durees[i]) {
                    cru = slot;
                    break;
                }
            }
        }
        // With no fire or no finished raw crab, cru stays EMPTY and cuire hands the result back
        // unchanged.
        Containers.dropItemStack(niveau, x, y, z, ChairCrabe.cuire(pile, cru, niveau));
    }
}
