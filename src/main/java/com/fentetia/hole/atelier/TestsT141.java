/*
 * Runs an in-game check of the ice fox and the snow serpent on a live server. It forces the chunks
 * around a fixed point high in strate 1, or in the overworld when that level is missing. It then
 * runs five scenarios, each 32 blocks further along Z, and passes every condition with its message
 * to CommandesAtelier.verif. Every entity spawned or counted is kept in CREES, and S7.CIBLES_ESSAI
 * holds the fake observers. Both are emptied in the finally block. The scenarios read
 * RenardeGlacee's static counters before and after acting, so only the change they cause is
 * checked.
 */
package com.fentetia.hole.atelier;

import com.fentetia.hole.faune.s7.S7;
import com.fentetia.hole.faune.s8.CacheRenarde;
import com.fentetia.hole.faune.s8.FauneS8;
import com.fentetia.hole.faune.s8.SerpentNeige;
import com.fentetia.hole.strate.Strates;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

/** La renarde des glaces, bete au vol. */

final class TestsT141 {

  private TestsT141() {}

  /**
   * Shared across all scenarios: bete, objet, autour and the death scenario append here, and the
   * finally block in lancer discards everything it holds.
   */
  private static final List<Entity> CREES = new ArrayList<>();

  static void lancer(net.minecraft.server.MinecraftServer serveur) {

    // getLevel returns null when strate 1 is not loaded, so the run falls back to the overworld
    // rather than failing.
    net.minecraft.server.level.ServerLevel niveau =
        serveur.getLevel(Strates.STRATE_1);
    if (niveau == null) {
      niveau = serveur.overworld();
    }

    // Thirty blocks below the build limit, each scenario gets a floor and five blocks of air
    // cleared by sol.
    BlockPos base = new BlockPos(-1220, niveau.getMaxBuildHeight() - 30, -500);
    Set<Long> forcees = new HashSet<>();
    // Covers 3 by 11 chunks. With base chunk (-1220>>4, -500>>4) = (-77, -32), X spans -78..-76
    // and Z spans -33..-23. That reaches the serpent floor, which runs up to z = -500+128+14 =
    // -358, and -358>>4 = -23.
    for (int decX = -1; decX <= 1; decX++) {
      for (int decZ = -1; decZ <= 9; decZ++) {
        int cx = (base.getX() >> 4) + decX;
        int cz = (base.getZ() >> 4) + decZ;
        // setChunkForced returns true only when it changed the state, so chunks that were already
        // forced are not recorded and stay forced after the run.
        if (niveau.setChunkForced(cx, cz, true)) {
          forcees.add(net.minecraft.world.level.ChunkPos.asLong(cx, cz));
        }
      }
    }

    // The finally block unforces chunks and removes test entities even when a scenario throws.
    try {
      apparition(niveau, base);
      regard(niveau, base.offset(0, 0, 32));
      vol(niveau, base.offset(0, 0, 64));
      mort(niveau, base.offset(0, 0, 96));
      serpent(niveau, base.offset(0, 0, 128));
    } finally {
      for (long cles : forcees) {
        niveau.setChunkForced(
            net.minecraft.world.level.ChunkPos.getX(cles),
            net.minecraft.world.level.ChunkPos.getZ(cles),
            false);
      }
      // Clearing the observer list keeps a fake player from being seen by foxes after the run.
      S7.CIBLES_ESSAI.clear();
      CREES.forEach(Entity::discard);
      CREES.clear();
    }
  }

  /** Sol de pierre propre autour du point de base. */
  private static void sol(net.minecraft.server.level.ServerLevel niveau, BlockPos p, int rayon) {

    // Lays a stone square of side 2*rayon+1 one block below p and clears five blocks of air above
    // it. Flag 2 sends the change to clients without neighbour updates.
    for (int dx = -rayon; dx <= rayon; dx++) {
      for (int dz = -rayon; dz <= rayon; dz++) {
        niveau.setBlock(
            p.offset(dx, -1, dz),
            net.minecraft.world.level.block.Blocks.STONE.defaultBlockState(), 2);
        for (int hy = 0; hy < 5; hy++) {
          niveau.setBlock(
              p.offset(dx, hy, dz),
              net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 2);
        }
      }
    }
  }

