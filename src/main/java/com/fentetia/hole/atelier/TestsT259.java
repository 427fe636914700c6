/*
 * Runs one in-game check sequence for the floating creature, starting from lancer on a live
 * server. It first checks the entity type and the biome spawn tables. It then places real groups
 * over basin surfaces chosen from the world seed, and builds a temporary stone box in which it
 * drives movement, defence, gel, bell and persistence by calling tick by hand. It ends by reading
 * recipes, language keys, sounds, models, animations and textures from the jar. Each check hands a
 * boolean and a descriptive message to verif, and static counters on Clochebrume, GelAdhesif and
 * ClocheDeBrume are read before and after each step so that only their changes are compared.
 * Spawned entities gather in one shared list, aJeter, which the two world phases empty in finally
 * blocks along with nearby leftovers, and the box's earlier block states are put back.
 */
package com.fentetia.hole.atelier;

import static com.fentetia.hole.atelier.CommandesAtelier.verif;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.faune.s12.BassinsS12;
import com.fentetia.hole.faune.s12.ButinS12;
import com.fentetia.hole.faune.s12.ClocheDeBrume;
import com.fentetia.hole.faune.s12.Clochebrume;
import com.fentetia.hole.faune.s12.ClochebrumesS12;
import com.fentetia.hole.faune.s12.EffetsS12;
import com.fentetia.hole.faune.s12.FauneS12;
import com.fentetia.hole.faune.s12.GelAdhesif;
import com.fentetia.hole.implant.Implants;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate12.Acide;
import com.fentetia.hole.strate12.Cuves;
import com.fentetia.hole.strate12.TerrainStrate12;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/**
 * t259 -- les clochebrumes de la Strate 12 : l'entite, les groupes poses au-dessus des
 * vrais bassins de la graine, le plafond de densite, la derive sans toucher au decor,
 * la defense par signal et pulsation, la fuite, la fiole de gel adhesif, la cloche de
 * brume, puis les ressources (butin, recettes, langue, sons, modeles, animations).
 */
final class TestsT259 {

    /**
     * Holds only static test steps, so it is never instantiated.
     */
    private TestsT259() {}

    /**
     * Suffixes of the six animation names; animations() prefixes each with
     * "animation.clochebrume." and requires every one to be present, and the final message reports
     * the list size.
     */
    private static final List<String> ANIMS = List.of(
            "idle", "signal", "deploiement", "recharge", "fuite", "mort");

    // ------------------------------------------------------------------ mesure

    /** Cumule, tic apres tic, ce que fait une clochebrume. */
    private static final class Suivi {
        /**
         * Tick counters; dansBloc and dansLiquide count ticks spent overlapping a block or a
         * liquid, chocs counts ticks with either collision flag set.
         */
        int tics, dansBloc, dansLiquide, chocs;
        /**
         * Ticks where the box, stretched 0.3 down or 0.3 up, meets something, used to report how
         * close the creature drifts to floor and ceiling.
         */
        int prochesSol, prochesPlafond;
        /**
         * loin is the largest distance seen from the foyer's bottom centre; chemin is the summed
         * distance between consecutive positions.
         */
        double loin, chemin;
        /**
         * Sentinels chosen outside any expected range, so the first sample with a foyer replaces
         * both bounds.
         */
        double hautMin = 99, hautMax = -99;
        /**
         * Position at the previous voir call; null until the first one, so the first tick adds
         * nothing to chemin.
         */
        Vec3 avant;
        /**
         * Notes only the first block overlap and first liquid contact, with position and state, to
         * show where a failure began.
         */
        String premier = "";

        /**
         * Takes one sample per call; callers invoke it right after each tick so every counter is
         * per tick.
         */
        void voir(ServerLevel niveau, Clochebrume cloche) {
            tics++;
            AABB aabb = cloche.getBoundingBox();
            // The box is shrunk by 0.02 so that touching a surface does not count as inside; the
            // post-increment compared with 0 records the note only on the first overlap, and the
            // increment runs only when the overlap test is true because of short-circuiting.
            if (!niveau.noCollision(cloche, aabb.deflate(0.02)) && dansBloc++ == 0) {
                premier = String.format(Locale.ROOT, " [1er bloc : %.2f %.2f %.2f etat %d]",
                        cloche.getX(), cloche.getY(), cloche.getZ(), cloche.etat());
            }
            // Same pattern for liquids, checking both the entity's own flag and the level's liquid
            // scan of the box; the note is appended so a block note is kept.
            if ((cloche.isInLiquid() || niveau.containsAnyLiquid(aabb)) && dansLiquide++ == 0) {
                premier += String.format(Locale.ROOT, " [1er liquide : %.2f %.2f %.2f etat %d]",
                        cloche.getX(), cloche.getY(), cloche.getZ(), cloche.etat());
            }
            // Counts a tick once even when horizontal and vertical collisions happen together.
            if (cloche.horizontalCollision || cloche.verticalCollision) chocs++;
            // à moins de 0,3 bloc d'un sol ou d'un liquide
            if (!niveau.noCollision(cloche, aabb.expandTowards(0, -0.3, 0))
                    || niveau.containsAnyLiquid(aabb.expandTowards(0, -0.3, 0))) prochesSol++;
            // Ceiling proximity only looks for solid collision, not liquid, unlike the floor test
            // above.
            if (!niveau.noCollision(cloche, aabb.expandTowards(0, 0.3, 0))) prochesPlafond++;
            BlockPos foyer = cloche.foyer();
            // Height and distance stats need a foyer; a creature without one only feeds the tick,
            // collision and path counters.
            if (foyer != null) {
                loin = Math.max(loin, cloche.position().distanceTo(Vec3.atBottomCenterOf(foyer)));
                // hautMin and hautMax are heights relative to the foyer block's Y, so a creature
                // two blocks above its foyer reports 2.0.
                hautMin = Math.min(hautMin, cloche.getY() - foyer.getY());
                hautMax = Math.max(hautMax, cloche.getY() - foyer.getY());
            }
            if (avant != null) chemin += avant.distanceTo(cloche.position());
            avant = cloche.position();
        }

        /** Jamais dans un bloc, jamais dans un liquide. */
        boolean propre() { return dansBloc == 0 && dansLiquide == 0; }

        @Override
        public String toString() {
            // Used directly in verif messages, including when a whole list of Suivi is formatted
            // with %s, which prints each element's text.
            return String.format(Locale.ROOT,
                    "%d tics : dans un bloc %d, liquide %d, chocs %d, a <0,3 du sol %d / du plafond %d, ecart max %.1f, hauteur %.1f..%.1f, parcouru %.1f%s",
                    tics, dansBloc, dansLiquide, chocs, prochesSol, prochesPlafond, loin, hautMin,
                    hautMax, chemin, premier);
        }
    }

    // ------------------------------------------------------------------ lancement

