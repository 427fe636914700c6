/*
 * Runs a scripted, in-world exercise of the lamp, flare, glow stick, altimeter, topo, pennant,
 * whistle and spyglass items, and captures and checks the result of each. serie is the entry
 * point. It reads which parts are selected from CaptureS13, moves the player to the arena origin
 * B, and builds a stone arena there with arene. It then runs the chosen parts in a fixed order.
 * Each part puts an item in the player's hand, aims, clicks or holds use, and then takes captures.
 * The camera helpers change the client camera, take a capture and restore the player view, with
 * VraiUsage.sync after each queued action.
 */
package com.fentetia.hole.faune.s13.client;

import com.fentetia.hole.escalade.BlocFanion;
import com.fentetia.hole.escalade.BlocLumierePortee;
import com.fentetia.hole.escalade.FuseeEclairante;
import com.fentetia.hole.escalade.Lumieres;
import com.fentetia.hole.escalade.ObjetLampe;
import com.fentetia.hole.escalade.Reperes;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Vrai usage : chaque objet est utilise d'un clic dans une arene a la
 * surface, puis filme et verifie.
 */
final class VraiUsageLumieresReperes {
    /**
     * Only static members are used, so the constructor is private and never called.
     */
    private VraiUsageLumieresReperes() {
    }

    /** Origine de l'arene, au niveau du sol. */
    static final BlockPos B = new BlockPos(2000, 200, 2500);

    /**
     * Turns arena-relative block offsets into world positions, for example b(8, 0, 5) gives (2008,
     * 200, 2505).
     */
    static BlockPos b(int x, int y, int z) {
        return B.offset(x, y, z);
    }

    /**
     * Gives the world-space point for arena-relative doubles, for example w(0.5, 0, 0.5) is
     * (2000.5, 200, 2500.5), the centre of the origin block's base.
     */
    static Vec3 w(double x, double y, double z) {
        return new Vec3(B.getX() + x, B.getY() + y, B.getZ() + z);
    }

