/*
 * Runs the t276 workshop checks for the fulgurophide, each reporting a pass or a fail through
 * CommandesAtelier.verif with a formatted message. lancer calls corps, nage, contenu and monde in
 * that order, so an exception in one group skips the groups after it. corps and nage drive a
 * CorpsFulgurophide purely in memory. contenu reads bundled JSON and PNG resources and queries the
 * server's recipe and advancement registries. monde spawns creatures and places blocks in the S13
 * level and records every change in lists that its finally block undoes. Static counters on
 * Fulgurophide are read before each action and compared after it, so the checks hold whatever
 * totals earlier runs left in them.
 */
package com.fentetia.hole.atelier;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.faune.s13.CorpsFulgurophide;
import com.fentetia.hole.faune.s13.FauneS13;
import com.fentetia.hole.faune.s13.Fulgurophide;
import com.fentetia.hole.faune.s13.FulgurophidesS13;
import com.fentetia.hole.faune.s13.GlandeFulgurante;
import com.fentetia.hole.implant.Implants;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate13.FoudreS13;
import com.fentetia.hole.strate13.Orage;
import com.fentetia.hole.strate13.TerrainStrate13;
import com.fentetia.hole.succes.Succes;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/**
 * Tests d'atelier t276 du fulgurophide : le corps et ses vertèbres, la nage, le contenu
 * (modèles, clés de langue, textures, recettes, progrès), puis les essais en S13 : apparition
 * sous la pluie, peau, charge, arc en chaîne, pieu paratonnerre, plongée, court-circuit,
 * glande fulgurante et butin.
 */
final class TestsT276 {
    /**
     * Private constructor; every entry point is static.
     */
    private TestsT276() {}

    /**
     * Runs the two purely geometric groups first, then the two that need the server's registries
     * and its S13 level.
     */
    static void lancer(MinecraftServer s) {
        try {
            corps();
            nage();
            contenu(s);
            monde(s);
        } catch (RuntimeException e) {
            // Logs the stack trace, then records a failing check so the exception also shows up
            // among the results.
            HoleMod.LOGGER.error("t276", e);
            CommandesAtelier.verif(false, "t276 : exception " + e);
        }
    }

    /** Plus courte et plus longue distance entre les points voisins du corps. */
    static double[] espacements(CorpsFulgurophide c) {
        // mn starts at 9.0 and mx at 0.0, so the first real gap replaces both; the result is
        // {smallest gap, largest gap}.
        double mn = 9.0;
        double mx = 0.0;

        // The loop is fixed at indices 1 to 15 and reads p[0] to p[15], so p must hold at least 16
        // points; only those are measured.
        for (int i = 1; i < 16; i++) {
            double d = c.p[i].distanceTo(c.p[i - 1]);
            mn = Math.min(mn, d);
            mx = Math.max(mx, d);
        }
        return new double[]{mn, mx};
    }

    /** Écart maximal entre un point du corps et la trace de la tête. */
    static double horsTrace(CorpsFulgurophide c) {
        // Keeps the worst surTrace value over every point of p, so the result is 0 only if every
        // point gives 0.
        double m = 0.0;

        for (Vec3 q : c.p) m = Math.max(m, c.surTrace(q));
        return m;
    }

