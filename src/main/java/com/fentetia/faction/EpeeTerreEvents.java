package com.fentetia.faction;

import com.fentetia.item.EpeeTerreItem;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Earth swords (every {@link EpeeTerreItem}, abyss swords included) conjured by the earth spell:
 * damage scaling and "terre" XP go to the player who created the sword, not the one holding it.
 * Both stop if the creator is offline. Expiry of dropped stacks is already handled by
 * {@link EpeeEauEvents}.
 */
@EventBusSubscriber(modid = "fentetia")
public final class EpeeTerreEvents {
    /** XP du créateur pour un coup porté. */
    private static final double XP_COUP = 40.0;
    /** XP du créateur pour une mise à mort. */
    private static final double XP_MORT = 80.0;

    private EpeeTerreEvents() {}

    @SubscribeEvent
    public static void onLivingDamagePre(LivingDamageEvent.Pre event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        if (!(event.getSource().getEntity() instanceof ServerPlayer porteur)) {
            return;
        }
        ServerPlayer createur = createurEnLigne(porteur, porteur.getMainHandItem());
        if (createur == null) {
            return;
        }
        event.setNewDamage(TetrasomieProgressionHelper.getAdjustedDamageForCaster(createur, event.getNewDamage(), "terre"));
    }

    @SubscribeEvent
    public static void onLivingDamagePost(LivingDamageEvent.Post event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        if (event.getNewDamage() <= 0.0f) {
            return;
        }
        Entity attaquant = event.getSource().getEntity();
        if (attaquant instanceof Player joueur) {
            attribuerXpCreateur(joueur, joueur.getMainHandItem(), XP_COUP);
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        if (event.getSource().getEntity() instanceof ServerPlayer porteur) {
            attribuerXpCreateur(porteur, porteur.getMainHandItem(), XP_MORT);
        }
    }

    /** XP d'un coup porté avec {@code arme} (par exemple en main secondaire) au créateur de l'épée. */
    public static void attribuerXpCreateur(Player porteur, ItemStack arme) {
        attribuerXpCreateur(porteur, arme, XP_COUP);
    }

    private static void attribuerXpCreateur(Player porteur, ItemStack arme, double xp) {
        if (!(porteur instanceof ServerPlayer joueurServeur)) {
            return;
        }
        ServerPlayer createur = createurEnLigne(joueurServeur, arme);
        if (createur == null) {
            return;
        }
        TetrasomieProgressionHelper.grantElementXp(createur, xp, "terre");
    }

    /**
     * Requires a temporary earth sword with a recorded creator who is online; otherwise null.
     */
    private static ServerPlayer createurEnLigne(ServerPlayer porteur, ItemStack arme) {
        if (!(arme.getItem() instanceof EpeeTerreItem) || !EpeEauData.estEphemere(arme)) {
            return null;
        }
        UUID createurUuid = EpeEauData.getCreatorUuid(arme);
        if (createurUuid == null) {
            return null;
        }
        return porteur.server.getPlayerList().getPlayer(createurUuid);
    }
}
