/*
 * Keeps an iron-tier, fire-resistant, single-stack dagger only with its rightful holder. On every
 * server inventory tick for a player, it checks the faction's shuriken skill and the owner
 * recorded in UniqueSkillsRegistry. If either check fails, DagueInfinieHelper makes the stack
 * vanish.
 */
package com.fentetia.item;

import com.fentetia.faction.DagueInfinieHelper;
import com.fentetia.faction.ModAttachments;
import com.fentetia.faction.PlayerFaction;
import com.fentetia.faction.UniqueSkillsRegistry;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.level.Level;

public class InfiniteDaggerItem extends SwordItem {
    public InfiniteDaggerItem() {
        super(Tiers.IRON, new Item.Properties().stacksTo(1).fireResistant());
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        // Client ticks and non-player holders are skipped, so the check never runs for other
        // entities.
        if (level.isClientSide() || !(entity instanceof ServerPlayer player)) return;

        PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
        UniqueSkillsRegistry registry = UniqueSkillsRegistry.get(player.server);
        // With no owner registered, this UUID is null and the dagger vanishes even from a player
        // who holds the skill.
        UUID acideProprietaireUuid = registry.getShurikenOwner();
        // La dague n est legitimee que si le joueur detient le skill ET en est le proprietaire enregistre
        boolean estLeGuerrierTempete = faction.hasShurikenSkill()
                && acideProprietaireUuid != null
                && acideProprietaireUuid.equals(player.getUUID());

        if (!estLeGuerrierTempete) {
            // Sinon la dague disparait
            DagueInfinieHelper.vanishAsAcid(player, stack);
        }
    }

    /**
     * No item is left behind when the dagger is used in crafting.
     */
    @Override
    public boolean hasCraftingRemainingItem(ItemStack stack) { return false; }
}
