package com.fentetia.hole.faune.s13.client;

import com.fentetia.hole.faune.s14.DracSiphons;
import com.fentetia.hole.faune.s14.DracsS14;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate14.TerrainStrate14;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

/**
 * Le Drac des siphons sur le vrai serveur. On le pose a la main au coude d'un siphon sombre, puis on verifie
 * l'affut (quasi invisible dans le noir), la vraie chasse du joueur en apnee, la morsure sur la vraie barre
 * (2 PV, 3 bulles, -40 % de nage pendant deux secondes), le lacher et la flasque d'air bue sous l'eau au
 * clic droit.
 */
final class VraiUsageDracS14 {

    private VraiUsageDracS14() {
    }

    static final String PREFIXE = "t301_drac_";
    static ServerLevel niveau;
    static DracSiphons drac;
    static java.util.UUID dracId; // pour retrouver l'entite si la reference tenue n'est plus la bonne
    static BlockPos coude;   // le coude du siphon ou s'affute le drac
    static Vec3 jp;          // le point ou le joueur attend pour etre chasse

    /** Reprend l'entite du drac par son UUID si la reference tenue n'est plus la bonne. */
    static void suivre() {
        if (dracId != null && niveau != null
                && niveau.getEntity(dracId) instanceof DracSiphons d && d != drac) {
            drac = d;
        }
    }

    /** Comme VraiUsage.e, en resynchronisant d'abord le drac. */
    static void apres(int attente, java.util.function.Consumer<MinecraftServer> action) {
        // suivre runs first so that every delayed action sees the current drac entity.
        VraiUsage.e(attente, s -> {
            suivre();
            action.accept(s);
        });
    }

    // ===== Points de vue autour du drac =====
    /** Les points de vue des cadrages. */
    static final java.util.List<Vec3> YEUX = new java.util.ArrayList<>();

    static Vec3 centre() {
        return drac == null ? null : drac.getBoundingBox().getCenter();
    }

    /** Jusqu'a k points de vue libres autour de c, avec vue degagee sur c et ecartes d'au moins 25 degres
     *  d'azimut les uns des autres. */
    static java.util.List<Vec3> autour(Vec3 c, int k) {
        // 1) tous les points libres avec vue degagee sur la cible.
        java.util.List<Vec3> ok = new java.util.ArrayList<>();
        java.util.List<Double> az = new java.util.ArrayList<>();
        for (double r : new double[] {3.2, 2.6, 3.6, 2.2}) {
            for (double dy : new double[] {0.5, 0.0, 1.0, -0.3}) {
                for (int i = 0; i < 24; i++) {
                    double a = i * Math.PI * 2.0 / 24;
                    Vec3 p = c.add(Math.cos(a) * r, dy, Math.sin(a) * r);
                    BlockPos b = BlockPos.containing(p);
                    // Viewpoints are kept under 253.2, just below the 253.4 height that the chase
                    // logs as low tide.
                    if (!niveau.getBlockState(b).getCollisionShape(niveau, b).isEmpty() || p.y > 253.20000000000002) {
                        continue; // dans un bloc, ou trop haut
                    }
                    // Fluid.NONE lets water not block the sight line; only solid collision shapes
                    // count.
                    if (niveau.clip(new ClipContext(p, c, ClipContext.Block.COLLIDER,
                            ClipContext.Fluid.NONE, CollisionContext.empty())).getType() != HitResult.Type.MISS) {
                        continue;
                    }
                    ok.add(p);
                    az.add(a);
                }
            }
        }
        // 2) a chaque tour, le point le plus eloigne en azimut de ceux deja pris.
        java.util.List<Vec3> pris = new java.util.ArrayList<>();
        java.util.List<Double> prisA = new java.util.ArrayList<>();
        // If no point is free, the result is empty, and oeil() then returns null, so cam skips
        // both the teleport and the camera placement.
        while (pris.size() < k && !ok.isEmpty()) {
            int best = 0;
            double bd = -1;
            for (int i = 0; i < ok.size(); i++) {
                double d = Double.MAX_VALUE;
                for (double q : prisA) {
                    // wrapDegrees brings the difference into -180..180, so after abs it is the
                    // shorter arc between 0 and 180 degrees.
                    d = Math.min(d, Math.abs(net.minecraft.util.Mth.wrapDegrees(
                            Math.toDegrees(az.get(i) - q))));
                }
                // The first pick has no earlier angle to compare with, so d is forced to 0.
                // Because bd starts at -1, index 0 wins, which is the first free candidate in loop
                // order (radius 3.2, dy 0.5 first).
                if (prisA.isEmpty()) {
                    d = 0;
                }
                if (d > bd) {
                    bd = d;
                    best = i;
                }
            }
            // Azimuths are multiples of 15 degrees, so the 25 degree floor really means at least
            // 30 degrees apart. Points at the same azimuth but another radius or height score 0
            // and end the selection.
            if (!prisA.isEmpty() && bd < 25.0) {
                break; // plus aucun point assez ecarte
            }
            pris.add(ok.remove(best));
            prisA.add(az.remove(best));
        }
        return pris;
    }

