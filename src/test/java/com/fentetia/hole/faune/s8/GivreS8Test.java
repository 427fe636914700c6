package com.fentetia.hole.faune.s8;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;
import com.fentetia.faction.PlayerFaction;
import com.fentetia.faune.butin.ButinBaleine;
import com.fentetia.hole.faune.s13.FauneS13;
import com.fentetia.hole.strate8.EquipementS8;
import com.fentetia.hole.strate8.Strate8;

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
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/**
 * Le froid de la strate 8 : la liane gelée givre qui n'y porte pas de fourrure, le louveteau de givre prend la
 * viande ; élevé, il suit son maître et attaque ce que celui-ci frappe ; la pelle casse la neige et creuse la terre.
 */
class GivreS8Test {

    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        monde = ServeurDeTest.client().overworld();
    }

    @Test
    void laLianeGeleeGivreLeZombieNuPasCeluiAuCasqueDeTigre() {
        Zombie nu = zombie(new BlockPos(2200, 100, 2200));
        Zombie auChaud = zombie(new BlockPos(2204, 100, 2200));
        auChaud.setItemSlot(EquipmentSlot.HEAD, new ItemStack(FauneS8.CASQUE_TIGRE.get()));
        for (int i = 0; i < 10; i++) ServeurDeTest.tick();
        assertTrue(nu.getTicksFrozen() > 0);
        assertEquals(0, auChaud.getTicksFrozen());
    }

    private static Zombie zombie(BlockPos pos) {
        monde.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        monde.setBlock(pos, Strate8.LIANE.get().defaultBlockState(), 2);
        Zombie z = EntityType.ZOMBIE.create(monde);
        z.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        monde.addFreshEntity(z);
        return z;
    }

    @Test
    void leLouveteauDeGivrePrendLaViandeDeTigreAuClic() {
        ServerPlayer joueur = JoueurDeTest.connecter("Louvetier");
        for (int z = 2300; z < 2303; z++) monde.setBlock(new BlockPos(2300, 99, z), Blocks.STONE.defaultBlockState(), 3);
        joueur.moveTo(2300.5, 100, 2300.5, 0f, 0f);
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FauneS8.VIANDE_TIGRE.get(), 2));
        LoupGivre petit = FauneS8.LOUP.get().create(monde);
        petit.setAge(-24000);
        petit.setNoAi(true);
        petit.moveTo(2300.5, 100, 2302.5);
        monde.addFreshEntity(petit);
        ServeurDeTest.tick();
        Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES, petit.getBoundingBox().getCenter());
        ServeurDeTest.bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertEquals(1, joueur.getMainHandItem().getCount());
        // Une bouchée avance sa croissance de 2 400 tics.
        assertTrue(petit.getAge() > -22000, "age " + petit.getAge());
    }

    @Test
    void laPelleDeCryoliteCasseLeBlocDeNeigeDUnClicEtCreuseLaTerre() {
        ServerPlayer joueur = JoueurDeTest.connecter("Pelleteur");
        BlockPos neige = new BlockPos(2400, 100, 2402);
        monde.setBlock(new BlockPos(2400, 99, 2400), Blocks.STONE.defaultBlockState(), 3);
        monde.setBlock(neige, Blocks.SNOW_BLOCK.defaultBlockState(), 3);
        joueur.moveTo(2400.5, 100, 2400.5, 0f, 0f);
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(EquipementS8.PELLE.get()));
        ServeurDeTest.tick();
        Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES, Vec3.atCenterOf(neige));
        ServeurDeTest.bouton(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        assertTrue(monde.getBlockState(neige).isAir());
        // Le jeu n'a pas ici sa table : le bloc lui-même.
        assertEquals(List.of(Items.SNOW_BLOCK), monde.getEntitiesOfClass(ItemEntity.class, new AABB(neige).inflate(1)).stream()
                .map(e -> e.getItem().getItem()).toList());
        // La terre est à la pelle : bouton tenu, la cryolite (vitesse 10) la creuse en deux tics, la main nue en quinze.
        int pelle = ticsPourCreuser(neige);
        joueur.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        int main = ticsPourCreuser(neige);
        assertTrue(pelle <= 2 && main >= 15, pelle + " tics a la pelle, " + main + " a la main");
    }

    /** De la terre posée là, minée le bouton d'attaque tenu : les tics qu'elle met à tomber. */
    private static int ticsPourCreuser(BlockPos terre) {
        monde.setBlock(terre, Blocks.DIRT.defaultBlockState(), 3);
        Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES, Vec3.atCenterOf(terre));
        Minecraft.getInstance().mouseHandler.onPress(0L, GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS, 0);
        int tics = 0;
        for (; tics < 100 && !monde.getBlockState(terre).isAir(); tics++) ServeurDeTest.tick();
        Minecraft.getInstance().mouseHandler.onPress(0L, GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE, 0);
        ServeurDeTest.tick();
        return tics;
    }

    @Test
    void leLoupGivreEleveSuitSonMaitreEtAttaqueCeQuIlFrappe() {
        for (BlockPos p : BlockPos.betweenClosed(2500, 99, 2398, 2525, 99, 2406)) monde.setBlock(p, Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer maitre = JoueurDeTest.connecter("Maitre");
        maitre.moveTo(2502.5, 100, 2402.5, 0f, 0f);
        maitre.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FauneS8.VIANDE_TIGRE.get(), 4));
        // Un louveteau sur le point de grandir : quatre bouchées font le palier de soins.
        LoupGivre loup = FauneS8.LOUP.get().create(monde);
        loup.setAge(-60);
        loup.getRandom().setSeed(8);
        loup.setNoAi(true);
        loup.moveTo(2502.5, 100, 2404.5);
        monde.addFreshEntity(loup);
        ServeurDeTest.tick();
        for (int i = 0; i < 4; i++) {
            Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES, loup.getBoundingBox().getCenter());
            ServeurDeTest.bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        }
        for (int i = 0; i < 60; i++) ServeurDeTest.tick();
        assertTrue(loup.isTame() && loup.isOwnedBy(maitre));
        loup.setNoAi(false);

        // A onze blocs, il marche jusqu'à lui (au-delà de douze, il serait posé à côté de lui au hasard).
        maitre.moveTo(2513.5, 100, 2402.5, 0f, 0f);
        for (int i = 0; i < 60 && loup.distanceTo(maitre) >= 5; i++) ServeurDeTest.tick();
        assertTrue(loup.distanceTo(maitre) < 5, "distance " + loup.distanceTo(maitre));

        Zombie zombie = EntityType.ZOMBIE.create(monde);
        zombie.setNoAi(true);
        // Le loup, posé à deux blocs de son maître, atteint le zombie sans passer par lui ni croiser le clic.
        loup.moveTo(2513.5, 100, 2400.5);
        zombie.moveTo(2514.7, 100, 2402.5);
        monde.addFreshEntity(zombie);
        ServeurDeTest.tick();
        Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES, zombie.getBoundingBox().getCenter());
        ServeurDeTest.bouton(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        assertSame(maitre, zombie.getLastHurtByMob());
        for (int i = 0; i < 60 && zombie.getLastHurtByMob() != loup; i++) ServeurDeTest.tick();
        assertSame(loup, zombie.getLastHurtByMob());
    }

    @Test
    void leSouffleDuLoupGivreNePartQuAPorteeEtGeleSaCible() {
        for (BlockPos p : BlockPos.betweenClosed(3100, 99, 3100, 3112, 99, 3100)) monde.setBlock(p, Blocks.STONE.defaultBlockState(), 3);
        LoupGivre loup = FauneS8.LOUP.get().create(monde);
        loup.moveTo(3100.5, 100, 3100.5);
        monde.addFreshEntity(loup);
        Zombie zombie = EntityType.ZOMBIE.create(monde);
        zombie.setNoAi(true);
        // A 8,8 blocs, un souffle n'atteindrait pas : le loup s'approche avant de souffler.
        zombie.moveTo(3109.3, 100, 3100.5);
        monde.addFreshEntity(zombie);
        loup.setTarget(zombie);
        for (int i = 0; i < 100 && !loup.souffle(); i++) ServeurDeTest.tick();
        for (int i = 0; i < 40 && loup.souffle(); i++) ServeurDeTest.tick();
        assertTrue(zombie.getTicksFrozen() > 0, "gel " + zombie.getTicksFrozen());
    }

    @Test
    void leLoupGivreSeRetourneContreQuiFrappeLeBouclierLeveDeSonMaitre() {
        for (BlockPos p : BlockPos.betweenClosed(2800, 99, 2800, 2806, 99, 2806)) monde.setBlock(p, Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer maitre = JoueurDeTest.connecter("Pavoiseur", PlayerFaction.tetrasomie());
        ServerPlayer assaillant = JoueurDeTest.connecter("Bretteur", PlayerFaction.frontalier());
        LoupGivre loup = FauneS8.LOUP.get().create(monde);
        loup.tame(maitre);
        loup.moveTo(2805.5, 100, 2803.5);
        monde.addFreshEntity(loup);
        assaillant.moveTo(2800.5, 100, 2800.5, 0f, 0f);
        // Le maître lève son bouclier vers l'assaillant (par le serveur, comme au paquet d'usage) : le coup ne porte pas,
        // mais le loup sait qui a frappé.
        maitre.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.SHIELD));
        maitre.moveTo(2800.5, 100, 2802.5, 180f, 0f);
        maitre.gameMode.useItem(maitre, monde, maitre.getOffhandItem(), InteractionHand.OFF_HAND);
        ServeurDeTest.tick();
        Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES, maitre.getBoundingBox().getCenter());
        ServeurDeTest.bouton(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        assertEquals(maitre.getMaxHealth(), maitre.getHealth());
        for (int i = 0; i < 20 && loup.getTarget() != assaillant; i++) ServeurDeTest.tick();
        assertSame(assaillant, loup.getTarget());
    }

    @Test
    void leLoupGivreResteSurSaProieQuandLeBouclierPareLeCoupDeSonMaitreEtSeTourneVersCeluiQuiPorte() {
        for (BlockPos p : BlockPos.betweenClosed(2900, 99, 2900, 2910, 99, 2910)) monde.setBlock(p, Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer maitre = JoueurDeTest.connecter("Escrimeur");
        maitre.moveTo(2905.5, 100, 2905.5, 0f, 0f);
        maitre.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        // Le loup, à l'est de la proie, souffle vers l'ouest, loin du zombie au bouclier, au sud.
        LoupGivre loup = FauneS8.LOUP.get().create(monde);
        loup.tame(maitre);
        loup.moveTo(2909.5, 100, 2907.5);
        monde.addFreshEntity(loup);
        Zombie proie = EntityType.ZOMBIE.create(monde);
        Zombie pareur = EntityType.ZOMBIE.create(monde);
        for (Zombie z : List.of(proie, pareur)) {
            z.setNoAi(true);
            z.getAttribute(Attributes.MAX_HEALTH).setBaseValue(200);
            z.setHealth(200);
        }
        proie.moveTo(2905.5, 100, 2907.5, 180f, 0f);
        pareur.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.SHIELD));
        pareur.startUsingItem(InteractionHand.OFF_HAND);
        pareur.moveTo(2905.5, 100, 2903.5, 0f, 0f);
        monde.addFreshEntity(proie);
        monde.addFreshEntity(pareur);
        // Le loup est après une proie.
        loup.setTarget(proie);
        for (int i = 0; i < 20; i++) ServeurDeTest.tick();
        // Le bouclier levé du zombie pare son coup d'épée : le loup reste sur la proie.
        Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES, pareur.getBoundingBox().getCenter());
        ServeurDeTest.bouton(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        assertEquals(200f, pareur.getHealth());
        for (int i = 0; i < 20; i++) ServeurDeTest.tick();
        assertSame(proie, loup.getTarget());
        // Le bouclier baissé, le coup porte : le loup se tourne vers lui.
        pareur.stopUsingItem();
        ServeurDeTest.bouton(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        assertTrue(pareur.getHealth() < 200f);
        for (int i = 0; i < 20 && loup.getTarget() != pareur; i++) ServeurDeTest.tick();
        assertSame(pareur, loup.getTarget());
    }

    @Test
    void laFoudreDuMaitreLaisseLeLoupGivreSurSaProieSaFlecheSurLeBouclierLeTourneVersQuiPare() {
        for (BlockPos p : BlockPos.betweenClosed(2960, 99, 2960, 2970, 99, 2970)) monde.setBlock(p, Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer maitre = JoueurDeTest.connecter("Foudrier");
        maitre.moveTo(2965.5, 100, 2961.5, 0f, 0f);
        LoupGivre loup = FauneS8.LOUP.get().create(monde);
        loup.tame(maitre);
        loup.moveTo(2969.5, 100, 2966.5);
        monde.addFreshEntity(loup);
        Zombie proie = EntityType.ZOMBIE.create(monde);
        Zombie pareur = EntityType.ZOMBIE.create(monde);
        Zombie foudroye = EntityType.ZOMBIE.create(monde);
        for (Zombie z : List.of(proie, pareur, foudroye)) {
            z.setNoAi(true);
            z.getAttribute(Attributes.MAX_HEALTH).setBaseValue(200);
            z.setHealth(200);
        }
        proie.moveTo(2969.5, 100, 2969.5, 0f, 0f);
        pareur.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.SHIELD));
        pareur.startUsingItem(InteractionHand.OFF_HAND);
        pareur.moveTo(2965.5, 100, 2966.5, 180f, 0f);
        foudroye.moveTo(2961.5, 100, 2961.5, 0f, 0f);
        for (Zombie z : List.of(proie, pareur, foudroye)) monde.addFreshEntity(z);
        loup.setTarget(proie);
        for (int i = 0; i < 20; i++) ServeurDeTest.tick();
        // La foudre du bâton (magie indirecte) frappe un autre zombie : le loup reste sur la proie.
        maitre.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FauneS13.BATON.get()));
        Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES, foudroye.getBoundingBox().getCenter());
        ServeurDeTest.bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertTrue(foudroye.getHealth() < 200f);
        for (int i = 0; i < 20; i++) ServeurDeTest.tick();
        assertSame(proie, loup.getTarget());
        // Sa flèche, tirée au bouton tenu, parée par le bouclier levé : le loup se tourne vers le zombie qui pare.
        maitre.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BOW));
        maitre.getInventory().setItem(5, new ItemStack(Items.ARROW));
        ServeurDeTest.tick();
        Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES, pareur.getBoundingBox().getCenter());
        assertEquals(0f, tirer(20, pareur));
        assertEquals(1, maitre.getMainHandItem().getDamageValue());
        for (int i = 0; i < 20 && loup.getTarget() != pareur; i++) ServeurDeTest.tick();
        assertSame(pareur, loup.getTarget());
    }

    @Test
    void lArcTenduUneSecondeTireLaPremiereFlecheTrouveeDansLaBete() {
        for (BlockPos p : BlockPos.betweenClosed(2600, 99, 2600, 2600, 99, 2610)) monde.setBlock(p, Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer archer = JoueurDeTest.connecter("Archer");
        archer.moveTo(2600.5, 100, 2600.5, 0f, 0f);
        archer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ButinBaleine.ARC.get()));
        archer.getInventory().setItem(5, new ItemStack(Items.ARROW, 2));
        Zombie cible = EntityType.ZOMBIE.create(monde);
        cible.setNoAi(true);
        cible.moveTo(2600.5, 100, 2610.5);
        monde.addFreshEntity(cible);
        ServeurDeTest.tick();
        Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES, cible.getBoundingBox().getCenter());
        // Tendu un tic, l'arc en fanon ne tire rien ; tendu vingt, il tire une flèche et s'use d'un point.
        assertEquals(0f, tirer(1, cible));
        assertEquals(2, archer.getInventory().countItem(Items.ARROW));
        assertTrue(tirer(20, cible) > 0f);
        assertEquals(1, archer.getInventory().countItem(Items.ARROW));
        assertEquals(1, archer.getMainHandItem().getDamageValue());
        // L'arc ordinaire tire la dernière, puis rien faute de flèche, puis la flèche de givre, qui gèle.
        archer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BOW));
        assertTrue(tirer(20, cible) > 0f);
        assertEquals(0, archer.getInventory().countItem(Items.ARROW));
        assertEquals(0f, tirer(20, cible));
        archer.getInventory().setItem(8, new ItemStack(FauneS8.FLECHE_GIVRE.get()));
        assertTrue(tirer(20, cible) > 0f && cible.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        assertEquals(0, archer.getInventory().countItem(FauneS8.FLECHE_GIVRE.get()));
    }

    /** L'arc tendu tant de tics au bouton droit, lâché, la flèche laissée voler : ce que la cible, soignée avant, a perdu. */
    private static float tirer(int tics, Zombie cible) {
        cible.setHealth(cible.getMaxHealth());
        Minecraft.getInstance().mouseHandler.onPress(0L, GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_PRESS, 0);
        for (int i = 0; i < tics; i++) ServeurDeTest.tick();
        Minecraft.getInstance().mouseHandler.onPress(0L, GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_RELEASE, 0);
        for (int i = 0; i < 10; i++) ServeurDeTest.tick();
        return cible.getMaxHealth() - cible.getHealth();
    }
}
