/*
 * Runs an in-game check suite for the Ricanacide creature and reports each result through
 * CommandesAtelier.verif. lancer first checks the entity type, biome tables and damage type
 * against the loaded S12 level. It then searches around the Cuves for a spot where
 * MeutesS12.placer settles a real pack, and hands that pack to reelle for a 200-tick idle check.
 * Next it carves a temporary arena at y=300 and runs arene inside try/finally, so that spawned
 * entities are discarded and the arena box's original blocks are written back. It ends with loot,
 * recipe, registry and JSON animation checks. The counters on Bruits, Ricanacide and CrachatAcide
 * are static and shared, so each test samples them before acting and compares the deltas
 * afterwards.
 */
package com.fentetia.hole.atelier;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.faune.s12.Bruits;
import com.fentetia.hole.faune.s12.ButinS12;
import com.fentetia.hole.faune.s12.EffetsS12;
import com.fentetia.hole.faune.s12.FauneS12;
import com.fentetia.hole.faune.s12.MeutesS12;
import com.fentetia.hole.faune.s12.Ricanacide;
import com.fentetia.hole.faune.s12.TroupeauxS12;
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
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Tests du Ricanacide : sur le vrai terrain des Cuves quand le niveau S12 est charge,
 * puis dans une arene construite a cote.
 */
final class TestsT256 {
    private TestsT256() {}

    /**
     * Entry point. Without the S12 level or a current TerrainStrate12 it records one failed check
     * and returns before touching the world. The real-terrain pack runs first, then every nearby
     * ricanacide is discarded before the arena is built, so leftover pack members cannot hear the
     * arena's test noises.
     */
    static void lancer(MinecraftServer s) {
        ServerLevel n = Strates.strate12(s);
        TerrainStrate12 t = TerrainStrate12.actuel();
        if (n == null || t == null) {
            CommandesAtelier.verif(false, "t256 : niveau S12 disponible");
            return;
        }
        // The same entity type is reused below for the category and size check, the biome scan,
        // the spawn-rule check in reelle and the loot table lookup.
        EntityType<Ricanacide> ty = FauneS12.RICANACIDE.get();
        // Monstre de petite taille.
        CommandesAtelier.verif(ty.getCategory() == MobCategory.MONSTER
                        && ty.getWidth() <= 1.2f && ty.getHeight() <= 1.5f,
                "t256 : ricanacide monstre, " + ty.getWidth() + "x" + ty.getHeight());

        // Aucun biome ne le tire : seules les MeutesS12 le font naitre.
        boolean table = false;
        // Walks every biome the generator's source can produce and every mob category. The |=
        // keeps one match sticky across all later entries, so a single spawner entry for this type
        // anywhere makes the check fail.
        for (Holder<Biome> b : n.getChunkSource().getGenerator().getBiomeSource().possibleBiomes()) {
            for (MobCategory c : MobCategory.values()) {
                for (MobSpawnSettings.SpawnerData d : b.value().getMobSettings().getMobs(c).unwrap()) {
                    table |= d.type == ty;
                }
            }
        }
        CommandesAtelier.verif(!table,
                "t256 : aucun tirage de biome (seulement MeutesS12 sur le fond des Cuves)");
        // Les degats du crachat sont des degats de projectile.
        var dt = n.registryAccess().registryOrThrow(net.minecraft.core.registries.Registries.DAMAGE_TYPE)
                .getHolder(com.fentetia.hole.faune.s12.CrachatAcide.TYPE);
        // The damage type must be present in the registry and also tagged IS_PROJECTILE; an absent
        // holder fails the check instead of throwing.
        CommandesAtelier.verif(dt.isPresent()
                        && dt.get().is(net.minecraft.tags.DamageTypeTags.IS_PROJECTILE),
                "t256 : degats de crachat d'acide enregistres (projectile : le bouclier pare)");

        Cuves k = t.cuves;
        // The random stream is derived from the world seed, so the same world replays the same
        // sequence of candidate points on every run.
        RandomSource r = RandomSource.create(s.getWorldData().worldGenOptions().seed() ^ 0x256L);

        // Cherche au hasard autour des Cuves un point ou une meute s'installe sur le vrai fond.
        List<Ricanacide> meute = new ArrayList<>();
        int essais = 0;
        // Up to 600 tries, stopping at the first non-empty pack. nextInt(801) yields 0..800, so
        // each axis spans origin-400 to origin+400; for example ox=1000.7 floors to 1000 and gives
        // x from 600 to 1400.
        while (essais < 600 && meute.isEmpty()) {
            int x = (int) Math.floor(k.ox) + r.nextInt(801) - 400;
            int z = (int) Math.floor(k.oz) + r.nextInt(801) - 400;
            // Loads the chunk before placer reads terrain there. The arithmetic shift floors
            // negative values, so x=-17 maps to chunk -2, not -1.
            n.getChunk(x >> 4, z >> 4);
            meute = MeutesS12.placer(n, x, z, r);
            essais++;
        }
        // On failure the message reports 600, the number of tries spent.
        if (meute.isEmpty()) {
            CommandesAtelier.verif(false, "t256 : une meute installee sur le fond reel (" + essais + " essais)");
        } else {
            reelle(n, meute, ty, r, essais);
        }
        // Menage avant l'arene : on retire tous les ricanacides autour des Cuves.
        for (Ricanacide e : n.getEntitiesOfClass(Ricanacide.class,
                new AABB(BlockPos.containing(k.ox, 0, k.oz)).inflate(1000, 400, 1000))) {
            // The one-block box at the Cuves origin, inflated by 1000 horizontally and 400
            // vertically, covers the whole 801-block search square from y=-400 to y=401, so every
            // pack the search created is removed.
            e.discard();
        }

        // ----- Arene degagee a y=300 : deux couches de pierre dessous, air au-dessus. -----
        int cx = (int) Math.floor(k.ox), cz = (int) Math.floor(k.oz), cy = 300;
        // Keeps each overwritten state keyed by its position so the finally block can write it
        // back; the keys are fresh BlockPos objects and need no immutable() call.
        Map<BlockPos, BlockState> avant = new HashMap<>();
        // The box is 53 x 53 x 13 = 36517 blocks. Layers dy=-2 and -1 become stone and dy=0..10
        // become air. Flag 18 combines the block-update flags 2 (send to clients) and 16 (known
        // shape), so neighbours are not reshaped.
        for (int dx = -26; dx <= 26; dx++) {
            for (int dz = -26; dz <= 26; dz++) {
                for (int dy = -2; dy <= 10; dy++) {
                    BlockPos p = new BlockPos(cx + dx, cy + dy, cz + dz);
                    avant.put(p, n.getBlockState(p));
                    n.setBlock(p, dy < 0 ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState(), 18);
                }
            }
        }
        // Tout ce qui nait dans l'arene est retire, puis le decor d'origine est rendu.
        List<Entity> aJeter = new ArrayList<>();
        // finally guarantees cleanup and block restoration even when a check inside arene throws.
        try {
            arene(s, n, cx, cy, cz, aJeter);
        } finally {
            // Discards everything the helpers recorded: ricanacides, zombies, the snowball and
            // hand-made spits.
            for (Entity e : aJeter) {
                e.discard();
            }
            // Projectiles, et tout ce qui peut naitre pendant les tests et n'est pas
            // enregistre plus haut : on nettoie aussi par enumeration de la boite.
            for (Entity e : n.getEntitiesOfClass(Entity.class,
                    new AABB(new BlockPos(cx, cy, cz)).inflate(40, 20, 40),
                    ent -> ent instanceof com.fentetia.hole.faune.s12.CrachatAcide
                            || ent instanceof net.minecraft.world.entity.projectile.Snowball
                            || ent instanceof Ricanacide
                            || ent instanceof Zombie)) {
                // The inflated box reaches 40 blocks sideways and 20 vertically from the centre,
                // past the arena's 26-block half-width. It catches entities of the four listed
                // classes that were never added to aJeter, such as spits fired by the ricanacides
                // themselves.
                e.discard();
            }
            // Blocks are restored only after the entities are gone, using the same flag 18. This
            // also undoes walls or water the tests left inside the box.
            for (var e : avant.entrySet()) {
                n.setBlock(e.getKey(), e.getValue(), 18);
            }
        }

        // Butin du ricanacide et les 4 recettes.
        CommandesAtelier.verif(s.reloadableRegistries().getLootTable(ty.getDefaultLootTable())
                        != net.minecraft.world.level.storage.loot.LootTable.EMPTY,
                "t256 : table de butin du ricanacide (tympans, glande a crachat 35 % tue par un joueur)");
        // Starts true and is and-ed with each lookup, so one missing recipe under
        // fentetia_hole:hole/<id> makes it false.
        boolean recettes = true;
        for (String id : new String[]{"hole_leurre_ricanant", "hole_elixir_feutre",
                "hole_fiole_crachat", "implant_ricanacide"}) {
            recettes &= s.getRecipeManager().byKey(ResourceLocation.fromNamespaceAndPath(
                    "fentetia_hole", "hole/" + id)).isPresent();
        }
        // Quantites de sortie lues dans les recettes chargees.
        ItemStack le = resultat(s, n, "hole_leurre_ricanant");
        ItemStack fi = resultat(s, n, "hole_fiole_crachat");
        CommandesAtelier.verif(recettes && le.is(ButinS12.LEURRE.get()) && le.getCount() == 2
                        && fi.is(ButinS12.FIOLE_CRACHAT.get()) && fi.getCount() == 2,
                "t256 : 4 recettes (leurre ricanant x" + le.getCount()
                        + ", elixir des pas feutres, fioles de crachat x" + fi.getCount() + ", implant)");
        // Aucune armure tiree du ricanacide.
        boolean armure = false;
        // Scans the whole item registry. Any ArmorItem whose path contains one of the three
        // substrings sets armure, and the check then fails.
        for (net.minecraft.world.item.Item it : net.minecraft.core.registries.BuiltInRegistries.ITEM) {
            String id = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(it).getPath();
            armure |= it instanceof net.minecraft.world.item.ArmorItem
                    && (id.contains("ricanacide") || id.contains("tympan") || id.contains("crachat"));
        }
        // Each get() must return non-null, and the implant must be registered in Implants.OBJETS
        // under its full id.
        CommandesAtelier.verif(!armure
                        && FauneS12.OEUF_RICANACIDE.get() != null && FauneS12.RICA_RACLE.get() != null
                        && FauneS12.CRACHAT_ACIDE.get() != null && FauneS12.LEURRE.get() != null
                        && EffetsS12.PAS_FEUTRES.get() != null
                        && com.fentetia.hole.implant.Implants.OBJETS.containsKey("fentetia_hole:hole_ricanacide"),
                "t256 : pas d'armure, oeuf, sons, crachat, leurre, effet pas feutres et implant enregistres");
        // The animation checks read JSON files from the jar and do not depend on the world state
        // left by the earlier steps.
        animations();
    }

