package com.fentetia.hole.journal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.hole.strate.Strates;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Les journaux d'aventuriers : ce que lit le joueur, selon la strate et la page du bloc. */
class JournauxAventuriersTest {

    private static MinecraftServer serveur;

    @BeforeAll
    static void demarrer() {
        serveur = ServeurDeTest.serveur();
    }

    /** Le joueur lit le journal posé en {@code pos} de {@code niveau} ; renvoie le livre qu'il reçoit. */
    private static WrittenBookContent lire(ServerLevel niveau, BlockPos pos, int page) {
        ServerPlayer joueur = new ServerPlayer(serveur, niveau, new GameProfile(UUID.randomUUID(), "Lecteur"));
        niveau.addFreshEntity(joueur);
        niveau.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        JournauxAventuriers.poser(niveau, pos, page, Direction.NORTH);
        niveau.getBlockState(pos).useWithoutItem(niveau, joueur,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        // Lu, le journal quitte le monde pour l'inventaire.
        assertTrue(niveau.getBlockState(pos).isAir());
        ItemStack livre = joueur.getInventory().items.stream().filter(s -> s.is(Items.WRITTEN_BOOK)).findFirst()
                .orElseThrow();
        return livre.get(DataComponents.WRITTEN_BOOK_CONTENT);
    }

    @Test
    void lectureDuRevenantEtDuKosaona() {
        // En surface (strate 0), toute page porte le carnet du revenant.
        WrittenBookContent surface = lire(serveur.overworld(), new BlockPos(5, 120, 5), 7);
        assertEquals(HistoiresJournaux.REVENANT.titre(), surface.title().raw());
        assertEquals(HistoiresJournaux.REVENANT.pages().size(), surface.pages().size());
        // Dans une strate, la page du Kosaona porte son carnet.
        WrittenBookContent s4 = lire(Strates.strate4(serveur), new BlockPos(5, 120, 5), JournauxAventuriers.BLOC_KOSAONA);
        assertEquals(HistoiresJournaux.KOSAONA.titre(), s4.title().raw());
        assertEquals(HistoiresJournaux.KOSAONA.auteur(), s4.author());
    }

    @Test
    void histoiresParStrate() {
        // Une liste par strate 0..13, la surface vide ; hors de ces bornes, aucune histoire.
        assertEquals(14, HistoiresJournaux.PAR_STRATE.size());
        assertTrue(HistoiresJournaux.propres(0).isEmpty());
        assertTrue(HistoiresJournaux.propres(-1).isEmpty());
        assertTrue(HistoiresJournaux.propres(14).isEmpty());
        for (int strate = 0; strate < 14; strate++) {
            assertEquals(HistoiresJournaux.propres(strate), HistoiresJournaux.de(strate));
        }
    }

    @Test
    void uneStrateTireSonJournal() {
        // Le journal tiré pour un chunk de la S4 est posé dans ce chunk, et se lit.
        ServerLevel s4 = Strates.strate4(serveur);
        LevelChunk chunk = s4.getChunk(0, 0);
        BlockPos pos = JournauxAventuriers.placerDans(chunk, 4, RandomSource.create(1L), false, null);
        assertNotNull(pos);
        assertTrue(chunk.getBlockState(pos).is(JournauxAventuriers.JOURNAL.get()));
        assertTrue(HistoiresJournaux.de(4).contains(JournauxAventuriers.histoire(4, chunk.getBlockState(pos).getValue(BlocJournal.HISTOIRE))));
    }
}
