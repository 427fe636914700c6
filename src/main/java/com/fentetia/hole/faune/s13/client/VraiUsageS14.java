/*
 * Runs a scripted series of captures on the Estran in a live session: a first server step reads
 * the fulgurite, the terrain and the level into shared static fields, then `reperes` locates
 * landmarks (plain, low tunnel, high gallery, bare wall, mangrove, Soufflard) from terrain data
 * before any camera is placed. Each later step is queued with `VraiUsage.e` and followed by
 * `VraiUsage.sync`. Cameras go through `cam`, whose eye and target suppliers read those static
 * fields only when their step runs. The passes cover low tide, night vision, high tide and a swim,
 * then restore the tide and the player.
 */
package com.fentetia.hole.faune.s13.client;

import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate13.FoudreS13;
import com.fentetia.hole.strate14.DecorStrate14;
import com.fentetia.hole.strate14.Fulgurite14;
import com.fentetia.hole.strate14.Maree14;
import com.fentetia.hole.strate14.Soufflard;
import com.fentetia.hole.strate14.Strate14;
import com.fentetia.hole.strate14.TerrainStrate14;
import com.fentetia.hole.strate14.Trou13;
import com.fentetia.hole.strate14.client.ClientEstran;

import java.util.Arrays;
import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Serie de captures t295 sur l'Estran, dans le vrai monde et au vrai client : on releve d'abord dans le
 * terrain ce qui s'y trouve, et seulement alors on pointe la camera dessus.
 */
final class VraiUsageS14 {

    private VraiUsageS14() {}

    /** Point du repere de la fulgurite : k le long de son axe, w de cote, y absolu. */
    static Vec3 g(double k, double y, double w) {
        // The frame's origin is the point returned by `cx`/`cz` for -75; k advances along (ax, az)
        // and w along the perpendicular (-az, ax). With ax=1, az=0, `g(10, y, 3)` gives (px+10, y,
        // pz+3).
        double px = fulgurite.cx(-75), pz = fulgurite.cz(-75);
        return new Vec3(px + fulgurite.ax * k - fulgurite.az * w,
                y, pz + fulgurite.az * k + fulgurite.ax * w);
    }
    /** Positions reperees dans le vrai monde. */
    static Vec3 plaine;          // un point au sol de la plaine
    static Vec3 bas;             // l'entree du tunnel bas le plus proche de la plaine
    static Vec3 basVise;         // un peu plus loin dans ce tunnel
    static Vec3 haut;            // l'entree de la galerie haute la plus proche de la plaine
    /**
     * Aiming point three galerie samples ahead of `haut`, set together with it.
     */
    static Vec3 hautVise;
    static Vec3 paroi;           // un point devant une paroi nue de bord
    /**
     * Centre of the wall column at y 263, the point `paroi` looks at.
     */
    static Vec3 paroiVise;
    static Vec3 arbre;           // un pied de paletuvier
    static Vec3 souf;            // le Soufflard le plus proche
    /**
     * Index-aligned with `floreBlocs()` and `flore`: slot i in all three is the same kind.
     */
    static final String[] NOMS_FLORE =
            { "salicorne", "groseillier", "criste", "statice", "lumignon", "algue", "varech", "fruit" };
    static BlockPos[] flore = new BlockPos[8]; // le plus proche de chaque sorte
    /**
     * `fulgurite`, `terrain` and `niveau` are set in the first step of `serie`; `fulgurite` is put
     * back to null when setup fails, which makes the steps that test it return early.
     */
    static Fulgurite14 fulgurite;
    static TerrainStrate14 terrain;
    static ServerLevel niveau;

    /**
     * The order must match `NOMS_FLORE`; index 5 (ALGUE) is read directly by the high-tide algae
     * camera.
     */
    static Block[] floreBlocs() {
        return new Block[] { Strate14.SALICORNE.get(), Strate14.GROSEILLIER.get(), Strate14.CRISTE.get(),
                Strate14.STATICE.get(), Strate14.LUMIGNON.get(), Strate14.ALGUE.get(),
                Strate14.VARECH.get(), Strate14.FRUIT.get() };
    }

