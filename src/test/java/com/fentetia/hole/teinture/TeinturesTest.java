package com.fentetia.hole.teinture;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.entity.BedBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Les jeux de couleurs : des lits et bannières qui portent leur entité vanilla, du verre qui se lie. */
class TeinturesTest {

    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        monde = ServeurDeTest.serveur().overworld();
    }

    @Test
    void litEtBanniereTeintsPortentLeurEntite() {
        Teintures.Jeu jeu = Teintures.parId("braise");
        BlockPos lit = new BlockPos(20, 90, 20);
        BlockPos banniere = new BlockPos(24, 90, 20);
        monde.setBlock(lit, jeu.lit().get().defaultBlockState(), 3);
        monde.setBlock(banniere, jeu.banniere().get().defaultBlockState(), 3);
        assertInstanceOf(BedBlockEntity.class, monde.getBlockEntity(lit));
        assertInstanceOf(BannerBlockEntity.class, monde.getBlockEntity(banniere));
    }

    @Test
    void leVerreTeintSeLieASesVoisins() {
        // Un mur de 3 x 3 verres braise, vu de face (nord : la droite est -X, le bas -Y).
        BlockState verre = Teintures.parId("braise").bloc("verre").get().defaultBlockState();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                monde.setBlock(new BlockPos(30 + dx, 90 + dy, 30), verre, 3);
            }
        }
        // Un verre d'un autre jeu, à côté, ne se lie pas.
        monde.setBlock(new BlockPos(32, 90, 30), Teintures.parId("rosace").bloc("verre").get().defaultBlockState(), 3);
        assertTrue(Liaison.estVerre(verre));
        assertFalse(Liaison.estVerre(Teintures.parId("braise").bloc("laine").get().defaultBlockState()));
        assertEquals(255, Liaison.masque(monde, new BlockPos(30, 90, 30), verre, Direction.NORTH));
        // Le coin en haut à gauche n'a que sa droite, son bas et le coin entre les deux.
        assertEquals(Liaison.DROITE | Liaison.BAS | Liaison.BAS_DROITE,
                Liaison.masque(monde, new BlockPos(31, 91, 30), verre, Direction.NORTH));
    }
}