    /** Vertèbres en ligne droite, en cercle, en zigzag (elles suivent les virages),
     *  immobiles, téléportation du serpent, et pose figée en S. */
    static void corps() {
        // E is the expected gap between neighbouring points; 15 gaps put the last point 15 × 0.42
        // = 6.3 blocks from the head.
        double E = 0.42;

        // La tête glisse sur l'axe des x : tous les points doivent suivre sur la
        // même ligne, espacés au même intervalle.
        CorpsFulgurophide c = new CorpsFulgurophide();
        Vec3 t = new Vec3(0.5, 70.0, 0.5);
        // The second argument points from the head toward the tail. With (-1, 0, 0) the body
        // trails toward -x, and the final check traces this as p[15].x = t.x − 6.3.
        c.remettre(t, new Vec3(-1.0, 0.0, 0.0));
        double ecart = 0.0;
        double horsLigne = 0.0;

        // 60 steps of 0.3 move the head 18 blocks; after each step the worst spacing error and the
        // worst distance off the line are kept.
        for (int k = 0; k < 60; k++) {
            t = t.add(0.3, 0.0, 0.0);
            c.maj(t, new Vec3(-1.0, 0.0, 0.0));
            double[] e = espacements(c);
            ecart = Math.max(ecart, Math.max(Math.abs(e[0] - E), Math.abs(e[1] - E)));

            // The distance off the line is |y − 70| + |z − 0.5|, and both terms are zero only on
            // the line the head follows.
            for (Vec3 q : c.p) horsLigne = Math.max(horsLigne, Math.abs(q.y - 70.0) + Math.abs(q.z - 0.5));
        }

        // The exact equality p[0].equals(t) requires maj to put the first point on the head
        // position unchanged.
        CommandesAtelier.verif(ecart < 1.0E-9 && horsLigne < 1.0E-9 && c.p[0].equals(t)
                        && Math.abs(c.p[15].x - (t.x - 15.0 * E)) < 1.0E-9,
                String.format(Locale.ROOT, "t276 corps en ligne droite (60 tics a 0,3 bloc/tic) : %d points a %.2f bloc exactement (ecart %.1e), tous sur la ligne (%.1e), queue a %.2f bloc derriere la tete",
                        16, E, ecart, horsLigne,
                        t.x - c.p[15].x));

        // En cercle : l'espacement reste borné, le corps ne se plie pas, reste sur le
        // cercle et sur la trace de la tête.
        CorpsFulgurophide cercle = new CorpsFulgurophide();
        double R = 3.0;
        // w = 0.3 / 3 = 0.1 rad per tick, so the head covers R·w = 0.3 block per tick, the same
        // speed as the straight run.
        double w = 0.3 / R;
        Vec3 ctr = new Vec3(0.5, 70.0, 0.5);
        // At angle 0 the head sits at (R, 0) from the centre. The tail direction (0, 0, -1) is the
        // reverse of the direction of travel (0, 0, 1), matching what every later step passes.
        cercle.remettre(ctr.add(R, 0.0, 0.0), new Vec3(0.0, 0.0, -1.0));
        double mn = 9.0;
        double mx = 0.0;
        double pli = 0.0;
        double ray = 0.0;
        double hors = 0.0;

        for (int k = 1; k <= 200; k++) {
            double a = k * w;
            // At angle a the head is at (cos a, sin a)·R, and the vector (sin a, 0, −cos a) is the
            // reverse of its tangent of travel, so it points back toward the tail.
            cercle.maj(ctr.add(Math.cos(a) * R, 0.0, Math.sin(a) * R), new Vec3(Math.sin(a), 0.0, -Math.cos(a)));

            // After 60 ticks the head has gone 18 blocks (6 rad), nearly three body lengths of
            // 6.3, so the straight pose from remettre has been drawn onto the circle. Only the
            // later 140 ticks, up to 20 rad in total, feed the extremes.
            if (k > 60) {
                double[] e = espacements(cercle);
                mn = Math.min(mn, e[0]);
                mx = Math.max(mx, e[1]);
                pli = Math.max(pli, cercle.pliMax());
                hors = Math.max(hors, horsTrace(cercle));

                // The radial error is the distance of each point from the centre minus R, in
                // absolute value.
                for (Vec3 q : cercle.p) ray = Math.max(ray, Math.abs(q.distanceTo(ctr) - R));
            }
        }

        // The minimum gap may fall up to 0.5 % below E, about 0.4179, but the maximum may not
        // exceed E beyond rounding.
        CommandesAtelier.verif(mn > E * 0.995 && mx <= E + 1.0E-9 && pli < 0.2 && ray < 0.01 && hors < 1.0E-9,
                String.format(Locale.ROOT, "t276 corps en cercle (rayon %.0f) : espacement %.4f..%.4f (%.2f), pli max %.1f deg, ecart au cercle %.4f, sur la trace %.1e",
                        R, mn, mx, E, Math.toDegrees(pli), ray, hors));

        // En zigzag : chaque point doit rester sur la trace de la tête, sans couper les virages.
        CorpsFulgurophide zigzag = new CorpsFulgurophide();
        Vec3 tete = new Vec3(0.5, 70.0, 0.5);
        zigzag.remettre(tete, new Vec3(-1.0, 0.0, 0.0));
        horsLigne = 0.0;
        double mxZig = 0.0;
        Vec3 v = new Vec3(0.3, 0.0, 0.0);

        for (int k = 0; k < 300; k++) {
            // The heading angle swings by ±1.2 rad with period 2π / 0.11, about 57 ticks. Its
            // horizontal speed stays 0.3, and a slow vertical part of up to 0.08 block per tick is
            // added.
            double a = Math.sin(k * 0.11) * 1.2;
            v = new Vec3(Math.cos(a) * 0.3, 0.08 * Math.sin(k * 0.05), Math.sin(a) * 0.3);
            tete = tete.add(v);
            // The tail direction is the reverse of the step just taken, as in the circle run.
            zigzag.maj(tete, v.reverse());
            horsLigne = Math.max(horsLigne, horsTrace(zigzag));
            mxZig = Math.max(mxZig, espacements(zigzag)[1]);
        }

        // 6.299999999 is the body length 15 × 0.42 = 6.3 less a rounding tolerance, so the trace
        // has to be at least as long as the body.
        CommandesAtelier.verif(horsLigne < 1.0E-9 && mxZig <= E + 1.0E-9 && zigzag.longueurTrace() >= 6.299999999,
                String.format(Locale.ROOT, "t276 corps en zigzag (300 tics) : chaque point du corps sur la trace de la tete (ecart max %.1e : il ne coupe jamais un virage), espacement au plus %.4f, trace %.2f bloc",
                        horsLigne, mxZig, zigzag.longueurTrace()));

        // Immobile : le corps ne s'affaisse pas.
        Vec3[] avant = zigzag.p.clone();
        // The clone copies only the array, but Vec3 is immutable, so the copy is a real snapshot
        // of the 16 positions.
        double bouge = 0.0;

        // 40 updates with the head position and tail direction unchanged; the check needs every
        // point to move less than 1e-12.
        for (int k = 0; k < 40; k++) zigzag.maj(tete, v.reverse());

        for (int i = 0; i < 16; i++) bouge = Math.max(bouge, avant[i].distanceTo(zigzag.p[i]));

        // Téléporté loin : il se remet en ligne droite derrière la tête, sans s'étirer.
        int remisesAvant = zigzag.remises;
        // A 20-block jump must trigger exactly one reset, counted by remises read just before it.
        // The tail direction (0, 0, -1) then gives the traced expectation p[15].z = loin.z − 6.3,
        // with all gaps exactly E.
        Vec3 loin = tete.add(20.0, 0.0, 0.0);
        zigzag.maj(loin, new Vec3(0.0, 0.0, -1.0));
        double[] e = espacements(zigzag);
        CommandesAtelier.verif(bouge < 1.0E-12 && zigzag.remises == remisesAvant + 1 && Math.abs(e[0] - E) < 1.0E-9
                        && Math.abs(e[1] - E) < 1.0E-9 && Math.abs(zigzag.p[15].z
                        - (loin.z - 15.0 * E)) < 1.0E-9,
                String.format(Locale.ROOT, "t276 corps immobile 40 tics (bouge %.1e : ne s'affaisse pas) ; teleporte a 20 blocs : remis droit derriere la tete (%s)",
                        bouge, zigzag.remises == remisesAvant + 1));

        // La pose figée ondule de côté, mais l'espacement reste tenu.
        CorpsFulgurophide onde = new CorpsFulgurophide();
        // The check needs a point more than 0.5 block sideways of x = 0.5, gaps in (0.9 × E, E],
        // that is (0.378, 0.42], and every point on the trace.
        onde.onduler(new Vec3(0.5, 70.0, 0.5), new Vec3(0.0, 0.0, -1.0), 0.7, 0.3);
        double[] eOnde = espacements(onde);
        double lat = 0.0;

        for (Vec3 q : onde.p) lat = Math.max(lat, Math.abs(q.x - 0.5));

        CommandesAtelier.verif(eOnde[1] <= E + 1.0E-9 && eOnde[0] > E * 0.9 && lat > 0.5 && horsTrace(onde) < 1.0E-9,
                String.format(Locale.ROOT, "t276 pose figee en S : espacement %.3f..%.3f, ondulation %.2f bloc de cote",
                        eOnde[0], eOnde[1], lat));
    }

