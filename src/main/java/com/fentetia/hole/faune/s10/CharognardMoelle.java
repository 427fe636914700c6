/*
 * A bone-marrow scavenger monster that targets only players who count as prey, meaning they carry
 * the fracture effect or are below half health, or who last hurt it. Otherwise it trails the
 * nearest player at a distance. While hunting, it warns its player target on the action bar at
 * most once every 400 ticks. Each landed bite applies brittle bones through mordre. The static
 * counters are shared by every instance; flairs counts warnings and morsures counts bites.
 */
package com.fentetia.hole.faune.s10;

import com.fentetia.hole.strate10.Strate10;

import net.minecraft.network.chat.Component;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * Charognard de moelle — strate 10.
 *
 * <p>Il n'attaque que les proies-moelle (fracturées ou affaiblies) et ceux
 * qui l'ont blessé ; sinon il suit le joueur à distance. Sa morsure rend
 * les os fragiles.
 */
public class CharognardMoelle extends Monster {

    public static final double RODE = 9.0;
    /** Durée de la morsure-effet (15 s). */
    public static final int MORSURE = 300;

    /** Compteurs. */
    public static int morsures;
    public static int flairs;

    /** Délai avant le prochain avertissement, en ticks — évite de spammer l'action-bar. */
    private int prevenu;

    public CharognardMoelle(EntityType<? extends CharognardMoelle> type, Level level) {
        super(type, level);
        this.xpReward = 7;
    }

    public static AttributeSupplier.Builder attributs() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.ATTACK_DAMAGE, 4.0)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    /** Apparition : jamais en Paix. */
    public static boolean peutApparaitre(EntityType<CharognardMoelle> type, ServerLevelAccessor level,
            MobSpawnType raison, net.minecraft.core.BlockPos pos, net.minecraft.util.RandomSource random) {
        return level.getDifficulty() != Difficulty.PEACEFUL
                && BeteS10.apparition(CharognardMoelle.class, level, raison, pos, 24.0, 3);
    }

    /** Proie-moelle : fracturée, ou sous la moitié de sa vie. */
    public static boolean proie(LivingEntity entite) {
        // Dead entities never count as prey. With 20 max health, 9.5 qualifies but exactly 10 does
        // not, because the test is strict. ButinS10.flairer uses this same test.
        return entite.isAlive()
                && (entite.hasEffect(Strate10.FRACTURE) || entite.getHealth() < entite.getMaxHealth() * 0.5f);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // The false flag makes it drop the chase when it loses sight of the target.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.35, false));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 16.0f));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        // At priority 1 this runs before the prey filter, so whoever hurts it becomes a target
        // whatever their health.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Poursuite : uniquement les proies-moelle (fracturées / affaiblies).
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class,
                10, true, false, CharognardMoelle::proie));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // This work runs server-side only, on one tick in ten. That is why prevenu is decremented
        // by 10 per pass.
        if (level().isClientSide || tickCount % 10 != 0) {
            return;
        }
        LivingEntity cible = getTarget();
        // A player target who has healed out of prey status is dropped, unless that player was the
        // last to hurt it. Non-player targets are kept.
        if (cible instanceof Player p && !proie(p) && getLastHurtByMob() != p) {
            setTarget(null);
            cible = null;
        }
        if (cible == null) {
            // Only the single nearest player within 20 blocks is checked. If that player is in
            // creative or spectator mode, this pass does nothing. Between 6 and 12 blocks, its
            // current navigation is left untouched.
            Player plus = level().getNearestPlayer(this, 20.0);
            if (plus != null && !plus.isCreative() && !plus.isSpectator()) {
                getLookControl().setLookAt(plus);
                double d = distanceTo(plus);
                if (d > 12.0) {
                    getNavigation().moveTo(plus, 0.7);
                } else if (d < 6.0) {
                    getNavigation().stop(); // reste à portée de la vue, pas sur le joueur
                }
            }
        } else if (prevenu <= 0 && cible instanceof Player p) {
            // La chasse à la moelle se sent aussi : le charognard avertit.
            p.displayClientMessage(Component.translatable("message.fentetia_hole.charognard.flaire"), true);
            flairs++;
            prevenu = 400; // 20 s vraies
        }
        // The countdown starts on the same pass that set it, so 400 becomes 0 after 40 passes: 400
        // ticks.
        if (prevenu > 0) {
            prevenu -= 10;
        }
    }

    @Override
    public boolean doHurtTarget(net.minecraft.world.entity.Entity cible) {
        boolean ok = super.doHurtTarget(cible);
        // The bite applies only when the vanilla hit succeeded and the target is living.
        if (ok && cible instanceof LivingEntity v) {
            mordre(v);
        }
        return ok;
    }

    /** Morsure : les os fragiles (15 s). */
    public static void mordre(LivingEntity victime) {
        victime.addEffect(new MobEffectInstance(Strate10.OS_FRAGILES, MORSURE, 0));
        morsures++;
    }
}