    /** Releve dans le terrain les points a cadrer, tous pris au plus pres de la plaine. */
    static void reperes(MinecraftServer serveur) {
        // la plaine : premiere colonne libre et basse sur l'axe de la fulgurite
        for (int k = 60; k < 600 && plaine == null; k += 4) {
            // Only x and z of this point are used, so y 0 does not matter. The loop condition
            // stops at the first match, sampling k = 60, 64, … 596.
            Vec3 p = g(k, 0, 0);
            TerrainStrate14.Col c = terrain.col(Mth.floor(p.x), Mth.floor(p.z));
            // A plain column is not massif, pillar or arrival, has its floor at or below 258 and
            // more than 22 blocks of headroom; the point sits one block above the floor.
            if (!c.massif && !c.pilier && !c.arrivee && c.sol <= 258 && c.voute - c.sol > 22)
                plaine = new Vec3(p.x, c.sol + 1, p.z);
        }
        // Fallback when no column on the axis qualifies.
        if (plaine == null) plaine = g(120, 256, 0);

        // les galeries qui traversent le massif : genre 0 pour le tunnel bas, genre 1 pour la galerie haute
        int ci = Math.floorDiv(Mth.floor(plaine.x), 160), cj = Math.floorDiv(Mth.floor(plaine.z), 160);
        // Best distances so far, one per gallery kind; strict `<` keeps the first of equal
        // candidates.
        double dBas = Double.MAX_VALUE, dHaut = Double.MAX_VALUE;
        // Scans the 5×5 cells of 160 blocks around the plain's cell; `floorDiv` rounds negatives
        // down, so x = -10 falls in cell -1.
        for (int i = ci - 2; i <= ci + 2; i++) {
            for (int j = cj - 2; j <= cj + 2; j++) {
                for (TerrainStrate14.Galerie galerie : terrain.galeries(i, j)) {
                    if (galerie.genre == 2) continue;
                    // q stops at length-5 so that q+3 is a valid index: with 10 samples q runs 2
                    // to 5 and the target reaches index 8.
                    for (int q = 2; q < galerie.x.length - 4; q++) {
                        TerrainStrate14.Col c = terrain.col(Mth.floor(galerie.x[q]), Mth.floor(galerie.z[q]));
                        // Only samples inside the massif whose column has holes count as inside a
                        // gallery.
                        if (!c.massif || c.trous.isEmpty()) continue;
                        double d = Math.hypot(galerie.x[q] - plaine.x, galerie.z[q] - plaine.z);
                        // The eye is 1.7 above the gallery floor height and the target 1.4 above
                        // the floor three samples on, so the view runs along the passage.
                        Vec3 oeil = new Vec3(galerie.x[q], galerie.h[q] + 1.7, galerie.z[q]);
                        Vec3 cible = new Vec3(galerie.x[q + 3], galerie.h[q + 3] + 1.4, galerie.z[q + 3]);
                        if (galerie.genre == 0 && d < dBas) { dBas = d; bas = oeil; basVise = cible; }
                        else if (galerie.genre == 1 && d < dHaut) { dHaut = d; haut = oeil; hautVise = cible; }
                    }
                }
            }
        }

        // une paroi nue de bord, avec une colonne libre a 6 blocs pour se poster devant
        double dParoi = Double.MAX_VALUE;
        // A 321×321 square sampled every 2 blocks, i.e. 161×161 columns around the plain.
        for (int dx = -160; dx <= 160; dx += 2) {
            for (int dz = -160; dz <= 160; dz += 2) {
                int x = Mth.floor(plaine.x) + dx, z = Mth.floor(plaine.z) + dz;
                TerrainStrate14.Col c = terrain.col(x, z);
                if (!c.bord || !c.nu || c.pilier) continue;
                TerrainStrate14.Col libre = null;
                int ox = 0, oz = 0;
                // Directions are tried in this fixed order and the first free neighbour wins.
                for (int[] dir : new int[][] { { 6, 0 }, { -6, 0 }, { 0, 6 }, { 0, -6 } }) {
                    TerrainStrate14.Col voisin = terrain.col(x + dir[0], z + dir[1]);
                    // A neighbour counts as free if it is neither massif nor pillar and its floor
                    // is below 262.
                    if (!voisin.massif && !voisin.pilier && voisin.sol < 262) {
                        libre = voisin; ox = dir[0]; oz = dir[1];
                        break;
                    }
                }
                // The distance is measured in grid offsets from the plain, so the closest
                // qualifying wall wins.
                double d = Math.hypot(dx, dz);
                if (libre != null && d < dParoi) {
                    dParoi = d;
                    // The camera stands 1.3 times the 6-block direction out, i.e. 7.8 blocks. For
                    // the wall at x=100 with direction (6,0), it is at x 108.3, y 263.5, beyond
                    // the free neighbour.
                    paroi = new Vec3(x + 0.5 + ox * 1.3, 263.5, z + 0.5 + oz * 1.3);
                    paroiVise = new Vec3(x + 0.5, 263.0, z + 0.5);
                }
            }
        }

        // le paletuvier le plus proche
        int ai = Math.floorDiv(Mth.floor(plaine.x), 9), aj = Math.floorDiv(Mth.floor(plaine.z), 9);
        double dArbre = Double.MAX_VALUE;
        // 21×21 tree cells of 9 blocks. `arbre` is read as {x, z, y} or null; the camera base is
        // one block above y.
        for (int i = ai - 10; i <= ai + 10; i++) {
            for (int j = aj - 10; j <= aj + 10; j++) {
                int[] a = DecorStrate14.arbre(terrain, i, j);
                if (a != null && Math.hypot(a[0] - plaine.x, a[1] - plaine.z) < dArbre) {
                    dArbre = Math.hypot(a[0] - plaine.x, a[1] - plaine.z);
                    arbre = new Vec3(a[0] + 0.5, a[2] + 1, a[1] + 0.5);
                }
            }
        }

        // le Soufflard le plus proche
        int si = Math.floorDiv(Mth.floor(plaine.x), 52), sj = Math.floorDiv(Mth.floor(plaine.z), 52);
        double dSouf = Double.MAX_VALUE;
        // 11×11 Soufflard cells of 52 blocks; unlike the tree, y is used as is.
        for (int i = si - 5; i <= si + 5; i++) {
            for (int j = sj - 5; j <= sj + 5; j++) {
                int[] a = DecorStrate14.soufflard(terrain, i, j);
                if (a != null && Math.hypot(a[0] - plaine.x, a[1] - plaine.z) < dSouf) {
                    dSouf = Math.hypot(a[0] - plaine.x, a[1] - plaine.z);
                    souf = new Vec3(a[0] + 0.5, a[2], a[1] + 0.5);
                }
            }
        }
        // Landmarks that were not found are logged as "-" by `court`.
        CaptureS13.journal(String.format(Locale.ROOT,
                "[vrai] t295 reperes : plaine %s, tunnel bas %s, galerie haute %s, paroi %s, paletuvier %s, soufflard %s",
                court(plaine), court(bas), court(haut), court(paroi), court(arbre), court(souf)));
    }

