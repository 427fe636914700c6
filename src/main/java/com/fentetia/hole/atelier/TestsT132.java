/*
 * Runs in-game checks for stratum 8 and reports each one as a boolean plus a message through
 * CommandesAtelier.verif. It first checks resources and tags, then runs three placement tests in
 * one scratch box near the top of a loaded level. The box is cleared between tests, so leftovers
 * from one test cannot change the next. Every placement uses client-only update flags, so
 * neighbouring blocks are not notified while the scenes are built.
 */
package com.fentetia.hole.atelier;

import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate8.BouleGivre;
import com.fentetia.hole.strate8.PousseGivrelle;
import com.fentetia.hole.strate8.Strate8;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * T132 — La strate 8, vue par le jeu.
 *
 * <p>Les textures sont presentes, les blocs ont leur etat et leur nom en FR/EN, les recettes
 * sont chargees, les etiquettes sont posees ; la pousse de givrelle grandit, la boule de givre
 * gele l'eau, et les lianes gelees pendent sous la givrine sans flotter dans le vide.
 */
final class TestsT132 {

    private TestsT132() {
    }

    /**
     * Block texture names looked up under textures/block/hole. ressources adds three item textures
     * to these 22, so the expected total is 25.
     */
    private static final String[] TEXTURES = {
        "givrine", "givrine_givree", "givrine_concassee", "givrine_polie",
        "briques_givrine", "briques_givrine_fendues", "givrine_ciselee", "glace_luisante",
        "mousse_givre", "givrelle_log", "givrelle_log_top", "givrelle_planks", "givrelle_chapeau",
        "fleur_givre", "clochette_glace", "herbe_givree", "champignon_froid",
        "givrelle_pousse", "lichen_cristal", "liane_gelee", "liane_gelee_corps", "cristaux_givre"
    };

    /**
     * Recipe paths under fentetia_hole:hole/s8/. All 14 must resolve for the recipe check to pass.
     */
    private static final String[] RECETTES = {
        "givrine_cuisson", "briques_fendues", "givrine_polie", "briques_givrine",
        "givrine_ciselee", "givrine_givree", "glace_luisante", "poudre_champignon",
        "boule_givre", "mousse_givre", "tapis_mousse_givre", "givrelle_planks",
        "lanterne_givre", "neige_poudre"
    };

    /**
     * The order matters: pousse leaves a giant mushroom in the box, so the box is cleared before
     * boule. liane works at offset (3,8,3), away from the two cells boule touches, so no clearing
     * is needed between them.
     */
    static void lancer(MinecraftServer s) {
        ressources(s);
        etiquettes();
        // If the stratum 1 level is not loaded, the tests fall back to the overworld.
        ServerLevel n = s.getLevel(Strates.STRATE_1);
        if (n == null) {
            n = s.overworld();
        }
        // Sits 40 blocks below the level's build limit, so the box (up to y+16) stays in range.
        // For example, a limit of 320 puts b at y 280.
        BlockPos b = new BlockPos(72, n.getMaxBuildHeight() - 40, 72);
        // Loads the chunk first, so the setBlock and getBlockState calls below act on a loaded
        // chunk.
        n.getChunk(b);
        nettoyer(n, b);
        pousse(n, b);
        nettoyer(n, b);
        boule(n, b);
        liane(n, b);
        nettoyer(n, b);
        // The stratum 8 dimension is only checked for existence here. None of the block tests run
        // inside it.
        CommandesAtelier.verif(
            s.getLevel(Strates.STRATE_8) != null, "strate 8 : dimension chargee");
    }

    /**
     * Clears a 13×19×13 box spanning x and z −6..6 and y −2..16 around b. Flag 18 combines client
     * updates with known-shape updates, so removed blocks do not trigger neighbour shape updates.
     */
    private static void nettoyer(ServerLevel n, BlockPos b) {
        for (BlockPos p : BlockPos.betweenClosed(b.offset(-6, -2, -6), b.offset(6, 16, 6))) {
            if (!n.getBlockState(p).isAir()) {
                n.setBlock(p, Blocks.AIR.defaultBlockState(), 18);
            }
        }
    }

