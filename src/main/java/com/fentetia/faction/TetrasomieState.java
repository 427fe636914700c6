package com.fentetia.faction;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Immutable per-player snapshot. An empty element means none is chosen, slot index -1 means no
 * slot is selected, and an empty maitrises map marks an ordinary tetrasome.
 */
public record TetrasomieState(String element,
                              int elementLevel,
                              double elementXp,
                              List<String> equippedSpells,
                              int primarySpellSlot,
                              int secondarySpellSlot,
                              long lastWaterBallCastTime,
                              long lastIceSpikeCastTime,
                              long lastWaterCocoonCastTime,
                              long lastWaterHealAllyCastTime,
                              long lastGlissadeEauCastTime,
                              long lastMuretEauCastTime,
                              long primarySpellCooldownUntil,
                              long secondarySpellCooldownUntil,
                              /**
                               * Maîtrises des éléments de départ — VIDE pour un tétrasome ordinaire. En Tétrasomie
                               * Unique seulement : chaque domaine garde son niveau et son XP à part, et
                               * {@code element}/{@code elementLevel}/{@code elementXp} servent de miroir du domaine
                               * COURANT (les sorts/cooldowns restent partagés, cf. {@link #maitrise}/
                               * {@link #withMaitrise}). Les clés suivent {@link TetrasomieElements#STARTING}.
                               */
                              Map<String, TetrasomieMaitrise> maitrises) {
    /**
     * Baseline for a fresh or reset player: level 1, no XP, empty spell list, no selected slots,
     * zeroed clocks and no maitrises.
     */
    public static final TetrasomieState EMPTY = new TetrasomieState("", 1, 0.0, TetrasomieSpellSlots.emptyList(), -1, -1, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, Map.of());

    /**
     * Decoding always ends in validated(), so saved values are clamped on load. The spell list is
     * normalized in both directions, on read and on write.
     */
    public static final Codec<TetrasomieState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.optionalFieldOf("element", "").forGetter(TetrasomieState::element),
            Codec.INT.optionalFieldOf("elementLevel", 1).forGetter(TetrasomieState::elementLevel),
            Codec.DOUBLE.optionalFieldOf("elementXp", 0.0).forGetter(TetrasomieState::elementXp),
            Codec.list(Codec.STRING).optionalFieldOf("equippedSpells", TetrasomieSpellSlots.emptyList()).xmap(TetrasomieSpellSlots::normalize, TetrasomieSpellSlots::normalize).forGetter(TetrasomieState::equippedSpells),
            Codec.INT.optionalFieldOf("primarySpellSlot", -1).forGetter(TetrasomieState::primarySpellSlot),
            Codec.INT.optionalFieldOf("secondarySpellSlot", -1).forGetter(TetrasomieState::secondarySpellSlot),
            Codec.INT.optionalFieldOf("activeSpellSlot", -1).forGetter(TetrasomieState::legacyActiveSpellSlot),
            Codec.LONG.optionalFieldOf("lastWaterBallCastTime", 0L).forGetter(TetrasomieState::lastWaterBallCastTime),
            Codec.LONG.optionalFieldOf("lastIceSpikeCastTime", 0L).forGetter(TetrasomieState::lastIceSpikeCastTime),
            Codec.LONG.optionalFieldOf("lastWaterCocoonCastTime", 0L).forGetter(TetrasomieState::lastWaterCocoonCastTime),
            Codec.LONG.optionalFieldOf("lastWaterHealAllyCastTime", 0L).forGetter(TetrasomieState::lastWaterHealAllyCastTime),
            Codec.LONG.optionalFieldOf("lastGlissadeEauCastTime", 0L).forGetter(TetrasomieState::lastGlissadeEauCastTime),
            Codec.LONG.optionalFieldOf("lastMuretEauCastTime", 0L).forGetter(TetrasomieState::lastMuretEauCastTime),
            Codec.LONG.optionalFieldOf("primarySpellCooldownUntil", 0L).forGetter(TetrasomieState::primarySpellCooldownUntil),
            Codec.LONG.optionalFieldOf("secondarySpellCooldownUntil", 0L).forGetter(TetrasomieState::secondarySpellCooldownUntil),
            // Optionnel => absent/vide pour une faction ordinaire.
            Codec.unboundedMap(Codec.STRING, TetrasomieMaitrise.CODEC).optionalFieldOf("maitrises", Map.<String, TetrasomieMaitrise>of()).forGetter(TetrasomieState::maitrises)
    ).apply(instance, TetrasomieState::validated));

    // Normalise aussi les maitrises passees directement au constructeur canonique : copie non modifiable,
    // ordonnee sur STARTING.
    public TetrasomieState {
        // Every construction path goes through here, including avec() and the withLast* copies. A
        // non-empty map therefore always holds exactly the STARTING keys, in STARTING order.
        maitrises = maitrisesValides(maitrises);
    }

    private int legacyActiveSpellSlot() {
        // Le slot legacy n'est plus jamais enregistre ; il n'est lu qu'au decode des anciennes sauvegardes.
        return -1;
    }

    private static TetrasomieState validated(String element,
                                             int elementLevel,
                                             double elementXp,
                                             List<String> equippedSpells,
                                             int primarySpellSlot,
                                             int secondarySpellSlot,
                                             int legacyActiveSpellSlot,
                                             long lastWaterBallCastTime,
                                             long lastIceSpikeCastTime,
                                             long lastWaterCocoonCastTime,
                                             long lastWaterHealAllyCastTime,
                                             long lastGlissadeEauCastTime,
                                             long lastMuretEauCastTime,
                                             long primarySpellCooldownUntil,
                                             long secondarySpellCooldownUntil,
                                             Map<String, TetrasomieMaitrise> maitrises) {
        // Legacy fallback. An old save with activeSpellSlot 2 and no primarySpellSlot decodes to
        // primary 2. When both are present, primarySpellSlot wins.
        int primary = primarySpellSlot != -1 ? primarySpellSlot : legacyActiveSpellSlot;
        // Decode clamps: level is at least 1, XP at least 0, and clocks and cooldowns at least 0.
        // Slot indexes are passed through unchecked.
        return new TetrasomieState(
                element == null ? "" : element,
                Math.max(1, elementLevel),
                Math.max(0.0, elementXp),
                TetrasomieSpellSlots.normalize(equippedSpells),
                primary,
                secondarySpellSlot,
                Math.max(0L, lastWaterBallCastTime),
                Math.max(0L, lastIceSpikeCastTime),
                Math.max(0L, lastWaterCocoonCastTime),
                Math.max(0L, lastWaterHealAllyCastTime),
                Math.max(0L, lastGlissadeEauCastTime),
                Math.max(0L, lastMuretEauCastTime),
                Math.max(0L, primarySpellCooldownUntil),
                Math.max(0L, secondarySpellCooldownUntil),
                maitrises);
    }

    /**
     * Normalise les maitrises : VIDE reste vide (faction ordinaire), une map non vide est COMPLETEE dans l'ordre de
     * {@link TetrasomieElements#STARTING} — un domaine manquant part de {@link TetrasomieMaitrise#DEBUT} — puis
     * devient une {@code Map} immuable.
     */
    private static Map<String, TetrasomieMaitrise> maitrisesValides(Map<String, TetrasomieMaitrise> brutes) {
        // Null and empty give the same result, so a null map can never turn a player into a
        // Tétrasomie Unique.
        if (brutes == null || brutes.isEmpty()) {
            return Map.of();
        }
        Map<String, TetrasomieMaitrise> ordonnees = new LinkedHashMap<>();
        // Only STARTING keys are copied. Any other key in the input is silently dropped.
        for (String element : TetrasomieElements.STARTING) {
            TetrasomieMaitrise maitrise = brutes.get(element);
            ordonnees.put(element, maitrise != null ? maitrise : TetrasomieMaitrise.DEBUT);
        }
        // The wrapped map is a fresh copy, so later changes to the caller's map have no effect
        // here.
        return Collections.unmodifiableMap(ordonnees);
    }

    /** Vrai seulement pour une Tétrasomie Unique ; un tétrasome ordinaire reste sur les champs plats. */
    public boolean estTetrasomieUnique() {
        // This is the single test used for the Unique mode. Every mode switch depends on the
        // maitrises map being empty or not.
        return !maitrises.isEmpty();
    }

    /**
     * Maîtrise d'un domaine précis : celle de la map en Tétrasomie Unique, sinon la maîtrise plate quand {@code
     * element} EST le domaine courant. {@code null} pour un tétrasome ordinaire qui demande un autre domaine que le sien.
     */
    public TetrasomieMaitrise maitrise(String element) {
        if (estTetrasomieUnique()) {
            // In Unique mode this never returns null. A domain without an entry reads as DEBUT.
            return maitrises.getOrDefault(element, TetrasomieMaitrise.DEBUT);
        }
        // Ordinary mode returns a fresh object built from the flat fields. A null element, or any
        // domain other than the current one, yields null.
        return element != null && element.equals(this.element)
                ? new TetrasomieMaitrise(this.elementLevel, this.elementXp)
                : null;
    }

    // Copie avec un nouvel element, une nouvelle progression, de nouveaux sorts, slots, cooldowns et maitrises ;
    // les horloges de lancer des sorts sont conservees.
    private TetrasomieState avec(String nouvelElement, int niveau, double xp, List<String> sorts,
                                 int primaire, int secondaire,
                                 long primaireJusqua, long secondaireJusqua,
                                 Map<String, TetrasomieMaitrise> nouvellesMaitrises) {
        // Only the six cast clocks are carried over. Everything else comes from the arguments.
        return new TetrasomieState(nouvelElement, niveau, xp, sorts, primaire, secondaire,
                this.lastWaterBallCastTime, this.lastIceSpikeCastTime, this.lastWaterCocoonCastTime,
                this.lastWaterHealAllyCastTime, this.lastGlissadeEauCastTime, this.lastMuretEauCastTime,
                primaireJusqua, secondaireJusqua, nouvellesMaitrises);
    }

    public TetrasomieState withElement(String nextElement) {
        String normalized = nextElement == null ? "" : nextElement;
        // Meme element pour un tetrasome ordinaire : on rend `this` tel quel pour que setData voie un equals et
        // ne declenche aucune sync client. Un tetrasome unique est toujours reinitialise, meme sur son element.
        if (normalized.equals(this.element) && !estTetrasomieUnique()) {
            // Returning the same instance lets the attachment see an equal value, so no client
            // sync is triggered.
            return this;
        }
        // Full reset: progression, spells, slots, clocks, cooldowns and maitrises are all cleared.
        // Any element change, or re-picking the element while Unique, therefore also ends Unique
        // status.
        return new TetrasomieState(normalized, 1, 0.0, TetrasomieSpellSlots.emptyList(), -1, -1, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, Map.of());
    }

    /**
     * Progression plate du domaine courant ; la map des maitrises n'est pas touchee. En Tetrasomie Unique,
     * preferer {@link #withMaitrise}.
     */
    public TetrasomieState withProgression(int level, double xp) {
        // The maitrises map is passed through unchanged. In Unique mode the stored domain progress
        // and the flat mirror can therefore diverge.
        return avec(this.element, Math.max(1, level), Math.max(0.0, xp), this.equippedSpells,
                this.primarySpellSlot, this.secondarySpellSlot,
                this.primarySpellCooldownUntil, this.secondarySpellCooldownUntil, this.maitrises);
    }

    /**
     * XP/niveau d'un domaine de la Tétrasomie Unique : RANGE dans sa maitrise, contrairement a
     * {@link #withProgression} qui ecrit le miroir courant. Pour un tetrasome ordinaire, rabat vers
     * {@link #withProgression}.
     */
    public TetrasomieState withMaitrise(String element, int level, double xp) {
        if (!estTetrasomieUnique()) {
            return withProgression(level, xp);
        }
        // The map is copied because the stored one is unmodifiable. A key outside STARTING is
        // dropped again by the constructor. The flat mirror is left unchanged even when element is
        // the current domain.
        Map<String, TetrasomieMaitrise> suivantes = new LinkedHashMap<>(this.maitrises);
        suivantes.put(element, new TetrasomieMaitrise(level, xp));
        return avec(this.element, this.elementLevel, this.elementXp, this.equippedSpells,
                this.primarySpellSlot, this.secondarySpellSlot,
                this.primarySpellCooldownUntil, this.secondarySpellCooldownUntil, suivantes);
    }

    /**
     * Transition tetrasome -> Tetrasomie Unique. L'element actuel garde sa maitrise, les autres partent de
     * {@link TetrasomieMaitrise#DEBUT} ; le miroir plat repart au niveau 1. Sorts, slots et cooldowns sont conserves.
     */
    public TetrasomieState devenirTetrasomieUnique(String elementParDefaut) {
        // Already Unique: a no-op, and the existing maitrises are kept.
        if (estTetrasomieUnique()) {
            return this;
        }
        Map<String, TetrasomieMaitrise> quatre = new LinkedHashMap<>();
        for (String e : TetrasomieElements.STARTING) {
            // If the current element is not a STARTING key, every domain starts from DEBUT and the
            // flat progress is not carried into the map.
            quatre.put(e, e.equals(this.element)
                    ? new TetrasomieMaitrise(this.elementLevel, this.elementXp)
                    : TetrasomieMaitrise.DEBUT);
        }
        // elementParDefaut is used as-is, without validation.
        String courant = TetrasomieElements.isValid(this.element) ? this.element : elementParDefaut;
        return avec(courant, 1, 0.0, this.equippedSpells,
                this.primarySpellSlot, this.secondarySpellSlot,
                this.primarySpellCooldownUntil, this.secondarySpellCooldownUntil, quatre);
    }

    /**
     * Retour au tetrasome ordinaire : garde le domaine de plus haut niveau (le courant en cas d'egalite) avec son
     * niveau et son XP, et vide les slots dont le sort n'est pas debloque par ce domaine. Les cooldowns sont conserves.
     */
    public TetrasomieState redevenirTetrasome() {
        if (!estTetrasomieUnique()) {
            return this;
        }
        // The search starts from the current domain, and only a strictly higher level replaces it.
        // Example: current water at level 5 and fire at level 5 keeps water; fire at level 6 takes
        // over.
        String meilleur = this.element;
        TetrasomieMaitrise retenue = maitrise(this.element);
        for (Map.Entry<String, TetrasomieMaitrise> entree : maitrises.entrySet()) {
            if (retenue == null || entree.getValue().niveau() > retenue.niveau()) {
                meilleur = entree.getKey();
                retenue = entree.getValue();
            }
        }
        // Only spells unlocked at the retained domain's level may stay equipped.
        List<String> permis = TetrasomieSpellCatalog.sortsDebloques(meilleur, retenue.niveau());
        // All six slots are checked. A slot whose spell is not unlocked becomes empty, and its
        // position is preserved.
        String[] gardes = new String[TetrasomieSpellSlots.COUNT];
        for (int slot = 0; slot < TetrasomieSpellSlots.COUNT; slot++) {
            String sort = equippedSpell(slot);
            gardes[slot] = permis.contains(sort) ? sort : "";
        }
        // The empty map returns the player to ordinary mode. Selected slot indexes are kept even
        // when the slot they point to was just emptied.
        return avec(meilleur, retenue.niveau(), retenue.xp(), TetrasomieSpellSlots.normalize(List.of(gardes)),
                this.primarySpellSlot, this.secondarySpellSlot,
                this.primarySpellCooldownUntil, this.secondarySpellCooldownUntil, Map.of());
    }

    /** Change le domaine courant d'une Tetrasomie Unique sans toucher niveau, XP, maitrises ni arsenal. */
    public TetrasomieState withElementCourant(String courant) {
        // Ignored for an ordinary tetrasome, a null element or the same element. The value is not
        // checked against STARTING.
        if (!estTetrasomieUnique() || courant == null || courant.equals(this.element)) {
            return this;
        }
        // The flat level and XP keep their previous values; they are not reloaded from the new
        // domain's maitrise.
        return avec(courant, this.elementLevel, this.elementXp, this.equippedSpells,
                this.primarySpellSlot, this.secondarySpellSlot,
                this.primarySpellCooldownUntil, this.secondarySpellCooldownUntil, this.maitrises);
    }

    public TetrasomieState withEquippedSpell(int slotIndex, String spellId) {
        return avec(this.element, this.elementLevel, this.elementXp,
                TetrasomieSpellSlots.withSpell(this.equippedSpells, slotIndex, spellId),
                this.primarySpellSlot, this.secondarySpellSlot,
                this.primarySpellCooldownUntil, this.secondarySpellCooldownUntil, this.maitrises);
    }

    /**
     * Toggle logic. Re-selecting the current slot on the same side clears it, and one slot is
     * never both primary and secondary. Example: primary 0, secondary 1, then selecting 1 as
     * primary gives primary 1, secondary -1.
     */
    public TetrasomieState withSelectedSpellSlot(int selectedSlotIndex, boolean secondary) {
        int nextPrimary;
        int nextSecondary;
        if (secondary) {
            if (selectedSlotIndex == this.secondarySpellSlot) {
                nextPrimary = this.primarySpellSlot;
                nextSecondary = -1;
            } else {
                nextPrimary = selectedSlotIndex == this.primarySpellSlot ? -1 : this.primarySpellSlot;
                nextSecondary = selectedSlotIndex;
            }
        } else if (selectedSlotIndex == this.primarySpellSlot) {
            nextPrimary = -1;
            nextSecondary = this.secondarySpellSlot;
        } else {
            nextPrimary = selectedSlotIndex;
            nextSecondary = selectedSlotIndex == this.secondarySpellSlot ? -1 : this.secondarySpellSlot;
        }
        return avec(this.element, this.elementLevel, this.elementXp, this.equippedSpells,
                nextPrimary, nextSecondary,
                this.primarySpellCooldownUntil, this.secondarySpellCooldownUntil, this.maitrises);
    }

    /**
     * The new value is not clamped here; only decoding clamps clocks.
     */
    public TetrasomieState withLastWaterBallCastTime(long lastWaterBallCastTime) {
        // Évite d'écrire l'état si l'horloge n'a pas bougé : pas de dirty flag inutile = pas de sync client.
        if (lastWaterBallCastTime == this.lastWaterBallCastTime) {
            return this;
        }
        return new TetrasomieState(this.element, this.elementLevel, this.elementXp, this.equippedSpells, this.primarySpellSlot, this.secondarySpellSlot, lastWaterBallCastTime, this.lastIceSpikeCastTime, this.lastWaterCocoonCastTime, this.lastWaterHealAllyCastTime, this.lastGlissadeEauCastTime, this.lastMuretEauCastTime, this.primarySpellCooldownUntil, this.secondarySpellCooldownUntil, this.maitrises);
    }

    /** Dernier lancer de la Pointe de glace. */
    public TetrasomieState withLastIceSpikeCastTime(long lastIceSpikeCastTime) {
        if (lastIceSpikeCastTime == this.lastIceSpikeCastTime) {
            return this;
        }
        return new TetrasomieState(this.element, this.elementLevel, this.elementXp, this.equippedSpells, this.primarySpellSlot, this.secondarySpellSlot, this.lastWaterBallCastTime, lastIceSpikeCastTime, this.lastWaterCocoonCastTime, this.lastWaterHealAllyCastTime, this.lastGlissadeEauCastTime, this.lastMuretEauCastTime, this.primarySpellCooldownUntil, this.secondarySpellCooldownUntil, this.maitrises);
    }

    /** Dernier lancer du Cocon d'eau. */
    public TetrasomieState withLastWaterCocoonCastTime(long lastWaterCocoonCastTime) {
        if (lastWaterCocoonCastTime == this.lastWaterCocoonCastTime) {
            return this;
        }
        return new TetrasomieState(this.element, this.elementLevel, this.elementXp, this.equippedSpells, this.primarySpellSlot, this.secondarySpellSlot, this.lastWaterBallCastTime, this.lastIceSpikeCastTime, lastWaterCocoonCastTime, this.lastWaterHealAllyCastTime, this.lastGlissadeEauCastTime, this.lastMuretEauCastTime, this.primarySpellCooldownUntil, this.secondarySpellCooldownUntil, this.maitrises);
    }

    /** Dernier lancer du soin d'eau sur un allié. */
    public TetrasomieState withLastWaterHealAllyCastTime(long lastWaterHealAllyCastTime) {
        if (lastWaterHealAllyCastTime == this.lastWaterHealAllyCastTime) {
            return this;
        }
        return new TetrasomieState(this.element, this.elementLevel, this.elementXp, this.equippedSpells, this.primarySpellSlot, this.secondarySpellSlot, this.lastWaterBallCastTime, this.lastIceSpikeCastTime, this.lastWaterCocoonCastTime, lastWaterHealAllyCastTime, this.lastGlissadeEauCastTime, this.lastMuretEauCastTime, this.primarySpellCooldownUntil, this.secondarySpellCooldownUntil, this.maitrises);
    }

    /** Dernier lancer de la Glissade d'eau. */
    public TetrasomieState withLastGlissadeEauCastTime(long lastGlissadeEauCastTime) {
        if (lastGlissadeEauCastTime == this.lastGlissadeEauCastTime) {
            return this;
        }
        return new TetrasomieState(this.element, this.elementLevel, this.elementXp, this.equippedSpells, this.primarySpellSlot, this.secondarySpellSlot, this.lastWaterBallCastTime, this.lastIceSpikeCastTime, this.lastWaterCocoonCastTime, this.lastWaterHealAllyCastTime, lastGlissadeEauCastTime, this.lastMuretEauCastTime, this.primarySpellCooldownUntil, this.secondarySpellCooldownUntil, this.maitrises);
    }

    /** Dernier lancer du Muret d'eau. */
    public TetrasomieState withLastMuretEauCastTime(long lastMuretEauCastTime) {
        if (lastMuretEauCastTime == this.lastMuretEauCastTime) {
            return this;
        }
        return new TetrasomieState(this.element, this.elementLevel, this.elementXp, this.equippedSpells, this.primarySpellSlot, this.secondarySpellSlot, this.lastWaterBallCastTime, this.lastIceSpikeCastTime, this.lastWaterCocoonCastTime, this.lastWaterHealAllyCastTime, this.lastGlissadeEauCastTime, lastMuretEauCastTime, this.primarySpellCooldownUntil, this.secondarySpellCooldownUntil, this.maitrises);
    }

    /** Fin du cooldown du sort principal ou, si {@code secondary}, du sort secondaire. */
    public TetrasomieState withSpellCooldownUntil(boolean secondary, long cooldownUntil) {
        // As with the clocks, an unchanged value returns the same instance so no sync is
        // triggered. Only the chosen side is replaced.
        if (secondary) {
            if (cooldownUntil == this.secondarySpellCooldownUntil) {
                return this;
            }
            return avec(this.element, this.elementLevel, this.elementXp, this.equippedSpells,
                    this.primarySpellSlot, this.secondarySpellSlot,
                    this.primarySpellCooldownUntil, cooldownUntil, this.maitrises);
        }
        if (cooldownUntil == this.primarySpellCooldownUntil) {
            return this;
        }
        return avec(this.element, this.elementLevel, this.elementXp, this.equippedSpells,
                this.primarySpellSlot, this.secondarySpellSlot,
                cooldownUntil, this.secondarySpellCooldownUntil, this.maitrises);
    }

    public String equippedSpell(int slotIndex) {
        return TetrasomieSpellSlots.get(this.equippedSpells, slotIndex);
    }

    /** Progression de la jauge XP du domaine COURANT, bornee a 1 pour l'affichage. */
    public float elementXpProgress() {
        // Uses the flat mirror only, never the per-domain maitrises.
        return TetrasomieXpMath.progressRatio(this.elementXp, this.elementLevel);
    }

    /** XP requise pour passer au niveau suivant du domaine courant. */
    public double xpRequiredForNextLevel() {
        return TetrasomieXpMath.getXpRequiredForNextLevel(this.elementLevel);
    }
}
