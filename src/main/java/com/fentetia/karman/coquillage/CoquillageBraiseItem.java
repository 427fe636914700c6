/*
 * Defines a shell item that places its block and also parries and returns damage. With nothing
 * stored, using it raises a guard with the block animation. parer takes a
 * LivingIncomingDamageEvent and cancels a hit from the front during guard, storing its amount in
 * the stack's custom data. With damage stored, the next use deals it, scaled by multiplicateur, to
 * the nearest living entity along the look line, then clears it. Both steps put a shared cooldown
 * on two shell items, and subclasses adjust multiplicateur, partSurSoi, couleurBarre and
 * particule.
 */
package com.fentetia.karman.coquillage;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Coquillage de parade : tenu en garde, il absorbe un coup venu de face ;
 * utilisé ensuite, il renvoie les dégâts absorbés à la cible visée.
 */
public class CoquillageBraiseItem extends BlockItem {
    /**
     * Key in the CUSTOM_DATA tag that holds the absorbed damage. A missing key means the shell is
     * empty. The cooldowns are in ticks.
     */
    private static final String DEGATS = "Degats";
    private static final int REPOS_APRES_ABSORPTION = 15;
    private static final int REPOS_APRES_RENVOI = 40;

    public CoquillageBraiseItem(CoquillageBlock bloc, Properties proprietes) {
        super(bloc, proprietes);
    }

    @Override
    public InteractionResult useOn(UseOnContext contexte) {
        Player joueur = contexte.getPlayer();
        if (joueur == null) {
            return InteractionResult.PASS;
        }
        // Placing the block comes first. The guard or return only happens when placement did not
        // consume the action.
        InteractionResult pose = super.useOn(contexte);
        if (pose.consumesAction()) {
            return pose;
        }
        return agir(contexte.getLevel(), joueur, contexte.getHand(), contexte.getItemInHand());
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level niveau, Player joueur, InteractionHand main) {
        ItemStack pile = joueur.getItemInHand(main);
        return new InteractionResultHolder<>(agir(niveau, joueur, main, pile), pile);
    }

    @Override
    public int getUseDuration(ItemStack pile, LivingEntity entite) {
        // 72000 ticks lets the guard be held until the player releases it, as with a shield.
        return 72000;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack pile) {
        return UseAnim.BLOCK;
    }

    @Override
    public boolean isBarVisible(ItemStack pile) {
        // The bar is shown only while the shell is charged. Its width of 13 is a full bar, so it
        // marks the charge but does not measure it.
        return degats(pile) > 0.0f;
    }

    @Override
    public int getBarWidth(ItemStack pile) {
        return 13;
    }

    @Override
    public int getBarColor(ItemStack pile) {
        return couleurBarre();
    }

    protected float multiplicateur() {
        return 1.0f;
    }

    /** Part des dégâts renvoyés infligée au porteur ; aucune par défaut. */
    protected float partSurSoi() {
        return 0.0f;
    }

    protected int couleurBarre() {
        return 0xE25A28;
    }

    protected ParticleOptions particule() {
        return ParticleTypes.FLAME;
    }

