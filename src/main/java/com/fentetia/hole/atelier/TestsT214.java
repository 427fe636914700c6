package com.fentetia.hole.atelier;

import com.fentetia.hole.strate10.TerrainStrate10;
import com.fentetia.hole.strate11.Strate11;
import com.fentetia.hole.strate11.TerrainStrate11;
import com.fentetia.hole.strate11.Yanatara;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Mth;

/**
 * Tests t214 : le chemin de pics dans Yanatara. Les pics partages par la generation
 * (S10 et S11 lisent la meme recette), et le chemin continu a travers le bouchon -
 * chaque pic atteignable depuis le precedent, sous le nuage ou au-dessus.
 */
final class TestsT214 {

    private TestsT214() {}

    static void lancer(MinecraftServer s) {
        TerrainStrate10 t10 = TerrainStrate10.actuel();
        TerrainStrate11 t = TerrainStrate11.actuel();
        if (t10 == null || t == null) {
            CommandesAtelier.verif(false, "t214 : terrains S10/S11 disponibles");
            return;
        }

        // une seule recette, deux consommateurs : pas de double generation divergente
        Yanatara y11 = t.yanatara;
        // Compares references: both terrains must hold the same Yanatara object.
        CommandesAtelier.verif(y11 == t10.yanatara(), "t214 : S10 et S11 partagent les memes pics");

        // la bande dans le bouchon : les pics s'y voient en S10 et en S11
        List<double[]> pics = y11.pics();
        int bande = 0, coherents = 0, dansFosse = 0;
        String err = "";
        boolean traverse = false, sautable = true;
        for (int i = 0; i < pics.size(); i++) {
            double[] p = pics.get(i);
            int px = Mth.floor(p[0]), pz = Mth.floor(p[1]), h = (int) p[2];
            // atteignable : chute modeste, ecart dans l'espace
            if (i > 0) {
                double[] q = pics.get(i - 1);
                int chute = (int) q[2] - h;
                // Stricter than TestsT213: the drop is 2 to 3 and the gap is at most 4.5.
                sautable &= chute >= 2 && chute <= 3
                        && Math.hypot(p[0] - q[0], p[1] - q[1]) <= 4.5;
                // le chemin traverse la bascule : un pic dans la bande (y >= 292), le suivant dessous
                traverse |= q[2] >= 292 && h < 292;
            }
            // la bande : identique dans les deux dimensions
            if (h >= 292) {
                bande++;
                // The same offset of 356 as the band: S11 y 292 becomes S10 y -64.
                int y10 = h - 356;
                boolean ok = true;
                for (int k = 0; k <= 2; k++) {
                    // Compares blocks, not full states, over the pic and the two layers above it.
                    ok &= t10.bloc(px, y10 + k, pz).getBlock() == t.bloc(px, h + k, pz).getBlock();
                }
                ok &= t.bloc(px, h, pz).is(Strate11.AMBRE.get())
                        && TestsT213.libre(t.bloc(px, h + 1, pz)) && TestsT213.libre(t.bloc(px, h + 2, pz));
                if (ok) coherents++;
                else if (err.isEmpty()) err = " pic " + i + " y " + h + " : S10 "
                        + t10.bloc(px, y10, pz).getBlock() + " / S11 "
                        + t.bloc(px, h, pz).getBlock();
                // Counted only for pics in the band, so dansFosse must equal bande.
                dansFosse += t10.ossuaire.dansFosse(px, pz) ? 1 : 0;
            }
        }
        // le chemin demarre au-dessus du bouchon, dans la fosse de l'Ossuaire
        CommandesAtelier.verif(pics.size() > 0 && (int) pics.get(0)[2] - 356 >= -34,
                "t214 : le chemin commence au-dessus du bouchon, dans la fosse de S10 (y "
                        + (pics.isEmpty() ? "?" : String.valueOf((int) pics.get(0)[2] - 356)) + ")");
        // At least 10 pics in the band, all of them consistent.
        CommandesAtelier.verif(bande >= 10 && coherents == bande,
                "t214 : pics de la bande identiques en S10 et S11 (" + coherents + "/" + bande + ")" + err);
        CommandesAtelier.verif(dansFosse == bande, "t214 : pics de la bande dans la fosse (" + dansFosse + "/" + bande + ")");
        CommandesAtelier.verif(traverse && sautable, "t214 : chemin continu a travers la bascule (chutes 2-3, ecart <= 4,5)");
    }
}
