/*
 * Awards Stratum 9 achievements and applies armor set bonuses by listening to NeoForge server
 * events. Every 10 ticks, each server player's worn pieces are checked for effects in any
 * dimension; then, only in Stratum 9, creatures inside boxes of 16, 32 or 64 blocks around the
 * player trigger sighting keys. Damage and death map the responsible entity to a key through nom,
 * while a death in Stratum 9 and a move from Stratum 9 to 8 both test malS9. The class keeps no
 * state and awards everything through Succes.declencher.
 */
package com.fentetia.hole.succes;

import com.fentetia.hole.faune.s9.AeroLeviathan;
import com.fentetia.hole.faune.s9.Amasa;
import com.fentetia.hole.faune.s9.ButinS9;
import com.fentetia.hole.faune.s9.Coursaile;
import com.fentetia.hole.faune.s9.Hibouchat;
import com.fentetia.hole.faune.s9.LezardFeuille;
import com.fentetia.hole.faune.s9.Papillor;
import com.fentetia.hole.faune.s9.PartieLeviathan;
import com.fentetia.hole.faune.s9.Phenix;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate2.Strate2;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Branche les succès de la Strate 9 : primes d'armure, faune croisée, coups reçus, morts et
 * remontée vers la Strate 8 avec le Mal de Remontée sur le dos.
 */
@EventBusSubscriber(modid = "fentetia")
public final class EvenementsS9 {

    private EvenementsS9() {}

    /**
     * Déclare un succès pour n'importe quelle entité-joueur ; sans effet sur les autres entités.
     */
    public static void pour(Entity entite, String cle) {
        // Non-server players and entities that are not players are ignored, so any entity can be
        // passed.
        if (entite instanceof ServerPlayer joueur) Succes.declencher(joueur, cle);
    }

    /* ------------------------------------------------------------------ */
    /*  Armure                                                            */
    /* ------------------------------------------------------------------ */

    static boolean porte(Player joueur, EquipmentSlot emplacement, Item piece) {
        // Matches only the item type through is(piece), so the stack's damage or enchantments make
        // no difference.
        return joueur.getItemBySlot(emplacement).is(piece);
    }

    /**
     * All four slots must match; if one piece is missing the set fails, and the && stops at the
     * first mismatch.
     */
    static boolean complete(Player j, Item tete, Item corps, Item jambes, Item pieds) {
        return porte(j, EquipmentSlot.HEAD, tete) && porte(j, EquipmentSlot.CHEST, corps)
                && porte(j, EquipmentSlot.LEGS, jambes) && porte(j, EquipmentSlot.FEET, pieds);
    }

    public static boolean armureLeviathan(Player joueur) {
        return complete(joueur,
                ButinS9.CASQUE_LEVIATHAN.get(), ButinS9.PLASTRON_LEVIATHAN.get(),
                ButinS9.JAMBIERES_LEVIATHAN.get(), ButinS9.BOTTES_LEVIATHAN.get());
    }

    /** Mal de Remontée accompagné de faiblesse ou de fatigue de minage. */
    public static boolean malS9(ServerPlayer joueur) {
        // Mal de Remontée on its own returns false; weakness or mining fatigue must also be
        // present.
        return joueur.hasEffect(Strate2.MAL_REMONTEE)
                && (joueur.hasEffect(MobEffects.WEAKNESS) || joueur.hasEffect(MobEffects.DIG_SLOWDOWN));
    }

    private static void effet(Player joueur, Holder<MobEffect> effet, int duree, int amp) {
        MobEffectInstance actuel = joueur.getEffect(effet);
        // Reapplies only when the effect is missing or under half the target duration. For
        // example, night vision at 400 ticks is renewed once it falls below 200, so it is not
        // re-added on every check. The flags make the effect ambient, with no particles but a
        // visible icon.
        if (actuel == null || actuel.getDuration() < duree / 2) {
            joueur.addEffect(new MobEffectInstance(effet, duree, amp, true, false, true));
        }
    }

