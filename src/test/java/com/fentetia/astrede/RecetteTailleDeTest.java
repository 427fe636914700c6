package com.fentetia.astrede;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.SingleRecipeInput;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * La taille d'un dé au tailleur de pierre : la recette lue de son json donne un dé qui porte la
 * matière du bloc taillé.
 */
class RecetteTailleDeTest {

    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        monde = ServeurDeTest.serveur().overworld();
    }

    @Test
    void leDeTaillePorteLaMatiereDuBloc() {
        RecetteTailleDe recette = AstreDe.TAILLE_DE.get().codec().codec().parse(JsonOps.INSTANCE,
                JsonParser.parseString("{\"ingredient\": {\"item\": \"minecraft:calcite\"}}")).getOrThrow();

        SingleRecipeInput calcite = new SingleRecipeInput(new ItemStack(Items.CALCITE));
        assertTrue(recette.matches(calcite, monde));
        assertFalse(recette.matches(new SingleRecipeInput(new ItemStack(Items.DIAMOND)), monde));

        ItemStack de = recette.assemble(calcite, monde.registryAccess());
        assertTrue(de.is(AstreDe.DE.get()));
        assertEquals("minecraft:calcite", MatiereDe.lire(de));
    }
}
