/*
 * Checks the rust-swarm content of a running server in two phases, stopping at the first crash.
 * The first phase counts resources, language keys, recipes, advancements, food values and registry
 * entries. The second stages scenarios in the stratum-13 level with a survival fake player:
 * spawning, anchor gnawing, antidotes, the paratonnelle, shelter torpor, hunting, lightning,
 * dispersal, anchor search, spawning near a bridge, and loot. Each scenario sends one pass flag
 * and a summary to CommandesAtelier.verif. Every entity, block change, forced chunk and bridge the
 * second phase creates is recorded in shared lists, and its finally block undoes them.
 */
package com.fentetia.hole.atelier;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.faune.s13.AncresRouille;
import com.fentetia.hole.faune.s13.EssaimRouille;
import com.fentetia.hole.faune.s13.EssaimsS13;
import com.fentetia.hole.faune.s13.FauneS13;
import com.fentetia.hole.faune.s13.FulgurophidesS13;
import com.fentetia.hole.faune.s13.Paratonnelle;
import com.fentetia.hole.implant.Implants;
import com.fentetia.hole.pont.ActionsPont;
import com.fentetia.hole.pont.DonneesPonts;
import com.fentetia.hole.pont.NoeudBE;
import com.fentetia.hole.pont.Pont;
import com.fentetia.hole.pont.Ponts;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate13.FoudreS13;
import com.fentetia.hole.strate13.Orage;
import com.fentetia.hole.strate13.Strate13;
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
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/* Essaim de rouille : verification du contenu, puis essais dans la S13 avec un faux joueur.
 * La foudre est suspendue pendant le test ; tout ce qui est pose est remis a la fin. */
final class TestsT277 {

    /**
     * Private constructor: the class has only static members and is never instantiated.
     */
    private TestsT277() {
    }

    /**
     * Runs the content check, then the world check. A RuntimeException from either is logged and
     * reported as a failed check, so a crash in contenu means monde never runs.
     */
    static void lancer(MinecraftServer s) {
        try {
            contenu(s);
            monde(s);
        } catch (RuntimeException e) {
            HoleMod.LOGGER.error("t277", e);
            CommandesAtelier.verif(false, "t277 : exception " + e);
        }
    }

