package com.fentetia.hole.faune.s9.client;

import com.fentetia.hole.faune.s6.client.ModeleS6;
import com.fentetia.hole.faune.s9.RaieEtoilee;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/**
 * Modèle de la Raie Étoilée : battement continu des ailes et mâchoire
 * entrouverte tant que la raie n'est pas montée.
 */
public class ModeleRaieEtoilee extends ModeleS6<RaieEtoilee> {

    private final ModelPart ailD = p("aile_d");
    private final ModelPart ailG = p("aile_g");
    private final ModelPart machoire = p("machoire");

    public ModeleRaieEtoilee(ModelPart racine) {
        super(racine, GeometrieRaieEtoilee.NOMS, GeometrieRaieEtoilee.PARENTS, ClientS9.A_RAIE_ETOILEE);
    }

    @Override
    public void setupAnim(RaieEtoilee e, float pas, float vitesse, float age, float lacet, float tangage) {
        super.setupAnim(e, pas, vitesse, age, lacet, tangage);
        // Battement d'ailes lent, en miroir
        float battement = 0.4F * Mth.sin(age * 0.09F);
        // The swing is added to the pose set by the parent animation. Opposite signs on the two
        // wings make them mirror each other.
        ailD.zRot += battement;
        ailG.zRot -= battement;
        // Oscillation verticale, déphasée par rapport au battement
        ailD.xRot += 0.15F * Mth.sin(age * 0.09F - 1.2F);
        ailG.xRot += 0.15F * Mth.sin(age * 0.09F - 1.2F);
        // « Bouche » qui s'entrouvre quand la raie n'est pas montée
        machoire.xRot += e.isVehicle() ? 0.0F : 0.25F + 0.1F * Mth.sin(age * 0.05F);
    }
}
