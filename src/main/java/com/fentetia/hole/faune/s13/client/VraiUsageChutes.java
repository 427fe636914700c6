/*
 * Runs a scripted in-game check of parachutes, mattresses, nets and sledges on a surface arena
 * built around B, with the player raised to 200 health so falls hurt but do not kill. serie is the
 * entry point: it does nothing unless one of the four parts is retained, then builds the arena,
 * makes the player vulnerable, runs the chosen parts in order and, in its finally step, restores
 * invulnerability and 20 health, and turns fall damage back off if sonde had turned it on. Each
 * part is a chain of server steps handed to VraiUsage.e, with VraiUsage.sync where the client must
 * catch up, and values passed between steps through VraiUsage.memo. Photos move the client camera
 * onto an invisible armor stand or switch the third-person view, then give the view back to the
 * player. The static chute and entrant fields, filled by event listeners, carry the last fall and
 * the last incoming damage back to the checks.
 */
package com.fentetia.hole.faune.s13.client;

import com.fentetia.hole.escalade.BlocFilet;
import com.fentetia.hole.escalade.BlocMatelas;
import com.fentetia.hole.escalade.Chutes;
import com.fentetia.hole.escalade.ObjetFilet;
import com.fentetia.hole.escalade.Toboggan;
import com.fentetia.hole.strate13.FoudreS13;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/** Parachutes et degats de chute (200 PV), matelas, filet et toboggan, photographies. */
final class VraiUsageChutes {
  private VraiUsageChutes() {}

  /**
   * Origin of every arena coordinate: b and w add their arguments to it, so w(0.5, 0, 10.5) is the
   * point (2000.5, 200, 2130.5).
   */
  static final BlockPos B = new BlockPos(2000, 200, 2120); // arene en surface

  static BlockPos b(int x, int y, int z) { return B.offset(x, y, z); }
  static Vec3 w(double x, double y, double z) { return new Vec3(B.getX() + x, B.getY() + y, B.getZ() + z); }