    // ---------------- contenu
    private static JsonObject lire(String chemin) {
        // Returns null when the resource is missing, unreadable, not valid JSON or not a JSON
        // object, because getAsJsonObject throws and the catch swallows it. Callers treat null as
        // "absent" and do not tell these cases apart.
        try (InputStream in = TestsT277.class.getResourceAsStream(chemin)) {
            return in == null ? null : JsonParser
                    .parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Each category is tallied into a counter, and one verif at the end passes only if every
     * counter equals its expected count. The message lists every tally, so a failure shows which
     * category is short.
     */
    static void contenu(MinecraftServer s) {
        String[] objets = {"hole_essaim_rouille_spawn_egg", "hole_poussiere_rouille",
                "hole_reine_rouille", "hole_lime_rouille", "hole_grappe_acariens",
                "hole_acariens_grilles", "hole_implant_essaim_rouille"};
        // If either language file fails to load, no key can count, so cles stays at 0 and the
        // check fails even when the other file is complete.
        JsonObject fr = lire("/assets/fentetia_hole/lang/fr_fr.json");
        JsonObject en = lire("/assets/fentetia_hole/lang/en_us.json");
        int modeles = 0, cles = 0, tex = 0;
        for (String o : objets) {
            modeles += lire("/assets/fentetia_hole/models/item/" + o + ".json") != null ? 1 : 0;
            String c = "item.fentetia_hole." + o;
            // A key counts only when it is present in both the French and the English file.
            cles += fr != null && en != null && fr.has(c) && en.has(c) ? 1 : 0;
        }
        // Copied into an ArrayList because List.of is immutable and the advancement keys are
        // appended below.
        List<String> autres = new java.util.ArrayList<String>(List.of(
                "entity.fentetia_hole.hole_essaim_rouille",
                "item.fentetia_hole.hole_implant_essaim_rouille.lore",
                "tooltip.fentetia_hole.reine_rouille",
                "tooltip.fentetia_hole.lime_rouille",
                "message.fentetia_hole.ancre_rouille",
                "message.fentetia_hole.ancre_ciree",
                "message.fentetia_hole.ancre_saine",
                "message.fentetia_hole.ancre_deja_ciree"));
        // Progres : titre + description chacun.
        String[] progresNoms = {"essaim_tue", "ancre_reparee", "ancre_ciree", "essaim_foudroye",
                "essaim_paratonnelle", "reine_rouille", "poussiere_rouille"};
        // Each of the seven advancements adds a title key and a description key, so autres ends
        // with 8 + 14 = 22 keys, and the expected total of keys is 7 + 22 = 29.
        for (String p : progresNoms) {
            autres.add("advancements.fentetia_hole.s13." + p + ".title");
            autres.add("advancements.fentetia_hole.s13." + p + ".description");
        }
        for (String c : autres) {
            cles += fr != null && en != null && fr.has(c) && en.has(c) ? 1 : 0;
        }
        String[] ts = {"entity/hole/essaim_rouille", "item/hole/poussiere_rouille",
                "item/hole/reine_rouille", "item/hole/lime_rouille", "item/hole/grappe_acariens",
                "item/hole/acariens_grilles", "item/hole_implant_essaim_rouille"};
        for (String t : ts) {
            // getResource only locates the PNG; a non-null URL is enough to count the texture.
            tex += TestsT277.class.getResource("/assets/fentetia_hole/textures/" + t + ".png") != null ? 1 : 0;
        }
        // Recettes : poussiere -> pepite (four / haut fourneau),
        // roche + 2 poussieres -> roche rouillee, 3 cuissons de la grappe, lime,
        // implant. Chacune doit etre chargee et avoir son progres de recette.
        String[] rs = {"pepite_poussiere_rouille", "pepite_poussiere_rouille_haut_fourneau",
                "roche_rouillee_poussiere", "acariens_grilles", "acariens_grilles_fumoir",
                "acariens_grilles_feu", "lime_rouille", "../implant_essaim_rouille"};
        // Counts recipes found in the recipe manager. livre counts their recipe-book advancements,
        // which are looked up under the same id with a "recipes/" prefix.
        int recettes = 0;
        int livre = 0;
        for (String r : rs) {
            // A leading "../" moves the recipe out of the s13 folder: "../implant_essaim_rouille"
            // becomes "hole/implant_essaim_rouille", while "lime_rouille" becomes
            // "hole/s13/lime_rouille".
            String q = r.startsWith("../") ? "hole/" + r.substring(3) : "hole/s13/" + r;
            recettes += s.getRecipeManager().byKey(HoleMod.id(q)).isPresent() ? 1 : 0;
            livre += s.getAdvancements().get(HoleMod.id("recipes/" + q)) != null ? 1 : 0;
        }
        // Progres : les 7 avancements existent.
        int progres = 0;
        // The advancement ids use the same seven names as the language keys, under "hole/s13/".
        for (String p : progresNoms) {
            progres += s.getAdvancements().get(HoleMod.id("hole/s13/" + p)) != null ? 1 : 0;
        }
        int connus = 0;
        for (String ev : new String[]{"s13_essaim_tue", "s13_ancre_reparee", "s13_ancre_ciree",
                "s13_essaim_foudroye", "s13_essaim_paratonnelle"}) {
            // Only five event names are checked here; the two advancements for the queen and the
            // dust have no entry in this list.
            connus += Succes.CONNUS.contains(ev) ? 1 : 0;
        }
        boolean implant = Implants.OBJETS.containsKey("fentetia_hole:hole_essaim_rouille");
        // Nourriture + celerite apres cuisson.
        FoodProperties cru = FauneS13.GRAPPE_ACARIENS.get().components().get(DataComponents.FOOD);
        // The raw cluster must give 2 nutrition and the grilled one 5. Only the first effect of
        // the grilled item is checked, and it must be DIG_SPEED.
        FoodProperties cuit = FauneS13.ACARIENS_GRILLES.get().components().get(DataComponents.FOOD);
        boolean nourriture = cru != null && cuit != null && cru.nutrition() == 2 && cuit.nutrition() == 5
                && !cuit.effects().isEmpty()
                && cuit.effects().get(0).effect().getEffect().equals(MobEffects.DIG_SPEED);
        // Recettes : resultat verifie.
        Optional<RecipeHolder<?>> pp = s.getRecipeManager().byKey(HoleMod.id("hole/s13/pepite_poussiere_rouille"));
        // An absent recipe makes this false without throwing. Only the result item is compared,
        // not its count.
        boolean pepite = pp.isPresent() && pp.get().value()
                .getResultItem(s.registryAccess()).is(Items.IRON_NUGGET);
        Optional<RecipeHolder<?>> rr = s.getRecipeManager().byKey(HoleMod.id("hole/s13/roche_rouillee_poussiere"));
        boolean roche = rr.isPresent() && rr.get().value()
                .getResultItem(s.registryAccess()).is(Strate13.ROUILLEE.get().asItem());
        // The file's maximum durability must be exactly 32 uses.
        boolean lime = new ItemStack(FauneS13.LIME_ROUILLE.get()).getMaxDamage() == 32;
        // Oeuf : l'EntityType est de categorie MONSTER.
        CommandesAtelier.verif(modeles == objets.length
                && cles == objets.length + autres.size()
                && tex == ts.length && recettes == rs.length && livre == rs.length
                && progres == progresNoms.length && connus == 5 && implant && nourriture
                && pepite && roche && lime
                && FauneS13.ESSAIM_ROUILLE.get().getCategory() == MobCategory.MONSTER,
                "t277 contenu essaim de rouille : " + modeles + "/" + objets.length + " modeles, "
                        + cles + "/" + (objets.length + autres.size()) + " cles fr/en, " + tex + "/"
                        + ts.length + " textures, " + recettes + "/" + rs.length + " recettes ("
                        + "poussiere -> pepite de fer four/haut fourneau " + pepite
                        + ", roche + 2 poussieres -> roche rouillee " + roche + ", acariens four/fumoir/feu, "
                        + "lime, implant) + " + livre + " progres de recette, " + progres + "/" + progresNoms.length
                        + " progres, " + connus + "/5 evenements connus, implant " + implant
                        + ", grappe 2 / grilles 5 + celerite " + nourriture + ", lime 32 usages "
                        + lime + " ; oeuf, monstre");
    }

    // ---------------- outils de test
    static EssaimRouille essaim(ServerLevel n, Vec3 p, List<Entity> crees) {
        // Every swarm is marked persistent so that despawn rules cannot remove it during the
        // multi-tick loops below.
        EssaimRouille e = TestsT270.poser(n, FauneS13.ESSAIM_ROUILLE.get(), p, crees);
        // L'essaim ne disparait pas de lui-meme pendant le test.
        e.setPersistenceRequired();
        return e;
    }

    /**
     * Appends the position and its current state at the same index of remis and anciens before
     * writing, so the finally block can undo the change. Flag 3 sends a block update and syncs the
     * change to clients.
     */
    static void mettre(ServerLevel n, BlockPos q, BlockState b, List<BlockPos> remis, List<BlockState> anciens) {
        remis.add(q);
        anciens.add(n.getBlockState(q));
        n.setBlock(q, b, 3);
    }

    // ---------------- l'heure des essaims S13
    static void monde(MinecraftServer s) {
        // Both the stratum level and its current terrain are required; the storm and the arena
        // come from them.
        ServerLevel n = Strates.strate13(s);
        TerrainStrate13 t = TerrainStrate13.actuel();
        // This return comes before lightning is suspended and before anything is created, so it
        // needs no cleanup.
        if (n == null || t == null) {
            CommandesAtelier.verif(false, "t277 : S13 absente");
            return;
        }
        Orage o = t.orage;
        FoudreS13.suspendu = true;
        // forces collects the chunks forced during the arena search, as longs that the finally
        // block splits into high and low 32-bit halves.
        Set<Long> forces = new HashSet<Long>();
        List<Entity> crees = new ArrayList<Entity>();
        List<BlockPos> remis = new ArrayList<BlockPos>();
        List<BlockState> anciens = new ArrayList<BlockState>();
        List<Integer> ponts = new ArrayList<Integer>();
        // A fixed profile makes FakePlayerFactory return the same cached fake player on each run.
        // Survival mode keeps armour wear and damage active.
        FakePlayer j = FakePlayerFactory.get(n, new GameProfile(
                UUID.fromString("2770a0a0-0000-4000-8000-000000000277"), "[t277]"));
        j.setGameMode(GameType.SURVIVAL);
        try {
            // ===== 1. APPARITION : au sol, sous la pluie, jamais sous un toit. ==========
            // Une arene est cherchee dans l'orage avec une graine fixe.
            Random r = new Random(277L);
            // The seed 277 makes the arena search repeatable. The same generator later feeds
            // placer, so later spots depend on how many draws this loop used.
            Vec3 A = null;
            int essais = 0;
            for (int i = 0; i < 8000 && A == null; i++) {
                // Candidate columns are drawn uniformly within 250 blocks of the storm centre on
                // each axis.
                int x = Mth.floor(o.cx + (r.nextDouble() - 0.5) * 500.0);
                int z = Mth.floor(o.cz + (r.nextDouble() - 0.5) * 500.0);
                Orage.Col c = o.col(x, z);
                // Rejects columns flagged arrivee and columns whose r comes within 30 of rb. For
                // example, with rb 200 only columns with r up to 170 go on.
                if (c.arrivee || c.r > c.rb - 30) continue;
                // essais counts only the columns that passed the filter, and it is reported if no
                // arena is found.
                essais++;
                // Forces chunks at three x offsets and five z offsets, 15 positions, so that the
                // terrain around the candidate is loaded before place inspects it.
                for (int dx = -16; dx <= 16; dx += 16) {
                    for (int dz = -32; dz <= 32; dz += 16) {
                        TestsT266.forcer(n, forces, x + dx, z + dz);
                    }
                }
                Vec3 q = FulgurophidesS13.place(n, x, z, 0.9);
                if (q == null) continue;
                // Arene degagee : que de l'air autour de la place.
                boolean libre = true;
                BlockPos b0 = BlockPos.containing(q);
                // Samples every second block over a 29 by 29 square and every block from 2 below
                // to 5 above, 15 × 15 × 8 = 1800 checks. The first non-air block stops the scan
                // and rejects the spot.
                for (int dx = -14; dx <= 14 && libre; dx += 2) {
                    for (int dz = -14; dz <= 14 && libre; dz += 2) {
                        for (int dy = -2; dy <= 5 && libre; dy++) {
                            libre = n.getBlockState(b0.offset(dx, dy, dz)).isAir();
                        }
                    }
                }
                if (libre) A = q;
            }
            // No arena after 8000 draws: the check fails with the number of eligible columns
            // tried.
            if (A == null) {
                CommandesAtelier.verif(false, "t277 : pas d'arene (" + essais + " colonnes)");
                return;
            }
            BlockPos bA = BlockPos.containing(A);
            // The chunks around the arena must be ready with their entities, or the swarms placed
            // below could not be ticked.
            if (!Chargement.pret(n, bA, -1, 1, -1, 1)) {
                CommandesAtelier.verif(false, "t277 : arene pas chargee (entites)");
                return;
            }

            // Place au hasard AUTOUR d'un point, en 400 essais au plus.
            java.util.function.Function<BlockPos, Vec3> placer =
                    (BlockPos ref) -> {
                        // Draws x and z within 20 blocks of the reference, since nextInt(41) − 20
                        // spans −20 to 20. It returns the first spot EssaimsS13.place accepts, or
                        // null after 400 failures.
                        Vec3 spot = null;
                        for (int i = 0; i < 400 && spot == null; i++) {
                            int x = ref.getX() + r.nextInt(41) - 20;
                            int z = ref.getZ() + r.nextInt(41) - 20;
                            spot = EssaimsS13.place(n, x, z, false);
                        }
                        return spot;
                    };

            Vec3 spot = placer.apply(bA);
            boolean apparition = false;
            boolean toit = false;
            if (spot != null) {
                BlockPos b = BlockPos.containing(spot);
                // Un toit a 8 blocs : la pluie n'y passe pas, l'essaim n'y nait pas.
                mettre(n, b.above(8), Blocks.OAK_PLANKS.defaultBlockState(), remis, anciens);
                toit = EssaimsS13.place(n, b.getX(), b.getZ(), false) == null;
                // The roof is removed at once with the state just recorded. Its entry stays in
                // remis, so the finally block writes that same state again harmlessly.
                n.setBlock(b.above(8), anciens.get(anciens.size() - 1), 3);
                // L'essaim s'installe par le vrai chemin d'apparition.
                EssaimRouille e0 = EssaimsS13.installer(n, spot, n.getRandom());
                if (e0 != null) {
                    crees.add(e0);
                    // A fresh swarm must float, have 24 maximum health and carry 20 mites, which
                    // is 1.2 health per mite.
                    apparition = e0.isNoGravity() && e0.getMaxHealth() == 24.0f
                            && e0.acariens() == 20;
                    // The swarm is discarded right after the check. It stays in crees, but the
                    // finally block skips it because it is already removed.
                    e0.discard();
                }
            }
            // Densite : 20 blocs = trop pres, 30 = permis ; entoure de trois essaims = refuse.
            boolean dens = !EssaimsS13.permis(List.of(A), A.add(20.0, 0, 0))
                    && EssaimsS13.permis(List.of(A), A.add(30.0, 0, 0))
                    && !EssaimsS13.permis(List.of(A.add(30, 0, 0), A.add(-30, 0, 0),
                            A.add(0, 0, 30)), A.add(0, 0, -30));
            // Density: a point 20 blocks from A is refused and one 30 blocks away is allowed. The
            // last case is refused even though its nearest neighbours, at (30,0,0) and (−30,0,0),
            // are about 42.4 blocks from (0,0,−30), so the refusal comes from the number of
            // neighbours rather than from distance.
            CommandesAtelier.verif(spot != null && apparition && toit && dens,
                    String.format(Locale.ROOT,
                            "t277 apparition S13 : sous la pluie %.1f bloc au-dessus du sol (%s), %d PV = %d acariens (%s) ; ",
                            1.5, spot == null ? "aucune place"
                                    : BlockPos.containing(spot).toShortString(),
                            24, 20, apparition)
                            + "refus sous un toit (" + toit + ") ; densite " + dens);

            // ===== 2. ANCRE RONGEE : une seule attache lache. ===========================
            BlockPos c0 = bA.offset(-5, -1, 6);
            // The trial bridge is built around c0 with argument 10, and its positions are appended
            // to remis.
            Pont pt = AncresRouille.pontEssai(n, c0, 10, remis);
            // Restoration pairs remis and anciens by index, so these eight air entries must match
            // the number of positions pontEssai appended.
            for (int k = 0; k < 8; k++) anciens.add(Blocks.AIR.defaultBlockState());
            // The id is kept so that the finally block removes the bridge through
            // ActionsPont.retirer.
            ponts.add(pt.id);
            // At least four anchors must be found within 16 blocks, and slots 0 to 3 of the bridge
            // must each resolve to a node entity.
            List<NoeudBE> l = AncresRouille.ancres(n, Vec3.atCenterOf(c0), 16);
            NoeudBE a1 = AncresRouille.noeud(n, pt.noeud[0]);
            NoeudBE a2 = AncresRouille.noeud(n, pt.noeud[1]);
            NoeudBE b1 = AncresRouille.noeud(n, pt.noeud[2]);
            NoeudBE b2 = AncresRouille.noeud(n, pt.noeud[3]);
            boolean quatre = l.size() >= 4 && a1 != null && a2 != null && b1 != null && b2 != null
                    && AncresRouille.mangeable(n, a1);

            // Demi-essaim (12 PV) : il ronge a1 jusqu'au bout ; seule cette attache doit lacher,
            // et l'essaim en sort repu, gorge et soigne.
            EssaimRouille er = essaim(n, Vec3.atCenterOf(c0).add(0, -0.5, 0), crees);
            // 12 health is half of the 24 maximum, so a full meal can be seen to heal it.
            er.setHealth(12.0F);
            // The counters on EssaimRouille are static and keep growing across runs, so each check
            // compares a difference from a snapshot.
            int an0 = EssaimRouille.ancres;
            int coups = 0;
            int mi = -1;
            // Each ronger call is one gnaw. The 5000 cap ends the loop if rust never reaches 100,
            // and mi records the gnaw count at which rust first reached 50.
            while (a1.rouille < 100 && coups < 5000) {
                er.ronger(n, a1);
                coups++;
                if (mi < 0 && a1.rouille >= 50) mi = coups;
            }
            // The bridge is read again from saved data, since the cut happens on the stored
            // bridge.
            Pont pa = DonneesPonts.de(n).ponts.get(pt.id);
            // Exactly one anchor must have let go: the counter rose by one, node 0 is no longer a
            // node block, only cut 0 is set on the mask, the bridge has not collapsed, and node 1
            // is still a node block.
            boolean lache = EssaimRouille.ancres == an0 + 1
                    && !n.getBlockState(pt.noeud[0]).is(Ponts.NOEUD.get())
                    && pa != null && pa.coupe(0) && !pa.coupe(1) && !pa.coupe(2) && !pa.coupe(3)
                    && !Pont.effondre(pa.masque)
                    && n.getBlockState(pt.noeud[1]).is(Ponts.NOEUD.get()); // celle d'a cote tient
            // After the meal the swarm must be sated for exactly 1200 ticks, gorged at least 3,
            // and back to full health.
            boolean repu = er.repu() == 1200
                    && er.gorge() >= 3 && er.getHealth() == er.getMaxHealth();
            // Assumes one gnaw every 8 ticks at 20 ticks per second, so 100 gnaws give 40 seconds.
            // The check therefore needs at least 100 gnaws to reach full rust.
            double secondes = coups * 8 / 20.0;

            CommandesAtelier.verif(quatre && lache && repu && secondes >= 40.0,
                    String.format(Locale.ROOT, "t277 ancre rongee : 4 noeuds trouves (%s) ; ", quatre)
                            + String.format(Locale.ROOT,
                                    "demi-essaim : moitie de rouille en %d coups, a fond en %d coups (%.0f s de rongement)",
                                    mi, coups, secondes) + " -> SEULE cette attache lache ("
                            + lache + ", pont " + (pa == null ? "?" : Pont.etat(pa.masque))
                            + ", pas effondre), les 3 autres tiennent ; "
                            + "essaim repu " + er.repu() + " tics, gorge " + er.gorge()
                            + ", PV pleins (" + repu + ")");
            // Taken before the discard and used in the next section's check: a sated swarm must be
            // ignoring anchors.
            boolean ignore = er.repu() > 0;
            er.discard();

            // ===== 3. ANTIDOTES : fer x3, lime, miel. Puis GARDE : paratonnelle. ========
            ItemStack fer = new ItemStack(Items.IRON_INGOT, 3);
            // Starting from 60 rust, one ingot must remove 34, leaving 26, and take one of the
            // three ingots.
            a2.rouille = 60;
            AncresRouille.utiliser(fer, n, a2.getBlockPos(), j, InteractionHand.MAIN_HAND);
            boolean lingot = a2.rouille == 26 && fer.getCount() == 2;

            ItemStack lime = new ItemStack(FauneS13.LIME_ROUILLE.get());
            AncresRouille.utiliser(lime, n, a2.getBlockPos(), j, InteractionHand.MAIN_HAND);
            // The file must clear all remaining rust and lose one point of durability.
            boolean limeOk = a2.rouille == 0 && lime.getDamageValue() == 1;

            ItemStack miel = new ItemStack(Items.HONEYCOMB, 2);
            // The honeycomb is used on b1: the anchor must become waxed, stop being edible, and
            // use one of the two combs.
            AncresRouille.utiliser(miel, n, b1.getBlockPos(), j, InteractionHand.MAIN_HAND);
            boolean cire = AncresRouille.ciree(n, b1) && !AncresRouille.mangeable(n, b1)
                    && miel.getCount() == 1;
            // Un essaim qui cherche maintenant evite l'ancre ciree.
            NoeudBE choisi = AncresRouille.choisir(n, Vec3.atCenterOf(b1.getBlockPos()), 4);
            // Passes if the search within 4 blocks finds nothing or finds another anchor.
            boolean evite = choisi == null || choisi != b1;

            // Une paratonnelle a portee garde l'ancre b2 et en broute la rouille.
            Paratonnelle pr = TestsT270.poser(n, FauneS13.PARATONNELLE.get(),
                    Vec3.atBottomCenterOf(b2.getBlockPos()).add(1.5, 0, 0), crees);
            // With no AI the paratonnelle stays 1.5 blocks east of b2's base, close enough to
            // guard it.
            pr.setNoAi(true); // elle reste a 1,5 bloc
            // A guarded anchor must also stop being edible.
            boolean garde = AncresRouille.gardee(n, b2.getBlockPos()) && !AncresRouille.mangeable(n, b2);
            // Starting from 8 rust, brouter is called until it reports the anchor healthy, capped
            // at 10 calls. The check requires exactly 3 calls.
            b2.rouille = 8;
            int pas = 0;
            boolean saine = false;
            while (!saine && pas < 10) {
                saine = AncresRouille.brouter(n, pr, b2);
                pas++;
            }
            CommandesAtelier.verif(lingot && limeOk && cire && evite && garde && saine
                            && pas == 3 && ignore,
                    "t277 contre la rouille : lingot de fer -34"
                            + " (" + lingot + "), lime de rouille -> 0 (" + limeOk
                            + "), rayon de miel -> ancre ciree, plus mangeable (" + cire
                            + "), l'essaim ne la choisit pas (" + evite + ") ; paratonnelle a 1,5 bloc -> "
                            + "ancre gardee (" + garde + "), elle broute la rouille 8 -> 0 en " + pas
                            + " passages (" + saine + ") ; essaim repu : ignore les ancres ("
                            + ignore + ")");

            // ===== 4. PARATONNELLE : l'essaim la FUIT, et elle mange ses acariens. ======
            EssaimRouille ef = essaim(n, pr.position().add(0.6, 0.2, 0), crees);
            // The swarm is placed 0.6 blocks east of and 0.2 blocks above the paratonnelle so that
            // it is within eating range.
            int ma0 = EssaimRouille.mangees;
            float pf = ef.getHealth();
            boolean fuit = false, riposte = false;
            // Over 21 ticks, fuit records whether the flee state 5 ever appears, and riposte
            // records whether a HurtByTargetGoal is ever running.
            for (int k = 0; k < 21; k++) {
                ef.tick();
                fuit |= ef.etat() == 5;
                // Eaten, the swarm never turns its retaliation on its predator.
                riposte |= ef.targetSelector.getAvailableGoals().stream()
                        .anyMatch(g -> g.isRunning() && g.getGoal() instanceof HurtByTargetGoal);
            }
            // At least one eat must be counted, and health must drop by at least 2, with 0.01 of
            // tolerance for float rounding.
            boolean mange = EssaimRouille.mangees >= ma0 + 1
                    && ef.getHealth() <= pf - 2.0F + 0.01f;
            CommandesAtelier.verif(fuit && mange && !riposte,
                    "t277 paratonnelle : l'essaim la fuit (" + fuit + ") sans riposter (" + !riposte
                            + ") ; trop pres elle mange des "
                            + String.format(Locale.ROOT, "acariens (%d, %.0f -> %.0f PV)",
                            EssaimRouille.mangees - ma0, pf, ef.getHealth()));
            ef.discard();
            pr.discard();

            // ===== 5. AU REPOS : a l'abri -> torpeur ; un joueur a l'abri n'est pas une proie.
            Vec3 T = A.add(8, 0, -8);
            // A 7 by 7 stone roof 3 blocks above T keeps the rain off. Each block goes through
            // mettre so that it is restored.
            BlockPos bT = BlockPos.containing(T);
            for (int dx = -3; dx <= 3; dx++) {
                for (int dz = -3; dz <= 3; dz++) {
                    mettre(n, bT.offset(dx, 3, dz), Blocks.STONE.defaultBlockState(), remis, anciens);
                }
            }
            EssaimRouille et = essaim(n, T, crees);
            // One tick lets the swarm notice the roof. Torpor is state 4, and damage must then be
            // multiplied by 1.5.
            et.tick();
            boolean torpeur = et.etat() == 4
                    && et.facteur(n.damageSources().generic()) == 1.5F;
            // Le joueur se met a cote, sous le meme abri : ignore.
            j.moveTo(T.x + 1, T.y, T.z, 0, 0);
            // The player stands one block from the swarm under the same roof, and must not count
            // as prey.
            boolean pasProie = !et.proie(j);
            et.discard();
            CommandesAtelier.verif(torpeur && pasProie,
                    "t277 a l'abri : torpeur (" + torpeur + "), vulnerable x1.5"
                            + ", un joueur a l'abri n'est pas "
                            + "une proie (" + pasProie + ")");

            // ===== 6. CHASSE : sous la pluie, un fer l'appelle, la morsure RONGE s'il ===
            //        porte de l'armure ; la reine de rouille le fait LACHER.
            Vec3 M = A.add(-8, 0, -8);
            // The player stands 3 blocks east of the swarm and half a block lower, under open sky.
            j.moveTo(M.x + 3, M.y - 0.5, M.z, 0, 0);
            j.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
            j.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CHAINMAIL_HELMET));
            j.setItemSlot(EquipmentSlot.FEET, new ItemStack(Items.LEATHER_BOOTS)); // cuir : INTACT
            EssaimRouille em = essaim(n, M, crees);
            // fer must count 2: the iron chestplate and the chainmail helmet count, and the
            // leather boots do not.
            boolean proie = em.proie(j) && EssaimRouille.fer(j) == 2;
            em.setTarget(j);
            int mo0 = EssaimRouille.morsures;
            int ar0 = EssaimRouille.armures;
            int tm = 0;
            boolean chasse = false;
            // Ticks until the first bite, capped at 80 ticks. chasse records whether the hunt
            // state 1 ever appears.
            while (tm < 80 && EssaimRouille.morsures == mo0) {
                tm++;
                em.tick();
                chasse |= em.etat() == 1;
            }
            // The bite must wear each metal piece by 4 durability, leave the boots untouched, and
            // raise gorge to 1.
            boolean ronge = EssaimRouille.morsures == mo0 + 1
                    && EssaimRouille.armures == ar0 + 2 // plastron ET casque : les bottes de cuir pas
                    && j.getItemBySlot(EquipmentSlot.CHEST).getDamageValue() == 4
                    && j.getItemBySlot(EquipmentSlot.HEAD).getDamageValue() == 4
                    && j.getItemBySlot(EquipmentSlot.FEET).getDamageValue() == 0
                    && em.gorge() == 1;
            // Reine de rouille EN MAIN secondaire : il LACHE.
            j.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(FauneS13.REINE_ROUILLE.get()));
            // With the queen in the off hand, one tick must make the swarm drop its target and
            // count one refusal. The off hand is then emptied so that later sections do not see
            // the queen.
            int rf0 = EssaimRouille.refus;
            em.tick();
            boolean reine = !em.proie(j) && em.getTarget() == null
                    && EssaimRouille.refus == rf0 + 1;
            j.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);

