/*
 * Scripts a captured walkthrough: a survival player at the fulgurite's mouth in strate 13 runs and
 * jumps in by themselves, falls through the abyssal cloud into strate 14, and then walks towards
 * the arrival cave. serie drives it. Each step is queued with VraiUsage.e and a tick count, and
 * VraiUsage.sync follows before the next one is built; CaptureS13.etape takes the shots and
 * CaptureS13.barriere waits on client-side conditions. The queued lambdas share the static fields
 * fulgurite, devant, santeAvant, prefixe and ravine. Steps that read the fulgurite return early
 * when resolution has left it null, so a failed setup skips them.
 */
package com.fentetia.hole.faune.s13.client;

import com.fentetia.hole.ile.NuageAbyssal;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate13.FoudreS13;
import com.fentetia.hole.strate14.Fulgurite14;
import com.fentetia.hole.strate14.TerrainStrate14;
import com.fentetia.hole.strate14.Trou13;
import com.fentetia.hole.strate9.VillageProche;

import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

/**
 * Le vrai trajet des chaines t294 et t296 : la bouche de la fulgurite vue de
 * dehors, le joueur qui s'y lance tout seul, sa chute en survie dans le nuage
 * abyssal jusqu'a S14, puis la grotte d'arrivee.
 */
final class VraiUsagePassageS14 {

    private VraiUsagePassageS14() {}

    /** La ravine (t294) et la crique (t296) reutilisent le meme trajet ; seuls
     *  le prefixe des captures et quelques plans ({@link #ravine}) changent. */
    static String prefixe = "t294_vrai_";
    /** Vrai pour t294 (ravine), faux pour t296 (crique). */
    static boolean ravine = true;

    /**
     * Resolved in serie's first step and reset to null when the fulgurite or either strate is
     * missing; each step and camera supplier that dereferences it checks for null first.
     */
    static Fulgurite14 fulgurite;
    static TerrainStrate14 terrain;
    /**
     * Block the player stands on in front of the mouth: Trou13.devantBouche's answer, or 10 blocks
     * back from the centre against the (ax, az) axis when that returns null.
     */
    static BlockPos devant;
    /**
     * Health just after it is reset to the maximum, before the jump; the landing check passes only
     * if health is still at least this value.
     */
    static float santeAvant;

    /**
     * Offsets dx and dz are added to the fulgurite centre in world axes, but y is absolute, so
     * callers pass heights such as fsol + 1 or -40 directly.
     */
    static Vec3 point(double dx, double y, double dz) {
        return new Vec3(fulgurite.fx + dx, y, fulgurite.fz + dz);
    }

    /** Point de la grotte, (k, y, w) dans le repere (ax, az) de la fulgurite, a partir de cx/cz(-75). */
    static Vec3 grotte(double k, double y, double w) {
        // Origin of the cave frame; k runs along (ax, az) and w along the perpendicular (-az, ax).
        // Example: ax = 0, az = 1, k = 13, w = 2 gives (px - 2, y, pz + 13).
        double px = fulgurite.cx(-75);
        double pz = fulgurite.cz(-75);
        return new Vec3(px + fulgurite.ax * k - fulgurite.az * w,
                y, pz + fulgurite.az * k + fulgurite.ax * w);
    }

