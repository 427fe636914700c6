/*
 * Gives the strate 9 dimension a pale golden fog, a fog horizon that opens up and a light drift of
 * white ash, only while the client is in that dimension. Fog colour and distances blend by
 * EffetsStrate9.poids of the camera height, from AmbianceStrate8's constants to this class's.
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
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Ambiance strate 9
 */
@EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT)
public final class AmbianceStrate9 {

    private AmbianceStrate9() {
    }

    static final float BRUME_R = 0.85F;
    static final float BRUME_V = 0.72F;
    static final float BRUME_B = 0.45F;

    static final float LOIN = 200.0F;

    static final float PRES = 30.0F;

    private static boolean enStrate9() {
        Minecraft mc = Minecraft.getInstance();
        return mc.level != null && mc.level.dimension() == Strates.STRATE_9;
    }

    /**
     * Teinte de brume céleste (9)
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void couleur(ViewportEvent.ComputeFogColor event) {
        if (!enStrate9() || event.getCamera().getFluidInCamera() != FogType.NONE) return;
        float p = EffetsStrate9.poids(event.getCamera().getPosition().y);
        // Weight 0 gives strate 8's blue tint and weight 1 gives the warm BRUME here; p = 0.5
        // gives about (0.48, 0.44, 0.36).
        event.setRed(Mth.lerp(p, AmbianceStrate8.BRUME_R, BRUME_R));
        event.setGreen(Mth.lerp(p, AmbianceStrate8.BRUME_V, BRUME_V));
        event.setBlue(Mth.lerp(p, AmbianceStrate8.BRUME_B, BRUME_B));
    }

    /**
     * Distances de brouillard (9)
     */
    @SubscribeEvent(priority = EventPriority.LOW, receiveCanceled = true)
    public static void distances(ViewportEvent.RenderFog event) {
        if (!enStrate9() || event.getType() != FogType.NONE) return;
        float p = EffetsStrate9.poids(event.getCamera().getPosition().y);
        // The far plane grows from 120 to 200 with the weight and the near plane from 6 to 30, so
        // p = 1 gives 200 and 30. If the game's far distance is only 25, the near plane drops to
        // 24.
        float loin = Math.min(event.getFarPlaneDistance(), Mth.lerp(p, AmbianceStrate8.LOIN, LOIN));
        event.setFarPlaneDistance(loin);
        event.setNearPlaneDistance(Math.min(Mth.lerp(p, AmbianceStrate8.PRES, PRES), loin - 1.0F));
        // Cancelling the event applies these distances.
        event.setCanceled(true);
    }

    /**
     * Cendre blanche (9)
     */
    @SubscribeEvent
    public static void tic(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer joueur = mc.player;
        // No ash spawns above y = 285, while the game is paused or with no player; the dimension
        // check also means mc.level is set.
        if (joueur == null || mc.isPaused() || !enStrate9()
                || joueur.getY() > 285.0) return;
        RandomSource aleat = joueur.getRandom();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Two tries per tick, up to 15 blocks sideways and from 4.8 below to 11.2 above the
        // player; ash spawns motionless and only in air.
        for (int i = 0; i < 2; i++) {
            double x = joueur.getX() + (aleat.nextDouble() - 0.5) * 30.0;
            double y = joueur.getY() + (aleat.nextDouble() - 0.3) * 16.0;
            double z = joueur.getZ() + (aleat.nextDouble() - 0.5) * 30.0;
            if (mc.level.getBlockState(pos.set(x, y, z)).isAir())
                mc.level.addParticle(ParticleTypes.WHITE_ASH, x, y, z, 0.0, 0.0, 0.0);
        }
    }
}
