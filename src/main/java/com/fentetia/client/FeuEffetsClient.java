package com.fentetia.client;

import com.fentetia.faction.ColosseSort;
import com.fentetia.faction.FeuEtat;
import com.fentetia.faction.VentEtat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Effets visuels client du style Feu : particules purement cosmetiques emises chaque tick
 * selon l'etat du joueur.
 * <ul>
 *   <li>gants — flammes dans chaque main ;</li>
 *   <li>armure — corona de flammes + braise de lave ;</li>
 *   <li>peau — etincelles electriques autour du corps ;</li>
 *   <li>avatar — halo d'etincelles electriques + quelques particules END_ROD ;</li>
 *   <li>colosse — fumee et petites flammes en hauteur, d'un cote ou de l'autre du corps.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT)
public final class FeuEffetsClient {

    /** Portee du sens du feu, en blocs. */
    private static final double PORTEE_SENS = 24.0;
    /** Portee de l'ecoute, en blocs. */
    private static final double PORTEE_ECOUTE = 32.0;

    /** Couleur de l'aura du sens du feu. */
    public static final int COULEUR_CHALEUR = 0xFF7A1A;
    /** Couleur de l'aura de l'ecoute. */
    public static final int COULEUR_VENT = 0xBFE6FF;

    private FeuEffetsClient() {
    }

