package com.fentetia.faune.betes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * La règle d'apparition du crabe, telle que le jeu la consulte : dans l'eau, dans les dix blocs
 * sous la surface de la mer, et avec un fond à quatre blocs au plus.
 */
class CrabesTest {

    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        monde = ServeurDeTest.serveur().overworld();
    }

    @Test
    void leCrabeNApparaitQuePresDuFondSousLaSurface() {
        int mer = monde.getSeaLevel();
        // Une colonne d'eau jusqu'à la surface, sur un fond de pierre quatorze blocs plus bas.
        int fond = mer - 14;
        for (int y = fond - 1; y <= mer + 3; y++) {
            monde.setBlock(new BlockPos(300, y, 300), y <= fond ? Blocks.STONE.defaultBlockState()
                    : y < mer ? Blocks.WATER.defaultBlockState() : Blocks.AIR.defaultBlockState(), 3);
        }
        assertTrue(peut(mer - 10));
        // Trop haut pour voir le fond, plus bas que les dix blocs, ou hors de l'eau.
        assertFalse(peut(mer - 9));
        assertFalse(peut(mer - 11));
        assertFalse(peut(mer));
    }

    @Test
    void auSecLeCrabeMarcheDeCote() {
        // Une plage de pierre sèche, loin de toute eau.
        BlockPos sol = new BlockPos(340, 70, 340);
        for (int dx = -8; dx <= 8; dx++) {
            for (int dz = -8; dz <= 8; dz++) {
                monde.setBlock(sol.offset(dx, 0, dz), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        Crabe crabe = eclore(JoueurDeTest.connecter("Plagiste"), sol, 346.5);
        Vec3 depart = crabe.position();
        for (int i = 0; i < 40; i++) {
            ServeurDeTest.tick();
        }
        assertTrue(crabe.position().distanceTo(depart) > 1.0);
    }

    @Test
    void leCrabeFrappeDeLoinRattrapeSonAgresseurPourLePincer() {
        // Un bassin de deux blocs d'eau sur un fond de pierre ; le joueur frappe à trois blocs.
        BlockPos sol = new BlockPos(380, 69, 380);
        for (int dx = -8; dx <= 8; dx++) {
            for (int dz = -8; dz <= 8; dz++) {
                monde.setBlock(sol.offset(dx, 0, dz), Blocks.STONE.defaultBlockState(), 3);
                monde.setBlock(sol.offset(dx, 1, dz), Blocks.WATER.defaultBlockState(), 3);
                monde.setBlock(sol.offset(dx, 2, dz), Blocks.WATER.defaultBlockState(), 3);
            }
        }
        ServerPlayer pecheur = JoueurDeTest.connecter("Pecheur");
        Crabe crabe = eclore(pecheur, sol, 383.5);
        pecheur.attack(crabe);
        // Les pinces ne claquent qu'à moins de deux blocs de lui.
        for (int i = 0; i < 140 && crabe.geste() == 0.0F; i++) {
            ServeurDeTest.tick();
        }
        assertTrue(crabe.geste() > 0.0F);
    }

    /** Le crabe né de son œuf posé sur ce sol, le joueur se tenant à l'abscisse x. */
    private static Crabe eclore(ServerPlayer joueur, BlockPos sol, double x) {
        joueur.moveTo(x, sol.getY() + 1, sol.getZ() + 0.5, 90.0F, 0.0F);
        ItemStack oeuf = new ItemStack(Crabes.OEUF.get());
        joueur.setItemInHand(InteractionHand.MAIN_HAND, oeuf);
        joueur.gameMode.useItemOn(joueur, monde, oeuf, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(sol), Direction.UP, sol, false));
        List<Crabe> nes = monde.getEntitiesOfClass(Crabe.class, new AABB(sol).inflate(2));
        assertEquals(1, nes.size());
        return nes.get(0);
    }

    private static boolean peut(int y) {
        return SpawnPlacements.checkSpawnRules(Crabes.TYPE.get(), monde, MobSpawnType.NATURAL,
                new BlockPos(300, y, 300), RandomSource.create(1L));
    }
}
