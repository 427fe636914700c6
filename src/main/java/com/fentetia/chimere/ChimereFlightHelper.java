package com.fentetia.chimere;

import com.fentetia.faction.ModAttachments;

import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;

/**
 * Vol de la Chimère : les dieux ailés (ou flottants) donnent le vol. Le joueur l'arme ou le
 * désarme ({@link #setFlightMode}) ; armé, il décolle comme en créatif, à la vitesse de son dieu.
 * Il ne prend pas de dégâts de chute en vol ni juste après l'atterrissage.
 */
public final class ChimereFlightHelper {

    /** Vitesse de vol de chaque dieu volant ; la vitesse créative vanilla est 0.05. */
    private static final Map<String, Float> VITESSES = Map.ofEntries(
            Map.entry(GodIds.PHANTOME, 0.08F),
            Map.entry(GodIds.CHAUVE_SOURIS, 0.06F),
            Map.entry(GodIds.PERROQUET, 0.06F),
            Map.entry(GodIds.ABEILLE, 0.04F),
            Map.entry(GodIds.ALLAY, 0.06F),
            Map.entry(GodIds.VEX, 0.07F),
            Map.entry(GodIds.GHAST, 0.03F),
            Map.entry(GodIds.BLAZE, 0.045F),
            Map.entry(GodIds.ENDER_DRAGON, 0.1F));

    /** Délai de grâce après l'atterrissage, sans dégâts de chute. */
    public static final int GRACE_ATTERRISSAGE_TICKS = 40;

    private ChimereFlightHelper() {
    }

    public static boolean hasFlightBlessing(Player player) {
        ChimereBlessing benediction = player.getData(ModAttachments.CHIMERE_BLESSING);
        return !benediction.isNone() && VITESSES.containsKey(benediction.godId())
                && player.getData(ModAttachments.PLAYER_FACTION).isChimere();
    }

    public static boolean isFlightModeActive(Player player) {
        return player.getData(ModAttachments.CHIMERE_FLIGHT_ACTIVE);
    }

    public static boolean shouldApplyChimereFlightLogic(Player player) {
        return hasFlightBlessing(player);
    }

    /** Le vol armé d'un dieu volant ; la chauve-souris ne vole pas quand son vol est verrouillé. */
    public static boolean canStartFlight(Player player) {
        return hasFlightBlessing(player)
                && isFlightModeActive(player)
                && !player.getData(ModAttachments.CHAUVE_SOURIS_FLIGHT_LOCKED);
    }

    public static float getChimereFlyingSpeed(Player player) {
        return VITESSES.getOrDefault(player.getData(ModAttachments.CHIMERE_BLESSING).godId(), 0.05F);
    }

    public static void grantMayfly(ServerPlayer player) {
        Abilities capacites = player.getAbilities();
        capacites.mayfly = true;
        capacites.setFlyingSpeed(getChimereFlyingSpeed(player));
        player.onUpdateAbilities();
    }

    public static boolean shouldProtectFromFall(Player player) {
        if (!hasFlightBlessing(player)) {
            return false;
        }
        return isFlightModeActive(player)
                || player.getAbilities().flying
                || player.getData(ModAttachments.CHIMERE_FLIGHT_SAFE_LAND)
                || player.getData(ModAttachments.CHIMERE_FLIGHT_LAND_GRACE_UNTIL) > player.level().getGameTime();
    }

    /** Arme ou désarme le vol. Désarmé en plein vol, le joueur redescend sans dégâts de chute. */
    public static void setFlightMode(ServerPlayer player, boolean enable) {
        if (enable && !hasFlightBlessing(player)) {
            return;
        }
        player.setData(ModAttachments.CHIMERE_FLIGHT_ACTIVE, enable);
        if (player.isCreative() || player.isSpectator()) {
            return;
        }
        if (enable) {
            grantMayfly(player);
        } else {
            retirerVol(player);
        }
    }

    /** Le client signale qu'il vole (ou plus) ; le serveur suit si le vol est permis. */
    public static void applyVanillaFlightState(ServerPlayer player, boolean flying) {
        if (player.isCreative() || player.isSpectator()) {
            return;
        }
        if (flying && canStartFlight(player)) {
            grantMayfly(player);
            player.getAbilities().flying = true;
            player.fallDistance = 0.0F;
            player.onUpdateAbilities();
        } else if (!flying && player.getAbilities().flying) {
            player.getAbilities().flying = false;
            noterAtterrissage(player);
            player.onUpdateAbilities();
        }
    }

    /** Côté client, après un paquet de capacités : rend le vol au joueur qui volait. */
    public static void restoreClientFlightAfterAbilitiesSync(Player player, boolean wasFlying) {
        if (wasFlying && canStartFlight(player)) {
            player.getAbilities().mayfly = true;
            player.getAbilities().flying = true;
        }
    }

    /** Retire le vol accordé par la Chimère (hors créatif et spectateur). */
    public static void retirerVol(ServerPlayer player) {
        if (player.isCreative() || player.isSpectator()) {
            return;
        }
        Abilities capacites = player.getAbilities();
        if (capacites.flying) {
            noterAtterrissage(player);
        }
        capacites.flying = false;
        capacites.mayfly = false;
        player.onUpdateAbilities();
    }

    private static void noterAtterrissage(Player player) {
        player.setData(ModAttachments.CHIMERE_FLIGHT_LAND_GRACE_UNTIL, player.level().getGameTime() + GRACE_ATTERRISSAGE_TICKS);
        player.setData(ModAttachments.CHIMERE_FLIGHT_SAFE_LAND, true);
    }

    /**
     * Tick serveur : suit le passage vol → sol, lève l'atterrissage sûr une fois posé, verrouille le
     * vol de la chauve-souris en plein jour à ciel ouvert, et retire le vol à qui l'a perdu.
     */
    public static void tick(ServerPlayer player) {
        boolean volait = player.getData(ModAttachments.CHIMERE_WAS_FLYING_LAST_TICK);
        boolean vole = player.getAbilities().flying;
        if (volait && !vole) {
            noterAtterrissage(player);
        }
        player.setData(ModAttachments.CHIMERE_WAS_FLYING_LAST_TICK, vole);

        if (player.onGround()
                && player.getData(ModAttachments.CHIMERE_FLIGHT_SAFE_LAND)
                && player.getData(ModAttachments.CHIMERE_FLIGHT_LAND_GRACE_UNTIL) <= player.level().getGameTime()) {
            player.setData(ModAttachments.CHIMERE_FLIGHT_SAFE_LAND, false);
        }

        if (!hasFlightBlessing(player)) {
            if (isFlightModeActive(player)) {
                player.setData(ModAttachments.CHIMERE_FLIGHT_ACTIVE, false);
                retirerVol(player);
            }
            return;
        }

        if (ChimereBlessingService.hasBlessing(player, GodIds.CHAUVE_SOURIS)) {
            boolean verrou = player.level().isDay() && player.level().canSeeSky(player.blockPosition());
            if (verrou != player.getData(ModAttachments.CHAUVE_SOURIS_FLIGHT_LOCKED)) {
                player.setData(ModAttachments.CHAUVE_SOURIS_FLIGHT_LOCKED, verrou);
                if (verrou) {
                    retirerVol(player);
                } else if (isFlightModeActive(player)) {
                    grantMayfly(player);
                }
            }
        }
    }
}
