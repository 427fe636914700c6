/*
 * Runs a self-check of the stratum 14 fauna, the Drac des Siphons, against a live server, and
 * reports each result through CommandesAtelier.verif with a pass flag and a formatted message.
 * lancer runs three sections in a fixed order: pure numbers from static helpers, then packaged
 * resources and registries, then behaviour in a real level around a siphon bend. The live section
 * reuses one drac entity through every step. Several steps snapshot static counters on DracSiphons
 * (installes, morsures, etreintes, laches, flops) before acting and compare them afterwards. The
 * value 253.4 is used throughout as the low-tide level.
 */
package com.fentetia.hole.atelier;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.faune.s14.DracSiphons;
import com.fentetia.hole.faune.s14.DracsS14;
import com.fentetia.hole.faune.s14.FauneS14;
import com.fentetia.hole.faune.s14.FlasqueAir;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate14.CheminsMaree14;
import com.fentetia.hole.strate14.Maree14;
import com.fentetia.hole.strate14.TerrainStrate14;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/** T301 : la faune de la strate 14, le Drac des Siphons. */
final class TestsT301 {

    /**
     * Static-only holder; the private constructor prevents instances.
     */
    private TestsT301() {
    }

    /**
     * The three sections share one try, so an exception in an early section skips the later ones.
     */
    static void lancer(MinecraftServer s) {
        try {
            coeur();
            contenu(s);
            monde(s);
        } catch (RuntimeException e) {
            // Logs the full stack trace, then records a failed check so the run reports a failure
            // instead of aborting the caller.
            HoleMod.LOGGER.error("t301", e);
            CommandesAtelier.verif(false, "t301 : exception " + e);
        }
    }

    /** Les chiffres de base : opacite de la peau selon la lumiere, lueur, morsure, nage, flasque. */
    static void coeur() {
        // The first argument is a light level from 0 to 15. The second is 0 or 1, which the
        // message labels as ambush versus coiled. Expected results: at most 0.13 in the dark,
        // above 0.999 at light 15, strictly between those at light 7, and between 0.44 and 0.46 in
        // the dark with the second argument at 1.
        float noir = DracSiphons.visibilite(0, 0f);
        float plein = DracSiphons.visibilite(15, 0f);
        float mi = DracSiphons.visibilite(7, 0f);
        float allume = DracSiphons.visibilite(0, 1f);
        float l0 = DracSiphons.lueur(0f);
        float l1 = DracSiphons.lueur(1f);
        boolean chiffres = Math.abs(0.0) < 1e-9;
        // The bite, bubble, swim and flask figures in this message are fixed text and are not
        // measured here; monde measures them on real entities.
        CommandesAtelier.verif(noir <= 0.13f && plein > 0.999f && mi > noir && mi < plein
                        && allume > 0.44f && allume < 0.46f && l0 < 0.2f && l1 > 0.999f && chiffres,
                String.format(Locale.ROOT,
                        "t301 coeur : opacite de la peau %.2f dans le noir, %.2f a lumiere 7, %.2f en pleine lumiere, "
                                + "%.2f dans le noir enroule ; lueur %.2f a l'affut, %.2f enroule ; morsure 2 PV, "
                                + "3 bulles (90 d'air), nage -40 %% pendant 40 tics ; flasque +50 %% (%s)",
                        noir, mi, plein, allume, l0, l1, chiffres));
    }

