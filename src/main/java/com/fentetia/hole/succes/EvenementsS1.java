/*
 * Every tenth tick of a server player in Strate 1, this checks height, the block underfoot, the
 * ascent sickness, boots worn in boiling water and nearby fauna, then fires named achievements
 * through Succes.declencher. The SAISIS set carries state from one check to the next, so that the
 * start and the end of a Guettemare capture can each be detected once. The death and logout
 * handlers clear that set first, so a dead or departed player is never counted as released.
 * Separate handlers react to the effect being cured, to a return to the Overworld while still
 * sick, and to death by boiling water.
 */
package com.fentetia.hole.succes;

import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.butin.Armures;
import com.fentetia.hole.faune.fond.Guettemare;
import com.fentetia.hole.faune.fond.Piquemite;
import com.fentetia.hole.faune.fond.Stalagmime;
import com.fentetia.hole.faune.rodeur.Rodeur;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate1.Strate1;
import com.fentetia.hole.strate1.eau.EauBouillante;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Détection des succès de la Strate 1 — Descente. Joueur uniquement : la faune et les
 * blocs ne sont jamais modifiés. */
@EventBusSubscriber(modid = "fentetia")
public final class EvenementsS1 {

    private EvenementsS1() {}

    /** Joueurs actuellement enlevés par un Guettemare (succès « rescapé » — détecte la fin). */
    private static final Set<UUID> SAISIS = new HashSet<>();

    /** Un contrôle toutes les 10 ticks par joueur suffit pour les zones. */
    @SubscribeEvent
    public static void apres(PlayerTickEvent.Post evenement) {
        // Only server-side players pass this test, so every achievement is fired on the server.
        if (!(evenement.getEntity() instanceof ServerPlayer joueur)) return;
        // The dimension test comes before the modulo. A player with tickCount 37 is skipped and
        // one with tickCount 40 is checked, which gives two checks per second at the usual 20
        // ticks per second.
        if (!Strates.estS1(joueur.level()) || joueur.tickCount % 10 != 0) return;

        Level niveau = joueur.level();
        double hauteur = joueur.getY();
        BlockPos ici = joueur.blockPosition();
        // This is the block directly under the feet, used by the three floor checks that follow.
        BlockState sous = niveau.getBlockState(ici.below());

        // Sous le plafond S1.
        if (hauteur < 258.0) {
            Succes.declencher(joueur, "s1_sous_plafond");
        }
        // Trouvailles de strate.
        if (joueur.onGround() && sous.is(Strate1.BUCHE.get())) {
            Succes.declencher(joueur, "s1_branche");
        }
        if (joueur.onGround() && sous.is(Strate1.AIGUILLES.get())) {
            Succes.declencher(joueur, "s1_aiguilles");
        }
        // The floor achievement needs three things together: the player is on the ground, is below
        // Y 120, and stands on one of these five vanilla blocks.
        if (joueur.onGround() && hauteur < 120
                && (sous.is(Blocks.DRIPSTONE_BLOCK) || sous.is(Blocks.POINTED_DRIPSTONE)
                    || sous.is(Blocks.TUFF) || sous.is(Blocks.GRAVEL) || sous.is(Blocks.MAGMA_BLOCK))) {
            Succes.declencher(joueur, "s1_sol");
        }
        // La fosse : dans le nuage, aux pieds ou aux yeux.
        if (hauteur < 0 && (niveau.getBlockState(ici).is(FentetiaHole.NUAGE.get())
                || niveau.getBlockState(BlockPos.containing(joueur.getEyePosition())).is(FentetiaHole.NUAGE.get()))) {
            // The cloud block is tested at both the feet cell and the eye cell. A player half
            // inside the layer still counts, as long as Y is below 0.
            Succes.declencher(joueur, "s1_fosse");
        }

        // Mal de remontée.
        MobEffectInstance mal = joueur.getEffect(Strate1.MAL_REMONTEE);
        // getEffect returns null when the effect is absent, so this null check doubles as the
        // presence test.
        if (mal != null) {
            Succes.declencher(joueur, "mal_remontee");
            // Amplifiers start at zero, so a value of 2 or more means level III or higher.
            if (mal.getAmplifier() >= 2) {
                Succes.declencher(joueur, "mal_max");
            }
        }

        // Bottes de Guettemare à la nappe bouillante.
        if (EauBouillante.dedans(joueur)
                && joueur.getItemBySlot(EquipmentSlot.FEET).is(Armures.BOTTES_GUETTEMARE.get())) {
            Succes.declencher(joueur, "pieds_chauds");
        }

        // Faune : rôdeur, piquemite en vague, guettemare vu / enlevé / rescapé.
        AABB zone = joueur.getBoundingBox().inflate(16);
        // The same 16-block inflated box is used for Rodeur, Guettemare and Stalagmime. Piquemites
        // use a tighter 10-block box instead.
        if (!niveau.getEntitiesOfClass(Rodeur.class, zone).isEmpty()) {
            Succes.declencher(joueur, "rodeur");
        }
        int piq = 0;
        for (Piquemite piquemite : niveau.getEntitiesOfClass(Piquemite.class,
                joueur.getBoundingBox().inflate(10))) {
            // Buried piquemites are left out of the count. Five surfaced ones within 10 blocks
            // award both piquemite and piquemite_vague in the same check.
            if (!piquemite.enfouie()) {
                piq++;
            }
        }
        if (piq >= 1) Succes.declencher(joueur, "piquemite");
        if (piq >= 5) Succes.declencher(joueur, "piquemite_vague");

        boolean saisi = false;
        for (Guettemare guettemare : niveau.getEntitiesOfClass(Guettemare.class, zone)) {
            // This fires once for each Guettemare found, so several nearby give several calls
            // within one check.
            Succes.declencher(joueur, "guettemare");
            // The player counts as held only when some nearby Guettemare is in state 3 and holds
            // this very player instance as its prey.
            if (guettemare.etat() == 3 && guettemare.proie() == joueur) {
                saisi = true;
            }
        }
        if (saisi) {
            // add and remove return whether the set changed, which turns each check into a
            // transition test. Held at tick 40: add is true, so saisie fires. Still held at 50:
            // add is false, so nothing fires. Free at 60: remove is true and the player is alive,
            // so rescape fires. At 70: remove is false, so nothing fires.
            if (SAISIS.add(joueur.getUUID())) Succes.declencher(joueur, "guettemare_saisie");
        } else if (SAISIS.remove(joueur.getUUID()) && joueur.isAlive()) {
            // Relâché vivant par le Guettemare.
            Succes.declencher(joueur, "guettemare_rescape");
        }

        // Stalagmime : étourdie, ou fixée du regard de près.
        Vec3 oeil = joueur.getEyePosition();
        Vec3 vue = joueur.getViewVector(1);
        for (Stalagmime stalagmime : niveau.getEntitiesOfClass(Stalagmime.class, zone)) {
            if (stalagmime.etat() == 6) {
                Succes.declencher(joueur, "stalagmime_etourdie");
            }
            // This vector runs from the player's eye to the middle height of the stalagmime.
            Vec3 vers = stalagmime.position().add(0, stalagmime.getBbHeight() * 0.5, 0)
                    .subtract(oeil);
            // The direction vector is normalized and the view vector is unit length, so the dot
            // product above 0.8 means the creature lies within roughly 37 degrees of the gaze. It
            // must also be in state 0 and closer than 6 blocks.
            if (stalagmime.etat() == 0 && vers.length() < 6
                    && vers.normalize().dot(vue) > 0.8) {
                Succes.declencher(joueur, "stalagmime_fixe");
            }
        }
    }

