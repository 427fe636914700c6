/*
 * Builds and animates a flat ray model whose outline changes with the raie's species. creer()
 * bakes one part tree under "corps" that holds every species' trunk, wing halves, head pieces and
 * tail at once, each outline stacked from thin slices along z. The constructor then fetches those
 * parts by name, so the names in both methods must match. On each call setupAnim reads espece()
 * and enfouie() from the entity, shows only the parts of that species, and sets the wing flap and
 * tail sway from the age value. cube() is the helper that turns each slice into its own named
 * child part.
 */
package com.fentetia.faune.client;

import com.fentetia.faune.FauneMod;
import com.fentetia.faune.betes.EspeceRaie;
import com.fentetia.faune.betes.Raie;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/**
 * Typed on Raie so setupAnim receives the entity itself and can read its species and buried state;
 * root() gives HierarchicalModel the tree it draws.
 */
public class ModeleRaie extends HierarchicalModel<Raie> {

    /**
     * Layer key built from the mod's id helper with the layer name "main"; the tree baked for it
     * has to contain every part name the constructor reads, or those getChild lookups fail.
     */
    public static final ModelLayerLocation COUCHE = new ModelLayerLocation(FauneMod.id("raie"), "main");

    /**
     * Root of the baked tree, returned by root(); it holds only "corps", whose offset places the
     * whole body.
     */
    private final ModelPart racine;
    // Ailes et leurs sous-parties par espèce.
    private final ModelPart aileG, aileD;
    /**
     * Species wing halves are children of aileG or aileD, so they inherit that side's flap
     * rotation and only need their visibility switched.
     */
    private final ModelPart mantaG, mantaD, losangeG, losangeD, aigleG, aigleD, disqueG, disqueD;
    /**
     * Species trunks hang directly under corps, not under the wing pivots, so they stay still
     * while the wings flap.
     */
    private final ModelPart troncManta, troncLosange, troncAigle, troncDisque;
    // Têtes + annexes.
    private final ModelPart cornes, bec, museau, epines;
    // Queue.
    private final ModelPart queue, fouet, aiguillon, queueManta, queueAigle, queueSkate, queueTorpille;

    /**
     * Reads the parts by the same names creer() gives them. The "yeux" part is never fetched, so
     * the eyes are never hidden and show for every species.
     */
    public ModeleRaie(final ModelPart racine) {
        this.racine = racine;
        // corps gets no field: it is never posed here, only used to reach its children.
        final ModelPart corps = racine.getChild("corps");
        this.aileG = corps.getChild("aile_g");
        this.aileD = corps.getChild("aile_d");
        this.mantaG = this.aileG.getChild("manta_g");
        this.mantaD = this.aileD.getChild("manta_d");
        this.losangeG = this.aileG.getChild("losange_g");
        this.losangeD = this.aileD.getChild("losange_d");
        this.aigleG = this.aileG.getChild("aigle_g");
        this.aigleD = this.aileD.getChild("aigle_d");
        this.disqueG = this.aileG.getChild("disque_g");
        this.disqueD = this.aileD.getChild("disque_d");
        this.troncManta = corps.getChild("tronc_manta");
        this.troncLosange = corps.getChild("tronc_losange");
        this.troncAigle = corps.getChild("tronc_aigle");
        this.troncDisque = corps.getChild("tronc_disque");
        this.cornes = corps.getChild("cornes");
        this.bec = corps.getChild("bec");
        this.museau = corps.getChild("museau");
        this.epines = corps.getChild("epines");
        this.queue = corps.getChild("queue");
        // fouet, aiguillon and the four species tails are children of queue, so the sway set on
        // queue in setupAnim moves whichever of them is visible.
        this.fouet = this.queue.getChild("fouet");
        this.aiguillon = this.queue.getChild("aiguillon");
        this.queueManta = this.queue.getChild("q_manta");
        this.queueAigle = this.queue.getChild("q_aigle");
        this.queueSkate = this.queue.getChild("q_skate");
        this.queueTorpille = this.queue.getChild("q_torpille");
    }

