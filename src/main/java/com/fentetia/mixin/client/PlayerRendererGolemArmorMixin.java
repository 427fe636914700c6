package com.fentetia.mixin.client;

import com.fentetia.faction.ColosseSort;
import com.fentetia.faction.GolemArmorCastHelper;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Masque toutes les parties du modèle du joueur quand l'Armure de Golem
 * ou le sort du Colosse est actif.
 *
 * <p>Le masquage se fait par {@code PlayerModel.setAllVisible(false)} à la fin de
 * {@code PlayerRenderer.setModelProperties}, après le réglage de visibilité vanilla.</p>
 */
@Mixin(PlayerRenderer.class)
public abstract class PlayerRendererGolemArmorMixin {

    /**
     * Must stay at TAIL. Vanilla sets per-part visibility earlier in this method, and running
     * before it would let those parts be switched back on.
     */
    @Inject(
            method = "setModelProperties",
            at = @At("TAIL")
    )
    private void fentetia$hideBodyUnderGolemArmor(AbstractClientPlayer player, CallbackInfo ci) {
        // Either effect alone is enough to hide the whole model.
        if (!GolemArmorCastHelper.isActive(player) && !ColosseSort.estActif(player)) {
            return;
        }

        PlayerModel<AbstractClientPlayer> model = ((PlayerRenderer) (Object) this).getModel();
        model.setAllVisible(false);
    }
}
