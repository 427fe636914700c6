package com.fentetia.hole.oeuf;

import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.succes.Succes;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.EffectCure;

/**
 * Désirs de ciel de l'œuf : une phrase qui parle d'orage, de pluie, de beau
 * temps ou de météo devient un plan. Là où le ciel se règle, il change la
 * météo du monde ; dans l'orage captif du s13, il pose l'œil de la tempête
 * sur le joueur ; ailleurs, il n'y a pas de ciel à commander.
 *
 * Au-delà du plafond de durée, ou pour « toujours » et « partout », le désir
 * est avide : la foudre frappe le joueur et le ciel ne change pas.
 */
public final class TempeteDesir {

    /** Rayon de l'œil, en blocs (voir {@link #calme}). */
    public static final double RAYON = 24;

    private TempeteDesir() {}

    /** Durée par défaut et plafond dans l'orage captif, en minutes (× facteur). */
    public static final int MINUTES = 10;
    /** Plafond là où la météo se règle, en minutes (× facteur). */
    public static final int MINUTES_METEO = 20;

    /** Nombre d'éclairs d'avidité apparus. */
    public static int foudres;

    public record Plan(boolean devore, int minutes, Ciel ciel, String raison) {
        public String resume() {
            return (devore ? "avidite " : "") + "tempete " + ciel.name().toLowerCase(Locale.ROOT)
                    + " " + minutes + " min" + (raison.isEmpty() ? "" : " (" + raison + ")");
        }
    }

    public enum Ciel { CLAIR, PLUIE, ORAGE }

    public enum Lieu { METEO, ORAGE_CAPTIF, SANS_CIEL }

    /** Dégâts de la foudre infligés au désir avide. */
    public static final float FOUDRE_AVIDE = 10f;
    /** Palier minimal pour commander le ciel. */
    public static final int PALIER = 13;

    /**
     * Mots d'orage et de vent, cherchés dans la phrase débarrassée des formes
     * d'objet (voir {@link #OBJET}).
     */
    private static final Pattern ORAGE = Pattern.compile(
            "\\b(orages?|tempetes?|storms?|thunderstorms?|thunder|tonnerre|orageux|orageuse"
            + "|stormy|vents?|winds?|bourrasques?|gales?)\\b");

    private static final Pattern PLUIE = Pattern.compile(
            "\\b(pluie|pluies|pleuvoir|pleuve|pleut|averses?|rain|raining|rainy|showers?)\\b");

    private static final Pattern CLAIR = Pattern.compile(
            "\\b(beau temps|grand beau|soleil|ensoleille|eclaircies?|accalmie|ciel (clair|degage|bleu"
            + "|serein)|clear (sky|skies|weather)|sunny|sunshine|fine weather|good weather|nice weather)\\b");

    private static final Pattern METEO = Pattern.compile("\\b(meteo|weather)\\b");

    /**
     * Formes d'objet (« perle des tempetes », « rain water »…) : elles ne
     * commandent pas le ciel et sont retirées avant la recherche des mots de
     * ciel.
     */
    private static final Pattern OBJET = Pattern.compile(
            "\\b(gourdes?|perles?|gousses?|eau|eaux|bouteilles?|fioles?|seaux?|batons?|pierres?"
            + "|coeurs?|cristal|cristaux|bocal|bocaux|graines?|fleurs?|plumes?|oeufs?|essences?"
            + "|lances?|epees?|arcs?|fleches?|casques?|armures?|bottes|chardons?|nuages?|bulles?)"
            + "( [a-z]+)? (de|d|du|des)( l| la)? (orages?|tempetes?|pluie|pluies|foudre|tonnerre"
            + "|vents?)\\b"
            + "|\\b(rain|storm|thunder|wind) (water|pearl|pod|gourd|flask|bottle|bucket|egg|stone"
            + "|cloud)s?\\b"
            + "|\\b(pearl|pod|gourd|flask|bottle|bucket|egg|stone|cloud)s? of (the )?(rain|storm|thunder|wind)\\b");

