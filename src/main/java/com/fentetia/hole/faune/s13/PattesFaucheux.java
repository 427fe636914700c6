package com.fentetia.hole.faune.s13;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * La logique complete des pattes (genou a deux os, marche en tripode, appuis
 * au sol et sur les parois), sans aucune dependance au rendu. Les compteurs
 * pas, urgences et sansAppui gardent une trace des relevees.
 *
 * Une patte se releve si son pied s'eloigne trop de l'ideal, s'il perd son
 * appui ou s'il sort de la portee ; les pattes paires et impaires forment deux
 * groupes qui alternent.
 */
public final class PattesFaucheux {

    /**
     * Must match the length of ANGLES. Even and odd indices each pick every other leg around the
     * body.
     */
    public static final int N = 6;
    public static final double HANCHE_Y = 4.0;    // hauteur des hanches au-dessus de pos
    public static final double HANCHE_R = 0.38;   // rayon des hanches autour du centre
    public static final double L1 = 2.9;          // femur
    public static final double L2 = 3.3;          // tibia
    /**
     * Kept below L1 + L2 = 6.2 so a foot within reach leaves the knee bent.
     */
    public static final double PORTEE = 5.949999999999999; // distance maximale hanche-pied
    public static final double RAYON = 2.5;       // pied ideal : distance horizontale au centre
    public static final double PAS = 1.15;        // ecart a l'ideal tolere avant relevee, en blocs
    public static final double TENDU = 0.97;      // fraction de PORTEE toleree avant relevee
    public static final int DUREE = 7;            // duree d'un pas, ticks
    public static final int DUREE_SPRINT = 4;     // duree d'un pas en sprint, ticks
    public static final double LEVEE = 0.55;      // arc minimal, en blocs

    /** Lacet local de chaque patte autour du centre du corps, en degres. */
    static final double[] ANGLES = {35, 90, 145, -145, -90, -35};

    public record Appui(Vec3 point, Direction face) {}

    // ---- geometrie ----
    /**
     * Vecteur horizontal pour un lacet Minecraft : yaw 0 => +z, yaw 90 => -x.
     */
    static Vec3 dir(double lacetDeg) {
        double r = Math.toRadians(lacetDeg);
        return new Vec3(-Math.sin(r), 0, Math.cos(r));
    }

    public static Vec3 hanche(int i, Vec3 pos, float lacet) {
        Vec3 d = dir(lacet + ANGLES[i]);
        return pos.add(d.x * HANCHE_R, HANCHE_Y, d.z * HANCHE_R);
    }

    public static Vec3 ideal(int i, Vec3 pos, float lacet, Vec3 vitesse, int duree) {
        Vec3 d = dir(lacet + ANGLES[i]);
        // le pied ideal est decale vers l'avant selon la vitesse horizontale et la duree du pas
        var anticipation = new Vec3(vitesse.x, 0, vitesse.z).scale(duree * 1.3);
        return new Vec3(pos.x + d.x * RAYON + anticipation.x,
                pos.y,
                pos.z + d.z * RAYON + anticipation.z);
    }

    // ---- sol ----
    /** Premier sol touche en descendant a la verticale, face du dessus seulement. */
    public static @Nullable Appui dessus(BlockGetter level, double x, double z, double yHaut, double yBas) {
        BlockHitResult hit = level.clip(new ClipContext(new Vec3(x, yHaut, z), new Vec3(x, yBas, z),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()));
        // Rejects rays that start inside a block, and any face other than the top.
        if (hit.getType() != HitResult.Type.BLOCK || hit.isInside() || hit.getDirection() != Direction.UP) return null;
        return new Appui(hit.getLocation(), Direction.UP);
    }

    /** Raycast de depart vers fin ; ne retient que les faces verticales. */
    public static @Nullable Appui paroi(BlockGetter level, Vec3 depart, Vec3 fin) {
        BlockHitResult hit = level.clip(new ClipContext(depart, fin,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()));
        if (hit.getType() != HitResult.Type.BLOCK || hit.isInside()
                || hit.getDirection().getAxis() == Direction.Axis.Y) return null;
        return new Appui(hit.getLocation(), hit.getDirection());
    }

