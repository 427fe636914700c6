/*
 * Provides a permission-2 "atelier" command branch that runs in-game self-checks against the live
 * server. The checks cover recipe and loot coverage of the mod's items, dye families, block and
 * item resource files, advancements and the events that trigger them, the tier-6 wish egg and a
 * fixed list of test-suite classes. The command then builds balloon test rigs in the overworld.
 * Every check goes through verif, which bumps the static ok/ko counters and reports to the log and
 * to the source held in src, so each entry point sets src and zeroes the counters first. "test"
 * leaves rigs, forced chunks and balloon references in static fields, and "suite" later reads,
 * clears and releases them, so it expects a "test" run earlier in the same server session. bilan
 * prints the tally and returns 1 only when no check failed.
 */
package com.fentetia.hole.atelier;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.RacineCommande;
import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.details.Souvenir;
import com.fentetia.hole.escalade.Grimpe;
import com.fentetia.hole.faune.puits.FaunePuits;
import com.fentetia.hole.faune.s5.FauneS5;
import com.fentetia.hole.faune.s6.EffetsS6;
import com.fentetia.hole.ile.IleAbysse;
import com.fentetia.hole.oeuf.AnalyseDesir;
import com.fentetia.hole.oeuf.CreationDesir;
import com.fentetia.hole.oeuf.EffetsDesir;
import com.fentetia.hole.oeuf.OeufsDesir;
import com.fentetia.hole.oeuf.Palier;
import com.fentetia.hole.oeuf.RegistreOeufs;
import com.fentetia.hole.oeuf.StructuresDesir;
import com.fentetia.hole.oeuf.VoeuOeuf;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate1.Strate1;
import com.fentetia.hole.strate2.Strate2;
import com.fentetia.hole.strate2.flore.FloreStrate2;
import com.fentetia.hole.strate3.Strate3;
import com.fentetia.hole.strate4.Strate4;
import com.fentetia.hole.strate4.bloc.Chapeaux;
import com.fentetia.hole.strate5.EquipementS5;
import com.fentetia.hole.strate5.Strate5;
import com.fentetia.hole.strate6.OeufsStrate6;
import com.fentetia.hole.strate6.Strate6;
import com.fentetia.hole.strate6.TerrainStrate6;
import com.fentetia.hole.succes.DeclencheurHole;
import com.fentetia.hole.succes.EvenementsS1;
import com.fentetia.hole.succes.EvenementsS2;
import com.fentetia.hole.succes.EvenementsS3;
import com.fentetia.hole.succes.EvenementsS4;
import com.fentetia.hole.succes.EvenementsS5;
import com.fentetia.hole.succes.EvenementsS6;
import com.fentetia.hole.succes.EvenementsS7;
import com.fentetia.hole.succes.EvenementsSucces;
import com.fentetia.hole.succes.Succes;
import com.fentetia.hole.teinture.Teintures;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.BannerBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BedBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/**
 * Atelier d'essai (commandes de dev, permission 2).
 *
 *  - {@code fentetia_hole hole atelier test} : lance les vérifications et pose
 *    les bancs du ballon.
 *  - {@code fentetia_hole hole atelier test seul <suites>} : ne lance que les
 *    suites TestsT nommées (séparées par ',' ou '+').
 *  - {@code fentetia_hole hole atelier suite} : vérifie les bancs posés
 *    (cages d'odeur, ballon coincé) puis les rase.
 *
 * Les résultats vont dans la console et dans le chat ("[atelier] OK ..." /
 * "[atelier] ECHEC ..."), le bilan dans les deux.
 */
public final class CommandesAtelier {

    /**
     * Every member is static; the class is only a holder for the command handlers and their shared
     * state.
     */
    private CommandesAtelier() {}

    /**
     * Source of the command currently running. verif and bilan send their chat lines to it, so it
     * must be assigned before the first check; until some command has run it is still null.
     */
    private static CommandSourceStack src;
    /**
     * Number of passed and failed checks since the last reset. seul, testCorps and suite each zero
     * them at their start, so the tally printed by bilan covers only that one command.
     */
    private static int ok, ko;
    /** Vrai pendant un test de l'atelier. */
    public static volatile boolean enCours;

    /** Bâtis à raser après le test. */
    private static final List<BlockPos> bancs = new ArrayList<>();
    /** Tronçons forcés chargés pour les bancs, libérés par 'atelier suite'. */
    private static final List<int[]> forces = new ArrayList<>();
    /** Ballons des bancs, vérifiés par 'atelier suite'. */
    private static BallonColis allie, ennemi, nu, coince;
    /** Hauteur du plafond posé au-dessus du ballon coincé. */
    private static int plafond;

    /** Fleurs et plantes décoratives du mod : chacune doit servir dans une recette. */
    static final List<String> FLEURS = List.of("hole_cone_luisant", "hole_fougere_lueur",
            "hole_tapis_lichen", "hole_herbe_luisante", "hole_rosace_pourpre", "hole_clochelune", "hole_etoilette",
            "hole_hampe_soleil", "hole_bruyere_cendree", "hole_herbe_soie", "hole_herbe_plumeuse", "hole_roseau_rive",
            "hole_liane_plaine", "hole_clochette_goutte", "hole_chapeau_veneneux", "hole_clavaire_violette",
            "hole_chapeau_ocre", "hole_mousserons_blemes", "hole_chapeau_luisant", "hole_lanternelles",
            "hole_lamelles_luisantes", "hole_filament_luisant", "hole_amadouvier", "hole_chapeau_glu",
            "hole_chapeau_rebond", "hole_chapeau_duveteux", "hole_chapeau_souffleur", "hole_racine_luisante",
            "hole_vesse_luisante", "hole_chevelu", "hole_liane_faille", "hole_radicelles", "hole_herbe_cristal",
            "hole_buisson_cendre");

    /**
     * Builds the literal tree fentetia_hole → hole → atelier with three leaves: test, test seul
     * <suite> and suite. The permission requirement sits on the "hole" node, so it gates every
     * command below it. The suite argument is a single Brigadier word, so it cannot contain
     * spaces. The finished root is passed to RacineCommande.enregistrer together with the
     * dispatcher rather than registered here.
     */
    public static void enregistrer(com.mojang.brigadier.CommandDispatcher<CommandSourceStack> d) {
        LiteralArgumentBuilder<CommandSourceStack> racine = Commands
                .literal("fentetia_hole")
                .then(Commands.literal("hole")
                        .requires(s -> s.hasPermission(2))
                        .then(Commands.literal("atelier")
                                .then(Commands.literal("test").executes(CommandesAtelier::test)
                                        .then(Commands.literal("seul").then(
                                                Commands.argument("suite", StringArgumentType.word())
                                                        .executes(c -> seul(c,
                                                                StringArgumentType.getString(c, "suite"))))))
                                .then(Commands.literal("suite")
                                        .executes(CommandesAtelier::suite))));
        // The dispatcher and the built root go to RacineCommande.enregistrer; registration of this
        // tree is left to that call.
        RacineCommande.enregistrer(d, racine);
    }

    /**
     * Records one check outcome. The condition is computed by the caller before the call, so an
     * exception while computing it never reaches this method. testCorps and suite catch such
     * exceptions and turn them into a single ECHEC line through a second call here. The same line
     * goes to the mod logger and to the chat of the current source.
     */
    static void verif(boolean cond, String quoi) {
        // Exactly one of the two counters moves per call, so ok + ko equals the number of verif
        // calls since the last reset.
        if (cond) ok++; else ko++;
        String ligne = "[atelier] " + (cond ? "OK " : "ECHEC ") + quoi;
        HoleMod.LOGGER.info(ligne);
        // Chat output depends on src. A check run outside a command, before any source has been
        // stored, would fail at this call.
        src.sendSystemMessage(Component.literal(ligne));
    }

    /** Table de butin qui livre chaque objet sans recette. */
    static final Map<String, String> OBTENTION = Map.ofEntries(
            Map.entry("hole_orbe_plumobulle", "entities/hole_plumobulle"),
            Map.entry("hole_feuille_baume", "blocks/hole_herbe_baume"),
            Map.entry("hole_seve_lave", "blocks/hole_coeur_buvelave"),
            Map.entry("hole_syrinx_imitatrice", "entities/hole_tisseur_spores"),
            Map.entry("hole_bave_carco", "entities/hole_carco"),
            Map.entry("hole_braise_vive", "entities/hole_braisillon"),
            Map.entry("hole_plume_chouette", "entities/hole_chouette_neiges"),
            Map.entry("hole_relique_quai", "entities/hole_serpent_neige"),
            Map.entry("hole_noyau_moelle", "entities/hole_gardien_moelle"),
            Map.entry("hole_coeur_plasma", "entities/hole_nimbodrac"),
            Map.entry("hole_eclat_coquille", "entities/hole_paratonnelle"),
            Map.entry("hole_spire_paratonnerre", "entities/hole_paratonnelle"),
            Map.entry("hole_perle_orage", "entities/hole_gouttelin"),
            Map.entry("hole_peau_gouttelin", "entities/hole_gouttelin"),
            Map.entry("hole_ocelle_brume", "entities/hole_brumivore"),
            Map.entry("hole_ecaille_brumivore", "entities/hole_brumivore"),
            Map.entry("hole_croc_fulgurant", "entities/hole_grondecroc"),
            Map.entry("hole_plaque_fulgurite", "entities/hole_grondecroc"),
            Map.entry("hole_glande_fulgurante", "entities/hole_fulgurophide"),
            Map.entry("hole_vertebre_fulgurophide", "entities/hole_fulgurophide"),
            Map.entry("hole_reine_rouille", "entities/hole_essaim_rouille"),
            Map.entry("hole_poussiere_rouille", "entities/hole_essaim_rouille"),
            Map.entry("hole_membrane_reflechissante", "entities/hole_cloche_miroir"));

    /**
     * True only for items listed in OBTENTION whose loot table text contains the full id followed
     * by a closing quote. The quote stops prefix matches: "hole_perle" would not match a line
     * holding "fentetia_hole:hole_perle_orage". A missing table or a read error gives false.
     */
    static boolean obtenu(MinecraftServer s, String chemin) {
        // Items that are not keys of OBTENTION return false at once, so an item gains a loot-based
        // source here only after an entry is added to the map.
        String loot = OBTENTION.get(chemin);
        if (loot == null) return false;
        // Builds the resource name with HoleMod.id from "loot_table/", the table path and ".json".
        // For example, hole_perle_orage reads "loot_table/entities/hole_gouttelin.json".
        // getResourceOrThrow throws when the file is absent, and the catch below turns that into
        // false. The reader is closed by try-with-resources.
        try (var lecteur = s.getResourceManager().getResourceOrThrow(
                HoleMod.id("loot_table/" + loot + ".json")).openAsReader()) {
            // The id carries the mod namespace, so only an entry that names this mod's item
            // matches, not a vanilla item with the same path.
            String id = "fentetia_hole:" + chemin + "\"";
            // The file is scanned line by line as plain text, not parsed as JSON. anyMatch stops
            // at the first line that contains the id.
            return lecteur.lines().anyMatch(l -> l.contains(id));
        } catch (Exception e) {
            // Any failure, such as a missing resource or a read error, counts as "not obtainable".
            return false;
        }
    }

    /** Un objet du mod doit être fabricable (ou obtenable ailleurs que par
     *  recette) : bloc de stockage, armure, outil, bouclier, arme à
     *  projectiles, ou tout objet d'une classe dédiée.
     *  Sont exemptés : les autres blocs, les oeufs d'apparition, les seaux,
     *  la {@link #LISTE_BLANCHE}, les chapeaux de récompense et les
     *  souvenirs, ainsi que les objets de la classe Item de base. */
    static boolean fabricable(Item it, String chemin) {
        // Block items are settled first, so for them LISTE_BLANCHE and the class checks below are
        // never consulted. For example, "hole_bloc_x" gives true and any other block gives false,
        // even if its item has a dedicated class.
        if (it instanceof net.minecraft.world.item.BlockItem) {
            // Seuls les blocs de stockage ("hole_bloc_...") sont exigés
            return chemin.startsWith("hole_bloc_");
        }
        // Spawn eggs and buckets are never required to have a recipe.
        if (it instanceof net.minecraft.world.item.SpawnEggItem) return false;
        if (it instanceof net.minecraft.world.item.BucketItem) return false;
        // For non-block items only, a whitelisted path ends the check with false before any class
        // test.
        if (LISTE_BLANCHE.contains(chemin)) return false;
        // Reward hats and Souvenir items come from elsewhere and are not required.
        if (it instanceof Succes.Chapeau || it instanceof Souvenir) return false;
        // Armour, tiered tools, shields and projectile weapons are required whatever their path.
        if (it instanceof net.minecraft.world.item.ArmorItem
                || it instanceof net.minecraft.world.item.TieredItem
                || it instanceof net.minecraft.world.item.ShieldItem
                || it instanceof net.minecraft.world.item.ProjectileWeaponItem) return true;
        // Un objet d'une classe dédiée est un gadget : il doit s'obtenir
        return it.getClass() != Item.class;
    }

