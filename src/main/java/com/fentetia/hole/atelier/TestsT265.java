package com.fentetia.hole.atelier;

import com.mojang.authlib.GameProfile;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.corde.Cordes;
import com.fentetia.hole.pont.ActionsPont;
import com.fentetia.hole.pont.BlocTablier;
import com.fentetia.hole.pont.CordePontLancee;
import com.fentetia.hole.pont.DebrisPont;
import com.fentetia.hole.pont.DonneesPonts;
import com.fentetia.hole.pont.NoeudBE;
import com.fentetia.hole.pont.ObjetCordePont;
import com.fentetia.hole.pont.Pont;
import com.fentetia.hole.pont.Ponts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/**
 * Tests des ponts de corde (t265).
 *
 * Les calculs vérifiés ici sont ceux du mod (pont.Pont) : les poses
 * (stations), le tablier (hauteurs) et les 16 masques de coupe sont
 * interrogés directement sur un Pont.
 *
 * Le DÉPLACEMENT, lui, est celui du jeu : un zombie à qui l'on commande une
 * destination et un joueur réel (FakePlayer) via Entity.move() — les
 * collisions et la hauteur de pas sont celles du serveur, pas celles du
 * client. Le test ne fait que donner une consigne de déplacement.
 */
final class TestsT265 {
  private static final float TANGAGE = 1.0F;

  private TestsT265() {}

  static void lancer(MinecraftServer s) {
    statique(s);
    ServerLevel n = s.overworld();
    BlockPos sp = n.getSharedSpawnPos();
    // Loin du spawn, en altitude.
    BlockPos c = new BlockPos(sp.getX() + 6500, 290, sp.getZ() - 6500);

    // Nettoyage final : les ponts créés ici et les entités des zones sont retirés.
    java.util.Set<Integer> avant = new java.util.HashSet<>(DonneesPonts.de(n).ponts.keySet());
    // Thirty blocks along Z keeps the second arena apart from the first, since zone() spans only Z
    // −6 to +8 around each centre.
    BlockPos c2 = c.offset(0, 0, 30);
    try {
      arene(n, c);
      scenario(n, c);
      // Second décor, rives DÉCALÉES DE UN BLOC en Y :
      // mêmes salles, le sol de la seconde dalle est à y+1.
      arene(n, c2);
      // This layer sits on top of the far slab (which is at y−1), so the far bank's walking
      // surface is one block higher. The pairing check below then expects noeud[1] at y+1.
      for (BlockPos p : BlockPos.betweenClosed(c2.offset(13, 0, -3), c2.offset(19, 0, 4))) {
        n.setBlock(p, Blocks.STONE.defaultBlockState(), 2);
      }
      rivesDifferentes(n, c2);
    } catch (RuntimeException e) {
      HoleMod.LOGGER.error("t265", e);
      CommandesAtelier.verif(false, "t265 : exception " + e);
    } finally {
      for (int id : new ArrayList<>(DonneesPonts.de(n).ponts.keySet())) {
        if (!avant.contains(id)) ActionsPont.retirer(n, id);
      }
      // The search box reaches down to the minimum build height, so debris and items that fell
      // past the stone floor are discarded too.
      for (Entity e : n.getEntities((Entity) null, zone(c).setMinY(n.getMinBuildHeight() - 1),
        x -> !(x instanceof Player))) {
        e.discard();
      }
      vider(n, c);
      for (Entity e : n.getEntities((Entity) null, zone(c2).setMinY(n.getMinBuildHeight() - 1),
        x -> !(x instanceof Player))) {
        e.discard();
      }
      vider(n, c2);
    }
  }