    /** Un cadrage : le joueur spectateur se pose au point de vue si demande, le client pose la camera de
     *  l'oeil vers la cible, on capture, puis la camera revient au joueur. */
    static void cam(String nom, java.util.function.Supplier<Vec3> oeil,
            java.util.function.Supplier<Vec3> vise, boolean deplacer) {
        if (deplacer) {
            apres(1, s -> {
                Vec3 q = oeil.get();
                if (q == null) {
                    return;
                }
                ServerPlayer j = VraiUsage.J(s);
                j.setGameMode(net.minecraft.world.level.GameType.SPECTATOR);
                // Subtracting the 1.62 eye height puts the player's eye exactly at q.
                j.teleportTo(niveau, q.x, q.y - 1.62, q.z, j.getYRot(), j.getXRot());
            });
            VraiUsage.sync();
            apres(25, s -> {
                // laisser le client rattraper le deplacement
            });
            VraiUsage.sync();
        }
        // l'oeil et la cible sont lus cote serveur, le client pose la camera
        Vec3[] qv = new Vec3[2];
        apres(1, s -> {
            qv[0] = oeil.get();
            qv[1] = qv[0] == null ? null : vise.get(); // sans oeil, la cible n'est pas lue
            if (qv[0] != null && qv[1] != null) {
                VraiUsage.CLIENT.add(() -> com.fentetia.hole.faune.s13.client.VraiUsageCarnetsS13.poserCam(qv[0], qv[1]));
            }
        });
        VraiUsage.sync();
        CaptureS13.etape(PREFIXE + nom, 6, null);
        // rendre la camera au joueur
        apres(1, s -> VraiUsage.CLIENT.add(() -> net.minecraft.client.Minecraft.getInstance()
                .setCameraEntity(net.minecraft.client.Minecraft.getInstance().player)));
        VraiUsage.sync();
    }

    static java.util.function.Supplier<Vec3> oeil(int i) {
        // The index wraps modulo the number of viewpoints, so oeil(2) still works when only two
        // points were found.
        return () -> YEUX.isEmpty() ? null : YEUX.get(i % YEUX.size());
    }

    /** Pose jusqu'a quatre blocs de lumiere pres du drac, ou remet les blocs d'avant. */
    static final java.util.List<BlockPos> LUMIERES = new java.util.ArrayList<>();
    static final java.util.List<net.minecraft.world.level.block.state.BlockState> AVANT = new java.util.ArrayList<>();

    static void lumieres(boolean oui) {
        apres(1, s -> {
            if (niveau == null || drac == null) {
                return;
            }
            if (oui) {
                BlockPos o = BlockPos.containing(centre());
                for (BlockPos b : BlockPos.betweenClosed(o.offset(-2, -1, -2), o.offset(2, 2, 2))) {
                    if (LUMIERES.size() >= 4) {
                        break;
                    }
                    // betweenClosed reuses one mutable position, so it must be copied before it is
                    // stored.
                    BlockPos p = b.immutable();
                    // distSqr < 2 drops the centre block and its six face neighbours, while
                    // diagonals (distSqr 2) may hold a light. distSqr < 5 between lights keeps
                    // them at least one knight's move apart, for example (2,1,0).
                    if (!niveau.getBlockState(p).isAir() || p.distSqr(o) < 2
                            || LUMIERES.stream().anyMatch(q -> q.distSqr(p) < 5)) {
                        continue;
                    }
                    // LUMIERES and AVANT are parallel lists: index i of AVANT is the state that
                    // was at LUMIERES[i], and restoring relies on that order. If they are not
                    // cleared, a second call adds nothing because the size is already 4.
                    LUMIERES.add(p);
                    AVANT.add(niveau.getBlockState(p));
                    // Flag 3 notifies neighbours and sends the change to clients, so the light
                    // shows in the capture.
                    niveau.setBlock(p, net.minecraft.world.level.block.Blocks.LIGHT.defaultBlockState()
                            .setValue(net.minecraft.world.level.block.LightBlock.LEVEL, 15), 3);
                }
                CaptureS13.journal("[vrai] t301 : " + LUMIERES.size() + " blocs de lumiere (15) poses pres du drac " + LUMIERES);
            } else {
                for (int i = 0; i < LUMIERES.size(); i++) {
                    niveau.setBlock(LUMIERES.get(i), AVANT.get(i), 3);
                }
                CaptureS13.journal("[vrai] t301 : lumieres retirees (" + LUMIERES.size() + ")");
                LUMIERES.clear();
                AVANT.clear();
            }
        });
        VraiUsage.sync();
        apres(30, s -> { // laisser la lumiere se propager
        });
        VraiUsage.sync();
    }