    /** Un objet du mod doit servir dans au moins une recette, sauf ceux
     *  qui ont un autre usage (blocs, oeufs, seaux, nourriture...). */
    static boolean exempte(Item it, String chemin) {
        // Returns true when an item does not need to appear in any recipe. Unlike fabricable,
        // every block item is exempt here, not just the non-storage ones, and so is any item that
        // carries the FOOD component. testCorps combines this with the "utiles" set to list orphan
        // materials. For example, a plain Item named hole_graine_x is exempt by its prefix even if
        // no recipe mentions it.
        return it instanceof net.minecraft.world.item.BlockItem
                || it instanceof net.minecraft.world.item.SpawnEggItem
                || it instanceof net.minecraft.world.item.BucketItem
                || it.components().has(DataComponents.FOOD)
                || LISTE_BLANCHE.contains(chemin)
                // une graine se plante, un disque de musique se joue :
                // c'est leur usage
                || chemin.startsWith("hole_graine")
                || chemin.startsWith("hole_disque")
                || it instanceof Succes.Chapeau || it instanceof Souvenir;
    }

    /** Objets obtenables hors recette. */
    static final Set<String> LISTE_BLANCHE = Set.of(
            "hole_oeuf_desir", "hole_oeuf_desir_s1", "hole_oeuf_desir_s2",
            "hole_oeuf_desir_s3", "hole_oeuf_desir_s4",
            "hole_oeuf_desir_s5", "hole_oeuf_desir_s6", "hole_oeuf_desir_s7",
            "hole_oeuf_desir_s8", "hole_oeuf_desir_s9", "hole_oeuf_desir_s10",
            "hole_oeuf_desir_s11", "hole_oeuf_desir_s12", "hole_oeuf_desir_s13",
            "hole_lait_givre",
            "hole_relique_quai", "hole_fiole_brume");

    /**
     * Runs only the named TestsT suites and skips every other check and the rigs. The tally line
     * lists the requested suites, and the return value follows the same rule as bilan: 1 when no
     * check failed.
     */
    private static int seul(com.mojang.brigadier.context.CommandContext<CommandSourceStack> c, String suite) {
        // enCours is held true for the whole loop and reset in the finally, so it drops even when
        // a suite throws something other than a reflection exception.
        enCours = true;
        src = c.getSource();
        ok = 0;
        ko = 0;
        try {
            // Splits the argument on ',' or '+'. For example, "130+131" runs TestsT130 then
            // TestsT131, in the order given.
            for (String n : suite.split("[,+]")) {
                // Every non-digit character is stripped, so "t130", "T130" and "130" all resolve
                // to TestsT130. A piece with no digits at all resolves to the bare class name
                // ending in "TestsT".
                String cls = "com.fentetia.hole.atelier.TestsT" + n.replaceAll("[^0-9]", "");
                try {
                    // Looks only for a lancer that takes exactly one MinecraftServer; a lancer
                    // with no parameter does not match and is reported as not found.
                    // getDeclaredMethod also finds non-public methods, and setAccessible makes
                    // them callable. The null receiver means lancer is called as a static method.
                    Method m = Class.forName(cls).getDeclaredMethod("lancer", MinecraftServer.class);
                    m.setAccessible(true);
                    m.invoke(null, src.getServer());
                } catch (java.lang.reflect.InvocationTargetException e) {
                    verif(false, n + " : exception " + e.getCause());
                    HoleMod.LOGGER.error("[atelier] " + n, e.getCause());
                } catch (ReflectiveOperationException e) {
                    verif(false, n + " : suite introuvable (" + cls + ")");
                }
            }
        } finally {
            // Resetting enCours in the finally keeps it from staying true after a failed run.
            enCours = false;
        }
        // This tally is written here instead of through bilan so that it can name the suites that
        // were run.
        String ligne = "[atelier] bilan : " + ok + " ok, " + ko
                + " echec(s) (suite seule " + suite + ")";
        HoleMod.LOGGER.info(ligne);
        src.sendSystemMessage(Component.literal(ligne));
        // Brigadier result: 1 when no check failed, 0 otherwise.
        return ko == 0 ? 1 : 0;
    }

    /**
     * Wraps testCorps so that enCours is true for its whole duration. The try/finally guarantees
     * the reset even when testCorps throws.
     */
    private static int test(com.mojang.brigadier.context.CommandContext<CommandSourceStack> c) {
        // enCours retombe même si le test lève une exception
        enCours = true;
        try { return testCorps(c); } finally { enCours = false; }
    }

    /**
     * Runs the full check sequence in a fixed order: recipes, item coverage, flowers, dyes,
     * concrete, beds and banners, the S6 egg, resources, advancements and events, the suite
     * classes, recipe advancements, scents, and finally the balloon rigs. Everything sits in one
     * try that catches Throwable. The first exception stops every step after it and adds one ECHEC
     * line, while the checks already made keep their counts and bilan still runs.
     */
    private static int testCorps(com.mojang.brigadier.context.CommandContext<CommandSourceStack> c) {
        src = c.getSource();
        ok = 0;
        ko = 0;
        try {
            MinecraftServer s = src.getServer();
            ServerLevel n = s.overworld();

        // Les recettes du mod se parsent et se construisent
        List<RecipeHolder<?>> rs = Atelier.recettesDuMod(s);
        // More than 300 mod recipes must load. The message also shows the total for all
        // namespaces.
        verif(rs.size() > 300, "recettes fentetia_hole chargees : " + rs.size()
                + " (total " + s.getRecipeManager().getRecipes().size() + ")");

        // Objets qui figurent dans une recette, en ingrédient ou en résultat
        Set<Item> utiles = new HashSet<>();
        // Scans the recipes of every namespace, so a vanilla or third-party recipe that uses a mod
        // item also marks that item as used. Both the result and every stack matched by every
        // ingredient are added.
        for (RecipeHolder<?> r : s.getRecipeManager().getRecipes()) {
            // A recipe with no fixed result adds whatever item its result stack holds. This set is
            // only used for membership tests of mod items.
            utiles.add(r.value().getResultItem(s.registryAccess()).getItem());
            for (net.minecraft.world.item.crafting.Ingredient g : r.value().getIngredients())
                for (net.minecraft.world.item.ItemStack x : g.getItems()) utiles.add(x.getItem());
        }
        // (b) tout matériau sert ; (a) tout objet fabricable a une recette
        // ou une obtention par butin
        Set<Item> sorties = new HashSet<>();
        // Results only. This set decides whether an item can be made, while "utiles" decides
        // whether it is used at all.
        for (RecipeHolder<?> r : s.getRecipeManager().getRecipes())
            sorties.add(r.value().getResultItem(s.registryAccess()).getItem());
        var orphelins = new ArrayList<String>();
        var introuvables = new ArrayList<String>();
        // Two independent rules for each mod item: it must be used somewhere unless exempte says
        // otherwise, and it must be obtainable when fabricable requires it.
        for (Item it : BuiltInRegistries.ITEM) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(it);
            if (!id.getNamespace().equals("fentetia_hole")) continue;
            String p = id.getPath();
            // For example, a plain non-food material that is not whitelisted and is absent from
            // every recipe lands in orphelins.
            if (!utiles.contains(it) && !exempte(it, p)) orphelins.add(p);
            // obtenu reads a loot file from disk, but thanks to && short-circuiting it runs only
            // for required items that no recipe produces.
            if (fabricable(it, p) && !sorties.contains(it) && !obtenu(s, p)) introuvables.add(p);
        }
        // The full lists go to the log only; the chat lines carry just the counts.
        HoleMod.LOGGER.info("[atelier] materiaux sans usage (" + orphelins.size() + ") : " + orphelins);
        HoleMod.LOGGER.info("[atelier] objets fabricables sans recette ni autre obtention ("
                + introuvables.size() + ") : " + introuvables);
        verif(orphelins.isEmpty(), "(b) tout materiau sert dans une recette : "
                + orphelins.size() + " sans usage");
        verif(introuvables.isEmpty(),
                "(a) tout equipement/gadget/bloc de stockage a une recette ou une obtention : "
                        + introuvables.size() + " manquant(s)");
        // Fleurs et plantes du trou : décoratives, elles doivent quand même
        // servir une fois
        var fleursSansUsage = new ArrayList<String>();
        // A name that is not registered comes back as Items.AIR from the defaulted item registry,
        // so a misspelled flower counts as having no use.
        for (String fp : FLEURS) {
            Item fi = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("fentetia_hole", fp));
            if (fi != Items.AIR && utiles.contains(fi)) continue;
            fleursSansUsage.add(fp);
        }
        HoleMod.LOGGER.info("[atelier] fleurs/plantes deco sans usage ("
                + fleursSansUsage.size() + ") : " + fleursSansUsage);
        // Two conditions: every listed flower is used in some recipe, and the list still has at
        // least 30 entries (it holds 34), so trimming it below 30 also fails.
        verif(fleursSansUsage.isEmpty() && FLEURS.size() >= 30,
                "fleurs et plantes du trou : " + (FLEURS.size() - fleursSansUsage.size())
                        + "/" + FLEURS.size() + " avec un usage");
        // Familles de teintures : chaque teinture se fabrique et sert, et
        // chaque bloc de sa famille a une recette
        var teintManque = new ArrayList<String>();
        // For each dye set, the dye must be both used and produced by some recipe, and each family
        // block must be produced, with concrete excepted. Missing items are named as
        // "teinture_<id>" or "<family>_<id>".
        for (Teintures.Jeu j : Teintures.JEUX) {
            if (!utiles.contains(j.teinture().get()) || !sorties.contains(j.teinture().get()))
                teintManque.add("teinture_" + j.id());
            for (String f : Teintures.FAMILLES) {
                Item fi = j.bloc(f).get().asItem();
                // Le béton s'obtient en mouillant la poudre, pas par recette
                if (!f.equals("beton") && !sorties.contains(fi)) teintManque.add(f + "_" + j.id());
            }
        }
        HoleMod.LOGGER.info("[atelier] teintures/familles sans recette ("
                + teintManque.size() + ") : " + teintManque);
        // Besides every recipe being present, there must be at least 14 dye sets.
        verif(teintManque.isEmpty() && Teintures.JEUX.size() >= 14,
                "teintures : " + Teintures.JEUX.size() + " teintures x 11 familles fabricables");
        // Béton en poudre des teintures : au contact de l'eau, il durcit
        // comme les bétons vanilla
        BlockPos bb = n.getSharedSpawnPos().atY(250).offset(-300, 0, 0);
        Teintures.Jeu ty = Teintures.JEUX.get(0);
        // Loads the chunk so the block changes below take effect in a loaded area.
        n.getChunk(bb);
        // The stone support keeps the powder from falling, and the east cell is emptied first.
        // Flag 2 only sends the change to clients and skips neighbour updates.
        n.setBlock(bb.below(), Blocks.STONE.defaultBlockState(), 2);
        n.setBlock(bb.east(), Blocks.AIR.defaultBlockState(), 2);
        // The powder goes in before the water. The update sent when the water is placed next to it
        // is what is expected to harden the powder; with the reverse order, that update would have
        // no powder to reach.
        n.setBlockAndUpdate(bb, ty.bloc("beton_poudre").get().defaultBlockState());
        n.setBlockAndUpdate(bb.east(), Blocks.WATER.defaultBlockState());
        // Checks that the first dye set's powder became the concrete block of the same set.
        verif(n.getBlockState(bb).is(ty.bloc("beton").get()),
                "beton en poudre " + ty.id() + " + eau -> beton");
        // All three positions are recorded so that "atelier suite" can reset them to air.
        bancs.add(bb);
        bancs.add(bb.east());
        bancs.add(bb.below());
        // Lits teintés : les deux moitiés posées vers le nord, avec leur
        // entité de bloc. Bannières teintées : debout + murale, avec motif.
        int litsOk = 0, banOk = 0;
        {
            // A single red top-stripe layer, built once and applied to every banner below.
            Holder.Reference<net.minecraft.world.level.block.entity.BannerPattern> motif =
                    n.registryAccess().registryOrThrow(Registries.BANNER_PATTERN)
                            .getHolderOrThrow(net.minecraft.world.level.block.entity.BannerPatterns.STRIPE_TOP);
            net.minecraft.world.level.block.entity.BannerPatternLayers calques =
                    new net.minecraft.world.level.block.entity.BannerPatternLayers.Builder()
                            .add(motif, DyeColor.RED).build();
            // tdx grows by 3 before its first use, so set 0 sits at +3, set 1 at +6, and so on.
            // For set 0, the bed foot is at bb+(3,0,4), its head one block north at bb+(3,0,3),
            // the standing banner at bb+(3,0,8) and the wall banner at bb+(3,1,10).
            int tdx = 0;
            for (Teintures.Jeu j : Teintures.JEUX) {
                tdx += 3;
                BlockPos pied = bb.offset(tdx, 0, 4);
                BlockPos tete = pied.north();
                // Both halves are placed by hand, head then foot, with flag 3. A plain setBlock
                // places only the state it is given, so the second half has to be set as well.
                n.setBlock(tete, j.lit().get().defaultBlockState()
                        .setValue(BedBlock.FACING, Direction.NORTH)
                        .setValue(BedBlock.PART, BedPart.HEAD), 3);
                n.setBlock(pied, j.lit().get().defaultBlockState()
                        .setValue(BedBlock.FACING, Direction.NORTH), 3);
                bancs.add(pied);
                bancs.add(tete);
                // A bed counts only when both halves have a BedBlockEntity and the head cell still
                // holds this set's bed block.
                if (n.getBlockEntity(pied) instanceof BedBlockEntity && n.getBlockEntity(tete) instanceof BedBlockEntity
                        && n.getBlockState(tete).is(j.lit().get())) litsOk++;
                // Banniere debout + murale
                BlockPos bp = bb.offset(tdx, 0, 8);
                BlockPos mp = bb.offset(tdx, 1, 10);
                // Bloc de fixation derriere la banniere murale
                n.setBlockAndUpdate(bb.offset(tdx, 1, 11), Blocks.STONE.defaultBlockState());
                bancs.add(bb.offset(tdx, 1, 11));
                n.setBlockAndUpdate(bp, j.banniere().get().defaultBlockState());
                n.setBlockAndUpdate(mp, j.banniereMur().get().defaultBlockState());
                bancs.add(bp);
                bancs.add(mp);
                // The banner item carries the pattern layers. fromItem copies them into each block
                // entity, with white passed as the base colour.
                ItemStack drap = new ItemStack(j.banniere().get());
                drap.set(DataComponents.BANNER_PATTERNS, calques);
                boolean bon = true;
                for (BlockPos q : new BlockPos[]{bp, mp}) {
                    if (n.getBlockEntity(q) instanceof net.minecraft.world.level.block.entity.BannerBlockEntity be) {
                        be.fromItem(drap, DyeColor.WHITE);
                        be.setChanged();
                        be.saveWithFullMetadata(n.registryAccess());
                        n.sendBlockUpdated(q, n.getBlockState(q), n.getBlockState(q), 3);
                        // La copie du bloc doit donner la banniere avec son motif
                        ItemStack k = n.getBlockState(q).getBlock()
                                .getCloneItemStack(n, q, n.getBlockState(q));
                        // bon starts true and is ANDed for both positions, so a set counts only if
                        // both of its banners pass. A cell without a banner block entity sets it
                        // to false.
                        bon &= be.getPatterns().layers().size() == 1
                                && k.is(j.banniere().get().asItem())
                                && calques.equals(k.get(DataComponents.BANNER_PATTERNS));
                    } else bon = false;
                }
                // Each of the two totals must reach the number of dye sets.
                if (bon) banOk++;
            }
        }
        verif(litsOk == Teintures.JEUX.size(),
                "lits teints poses (2 moities + entite) : " + litsOk);
        verif(banOk == Teintures.JEUX.size(),
                "bannieres teintes posees avec motif (debout + murale, copie) : " + banOk);
        // The vanilla colour lookup must still give the vanilla white banner; the mod's dyed
        // banners must not replace that mapping.
        verif(BannerBlock.byColor(DyeColor.WHITE) == Blocks.WHITE_BANNER,
                "banniere blanche vanilla intacte (BY_COLOR)");
        // Oeuf de priere S6 : mêmes pouvoirs que S5, plafonds entre S5 et S7,
        // nids de cristal posés et régénérés
        oeufS6(s);
        // Chaque bloc et objet du mod a sa feuille d'état et ses modèles,
        // chaque modèle ses textures PNG valides
        ressources();
        // Progrès du mod et événements qui les déclenchent
        succesS0(s);