            // Zombie casque de fer : il perd des PV et son casque est ronge.
            Zombie z1 = TestsT270.zombieNu(n, M.add(0, 4, 0), crees);
            // The zombie is kept still 4 blocks above M with an iron helmet. mordre must return 1,
            // take health, and wear the helmet by 4.
            z1.setNoAi(true);
            z1.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
            float pz = z1.getHealth();
            int fz = em.mordre(z1);
            boolean pv = fz == 1 && z1.getHealth() < pz
                    && z1.getItemBySlot(EquipmentSlot.HEAD).getDamageValue() == 4;
            // The player's armour is removed so that later sections do not see an iron-wearing
            // player.
            j.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
            j.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
            j.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
            CommandesAtelier.verif(proie && chasse && ronge && reine && pv,
                    "t277 chasse : joueur mouille porteur de fer = proie (" + proie + "), chasse ("
                            + chasse + String.format(Locale.ROOT,
                                    "), mord en %d tics : plastron de fer et casque de mailles -%d ", tm, 4)
                            + "durabilite, bottes de cuir intactes (" + ronge + ") ; reine de rouille en "
                            + "main -> il lache (" + reine
                            + String.format(Locale.ROOT, ") ; zombie casque de fer -%.1f PV, casque ",
                                    pz - z1.getHealth())
                            + "ronge (" + pv + ")");
            z1.discard();

