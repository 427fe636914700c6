package com.fentetia.chimere;

import com.fentetia.entity.PlayerIllusionEntity;
import com.fentetia.faction.ModAttachments;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;

/**
 * Bénédiction de l'Illusionniste : comme l'illusionniste, le joueur devient invisible et quatre
 * doubles de lui ({@link PlayerIllusionEntity}) l'entourent pendant {@link #DUREE_TICKS}.
 */
public final class IllusionnisteBlessingHandler {
    /** Durée des illusions : 15 s. */
    public static final int DUREE_TICKS = 300;
    /** Décalages des quatre doubles autour du joueur. */
    private static final double[][] DECALAGES = {{2.0, 0.0}, {-2.0, 0.0}, {0.0, 2.0}, {0.0, -2.0}};

    private IllusionnisteBlessingHandler() {
    }

    public static boolean isIllusionActive(Player owner) {
        return owner.getData(ModAttachments.CHIMERE_BLESSING_STATE).illusionUntil() > owner.level().getGameTime();
    }

    public static boolean activate(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // Illusions already out are dropped by their own tick once the new window is written,
        // so only fresh ones are spawned when none are active.
        boolean dejaActives = isIllusionActive(player);
        ChimereBlessingState etat = player.getData(ModAttachments.CHIMERE_BLESSING_STATE);
        player.setData(ModAttachments.CHIMERE_BLESSING_STATE, etat.withIllusionUntil(level.getGameTime() + DUREE_TICKS));
        if (!dejaActives) {
            for (double[] decalage : DECALAGES) {
                PlayerIllusionEntity.spawn(level, player, decalage[0], 0.0, decalage[1]);
            }
        }
        player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, DUREE_TICKS, 0, false, false));
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.PLAYERS, 1.0F, 1.0F);
        return true;
    }
}
