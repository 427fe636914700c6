package com.fentetia.faune.client;

import com.fentetia.faune.FauneMod;
import com.fentetia.faune.betes.Espadon;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Modele de l'espadon; le rostre et le corps suivent {@link Espadon#coup()}.
 * La geometrie vient de {@link GeometrieEspadon}.
 */
public class ModeleEspadon extends HierarchicalModel<Espadon> {

    /** {@code faune:espadon#main}. */
    public static final ModelLayerLocation COUCHE = new ModelLayerLocation(FauneMod.id("espadon"), "main");

    /** {@code faune:textures/entity/espadon.png}. */
    public static final ResourceLocation TEXTURE = FauneMod.id("textures/entity/espadon.png");

    private final ModelPart racine;
    private final ModelPart corps;
    private final ModelPart arriere;
    private final ModelPart tete;
    private final ModelPart rostre;
    private final ModelPart pointe;
    private final ModelPart machoire;
    private final ModelPart dorsale;
    private final ModelPart pectoG;
    private final ModelPart pectoD;
    private final ModelPart pedoncule;
    private final ModelPart caudale;

    /**
     * Child names must match those built in GeometrieEspadon. Arriere hangs from corps and
     * pedoncule from arriere, so corps's rotation carries the whole tail.
     */
    public ModeleEspadon(final ModelPart racine) {
        this.racine = racine;
        this.corps = racine.getChild("corps");
        this.arriere = corps.getChild("arriere");
        this.tete = corps.getChild("tete");
        this.rostre = tete.getChild("rostre");
        this.pointe = rostre.getChild("pointe");
        this.machoire = tete.getChild("machoire");
        this.dorsale = corps.getChild("dorsale");
        this.pectoG = corps.getChild("pecto_g");
        this.pectoD = corps.getChild("pecto_d");
        this.pedoncule = arriere.getChild("pedoncule");
        this.caudale = pedoncule.getChild("caudale");
    }

    public static LayerDefinition creer() {
        return GeometrieEspadon.creer();
    }

    @Override
    public ModelPart root() {
        return racine;
    }

    @Override
    public void setupAnim(final Espadon espadon, final float pas, final float amplitude, final float age,
            final float lacet, final float tangage) {
        // Horizontal speed times 5, clamped to 0..1. A speed of 0.1 gives 0.5, and anything from
        // 0.2 up gives full allure.
        final float allure = Mth.clamp((float) espadon.getDeltaMovement().horizontalDistance() * 5.0f, 0.0f, 1.0f);
        // Swimming runs the wave at 0.32 to 0.60 rad per tick depending on allure. Out of water it
        // uses a fixed, faster 1.1 for flopping.
        final float onde = age * (espadon.nage() ? 0.32f + allure * 0.28f : 1.1f);
        // Swing is 0.12 to 0.40 while swimming and a fixed 0.55 out of water.
        final float fouet = Mth.sin(onde) * (espadon.nage() ? 0.12f + allure * 0.28f : 0.55f);

        // onde laterale lourde du corps
        corps.xRot = 0.0f;
        corps.yRot = fouet * 0.03f;
        corps.zRot = 0.0f;

        // masse arriere balancant derriere le corps
        arriere.xRot = 0.0f;
        // Phase lags of 0.35, 0.6 and 1.15 rad on arriere, pedoncule and caudale make the wave
        // travel from body to tail.
        arriere.yRot = Mth.sin(onde - 0.35f) * (espadon.nage() ? 0.05f + allure * 0.04f : 0.12f);
        arriere.zRot = 0.0f;

        // tete, rostre et machoire; la machoire s'ouvre hors de l'eau
        tete.xRot = 0.0f;
        tete.yRot = fouet * 0.015f;
        tete.zRot = 0.0f;
        rostre.xRot = 0.0f;
        rostre.yRot = 0.0f;
        rostre.zRot = 0.0f;
        pointe.xRot = 0.0f;
        pointe.yRot = fouet * 0.02f;
        pointe.zRot = 0.0f;
        machoire.xRot = espadon.nage() ? 0.04f : 0.35f;
        machoire.yRot = 0.0f;
        machoire.zRot = 0.0f;

        // dorsale vibrant faiblement
        dorsale.xRot = 0.0f;
        dorsale.yRot = 0.0f;
        dorsale.zRot = Mth.sin(onde * 0.5f) * 0.03f;

        // coup() incline le corps et arme le rostre
        final float coup = espadon.coup();
        // These come after the zero resets above, so for this frame the coup() values replace
        // them; the tip adds its strike to its sway.
        corps.zRot = coup * 0.55f;
        rostre.yRot = coup * 0.35f;
        pointe.yRot += coup * 0.2f;

        // pectorales ecartees, ramant legerement
        final float rame = Mth.sin(onde) * 0.05f;
        pectoG.xRot = 0.5f;
        pectoD.xRot = 0.5f;
        pectoG.yRot = 0.22f;
        pectoD.yRot = -0.22f;
        // Right fin gets the negated angle so both fins stay mirrored; rame adds only ±0.05.
        pectoG.zRot = 0.9f + rame;
        pectoD.zRot = -0.9f - rame;

        // pedoncule et caudale suivent l'onde avec un retard croissant
        pedoncule.xRot = 0.0f;
        pedoncule.yRot = Mth.sin(onde - 0.6f) * (espadon.nage() ? 0.12f + allure * 0.14f : 0.26f);
        pedoncule.zRot = 0.0f;
        caudale.xRot = 0.0f;
        caudale.yRot = Mth.sin(onde - 1.15f) * (espadon.nage() ? 0.22f + allure * 0.26f : 0.42f);
        caudale.zRot = 0.0f;
    }
}
