package com.fentetia.hole;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;
import com.fentetia.faction.PlayerFaction;
import com.fentetia.hole.strate1.eau.EauBouillante;
import com.fentetia.hole.strate12.Acide;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Les fluides du trou au contact d'un autre (ce que le mod enregistre comme interactions), et la chute qu'ils amortissent. */
class FluidesHoleTest {

    @Test
    void lAcideEtLEauSeDetruisentAuContact() {
        ServerLevel monde = ServeurDeTest.serveur().overworld();
        BlockPos eau = new BlockPos(40, 200, 40);
        monde.setBlockAndUpdate(eau, Blocks.WATER.defaultBlockState());
        monde.setBlockAndUpdate(eau.east(), Acide.BLOC.get().defaultBlockState());
        assertTrue(monde.getFluidState(eau).isEmpty() && monde.getFluidState(eau.east()).isEmpty());
    }

    @Test
    void uneChuteDeVingtCinqBlocsDansLAcideNeBlessePas() {
        ServerPlayer joueur = JoueurDeTest.connecter("Plongeur", PlayerFaction.frontalier());
        ServerLevel monde = joueur.serverLevel();
        BlockPos fond = new BlockPos(80, 150, 80);
        monde.setBlock(fond.below(), Blocks.STONE.defaultBlockState(), 3);
        monde.setBlock(fond, Acide.BLOC.get().defaultBlockState(), 3);
        monde.setBlock(fond.above(), Acide.BLOC.get().defaultBlockState(), 3);
        joueur.moveTo(80.5, 177, 80.5);
        for (int i = 0; i < 100 && !joueur.onGround(); i++) ServeurDeTest.tick();
        assertEquals(150.0, joueur.getY());
        // Seule la morsure de l'acide compte : la chute, elle, ne coûte rien.
        assertTrue(joueur.getHealth() >= joueur.getMaxHealth() - Acide.DEGATS_PAR_COUP, "pv " + joueur.getHealth());
    }

    @Test
    void laLaveFigeEnObsidienneContreLEauBouillante() {
        ServerLevel monde = ServeurDeTest.serveur().overworld();
        BlockPos eau = new BlockPos(-40, 200, -40);
        monde.setBlockAndUpdate(eau, EauBouillante.BLOC.get().defaultBlockState());
        monde.setBlockAndUpdate(eau.east(), Blocks.LAVA.defaultBlockState());
        assertTrue(monde.getBlockState(eau.east()).is(Blocks.OBSIDIAN));
    }
}
