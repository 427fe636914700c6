/*
 * Checks village generation in the fentetia_karman:nues dimension. It finds the nearest village
 * from the world seed and a GeysersDuMonde built from the same seed, then generates the chunks
 * around it. Generation must put a bell on the square and solid cloud under it, and spawn
 * inhabitants nearby. The second test checks that every inhabitant found faces the bell.
 */
package com.fentetia.karman.dimension;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.karman.habitant.HabitantDesNues;
import com.fentetia.karman.nuage.NuageFluids;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** Les Nues générées chunk par chunk : l'île en nuage, et sur la plus proche, la place, sa cloche et ses habitants. */
class VillageDesNuesTest {

    @Test
    void leVillageSePoseSurSonIleAutourDeSaClocheAvecSesHabitants() {
        ServerLevel nues = ServeurDeTest.serveur().getLevel(ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.fromNamespaceAndPath("fentetia_karman", "nues")));
        long graine = nues.getSeed();
        // Searches from the origin, x 0 and z 0, using the dimension's own seed, so it finds the
        // same village that generation places.
        Optional<BlockPos> trouvee = VillageDesNues.plusProche(graine, new GeysersDuMonde(graine), 0.0, 0.0);
        assertTrue(trouvee.isPresent());
        BlockPos place = trouvee.get();

        ChunkPos centre = new ChunkPos(place);
        // Loads the 13 by 13 chunks centred on the square's chunk, 6 on each side, so generation
        // places the village and its inhabitants.
        for (int cx = centre.x - 6; cx <= centre.x + 6; cx++) {
            for (int cz = centre.z - 6; cz <= centre.z + 6; cz++) {
                nues.getChunk(cx, cz);
            }
        }

        // The square's centre position sits between the bell above and the solid cloud island
        // below.
        assertTrue(nues.getBlockState(place.above()).is(Blocks.BELL), "pas de cloche au centre de la place " + place);
        assertTrue(nues.getBlockState(place.below()).is(NuageFluids.SOLIDE.get()), "pas d'île sous la place " + place);
        List<HabitantDesNues> habitants = nues.getEntitiesOfClass(HabitantDesNues.class,
                new AABB(place).inflate(80.0, 40.0, 80.0), h -> true);
        assertFalse(habitants.isEmpty());
    }

    @Test
    void lesHabitantsRegardentLaPlace() {
        ServerLevel nues = ServeurDeTest.serveur().getLevel(ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.fromNamespaceAndPath("fentetia_karman", "nues")));
        BlockPos place = VillageDesNues.plusProche(nues.getSeed(), new GeysersDuMonde(nues.getSeed()), 0.0, 0.0).get();
        ChunkPos centre = new ChunkPos(place);
        for (int cx = centre.x - 6; cx <= centre.x + 6; cx++) {
            for (int cz = centre.z - 6; cz <= centre.z + 6; cz++) {
                nues.getChunk(cx, cz);
            }
        }
        for (HabitantDesNues h : nues.getEntitiesOfClass(HabitantDesNues.class, new AABB(place).inflate(80.0, 40.0, 80.0), x -> true)) {
            // Minecraft yaw in degrees becomes radians for the trigonometry below.
            double a = Math.toRadians(h.getYRot());
            // Le regard (-sin, cos) va vers la cloche.
            assertTrue(-Math.sin(a) * (place.getX() + 0.5 - h.getX()) + Math.cos(a) * (place.getZ() + 0.5 - h.getZ()) > 0,
                    "habitant en " + h.blockPosition() + " dos a la place " + place);
        }
    }
}