    /**
     * Couleur d'aura d'une entite selon ce que le joueur local capte : -1 = rien (aussi pour
     * le joueur local et les entites mortes), sinon la couleur du sens ou celle de l'ecoute.
     */
    public static int couleurDuSens(Entity entite) {
        LocalPlayer joueur = Minecraft.getInstance().player;
        // -1 means no aura. It is also returned when no local player exists, for the player
        // itself, and for non-living or dead entities.
        if (joueur == null || entite == joueur
                || !(entite instanceof LivingEntity vivant) || !vivant.isAlive()) {
            return -1;
        }
        // Squared distances are compared with squared ranges to avoid a square root: 24 blocks
        // gives 576, 32 gives 1024.
        double distance = entite.distanceToSqr(joueur);
        // Fire sense is tested first, so within 24 blocks the heat colour wins even when listening
        // is also active.
        if (FeuEtat.sens(joueur) && distance < PORTEE_SENS * PORTEE_SENS) {
            return COULEUR_CHALEUR;
        }
        if (VentEtat.ecoute(joueur) && distance < PORTEE_ECOUTE * PORTEE_ECOUTE) {
            return COULEUR_VENT;
        }
        return -1;
    }

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post evenement) {
        Player joueur = evenement.getEntity();
        Level niveau = joueur.level();
        // The tick event also fires on the server side; particles are only added on a client
        // level.
        if (!niveau.isClientSide()) {
            return;
        }
        RandomSource r = joueur.getRandom();
        Minecraft mc = Minecraft.getInstance();
        // Joueur local en vue a la premiere personne : les flammes des gants sont placees devant
        // l'ecran plutot qu'aux mains du corps.
        boolean vuDeSesYeux = joueur == mc.player && mc.options.getCameraType().isFirstPerson();

        if (FeuEtat.armure(joueur)) {
            // Two flames per tick on a circle of radius 0.4, between 0.1 and 1.3 blocks above the
            // feet.
            for (int i = 0; i < 2; i++) {
                double a = r.nextDouble() * Math.PI * 2;
                niveau.addParticle(ParticleTypes.FLAME,
                        joueur.getX() + Math.cos(a) * 0.4,
                        joueur.getY() + 0.1 + r.nextDouble() * 1.2,
                        joueur.getZ() + Math.sin(a) * 0.4,
                        0.0, 0.03 + r.nextDouble() * 0.03, 0.0);
            }
            // Lava embers appear on about one tick in six.
            if (r.nextInt(6) == 0) {
                niveau.addParticle(ParticleTypes.LAVA,
                        joueur.getX(), joueur.getY() + 0.8, joueur.getZ(), 0.0, 0.0, 0.0);
            }
        }

        if (FeuEtat.gants(joueur)) {
            // cote takes -1 then 1, one pass per hand.
            for (int cote = -1; cote <= 1; cote += 2) {
                Vec3 main = vuDeSesYeux ? mainALEcran(joueur, cote) : mainDuCorps(joueur, cote);
                niveau.addParticle(r.nextInt(3) == 0 ? ParticleTypes.FLAME : ParticleTypes.SMALL_FLAME,
                        main.x + (r.nextDouble() - 0.5) * 0.12, main.y,
                        main.z + (r.nextDouble() - 0.5) * 0.12, 0.0, 0.02, 0.0);
            }
        }

        // Sparks appear on about one tick in three.
        if (FeuEtat.peau(joueur) && r.nextInt(3) == 0) {
            double a = r.nextDouble() * Math.PI * 2;
            niveau.addParticle(ParticleTypes.ELECTRIC_SPARK,
                    joueur.getX() + Math.cos(a) * 0.35,
                    joueur.getY() + 0.2 + r.nextDouble() * 1.3,
                    joueur.getZ() + Math.sin(a) * 0.35,
                    0.0, 0.0, 0.0);
        }

        if (FeuEtat.avatar(joueur)) {
            for (int i = 0; i < 2; i++) {
                double a = r.nextDouble() * Math.PI * 2;
                niveau.addParticle(ParticleTypes.ELECTRIC_SPARK,
                        joueur.getX() + Math.cos(a) * 0.5,
                        joueur.getY() + r.nextDouble() * 1.8,
                        joueur.getZ() + Math.sin(a) * 0.5,
                        Math.cos(a) * 0.05, 0.02, Math.sin(a) * 0.05);
            }
            // Rises straight up from the body's axis, 1.0 to 1.8 blocks high, with a small
            // sideways drift.
            if (r.nextInt(4) == 0) {
                niveau.addParticle(ParticleTypes.END_ROD,
                        joueur.getX(), joueur.getY() + 1.0 + r.nextDouble() * 0.8, joueur.getZ(),
                        (r.nextDouble() - 0.5) * 0.1, 0.04, (r.nextDouble() - 0.5) * 0.1);
            }
        }

        // Colosse : fumee et petites flammes en hauteur, d'un cote du corps tire au hasard.
        if (ColosseSort.estActif(joueur) && r.nextInt(3) == 0) {
            double cote = r.nextBoolean() ? 1.0 : -1.0;
            float yaw = joueur.yBodyRot * Mth.DEG_TO_RAD;
            // This is the same right-hand axis as mainDuCorps: the puff sits 0.95 blocks to the
            // right or left, smoke at 2.6 and flame at 2.4 blocks up.
            double x = joueur.getX() - Math.cos(yaw) * 0.95 * cote;
            double z = joueur.getZ() - Math.sin(yaw) * 0.95 * cote;
            niveau.addParticle(ParticleTypes.LARGE_SMOKE,
                    x, joueur.getY() + 2.6, z, 0.0, 0.04, 0.0);
            niveau.addParticle(ParticleTypes.SMALL_FLAME,
                    x, joueur.getY() + 2.4, z, 0.0, 0.02, 0.0);
        }
    }

    /**
     * Position approximative d'une main dans le monde, calculee a partir de l'orientation
     * du corps ({@code yBodyRot}).
     */
    private static Vec3 mainDuCorps(Player joueur, int cote) {
        float yaw = joueur.yBodyRot * Mth.DEG_TO_RAD;
        // Right is (-cos yaw, -sin yaw) and forward is (-sin yaw, cos yaw). At yaw 0 the body
        // faces +Z and right is -X.
        double droiteX = -Math.cos(yaw);
        double droiteZ = -Math.sin(yaw);
        double avantX = -Math.sin(yaw);
        double avantZ = Math.cos(yaw);
        // Each hand is 0.38 blocks to the side, 0.12 forward and 0.72 up from the feet.
        return new Vec3(joueur.getX() + droiteX * 0.38 * cote + avantX * 0.12,
                joueur.getY() + 0.72,
                joueur.getZ() + droiteZ * 0.38 * cote + avantZ * 0.12);
    }

    /**
     * Position d'une main telle que vue a la premiere personne : devant l'oeil, dans la
     * direction du regard, decalee lateralement.
     */
    private static Vec3 mainALEcran(Player joueur, int cote) {
        Vec3 regard = joueur.getLookAngle();
        // Head yaw is used instead of body yaw so the flames follow the camera as it turns.
        float yaw = joueur.getYRot() * Mth.DEG_TO_RAD;
        double droiteX = -Math.cos(yaw);
        double droiteZ = -Math.sin(yaw);
        Vec3 oeil = joueur.getEyePosition();
        // The flames sit 0.6 blocks along the look vector, 0.32 to the side and 0.30 below the
        // eye.
        return new Vec3(oeil.x + regard.x * 0.60 + droiteX * 0.32 * cote,
                oeil.y + regard.y * 0.60 - 0.30,
                oeil.z + regard.z * 0.60 + droiteZ * 0.32 * cote);
    }
}
