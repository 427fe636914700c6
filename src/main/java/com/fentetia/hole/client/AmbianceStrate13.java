package com.fentetia.hole.client;

import com.fentetia.hole.oeuf.TempeteDesir;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate13.Strate13;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FogType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;

/** Ambiance de la Strate 13 : brouillard épais (plus encore dans la nuée), éclats de lumière derrière la nuée,
 * tonnerre rejoué sans atténuation, grondements espacés, étincelles et cendres autour du joueur. */
@EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT)
public final class AmbianceStrate13 {
    private AmbianceStrate13() {
    }

    /**
     * Fog colour at full weight. LOIN and PRES are the far and near fog distances in blocks;
     * LOIN_NUEE replaces LOIN while the camera is inside a nuée block.
     */
    static final float BRUME_R = 0.13f;
    static final float BRUME_V = 0.12f;
    static final float BRUME_B = 0.18f;
    public static final float LOIN = 44.0f;
    public static final float PRES = 6.0f;
    public static final float LOIN_NUEE = 18.0f;

    /** Durée (ticks) du passage de lumière derrière la nuée. */
    public static final int DUREE_ECLAT = 10;
    /** En dessous de cette distance au joueur, un tonnerre déclenche l'éclat même quand la tempête est calme. */
    public static final double CALME_PRES = 6.0;

    // Ticks restants de l'éclat de lumière derrière la nuée.
    private static int eclat;

    /** Facteur de l'éclat sur cette image : décroissance sur DUREE_ECLAT ticks, pondérée par la force. */
    static float eclat(float pt) {
        // The ×3 keeps the flash at full strength while more than a third of DUREE_ECLAT remains.
        // eclat=10 gives 1, eclat=3 at pt=0.5 gives 0.25×3 = 0.75, and a spent counter gives 0.
        float t = eclat <= 0 ? 0f : Mth.clamp((eclat - pt) / DUREE_ECLAT, 0f, 1f);
        return force * Mth.clamp(t * 3f, 0f, 1f);
    }

    private static boolean enStrate13() {
        var mc = Minecraft.getInstance();
        return mc.level != null && mc.level.dimension() == Strates.STRATE_13;
    }