    static void lancer(MinecraftServer serveur) {
        // Both the level and the terrain description must exist; otherwise the step fails once and
        // nothing else runs.
        ServerLevel niveau = Strates.strate12(serveur);
        TerrainStrate12 terrain = TerrainStrate12.actuel();
        if (niveau == null || terrain == null) {
            verif(false, "t259 : niveau S12 disponible"); return;
        }
        // Fetched once and passed to reelle and ressources so every check uses the same registered
        // type.
        EntityType<Clochebrume> type = FauneS12.CLOCHEBRUME.get();

        // ---- la categorie et la taille de l'entite ----
        verif(type.getCategory() == MobCategory.CREATURE
                        && type.getWidth() <= 1.0F && type.getHeight() <= 1.6F,
                "t259 : clochebrume creature neutre, " + type.getWidth() + "x" + type.getHeight());
        // Aucune table de biome ne doit la tirer.
        boolean spawnsVanilla = false;
        // Walks every biome the generator can produce and every mob category, flagging any spawn
        // entry for this type; a single hit fails the check.
        for (Holder<Biome> biome : niveau.getChunkSource().getGenerator().getBiomeSource().possibleBiomes()) {
            for (MobCategory cat : MobCategory.values()) {
                for (var sd : biome.value().getMobSettings().getMobs(cat).unwrap()) {
                    spawnsVanilla |= sd.type == type;
                }
            }
        }
        verif(!spawnsVanilla,
                "t259 : aucun tirage de biome (seulement ClochebrumesS12, au-dessus des bassins)");

        Cuves cuves = terrain.cuves;
        // The stream is derived from the world seed mixed with a fixed constant, so the same world
        // picks the same trial positions on every run.
        RandomSource rs = RandomSource.create(serveur.getWorldData().worldGenOptions().seed() ^ 0x259L);
        List<Entity> aJeter = new ArrayList<>();
        try {
            // reelle may return early after a failed check; the finally block still clears
            // everything it spawned.
            reelle(niveau, cuves, type, rs, aJeter);
        } finally {
            // First discards the tracked entities, then sweeps any Clochebrume within 1200 blocks
            // horizontally and 400 vertically of the cuves origin at Y 0, catching ones placer
            // created but the list never received.
            for (Entity e : aJeter) e.discard();
            for (Clochebrume c : niveau.getEntitiesOfClass(Clochebrume.class,
                    new AABB(BlockPos.containing(cuves.ox, 0, cuves.oz)).inflate(1200, 400, 1200))) {
                c.discard();
            }
        }

        // ---- une arene fermee, a l'ecart des cuves ----
        int ox = (int) Math.floor(cuves.ox) - 70, oz = (int) Math.floor(cuves.oz) - 60;
        int y0 = 150;
        // Radius 40 covers the box's 17-block half width with margin, so every setBlock below hits
        // a loaded chunk.
        charger(niveau, ox, oz, 40);
        Map<BlockPos, BlockState> avantBoite = new HashMap<>();
        // Visits a 35 by 35 by 17 block volume, 20825 positions, saving each earlier state so the
        // finally block can put it back.
        for (int dx = -17; dx <= 17; dx++) {
            for (int dz = -17; dz <= 17; dz++) {
                for (int dy = -2; dy <= 14; dy++) {
                    BlockPos p = new BlockPos(ox + dx, y0 + dy, oz + dz);
                    avantBoite.put(p, niveau.getBlockState(p));
                    // ar is the Chebyshev distance from the centre; 16 and 17 form a two-block
                    // outer wall, dy -2 and -1 a two-layer floor and dy 14 the roof, leaving a 31
                    // by 31 by 14 air space.
                    int ar = Math.max(Math.abs(dx), Math.abs(dz));
                    BlockState etat = Blocks.AIR.defaultBlockState();
                    if (ar >= 16 || dy <= -1 || dy == 14) etat = Blocks.STONE.defaultBlockState();
                    // un mur au cœur : la ligne qui le traverse doit être refusée
                    if (ar < 16 && dx == 4 && Math.abs(dz) <= 6 && dy >= 0 && dy < 14) {
                        etat = Blocks.STONE.defaultBlockState();
                    }
                    // une nappe d'eau dans le sol
                    if (dy == -1 && dx >= -11 && dx <= -3 && Math.abs(dz) <= 4) {
                        etat = Blocks.WATER.defaultBlockState();
                    }
                    // Flag 18 sends the change to clients and skips neighbour shape updates, so
                    // walls and water do not react to each other while the box is built.
                    niveau.setBlock(p, etat, 18);
                }
            }
        }
        try {
            // arene uses the same aJeter list; its contents are discarded before the saved blocks
            // are restored.
            arene(niveau, ox, y0, oz, aJeter);
        } finally {
            // rien de l'arène ne reste pour les tests suivants
            for (Entity e : aJeter) e.discard();
            // Sweeps by class within 40 or 30 blocks of the centre, catching creatures, zombies,
            // gel projectiles and dropped items that arene never added to aJeter.
            for (Clochebrume c : niveau.getEntitiesOfClass(Clochebrume.class,
                    new AABB(new BlockPos(ox, y0, oz)).inflate(40))) c.discard();
            for (Zombie z : niveau.getEntitiesOfClass(Zombie.class,
                    new AABB(new BlockPos(ox, y0, oz)).inflate(30))) z.discard();
            for (GelAdhesif g : niveau.getEntitiesOfClass(GelAdhesif.class,
                    new AABB(new BlockPos(ox, y0, oz)).inflate(30))) g.discard();
            for (ItemEntity it : niveau.getEntitiesOfClass(ItemEntity.class,
                    new AABB(new BlockPos(ox, y0, oz)).inflate(30))) it.discard();
            // Restores every saved state with the same flag used to build the box.
            for (var en : avantBoite.entrySet()) niveau.setBlock(en.getKey(), en.getValue(), 18);
        }

        // Resource checks run last and only read registries and jar files, so they do not depend
        // on the world phases succeeding.
        ressources(serveur, niveau, type);
        animations();
    }

    private static void charger(ServerLevel niveau, int cx, int cz, int rayon) {
        // Converts block bounds to chunk indices with an arithmetic shift; for cx 100 and rayon 40
        // this loads chunks 3 to 8 on that axis, and negative coordinates round down because the
        // shift keeps the sign.
        for (int x = (cx - rayon) >> 4; x <= (cx + rayon) >> 4; x++) {
            for (int z = (cz - rayon) >> 4; z <= (cz + rayon) >> 4; z++) {
                // getChunk forces each chunk to load or generate before blocks or entities in it
                // are queried.
                niveau.getChunk(x, z);
            }
        }
    }

    // ------------------------------------------------------------------ le perchage

