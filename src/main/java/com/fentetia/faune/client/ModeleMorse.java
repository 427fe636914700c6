package com.fentetia.faune.client;

import com.fentetia.faune.FauneMod;
import com.fentetia.faune.betes.Morse;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/**
 * Modèle procédural du morse. Postures pilotées par {@link Morse#terre}, {@link Morse#dresse} et
 * {@link Morse#sommeil}, plus les ajustements de dimorphisme sexuel (mâle à défenses longues, femelle
 * plus mince à défenses courtes) et le bébé (défenses absentes).
 */
public class ModeleMorse extends HierarchicalModel<Morse> {

    public static final ModelLayerLocation COUCHE = new ModelLayerLocation(FauneMod.id("morse"), "main");

    private final ModelPart racine;
    private final ModelPart poitrail;
    private final ModelPart cou;
    private final ModelPart abdomen;
    private final ModelPart croupe;
    private final ModelPart tete;
    private final ModelPart oeilG;
    private final ModelPart oeilD;
    private final ModelPart defenseG;
    private final ModelPart defenseD;
    private final ModelPart pointeG;
    private final ModelPart pointeD;
    private final ModelPart avantG;
    private final ModelPart avantD;
    private final ModelPart paletteG;
    private final ModelPart paletteD;
    private final ModelPart arriereG;
    private final ModelPart arriereD;

    public ModeleMorse(ModelPart racine) {
        this.racine = racine;
        this.poitrail = racine.getChild("poitrail");
        this.cou = this.poitrail.getChild("cou");
        this.tete = this.cou.getChild("tete");
        this.oeilG = this.tete.getChild("oeil_g");
        this.oeilD = this.tete.getChild("oeil_d");
        this.defenseG = this.tete.getChild("defense_g");
        this.defenseD = this.tete.getChild("defense_d");
        this.pointeG = this.defenseG.getChild("pointe");
        this.pointeD = this.defenseD.getChild("pointe");
        this.abdomen = this.poitrail.getChild("abdomen");
        this.croupe = this.abdomen.getChild("croupe");
        this.avantG = this.poitrail.getChild("avant_g");
        this.avantD = this.poitrail.getChild("avant_d");
        this.paletteG = this.avantG.getChild("palette");
        this.paletteD = this.avantD.getChild("palette");
        this.arriereG = this.croupe.getChild("arriere_g");
        this.arriereD = this.croupe.getChild("arriere_d");
    }

    public static LayerDefinition creer() {
        return GeometrieMorse.creer();
    }

    @Override
    public ModelPart root() {
        return racine;
    }

