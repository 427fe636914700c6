package com.fentetia.hole.client;

import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate9.Quai9;
import com.fentetia.hole.strate9.Strate9;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Le brouillard d'un nuage proche de l'oeil : on cherche, dans un voisinage de 7³ blocs autour de la
 * caméra, le bloc de nuage (ou de voile du quai, ou de brume de la Strate 9) le plus proche, et on en
 * tire une intensité qui rapproche le mur de brouillard et teinte sa couleur.
 */
@EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT)
public final class BrouillardNuage {

    /**
     * Damps the near plane and the fog colour, but not the far plane. At full intensity the colour
     * is mixed 85% towards the cloud tint.
     */
    private static final float DOUCEUR = 0.85f;

    /** Intensité courante du brouillard, lissée d'un tic à l'autre. */
    private static float intensite;
    /**
     * A game time never equals this, so the first call always computes.
     */
    private static long dernierCalcul = Long.MIN_VALUE;

    /** Part de l'intensité qu'apporte la brume de la Strate 9, plus légère que celle d'un nuage. */
    static final float BRUME_S9 = 0.70f * 0.5f;

    private BrouillardNuage() {}

    /**
     * Computed at most once per game tick, and skipped during a passage between strates. When
     * skipped, the last value is returned unchanged. With no level it returns 0 but leaves the
     * stored value as it is.
     */
    private static float intensite(Camera camera) {
        ClientLevel niveau = Minecraft.getInstance().level;
        if (niveau == null) return 0f;
        long maintenant = niveau.getGameTime();
        // Recalcul au tic, pas à chaque trame : un voisinage de 7³ compté d'un coup.
        if (maintenant != dernierCalcul && !PassageClient.enCours()) {
            dernierCalcul = maintenant;
            Vec3 oeil = camera.getPosition();
            BlockPos pos = camera.getBlockPosition();
            BlockPos.MutableBlockPos cellule = new BlockPos.MutableBlockPos();
            // MAX_VALUE means no matching block was found; for brume as well.
            double min = Double.MAX_VALUE;
            double minBrume = Double.MAX_VALUE;
            // La brume n'est prise en compte que dans la Strate 9.
            boolean s9 = niveau.dimension() == Strates.STRATE_9;
            // Le voile ne compte comme nuage que là où le quai l'indique.
            boolean voile = Quai9.nuageDuQuai(niveau, oeil.y);
            // A 7-block cube centred on the camera's block. Anything outside it can't reach the
            // 2.5-block range, since a cell at ±3 is at least 2 blocks from the eye.
            for (int dx = -3; dx <= 3; dx++) {
                for (int dy = -3; dy <= 3; dy++) {
                    for (int dz = -3; dz <= 3; dz++) {
                        cellule.set(pos.getX() + dx, pos.getY() + dy, pos.getZ() + dz);
                        BlockState etat = niveau.getBlockState(cellule);
                        // In the Strate 9 a brume block is only counted as brume, never as cloud.
                        boolean brumeS9 = s9 && etat.is(Strate9.BRUME.get());
                        if (brumeS9) {
                            // Distance de l'oeil à la boîte du bloc, au carré.
                            double ex = Math.max(0, Math.max(cellule.getX() - oeil.x, oeil.x - cellule.getX() - 1));
                            double ey = Math.max(0, Math.max(cellule.getY() - oeil.y, oeil.y - cellule.getY() - 1));
                            double ez = Math.max(0, Math.max(cellule.getZ() - oeil.z, oeil.z - cellule.getZ() - 1));
                            minBrume = Math.min(minBrume, ex * ex + ey * ey + ez * ez);
                        } else if (etat.is(FentetiaHole.NUAGE.get())
                                || (voile && etat.is(Strate9.VOILE.get()))) {
                            // Distance à l'oeil (pas au centre du bloc) : nulle quand on est dedans.
                            double ex = Math.max(0, Math.max(cellule.getX() - oeil.x, oeil.x - cellule.getX() - 1));
                            double ey = Math.max(0, Math.max(cellule.getY() - oeil.y, oeil.y - cellule.getY() - 1));
                            double ez = Math.max(0, Math.max(cellule.getZ() - oeil.z, oeil.z - cellule.getZ() - 1));
                            min = Math.min(min, ex * ex + ey * ey + ez * ez);
                        }
                    }
                }
            }
            // La portée du brouillard, en blocs : 2.5 à ciel ouvert, 1 en caverne.
            double portee = Mth.lerp(caverne(oeil.y), 2.5, 1);
            // For example, a nearest cloud 1 block away gives 1 - 1/2.5 = 0.6 in the open and 0 in
            // a cavern. No cloud gives 0.
            float cible = min == Double.MAX_VALUE ? 0 : (float) Math.max(0, 1 - Math.sqrt(min) / portee);
            if (minBrume != Double.MAX_VALUE) {
                // La brume atténuée : on garde la plus forte des deux contributions.
                double dr = Math.sqrt(minBrume);
                // BRUME_S9 is 0.35, so brume alone never pushes the intensity past 0.35.
                cible = Math.max(cible, BRUME_S9 * (float) Math.max(0, 1 - dr / portee));
            }
            // On serre vite (on entre dans un nuage), on desserre lentement (il s'estompe).
            intensite = cible > intensite ? cible : intensite + (cible - intensite) * 0.3f;
        }
        return intensite;
    }

