/*
 * Checks the Frontalier's count of kills made with the thrown sword, the shuriken skill it unlocks
 * for a single owner per server, and the XP dropped by a mob according to its level. The helpers
 * connect a player and send the FRONTALIER choice. They spawn zombies next to that player and kill
 * them with arrow damage whose direct source is a ThrownSwordEntity owned by the player. The first
 * test runs through an impure kill, the 50-kill threshold and a rival blocked by the registry. The
 * second test kills a level-3 zombie by melee and reads the XP collected and the faction level.
 */
package com.fentetia.faction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.entity.ThrownSwordEntity;
import com.fentetia.organic.OrganicEvolutionMobAccess;
import com.fentetia.network.payload.SelectFactionPayload;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/**
 * Le Shurikenjutsu du Frontalier : cinquante ennemis tués à l'épée lancée dans la journée, et un seul
 * maître par serveur.
 */
class FactionProgressionHandlerTest {

    private static ServerPlayer frontalier(String nom) {
        ServerPlayer joueur = JoueurDeTest.connecter(nom);
        PacketDistributor.sendToServer(new SelectFactionPayload("FRONTALIER"));
        return joueur;
    }

    /** Des ennemis tués par l'épée lancée du joueur, comme les frappe ThrownSwordEntity. */
    private static void tuer(ServerPlayer joueur, int nombre) {
        // A single blade serves for every kill: arrow(lame, joueur) makes the sword the direct
        // source and the player the attacker.
        ThrownSwordEntity lame = new ThrownSwordEntity(joueur.serverLevel(), joueur, new ItemStack(Items.IRON_SWORD));
        for (int i = 0; i < nombre; i++) {
            // Each pass spawns a fresh zombie, and 1000 damage is far above its health, so each
            // call is one kill.
            ennemi(joueur).hurt(joueur.damageSources().arrow(lame, joueur), 1000F);
        }
    }

    private static Zombie ennemi(ServerPlayer joueur) {
        Zombie ennemi = EntityType.ZOMBIE.create(joueur.serverLevel());
        // Placed two blocks east of the player.
        ennemi.setPos(joueur.getX() + 2, joueur.getY(), joueur.getZ());
        joueur.serverLevel().addFreshEntity(ennemi);
        return ennemi;
    }

    @Test
    void cinquanteEnnemisDonnentLeShurikenAuPremierSeulement() {
        ServerPlayer premier = frontalier("Ninja");
        // Un ennemi frappé de la main est impur : sa mort ne compte pas.
        Zombie impur = ennemi(premier);
        impur.hurt(premier.damageSources().playerAttack(premier), 1F);
        // Clears the invulnerability frames left by the hand hit, so the sword hit lands as a
        // fresh hit on the same zombie.
        impur.invulnerableTime = 0;
        impur.hurt(premier.damageSources().arrow(new ThrownSwordEntity(premier.serverLevel(), premier,
                new ItemStack(Items.IRON_SWORD)), premier), 1000F);
        assertTrue(impur.isDeadOrDying());
        assertEquals(0, JoueurDeTest.faction(premier).shurikenKillCount());

        // 49 kills stay one short of the threshold; the 50th kill unlocks the skill.
        tuer(premier, 49);
        assertEquals(49, JoueurDeTest.faction(premier).shurikenKillCount());
        assertFalse(JoueurDeTest.faction(premier).hasShurikenSkill());
        tuer(premier, 1);
        assertTrue(JoueurDeTest.faction(premier).hasShurikenSkill());
        assertTrue(UniqueSkillsRegistry.get(premier.server).isShurikenOwner(premier.getUUID()));

        // La place est prise : le second compte ses ennemis mais n'obtient rien.
        ServerPlayer second = frontalier("Rival");
        // The counter still rises to 50 for the rival, but the registry already names the first
        // player as the shuriken owner.
        tuer(second, 50);
        assertEquals(50, JoueurDeTest.faction(second).shurikenKillCount());
        assertFalse(JoueurDeTest.faction(second).hasShurikenSkill());
    }

    @Test
    void lXpDuMobTueSuitSonNiveauEtNourritLeFrontalier() {
        ServerPlayer joueur = frontalier("Chasseur");
        int niveau = JoueurDeTest.faction(joueur).factionLevel();
        Zombie proie = ennemi(joueur);
        // Sets the zombie's organic evolution level to 3, which the kill's XP then follows.
        OrganicEvolutionMobAccess.set(proie, OrganicEvolutionMobAccess.get(proie).withLevel(3));
        proie.setPos(joueur.getX() + 1, joueur.getY(), joueur.getZ());
        // With 1 health, a single punch kills it.
        proie.setHealth(1F);

        joueur.attack(proie);
        assertTrue(proie.isDeadOrDying());
        // One level tick lets the dropped XP reach the player; a new player is expected to start
        // at 0 total XP.
        joueur.serverLevel().tick(() -> true);
        // 5 XP d'un zombie, x (2 x 3 - 1) au niveau 3, ramassés d'un coup.
        assertEquals(25, joueur.totalExperience);
        assertTrue(JoueurDeTest.faction(joueur).factionLevel() > niveau);
    }
}