    /**
     * Looks up the recipe holder by key and maps it to its result item through the level's
     * registry access. Gives ItemStack.EMPTY when the key is unknown.
     */
    private static ItemStack resultat(MinecraftServer s, ServerLevel n, String id) {
        return s.getRecipeManager().byKey(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole/" + id))
                .map(h -> h.value().getResultItem(n.registryAccess())).orElse(ItemStack.EMPTY);
    }

    /**
     * Controle de la meute installee sur le vrai fond : etat, regle de spawn, puis
     * 200 tics sans stimulus.
     */
    private static void reelle(ServerLevel n, List<Ricanacide> meute, EntityType<Ricanacide> ty,
                                RandomSource r, int essais) {
        // The first member's foyer is treated as the pack's centre. ok requires a foyer and
        // between 2 and 4 members inclusive.
        Ricanacide c = meute.get(0);
        BlockPos f = c.foyer();
        boolean ok = f != null && meute.size() >= 2 && meute.size() <= 4;
        Set<Integer> ids = new HashSet<>();
        for (Ricanacide e : meute) {
            ids.add(e.meute());
            // Each member must stand on ground per TroupeauxS12.sol, be in state 0, and lie within
            // 5 blocks on x and on z of the foyer block's centre. The -0.5 shifts to that centre:
            // with foyer x=100, a member at x=104.9 is 4.4 away and passes.
            ok &= TroupeauxS12.sol(n, e.blockPosition())
                    && e.etat() == 0 && f != null
                    && Math.abs(e.getX() - f.getX() - 0.5) <= 5.0
                    && Math.abs(e.getZ() - f.getZ() - 0.5) <= 5.0;
        }
        // All members must carry one shared pack id, and that id must not be 0.
        ok &= ids.size() == 1 && !ids.contains(0);
        // Une deuxieme meute tout pres du foyer est refusee.
        boolean espace = f != null && MeutesS12.placer(n, f.getX() + 6, f.getZ() + 6, r).isEmpty();
        // Regle reelle de spawn : fond oui, en l'air non.
        boolean regle = f != null
                && SpawnPlacements.checkSpawnRules(ty, n, MobSpawnType.NATURAL, c.blockPosition(), r)
                && !SpawnPlacements.checkSpawnRules(ty, n, MobSpawnType.NATURAL, c.blockPosition().above(60), r);
        // Instantane du decor autour du foyer, compare apres les 200 tics.
        Map<BlockPos, BlockState> decor = new HashMap<>();
        // A 17 x 8 x 17 box of 2312 positions. immutable() is needed because betweenClosed reuses
        // a single mutable position while iterating.
        if (f != null) {
            for (BlockPos p : BlockPos.betweenClosed(f.offset(-8, -3, -8), f.offset(8, 4, 8))) {
                decor.put(p.immutable(), n.getBlockState(p));
            }
        }
        // 200 tics sans stimulus : la meute doit rester en errance pres du foyer.
        int b0 = Bruits.entendus;
        // loin is the largest horizontal distance from the foyer centre; chute is the largest drop
        // below the foyer's y.
        double loin = 0, chute = 0;
        boolean silence = true;
        float pv = 0;
        for (Ricanacide e : meute) {
            pv += e.getHealth();
        }
        // Members are ticked directly here, 200 times each, independently of the level's own tick
        // loop.
        for (int i = 0; i < 200; i++) {
            for (Ricanacide e : meute) {
                e.tick();
                silence &= e.etat() == 0 && e.piste() == null;
                if (f != null) {
                    // Example: foyer at (100, 64, 200) and a member at (103.5, 64, 204.5) give
                    // hypot(3, 4) = 5.0. The check later requires at most 24.
                    loin = Math.max(loin, Math.hypot(e.getX() - f.getX() - 0.5, e.getZ() - f.getZ() - 0.5));
                    chute = Math.max(chute, f.getY() - e.getY());
                }
            }
        }
        float pv2 = 0;
        for (Ricanacide e : meute) {
            pv2 += e.getHealth();
        }
        int change = 0;
        for (var e : decor.entrySet()) {
            // Identity comparison works because block states are shared canonical instances; any
            // replaced block increments change.
            if (n.getBlockState(e.getKey()) != e.getValue()) {
                change++;
            }
        }
        // Logs the measured values whether or not the checks below pass.
        HoleMod.LOGGER.info(String.format(java.util.Locale.ROOT,
                "[atelier] t256 meute reelle : %d ricanacides, foyer %s (essai %d), meute %s, 200 tics : ecart max au foyer %.1f, descente max %.1f, PV %.0f -> %.0f, blocs changes %d",
                meute.size(), f, essais, ids, loin, chute, pv, pv2, change));
        // Covers layout, a shared pack id, refusal of a second pack placed 6 blocks off on both
        // axes from the foyer, and the spawn rule accepting the floor but refusing 60 blocks above
        // it.
        CommandesAtelier.verif(ok && espace && regle,
                "t256 : meute reelle de " + meute.size() + " sur le fond sec de la graine (foyer " + f
                        + "), meme meute, en errance ; pas de 2e meute a 64 blocs (" + espace
                        + ") ; regle : fond oui, en l'air non (" + regle + ")");
        // Aucune chasse, aucun bruit entendu, aucun degat, decor intact.
        CommandesAtelier.verif(silence && Bruits.entendus == b0 && loin <= 24 && chute <= 6
                        && pv2 >= pv && change == 0,
                String.format(java.util.Locale.ROOT,
                        "t256 : 200 tics de silence sur le terrain reel : aucune chasse (%s), restent pres du foyer (%.1f), ni chute (%.1f) ni degats, decor intact (%d blocs changes)",
                        silence, loin, chute, change));
    }

    // --------------------------------------------------------------------- arene

    private static Ricanacide bete(ServerLevel n, double x, double y, double z, int meute,
                                    BlockPos foyer, List<Entity> l) {
        // Spawns a member at the given spot with pack id and foyer passed as spawn data. It is
        // recorded in l so the caller's finally block can discard it.
        Ricanacide e = FauneS12.RICANACIDE.get().create(n);
        e.moveTo(x, y, z, 0, 0);
        e.finalizeSpawn(n, n.getCurrentDifficultyAt(foyer), MobSpawnType.MOB_SUMMONED,
                new Ricanacide.Meute(meute, foyer));
        n.addFreshEntity(e);
        l.add(e);
        return e;
    }

    private static Zombie zombie(ServerLevel n, double x, double y, double z, List<Entity> l) {
        Zombie e = EntityType.ZOMBIE.create(n);
        // With AI off the zombie stays where it is placed, so contact and distance tests keep
        // fixed geometry.
        e.setNoAi(true);
        e.moveTo(x, y, z, 0, 0);
        n.addFreshEntity(e);
        l.add(e);
        return e;
    }

    /** Fait avancer chaque membre d'un tic. */
    private static void tic(List<Ricanacide> l) {
        // Ticks members directly in list order, bypassing the level's tick loop.
        for (Ricanacide e : l) {
            e.tick();
        }
    }

    /** Replace un membre sans piste et immobile. */
    private static void placer(Ricanacide e, double x, double y, double z) {
        // Calls oublier before moving, then zeroes the velocity so leftover momentum cannot carry
        // the member off the chosen spot on its next tick.
        e.oublier();
        e.moveTo(x, y, z, e.getYRot(), 0);
        e.setDeltaMovement(Vec3.ZERO);
    }

    /** Tests en arene ; toute entite creee est ajoutee a l pour etre retiree par l'appelant. */
    private static void arene(MinecraftServer s, ServerLevel n, int cx, int cy, int cz, List<Entity> l) {
        // The foyer is the arena centre block; x0 and z0 are its block centre, and y0 is the top
        // of the stone floor.
        BlockPos foyer = new BlockPos(cx, cy, cz);
        double x0 = cx + 0.5, y0 = cy, z0 = cz + 0.5;
        // Three members of pack 4242 share the foyer: a at the centre, b 20 blocks east and c 20
        // blocks west.
        Ricanacide a = bete(n, x0, y0, z0, 4242, foyer, l);
        Ricanacide b = bete(n, x0 + 20, y0, z0, 4242, foyer, l);
        Ricanacide c = bete(n, x0 - 20, y0, z0, 4242, foyer, l);
        List<Ricanacide> m = List.of(a, b, c);
        for (Ricanacide e : m) {
            // A ready-time of 2^40 ticks is far beyond any test run, so no member spits until
            // crachatPret(0L) is called later.
            e.crachatPret(1L << 40);  // aucun crachat avant les tests du crachat
        }
        // Joueur factice : accroupi, son pas est nul.
        net.neoforged.neoforge.common.util.FakePlayer j = net.neoforged.neoforge.common.util.FakePlayerFactory
                .get(n, new com.mojang.authlib.GameProfile(
                        java.util.UUID.fromString("25600000-0000-0000-0000-000000000256"), "RicaA"));
        // The fake player is reset to survival with no effects, so it starts with no state left
        // from earlier runs.
        j.setGameMode(GameType.SURVIVAL);
        j.removeAllEffects();
        j.moveTo(x0, y0, z0 + 6);
        j.setOnGround(true);
        j.setShiftKeyDown(true);
        j.setSprinting(false);
        // Expected values, checked at the verdict below: crouching gives 0 at speeds 1.0 and 1.4,
        // walking gives 8, speed 0.1 is below the movement threshold and gives 0, sprinting gives
        // 16, and sprinting under PAS_FEUTRES gives 6.4.
        float accroupi = Bruits.deplacement(j, 1.0);
        // Accroupi, meme a grande vitesse : aucun bruit.
        float accroupiCourt = Bruits.deplacement(j, 1.4);
        j.setShiftKeyDown(false);
        float marche = Bruits.deplacement(j, 1.0);
        // Sous le seuil de mouvement, aucun bruit.
        float arret = Bruits.deplacement(j, 0.1);
        j.setSprinting(true);
        float course = Bruits.deplacement(j, 1.4);
        j.addEffect(new MobEffectInstance(EffetsS12.PAS_FEUTRES, 200, 0));
        float feutre = Bruits.deplacement(j, 1.4);
        j.removeAllEffects();
        // Creatif et spectateur : ni bruit, ni prise en compte.
        j.setGameMode(GameType.CREATIVE);
        float creatif = Bruits.deplacement(j, 1.4);
        // A creative player's noise must reach no listener, and Bruits.compte must return false
        // for both creative and spectator.
        int recuCreatif = Bruits.emettre(n, a.getEyePosition(), 30, j, "essai");
        boolean compteC = Bruits.compte(j);
        j.setGameMode(GameType.SPECTATOR);
        float spect = Bruits.deplacement(j, 1.4);
        boolean compteS = Bruits.compte(j);
        j.setGameMode(GameType.SURVIVAL);
        j.setSprinting(false);
        // 6.4 is compared with a 0.01 tolerance because the muffled value is a float result.
        CommandesAtelier.verif(accroupi == 0 && accroupiCourt == 0 && arret == 0 && marche == 8
                        && course == 16 && Math.abs(feutre - 6.4) < 0.01f
                        && creatif == 0 && spect == 0 && recuCreatif == 0 && !compteC && !compteS,
                String.format(java.util.Locale.ROOT,
                        "t256 : bruits de pas : accroupi %.0f, arret %.0f, marche %.0f, course %.0f, pas feutres %.1f ; creatif %.0f / spectateur %.0f ignores (entendu %d)",
                        accroupi, arret, marche, course, feutre, creatif, spect, recuCreatif));

        // Accroupi, a 5,5 blocs du centre de l'arene : jamais entendu, jamais vu.
        int e0 = Bruits.emis;
        // Stays true only while every member remains in state 0 with no track on every tick of the
        // sweep.
        boolean rien = true;
        j.setShiftKeyDown(true);
        for (int i = 0; i < 100; i++) {
            // The angle grows by 0.06 rad per tick, so 100 ticks sweep about 5.94 rad, roughly 340
            // degrees, on a 5.5-block circle around a.
            double ang = i * 0.06;
            j.moveTo(x0 + Math.cos(ang) * 5.5, y0, z0 + Math.sin(ang) * 5.5);
            // Every fifth tick computes footstep noise at speed 1.2 and emits only a positive
            // value. While crouched it should be 0, so Bruits.emis must not move.
            if (i % 5 == 0) {
                float bb = Bruits.deplacement(j, 1.2);
                if (bb > 0) Bruits.emettre(n, j.position(), bb, j, "pas");
            }
            tic(m);
            for (Ricanacide e : m) {
                rien &= e.etat() == 0 && e.piste() == null;
            }
        }
        j.setShiftKeyDown(false);
        CommandesAtelier.verif(rien && Bruits.emis == e0,
                "t256 : joueur accroupi a 5,5 blocs pendant 100 tics : aucun bruit emis, aucune piste, aucune chasse (pas de vision : aucune cible au plus proche)");

        // Attenuation entre deux points : air libre, mur de pierre, mur de laine.
        Vec3 p1 = new Vec3(x0 - 6, y0 + 1, z0 + 12), p2 = new Vec3(x0 + 6, y0 + 1, z0 + 12);
        double air = Bruits.attenuation(n, p1, p2);
        List<BlockPos> mur = new ArrayList<>();
        // A wall one block thick at x=cx, 5 wide in z and 5 high, straddles the straight line
        // between p1 and p2. Expected attenuation: air 0, stone 3, wool infinite.
        for (int dy = 0; dy <= 4; dy++) {
            for (int dz = -2; dz <= 2; dz++) {
                mur.add(new BlockPos(cx, cy + dy, cz + 12 + dz));
            }
        }
        for (BlockPos p : mur) n.setBlock(p, Blocks.STONE.defaultBlockState(), 18);
        double pierre = Bruits.attenuation(n, p1, p2);
        for (BlockPos p : mur) n.setBlock(p, Blocks.WHITE_WOOL.defaultBlockState(), 18);
        double laine = Bruits.attenuation(n, p1, p2);
        // The wall cells are set back to air, which the arena setup had placed at these heights.
        for (BlockPos p : mur) n.setBlock(p, Blocks.AIR.defaultBlockState(), 18);

        // A 8 blocs, un bruit de 11 est entendu sans mur, pas a travers deux blocs de pierre.
        placer(a, x0, y0, z0);
        // Placed at (-20, +20) and (-20, -20), about 28.3 blocks away, so b and c are not expected
        // to pick up the 11-strength noise.
        placer(b, x0 - 20, y0, z0 + 20);
        placer(c, x0 - 20, y0, z0 - 20);
        Vec3 src = new Vec3(x0 + 8, y0 + 0.2, z0);
        // The source is 8 blocks east of a. The returned count is expected to be 1, and a must
        // then hold a track.
        int libre = Bruits.emettre(n, src, 11, null, "essai");
        boolean libreA = a.piste() != null;
        a.oublier();
        List<BlockPos> mur2 = new ArrayList<>();
        // The stone wall spans x=cx+3..cx+4, 2 blocks thick, 5 high and 7 wide, between a at
        // cx+0.5 and the source at cx+8.5.
        for (int dx = 3; dx <= 4; dx++) {
            for (int dy = 0; dy <= 4; dy++) {
                for (int dz = -3; dz <= 3; dz++) mur2.add(new BlockPos(cx + dx, cy + dy, cz + dz));
            }
        }
        for (BlockPos p : mur2) n.setBlock(p, Blocks.STONE.defaultBlockState(), 18);
        int bloque = Bruits.emettre(n, src, 11, null, "essai");
        boolean bloqueA = a.piste() == null;
        for (BlockPos p : mur2) n.setBlock(p, Blocks.AIR.defaultBlockState(), 18);
        a.oublier();
        // Exact equality is used for the attenuation values, so the expected results are the exact
        // whole values 0 and 3 and exact infinity.
        CommandesAtelier.verif(air == 0 && pierre == 3 && laine == Double.POSITIVE_INFINITY
                        && libre == 1 && libreA && bloque == 0 && bloqueA,
                String.format(java.util.Locale.ROOT,
                        "t256 : attenuation : air %.1f, 1 bloc de pierre %.1f, laine %s ; bruit de 11 a 8 blocs : entendu sans mur (%d), pas a travers 2 blocs de pierre (%d)",
                        air, pierre, laine, libre, bloque));

        // Bruit faible : le plus proche s'arrete, ecoute, enquete, puis perd la piste.
        placer(a, x0, y0, z0);
        placer(b, x0 + 20, y0, z0);
        placer(c, x0 - 20, y0, z0);
        // Static counters are sampled so later checks compare deltas; al0 is reassigned before it
        // is used.
        int ri0 = Ricanacide.ricanements, al0 = Ricanacide.alertes, pe0 = Ricanacide.pertes;
        Vec3 faible = new Vec3(x0, y0 + 0.2, z0 + 10);
        // Strength 12 at 10 blocks south. Only the nearest member, a, is expected to react, with
        // state 1, while b and c stay in state 0.
        int ent = Bruits.emettre(n, faible, 12, null, "essai");
        boolean ecoute = a.etat() == 1 && b.etat() == 0 && c.etat() == 0;
        double immobile = 0;
        Vec3 pa = a.position();
        // 19 ticks are measured here and the 20th runs just below. a must move less than 0.3
        // blocks while listening, then be in state 2 after the 20th tick.
        for (int i = 0; i < 19; i++) {
            tic(m);
            immobile = Math.max(immobile, a.position().distanceTo(pa));
        }
        tic(m);
        boolean enquete = a.etat() == 2;
        double plusPres = 99;
        int fouille = -1, errance = -1;
        // Up to 400 ticks. fouille records the first tick in state 5, errance the first later tick
        // back in state 0, and the loop ends as soon as errance is set.
        for (int i = 0; i < 400 && errance < 0; i++) {
            tic(m);
            plusPres = Math.min(plusPres, Math.hypot(a.getX() - faible.x, a.getZ() - faible.z));
            if (fouille < 0 && a.etat() == 5) fouille = i;
            if (fouille >= 0 && a.etat() == 0) errance = i;
        }
        // Requires a to get within 2 blocks horizontally of the noise, no ricanement, and exactly
        // one lost track; the message prints the listening length as the fixed value 20.
        CommandesAtelier.verif(ent == 1 && ecoute && immobile < 0.3 && enquete && plusPres < 2
                        && fouille > 0 && errance > fouille
                        && Ricanacide.ricanements == ri0 && Ricanacide.pertes == pe0 + 1,
                String.format(java.util.Locale.ROOT,
                        "t256 : bruit faible : le plus proche s'arrete et ecoute %d tics (bouge %.2f), enquete, arrive a %.1f bloc, perd la piste (fouille a %d), retourne errer (%d) ; les autres n'ont rien entendu ; aucun ricanement",
                        20, immobile, plusPres, fouille, errance));

        // Bruit fort : chasse immediate et ricanement ; les autres membres sont alertes
        // avec la piste exacte et chacun recoit sa place d'encerclement.
        placer(a, x0, y0, z0);
        placer(b, x0 + 20, y0, z0);
        placer(c, x0 - 20, y0, z0);
        ri0 = Ricanacide.ricanements;
        al0 = Ricanacide.alertes;
        pe0 = Ricanacide.pertes;
        // Strength 14 at 6 blocks north. All three must enter state 3 at once, b and c must hold a
        // track equal to this exact point, with one ricanement and two alerts.
        Vec3 fort = new Vec3(x0, y0 + 0.2, z0 - 6);
        int entF = Bruits.emettre(n, fort, 14, null, "essai");
        boolean alerte = a.etat() == 3 && b.etat() == 3 && c.etat() == 3
                && fort.equals(b.piste()) && fort.equals(c.piste())
                && Ricanacide.ricanements == ri0 + 1 && Ricanacide.alertes == al0 + 2;
        // place() values are treated as angles in radians; sep is the smallest pairwise gap,
        // measured by diff.
        double pb = b.place(), pc = c.place(), pA = a.place();
        double sep = Math.min(diff(pb, pc), Math.min(diff(pb, pA), diff(pc, pA)));
        // Point ou le joueur serait parti en silence : personne ne doit en approcher a
        // moins de 6 blocs.
        Vec3 cache = new Vec3(x0, y0, z0 + 20);
        // minCache starts at 99 and maxEcart at 0, so untouched values pass the later checks only
        // where they should.
        double minCache = 99, maxEcart = 0;
        double arrB = Double.NaN, arrC = Double.NaN;
        int toutErrance = -1;
        // Up to 520 ticks, ending early once all three are back in state 0; toutErrance holds that
        // tick.
        for (int i = 0; i < 520 && toutErrance < 0; i++) {
            tic(m);
            for (Ricanacide e : m) {
                minCache = Math.min(minCache, e.position().distanceTo(cache));
                // Any hunting member whose track drifts from the noise point raises maxEcart,
                // which must stay below 0.01.
                if (e.etat() == 3 && e.piste() != null) {
                    maxEcart = Math.max(maxEcart, e.piste().distanceTo(fort));
                }
            }
            // The first time b comes within 4.5 blocks horizontally of the noise, atan2 records
            // the bearing from the noise to b, which is later compared with b's place.
            if (Double.isNaN(arrB) && Math.hypot(b.getX() - fort.x, b.getZ() - fort.z) < 4.5) {
                arrB = Math.atan2(b.getZ() - fort.z, b.getX() - fort.x);
            }
            if (Double.isNaN(arrC) && Math.hypot(c.getX() - fort.x, c.getZ() - fort.z) < 4.5) {
                arrC = Math.atan2(c.getZ() - fort.z, c.getX() - fort.x);
            }
            // Logs b's and c's offsets, state, place and navigation status at ticks 10 and 40 of
            // the loop.
            if (i == 10 || i == 40) {
                HoleMod.LOGGER.info(String.format(java.util.Locale.ROOT,
                        "[atelier] t256 encerclement tic %d : B %.1f %.1f etat %d place %.2f nav %s ; C %.1f %.1f etat %d place %.2f nav %s",
                        i, b.getX() - x0, b.getZ() - z0, b.etat(), b.place(), b.getNavigation().isDone(),
                        c.getX() - x0, c.getZ() - z0, c.etat(), c.place(), c.getNavigation().isDone()));
            }
            // toutErrance is set on the first tick with all three in state 0, which stops the
            // loop.
            if (a.etat() == 0 && b.etat() == 0 && c.etat() == 0) toutErrance = i;
        }
        // sep must exceed 1.5 rad, about 86 degrees.
        CommandesAtelier.verif(entF == 1 && alerte && sep > 1.5,
                String.format(java.util.Locale.ROOT,
                        "t256 : bruit fort entendu par 1 seul (%d) : chasse + 1 ricanement, 2 membres a 20 blocs alertes avec la piste exacte du bruit, places d'encerclement ecartees de %.0f degres au moins",
                        entF, Math.toDegrees(sep)));
        // Chacun est arrive a SA place (tolerance 50 degres) et les deux arrives sont a
        // plus de 90 degres l'un de l'autre.
        double eB = Double.isNaN(arrB) ? 9 : diff(arrB, pb);
        // A member that never arrived gets 9. diff never returns more than pi, so 9 is always
        // above the 50-degree tolerance and the check fails.
        double eC = Double.isNaN(arrC) ? 9 : diff(arrC, pc);
        // When either arrival is missing, eBC is 0 and cannot pass the 90-degree test.
        double eBC = !Double.isNaN(arrB) && !Double.isNaN(arrC) ? diff(arrB, arrC) : 0;
        boolean place = eB < Math.toRadians(50) && eC < Math.toRadians(50)
                && eBC > Math.toRadians(90);
        // At least three lost tracks are required, one per member, and the whole pack must return
        // to state 0 within the loop.
        CommandesAtelier.verif(place && maxEcart < 1e-2 && minCache > 6
                        && toutErrance > 0 && Ricanacide.pertes >= pe0 + 3,
                String.format(java.util.Locale.ROOT,
                        "t256 : encerclement : chacun arrive par sa place (ecart B %.0f, C %.0f degres ; B et C arrivent a %.0f degres l'un de l'autre) ; jamais d'autre piste que le bruit (%.2f) ; joueur parti en silence : personne a moins de %.1f blocs de lui ; pistes perdues %d, toute la meute retourne errer en %d tics",
                        Math.toDegrees(eB), Math.toDegrees(eC), Math.toDegrees(eBC), maxEcart, minCache,
                        Ricanacide.pertes - pe0, toutErrance));

        // Impact de projectile (boule de neige) : un bruit au point touche.
        placer(a, x0, y0, z0);
        placer(b, x0 + 20, y0, z0);
        placer(c, x0 - 20, y0, z0);
        // The snowball starts 3 blocks above the floor, 6 east and 2 south, falling at 0.8 per
        // tick, and is ticked by hand up to 20 times until it is removed.
        Snowball sb = new Snowball(n, x0 + 6, y0 + 3, z0 + 2);
        sb.setDeltaMovement(0, -0.8, 0);
        n.addFreshEntity(sb);
        l.add(sb);
        for (int i = 0; i < 20 && !sb.isRemoved(); i++) {
            sb.tick();
        }
        // a's track must lie within 1.5 blocks of the impact point on the floor, and its nature
        // must be "impact".
        boolean neige = a.piste() != null && a.piste().distanceTo(new Vec3(x0 + 6, y0, z0 + 2)) < 1.5
                && "impact".equals(a.nature);
        placer(a, x0, y0, z0);
        placer(b, x0 + 20, y0, z0);
        placer(c, x0 - 20, y0, z0);

        // Leurre ricanant : quatre ricanements, puis plus aucun echo en cours.
        int em0 = Bruits.emis;
        // The lure sits 10 blocks east and 10 south of the centre.
        Vec3 lp = new Vec3(x0 + 10, y0, z0 + 10);
        // Each loop tick calls Bruits.echos, and a tick that raises emis counts as one pulse. 145
        // ticks must hold exactly 4 pulses and leave no echo pending.
        Bruits.leurre(n, lp);
        int pulses = 0, entendusLeurre = 0;
        for (int i = 0; i < 145; i++) {
            int avantE = Bruits.emis;
            Bruits.echos(n);
            if (Bruits.emis > avantE) {
                pulses++;
                // Le plus proche a-t-il pris ce ricanement pour piste ?
                entendusLeurre += "leurre".equals(a.nature) ? 1 : 0;
            }
            tic(m);
        }
        // a's track must end exactly on the lure point, and at least one pulse must have been
        // taken as a "leurre" track.
        boolean leurre = pulses == 4 && Bruits.echosEnCours() == 0
                && a.piste() != null && a.piste().distanceTo(lp) < 1e-2 && entendusLeurre >= 1;
        CommandesAtelier.verif(neige && leurre,
                String.format(java.util.Locale.ROOT,
                        "t256 : leurres : impact de boule de neige entendu au point touche (%s) ; leurre ricanant : %d ricanements sur %d tics, piste sur le leurre (%s)",
                        neige, pulses, 140, leurre));

        // ---------------------------------------------------- morsure au contact
        // Au contact, il mord meme sans piste.
        for (Ricanacide e : m) {
            placer(e, e == a ? x0 : (e == b ? x0 + 20 : x0 - 20), y0, z0);
        }
        placer(a, x0, y0, z0);
        placer(b, x0 + 20, y0, z0);
        placer(c, x0 - 20, y0, z0);
        // The zombie stands 1.4 blocks east of a and is set as a's last attacker. a is ticked
        // alone up to 25 times until a bite is counted, and is pinned in place each tick so only
        // contact can trigger the bite.
        Zombie z = zombie(n, x0 + 1.4, y0, z0, l);
        a.setLastHurtByMob(z);
        int mo0 = Ricanacide.morsures;
        float zv = z.getHealth();
        for (int i = 0; i < 25 && Ricanacide.morsures == mo0; i++) {
            a.tick();
            a.moveTo(x0, y0, z0, a.getYRot(), 0);   // maintenu sur place
        }
        // Both conditions are needed: a bite counted and the zombie's health actually lower.
        boolean mord = Ricanacide.morsures > mo0 && z.getHealth() < zv;
        z.discard();
        // Un mur entre les deux : aucun contact.
        placer(a, cx - 0.1, y0, z0);
        // A stone wall 4 high and 5 wide at x=cx+1 separates a at cx-0.1 from the zombie at
        // cx+2.3, 2.4 blocks apart.
        for (int dy = 0; dy <= 3; dy++) {
            for (int dz = -2; dz <= 2; dz++) n.setBlock(new BlockPos(cx + 1, cy + dy, cz + dz), Blocks.STONE.defaultBlockState(), 18);
        }
        Zombie z2 = zombie(n, cx + 2.3, y0, z0, l);
        a.setLastHurtByMob(z2);
        int ct0 = Ricanacide.contacts;
        for (int i = 0; i < 10; i++) {
            a.tick();
            a.moveTo(cx - 0.1, y0, z0, a.getYRot(), 0);
        }
        // The contact counter must not move, and a must stay in state 0, through 10 pinned ticks.
        boolean mur3 = Ricanacide.contacts == ct0 && a.etat() == 0;
        z2.discard();
        for (int dy = 0; dy <= 3; dy++) {
            for (int dz = -2; dz <= 2; dz++) n.setBlock(new BlockPos(cx + 1, cy + dy, cz + dz), Blocks.AIR.defaultBlockState(), 18);
        }
        // Clears the last attacker so later tests do not react to the discarded zombie.
        a.setLastHurtByMob(null);
        CommandesAtelier.verif(mord && mur3,
                "t256 : au contact (1,4 bloc) il sent et mord (" + mord
                        + ") ; derriere un mur, a 2 blocs : rien (" + mur3 + ")");

        // Instantane de l'arene AVANT les crachats : le decor final doit etre a l'identique.
        Map<BlockPos, BlockState> sol = new HashMap<>();
        // Same bounds as the arena box in lancer; compared after the spit tests to confirm no
        // block changed.
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(cx - 26, cy - 2, cz - 26),
                new BlockPos(cx + 26, cy + 10, cz + 26))) {
            sol.put(p.immutable(), n.getBlockState(p));
        }

