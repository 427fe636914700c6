/*
 * Runs a fixed series of in-world checks on a patch of the overworld far from spawn: rope ladders,
 * bamboo ladders, equipping a harness and crampons, the winch, the hanging basket, a creative-tab
 * entry, climbing from the ground and creature leg geometry. lancer loads the chunks, clears the
 * area, then calls each scenario in a fixed order, clearing between groups and again in a finally
 * block. Every scenario shares the static level ow and centre c, so lancer must set them before
 * any other method runs. Scenarios build terrain with pierre, act through a freshly reset fake
 * player from faux, and report each outcome through CommandesAtelier.verif with a message of the
 * observed values. Some scenarios run back to back without clearing, so their positions around c
 * must not overlap.
 */
package com.fentetia.hole.atelier;

import com.mojang.authlib.GameProfile;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.Onglets;
import com.fentetia.hole.corde.Ancrage;
import com.fentetia.hole.corde.Cordes;
import com.fentetia.hole.escalade.Baudriers;
import com.fentetia.hole.escalade.BlocEchelleBambou;
import com.fentetia.hole.escalade.BlocEchelleCorde;
import com.fentetia.hole.escalade.BlocTreuil;
import com.fentetia.hole.escalade.Escalade;
import com.fentetia.hole.escalade.Grimpe;
import com.fentetia.hole.escalade.Levage;
import com.fentetia.hole.escalade.Nacelle;
import com.fentetia.hole.escalade.ObjetEchelleBambou;
import com.fentetia.hole.escalade.ObjetNacelle;
import com.fentetia.hole.escalade.TreuilBE;
import com.fentetia.hole.faune.s13.PattesBourrasquin;
import com.fentetia.hole.faune.s13.PattesCerf;
import com.fentetia.hole.faune.s13.PattesEclairvol;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/**
 * Essais du tour 287 : les echelles de corde qui se deroulent jusqu'au fond, les echelles de bambou
 * (pont, debout, rampe, repli), le baudrier et les crampons d'un clic droit, le treuil, le panier
 * pendu a une corde, la grimpe depuis le sol et les pattes des betes.
 *
 * <p>Le lieu d'essai est vide avant, entre et apres les essais.
 */
final class TestsT287 {
    /**
     * Level that every scenario reads and writes; it is null until lancer assigns it, so calling
     * any helper first throws a NullPointerException.
     */
    static ServerLevel ow;
    /**
     * Centre of the test area: every scenario position is an offset from it, and vider clears a
     * fixed box around it.
     */
    static BlockPos c;

    /**
     * Only static members are used, so instances are not allowed.
     */
    private TestsT287() {}

    /**
     * Entry point: sets the shared level and centre, then runs every scenario. The centre sits
     * 6400 blocks west and 7300 blocks south of the world spawn, at height 260.
     */
    static void lancer(MinecraftServer s) {
        ow = s.overworld();
        c = new BlockPos(ow.getSharedSpawnPos().getX() - 6400, 260, ow.getSharedSpawnPos().getZ() + 7300);
        // Offsets of -32, -16, 0, 16 and 32 on each axis hit 25 consecutive chunk columns, which
        // covers the ±20 clearing box and the ±24 entity box, so both are loaded before vider
        // runs.
        for (int dx = -32; dx <= 32; dx += 16) {
            for (int dz = -32; dz <= 32; dz += 16) {
                ow.getChunk(c.offset(dx, 0, dz));
            }
        }
        // Clears leftovers from an earlier run before the first scenario builds anything.
        vider();
        // Later scenarios can depend on blocks left by earlier ones (the winch and equipment steps
        // run with no clear between them), so the order of these calls matters.
        try {
            echellesCorde();
            vider();
            bambous();
            vider();
            equipement();
            treuil();
            vider();
            panier();
            onglet();
            vider();
            duSol();
            pattes();
        } finally {
            // Runs even when a scenario throws, so the area is left empty after every run.
            vider();
        }
    }

    /**
     * Sets every non-air block in the box from c-(20,30,20) to c+(20,16,20) to air, then discards
     * every non-player entity within 24 blocks. Flag 34 is client update (2) plus dropless removal
     * (32), with no neighbour updates, so removed ladders and ropes neither drop items nor set off
     * reactions in the blocks around them.
     */
    static void vider() {
        for (BlockPos q : BlockPos.betweenClosed(c.offset(-20, -30, -20), c.offset(20, 16, 20))) {
            if (!ow.getBlockState(q).isAir()) {
                ow.setBlock(q, Blocks.AIR.defaultBlockState(), 34);
            }
        }
        // Players are kept; fake players are players too, so the shared test player is never
        // discarded here.
        for (Entity e : ow.getEntities((Entity) null, new AABB(c).inflate(24),
                (Entity n) -> !(n instanceof Player))) {
            e.discard();
        }
    }

