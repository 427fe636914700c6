/*
 * Runs in-game checks for the nimbodrac, a flying creature, and for the items, blocks and events
 * around it, reporting each result through CommandesAtelier.verif. lancer calls coeur, vol,
 * contenu and monde in that order. coeur and vol test pure Nimbodrac helpers on fixed inputs and
 * on a simulated block world. contenu looks up resources, language keys, recipes and advancements
 * on the running server. monde spawns real entities in stratum 13 and runs them through combat,
 * storm, item, flight and loot scenarios; its finally block undoes the lightning pause, the nuee
 * screens, the spawned entities and the forced chunks.
 */
package com.fentetia.hole.atelier;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.faune.s13.BatonFoudroyant;
import com.fentetia.hole.faune.s13.Bourrasquin;
import com.fentetia.hole.faune.s13.CerfBlanc;
import com.fentetia.hole.faune.s13.FauneS13;
import com.fentetia.hole.faune.s13.FlecheElectrique;
import com.fentetia.hole.faune.s13.Isolation;
import com.fentetia.hole.faune.s13.Nimbodrac;
import com.fentetia.hole.faune.s13.NimbodracsS13;
import com.fentetia.hole.faune.s13.VoileNuee;
import com.fentetia.hole.implant.Implants;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate13.FoudreS13;
import com.fentetia.hole.strate13.Orage;
import com.fentetia.hole.strate13.TerrainStrate13;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

/**
 * Nimbodrac, tests vivants (t271). Le coeur de plasma : position, ouverture, visee. Le vol : pilote, eviteur, qui ne
 * rentre pas dans les murs. Les orages : gorge de foudre, souffle de plasma, pieu paratonnerre. L'ecran de nuee, la
 * fiole, l'arc electrique, la dispersion de fumee, le butin.
 */
final class TestsT271 {

    /**
     * Only static checks live here, so instances are never made.
     */
    private TestsT271() {}

    static void lancer(MinecraftServer srv) {
        // All four stages share one try, so an exception in an early stage also skips every later
        // stage.
        try {
            coeur();
            vol();
            contenu(srv);
            monde(srv);
        } catch (RuntimeException e) {
            // The log keeps the stack trace, while verif turns the exception into one failed check
            // so the run still reports a result.
            HoleMod.LOGGER.error("t271", e);
            CommandesAtelier.verif(false, "t271 : exception " + e);
        }
    }

    // ---------------- Le coeur : geometrie, ouverture, visee ----------------------------

    static void coeur() {
        // With yaw 90 the heart is expected 0.15 lower in x, 0.32 higher in y and at the same z:
        // from (10.5, 70, -3.5) that gives (10.35, 70.32, -3.5), checked to within 1e-6.
        Vec3 c = new Vec3(10.5, 70, -3.5);
        Vec3 coeur = Nimbodrac.coeur(c, 90);
        boolean situe = Math.abs(coeur.x - (c.x - 0.15)) < 1e-6
                && Math.abs(coeur.y - (c.y + 0.32)) < 1e-6
                && Math.abs(coeur.z - c.z) < 1e-6;
        // Each call varies the state byte, the two counters, the two flags and the last integer.
        // State 5 is also what etat() reports after an arc in monde, and a last argument of 20
        // matches the trouee() value left by a dispersed blow there.
        double ferme = Nimbodrac.ouverture((byte) 0, 0, 15, false, false, 0),
                pouls = Nimbodrac.ouverture((byte) 0, 0, 3, false, false, 0),
                charge = Nimbodrac.ouverture((byte) 2, 25, 0, false, false, 0),
                charge0 = Nimbodrac.ouverture((byte) 2, 2, 15, false, false, 0),
                vide = Nimbodrac.ouverture((byte) 3, 30, 15, false, false, 0),
                etourdi = Nimbodrac.ouverture((byte) 5, 0, 15, false, false, 0),
                fonce = Nimbodrac.ouverture((byte) 4, 5, 3, false, false, 0),
                terre = Nimbodrac.ouverture((byte) 1, 0, 15, true, false, 0),
                gorge = Nimbodrac.ouverture((byte) 1, 0, 15, false, true, 0),
                trouee = Nimbodrac.ouverture((byte) 1, 0, 15, false, false, 20);
        // These are the required bands: exactly 0 when closed, exactly 1 when charged or in state
        // 5, exactly 0.4 for state 3, below 0.2 or 0.1 for the low cases, and at least 0.8, 0.5 or
        // 0.3 for the two flag cases and the trouee case.
        boolean ouv = ferme == 0
                && pouls > 0.3
                && charge == 1
                && charge0 < 0.2
                && Math.abs(vide - 0.4) < 1e-9
                && etourdi == 1
                && fonce < 0.1
                && terre >= 0.8
                && gorge >= 0.5
                && trouee >= 0.3 - 1e-9;
        // At opening 1 the heart radius must be more than twice its radius at opening 0, and the
        // damage multiplier must be exactly 1.5 instead of 1.
        boolean hitbox = Nimbodrac.rayonCoeur(1) > Nimbodrac.rayonCoeur(0) * 2 && Nimbodrac.multiplicateur(1) == 1.5f && Nimbodrac.multiplicateur(0) == 1;
        // Visee : au centre oui, 0,6 bloc au-dessus non, hors de portee non.
        Vec3 vis = coeur.add(3, 0, 0), vers = new Vec3(-1, 0, 0);
        // The hit radius adds 0.12 to the closed-heart radius, and the rays below probe both sides
        // of that edge.
        double rt = Nimbodrac.rayonCoeur(0) + 0.12;
        // The ray starts 3 blocks east of the heart and points west. A reach of 4 passes the
        // centre at distance 3 and a reach of 2 stops short of it. An offset of rt - 0.01 just
        // hits and 0.6 misses. Of the two horizontal segments through the heart, the one 0.1 above
        // crosses the sphere and the one 1 above does not.
        boolean visee = Nimbodrac.rayonTouche(vis, vers, 4.0, coeur, rt)
                && !Nimbodrac.rayonTouche(vis.add(0, 0.6, 0), vers, 4.0, coeur, rt)
                && Nimbodrac.rayonTouche(vis.add(0, rt - 0.01, 0), vers, 4.0, coeur, rt)
                && !Nimbodrac.rayonTouche(vis, vers, 2.0, coeur, rt)
                && Nimbodrac.segmentTouche(coeur.add(-1, 0.1, 0), coeur.add(1, 0.1, 0), coeur, rt)
                && !Nimbodrac.segmentTouche(coeur.add(-1, 1, 0), coeur.add(1, 1, 0), coeur, rt);
        // The 0.15 and 0.32 in the message are the expected offsets written as constants; the
        // message does not print the measured heart position.
        CommandesAtelier.verif(
                situe && ouv && hitbox && visee,
                String.format(
                        Locale.ROOT,
                        "t271 coeur de plasma : au milieu de la poitrine (%.2f devant, %.2f haut) ; ouverture ferme %.2f, pouls %.2f, charge %.2f -> %.2f, vidange %.2f, etourdi %.2f, en pique %.2f, a la terre %.2f, gorge %.2f, trouee %.2f ; rayon %.2f -> %.2f, degats x1 -> x1,5 ; vise au centre oui, 0,6 au-dessus non, hors de portee non",
                        0.15,
                        0.32,
                        ferme,
                        pouls,
                        charge0,
                        charge,
                        vide,
                        etourdi,
                        fonce,
                        terre,
                        gorge,
                        trouee,
                        Nimbodrac.rayonCoeur(0),
                        Nimbodrac.rayonCoeur(1)));
    }

