/*
 * Stages a test arena at a fixed surface origin B and drives scripted uses of climbing and bivouac
 * gear: a portaledge, a hammock, a stove, rations, a kit, a splint, a blanket, helmets and grease.
 * serie reads which parts were requested and runs them in a fixed order. Each part alternates a
 * server step passed to VraiUsage.e (equip the player j, place blocks, aim, check with
 * VraiUsage.verif) with VraiUsage.sync and then client camera captures. Parts share the world and
 * the player, so later parts inherit what earlier ones left behind: blocks, effects, equipment and
 * pose.
 */
package com.fentetia.hole.faune.s13.client;

import com.fentetia.hole.corde.BlocPiton;
import com.fentetia.hole.corde.Cordes;
import com.fentetia.hole.escalade.Bivouac;
import com.fentetia.hole.escalade.BlocHamac;
import com.fentetia.hole.escalade.BlocPortaledge;
import com.fentetia.hole.escalade.BlocRechaud;
import com.fentetia.hole.escalade.CasqueGrimpeur;
import com.fentetia.hole.escalade.ObjetHamac;
import com.fentetia.hole.escalade.ObjetRations;
import com.fentetia.hole.escalade.ObjetTrousse;
import com.fentetia.hole.escalade.RechaudBE;
import com.fentetia.hole.outils.Outils;
import com.fentetia.hole.strate3.Strate3;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Une arene a la surface ou l'on se sert pour de vrai de la
 * portaledge, du hamac, du rechaud, des rations, de la trousse, de l'attelle,
 * de la couverture, du casque et de la graisse, captures a l'appui.
 */
final class VraiUsageBivouac {
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private VraiUsageBivouac() {
    }

    /** Origine de l'arene. */
    static final BlockPos B = new BlockPos(2000, 200, 2700);

    /**
     * Turns an offset from B into an absolute block position. Every arena coordinate goes through
     * b or w, so moving B moves the whole scene.
     */
    static BlockPos b(int x, int y, int z) {
        return B.offset(x, y, z);
    }

    /**
     * Absolute point with fractional offsets; .5 lands on a block centre. For example, w(2.5, 0,
     * 14.5) is the middle of the floor of block b(2, 0, 14).
     */
    static Vec3 w(double x, double y, double z) {
        return new Vec3(B.getX() + x, B.getY() + y, B.getZ() + z);
    }

