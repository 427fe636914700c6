package com.fentetia.hole.bois;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Le bois du Moussier : ses panneaux sont admis par les entités vanilla, et il brûle comme du bois. */
class BoisMoussierTest {

    @BeforeAll
    static void demarrer() {
        ServeurDeTest.serveur();
    }

    @Test
    void panneauxPosesEtBoisInflammable() {
        // Les panneaux du Moussier sont admis par les types d'entité de panneau vanilla.
        assertTrue(BlockEntityType.SIGN.isValid(BoisMoussier.PANNEAU_MURAL.get().defaultBlockState()));
        assertTrue(BlockEntityType.HANGING_SIGN.isValid(BoisMoussier.PANNEAU_SUSPENDU.get().defaultBlockState()));

        // Réglé à l'installation commune : bûches 5/5, planches 5/20, feuilles 30/60.
        FireBlock feu = (FireBlock) Blocks.FIRE;
        assertEquals(5, feu.getFlammability(BoisMoussier.BUCHE.get().defaultBlockState()));
        assertEquals(20, feu.getFlammability(BoisMoussier.PLANCHES.get().defaultBlockState()));
        assertEquals(30, feu.getFireSpreadSpeed(BoisMoussier.FEUILLES.get().defaultBlockState()));
        assertEquals(60, feu.getFlammability(BoisMoussier.FEUILLES_FALAISE.get().defaultBlockState()));
    }
}
