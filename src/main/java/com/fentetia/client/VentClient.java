/*
 * Drives gliding flight on the client: each client tick turns the jump key into a one-tick press,
 * and with the glider open it either starts fall flying or, once airborne, gives a flap boost. The
 * boost edits the local player's motion, plays a sound and particles, and sends an empty payload
 * to the server. The static fields sautait and recharge carry the previous jump state and the flap
 * cooldown from tick to tick. A second handler, run for each player ticking on the client, spawns
 * particles for each active VentEtat state and for open-glider flight.
 */
package com.fentetia.client;

import com.fentetia.faction.VentEtat;
import com.fentetia.item.BatonPlaneurItem;
import com.fentetia.network.payload.BattementVentPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ServerboundPlayerCommandPacket;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Côté client, gère le vol au planeur. Appuyer « saut » en l'air, planeur
 * ouvert, commence le vol plané (« tryToStartFallFlying ») ; une fois en vol
 * plané, le même appui déclenche un battement.
 */
@EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT)
public final class VentClient {

    private static final int RECHARGE_BATTEMENT = 30; // ~1,5 s
    /**
     * Jump state from the previous client tick, used to detect the moment the key goes down.
     */
    private static boolean sautait;
    /**
     * Ticks left before another flap is allowed; zero means ready.
     */
    private static int recharge;

    private VentClient() {
    }

    @SubscribeEvent
    public static void tic(ClientTickEvent.Post evenement) {
        LocalPlayer joueur = Minecraft.getInstance().player;
        if (joueur == null) {
            return;
        }
        boolean saute = joueur.input.jumping;
        // True only on the tick the key goes from released to held, so holding jump gives a single
        // press.
        boolean appui = saute && !sautait;
        // Updated before any early return so the next tick compares against the real previous
        // state.
        sautait = saute;
        // Counts down every tick, even with the glider closed, so 30 ticks after a flap it is
        // ready again.
        if (recharge > 0) {
            recharge--;
        }
        if (!appui || !BatonPlaneurItem.planeurOuvert(joueur) || !BatonPlaneurItem.maitreDeLAir(joueur)) {
            return;
        }
        // A press while already fall flying but still cooling down is used up with no effect;
        // otherwise the player must be airborne, dry, not in creative flight and not riding, and
        // the server is told only if tryToStartFallFlying succeeds.
        if (joueur.isFallFlying()) {
            // battre des ailes : pousser l'élan dans le sens du regard
            if (recharge == 0) {
                battement(joueur);
            }
        } else if (!joueur.onGround() && !joueur.isInWater() && !joueur.getAbilities().flying
                && !joueur.isPassenger() && joueur.tryToStartFallFlying()) {
            // premier battement : ouvrir les ailes
            joueur.connection.send(new ServerboundPlayerCommandPacket(joueur,
                    ServerboundPlayerCommandPacket.Action.START_FALL_FLYING));
        }
    }

    private static void battement(LocalPlayer joueur) {
        // The cooldown is reset first, so each successful flap blocks the next one for the full
        // delay.
        recharge = RECHARGE_BATTEMENT;
        Vec3 regard = joueur.getLookAngle();
        // élan vers le regard et vers le haut, vitesse plafonnée
        Vec3 v = joueur.getDeltaMovement().add(regard.scale(0.75)).add(0, 0.45, 0);
        // Example: motion (2, 0, 0) and looking along +X gives (2.75, 0.45, 0), about 2.79 long,
        // scaled by 2.4/2.79 to about (2.37, 0.39, 0); from rest the result (0.75, 0.45, 0) is
        // under the cap and kept.
        double vitesse = v.length();
        if (vitesse > 2.4) {
            v = v.scale(2.4 / vitesse);
        }
        joueur.setDeltaMovement(v);
        Level niveau = joueur.level();
        niveau.addParticle(ParticleTypes.GUST, joueur.getX(), joueur.getY() + 0.3, joueur.getZ(), 0, 0, 0);
        niveau.playLocalSound(joueur.getX(), joueur.getY(), joueur.getZ(), SoundEvents.PHANTOM_FLAP,
                SoundSource.PLAYERS, 1.0f, 1.1f, false);
        // The payload carries no fields; it only reports that a flap happened.
        PacketDistributor.sendToServer(new BattementVentPayload());
    }