            // ===== 7. FOUDRE : un eclair PROCHE tue des acariens et disperse l'essaim. ==
            // Eclair a 3 blocs : 60 % des acariens tues ; l'essaim eloigne n'est pas touche.
            EssaimRouille eF = essaim(n, A.add(0, 0, -4), crees);
            // The near swarm eF sits 4 blocks north of A and the far one eL 12 blocks south, 16
            // blocks apart.
            EssaimRouille eL = essaim(n, A.add(0, 0, 12), crees); // loin : 15 blocs
            int fo0 = EssaimRouille.foudroyes;
            // The strike lands 3 blocks east of eF's centre and must hit only eF. Losing 60 % of
            // its mites leaves 24 × 0.4 = 9.6 health, and eF must be dispersed while eL keeps all
            // 24.
            int nf = EssaimRouille.eclairAutour(n, eF.centre().add(3, 0, 0)); // 3 blocs du corps
            boolean foudre = nf == 1 && EssaimRouille.foudroyes == fo0 + 1
                    && Math.abs(eF.getHealth() - 9.6) < 0.01
                    && eL.getHealth() == 24.0F && eF.disperse() > 0;

            // Le feu fait double degats.
            eL.setHealth(24.0F);
            // Health is reset before the fire hit. 2 fire damage must remove 4, leaving 20,
            // because fire deals double damage.
            eL.hurt(n.damageSources().inFire(), 2.0f);
            boolean feu = Math.abs(eL.getHealth() - 20.0) < 0.01;