    /** Ordres d'apaiser : ils ramènent le ciel au clair. */
    private static final Pattern CALME = Pattern.compile(
            "\\b(calme|calmer|calmes|calmez|apaise|apaiser|apaisez|arrete|arreter|arretez|stoppe"
            + "|stopper|stop|cesse|cesser|taire|tais|dissipe|dissiper|chasse|chasser|eloigne"
            + "|eloigner|fin de|plus d|plus de|calm|quiet|halt|no more|oeil|dormir|dors|endors"
            + "|endormir|rendors|sleep|hush)\\b");

    /** Demandes sans borne (toujours, partout) : elles sont toujours avides. */
    private static final Pattern TOUJOURS = Pattern.compile(
            "\\b(toujours|eternel|eternelle|eternellement|permanent|permanente|infini|infinie"
            + "|infinite|definitif|definitive|definitivement|jamais|forever|always|permanently"
            + "|eternity|eternite|toute la strate|tout l orage|toute la caverne|tout le trou"
            + "|partout|everywhere|whole (stratum|strata|storm|cavern)|entire (stratum|strata"
            + "|storm|cavern|world)|le monde entier|tout le monde entier)\\b");

    /** Durée demandée : un nombre et son unité (minutes, heures, jours). */
    private static final Pattern DUREE = Pattern.compile(
            "\\b(\\d{1,5}) ?(minutes?|mins?|min|heures?|hours?|h|jours?|days?)\\b");

    /** @return le plan, ou null sous le palier {@link #PALIER} ou si la phrase ne parle pas de ciel. */
    @Nullable
    public static Plan lire(String texte, Palier palier, Lieu lieu, int facteur) {
        // The tier check comes first, so below tier 13 no text is even normalised.
        if (palier.niveau() < PALIER) {
            return null;
        }
        String t = EffetsDesir.normaliser(texte);
        // Les formes d'objet ne comptent pas comme mots de ciel.
        String sansObjet = OBJET.matcher(t).replaceAll(" ");
        boolean orage = ORAGE.matcher(sansObjet).find();
        boolean pluie = PLUIE.matcher(sansObjet).find();
        boolean clair = CLAIR.matcher(sansObjet).find();
        boolean meteo = METEO.matcher(sansObjet).find();
        if (!orage && !pluie && !clair && !meteo) return null;

        // Beau temps demandé, ordre d'apaiser ou orage captif : ciel clair.
        Ciel ciel;
        // An order to calm beats a storm word, so "calme l'orage" gives CLAIR. In the captive
        // storm the only possible sky is clear.
        if (clair || CALME.matcher(sansObjet).find() || lieu == Lieu.ORAGE_CAPTIF) ciel = Ciel.CLAIR;
        else if (orage) ciel = Ciel.ORAGE;
        else if (pluie) ciel = Ciel.PLUIE;
        // « meteo » seule : ciel clair.
        else ciel = Ciel.CLAIR;

        // Cap in minutes. For example, with facteur 2 it is 20 in the captive storm and 40
        // elsewhere.
        int max = (lieu == Lieu.ORAGE_CAPTIF ? MINUTES : MINUTES_METEO) * facteur;
        // « Toujours » ou « partout » dépasse tout plafond : avide d'emblée.
        if (TOUJOURS.matcher(t).find()) {
            // A boundless wish carries 0 minutes. It is greedy whatever its duration.
            return new Plan(true, 0, ciel, "pour toujours, ou partout");
        }
        // If no duration is given, the default is 10 × facteur minutes, which is never above
        // either cap.
        int min = MINUTES * facteur;
        Matcher m = DUREE.matcher(t);
        // Only the first number and unit is read. "2 h" becomes 120 min and "3 jours" becomes 4320
        // min. The largest, 99999 days, is 143,998,560 and still fits in an int.
        if (m.find()) {
            min = Integer.parseInt(m.group(1));
            String u = m.group(2);
            if (u.startsWith("h")) min *= 60;
            else if (u.startsWith("j") || u.startsWith("d")) min *= 1440;
        }
        // The asked duration is kept for the summary. For example, "30 min" with facteur 1 outside
        // the captive storm is over 20, so the wish is greedy.
        if (min > max) return new Plan(true, min, ciel, "au plus " + max + " min");
        // "0 min" is raised to 1 minute.
        return new Plan(false, Math.max(1, min), ciel, "");
    }

