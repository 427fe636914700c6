package com.fentetia.hole.atelier;

import com.mojang.authlib.GameProfile;
import com.fentetia.hole.faune.s6.EffetsS6;
import com.fentetia.hole.implant.Implants;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate1.MalRemontee;
import com.fentetia.hole.strate1.Strate1;
import com.fentetia.hole.strate2.Strate2;
import com.fentetia.hole.strate3.Strate3;
import com.fentetia.hole.strate4.Strate4;
import com.fentetia.hole.strate5.EquipementS5;
import com.fentetia.hole.strate9.Quai9;
import com.fentetia.hole.strate9.Strate9;
import com.fentetia.hole.strate9.TerrainStrate9;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/** t154 : la malediction de la strate 9, les mots graves sur les batisses et le quai
 *  du bas sous la brume doree. */
final class TestsT154 {
    private TestsT154() {}

    /**
     * Runs the curse checks before looking for the City, so they run even when no strate 9 terrain
     * exists.
     */
    static void lancer(MinecraftServer s) {
        malediction(s);
        TerrainStrate9 t = TerrainStrate9.actuel();
        if (t == null) { CommandesAtelier.verif(false, "t154 : pas de Cite"); return; }
        inscriptions(t);
        quai(t);
    }

    /** La malediction de remontee en strate 9 : les maux S1..S8 plus faiblesse et
     *  fatigue de minage, attenues par les implants. */
    static void malediction(MinecraftServer s) {
        ServerLevel n9 = s.getLevel(Strates.STRATE_9);
        ServerLevel n8 = s.getLevel(Strates.STRATE_8);
        if (n9 == null || n8 == null) { CommandesAtelier.verif(false, "malediction S9 : strates 8/9 absentes"); return; }
        FakePlayer a = FakePlayerFactory.get(n9, new GameProfile(UUID.fromString("5e8a0154-0000-4000-8000-000000000159"), "MalS9"));
        // Puts the fake player 40 blocks above the strate 9 build limit, so no terrain block sits
        // at its position.
        a.moveTo(0.5, n9.getMaxBuildHeight() + 40.5, 0.5);
        try {
            a.setGameMode(GameType.SURVIVAL);
            // FakePlayerFactory hands back the same player for the same profile, so curse memory,
            // implants and effects from an earlier run are cleared first.
            MalRemontee.oublier(a); Implants.vider(a); a.removeAllEffects();
            // Premier echantillon : la hauteur de reference.
            MalRemontee.echantillon(a, 100.0);
            // A descent, from 100 to 96, must trigger nothing.
            MalRemontee.echantillon(a, 96.0);
            CommandesAtelier.verif(!a.hasEffect(MobEffects.WEAKNESS) && !a.hasEffect(MobEffects.DIG_SLOWDOWN),
                    "malediction S9 : rien en descendant");
            // Remontee sans implants : tous les maux S1..S8, plus faiblesse et fatigue de minage.
            MalRemontee.echantillon(a, 106.0);
            MobEffectInstance f = a.getEffect(MobEffects.WEAKNESS);
            MobEffectInstance m = a.getEffect(MobEffects.DIG_SLOWDOWN);
            boolean tout = a.hasEffect(Strate1.MAL_REMONTEE) && a.hasEffect(MobEffects.CONFUSION)
                    && a.hasEffect(Strate2.MAL_REMONTEE) && a.hasEffect(Strate3.SAIGNEMENT)
                    && a.hasEffect(Strate4.VERTIGE) && a.hasEffect(EquipementS5.HALLUCINATIONS)
                    && a.hasEffect(EffetsS6.MARCHE_FORCEE) && a.hasEffect(MobEffects.MOVEMENT_SLOWDOWN);
            // An amplifier of 0 is level 1, which is why the message prints amplifier + 1.
            CommandesAtelier.verif(tout && f != null && m != null && f.getAmplifier() == 0 && m.getAmplifier() == 0,
                    "malediction S9 (+10) : tous les maux S1..S8 + faiblesse + fatigue de minage ("
                            + tout + ", " + (f == null ? "-" : f.getAmplifier() + 1) + ", "
                            + (m == null ? "-" : m.getAmplifier() + 1) + ")");
            // Remontee plus forte : faiblesse et fatigue de minage renforcees (amplificateur 1).
            MalRemontee.echantillon(a, 120.0);
            f = a.getEffect(MobEffects.WEAKNESS);
            m = a.getEffect(MobEffects.DIG_SLOWDOWN);
            CommandesAtelier.verif(f != null && m != null && f.getAmplifier() == 1 && m.getAmplifier() == 1,
                    "malediction S9 (+24) : faiblesse et fatigue renforcees");
            // 10 implants reduisent la malediction de 12 %, sans empecher la faiblesse.
            MalRemontee.oublier(a); a.removeAllEffects();
            // Only the first 10 keys in the map's iteration order are implanted, though the loop
            // still visits every key.
            int k = 0;
            for (String e : Implants.OBJETS.keySet()) if (k++ < 10) Implants.implanter(a, e);
            double r10 = Implants.reduction(a, 9);
            // Compared with a 1e-9 tolerance because the reduction is a double, so 0.12 may not
            // come back exactly.
            CommandesAtelier.verif(Math.abs(r10 - 0.12) < 1e-9,
                    String.format(Locale.ROOT, "malediction S9 : 10 implants = %.1f %% (attendu 12,0)", r10 * 100));
            // +8 with a 12 % reduction is felt as 8 * 0.88 = 7.04, still enough for weakness.
            MalRemontee.echantillon(a, 100.0); MalRemontee.echantillon(a, 108.0);
            CommandesAtelier.verif(a.hasEffect(MobEffects.WEAKNESS),
                    "malediction S9 : 10 implants n'empechent pas la faiblesse");
            // Avec ces implants, une petite remontee ne declenche rien.
            MalRemontee.oublier(a); a.removeAllEffects();
            // +3.3 * 0.88 = 2.904, the "2,9" of the message, which must stay below the weakness
            // threshold.
            MalRemontee.echantillon(a, 100.0); MalRemontee.echantillon(a, 103.3);
            CommandesAtelier.verif(!a.hasEffect(MobEffects.WEAKNESS),
                    "malediction S9 : les implants attenuent (+3,3 ressenti 2,9 : rien)");
            // Tous les implants : +14 ne fait rien.
            for (String e : Implants.OBJETS.keySet()) Implants.implanter(a, e);
            // The memory is forgotten after the implants are added, so the next sample starts a
            // fresh reference.
            MalRemontee.oublier(a); a.removeAllEffects();
            MalRemontee.echantillon(a, 100.0); MalRemontee.echantillon(a, 114.0);
            CommandesAtelier.verif(!a.hasEffect(MobEffects.WEAKNESS) && !a.hasEffect(MobEffects.DIG_SLOWDOWN)
                    && !a.hasEffect(Strate1.MAL_REMONTEE),
                    String.format(Locale.ROOT, "malediction S9 : tous les implants (%d, %.1f %%) -> +14 ne fait rien",
                            Implants.compte(a), Implants.reduction(a, 9) * 100));
            // En strate 8 : lenteur, mais ni faiblesse ni fatigue de minage.
            FakePlayer b = FakePlayerFactory.get(n8, new GameProfile(UUID.fromString("5e8a0154-0000-4000-8000-000000000158"), "MalS8b"));
            b.moveTo(0.5, n8.getMaxBuildHeight() + 40.5, 0.5);
            b.setGameMode(GameType.SURVIVAL); MalRemontee.oublier(b); Implants.vider(b); b.removeAllEffects();
            // The same +14 in strate 8 must give slowness only, so weakness and mining fatigue
            // belong to strate 9 alone.
            MalRemontee.echantillon(b, 100.0); MalRemontee.echantillon(b, 114.0);
            CommandesAtelier.verif(b.hasEffect(MobEffects.MOVEMENT_SLOWDOWN) && !b.hasEffect(MobEffects.WEAKNESS)
                    && !b.hasEffect(MobEffects.DIG_SLOWDOWN),
                    "malediction S8 : lenteur mais ni faiblesse ni fatigue");
            MalRemontee.oublier(b); b.removeAllEffects();
        } finally {
            // Runs even when a check throws, so the reused player starts the next run clean.
            MalRemontee.oublier(a); Implants.vider(a); a.removeAllEffects();
        }
    }