            // ===== 8. AGRESSION : un coup disperse l'essaim. ============================
            eL.invulnerableTime = 0;
            // invulnerableTime is cleared first, since the fire hit just taken would otherwise
            // block this one during the invulnerability window. The zombie only supplies the
            // attacker of the damage source.
            Zombie zz = TestsT270.zombieNu(n, A.add(2, 4, 12), crees);
            zz.setNoAi(true);
            int di0 = EssaimRouille.dispersions;
            eL.hurt(n.damageSources().mobAttack(zz), 1.0f);
            // One mob hit must count one dispersal and set exactly 30 ticks of dispersal. After
            // one tick the state must be 3.
            boolean disp = EssaimRouille.dispersions == di0 + 1 && eL.disperse() == 30;
            eL.tick();
            disp &= eL.etat() == 3;
            CommandesAtelier.verif(foudre && feu && disp,
                    String.format(Locale.ROOT,
                            "t277 foudre : eclair a 3 blocs -> %d%% des acariens tues (%.1f PV), celui a 15 ",
                            60, eF.getHealth())
                            + "blocs intact (" + foudre + ") ; feu x2 (" + feu + ") ; frappe -> disperse "
                            + 30 + " tics, plus de morsure (" + disp + ")");
            eF.discard();
            eL.discard();
            zz.discard();

