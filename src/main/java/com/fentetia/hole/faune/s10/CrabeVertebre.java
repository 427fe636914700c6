package com.fentetia.hole.faune.s10;

import com.fentetia.hole.faune.s9.AmbianceS9;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * Crabe vertébré de la S10 — une bête d'ambiance qui ne vole pas et se
 * replie quand on l'attaque ou qu'on passe trop près sans s'accroupir.
 */
public class CrabeVertebre extends AmbianceS9 {

    /** Durée du repli (7 s). */
    public static final int REPLI = 140;
    /** Compteur global des replis. */
    public static int replis;

    public CrabeVertebre(EntityType<? extends CrabeVertebre> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder attributs() {
        return base(12.0, 0.18);
    }

    public static boolean peutApparaitre(EntityType<CrabeVertebre> type, ServerLevelAccessor level,
            MobSpawnType raison, net.minecraft.core.BlockPos pos, net.minecraft.util.RandomSource random) {
        return BeteS10.apparition(CrabeVertebre.class, level, raison, pos, 16.0, 4);
    }

    @Override
    public boolean volant() {
        // This is never true, so the dagger-talon bonus never applies to the crab.
        return false;
    }

    /**
     * Attaqué, le crabe se replie pendant REPLI ticks ; le joueur qui l'a
     * frappé alors qu'il n'était pas encore caché en est averti.
     */
    @Override
    protected void reagir(LivingEntity attaquant) {
        // Only the hit that first makes it retreat warns the player. Hits during a retreat still
        // restart it and still count.
        if (!cachee() && attaquant instanceof Player p) {
            p.displayClientMessage(Component.translatable("message.fentetia_hole.crabe.repli"), true);
        }
        cacher(REPLI);
        replis++;
    }

    @Override
    protected void serveur() {
        // Qui marche trop près sans s'accroupir se fait remarquer.
        Player p = joueurProche(3.0);
        // 1.0E-2 is a squared speed, so the threshold is about 0.1 block per tick horizontally.
        // Standing still or sneaking within 3 blocks goes unnoticed. This shorter 80-tick (4 s)
        // retreat sends no message and is not counted in replis.
        if (p != null && !p.isShiftKeyDown()
                && (p.getX() - p.xo) * (p.getX() - p.xo) + (p.getZ() - p.zo) * (p.getZ() - p.zo) > 1.0E-2) {
            cacher(80);
        }
    }

    @Override
    protected void client() {
        // Quelques éclats d'os quand il est replié.
        if (cachee() && random.nextInt(40) == 0) {
            level().addParticle(
                    new BlockParticleOption(ParticleTypes.BLOCK, net.minecraft.world.level.block.Blocks.BONE_BLOCK.defaultBlockState()),
                    getX(), getY() + 0.2, getZ(), 0.0, 0.02, 0.0);
        }
    }
}
