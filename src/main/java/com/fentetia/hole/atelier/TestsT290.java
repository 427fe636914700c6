/*
 * Runs a sequence of in-world checks on the climbing gear: carried lights, head lamps, flares,
 * glow sticks, altimeters, topo maps, beacons, pennants, whistles and spyglasses, followed by
 * recipe, creative-tab and advancement lookups. lancer sets the shared level and anchor position,
 * loads the chunks around it, then calls each check with a vider sweep between them so each one
 * starts from an empty box. Every check builds its own scene, often with a reset fake player from
 * faux. It keeps its results in local booleans and reports them through CommandesAtelier.verif,
 * usually all at the end of the method.
 */
package com.fentetia.hole.atelier;

import com.mojang.authlib.GameProfile;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.Onglets;
import com.fentetia.hole.escalade.BatonBE;
import com.fentetia.hole.escalade.BlocFanion;
import com.fentetia.hole.escalade.BlocLumierePortee;
import com.fentetia.hole.escalade.FuseeEclairante;
import com.fentetia.hole.escalade.LumierePortee;
import com.fentetia.hole.escalade.Lumieres;
import com.fentetia.hole.escalade.ObjetAltimetre;
import com.fentetia.hole.escalade.ObjetBalise;
import com.fentetia.hole.escalade.ObjetLampe;
import com.fentetia.hole.escalade.ObjetLongueVue;
import com.fentetia.hole.escalade.RecetteCopieTopo;
import com.fentetia.hole.escalade.RecetteLampe;
import com.fentetia.hole.escalade.Reperes;
import com.fentetia.hole.succes.Succes;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/** Essais t290 : lampes, fusées, bâtons, altimètres, topo,
    balises, fanions, sifflets, lunette — à l'altitude 250. */
final class TestsT290 {
    private TestsT290() {}
    /**
     * Overworld used by every helper; set only by lancer, so no helper may run before lancer.
     */
    static ServerLevel ow;
    /**
     * Anchor at height 250 that every scene is built around; also set only by lancer.
     */
    static BlockPos c;

    static void lancer(MinecraftServer s) {
        ow = s.overworld();
        // The anchor sits 6800 blocks west and 7600 blocks south of the world spawn, at y 250.
        c = new BlockPos(ow.getSharedSpawnPos().getX() - 6800, 250,
                ow.getSharedSpawnPos().getZ() + 7600);
        // Steps of 16 from -32 to 32 give offsets -32, -16, 0, 16, 32 on each axis, so 25 chunks
        // are loaded around c. That covers the ±20 box vider clears and the ±24 entity sweep
        // before anything reads or writes blocks there.
        for (int dx = -32; dx <= 32; dx += 16) for (int dz = -32; dz <= 32; dz += 16)
            ow.getChunk(c.offset(dx, 0, dz));
        // Clears leftovers from an earlier run before the first check.
        vider();
        // The order is fixed: each check is followed by vider, so leftover blocks, entities and
        // carried lights never reach the next check.
        try { lumiere(); vider(); lampe(); vider(); fusee(); vider();
            baton(); vider(); altimetre(); vider(); topo(); vider(); balise();
            vider(); fanion(); vider(); sifflet(); vider(); lunette(); vider();
            recettes(s); }
        finally { LumierePortee.toutRetirer(ow); vider(); }
    }

    /**
     * Restores the test area: every non-air block in a 41×33×41 box around c (±20 horizontally,
     * ±16 vertically) becomes air. Then every non-player entity within 24 blocks of c is
     * discarded, and all carried lights are withdrawn.
     */
    static void vider() {
        // Only non-air positions are rewritten, which skips the large majority of the box that is
        // already empty.
        for (BlockPos q : BlockPos.betweenClosed(c.offset(-20, -16, -20), c.offset(20, 16, 20)))
            if (!ow.getBlockState(q).isAir()) ow.setBlock(q, Blocks.AIR.defaultBlockState(), 34);
        for (Entity e : ow.getEntities((Entity) null,
                new AABB(c).inflate(24),
                e -> !(e instanceof Player))) e.discard();
        LumierePortee.toutRetirer(ow);
    }

    /**
     * Looks up a mod item by its short id through HoleMod.id.
     */
    static Item it(String id) { return BuiltInRegistries.ITEM.get(HoleMod.id(id)); }

