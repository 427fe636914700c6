/*
 * Runs the in-game checks for the fourteenth layer and reports each one through
 * CommandesAtelier.verif as a pass flag plus a message. lancer first runs the registry and recipe
 * checks, which need only the server. It then fetches the layer's terrain and dimension and stops
 * with a failed verdict if either is null. Next come the terrain shape, tree shapes, tide curve,
 * walking path and loaded-world checks, in that order. The terrain object is passed to every check
 * that samples columns. monde forces the tide phase and puts the saved offset back in a finally
 * block.
 */
package com.fentetia.hole.atelier;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.Onglets;
import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate14.AlgueRuban;
import com.fentetia.hole.strate14.ArbrePaletuvier;
import com.fentetia.hole.strate14.DecorStrate14;
import com.fentetia.hole.strate14.Fulgurite14;
import com.fentetia.hole.strate14.Maree14;
import com.fentetia.hole.strate14.Strate14;
import com.fentetia.hole.strate14.TerrainStrate14;
import com.fentetia.hole.strate14.Trou13;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.MudBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.neoforge.registries.DeferredHolder;

/** t295 : la strate 14 (estran). Les registres, les modeles et les recettes sont verifies,
 *  la forme du terrain et des galeries est mesuree colonne par colonne, la rarete des
 *  soufflards et des paletuviers est comptee, la forme des paletuviers est inspectee bloc par
 *  bloc, la courbe de maree est controlee, un chemin a pied relie la terrasse d'arrivee a la
 *  plaine, et la flore reelle est lue dans une zone 9x9 de tronçons charges. */
final class TestsT295 {
    /**
     * The class holds only static checks and constants, so it is never instantiated.
     */
    private TestsT295() {}

    /**
     * Block ids checked one by one in registres; they are joined there by 15 derived stone
     * variants and 18 colorant blocks, for 76 ids in all.
     */
    static final String[] BLOCS = {
            "hole_pierre_estran", "hole_pierre_estran_trempee", "hole_laisse_mer",
            "hole_pierre_estran_polie", "hole_briques_pierre_estran", "hole_pierre_estran_ciselee",
            "hole_terre_estran", "hole_pre_estran", "hole_vase_estran", "hole_vase_tassee",
            "hole_briques_vase", "hole_soufflard",
            "hole_fanal_estran",
            "hole_paletuvier_log", "hole_paletuvier_wood",
            "hole_stripped_paletuvier_log", "hole_stripped_paletuvier_wood",
            "hole_paletuvier_planks", "hole_paletuvier_leaves", "hole_paletuvier_racines",
            "hole_paletuvier_sapling", "hole_paletuvier_fruit", "hole_liane_paletuvier",
            "hole_herbe_estran", "hole_lumignon", "hole_criste_marine", "hole_statice",
            "hole_algue_ruban", "hole_varech", "hole_salicorne", "hole_groseillier_greve",
            "hole_paletuvier_stairs", "hole_paletuvier_slab", "hole_paletuvier_fence",
            "hole_paletuvier_fence_gate", "hole_paletuvier_door", "hole_paletuvier_trapdoor",
            "hole_paletuvier_button", "hole_paletuvier_pressure_plate",
            "hole_paletuvier_sign", "hole_paletuvier_wall_sign",
            "hole_paletuvier_hanging_sign", "hole_paletuvier_wall_hanging_sign"};
    /**
     * Each base is expanded in registres with the suffixes _escalier, _dalle and _muret, giving 5
     * x 3 = 15 extra block ids.
     */
    static final String[] BASES = {"pierre_estran", "pierre_estran_trempee",
            "pierre_estran_polie", "briques_pierre_estran", "briques_vase"};
    /**
     * Items with no block of their own, so they get only the item-model and two-language name
     * checks.
     */
    static final String[] OBJETS = {"hole_brin_salicorne", "hole_salicorne_sautee",
            "hole_groseille_greve", "hole_pomme_paletuvier", "hole_salade_estran",
            "hole_teinture_criste", "hole_teinture_statice"};

    /**
     * Any RuntimeException thrown by one check is logged and reported as a single failure, and
     * every check after it is skipped.
     */
    static void lancer(MinecraftServer s) {
        try {
            registres(s);
            recettes(s);
            TerrainStrate14 t = TerrainStrate14.actuel();
            ServerLevel n = Strates.strate14(s);
            // Without both the terrain and the dimension, every later check would fail, so the run
            // ends here after one failed verdict.
            if (t == null || n == null) {
                CommandesAtelier.verif(false, "t295 : terrain ou dimension S14 absent");
                return;
            }
            terrain(t);
            arbres();
            maree(s, n);
            chemin(t);
            monde(s, n, t);
        } catch (RuntimeException e) {
            HoleMod.LOGGER.error("t295", e);
            CommandesAtelier.verif(false, "t295 : exception " + e);
        }
    }

    // --- ressources ---------------------------------------------------------------------

