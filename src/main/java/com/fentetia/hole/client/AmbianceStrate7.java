/*
 * Gives the strate 7 dimension a reddish fog, longer fog distances, falling ash and rising flames.
 * This happens only while the client is in that dimension, and the fog changes only while the
 * camera is outside fluids. Fog colour and distances blend by EffetsStrate7.poids of the camera
 * height, from strate 6's final values to this class's. AmbianceStrate8 then blends from these
 * constants.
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
 * Ambiance strate 7
 */
@EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT)
public final class AmbianceStrate7 {

    private AmbianceStrate7() {
    }

    static final float BRUME_R = 0.22F;
    static final float BRUME_V = 0.08F;
    static final float BRUME_B = 0.04F;

    static final float LOIN = 220.0F;

    static final float PRES = 16.0F;

    private static boolean enStrate7() {
        Minecraft mc = Minecraft.getInstance();
        return mc.level != null && mc.level.dimension() == Strates.STRATE_7;
    }

    /**
     * Teinte de brume volcanique (7)
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void couleur(ViewportEvent.ComputeFogColor event) {
        if (!enStrate7() || event.getCamera().getFluidInCamera() != FogType.NONE) return;
        float p = EffetsStrate7.poids(event.getCamera().getPosition().y);
        // Weight 0 gives (0.06, 0.05, 0.085), equal to strate 6's BRUME, and weight 1 gives the
        // red-orange BRUME here; for example, red is 0.14 at p = 0.5.
        event.setRed(Mth.lerp(p, 0.06F, BRUME_R));
        event.setGreen(Mth.lerp(p, 0.05F, BRUME_V));
        event.setBlue(Mth.lerp(p, 0.085F, BRUME_B));
    }

    /**
     * Brouillard volcanique (7)
     */
    @SubscribeEvent(priority = EventPriority.LOW, receiveCanceled = true)
    public static void distances(ViewportEvent.RenderFog event) {
        if (!enStrate7() || event.getType() != FogType.NONE) return;
        float p = EffetsStrate7.poids(event.getCamera().getPosition().y);
        // The far plane widens from 176 to 220 with the weight, never past the game's own
        // distance; near goes from 10 to 16 and is held one block below far.
        float loin = Math.min(event.getFarPlaneDistance(), Mth.lerp(p, AmbianceStrate6.LOIN, LOIN));
        event.setFarPlaneDistance(loin);
        event.setNearPlaneDistance(Math.min(Mth.lerp(p, AmbianceStrate6.PRES, PRES), loin - 1.0F));
        // Cancelling applies the distances, and receiveCanceled keeps the handler active even if
        // an earlier one already cancelled.
        event.setCanceled(true);
    }

    /**
     * Cendres et flammèches (7)
     */
    @SubscribeEvent
    public static void tic(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer joueur = mc.player;
        // No particles spawn above y = 285 or while the game is paused; the dimension check also
        // makes mc.level non-null here.
        if (joueur == null || mc.isPaused() || !enStrate7()
                || joueur.getY() > 285.0) return;
        RandomSource aleat = joueur.getRandom();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Four ash tries per tick; (r - 0.3) * 24 spans -7.2 to 16.8, so most ash starts above the
        // player and sinks at 0.03 per tick.
        for (int i = 0; i < 4; i++) {
            double x = joueur.getX() + (aleat.nextDouble() - 0.5) * 40.0;
            double y = joueur.getY() + (aleat.nextDouble() - 0.3) * 24.0;
            double z = joueur.getZ() + (aleat.nextDouble() - 0.5) * 40.0;
            if (!mc.level.getBlockState(pos.set(x, y, z)).isAir()) continue;
            mc.level.addParticle(ParticleTypes.WHITE_ASH, x, y, z, 0.0, -0.03, 0.0);
        }
        // One tick in three, a small flame appears up to 12 blocks sideways, from 2 below to 8
        // above the player, rising at 0.04; it is skipped if that spot is solid.
        if (aleat.nextInt(3) == 0) {
            double x = joueur.getX() + (aleat.nextDouble() - 0.5) * 24.0;
            double y = joueur.getY() - 2.0 + aleat.nextDouble() * 10.0;
            double z = joueur.getZ() + (aleat.nextDouble() - 0.5) * 24.0;
            if (mc.level.getBlockState(pos.set(x, y, z)).isAir())
                mc.level.addParticle(ParticleTypes.SMALL_FLAME, x, y, z, 0.0, 0.04, 0.0);
        }
    }
}
