package com.fentetia.hole.outils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** La craie du Géomancien : elle trace une marque sur un support, puis en fait tourner le symbole. */
class CraieTest {

    private static MinecraftServer serveur;

    @BeforeAll
    static void demarrer() {
        serveur = ServeurDeTest.serveur();
    }

    @Test
    void tracePuisFaitTournerLeSymbole() {
        ServerLevel monde = serveur.overworld();
        ServerPlayer joueur = new ServerPlayer(serveur, monde, new GameProfile(UUID.randomUUID(), "Geomancien"));
        monde.addFreshEntity(joueur);
        ItemStack craie = new ItemStack(Outils.CRAIE.get());
        joueur.setItemInHand(InteractionHand.MAIN_HAND, craie);
        BlockPos support = new BlockPos(3, 100, 3);
        monde.setBlock(support, Blocks.STONE.defaultBlockState(), 3);
        BlockPos marque = support.above();
        monde.setBlock(marque, Blocks.AIR.defaultBlockState(), 3);

        // Un clic sur le dessus du support pose une marque tournée vers le haut, symbole 0, et use la craie.
        craie.getItem().useOn(new UseOnContext(joueur, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(support), Direction.UP, support, false)));
        assertTrue(monde.getBlockState(marque).is(Outils.MARQUE.get()));
        assertEquals(Direction.UP, monde.getBlockState(marque).getValue(BlocMarque.FACING));
        assertEquals(0, monde.getBlockState(marque).getValue(BlocMarque.SYMBOLE));
        assertEquals(1, craie.getDamageValue());

        // Chaque clic sur la marque passe au symbole suivant, 3 revient à 0, sans user la craie.
        int[] attendus = {1, 2, 3, 0};
        for (int attendu : attendus) {
            craie.getItem().useOn(new UseOnContext(joueur, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(marque), Direction.UP, marque, false)));
            assertEquals(attendu, monde.getBlockState(marque).getValue(BlocMarque.SYMBOLE));
        }
        assertEquals(1, craie.getDamageValue());
    }
}