    /**
     * S13 is tested first, because its dimension would otherwise fall under SANS_CIEL. The
     * overworld is always METEO. Any other dimension is METEO only if it has sky light, has no
     * ceiling and is not in the fentetia_hole namespace.
     */
    public static Lieu lieu(Level n) {
        // Le s13 est un orage captif, quelle que soit sa dimension.
        if (Strates.estS13(n)) return Lieu.ORAGE_CAPTIF;
        if (n.dimension() != Level.OVERWORLD && (!n.dimensionType().hasSkyLight()
                || n.dimensionType().hasCeiling()
                || n.dimension().location().getNamespace().equals("fentetia_hole"))) {
            return Lieu.SANS_CIEL;
        }
        return Lieu.METEO;
    }

    public static String exaucer(ServerPlayer j, Plan plan) {
        ServerLevel n = j.serverLevel();
        if (plan.devore()) {
            // Désir avide : éclair visuel et dégâts de foudre, le ciel ne change pas.
            var eclair = net.minecraft.world.entity.EntityType.LIGHTNING_BOLT.create(n);
            if (eclair != null) {
                eclair.moveTo(j.position());
                eclair.setVisualOnly(true);
                // The counter only counts bolts that were actually added to the level.
                if (n.addFreshEntity(eclair)) foudres++;
            }
            j.hurt(n.damageSources().lightningBolt(), FOUDRE_AVIDE);
            j.displayClientMessage(Component.translatable("message.fentetia_hole.hole_oeuf.tempete_avidite",
                    OssatureDesir.plafond(plan.raison(), lieu(n) == Lieu.ORAGE_CAPTIF ? MINUTES : MINUTES_METEO)), false);
            Succes.declencher(j, "avidite");
            return plan.resume();
        }
        Lieu l = lieu(n);
        // At 20 ticks a second, 10 minutes is 12000 ticks.
        int tics = plan.minutes() * 20 * 60;
        switch (l) {
            case METEO -> {
                // Weather is always set on the overworld, even when the player stands in another
                // dimension that has a sky.
                ServerLevel ciel = j.server.overworld();
                switch (plan.ciel()) {
                    // The arguments are clear time, weather time, raining and thundering. Each sky
                    // sets the duration its own state lasts.
                    case CLAIR -> ciel.setWeatherParameters(tics, 0, false, false);
                    case PLUIE -> ciel.setWeatherParameters(0, tics, true, false);
                    case ORAGE -> ciel.setWeatherParameters(0, tics, true, true);
                }
                j.displayClientMessage(Component.translatable("message.fentetia_hole.hole_oeuf.tempete_"
                        + plan.ciel().name().toLowerCase(Locale.ROOT), plan.minutes()), false);
            }
            case ORAGE_CAPTIF -> {
                j.addEffect(new MobEffectInstance(OEIL, tics, 0, /*ambiant*/ false,
                        /*particules*/ true, /*icône*/ true));
                // The zone is noted right away, because the effect only renews it on the next tick
                // that is a multiple of 10.
                noter(j);
                n.sendParticles(net.minecraft.core.particles.ParticleTypes.CLOUD,
                        j.getX(), j.getY() + 3, j.getZ(), 60, 4, 1, 4, 0.05);
                n.playSound(null, j.blockPosition(),
                        net.minecraft.sounds.SoundEvents.BEACON_ACTIVATE,
                        net.minecraft.sounds.SoundSource.PLAYERS, 1f, 0.6f);
                Succes.declencher(j, "voeu_s13_calme");
                j.displayClientMessage(
                        Component.translatable("message.fentetia_hole.hole_oeuf.tempete_calme",
                                plan.minutes(), (int) RAYON), false);
            }
            case SANS_CIEL -> {
                j.displayClientMessage(
                        Component.translatable("message.fentetia_hole.hole_oeuf.tempete_sans_ciel"), false);
                // This returns early, so a skyless wish never triggers "voeu_s13".
                return "tempete : pas de ciel ici";
            }
        }
        // This is reached from both the METEO and the ORAGE_CAPTIF branches.
        Succes.declencher(j, "voeu_s13");
        return plan.resume() + " (" + l.name().toLowerCase(Locale.ROOT) + ")";
    }