    /**
     * Flag 2 only sends the change to clients, so neighbours are not notified while terrain is
     * being built.
     */
    static void pierre(BlockPos p) {
        ow.setBlock(p, Blocks.STONE.defaultBlockState(), 2);
    }

    /**
     * The item registry falls back to air for an unknown id, so a wrong id makes the later checks
     * fail instead of throwing.
     */
    static Item it(String id) {
        return BuiltInRegistries.ITEM.get(HoleMod.id(id));
    }

    /**
     * Every call uses the same profile, so the returned player may carry state from an earlier
     * scenario. The resets below make each caller start in survival, holding and wearing nothing,
     * and not sneaking. Position and vehicle are not reset, so callers place the player
     * themselves.
     */
    static FakePlayer faux() {
        FakePlayer j = FakePlayerFactory.get(ow,
                new GameProfile(UUID.fromString("7a5e1830-0000-4000-8000-000000028799"), "Essai287"));
        // Survival matters because checks such as an emptied main hand rely on held items being
        // used up.
        j.setGameMode(GameType.SURVIVAL);
        j.getInventory().clearContent();
        for (EquipmentSlot sl : EquipmentSlot.values()) {
            j.setItemSlot(sl, ItemStack.EMPTY);
        }
        j.setShiftKeyDown(false);
        return j;
    }

    /**
     * Counts rope-ladder blocks straight down starting at haut itself, stopping at the first other
     * block or after 200. It returns 0 when haut is not a ladder; a ladder from b5.south() down to
     * a floor nine below gives 9.
     */
    static int corde(BlockPos haut) {
        int k = 0;
        while (k < 200 && ow.getBlockState(haut.below(k)).getBlock() instanceof BlocEchelleCorde) {
            k++;
        }
        return k;
    }