        // Batteries de test, une classe par suite
        TestsImplants.lancer(s);
        // The suites run in the order written here, which is not numeric order (T210 comes before
        // T180). An exception from any of them skips every later suite, the recipe-advancement and
        // scent checks, and the rig placement, and ends in the catch below.
        TestsT130.lancer(s);
        TestsT131.lancer(s);
        TestsT132.lancer(s);
        TestsT133.lancer(s);
        TestsT134.lancer(s);
        TestsT135.lancer(s);
        TestsT136.lancer(s);
        TestsT137.lancer(s);
        TestsT138.lancer(s);
        TestsT139.lancer(s);
        TestsT140.lancer(s);
        TestsT141.lancer(s);
        TestsT142.lancer(s);
        TestsT143.lancer(s);
        TestsT144.lancer(s);
        TestsT145.lancer(s);
        TestsT146.lancer(s);
        TestsT147.lancer(s);
        TestsT148.lancer(s);
        TestsT149.lancer(s);
        TestsT150.lancer(s);
        TestsT153.lancer(s);
        TestsT154.lancer(s);
        TestsT159.lancer(s);
        TestsT160.lancer(s);
        TestsT161.lancer(s);
        TestsT162.lancer(s);
        TestsT163.lancer(s);
        TestsT164.lancer(s);
        TestsT165.lancer(s);
        TestsT166.lancer(s);
        TestsT167.lancer(s);
        TestsT168.lancer(s);
        TestsT169.lancer(s);
        TestsT210.lancer(s);
        TestsT180.lancer(s);
        TestsT181.lancer(s);
        TestsT182.lancer(s);
        TestsT183.lancer(s);
        TestsT186.lancer(s);
        TestsT195.lancer(s);
        TestsT196.lancer(s);
        TestsT197.lancer(s);
        TestsT198.lancer(s);
        TestsT199.lancer(s);
        TestsT200.lancer(s);
        TestsT201.lancer(s);
        TestsT202.lancer(s);
        TestsT204.lancer(s);
        TestsT205.lancer(s);
        TestsT206.lancer(s);
        TestsT207.lancer(s);
        TestsT211.lancer(s);
        TestsT212.lancer(s);
        TestsT213.lancer(s);
        TestsT214.lancer(s);
        TestsT215.lancer(s);
        TestsT216.lancer(s);
        TestsT217.lancer(s);
        // This suite's lancer takes no server argument, so "test seul 218" will not find it unless
        // a lancer(MinecraftServer) also exists.
        TestsT218.lancer();
        TestsT233.lancer(s);
        TestsT245.lancer(s);
        TestsT252.lancer(s);
        TestsT253.lancer(s);
        TestsT254.lancer(s);
        TestsT255.lancer(s);
        TestsT256.lancer(s);
        TestsT257.lancer(s);
        TestsT258.lancer(s);
        TestsT259.lancer(s);
        TestsT260.lancer(s);
        TestsT261.lancer(s);
        TestsT262.lancer(s);
        TestsT263.lancer(s);
        TestsT264.lancer(s);
        TestsT265.lancer(s);
        TestsT266.lancer(s);
        TestsT267.lancer(s);
        TestsT268.lancer(s);
        TestsT269.lancer(s);
        TestsT270.lancer(s);
        TestsT271.lancer(s);
        TestsT272.lancer(s);
        TestsT273.lancer(s);
        TestsT274.lancer(s);
        TestsT275.lancer(s);
        TestsT276.lancer(s);
        TestsT277.lancer(s);
        TestsT278.lancer(s);
        TestsT279.lancer(s);
        TestsT280.lancer(s);
        TestsT281.lancer(s);
        TestsT282.lancer(s);
        TestsT283.lancer(s);
        TestsT284.lancer(s);
        TestsT285.lancer(s);
        TestsT286.lancer(s);
        TestsT287.lancer(s);
        TestsT289.lancer(s);
        TestsT290.lancer(s);
        TestsT291.lancer(s);
        TestsT292.lancer(s);
        TestsT294.lancer(s);
        TestsT295.lancer(s);
        TestsT297.lancer(s);
        TestsT298.lancer(s);
        TestsT300.lancer(s);
        TestsT301.lancer(s);
        TestsT302.lancer(s);
        // Le livre vert : une avancée de déblocage par recette du mod
        int av = 0;
        // Counts advancements in the mod namespace whose path starts with "recipes/". The check
        // below expects exactly one per mod recipe found earlier.
        for (var h : s.getAdvancements().getAllAdvancements())
            if (h.id().getNamespace().equals("fentetia_hole")
                    && h.id().getPath().startsWith("recipes/")) av++;
        verif(av == rs.size(), "livre vert : " + av + " avancees de deblocage"
                + " par ingredient pour " + rs.size() + " recettes");
        // L'odeur se lit sur l'ingrédient tiré de la créature
        verif("fentetia_hole:hole_salamandre".equals(
                Atelier.espece(new ItemStack(Atelier.item("hole_peau_salamandre")))),
                "peau de salamandre -> odeur salamandre");
        // Atelier.espece maps an ingredient stack to the namespaced id of the creature it came
        // from. A scorpion plate must give "fentetia_hole:hole_scorpion_lave".
        verif("fentetia_hole:hole_scorpion_lave".equals(
                Atelier.espece(new ItemStack(Atelier.item("hole_plaque_scorpion")))),
                "plaque de scorpion -> odeur scorpion de lave");
        // Les odeurs se cumulent sur le ballon (objet)
        ItemStack b = Atelier.ballon(List.of(
                "fentetia_hole:hole_salamandre", "minecraft:zombie"));
        // Two different scent ids stored on one balloon stack must give exactly two entries.
        verif(Atelier.odeurs(b).size() == 2, "odeurs cumulees sur le ballon (objet)");

