package com.fentetia.hole.faune.s12;

import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

/**
 * LE RICANANT — leurre lancé. Réutilise la physique projectile vanilla : à l'impact, il émet
 * des particules et un bruit de leurre au point de contact, puis se retire.
 */
public class LeurreRicanant extends ThrowableItemProjectile
{
    /** Leurres posés (compteur de bilan). */
    public static int poses = 0;

    public LeurreRicanant(EntityType<? extends LeurreRicanant> type, Level level)
    {
        super(type, level);
    }

    public LeurreRicanant(Level level, LivingEntity lanceur)
    {
        super(FauneS12.LEURRE.get(), lanceur, level);
    }

    @Override
    protected Item getDefaultItem()
    {
        return ButinS12.LEURRE.get();
    }

    /** Impact = POSE du leurre : particules, bruit de leurre, puis retrait (côté serveur). */
    @Override
    protected void onHit(HitResult result)
    {
        // Vanilla impact handling runs before the lure is discarded.
        super.onHit(result);            // traitement d'impact vanilla
        // Particles, noise and counter are server side only.
        if (!(level() instanceof ServerLevel sl)) return;

        // effet paillettes (item cassé)
        sl.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, new ItemStack(getDefaultItem())),
                getX(), getY(), getZ(), 8, 0.15, 0.15, 0.15, 0.05);
        // Particles use the projectile position, the noise the exact impact point.
        Bruits.leurre(sl, result.getLocation());     // bruit de leurre au point d'impact

        // Static counter shared by every lure. It is raised once per impact, since the lure is
        // discarded right after.
        poses++;
        discard();     // usage unique
    }

    @Override
    public void tick()
    {
        super.tick();
        // Sécurité : retiré après 200 ticks (10 s) s'il n'a rien touché.
        if (!level().isClientSide && tickCount > 200) discard();
    }
}
