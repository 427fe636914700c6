/*
 * Checks the stratum-12 hérissacide from registration through behaviour to its client assets,
 * reporting every result through verif. lancer first checks the entity type, the biome spawn
 * tables, the damage tags and the pillar geometry against Cuves. It then places creatures on real
 * pillars, walks them for 600 ticks and tests knockback. Next, essai runs the hunt and defence
 * cycle on a stone column built in the air; it shares one aJeter list so a finally block can
 * discard every spawned entity and restore the blocks. Many checks compare Herissacide's static
 * counters before and after a step, so the order of steps matters. Loot, recipes, items and the
 * animation and model JSON come last.
 */
package com.fentetia.hole.atelier;

import static com.fentetia.hole.atelier.CommandesAtelier.verif;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.faune.s12.ButinS12;
import com.fentetia.hole.faune.s12.EffetsS12;
import com.fentetia.hole.faune.s12.FauneS12;
import com.fentetia.hole.faune.s12.Herissacide;
import com.fentetia.hole.faune.s12.PiliersS12;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate12.Acide;
import com.fentetia.hole.strate12.Cuves;
import com.fentetia.hole.strate12.TerrainStrate12;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/**
 * Vérifs de la faune t255 : le herissacide, accroché aux piliers des cuves géantes de la
 * strate 12, qui se hérisse d'épines acides.
 *
 * <p>Les tests posent les herissacides à la main et les font avancer tic par tic.
 */
final class TestsT255 {

    /**
     * Holds only static checks and is never instantiated.
     */
    private TestsT255() { }

