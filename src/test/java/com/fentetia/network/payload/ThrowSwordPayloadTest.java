/*
 * Checks ThrowSwordPayload. The held sword leaves the main hand and becomes a single
 * ThrownSwordEntity carrying the same item, which flies along the player's look direction and
 * hurts a target within a few ticks. A sword that sticks in a block stays in the world for more
 * than 1300 ticks and goes back into the inventory when its thrower walks up to it. Each test uses
 * its own x position (0, 40, 80) so its search box does not pick up blades from the others.
 */
package com.fentetia.network.payload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.entity.ThrownSwordEntity;
import com.fentetia.faction.JoueurDeTest;
import com.fentetia.faction.ModAttachments;
import com.fentetia.faction.PlayerFaction;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** Le lancer d'épée du Frontalier : l'épée quitte la main, vole et blesse la cible visée. */
class ThrowSwordPayloadTest {

    @Test
    void lEpeeLanceeQuitteLaMainEtBlesseLaCible() {
        ServerPlayer joueur = JoueurDeTest.connecter("Lanceur");
        joueur.setData(ModAttachments.PLAYER_FACTION, PlayerFaction.frontalier());
        joueur.setPos(0.5, 100, 0.5);
        // Yaw 0 and pitch 0 aim straight along +z, toward the zombie four blocks ahead at z 4.5.
        joueur.setYRot(0F);
        joueur.setXRot(0F);
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        ServerLevel monde = joueur.serverLevel();
        Zombie cible = EntityType.ZOMBIE.create(monde);
        cible.setPos(0.5, 100, 4.5);
        monde.addFreshEntity(cible);

        PacketDistributor.sendToServer(new ThrowSwordPayload());
        // The main hand is empty, so the stack moved into the projectile rather than being copied.
        assertTrue(joueur.getMainHandItem().isEmpty());
        assertTrue(JoueurDeTest.faction(joueur).isThrowingSword());
        List<ThrownSwordEntity> lames = monde.getEntitiesOfClass(ThrownSwordEntity.class, new AABB(-10, 90, -10, 10, 110, 10));
        // Exactly one blade exists around the throw point, and it carries an iron sword.
        assertEquals(1, lames.size());
        assertTrue(lames.get(0).getSwordStack().is(Items.IRON_SWORD));

        // Up to ten level ticks are run, stopping as soon as the target takes damage.
        for (int i = 0; i < 10 && cible.getHealth() == cible.getMaxHealth(); i++) {
            monde.tick(() -> true);
        }
        assertTrue(cible.getHealth() < cible.getMaxHealth());
    }

    @Test
    void lEpeeLanceeVersLeBasPartSelonLeRegard() {
        ServerPlayer joueur = JoueurDeTest.connecter("Plongeur");
        joueur.setData(ModAttachments.PLAYER_FACTION, PlayerFaction.frontalier());
        joueur.setPos(40.5, 100, 0.5);
        joueur.setYRot(0F);
        // A pitch of 45 looks downward, so the flight must descend at about 45 degrees.
        joueur.setXRot(45F);
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));

        PacketDistributor.sendToServer(new ThrowSwordPayload());
        Vec3 vol = joueur.serverLevel().getEntitiesOfClass(ThrownSwordEntity.class,
                new AABB(30, 90, -10, 50, 110, 10)).get(0).getDeltaMovement();
        // The angle is the arctangent of vertical speed over horizontal speed, in degrees; equal
        // magnitudes with a negative vertical part give -45, within half a degree.
        assertEquals(-45.0, Math.toDegrees(Math.atan2(vol.y, vol.horizontalDistance())), 0.5);
    }

    @Test
    void lEpeePlanteeAuSolAttendSonLanceurPlusDUneMinute() {
        ServerPlayer joueur = JoueurDeTest.connecter("Patient");
        joueur.setData(ModAttachments.PLAYER_FACTION, PlayerFaction.frontalier());
        ServerLevel monde = joueur.serverLevel();
        // A stone block sits under the start point, and a three-high stone wall at z 5 stands in
        // the flight path so the sword hits it and sticks.
        monde.setBlockAndUpdate(new BlockPos(80, 99, 0), Blocks.STONE.defaultBlockState());
        for (int y = 100; y <= 102; y++) {
            monde.setBlockAndUpdate(new BlockPos(80, y, 5), Blocks.STONE.defaultBlockState());
        }
        joueur.setPos(80.5, 100, 0.5);
        joueur.setYRot(0F);
        joueur.setXRot(0F);
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));

        PacketDistributor.sendToServer(new ThrowSwordPayload());
        // 1300 ticks is more than a minute at 20 ticks per second (1200), so the blade must still
        // exist after that.
        for (int i = 0; i < 1300; i++) {
            monde.tick(() -> true);
        }
        assertEquals(1, monde.getEntitiesOfClass(ThrownSwordEntity.class, new AABB(70, 90, -10, 90, 110, 10)).size());

        // Moving the thrower next to the wall and running one level tick lets the blade be picked
        // up. The inventory held no other iron sword after the throw, so the count of 1 is the
        // returned blade.
        joueur.setPos(80.5, 100, 4.0);
        monde.tick(() -> true);
        assertEquals(1, joueur.getInventory().countItem(Items.IRON_SWORD));
    }
}
