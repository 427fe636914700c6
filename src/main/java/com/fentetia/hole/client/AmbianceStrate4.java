/*
 * Drives Strate 4's client ambiance. Within the cavern weight from EffetsStrate4.poidsCaverne the
 * fog turns a damp blue-green and shortens, and client ticks spawn glow, spore and drip particles
 * around the player. The Vertige effect raises a shared intensity, kept with its previous-tick
 * value. tic uses it to nudge yaw and pitch, and angles uses it, interpolated by partial tick, to
 * roll the camera.
 */
package com.fentetia.hole.client;

import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate4.Strate4;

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

/** Ambiance de la Strate 4 : caverne fluorescente, brume humide et dérive de la vue sous l'effet Vertige. */
@EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT)
public final class AmbianceStrate4 {
    private AmbianceStrate4() {
    }

    static final float BRUME_R = 0.09f;
    static final float BRUME_V = 0.15f;
    static final float BRUME_B = 0.19f;
    static final float LOIN = 220f;
    static final float PRES = 12f;
    /**
     * Vertige ramp in [0, 1]; intensiteAvant holds its value from the tick before so frames can
     * interpolate between ticks.
     */
    private static float intensite;
    private static float intensiteAvant;

    private static boolean enStrate4() {
        var mc = Minecraft.getInstance();
        return mc.level != null && mc.level.dimension() == Strates.STRATE_4;
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void couleur(ViewportEvent.ComputeFogColor e) {
        if (!enStrate4() || e.getCamera().getFluidInCamera() != FogType.NONE) return;
        float w = EffetsStrate4.poidsCaverne(e.getCamera().getPosition().y);
        e.setRed(Mth.lerp(w, e.getRed(), BRUME_R));
        e.setGreen(Mth.lerp(w, e.getGreen(), BRUME_V));
        e.setBlue(Mth.lerp(w, e.getBlue(), BRUME_B));
    }

    @SubscribeEvent(priority = EventPriority.LOW, receiveCanceled = true)
    public static void distances(ViewportEvent.RenderFog e) {
        if (!enStrate4() || e.getType() != FogType.NONE) return;
        float w = EffetsStrate4.poidsCaverne(e.getCamera().getPosition().y);
        if (w <= 0f) return;
        // Far is only ever lowered: at full weight it becomes the smaller of 220 and vanilla's far
        // plane.
        float loin = Mth.lerp(w, e.getFarPlaneDistance(), Math.min(LOIN, e.getFarPlaneDistance()));
        float pres = Mth.lerp(w, e.getNearPlaneDistance(), PRES);
        e.setFarPlaneDistance(loin);
        e.setNearPlaneDistance(Math.min(pres, loin - 1f));
        e.setCanceled(true);
    }

    private static float intensite(float pt) {
        return Mth.lerp(pt, intensiteAvant, intensite);
    }

    @SubscribeEvent
    public static void tic(ClientTickEvent.Post e) {
        var mc = Minecraft.getInstance();
        var joueur = mc.player;
        // Saved before updating so intensite(pt) blends from the previous tick. The ramp rises
        // 0.02 per tick while Vertige is active (50 ticks from 0 to 1) and falls 0.03 per tick
        // otherwise (about 34 ticks back to 0).
        intensiteAvant = intensite;
        boolean malade = joueur != null && joueur.hasEffect(Strate4.VERTIGE);
        intensite = Mth.clamp(intensite + (malade ? 0.02f : -0.03f), 0f, 1f);

        if (joueur == null || mc.isPaused()) return;
        if (intensite > 0f) {
            float temps = joueur.tickCount;
            // Two sines of different periods give a slow, irregular yaw drift of at most 1.7
            // degrees per tick at full intensity. This drift is not limited to Strate 4; only the
            // particles are.
            float derive = 1.1f * Mth.sin(temps * 0.013f) + 0.6f * Mth.sin(temps * 0.047f + 1.3f);
            joueur.setYRot(joueur.getYRot() + derive * intensite);
            // Pitch is clamped to -90..90 so the drift cannot push the view past straight up or
            // down.
            joueur.setXRot(Mth.clamp(joueur.getXRot() + 0.35f * Mth.sin(temps * 0.031f) * intensite, -90f, 90f));
        }
        if (enStrate4() && joueur.getY() < 262.0) particules(mc, joueur);
    }

    @SubscribeEvent
    public static void angles(ViewportEvent.ComputeCameraAngles e) {
        float mix = intensite((float) e.getPartialTick());
        if (mix <= 0f) return;
        var mc = Minecraft.getInstance();
        float temps = (mc.player == null ? 0 : mc.player.tickCount) + (float) e.getPartialTick();
        // Roll adds up to 10 degrees at full intensity. Using tickCount plus partial tick keeps it
        // smooth between ticks.
        e.setRoll(e.getRoll() + mix * (7f * Mth.sin(temps * 0.021f) + 3f * Mth.sin(temps * 0.067f)));
    }

    private static void particules(Minecraft mc, LocalPlayer joueur) {
        RandomSource r = joueur.getRandom();
        var pos = new BlockPos.MutableBlockPos();
        // Three tries per tick in a 32 × 20 × 32 box biased upward, from 8 below to 12 above the
        // player. Positions inside blocks are skipped, and one in three hits becomes a drifting
        // glow, the rest spore dust.
        for (int i = 0; i < 3; i++) {
            double x = joueur.getX() + (r.nextDouble() - 0.5) * 32;
            double y = joueur.getY() + (r.nextDouble() - 0.4) * 20;
            double z = joueur.getZ() + (r.nextDouble() - 0.5) * 32;
            pos.set(x, y, z);
            if (!mc.level.getBlockState(pos).isAir()) continue;
            if (r.nextInt(3) == 0)
                mc.level.addParticle(ParticleTypes.GLOW, x, y, z, (r.nextDouble() - 0.5) * 0.02,
                        0.01, (r.nextDouble() - 0.5) * 0.02);
            else
                mc.level.addParticle(ParticleTypes.SPORE_BLOSSOM_AIR, x, y, z, 0, 0, 0);
        }
        // On one tick in four, a random column within 12 blocks is scanned upward for up to 39
        // blocks. The first solid block found gets a water drip just under its bottom face, and if
        // none is found nothing spawns.
        if (r.nextInt(4) == 0) {
            int x = Mth.floor(joueur.getX()) + r.nextInt(25) - 12;
            int z = Mth.floor(joueur.getZ()) + r.nextInt(25) - 12;
            for (int y = Mth.floor(joueur.getY()) + 1; y < Mth.floor(joueur.getY()) + 40; y++) {
                pos.set(x, y, z);
                if (!mc.level.getBlockState(pos).isAir()) {
                    mc.level.addParticle(ParticleTypes.DRIPPING_DRIPSTONE_WATER,
                            x + r.nextDouble(), y - 0.05, z + r.nextDouble(), 0, 0, 0);
                    break;
                }
            }
        }
    }
}