    /** Mal de remontée guéri par un remède. */
    @SubscribeEvent
    public static void cure(MobEffectEvent.Remove evenement) {
        // A non-null cure separates removal by a remedy from other removals. value() unwraps the
        // effect holder so it can be compared to the registered effect.
        if (evenement.getEntity() instanceof ServerPlayer joueur
                && evenement.getCure() != null && evenement.getEffect() != null
                && evenement.getEffect().value() == Strate1.MAL_REMONTEE.get()) {
            Succes.declencher(joueur, "mal_gueri");
        }
    }

    /** Remonter à l'Overworld avec le mal encore actif. */
    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent evenement) {
        // Only a move from Strate 1 to the Overworld counts, and the effect must still be present
        // after the change.
        if (evenement.getEntity() instanceof ServerPlayer joueur
                && evenement.getFrom() == Strates.STRATE_1 && evenement.getTo() == Level.OVERWORLD
                && joueur.hasEffect(Strate1.MAL_REMONTEE)) {
            Succes.declencher(joueur, "mal_survie");
        }
    }

    /** Mort : l'enlèvement est oublié, et l'eau bouillante a son succès. */
    @SubscribeEvent
    public static void mort(LivingDeathEvent evenement) {
        if (evenement.getEntity() instanceof ServerPlayer joueur) {
            // Clearing the entry here stops the next tick from reading the respawned player as a
            // survivor of the capture.
            SAISIS.remove(joueur.getUUID());
            if (evenement.getSource().is(EauBouillante.DEGATS)) {
                Succes.declencher(joueur, "ebouillante");
            }
        }
    }

    /** Départ en cours d'enlèvement : rien à conclure. */
    @SubscribeEvent
    public static void depart(PlayerEvent.PlayerLoggedOutEvent evenement) {
        // There is no player type check here, because removing a UUID that is not in the set
        // changes nothing.
        SAISIS.remove(evenement.getEntity().getUUID());
    }
}