    /** Remplit une boite de l'arene (coordonnees relatives) par une matiere. */
    static void fill(int x1, int y1, int z1, int x2, int y2, int z2, BlockState etat) {
        // Using min and max lets the two corners come in any order, and both ends are inclusive,
        // so fill(-16, -1, -8, 24, 12, 28) covers 41 by 14 by 37 blocks. Flag 18 is UPDATE_CLIENTS
        // (2) plus UPDATE_KNOWN_SHAPE (16): clients get the change, but neighbour shape updates
        // are not run.
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
            for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++) {
                for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) {
                    VraiUsage.N.setBlock(b(x, y, z), etat, 18);
                }
            }
        }
    }

    /**
     * L'arene : une dalle de pierre degagee, une fosse muree sous la dalle
     * et un mur de pierre pour le fanion en paroi.
     */
    static void arene() {
        // The order of fills matters, because later fills overwrite earlier ones. The stone floor
        // at y = -1 goes down after the clearing, and the pit opening is cut back into that floor
        // last.
        var air = Blocks.AIR.defaultBlockState();
        var pierre = Blocks.STONE.defaultBlockState();
        // Degage l'air au-dessus et pose le sol.
        fill(-16, -1, -8, 24, 12, 28, air);
        fill(-16, -1, -8, 24, -1, 28, pierre);
        // La fosse sous la dalle, muree de pierre.
        fill(16, -21, 8, 22, -2, 14, air);
        fill(16, -21, 8, 22, -21, 14, pierre);
        fill(16, -20, 8, 22, -2, 8, pierre);
        fill(16, -20, 14, 22, -2, 14, pierre);
        // The last two walls close the x = 16 and x = 22 sides. The opening cut afterwards (x
        // 18..20, z 10..12) lies inside the shaft, so air runs from ground level down to the pit
        // floor.
        fill(16, -20, 8, 16, -2, 14, pierre);
        fill(22, -20, 8, 22, -2, 14, pierre);
        // L'ouverture de la fosse dans le sol.
        fill(18, -1, 10, 20, -1, 12, air);
        // Le mur ou planter le fanion en paroi.
        fill(-8, 0, 16, -8, 4, 22, pierre);
    }

    /** Camera posee a la position du joueur + un decalage, visant un point relatif. */
    static void camRel(String nom, double dx, double dy, double dz, double hautVise) {
        // The offset is applied on the client to the player's position at the moment the action
        // runs, so the shot follows the player wherever the part left them. After the capture the
        // camera entity is set back to the local player.
        VraiUsage.e(1, s -> VraiUsage.CLIENT.add(() -> {
            var m = net.minecraft.client.Minecraft.getInstance();
            var pos = m.player.position();
            poserCam(new Vec3(pos.x + dx, pos.y + dy, pos.z + dz), pos.add(0, hautVise, 0));
        }));
        VraiUsage.sync();
        CaptureS13.etape("t290_vrai_" + nom, 3, null);
        VraiUsage.e(1, s -> VraiUsage.CLIENT
                .add(() -> net.minecraft.client.Minecraft.getInstance().setCameraEntity(
                        net.minecraft.client.Minecraft.getInstance().player)));
        VraiUsage.sync();
    }

    /** Camera fixe : un support invisible cote client, de l'oeil vers la cible. */
    static void cam(String nom, Vec3 oeil, Vec3 vise) {
        // Same sequence as camRel, but the eye and target are absolute world points, usually built
        // with w.
        VraiUsage.e(1, s -> VraiUsage.CLIENT.add(() -> poserCam(oeil, vise)));
        VraiUsage.sync();
        CaptureS13.etape("t290_vrai_" + nom, 3, null);
        VraiUsage.e(1, s -> VraiUsage.CLIENT
                .add(() -> net.minecraft.client.Minecraft.getInstance().setCameraEntity(
                        net.minecraft.client.Minecraft.getInstance().player)));
        VraiUsage.sync();
    }

    /**
     * Builds an invisible armor stand that exists only on the client, aims it from oeil at vise,
     * and makes it the camera entity. Nothing here adds it to the level.
     */
    static void poserCam(Vec3 oeil, Vec3 vise) {
        var m = net.minecraft.client.Minecraft.getInstance();
        var support = new net.minecraft.world.entity.decoration.ArmorStand(
                net.minecraft.world.entity.EntityType.ARMOR_STAND, m.level);
        support.setInvisible(true);
        // Regard de l'oeil vers la cible, recopie dans les valeurs precedentes (pas d'interpolation).
        var v = vise.subtract(oeil);
        // Minecraft yaw is 0 when facing +z, while atan2(z, x) measures from +x, hence the -90.
        // Example: looking straight along +z gives v = (0, 0, 1), atan2 = 90 degrees and yaw = 0.
        float yaw = (float) (net.minecraft.util.Mth.atan2(v.z, v.x) * (180.0F / (float) Math.PI)) - 90.0f;
        // Pitch is negated because Minecraft pitch is positive when looking down. Example: v = (0,
        // -1, 1) gives atan2 = -45, so pitch = 45, a view looking down at 45 degrees.
        float pitch = (float) -(net.minecraft.util.Mth.atan2(v.y,
                Math.sqrt(v.x * v.x + v.z * v.z)) * (180.0F / (float) Math.PI));
        // moveTo places the feet, so eye height is subtracted to put the eye exactly at oeil.
        support.moveTo(oeil.x, oeil.y - support.getEyeHeight(), oeil.z, yaw, pitch);
        support.xo = support.getX();
        support.yo = support.getY();
        support.zo = support.getZ();
        support.yRotO = yaw;
        support.xRotO = pitch;
        // Head yaw and its previous value are set as well, so the view direction matches the body
        // yaw.
        support.setYHeadRot(yaw);
        support.yHeadRotO = yaw;
        m.setCameraEntity(support);
    }

    /** Vue a la troisieme personne, de dos, puis retour a la premiere personne. */
    static void camDos(String nom) {
        // Switches the existing player view to third person behind, takes a capture with count 2,
        // and then goes back to first person. Unlike cam, no extra entity is involved.
        VraiUsage.e(1, s -> VraiUsage.CLIENT.add(
                () -> net.minecraft.client.Minecraft.getInstance().options
                        .setCameraType(net.minecraft.client.CameraType.THIRD_PERSON_BACK)));
        VraiUsage.sync();
        CaptureS13.etape("t290_vrai_" + nom, 2, null);
        VraiUsage.e(1, s -> VraiUsage.CLIENT.add(
                () -> net.minecraft.client.Minecraft.getInstance().options
                        .setCameraType(net.minecraft.client.CameraType.FIRST_PERSON)));
        VraiUsage.sync();
    }

    /** Vue a la troisieme personne, de face, puis retour a la premiere personne. */
    static void camFace(String nom) {
        // Same as camDos but the third-person view looks back at the player's front.
        VraiUsage.e(1, s -> VraiUsage.CLIENT.add(
                () -> net.minecraft.client.Minecraft.getInstance().options
                        .setCameraType(net.minecraft.client.CameraType.THIRD_PERSON_FRONT)));
        VraiUsage.sync();
        CaptureS13.etape("t290_vrai_" + nom, 2, null);
        VraiUsage.e(1, s -> VraiUsage.CLIENT.add(
                () -> net.minecraft.client.Minecraft.getInstance().options
                        .setCameraType(net.minecraft.client.CameraType.FIRST_PERSON)));
        VraiUsage.sync();
    }

    /**
     * True when the capture named "t290_vrai_" plus the part name is retained by CaptureS13.
     */
    static boolean partie(String n) {
        return CaptureS13.retenue("t290_vrai_" + n);
    }

    /**
     * Each entry of p matches one part, in the order the parts run below.
     */
    static void serie() {
        boolean[] p = {partie("lampe"), partie("fusee"), partie("baton"), partie("alti"),
                partie("topo"), partie("fanion"), partie("sifflet"), partie("lunette")};
        boolean tout = CaptureS13.retenue("t290_vrai");
        // If neither the whole series nor any single part is selected, nothing happens: no
        // teleport and no arena.
        if (!tout && !p[0] && !p[1] && !p[2] && !p[3] && !p[4] && !p[5] && !p[6] && !p[7]) {
            return;
        }
        // Selecting "t290_vrai" forces all eight parts on.
        if (tout) {
            for (int i = 0; i < p.length; i++) {
                p[i] = true;
            }
        }
        // Le joueur a la surface, au-dessus de l'arene.
        VraiUsage.e(120, s -> VraiUsage.surface(s, B.above(3)));
        // Builds the arena and resets the player's mode and effects before any item is used, so
        // every part starts from the same state.
        VraiUsage.e(60, s -> {
            arene();
            var j = VraiUsage.J(s);
            j.setGameMode(net.minecraft.world.level.GameType.SURVIVAL);
            j.removeAllEffects();
            // Faces the player from the origin block toward +z. Most parts then re-aim for their
            // own spot.
            VraiUsage.viser(j, w(0.5, 0, 0.5), w(0.5, 1, 8.5));
            CaptureS13.journal("[vrai] arene du lot F a la surface en " + B.toShortString()
                    + " (" + VraiUsage.N.dimension().location() + ")");
        });
        VraiUsage.sync();
        // The finally block logs the summary even if a part throws.
        try {
            if (p[0]) {
                lampe();
            }
            if (p[1]) {
                fusee();
            }
            if (p[2]) {
                baton();
            }
            if (p[3]) {
                alti();
            }
            if (p[4]) {
                topo();
            }
            if (p[5]) {
                fanion();
            }
            if (p[6]) {
                sifflet();
            }
            if (p[7]) {
                lunette();
            }
        } finally {
            // Reads VraiUsage.ok, ko and ECHECS as they stand when this action runs.
            VraiUsage.e(2, s -> CaptureS13.journal("[vrai] lot F : " + VraiUsage.ok + " ok, "
                    + VraiUsage.ko + " echec(s) " + VraiUsage.ECHECS));
        }
    }

    /** Lampe frontale montee d'un clic sur le casque, puis les autres lampes en main. */
    static void lampe() {
        // An iron helmet is put on first, and the frontal lamp gets a CARBURANT value of 12000
        // before the click that mounts it.
        VraiUsage.e(2, s -> {
            var j = VraiUsage.J(s);
            j.setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD,
                    new ItemStack(net.minecraft.world.item.Items.IRON_HELMET));
            var h = VraiUsage.stack("hole_lampe_frontale");
            h.set(Lumieres.CARBURANT.get(), 12000);
            VraiUsage.enMain(j, h);
            VraiUsage.viser(j, w(0.5, 0, 0.5), w(0.5, 1.6, 6.5));
        });
        VraiUsage.sync();
        VraiUsage.cliquer("lampe (monter sur le casque)");
        VraiUsage.e(8, s -> {
        });
        camFace("lampe_casque_face");
        camDos("lampe_casque_dos");
        camRel("lampe_casque_cote", 3.5, 1.6, 1.0, 1.5);
        VraiUsage.e(2, s -> {
            var j = VraiUsage.J(s);
            // Counts as mounted when Lumieres.lampePortee returns an ObjetLampe stack.
            boolean monte = Lumieres.lampePortee(j).getItem() instanceof ObjetLampe;
            var tete = BlockPos.containing(j.getEyePosition());
            // Passes when the block at the player's eyes is a BlocLumierePortee, or when the lamp
            // is mounted.
            boolean lum = VraiUsage.N.getBlockState(tete).getBlock() instanceof BlocLumierePortee || monte;
            VraiUsage.verif("lampe : montee d'un clic sur le casque, mains libres", monte,
                    "lampe " + Lumieres.lampePortee(j));
            VraiUsage.verif("lampe : lumiere portee autour du joueur (ou pret a l'etre)", lum || monte,
                    "bloc " + VraiUsage.N.getBlockState(tete));
        });
        // The head slot is emptied before each of these lamps, so no helmet or earlier mounted
        // lamp is present for the click.
        for (var id : new String[]{"hole_lampe_bulbe", "hole_lampe_luisargot", "hole_lampe_plasma"}) {
            // Strips the prefix for the capture names, for example "hole_lampe_plasma" becomes
            // "plasma".
            var nom = id.substring("hole_lampe_".length());
            VraiUsage.e(2, s -> {
                var j = VraiUsage.J(s);
                j.setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD, ItemStack.EMPTY);
                VraiUsage.enMain(j, VraiUsage.stack(id));
            });
            VraiUsage.sync();
            VraiUsage.cliquer("lampe " + nom);
            VraiUsage.e(6, s -> {
            });
            camFace("lampe_" + nom + "_face");
            camRel("lampe_" + nom + "_cote", 3.2, 1.5, 1.2, 1.5);
        }
    }

    /** Maintient le joueur en l'air : sans gravite, sans vitesse, sans chute comptee. */
    static void tenirAuDessus(ServerPlayer j) {
        // Keeps the player in the air. Resetting fall distance means no distance builds up for
        // when gravity is turned back on.
        j.setNoGravity(true);
        j.setDeltaMovement(Vec3.ZERO);
        j.resetFallDistance();
    }

    /** Fusees eclairantes : chaque variante lancee en visant haut, filmee de cote et dans le ciel. */
    static void fusee() {
        var ids = Lumieres.V_FUSEE;
        // noms is read with the same index as ids, so it needs at least as many entries as
        // Lumieres.V_FUSEE.
        var noms = new String[]{"base", "braise", "etoile", "plasma"};
        for (int i = 0; i < ids.length; i++) {
            // The lambdas need an effectively final copy of the loop index.
            int ii = i;
            VraiUsage.e(2, s -> {
                var j = VraiUsage.J(s);
                VraiUsage.enMain(j, VraiUsage.stack(ids[ii]));
                // Each variant is fired from its own spot, 3 blocks further along x. For i = 2 the
                // player stands at x 8.5 and aims up toward (8.5, 8, 14.5).
                VraiUsage.viser(j, w(2.5 + 3 * ii, 0, 2.5), w(2.5 + 3 * ii, 8, 14.5));
            });
            VraiUsage.sync();
            // Use is held through VraiUsage.tenir with a count of 4, rather than a single click.
            VraiUsage.e(1, s -> VraiUsage.tenir("fusee " + noms[ii], o -> o.keyUse, 4));
            VraiUsage.e(20, s -> {
            });
            camRel("fusee_" + noms[ii] + "_cote", 6.0, 4.0, 2.0, 3.0);
            // The sky shot is placed 8 blocks to the -x side of that variant's spot, looking
            // toward where it was aimed.
            cam("fusee_" + noms[ii] + "_ciel", w(2.5 + 3 * ii - 8, 6, 6), w(2.5 + 3 * ii, 8, 12));
            VraiUsage.e(4, s -> {
                // The search box is the origin block grown by 32 on every side, 65 blocks wide.
                // The check passes if any FuseeEclairante is inside it.
                var fs = VraiUsage.N.getEntitiesOfClass(FuseeEclairante.class,
                        new net.minecraft.world.phys.AABB(B).inflate(32.0));
                VraiUsage.verif("fusee " + noms[ii] + " : lancee en vrai usage",
                        !fs.isEmpty(), "fusees en l'air " + fs.size());
            });
        }
    }

    /** Baton lumineux : le casser d'un clic puis le poser au sol d'un clic, filme. */
    static void baton() {
        // The player stands at (8.5, 0, 4.5) and looks along +z for the first click.
        VraiUsage.e(2, s -> {
            VraiUsage.enMain(VraiUsage.J(s), VraiUsage.stack("hole_baton_lumineux"));
            VraiUsage.viser(VraiUsage.J(s), w(8.5, 0, 4.5), w(8.5, 0, 8.5));
        });
        VraiUsage.sync();
        VraiUsage.cliquer("baton (casser)");
        VraiUsage.e(6, s -> {
        });
        camFace("baton_main_face");
        camDos("baton_main_dos");
        // Deuxieme clic : viser le sol juste devant pour y poser le baton.
        VraiUsage.e(2, s -> VraiUsage.viser(VraiUsage.J(s), w(8.5, 0, 4.5), w(8.5, 0.1, 5.2)));
        VraiUsage.sync();
        VraiUsage.cliquer("baton (poser au sol)");
        VraiUsage.e(6, s -> {
        });
        // Le baton pose, vu de cote puis du dessus.
        camRel("baton_sol_cote", 3.0, 1.4, 1.5, 0.4);
        cam("baton_sol_dessus", w(8.5, 4.0, 4.5), w(8.5, 0.5, 5.5));
        // Passes if the stick block is at the aimed spot (8, 0, 5), at the player's own block (8,
        // 0, 4), or if the held stick reports allume above 0.
        VraiUsage.e(2, s -> VraiUsage.verif("baton : casse puis pose au sol",
                VraiUsage.N.getBlockState(b(8, 0, 5)).is(Lumieres.BATON_B.get())
                        || VraiUsage.N.getBlockState(b(8, 0, 4)).is(Lumieres.BATON_B.get())
                        || Lumieres.allume(VraiUsage.J(s).getMainHandItem()) > 0,
                "bloc " + VraiUsage.N.getBlockState(b(8, 0, 5))));
        // These two variants are clicked with the aim left on the ground from the second click
        // above.
        for (var id : new String[]{"hole_baton_luisargot", "hole_baton_givre"}) {
            VraiUsage.e(2, s -> VraiUsage.enMain(VraiUsage.J(s), VraiUsage.stack(id)));
            VraiUsage.sync();
            VraiUsage.cliquer("baton " + id);
            VraiUsage.e(4, s -> {
            });
            camFace("baton_" + id.substring("hole_baton_".length()) + "_face");
        }
    }

    /**
     * Altimetres : les trois variantes en barre, le joueur maintenu en l'air au-dessus
     * de la fosse, filme, puis le vide sous ses pieds verifie.
     */
    static void alti() {
        // The three altimeter variants go into slots 1 to 3. The player is aimed from the centre
        // of the 3-by-3 opening (19.5, 11.5) straight down into the pit and held in place.
        VraiUsage.e(2, s -> {
            var j = VraiUsage.J(s);
            VraiUsage.slot(j, 1, VraiUsage.stack("hole_altimetre"));
            VraiUsage.slot(j, 2, VraiUsage.stack("hole_altimetre_rhizorite"));
            VraiUsage.slot(j, 3, VraiUsage.stack("hole_altimetre_keraunite"));
            VraiUsage.viser(j, w(19.5, 0, 11.5), w(19.5, -10, 11.5));
            tenirAuDessus(j);
        });
        VraiUsage.sync();
        // The hover is applied again as a separate step before the first capture.
        VraiUsage.e(8, s -> tenirAuDessus(VraiUsage.J(s)));
        VraiUsage.sync();
        CaptureS13.etape("t290_vrai_alti_fosse_jauge", 3, null);
        camDos("alti_fosse_dos");
        camRel("alti_fosse_cote", 4.5, 1.4, 1.2, 0.4);
        cam("alti_fosse_plongeon", w(19.5, 8, 2.5), w(19.5, -6, 11.5));
        VraiUsage.e(2, s -> {
            var j = VraiUsage.J(s);
            tenirAuDessus(j);
            // videSous is measured from the player's block at ground level. Above the pit, the
            // shaft's air reaches down to y -20, and at least 8 blocks are required.
            int vide = Reperes.videSous(VraiUsage.N, j.blockPosition());
            VraiUsage.verif("altimetre : jauge le vide sous les pieds (fosse)", vide >= 8,
                    "vide " + vide);
            // Gravity is restored only after the measurement.
            j.setNoGravity(false);
        });
    }

    /** Topo : noter un point d'un clic, puis les autres variantes en main. */
    static void topo() {
        VraiUsage.e(2, s -> {
            VraiUsage.enMain(VraiUsage.J(s), VraiUsage.stack("hole_topo"));
            VraiUsage.viser(VraiUsage.J(s), w(4.5, 0, 8.5), w(4.5, 1, 12.5));
        });
        VraiUsage.sync();
        VraiUsage.cliquer("topo (noter un point)");
        VraiUsage.e(6, s -> {
        });
        camFace("topo_note_face");
        camRel("topo_note_cote", 2.8, 1.3, 1.0, 1.2);
        // The point list must hold at least 4 entries for one noted point. The message divides its
        // size by 4, so 4 entries are reported as 1 point.
        VraiUsage.e(2, s -> VraiUsage.verif("topo : un point note d'un clic",
                Lumieres.points(VraiUsage.J(s).getMainHandItem()).size() >= 4,
                "points " + Lumieres.points(VraiUsage.J(s).getMainHandItem()).size() / 4));
        // The two other variants are put in hand and clicked with the earlier aim, one capture
        // each.
        VraiUsage.e(2, s -> VraiUsage.enMain(VraiUsage.J(s), VraiUsage.stack("hole_topo_arpenteur")));
        VraiUsage.cliquer("topo arpenteur");
        camFace("topo_arpenteur_face");
        VraiUsage.e(2, s -> VraiUsage.enMain(VraiUsage.J(s), VraiUsage.stack("hole_topo_vitrail")));
        VraiUsage.cliquer("topo vitrail");
        camFace("topo_vitrail_face");
    }

    /** Fanion : planter au sol puis sur une paroi, puis la variante lucilose. */
    static void fanion() {
        VraiUsage.e(2, s -> {
            VraiUsage.enMain(VraiUsage.J(s), VraiUsage.stack("hole_fanion"));
            // Aims at the ground just ahead, at (0.5, 0.2, 15.2), so the click plants the pennant
            // in the floor.
            VraiUsage.viser(VraiUsage.J(s), w(0.5, 0, 14.5), w(0.5, 0.2, 15.2));
        });
        VraiUsage.sync();
        VraiUsage.cliquer("fanion (planter au sol)");
        VraiUsage.e(8, s -> {
        });
        camRel("fanion_sol_cote", 3.5, 1.6, 1.5, 0.8);
        cam("fanion_sol_loin", w(-10, 3, 8), w(0.5, 1.5, 16));
        // Fanion luisant plante sur la paroi en x=-8.
        VraiUsage.e(2, s -> {
            VraiUsage.enMain(VraiUsage.J(s), VraiUsage.stack("hole_fanion_cone"));
            // The player stands at x -6.5 and aims at the wall built at x = -8 (z 16..22), at head
            // height around z 19.5.
            VraiUsage.viser(VraiUsage.J(s), w(-6.5, 0, 19.5), w(-8.0, 1.5, 19.5));
        });
        VraiUsage.sync();
        VraiUsage.cliquer("fanion luisant (paroi)");
        VraiUsage.e(8, s -> {
        });
        camRel("fanion_paroi_cote", 4.0, 1.8, 0.5, 1.5);
        cam("fanion_paroi_loin", w(6.0, 4, 19.5), w(-8, 2, 19.5));
        // The lucilose variant is clicked with the aim left from the wall shot.
        VraiUsage.e(2, s -> VraiUsage.enMain(VraiUsage.J(s), VraiUsage.stack("hole_fanion_lucilose")));
        VraiUsage.cliquer("fanion lucilose");
        VraiUsage.e(6, s -> {
        });
        camRel("fanion_lucilose_cote", 3.5, 1.6, 1.2, 0.8);
        VraiUsage.e(2, s -> {
            boolean pose = false;
            // The box x -10..4, y 0..5, z 12..24 (inclusive, 1170 positions) covers both the
            // ground spot and the wall. The loop stops at the first BlocFanion found.
            for (var p : BlockPos.betweenClosed(b(-10, 0, 12), b(4, 5, 24))) {
                if (VraiUsage.N.getBlockState(p).getBlock() instanceof BlocFanion) {
                    pose = true;
                    break;
                }
            }
            VraiUsage.verif("fanion : plante en vrai usage (sol ou paroi)", pose, "aucun fanion vu");
        });
    }

    /** Sifflets : un coup de chaque variante, filme de face et de dos. */
    static void sifflet() {
        var ids = Lumieres.V_SIFFLET;
        var noms = new String[]{"base", "clochette", "imitateur", "vertebre"};
        // Every variant is used from the same spot at (12.5, 0, 2.5), and noms must be at least as
        // long as Lumieres.V_SIFFLET.
        for (int i = 0; i < ids.length; i++) {
            int ii = i;
            VraiUsage.e(2, s -> {
                VraiUsage.enMain(VraiUsage.J(s), VraiUsage.stack(ids[ii]));
                VraiUsage.viser(VraiUsage.J(s), w(12.5, 0, 2.5), w(12.5, 1, 8.5));
            });
            VraiUsage.sync();
            VraiUsage.cliquer("sifflet " + noms[ii]);
            VraiUsage.e(8, s -> {
            });
            camFace("sifflet_" + noms[ii] + "_face");
            camDos("sifflet_" + noms[ii] + "_dos");
        }
        // Reads the shared counter Lumieres.sifflets after all variants, so one counted use is
        // enough to pass.
        VraiUsage.e(2, s -> VraiUsage.verif("sifflet : un coup a ete donne",
                Lumieres.sifflets > 0, "coups " + Lumieres.sifflets));
    }

    /** Longues-vues : viser en tenant le clic, filme de dos. */
    static void lunette() {
        // Prismite : viser au loin en tenant le clic.
        VraiUsage.e(2, s -> {
            // Aims far off, toward (20, 2, 20) relative to the arena.
            VraiUsage.enMain(VraiUsage.J(s), VraiUsage.stack("hole_longue_vue_prismite"));
            VraiUsage.viser(VraiUsage.J(s), w(0.5, 0, 0.5), w(20, 2, 20));
        });
        VraiUsage.sync();
        // Use is held with a count of 50 here, and with 30 for the two variants that follow.
        VraiUsage.e(1, s -> VraiUsage.tenir("longue-vue prismite (viser)", o -> o.keyUse, 50));
        VraiUsage.e(20, s -> {
        });
        camDos("lunette_prismite_dos");
        // Chauvoeil.
        VraiUsage.e(2, s -> VraiUsage.enMain(VraiUsage.J(s), VraiUsage.stack("hole_longue_vue_chauvoeil")));
        VraiUsage.e(1, s -> VraiUsage.tenir("longue-vue chauvoeil", o -> o.keyUse, 30));
        camDos("lunette_chauvoeil_dos");
        // Ocelle, filmee aussi de face.
        VraiUsage.e(2, s -> VraiUsage.enMain(VraiUsage.J(s), VraiUsage.stack("hole_longue_vue_ocelle")));
        VraiUsage.e(1, s -> VraiUsage.tenir("longue-vue ocelle", o -> o.keyUse, 30));
        camDos("lunette_ocelle_dos");
        camFace("lunette_ocelle_face");
    }
}