    /**
     * Sur la vraie graine : des groupes installés au-dessus de vraies surfaces de bassin,
     * la hauteur mesurée au-dessus de l'acide, le plafond de densité, puis 600 tics de
     * dérive d'un groupe réel, décor strictement intact.
     */
    private static void reelle(ServerLevel niveau, Cuves cuves, EntityType<Clochebrume> type,
                               RandomSource rs, List<Entity> aJeter) {
        // groupes and bases stay index-aligned: bases.get(i) is the surface that groupes.get(i)
        // was placed over.
        List<List<Clochebrume>> groupes = new ArrayList<>();
        List<BlockPos> bases = new ArrayList<>();
        int essais = 0, surfaces = 0;
        // les grandes cuves de genre 0
        List<Cuves.Cuve> grandes = new ArrayList<>();
        // Keeps only cuves of genre 0 whose r minus w exceeds 9; that difference also bounds the
        // sampling radius below.
        for (Cuves.Cuve c : cuves.cuves) {
            if (c.genre() == 0 && c.r() - c.w() > 9) grandes.add(c);
        }
        // At most 200 attempts, stopping as soon as three groups exist.
        while (essais < 200 && groupes.size() < 3) {
            essais++;
            int x, z, y1, yb;
            // Un essai sur deux dans une grande cuve, l'autre au hasard autour de l'origine.
            if (grandes.isEmpty() || essais % 2 == 0) {
                double a = rs.nextDouble() * Math.PI * 2, d = 40 + rs.nextDouble() * 260;
                x = (int) (cuves.ox + Math.cos(a) * d);
                z = (int) (cuves.oz + Math.sin(a) * d);
                Cuves.Col col = cuves.col(x, z);
                // colonne trop près du bord : on passe
                if (col.r > col.rb - 14) continue;
                y1 = 16; yb = -63;
            } else {
                Cuves.Cuve cuve = grandes.get(rs.nextInt(grandes.size()));
                double a = rs.nextDouble() * Math.PI * 2;
                // The sample distance stays inside r minus w minus 1; for a cuve with r 20 and w 5
                // that is up to 14 blocks from its centre, and Math.max keeps the range at least
                // 1.
                double d = rs.nextDouble() * Math.max(1, cuve.r() - cuve.w() - 1);
                x = (int) Math.floor(cuve.x() + Math.cos(a) * d);
                z = (int) Math.floor(cuve.z() + Math.sin(a) * d);
                y1 = cuve.y() + 3; yb = cuve.fond();
            }
            // Loads chunks within 36 blocks so the surface search and placement both see loaded
            // terrain.
            charger(niveau, x, z, 36);
            BlockPos surface = BassinsS12.surface(niveau, x, z, y1, yb);
            // Attempts with no surface do not count toward surfaces, which the failure message
            // reports beside essais.
            if (surface == null) continue;       // pas de surface de bassin
            surfaces++;
            // placer can return an empty list; only non-empty groups are kept and queued for
            // cleanup.
            List<Clochebrume> groupe = ClochebrumesS12.placer(niveau, surface, rs);

            if (!groupe.isEmpty()) {
                groupes.add(groupe);
                bases.add(surface);
                aJeter.addAll(groupe);
            }
        }

        // ---- le verdict de la graine ----
        if (groupes.isEmpty()) {
            // Fails once with the attempt and surface counts and leaves the rest to lancer's
            // finally block.
            verif(false,
                    "t259 : un groupe installe au-dessus d'un vrai bassin de la graine ("
                            + essais + " essais, " + surfaces + " surfaces de bassin)");
            return;
        }
        boolean bonnesNiches = true, regles = true, tailles = true, espaces = true;
        double hMin = 99, hMax = -99;
        int total = 0;
        StringBuilder qui = new StringBuilder();
        for (int i = 0; i < groupes.size(); i++) {
            List<Clochebrume> groupe = groupes.get(i);
            BlockPos base = bases.get(i);
            total += groupe.size();
            // Each group must hold two or three creatures.
            tailles &= groupe.size() >= 2 && groupe.size() <= 3;
            qui.append(' ').append(base.toShortString()).append(" x").append(groupe.size());
            for (int j = 0; j < i; j++) {
                for (Clochebrume autre : groupes.get(j)) {
                    // For every earlier group, none of its members may touch a box 64 blocks out
                    // from this base in each axis, so groups are kept at least that far apart on
                    // some axis.
                    espaces &= !new AABB(base).inflate(64.0)
                            .intersects(autre.getBoundingBox());
                }
            }
            for (Clochebrume p : groupe) {
                // Height above the block on top of the base surface; the 3.99 to 7.01 window
                // allows for float error around the whole range of 4 to 7 blocks.
                double h = p.getY() - base.getY() - 1;
                hMin = Math.min(hMin, h); hMax = Math.max(hMax, h);
                // Each member must have its foyer on its own block, rest in state 0, pass libre at
                // its current position and niche at its block, and have gravity off.
                bonnesNiches &= p.foyer() != null && p.foyer().equals(p.blockPosition())
                        && p.etat() == 0 && p.libre(p.position())
                        && h >= 3.99
                        && h <= 7.01
                        && ClochebrumesS12.niche(niveau, p.blockPosition())
                        && p.isNoGravity();
                // The natural spawn rule itself must also accept every placed position, not only
                // placer's own choice.
                regles &= SpawnPlacements.checkSpawnRules(type, niveau, MobSpawnType.NATURAL,
                        p.blockPosition(), rs);
            }
        }
        // un voisin à 5 blocs d'un groupe installé : refusé
        BlockPos c0 = bases.get(0);
        // A second placement 5 blocks from the first base must be refused.
        boolean auSpawn = ClochebrumesS12.placer(niveau, c0.offset(5, 0, 5), rs).isEmpty();
        // 24 blocs au-dessus du bassin : refusée
        boolean enHaut = !SpawnPlacements.checkSpawnRules(type, niveau, MobSpawnType.NATURAL,
                c0.above(24), rs);
        HoleMod.LOGGER.info(String.format(Locale.ROOT,
                "[atelier] t259 groupes reels : %d groupes (%d clochebrumes) en %d essais / %d surfaces :%s ; hauteur au-dessus de l'acide %.1f..%.1f",
                groupes.size(), total, essais, surfaces, qui, hMin, hMax));
        verif(bonnesNiches && regles && tailles && espaces && auSpawn && enHaut,
                String.format(Locale.ROOT,
                        "t259 : %d groupes reels au-dessus de vrais bassins (%s ; %d clochebrumes), %.1f..%.1f blocs au-dessus de l'acide, place libre / niche (%s), regle naturelle (%s), tailles %d..%d (%s), groupes a plus de %d blocs (%s, voisin refuse %s), refusee haut en l'air (%s)",
                        groupes.size(), qui.toString().trim(), total, hMin, hMax, bonnesNiches, regles,
                        2, 3, tailles,
                        64, espaces, auSpawn, enHaut));
        // On libère les bassins avant le plafond de densité.
        for (List<Clochebrume> groupe : groupes) {
            // Removed from aJeter as well as discarded, so the list keeps only live entities for
            // the later steps.
            for (Clochebrume p : groupe) { p.discard(); aJeter.remove(p); }
        }

        // ---- le plafond de densité : 5 clochebrumes à moins de 96 blocs ----
        int sens = c0.getY() + 80 < niveau.getMaxBuildHeight() ? 1 : -1;
        List<Clochebrume> dejaLa = new ArrayList<>();
        // Five markers with AI off, at 66 to 74 blocks vertically and 0 to 4 blocks east of c0;
        // all stay inside the 96-block box counted next while being far from the basin itself.
        for (int i = 0; i < 5; i++) {
            Clochebrume borne = type.create(niveau);
            borne.setNoAi(true);
            borne.moveTo(c0.getX() + 0.5 + i, c0.getY() + (66 + 2 * i) * sens, c0.getZ() + 0.5);
            niveau.addFreshEntity(borne);
            dejaLa.add(borne);
            aJeter.add(borne);
        }
        int presentes = niveau.getEntitiesOfClass(Clochebrume.class,
                new AABB(c0).inflate(96.0)).size();
        // With at least five in range, placing over c0 must give nothing; anything placed anyway
        // is discarded at once.
        List<Clochebrume> refus = ClochebrumesS12.placer(niveau, c0, rs);
        boolean plafonneRefuse = refus.isEmpty();
        refus.forEach(net.minecraft.world.entity.Entity::discard);
        // on redescend à 4 présentes en retirant des bornes
        while (niveau.getEntitiesOfClass(Clochebrume.class, new AABB(c0).inflate(96.0)).size() > 4
                && !dejaLa.isEmpty()) {
            dejaLa.remove(dejaLa.size() - 1).discard();
        }
        int dispo = niveau.getEntitiesOfClass(Clochebrume.class,
                new AABB(c0).inflate(96.0)).size();
        // With four present, placer must add exactly one, bringing the count to the limit of five.
        List<Clochebrume> dUn = ClochebrumesS12.placer(niveau, c0, rs);
        boolean pileUn = dUn.size() == 1;
        aJeter.addAll(dUn);
        dejaLa.forEach(net.minecraft.world.entity.Entity::discard);
        verif(presentes >= 5 && plafonneRefuse
                        && dispo == 4 && pileUn,
                String.format(Locale.ROOT,
                        "t259 : plafond %d a %d blocs : %d presentes -> refuse (%s) ; %d presentes -> un seul de plus (%s, %d installee)",
                        5, 96,
                        presentes, plafonneRefuse, dispo, pileUn, dUn.size()));
        // The single creature is dropped so the next placement starts with the basin empty.
        for (Clochebrume r : dUn) { r.discard(); aJeter.remove(r); }

        // ---- la dérive d'un groupe réel au-dessus du bassin libéré : 600 tics,
        // le décor autour ne doit pas changer ----
        List<Clochebrume> reels = ClochebrumesS12.placer(niveau, c0, rs);
        aJeter.addAll(reels);
        if (reels.isEmpty()) {
            verif(false, "t259 : re-installation au-dessus du bassin " + c0.toShortString()
                    + " pour la derive reelle");
            return;
        }
        Map<BlockPos, BlockState> decor = new HashMap<>();
        // Records a 29 by 19 by 29 block volume, 15979 positions; immutable() is needed because
        // betweenClosed reuses one mutable position.
        for (BlockPos p : BlockPos.betweenClosed(
                c0.offset(-14, -4, -14), c0.offset(14, 14, 14))) {
            decor.put(p.immutable(), niveau.getBlockState(p));
        }
        List<Suivi> desSuivis = new ArrayList<>();
        for (Clochebrume p : reels) desSuivis.add(new Suivi());
        // The class-wide counters are captured so the message reports only what this drift added.
        int avantFreins = Clochebrume.freins, avantRefus = Clochebrume.refus,
                avantRepuls = Clochebrume.repulsions, avantMous = Clochebrume.mous;
        // Each member ticks in turn and is sampled right after its own tick.
        for (int t = 0; t < 600; t++) {
            for (int i = 0; i < reels.size(); i++) {
                reels.get(i).tick();
                desSuivis.get(i).voir(niveau, reels.get(i));
            }
        }
        boolean propre = true, prochesMaison = true, bouge = false, rien = true;
        // Smallest pairwise distance among members; stays at 99 when the group has a single
        // member.
        double ecartGroupe = 99;
        for (int i = 0; i < reels.size(); i++) {
            propre &= desSuivis.get(i).propre();
            // Every member must stay within 11 blocks of its foyer, and at least one must travel
            // more than 2 blocks in total.
            prochesMaison &= desSuivis.get(i).loin <= 11.0;
            bouge |= desSuivis.get(i).chemin > 2.0;
            rien &= reels.get(i).isAlive() && reels.get(i).isNoGravity();
            for (int j = 0; j < i; j++) {
                ecartGroupe = Math.min(ecartGroupe, reels.get(i).distanceTo(reels.get(j)));
            }
        }
        int decorTouche = 0;
        for (var en : decor.entrySet()) {
            // States are compared by identity, which works because block states are shared
            // canonical instances; any difference counts as a changed block.
            if (niveau.getBlockState(en.getKey()) != en.getValue()) decorTouche++;
        }
        verif(propre && prochesMaison && bouge && rien && decorTouche == 0,
                String.format(Locale.ROOT,
                        "t259 : derive reelle au-dessus du bassin %s (%d clochebrumes, 600 tics) : %s ; freinages %d, points refuses %d, repoussees du liquide %d, sans point %d ; ecart mini entre elles %.1f ; decor intact (%d blocs changes / %d)",
                        c0.toShortString(), reels.size(), desSuivis, Clochebrume.freins - avantFreins,
                        Clochebrume.refus - avantRefus,
                        Clochebrume.repulsions - avantRepuls, Clochebrume.mous - avantMous,
                        ecartGroupe, decorTouche, decor.size()));
    }

