package com.fentetia.hole.faune.s6.client;

import com.fentetia.hole.faune.s4.client.ModeleS4;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;

/**
 * Base des modèles de la tranche 6 ; porte l'allure : balancier des pattes, rebond du corps,
 * gestes de la tête, de la queue et des autres parties nommées.
 *
 * @param <T> l'entité concernée
 */
public class ModeleS6<T extends Mob> extends ModeleS4<T> {
	/**
	 * La tenue d'allure d'une créature de la tranche 6 : l'amplitude du balancier
	 * des pattes, sa fréquence, le facteur de vitesse et le rebond du corps.
	 */
	public record Allure(float amplitude, float frequence, float vitesse, float rebond) {
	}

	private final Allure allure;
	/* Les parties et leurs noms, dans le même ordre. */
	private final List<ModelPart> parts = new ArrayList<>();
	/**
	 * Filled together in the constructor, so index i always pairs a name with its part.
	 */
	private final List<String> noms = new ArrayList<>();

	/**
	 * @param racine la racine du corps
	 * @param noms les noms des parties, dans l'ordre de construction
	 * @param parents le nom du parent de chaque partie
	 * @param allure l'allure de la créature (amplitude, vitesse, rebond)
	 */
	public ModeleS6(ModelPart racine, String[] noms, String[] parents, Allure allure) {
		super(racine, noms, parents, null, RenderType::entityCutoutNoCull);
		this.allure = allure;
		for (String n : noms) {
			this.noms.add(n);
			this.parts.add(p(n));
		}
	}

	/**
	 * Raccourci vers la construction de la table (mêmes paramètres qu'à la tranche 4).
	 */
	public static LayerDefinition creer(String[] noms, String[] parents, float[][] poses, float[][][] boites, int l, int h) {
		return ModeleS4.creer(noms, parents, poses, boites, l, h);
	}

	/**
	 * Le degré de colère : 1 si la créature est agressive, 0 sinon.
	 */
	protected float colere(T entite) {
		return entite.isAggressive() ? 1.0f : 0.0f;
	}

	@Override
	public void setupAnim(T entite, float marche, float vitesse, float age, float yRot, float xRot) {
		// animer only adds with +=, so this must come first on every frame.
		reinit();
		// vitesse 0.5 with allure.vitesse 3 gives 1.5, clamped to 1. Standing still gives 0.
		float ma = Mth.clamp(vitesse * allure.vitesse(), 0.0f, 1.0f);
		float ag = colere(entite);
		float ph = marche * allure.frequence();
		animer(ph, age, ma, ag, yRot, xRot);
	}

	/**
	 * L'allure : le balancier des pattes (amplitude et vitesse selon la tenue), les attitudes de la tête
	 * et de la mâchoire, puis les gestes des autres parties selon leur nom.
	 */
	protected void animer(float ph, float age, float ma, float ag, float yRot, float xRot) {
		for (int i = 0; i < parts.size(); i++) {
			String n = noms.get(i);
			ModelPart m = parts.get(i);
			// Names ending in "_x" are never animated.
			if (n.endsWith("_x")) continue;

			if (n.equals("corps")) {
				// Le rebond du corps, au rythme du balancier.
				m.y += -allure.rebond() * Math.abs(Mth.sin(ph)) * ma;
			} else if (n.equals("tete")) {
				m.yRot += yRot * Mth.DEG_TO_RAD * 0.6f;
				// La tête suit le regard, avec un léger balancement.
				m.xRot += xRot * Mth.DEG_TO_RAD * 0.5f + 0.04f * Mth.sin(age * 0.08f);
			} else if (n.equals("machoire")) {
				m.xRot += ag * (0.25f + 0.2f * Mth.sin(age * 0.35f))
						+ 0.04f * Mth.sin(age * 0.1f);
			} else if (n.startsWith("patte_") && n.length() >= 9) {
				// "patte_av" has 8 characters, so the side letter is at index 8, or at 9 after an
				// extra underscore. "patte_avd" and "patte_av_d" both give 'd'.
				char cote = n.charAt(8) == '_' && n.length() >= 10 ? n.charAt(9) : n.charAt(8);
				boolean droite = cote == 'd';
				boolean avant = n.startsWith("patte_av");
				// Front right and hind left get +1 and the other diagonal gets -1, so diagonal
				// legs swing together.
				float s = (droite ? 1 : -1) * (avant ? 1 : -1);
				// After the flip, a right middle leg gets +1, like the front right leg.
				if (n.startsWith("patte_mi")) s = -s; // les pattes du milieu, en opposition
				m.xRot += s * allure.amplitude() * Mth.sin(ph) * ma;
			} else if (n.startsWith("jambe_") || n.startsWith("bras_")) {
				// Les jambes des bipèdes en opposition, et le bras qui se lève en colère.
				boolean droite = n.endsWith("_d");
				// jambe_d gets +1 and jambe_g gets -1. Each arm takes the opposite sign of the leg
				// on its side.
				float s = (droite ? 1 : -1) * (n.startsWith("bras_") ? -1 : 1);
				m.xRot += s * allure.amplitude() * Mth.sin(ph) * ma
						- (n.startsWith("bras_") ? 0.5f * ag : 0);
			} else if (n.startsWith("queue")) {
				// La queue fouette, de la base au bout (l'indice dans le nom porte l'étage).
				int k = n.length() > 5 && Character.isDigit(n.charAt(5)) ? n.charAt(5) - '0' : 0;
				m.yRot += (0.12f + 0.1f * ma) * Mth.sin(age * 0.12f - k * 0.7f);
				m.xRot += 0.03f * Mth.sin(age * 0.09f - k * 0.5f);
			} else if (n.equals("aile_d") || n.equals("aile_g")) {
				// Le battement paisible, et l'aile qui se déploie en colère.
				float s = n.endsWith("_d") ? 1 : -1;
				m.zRot += s * (0.06f * Mth.sin(age * 0.07f) - 0.55f * ag);
			} else if (n.startsWith("tentacule") || n.startsWith("antenne")) {
				// A fixed offset from 0 to 7 per name keeps differently named parts out of step.
				int k = n.hashCode() & 7;
				m.xRot += 0.18f * Mth.sin(age * 0.15f + k) + 0.35f * ag;
				m.zRot += 0.1f * Mth.sin(age * 0.11f + k * 1.3f);
			} else if (n.equals("oreille_d") || n.equals("oreille_g")) {
				float s = n.endsWith("_d") ? 1 : -1;
				m.zRot += s * (0.08f * Mth.sin(age * 0.13f + s)
						+ 0.3f * ag);
			} else if (n.startsWith("moustache")) {
				m.yRot += 0.1f * Mth.sin(age * 0.5f + n.length());
			}
		}
	}
}