    /**
     * Point de vue degage autour de {@code vise} : sur 24 azimuts a l'elevation
     * {@code elevDeg}, on avance par quarts de bloc jusqu'a {@code max} (les
     * blocs a moins de 2,5 sont ignores), et on garde l'azimut le plus libre,
     * en reculant de 0,8 devant l'obstacle.
     */
    static Vec3 vueLibre(Vec3 vise, double elevDeg, double max) {
        ServerLevel n = VraiUsage.N;
        // Azimuths are spaced 15 degrees apart (k * pi / 12 for k = 0..23), and each direction
        // keeps the same elevation.
        double el = Math.toRadians(elevDeg);
        double meilleur = -1;
        Vec3 res = vise.add(0, 2, 0);
        for (int k = 0; k < 24; k++) {
            double az = k * Math.PI / 12;
            Vec3 d = new Vec3(Math.cos(el) * Math.cos(az), Math.sin(el), Math.cos(el) * Math.sin(az));
            double portee = 0;
            // Each pass samples the point a quarter block past the current reach. Reach stops at
            // the first non-air block beyond 2.5, and with no obstacle it ends at the first
            // quarter step not below max (15 for max 15).
            for (; portee < max; portee += 0.25) {
                Vec3 p = vise.add(d.scale(portee + 0.25));
                BlockPos b = BlockPos.containing(p);
                // Solid blocks within 2.5 do not stop the ray, so the ground right under the aimed
                // point does not make every azimuth look blocked.
                if (!n.getBlockState(b).isAir() && portee > 2.5) {
                    break;
                }
            }
            // Backs off 0.8 from the obstacle. Example: a wall hit at reach 3 gives a length of
            // 2.2, and a clear ray with max 15 gives 14.2.
            double longueur = Math.max(0, portee - 0.8);
            // An azimuth replaces the best only when it is more than half a block longer, so
            // near-ties keep the earlier azimuth; since meilleur starts at -1, the first azimuth
            // is always taken.
            if (longueur > meilleur + 0.5) {
                meilleur = longueur;
                res = vise.add(d.scale(longueur));
            }
        }
        return res;
    }

    /** Capture d'une etape vue par le joueur lui-meme, sans camera posee. */
    static void premiere(String nom, int attente) {
        // Passing null gives CaptureS13.etape no camera, so the shot is whatever the player's own
        // view shows at that moment.
        CaptureS13.etape(prefixe + nom, attente, null);
    }

    static void cam(String nom, Supplier<Vec3> oeil, Supplier<Vec3> vise) {
        // Eye and target are computed inside the server step, so the suppliers read the fulgurite
        // state at that time; only the placement itself is handed to the client queue.
        VraiUsage.e(1, ctx -> {
            if (fulgurite == null) {
                return;
            }
            Vec3 o = oeil.get();
            Vec3 v = vise.get();
            VraiUsage.CLIENT.add(() -> VraiUsageCarnetsS13.poserCam(o, v));
        });
        VraiUsage.sync();
        // The capture waits 6 while the posed camera is active; the following step hands the view
        // back to the player, and later shots rely on that.
        CaptureS13.etape(prefixe + nom, 6, null);
        // Rend la camera au joueur.
        VraiUsage.e(1, ctx -> VraiUsage.CLIENT.add(
                () -> Minecraft.getInstance().setCameraEntity(Minecraft.getInstance().player)));
        VraiUsage.sync();
    }

    static void nv(boolean oui) {
        VraiUsage.e(1, ctx -> {
            ServerPlayer joueur = VraiUsage.J(ctx);
            if (oui) {
                // Duration 12_000 with amplifier 0; the two false flags make the effect
                // non-ambient and hide its particles, so the night-vision shots stay clean.
                joueur.addEffect(new MobEffectInstance(
                        MobEffects.NIGHT_VISION, 12_000, 0, false, false));
            } else {
                joueur.removeEffect(MobEffects.NIGHT_VISION);
            }
        });
        VraiUsage.sync();
    }