    // ------------------------------------------------------------------ la boîte

    private static Clochebrume bete(ServerLevel niveau, double x, double y, double z, List<Entity> aJeter) {
        // Each creature gets its own block as foyer, is finalized as summoned, added to the level
        // and queued for cleanup.
        Clochebrume c = FauneS12.CLOCHEBRUME.get().create(niveau);
        c.moveTo(x, y, z, 0, 0);
        c.foyer(BlockPos.containing(x, y, z));
        c.finalizeSpawn(niveau, niveau.getCurrentDifficultyAt(c.blockPosition()), MobSpawnType.MOB_SUMMONED, null);
        niveau.addFreshEntity(c);
        aJeter.add(c);
        return c;
    }

    private static Zombie zombie(ServerLevel niveau, double x, double y, double z, List<Entity> aJeter) {
        // AI and gravity are off so the zombie stays where it is put and acts only as a target.
        Zombie zo = EntityType.ZOMBIE.create(niveau);
        zo.setNoAi(true);          // immobile
        zo.setNoGravity(true);     // ne tombe pas
        zo.moveTo(x, y, z, 0, 0);
        niveau.addFreshEntity(zo);
        aJeter.add(zo);
        return zo;
    }

    /** Fait tourner la clochebrume jusqu'à la condition : le nombre de tics, ou -1. */
    private static int jusqua(ServerLevel niveau, Clochebrume c, Predicate<Clochebrume> jusque,
                              int max, Suivi suivi, Runnable avantTick) {
        // Tests before each tick, so an already true condition returns 0; if it first holds after
        // the fourth tick, the loop returns 4.
        for (int t = 0; t < max; t++) {
            if (jusque.test(c)) return t;
            // avantTick runs before every tick, letting callers reposition another entity or pin
            // the creature before the creature updates.
            if (avantTick != null) avantTick.run();
            c.tick();
            suivi.voir(niveau, c);
        }
        // A condition that holds only after the last tick returns max; otherwise -1, which callers
        // treat as failure or as proof nothing happened.
        return jusque.test(c) ? max : -1;
    }

    /** Maintient l'entité sous la clochebrume, dans ses filaments. */
    private static void coller(net.minecraft.world.entity.Entity e, Clochebrume c) {
        // Places the entity 0.35 east and 0.6 below the creature with zero velocity, so repeated
        // calls keep it in the same spot against the creature.
        e.moveTo(c.getX() + 0.35, c.getY() - 0.6, c.getZ(), e.getYRot(), 0);
        e.setDeltaMovement(Vec3.ZERO);
    }

    private static void figer(Clochebrume c, double x, double y, double z) {
        // Teleports the creature and zeroes velocity, resetting position before each timed step.
        c.moveTo(x, y, z, c.getYRot(), 0);
        c.setDeltaMovement(Vec3.ZERO);
    }

    // ------------------------------------------------------------------ l'arène