            // ===== 9. L'IA TROUVE L'ANCRE : a 4 blocs, elle s'y agrippe et la ronge. ====
            NoeudBE cible = AncresRouille.noeud(n, pt.noeud[1]);
            // Nodes 1 and 3 of the bridge start at 0 rust so that either one can be chosen. The
            // swarm starts at (−1.5, 3, −2) from node 1's centre, about 3.9 blocks away.
            NoeudBE voisine = AncresRouille.noeud(n, pt.noeud[3]);
            cible.rouille = 0;
            voisine.rouille = 0;
            EssaimRouille ei = essaim(n, Vec3.atCenterOf(pt.noeud[1]).add(-1.5, 3, -2), crees);
            int ti = 0;
            boolean vu = false;
            // Ticks up to 600 times until either anchor reaches 3 rust. vu records whether the
            // anchor state 2 ever appears.
            while (ti < 600 && cible.rouille < 3 && voisine.rouille < 3) {
                ti++;
                ei.tick();
                vu |= ei.etat() == 2;
            }
            int ru = Math.max(cible.rouille, voisine.rouille);
            CommandesAtelier.verif(vu && ru >= 3,
                    "t277 IA : l'essaim trouve une ancre (a 4 blocs), s'y agrippe et la ronge : "
                            + String.format(Locale.ROOT, "rouille %d en %d tics (%s)", ru, ti, vu));
            ei.discard();