    /**
     * Defines the tree once for all species; setupAnim only hides and rotates it and never adds
     * parts. The layout is the root, then corps, then two wing pivots and the trunk, head and tail
     * groups at corps's origin, with each species' wing half nested under its side's pivot. Every
     * group is created empty here and filled by the cube() calls below.
     */
    public static LayerDefinition creer() {
        final MeshDefinition maille = new MeshDefinition();
        final PartDefinition racine = maille.getRoot();
        // Most slices span y -0.75 to 0.75 around this pivot, giving a body 1.5 thick whose centre
        // plane lies at y 23.2 in model space.
        final PartDefinition corps = racine.addOrReplaceChild("corps", CubeListBuilder.create(), PartPose.offset(0.0F, 23.2F, 0.0F));
        // Both wing pivots sit at corps's origin with no rotation, so a zRot on them turns each
        // wing about the z axis through the body's midline.
        final PartDefinition aileG = corps.addOrReplaceChild("aile_g", CubeListBuilder.create(), PartPose.ZERO);
        final PartDefinition aileD = corps.addOrReplaceChild("aile_d", CubeListBuilder.create(), PartPose.ZERO);
        final PartDefinition mantaG = aileG.addOrReplaceChild("manta_g", CubeListBuilder.create(), PartPose.ZERO);
        final PartDefinition mantaD = aileD.addOrReplaceChild("manta_d", CubeListBuilder.create(), PartPose.ZERO);
        final PartDefinition losangeG = aileG.addOrReplaceChild("losange_g", CubeListBuilder.create(), PartPose.ZERO);
        final PartDefinition losangeD = aileD.addOrReplaceChild("losange_d", CubeListBuilder.create(), PartPose.ZERO);
        final PartDefinition aigleG = aileG.addOrReplaceChild("aigle_g", CubeListBuilder.create(), PartPose.ZERO);
        final PartDefinition aigleD = aileD.addOrReplaceChild("aigle_d", CubeListBuilder.create(), PartPose.ZERO);
        final PartDefinition disqueG = aileG.addOrReplaceChild("disque_g", CubeListBuilder.create(), PartPose.ZERO);
        final PartDefinition disqueD = aileD.addOrReplaceChild("disque_d", CubeListBuilder.create(), PartPose.ZERO);
        final PartDefinition troncManta = corps.addOrReplaceChild("tronc_manta", CubeListBuilder.create(), PartPose.ZERO);
        final PartDefinition troncLosange = corps.addOrReplaceChild("tronc_losange", CubeListBuilder.create(), PartPose.ZERO);
        final PartDefinition troncAigle = corps.addOrReplaceChild("tronc_aigle", CubeListBuilder.create(), PartPose.ZERO);
        final PartDefinition troncDisque = corps.addOrReplaceChild("tronc_disque", CubeListBuilder.create(), PartPose.ZERO);
        final PartDefinition cornes = corps.addOrReplaceChild("cornes", CubeListBuilder.create(), PartPose.ZERO);
        final PartDefinition bec = corps.addOrReplaceChild("bec", CubeListBuilder.create(), PartPose.ZERO);
        final PartDefinition museau = corps.addOrReplaceChild("museau", CubeListBuilder.create(), PartPose.ZERO);
        final PartDefinition epines = corps.addOrReplaceChild("epines", CubeListBuilder.create(), PartPose.ZERO);
        // yeux exists only in the definition; no field points to it, so setupAnim leaves it at its
        // default pose and visibility.
        final PartDefinition yeux = corps.addOrReplaceChild("yeux", CubeListBuilder.create(), PartPose.ZERO);
        // The tail pivot is also at the body origin, so its yRot swings the tail in an arc around
        // the body centre rather than around the tail boxes' front end, which starts at z 6.2 or
        // later.
        final PartDefinition queue = corps.addOrReplaceChild("queue", CubeListBuilder.create(), PartPose.ZERO);
        final PartDefinition fouet = queue.addOrReplaceChild("fouet", CubeListBuilder.create(), PartPose.ZERO);
        final PartDefinition aiguillon = queue.addOrReplaceChild("aiguillon", CubeListBuilder.create(), PartPose.ZERO);
        final PartDefinition qManta = queue.addOrReplaceChild("q_manta", CubeListBuilder.create(), PartPose.ZERO);
        final PartDefinition qAigle = queue.addOrReplaceChild("q_aigle", CubeListBuilder.create(), PartPose.ZERO);
        final PartDefinition qSkate = queue.addOrReplaceChild("q_skate", CubeListBuilder.create(), PartPose.ZERO);
        final PartDefinition qTorpille = queue.addOrReplaceChild("q_torpille", CubeListBuilder.create(), PartPose.ZERO);

        // ---------------- Tronc — Manta ----------------
        cube(troncManta, "tronc_manta0", 0, 0, -1.8F, -0.75F, -11.28F, 3.6F, 1.5F, 2.05F, 0F, 0F, 0F);
        // Ailes Manta
        cube(mantaG, "manta_g0", 14, 0, -2.23F, -0.75F, -11.28F, 2.23F, 1.5F, 2.05F, 0F, 0F, 0F);
        // The right half mirrors the left: it starts where the left ends, at x 0 here, and has the
        // same width of 2.23, so the pair is symmetric about the midline.
        cube(mantaD, "manta_d0", 25, 0, 0.0F, -0.75F, -11.28F, 2.23F, 1.5F, 2.05F, 0F, 0F, 0F);
        // Each row is one trunk slice plus a left and a right wing slice at the same z. Rows step
        // 1.5 along z (-11.28 to -9.78) while every slice is 2.05 deep, so neighbouring rows
        // overlap by 0.55 and the outline has no gaps.
        cube(troncManta, "tronc_manta1", 36, 0, -2.68F, -0.75F, -9.78F, 5.36F, 1.5F, 2.05F, 0F, 0F, 0F);
        // Ailes Manta
        cube(mantaG, "manta_g1", 53, 0, -6.7F, -0.75F, -9.78F, 5.82F, 1.5F, 2.05F, 0F, 0F, 0F);
        // The left slice ends at -6.7 + 5.82 = -0.88 and the right one starts at 0.88, so each
        // wing slice reaches inside the trunk slice, which spans -2.68 to 2.68.
        cube(mantaD, "manta_d1", 71, 0, 0.88F, -0.75F, -9.78F, 5.82F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(troncManta, "tronc_manta2", 89, 0, -3.6F, -0.75F, -8.28F, 7.2F, 1.5F, 2.05F, 0F, 0F, 0F);
        // Ailes Manta
        cube(mantaG, "manta_g2", 110, 0, -11.16F, -0.75F, -8.28F, 9.36F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(mantaD, "manta_d2", 135, 0, 1.8F, -0.75F, -8.28F, 9.36F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(troncManta, "tronc_manta3", 160, 0, -3.6F, -0.75F, -6.78F, 7.2F, 1.5F, 2.05F, 0F, 0F, 0F);
        // Ailes Manta
        cube(mantaG, "manta_g3", 181, 0, -15.62F, -0.75F, -6.78F, 13.83F, 1.5F, 2.05F, 0F, 0F, 0F);
        // In rows 2 to 9 the trunk keeps its full width of 7.2, from -3.6 to 3.6, and the wing
        // inner edges stay at ±1.8, inside it; only the outer edge changes, peaking at ±19.96 in
        // the next row.
        cube(mantaD, "manta_d3", 215, 0, 1.8F, -0.75F, -6.78F, 13.83F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(troncManta, "tronc_manta4", 0, 6, -3.6F, -0.75F, -5.28F, 7.2F, 1.5F, 2.05F, 0F, 0F, 0F);
        // Ailes Manta
        cube(mantaG, "manta_g4", 21, 6, -19.96F, -0.75F, -5.28F, 18.16F, 1.5F, 2.05F, 0F, 0F, 0F);
        // This is the widest manta row: the left slice covers -19.96 to -1.8 and the right 1.8 to
        // 19.96, so the manta spans about 39.9 across.
        cube(mantaD, "manta_d4", 64, 6, 1.8F, -0.75F, -5.28F, 18.16F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(troncManta, "tronc_manta5", 107, 6, -3.6F, -0.75F, -3.77F, 7.2F, 1.5F, 2.05F, 0F, 0F, 0F);
        // Ailes Manta
        cube(mantaG, "manta_g5", 128, 6, -17.86F, -0.75F, -3.77F, 16.06F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(mantaD, "manta_d5", 167, 6, 1.8F, -0.75F, -3.77F, 16.06F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(troncManta, "tronc_manta6", 206, 6, -3.6F, -0.75F, -2.27F, 7.2F, 1.5F, 2.05F, 0F, 0F, 0F);
        // Ailes Manta
        cube(mantaG, "manta_g6", 0, 12, -15.76F, -0.75F, -2.27F, 13.96F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(mantaD, "manta_d6", 35, 12, 1.8F, -0.75F, -2.27F, 13.96F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(troncManta, "tronc_manta7", 70, 12, -3.6F, -0.75F, -0.78F, 7.2F, 1.5F, 2.05F, 0F, 0F, 0F);
        // Ailes Manta
        cube(mantaG, "manta_g7", 91, 12, -13.66F, -0.75F, -0.78F, 11.86F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(mantaD, "manta_d7", 121, 12, 1.8F, -0.75F, -0.78F, 11.86F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(troncManta, "tronc_manta8", 151, 12, -3.6F, -0.75F, 0.72F, 7.2F, 1.5F, 2.05F, 0F, 0F, 0F);
        // Ailes Manta
        cube(mantaG, "manta_g8", 172, 12, -11.55F, -0.75F, 0.72F, 9.75F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(mantaD, "manta_d8", 198, 12, 1.8F, -0.75F, 0.72F, 9.75F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(troncManta, "tronc_manta9", 224, 12, -3.6F, -0.75F, 2.23F, 7.2F, 1.5F, 2.05F, 0F, 0F, 0F);
        // Ailes Manta
        cube(mantaG, "manta_g9", 0, 18, -9.45F, -0.75F, 2.23F, 7.65F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(mantaD, "manta_d9", 22, 18, 1.8F, -0.75F, 2.23F, 7.65F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(troncManta, "tronc_manta10", 44, 18, -2.94F, -0.75F, 3.73F, 5.88F, 1.5F, 2.05F, 0F, 0F, 0F);
        // Ailes Manta
        cube(mantaG, "manta_g10", 62, 18, -7.35F, -0.75F, 3.73F, 6.21F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(mantaD, "manta_d10", 81, 18, 1.14F, -0.75F, 3.73F, 6.21F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(troncManta, "tronc_manta11", 100, 18, -2.1F, -0.75F, 5.22F, 4.2F, 1.5F, 2.05F, 0F, 0F, 0F);
        // Ailes Manta
        cube(mantaG, "manta_g11", 115, 18, -5.25F, -0.75F, 5.22F, 4.95F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(mantaD, "manta_d11", 132, 18, 0.3F, -0.75F, 5.22F, 4.95F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(troncManta, "tronc_manta12", 149, 18, -1.8F, -0.75F, 6.72F, 3.6F, 1.5F, 2.05F, 0F, 0F, 0F);
        // Ailes Manta
        cube(mantaG, "manta_g12", 163, 18, -3.15F, -0.75F, 6.72F, 3.15F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(mantaD, "manta_d12", 176, 18, 0.0F, -0.75F, 6.72F, 3.15F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(troncManta, "tronc_manta13", 189, 18, -1.8F, -0.75F, 8.22F, 3.6F, 1.5F, 2.05F, 0F, 0F, 0F);
        // Ailes Manta
        cube(mantaG, "manta_g13", 203, 18, -1.05F, -0.75F, 8.22F, 1.05F, 1.5F, 2.05F, 0F, 0F, 0F);
        // The manta's last row ends at z 8.22 + 2.05 = 10.27, just past where the manta tail box
        // starts at z 10.2.
        cube(mantaD, "manta_d13", 212, 18, 0.0F, -0.75F, 8.22F, 1.05F, 1.5F, 2.05F, 0F, 0F, 0F);
        // ---------------- Tronc — Losange ----------------
        cube(troncLosange, "tronc_losange0", 221, 18, -1.8F, -0.75F, -9.28F, 3.6F, 1.5F, 2.05F, 0F, 0F, 0F);
        // Ailes Losange
        cube(losangeG, "losange_g0", 235, 18, -1.09F, -0.75F, -9.28F, 1.09F, 1.5F, 2.05F, 0F, 0F, 0F);
        // The losange outline starts further back than the manta, at z -9.28. Its widths rise to
        // 10.16 in row 5 and fall to 0.93 per side in its last row.
        cube(losangeD, "losange_d0", 244, 18, 0.0F, -0.75F, -9.28F, 1.09F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(troncLosange, "tronc_losange1", 0, 24, -1.8F, -0.75F, -7.78F, 3.6F, 1.5F, 2.05F, 0F, 0F, 0F);
        // Ailes Losange
        cube(losangeG, "losange_g1", 14, 24, -3.26F, -0.75F, -7.78F, 3.26F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(losangeD, "losange_d1", 27, 24, 0.0F, -0.75F, -7.78F, 3.26F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(troncLosange, "tronc_losange2", 40, 24, -2.17F, -0.75F, -6.28F, 4.35F, 1.5F, 2.05F, 0F, 0F, 0F);
        // Ailes Losange
        cube(losangeG, "losange_g2", 55, 24, -5.43F, -0.75F, -6.28F, 5.06F, 1.5F, 2.05F, 0F, 0F, 0F);
        // Where a wing slice overlaps the trunk, its inner edge is set inside the trunk instead of
        // at 0: here -5.43 + 5.06 = -0.37, and the right slice starts at 0.37.
        cube(losangeD, "losange_d2", 72, 24, 0.37F, -0.75F, -6.28F, 5.06F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(troncLosange, "tronc_losange3", 89, 24, -3.04F, -0.75F, -4.78F, 6.09F, 1.5F, 2.05F, 0F, 0F, 0F);
        // Ailes Losange
        cube(losangeG, "losange_g3", 108, 24, -7.61F, -0.75F, -4.78F, 6.37F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(losangeD, "losange_d3", 127, 24, 1.24F, -0.75F, -4.78F, 6.37F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(troncLosange, "tronc_losange4", 146, 24, -3.6F, -0.75F, -3.27F, 7.2F, 1.5F, 2.05F, 0F, 0F, 0F);
        // Ailes Losange
        cube(losangeG, "losange_g4", 167, 24, -9.78F, -0.75F, -3.27F, 7.98F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(losangeD, "losange_d4", 190, 24, 1.8F, -0.75F, -3.27F, 7.98F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(troncLosange, "tronc_losange5", 213, 24, -3.6F, -0.75F, -1.77F, 7.2F, 1.5F, 2.05F, 0F, 0F, 0F);
        // Ailes Losange
        cube(losangeG, "losange_g5", 0, 30, -11.96F, -0.75F, -1.77F, 10.16F, 1.5F, 2.05F, 0F, 0F, 0F);
        // This is the widest losange row, with outer edges at ±11.96.
        cube(losangeD, "losange_d5", 27, 30, 1.8F, -0.75F, -1.77F, 10.16F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(troncLosange, "tronc_losange6", 54, 30, -3.6F, -0.75F, -0.28F, 7.2F, 1.5F, 2.05F, 0F, 0F, 0F);
        // Ailes Losange
        cube(losangeG, "losange_g6", 75, 30, -10.19F, -0.75F, -0.28F, 8.39F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(losangeD, "losange_d6", 98, 30, 1.8F, -0.75F, -0.28F, 8.39F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(troncLosange, "tronc_losange7", 121, 30, -3.33F, -0.75F, 1.23F, 6.67F, 1.5F, 2.05F, 0F, 0F, 0F);
        // Ailes Losange
        cube(losangeG, "losange_g7", 141, 30, -8.33F, -0.75F, 1.23F, 6.8F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(losangeD, "losange_d7", 161, 30, 1.53F, -0.75F, 1.23F, 6.8F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(troncLosange, "tronc_losange8", 181, 30, -2.59F, -0.75F, 2.73F, 5.19F, 1.5F, 2.05F, 0F, 0F, 0F);
        // Ailes Losange
        cube(losangeG, "losange_g8", 198, 30, -6.48F, -0.75F, 2.73F, 5.69F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(losangeD, "losange_d8", 216, 30, 0.79F, -0.75F, 2.73F, 5.69F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(troncLosange, "tronc_losange9", 234, 30, -1.85F, -0.75F, 4.22F, 3.7F, 1.5F, 2.05F, 0F, 0F, 0F);
        // Ailes Losange
        cube(losangeG, "losange_g9", 0, 36, -4.63F, -0.75F, 4.22F, 4.58F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(losangeD, "losange_d9", 16, 36, 0.05F, -0.75F, 4.22F, 4.58F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(troncLosange, "tronc_losange10", 32, 36, -1.8F, -0.75F, 5.72F, 3.6F, 1.5F, 2.05F, 0F, 0F, 0F);
        // Ailes Losange
        cube(losangeG, "losange_g10", 46, 36, -2.78F, -0.75F, 5.72F, 2.78F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(losangeD, "losange_d10", 58, 36, 0.0F, -0.75F, 5.72F, 2.78F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(troncLosange, "tronc_losange11", 70, 36, -1.8F, -0.75F, 7.22F, 3.6F, 1.5F, 2.05F, 0F, 0F, 0F);
        // Ailes Losange
        cube(losangeG, "losange_g11", 84, 36, -0.93F, -0.75F, 7.22F, 0.93F, 1.5F, 2.05F, 0F, 0F, 0F);
        // The last losange row ends at z 7.22 + 2.05 = 9.27; the pastenague fouet starts at z 8.2,
        // under that row.
        cube(losangeD, "losange_d11", 92, 36, 0.0F, -0.75F, 7.22F, 0.93F, 1.5F, 2.05F, 0F, 0F, 0F);
        // ---------------- Tronc — Aigle ----------------
        cube(troncAigle, "tronc_aigle0", 100, 36, -1.8F, -0.75F, -9.28F, 3.6F, 1.5F, 2.05F, 0F, 0F, 0F);
        // Ailes Aigle
        cube(aigleG, "aigle_g0", 114, 36, -2.05F, -0.75F, -9.28F, 2.05F, 1.5F, 2.05F, 0F, 0F, 0F);
        // The aigle outline uses the same z rows as the losange, from -9.28 to 7.22, and differs
        // only in widths, which peak at ±13.25 in row 4.
        cube(aigleD, "aigle_d0", 125, 36, 0.0F, -0.75F, -9.28F, 2.05F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(troncAigle, "tronc_aigle1", 136, 36, -2.08F, -0.75F, -7.78F, 4.17F, 1.5F, 2.05F, 0F, 0F, 0F);
        // Ailes Aigle
        cube(aigleG, "aigle_g1", 151, 36, -5.21F, -0.75F, -7.78F, 4.93F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(aigleD, "aigle_d1", 167, 36, 0.28F, -0.75F, -7.78F, 4.93F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(troncAigle, "tronc_aigle2", 183, 36, -3.22F, -0.75F, -6.28F, 6.43F, 1.5F, 2.05F, 0F, 0F, 0F);
        // Ailes Aigle
        cube(aigleG, "aigle_g2", 202, 36, -8.04F, -0.75F, -6.28F, 6.62F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(aigleD, "aigle_d2", 222, 36, 1.42F, -0.75F, -6.28F, 6.62F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(troncAigle, "tronc_aigle3", 0, 42, -3.6F, -0.75F, -4.78F, 7.2F, 1.5F, 2.05F, 0F, 0F, 0F);
        // Ailes Aigle
        cube(aigleG, "aigle_g3", 21, 42, -10.7F, -0.75F, -4.78F, 8.9F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(aigleD, "aigle_d3", 45, 42, 1.8F, -0.75F, -4.78F, 8.9F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(troncAigle, "tronc_aigle4", 69, 42, -3.6F, -0.75F, -3.27F, 7.2F, 1.5F, 2.05F, 0F, 0F, 0F);
        // Ailes Aigle
        cube(aigleG, "aigle_g4", 90, 42, -13.25F, -0.75F, -3.27F, 11.45F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(aigleD, "aigle_d4", 120, 42, 1.8F, -0.75F, -3.27F, 11.45F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(troncAigle, "tronc_aigle5", 150, 42, -3.6F, -0.75F, -1.77F, 7.2F, 1.5F, 2.05F, 0F, 0F, 0F);
        // Ailes Aigle
        cube(aigleG, "aigle_g5", 171, 42, -12.45F, -0.75F, -1.77F, 10.65F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(aigleD, "aigle_d5", 199, 42, 1.8F, -0.75F, -1.77F, 10.65F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(troncAigle, "tronc_aigle6", 227, 42, -3.6F, -0.75F, -0.28F, 7.2F, 1.5F, 2.05F, 0F, 0F, 0F);
        // Ailes Aigle
        cube(aigleG, "aigle_g6", 0, 48, -10.27F, -0.75F, -0.28F, 8.47F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(aigleD, "aigle_d6", 24, 48, 1.8F, -0.75F, -0.28F, 8.47F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(troncAigle, "tronc_aigle7", 48, 48, -3.26F, -0.75F, 1.23F, 6.52F, 1.5F, 2.05F, 0F, 0F, 0F);
        // Ailes Aigle
        cube(aigleG, "aigle_g7", 68, 48, -8.15F, -0.75F, 1.23F, 6.69F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(aigleD, "aigle_d7", 88, 48, 1.46F, -0.75F, 1.23F, 6.69F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(troncAigle, "tronc_aigle8", 108, 48, -2.44F, -0.75F, 2.73F, 4.89F, 1.5F, 2.05F, 0F, 0F, 0F);
        // Ailes Aigle
        cube(aigleG, "aigle_g8", 124, 48, -6.11F, -0.75F, 2.73F, 5.46F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(aigleD, "aigle_d8", 142, 48, 0.64F, -0.75F, 2.73F, 5.46F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(troncAigle, "tronc_aigle9", 160, 48, -1.8F, -0.75F, 4.22F, 3.6F, 1.5F, 2.05F, 0F, 0F, 0F);
        // Ailes Aigle
        cube(aigleG, "aigle_g9", 174, 48, -4.15F, -0.75F, 4.22F, 4.15F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(aigleD, "aigle_d9", 189, 48, 0.0F, -0.75F, 4.22F, 4.15F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(troncAigle, "tronc_aigle10", 204, 48, -1.8F, -0.75F, 5.72F, 3.6F, 1.5F, 2.05F, 0F, 0F, 0F);
        // Ailes Aigle
        cube(aigleG, "aigle_g10", 218, 48, -2.31F, -0.75F, 5.72F, 2.31F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(aigleD, "aigle_d10", 229, 48, 0.0F, -0.75F, 5.72F, 2.31F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(troncAigle, "tronc_aigle11", 240, 48, -1.8F, -0.75F, 7.22F, 3.6F, 1.5F, 2.05F, 0F, 0F, 0F);
        // Ailes Aigle
        cube(aigleG, "aigle_g11", 0, 54, -0.65F, -0.75F, 7.22F, 0.65F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(aigleD, "aigle_d11", 8, 54, 0.0F, -0.75F, 7.22F, 0.65F, 1.5F, 2.05F, 0F, 0F, 0F);
        // ---------------- Tronc — Disque ----------------
        cube(troncDisque, "tronc_disque0", 16, 54, -1.8F, -0.75F, -7.28F, 3.6F, 1.5F, 2.05F, 0F, 0F, 0F);
        // Ailes Disque
        cube(disqueG, "disque_g0", 30, 54, -3.44F, -0.75F, -7.28F, 3.44F, 1.5F, 2.05F, 0F, 0F, 0F);
        // The disque has fewer and shorter rows: nine rows from z -7.28 to 4.72, the last ending
        // at 6.77.
        cube(disqueD, "disque_d0", 43, 54, 0.0F, -0.75F, -7.28F, 3.44F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(troncDisque, "tronc_disque1", 56, 54, -2.24F, -0.75F, -5.78F, 4.47F, 1.5F, 2.05F, 0F, 0F, 0F);
        // Ailes Disque
        cube(disqueG, "disque_g1", 72, 54, -5.59F, -0.75F, -5.78F, 5.15F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(disqueD, "disque_d1", 89, 54, 0.44F, -0.75F, -5.78F, 5.15F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(troncDisque, "tronc_disque2", 106, 54, -2.69F, -0.75F, -4.28F, 5.37F, 1.5F, 2.05F, 0F, 0F, 0F);
        // Ailes Disque
        cube(disqueG, "disque_g2", 123, 54, -6.72F, -0.75F, -4.28F, 5.83F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(disqueD, "disque_d2", 141, 54, 0.89F, -0.75F, -4.28F, 5.83F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(troncDisque, "tronc_disque3", 159, 54, -2.92F, -0.75F, -2.77F, 5.85F, 1.5F, 2.05F, 0F, 0F, 0F);
        // Ailes Disque
        cube(disqueG, "disque_g3", 177, 54, -7.31F, -0.75F, -2.77F, 6.19F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(disqueD, "disque_d3", 196, 54, 1.12F, -0.75F, -2.77F, 6.19F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(troncDisque, "tronc_disque4", 215, 54, -3.0F, -0.75F, -1.27F, 6.0F, 1.5F, 2.05F, 0F, 0F, 0F);
        // Ailes Disque
        cube(disqueG, "disque_g4", 234, 54, -7.5F, -0.75F, -1.27F, 6.3F, 1.5F, 2.05F, 0F, 0F, 0F);
        // Row 4 is the middle one, with outer edges at ±7.5. Rows 5 to 8 repeat rows 3 to 0 with
        // only z changed, which makes the outline symmetric front to back.
        cube(disqueD, "disque_d4", 0, 60, 1.2F, -0.75F, -1.27F, 6.3F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(troncDisque, "tronc_disque5", 19, 60, -2.92F, -0.75F, 0.22F, 5.85F, 1.5F, 2.05F, 0F, 0F, 0F);
        // Ailes Disque
        cube(disqueG, "disque_g5", 37, 60, -7.31F, -0.75F, 0.22F, 6.19F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(disqueD, "disque_d5", 56, 60, 1.12F, -0.75F, 0.22F, 6.19F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(troncDisque, "tronc_disque6", 75, 60, -2.69F, -0.75F, 1.73F, 5.37F, 1.5F, 2.05F, 0F, 0F, 0F);
        // Ailes Disque
        cube(disqueG, "disque_g6", 92, 60, -6.72F, -0.75F, 1.73F, 5.83F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(disqueD, "disque_d6", 110, 60, 0.89F, -0.75F, 1.73F, 5.83F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(troncDisque, "tronc_disque7", 128, 60, -2.24F, -0.75F, 3.23F, 4.47F, 1.5F, 2.05F, 0F, 0F, 0F);
        // Ailes Disque
        cube(disqueG, "disque_g7", 144, 60, -5.59F, -0.75F, 3.23F, 5.15F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(disqueD, "disque_d7", 161, 60, 0.44F, -0.75F, 3.23F, 5.15F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(troncDisque, "tronc_disque8", 178, 60, -1.8F, -0.75F, 4.72F, 3.6F, 1.5F, 2.05F, 0F, 0F, 0F);
        // Ailes Disque
        cube(disqueG, "disque_g8", 192, 60, -3.44F, -0.75F, 4.72F, 3.44F, 1.5F, 2.05F, 0F, 0F, 0F);
        cube(disqueD, "disque_d8", 205, 60, 0.0F, -0.75F, 4.72F, 3.44F, 1.5F, 2.05F, 0F, 0F, 0F);
        // Cornes Manta
        cube(cornes, "corne_g", 218, 60, -2.15F, -0.75F, -11.15F, 1.7F, 1.5F, 2.8F, 0F, 0F, 0F);
        // The two horns start at z -11.15 and are 2.8 deep, so they reach -8.35 and overlap the
        // manta's front rows. Their inner edges at ±0.45 leave a 0.9 gap at the midline.
        cube(cornes, "corne_d", 229, 60, 0.45F, -0.75F, -11.15F, 1.7F, 1.5F, 2.8F, 0F, 0F, 0F);
        // ---------------- Têtes ----------------
        // Tête Aigle
        cube(bec, "bec", 240, 60, -1.15F, -0.9F, -12.2F, 2.3F, 1.9F, 3.6F, 0F, 0F, 0F);
        // Tête Skate
        cube(museau, "museau", 0, 68, -0.7F, -0.75F, -12.0F, 1.4F, 1.5F, 3.4F, 0F, 0F, 0F);
        // The five spines span y -1.55 to -0.85, just beyond the slices' face at -0.75, and are
        // spaced 2.2 apart along z, from -6 to 2.8.
        cube(epines, "epine0", 12, 68, -0.28F, -1.55F, -6.0F, 0.56F, 0.7F, 0.7F, 0F, 0F, 0F);
        cube(epines, "epine1", 17, 68, -0.28F, -1.55F, -3.8F, 0.56F, 0.7F, 0.7F, 0F, 0F, 0F);
        cube(epines, "epine2", 22, 68, -0.28F, -1.55F, -1.6F, 0.56F, 0.7F, 0.7F, 0F, 0F, 0F);
        cube(epines, "epine3", 27, 68, -0.28F, -1.55F, 0.6F, 0.56F, 0.7F, 0.7F, 0F, 0F, 0F);
        cube(epines, "epine4", 32, 68, -0.28F, -1.55F, 2.8F, 0.56F, 0.7F, 0.7F, 0F, 0F, 0F);
        // ---------------- Queue ----------------
        // Queue Manta
        cube(qManta, "q_manta", 37, 68, -0.28F, -0.4F, 10.2F, 0.56F, 0.8F, 5.5F, 0F, 0F, 0F);
        // Queue Pastenague
        cube(fouet, "fouet", 52, 68, -0.18F, -0.35F, 8.2F, 0.36F, 0.7F, 15.0F, 0F, 0F, 0F);
        // The sting covers z 9 to 10.1 on the fouet and rises to y -1.55. Both parts hang from the
        // queue pivot, so they sway together, and both are shown only for pastenague.
        cube(aiguillon, "aiguillon", 85, 68, -0.22F, -1.55F, 9.0F, 0.44F, 1.3F, 1.1F, 0F, 0F, 0F);
        // Queue Aigle
        cube(qAigle, "q_aigle", 91, 68, -0.22F, -0.35F, 8.2F, 0.44F, 0.7F, 10.0F, 0F, 0F, 0F);
        // Queue Torpille
        cube(qTorpille, "q_torpille", 114, 68, -0.7F, -0.5F, 6.2F, 1.4F, 1.0F, 3.6F, 0F, 0F, 0F);
        // Queue Skate
        cube(qSkate, "q_skate", 126, 68, -0.26F, -0.4F, 8.2F, 0.52F, 0.8F, 8.5F, 0F, 0F, 0F);
        // ---------------- Yeux ----------------
        cube(yeux, "oeil_g", 147, 68, -2.3F, -1.85F, -5.5F, 1.1F, 0.9F, 1.1F, 0F, 0F, 0F);
        // The eyes mirror each other: the left spans x -2.3 to -1.2 and the right 1.2 to 2.3, both
        // at z -5.5.
        cube(yeux, "oeil_d", 154, 68, 1.2F, -1.85F, -5.5F, 1.1F, 0.9F, 1.1F, 0F, 0F, 0F);
        // 256 by 256 is the texture space in which the u,v offsets above are laid out; the highest
        // offsets used are u 244 and v 68.
        return LayerDefinition.create(maille, 256, 256);
    }

    /**
     * Gives HierarchicalModel the baked root so it can draw and pose the whole tree from it.
     */
    @Override
    public ModelPart root() {
        return this.racine;
    }

    /**
     * The pose depends only on the species, the buried state and age; pas, amplitude, lacet and
     * tangage are not read.
     */
    @Override
    public void setupAnim(final Raie raie, final float pas, final float amplitude, final float age,
            final float lacet, final float tangage) {
        final EspeceRaie espece = raie.espece();
        final boolean manta = espece == EspeceRaie.MANTA;
        final boolean aigle = espece == EspeceRaie.AIGLE;
        // TORPILLE maps to the disque outline and tail, not to parts named after it.
        final boolean disque = espece == EspeceRaie.TORPILLE;
        final boolean skate = espece == EspeceRaie.SKATE;
        final boolean pastenague = espece == EspeceRaie.PASTENAGUE;
        // Pastenague and skate share the losange trunk and wings and differ only in their head and
        // tail parts.
        final boolean losange = pastenague || skate;

        // Visibilité des ailes, troncs, têtes et queues selon l'espèce.
        this.mantaG.visible = manta;
        this.mantaD.visible = manta;
        // Every toggled part is assigned on every call, true or false, so nothing shown for a
        // previous raie posed with this model stays visible.
        this.cornes.visible = manta;
        this.queueManta.visible = manta;
        this.losangeG.visible = losange;
        this.losangeD.visible = losange;
        this.fouet.visible = pastenague;
        this.aiguillon.visible = pastenague;
        this.aigleG.visible = aigle;
        this.aigleD.visible = aigle;
        this.bec.visible = aigle;
        this.queueAigle.visible = aigle;
        this.disqueG.visible = disque;
        this.disqueD.visible = disque;
        // A species outside the five tested here leaves every trunk, wing, head and tail hidden,
        // and only the eyes are drawn.
        this.troncManta.visible = manta;
        this.troncLosange.visible = losange;
        this.troncAigle.visible = aigle;
        this.troncDisque.visible = disque;
        this.queueTorpille.visible = disque;
        this.museau.visible = skate;
        this.epines.visible = skate;
        this.queueSkate.visible = skate;

        // Nage : ailes qui ondulent, plus amples et plus lentes chez Manta/Aigle.
        final float cadence = manta || aigle ? 0.16F : 0.32F;
        // force is the peak wing angle in radians, and default covers SKATE and PASTENAGUE with
        // 0.10. With a cadence of 0.16 a full beat takes 2π/0.16 ≈ 39.3 age units, against about
        // 19.6 at 0.32.
        final float force = switch (espece) {
            case MANTA -> 0.38F;
            case AIGLE -> 0.28F;
            case TORPILLE -> 0.04F;
            default -> 0.10F;
        };
        // A buried raie gets zero amplitude, so onde stays 0 and both wings lie flat whatever the
        // age.
        final float battement = raie.enfouie() ? 0.0F : force;
        // Example: a manta at age 10 gives sin(1.6) ≈ 0.9996, times 0.38 ≈ 0.38 rad on the left
        // wing and -0.38 on the right.
        final float onde = Mth.sin(age * cadence) * battement;
        this.aileG.zRot = onde;
        // Opposite signs make the two halves move as mirror images about the midline.
        this.aileD.zRot = -onde;
        this.aileG.xRot = 0.0F; // ailes à plat
        this.aileD.xRot = 0.0F;
        // Cornes au repos.
        this.cornes.xRot = 0.0F;
        this.cornes.zRot = 0.0F;
        // Queue : légère ondulation latérale, immobile si enfouie.
        this.queue.yRot = Mth.sin(age * 0.14F) * (raie.enfouie() ? 0.0F : 0.18F);
        // The sway peaks at 0.18 rad, with a period of 2π/0.14 ≈ 44.9 age units. A pastenague's
        // tail also tilts 0.15 rad about x; every other species' tail stays level.
        this.queue.xRot = pastenague ? 0.15F : 0.0F;
    }

    /**
     * Adds one box as a new child of parent named nom, with its texture taken from cell (u, v).
     * The box's corner is (x, y, z), its size is (sx, sy, sz), and (ox, oy, oz) is the child's
     * offset from parent, which every call above passes as 0. addOrReplaceChild keys on the name,
     * so reusing a name under the same parent would replace the earlier box.
     */
    private static PartDefinition cube(final PartDefinition parent, final String nom,
            final int u, final int v, final float x, final float y, final float z,
            final float sx, final float sy, final float sz, final float ox, final float oy, final float oz) {
        // CubeDeformation.NONE keeps the box at exactly the given size, with no inflation.
        return parent.addOrReplaceChild(nom, CubeListBuilder.create().texOffs(u, v)
                .addBox(x, y, z, sx, sy, sz, CubeDeformation.NONE), PartPose.offset(ox, oy, oz));
    }
}
