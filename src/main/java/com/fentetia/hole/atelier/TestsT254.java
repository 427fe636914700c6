/*
 * Runs a set of in-game checks for the nenupizard and the acid water lily in the S12 dimension
 * against a live server. It first checks the entity type and the biome spawn lists. It then places
 * nenupizards on real vats and floor pools of the world seed, checks how they sit and how far
 * apart they are, and removes them. Next it builds a test pool above the vat origin, runs the
 * behaviour checks inside a try/finally that restores every saved block, and then checks loot
 * tables, recipes and items. It ends by parsing the animation and model JSON from the jar. Each
 * check reports its result through CommandesAtelier.verif.
 */
package com.fentetia.hole.atelier;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.faune.s12.BassinsS12;
import com.fentetia.hole.faune.s12.ButinS12;
import com.fentetia.hole.faune.s12.EffetsS12;
import com.fentetia.hole.faune.s12.FauneS12;
import com.fentetia.hole.faune.s12.Nenupizard;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate12.Acide;
import com.fentetia.hole.strate12.Cuves;
import com.fentetia.hole.strate12.TerrainStrate12;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/** Tests t254 : le nenupizard et le nenuphar des Cuves. */
final class TestsT254 {

    private TestsT254() {
    }

    /**
     * Entry point. The steps run in a fixed order: world placement first, then the test pool at
     * height 318, then registries, then animations. If the S12 level or its terrain is
     * unavailable, one failing check is reported and nothing else runs.
     */
    static void lancer(MinecraftServer s) {
        ServerLevel n = Strates.strate12(s);
        TerrainStrate12 t = TerrainStrate12.actuel();
        if (n == null || t == null) {
            CommandesAtelier.verif(false, "t254 : niveau S12 disponible");
            return;
        }
        EntityType<Nenupizard> ty = FauneS12.NENUPIZARD.get();
        // The type must be a monster whose hitbox is at most 1.0 wide and 0.6 high.
        CommandesAtelier.verif(ty.getCategory() == MobCategory.MONSTER
                && ty.getWidth() <= 1.0f && ty.getHeight() <= 0.6f,
                "t254 : nenupizard monstre, petit et plat (" + ty.getWidth() + "x" + ty.getHeight() + ")");

        // aucun biome possible de la dimension ne tire le nenupizard, dans aucune catégorie
        boolean generes = false;
        // Every possible biome of the generator is scanned for every mob category, and the flag is
        // OR-ed, so a single spawner entry for the type anywhere fails the check.
        for (net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> b
                : n.getChunkSource().getGenerator().getBiomeSource().possibleBiomes()) {
            for (net.minecraft.world.entity.MobCategory c : net.minecraft.world.entity.MobCategory.values()) {
                for (net.minecraft.world.level.biome.MobSpawnSettings.SpawnerData d
                        : b.value().getMobSettings().getMobs(c).unwrap()) {
                    generes |= d.type == ty;
                }
            }
        }
        CommandesAtelier.verif(!generes, "t254 : aucun tirage de biome (seulement BassinsS12 sur un vrai bassin)");

        Cuves k = t.cuves;
        // Mixing the world seed with a fixed constant gives a generator that repeats for the same
        // world, so placements can be reproduced.
        net.minecraft.util.RandomSource r = net.minecraft.util.RandomSource.create(
                s.getWorldData().worldGenOptions().seed() ^ 0x254L);

        // placement réel sur les cuves géantes de la graine
        java.util.List<Nenupizard> tous = new java.util.ArrayList<>();
        java.util.Map<Nenupizard, BlockPos> surf = new java.util.HashMap<>();
        java.util.List<Cuves.Cuve> geantes = new java.util.ArrayList<>();
        for (Cuves.Cuve q : k.cuves) {
            // Only genre 0 vats whose r minus w exceeds 9 count as giant.
            if (q.genre() == 0 && q.r() - q.w() > 9.0) {
                geantes.add(q);
            }
        }
        int enCuve = 0;
        int essaisCuve = 0;
        int refusCuve = 0;
        // Stops after 40 tries, after 6 placements, or when every giant vat has been used.
        while (!geantes.isEmpty() && essaisCuve < 40 && enCuve < 6) {
            essaisCuve++;
            // Removing the vat from the list means each giant vat is tried at most once.
            Cuves.Cuve q = geantes.remove(r.nextInt(geantes.size()));
            double a = r.nextDouble() * Math.PI * 2.0;
            // Radius is a random fraction of 0.7 times (r - w - 5). For r - w = 15 this gives at
            // most 7 blocks from the centre, which keeps the point well inside the acid. The
            // factor stays positive because r - w exceeds 9.
            double d = r.nextDouble() * (q.r() - q.w() - 5.0) * 0.7;
            int x = (int) Math.floor(q.x() + Math.cos(a) * d);
            int z = (int) Math.floor(q.z() + Math.sin(a) * d);
            // Loads the chunk so the surface scan reads generated blocks instead of an empty
            // chunk.
            n.getChunk(x >> 4, z >> 4);
            // Scans the column from 3 above the vat's y down to its floor. A null result means no
            // usable surface and counts as a refusal.
            BlockPos p = BassinsS12.surface(n, x, z, q.y() + 3, q.fond());
            Nenupizard e = p == null ? null : BassinsS12.placer(n, p, r);
            if (e == null) {
                refusCuve++;
                continue;
            }
            enCuve++;
            tous.add(e);
            surf.put(e, p);
        }
        // les mares du fond, autour de l'origine des cuves
        int enFond = 0;
        int essaisFond = 0;
        int refusFond = 0;
        // Floor pools are sampled on a ring 40 to 300 blocks from the vat origin, with at most 160
        // tries and 4 placements.
        while (essaisFond < 160 && enFond < 4) {
            essaisFond++;
            double a = r.nextDouble() * Math.PI * 2.0;
            double d = 40.0 + r.nextDouble() * 260.0;
            int x = (int) (k.ox + Math.cos(a) * d);
            int z = (int) (k.oz + Math.sin(a) * d);
            Cuves.Col c = k.col(x, z);
            // Skips the column, without counting a refusal, when its r lies within 14 of its rb.
            if (c.r > c.rb - 14.0) {
                continue;
            }
            n.getChunk(x >> 4, z >> 4);
            // Scans from y 16 down to -63 for a surface.
            BlockPos p = BassinsS12.surface(n, x, z, 16, -63);
            Nenupizard e = p == null ? null : BassinsS12.placer(n, p, r);
            if (e == null) {
                refusFond++;
                continue;
            }
            enFond++;
            tous.add(e);
            surf.put(e, p);
        }
        boolean poseOk = true;
        double espaceMin = Double.MAX_VALUE;
        StringBuilder ys = new StringBuilder();
        for (int i = 0; i < tous.size(); i++) {
            Nenupizard e = tous.get(i);
            BlockPos p = surf.get(e);
            double sy = Nenupizard.surface(n, p);
            // à fleur d'acide, sur un vrai bassin, à l'affût
            poseOk &= Nenupizard.bassin(n, p)
                    && Math.abs(e.getY() - (sy - 0.32)) < 0.01
                    && e.etat() == 0 && e.deguise() && e.poste() != null
                    && e.dansAcide();
            ys.append(i == 0 ? "" : ",").append(p.getY());
            // Pairwise distances against all earlier entities. With at most 10 entities that is 45
            // pairs.
            for (int j = 0; j < i; j++) {
                espaceMin = Math.min(espaceMin, e.distanceTo(tous.get(j)));
            }
        }
        HoleMod.LOGGER.info(String.format(java.util.Locale.ROOT,
                "[atelier] t254 bassins : %d en cuve geante (%d essais, %d refus), %d en mare du fond"
                        + " (%d essais, %d refus), y %s, espacement min %.0f",
                enCuve, essaisCuve, refusCuve, enFond, essaisFond, refusFond, ys,
                espaceMin == Double.MAX_VALUE ? -1.0 : espaceMin));
        // The run needs at least 4 placements, at least 2 of them in giant vats.
        CommandesAtelier.verif(tous.size() >= 4 && enCuve >= 2,
                "t254 : nenupizards installes sur les bassins de la graine ("
                        + enCuve + " en cuve geante, " + enFond + " en mare du fond)");
        CommandesAtelier.verif(poseOk, "t254 : tous deployes a fleur d'acide (surface - 0.32),"
                + " sur un vrai bassin, a l'affut");
        // 19.5 is used so that a distance printed as 20 with %.0f still passes. A single entity
        // skips the check.
        CommandesAtelier.verif(tous.size() < 2 || espaceMin >= 19.5,
                "t254 : espaces d'au moins 20 blocs (min "
                        + String.format(java.util.Locale.ROOT, "%.0f", espaceMin) + ")");
        if (!tous.isEmpty()) {
            // Placing again on the first entity's own spot must be refused. This runs before the
            // discard, while that entity still occupies the spot.
            CommandesAtelier.verif(BassinsS12.placer(n, surf.get(tous.get(0)), r) == null,
                    "t254 : pas un second nenupizard sur la meme place");
        }
        for (Nenupizard e : tous) {
            e.discard();
        }

        // Test pool centre, at y 318 above the vat origin.
        int cx = (int) Math.floor(k.ox);
        int cz = (int) Math.floor(k.oz);
        int cy = 318;

        // un bassin d'essai au-dessus de l'origine, l'état d'avant gardé pour la remise
        java.util.Map<BlockPos, BlockState> avant = new java.util.HashMap<>();
        // Saves and overwrites a 33 x 33 x 10 box, 10890 positions, relative to (cx, 318, cz).
        // With m as the Chebyshev distance from the centre, dy -3 holds a stone floor out to m 14.
        // Ring m 14 holds stone walls at dy -2 and -1. Inside m 13 those two layers are acid, a 27
        // x 27 pool two blocks deep. Every other position is air.
        for (int dx = -16; dx <= 16; dx++) {
            for (int dz = -16; dz <= 16; dz++) {
                for (int dy = -4; dy <= 5; dy++) {
                    BlockPos p = new BlockPos(cx + dx, cy + dy, cz + dz);
                    avant.put(p, n.getBlockState(p));
                    BlockState b = net.minecraft.world.level.block.Blocks.AIR.defaultBlockState();
                    int m = Math.max(Math.abs(dx), Math.abs(dz));
                    if (m <= 14 && (dy == -3 || (m == 14 && (dy == -2 || dy == -1)))) {
                        // le sol, et la paroi autour de l'acide
                        b = net.minecraft.world.level.block.Blocks.STONE.defaultBlockState();
                    } else if (m <= 13 && (dy == -2 || dy == -1)) {
                        b = Acide.BLOC.get().defaultBlockState();
                    }
                    // Flag 18 combines 2, which sends the change to clients, and 16, which skips
                    // neighbour shape updates.
                    n.setBlock(p, b, 18);
                }
            }
        }
        java.util.List<Entity> aJeter = new java.util.ArrayList<>();
        // The finally block discards the spawned entities and writes back every saved state, so
        // the pool is removed even if a check inside throws.
        try {
        essaiBassin(s, n, cx, cy, cz, r, aJeter);
        } finally {
            for (Entity e : aJeter) {
                e.discard();
            }
            for (var ent : avant.entrySet()) {
                n.setBlock(ent.getKey(), ent.getValue(), 18);
            }
        }

        // Le butin et les recettes.
        CommandesAtelier.verif(s.reloadableRegistries().getLootTable(ty.getDefaultLootTable())
                        != net.minecraft.world.level.storage.loot.LootTable.EMPTY
                        && s.reloadableRegistries().getLootTable(
                                net.minecraft.resources.ResourceKey.create(
                                        net.minecraft.core.registries.Registries.LOOT_TABLE,
                                        ResourceLocation.fromNamespaceAndPath("fentetia_hole",
                                                "blocks/hole_nenuphar_acide")))
                        != net.minecraft.world.level.storage.loot.LootTable.EMPTY,
                "t254 : tables de butin du nenupizard et du nenuphar");
        boolean recettes = true;
        // All six recipes must exist under the hole/ path of the mod namespace.
        for (String id : new String[] {"hole_cuisse_nenupizard_cuite",
                "hole_cuisse_nenupizard_cuite_feu", "hole_cuisse_nenupizard_cuite_fumoir",
                "hole_nenuphar_acide", "hole_elixir_mimetisme", "implant_nenupizard"}) {
            recettes &= s.getRecipeManager()
                    .byKey(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole/" + id))
                    .isPresent();
        }
        // la recette du nenuphar en donne 2
        int deux = s.getRecipeManager()
                .byKey(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole/hole_nenuphar_acide"))
                .map(h -> h.value().getResultItem(n.registryAccess()).getCount()).orElse(0);
        CommandesAtelier.verif(recettes && deux == 2,
                "t254 : 6 recettes (cuisses, nenuphar x" + deux + ", elixir, implant)");

        boolean armure = false;
        // Scans every registered item. Any armor item whose path contains nenupizard fails the
        // check.
        for (net.minecraft.world.item.Item it
                : net.minecraft.core.registries.BuiltInRegistries.ITEM) {
            armure |= it instanceof net.minecraft.world.item.ArmorItem
                    && net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(it)
                            .getPath().contains("nenupizard");
        }
        CommandesAtelier.verif(!armure && FauneS12.OEUF_NENUPIZARD.get() != null
                && FauneS12.NENU_FRISSON.get() != null,
                "t254 : pas de nouvelle armure, oeuf et sons enregistres");

        animations();
    }

    /** Un nenupizard de test, apparu naturellement et noté pour la remise. */
    private static Nenupizard nouveau(ServerLevel n, double x, double y, double z, java.util.List<Entity> l) {
        // Spawned as a natural spawn, so the entity is set up as a natural spawn would be. It is
        // added to the list so the caller's finally discards it.
        Nenupizard e = FauneS12.NENUPIZARD.get().create(n);
        e.moveTo(x, y, z, 0, 0);
        e.finalizeSpawn(n, n.getCurrentDifficultyAt(e.blockPosition()),
                net.minecraft.world.entity.MobSpawnType.NATURAL, null);
        n.addFreshEntity(e);
        l.add(e);
        return e;
    }

    /**
     * Runs against the test pool built by lancer, so cy - 1 is the top acid layer and cy - 2 the
     * lower one. The behaviour checks depend on the order of its steps, because the player and the
     * entities are moved and reused from one check to the next.
     */
    private static void essaiBassin(MinecraftServer s, ServerLevel n, int cx, int cy, int cz,
            net.minecraft.util.RandomSource r, java.util.List<Entity> aJeter) {
        // le bassin : reconnu au centre, refusé au bord, et refusé sur un seul bloc de fond
        BlockPos c = new BlockPos(cx, cy - 1, cz);
        boolean centre = Nenupizard.bassin(n, c);
        // x + 13 is the edge acid cell next to the wall, and it must not count as a pool.
        boolean bord = !Nenupizard.bassin(n, c.offset(13, 0, 0));
        // Turning the lower acid layer under the centre into stone leaves one acid block of depth,
        // which must be refused. The acid is put back right after.
        n.setBlock(c.below(), net.minecraft.world.level.block.Blocks.STONE.defaultBlockState(), 18);
        boolean mince = !Nenupizard.bassin(n, c);
        n.setBlock(c.below(), Acide.BLOC.get()
                .defaultBlockState(), 18);
        // la colonne de surface : trouvée au centre, ignorée sur la paroi et au bord
        boolean col = c.equals(BassinsS12.surface(n, cx, cz, cy + 5, cy - 4))
                && BassinsS12.surface(n, cx + 14, cz, cy + 5, cy - 4) == null
                && BassinsS12.surface(n, cx + 13, cz, cy + 5, cy - 4) == null;
        CommandesAtelier.verif(centre && bord && mince && col, "t254 : bassin reconnu au large ("
                + centre + "), refuse au bord (" + bord + "), sur 1 de fond (" + mince
                + "), colonne de paroi/bord ignoree (" + col + ")");

        // Placed at cy - 0.5, inside the top acid layer at the pool centre.
        Nenupizard e = nouveau(n, cx + 0.5, cy - 0.5, cz + 0.5, aJeter);
        FakePlayer j = FakePlayerFactory.get(n,
                new com.mojang.authlib.GameProfile(
                        java.util.UUID.fromString("25400000-0000-0000-0000-000000000254"), "NenuA"));
        // Mode, sneaking and effects are set explicitly so that earlier state of the player does
        // not carry into these checks.
        j.setGameMode(GameType.SURVIVAL);
        j.setShiftKeyDown(false);
        j.removeAllEffects();

        // la portée : 4,5 blocs debout, 2,0 accroupi
        j.moveTo(cx + 4.0, cy, cz + 0.5, 90, 0);
        boolean debout = e.repere(j);
        j.setShiftKeyDown(true);
        boolean accroupiLoin = !e.repere(j);
        j.moveTo(cx + 1.8, cy, cz + 0.5, 90, 0);
        boolean accroupiPres = e.repere(j);
        j.setShiftKeyDown(false);
        j.moveTo(cx + 7.0, cy, cz + 0.5, 90, 0);
        boolean loin = !e.repere(j);
        // un joueur en créatif n'est pas repéré
        j.moveTo(cx + 4.0, cy, cz + 0.5, 90, 0);
        // The game mode is switched back to survival at once so the later checks run on a survival
        // player.
        j.setGameMode(GameType.CREATIVE);
        boolean createur = !e.repere(j);
        j.setGameMode(GameType.SURVIVAL);

        // le mimétisme : visibilité réduite de moitié
        double v0 = j.getVisibilityPercent(e);
        j.addEffect(new MobEffectInstance(EffetsS12.MIMETISME, 200, 0));
        double v1 = j.getVisibilityPercent(e);
        boolean mimeLoin = !e.repere(j);
        j.moveTo(cx + 2.0, cy, cz + 0.5, 90, 0);
        boolean mimePres = e.repere(j);
        CommandesAtelier.verif(debout && accroupiLoin && accroupiPres && loin && createur,
                "t254 : repere a 4.5 debout (" + debout + "), 2.0 accroupi (" + accroupiLoin + "/"
                        + accroupiPres + "), pas a 6,5 (" + loin + "), ni en createur (" + createur + ")");
        CommandesAtelier.verif(Math.abs(v1 - v0 * 0.5) < 0.02 && mimeLoin && mimePres,
                String.format(java.util.Locale.ROOT,
                        "t254 : mimetisme : visibilite %.2f -> %.2f, plus repere a 3,5 (%s), encore a 1,5 (%s)",
                        v0, v1, mimeLoin, mimePres));
        j.removeAllEffects();

        // l'élixir : l'effet dure, la fiole sort, et dissipe à la première frappe
        net.minecraft.world.item.ItemStack reste = new net.minecraft.world.item.ItemStack(ButinS12.ELIXIR.get())
                .finishUsingItem(n, j);
        int duree = j.getEffect(EffetsS12.MIMETISME) == null ? 0
                : j.getEffect(EffetsS12.MIMETISME).getDuration();
        // un zombie immobile, pour la première frappe
        net.minecraft.world.entity.monster.Zombie z = net.minecraft.world.entity.EntityType.ZOMBIE.create(n);
        boolean dissipe = false;
        if (z != null) {
            z.setNoAi(true);
            z.moveTo(cx + 0.5, cy + 3, cz + 8.5, 0, 0);
            n.addFreshEntity(z);
            aJeter.add(z);
            // The attack handler is called directly with a built event, not through the event bus.
            // Hitting the zombie must remove the effect.
            ButinS12.frappe(new net.neoforged.neoforge.event.entity.player.AttackEntityEvent(j, z));
            dissipe = !j.hasEffect(EffetsS12.MIMETISME);
        }
        CommandesAtelier.verif(duree >= 2399 && reste.is(net.minecraft.world.item.Items.GLASS_BOTTLE)
                        && dissipe,
                "t254 : elixir de mimetisme : " + duree + " tics, rend la fiole (" + reste
                        + "), frapper le dissipe (" + dissipe + ")");

        // l'alerte : frisson de 16 tics, puis le bond
        j.removeAllEffects();
        j.moveTo(cx + 4.0, cy, cz + 0.5, 90, 0);
        // The counters are static and add up across runs, so each check compares against a
        // snapshot taken before it.
        int a0 = Nenupizard.alertes;
        int b0 = Nenupizard.bonds;
        int n0 = Nenupizard.annulees;
        // After the alert the nenupizard is in state 1 and still disguised. Sixteen ticks must
        // then bring it to state 2 with one more leap counted.
        e.alerter(j);
        boolean alerte = e.etat() == 1 && e.deguise();
        for (int i = 0; i < 16; i++) {
            e.etatTick();
        }
        boolean bond = e.etat() == 2 && Nenupizard.bonds == b0 + 1;
        // un second, dont la cible recule avant le bond : bond annulé
        Nenupizard e2 = nouveau(n, cx - 4.5, cy - 0.5, cz - 4.5, aJeter);
        // The target starts 3.5 blocks away and moves to cx + 5.0, 9.5 blocks away, before the 16
        // ticks end. The leap must be cancelled, with a return to state 0. The alert counter must
        // rise by 2 in total, one for each alert.
        j.moveTo(cx - 1.0, cy, cz - 4.5, 90, 0);
        e2.alerter(j);
        j.moveTo(cx + 5.0, cy, cz - 4.5, 90, 0);
        for (int i = 0; i < 16; i++) {
            e2.etatTick();
        }
        boolean annule = e2.etat() == 0 && Nenupizard.annulees == n0 + 1;
        CommandesAtelier.verif(alerte && bond && annule && Nenupizard.alertes == a0 + 2,
                "t254 : frisson 16 tics puis bond (" + bond + ") ; recule a 6 blocs : bond annule ("
                        + annule + ")");
        e.discard();

        // la morsure : dégâts et lenteur, sans brûlure d'acide, puis la fuite
        net.minecraft.world.entity.animal.Pig p = net.minecraft.world.entity.EntityType.PIG.create(n);
        // A fresh nenupizard at the pool centre leaps at a still pig 3.5 blocks away.
        e = nouveau(n, cx + 0.5, cy - 0.5, cz + 0.5, aJeter);
        if (p != null) {
            p.setNoAi(true);
            p.moveTo(cx + 4.0, cy, cz + 0.5, 0, 0);
            n.addFreshEntity(p);
            aJeter.add(p);
            float pv = p.getHealth();
            int m0 = Nenupizard.morsures;
            int f0 = Nenupizard.fuites;
            net.minecraft.world.phys.Vec3 o = e.position();
            e.bondir(p);
            // les états vus en route, pas seulement l'état final
            java.util.Set<Integer> vus = new java.util.HashSet<>();
            int tics = 0;
            // The loop runs at least 6 ticks, so the start state cannot end it at once. After that
            // it stops when state 0 returns, or after 400 ticks. Each state is recorded before its
            // tick.
            while (tics < 400 && (tics <= 5 || e.etat() != 0)) {
                vus.add(e.etat());
                e.etatTick();
                // le mouvement est appliqué à la main
                e.move(net.minecraft.world.entity.MoverType.SELF, e.getDeltaMovement());
                tics++;
            }
            // One bite must be counted, the pig must lose health and gain slowness, and it must
            // not get the acid burn effect.
            boolean mord = Nenupizard.morsures == m0 + 1 && p.getHealth() < pv
                    && p.hasEffect(MobEffects.MOVEMENT_SLOWDOWN)
                    && !p.hasEffect(EffetsS12.ACIDE_RONGE);
            // la fuite : au moins 4 blocs, par les états 3 et 4, de retour à l'affût dans l'acide
            double loin2 = Math.hypot(e.getX() - o.x, e.getZ() - o.z);
            boolean cache = e.etat() == 0 && Nenupizard.fuites == f0 + 1
                    && vus.contains(3) && vus.contains(4)
                    && e.dansAcide() && loin2 >= 4.0;
            CommandesAtelier.verif(mord, "t254 : morsure : cochon " + pv + " -> " + p.getHealth()
                    + " pv, lenteur, sans brulure");
            CommandesAtelier.verif(cache, String.format(java.util.Locale.ROOT,
                    "t254 : apres la morsure : plonge, file a %.1f blocs, redeploie sa collerette,"
                            + " de nouveau a l'affut en %d tics (etats %s)", loin2, tics, vus));
        }

        // le démasqué : frappé à l'affût, il prend plus et plonge ; l'acide ne lui fait rien
        e = nouveau(n, cx - 5.5, cy - 0.5, cz + 5.5, aJeter);
        net.minecraft.world.entity.animal.Pig q = net.minecraft.world.entity.EntityType.PIG.create(n);
        if (q != null) {
            q.setNoAi(true);
            q.moveTo(cx - 5.5, cy, cz + 7.5, 0, 0);
            n.addFreshEntity(q);
            aJeter.add(q);
            float h0 = e.getHealth();
            int d0 = Nenupizard.demasquages;
            // The first hit lands while it is in ambush state. Invulnerability is then cleared and
            // health restored, so the second hit of the same 4 damage gives the normal loss for
            // comparison. The first loss must be more than 1.35 times the normal one, and the hit
            // must switch it to state 3.
            e.hurt(n.damageSources().mobAttack(q), 4f);
            float surpris = h0 - e.getHealth();
            boolean fuit = e.etat() == 3 && Nenupizard.demasquages == d0 + 1;
            e.invulnerableTime = 0;
            e.setHealth(h0);
            e.hurt(n.damageSources().mobAttack(q), 4f);
            float normal = h0 - e.getHealth();
            e.invulnerableTime = 0;
            e.setHealth(h0);
            // Acid damage must leave health unchanged, and addEffect must refuse the acid burn
            // effect by returning false.
            e.hurt(n.damageSources().source(Acide.DEGATS), 8f);
            boolean acide = e.getHealth() == h0 && !e.addEffect(new MobEffectInstance(
                    EffetsS12.ACIDE_RONGE, 100, 0));
            CommandesAtelier.verif(surpris > normal * 1.35f && fuit && acide,
                    String.format(java.util.Locale.ROOT,
                            "t254 : demasque : %.1f contre %.1f, plonge (%s) ; acide et brulure sans effet (%s)",
                            surpris, normal, fuit, acide));
        }

        // posé sur la paroi : à terre, il vise l'acide le plus proche
        e = nouveau(n, cx + 14.5, cy, cz + 0.5, aJeter);
        BlockPos b = e.acideProche(12);
        CommandesAtelier.verif(e.etat() == 7 && !e.deguise() && b != null
                        && Nenupizard.libreSurAcide(n, b) && b.getX() == cx + 13,
                "t254 : pose sur la paroi : a terre, vise l'acide le plus proche (" + b + ")");

        // le repli : la collerette se ferme en 12 tics, puis la nage vers son poste
        e = nouveau(n, cx + 0.5, cy - 0.5, cz - 6.5, aJeter);
        // Folding puts it in state 5, still disguised. Twelve ticks later it must be in state 6,
        // not disguised, with a post.
        e.replier();
        boolean ferme = e.etat() == 5 && e.deguise();
        for (int i = 0; i < 12; i++) {
            e.etatTick();
        }
        CommandesAtelier.verif(ferme && e.etat() == 6 && !e.deguise()
                        && e.poste() != null,
                "t254 : repli de la collerette (12 tics) puis nage vers " + e.poste());

        // le nenuphar : posé sur l'acide seulement, ni sur la pierre ni sur l'eau, et il porte
        BlockState nf = ButinS12.NENUPHAR.get().defaultBlockState();
        BlockPos surAcide = new BlockPos(cx + 4, cy, cz + 4);
        // cx + 14 at cy sits just above the wall.
        BlockPos surPierre = new BlockPos(cx + 14, cy, cz - 3);
        // This wall cell lies inside the saved box, so the water placed here is undone by the
        // caller's finally. The lily is tested on the block above the water.
        BlockPos eau = new BlockPos(cx - 14, cy - 1, cz - 3);
        n.setBlock(eau, net.minecraft.world.level.block.Blocks.WATER.defaultBlockState(), 18);
        // A collision shape whose top is above 0 means the lily can carry something standing on
        // it.
        boolean nfOk = nf.canSurvive(n, surAcide) && !nf.canSurvive(n, surPierre)
                && !nf.canSurvive(n, eau.above())
                && nf.getCollisionShape(n, surAcide).max(net.minecraft.core.Direction.Axis.Y) > 0;
        CommandesAtelier.verif(nfOk, "t254 : nenuphar des Cuves pose sur source d'acide seulement"
                + " (ni pierre ni eau), et porteur");
    }

    /**
     * The bite animation and every name in Nenupizard.ANIMATIONS must be present. Each bone used
     * by any animation must exist in the first geometry's bone list, and the model must have a
     * collerette bone.
     */
    private static void animations() {
        JsonObject an = lire("/assets/fentetia_hole/animations/entity/hole/nenupizard.animation.json");
        JsonObject geo = lire("/assets/fentetia_hole/geo/entity/hole/nenupizard.geo.json");
        if (an == null || geo == null) {
            CommandesAtelier.verif(false, "t254 : animation et modele lisibles dans le jar");
            return;
        }
        Set<String> os = new HashSet<>();
        for (JsonElement b : geo.getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject()
                .getAsJsonArray("bones")) {
            os.add(b.getAsJsonObject().get("name").getAsString());
        }
        JsonObject a = an.getAsJsonObject("animations");
        boolean noms = a.has("animation.nenupizard.bite");
        boolean osOk = true;
        for (String nom : Nenupizard.ANIMATIONS) {
            noms &= a.has("animation.nenupizard." + nom);
        }
        for (var e : a.entrySet()) {
            for (String b : e.getValue().getAsJsonObject().getAsJsonObject("bones").keySet()) {
                osOk &= os.contains(b);
            }
        }
        // l'ouverture : les 8 lobes de l'anneau, chacun avec au moins 4 clés de rotation
        int lobes = 0;
        // Starts at the largest int so the minimum over the lobes can only go down. A lobe with no
        // rotation counts as 0 keys. If the open animation is missing, lobes stays 0 and the check
        // fails.
        int cles = Integer.MAX_VALUE;
        if (a.has("animation.nenupizard.open")) {
            JsonObject ob = a.getAsJsonObject("animation.nenupizard.open").getAsJsonObject("bones");
            for (String b : ob.keySet()) {
                if (b.startsWith("anneau")) {
                    lobes++;
                    JsonObject rot = ob.getAsJsonObject(b).getAsJsonObject("rotation");
                    cles = Math.min(cles, rot == null ? 0 : rot.size());
                }
            }
        }
        CommandesAtelier.verif(noms && osOk && os.contains("collerette") && lobes == 8 && cles >= 4,
                "t254 : animations du code presentes, os du modele (" + os.size()
                        + "), ouverture progressive des 8 lobes (" + lobes + ", " + cles + " cles min)");
    }

    /**
     * Reads from the classpath of the jar. A missing resource, a parse error, or a non-object root
     * all return null, which the caller treats as a failure.
     */
    private static JsonObject lire(String chemin) {
        try (java.io.InputStream in = Nenupizard.class.getResourceAsStream(chemin)) {
            return in == null ? null : JsonParser
                    .parseReader(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (Exception x) {
            return null;
        }
    }
}
