/*
 * Checks the Hole's creatures in the shared server overworld. One test walks every entry of
 * FentetiaHole.ENTITES, checks its registry id and that it can be created, checks attributes and
 * health for the living ones in the faune package, and requires at least 120 of them. The other
 * tests each spawn one creature far from the others and tick the server: a seeded floracaille must
 * wander off, an arpenteur must keep its heading across a forced chunk, and a griffaile reloaded
 * from saved data must drop its prey.
 */
package com.fentetia.hole.faune;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.faune.plaine.Arpenteur;
import com.fentetia.hole.faune.plaine.FaunePlaine;
import com.fentetia.hole.faune.plaine.Floracaille;
import com.fentetia.hole.faune.s4.FauneS4;
import com.fentetia.hole.faune.s4.Griffaile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** La faune du Trou au démarrage : chaque bête de chaque strate est enregistrée avec ses attributs. */
class FauneHoleTest {

    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        monde = ServeurDeTest.serveur().overworld();
    }

    @Test
    void chaqueBeteDuTrouEstEnregistreeAvecSesAttributs() {
        int betes = 0;
        for (DeferredHolder<EntityType<?>, ? extends EntityType<?>> holder : FentetiaHole.ENTITES.getEntries()) {
            EntityType<?> type = holder.get();
            ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
            // The id read back from the entity registry must match the holder's own id.
            assertEquals(holder.getId(), id);
            Entity bete = type.create(monde);
            assertNotNull(bete, id.toString());
            // Only living entities whose class is in the faune package are checked and counted;
            // any other entry only has to be creatable.
            if (bete instanceof LivingEntity vivant && bete.getClass().getName().startsWith("com.fentetia.hole.faune.")) {
                assertTrue(id.getPath().startsWith("hole_"), id.toString());
                assertTrue(DefaultAttributes.hasSupplier(type), id + " sans attributs");
                assertTrue(vivant.getMaxHealth() > 0, id.toString());
                betes++;
            }
        }
        // Environ 140 types de la faune, des strates 1 à 14 et de l'Abysse.
        assertTrue(betes >= 120, "betes " + betes);
    }

    @Test
    void uneFloracailleLaisseeSeuleQuitteSaPlace() {
        // Un sol de pierre, 25 x 25 ; la graine de son hasard décide seule de ses balades.
        for (int x = -12; x <= 12; x++) for (int z = -12; z <= 12; z++) {
            // A stone floor at y 99 gives the creature ground to stand on at y 100.
            monde.setBlock(new BlockPos(4000 + x, 99, 4000 + z), Blocks.STONE.defaultBlockState(), 3);
        }
        Floracaille floracaille = FaunePlaine.FLORACAILLE.get().create(monde);
        // A fixed seed makes the walk the same on every run.
        floracaille.getRandom().setSeed(36L);
        floracaille.setPos(4000.5, 100, 4000.5);
        monde.addFreshEntity(floracaille);
        // The loop stops once the squared distance reaches 4, meaning 2 blocks away, or after 1200
        // ticks; the assertion below then requires that 2 blocks were covered.
        for (int t = 0; t < 1200 && floracaille.distanceToSqr(4000.5, 100, 4000.5) < 4; t++) ServeurDeTest.tick();
        assertTrue(floracaille.distanceToSqr(4000.5, 100, 4000.5) >= 4, "immobile en " + floracaille.position());
    }

    @Test
    void lArpenteurPasseLeBordDuChunkForce() {
        // Le chunk forcé garde chargés ses voisins à 2 chunks : la sonde, 24 blocs devant lui, les trouve et il ne dévie pas.
        monde.setChunkForced(400, 400, true);
        Arpenteur arpenteur = FaunePlaine.ARPENTEUR.get().create(monde);
        // Chunk 400 spans x 6400 to 6415; a yaw of -90 faces positive x, so the arpenteur walks
        // toward the chunk's east edge.
        arpenteur.moveTo(6410.5, 100, 6408.5, -90, 0);
        arpenteur.capEssai(-90);
        monde.addFreshEntity(arpenteur);
        // After 41 ticks the yaw must still be -90 within 0.001, and x must be past 6415, the last
        // block column of the forced chunk.
        for (int t = 0; t < 41; t++) ServeurDeTest.tick();
        assertEquals(-90, arpenteur.getYRot(), 1e-3);
        assertTrue(arpenteur.getX() > 6415, "x " + arpenteur.getX());
    }

    @Test
    void laGriffaileRechargeeEnPleinPortLacheSaProie() {
        Griffaile griffaile = FauneS4.GRIFFAILE.get().create(monde);
        griffaile.setPos(4200.5, 150, 4200.5);
        monde.addFreshEntity(griffaile);
        Pig proie = EntityType.PIG.create(monde);
        proie.setPos(4200.5, 149, 4200.5);
        monde.addFreshEntity(proie);
        // The pig sits one block under the griffaile, and saisir returns true when it grabs it.
        assertTrue(griffaile.saisir(proie));
        // Sauvée puis rechargée : l'hôte lit la bête, puis y remonte sa proie.
        CompoundTag sauvee = new CompoundTag();
        griffaile.save(sauvee);
        // The original is discarded so only the reloaded griffaile is left near the prey.
        griffaile.discard();
        Griffaile rechargee = FauneS4.GRIFFAILE.get().create(monde);
        rechargee.load(sauvee);
        monde.addFreshEntity(rechargee);
        // startRiding with force set to true puts the prey back on the reloaded griffaile, as a
        // reload would.
        proie.startRiding(rechargee, true);
        // The loop stops as soon as the prey is no longer a passenger, or after 100 ticks.
        for (int t = 0; t < 100 && proie.isPassenger(); t++) ServeurDeTest.tick();
        assertFalse(proie.isPassenger());
    }
}
