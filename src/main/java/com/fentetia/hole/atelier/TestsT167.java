package com.fentetia.hole.atelier;

import com.mojang.authlib.GameProfile;
import com.fentetia.hole.faune.s9.Amasa;
import com.fentetia.hole.faune.s9.FauneS9;
import com.fentetia.hole.glonktex.GlonkTex;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate9.GlypheS9;
import com.fentetia.hole.strate9.Strate9;
import com.fentetia.hole.strate9.TerrainStrate9;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.util.FakePlayer;

/** T167 — le Glonk-tex et les Amasa : un lexique de 204 mots où tous les
 *  glyphes et inscriptions des ruines et les paroles des Amasa doivent tenir ;
 *  des inscriptions lisibles de dehors ; des Amasa qui se parlent en Glonk-tex. */
final class TestsT167 {

    private TestsT167() {}

    static final int X = 21000, Y = 170, Z = 20000;

    static void lexique() {
        // 204 mots, chacun unique.
        CommandesAtelier.verif(GlonkTex.LEXIQUE.size() == 204
                        && new HashSet<>(GlonkTex.LEXIQUE).size() == 204,
                "glonk-tex : 204 mots, tous differents (" + GlonkTex.LEXIQUE.size() + ")");
        // The empty string must not count as Glonk-tex.
        CommandesAtelier.verif(GlonkTex.entier("RANASA NUME NUMAKAMA UDAGAMA OTASUDA")
                        && !GlonkTex.entier("RANASA NUME BONJOUR") && !GlonkTex.entier(""),
                "glonk-tex : la phrase canon est du Glonk-tex, un mot etranger non");
        // les glyphes comptent parmi les mots…
        List<String> hors = new ArrayList<>();
        for (String g : Strate9.GLYPHES) if (!GlonkTex.mot(g)) hors.add(g);
        // … et toutes les phrases des ruines sont en Glonk-tex (au plus 10 mots).
        for (List<String> t : Strate9.TEXTES) {
            // A ruin word must be both a glyph and a lexicon word.
            for (String m : t) if (!Strate9.GLYPHES.contains(m) || !GlonkTex.mot(m)) hors.add(m);
            // Texts over 10 words cannot fit the 2 × 5 grid that lire reads.
            if (t.size() > 10) hors.add("trop long : " + t);
        }
        for (String[] p : Amasa.PAIRES) for (String s : p) if (!GlonkTex.entier(s)) hors.add(s);
        for (String s : Amasa.AU_JOUEUR) if (!GlonkTex.entier(s)) hors.add(s);
        CommandesAtelier.verif(hors.isEmpty(), "glonk-tex : glyphes, inscriptions et paroles des Amasa "
                + "seulement en mots du lexique " + hors);
        // les inscriptions avertissent : os (S10, KOSAKA), ambre (S11, PURASATINA).
        boolean os = false, ambre = false;
        for (List<String> t : Strate9.TEXTES) {
            os |= t.contains("KOSAKA");
            ambre |= t.contains("PURASATINA");
        }
        CommandesAtelier.verif(os && ambre, "inscriptions : avertissent des os (S10, KOSAKA) et de l'ambre (S11, PURASATINA)");
    }

    /** Re-lit les glyphes d'une batisse posee en essai, vue de DEHORS, de gauche a droite. */
    static String lire(TerrainStrate9.Bat b, List<String> t) {
        Map<BlockPos, String> g = new HashMap<>();
        int haut = Integer.MIN_VALUE;
        // This box is ±15 blocks around x 1000 and z -2000, and y 96 to 108. It matches the origin
        // passed to essaiTexte and essaiGrave, and must follow it if that origin moves.
        for (int x = 985; x <= 1015; x++) for (int z = -2015; z <= -1985; z++)
            for (int y = 96; y <= 108; y++) {
                BlockState e = TerrainStrate9.bloc(b, x, y, z);
                String m = e == null ? null : GlypheS9.mot(e);
                if (m != null) {
                    g.put(new BlockPos(x, y, z), m);
                    haut = Math.max(haut, y);
                }
            }
        // Any extra or missing glyph fails before the reading is tried.
        if (g.size() != t.size()) return g.size() + " glyphes pour " + t.size() + " mots";
        for (var entree : g.entrySet()) {
            BlockPos coin = entree.getKey();
            // Only a glyph on the highest row that holds the first word can start the reading.
            if (coin.getY() != haut || !entree.getValue().equals(t.get(0))) continue;
            for (Direction pas : Direction.Plane.HORIZONTAL) {
                List<String> lu = new ArrayList<>();
                List<BlockPos> ps = new ArrayList<>();
                // Two rows of 5 are read from the top down. Empty cells are skipped, so a text of
                // fewer than 10 words can still match exactly.
                for (int l = 0; l < 2; l++) for (int i = 0; i < 5; i++) {
                    BlockPos q = coin.below(l).relative(pas, i);
                    ps.add(q);
                    if (g.containsKey(q)) lu.add(g.get(q));
                }
                if (!lu.equals(t)) continue;
                // la rangee qui se lit : la face vers DEHORS doit etre a l'air, le dos mure
                // (donc on la lit de DEHORS), sans trou qui gacherait la phrase.
                Direction dehors = pas.getClockWise();
                for (BlockPos q : ps) {
                    BlockState v = TerrainStrate9.bloc(b,
                            q.relative(dehors).getX(), q.getY(), q.relative(dehors).getZ());
                    BlockState w = TerrainStrate9.bloc(b,
                            q.relative(dehors, -1).getX(), q.getY(), q.relative(dehors, -1).getZ());
                    BlockState ici = TerrainStrate9.bloc(b,
                            q.getX(), q.getY(), q.getZ());
                    // The outside neighbour must be absent or air, so the face can be seen.
                    if (v != null && !v.isAir()) return "face gravee pas a l'air en " + q;
                    // The block behind must be solid, and the glyph block itself must not be air.
                    if (w == null || w.isAir() || ici == null || ici.isAir())
                        return "dos pas mure ou trou en " + q;
                }
                return null; // lue dans l'ordre, vue de DEHORS : c'est BON
            }
        }
        return "ne se lit pas de gauche a droite vue de dehors";
    }