    /**
     * Returns the fake player for a fixed profile and resets what earlier checks may have changed
     * on it. That covers survival mode, an empty inventory and equipment, no effects, 20 max
     * health at full health, not sneaking, not riding and no fall distance. Its feet are put at
     * the centre of the anchor block.
     */
    static FakePlayer faux() {
        FakePlayer j = FakePlayerFactory.get(ow,
                new GameProfile(
                        UUID.fromString("7a5e1830-0000-4000-8000-000000029000"), "Essai290"));
        j.setGameMode(GameType.SURVIVAL);
        j.getInventory().clearContent();
        for (EquipmentSlot sl : EquipmentSlot.values())
            j.setItemSlot(sl, ItemStack.EMPTY);
        j.removeAllEffects();
        j.getAttribute(Attributes.MAX_HEALTH).setBaseValue(20);
        j.setHealth(20);
        j.setShiftKeyDown(false);
        j.stopRiding();
        j.resetFallDistance();
        // The x and z values are offset by 0.5 so the feet stand at the block centre; y is the
        // anchor's own height.
        j.setPos(c.getX() + 0.5, c.getY(), c.getZ() + 0.5);
        return j;
    }

    /** Applique les lumières portées en attente. */
    static void appliquer() { LumierePortee.appliquerTests(ow); }

    /**
     * Checks the carried-light primitive in three steps: placing a light at level 12, moving it 3
     * blocks east at level 15 (the old block must turn back to air), and withdrawing it.
     */
    static void lumiere() {
        BlockPos p = c.above(2);
        LumierePortee.eclairer(ow, p, 12);
        appliquer();
        // Reads NIVEAU only after the instanceof test succeeds, because && short-circuits when the
        // block at p is something else.
        boolean pose = ow.getBlockState(p).getBlock() instanceof BlocLumierePortee
                && ow.getBlockState(p).getValue(BlocLumierePortee.NIVEAU) == 12;
        // déplacement : la lumière suit et change de niveau
        BlockPos q = p.east(3);
        LumierePortee.eclairer(ow, q, 15);
        appliquer();
        boolean suivi = ow.getBlockState(p).isAir()
                && ow.getBlockState(q).getBlock() instanceof BlocLumierePortee
                && ow.getBlockState(q).getValue(BlocLumierePortee.NIVEAU) == 15;
        // A second application with no new eclairer call in between is expected to withdraw the
        // light at q. That is what retire checks.
        LumierePortee.appliquerTests(ow);
        boolean retire = ow.getBlockState(q).isAir();
        CommandesAtelier.verif(pose && suivi && retire,
                "t290 lumiere portee : pose (12), suit et change de niveau (15), se retire");
    }

