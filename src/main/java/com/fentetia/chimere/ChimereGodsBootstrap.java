/*
 * Binds main abilities to particular gods. For each god, init calls principale, which wraps a
 * recharge value and an action into a Capacite and registers it under
 * ChimereBlessingService.PRINCIPALE. Each action receives the player, a crouch flag and two look
 * components, and returns a boolean. The pack opener always returns false, the blast always
 * returns true, and the teleport returns false only when it finds no free spot. The crouch flag
 * and look components matter only for the pack gods; the other actions here ignore them.
 */
package com.fentetia.chimere;

import com.fentetia.chimere.ChimereBlessingService.Capacite;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Enregistre, au démarrage commun, les capacités principales propres à certains dieux : les autres
 * gardent les capacités par défaut de {@link ChimereBlessingService}.
 */
public final class ChimereGodsBootstrap {

    /** Portée du saut de l'enderman, en blocs. */
    private static final double PORTEE_TELEPORTATION = 8.0D;

    private ChimereGodsBootstrap() {
    }

    public static void init() {
        // VEX, POISSON_ARGENT and ILLUSIONNISTE hand the whole ability to their own handler, and
        // that handler's return value becomes the action's result.
        principale(GodIds.VEX, 400, (joueur, accroupi, x, z) -> VexBlessingHandler.activate(joueur));
        principale(GodIds.POISSON_ARGENT, 20, (joueur, accroupi, x, z) -> PoissonArgentBlessingHandler.toggle(joueur));
        principale(GodIds.ILLUSIONNISTE, 600, (joueur, accroupi, x, z) -> IllusionnisteBlessingHandler.activate(joueur));

        // Pack gods open their pack when crouching, and otherwise take the default dash.
        principale(GodIds.CHEVAL, 100, (joueur, accroupi, x, z) -> accroupi
                ? ouvrir(joueur, "cheval_saddlebag", (id, inv, p) -> new ChevalSaddlebagMenu(id, inv))
                : ChimereBlessingService.elan(joueur, false, x, z));
        // ANE has the same shape as CHEVAL: crouching opens the pack, otherwise the player dashes.
        // Only the menu class and the translation suffix differ. A new pack god therefore needs
        // its own menu class and a matching container.fentetia key.
        principale(GodIds.ANE, 100, (joueur, accroupi, x, z) -> accroupi
                ? ouvrir(joueur, "ane_pack", (id, inv, p) -> new AnePackMenu(id, inv))
                : ChimereBlessingService.elan(joueur, false, x, z));
        principale(GodIds.MULE, 100, (joueur, accroupi, x, z) -> accroupi
                ? ouvrir(joueur, "mule_pack", (id, inv, p) -> new MulePackMenu(id, inv))
                : ChimereBlessingService.elan(joueur, false, x, z));
        principale(GodIds.LAMA, 100, (joueur, accroupi, x, z) -> accroupi
                ? ouvrir(joueur, "lama_pack", (id, inv, p) -> new LamaPackMenu(id, inv))
                : ChimereBlessingService.elan(joueur, false, x, z));

        // The three ender gods share one teleport action and the same recharge of 160, each
        // registered under its own identifier.
        for (String id : List.of(GodIds.ENDERMAN, GodIds.ENDERMITE, GodIds.ENDER_DRAGON)) {
            principale(id, 160, ChimereGodsBootstrap::teleporter);
        }
        // The plain creeper blasts with a 4-block reach and 6 base damage. The charged creeper on
        // the next line raises these to 6 blocks and 12 damage, with the same recharge of 300.
        principale(GodIds.CREEPER, 300, (joueur, accroupi, x, z) -> souffle(joueur, 4.0D, 6.0F));
        principale(GodIds.CREEPER_CHARGE, 300, (joueur, accroupi, x, z) -> souffle(joueur, 6.0D, 12.0F));
    }

    /**
     * Passes the recharge value through to Capacite unchanged. The PRINCIPALE slot and the god
     * identifier together pick which registered ability is replaced or added.
     */
    private static void principale(String godId, int recharge, ChimereBlessingService.Action action) {
        ChimereBlessingService.enregistrerCapacite(ChimereBlessingService.PRINCIPALE, godId, new Capacite(recharge, action));
    }

