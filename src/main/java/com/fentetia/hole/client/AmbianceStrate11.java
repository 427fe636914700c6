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
 * L'atmosphère de la Strate 11 : la brume de la Strate 10 s'éclaircit et s'éloigne en
 * descendant ; des reflets de cire et des gouttes de miel tombent.
 */
@EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT)
public final class AmbianceStrate11 {

    /**
     * Holds only static event handlers.
     */
    private AmbianceStrate11() {}

    /* ==================== Les réglages ==================== */

    /** Teinte de la brume en profondeur. */
    static final float BRUME_R = 0.280f, BRUME_V = 0.160f, BRUME_B = 0.050f;
    /** Distances de la brume en profondeur (72..4 en haut). */
    public static final float LOIN = 300f, PRES = 40f;

    private static boolean enStrate11() {
        Minecraft mc = Minecraft.getInstance();
        return mc.level != null && mc.level.dimension() == Strates.STRATE_11;
    }

    /**
     * The starting colour 0.200/0.175/0.150 equals the Strate 10 BRUME values, so the fog
     * continues from the deepest Strate 10 tint.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void couleur(ViewportEvent.ComputeFogColor evenement) {
        if (!enStrate11() || evenement.getCamera().getFluidInCamera() != FogType.NONE) return;
        float t = EffetsStrate11.poids(evenement.getCamera().getPosition().y);
        evenement.setRed(Mth.lerp(t, 0.200f, BRUME_R));
        evenement.setGreen(Mth.lerp(t, 0.175f, BRUME_V));
        evenement.setBlue(Mth.lerp(t, 0.150f, BRUME_B));
    }

    /**
     * The starting 72/4 equal the Strate 10 LOIN/PRES, so the fog opens out going down.
     */
    @SubscribeEvent(priority = EventPriority.LOW, receiveCanceled = true)
    public static void distances(ViewportEvent.RenderFog evenement) {
        if (!enStrate11() || evenement.getType() != FogType.NONE) return;
        float t = EffetsStrate11.poids(evenement.getCamera().getPosition().y);
        // The far plane moves outward toward 300 but stays capped by the incoming distance: at
        // weight 0.5 the target is 186.
        float loin = Math.min(evenement.getFarPlaneDistance(), Mth.lerp(t, 72f, LOIN));
        evenement.setFarPlaneDistance(loin);
        // Near is kept at least 1 below far: at weight 0.5 it is 22.
        evenement.setNearPlaneDistance(Math.min(Mth.lerp(t, 4f, PRES), loin - 1f));
        // Cancelled at every depth, so the 72/4 start also applies near the top.
        evenement.setCanceled(true);
    }

    /** Reflets scintillants (WAX_ON) et, de temps en temps, une goutte de miel qui tombe. */
    @SubscribeEvent
    public static void tic(ClientTickEvent.Post evenement) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // The level is non-null past this check, since enStrate11 requires it.
        if (player == null || mc.isPaused() || !enStrate11()) return;
        // No particles above y = 280.
        if (player.getY() > 280) return;
        RandomSource random = player.getRandom();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Reflets scintillants, en lente dérive descendante.
        for (int i = 0; i < 3; i++) {
            double x = player.getX() + (random.nextDouble() - 0.5) * 28;
            // The vertical spread is skewed upward: from 4.8 below to 11.2 above the player.
            double y = player.getY() + (random.nextDouble() - 0.3) * 16;
            double z = player.getZ() + (random.nextDouble() - 0.5) * 28;
            if (mc.level.getBlockState(pos.set(x, y, z)).isAir()) {
                mc.level.addParticle(ParticleTypes.WAX_ON, x, y, z, 0, -0.01, 0);
            }
        }
        // Une goutte de miel tombe au-dessus du joueur de temps en temps.
        if (random.nextInt(3) == 0) {
            double x = player.getX() + (random.nextDouble() - 0.5) * 24;
            double y = player.getY() + 8 + random.nextDouble() * 12;
            double z = player.getZ() + (random.nextDouble() - 0.5) * 24;
            if (mc.level.getBlockState(pos.set(x, y, z)).isAir()) {
                mc.level.addParticle(ParticleTypes.FALLING_HONEY, x, y, z, 0, 0, 0);
            }
        }
    }
}
