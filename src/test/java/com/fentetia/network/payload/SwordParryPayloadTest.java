/*
 * Tests the Frontalier sword parry. A SwordParryPayload arms the parry only when a sword is in
 * hand. An arrow passes through without using it. The next melee hit is cancelled and the attacker
 * is slowed, or, for a player attacker, weakened and unable to land a further blow. The parry is
 * then consumed and a one-time counter window opens that makes the next hit deal 1.5 times normal
 * damage. Counter-attacks made with a sword in each hand count toward the dual-blades grind; at
 * DUAL_BLADES_GRIND_REQUIRED this unlocks dual blades and raises attack speed by half.
 */
package com.fentetia.network.payload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.faction.JoueurDeTest;
import com.fentetia.faction.ModAttachments;
import com.fentetia.faction.PlayerFaction;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** La parade à l'épée du Frontalier : le coup est annulé, l'assaillant étourdi, la riposte critique. */
class SwordParryPayloadTest {

    @Test
    void laParadeAnnuleLeCoupEtOuvreUneRiposteCritique() {
        ServerPlayer joueur = JoueurDeTest.connecter("Bretteur");
        joueur.setData(ModAttachments.PLAYER_FACTION, PlayerFaction.frontalier());
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        // The zombie is placed two blocks east of the player so it can be the source of the melee
        // damage.
        Zombie assaillant = EntityType.ZOMBIE.create(joueur.serverLevel());
        assaillant.setPos(joueur.getX() + 2, joueur.getY(), joueur.getZ());
        joueur.serverLevel().addFreshEntity(assaillant);

        PacketDistributor.sendToServer(new SwordParryPayload());
        assertTrue(JoueurDeTest.faction(joueur).isSwordParrying());
        // Une flèche ne se pare pas (minecraft:is_projectile garde ses flèches à côté des types du mod).
        joueur.hurt(joueur.damageSources().arrow(EntityType.ARROW.create(joueur.serverLevel()), assaillant), 1F);
        // The arrow hit did not consume the parry, so only melee damage triggers it.
        assertTrue(JoueurDeTest.faction(joueur).isSwordParrying());
        // The invulnerability ticks from the arrow are cleared so the melee hit is not swallowed
        // by the post-hit window and actually reaches the parry.
        joueur.invulnerableTime = 0;

        float vie = joueur.getHealth();
        // hurt returns false because the parry cancels the hit, and health is unchanged.
        assertFalse(joueur.hurt(joueur.damageSources().mobAttack(assaillant), 6F));
        assertEquals(vie, joueur.getHealth());
        assertNotNull(assaillant.getEffect(MobEffects.MOVEMENT_SLOWDOWN));
        PlayerFaction apres = JoueurDeTest.faction(joueur);
        assertFalse(apres.isSwordParrying());
        assertTrue(apres.hasCounterAttackWindow());

        // La riposte est critique (x1,5), une seule fois.
        float coup = (float) joueur.getAttributeValue(Attributes.ATTACK_DAMAGE);
        joueur.attack(assaillant);
        // The zombie starts at 20 health. With coup = 6, the counter deals 9 and leaves it at 11.
        assertEquals(20F - coup * 1.5F, assaillant.getHealth(), 1e-4);
        assertFalse(JoueurDeTest.faction(joueur).hasCounterAttackWindow());
        // The zombie's invulnerability is cleared so the second swing lands right away.
        assaillant.invulnerableTime = 0;
        joueur.attack(assaillant);
        // The second hit deals plain damage, so the total is 1.5 + 1 = 2.5 times coup; with 6 that
        // leaves 5. This shows the window was used up by the first hit.
        assertEquals(20F - coup * 2.5F, assaillant.getHealth(), 1e-4);
    }

    @Test
    void vingtCinqRipostesADeuxLamesDebloquentLaDoubleLame() {
        ServerPlayer joueur = JoueurDeTest.connecter("Ambidextre");
        joueur.setData(ModAttachments.PLAYER_FACTION, PlayerFaction.frontalier());
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        joueur.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.IRON_SWORD));
        Zombie assaillant = EntityType.ZOMBIE.create(joueur.serverLevel());
        assaillant.setPos(joueur.getX() + 2, joueur.getY(), joueur.getZ());
        joueur.serverLevel().addFreshEntity(assaillant);
        // Attack speed is read before the grind so the one-and-a-half increase can be checked
        // afterwards.
        double vitesse = joueur.getAttributeValue(Attributes.ATTACK_SPEED);

        for (int i = 0; i < PlayerFaction.DUAL_BLADES_GRIND_REQUIRED; i++) {
            PacketDistributor.sendToServer(new SwordParryPayload());
            // Each round arms a parry, has the zombie's hit parried, then counters; only the
            // counter counts toward the grind.
            joueur.hurt(joueur.damageSources().mobAttack(assaillant), 6F);
            joueur.attack(assaillant);
            // The zombie is healed back to 20 so it survives every counter in the loop.
            assaillant.setHealth(20F);
            // Dual blades are absent after every round except the last, so the unlock happens on
            // exactly the required count.
            assertEquals(i < PlayerFaction.DUAL_BLADES_GRIND_REQUIRED - 1, !JoueurDeTest.faction(joueur).hasDualBlades());
        }
        assertEquals(PlayerFaction.DUAL_BLADES_GRIND_REQUIRED, JoueurDeTest.faction(joueur).dualBladesGrindCount());
        assertEquals(vitesse * 1.5, joueur.getAttributeValue(Attributes.ATTACK_SPEED), 1e-6);
    }

    @Test
    void lAssaillantEtourdiParLaParadeNeFrappePlus() {
        ServerPlayer assaillant = JoueurDeTest.connecter("Assaillant", PlayerFaction.frontalier());
        ServerPlayer paradeur = JoueurDeTest.connecter("Paradeur", PlayerFaction.frontalier());
        paradeur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        assaillant.setPos(paradeur.getX() + 2, paradeur.getY(), paradeur.getZ());
        float vie = paradeur.getHealth();

        PacketDistributor.sendToServer(new SwordParryPayload());
        assaillant.attack(paradeur);
        // The first attack is parried, and it weakens the attacking player rather than slowing
        // them.
        assertNotNull(assaillant.getEffect(MobEffects.WEAKNESS));
        // La parade est consommée, mais l'assaillant étourdi ne porte plus de coup.
        assaillant.attack(paradeur);
        // Health is unchanged after both attacks, so the stunned player's second blow does no
        // damage even though the parry is gone.
        assertEquals(vie, paradeur.getHealth());
    }

    @Test
    void sansEpeeEnMainPasDeParade() {
        ServerPlayer joueur = JoueurDeTest.connecter("Desarme");
        joueur.setData(ModAttachments.PLAYER_FACTION, PlayerFaction.frontalier());
        PacketDistributor.sendToServer(new SwordParryPayload());
        // With an empty hand the payload does not arm a parry.
        assertFalse(JoueurDeTest.faction(joueur).isSwordParrying());
    }
}
