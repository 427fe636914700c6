/*
 * Builds a surface arena of six enclosures, each holding one stratum-13 journal with its own
 * decor, then drives a scripted series of screenshots of it. Every coordinate is an offset from
 * ORIGINE, turned into world positions by pos and vec. Server work such as placing blocks and
 * setting up the player runs inside VraiUsage.e callbacks. Client work such as moving the camera
 * or opening a screen is queued on VraiUsage.CLIENT. Each step is followed by VraiUsage.sync()
 * before CaptureS13.etape takes the shot. Each camera helper changes the view for exactly one
 * capture and restores it, so that set, sync, capture, restore, sync order must be kept for the
 * next shot to start from the player's view.
 */
package com.fentetia.hole.faune.s13.client;

import com.fentetia.hole.details.BlocDecor;
import com.fentetia.hole.details.Details;
import com.fentetia.hole.details.Laisses;
import com.fentetia.hole.journal.JournauxAventuriers;
import com.fentetia.hole.strate13.Strate13;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Arene de surface ou les carnets S13 sont poses dans leurs enclos, puis
 * captures de camera, carnets tenus en main et pages ouvertes.
 */
final class VraiUsageCarnetsS13 {

    private VraiUsageCarnetsS13() {}

    /**
     * Anchor for the whole arena; for example pos(3, 1, 3) gives (2003, 201, 4003) and vec(3.5,
     * 1.0, 10.5) gives (2003.5, 201.0, 4010.5).
     */
    static final BlockPos ORIGINE = new BlockPos(2000, 200, 4000);

    static BlockPos pos(int x, int y, int z) {
        return ORIGINE.offset(x, y, z);
    }

    static Vec3 vec(double x, double y, double z) {
        return new Vec3(ORIGINE.getX() + x, ORIGINE.getY() + y, ORIGINE.getZ() + z);
    }

    /**
     * Corners may be given in any order and both ends are inclusive, so fill(0, 0, 0, 6, 0, 6)
     * sets 7 × 1 × 7 = 49 blocks.
     */
    static void fill(int ax, int ay, int az, int bx, int by, int bz, BlockState etat) {
        for (int x = Math.min(ax, bx); x <= Math.max(ax, bx); x++) {
            for (int y = Math.min(ay, by); y <= Math.max(ay, by); y++) {
                for (int z = Math.min(az, bz); z <= Math.max(az, bz); z++) {
                    // Flag 18 is UPDATE_CLIENTS plus UPDATE_KNOWN_SHAPE, so clients see the change
                    // but neighbours get no shape updates while large areas are rewritten.
                    VraiUsage.N.setBlock(pos(x, y, z), etat, 18);
                }
            }
        }
    }