  /**
   * Pont entre deux rives de NIVEAUX DIFFÉRENTS (+1) :
   * le pont s'apparie, le tablier monte d'une rive à l'autre, et un zombie
   * (IA de jeu) passe de l'une à l'autre sans sauter.
   */
  private static void rivesDifferentes(ServerLevel n, BlockPos c) {
    int y = c.getY();
    double x0 = c.getX() + 0.5;
    double z0 = c.getZ() + 0.5;
    FakePlayer j = joueur(n, "PontC", 3, GameType.CREATIVE);

    j.setItemInHand(InteractionHand.MAIN_HAND,
      new ItemStack(Ponts.CORDES.get(1).get(), 1));
    // Pitch −3 aims slightly upward toward the higher bank.
    placer(j, x0, y, z0, -90f, -3f);                 // vise la rive d'en face
    String r1 = lance(n, j, 1);
    // The second throw from one block over on +Z completes the pair.
    placer(j, x0, y, z0 + 1, -90f, -3f);             // 1 bloc de côté
    String r2 = lance(n, j, 1);

    Pont p = dernier(n);
    boolean paire = p != null && p.paire
      && p.noeud[0].getY() == y && p.noeud[1].getY() == y + 1;

    String marche = "-";
    int nb = 0;
    if (paire) {
      j.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BIRCH_PLANKS, 64));
      nb = p.nombre();
      Vec3 r1v = p.rive1();
      Vec3 axe = p.rive2().subtract(r1v);
      Vec3 u = new Vec3(axe.x, 0, axe.z).normalize();
      double lh = new Vec3(axe.x, 0, axe.z).length();
      for (int k = 0; k < nb; k++) {
        // Se place devant la case suivante, à la hauteur du tablier.
        Vec3 ou = r1v.add(u.scale(Math.max(0, k * lh / nb - 0.3)));
        // The first plank is placed from the bank floor; every later one is placed from the deck
        // height under the player.
        placer(j, ou.x, k == 0 ? y : hauteur(p, ou), ou.z, -90f, 40f);
        j.gameMode.useItem(j, n, j.getMainHandItem(), InteractionHand.MAIN_HAND);
      }
      marche = traverse(n, p, 0) + " ; joueur " + marcheJoueur(n, p, 0.2);
    }
    // A creative player places without consuming, so the stack must still be 64 after nb
    // placements.
    CommandesAtelier.verif(paire && p.planches.size() == nb
        && j.getMainHandItem().getCount() == 64 && marche.startsWith("ok") && marche.contains("joueur ok"),
      "t265 : rives a hauteurs differentes (+1) : pont apparie ("
        + r1 + " / " + r2 + ", levres " + (p == null ? "-" : Arrays.toString(p.bords))
        + "), " + nb + " planches en creatif (non consommees)"
        + ", un zombie monte vers l'autre rive sans sauter : " + marche);
  }

  // ---------- mathématiques pures ----------

  private static void statique(MinecraftServer s) {
    // Portées des trois calibres.
    CommandesAtelier.verif(Ponts.PORTEE[0] == 10 && Ponts.PORTEE[1] == 20
        && Ponts.PORTEE[2] == 32,
      "t265 : portees 10 / 20 / 32 blocs (minimum 3)");

    // Les trois recettes : rouleaux du grappin, coût croissant avec le calibre.
    String[] noms = {"courte", "moyenne", "longue"};
    // Expected number of grappling-hook rolls per calibre (short, medium, long). The counts must
    // increase with the calibre.
    int[] rouleaux = {2, 4, 6};
    boolean rec = true;
    StringBuilder det = new StringBuilder();
    for (int i = 0; i < 3; i++) {
      var r = s.getRecipeManager().byKey(
        ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole/corde_pont_" + noms[i]));
      if (r.isEmpty()) {
        rec = false;
        det.append(noms[i]).append(" absente ");
        continue;
      }
      var h = r.get();
      // Coût = nombre d'ingrédients qui sont des rouleaux du grappin.
      int nr = 0, tot = 0;
      // Each ingredient slot that accepts a single roll counts once toward nr; tot counts every
      // slot.
      for (net.minecraft.world.item.crafting.Ingredient ing : h.value().getIngredients()) {
        tot++;
        if (ing.test(new ItemStack(Cordes.ROULEAU.get()))) nr++;
      }
      ItemStack out = h.value().getResultItem(s.registryAccess());
      rec = rec && nr == rouleaux[i] && out.is(Ponts.CORDES.get(i).get());
      det.append(noms[i]).append('=').append(nr).append(" rouleaux/").append(tot).append(' ');
    }
    CommandesAtelier.verif(rec,
      "t265 : recettes des cordes de pont (rouleaux du grappin, cout croissant) : " + det);

    // Les 16 masques de coupe : état de chacun.
    int intact = 0, coin = 0, chavire = 0, pendu = 0, eff = 0;
    // A mask has four bits, one per node. Bits 0 and 1 are the two ends of one chain, and bits 2
    // and 3 are the two ends of the other. The five tallies must add up to 16.
    for (int m = 0; m < 16; m++) {
      switch (Pont.etat(m)) {
        case "intact" -> intact++;
        case "coin" -> coin++;
        case "chavire" -> chavire++;
        case "pendu" -> pendu++;
        default -> eff++;
      }
    }
    // For example, 0b1001 and 0b0110 cut one end of each chain on opposite banks (diagonals), so
    // the bridge collapses. 0b0011 cuts a whole chain (capsized). 0b0101 cuts both nodes on one
    // bank (hanging).
    CommandesAtelier.verif(intact == 1 && coin == 4 && chavire == 2 && pendu == 2 && eff == 7
        && Pont.effondre(0b1001) && Pont.effondre(0b0110)
        && Pont.etat(0b0011).equals("chavire") && Pont.etat(0b1100).equals("chavire")
        && Pont.etat(0b0101).equals("pendu") && Pont.etat(0b1010).equals("pendu"),
      "t265 : 16 masques : 1 intact, 4 coins, 2 chavires (une corde), "
        + "2 pendus (une rive), 7 effondres (diagonales, 3 et 4 coupes)");

    // Tablier marchable : plus forte marche entre cases voisines, pour
    // plusieurs longueurs et dénivelés, dont le plus fort dénivelé permis.
    boolean pente = true;
    StringBuilder pd = new StringBuilder();
    for (int l : new int[] {3, 6, 10, 15, 20, 32}) {
      for (double dy : new double[] {0, 1, -1, 99}) { // 99 = le max permis
        // lim is the steepest allowed height difference for span l: the smaller of 0.25·l and
        // 0.45·l − 4·fleche(l), never negative. For l = 10, the first bound is 2.5 blocks.
        double lim = Math.max(0, Math.min(0.25 * l, 0.45 * l - 4 * Pont.fleche(l)));
        // dy = 99 stands for "use lim itself". Other dy values are clamped into [−lim, lim].
        double h = dy == 99 ? lim : Math.max(-lim, Math.min(lim, dy));
        Pont p = essai(l, h);
        Map<BlockPos, Double> hh = p.hauteurs(0);
        double maxd = 0;
        for (var e : hh.entrySet()) {
          for (Direction d : Direction.Plane.HORIZONTAL) {
            // This is a quadratic neighbour search over all deck cells; it is cheap at these sizes
            // (at most about 64 cells).
            for (var f : hh.entrySet()) {
              BlockPos q = f.getKey();
              if (q.getX() == e.getKey().getX() + d.getStepX()
                  && q.getZ() == e.getKey().getZ() + d.getStepZ()) {
                maxd = Math.max(maxd, Math.abs(f.getValue() - e.getValue()));
              }
            }
          }
        }
        // Tolère jusqu'à 0,6 bloc entre cases voisines.
        pente &= maxd <= 0.6 && p.nombre() == l && hh.size() >= 2 * l - 2;
        if (dy == 99) pd.append(l).append(':').append(String.format(Locale.ROOT, "%.2f", maxd)).append(' ');
      }
    }
    CommandesAtelier.verif(pente,
      "t265 : tablier marchable (marche <= 0,6 entre cases voisines, "
        + "plus fort denivele permis) et 1 planche par bloc : " + pd);

    // Les poses sur chaque segment survivant.
    Pont p = essai(10, 0);
    Vec3[][] ch = p.stations(0b0011);   // chavire : deux planches verticales
    Vec3[][] pe = p.stations(0b1010);   // pendu contre la rive intacte
    Vec3[][] co = p.stations(0b0001);   // coin
    Vec3[][] in = p.stations(0b0000);
    // For a capsized bridge, station 5 of chain 0 must sit exactly one block below station 5 of
    // chain 1 at the same X and Z, meaning the plank hangs vertically.
    boolean vert = Math.abs(ch[0][5].y - (ch[1][5].y - 1.0)) < 1e-6
      && Math.abs(ch[0][5].x - ch[1][5].x) < 1e-6 && Math.abs(ch[0][5].z - ch[1][5].z) < 1e-6;
    // With l = 10, a hanging bridge's far station falls more than 9 blocks while staying within
    // half a block horizontally of the anchored end.
    boolean pend = pe[0][10].y < pe[0][0].y - 9 && Math.abs(pe[0][10].x - pe[0][0].x) < 0.5;
    // For a corner cut, only the cut end (station 0 of chain 0) drops. The opposite chain's end
    // and the same chain's far end stay where they were on the intact bridge.
    boolean coinOk = co[0][0].y < in[0][0].y - 1.0      // la rive coupée tombe
      && Math.abs(co[1][0].y - in[1][0].y) < 1e-6       // l'autre reste à sa place
      && Math.abs(co[0][10].y - in[0][10].y) < 1e-6;
    CommandesAtelier.verif(vert && pend && coinOk
        && p.hauteurs(0b0011).isEmpty() && p.hauteurs(0b1010).isEmpty()
        && !p.hauteurs(0b0001).isEmpty() && p.stations(0b1001) == null,
      "t265 : poses : chavire = planches verticales sous la corde restante ("
        + vert + "), rive coupee = pendu contre la rive (" + pend + "), "
        + "coin = le coin coupe tombe (" + coinOk + "), aucune plaque hors intact/coin, "
        + "effondre = plus de pose");
  }

  /** Pont nu pour les maths : noeuds à y=100 (+pente), appui au sol. */
  private static Pont essai(int l, double dy) {
    Pont p = new Pont();
    p.id = 1;
    p.paire = true;
    // The far bank is rounded to a whole block, so the tested height difference is the rounded
    // one.
    int y2 = (int) Math.round(dy);   // rive d'en face à UN bloc entier près
    p.noeud[0] = new BlockPos(0, 100, 0);
    p.noeud[2] = new BlockPos(0, 100, 1);
    p.noeud[1] = new BlockPos(l, 100 + y2, 0);
    p.noeud[3] = new BlockPos(l, 100 + y2, 1);
    // Every node is supported from below; remettreSupports reads appui to know which block to put
    // back.
    for (int i = 0; i < 4; i++) p.appui[i] = Direction.DOWN;
    for (int i = 0; i < p.nombre(); i++) {
      p.planches.add(ResourceLocation.withDefaultNamespace("oak_planks"));
      p.payees.add(true);
    }
    return p;
  }

  // ---------- monde ----------

  private static AABB zone(BlockPos c) {
    return new AABB(c.getX() - 6, c.getY() - 14, c.getZ() - 6,
      c.getX() + 22, c.getY() + 10, c.getZ() + 8);
  }

  /** Air dans une boîte autour de l'arène. */
  private static void vider(ServerLevel n, BlockPos c) {
    for (BlockPos p : BlockPos.betweenClosed(c.offset(-5, -13, -5), c.offset(21, 8, 7))) {
      // Flag 0x20 stops blocks from dropping items when cleared. Without 0x1, no neighbour updates
      // are sent during the sweep.
      if (!n.getBlockState(p).isAir()) n.setBlock(p, Blocks.AIR.defaultBlockState(), 0x2 | 0x20);
    }
  }

  /** Deux dalles de pierre séparées par un vide, et un fond de pierre en dessous. */
  private static void arene(ServerLevel n, BlockPos c) {
    vider(n, c);
    // Near slab spans X −4..0 and far slab X 13..19, both at y−1. That leaves a gap of twelve
    // columns (X 1..12), which step 6b checks for holes.
    for (BlockPos p : BlockPos.betweenClosed(c.offset(-4, -1, -3), c.offset(0, -1, 4))) {
      n.setBlock(p, Blocks.STONE.defaultBlockState(), 2);
    }
    for (BlockPos p : BlockPos.betweenClosed(c.offset(13, -1, -3), c.offset(19, -1, 4))) {
      n.setBlock(p, Blocks.STONE.defaultBlockState(), 2);
    }
    // Fond de pierre, douze blocs sous les dalles.
    for (BlockPos p : BlockPos.betweenClosed(c.offset(-4, -12, -3), c.offset(19, -12, 4))) {
      n.setBlock(p, Blocks.STONE.defaultBlockState(), 2);
    }
  }

  private static FakePlayer joueur(ServerLevel n, String nom, int k, GameType mode) {
    // k must stay a single hex digit so the last UUID group stays twelve digits. Each k gives a
    // distinct profile and therefore a distinct player.
    FakePlayer j = FakePlayerFactory.get(n, new GameProfile(
      java.util.UUID.fromString("26500000-0000-0000-0000-00000000026" + k), nom));
    // A player with the same profile can come back still holding state from an earlier step. These
    // calls reset mode, sneaking, inventory and effects.
    j.setGameMode(mode);
    j.setShiftKeyDown(false);
    j.getInventory().clearContent();
    j.removeAllEffects();
    return j;
  }

  private static void placer(FakePlayer j, double x, double y, double z, float yaw, float pitch) {
    j.moveTo(x, y, z, yaw, pitch);
    j.setYHeadRot(yaw);
    // Being on the ground matters: a throw made while airborne is refused (step 1 clears this flag
    // on purpose).
    j.setOnGround(true);
    j.setDeltaMovement(Vec3.ZERO);
  }

  /** Un clic droit = un vrai projectile dans le monde, résolu pour de vrai. */
  private static String lance(ServerLevel n, FakePlayer j, int cal) {
    Item it = Ponts.CORDES.get(cal).get();
    // Clearing the cooldown ensures a refusal seen afterwards comes from the rule under test, not
    // from the item's cooldown.
    j.getCooldowns().removeCooldown(it);      // nouvel essai, pas de cadence
    java.util.Set<Integer> av = new java.util.HashSet<>(DonneesPonts.de(n).ponts.keySet());
    // The −1 journal entry is cleared first, so the message returned when no bridge appears
    // belongs to this throw.
    ActionsPont.JOURNAL.remove(-1);
    InteractionResult res = j.gameMode.useItem(j, n, j.getMainHandItem(), InteractionHand.MAIN_HAND);
    // The projectile is looked for within three blocks of the thrower, right after use and before
    // any tick can move it further away.
    java.util.List<CordePontLancee> l = n.getEntitiesOfClass(CordePontLancee.class,
      j.getBoundingBox().inflate(3));
    if (l.isEmpty()) return "pas de projectile (" + res + ")";
    // On déroule le vol à la main : ce qu'on teste EST l'entité du mod.
    CordePontLancee e = l.get(0);
    int t = 0;
    // The flight is capped at 140 ticks, so a projectile that never resolves ends the loop; the
    // result is then prefixed with "vivant".
    while (e.isAlive() && t < 140) {
      e.tick();
      t++;
    }
    java.util.Set<Integer> ap = new java.util.HashSet<>(DonneesPonts.de(n).ponts.keySet());
    // The new bridge ids are the set difference between the snapshots taken before and after the
    // flight.
    ap.removeAll(av);
    return (e.isAlive() ? "vivant " : "") + "t=" + t + " nouveaux=" + ap
      + (ap.isEmpty() ? " " + ActionsPont.JOURNAL.get(-1) : "");
  }

  private static int compte(FakePlayer j, Item it) {
    int c = 0;
    for (int i = 0; i < j.getInventory().getContainerSize(); i++) {
      ItemStack s = j.getInventory().getItem(i);
      if (s.is(it)) c += s.getCount();
    }
    return c;
  }

  private static Pont dernier(ServerLevel n) {
    Pont r = null;
    for (Pont p : DonneesPonts.de(n).ponts.values()) {
      // The bridge with the highest id is taken as the most recent one.
      if (r == null || p.id > r.id) r = p;
    }
    return r;
  }

  private static int plaques(ServerLevel n, Pont p) {
    int k = 0;
    for (BlockPos q : p.plaques) {
      if (n.getBlockState(q).is(Ponts.TABLIER.get())) k++;
    }
    return k;
  }

  private static int plaquesZone(ServerLevel n, BlockPos c) {
    int k = 0;
    for (BlockPos q : BlockPos.betweenClosed(c.offset(-5, -13, -5), c.offset(21, 8, 7))) {
      if (n.getBlockState(q).is(Ponts.TABLIER.get())) k++;
    }
    return k;
  }

  private static void scenario(ServerLevel n, BlockPos c) {
    int y = c.getY();
    double x0 = c.getX() + 0.5;
    double z0 = c.getZ() + 0.5;
    FakePlayer j = joueur(n, "PontA", 1, GameType.SURVIVAL);

    // 1. Lancer en l'air : refusé, corde gardée.
    j.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Ponts.CORDES.get(1).get(), 2));
    placer(j, x0, y + 0.5, z0, -90f, 1f);
    // The player is lifted half a block and marked airborne; the throw must then be refused and
    // both cords kept.
    j.setOnGround(false);
    j.gameMode.useItem(j, n, j.getMainHandItem(), InteractionHand.MAIN_HAND);
    boolean air = j.getMainHandItem().getCount() == 2
      && n.getEntitiesOfClass(CordePontLancee.class, zone(c)).isEmpty();

    // 2. Au-delà de la portée du calibre : la corde est RENDUE, rien ne part.
    j.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Ponts.CORDES.get(0).get(), 1));
    placer(j, x0, y, z0, -90f, 1f);
    String r0 = lance(n, j, 0);
    boolean rendue = compte(j, Ponts.CORDES.get(0).get()) == 1
      && DonneesPonts.de(n).ponts.values().stream()
         .noneMatch(p -> p.noeud[0] != null && p.noeud[0].equals(BlockPos.containing(x0, y, z0)));

    // 2b. Inventaire PLEIN : la corde rendue atterrit au sol, une seule.
    j.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Ponts.CORDES.get(0).get(), 1));
    placer(j, x0, y, z0, -90f, 1f);
    Item cc = Ponts.CORDES.get(0).get();
    j.getCooldowns().removeCooldown(cc);
    j.gameMode.useItem(j, n, j.getMainHandItem(), InteractionHand.MAIN_HAND);
    // The inventory is filled after the throw but before the flight is resolved, so the returned
    // cord has nowhere to go but the ground.
    for (int i = 0; i < j.getInventory().getContainerSize(); i++) {
      if (j.getInventory().getItem(i).isEmpty()) {
        j.getInventory().setItem(i, new ItemStack(Items.COBBLESTONE, 64));
      }
    }
    for (CordePontLancee e : n.getEntitiesOfClass(CordePontLancee.class, zone(c))) {
      int t = 0;
      while (e.isAlive() && t < 140) { e.tick(); t++; }
    }
    int sol = 0;
    for (ItemEntity it : n.getEntitiesOfClass(ItemEntity.class, zone(c))) {
      if (it.getItem().is(cc)) { sol += it.getItem().getCount(); it.discard(); }
    }
    j.getInventory().clearContent();

    // 2c. Lanceur absent : l'objet doit atterrir au départ du projectile,
    //     jamais disparaître.
    CordePontLancee orph = new CordePontLancee(Ponts.LANCEE.get(), n);
    orph.depart = BlockPos.containing(x0, y, z0);
    orph.calibre = 0;
    orph.paye = true;
    orph.setItem(new ItemStack(cc));
    orph.setPos(x0, y + 1.5, z0);
    orph.setDeltaMovement(0.3, -0.5, 0);
    n.addFreshEntity(orph);
    for (int t = 0; orph.isAlive() && t < 140; t++) orph.tick();
    int auDepart = 0;
    for (ItemEntity it : n.getEntitiesOfClass(ItemEntity.class,
        new AABB(orph.depart).inflate(1.5))) {
      if (it.getItem().is(cc)) { auDepart += it.getItem().getCount(); it.discard(); }
    }

    CommandesAtelier.verif(air && rendue && sol == 1 && auDepart == 1,
      "t265 : lancers rates sans perte ni doublon : en l'air refuse (" + air
        + "), hors de portee rendue (" + r0 + ", " + rendue
        + "), inventaire plein -> au sol x" + sol
        + ", lanceur absent -> au depart x" + auDepart);

    // 3. PREMIER lancer réel : A1 aux pieds, A2 sur la rive d'en face.
    j.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Ponts.CORDES.get(1).get(), 2));
    placer(j, x0, y, z0, -90f, 1f);
    ActionsPont.JOURNAL.remove(-1);
    String r1 = lance(n, j, 1);
    Pont p = dernier(n);
    boolean un = p != null && !p.paire
      && p.noeud[0].equals(BlockPos.containing(x0, y, z0))
      && n.getBlockState(p.noeud[0]).is(Ponts.NOEUD.get())
      && n.getBlockState(p.noeud[1]).is(Ponts.NOEUD.get())
      && j.getMainHandItem().getCount() == 1;
    double l1 = p == null ? 0 : Pont.horiz(p.point(0), p.point(1));
    // The far slab starts at X 13, and the medium calibre reaches 20 blocks, which bounds the
    // measured span.
    CommandesAtelier.verif(un && l1 > 12 && l1 <= 20.5,
      "t265 : 1er lancer reel (projectile tique) : A1 aux pieds, A2 sur la rive d'en face ("
        + (p == null ? "-" : p.noeud[1].subtract(c).toShortString() + " " + p.appui[1])
        + "), " + String.format(Locale.ROOT, "%.1f", l1) + " blocs, corde consommee (" + r1 + ")");

    // 4. Relancer sur le MÊME emplacement : refusé.
    placer(j, x0, y, z0, -90f, 1f);
    // Throwing again from the same cell is refused, and the single remaining cord must stay in
    // hand.
    j.getCooldowns().removeCooldown(Ponts.CORDES.get(1).get());
    j.gameMode.useItem(j, n, j.getMainHandItem(), InteractionHand.MAIN_HAND);
    boolean memeCase = j.getMainHandItem().getCount() == 1
      && n.getEntitiesOfClass(CordePontLancee.class, zone(c)).isEmpty();

    // 5. DEUXIÈME lancer réel, à 1 bloc de cote : paire appariée, A à gauche.
    placer(j, x0, y, z0 + 1.0, -90f, 1f);
    String r2 = lance(n, j, 1);
    Pont q = DonneesPonts.de(n).ponts.get(p.id);
    boolean paire = q != null && q.paire
      && q.noeud[2].equals(BlockPos.containing(x0, y, z0 + 1))
      && DonneesPonts.de(n).ponts.size() >= 1
      && dernier(n).id == p.id;
    // A (noeud 0) est à gauche du lanceur, B (noeud 2) à sa droite.
    boolean gauche = q != null && q.paire && q.noeud[0].getZ() < q.noeud[2].getZ();
    int nb = q == null ? 0 : q.nombre();
    CommandesAtelier.verif(memeCase && paire && gauche && nb >= 12,
      "t265 : 2e lancer a 1 bloc de cote -> pont apparie (" + r2
        + ", A2 " + (q == null ? "-" : q.noeud[1].subtract(c).toShortString())
        + ", B2 " + (q == null || q.noeud[3] == null ? "-" : q.noeud[3].subtract(c).toShortString())
        + ", " + ActionsPont.JOURNAL.get(q == null ? 0 : q.id)
        + "), A a gauche, " + nb + " planches a poser ("
        + (q == null ? "-" : String.format(Locale.ROOT, "%.2f", q.longueur()))
        + " blocs) ; meme case refusee (" + memeCase + ")");

    if (q == null || !q.paire) return;
    p = q;   // la paire remplace la corde seule

    // 5b. Les 4 noeuds portent id/index et l'INSTANTANÉ du pont (pour le rendu).
    boolean inst = true;
    for (int i = 0; i < 4; i++) {
      inst &= n.getBlockEntity(p.noeud[i]) instanceof NoeudBE be
        && be.pont == p.id && be.index == i && be.vue() != null && be.vue().paire;
    }
    CommandesAtelier.verif(inst,
      "t265 : les 4 noeuds (BlockEntity) portent id, index et instantane du pont pour le rendu");

    // 6. Pose des planches au clic droit, 1 clic = 1 planche, par deux
    //    joueurs (survie et créatif) qui avancent le long de l'axe.
    FakePlayer j2 = joueur(n, "PontB", 2, GameType.CREATIVE);
    j.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.OAK_PLANKS, 64));
    j2.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SPRUCE_PLANKS, 64));
    Vec3 r1v = p.rive1();
    Vec3 axe = p.rive2().subtract(r1v);
    Vec3 u = new Vec3(axe.x, 0, axe.z).normalize();
    double lh = new Vec3(axe.x, 0, axe.z).length();
    int[] refus = new int[5];
    int posees = 0;
    boolean unParClic = true;
    boolean plaquesOk = true;
    for (int k = 0; k < nb; k++) {
      double sk = k * lh / nb;
      Vec3 ou = r1v.add(u.scale(Math.max(0, sk - 0.3)));
      double yd = k == 0 ? y : hauteur(p, ou);
      // Planks 5 and 6 are placed by the creative player, so plank 5 is spruce and marked as
      // unpaid.
      FakePlayer qui = k == 5 || k == 6 ? j2 : j;
      // At k = 3, four refused clicks come before the real one. Each must leave exactly three
      // planks placed (refus[4] holds k).
      if (k == 3) {
        // Refus : regard en arrière, accroupi, regard aux pieds, loin dans l'axe.
        placer(j, ou.x, yd, ou.z, 90f, 30f);
        j.gameMode.useItem(j, n, j.getMainHandItem(), InteractionHand.MAIN_HAND);
        refus[0] = p.planches.size();
        placer(j, ou.x, yd, ou.z, -90f, 40f);
        j.setShiftKeyDown(true);
        j.gameMode.useItem(j, n, j.getMainHandItem(), InteractionHand.MAIN_HAND);
        j.setShiftKeyDown(false);
        refus[1] = p.planches.size();
        placer(j, ou.x, yd, ou.z, -90f, 88f);
        j.gameMode.useItem(j, n, j.getMainHandItem(), InteractionHand.MAIN_HAND);
        refus[2] = p.planches.size();
        Vec3 loin = r1v.add(u.scale(-4));
        // The creative player stands four blocks behind bank 1 and three more along −X, too far
        // from the next cell.
        placer(j2, loin.x - 3, y, loin.z, -90f, 30f);
        j2.gameMode.useItem(j2, n, j2.getMainHandItem(), InteractionHand.MAIN_HAND);
        refus[3] = p.planches.size();
        refus[4] = k;
      }
      placer(qui, ou.x, yd, ou.z, -90f, 40f);
      int av = qui.getMainHandItem().getCount();
      qui.gameMode.useItem(qui, n, qui.getMainHandItem(), InteractionHand.MAIN_HAND);
      posees = p.planches.size();
      unParClic &= posees == k + 1
        && (qui == j2
          ? qui.getMainHandItem().getCount() == av
          : qui.getMainHandItem().getCount() == av - 1);
      plaquesOk &= plaques(n, p) > 0;
    }
    boolean refusOk = refus[0] == refus[4] && refus[1] == refus[4]
      && refus[2] == refus[4] && refus[3] == refus[4];
    int avFin = j.getMainHandItem().getCount();
    // Pont entièrement posé : un clic de plus ne prend pas de planche.
    Vec3 bout = r1v.add(u.scale(lh - 0.5));
    placer(j, bout.x, hauteur(p, bout), bout.z, -90f, 40f);
    j.gameMode.useItem(j, n, j.getMainHandItem(), InteractionHand.MAIN_HAND);
    CommandesAtelier.verif(unParClic && posees == nb && refusOk && plaquesOk
        && j.getMainHandItem().getCount() == avFin
        && p.planches.get(5).getPath().equals("spruce_planks")   // j2 créatif
        && !p.payees.get(5) && p.payees.get(0),
      "t265 : " + nb + " planches posees au clic droit devant soi, 1 clic = 1 planche "
        + "contigue, 2 joueurs (survie consomme, createur non) ; refus : regard en "
        + "arriere, accroupi, regard aux pieds, joueur loin derriere (" + refusOk
        + ") ; pont fini = plus rien de pris");

    // 6b. Collision du tablier : dessus des plaques contre la courbe, et
    //     colonnes sans plaque.
    int np = plaques(n, p);
    double ecartH = 0;
    for (var e : p.hauteurs(0).entrySet()) {
      BlockState st = n.getBlockState(e.getKey());
      if (st.is(Ponts.TABLIER.get())) {
        // HAUT is measured in sixteenths of a block above the plate's Y.
        double dessus = e.getKey().getY() + st.getValue(BlocTablier.HAUT) / 16.0;
        ecartH = Math.max(ecartH, Math.abs(dessus - e.getValue()));
      }
    }
    // Le centre de chaque planche dessinée doit rester près du dessus de la
    // plaque qui le porte.
    double ecartC = 0;
    for (int k = 0; k < nb; k++) {
      Vec3 cpl = p.centrePlanche(k);
      // The 0.001 offset ensures a centre lying exactly on a block top picks the plate below it,
      // not the air block above.
      BlockPos cel = BlockPos.containing(cpl.x, cpl.y - 0.001, cpl.z);
      BlockState e = n.getBlockState(cel);
      if (e.is(Ponts.TABLIER.get())) {
        double dessus = cel.getY() + e.getValue(BlocTablier.HAUT) / 16.0;
        ecartC = Math.max(ecartC, Math.abs(dessus - cpl.y));
      }
    }
    int trous = 0;
    for (int x = 1; x <= 12; x++) {
      for (int dz = 0; dz <= 1; dz++) {
        boolean vu = false;
        for (BlockPos q2 : p.plaques) {
          vu |= q2.getX() == c.getX() + x && q2.getZ() == c.getZ() + dz
            && n.getBlockState(q2).is(Ponts.TABLIER.get());
        }
        trous += vu ? 0 : 1;
      }
    }
    // Heights are quantised to 1/16 block, so the rounding error stays at or under 1/32 (about
    // 0.031); 0.033 allows for float slack.
    CommandesAtelier.verif(trous == 0 && ecartH <= 0.033 && ecartC <= 0.15,
      "t265 : " + np + " plaques de collision sous les planches, aucune colonne du vide "
        + "sans plaque (" + trous + " trous) ; dessus = courbe au centre de chaque case a "
        + String.format(Locale.ROOT, "%.3f", ecartH) + " pres (1/32), au centre des planches "
        + "dessinees a " + String.format(Locale.ROOT, "%.3f", ecartC));

    // 6c. Traversée par un vrai zombie (IA de déplacement, collisions
    //     réelles) : passage sans saut, et rien n'est coupé.
    String marche = traverse(n, p, 0);
    boolean intactApres = p.masque == 0 && DonneesPonts.de(n).ponts.get(p.id) == p;
    for (int i = 0; i < 4; i++) {
      intactApres &= n.getBlockState(p.noeud[i]).is(Ponts.NOEUD.get());
    }
    CommandesAtelier.verif(marche.startsWith("ok") && intactApres,
      "t265 : un zombie (IA de deplacement, collisions reelles) traverse le pont intact "
        + "sans sauter : " + marche + " ; contact et passage ne coupent rien ("
        + intactApres + ")");

    // 6c'. Un JOUEUR, déplacé par Entity.move (vraie collision, vraie
    //      hauteur de pas du serveur — pas le client), traverse aussi,
    //      marche ET course.
    String pas = marcheJoueur(n, p, 0.2);
    String course = marcheJoueur(n, p, 0.28);
    CommandesAtelier.verif(pas.startsWith("ok") && course.startsWith("ok"),
      "t265 : joueur (FakePlayer deplace par Entity.move : vraie collision et hauteur de pas "
        + "du serveur, pas le client) marche (" + pas + ") et court (" + course
        + ") d'une rive a l'autre sans sauter");

    // 6d. Le tablier, même plein, n'est pas propice à l'apparition des mobs
    //     ni un appui. Le témoin : la pierre.
    BlockPos tp0 = c.offset(3, 4, -2);
    BlockState plein = Ponts.TABLIER.get().defaultBlockState()
      .setValue(BlocTablier.HAUT, 16);
    // A deck plate at full height: even then, no zombie may spawn on it and its top face must not
    // count as sturdy.
    n.setBlock(tp0, plein, 0x2 | 0x1);
    boolean sp16 = plein.isValidSpawn(n, tp0, EntityType.ZOMBIE)
      || plein.isFaceSturdy(n, tp0, Direction.UP)
      || SpawnPlacements.isSpawnPositionOk(EntityType.ZOMBIE, n, tp0.above());
    // Et une plaque réelle du pont, au milieu.
    BlockPos dk = p.plaques.get(p.plaques.size() / 2);
    BlockState sd = n.getBlockState(dk);
    boolean spDeck = sd.isValidSpawn(n, dk, EntityType.ZOMBIE)
      || sd.isFaceSturdy(n, dk, Direction.UP)
      || (n.getBlockState(dk.above()).isAir()
          && SpawnPlacements.isSpawnPositionOk(EntityType.ZOMBIE, n, dk.above()));
    n.setBlock(tp0, Blocks.STONE.defaultBlockState(), 0x2 | 0x1);
    // Stone at the same spot is the control: it must pass both checks, which proves the check
    // works at this location.
    boolean spPierre = Blocks.STONE.defaultBlockState().isValidSpawn(n, tp0, EntityType.ZOMBIE)
      && SpawnPlacements.isSpawnPositionOk(EntityType.ZOMBIE, n, tp0.above());
    n.setBlock(tp0, Blocks.AIR.defaultBlockState(), 0x2 | 0x1);
    CommandesAtelier.verif(!sp16 && !spDeck && spPierre,
      "t265 : tablier non propice a l'apparition des mobs (plaque pleine " + sp16
        + ", plaque du pont " + spDeck + " ; temoin pierre " + spPierre
        + ") et sans appui (rien ne s'y accroche)");

    // 7. Relecture des données (niveau chargé / redémarré) : identique.
    DonneesPonts dn = DonneesPonts.de(n);
    CompoundTag sv = dn.save(new CompoundTag(), n.registryAccess());
    CompoundTag a = p.ecrire(true);
    boolean rt = false;
    // List type 10 is the compound tag. The bridge is re-read from the saved list and written out
    // again, and the result must equal the live write.
    for (Tag x : sv.getList("ponts", 10)) {
      if (((CompoundTag) x).getInt("id") == p.id) rt = Pont.lire((CompoundTag) x).ecrire(true).equals(a);
    }
    // BlockEntity relue comme au chargement : reçoit l'instantané du pont.
    BlockEntity be0 = n.getBlockEntity(p.noeud[2]);
    CompoundTag bt = be0.saveWithFullMetadata(n.registryAccess());
    // loadStatic rebuilds the block entity the way a chunk load does, from its full saved data.
    BlockEntity be1 = BlockEntity.loadStatic(p.noeud[2], be0.getBlockState(), bt,
      n.registryAccess());
    boolean rtb = be1 instanceof NoeudBE nb1 && nb1.pont == p.id && nb1.index == 2
      && nb1.vue() != null && nb1.vue().planches.size() == nb;
    CommandesAtelier.verif(rt && rtb,
      "t265 : sauvegarde : pont relu a l'identique (" + rt + "), noeud relu avec son instantane (" + rtb + ")");

    // 8. Les 16 masques PAR COUPES RÉELLES : le pont est restauré à
    //    l'identique entre deux masques, la coupe passe par trois méthodes
    //    (support cassé, noeud cassé, ciseaux), et chaque transition est
    //    vérifiée pas à pas.
    CompoundTag ref = p.ecrire(true);
    Map<Long, Double> dessus0 = new HashMap<>();   // colonne -> y du dessus, masque 0
    int okMasques = 0;
    StringBuilder rap = new StringBuilder();
    // Ciseaux pour la troisième méthode de coupe.
    ItemStack ciseaux = new ItemStack(Items.SHEARS);
    for (int m = 0; m < 16; m++) {
      // Supports are restored before the bridge, so every node has its supporting block again.
      remettreSupports(n, ref);
      // Retire les débris d'un masque précédent.
      for (Entity e : n.getEntities((Entity) null, zone(c).setMinY(n.getMinBuildHeight() - 1),
        x -> !(x instanceof Player))) e.discard();
      Pont b = ActionsPont.restaurer(n, ref);
      int pl0 = plaques(n, b);
      Zombie temoin = null;
      // A witness zombie is only used for capsized and hanging masks, where the deck is neither
      // walkable nor gone.
      if (!Pont.praticable(m) && !Pont.effondre(m)) {
        temoin = zombie(n, b.centrePlanche(nb / 2));
        for (int i = 0; i < 10; i++) temoin.tick();   // posé sur le tablier
      }
      double y0 = temoin == null ? 0 : temoin.getY();
      boolean trans = true;
      int vu = 0;
      for (int i = 0; i < 4; i++) {
        if ((m & (1 << i)) == 0) continue;
        vu |= (1 << i);
        Pont cur = DonneesPonts.de(n).ponts.get(b.id);
        // Once the bridge has collapsed, the cuts still pending have nothing left to act on.
        if (cur == null) break;   // effondré
        BlockPos kn = cur.noeud[i];
        // (m + i) mod 3 rotates the cutting method, so each node index meets all three methods
        // across the sixteen masks.
        int meth = (m + i) % 3;
        if (meth == 0) {
          // Coupe par le support : on retire le bloc qui porte le noeud.
          n.setBlock(kn.relative(cur.appui[i]), Blocks.AIR.defaultBlockState(), 0x2 | 0x1);
        } else if (meth == 1) {
          n.destroyBlock(kn, true);
        } else {
          // Coupe aux ciseaux : clic droit sur le noeud.
          j.setItemInHand(InteractionHand.MAIN_HAND, ciseaux.copy());
          j.gameMode.useItemOn(j, n, j.getMainHandItem(), InteractionHand.MAIN_HAND,
            new BlockHitResult(Vec3.atCenterOf(kn), Direction.UP, kn, false));
        }
        // La transition : pont effondré, ou passé au masque cumulé avec le
        // noeud coupé disparu.
        Pont apres = DonneesPonts.de(n).ponts.get(b.id);
        // After each cut, the cumulative mask vu either collapses the bridge or must become its
        // mask, with the cut node's block gone.
        boolean att = Pont.effondre(vu)
          ? apres == null
          : apres != null && apres.masque == vu
            && !n.getBlockState(kn).is(Ponts.NOEUD.get());
        trans &= att;
      }
      Pont fin = DonneesPonts.de(n).ponts.get(b.id);
      boolean ok;   String d;
      if (Pont.effondre(m)) {
        // On compte les débris présents dans le monde, puis on déroule leur chute.
        List<DebrisPont> deb = n.getEntitiesOfClass(DebrisPont.class,
          zone(c).setMinY(n.getMinBuildHeight() - 1));
        int nd = deb.size();
        boolean noeuds = true;
        for (int i = 0; i < 4; i++) {
          noeuds &= !n.getBlockState(b.noeud[i]).is(Ponts.NOEUD.get());
        }
        int pz = plaquesZone(n, c);
        int t = 0;
        // Debris fall is capped at 260 ticks; every piece counted must have landed or despawned
        // within that time.
        while (deb.stream().anyMatch(Entity::isAlive) && t < 260) {
          for (DebrisPont e : deb) if (e.isAlive()) e.tick();
          t++;
        }
        int planches = 0, cordes = 0;
        AABB col = zone(c).setMinY(n.getMinBuildHeight() - 1);
        for (ItemEntity it : n.getEntitiesOfClass(ItemEntity.class, col)) {
          if (it.getItem().is(ItemTags.PLANKS)) planches += it.getItem().getCount();
          else if (it.getItem().getItem() instanceof ObjetCordePont) cordes += it.getItem().getCount();
        }
        int payees = (int) b.payees.stream().filter(x -> x).count();
        // One debris per plank plus two more must have spawned. Only paid planks come back as
        // items, and two cord items drop.
        ok = fin == null && noeuds && pz == 0 && nd == nb + 2
          && planches == payees && cordes == 2;
        d = "debris " + nd + " (" + t + " tics de chute), objets " + planches + "+" + cordes + " cordes";
      } else {
        int pl = plaques(n, fin);
        boolean pr = Pont.praticable(m);
        ok = fin != null && fin.masque == m
          && (pr ? pl > 0 : pl == 0 && plaquesZone(n, c) == 0);
        d = "plaques " + pl0 + "->" + pl;
        if (fin != null) {
          // Chaque plaque du pont suit la courbe du masque, et aucune plaque
          // ne subsiste hors du pont.
          Map<BlockPos, Double> geo = fin.hauteurs(m);
          double ec = 0;
          for (BlockPos q2 : fin.plaques) {
            BlockState st = n.getBlockState(q2);
            Double g = geo.get(q2);
            ec = g != null && st.is(Ponts.TABLIER.get())
              ? Math.max(ec, Math.abs(q2.getY() + st.getValue(BlocTablier.HAUT) / 16.0 - g))
              : 9;
          }
          ok &= ec <= 0.033 && plaquesZone(n, c) == pl;
          d += String.format(Locale.ROOT, ", ecart %.3f", ec);
        }
        // Masque 0 : on relève le dessus de chaque colonne. Masque praticable
        // coupé : torsion attendue — le bout coupé chute le plus, le milieu
        // moins, le bout tenu presque pas, l'autre corde moins que le bout coupé.
        if (m == 0) {
          for (BlockPos q2 : fin.plaques) dessus0.put(colonne(q2), dessus(n, q2));
        } else if (pr && fin != null) {
          // The lowest set bit is the first node cut. Bits 0 and 1 are the chain at Z+0, and bits
          // 2 and 3 the chain at Z+1.
          int cut = Integer.numberOfTrailingZeros(m);   // 0/1 chaine0, 2/3 chaine2
          int zc = c.getZ() + (cut < 2 ? 0 : 1);
          int zo = c.getZ() + (cut < 2 ? 1 : 0);
          // An odd bit is the far-bank end (X 12) and an even bit the near-bank end (X 1); X 6 is
          // the middle.
          boolean finBout = cut == 1 || cut == 3;
          int xb = c.getX() + (finBout ? 12 : 1);
          int xa = c.getX() + (finBout ? 1 : 12);
          int xm = c.getX() + 6;
          double cb = chute(n, fin, dessus0, xb, zc);   // bout coupé
          double cm = chute(n, fin, dessus0, xm, zc);   // milieu
          double ca = chute(n, fin, dessus0, xa, zc);   // bout tenu
          double ob = chute(n, fin, dessus0, xb, zo);   // autre chaîne
          // Expected twist: the cut end drops at least 0.1 more than the middle, the held end
          // drops less than 0.1, and the other chain drops at least 0.2 less than the cut end.
          boolean tors = cb > cm + 0.1 && cm > ca - 0.04 && ca < 0.1 && ob < cb - 0.2;
          ok &= tors;
          d += String.format(Locale.ROOT, ", torsion bout %.2f milieu %.2f autre %.2f / autre corde %.2f",
            cb, cm, ca, ob);
        }
        // Pont non praticable : recharger les noeuds restants ne doit faire
        // réapparaître aucune plaque ni changer le masque.
        if (!pr && fin != null) {
          int reste = 0;
          for (int i = 0; i < 4; i++) {
            if (!fin.coupe(i) && n.getBlockEntity(fin.noeud[i]) instanceof NoeudBE nb2) {
              // Every uncut node is reloaded; there must be exactly 4 − bitCount(m) of them, and
              // none may restore a plate or change the mask.
              nb2.onLoad();   // simule le chargement du noeud
              reste++;
            }
          }
          ActionsPont.traiterAttente(n);
          Pont rl = DonneesPonts.de(n).ponts.get(b.id);
          boolean fant = rl == null || rl.masque != m || plaquesZone(n, c) != 0
            || reste != 4 - Integer.bitCount(m);
          ok &= !fant;
          d += ", recharge sans appui fantome " + !fant;
        }
        // Le zombie posé sur le tablier tombe quand le pont n'est plus praticable.
        if (temoin != null) {
          for (int i = 0; i < 40; i++) temoin.tick();
          // Within forty ticks, the witness must have fallen more than three blocks from where it
          // stood on the deck.
          boolean tombe = temoin.getY() < y0 - 3;
          ok &= tombe;
          d += ", temoin tombe " + String.format(Locale.ROOT, "%.1f", y0 - temoin.getY());
          temoin.discard();
        }
        // Pont praticable mais coupé : la traversée réussit ou le zombie
        // tombe, mais il ne reste pas bloqué.
        if (m != 0 && pr) {
          String tr = traverse(n, fin, m);
          d += ", traversee " + (tr.startsWith("ok") ? "ok" : tr);
          // On a walkable but cut bridge, a fall counts as a pass; only getting stuck fails.
          ok &= tr.startsWith("ok") || tr.startsWith("tombe");
        }
      }
      ok &= trans;
      if (ok) okMasques++;
      rap.append(m).append(':').append(Pont.etat(m)).append(ok ? "" : "!")
        .append('[').append(d).append("] ");
    }
    CommandesAtelier.verif(okMasques == 16,
      "t265 : 16 masques par coupes reelles (support casse / noeud casse / ciseaux), "
        + "transitions pas a pas : " + okMasques + "/16 " + rap);

    // 9. Rechargement : un noeud coupé ne se rattache pas, un noeud orphelin s'efface.
    remettreSupports(n, ref);
    Pont b = ActionsPont.restaurer(n, ref);
    BlockPos k0 = b.noeud[0];
    // The node is broken, so the mask becomes 1. The block is then put back carrying the same id
    // and index, and reloading must not reattach it.
    n.destroyBlock(k0, false);
    n.setBlock(k0, Ponts.NOEUD.get().defaultBlockState(), 0x2 | 0x1);
    if (n.getBlockEntity(k0) instanceof NoeudBE be) { be.pont = b.id; be.index = 0; be.onLoad(); }
    ActionsPont.traiterAttente(n);
    Pont b2 = DonneesPonts.de(n).ponts.get(b.id);
    boolean pasRe = b2 != null && b2.masque == 1 && !n.getBlockState(k0).is(Ponts.NOEUD.get());
    // Once the bridge has been removed, the same re-placed node points at nothing and must erase
    // itself.
    ActionsPont.retirer(n, b.id);
    n.setBlock(k0, Ponts.NOEUD.get().defaultBlockState(), 0x2 | 0x1);
    if (n.getBlockEntity(k0) instanceof NoeudBE be2) { be2.pont = b.id; be2.index = 0; be2.onLoad(); }
    ActionsPont.traiterAttente(n);
    boolean orphelin = !n.getBlockState(k0).is(Ponts.NOEUD.get());
    CommandesAtelier.verif(pasRe && orphelin,
      "t265 : rechargement : un noeud coupe ne se rattache pas (" + pasRe
        + "), un noeud orphelin s'efface (" + orphelin + ")");

    // 10. Corde seule coupée : les deux noeuds partent, la corde est rendue.
    remettreSupports(n, ref);
    for (Entity e : n.getEntities((Entity) null, zone(c), x -> !(x instanceof Player))) e.discard();
    j.getInventory().clearContent();
    j.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Ponts.CORDES.get(1).get(), 1));
    placer(j, x0, y, z0, -90f, 1f);
    lance(n, j, 1);
    Pont seule = dernier(n);
    boolean s1 = seule != null && !seule.paire;
    // Breaking one end of a single cord must remove both nodes and drop exactly one cord.
    if (s1) n.destroyBlock(seule.noeud[1], false);
    int cs = 0;
    for (ItemEntity it : n.getEntitiesOfClass(ItemEntity.class, zone(c))) {
      if (it.getItem().getItem() instanceof ObjetCordePont) cs += it.getItem().getCount();
    }
    CommandesAtelier.verif(s1 && DonneesPonts.de(n).ponts.get(seule.id) == null
        && !n.getBlockState(seule.noeud[0]).is(Ponts.NOEUD.get()) && cs == 1,
      "t265 : corde seule coupee : les deux noeuds partent, 1 corde rendue au sol (" + cs + ")");
  }

  /** Clé d'une colonne (x, z) du tablier. */
  private static long colonne(BlockPos q) {
    // X goes in the high 32 bits and Z in the low 32. Masking Z stops a negative Z from
    // overwriting X: x = 1, z = −1 gives 0x00000001_FFFFFFFF. chute() builds the same key and must
    // stay in step with this.
    return ((long) q.getX()) << 32 ^ (q.getZ() & 0xffffffffL);
  }

  /** Sommet réel du tablier au-dessus de la plaque, NaN si absente. */
  private static double dessus(ServerLevel n, BlockPos q) {
    BlockState e = n.getBlockState(q);
    return e.is(Ponts.TABLIER.get())
      ? q.getY() + e.getValue(BlocTablier.HAUT) / 16.0 : Double.NaN;
  }

  /** De combien ce point a CHUTÉ depuis le masque 0 ; 9 si la plaque est partie. */
  private static double chute(ServerLevel n, Pont p,
                              Map<Long, Double> ref, int x, int z) {
    Double r = ref.get(((long) x) << 32 ^ (z & 0xffffffffL));
    // NaN makes every comparison in the twist test false, so a column missing at mask 0 fails that
    // test.
    if (r == null) return Double.NaN;
    for (BlockPos q : p.plaques) {
      if (q.getX() == x && q.getZ() == z) return r - dessus(n, q);
    }
    // 9 means the plate is gone. That fails the held-end and other-chain bounds, while for the cut
    // end it still exceeds the middle.
    return 9;
  }

  /**
   * Un vrai JOUEUR (FakePlayer de la logique serveur) posé sur une rive,
   * déplacé vers l'autre par Entity.move — gravité, collisions et hauteur
   * de pas du serveur (pas le client) — toute la poussée dans l'axe, sans
   * saut.
   */
  private static String marcheJoueur(ServerLevel n, Pont p, double v) {
    Vec3 r1 = p.rive1(), r2 = p.rive2();
    Vec3 u = new Vec3(r2.x - r1.x, 0, r2.z - r1.z).normalize();
    Vec3 dep = r1.add(u.scale(-1.5));
    FakePlayer j = joueur(n, "PontM", 4, GameType.SURVIVAL);
    placer(j, dep.x, r1.y, dep.z, -90f, 0f);
    // The lowest point of the chain is the lower bank minus the sag; going 0.3 below that counts
    // as a fall.
    double minY = Math.min(r1.y, r2.y) - Pont.fleche(p.longueur()) - 0.3;
    double vy = 0;
    int air = 0;
    double monte = 0;
    for (int t = 0; t < 400; t++) {
      double y0 = j.getY();
      // Hand-applied gravity: 0.08 per tick then ×0.98 drag, capped at 3 per tick. On the ground,
      // a small downward push keeps onGround updated by move().
      vy = j.onGround() ? -0.08 : Math.max(-3.0, (vy - 0.08) * 0.98);
      j.move(MoverType.SELF, new Vec3(u.x * v, vy, u.z * v));
      if (j.onGround()) vy = 0;
      else air++;
      // monte is the largest rise in a single tick; a step of more than 0.6 is reported as a step
      // that is too high.
      monte = Math.max(monte, j.getY() - y0);
      if (j.getY() < minY) {
        return "tombe y=" + String.format(Locale.ROOT, "%.2f", j.getY());
      }
      // This is the position projected on the axis relative to bank 2; more than 0.5 means the
      // walker has crossed half a block past it.
      if ((j.getX() - r2.x) * u.x + (j.getZ() - r2.z) * u.z > 0.5) {
        return monte <= 0.6 ? "ok " + t + " tics, " + air
          + " en l'air, plus haute marche " + String.format(Locale.ROOT, "%.2f", monte)
          : "marche trop haute " + t + " tics, " + air + " en l'air, plus haute marche "
            + String.format(Locale.ROOT, "%.2f", monte);
      }
    }
    return "bloque a " + String.format(Locale.ROOT, "%.1f",
      (j.getX() - r1.x) * u.x + (j.getZ() - r1.z) * u.z);
  }

  /** Remet en pierre les 4 supports des noeuds. */
  private static void remettreSupports(ServerLevel n, CompoundTag ref) {
    Pont p = Pont.lire(ref);
    for (int i = 0; i < 4; i++) {
      BlockPos s = p.noeud[i].relative(p.appui[i]);
      if (!n.getBlockState(s).is(Blocks.STONE)) n.setBlock(s, Blocks.STONE.defaultBlockState(), 0x2 | 0x1);
    }
  }

  /** Sommet du tablier sous un point (hauteurs du pont pour son masque). */
  private static double hauteur(Pont p, Vec3 ou) {
    Map<BlockPos, Double> h = p.hauteurs(p.masque);
    int bx = (int) Math.floor(ou.x), bz = (int) Math.floor(ou.z);
    // Sentinel: any real deck height is far above −1e9.
    double best = -1e9;
    for (var e : h.entrySet()) {
      if (e.getKey().getX() == bx && e.getKey().getZ() == bz) best = Math.max(best, e.getValue());
    }
    // A point with no deck cell under it, or a mask with no walkable deck, falls back to the bank
    // floor.
    return best > -1e9 ? best : p.rive1().y;   // hors pont : le sol des rives
  }

  private static Zombie zombie(ServerLevel n, Vec3 ou) {
    Zombie z = EntityType.ZOMBIE.create(n);
    z.setBaby(false);
    z.setPersistenceRequired();
    // Aucune IA propre : on lui COMMANDE une destination, comme en jeu.
    z.goalSelector.removeAllGoals(g -> true);
    z.targetSelector.removeAllGoals(g -> true);
    // Fire resistance keeps the zombie from burning in daylight during a run of up to 600 ticks.
    z.addEffect(new net.minecraft.world.effect.MobEffectInstance(
      net.minecraft.world.effect.MobEffects.FIRE_RESISTANCE, 4000, 0, false, false));
    // The 0.05 lift stops the zombie from spawning inside the deck surface.
    z.moveTo(ou.x, ou.y + 0.05, ou.z, -90f, 0f);
    n.addFreshEntity(z);
    return z;
  }

  /**
   * Fait traverser un pont par un vrai zombie, d'une rive à l'autre, en lui
   * commandant la destination : ses collisions, ses marches et sa gravité
   * sont celles du jeu. Retourne le compte rendu.
   */
  private static String traverse(ServerLevel n, Pont p, int m) {
    Vec3 r1 = p.rive1(), r2 = p.rive2();
    Vec3 u = new Vec3(r2.x - r1.x, 0, r2.z - r1.z).normalize();
    // Part à 1,5 bloc en deçà de la rive1 (sur la rive) et vise 2 blocs
    // au-delà de la rive2.
    Vec3 dep = r1.add(u.scale(-1.5));
    Vec3 but = r2.add(u.scale(2.0));
    Zombie z = zombie(n, new Vec3(dep.x, r1.y, dep.z));
    // Cut masks get a 2.6 margin instead of 0.3, because a twisted deck hangs below the intact
    // bridge's sag.
    double minY = Math.min(r1.y, r2.y) - Pont.fleche(p.longueur()) - (m == 0 ? 0.3 : 2.6);
    double vy = 0;
    int air = 0;
    int t = 0;
    String r;
    for (;;) {
      // The destination is set again every tick, so the move order stays active for the whole
      // crossing.
      z.getMoveControl().setWantedPosition(but.x, but.y, but.z, 1.0);
      z.tick();
      t++;
      // vy keeps the largest upward speed seen. Above 0.3 on an intact bridge counts as a jump; on
      // cut masks, it is ignored.
      vy = Math.max(vy, z.getDeltaMovement().y);
      if (!z.onGround()) air++;
      if (z.getY() < minY) {   // sous le point le plus bas de la chaîne, avec une marge
        r = "tombe y=" + String.format(Locale.ROOT, "%.1f", z.getY());
        break;
      }
      if ((z.getX() - r2.x) * u.x + (z.getZ() - r2.z) * u.z > 0.5) {
        r = (vy <= 0.3 || m != 0 ? "ok" : "saut") + " " + t + " tics, "
          + air + " tics en l'air, vy max " + String.format(Locale.ROOT, "%.2f", vy);
        break;
      }
      // After 600 ticks without crossing or falling, the zombie is reported stuck, along with its
      // distance along the axis from bank 1.
      if (t > 600) {
        r = "bloque a " + String.format(Locale.ROOT, "%.1f y %.2f",
          (z.getX() - r1.x) * u.x + (z.getZ() - r1.z) * u.z, z.getY());
        break;
      }
    }
    z.discard();
    return r;
  }
}
