/*
 * Tests sails on a bare ship that has no hull. Each sail is put straight into the ship's sail map,
 * keyed by its anchor. Each test starts with a new ship and a new Marin, so no sail state carries
 * over. The tests cover the set percentage weighted by surface, the choice of main sail when a
 * sailor gives an order, how long a burning sail keeps carrying, and how a flint and steel or a
 * water bucket act on a sail.
 */
package com.fentetia.navire;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ModRegistry;
import com.fentetia.navire.ChantierNaval.Marin;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Les voiles : la part établie, la grand-voile commandée de la barre, le feu et l'eau. */
class ManoeuvresVoilesTest {
    private NavireEntity navire;
    private Marin marin;

    /**
     * Runs before each test. The Marin at (0, 70, 0) only receives messages; it does not stand on
     * this ship.
     */
    @BeforeEach
    void navire() {
        var monde = ChantierNaval.serveur().overworld();
        navire = new NavireEntity(ModRegistry.NAVIRE.get(), monde);
        monde.addFreshEntity(navire);
        marin = ChantierNaval.marin(0, 70, 0);
    }

    /**
     * The sails differ only by x, which gives each one its own key in the map. Reusing an x would
     * replace the earlier sail.
     */
    private VoileNavire voile(int x, int surface) {
        VoileNavire voile = new VoileNavire(new BlockPos(x, 1, 0), surface);
        navire.voiles().put(voile.ancre(), voile);
        return voile;
    }

    @Test
    void lePourcentageEtabliPeseChaqueVoileParSaSurfaceEtResteDansZeroCent() {
        // A ship with no sail reports 0.
        assertEquals(0, ManoeuvresVoiles.pourcentageEtabli(navire));
        VoileNavire petite = voile(1, 10);
        VoileNavire grande = voile(2, 30);
        // The first argument is the deployment, as the worked sum below shows: 10 × 0.5 = 5 for
        // the small sail and 30 × 1 = 30 for the large one.
        petite.recevoir(0.5F, 1.0F);
        grande.recevoir(1.0F, 1.0F);
        // (5 + 30) × 100 / 40 = 87,5, arrondi à 88.
        assertEquals(88, ManoeuvresVoiles.pourcentageEtabli(navire));
        // Un déploiement annoncé hors bornes est ramené dans [0, 1].
        petite.recevoir(1.7F, 1.7F);
        // A target of -0.3 gives a target percentage of 0.
        grande.recevoir(1.2F, -0.3F);
        assertEquals(100, ManoeuvresVoiles.pourcentageEtabli(navire));
        assertEquals(0, grande.pourcentageVise());
    }

    @Test
    void uneVoileQuiBruleSeDechireEtNePortePlus() {
        VoileNavire voile = voile(1, 12);
        // After the order, 20 steps are enough for the sail to be fully set.
        voile.commander(true);
        for (int i = 0; i < 20; i++) voile.avancer();
        assertEquals(100, ManoeuvresVoiles.pourcentageEtabli(navire));
        // The fire leaves the sail carrying after 120 steps and not after 130, so the tear comes
        // between those steps.
        voile.enflammer();
        for (int i = 0; i < 120; i++) voile.avancer();
        assertTrue(voile.porte());
        for (int i = 0; i < 10; i++) voile.avancer();
        assertFalse(voile.porte());
        assertEquals(0, ManoeuvresVoiles.pourcentageEtabli(navire));
        // Consumée, elle ne brûle plus.
        for (int i = 0; i < 200; i++) voile.avancer();
        assertEquals(0.0F, voile.integrite());
        assertFalse(voile.brule());
    }

    @Test
    void laBarreCommandeLaPlusGrandeVoileEtRienSansVoile() {
        // With no sail the order fails and the sailor gets a message key.
        assertFalse(ManoeuvresVoiles.reglerGrandVoile(navire, marin, true));
        assertEquals("navire.fentetia.voile.aucune", marin.dernierMessage());
        VoileNavire petite = voile(1, 6);
        VoileNavire grande = voile(2, 9);
        // Two sails of 9 tie for the largest; the one anchored at x 2 is the one expected.
        voile(3, 9);
        assertSame(grande, ManoeuvresVoiles.grandVoile(navire));
        assertTrue(ManoeuvresVoiles.reglerGrandVoile(navire, marin, true));
        // Only the main sail receives the order; the small sail stays at 0.
        assertEquals(100, grande.pourcentageVise());
        assertEquals(0, petite.pourcentageVise());
        assertEquals("navire.fentetia.voile.grand_voile", marin.dernierMessage());
        // Le même ordre une seconde fois est pris, sans nouvelle annonce.
        int annonces = marin.messages.size();
        assertTrue(ManoeuvresVoiles.reglerGrandVoile(navire, marin, true));
        assertEquals(annonces, marin.messages.size());
    }

    @Test
    void leBriquetEnflammeLaVoileEtLeSeauNEteintQuUneVoileEnFeu() {
        VoileNavire voile = voile(1, 4);
        BlockPos vise = voile.ancre();
        ItemStack seau = new ItemStack(Items.WATER_BUCKET);
        marin.setItemInHand(InteractionHand.MAIN_HAND, seau);
        // The bucket does nothing to a sail that is not burning, and it stays a water bucket.
        assertFalse(ManoeuvresVoiles.tenterLeFeu(navire, marin, vise, voile, seau, InteractionHand.MAIN_HAND));
        assertTrue(marin.getMainHandItem().is(Items.WATER_BUCKET));
        ItemStack briquet = new ItemStack(Items.FLINT_AND_STEEL);
        assertTrue(ManoeuvresVoiles.tenterLeFeu(navire, marin, vise, voile, briquet, InteractionHand.MAIN_HAND));
        assertTrue(voile.brule());
        // Lighting uses up one point of the flint and steel's durability.
        assertEquals(1, briquet.getDamageValue());
        // The same stack as the one in hand is passed, so putting out the fire leaves an empty
        // bucket in the sailor's hand.
        assertTrue(ManoeuvresVoiles.tenterLeFeu(navire, marin, vise, voile, seau, InteractionHand.MAIN_HAND));
        assertFalse(voile.brule());
        assertTrue(marin.getMainHandItem().is(Items.BUCKET));
    }
}
