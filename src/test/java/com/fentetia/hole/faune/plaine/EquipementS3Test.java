/*
 * Tests the stratum-3 equipment and plains fauna in the overworld from `ServeurDeTest.client()`.
 * Some tests call the server directly (`hurt`, `attack`, `setItemSlot`). Others aim the local
 * client player with `lookAt`, then press a mouse button or hold a key, so item use and entity
 * clicks go through the input path. Helpers lay stone floors, spawn beasts with a fixed random
 * seed and connect players. `cliquer` puts the player two blocks north of a beast facing +z and
 * right-clicks the centre of its box, and `monter` reuses it and asserts the player ended up
 * riding. Time moves only through `ServeurDeTest.tick`, so each wait loop has an upper bound and
 * exits as soon as the awaited state appears.
 */
package com.fentetia.hole.faune.plaine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;
import com.fentetia.hole.strate3.Strate3;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.registries.DeferredItem;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/**
 * Les épines de la carapince : le plastron rend un coup au corps à corps, et le jeu
 * complet empoisonne en plus l'agresseur ; l'estoc empoisonne qui il frappe. La sylvemousse montée jette
 * son cavalier, ou s'en laisse apprivoiser une fois nourrie à pleine humeur ; cliquée avec le harnais, elle le met.
 * La floracaille nourrie se reproduit, suit qui tient sa fleur, et son petit suit l'adulte. La hampe-soleil
 * coupée aux cisailles ne donne qu'un objet ; sous une pierre, sans place pour sa moitié haute, elle n'est pas posée. La vache que la rubanelle emporte ne touche le sol qu'en retombant.
 * Enfouie dans la pierre, la rubanelle en remonte. La cranepine n'entend pas à huit blocs le pas des bottes feutrées, mais celui des bottes de carapince.
 */
class EquipementS3Test {