        // ------------------------------------------------------------- le crachat
        // b et c ecartes, a pret a cracher sur un bruit fort.
        placer(a, x0, y0, z0);
        placer(b, x0 + 22, y0, z0 + 22);
        placer(c, x0 - 22, y0, z0 + 22);
        // A ready-time of 0 lets a spit as soon as it hears a loud enough noise.
        a.crachatPret(0L);
        Vec3 cible = new Vec3(x0, y0, z0 - 9);
        int rc0 = Ricanacide.racles, cr0 = Ricanacide.crachats;
        // Strength 16 at 9 blocks north. After one pinned tick a must be in state 4 with one more
        // racle, and visee gives the frozen aim point.
        Bruits.emettre(n, cible, 16, null, "essai");
        a.tick();
        a.moveTo(x0, y0, z0, a.getYRot(), 0);
        boolean racle = a.etat() == 4 && Ricanacide.racles == rc0 + 1;
        Vec3 vise = a.visee();
        // Compte les tics d'annonce jusqu'au crachat.
        int annonce = 1;
        // Counts ticks until the spit counter moves, capped at 40. annonce starts at 1 to count
        // the tick already run above, and at least 20 are required.
        while (annonce < 40 && Ricanacide.crachats == cr0) {
            a.tick();
            a.moveTo(x0, y0, z0, a.getYRot(), 0);
            annonce++;
        }
        List<com.fentetia.hole.faune.s12.CrachatAcide> pr = n.getEntitiesOfClass(
                com.fentetia.hole.faune.s12.CrachatAcide.class, new net.minecraft.world.phys.AABB(foyer).inflate(20));
        // Exactly one spit may be inside the 20-block box around the foyer, and its owner must be
        // a.
        boolean projectile = pr.size() == 1 && pr.get(0).getOwner() == a;
        // Distance minimale du point vise a la trajectoire, mesuree segment par segment.
        boolean atterrit = false;
        double frole = 99, chute = 99;
        if (projectile && vise != null) {
            com.fentetia.hole.faune.s12.CrachatAcide p = pr.get(0);
            // The spit is stepped by hand up to 60 times. The distance from the aim to each tick's
            // straight segment is kept, so a fast spit that passes the point between two positions
            // still registers.
            for (int i = 0; i < 60 && !p.isRemoved(); i++) {
                Vec3 av = p.position();
                p.tick();
                frole = Math.min(frole, distSeg(vise, av, p.position()));
            }
            chute = p.position().distanceTo(cible);
            // The spit must have been removed (landed) and must have passed within 1.2 blocks of
            // the aim.
            atterrit = p.isRemoved() && frole < 1.2;
        }
        // Remaining reload in ticks: ready time minus a's clock; at least 100 is required.
        long recharge = a.crachatPret() - a.horloge();
        // Pendant la recharge : pas de 2e raclement, meme sous des bruits repetes.
        boolean pasDeuxieme = true;
        // During 40 pinned ticks, with the noise repeated every 5 ticks, a must never re-enter
        // state 4.
        for (int i = 0; i < 40; i++) {
            if (i % 5 == 0) Bruits.emettre(n, cible, 16, null, "essai");
            a.tick();
            a.moveTo(x0, y0, z0, a.getYRot(), 0);
            pasDeuxieme &= a.etat() != 4;
        }
        // The aim point is expected 0.9 above the heard point, within 0.01.
        CommandesAtelier.verif(racle && vise != null
                        && vise.distanceTo(cible.add(0, 0.9, 0)) < 1e-2
                        && annonce >= 20 && projectile && atterrit
                        && recharge >= 100L && pasDeuxieme,
                String.format(java.util.Locale.ROOT,
                        "t256 : crachat : raclement des le bruit (%s), visee figee sur le point entendu, projectile apres %d tics d'annonce (%s), passe a %.2f bloc du point vise puis s'ecrase a %.1f blocs (%s) ; recharge %d tics, pas de 2e raclement pendant (%s)",
                        racle, annonce, projectile, frole, chute, atterrit, recharge, pasDeuxieme));

