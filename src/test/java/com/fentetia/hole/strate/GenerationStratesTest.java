package com.fentetia.hole.strate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;
import com.fentetia.hole.strate11.Strate11;
import com.fentetia.hole.strate11.TerrainStrate11;
import com.fentetia.hole.strate12.Acide;
import com.fentetia.hole.strate12.Strate12;
import com.fentetia.hole.strate13.Strate13;
import com.fentetia.hole.strate13.TerrainStrate13;
import com.fentetia.hole.strate14.Strate14;
import com.fentetia.hole.strate14.TerrainStrate14;
import com.fentetia.hole.strate3.TerrainStrate3;
import com.fentetia.hole.strate3.flore.FeuillesPlaine;
import com.fentetia.hole.strate5.TerrainStrate5;
import com.fentetia.hole.strate6.TerrainStrate6;
import com.fentetia.hole.strate7.TerrainStrate7;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Les générateurs des strates 11 à 14 remplissent, sans exception, le chunk du niveau de leur
 * strate là où l'on arrive du dessus, avec les blocs que leur monde y pose. Les arbres que la
 * strate 3 génère gardent leurs feuilles. La paroi de la strate 6 se referme sans couture, et le
 * sol de la strate 7 affleure ses events.
 */
class GenerationStratesTest {

    private static MinecraftServer serveur;

    @BeforeAll
    static void demarrer() {
        serveur = ServeurDeTest.serveur();
    }