    // ---------------- Le vol : guidage, eviteur, le mur ---------------------------------

    static void vol() {
        // Builds a simulated world: a floor from y 55 to 59 over x -8..20 and z -12..12, plus a
        // wall two blocks thick (x 5..6), 21 wide (z -10..10) and reaching from y 60 to 75.
        TestsT267.Monde m = new TestsT267.Monde();
        for (int x = -8; x <= 20; x++)
            for (int z = -12; z <= 12; z++) {
                m.colonne(x, z, 55, 59);
                if (x >= 5 && x <= 6 && z >= -10 && z <= 10) m.colonne(x, z, 60, 75); // un mur de 16 blocs
            }
        // The start and goal altitude of 65 is inside the wall's height, so the direct path is
        // blocked and the creature has to climb over the wall.
        double sol = 65.0, vitesse = 0.3, accel = 0.03;

        // Vol 1 : le mur entre lui et le but. Il doit s'elever et passer le mur.
        Vec3 pos = new Vec3(0.5, sol, 0.5), vit = Vec3.ZERO, but = new Vec3(12.5, sol, 0.5);
        int chocs = 0, arrive = -1;
        double vVmax = 0, dvMax = 0, yMax = 0;
        // Runs up to 300 ticks and stops at the first tick within 1.5 blocks of the goal; arrive
        // stays -1 if the goal is never reached.
        for (int t = 0; t < 300 && arrive < 0; t++) {
            // eviter gives the point to steer toward around obstacles, and piloter turns the
            // current velocity toward it; the check below requires each new velocity to stay
            // within vitesse and to change by at most accel per tick.
            Vec3 v = Nimbodrac.eviter(m, pos, but);
            Vec3 avant = vit;
            vit = Nimbodrac.piloter(vit, pos, v, vitesse, accel);
            dvMax = Math.max(dvMax, vit.subtract(avant).length());
            // Moves one axis at a time (x, then y, then z), each from the position already updated
            // by the previous axis, so a blocked axis stops alone and the body can still slide
            // along the other two.
            double[] p = {pos.x, pos.y, pos.z}, dd = {vit.x, vit.y, vit.z};
            for (int ax = 0; ax < 3; ax++) {
                double[] essai = p.clone();
                essai[ax] += dd[ax];
                Vec3 np = new Vec3(essai[0], essai[1], essai[2]);
                if (Nimbodrac.libre(m, np)) p = essai;
                else {
                    // Any blocked axis counts as a collision, and the check requires zero, so
                    // steering alone must keep the body out of blocks.
                    chocs++;
                    dd[ax] = 0; // le corps ne rentre pas dans un bloc
                }
            }
            // The velocity carried into the next tick is the one left after the blocked components
            // were zeroed.
            vit = new Vec3(dd[0], dd[1], dd[2]);
            pos = new Vec3(p[0], p[1], p[2]);
            vVmax = Math.max(vVmax, vit.length());
            yMax = Math.max(yMax, pos.y);
            if (pos.distanceTo(but) < 1.5) arrive = t;
        }

        // Vol 2 : orbite autour d'un point. Le virage ne peut pas depasser l'accel.
        Vec3 centre = new Vec3(6.5, sol + 5, 0.5);
        Vec3 p2 = centre, v2 = Vec3.ZERO;
        double angle = 0, virageMax = 0;
        Vec3 prec = null;
        for (int t = 0; t < 300; t++) {
            // The target moves 0.045 radians per tick on a radius of 6, that is 6 × 0.045 = 0.27
            // blocks per tick, which is under the top speed of 0.3, so the follower can keep up
            // and the turn rate shows the steering limit.
            angle += 0.045;
            Vec3 cible = new Vec3(0.5 + 6 * Math.cos(angle), sol + 5, 0.5 + 6 * Math.sin(angle));
            v2 = Nimbodrac.piloter(v2, p2, cible, vitesse, accel);
            p2 = p2.add(v2);
            Vec3 h = new Vec3(v2.x, 0, v2.z);
            // Skips the first 20 ticks while the follower catches up, and skips horizontal speeds
            // of 0.05 or less, where the direction is too small to measure a turn.
            if (t > 20 && prec != null && h.length() > 0.05 && prec.length() > 0.05) {
                // The dot product is clamped to [-1, 1] because rounding on unit vectors can step
                // just outside that range, and acos would then return NaN.
                double deg = Math.toDegrees(Math.acos(Mth.clamp(
                        h.normalize().dot(prec.normalize()), -1, 1)));
                virageMax = Math.max(virageMax, deg);
            }
            prec = h;
        }

        // Requires arrival after tick 0, no collisions, top speed within 0.3, velocity change
        // within 0.03 per tick, a peak above y 75 (the wall top) and turns under 6 degrees per
        // tick on the orbit.
        CommandesAtelier.verif(
                arrive > 0 && chocs == 0 && vVmax <= vitesse + 1e-9 && dvMax <= accel + 1e-9 && yMax > 75 && virageMax < 6.0,
                String.format(
                        Locale.ROOT,
                        "t271 vol pilote : mur de 16 blocs entre lui et le but, survole (y max %.1f) et arrive en %d tics, %d chocs, vitesse max %.2f b/t, acceleration max %.3f b/t/t ; orbite de %.0f blocs : virage max %.1f deg/tic",
                        yMax,
                        arrive,
                        chocs,
                        vVmax,
                        dvMax,
                        6.0,
                        virageMax));
    }

