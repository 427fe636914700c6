/*
 * Draws each battle tile in two layers: a translucent team-coloured square when the tile belongs
 * to an arena, otherwise its stacked quarter-size blocks, and then the tile's mob through
 * HeadModelRenderer.renderAnime. The mob's position and pose come from one of three sources. In
 * combat they are server values interpolated by partial tick. Inside an arena outside combat, the
 * mob holds a fixed idle pose at the tile centre. Otherwise a client-only wander simulation (Vie)
 * is stepped by game ticks. Per-tile client state lives in two maps keyed by the tile's packed
 * BlockPos: the wander state and the limb-cycle accumulator (Pas).
 */
package com.fentetia.mobhead.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fentetia.mobhead.AreneAffrontement;
import com.fentetia.mobhead.GroupeDePlateaux;
import com.fentetia.mobhead.PlateauAffrontementBlockEntity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;

/**
 * Rend les plateaux : le décor empilé ou la teinte du camp, puis le mob de la case,
 * animé selon qu'il combat, attend dans une arène ou erre librement.
 */
public final class PlateauAffrontementRenderer implements BlockEntityRenderer<PlateauAffrontementBlockEntity> {

    /**
     * Drawn with entityTranslucent, this texture lets the vertex colour alone give the team tint.
     */
    private static final ResourceLocation BLANC =
            ResourceLocation.withDefaultNamespace("textures/block/white_wool.png");

    /**
     * Comes from the renderer context and draws the decoration mini-blocks in dessinerDecor.
     */
    private final BlockRenderDispatcher blocs;
    /** État d'errance hors combat, par position de dalle. */
    private final Map<Long, Vie> vies = new HashMap<>();

    public PlateauAffrontementRenderer(BlockEntityRendererProvider.Context contexte) {
        this.blocs = contexte.getBlockRenderDispatcher();
    }

    @Override
    public boolean shouldRenderOffScreen(PlateauAffrontementBlockEntity carreau) {
        // Le mob peut sortir de sa dalle.
        return true;
    }

    @Override
    public AABB getRenderBoundingBox(PlateauAffrontementBlockEntity carreau) {
        // Engaged tiles get a box 11 blocks wider and 3 taller because the mob roams the arena. A
        // tile in a group gets a box spanning three blocks per axis from the group origin, enough
        // for the wander bounds that reach 1.86 past it.
        AABB bloc = new AABB(carreau.getBlockPos());
        if (carreau.engage()) return bloc.inflate(11.0, 3.0, 11.0);
        if (carreau.getLevel() != null) {
            GroupeDePlateaux groupe = GroupeDePlateaux.trouver(carreau.getLevel(), carreau.getBlockPos());
            if (groupe != null) return new AABB(groupe.origine()).expandTowards(2.0, 2.0, 2.0);
        }
        return bloc.inflate(1.5, 3.0, 1.5);
    }

