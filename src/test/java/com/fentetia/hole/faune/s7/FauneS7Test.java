package com.fentetia.hole.faune.s7;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;
import com.fentetia.faction.PlayerFaction;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/**
 * Les bêtes de la lave (strate 7) écrites d'après {@link TestsS7} : la meute du braisillon, la harde du
 * cerf de feu, l'élémentaire qui garde son foyer, le dard du scorpion, la salamandre qui mange le feu et l'ifrit
 * qui s'enfuit dans la fumée.
 */
class FauneS7Test {

    private static MinecraftServer serveur;
    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        serveur = ServeurDeTest.client();
        monde = serveur.overworld();
    }

    /** Un joueur en survie, d'une faction (sans faction, il est protégé des bêtes), posé à l'essai. */
    private static ServerPlayer joueur(String nom, double x, double y, double z) {
        ServerPlayer j = JoueurDeTest.connecter(nom, PlayerFaction.frontalier());
        j.setPos(x, y, z);
        return j;
    }

    private static <T extends Mob> T poser(EntityType<T> type, double x, double y, double z) {
        monde.setBlock(BlockPos.containing(x, y - 1, z), Blocks.STONE.defaultBlockState(), 3);
        T mob = type.create(monde);
        mob.setPos(x, y, z);
        monde.addFreshEntity(mob);
        return mob;
    }

    @Test
    void leBraisillonAlerteSaMeuteEtEnflamme() {
        ServerPlayer proie = joueur("ProieBraise", 1000.5, 100, 1006.5);
        Braisillon chef = poser(FauneS7.BRAISILLON.get(), 1000.5, 100, 1000.5);
        Braisillon voisin = poser(FauneS7.BRAISILLON.get(), 1003.5, 100, 1000.5);
        int alertes = Braisillon.alertes;
        chef.setTarget(proie);
        chef.aiStep();
        assertSame(proie, voisin.getTarget());
        assertEquals(alertes + 1, Braisillon.alertes);
        // Le voisin connaît déjà la cible : il ne relance pas l'alerte.
        voisin.aiStep();
        assertEquals(alertes + 1, Braisillon.alertes);
        // Un coup qui porte met le feu à la proie.
        assertTrue(chef.doHurtTarget(proie));
        assertTrue(proie.isOnFire());
    }

    @Test
    void laHardeDuCerfRepliqueContreLAgresseur() {
        ServerPlayer chasseur = joueur("Chasseur", 2000.5, 100, 1006.5);
        CerfFeu cerf = poser(FauneS7.CERF.get(), 2000.5, 100, 1000.5);
        CerfFeu harde = poser(FauneS7.CERF.get(), 2004.5, 100, 1000.5);
        // Paisible tant qu'on ne le frappe pas.
        cerf.aiStep();
        assertNull(cerf.getTarget());
        assertTrue(cerf.hurt(monde.damageSources().playerAttack(chasseur), 2f));
        assertSame(chasseur, cerf.getTarget());
        assertSame(chasseur, harde.getTarget());
        int charges = CerfFeu.charges;
        assertTrue(harde.doHurtTarget(chasseur));
        assertEquals(charges + 1, CerfFeu.charges);
        assertTrue(chasseur.getHealth() < chasseur.getMaxHealth());
    }

    @Test
    void lElementaireChasseLIntrusDeSonFoyerEtTire() {
        ElementaireFeu elementaire = poser(FauneS7.ELEMENTAIRE.get(), 3000.5, 100, 1000.5);
        // Le foyer est fixé au premier pas ; au calme, pas de cible.
        while (elementaire.tickCount % 5 != 1) elementaire.tickCount++;
        elementaire.aiStep();
        assertEquals(BlockPos.containing(3000.5, 100, 1000.5), elementaire.foyer());
        assertNull(elementaire.getTarget());
        int intrusions = ElementaireFeu.intrusions;
        int tirs = ElementaireFeu.tirs;
        ServerPlayer intrus = joueur("Intrus", 3000.5, 100, 1008.5);
        elementaire.tickCount = 10;
        elementaire.aiStep();
        assertSame(intrus, elementaire.getTarget());
        assertEquals(intrusions + 1, ElementaireFeu.intrusions);
        // À portée et à vue, il tire une boule de feu.
        elementaire.aiStep();
        assertEquals(tirs + 1, ElementaireFeu.tirs);
    }

    @Test
    void leDardDuScorpionRalentitDeuxFois() {
        ServerPlayer proie = joueur("ProieDard", 4000.5, 100, 1001.5);
        ScorpionLave scorpion = poser(FauneS7.SCORPION.get(), 4000.5, 100, 1000.5);
        assertTrue(scorpion.getAttributeValue(Attributes.ARMOR) >= 14);
        int piqures = ScorpionLave.piqures;
        assertTrue(scorpion.doHurtTarget(proie));
        MobEffectInstance lenteur = proie.getEffect(MobEffects.MOVEMENT_SLOWDOWN);
        assertNotNull(lenteur);
        assertEquals(1, lenteur.getAmplifier());
        assertEquals(piqures + 1, ScorpionLave.piqures);
    }

    @Test
    void laSalamandreMangeLeFeuDuJoueurSansLAttaquer() {
        ServerPlayer brulant = joueur("Brulant", 5001.5, 100, 1000.5);
        Salamandre salamandre = poser(FauneS7.SALAMANDRE.get(), 5000.5, 100, 1000.5);
        brulant.igniteForSeconds(10);
        assertTrue(brulant.isOnFire());
        int feux = Salamandre.feuxManges;
        salamandre.tickCount = 5;
        salamandre.setTarget(brulant);
        salamandre.aiStep();
        assertFalse(brulant.isOnFire());
        assertNull(salamandre.getTarget());
        assertEquals(feux + 1, Salamandre.feuxManges);
    }

    @Test
    void lIfritFrappeSeTeleporteSurLeSolDeLArenePasDansUnBloc() {
        // Une arène d'une couche de pierre au-dessus du vide.
        for (BlockPos p : BlockPos.betweenClosed(5992, 99, 992, 6008, 99, 1008)) monde.setBlock(p, Blocks.STONE.defaultBlockState(), 3);
        joueur("Exorciste", 6000.5, 100, 997.5);
        Ifrit ifrit = FauneS7.IFRIT.get().create(monde);
        // À ce tirage, le premier lieu visé est dans la pierre de l'arène : l'ifrit en vise d'autres jusqu'à un lieu sur le sol.
        ifrit.getRandom().setSeed(5);
        ifrit.moveTo(6000.5, 100, 1000.5);
        monde.addFreshEntity(ifrit);
        ServeurDeTest.tick();
        int teleports = Ifrit.teleports;
        Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES, ifrit.getBoundingBox().getCenter());
        ServeurDeTest.bouton(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        assertTrue(ifrit.getHealth() < ifrit.getMaxHealth());
        assertEquals(teleports + 1, Ifrit.teleports);
        assertEquals(100.0, ifrit.getY());
        assertTrue(monde.noCollision(ifrit));
    }

    @Test
    void leRenardRechargePendantSaFeinteSeReleveQuandMeme() {
        RenardFeu renard = poser(FauneS7.RENARD.get(), 7000.5, 100, 1000.5);
        renard.setHealth(10f);
        assertTrue(renard.hurt(monde.damageSources().generic(), 4f));
        assertTrue(renard.couche());
        // Le chunk est sauvé puis rechargé en pleine feinte.
        CompoundTag sauve = renard.saveWithoutId(new CompoundTag());
        renard.discard();
        RenardFeu recharge = FauneS7.RENARD.get().create(monde);
        recharge.load(sauve);
        monde.addFreshEntity(recharge);
        int sursauts = RenardFeu.sursauts;
        for (int i = 0; i < RenardFeu.FEINTE; i++) recharge.aiStep();
        assertEquals(sursauts + 1, RenardFeu.sursauts);
        assertEquals(recharge.getMaxHealth() * 0.6f, recharge.getHealth(), 1e-4);
    }
}
