package com.fentetia.hole;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.hole.strate1.eau.EauBouillante;
import com.fentetia.hole.strate12.Acide;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Les fluides du trou au contact d'un autre : ce que le mod enregistre comme interactions. */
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
    void laLaveFigeEnObsidienneContreLEauBouillante() {
        ServerLevel monde = ServeurDeTest.serveur().overworld();
        BlockPos eau = new BlockPos(-40, 200, -40);
        monde.setBlockAndUpdate(eau, EauBouillante.BLOC.get().defaultBlockState());
        monde.setBlockAndUpdate(eau.east(), Blocks.LAVA.defaultBlockState());
        assertTrue(monde.getBlockState(eau.east()).is(Blocks.OBSIDIAN));
    }
}
