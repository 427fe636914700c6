/*
 * Tints and tightens the fog of the Strate 10 dimension with the camera's height, and on each
 * client tick scatters ash and falling bone dust around the player. Both fog handlers take their
 * blend weight t from EffetsStrate10.poids at the camera's y, so colour and distances shift
 * together. The tick handler spawns particles only below y = 300 and only into air blocks.
 */
package com.fentetia.hole.client;

import com.fentetia.hole.strate.Strates;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FogType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * L'atmosphère de la Strate 10 : une brume d'os qui se resserre en descendant, de la cendre
 * blanche et de la poussière d'os qui tombe.
 */
@EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT)
public final class AmbianceStrate10 {

    private AmbianceStrate10() {}

    /* ==================== Les réglages ==================== */

    /** Teinte de la brume en profondeur. */
    static final float BRUME_R = 0.200f, BRUME_V = 0.175f, BRUME_B = 0.150f;
    /** Distances de la brume en profondeur (200..30 en haut). */
    static final float LOIN = 72f, PRES = 4f;

    /**
     * With no level loaded this returns false, which also guards the mc.level uses in tic.
     */
    private static boolean enStrate10() {
        Minecraft mc = Minecraft.getInstance();
        return mc.level != null && mc.level.dimension() == Strates.STRATE_10;
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void couleur(ViewportEvent.ComputeFogColor evenement) {
        // Only open air is recoloured; with water, lava or another fluid in the camera the
        // incoming colour is kept.
        if (!enStrate10() || evenement.getCamera().getFluidInCamera() != FogType.NONE) return;
        float t = EffetsStrate10.poids(evenement.getCamera().getPosition().y);
        // The incoming colour is replaced outright: 0.85, 0.72, 0.45 at t = 0, the BRUME values at
        // t = 1.
        evenement.setRed(Mth.lerp(t, 0.85f, BRUME_R));
        evenement.setGreen(Mth.lerp(t, 0.72f, BRUME_V));
        evenement.setBlue(Mth.lerp(t, 0.45f, BRUME_B));
    }

    @SubscribeEvent(priority = EventPriority.LOW, receiveCanceled = true)
    public static void distances(ViewportEvent.RenderFog evenement) {
        if (!enStrate10() || evenement.getType() != FogType.NONE) return;
        float t = EffetsStrate10.poids(evenement.getCamera().getPosition().y);
        // Example at t = 0.5: 200 toward 72 gives 136, unless the renderer's far plane is already
        // nearer, in which case that smaller value wins.
        float loin = Math.min(evenement.getFarPlaneDistance(), Mth.lerp(t, 200f, LOIN));
        evenement.setFarPlaneDistance(loin);
        // Near goes from 30 toward 4, 17 at t = 0.5, and is held at least one block short of far.
        evenement.setNearPlaneDistance(Math.min(Mth.lerp(t, 30f, PRES), loin - 1f));
        // Cancelling makes the changed planes apply; LOW priority with receiveCanceled runs this
        // after higher-priority handlers, even cancelled ones.
        evenement.setCanceled(true);
    }

    /** Cendre blanche autour du joueur et, de temps en temps, de la poussière d'os qui tombe. */
    @SubscribeEvent
    public static void tic(ClientTickEvent.Post evenement) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.isPaused() || !enStrate10()) return;
        if (player.getY() > 300) return; // sous y = 300 seulement
        RandomSource random = player.getRandom();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Four tries per tick, within 12 blocks horizontally and from 5.6 below to 8.4 above; a
        // try that lands in a non-air block is dropped, not retried.
        for (int i = 0; i < 4; i++) {
            double x = player.getX() + (random.nextDouble() - 0.5) * 24;
            double y = player.getY() + (random.nextDouble() - 0.4) * 14;
            double z = player.getZ() + (random.nextDouble() - 0.5) * 24;
            if (mc.level.getBlockState(pos.set(x, y, z)).isAir()) {
                mc.level.addParticle(ParticleTypes.WHITE_ASH, x, y, z, 0, 0, 0);
            }
        }
        // One chance in six per tick, spawned 6 to 16 blocks above and within 10 horizontally.
        if (random.nextInt(6) == 0) {
            double x = player.getX() + (random.nextDouble() - 0.5) * 20;
            double y = player.getY() + 6 + random.nextDouble() * 10;
            double z = player.getZ() + (random.nextDouble() - 0.5) * 20;
            if (mc.level.getBlockState(pos.set(x, y, z)).isAir()) {
                mc.level.addParticle(
                        new BlockParticleOption(ParticleTypes.FALLING_DUST, Blocks.BONE_BLOCK.defaultBlockState()),
                        x, y, z, 0, 0, 0);
            }
        }
    }
}