    /** Effet de l'œil de la tempête : il tient calme la zone autour de son porteur. */
    public static final class Oeil extends MobEffect {

        public Oeil() {
            super(MobEffectCategory.BENEFICIAL, 0xBFD8FF);
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duree, int force) {
            // The test is on the remaining duration. Renewing every 10 ticks keeps a zone that
            // lives 20 ticks alive with room for one missed renewal.
            return duree % 10 == 0; // ~2 Hz
        }

        @Override
        public boolean applyEffectTick(LivingEntity porteur, int force) {
            noter(porteur);
            // Returning true keeps the effect in place.
            return true;
        }

        // Aucun remède ne retire l'œil.
        @Override
        public void fillEffectCures(java.util.Set<EffectCure> cures,
                                    MobEffectInstance instance) { }
    }

    // -- zones de calme -----------------------------------------------------
    //
    // Chaque porteur de l'œil note sa position, valable 20 tics et renouvelée
    // par l'effet tous les 10 tics. Les zones périmées depuis plus de 200 tics
    // sont purgées au passage.

    record Zone(ResourceKey<Level> dim, Vec3 centre, long jusqua) {}

    /**
     * There is one zone per entity, keyed by UUID. A new note replaces the old one.
     */
    static final Map<UUID, Zone> ZONES = new ConcurrentHashMap<>();

    public static void noter(LivingEntity vivant) {
        // The zone expires 20 ticks after the current game time of the entity's own level.
        ZONES.put(vivant.getUUID(), new Zone(vivant.level().dimension(),
                vivant.position(), vivant.level().getGameTime() + 20L));
    }

    public static void oublier(LivingEntity vivant) {
        ZONES.remove(vivant.getUUID());
    }

    /** Vrai si une zone d'œil encore valable couvre cette position. */
    public static boolean calme(ServerLevel niveau, Vec3 pos) {
        // With no zones there is nothing to purge, so the method exits early.
        if (ZONES.isEmpty()) return false;
        long t = niveau.getGameTime();
        // Zones that expired less than 200 ticks ago are kept but do not count as cover.
        ZONES.values().removeIf(z -> z.jusqua() < t - 200L);
        for (Zone z : ZONES.values()) {
            // Distances are compared squared, against 24 × 24 = 576.
            if (z.dim() == niveau.dimension() && z.jusqua() >= t
                    && z.centre().distanceToSqr(pos) <= RAYON * RAYON) return true;
        }
        return false;
    }

    /** Vrai si le joueur porte l'œil. */
    public static boolean calme(@Nullable Player joueur) {
        // This checks only the effect on the player, not the zones.
        return joueur != null && joueur.hasEffect(OEIL);
    }

    /** Pose l'œil sur l'entité pour ce nombre de tics et note sa zone. */
    public static void oeil(LivingEntity vivant, int tics) {
        vivant.addEffect(new MobEffectInstance(OEIL, tics, 0, /*ambiant*/ false,
                /*particules*/ true, /*icône*/ true));
        noter(vivant);
    }

    public static final net.neoforged.neoforge.registries.DeferredRegister<MobEffect> EFFETS =
            net.neoforged.neoforge.registries.DeferredRegister.create(
                    net.minecraft.core.registries.Registries.MOB_EFFECT, "fentetia_hole");

    public static final net.neoforged.neoforge.registries.DeferredHolder<MobEffect, MobEffect> OEIL =
            EFFETS.register("hole_oeil_tempete", Oeil::new);

    public static void init(IEventBus bus) {
        EFFETS.register(bus);
    }
}