    /** Parmi les douze siphons les plus proches du pied, celui dont le coude est le moins eclaire (bloc ou
     *  ciel) ; on s'arrete des qu'un coude est a 1 ou moins. A defaut, la galerie donnee. */
    static TerrainStrate14.Galerie siphonSombre(TerrainStrate14 t, TerrainStrate14.Galerie defaut) {
        double[] pd = t.pied();
        java.util.List<TerrainStrate14.Galerie> l = new java.util.ArrayList<>(DracsS14.siphons(pd[0], pd[2], 0, 320));
        // Galeries are ordered by the horizontal distance from their creux midpoint to the pied.
        // pd[0] and pd[2] are x and z, and m[0] and m[1] are x and z.
        l.sort(java.util.Comparator.comparingDouble(g -> {
            double[] m = com.fentetia.hole.strate14.CheminsMaree14.at(g, (g.creux0 + g.creux1) / 2D);
            return Math.hypot(m[0] - pd[0], m[1] - pd[2]);
        }));
        TerrainStrate14.Galerie best = defaut;
        // 99 is above any light level, so the first coude found always wins. If no coude is found,
        // the fallback galerie is kept and 99 is logged and stored.
        int bl = 99;
        StringBuilder sb = new StringBuilder();
        // The loop stops early once a coude at light 1 or less is found, and never looks past the
        // twelve nearest.
        for (int i = 0; i < Math.min(12, l.size()) && bl > 1; i++) {
            TerrainStrate14.Galerie g = l.get(i);
            double[] m = com.fentetia.hole.strate14.CheminsMaree14.at(g, (g.creux0 + g.creux1) / 2D);
            int ex = net.minecraft.util.Mth.floor(m[0]);
            int ez = net.minecraft.util.Mth.floor(m[1]);
            // The 3x3 chunks around the midpoint are loaded before coude and getBrightness read
            // the blocks there. >> 4 gives the chunk index and also handles negatives: ex = -1
            // gives chunk -1.
            for (int cx = (ex >> 4) - 1; cx <= (ex >> 4) + 1; cx++) {
                for (int cz = (ez >> 4) - 1; cz <= (ez >> 4) + 1; cz++) {
                    niveau.getChunk(cx, cz);
                }
            }
            BlockPos c = DracsS14.coude(niveau, ex, ez);
            if (c == null) {
                continue;
            }
            int lu = 0;
            // Light is the maximum of block and sky light, on the coude block and on the block
            // above it.
            for (BlockPos b : new BlockPos[] {c, c.above()}) {
                lu = Math.max(lu, Math.max(niveau.getBrightness(net.minecraft.world.level.LightLayer.BLOCK, b),
                        niveau.getBrightness(net.minecraft.world.level.LightLayer.SKY, b)));
            }
            sb.append(' ').append(c.toShortString()).append('=').append(lu);
            if (lu < bl) {
                bl = lu;
                best = g;
            }
        }
        CaptureS13.journal("[vrai] t301 : lumiere aux coudes des siphons proches :" + sb + " -> retenu lumiere " + bl);
        lumiereCoude = bl;
        return best;
    }

    static int lumiereCoude = -1;

