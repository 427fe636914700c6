package com.fentetia.hole.teinture;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.entity.BedBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Les jeux de couleurs : des lits posés en entier et des bannières qui portent leur entité vanilla, du verre qui se lie. */
class TeinturesTest {

    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        monde = ServeurDeTest.serveur().overworld();
    }

    @Test
    void litPoseAvecSaTeteEtBanniereTeintsPortentLeurEntite() {
        Teintures.Jeu jeu = Teintures.parId("braise");
        BlockPos lit = new BlockPos(20, 90, 20);
        BlockPos banniere = new BlockPos(24, 90, 20);
        // Le joueur, tourné vers l'est, pose le lit sur une pierre : le pied là, la tête au-delà.
        monde.setBlock(lit.below(), Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer joueur = JoueurDeTest.connecter("Dormeur");
        joueur.moveTo(18.5, 90, 20.5, -90.0F, 0.0F);
        ItemStack objet = new ItemStack(jeu.lit().get().asItem());
        joueur.setItemInHand(InteractionHand.MAIN_HAND, objet);
        joueur.gameMode.useItemOn(joueur, monde, objet, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(lit.below()), Direction.UP, lit.below(), false));
        assertEquals(BedPart.FOOT, monde.getBlockState(lit).getValue(BedBlock.PART));
        assertEquals(BedPart.HEAD, monde.getBlockState(lit.east()).getValue(BedBlock.PART));
        assertTrue(monde.getBlockState(lit.east()).is(jeu.lit().get()));
        monde.setBlock(banniere, jeu.banniere().get().defaultBlockState(), 3);
        assertInstanceOf(BedBlockEntity.class, monde.getBlockEntity(lit));
        assertInstanceOf(BannerBlockEntity.class, monde.getBlockEntity(banniere));
    }

    @Test
    void laPoudreDeBetonTeinteDurcitQuandLEauLaTouche() {
        Teintures.Jeu jeu = Teintures.parId("rosace");
        BlockPos poudre = new BlockPos(40, 90, 20);
        monde.setBlock(poudre.below(), Blocks.STONE.defaultBlockState(), 3);
        monde.setBlock(poudre, jeu.bloc("beton_poudre").get().defaultBlockState(), 3);
        // Un joueur vide un seau d'eau à côté.
        ServerPlayer joueur = JoueurDeTest.connecter("Macon");
        joueur.moveTo(43.5, 90, 20.5, 90.0F, 30.0F);
        ItemStack seau = new ItemStack(Items.WATER_BUCKET);
        joueur.setItemInHand(InteractionHand.MAIN_HAND, seau);
        joueur.gameMode.useItem(joueur, monde, seau, InteractionHand.MAIN_HAND);
        assertTrue(monde.getBlockState(poudre.east()).is(Blocks.WATER));
        assertTrue(monde.getBlockState(poudre).is(jeu.bloc("beton").get()));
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
