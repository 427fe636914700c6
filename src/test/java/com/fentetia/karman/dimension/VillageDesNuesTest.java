package com.fentetia.karman.dimension;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.karman.habitant.HabitantDesNues;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** Un village des Nues posé chunk par chunk sur son île : la place, sa cloche et ses habitants. */
class VillageDesNuesTest {

    @Test
    void leVillageSePoseAutourDeSaClocheAvecSesHabitants() {
        ServerLevel monde = ServeurDeTest.serveur().overworld();
        long graine = monde.getSeed();
        GeysersDuMonde geysers = new GeysersDuMonde(graine);
        Optional<BlockPos> trouvee = VillageDesNues.plusProche(graine, geysers, 0.0, 0.0);
        assertTrue(trouvee.isPresent());
        BlockPos place = trouvee.get();
        ReseauDeNuages.Plan plan = ReseauDeNuages.plan(graine, geysers, place.getX() - 400, place.getZ() - 400,
                place.getX() + 400, place.getZ() + 400);
        assertTrue(VillageDesNues.reserve(plan, place.getX(), place.getZ(), graine));

        ChunkPos centre = new ChunkPos(place);
        for (int cx = centre.x - 6; cx <= centre.x + 6; cx++) {
            for (int cz = centre.z - 6; cz <= centre.z + 6; cz++) {
                VillageDesNues.poser(monde, monde.getChunk(cx, cz), plan, new ChunkPos(cx, cz));
            }
        }

        boolean cloche = false;
        for (int y = monde.getMinBuildHeight(); y < monde.getMaxBuildHeight(); y++) {
            cloche |= monde.getBlockState(new BlockPos(place.getX(), y, place.getZ())).is(Blocks.BELL);
        }
        assertTrue(cloche, "pas de cloche au centre de la place " + place);
        List<HabitantDesNues> habitants = monde.getEntitiesOfClass(HabitantDesNues.class,
                new AABB(place).inflate(80.0, 200.0, 80.0), h -> true);
        assertFalse(habitants.isEmpty());
    }
}
