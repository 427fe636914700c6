/*
 * Gives the strate 8 dimension a blue fog, a closer fog horizon, snowflakes and a periodic breath
 * puff, only while the client is there. Fog colour and distances blend by EffetsStrate8.poids of
 * the camera height. The blend starts directly from AmbianceStrate7's constants, and
 * AmbianceStrate9 does the same with this class's values.
 */
package com.fentetia.hole.client;

import com.fentetia.hole.strate.Strates;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Ambiance strate 8
 */
@EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT)
public final class AmbianceStrate8 {

    private AmbianceStrate8() {
    }

    static final float BRUME_R = 0.10F;
    static final float BRUME_V = 0.16F;
    static final float BRUME_B = 0.26F;

    static final float LOIN = 120.0F;

    static final float PRES = 6.0F;

    private static boolean enStrate8() {
        Minecraft mc = Minecraft.getInstance();
        return mc.level != null && mc.level.dimension() == Strates.STRATE_8;
    }

    /**
     * Teinte de brume arctique (8)
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void couleur(ViewportEvent.ComputeFogColor event) {
        if (!enStrate8() || event.getCamera().getFluidInCamera() != FogType.NONE) return;
        float p = EffetsStrate8.poids(event.getCamera().getPosition().y);
        // Weight 0 reproduces strate 7's red tint and weight 1 gives this class's blue one; for
        // example, p = 0.5 gives (0.16, 0.12, 0.15).
        event.setRed(Mth.lerp(p, AmbianceStrate7.BRUME_R, BRUME_R));
        event.setGreen(Mth.lerp(p, AmbianceStrate7.BRUME_V, BRUME_V));
        event.setBlue(Mth.lerp(p, AmbianceStrate7.BRUME_B, BRUME_B));
    }

    /**
     * Brouillard polaire (8)
     */
    @SubscribeEvent(priority = EventPriority.LOW, receiveCanceled = true)
    public static void distances(ViewportEvent.RenderFog event) {
        if (!enStrate8() || event.getType() != FogType.NONE) return;
        float p = EffetsStrate8.poids(event.getCamera().getPosition().y);
        // Here the far plane shrinks with the weight, from 220 to 120; p = 0.5 gives 170, unless
        // the game's own far distance is lower.
        float loin = Math.min(event.getFarPlaneDistance(), Mth.lerp(p, AmbianceStrate7.LOIN, LOIN));
        event.setFarPlaneDistance(loin);
        // The near plane goes from 16 to 6, which is 11 at p = 0.5, and always stays one block
        // short of the far plane.
        event.setNearPlaneDistance(Math.min(Mth.lerp(p, AmbianceStrate7.PRES, PRES), loin - 1.0F));
        // Cancelling the event is what applies these distances.
        event.setCanceled(true);
    }

    /**
     * Flocons et buée (8)
     */
    @SubscribeEvent
    public static void tic(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer joueur = mc.player;
        if (joueur == null || mc.isPaused() || !enStrate8()
                || joueur.getY() > 285.0) return;
        RandomSource aleat = joueur.getRandom();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Three snowflake tries per tick, up to 16 blocks sideways and from 5.4 below to 12.6
        // above the player, drifting slightly and falling at 0.01; solid spots are skipped.
        for (int i = 0; i < 3; i++) {
            double x = joueur.getX() + (aleat.nextDouble() - 0.5) * 32.0;
            double y = joueur.getY() + (aleat.nextDouble() - 0.3) * 18.0;
            double z = joueur.getZ() + (aleat.nextDouble() - 0.5) * 32.0;
            if (!mc.level.getBlockState(pos.set(x, y, z)).isAir()) continue;
            mc.level.addParticle(ParticleTypes.SNOWFLAKE, x, y, z,
                    (aleat.nextDouble() - 0.5) * 0.01, -0.01, (aleat.nextDouble() - 0.5) * 0.01);
        }
        // Buée de respiration devant le visage toutes les 50 ticks, hors de l'eau.
        if (joueur.tickCount % 50 == 0 && !joueur.isUnderWater()) {
            // Only the horizontal look components are used. The puffs sit half a block ahead at
            // that scale, 0.15 below the eyes, and drift forward at 0.03 times the same
            // components, so looking straight up or down keeps them almost at the face.
            Vec3 regard = joueur.getLookAngle();
            // Four puffs start at the same point, each with its own small random sideways jitter.
            for (int i = 0; i < 4; i++)
                mc.level.addParticle(ParticleTypes.POOF, joueur.getX() + regard.x * 0.5, joueur.getEyeY() - 0.15,
                        joueur.getZ() + regard.z * 0.5, regard.x * 0.03 + (aleat.nextDouble() - 0.5) * 0.01,
                        0.005, regard.z * 0.03 + (aleat.nextDouble() - 0.5) * 0.01);
        }
    }
}