    /** Les blocs du chunk qui contient (x, z), tel que le niveau le génère à la première demande. */
    private static Set<Block> blocs(ServerLevel niveau, double x, double z) {
        assertNotNull(niveau, "la strate n'est pas chargee par le serveur");
        int cx = Mth.floor(x) >> 4, cz = Mth.floor(z) >> 4;
        LevelChunk chunk = niveau.getChunk(cx, cz);
        Set<Block> vus = new HashSet<>();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = niveau.getMinBuildHeight(); y < niveau.getMinBuildHeight() + niveau.getHeight(); y++) {
            for (int i = 0; i < 16; i++) {
                for (int k = 0; k < 16; k++) {
                    vus.add(chunk.getBlockState(p.set((cx << 4) + i, y, (cz << 4) + k)).getBlock());
                }
            }
        }
        return vus;
    }

    @Test
    void strates5Et6LaParoiSeRefermeSansCouture() {
        // De part et d'autre de la demi-droite -x partant du centre, la cavité a le même rayon.
        TerrainStrate5 t5 = TerrainStrate5.actuel();
        assertEquals(t5.rayon(-Math.PI), t5.rayon(Math.PI), 1e-6);
        TerrainStrate6 t = TerrainStrate6.actuel();
        assertEquals(t.rayon(-Math.PI), t.rayon(Math.PI), 1e-6);
    }

    @Test
    void strate7LeSolAutourDUnEventEstASonNiveau() {
        TerrainStrate7 t = TerrainStrate7.actuel();
        int[] e = t.events.get(0);
        TerrainStrate7.Fond f = t.fond(e[0] + 2, e[1]);
        assertEquals(2, f.event);
        assertEquals(e[2], f.sol);
    }

    @Test
    void strate11YanataraSousLaGorge() {
        // La gorge de Yanatara prolonge la fosse de l'Ossuaire : ambre translucide et veines.
        TerrainStrate11 t = TerrainStrate11.actuel();
        assertNotNull(t);
        Set<Block> vus = blocs(Strates.strate11(serveur), t.yanatara.cx, t.yanatara.cz);
        assertTrue(vus.contains(Strate11.AMBRE.get()), "pas d'ambre de Yanatara : " + vus.size() + " blocs");
        assertTrue(vus.contains(Strate11.VEINE.get()));
        assertTrue(vus.contains(Strate11.SOMBRE.get()));
    }

    @Test
    void strate12CuvesSousLaBouche() {
        // Sous la bouche de Yanatara, la salle des Cuves : pierre de cuve et acide.
        TerrainStrate11 t = TerrainStrate11.actuel();
        Set<Block> vus = blocs(Strates.strate12(serveur), t.yanatara.bx, t.yanatara.bz);
        assertTrue(vus.contains(Strate12.CUVE.get()));
        assertTrue(vus.contains(Acide.BLOC.get()));
        assertTrue(vus.contains(Strate12.ROCHE.get()));
    }

    @Test
    void strate13OrageEtFaille() {
        // Au centre de l'Orage, la nuée ; sur le raccord de la faille, la roche ferreuse.
        TerrainStrate13 t = TerrainStrate13.actuel();
        assertNotNull(t);
        assertTrue(blocs(Strates.strate13(serveur), t.orage.cx, t.orage.cz).contains(Strate13.NUEE.get()));
        double[] raccord = t.faille.centreRaccord();
        assertTrue(blocs(Strates.strate13(serveur), raccord[0], raccord[1]).contains(Strate13.ROCHE.get()));
    }

    @Test
    void strate14EstranAuPiedDuPuits() {
        TerrainStrate14 t = TerrainStrate14.actuel();
        assertNotNull(t);
        double[] pied = t.pied();
        Set<Block> vus = blocs(Strates.strate14(serveur), pied[0], pied[2]);
        assertTrue(vus.contains(Strate14.PIERRE.get()));
        assertTrue(vus.contains(Strate14.RACINE_FOUDROYEE.get()));
    }

    /** Les feuilles de la plaine dans les 5 × 5 chunks autour de (x, z). */
    private static int feuilles(ServerLevel niveau, int x, int z) {
        int n = 0;
        for (BlockPos p : BlockPos.betweenClosed(x - 40, niveau.getMinBuildHeight(), z - 40, x + 40, niveau.getMaxBuildHeight() - 1, z + 40)) {
            if (niveau.getBlockState(p).getBlock() instanceof FeuillesPlaine) n++;
        }
        return n;
    }

    @Test
    void strate3LesFeuillesDesArbresGeneresTiennentAutourDUnJoueurImmobile() {
        // Un joueur immobile au cœur d'une forêt de la plaine.
        TerrainStrate3 t = TerrainStrate3.actuel();
        TerrainStrate3.Colonne foret = null;
        for (int x = 256; foret == null; x += 16) {
            TerrainStrate3.Colonne c = t.colonne(x, 0);
            if (c.zone == TerrainStrate3.Zone.FORET && c.densite > 0.6 && !c.eau) foret = c;
        }
        ServerLevel s3 = Strates.strate3(serveur);
        ServerPlayer joueur = JoueurDeTest.connecter("Immobile");
        joueur.teleportTo(s3, foret.x + 0.5, foret.sol + 1, foret.z + 0.5, 0f, 0f);
        ServeurDeTest.tick();
        int avant = feuilles(s3, foret.x, foret.z);
        assertTrue(avant > 1000, avant + " feuilles");
        // Cent fois les tics aléatoires du jeu, le temps que des feuilles loin de toute bûche pourrissent.
        GameRules.IntegerValue vitesse = s3.getGameRules().getRule(GameRules.RULE_RANDOMTICKING);
        vitesse.set(300, serveur);
        try {
            for (int i = 0; i < 200; i++) ServeurDeTest.tick();
        } finally {
            vitesse.set(3, serveur);
        }
        assertEquals(avant, feuilles(s3, foret.x, foret.z));
        assertTrue(s3.getEntitiesOfClass(ItemEntity.class, joueur.getBoundingBox().inflate(40, 200, 40)).isEmpty());
    }

    @Test
    void strate3UnBuissonEcarteNeLaissePasDeFeuillesChezLeVoisin() {
        // Une lande de la plaine, riche en buissons et en taches de roche.
        TerrainStrate3 t = TerrainStrate3.actuel();
        TerrainStrate3.Colonne lande = null;
        for (int x = 256; lande == null; x += 16) {
            TerrainStrate3.Colonne c = t.colonne(x, x / 2);
            if (c.zone == TerrainStrate3.Zone.LANDE && c.densite > 0.3 && !c.eau && c.r < 3000) lande = c;
        }
        ServerLevel s3 = Strates.strate3(serveur);
        // Une feuille de buisson (distance 1) au ras du sol tient à une bûche, ou au bloc qui occupait
        // le pied, à deux blocs au plus.
        int orphelines = 0;
        for (BlockPos p : BlockPos.betweenClosed(lande.x - 80, 0, lande.z - 80, lande.x + 80, 0, lande.z + 80)) {
            int sol = t.colonne(p.getX(), p.getZ()).sol;
            for (int y = sol + 1; y <= sol + 3; y++) {
                BlockState b = s3.getBlockState(new BlockPos(p.getX(), y, p.getZ()));
                if (!(b.getBlock() instanceof LeavesBlock) || b.getValue(LeavesBlock.DISTANCE) != 1) continue;
                boolean tenue = false;
                for (BlockPos q : BlockPos.betweenClosed(p.getX() - 2, y - 1, p.getZ() - 2, p.getX() + 2, y, p.getZ() + 2)) {
                    BlockState o = s3.getBlockState(q);
                    tenue |= o.getBlock() instanceof RotatedPillarBlock || q.getY() == y && !o.isAir()
                            && !o.canBeReplaced() && !(o.getBlock() instanceof LeavesBlock);
                }
                if (!tenue) orphelines++;
            }
        }
        assertEquals(0, orphelines);
    }
}