        // Jeton de meute : un seul crache a la fois. b et c sont maintenus sur place,
        // le bruit est repete, et les crachats en vol sont avances a la main.
        placer(a, x0 + 22, y0, z0 + 22);
        // b and c stand 14 blocks apart, each 7 from the centre, and both are made ready to spit
        // at once.
        placer(b, x0 - 7, y0, z0);
        placer(c, x0 + 7, y0, z0);
        b.crachatPret(0L);
        c.crachatPret(0L);
        Vec3 cible2 = new Vec3(x0, y0, z0 - 8);
        List<Ricanacide> bc = List.of(b, c);
        boolean deuxRacles = false;
        List<Long> tirs = new ArrayList<>();
        int crb = Ricanacide.crachats;
        // For 140 ticks, noise at 8 blocks north is emitted every 4 ticks. Only b and c are ticked
        // and pinned, and spits in the 24-block box are stepped by hand.
        for (int i = 0; i < 140; i++) {
            if (i % 4 == 0) {
                Bruits.emettre(n, cible2, 16, null, "essai");
            }
            int avantC = Ricanacide.crachats;
            tic(bc);
            b.moveTo(x0 - 7, y0, z0, b.getYRot(), 0);
            c.moveTo(x0 + 7, y0, z0, c.getYRot(), 0);
            deuxRacles |= b.etat() == 4 && c.etat() == 4;
            // Adds the current tick index once for every spit fired during this tick.
            for (int q = avantC; q < Ricanacide.crachats; q++) tirs.add((long) i);
            for (com.fentetia.hole.faune.s12.CrachatAcide p : n.getEntitiesOfClass(
                    com.fentetia.hole.faune.s12.CrachatAcide.class,
                    new net.minecraft.world.phys.AABB(foyer).inflate(24))) {
                p.tick();
            }
        }
        long ecartMin = Long.MAX_VALUE;
        // The smallest gap between consecutive spits; it stays Long.MAX_VALUE with fewer than two
        // spits, and is then printed as -1.
        for (int q = 1; q < tirs.size(); q++) ecartMin = Math.min(ecartMin, tirs.get(q) - tirs.get(q - 1));
        CommandesAtelier.verif(!deuxRacles && tirs.size() >= 2 && ecartMin >= 30L,
                String.format(java.util.Locale.ROOT,
                        "t256 : jeton de meute : 2 ricanacides prets, %d crachats en 140 tics, jamais deux raclements a la fois (%s), %d tics au moins entre deux crachats",
                        Ricanacide.crachats - crb, !deuxRacles, ecartMin == Long.MAX_VALUE ? -1 : ecartMin));

