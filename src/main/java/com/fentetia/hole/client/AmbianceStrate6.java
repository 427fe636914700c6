/*
 * Does for the strate 6 dimension what AmbianceStrate5 does for strate 5: it sets a fog tint and
 * fog distances and spawns particles each tick, and does nothing elsewhere. Both fog handlers
 * blend by the weight EffetsStrate6.poids returns for the camera height. The starting values are
 * strate 5's final ones (its BRUME tint written out, plus its LOIN and PRES), so the look carries
 * on. AmbianceStrate7 in turn blends from this class's constants.
 */
package com.fentetia.hole.client;

import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate6.Strate6;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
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
 * Ambiance strate 6
 */
@EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT)
public final class AmbianceStrate6 {

    private AmbianceStrate6() {
    }

    static final float BRUME_R = 0.06F;
    static final float BRUME_V = 0.05F;
    static final float BRUME_B = 0.085F;

    static final float LOIN = 176.0F;

    static final float PRES = 10.0F;

    private static boolean enStrate6() {
        Minecraft mc = Minecraft.getInstance();
        return mc.level != null && mc.level.dimension() == Strates.STRATE_6;
    }

    /**
     * Teinte de brume générale (6)
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void couleur(ViewportEvent.ComputeFogColor event) {
        // Fog seen from inside a fluid is left as the game set it.
        if (!enStrate6() || event.getCamera().getFluidInCamera() != FogType.NONE) return;
        float p = EffetsStrate6.poids(event.getCamera().getPosition().y);
        // Weight 0 gives (0.07, 0.08, 0.10), equal to strate 5's BRUME, and weight 1 gives this
        // class's BRUME.
        event.setRed(Mth.lerp(p, 0.07F, BRUME_R));
        event.setGreen(Mth.lerp(p, 0.08F, BRUME_V));
        event.setBlue(Mth.lerp(p, 0.10F, BRUME_B));
    }

    /**
     * Distances de brouillard (6)
     */
    @SubscribeEvent(priority = EventPriority.LOW, receiveCanceled = true)
    public static void distances(ViewportEvent.RenderFog event) {
        if (!enStrate6() || event.getType() != FogType.NONE) return;
        float p = EffetsStrate6.poids(event.getCamera().getPosition().y);
        // The far plane goes from 140 at weight 0 to 176 at weight 1, capped by the game's own
        // distance; for example, p = 0.5 gives 158.
        float loin = Math.min(event.getFarPlaneDistance(), Mth.lerp(p, AmbianceStrate5.LOIN, LOIN));
        event.setFarPlaneDistance(loin);
        // The near plane blends from 4 to 10 (7 at p = 0.5) and is kept one block under the far
        // plane.
        event.setNearPlaneDistance(Math.min(Mth.lerp(p, AmbianceStrate5.PRES, PRES), loin - 1.0F));
        // Cancelling is what applies the new distances; receiveCanceled keeps this handler running
        // even if an earlier handler cancelled.
        event.setCanceled(true);
    }

    /**
     * Poussière de cristaux et cendre (6)
     */
    @SubscribeEvent
    public static void tic(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer joueur = mc.player;
        // No particles spawn above y = 290; the dimension check also ensures mc.level is set for
        // the block lookups.
        if (joueur == null || mc.isPaused() || !enStrate6()
                || joueur.getY() > 290.0) return;
        RandomSource aleat = joueur.getRandom();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Three tries per tick, 4 to 30 blocks above the player and up to 24 blocks sideways,
        // dropping tries in solid blocks. nextInt(6) needs Strate6.CRISTAUX to hold at least six
        // entries, and only the first six are ever picked.
        for (int i = 0; i < 3; i++) {
            double x = joueur.getX() + (aleat.nextDouble() - 0.5) * 48.0;
            double y = joueur.getY() + 4.0 + aleat.nextDouble() * 26.0;
            double z = joueur.getZ() + (aleat.nextDouble() - 0.5) * 48.0;
            pos.set(x, y, z);
            if (!mc.level.getBlockState(pos).isAir()) continue;
            // Poussière d'un cristal tiré au hasard, en suspens au-dessus du joueur.
            mc.level.addParticle(
                    new BlockParticleOption(ParticleTypes.FALLING_DUST, Strate6.CRISTAUX[aleat.nextInt(6)].get().defaultBlockState()),
                    x, y, z, 0.0, 0.0, 0.0);
        }
        // On half the ticks, one white ash also appears up to 15 blocks sideways and 8 vertically
        // from the player, sinking at 0.02 per tick.
        if (aleat.nextInt(2) == 0) {
            double x = joueur.getX() + (aleat.nextDouble() - 0.5) * 30.0;
            double y = joueur.getY() + (aleat.nextDouble() - 0.5) * 16.0;
            double z = joueur.getZ() + (aleat.nextDouble() - 0.5) * 30.0;
            // pos.set returns the same mutable position, so the air check reuses it in place.
            if (mc.level.getBlockState(pos.set(x, y, z)).isAir())
                mc.level.addParticle(ParticleTypes.WHITE_ASH, x, y, z, 0.0, -0.02, 0.0);
        }
    }
}