    /** La nage pilotée vers des buts tirés au hasard : vitesse, virage, espacement et trace du corps. */
    static void nage() {
        CorpsFulgurophide c = new CorpsFulgurophide();
        // The fixed seed makes the sequence of goals, and so the whole run, repeatable.
        Random r = new Random(2761L);
        Vec3 pos = new Vec3(0.5, 80.0, 0.5);
        // The run starts at rest with the goal on the current position. At k = 0 both the goal
        // test and k % 120 == 0 hold, so a first goal is drawn at once.
        Vec3 v = Vec3.ZERO;
        Vec3 but = pos;
        c.remettre(pos, new Vec3(-1.0, 0.0, 0.0));
        double vmax = 0.0;
        double dvmax = 0.0;
        double pli = 0.0;
        double mn = 9.0;
        double mx = 0.0;
        double hors = 0.0;
        int buts = 0;

        for (int k = 0; k < 800; k++) {
            // But atteint ou périmé : on en tire un autre.
            if (but.distanceTo(pos) < 1.5 || k % 120 == 0) {
                // A new goal is drawn when the current one is within 1.5 blocks or every 120
                // ticks. It is offset by up to ±12 blocks horizontally and ±3 vertically from the
                // current position.
                but = pos.add((r.nextDouble() - 0.5) * 24.0, (r.nextDouble() - 0.5) * 6.0,
                        (r.nextDouble() - 0.5) * 24.0);
                buts++;
            }

            // Un pas de nage du mob vers le but.
            Vec3 nv = Fulgurophide.nager(v, pos, but, 0.32, 0.045);
            // nager gets the previous velocity, the position, the goal, 0.32 and 0.045. The
            // largest step-to-step velocity change is tracked against dvb, and the largest speed
            // against 0.32.
            dvmax = Math.max(dvmax, nv.subtract(v).length());
            v = nv;
            vmax = Math.max(vmax, v.length());
            // The position advances by the new velocity, and the body follows with the reversed
            // velocity as its tail direction.
            pos = pos.add(v);
            c.maj(pos, v.reverse());

            // Only steps after the 41st feed the spacing, bend and trace extremes, so the start
            // from rest in the straight pose left by remettre does not count.
            if (k > 40) {
                double[] e = espacements(c);
                mn = Math.min(mn, e[0]);
                mx = Math.max(mx, e[1]);
                pli = Math.max(pli, c.pliMax());
                hors = Math.max(hors, horsTrace(c));
            }
        }

        // The bound that the per-step velocity change is checked against, used with a 1e-9
        // tolerance.
        double dvb = 0.12376923076923077;
        // mn > 0.4074 allows gaps at most 3 % below 0.42 (0.42 × 0.97 = 0.4074). The check also
        // needs remises to be exactly 1 after the run.
        CommandesAtelier.verif(vmax <= 0.32 + 1.0E-9 && dvmax <= dvb + 1.0E-9 && mx <= 0.420000001
                        && mn > 0.4074 && pli < 0.45 && hors < 1.0E-9 && c.remises == 1,
                String.format(Locale.ROOT, "t276 nage pilotee (800 tics, %d buts) : vitesse max %.3f (%.2f), virage max %.3f/tic (%.3f), espacement %.3f..%.3f, pli max %.0f deg, sur la trace %.1e, aucune remise a zero",
                        buts, vmax, 0.32, dvmax, dvb, mn, mx, Math.toDegrees(pli), hors));
    }