  private static com.fentetia.hole.faune.s8.RenardeGlacee bete(
      net.minecraft.server.level.ServerLevel niveau, BlockPos p) {

    // The fox is centred on the block and added to CREES so that cleanup removes it.
    com.fentetia.hole.faune.s8.RenardeGlacee r = FauneS8.RENARDE.get().create(niveau);
    r.moveTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5, 0f, 0f);
    niveau.addFreshEntity(r);
    CREES.add(r);
    return r;
  }

  private static net.minecraft.world.entity.item.ItemEntity objet(
      net.minecraft.server.level.ServerLevel niveau, BlockPos p,
      net.minecraft.world.item.Item item) {

    // Every test stack holds exactly 3 items, which is the count the theft, cache and death checks
    // expect.
    net.minecraft.world.entity.item.ItemEntity objet =
        new net.minecraft.world.entity.item.ItemEntity(
            niveau, p.getX() + 0.5, p.getY(), p.getZ() + 0.5,
            new net.minecraft.world.item.ItemStack(item, 3));
    // With no pickup delay the fox can take the stack at once, and zero motion keeps it on the
    // block where it was placed.
    objet.setNoPickUpDelay();
    objet.setDeltaMovement(0, 0, 0);
    niveau.addFreshEntity(objet);
    CREES.add(objet);
    return objet;
  }

  /** Un joueur fictif pose, dehors (jamais ajoute au monde). */
  private static net.neoforged.neoforge.common.util.FakePlayer joueur(
      net.minecraft.server.level.ServerLevel niveau, String id, BlockPos p, float yaw) {

    // The UUID is derived from "renarde" plus id, so the same id always gives the same profile.
    // The player is only positioned and never added to the level.
    net.neoforged.neoforge.common.util.FakePlayer f =
        net.neoforged.neoforge.common.util.FakePlayerFactory.get(niveau,
            new com.mojang.authlib.GameProfile(
                java.util.UUID.nameUUIDFromBytes(("renarde" + id).getBytes()),
                "[Renarde" + id + "]"));
    // Yaw -90 faces +X and yaw 90 faces -X. Placed at base-6 on X, the player therefore looks at
    // the fox with -90 and turns its back with 90.
    f.moveTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5, yaw, 0f);
    f.setYHeadRot(yaw);
    f.setShiftKeyDown(false);
    // Empties the head slot so a hood left from an earlier step does not hide this player.
    f.setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD,
        net.minecraft.world.item.ItemStack.EMPTY);
    return f;
  }

  /** Compte les objets d'un type autour d'une case. */
  private static int autour(net.minecraft.server.level.ServerLevel niveau, BlockPos p,
      net.minecraft.world.item.Item item) {

    int total = 0;
    // Counts within a box grown by 3 blocks on each side of the block at p. Only live item
    // entities of the given item are summed by stack count.
    AABB boite = new AABB(p).inflate(3);
    for (Entity e : niveau.getAllEntities()) {
      if (e instanceof net.minecraft.world.entity.item.ItemEntity oe && oe.isAlive()
          && oe.getItem().is(item) && boite.contains(oe.position())) {
        total += oe.getItem().getCount();
        // Counted stacks go into CREES so that dropped loot is discarded at cleanup too.
        CREES.add(oe);
      }
    }
    return total;
  }

  private static void apparition(net.minecraft.server.level.ServerLevel niveau, BlockPos base) {

    sol(niveau, base, 3);
    com.fentetia.hole.faune.s8.RenardeGlacee r = bete(niveau, base);
    CommandesAtelier.verif(r.isAlive() && r.getMaxHealth() == 10 && FauneS8.RENARDE.get()
            .getCategory() == net.minecraft.world.entity.MobCategory.CREATURE
            && r.getTarget() == null, "renarde glacee : 10 PV, creature (passive)");
    // The level here is strate 1 or the overworld, so a NATURAL spawn must be refused while a
    // SPAWN_EGG spawn at the same spot must be allowed.
    CommandesAtelier.verif(
        !com.fentetia.hole.faune.s8.RenardeGlacee.peutApparaitre(FauneS8.RENARDE.get(), niveau,
            net.minecraft.world.entity.MobSpawnType.NATURAL, base, niveau.random)
        && com.fentetia.hole.faune.s8.RenardeGlacee.peutApparaitre(FauneS8.RENARDE.get(), niveau,
            net.minecraft.world.entity.MobSpawnType.SPAWN_EGG, base, niveau.random),
        "renarde glacee : apparition naturelle seulement en strate 8, oeuf partout");
    net.minecraft.tags.TagKey<net.minecraft.world.entity.EntityType<?>> queue =
        net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.ENTITY_TYPE,
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                "fentetia_hole", "implantable"));
    CommandesAtelier.verif(FauneS8.RENARDE.get().is(queue),
        "renarde glacee : implantable (queue)");
    // Compares against LootTable.EMPTY, which is what the lookup gives for an unknown table.
    CommandesAtelier.verif(niveau.getServer().reloadableRegistries()
        .getLootTable(FauneS8.RENARDE.get().getDefaultLootTable())
        != net.minecraft.world.level.storage.loot.LootTable.EMPTY,
        "renarde glacee : table de butin presente");
    // Removes the fox so that later scenarios start without it.
    r.discard();
  }

  private static void regard(net.minecraft.server.level.ServerLevel niveau, BlockPos base) {

    sol(niveau, base, 7);
    com.fentetia.hole.faune.s8.RenardeGlacee r = bete(niveau, base);
    net.minecraft.world.entity.item.ItemEntity or =
        objet(niveau, base, net.minecraft.world.item.Items.GOLD_INGOT);
    net.neoforged.neoforge.common.util.FakePlayer f =
        joueur(niveau, "r", base.offset(-6, 0, 0), -90f); // tourne vers elle
    // The fake player is not in the world, so it is added to S7.CIBLES_ESSAI, where observateur is
    // expected to find it.
    S7.CIBLES_ESSAI.add(f);
    CommandesAtelier.verif(r.observateur() == f,
        "regard : un joueur qui la fixe est repere");
    int fuitesAvant = com.fentetia.hole.faune.s8.RenardeGlacee.fuites;
    // Ten ticks while being watched must give exactly one flight, no carried item, and the gold
    // ingot still lying on the ground.
    for (int tic = 0; tic < 10; tic++) {
      r.essaiTic();
    }
    CommandesAtelier.verif(com.fentetia.hole.faune.s8.RenardeGlacee.fuites == fuitesAvant + 1
        && r.enFuite() && !r.porte() && or.isAlive(),
        "regard : observee, elle ne vole rien et file");
    // Dos tourne : elle ne se sent plus vue.
    f.moveTo(f.getX(), f.getY(), f.getZ(), 90f, 0f);
    f.setYHeadRot(90f);
    CommandesAtelier.verif(r.observateur() == null,
        "regard : dos tourne, elle ne se sent plus vue");
    // La capuche de renarde, accroupi, masque le joueur ;
    // debout, elle le voit quand meme.
    f.moveTo(f.getX(), f.getY(), f.getZ(), -90f, 0f);
    f.setYHeadRot(-90f);
    // Matching the previous head rotation keeps the head counted as still, which the hood check
    // needs.
    f.yHeadRotO = -90f; // tete immobile pendant l'essai
    f.setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD,
        new net.minecraft.world.item.ItemStack(FauneS8.CASQUE_RENARDE.get()));
    f.setShiftKeyDown(true);
    CommandesAtelier.verif(r.observateur() == null,
        "capuche de renarde + accroupi : on n'est plus remarque");
    f.setShiftKeyDown(false);
    CommandesAtelier.verif(r.observateur() == f,
        "capuche debout : vue quand meme");
    f.setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD,
        net.minecraft.world.item.ItemStack.EMPTY);
    // Un mur entre les deux : aveugle.
    niveau.setBlock(base.offset(-3, 1, 0),
        net.minecraft.world.level.block.Blocks.STONE.defaultBlockState(), 2);
    // Three stacked stone blocks at x-3, heights 0 to 2, stand between the player at -6 and the
    // fox at 0.
    niveau.setBlock(base.offset(-3, 0, 0),
        net.minecraft.world.level.block.Blocks.STONE.defaultBlockState(), 2);
    niveau.setBlock(base.offset(-3, 2, 0),
        net.minecraft.world.level.block.Blocks.STONE.defaultBlockState(), 2);
    CommandesAtelier.verif(r.observateur() == null,
        "regard : un mur entre eux la cache");
    // Removed so that no later scenario sees this observer.
    S7.CIBLES_ESSAI.remove(f);
  }

  private static void vol(net.minecraft.server.level.ServerLevel niveau, BlockPos base) {

    sol(niveau, base, 7);
    com.fentetia.hole.faune.s8.RenardeGlacee r = bete(niveau, base);
    net.minecraft.world.entity.item.ItemEntity bien =
        objet(niveau, base, net.minecraft.world.item.Items.DIAMOND);
    int volsAvant = com.fentetia.hole.faune.s8.RenardeGlacee.vols;
    // Personne ne regarde : elle s'approche et prend la pile en gueule.
    for (int tic = 0; tic < 6 && !r.porte(); tic++) {
      // With no one watching, at most six ticks are allowed. The loop stops as soon as the fox
      // carries something, so vols should rise by one.
      r.essaiTic();
    }
    CommandesAtelier.verif(r.porte()
        && com.fentetia.hole.faune.s8.RenardeGlacee.vols == volsAvant + 1
        && !bien.isAlive() && r.larcin().is(net.minecraft.world.item.Items.DIAMOND)
        && r.larcin().getCount() == 3,
        "vol : personne ne regarde, elle prend la pile en gueule");
    // Elle choisit une cache a l'ecart (>= 3 cases de la base).
    BlockPos cache = r.cache();
    // The cache must be at least 3 blocks, by Manhattan distance, from the floor block under the
    // base.
    CommandesAtelier.verif(cache != null
        && cache.distManhattan(base.below()) >= 3,
        "vol : elle choisit une cache a l'ecart (" + cache + ")");
    // Stops when no cache was chosen, after the failed check has been reported, because the rest
    // needs a position.
    if (cache == null) {
      return;
    }
    // Places the fox standing on the cache block so that a single tick is enough to bury the
    // stack.
    r.moveTo(cache.getX() + 0.5, cache.getY() + 1, cache.getZ() + 0.5, 0f, 0f);
    int cachesAvant = com.fentetia.hole.faune.s8.RenardeGlacee.caches;
    r.essaiTic();
    java.util.List<net.minecraft.world.item.ItemStack> enterre =
        CacheRenarde.Registre.de(niveau).contenu(cache);
    // Burying is checked three ways: the block must become CACHE_RENARDE, the level's registry
    // must hold one diamond stack of 3, and the caches counter must rise by one.
    CommandesAtelier.verif(com.fentetia.hole.faune.s8.RenardeGlacee.caches == cachesAvant + 1
        && !r.porte() && niveau.getBlockState(cache).is(FauneS8.CACHE_RENARDE.get())
        && enterre.size() == 1 && enterre.get(0).is(net.minecraft.world.item.Items.DIAMOND)
        && enterre.get(0).getCount() == 3,
        "cache : elle enterre le larcin dans un bloc de neige grattee");
    // On creuse la neige : gains recuperes, plus rien a la case.
    niveau.destroyBlock(cache, true);
    // Breaking with drops must put all 3 diamonds back around the block and leave the registry
    // entry empty.
    CommandesAtelier.verif(autour(niveau, cache, net.minecraft.world.item.Items.DIAMOND) == 3
        && CacheRenarde.Registre.de(niveau).contenu(cache).isEmpty(),
        "cache : en la creusant, on retrouve tout");
  }

  private static void mort(net.minecraft.server.level.ServerLevel niveau, BlockPos base) {

    sol(niveau, base, 4);
    com.fentetia.hole.faune.s8.RenardeGlacee r = bete(niveau, base);
    // voler hands over the emerald stack directly, with no ticks, so the death happens before any
    // cache is made.
    r.voler(objet(niveau, base, net.minecraft.world.item.Items.EMERALD));
    CommandesAtelier.verif(r.porte(), "mort : elle porte un larcin");
    // Tant qu'elle porte un larcin, elle ne disparait pas.
    CommandesAtelier.verif(!r.removeWhenFarAway(1.0e6),
        "t238 : chargee d'un larcin, elle ne disparait pas");
    // Le NBT sauve aussi le larcin.
    net.minecraft.nbt.CompoundTag sauve = new net.minecraft.nbt.CompoundTag();
    // Round-trips the save data into a second fox that is never added to the level. It must keep
    // the stack and refuse despawn even at distance 0.
    r.addAdditionalSaveData(sauve);
    com.fentetia.hole.faune.s8.RenardeGlacee r2 = FauneS8.RENARDE.get().create(niveau);
    r2.readAdditionalSaveData(sauve);
    CommandesAtelier.verif(r2.porte() && r2.larcin().is(net.minecraft.world.item.Items.EMERALD)
        && r2.larcin().getCount() == 3 && !r2.removeWhenFarAway(0.0),
        "t238 : le larcin est sauve avec la bete (NBT)");
    r2.discard();
    net.neoforged.neoforge.common.util.FakePlayer attaquant =
        joueur(niveau, "m", base.offset(2, 0, 0), 90f);
    // Tuee avant de cacher : le larcin doit etre rendu, soit en objets autour,
    // soit par l'entite rendue qu'elle memorise.
    com.fentetia.hole.faune.s8.RenardeGlacee.dernierRendu = null;
    // dernierRendu is reset first so that only this death can set it. The damage is far above the
    // 10 health, and kill is the fallback if the hit did not land.
    boolean toucher = r.hurt(niveau.damageSources().playerAttack(attaquant), 1.0e6f);
    if (r.isAlive()) {
      r.kill();
    }
    int autourVanilla = autour(niveau, base, net.minecraft.world.item.Items.EMERALD);
    // Counts through a second query, getEntitiesOfClass, used only in the failure message next to
    // the full entity scan.
    int dansSection = niveau.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class,
        new AABB(base).inflate(3),
        o -> o.getItem().is(net.minecraft.world.item.Items.EMERALD)).size();
    // Once the stack has been given back, despawn at a large distance must be allowed again.
    CommandesAtelier.verif(r.removeWhenFarAway(1.0e6),
        "t238 : sans larcin, elle peut disparaitre (plafond d'apparitions)");
    net.minecraft.world.entity.item.ItemEntity rendu =
        com.fentetia.hole.faune.s8.RenardeGlacee.dernierRendu;
    // The stack remembered by the fox counts only if it was added to this level, is not removed,
    // and holds 3 emeralds.
    boolean bienRendu = rendu != null && com.fentetia.hole.faune.s8.RenardeGlacee.dernierAjoute
        && !rendu.isRemoved() && rendu.level() == niveau
        && rendu.getItem().is(net.minecraft.world.item.Items.EMERALD)
        && rendu.getItem().getCount() == 3;
    if (rendu != null) {
      CREES.add(rendu);
    }
    // Passes if either route gives the emeralds back. The message records the hit result, life
    // state and both counts to help diagnose a failure.
    CommandesAtelier.verif(!r.isAlive() && (autourVanilla == 3 || bienRendu),
        "mort : tuee avant de cacher, elle rend le larcin (coup " + toucher
        + ", vivante " + r.isAlive() + ", emeraudes " + autourVanilla
        + ", porte " + r.porte() + ", visibles par section " + dansSection
        + ", rendu " + (rendu == null ? "aucun"
        : "ajoute " + com.fentetia.hole.faune.s8.RenardeGlacee.dernierAjoute
        + " retire " + rendu.isRemoved() + " "
        + rendu.getItem() + " a " + rendu.blockPosition().toShortString()) + ")");
    // Le butin : manteau contre le gel, viande rotie qui restaure.
    net.minecraft.world.food.FoodProperties viande =
        new net.minecraft.world.item.ItemStack(FauneS8.VIANDE_RENARDE_CUITE.get())
            .getFoodProperties(null);
    // Reads food data with no entity; the cooked meat must give 6 nutrition and at least one
    // effect.
    CommandesAtelier.verif(viande != null && viande.nutrition() == 6
        && !viande.effects().isEmpty(),
        "renarde rotie : 6 de faim + vitesse");
    net.minecraft.tags.TagKey<net.minecraft.world.item.Item> gel =
        net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.ITEM,
            net.minecraft.resources.ResourceLocation.withDefaultNamespace(
                "freeze_immune_wearables"));
    // The chest piece must carry the vanilla freeze_immune_wearables item tag.
    CommandesAtelier.verif(new net.minecraft.world.item.ItemStack(FauneS8.PLASTRON_RENARDE.get())
        .is(gel), "manteau de renarde : protege du gel");
  }

  /** Le serpent de neige : 14 anneaux soudes, dans le plan, sans cassure. */
  private static void serpent(net.minecraft.server.level.ServerLevel niveau, BlockPos base) {

    // A floor of radius 14 leaves room for the arc, whose centre is 4 blocks from the head start.
    sol(niveau, base, 14);
    com.fentetia.hole.faune.s8.SerpentNeige s =
        FauneS8.SERPENT.get().create(niveau);
    s.moveTo(base.getX() + 0.5, base.getY(), base.getZ() + 0.5, 0f, 0f);
    niveau.addFreshEntity(s);
    CREES.add(s);
    // On le promene : marche droite puis virage en arc ; chaque anneau doit
    // rester soude a son voisin.
    double pire = 0;
    double ecartMax = 0;
    for (int k = 0; k < 120; k++) {
      // For 30 steps the head moves along +X by 0.33 from x-10, reaching x-0.43. After that it
      // follows a circle of radius 4 centred at (x, z+4.5). Each step adds 0.22 rad, or 0.88
      // blocks of arc, and the arc starts at angle 0, which is (x, z+0.5).
      double angle = k < 30 ? 0 : (k - 30) * 0.22; // droit, puis arc de cercle
      double x = k < 30 ? base.getX() - 10 + k * 0.33
          : base.getX() + Math.sin(angle) * 4;
      double z = k < 30 ? base.getZ() + 0.5
          : base.getZ() + 4.5 - Math.cos(angle) * 4;
      s.setPos(x, base.getY(), z);
      // The rings are recomputed from the new head position before being measured.
      s.suivre();
      // Ecart entre deux anneaux voisins rapporte a la demi-somme de leurs tailles.
      double px = s.getX();
      double py = s.getY();
      double pz = s.getZ();
      // Each ring is measured against its predecessor, and ring 0 against the head.
      for (int i = 0; i < 14; i++) {
        double mesure = Math.sqrt((s.ax[i] - px) * (s.ax[i] - px)
            + (s.ay[i] - py) * (s.ay[i] - py) + (s.az[i] - pz) * (s.az[i] - pz));
        // The expected gap is half the sum of the two sizes, with the head taken as size 1.
        double attendu = 0.5 * (i == 0 ? 1 : SerpentNeige.echelle(i - 1))
            + 0.5 * SerpentNeige.echelle(i);
        // pire keeps the worst ratio over all 120 steps, and the check allows up to 1.1625.
        pire = Math.max(pire, mesure / attendu);
        // No ring may sit more than 0.01 beyond its own ecart distance at any step.
        ecartMax = Math.max(ecartMax, mesure - SerpentNeige.ecart(i));
        px = s.ax[i];
        py = s.ay[i];
        pz = s.az[i];
      }
    }
    CommandesAtelier.verif(pire <= 1.1625 && ecartMax < 0.01,
        "serpent : anneaux soudes jusqu'au bout de la queue, meme en virage"
        + " (ecart relatif max " + String.format("%.2f", pire) + ")");
  }
}