    /**
     * Runs only when t294_vrai or t296_vrai is retained, and t294 wins if both are. The ravine
     * flag then picks which camera shots and checks apply.
     */
    static void serie() {
        boolean t294 = CaptureS13.retenue("t294_vrai");
        boolean t296 = !t294 && CaptureS13.retenue("t296_vrai");
        if (!t294 && !t296) {
            return;
        }
        prefixe = t296 ? "t296_vrai_" : "t294_vrai_";
        ravine = !t296;

        // --- Resolution : fulgurite, strates, joueur devant la bouche ---
        VraiUsage.e(40, ctx -> {
            // Clears earlier captures and climbers before the series starts, and sets
            // FoudreS13.suspendu before resolving the fulgurite and the current strate 14 terrain.
            CaptureS13.vider();
            CaptureS13.grimpeursVider();
            FoudreS13.suspendu = true;
            fulgurite = Trou13.fulgurite();
            terrain = TerrainStrate14.actuel();
            VraiUsage.N = Strates.strate13(ctx);
            // Any missing piece cancels the series in effect: the reason goes to the journal and
            // fulgurite becomes null, so later steps return early.
            if (fulgurite == null || !fulgurite.ok
                    || VraiUsage.N == null || Strates.strate14(ctx) == null) {
                CaptureS13.journal("[vrai] t294 : pas de fulgurite ou de S14, serie annulee (fulgurite "
                        + (fulgurite == null ? "absente" : "ok=" + fulgurite.ok + ", " + fulgurite.essais + " essais")
                        + ", S13 " + (VraiUsage.N != null) + ", S14 " + (Strates.strate14(ctx) != null) + ")");
                fulgurite = null;
                return;
            }
            ServerPlayer joueur = VraiUsage.J(ctx);
            // The real passage is played in survival, so the fall and the cloud landing use normal
            // damage rules; invulnerability covers only the setup shots.
            joueur.setGameMode(GameType.SURVIVAL);
            // Invulnerable pendant la mise en place.
            joueur.getAbilities().invulnerable = true;
            joueur.onUpdateAbilities();
            joueur.removeAllEffects();
            // Charge les tronçons autour de la fulgurite.
            ServerLevel n = VraiUsage.N;
            // Loads the 7x7 chunks around the centre. Floor then >> 4 keeps negative coordinates
            // right, e.g. fx = -1.5 floors to -2 and lands in chunk -1.
            for (int i = -3; i <= 3; i++) {
                for (int k = -3; k <= 3; k++) {
                    n.getChunk((Mth.floor(fulgurite.fx) >> 4) + i, (Mth.floor(fulgurite.fz) >> 4) + k);
                }
            }
            devant = Trou13.devantBouche(n, fulgurite);
            if (devant == null) {
                devant = BlockPos.containing(fulgurite.fx - 10 * fulgurite.ax, fulgurite.fsol + 1,
                        fulgurite.fz - 10 * fulgurite.az);
            }
            // The player is given the standing point and a target 2 blocks below the ravine floor
            // at the centre, so the first view looks down into the mouth.
            VraiUsage.viser(joueur, Vec3.atBottomCenterOf(devant),
                    new Vec3(fulgurite.fx, fulgurite.fsol - 2, fulgurite.fz));
            CaptureS13.journal(String.format(Locale.ROOT,
                    "[vrai] t294 : fulgurite %.0f %.0f (ravine %d), joueur devant en %s",
                    fulgurite.fx, fulgurite.fz, fulgurite.fsol, devant.toShortString()));
        });
        VraiUsage.sync();

        // Attente avant les premiers plans.
        VraiUsage.e(200, ctx -> {});
        VraiUsage.sync();

        if (ravine) {
            cam("bouche_34", () -> vueLibre(point(0, fulgurite.fsol + 1, 0), 38, 15), () -> point(0, fulgurite.fsol - 3, 0));
            cam("bouche_rasant", () -> vueLibre(point(0, fulgurite.fsol + 1, 0), 14, 12), () -> point(0, fulgurite.fsol - 1, 0));
            cam("bouche_dessus", () -> vueLibre(point(0, fulgurite.fsol + 1, 0), 78, 18), () -> point(0, fulgurite.fsol - 10, 0));
            cam("trainees", () -> vueLibre(point(0, fulgurite.fsol + 1, 0), 58, 24), () -> point(0, fulgurite.fsol, 0));
            cam("ravine_large", () -> vueLibre(point(0, fulgurite.fsol + 1, 0), 24, 30), () -> point(0, fulgurite.fsol - 2, 0));
        }
        // Plans en vision nocturne.
        nv(true);
        if (ravine) {
            cam("bouche_34_nv", () -> vueLibre(point(0, fulgurite.fsol + 1, 0), 38, 15), () -> point(0, fulgurite.fsol - 3, 0));
        }
        // The eye sits inside the shaft just below the floor, and it looks straight down the axis
        // towards y -40.
        cam("puits_dedans_nv", () -> point(0.4, fulgurite.fsol - 2, 0.3), () -> point(0.2, -40, 0));
        if (!ravine) {
            cam("bande_dessus_pres_nv", () -> point(1.2, -35, 0.8), () -> point(-0.6, -41, -0.4));
        }
        if (ravine) {
            cam("ravine_large_nv", () -> vueLibre(point(0, fulgurite.fsol + 1, 0), 24, 30), () -> point(0, fulgurite.fsol - 2, 0));
        }
        nv(false);

        // Pose le joueur au bord : le dernier sol trouve en avancant vers la
        // bouche, a 6,5 blocs au plus pres de son centre.
        VraiUsage.e(2, ctx -> {
            if (fulgurite == null) {
                return;
            }
            Vec3 p = Vec3.atBottomCenterOf(devant);
            Vec3 d = new Vec3(fulgurite.fx - p.x, 0, fulgurite.fz - p.z).normalize();
            // Search reach ends 6.5 short of the centre. Example: devant 10.5 from the centre
            // gives r = 4, 17 samples; if devant is already within 6.5, only devant itself is
            // tried.
            double r = Math.max(0, p.distanceTo(new Vec3(fulgurite.fx, p.y, fulgurite.fz)) - 6.5);
            Vec3 bord = p;
            for (double portee = 0; portee <= r; portee += 0.25) {
                Vec3 q = p.add(d.scale(portee));
                // Scans each sample from fsol + 6 down to fsol - 2 and stops at the first height
                // VillageProche.sur accepts; later samples overwrite bord, so the last ground
                // found wins, and bord stays at devant if none is found.
                for (int h = fulgurite.fsol + 6; h >= fulgurite.fsol - 2; h--) {
                    BlockPos bp = BlockPos.containing(q.x, h, q.z);
                    if (VillageProche.sur(VraiUsage.N, bp)) {
                        bord = new Vec3(q.x, h, q.z);
                        break;
                    }
                }
            }
            VraiUsage.viser(VraiUsage.J(ctx), bord, new Vec3(fulgurite.fx, fulgurite.fsol - 8, fulgurite.fz));
        });
        VraiUsage.sync();
        premiere("joueur_bord", 6);
        // Vue a la troisieme personne, de dos.
        VraiUsage.e(1, ctx -> VraiUsage.CLIENT.add(() -> Minecraft.getInstance().options
                .setCameraType(CameraType.THIRD_PERSON_BACK)));
        VraiUsage.sync();
        // The third-person back view frames the player at the edge; the next step switches back to
        // first person before the jump.
        premiere("joueur_bord_dos", 4);
        // Retour a la premiere personne.
        VraiUsage.e(1, ctx -> VraiUsage.CLIENT.add(() -> Minecraft.getInstance().options
                .setCameraType(CameraType.FIRST_PERSON)));
        VraiUsage.sync();

        // --- Le joueur descend tout seul ---
        VraiUsage.e(2, ctx -> {
            if (fulgurite == null) {
                return;
            }
            ServerPlayer joueur = VraiUsage.J(ctx);
            // Invulnerability is lifted and health is set to the maximum just before the jump, so
            // any fall damage shows against santeAvant.
            joueur.getAbilities().invulnerable = false;
            joueur.onUpdateAbilities();
            joueur.setHealth(joueur.getMaxHealth());
            santeAvant = joueur.getHealth();
            // Resetting the fall distance keeps the earlier teleports from counting towards the
            // fall.
            joueur.resetFallDistance();
            Vec3 p = joueur.position();
            VraiUsage.viser(joueur, p, new Vec3(fulgurite.fx, p.y + 1, fulgurite.fz));
        });
        VraiUsage.sync();
        // Il avance, court et saute vers la bouche.
        VraiUsage.e(1, ctx -> {
            if (fulgurite == null) {
                return;
            }
            // Forward and sprint are held for 22 and jump for 3, which gives a short run-up that
            // ends in a jump into the mouth.
            VraiUsage.tenir("vers la bouche", opt -> opt.keyUp, 22);
            VraiUsage.tenir("course", opt -> opt.keySprint, 22);
            VraiUsage.tenir("saut", opt -> opt.keyJump, 3);
        });
        VraiUsage.sync();
        premiere("chute_entree", 10);

        // --- Chute, impact dans le nuage, bascule ---
        VraiUsage.e(1, ctx -> VraiUsage.CLIENT.add(() -> {
            var p = Minecraft.getInstance().player;
            // xRotO is set along with the pitch so the rendered frame does not blend in the old
            // rotation; the 70-degree pitch looks steeply down during the fall.
            p.setXRot(70f);
            p.xRotO = 70f;
        }));
        premiere("chute_dessus_nuage", 6);
        premiere("dans_nuage", 30);
        // Blocks the series until the client's level is strate 14, so the next shot shows the
        // player after the switch.
        CaptureS13.barriere(() -> {
            Minecraft mc = Minecraft.getInstance();
            return mc.level != null && mc.level.dimension() == Strates.STRATE_14;
        });
        VraiUsage.e(1, ctx -> CaptureS13.journal(String.format(Locale.ROOT,
                "[vrai] t294 : bascule vers %s a y %.1f",
                VraiUsage.J(ctx).level().dimension().location(), VraiUsage.J(ctx).getY())));
        premiere("s14_nuage", 10);
        // Crique : capture a la sortie du nuage, pendant la chute.
        if (!ravine) {
            // Crique only: waits until the eye drops below 289.6 or the player lands, so this shot
            // is taken just below the cloud while still falling.
            CaptureS13.barriere(() -> {
                var p = Minecraft.getInstance().player;
                return p != null && p.level().dimension() == Strates.STRATE_14
                        && (p.getEyeY() < 289.6 || p.onGround());
            });
            premiere("sortie_nuage_chute", 1);
        }

        // Au fond : dimension, hauteur et sante verifiees.
        CaptureS13.barriere(() -> {
            var p = Minecraft.getInstance().player;
            return p != null && p.onGround()
                    && p.level().dimension() == Strates.STRATE_14;
        });
        VraiUsage.e(10, ctx -> {
            if (fulgurite == null) {
                return;
            }
            ServerPlayer joueur = VraiUsage.J(ctx);
            // A pass needs the player alive in strate 14, within 0.6 of y 281, and with no health
            // lost. The cloud block above and the air at 289 only go into the details string and
            // do not affect the result.
            boolean bon = joueur.level().dimension() == Strates.STRATE_14
                    && Math.abs(joueur.getY() - 281) < 0.6
                    && joueur.getHealth() >= santeAvant
                    && !joueur.isDeadOrDying();
            // Nuage au-dessus du pied, a y 290.
            boolean alaLimite = joueur.level().getBlockState(
                    BlockPos.containing(joueur.getX(), 290, joueur.getZ())).getBlock()
                    instanceof NuageAbyssal;
            VraiUsage.verif(ravine ? "t294 passage reel" : "t296 passage reel (nuage seulement a la transition)", bon,
                    String.format(Locale.ROOT, "%s y %.2f, sante %.1f -> %.1f, "
                                    + "nuage au-dessus du pied a y %d : %s, air en dessous : %s",
                            joueur.level().dimension().location(), joueur.getY(),
                            santeAvant, joueur.getHealth(), 290, alaLimite,
                            joueur.level().getBlockState(BlockPos.containing(joueur.getX(), 289, joueur.getZ())).isAir()));
            CaptureS13.journal(String.format(Locale.ROOT, "[vrai] t294 : au fond en %s %.1f %.1f %.1f, "
                            + "sante %.1f/%.1f, chute %.2f",
                    joueur.level().dimension().location(), joueur.getX(), joueur.getY(), joueur.getZ(),
                    joueur.getHealth(), santeAvant, joueur.fallDistance));
            // De nouveau invulnerable pour la suite.
            joueur.getAbilities().invulnerable = true;
            joueur.onUpdateAbilities();
        });
        VraiUsage.sync();

        // --- L'arrivee dans S14 ---
        VraiUsage.e(1, ctx -> VraiUsage.CLIENT.add(() -> {
            var p = Minecraft.getInstance().player;
            p.setXRot(10f);
            p.xRotO = 10f;
        }));
        premiere(ravine ? "pied_dans_nuage" : "pied_sous_nuage", 8);
        if (!ravine) {
            // Regard leve vers le nuage.
            VraiUsage.e(1, ctx -> VraiUsage.CLIENT.add(() -> {
                var p = Minecraft.getInstance().player;
                p.setXRot(-62f);
                p.xRotO = -62f;
            }));
            premiere("pied_regard_leve", 8);
        }

        VraiUsage.e(2, ctx -> {
            if (fulgurite == null) {
                return;
            }
            // VraiUsage.N is switched to strate 14 for the cave steps and set back to strate 13 in
            // the final step.
            VraiUsage.N = Strates.strate14(ctx);
            ServerPlayer joueur = VraiUsage.J(ctx);
            Vec3 p = joueur.position();
            // The target lies 13 along the axis from the cave origin at eye height (feet + 1.62),
            // so the forward key walks the player along the cave's length.
            Vec3 cible = grotte(13, p.y + 1.62, 0);
            VraiUsage.viser(joueur, p, cible);
        });
        VraiUsage.sync();
        // Forward is held for 80; the shot then waits 26 and the next step waits 60, so the player
        // has time to reach the cave before the journal entry.
        VraiUsage.e(1, ctx -> VraiUsage.tenir("vers la grotte", opt -> opt.keyUp, 80));
        premiere(ravine ? "joueur_sort_du_nuage" : "joueur_vers_terrasse", 26);
        VraiUsage.e(60, ctx -> CaptureS13.journal(String.format(Locale.ROOT,
                "[vrai] t294 : dans la grotte en %.1f %.1f %.1f (%s)",
                VraiUsage.J(ctx).getX(), VraiUsage.J(ctx).getY(), VraiUsage.J(ctx).getZ(),
                VraiUsage.J(ctx).level().dimension().location())));
        VraiUsage.sync();
        premiere("joueur_grotte", 6);

        // Il regarde vers le puits.
        VraiUsage.e(1, ctx -> {
            if (fulgurite == null) {
                return;
            }
            ServerPlayer joueur = VraiUsage.J(ctx);
            // Looks towards the cave origin at y 284 (grotte(0, 284, 0)), the same point that
            // several of the following shots aim at.
            VraiUsage.viser(joueur, joueur.position(), grotte(0, 284, 0));
        });
        VraiUsage.sync();
        premiere("joueur_regarde_puits", 6);
        cam("grotte_34", () -> grotte(21, 285, 5), () -> grotte(1, 283, 0));
        cam("grotte_cote", () -> grotte(13, 283, -9), () -> grotte(11, 281.5, 3));
        cam("couloir", () -> grotte(5, 282.4, 0), () -> grotte(19, 282, 0));
        cam("colonne_nuage", () -> grotte(6.5, 282, 1.5), () -> grotte(0, 284, 0));
        nv(true);
        cam("grotte_34_nv", () -> grotte(21, 285, 5), () -> grotte(1, 283, 0));
        cam("colonne_nuage_nv", () -> grotte(6.5, 282, 1.5), () -> grotte(0, 284, 0));
        if (!ravine) {
            cam("bande_dessous_pres_nv", () -> grotte(3.5, 283, 2), () -> grotte(0, 290, 0));
            cam("bande_axe_nv", () -> grotte(0.3, 282, 0.2), () -> grotte(0, 291, 0));
            cam("arrivee_34_nv", () -> grotte(27, 284, 7), () -> grotte(0, 284, 0));
        }
        nv(false);
        if (!ravine) {
            cam("arrivee_34", () -> grotte(27, 284, 7), () -> grotte(0, 284, 0));
            cam("arrivee_face", () -> grotte(14, 282.5, -2), () -> grotte(0, 285, 0));
            cam("arrivee_cote", () -> grotte(5, 283.4, -6.5), () -> grotte(0, 286, 0));
        }

        // Retour a S13 et bilan.
        VraiUsage.e(2, ctx -> {
            // Logs the ok and failure counts kept by VraiUsage, including the passage check above,
            // under t294 or t296 depending on ravine.
            VraiUsage.N = Strates.strate13(ctx);
            CaptureS13.journal("[vrai] " + (ravine ? "t294" : "t296") + " passage S14 : " + VraiUsage.ok + " ok, " + VraiUsage.ko + " echec(s)");
        });
    }
}