    @Override
    public void setupAnim(Morse morse, float positionMembre, float vitesseMembre, float age,
            float rotationYTete, float rotationXTete) {
        // Every frame starts from the rest pose. Many rotations below use +=, so without this
        // reset they would pile up from frame to frame.
        racine.getAllParts().forEach(ModelPart::resetPose);
        // Only the fraction of the current tick, since age already includes it. It feeds the
        // interpolated getters.
        float partielle = age - morse.tickCount;
        float sommeil = morse.sommeil(partielle);
        float t = morse.terre(partielle);
        float env = 1f - t;
        float frappe = morse.frappe(partielle);
        // This is the yaw change since the last tick, wrapped so that crossing 0°/360° stays
        // small, then clamped to ±4°. For example, yRot 2 and yRotO 358 give 4, not -356.
        float virage = Mth.clamp(Mth.wrapDegrees(morse.getYRot() - morse.yRotO), -4f, 4f);
        // Shared stroke wave with a period of 2π/0.32, about 20 ticks.
        float onde = Mth.sin(age * 0.32f);
        boolean bebe = morse.estBebe();

        // --- Défenses (géométrie, par individu) : absentes chez les bébés ---
        defenseG.visible = !bebe;
        defenseD.visible = !bebe;
        pointeG.visible = !bebe;
        pointeD.visible = !bebe;
        // defenses() packs three 3-bit fields: bits 0–2 set the left length, 3–5 the right length
        // and 6–8 the curve. Higher bits are ignored. Each field runs 0..7, which maps length to
        // 0.62..1.10 (7 gives 0.62 + 0.48 = 1.10) and curve to 0..1.
        int g = morse.defenses();
        float forceG = 0.62f + ((g & 7) / 7f) * 0.48f;
        float forceD = 0.62f + (((g >> 3) & 7) / 7f) * 0.48f;
        float courbe = (((g >> 6) & 7) / 7f);
        // Babies skip both branches, so they keep the unit scales restored by the reset.
        if (!bebe && morse.estMale()) {
            // Mâle adulte : cou large, défenses longues.
            cou.xScale = 1.22f;
            cou.yScale = 1.16f;
            cou.zScale = 1.08f;
            poitrail.xScale = 1.08f;
            defenseG.xScale = defenseD.xScale = 1.18f;
            defenseG.zScale = defenseD.zScale = 0.70f;
            defenseG.yScale = forceG;
            defenseD.yScale = forceD;
            // défenses droites : la légère courbure de l'individu écarte la pointe
            pointeG.yScale = forceG;
            pointeD.yScale = forceD;
            pointeG.xRot += 0.06f + courbe * 0.1f;
            pointeD.xRot += 0.06f + courbe * 0.1f;
        } else if (!bebe) {
            // Femelle : cou plus petit, tronc un peu plus mince, défenses courtes et divergentes.
            cou.xScale = 0.86f;
            cou.yScale = 0.90f;
            poitrail.xScale = 0.94f;
            float court = 0.66f;
            defenseG.xScale = defenseD.xScale = 0.62f;
            defenseG.zScale = defenseD.zScale = 0.64f;
            defenseG.yScale = forceG * court;
            defenseD.yScale = forceD * court;
            pointeG.yScale = forceG * court;
            pointeD.yScale = forceD * court;
            // divergentes (tournées vers l'extérieur)
            defenseG.xRot += 0.28f + courbe * 0.38f;
            defenseD.xRot += 0.28f + courbe * 0.38f;
            pointeG.xRot += 0.40f + courbe * 0.42f;
            pointeD.xRot += 0.40f + courbe * 0.42f;
            defenseG.zRot += 0.16f;
            defenseD.zRot -= 0.16f;
        }

        // Redressement du corps, annulé par le sommeil.
        float dresse = morse.dresse(partielle) * (1f - sommeil);

        // --- Corps : roulis en nage, couché sur le flanc en sommeil, redressé quand il se dresse ---
        poitrail.zRot = (virage * 0.035f * env) * (1f - sommeil) + sommeil * 0.31415927f;
        // Sinking (negative y speed) pitches the chest positive, kept within -0.35..0.45 rad.
        // Rearing subtracts up to 0.58.
        poitrail.xRot = (float) Mth.clamp(-morse.getDeltaMovement().y, -0.35, 0.45) * env * (1f - sommeil)
                - 0.58f * dresse;
        abdomen.xRot = 0.16f * dresse;
        croupe.yRot = (virage * 0.05f * env) * (1f - sommeil);
        croupe.xRot = (onde * 0.08f * env) * (1f - sommeil) + 0.52f * dresse;

        // --- Palettes : avirons en nage, à plat à terre, vers l'avant en position de sommeil ---
        float aviron = onde * 0.22f * env;
        avantG.zRot += -0.05f * env + aviron + 0.15f * sommeil;
        avantD.zRot += 0.05f * env - aviron - 0.15f * sommeil;
        avantG.yRot += -0.15f * t + 0.35f * dresse;
        avantD.yRot += 0.15f * t - 0.35f * dresse;
        float aplatissement = 0.25f * t * (1f - sommeil) + 0.15f * sommeil + 0.45f * dresse;
        paletteG.xRot = aplatissement;
        paletteD.xRot = aplatissement;
        // En position de sommeil les palettes se rabattent aussi vers l'avant ;
        // dressé, elles partent dans l'autre sens pour appuyer la bête.
        avantG.xRot = 0.90f * sommeil - 0.85f * dresse;
        avantD.xRot = 0.90f * sommeil - 0.85f * dresse;

        // --- Palmes arrière : godillent en nage, se replient à terre ---
        arriereG.yRot += onde * 0.35f * env;
        arriereD.yRot += -onde * 0.35f * env;
        arriereG.xRot += 0.35f * t;
        arriereD.xRot += 0.35f * t;

        // --- Tête / cou : frappe (levée puis abattue), tête baissée en sommeil, cou replié dressé. ---
        float leve = 0f;
        float baisse = 0f;
        // Above 8, frappe drives the lift; from 8 down to 0 it drives the blow. Frappe 12 gives
        // leve 0.5, and frappe 4 gives baisse 0.5. Values above 16 push leve past 1.
        if (frappe > 8f) {
            leve = (frappe - 8f) / 8f;
        } else if (frappe > 0f) {
            baisse = (8f - frappe) / 8f;
        }
        cou.xRot += -0.55f * leve + 0.35f * baisse - 0.22f * dresse;
        // The sleeping head bow fades out while either strike phase is active.
        tete.xRot += -0.70f * leve + 0.95f * baisse + 0.45f * sommeil * (1f - Math.max(leve, baisse))
                + 0.18f * dresse;
        // Défenses : en sommeil elles se ramènent le long du corps.
        defenseG.xRot += -0.55f * sommeil;
        defenseD.xRot += -0.55f * sommeil;
        pointeG.xRot += 0.15f;
        pointeD.xRot += 0.15f;

        // Yeux : plissés en sommeil.
        float paupiere = Mth.lerp(sommeil, 1f, 0.18f);
        oeilG.yScale = paupiere;
        oeilD.yScale = paupiere;

        // Respiration en sommeil.
        float souffle = 1f + Mth.cos(age * 0.05f) * 0.035f * sommeil;
        poitrail.yScale = souffle;
    }
}
