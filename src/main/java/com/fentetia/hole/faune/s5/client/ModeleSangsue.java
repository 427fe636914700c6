package com.fentetia.hole.faune.s5.client;

import com.fentetia.hole.faune.s4.client.ModeleS4;
import com.fentetia.hole.faune.s5.SangsueRacine;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Modele de la racine-sangsue : une chaine de 6 segments. Une vague traverse
 * le corps en nageant ; accrochee, la tete se cabre et le corps se replie ;
 * figee, le corps cesse d'onduler. Poses de {@code GeometrieSangsue}.
 */
public class ModeleSangsue extends ModeleS4<SangsueRacine> {

	public static final ModelLayerLocation COUCHE =
			new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole_sangsue_racine"), "main");

	public ModeleSangsue(ModelPart racine) {
		super(racine, GeometrieSangsue.NOMS, GeometrieSangsue.PARENTS, null, RenderType::entityCutoutNoCull);
	}

	public static LayerDefinition creer() {
		return creer(GeometrieSangsue.NOMS, GeometrieSangsue.PARENTS,
				GeometrieSangsue.POSES, GeometrieSangsue.BOITES, GeometrieSangsue.TEX_L, GeometrieSangsue.TEX_H);
	}

	@Override
	public void setupAnim(SangsueRacine e, float pas, float vitesse, float age, float lacetTete, float tangage) {
		// Every change below is added to the part, so parts must be back at their rest pose first
		// or offsets would pile up each frame.
		reinit();
		float dt = e.dt(age), t = age, ma = Mth.clamp(vitesse * 4.0f, 0.0f, 1.0f);
		final float PI = (float) Math.PI;
		e.animAccroche = lisser(e.animAccroche, e.accrochee() ? 1f : 0f, dt, 0.6f);
		e.animFige = lisser(e.animFige, e.figee() ? 1f : 0f, dt, 0.9f);
		float ac = e.animAccroche, fi = e.animFige;

		// Vague laterale traversant le corps en nageant (amplitude selon ma).
		for (int k = 1; k < 6; k++) {
			// Only segments 1 to 5 are handled here; seg_0 is the head below. When attached,
			// segments 1 and 2 fold by +0.35·ac and the rest by -0.175·ac.
			ModelPart g = p("seg_" + k);
			// The 0.9 rad lag per segment makes the wave travel towards the tail. The (1 - fi)
			// factor stops it completely when frozen.
			g.yRot += 0.32f * Mth.sin(t * 0.7f - k * 0.9f) * ma * (1 - fi);
			// Ondulation haut/bas a l'arret + repli quand accrochee.
			g.xRot += 0.15f * Mth.sin(t * 0.25f - k) * (1 - fi) * (1 - ma)  // ondes douces a l'arret
					+ 0.35f * ac * (k < 3 ? 1f : -0.5f);                   // repli quand accrochee
		}
		// Tete : se cabre pour s'agripper quand accrochee.
		ModelPart s0 = p("seg_0");
		s0.xRot += -0.8f * ac + 0.15f * fi;
		// Negative y is upward in model space, so the head lifts 3 units when fully attached.
		s0.y += -3.0f * ac;
		s0.yRot += 0.2f * Mth.sin(t * 0.7f) * ma;
	}
}
