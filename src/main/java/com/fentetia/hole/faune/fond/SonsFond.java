package com.fentetia.hole.faune.fond;

import com.fentetia.hole.FentetiaHole;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Sons de la faune du Fond (piquemite, guettemare, stalagmime) et de l'ambiance du Fond.
 */
public final class SonsFond {

    /**
     * Holds only static sound holders and is never instantiated.
     */
    private SonsFond() {}

    /**
     * Empty on purpose: calling it initialises the class, which runs every son(...) below and adds
     * the entries to FentetiaHole.SONS. It has to run before that register stops taking entries, or
     * none of these sounds exist.
     */
    static void init() {
        // Force le chargement de la classe, donc l'enregistrement des sons ci-dessous.
    }

    /**
     * Registers nom in FentetiaHole.SONS and builds the event id from the same string under the
     * "fentetia_hole" namespace, e.g. "entity.hole_piquemite.hurt" gives
     * fentetia_hole:entity.hole_piquemite.hurt. The holder key and the event id only agree if SONS
     * uses that namespace too. nom must be a valid resource path (lowercase letters, digits, '_',
     * '-', '.', '/'), or building the id throws.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> son(String nom) {
        // The supplier delays creating the SoundEvent until the register asks for it. Variable
        // range means the audible distance follows the volume the sound is played at.
        return FentetiaHole.SONS.register(nom,
                () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("fentetia_hole", nom)));
    }

    // --- piquemite ---

    public static final DeferredHolder<SoundEvent, SoundEvent> PIQUEMITE_CRI = son("entity.hole_piquemite.ambient");

    public static final DeferredHolder<SoundEvent, SoundEvent> PIQUEMITE_BLESSE = son("entity.hole_piquemite.hurt");

    public static final DeferredHolder<SoundEvent, SoundEvent> PIQUEMITE_MORT = son("entity.hole_piquemite.death");

    public static final DeferredHolder<SoundEvent, SoundEvent> PIQUEMITE_PAS = son("entity.hole_piquemite.step");

    public static final DeferredHolder<SoundEvent, SoundEvent> PIQUEMITE_SURGIT = son("entity.hole_piquemite.emerge");

    public static final DeferredHolder<SoundEvent, SoundEvent> PIQUEMITE_ENFOUIT = son("entity.hole_piquemite.burrow");

    public static final DeferredHolder<SoundEvent, SoundEvent> PIQUEMITE_PIQUE = son("entity.hole_piquemite.attack");

    public static final DeferredHolder<SoundEvent, SoundEvent> PIQUEMITE_BOND = son("entity.hole_piquemite.leap");

    // --- guettemare ---

    public static final DeferredHolder<SoundEvent, SoundEvent> GUETTEMARE_CRI = son("entity.hole_guettemare.ambient");

    /**
     * Field names and sound ids do not always match: GARGOUILLE is "lurk" and STALAGMIME_ENFOUIT
     * is "settle". The id string is what sound definitions look up, so change it only together
     * with them.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> GUETTEMARE_GARGOUILLE = son("entity.hole_guettemare.lurk");

    public static final DeferredHolder<SoundEvent, SoundEvent> GUETTEMARE_BLESSE = son("entity.hole_guettemare.hurt");

    public static final DeferredHolder<SoundEvent, SoundEvent> GUETTEMARE_MORT = son("entity.hole_guettemare.death");

    public static final DeferredHolder<SoundEvent, SoundEvent> GUETTEMARE_PAS = son("entity.hole_guettemare.step");

    public static final DeferredHolder<SoundEvent, SoundEvent> GUETTEMARE_ALERTE = son("entity.hole_guettemare.warn");

    public static final DeferredHolder<SoundEvent, SoundEvent> GUETTEMARE_BOND = son("entity.hole_guettemare.lunge");

    public static final DeferredHolder<SoundEvent, SoundEvent> GUETTEMARE_MORSURE = son("entity.hole_guettemare.bite");

    public static final DeferredHolder<SoundEvent, SoundEvent> GUETTEMARE_SECOUE = son("entity.hole_guettemare.thrash");

    // --- stalagmime ---

    public static final DeferredHolder<SoundEvent, SoundEvent> STALAGMIME_CRI = son("entity.hole_stalagmime.ambient");

    public static final DeferredHolder<SoundEvent, SoundEvent> STALAGMIME_CRAQUE = son("entity.hole_stalagmime.creak");

    public static final DeferredHolder<SoundEvent, SoundEvent> STALAGMIME_REVEIL = son("entity.hole_stalagmime.awaken");

    public static final DeferredHolder<SoundEvent, SoundEvent> STALAGMIME_BLESSE = son("entity.hole_stalagmime.hurt");

    public static final DeferredHolder<SoundEvent, SoundEvent> STALAGMIME_MORT = son("entity.hole_stalagmime.death");

    public static final DeferredHolder<SoundEvent, SoundEvent> STALAGMIME_PAS = son("entity.hole_stalagmime.step");

    public static final DeferredHolder<SoundEvent, SoundEvent> STALAGMIME_FRAPPE = son("entity.hole_stalagmime.slam");

    public static final DeferredHolder<SoundEvent, SoundEvent> STALAGMIME_CHARGE = son("entity.hole_stalagmime.charge");

    public static final DeferredHolder<SoundEvent, SoundEvent> STALAGMIME_ETOURDI = son("entity.hole_stalagmime.stun");

    public static final DeferredHolder<SoundEvent, SoundEvent> STALAGMIME_ENFOUIT = son("entity.hole_stalagmime.settle");

    // --- ambiance du Fond ---

    public static final DeferredHolder<SoundEvent, SoundEvent> AMBIANCE_GOUTTE = son("ambient.hole_fond.drip");

    public static final DeferredHolder<SoundEvent, SoundEvent> AMBIANCE_GOUTTE_MARE = son("ambient.hole_fond.drip_pool");

    public static final DeferredHolder<SoundEvent, SoundEvent> AMBIANCE_BULLES = son("ambient.hole_fond.bubble");

    public static final DeferredHolder<SoundEvent, SoundEvent> AMBIANCE_CRAQUEMENT = son("ambient.hole_fond.creak");

    public static final DeferredHolder<SoundEvent, SoundEvent> AMBIANCE_EBOULIS = son("ambient.hole_fond.debris");

    public static final DeferredHolder<SoundEvent, SoundEvent> AMBIANCE_GRONDEMENT = son("ambient.hole_fond.rumble");
}