    /**
     * Tests that send mouse or key input act through the local client player, so the blocks and
     * beasts they aim at must live in this same level.
     */
    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        monde = ServeurDeTest.client().overworld();
    }

    /**
     * Every zombie is placed at y 100 and z 1900.5, so the x argument alone sets their spacing.
     */
    private static Zombie zombie(double x) {
        Zombie z = EntityType.ZOMBIE.create(monde);
        z.setPos(x, 100, 1900.5);
        monde.addFreshEntity(z);
        return z;
    }

    /** Une floracaille sur un sol de pierre (hasard fixé). */
    private static Floracaille floracaille(double x, double z) {
        // Lays a 17 by 17 stone square at y 99 (dx and dz from -8 to 8) under the spawn point.
        // Floracailles spawned four blocks apart overwrite part of each other's square with the
        // same stone.
        for (int dx = -8; dx <= 8; dx++) {
            for (int dz = -8; dz <= 8; dz++) {
                monde.setBlock(BlockPos.containing(x + dx, 99, z + dz), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        Floracaille f = FaunePlaine.FLORACAILLE.get().create(monde);
        f.setPos(x, 100, z);
        // The seed is set before the entity joins the level, so its random draws repeat from run
        // to run.
        f.getRandom().setSeed(3);
        monde.addFreshEntity(f);
        return f;
    }

    /** Un joueur créatif (la floracaille ne se replie pas devant lui) qui tient l'objet. */
    private static ServerPlayer joueur(String nom, double x, double z, ItemStack tenu) {
        ServerPlayer joueur = JoueurDeTest.connecter(nom);
        joueur.setGameMode(GameType.CREATIVE);
        joueur.setPos(x, 100, z);
        joueur.setItemInHand(InteractionHand.MAIN_HAND, tenu);
        return joueur;
    }

    @Test
    void deuxFloracaillesNourriesFontUnPetitUneSeuleAucun() {
        // `a` and `b` are four blocks apart and are both fed. `seule` is 60 blocks east and is fed
        // too, but its neighbour four blocks further on is never fed, so only the first pair can
        // breed.
        Floracaille a = floracaille(2000.5, 2000.5);
        Floracaille b = floracaille(2004.5, 2000.5);
        Floracaille seule = floracaille(2060.5, 2000.5);
        floracaille(2064.5, 2000.5);
        ServerPlayer eleveur = joueur("Eleveur3", 2002.5, 1996.5, new ItemStack(Items.CORNFLOWER));
        for (Floracaille f : List.of(a, b, seule)) {
            cliquer(eleveur, f);
            assertTrue(f.isInLove());
        }
        // Emptying the hand after feeding means the cornflower no longer draws the floracailles
        // toward the breeder while they wait.
        eleveur.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // 120 ticks, six seconds at 20 ticks per second, gives the pair time to meet and breed.
        for (int i = 0; i < 120; i++) {
            ServeurDeTest.tick();
        }
        // This box (x 1990 to 2015, z 1990 to 2010) holds `a`, `b` and the breeder. The second box
        // (x 2050 to 2075) surrounds `seule` and its unfed neighbour, where no baby may appear.
        assertEquals(1, monde.getEntitiesOfClass(Floracaille.class, new AABB(1990, 95, 1990, 2015, 105, 2010), Floracaille::isBaby).size());
        assertEquals(0, monde.getEntitiesOfClass(Floracaille.class, new AABB(2050, 95, 1990, 2075, 105, 2010), Floracaille::isBaby).size());
    }

    @Test
    void laFloracailleVientAQuiTientSaFleurPasAuBaton() {
        Floracaille f = floracaille(2100.5, 2100.5);
        // The stick holder starts 5 blocks west of the floracaille and the flower holder 7 blocks
        // east of it.
        ServerPlayer baton = joueur("Baton3", 2095.5, 2100.5, new ItemStack(Items.STICK));
        ServerPlayer fleur = joueur("Fleur3", 2107.5, 2100.5, new ItemStack(Items.CORNFLOWER));
        for (int i = 0; i < 160; i++) {
            ServeurDeTest.tick();
        }
        // If the floracaille ends within 3 blocks of the flower holder at x 2107.5, it is at least
        // 12 - 3 = 9 blocks from the stick holder at x 2095.5. That is why the second check uses
        // 8.
        assertTrue(f.distanceTo(fleur) < 3.0, "à " + f.distanceTo(fleur));
        assertTrue(f.distanceTo(baton) > 8.0);
    }

    @Test
    void lePetitSuitLAdulte() {
        Floracaille adulte = floracaille(2200.5, 2200.5);
        // The young one starts 7 blocks east of the adult and must close to under 3.5 blocks
        // within 160 ticks. Each spawn lays its own stone floor, so the ground between them is
        // continuous.
        Floracaille petit = floracaille(2207.5, 2200.5);
        petit.setBaby(true);
        for (int i = 0; i < 160; i++) {
            ServeurDeTest.tick();
        }
        assertTrue(petit.distanceTo(adulte) < 3.5, "à " + petit.distanceTo(adulte));
    }

    @Test
    void lePlastronRendLeCoupEtLeJeuCompletEmpoisonne() {
        Zombie victime = zombie(1900.5);
        Zombie agresseur = zombie(1901.5);
        // With the chestplate alone, the attacker must lose exactly `EPINES` health and receive no
        // poison.
        victime.setItemSlot(EquipmentSlot.CHEST, new ItemStack(EquipementS3.PLASTRON_CARAPINCE.get()));
        // Health is read before the hit. The comparison allows 1e-4 because health is a float.
        float pv = agresseur.getHealth();
        // The `mobAttack` source is what names the zombie that the thorns strike back.
        victime.hurt(monde.damageSources().mobAttack(agresseur), 2f);
        assertEquals(pv - EquipementS3.EPINES, agresseur.getHealth(), 1e-4);
        assertFalse(agresseur.hasEffect(MobEffects.POISON));

        // Le jeu complet : les épines et trois secondes de poison.
        List<DeferredItem<ArmorItem>> jeu = EquipementS3.jeuCarapince();
        // The pieces are paired with the slots by index, so `jeuCarapince()` must list head,
        // chest, legs, feet in that order.
        EquipmentSlot[] emplacements = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        for (int i = 0; i < 4; i++) {
            victime.setItemSlot(emplacements[i], new ItemStack(jeu.get(i).get()));
        }
        // A fresh attacker at full health, so any health loss and any poison on it come from this
        // second hit alone.
        Zombie second = zombie(1899.5);
        // After the first hit the victim ignores further damage of the same amount for a short
        // while. Without this reset the second 2-point hit would be absorbed and neither thorns
        // nor poison would fire.
        victime.invulnerableTime = 0;
        victime.hurt(monde.damageSources().mobAttack(second), 2f);
        assertTrue(second.getHealth() < second.getMaxHealth());
        assertTrue(second.hasEffect(MobEffects.POISON));
    }

    @Test
    void lEstocEmpoisonneSaCibleEtSUse() {
        ServerPlayer joueur = JoueurDeTest.connecter("Escrimeur");
        ItemStack estoc = new ItemStack(EquipementS3.ESTOC_CRANEPINE.get());
        joueur.setItemInHand(InteractionHand.MAIN_HAND, estoc);
        Zombie cible = zombie(1903.5);

        // The attack is applied directly on the server, with no client input.
        joueur.attack(cible);
        // No tick runs between the hit and this read, so the poison duration still equals
        // `VENIN_ESTOC` exactly.
        assertEquals(EquipementS3.VENIN_ESTOC, cible.getEffect(MobEffects.POISON).getDuration());
        // `estoc` is the stack placed in the hand, so one hit shows up as one point of wear on it.
        assertEquals(1, estoc.getDamageValue());
    }

    @Test
    void laSylvemousseJetteSonCavalierPuisNourrieSeLaisseApprivoiser() {
        // A 26 by 26 stone floor at y 99 around the mount, so its wild run stays on solid ground.
        for (BlockPos p : BlockPos.betweenClosed(1950, 99, 1890, 1975, 99, 1915)) monde.setBlock(p, Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer cavalier = JoueurDeTest.connecter("Cavalier");
        Sylvemousse monture = FaunePlaine.SYLVEMOUSSE.get().create(monde);
        // La graine fixe seulement quand la course folle prend fin.
        monture.getRandom().setSeed(3);
        monture.moveTo(1962.5, 100, 1902.5);
        monde.addFreshEntity(monture);

        monter(cavalier, monture);
        // Waits up to 600 ticks (30 seconds) for the untamed mount to throw its rider, stopping on
        // the first tick it has no passenger.
        for (int i = 0; i < 600 && monture.isVehicle(); i++) ServeurDeTest.tick();
        assertFalse(monture.isVehicle() || monture.isTamed());
        assertEquals(5, monture.getTemper());

        // Nourrie de mousse au clic, son humeur monte.
        cavalier.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.MOSS_BLOCK, 64));
        cliquer(cavalier, monture);
        // One block of moss raises the humeur from 5 to 11, a step of 6.
        assertEquals(11, monture.getTemper());
        // At most 20 more clicks to reach the maximum. The 64-block stack covers them.
        for (int i = 0; i < 20 && monture.getTemper() < monture.getMaxTemper(); i++) cliquer(cavalier, monture);
        assertEquals(monture.getMaxTemper(), monture.getTemper());
        // With an empty hand the click mounts the sylvemousse instead of feeding it.
        cavalier.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        monter(cavalier, monture);
        // At full humeur a rider is no longer thrown. Within 600 ticks the mount becomes tamed,
        // takes the rider as owner and keeps carrying them.
        for (int i = 0; i < 600 && !monture.isTamed(); i++) ServeurDeTest.tick();
        assertTrue(monture.isTamed());
        assertEquals(cavalier.getUUID(), monture.getOwnerUUID());
        assertSame(monture, cavalier.getVehicle());
    }

    @Test
    void leHarnaisSeMetAuClicSurLaSylvemousse() {
        ServerPlayer palefrenier = JoueurDeTest.connecter("Palefrenier");
        palefrenier.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(EquipementS3.HARNAIS_SYLVEMOUSSE.get()));
        Sylvemousse monture = FaunePlaine.SYLVEMOUSSE.get().create(monde);
        // Without AI the sylvemousse stays where it is aimed at.
        monture.setNoAi(true);
        monture.moveTo(1962.5, 100, 1880.5);
        monde.addFreshEntity(monture);
        // Stone under the player's spot two blocks north of the mount gives them ground to stand
        // on.
        monde.setBlock(new BlockPos(1962, 99, 1878), Blocks.STONE.defaultBlockState(), 3);
        palefrenier.moveTo(1962.5, 100, 1878.5, 0f, 0f);
        ServeurDeTest.tick();
        // The aim is set on the client-side player, while the assertions read the server-side
        // `palefrenier`.
        Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES, monture.getBoundingBox().getCenter());
        ServeurDeTest.bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertTrue(monture.harnachee());
        // The harness leaves the hand once fitted, and the same click must not mount the player.
        assertTrue(palefrenier.getMainHandItem().isEmpty());
        assertFalse(palefrenier.isPassenger());
    }

    @Test
    void laSylvemousseMangeSaNourritureAuClicEtPorteQuiTientUnBaton() {
        for (BlockPos p : BlockPos.betweenClosed(2390, 99, 2390, 2415, 99, 2410)) monde.setBlock(p, Blocks.STONE.defaultBlockState(), 3);
        Sylvemousse blessee = sylvemousse(2392.5, 2400.5);
        Sylvemousse a = sylvemousse(2405.5, 2400.5);
        Sylvemousse b = sylvemousse(2409.5, 2400.5);
        ServerPlayer eleveur = JoueurDeTest.connecter("Eleveur4");
        // Health set to 20. One moss block heals 6 points, to 26, and uses one of the two blocks
        // in hand.
        blessee.setHealth(20f);
        eleveur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.MOSS_BLOCK, 2));
        cliquer(eleveur, blessee);
        assertEquals(26f, blessee.getHealth(), 1e-4);
        assertEquals(1, eleveur.getMainHandItem().getCount());
        assertFalse(eleveur.isPassenger());

        // Deux adultes apprivoisés nourris de baies lumineuses font un petit.
        a.setTamed(true);
        b.setTamed(true);
        // Two berries, one for each tamed adult.
        eleveur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.GLOW_BERRIES, 2));
        cliquer(eleveur, a);
        cliquer(eleveur, b);
        assertTrue(a.isInLove() && b.isInLove());
        // The player holds a stick while the pair breeds, which is what the final mounting click
        // relies on.
        eleveur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STICK));
        for (int i = 0; i < 120; i++) ServeurDeTest.tick();
        // This box (x 2395 to 2420) covers `a` at 2405.5 and `b` at 2409.5 but not the wounded one
        // at 2392.5.
        assertEquals(1, monde.getEntitiesOfClass(Sylvemousse.class, new AABB(2395, 95, 2390, 2420, 105, 2410), Sylvemousse::isBaby).size());

        // Au bâton, le clic la monte.
        monter(eleveur, blessee);
    }

    @Test
    void laSelleSeMetSurLaSylvemousseApprivoiseeQuiSeMeneAuClavier() {
        for (BlockPos p : BlockPos.betweenClosed(2490, 99, 2490, 2520, 99, 2530)) monde.setBlock(p, Blocks.STONE.defaultBlockState(), 3);
        Sylvemousse sauvage = sylvemousse(2495.5, 2495.5);
        // The wild sylvemousse is frozen so the saddle click lands on it.
        sauvage.setNoAi(true);
        Sylvemousse monture = sylvemousse(2510.5, 2495.5);
        monture.setTamed(true);
        ServerPlayer cavalier = JoueurDeTest.connecter("Ecuyer");
        cavalier.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SADDLE));
        // An untamed sylvemousse refuses the saddle, and the saddle stays in hand.
        cliquer(cavalier, sauvage);
        assertFalse(sauvage.isSaddled());
        assertTrue(cavalier.getMainHandItem().is(Items.SADDLE));
        ServeurDeTest.tenir(GLFW.GLFW_KEY_LEFT_SHIFT);
        // After Shift is held, the player is checked to be on foot before the tamed mount is
        // clicked.
        assertFalse(cavalier.isPassenger());

        // On the tamed mount the saddle is fitted and used up, and that click does not mount the
        // player.
        cliquer(cavalier, monture);
        assertTrue(monture.isSaddled());
        assertTrue(cavalier.getMainHandItem().isEmpty());
        assertFalse(cavalier.isPassenger());
        monter(cavalier, monture);

        // W la mène droit devant (le regard vers +z), Espace la fait sauter.
        double z = monture.getZ();
        // `cliquer` left the rider facing +z, so ten holds of W must move the mount more than 2
        // blocks along z.
        for (int i = 0; i < 10; i++) ServeurDeTest.tenir(GLFW.GLFW_KEY_W);
        assertTrue(monture.getZ() > z + 2.0, "de " + (monture.getZ() - z));
        double sol = monture.getY();
        double haut = sol;
        ServeurDeTest.tenir(GLFW.GLFW_KEY_SPACE);
        // The height is sampled over ten ticks after Space. The jump must peak more than one block
        // above the starting height.
        for (int i = 0; i < 10; i++) {
            ServeurDeTest.tick();
            haut = Math.max(haut, monture.getY());
        }
        assertTrue(haut > sol + 1.0, "saut de " + (haut - sol));
        assertSame(monture, cavalier.getVehicle());
    }

    @Test
    void laHampeSoleilCasseeAuxCisaillesDonneUnObjetDeSaMoitieBasse() {
        // Three grass blocks at y 99 along z 2600 to 2602. The player stands on the first, and the
        // hampe is planted above the last.
        for (BlockPos p : BlockPos.betweenClosed(2600, 99, 2600, 2600, 99, 2602)) monde.setBlock(p, Blocks.GRASS_BLOCK.defaultBlockState(), 3);
        ServerPlayer jardinier = JoueurDeTest.connecter("Jardinier");
        jardinier.moveTo(2600.5, 100, 2600.5, 0f, 0f);
        BlockPos pied = new BlockPos(2600, 100, 2602);
        ServeurDeTest.tick();
        // Posée du bouton d'utiliser, la hampe tient sur deux blocs.
        jardinier.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Strate3.O_HAMPE_SOLEIL.get()));
        // Aiming at the centre of the grass under `pied` makes the use click place the hampe on
        // that grass's top face, at `pied`.
        Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES, Vec3.atCenterOf(pied.below()));
        ServeurDeTest.bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertTrue(monde.getBlockState(pied.above()).is(Strate3.HAMPE_SOLEIL.get()));
        // Le pied coupé aux cisailles, la tige entière tombe et ne laisse qu'une hampe.
        jardinier.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SHEARS));
        Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES, Vec3.atCenterOf(pied));
        // The left click with shears breaks the lower half at `pied`. The upper half must vanish
        // with it.
        ServeurDeTest.bouton(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        assertTrue(monde.getBlockState(pied.above()).isAir());
        // Each drop in a box two blocks around `pied` is turned into a "count item" string.
        // Exactly one entry of 1 hampe means the upper half dropped nothing and the shears gave a
        // single item.
        assertEquals(List.of("1 " + Strate3.O_HAMPE_SOLEIL.get()), monde.getEntitiesOfClass(ItemEntity.class, new AABB(pied).inflate(2)).stream()
                .map(e -> e.getItem().getCount() + " " + e.getItem().getItem()).toList());
        // Sous une pierre, un seul bloc de place : la hampe n'est pas posée et la pierre reste.
        monde.setBlock(pied.above(), Blocks.STONE.defaultBlockState(), 3);
        jardinier.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Strate3.O_HAMPE_SOLEIL.get()));
        Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES, Vec3.atCenterOf(pied.below()));
        ServeurDeTest.bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertTrue(monde.getBlockState(pied).isAir() && monde.getBlockState(pied.above()).is(Blocks.STONE));
        // The refused placement leaves the item in hand, still a single hampe.
        assertEquals(1, jardinier.getMainHandItem().getCount());
    }

    @Test
    void laCranepineNEntendPasLesBottesFeutreesMaisLaCarapince() {
        for (BlockPos p : BlockPos.betweenClosed(2790, 99, 2590, 2820, 99, 2640)) monde.setBlock(p, Blocks.STONE.defaultBlockState(), 3);
        Cranepine cranepine = FaunePlaine.CRANEPINE.get().create(monde);
        cranepine.getRandom().setSeed(3);
        cranepine.moveTo(2810.5, 100, 2615.5);
        monde.addFreshEntity(cranepine);
        ServerPlayer marcheur = JoueurDeTest.connecter("Marcheur");
        // The player starts 8 blocks west and 4 blocks north of the cranepine, facing +z.
        marcheur.moveTo(2802.5, 100, 2611.5, 0f, 0f);
        ServeurDeTest.tick();
        // Les bottes feutrées mises d'un clic droit en l'air, il marche (W tenue) vers le sud, à huit blocs d'elle.
        marcher(marcheur, EquipementS3.BOTTES_FEUTREES.get().getDefaultInstance());
        assertTrue(cranepine.etat() < Cranepine.TRAQUE, "etat " + cranepine.etat());
        // En bottes de carapince, le même pas s'entend jusqu'à 14 blocs.
        marcheur.moveTo(2802.5, 100, 2611.5, 0f, 0f);
        ServeurDeTest.tick();
        marcher(marcheur, EquipementS3.BOTTES_CARAPINCE.get().getDefaultInstance());
        assertTrue(cranepine.etat() >= Cranepine.TRAQUE, "etat " + cranepine.etat());
    }

    /**
     * Aims almost straight up, so the right click hits no block and the boots are worn from the
     * hand. After checking the feet slot, it faces +z and holds W for 24 ticks between a press and
     * a release sent through the keyboard handler.
     */
    private static void marcher(ServerPlayer joueur, ItemStack bottes) {
        joueur.setItemInHand(InteractionHand.MAIN_HAND, bottes);
        ServeurDeTest.tick();
        Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES, joueur.getEyePosition().add(0, 10, 0.1));
        ServeurDeTest.bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        // `assertSame` on the item compares the worn boots against the kind passed in, not against
        // the stack itself.
        assertSame(bottes.getItem(), joueur.getItemBySlot(EquipmentSlot.FEET).getItem());
        Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES, joueur.getEyePosition().add(0, 0, 10));
        Minecraft.getInstance().keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_W, 0, GLFW.GLFW_PRESS, 0);
        for (int i = 0; i < 24; i++) ServeurDeTest.tick();
        Minecraft.getInstance().keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_W, 0, GLFW.GLFW_RELEASE, 0);
    }

    /** Une sylvemousse adulte sur le sol (hasard fixé). */
    private static Sylvemousse sylvemousse(double x, double z) {
        // No floor is laid here. Each caller lays its own stone before spawning.
        Sylvemousse s = FaunePlaine.SYLVEMOUSSE.get().create(monde);
        s.getRandom().setSeed(3);
        s.moveTo(x, 100, z);
        monde.addFreshEntity(s);
        return s;
    }

    @Test
    void laVacheQueLaRubanelleEmporteNEstAuSolQuEnRetombant() {
        // A 65 by 65 grass field at y 99 gives the rubanelle open ground to hunt over.
        for (BlockPos p : BlockPos.betweenClosed(2700, 99, 1860, 2764, 99, 1924)) monde.setBlock(p, Blocks.GRASS_BLOCK.defaultBlockState(), 2);
        Rubanelle rubanelle = FaunePlaine.RUBANELLE.get().create(monde);
        rubanelle.getRandom().setSeed(3);
        rubanelle.moveTo(2725.5, 100, 1892.5, 0f, 0f);
        monde.addFreshEntity(rubanelle);
        // The cow starts 7 blocks east of the rubanelle, both at y 100 and facing +z.
        Cow vache = EntityType.COW.create(monde);
        vache.getRandom().setSeed(3);
        vache.moveTo(2732.5, 100, 1892.5, 0f, 0f);
        monde.addFreshEntity(vache);
        // Three ticks let the cow settle, so the ground check below starts from a standing cow.
        for (int i = 0; i < 3; i++) ServeurDeTest.tick();
        assertTrue(vache.onGround());
        // Elle repère la vache, pique sur elle, la saisit, l'emporte et la lâche.
        boolean auSolEnLAir = false;
        // Ticks until the rubanelle records the cow as its last prey, at most 400. The `|=` keeps
        // any single tick on which the cow was both carried and on the ground.
        for (int i = 0; i < 400 && rubanelle.derniereProie != vache; i++) {
            ServeurDeTest.tick();
            auSolEnLAir |= vache.isPassenger() && vache.onGround();
        }
        assertSame(vache, rubanelle.derniereProie);
        assertFalse(auSolEnLAir);
        // Once released, the cow is above y 105 and still falling.
        assertTrue(vache.getY() > 105 && !vache.onGround(), "y " + vache.getY());
        for (int i = 0; i < 100 && !vache.onGround(); i++) ServeurDeTest.tick();
        // It lands exactly at y 100, on top of the grass layer at y 99.
        assertEquals(100.0, vache.getY());
    }

    @Test
    void laRubanelleEnfouieDansLaPierreEnRemonte() {
        // A 5 by 5 by 5 stone cube, y 99 to 103, enclosing the rubanelle's spawn at y 100.
        for (BlockPos p : BlockPos.betweenClosed(2780, 99, 1880, 2784, 103, 1884)) monde.setBlock(p, Blocks.STONE.defaultBlockState(), 2);
        Rubanelle rubanelle = FaunePlaine.RUBANELLE.get().create(monde);
        rubanelle.getRandom().setSeed(3);
        rubanelle.moveTo(2782.5, 100, 1882.5, 0f, 0f);
        monde.addFreshEntity(rubanelle);
        // The stone at y 103 reaches up to 104, so an eye height above 104 means the head has
        // cleared the cube. The failure message shows the feet height, not the eye height.
        for (int i = 0; i < 100 && rubanelle.getEyeY() < 104; i++) ServeurDeTest.tick();
        assertTrue(rubanelle.getEyeY() > 104, "y " + rubanelle.getY());
    }

    /** Le joueur, à deux blocs, clique la bête du bouton droit. */
    private static void cliquer(ServerPlayer joueur, Mob bete) {
        // Places the player two blocks north of the beast with yaw 0, facing +z toward it, before
        // aiming at the centre of its box.
        joueur.moveTo(bete.getX(), 100, bete.getZ() - 2, 0f, 0f);
        ServeurDeTest.tick();
        Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES, bete.getBoundingBox().getCenter());
        ServeurDeTest.bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
    }

    /**
     * Mounting is proved by the server-side vehicle, not by anything shown on the client.
     */
    private static void monter(ServerPlayer joueur, Sylvemousse monture) {
        cliquer(joueur, monture);
        assertSame(monture, joueur.getVehicle());
    }
}