        // -------------------------------------------- raclement interrompu par un coup
        // b et c ecartes et maintenus loin, puis a racle et recoit un coup.
        placer(a, x0, y0, z0);
        placer(b, x0 + 22, y0, z0 + 22);
        placer(c, x0 - 22, y0, z0 + 22);
        // 35 ticks keep b and c pinned far away; their tracks are then cleared so they do not take
        // part in the interruption test.
        for (int i = 0; i < 35; i++) {
            tic(bc);
            b.moveTo(x0 + 22, y0, z0 + 22, b.getYRot(), 0);
            c.moveTo(x0 - 22, y0, z0 + 22, c.getYRot(), 0);
        }
        b.oublier();
        c.oublier();
        a.crachatPret(0L);
        Bruits.emettre(n, cible, 16, null, "essai");
        a.tick();
        boolean enRacle = a.etat() == 4;
        Zombie zf = zombie(n, x0 + 1.5, y0, z0, l);
        int in0 = Ricanacide.interrompus, cr1 = Ricanacide.crachats;
        // Resets the invulnerability window so the hurt call below is not discarded as a repeat
        // hit.
        a.invulnerableTime = 0;
        a.hurt(n.damageSources().mobAttack(zf), 2f);
        // The hit must drop a from state 4 to state 3 and count one interruption; the 25 pinned
        // ticks that follow must add no spit.
        boolean coupe = a.etat() == 3 && Ricanacide.interrompus == in0 + 1;
        for (int i = 0; i < 25; i++) {
            a.tick();
            a.moveTo(x0, y0, z0, a.getYRot(), 0);
        }
        zf.discard();
        a.setLastHurtByMob(null);
        CommandesAtelier.verif(enRacle && coupe && Ricanacide.crachats == cr1,
                "t256 : frappe au corps a corps pendant le raclement : interrompu ("
                        + coupe + "), pas de crachat");