        // Bancs du ballon dans le monde réel, tronçons forcés chargés
        int bx = (int) src.getPosition().x + 400;
        int bz = (int) src.getPosition().z + 400;
        // Forces a block of 16 × 3 = 48 chunks. bx >> 4 is the floor of bx / 16, also for negative
        // coordinates, so the area runs from about bx − 48 to bx + 207 in x. That covers the
        // coffer rig at bx + 200 and the ceiling rig at bx + 160. Only chunks whose forced state
        // actually changed are recorded, so "suite" releases only what this run forced.
        for (int cx = -3; cx <= 12; cx++)
            for (int cz = -1; cz <= 1; cz++) {
                if (n.setChunkForced((bx >> 4) + cx, (bz >> 4) + cz, true))
                    forces.add(new int[]{(bx >> 4) + cx, (bz >> 4) + cz});
            }
        // Every balloon rig stands at y 150.
        int y = 150;
        // (1) dégâts et charge
        BallonColis p = poser(n, bx, y, bz, List.of());
        // Treats the basket as already arrived, a state the balloon exposes as a public field.
        p.arrive = true; // nacelle considérée arrivée
        // FakePlayerFactory.getMinecraft returns one shared fake player per level. Its inventory,
        // hand, sneak flag, position and effects therefore carry over between steps, which is why
        // they are reset so often below.
        FakePlayer fp = FakePlayerFactory.getMinecraft(n);
        // A 5-point hit must leave 7 health, so a freshly placed balloon is expected to start at
        // 12, the same threshold that "suite" uses.
        p.hurt(n.damageSources().playerAttack(fp), 5);
        verif(!p.isRemoved() && Math.abs(p.pv - 7) < 0.01f,
                "coup de 5 : PV " + p.pv);
        // Three diamonds are loaded first. After a 20-point hit, the balloon must be gone and a
        // diamond item entity must lie within 3 blocks.
        p.charge.add(new ItemStack(Items.DIAMOND, 3));
        p.hurt(n.damageSources().playerAttack(fp), 20);
        verif(p.isRemoved() && !n.getEntitiesOfClass(ItemEntity.class,
                        p.getBoundingBox().inflate(3), e -> e.getItem().is(Items.DIAMOND)).isEmpty(),
                "PV a 0 : detruit, nacelle lachee");
        // The dropped items are discarded because the next balloons are placed on the same spot,
        // where they could be picked up or counted.
        n.getEntitiesOfClass(ItemEntity.class, p.getBoundingBox().inflate(3)).forEach(e -> e.discard());
        // (1b) premier clic droit : la charge revient au joueur, le ballon
        //      reste
        BallonColis q = poser(n, bx, y, bz, List.of("minecraft:husk"));
        q.arrive = true; // nacelle considérée arrivée
        q.charge.add(new ItemStack(Items.EMERALD, 5));
        // Inventory and hand are emptied so the emerald count and the later balloon search see
        // only what these interactions hand back.
        fp.getInventory().clearContent();
        fp.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // The first interaction must move the five emeralds to the player, empty the basket and
        // keep the balloon.
        q.interact(fp, InteractionHand.MAIN_HAND);
        verif(fp.getInventory().countItem(Items.EMERALD) == 5 && !q.isRemoved() && q.charge.isEmpty(),
                "1er clic droit : contenu de la nacelle recupere, ballon toujours la");
        // (1c) la nacelle vide se replie d'un clic droit : le joueur reprend
        //      le ballon en objet, odeur conservée
        q.interact(fp, InteractionHand.MAIN_HAND);
        ItemStack rb = ItemStack.EMPTY;
        // Scans the main inventory for the balloon item and keeps the last match; the stack stays
        // empty if none is found.
        for (ItemStack x : fp.getInventory().items)
            if (x.is(Atelier.BALLON.get())) rb = x;
        verif(q.isRemoved() && !rb.isEmpty()
                        && Atelier.odeurs(rb).contains("minecraft:husk"),
                "2e clic droit : ballon repris en objet (odeur conservee)");
        // (2) la peau tenue en main s'applique au ballon par clic droit
        fp.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(Atelier.item("hole_peau_salamandre"), 2));
        BallonColis r = poser(n, bx, y, bz, List.of());
        r.arrive = true;
        r.interact(fp, InteractionHand.MAIN_HAND);
        verif(r.odeurs.contains("fentetia_hole:hole_salamandre")
                && fp.getMainHandItem().getCount() == 1,
                "peau appliquee par le joueur : odeur ajoutee, peau consommee");
        r.discard();
        fp.getInventory().clearContent();

        // (3) ballon posé sur un coffre : amarré, immobile, le coffre part
        //     dans la nacelle
        BlockPos sol = new BlockPos(bx + 200, y - 1, bz);
        n.setBlockAndUpdate(sol, Blocks.STONE.defaultBlockState());
        bancs.add(sol);
        BlockPos ch = sol.above();
        n.setBlockAndUpdate(ch, Blocks.CHEST.defaultBlockState());
        ((net.minecraft.world.level.block.entity.ChestBlockEntity)
                n.getBlockEntity(ch)).setItem(0, new ItemStack(Items.GOLD_INGOT, 4));
        // BallonColis.emporter builds the balloon on the chest. The checks below expect that the
        // chest leaves the world and becomes the basket's one load entry.
        BallonColis am = BallonColis.emporter(n, ch, List.of());
        double y0 = am.getY();
        // The balloon is ticked by hand 40 times. It must stay anchored, within 0.01 of its
        // starting height, with the anchor state also set on the client-synced value.
        for (int i = 0; i < 40; i++) am.tick();
        verif(am.ancre && am.amarreClient() && Math.abs(am.getY() - y0) < 0.01
                        && am.charge.size() == 1 && n.getBlockState(ch).isAir(),
                "ballon pose sur un coffre : amarre, immobile 40 tics, nacelle chargee");
        // (3b) la peau se frotte sur le ballon amarré
        fp.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(Atelier.item("hole_peau_salamandre"), 2));
        am.interact(fp, InteractionHand.MAIN_HAND);
        // Rubbing a skin on the anchored balloon must add the scent, show 1 in the synced scent
        // count, use one skin and keep the anchor.
        verif(am.odeurs.contains("fentetia_hole:hole_salamandre") && am.odeursClient() == 1
                        && fp.getMainHandItem().getCount() == 1 && am.ancre,
                "peau frottee sur le ballon amarre : odeur (synchro), toujours amarre");
        // (4) le clic droit simple sur un ballon amarré ne le fait pas partir
        fp.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // A right-click with an empty hand must change nothing: the balloon stays anchored,
        // present and loaded.
        am.interact(fp, InteractionHand.MAIN_HAND);
        verif(am.ancre && !am.isRemoved() && am.charge.size() == 1,
                "clic droit simple sur le ballon amarre : il ne part pas");
        // (5) frappé avant le départ : replié (objet + odeur), nacelle et
        //     coffre rendus au joueur
        fp.getInventory().clearContent();
        // A 1-point hit while still anchored folds the balloon. The player must receive the
        // scented balloon item, the four gold ingots and the chest.
        am.hurt(n.damageSources().playerAttack(fp), 1);
        ItemStack rep = ItemStack.EMPTY;
        for (ItemStack x : fp.getInventory().items)
            if (x.is(Atelier.BALLON.get())) rep = x;
        verif(am.isRemoved() && !rep.isEmpty()
                        && Atelier.odeurs(rep).contains("fentetia_hole:hole_salamandre")
                        && fp.getInventory().countItem(Items.GOLD_INGOT) == 4
                        && fp.getInventory().countItem(Items.CHEST) == 1,
                "frappe avant le depart : replie (ballon + odeur, nacelle et coffre rendus)");

        // (6) clic droit accroupi sur un ballon amarré : l'amarre est
        //     tranchée, il monte
        fp.getInventory().clearContent();
        // A new balloon is placed at the centre of the cell above the floor. The sneak flag is set
        // only for the one interaction, so later steps see a standing player.
        BallonColis la = BallonColis.poser(n,
                new Vec3(sol.getX() + 0.5, sol.getY() + 1, sol.getZ() + 0.5), List.of());
        fp.setShiftKeyDown(true);
        la.interact(fp, InteractionHand.MAIN_HAND);
        fp.setShiftKeyDown(false);
        double y1 = la.getY();
        // After ten ticks the cut balloon must have risen more than one block; the rise is printed
        // with two decimals.
        for (int i = 0; i < 10; i++) la.tick();
        verif(!la.ancre && !la.amarreClient() && la.getY() > y1 + 1.0,
                "accroupi + clic droit : amarre tranchee, il monte ("
                        + String.format(Locale.ROOT, "%.2f", la.getY() - y1) + ")");
        la.discard();

        // (7) échelle de soie déroulée le long d'une paroi
        BlockPos m = new BlockPos(bx + 20, y + 40, bz);
        for (int i = 0; i < 40; i++)
            n.setBlockAndUpdate(m.below(i), Blocks.STONE.defaultBlockState());
        n.setBlockAndUpdate(m.east().below(32), Blocks.STONE.defaultBlockState());
        int k = Atelier.EchelleSoie.derouler(n, m, Direction.EAST);
        verif(k == 32 && n.getBlockState(m.east().below(10)).is(Grimpe.ECHELLE_B.get()),
                "echelle de soie deroulee : " + k + " barreaux");
        // These blocks are cleared here one by one and are not recorded in bancs.
        for (int i = 0; i < k; i++) n.setBlockAndUpdate(m.east().below(i), Blocks.AIR.defaultBlockState());
        n.setBlockAndUpdate(m.east().below(32), Blocks.AIR.defaultBlockState());
        for (int i = 0; i < 40; i++) n.setBlockAndUpdate(m.below(i), Blocks.AIR.defaultBlockState());

        // Les cages d'odeur : vérifiées par 'atelier suite', une fois les
        // mobs laissés faire
        allie = cage(n, bx + 40, y, bz, List.of("minecraft:zombie"), EntityType.ZOMBIE);
        ennemi = cage(n, bx + 80, y, bz, List.of("minecraft:zombie"), EntityType.HUSK);
        nu = cage(n, bx + 120, y, bz, List.of(), EntityType.ZOMBIE);
        // Un plafond de pierre juste au-dessus d'un ballon : il doit s'en
        // sortir, vérifié aussi par 'atelier suite'
        plafond = y + 4;
        for (int dx = -4; dx <= 4; dx++)
            for (int dz = -4; dz <= 4; dz++) {
                BlockPos pl = new BlockPos(bx + 160 + dx, plafond, bz + dz);
                n.setBlockAndUpdate(pl, Blocks.STONE.defaultBlockState());
                bancs.add(pl);
            }
        coince = poser(n, bx + 160, y, bz, List.of());

            // A pass that only marks the rigs as placed. Their real checks run through "atelier
            // suite" after about 25 seconds.
            verif(true, "bancs poses, lancer 'atelier suite' dans ~25 s");
        } catch (Throwable t) {
            // Une exception dans un test finit en ECHEC journalisé
            HoleMod.LOGGER.error("[atelier] exception", t);
            verif(false, "exception " + t);
        }
        // bilan runs whether the body finished or was cut short by the catch.
        return bilan();
    }

    /**
     * Creates a balloon entity, moves it to the centre of the given block column (x + 0.5, z +
     * 0.5, for example 1000 → 1000.5), adds the scents before the spawn, then adds it to the level
     * and returns it so the caller can drive it directly.
     */
    static BallonColis poser(ServerLevel n, double x, double y, double z, List<String> o) {
        BallonColis b = Atelier.BALLON_COLIS.get().create(n);
        b.moveTo(x + 0.5, y, z + 0.5, 0f, 0f);
        b.odeurs.addAll(o);
        n.addFreshEntity(b);
        return b;
    }

    /**
     * Builds one scent cage. A 13 × 13 glass floor one block below y is laid, with all 169 blocks
     * recorded in bancs. A balloon is placed at the centre, and a mob of the given type spawns
     * four blocks east. The leather helmet is the marker that "suite" uses to find and remove
     * these mobs, and it also keeps a zombie from burning in daylight. setPersistenceRequired
     * keeps the mob from despawning before the rig is checked.
     */
    static BallonColis cage(ServerLevel n, int x, int y, int z, List<String> o,
                                      EntityType<? extends net.minecraft.world.entity.Mob> type) {
        for (int dx = -6; dx <= 6; dx++)
            for (int dz = -6; dz <= 6; dz++) {
                BlockPos p = new BlockPos(x + dx, y - 1, z + dz);
                n.setBlockAndUpdate(p, Blocks.GLASS.defaultBlockState());
                bancs.add(p);
            }
        BallonColis b = poser(n, x, y, z, o);
        b.arrive = true; // nacelle considérée arrivée
        var m = type.create(n);
        m.moveTo(x + 4.5, y, z + 0.5, 0f, 0f);
        m.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.LEATHER_HELMET));
        m.setPersistenceRequired();
        n.addFreshEntity(m);
        return b;
    }

    /** Lit une ressource du mod dans le classpath. */
    private static String lireRes(String chemin) {
        // The leading slash makes the path absolute on the classpath. Returns the whole file as
        // UTF-8 text, or null when it is absent or a read fails.
        try (var in = CommandesAtelier.class.getResourceAsStream("/" + chemin)) {
            return in == null ? null : new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /** Une texture décodable : en-tête PNG valide. */
    private static boolean png(String chemin) {
        // Requires eight readable bytes and compares the first four with the start of the PNG
        // signature. A missing file, a short file or a text file renamed .png gives false.
        try (var in = CommandesAtelier.class.getResourceAsStream("/" + chemin)) {
            if (in == null) return false;
            byte[] h = in.readNBytes(8);
            return h.length == 8 && (h[0] & 0xff) == 0x89 && h[1] == 'P' && h[2] == 'N' && h[3] == 'G';
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /** Suit un modèle et ses parents : existence, textures présentes et
     *  décodables. Chaque défaut devient une erreur lisible. */
    private static void modele(String loc, String qui, Set<String> vus, List<String> err) {
        // A reference without a namespace is in the minecraft namespace, for example
        // "block/cube_all". Only this mod's models are followed. vus.add returns false for a model
        // already seen, which stops repeated work and parent cycles. Because vus is shared across
        // one ressources() run, each model is checked once, and its errors name the first
        // referrer.
        if (!loc.contains(":")) loc = "minecraft:" + loc;
        if (!loc.startsWith("fentetia_hole:") || !vus.add(loc)) return;
        // substring(14) drops "fentetia_hole:", which is 14 characters, so "fentetia_hole:block/x"
        // reads models/block/x.json.
        String j = lireRes("assets/fentetia_hole/models/" + loc.substring(14) + ".json");
        // A missing model file is an error attributed to whoever referenced it: a block, an item
        // or a child model.
        if (j == null) {
            err.add(qui + " -> modele absent " + loc);
            return;
        }
        // Malformed JSON, or a root that is not an object, throws out of this method. testCorps
        // reports it as a single exception and stops.
        JsonObject o = JsonParser.parseString(j).getAsJsonObject();
        // The parent is followed first, with the current model as its referrer.
        if (o.has("parent")) modele(o.get("parent").getAsString(), loc, vus, err);
        // "#name" values refer to a texture variable of a parent and are skipped. Un-namespaced
        // values are vanilla, and only fentetia_hole textures are checked on disk.
        if (o.has("textures"))
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("textures").entrySet()) {
                String tx = e.getValue().getAsString();
                if (tx.startsWith("#")) continue; // variable héritée du parent
                if (!tx.contains(":")) tx = "minecraft:" + tx;
                if (tx.startsWith("fentetia_hole:")
                        && !png("assets/fentetia_hole/textures/" + tx.substring(14) + ".png"))
                    err.add(loc + " -> texture absente/invalide " + tx);
            }
    }

    /** Descend les états d'une feuille et vérifie chaque modèle atteignable. */
    private static void modelesEtat(JsonElement e, String qui, Set<String> vus, List<String> err) {
        // Walks any JSON shape and treats every "model" key with a string value as a reference.
        // This covers "variants" entries and multipart "apply" entries, whether objects or arrays.
        // For example, {"variants":{"":{"model":"fentetia_hole:block/x"}}} leads to
        // modele("fentetia_hole:block/x").
        if (e.isJsonObject())
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
                if (x.getKey().equals("model") && x.getValue().isJsonPrimitive())
                    modele(x.getValue().getAsString(), qui, vus, err);
                else modelesEtat(x.getValue(), qui, vus, err);
            }
        else if (e.isJsonArray())
            for (JsonElement x : e.getAsJsonArray()) modelesEtat(x, qui, vus, err);
    }

    /**
     * Every mod block needs a blockstate file whose models resolve, and every mod item needs a
     * model at item/<path>. All errors are gathered into one check, and at most the first 12 are
     * shown in its message.
     */
    private static void ressources() {
        List<String> err = new ArrayList<>();
        Set<String> vus = new HashSet<>();
        int nb = 0, no = 0;
        for (Block b : BuiltInRegistries.BLOCK) {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(b);
            if (!id.getNamespace().equals("fentetia_hole")) continue;
            nb++;
            String j = lireRes("assets/fentetia_hole/blockstates/" + id.getPath() + ".json");
            if (j == null) {
                err.add(id.getPath() + " -> blockstate absent");
                continue;
            }
            modelesEtat(com.google.gson.JsonParser.parseString(j), id.getPath(), vus, err);
        }
        for (Item it : BuiltInRegistries.ITEM) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(it);
            if (!id.getNamespace().equals("fentetia_hole")) continue;
            no++;
            modele("fentetia_hole:item/" + id.getPath(), id.getPath(), vus, err);
        }
        // subList is bounded by min(12, size), so an empty or short list is shown whole.
        verif(err.isEmpty(), "ressources : " + nb + " blocs, " + no + " objets, "
                + err.size() + " erreurs " + err.subList(0, Math.min(12, err.size())));
        // Le lichen de faille est un tapis fin (modèle carpet)
        String bs = lireRes("assets/fentetia_hole/blockstates/hole_tapis_lichen.json");
        String mi = lireRes("assets/fentetia_hole/models/item/hole_tapis_lichen.json");
        String mb = lireRes("assets/fentetia_hole/models/block/hole/tapis_lichen.json");
        verif(bs != null && bs.contains("block/hole/tapis_lichen")
                        && mi != null && mi.contains("block/hole/tapis_lichen")
                        && mb != null && mb.contains("minecraft:block/carpet")
                        && png("assets/fentetia_hole/textures/block/hole/tapis_lichen.png")
                        && FloreStrate2.TAPIS.get() instanceof net.minecraft.world.level.block.CarpetBlock,
                "lichen de faille : tapis fin (modele carpet, texture d'origine)");
    }

    /** Progrès du mod : nombre chargé, branches S1 à S7 accrochées, défi
     *  final, critères maison reliés à un événement connu, chapeaux de
     *  récompense ; puis les événements émis en jeu, strate par strate. */
    private static void succesS0(MinecraftServer s) {
        // Covers advancements first: count, branch parents, final challenge, trigger names, root
        // background and hats. Then it fires events outside normal play with a spy hook that
        // records each event name emitted, and checks that the expected names appear, stratum by
        // stratum.
        ServerLevel n = s.overworld();
        int nb = 0, evOk = 0, evTot = 0;
        var inconnus = new java.util.TreeSet<String>();
        for (AdvancementHolder h : s.getAdvancements().getAllAdvancements()) {
            if (!h.id().getNamespace().equals("fentetia_hole")
                    || !h.id().getPath().startsWith("hole/")) continue;
            nb++;
            for (net.minecraft.advancements.Criterion<?> c : h.value().criteria().values()) {
                // Only criteria using the mod's own trigger are counted. An event name not in
                // Succes.CONNUS goes into a TreeSet, so the report is sorted and free of
                // duplicates.
                if (c.triggerInstance() instanceof DeclencheurHole.Instance i) {
                    evTot++;
                    if (Succes.CONNUS.contains(i.evenement())) evOk++;
                    else inconnus.add(i.evenement());
                }
            }
        }
        // The count must be exactly 923, so adding or removing any advancement under hole/ fails
        // this check until the number is changed. The long message is only a breakdown of where
        // the total comes from.
        verif(nb == 923, "progres S0 a S14 charges (t295/t298 : + 6 S14 ; t301 : + 3 drac des siphons ; t302 : + 4 cloche-miroir ; racine + 50 + 55 + 52 + 81 + 72 + 78 + 82 + 108 + 69 + 61 + 53 + 12 + 12 + 76 S13 (t267 : + faucheux, t268 : + cerf blanc, t269 : + eclairvol, t270 : + bourrasquin, t271 : + nimbodrac, t272 : + paratonnelle, t273 : + gouttelin, t274 : + brumivore, t275 : + grondecroc, t276 : + fulgurophide, t277 : + essaim de rouille, t279 : + sang d'orage et oeuf de l'Orage ; t280 : + 3 cordee en S0 ; t281 : + 3 keraunite ; t282 : + 6 escalade en S0 ; t283 : + 4 ancrages en S0 ; t284 : + 7 levage en S0 ; t285 : + 10 grimper en S0 ; t289 : + 4 chutes en S0 ; t290 : + 8 lumiere et reperes en S0 ; t291 : + 9 bivouac et soins en S0), JSON valides, objets existants) : "
                + nb);
        // For each of S1 to S7, the branch's first advancement must exist and its parent must be
        // the given path. map(...).orElse(false) makes a missing parent fail instead of throw.
        AdvancementHolder s1 = s.getAdvancements()
                .get(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole/s1/foret"));
        verif(s1 != null && s1.value().parent()
                        .map(r -> r.getPath().equals("hole/s0/strate1")).orElse(false),
                "branche S1 accrochee sous 'Plus bas que les nuages'");
        AdvancementHolder s2 = s.getAdvancements()
                .get(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole/s2/puits"));
        verif(s2 != null && s2.value().parent()
                        .map(r -> r.getPath().equals("hole/s1/strate2")).orElse(false),
                "branche S2 accrochee sous 'Plus bas que la foret'");
        AdvancementHolder s3 = s.getAdvancements()
                .get(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole/s3/plaine"));
        verif(s3 != null && s3.value().parent()
                        .map(r -> r.getPath().equals("hole/s2/strate3")).orElse(false),
                "branche S3 accrochee sous 'Plus bas que le puits'");
        AdvancementHolder s4 = s.getAdvancements()
                .get(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole/s4/caverne"));
        verif(s4 != null && s4.value().parent()
                        .map(r -> r.getPath().equals("hole/s3/strate4")).orElse(false),
                "branche S4 accrochee sous le passage vers la strate 4");
        AdvancementHolder s5 = s.getAdvancements()
                .get(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole/s5/lacis"));
        verif(s5 != null && s5.value().parent()
                        .map(r -> r.getPath().equals("hole/s4/strate5")).orElse(false),
                "branche S5 accrochee sous le passage vers la strate 5");
        AdvancementHolder s6 = s.getAdvancements()
                .get(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole/s6/cristalliere"));
        verif(s6 != null && s6.value().parent()
                        .map(r -> r.getPath().equals("hole/s5/strate6")).orElse(false),
                "branche S6 accrochee sous le passage vers la strate 6");
        AdvancementHolder s7 = s.getAdvancements()
                .get(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole/s7/fournaise"));
        verif(s7 != null && s7.value().parent()
                        .map(r -> r.getPath().equals("hole/s6/strate7")).orElse(false),
                "branche S7 accrochee sous le passage vers la strate 7");
        // Le défi final et les grands défis de chaque strate existent
        AdvancementHolder fin = s.getAdvancements()
                .get(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole/s7/fin_du_trou"));
        // Every id in EvenementsS7.FIN, prefixed with "hole/", must resolve to a loaded
        // advancement, and so must the final one.
        int finOk = 0;
        for (String f : EvenementsS7.FIN)
            if (s.getAdvancements().get(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole/" + f)) != null)
                finOk++;
        verif(fin != null && finOk == EvenementsS7.FIN.size(),
                "defi final : fin du trou + grands defis des 8 strates existent : " + finOk);
        // At least one custom criterion must exist, and every one must name a known event.
        verif(evTot > 0 && evOk == evTot,
                "criteres maison relies a un evenement emis : "
                        + evOk + "/" + evTot + " " + inconnus);
        // L'onglet a son fond
        AdvancementHolder racine = s.getAdvancements()
                .get(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole/root"));
        // The root advancement must have display info with a background set.
        verif(racine != null && racine.value().display()
                .flatMap(d -> d.getBackground()).isPresent(), "racine de l'onglet avec fond");
        // Chapeaux cosmétiques : portés à la tête, chacun avec sa table de
        // butin de récompense
        int chap = 0;
        // Each of these 44 hats must be a Succes.Chapeau that goes in the HEAD slot and have a
        // non-empty reward table at recompenses/<name>. An unknown table key comes back as
        // LootTable.EMPTY, so a missing table also fails the count.
        for (String c : List.of("hole_chapeau_explorateur", "hole_bonnet_grimpinette",
                "hole_couronne_nuage", "hole_casquette_abysse",
                "hole_bonnet_cone", "hole_couronne_stalagmites",
                "hole_bandeau_leurre", "hole_chapeau_ramures",
                "hole_casque_foreur", "hole_coiffe_happevoile", "hole_toque_bourre",
                "hole_diademe_cristal", "hole_capeline_ombrelier",
                "hole_bois_lanterne", "hole_couronne_rubans",
                "hole_masque_cranepine", "hole_chapeau_myce",
                "hole_oreilles_griffaile", "hole_couronne_chitine",
                "hole_bonnet_lanternelles", "hole_couronne_racines", "hole_casque_coeur",
                "hole_hachimaki_racine", "hole_capuche_lucioles",
                "hole_cornes_dragon", "hole_diademe_prismite",
                "hole_oreilles_carbunclo", "hole_coquille_carco",
                "hole_turban_ifrit", "hole_crete_phenix",
                "hole_couronne_pyrocite", "hole_aureole_abysse",
                "hole_chapka_tigre", "hole_oreilles_renarde",
                "hole_couronne_givre", "hole_aigrette_chouette",
                "hole_masque_amasa",
                "hole_aureole_nuees", "hole_couronne_cite",
                "hole_oreilles_lapinuage", "hole_couronne_vertebres",
                "hole_masque_gardien", "hole_crete_raptor",
                "hole_capuche_charognard")) {
            var it = Atelier.item(c);
            LootTable lt = s.reloadableRegistries().getLootTable(ResourceKey.create(
                    Registries.LOOT_TABLE, ResourceLocation.fromNamespaceAndPath("fentetia_hole", "recompenses/" + c)));
            if (it instanceof Succes.Chapeau ch
                    && ch.getEquipmentSlot() == EquipmentSlot.HEAD && lt != LootTable.EMPTY)
                chap++;
        }
        verif(chap == 44, "chapeaux cosmetiques (tete) + butins de recompense : " + chap);

        // Les déclencheurs, hors monde : on provoque l'événement et on note
        // ce qu'il émet
        var vus = new java.util.TreeSet<String>();
        // While set, the hook adds every emitted event name to vus. It is reset to null in the
        // finally, so it does not outlive this method even if a step throws.
        Succes.espion = (j, e) -> vus.add(e);
        try {
            IleAbysse ile = IleAbysse.actuelle();
            verif(ile != null, "ile de l'Abysse connue");
            // Without an island, every event check below is skipped; the finally still clears the
            // hook.
            if (ile == null) return;
            FakePlayer fp = FakePlayerFactory.getMinecraft(n);
            int cx = ile.cx, cz = ile.cz;
            n.getChunk(cx >> 4, cz >> 4);
            fp.tickCount = 40;
            // Le centre du Trou, sous la couche de nuages
            fp.setXRot(0f);
            // Centre of the island at y 49, level pitch. One Post tick must emit both "ile" and
            // "sous_nuage".
            fp.setPos(cx + 0.5, 49, cz + 0.5);
            EvenementsSucces.apres(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Post(fp));
            verif(vus.contains("ile") && vus.contains("sous_nuage"),
                    "centre du Trou sous la couche : " + vus);
            // Une chute de 90 qui finit dans le nuage du fond
            vus.clear();
            // A cloud block is placed at y −42 and the player just above it with a 90-block fall.
            // The Pre tick sees the fall; fallDistance is then zeroed before the Post tick. The
            // original block is put back afterwards.
            BlockPos f = new BlockPos(cx, -42, cz);
            var avant = n.getBlockState(f);
            n.setBlock(f, FentetiaHole.NUAGE.get().defaultBlockState(), 2);
            fp.setPos(cx + 0.5, f.getY() + 0.1, cz + 0.5);
            fp.fallDistance = 90;
            EvenementsSucces.avant(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Pre(fp));
            fp.fallDistance = 0;
            EvenementsSucces.apres(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Post(fp));
            n.setBlock(f, avant, 2);
            verif(vus.contains("nuage_fond") && vus.contains("saut_foi"),
                    "chute de 90 dans le nuage du fond : " + vus);
            // La levre du Trou : balayage vers l'est depuis le centre
            vus.clear();
            // Scans up to 800 blocks east of the centre for the first cell that
            // EvenementsSucces.lieu reports as the lip. bx stays NaN when none is found.
            double bx = Double.NaN;
            for (int d = 0; d < 800; d++) {
                var l = EvenementsSucces.lieu(n, cx + d + 0.5, cz + 0.5);
                if (l != null && l.bord()) { bx = cx + d + 0.5; break; }
            }
            verif(!Double.isNaN(bx), "levre du Trou trouvee a " + (bx - cx));
            // Standing on the lip at y 93 with pitch 70, which is looking down, must emit "bord"
            // and "regard".
            fp.setPos(bx, 93, cz + 0.5);
            fp.setXRot(70f);
            EvenementsSucces.apres(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Post(fp));
            verif(vus.contains("bord") && vus.contains("regard"),
                    "bord + regard vers le bas : " + vus);
            vus.clear();
            fp.setXRot(0f);
            // The player is reset to level pitch high above the centre before the wishes.
            fp.setPos(cx + 0.5, 300, cz + 0.5);
            // Voeux S0 : un exaucé (terre), un incompris
            fp.getInventory().clearContent();
            // Two wishes with the S0 egg, each with a fresh egg in hand: "dirt" is expected to be
            // granted, and the second, unreadable wish to be misunderstood.
            var o = new ItemStack(OeufsDesir.OEUF_0.get());
            fp.setItemInHand(InteractionHand.MAIN_HAND, o);
            VoeuOeuf.exaucer(fp, InteractionHand.MAIN_HAND, o,
                    OeufsDesir.OEUF_0.get(), "dirt");
            fp.getInventory().clearContent();
            var o2 = new ItemStack(OeufsDesir.OEUF_0.get());
            fp.setItemInHand(InteractionHand.MAIN_HAND, o2);
            VoeuOeuf.exaucer(fp, InteractionHand.MAIN_HAND, o2,
                    OeufsDesir.OEUF_0.get(), "qzxwvkj");
            fp.getInventory().clearContent();
            verif(vus.contains("voeu_s0") && vus.contains("voeu_terre")
                    && vus.contains("voeu_rate"), "voeux S0 : exauce (terre) + incompris : " + vus);
            vus.clear();

            // Each stratum helper runs its own tick events and wishes, then the set is checked for
            // that stratum's names. vus is cleared between strata so each check sees only its own
            // events.
            succesS1(s);
            verif(vus.containsAll(List.of("s1_sous_plafond", "s1_branche", "s1_fosse",
                            "mal_remontee", "mal_max", "mal_gueri")),
                    "evenements S1 (sous le plafond, branche, fosse, mal max, lait) : " + vus);
            vus.clear();

            succesS2(s, ile);
            verif(vus.containsAll(List.of("s2_puits", "s2_fond", "mal_s2", "mal_s2_gueri", "voeu_s2",
                            "voeu_s2_quinze", "avidite_s2", "bourrebouche_pousse")),
                    "evenements S2 (puits, fond, cecite, lait, voeux 15/16, bourrade) : " + vus);
            vus.clear();

            succesS3(s, ile);
            verif(vus.containsAll(List.of("mal_s3", "coagulation", "voeu_s3", "voeu_s3_vingt", "voeu_soin",
                            "avidite", "avidite_creatures")),
                    "evenements S3 (saignement, coagulation, voeux 20, soin, trop de creatures) : " + vus);
            vus.clear();

            succesS4(s, ile);
            verif(vus.containsAll(List.of("mal_s4", "s4_rebond", "s4_toile", "s4_amorti", "s4_saut_ange",
                            "voeu_s4", "voeu_s4_max", "voeu_soin_s4", "avidite",
                            "avidite_creatures_s4")),
                    "evenements S4 (vertige, chapeau rebond, toile, chute amortie, voeux 25, soin,"
                            + " trop de creatures) : " + vus);
            vus.clear();

            succesS5(s, ile);
            verif(vus.containsAll(List.of("mal_s5", "s5_toile", "s5_chevelu",
                            "voeu_s5", "voeu_s5_max", "avidite", "voeu_soin_s5", "avidite_creatures_s5",
                            "voeu_effet", "voeu_effets_retires", "arrogance_effets", "arrogance")),
                    "evenements S5 (hallucinations, toile, chevelu, voeux 64, soin, trop de creatures,"
                            + " effets accorde/retire/arrogance) : " + vus);
            vus.clear();
            // Au palier 5, un voeu accordé n'est plus de l'arrogance
            voeuS5(s, "donne moi la force pour toujours");
            verif(vus.contains("voeu_effet") && !vus.contains("arrogance"),
                    "palier 5 : un voeu accorde n'est plus de l'arrogance : " + vus);
            voeuS5(s, "retire tous mes effets");
            vus.clear();

            succesS6(s, ile);
            verif(vus.containsAll(List.of("mal_s6", "s6_cristal", "s6_gouttelettes", "voeu_s6", "voeu_s6_max",
                            "avidite", "voeu_soin_s6", "voeu_creature_s6", "avidite_creatures_s6",
                            "voeu_effet", "voeu_effets_retires")),
                    "evenements S6 (marche forcee, cristal, gouttelettes, voeux 64, soin, creatures,"
                            + " effets) : " + vus);
            vus.clear();

            succesS7(s, ile);
            verif(vus.containsAll(List.of("mal_s7", "mal_s7_tout", "voeu_s7", "voeu_s7_max", "avidite",
                            "voeu_soin_s7", "voeu_creature_s7", "avidite_creatures_s7",
                            "structure_avidite")),
                    "evenements S7 (saignement, tous les maux, voeux 64, soin, creatures, structure"
                            + " devoree) : " + vus);
            // Au palier 7, une structure minérale reste refusée
            verif(!StructuresDesir.lire("construis un mur de pierre", Palier.STRATE_7).raison().isEmpty(),
                    "S7 : une structure minerale est refusee");
        } finally {
            // Resetting the hook here covers the early return and any exception.
            Succes.espion = null;
        }
    }

    /** Un voeu S5 fait par l'oeuf, dans la strate 5. */
    private static void voeuS5(MinecraftServer s, String v) {
        // Returns silently when stratum 5 is not loaded, without recording a failure, unlike the
        // succesS helpers. The egg cooldown is cleared so an earlier wish does not block this one.
        ServerLevel n5 = s.getLevel(Strates.STRATE_5);
        if (n5 == null) return;
        FakePlayer fp = FakePlayerFactory.getMinecraft(n5);
        var o5 = OeufsDesir.OEUF_5.get();
        fp.getInventory().clearContent();
        fp.getCooldowns().removeCooldown(o5);
        var o = new ItemStack(o5);
        fp.setItemInHand(InteractionHand.MAIN_HAND, o);
        VoeuOeuf.exaucer(fp, InteractionHand.MAIN_HAND, o, o5, v);
        fp.getInventory().clearContent();
    }

    /** S7 : les maux des strates supérieures à la fois, puis les voeux de
     *  l'oeuf S7 (quantité, soin, créatures, structure). */
    private static void succesS7(MinecraftServer s, IleAbysse ile) {
        // All five stratum ailments are applied at once for a single Post tick, which should emit
        // both "mal_s7" and "mal_s7_tout". Effects are removed before the wishes. The wish list
        // tests each limit at and just past its value (64/65 items, 8/9 pigs), plus healing and an
        // oversized wall.
        ServerLevel n7 = s.getLevel(Strates.STRATE_7);
        if (n7 == null) { verif(false, "strate 7 chargee"); return; }
        FakePlayer fp = FakePlayerFactory.getMinecraft(n7);
        fp.tickCount = 40;
        n7.getChunk(ile.cx >> 4, ile.cz >> 4);
        fp.setPos(ile.cx + 0.5, 200, ile.cz + 0.5);
        try {
            // Bleeding is given amplifier 3 here, while the S3 test uses 0.
            fp.addEffect(new MobEffectInstance(Strate3.SAIGNEMENT, 100, 3));
            fp.addEffect(new MobEffectInstance(Strate2.MAL_REMONTEE, 100, 0));
            fp.addEffect(new MobEffectInstance(Strate4.VERTIGE, 100, 0));
            fp.addEffect(new MobEffectInstance(EquipementS5.HALLUCINATIONS, 100, 0));
            fp.addEffect(new MobEffectInstance(EffetsS6.MARCHE_FORCEE, 100, 0));
            EvenementsS7.apres(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Post(fp));
            fp.removeAllEffects();
            var o7 = OeufsDesir.OEUF_7.get();
            for (String v : List.of("64 dirt", "65 dirt", "soigne moi", "8 cochons",
                    "9 cochons", "construis un mur de 99x99")) {
                fp.getInventory().clearContent();
                fp.getCooldowns().removeCooldown(o7);
                var o = new ItemStack(o7);
                fp.setItemInHand(InteractionHand.MAIN_HAND, o);
                VoeuOeuf.exaucer(fp, InteractionHand.MAIN_HAND, o, o7, v);
            }
        } finally {
            fp.getInventory().clearContent();
            fp.removeAllEffects();
        }
    }

    /** S6 : marche forcée, cristal sous les pieds, gouttelettes, puis les
     *  voeux de l'oeuf S6. */
    private static void succesS6(MinecraftServer s, IleAbysse ile) {
        // The states of the feet cell and the cell below are saved and put back in the finally. A
        // crystal goes under the feet, droplets at foot level, and the player is marked on ground
        // before the Post tick. Effects are cleared before the wishes so they don't mix with
        // wish-granted effects.
        ServerLevel n6 = s.getLevel(Strates.STRATE_6);
        if (n6 == null) { verif(false, "strate 6 chargee"); return; }
        FakePlayer fp = FakePlayerFactory.getMinecraft(n6);
        fp.tickCount = 40;
        n6.getChunk(ile.cx >> 4, ile.cz >> 4);
        BlockPos pieds = new BlockPos(ile.cx, 200, ile.cz);
        BlockPos sous = pieds.below();
        BlockState avantPieds = n6.getBlockState(pieds);
        BlockState avantSous = n6.getBlockState(sous);
        fp.setPos(ile.cx + 0.5, 200, ile.cz + 0.5);
        try {
            fp.addEffect(new MobEffectInstance(EffetsS6.MARCHE_FORCEE, 100, 0));
            // Cristal sous les pieds, gouttelettes au niveau des pieds
            n6.setBlock(sous, Strate6.CRISTAUX[1].get().defaultBlockState(), 2);
            n6.setBlock(pieds, Strate6.GOUTTELETTES.get().defaultBlockState(), 2);
            fp.setOnGround(true);
            EvenementsS6.apres(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Post(fp));
            fp.removeAllEffects();
            // Voeux S6 par l'oeuf (cooldown vidé entre les voeux)
            var o6 = OeufsDesir.OEUF_6.get();
            // The cooldown is cleared and a fresh egg put in hand before each wish, so all seven
            // run independently.
            for (String v : List.of("64 dirt", "65 dirt", "soigne moi",
                    "7 cochons", "8 cochons", "je veux la vitesse tous les jours",
                    "retire tous mes effets")) {
                fp.getInventory().clearContent();
                fp.getCooldowns().removeCooldown(o6);
                var o = new ItemStack(o6);
                fp.setItemInHand(InteractionHand.MAIN_HAND, o);
                VoeuOeuf.exaucer(fp, InteractionHand.MAIN_HAND, o, o6, v);
            }
        } finally {
            n6.setBlock(pieds, avantPieds, 2);
            n6.setBlock(sous, avantSous, 2);
            fp.getInventory().clearContent();
            fp.removeAllEffects();
            fp.setOnGround(false);
        }
    }

    /** S5 : hallucinations, toile de spores et chevelu, puis les voeux de
     *  l'oeuf S5, effets compris. */
    private static void succesS5(MinecraftServer s, IleAbysse ile) {
        // Spore web at foot level and "chevelu" at head level, with the player airborne, for one
        // Post tick under hallucinations. The original cells are put back in the finally.
        ServerLevel n5 = s.getLevel(Strates.STRATE_5);
        if (n5 == null) { verif(false, "strate 5 chargee"); return; }
        FakePlayer fp = FakePlayerFactory.getMinecraft(n5);
        fp.tickCount = 40;
        n5.getChunk(ile.cx >> 4, ile.cz >> 4);
        BlockPos pieds = new BlockPos(ile.cx, 200, ile.cz);
        BlockPos tete = pieds.above();
        BlockState avantPieds = n5.getBlockState(pieds);
        BlockState avantTete = n5.getBlockState(tete);
        fp.setPos(ile.cx + 0.5, 200, ile.cz + 0.5);
        try {
            fp.addEffect(new MobEffectInstance(EquipementS5.HALLUCINATIONS, 100, 0));
            fp.setOnGround(false);
            // Toile de spores aux pieds
            n5.setBlock(pieds, FauneS5.TOILE.get().defaultBlockState(), 2);
            // Chevelu à hauteur de tête
            n5.setBlock(tete, Strate5.CHEVELU.get().defaultBlockState(), 2);
            EvenementsS5.apres(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Post(fp));
            fp.removeAllEffects();
            // Voeux S5 par l'oeuf (cooldown vidé entre les voeux)
            var o5 = OeufsDesir.OEUF_5.get();
            // The list includes a permanent speed wish, a removal wish and "force 2", so the
            // granted, removed and arrogant effect events can all occur.
            for (String v : List.of("64 dirt", "65 dirt", "soigne moi",
                    "7 cochons", "je veux la vitesse tous les jours",
                    "retire tous mes effets", "force 2")) {
                fp.getInventory().clearContent();
                fp.getCooldowns().removeCooldown(o5);
                var o = new ItemStack(o5);
                fp.setItemInHand(InteractionHand.MAIN_HAND, o);
                VoeuOeuf.exaucer(fp, InteractionHand.MAIN_HAND, o, o5, v);
            }
            // Un dernier voeu de retrait des effets
            fp.getCooldowns().removeCooldown(o5);
            var o = new ItemStack(o5);
            fp.setItemInHand(InteractionHand.MAIN_HAND, o);
            VoeuOeuf.exaucer(fp, InteractionHand.MAIN_HAND, o, o5, "retire tous mes effets");
        } finally {
            n5.setBlock(tete, avantTete, 2);
            n5.setBlock(pieds, avantPieds, 2);
            fp.getInventory().clearContent();
            fp.removeAllEffects();
        }
    }

    /** S4 : vertige en pleine chute, chapeau rebond et toile, puis les
     *  voeux de l'oeuf S4. */
    private static void succesS4(MinecraftServer s, IleAbysse ile) {
        // Two Post ticks: the first in mid-fall (50 blocks, airborne) under vertigo, the second
        // after a bounce cap is placed under the feet and a web at them, with the player on
        // ground. fallDistance stays 50 for the second tick, so the landing is seen with that
        // fall, and it is zeroed only in the finally.
        ServerLevel n4 = s.getLevel(Strates.STRATE_4);
        if (n4 == null) { verif(false, "strate 4 chargee"); return; }
        FakePlayer fp = FakePlayerFactory.getMinecraft(n4);
        fp.tickCount = 40;
        double x = ile.cx + 0.5, z = ile.cz + 0.5;
        n4.getChunk(ile.cx >> 4, ile.cz >> 4);
        BlockPos pieds = new BlockPos(ile.cx, 200, ile.cz);
        BlockPos sous = pieds.below();
        BlockState avantPieds = n4.getBlockState(pieds);
        BlockState avantSous = n4.getBlockState(sous);
        fp.setPos(x, 200, z);
        try {
            fp.addEffect(new MobEffectInstance(Strate4.VERTIGE, 100, 0));
            fp.setOnGround(false);
            fp.fallDistance = 50; // chute en cours
            EvenementsS4.apres(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Post(fp));
            // Chapeau rebond sous les pieds, toile au niveau des pieds
            n4.setBlock(sous, Strate4.CHAPEAU_REBOND.get()
                    .defaultBlockState(), 2);
            n4.setBlock(pieds, Strate4.TOILE.get().defaultBlockState(), 2);
            fp.setOnGround(true);
            EvenementsS4.apres(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Post(fp));
            fp.removeAllEffects();
            // Voeux S4 par l'oeuf (cooldown vidé entre les voeux)
            var o4 = OeufsDesir.OEUF_4.get();
            // The wish amounts straddle the tier-4 limit: 25 and 26 items, then healing and five
            // pigs.
            for (String v : List.of("25 dirt", "26 dirt", "soigne moi", "5 cochons")) {
                fp.getInventory().clearContent();
                fp.getCooldowns().removeCooldown(o4);
                var o = new ItemStack(o4);
                fp.setItemInHand(InteractionHand.MAIN_HAND, o);
                VoeuOeuf.exaucer(fp, InteractionHand.MAIN_HAND, o, o4, v);
            }
        } finally {
            n4.setBlock(pieds, avantPieds, 2);
            n4.setBlock(sous, avantSous, 2);
            fp.fallDistance = 0;
            fp.getInventory().clearContent();
            fp.removeAllEffects();
        }
    }

    /** S3 : saignement puis coagulation, puis les voeux de l'oeuf S3. */
    private static void succesS3(MinecraftServer s, IleAbysse ile) {
        // Bleeding alone for one tick, then coagulation added while bleeding is still active for a
        // second tick, before the wishes.
        ServerLevel n3 = s.getLevel(Strates.STRATE_3);
        if (n3 == null) { verif(false, "strate 3 chargee"); return; }
        FakePlayer fp = FakePlayerFactory.getMinecraft(n3);
        fp.tickCount = 40;
        double x = ile.cx + 0.5, z = ile.cz + 0.5;
        n3.getChunk(ile.cx >> 4, ile.cz >> 4);
        fp.setPos(x, 200, z);
        try {
            // Le saignement d'abord, puis la coagulation
            fp.addEffect(new MobEffectInstance(Strate3.SAIGNEMENT, 100, 0));
            EvenementsS3.apres(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Post(fp));
            fp.addEffect(new MobEffectInstance(Strate3.COAGULATION, 100, 0));
            EvenementsS3.apres(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Post(fp));
            fp.removeAllEffects();
            // Voeux S3 par l'oeuf (cooldown vidé entre les voeux)
            var o3 = OeufsDesir.OEUF_3.get();
            for (String v : List.of("20 dirt", "21 dirt", "soigne moi", "4 cochons")) {
                fp.getInventory().clearContent();
                fp.getCooldowns().removeCooldown(o3);
                var o = new ItemStack(o3);
                fp.setItemInHand(InteractionHand.MAIN_HAND, o);
                VoeuOeuf.exaucer(fp, InteractionHand.MAIN_HAND, o, o3, v);
            }
        } finally {
            fp.getInventory().clearContent();
            fp.removeAllEffects();
        }
    }

    /** S2 : mal au fond du puits, lait, voeux de l'oeuf S2, puis la faune
     *  du puits (saisie, bourrade, bousculade). */
    private static void succesS2(MinecraftServer s, IleAbysse ile) {
        // The first part, the well bottom at y −37 with the ailment, the milk cure and the wishes,
        // runs outside any try. Only the fauna part restores state in its finally.
        ServerLevel n2 = s.getLevel(Strates.STRATE_2);
        if (n2 == null) { verif(false, "strate 2 chargee"); return; }
        FakePlayer fp = FakePlayerFactory.getMinecraft(n2);
        fp.tickCount = 40;
        double x = ile.cx + 0.5, z = ile.cz + 0.5;
        n2.getChunk(ile.cx >> 4, ile.cz >> 4);
        // Au fond du puits, avec le mal de la strate
        fp.setOnGround(false);
        fp.setPos(x, -37, z);
        fp.addEffect(new MobEffectInstance(Strate2.MAL_REMONTEE, 100, 0));
        EvenementsS2.apres(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Post(fp));
        // Le lait guérit le mal
        fp.removeEffectsCuredBy(net.neoforged.neoforge.common.EffectCures.MILK);
        fp.setPos(x, 100, z);
        // Voeux 15 et 16 par l'oeuf (cooldown vidé entre les voeux)
        var o2 = OeufsDesir.OEUF_2.get();
        // Wishes for 15 and 16 items straddle the limit; "air sain" is a third wish.
        for (String v : List.of("15 dirt", "16 dirt", "air sain")) {
            fp.getInventory().clearContent();
            fp.getCooldowns().removeCooldown(o2);
            var o = new ItemStack(o2);
            fp.setItemInHand(InteractionHand.MAIN_HAND, o);
            VoeuOeuf.exaucer(fp, InteractionHand.MAIN_HAND, o, o2, v);
        }
        fp.getInventory().clearContent();
        // La faune du puits : saisie, bourrade, bousculade
        var h = FaunePuits.HAPPEVOILE.get().create(n2);
        var b = FaunePuits.BOURREBOUCHE.get().create(n2);
        var m = FaunePuits.MIMOROCHE.get().create(n2);
        try {
            h.setPos(x + 3, 100, z);
            b.setPos(x + 0.6, 100, z);
            m.setPos(x - 3, 100, z);
            n2.addFreshEntity(h);
            n2.addFreshEntity(b);
            n2.addFreshEntity(m);
            h.saisir(fp);
            EvenementsS2.apres(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Post(fp));
            h.liberer();
            fp.setPos(x, 100, z);
            fp.setOnGround(true);
            EvenementsS2.apres(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Post(fp));
            b.tickCount = 0;
            b.setPos(x + 0.6, 100, z);
            b.pousser(fp);
            m.bousculee();
        } finally {
            h.discard();
            b.discard();
            m.discard();
            fp.stopRiding();
            fp.removeAllEffects();
            fp.setOnGround(false);
        }
    }

    /** S1 : mal de remontée debout sur une bûche, lait, puis le nuage du
     *  fond. */
    private static void succesS1(MinecraftServer s) {
        // Uses a fixed spot in chunk (0, 0) instead of the island. The player stands on a log at y
        // 200 with the ailment (amplifier 2) for one Post tick, then is cured with milk. Next a
        // cloud block is placed at y −10 with the player inside it for a second tick. Each placed
        // block is restored right after its tick.
        ServerLevel n1 = s.getLevel(Strates.STRATE_1);
        if (n1 == null) { verif(false, "strate 1 chargee"); return; }
        FakePlayer fp = FakePlayerFactory.getMinecraft(n1);
        fp.tickCount = 40;
        BlockPos b = new BlockPos(8, 200, 8);
        n1.getChunk(0, 0);
        var avant = n1.getBlockState(b);
        n1.setBlock(b, Strate1.BUCHE.get().defaultBlockState(), 2);
        fp.setPos(8.5, 201, 8.5);
        fp.setOnGround(true);
        fp.addEffect(new MobEffectInstance(Strate1.MAL_REMONTEE, 100, 2));
        EvenementsS1.apres(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Post(fp));
        n1.setBlock(b, avant, 2);
        // Le lait guérit le mal
        fp.removeEffectsCuredBy(net.neoforged.neoforge.common.EffectCures.MILK);
        fp.setOnGround(false);
        // Dans le nuage du fond de la strate
        BlockPos f = new BlockPos(8, -10, 8);
        var avantF = n1.getBlockState(f);
        n1.setBlock(f, FentetiaHole.NUAGE.get().defaultBlockState(), 2);
        fp.setPos(8.5, -10, 8.5);
        EvenementsS1.apres(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Post(fp));
        n1.setBlock(f, avantF, 2);
        fp.removeAllEffects();
    }

    /** L'oeuf de la strate 6 : mêmes pouvoirs que S5, plafonds entre ceux de
     *  S5 et de S7, voeux lus au palier 6, nids de cristal posés et
     *  réapparition quotidienne. */
    private static void oeufS6(MinecraftServer s) {
        // Compares tiers 5, 6 and 7. Tier 6 must have exactly tier 5's powers, with STRUCTURES
        // still only at 7. Every limit must strictly rise from 5 to 6 to 7, except item quantity,
        // which may be equal. The three tiers must be consecutive in Palier.TOUS.
        Palier p5 = Palier.STRATE_5, p6 = Palier.STRATE_6, p7 = Palier.STRATE_7;
        // Aucun pouvoir nouveau au palier 6
        boolean memes = true;
        for (Palier.Pouvoir pv : Palier.Pouvoir.values())
            memes &= p6.a(pv) == p5.a(pv);
        verif(memes && p7.a(Palier.Pouvoir.STRUCTURES)
                        && !p6.a(Palier.Pouvoir.STRUCTURES),
                "oeuf S6 : memes pouvoirs que S5 (aucun nouveau), S7 garde les siens");
        // Les plafonds montent sur chaque axe
        verif(p6.niveau() == 6 && p6.quantite() == 64
                        && p5.quantite() <= p6.quantite() && p6.quantite() <= p7.quantite()
                        && p5.creaturesMax() < p6.creaturesMax() && p6.creaturesMax() < p7.creaturesMax()
                        && p5.rayonAlteration() < p6.rayonAlteration() && p6.rayonAlteration() < p7.rayonAlteration()
                        && p5.forceEffets() < p6.forceEffets() && p6.forceEffets() < p7.forceEffets()
                        && Palier.TOUS.indexOf(p6) == Palier.TOUS.indexOf(p5) + 1
                        && Palier.TOUS.indexOf(p7) == Palier.TOUS.indexOf(p6) + 1,
                "plafonds S5<S6<S7 : objets " + p5.quantite() + "/" + p6.quantite() + "/" + p7.quantite()
                        + ", creatures " + p5.creaturesMax() + "/" + p6.creaturesMax() + "/" + p7.creaturesMax()
                        + ", rayon " + p5.rayonAlteration() + "/" + p6.rayonAlteration() + "/" + p7.rayonAlteration()
                        + ", effet " + p5.forceEffets() + "/" + p6.forceEffets() + "/" + p7.forceEffets());
        // Lecture des voeux au palier 6
        var e1 = EffetsDesir.lire("give me speed", p6, null);
        var e2 = EffetsDesir.lire("je veux la force 2", p6, null);
        var st = StructuresDesir.lire("fais pousser un abri en bois", p6);
        // Au palier 7, la même structure est acceptée
        var st7 = StructuresDesir.lire("fais pousser un abri en bois", p7);
        ServerLevel n = s.overworld();
        var cr = CreationDesir.lire("une vache", p6, n);
        var an = AnalyseDesir.analyser("64 cobblestone", p6, n.enabledFeatures(), s);
        // q is −1 when the analysis finds no candidate, which fails the check that 64 cobblestone
        // yields 64.
        int q = an.candidats().isEmpty() ? -1
                : AnalyseDesir.quantite(an.candidats().get(0), p6);
        // At tier 6, "give me speed" must be granted, "force 2" must be arrogance and a wooden
        // shelter must be refused, while tier 7 accepts it. A cow must be creatable, and the
        // cobblestone request must yield 64.
        verif(e1 != null && e1.genre() == EffetsDesir.Genre.ACCORDE
                        && e2 != null && e2.genre() == EffetsDesir.Genre.ARROGANCE
                        && st == null && st7 != null && cr != null && q == 64,
                "voeux S6 lus : effet " + e1 + " / " + e2 + ", structure "
                        + st + " (S7 " + (st7 != null) + "), creature " + (cr != null) + ", objets x" + q);
        // L'oeuf S6 est enregistré et exempté de recette
        verif(OeufsDesir.OEUF_6.get().palier == p6 && OeufsDesir.BLOC_6.get() != null
                        && LISTE_BLANCHE.contains("hole_oeuf_desir_s6"),
                "oeuf S6 enregistre (bloc, objet, exempte de recette)");
        // Les nids de cristal : reposés s'ils manquent, sur la roche, de
        // l'air au-dessus
        ServerLevel l6 = Strates.strate6(s);
        TerrainStrate6 t6 = TerrainStrate6.actuel();
        // Without stratum 6 or its terrain, one failure is recorded and the nest checks stop.
        if (l6 == null || t6 == null) { verif(false, "strate 6 indisponible"); return; }
        java.util.List<BlockPos> sites = OeufsStrate6.sites(t6);
        int poses = 0;
        // Each site is loaded through its chunk and reset with reposerS6 if it lacks the egg
        // block. It counts only when the egg sits on ROCHE with air directly above.
        for (BlockPos o : sites) {
            var ch = l6.getChunk(o.getX() >> 4, o.getZ() >> 4);
            if (!ch.getBlockState(o).is(OeufsDesir.BLOC_6.get()))
                RegistreOeufs.reposerS6(l6, o);
            if (l6.getBlockState(o).is(OeufsDesir.BLOC_6.get())
                    && l6.getBlockState(o.below()).is(Strate6.ROCHE.get())
                    && l6.getBlockState(o.above()).isAir()) poses++;
        }
        verif(sites.size() >= 3 && poses == sites.size(),
                "nids de cristal S6 : " + poses + "/" + sites.size() + " " + sites);
        // Tous les nids retirés : le passage quotidien doit en reposer un
        for (BlockPos o : sites) l6.setBlock(o, Blocks.AIR.defaultBlockState(), 3);
        String m = RegistreOeufs.testerS6(l6);
        int revenus = 0;
        for (BlockPos o : sites) {
            if (l6.getBlockState(o).is(OeufsDesir.BLOC_6.get())) revenus++;
            else RegistreOeufs.reposerS6(l6, o); // les autres sont reposés à la main
        }
        verif(m.contains("reapparition") && revenus == 1,
                "reapparition quotidienne S6 : " + m);
    }

    /**
     * Checks the rigs left by "test" and then removes them. The null guards make a run without a
     * prior test fail its checks instead of throwing. It then discards the balloons, sets every
     * recorded block to air, removes helmet-wearing mobs near each block, and releases the forced
     * chunks. Both lists are emptied afterwards.
     */
    private static int suite(com.mojang.brigadier.context.CommandContext<CommandSourceStack> c) {
        src = c.getSource();
        ok = 0;
        ko = 0;
        try {
            // The cage balloon must still exist with at least 12 health, the figure a fresh
            // balloon starts with, so no hit was taken.
            verif(allie != null && !allie.isRemoved() && allie.pv >= 12,
                "odeur zombie : le zombie l'ignore (PV " + (allie == null ? "?" : allie.pv) + ")");
            // Either destroyed or below 12 health counts as attacked.
            verif(ennemi != null && (ennemi.isRemoved() || ennemi.pv < 12),
                "odeur zombie : le husk l'attaque (PV " + (ennemi == null ? "?" : ennemi.pv) + ")");
            verif(nu != null && (nu.isRemoved() || nu.pv < 12),
                "sans odeur : le zombie l'attaque (PV " + (nu == null ? "?" : nu.pv) + ")");
            // The trapped balloon must end more than three blocks above the ceiling; the message
            // also prints its gust count.
            verif(coince != null && coince.getY() > plafond + 3,
                "coince sous un plafond decale : sorti par bourrasque et remonte (y "
                    + (coince == null ? "?" : (int) coince.getY()) + ", plafond " + plafond
                    + ", bourrasques " + (coince == null ? 0 : coince.bourrasques) + ")");
            ServerLevel n = src.getServer().overworld();
            for (BallonColis b : new BallonColis[]{allie, ennemi, nu, coince})
                if (b != null && !b.isRemoved()) b.discard();
            // Every recorded block is set to air with updates: glass floors, stone supports, beds,
            // banners and the concrete rig. Mobs wearing a leather helmet within 8 blocks of each
            // block are discarded, which removes the cage mobs.
            for (BlockPos p : bancs) {
                n.setBlockAndUpdate(p, Blocks.AIR.defaultBlockState());
                n.getEntitiesOfClass(net.minecraft.world.entity.Mob.class,
                        new net.minecraft.world.phys.AABB(p).inflate(8),
                        e -> e.getItemBySlot(EquipmentSlot.HEAD).is(Items.LEATHER_HELMET))
                        .forEach(e -> e.discard());
            }
            bancs.clear();
            // Only the chunks this mod forced during "test" are unforced, so chunks that were
            // already forced beforehand stay forced.
            for (int[] f : forces) n.setChunkForced(f[0], f[1], false);
            forces.clear();
        } catch (Throwable t) {
            // Une exception finit en ECHEC journalisé
            HoleMod.LOGGER.error("[atelier] exception", t);
            verif(false, "exception " + t);
        }
        return bilan();
    }

    /**
     * Sends the tally line to the log and the chat. Returns 1 when ko is zero and 0 otherwise,
     * which becomes the Brigadier command result.
     */
    static int bilan() {
        String ligne = "[atelier] bilan : " + ok + " ok, " + ko + " echec(s)";
        HoleMod.LOGGER.info(ligne);
        src.sendSystemMessage(Component.literal(ligne));
        return ko == 0 ? 1 : 0;
    }
}