    /** Ouvre le bât du joueur ; une ouverture ne coûte pas de recharge. */
    private static boolean ouvrir(ServerPlayer joueur, String nom, net.minecraft.world.inventory.MenuConstructor menu) {
        // Builds the title key from the name: "ane_pack", for example, gives
        // container.fentetia.ane_pack. The menu itself comes from the constructor passed in.
        joueur.openMenu(new SimpleMenuProvider(menu, Component.translatable("container.fentetia." + nom)));
        return false;
    }

    /** Saut d'enderman : jusqu'à 8 blocs dans l'axe du regard, sur la dernière place libre. */
    private static boolean teleporter(ServerPlayer joueur, boolean accroupi, float regardX, float regardZ) {
        ServerLevel level = joueur.serverLevel();
        Vec3 direction = joueur.getLookAngle();
        Vec3 depart = joueur.position();
        Vec3 arrivee = null;
        // Tries distances from the farthest inward, in half-block steps: 8, 7.5 and so on down to
        // 1, which makes fifteen candidates. It keeps the first position where the player's
        // bounding box, moved there, collides with nothing. The player therefore lands as far as
        // possible along the look vector, and the vertical part of that vector counts too.
        for (double d = PORTEE_TELEPORTATION; d >= 1.0D; d -= 0.5D) {
            Vec3 essai = depart.add(direction.scale(d));
            if (level.noCollision(joueur, joueur.getBoundingBox().move(essai.subtract(depart)))) {
                arrivee = essai;
                break;
            }
        }
        // If no candidate is free, the player stays put and the ability reports failure.
        if (arrivee == null) {
            return false;
        }
        // Particles are sent at the starting position before the teleport, so they mark where the
        // player left. The sound is played at the arrival point.
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, joueur.getX(), joueur.getY() + 1.0D, joueur.getZ(), 30, 0.4D, 0.8D, 0.4D, 0.2D);
        joueur.teleportTo(arrivee.x, arrivee.y, arrivee.z);
        // Clears accumulated fall distance, so a teleport taken while falling does not carry that
        // fall over to the landing spot.
        joueur.fallDistance = 0.0F;
        level.playSound(null, arrivee.x, arrivee.y, arrivee.z, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.0F);
        return true;
    }

    /**
     * Souffle du creeper : blesse et repousse les créatures autour du joueur, sans toucher aux
     * blocs ni au joueur lui-même.
     */
    private static boolean souffle(ServerPlayer joueur, double rayon, float degats) {
        ServerLevel level = joueur.serverLevel();
        // The search area is the player's box grown by rayon on every side, so targets in its
        // corners can lie farther than rayon from the player. Such targets still receive the 0.25
        // minimum.
        for (LivingEntity cible : level.getEntitiesOfClass(LivingEntity.class,
                joueur.getBoundingBox().inflate(rayon), c -> c != joueur && c.isAlive())) {
            Vec3 ecart = cible.position().subtract(joueur.position());
            double distance = Math.max(0.5D, ecart.length());
            // Force falls linearly from 1 at the player to 0 at rayon. Distance is clamped to at
            // least 0.5 and at most rayon, so the force stays in [0, 1]. For example, with rayon 4
            // and a target 2 blocks away, force is 1 - 2/4 = 0.5 and the plain creeper deals 6 ×
            // 0.5 = 3. At 3.5 blocks, force is 0.125, which is raised to the 0.25 floor for 1.5
            // damage.
            float force = (float) (1.0D - Math.min(distance, rayon) / rayon);
            cible.hurt(joueur.damageSources().playerAttack(joueur), degats * Math.max(0.25F, force));
            // The horizontal push uses the same floored force: 1.5 × 0.5 = 0.75 at half range. The
            // upward component is a fixed 0.4 whatever the distance.
            Vec3 poussee = ecart.normalize().scale(1.5D * Math.max(0.25F, force));
            cible.push(poussee.x, 0.4D, poussee.z);
        }
        level.sendParticles(ParticleTypes.EXPLOSION, joueur.getX(), joueur.getY() + 1.0D, joueur.getZ(), 6, 1.0D, 0.5D, 1.0D, 0.0D);
        level.playSound(null, joueur.getX(), joueur.getY(), joueur.getZ(), SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 1.0F, 1.0F);
        return true;
    }
}