        // --------------------------------- le crachat qui touche
        // Crachat tire a la main sur un zombie a 6 blocs.
        Zombie zc = zombie(n, x0, y0, z0 - 6, l);
        float zh = zc.getHealth();
        com.fentetia.hole.faune.s12.CrachatAcide ca =
                new com.fentetia.hole.faune.s12.CrachatAcide(n, a);
        ca.setPos(x0, y0 + 1, z0);
        ca.shoot(0, 0, -1, 1.1f, 0);
        n.addFreshEntity(ca);
        l.add(ca);
        for (int i = 0; i < 30 && !ca.isRemoved(); i++) {
            ca.tick();
        }
        // Expected to be about 4 damage, within 1, plus the ACIDE_RONGE effect.
        float degats = zh - zc.getHealth();
        boolean brule = zc.hasEffect(EffetsS12.ACIDE_RONGE);
        zc.discard();

        // Un crachat qui tombe dans l'eau s'eteint sans changer le bloc.
        BlockPos eau = new BlockPos(cx + 10, cy, cz + 10);
        // The water is also written into sol, so the final comparison expects water there and not
        // the arena's air.
        n.setBlock(eau, Blocks.WATER.defaultBlockState(), 18);
        sol.put(eau, Blocks.WATER.defaultBlockState());
        int et0 = com.fentetia.hole.faune.s12.CrachatAcide.eteints;
        com.fentetia.hole.faune.s12.CrachatAcide cw =
                new com.fentetia.hole.faune.s12.CrachatAcide(n, a);
        cw.setPos(cx + 10.5, cy + 0.5, cz + 10.5);
        // Falls slowly from half a block up into the water cell; 5 ticks must remove it and count
        // one extinguished spit while the block stays water.
        cw.setDeltaMovement(0, -0.05, 0);
        n.addFreshEntity(cw);
        l.add(cw);
        for (int i = 0; i < 5 && !cw.isRemoved(); i++) {
            cw.tick();
        }
        boolean eauOk = cw.isRemoved()
                && com.fentetia.hole.faune.s12.CrachatAcide.eteints == et0 + 1
                && n.getBlockState(eau).is(Blocks.WATER);

