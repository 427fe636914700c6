package com.fentetia.hole.atelier;

import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.strate.Raccord;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate10.Ossuaire;
import com.fentetia.hole.strate10.TerrainStrate10;
import com.fentetia.hole.strate11.Resine;
import com.fentetia.hole.strate11.Strate11;
import com.fentetia.hole.strate11.TerrainStrate11;
import com.fentetia.hole.strate11.Yanatara;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Tests t211 : strate 11, Yanatara, la caverne d'ambre. Le raccord, la fosse du fond de
 * l'Ossuaire, la gorge, la caverne fermee par sa voute, l'ambre lumineux,
 * le lac de resine, les betes figees et les arbres petrifies - et leurs langues.
 */
final class TestsT211 {

    private TestsT211() {}

    static void lancer(MinecraftServer s) {
        CommandesAtelier.verif(Strates.strate11(s) != null,
                "S11 : dimension fentetia_hole:strate_11 chargee");
        CommandesAtelier.verif(Raccord.R1011 != null && Raccord.tous().length >= 11,
                "S11 : raccord S10/S11 enregistre");

        TerrainStrate10 t10 = TerrainStrate10.actuel();
        TerrainStrate11 t = TerrainStrate11.actuel();
        CommandesAtelier.verif(t10 != null && t != null, "S11 : terrain disponible");
        // Both terrains are needed below, so a missing one stops the run after the failure is
        // recorded.
        if (t == null || t10 == null) return;

        // le pertuis : fosse ouverte, nuage au fond
        Ossuaire o = t10.ossuaire;
        // The fosse column is read on the Ossuaire axis at -30.0, the same point TestsT213 uses
        // for the S10->S11 plug.
        int fx = Mth.floor(o.axeX(-30.0)), fz = Mth.floor(o.axeZ(-30.0));
        boolean ouvert = true;
        // Every layer from -64 to -61 must be free of bedrock; a single bedrock block fails the
        // check.
        for (int y = -64; y <= -61; y++) ouvert &= !t10.bloc(fx, y, fz).is(Blocks.BEDROCK);
        int nuages = 0;
        // The range -64..-38 holds 27 layers, so the threshold of 26 tolerates at most one layer
        // without cloud.
        for (int y = -64; y <= -38; y++) nuages += t10.bloc(fx, y, fz).is(FentetiaHole.NUAGE.get()) ? 1 : 0;
        CommandesAtelier.verif(ouvert, "S10 : fond de la fosse d'ambre ouvert vers S11 (pas de bedrock sous le trou)");
        CommandesAtelier.verif(nuages >= 26, "S10 : couche de nuage dans la fosse (" + nuages + " blocs)");

        // la bande reproduit le fond de la fosse au-dessus
        boolean copie = true;
        // The S11 band y 292..322 matches S10 y -64..-34 through the offset of 356 (292 - 356 =
        // -64). Eleven heights times five x offsets give 55 samples, and each is compared as a
        // full BlockState, properties included.
        for (int y = 292; y <= 322; y += 3) {
            for (int d = -20; d <= 20; d += 10) {
                copie &= t.bloc(fx + d, y, fz).equals(t10.bloc(fx + d, y - 356, fz));
            }
        }
        CommandesAtelier.verif(copie, "S11 : la bande reproduit le fond de l'Ossuaire");

        // la gorge : au-dessus du palier, PAS de nappe de nuage (chute libre)
        Yanatara y = t.yanatara;
        int cx = Mth.floor(y.cx), cz = Mth.floor(y.cz);
        boolean libre = true;
        int nappe = 0;
        String bouche = "";
        // The scan goes down from 291 to 205 and stops at the first block that is neither air nor
        // cloud. Cloud does not block the fall, but it is counted separately so that a nappe fails
        // its own check.
        for (int yy = 291; yy > 204; yy--) {
            BlockState b = t.bloc(cx, yy, cz);
            if (b.is(FentetiaHole.NUAGE.get())) nappe++;
            else if (!b.isAir()) { libre = false; bouche = yy + " " + b.getBlock(); break; }
        }
        CommandesAtelier.verif(libre, "S11 : chute libre de la gorge jusqu'au palier"
                + (libre ? "" : " (bloque a " + bouche + ")"));
        CommandesAtelier.verif(nappe == 0, "S11 : aucune nappe de nuage separee dans la gorge (" + nappe + " blocs)");

        // le lac de resine, au large de la gorge
        int lx = Mth.floor(y.lx), lz = Mth.floor(y.lz);
        CommandesAtelier.verif(t.bloc(lx, 14, lz).is(Resine.BLOC.get()), "S11 : lac de resine (au large de la gorge)");
        // son fond : le premier bloc sous la resine n'est pas de l'air
        boolean fond = false;
        // The loop stops at the first block that is not resin. If y 14 is not resin, that block is
        // judged directly. If resin reached -63, fond would stay false.
        for (int yy = 14; yy > -64; yy--) {
            if (!t.bloc(lx, yy, lz).is(Resine.BLOC.get())) { fond = !t.bloc(lx, yy, lz).isAir(); break; }
        }
        CommandesAtelier.verif(fond, "S11 : le lac a un fond");

        // la caverne fermee : voute continue, ambre et veines lumineuses
        int lumineux = 0, colonnes = 0, voutes = 0;
        // This is a 17 x 17 grid with a step of 25, which is 289 columns. Solid columns are
        // skipped, and every open column must have its voute below 272.
        for (int dx = -200; dx <= 200; dx += 25) {
            for (int dz = -200; dz <= 200; dz += 25) {
                Yanatara.Col c = y.col(cx + dx, cz + dz);
                if (c.plein) continue;
                colonnes++;
                voutes += c.voute < 272 ? 1 : 0;
                // The range widens by 2 beyond sol and voute, so light-emitting blocks in the
                // floor and the vault count too.
                for (int yq = c.sol - 2; yq <= c.voute + 2; yq++) {
                    if (t.bloc(cx + dx, yq, cz + dz).getLightEmission() > 0) lumineux++;
                }
            }
        }
        CommandesAtelier.verif(colonnes > 80 && voutes == colonnes,
                "S11 : caverne fermee par une voute (" + voutes + "/" + colonnes + ")");
        CommandesAtelier.verif(lumineux > 40, "S11 : ambre et veines lumineuses (" + lumineux + " blocs echantillonnes)");

        // l'histoire : arbres petrifies, chutes de resine, betes dans les piliers
        boolean aventurier = false;
        // The aventurier is the beast whose fourth value equals 2.
        for (double[] b : y.betes) aventurier |= b[3] == 2;
        CommandesAtelier.verif(y.arbres.size() >= 50, "S11 : arbres petrifies sur les terrasses (" + y.arbres.size() + ")");
        CommandesAtelier.verif(y.chutes.size() >= 6, "S11 : chutes de resine (" + y.chutes.size() + ")");
        CommandesAtelier.verif(aventurier && y.betes.size() >= 10,
                "S11 : betes figees dans les piliers, dont l'aventurier (" + y.betes.size() + ")");

        // l'ambre et ses lumieres
        CommandesAtelier.verif(Strate11.AMBRE.get().defaultBlockState().getLightEmission() >= 10
                && Strate11.ANNEAU.get().defaultBlockState().getLightEmission() > 0, "S11 : l'ambre eclaire");

        // la roche autour : pleine hors de la caverne, bedrock au fond
        CommandesAtelier.verif(!t.bloc(cx + 1600, 100, cz).isAir()
                && t.bloc(cx + 1600, -64, cz).is(Blocks.BEDROCK), "S11 : roche pleine hors de la caverne, bedrock au fond");

        // les langues
        String fr = lire("/assets/fentetia_hole/lang/fr_fr.json");
        // If the file is missing, lire returns "", so all four searches fail here rather than
        // throwing.
        CommandesAtelier.verif(fr.contains("\"message.fentetia_hole.montre.strate11\"")
                        && fr.contains("Strate 11 · Yanatara")
                        && fr.contains("\"block.fentetia_hole.hole_resine\"")
                        && fr.contains("\"block.fentetia_hole.hole_petrifie_planks\""),
                "S11 : langues (montre, resine, bois petrifie)");
    }

    /**
     * Returns "" for a missing resource or any read error. UTF-8 is required for the "·" in the
     * expected text.
     */
    private static String lire(String chemin) {
        try (InputStream in = TestsT211.class.getResourceAsStream(chemin)) {
            return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