    /**
     * Reads a classpath resource as UTF-8 text. It returns null both when the resource is absent
     * and on any read error, and callers treat null as missing.
     */
    private static String lire(String chemin) {
        try (InputStream in = TestsT132.class.getResourceAsStream(chemin)) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static void ressources(MinecraftServer s) {
        // tx counts textures found. manque collects the missing names, each with a leading space,
        // and is appended to the failure message.
        int tx = 0;
        StringBuilder manque = new StringBuilder();
        for (String t : TEXTURES) {
            if (lire("/assets/fentetia_hole/textures/block/hole/" + t + ".png") != null) {
                tx++;
            } else {
                manque.append(' ').append(t);
            }
        }
        // Item textures are listed inline and live under textures/item/hole rather than
        // textures/block/hole.
        for (String t : new String[] {"eclat_givre", "poudre_givre", "boule_givre"}) {
            if (lire("/assets/fentetia_hole/textures/item/hole/" + t + ".png") != null) {
                tx++;
            } else {
                manque.append(' ').append(t);
            }
        }
        CommandesAtelier.verif(tx == TEXTURES.length + 3,
            "strate 8 : textures " + tx + "/" + (TEXTURES.length + 3) + manque);

        // Both lang files are read once as raw text. Keys are found by substring search, not by
        // parsing the JSON.
        String en = lire("/assets/fentetia_hole/lang/en_us.json");
        String fr = lire("/assets/fentetia_hole/lang/fr_fr.json");
        int blocs = 0;
        int nommes = 0;
        StringBuilder sans = new StringBuilder();
        // Selects every fentetia_hole block whose path contains one of the listed fragments. Each
        // selected block needs its key in both lang files and its own blockstate file to count as
        // named.
        for (Block bl : BuiltInRegistries.BLOCK) {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(bl);
            String p = id.getPath();
            if (id.getNamespace().equals("fentetia_hole")
                && (p.contains("givr") || p.contains("glace_luisante") || p.contains("froid")
                    || p.contains("lichen_cristal") || p.contains("liane_gelee"))) {
                blocs++;
                // The key is matched with its quotes against the raw JSON, so
                // block.fentetia_hole.givrine is not satisfied by block.fentetia_hole.givrine_polie. A
                // missing lang file leaves every block unnamed.
                String k = "\"block.fentetia_hole." + p + "\"";
                if (en == null || fr == null || !en.contains(k) || !fr.contains(k)
                    || lire("/assets/fentetia_hole/blockstates/" + p + ".json") == null) {
                    sans.append(' ').append(p);
                } else {
                    nommes++;
                }
            }
        }
        // Requiring at least 40 matched blocks makes the check fail if the fragment filter catches
        // too few blocks, even when every matched block is named.
        CommandesAtelier.verif(blocs >= 40 && nommes == blocs,
            "strate 8 : " + nommes + "/" + blocs + " blocs avec etat + FR/EN" + sans);

        int r = 0;
        for (String id : RECETTES) {
            // byKey returns an Optional, so only present recipes are counted.
            if (s.getRecipeManager().byKey(
                    ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole/s8/" + id))
                .isPresent()) {
                r++;
            }
        }
        // The door recipe is found by scanning every recipe for one whose result item is
        // hole_givrelle_door, rather than by looking up an id.
        boolean bois = s.getRecipeManager().getRecipes().stream()
            .anyMatch(h -> h.value().getResultItem(s.registryAccess()).getItem()
                == BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath(
                    "fentetia_hole", "hole_givrelle_door")));
        CommandesAtelier.verif(r == RECETTES.length && bois,
            "strate 8 : recettes " + r + "/" + RECETTES.length + ", porte de givrelle " + bois);
    }

    private static void etiquettes() {
        // All tags are combined into one check, so a failure does not say which tag is missing.
        // The list indexes 3, 0 and 2 pick single entries from MURETS, DALLES and ESCALIERS.
        CommandesAtelier.verif(
            Strate8.GIVRINE.get().defaultBlockState().is(BlockTags.MINEABLE_WITH_PICKAXE)
                && Strate8.GIVRELLE_BUCHE.get().defaultBlockState().is(BlockTags.LOGS)
                && Strate8.GIVRELLE_BUCHE.get().defaultBlockState().is(BlockTags.MINEABLE_WITH_AXE)
                && Strate8.LIANE.get().defaultBlockState().is(BlockTags.CLIMBABLE)
                && Strate8.LIANE_CORPS.get().defaultBlockState().is(BlockTags.CLIMBABLE)
                && Strate8.MURETS.get(3).get().defaultBlockState().is(BlockTags.WALLS)
                && Strate8.DALLES.get(0).get().defaultBlockState().is(BlockTags.SLABS)
                && Strate8.ESCALIERS.get(2).get().defaultBlockState().is(BlockTags.STAIRS)
                && Strate8.FLEUR.get().defaultBlockState().is(BlockTags.SMALL_FLOWERS),
            "strate 8 : etiquettes (pioche, buche, hache, escalade des lianes, murets, dalles,"
                + " escaliers, fleurs)");
    }

    private static void pousse(ServerLevel n, BlockPos b) {
        // The moss under b is the soil the sapling must survive on.
        n.setBlock(b.below(), Strate8.MOUSSE.get().defaultBlockState(), Block.UPDATE_CLIENTS);
        n.setBlock(b, Strate8.GIVRELLE_POUSSE.get().defaultBlockState(), Block.UPDATE_CLIENTS);
        CommandesAtelier.verif(
            Strate8.GIVRELLE_POUSSE.get().defaultBlockState().canSurvive(n, b),
            "givrelle : la pousse tient sur la mousse");

        // Sous un plafond bas, la pousse reste une pousse.
        n.setBlock(b.offset(0, 6, 0), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
        // Stone six blocks above b acts as a low ceiling. Growth must fail and leave the sapling
        // in place.
        CommandesAtelier.verif(
            !PousseGivrelle.pousser(n, b, n.random)
                && n.getBlockState(b).is(Strate8.GIVRELLE_POUSSE.get()),
            "givrelle : pas de pousse sous un plafond bas");
        // Removing the ceiling before the second attempt is what lets the mushroom grow.
        n.setBlock(b.offset(0, 6, 0), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);

        // Sans plafond, la pousse devient un champignon geant.
        boolean ok = PousseGivrelle.pousser(n, b, n.random);
        int chapeau = 0;
        // Scans y 0..16 of the same x/z box and counts cap blocks. At least 12 are required, and b
        // must have become a trunk.
        for (BlockPos p : BlockPos.betweenClosed(b.offset(-6, 0, -6), b.offset(6, 16, 6))) {
            if (n.getBlockState(p).is(Strate8.GIVRELLE_CHAPEAU.get())) {
                chapeau++;
            }
        }
        CommandesAtelier.verif(ok
                && n.getBlockState(b).is(Strate8.GIVRELLE_BUCHE.get()) && chapeau >= 12,
            "givrelle : la pousse devient un champignon geant (" + chapeau
                + " blocs de chapeau)");
    }

    private static void boule(ServerLevel n, BlockPos b) {
        // Eau sur un socle de pierre : la boule placee juste dedans doit la geler.
        n.setBlock(b.below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
        n.setBlock(b, Blocks.WATER.defaultBlockState(), Block.UPDATE_CLIENTS);
        BouleGivre e = new BouleGivre(Strate8.BOULE_ENTITE.get(), n);
        // The entity sits 0.6 above b's base, inside the water block, with no velocity. One manual
        // tick must freeze the water to frosted ice and remove the entity.
        e.setPos(b.getX() + 0.5, b.getY() + 0.6, b.getZ() + 0.5);
        e.setDeltaMovement(0.0, 0.0, 0.0);
        n.addFreshEntity(e);
        e.tick();
        CommandesAtelier.verif(
            n.getBlockState(b).is(Blocks.FROSTED_ICE) && e.isRemoved(),
            "boule de givre : gele l'eau qu'elle frole");
        // Discards the entity if the check failed, so it does not stay in the world.
        if (!e.isRemoved()) {
            e.discard();
        }
    }

    private static void liane(ServerLevel n, BlockPos b) {
        // The column is givrine at h, liane body one block below and liane tip two blocks below.
        // Both liane pieces must survive under that support.
        BlockPos h = b.offset(3, 8, 3);
        n.setBlock(h, Strate8.GIVRINE.get().defaultBlockState(), Block.UPDATE_CLIENTS);
        n.setBlock(h.below(), Strate8.LIANE_CORPS.get().defaultBlockState(),
            Block.UPDATE_CLIENTS);
        n.setBlock(h.below(2), Strate8.LIANE.get().defaultBlockState(), Block.UPDATE_CLIENTS);
        boolean tient = n.getBlockState(h.below(2)).canSurvive(n, h.below(2))
            && n.getBlockState(h.below()).canSurvive(n, h.below());
        // The tip is tested at b+(−4,10,−4), where the box was cleared and nothing was placed
        // since. With no support there, it must not survive.
        boolean vide = !Strate8.LIANE.get().defaultBlockState().canSurvive(
            n, b.offset(-4, 10, -4));
        CommandesAtelier.verif(tient && vide,
            "liane gelee : pend sous la givrine, ne flotte pas dans le vide");
    }
}