    // ---------------- Ressources, textes, progres ----------------------------------------

    private static JsonObject lire(String chemin) {
        // A missing resource, an unreadable file, or JSON that is not an object all give null, and
        // callers treat null as absent.
        try (InputStream in = TestsT271.class.getResourceAsStream(chemin)) {
            return in == null
                    ? null
                    : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                            .getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    static void contenu(MinecraftServer srv) {
        // Each item needs a model file and a name key in both languages.
        String[] items =
                {"hole_nimbodrac_spawn_egg", "hole_volute_nuee", "hole_coeur_plasma", "hole_fiole_nuee", "hole_ecran_nuee", "hole_implant_nimbodrac"};
        JsonObject fr = lire("/assets/fentetia_hole/lang/fr_fr.json"), en = lire("/assets/fentetia_hole/lang/en_us.json");
        int models = 0, lang = 0, textures = 0;
        for (String i : items) {
            if (lire("/assets/fentetia_hole/models/item/" + i + ".json") != null) models++;
            String cle = "item.fentetia_hole." + i;
            // A key counts only when both language files loaded and both contain it.
            if (fr != null && en != null && fr.has(cle) && en.has(cle)) lang++;
        }
        List<String> extra = new ArrayList<>(List.of(
                "entity.fentetia_hole.hole_nimbodrac",
                "item.fentetia_hole.hole_implant_nimbodrac.lore",
                "tooltip.fentetia_hole.fiole_nuee",
                "tooltip.fentetia_hole.ecran_nuee",
                "tooltip.fentetia_hole.coeur_plasma",
                "message.fentetia_hole.nimbodrac.fumee",
                "message.fentetia_hole.voile.disperse"));
        // A leading "../" marks a recipe outside the s13 folder: "../implant_nimbodrac" becomes
        // "hole/implant_nimbodrac", while "fiole_nuee" becomes "hole/s13/fiole_nuee".
        String[] recettes = {"fiole_nuee", "ecran_nuee", "../implant_nimbodrac"};
        String[] succes = {
            "fumee_dispersee", "coeur_plasma", "nimbodrac", "coeur_surcharge", "nimbodrac_foudre", "voile_nuee", "ecran_nuee", "baton_coeur"
        };
        // Each advancement adds a title key and a description key, so the 8 entries add 16 keys to
        // the 7 fixed ones, and the expected total is 6 + 23 = 29.
        for (String s : succes) {
            extra.add("advancements.fentetia_hole.s13." + s + ".title");
            extra.add("advancements.fentetia_hole.s13." + s + ".description");
        }
        for (String k : extra)
            if (fr != null && en != null && fr.has(k) && en.has(k)) lang++;
        String[] tex =
                {
                    "entity/hole/nimbodrac",
                    "item/hole/volute_nuee",
                    "item/hole/coeur_plasma",
                    "item/hole/fiole_nuee",
                    "item/hole/ecran_nuee",
                    "item/hole_implant_nimbodrac"
                };
        for (String t : tex)
            if (TestsT271.class.getResource("/assets/fentetia_hole/textures/" + t + ".png") != null) textures++;
        int recettesTrouvees = 0, progresRecette = 0;
        for (String r : recettes) {
            String id = r.startsWith("../") ? "hole/" + r.substring(3) : "hole/s13/" + r;
            if (srv.getRecipeManager().byKey(HoleMod.id(id)).isPresent()) recettesTrouvees++;
            // Each recipe also needs its matching advancement under "recipes/" plus the same id.
            if (srv.getAdvancements().get(HoleMod.id("recipes/" + id)) != null) progresRecette++;
        }
        int succesTrouves = 0;
        for (String s : succes)
            if (srv.getAdvancements().get(HoleMod.id("hole/s13/" + s)) != null) succesTrouves++;
        // The implant is accepted under either of two registry keys.
        boolean implant = Implants.OBJETS.containsKey("fentetia_hole:hole_implant_nimbodrac") || Implants.OBJETS.containsKey("fentetia_hole:hole_nimbodrac");
        // Rien a manger : ni la volute ni le coeur de plasma.
        boolean pasManger = FauneS13.VOLUTE.get().components().get(DataComponents.FOOD) == null
                && FauneS13.COEUR_PLASMA.get().components().get(DataComponents.FOOD)
                        == null;
        // Every count must match its list length exactly, so one missing model, key, texture,
        // recipe or advancement fails the whole check.
        CommandesAtelier.verif(
                models == items.length
                        && lang == items.length + extra.size()
                        && textures == tex.length
                        && recettesTrouvees == recettes.length
                        && progresRecette == recettes.length
                        && succesTrouves == succes.length
                        && implant
                        && pasManger
                        && FauneS13.NIMBODRAC.get().getCategory() == MobCategory.MONSTER
                        && FauneS13.NIMBODRAC.get().fireImmune(),
                "t271 contenu nimbodrac : " + models + "/" + items.length + " modeles, " + lang + "/" + (items.length + extra.size())
                        + " cles fr/en, " + textures + "/" + tex.length + " textures, " + recettesTrouvees + "/" + recettes.length
                        + " recettes (fiole, ecran, implant) + " + progresRecette + " progres de recette, " + succesTrouves + "/" + succes.length
                        + " progres, implant " + implant + " ; pas de viande (rien que fumee) ; oeuf, monstre insensible au feu");
    }

    // ---------------- Au monde : orage, gorge, souffle, guidage, butin -------------------

    static void monde(MinecraftServer srv) {
        // Both the stratum-13 level and its current terrain are needed. The return happens before
        // lightning is paused, so nothing needs undoing on that path.
        ServerLevel niveau = Strates.strate13(srv);
        TerrainStrate13 terrain = TerrainStrate13.actuel();
        if (niveau == null || terrain == null) {
            CommandesAtelier.verif(false, "t271 : S13 absente");
            return;
        }
        Orage ciel = terrain.orage;
        // The flag stays paused until the finally block, including on the early returns and
        // exceptions inside the try.
        FoudreS13.suspendu = true; // pas de foudre de l'orage pendant les tests
        Set<Long> forces = new HashSet<>();
        List<Entity> crees = new ArrayList<>();
        // A fixed UUID and name give the fake player the same identity on every run.
        GameProfile profil = new GameProfile(UUID.fromString("2710a0a0-0000-4000-8000-000000000271"), "[t271]");
        FakePlayer joueur = FakePlayerFactory.get(niveau, profil);
        joueur.setGameMode(GameType.SURVIVAL);
        try {
            // Apparition : sous la nuee, jamais ailleurs.
            Random r = new Random(271L);
            Vec3 apparu = null;
            int base = 0, ailleurs = 0;
            // Samples up to 6000 random columns within 250 blocks of the storm centre in x and z,
            // and stops at the first column where a nimbodrac is placed.
            for (int i = 0; i < 6000 && apparu == null; i++) {
                int x = Mth.floor(ciel.cx + (r.nextDouble() - 0.5) * 500), z = Mth.floor(ciel.cz + (r.nextDouble() - 0.5) * 500);
                Orage.Col c = ciel.col(x, z);
                // A column whose r exceeds rb minus 30 is skipped without being counted as either
                // accepted or refused.
                if (c.r > c.rb - 30) continue;
                // A NaN altitude means no place in that column, and it counts as a refusal.
                double y = NimbodracsS13.altitude(ciel, x, z, 0.5);
                if (Double.isNaN(y)) ailleurs++;
                else {
                    base++;
                    // The chunk is forced before placing so the spawn lands in a loaded chunk;
                    // keys added to forces are released in the finally block.
                    TestsT266.forcer(niveau, forces, x, z);
                    apparu = NimbodracsS13.place(niveau, x, z, 0.5);
                }
            }
            // Sweeps an 81 × 81 grid (every 15 blocks across ±600) so that at least one refused
            // column is found even when the random search hits none.
            for (int bx = -600; bx <= 600; bx += 15)
                for (int bz = -600; bz <= 600; bz += 15)
                    if (Double.isNaN(
                            NimbodracsS13.altitude(ciel, Mth.floor(ciel.cx) + bx, Mth.floor(ciel.cz) + bz, 0.5)))
                        ailleurs++;
            if (apparu == null) {
                CommandesAtelier.verif(false, "t271 apparition : aucune place sous la nuee (" + base + " colonnes)");
                return;
            }
            // The column under the spawn gives the nuee and sol heights that the spawn height is
            // checked against.
            Orage.Col cp = ciel.col(Mth.floor(apparu.x), Mth.floor(apparu.z));
            Nimbodrac dr = NimbodracsS13.installer(niveau, apparu, niveau.getRandom());
            if (dr != null) crees.add(dr);
            // La densite : pas deux trop pres l'un de l'autre.
            boolean densite = !NimbodracsS13.permis(List.of(apparu), apparu.add(30, 0, 0))
                    && NimbodracsS13.permis(List.of(apparu), apparu.add(60, 0, 0))
                    && !NimbodracsS13.permis(List.of(apparu, apparu.add(0, 0, 60)), apparu.add(60, 0, 0));
            // The spawn must be at least 3 blocks below the nuee and at least 12 above the ground,
            // with 24 maximum health.
            CommandesAtelier.verif(
                    dr != null
                            && apparu.y < cp.nuee - 3.0 + 1e-9
                            && apparu.y >= cp.sol + 12
                            && densite
                            && ailleurs > 0
                            && dr.getMaxHealth() == 24,
                    String.format(
                            Locale.ROOT,
                            "t271 apparition S13 : nimbodrac en %.0f %.0f %.0f, %.1f blocs sous la nuee (y %d), %.0f au-dessus du sol ; refuse sans nuee ou trop bas (%d colonnes) ; densite %s ; %.0f PV",
                            apparu.x,
                            apparu.y,
                            apparu.z,
                            cp.nuee - apparu.y,
                            cp.nuee,
                            apparu.y - cp.sol,
                            ailleurs,
                            densite,
                            dr == null ? 0f : dr.getMaxHealth()));

            // Corps a corps : le joueur vise le coeur, puis au-dessus ; la fumee se disperse.
            Vec3 alt = apparu.add(0, -2, 0);
            Nimbodrac corps = poser(niveau, alt, crees);
            Vec3 coeur = corps.coeur();
            // The player's feet are set one eye height below the heart, so the eyes are level with
            // it, 2.4 blocks to the east.
            joueur.moveTo(coeur.x + 2.4, coeur.y - joueur.getEyeHeight(), coeur.z, 0, 0);
            joueur.lookAt(EntityAnchorArgument.Anchor.EYES, coeur);
            // The dispersion counter is read before the blows so that exactly one dispersion can
            // be checked afterwards.
            float avHit = corps.getHealth();
            int disp = Nimbodrac.dispersions;
            boolean visee1 = corps.viseCoeur(joueur);
            corps.hurt(niveau.damageSources().playerAttack(joueur), 6);
            float apVis = corps.getHealth();
            // Clearing the invulnerability frames makes the second blow's rejection depend only on
            // the aim, not on the hit cooldown.
            corps.invulnerableTime = 0;
            joueur.lookAt(EntityAnchorArgument.Anchor.EYES, coeur.add(0, 0.6, 0));
            boolean visee2 = corps.viseCoeur(joueur);
            boolean rate = corps.hurt(niveau.damageSources().playerAttack(joueur), 6);
            // The hit on the heart must deal the full 6. The hit 0.6 above must return false,
            // leave health unchanged, add one dispersion and leave trouee at 20.
            boolean arcade = visee1
                    && !visee2
                    && Math.abs(avHit - apVis - 6) < 0.01f
                    && !rate
                    && corps.getHealth() == apVis
                    && Nimbodrac.dispersions == disp + 1
                    && corps.trouee() == 20;
            CommandesAtelier.verif(
                    arcade,
                    "t271 corps a corps : vise au coeur -> "
                            + (avHit - apVis)
                            + " PV ; 0,6 bloc au-dessus -> la fumee se disperse, aucun degat ("
                            + (apVis - corps.getHealth())
                            + "), trouee "
                            + corps.trouee()
                            + " tics");

            // Les fleches : au coeur, la pointe entre ; le reste traverse la fumee.
            Nimbodrac cible = poser(niveau, alt.add(5, 0, 0), crees);
            Vec3 cc = cible.coeur();
            Arrow fDedans = new Arrow(EntityType.ARROW, niveau), fDehors = new Arrow(EntityType.ARROW, niveau);
            fDedans.setPos(cc.x + 2, cc.y, cc.z);
            fDedans.setDeltaMovement(-2.5, 0, 0);
            fDehors.setPos(cc.x + 2, cc.y + 0.7, cc.z);
            fDehors.setDeltaMovement(-2.5, 0, 0);
            fDedans.setOwner(joueur);
            fDehors.setOwner(joueur);
            // The impact events are built by hand and passed straight to the handler, so only its
            // cancel decision is tested, not real flight.
            var eDedans = new ProjectileImpactEvent(
                    fDedans, new EntityHitResult(cible));
            var eDehors = new ProjectileImpactEvent(
                    fDehors, new EntityHitResult(cible));
            Nimbodrac.Evenements.impact(eDedans);
            Nimbodrac.Evenements.impact(eDehors);
            float ap0 = cible.getHealth();
            // The multiplier is read from the current opening before the hit, because the arrow's
            // expected damage is 5 times it.
            float mult = Nimbodrac.multiplicateur(cible.ouverture());
            boolean touchee = cible.hurt(niveau.damageSources().arrow(fDedans, joueur), 5);
            // Cleared again so the next hurt call is judged on its own.
            cible.invulnerableTime = 0;
            float ap1 = cible.getHealth();
            boolean traversee = cible.hurt(niveau.damageSources().arrow(fDehors, joueur), 5);
            cible.invulnerableTime = 0;
            // La fumee n'a que faire de ce qui ne se touche pas : explosion, magie.
            boolean autreChose = cible.hurt(niveau.damageSources().explosion(null, null), 8)
                    || cible.hurt(niveau.damageSources().magic(), 4);
            CommandesAtelier.verif(
                    !eDedans.isCanceled()
                            && eDehors.isCanceled()
                            && touchee
                            && Math.abs(ap0 - ap1 - 5 * mult) < 0.01f
                            && !traversee
                            && !autreChose
                            && cible.getHealth() == ap1,
                    "t271 fleches : au coeur, l'impact a lieu (" + (ap0 - ap1) + " PV = 5 x " + mult
                            + " selon l'ouverture) ; 0,7 bloc au-dessus, l'impact est annule (la fleche traverse la fumee) et aucun degat ; explosion et magie : la fumee se disperse");

            // L'arc electrique : il trouve le plasma et ETOURDIT.
            Nimbodrac arce = poser(niveau, alt.add(-5, 0, 0), crees);
            float arAv = arce.getHealth();
            int arcAv = Nimbodrac.arcs;
            arce.arc(joueur, 8);
            float arApres = arce.getHealth();
            boolean etourdi = arce.etourdi() == 50
                    && arce.etat() == 5
                    && arce.ouverture() == 1;
            Nimbodrac videe = poser(niveau, alt.add(-5, 0, 5), crees);
            float avV = videe.getHealth();
            FlecheElectrique.decharger(videe);
            // The deer has no AI so it stays put, and it is charged once so that it has something
            // to discharge.
            CerfBlanc cerf = poser(niveau, FauneS13.CERF.get(), alt.add(-5, -1, -5), crees);
            cerf.setNoAi(true);
            cerf.charge(1);
            Nimbodrac sauve = poser(niveau, alt.add(-7, 0, -5), crees);
            float avS = sauve.getHealth();
            boolean decharge = cerf.decharger(sauve);
            // The arc counter must rise by exactly 3: the staff's arc, the electric arrow and the
            // deer's discharge.
            CommandesAtelier.verif(
                    Math.abs(arAv - arApres - 12) < 0.01f
                            && etourdi
                            && avV - videe.getHealth() > 0
                            && videe.etat() == 5
                            && decharge
                            && avS - sauve.getHealth() > 0
                            && sauve.etat() == 5
                            && Nimbodrac.arcs == arcAv + 3,
                    "t271 arc electrique (l'arc trouve le plasma) : baton "
                            + (arAv - arApres)
                            + " PV (coeur grand ouvert, x1,5), etourdi "
                            + arce.etourdi()
                            + " tics ; fleche electrique au coeur "
                            + (avV - videe.getHealth())
                            + " PV + court-circuit ; decharge d'un cerf blanc charge "
                            + (avS - sauve.getHealth())
                            + " PV + court-circuit");

            // L'orage : la gorge se remplit, et l'eclair qui tombe sous lui se boit.
            Nimbodrac avide = poser(niveau, alt.add(0, 0, 5), crees);
            avide.setHealth(10);
            boolean bu = avide.hurt(niveau.damageSources().lightningBolt(), 8);
            boolean gorge = !bu && avide.getHealth() == 16 && avide.gorge() && avide.gorgeServeur() == 300;
            // L'eclair tombe 3 blocs sous lui ; seul un nimbodrac assez proche le boit.
            Vec3 ou = avide.position().add(0, -3, 0);
            Nimbodrac autre = poser(niveau, alt.add(4, 0, 9), crees);
            Nimbodrac friand = Nimbodrac.buveur(List.of(autre, avide), ou);
            Nimbodrac personne = Nimbodrac.buveur(List.of(autre), ou);
            // Health drops to 5 first so that boire's heal to full can be seen, and the counter of
            // drinks must rise by one.
            avide.setHealth(5);
            int buvAv = Nimbodrac.bus;
            avide.boire();
            boolean guerison = gorge
                    && friand == avide
                    && personne == null
                    && avide.getHealth() == avide.getMaxHealth()
                    && Nimbodrac.bus == buvAv + 1;
            CommandesAtelier.verif(
                    guerison,
                    "t271 orage : foudre 8 -> aucun degat, soigne de 6 ("
                            + avide.getHealth()
                            + " -> bu), gorge 300 tics ; l'eclair qui tombe sous lui (a moins de 3.5 blocs) est bu : gueri en entier, personne d'autre touche ; trop loin : rien");

            // Le souffle : sur la ligne seulement, et l'ozone divise le mal par deux.
            Vec3 ligne = alt.add(0, -1, 10);
            // Both zombies wear an iron chestplate, but only the second one's is passed through
            // Isolation.doubler.
            Zombie pris = TestsT270.zombieNu(niveau, ligne, crees), neuf = TestsT270.zombieNu(niveau, ligne.add(3, 0, 0), crees);
            pris.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
            ItemStack plaqueOzone = new ItemStack(Items.IRON_CHESTPLATE);
            Isolation.doubler(plaqueOzone);
            neuf.setItemSlot(EquipmentSlot.CHEST, plaqueOzone);
            Vec3 gueuleG = corps.gueule();
            // The breath must cover a target point 1 block above the zombie's feet and must miss a
            // point 8 blocks straight above the mouth.
            boolean axe = Nimbodrac.dansSouffle(pris.getBoundingBox(), gueuleG, pris.position().add(0, 1, 0));
            boolean hors =
                    !Nimbodrac.dansSouffle(pris.getBoundingBox(), gueuleG, gueuleG.add(0, 8, 0)); // au-dessus
            float a0 = pris.getHealth(), b0 = neuf.getHealth();
            corps.bruler(pris);
            corps.bruler(neuf);
            float degA = a0 - pris.getHealth(), degB = b0 - neuf.getHealth();
            // The lined zombie must take at most half the damage (with a 0.01 margin) and must
            // avoid the slowness that the unlined one gets.
            boolean ralenti = pris.hasEffect(MobEffects.MOVEMENT_SLOWDOWN)
                    && !neuf.hasEffect(MobEffects.MOVEMENT_SLOWDOWN);
            // La morsure au sol, pour finir.
            Zombie mord = TestsT270.zombieNu(niveau, ligne.add(-3, 0, 0), crees);
            float amk = mord.getHealth();
            // The bite must report success, take 3 health and apply blindness.
            boolean morsure = corps.mordre(mord)
                    && Math.abs(amk - mord.getHealth() - 3.0f) < 0.01f
                    && mord.hasEffect(MobEffects.BLINDNESS);
            CommandesAtelier.verif(
                    axe && hors && degA > 0 && degB > 0 && degB <= degA * 0.5f + 0.01f && ralenti && morsure,
                    "t271 souffle de plasma : sur la ligne oui, a cote non ; " + degA
                            + " PV (plastron de fer) contre " + degB
                            + " PV double d'ozone (moitie), engourdi sans doublure seulement ; morsure 3.0"
                            + " PV + fumee dans les yeux (" + morsure + ")");

            // Le pieu paratonnerre tout pres le met a la terre ; le bourrasquin se herisse pres du dragon.
            BlockPos terre = BlockPos.containing(alt).offset(2, -1, 0);
            BlockState avant = niveau.getBlockState(terre);
            niveau.setBlock(terre, FauneS13.PIEU.get().defaultBlockState(), 2);
            boolean pieuOk = Nimbodrac.pieu(niveau, BlockPos.containing(alt)) != null
                    && Nimbodrac.pieu(niveau, BlockPos.containing(alt).offset(20, 0, 0)) == null;
            niveau.setBlock(terre, avant, 2);
            Bourrasquin bou = poser(niveau, FauneS13.BOURRASQUIN.get(), ligne.add(0, 0, 3), crees);
            int presagesAv = Bourrasquin.presages;
            // A dragon 5 blocks away counts as near and one 20 blocks away does not.
            boolean dragonOk = Bourrasquin.dragonProche(List.of(corps), corps.position().add(5, 0, 0))
                    && !Bourrasquin.dragonProche(List.of(corps), corps.position().add(20, 0, 0));
            // With false, no warning cry is expected; the message prints how many cries happened
            // but the check does not test that number.
            bou.herisser(80, false); // sans presage
            CommandesAtelier.verif(
                    pieuOk && dragonOk && bou.herisse() == 80,
                    "t271 pieu paratonnerre a moins de 6"
                            + " blocs : a la terre (coeur ouvert, plus de souffle) ; un bourrasquin a moins de 12"
                            + " blocs se herisse en defense (sans presage : " + (Bourrasquin.presages - presagesAv) + " cri)");

            // La fiole de nuee : le premier coup se disperse.
            Zombie b = TestsT270.zombieNu(niveau, ligne.add(0, 0, -3), crees), a = TestsT270.zombieNu(niveau, ligne.add(1, 0, -3), crees);
            // Veils zombie b for 600 ticks; the first mob hit must leave health unchanged and the
            // second must land.
            VoileNuee.voiler(b, 600);
            float b0v = b.getHealth();
            b.hurt(niveau.damageSources().mobAttack(a), 4);
            float b1v = b.getHealth();
            b.invulnerableTime = 0;
            b.hurt(niveau.damageSources().mobAttack(a), 4);
            float b2v = b.getHealth();
            b.invulnerableTime = 0;
            // Re-veiled, a fall must still do damage and the veil must still be up afterwards,
            // since only hits disperse it.
            VoileNuee.voiler(b, 600); // voile remis : la chute ne le disperse pas
            b.hurt(niveau.damageSources().fall(), 3);
            float b3v = b.getHealth();
            CommandesAtelier.verif(
                    b1v == b0v && b2v < b1v && b3v < b2v && VoileNuee.voile(b),
                    "t271 fiole de nuee : le premier coup se disperse (" + (b0v - b1v)
                            + " PV), le suivant porte (" + (b1v - b2v) + " PV) ; la chute n'est pas dispersee (" + (b2v - b3v) + " PV)");
            // Removes the veils so the screen test below starts with none left over.
            VoileNuee.vider();

            // L'ecran de nuee : une creature ne peut viser personne dedans ; ailleurs rien ne change.
            Zombie chasseur = TestsT270.zombieNu(niveau, ligne.add(0, 0, -6), crees);
            // The second pair is 40 and 44 blocks away from the screen, so its targeting shows
            // that areas outside the screen are unaffected.
            Zombie dedans2 = TestsT270.zombieNu(niveau, ligne.add(40, 0, 0), crees), dehors = TestsT270.zombieNu(niveau, ligne.add(44, 0, 0), crees);
            Zombie cible4 = TestsT270.zombieNu(niveau, ligne.add(1, 0, -9), crees);
            VoileNuee.poser(niveau, cible4.position());
            // The target set here is expected to be refused, so getTarget reads null right after.
            chasseur.setTarget(cible4); // dedans : elle ne la voit pas
            dedans2.setTarget(dehors); // l'autre, ailleurs : elle la voit
            boolean se1 = chasseur.getTarget() == null;
            boolean se2 = dedans2.getTarget() == dehors;
            boolean se3 = VoileNuee.dans(niveau, cible4.position());
            boolean se4 = !VoileNuee.dans(niveau, dedans2.position());
            // Dissipe, elle le revoit.
            VoileNuee.vider();
            chasseur.setTarget(cible4);
            boolean se5 = chasseur.getTarget() == cible4;
            // Targets are cleared so the zombies do not go on chasing before they are discarded.
            chasseur.setTarget(null);
            dedans2.setTarget(null);
            CommandesAtelier.verif(
                    se1 && se2 && se3 && se4 && se5,
                    "t271 ecran de nuee : une creature ne peut pas viser quelqu'un dedans (" + se1
                            + ", dedans " + se3 + ") ; ailleurs rien ne change (" + se2 + ", " + se4 + ") ; le nuage dissipe, elle le revoit (" + se5 + ")");

            // Le coeur recharge le baton entier ; baton plein, il est refuse.
            ItemStack bat = new ItemStack(FauneS13.BATON.get());
            // The staff starts empty so that one heart must fill all 3 charges and use up the
            // heart stack.
            BatonFoudroyant.charges(bat, 0);
            ItemStack coeurPlasma = new ItemStack(FauneS13.COEUR_PLASMA.get());
            // The last call uses a fresh heart on the now-full staff and must be refused.
            boolean recharge = VoileNuee.recharger(bat, coeurPlasma, null)
                    && BatonFoudroyant.charges(bat) == 3
                    && coeurPlasma.isEmpty()
                    && !VoileNuee.recharger(bat, new ItemStack(FauneS13.COEUR_PLASMA.get()), null);
            CommandesAtelier.verif(
                    recharge,
                    "t271 coeur de plasma : recharge le baton foudroyant en entier ("
                            + BatonFoudroyant.charges(bat) + "/3), coeur consomme ; plein : refuse");

            // Le vrai vol, par aiStep : pas de saut, pas d'a-coup, jamais dans un bloc.
            Nimbodrac va = poser(niveau, alt.add(0, 0, -8), crees);
            Vec3 prec = va.position();
            Vec3 vprec = va.getDeltaMovement();
            double bond = 0, dvmax = 0, chemin = 0;
            int inclus = 0;
            for (int t = 0; t < 80; t++) {
                va.aiStep();
                Vec3 pn = va.position();
                bond = Math.max(bond, pn.distanceTo(prec));
                chemin += pn.distanceTo(prec);
                dvmax = Math.max(dvmax, va.getDeltaMovement().subtract(vprec).length());
                // Uses the same libre test as the simulated flight, here on the real level.
                if (!Nimbodrac.libre(niveau, pn)) inclus++;
                prec = pn;
                vprec = va.getDeltaMovement();
            }
            CommandesAtelier.verif(
                    chemin > 2 && bond <= 0.36 && dvmax <= 0.050001000000000004 && inclus == 0,
                    String.format(
                            Locale.ROOT,
                            "t271 vrai vol (80 tics) : %.1f blocs parcourus, pas plus de %.2f par tic, acceleration max %.3f, jamais dans un bloc (%d)",
                            chemin,
                            bond,
                            dvmax,
                            inclus));

            // Le butin : des volutes toujours ; le coeur de plasma, seulement au joueur.
            LootTable butin = srv.reloadableRegistries().getLootTable(corps.getLootTable());
            // minV starts at 99 so that the first roll always sets the minimum.
            int nuee = 0, minV = 99, maxV = 0, couJ = 0, couSansJ = 0;
            for (int i = 0; i < 400; i++) {
                // Even rolls are player kills and odd rolls are magic deaths, so there are 200 of
                // each.
                boolean parJ = i % 2 == 0;
                LootParams.Builder p = new LootParams.Builder(niveau)
                        .withParameter(LootContextParams.THIS_ENTITY, corps)
                        .withParameter(LootContextParams.ORIGIN, corps.position())
                        .withParameter(
                                LootContextParams.DAMAGE_SOURCE,
                                parJ ? niveau.damageSources().playerAttack(joueur) : niveau.damageSources().magic());
                // Only player rolls carry the attacker and last-damage-player parameters that a
                // player-only drop depends on.
                if (parJ)
                    p = p.withParameter(LootContextParams.ATTACKING_ENTITY, joueur)
                            .withParameter(LootContextParams.LAST_DAMAGE_PLAYER, joueur);
                int v = 0;
                for (ItemStack it : butin.getRandomItems(p.create(LootContextParamSets.ENTITY))) {
                    if (it.is(FauneS13.VOLUTE.get())) v += it.getCount();
                    else if (it.is(FauneS13.COEUR_PLASMA.get())) {
                        if (parJ) couJ++;
                        else couSansJ++;
                    }
                }
                nuee += v;
                minV = Math.min(minV, v);
                maxV = Math.max(maxV, v);
            }
            // Every roll must give 1 to 3 volutes, every player roll exactly one heart stack, and
            // no magic roll any heart.
            CommandesAtelier.verif(
                    minV == 1 && maxV == 3 && couJ == 200 && couSansJ == 0,
                    "t271 butin (400 tirages) : volutes de nuee " + minV + "-" + maxV + " (" + nuee
                            + ") ; coeur de plasma " + couJ + "/200 tue par un joueur, " + couSansJ + "/200 sinon");
        } finally {
            // Runs on normal completion, on the early return and on exceptions alike: it restores
            // lightning, clears the screens, discards every recorded entity still present and
            // unforces the chunks.
            FoudreS13.suspendu = false;
            VoileNuee.vider();
            for (Entity e : crees) if (!e.isRemoved()) e.discard();
            // Each key holds the chunk x in its upper 32 bits and the chunk z in its lower 32
            // bits.
            for (long cle : forces) niveau.setChunkForced((int) (cle >> 32), (int) cle, false);
        }
    }

    /**
     * Nimbodrac shortcut for the generic overload below.
     */
    static Nimbodrac poser(ServerLevel niveau, Vec3 pos, List<Entity> crees) {
        return poser(niveau, FauneS13.NIMBODRAC.get(), pos, crees);
    }

    /**
     * Passes along crees, the list that the finally block in monde discards.
     */
    static <T extends Entity> T poser(ServerLevel niveau, EntityType<T> type, Vec3 pos, List<Entity> crees) {
        return TestsT270.poser(niveau, type, pos, crees);
    }
}