    /**
     * Cible de pose : sol le plus proche de l'ideal, assez bas sous la hanche
     * et a portee ; sinon une paroi verticale a portee.
     */
    public static @Nullable Appui viser(BlockGetter level, Vec3 hanche, Vec3 ideal) {
        double dx = ideal.x - hanche.x, dz = ideal.z - hanche.z;
        // Tries the ideal distance first, then alternates nearer and farther, then moves in toward
        // the hip.
        for (double t : new double[] {1, 0.85, 1.15, 0.7, 0.55, 0.4, 0.3, 0.2}) {
            for (double dzPerp : new double[] {0, 0.45, -0.45}) {
                // (-dz, dx) is perpendicular to the hip-ideal line, so the side samples are offset
                // by 0.18 of that horizontal distance.
                double x = hanche.x + dx * t - dz * dzPerp * 0.4;
                double z = hanche.z + dz * t + dx * dzPerp * 0.4;
                var hit = dessus(level, x, z, hanche.y + 0.6, hanche.y - PORTEE - 0.01);
                // The ground must lie at least 0.8 below the hip and within PORTEE in 3D.
                if (hit != null && hit.point.y <= hanche.y - 0.8 && hit.point.distanceTo(hanche) <= PORTEE) return hit;
            }
        }

        // Puis les faces verticales : d'abord depuis la hanche vers l'ideal, puis depuis
        // l'ideal vers la hanche, en descendant par paliers. Le raycast donne aussi la normale.
        Vec3 h = new Vec3(dx, 0, dz);
        // An ideal right under the hip gives no horizontal direction, so no wall is searched.
        if (h.lengthSqr() < 1e-6) return null;
        h = h.normalize();
        // Drops of -1, -1.75 … -4.75: six levels, since -5.5 is past -(PORTEE - 0.5).
        for (double drop = -1; drop >= -(PORTEE - 0.5); drop -= 0.75) {
            var depart = hanche.add(0, drop, 0);
            var coude = paroi(level, depart, depart.add(h.scale(4.0)));
            if (coude != null && coude.point.distanceTo(hanche) <= PORTEE) return coude;
        }
        for (double drop = -1; drop >= -(PORTEE - 0.5); drop -= 0.75) {
            var depart = new Vec3(ideal.x, hanche.y + drop, ideal.z);
            var bord = paroi(level, depart, depart.subtract(h.scale(3.5)));
            if (bord != null && bord.point.distanceTo(hanche) <= PORTEE) return bord;
        }
        return null;
    }

    /** Le bloc porte encore la face sous le pied, et rien ne recouvre le pied du cote exterieur. */
    public static boolean tient(BlockGetter level, Vec3 p, Direction face) {
        // Steps 0.02 against the face normal into the supporting block. The 1e-4 margin accepts
        // points that lie exactly on a box face.
        Vec3 plaque = p.subtract(face.getStepX() * 0.02, face.getStepY() * 0.02, face.getStepZ() * 0.02);
        BlockPos pos = BlockPos.containing(plaque);
        VoxelShape forme = level.getBlockState(pos).getCollisionShape(level, pos);
        if (forme.isEmpty()) return false;
        double lx = plaque.x - pos.getX(), ly = plaque.y - pos.getY(), lz = plaque.z - pos.getZ();
        for (AABB b : forme.toAabbs()) {
            if (lx >= b.minX - 1e-4 && lx <= b.maxX + 1e-4
                    && ly >= b.minY - 1e-4 && ly <= b.maxY + 1e-4
                    && lz >= b.minZ - 1e-4 && lz <= b.maxZ + 1e-4) {
                // Steps 0.02 out along the normal. The strict tests here do not count a box that
                // only touches the foot.
                Vec3 air = p.add(face.getStepX() * 0.02, face.getStepY() * 0.02, face.getStepZ() * 0.02);
                BlockPos cellule = BlockPos.containing(air);
                VoxelShape outside = level.getBlockState(cellule).getCollisionShape(level, cellule);
                double ox = air.x - cellule.getX(), oy = air.y - cellule.getY(), oz = air.z - cellule.getZ();
                for (AABB outBox : outside.toAabbs()) {
                    if (ox > outBox.minX && ox < outBox.maxX
                            && oy > outBox.minY && oy < outBox.maxY
                            && oz > outBox.minZ && oz < outBox.maxZ) return false;
                }
                return true;
            }
        }
        return false;
    }

    public static boolean dedans(BlockGetter level, Vec3 p) {
        BlockPos pos = BlockPos.containing(p);
        VoxelShape forme = level.getBlockState(pos).getCollisionShape(level, pos);
        double lx = p.x - pos.getX(), ly = p.y - pos.getY(), lz = p.z - pos.getZ();
        for (AABB b : forme.toAabbs()) {
            // Strict bounds, so a point lying on a surface is not inside.
            if (lx > b.minX && lx < b.maxX && ly > b.minY && ly < b.maxY && lz > b.minZ && lz < b.maxZ) return true;
        }
        return false;
    }

