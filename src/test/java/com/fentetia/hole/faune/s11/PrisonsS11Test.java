package com.fentetia.hole.faune.s11;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;
import com.fentetia.faction.PlayerFaction;
import com.fentetia.hole.strate11.Strate11;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Les prisons d'ambre : briser un cube relâche le captif, furieux contre le briseur, et ses autres cubes. La
 * mouche-larme crache sur le joueur qu'elle cible.
 */
class PrisonsS11Test {

    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        monde = ServeurDeTest.serveur().overworld();
    }

    @Test
    void briserLaPrisonLibereLeCaptifContreLeBriseur() {
        BlockPos brise = new BlockPos(2700, 100, 2701);
        BlockPos autre = new BlockPos(2700, 100, 2699);
        monde.setBlock(brise, Strate11.PRISON.get().defaultBlockState(), 3);
        monde.setBlock(autre, Strate11.PRISON.get().defaultBlockState(), 3);
        monde.setBlock(new BlockPos(2700, 99, 2700), Blocks.STONE.defaultBlockState(), 3);
        Zombie captif = EntityType.ZOMBIE.create(monde);
        captif.setPos(2700.5, 100, 2700.5);
        monde.addFreshEntity(captif);
        PrisonsS11.emprisonner(captif);
        assertTrue(captif.isNoAi() && captif.isInvulnerable());

        ServerPlayer briseur = JoueurDeTest.connecter("Briseur", PlayerFaction.frontalier());
        briseur.setPos(2703.5, 100, 2701.5);
        assertTrue(briseur.gameMode.destroyBlock(brise));
        assertFalse(PrisonsS11.prisonnier(captif));
        assertFalse(captif.isNoAi() || captif.isInvulnerable());
        assertSame(briseur, captif.getTarget());
        assertTrue(captif.hasEffect(MobEffects.DAMAGE_BOOST));
        assertTrue(monde.getBlockState(autre).isAir());
        assertEquals(1, PrisonsS11.liberes);
    }

    @Test
    void laMoucheLarmeCracheSurLeJoueurQuElleCibleAHuitBlocs() {
        monde.setBlock(new BlockPos(2750, 99, 2750), Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer cible = JoueurDeTest.connecter("Cible", PlayerFaction.frontalier());
        cible.moveTo(2750.5, 100, 2750.5);
        MoucheLarme mouche = FauneS11.MOUCHE.get().create(monde);
        mouche.moveTo(2758.5, 100, 2750.5);
        monde.addFreshEntity(mouche);
        mouche.setTarget(cible);
        CrachatResine crachat = null;
        for (int i = 0; i < 80 && crachat == null; i++) {
            ServeurDeTest.tick();
            crachat = monde.getEntitiesOfClass(CrachatResine.class, mouche.getBoundingBox().inflate(3))
                    .stream().filter(c -> c.getOwner() == mouche).findFirst().orElse(null);
        }
        assertNotNull(crachat);
        Vec3 versCible = cible.position().subtract(crachat.position()).normalize();
        assertTrue(crachat.getDeltaMovement().normalize().dot(versCible) > 0.9);
    }
}