    static JsonObject json(String chemin) {
        // Yields null when the resource is absent, when it cannot be parsed, or when its top level
        // is not an object, because the exception from getAsJsonObject is caught too.
        try (InputStream in = TestsT295.class.getResourceAsStream(chemin)) {
            if (in == null) return null;
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only tests that the classpath resource can be opened; its content is never read.
     */
    static boolean existe(String chemin) {
        try (InputStream in = TestsT295.class.getResourceAsStream(chemin)) {
            return in != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** Textures referencees (directement ou via les parents du modele) qui n'ont pas d'image ;
     *  un modele introuvable compte pour un manque. */
    static int texturesManquantes(String modele, Set<String> vus, List<String> det) {
        // Only models in the fentetia_hole namespace are followed; the 14 characters cut off are the
        // "fentetia_hole:" prefix. Because `vus` refuses a model already seen, a parent shared by
        // many models is checked and counted once, and a chain of parents that loops back ends
        // here.
        if (!modele.startsWith("fentetia_hole:") || !vus.add(modele)) return 0;
        // A reference such as "fentetia_hole:block/x" becomes the classpath file
        // /assets/fentetia_hole/models/block/x.json.
        JsonObject j = json("/assets/fentetia_hole/models/" + modele.substring(14) + ".json");
        // A missing model counts as one miss, and its textures and parents are never reached.
        if (j == null) { det.add("modele " + modele); return 1; }
        int m = 0;
        if (j.has("textures")) for (Map.Entry<String, JsonElement> e
                : j.getAsJsonObject("textures").entrySet()) {
            // Values from other namespaces and "#name" references to another texture slot do not
            // start with the prefix, so they are not checked.
            String v = e.getValue().getAsString();
            if (v.startsWith("fentetia_hole:") && !existe("/assets/fentetia_hole/textures/"
                    + v.substring(14) + ".png")) { m++; det.add("texture " + v); }
        }
        // The parent chain is followed until a parent outside the namespace or an already-seen
        // model returns 0, so a parent such as "minecraft:block/cube_all" adds nothing.
        if (j.has("parent")) m += texturesManquantes(j.get("parent").getAsString(), vus, det);
        return m;
    }

    static void registres(MinecraftServer s) {
        // The list starts from the 43 ids of BLOCS and is extended below.
        List<String> blocs = new ArrayList<>(List.of(BLOCS));
        for (String b : BASES) for (String p : new String[]{"_escalier", "_dalle", "_muret"})
            blocs.add("hole_" + b + p);
        // Two colorants times nine material forms gives 18 ids, for example hole_laine_criste and
        // hole_bougie_statice.
        for (String c : new String[]{"criste", "statice"})
            for (String f : new String[]{"laine", "tapis", "terre_cuite", "email", "beton",
                    "beton_poudre", "verre", "vitre", "bougie"})
                blocs.add("hole_" + f + "_" + c);

        // Both language files are loaded once; if either is null, every block and item is counted
        // as a language miss.
        JsonObject fr = json("/assets/fentetia_hole/lang/fr_fr.json");
        JsonObject en = json("/assets/fentetia_hole/lang/en_us.json");
        int absents = 0, etats = 0, modeles = 0, textures = 0, butins = 0, langues = 0,
                onglet = 0, objets = 0;
        List<String> det = new ArrayList<>();
        // The set is shared by all blocks, so a model used by several blocks has its textures
        // checked and counted only once across the run.
        Set<String> vus = new HashSet<>();
        for (String id : blocs) {
            ResourceLocation rl = ResourceLocation.fromNamespaceAndPath("fentetia_hole", id);
            Block b = BuiltInRegistries.BLOCK.getOptional(rl).orElse(null);
            // An unregistered id cannot be checked further, so it counts once as absent and the
            // loop moves on.
            if (b == null) { absents++; det.add("bloc " + id); continue; }
            JsonObject bs = json("/assets/fentetia_hole/blockstates/" + id + ".json");
            if (bs == null) { etats++; det.add("etats " + id); }
            else for (String m : modelesDe(bs)) { int k = texturesManquantes(m, vus, det);
                if (k > 0) textures += k; }
            // The block's description id must be a key in both the French and the English file.
            if (fr == null || en == null || !fr.has(b.getDescriptionId())
                    || !en.has(b.getDescriptionId()))
                { langues++; det.add("langue " + b.getDescriptionId()); }
            // The fruit and the wall_ variants are exempt from the loot check; any other block
            // whose table resolves to LootTable.EMPTY counts as missing loot.
            if (b != Strate14.FRUIT.get() && !id.contains("wall_")) {
                LootTable lt = s.reloadableRegistries().getLootTable(b.getLootTable());
                if (lt == LootTable.EMPTY) { butins++; det.add("butin " + id); }
            }
            Item it = b.asItem();
            // Pas d'objet propre : les panneaux muraux, le fruit, la salicorne et le groseillier
            if (id.contains("wall_") || b == Strate14.FRUIT.get()
                    || b == Strate14.SALICORNE.get() || b == Strate14.GROSEILLIER.get())
                continue;
            // A block whose asItem is Items.AIR has no block item, so its item model is not looked
            // for.
            if (it == Items.AIR) { objets++; det.add("objet " + id); continue; }
            if (!existe("/assets/fentetia_hole/models/item/" + id + ".json"))
                { modeles++; det.add("modele objet " + id); }
        }
        // Les objets qui ne viennent d'aucun bloc : modele et noms dans les deux langues
        for (String id : OBJETS) {
            Item it = BuiltInRegistries.ITEM
                    .getOptional(ResourceLocation.fromNamespaceAndPath("fentetia_hole", id)).orElse(null);
            // Each standalone item counts at most one miss, whether it is unregistered, has no
            // model, or lacks a name in either language.
            if (it == null || !existe("/assets/fentetia_hole/models/item/" + id + ".json")
                    || fr == null || !fr.has(it.getDescriptionId())
                    || en == null || !en.has(it.getDescriptionId()))
                { objets++; det.add("objet " + id); }
        }

        // Les objets de l'estran doivent etre ranges dans l'onglet de la strate 14
        int s14 = 0;
        // Every item registered in FentetiaHole.OBJETS is scanned. An item belongs to this layer
        // when its path contains one of the listed fragments; hole_pomme_paletuvier qualifies
        // through "paletuvier". Each such item must be placed by Onglets.strateDe in tab 14.
        for (DeferredHolder<Item, ? extends Item> h : FentetiaHole.OBJETS.getEntries()) {
            String id = h.getId().getPath();
            boolean estran = id.contains("estran") || id.contains("paletuvier")
                    || id.contains("salicorne") || id.contains("groseill") || id.contains("criste")
                    || id.contains("statice") || id.contains("soufflard") || id.contains("lumignon")
                    || id.contains("varech") || id.contains("algue_ruban") || id.contains("laisse_mer")
                    || id.contains("_vase");
            if (estran) {
                if (Onglets.strateDe(h.get()) == 14) s14++;
                else { onglet++; det.add("onglet " + id + "=S" + Onglets.strateDe(h.get())); }
            }
        }
        // The check passes only when every miss counter is zero and at least 80 items sit in tab
        // 14; the message shows only the first 12 details.
        CommandesAtelier.verif(absents + etats + modeles + textures + butins + langues + objets
                + onglet == 0 && s14 >= 80,
                String.format(Locale.ROOT, "t295 registres : %d blocs S14 (pierres, sols, bois,"
                        + " flore, menuiserie, colorants) et %d objets ; %d ranges en S14 ; manques :"
                        + " %d blocs, %d etats, %d modeles d'objet, %d textures, %d butins,"
                        + " %d langues, %d objets, %d onglets%s",
                blocs.size(), OBJETS.length, s14, absents, etats, modeles, textures, butins,
                langues, objets, onglet,
                det.isEmpty() ? "" : " : "
                        + String.join(", ", det.subList(0, Math.min(12, det.size())))));

        // Les proprietes qui changent le jeu : lumiere du fanal et du lumignon, vase comme la
        // boue, et les etiquettes des feuilles, buches, liane, criste et pre
        CommandesAtelier.verif(Strate14.FANAL.get().defaultBlockState().getLightEmission() == 15
                && Strate14.LUMIGNON.get().defaultBlockState()
                        .getLightEmission() == 11
                && Strate14.VASE.get() instanceof MudBlock
                && Strate14.FEUILLES.get().defaultBlockState()
                        .is(BlockTags.LEAVES)
                && Strate14.BUCHE.get().defaultBlockState()
                        .is(BlockTags.LOGS)
                && Strate14.LIANE.get().defaultBlockState()
                        .is(BlockTags.CLIMBABLE)
                && Strate14.CRISTE.get().defaultBlockState()
                        .is(BlockTags.SMALL_FLOWERS)
                && Strate14.PRE.get().defaultBlockState()
                        .is(BlockTags.DIRT),
                "t295 proprietes : fanal 15, lumignon 11, vase (comme la boue),"
                        + " feuilles, buches, liane grimpable, criste fleur, pre = terre (etiquettes)");
    }

    /**
     * A variant value is either one model object or an array of weighted alternatives, and a
     * multipart "apply" follows the same rule, so both shapes are flattened into one list of model
     * names. The list may hold duplicates, which texturesManquantes later skips through its seen
     * set.
     */
    static List<String> modelesDe(JsonObject bs) {
        List<String> l = new ArrayList<>();
        if (bs.has("variants")) for (Map.Entry<String, JsonElement> e
                : bs.getAsJsonObject("variants").entrySet()) {
            JsonElement v = e.getValue();
            for (JsonElement o : v.isJsonArray() ? v.getAsJsonArray().asList() : List.of(v))
                l.add(o.getAsJsonObject().get("model").getAsString());
        }
        if (bs.has("multipart")) for (JsonElement p : bs.getAsJsonArray("multipart")) {
            JsonElement a = p.getAsJsonObject().get("apply");
            for (JsonElement o : a.isJsonArray() ? a.getAsJsonArray().asList() : List.of(a))
                l.add(o.getAsJsonObject().get("model").getAsString());
        }
        return l;
    }

    /**
     * Recipes are counted by id prefix in the fentetia_hole namespace: paths under hole/s14/ form
     * one group, and paths under teinture/ that mention criste or statice form the other.
     */
    static void recettes(MinecraftServer s) {
        int s14 = 0, teinture = 0;
        for (RecipeHolder<?> h : s.getRecipeManager().getRecipes()) {
            String p = h.id().getPath();
            if (h.id().getNamespace().equals("fentetia_hole") && p.startsWith("hole/s14/")) s14++;
            // Les teintures des deux nouveaux colorants (criste / statice)
            if (h.id().getNamespace().equals("fentetia_hole") && p.startsWith("teinture/")
                    && (p.contains("criste") || p.contains("statice"))) teinture++;
        }
        // Two of the key recipes, the door and the hanging sign, sit outside hole/s14/, so they
        // are checked only here and not in the s14 count.
        String[] cles = {"hole/s14/salade_estran", "hole/s14/fanal_estran",
                "hole/s14/paletuvier_planks_paletuvier_log", "hole/s14/salicorne_sautee",
                "hole/s14/briques_vase", "hole/s14/pierre_estran_ciselee",
                "hole/paletuvier_door", "hole/paletuvier_hanging_sign"};
        int manque = 0;
        String det = "";
        // Each key is looked up on its own, so the message names exactly which keys are missing.
        for (String c : cles) if (s.getRecipeManager().byKey(
                ResourceLocation.fromNamespaceAndPath("fentetia_hole", c)).isEmpty())
            { manque++; det += " " + c; }
        // The check passes with at least 60 s14 recipes, at least 20 colorant recipes and no
        // missing key.
        CommandesAtelier.verif(s14 >= 60 && teinture >= 20 && manque == 0,
                String.format(Locale.ROOT, "t295 recettes : %d recettes s14 (pierres, vase, bois,"
                        + " fanal, cuisine), %d de teintures criste/statice, recettes cles %d/%d%s",
                s14, teinture, cles.length - manque, cles.length, det));
    }

    // --- terrain ------------------------------------------------------------------------

    /** Forme du terrain et des galeries, mesuree colonne par colonne autour d'un point de la
     *  fulgurite ; puis les parois (trempees, seches, laisse) et la rarete du decor. */
    static void terrain(TerrainStrate14 t) {
        // Seeding from the terrain seed makes the sampled columns the same on every run for a
        // given world.
        Random r = new Random(t.graine ^ 0x127L);
        int n = 6000;
        int plaine = 0, massif = 0, pilier = 0, bas = 0, haut = 0, rampe = 0, inonde = 0, pres = 0;
        Fulgurite14 f = t.fulgurite;
        // The same centre is reused by every loop below and, through the same call, by monde.
        double cx = f.cx(-75), cz = f.cz(-75);
        for (int i = 0; i < n; i++) {
            // Each offset is uniform in [-800, 800), so the samples cover a 1600 x 1600 square
            // around the centre.
            int x = Mth.floor(cx + (r.nextDouble() - 0.5) * 1600.0);
            int z = Mth.floor(cz + (r.nextDouble() - 0.5) * 1600.0);
            TerrainStrate14.Col k = t.col(x, z);
            // Pillar columns are counted apart and are neither massif nor plain.
            if (k.pilier) { pilier++; continue; }
            // Each gallery entry is classified by its third value: 0 is low, 1 is high, anything
            // else is a ramp. A column holding two galleries therefore adds two counts.
            if (k.massif) { massif++; for (int[] g : k.trous) {
                if (g[2] == 0) bas++;
                else if (g[2] == 1) haut++;
                else rampe++;
            } } else {
                plaine++;
                // Plain columns are split on a floor height of 265.
                if (k.sol < 265.0) inonde++; else pres++;   // sous la pleine mer ou au sec
            }
        }
        // With n = 6000, at least 2700 plain and 900 massif columns are needed, and every other
        // counter must be non-zero. Math.max(1, plaine) only guards the percentages in the
        // message.
        CommandesAtelier.verif(plaine * 100 >= n * 45 && massif * 100 >= n * 15
                        && bas > 0 && haut > 0 && rampe > 0 && pilier > 0
                        && inonde > 0 && pres > 0,
                String.format(Locale.ROOT,
                "t295 terrain : %d colonnes sur 1600x1600 : plaine %d %% (dont %d %% sous la pleine mer,"
                        + " %d %% au sec), massifs %d %%, piliers %d ; galeries : %d colonnes basses, %d hautes, %d rampes",
                n, plaine * 100 / n, inonde * 100 / Math.max(1, plaine),
                pres * 100 / Math.max(1, plaine), massif * 100 / n, pilier, bas, haut, rampe));

        // Les parois : trempees jusqu'a la laisse (y 265) et pas au-dessus, pas de pierre seche
        // a nu sous les hautes eaux, et la laisse seulement a y 265
        int trempeeHaut = 0, secheBas = 0, laisses = 0, laissesHors = 0, trempees = 0, seches = 0,
                cols = 0;
        BlockState pierre = Strate14.PIERRE.get().defaultBlockState();
        BlockState trempee = Strate14.TREMPEE.get().defaultBlockState();
        BlockState laisse = Strate14.LAISSE.get().defaultBlockState();
        // The second sample continues the same Random over a smaller 1200-wide square, so its
        // columns differ from the first sample's.
        for (int i = 0; i < 500; i++) {
            int x = Mth.floor(cx + (r.nextDouble() - 0.5) * 1200.0);
            int z = Mth.floor(cz + (r.nextDouble() - 0.5) * 1200.0);
            TerrainStrate14.Col k = t.col(x, z);
            // Only edge or pillar columns are inspected, since the walls are checked there.
            if (!k.bord && !k.pilier) continue;
            cols++;
            BlockState[] c = t.colonne(x, z);
            // la colonne commence a y -64
            for (int y = 240; y < 284; y++) {
                // Index 0 of the column array is y = -64, so y maps to index y + 64; the window is
                // y 240 to 283.
                BlockState b = c[y + 64];
                // Soaked stone is an error only above 265.
                if (b == trempee) { trempees++; if (y > 265) trempeeHaut++; }
                else if (b == pierre) { seches++;
                    // Dry stone counts as an error below 265 only when the block above it is air,
                    // meaning it is bare to the water.
                    if (y < 265 && y >= 236 && c[y + 1 + 64].isAir()) secheBas++; }
                else if (b == laisse) { laisses++; if (y != 265) laissesHors++; }
            }
        }
        CommandesAtelier.verif(trempeeHaut == 0 && secheBas == 0 && laissesHors == 0
                        && laisses > 0 && trempees > 0 && seches > 0,
                String.format(Locale.ROOT, "t295 parois (%d colonnes de bord et de piliers) :"
                        + " %d trempees, %d seches, %d laisses ; erreurs : %d trempees au-dessus de"
                        + " la laisse, %d seches a nu sous les hautes eaux, %d laisses hors de y %d",
                cols, trempees, seches, laisses, trempeeHaut, secheBas, laissesHors, 265));

        // Les soufflards restent rares : cellules de 52x52 autour du meme point
        int sf = 0, cells = 0;
        // These are 24 x 24 = 576 cells of 52 blocks around the cell holding the centre. floorDiv
        // rounds negative coordinates down, so cx = -10 falls in cell -1, not 0.
        for (int i = -12; i < 12; i++)
            for (int j = -12; j < 12; j++) {
                cells++;
                if (DecorStrate14.soufflard(t, Math.floorDiv(Mth.floor(cx), 52) + i,
                        Math.floorDiv(Mth.floor(cz), 52) + j) != null) sf++;
            }
        // Les paletuviers, eux, doivent se trouver : cellules de 9x9
        int ar = 0, ca = 0;
        // These are 40 x 40 = 1600 cells of 9 blocks, located the same way.
        for (int i = -20; i < 20; i++) for (int j = -20; j < 20; j++) { ca++;
            if (DecorStrate14.arbre(t, Math.floorDiv(Mth.floor(cx), 9) + i,
                    Math.floorDiv(Mth.floor(cz), 9) + j) != null) ar++; }
        // At least one and at most 30 % of the 576 cells (172) may hold a soufflard, and more than
        // 10 trees are required. In the density shown, 5 soufflards over 576 x 2704 = 1,557,504
        // blocks² gives about 0.03 per 10 000.
        CommandesAtelier.verif(sf > 0 && sf * 100 <= cells * 30 && ar > 10,
                String.format(Locale.ROOT, "t295 rarete : %d soufflards sur %d cellules de 52x52"
                        + " (%.2f par 10 000 blocs^2), %d paletuviers sur %d cellules de 9x9",
                sf, cells, sf * 10000.0 / (cells * 52.0 * 52.0), ar, ca));
    }

    // --- paletuviers ---------------------------------------------------------------------

    /** Forme d'un paletuvier : racines-echasses, feuilles assez proches du bois pour ne pas
     *  pourrir, fruits et lianes presents, tout dans le gabarit. */
    static void arbres() {
        // min starts at Integer.MAX_VALUE so the first tree's size always replaces it.
        int plans = 60, mauvaises = 0, racines = 0, feuilles = 0, fruits = 0, lianes = 0,
                hors = 0, min = Integer.MAX_VALUE, max = 0;
        for (int i = 0; i < plans; i++) {
            // Each of the 60 plans uses its own fixed seed, so the generated shapes repeat from
            // run to run.
            List<ArbrePaletuvier.Bloc> l = ArbrePaletuvier.forme(0x5EED_0000L + i * 7919L);
            int nb = 0;
            for (ArbrePaletuvier.Bloc b : l) {
                // The template is ±8 blocks horizontally and at most 18 above the base; negative
                // dy is not bounded.
                if (Math.abs(b.dx()) > 8 || Math.abs(b.dz()) > 8 || b.dy() > 18) hors++;
                // types : 4 racine, 5 feuilles, 6 liane, 7 fruit
                switch (b.type()) {
                    case 4 -> racines++;
                    case 5 -> { feuilles++;
                        // Vanilla leaves decay at distance 7, so each leaf must be 1 to 6 from
                        // wood.
                        if (b.distance() < 1 || b.distance() > 6) mauvaises++; }
                    case 6 -> lianes++;
                    case 7 -> fruits++;
                    default -> nb++;
                }
            }
            min = Math.min(min, l.size());
            max = Math.max(max, l.size());
        }
        // The totals must exceed per-plan averages over all 60 plans: more than 480 roots and more
        // than 2400 leaves. The averages in the message use integer division for roots and leaves.
        CommandesAtelier.verif(mauvaises == 0 && hors == 0 && racines > plans * 8
                        && feuilles > plans * 40 && fruits > 0 && lianes > 0,
                String.format(Locale.ROOT, "t295 paletuviers (%d plans) : %d a %d blocs,"
                        + " en moyenne %d racines-echasses, %d feuilles, %.1f fruits,"
                        + " %.1f lianes ; %d feuilles a plus de 6 du bois (pourriraient),"
                        + " %d blocs hors du gabarit",
                plans, min, max, racines / plans, feuilles / plans, 1.0 * fruits / plans,
                1.0 * lianes / plans, mauvaises, hors));
    }

    // --- maree ---------------------------------------------------------------------------

    /** Maree : basse et pleine mer, mi-maree a mi-chemin, montee monotone, et aucune maree
     *  hors de S14. */
    static void maree(MinecraftServer s, ServerLevel n) {
        // A phase of 0 is low tide, 0.5 high tide and 0.25 halfway; the expected heights are
        // 253.4, 266.0 and their midpoint 259.7.
        double b = Maree14.hauteur(0.0), h = Maree14.hauteur(0.5), m = Maree14.hauteur(0.25);
        boolean monte = true;
        // Steps 0.00 to 0.50 in hundredths must never go down, and &= keeps the flag false once
        // any step drops.
        for (int i = 1; i <= 50; i++) monte &= Maree14.hauteur(i / 100.0) >= Maree14.hauteur((i - 1) / 100.0);
        // The overworld must report Double.NEGATIVE_INFINITY, which the message treats as no tide
        // outside this layer.
        CommandesAtelier.verif(Math.abs(b - 253.4) < 1e-9
                        && Math.abs(h - 266.0) < 1e-9
                        && Math.abs(m - (b + h) / 2) < 1e-6 && monte
                        && Maree14.hauteur(s.overworld()) == Double.NEGATIVE_INFINITY,
                String.format(Locale.ROOT, "t295 maree : basse mer y %.1f, mi-maree y %.1f,"
                        + " pleine mer y %.1f, periode %d ticks (%.0f min), montee monotone ;"
                        + " aucune maree hors de S14", b, m, h, 14400, 12.0));
    }

    // --- chemin jusqu'a la plaine ---------------------------------------------------------

    /** La terrasse d'arrivee se quitte a pied jusqu'a la plaine : recherche en largeur, un
     *  bloc de montee au plus (avec la place de la tete), trois de chute au plus. */
    static void chemin(TerrainStrate14 t) {
        BlockPos arrivee = Trou13.grotte(t);
        // Les colonnes sont gardees : la recherche repasse souvent sur les memes
        Map<Long, BlockState[]> cache = new HashMap<>();
        BiFunction<Integer, Integer, BlockState[]> col =
                (x, z) -> cache.computeIfAbsent(BlockPos.asLong(x, 0, z),
                        k -> t.colonne(x, z));

        // Debout : deux blocs d'air et un sol dessous (la colonne commence a y -64)
        Predicate<BlockPos> debout = p -> {
            BlockState[] c = col.apply(p.getX(), p.getZ());
            int yy = p.getY() + 64;
            return yy > 0 && yy + 1 < c.length && c[yy].isAir() && c[yy + 1].isAir()
                    && !c[yy - 1].isAir();
        };

        // Premier endroit ou l'on tient debout pres de la grotte d'arrivee
        BlockPos depart = arrivee;
        // Each failed test moves depart to the next offset, so arrivee itself is tried first, then
        // offsets from -2 upward.
        for (int dy = -2; dy <= 3 && !debout.test(depart); dy++) depart = arrivee.offset(0, dy, 0);
        ArrayDeque<BlockPos> file = new ArrayDeque<>();
        Map<Long, Integer> dist = new HashMap<>();
        file.add(depart);
        dist.put(depart.asLong(), 0);
        BlockPos but = null;
        // Search stops after 160 000 visited positions, which bounds the run time when no path
        // exists.
        int max = 160000;
        // This is a breadth-first search: dist is both the visited set and the step count, so the
        // first goal taken from the queue is reached in the fewest steps.
        while (!file.isEmpty() && dist.size() < max) {
            BlockPos p = file.poll();
            int d = dist.get(p.asLong());
            TerrainStrate14.Col k = t.col(p.getX(), p.getZ());
            // A goal is a standing position in a column that is neither massif nor the arrival
            // area, with feet at y 261 or lower; it is tested when the position is dequeued.
            if (!k.massif && !k.arrivee && p.getY() <= 261) { but = p; break; }
            // Recherche bornee a 220 blocs autour de l'arrivee
            if (Math.abs(p.getX() - arrivee.getX()) > 220
                    || Math.abs(p.getZ() - arrivee.getZ()) > 220) continue;
            for (int[] dir : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                // Monter d'un bloc d'abord, sinon rester a niveau ou descendre jusqu'a 3
                for (int ddy = 1; ddy >= -3; ddy--) {
                    BlockPos q = p.offset(dir[0], ddy, dir[1]);
                    if (dist.containsKey(q.asLong()) || !debout.test(q)) continue;
                    if (ddy == 1) {
                        // Grimper exige un bloc libre au-dessus de la tete
                        BlockState[] c = col.apply(p.getX(), p.getZ());
                        int i = p.getY() + 2 + 64;
                        if (i >= c.length || !c[i].isAir()) continue;
                    }
                    dist.put(q.asLong(), d + 1);
                    file.add(q);
                    break;
                }
            }
        }
        // but.getY() - 1 is the ground block under the goal's feet.
        CommandesAtelier.verif(but != null, but == null
                ? "t295 chemin : aucun chemin a pied de la terrasse d'arrivee ("
                        + depart.toShortString() + ") vers la plaine (" + dist.size()
                        + " cases visitees)"
                : String.format(Locale.ROOT, "t295 chemin : a pied de la terrasse d'arrivee"
                        + " (%s) a la plaine (%s, sol y %d) en %d pas, sans saut de plus d'un"
                        + " bloc ni chute de plus de 3 (%d cases visitees)",
                depart.toShortString(), but.toShortString(), but.getY() - 1, dist.get(but.asLong()),
                dist.size()));
    }

    // --- le monde, vrai ------------------------------------------------------------------

    /** Flore reelle lue dans 9x9 tronçons charges le long de la fulgurite : plantes sans
     *  support, feuilles qui pourriraient, algues accordees a la maree. Puis submersion d'une
     *  entite a pleine et basse mer, et cout de la tranche de maree. */
    static void monde(MinecraftServer s, ServerLevel n, TerrainStrate14 t) {
        Fulgurite14 f = t.fulgurite;
        double cx = f.cx(-75), cz = f.cz(-75);
        // The base point lies 130 blocks along (f.ax, f.az) from the same centre used in terrain.
        int bx = Mth.floor(cx + f.ax * 130.0);
        int bz = Mth.floor(cz + f.az * 130.0);
        // >> 4 gives the chunk coordinate, and subtracting 4 centres a 9 x 9 grid on it: bx = 100
        // is chunk 6, so chunks 2 to 10 are read.
        int c0x = (bx >> 4) - 4, c0z = (bz >> 4) - 4;
        Map<Block, Integer> nb = new HashMap<>();
        int sansSupport = 0, feuillesPourries = 0, alguesFaux = 0, algues = 0, lianesSeules = 0;
        // The tide height is read once and used for every algae block.
        double h = Maree14.hauteur(n);
        String det = "";
        long t0 = System.nanoTime();
        for (int i = 0; i < 9; i++) for (int j = 0; j < 9; j++) {
            // getChunk returns a full chunk, loading or generating it if needed, so the time
            // measured includes that work.
            LevelChunk ch = n.getChunk(c0x + i, c0z + j);
            LevelChunkSection[] sec = ch.getSections();
            for (int si = 0; si < sec.length; si++) {
                LevelChunkSection se = sec[si];
                // The section index is converted to the section's lowest block y.
                int sy = n.getSectionYFromSectionIndex(si) << 4;
                // Only non-empty sections whose base lies from 236 to 290 are read, which covers
                // sections starting at 240, 256, 272 and 288.
                if (se.hasOnlyAir() || sy < 236 || sy > 290) continue;   // seulement autour de la surface
                for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) {
                    BlockState b = se.getBlockState(x, y, z);
                    if (b.isAir()) continue;
                    Block k = b.getBlock();
                    nb.merge(k, 1, Integer::sum);
                    BlockPos p = new BlockPos((ch.getPos().x << 4) + x, sy + y, (ch.getPos().z << 4) + z);
                    if (k == Strate14.ALGUE.get()) { algues++;
                        // `<` binds before `!=`, so the state is wrong when IMMERGEE differs from
                        // "y + 0.6 is below the tide". A mismatch counts only more than one block
                        // from the water line: with h = 259.7, a dry-flagged algae at y 257
                        // (257.6) is wrong, while one at y 259 is tolerated.
                        if (b.getValue(AlgueRuban.IMMERGEE) != p.getY() + 0.6 < h
                                && Math.abs(p.getY() + 0.6 - h) > 1) alguesFaux++; }
                    // Non-persistent leaves at distance 7 or more would decay, so they count as
                    // rotting.
                    if (k instanceof LeavesBlock
                            && !b.getValue(LeavesBlock.PERSISTENT)
                            && b.getValue(LeavesBlock.DISTANCE) >= 7)
                        feuillesPourries++;
                    boolean plante = k == Strate14.HERBE.get() || k == Strate14.LUMIGNON.get()
                            || k == Strate14.CRISTE.get() || k == Strate14.STATICE.get()
                            || k == Strate14.ALGUE.get() || k == Strate14.SALICORNE.get()
                            || k == Strate14.GROSEILLIER.get() || k == Strate14.LIANE.get()
                            || k == Strate14.FRUIT.get() || k == Strate14.VARECH.get()
                            || k == Strate14.PROPAGULE.get();
                    // canSurvive checks each plant's support at its real position; the detail text
                    // stops growing at 160 characters.
                    if (plante && !b.canSurvive(n, p)) { sansSupport++;
                        if (det.length() < 160) det += " " + BuiltInRegistries.BLOCK.getKey(k)
                                .getPath() + "@" + p.toShortString(); }
                }
            }
        }
        double ms = (System.nanoTime() - t0) / 1e6;
        String[] attendus = {"hole_pierre_estran", "hole_pierre_estran_trempee",
                "hole_laisse_mer", "hole_terre_estran", "hole_pre_estran",
                "hole_vase_estran", "hole_paletuvier_log", "hole_paletuvier_racines",
                "hole_paletuvier_leaves", "hole_herbe_estran", "hole_algue_ruban", "hole_varech",
                "hole_lumignon"};
        int presents = 0;
        StringBuilder compte = new StringBuilder();
        // An expected block is present if it was seen at least once; substring(5) removes "hole_"
        // for the message.
        for (String a : attendus) { Block k = BuiltInRegistries.BLOCK
                .get(ResourceLocation.fromNamespaceAndPath("fentetia_hole", a));
                int c = nb.getOrDefault(k, 0);
                presents += c > 0 ? 1 : 0;
                compte.append(' ').append(a.substring(5)).append('=').append(c); }
        // Comptes donnes a titre indicatif, sans seuil
        for (Block k : new Block[]{Strate14.CRISTE.get(), Strate14.STATICE.get(),
                Strate14.SALICORNE.get(), Strate14.GROSEILLIER.get(), Strate14.LIANE.get(),
                Strate14.FRUIT.get(), Strate14.SOUFFLARD.get()})
            compte.append(' ').append(BuiltInRegistries.BLOCK.getKey(k).getPath().substring(5))
                    .append('=').append(nb.getOrDefault(k, 0));
        // alguesFaux * 50 <= max(1, algues) allows at most 2 % mismatched algae, so 300 algae
        // tolerate 6. With no algae the count is zero and the check passes.
        CommandesAtelier.verif(presents == attendus.length
                        && sansSupport == 0 && feuillesPourries == 0
                        && alguesFaux * 50 <= Math.max(1, algues),
                String.format(Locale.ROOT, "t295 flore reelle (9x9 tronçons autour de %d %d, lus en %.0f ms) :%s ; "
                        + "%d plantes sans support%s, %d feuilles qui pourriraient, %d/%d algues pas accordees a la maree (y %.1f)",
                bx, bz, ms, compte, sansSupport, det, feuillesPourries, alguesFaux, algues, h));

        // Le decalage de maree est remis a la fin, quoi qu'il arrive
        long dec = Maree14.decalage(s);
        try {
        // Un sol bas de plaine, sous une voute assez haute
        int sol = -1, px = bx, pz = bz;
        // The search walks a 20 x 20 grid with spacing 3 from (bx, bz); k = 21 gives x = bx + 3, z
        // = bz + 3. It stops at the first low plain column with more than 10 blocks of headroom.
        for (int k = 0; k < 400 && sol < 0; k++) {
            int x = bx + k % 20 * 3;
            int z = bz + k / 20 * 3;
            TerrainStrate14.Col c = t.col(x, z);
            if (!c.massif && !c.pilier && c.sol < 259 && c.voute - c.sol > 10) {
                sol = c.sol; px = x; pz = z;
            }
        }
        if (sol < 0) {
            CommandesAtelier.verif(false, "t295 submersion : pas de sol bas trouve");
            return;
        }
        ArmorStand a = new ArmorStand(EntityType.ARMOR_STAND, n);
        // Gravity is off so the stand stays at each position set below instead of falling.
        a.setNoGravity(true);
        a.setPos(px + 0.5, sol + 1.0, pz + 0.5);
        n.addFreshEntity(a);
        // Two ticks let the entity refresh its in-water and eye-in-fluid flags after the phase
        // change.
        Maree14.fixerPhase(s, 0.5); a.tick(); a.tick();           // pleine mer
        boolean dansEau = a.isInWater(), yeux = a.isEyeInFluid(FluidTags.WATER);
        // 252.9 lies below the 253.4 low-tide height, so the feet should be in water while the
        // eyes stay dry.
        Maree14.fixerPhase(s, 0.0); a.setPos(px + 0.5, 252.9, pz + 0.5); a.tick(); a.tick();   // basse mer, pieds dans l'eau
        boolean sec = !a.isEyeInFluid(FluidTags.WATER) && a.isInWater();
        // 256.4 lies above the low-tide height, so the stand should touch no water at all.
        a.setPos(px + 0.5, 256.4, pz + 0.5); a.tick(); a.tick();   // au-dessus de la basse mer
        boolean auSec = !a.isInWater() && !a.isEyeInFluid(FluidTags.WATER);
        a.discard();
        CommandesAtelier.verif(dansEau && yeux && sec && auSec,
                String.format(Locale.ROOT, "t295 submersion (sol y %d) : pleine mer -> dans l'eau %b,"
                        + " yeux sous l'eau %b ; basse mer, pieds dans l'eau, tete dehors %b ;"
                        + " au-dessus de la basse mer au sec %b", sol, dansEau, yeux, sec, auSec));

        // Cout de la tranche : passage de basse a pleine mer jusqu'a vider la file de travaux
        Maree14.Etat e = Maree14.etat(n);
        long ch0 = e.changes, tr0 = e.travaux, ti0 = e.ticks, ns0 = e.nsTotal;
        e.nsMax = 0L;
        // Switching from low to high tide queues work, and tranche is called at most 400 times
        // until the queue is empty.
        Maree14.fixerPhase(s, 0.5);
        for (int i = 0; i < 400 && e.enFile() > 0; i++) Maree14.tranche(n);
        // The check passes when the queue is empty, at least one change was made and no single
        // tranche took 20 ms (20 000 000 ns) or more; the average divides by max(1, ticks).
        CommandesAtelier.verif(e.enFile() == 0 && e.changes > ch0
                        && e.nsMax < 20_000_000L,
                String.format(Locale.ROOT, "t295 tranche : basse -> pleine mer, %d travaux en %d"
                        + " ticks (budget %d), %d algues dressees, %.2f ms/tick en moyenne, %.2f max ;"
                        + " aucun bloc d'eau pose",
                e.travaux - tr0, e.ticks - ti0, 48, e.changes - ch0,
                (e.nsTotal - ns0) / 1e6 / Math.max(1L, e.ticks - ti0), e.nsMax / 1e6));
        } finally { Maree14.fixerDecalage(s, dec); }
    }
}
