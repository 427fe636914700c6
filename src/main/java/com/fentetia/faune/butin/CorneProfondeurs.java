/*
 * Defines a horn that is held for 32 ticks and, on completion, grants dolphin's grace and water
 * breathing to allied players within 24 blocks. On the server it also clears the target of nearby
 * drowned, guardians and pufferfish and knocks them away. use only starts the hold, failing while
 * the cooldown runs, and getUseDuration sets its length. finishUsingItem runs chanter, then
 * applies a 1200-tick cooldown and one point of wear. allie picks who gets the buffs, and
 * petitPredateur picks which mobs are pushed.
 */
package com.fentetia.faune.butin;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Pufferfish;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * CORNE des PROFONDEURS — corne peu commune. On la « souffle » : un chant de baleine accorde
 * la grâce du dauphin et la respiration aquatique aux alliés proches, et repousse les petits
 * prédateurs alentour en leur faisant perdre leur cible.
 */
public class CorneProfondeurs extends Item {

    /**
     * Returned by getUseDuration; finishUsingItem runs only once the full 32 ticks have passed.
     */
    private static final int TENUE = 32;          // 1,6 s de chant
    /**
     * 1200 ticks, 60 s at 20 ticks per second, started after each song.
     */
    private static final int REPOS = 1200;        // 60 s de recharge
    private static final int CHANT = 900;         // 45 s d’effet pour les alliés

    public CorneProfondeurs() {
        super(new Properties().stacksTo(1).rarity(Rarity.UNCOMMON).durability(64));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level niveau, Player joueur, InteractionHand main) {
        ItemStack pile = joueur.getItemInHand(main);
        // While the cooldown runs the hold never starts; otherwise consume keeps the stack in hand
        // during the hold.
        if (joueur.getCooldowns().isOnCooldown(this)) {
            return InteractionResultHolder.fail(pile);
        }
        joueur.startUsingItem(main);
        return InteractionResultHolder.consume(pile);
    }

    @Override
    public int getUseDuration(ItemStack pile, LivingEntity porteur) {
        return TENUE;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack pile) {
        return UseAnim.TOOT_HORN;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack pile, Level niveau, LivingEntity porteur) {
        // Only a player triggers the song, the cooldown and the wear; any other living entity
        // finishing the hold changes nothing.
        if (porteur instanceof Player joueur) {
            chanter(niveau, joueur);
            joueur.getCooldowns().addCooldown(this, REPOS);
            // The slot comes from the hand actually in use, so the wear lands on the stack being
            // held.
            pile.hurtAndBreak(1, joueur, LivingEntity.getSlotForHand(porteur.getUsedItemHand()));
        }
        return pile;
    }

    /** Grâce de Dauphin + respiration aux alliés, et apaisement des petits prédateurs alentour. */
    private static void chanter(Level niveau, Player joueur) {
        niveau.playSound(null, joueur.blockPosition(), SoundEvents.CONDUIT_AMBIENT, SoundSource.PLAYERS,
                2.6F, 0.5F);
        // The buff area grows the caster's bounding box by 24 blocks on every side, wider than the
        // 16-block push area below.
        AABB zone = joueur.getBoundingBox().inflate(24.0);
        // allie accepts the caster, so the caster is always buffed.
        for (Player allie : niveau.getEntitiesOfClass(Player.class, zone, autre -> allie(joueur, autre))) {
            // Both effects last 900 ticks (45 s) at amplifier 0, level I.
            allie.addEffect(new MobEffectInstance(MobEffects.DOLPHINS_GRACE, CHANT, 0));
            allie.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, CHANT, 0));
        }
        // The buff loop above runs on both sides, but particles and pushes happen only on a server
        // level.
        if (niveau instanceof ServerLevel serveur) {
            serveur.sendParticles(ParticleTypes.BUBBLE, joueur.getX(), joueur.getY() + 1.2, joueur.getZ(),
                    24, 0.6, 0.4, 0.6, 0.02);
            serveur.sendParticles(ParticleTypes.NOTE, joueur.getX(), joueur.getY() + 1.6, joueur.getZ(),
                    3, 0.3, 0.3, 0.3, 1.0);
            AABB pres = joueur.getBoundingBox().inflate(16.0);
            for (Mob predateur : niveau.getEntitiesOfClass(Mob.class, pres, CorneProfondeurs::petitPredateur)) {
                // Drops whatever the mob was targeting, including the caster.
                predateur.setTarget(null);
                // Points from the caster to the mob; only its horizontal part is kept for the
                // push.
                Vec3 loin = predateur.position().subtract(joueur.position());
                // A mob exactly on the caster's position is not pushed, since normalizing would
                // give no direction; its target is still cleared.
                if (loin.lengthSqr() > 1.0e-4) {
                    Vec3 poussee = loin.normalize().scale(0.9);
                    // Horizontal speed 0.9 outward with a fixed lift of 0.25; a mob 3 blocks east
                    // gets motion (0.9, 0.25, 0).
                    predateur.setDeltaMovement(poussee.x, 0.25, poussee.z);
                    predateur.hurtMarked = true;
                }
            }
        }
    }

    /** Alliés : le joueur lui-même, tout joueur dès que l’un des deux est sans équipe, sinon les équipes alliées. */
    private static boolean allie(Player source, Player autre) {
        // The caster is always allied to itself, and a teamless caster or teamless other player
        // counts as allied either way.
        if (source == autre || source.getTeam() == null || autre.getTeam() == null) {
            return true;
        }
        // Both players have teams, so the team's own alliance check decides.
        return source.getTeam().isAlliedTo(autre.getTeam());
    }

    /** Petits prédateurs repoussés : noyés, gardiens (hors gardien ancien), poissons-globes. */
    private static boolean petitPredateur(Mob mob) {
        // ElderGuardian is a subclass of Guardian, so it must be rejected here before the Guardian
        // test below would accept it.
        if (!mob.isAlive() || mob instanceof ElderGuardian) {
            return false;
        }
        return mob instanceof Drowned
                || mob instanceof Guardian
                || mob instanceof Pufferfish;
    }

    @Override
    public void appendHoverText(ItemStack pile, Item.TooltipContext contexte,
                                List<Component> texte, TooltipFlag drapeau) {
        texte.add(Component.translatable("tooltip.fentetia_faune.corne_profondeurs").withStyle(ChatFormatting.GRAY));
    }
}
