package com.fentetia.hole.faune.s4;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;
import com.fentetia.faction.PlayerFaction;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** L'équipement de la strate 4 tel que le joueur le porte. */
class EquipementS4Test {

    @Test
    void lesBottesMembraneAmortissentLaChute() {
        ServerLevel monde = ServeurDeTest.serveur().overworld();
        // D'une faction : sans faction, le joueur ne prend aucun dégât.
        ServerPlayer joueur = JoueurDeTest.connecter("Membrane", PlayerFaction.frontalier());
        monde.setBlock(new BlockPos(640, 99, 640), Blocks.STONE.defaultBlockState(), 3);
        joueur.setPos(640.5, 100, 640.5);
        joueur.setItemSlot(EquipmentSlot.FEET, new ItemStack(EquipementS4.BOTTES_MEMBRANE.get()));
        // Les bottes enfilées comptent au tic suivant du joueur.
        joueur.tick();

        // Dix blocs de chute : 3 de plus que les 3 sûrs, puis la moitié des dégâts, soit 2 au lieu de 7.
        joueur.fallDistance = 10f;
        joueur.move(MoverType.SELF, new Vec3(0, -0.5, 0));
        assertEquals(joueur.getMaxHealth() - 2f, joueur.getHealth(), 1e-4);
    }
}