    /** Une position en blocs entiers pour le journal, "-" si absente. */
    static String court(Vec3 v) {
        // `%.0f` rounds half-up rather than flooring, so 12.5 prints as 13.
        return v == null ? "-" : String.format(Locale.ROOT, "%.0f %.0f %.0f", v.x, v.y, v.z);
    }

    /** Balaie les colonnes DEJA CHARGEES autour du point et note la flore la plus proche de chaque sorte. */
    static void chercherFlore(ServerLevel niveau, Vec3 centre) {
        Block[] b = floreBlocs();
        double[] d = new double[b.length];
        // Starting at MAX_VALUE lets the first block of each kind always be recorded.
        Arrays.fill(d, Double.MAX_VALUE);
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        int cx = Mth.floor(centre.x), cz = Mth.floor(centre.z);
        // Covers 113×113 columns centred on the point.
        for (int dx = -56; dx <= 56; dx++) {
            for (int dz = -56; dz <= 56; dz++) {
                // `+` binds tighter than `>>`, so this is (cx+dx)>>4; the arithmetic shift floors
                // negatives, so -1 maps to chunk -1.
                if (!niveau.hasChunk(cx + dx >> 4, cz + dz >> 4)) continue;
                // Only heights 248 to 283 are read.
                for (int y = 248; y < 284; y++) {
                    m.set(cx + dx, y, cz + dz);
                    Block k = niveau.getBlockState(m).getBlock();
                    for (int i = 0; i < b.length; i++) {
                        if (k == b[i]) {
                            // Horizontal squared distance only; within one column the lowest hit
                            // is kept because later ones only tie.
                            double dd = dx * dx + dz * dz;
                            // `immutable()` copies the position, since `m` is reused for every
                            // block.
                            if (dd < d[i]) { d[i] = dd; flore[i] = m.immutable(); }
                        }
                    }
                }
            }
        }
        StringBuilder sb = new StringBuilder("[vrai] t295 flore trouvee :");
        for (int i = 0; i < b.length; i++)
            sb.append(' ').append(NOMS_FLORE[i]).append('=')
              .append(flore[i] == null ? "-" : flore[i].toShortString());
        CaptureS13.journal(sb.toString());
    }

