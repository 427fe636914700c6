package com.fentetia.hole.faune.s12;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;
import com.fentetia.faction.PlayerFaction;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Le cuivargot nourri de cuivre brut : il mange une fois, refuse ensuite d'être nourri, et ne se laisse
 * pas brosser avant que ses dépôts soient prêts.
 */
class CuivargotTest {

    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        monde = ServeurDeTest.serveur().overworld();
    }

    @Test
    void nourriUneFoisPuisRepuEtPasEncorePret() {
        Cuivargot cuivargot = FauneS12.CUIVARGOT.get().create(monde);
        cuivargot.setPos(3100.5, 100, 3100.5);
        monde.addFreshEntity(cuivargot);
        ServerPlayer eleveur = JoueurDeTest.connecter("Eleveur", PlayerFaction.frontalier());
        eleveur.setPos(3101.5, 100, 3100.5);
        ItemStack brosse = new ItemStack(Items.BRUSH);

        // Pas nourri : rien à brosser.
        assertEquals(3, cuivargot.brosser(eleveur, brosse, null));
        eleveur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.RAW_COPPER, 2));
        int nourris = Cuivargot.nourris;
        assertEquals(InteractionResult.SUCCESS, eleveur.interactOn(cuivargot, InteractionHand.MAIN_HAND));
        assertEquals(nourris + 1, Cuivargot.nourris);
        assertEquals(1, eleveur.getMainHandItem().getCount());
        // Repu, il refuse le second cuivre ; ses dépôts ne sont pas encore prêts.
        assertEquals(InteractionResult.CONSUME, eleveur.interactOn(cuivargot, InteractionHand.MAIN_HAND));
        assertEquals(1, eleveur.getMainHandItem().getCount());
        assertEquals(2, cuivargot.brosser(eleveur, brosse, null));
    }
}
