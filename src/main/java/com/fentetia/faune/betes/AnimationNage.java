package com.fentetia.faune.betes;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/**
 * Propulsion d'une bête aquatique, lue dans ses déplacements réels.
 *
 * <p>On lit à chaque tic la vitesse horizontale (amortie), le cap gagné et la
 * pente du déplacement, puis on expose phase, vigueur, virage et tangage,
 * interpolés pour l'image, à la géométrie.
 */
public final class AnimationNage {

    /** Vitesse attendue en croisière — au-dessus, la queue bat plus fort. */
    private final float croisiere;
    /** Pas de phase de base par tic. */
    private final float frequence;

    /**
     * The first avancer() call seeds the previous position, so the first movement reads as 0
     * rather than a jump from the origin.
     */
    private boolean amorce;
    private double px;
    private double py;
    private double pz;
    private float cap;

    private float vitesse;
    private float phase;
    private float phaseO;
    private float force = 0.4F;
    private float forceO = 0.4F;
    private float virage;
    private float virageO;
    private float tangage;
    private float tangageO;

    /** Vivacité de la lecture : très peu on traîne, trop on s'agite aux saccades. */
    private static final float MAINTIEN_VITESSE = 0.2F;
    private static final float RETOUR_FORCE = 0.06F;
    private static final float VIRAGE_MAX_TIC = 6.0F;

    public AnimationNage(float frequence, float croisiere) {
        this.frequence = frequence;
        this.croisiere = croisiere;
    }

    /**
     * Call once per tic. Previous values are saved first for interpolation between tics.
     */
    public void avancer(Entity bete) {
        this.phaseO = this.phase;
        this.forceO = this.force;
        this.virageO = this.virage;
        this.tangageO = this.tangage;

        if (!this.amorce) {
            this.px = bete.getX();
            this.py = bete.getY();
            this.pz = bete.getZ();
            this.cap = bete.getYRot();
            this.amorce = true;
        }

        double dx = bete.getX() - this.px;
        double dy = bete.getY() - this.py;
        double dz = bete.getZ() - this.pz;
        this.px = bete.getX();
        this.py = bete.getY();
        this.pz = bete.getZ();

        // La vitesse ne compte que l'horizontale.
        float horizontal = (float) Math.sqrt(dx * dx + dz * dz);
        // Each tic closes 20% of the gap. From rest at a steady 0.1, speed reads 0.02 after one
        // tic and about 0.067 after five.
        this.vitesse += (horizontal - this.vitesse) * MAINTIEN_VITESSE;

        // La vigueur suit la vitesse rapportée à la croisière, avec un plancher
        // pour que la queue ne se fige jamais entièrement.
        float cible = Math.max(0.3F, Mth.clamp(this.vitesse / this.croisiere, 0.0F, 2.2F));
        this.force += (cible - this.force) * RETOUR_FORCE;
        // The phase step is frequence × 0.7 at the floor, × 1.05 at force 1 and × 1.65 at 2.2.
        this.phase += this.frequence * (0.55F + 0.5F * this.force);

        // Le corps penche dans le virage, à la mesure du cap effectivement gagné.
        float dcap = Mth.wrapDegrees(bete.getYRot() - this.cap);
        this.cap = bete.getYRot();
        // Each tic counts at most 6° of turn, eased by 10% a tic, so a steady 7° per tic turn
        // settles virage at 6.
        this.virage += (Mth.clamp(dcap, -VIRAGE_MAX_TIC, VIRAGE_MAX_TIC) - this.virage) * 0.1F;

        // La dérive verticale incline le corps avant/arrière.
        float pente = (float) -Math.atan2(dy, Math.max(horizontal, 0.04));
        if (horizontal < 0.004F && Math.abs(dy) < 0.004D) {
            // À l'arrêt, pas d'inclinaison.
            pente = 0.0F;
        }
        this.tangage += (Mth.clamp(pente, -0.55F, 0.55F) - this.tangage) * 0.07F;
    }

    /** Phase accumulée, pour cette image. */
    public float phase(float partiel) {
        return Mth.lerp(partiel, this.phaseO, this.phase);
    }

    /** Vigueur du mouvement (≈ 1 en croisière), pour cette image. */
    public float force(float partiel) {
        return Mth.lerp(partiel, this.forceO, this.force);
    }

    /** Inclinaison du corps dans le virage (degrés), pour cette image. */
    public float virage(float partiel) {
        return Mth.lerp(partiel, this.virageO, this.virage);
    }

    /**
     * Inclinaison avant/arrière du corps suivant la pente du déplacement
     * (radians, positif = le nez plonge), lissée dans le temps.
     */
    public float tangage(float partiel) {
        return Mth.lerp(partiel, this.tangageO, this.tangage);
    }

    /**
     * Valeur qui se rapproche d'une cible, avec des pas bornés à la montée et
     * à la descente.
     */
    public static final class Canal {

        private final float montee;
        private final float descente;
        private float valeur;
        private float valeurO;

        public Canal(float montee, float descente) {
            this.montee = montee;
            this.descente = descente;
        }

        /**
         * Call once per tic. Steps are at most montee upward and descente downward; for example,
         * with montee 0.1, going from the starting 0 to 1 takes 10 calls.
         */
        public void vers(float cible) {
            this.valeurO = this.valeur;
            float ecart = cible - this.valeur;
            this.valeur += Mth.clamp(ecart, -this.descente, this.montee);
        }

        public float valeur(float partiel) {
            return Mth.lerp(partiel, this.valeurO, this.valeur);
        }
    }
}