    static Vec3 sortir(BlockGetter level, Vec3 p) {
        if (!dedans(level, p)) return p;
        var sol = dessus(level, p.x, p.z, p.y + 3, p.y - 0.01);
        // Lifts the point only onto a top face at or above it, searching from 3 blocks up;
        // otherwise the point is returned unchanged.
        return sol != null && sol.point.y >= p.y ? sol.point.add(0, 0.03, 0) : p;
    }

    // ---- etat des pattes (par instance) ----
    public final Vec3[] pied = new Vec3[N];
    public final Vec3[] piedO = new Vec3[N];
    public final Direction[] face = new Direction[N];
    final Vec3[] depart = new Vec3[N];
    final Appui[] cible = new Appui[N];
    public final int[] phase = new int[N]; // 0 au sol, sinon tick de levee
    int duree = DUREE;
    boolean pret;
    public int pas, urgences, sansAppui;

    /**
     * Place les six pattes d'un coup, directement sur leurs appuis.
     */
    public void poser(BlockGetter level, Vec3 pos, float lacet) {
        // A NaN or infinite value in any component makes the sum non-finite.
        if (!Double.isFinite(pos.x + pos.y + pos.z) || !Float.isFinite(lacet)) return;
        for (int i = 0; i < N; i++) {
            Vec3 h = hanche(i, pos, lacet);
            var hit = viser(level, h, ideal(i, pos, lacet, Vec3.ZERO, DUREE));
            // A foot with no target hangs with a null face, so the next update gives it a need of
            // 10.
            pied[i] = hit != null ? hit.point : pend(h, pos, lacet, i);
            face[i] = hit != null ? hit.face : null;
            piedO[i] = pied[i];
            phase[i] = 0;
            cible[i] = null;
        }
        pret = true;
    }

    /** Pied pendant : a 90% de la portee sous la hanche, un peu ecarte vers l'exterieur. */
    static Vec3 pend(Vec3 h, Vec3 pos, float lacet, int i) {
        Vec3 d = dir(lacet + ANGLES[i]);
        return h.add(d.x * 1.2, -PORTEE * 0.9, d.z * 1.2);
    }

    // ---- boucle : marche tripode et relevees ----
    public void maj(BlockGetter level, Vec3 pos, float lacet, Vec3 vitesse, boolean courseReelle) {
        if (!Double.isFinite(pos.x + pos.y + pos.z) || !Double.isFinite(vitesse.x + vitesse.y + vitesse.z) || !Float.isFinite(lacet))
            return;
        if (!pret) {
            poser(level, pos, lacet);
            return;
        }
        duree = courseReelle ? DUREE_SPRINT : DUREE;

        // Keeps the positions from before this tick's changes.
        for (int i = 0; i < N; i++) piedO[i] = pied[i];

        // corps trop loin de ses pieds (teleportation) : on repose tout
        if (pied[0].distanceTo(hanche(0, pos, lacet)) > 9.95) {
            poser(level, pos, lacet);
            return;
        }

        // deroulement des levees : trajectoire en smoothstep entre depart et cible,
        // avec un arc sinusoidal par-dessus.
        for (int i = 0; i < N; i++) {
            if (phase[i] <= 0) continue;
            // lever sets phase 1 and the swing starts on the next tick at phase 2. With duree 7
            // the foot reaches fin at phase 7 and is settled at phase 8. If duree drops to 4
            // mid-swing, the foot lands on the next tick.
            phase[i]++;
            Vec3 h = hanche(i, pos, lacet);
            Appui acc = cible[i];
            Vec3 fin = acc != null ? acc.point : pend(h, pos, lacet, i);
            if (phase[i] > duree) {
                pied[i] = fin;
                face[i] = acc != null ? acc.face : null;
                phase[i] = 0;
                cible[i] = null;
            } else {
                double t = phase[i] / (double) duree;
                double ease = t * t * (3 - 2 * t);
                Vec3 ligne = depart[i].add(fin.subtract(depart[i]).scale(ease));
                // The arc grows with the height change: a step up of one block lifts the foot 1.35
                // blocks.
                double arc = Math.max(LEVEE, Math.abs(fin.y - depart[i].y) + 0.35);
                // le pied en l'air ne doit pas finir a l'interieur d'un bloc
                pied[i] = sortir(level, ligne.add(0, arc * Math.sin(Math.PI * t), 0));
                face[i] = null;
            }
        }

        // besoin de relever chaque pied au sol : ecart a l'ideal et tension,
        // 10 s'il n'a plus d'appui, au moins 20 s'il sort de la portee.
        double[] besoin = new double[N];
        for (int i = 0; i < N; i++) {
            if (phase[i] > 0) continue;
            Vec3 h = hanche(i, pos, lacet);
            Vec3 ideal = ideal(i, pos, lacet, vitesse, duree);
            double dCible = Math.hypot(pied[i].x - ideal.x, pied[i].z - ideal.z);
            double corde = pied[i].distanceTo(h) / PORTEE;
            boolean decolle = face[i] == null || !tient(level, pied[i], face[i]);
            // Needs are scaled so 1.0 is the limit: a foot 1.15 blocks from the ideal, or a
            // hip-foot distance of 0.97 × PORTEE ≈ 5.77, both give 1.0.
            besoin[i] = decolle ? 10 : Math.max(dCible / PAS, corde / TENDU);
            if (corde > 1.0) besoin[i] = Math.max(besoin[i], 20);
        }

        // les pattes paires et impaires forment deux groupes qui alternent ;
        // en urgence, un groupe se leve meme si l'autre est en l'air.
        boolean[] groupeEnAir = { false, false };
        for (int i = 0; i < N; i++) if (phase[i] > 0) groupeEnAir[i % 2] = true;
        double[] besoinGroupe = new double[2];
        for (int i = 0; i < N; i++) besoinGroupe[i % 2] = Math.max(besoinGroupe[i % 2], besoin[i]);

        // The needier group is tried first, and the break below lets at most one group start a
        // step per tick.
        int[] groupes = besoinGroupe[0] >= besoinGroupe[1] ? new int[] { 0, 1 } : new int[] { 1, 0 };
        for (int groupe : groupes) {
            if (besoinGroupe[groupe] < 1) continue;
            if (groupeEnAir[groupe]) continue;
            boolean urgence = besoinGroupe[groupe] >= 20;
            // A normal step waits while the other group swings; only a need of 20 or more skips
            // this wait.
            if (groupeEnAir[1 - groupe] && !urgence) continue;
            for (int i = groupe; i < N; i += 2) {
                // A group starts at a need of 1, but then takes along each of its grounded legs
                // whose need is at least 0.5.
                if (phase[i] == 0 && (besoin[i] >= 0.5 || (urgence && besoin[i] >= 20))) {
                    lever(level, i, pos, lacet, vitesse);
                    if (urgence) urgences++;
                }
            }
            groupeEnAir[groupe] = true;
            break;
        }

        // un pied hors de portee se releve sans attendre l'alternance tripode.
        for (int i = 0; i < N; i++) if (phase[i] == 0 && besoin[i] >= 20) {
            lever(level, i, pos, lacet, vitesse);
            urgences++;
        }
    }