    private static void arene(ServerLevel niveau, int ox, int y0, int oz, List<Entity> aJeter) {
        // trois clochebrumes : au-dessus de l'eau, près du mur, sous le plafond
        Clochebrume bas = bete(niveau, ox - 6.5, y0 + 2.2, oz + 0.5, aJeter);
        // bas floats over the water patch, mil sits 3 blocks west of the inner wall, and haut near
        // the roof in the north-west quarter.
        Clochebrume mil = bete(niveau, ox + 1.5, y0 + 5.0, oz + 0.5, aJeter);
        Clochebrume haut = bete(niveau, ox - 8.5, y0 + 10.5, oz - 10.5, aJeter);

        // les points refusés : dans le mur (x=4), la ligne qui traverse le mur, dans
        // l'eau, dans la pierre du plafond
        boolean refus = !mil.libre(new Vec3(ox + 4.5, y0 + 5.0, oz + 0.5))
                && !mil.ligne(new Vec3(ox + 8.5, y0 + 5.0, oz + 0.5))
                && mil.libre(new Vec3(ox + 8.5, y0 + 5.0, oz + 0.5))
                && !bas.libre(new Vec3(ox - 6.5, y0 + 0.2, oz + 0.5))
                && !haut.libre(new Vec3(ox - 8.5, y0 + 12.8, oz - 10.5));

        Suivi desBas = new Suivi(), desMil = new Suivi(), desHaut = new Suivi();
        int recouvres = 0;
        // prevX and prevZ hold mil's previous position for the wall-crossing test; basMin and
        // hautMax start as sentinels.
        double prevX = mil.getX(), prevZ = mil.getZ(), basMin = 99, hautMax = -99;
        int rpBefore = Clochebrume.repulsions;
        for (int t = 0; t < 1200; t++) {
            bas.tick(); desBas.voir(niveau, bas);
            mil.tick(); desMil.voir(niveau, mil);
            haut.tick(); desHaut.voir(niveau, haut);
            // compte les passages d'un côté du mur à l'autre
            if ((prevX - ox - 4.5) * (mil.getX() - ox - 4.5) < 0 && Math.abs(prevZ - oz - 0.5) < 7
                    && Math.abs(mil.getZ() - oz - 0.5) < 7) {
                recouvres++;
            }
            prevX = mil.getX();
            prevZ = mil.getZ();
            basMin = Math.min(basMin, bas.getY() - y0);
            // Uses the top of the bounding box, so the check fails as soon as any part reaches the
            // roof at Y 14.
            hautMax = Math.max(hautMax, haut.getBoundingBox().maxY - y0);
        }
        // Also requires basMin above 0, so bas never sinks to the water's top, bas within 11
        // blocks of its foyer, and more than 6 blocks of total travel across the three.
        verif(refus && desBas.propre() && desMil.propre() && desHaut.propre() && recouvres == 0
                        && basMin > 0.0 && hautMax < 14.0 && desBas.loin <= 11.0
                        && desMil.chemin + desBas.chemin + desHaut.chemin > 6.0,
                String.format(Locale.ROOT,
                        "t259 : arene : points refuses (mur, eau, plafond, ligne barree : %s) ; derive 1200 tics au-dessus de l'eau (%s ; pieds au plus bas a %.2f du fond, eau dessous : repoussees %d), pres du mur (%s ; traversees du mur %d), sous le plafond (%s ; sommet au plus haut %.2f / 14)",
                        refus, desBas, basMin, Clochebrume.repulsions - rpBefore, desMil, recouvres, desHaut, hautMax));
        // Only mil is kept; it becomes the subject of every later step under the name c.
        bas.discard(); haut.discard();

        // ------------------------------------------------------------------ la peur

        Clochebrume c = mil;
        // The new spot is 9 blocks south of the centre, clear of both the inner wall and the
        // water, and becomes c's foyer.
        double ax = ox - 2.5, ay = y0 + 4.0, az = oz + 9.5;
        figer(c, ax, ay, az);
        c.foyer(BlockPos.containing(ax, ay, az));
        Zombie assailant = zombie(niveau, ax, ay, az, aJeter);
        // Full health makes each later health drop measurable against a known start.
        assailant.setHealth(assailant.getMaxHealth());
        Suivi corps = new Suivi();

        // -- le signal : le contact le déclenche en 3-6 tics --
        int freinsAvant = Clochebrume.signaux, pulsAvant = Clochebrume.pulsations;
        // Keeps the zombie pinned under the creature each tick; the signal must come within 3 to 6
        // ticks.
        int tSignal = jusqua(niveau, c, cl -> cl.etat() == 1, 30, corps,
                () -> coller(assailant, c));
        // Health and velocity are sampled after the signal and before the pulse, so the pulse
        // alone is measured.
        float vie0 = assailant.getHealth();
        Vec3 velDeb = assailant.getDeltaMovement();

        // -- la pulsation : 3 dégâts, pas de recul, lenteur --
        int tPuls = jusqua(niveau, c, cl -> cl.etat() == 2, 25, corps,
                () -> coller(assailant, c));
        float vie1 = assailant.getHealth();
        // Horizontal change of velocity over the pulse, which must stay under 0.01.
        double recul = assailant.getDeltaMovement().subtract(velDeb).horizontalDistance();
        // The slowdown must be level 0 lasting at most 40 ticks.
        MobEffectInstance lenteur = assailant.getEffect(MobEffects.MOVEMENT_SLOWDOWN);

        // -- la recharge : aucun signal tant qu'elle dure --
        int tRecharge = jusqua(niveau, c, cl -> cl.etat() == 3, 13, corps,
                () -> coller(assailant, c));
        // Clears the zombie's damage cooldown so a wrongly timed pulse during recharge would
        // register.
        assailant.invulnerableTime = 0;
        // No signal may be counted while waiting up to 105 ticks for the return to state 0, which
        // must take at least 85 ticks.
        int pulsAvantRecharge = Clochebrume.signaux;
        int tLibre = jusqua(niveau, c, cl -> cl.etat() == 0, 105, corps,
                () -> coller(assailant, c));
        boolean pasDeSignalEnRecharge = Clochebrume.signaux == pulsAvantRecharge;
        // With contact still held, a fresh signal must follow.
        int tSignal2 = jusqua(niveau, c, cl -> cl.etat() == 1, 30, corps,
                () -> coller(assailant, c));
        verif(tSignal >= 3 && tSignal <= 6
                        && tPuls >= 19 && Math.abs(vie0 - vie1 - 3.0f) < 0.01f
                        && recul < 0.01
                        && lenteur != null && lenteur.getAmplifier() == 0
                        && lenteur.getDuration() <= 40
                        && tRecharge >= 0 && tLibre >= 85 && pasDeSignalEnRecharge
                        && tSignal2 >= 0 && corps.propre(),
                String.format(Locale.ROOT,
                        "t259 : contact dans les filaments -> signal en %d tics, pulsation %d tics plus tard : %.1f degats d'acide, recul %.3f, lenteur %s ; recharge %d tics sans defense (%s) puis nouveau signal en %d tics ; %s",
                        tSignal, tPuls, vie0 - vie1, recul,
                        lenteur == null ? "aucune" : "niv " + (lenteur.getAmplifier() + 1) + " " + lenteur.getDuration() + " t",
                        tLibre, pasDeSignalEnRecharge, tSignal2, corps));

        // -- hors de portée pendant le signal : pas de dégâts --
        float vieAvant = assailant.getHealth();
        // The creature is in state 1 again; moving the zombie 6 blocks away before the pulse must
        // leave its health unchanged.
        assailant.moveTo(ax + 6.0, ay, az, 0, 0);
        int tCourt = jusqua(niveau, c, cl -> cl.etat() == 2, 25, corps, null);
        boolean horsDePortee = assailant.getHealth() == vieAvant;
        // Waits for the full return to state 0 so the next step starts from rest.
        jusqua(niveau, c, cl -> cl.etat() == 0, 120, corps, null);
        verif(tCourt >= 0 && horsDePortee && corps.propre(),
                String.format(Locale.ROOT,
                        "t259 : recul pendant le signal (6 blocs) : pulsation en %d tics sans degats (%s)",
                        tCourt, horsDePortee));

        // -- l'occlusion : un mur de pierre protège le témoin qui est derrière --
        figer(c, ax, ay, az);
        // une plaque de pierre entre la clochebrume et le premier témoin
        BlockPos mur = new BlockPos(Mth.floor(ax) + 1, Mth.floor(ay), Mth.floor(az));
        List<BlockPos> ombre = new ArrayList<>();
        for (int dy = -1; dy <= 2; dy++) {
            for (int dz = -1; dz <= 1; dz++) {
                BlockPos p = new BlockPos(mur.getX(), mur.getY() + dy, mur.getZ() + dz);
                niveau.setBlock(p, Blocks.STONE.defaultBlockState(), 18);
                ombre.add(p);
            }
        }
        assailant.moveTo(ax + 2.0, ay, az, 0, 0);
        assailant.setHealth(assailant.getMaxHealth());
        assailant.removeAllEffects();
        // second témoin, à découvert, de l'autre côté
        Zombie abri = zombie(niveau, ax - 2.0, ay, az, aJeter);
        abri.setHealth(abri.getMaxHealth());
        assailant.invulnerableTime = 0;
        int occultesAvant = Clochebrume.occultes;
        // No contact is set up here; the loop only waits for state 2 while pinning the creature
        // each tick.
        c.signaler();
        int tOmbre = jusqua(niveau, c, cl -> cl.etat() == 2, 25, corps,
                () -> figer(c, ax, ay, az));
        // The shielded zombie must keep full health with no slowdown, and the occultes counter
        // must rise.
        boolean protege = assailant.getHealth() == assailant.getMaxHealth()
                && !assailant.hasEffect(MobEffects.MOVEMENT_SLOWDOWN)
                && Clochebrume.occultes > occultesAvant;
        boolean brule = abri.getHealth() < abri.getMaxHealth() && abri.hasEffect(MobEffects.MOVEMENT_SLOWDOWN);
        // The slab is removed before waiting, so later steps see the open box again.
        for (BlockPos p : ombre) niveau.setBlock(p, Blocks.AIR.defaultBlockState(), 18);
        jusqua(niveau, c, cl -> cl.etat() == 0, 120, corps, null);
        abri.discard();
        verif(tOmbre >= 0 && protege && brule && corps.propre(),
                String.format(Locale.ROOT,
                        "t259 : occlusion : temoin a 1,7 bloc derriere la pierre intact (%s), temoin a decouvert a la meme distance touche (%s)",
                        protege, brule));

        // -- le joueur : ignoré en créatif et en spectateur, signal en survie --
        FakePlayer alpha = FakePlayerFactory.get(niveau,
                new GameProfile(UUID.fromString("25900000-0000-0000-0000-000000000259"), "ClocheA"));
        alpha.getInventory().clearContent();
        alpha.removeAllEffects();
        // Registers the fake player with the creature before the game-mode steps.
        c.temoin(alpha);
        figer(c, ax, ay, az);
        // le zombie est écarté, hors de portée
        assailant.moveTo(ax + 8.0, ay, az, 0, 0);
        alpha.setGameMode(GameType.CREATIVE);
        int freinsCreatif = Clochebrume.signaux;
        // Returns -1 when the state never leaves 0 in 40 ticks of contact, which is what counts as
        // ignored.
        boolean creatifImmunise = jusqua(niveau, c, cl -> cl.etat() != 0,
                40, corps, () -> coller(alpha, c)) < 0;
        alpha.setGameMode(GameType.SPECTATOR);
        boolean spectImmunise = jusqua(niveau, c, cl -> cl.etat() != 0,
                40, corps, () -> coller(alpha, c)) < 0;
        alpha.setGameMode(GameType.SURVIVAL);
        // Resets flying, which spectator mode may have left on, before the survival contact.
        alpha.getAbilities().flying = false;
        int tJoueur = jusqua(niveau, c, cl -> cl.etat() == 1, 30, corps,
                () -> coller(alpha, c));
        // Exactly one signal across all three phases, coming from the survival contact.
        verif(creatifImmunise && spectImmunise && Clochebrume.signaux == freinsCreatif + 1
                        && tJoueur >= 0 && corps.propre(),
                String.format(Locale.ROOT,
                        "t259 : creatif (%s) et spectateur (%s) colles aux filaments 40 tics : ignores ; joueur en survie : signal en %d tics",
                        creatifImmunise, spectImmunise, tJoueur));
        // Moves the player clear so the next phases start without contact.
        alpha.moveTo(ax + 10.0, ay, az + 3.0);

        // -- frappée par un joueur créatif : fuite, sans signal --
        jusqua(niveau, c, cl -> cl.etat() == 0, 140, corps, null);
        alpha.setGameMode(GameType.CREATIVE);
        int freinsPublic = Clochebrume.signaux;
        int fuitesAvantCreatif = Clochebrume.fuites;
        // A creative player's hit must put the creature straight into state 4 and add one flight,
        // with no signal.
        c.hurt(niveau.damageSources().playerAttack(alpha), 1);
        boolean publicIgnore = c.etat() == 4
                && Clochebrume.signaux == freinsPublic && Clochebrume.fuites == fuitesAvantCreatif + 1;
        // Waits up to 190 ticks for rest, then clears the registered player.
        jusqua(niveau, c, cl -> cl.etat() == 0, 190, corps, null);
        alpha.setGameMode(GameType.SURVIVAL);
        c.temoin(null);
        verif(publicIgnore && corps.propre(),
                "t259 : frappee par un joueur creatif : fuite sans signal ni pulsation (" + publicIgnore + ")");
        // -- frappée par un zombie : signal, pulsation, puis fuite --
        figer(c, ax, ay, az);
        // Clears the hit cooldown so the zombie's hit lands right after earlier damage.
        c.invulnerableTime = 0;
        assailant.moveTo(ax + 1.8, ay, az, 0, 0);
        assailant.setHealth(assailant.getMaxHealth());
        assailant.invulnerableTime = 0;
        float vieC = c.getHealth();
        // A hit from the zombie must switch the creature to state 1 at once and lower its health.
        c.hurt(niveau.damageSources().mobAttack(assailant), 2);
        boolean signale = c.etat() == 1 && c.getHealth() < vieC;
        int tRiposte = jusqua(niveau, c, cl -> cl.etat() == 2, 25, corps, null);
        // distance du centre de la clochebrume à la boîte du zombie
        Vec3 le = c.centre();
        // Distance from the creature's centre to the nearest point of the zombie's box: each axis
        // gap is clamped to 0 when inside, so a centre at x 10 against a box spanning 11.5 to 12.1
        // gives ddx 1.5.
        AABB ze = assailant.getBoundingBox();
        double ddx = Math.max(ze.minX - le.x, Math.max(0, le.x - ze.maxX));
        double ddy = Math.max(ze.minY - le.y, Math.max(0, le.y - ze.maxY));
        double ddz = Math.max(ze.minZ - le.z, Math.max(0, le.z - ze.maxZ));
        double joign = Math.sqrt(ddx * ddx + ddy * ddy + ddz * ddz);
        boolean riposta = assailant.getHealth() < assailant.getMaxHealth();
        // touché si et seulement si à 2,5 blocs au plus
        boolean riposteOk = riposta == (joign <= 2.5);
        int tFuite = jusqua(niveau, c, cl -> cl.etat() == 4, 15, corps, null);
        // dAgr is the distance when flight starts; minAgr tracks the closest approach, which may
        // not drop more than 0.3 below it.
        double dAgr = c.distanceTo(assailant), minAgr = dAgr;
        Suivi duroule = new Suivi();
        int tout = 0;
        // Drives the flight while state 4 lasts, capped at 90 ticks; it must last at least 78 and
        // end in state 3.
        while (c.etat() == 4 && tout < 90) {
            c.tick(); duroule.voir(niveau, c);
            minAgr = Math.min(minAgr, c.distanceTo(assailant));
            tout++;
        }
        double maxLoin = c.distanceTo(assailant);
        // After flight the creature must still be within 10.5 blocks of its foyer.
        double loinDeChez = c.position().distanceTo(Vec3.atBottomCenterOf(c.foyer()));
        verif(signale && tRiposte >= 0 && tFuite >= 0
                        && riposteOk
                        && joign < 2.4
                        && maxLoin > dAgr + 1.0   // s'éloigne d'au moins un bloc
                        && minAgr >= dAgr - 0.3
                        && loinDeChez <= 10.5
                        && tout >= 78 && c.etat() == 3
                        && duroule.propre(),
                String.format(Locale.ROOT,
                        "t259 : frappee : signal (%s), pulsation (agresseur a %.2f bloc apres le recul du coup : touche %s, coherent %s), fuite %d tics : distance %.1f -> %.1f (mini %.1f, jamais vers lui), %.1f blocs du foyer, puis recharge ; %s",
                        signale, joign, riposta, riposteOk, tout, dAgr, maxLoin, minAgr, loinDeChez,
                        duroule));

        // ------------------------------------------------------------------ les portes

        // l'acide : ni dégâts, ni brûlure
        float vieFeu = c.getHealth();
        c.invulnerableTime = 0;
        // Six acid damage must leave health unchanged, and addEffect must reject the burn effect
        // by returning false.
        c.hurt(niveau.damageSources().source(Acide.DEGATS), 6);
        boolean aLAbri = c.getHealth() == vieFeu
                && !c.addEffect(new MobEffectInstance(EffetsS12.ACIDE_RONGE, 100, 0));
        verif(aLAbri, "t259 : acide sans effet sur la clochebrume (degats, brulure)");

        // la fiole de gel adhésif
        figer(c, ax - 5.0, ay, az);
        assailant.moveTo(ax + 3.0, ay, az, 0, 0);
        assailant.setHealth(assailant.getMaxHealth());
        assailant.removeAllEffects();
        assailant.invulnerableTime = 0;
        // les blocs autour de la cible : le gel ne doit pas les changer
        Map<BlockPos, BlockState> photo = new HashMap<>();
        for (BlockPos p : BlockPos.betweenClosed(
                assailant.blockPosition().offset(-3, -3, -3),
                assailant.blockPosition().offset(3, 3, 3))) {
            photo.put(p.immutable(), niveau.getBlockState(p));
        }
        GelAdhesif fleche = new GelAdhesif(niveau, alpha);
        fleche.moveTo(ax + 0.5, ay + 1.0, az);
        // Fired along positive X at speed 0.8 with no spread, then ticked by hand until it is
        // removed or 40 ticks pass.
        fleche.shoot(1.0, 0.0, 0.0, 0.8f, 0.0f);
        niveau.addFreshEntity(fleche);
        int gelesAvant = GelAdhesif.colles;
        for (int t = 0; t < 40 && !fleche.isRemoved(); t++) fleche.tick();
        MobEffectInstance gele = assailant.getEffect(MobEffects.MOVEMENT_SLOWDOWN);
        int mondeTouche = 0;
        for (var en : photo.entrySet()) if (niveau.getBlockState(en.getKey()) != en.getValue()) mondeTouche++;
        // lancée à la main : une fiole consommée, une recharge, un projectile
        alpha.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND,
                new ItemStack(ButinS12.FIOLE_GEL.get(), 2));
        alpha.moveTo(ax - 6.0, ay, az);
        int entitesAvant = niveau.getEntitiesOfClass(GelAdhesif.class, new AABB(alpha.blockPosition()).inflate(4)).size();
        ButinS12.FIOLE_GEL.get().use(niveau, alpha, net.minecraft.world.InteractionHand.MAIN_HAND);
        int entitesApres = niveau.getEntitiesOfClass(GelAdhesif.class, new AABB(alpha.blockPosition()).inflate(4)).size();
        boolean fleche0 = alpha.getMainHandItem().getCount() == 1
                && alpha.getCooldowns().isOnCooldown(ButinS12.FIOLE_GEL.get())
                && entitesApres == entitesAvant + 1;
        // Removes the thrown projectile and any other within 6 blocks, then empties the inventory.
        for (GelAdhesif g : niveau.getEntitiesOfClass(GelAdhesif.class, new AABB(alpha.blockPosition()).inflate(6))) {
            g.discard();
        }
        alpha.getInventory().clearContent();
        // The gel must be used up, raise the colles counter by one, give level 1 slowdown and do
        // no damage.
        verif(fleche.isRemoved() && GelAdhesif.colles == gelesAvant + 1
                        && gele != null && gele.getAmplifier() == 1
                        && assailant.getHealth() == assailant.getMaxHealth() && mondeTouche == 0
                        && fleche0,
                String.format(Locale.ROOT,
                        "t259 : fiole de gel adhesif : touche (%s), lenteur %s, aucun degat (%.1f/%.1f), terrain intact (%d), lancer a la main : consommee, recharge, projectile (%s)",
                        GelAdhesif.colles > gelesAvant, gele == null ? "aucune" : "niv "
                        + (gele.getAmplifier() + 1) + " " + gele.getDuration() + " t",
                        assailant.getHealth(), assailant.getMaxHealth(), mondeTouche, fleche0));