    /**
     * A block counts as full when it has a collision shape, so non-colliding blocks such as the
     * golden mist count as open. The shape is read with an empty world at the origin, with no
     * neighbour context.
     */
    private static boolean plein(BlockState b) { return !b.getCollisionShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO).isEmpty(); }

    /** Les cinq mots graves d'une batisse debout : en ligne horizontale, a hauteur d'yeux,
     *  face a l'air et lisibles de dehors. */
    static void inscriptions(TerrainStrate9 t) {
        // Batisses dans un carre de 900 blocs autour du quai.
        List<TerrainStrate9.Bat> tous = t.bats(t.qx - 900, t.qz - 900, t.qx + 900, t.qz + 900);
        // At most 8 buildings are inspected, and the final check needs at least 4 of them.
        int vues = 0, bonnes = 0;
        List<String> echecs = new ArrayList<>();
        for (TerrainStrate9.Bat b : tous) {
            // Only engraved, standing buildings whose texte is negative are checked.
            if (!b.grave || b.texte >= 0 || b.mode != TerrainStrate9.Mode.DEBOUT || vues >= 8) continue;
            vues++;
            // Position de chacun des cinq mots.
            int[][] pos = new int[5][];
            // Recherche dans l'emprise de la batisse, de y-1 a y+5.
            int r = b.emprise(), x0 = (int) Math.floor(b.ox), z0 = (int) Math.floor(b.oz), y0 = (int) Math.floor(b.oy);
            String raison = null;
            for (int x = x0 - r; x <= x0 + r && raison == null; x++)
              for (int z = z0 - r; z <= z0 + r && raison == null; z++)
                for (int y = y0 - 1; y <= y0 + 5; y++) {
                    BlockState e = t.bloc(x, y, z);
                    for (int i = 0; i < 5; i++) if (e.is(Strate9.GRAVES.get(i).get())) {
                        if (pos[i] != null) raison = "mot " + i + " en double";
                        pos[i] = new int[]{x, y, z};
                    }
                }
            if (raison == null) for (int i = 0; i < 5 && raison == null; i++) if (pos[i] == null) raison = "mot " + i + " absent";
            // Les mots doivent etre alignes, et la face gravee doit donner sur l'air.
            if (raison == null) {
                // The step from word 0 to word 1 must be one horizontal block, e.g. (1, 0), and
                // every later word must repeat it at the same height.
                int sx = pos[1][0] - pos[0][0], sz = pos[1][2] - pos[0][2];
                for (int i = 1; i < 5 && raison == null; i++)
                    if (pos[i][1] != pos[0][1] || pos[i][0] - pos[i - 1][0] != sx
                            || pos[i][2] - pos[i - 1][2] != sz || Math.abs(sx) + Math.abs(sz) != 1)
                        raison = "pas en ligne horizontale";
                // Cote libre sur deux blocs de haut devant chaque mot, avec un sol en dessous.
                int[][] normales = {{-sz, sx}, {sz, -sx}}; // perpendiculaires unitaires
                boolean trouve = false;
                for (int[] d : normales) {
                    boolean ok = true;
                    for (int i = 0; i < 5 && ok; i++) {
                        int x = pos[i][0] + d[0], y = pos[i][1], z = pos[i][2] + d[1];
                        // Open at the word's height and the block below, with a solid floor two
                        // blocks down. A player standing there has eyes level with the word.
                        ok = !plein(t.bloc(x, y, z)) && !plein(t.bloc(x, y - 1, z)) && plein(t.bloc(x, y - 2, z));
                    }
                    if (!ok) continue;
                    trouve = true;
                    // Lisible de dehors seulement si d == (-sz, sx).
                    if (sx != d[1] || sz != -d[0]) raison = "lue a l'envers vue de dehors";
                    break;
                }
                if (!trouve && raison == null) raison = "face gravee pas a l'air a hauteur d'yeux";
            }
            if (raison == null) bonnes++;
            else if (echecs.size() < 3) echecs.add(String.format(Locale.ROOT, "%s (%.0f %.0f %.0f %s)", raison, b.ox, b.oy, b.oz, b.sorte));
        }
        CommandesAtelier.verif(vues >= 4 && bonnes == vues,
                "inscription t154 : " + bonnes + "/" + vues
                + " batisses gravees lisibles de dehors, a hauteur d'yeux, face a l'air " + echecs);
    }

    /** Le quai du bas : sous la brume doree, un palier autour du puits, le puits libre
     *  au-dessus, aucun escalier en dessous et le nuage au-dessus. */
    static void quai(TerrainStrate9 t) {
        // The landing must lie below the golden mist, which starts at 204, and above 180.
        int y0 = 196;
        CommandesAtelier.verif(Quai9.yBas() == y0 && y0 < 204 && y0 > 180,
                "quai du bas sous la brume doree : y " + Quai9.yBas());
        int palier = 0;
        // 32 points on a circle of radius 8, every PI/16 (11.25 degrees), one block below the
        // landing. At least 24 of them (75 %) must be solid.
        for (int i = 0; i < 32; i++) {
            double a = i * Math.PI / 16;
            if (plein(t.bloc(t.qx + (int) Math.round(8 * Math.cos(a)), y0 - 1,
                    t.qz + (int) Math.round(8 * Math.sin(a))))) palier++;
        }
        boolean libre = true;
        // The shaft is checked from the landing up to the ceiling, at the centre and its four
        // diagonal neighbours. The veil may be there even if solid.
        for (int y = y0; y < t.plafond(t.qx, t.qz); y++)
            for (int[] d : new int[][]{{0, 0}, {1, 1}, {-1, -1}, {1, -1}, {-1, 1}}) {
                // Le voile ne bouche pas le puits.
                BlockState c = t.bloc(t.qx + d[0], y, t.qz + d[1]);
                libre &= !plein(c) || c.is(Strate9.VOILE.get());
            }
        CommandesAtelier.verif(palier >= 24 && libre,
                "quai du bas : palier " + palier + "/32, puits libre au-dessus " + libre);
        // Aucun bloc d'escalier sous le quai.
        int marches = 0;
        // From y 40 to y0 - 3, within a 15 x 15 square around the shaft, no block may belong to
        // the landing's stairs.
        for (int y = 40; y < y0 - 2; y++)
            for (int dx = -7; dx <= 7; dx++)
                for (int dz = -7; dz <= 7; dz++)
                    if (t.quai(t.qx + dx, y, t.qz + dz) != null) marches++;
        CommandesAtelier.verif(marches == 0, "quai du bas sans escalier : " + marches + " blocs d'escalier");
        int brume = 0;
        // 204..210 inclusive is 7 blocks, all mist, and the mist must have no collision so the
        // shaft stays passable.
        for (int y = 204; y <= 210; y++) if (t.bloc(t.qx, y, t.qz).is(Strate9.BRUME.get())) brume++;
        CommandesAtelier.verif(brume == 7 && !plein(Strate9.BRUME.get().defaultBlockState()),
                "nuage au-dessus du quai, puits compris : " + brume + "/7");
    }

}