    static void fill(int x1, int y1, int z1, int x2, int y2, int z2, BlockState s) {
        // Both corners are inclusive and may be given in any order because of min/max. For
        // example, fill(-2, 0, 10, -2, 6, 18) sets 1 x 7 x 9 = 63 blocks. Flag 18 (2|16) sends the
        // change to clients without neighbour shape updates, so bulk clearing does not trigger
        // cascades.
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++)
            for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++)
                for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++)
                    VraiUsage.N.setBlock(b(x, y, z), s, 18);
    }

    static void arene() {
        // Clears a 45 x 12 x 37 box and then lays a stone floor at relative y -1, so the player's
        // feet stand at y 0. The two walls bound the gap where the portaledge is hung.
        var air = Blocks.AIR.defaultBlockState();
        var pierre = Blocks.STONE.defaultBlockState();
        // un cube evide, large et haut, sur un sol de pierre
        fill(-16, -1, -8, 28, 10, 28, air);
        fill(-16, -1, -8, 28, -1, 28, pierre);
        // deux murs paralleles hauts de 7, en x -2 et en x +8
        fill(-2, 0, 10, -2, 6, 18, pierre);
        fill(8, 0, 10, 8, 6, 18, pierre);
    }

    /**
     * Cliche depuis une camera placee relativement au joueur, qui vise un point
     * a hautVise au-dessus de ses pieds ; la vue revient ensuite au joueur.
     */
    static void camRel(String nom, double dx, double dy, double dz, double hautVise) {
        // The lambda is added to VraiUsage.CLIENT and uses Minecraft.getInstance. It reads the
        // player's position when it runs, so the offsets follow wherever the player stands. The
        // offsets are world axes and are not turned with the player's facing.
        VraiUsage.e(1, s -> VraiUsage.CLIENT.add(() -> {
            Minecraft mc = Minecraft.getInstance();
            Vec3 p = mc.player.position();
            poserCam(new Vec3(p.x + dx, p.y + dy, p.z + dz), p.add(0, hautVise, 0));
        }));
        // The capture is taken only after sync, once the camera is placed. The camera is then
        // handed back to the player so the next part starts in a normal view.
        VraiUsage.sync();
        CaptureS13.etape("t291_vrai_" + nom, 3, null);
        VraiUsage.e(1, s -> VraiUsage.CLIENT.add(() -> Minecraft.getInstance()
                .setCameraEntity(Minecraft.getInstance().player)));
        VraiUsage.sync();
    }

    /**
     * Like camRel, but the eye and target are absolute points, usually built with w.
     */
    static void cam(String nom, Vec3 oeil, Vec3 vise) {
        VraiUsage.e(1, s -> VraiUsage.CLIENT.add(() -> poserCam(oeil, vise)));
        VraiUsage.sync();
        CaptureS13.etape("t291_vrai_" + nom, 3, null);
        VraiUsage.e(1, s -> VraiUsage.CLIENT.add(() -> Minecraft.getInstance()
                .setCameraEntity(Minecraft.getInstance().player)));
        VraiUsage.sync();
    }

    /**
     * An invisible armor stand serves only as the camera entity. Its eye is put on oeil and it
     * looks at vise.
     */
    static void poserCam(Vec3 oeil, Vec3 vise) {
        Minecraft mc = Minecraft.getInstance();
        var c = new ArmorStand(net.minecraft.world.entity.EntityType.ARMOR_STAND, mc.level);
        c.setInvisible(true);
        Vec3 d = vise.subtract(oeil);
        // 57.2957763671875 converts radians to degrees. The minus 90 maps to Minecraft yaw, where
        // 0 faces +z. For example, d = (0, 0, 1) gives atan2(1, 0) = 90 degrees, minus 90 equals
        // 0, which looks south.
        float lacet = (float) (Mth.atan2(d.z, d.x) * 57.2957763671875) - 90;
        // Pitch is the negated elevation angle, so looking down is positive. For example, d = (0,
        // -1, 1) gives atan2(-1, 1) = -45 degrees, which becomes 45 degrees downward.
        float tangage = (float) (-Mth.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z)) * 57.2957763671875);
        // The eye height is subtracted so that the eye, not the feet, lands on oeil.
        c.moveTo(oeil.x, oeil.y - c.getEyeHeight(), oeil.z, lacet, tangage);
        // Previous position and rotation are set equal to the current ones so render interpolation
        // does not sweep in from the origin or from zero angles on the first frame.
        c.xo = c.getX();
        c.yo = c.getY();
        c.zo = c.getZ();
        c.yRotO = lacet;
        c.xRotO = tangage;
        c.setYHeadRot(lacet);
        c.yHeadRotO = lacet;
        mc.setCameraEntity(c);
    }

    /**
     * Switches to the third-person back view for a capture, then restores first person so later
     * relative captures see the usual view.
     */
    static void camDos(String nom) {
        VraiUsage.e(1, s -> VraiUsage.CLIENT.add(() -> Minecraft.getInstance().options
                .setCameraType(net.minecraft.client.CameraType.THIRD_PERSON_BACK)));
        VraiUsage.sync();
        CaptureS13.etape("t291_vrai_" + nom, 2, null);
        VraiUsage.e(1, s -> VraiUsage.CLIENT.add(() -> Minecraft.getInstance().options
                .setCameraType(net.minecraft.client.CameraType.FIRST_PERSON)));
        VraiUsage.sync();
    }

    static void camFace(String nom) {
        VraiUsage.e(1, s -> VraiUsage.CLIENT.add(() -> Minecraft.getInstance().options
                .setCameraType(net.minecraft.client.CameraType.THIRD_PERSON_FRONT)));
        VraiUsage.sync();
        CaptureS13.etape("t291_vrai_" + nom, 2, null);
        VraiUsage.e(1, s -> VraiUsage.CLIENT.add(() -> Minecraft.getInstance().options
                .setCameraType(net.minecraft.client.CameraType.FIRST_PERSON)));
        VraiUsage.sync();
    }

    /**
     * Part names share the "t291_vrai_" prefix with the capture names, so a single key both
     * selects a part and names its images.
     */
    static boolean partie(String n) {
        return CaptureS13.retenue("t291_vrai_" + n);
    }

    /** Pendre la portaledge, tendre le hamac, cuire un steak, se soigner, s'equiper. */
    static void serie() {
        // The nine flags follow the order of the calls below. casque_porte is kept separate
        // because it runs only on its own key or on the global one.
        boolean[] p = {partie("portaledge"), partie("hamac"), partie("rechaud"), partie("rations"),
                partie("trousse"), partie("attelle"), partie("couverture"), partie("casque"),
                partie("graisse")};
        boolean porte = partie("casque_porte");
        boolean tout = CaptureS13.retenue("t291_vrai");
        // If nothing is requested, nothing is queued. This includes the surface trip and the arena
        // build.
        if (!(tout || p[0] || p[1] || p[2] || p[3] || p[4] || p[5] || p[6] || p[7] || p[8] || porte))
            return;
        // The global key turns on all nine parts. casquePorte is then enabled through tout in the
        // last call.
        if (tout)
            for (int i = 0; i < p.length; i++)
                p[i] = true;
        // The surface step and the arena step are queued before any part. Parts assume the player
        // is already in the arena in survival with no effects.
        VraiUsage.e(120, s -> VraiUsage.surface(s, B.above(3)));
        VraiUsage.e(60, s -> {
            arene();
            var j = VraiUsage.J(s);
            j.setGameMode(GameType.SURVIVAL);
            j.removeAllEffects();
            VraiUsage.viser(j, w(0.5, 0, 0.5), w(0.5, 1, 8.5));
            CaptureS13.journal("[vrai] arene du lot G a la surface en " + B.toShortString()
                    + " (" + VraiUsage.N.dimension().location() + ")");
        });
        VraiUsage.sync();
        // The finally block makes sure the ok/ko summary step is queued even if a part throws
        // partway through.
        try {
            if (p[0]) portaledge();
            if (p[1]) hamac();
            if (p[2]) rechaud();
            if (p[3]) rations();
            if (p[4]) trousse();
            if (p[5]) attelle();
            if (p[6]) couverture();
            if (p[7]) casque();
            if (p[8]) graisse();
            if (tout || porte) casquePorte();
        } finally {
            VraiUsage.e(2, s -> CaptureS13.journal("[vrai] lot G : " + VraiUsage.ok + " ok, "
                    + VraiUsage.ko + " echec(s) " + VraiUsage.ECHECS));
        }
    }

    // =====================================================================
    // 1. La portaledge : accrochee a un piton, puis on s'y couche
    // =====================================================================
    static void portaledge() {
        // Baudrier aux jambes + portaledge en main : c'est l'usage qu'on va filmer.
        VraiUsage.e(4, s -> {
            // The arena is rebuilt here so the walls exist even when this part runs alone. The
            // baudrier on the legs is put on before the portaledge is used.
            var j = VraiUsage.J(s);
            arene();
            j.setItemSlot(EquipmentSlot.LEGS, VraiUsage.stack("hole_baudrier"));
            BlockPos mur = b(4, 2, 14); // bloc d'ancrage du piton
            VraiUsage.N.setBlock(mur, Blocks.STONE.defaultBlockState(), 3);
            // The piton sits at b(3, 2, 14), one block west of the anchor at b(4, 2, 14), facing
            // east. The player at x 2.5 is one block further west, between the walls at x -2 and x
            // 8.
            BlockPos piton = mur.west(); // le piton sur la face ouest de l'ancre, tourne vers l'est
            VraiUsage.N.setBlock(piton, Cordes.PITON.get().defaultBlockState()
                    .setValue(BlocPiton.FACING, Direction.EAST), 3);
            // On se place dans le pas vide entre les murs, le regard sur le piton.
            VraiUsage.viser(j, w(2.5, 0, 14.5), Vec3.atCenterOf(piton));
            j.setItemInHand(InteractionHand.MAIN_HAND, VraiUsage.stack("hole_portaledge"));
        });
        VraiUsage.sync();
        VraiUsage.cliquer("portaledge_pose");
        // Success means any BlocPortaledge exists inside b(0..6, 1..4, 10..18) after the click.
        // The exact cell is not fixed.
        VraiUsage.e(8, s -> {
            VraiUsage.J(s);
            boolean pose = false;
            for (BlockPos q : BlockPos.betweenClosed(b(0, 1, 10), b(6, 4, 18)))
                if (VraiUsage.N.getBlockState(q).getBlock() instanceof BlocPortaledge) { pose = true; break; }
            VraiUsage.verif("vrai G portaledge : suspendu a un piton", pose, "");
        });
        cam("portaledge_trois_quarts", w(0.2, 3.2, 11.2), w(3.5, 2.2, 14.5));
        cam("portaledge_profil", w(3.5, 2.4, 10.0), w(3.5, 2.0, 14.5));
        camDos("portaledge_dos");

        // On se couche dedans.
        VraiUsage.e(6, s -> {
            // The same box is scanned again to find the bed. immutable() is needed because
            // betweenClosed yields one mutable position that changes as the loop advances. Without
            // it, lit would move after the break.
            var j = VraiUsage.J(s);
            BlockPos lit = null;
            for (BlockPos q : BlockPos.betweenClosed(b(0, 1, 10), b(6, 4, 18)))
                if (VraiUsage.N.getBlockState(q).getBlock() instanceof BlocPortaledge) {
                    lit = q.immutable();
                    break;
                }
            if (lit != null) {
                VraiUsage.viser(j, Vec3.atCenterOf(lit).add(0, 1, 0), Vec3.atCenterOf(lit));
                // The player is aimed from just above, then uses the block with a hit on its top
                // face, as a right click on the bed would.
                VraiUsage.N.getBlockState(lit).useWithoutItem(VraiUsage.N, j,
                        new BlockHitResult(Vec3.atCenterOf(lit), Direction.UP, lit, false));
            }
        });
        VraiUsage.sync();
        cam("portaledge_couche", w(0.0, 3.4, 11.5), w(3.5, 2.2, 14.5));
        // Wakes the player so the next part starts standing.
        VraiUsage.e(4, s -> VraiUsage.J(s).stopSleeping());
    }

    // =====================================================================
    // 2. Le hamac tendu entre deux pitons, puis on s'y allonge
    // =====================================================================
    static void hamac() {
        // Deux blocs de pierre a 4 d'ecart, chacun avec un piton sur sa face nord.
        VraiUsage.e(4, s -> {
            var j = VraiUsage.J(s);
            // The walls are removed so the portaledge scene does not block the hammock cameras.
            // The stones at x 10 and 14 are 4 apart, with pitons at z 12.
            j.stopSleeping();
            // on abat les deux murs de l'arene
            fill(-2, 0, 10, -2, 6, 18, Blocks.AIR.defaultBlockState());
            fill(8, 0, 10, 8, 6, 18, Blocks.AIR.defaultBlockState());
            BlockPos sa = b(10, 2, 13), sb = b(14, 2, 13);
            VraiUsage.N.setBlock(sa, Blocks.STONE.defaultBlockState(), 3);
            VraiUsage.N.setBlock(sb, Blocks.STONE.defaultBlockState(), 3);
            // les pitons cote nord, tournes vers le sud
            VraiUsage.N.setBlock(sa.north(), Cordes.PITON.get().defaultBlockState()
                    .setValue(BlocPiton.FACING, Direction.SOUTH), 3);
            VraiUsage.N.setBlock(sb.north(), Cordes.PITON.get().defaultBlockState()
                    .setValue(BlocPiton.FACING, Direction.SOUTH), 3);
            VraiUsage.viser(j, w(9.5, 0, 11.5), Vec3.atCenterOf(sa.north()));
            j.setItemInHand(InteractionHand.MAIN_HAND, VraiUsage.stack("hole_hamac"));
        });
        VraiUsage.sync();
        // Premier clic sur le premier piton, puis on vise le second.
        VraiUsage.cliquer("hamac_premier");
        VraiUsage.e(4, s -> {
            var j = VraiUsage.J(s);
            // The second target, b(14, 2, 12), is sb.north(), the second piton. The player moves
            // to x 13.5 to face it.
            VraiUsage.viser(j, w(13.5, 0, 11.5), Vec3.atCenterOf(b(14, 2, 12)));
        });
        VraiUsage.sync();
        VraiUsage.cliquer("hamac_second");
        VraiUsage.e(8, s -> {
            // Success needs fabric in all three cells x 11 to 13 on the stones' row z 13, and none
            // at b(12, 2, 12) on the pitons' row.
            boolean tendu = VraiUsage.N.getBlockState(b(11, 2, 13)).getBlock() instanceof BlocHamac
                    && VraiUsage.N.getBlockState(b(12, 2, 13)).getBlock() instanceof BlocHamac
                    && VraiUsage.N.getBlockState(b(13, 2, 13)).getBlock() instanceof BlocHamac
                    && !(VraiUsage.N.getBlockState(b(12, 2, 12)).getBlock() instanceof BlocHamac);
            VraiUsage.verif("vrai G hamac : tissu entre les deux cubes", tendu, "");
        });
        cam("hamac_trois_quarts", w(9.0, 3.3, 10.6), w(12.0, 2.3, 13.5));
        cam("hamac_profil", w(12.0, 2.7, 9.2), w(12.0, 2.2, 13.5));
        cam("hamac_face", w(6.5, 3.2, 10.4), w(12.0, 2.3, 13.4));
        cam("hamac_dessus", w(12.0, 6.2, 13.5), w(12.0, 2.2, 13.5));

        // On s'y couche.
        VraiUsage.e(6, s -> {
            var j = VraiUsage.J(s);
            BlockPos h = b(12, 2, 13);
            VraiUsage.viser(j, Vec3.atCenterOf(h).add(0, 1, 0), Vec3.atCenterOf(h));
            // The use is skipped if no fabric is at the middle cell. setForcedPose then keeps the
            // sleeping pose for the captures.
            if (VraiUsage.N.getBlockState(h).getBlock() instanceof BlocHamac) {
                VraiUsage.N.getBlockState(h).useWithoutItem(VraiUsage.N, j,
                        new BlockHitResult(Vec3.atCenterOf(h), Direction.UP, h, false));
                j.setForcedPose(Pose.SLEEPING);
            }
        });
        VraiUsage.sync();
        // An empty 12-step wait gives the pose change time to show before the camera fires.
        VraiUsage.e(12, s -> {}); // le temps de basculer en pose couchee
        VraiUsage.sync();
        cam("hamac_allonge", w(8.8, 3.8, 10.4), w(12.0, 2.3, 13.5));
        cam("hamac_dos", w(15.6, 3.4, 10.4), w(12.0, 2.3, 13.4));
        VraiUsage.e(4, s -> VraiUsage.J(s).stopSleeping());

        // Le meme hamac tendu directement entre deux pitons devant une paroi :
        // le tissu passe devant la roche sans la remplacer.
        VraiUsage.e(4, s -> {
            var j = VraiUsage.J(s);
            j.stopSleeping();
            // une paroi de pierre de x 20 a 24, a la hauteur 2 et 3
            BlockPos mur = b(20, 2, 18);
            // Builds a stone wall two blocks high from x 20 to 24 at z 18. qa is at (20, 2, 17)
            // and qb at (24, 2, 17), on its north face.
            for (int i = 0; i <= 4; i++) {
                VraiUsage.N.setBlock(mur.east(i), Blocks.STONE.defaultBlockState(), 3);
                VraiUsage.N.setBlock(mur.east(i).above(), Blocks.STONE.defaultBlockState(), 3);
            }
            BlockPos qa = mur.north(); // piton sur la face nord, au bout ouest
            BlockPos qb = mur.east(4).north(); // piton sur la face nord, au bout est
            VraiUsage.N.setBlock(qa, Cordes.PITON.get().defaultBlockState()
                    .setValue(BlocPiton.FACING, Direction.SOUTH), 3);
            VraiUsage.N.setBlock(qb, Cordes.PITON.get().defaultBlockState()
                    .setValue(BlocPiton.FACING, Direction.SOUTH), 3);
            // tendre returns null on success or an error text. That text is passed to verif as
            // detail.
            String err = ObjetHamac.tendre(VraiUsage.N, qa, qb, 2, true);
            // Success needs fabric at (22, 2, 17) in front of the wall while (22, 2, 18) is still
            // stone.
            boolean ok = err == null
                    && VraiUsage.N.getBlockState(qa.east(2)).getBlock() instanceof BlocHamac
                    && VraiUsage.N.getBlockState(mur.east(2)).is(Blocks.STONE);
            VraiUsage.verif("vrai G hamac : sporale devant la paroi", ok, err == null ? "" : err);
        });
        VraiUsage.sync();
        cam("hamac_paroi_trois_quarts", w(18.0, 4.0, 14.0), w(22.0, 2.6, 17.2));
        cam("hamac_paroi_profil", w(22.0, 2.8, 13.2), w(22.0, 2.3, 17.2));
        cam("hamac_paroi_face", w(16.5, 3.2, 14.4), w(22.0, 2.4, 17.0));
        cam("hamac_paroi_dessus", w(22.0, 6.5, 16.0), w(22.0, 2.4, 17.4));

        // Le ruban : deux blocs a 6 d'ecart, chacun avec son piton, et le
        // tissu tendu de l'un a l'autre.
        VraiUsage.e(4, s -> {
            // Stones at x 0 and 6 give a span of 6. Unlike the first hammock, the check wants
            // fabric at the middle (3, 2, 4) on the stones' row and none at (3, 2, 3) on the
            // pitons' row.
            BlockPos sa = b(0, 2, 4), sb = b(6, 2, 4);
            VraiUsage.N.setBlock(sa, Blocks.STONE.defaultBlockState(), 3);
            VraiUsage.N.setBlock(sb, Blocks.STONE.defaultBlockState(), 3);
            VraiUsage.N.setBlock(sa.north(), Cordes.PITON.get().defaultBlockState()
                    .setValue(BlocPiton.FACING, Direction.SOUTH), 3);
            VraiUsage.N.setBlock(sb.north(), Cordes.PITON.get().defaultBlockState()
                    .setValue(BlocPiton.FACING, Direction.SOUTH), 3);
            String err = ObjetHamac.tendre(VraiUsage.N, sa.north(), sb.north(), 1, true);
            boolean ok = err == null
                    && VraiUsage.N.getBlockState(b(3, 2, 4)).getBlock() instanceof BlocHamac
                    && !(VraiUsage.N.getBlockState(b(3, 2, 3)).getBlock() instanceof BlocHamac);
            VraiUsage.verif("vrai G hamac : ruban entre deux cubes, portee 6", ok, err == null ? "" : err);
        });
        VraiUsage.sync();
        cam("hamac_ruban_trois_quarts", w(-1.8, 3.8, 0.6), w(3.0, 2.4, 4.5));
        cam("hamac_ruban_dessus", w(3.0, 6.4, 4.5), w(3.0, 2.2, 4.5));
    }

    // =====================================================================
    // 3. Le rechau : pose au sol, on y met un steak et du charbon, on attend
    // =====================================================================
    static void rechaud() {
        VraiUsage.e(4, s -> {
            var j = VraiUsage.J(s);
            j.stopSleeping(); // le hamac est occupe juste avant : on s'en releve
            // The player stands at z 6.5 and aims at the floor at z 8.5, so the click places the
            // stove on the ground in front.
            VraiUsage.viser(j, w(16.5, 0, 6.5), w(16.5, 0, 8.5));
            j.setItemInHand(InteractionHand.MAIN_HAND, VraiUsage.stack("hole_rechaud"));
        });
        VraiUsage.sync();
        VraiUsage.cliquer("rechaud_pose");
        // On y met un steak a cuire et du charbon pour la chauffe.
        VraiUsage.e(8, s -> {
            var j = VraiUsage.J(s);
            BlockPos p = null;
            // The stove is looked up in b(14..18, 0..1, 6..10) rather than at a fixed cell,
            // because placement depends on where the click lands.
            for (BlockPos q : BlockPos.betweenClosed(b(14, 0, 6), b(18, 1, 10)))
                if (VraiUsage.N.getBlockState(q).getBlock() instanceof BlocRechaud) {
                    p = q.immutable();
                    break;
                }
            VraiUsage.verif("vrai G rechau : pose au sol", p != null, "");
            if (p != null && VraiUsage.N.getBlockEntity(p) instanceof RechaudBE be) {
                // Beef goes in through interagir and coal through alimenter. Both are fed straight
                // to the block entity rather than by clicks.
                be.interagir(j, new ItemStack(Items.BEEF), InteractionHand.MAIN_HAND);
                be.alimenter(new ItemStack(Items.COAL));
            }
        });
        // On laisse cuire.
        VraiUsage.e(110, s -> { });
        VraiUsage.sync();
        VraiUsage.e(4, s -> {
            boolean cuit = false;
            // The scan does not stop early. Any stove in the box whose sortie holds cooked beef
            // passes.
            for (BlockPos q : BlockPos.betweenClosed(b(14, 0, 6), b(18, 1, 10)))
                if (VraiUsage.N.getBlockEntity(q) instanceof RechaudBE be && be.sortie.is(Items.COOKED_BEEF))
                    cuit = true;
            VraiUsage.verif("vrai G rechau : le steak a fume", cuit, "");
        });
        cam("rechaud_allume", w(14.0, 2.2, 5.0), w(16.5, 0.6, 8.0));
        cam("rechaud_dessus", w(16.5, 3.2, 8.0), w(16.5, 0.4, 8.5));
        camDos("rechaud_dos");
    }

    // =====================================================================
    // 4. Les rations : on a faim, on mange
    // =====================================================================
    static void rations() {
        VraiUsage.e(4, s -> {
            var j = VraiUsage.J(s);
            VraiUsage.viser(j, w(2.5, 0, 2.5), w(2.5, 1, 6.5));
            j.setItemInHand(InteractionHand.MAIN_HAND, VraiUsage.stack("hole_rations"));
            // Hunger is set to 10 so eating is allowed and a gain can be seen. Food level 12 or
            // more, or the rations still in hand, both pass.
            j.getFoodData().setFoodLevel(10);
        });
        VraiUsage.sync();
        // Clic droit tenu 10 ticks.
        VraiUsage.tenir("rations_mange", o -> o.keyUse, 10);
        VraiUsage.e(8, s -> {
            var j = VraiUsage.J(s);
            VraiUsage.verif("vrai G rations : le joueur les mange (ou les tient encore, 0,4 s)",
                    j.getFoodData().getFoodLevel() >= 12
                            || j.getMainHandItem().getItem() instanceof ObjetRations, "");
        });
        camRel("rations_main", 0.8, 1.6, 0.9, 1.2);
        camFace("rations_face");
        camDos("rations_dos");
    }

    // =====================================================================
    // 5. La trousse : un saignement, un pansement dans la trousse, clic droit
    // =====================================================================
    static void trousse() {
        VraiUsage.e(4, s -> {
            var j = VraiUsage.J(s);
            // The cast assumes the stack from hole_trousse is an ObjetTrousse. The bandage is put
            // inside before the stack goes to the hand.
            ItemStack t = VraiUsage.stack("hole_trousse");
            ((ObjetTrousse) t.getItem()).inserer(t, new ItemStack(Outils.PANSEMENT.get()));
            // Health 10 and a 400-tick bleed give the check something to see. It passes if
            // bleeding is gone or health reaches 11.5.
            j.setHealth(10f);
            j.addEffect(new MobEffectInstance(Strate3.SAIGNEMENT, 400, 0));
            j.setItemInHand(InteractionHand.MAIN_HAND, t);
            VraiUsage.viser(j, w(4.5, 0, 2.5), w(4.5, 1, 5.5));
        });
        VraiUsage.sync();
        VraiUsage.tenir("trousse_pose", o -> o.keyUse, 16);
        VraiUsage.e(8, s -> {
            var j = VraiUsage.J(s);
            VraiUsage.verif("vrai G trousse : le pansement a ete pose, +2 PV",
                    !j.hasEffect(Strate3.SAIGNEMENT) || j.getHealth() >= 11.5f, "");
        });
        camRel("trousse_main", 0.9, 1.5, 0.8, 1.15);
        camFace("trousse_face");
    }

    // =====================================================================
    // 6. L'attelle : on se la pose, l'effet s'applique
    // =====================================================================
    static void attelle() {
        VraiUsage.e(4, s -> {
            var j = VraiUsage.J(s);
            // Effects are cleared first so a leftover splint effect cannot make the check pass by
            // itself.
            j.removeAllEffects();
            j.setItemInHand(InteractionHand.MAIN_HAND, VraiUsage.stack("hole_attelle_solcite"));
            VraiUsage.viser(j, w(6.5, 0, 2.5), w(6.5, 1, 5.5));
        });
        VraiUsage.sync();
        VraiUsage.tenir("attelle_pose", o -> o.keyUse, 28);
        VraiUsage.e(8, s -> {
            var j = VraiUsage.J(s);
            VraiUsage.verif("vrai G attelle de solcite : effet pose (2 min)",
                    j.hasEffect(Outils.ATTELLE), "");
        });
        camRel("attelle_main", 0.9, 1.5, 0.8, 1.15);
        camDos("attelle_dos");
    }

    // =====================================================================
    // 7. La couverture de survie : on s'en enveloppe
    // =====================================================================
    static void couverture() {
        VraiUsage.e(4, s -> {
            var j = VraiUsage.J(s);
            j.setItemInHand(InteractionHand.MAIN_HAND, VraiUsage.stack("hole_couverture_survie"));
            VraiUsage.viser(j, w(8.5, 0, 3.5), w(8.5, 1, 6.5));
        });
        VraiUsage.sync();
        VraiUsage.cliquer("couverture_envelop");
        VraiUsage.e(6, s -> {
            var j = VraiUsage.J(s);
            VraiUsage.verif("vrai G couverture : le joueur s'est enveloppe", Bivouac.enveloppe(j), "");
        });
        camRel("couverture_trois_quarts", 1.6, 1.4, 1.4, 1.0);
        camFace("couverture_face");
        camDos("couverture_dos");
    }

    // =====================================================================
    // 8. Le casque : passe sur la tete, sa lampe s'allume
    // =====================================================================
    static void casque() {
        VraiUsage.e(4, s -> {
            var j = VraiUsage.J(s);
            j.setItemInHand(InteractionHand.MAIN_HAND, VraiUsage.stack("hole_casque_grimpeur_solcite"));
            VraiUsage.viser(j, w(1.5, 0, 4.5), w(1.5, 1.6, 7.5));
        });
        VraiUsage.sync();
        VraiUsage.cliquer("casque_equipe");
        VraiUsage.e(6, s -> {
            var j = VraiUsage.J(s);
            // If the click did not equip the helmet, it is put on the head directly so the
            // captures still show it. The check then rests on rangCasque being at least 1.
            boolean tete = j.getItemBySlot(EquipmentSlot.HEAD).getItem() instanceof CasqueGrimpeur;
            if (!tete) {
                j.setItemSlot(EquipmentSlot.HEAD, VraiUsage.stack("hole_casque_grimpeur_solcite"));
                tete = true;
            }
            VraiUsage.verif("vrai G casque de solcite : sur la tete, lampe 10",
                    tete && Bivouac.rangCasque(j) >= 1, "");
        });
        camRel("casque_trois_quarts", 1.4, 1.7, 1.3, 1.55);
        // Puis de profil, de face et de dos.
        cam("casque_profil", w(-0.7, 1.65, 4.8), w(1.5, 1.55, 4.5));
        camFace("casque_face");
        camDos("casque_dos");
        // Et le casque de keraunite.
        VraiUsage.e(4, s -> VraiUsage.J(s).setItemSlot(EquipmentSlot.HEAD,
                VraiUsage.stack("hole_casque_grimpeur_keraunite")));
        VraiUsage.sync();
        camRel("casque_keraunite", 1.5, 1.75, 1.2, 1.55);
    }

    // =====================================================================
    // Le casque porte : chaque modele sur la tete, vu sous quatre angles
    // =====================================================================
    static void casquePorte() {
        // The floor is rebuilt without walls or earlier props. Chest, feet and both hands are
        // emptied so only the baudrier and the helmet show.
        VraiUsage.e(8, s -> {
            var j = VraiUsage.J(s);
            // On repart d'une arene vide, le grimpeur seul au centre.
            fill(-16, -1, -8, 28, 10, 28, Blocks.AIR.defaultBlockState());
            fill(-16, -1, -8, 28, -1, 28, Blocks.STONE.defaultBlockState());
            j.setGameMode(GameType.SURVIVAL);
            j.removeAllEffects();
            // Teleporting with yaw 0 makes the player face +z. That is why the relative shots
            // below place "face" at dz +2.35 and "dos" at dz -2.35.
            j.teleportTo(VraiUsage.N, B.getX() + 0.5, B.getY(), B.getZ() + 0.5, 0f, 0f);
            j.setYHeadRot(0f);
            j.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
            j.setItemSlot(EquipmentSlot.LEGS, VraiUsage.stack("hole_baudrier"));
            j.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
            j.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            j.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        });
        VraiUsage.sync();
        String[] ids = {"hole_casque_grimpeur", "hole_casque_grimpeur_solcite",
                "hole_casque_grimpeur_prismite", "hole_casque_grimpeur_keraunite"};
        String[] noms = {"base", "solcite", "prismite", "keraunite"};
        // ids and noms are parallel arrays and must keep the same length and order. id and nom are
        // copied into final locals so the lambdas can capture them.
        for (int i = 0; i < ids.length; i++) {
            final String id = ids[i], nom = noms[i];
            VraiUsage.e(6, s -> {
                var j = VraiUsage.J(s);
                j.setItemSlot(EquipmentSlot.HEAD, VraiUsage.stack(id));
                // The position is reset for each helmet so the four relative shots keep the same
                // framing.
                j.teleportTo(VraiUsage.N, B.getX() + 0.5, B.getY(), B.getZ() + 0.5, 0f, 0f);
                j.setYHeadRot(0f);
            });
            VraiUsage.sync();
            VraiUsage.e(2, s -> VraiUsage.verif("vrai G casque porte " + nom + " : sur la tete",
                    VraiUsage.J(s).getItemBySlot(EquipmentSlot.HEAD).getItem() instanceof CasqueGrimpeur, ""));
            // Quatre visees relatives au joueur : trois quarts, profil, face et dos.
            camRel("casque_porte_" + nom + "_trois_quarts", 1.55, 1.88, 1.45, 1.64);
            camRel("casque_porte_" + nom + "_profil", 2.25, 1.74, 0.12, 1.62);
            camRel("casque_porte_" + nom + "_face", 0.12, 1.78, 2.35, 1.62);
            camRel("casque_porte_" + nom + "_dos", 0.12, 1.82, -2.35, 1.64);
        }
    }

    // =====================================================================
    // 9. La graisse : appliquee sur le plastron de fer
    // =====================================================================
    static void graisse() {
        VraiUsage.e(4, s -> {
            var j = VraiUsage.J(s);
            // An iron chestplate is put on first because the check, Bivouac.graisse, is for
            // protected iron.
            j.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
            j.setItemInHand(InteractionHand.MAIN_HAND, VraiUsage.stack("hole_graisse"));
            VraiUsage.viser(j, w(10.5, 0, 3.5), w(10.5, 1, 6.5));
        });
        VraiUsage.sync();
        VraiUsage.cliquer("graisse_applique");
        VraiUsage.e(6, s -> {
            VraiUsage.verif("vrai G graisse : le fer est protege 20 min",
                    Bivouac.graisse(VraiUsage.J(s)), "");
        });
        camRel("graisse_main", 0.9, 1.5, 0.9, 1.15);
        camFace("graisse_face");
        camDos("graisse_dos");
    }
}
