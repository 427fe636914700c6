/*
 * An air flask item: a right-click while DracSiphons.apnee holds restores half of the maximum air
 * at once on the server. The server then sets a 20-tick cooldown, plays a sound, emits bubbles,
 * fires an achievement, and consumes one flask in exchange for a glass bottle. Out of apnea, the
 * use fails with an action-bar message. respirer is static and works on any living entity, and
 * dernierRendu is one static value shared by every player.
 */
package com.fentetia.hole.faune.s14;

import com.fentetia.hole.succes.Succes;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Flasque d'air : en apnee, elle rend la moitie du souffle total ; hors de l'eau, elle est sans effet.
 */
public class FlasqueAir extends Item {
    /** Part du souffle total rendue a chaque gorgee. */
    public static final double PART = 0.5;
    /** Recharge entre deux gorgees, en ticks. */
    public static final int RECHARGE = 20;

    /** Air rendu par la derniere gorgee. */
    public static int dernierRendu;

    public FlasqueAir(Properties proprietes) {
        super(proprietes);
    }

    @Override
    public void appendHoverText(ItemStack pile, TooltipContext contexte, List<Component> lignes,
                                TooltipFlag drapeau) {
        lignes.add(Component.translatable("tooltip.fentetia_hole.flasque_air").withStyle(ChatFormatting.AQUA));
    }

    /** Rend la moitie du souffle total si l'entite est en apnee ; 0 sinon. Renvoie l'air rendu. */
    public static int respirer(LivingEntity entite) {
        // Outside apnea the air supply is left untouched.
        if (!DracSiphons.apnee(entite)) return 0;
        int total = entite.getMaxAirSupply();
        // Air can fall below zero while drowning, so it is clamped to 0 and the returned gain
        // counts only real air; for example, with a maximum of 300 and air at -10, avant is 0,
        // apres is 150, and 150 is returned.
        int avant = Math.max(0, entite.getAirSupply());
        // The result is capped at the maximum; for example, with a total of 300 and avant of 200,
        // 200 + 150 = 350 is capped to 300 and 100 is returned.
        int apres = Math.min(total, avant + (int) Math.round(total * PART));
        entite.setAirSupply(apres);
        return apres - avant;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level niveau, Player joueur, InteractionHand main) {
        ItemStack pile = joueur.getItemInHand(main);
        // Checked on both sides so the client also reports failure and does not swing the hand.
        if (!DracSiphons.apnee(joueur)) {
            if (!niveau.isClientSide) {
                joueur.displayClientMessage(
                        Component.translatable("message.fentetia_hole.flasque_air.hors_eau"), true);
            }
            return InteractionResultHolder.fail(pile);
        }
        if (!niveau.isClientSide) {
            // Written only on the server, and overwritten by whichever player drank last.
            dernierRendu = respirer(joueur);
            // The cooldown applies to the item type, so it blocks every flask stack the player
            // holds.
            joueur.getCooldowns().addCooldown(this, RECHARGE);
            niveau.playSound(null, joueur.getX(), joueur.getY(), joueur.getZ(),
                    SoundEvents.BUBBLE_COLUMN_UPWARDS_INSIDE, joueur.getSoundSource(), 1.0f, 1.2f);
            if (niveau instanceof ServerLevel serveur) {
                serveur.sendParticles(ParticleTypes.BUBBLE,
                        joueur.getX(), joueur.getEyeY(), joueur.getZ(), 12, 0.2, 0.2, 0.2, 0.08);
            }
            if (joueur instanceof ServerPlayer sp) {
                Succes.declencher(sp, "s14_flasque_air");
            }
            if (!joueur.getAbilities().instabuild) {
                pile.shrink(1);
                ItemStack bouteille = new ItemStack(Items.GLASS_BOTTLE);
                // When the last flask is drunk, the bottle replaces it in the hand.
                if (pile.isEmpty()) return InteractionResultHolder.sidedSuccess(bouteille, false);
                // A full inventory drops the bottle at the player's position.
                if (!joueur.getInventory().add(bouteille)) joueur.drop(bouteille, false);
            }
        }
        // sidedSuccess gives SUCCESS on the client, which animates the hand, and CONSUME on the
        // server.
        return InteractionResultHolder.sidedSuccess(pile, niveau.isClientSide);
    }
}
