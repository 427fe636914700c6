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
 * L'atmosphère de la Strate 12 : une brume bleu-vert qui se resserre en descendant, et plus
 * encore près du sol ; des grains lumineux et des gouttes d'eau qui tombent.
 */
@EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT)
public final class AmbianceStrate12 {

    /**
     * Holds only static event handlers.
     */
    private AmbianceStrate12() {}

    /* ==================== Les réglages ==================== */

    /** Teinte de la brume en profondeur. */
    static final float BRUME_R = 0.100f, BRUME_V = 0.300f, BRUME_B = 0.270f;

    /** Distances de la brume en profondeur (300..40 en haut). */
    public static final float LOIN = 192f, PRES = 12f;

    /** Distances de la brume au plus près du sol. */
    public static final float LOIN_SOL = 40f, PRES_SOL = 2f;
    /**
     * SOL_HAUT must differ from SOL_BAS, as it is the divisor in sol, and stay above it for the
     * weight to grow going down.
     */
    public static final double SOL_HAUT = 70.0, SOL_BAS = 5.0;

    /** 0 au-dessus de {@link #SOL_HAUT}, 1 en descendant jusqu'à {@link #SOL_BAS}. */
    public static float sol(double y) {
        // Smoothstep over y 70..5: at y = 37.5 the weight is 0.5, and at y = 50 about 0.23.
        double t = Mth.clamp((SOL_HAUT - y) / (SOL_HAUT - SOL_BAS), 0.0, 1.0);
        return (float) (t * t * (3 - 2 * t));
    }

    private static boolean enStrate12() {
        Minecraft mc = Minecraft.getInstance();
        return mc.level != null && mc.level.dimension() == Strates.STRATE_12;
    }

    /**
     * The starting colour 0.280/0.160/0.050 equals the Strate 11 BRUME values; the 300/40 start
     * below equals its LOIN/PRES.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void couleur(ViewportEvent.ComputeFogColor evenement) {
        if (!enStrate12() || evenement.getCamera().getFluidInCamera() != FogType.NONE) return;
        float t = EffetsStrate12.poids(evenement.getCamera().getPosition().y);
        evenement.setRed(Mth.lerp(t, 0.280f, BRUME_R));
        evenement.setGreen(Mth.lerp(t, 0.160f, BRUME_V));
        evenement.setBlue(Mth.lerp(t, 0.050f, BRUME_B));
    }

    /** Près du sol, les distances glissent vers {@link #LOIN_SOL} et {@link #PRES_SOL}. */
    @SubscribeEvent(priority = EventPriority.LOW, receiveCanceled = true)
    public static void distances(ViewportEvent.RenderFog evenement) {
        if (!enStrate12() || evenement.getType() != FogType.NONE) return;
        float t = EffetsStrate12.poids(evenement.getCamera().getPosition().y);
        float bas = sol(evenement.getCamera().getPosition().y);
        // The depth blend comes first, then the ground blend pulls toward LOIN_SOL. With depth
        // weight 1 and ground weight 0.5 the far plane is 116, before the cap.
        float loin = Math.min(evenement.getFarPlaneDistance(), Mth.lerp(bas, Mth.lerp(t, 300f, LOIN), LOIN_SOL));
        evenement.setFarPlaneDistance(loin);
        // With the same weights near is 7. It stays at least 1 below far.
        evenement.setNearPlaneDistance(Math.min(Mth.lerp(bas, Mth.lerp(t, 40f, PRES), PRES_SOL), loin - 1f));
        evenement.setCanceled(true);
    }

    /** Grains lumineux qui montent lentement et, de temps en temps, une goutte d'eau qui tombe. */
    @SubscribeEvent
    public static void tic(ClientTickEvent.Post evenement) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // The level is non-null past this check, since enStrate12 requires it.
        if (player == null || mc.isPaused() || !enStrate12()) return;
        if (player.getY() > 285) return;
        RandomSource random = player.getRandom();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Grains lumineux, en lente dérive montante.
        for (int i = 0; i < 3; i++) {
            double x = player.getX() + (random.nextDouble() - 0.5) * 28;
            // A symmetric spread, 8 blocks below to 8 above, with a small upward speed.
            double y = player.getY() + (random.nextDouble() - 0.5) * 16;
            double z = player.getZ() + (random.nextDouble() - 0.5) * 28;
            if (mc.level.getBlockState(pos.set(x, y, z)).isAir()) {
                mc.level.addParticle(ParticleTypes.GLOW, x, y, z, 0, 0.02, 0);
            }
        }
        // Une goutte d'eau tombe au-dessus du joueur de temps en temps.
        if (random.nextInt(3) == 0) {
            double x = player.getX() + (random.nextDouble() - 0.5) * 24;
            double y = player.getY() + 8 + random.nextDouble() * 12;
            double z = player.getZ() + (random.nextDouble() - 0.5) * 24;
            if (mc.level.getBlockState(pos.set(x, y, z)).isAir()) {
                mc.level.addParticle(ParticleTypes.FALLING_WATER, x, y, z, 0, 0, 0);
            }
        }
    }
}