    @Override
    public void render(
            PlateauAffrontementBlockEntity carreau, float partiel,
            PoseStack pose, MultiBufferSource tampons, int lumiere, int overlay) {
        // Without a level there is no arena, so the tile falls back to the decoration and wander
        // paths.
        AreneAffrontement arene = carreau.getLevel() == null ? null
                : AreneAffrontement.trouver(carreau.getLevel(), carreau.getBlockPos());

        // Dans une arène : teinte du camp ; sinon le décor empilé de la dalle.
        if (arene != null) {
            teinterCamp(carreau, arene, pose, tampons, lumiere);
        } else {
            dessinerDecor(carreau, pose, tampons, lumiere);
        }
        ResourceLocation entite = carreau.entite();
        if (entite == null) {
            // Dropping the wander state means a mob placed later restarts from the tile centre
            // with a fresh timer.
            vies.remove(carreau.getBlockPos().asLong());
            return;
        }
        // Engagé, sans vie et animation de mort terminée : plus rien à rendre.
        if (carreau.engage() && carreau.vie() <= 0f && carreau.mort() <= 0) return;

        // t is fractional time for the smooth sine motions; tick is whole game time used to step
        // the simulations. Both are 0 without a level.
        float t = carreau.getLevel() == null ? 0f : carreau.getLevel().getGameTime() + partiel;
        long tick = carreau.getLevel() == null ? 0L : carreau.getLevel().getGameTime();
        // An engaged tile whose sens is null is not treated as combat and uses the arena or wander
        // branch instead.
        boolean combat = carreau.engage() && carreau.sens() != null;
        boolean vole = carreau.vole() || HeadModelRenderer.vole(entite, carreau.variante());
        float x, y, z, yaw, tete, pitch, elan, coup = 0f;
        int blesse = 0, mort = 0;
        if (combat) {
            // Combat : le serveur pilote — interpolé vers ses lieux.
            x = Mth.lerp(partiel, carreau.lieuXo(), carreau.lieuX());
            z = Mth.lerp(partiel, carreau.lieuZo(), carreau.lieuZ());
            y = Mth.lerp(partiel, carreau.lieuYo(), carreau.lieuY());
            // rotLerp interpolates along the shorter arc, so a heading crossing ±180 degrees does
            // not spin the long way.
            yaw = Mth.rotLerp(partiel, carreau.capO(), carreau.cap());
            // In combat the head stays aligned with the body.
            tete = yaw;
            elan = carreau.elan();
            coup = carreau.coup();
            blesse = carreau.blesse();
            mort = carreau.mort();
            // Mort : basculé en avant ; vol : légèrement cabré ; au sol : léger tangage.
            pitch = mort > 0 ? 18f : vole ? -10f + 0f : Mth.sin(t * 0.18f) * 4f;
        } else if (arene != null) {
            // Arène hors combat : au centre de la case, la tête balaie les alentours.
            x = 0.5f;
            z = 0.5f;
            // Flying mobs hover near 0.72, bobbing ±0.04. Grounded ones sit at 0.125, the same
            // base height the decoration is drawn from.
            y = vole ? 0.72f + Mth.sin(t * 0.12f) * 0.04f : 0.125f;
            // Fixed heading from the low 10 bits of the position hash times 0.35, giving 0 to
            // 358.05 degrees; for example, 100 gives 35. The Vie constructor uses the same
            // formula, so a tile keeps its facing when leaving an arena.
            float cap = (carreau.getBlockPos().hashCode() & 0x3ff) * 0.35f;
            yaw = cap;
            tete = yaw + Mth.sin(t * 0.07f) * 28f;
            pitch = Mth.sin(t * 0.05f) * 7f;
            elan = vole ? 0.45f : 0f;
        } else {
            // Hors combat : errance sur la dalle (ou son groupe), avancée par ticks.
            Vie vie = vies.computeIfAbsent(carreau.getBlockPos().asLong(), cle -> new Vie(carreau.getBlockPos()));
            GroupeDePlateaux groupe = carreau.getLevel() == null
                    ? null
                    : GroupeDePlateaux.trouver(carreau.getLevel(), carreau.getBlockPos());
            // Steps the wander state up to the current tick, then its fields are copied into the
            // pose below.
            vie.avancer(carreau, tick, t, vole, groupe);
            x = vie.x;
            z = vie.z;
            // Height is the base plus the smoothed ground under the mob, plus 0.5 ±0.05 of hover
            // for flyers.
            y = 0.125f + vie.sol + (vole ? 0.5f + Mth.sin(t * 0.14f) * 0.05f : 0f);
            yaw = vie.yaw;
            tete = vie.tete;
            pitch = vie.pitch;
            elan = vie.elan;
        }

        // Cycle des membres : en vol quasi immobile, il continue de battre.
        float membre = membre(carreau.getBlockPos().asLong(), tick, elan + (vole && elan < 0.2f ? 0.35f : 0f));

        pose.pushPose();
        // Coordinates are tile-local, so combat positions outside 0..1 place the mob over other
        // tiles.
        pose.translate(x, y, z);
        HeadModelRenderer.renderAnime(entite, carreau.variante(), yaw, tete, pitch, elan, membre, coup, blesse,
                mort, t, partiel, pose, tampons, lumiere);
        pose.popPose();
    }