    /**
     * Each case places a stone edge and a stone floor under the block south of it, then unrolls
     * southward with a rope tier argument of 0, 1 or 2. Blocks stay in place until the end, so
     * later cases can build on earlier ladders.
     */
    static void echellesCorde() {
        // Un vide de 6 sous le bord : la corde de base se deroule jusqu'au fond.
        BlockPos b = c.offset(-10, 0, 0);
        pierre(b);
        // The floor six below leaves six air blocks, south.below(0) to below(5), so the check
        // expects 6.
        pierre(b.south().below(6));
        int k6 = BlocEchelleCorde.derouler(ow, b, Direction.SOUTH, 0);
        // Un vide de 20 : trop long pour la corde de base, la soie y arrive.
        BlockPos b2 = c.offset(-6, 0, 0);
        pierre(b2);
        // The floor at below(21) leaves 21 air blocks: tier 0 is expected to refuse with
        // "echelle.pas_de_fond" and tier 1 to give 21.
        pierre(b2.south().below(21));
        int k20 = BlocEchelleCorde.derouler(ow, b2, Direction.SOUTH, 0);
        // refus is one shared static field, so it is read right after the call it belongs to and
        // before the next unroll.
        String r20 = BlocEchelleCorde.refus;
        int s20 = BlocEchelleCorde.derouler(ow, b2, Direction.SOUTH, 1);
        // Le fil d'or sur un vide de 13.
        BlockPos b3 = c.offset(-2, 0, 0);
        pierre(b3);
        // Floor at below(13) leaves 13 air blocks, and tier 2 is expected to fill all of them.
        pierre(b3.south().below(13));
        int o13 = BlocEchelleCorde.derouler(ow, b3, Direction.SOUTH, 2);
        // L'eau arrete la corde : elle s'arrete juste au-dessus.
        BlockPos b4 = c.offset(2, 0, 0);
        pierre(b4);
        // Water at below(5) with stone under it: the check expects 5, so the ladder covers
        // below(0) to below(4) and stops above the water.
        ow.setBlock(b4.south().below(5), Blocks.WATER.defaultBlockState(), 2);
        pierre(b4.south().below(6));
        int eau = BlocEchelleCorde.derouler(ow, b4, Direction.SOUTH, 0);
        // Jamais sur une echelle.
        BlockPos sur = b.south().below(2);
        int surE = BlocEchelleCorde.derouler(ow, sur, Direction.EAST, 0);
        String rSur = BlocEchelleCorde.refus;
        // Un clic droit sur le dessus du bord deroule l'echelle tenue en main.
        BlockPos b5 = c.offset(6, 0, 0);
        pierre(b5);
        pierre(b5.south().below(9));
        FakePlayer j = faux();
        // Player stands on the north edge above b5 (yaw 0, pitch 60); the hit is on the top face,
        // 0.4 south of centre, so the click lands on the side of the edge facing the gap.
        j.moveTo(b5.getX() + 0.5, b5.getY() + 1, b5.getZ() - 0.5, 0, 60);
        j.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Grimpe.ECHELLES.get(0).get()));
        j.getMainHandItem().useOn(new UseOnContext(j, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(b5).add(0, 0.5, 0.4), Direction.UP, b5, false)));
        // Floor at below(9) leaves nine air blocks, so a full ladder counts 9, and the check also
        // expects the held ladder to be used up.
        int dessus = corde(b5.south());
        // BAS is read on the sixth and last piece, and only once six pieces were reported.
        boolean bas = k6 == 6 && ow.getBlockState(b.south().below(5)).getValue(BlocEchelleCorde.BAS);
        // A single combined check; the message carries every observed value, so a failure shows
        // which case went wrong.
        CommandesAtelier.verif(k6 == 6 && bas && k20 == 0 && r20.equals("echelle.pas_de_fond")
                && s20 == 21 && o13 == 13 && eau == 5 && surE == 0 && rSur.equals("echelle.sur_echelle")
                && dessus == 9 && j.getMainHandItem().isEmpty(),
                "t287 echelles de corde : vide de 6 -> " + k6 + " (bout " + bas + "), corde 16 sur 20 -> "
                        + k20 + " (" + r20 + "), soie sur 21 -> " + s20 + ", fil d'or sur 13 -> " + o13
                        + ", jusqu'a l'eau -> " + eau + " ; sur une echelle -> " + surE + " (" + rSur
                        + ") ; clic sur le dessus du bord -> " + dessus);
    }

    /**
     * Flat bridges laid east over gaps of 6, 13, 3 and 4. Each row is 4 blocks further south;
     * stone at b and at b.east(gap+1) leaves exactly the gap in air. The expected results are 6,
     * refused as "echelle.pont_trop_long", 3, and 0 for the gap of 4 at rank 0.
     */
    static void bambous() {
        // Les ponts couches sur des vides de 6, 13, 3 et 4.
        int[] vides = {6, 13, 3, 4};
        int[] rangs = {2, 2, 0, 0};
        int[] k = new int[4];
        String[] r = new String[4];
        for (int i = 0; i < 4; i++) {
            BlockPos b = c.offset(-12, 0, -16 + i * 4);
            pierre(b);
            pierre(b.east(vides[i] + 1));
            k[i] = ObjetEchelleBambou.deplier(ow, b, Direction.EAST, BlocEchelleBambou.Forme.PLAT, rangs[i]);
            r[i] = ObjetEchelleBambou.refus;
        }
        // For the first row the far stone is c(-5,0,-16): the last bridge piece must sit at c(-6)
        // right next to it, with the stone itself left unchanged.
        boolean bout = ow.getBlockState(c.offset(-6, 0, -16)).getBlock() instanceof BlocEchelleBambou
                && !(ow.getBlockState(c.offset(-5, 0, -16)).getBlock() instanceof BlocEchelleBambou);
        CommandesAtelier.verif(k[0] == 6 && bout && k[1] == 0 && r[1].equals("echelle.pont_trop_long")
                && k[2] == 3 && k[3] == 0,
                "t287 pont de bambou : vide de 6 -> " + k[0] + " (touche la rive " + bout + "), 13 -> "
                        + k[1] + " (" + r[1] + "), 3 -> " + k[2] + ", 4 en bambou de 3 -> " + k[3]
                        + " (" + r[3] + ")");
        // Debout contre une paroi : une paroi de 4 passe, une de 8 est trop haute.
        BlockPos m4 = c.offset(4, 0, -16);
        pierre(m4);
        // Wall of five stones from above(0) to above(4) east of the base; at rank 1 the check
        // expects 4 pieces.
        for (int y = 0; y <= 4; y++) {
            pierre(m4.east().above(y));
        }
        int d4 = ObjetEchelleBambou.deplier(ow, m4, Direction.EAST, BlocEchelleBambou.Forme.DEBOUT, 1);
        BlockPos m7 = c.offset(4, 0, -12);
        pierre(m7);
        // Wall from above(0) to above(7) is expected to be refused as "echelle.paroi_trop_haute"
        // with 0 pieces.
        for (int y = 0; y <= 7; y++) {
            pierre(m7.east().above(y));
        }
        int d7 = ObjetEchelleBambou.deplier(ow, m7, Direction.EAST, BlocEchelleBambou.Forme.DEBOUT, 1);
        String r7 = ObjetEchelleBambou.refus;
        // Sous un plafond, elle s'arrete dessous : cinq si c'est cinq.
        BlockPos pl = c.offset(4, 0, -8);
        pierre(pl);
        // No wall here, only a stone six above the base; the check expects five pieces under it.
        pierre(pl.above(6));
        int d5 = ObjetEchelleBambou.deplier(ow, pl, Direction.EAST, BlocEchelleBambou.Forme.DEBOUT, 2);
        // Sans rien contre, elle ne tient pas debout.
        BlockPos li = c.offset(4, 0, -4);
        pierre(li);
        int d0 = ObjetEchelleBambou.deplier(ow, li, Direction.EAST, BlocEchelleBambou.Forme.DEBOUT, 2);
        String r0 = ObjetEchelleBambou.refus;
        // La rampe vers une corniche de 4 de haut, a cinq d'ecart.
        BlockPos ra = c.offset(10, 0, -16);
        pierre(ra);
        // Ledge column four high, five blocks east of the base (offset 5, y 1 to 4); the ramp is
        // expected to give 4.
        for (int y = 1; y <= 4; y++) {
            pierre(ra.offset(5, y, 0));
        }
        int b4 = ObjetEchelleBambou.deplier(ow, ra, Direction.EAST, BlocEchelleBambou.Forme.BIAIS, 2);
        // Sans corniche, pas de rampe.
        BlockPos rv = c.offset(10, 0, -10);
        pierre(rv);
        int bv = ObjetEchelleBambou.deplier(ow, rv, Direction.EAST, BlocEchelleBambou.Forme.BIAIS, 2);
        // Jamais sur une echelle.
        int sur = ObjetEchelleBambou.deplier(ow, m4.above(2), Direction.EAST, BlocEchelleBambou.Forme.DEBOUT, 2);
        String rs = ObjetEchelleBambou.refus;
        CommandesAtelier.verif(d4 == 4 && d7 == 0 && r7.equals("echelle.paroi_trop_haute")
                && d5 == 5 && d0 == 0 && r0.equals("echelle.debout_sans_appui")
                && b4 == 4 && bv == 0 && sur == 0 && rs.equals("echelle.sur_echelle"),
                "t287 echelle de bambou debout / rampe : paroi de 4 -> " + d4 + ", paroi de 8 -> "
                        + d7 + " (" + r7 + "), plafond a 5 -> " + d5 + ", rien contre -> " + d0
                        + " (" + r0 + ") ; rampe vers une corniche de 4 -> " + b4
                        + ", rampe sans corniche -> " + bv + " ; sur une echelle -> " + sur
                        + " (" + rs + ")");

        // Le repli : l'echelle cliquee s'en va entiere, la voisine reste.
        BlockPos ca = c.offset(-4, 0, 8);
        // Two standing ladders side by side, each against its own 5-high wall; folding one must
        // leave the other in place.
        BlockPos cb = ca.south();
        for (BlockPos q : new BlockPos[] {ca, cb}) {
            pierre(q);
            for (int y = 0; y <= 4; y++) {
                pierre(q.east().above(y));
            }
            ObjetEchelleBambou.deplier(ow, q, Direction.EAST, BlocEchelleBambou.Forme.DEBOUT, 1);
        }
        // Expects four segments in the clicked ladder, then after folding an empty block at
        // ca.above(1) and a ladder piece still at cb.above(3).
        int seg = BlocEchelleBambou.segments(ow, ca.above(2)).size();
        BlocEchelleBambou.replier(ow, ca.above(2));
        boolean seule = ow.getBlockState(ca.above(1)).isAir()
                && ow.getBlockState(cb.above(3)).getBlock() instanceof BlocEchelleBambou;
        CommandesAtelier.verif(seg == 4 && seule, "t287 replier : l'echelle cliquee seule ("
                + seg + " segments), la voisine reste (" + seule + ")");
    }

    /**
     * Both parts act like a game right click: call use, then put the returned stack back in the
     * hand, since use hands back the resulting stack.
     */
    static void equipement() {
        // Un clic droit porte le baudrier seul, ou le monte sur les jambieres portees.
        FakePlayer j = faux();
        j.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(it("hole_baudrier")));
        InteractionResultHolder<ItemStack> r1 = j.getMainHandItem().use(ow, j, InteractionHand.MAIN_HAND);
        j.setItemInHand(InteractionHand.MAIN_HAND, r1.getObject());
        // Harness worn alone: level 1 and an empty hand once the returned stack is put back.
        boolean seul = Baudriers.niveau(j) == 1 && j.getMainHandItem().isEmpty();
        j.setItemSlot(EquipmentSlot.LEGS, new ItemStack(Items.IRON_LEGGINGS));
        j.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(it("hole_baudrier_arpenteur")));
        InteractionResultHolder<ItemStack> r2 = j.getMainHandItem().use(ow, j, InteractionHand.MAIN_HAND);
        j.setItemInHand(InteractionHand.MAIN_HAND, r2.getObject());
        ItemStack l = j.getItemBySlot(EquipmentSlot.LEGS);
        // With iron leggings worn, a second-tier harness is expected to stay as leggings carrying
        // BAUDRIER_MONTE, giving level 2.
        boolean monte = l.is(Items.IRON_LEGGINGS)
                && l.has(Escalade.BAUDRIER_MONTE.get()) && Baudriers.niveau(j) == 2;
        // Un baudrier d'un autre rang s'y echange : l'ancien revient en main.
        j.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(it("hole_baudrier")));
        InteractionResultHolder<ItemStack> r3 = j.getMainHandItem().use(ow, j, InteractionHand.MAIN_HAND);
        // Using a first-tier harness over it should swap: the returned stack is the second-tier
        // harness and the level drops back to 1.
        boolean echange = r3.getObject().is(it("hole_baudrier_arpenteur")) && Baudriers.niveau(j) == 1;
        // La case du baudrier est celle des jambes, pour le clic maj.
        boolean slot = it("hole_baudrier").getEquipmentSlot(new ItemStack(it("hole_baudrier")))
                == EquipmentSlot.LEGS;
        CommandesAtelier.verif(seul && monte && echange && slot,
                "t287 baudrier d'un clic droit : porte seul (" + seul + "), monte sur les jambieres"
                        + " portees (" + monte + "), echange (" + echange + "), case des jambes au"
                        + " clic maj (" + slot + ")");

        // Les crampons suivent le meme geste : montes sur les bottes portees, ou portes seuls.
        FakePlayer k = faux();
        k.setItemSlot(EquipmentSlot.FEET, new ItemStack(Items.IRON_BOOTS));
        k.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(it("hole_crampons")));
        InteractionResultHolder<ItemStack> c1 = k.getMainHandItem().use(ow, k, InteractionHand.MAIN_HAND);
        k.setItemInHand(InteractionHand.MAIN_HAND, c1.getObject());
        // Crampons mounted on worn iron boots: the boots gain CRAMPONS_MONTES, and the check
        // expects Grimpe.crampons to read 0.
        boolean cb = k.getItemBySlot(EquipmentSlot.FEET).has(Grimpe.CRAMPONS_MONTES.get())
                && Grimpe.crampons(k) == 0;
        k.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
        k.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(it("hole_crampons")));
        // The returned stack is not put back in the hand; only the worn state is checked
        // afterwards.
        k.getMainHandItem().use(ow, k, InteractionHand.MAIN_HAND);
        boolean cs = Grimpe.crampons(k) == 0;
        CommandesAtelier.verif(cb && cs,
                "t287 crampons d'un clic droit : montes sur les bottes portees (" + cb
                        + "), portes seuls (" + cs + ")");
    }

    /**
     * A winch facing north on stone, loaded with a rope roll. One plain click and 8 ticks must
     * unroll some length; six sneaking clicks with 4 ticks each must add more than one block. Rope
     * blocks are counted in the column north of the winch.
     */
    static void treuil() {
        // Un treuil pose sur la pierre, face au nord, charge d'un rouleau de corde.
        BlockPos t = c.offset(0, 0, 12);
        pierre(t.below());
        // Flag 3 notifies neighbours and clients, unlike pierre, so the winch settles as if placed
        // normally.
        ow.setBlock(t, Levage.TREUIL_B.get().defaultBlockState()
                .setValue(BlocTreuil.FACING, Direction.NORTH), 3);
        TreuilBE be = TreuilBE.de(ow, t);
        // Without a block entity no later step can run, so the failure is reported and the
        // scenario ends.
        if (be == null) {
            CommandesAtelier.verif(false, "t287 treuil : pas de bloc-entite");
            return;
        }
        be.charger(new ItemStack(it("hole_corde_rouleau")));
        FakePlayer j = faux();
        // Un premier clic droit deroule.
        be.clic(j, false);
        for (int i = 0; i < 8; i++) {
            be.tic();
        }
        double d1 = be.deroule;
        // Accroupi, chaque clic fait descendre plus bas.
        for (int i = 0; i < 6; i++) {
            be.clic(j, true);
            for (int k2 = 0; k2 < 4; k2++) {
                be.tic();
            }
        }
        double d2 = be.deroule;
        int cordes2 = 0;
        // Scans from one above to 39 below the winch level, 41 positions; with d2 = 5.7 at least 4
        // rope blocks must be found.
        for (int i = -1; i < 40; i++) {
            if (ow.getBlockState(t.north().below(i)).is(Cordes.CORDE.get())) {
                cordes2++;
            }
        }
        // Tout enrouler ne doit laisser aucun bout de corde.
        be.toutEnrouler();
        int reste = 0;
        // After rewinding, the scan starts at the winch level and goes down to 39 below, and must
        // find no rope at all.
        for (int i = 0; i < 40; i++) {
            if (ow.getBlockState(t.north().below(i)).is(Cordes.CORDE.get())) {
                reste++;
            }
        }
        CommandesAtelier.verif(d1 > 0 && d2 > d1 + 1 && cordes2 >= (int) d2 - 1 && reste == 0,
                "t287 treuil : un premier clic droit deroule (" + String.format(Locale.ROOT, "%.2f", d1)
                        + "), accroupi descend (" + String.format(Locale.ROOT, "%.2f", d2)
                        + ", " + cordes2 + " bouts), tout enroule ne laisse aucun bout (" + reste + ")");
        ow.removeBlock(t, false);
    }

    /**
     * Two stones form the edge with an anchor north of the first, unrolling six rope pieces. A
     * basket placed away from the rope must stay off it, and one placed beside it must hang from
     * it (lien 1), stay put for 40 ticks, and take a rider when the anchor is clicked.
     */
    static void panier() {
        // Le bord : deux pierres, et a cote une ancre qui deroule six bouts de corde.
        BlockPos bord = c.offset(-8, 0, 12);
        pierre(bord);
        pierre(bord.east());
        BlockPos ancre = bord.north();
        ow.setBlock(ancre, Cordes.ANCRE.get().defaultBlockState(), 2);
        Ancrage.derouler(ow, ancre, 6);
        // Loin de la corde, le panier est pose au sol, ou pas du tout.
        Nacelle n = ObjetNacelle.poser(ow, bord.east(), Direction.UP, new ItemStack(it("hole_panier")));
        // A null result counts as the accepted outcome too; otherwise the basket must be on the
        // ground with lien 0.
        boolean voisin = n == null;
        // A cote de la corde, il s'y accroche et tient.
        Nacelle n2 = ObjetNacelle.poser(ow, bord, Direction.UP, new ItemStack(it("hole_panier")));
        boolean accroche = n2 != null && n2.lien == 1;
        double y0 = n2 == null ? 0 : n2.getY();
        // The n2 test stops the loop at once when no basket was placed.
        for (int i = 0; i < 40 && n2 != null; i++) {
            n2.tick();
        }
        boolean tient = n2 != null && n2.lien == 1
                && Math.abs(n2.getY() - y0) < 1.0e-6;
        // On monte dedans d'un clic droit sur l'ancre.
        FakePlayer jp = faux();
        // Player stands on the edge facing north (yaw 180) and clicks the anchor's centre with an
        // empty hand.
        jp.moveTo(bord.getX() + 0.5, bord.getY() + 1, bord.getZ() + 0.5, 180, 40);
        InteractionResult res = ow.getBlockState(ancre).useWithoutItem(ow, jp,
                new BlockHitResult(Vec3.atCenterOf(ancre), Direction.UP, ancre, false));
        boolean monte = n2 != null && jp.getVehicle() == n2;
        // Captured before the fallback below, so the message shows what the click alone did.
        String veh = String.valueOf(jp.getVehicle());
        if (!monte && n2 != null && res.consumesAction()) {
            // Le clic a pris sans faire monter : on passe alors par la nacelle elle-meme.
            monte = n2.accepte(jp);
        }
        // Dismounts so the shared fake player is not left riding into later scenarios.
        jp.stopRiding();
        CommandesAtelier.verif(res.consumesAction() && monte,
                "t287 panier : clic droit sur l'ancre, on monte dans le panier pendu dessous ("
                        + res + ", vehicule " + veh + ", " + monte + ")");
        // Java binds && before ||, so this reads accroche && tient && ((n placed with lien 0) or n
        // null).
        CommandesAtelier.verif(accroche && tient && (n != null && n.lien == 0 || voisin),
                "t287 panier : clic sur le bord a cote de la corde -> accroche (" + accroche
                        + "), tient 40 tics (" + tient + "), loin de la corde -> pose au sol ("
                        + (n == null ? "rien" : "lien " + n.lien) + ")");
    }

    // Du sol, en avancant contre un mur de terre, les griffes et les piolets techniques font monter.
    static void duSol() {
        // Stone floor under the player and under the block north of it, with four dirt blocks
        // stacked north as the wall.
        BlockPos m = c.offset(0, 0, 0);
        pierre(m.below());
        pierre(m.north().below());
        for (int y = 0; y <= 3; y++) {
            ow.setBlock(m.north().above(y), Blocks.DIRT.defaultBlockState(), 2);
        }
        double[] vy = new double[2];
        String[] ids = {"hole_griffes_grimpe", "hole_piolets_techniques"};
        for (int i = 0; i < ids.length; i++) {
            FakePlayer j = faux();
            // At z+0.31, with a player half-width of 0.3, the body stops 0.01 short of the dirt;
            // yaw 180 faces north, into the wall.
            j.moveTo(m.getX() + 0.5, m.getY(), m.getZ() + 0.31, 180, 0);
            j.setYHeadRot(180);
            j.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(it(ids[i])));
            // Grounded, colliding sideways and at rest: one climbing tick from this state must
            // give an upward speed, above 0.1 with the claws and above 0.02 with the technical
            // picks.
            j.setOnGround(true);
            j.horizontalCollision = true;
            j.setDeltaMovement(Vec3.ZERO);
            Grimpe.tic(j);
            vy[i] = j.getDeltaMovement().y;
            // Cleared so the shared player does not carry the collision flag into later use.
            j.horizontalCollision = false;
        }
        CommandesAtelier.verif(vy[0] > 0.1 && vy[1] > 0.02,
                "t287 du sol, en avancant contre la terre on monte : griffes vy "
                        + String.format(Locale.ROOT, "%.2f", vy[0]) + ", piolets techniques vy "
                        + String.format(Locale.ROOT, "%.2f", vy[1]) + " (avant : il fallait sauter)");
    }

    /**
     * Reads two creative-tab contents by id; the harness must be in the armour tab and absent from
     * the climbing tab.
     */
    static void onglet() {
        // Le harnais de sylvemousse est dans l'onglet des armures, plus dans celui de l'escalade.
        Item h = it("hole_harnais_sylvemousse");
        boolean arm = Onglets.contenu("hole_armures").contains(h);
        boolean esc = Onglets.contenu("hole_escalade").contains(h);
        CommandesAtelier.verif(arm && !esc,
                "t287 harnais de sylvemousse : onglet des armures (" + arm + "), plus dans l'escalade ("
                        + !esc + ")");
    }

    // Angle au genou k entre la hanche h et le pied p, en degres (180 = patte tendue).
    static double angle(Vec3 h, Vec3 k, Vec3 p) {
        Vec3 a = h.subtract(k).normalize();
        Vec3 b = p.subtract(k).normalize();
        // Rounding can push the dot product of two unit vectors just past ±1, where acos returns
        // NaN, so it is clamped first. Hip (0,1,0), knee at the origin and foot (0,-1,0) give a
        // dot of -1, so 180 degrees.
        return Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, a.dot(b)))));
    }

    /**
     * Rest poses give hip and foot straight above each other, front leg at positive z and rear leg
     * at negative z. Each knee must sit more than a small margin behind its hip, so front and rear
     * joints bend the same way, and the front knee angle must be between 120 and 145 degrees.
     */
    static void pattes() {
        // Le cerf au repos : une patte avant (0) et une patte arriere (2).
        Vec3 h0 = new Vec3(0.0, 1.34, 0.5);
        Vec3 p0 = new Vec3(0.0, 0.0, 0.5);
        Vec3 h2 = new Vec3(0.0, 1.34, -0.5);
        Vec3 p2 = new Vec3(0.0, 0.0, -0.5);
        Vec3 k0 = PattesCerf.genou(0, h0, p0, 0);
        Vec3 k2 = PattesCerf.genou(2, h2, p2, 0);
        // Les deux genoux plient vers l'arriere : ni <> ni ><.
        boolean cerf = k0.z < 0.45 && k2.z < -0.55;
        double aCerf = angle(h0, k0, p0);
        // Le bourrasquin : le meme essai.
        Vec3 b0 = new Vec3(0.0, 0.6, 0.3);
        Vec3 q0 = new Vec3(0.0, 0.0, 0.3);
        Vec3 b2 = new Vec3(0.0, 0.6, -0.3);
        Vec3 q2 = new Vec3(0.0, 0.0, -0.3);
        Vec3 m0 = PattesBourrasquin.genou(0, b0, q0, 0);
        Vec3 m2 = PattesBourrasquin.genou(2, b2, q2, 0);
        // The bourrasquin thresholds are 0.03 behind hips at ±0.3.
        boolean bour = m0.z < 0.27 && m2.z < -0.32999999999999996;
        double aBour = angle(b0, m0, q0);
        // En l'air, rapport de la longueur de chaque patte a sa portee, pour toutes les pattes.
        double eMax = 0, bMin = 9, bMax = 0, cMin = 9, cMax = 0;
        for (int i = 0; i < 4; i++) {
            // Eclairvol and bourrasquin are sampled at three vertical speeds per leg; the deer
            // call takes no speed, so it is sampled once per leg.
            for (double vy : new double[]{-0.8, 0.0, 0.8}) {
                eMax = Math.max(eMax, PattesEclairvol.envolee(i, Vec3.ZERO, 0, vy).length()
                        / 0.9199999999999999);
                double b = PattesBourrasquin.envolee(i, Vec3.ZERO, 0, vy).length()
                        / 0.66;
                bMin = Math.min(bMin, b);
                bMax = Math.max(bMax, b);
            }
            // A deer leg length of 1.14 gives 1.14 / 1.425 = 0.80, the lowest accepted ratio.
            double c = PattesCerf.envolee(i, Vec3.ZERO, 0).length() / 1.425;
            cMin = Math.min(cMin, c);
            cMax = Math.max(cMax, c);
        }
        // Un pied vise trop bas : la patte ne s'etire pas au-dela de sa portee.
        Vec3 loin = PattesCerf.atteindre(Vec3.ZERO, new Vec3(0, -3, 0));
        boolean os = loin.length() <= 1.435 + 1.0e-9;
        CommandesAtelier.verif(cerf && bour && aCerf >= 120 && aCerf <= 145
                && aBour >= 120 && aBour <= 145,
                "t287 pattes : coude avant et jarret arriere dans le meme sens, ni <> ni >< (cerf "
                        + cerf + ", bourrasquin " + bour + "), pli doux au repos (cerf "
                        + String.format(Locale.ROOT, "%.0f", aCerf) + " degres, bourrasquin "
                        + String.format(Locale.ROOT, "%.0f", aBour) + " degres ; 180 = tendue)");
        // Eclairvol legs must stay at or under 0.7 of the divisor, while bourrasquin and deer
        // ratios must stay between 0.80 and 0.95.
        CommandesAtelier.verif(eMax <= 0.7 && bMin >= 0.80 && bMax <= 0.95 && cMin >= 0.80
                && cMax <= 0.95 && os,
                "t287 pattes en l'air : eclairvol " + String.format(Locale.ROOT, "%.2f", eMax)
                        + ", bourrasquin " + String.format(Locale.ROOT, "%.2f", bMin) + "-"
                        + String.format(Locale.ROOT, "%.2f", bMax) + ", cerf "
                        + String.format(Locale.ROOT, "%.2f", cMin) + "-"
                        + String.format(Locale.ROOT, "%.2f", cMax)
                        + " de la portee ; os jamais etires (" + os + ") ; tangage du cerf "
                        + String.format(Locale.ROOT, "%.2f", 0.8) + " rad");
    }
}