    /**
     * Runs every t255 check in a fixed order on the given server; the early return below skips all
     * of them when the stratum-12 level or its terrain is absent.
     */
    static void lancer(MinecraftServer serveur) {
        ServerLevel niveau = Strates.strate12(serveur);
        TerrainStrate12 terrain = TerrainStrate12.actuel();
        // Both are required: the level supplies blocks and entities, and the terrain supplies the
        // vat geometry that the pillar checks compare against.
        if (niveau == null || terrain == null) {
            verif(false, "t255 : niveau S12 disponible");
            return;
        }
        // Kept for comparing biome spawn entries by identity and for finding the default loot
        // table near the end.
        EntityType<Herissacide> type = FauneS12.HERISSACIDE.get();

        // Catégorie et taille.
        verif(type.getCategory() == MobCategory.MONSTER
                        && type.getWidth() <= 1.0F && type.getHeight() <= 1.0F,
                "t255 : herissacide monstre, " + type.getWidth() + "x" + type.getHeight());

        // Aucun tirage de biome : l'apparition passe seulement par PiliersS12.
        boolean table = false;
        // Walks every biome the generator's biome source can produce and every mob category, so an
        // entry anywhere for this type is caught.
        for (var biome : niveau.getChunkSource().getGenerator().getBiomeSource().possibleBiomes()) {
            for (var groupe : MobCategory.values()) {
                for (MobSpawnSettings.SpawnerData tirage : biome.value().getMobSettings()
                        .getMobs(groupe).unwrap()) {
                    // The or-assignment keeps the flag set once any single spawner entry matches
                    // the type.
                    table |= tirage.type == type;
                }
            }
        }
        // If any biome spawn entry names this type, the check fails, because spawning is expected
        // to go through PiliersS12 alone.
        verif(!table, "t255 : aucun tirage de biome (seulement PiliersS12 sur le flanc d'un pilier)");

        // Le type de dégâts propre : sans recul, sans épines en retour.
        Optional<Holder.Reference<DamageType>> dt = niveau.registryAccess()
                .registryOrThrow(Registries.DAMAGE_TYPE).getHolder(Herissacide.EPINES_ACIDE);
        // The damage type must exist in the registry and carry both vanilla tags: no knockback,
        // and no guardian spike retaliation when it is dealt.
        verif(dt.isPresent() && dt.get().is(DamageTypeTags.NO_KNOCKBACK)
                        && dt.get().is(DamageTypeTags.AVOIDS_GUARDIAN_THORNS),
                "t255 : degats d'epines acides enregistres, sans recul ni epines en retour");

        // Les piliers de PiliersS12 doivent rester conformes à la géométrie de Cuves.
        Cuves cuves = terrain.cuves;
        // Pillars known to PiliersS12; the log calls each one an attachment window, and the later
        // checks sample from this list.
        List<PiliersS12.Pilier> tous = PiliersS12.piliers();
        // Counts cuves with genre 0 and a positive pr; this count only feeds the log and the
        // message, never a pass condition.
        int geantes = 0;
        for (Cuves.Cuve cuve : cuves.cuves) {
            if (cuve.genre() == 0 && cuve.pr() > 0.0) {
                geantes++;
            }
        }
        // Échantillon régulier d'au plus 12 piliers.
        List<PiliersS12.Pilier> echant = new ArrayList<>();
        // The stride is max(1, size/12), and the loop stops at 12 entries. For example, 30 pillars
        // give a stride of 2 and indices 0, 2, up to 22; 5 pillars give a stride of 1 and all 5
        // are taken.
        for (int i = 0; i < tous.size() && echant.size() < 12; i += Math.max(1, tous.size() / 12)) {
            echant.add(tous.get(i));
        }
        int dedans = 0;
        int dehors = 0;
        int essais = 0;
        int rayonsOk = 0;
        double ecartMax = 0.0;
        for (PiliersS12.Pilier pilier : echant) {
            // Loads the chunks around the pillar first, so the block reads below see generated
            // terrain rather than unloaded chunks.
            charger(niveau, pilier);
            // Probes at the integer midpoint between the pillar's bottom and top.
            int yMid = (pilier.bas() + pilier.haut()) / 2;
            // Sixteen angles, π/8 (22.5°) apart, cover one full turn of the pillar.
            for (int i = 0; i < 16; i++) {
                double theta = i * Math.PI / 8.0;
                essais++;
                // Pierre attendue à 0,8 bloc à l'intérieur, vide à 1 bloc à l'extérieur.
                BlockPos in = BlockPos.containing(
                        pilier.x() + Math.cos(theta) * (pilier.pr() - 0.8),
                        yMid, pilier.z() + Math.sin(theta) * (pilier.pr() - 0.8));
                // Probes 0.8 block inside the nominal radius and 1 block outside it. A non-empty
                // collision shape counts as solid stone, and an empty one counts as open space.
                BlockPos out = BlockPos.containing(
                        pilier.x() + Math.cos(theta) * (pilier.pr() + 1.0),
                        yMid, pilier.z() + Math.sin(theta) * (pilier.pr() + 1.0));
                if (!niveau.getBlockState(in).getCollisionShape(niveau, in).isEmpty()) {
                    dedans++;
                }
                if (niveau.getBlockState(out).getCollisionShape(niveau, out).isEmpty()) {
                    dehors++;
                }
            }
            // Measures the actual radius at a fixed angle of 0.7 rad; a NaN result means no
            // measurement and counts as a miss.
            double rayon = PiliersS12.rayon(niveau, pilier, 0.7, yMid);
            // A measured radius within 1.3 blocks of pr counts as matching.
            if (!Double.isNaN(rayon) && Math.abs(rayon - pilier.pr()) < 1.3) {
                rayonsOk++;
            }
            // A NaN result sets the maximum gap to 99. Later samples then keep 99, because the
            // update takes the maximum.
            ecartMax = Double.isNaN(rayon) ? 99.0 : Math.max(ecartMax, Math.abs(rayon - pilier.pr()));
        }
        HoleMod.LOGGER.info(String.format(Locale.ROOT,
                "[atelier] t255 piliers : %d cuves geantes a pilier, %d fenetres d'accroche, "
                        + "echantillon %d : pierre dedans %d/%d, vide dehors %d/%d, "
                        + "rayon mesure ~ pr %d/%d (ecart max %.2f)",
                geantes, tous.size(), echant.size(), dedans, essais, dehors, essais,
                rayonsOk, echant.size(), ecartMax));
        // Needs at least 8 pillars in total and a sample of at least 6.
        verif(tous.size() >= 8 && echant.size() >= 6,
                "t255 : piliers verticaux des cuves geantes reconnus (" + tous.size() + "/" + geantes + ")");
        // Every inner probe must be solid, at least 85% of the outer probes must be empty, and at
        // most one radius may miss. For example, 12 pillars give 192 probes, so dehors must reach
        // 164, because 192 × 0.85 = 163.2.
        verif(dedans == essais && dehors >= essais * 0.85 && rayonsOk >= echant.size() - 1,
                "t255 : generation inchangee : piliers conformes a Cuves (pierre a pr-0,8 : "
                        + dedans + "/" + essais + ", vide a pr+1 : " + dehors + "/" + essais
                        + ", rayon mesure " + rayonsOk + "/" + echant.size() + ")");

        // ---------- Accroche sur les piliers de la graine ----------
        RandomSource alea = RandomSource.create(
                serveur.getWorldData().worldGenOptions().seed() ^ 0x255L);
        // The random source above is seeded from the world seed XOR 0x255, so a given world always
        // gets the same angles and heights.
        List<Herissacide> poses = new ArrayList<>();
        for (PiliersS12.Pilier pilier : echant) {
            // Places at most 6 creatures, taken in sample order.
            if (poses.size() >= 6) {
                break;
            }
            // Skips pillars that already carry a creature, since PiliersS12.sur counts the ones
            // present.
            if (PiliersS12.sur(niveau, pilier) > 0) {
                continue;
            }
            // Tries a random angle in [0, 2π) and a height spread evenly between the pillar's
            // bottom and top; placer returns null when it refuses the spot.
            Herissacide fauve = PiliersS12.placer(niveau, pilier,
                    alea.nextDouble() * Math.PI * 2.0,
                    pilier.bas() + alea.nextDouble() * (pilier.haut() - pilier.bas()), alea);
            if (fauve != null) {
                poses.add(fauve);
            }
        }
        // Starts false when nothing was placed, so an empty result fails the placement check.
        boolean poseOk = !poses.isEmpty();
        int sol = 999;
        for (Herissacide fauve : poses) {
            PiliersS12.Pilier pilier = fauve.pilier();
            // Each placed creature must be stuck to the stone by colle's measure, be in state 0,
            // and have its Y inside the pillar's window.
            poseOk &= colle(niveau, fauve) && fauve.etat() == 0
                    && pilier.dansFenetre(fauve.getY());
            // Compares the creature's floored Y with the ground level of the column under the
            // pillar axis. The smallest gap across all creatures must be at least 2, and the start
            // value of 999 stays only when nothing was placed.
            int solPilier = cuves.col((int) Math.floor(pilier.x()), (int) Math.floor(pilier.z())).sol;
            sol = Math.min(sol, (int) Math.floor(fauve.getY()) - solPilier);
        }
        // Une seule par pilier (sauf pilier haut de plus de 30 blocs), et la règle
        // d'apparition : flanc oui, fond non.
        boolean un = true;
        // Checks are made only on the first placed creature, and both stay true when none was
        // placed.
        boolean regle = true;
        if (!poses.isEmpty()) {
            Herissacide premier = poses.get(0);
            PiliersS12.Pilier p = premier.pilier();
            // A second placement on the opposite side at the same height must be refused, unless
            // the pillar spans more than 30 blocks. A placement that succeeds here is removed by
            // the discard sweep further down.
            un = p.haut() - p.bas() > 30
                    || PiliersS12.placer(niveau, p, premier.angle() + Math.PI, premier.getY(), alea) == null;
            BlockPos ici = premier.blockPosition();
            // fy is one block above the ground of the column under the creature.
            int fy = cuves.col(ici.getX(), ici.getZ()).sol + 1;
            // The vat-floor probe lies 6 blocks beyond pr along the creature's own angle, at fy.
            BlockPos fond = BlockPos.containing(
                    p.x() + Math.cos(premier.angle()) * (p.pr() + 6), fy, p.z() + Math.sin(premier.angle()) * (p.pr() + 6));
            // Natural spawn rules must accept the creature's own block and reject the floor point.
            regle = SpawnPlacements.checkSpawnRules(type, niveau, MobSpawnType.NATURAL, ici, alea)
                    && !SpawnPlacements.checkSpawnRules(type, niveau, MobSpawnType.NATURAL, fond, alea);
        }
        // At least 4 of the up to 6 attempts must succeed, and every success must pass the checks
        // above.
        verif(poses.size() >= 4 && poseOk,
                "t255 : herissacides accroches aux piliers de la graine (" + poses.size()
                        + "), colles a la pierre mesuree, dans la fenetre, en patrouille");
        verif(sol >= 2 && un && regle,
                "t255 : jamais posee au sol (au moins " + sol + " blocs au-dessus du fond), une par pilier ("
                        + un + "), regle d'apparition : flanc oui, fond non (" + regle + ")");

        // ---------- Marche : 600 ticks, autour du pilier, sans décrocher ----------
        if (!poses.isEmpty()) {
            // tourMin starts very high so the first creature's distance sets it; vy records the
            // largest vertical speed seen on any tick.
            double tourMin = 1e9;
            double vy = 0.0;
            double montee = 0;
            boolean reste = true;
            boolean cote = true;
            // Herissacide.bloques is a static counter, so only the increase during this walk is
            // logged.
            int bloquesAvant = Herissacide.bloques;
            for (Herissacide fauve : poses) {
                PiliersS12.Pilier pilier = fauve.pilier();
                double tour = 0.0;
                double angleAvant = fauve.angle();
                double ymin = fauve.getY();
                double ymax = fauve.getY();
                // Drives 600 AI steps by hand through pas rather than through level ticks.
                for (int i = 0; i < 600; i++) {
                    pas(fauve);
                    // Checked on every tick. The first failure logs the position and the last
                    // refusal reason, then ends this creature's walk, while the remaining
                    // creatures still walk.
                    boolean ok = colle(niveau, fauve) && pilier.dansFenetre(fauve.getY());
                    if (!ok) {
                        HoleMod.LOGGER.info(String.format(Locale.ROOT,
                                "[atelier] t255 decroche ? tic %d pilier %s pos %.2f %.2f %.2f "
                                        + "accroche %s refus %s", i, pilier, fauve.getX(),
                                fauve.getY(), fauve.getZ(), fauve.accroche(), Herissacide.refus));
                        reste = false;
                        break;
                    }
                    // Distance covered is the angle change times the distance from the axis; for
                    // example, 0.1 rad at 3 blocks adds 0.3 block.
                    double pas = fauve.angle() - angleAvant;
                    tour += Math.abs(pas) * pilier.axe(fauve.getX(), fauve.getZ());
                    angleAvant = fauve.angle();
                    ymin = Math.min(ymin, fauve.getY());
                    ymax = Math.max(ymax, fauve.getY());
                    vy = Math.max(vy, Math.abs(fauve.getDeltaMovement().y));
                    cote &= cote(fauve);
                }
                // The check uses the smallest distance among creatures. The vertical span, montee,
                // only appears in the message.
                tourMin = Math.min(tourMin, tour);
                montee = Math.max(montee, ymax - ymin);
            }
            HoleMod.LOGGER.info("[atelier] t255 pas bloques "
                    + (Herissacide.bloques - bloquesAvant) + ", lachers " + Herissacide.lachers
                    + " (derniere raison : " + Herissacide.refus + ")");
            // Each creature must stay attached with the pillar on the expected side, cover at
            // least 3 blocks, and never exceed 0.01 in vertical speed.
            verif(reste && cote && tourMin >= 3.0 && vy < 0.01,
                    String.format(Locale.ROOT,
                            "t255 : marche sur %d piliers de la graine (600 tics chacun) : au moins "
                                    + "%.1f blocs autour, jusqu'a %.1f de denivele, toujours accrochee "
                                    + "(%s), pilier du bon cote (%s), sans chute (vy max %.2f)",
                            poses.size(), tourMin, montee, reste, cote, vy));

            // ---------- Recul et poussée ----------
            Herissacide fauve = poses.get(0);
            // The creature may have lost its pillar during the walk; in that case the knockback
            // check is skipped.
            if (fauve.pilier() != null) {
                // Knockback and push are applied after an announce and one step. Across the
                // following step, the creature must move less than 0.02 block, stay stuck, and
                // report itself as not pushable.
                fauve.annoncer();
                pas(fauve);
                Vec3 avant = fauve.position();
                fauve.knockback(2.0, 1.0, 0.0);
                fauve.push(1.0, 0.0, 0.0);
                pas(fauve);
                double dep = fauve.position().distanceTo(avant);
                // Puts the creature back in state 0 after the test.
                fauve.etat(0);
                verif(dep < 0.02 && colle(niveau, fauve) && !fauve.isPushable(),
                        String.format(Locale.ROOT,
                                "t255 : recul et poussee sans effet sur le pilier (%.3f bloc)", dep));
            }
        }

        // Retire tous les herissacides de la zone des cuves.
        for (Herissacide fauve : niveau.getEntitiesOfClass(Herissacide.class,
                new AABB(BlockPos.containing(cuves.ox, 0, cuves.oz)).inflate(2000, 400, 2000))) {
            // Discards every hérissacide within 2000 blocks horizontally and 400 vertically of the
            // vat origin, including any made by the extra placer call above.
            fauve.discard();
        }

        // ---------- Pilier d'essai ----------
        // Une colonne de pierre de rayon 4 dans l'air, remise en état ensuite.
        int cx = (int) Math.floor(cuves.ox);
        int cz = (int) Math.floor(cuves.oz);
        int yCentre = 300;
        // Saves the previous state of every block in the 29×29×27 box, 22,707 positions, so the
        // finally block can put each one back.
        Map<BlockPos, BlockState> avant = new HashMap<>();
        for (int dx = -14; dx <= 14; dx++) {
            for (int dz = -14; dz <= 14; dz++) {
                for (int dy = -14; dy <= 12; dy++) {
                    BlockPos p = new BlockPos(cx + dx, yCentre + dy, cz + dz);
                    avant.put(p, niveau.getBlockState(p));
                    // Stone fills the disc where dx² + dz² ≤ 16 for dy from −12 to 10. For
                    // example, (4, 0) is inside and (3, 3), giving 18, is outside. Everything else
                    // in the box becomes air, which leaves two air layers below and above the
                    // column.
                    boolean pierre = dx * dx + dz * dz <= 16 && dy >= -12 && dy <= 10;
                    // Uses flag 18 here and when restoring, so placement and restoration update
                    // the blocks the same way.
                    niveau.setBlock(p, pierre ? Blocks.STONE.defaultBlockState()
                            : Blocks.AIR.defaultBlockState(), 18);
                }
            }
        }
        List<Entity> aJeter = new ArrayList<>();
        try {
            // The pillar's axis is the block centre, its window is yCentre ± 6, and its radius of
            // 4 matches the built disc. The finally block discards the spawned entities and
            // restores the blocks even if essai throws.
            essai(serveur, niveau, new PiliersS12.Pilier(cx + 0.5, cz + 0.5, yCentre - 6, yCentre + 6, 4.0),
                    yCentre, aJeter);
        } finally {
            for (Entity e : aJeter) {
                e.discard();
            }
            for (var entree : avant.entrySet()) {
                niveau.setBlock(entree.getKey(), entree.getValue(), 18);
            }
        }

        // ---------- Butin, recettes, catalogue ----------
        verif(serveur.reloadableRegistries().getLootTable(type.getDefaultLootTable()) != LootTable.EMPTY
                        && serveur.reloadableRegistries().getLootTable(
                        ResourceKey.create(Registries.LOOT_TABLE,
                                ResourceLocation.fromNamespaceAndPath(
                                        "fentetia_hole", "blocks/hole_cristal_acide")))
                        != LootTable.EMPTY,
                "t255 : tables de butin de l'herissacide et du cristal d'acide");
        // Each of the five recipe ids under the hole/ path must exist; the and-assignment fails
        // the check if any one is missing.
        boolean recettes = true;
        for (String id : new String[]{"hole_cristal_acide", "hole_eclat_herissacide_du_cristal",
                "hole_fleche_acide", "hole_serum_epines", "implant_herissacide"}) {
            recettes &= serveur.getRecipeManager().byKey(
                    ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole/" + id)).isPresent();
        }
        // Les flèches d'acide sont de vraies flèches teintées : charge 8, brûlure d'acide.
        ItemStack flecheAcide = serveur.getRecipeManager().byKey(
                ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole/hole_fleche_acide"))
                .map(rec -> rec.value().getResultItem(niveau.registryAccess())).orElse(ItemStack.EMPTY);
        // The result of the acid-arrow recipe, or an empty stack when the recipe is absent; an
        // empty stack has no potion contents, so acide stays false.
        var contenu = flecheAcide.get(DataComponents.POTION_CONTENTS);
        boolean acide = false;
        if (contenu != null) {
            for (var effet : contenu.getAllEffects()) {
                // Passes if any of the arrow's effects is ACIDE_RONGE.
                acide |= effet.getEffect().equals(EffetsS12.ACIDE_RONGE);
            }
        }
        verif(recettes && flecheAcide.is(Items.TIPPED_ARROW) && flecheAcide.getCount() == 8 && acide,
                "t255 : 5 recettes (cristal, eclats, fleches d'acide x" + flecheAcide.getCount()
                        + " a brulure d'acide (" + acide + "), serum, implant)");
        // Cristal lumineux, et aucune armure tirée du herissacide ou du cristal.
        int lumiere = ButinS12.CRISTAL.get().defaultBlockState().getLightEmission();
        // Scans every registered item. Any ArmorItem whose path contains herissacide or
        // cristal_acide fails the check.
        boolean armure = false;
        for (Item tri : BuiltInRegistries.ITEM) {
            String id = BuiltInRegistries.ITEM.getKey(tri).getPath();
            armure |= tri instanceof ArmorItem
                    && (id.contains("herissacide") || id.contains("cristal_acide"));
        }
        // The crystal block's default state must emit light 11, and the egg and sound entries must
        // resolve to non-null values.
        verif(!armure && lumiere == 11 && FauneS12.OEUF_HERISSACIDE.get() != null
                        && FauneS12.HERI_HERISSE.get() != null,
                "t255 : pas de nouvelle armure, cristal d'acide lumineux (" + lumiere + "), oeuf et sons enregistres");

        // Animation and model checks run last, after all world changes have been undone.
        animations();
    }

    // --- helpers --------------------------------------------------------------------------

    /** Charge les chunks autour d'un pilier. */
    private static void charger(ServerLevel niveau, PiliersS12.Pilier pilier) {
        // Loads a 3×3 grid of chunks at offsets of pr + 4 blocks from the axis. Flooring before
        // the >> 4 shift keeps negative coordinates right; for example, x = −27.5 floors to −28,
        // which lands in chunk −2.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                niveau.getChunk(
                        (int) Math.floor(pilier.x() + dx * (pilier.pr() + 4)) >> 4,
                        (int) Math.floor(pilier.z() + dz * (pilier.pr() + 4)) >> 4);
            }
        }
    }

    /** Accrochée, sans gravité, sans collision, et à la bonne distance du rayon mesuré du
     *  pilier. */
    private static boolean colle(ServerLevel niveau, Herissacide fauve) {
        // Fails when there is no pillar, when the creature is not attached, when gravity is on, or
        // when its bounding box overlaps any collision.
        PiliersS12.Pilier pilier = fauve.pilier();
        if (pilier == null || !fauve.accroche() || !fauve.isNoGravity()
                || !niveau.noCollision(fauve, fauve.getBoundingBox())) {
            return false;
        }
        double rayon = PiliersS12.rayon(niveau, pilier, fauve.angle(), fauve.getY());
        double distance = pilier.axe(fauve.getX(), fauve.getZ());
        // The distance from the axis must lie between the measured radius + 0.59 and + 1.7; for
        // example, a radius of 4 allows 4.59 to 5.7. A NaN radius fails.
        return !Double.isNaN(rayon) && distance >= rayon + 0.6 - 0.01
                && distance <= rayon + 0.6 + 1.1;
    }

    /** Le pilier se trouve du côté attendu par rapport au regard, en accord avec le sens de
     *  marche. */
    private static boolean cote(Herissacide fauve) {
        PiliersS12.Pilier pilier = fauve.pilier();
        if (pilier == null) {
            return false;
        }
        // Builds the look vector (−sin yaw, cos yaw) from the creature's yaw. It then derives the
        // right-hand vector (−lz, lx) from it; at yaw 0 the creature looks along +Z and its right
        // points to −X.
        double yaw = Math.toRadians(fauve.getYRot());
        double lx = -Math.sin(yaw);
        double lz = Math.cos(yaw);
        double rx = -lz;
        double rz = lx;
        double ax = pilier.x() - fauve.getX();
        double az = pilier.z() - fauve.getZ();
        // Normalises the direction to the axis so that droite is the cosine between it and the
        // right-hand vector.
        double n = Math.hypot(ax, az);
        double droite = (rx * ax + rz * az) / n; // ~ +1 = droite, ~ -1 = gauche
        // pilierADroite must agree with a positive sens. The axis must then lie within about 18°
        // of straight right or straight left, because acos 0.95 ≈ 18°.
        return fauve.pilierADroite() == fauve.sens() > 0 && (fauve.pilierADroite() ? droite > 0.95 : droite < -0.95);
    }

    /** Un tic d'IA, sans passer par le tic du niveau. */
    private static void pas(Herissacide fauve) {
        // The level's full entity tick is bypassed, so tickCount is raised by hand; code that
        // reads it still sees time pass between steps.
        fauve.tickCount++;
        fauve.aiStep();
    }

    /**
     * Spawns a creature 1 block beyond pr at the given angle and attaches it through accrocher. It
     * registers the creature in aJeter so the caller's cleanup discards it.
     */
    private static Herissacide nouveau(ServerLevel niveau, PiliersS12.Pilier pilier,
                                       double angle, double y, List<Entity> aJeter) {
        // Runs finalizeSpawn as a natural spawn before adding the entity to the level.
        Herissacide fauve = FauneS12.HERISSACIDE.get().create(niveau);
        fauve.moveTo(pilier.x() + Math.cos(angle) * (pilier.pr() + 1.0), y,
                pilier.z() + Math.sin(angle) * (pilier.pr() + 1.0), 0f, 0f);
        fauve.accrocher(pilier, angle, y, 1);
        fauve.finalizeSpawn(niveau, niveau.getCurrentDifficultyAt(fauve.blockPosition()),
                MobSpawnType.NATURAL, null);
        niveau.addFreshEntity(fauve);
        aJeter.add(fauve);
        return fauve;
    }

    /** Une position autour du pilier : angle et écart voulus, sans la logique de pose. */
    private static double[] autour(PiliersS12.Pilier pilier, double angle, double ecart, double y) {
        // Returns {x, y, z} at distance pr + ecart from the axis; for example, a pr of 4 with an
        // ecart of 1.4 gives 5.4 blocks.
        return new double[]{pilier.x() + Math.cos(angle) * (pilier.pr() + ecart), y,
                pilier.z() + Math.sin(angle) * (pilier.pr() + ecart)};
    }

    /**
     * The zombie has its AI off so it stays where it is put and never strikes back by itself; it
     * is recorded in aJeter for cleanup.
     */
    private static Zombie zombie(ServerLevel niveau, double x, double y, double z, List<Entity> aJeter) {
        Zombie z2 = EntityType.ZOMBIE.create(niveau);
        z2.setNoAi(true);
        z2.moveTo(x, y, z, 0f, 0f);
        niveau.addFreshEntity(z2);
        aJeter.add(z2);
        return z2;
    }

    /** Vie perdue par {@code cible} pendant {@code action}. */
    private static float vs(LivingEntityLike cible, Runnable action) {
        float avant = cible.vie();
        action.run();
        return avant - cible.vie();
    }

    /**
     * Lets method references such as fauve::getHealth be passed to vs.
     */
    private interface LivingEntityLike {
        float vie();
    }

    /**
     * Le cycle complet sur le pilier d'essai : marche, chasse, annonce, épines, repli, tir de
     * loin, serum et insensibilité à l'acide.
     */
    private static void essai(MinecraftServer serveur, ServerLevel niveau,
                              PiliersS12.Pilier pilier, int yCentre, List<Entity> aJeter) {
        // ---------- Tour complet par l'IA ----------
        Herissacide fauve = nouveau(niveau, pilier, 0.0, yCentre, aJeter);
        // Distance around the pillar, measured as in lancer: the angle change times the distance
        // from the axis.
        double tour = 0.0;
        double angleAvant = fauve.angle();
        boolean reste = true;
        boolean cote = true;
        // 500 AI steps. On the first loss of contact, the creature is re-attached at angle 0 so
        // the later phases start attached.
        for (int i = 0; i < 500; i++) {
            pas(fauve);
            tour += Math.abs(fauve.angle() - angleAvant) * pilier.axe(fauve.getX(), fauve.getZ());
            angleAvant = fauve.angle();
            reste &= colle(niveau, fauve) && pilier.dansFenetre(fauve.getY());
            if (!reste) {
                HoleMod.LOGGER.info("[atelier] t255 essai decroche ? tic " + i
                        + " refus " + Herissacide.refus);
                fauve.accrocher(pilier, 0.0, yCentre, 1);
                break;
            }
            cote &= cote(fauve);
        }
        // Needs at least 4 blocks around the pillar, with contact and side kept on every tick.
        verif(reste && cote && tour >= 4.0,
                String.format(Locale.ROOT, "t255 : pilier d'essai : %.1f blocs autour, toujours "
                        + "accrochee (%s), pilier du bon cote (%s)", tour, reste, cote));

        // ---------- Chasse : contourne, rejoint et griffe ----------
        fauve.accrocher(pilier, 0.0, yCentre, 1);
        // The prey sits at 1.1 rad and 1.4 blocks beyond pr. The creature starts at angle 0 in
        // state 0 and is then switched to state 1 with the prey as its target.
        fauve.etat(0);
        double[] positionProie = autour(pilier, 1.1, 1.4, yCentre);
        Zombie proie = zombie(niveau, positionProie[0], positionProie[1], positionProie[2], aJeter);
        fauve.setTarget(proie);
        fauve.etat(1);
        // Herissacide.coups is static; the loop below stops as soon as it rises, or after 120
        // ticks.
        int coupsAvant = Herissacide.coups;
        int tics = 0;
        boolean colleChasse = true;
        while (tics < 120 && Herissacide.coups == coupsAvant) {
            pas(fauve);
            colleChasse &= colle(niveau, fauve);
            tics++;
        }
        // The creature must have landed a strike, stayed stuck on every tick, and left the prey
        // below full health.
        verif(Herissacide.coups > coupsAvant && colleChasse && proie.getHealth() < proie.getMaxHealth(),
                "t255 : chasse : contourne le pilier jusqu'a la proie et la griffe en " + tics
                        + " tics, sans lacher (" + colleChasse + ")");

        // ---------- Défenses ----------
        proie.discard();
        // Clears the target and re-attaches at angle 0 before the defence tests.
        fauve.setTarget(null);
        fauve.etat(0);
        fauve.accrocher(pilier, 0.0, yCentre, 1);
        fauve.etat(0);
        double[] positionZ = autour(pilier, 0.3, 1.6, yCentre);
        Zombie cible = zombie(niveau, positionZ[0], positionZ[1], positionZ[2], aJeter);
        // Health readers for vs, one on the creature and one on the attacking zombie.
        LivingEntityLike vieHerisse = fauve::getHealth;
        LivingEntityLike vieCible = cible::getHealth;
        float maxVie = fauve.getMaxHealth();
        // L'annonce : les épines ne sont pas encore actives.
        int annoncesAvant = Herissacide.annonces;
        int activationsAvant = Herissacide.activations;
        int replisAvant = Herissacide.replis;
        // After annoncer, the creature must be in state 2 with its spines not yet active.
        fauve.annoncer();
        boolean annonce = fauve.etat() == 2 && !fauve.epinesActives();
        int renvoisAvant = Herissacide.renvois;
        float vieCibleAvant = cible.getHealth();
        // The damage taken from a 6-point hit during the announce serves as the baseline, normal.
        float normal = vs(vieHerisse, () -> fauve.hurt(niveau.damageSources().mobAttack(cible), 6.0F));
        // Pas de renvoi pendant l'annonce.
        boolean pasRenvoiAnnonce = Herissacide.renvois == renvoisAvant
                && cible.getHealth() == vieCibleAvant;
        // 24 state ticks must bring it to state 3 with its spines active.
        for (int i = 0; i < 24; i++) {
            fauve.etatTick();
        }
        boolean actif = fauve.etat() == 3 && fauve.epinesActives();
        // Restores health and clears the vanilla invulnerability window, so the next hit is not
        // ignored.
        fauve.setHealth(maxVie);
        fauve.invulnerableTime = 0;
        // The hit must deal less than half of normal; for example, a normal of 6 requires less
        // than 3.
        float corps = vs(vieHerisse, () -> fauve.hurt(niveau.damageSources().mobAttack(cible), 6.0F));
        // Measured from the zombie's health before both hits. The announce hit reflected nothing,
        // so the whole loss comes from this hit.
        float renvoye = vieCibleAvant - cible.getHealth();
        boolean renvoi = Herissacide.renvois == renvoisAvant + 1;
        // À la flèche : pas de renvoi.
        Arrow fleche = EntityType.ARROW.create(niveau);
        // With the zombie as owner, the arrow damage counts as a ranged attack by it.
        fleche.setOwner(cible);
        fleche.moveTo(positionZ[0], positionZ[1] + 1.0, positionZ[2]);
        aJeter.add(fleche);
        fauve.setHealth(maxVie);
        fauve.invulnerableTime = 0;
        // The zombie's invulnerability window is cleared too, so any reflected damage would show
        // up in its health.
        cible.invulnerableTime = 0;
        float vieCible2 = cible.getHealth();
        float tir = vs(vieHerisse, () -> fauve.hurt(niveau.damageSources().arrow(fleche, cible), 6.0F));
        // The reflection count must not rise, and the zombie's health must stay the same.
        boolean tirSansRenvoi = Herissacide.renvois == renvoisAvant + 1
                && cible.getHealth() == vieCible2;
        // Pas de renvoi à 8 blocs ni entre herissacides.
        double[] positionLoin = autour(pilier, 0.0, 8.0, yCentre);
        // This zombie stands 8 blocks beyond pr; neither its hit nor a hit from a second
        // hérissacide may raise the reflection count or hurt the attacker.
        Zombie loin = zombie(niveau, positionLoin[0], positionLoin[1], positionLoin[2], aJeter);
        fauve.invulnerableTime = 0;
        fauve.hurt(niveau.damageSources().mobAttack(loin), 2.0F);
        // The second creature is made by nouveau at −0.5 rad, on the same test pillar.
        Herissacide herisse2 = nouveau(niveau, pilier, -0.5, yCentre, aJeter);
        fauve.invulnerableTime = 0;
        float vieHerisse2 = herisse2.getHealth();
        fauve.hurt(niveau.damageSources().mobAttack(herisse2), 2.0F);
        boolean filtres = Herissacide.renvois == renvoisAvant + 1
                && loin.getHealth() == loin.getMaxHealth()
                && herisse2.getHealth() == vieHerisse2;
        // Pas de chaîne : un attaquant sous serum d'épines ne reçoit qu'un seul renvoi.
        double[] positionChaine = autour(pilier, -0.3, 1.6, yCentre);
        // This attacker carries the EPINES_ACIDES effect for 400 ticks. Exactly one reflection
        // must occur, and the attacker must be hurt.
        Zombie zombieChaine = zombie(niveau, positionChaine[0], positionChaine[1], positionChaine[2], aJeter);
        zombieChaine.addEffect(new MobEffectInstance(EffetsS12.EPINES_ACIDES, 400, 0));
        fauve.setHealth(maxVie);
        fauve.invulnerableTime = 0;
        int renvoisAvantChaine = Herissacide.renvois;
        float chaine = vs(vieHerisse, () -> fauve.hurt(niveau.damageSources().mobAttack(zombieChaine), 4.0F));
        boolean uneFois = Herissacide.renvois == renvoisAvantChaine + 1
                && zombieChaine.getHealth() < zombieChaine.getMaxHealth();
        verif(annonce && pasRenvoiAnnonce && actif,
                "t255 : annonce 24 tics (cristaux qui se dressent, defense "
                        + "pas encore active, pas de renvoi), puis epines actives (" + actif + ")");
        verif(renvoi && renvoye >= 3.0F && corps < normal * 0.5F,
                String.format(Locale.ROOT, "t255 : epines : coup de 6 au contact : %.1f encaisses "
                        + "(annonce : %.1f), %.1f renvoyes a l'attaquant", corps, normal, renvoye));
        // Arrow damage must exceed 1.8 times the contact damage; for example, a contact hit of 2
        // requires more than 3.6.
        verif(tirSansRenvoi && tir > corps * 1.8F && filtres,
                String.format(Locale.ROOT, "t255 : contre-jeu : fleche %.1f (sans renvoi) contre "
                        + "%.1f au contact ; pas de renvoi a 8 blocs ni entre herissacides (%s)",
                tir, corps, filtres));
        // The creature must take less than the full 4 from this hit.
        verif(uneFois && chaine < 4.0F,
                String.format(Locale.ROOT, "t255 : pas de chaine : attaquant sous serum : un seul "
                        + "renvoi (%d), %.1f encaisses par l'herissacide (le serum ne renvoie pas "
                        + "un renvoi)", Herissacide.renvois - renvoisAvantChaine, chaine));

        // ---------- Repli : la pause est une ouverture ----------
        for (int i = 0; i < 70; i++) {
            fauve.etatTick();
        }
        boolean repli = fauve.etat() == 4 && !fauve.epinesActives();
        fauve.setHealth(maxVie);
        fauve.invulnerableTime = 0;
        int renvoisAvantVuln = Herissacide.renvois;
        // A hit during the retreat must deal more than 1.15 × normal and reflect nothing.
        float vuln = vs(vieHerisse, () -> fauve.hurt(niveau.damageSources().mobAttack(cible), 6.0F));
        // Another 50 state ticks must return the creature to state 0 or 1.
        for (int i = 0; i < 50; i++) {
            fauve.etatTick();
        }
        boolean fini = fauve.etat() == 1 || fauve.etat() == 0;
        // In the message, the retreat length of 50 and the factor of 1.3 are fixed literals, not
        // measured values.
        verif(repli && vuln > normal * 1.15F && Herissacide.renvois == renvoisAvantVuln && fini
                        && Herissacide.annonces == annoncesAvant + 1
                        && Herissacide.activations == activationsAvant + 1
                        && Herissacide.replis == replisAvant + 1,
                String.format(Locale.ROOT, "t255 : repli %d tics : cristaux couches, %.1f encaisses "
                        + "(x%.1f), pas de renvoi ; puis reprend (%s)",
                50, vuln, 1.3F, fini));

        // ---------- Tiré de loin : il ne quitte pas le pilier ----------
        fauve.etat(0);
        // Clears the target and the invulnerability window before the ranged hit.
        fauve.setTarget(null);
        fauve.invulnerableTime = 0;
        // This zombie stands 9 blocks out in X, 1 block out in Z and 12 blocks below the centre,
        // outside the stone disc and below the window.
        Zombie zombieBas = zombie(niveau, pilier.x() + 9.0, yCentre - 12.0, pilier.z() + 1.0, aJeter);
        Arrow fleche2 = EntityType.ARROW.create(niveau);
        fleche2.setOwner(zombieBas);
        aJeter.add(fleche2);
        // A single arrow hit must switch the creature straight to state 2.
        fauve.hurt(niveau.damageSources().arrow(fleche2, zombieBas), 2.0F);
        boolean herisseTir = fauve.etat() == 2;
        // Cible au pied du pilier : il l'abandonne et reprend sa patrouille.
        fauve.etat(1);
        fauve.setTarget(zombieBas);
        for (int i = 0; i < 63; i++) {
            fauve.etatTick();
        }
        boolean abandon = fauve.etat() == 0 && fauve.getTarget() == null
                && colle(niveau, fauve) && !fauve.atteignable(zombieBas) && fauve.atteignable(cible);
        verif(herisseTir && abandon,
                "t255 : tiree de loin : se herisse aussitot (" + herisseTir
                        + ") ; cible au pied : ne lache pas le pilier pour la suivre, reprend sa patrouille accrochee ("
                        + abandon + ")");

        // ---------- Serum d'épines, renvoi au contact seulement, insensible à l'acide ----------
        FakePlayer joueur = FakePlayerFactory.get(niveau,
                new GameProfile(UUID.fromString("25500000-0000-0000-0000-000000000255"), "HeriA"));
        joueur.setGameMode(GameType.SURVIVAL);
        joueur.removeAllEffects();
        // finishUsingItem returns what is left in hand, which must be a glass bottle, and the
        // effect must last at least 1199 ticks.
        ItemStack fiole = new ItemStack(ButinS12.SERUM.get()).finishUsingItem(niveau, joueur);
        var effet = joueur.getEffect(EffetsS12.EPINES_ACIDES);
        int duree = effet == null ? 0 : effet.getDuration();
        // Clears the player's effects again after reading the duration.
        joueur.removeAllEffects();
        // The pig, with its AI off, acts as the attacker; it stands 1 block in +Z and the serum
        // zombie 1 block in −Z from the chain position.
        Pig cochon = EntityType.PIG.create(niveau);
        cochon.setNoAi(true);
        cochon.moveTo(positionChaine[0], positionChaine[1], positionChaine[2] + 1.0);
        niveau.addFreshEntity(cochon);
        aJeter.add(cochon);
        Zombie zombieSerum = zombie(niveau, positionChaine[0], positionChaine[1], positionChaine[2] - 1.0, aJeter);
        zombieSerum.addEffect(new MobEffectInstance(EffetsS12.EPINES_ACIDES, 400, 0));
        float vieCochon = cochon.getHealth();
        // A 3-point melee hit on the serum zombie must cost the pig exactly 2 health, within 0.01.
        zombieSerum.hurt(niveau.damageSources().mobAttack(cochon), 3.0F);
        float pique = vieCochon - cochon.getHealth();
        // Clears the serum zombie's invulnerability window so the arrow hit below registers.
        zombieSerum.invulnerableTime = 0;
        Arrow fleche3 = EntityType.ARROW.create(niveau);
        fleche3.setOwner(cochon);
        aJeter.add(fleche3);
        float vieCochon2 = cochon.getHealth();
        zombieSerum.hurt(niveau.damageSources().arrow(fleche3, cochon), 3.0F);
        // An arrow owned by the pig must leave the pig's health unchanged.
        boolean tirLibre = cochon.getHealth() == vieCochon2;
        fauve.setHealth(maxVie);
        fauve.invulnerableTime = 0;
        // A hit from the acid damage source must leave the creature at full health. Adding
        // ACIDE_RONGE must also return false, meaning the effect was refused.
        fauve.hurt(niveau.damageSources().source(Acide.DEGATS), 6.0F);
        boolean acideOk = fauve.getHealth() == maxVie
                && !fauve.addEffect(new MobEffectInstance(EffetsS12.ACIDE_RONGE, 100, 0));
        verif(duree >= 1199 && fiole.is(Items.GLASS_BOTTLE) && Math.abs(pique - 2.0F) < 0.01F
                        && tirLibre && acideOk,
                String.format(Locale.ROOT, "t255 : serum d'epines %d tics, rend la fiole (%s) ; "
                        + "renvoie %.1f au contact, rien aux tirs (%s) ; herissacide insensible a "
                        + "l'acide (%s)", duree, fiole.is(Items.GLASS_BOTTLE), pique, tirLibre, acideOk));
    }

    // --- animations -----------------------------------------------------------------------

    private static void animations() {
        // Reads both files from the jar's classpath; lire returns null when a file is missing or
        // cannot be read as a JSON object.
        JsonObject anim = lire("/assets/fentetia_hole/animations/entity/hole/herissacide.animation.json");
        JsonObject geo = lire("/assets/fentetia_hole/geo/entity/hole/herissacide.geo.json");
        if (anim == null || geo == null) {
            verif(false, "t255 : animation et modele lisibles dans le jar");
            return;
        }
        // Tous les os animés doivent exister dans le modèle.
        Set<String> os = new HashSet<>();
        // Bone names are taken from the first geometry entry of the model.
        for (JsonElement bone : geo.getAsJsonArray("minecraft:geometry").get(0)
                .getAsJsonObject().getAsJsonArray("bones")) {
            os.add(bone.getAsJsonObject().get("name").getAsString());
        }
        JsonObject a = anim.getAsJsonObject("animations");
        boolean noms = true;
        boolean osOk = true;
        // Each clip name listed in Herissacide.ANIMATIONS must exist under the
        // animation.herissacide. prefix.
        for (String nom : Herissacide.ANIMATIONS) {
            noms &= a.has("animation.herissacide." + nom);
        }
        // Every bone animated by any clip must exist in the model.
        for (var entree : a.entrySet()) {
            for (String b : entree.getValue().getAsJsonObject().getAsJsonObject("bones").keySet()) {
                osOk &= os.contains(b);
            }
        }
        // Le nombre de cristaux est compté d'après le modèle.
        int cristaux = 0;
        // Counts crystal bones whose whole name is cr followed by digits, so h_cr bones are not
        // counted.
        for (String b : os) {
            if (b.matches("cr\\d+")) {
                cristaux++;
            }
        }
        // Lueur des cristaux : échelle des os h_cr.
        double debut = halo(a, "herisse", true);
        // Crystal glow values: the start and end of herisse, the lowest value in epines, and the
        // highest value among the idle clips plus the end of replie.
        double finH = halo(a, "herisse", false);
        // haloMin returns NaN when epines has no crystal scales, which fails the ≥ 0.85 check.
        double epinesMin = haloMin(a, "epines");
        // haloMax gives 0 for a missing clip, but halo gives NaN when replie is missing. Math.max
        // then yields NaN, and the ≤ 0.05 check fails.
        double eteint = Math.max(Math.max(haloMax(a, "halete"), haloMax(a, "idle")),
                Math.max(haloMax(a, "walk"), halo(a, "replie", false)));
        // Counts the crystal bones in herisse whose rotation has at least four keyframe entries;
        // this count must equal the model's crystal count.
        int dresses = 0;
        if (a.has("animation.herissacide.herisse")) {
            JsonObject bones = a.getAsJsonObject("animation.herissacide.herisse").getAsJsonObject("bones");
            for (String b : bones.keySet()) {
                if (b.matches("cr\\d+") && bones.getAsJsonObject(b).has("rotation")
                        && bones.getAsJsonObject(b).getAsJsonObject("rotation").size() >= 4) {
                    dresses++;
                }
            }
        }
        // Needs at least 40 crystals, every one of them raised in herisse, and a queue7 bone in
        // the model.
        verif(noms && osOk && cristaux >= 40 && dresses == cristaux && os.contains("queue7"),
                "t255 : animations du code presentes, os du modele (" + os.size() + "), "
                        + cristaux + " cristaux qui se dressent un a un (" + dresses
                        + "), queue en 8 segments");
        // La prise et la queue n'appartiennent qu'aux animations enlace_d, enlace_g et sol.
        boolean prise = true;
        // d and g stay NaN when a roll is missing, and any comparison with NaN then fails the
        // final check.
        double d = Double.NaN;
        double g = Double.NaN;
        // These three clips may animate only prise and queue bones. Each must animate queue7, and
        // the two enlace clips must also animate prise.
        for (String nom : new String[]{"enlace_d", "enlace_g", "sol"}) {
            if (!a.has("animation.herissacide." + nom)) {
                prise = false;
                continue;
            }
            JsonObject bones = a.getAsJsonObject("animation.herissacide." + nom).getAsJsonObject("bones");
            for (String b : bones.keySet()) {
                prise &= b.equals("prise") || b.startsWith("queue");
            }
            prise &= (nom.equals("sol") || bones.has("prise")) && bones.has("queue7");
            if (!nom.equals("sol") && bones.has("prise")) {
                // Roulis : axe Z de la rotation de la prise.
                double valeur = roulis(bones.getAsJsonObject("prise"));
                if (nom.equals("enlace_d")) {
                    d = valeur;
                } else {
                    g = valeur;
                }
            }
        }
        // Every other clip, matched by the suffix of its key, must leave prise and all queue bones
        // untouched.
        for (var entree : a.entrySet()) {
            if (!entree.getKey().matches(".*\\.(enlace_d|enlace_g|sol)")) {
                for (String b : entree.getValue().getAsJsonObject().getAsJsonObject("bones").keySet()) {
                    prise &= !b.equals("prise") && !b.startsWith("queue");
                }
            }
        }
        // The right-side roll must be within 5° of ±90, and the two rolls must mirror each other
        // within 1°; for example, 90 and −90.5 pass.
        verif(prise && os.contains("prise") && Math.abs(Math.abs(d) - 90) < 5
                        && Math.abs(d + g) < 1.0,
                String.format(Locale.ROOT, "t255 : prise (controleur a part) : roulis %.0f / %.0f "
                        + "degres contre le pilier, queue enroulee ; les autres animations ne "
                        + "touchent ni la prise ni la queue (%s)", d, g, prise));
        // The crystals must start herisse near 0 and end it at 0.9 or more, stay at 0.85 or more
        // throughout epines, and stay at or below 0.05 in the idle clips.
        verif(debut <= 0.05 && finH >= 0.9 && epinesMin >= 0.85 && eteint <= 0.05,
                String.format(Locale.ROOT, "t255 : lueur des cristaux : herisse %.2f -> %.2f, "
                        + "epines >= %.2f, repli / halete / marche <= %.2f", debut, finH, epinesMin, eteint));
    }

    /** L'angle de roulis (axe Z) d'un os, donné en vecteur ou en images clés (moyenne). */
    private static double roulis(JsonObject bone) {
        // Returns NaN when the bone has no rotation. A plain array gives its Z component at index
        // 2. Keyframes give the average of their Z values, using post when it is present; for
        // example, 80 and 100 give 90.
        if (!bone.has("rotation")) {
            return Double.NaN;
        }
        JsonElement r = bone.get("rotation");
        if (r.isJsonArray()) {
            return r.getAsJsonArray().get(2).getAsDouble();
        }
        double somme = 0;
        int compte = 0;
        for (var t : r.getAsJsonObject().entrySet()) {
            JsonElement kf = t.getValue();
            if (kf.isJsonObject() && kf.getAsJsonObject().has("post")) {
                kf = kf.getAsJsonObject().get("post");
            }
            somme += kf.getAsJsonArray().get(2).getAsDouble();
            compte++;
        }
        return compte == 0 ? Double.NaN : somme / compte;
    }

    /** Les échelles des cristaux d'un clip, post-valeurs comprises. */
    private static List<Double> echelles(JsonObject animations, String nom) {
        // Collects every scale value from the h_cr bones in one clip, using the X component of
        // array values and the post value of keyframes. A missing clip gives an empty list.
        List<Double> liste = new ArrayList<>();
        if (!animations.has("animation.herissacide." + nom)) {
            return liste;
        }
        JsonObject bones = animations.getAsJsonObject("animation.herissacide." + nom).getAsJsonObject("bones");
        for (String bone : bones.keySet()) {
            if (bone.startsWith("h_cr") && bones.getAsJsonObject(bone).has("scale")) {
                JsonElement scale = bones.getAsJsonObject(bone).get("scale");
                if (scale.isJsonObject()) {
                    for (var t : scale.getAsJsonObject().entrySet()) {
                        JsonElement kf = t.getValue();
                        if (kf.isJsonObject() && kf.getAsJsonObject().has("post")) {
                            kf = kf.getAsJsonObject().get("post");
                        }
                        liste.add(kf.isJsonArray() ? kf.getAsJsonArray().get(0).getAsDouble() : kf.getAsDouble());
                    }
                } else {
                    liste.add(scale.isJsonArray() ? scale.getAsJsonArray().get(0).getAsDouble() : scale.getAsDouble());
                }
            }
        }
        return liste;
    }

    /** L'échelle moyenne des cristaux au début ({@code premiere}) ou à la fin d'un clip. */
    private static double halo(JsonObject animations, String nom, boolean premiere) {
        // Returns NaN for a missing clip or for no scaled h_cr bones. For each bone, a fixed scale
        // counts as it is; otherwise the keyframe with the smallest or largest numeric time key is
        // used, and the results are averaged.
        if (!animations.has("animation.herissacide." + nom)) {
            return Double.NaN;
        }
        JsonObject bones = animations.getAsJsonObject("animation.herissacide." + nom).getAsJsonObject("bones");
        double somme = 0;
        int compte = 0;
        for (String bone : bones.keySet()) {
            if (!bone.startsWith("h_cr") || !bones.getAsJsonObject(bone).has("scale")) {
                continue;
            }
            JsonElement scale = bones.getAsJsonObject(bone).get("scale");
            if (!scale.isJsonObject()) {
                somme += scale.isJsonArray() ? scale.getAsJsonArray().get(0).getAsDouble() : scale.getAsDouble();
                compte++;
                continue;
            }
            String cle = null;
            // Times are parsed from the keys. For example, with the keys 0.0, 0.5 and 1.2,
            // premiere picks 0.0, otherwise 1.2 is picked.
            double meilleure = premiere ? Double.MAX_VALUE : -1;
            for (String cleTemps : scale.getAsJsonObject().keySet()) {
                double temps = Double.parseDouble(cleTemps);
                if (premiere ? temps < meilleure : temps > meilleure) {
                    meilleure = temps;
                    cle = cleTemps;
                }
            }
            JsonElement kf = scale.getAsJsonObject().get(cle);
            if (kf.isJsonObject() && kf.getAsJsonObject().has("post")) {
                kf = kf.getAsJsonObject().get("post");
            }
            somme += kf.isJsonArray() ? kf.getAsJsonArray().get(0).getAsDouble() : kf.getAsDouble();
            compte++;
        }
        return compte == 0 ? Double.NaN : somme / compte;
    }

    /**
     * Returns the lowest collected scale, or NaN when the list is empty.
     */
    private static double haloMin(JsonObject animations, String nom) {
        return echelles(animations, nom).stream().mapToDouble(Double::doubleValue).min().orElse(Double.NaN);
    }

    /**
     * Returns the highest collected scale, or 0 when the list is empty, so a missing clip counts
     * as unlit.
     */
    private static double haloMax(JsonObject animations, String nom) {
        return echelles(animations, nom).stream().mapToDouble(Double::doubleValue).max().orElse(0);
    }

    /**
     * Any exception, such as invalid JSON or a root that is not an object, becomes null. The
     * try-with-resources block closes the stream in every case.
     */
    private static JsonObject lire(String chemin) {
        try (InputStream in = Herissacide.class.getResourceAsStream(chemin)) {
            return in == null ? null
                    : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception ex) {
            return null;
        }
    }
}
