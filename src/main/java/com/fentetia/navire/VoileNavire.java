package com.fentetia.navire;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;

/**
 * Une voile du navire : un pan de laine d'un seul tenant, repéré par son ancre (son bloc le
 * plus bas). Elle se déploie ou se serre peu à peu vers sa cible ; en feu, elle perd de son
 * intégrité, et déchirée elle ne porte plus.
 */
public final class VoileNavire {
    /** Part de la voile déployée ou serrée par tick. */
    private static final float PAS_DE_MANOEUVRE = 0.05F;
    /** Intégrité perdue par tick de feu. */
    private static final float USURE_DU_FEU = 0.004F;
    /** Sous cette intégrité la voile est déchirée et ne porte plus. */
    private static final float INTEGRITE_PORTANTE = 0.5F;

    private final BlockPos ancre;
    private final int surface;
    private float deploiement;
    private float cible;
    private float integrite = 1.0F;
    private boolean brule;

    public VoileNavire(BlockPos ancre, int surface) {
        this.ancre = ancre.immutable();
        this.surface = surface;
    }

    public BlockPos ancre() {
        return ancre;
    }

    public int surface() {
        return surface;
    }

    public float deploiement() {
        return deploiement;
    }

    public float cible() {
        return cible;
    }

    /** Déploie ou serre la voile ; {@code false} si c'était déjà l'ordre en cours. */
    public boolean commander(boolean deployer) {
        float voulue = deployer ? 1.0F : 0.0F;
        if (cible == voulue) return false;
        cible = voulue;
        return true;
    }

    public void enflammer() {
        brule = true;
    }

    public void eteindre() {
        brule = false;
    }

    public boolean brule() {
        return brule;
    }

    public float integrite() {
        return integrite;
    }

    public boolean porte() {
        return integrite >= INTEGRITE_PORTANTE;
    }

    /** La surface qui prend le vent : déployée, et seulement si la voile porte. */
    public double surfaceActive() {
        return porte() ? surface * deploiement * integrite : 0.0D;
    }

    /** L'ordre en cours, en pourcentage. */
    public int pourcentageVise() {
        return Math.round(cible * 100);
    }

    /** Un tick : la manœuvre avance, le feu ronge. {@code true} si quelque chose a changé. */
    boolean avancer() {
        boolean change = false;
        if (deploiement != cible) {
            deploiement = deploiement < cible
                    ? Math.min(cible, deploiement + PAS_DE_MANOEUVRE)
                    : Math.max(cible, deploiement - PAS_DE_MANOEUVRE);
            change = true;
        }
        if (brule) {
            integrite = Math.max(0.0F, integrite - USURE_DU_FEU);
            // Une voile consumée ne brûle plus.
            if (integrite == 0.0F) brule = false;
            change = true;
        }
        return change;
    }

    /** Côté client : l'état annoncé par le serveur. */
    public void recevoir(float deploiement, float cible) {
        this.deploiement = Mth.clamp(deploiement, 0.0F, 1.0F);
        this.cible = Mth.clamp(cible, 0.0F, 1.0F);
    }

    CompoundTag versNbt() {
        CompoundTag tag = new CompoundTag();
        tag.putFloat("deploiement", deploiement);
        tag.putFloat("cible", cible);
        tag.putFloat("integrite", integrite);
        tag.putBoolean("brule", brule);
        return tag;
    }

    void lireNbt(CompoundTag tag) {
        deploiement = tag.getFloat("deploiement");
        cible = tag.getFloat("cible");
        integrite = tag.contains("integrite") ? tag.getFloat("integrite") : 1.0F;
        brule = tag.getBoolean("brule");
    }
}