            // ===== 10. APPARITION PROXIMITE : un jet pres d'un pont peut poser un essaim.
            int pa0 = EssaimsS13.presAncre;
            // Up to 60 tries, each with its own seed 2770 + k, stopping as soon as the near-anchor
            // spawn counter rises. Every spawned swarm is counted and removed at once.
            for (int k = 0; k < 60 && EssaimsS13.presAncre == pa0; k++) {
                EssaimRouille ea = EssaimsS13.essayer(n, Vec3.atCenterOf(c0), RandomSource.create(2770L + k));
                if (ea != null) {
                    crees.add(ea);
                    ea.discard(); // on compte, on retire
                }
            }
            CommandesAtelier.verif(EssaimsS13.presAncre > pa0,
                    "t277 apparition pres d'un pont : un essaim pose pres d'une ancre ("
                            + (EssaimsS13.presAncre - pa0) + ")");

            // ===== 11. BUTIN : la loot table tiree 400 fois. Grappe crue, grillee si en ==
            //          feu ; poussiere 2-4 ; reine seulement si gorge de fer ET tue par un
            //          joueur.
            EssaimRouille bl = essaim(n, A.add(2, 0, 2), crees);
            // The loot table is drawn 400 times for a single swarm whose gorge, fire and killer
            // change with each draw.
            LootTable table = s.reloadableRegistries().getLootTable(bl.getLootTable());
            int cru = 0, cuit = 0, po = 0, pMin = 99, pMax = 0, rG = 0, rN = 0, rZ = 0, attendus = 0;
            for (int tirage = 0; tirage < 400; tirage++) {
                // Draws with index mod 4 equal to 0 or 1 are gorged, 200 in all. Index mod 8 equal
                // to 7 means no player, 50 draws, and these are never gorged, so attendus ends at
                // 200.
                boolean go = tirage % 4 < 2;  // une sur deux gorgee
                boolean joueur = tirage % 8 != 7; // une sur huit : sans joueur
                attendus += go && joueur ? 1 : 0;
                bl.gorge(go ? 3 : 0);
                // Even draws are not burning and odd draws burn for 100 ticks, 200 of each.
                bl.setRemainingFireTicks(tirage % 2 == 0 ? 0 : 100);
                LootParams.Builder lb = new LootParams.Builder(n)
                        .withParameter(LootContextParams.THIS_ENTITY, bl)
                        .withParameter(LootContextParams.ORIGIN, bl.position());
                // A player kill sets the player as damage source, attacker and last damaging
                // player. Otherwise only a generic damage source is given.
                if (joueur) {
                    lb.withParameter(LootContextParams.DAMAGE_SOURCE, n.damageSources().playerAttack(j))
                            .withParameter(LootContextParams.ATTACKING_ENTITY, j)
                            .withParameter(LootContextParams.LAST_DAMAGE_PLAYER, j);
                } else {
                    lb.withParameter(LootContextParams.DAMAGE_SOURCE, n.damageSources().generic());
                }
                int e = 0;
                // A raw cluster counts only on a cold draw and a grilled one only on a burning
                // draw. Stacks are counted, not items, so reaching exactly 200 of each needs one
                // matching cluster stack per draw.
                for (ItemStack stack : table.getRandomItems(lb.create(LootContextParamSets.ENTITY))) {
                    if (stack.is(FauneS13.GRAPPE_ACARIENS.get())) {
                        cru += tirage % 2 == 0 ? 1 : 0;
                    } else if (stack.is(FauneS13.ACARIENS_GRILLES.get())) {
                        cuit += tirage % 2 == 1 ? 1 : 0;
                    } else if (stack.is(FauneS13.POUSSIERE_ROUILLE.get())) {
                        // Dust is summed within a draw, so pMin and pMax track per-draw totals;
                        // pMin starts at 99 so that the first draw replaces it.
                        e += stack.getCount();
                    } else if (stack.is(FauneS13.REINE_ROUILLE.get())) {
                        // Queens are sorted by the draw's conditions. Only gorged draws with a
                        // player kill may give one.
                        if (!joueur) rZ++;
                        else if (go) rG++;
                        else rN++;
                    }
                }
                po += e;
                pMin = Math.min(pMin, e);
                pMax = Math.max(pMax, e);
            }
            // The fire is put out so that the swarm stops burning before the finally block removes
            // it.
            bl.setRemainingFireTicks(0);
            CommandesAtelier.verif(cru == 200 && cuit == 200 && pMin == 2 && pMax == 4
                            && rG == attendus && rN == 0 && rZ == 0,
                    "t277 butin (400 tirages) : grappe crue " + cru + "/200, grillee si en feu "
                            + cuit + "/200 ; poussiere " + pMin + "-" + pMax + " (" + po
                            + ") ; reine : gorge de fer et tue par un joueur " + rG + "/"
                            + attendus + ", pas gorge " + rN + ", sans joueur " + rZ);
        } finally {
            // Runs even after an early return or an exception, so lightning resumes and everything
            // the scenarios created is undone.
            FoudreS13.suspendu = false;
            // Entities already discarded are skipped.
            for (Entity e : crees) {
                if (!e.isRemoved()) e.discard();
            }
            // Bridges are removed before the block states are written back.
            for (int id : ponts) ActionsPont.retirer(n, id);
            // Restores in reverse, so a position recorded twice ends with its earliest recorded
            // state. Any index without a recorded state becomes air.
            for (int k = remis.size() - 1; k >= 0; k--) {
                n.setBlock(remis.get(k), k < anciens.size() ? anciens.get(k) : Blocks.AIR.defaultBlockState(), 3);
            }
            // Les objets tombes pendant le test.
            for (ItemEntity e : n.getEntitiesOfClass(ItemEntity.class,
                    new AABB(remis.isEmpty() ? BlockPos.ZERO : remis.get(0)).inflate(32.0))) {
                e.discard();
            }
            // Each long holds the chunk x in its high 32 bits and the chunk z in its low 32 bits,
            // and every chunk forced during the search is released.
            for (long k : forces) n.setChunkForced((int) (k >> 32), (int) k, false);
        }
    }
}