    /**
     * Teinte la dalle à la couleur de son camp dans l'arène.
     */
    private void teinterCamp(
            PlateauAffrontementBlockEntity carreau,
            AreneAffrontement arene,
            PoseStack pose,
            MultiBufferSource tampons,
            int lumiere) {
        int camp = arene.camp(carreau.getBlockPos());
        // A negative camp means the tile has no side and gets no tint; camp 0 is blue and any
        // other value is red.
        if (camp < 0) return;
        int couleur =
                camp == 0 ? 0x66448CFF : // bleu
                        0x66FF5544; // rouge
        VertexConsumer sommet = tampons.getBuffer(RenderType.entityTranslucent(BLANC));
        Matrix4f vue = pose.last().pose();
        // Sits just above the 0.125 base height used for the decoration and the mob.
        float y = 0.13f;
        // Unpacks ARGB: for 0x66448CFF this gives r=0x44, g=0x8C, b=0xFF, a=0x66, about 40%
        // opacity.
        int r = (couleur >> 16) & 0xff, g = (couleur >> 8) & 0xff, b = couleur & 0xff, a = (couleur >> 24) & 0xff;
        // The four corners (0,0), (0,1), (1,1), (1,0) cover the whole tile top with an upward
        // normal, and the UVs map the full texture.
        sommet.addVertex(vue, 0f, y, 0f)
                .setColor(r, g, b, a)
                .setUv(0f, 0f)
                .setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY)
                .setLight(lumiere)
                .setNormal(0f, 1f, 0f);
        sommet.addVertex(vue, 0f, y, 1f)
                .setColor(r, g, b, a)
                .setUv(0f, 1f)
                .setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY)
                .setLight(lumiere)
                .setNormal(0f, 1f, 0f);
        sommet.addVertex(vue, 1f, y, 1f)
                .setColor(r, g, b, a)
                .setUv(1f, 1f)
                .setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY)
                .setLight(lumiere)
                .setNormal(0f, 1f, 0f);
        sommet.addVertex(vue, 1f, y, 0f)
                .setColor(r, g, b, a)
                .setUv(1f, 0f)
                .setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY)
                .setLight(lumiere)
                .setNormal(0f, 1f, 0f);
    }

    private void dessinerDecor(PlateauAffrontementBlockEntity carreau, PoseStack pose, MultiBufferSource tampons, int lumiere) {
        // The tile is split into a 4×4 grid of 0.25 cells. Index i maps to x=i%4 and z=i/4, so i=6
        // is x=2, z=1. Each pile entry stacks one quarter higher.
        float pas = 0.25f;
        int cote = 4;
        for (int i = 0; i < cote * cote; i++) {
            int x = i % cote;
            int z = i / cote;
            int etage = 0;
            for (ResourceLocation id : carreau.pile(i)) {
                Block bloc = BuiltInRegistries.BLOCK.get(id);
                // Air entries draw nothing but still advance etage, so the blocks above keep their
                // gap.
                if (bloc == null || bloc.defaultBlockState().isAir()) { etage++; continue; }
                pose.pushPose();
                pose.translate(x * pas, 0.125 + etage * pas, z * pas);
                pose.scale(pas, pas, pas);
                blocs.renderSingleBlock(bloc.defaultBlockState(), pose, tampons, lumiere, net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY);
                pose.popPose();
                etage++;
            }
        }
    }

    /** Cycle des membres, par position de dalle. */
    private final Map<Long, Pas> pas = new HashMap<>();

    /**
     * Accumulates the limb phase per tile at elan×0.62 per tick, catching up at most 4 ticks per
     * call. With elan 1 and 3 ticks elapsed, it adds 1.86. A new entry starts at the current tick,
     * so its first call returns 0.
     */
    private float membre(long cle, long tick, float elan) {
        Pas etat = pas.computeIfAbsent(cle, k -> new Pas(tick));
        // If game time goes backwards, the reference tick moves back rather than producing a
        // negative gap.
        if (tick < etat.tick) etat.tick = tick;
        // Au plus 4 ticks rattrapés d'un coup.
        int ecart = (int) Math.min(4L, Math.max(0L, tick - etat.tick));
        if (ecart > 0) {
            etat.position += elan * 0.62f * ecart;
            etat.tick = tick;
        }
        return etat.position;
    }

    private static final class Pas {
        /** position cumulée du cycle. */
        float position;
        /** dernier tick appliqué à la position. */
        long tick;

        Pas(long tick) {
            this.tick = tick;
        }
    }

    /**
     * Errance autonome d'un mob au repos : il pivote vers une direction visée, puis
     * marche vers un but choisi dans cette direction, dans les limites de sa dalle
     * ou de son groupe, en évitant les marches trop hautes.
     */
    private static final class Vie {
        float x = 0.5f, z = 0.5f, sol, yaw, tete, pitch, elan;
        float butX = 0.5f, butZ = 0.5f;
        /** 0 = pause (pivote vers la visée), 1 = marche vers le but. */
        int phase;
        /**
         * Tick before which a pause cannot end.
         */
        long jusqua;
        /**
         * Sentinel meaning the state has never been stepped.
         */
        long dernier = Long.MIN_VALUE;
        float visee;

        Vie(BlockPos pos) {
            float initial = (pos.hashCode() & 0x3ff) * 0.35f;
            this.yaw = initial;
            this.visee = initial;
            this.tete = initial;
        }

        void avancer(
                PlateauAffrontementBlockEntity carreau,
                long tick,
                float temps,
                boolean vole,
                GroupeDePlateaux groupe) {
            // On first use or when time goes backwards, the clock restarts and the first pause
            // ends 25 to 64 ticks later, depending on floorMod(position, 40).
            if (dernier == Long.MIN_VALUE || tick < dernier) {
                dernier = tick;
                jusqua = tick + 25 + Math.floorMod(carreau.getBlockPos().asLong(), 40L);
            }
            // Catches up at most 4 ticks per frame. Several frames within one tick step zero
            // times.
            int pas = (int) Math.min(4L, Math.max(0L, tick - dernier));
            dernier = tick;
            // A lone tile keeps the mob within 0.16–0.84. In a group, the bounds are shifted by
            // this tile's offset from the origin so the mob can cross into neighbours. At offset
            // 1, minX is −0.86 and maxX is 0.86.
            float minX = 0.16f, maxX = 0.84f, minZ = 0.16f, maxZ = 0.84f;
            if (groupe != null) {
                float decalX = carreau.getBlockPos().getX() - groupe.origine().getX();
                float decalZ = carreau.getBlockPos().getZ() - groupe.origine().getZ();
                minX = 0.14f - decalX;
                maxX = 1.86f - decalX;
                minZ = 0.14f - decalZ;
                maxZ = 1.86f - decalZ;
            }
            for (int i = 0; i < pas; i++) {
                if (phase == 0) {
                    // The pause turns at most 2.2 degrees per tick toward the aim.
                    yaw += Mth.clamp(Mth.wrapDegrees(visee - yaw), -2.2f, 2.2f);
                    elan = vole ? 0.55f : 0f;
                    // The pause ends only after the timer and once within 8 degrees of the aim. If
                    // no goal fits, it retries in 30 ticks, turning 50 degrees left or right by
                    // the parity of tick plus position.
                    if (tick >= jusqua && Math.abs(Mth.wrapDegrees(visee - yaw)) < 8f) {
                        if (!choisirBut(carreau, groupe, minX, maxX, minZ, maxZ)) {
                            jusqua = tick + 30;
                            visee = yaw + ((tick + carreau.getBlockPos().asLong() & 1L) == 0 ? 50f : -50f);
                        } else {
                            phase = 1;
                        }
                    }
                    continue;
                }
                float dx = butX - x, dz = butZ - z;
                float d = Mth.sqrt(dx * dx + dz * dz);
                // Arrival within 0.035 starts a pause of 45 to 114 ticks, with the next aim 40
                // degrees one way or 55 degrees the other.
                if (d < 0.035f) {
                    phase = 0;
                    elan = vole ? 0.55f : 0f;
                    jusqua = tick + 45 + Math.floorMod(tick * 13 + carreau.getBlockPos().asLong(), 70L);
                    visee = yaw + (Math.floorMod(tick + carreau.getBlockPos().asLong(), 2L) == 0 ? 40f : -55f);
                    continue;
                }
                // Each tick moves 0.022 when flying and 0.016 when walking, clamped to the bounds.
                float pas2 = vole ? 0.022f : 0.016f;
                float nx = dx / d;
                float nz = dz / d;
                float sx = Mth.clamp(x + nx * pas2, minX, maxX);
                float sz = Mth.clamp(z + nz * pas2, minZ, maxZ);
                // A step more than 0.27 above the current ground is refused. One 0.25 layer
                // passes, two layers (0.5) do not. The mob then pauses 20 ticks and aims 70
                // degrees further round.
                if (hauteur(carreau, sx, sz) - sol > 0.27f) {
                    phase = 0;
                    jusqua = tick + 20;
                    visee = yaw + 70f;
                    continue;
                }
                x = sx;
                z = sz;
                sol = Mth.lerp(0.35f, sol, hauteur(carreau, x, z));
                // atan2(−dx, dz) gives a yaw where 0 faces +Z, the same convention choisirBut uses
                // with −sin and cos.
                yaw = Mth.rotLerp(0.35f, yaw, (float) Math.toDegrees(Math.atan2(-dx, dz)));
                elan = 1f;
            }
            // Easing again after the loop lets the ground height keep settling during pauses and
            // zero-step frames.
            sol = Mth.lerp(0.25f, sol, hauteur(carreau, x, z));
            // Tête : ample en pause, plus retenue en marche.
            float souffle = Mth.sin(temps * 0.08f) * (phase == 0 ? 22f : 6f);
            tete = yaw + souffle;
            pitch = Mth.sin(temps * 0.05f) * (phase == 0 ? 8f : 3f);
        }

        private boolean choisirBut(
                PlateauAffrontementBlockEntity carreau,
                GroupeDePlateaux groupe,
                float minX,
                float maxX,
                float minZ,
                float maxZ) {
            // Converts the aim from degrees to radians.
            float rad = visee * 0.017453292f;
            // Goal distance is 0.28 to 0.52 on a lone tile and 0.55 to 1.19 in a group, varied by
            // position plus jusqua.
            float dist = groupe == null
                    ? 0.28f + Math.floorMod(carreau.getBlockPos().asLong() + jusqua, 5L) * 0.06f
                    : 0.55f + Math.floorMod(carreau.getBlockPos().asLong() + jusqua, 5L) * 0.16f;
            float cx = Mth.clamp(x - Mth.sin(rad) * dist, minX, maxX);
            float cz = Mth.clamp(z + Mth.cos(rad) * dist, minZ, maxZ);
            // A goal closer than 0.08 in Manhattan distance is rejected, as when the clamp pins it
            // against a bound.
            if (Mth.abs(cx - x) + Mth.abs(cz - z) < 0.08f) return false;
            if (hauteur(carreau, cx, cz) - sol > 0.27f) return false;
            butX = cx;
            butZ = cz;
            return true;
        }

        /**
         * Finds the tile under a tile-local point and returns its layer count in that 4×4 cell
         * times 0.25. For example, px 1.3 lands in the neighbour at localX 0.3, cell 1. Points
         * over no tile return 1, a four-layer height that the 0.27 step rule refuses from low
         * ground.
         */
        private static float hauteur(PlateauAffrontementBlockEntity carreau, float px, float pz) {
            if (carreau.getLevel() == null) return 0f;
            float mondeX = carreau.getBlockPos().getX() + px;
            float mondeZ = carreau.getBlockPos().getZ() + pz;
            BlockPos sous = BlockPos.containing(mondeX, carreau.getBlockPos().getY(), mondeZ);
            if (carreau.getLevel().getBlockEntity(sous) instanceof PlateauAffrontementBlockEntity dalle) {
                float localX = mondeX - sous.getX();
                float localZ = mondeZ - sous.getZ();
                int n = 4;
                int cx = Mth.clamp((int) (localX * n), 0, n - 1);
                int cz = Mth.clamp((int) (localZ * n), 0, n - 1);
                return dalle.couches(cz * n + cx) * 0.25f;
            }
            return 1f;
        }
    }
}