        // ---- la cloche de brume : lumière, toucher, redstone, butin ----
        BlockPos phase2 = new BlockPos(ox + 10, y0, oz - 10);
        // Flag 3 notifies neighbours and clients, so placing the redstone block next to the bell
        // updates it during the call and the counter can be read right away.
        niveau.setBlock(phase2, ButinS12.CLOCHE.get().defaultBlockState(), 3);
        BlockState etatBloc = niveau.getBlockState(phase2);
        // Light emission must be 7.
        int lum = etatBloc.getLightEmission(niveau, phase2);
        int tinte0 = ClocheDeBrume.tintements;
        // A bare-hand use must ring the bell once.
        etatBloc.useWithoutItem(niveau, alpha,
                new BlockHitResult(Vec3.atCenterOf(phase2), Direction.UP, phase2, false));
        int tinte1 = ClocheDeBrume.tintements;
        // un front montant de redstone la fait tinter, la retombée non
        niveau.setBlock(phase2.east(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        // The rising edge must both set POWERED and ring once more.
        boolean arme = niveau.getBlockState(phase2).getValue(ClocheDeBrume.POWERED);
        int tinte2 = ClocheDeBrume.tintements;
        // Removing the power must clear POWERED without ringing.
        niveau.setBlock(phase2.east(), Blocks.AIR.defaultBlockState(), 3);
        boolean desarmee = !niveau.getBlockState(phase2).getValue(ClocheDeBrume.POWERED);
        int tinte3 = ClocheDeBrume.tintements;
        // un nouveau front la fait tinter de nouveau
        niveau.setBlock(phase2.east(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        // A second rising edge rings once more; the redstone block is then removed.
        int tinte4 = ClocheDeBrume.tintements;
        niveau.setBlock(phase2.east(), Blocks.AIR.defaultBlockState(), 3);
        // The bell block's loot table must be a registered one rather than the empty table.
        LootTable bloc = niveau.getServer().reloadableRegistries()
                .getLootTable(ButinS12.CLOCHE.get().getLootTable());
        boolean bouleImmediate = bloc != LootTable.EMPTY;
        niveau.setBlock(phase2, Blocks.AIR.defaultBlockState(), 3);
        verif(lum == 7 && tinte1 == tinte0 + 1
                        && arme && tinte2 == tinte1 + 1
                        && desarmee && tinte3 == tinte2
                        && tinte4 == tinte3 + 1
                        && bouleImmediate,
                String.format(Locale.ROOT,
                        "t259 : cloche de brume : lumiere %d, tinte au toucher (%d), redstone : front montant %d, retombee %d, nouveau front %d ; butin du bloc (%s)",
                        lum, tinte1 - tinte0, tinte2 - tinte1, tinte3 - tinte2,
                        tinte4 - tinte3, bouleImmediate));

        // ---- la persistance : foyer, sans gravité, état paisible ----
        net.minecraft.nbt.CompoundTag sac = new net.minecraft.nbt.CompoundTag();
        // A save and load round trip must keep the foyer, gravity off and state 0.
        c.saveWithoutId(sac);
        Clochebrume recharge = FauneS12.CLOCHEBRUME.get().create(niveau);
        recharge.load(sac);
        boolean souvenir = c.foyer().equals(recharge.foyer()) && recharge.isNoGravity()
                && recharge.etat() == 0;
        // -- morte, elle retrouve la gravité et tombe --
        c.invulnerableTime = 0;
        // One hundred generic damage and one tick must leave the creature dead with gravity back
        // on.
        c.hurt(niveau.damageSources().generic(), 100);
        c.tick();
        boolean morte = !c.isAlive() && !c.isNoGravity();
        verif(souvenir && morte,
                "t259 : persistance (foyer, sans gravite, paisible : " + souvenir
                        + ") ; morte, elle tombe (" + morte + ")");
    }

    // ------------------------------------------------------------------ les ressources

    private static void ressources(MinecraftServer serveur, ServerLevel niveau, EntityType<Clochebrume> type) {
        // The creature's default loot table must be registered.
        verif(serveur.reloadableRegistries().getLootTable(type.getDefaultLootTable())
                        != LootTable.EMPTY,
                "t259 : table de butin de la clochebrume (1-2 gelees, 0-2 filaments)");
        boolean recettes = true;
        // All four recipe ids live under the hole/ path of the mod namespace and must resolve.
        for (String id : new String[]{"hole_fiole_gel", "hole_cloche_brume", "hole_ficelle_filament",
                "implant_clochebrume"}) {
            recettes &= serveur.getRecipeManager().byKey(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole/" + id)).isPresent();
        }
        ItemStack ficelle = resultat(serveur, niveau, "hole_ficelle_filament");
        ItemStack fiole = resultat(serveur, niveau, "hole_fiole_gel");
        ItemStack cloche = resultat(serveur, niveau, "hole_cloche_brume");
        // The gel recipe must give 2 vials, the bell recipe the bell item, and the filament recipe
        // 2 strings.
        verif(recettes && fiole.is(ButinS12.FIOLE_GEL.get()) && fiole.getCount() == 2
                        && cloche.is(ButinS12.O_CLOCHE.get()) && ficelle.is(Items.STRING)
                        && ficelle.getCount() == 2,
                "t259 : 4 recettes (fiole de gel x" + fiole.getCount() + ", cloche de brume, ficelle x"
                        + ficelle.getCount() + ", implant)");

        // -- pas d'armure ; oeuf, sons, implant et fiole présents --
        boolean pasArmure = true;
        // Walks every registered item and fails on any armour item whose path contains
        // clochebrume.
        for (var item : BuiltInRegistries.ITEM) {
            String id = BuiltInRegistries.ITEM.getKey(item).getPath();
            pasArmure &= !(item instanceof ArmorItem) || !id.contains("clochebrume");
        }
        boolean sons = FauneS12.CLOCHE_AMBIANT.get() != null && FauneS12.CLOCHE_SIGNAL.get() != null
                && FauneS12.CLOCHE_PULSE.get() != null && FauneS12.CLOCHE_BLESSE.get() != null
                && FauneS12.CLOCHE_MORT.get() != null && FauneS12.CLOCHE_PULSATION.get() != null
                && FauneS12.CLOCHE_FUITE.get() != null && FauneS12.CLOCHE_CARILLON.get() != null
                && FauneS12.CLOCHE_GEL.get() != null;
        // Also needs the spawn egg, the implant entry keyed by the entity id, and a gel vial stack
        // limit of 16.
        verif(pasArmure && sons && FauneS12.OEUF_CLOCHEBRUME.get() != null
                        && Implants.OBJETS.containsKey("fentetia_hole:hole_clochebrume")
                        && ButinS12.FIOLE_GEL.get().getDefaultMaxStackSize() == 16,
                "t259 : pas d'armure, oeuf, 9 sons, implant, fiole par 16");

        // ---- la langue et les sons ----
        JsonObject fr = lire("/assets/fentetia_hole/lang/fr_fr.json");
        JsonObject en = lire("/assets/fentetia_hole/lang/en_us.json");
        JsonObject sonsJson = lire("/assets/fentetia_hole/sounds.json");
        List<String> cles = new ArrayList<>(List.of(
                "entity.fentetia_hole.hole_clochebrume",
                "item.fentetia_hole.hole_clochebrume_spawn_egg",
                "item.fentetia_hole.hole_gelee_clochebrume", "item.fentetia_hole.hole_filament_clochebrume",
                "item.fentetia_hole.hole_fiole_gel",
                "item.fentetia_hole.hole_fiole_gel.info",
                "item.fentetia_hole.hole_gelee_clochebrume.info",
                "item.fentetia_hole.hole_filament_clochebrume.info",
                "block.fentetia_hole.hole_cloche_brume",
                "block.fentetia_hole.hole_cloche_brume.info",
                "item.fentetia_hole.hole_implant_clochebrume"));
        int sousTitres = 0;
        // chaque son : sa clé de sous-titre et son entrée dans sounds.json
        for (String son : new String[]{"ambient", "signal", "pulse", "hurt", "death",
                "pulsation", "fuite", "carillon", "gel"}) {
            cles.add("subtitles.fentetia_hole.entity.hole_clochebrume." + son);
            if (sonsJson == null || !sonsJson.has("entity.hole_clochebrume." + son)) sousTitres++;
        }
        // Every key must exist in both the French and English files; sousTitres counts all misses
        // together.
        for (String cle : cles) {
            if (fr == null || en == null || !fr.has(cle) || !en.has(cle)) sousTitres++;
        }
        // Five block-state and model files must be readable JSON objects.
        boolean modeles = lire("/assets/fentetia_hole/blockstates/hole_cloche_brume.json") != null
                && lire("/assets/fentetia_hole/models/block/hole/cloche_brume.json") != null
                && lire("/assets/fentetia_hole/models/block/hole/cloche_brume_suspendue.json") != null
                && lire("/assets/fentetia_hole/models/item/hole_cloche_brume.json") != null
                && lire("/assets/fentetia_hole/models/item/hole_fiole_gel.json") != null;
        verif(sousTitres == 0 && modeles,
                "t259 : " + cles.size() + " cles de langue fr/en (noms, infos, 9 sous-titres), sons.json ("
                        + sousTitres + " manquantes), modeles du bloc et des objets (" + modeles + ")");
    }

    /**
     * Returns the recipe's result for this registry set, or an empty stack when the id is missing,
     * so checks on its item and count simply fail.
     */
    private static ItemStack resultat(MinecraftServer serveur, ServerLevel niveau, String id) {
        return serveur.getRecipeManager()
                .byKey(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole/" + id)).map(
                        r -> r.value().getResultItem(niveau.registryAccess())).orElse(ItemStack.EMPTY);
    }

    // ------------------------------------------------------------------ l'animation

    private static void animations() {
        JsonObject anim = lire("/assets/fentetia_hole/animations/entity/hole/clochebrume.animation.json");
        JsonObject geo = lire("/assets/fentetia_hole/geo/entity/hole/clochebrume.geo.json");
        // Pixel counts from the texture; -1 marks a read error and fails the later threshold.
        int transparents = 0, opaques = 0;
        try (var fl = Clochebrume.class.getResourceAsStream(
                "/assets/fentetia_hole/textures/entity/hole/clochebrume.png")) {
            BufferedImage img = fl == null ? null : ImageIO.read(fl);
            if (img != null) {
                for (int y = 0; y < img.getHeight(); y++) {
                    for (int x = 0; x < img.getWidth(); x++) {
                        // The top byte of getRGB's ARGB value is the alpha; values strictly
                        // between 0 and 255 count as semi-transparent.
                        int a = img.getRGB(x, y) >>> 24;
                        if (a > 0 && a < 255) transparents++; else if (a == 255) opaques++;
                    }
                }
            }
        } catch (Exception e) { transparents = -1; }
        // The glow mask only needs to exist as a resource.
        boolean glowmask = Clochebrume.class.getResource(
                "/assets/fentetia_hole/textures/entity/hole/clochebrume_glowmask.png") != null;
        // Both files are needed for the bone checks below; a missing one fails once and stops.
        if (anim == null || geo == null) {
            verif(false, "t259 : animation et modele lisibles dans le jar"); return;
        }
        // Bone names come from the first geometry entry of the model.
        Set<String> os = new HashSet<>();
        for (JsonElement el : geo.getAsJsonArray("minecraft:geometry")
                .get(0).getAsJsonObject().getAsJsonArray("bones")) {
            os.add(el.getAsJsonObject().get("name").getAsString());
        }
        JsonObject anims = anim.getAsJsonObject("animations");
        boolean presentes = true, bonsOs = true, tousLesOs = true;
        for (String nom : ANIMS) presentes &= anims.has("animation.clochebrume." + nom);
        // Every bone named by any animation must exist in the model; every animation whose name
        // does not end in mort must animate fil0_0, fil7_2 and lobe3.
        for (var e : anims.entrySet()) {
            Set<String> bones = e.getValue().getAsJsonObject().getAsJsonObject("bones").keySet();
            for (String b : bones) bonsOs &= os.contains(b);
            if (!e.getKey().endsWith("mort")) {
                // filaments et lobes animés, sauf à la mort
                tousLesOs &= bones.contains("fil0_0") && bones.contains("fil7_2")
                        && bones.contains("lobe3");
            }
        }
        // -- le corps qui se contracte est une scale sur l'os de la cloche --
        boolean contracte = presentes
                && anims.getAsJsonObject("animation.clochebrume.signal").getAsJsonObject("bones")
                .getAsJsonObject("cloche").has("scale")
                && anims.getAsJsonObject("animation.clochebrume.idle").getAsJsonObject("bones")
                .getAsJsonObject("cloche").has("scale");
        // -- le squelette : cloche, sacs, organes, lobes, bras et filaments --
        boolean lignee = true;
        // Twelve representative bones must exist, covering bell, sacs, organs, lobes, arms and
        // filaments.
        for (String b : new String[]{"cloche", "sac_c", "sac_d", "sac_g", "organes",
                "lobe0", "lobe7", "bras0_0", "bras3_1",
                "fil0_0", "fil0_2", "fil7_2"}) {
            lignee &= os.contains(b);
        }
        // Requires over 100 semi-transparent and over 20 opaque pixels.
        verif(presentes && bonsOs && tousLesOs && contracte && lignee && glowmask
                        && transparents > 100 && opaques > 20,
                String.format(Locale.ROOT,
                        "t259 : %d animations (idle, signal, deploiement, recharge, fuite, mort), %d os (cloche, sacs gazeux, organes, 8 lobes, 4 bras, 8 filaments x 3), contraction de cloche (%s), filaments animes (%s), texture translucide (%d pixels semi-transparents, %d opaques), glowmask (%s)",
                        ANIMS.size(), os.size(), contracte, tousLesOs, transparents, opaques, glowmask));
    }

    private static JsonObject lire(String chemin) {
        // Returns null for a missing resource, a parse error, or JSON whose root is not an object,
        // since getAsJsonObject throws and the catch turns it into null.
        try (var fl = Clochebrume.class.getResourceAsStream(chemin)) {
            return fl == null ? null : JsonParser.parseReader(
                    new java.io.InputStreamReader(fl, java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }
}