    /** Pose la camera sur un armorstand invisible, oriente de l'oeil vers le point vise. */
    static void poserCam(Vec3 oeil, Vec3 vise) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        net.minecraft.world.entity.decoration.ArmorStand support =
            new net.minecraft.world.entity.decoration.ArmorStand(
                net.minecraft.world.entity.EntityType.ARMOR_STAND, mc.level);
        support.setInvisible(true);
        net.minecraft.world.phys.Vec3 dir = vise.subtract(oeil);
        // Converts radians to degrees and shifts by 90 to Minecraft's yaw, where 0 faces +Z; for
        // colombe_34 the direction (0, -3.1, -8) gives atan2(-8, 0) = -90°, so yaw is -180 and the
        // camera faces north.
        float lacet = (float) (net.minecraft.util.Mth.atan2(dir.z, dir.x) * 57.295776F) - 90.0f;
        // The sign is flipped because positive pitch looks down; for the same colombe_34 shot,
        // -atan2(-3.1, 8) is about 21.2°, a slight downward look.
        float tangage = (float) (-net.minecraft.util.Mth.atan2(dir.y,
            Math.sqrt(dir.x * dir.x + dir.z * dir.z)) * 57.295776F);
        // The stand's eye height is subtracted so its eye, which the camera uses, lands exactly on
        // oeil.
        support.moveTo(oeil.x, oeil.y - support.getEyeHeight(), oeil.z, lacet, tangage);
        // Previous-position and previous-rotation fields are set equal to the current ones so
        // partial-tick interpolation does not blend the first frame in from the stand's default
        // values.
        support.xo = support.getX();
        support.yo = support.getY();
        support.zo = support.getZ();
        support.yRotO = lacet;
        support.xRotO = tangage;
        support.setYHeadRot(lacet);
        support.yHeadRotO = lacet;
        mc.setCameraEntity(support);
    }

    static void cam(String nom, Vec3 oeil, Vec3 vise) {
        // The camera switch is only queued for the client; the sync after it has to come before
        // the capture so the shot uses the new view.
        VraiUsage.e(1, c -> VraiUsage.CLIENT.add(() -> poserCam(oeil, vise)));
        VraiUsage.sync();
        CaptureS13.etape("t292_vrai_" + nom, 4, null);
        // Hands the camera back to the player, so the next cam or camDos starts from the normal
        // view.
        VraiUsage.e(1, c -> VraiUsage.CLIENT.add(() ->
            net.minecraft.client.Minecraft.getInstance().setCameraEntity(
                net.minecraft.client.Minecraft.getInstance().player)));
        VraiUsage.sync();
    }

    /** Vue du dos le temps d'une capture, puis retour a la premiere personne. */
    static void camDos(String nom) {
        // Only the perspective changes here, not the camera entity, so the player holding the
        // journal is seen from behind.
        VraiUsage.e(1, c -> VraiUsage.CLIENT.add(() ->
            net.minecraft.client.Minecraft.getInstance().options.setCameraType(
                net.minecraft.client.CameraType.THIRD_PERSON_BACK)));
        VraiUsage.sync();
        CaptureS13.etape("t292_vrai_" + nom, 3, null);
        VraiUsage.e(1, c -> VraiUsage.CLIENT.add(() ->
            net.minecraft.client.Minecraft.getInstance().options.setCameraType(
                net.minecraft.client.CameraType.FIRST_PERSON)));
        VraiUsage.sync();
    }

    static net.minecraft.world.level.block.state.BlockState roche() {
        return Strate13.ROCHE.get().defaultBlockState();
    }

    static net.minecraft.world.level.block.state.BlockState fer() {
        return Strate13.FER.get().defaultBlockState();
    }

    /** Squelette-decor oriente. */
    static void squelette(net.minecraft.core.BlockPos p,
                          net.minecraft.core.Direction dir) {
        // Flag 3 notifies neighbours and clients, unlike the silent flag used by fill.
        VraiUsage.N.setBlock(p, Details.SQUELETTE.get()
            .defaultBlockState().setValue(BlocDecor.FACING, dir), 3);
    }

    /** Un guerrier tombe : squelette sous le sol, terre grossiere par-dessus. */
    static void tombe(net.minecraft.core.BlockPos sol) {
        // The skeleton replaces the floor block under sol, so it is buried in the ground with
        // coarse dirt on top.
        VraiUsage.N.setBlock(sol.below(), Details.SQUELETTE.get()
            .defaultBlockState().setValue(BlocDecor.FACING,
                net.minecraft.core.Direction.EAST), 3);
        VraiUsage.N.setBlock(sol, net.minecraft.world.level.block.Blocks.COARSE_DIRT
            .defaultBlockState(), 3);
    }

    /** Pose le carnet h. */
    static void journal(net.minecraft.core.BlockPos p, int h, net.minecraft.core.Direction dir) {
        // h selects the journal; arene places indices 0 to 5 in the order Odilon, Livie, Blaise,
        // Faustine, Marcellin, Colombe, the same indices livreOuvert and serie use.
        JournauxAventuriers.poser(VraiUsage.N, p, h, dir);
    }

    /** Pose un objet laisse de la strate 13. */
    static void objet(net.minecraft.core.BlockPos p, String nom, net.minecraft.core.Direction dir) {
        VraiUsage.N.setBlock(p, Laisses.objet(13, nom, dir), 3);
    }

    static void lanterne(int x, int y, int z) {
        VraiUsage.N.setBlock(pos(x, y, z),
            net.minecraft.world.level.block.Blocks.LANTERN.defaultBlockState(), 3);
    }

    /**
     * Vide la zone, pose un sol eclaire par en dessous, puis un enclos par
     * carnet avec son decor et sa lanterne.
     */
    static void arene() {
        net.minecraft.world.level.block.state.BlockState air =
            net.minecraft.world.level.block.Blocks.AIR.defaultBlockState();
        // Clears a 61 × 15 × 37 box (33 855 blocks) from two below the floor to twelve above, so
        // an earlier run or terrain leaves nothing behind.
        fill(-8, -2, -8, 52, 12, 28, air);
        fill(-8, -1, -8, 52, -1, 28, roche());
        // Steps of 6 give 10 x values (-6 to 48) and 6 z values (-6 to 24), so 60 sea lanterns sit
        // at y = -2, under the rock floor at y = -1.
        for (int x = -6; x <= 50; x += 6) {
            for (int z = -6; z <= 26; z += 6) {
                VraiUsage.N.setBlock(pos(x, -2, z),
                    net.minecraft.world.level.block.Blocks.SEA_LANTERN.defaultBlockState(), 3);
            }
        }
        // 1. Odilon
        fill(0, 0, 0, 6, 0, 6, roche());
        fill(1, 1, 0, 5, 3, 0, fer());
        fill(1, 3, 0, 5, 3, 0, fer());
        squelette(pos(3, 1, 3), net.minecraft.core.Direction.SOUTH);
        journal(pos(4, 1, 4), 0, net.minecraft.core.Direction.WEST);
        lanterne(0, 1, 0);
        // 2. Livie
        fill(10, 0, 0, 16, 0, 6, Strate13.ROUILLEE.get().defaultBlockState());
        fill(16, 1, 3, 16, 6, 3, fer());
        fill(16, 7, 3, 16, 8, 3, fer());
        VraiUsage.N.setBlock(pos(15, 0, 3), Strate13.VITRIFIEE.get().defaultBlockState(), 3);
        VraiUsage.N.setBlock(pos(16, 0, 2), Strate13.VITRIFIEE.get().defaultBlockState(), 3);
        tombe(pos(12, 1, 3));
        journal(pos(13, 1, 4), 1, net.minecraft.core.Direction.WEST);
        objet(pos(14, 1, 3), "lingots_livie", net.minecraft.core.Direction.NORTH);
        lanterne(10, 1, 0);
        // 3. Blaise
        fill(20, 0, 0, 26, 0, 6, roche());
        // Digs out the middle of the Blaise floor and relays rock one level lower, making a pit
        // one block deep; tomb, journal and object are then placed at y = 0 inside it.
        fill(21, 0, 2, 25, 0, 5, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState());
        fill(21, -1, 2, 25, -1, 5, roche());
        tombe(pos(23, 0, 3));
        journal(pos(24, 0, 4), 2, net.minecraft.core.Direction.WEST);
        objet(pos(22, 0, 4), "fiole_blaise", net.minecraft.core.Direction.SOUTH);
        lanterne(20, 1, 0);
        // 4. Faustine
        fill(30, 0, 0, 36, 0, 6, roche());
        squelette(pos(33, 1, 3), net.minecraft.core.Direction.EAST);
        journal(pos(32, 1, 4), 3, net.minecraft.core.Direction.SOUTH);
        lanterne(30, 1, 0);
        // 5. Marcellin
        fill(40, 0, 0, 46, 0, 6, roche());
        // A rock wall on the east edge of the Marcellin enclosure, which is why both Marcellin
        // cameras sit to the west and look east.
        fill(46, 1, 0, 46, 6, 6, roche());
        tombe(pos(43, 1, 3));
        journal(pos(42, 1, 4), 4, net.minecraft.core.Direction.EAST);
        lanterne(40, 1, 0);
        // 6. Colombe : une faille entre deux murs de roche
        fill(10, 0, 16, 20, 0, 24, roche());
        // Two rock walls, x 10 to 13 and x 17 to 20, leave a three-block gap at x 14 to 16;
        // colombe_faille looks through that gap.
        fill(10, 1, 16, 13, 5, 20, roche());
        fill(17, 1, 16, 20, 5, 20, roche());
        fill(14, 1, 16, 16, 4, 18, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState());
        tombe(pos(15, 1, 21));
        journal(pos(16, 1, 22), 5, net.minecraft.core.Direction.NORTH);
        lanterne(10, 1, 24);
        lanterne(20, 1, 24);
    }

    /**
     * Met le carnet en main, l'ouvre a la page donnee, capture l'ecran
     * puis le referme.
     */
    static void livreOuvert(int index, String id, int page) {
        // Server side: puts journal index into the player's main hand before the client reads it.
        VraiUsage.e(2, c -> { var joueur = VraiUsage.J(c);
            VraiUsage.enMain(joueur, JournauxAventuriers.livre(13, index)); });
        VraiUsage.sync();
        VraiUsage.e(1, c -> VraiUsage.CLIENT.add(() -> {
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            // Reads the stack from the client player, so the sync above is what lets the item
            // placed on the server show up here.
            net.minecraft.world.item.ItemStack stack = mc.player.getMainHandItem();
            // Stays true from opening the book to closing it, across the capture.
            CaptureS13.MENU = true;
            net.minecraft.client.gui.screens.inventory.BookViewScreen.BookAccess access =
                net.minecraft.client.gui.screens.inventory.BookViewScreen.BookAccess.fromItem(stack);
            // fromItem yields null when the held stack cannot be read as a book; the message is
            // logged and no screen is opened.
            if (access == null) {
                CaptureS13.journal("t292 livre vide");
                return;
            }
            net.minecraft.client.gui.screens.inventory.BookViewScreen ecran =
                new net.minecraft.client.gui.screens.inventory.BookViewScreen(access);
            mc.setScreen(ecran);
            // Pages are zero-based, so page 6 shows the seventh page (odilon_p7); page 0 needs no
            // change because the screen opens there.
            if (page > 0) {
                try {
                    // currentPage is private, so it is set by reflection, and
                    // updateButtonVisibility is then called so the page arrows match the new page.
                    java.lang.reflect.Field champ =
                        net.minecraft.client.gui.screens.inventory.BookViewScreen.class
                            .getDeclaredField("currentPage");
                    champ.setAccessible(true);
                    champ.setInt(ecran, page);
                    java.lang.reflect.Method methode =
                        net.minecraft.client.gui.screens.inventory.BookViewScreen.class
                            .getDeclaredMethod("updateButtonVisibility");
                    methode.setAccessible(true);
                    methode.invoke(ecran);
                } catch (ReflectiveOperationException e) {
                    CaptureS13.journal("t292 livre page : " + e);
                }
            }
        }));
        VraiUsage.sync();
        // Eight is passed here where cam uses 4 and camDos 3.
        CaptureS13.etape("t292_vrai_livre_" + id, 8, null);
        VraiUsage.e(1, c -> VraiUsage.CLIENT.add(() -> {
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            CaptureS13.MENU = false;
            mc.setScreen(null);
        }));
        VraiUsage.sync();
    }

    static boolean partie(String nom) {
        // Uses the same t292_vrai_ prefix as the capture names built by cam, camDos and
        // livreOuvert.
        return CaptureS13.retenue("t292_vrai_" + nom);
    }

    static void serie() {
        // Entry point of the series; nothing is built or captured when CaptureS13.retenue rejects
        // t292_vrai.
        if (!CaptureS13.retenue("t292_vrai")) return;
        // Prepares the surface a few blocks above the anchor before the arena is built in the next
        // step.
        VraiUsage.e(120, c -> VraiUsage.surface(c, ORIGINE.above(3)));
        VraiUsage.e(60, c -> {
            arene();
            ServerPlayer joueur = VraiUsage.J(c);
            joueur.setGameMode(GameType.SURVIVAL);
            // Invulnerable in survival mode; onUpdateAbilities sends the changed abilities to the
            // client.
            joueur.getAbilities().invulnerable = true;
            joueur.onUpdateAbilities();
            joueur.removeAllEffects();
            // Stands the player south of Odilon's enclosure, at (2003.5, 201, 4010.5), facing
            // north (yaw 180) and looking slightly down.
            joueur.teleportTo(VraiUsage.N, vec(3.5, 1.0, 10.5).x, vec(3.5, 1.0, 10.5).y,
                vec(3.5, 1.0, 10.5).z, 180f, 20f);
            CaptureS13.journal(
                "[vrai] arene des carnets S13 a la surface en " + ORIGINE.toShortString()
                    + " (" + VraiUsage.N.dimension().location() + ")");
        });
        VraiUsage.sync();
        // 0. L'ensemble des carnets, de loin
        cam("ensemble_34", vec(24.0, 9.0, 22.0), vec(23.0, 1.0, 6.0));
        cam("ensemble_haut", vec(23.0, 16.0, 14.0), vec(23.0, 1.0, 8.0));
        // 1. Odilon
        cam("odilon_34", vec(8.5, 3.6, 10.5), vec(3.5, 1.2, 3.5));
        cam("odilon_plan", vec(5.2, 2.2, 6.4), vec(3.6, 1.1, 3.6));
        // 2. Livie
        cam("livie_34", vec(18.5, 3.8, 10.5), vec(13.5, 1.4, 3.5));
        cam("livie_plan", vec(14.6, 2.3, 6.5), vec(13.2, 1.1, 3.6));
        // 3. Blaise
        cam("blaise_34", vec(28.5, 3.4, 10.2), vec(23.5, 0.6, 3.5));
        cam("blaise_plan", vec(24.8, 1.8, 6.2), vec(23.2, 0.3, 3.6));
        // 4. Faustine
        cam("faustine_34", vec(38.5, 3.6, 10.5), vec(33.5, 1.2, 3.5));
        cam("faustine_plan", vec(34.6, 2.2, 6.4), vec(32.8, 1.1, 3.6));
        // 5. Marcellin
        cam("marcellin_34", vec(38.5, 3.8, 10.5), vec(43.5, 1.4, 3.5));
        cam("marcellin_plan", vec(41.0, 2.3, 6.4), vec(43.0, 1.1, 3.6));
        // 6. Colombe, dont une vue depuis la faille
        cam("colombe_34", vec(15.5, 4.5, 28.5), vec(15.5, 1.4, 20.5));
        cam("colombe_plan", vec(17.5, 2.4, 24.8), vec(15.6, 1.1, 21.4));
        cam("colombe_faille", vec(15.5, 3.2, 14.2), vec(15.5, 2.0, 18.5));
        // Le joueur tient le carnet de Livie : vue du dos, puis de cote.
        VraiUsage.e(2, c -> {
            var joueur = VraiUsage.J(c);
            joueur.teleportTo(VraiUsage.N, vec(13.5, 1.0, 6.5).x, vec(13.5, 1.0, 6.5).y, vec(13.5, 1.0, 6.5).z, 160f, 25f);
            VraiUsage.enMain(joueur, JournauxAventuriers.livre(13, 1));
        });
        VraiUsage.sync();
        camDos("tient_livie");
        cam("tient_livie_cote", vec(16.8, 2.6, 9.2), vec(13.5, 1.5, 6.2));
        // Puis celui d'Odilon.
        VraiUsage.e(2, c -> {
            var joueur = VraiUsage.J(c);
            joueur.teleportTo(VraiUsage.N, vec(3.5, 1.0, 6.5).x, vec(3.5, 1.0, 6.5).y, vec(3.5, 1.0, 6.5).z, 180f, 20f);
            VraiUsage.enMain(joueur, JournauxAventuriers.livre(13, 0));
        });
        VraiUsage.sync();
        camDos("tient_odilon");
        // Premiere page et une page plus loin de chaque carnet.
        livreOuvert(0, "odilon_p1", 0);
        livreOuvert(0, "odilon_p7", 6);
        livreOuvert(1, "livie_p1", 0);
        livreOuvert(1, "livie_p8", 7);
        livreOuvert(2, "blaise_p1", 0);
        livreOuvert(2, "blaise_p6", 5);
        livreOuvert(3, "faustine_p1", 0);
        livreOuvert(3, "faustine_p8", 7);
        livreOuvert(4, "marcellin_p1", 0);
        livreOuvert(4, "marcellin_p7", 6);
        livreOuvert(5, "colombe_p1", 0);
        livreOuvert(5, "colombe_p8", 7);
        // The closing log line reports VraiUsage.ok and VraiUsage.ko after all captures are
        // queued.
        VraiUsage.e(2, c -> CaptureS13.journal(
            "[vrai] carnets S13 : " + VraiUsage.ok + " ok, " + VraiUsage.ko + " echec(s)"));
    }
}