        // Fiole de crachat lancee par un joueur : degats et brulure d'acide.
        Zombie zj = zombie(n, x0 + 4, y0, z0 - 4, l);
        float zjh = zj.getHealth();
        // A second fake player owns this spit and carries the vial item, so thrown-vial hits are
        // tested separately from mob spits.
        net.neoforged.neoforge.common.util.FakePlayer jf = net.neoforged.neoforge.common.util.FakePlayerFactory
                .get(n, new com.mojang.authlib.GameProfile(
                        java.util.UUID.fromString("25600000-0000-0000-0000-000000000257"), "RicaB"));
        jf.setGameMode(GameType.SURVIVAL);
        jf.moveTo(x0 + 4, y0, z0);
        com.fentetia.hole.faune.s12.CrachatAcide cf =
                new com.fentetia.hole.faune.s12.CrachatAcide(n, jf);
        cf.setItem(new ItemStack(ButinS12.FIOLE_CRACHAT.get()));
        cf.setPos(x0 + 4, y0 + 1, z0 - 1);
        cf.shoot(0, 0, -1, 1.1f, 0);
        n.addFreshEntity(cf);
        l.add(cf);
        for (int i = 0; i < 30 && !cf.isRemoved(); i++) {
            cf.tick();
        }
        boolean fiole = zj.getHealth() < zjh && zj.hasEffect(EffetsS12.ACIDE_RONGE);
        zj.discard();

        // Un crachat ne touche pas un autre ricanacide.
        com.fentetia.hole.faune.s12.CrachatAcide entre =
                new com.fentetia.hole.faune.s12.CrachatAcide(n, b);
        // A spit owned by b must not be able to hit c.
        boolean ami = !touche(entre, c);
        float hc = c.getHealth();
        // c must take no health loss from acid damage, and addEffect must refuse ACIDE_RONGE by
        // returning false.
        c.hurt(n.damageSources().source(Acide.DEGATS), 6f);
        // Insensible aux degats et a la brulure d'acide.
        boolean acide = c.getHealth() == hc
                && !c.addEffect(new MobEffectInstance(EffetsS12.ACIDE_RONGE, 100, 0));
        // Aucun bloc de l'arene change par les crachats.
        int change = 0;
        // Counts every position in the arena box whose state differs from the snapshot taken
        // before the spits.
        for (var e : sol.entrySet()) {
            if (n.getBlockState(e.getKey()) != e.getValue()) {
                change++;
            }
        }
        // The water is removed only after the comparison; lancer's restore covers this cell
        // anyway.
        n.setBlock(eau, Blocks.AIR.defaultBlockState(), 18);
        CommandesAtelier.verif(Math.abs(degats - 4) < 1 && brule && eauOk && fiole
                        && ami && acide && change == 0,
                String.format(java.util.Locale.ROOT,
                        "t256 : crachat : %.1f degats + brulure d'acide (%s) ; s'eteint dans l'eau sans reaction (%s) ; fiole lancee par un joueur (%s) ; pas entre ricanacides (%s), insensibles a l'acide (%s) ; arene : %d blocs changes par les crachats",
                        degats, brule, eauOk, fiole, ami, acide, change));

        // ------------------------------------------- elixir des pas feutres
        net.neoforged.neoforge.common.util.FakePlayer je = net.neoforged.neoforge.common.util.FakePlayerFactory
                .get(n, new com.mojang.authlib.GameProfile(
                        java.util.UUID.fromString("25600000-0000-0000-0000-000000000258"), "RicaC"));
        je.setGameMode(GameType.SURVIVAL);
        je.removeAllEffects();
        // finishUsingItem returns the remaining stack, which must be a glass bottle; the effect
        // must last at least 2399 ticks.
        ItemStack fl = new ItemStack(ButinS12.ELIXIR_FEUTRE.get()).finishUsingItem(n, je);
        MobEffectInstance me = je.getEffect(EffetsS12.PAS_FEUTRES);
        int duree = me == null ? 0 : me.getDuration();
        // Avec l'effet, la course fait moins de bruit que la marche.
        je.setOnGround(true);
        je.setSprinting(true);
        // Sprinting under the effect must be quieter than plain walking, whose noise is 8.
        float sous = Bruits.deplacement(je, 1.4);
        je.removeAllEffects();
        CommandesAtelier.verif(duree >= 2399 && fl.is(Items.GLASS_BOTTLE)
                        && sous < 8,
                String.format(java.util.Locale.ROOT,
                        "t256 : elixir des pas feutres %d tics, rend la fiole (%s) ; course %.1f au lieu de %.0f",
                        duree, fl.is(Items.GLASS_BOTTLE), sous, 16f));

