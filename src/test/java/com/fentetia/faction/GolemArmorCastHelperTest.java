/*
 * Forms the earth Golem Armor from the dirt block under the player and checks how it absorbs
 * damage and breaks. It also checks that its recharge counts from the moment it breaks. The player
 * is an earth Tetrasomie at level 64 with golem_armor in slot 0, and the cast payload triggers the
 * formation.
 */
package com.fentetia.faction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.attachment.GolemArmorData;
import com.fentetia.network.payload.CastSpellPayload;
import com.fentetia.network.payload.EquipTetrasomieSpellPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** L'Armure du Golem de la Terre : formée du sol, elle absorbe les coups puis se brise. */
class GolemArmorCastHelperTest {

    @Test
    void lArmureFormeeDeTerreAbsorbeLesCoupsPuisSeBriseEtAttendSaRecharge() {
        ServerLevel monde = com.fentetia.ServeurDeTest.serveur().overworld();
        // Ticks the overworld until its game time is at least the formation delay plus the armor
        // cooldown, so the first cast starts on a clock already past both spans.
        while (monde.getGameTime() < GolemArmorCastHelper.FORM_TICKS + TetrasomieProgressionHelper.GOLEM_ARMOR_COOLDOWN_TICKS) {
            monde.tick(() -> true);
        }
        ServerPlayer joueur = JoueurDeTest.connecter("Golem");
        joueur.setPos(0.5, 100, 0.5);
        // Dirt goes directly under the player's feet (y 99 under y 100); the armor takes this
        // block as its material.
        monde.setBlockAndUpdate(new BlockPos(0, 99, 0), Blocks.DIRT.defaultBlockState());
        joueur.setData(ModAttachments.PLAYER_FACTION,
                PlayerFaction.tetrasomie().withElement("terre").withElementProgression(64, 0));
        // golem_armor is placed in equipped spell slot 0 before the cast.
        PacketDistributor.sendToServer(new EquipTetrasomieSpellPayload("golem_armor", 0));

        PacketDistributor.sendToServer(new CastSpellPayload(false, false));
        GolemArmorData armure = joueur.getData(ModAttachments.GOLEM_ARMOR);
        assertTrue(armure.isActive());
        assertEquals(Blocks.DIRT, armure.block());
        assertEquals(GolemArmorCastHelper.BASE_DIRT_HP, armure.maxHp());
        // Forming the armor grants 50 element XP.
        assertEquals(50.0, JoueurDeTest.faction(joueur).elementXp(), 1e-9);

        // Un coup plus faible que l'armure est absorbé entièrement.
        float vie = joueur.getHealth();
        joueur.hurt(joueur.damageSources().generic(), 10F);
        assertEquals(vie, joueur.getHealth());
        assertEquals(45F, joueur.getData(ModAttachments.GOLEM_ARMOR).currentHp());

        // Un coup plus fort la brise, et l'excédent passe au joueur.
        joueur.hurt(joueur.damageSources().generic(), 49F);
        assertFalse(GolemArmorCastHelper.isActive(joueur));
        // The 49 damage meets 45 remaining armor HP, so 49 - 45 = 4 reaches the player.
        assertEquals(vie - 4F, joueur.getHealth());

        // La recharge part de la rupture : un nouvel appui ne forme rien.
        PacketDistributor.sendToServer(new CastSpellPayload(false, false));
        // The second cast falls inside the recharge, so no armor forms.
        assertFalse(GolemArmorCastHelper.isActive(joueur));
    }
}
