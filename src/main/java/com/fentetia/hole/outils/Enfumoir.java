package com.fentetia.hole.outils;

import com.fentetia.hole.faune.plaine.Frondelame;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Enfumoir de la Reine — objet vivant. Un nuage qui calme pour un temps les bêtes nerveuses
 * (frondelame, abeilles) ; l'accalmie dure {@value #CALME} ticks.
 */
public class Enfumoir extends ObjetAide {

    public static final double PORTEE = 6;            // rayon du nuage
    public static final double CONE = 0.75;           // cosinus du demi-angle devant le joueur
    public static final int CALME = 600;              // ~30 s d'accalmie
    /**
     * Stores an absolute end tick, so the calm is compared against game time and lasts across
     * saves.
     */
    public static final String CLE = "hole_enfume";   // tick de fin d'accalmie (getGameTime)

    public Enfumoir(Item.Properties p) {
        super(p);
    }

    /** L'entité est-elle encore sous l'accalmie ? */
    public static boolean calme(LivingEntity entite) {
        // A missing key reads as 0, so an entity never smoked is not calm.
        return entite.getPersistentData().getLong(CLE) > entite.level().getGameTime();
    }

    /** Calme l'entité pour {@value #CALME} ticks : efface colère et cible. */
    public static void calmer(Mob mob) {
        // Smoking again restarts the timer at now + 600. It does not add to what remains.
        mob.getPersistentData().putLong(CLE, mob.level().getGameTime() + CALME);
        mob.setTarget(null);
        mob.setAggressive(false);
        if (mob instanceof Bee abeille) abeille.stopBeingAngry();
    }

    /** Souffle le nuage devant {@code j} ; renvoie le nombre de bêtes calmées. */
    public static int enfumer(ServerLevel level, Player j) {
        // Le nuage : un cône de fumée devant le joueur.
        Vec3 yeux = j.getEyePosition();
        Vec3 regard = j.getLookAngle();
        // 12 puffs spaced 0.5 apart reach 0.5 to 6 blocks out. Their spread grows from 0.16 (i =
        // 1) to 0.82 (i = 12).
        for (int i = 1; i <= 12; i++) {
            Vec3 p = yeux.add(regard.scale(i * 0.5));
            double rayon = 0.10 + i * 0.06;
            level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, p.x, p.y, p.z, 1, rayon, rayon, rayon, 0.01);
            level.sendParticles(ParticleTypes.SMOKE, p.x, p.y, p.z, 2, rayon, rayon, rayon, 0.02);
        }
        level.playSound(null, j.getX(), j.getY(), j.getZ(), SoundEvents.FIRE_EXTINGUISH,
                SoundSource.PLAYERS, 0.4f, 0.6f);

        int compte = 0;
        // The box search is coarse. The eye-distance check below trims it to 6.5.
        for (Mob mob : level.getEntitiesOfClass(Mob.class, j.getBoundingBox().inflate(PORTEE))) {
            if (!(mob instanceof Frondelame) && !(mob instanceof Bee)) continue; // bêtes nerveuses seulement
            Vec3 du = mob.getBoundingBox().getCenter().subtract(yeux);
            if (du.length() > PORTEE + 0.5) continue;
            // Dans le cône OU serré à bout portant (le nuage englobe aussi, près de soi).
            if (du.length() > 0.001 && du.normalize().dot(regard) < CONE && du.length() > 1.5) continue;
            calmer(mob);
            compte++;
        }
        return compte;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player j, InteractionHand main) {
        ItemStack stack = j.getItemInHand(main);
        if (!(level instanceof ServerLevel serveur)) return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        // The calmed count is ignored, so durability and cooldown apply even when nothing was
        // calmed.
        enfumer(serveur, j);
        stack.hurtAndBreak(1, j, LivingEntity.getSlotForHand(main));
        // 30 ticks, about 1.5 s, between puffs.
        j.getCooldowns().addCooldown(this, 30);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}