    public static void parer(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof Player joueur) || joueur.level().isClientSide) {
            return;
        }
        if (!joueur.isUsingItem()) {
            return;
        }
        // Zero damage is ignored, and so are sources tagged to bypass invulnerability.
        if (event.getAmount() <= 0.0f || event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return;
        }

        ItemStack pile = joueur.getUseItem();
        if (!(pile.getItem() instanceof CoquillageBraiseItem coquille)) {
            return;
        }
        // A shell that is already charged absorbs nothing, so a stored amount is never
        // overwritten.
        if (degats(pile) > 0.0f) {
            return;
        }

        // The direct entity, such as a projectile, is preferred over the attacker. Sources with no
        // entity at all, such as falls, are not parried.
        Entity origine = event.getSource().getDirectEntity();
        if (origine == null) {
            origine = event.getSource().getEntity();
        }
        if (origine == null || origine == joueur || !deFace(joueur, origine)) {
            return;
        }

        // The full amount is stored and the hit is cancelled. Ending the guard means the next use
        // triggers the return.
        ecrire(pile, event.getAmount());
        event.setCanceled(true);
        joueur.stopUsingItem();
        reposer(joueur, REPOS_APRES_ABSORPTION);
        joueur.level().playSound(null, joueur.getX(), joueur.getY(), joueur.getZ(), SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 0.9f, 0.7f);
        if (joueur.level() instanceof ServerLevel serveur) {
            // The particle comes from the held item's instance, so a subclass's particle is the
            // one shown.
            serveur.sendParticles(coquille.particule(), joueur.getX(), joueur.getEyeY(), joueur.getZ(), 12, 0.3, 0.25, 0.3, 0.02);
        }
    }

    private InteractionResult agir(Level niveau, Player joueur, InteractionHand main, ItemStack pile) {
        if (degats(pile) > 0.0f) {
            return renvoyer(niveau, joueur, main, pile);
        }
        joueur.startUsingItem(main);
        return InteractionResult.CONSUME;
    }

    private InteractionResult renvoyer(Level niveau, Player joueur, InteractionHand main, ItemStack pile) {
        // For example, 8 absorbed with the default multiplier of 1 and share of 0 sends 8 to the
        // target and 0 to the wielder. The client returns SUCCESS before anything else, and only
        // the server applies damage.
        float absorbe = degats(pile);
        float renvoye = absorbe * multiplicateur();
        float surSoi = renvoye * partSurSoi();
        if (!(niveau instanceof ServerLevel serveur)) {
            return InteractionResult.SUCCESS;
        }

        LivingEntity cible = devant(joueur);
        if (cible == null) {
            niveau.playSound(null, joueur.getX(), joueur.getY(), joueur.getZ(), SoundEvents.BOTTLE_EMPTY, SoundSource.PLAYERS, 0.4f, 0.8f);
            // With no target, the charge stays stored and the use fails.
            return InteractionResult.FAIL;
        }

        // The charge is cleared before the damage is dealt.
        ecrire(pile, 0.0f);
        cible.hurt(joueur.damageSources().playerAttack(joueur), renvoye);
        if (surSoi > 0.0f) {
            joueur.hurt(joueur.damageSources().magic(), surSoi);
        }
        joueur.swing(main, true);

        Vec3 de = joueur.getEyePosition();
        Vec3 vers = cible.getEyePosition();
        // The trail runs from eye to eye at eight points, i/8 for i from 1 to 8, so it ends on the
        // target.
        for (int i = 1; i <= 8; i++) {
            Vec3 point = de.lerp(vers, i / 8.0);
            serveur.sendParticles(particule(), point.x, point.y, point.z, 2, 0.05, 0.05, 0.05, 0.01);
            serveur.sendParticles(ParticleTypes.CRIT, point.x, point.y, point.z, 1, 0.02, 0.02, 0.02, 0.0);
        }
        niveau.playSound(null, joueur.getX(), joueur.getY(), joueur.getZ(), SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS, 0.9f, 0.6f);
        reposer(joueur, REPOS_APRES_RENVOI);
        return InteractionResult.SUCCESS;
    }

    private static void reposer(Player joueur, int temps) {
        // Both shell items share the cooldown, so switching to the other one does not skip it.
        joueur.getCooldowns().addCooldown(Coquillages.BRAISE_OBJET.get(), temps);
        joueur.getCooldowns().addCooldown(Coquillages.MAUVE_OBJET.get(), temps);
    }

    private static boolean deFace(Player joueur, Entity origine) {
        Vec3 regard = joueur.getLookAngle();
        // The check aims at the mid-height of the source. A dot product above 0.15 with the unit
        // look vector means within about 81° of where the player faces. A source at nearly the eye
        // position counts as in front.
        Vec3 vers = origine.position().add(0.0, origine.getBbHeight() * 0.5, 0.0).subtract(joueur.getEyePosition());
        if (vers.lengthSqr() < 0.0001) {
            return true;
        }
        return regard.dot(vers.normalize()) > 0.15;
    }

    private static LivingEntity devant(Player joueur) {
        Vec3 regard = joueur.getLookAngle();
        Vec3 oeil = joueur.getEyePosition();
        // The box sweeps 6 blocks along the look and is grown by 1.4. Each entity is then filtered
        // by its distance along the look, from 0.5 to 6.2, and its distance off the line, at most
        // 1.5. The closest along the look wins, and the start value of 7 exceeds the 6.2 cap so
        // any survivor can win. For example, an entity 3 ahead and 1 to the side is kept.
        AABB zone = joueur.getBoundingBox().expandTowards(regard.scale(6.0)).inflate(1.4);
        LivingEntity meilleur = null;
        double plusPres = 7.0;
        for (LivingEntity vivant : joueur.level().getEntitiesOfClass(LivingEntity.class, zone, entite -> entite != joueur && entite.isAlive() && !entite.isSpectator())) {
            Vec3 ecart = vivant.getEyePosition().subtract(oeil);
            double devant = ecart.dot(regard);
            if (devant < 0.5 || devant > 6.2) {
                continue;
            }
            if (ecart.subtract(regard.scale(devant)).length() > 1.5) {
                continue;
            }
            if (devant < plusPres) {
                plusPres = devant;
                meilleur = vivant;
            }
        }
        return meilleur;
    }

    private static float degats(ItemStack pile) {
        CustomData donnees = pile.get(DataComponents.CUSTOM_DATA);
        if (donnees != null && donnees.contains(DEGATS)) {
            return donnees.copyTag().getFloat(DEGATS);
        }
        return 0.0f;
    }

    private static void ecrire(ItemStack pile, float degats) {
        CustomData.update(DataComponents.CUSTOM_DATA, pile, tag -> {
            // Zero or less removes the key, which returns the stack to uncharged and hides the
            // bar.
            if (degats <= 0.0f) {
                tag.remove(DEGATS);
            } else {
                tag.putFloat(DEGATS, degats);
            }
        });
    }
}