    private static boolean dansNuee() {
        var mc = Minecraft.getInstance();
        return mc.level != null && mc.gameRenderer.getMainCamera() != null
                && mc.level.getBlockState(mc.gameRenderer.getMainCamera().getBlockPosition()).is((Block) Strate13.NUEE.get());
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void couleur(ViewportEvent.ComputeFogColor e) {
        // Fog inside fluids is left alone.
        if (!enStrate13() || e.getCamera().getFluidInCamera() != FogType.NONE) return;
        float poids = EffetsStrate13.poids(e.getCamera().getPosition().y);
        float eclat = eclat((float) e.getPartialTick()) * poids; // le sursaut éclaircit le brouillard
        // Each channel first blends from the base colour toward the mist by poids, then toward a
        // pale violet by the flash. The flash is scaled by poids, so it never shows where poids is
        // 0.
        e.setRed(Mth.lerp(eclat, Mth.lerp(poids, 0.1f, BRUME_R), 0.56f));
        e.setGreen(Mth.lerp(eclat, Mth.lerp(poids, 0.3f, BRUME_V), 0.52f));
        e.setBlue(Mth.lerp(eclat, Mth.lerp(poids, 0.27f, BRUME_B), 0.74f));
    }

    /**
     * LOW priority with receiveCanceled makes these distances apply last, even if another handler
     * cancelled. Cancelling is what makes the renderer use the values set here.
     */
    @SubscribeEvent(priority = EventPriority.LOW, receiveCanceled = true)
    public static void distances(ViewportEvent.RenderFog e) {
        if (!enStrate13() || e.getType() != FogType.NONE) return;
        float poids = EffetsStrate13.poids(e.getCamera().getPosition().y);
        float rendu = e.getFarPlaneDistance();
        // Far never exceeds the render distance. At poids 1 it is 44 blocks, or 18 inside a nuée
        // block.
        float loin = Math.min(rendu, Mth.lerp(poids, 192f, dansNuee() ? LOIN_NUEE : LOIN));
        // Near stays at least one block under far.
        float pres = Math.min(Mth.lerp(poids, 12f, dansNuee() ? 2f : PRES), loin - 1f);
        float eclat = eclat((float) e.getPartialTick()) * poids; // sursaut = percée de lumière sous la nuée
        if (eclat > 0f) {
            // During a flash, far moves toward the render distance and near toward 35% of it. The
            // min below puts near back under far.
            loin = Mth.lerp(eclat, loin, rendu);                 // la vue se dégage un instant
            pres = Mth.lerp(eclat, pres, rendu * 0.35f);
        }
        e.setFarPlaneDistance(loin);
        e.setNearPlaneDistance(Math.min(pres, loin - 1f));
        e.setCanceled(true);
    }

    /** Intensité de l'éclat courant. */
    private static float force = 1f;

    static float force() {
        return force;
    }

    // ---- Grondements espacés autour du joueur ----
    public static final int GRONDEMENT_MIN = 300;  // 15 s
    public static final int GRONDEMENT_MAX = 800;  // 40 s
    /**
     * The first rumble comes 160 ticks after loading.
     */
    private static int prochainGrondement = 160;

    private static boolean interne; // ignore notre propre lecture dans la capture de sons

    /** Le tonnerre et l'impact de foudre sont rejoués sans atténuation de distance, avec un volume qui baisse
     * selon la distance au joueur. Un tonnerre déclenche l'éclat hors calme, ou toujours s'il est tout proche. */
    @SubscribeEvent
    public static void son(PlaySoundEvent e) {
        // interne skips the rumbles this class plays itself. Only the thunder and impact sounds
        // are replaced.
        if (interne || !enStrate13() || e.getSound() == null) return;
        SoundInstance s = e.getSound();
        RandomSource r = RandomSource.create();
        double distFoudre = distance(s.getX(), s.getY(), s.getZ());
        if (s.getLocation().equals(SoundEvents.LIGHTNING_BOLT_THUNDER.getLocation())) {
            // Volume is 1.0 up to 9 blocks and 0.6 at 45, with a floor of 0.35 from 67.5 blocks
            // on. A pitch of 0.5–0.65 lowers the thunder.
            float v = (float) Mth.clamp(1.1 - distFoudre / 90.0, 0.35, 1.0);
            e.setSound(sansAttenuation(SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.WEATHER, v, 0.5f + r.nextFloat() * 0.15f, r, s.getX(), s.getY(), s.getZ()));
            // Flash strength is 1.0 up to 22.5 blocks and 0.6 from 58.5 blocks on.
            if (!TempeteDesir.calme(Minecraft.getInstance().player) || distFoudre < CALME_PRES) {
                eclat = DUREE_ECLAT;
                force = (float) Mth.clamp(1.25 - distFoudre / 90.0, 0.6, 1.0);
            }
        } else if (s.getLocation().equals(SoundEvents.LIGHTNING_BOLT_IMPACT.getLocation())) {
            // Impact volume is 0.9 at the strike and 0.4 at 35 blocks, with a floor of 0.15 from
            // 52.5 blocks on.
            float v = (float) Mth.clamp(0.9 - distFoudre / 70.0, 0.15, 0.9);
            e.setSound(sansAttenuation(SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.WEATHER, v, 0.6f + r.nextFloat() * 0.2f, r, s.getX(), s.getY(), s.getZ()));
        }
    }

    static double distance(double x, double y, double z) {
        var mc = Minecraft.getInstance();
        // With no player the distance is 0, so sounds get their loudest volume.
        return mc.player == null ? 0 : Math.sqrt(mc.player.distanceToSqr(x, y, z));
    }

    /** Son joué sans atténuation de distance. */
    static SimpleSoundInstance sansAttenuation(SoundEvent ev, SoundSource src, float vol, float pitch, RandomSource r, double x, double y, double z) {
        // Attenuation NONE keeps the volume chosen here at any distance. The sound does not loop
        // and has no delay.
        return new SimpleSoundInstance(ev.getLocation(), src, vol, pitch, r, false, 0,
                SoundInstance.Attenuation.NONE, x, y, z, false);
    }

    @SubscribeEvent
    public static void tic(ClientTickEvent.Post e) {
        var mc = Minecraft.getInstance();
        var joueur = mc.player;
        // This counts down before the checks below, so a flash always runs out, even when paused
        // or after leaving the strate.
        if (eclat > 0) eclat--;
        // There is no ambiance above y 290.
        if (joueur == null || mc.isPaused() || !enStrate13() || joueur.getY() > 290) return;
        RandomSource r = joueur.getRandom();

        // Grondement espacé : un tonnerre sourd et grave, joué à 40 blocs du joueur et 30 au-dessus.
        if (--prochainGrondement <= 0) {
            // The next rumble comes in 300 to 799 ticks.
            prochainGrondement = GRONDEMENT_MIN + r.nextInt(GRONDEMENT_MAX - GRONDEMENT_MIN);
            double angle = r.nextDouble() * Math.PI * 2;
            // interne is set around play so son ignores this sound. finally clears it even if play
            // throws.
            interne = true;
            try {
                mc.getSoundManager().play(sansAttenuation(SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.AMBIENT,
                        0.35f + r.nextFloat() * 0.25f, 0.4f + r.nextFloat() * 0.12f, r,
                        joueur.getX() + Math.cos(angle) * 40, joueur.getY() + 30, joueur.getZ() + Math.sin(angle) * 40));
            } finally {
                interne = false;
            }
            // Et quelquefois, hors calme, un éclat derrière la nuée.
            if (r.nextBoolean() && eclat <= 0 && !TempeteDesir.calme(joueur)) {
                eclat = DUREE_ECLAT;
                force = 0.45f + r.nextFloat() * 0.25f;
            }
        }

        // Autour du joueur : étincelles au-dessus des blocs de fer, cendres dans l'air.
        var pos = new BlockPos.MutableBlockPos();
        if (r.nextInt(4) == 0) {
            // Sparks come one tick in four, within a 20×20 area from 3 blocks below to 7 above the
            // player. They appear only in air above a FER block, just over its top.
            double x = joueur.getX() + (r.nextDouble() - 0.5) * 20, y = joueur.getY() + (r.nextDouble() - 0.3) * 10, z = joueur.getZ() + (r.nextDouble() - 0.5) * 20;
            pos.set(x, y, z);
            if (mc.level.getBlockState(pos).isAir() && mc.level.getBlockState(pos.below()).is(Strate13.FER.get()))
                mc.level.addParticle(ParticleTypes.ELECTRIC_SPARK, x, Math.floor(y) + 0.1, z, 0, 0.05, 0);
        }
        if (r.nextInt(2) == 0) {
            // Ash comes one tick in two, in a 30×16×30 box centred on the player. It spawns only
            // in air and drifts down.
            double x = joueur.getX() + (r.nextDouble() - 0.5) * 30, y = joueur.getY() + (r.nextDouble() - 0.5) * 16, z = joueur.getZ() + (r.nextDouble() - 0.5) * 30;
            pos.set(x, y, z);
            if (mc.level.getBlockState(pos).isAir())
                mc.level.addParticle(ParticleTypes.ASH, x, y, z, 0, -0.01, 0);
        }
    }
}