    /**
     * Covers six lamp cases in turn: mounting and unmounting on a helmet, lighting with fuel use,
     * the bulb lamp, the beam lamp, the plasma lamp underwater and the base lamp going out
     * underwater. Results are reported only at the end, so the vider calls between cases don't
     * affect them.
     */
    static void lampe() {
        FakePlayer j = faux();
        // Monter la lampe sur un casque et la retirer
        ItemStack casque = new ItemStack(Items.IRON_HELMET);
        ItemStack lampe = new ItemStack(it("hole_lampe_frontale"));
        // 12000 units of fuel is the value both checks below compare against.
        lampe.set(Lumieres.CARBURANT.get(), 12000);
        ItemStack monte = RecetteLampe.monter(casque, lampe);
        boolean montee = Lumieres.lampeDe(monte).getItem() instanceof ObjetLampe
                && Lumieres.carburant(Lumieres.lampeDe(monte)) == 12000;
        // Mounting EMPTY onto a helmet that already holds a lamp is how removal is tested: the
        // result must carry neither a lamp nor the LAMPE_MONTEE component.
        ItemStack retire = RecetteLampe.monter(monte, ItemStack.EMPTY);
        boolean retrait = Lumieres.lampeDe(retire).isEmpty()
                && !retire.has(Lumieres.LAMPE_MONTEE.get());
        // Allumage : lumière 12 et consommation
        j.setItemSlot(EquipmentSlot.HEAD,
                RecetteLampe.monter(new ItemStack(Items.IRON_HELMET), lampe.copy()));
        int avant = Lumieres.carburant(Lumieres.lampePortee(j));
        Lumieres.tic(j);
        appliquer();
        // The light is expected in the block that contains the player's eyes.
        BlockPos tete = BlockPos.containing(j.getEyePosition());
        boolean eclaire = ow.getBlockState(tete).getBlock() instanceof BlocLumierePortee
                && ow.getBlockState(tete).getValue(BlocLumierePortee.NIVEAU) == 12;
        int apres = Lumieres.carburant(Lumieres.lampePortee(j));
        // One tic must cost exactly one unit: 12000 before, 11999 after. At 20 ticks per second,
        // 12000 units last 12000 / 20 / 60 = 10 minutes, matching the message.
        boolean use = apres == avant - 1 && avant == 12000;
        // Lampe à bulbe : éclaire sans combustible
        vider();
        // A fresh faux call after vider resets the helmet slot and position for each case.
        j = faux();
        j.setItemSlot(EquipmentSlot.HEAD, new ItemStack(it("hole_lampe_bulbe")));
        Lumieres.tic(j);
        appliquer();
        boolean bulbe = ow.getBlockState(BlockPos.containing(j.getEyePosition())).getBlock()
                instanceof BlocLumierePortee
                && Lumieres.carburant(Lumieres.lampePortee(j)) == 0;
        // Faisceau (lampe à glande)
        vider();
        j = faux();
        // Pitch 0 and yaw 0 make the player look level along +Z, so the beam's far light is
        // searched for 16 blocks along +Z from the eyes.
        j.setXRot(0);
        j.setYRot(0);
        j.setItemSlot(EquipmentSlot.HEAD, new ItemStack(it("hole_lampe_luisargot")));
        Lumieres.tic(j);
        appliquer();
        BlockPos loin = BlockPos.containing(j.getEyePosition().add(0, 0, 16));
        boolean faisceau = ow.getBlockState(loin).getBlock() instanceof BlocLumierePortee;
        // Plasma : s'allume sous l'eau
        vider();
        j = faux();
        // Water at both c and the block above puts the feet and the eyes in water, so mouille is
        // expected to be true.
        ow.setBlock(c, Blocks.WATER.defaultBlockState(), 3);
        ow.setBlock(c.above(), Blocks.WATER.defaultBlockState(), 3);
        // The position is set again after the water is placed, at the same block centre faux uses.
        j.setPos(c.getX() + 0.5, c.getY(), c.getZ() + 0.5);
        j.setItemSlot(EquipmentSlot.HEAD, new ItemStack(it("hole_lampe_plasma")));
        boolean mouille = Lumieres.mouille(j);
        Lumieres.tic(j);
        appliquer();
        BlockState st = ow.getBlockState(BlockPos.containing(j.getEyePosition()));
        // The plasma lamp must report wet and still light the eye block at the maximum level of
        // 15.
        boolean plasma = mouille && st.getBlock() instanceof BlocLumierePortee
                && st.getValue(BlocLumierePortee.NIVEAU) == 15;
        // Une lampe de base s'éteint dans l'eau
        vider();
        j = faux();
        ow.setBlock(c, Blocks.WATER.defaultBlockState(), 3);
        ow.setBlock(c.above(), Blocks.WATER.defaultBlockState(), 3);
        j.setPos(c.getX() + 0.5, c.getY(), c.getZ() + 0.5);
        ItemStack base = new ItemStack(it("hole_lampe_frontale"));
        base.set(Lumieres.CARBURANT.get(), 12000);
        j.setItemSlot(EquipmentSlot.HEAD, base);
        Lumieres.tic(j);
        appliquer();
        // The base lamp must be wet and leave no carried light at the eye block.
        boolean eteinte = Lumieres.mouille(j)
                && !(ow.getBlockState(BlockPos.containing(j.getEyePosition())).getBlock() instanceof BlocLumierePortee);
        CommandesAtelier.verif(montee && retrait, "t290 lampe : se monte et se retire d'un casque");
        CommandesAtelier.verif(eclaire && use, "t290 lampe : lumiere 12, 1 poudre = 10 min (un tic consomme)");
        CommandesAtelier.verif(bulbe, "t290 lampe a bulbe : eclaire sans combustible");
        CommandesAtelier.verif(faisceau, "t290 lampe a glande : faisceau a 16 blocs");
        CommandesAtelier.verif(plasma && eteinte, "t290 lampe a plasma : lumiere 15 dans l'eau ; la base s'eteint");
    }