  /**
   * Sets every block of the inclusive box between two corners given relative to B; the min/max
   * bounds let the corners come in any order, so fill(0,0,0,-1,0,0,s) sets two blocks.
   */
  static void fill(final int x1, final int y1, final int z1, final int x2, final int y2, final int z2, final BlockState s) {
    for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++)
      for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++)
        for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++)
          VraiUsage.N.setBlock(b(x, y, z), s, 18);
  }

  /** Arene de surface : zone videe, sol de pierre, tour de saut, fosse du filet a z 28..30, pente de neige du toboggan. */
  static void arene() {
    BlockState air = Blocks.AIR.defaultBlockState(), pierre = Blocks.STONE.defaultBlockState();
    // Clears x -22..22, y -10..34, z -4..56 one layer at a time; the same box is used below to
    // discard entities and in luge, so a change here has to be mirrored there.
    for (int y = -10; y <= 34; y++) fill(-22, y, -4, 22, y, 56, air); // vider la zone
    // Solid floor at y -1, slightly inside the cleared box; the pits are later cut out of it.
    fill(-20, -1, -2, 20, -1, 54, pierre); // nouveau sol plein
    // tour de saut des parachutes
    fill(-16, 0, 2, -14, 30, 4, Blocks.STONE_BRICKS.defaultBlockState());
    // fosse du filet, entre deux parois (z 28..30)
    fill(-5, -1, 28, -1, -1, 30, air);
    // The pit bottom sits at y -8 under the opened floor, leaving a deep drop below the net, which
    // lets the filet check tell a catch (feet between 0.3 and 1.6) from a fall into the pit.
    fill(-5, -8, 28, -1, -8, 30, pierre);
    // Two-high walls at x -6 and x 0 bound the pit; filet aims its two clicks at these walls.
    fill(-6, 0, 28, -6, 1, 30, Blocks.STONE_BRICKS.defaultBlockState());
    fill(0, 0, 28, 0, 1, 30, Blocks.STONE_BRICKS.defaultBlockState());
    // piste de toboggan : palier de neige puis pente en marches
    BlockState neige = Blocks.SNOW_BLOCK.defaultBlockState();
    // Snow platform over x 12..14, z 1..4, solid up to y 7, so its top surface is at y 8, where
    // the sledge is placed.
    fill(12, 0, 1, 14, 7, 4, neige);
    // Each step k is one block further south and one lower: k=1 fills z 5 up to y 6, k=7 fills z
    // 11 at y 0 only, forming the slope the sledge runs down.
    for (int k = 1; k <= 7; k++) fill(12, 0, 4 + k, 14, 7 - k, 4 + k, neige);
    // Removes every non-player entity in the arena box, so luge cannot pick up a sledge left from
    // earlier.
    for (Entity entite : VraiUsage.N.getEntities((Entity) null, new AABB(w(-22, -10, -4), w(22, 34, 56)),
        ent -> !(ent instanceof ServerPlayer))) entite.discard();
  }

  /** Photo depuis une position relative au joueur, visant un point a hautVise au-dessus de ses pieds. */
  static void camRel(final String nom, final double dx, final double dy, final double dz, final double hautVise) {
    // Runs on the client queue and reads the client's view of the player position, so the offsets
    // apply to where the client currently shows the player.
    VraiUsage.e(1, serveur -> VraiUsage.CLIENT.add(() -> {
      Minecraft mc = Minecraft.getInstance();
      Vec3 p = mc.player.position();
      poserCam(new Vec3(p.x + dx, p.y + dy, p.z + dz), p.add(0, hautVise, 0));
    }));
    // Lets the client apply the camera before the capture step.
    VraiUsage.sync();
    // The t289_vrai_ prefix is the same one partie checks for.
    CaptureS13.etape("t289_vrai_" + nom, 3, null);
    // Gives the view back to the player; without this, the next shot would start from the last
    // stand's view.
    VraiUsage.e(1, serveur -> VraiUsage.CLIENT.add(() -> Minecraft.getInstance().setCameraEntity(Minecraft.getInstance().player)));
    VraiUsage.sync();
  }

  /** Photo depuis un point fixe : la camera est portee par un support invisible cote client. */
  static void cam(final String nom, final Vec3 oeil, final Vec3 vise) {
    // Same sequence as camRel, but with absolute eye and target points, usually built with w.
    VraiUsage.e(1, serveur -> VraiUsage.CLIENT.add(() -> poserCam(oeil, vise)));
    VraiUsage.sync();
    CaptureS13.etape("t289_vrai_" + nom, 3, null);
    VraiUsage.e(1, serveur -> VraiUsage.CLIENT.add(() -> Minecraft.getInstance().setCameraEntity(Minecraft.getInstance().player)));
    VraiUsage.sync();
  }

  /**
   * The stand is built against mc.level but never added to it; it only serves as the camera
   * entity.
   */
  static void poserCam(Vec3 oeil, Vec3 vise) {
    Minecraft mc = Minecraft.getInstance();
    ArmorStand support = new ArmorStand(EntityType.ARMOR_STAND, mc.level);
    support.setInvisible(true);
    Vec3 dir = vise.subtract(oeil);
    // Angles in degrees, in Minecraft's convention: yaw is atan2(dz, dx) minus 90, so a direction
    // of (0,0,1) gives 90 - 90 = 0; pitch is minus the angle above the horizontal, so (0,-1,1)
    // gives 45, looking down.
    float lacet = (float) (Mth.atan2(dir.z, dir.x) * 57.2957763671875) - 90f, tangage = (float) (-Mth.atan2(dir.y, Math.sqrt(dir.x * dir.x + dir.z * dir.z)) * 57.2957763671875);
    // Subtracting the eye height puts the stand's eye, and so the camera, exactly at oeil.
    support.moveTo(oeil.x, oeil.y - support.getEyeHeight(), oeil.z, lacet, tangage);
    // Previous-tick position and rotation are set equal to the current ones, so rendering, which
    // interpolates between the two, shows the stand at rest instead of sliding in from its former
    // position.
    support.xo = support.getX(); support.yo = support.getY(); support.zo = support.getZ();
    support.yRotO = lacet; support.xRotO = tangage;
    support.setYHeadRot(lacet); support.yHeadRotO = lacet;
    mc.setCameraEntity(support);
  }

  /**
   * Third-person back shot with capture argument 2, then back to first person; camFace does the
   * same from the front.
   */
  static void camDos(final String nom) {
    VraiUsage.e(1, serveur -> VraiUsage.CLIENT.add(() -> Minecraft.getInstance().options.setCameraType(CameraType.THIRD_PERSON_BACK)));
    VraiUsage.sync(); CaptureS13.etape("t289_vrai_" + nom, 2, null);
    VraiUsage.e(1, serveur -> VraiUsage.CLIENT.add(() -> Minecraft.getInstance().options.setCameraType(CameraType.FIRST_PERSON)));
    VraiUsage.sync();
  }

  /** La meme prise, en troisieme personne vue de face. */
  static void camFace(final String nom) {
    VraiUsage.e(1, serveur -> VraiUsage.CLIENT.add(() -> Minecraft.getInstance().options.setCameraType(CameraType.THIRD_PERSON_FRONT)));
    VraiUsage.sync(); CaptureS13.etape("t289_vrai_" + nom, 2, null);
    VraiUsage.e(1, serveur -> VraiUsage.CLIENT.add(() -> Minecraft.getInstance().options.setCameraType(CameraType.FIRST_PERSON)));
    VraiUsage.sync();
  }

  /**
   * 200 health keeps falls of tens of blocks survivable; zeroing invulnerableTime lets the next
   * hit count at once, and resetting fall distance stops a fall built up earlier from being
   * charged on landing.
   */
  static void pv(ServerPlayer joueur) {
    joueur.getAttribute(Attributes.MAX_HEALTH).setBaseValue(200);
    joueur.setHealth(200);
    joueur.invulnerableTime = 0;
    joueur.resetFallDistance();
  }

  /** Dernier evenement de chute du joueur : distance, multiplicateur, degats calcules. */
  static volatile float[] chute;
  /**
   * Guards ecouter so each listener is added once; without it, every sonde call would add another
   * pair of listeners.
   */
  static boolean inscrit;
  /**
   * Text of the last incoming damage to a server player: message id, amount to one decimal and
   * whether it was already canceled; it reads "-" until the first hit.
   */
  static volatile String entrant = "-";

  /** Inscrit une seule fois les ecouteurs de chute et de degats entrants du joueur. */
  static void ecouter() {
    if (inscrit) return;
    inscrit = true;
    // LOWEST priority with canceled events still delivered makes this run after other listeners
    // have changed distance or multiplier; canceled falls are then skipped by hand, leaving chute
    // unchanged.
    NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, true,
        LivingFallEvent.class, ev -> {
          // The third value is ceil((distance - 3) x multiplier), never below 0: a 30.25-block
          // fall at 0.5 gives ceil(13.625) = 14, and any fall up to 3 blocks gives 0.
          if (ev.getEntity() instanceof ServerPlayer && !ev.isCanceled())
            chute = new float[] { ev.getDistance(), ev.getDamageMultiplier(),
                (float) Math.max(0, Math.ceil((ev.getDistance() - 3f) * ev.getDamageMultiplier())) };
        });
    // Records canceled hits too, so the log shows whether a hit was blocked.
    NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, true,
        LivingIncomingDamageEvent.class, ev -> {
          if (ev.getEntity() instanceof ServerPlayer)
            entrant = String.format(Locale.ROOT, "%s %.1f annule %s",
                ev.getSource().getMsgId(), ev.getAmount(), ev.isCanceled());
        });
  }

  /**
   * Logs why the player might not take damage, then tests it: clears spawn invulnerability, ends a
   * pending dimension change, turns fall damage on if it is off, then deals 1 fall and 1 generic
   * damage, putting health back after each.
   */
  static void sonde(ServerPlayer joueur, String quand) {
    ecouter();
    int apparition = -1;
    // apparition ends as the field's former value, or -2 when the field cannot be read or written.
    try { // invulnerabilite d'apparition : remise a zero si elle est active
      Field champ = ServerPlayer.class.getDeclaredField("spawnInvulnerableTime");
      champ.setAccessible(true);
      apparition = champ.getInt(joueur);
      if (apparition > 0) champ.setInt(joueur, 0);
    } catch (ReflectiveOperationException | RuntimeException e) { apparition = -2; }
    // sortir de l'etat de changement de dimension s'il est encore en cours
    boolean change = joueur.isChangingDimension();
    // Clears the changing-dimension flag that is still set.
    if (change) joueur.hasChangedDimension();
    GameRules.BooleanValue regle = joueur.serverLevel().getGameRules().getRule(GameRules.RULE_FALL_DAMAGE);
    boolean regleAvant = regle.get();
    // The memo entry tells serie's finally step to turn the rule back off; it is stored only when
    // this call changed the rule.
    if (!regleAvant) { VraiUsage.memo.put("regle_chute", false); regle.set(true, joueur.server); }
    String inv = "invulnerable a la chute " + joueur.isInvulnerableTo(joueur.damageSources().fall())
        + ", au generique " + joueur.isInvulnerableTo(joueur.damageSources().generic())
        + ", regle fallDamage " + regleAvant + " -> " + regle.get()
        + ", difficulte " + joueur.level().getDifficulty();
    // h0 is restored after each test hit so the probe costs no health; invulnerableTime is zeroed
    // before the second hit so it is not absorbed by the first one's cooldown.
    float h0 = joueur.getHealth();
    joueur.invulnerableTime = 0;
    boolean pris = joueur.hurt(joueur.damageSources().fall(), 1f);
    float h1 = joueur.getHealth();
    joueur.setHealth(h0); joueur.invulnerableTime = 0;
    // Saved because the generic hit below overwrites entrant through the listener; both texts are
    // then joined into entrant.
    String chuteEntrant = entrant;
    boolean prisG = joueur.hurt(joueur.damageSources().generic(), 1f);
    float h2 = joueur.getHealth();
    joueur.setHealth(h0); joueur.invulnerableTime = 0;
    entrant = chuteEntrant + " ; generique : pris " + prisG + ", " + h0 + " -> " + h2 + " (" + entrant + ")";
    CaptureS13.journal(String.format(Locale.ROOT,
        "[vrai] sonde degats (%s) : abilites invulnerable %s, mayfly %s, entite invulnerable %s, change de dimension %s, apparition %d, mode %s ; essai 1 PV de chute : pris %s, %.1f -> %.1f (evenement entrant : %s) ; donnees %s ; effets %s ; %s",
        quand, joueur.getAbilities().invulnerable, joueur.getAbilities().mayfly, joueur.isInvulnerable(),
        change, apparition, joueur.gameMode.getGameModeForPlayer(),
        pris, h0, h1, entrant, joueur.getPersistentData().getAllKeys(), joueur.getActiveEffects(), inv));
  }

  /**
   * True when CaptureS13 retains the step named t289_vrai_ plus n; serie uses it to choose which
   * parts run.
   */
  static boolean partie(String n) { return CaptureS13.retenue("t289_vrai_" + n); }

  static void serie() {
    boolean[] parties = { partie("parachutes"), partie("matelas"), partie("filet"), partie("toboggan") };
    // With none of the four parts retained, not even the arena is built.
    if (!parties[0] && !parties[1] && !parties[2] && !parties[3]) return;
    // Moves the player to the surface above B first; the arena is built in the next step.
    VraiUsage.e(120, s -> VraiUsage.surface(s, B.above(3)));
    VraiUsage.e(60, serveur -> {
      arene();
      ServerPlayer joueur = VraiUsage.J(serveur);
      // Survival, no invulnerable ability and no effects, so falls really hurt; pv then raises
      // health to 200.
      joueur.setGameMode(GameType.SURVIVAL);
      joueur.getAbilities().invulnerable = false;
      joueur.onUpdateAbilities();
      joueur.removeAllEffects();
      pv(joueur);
      VraiUsage.viser(joueur, w(0.5, 0, 10.5), w(0.5, 0, 20.5));
      CaptureS13.journal("[vrai] arene du lot E a la surface en " + B.toShortString() + " ("
          + VraiUsage.N.dimension().location() + "), joueur vulnerable, 200 PV");
    });
    VraiUsage.sync();
    // First probe, before any part, to log the player's damage state.
    VraiUsage.e(2, serveur -> sonde(VraiUsage.J(serveur), "avant"));
    // The finally step is queued even if a part throws, so invulnerability, 20 max health, a
    // closed parachute and the fall-damage rule are always put back before the tallies are logged.
    try {
      if (parties[0]) parachutes();
      if (parties[1]) matelas();
      if (parties[2]) filet();
      if (parties[3]) toboggan();
    } finally {
      VraiUsage.e(2, serveur -> {
        ServerPlayer joueur = VraiUsage.J(serveur);
        joueur.getAbilities().invulnerable = true; joueur.onUpdateAbilities();
        joueur.getAttribute(Attributes.MAX_HEALTH).setBaseValue(20); joueur.setHealth(20);
        Chutes.etat(joueur).ouvert = -1;
        // Turns fall damage off only when sonde had turned it on, as the memo entry shows.
        if (VraiUsage.memo.remove("regle_chute") != null)
          joueur.serverLevel().getGameRules().getRule(GameRules.RULE_FALL_DAMAGE).set(false, serveur);
        CaptureS13.journal("[vrai] lot E : " + VraiUsage.ok + " ok, " + VraiUsage.ko + " echec(s) " + VraiUsage.ECHECS);
        FoudreS13.suspendu = false;
      });
    }
  }

  // ---- parachutes ----

  /** Saut du haut de la tour, parachute id en case 4 : avance jusqu'au bord, releve l'ouverture et l'altitude sous la voile. */
  static void saut(final String id, final int rang, final int avance, final int duree, final String vueNom) {
    // The main hand is emptied, the parachute goes to hotbar slot 4 and slot 0 is chosen, so it
    // has to open from the bar; the player stands on the tower top (tower ends at y 30) facing +z.
    VraiUsage.e(2, serveur -> {
      ServerPlayer joueur = VraiUsage.J(serveur);
      VraiUsage.enMain(joueur, ItemStack.EMPTY);
      VraiUsage.slot(joueur, 4, VraiUsage.stack(id));
      VraiUsage.choisir(joueur, 0);
      pv(joueur);
      // -1 means no parachute is open; the loop waits for ouvert to equal rang.
      Chutes.etat(joueur).ouvert = -1;
      VraiUsage.viser(joueur, w(-14.5, 31, 3.5), w(-14.5, 31.5, 30.5));
    });
    VraiUsage.sync();
    // p_ouv = -1 marks "not opened yet"; p_ech collects (game time, y) samples while the canopy is
    // open.
    VraiUsage.e(2, serveur -> { // reference de la chute
      VraiUsage.memo.put("p_y0", VraiUsage.J(serveur).getY());
      VraiUsage.memo.put("p_z0", VraiUsage.J(serveur).getZ());
      VraiUsage.memo.put("p_ouv", -1.0);
      VraiUsage.memo.put("p_pv", (double) VraiUsage.J(serveur).getHealth());
      VraiUsage.memo.put("p_ech", new ArrayList<double[]>());
    });
    // Forward is held for avance ticks to walk off the tower: 14 for most jumps, 175 for nuees, so
    // that the player keeps pushing forward under the canopy.
    VraiUsage.e(1, serveur -> VraiUsage.tenir("parachute " + id + " (avancer jusqu'au bord de la tour)", t -> t.keyUp, avance));
    // One step per tick for duree ticks; the photo steps inside add further delays, so the fall
    // goes on during the shots.
    for (int tour = 0; tour < duree; tour++) {
      final int tourCapt = tour;
      VraiUsage.e(1, serveur -> {
        ServerPlayer joueur = VraiUsage.J(serveur);
        // On the first tick this variant is open, stores the drop from p_y0: a start at y 231 and
        // opening at y 218.5 gives 12.5 blocks.
        if ((Double) VraiUsage.memo.get("p_ouv") < 0 && Chutes.etat(joueur).ouvert == rang) {
          VraiUsage.memo.put("p_ouv", (Double) VraiUsage.memo.get("p_y0") - joueur.getY());
          VraiUsage.memo.put("p_t", tourCapt);
        }
        if (Chutes.etat(joueur).ouvert == rang) ((List<double[]>) VraiUsage.lire("p_ech")).add(new double[] { VraiUsage.N.getGameTime(), joueur.getY() });
      });
      // Shots 25 ticks into the loop, from the side and from below, and 40 ticks in from behind.
      if (tour == 25 && vueNom != null) {
        camRel(vueNom + "_cote", 7, 1, -3, 2.6);
        camRel(vueNom + "_dessous", 2.5, -4, 3, 2.8);
      }
      if (tour == 40 && vueNom != null) camDos(vueNom + "_dos");
    }
  }

  /** Vitesse de chute maximale sous la voile, entre deux releves distants d'au moins 40 tics. */
  static double vmax() {
    // Skips the first three samples. For each start sample it takes the first later sample at
    // least 40 ticks away and keeps the highest sink per tick: y 225 at tick 100, then 219.8 at
    // tick 140, gives 5.2 / 40 = 0.13. Returns 0 when no pair is 40 ticks apart.
    List<double[]> liste = (List<double[]>) VraiUsage.lire("p_ech");
    double v = 0;
    for (int i = 3; i < liste.size(); i++)
      for (int k = i + 1; k < liste.size(); k++) {
        double dt = liste.get(k)[0] - liste.get(i)[0];
        if (dt >= 40) { v = Math.max(v, (liste.get(i)[1] - liste.get(k)[1]) / dt); break; } // des le plus court espacement >= 2 s
      }
    return v;
  }

  /**
   * Four jumps, one per variant rank 0..3, each followed by its checks; the plain canopy's drift,
   * dz_toile, is the yardstick for the nuees jump.
   */
  static void parachutes() {
    saut("hole_parachute", 0, 14, 200, "parachute");
    // Opening must come after 11 to 14.5 blocks, the peak sink must lie in (0.1, 0.16], and the
    // landing must cost no health, with the canopy closed and the item flagged for refolding at
    // damage value 1.
    VraiUsage.e(4, serveur -> {
      ServerPlayer joueur = VraiUsage.J(serveur);
      ItemStack objet = joueur.getInventory().getItem(4);
      double ouv = (Double) VraiUsage.lire("p_ouv"), vmax = vmax(), pv0 = (Double) VraiUsage.lire("p_pv"),
          dz = joueur.getZ() - (Double) VraiUsage.memo.get("p_z0");
      String detail = String.format(Locale.ROOT,
          "ouvert apres %.1f blocs de chute, chute max sous la voile %.3f bloc/tic, au sol %s, PV %.0f -> %.0f, derive %.1f blocs, objet %s a replier %s",
          ouv, vmax, joueur.onGround(), pv0, joueur.getHealth(), dz, objet.getHoverName().getString(),
          Chutes.aReplier(objet));
      // Drift of the plain canopy, read later by the nuees check.
      VraiUsage.memo.put("dz_toile", dz);
      VraiUsage.verif("parachute : s'ouvre seul apres ~12 blocs de chute (dans la barre, pas en main)",
          ouv >= 11 && ouv <= 14.5, detail);
      VraiUsage.verif("parachute : sous la voile, la chute ne depasse pas 0,15 bloc/tic",
          vmax > 0.1 && vmax <= 0.16, detail);
      VraiUsage.verif("parachute : atterri sans degat, ferme, a replier",
          joueur.onGround() && joueur.getHealth() == pv0 && Chutes.etat(joueur).ouvert < 0
              && Chutes.aReplier(objet) && objet.getDamageValue() == 1, detail);
    });
    // Puts slot 4 in hand for the refold.
    VraiUsage.e(2, serveur -> VraiUsage.choisir(VraiUsage.J(serveur), 4));
    VraiUsage.sync();
    // 108 ticks of use covers the 5-second (100-tick) refold with a margin; the photos are taken
    // while the key is still held.
    VraiUsage.e(1, serveur -> VraiUsage.tenir("parachute (replier)", t -> t.keyUse, 108));
    VraiUsage.e(50, serveur -> {}); // photos pendant le repli
    camDos("parachute_replier");
    camFace("parachute_replier_face");
    VraiUsage.e(66, serveur -> {});
    VraiUsage.e(2, serveur -> {
      ItemStack objet = VraiUsage.J(serveur).getInventory().getItem(4);
      // Refolded means no longer flagged, with Chutes.pret reporting slot 4.
      VraiUsage.verif("parachute : clic maintenu 5 s, replie et pret",
          !Chutes.aReplier(objet) && Chutes.pret(VraiUsage.J(serveur)) == 4, "a replier " + Chutes.aReplier(objet)
              + ", nom " + objet.getHoverName().getString());
    });
    saut("hole_parachute_happevoile", 1, 14, 230, "happevoile");
    VraiUsage.e(4, serveur -> {
      double ouv = (Double) VraiUsage.lire("p_ouv");
      // This variant must open sooner: after 5 to 8.5 blocks.
      VraiUsage.verif("parachute de happevoile : s'ouvre des 6 blocs", ouv >= 5 && ouv <= 8.5,
          String.format(Locale.ROOT, "ouvert apres %.1f blocs, PV %.0f", ouv, VraiUsage.J(serveur).getHealth()));
    });
    saut("hole_parachute_nuees", 2, 175, 240, "nuees");
    VraiUsage.e(4, serveur -> {
      ServerPlayer joueur = VraiUsage.J(serveur);
      double dz = joueur.getZ() - (Double) VraiUsage.memo.get("p_z0"), dzt = (Double) VraiUsage.lire("dz_toile");
      // It must end more than 15 blocks further south than the plain canopy's drift, with health
      // unchanged.
      VraiUsage.verif("parachute des nuees : dirige vers l'avant, bien plus loin que la derive de la toile",
          dz > dzt + 15 && joueur.getHealth() == (Double) VraiUsage.memo.get("p_pv"),
          String.format(Locale.ROOT, "avance %.1f blocs (toile %.1f), PV %.0f", dz, dzt, joueur.getHealth()));
    });
    saut("hole_parachute_chauvoeil", 3, 14, 230, "chauvoeil");
    // 30 extra ticks, so it has time to refold by itself after landing.
    VraiUsage.e(30, serveur -> {});
    VraiUsage.e(2, serveur -> {
      ItemStack objet = VraiUsage.J(serveur).getInventory().getItem(4);
      VraiUsage.verif("parachute de chauvoeil : atterri, replie seul",
          VraiUsage.J(serveur).onGround() && !Chutes.aReplier(objet)
              && VraiUsage.J(serveur).getHealth() == (Double) VraiUsage.memo.get("p_pv"),
          String.format(Locale.ROOT, "ouvert apres %.1f, a replier %s, PV %.0f", (Double) VraiUsage.memo.get("p_ouv"),
              Chutes.aReplier(objet), VraiUsage.J(serveur).getHealth()));
    });
  }

  // ---- matelas ----

  static void matelas() {
    VraiUsage.e(2, serveur -> sonde(VraiUsage.J(serveur), "matelas"));
    // Places the four mattress versions side by side by aiming at x 8.5 + r, z 22.5, so they
    // occupy x 8..11 at y 0, z 22.
    for (int r = 0; r < 4; r++) {
      final int rangFixe = r;
      VraiUsage.e(2, serveur -> {
        VraiUsage.enMain(VraiUsage.J(serveur), VraiUsage.stack(Chutes.V_MATELAS[rangFixe]));
        VraiUsage.viser(VraiUsage.J(serveur), w(9.5, 0, 19), w(8.5 + rangFixe, 0, 22.5));
      });
      VraiUsage.cliquer("matelas " + Chutes.V_MATELAS[r] + " (poser)");
    }
    VraiUsage.e(4, serveur -> {
      int compte = 0;
      // Counts BlocMatelas blocks on those four spots; 4 are expected.
      for (int x = 8; x <= 11; x++) if (VraiUsage.N.getBlockState(b(x, 0, 22)).getBlock() instanceof BlocMatelas) compte++;
      VraiUsage.verif("matelas : poses d'un clic droit (4 versions)", compte == 4, compte + " / 4 matelas sur la dalle");
    });
    // chutes sur le matelas de toile, de 18,25 puis 30,25 blocs
    int[] hauteurs = { 19, 31 };
    for (int i = 0; i < 2; i++) {
      final int hauteur = hauteurs[i];
      final int indice = i;
      VraiUsage.e(2, serveur -> {
        // One glass block as the launch platform, at hauteur - 1 above the version-0 mattress at x
        // 8, so the feet start at hauteur.
        fill(8, hauteur - 1, 22, 8, hauteur - 1, 22, Blocks.GLASS.defaultBlockState()); // plate-forme de depart
        pv(VraiUsage.J(serveur));
        VraiUsage.enMain(VraiUsage.J(serveur), ItemStack.EMPTY);
        VraiUsage.viser(VraiUsage.J(serveur), w(8.5, hauteur, 22.5), w(8.5, hauteur + 1, 30.5));
      });
      VraiUsage.sync();
      // Health is stored and chute cleared before the glass is removed, so the next fall event
      // belongs to this drop.
      VraiUsage.e(4, serveur -> {
        VraiUsage.memo.put("m_pv", (double) VraiUsage.J(serveur).getHealth());
        chute = null;
        fill(8, hauteur - 1, 22, 8, hauteur - 1, 22, Blocks.AIR.defaultBlockState());
      });
      // The first drop waits longer; the second gets 30 more ticks after its photo.
      VraiUsage.e(hauteur == 19 ? 50 : 30, serveur -> {});
      if (hauteur == 31) { camRel("matelas_chute", 4, 1, -3, 0.8); VraiUsage.e(30, serveur -> {}); }
      VraiUsage.e(2, serveur -> {
        ServerPlayer joueur = VraiUsage.J(serveur);
        // d puts the landing surface 0.75 above the floor: 19 gives 18.25 and 31 gives 30.25; the
        // detail's no-mattress figure ceil(d - 3) is 16 and 28.
        double d = hauteur - 0.75, perdu = (Double) VraiUsage.memo.get("m_pv") - joueur.getHealth();
        float[] mesure = chute;
        double calc = mesure == null ? 0 : mesure[2];
        String detail = String.format(Locale.ROOT,
            "chute %.2f blocs, serveur : %s -> %.0f PV (sans matelas %.0f), PV perdus %.0f, y %.2f, sol %s, entrant %s",
            d, mesure == null ? "aucune chute a encaisser"
                : String.format(Locale.ROOT, "distance %.2f x %.2f", mesure[0], mesure[1]),
            calc, Math.ceil(d - 3), perdu, joueur.getY(), joueur.onGround(), entrant);
        // The first drop must cost nothing; the second needs a fall event with damage within 1 of
        // half the plain damage, ceil(27.25 x 0.5) = 14, so 13 to 15 passes.
        if (indice == 0)
          VraiUsage.verif("matelas de toile : chute de 18, aucun degat",
              joueur.onGround() && calc == 0 && perdu == 0, detail);
        else VraiUsage.verif("matelas de toile : chute de 30, moitie des degats",
            joueur.onGround() && mesure != null && Math.abs(calc - Math.ceil((d - 3) * 0.5)) <= 1, detail);
      });
    }
    cam("matelas_rangee", w(13.5, 2.2, 18), w(9.5, 0.3, 22.5));
    cam("matelas_rangee_bas", w(9.8, 0.9, 19.4), w(9.8, 0.4, 22.5));
  }

  // ---- filet ----

  static void filet() {
    VraiUsage.e(2, serveur -> {
      // Two net items: the first click only stores a point, the second stretches the net and uses
      // one item.
      VraiUsage.enMain(VraiUsage.J(serveur), new ItemStack(VraiUsage.stack(Chutes.V_FILET[0]).getItem(), 2));
      VraiUsage.viser(VraiUsage.J(serveur), w(-2.5, 0, 27), w(-5, 0.5, 29.5)); // vise la paroi ouest
    });
    VraiUsage.cliquer("filet (premier clic : paroi ouest)");
    VraiUsage.e(4, serveur -> {
      // The first click stores the wall point in the item's POINT_FILET component as 4 integers.
      List<Integer> points = VraiUsage.J(serveur).getMainHandItem().get(Chutes.POINT_FILET.get());
      VraiUsage.verif("filet : premier clic sur la paroi, point retenu", points != null && points.size() == 4,
          "point " + points);
      VraiUsage.viser(VraiUsage.J(serveur), w(-2.5, 0, 27), w(0, 0.5, 29.5)); // vise la paroi d'en face
    });
    VraiUsage.cliquer("filet (second clic : paroi d'en face)");
    VraiUsage.e(4, serveur -> {
      // Counts net panels reached from the pit's middle block; the 5 x 3 pit (x -5..-1, z 28..30)
      // gives 15.
      int pans = BlocFilet.pans(VraiUsage.N, b(-3, 0, 29)).size();
      VraiUsage.verif("filet : second clic sur la paroi d'en face, tendu (5 x 3)", pans == 15
          && VraiUsage.J(serveur).getMainHandItem().getCount() == 1, pans + " pans, objets restants "
              + VraiUsage.J(serveur).getMainHandItem().getCount());
    });
    cam("filet_tendu", w(-3, 3.6, 24), w(-3, 0.4, 29.5));
    // chute sur le filet depuis une plate-forme de verre, le joueur a y 214
    VraiUsage.e(2, serveur -> {
      // Glass at y 13 puts the feet at y 14 over the net, which is 200 + 14 = 214.
      fill(-3, 13, 29, -3, 13, 29, Blocks.GLASS.defaultBlockState());
      pv(VraiUsage.J(serveur));
      VraiUsage.enMain(VraiUsage.J(serveur), ItemStack.EMPTY);
      VraiUsage.viser(VraiUsage.J(serveur), w(-2.5, 14, 29.5), w(-2.5, 15, 40.5));
    });
    VraiUsage.sync();
    VraiUsage.e(4, serveur -> {
      VraiUsage.memo.put("f_pv", (double) VraiUsage.J(serveur).getHealth());
      chute = null;
      fill(-3, 13, 29, -3, 13, 29, Blocks.AIR.defaultBlockState());
    });
    VraiUsage.e(60, serveur -> {}); // 3 s : la chute et l'impact
    VraiUsage.e(2, serveur -> {
      ServerPlayer joueur = VraiUsage.J(serveur);
      // The no-net figure ceil(d - 3 + 8) = 19 adds 8 blocks to the drop. The check needs a
      // multiplier of 0.2 within 0.01 and damage above 0 and at most ceil(10.47 x 0.2) + 1 = 4.
      double d = 13.47, perdu = (Double) VraiUsage.memo.get("f_pv") - joueur.getHealth();
      float[] mesure = chute;
      double calc = mesure == null ? -1 : mesure[2];
      // The net block at the pit centre must have worn exactly one step, USURE 1.
      BlockState etatBloc = VraiUsage.N.getBlockState(b(-3, 0, 29));
      String detail = String.format(Locale.ROOT,
          "chute %.1f blocs, serveur : %s -> %.0f PV (sans filet ~%.0f), PV perdus %.0f, y %.2f, usure %s, entrant %s",
          d, mesure == null ? "aucune"
              : String.format(Locale.ROOT, "distance %.2f x %.2f", mesure[0], mesure[1]),
          calc, Math.ceil(d - 3 + 8), perdu, joueur.getY(),
          etatBloc.getBlock() instanceof BlocFilet ? etatBloc.getValue(BlocFilet.USURE) : "-", entrant);
      // rattrape dans le filet, au-dessus de la fosse ; degats x0,2 ; filet use d'un cran
      VraiUsage.verif("filet : rattrape (dans le filet, au-dessus de la fosse), degats x0,2",
          joueur.getY() > B.getY() + 0.3 && joueur.getY() < B.getY() + 1.6
              && mesure != null && Math.abs(mesure[1] - 0.2f) < 1e-2f && calc > 0
              && calc <= Math.ceil((d - 3) * 0.2) + 1 && etatBloc.getBlock() instanceof BlocFilet
              && etatBloc.getValue(BlocFilet.USURE) == 1, detail);
    });
    cam("filet_reception", w(2.5, 2, 26), w(-2.5, 0.6, 29.5));
    cam("filet_reception_haut", w(-2.5, 6, 25.5), w(-2.5, 0.6, 29.5));
    // deux autres filets (versions 1 et 2) tendus sur deux fosses voisines, pour la photo
    VraiUsage.e(2, serveur -> {
      // Two more pits west of the first, x -12..-8 at z 28..30 and z 33..35, walled at x -13 and x
      // -7, get nets of versions 1 and 2 stretched directly through ObjetFilet.tendre, without
      // clicks.
      fill(-12, -1, 28, -8, -1, 30, Blocks.AIR.defaultBlockState());
      fill(-13, 0, 28, -13, 1, 30, Blocks.STONE_BRICKS.defaultBlockState());
      fill(-7, 0, 28, -7, 1, 30, Blocks.STONE_BRICKS.defaultBlockState());
      fill(-12, -1, 33, -8, -1, 35, Blocks.AIR.defaultBlockState());
      fill(-13, 0, 33, -13, 1, 35, Blocks.STONE_BRICKS.defaultBlockState());
      fill(-7, 0, 33, -7, 1, 35, Blocks.STONE_BRICKS.defaultBlockState());
      ObjetFilet.tendre(VraiUsage.N, b(-13, 0, 29), Direction.EAST, b(-7, 0, 29), Direction.WEST, 1, true);
      ObjetFilet.tendre(VraiUsage.N, b(-13, 0, 34), Direction.EAST, b(-7, 0, 34), Direction.WEST, 2, true);
      VraiUsage.viser(VraiUsage.J(serveur), w(-2.5, 0, 25), w(-2.5, 0, 35));
    });
    VraiUsage.sync();
    cam("filets_trois", w(-6, 4.5, 23), w(-7, 0.3, 31));
  }

  // ---- toboggan ----

  static Toboggan luge() {
    // Null when no sledge is in the arena box; used both to find the placed sledge and to confirm
    // it was picked up.
    List<Toboggan> liste = VraiUsage.N.getEntitiesOfClass(Toboggan.class, new AABB(w(-22, -10, -4), w(22, 34, 56)));
    return liste.isEmpty() ? null : liste.get(0);
  }

  static void toboggan() {
    // Aims at the top of the snow platform, at y 8.
    VraiUsage.e(2, serveur -> {
      VraiUsage.enMain(VraiUsage.J(serveur), VraiUsage.stack(Chutes.V_TOBOGGAN[0]));
      VraiUsage.viser(VraiUsage.J(serveur), w(13.5, 8, 2), w(13.5, 8, 4.4)); // vise le haut de la pente de neige
    });
    VraiUsage.cliquer("toboggan (poser sur la neige)");
    VraiUsage.e(4, serveur -> {
      Toboggan toboggan = luge();
      // Placing must use up the single sledge item, leaving the hand empty.
      VraiUsage.verif("toboggan : pose d'un clic droit sur la neige", toboggan != null
          && VraiUsage.J(serveur).getMainHandItem().isEmpty(), toboggan == null ? "aucun"
          : String.format(Locale.ROOT, "toboggan en %.1f %.1f %.1f, lacet %.0f", toboggan.getX() - B.getX(),
              toboggan.getY() - B.getY(), toboggan.getZ() - B.getZ(), toboggan.getYRot()));
      // Aims at the sledge itself, so the next click mounts it.
      if (toboggan != null) VraiUsage.viser(VraiUsage.J(serveur), w(13.5, 8, 2), toboggan.position().add(0, 0.2, 0));
    });
    VraiUsage.cliquer("toboggan (monter)");
    VraiUsage.e(2, serveur -> {
      Entity vehicule = VraiUsage.J(serveur).getVehicle();
      // Start height for the descent check.
      VraiUsage.memo.put("t_y0", VraiUsage.J(serveur).getY());
      VraiUsage.verif("toboggan : clic droit dessus, on y monte", vehicule instanceof Toboggan, "vehicule " + vehicule);
    });
    VraiUsage.e(2, serveur -> {});
    camDos("toboggan_descente_dos");
    camRel("toboggan_descente_cote", 4, 1.2, 1, 0.5);
    VraiUsage.e(60, serveur -> {}); // descente en roue libre, sans toucher aux commandes
    VraiUsage.e(2, serveur -> {
      ServerPlayer joueur = VraiUsage.J(serveur);
      Entity vehicule = joueur.getVehicle();
      double desc = (Double) VraiUsage.memo.get("t_y0") - joueur.getY();
      // Passes when still seated after dropping at least 7.5 blocks and passing z 12, beyond the
      // slope's last step at z 11.
      VraiUsage.verif("toboggan : il glisse seul dans la pente de neige jusqu'en bas, on reste assis", vehicule instanceof Toboggan
          && desc >= 7.5 && joueur.getZ() > B.getZ() + 12, String.format(Locale.ROOT,
          "descendu %.1f blocs, z %.1f, vehicule %s", desc, joueur.getZ() - B.getZ(),
          vehicule == null ? "aucun" : vehicule.getType().getDescriptionId()));
    });
    camRel("toboggan_arrive", 3.5, 1.8, 3.5, 0.5);
    VraiUsage.e(2, serveur -> VraiUsage.memo.put("t_z1", VraiUsage.J(serveur).getZ()));
    // 20 ticks of forward, then 26 of waiting; 0.8 to 2.5 blocks of movement counts as a slow
    // push.
    VraiUsage.e(1, serveur -> VraiUsage.tenir("toboggan (avancer sur le plat)", t -> t.keyUp, 20));
    VraiUsage.e(26, serveur -> {});
    VraiUsage.e(2, serveur -> {
      double dz = VraiUsage.J(serveur).getZ() - (Double) VraiUsage.memo.get("t_z1");
      VraiUsage.verif("toboggan : sur le plat, avancer le pousse (lentement)",
          VraiUsage.J(serveur).getVehicle() instanceof Toboggan && dz > 0.8 && dz < 2.5,
          String.format(Locale.ROOT, "pousse de %.2f bloc en 1 s", dz));
    });
    // Six ticks of crouch dismount; the check comes 12 ticks later.
    VraiUsage.e(1, serveur -> VraiUsage.tenir("toboggan (descendre : accroupi)", t -> t.keyShift, 6));
    VraiUsage.e(12, serveur -> VraiUsage.verif("toboggan : accroupi, on en descend", VraiUsage.J(serveur).getVehicle() == null,
        "vehicule " + VraiUsage.J(serveur).getVehicle()));
    // ramasser : accroupi, main vide, face a la luge
    VraiUsage.e(2, serveur -> {
      Toboggan toboggan = luge();
      VraiUsage.enMain(VraiUsage.J(serveur), ItemStack.EMPTY);
      // Stands 1.6 blocks west of the sledge with an empty hand, looking at it.
      if (toboggan != null) VraiUsage.viser(VraiUsage.J(serveur), toboggan.position().add(-1.6, 0, 0),
          toboggan.position().add(0, 0.2, 0));
    });
    VraiUsage.sync(); // le serveur doit voir la visee avant le clic
    // Crouch is held 14 ticks, so it is still on when the click comes after the 4-tick wait.
    VraiUsage.e(1, serveur -> VraiUsage.tenir("toboggan (accroupi pour le ramasser)", t -> t.keyShift, 14));
    VraiUsage.e(4, serveur -> {});
    VraiUsage.cliquer("toboggan (accroupi, main vide : ramasser)");
    VraiUsage.e(12, serveur -> {
      ItemStack main = VraiUsage.J(serveur).getMainHandItem();
      // Picked up means no sledge left in the arena and the version-0 item in the main hand.
      VraiUsage.verif("toboggan : accroupi + clic droit main vide, ramasse",
          luge() == null && main.is(VraiUsage.stack(Chutes.V_TOBOGGAN[0]).getItem()),
          "main " + main + ", toboggan au sol " + (luge() != null));
    });
    // trois toboggans (versions 0 a 2) en haut de la pente, pour la photo
    VraiUsage.e(2, serveur -> {
      // Spawns versions 0, 1 and 2 side by side at x 12.5..14.5 on the platform top for the group
      // photo; regler sets the version before the entity is added.
      for (int r = 0; r < 3; r++) {
        Toboggan toboggan = Chutes.TOBOGGAN.get().create(VraiUsage.N);
        toboggan.regler(r);
        toboggan.moveTo(B.getX() + 12.5 + r, B.getY() + 8, B.getZ() + 2, 0, 0);
        VraiUsage.N.addFreshEntity(toboggan);
      }
      VraiUsage.viser(VraiUsage.J(serveur), w(18, 0, 2.5), w(13.5, 8, 2.5)); // face a l'ouest
    });
    VraiUsage.sync();
    cam("toboggans_trois", w(17, 10.5, 0), w(13.5, 8.1, 2.2));
    cam("toboggans_trois_face", w(13.5, 9.2, 6.5), w(13.5, 8.1, 2.2));
  }
}
