package com.fentetia.hole.teinture;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.fentetia.ServeurDeTest;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.entity.BedBlockEntity;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Les jeux de couleurs : un bloc par famille, et des lits et bannières qui portent leur entité vanilla. */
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
}
