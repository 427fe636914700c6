package com.fentetia.hole.corde;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * Le grappin en main : il se lance au clic droit, ou pose sa corde
 * directement sur le bloc visé comme un rouleau.
 */
public class ObjetGrappin extends Item {
    /** Vitesse de lancer. */
    private final float vitesse;

    public ObjetGrappin(Properties p, float vitesse) {
        super(p);
        this.vitesse = vitesse;
    }

    /**
     * Sans joueur, accroupi, ou sur un bloc qui porte une corde, agit comme
     * un rouleau ; sinon laisse place au lancer.
     */
    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        // PASS lets the item's use() run, so the grappin is thrown instead of placed.
        if (ctx.getPlayer() == null || ctx.getPlayer().isSecondaryUseActive()
                || Ancrage.porte(ctx.getLevel().getBlockState(ctx.getClickedPos()))) {
            return ObjetRouleau.utiliser(ctx, true);
        }
        return InteractionResult.PASS;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player joueur, InteractionHand main) {
        ItemStack objet = joueur.getItemInHand(main);
        // With a null player the sound reaches everyone nearby, including the thrower, on both
        // sides.
        level.playSound(null, joueur.getX(), joueur.getY(), joueur.getZ(),
                SoundEvents.FISHING_BOBBER_THROW, SoundSource.PLAYERS, 0.6f, 0.6f);
        if (!level.isClientSide) {
            GrappinLance lance = new GrappinLance(level, joueur);
            lance.setItem(objet.copyWithCount(1));
            // Lancée dans l'axe du regard.
            lance.shootFromRotation(joueur, joueur.getXRot(), joueur.getYRot(), 0.0F, this.vitesse, 0.5F);
            level.addFreshEntity(lance);
        }
        // The 20-tick cooldown and the shrink run on client and server alike, so both stay in
        // step.
        joueur.getCooldowns().addCooldown(this, 20);
        if (!joueur.getAbilities().instabuild) {
            objet.shrink(1);
        }
        return InteractionResultHolder.sidedSuccess(objet, level.isClientSide);
    }
}