    /** Une camera : on la pose, on attend le chargement, on vise, on prend l'image. Les cibles sont des
     *  SUPPLIERS : une plante trouvee au balayage ne l'est pas avant que l'etape precedente ait tourne. */
    static void cam(String nom, Supplier<Vec3> oeil, Supplier<Vec3> vise, int charge) {
        // The eye is placed first so the surrounding chunks load. Teleporting to y - 1.62 puts the
        // standing eye height, 1.62 above the feet, at the requested point.
        VraiUsage.e(1, serveur -> {
            // A null eye means the landmark was not found, so the view is skipped.
            if (fulgurite == null || oeil.get() == null) return;
            ServerPlayer j = VraiUsage.J(serveur);
            Vec3 o = degage(oeil.get());
            j.setGameMode(GameType.SPECTATOR);
            j.teleportTo(Strates.strate14(serveur), o.x, o.y - 1.62, o.z, j.getYRot(), j.getXRot());
        });
        VraiUsage.sync();
        // An empty task that lasts `charge` ticks, for loading.
        VraiUsage.e(charge, serveur -> { });
        VraiUsage.sync();
        VraiUsage.e(1, serveur -> {
            if (fulgurite == null || oeil.get() == null || vise.get() == null) return;
            // Suppliers are read again here, so a landmark filled in between still counts.
            Vec3 o = degage(oeil.get()), v = vise.get();
            // Camera placement is queued for the client thread through `VraiUsage.CLIENT`.
            VraiUsage.CLIENT.add(() -> VraiUsageCarnetsS13.poserCam(o, v));
        });
        VraiUsage.sync();
        CaptureS13.etape("t295_vrai_" + nom, 8, null);
        // Gives the camera back to the player, then logs fps, tile count and average time per
        // image: nsTotal 4e9 over 2000 images gives 2.000 ms. A zero count logs 0.0 instead of
        // dividing.
        VraiUsage.e(1, serveur -> VraiUsage.CLIENT.add(() -> {
            Minecraft.getInstance().setCameraEntity(Minecraft.getInstance().player);
            CaptureS13.journal(String.format(Locale.ROOT,
                    "[vrai] t295 %s : %d img/s, surface %d carreaux, %.3f ms/image",
                    nom, Minecraft.getInstance().getFps(),
                    ClientEstran.carreaux,
                    ClientEstran.images == 0L ? 0.0 : ClientEstran.nsTotal / 1e6 / ClientEstran.images));
        }));
        VraiUsage.sync();
    }