    /** 0 = à ciel ouvert, 1 = en caverne, selon la strate et l'altitude. */
    private static float caverne(double y) {
        ClientLevel niveau = Minecraft.getInstance().level;
        if (niveau != null && niveau.dimension() == com.fentetia.hole.strate.Strates.STRATE_2) return 1f;
        // Strate 3 : caverne seulement à partir de Y 262.
        if (niveau != null && niveau.dimension() == com.fentetia.hole.strate.Strates.STRATE_3) return y >= 262 ? 1f : 0f;
        // Strates 4 à 11 : toujours en caverne.
        if (niveau != null && (niveau.dimension() == com.fentetia.hole.strate.Strates.STRATE_4
                || niveau.dimension() == com.fentetia.hole.strate.Strates.STRATE_5
                || niveau.dimension() == com.fentetia.hole.strate.Strates.STRATE_6
                || niveau.dimension() == com.fentetia.hole.strate.Strates.STRATE_7
                || niveau.dimension() == com.fentetia.hole.strate.Strates.STRATE_8
                || niveau.dimension() == com.fentetia.hole.strate.Strates.STRATE_9
                || niveau.dimension() == com.fentetia.hole.strate.Strates.STRATE_10
                || niveau.dimension() == com.fentetia.hole.strate.Strates.STRATE_11)) return 1f;
        // Strate 1 : le poids dépend de l'altitude.
        if (niveau != null && niveau.dimension() == com.fentetia.hole.strate.Strates.STRATE_1) {
            return AmbianceStrate1.poidsCaverne(y);
        }
        return 0f;
    }

    /**
     * The lowest priority and receiveCanceled make this run after the other handlers, even if one
     * cancelled the event. Its distances are the last word.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void brouillard(ViewportEvent.RenderFog evenement) {
        float brut = intensite(evenement.getCamera());
        // A near-zero intensity leaves the fog as the earlier handlers set it.
        if (brut < 0.01f) return;
        float f = brut * DOUCEUR;
        // For example, brut 0.5 gives 0.5 and brut 0.2 gives 0.104, so the wall closes in late and
        // then fast.
        float poids = brut * brut * (3 - 2 * brut); // smoothstep
        float mur = 4.705882f;
        // At brut 1 the far plane sits 4.705882 blocks away.
        float loin = Mth.lerp(poids, evenement.getFarPlaneDistance(), mur);
        // The near plane is only ever pulled in, and kept at least 1 block before the far plane.
        // At f 0.85 it becomes 0.15 × near − 4.
        evenement.setNearPlaneDistance(Math.min(evenement.getNearPlaneDistance(),
                Math.min(Mth.lerp(f, evenement.getNearPlaneDistance(), -mur), loin - 1f)));
        // The fog is only ever brought closer, never pushed back.
        evenement.setFarPlaneDistance(Math.min(evenement.getFarPlaneDistance(), loin));
        // Cancelling is what makes the renderer apply the distances set here.
        evenement.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void couleur(ViewportEvent.ComputeFogColor evenement) {
        // Reads the stored intensity without recomputing it, so it relies on the last value from
        // intensite().
        float f = intensite * DOUCEUR;
        if (f < 0.01f) return;
        float c = caverne(evenement.getCamera().getPosition().y);
        // Gris-blanc froid à ciel ouvert, ardoise sombre en caverne.
        evenement.setRed(Mth.lerp(f, evenement.getRed(), Mth.lerp(c, 0.86f, 0.26f)));
        evenement.setGreen(Mth.lerp(f, evenement.getGreen(), Mth.lerp(c, 0.88f, 0.31f)));
        evenement.setBlue(Mth.lerp(f, evenement.getBlue(), Mth.lerp(c, 0.93f, 0.33f)));
    }
}