    void lever(BlockGetter level, int i, Vec3 pos, float lacet, Vec3 vitesse) {
        Vec3 h = hanche(i, pos, lacet);
        var hit = viser(level, h, ideal(i, pos, lacet, vitesse, duree));
        if (hit == null) {
            sansAppui++;
            // sans nouvel appui, un pied qui tient encore et reste a portee ne bouge pas.
            if (face[i] != null && tient(level, pied[i], face[i])
                    && pied[i].distanceTo(h) <= PORTEE) return;
        }
        depart[i] = pied[i];
        cible[i] = hit;
        phase[i] = 1;
        pas++;
    }

    /**
     * Genou de la patte a deux os : le coude est a L1 de la hanche et a L2 du
     * pied, sur le cercle autour de l'axe hanche-pied. On choisit le point de ce
     * cercle oriente vers le haut et un peu vers l'exterieur.
     */
    public static Vec3 genou(Vec3 h, Vec3 cheville, Vec3 face) {
        Vec3 d = cheville.subtract(h);
        // longueur bornee juste sous L1 + L2
        double corde = Mth.clamp(d.length(), 0.05, 6.198999999999999);
        // une cible exactement sur la hanche n'a pas d'axe : on prend la verticale.
        Vec3 u = d.lengthSqr() < 1e-8 ? new Vec3(0, -1, 0) : d.normalize();
        // Law of cosines: p is the distance from the hip along the axis to the centre of the knee
        // circle, q its radius. With corde 5: p = (8.41 - 10.89 + 25) / 10 = 2.252, q = sqrt(8.41
        // - 5.07) ≈ 1.83.
        double p = (L1 * L1 - L2 * L2 + corde * corde) / (2 * corde);
        double q = Math.sqrt(Math.max(0, L1 * L1 - p * p));
        Vec3 g = face.scale(0.45).add(0, 1, 0);
        Vec3 perp = g.subtract(u.scale(g.dot(u)));
        // Used when the up-and-outward guide lies along the axis; then the outward vector alone
        // sets the bend.
        if (perp.lengthSqr() < 1e-8) perp = face.subtract(u.scale(face.dot(u)));
        Vec3 n = perp.normalize();
        return h.add(u.scale(p)).add(n.scale(q));
    }

    public static Vec3 exterieur(int i, float lacet) {
        return dir(lacet + ANGLES[i]);
    }
}