    @SubscribeEvent
    public static void autour(PlayerTickEvent.Post evenement) {
        Player joueur = evenement.getEntity();
        Level niveau = joueur.level();
        // The player tick event also fires on the logical server; only client-side ticks spawn
        // particles.
        if (!niveau.isClientSide()) {
            return;
        }
        RandomSource r = joueur.getRandom();
        // A squared horizontal speed over 0.01 means more than 0.1 blocks per tick.
        boolean bouge = joueur.getDeltaMovement().horizontalDistanceSqr() > 0.01;

        // traîne de course et vol aérien
        if (VentEtat.course(joueur) && bouge && joueur.tickCount % 2 == 0) {
            // The cloud's velocity opposes the horizontal motion, scaled by 0.3, so it drifts
            // behind the runner.
            niveau.addParticle(ParticleTypes.CLOUD, joueur.getX(), joueur.getY() + 0.1, joueur.getZ(),
                    -joueur.getDeltaMovement().x * 0.3, 0.02, -joueur.getDeltaMovement().z * 0.3);
            niveau.addParticle(ParticleTypes.SMALL_GUST, joueur.getX(), joueur.getY() + 0.3, joueur.getZ(), 0, 0, 0);
        }
        // Tick-count modulos throttle each effect: every 2nd, 4th, 5th or 3rd tick.
        if (VentEtat.vol(joueur) && joueur.tickCount % 2 == 0) {
            niveau.addParticle(ParticleTypes.CLOUD, joueur.getX() + (r.nextDouble() - 0.5) * 0.4, joueur.getY() - 0.2,
                    joueur.getZ() + (r.nextDouble() - 0.5) * 0.4, 0, -0.08, 0);
        }

        if (VentEtat.spirale(joueur) && joueur.tickCount % 4 == 0) {
            // A random angle places the gust on a circle of radius 0.8 around the player, at a
            // random height up to 1.9.
            double a = r.nextDouble() * Math.PI * 2;
            niveau.addParticle(ParticleTypes.SMALL_GUST, joueur.getX() + Math.cos(a) * 0.8, joueur.getY() + r.nextDouble() * 1.9,
                    joueur.getZ() + Math.sin(a) * 0.8, 0, 0, 0);
        }
        if (VentEtat.paumes(joueur) && joueur.tickCount % 5 == 0) {
            // Body yaw in degrees converted to radians; cote -1 and 1 put one gust 0.4 to each
            // side at about hand height.
            float yaw = joueur.yBodyRot * 0.017453292f;
            for (int cote = -1; cote <= 1; cote += 2) {
                niveau.addParticle(ParticleTypes.SMALL_GUST, joueur.getX() - Math.cos(yaw) * 0.4 * cote,
                        joueur.getY() + 0.75, joueur.getZ() - Math.sin(yaw) * 0.4 * cote, 0, 0, 0);
            }
        }
        // Bubbles appear only while the head is underwater, within 0.25 of the eyes on each axis.
        if (VentEtat.bulle(joueur) && joueur.isUnderWater() && joueur.tickCount % 3 == 0) {
            niveau.addParticle(ParticleTypes.BUBBLE, joueur.getX() + (r.nextDouble() - 0.5) * 0.5,
                    joueur.getEyeY() + (r.nextDouble() - 0.5) * 0.5, joueur.getZ() + (r.nextDouble() - 0.5) * 0.5, 0, 0.05, 0);
        }
        // traînées d'air de part et d'autre du planeur
        if (joueur.isFallFlying() && BatonPlaneurItem.planeurOuvert(joueur) && joueur.tickCount % 3 == 0) {
            // Uses head yaw rather than body yaw, placing the two clouds 1.5 blocks out to each
            // side.
            float yaw = joueur.getYRot() * 0.017453292f;
            for (int cote = -1; cote <= 1; cote += 2) {
                niveau.addParticle(ParticleTypes.CLOUD, joueur.getX() - Math.cos(yaw) * 1.5 * cote,
                        joueur.getY() + 0.3, joueur.getZ() - Math.sin(yaw) * 1.5 * cote, 0, 0, 0);
            }
        }
    }
}