    /** Image prise de la vue du joueur, puis le debit d'images au journal. */
    static void premiere(String nom, int attente) {
        // Capture from the player's own view after `attente` ticks, with no camera placed.
        CaptureS13.etape("t295_vrai_" + nom, attente, null);
        VraiUsage.e(1, serveur -> VraiUsage.CLIENT.add(() ->
                CaptureS13.journal(String.format(Locale.ROOT,
                        "[vrai] t295 %s : %d img/s", nom, Minecraft.getInstance().getFps()))));
    }

    /**
     * Night vision lasts 12000 ticks, amplifier 0, with the two flags false so that it is not
     * ambient and shows no particles.
     */
    static void nv(boolean oui) {
        VraiUsage.e(1, serveur -> {
            ServerPlayer j = VraiUsage.J(serveur);
            if (oui) j.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 12000, 0, false, false));
            else j.removeEffect(MobEffects.NIGHT_VISION);
        });
        VraiUsage.sync();
    }

    /**
     * Sets the tide phase and logs the matching water height, then waits 100 ticks and logs how
     * many jobs are queued.
     */
    static void maree(double phase, String quoi) {
        VraiUsage.e(1, serveur -> {
            Maree14.fixerPhase(serveur, phase);
            CaptureS13.journal(String.format(Locale.ROOT,
                    "[vrai] t295 maree %s : phase %.2f, eau a y %.2f",
                    quoi, phase, Maree14.hauteur(phase)));
        });
        VraiUsage.sync();
        VraiUsage.e(100, serveur -> CaptureS13.journal("[vrai] t295 tranche : "
                + Maree14.etat(Strates.strate14(serveur)).enFile() + " travaux en file"));
        VraiUsage.sync();
    }

    /** Le point le plus degage d'ou voir une cible : pas dedans, pas derriere un mur. */
    static Vec3 pres(BlockPos b, double dist, double elev) {
        // A null target yields null, which makes `cam` skip the view.
        if (b == null) return null;
        Vec3 vise = Vec3.atCenterOf(b);
        Vec3 res = null;
        double meilleur = -1;
        // Five elevations in order of preference, the last fixed at -20 degrees.
        for (double el : new double[] { elev, elev + 18, elev - 14, elev + 36, -20 }) {
            double r = Math.toRadians(el);
            // 24 azimuths, 15 degrees apart.
            for (int k = 0; k < 24; k++) {
                double az = k * Math.PI / 12;
                Vec3 d = new Vec3(Math.cos(r) * Math.cos(az), Math.sin(r), Math.cos(r) * Math.sin(az));
                // Marches out from 0.75 in quarter steps until a solid block or past dist+2.
                double t = 0.75;
                while (t < dist + 2 && !plein(vise.add(d.scale(t)))) t += 0.25;
                // Backs off 0.7 from the hit so the eye is not inside the obstacle.
                double l = t - 0.7;
                // A point must have at least 1.6 of clearance and beat the best by more than 0.3,
                // so earlier directions win near-ties. For dist 2.6, an open ray stops at t 4.75,
                // giving l 4.05, and later open rays cannot replace it.
                if (l >= 1.6 && l > meilleur + 0.3) { meilleur = l; res = vise.add(d.scale(l)); }
            }
        }
        // If no direction qualifies, 1.8 above the target is used, moved out of any block.
        return res == null ? degage(vise.add(0, 1.8, 0)) : res;
    }
    /**
     * Reads the shared `niveau`, so it needs setup to have run.
     */
    static boolean plein(Vec3 p) {
        BlockPos q = BlockPos.containing(p);
        var b = niveau.getBlockState(q);
        // le feuillage compte : une camera enfoncee dans une canopee ne voit RIEN d'autre
        return !b.isAir() && (b.blocksMotion() || b.getBlock() instanceof LeavesBlock);
    }
    /** Le premier point libre proche, en montant ou en descendant. */
    static Vec3 degage(Vec3 o) {
        // Null, no level or an already free point is returned unchanged.
        if (o == null || niveau == null || !plein(o)) return o;
        // Alternates up then down in half-block steps, up to 6 blocks. A point is accepted only if
        // 0.4 beyond it in the same direction is also free.
        for (int i = 1; i <= 12; i++) {
            Vec3 h = o.add(0, i * 0.5, 0);
            if (!plein(h) && !plein(h.add(0, 0.4, 0))) return h;
            Vec3 b = o.add(0, -i * 0.5, 0);
            if (!plein(b) && !plein(b.add(0, -0.4, 0))) return b;
        }
        // If nothing within 6 blocks is free, the original point is kept.
        return o;
    }
    static Vec3 centre(BlockPos b) { return b == null ? null : Vec3.atCenterOf(b); }

    /**
     * Six views of the plain and its galleries; the suffix keeps each pass's images apart.
     */
    static void vuesPlaine(String m) {
        // In the fulgurite frame the eye is at k -30, w +12, 17 up, looking 40 ahead along the
        // axis.
        cam("plaine_large_" + m, () -> plaine.add(-fulgurite.ax * 30 - fulgurite.az * 12, 17, -fulgurite.az * 30 + fulgurite.ax * 12),
                () -> plaine.add(fulgurite.ax * 40, 2, fulgurite.az * 40), 120);
        // Low eye at w -6, 2.6 up, looking to k 50, w +20.
        cam("plaine_rasant_" + m, () -> plaine.add(fulgurite.az * 6, 2.6, -fulgurite.ax * 6),
                () -> plaine.add(fulgurite.ax * 50 - fulgurite.az * 20, 3, fulgurite.az * 50 + fulgurite.ax * 20), 60);
        cam("arrivee_vers_plaine_" + m, () -> g(15, 282.8, 0), () -> g(70, 257, 0), 100);
        cam("tunnel_bas_" + m, () -> bas, () -> basVise, 80);
        cam("galerie_haute_" + m, () -> haut, () -> hautVise, 80);
        cam("paroi_laisse_" + m, () -> paroi, () -> paroiVise, 60);
    }

    static void serie() {
        // The series runs only when `retenue` accepts "t295_vrai".
        if (!CaptureS13.retenue("t295_vrai")) return;

        VraiUsage.e(40, serveur -> {
            CaptureS13.vider();
            CaptureS13.grimpeursVider();
            FoudreS13.suspendu = true;
            fulgurite = Trou13.fulgurite();
            terrain = TerrainStrate14.actuel();
            niveau = Strates.strate14(serveur);
            // Setup stops when any source is missing or the fulgurite is not ok.
            if (fulgurite == null || !fulgurite.ok || terrain == null || niveau == null) {
                CaptureS13.journal("[vrai] t295 : pas de fulgurite ou de S14, serie annulee");
                fulgurite = null; return;
            }
            // releve des reperes, AVANT la moindre image
            reperes(serveur);
            VraiUsage.N = niveau;
            // Phase 0 is the low tide the first pass is filmed at.
            Maree14.fixerPhase(serveur, 0); // on commence a maree basse
            ServerPlayer j = VraiUsage.J(serveur);
            j.setGameMode(GameType.SURVIVAL);
            // `onUpdateAbilities` sends the changed abilities to the client.
            j.getAbilities().invulnerable = true;
            j.onUpdateAbilities();
            // Clears effects so no night vision remains from earlier runs.
            j.removeAllEffects();
            // arrivee par la grotte
            BlockPos a = Trou13.grotte(terrain);
            Vec3 p = Vec3.atBottomCenterOf(a);
            j.teleportTo(niveau, p.x, p.y, p.z, 0, 0);
            // Arrival at the cave, facing toward k 60 on the axis.
            VraiUsage.viser(j, p, g(60, 258, 0));
        });
        VraiUsage.sync();
        // laisse le temps au monde de se charger autour du joueur
        VraiUsage.e(240, serveur -> { });
        VraiUsage.sync();

        // === Passe 1 : la plaine a maree basse ===
        premiere("arrivee_joueur", 6);
        cam("arrivee_34", () -> g(27, 284, 7), () -> g(0, 284, 0), 60);
        cam("arrivee_dessous", () -> g(42, 263, -14), () -> g(6, 280, 0), 80);
        // descente a pied par l'eperon, touche avancer tenue
        VraiUsage.e(1, serveur -> {
            if (fulgurite == null) return;
            ServerPlayer j = VraiUsage.J(serveur);
            // Survival mode so the player walks and falls instead of flying as a spectator.
            j.setGameMode(GameType.SURVIVAL);
            Vec3 p = g(13, 281, 0);
            j.teleportTo(niveau, p.x, p.y, p.z, 0, 0);
            VraiUsage.viser(j, p, g(60, 256, 0));
        });
        VraiUsage.sync();
        VraiUsage.e(40, serveur -> { });
        VraiUsage.sync();
        // Holds forward (`keyUp`) for 160 ticks; the two captures after it are taken while that
        // walk runs.
        VraiUsage.e(1, serveur -> VraiUsage.tenir("descente", o -> o.keyUp, 160));
        premiere("eperon_descente", 50);
        premiere("eperon_bas", 70);
        // Logs where the walk ended.
        VraiUsage.e(50, serveur -> CaptureS13.journal(String.format(Locale.ROOT,
                "[vrai] t295 : au bas de l'eperon en %.1f %.1f %.1f",
                VraiUsage.J(serveur).getX(), VraiUsage.J(serveur).getY(),
                VraiUsage.J(serveur).getZ())));
        VraiUsage.sync();
        vuesPlaine("basse");
        // releve de la flore autour de la plaine, une fois les chunks charges
        VraiUsage.e(1, serveur -> { if (fulgurite != null) chercherFlore(niveau, plaine); });
        VraiUsage.sync();
        // Both suppliers return null without a tree, so `cam` skips these views.
        cam("paletuvier_basse", () -> arbre == null ? null : arbre.add(9, 4, 6), () -> arbre == null ? null : arbre.add(0, 4, 0), 60);
        cam("paletuvier_echasses", () -> arbre == null ? null : arbre.add(3.4, 1.4, -2.6), () -> arbre == null ? null : arbre.add(0, 1, 0), 30);
        // un gros plan par sorte de flore
        for (int i = 0; i < NOMS_FLORE.length; i++) {
            // A final copy of `i` for the lambdas, which are run later.
            int k = i;
            cam("flore_" + NOMS_FLORE[i], () -> pres(flore[k], 2.6, 32), () -> centre(flore[k]), 30);
        }
        // The eye is pushed 40% further from the wall and 1.6 up; `paroiVise` is set together with
        // `paroi`.
        cam("blocs_mouilles", () -> paroi == null ? null : paroi.add((paroi.x - paroiVise.x) * 0.4, 1.6, (paroi.z - paroiVise.z) * 0.4),
                () -> paroiVise == null ? null : paroiVise.add(0, 1.5, 0), 30);

        // === Passe 2 : le Soufflard, demarre puis filme ===
        VraiUsage.e(1, serveur -> {
            if (souf == null) return;
            ServerPlayer j = VraiUsage.J(serveur);
            j.setGameMode(GameType.SPECTATOR);
            // Spectator position near the Soufflard so it loads; 60 ticks follow.
            j.teleportTo(niveau, souf.x + 7, souf.y + 2, souf.z + 7, 0, 0);
        });
        VraiUsage.sync();
        VraiUsage.e(60, serveur -> { });
        VraiUsage.sync();
        VraiUsage.e(1, serveur -> {
            if (souf == null) return;
            BlockPos b = BlockPos.containing(souf.x, souf.y, souf.z);
            BlockState st = niveau.getBlockState(b);
            // Starts the Soufflard only if the block really is one; the state is logged either
            // way.
            if (st.is(Strate14.SOUFFLARD.get())) Soufflard.demarrer(st, niveau, b);
            CaptureS13.journal("[vrai] t295 soufflard " + b.toShortString() + " : " + st);
            // Looks from up to 7 blocks at 12 degrees toward two blocks above it, or from a fixed
            // offset if `pres` finds nothing.
            Vec3 o0 = pres(b.above(2), 7, 12);
            Vec3 o = o0 == null ? souf.add(6, 3, 6) : o0;
            Vec3 v = souf.add(0, 2.5, 0);
            VraiUsage.CLIENT.add(() -> VraiUsageCarnetsS13.poserCam(o, v));
        });
        VraiUsage.sync();
        CaptureS13.etape("t295_vrai_soufflard_gerbe", 10, null);
        CaptureS13.etape("t295_vrai_soufflard_gerbe2", 8, null);

        // The camera goes back to the player after the two jet captures.
        VraiUsage.e(1, serveur -> VraiUsage.CLIENT.add(() ->
                Minecraft.getInstance().setCameraEntity(Minecraft.getInstance().player)));
        VraiUsage.sync();

        // === Vision nocturne ===
        nv(true);
        vuesPlaine("basse_nv");
        nv(false);

        // === Passe 3 : maree haute ===
        maree(0.5, "haute");
        vuesPlaine("haute");
        cam("paletuvier_haute", () -> arbre == null ? null : arbre.add(9, 4, 6), () -> arbre == null ? null : arbre.add(0, 4, 0), 40);
        // Index 5 is the algae.
        cam("algue_haute", () -> pres(flore[5], 2.6, 20), () -> centre(flore[5]), 30);

        // === Passe 4 : nage dans le tunnel bas noye, face au tunnel ===
        VraiUsage.e(1, serveur -> {
            if (fulgurite == null || bas == null) return;
            ServerPlayer j = VraiUsage.J(serveur);
            j.setGameMode(GameType.SURVIVAL);
            // `bas` is an eye point 1.7 above the gallery, so the feet go 0.7 above it.
            j.teleportTo(niveau, bas.x, bas.y - 1, bas.z, 0, 0);
            VraiUsage.viser(j, j.position(), basVise);
        });
        VraiUsage.sync();
        VraiUsage.e(60, serveur -> { });
        VraiUsage.sync();
        // Swims forward for 40 ticks.
        VraiUsage.e(1, serveur -> VraiUsage.tenir("nage", o -> o.keyUp, 40));
        premiere("nage_tunnel_noye", 20);
        // Checks that both body and eyes are in water, logging eye height, water level and air.
        VraiUsage.e(20, serveur -> {
            ServerPlayer j = VraiUsage.J(serveur);
            VraiUsage.verif("t295 sous l'eau",
                    j.isInWater() && j.isEyeInFluid(FluidTags.WATER),
                    String.format(Locale.ROOT, "y %.1f, eau a y %.1f, air %d/%d",
                            j.getEyeY(), Maree14.hauteur(niveau), j.getAirSupply(), j.getMaxAirSupply()));
        });
        VraiUsage.sync();
        // === Passe 5 : retour a la surface de la plaine ===
        VraiUsage.e(1, serveur -> {
            if (fulgurite == null) return;
            ServerPlayer j = VraiUsage.J(serveur);
            // Surface return at a fixed y of 264.7.
            j.teleportTo(niveau, plaine.x, 264.7, plaine.z, 0, 0);
            VraiUsage.viser(j, j.position(),
                    plaine.add(fulgurite.ax * 40, 6, fulgurite.az * 40));
        });
        VraiUsage.sync();
        VraiUsage.e(40, serveur -> { });
        VraiUsage.sync();
        premiere("nage_surface_plaine", 10);
        nv(true);
        cam("tunnel_bas_haute_nv", () -> bas, () -> basVise, 40);
        nv(false);
        // Back to low tide.
        maree(0, "basse (retour)");

        VraiUsage.e(2, serveur -> {
            // The shared level goes back to strate 13, and the ok and failure counts are logged.
            VraiUsage.N = Strates.strate13(serveur);
            VraiUsage.J(serveur).setGameMode(GameType.SURVIVAL);
            CaptureS13.journal("[vrai] t295 Estran : " + VraiUsage.ok + " ok, "
                    + VraiUsage.ko + " echec(s)");
        });
    }
}
