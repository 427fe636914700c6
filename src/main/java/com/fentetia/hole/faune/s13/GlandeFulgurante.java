/*
 * An item with limited charges that fires a chain of lightning at the living being aimed at. On
 * the server, use picks a target with visee, lets decharger hand it to Fulgurophide.chaine, then
 * removes one point of durability. Without a target, decharger only draws sparks. The cooldown is
 * set on both sides, so the client also blocks reuse.
 */
package com.fentetia.hole.faune.s13;

import com.fentetia.hole.succes.Succes;

import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Glande fulgurante : objet à usages limités qui lance une chaîne d'éclairs
 * sur l'être vivant visé.
 */
public class GlandeFulgurante extends Item {

    /**
     * Used as the item's durability; each use removes one point.
     */
    public static final int USAGES = 12;
    /** Recharge entre deux décharges, en ticks. */
    public static final int ATTENTE = 50;

    /** Portée de la visée. */
    public static final double PORTEE = 10;
    /**
     * Damage handed to Fulgurophide.chaine.
     */
    public static final float DEGATS = 6;

    public GlandeFulgurante(Item.Properties proprietes) {
        super(proprietes.durability(USAGES).rarity(Rarity.RARE));
    }

    @Override
    public void appendHoverText(ItemStack pile, Item.TooltipContext contexte, List<Component> lignes,
                                TooltipFlag drapeau) {
        lignes.add(Component.translatable("tooltip.fentetia_hole.glande_fulgurante").withStyle(ChatFormatting.GRAY));
    }

    // Visée

    /** L'être vivant le plus proche dans l'axe de tir, sur {@link #PORTEE}, en vue du tireur — {@code null} si aucun. Le tireur est exclu. */
    @Nullable
    public static LivingEntity visee(ServerLevel niveau, LivingEntity tireur) {
        final Vec3 oeil = tireur.getEyePosition();
        final Vec3 direction = tireur.getLookAngle();
        final Vec3 fin = oeil.add(direction.scale(PORTEE));

        LivingEntity best = null;
        double meilleureDist = Double.MAX_VALUE;
        for (final LivingEntity cible : niveau.getEntitiesOfClass(LivingEntity.class,
                new AABB(oeil, fin).inflate(1))) {
            if (cible == tireur || !cible.isAlive()) {
                continue;
            }
            // Each candidate's hitbox is widened by 0.3 before the ray segment is clipped against
            // it; a miss skips the candidate.
            final Optional<Vec3> impact = cible.getBoundingBox().inflate(0.3D).clip(oeil, fin);
            if (impact.isEmpty()) {
                continue;
            }
            final double distance = impact.get().distanceToSqr(oeil);
            // Squared distances from the eye to the hit point are compared; the nearest hit that
            // is also in line of sight wins.
            if (distance < meilleureDist && tireur.hasLineOfSight(cible)) {
                meilleureDist = distance;
                best = cible;
            }
        }
        return best;
    }

    /** La décharge : chaîne d'éclairs depuis la cible de {@link #visee} ; {@code 0} si aucune cible. */
    public static int decharger(ServerLevel niveau, LivingEntity tireur) {
        final LivingEntity cible = visee(niveau, tireur);
        // The sound plays whether or not a target is found.
        niveau.playSound(null, tireur.blockPosition(), SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 0.8F, 1.9F);
        if (cible == null) {
            // Sans cible, éclairs seulement visuels devant le tireur.
            Fulgurophide.eclairs(niveau, tireur.getEyePosition().subtract(0, 0.2, 0),
                    tireur.getEyePosition().add(tireur.getLookAngle().scale(4)), niveau.getRandom());
            return 0;
        }
        final int nombre = Fulgurophide.chaine(niveau, tireur, tireur.getEyePosition().subtract(0, 0.2, 0),
                cible, niveau.getEntitiesOfClass(LivingEntity.class, cible.getBoundingBox().inflate(12)), DEGATS);
        if (tireur instanceof ServerPlayer joueur) {
            Succes.declencher(joueur, "s13_glande_fulgurante");
        }
        return nombre;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level niveau, Player joueur, InteractionHand main) {
        final ItemStack pile = joueur.getItemInHand(main);
        if (niveau instanceof ServerLevel serveur) {
            decharger(serveur, joueur);
            // Durability is only spent on the server.
            pile.hurtAndBreak(1, joueur, main == InteractionHand.MAIN_HAND
                    ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
        }
        joueur.getCooldowns().addCooldown(this, ATTENTE);
        // sidedSuccess reports success on either side.
        return InteractionResultHolder.sidedSuccess(pile, niveau.isClientSide);
    }
}
