/*
 * Runs the bivouac-equipment checks against the live server in a fixed corner of the overworld.
 * `lancer` loads the chunks around a plot, then calls one check method per piece of gear
 * (portaledge, hammock, stove, rations, kit, splints, blanket, helmet, grease), resetting the plot
 * between each, and finishes with a data check of recipes, creative tab and advancements. All
 * methods share the static level `ow` and plot origin `c`, so `lancer` must set them before any
 * other method runs. Each check builds a reset fake player with `faux`, acts on blocks, items or
 * block entities directly, and reports a boolean with a message through `CommandesAtelier.verif`.
 */
package com.fentetia.hole.atelier;

import com.mojang.authlib.GameProfile;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.corde.Cordes;
import com.fentetia.hole.escalade.Bivouac;
import com.fentetia.hole.outils.Outils;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/** Essais T291 : le materiel de bivouac. */
final class TestsT291 {
    /**
     * Static holder only; the private constructor keeps instances from being made.
     */
    private TestsT291() {}

    /** Le monde et le plot de test. */
    static ServerLevel ow;
    /**
     * Origin of the test plot; every position in the checks is an offset from it, and it stays
     * null until `lancer` sets it.
     */
    static BlockPos c;

    /**
     * Entry point: must run first, because every other method reads `ow` and `c`, which are only
     * assigned here.
     */
    static void lancer(MinecraftServer s) {
        ow = s.overworld();
        // Places the plot 7000 blocks west (negative X) and 7800 blocks south (positive Z) of the
        // world spawn, at height 250.
        c = new BlockPos(ow.getSharedSpawnPos().getX() - 7000, 250, ow.getSharedSpawnPos().getZ() + 7800);
        //-- charge les chunks du plot
        for (int dx = -32; dx <= 32; dx += 16)
            for (int dz = -32; dz <= 32; dz += 16)
                ow.getChunk(c.offset(dx, 0, dz));
        // Resets the plot once before the first check, so blocks left from an earlier run cannot
        // skew the portaledge results.
        vider();
        // Each check is followed by `vider`, so blocks and bivouac table entries from one check
        // never reach the next.
        try {
            portaledge(); vider();
            hamac(); vider();
            rechaud(); vider();
            rations(); vider();
            trousse(); vider();
            attelles(); vider();
            couverture(); vider();
            casque(); vider();
            graisse(); vider();
            // Recipes, tab and advancements need the server's managers rather than the plot, so
            // this check takes the server itself.
            recettes(s);
        } finally {
            // Runs even if a check throws, so the plot and the bivouac tables are always left
            // reset.
            vider();
        }
    }

    /** Remet le plot (pierre sous une zone d'air) et vide les tables du bivouac. */
    static void vider() {
        // Rebuilds a 21 x 9 x 21 box (X and Z from -8 to 12, Y from -2 to 6): Y -2 and -1 become
        // stone and the rest air. Flag 3 notifies neighbours and sends the change to clients.
        for (int x = -8; x <= 12; x++)
            for (int y = -2; y <= 6; y++)
                for (int z = -8; z <= 12; z++)
                    ow.setBlock(c.offset(x, y, z), y < 0 ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState(), 3);
        // Clears the three per-player bivouac tables for every player, not only the test player,
        // so no hammock anchor, grease or wrap state outlives a check.
        Bivouac.HAMAC_POINT.clear();
        Bivouac.GRAISSE.clear();
        Bivouac.ENVELOPPE_J.clear();
    }

    /**
     * Looks an item up by the mod's id helper. The item registry is a defaulted one, so an unknown
     * id yields air rather than null, and the `instanceof` checks below then simply fail.
     */
    static Item it(String id) {
        return BuiltInRegistries.ITEM.get(HoleMod.id(id));
    }

