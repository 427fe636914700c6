/*
 * Thrown acid projectile with low gravity that damages and burns living targets, then splashes and
 * vanishes. The superclass call in onHit dispatches to onHitEntity first, and afterwards ecraser
 * plays the splash and discards the entity. tick removes it earlier in water, lava or Acide fluid,
 * or silently after VIE ticks. The static counters touches and eteints are shared by every
 * instance.
 */
package com.fentetia.hole.faune.s12;

import com.fentetia.hole.strate12.Acide;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

import org.joml.Vector3f;

/**
 * Crachat acide : blesse et brûle la cible touchée, s'éteint dans l'eau,
 * la lave ou l'acide, et disparaît au bout de sa durée de vie.
 */
public class CrachatAcide extends ThrowableItemProjectile {

    public static final float DEGATS = 4.0F;
    public static final int BRULURE = 60;
    public static final int VIE = 100;
    public static final double GRAVITE = 0.03;

    public static final ResourceKey<DamageType> TYPE = ResourceKey.create(
            Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole_crachat_acide"));

    private static final DustParticleOptions GOUTTE =
            new DustParticleOptions(new Vector3f(0.62F, 0.92F, 0.16F), 0.9F);

    public CrachatAcide(EntityType<? extends CrachatAcide> type, Level level) {
        super(type, level);
    }

    public CrachatAcide(Level level, LivingEntity lanceur) {
        super(FauneS12.CRACHAT_ACIDE.get(), lanceur, level);
    }

    @Override
    protected Item getDefaultItem() {
        return Items.SLIME_BALL;
    }

    @Override
    protected double getDefaultGravity() {
        return GRAVITE;
    }

    public static int touches;
    public static int eteints;

    /** Un crachat de Ricanacide ne touche pas les autres Ricanacides. */
    @Override
    protected boolean canHitEntity(Entity entity) {
        // Only Ricanacide-to-Ricanacide hits are refused, and only when the owner is a Ricanacide;
        // every other pair falls through to the normal rules.
        if (getOwner() instanceof Ricanacide && entity instanceof Ricanacide) return false;
        return super.canHitEntity(entity);
    }

    @Override
    protected void onHitEntity(EntityHitResult resultat) {
        super.onHitEntity(resultat);
        if (level().isClientSide) return;
        if (resultat.getEntity() instanceof LivingEntity cible) {
            Entity lanceur = getOwner();
            // The spit is the direct source and its owner the causing entity of the damage.
            boolean blesse = cible.hurt(damageSources().source(TYPE, this, lanceur), DEGATS);
            // The burn and the counter both follow only a successful hurt, so a target that
            // refuses the damage gets neither.
            if (blesse) {
                // With the 20-tick cadence of ACIDE_RONGE at amplifier 0, a 60-tick burn passes
                // remaining durations of 60, 40 and 20, dealing three ticks of damage.
                cible.addEffect(new MobEffectInstance(EffetsS12.ACIDE_RONGE, BRULURE, 0), lanceur);
                touches++;
            }
        }
    }

    @Override
    protected void onHit(HitResult resultat) {
        super.onHit(resultat);
        if (!(level() instanceof ServerLevel serveur)) return;
        // Tiré par un joueur : petite brûlure autour du point d'impact, sauf pour le tireur.
        if (getOwner() instanceof Player joueur) {
            // The 1.2-block box around the impact also holds the entity just struck, so it
            // receives this 40-tick burn as well.
            for (LivingEntity voisin : serveur.getEntitiesOfClass(LivingEntity.class,
                    new AABB(resultat.getLocation(), resultat.getLocation()).inflate(1.2),
                    e -> e != joueur && e.isAlive()))
                voisin.addEffect(new MobEffectInstance(EffetsS12.ACIDE_RONGE, 40, 0), joueur);
        }
        // This runs for block hits and entity hits alike, so every impact ends in a splash and
        // removal.
        ecraser(serveur);
    }

    /** Éclaboussure, son, puis disparition. */
    private void ecraser(ServerLevel serveur) {
        serveur.sendParticles(GOUTTE, getX(), getY(), getZ(), 12, 0.25, 0.15, 0.25, 0.02);
        serveur.playSound(null, getX(), getY(), getZ(), FauneS12.RICA_GRESILLE.get(),
                SoundSource.HOSTILE, 0.7F, 1.0F);
        discard();
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            // On the client only, a drip particle appears on about half of the ticks.
            if (random.nextInt(2) == 0)
                level().addParticle(GOUTTE, getX(), getY(), getZ(), 0.0, -0.02, 0.0);
            return;
        }
        // A hit during super.tick may already have discarded the spit, so nothing more is done
        // with it.
        if (isRemoved()) return;
        // Dans l'eau, la lave ou l'acide, le crachat s'éteint.
        if (isInWater() || isInLava() || isInFluidType(Acide.TYPE.value())) {
            eteints++;
            ecraser((ServerLevel) level());
            return;
        }
        // With VIE at 100, the spit is dropped after its 101st tick, with no splash and no count.
        if (tickCount > VIE) discard();
    }
}