    @SubscribeEvent
    public static void apres(PlayerTickEvent.Post evt) {
        // tickCount belongs to each player, so players are checked every 10 ticks but not all on
        // the same tick.
        if (!(evt.getEntity() instanceof ServerPlayer joueur) || joueur.tickCount % 10 != 0) return;

        /* Primes d'armure, quelle que soit la dimension. */
        if (porte(joueur, EquipmentSlot.HEAD, ButinS9.CASQUE_HIBOUCHAT.get())) {
            effet(joueur, MobEffects.NIGHT_VISION, 400, 0);
        }
        if (complete(joueur, ButinS9.CASQUE_PHENIX_NUEES.get(), ButinS9.PLASTRON_PHENIX_NUEES.get(),
                ButinS9.JAMBIERES_PHENIX_NUEES.get(), ButinS9.BOTTES_PHENIX_NUEES.get())) {
            // With a 100-tick duration the refresh happens below 50, which is well above the
            // 10-tick check interval, so the effect never lapses.
            effet(joueur, MobEffects.FIRE_RESISTANCE, 100, 0);
        }
        if (complete(joueur, ButinS9.CASQUE_LAPINUAGE.get(), ButinS9.PLASTRON_LAPINUAGE.get(),
                ButinS9.JAMBIERES_LAPINUAGE.get(), ButinS9.BOTTES_LAPINUAGE.get())) {
            effet(joueur, MobEffects.JUMP, 100, 1);
        }
        /* Plastron Raie : chute lente quand on tombe de plus de cinq blocs sans planer. */
        if (porte(joueur, EquipmentSlot.CHEST, ButinS9.PLASTRON_RAIE_ETOILEE.get())
                && joueur.fallDistance > 5 && !joueur.isFallFlying()) {
            // Added directly on each check while the fall lasts, with no half-duration test. Its
            // 40 ticks outlast the 10-tick interval, so it stays on through the fall and ends
            // about two seconds after.
            joueur.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 40, 0, true, false, true));
        }

        // The armor bonuses above apply in every dimension; the checks below run only in Stratum
        // 9.
        if (!Strates.estS9(joueur.level())) return;
        Level niveau = joueur.level();

        /* Se poser sur un sol de Strate 9. */
        if (joueur.onGround()) Succes.declencher(joueur, "s9_cite");

        /* Amasa à portée de vue. */
        AABB regard = joueur.getBoundingBox().inflate(16);
        // regard is the player's bounding box grown by 16 blocks on every axis.
        if (!niveau.getEntitiesOfClass(Amasa.class, regard).isEmpty()) {
            Succes.declencher(joueur, "amasa_vu");
        }

        /* Hibouchat perchée à portée de vue. */
        for (Hibouchat hibou : niveau.getEntitiesOfClass(Hibouchat.class, regard)) {
            // The loop does not stop at the first match, so several perched hibouchats trigger the
            // call several times.
            if (hibou.perche()) { Succes.declencher(joueur, "hibouchat_perche"); }
        }

        /* Coursaile qui plane, à portée de vue. */
        for (Coursaile courasile : niveau.getEntitiesOfClass(Coursaile.class,
                joueur.getBoundingBox().inflate(32))) {
            // Gliding coursailes are looked for in a wider box of 32 blocks.
            if (courasile.plane()) { Succes.declencher(joueur, "coursaile_plane"); }
        }

        /* Trois papillors ensemble. */
        if (niveau.getEntitiesOfClass(Papillor.class, regard).size() >= 3) {
            // Needs at least three papillors inside the same 16-block box.
            Succes.declencher(joueur, "papillors");
        }

        /* Le Léviathan des airs, même à bonne distance. */
        if (!niveau.getEntitiesOfClass(AeroLeviathan.class,
                joueur.getBoundingBox().inflate(64)).isEmpty()) {
            // The widest box, 64 blocks, is used so the leviathan counts even from far away.
            Succes.declencher(joueur, "leviathan_vu");
        }
    }

    /** Bottes Coursaile : dégâts de chute réduits de moitié. */
    @SubscribeEvent
    public static void chute(LivingFallEvent evt) {
        if (evt.getEntity() instanceof Player joueur
                && porte(joueur, EquipmentSlot.FEET, ButinS9.BOTTES_COURSAILE.get())) {
            // Multiplies the current value instead of replacing it, so other changes are kept; a
            // multiplier of 1.0 becomes 0.5, which halves fall damage.
            evt.setDamageMultiplier(evt.getDamageMultiplier() * 0.5f);
        }
    }

    /* ------------------------------------------------------------------ */
    /*  Coups                                                             */
    /* ------------------------------------------------------------------ */

    /** Clé de succès selon la source du coup, null si aucune. */
    static String nom(Object source) {
        // The body and its parts share the key "leviathan", so a hit from either one counts.
        if (source instanceof AeroLeviathan || source instanceof PartieLeviathan) return "leviathan";
        if (source instanceof LezardFeuille) return "lezard_feuille";
        if (source instanceof Phenix) return "phenix_nuees";
        return null;
    }

    @SubscribeEvent
    public static void degats(LivingDamageEvent.Post evt) {
        if (!(evt.getEntity() instanceof ServerPlayer joueur)) return;
        // getEntity may be null when no entity caused the damage; nom then returns null because
        // instanceof is false for null.
        String nom = nom(evt.getSource().getEntity());
        if (nom != null) Succes.declencher(joueur, nom);
    }

    @SubscribeEvent
    public static void mort(LivingDeathEvent evt) {
        if (!(evt.getEntity() instanceof ServerPlayer joueur)) return;
        String nom = nom(evt.getSource().getEntity());
        // Death keys take the prefix "mort_"; for example, a phenix gives "mort_phenix_nuees".
        if (nom != null) Succes.declencher(joueur, "mort_" + nom);

        /* Mourir en Strate 9 avec le Mal de Remontée. */
        if (Strates.estS9(joueur.level()) && malS9(joueur)) {
            Succes.declencher(joueur, "mort_cite_bras");
        }
    }

    /* ------------------------------------------------------------------ */
    /*  Fuite                                                             */
    /* ------------------------------------------------------------------ */

    /**
     * Remonter de la Strate 9 à la Strate 8 avec le Mal de Remontée sur le dos.
     */
    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent evt) {
        if (!(evt.getEntity() instanceof ServerPlayer joueur)) return;
        // Only the move from Stratum 9 to Stratum 8 counts, not the reverse. malS9 is checked
        // after the player has arrived.
        if (evt.getFrom() == Strates.STRATE_9 && evt.getTo() == Strates.STRATE_8
                && malS9(joueur)) {
            Succes.declencher(joueur, "mal_s9_survie");
        }
    }
}