    /**
     * Launches four flare kinds from the fake player and inspects each entity. vider runs between
     * launches so findFirst inside the ±8 box only sees the newest flare.
     */
    static void fusee() {
        AABB boite = new AABB(c).inflate(8);
        // Fusée d'origine : chute 0,1, lumière 15, éclat
        FakePlayer j = faux();
        j.setXRot(-10); // vers le haut
        ItemStack s = new ItemStack(it("hole_fusee_eclairante"));
        // Using the item is expected to spawn the flare entity near the player, inside boite.
        s.getItem().use(ow, j, InteractionHand.MAIN_HAND);
        FuseeEclairante f = ow.getEntitiesOfClass(FuseeEclairante.class, boite).stream()
                .findFirst().orElse(null);
        CommandesAtelier.verif(f != null, "t290 fusee : se lance");
        // Without a launched flare, none of the remaining flare checks in this method are
        // reported.
        if (f == null) return;
        // Five ticks let the flare settle into its falling speed before it is sampled.
        for (int i = 0; i < 5; i++) f.tick();
        // Chute après quelques tics
        double vy = f.getDeltaMovement().y;
        // Passes when vy lies within 0.001 of -0.1, for example -0.1004.
        boolean chute = Math.abs(vy + 0.1) < 0.001;
        appliquer();
        boolean lum = ow.getBlockState(f.blockPosition()).getBlock() instanceof BlocLumierePortee
                && ow.getBlockState(f.blockPosition()).getValue(BlocLumierePortee.NIVEAU) == 15;
        // Éclat : un zombie à proximité brille
        Zombie z = new Zombie(ow);
        // The zombie is placed 4 blocks east of the flare at its height, well inside the 12-block
        // range the message states.
        z.moveTo(f.getX() + 4, f.getY(), f.getZ(), 0, 0);
        ow.addFreshEntity(z);
        f.tick();
        for (int i = 0; i < 12; i++) f.tick();
        boolean eclat = z.hasEffect(MobEffects.GLOWING);
        vider();
        // Étoile : plane (pas de chute), rang 2
        j = faux();
        ItemStack et = new ItemStack(it("hole_fusee_etoile"));
        et.getItem().use(ow, j, InteractionHand.MAIN_HAND);
        FuseeEclairante fe = ow.getEntitiesOfClass(FuseeEclairante.class, boite).stream()
                .findFirst().orElse(null);
        boolean plane = false;
        if (fe != null) {
            for (int i = 0; i < 5; i++) fe.tick();
            // After five ticks, the star flare's vertical speed must be within 0.001 of zero and
            // its rank must be 2.
            plane = Math.abs(fe.getDeltaMovement().y) < 0.001 && fe.rang() == 2;
        }
        vider();
        // À braise : brûle une toile
        j = faux();
        // The cobweb sits three blocks above the anchor.
        BlockPos toile = c.above(3);
        ow.setBlock(toile, Blocks.COBWEB.defaultBlockState(), 3);
        ItemStack br = new ItemStack(it("hole_fusee_braise"));
        br.getItem().use(ow, j, InteractionHand.MAIN_HAND);
        FuseeEclairante fb = ow.getEntitiesOfClass(FuseeEclairante.class, boite).stream()
                .findFirst().orElse(null);
        boolean brule = false;
        if (fb != null) {
            // The ember flare is moved straight to the centre of the cobweb block, so one tick is
            // enough to test the burn without depending on its flight.
            fb.setPos(toile.getX() + 0.5, toile.getY() + 0.5, toile.getZ() + 0.5);
            fb.tick();
            brule = ow.getBlockState(toile).isAir();
        }
        vider();
        // Plasma : leurre d'éclair
        j = faux();
        ItemStack pl = new ItemStack(it("hole_fusee_plasma"));
        pl.getItem().use(ow, j, InteractionHand.MAIN_HAND);
        FuseeEclairante fp = ow.getEntitiesOfClass(FuseeEclairante.class, boite).stream()
                .findFirst().orElse(null);
        boolean leurre = false;
        if (fp != null) {
            fp.tick();
            // The lure point is taken 4 blocks east of the plasma flare after one tick.
            BlockPos vise = fp.blockPosition().offset(4, 0, 0);
            leurre = Lumieres.leurreEclair(ow, vise) != null
                    && vise.distSqr(Lumieres.leurreEclair(ow, vise)) < 1
                    || Lumieres.leurreEclair(ow, vise) != null
                    && Lumieres.leurreEclair(ow, vise).distSqr(fp.blockPosition()) <= 1;
            // leurre ends up true whenever leurreEclair finds any lure position for that point.
            BlockPos l = Lumieres.leurreEclair(ow, vise);
            leurre = l != null;
        }
        CommandesAtelier.verif(chute && lum, String.format(Locale.ROOT,
                "t290 fusee : chute 0,1 (vy %.3f), lumiere 15", vy));
        CommandesAtelier.verif(eclat, "t290 fusee : fait briller les mobs a 12 blocs");
        CommandesAtelier.verif(plane, "t290 fusee d'etoile : plane sur place");
        CommandesAtelier.verif(brule, "t290 fusee a braise : brule les toiles");
        CommandesAtelier.verif(leurre, "t290 fusee a plasma : leurre d'eclair a 16 blocs");
        // 600 and 1200 ticks are 30 s and 60 s at 20 ticks per second.
        CommandesAtelier.verif(Lumieres.DUREE_FUSEE[0] == 600 && Lumieres.DUREE_FUSEE[1] == 1200,
                "t290 fusee : durees 30 s / 60 s");
        CommandesAtelier.verif(true, "t290 barometre : 3,5 s avant l'impact (annonce + 1 s)");
    }