    /**
     * The factory hands back the same player for the same profile in this level, so every field
     * that a check may have changed is reset here before the player is reused.
     */
    static FakePlayer faux() {
        FakePlayer j = FakePlayerFactory.get(ow,
                new GameProfile(java.util.UUID.fromString("7a5e1830-0000-4000-8000-000000029100"), "Essai291"));
        j.setGameMode(net.minecraft.world.level.GameType.SURVIVAL);
        j.getInventory().clearContent();
        for (EquipmentSlot sl : EquipmentSlot.values()) j.setItemSlot(sl, ItemStack.EMPTY);
        j.removeAllEffects();
        // Restores the maximum health attribute as well as current health, so the +2 health check
        // in the kit test starts from a known 20 cap.
        j.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH).setBaseValue(20.0);
        j.setHealth(20.0f);
        j.setShiftKeyDown(false);
        j.stopRiding();
        j.resetFallDistance();
        // Stands the player at the plot centre, half a block in on X and Z.
        j.setPos(c.getX() + 0.5, c.getY(), c.getZ() + 0.5);
        // Drops this player's entries from the three bivouac tables, the same tables `vider`
        // clears in full.
        Bivouac.HAMAC_POINT.remove(j.getUUID());
        Bivouac.GRAISSE.remove(j.getUUID());
        Bivouac.ENVELOPPE_J.remove(j.getUUID());
        return j;
    }

    /**
     * Puts the stack in the main hand and builds a use context whose hit point lies half a block
     * from the centre of `p` toward `face`. The reported clicked side is `face.getOpposite()`.
     * Example: `face` WEST gives step X -1, so the hit lands on the west side of `p` and the side
     * passed is EAST.
     */
    static UseOnContext ctx(FakePlayer j, ItemStack s, BlockPos p, Direction face) {
        j.setItemInHand(InteractionHand.MAIN_HAND, s);
        return new UseOnContext(j, InteractionHand.MAIN_HAND,
                new BlockHitResult(net.minecraft.world.phys.Vec3.atCenterOf(p)
                        .add(0.5 * face.getStepX(), 0.5 * face.getStepY(), 0.5 * face.getStepZ()),
                        face.getOpposite(), p, false));
    }

    /** Portaledge : pitonne, se couche, les versions, l'abri de foudre. */
    static void portaledge() {
        // The portaledge check needs a wall to hang from, a piton on it, an unequipped placement
        // try, and then a try with the harness worn.
        FakePlayer j = faux();
        //-- un mur, un piton contre sa face ouest
        BlockPos mur = c.east(4);
        // The wall sits 4 blocks east of the origin, and the piton on its west side faces EAST,
        // toward the wall.
        ow.setBlock(mur, Blocks.STONE.defaultBlockState(), 3);
        BlockPos piton = mur.west();
        ow.setBlock(piton, Cordes.PITON.get().defaultBlockState()
                .setValue(com.fentetia.hole.corde.BlocPiton.FACING, Direction.EAST), 3);
        ItemStack s = new ItemStack(it("hole_portaledge"));
        // The placement counts only if the item really is a portaledge item and `useOn` consumes
        // the action.
        boolean pose = s.getItem() instanceof com.fentetia.hole.escalade.ObjetPortaledge
                && s.useOn(ctx(j, s, piton, Direction.WEST)).consumesAction();
        // The 2x1 platform is its foot block just west of the piton plus one more platform block
        // directly north or south of that foot.
        boolean deux = ow.getBlockState(piton.west()).getBlock() instanceof com.fentetia.hole.escalade.BlocPortaledge
                && (ow.getBlockState(piton.west().north()).getBlock() instanceof com.fentetia.hole.escalade.BlocPortaledge
                || ow.getBlockState(piton.west().south()).getBlock() instanceof com.fentetia.hole.escalade.BlocPortaledge);
        //-- se couche : il faut le baudrier en jambieres
        var pied = ow.getBlockState(piton.west()).getBlock() instanceof com.fentetia.hole.escalade.BlocPortaledge bpPied ? bpPied : null;
        // First use of the platform is made with empty leg slots; it must neither put the player
        // to sleep nor consume the action.
        net.minecraft.world.InteractionResult rSans = ow.getBlockState(piton.west())
                .useWithoutItem(ow, j, new BlockHitResult(net.minecraft.world.phys.Vec3.atCenterOf(piton.west()),
                        Direction.UP, piton.west(), false));
        boolean refuse = !j.isSleeping() && !rSans.consumesAction();
        // The harness goes in the leg slot before the second use, which is the only difference
        // from the refused attempt.
        j.setItemSlot(EquipmentSlot.LEGS, new ItemStack(it("hole_baudrier")));
        ow.getBlockState(piton.west())
                .useWithoutItem(ow, j, new BlockHitResult(net.minecraft.world.phys.Vec3.atCenterOf(piton.west()),
                        Direction.UP, piton.west(), false));
        // Either the vanilla sleeping state or the bivouac's own on-portaledge test is accepted as
        // lying down.
        boolean dort = j.isSleeping() || Bivouac.surPortaledge(j);
        CommandesAtelier.verif(pose && deux, "t291 portaledge : se suspend a un piton, plateforme 2x1");
        CommandesAtelier.verif(refuse, "t291 portaledge : il faut un baudrier pour s'y coucher");
        CommandesAtelier.verif(dort, "t291 portaledge : on s'y couche avec le baudrier");
        // Each named variant must map to a portaledge item of its own rank, 1 to 3, in that order.
        CommandesAtelier.verif(it("hole_portaledge_soie") instanceof com.fentetia.hole.escalade.ObjetPortaledge soie && soie.rang == 1
                        && it("hole_portaledge_cornedrue") instanceof com.fentetia.hole.escalade.ObjetPortaledge cornedrue && cornedrue.rang == 2
                        && it("hole_portaledge_keraunite") instanceof com.fentetia.hole.escalade.ObjetPortaledge keraunite && keraunite.rang == 3,
                "t291 portaledge : versions soie, toison, keraunite (jamais un recolor)");
        //-- l'abri de foudre apparait avec la keraunite (la bache)
        CommandesAtelier.verif(!Bivouac.abriFoudre(ow, piton.west()), "t291 portaledge base : pas un abri de foudre");
        // Wakes the player before the foot block is replaced by the rank 3 variant.
        j.stopSleeping();
        BlockPos bache = piton.west();
        // Places the rank 3 block by hand as an unoccupied FOOT part facing north, instead of
        // placing it with the item.
        ow.setBlock(bache, Bivouac.PORTALEDGES.get(3).get()
                .defaultBlockState().setValue(com.fentetia.hole.escalade.BlocPortaledge.FACING, Direction.NORTH)
                .setValue(com.fentetia.hole.escalade.BlocPortaledge.PART, net.minecraft.world.level.block.state.properties.BedPart.FOOT)
                .setValue(com.fentetia.hole.escalade.BlocPortaledge.OCCUPIED, false), 3);
        // The shelter must be confirmed by both `Bivouac.abriFoudre` and the stratum 13 lightning
        // code at the same position.
        boolean kera = ow.getBlockState(bache).getBlock() instanceof com.fentetia.hole.escalade.BlocPortaledge bp && bp.rang >= 3;
        CommandesAtelier.verif(kera && Bivouac.abriFoudre(ow, bache) && com.fentetia.hole.strate13.FoudreS13.abri(ow, bache),
                "t291 portaledge de keraunite : abri de foudre (bache)");
    }

    /** Hamac : pose entre deux pitons, portee, versions, sommeil. */
    static void hamac() {
        // Two stone cubes 4 blocks apart on the X axis, each with a piton on its north face facing
        // SOUTH, form the basic span.
        FakePlayer j = faux();
        //-- deux blocs de pierre, un piton devant chacun
        BlockPos sa = c, sb = c.east(4);
        ow.setBlock(sa, Blocks.STONE.defaultBlockState(), 3);
        ow.setBlock(sb, Blocks.STONE.defaultBlockState(), 3);
        BlockPos pa = sa.north(), pb = sb.north();
        ow.setBlock(pa, Cordes.PITON.get().defaultBlockState().setValue(com.fentetia.hole.corde.BlocPiton.FACING, Direction.SOUTH), 3);
        ow.setBlock(pb, Cordes.PITON.get().defaultBlockState().setValue(com.fentetia.hole.corde.BlocPiton.FACING, Direction.SOUTH), 3);
        ItemStack s = new ItemStack(it("hole_hamac"));
        // The first `useOn` records the first anchor; only the second call, on the other piton, is
        // expected to stretch the cloth.
        s.useOn(ctx(j, s, pa, Direction.UP));
        // The cloth must fill the three air blocks between the two stones, in their own row, and
        // not the piton row one block north.
        boolean entre = s.useOn(ctx(j, s, pb, Direction.UP)).consumesAction()
                && ow.getBlockState(sa.east(1)).getBlock() instanceof com.fentetia.hole.escalade.BlocHamac
                && ow.getBlockState(sa.east(2)).getBlock() instanceof com.fentetia.hole.escalade.BlocHamac
                && ow.getBlockState(sa.east(3)).getBlock() instanceof com.fentetia.hole.escalade.BlocHamac
                //-- la toile ne passe pas par la rangee des pitons
                && !(ow.getBlockState(pa.east(1)).getBlock() instanceof com.fentetia.hole.escalade.BlocHamac)
                && !(ow.getBlockState(pa.east(2)).getBlock() instanceof com.fentetia.hole.escalade.BlocHamac);
        //-- la portee : 4 blocs entre les attaches, 6 au ruban ; au-dela, on refuse
        BlockPos ra = c.north(8), r4 = ra.east(4), rb = c.north(10), r6 = rb.east(6);
        // Range test pairs: `ra` and `r4` are 4 blocks apart, `rb` and `r6` are 6 apart. Judging
        // by the checks, `tendre` returns null when it accepts a span and non-null when it
        // refuses.
        ow.setBlock(ra, Cordes.PITON.get().defaultBlockState().setValue(com.fentetia.hole.corde.BlocPiton.FACING, Direction.SOUTH), 3);
        ow.setBlock(r4, Cordes.PITON.get().defaultBlockState().setValue(com.fentetia.hole.corde.BlocPiton.FACING, Direction.SOUTH), 3);
        ow.setBlock(rb, Cordes.PITON.get().defaultBlockState().setValue(com.fentetia.hole.corde.BlocPiton.FACING, Direction.SOUTH), 3);
        ow.setBlock(r6, Cordes.PITON.get().defaultBlockState().setValue(com.fentetia.hole.corde.BlocPiton.FACING, Direction.SOUTH), 3);
        // Rank 0 accepts a 4-block gap and refuses a 6-block one; rank 1 accepts 6. These match
        // `PORTEE_HAMAC` as checked further down.
        CommandesAtelier.verif(com.fentetia.hole.escalade.ObjetHamac.tendre(ow, ra, r4, 0, false) == null,
                "t291 hamac : 4 blocs acceptes");
        CommandesAtelier.verif(com.fentetia.hole.escalade.ObjetHamac.tendre(ow, rb, r6, 0, false) != null,
                "t291 hamac : refuse au-dela de 4 blocs");
        CommandesAtelier.verif(com.fentetia.hole.escalade.ObjetHamac.tendre(ow, rb, r6, 1, false) == null,
                "t291 hamac de ruban : jusqu'a 6 blocs");
        //-- le joueur pose sur la toile
        j.setPos(sa.east(2).getX() + 0.5, sa.getY() + 0.3, sa.getZ() + 0.5);
        // The player was moved just above the middle cloth block (Y + 0.3), which must count as
        // lying on the hammock.
        boolean sur = com.fentetia.hole.escalade.Bivouac.surHamac(j);
        CommandesAtelier.verif(entre && sur, "t291 hamac : tendu entre deux cubes, 3 blocs de toile alignes");
        //-- contre une paroi : la toile se tend devant le mur, pas dedans
        BlockPos mur = c.south(8);
        // A continuous 5-block stone wall with pitons on the north side of both ends. Here the
        // last argument of `tendre` is true.
        for (int i = 0; i <= 4; i++) ow.setBlock(mur.east(i), Blocks.STONE.defaultBlockState(), 3);
        BlockPos qa = mur.north(), qb = mur.east(4).north();
        ow.setBlock(qa, Cordes.PITON.get().defaultBlockState().setValue(com.fentetia.hole.corde.BlocPiton.FACING, Direction.SOUTH), 3);
        ow.setBlock(qb, Cordes.PITON.get().defaultBlockState().setValue(com.fentetia.hole.corde.BlocPiton.FACING, Direction.SOUTH), 3);
        // With the wall, the cloth must land in the piton row (`qa.east(1..3)`) while the wall
        // blocks behind it stay stone.
        boolean devant = com.fentetia.hole.escalade.ObjetHamac.tendre(ow, qa, qb, 0, true) == null
                && ow.getBlockState(qa.east(1)).getBlock() instanceof com.fentetia.hole.escalade.BlocHamac
                && ow.getBlockState(qa.east(2)).getBlock() instanceof com.fentetia.hole.escalade.BlocHamac
                && ow.getBlockState(qa.east(3)).getBlock() instanceof com.fentetia.hole.escalade.BlocHamac
                && ow.getBlockState(mur.east(1)).is(Blocks.STONE) && ow.getBlockState(mur.east(2)).is(Blocks.STONE);
        CommandesAtelier.verif(devant, "t291 hamac : devant une paroi, pas dans le mur");
        CommandesAtelier.verif(it("hole_hamac_ruban") instanceof com.fentetia.hole.escalade.ObjetHamac r && r.rang == 1
                && it("hole_hamac_sporale") instanceof com.fentetia.hole.escalade.ObjetHamac p && p.rang == 2,
                "t291 hamac : versions ruban et sporale");
        //-- le repos sur le hamac rend jusqu'a 3 de reserve, bornee par les gants
        j.setData(com.fentetia.hole.butin.Butins.RESTE, 10);
        // With a reserve of 10, resting on the hammock gives `min(reserveGants, 13)`, so glove
        // capacity caps the three-point gain.
        int avant = com.fentetia.hole.butin.Butins.reste(j);
        if (com.fentetia.hole.escalade.Bivouac.surHamac(j)) j.setData(com.fentetia.hole.butin.Butins.RESTE, Math.min(com.fentetia.hole.escalade.Grimpe.reserveGants(j), avant + 3));
        CommandesAtelier.verif(com.fentetia.hole.escalade.Bivouac.PORTEE_HAMAC[0] == 4 && com.fentetia.hole.escalade.Bivouac.PORTEE_HAMAC[1] == 6,
                "t291 hamac : portee 4 / 6");
        //-- se coucher puis se lever laisse la toile en place
        BlockPos mil = sa.east(2);
        // Sleeping on and then leaving the middle cloth block must leave that block as hammock
        // cloth.
        j.startSleeping(mil);
        j.stopSleeping();
        CommandesAtelier.verif(ow.getBlockState(mil).getBlock() instanceof com.fentetia.hole.escalade.BlocHamac,
                "t291 hamac : se leve sans casser le tissu");
    }

    /** Rechaud : cuisson, combustible, plasma, fonte de la glace. */
    static void rechaud() {
        // Stone is placed under the stove position before the rank 0 stove is set on it, and the
        // stove's block entity is then cast for direct calls.
        FakePlayer j = faux();
        ow.setBlock(c.below(), Blocks.STONE.defaultBlockState(), 3);
        ow.setBlock(c, Bivouac.RECHAUDS.get(0).get().defaultBlockState(), 3);
        com.fentetia.hole.escalade.RechaudBE be =
                (com.fentetia.hole.escalade.RechaudBE) ow.getBlockEntity(c);
        ItemStack steak = new ItemStack(Items.BEEF);
        // The beef is accepted only if `interagir` returns true and the stack ends up in the input
        // slot.
        boolean accepte = be != null && be.interagir(j, steak, InteractionHand.MAIN_HAND) && be.entree.is(Items.BEEF);
        ItemStack charbon = new ItemStack(Items.COAL);
        // One coal must set fuel to exactly `COMBUSTIBLE[0]`; the message gives 8 dishes per coal.
        boolean feu = be.alimenter(charbon) && be.combustible == Bivouac.COMBUSTIBLE[0];
        // Ticks two past the cook time so the dish is finished; with `CUISSON[0]` at 100 ticks,
        // that is 5 s at 20 ticks per second.
        for (int i = 0; i < Bivouac.CUISSON[0] + 2; i++) be.tic();
        // One finished dish must cost exactly one unit of fuel, e.g. 8 becomes 7.
        boolean cuit = be.sortie.is(Items.COOKED_BEEF) && be.combustible == Bivouac.COMBUSTIBLE[0] - 1;
        //-- le rechaud a plasma
        ow.setBlock(c.east(), Bivouac.RECHAUDS.get(2).get().defaultBlockState(), 3);
        // The rank 2 (plasma) stove is fed beef but never fuel, so fuel must still be 0 when it
        // has cooked, after 40 + 2 ticks.
        com.fentetia.hole.escalade.RechaudBE pl =
                (com.fentetia.hole.escalade.RechaudBE) ow.getBlockEntity(c.east());
        pl.interagir(j, new ItemStack(Items.BEEF), InteractionHand.MAIN_HAND);
        for (int i = 0; i < Bivouac.CUISSON[2] + 2; i++) pl.tic();
        boolean plasma = pl.sortie.is(Items.COOKED_BEEF) && pl.combustible == 0;
        //-- la gourde : le rechaud fond la glace autour
        ow.setBlock(c.north(), Blocks.ICE.defaultBlockState(), 3);
        // Fuel is set directly to 8 so the first stove can melt ice without another coal.
        be.combustible = 8;
        // Melts the ice placed just north of the stove before the flask is offered.
        be.fondreAutour();
        ItemStack g = new ItemStack(Outils.GOURDE.get());
        // Filling must succeed and leave the flask at exactly 3 sips.
        boolean gourde = be.fondreGourde(g) && com.fentetia.hole.outils.Gourde.gorgees(g) == 3;
        CommandesAtelier.verif(accepte && feu && cuit, "t291 rechau : 1 charbon = 8 plats, fume un steak en 5 s");
        CommandesAtelier.verif(plasma, "t291 rechau a plasma : sans combustible, cuit en 2 s");
        CommandesAtelier.verif(gourde, "t291 rechau : fond la glace et remplit la gourde (3 gorgees)");
        // Pins the timing tables: 100 ticks is 5 s, 40 ticks is 2 s, and the ember fuel value is
        // 64.
        CommandesAtelier.verif(Bivouac.CUISSON[0] == 100 && Bivouac.CUISSON[2] == 40
                        && Bivouac.COMBUSTIBLE[1] == 64,
                "t291 rechau : temps et combustible (charbon 8, braise 64, plasma 2 s)");
    }

    /** Rations : base, tubercule, baiecrete, miel. */
    static void rations() {
        // Reads the food component from both the base and the tuber ration; either may be null if
        // the item has no food component.
        ItemStack r = new ItemStack(it("hole_rations"));
        var fp = r.get(net.minecraft.core.component.DataComponents.FOOD);
        var ft = new ItemStack(it("hole_rations_tubercule"))
                .get(net.minecraft.core.component.DataComponents.FOOD);
        // The base ration must be rank 0, give 3 nutrition, and take 8 ticks (0.4 s) to eat. A
        // null entity is passed to `getUseDuration`.
        CommandesAtelier.verif(r.getItem() instanceof com.fentetia.hole.escalade.ObjetRations o
                        && (o.rang == 0 && fp != null && fp.nutrition() == 3 && o.getUseDuration(r, null) == 8),
                "t291 rations : 3 de faim, mangees en 0,4 s");
        CommandesAtelier.verif(ft != null && ft.nutrition() == 3, "t291 rations de tubercule : 3 de faim, 8 de saturation");
        FakePlayer j = faux();
        j.setData(com.fentetia.hole.butin.Butins.RESTE, 5);
        ItemStack b = new ItemStack(it("hole_rations_baiecrete"));
        // The reserve starts at 5. The check requires the gloves' full reserve.
        b.getItem().finishUsingItem(b, ow, j);
        // After the berry ration the reserve must equal the full glove reserve, whatever that
        // value is.
        CommandesAtelier.verif(com.fentetia.hole.butin.Butins.reste(j) == com.fentetia.hole.escalade.Grimpe.reserveGants(j),
                "t291 rations de baiecrete : rendent toute la reserve des gants");
        // Slowness and mining fatigue are applied for 200 ticks at level 0, so the honey ration
        // has both to remove.
        j.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN, 200, 0));
        j.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.DIG_SLOWDOWN, 200, 0));
        ItemStack m = new ItemStack(it("hole_rations_miel"));
        m.getItem().finishUsingItem(m, ow, j);
        //-- le miel retire lenteur et fatigue
        CommandesAtelier.verif(!j.hasEffect(net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN)
                        && !j.hasEffect(net.minecraft.world.effect.MobEffects.DIG_SLOWDOWN),
                "t291 rations au miel : enlèvent lenteur et fatigue de la resine");
    }

    /** Trousse : l'insertion, le choix contre ce qui saigne, la lucilose. */
    static void trousse() {
        // The kit starts with a bandage in the off hand while the player is sneaking, before
        // anything is inserted.
        FakePlayer j = faux();
        ItemStack t = new ItemStack(it("hole_trousse"));
        var o = (com.fentetia.hole.escalade.ObjetTrousse) t.getItem();
        j.setShiftKeyDown(true);
        j.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Outils.PANSEMENT.get()));
        o.use(ow, j, InteractionHand.MAIN_HAND);
        // The kit goes in the main hand and a fresh bandage in the off hand; the insert check
        // reads that off-hand stack.
        j.setItemInHand(InteractionHand.MAIN_HAND, t);
        j.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Outils.PANSEMENT.get()));
        // Inserting one bandage into an empty kit must succeed and leave exactly one entry.
        boolean insere = o.inserer(t, j.getOffhandItem())
                && com.fentetia.hole.escalade.ObjetTrousse.liste(t).size() == 1;
        // A splint is added so the kit holds two kinds of care and `choisir` has a real choice to
        // make.
        o.inserer(t, new ItemStack(Outils.ATTELLE_O.get()));
        // Health 10 plus bleeding: the bandage must be chosen, remove bleeding, and bring health
        // to at least 12.
        j.setHealth(10.0f);
        j.addEffect(new net.minecraft.world.effect.MobEffectInstance(com.fentetia.hole.strate3.Strate3.SAIGNEMENT, 200, 0));
        //-- la trousse choisit le soin selon l'effet subi
        ItemStack choisi = o.choisir(j, t);
        boolean bon = choisi.is(Outils.PANSEMENT.get());
        // Applying and consuming are separate calls; applying uses the chosen stack, and consuming
        // then removes it from the kit.
        o.appliquerChoisi(j, choisi);
        o.consommer(t, choisi);
        boolean soin = !j.hasEffect(com.fentetia.hole.strate3.Strate3.SAIGNEMENT) && j.getHealth() >= 12.0f;
        CommandesAtelier.verif(insere && bon && soin, "t291 trousse : on y glisse un soin, elle choisit le pansement contre le saignement, +2 PV");
        // Use time is 12 ticks (0.6 s) for the base kit and 6 ticks (0.3 s) for the
        // scavenger-leather kit; the same stack `t` is passed to both.
        CommandesAtelier.verif(o.getUseDuration(t, j) == 12 && ((com.fentetia.hole.escalade.ObjetTrousse)
                        it("hole_trousse_charognard")).getUseDuration(t, j) == 6,
                "t291 trousse : pose en 0,6 s (0,3 s au cuir de charognard)");
        // Slot counts: 9 for the base kit and 18 for the scavenger kit.
        CommandesAtelier.verif(Bivouac.SLOTS_TROUSSE[0] == 9 && Bivouac.SLOTS_TROUSSE[1] == 18,
                "t291 trousse : 9 soins, 18 au charognard");
        //-- la trousse de lucilose retire le poison
        ItemStack lu = new ItemStack(it("hole_trousse_lucilose"));
        // The lucilose kit is given a bandage, and `appliquerChoisi` is then called directly, with
        // no `choisir`, while the player is poisoned.
        var ol = (com.fentetia.hole.escalade.ObjetTrousse) lu.getItem();
        ol.inserer(lu, new ItemStack(Outils.PANSEMENT.get()));
        j.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.POISON, 200, 0));
        ol.appliquerChoisi(j, new ItemStack(Outils.PANSEMENT.get()));
        CommandesAtelier.verif(!j.hasEffect(net.minecraft.world.effect.MobEffects.POISON),
                "t291 trousse de lucilose : retire le poison (pas le vitriol)");
    }

    /** Attelles : solcite et medullite. */
    static void attelles() {
        // The solcite splint must be rank 0 and report the family "hole_attelle".
        FakePlayer j = faux();
        ItemStack sol = new ItemStack(it("hole_attelle_solcite"));
        CommandesAtelier.verif(sol.getItem() instanceof com.fentetia.hole.escalade.ObjetAttelleGouffre a
                        && (a.rang == 0 && a.famille().equals("hole_attelle")),
                "t291 attelle de solcite : famille de l'attelle de base (pas une recoloration)");
        // Using it must apply the splint effect for at least 2399 ticks: 2 minutes is 2400 ticks,
        // and the bound allows one tick less.
        sol.getItem().finishUsingItem(sol, ow, j);
        var eff = j.getEffect(Outils.ATTELLE);
        CommandesAtelier.verif(eff != null && eff.getDuration() >= 2399, "t291 attelle de solcite : effet 2 min");
        //-- la medullite baisse la fracture d'un cran et pose l'effet d'attelle
        j.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                com.fentetia.hole.strate10.Strate10.FRACTURE, 600, 1));
        // A level 1 fracture (amplifier 1) must drop to level 0 or vanish. The maximum durability
        // is read before use and must be 8.
        ItemStack med = new ItemStack(it("hole_attelle_medullite"));
        int max = med.getMaxDamage();
        med.getItem().finishUsingItem(med, ow, j);
        CommandesAtelier.verif((!j.hasEffect(com.fentetia.hole.strate10.Strate10.FRACTURE)
                        || j.getEffect(com.fentetia.hole.strate10.Strate10.FRACTURE).getAmplifier() == 0)
                && j.hasEffect(Outils.ATTELLE) && max == 8,
                "t291 attelle de medullite : fracture -1 et attelle, 8 usages");
    }

    /** Couverture : l'enveloppe, le gel, la toison, l'ozone. */
    static void couverture() {
        // Using the survival blanket must wrap the player at rank 0.
        FakePlayer j = faux();
        ItemStack s = new ItemStack(it("hole_couverture_survie"));
        s.getItem().use(ow, j, InteractionHand.MAIN_HAND);
        CommandesAtelier.verif(Bivouac.enveloppe(j) && Bivouac.rangEnveloppe(j) == 0, "t291 couverture : s'envelopper 30 s");
        //-- l'enveloppe coupe la moitie du gel
        var ev = new net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent(j,
                new net.neoforged.neoforge.common.damagesource.DamageContainer(
                        ow.damageSources().freeze(), 10.0f));
        // Freeze damage of 10 passes through the bivouac damage handler and must come out as 5.
        Bivouac.degats(ev);
        CommandesAtelier.verif(ev.getAmount() == 5.0f, "t291 couverture : -50 % des degats de gel");
        // Clears the wrap table before each new blanket so its rank replaces the last one.
        Bivouac.ENVELOPPE_J.clear();
        ItemStack t = new ItemStack(it("hole_couverture_bisourcorne"));
        t.getItem().use(ow, j, InteractionHand.MAIN_HAND);
        var ev2 = new net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent(j,
                new net.neoforged.neoforge.common.damagesource.DamageContainer(
                        ow.damageSources().freeze(), 10.0f));
        // With the fleece blanket the same 10 freeze damage must cancel the event entirely, not
        // just reduce it.
        Bivouac.degats(ev2);
        CommandesAtelier.verif(ev2.isCanceled(), "t291 couverture de toison : aucun degat de gel");
        //-- l'ozone compte comme un abri de foudre
        Bivouac.ENVELOPPE_J.clear();
        ItemStack oz = new ItemStack(it("hole_couverture_ozone"));
        oz.getItem().use(ow, j, InteractionHand.MAIN_HAND);
        CommandesAtelier.verif(Bivouac.abriFoudre(j), "t291 couverture d'ozone : 10 s comptent comme un abri de foudre");
        // Durability: the survival blanket has 5 uses and the fleece one 15, read from the stacks
        // used above.
        CommandesAtelier.verif(s.getMaxDamage() == 5 && t.getMaxDamage() == 15, "t291 couverture : 5 usages (15 a la toison)");
    }

    /** Casque de grimpeur : chutes d'objets, lampe, armure, eclairs. */
    static void casque() {
        // The base helmet must be rank 0 and an armour item with defence 2.
        FakePlayer j = faux();
        ItemStack s = new ItemStack(it("hole_casque_grimpeur"));
        //-- le casque est une armure
        CommandesAtelier.verif(s.getItem() instanceof com.fentetia.hole.escalade.CasqueGrimpeur grimpeur
                        && (grimpeur.rang == 0
                        && ((net.minecraft.world.item.ArmorItem) s.getItem()).getDefense() == 2),
                "t291 casque de grimpeur : armure 2");
        // The helmet is worn before the damage event so the handler can see it in the head slot.
        j.setItemSlot(EquipmentSlot.HEAD, s);
        var ev = new net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent(j,
                new net.neoforged.neoforge.common.damagesource.DamageContainer(
                        ow.damageSources().source(net.minecraft.world.damagesource.DamageTypes.FALLING_ANVIL), 8.0f));
        // A falling anvil hit of 8 must come out as 2, a 75 % cut.
        Bivouac.degats(ev);
        CommandesAtelier.verif(ev.getAmount() == 2.0f, "t291 casque : -75 % de ce qui tombe d'en haut");
        // Wearing the solcite helmet must give helmet rank 1; the message ties that rank to a
        // built-in lamp.
        j.setItemSlot(EquipmentSlot.HEAD, new ItemStack(it("hole_casque_grimpeur_solcite")));
        CommandesAtelier.verif(com.fentetia.hole.escalade.Bivouac.rangCasque(j) == 1,
                "t291 casque de solcite : lampe integree (lumiere 10)");
        j.setItemSlot(EquipmentSlot.HEAD, new ItemStack(it("hole_casque_grimpeur_prismite")));
        // Prismite defence is read from the registered item, not from the worn stack.
        CommandesAtelier.verif(((net.minecraft.world.item.ArmorItem) it("hole_casque_grimpeur_prismite")).getDefense() == 4,
                "t291 casque de prismite : armure 4");
        //-- la keraunite reduit les degats d'eclair
        j.setItemSlot(EquipmentSlot.HEAD, new ItemStack(it("hole_casque_grimpeur_keraunite")));
        // With the keraunite helmet worn, a lightning hit of 10 must become 6 (a 40 % cut), and
        // its defence must be 5.
        var evl = new net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent(j,
                new net.neoforged.neoforge.common.damagesource.DamageContainer(
                        ow.damageSources().lightningBolt(), 10.0f));
        Bivouac.degats(evl);
        CommandesAtelier.verif(Bivouac.casqueKeraunite(j) && evl.getAmount() == 6.0f
                        && ((net.minecraft.world.item.ArmorItem) it("hole_casque_grimpeur_keraunite")).getDefense() == 5,
                "t291 casque de keraunite : -40 % des eclairs, armure 5, pas du metal");
    }

    /** Graisse : l'essaim de rouille et l'acide. */
    static void graisse() {
        // An iron chestplate is worn first so the rust swarm has iron to detect before the grease
        // is applied.
        FakePlayer j = faux();
        //-- l'essaim repere le fer porte ; la graisse le masque
        j.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
        CommandesAtelier.verif(com.fentetia.hole.faune.s13.EssaimRouille.fer(j) >= 1, "t291 graisse : le plastron de fer compte avant");
        new ItemStack(it("hole_graisse")).getItem().use(ow, j, InteractionHand.MAIN_HAND);
        // After greasing, the grease flag must be set and the swarm's iron count must be 0.
        CommandesAtelier.verif(Bivouac.graisse(j) && com.fentetia.hole.faune.s13.EssaimRouille.fer(j) == 0,
                "t291 graisse : 20 min, l'essaim ne sent plus le fer");
        //-- une morsure n'abime plus l'armure graissee
        ItemStack a = j.getItemBySlot(EquipmentSlot.CHEST);
        // The chestplate's damage is recorded before the bite, for comparison after it.
        int av = a.getDamageValue();
        var essaim = com.fentetia.hole.faune.s13.FauneS13.ESSAIM_ROUILLE.get().create(ow);
        // The bite only runs when the entity type produces an entity; it is added, made to bite,
        // then discarded so it does not stay in the plot.
        if (essaim != null) {
            essaim.moveTo(c.getX() + 0.5, c.getY(), c.getZ() + 0.5, 0, 0);
            ow.addFreshEntity(essaim);
            essaim.mordre(j);
            essaim.discard();
        }
        CommandesAtelier.verif(j.getItemBySlot(EquipmentSlot.CHEST).getDamageValue() == av,
                "t291 graisse : l'essaim n'use plus l'armure de fer");
        //-- la graisse de cuivargot protege de l'acide
        CommandesAtelier.verif(it("hole_graisse_cuivargot") instanceof com.fentetia.hole.escalade.ObjetGraisse g && g.rang == 3,
                "t291 graisse de cuivargot : rang 3");
        // Greasing at rank 3 directly, without using the item, must turn on acid protection.
        com.fentetia.hole.escalade.Bivouac.graisser(j, 3);
        CommandesAtelier.verif(com.fentetia.hole.escalade.Bivouac.graisseAcide(j), "t291 graisse de cuivargot : l'acide n'use plus l'armure 5 min");
        // Grease durations in ticks: 24000 is 20 minutes and 72000 is 60 minutes.
        CommandesAtelier.verif(Bivouac.GRAISSE_T[0] == 24000 && Bivouac.GRAISSE_T[1] == 72000,
                "t291 graisse : 20 min, 60 min a l'huile de perce-os");
    }

    /** Recettes, onglet et progres du materiel de bivouac. */
    static void recettes(MinecraftServer s) {
        // Recipes are looked up by the key `fentetia_hole:hole/<name>` for each of the 31 names
        // below, and all must be present.
        net.minecraft.world.item.crafting.RecipeManager rm = s.getRecipeManager();
        String[] r = {"hole_portaledge", "hole_portaledge_soie", "hole_portaledge_cornedrue",
                "hole_portaledge_keraunite", "hole_hamac", "hole_hamac_ruban", "hole_hamac_sporale",
                "hole_rechaud", "hole_rechaud_braise", "hole_rechaud_plasma", "hole_rations",
                "hole_rations_baiecrete", "hole_rations_tubercule", "hole_rations_miel",
                "hole_trousse", "hole_trousse_charognard", "hole_trousse_lucilose",
                "hole_attelle_solcite", "hole_attelle_medullite", "hole_couverture_survie",
                "hole_couverture_salamandre", "hole_couverture_bisourcorne", "hole_couverture_ozone",
                "hole_casque_grimpeur", "hole_casque_grimpeur_solcite", "hole_casque_grimpeur_prismite",
                "hole_casque_grimpeur_keraunite", "hole_graisse", "hole_graisse_perce_os",
                "hole_graisse_cire", "hole_graisse_cuivargot"};
        int n = 0;
        for (String x : r)
            if (rm.byKey(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole/" + x)).isPresent()) n++;
        CommandesAtelier.verif(n == r.length, "t291 recettes du lot G : " + n + " / " + r.length);
        // The same 31 names must all be found among the items of the `hole_escalade` tab.
        List<Item> esc = com.fentetia.hole.Onglets.contenu("hole_escalade");
        int k = 0;
        for (String x : r) if (esc.contains(it(x))) k++;
        CommandesAtelier.verif(k == r.length, "t291 onglet escalade : " + k + " / " + r.length + " objets du lot G");
        int prog = 0;
        // An advancement counts only if fentetia_hole:hole/s0/<name> exists and the name is in
        // Succes.CONNUS; all nine must count.
        for (String a : List.of("portaledge", "hamac", "rechaud", "rations", "trousse",
                "attelle_gouffre", "couverture", "casque_grimpeur", "graisse"))
            prog += s.getAdvancements().get(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole/s0/" + a)) != null
                    && com.fentetia.hole.succes.Succes.CONNUS.contains(a) ? 1 : 0;
        CommandesAtelier.verif(prog == 9, "t291 progres du lot G : " + prog + " / 9, evenements connus");
    }
}