    static void inscriptions() {
        // CHAQUE inscription, placee dans une tour et dans une maison, dans CHAQUE
        // orientation, se LIT de gauche a droite, de haut en bas, vue de DEHORS.
        String echec = null;
        int bonnes = 0;
        int total = 0;
        // Each text is built 8 times: tower and house, 4 quarters each.
        for (int k = 0; k < Strate9.TEXTES.size(); k++)
            for (boolean tour : new boolean[] { true, false })
                for (int quart = 0; quart < 4; quart++) {
                    total++;
                    TerrainStrate9.Bat b = TerrainStrate9.Bat.essaiTexte(
                            tour, quart, k, 1000.0, 100.0, -2000.0);
                    // If the builder picked a text other than k, that is reported without reading.
                    String r = b.texte != k ? "texte " + b.texte
                            : lire(b, Strate9.TEXTES.get(k));
                    if (r == null) bonnes++;
                    else if (echec == null) echec = "texte " + k + (tour ? " tour" : " maison")
                            + " quart " + quart + " : " + r;
                }
        CommandesAtelier.verif(echec == null, "inscriptions des ruines : lues de gauche a droite, de haut "
                + "en bas, vues de dehors, 4 faces, tour et maison (" + bonnes + "/" + total
                + (echec == null ? "" : ", " + echec) + ")");
        // les batisses gravees d'essai gardent la phrase canon, sans inscription.
        TerrainStrate9.Bat b = TerrainStrate9.Bat.essaiGrave(true, 0, 1000.0, 100.0, -2000.0);
        // texte == -1 means no inscription was placed.
        CommandesAtelier.verif(b.grave && b.texte == -1, "inscriptions : la phrase canon reste sur les batisses gravees d'essai");
    }

    static void lancer(MinecraftServer s) {
        // These checks need no level, so they still run when strate 9 is absent.
        lexique();
        inscriptions();
        ServerLevel n = s.getLevel(Strates.STRATE_9);
        if (n == null) { CommandesAtelier.verif(false, "t167 : strate 9 absente"); return; }
        CommandesAtelier.verif(FauneS9.AMASA.get().getCategory() == MobCategory.CREATURE, "amasa : creature paisible");
        int y = ZoneS9.ciel(n, X, Z, Y, 12);
        BlockPos b = new BlockPos(X, y, Z);
        ZoneS9 z = new ZoneS9(n);
        List<Amasa> tous = new ArrayList<>();
        try {
            z.dalle(b, 7);
            for (int i = 0; i < 2; i++) {
                Amasa a = FauneS9.AMASA.get().create(n);
                a.moveTo(X + 0.5 + i * 3, y, Z + 0.5, 0, 0);
                a.finalizeSpawn(n, n.getCurrentDifficultyAt(b), MobSpawnType.SPAWN_EGG, null);
                // Unlike T166, the Amasa are added to the level; finally discards them.
                n.addFreshEntity(a);
                tous.add(a);
            }
            Amasa a = tous.get(0);
            Amasa c = tous.get(1);
            // —— ils se PARLENT par paires : l'un dit, l'autre repond, tous deux en Glonk-tex.
            int i = a.converser(c);
            boolean rep = c.essaiRepondre();
            // converser returns the index into PAIRES. a must say the first line of the pair and c
            // the second.
            CommandesAtelier.verif(a.dernier.equals(Amasa.PAIRES.get(i)[0]) && rep
                            && c.dernier.equals(Amasa.PAIRES.get(i)[1])
                            && GlonkTex.entier(a.dernier) && GlonkTex.entier(c.dernier),
                    "amasa : deux Amasa se parlent en Glonk-tex (" + a.dernier + " / " + c.dernier + ")");
            // ils savent ou est LEUR groupe (rassemblement).
            CommandesAtelier.verif(a.centreGroupe() != null
                            && a.centreGroupe().distanceTo(c.position()) < 0.01,
                    "amasa : sait ou est son groupe (rassemblement)");
            // —— l'etranger : un joueur, ils lui parlent en Glonk-tex.
            FakePlayer p = new CibleEssai(n, new GameProfile(
                    UUID.fromString("5e8a0167-0000-4000-8000-000000000167"), "Amasa167"));
            p.moveTo(X + 0.5, y, Z + 2.5, 0, 0);
            a.interact(p, InteractionHand.MAIN_HAND);
            CommandesAtelier.verif(Amasa.AU_JOUEUR.contains(a.dernier),
                    "amasa : parle a l'etranger en Glonk-tex (" + a.dernier + ")");
            // —— le marbre des ruines, reconnu.
            z.poser(b.offset(0, -1, 4), Strate9.BRIQUES.get().defaultBlockState());
            // The bricks are read back from the level, not from the state that was placed.
            CommandesAtelier.verif(Amasa.estMarbre(n.getBlockState(b.offset(0, -1, 4))),
                    "amasa : reconnait le marbre des ruines");
        } finally {
            tous.forEach(Entity::discard);
            z.effacer();
        }
    }
}
