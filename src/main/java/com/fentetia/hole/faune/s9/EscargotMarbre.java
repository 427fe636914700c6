/*
 * Defines a slow ground mob that hides when something threatens it. If attacked, it hides for
 * REPLI ticks. On the server, a player within 2 blocks who is not sneaking and is moving
 * horizontally makes it hide for 60 ticks. On the client, a visible snail on the ground sometimes
 * gives off a small particle.
 */
package com.fentetia.hole.faune.s9;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/** Escargot de Marbre – se cache quand on l'agresse ou quand un joueur s'approche sans s'accroupir. */
public class EscargotMarbre extends AmbianceS9 {

    /**
     * Hiding time used after an attack, twice the 60 used for a nearby player.
     */
    public static final int REPLI = 120;

    public EscargotMarbre(EntityType<? extends EscargotMarbre> type, Level level) { super(type, level); }

    public static AttributeSupplier.Builder attributs() {
        return AmbianceS9.base(8.0D, 0.06D);
    }

    public static boolean peutApparaitre(EntityType<EscargotMarbre> type, ServerLevelAccessor niveau,
            MobSpawnType raison, BlockPos pos, RandomSource random) {
        return BeteS9.apparition(EscargotMarbre.class, niveau, raison, pos, 16.0D, 4);
    }

    @Override
    public boolean volant() { return false; }

    @Override
    protected void reagir(LivingEntity agresseur) { cacher(REPLI); }

    @Override
    protected void serveur() {
        Player p = joueurProche(2.0D);
        // This is the squared horizontal distance the player moved since the previous tick. For
        // example, a step of 0.15 on x gives 0.0225, which is over 0.01 and makes the snail hide.
        // Sneaking players never make it hide.
        if (p != null && !p.isShiftKeyDown()
                && (p.getX() - p.xo) * (p.getX() - p.xo) + (p.getZ() - p.zo) * (p.getZ() - p.zo) > 0.01D) {
            cacher(60);
        }
    }

    @Override
    protected void client() {
        // Each client tick has a 1 in 30 chance of a particle, and only while the snail is not
        // hidden and is on the ground.
        if (!cachee() && onGround() && random.nextInt(30) == 0) {
            level().addParticle(ParticleTypes.END_ROD, getX(), getY() + 0.05D, getZ(), 0.0D, 0.0D, 0.0D);
        }
    }
}