    /**
     * Returns null when the classpath resource is missing or when reading or parsing fails. This
     * includes a top level that is not a JSON object, since getAsJsonObject then throws inside the
     * try. Callers count a null as missing. The stream is closed by try-with-resources.
     */
    private static JsonObject lire(String chemin) {
        try (InputStream in = TestsT276.class.getResourceAsStream(chemin)) {
            return in == null ? null
                    : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    /** Le contenu : modèles, clés de langue, textures, recettes, progrès, nourriture, glande. */
    static void contenu(MinecraftServer s) {
        // Each of these six item ids needs an item model and a key in both language files.
        String[] objets = {"hole_fulgurophide_spawn_egg", "hole_vertebre_fulgurophide",
                "hole_glande_fulgurante", "hole_filet_fulgurophide", "hole_filet_fulgurophide_grille",
                "hole_implant_fulgurophide"};
        // If either language file fails to load, no key is counted and the key check fails as a
        // whole.
        JsonObject fr = lire("/assets/fentetia_hole/lang/fr_fr.json");
        JsonObject en = lire("/assets/fentetia_hole/lang/en_us.json");
        int modeles = 0;
        int cles = 0;
        int tex = 0;

        for (String o : objets) {
            // For example "hole_glande_fulgurante" is looked up at
            // /assets/fentetia_hole/models/item/hole_glande_fulgurante.json, with the key
            // item.fentetia_hole.hole_glande_fulgurante.
            modeles += lire("/assets/fentetia_hole/models/item/" + o + ".json") != null ? 1 : 0;
            String c = "item.fentetia_hole." + o;
            cles += fr != null && en != null && fr.has(c) && en.has(c) ? 1 : 0;
        }

        // L'entité, l'implant, l'info-bulle de la glande et les progrès, en deux langues.
        List<String> autres = new ArrayList<>(List.of(
                "entity.fentetia_hole.hole_fulgurophide",
                "item.fentetia_hole.hole_implant_fulgurophide.lore",
                "tooltip.fentetia_hole.glande_fulgurante"));
        // Each of these six names adds a title and a description key. With the three fixed keys,
        // that makes 15 further keys and 21 in total with the item keys.
        String[] progresNoms = {"fulgurophide_tue", "fulgurophide_asseche", "fulgurophide_court_circuit",
                "fulgurophide_devie", "glande_fulgurante", "vertebre_fulgurophide"};

        for (String p : progresNoms) {
            autres.add("advancements.fentetia_hole.s13." + p + ".title");
            autres.add("advancements.fentetia_hole.s13." + p + ".description");
        }

        for (String c : autres) cles += fr != null && en != null && fr.has(c) && en.has(c) ? 1 : 0;

        // Each path is checked only for existence under /assets/fentetia_hole/textures/ with a
        // .png suffix.
        String[] ts = {"entity/hole/fulgurophide", "item/hole/vertebre_fulgurophide",
                "item/hole/glande_fulgurante", "item/hole/filet_fulgurophide",
                "item/hole/filet_fulgurophide_grille", "item/hole_implant_fulgurophide"};

        for (String t : ts) {
            tex += TestsT276.class.getResource("/assets/fentetia_hole/textures/" + t + ".png") != null ? 1 : 0;
        }

        String[] rs = {"poudre_vertebre", "chaine_vertebres", "filet_fulgurophide_grille",
                "filet_fulgurophide_grille_fumoir", "filet_fulgurophide_grille_feu", "../implant_fulgurophide"};
        int recettes = 0;
        int livre = 0;

        for (String r : rs) {
            // A "../" prefix maps to "hole/" plus the rest, and every other name goes under
            // "hole/s13/". So "../implant_fulgurophide" becomes hole/implant_fulgurophide and
            // "poudre_vertebre" becomes hole/s13/poudre_vertebre. The unlocking advancement uses
            // the same path prefixed by "recipes/".
            String q = r.startsWith("../") ? "hole/" + r.substring(3) : "hole/s13/" + r;
            recettes += s.getRecipeManager().byKey(HoleMod.id(q)).isPresent() ? 1 : 0;
            // Chaque recette a son progrès de déblocage.
            livre += s.getAdvancements().get(HoleMod.id("recipes/" + q)) != null ? 1 : 0;
        }

        int progres = 0;

        // Advancements are looked up as hole/s13/<name> using the same six names as the language
        // keys.
        for (String p : progresNoms) progres += s.getAdvancements().get(HoleMod.id("hole/s13/" + p)) != null ? 1 : 0;

        int connus = 0;

        // Five event names must be known to Succes.CONNUS; the final check hard-codes 5.
        for (String ev : new String[]{"s13_fulgurophide_devie", "s13_fulgurophide_court_circuit",
                "s13_fulgurophide_asseche", "s13_glande_fulgurante", "s13_fulgurophide_tue"}) {
            connus += Succes.CONNUS.contains(ev) ? 1 : 0;
        }

        // L'implant est enregistré, et les filets se mangent.
        boolean implant = Implants.OBJETS.containsKey("fentetia_hole:hole_fulgurophide");
        // The food component comes from the item's default components and is null when the item is
        // not food.
        FoodProperties cru = FauneS13.FILET_FULGUROPHIDE.get().components().get(DataComponents.FOOD);
        FoodProperties cuit = FauneS13.FILET_FULGUROPHIDE_GRILLE.get().components().get(DataComponents.FOOD);
        // Raw fillet must give 3 nutrition and grilled 7. Only the first effect of the grilled
        // fillet is compared with movement speed.
        boolean nourriture = cru != null && cuit != null && cru.nutrition() == 3 && cuit.nutrition() == 7
                && !cuit.effects().isEmpty()
                && cuit.effects().get(0).effect().getEffect().equals(MobEffects.MOVEMENT_SPEED);
        Optional<RecipeHolder<?>> pv = s.getRecipeManager().byKey(HoleMod.id("hole/s13/poudre_vertebre"));
        // The recipe result is resolved against the server's registry access and must be 3 bone
        // meal.
        boolean poudre = pv.isPresent() && pv.get().value().getResultItem(s.registryAccess()).is(Items.BONE_MEAL)
                && pv.get().value().getResultItem(s.registryAccess()).getCount() == 3;
        Optional<RecipeHolder<?>> cv = s.getRecipeManager().byKey(HoleMod.id("hole/s13/chaine_vertebres"));
        boolean chaine = cv.isPresent() && cv.get().value().getResultItem(s.registryAccess()).is(Items.CHAIN);
        // La glande a 12 usages.
        boolean glande = new ItemStack(FauneS13.GLANDE_FULGURANTE.get()).getMaxDamage() == 12;
        // The glande check reads the max damage of a fresh stack, which must be 12. Every count
        // must equal the length of its list, and the fulgurophide type must be a MONSTER.
        CommandesAtelier.verif(modeles == objets.length && cles == objets.length + autres.size() && tex == ts.length
                        && recettes == rs.length && livre == rs.length && progres == progresNoms.length && connus == 5
                        && implant && nourriture && poudre && chaine && glande
                        && FauneS13.FULGUROPHIDE.get().getCategory() == MobCategory.MONSTER,
                "t276 contenu fulgurophide : " + modeles + "/" + objets.length + " modeles, " + cles + "/"
                        + (objets.length + autres.size()) + " cles fr/en, " + tex + "/" + ts.length + " textures, "
                        + recettes + "/" + rs.length + " recettes (vertebre -> 3 poudre d'os " + poudre
                        + ", vertebres + pepite -> chaines " + chaine + ", filet four/fumoir/feu, implant) + "
                        + livre + " progres de recette, " + progres + "/" + progresNoms.length + " progres, "
                        + connus + "/5 evenements connus, implant " + implant
                        + ", filet 3 / grille 7 + vitesse " + nourriture + ", glande 12 usages " + glande
                        + " ; oeuf, monstre");
    }

    /** Pose un fulgurophide persistant, orienté selon le lacet. */
    static Fulgurophide ful(ServerLevel n, Vec3 p, float lacet, List<Entity> crees) {
        // crees is handed on to TestsT270.poser, and monde's finally block discards any entity
        // left in that list.
        Fulgurophide f = TestsT270.poser(n, FauneS13.FULGUROPHIDE.get(), p, crees);
        // Marking the creature persistent keeps it from despawning during the checks. The yaw is
        // copied to the body and head rotations so all three agree; -90 faces +x.
        f.setPersistenceRequired();
        f.setYRot(lacet);
        f.yBodyRot = lacet;
        f.yHeadRot = lacet;
        return f;
    }

    /**
     * Appends the position and its current state before overwriting it, so remis and anciens stay
     * index-aligned. Flag 3 both updates neighbours and sends the change to clients.
     */
    static void mettre(ServerLevel n, BlockPos q, BlockState b, List<BlockPos> remis, List<BlockState> anciens) {
        remis.add(q);
        anciens.add(n.getBlockState(q));
        n.setBlock(q, b, 3);
    }

    /** Les êtres vivants à 14 blocs autour d'une créature. */
    static List<LivingEntity> autour(ServerLevel n, LivingEntity c) {
        // The box is inflated by 14 blocks on every side, and the result includes the creature
        // itself.
        return n.getEntitiesOfClass(LivingEntity.class, c.getBoundingBox().inflate(14.0));
    }

    /** Les essais en S13 : apparition, peau, charge, arc en chaîne, pieu paratonnerre,
     *  plongée, court-circuit, glande fulgurante et butin. */
    static void monde(MinecraftServer s) {
        // If the S13 level or its terrain is missing, a single failing check is recorded and
        // nothing is changed.
        ServerLevel n = Strates.strate13(s);
        TerrainStrate13 t = TerrainStrate13.actuel();

        if (n == null || t == null) {
            CommandesAtelier.verif(false, "t276 : S13 absente");
            return;
        }

        Orage o = t.orage;
        // The flag is raised for the whole run and lowered again in finally.
        FoudreS13.suspendu = true;
        // forces collects the keys of chunks forced during the search; finally decodes each one
        // and unforces it.
        Set<Long> forces = new HashSet<>();
        List<Entity> crees = new ArrayList<>();
        List<BlockPos> remis = new ArrayList<>();
        List<BlockState> anciens = new ArrayList<>();
        // A fake player with a fixed profile, set to survival, is used for the gland and for
        // player kills in the loot draws.
        FakePlayer j = FakePlayerFactory.get(n,
                new GameProfile(UUID.fromString("2760a0a0-0000-4000-8000-000000000276"), "[t276]"));
        j.setGameMode(GameType.SURVIVAL);

        try {
            // On tire des colonnes au hasard dans l'orage, hors de l'arrivée et loin du bord,
            // jusqu'à poser un fulgurophide.
            Random r = new Random(276L);
            // A fixed seed makes the column search repeatable.
            Fulgurophide fPose = null;
            Vec3 p = null;
            int essais = 0;
            int places = 0;

            // Up to 8000 draws in a 500 × 500 square centred on (o.cx, o.cz); the loop stops at
            // the first creature placed.
            for (int i = 0; i < 8000 && fPose == null; i++) {
                int x = Mth.floor(o.cx + (r.nextDouble() - 0.5) * 500.0);
                int z = Mth.floor(o.cz + (r.nextDouble() - 0.5) * 500.0);
                Orage.Col c = o.col(x, z);

                // Columns flagged arrivee are skipped, and so are those where r exceeds rb − 30;
                // only the rest count as tries.
                if (c.arrivee || c.r > c.rb - 30) continue;

                essais++;

                for (int dx = -16; dx <= 16; dx += 16) {
                    // Each try forces the chunks at 3 x offsets (−16, 0, 16) and 5 z offsets (−32
                    // to 32 in steps of 16), 15 calls in all.
                    for (int dz = -32; dz <= 32; dz += 16) TestsT266.forcer(n, forces, x + dx, z + dz);
                }

                // Une place en l'air, puis un volume d'air libre autour pour les essais.
                Vec3 q = FulgurophidesS13.place(n, x, z, 0.9);

                // FulgurophidesS13.place can return null, and the column is then dropped.
                if (q == null) continue;

                boolean libre = true;
                BlockPos b0 = BlockPos.containing(q);

                // The free-air test samples every second block from dx −8 to 12 and dz −14 to 14,
                // and every block from dy −1 to 5. That is 11 × 15 × 7 = 1155 probes, and it stops
                // at the first non-air block.
                for (int dx = -8; dx <= 12 && libre; dx += 2) {
                    for (int dz = -14; dz <= 14 && libre; dz += 2) {
                        for (int dy = -1; dy <= 5 && libre; dy++) {
                            libre = n.getBlockState(b0.offset(dx, dy, dz)).isAir();
                        }
                    }
                }

                if (!libre) continue;

                places++;
                // installer may still return null; the loop then goes on with the next column.
                fPose = FulgurophidesS13.installer(n, q, n.getRandom());

                if (fPose != null) {
                    crees.add(fPose);
                    p = q;
                }
            }

            if (fPose == null) {
                CommandesAtelier.verif(false,
                        "t276 apparition : aucun fulgurophide pose (" + essais + " colonnes, " + places + " places)");
                return;
            }

            BlockPos bp = BlockPos.containing(p);

            // The arena must report ready around bp before any entity work is done.
            if (!Chargement.pret(n, bp, -1, 1, -1, 1)) {
                CommandesAtelier.verif(false, "t276 : arene pas chargee (entites)");
                return;
            }

            // Sous un toit : pas de pluie, pas d'apparition.
            BlockPos toit = bp.above(3);
            // A plank three blocks above bp should stop the rain there, and place must refuse the
            // spot. The old state is written back at once so reprise sees rain again; the entry
            // stays in the lists, and finally writes the same state again.
            mettre(n, toit, Blocks.OAK_PLANKS.defaultBlockState(), remis, anciens);
            boolean refus = FulgurophidesS13.place(n, bp.getX(), bp.getZ(), 0.9) == null && !Fulgurophide.pluie(n, bp);
            n.setBlock(toit, anciens.get(anciens.size() - 1), 3);
            // This check repeats the spawn test on the same column once the roof is gone.
            boolean reprise = FulgurophidesS13.place(n, bp.getX(), bp.getZ(), 0.9) != null;

            // Densité : refusé trop près d'un autre, permis à 40 blocs, refusé s'il y en a déjà
            // trois à 40 blocs.
            boolean dens = !FulgurophidesS13.permis(List.of(p), p.add(20.0, 0.0, 0.0))
                    && FulgurophidesS13.permis(List.of(p), p.add(40.0, 0.0, 0.0))
                    && !FulgurophidesS13.permis(
                    List.of(p.add(40.0, 0.0, 0.0), p.add(-40.0, 0.0, 0.0), p.add(0.0, 0.0, 40.0)),
                    p.add(0.0, 0.0, -40.0));

            // Besides the gates above, the creature must float without gravity, have 30 max health
            // and armour 2, and have mouille() at 200. It must also not be removable when the
            // nearest player is 200 blocks away.
            CommandesAtelier.verif(refus && reprise && dens && fPose.isNoGravity()
                            && Fulgurophide.pluie(n, bp) && fPose.getMaxHealth() == 30.0F
                            && fPose.getAttributeValue(Attributes.ARMOR) == 2.0
                            && fPose.mouille() == 200 && !fPose.removeWhenFarAway(200.0),
                    String.format(Locale.ROOT, "t276 apparition S13 : en l'air a %.1f bloc du sol en %s (%d colonnes, %d places), sous la pluie ; refus sous un toit (%s), de nouveau permis (%s), densite %s ; %.0f PV, armure %.0f, peau mouillee, ne disparait pas",
                            p.y - o.col(bp.getX(), bp.getZ()).sol - 1.0, bp.toShortString(), essais, places,
                            refus, reprise, dens, fPose.getMaxHealth(), fPose.getAttributeValue(Attributes.ARMOR)));
            fPose.discard();

            // La peau : à l'abri elle sèche, à sec il perd des PV ; la pluie la remouille.
            Vec3 A = p;
            // A is the spawn spot. Every later creature is placed at a fixed offset from it,
            // inside the free-air volume checked above.
            Fulgurophide fs = ful(n, A.add(0.0, 0.0, -10.0), -90.0F, crees);
            BlockPos bs = BlockPos.containing(fs.position());

            for (int dx = -3; dx <= 3; dx++) {
                // A 7 × 7 stone slab three blocks above fs shelters it, so pluie must be false
                // there.
                for (int dz = -3; dz <= 3; dz++) mettre(n, bs.offset(dx, 3, dz), Blocks.STONE.defaultBlockState(), remis, anciens);
            }

            boolean abri = !Fulgurophide.pluie(n, bs);
            int assechesAvant = Fulgurophide.asseches;
            // Wetness is set to 3, and seche records whether any of the three sheltered
            // humecter(false) steps reports drying.
            fs.mouille(3);
            boolean seche = false;

            for (int k = 0; k < 3; k++) seche |= fs.humecter(false);

            fs.setHealth(30.0F);

            // 21 ticks from full health must cost some health. The asseches counter must rise by
            // exactly one.
            for (int k = 0; k < 21; k++) fs.tick();

            boolean perd = fs.getHealth() < 30.0F && fs.sec()
                    && Fulgurophide.asseches == assechesAvant + 1;
            // One rainy step must make the skin wet again, with mouille() at 2.
            fs.humecter(true);
            boolean remouille = !fs.sec() && fs.mouille() == 2;
            CommandesAtelier.verif(abri && seche && perd && remouille,
                    String.format(Locale.ROOT, "t276 peau : sous un toit, pas de pluie (%s) ; 3 tics a l'abri -> asseche (%s) ; a sec il perd des PV (%.0f -> %.1f) ; un tic de pluie la remouille (%s)",
                            abri, seche, 30.0, fs.getHealth(), remouille));
            fs.discard();

            // La charge : la pluie la monte, un éclair proche la remplit, un éclair trop loin rien.
            Fulgurophide fc = ful(n, A.add(0.0, 0.0, 6.0), -90.0F, crees);
            // fc and fl start at the same point. fl is moved 45 blocks east before the strike,
            // while fc is left 30 blocks from the strike point.
            Fulgurophide fl = ful(n, A.add(0.0, 0.0, 6.0), -90.0F, crees);

            // 120 rainy humecter steps must raise fc's charge to exactly 1.
            for (int k = 0; k < 120; k++) fc.humecter(true);

            boolean pluieCharge = fc.charge() == 1;
            fl.moveTo(A.x + 45.0, A.y, A.z + 6.0, -90.0F, 0.0F);
            // The strike at fc's position minus 30 on x must affect one creature: fc goes to
            // charge 3 and fl stays at 0.
            int ne = Fulgurophide.eclair(List.of(fc, fl), fc.position().add(-30.0, 0.0, 0.0));
            boolean ecl = ne == 1 && fc.charge() == 3 && fl.charge() == 0;
            // Frappé par la foudre, il ne prend aucun dégât, se soigne et se charge.
            fl.setHealth(10.0F);
            // With fl at 10 health, a lightning hit of 8 must be refused (hurt returns false). It
            // must leave fl at 16 health with charge 3.
            boolean foudre = !fl.hurt(n.damageSources().lightningBolt(), 8.0F)
                    && fl.getHealth() == 16.0F
                    && fl.charge() == 3;
            CommandesAtelier.verif(pluieCharge && ecl && foudre,
                    "t276 charge : 120 tics de pluie -> 1 (" + pluieCharge
                            + ") ; eclair a 30 blocs -> " + fc.charge() + " (a fond), a 45 rien ("
                            + ecl + ") ; frappe par la foudre : aucun"
                            + " degat, soigne, charge (" + foudre + ")");
            fl.discard();
            Fulgurophide fa = fc;
            // fc is reused as the arcing creature and moved back to A.
            fa.moveTo(A.x, A.y, A.z, -90.0F, 0.0F);

            // L'arc en chaîne : la proie et sa voisine mouillée sont touchées, celle à l'abri et
            // celle trop loin restent intactes.
            Vec3 Z = A.add(5.0, -0.5, 0.0);
            // The prey stands 5 blocks east of A and half a block lower. The wet neighbour is 3
            // blocks south of it, the sheltered one 3 blocks north, and the far one 9 blocks
            // further east.
            net.minecraft.world.entity.monster.Zombie proie = TestsT270.zombieNu(n, Z, crees);
            net.minecraft.world.entity.monster.Zombie voisine =
                    TestsT270.zombieNu(n, Z.add(0.0, 0.0, 3.0), crees);
            net.minecraft.world.entity.monster.Zombie abriZ =
                    TestsT270.zombieNu(n, Z.add(0.0, 0.0, -3.0), crees);
            net.minecraft.world.entity.monster.Zombie loinZ =
                    TestsT270.zombieNu(n, Z.add(9.0, 0.0, 0.0), crees);

            for (net.minecraft.world.entity.monster.Zombie z : List.of(proie, voisine, abriZ, loinZ)) {
                // AI is turned off so the zombies stay where they were placed.
                z.setNoAi(true);
            }

            BlockPos bz = BlockPos.containing(abriZ.position());
            // Only abriZ gets a stone block three blocks above it, so it is the one kept out of
            // the rain.
            mettre(n, bz.above(3), Blocks.STONE.defaultBlockState(), remis, anciens);
            float pvProie = proie.getHealth();
            float pvVoisine = voisine.getHealth();
            float pvAbri = abriZ.getHealth();
            float pvLoin = loinZ.getHealth();
            // With charge 2 the arc must hit exactly two targets and leave charge 1. The prey must
            // lose at least 4.25 health and the neighbour at least 2.5500002. The sheltered and
            // the far zombie must keep their health.
            fa.charge(2);
            int na = fa.arc(proie, autour(n, proie));
            boolean chaine = na == 2
                    && pvProie - proie.getHealth() >= 4.25F
                    && pvVoisine - voisine.getHealth() >= 2.5500002F
                    && abriZ.getHealth() == pvAbri && loinZ.getHealth() == pvLoin
                    && fa.charge() == 1;
            CommandesAtelier.verif(chaine,
                    String.format(Locale.ROOT, "t276 arc en chaine : %d touches ; proie -%.1f PV, mouillee a 3 blocs -%.1f, a l'abri a 3 blocs intacte (%s), a 9 blocs intacte (%s) ; charge 2 -> %d",
                            na, pvProie - proie.getHealth(), pvVoisine - voisine.getHealth(),
                            abriZ.getHealth() == pvAbri, loinZ.getHealth() == pvLoin,
                            fa.charge()));

            // La cible à l'abri : l'arc rate, la charge reste.
            int ratesAvant = Fulgurophide.rates;
            // The rates and devies counters are static and read before the arcs, so each check
            // looks for exactly one increase.
            int deviesAvant = Fulgurophide.devies;
            // Aiming at the sheltered zombie must hit no one, count a miss, keep charge 1 and
            // leave abriZ unharmed.
            int nr = fa.arc(abriZ, autour(n, abriZ));
            boolean rate = nr == 0 && Fulgurophide.rates == ratesAvant + 1
                    && fa.charge() == 1
                    && abriZ.getHealth() == pvAbri;
            // Un pieu paratonnerre près de la proie dévie l'arc : aucun dégât, la charge part.
            BlockPos pieu = BlockPos.containing(proie.position()).offset(2, 0, 0);
            // The stake is placed 2 blocks east of the prey's block.
            mettre(n, pieu, FauneS13.PIEU.get().defaultBlockState(), remis, anciens);
            // Clearing invulnerableTime means the prey could take damage again right after the
            // first arc. An unchanged health therefore comes from the deflection and not from the
            // post-hit immunity.
            proie.invulnerableTime = 0;
            float pvProieApres = proie.getHealth();
            int nd = fa.arc(proie, autour(n, proie));
            boolean devie = nd == 0 && Fulgurophide.devies == deviesAvant + 1
                    && fa.charge() == 0
                    && proie.getHealth() == pvProieApres;
            // The stake is removed with air right away so it cannot affect the later checks;
            // finally still restores the recorded old state.
            n.setBlock(pieu, Blocks.AIR.defaultBlockState(), 3);
            CommandesAtelier.verif(rate && devie, "t276 contre l'arc : proie a l'abri -> rate, la charge reste ("
                    + rate + ") ; pieu paratonnerre a 2 blocs de la proie -> arc devie, aucun degat, la charge"
                    + " part (" + devie + ")");
            for (net.minecraft.world.entity.monster.Zombie z : List.of(proie, voisine, abriZ, loinZ)) z.discard();
            fa.discard();

            // L'arc par l'IA : une proie mouillée à portée le fait crépiter, puis décharger.
            Fulgurophide fi = ful(n, A.add(0.0, 0.0, 8.0), -90.0F, crees);
            // The AI run uses a charged creature 8 blocks south of A, with a frozen wet zombie 6
            // blocks east and half a block lower as its target.
            net.minecraft.world.entity.monster.Zombie zi =
                    TestsT270.zombieNu(n, fi.position().add(6.0, -0.5, 0.0), crees);
            zi.setNoAi(true);
            fi.charge(1);
            fi.setTarget(zi);
            float pi = zi.getHealth();
            int arcsAvant = Fulgurophide.arcs;
            int tc = 0;
            int tcr = -1;
            boolean crep = false;

            // Ticks until the arcs counter moves, for at most 40 ticks. tcr records the first tick
            // at which etat() reports 2, which the message calls the crackle.
            while (tc < 40 && Fulgurophide.arcs == arcsAvant) {
                tc++;
                fi.tick();

                if (fi.etat() == 2 && !crep) {
                    crep = true;
                    tcr = tc;
                }
            }

            // The check needs at least 19 ticks between that first etat 2 and the arc, damage to
            // the prey, and etat 3 at the end.
            boolean ia = crep && Fulgurophide.arcs == arcsAvant + 1 && tc - tcr >= 19
                    && zi.getHealth() < pi && fi.etat() == 3;
            CommandesAtelier.verif(ia, String.format(Locale.ROOT, "t276 arc (IA) : charge, proie mouillee a 6 blocs -> crepite au tic %d, arc %d tics plus tard (%s), proie -%.1f PV",
                    tcr, tc - tcr, ia, pi - zi.getHealth()));
            zi.discard();
            fi.discard();

            // La plongée : la proie en bas, le fulgurophide recule, plonge, mord, remonte.
            Fulgurophide fp = ful(n, A.add(-4.0, 0.0, -4.0), -90.0F, crees);
            // The prey is 6 blocks east and 0.6 lower. Up to 60 ticks are run until the morsures
            // counter moves, noting whether etat 4 and etat 5 were ever seen.
            net.minecraft.world.entity.monster.Zombie zp =
                    TestsT270.zombieNu(n, fp.position().add(6.0, -0.6, 0.0), crees);
            zp.setNoAi(true);
            fp.setTarget(zp);
            float pp = zp.getHealth();
            int morsuresAvant = Fulgurophide.morsures;
            int tp = 0;
            boolean recul = false;
            boolean plonge = false;

            while (tp < 60 && Fulgurophide.morsures == morsuresAvant) {
                tp++;
                fp.tick();
                recul |= fp.etat() == 4;
                plonge |= fp.etat() == 5;
            }

            // The bite must cost at least 5.1000004 health and leave etat at 6.
            boolean mord = recul && plonge && Fulgurophide.morsures == morsuresAvant + 1
                    && pp - zp.getHealth() >= 5.1000004F && fp.etat() == 6;
            // Après la plongée, il est plus vulnérable.
            double fv = fp.facteur(n.damageSources().generic());
            // facteur on a generic damage source must return exactly 1.5 right after the dive.
            CommandesAtelier.verif(mord && fv == 1.5,
                    String.format(Locale.ROOT, "t276 plongee : recule (%s), plonge (%s), mord en %d tics (-%.1f PV), remonte ; vulnerable x%.1f",
                            recul, plonge, tp, pp - zp.getHealth(), fv));
            zp.discard();
            fp.discard();

            // Une plongée contre un mur de pierre à 4 blocs : il s'assomme.
            Fulgurophide fm = ful(n, A.add(-4.0, 0.0, 4.0), -90.0F, crees);
            // A 5 × 5 stone wall stands 4 blocks east of fm. The dive is started straight at it,
            // and ticking goes on while etat stays 5, for at most 20 ticks.
            BlockPos m0 = BlockPos.containing(fm.position()).offset(4, 0, 0);

            for (int dy = -2; dy <= 2; dy++) {
                for (int dz = -2; dz <= 2; dz++) mettre(n, m0.offset(0, dy, dz), Blocks.STONE.defaultBlockState(), remis, anciens);
            }

            int assommesAvant = Fulgurophide.assommes;
            int tm = 0;
            fm.plonger(new Vec3(1.0, 0.0, 0.0));

            while (tm < 20 && fm.etat() == 5) {
                tm++;
                fm.tick();
            }

            // The dive must end in etat 7, with the assommes counter raised by one.
            boolean assomme = fm.etat() == 7 && Fulgurophide.assommes == assommesAvant + 1;
            CommandesAtelier.verif(assomme, String.format(Locale.ROOT, "t276 plongee dans la roche (a 4 blocs) : assomme en %d tics (%s), x%.1f",
                    tm, assomme, fm.facteur(n.damageSources().generic())));
            fm.discard();

            // Le court-circuit : dans l'eau, la charge part, il est assommé et blessé.
            Fulgurophide fw = ful(n, A.add(0.0, 0.0, -4.0), -90.0F, crees);
            // A water block on fw's own position, with charge 3 and 30 health. One tick must empty
            // the charge, set etat 7, raise courts by one and leave at most 26.8 health.
            fw.charge(3);
            fw.setHealth(30.0F);
            mettre(n, BlockPos.containing(fw.position()), Blocks.WATER.defaultBlockState(), remis, anciens);
            int courtsAvant = Fulgurophide.courts;
            fw.tick();
            // The water is replaced with air right away; finally then restores the original state.
            n.setBlock(BlockPos.containing(fw.position()), Blocks.AIR.defaultBlockState(), 3);
            boolean court = Fulgurophide.courts == courtsAvant + 1 && fw.charge() == 0
                    && fw.etat() == 7
                    && fw.getHealth() <= 26.8F;
            CommandesAtelier.verif(court, String.format(Locale.ROOT, "t276 court-circuit : dans l'eau, plus de charge, assomme, %.0f -> %.1f PV (%s)",
                    30.0, fw.getHealth(), court));
            fw.discard();

            // La glande fulgurante : le joueur décharge un arc sur le zombie visé et sa voisine mouillée.
            j.moveTo(A.x - 6.0, A.y - 1.0, A.z + 12.0, -90.0F, 0.0F);
            // The player stands 6 blocks west of A and one lower, facing +x. zg is 5 blocks
            // straight ahead, and zh is 2.5 blocks to the side of zg.
            j.setYHeadRot(-90.0F);
            net.minecraft.world.entity.monster.Zombie zg =
                    TestsT270.zombieNu(n, new Vec3(A.x - 1.0, A.y - 1.0, A.z + 12.0), crees);
            net.minecraft.world.entity.monster.Zombie zh =
                    TestsT270.zombieNu(n, new Vec3(A.x - 1.0, A.y - 1.0, A.z + 14.5), crees);
            zg.setNoAi(true);
            zh.setNoAi(true);
            float pg = zg.getHealth();
            float ph = zh.getHealth();
            // decharger must hit both zombies: at least 5.1000004 for the aimed one and at least
            // 2.5500002 for the neighbour.
            int ng = GlandeFulgurante.decharger(n, j);
            boolean gl = ng == 2
                    && pg - zg.getHealth() >= 5.1000004F
                    && ph - zh.getHealth() >= 2.5500002F;
            CommandesAtelier.verif(gl, String.format(Locale.ROOT, "t276 glande fulgurante : %d touches, visee -%.1f PV, voisine mouillee -%.1f (%s)",
                    ng, pg - zg.getHealth(), ph - zh.getHealth(), gl));
            zg.discard();
            zh.discard();

            // Le butin, sur la vraie table : filet cru, grillé s'il est en feu ; les vertèbres
            // toujours (1 à 3) ; la glande seulement s'il est chargé et tué par un joueur.
            Fulgurophide bl = ful(n, A.add(2.0, 0.0, 2.0), -90.0F, crees);
            // The loot table is the one the server resolves for the creature's own loot table key.
            net.minecraft.world.level.storage.loot.LootTable table =
                    s.reloadableRegistries().getLootTable(bl.getLootTable());
            int cru = 0;
            int cuit = 0;
            int ve = 0;
            // vMin starts at 99 and vMax at 0, so the first draw sets both.
            int vMin = 99;
            int vMax = 0;
            int gC = 0;
            int gN = 0;
            int gZ = 0;
            int attendus = 0;

            for (int i = 0; i < 400; i++) {
                // Charged on i % 4 of 0 or 1; killed without a player only on i % 8 == 7. The
                // charged cases fall on i % 8 of 0, 1, 4 or 5, never 7, so attendus ends at 200 of
                // the 400 draws.
                boolean ch = i % 4 < 2;
                boolean joueur = i % 8 != 7;
                attendus += (ch && joueur) ? 1 : 0;
                bl.charge(ch ? 2 : 0);
                // Odd draws are on fire, so 200 draws should give a raw fillet and 200 a grilled
                // one.
                bl.setRemainingFireTicks(i % 2 == 0 ? 0 : 100);
                net.minecraft.world.level.storage.loot.LootParams.Builder lb =
                        new net.minecraft.world.level.storage.loot.LootParams.Builder(n)
                                .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.THIS_ENTITY, bl)
                                .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.ORIGIN, bl.position());

                // Player kills carry the damage source, the attacking entity and the last damaging
                // player. The other draws get only a generic damage source.
                if (joueur) {
                    lb.withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.DAMAGE_SOURCE,
                            n.damageSources().playerAttack(j))
                            .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.ATTACKING_ENTITY, j)
                            .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.LAST_DAMAGE_PLAYER, j);
                } else {
                    lb.withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.DAMAGE_SOURCE,
                            n.damageSources().generic());
                }

                int e = 0;

                for (ItemStack stack : table.getRandomItems(lb.create(net.minecraft.world.level.storage.loot.parameters.LootContextParamSets.ENTITY))) {
                    // A raw fillet counts only on even draws and a grilled one only on odd draws,
                    // so a fillet of the wrong kind lowers the total.
                    if (stack.is(FauneS13.FILET_FULGUROPHIDE.get())) cru += i % 2 == 0 ? 1 : 0;
                    else if (stack.is(FauneS13.FILET_FULGUROPHIDE_GRILLE.get())) cuit += i % 2 == 1 ? 1 : 0;
                    else if (stack.is(FauneS13.VERTEBRE_FULGUROPHIDE.get())) e += stack.getCount();
                    else if (stack.is(FauneS13.GLANDE_FULGURANTE.get())) {
                        // Glands are sorted into three counts: no player, player and charged,
                        // player but uncharged. Only the second may be non-zero.
                        if (!joueur) gZ++;
                        else if (ch) gC++;
                        else gN++;
                    }
                }

                // Vertebrae are summed per draw, so vMin and vMax test the count of one kill,
                // which must range over 1 to 3.
                ve += e;
                vMin = Math.min(vMin, e);
                vMax = Math.max(vMax, e);
            }

            // The fire ticks set in the last draw are cleared.
            bl.setRemainingFireTicks(0);
            CommandesAtelier.verif(cru == 200 && cuit == 200 && vMin == 1 && vMax == 3
                            && gC == attendus && gN == 0 && gZ == 0,
                    "t276 butin (400 tirages) : filet cru " + cru + "/200, grille si en feu " + cuit + "/200"
                            + " ; vertebres " + vMin + "-" + vMax + " (" + ve + ")"
                            + " ; glande : chargee et tuee par un joueur " + gC + "/" + attendus
                            + ", pas chargee " + gN + ", sans joueur " + gZ);
        } finally {
            // Runs even when a check returns early or an exception is thrown, so the flag, the
            // player's effects, the entities and the blocks are always put back.
            FoudreS13.suspendu = false;
            j.removeAllEffects();

            // Discards every created entity not already removed.
            for (Entity e : crees) if (!e.isRemoved()) e.discard();

            // Restores in reverse order, so if a position was recorded more than once, the
            // earliest recorded state, the one before the test, is written last.
            for (int k = remis.size() - 1; k >= 0; k--) {
                n.setBlock(remis.get(k), anciens.get(k), 3);
            }

            // Each key holds the chunk x in its high 32 bits and the chunk z in its low 32 bits.
            for (long k : forces) n.setChunkForced((int) (k >> 32), (int) k, false);
        }
    }
}