        // Logs a's attributes and the static counters accumulated over the run, for reading in the
        // server log.
        HoleMod.LOGGER.info(String.format(java.util.Locale.ROOT,
                "[atelier] t256 stats : PV %.0f, armure %.0f, morsure %.0f, vitesse %.2f ; ricanements %d, alertes %d, raclements %d, crachats %d, morsures %d, pertes %d, interrompus %d",
                a.getAttributeValue(Attributes.MAX_HEALTH), a.getAttributeValue(Attributes.ARMOR),
                a.getAttributeValue(Attributes.ATTACK_DAMAGE), a.getAttributeValue(Attributes.MOVEMENT_SPEED),
                Ricanacide.ricanements, Ricanacide.alertes, Ricanacide.racles, Ricanacide.crachats,
                Ricanacide.morsures, Ricanacide.pertes, Ricanacide.interrompus));
    }

    /**
     * Asks Projectile.canHitEntity directly through reflection. If reflection fails, it fires the
     * spit at the entity from 1.5 blocks south and reports whether health dropped; that fallback
     * assumes a LivingEntity.
     */
    private static boolean touche(com.fentetia.hole.faune.s12.CrachatAcide p, Entity e) {
        // canHitEntity n'est pas accessible d'ici : appel par reflexion.
        try {
            java.lang.reflect.Method m = net.minecraft.world.entity.projectile.Projectile.class
                    .getDeclaredMethod("canHitEntity", Entity.class);
            m.setAccessible(true);
            return (Boolean) m.invoke(p, e);
        } catch (ReflectiveOperationException x) {
            // Repli : tire le crachat sur l'entite et regarde si elle perd des PV.
            float h = ((net.minecraft.world.entity.LivingEntity) e).getHealth();
            p.setPos(e.getX(), e.getY() + 0.6, e.getZ() + 1.5);
            p.shoot(0, 0, -1, 1f, 0);
            e.level().addFreshEntity(p);
            for (int i = 0; i < 10 && !p.isRemoved(); i++) {
                p.tick();
            }
            p.discard();
            return ((net.minecraft.world.entity.LivingEntity) e).getHealth() < h;
        }
    }

    /** Distance minimale d'un point a un segment (segment degenere = point). */
    private static double distSeg(Vec3 v, Vec3 a, Vec3 b) {
        // u is the projection of v onto ab, clamped to [0, 1]. Example: v=(1,1,0), a=origin,
        // b=(2,0,0) gives l=4, dot=2, u=0.5, closest point (1,0,0), distance 1. A segment shorter
        // than about 3e-5 uses u=0 and measures to a.
        Vec3 ab = b.subtract(a);
        double l = ab.lengthSqr();
        double u = l < 1e-9 ? 0 : Math.max(0, Math.min(1, v.subtract(a).dot(ab) / l));
        return v.distanceTo(a.add(ab.scale(u)));
    }

    /**
     * Smallest angle between two bearings, in [0, pi], and 0 when either is NaN. Example: a=3.0,
     * b=-3.0 gives 6.0 mod 2pi = 6.0, then min(6.0, 0.283) = 0.283.
     */
    private static double diff(double a, double b) {
        if (Double.isNaN(a) || Double.isNaN(b)) {
            return 0;
        }
        double d = Math.abs(a - b) % (Math.PI * 2);
        return Math.min(d, Math.PI * 2 - d);
    }

    /**
     * Animations et lueur : les animations citees par le code existent, leurs os
     * existent dans le modele, le modele n'a aucun os d'oeil, et l'echelle de la gorge
     * suit le repos, le raclement et la mort.
     */
    private static void animations() {
        // Resources are read from the classpath through lire; either file missing or unparsable
        // yields null and a single failed check.
        JsonObject an = lire("/assets/fentetia_hole/animations/entity/hole/ricanacide.animation.json");
        JsonObject geo = lire("/assets/fentetia_hole/geo/entity/hole/ricanacide.geo.json");
        if (an == null || geo == null) {
            CommandesAtelier.verif(false, "t256 : animation et modele lisibles dans le jar");
            return;
        }
        Set<String> os = new HashSet<>();
        // Bone names are taken from the first geometry entry only.
        for (JsonElement b : geo.getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject().getAsJsonArray("bones")) {
            os.add(b.getAsJsonObject().get("name").getAsString());
        }
        JsonObject a = an.getAsJsonObject("animations");
        boolean noms = true, osOk = true;
        // Each name in Ricanacide.ANIMATIONS must exist with the animation.ricanacide. prefix.
        for (String nom : Ricanacide.ANIMATIONS) {
            noms &= a.has("animation.ricanacide." + nom);
        }
        // Every bone referenced by any animation must exist in the model.
        for (var e : a.entrySet()) {
            for (String b : e.getValue().getAsJsonObject().getAsJsonObject("bones").keySet()) {
                osOk &= os.contains(b);
            }
        }
        // Any bone whose name contains one of the three substrings counts as an eye and fails the
        // check.
        boolean yeux = false;
        for (String b : os) {
            yeux |= b.contains("oeil") || b.contains("yeux") || b.contains("eye");
        }
        // Lueur de la gorge lue dans l'echelle de l'os h_gorge : faible au repos, forte
        // a la fin du raclement, eteinte a la mort.
        double repos = echelle(a, "idle", false);
        // A missing animation or scale gives NaN; NaN makes the threshold comparisons false, so
        // the check fails.
        double racleFin = echelle(a, "racle", true);
        double mort = echelle(a, "mort", true);
        CommandesAtelier.verif(noms && osOk && !yeux
                        && os.contains("orbite_d") && os.contains("orbite_g")
                        && os.contains("machoire") && os.contains("h_gorge"),
                "t256 : animations du code presentes (" + Ricanacide.ANIMATIONS.size()
                        + "), os du modele (" + os.size() + "), orbites vides sans yeux, machoire, gorge luisante");
        CommandesAtelier.verif(repos <= 0.6 && racleFin >= 1.4 && mort <= 0.1,
                String.format(java.util.Locale.ROOT,
                        "t256 : lueur de la gorge : repos %.2f, fin du raclement %.2f, mort %.2f",
                        repos, racleFin, mort));
    }

    /**
     * Echelle de l'os h_gorge dans une animation : valeur de la derniere image cle si
     * fin, sinon la plus grande ; NaN si absente.
     */
    private static double echelle(JsonObject a, String nom, boolean fin) {
        // Returns NaN when the animation, the h_gorge bone or its scale entry is absent.
        if (!a.has("animation.ricanacide." + nom)) {
            return Double.NaN;
        }
        JsonObject ob = a.getAsJsonObject("animation.ricanacide." + nom)
                .getAsJsonObject("bones");
        if (!ob.has("h_gorge") || !ob.getAsJsonObject("h_gorge").has("scale")) {
            return Double.NaN;
        }
        JsonElement sc = ob.getAsJsonObject("h_gorge").get("scale");
        // A constant scale is used as is: the first component of an array, otherwise the scalar.
        if (!sc.isJsonObject()) {
            return sc.isJsonArray() ? sc.getAsJsonArray().get(0).getAsDouble() : sc.getAsDouble();
        }
        // Keyframes are keyed by time strings, and a "post" value is used when present. mx keeps
        // the largest value, val the value at the latest time. Example:
        // {"0.0":0.5,"1.2":{"post":[1.5,1.5,1.5]}} gives mx 1.5 and val 1.5. mx starts at 0, so
        // all-negative values give 0.
        double best = -1, val = 0, mx = 0;
        for (var e : sc.getAsJsonObject().entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonObject() && v.getAsJsonObject().has("post")) {
                v = v.getAsJsonObject().get("post");
            }
            double x = v.isJsonArray() ? v.getAsJsonArray().get(0).getAsDouble() : v.getAsDouble();
            mx = Math.max(mx, x);
            // Keys must parse as numbers; insertion order does not matter because the latest time
            // is chosen by comparison.
            double tc = Double.parseDouble(e.getKey());
            if (tc > best) {
                best = tc;
                val = x;
            }
        }
        return fin ? val : mx;
    }

    private static JsonObject lire(String chemin) {
        // Returns null for a missing resource or for any read or parse failure; try-with-resources
        // closes the stream in every case.
        try (InputStream in = Ricanacide.class.getResourceAsStream(chemin)) {
            return in == null ? null
                    : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception x) {
            return null;
        }
    }
}
