package com.fentetia.client;

import com.fentetia.block.CanonBlock;
import com.fentetia.block.CanonBlockEntity;
import com.fentetia.navire.CanonNavire;
import com.fentetia.navire.NavireEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Réception d'un tir de canon : le tube recule, et une bouffée de fumée sort de la bouche.
 * {@code navireId} vaut -1 pour un canon planté au sol.
 */
public final class CanonReculClient {

    private CanonReculClient() {
    }

    public static void noterTir(int navireId, BlockPos culasse) {
        ClientLevel niveau = Minecraft.getInstance().level;
        if (niveau == null) {
            return;
        }
        NavireEntity navire = null;
        BlockState etat;
        if (navireId >= 0) {
            if (!(niveau.getEntity(navireId) instanceof NavireEntity n)) {
                return;
            }
            navire = n;
            CanonNavire canon = navire.canons().get(culasse);
            if (canon != null) {
                canon.lancerLeRecul(CanonBlockEntity.TICKS_RECUL);
            }
            etat = navire.structure().bloc(culasse);
        } else {
            if (niveau.getBlockEntity(culasse) instanceof CanonBlockEntity canon) {
                canon.etat().lancerLeRecul(CanonBlockEntity.TICKS_RECUL);
            }
            etat = niveau.getBlockState(culasse);
        }
        if (!(etat.getBlock() instanceof CanonBlock)) {
            return;
        }
        // La bouche est à deux blocs devant la culasse, le long de FACING ; sur un navire, FACING
        // est pris dans le repère de la coque.
        BlockPos bouche = culasse.relative(etat.getValue(CanonBlock.FACING), 2);
        Vec3 depart = navire != null ? navire.centreMonde(culasse) : Vec3.atCenterOf(culasse);
        Vec3 sortie = navire != null ? navire.centreMonde(bouche) : Vec3.atCenterOf(bouche);
        Vec3 souffle = sortie.subtract(depart).normalize().scale(0.15);
        niveau.addParticle(ParticleTypes.FLASH, sortie.x, sortie.y, sortie.z, 0.0, 0.0, 0.0);
        for (int i = 0; i < 12; i++) {
            niveau.addParticle(ParticleTypes.LARGE_SMOKE, sortie.x, sortie.y, sortie.z,
                    souffle.x + (niveau.random.nextDouble() - 0.5) * 0.05,
                    0.02 + niveau.random.nextDouble() * 0.03,
                    souffle.z + (niveau.random.nextDouble() - 0.5) * 0.05);
        }
    }
}