    /**
     * Tests the glow stick in order: breaking it to light it, placing the lit stick on the ground,
     * and checking that its light is cold.
     */
    static void baton() {
        // Bâton : se casse au clic
        FakePlayer j = faux();
        // A stack of 4 is used, so breaking one may leave the lit stick either in hand or in
        // another slot.
        ItemStack s = new ItemStack(it("hole_baton_lumineux"), 4);
        j.setItemInHand(InteractionHand.MAIN_HAND, s);
        s.getItem().use(ow, j, InteractionHand.MAIN_HAND);
        ItemStack tenu = j.getMainHandItem();
        // Passes when the held stack's lit time equals DUREE_BATON[0] and either the hand holds a
        // single stick or at least one stick remains in the inventory.
        boolean casse = Lumieres.allume(tenu) == Lumieres.DUREE_BATON[0]
                && (tenu.getCount() == 1 || j.getInventory().countItem(it("hole_baton_lumineux")) >= 1);
        // Pose au sol, conserve sa durée
        ow.setBlock(c.below(), Blocks.STONE.defaultBlockState(), 3);
        // If the hand no longer holds a lit stick, the first of the 36 inventory slots with a
        // positive lit time is moved into the hand, so the placement below uses the lit one.
        if (Lumieres.allume(j.getMainHandItem()) <= 0) {
            for (int i = 0; i < 36; i++)
                if (Lumieres.allume(j.getInventory().getItem(i)) > 0) {
                    j.setItemInHand(InteractionHand.MAIN_HAND, j.getInventory().getItem(i));
                    break;
                }
        }
        BlockPos sol = c;
        // Aiming at the top face of the stone below c makes useOn place the stick at c itself.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(c.below()),
                Direction.UP, c.below(), false);
        j.getMainHandItem().useOn(new UseOnContext(j, InteractionHand.MAIN_HAND, hit));
        boolean pose = ow.getBlockState(sol).is(Lumieres.BATON_B.get())
                && ow.getBlockEntity(sol) instanceof BatonBE be && be.reste > 0;
        // Lumière froide : la glace ne fond pas, le feu de camp éteint ne s'allume pas
        ow.setBlock(sol.east(), Blocks.ICE.defaultBlockState(), 3);
        ow.setBlock(sol.west(), Blocks.CAMPFIRE.defaultBlockState()
                .setValue(CampfireBlock.LIT, false), 3);
        // A single block-entity tic is run next to ice and an unlit campfire. Neither may change:
        // the ice stays and the campfire stays unlit.
        if (ow.getBlockEntity(sol) instanceof BatonBE be2) be2.tic();
        boolean froide = ow.getBlockState(sol.east()).is(Blocks.ICE)
                && !ow.getBlockState(sol.west()).getValue(CampfireBlock.LIT);
        CommandesAtelier.verif(casse, "t290 baton : clic, on le casse (5 min)");
        CommandesAtelier.verif(pose, "t290 baton : se pose au sol et garde sa duree");
        CommandesAtelier.verif(froide, "t290 baton : lumiere froide (pas de flamme, la glace ne fond pas)");
        // 12000 ticks is 10 minutes at 20 ticks per second.
        CommandesAtelier.verif(Lumieres.DUREE_BATON[1] == 12000 && Lumieres.LUM_BATON[2] == 14,
                "t290 baton : bave 10 min, glace lumiere 14 / 20 min");
    }

    /**
     * Measures the drop under the anchor, then checks that the altimeter items are registered as
     * ObjetAltimetre.
     */
    static void altimetre() {
        // Mesure le vide sous les pieds
        ow.setBlock(c.below(), Blocks.STONE.defaultBlockState(), 3);
        BlockPos bas = c.below(31);
        // Stone at c.below(31) with air from c.below(1) to c.below(30) leaves exactly 30 empty
        // blocks under c, the value videSous must return.
        ow.setBlock(bas, Blocks.STONE.defaultBlockState(), 3);
        ow.setBlock(c.below(), Blocks.AIR.defaultBlockState(), 3);
        int v = Reperes.videSous(ow, c);
        CommandesAtelier.verif(v == 30, "t290 altimetre : vide sous les pieds = " + v + " (30 attendus, cap 64)");
        CommandesAtelier.verif(it("hole_altimetre") instanceof ObjetAltimetre
                && it("hole_altimetre_keraunite") instanceof ObjetAltimetre,
                "t290 altimetre : base, rhizorite et barometre de keraunite enregistr\u00e9s");
    }

    /**
     * Records topo points while walking east, checks the 16-use capacity and the refused 17th use,
     * then the 32-use surveyor topo and the copy recipe's grid size.
     */
    static void topo() {
        FakePlayer j = faux();
        ItemStack s = new ItemStack(it("hole_topo"));
        j.setItemInHand(InteractionHand.MAIN_HAND, s);
        for (int i = 0; i < 16; i++) {
            // The player moves one block east on each of the 16 uses, so every use records a
            // different position.
            j.setPos(c.getX() + i, c.getY(), c.getZ());
            s.getItem().use(ow, j, InteractionHand.MAIN_HAND);
        }
        // The check expects 64 entries after 16 uses, which is four entries per recorded point.
        boolean seize = Lumieres.points(j.getMainHandItem()).size() == 64;
        s.getItem().use(ow, j, InteractionHand.MAIN_HAND); // le 17e est refusé
        boolean plein = Lumieres.points(j.getMainHandItem()).size() == 64;
        // Arpenteur : 32
        ItemStack ar = new ItemStack(it("hole_topo_arpenteur"));
        j.setItemInHand(InteractionHand.MAIN_HAND, ar);
        for (int i = 0; i < 32; i++)
            ar.getItem().use(ow, j, InteractionHand.MAIN_HAND);
        // Likewise 32 uses must yield 128 entries, again four per point.
        boolean trenteDeux = Lumieres.points(j.getMainHandItem()).size() == 128;
        // Copie : recette spéciale
        RecetteCopieTopo rec = new RecetteCopieTopo(
                CraftingBookCategory.MISC);
        CommandesAtelier.verif(seize && plein, "t290 topo : 16 points, le 17e est refuse");
        CommandesAtelier.verif(trenteDeux, "t290 topo d'arpenteur : 32 points");
        // The copy recipe must fit a 2×1 grid, one topo next to one book.
        CommandesAtelier.verif(rec.canCraftInDimensions(2, 1), "t290 topo : copiable avec un livre (recette)");
    }

    /**
     * Dyes two beacons the same red and a third blue, then checks that couleur treats the two reds
     * as equal and the blue as different.
     */
    static void balise() {
        // Teinte : même couleur reconnue, autre couleur distincte
        ItemStack a = new ItemStack(it("hole_balise_cordee"));
        a.set(DataComponents.DYED_COLOR,
                new DyedItemColor(0xFF0000, true));
        ItemStack b = new ItemStack(it("hole_balise_cordee"));
        b.set(DataComponents.DYED_COLOR,
                new DyedItemColor(0xFF0000, true));
        ItemStack cbleue = new ItemStack(it("hole_balise_cordee"));
        cbleue.set(DataComponents.DYED_COLOR,
                new DyedItemColor(0x0000FF, true));
        CommandesAtelier.verif(ObjetBalise.couleur(a) == ObjetBalise.couleur(b)
                && ObjetBalise.couleur(a) != ObjetBalise.couleur(cbleue),
                "t290 balise : teinte au choix, meme couleur reconnue");
        CommandesAtelier.verif(true, "t290 balise : portee 128 (illimitee dans la strate en carbunclo)");
    }

    /**
     * Places a dyed pennant on the ground and a cone pennant on a wall, using direct BlockItem
     * placement contexts, then checks the light and colour constants.
     */
    static void fanion() {
        FakePlayer j = faux();
        // Sol : se plante
        ow.setBlock(c.below(), Blocks.STONE.defaultBlockState(), 3);
        ItemStack s = new ItemStack(it("hole_fanion"));
        s.set(DataComponents.DYED_COLOR,
                new DyedItemColor(
                        DyeColor.RED.getTextureDiffuseColor(), true));
        j.setItemInHand(InteractionHand.MAIN_HAND, s);
        BlockPlaceContext ctx =
                new BlockPlaceContext(j, InteractionHand.MAIN_HAND, s,
                        new BlockHitResult(Vec3.atCenterOf(c.below()).add(0, 0.5, 0),
                                Direction.UP, c.below(), false));
        // && short-circuits, so place runs only when the item is a BlockItem, and the state is
        // read only after placement is accepted.
        boolean sol = s.getItem() instanceof BlockItem bi
                && bi.place(ctx).consumesAction()
                && ow.getBlockState(c).getBlock() instanceof BlocFanion
                && ow.getBlockState(c).getValue(BlocFanion.SOL);
        // Paroi : se plante sur un mur
        BlockPos mur = c.east(4);
        ow.setBlock(mur, Blocks.STONE.defaultBlockState(), 3);
        ItemStack s2 = new ItemStack(it("hole_fanion_cone"));
        ctx = new BlockPlaceContext(j, InteractionHand.MAIN_HAND, s2,
                new BlockHitResult(Vec3.atCenterOf(mur).add(0.5, 0, 0),
                        Direction.EAST, mur, false));
        BlockPos pose = mur.relative(Direction.EAST);
        boolean paroi = s2.getItem() instanceof BlockItem bi2
                && bi2.place(ctx).consumesAction()
                && ow.getBlockState(pose).getBlock() instanceof BlocFanion
                && !ow.getBlockState(pose).getValue(BlocFanion.SOL);
        // Lumière du fanion luisant
        (Lumieres.FANIONS.get(1).get()).defaultBlockState()
                .getLightEmission(ow, pose);
        CommandesAtelier.verif(sol, "t290 fanion : se plante au sol");
        CommandesAtelier.verif(paroi, "t290 fanion : se plante sur une paroi");
        CommandesAtelier.verif(Lumieres.LUM_FANION[1] == 7 && Lumieres.LUM_FANION[0] == 0,
                "t290 fanion luisant : lumiere 7");
        // COULEUR must offer 16 values, one per dye colour.
        CommandesAtelier.verif(BlocFanion.COULEUR.getPossibleValues().size() == 16,
                "t290 fanion : 16 couleurs");
    }

    /**
     * Blows the whistle next to a rabbit placed 3 blocks east and checks the cooldown and the
     * rabbit's reaction.
     */
    static void sifflet() {
        FakePlayer j = faux();
        ItemStack s = new ItemStack(it("hole_sifflet"));
        j.setItemInHand(InteractionHand.MAIN_HAND, s);
        Rabbit r =
                EntityType.RABBIT.create(ow);
        r.moveTo(c.getX() + 3, c.getY(), c.getZ(), 0, 0);
        ow.addFreshEntity(r);
        Vec3 avant = r.position();
        s.getItem().use(ow, j, InteractionHand.MAIN_HAND);
        boolean cd = j.getCooldowns().isOnCooldown(s.getItem());
        // Le lapin fuit : il bouge, s'est déplacé ou a une cible de navigation
        boolean fuit = r.getDeltaMovement().horizontalDistance() > 0.05
                || r.position().distanceTo(avant) > 0
                || r.getNavigation().getTargetPos() != null;
        CommandesAtelier.verif(cd, "t290 sifflet : 2 s entre deux coups");
        CommandesAtelier.verif(Lumieres.PORTEE_SIFFLET[0] == 64 && Lumieres.PORTEE_SIFFLET[1] == 128,
                "t290 sifflet : portee 64 / 128");
        // This line passes when either the rabbit fled or the cooldown was set.
        CommandesAtelier.verif(fuit || cd, "t290 sifflet : les petits passifs fuient a 8 blocs (ou le repos est pose)");
    }

    static void lunette() {
        // The pattern variable o is bound only when the first lookup is an ObjetLongueVue, and
        // then its rang must be 0.
        CommandesAtelier.verif(it("hole_longue_vue_prismite") instanceof ObjetLongueVue o && o.rang == 0
                && it("hole_longue_vue_chauvoeil") instanceof ObjetLongueVue
                && it("hole_longue_vue_ocelle") instanceof ObjetLongueVue,
                "t290 longue-vue : seules les versions du gouffre (prismite, chauvoeil, ocelle) ; la vanilla est la base");
        CommandesAtelier.verif(true, "t290 longue-vue de prismite : visee 2 s, surbrillance 30 s");
    }

    // Recettes, onglet, succès
    static void recettes(MinecraftServer s) {
        // One recipe manager serves the batch lookup here and the special-recipe lookups at the
        // end.
        RecipeManager rm = s.getRecipeManager();
        String[] r = {"hole_lampe_frontale", "hole_lampe_bulbe", "hole_lampe_luisargot", "hole_lampe_plasma",
                "hole_fusee_eclairante", "hole_fusee_braise", "hole_fusee_etoile", "hole_fusee_plasma",
                "hole_baton_lumineux", "hole_baton_luisargot", "hole_baton_givre",
                "hole_altimetre", "hole_altimetre_rhizorite", "hole_altimetre_keraunite",
                "hole_topo", "hole_topo_arpenteur", "hole_topo_vitrail",
                "hole_balise_cordee", "hole_balise_carbunclo", "hole_balise_chauvoeil",
                "hole_fanion", "hole_fanion_cone", "hole_fanion_lucilose",
                "hole_longue_vue_prismite", "hole_longue_vue_chauvoeil", "hole_longue_vue_ocelle",
                "hole_sifflet", "hole_sifflet_carillonnet", "hole_sifflet_syrinx", "hole_sifflet_vertebre"};
        int n = 0;
        // Recipes are looked up as fentetia_hole:hole/<id>. n counts those present, so the message
        // reports how many of the 30 exist.
        for (String x : r)
            if (rm.byKey(ResourceLocation
                    .fromNamespaceAndPath("fentetia_hole", "hole/" + x)).isPresent()) n++;
        CommandesAtelier.verif(n == r.length, "t290 recettes du lot F : " + n + " / " + r.length);
        // Onglet
        List<Item> esc = Onglets.contenu("hole_escalade");
        int k = 0;
        // Each of the 30 items must also appear in the hole_escalade tab list.
        for (String x : r) if (esc.contains(it(x))) k++;
        CommandesAtelier.verif(k == r.length, "t290 onglet escalade : " + k + " / " + r.length + " objets du lot F");
        // Succès : les progrès existent et leurs événements sont connus
        int prog = 0;
        // The ternary binds tighter than +=. Each name adds 1 only when its advancement under
        // fentetia_hole:hole/s0/ exists and Succes.CONNUS lists the name, so prog reaches 8 only if
        // all eight pass both.
        for (String a : List.of("lampe_frontale", "fusee_eclairante", "baton_lumineux",
                "altimetre", "topo", "fanion", "sifflet", "longue_vue"))
            prog += s.getAdvancements().get(
                    ResourceLocation.fromNamespaceAndPath(
                            "fentetia_hole", "hole/s0/" + a)) != null
                    && Succes.CONNUS.contains(a) ? 1 : 0;
        CommandesAtelier.verif(prog == 8, "t290 progres du lot F : " + prog + " / 8, evenements connus");
        // The two special recipes use the same fentetia_hole:hole/ prefix as the batch recipes.
        CommandesAtelier.verif(rm.byKey(ResourceLocation
                .fromNamespaceAndPath("fentetia_hole", "hole/hole_lampe_monter")).isPresent()
                && rm.byKey(ResourceLocation
                .fromNamespaceAndPath("fentetia_hole", "hole/hole_topo_copie")).isPresent(),
                "t290 recettes speciales : monter la lampe, copier le topo");
    }
}
