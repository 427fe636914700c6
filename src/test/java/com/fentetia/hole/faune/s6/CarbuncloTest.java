/*
 * Drives four stratum-6 creatures through real game steps, each test on its own patch of the
 * shared overworld (near x 3300, 3400, 3500 and 3600), so that one test's blocks and entities stay
 * away from another's. Some tests call entity methods directly (hurt, setTarget, aiStep). Others
 * advance the world with ServeurDeTest.tick, or aim Minecraft.getInstance().player with lookAt and
 * click through ServeurDeTest.bouton, so the action goes through the client as a player's would.
 * Fixed random seeds keep the walks and the drops the same on every run.
 */
package com.fentetia.hole.faune.s6;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;
import com.fentetia.faction.PlayerFaction;
import com.fentetia.hole.strate6.Strate6;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/**
 * Le carbunclo blessé traque son premier agresseur, et lui seul, jusqu'à la mort de celui-ci. Le critter
 * vient à qui tient son sel. Sept bêtes tuées par le joueur lâchent ce que nomment leurs essais. Le kobold vole
 * les brillants posés au sol, pas les pierres.
 */
class CarbuncloTest {

    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        // The world comes from ServeurDeTest.client() because the loot test aims and clicks
        // through the client player.
        monde = ServeurDeTest.client().overworld();
    }

    @Test
    void ilTraqueSonPremierAgresseurJusquASaMort() {
        Carbunclo carbunclo = FauneS6.CARBUNCLO.get().create(monde);
        carbunclo.setPos(3300.5, 100, 3300.5);
        monde.addFreshEntity(carbunclo);
        // Both players get a faction, since the comments in these tests say a player without one
        // is shielded from beasts.
        ServerPlayer premier = JoueurDeTest.connecter("Premier", PlayerFaction.frontalier());
        premier.setPos(3303.5, 100, 3300.5);
        ServerPlayer second = JoueurDeTest.connecter("Second", PlayerFaction.frontalier());
        second.setPos(3300.5, 100, 3303.5);

        // Calme, il ne prend personne pour cible.
        carbunclo.setTarget(premier);
        assertNull(carbunclo.getTarget());
        // The first blow, from premier, is what makes it furious and names its quarry.
        carbunclo.hurt(monde.damageSources().playerAttack(premier), 1f);
        assertTrue(carbunclo.furieux());
        // Clearing invulnerableTime lets the second hit register instead of falling inside the
        // cooldown left by the first.
        carbunclo.invulnerableTime = 0;
        carbunclo.hurt(monde.damageSources().playerAttack(second), 1f);
        carbunclo.setTarget(second);
        carbunclo.aiStep();
        // Even though second hit it and was set as target by hand, one aiStep puts premier back.
        assertSame(premier, carbunclo.getTarget());
        // Sa proie morte, la traque s'achève.
        premier.setHealth(0f);
        // One aiStep after premier's health reaches zero ends the fury and clears the target.
        carbunclo.aiStep();
        assertFalse(carbunclo.furieux());
        assertNull(carbunclo.getTarget());
    }

    @Test
    void leCritterVientAQuiTientSonSel() {
        // A 17 by 5 stone floor, x 3392 to 3408, gives the critter ground for the eight blocks
        // between it and the player.
        for (int dx = -8; dx <= 8; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                monde.setBlock(new BlockPos(3400 + dx, 99, 3400 + dz), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        Critter critter = FauneS6.CRITTER.get().create(monde);
        critter.setPos(3396.5, 100, 3400.5);
        critter.getRandom().setSeed(6);
        monde.addFreshEntity(critter);
        ServerPlayer saunier = JoueurDeTest.connecter("Saunier");
        saunier.setPos(3404.5, 100, 3400.5);
        saunier.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FauneS6.SEL_CRITTER.get()));
        // Sixty ticks, three seconds at twenty a second, to close from eight blocks to under
        // three.
        for (int i = 0; i < 60; i++) {
            ServeurDeTest.tick();
        }
        assertTrue(critter.distanceTo(saunier) < 3.0, "à " + critter.distanceTo(saunier));
    }

    @Test
    void septBetesTueesParLeJoueurLachentCeQueNommentLeursEssais() {
        // A 9 by 9 stone floor, x 3496 to 3504 and z 3500 to 3508, in front of the hunter.
        for (BlockPos p : BlockPos.betweenClosed(3496, 99, 3500, 3504, 99, 3508)) monde.setBlock(p, Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer chasseur = JoueurDeTest.connecter("Chasseur");
        // Yaw 0 faces positive z, toward where each beast is placed.
        chasseur.moveTo(3500.5, 100, 3500.5, 0f, 0f);
        chasseur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND_SWORD));
        // Each beast is paired with the exact set of item types its death must leave; a missing or
        // extra type fails.
        List<Map.Entry<EntityType<? extends Mob>, Set<Item>>> butins = List.of(
                Map.entry(FauneS6.KARKADANN.get(), Set.of(FauneS6.CORNE_KARKADANN.get())),
                Map.entry(FauneS6.CARCO.get(), Set.of(FauneS6.BAVE_CARCO.get(), FauneS6.CARAPACE_CARCO.get())),
                Map.entry(FauneS6.CRITTER.get(), Set.of(FauneS6.SEL_CRITTER.get())),
                Map.entry(FauneS6.DIGGER.get(), Set.of(FauneS6.ECLAT_DIGGER.get())),
                Map.entry(FauneS6.TSUCHINOKO.get(), Set.of(FauneS6.PEAU_TSUCHINOKO.get())),
                Map.entry(FauneS6.SHAMIR.get(), Set.of(FauneS6.ANNEAU_SHAMIR.get())),
                Map.entry(FauneS6.DRAGON.get(), Set.of(FauneS6.COEUR_DRAGON.get(), FauneS6.ECAILLE_DRAGON.get())));
        for (Map.Entry<EntityType<? extends Mob>, Set<Item>> butin : butins) {
            // A bout de forces, à un bloc devant lui, achevée d'un coup d'épée du bouton d'attaque, l'épée rechargée.
            Mob bete = butin.getKey().create(monde);
            // Seed 1 repeats the loot rolls; with no AI, the beast stays on the aim point.
            bete.getRandom().setSeed(1);
            bete.setNoAi(true);
            // Adding half the width puts the near face of the box at z 3501.5, one block ahead,
            // whatever the beast's size.
            bete.moveTo(3500.5, 100, 3501.5 + bete.getBbWidth() / 2);
            monde.addFreshEntity(bete);
            bete.setHealth(1.0F);
            for (int i = 0; i < 20; i++) ServeurDeTest.tick();
            AABB corps = bete.getBoundingBox();
            // Aims 0.1 inside the near face at eye height, lowered for short beasts: with eyes at
            // 101.62 and a top at 100.9, it aims at 100.8.
            Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES,
                    new Vec3(bete.getX(), Math.min(chasseur.getEyeY(), corps.maxY - 0.1), corps.minZ + 0.1));
            ServeurDeTest.bouton(GLFW.GLFW_MOUSE_BUTTON_LEFT);
            assertTrue(bete.isDeadOrDying(), butin.getKey().toString());
            // The box is read before the kill; grown by 2, it also catches drops that land beside
            // the body.
            List<ItemEntity> tombes = monde.getEntitiesOfClass(ItemEntity.class, corps.inflate(2));
            // Item types are compared as sets, so stack counts do not matter.
            assertEquals(butin.getValue(), tombes.stream().map(e -> e.getItem().getItem()).collect(Collectors.toSet()));
            // Drops and body are removed so the next beast's search finds only its own loot.
            tombes.forEach(ItemEntity::discard);
            bete.discard();
        }
    }

    @Test
    void leKoboldRamasseLeCristalRougeEtLaisseLaPierre() {
        for (int dx = -6; dx <= 6; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                monde.setBlock(new BlockPos(3600 + dx, 99, 3500 + dz), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        Kobold kobold = FauneS6.KOBOLD.get().create(monde);
        kobold.setPos(3600.5, 100, 3500.5);
        kobold.getRandom().setSeed(6);
        monde.addFreshEntity(kobold);
        // La pierre à ses pieds, le cristal trois blocs plus loin.
        ItemEntity pierre = new ItemEntity(monde, 3599.5, 100, 3500.5, new ItemStack(Items.STONE));
        // The stack of three is the element at index 3 of Strate6.O_CRISTAUX.
        ItemEntity cristal = new ItemEntity(monde, 3603.5, 100, 3500.5, new ItemStack(Strate6.O_CRISTAUX[3].get(), 3));
        monde.addFreshEntity(pierre);
        monde.addFreshEntity(cristal);
        // A hundred ticks, five seconds, for the kobold to reach the crystal three blocks away.
        for (int i = 0; i < 100; i++) {
            ServeurDeTest.tick();
        }
        assertFalse(cristal.isAlive());
        // The pickup ends up as a single entry in its bag.
        assertEquals(1, kobold.sac().size());
        assertTrue(kobold.sac().get(0).is(Strate6.O_CRISTAUX[3].get()));
        assertTrue(pierre.isAlive());
    }
}