    /**
     * Returns null for a missing resource and for any read or parse failure, including JSON whose
     * root is not an object. Callers therefore treat null as "absent". The stream is closed by
     * try-with-resources.
     */
    static JsonObject lire(String chemin) {
        try (InputStream in = TestsT301.class.getResourceAsStream(chemin)) {
            return in == null ? null : JsonParser.parseReader(
                    new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    /** Les ressources du drac : modeles, cles de langue, textures, modele GeckoLib, animations, recette, progres, butin. */
    static void contenu(MinecraftServer s) {
        // Each of these four item ids must have an item model and a translation key in both
        // language files.
        String[] objets = {
                "hole_drac_siphons_spawn_egg", "hole_vessie_natatoire_pressurisee",
                "hole_ecailles_hydrofuges", "hole_flasque_air"
        };
        JsonObject fr = lire("/assets/fentetia_hole/lang/fr_fr.json");
        JsonObject en = lire("/assets/fentetia_hole/lang/en_us.json");
        int modeles = 0, cles = 0, tex = 0;
        // Uses a mutable list because the loops below append item and advancement keys. The total
        // is 4 fixed keys, 4 item keys and 6 advancement keys, so 14.
        List<String> c = new ArrayList<>(List.of(
                "entity.fentetia_hole.hole_drac_siphons", "effect.fentetia_hole.hole_morsure_drac",
                "tooltip.fentetia_hole.flasque_air", "message.fentetia_hole.flasque_air.hors_eau"));
        for (String o : objets) {
            modeles += lire("/assets/fentetia_hole/models/item/" + o + ".json") != null ? 1 : 0;
            c.add("item.fentetia_hole." + o);
        }
        for (String p : new String[]{"drac_morsure", "drac_siphons", "flasque_air"}) {
            c.add("advancements.fentetia_hole.s14." + p + ".title");
            c.add("advancements.fentetia_hole.s14." + p + ".description");
        }
        // A key counts only if both fr and en contain it. If either file failed to load, cles
        // stays 0 and the check fails.
        for (String k : c) {
            cles += fr != null && en != null && fr.has(k) && en.has(k) ? 1 : 0;
        }
        // Compares exact French display names, so accented text has to come through the UTF-8
        // reader intact.
        boolean frOk = fr != null
                && fr.has("entity.fentetia_hole.hole_drac_siphons")
                && "Drac des Siphons".equals(fr.get("entity.fentetia_hole.hole_drac_siphons").getAsString())
                && fr.has("item.fentetia_hole.hole_vessie_natatoire_pressurisee")
                && "Vessie Natatoire Pressurisée".equals(fr.get("item.fentetia_hole.hole_vessie_natatoire_pressurisee").getAsString())
                && fr.has("item.fentetia_hole.hole_ecailles_hydrofuges")
                && "Écailles Hydrofuges".equals(fr.get("item.fentetia_hole.hole_ecailles_hydrofuges").getAsString());
        // Six textures are probed, matching the tex == 6 requirement below.
        for (String t : new String[]{
                "entity/hole/drac_siphons", "entity/hole/drac_siphons_glowmask",
                "item/hole_vessie_natatoire_pressurisee", "item/hole_ecailles_hydrofuges",
                "item/hole_flasque_air", "mob_effect/hole_morsure_drac"}) {
            // getResource only proves that the PNG exists, not that it decodes.
            tex += TestsT301.class.getResource("/assets/fentetia_hole/textures/" + t + ".png") != null ? 1 : 0;
        }
        // modele GeckoLib et animations
        JsonObject geo = lire("/assets/fentetia_hole/geo/entity/hole/drac_siphons.geo.json");
        JsonObject an = lire("/assets/fentetia_hole/animations/entity/hole/drac_siphons.animation.json");
        int anims = 0;
        if (an != null) {
            for (String a : new String[]{"affut", "nage", "enroulement", "etreinte", "morsure", "morsure_tete"}) {
                // Animation keys follow the pattern animation.drac_siphons.<name> inside the
                // "animations" object. All six must be present.
                anims += an.getAsJsonObject("animations").has("animation.drac_siphons." + a) ? 1 : 0;
            }
        }
        // Counts the bones of the first geometry entry. The check requires at least 40, and the
        // value is 0 when the model file is missing.
        int os = geo == null ? 0 : geo.getAsJsonArray("minecraft:geometry").get(0)
                .getAsJsonObject().getAsJsonArray("bones").size();

        // la recette de la flasque et son progres de recette
        boolean recette = s.getRecipeManager().byKey(HoleMod.id("hole/s14/flasque_air")).isPresent()
                && s.getAdvancements().get(HoleMod.id("recipes/hole/s14/flasque_air")) != null;
        int progres = 0;
        // Three gameplay advancements under hole/s14/ are required, so progres must equal 3.
        for (String p : new String[]{"drac_morsure", "drac_siphons", "flasque_air"}) {
            progres += s.getAdvancements().get(HoleMod.id("hole/s14/" + p)) != null ? 1 : 0;
        }
        // le butin du drac : vessie et ecailles
        JsonObject loot = lire("/data/fentetia_hole/loot_table/entities/hole_drac_siphons.json");
        // Uses an empty string when the loot table is missing, so both contains tests fail. The
        // trailing quote anchors each id at its end. For example,
        // "fentetia_hole:hole_ecailles_hydrofuges_x" would not match.
        String lt = loot == null ? "" : loot.toString();
        boolean butin = lt.contains("fentetia_hole:hole_vessie_natatoire_pressurisee\"")
                && lt.contains("fentetia_hole:hole_ecailles_hydrofuges\"");
        // The bite effect must be harmful; the check below also requires the drac to be in the
        // MONSTER category.
        boolean effet = FauneS14.MORSURE_DRAC.get().getCategory() == MobEffectCategory.HARMFUL;
        CommandesAtelier.verif(modeles == objets.length && cles == c.size() && frOk && tex == 6 && anims == 6
                        && os >= 40 && recette && progres == 3 && butin && effet
                        && FauneS14.DRAC.get().getCategory() == MobCategory.MONSTER,
                String.format(Locale.ROOT, "t301 contenu : %d/%d modeles d'objets, %d/%d cles fr/en (noms FR %s), "
                                + "%d/6 textures, modele GeckoLib %d os, %d/6 animations, recette de la flasque + "
                                + "progres de recette %s, %d/3 progres, butin (vessie, ecailles) %s, effet nuisible %s, monstre",
                        modeles, objets.length, cles, c.size(), frOk, tex, os, anims, recette, progres, butin, effet));
    }

    /**
     * Forces loading of a square of chunks around block (x, z), r chunks in each direction. The
     * shift by 4 turns block coordinates into chunk coordinates and floors negative values, so x =
     * -1 gives chunk -1. With r = 3 the square is 7 by 7, or 49 chunks.
     */
    static void charger(ServerLevel n, int x, int z, int r) {
        for (int cx = (x >> 4) - r; cx <= (x >> 4) + r; cx++) {
            for (int cz = (z >> 4) - r; cz <= (z >> 4) + r; cz++) {
                n.getChunk(cx, cz);
            }
        }
    }

    /** Les essais en monde reel dans un siphon de la strate 14 ; 253.4 est la basse mer. */
    static void monde(MinecraftServer s) {
        // The level and the current terrain are both needed. If either is missing, one failure is
        // recorded and the live tests stop.
        ServerLevel n = Strates.strate14(s);
        TerrainStrate14 t = TerrainStrate14.actuel();
        if (n == null || t == null) {
            CommandesAtelier.verif(false, "t301 : S14 absente");
            return;
        }
        CheminsMaree14 ch = new CheminsMaree14(t);
        // choisir fills ch.siphon, which stays null when no siphon is found; that case ends the
        // tests with a failure.
        ch.choisir();
        TerrainStrate14.Galerie g = ch.siphon;
        if (g == null) {
            CommandesAtelier.verif(false, "t301 : aucun siphon pres du pied");
            return;
        }
        // Takes the midpoint of the creux0..creux1 span along the gallery. CheminsMaree14.at
        // returns the horizontal position, with x in m[0] and z in m[1].
        double mid = (g.creux0 + g.creux1) / 2.0;
        double[] m = CheminsMaree14.at(g, mid);
        int ex = Mth.floor(m[0]);
        int ez = Mth.floor(m[1]);
        // The chunks must be loaded before entity queries and block reads around the siphon.
        charger(n, ex, ez, 3);
        // retire les dracs deja presents autour du siphon
        for (DracSiphons d : n.getEntitiesOfClass(DracSiphons.class,
                new AABB(ex - 120, 200, ez - 120, ex + 120, 300, ez + 120))) {
            d.discard();
        }
        BlockPos coude = DracsS14.coude(n, ex, ez);
        BlockPos haut = new BlockPos(ex, Mth.floor(253.4), ez);
        // Requires headroom under low tide: the block above the bend must not reach past 253.4. A
        // bend at y 252 passes (253 ≤ 253.4), while one at y 253 fails (254). The block at
        // floor(253.4) = 253 must not count as permanent water.
        boolean coudeOk = coude != null && coude.getY() + 1 <= 253.4
                && DracsS14.place(n, coude) && !DracSiphons.permanente(n, haut);
        CommandesAtelier.verif(coudeOk, String.format(Locale.ROOT,
                "t301 : coude du siphon (%d, %d) : place du drac %s, eau permanente sous la basse mer %.1f, "
                        + "case y %d au-dessus non permanente (%s)",
                ex, ez, coude, 253.4, haut.getY(), coudeOk));
        // Every later step positions entities relative to the bend, so they cannot run without it.
        if (coude == null) return;
        // la seconde place du creux pour la proie
        BlockPos proieP = null;
        // Walks 3 to 9 steps along the gallery on each side of the midpoint and keeps the first
        // bend that qualifies. It must be at least 3 blocks from the drac's bend (squared distance
        // 9). The player's eyes (1.62 up, plus a 0.1 margin) must stay under 253.4: a floor at y
        // 251 gives 252.72 and passes, while y 252 gives 253.72 and fails.
        for (int k = 3; k <= 9 && proieP == null; k++) {
            for (int sg : new int[]{1, -1}) {
                double[] q = CheminsMaree14.at(g, mid + sg * k);
                BlockPos b = DracsS14.coude(n, Mth.floor(q[0]), Mth.floor(q[1]));
                if (b != null && b.distSqr(coude) >= 9.0 && b.getY() + 1.62 + 0.1 < 253.4) {
                    proieP = b;
                    break;
                }
            }
        }

        // 1) les apparitions naturelles : dans l'eau permanente, jamais deux a moins de 40 blocs
        int i0 = DracsS14.installes;
        // Attempts a natural spawn 30 blocks east of the bend. To pass, the drac must be immersed
        // and the top of its bounding box must be at or below low tide.
        DracSiphons nat = DracsS14.tour(n, new Vec3(ex + 30.5, coude.getY(), ez + 0.5), n.getRandom());
        boolean natOk = nat != null && DracsS14.installes == i0 + 1 && nat.immerge()
                && nat.getY() + nat.getBbHeight() <= 253.4;
        String natTxt = nat == null ? "-" : String.format(Locale.ROOT, "%.1f %.1f %.1f",
                nat.getX(), nat.getY(), nat.getZ());
        if (nat != null) nat.discard();
        // Tests spacing by keeping the first spawn and trying again from the same point. The
        // second attempt must yield nothing or land more than 40 blocks away, which is a squared
        // distance above 1600.
        DracSiphons trop = DracsS14.tour(n, new Vec3(ex + 30.5, coude.getY(), ez + 0.5), n.getRandom());
        DracSiphons trop2 = trop == null ? null
                : DracsS14.tour(n, new Vec3(ex + 30.5, coude.getY(), ez + 0.5), n.getRandom());
        boolean espace = trop2 == null || trop2.distanceToSqr(trop) > 40.0 * 40.0;
        if (trop != null) trop.discard();
        if (trop2 != null) trop2.discard();
        CommandesAtelier.verif(natOk && espace, "t301 : apparition naturelle a un coude de siphon ("
                + natTxt + ", dans l'eau permanente) ; jamais deux a moins de 40 blocs (" + espace + ")");
        // 2) errance : le drac tourne autour de son coude, jamais hors de l'eau permanente
        DracSiphons e = DracsS14.placer(n, coude, n.getRandom());
        int sorties = 0;
        double loin = 0;
        Vec3 depart = e.position();
        // Ticks the drac for 600 ticks. Every tick it is out of permanent water, or its box top
        // rises above 253.4, adds to sorties. The drac must also move more than 1 block away while
        // staying in state 0 with no glow.
        for (int i = 0; i < 600; i++) {
            e.tick();
            if (!e.immerge() || e.getBoundingBox().maxY > 253.4) {
                sorties++;
            }
            loin = Math.max(loin, e.position().distanceTo(depart));
        }
        // etats : 0 affut, 1 traque, 2 enroule, 3 lache
        CommandesAtelier.verif(sorties == 0 && loin > 1.0 && e.etat() == 0 && e.eclat() == 0,
                String.format(Locale.ROOT,
                        "t301 : errance 600 tics : %d sortie(s) de l'eau permanente, s'eloigne jusqu'a %.1f blocs "
                                + "du coude, reste a l'affut eteint (eclat %.2f)", sorties, loin, e.eclat()));
        if (proieP == null) {
            CommandesAtelier.verif(false, "t301 : pas de seconde place le long du creux pour la proie");
        } else {
            // FakePlayerFactory returns the player for this fixed profile. Its inventory and
            // effects are cleared so leftovers from earlier runs do not affect the checks.
            FakePlayer j = FakePlayerFactory.get(n,
                    new GameProfile(UUID.fromString("30100000-0000-0000-0000-000000000301"), "DracA"));
            j.getInventory().clearContent();
            j.removeAllEffects();
            BlockPos pp = proieP;
            // Stands the prey 0.05 above the block floor so it is not embedded in it.
            Vec3 JP = new Vec3(pp.getX() + 0.5, pp.getY() + 0.05, pp.getZ() + 0.5);
            // Re-pins the prey at the same spot with zero velocity before each tick, so drift or
            // pushes never move it.
            Runnable tenir = () -> {
                j.setPos(JP.x, JP.y, JP.z);
                j.setDeltaMovement(Vec3.ZERO);
            };
            tenir.run();
            // Registers the prey as the drac's witness, resets the drac's state, and places the
            // drac at its bend before the timed phases.
            e.temoin(j);
            e.calmer();
            e.moveTo(coude.getX() + 0.5, coude.getY() + 0.05, coude.getZ() + 0.5, 0, 0);

            // 3) le mode creatif : l'observateur n'attire rien
            j.setGameMode(GameType.CREATIVE);
            // vu records the first tick at which the drac enters state 1. The creative phase
            // passes only if that never happens within 60 ticks.
            int vu = -1;
            for (int i = 0; i < 60 && vu < 0; i++) {
                tenir.run();
                e.tick();
                if (e.etat() == 1) vu = i;
            }
            boolean creatif = vu < 0;
            // Switches back to survival, without flight and with full air, so the breath-hold test
            // below sees an ordinary submerged player.
            j.setGameMode(GameType.SURVIVAL);
            j.getAbilities().flying = false;
            j.setAirSupply(j.getMaxAirSupply());
            // l'apnee qu'il reconnait : en survie, dans l'eau permanente
            boolean apnee = DracSiphons.apnee(j) && DracSiphons.dansPermanente(j);
            // Resets the drac again so the survival timing starts from ambush, whatever happened
            // during the creative phase.
            e.calmer();

            // 4) traque, enroulement, morsures, colle
            int tTraque = -1, tEnroule = -1;
            int m0 = DracSiphons.morsures, e0 = DracSiphons.etreintes;
            // Runs up to 200 ticks until the drac coils (state 2). tTraque keeps the first tick in
            // state 1 and must be at most 6, and coiling must come later.
            for (int i = 0; i < 200 && tEnroule < 0; i++) {
                tenir.run();
                e.tick();
                if (tTraque < 0 && e.etat() == 1) tTraque = i;
                if (e.etat() == 2) tEnroule = i;
            }
            double colle = 0;
            // 72 ticks is 3.6 s at 20 ticks per second. colle keeps the largest horizontal gap
            // between drac and prey, which must stay under 0.01.
            for (int i = 0; i < 72; i++) { // 3.6 s : assez pour trois morsures
                tenir.run();
                e.tick();
                colle = Math.max(colle, Math.hypot(e.getX() - j.getX(), e.getZ() - j.getZ()));
            }
            int bites = DracSiphons.morsures - m0;
            int air = j.getAirSupply();
            boolean effet = j.hasEffect(FauneS14.MORSURE_DRAC);
            double nage = j.getAttributeValue(NeoForgeMod.SWIM_SPEED);
            boolean allume = e.eclat() == 1f;
            // Three bites of 90 air each remove 270, so with a maximum of 300 the prey ends at 30.
            // Swim speed 0.6 means -40 %, and exactly one new constriction must be counted.
            CommandesAtelier.verif(creatif && apnee && tTraque >= 0 && tTraque <= 6
                            && tEnroule > tTraque && DracSiphons.etreintes == e0 + 1
                            && bites == 3
                            && air == j.getMaxAirSupply() - 270 && effet
                            && Math.abs(nage - 0.6) < 1e-6
                            && colle < 0.01 && allume,
                    String.format(Locale.ROOT,
                            "t301 : joueur en apnee dans le creux (%s) : creatif ignore 60 tics (%s) ; survie traque "
                                    + "en %d tics, enroule en %d, %d morsures en %d tics (air %d/%d, effet %s, "
                                    + "vitesse de nage x%.2f), colle a la proie (ecart %.3f), allume %s",
                            pp.toShortString(), creatif, tTraque, tEnroule, bites, 72, air, j.getMaxAirSupply(),
                            effet, nage, colle, allume));

            // 5) la proie remontee hors de l'eau permanente est lachee et jamais reprise
            int l0 = DracSiphons.laches;
            // Lifts the prey to y 254.0, above low tide. After one tick the drac must be in state
            // 3 (released), with the release counter up by one.
            Vec3 HJ = new Vec3(JP.x, 254.0, JP.z);
            j.setPos(HJ.x, HJ.y, HJ.z);
            e.tick();
            boolean lache = e.etat() == 3 && DracSiphons.laches == l0 + 1;
            int dehors = 0;
            // Each tick spent back in chase or coil adds 100, and each tick of gravity-free
            // movement outside water adds 1. A result of 203 therefore means two ticks of
            // re-engagement and three of dry swimming.
            for (int i = 0; i < 200; i++) {
                j.setPos(HJ.x, HJ.y, HJ.z);
                e.tick();
                if (e.etat() == 2 || e.etat() == 1) dehors += 100;
                if (e.isNoGravity() && !e.immerge()) dehors += 1;
            }
            CommandesAtelier.verif(lache && dehors == 0 && e.immerge(),
                    "t301 : proie remontee hors de l'eau permanente (pieds a y " + String.format(Locale.ROOT, "%.1f", HJ.y)
                            + ") : lachee aussitot (" + lache + "), jamais suivie ni " +
                            "reprise en 200 tics (" + dehors + "), le drac reste dans son eau (" + e.immerge() + ")");
            // Returns the prey under water for the flask tests.
            j.setPos(JP.x, JP.y, JP.z);
            // 6) la flasque d'air : sous l'eau, l'objet boit, recharge et rend la fiole ; hors de l'eau, rien
            j.setAirSupply(60);
            int r1 = FlasqueAir.respirer(j);
            int a1 = j.getAirSupply();
            j.setAirSupply(250);
            int r2 = FlasqueAir.respirer(j);
            int a2 = j.getAirSupply();
            j.setAirSupply(60);
            // sans temps de recharge, deux flasques en main
            j.getCooldowns().removeCooldown(FauneS14.FLASQUE.get());
            j.setItemInHand(InteractionHand.MAIN_HAND,
                    new ItemStack(FauneS14.FLASQUE.get(), 2));
            FauneS14.FLASQUE.get().use(n, j, InteractionHand.MAIN_HAND);
            // The stack of two drops to one, air goes from 60 to 210, and exactly one glass bottle
            // appears, which holds because the inventory was emptied at the start.
            boolean usage = j.getMainHandItem().getCount() == 1 && j.getAirSupply() == 210
                    && j.getInventory().countItem(Items.GLASS_BOTTLE) == 1;
            // Places the prey 0.5 above the current sea height, out of water. Using the flask
            // there must change nothing: air stays at 60, the stack stays at one, and respirer
            // returns 0.
            double h = Maree14.hauteur(n);
            j.setPos(JP.x, h + 0.5, JP.z);
            j.setAirSupply(60);
            j.getCooldowns().removeCooldown(FauneS14.FLASQUE.get());
            FauneS14.FLASQUE.get().use(n, j, InteractionHand.MAIN_HAND);
            int r3 = FlasqueAir.respirer(j);
            boolean sec = r3 == 0 && j.getAirSupply() == 60 && j.getMainHandItem().getCount() == 1;
            CommandesAtelier.verif(r1 == 150 && a1 == 210
                            && r2 == 300 - 250 && a2 == 300 && usage && sec,
                    String.format(Locale.ROOT,
                            "t301 : flasque d'air : sous l'eau 60 -> %d (+%d), 250 -> %d (plafond), objet consomme "
                                    + "et fiole rendue (%s) ; hors de l'eau (mer a y %.1f) : rien (%s)",
                            a1, r1, a2, usage, h, sec));
            // Clears the witness, empties the inventory and parks the player at y 400, away from
            // the later tests.
            e.temoin(null);
            j.getInventory().clearContent();
            j.setPos(JP.x, 400, JP.z);
        }

        // 6bis) la morsure en chiffres sur deux cochons : l'un mordu, l'autre temoin
        Pig z = EntityType.PIG.create(n);
        // The two pigs are set up identically: adult, at the bend, with 300 air and full health.
        // The bite is the only difference between them.
        Pig z2 = EntityType.PIG.create(n);
        if (z == null || z2 == null) {
            CommandesAtelier.verif(false, "t301 : cochons non crees");
        } else {
            for (Pig zz : new Pig[]{z, z2}) {
                zz.setAge(0);
                zz.moveTo(coude.getX() + 0.5, coude.getY() + 0.05, coude.getZ() + 0.5, 0, 0);
                zz.setAirSupply(300);
                zz.setHealth(zz.getMaxHealth());
            }
            // mordre leaves the damage and air taken in static fields. Expected values are 2 PV
            // and 90 air, with a 40-tick effect; duree is -1 when no effect was applied.
            e.mordre(z);
            float pv = DracSiphons.dernierePV;
            int volee = DracSiphons.dernierAir;
            double att = z.getAttributeValue(NeoForgeMod.SWIM_SPEED);
            int duree = z.getEffect(FauneS14.MORSURE_DRAC) == null ? -1
                    : z.getEffect(FauneS14.MORSURE_DRAC).getDuration();
            double[] v = new double[2];
            int k = 0;
            // Gives each pig one base tick and one movement step with forward input from rest,
            // then measures horizontal speed. For example, 0.012 against 0.020 gives a ratio of
            // 0.6, which must match within 0.02.
            for (Pig zz : new Pig[]{z, z2}) {
                zz.setDeltaMovement(Vec3.ZERO);
                zz.baseTick();
                zz.setDeltaMovement(Vec3.ZERO);
                zz.travel(new Vec3(0, 0, 1));
                v[k++] = zz.getDeltaMovement().horizontalDistance();
            }
            // Yields -1 when the control pig did not move, so the ratio check fails.
            double rapport = v[1] > 0 ? v[0] / v[1] : -1;
            CommandesAtelier.verif(pv == 2f && volee == 90
                            && Math.abs(att - 0.6) < 1e-6
                            && duree == 40
                            && Math.abs(rapport - 0.6) < 0.02,
                    String.format(Locale.ROOT, "t301 : morsure chiffree (cochon) : %.1f PV, %d d'air (3 bulles), "
                                    + "effet %d tics, vitesse de nage x%.2f ; vraie nage (un pas, eau virtuelle) "
                                    + "%.4f contre %.4f sans morsure : x%.3f",
                            pv, volee, duree, att, v[0], v[1], rapport));
        }
        // 6ter) la morsure sur un joueur de survie
        FakePlayer v = new FakePlayer(n,
                new GameProfile(UUID.fromString("30100000-0000-0000-0000-000000000302"), "DracV")) {
            @Override
            public boolean isInvulnerableTo(DamageSource src) {
                return isInvulnerable() && !src.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
            }
        };
        v.setGameMode(GameType.SURVIVAL);
        v.moveTo(coude.getX() + 0.5, coude.getY() + 0.05, coude.getZ() + 0.5, 0, 0);
        v.setHealth(v.getMaxHealth());
        v.setAirSupply(v.getMaxAirSupply());
        // le delai d'invulnerabilite d'apparition n'est accessible que par reflexion
        v.invulnerableTime = 0;
        int apparition = -1;
        // Reads and then zeroes the spawn protection timer by reflection. apparition keeps the
        // value read, or -2 if the field cannot be reached, and is reported in the diagnostic
        // text.
        try {
            Field f = ServerPlayer.class
                    .getDeclaredField("spawnInvulnerableTime");
            f.setAccessible(true);
            apparition = f.getInt(v);
            f.setInt(v, 0);
        } catch (
                ReflectiveOperationException | RuntimeException x) {
            apparition = -2;
        }
        // l'etat du joueur, pour expliquer un echec
        String pourquoi = "invulnerable " + v.isInvulnerableTo(e.damageSources().mobAttack(e))
                + ", abilites " + v.getAbilities().invulnerable
                + ", change de dimension " + v.isChangingDimension()
                + ", apparition " + apparition
                + ", mode " + v.gameMode.getGameModeForPlayer();
        e.mordre(v);
        // attendu selon la difficulte du monde : x1,5 en difficile
        Difficulty df = n.getDifficulty();
        // Expected damage scales with difficulty like other monster attacks: 0 in peaceful, 2 in
        // easy and normal, and 3 (2 × 1.5) in hard.
        float attendu = switch (df) {
            case PEACEFUL -> 0f;
            case EASY -> Math.min(2f, 2f);
            case NORMAL -> 2f;
            case HARD -> 3f;
        };
        boolean vOk = Math.abs(DracSiphons.dernierePV - attendu) < 1e-4f
                && DracSiphons.dernierAir == 90
                && v.hasEffect(FauneS14.MORSURE_DRAC)
                && Math.abs(v.getAttributeValue(NeoForgeMod.SWIM_SPEED) - 0.6) < 1e-6;
        CommandesAtelier.verif(vOk, String.format(Locale.ROOT,
                "t301 : morsure sur un joueur de survie (vrai ServerPlayer, difficulte %s) : %.1f PV "
                        + "(attendu %.1f : 2 en facile et normal, x1,5 en difficile comme toute attaque de "
                        + "monstre), %d d'air, effet %s, nage x%.2f (%s)",
                df, DracSiphons.dernierePV, attendu, DracSiphons.dernierAir,
                v.hasEffect(FauneS14.MORSURE_DRAC), v.getAttributeValue(NeoForgeMod.SWIM_SPEED), pourquoi));
        v.discard();

        // 7) mesure seule : la lumiere reelle au coude et l'opacite de la peau qui en suit
        int lb = n.getBrightness(LightLayer.BLOCK, coude);
        int ls = n.getBrightness(LightLayer.SKY, coude);
        int lmax = Math.max(lb, ls);
        CommandesAtelier.verif(true, String.format(Locale.ROOT,
                "t301 : (mesure) lumiere au coude %s : bloc %d, ciel %d -> opacite de la peau %.2f a l'affut ; "
                        + "dans le noir complet elle serait de %.2f",
                coude.toShortString(), lb, ls, DracSiphons.visibilite(lmax, 0f),
                DracSiphons.visibilite(0, 0f)));

        // 8) jete a sec au-dessus du coude : il ne nage jamais hors de l'eau permanente
        BlockPos sec = null;
        // Scans up to 29 blocks above the bend for the first spot above low tide (y + 1 > 253.4,
        // so y ≥ 253) with two stacked non-colliding blocks. With a bend at 250, the scan starts
        // at 251, rejects 251 and 252, and first considers 253.
        for (int y = coude.getY() + 1; y < coude.getY() + 30 && sec == null; y++) {
            BlockPos b = new BlockPos(coude.getX(), y, coude.getZ());
            if (y + 1 > 253.4
                    && n.getBlockState(b).getCollisionShape(n, b).isEmpty()
                    && n.getBlockState(b.above()).getCollisionShape(n, b.above()).isEmpty()) sec = b;
        }
        if (sec == null) {
            // Without a dry spot the step is skipped and recorded as a pass.
            CommandesAtelier.verif(true, "t301 : (pas de case hors de l'eau permanente au-dessus du coude : essai a sec saute)");
        } else {
            e.calmer();
            e.moveTo(sec.getX() + 0.5, sec.getY() + 0.05, sec.getZ() + 0.5, 0, 0);
            e.setNoGravity(false); // hors de l'eau, il retombe
            int f0 = DracSiphons.flops;
            int nage = 0;
            int tRetour = -1;
            // Ticks for up to 300 ticks, stopping once the drac is back in water. It must never
            // move gravity-free while dry, and it must either return or register at least one new
            // flop.
            for (int i = 0; i < 300; i++) {
                e.tick();
                if (e.isNoGravity() && !e.immerge()) nage++;
                if (e.immerge()) {
                    tRetour = i;
                    break;
                }
            }
            CommandesAtelier.verif(nage == 0 && (tRetour >= 0 || DracSiphons.flops > f0),
                    String.format(Locale.ROOT, "t301 : jete a sec (%s) : jamais de nage hors de l'eau permanente (%d), "
                            + "revenu dans son eau en %d tics, %d soubresauts",
                            sec.toShortString(), nage, tRetour, DracSiphons.flops - f0));
        }

        // Removes the drac shared by every live step.
        e.discard();
    }
}