    /** Garde-fou de capture : remet le joueur a pleine sante sous 8 PV. */
    static void soigner(ServerPlayer j) {
        // The threshold of 8 health leaves room for several 2 health bites before the player is
        // topped up.
        if (j.getHealth() < 8) {
            j.setHealth(j.getMaxHealth());
            CaptureS13.journal("[vrai] t301 : joueur soigne (garde-fou de capture)");
        }
    }

    static void serie() {
        // The series runs only when a capture selection is set and t301_drac is kept in it.
        if (CaptureS13.SEUL.isEmpty() || !CaptureS13.retenue("t301_drac")) {
            return;
        }
        apres(20, s -> {
            // repartir de zero
            drac = null;
            dracId = null;
            niveau = Strates.strate14(s);
            TerrainStrate14 t = TerrainStrate14.actuel();
            if (niveau == null || t == null) {
                CaptureS13.journal("[vrai] t301 : pas de S14, serie annulee");
                return;
            }
            // maree fixee a la phase 0
            com.fentetia.hole.strate14.Maree14.fixerPhase(s, 0);
            com.fentetia.hole.strate14.CheminsMaree14 chemins = new com.fentetia.hole.strate14.CheminsMaree14(t);
            chemins.choisir();
            TerrainStrate14.Galerie g = siphonSombre(t, chemins.siphon);
            if (g == null) {
                CaptureS13.journal("[vrai] t301 : aucun siphon, serie annulee");
                return;
            }
            double mid = (g.creux0 + g.creux1) / 2D;
            double[] m = com.fentetia.hole.strate14.CheminsMaree14.at(g, mid);
            int ex = net.minecraft.util.Mth.floor(m[0]);
            int ez = net.minecraft.util.Mth.floor(m[1]);
            // A 5x5 chunk area is loaded so that the drac search, the coude and the prey coudes
            // along the galerie are all readable.
            for (int cx = (ex >> 4) - 2; cx <= (ex >> 4) + 2; cx++) {
                for (int cz = (ez >> 4) - 2; cz <= (ez >> 4) + 2; cz++) {
                    niveau.getChunk(cx, cz);
                }
            }
            // retirer les dracs deja presents autour du siphon
            for (DracSiphons d : niveau.getEntitiesOfClass(DracSiphons.class,
                    new net.minecraft.world.phys.AABB(ex - 96, 200, ez - 96, ex + 96, 300, ez + 96))) {
                d.discard();
            }
            // le drac s'affute au coude du siphon retenu
            coude = DracsS14.coude(niveau, ex, ez);
            if (coude == null) {
                CaptureS13.journal("[vrai] t301 : pas de place au coude (" + ex + ", " + ez + "), serie annulee");
                return;
            }
            // la proie : un coude de la meme galerie, de 3 a 9 pas de part et d'autre du milieu, a au moins
            // 3 blocs du drac et les yeux sous 253,4
            jp = null;
            for (int pas = 3; pas <= 9 && jp == null; pas++) {
                // Candidates are tried as +3, -3, +4, -4 and so on; the first valid one ends both
                // loops.
                for (int sens : new int[] {1, -1}) {
                    double[] q = com.fentetia.hole.strate14.CheminsMaree14.at(g, mid + sens * pas);
                    BlockPos b = DracsS14.coude(niveau, net.minecraft.util.Mth.floor(q[0]),
                            net.minecraft.util.Mth.floor(q[1]));
                    // The player stands at about b.y + 0.05 with eyes 1.62 higher, and 1.72 leaves
                    // a little margin under 253.4, the low-tide height in the chase log. For
                    // example, b.y = 251 gives 252.72 and passes, while b.y = 252 gives 253.72 and
                    // is rejected. distSqr ≥ 9 keeps the prey at least 3 blocks from the drac.
                    if (b != null && b.distSqr(coude) >= 9.0 && b.getY() + 1.72 < 253.4) {
                        jp = new Vec3(b.getX() + 0.5, b.getY() + 0.05, b.getZ() + 0.5);
                        break;
                    }
                }
            }
            // le joueur, spectateur, a cote du coude
            ServerPlayer j0 = VraiUsage.J(s);
            j0.setGameMode(net.minecraft.world.level.GameType.SPECTATOR);
            j0.teleportTo(niveau, coude.getX() + 0.5, coude.getY() + 1.0, coude.getZ() + 2.5, j0.getYRot(),
                    j0.getXRot());
            drac = DracsS14.placer(niveau, coude, niveau.getRandom());
            dracId = drac.getUUID();
            drac.setNoAi(true); // immobile le temps des cadrages
            // This keeps the placed drac from despawning during the long series.
            drac.setPersistenceRequired();
            // tourne vers le lacet 0
            drac.setYRot(0);
            // Body and head yaw are set together with the entity yaw so that the rendered pose
            // faces yaw 0 at once.
            drac.yBodyRot = 0;
            drac.yHeadRot = 0;
            YEUX.clear();
            YEUX.addAll(autour(centre(), 3));
            ServerPlayer j = VraiUsage.J(s);
            j.setGameMode(net.minecraft.world.level.GameType.SPECTATOR);
            j.removeAllEffects(); // pas d'effets restes d'une serie precedente
            VraiUsage.N = niveau;
            CaptureS13.journal(String.format(java.util.Locale.ROOT,
                    "[vrai] t301 : drac au coude %s du siphon (%d, %d), proie en %s, %d points de vue %s",
                    coude.toShortString(), ex, ez, jp, YEUX.size(), YEUX));
        });
        VraiUsage.sync();

        // ===== 1. L'affut : invisible dans la nuit de la canalisation =====
        for (int i = 0; i < 3; i++) {
            cam("sombre_" + (i + 1), oeil(i), VraiUsageDracS14::centre, true);
        }
        apres(1, s -> {
            if (drac == null) {
                return;
            }
            int l = Math.max(niveau.getBrightness(net.minecraft.world.level.LightLayer.BLOCK, drac.blockPosition()),
                    niveau.getBrightness(net.minecraft.world.level.LightLayer.SKY, drac.blockPosition()));
            VraiUsage.verif("t301 drac a l'affut dans un siphon noir (quasi invisible)", l <= 2,
                    String.format(java.util.Locale.ROOT,
                            "lumiere au drac %d (coude retenu %d) -> opacite de la peau %.2f",
                            l, lumiereCoude, DracSiphons.visibilite(l, drac.eclat())));
        });
        VraiUsage.sync();

        // ===== 2. Eclaire, il se montre (des lumieres posees pres de lui) =====
        lumieres(true);
        for (int i = 0; i < 3; i++) {
            cam("clair_" + (i + 1), oeil(i), VraiUsageDracS14::centre, true);
        }

        // ===== 3. Gros plan sur la tete, a 2,4 blocs =====
        cam("tete", () -> {
            if (drac == null) {
                return null;
            }
            Vec3 c = centre();
            // A pitch of 0 gives a horizontal forward vector along the drac's yaw.
            Vec3 av = Vec3.directionFromRotation(0, drac.getYRot());
            Vec3 tete = c.add(av.scale(1.2)); // 1,2 bloc devant le centre
            for (Vec3 y : YEUX) { // le premier point libre dans la direction d'un point de vue
                // The camera is placed 2.4 blocks from the head, toward each viewpoint in turn.
                // The first spot that is not inside a collision shape is used, and YEUX[0] is the
                // fallback.
                Vec3 p = tete.add(y.subtract(c).normalize().scale(2.4));
                BlockPos b = BlockPos.containing(p);
                if (niveau.getBlockState(b).getCollisionShape(niveau, b).isEmpty()) {
                    return p;
                }
            }
            return YEUX.isEmpty() ? null : YEUX.get(0);
        }, () -> drac == null ? null
                : centre().add(Vec3.directionFromRotation(0, drac.getYRot()).scale(1.0)), true);

        // ===== 4. La chasse reelle =====
        apres(80, s -> { // 4 s, puis l'IA reprend
            if (drac != null) {
                drac.setNoAi(false);
                drac.calmer();
            }
        });
        VraiUsage.sync();
        cam("nage", oeil(0), VraiUsageDracS14::centre, true);
        apres(1, s -> { // le joueur prend place en jp, tourne vers le drac
            if (drac == null || jp == null) {
                CaptureS13.journal("[vrai] t301 : pas de proie possible, chasse sautee");
                return;
            }
            ServerPlayer j = VraiUsage.J(s);
            VraiUsageMareeS14.preparer(j);
            VraiUsageChutes.sonde(j, "t301 avant la chasse");
            VraiUsage.viser(j, jp, centre());
            drac.calmer();
            // le drac revient au coude
            drac.moveTo(coude.getX() + 0.5, coude.getY() + 0.05, coude.getZ() + 0.5, drac.getYRot(), 0);
            // Counters are sampled here so the later checks compare deltas from this run. The
            // embrace must raise etreintes by exactly one.
            morsuresAvant = DracSiphons.morsures;
            laches0 = DracSiphons.laches;
            etreintes0 = DracSiphons.etreintes;
            CaptureS13.journal("[vrai] t301 : joueur en survie, en apnee dans le creux du siphon");
        });
        VraiUsage.sync();
        // attendre l'etreinte (etat 2)
        CaptureS13.barriere(() -> (drac == null || jp == null) || drac.etat() == 2);
        apres(1, s -> {
            ServerPlayer j = VraiUsage.J(s);
            boolean ok = drac != null && drac.etat() == 2
                    && j.getUUID().equals(drac.proie()) && DracSiphons.etreintes == etreintes0 + 1;
            VraiUsage.verif("t301 vraie chasse : le drac traque et etreint le joueur en apnee", ok,
                    String.format(java.util.Locale.ROOT, "etat %s, joueur %.2f %.2f %.2f (yeux %.2f, basse mer %.1f), air %d",
                            drac == null ? "-" : drac.etat(), j.getX(), j.getY(), j.getZ(),
                            j.getEyeY(), 253.4, j.getAirSupply()));
            // points de vue autour du joueur
            YEUX.clear();
            if (niveau != null) YEUX.addAll(autour(j.position().add(0, 0.9, 0), 2)); // pas de S14 : serie annulee
        });
        VraiUsage.sync();

        // ===== 5. L'etreinte : vue du joueur, puis depuis deux points de vue =====
        CaptureS13.etape(PREFIXE + "etreinte_vue_joueur", 2, null);
        for (int i = 0; i < 2; i++) {
            final int k = i;
            apres(1, s -> soigner(VraiUsage.J(s)));
            cam("etreinte_" + (i + 1), oeil(k),
                    () -> VraiUsage.J(niveau.getServer()).position().add(0, 0.9, 0), false);
        }
        apres(1, s -> { // camera posee sur le joueur pour la capture de la morsure
            soigner(VraiUsage.J(s));
            Vec3 q = YEUX.isEmpty() ? null : YEUX.get(0);
            Vec3 v = VraiUsage.J(s).position().add(0, 0.9, 0);
            if (q != null) {
                VraiUsage.CLIENT.add(() -> com.fentetia.hole.faune.s13.client.VraiUsageCarnetsS13.poserCam(q, v));
            }
        });
        VraiUsage.sync();

        // ===== 6. Une morsure reelle sur le joueur : 2 PV, 3 bulles, -40 % de nage 2 s =====
        int[] mAvant = new int[1];
        apres(1, s -> mAvant[0] = DracSiphons.morsures);
        VraiUsage.sync();
        // The barrier also lets go if the drac leaves state 2, so a lost embrace cannot block the
        // series.
        CaptureS13.barriere(() -> DracSiphons.morsures > mAvant[0] || (drac == null || drac.etat() != 2));
        CaptureS13.etape(PREFIXE + "morsure", 3, null);
        apres(1, s -> {
            VraiUsage.CLIENT.add(() -> net.minecraft.client.Minecraft.getInstance()
                    .setCameraEntity(net.minecraft.client.Minecraft.getInstance().player));
            ServerPlayer j = VraiUsage.J(s);
            double nage = j.getAttributeValue(net.neoforged.neoforge.common.NeoForgeMod.SWIM_SPEED);
            boolean effet = j.hasEffect(com.fentetia.hole.faune.s14.FauneS14.MORSURE_DRAC);
            // 90 is three bubbles of 30 air each. An air supply of 0 is also accepted, because a
            // player already out of air cannot lose three more bubbles.
            boolean ok = DracSiphons.morsures > morsuresAvant
                    && DracSiphons.dernierePV == 2f
                    && (DracSiphons.dernierAir == 90 || j.getAirSupply() == 0)
                    && effet && Math.abs(nage - 0.6) < 1e-6;
            VraiUsage.verif("t301 morsure reelle sur le joueur : 2 PV, 3 bulles, nage -40 % pendant 2 s", ok,
                    String.format(java.util.Locale.ROOT,
                            "%d morsure(s), derniere : %.1f PV, %d d'air ; effet %s ; vitesse de nage x%.2f ; sante %.1f, air %d",
                            DracSiphons.morsures - morsuresAvant, DracSiphons.dernierePV, DracSiphons.dernierAir,
                            effet, nage, j.getHealth(), j.getAirSupply()));
            soigner(j);
        });
        VraiUsage.sync();
        // retour au noir, un dernier cadrage, puis le joueur passe spectateur
        lumieres(false);
        cam("etreinte_sombre", oeil(1), () -> VraiUsage.J(niveau.getServer()).position().add(0, 0.9, 0), false);
        apres(1, s -> {
            ServerPlayer j = VraiUsage.J(s);
            soigner(j);
            j.setGameMode(net.minecraft.world.level.GameType.SPECTATOR);
        });
        VraiUsage.sync();

        // ===== 7. Le lacher : la proie n'en est plus une =====
        apres(10, s -> {});
        VraiUsage.sync();
        apres(1, s -> {
            // The player has just turned spectator, so the drac must have left state 2 and counted
            // at least one release.
            boolean ok = drac != null && drac.etat() != 2 && DracSiphons.laches > laches0;
            VraiUsage.verif("t301 le drac lache une proie qui n'en est plus une", ok,
                    "etat " + (drac == null ? "-" : drac.etat()) + ", laches " + (DracSiphons.laches - laches0));
        });
        VraiUsage.sync();

        // ===== 8. La flasque d'air, bue sous l'eau : +50 % d'air, la fiole est rendue =====
        apres(1, s -> {
            if (jp == null) {
                return;
            }
            ServerPlayer j = VraiUsage.J(s);
            VraiUsageMareeS14.preparer(j);
            VraiUsage.viser(j, jp, jp.add(1, 1.62, 0));
            j.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                    net.minecraft.world.effect.MobEffects.WATER_BREATHING, 200, 0, false, false));
            j.setAirSupply(60);
            // Resetting to -1 keeps a value left from an earlier drink from passing the check.
            com.fentetia.hole.faune.s14.FlasqueAir.dernierRendu = -1;
            // With two flasks, drinking leaves one flask in hand and puts the glass bottle
            // elsewhere, which the counts below check.
            VraiUsage.enMain(j, new net.minecraft.world.item.ItemStack(
                    com.fentetia.hole.faune.s14.FauneS14.FLASQUE.get(), 2)); // deux flasques : une bue, une qui reste
        });
        VraiUsage.sync();
        apres(5, s -> VraiUsage.CLIENT.add(() -> { // clic droit cote client
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            if (mc.player != null && mc.gameMode != null) {
                // The use goes through the client game mode, so the right click follows the real
                // client path.
                mc.gameMode.useItem(mc.player, net.minecraft.world.InteractionHand.MAIN_HAND);
            }
        }));
        VraiUsage.sync();
        apres(10, s -> {});
        VraiUsage.sync();
        apres(1, s -> {
            ServerPlayer j = VraiUsage.J(s);
            // 150 is half of the 300 maximum air, so 60 + 150 = 210 clears the 200 bar.
            boolean ok = com.fentetia.hole.faune.s14.FlasqueAir.dernierRendu == 150
                    && j.getAirSupply() >= 200
                    && j.getMainHandItem().getCount() == 1
                    && j.getInventory().countItem(net.minecraft.world.item.Items.GLASS_BOTTLE) == 1;
            VraiUsage.verif("t301 flasque d'air bue sous l'eau au clic droit : +50 % d'air, fiole rendue", ok,
                    String.format(java.util.Locale.ROOT, "rendu %d, air %d, flasques %d, fioles %d",
                            com.fentetia.hole.faune.s14.FlasqueAir.dernierRendu, j.getAirSupply(),
                            j.getMainHandItem().getCount(),
                            j.getInventory().countItem(net.minecraft.world.item.Items.GLASS_BOTTLE)));
            j.getInventory().clearContent();
            j.removeAllEffects();
            j.setHealth(j.getMaxHealth());
            j.setGameMode(net.minecraft.world.level.GameType.SPECTATOR);
            if (drac != null) {
                drac.discard();
            }
            drac = null;
            CaptureS13.journal("[vrai] t301 : fini");
        });
        VraiUsage.sync();
    }

    static int morsuresAvant, laches0, etreintes0;
    static float pv0;
}
