/*
 * Runs an in-game test suite for the Estran plants, the ribbon-algae textures and the
 * cloud-wrapped roots, and reports each check through CommandesAtelier.verif. lancer first runs
 * occlusion, textures and ennuagee, which read only block states and bundled resources. It then
 * needs the current S13 terrain to obtain the fulgurite for the world sweep in bande. A
 * RuntimeException from any step is logged and recorded as a failed check instead of propagating.
 * bande loads zones in both levels before sweeping and unloads them in a finally block.
 */
package com.fentetia.hole.atelier;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.ile.NuageAbyssal;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate13.TerrainStrate13;
import com.fentetia.hole.strate14.AlgueRuban;
import com.fentetia.hole.strate14.Ennuagee;
import com.fentetia.hole.strate14.Fulgurite14;
import com.fentetia.hole.strate14.NoeudFoudroye;
import com.fentetia.hole.strate14.RacineFoudroyee;
import com.fentetia.hole.strate14.Strate14;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

/**
 * t298 : les plantes de l'Estran ne bloquent ni la vue ni la lumière et laissent
 * dessiner le dessus de leur porteur, l'algue ruban est animée sur 32 images sans
 * fondu, et les racines foudroyées prises dans le nuage abyssal sont ennuagées.
 */
final class TestsT298 {

    /**
     * Holder of static checks only; never instantiated.
     */
    private TestsT298() {}

    static void lancer(MinecraftServer s) {
        try {
            occlusion();
            textures();
            ennuagee();
            // The world sweep needs the S13 terrain; by this point the three static checks have
            // already reported, so only bande is skipped when it is missing.
            TerrainStrate13 t13 = TerrainStrate13.actuel();
            if (t13 == null) {
                CommandesAtelier.verif(false, "t298 : terrain S13 absent");
                return;
            }
            bande(s, t13.orage.fulgurite());
        } catch (RuntimeException e) {
            // Only RuntimeException is caught, so a failure inside any step ends the remaining
            // steps but still leaves a failed check behind.
            HoleMod.LOGGER.error("t298", e);
            CommandesAtelier.verif(false, "t298 : exception " + e);
        }
    }

    /**
     * Two-block fake world: bas at the origin, haut directly above it, air everywhere else, with
     * no block entities and no fluid. It lets shouldRenderFace judge a carrier with a plant on top
     * without needing a real level.
     */
    record Pile(BlockState bas, BlockState haut) implements BlockGetter {

        @Override
        public BlockEntity getBlockEntity(BlockPos p) {
            return null;
        }

        @Override
        public BlockState getBlockState(BlockPos p) {
            // Only the column x = 0, z = 0 is populated, so every horizontal neighbour of the
            // carrier is air.
            if (p.getX() == 0 && p.getZ() == 0 && p.getY() == 0) return bas;
            if (p.getX() == 0 && p.getZ() == 0 && p.getY() == 1) return haut;
            return Blocks.AIR.defaultBlockState();
        }

        @Override
        public FluidState getFluidState(BlockPos p) {
            return Fluids.EMPTY.defaultFluidState();
        }

        /**
         * Together with the minimum below, this gives a build range from -64 up to 319 (-64 + 384
         * - 1).
         */
        public int getHeight() {
            return 384;
        }

        public int getMinBuildHeight() {
            return -64;
        }
    }

    /** Les plantes passent la vue et la lumière, et le bloc porteur dessine son
     *  dessus et ses côtés sous chaque plante ; le varech n'occulte pas. */
    static void occlusion() {
        // Twelve states are tested: the ribbon alga both immersed and not, plus the default state
        // of ten other plants.
        List<BlockState> plantes = new ArrayList<>();
        plantes.add(Strate14.ALGUE.get().defaultBlockState().setValue(AlgueRuban.IMMERGEE, true));
        plantes.add(Strate14.ALGUE.get().defaultBlockState().setValue(AlgueRuban.IMMERGEE, false));
        for (Block b : new Block[]{Strate14.VARECH.get(), Strate14.HERBE.get(), Strate14.LUMIGNON.get(),
                Strate14.CRISTE.get(), Strate14.STATICE.get(), Strate14.SALICORNE.get(),
                Strate14.GROSEILLIER.get(), Strate14.LIANE.get(), Strate14.FRUIT.get(),
                Strate14.PROPAGULE.get()}) plantes.add(b.defaultBlockState());

        // Each plant is placed in turn above each of these four carriers.
        BlockState[] porteurs = {Strate14.VASE.get().defaultBlockState(),
                Strate14.TREMPEE.get().defaultBlockState(), Strate14.PIERRE.get().defaultBlockState(),
                Strate14.LAISSE.get().defaultBlockState()};

        int bons = 0;
        StringBuilder det = new StringBuilder();
        // Failures accumulate as words in rate, and a plant passes only if rate stays empty. Each
        // query uses EmptyBlockGetter at the origin, so the plant is judged with no neighbours.
        for (BlockState pl : plantes) {
            BlockGetter g = EmptyBlockGetter.INSTANCE;
            String rate = "";
            rate += pl.canOcclude() ? " occulte" : "";
            rate += pl.isSolidRender(g, BlockPos.ZERO) ? " plein" : "";
            rate += pl.getLightBlock(g, BlockPos.ZERO) != 0 ? " lumiere" : "";
            // Inverted on purpose: a failure is recorded when skylight does not pass down through
            // the plant.
            rate += pl.propagatesSkylightDown(g, BlockPos.ZERO) ? "" : " ciel";
            rate += pl.isViewBlocking(g, BlockPos.ZERO) ? " vue" : "";
            rate += pl.isSuffocating(g, BlockPos.ZERO) ? " etouffe" : "";
            // For each carrier, the top face under the plant and the four side faces (which face
            // air in Pile) must all still be drawn.
            for (BlockState po : porteurs) {
                Pile pile = new Pile(po, pl);
                rate += Block.shouldRenderFace(po, pile, BlockPos.ZERO, Direction.UP,
                        BlockPos.ZERO.above()) ? "" : " dessus-cache";
                for (Direction d : Direction.Plane.HORIZONTAL) {
                    rate += Block.shouldRenderFace(po, pile, BlockPos.ZERO, d,
                            BlockPos.ZERO.relative(d)) ? "" : " cote-cache";
                }
            }
            if (rate.isEmpty()) {
                bons++;
            } else if (det.length() < 300) {
                det.append(" [").append(BuiltInRegistries.BLOCK.getKey(pl.getBlock()).getPath())
                        .append(':').append(rate).append(']');
            }
        }
        CommandesAtelier.verif(bons == plantes.size(), String.format(Locale.ROOT,
                "t298 plantes de l'Estran : %d/%d sans occlusion ni lumiere bloquee, face du dessus"
                        + " du porteur dessinee (vase, pierre trempee, pierre, laisse)%s",
                bons, plantes.size(), det));

        // Separate check that bladderwrack on soaked stone neither occludes nor hides the stone's
        // top face.
        BlockState v = Strate14.VARECH.get().defaultBlockState();
        BlockState sup = Strate14.TREMPEE.get().defaultBlockState();
        CommandesAtelier.verif(!v.canOcclude()
                        && Block.shouldRenderFace(sup, new Pile(sup, v), BlockPos.ZERO, Direction.UP,
                                BlockPos.ZERO.above()),
                "t298 varech (Bladderwrack) : n'occulte plus, le dessus du bloc porteur est"
                        + " dessine (plus de vue a travers le bloc)");
    }

    static java.awt.image.BufferedImage image(String chemin) {
        // Any missing resource or read error yields null, so callers treat null as an absent
        // texture.
        try (java.io.InputStream in = TestsT298.class.getResourceAsStream(chemin)) {
            return in == null ? null : javax.imageio.ImageIO.read(in);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Counts fully transparent pixels whose RGB is also zero; 0x00000000 counts, while 0x00FFFFFF
     * and 0x01000000 do not.
     */
    static int noirsTransparents(java.awt.image.BufferedImage im) {
        int n = 0;
        for (int y = 0; y < im.getHeight(); y++) {
            for (int x = 0; x < im.getWidth(); x++) {
                int c = im.getRGB(x, y);
                if (c >>> 24 == 0 && (c & 0xFFFFFF) == 0) n++;
            }
        }
        return n;
    }

    static boolean opaque(java.awt.image.BufferedImage im, int x, int y) {
        // Any non-zero alpha counts as opaque. x is limited to the 16-pixel column so neighbours
        // off either edge read as empty, while y is checked against the whole strip, so callers
        // pass the frame offset already added.
        return x >= 0 && x < 16 && y >= 0 && y < im.getHeight() && im.getRGB(x, y) >>> 24 > 0;
    }

    /** L'algue ruban défile sur 32 images de 16x16 : sans fondu, sans pixel
     *  transparent noir ni à demi transparent, sans saut de plus d'un pixel d'une
     *  image à la suivante et sans morceau détaché. Le varech, l'algue couchée et
     *  le brin n'ont pas de pixel transparent noir. */
    static void textures() {
        int bonnes = 0;
        int sauts = 0;
        int detaches = 0;
        int demi = 0;
        StringBuilder det = new StringBuilder();
        // Four variants, k = 0 to 3; each must be a 16x512 strip, that is, 32 frames of 16 rows
        // stacked vertically.
        for (int k = 0; k < 4; k++) {
            String nom = "/assets/fentetia_hole/textures/block/hole/algue_ruban_" + k + ".png";
            java.awt.image.BufferedImage im = image(nom);
            JsonObject mc = TestsT295.json(nom + ".mcmeta");
            // A missing or wrongly sized texture is noted and skipped, so it never reaches bonnes.
            if (im == null || mc == null || im.getWidth() != 16 || im.getHeight() != 512) {
                det.append(" algue_ruban_").append(k).append(" absente ou pas 32 images");
                continue;
            }
            JsonObject an = mc.getAsJsonObject("animation");
            // An absent interpolate key counts as no blending.
            boolean fondu = an.has("interpolate") && an.get("interpolate").getAsBoolean();
            int noirs = noirsTransparents(im);
            // demi is never reset between textures, so it totals half-transparent pixels over all
            // four, and the final check fails if any texture has one.
            for (int y = 0; y < im.getHeight(); y++) {
                for (int x = 0; x < 16; x++) {
                    int a = im.getRGB(x, y) >>> 24;
                    if (a != 0 && a != 255) demi++;
                }
            }
            // Snapshots so that each texture's own jumps and detached pixels can be measured as
            // differences.
            int s0 = sauts;
            int d0 = detaches;
            // Each frame is compared with the next and wraps around, so for t = 31, o = 496 and o2
            // = 0.
            for (int t = 0; t < 32; t++) {
                int o = 16 * t;
                int o2 = 16 * ((t + 1) % 32);
                for (int y = 0; y < 16; y++) {
                    for (int x = 0; x < 16; x++) {
                        // A jump is a pixel that is opaque in the next frame while the same row of
                        // the current frame has nothing at that x or one column to either side;
                        // only one-pixel horizontal shifts within a row are tolerated.
                        if (opaque(im, x, o2 + y) && !opaque(im, x, o + y)
                                && !opaque(im, x - 1, o + y) && !opaque(im, x + 1, o + y)) sauts++;
                    }
                }
                // Composantes connexes (8 voisins) depuis la rangée du bas de l'image :
                // tout pixel opaque non atteint est un morceau détaché.
                boolean[][] vu = new boolean[16][16];
                java.util.ArrayDeque<int[]> f = new java.util.ArrayDeque<>();
                // The flood fill is seeded from the frame's bottom row (y = 15), so every opaque
                // part must connect down to it.
                for (int x = 0; x < 16; x++) {
                    if (opaque(im, x, o + 15)) {
                        vu[15][x] = true;
                        f.add(new int[]{x, 15});
                    }
                }
                // Breadth-first search over the eight neighbours, kept inside the 16x16 frame; vu
                // marks pixels already queued so none is queued twice.
                while (!f.isEmpty()) {
                    int[] q = f.poll();
                    for (int dy = -1; dy <= 1; dy++) {
                        for (int dx = -1; dx <= 1; dx++) {
                            int x = q[0] + dx;
                            int y = q[1] + dy;
                            if (x >= 0 && x < 16 && y >= 0 && y < 16 && !vu[y][x] && opaque(im, x, o + y)) {
                                vu[y][x] = true;
                                f.add(new int[]{x, y});
                            }
                        }
                    }
                }
                // Opaque pixels the fill never reached are detached pieces.
                for (int y = 0; y < 16; y++) {
                    for (int x = 0; x < 16; x++) {
                        if (opaque(im, x, o + y) && !vu[y][x]) detaches++;
                    }
                }
            }
            // Any fault records a per-texture detail and skips the pass count.
            if (fondu || noirs != 0 || sauts != s0 || detaches != d0) {
                det.append(String.format(java.util.Locale.ROOT,
                        " [%d : fondu %b, %d noirs, %d sauts, %d detaches]", k, fondu, noirs, sauts - s0,
                        detaches - d0));
                continue;
            }
            bonnes++;
        }
        CommandesAtelier.verif(bonnes == 4 && demi == 0, String.format(java.util.Locale.ROOT,
                "t298 animation de l'algue ruban : %d/4 textures (32 images sans fondu, transparents"
                        + " sans noir, aucun saut > 1 px, aucun morceau detache), %d pixels a demi"
                        + " transparents%s",
                bonnes, demi, det));
        int noirs = 0;
        // These three textures are fixed rather than animated; a missing file adds 1000 to force
        // the check to fail.
        for (String n : new String[]{"algue_ruban_couchee", "algue_ruban_brin", "varech"}) {
            java.awt.image.BufferedImage im = image("/assets/fentetia_hole/textures/block/hole/" + n + ".png");
            noirs += im == null ? 1000 : noirsTransparents(im);
        }
        CommandesAtelier.verif(noirs == 0,
                "t298 algue couchee, brin, varech : " + noirs + " pixel(s) transparent(s) noir(s)");
        // The immersed variant must list several weighted models. Distinct model names are
        // collected, and four are expected.
        JsonObject bs = TestsT295.json("/assets/fentetia_hole/blockstates/hole_algue_ruban.json");
        Set<String> modeles = new HashSet<>();
        if (bs != null && bs.getAsJsonObject("variants").get("immergee=true").isJsonArray()) {
            for (JsonElement e : bs.getAsJsonObject("variants").getAsJsonArray("immergee=true")) {
                modeles.add(e.getAsJsonObject().get("model").getAsString());
            }
        }
        JsonObject co = TestsT295.json("/assets/fentetia_hole/models/block/hole/algue_ruban_couchee.json");
        // The lying model must mention the strand texture and none of the animated algue_ruban_0
        // to 3; (?s) lets the regex match across newlines.
        boolean coucheFixe = co != null && co.toString().indexOf("algue_ruban_brin") > 0
                && !co.toString().matches("(?s).*algue_ruban_[0-3].*");
        CommandesAtelier.verif(modeles.size() == 4 && coucheFixe, "t298 algue : " + modeles.size()
                + " modeles dephases tires par position (4 attendus), algue couchee sans texture animee"
                + " : " + coucheFixe);
    }

    /** Racines et noeuds ennuagés : faces masquées entre nuage et racine ennuagée,
     *  gardées pour une racine nue, nuage laissé à la casse, racine grimpable sans
     *  collision, noeud avec collision, et blockstates multipart avec le nuage. */
    static void ennuagee() {
        BlockState nuage = FentetiaHole.NUAGE.get().defaultBlockState();
        BlockState r = Strate14.RACINE_FOUDROYEE.get().etat(Direction.NORTH, false, 1);
        // Wrapped versions of a root, a node and a second root state, with the bare root r kept
        // for contrast.
        BlockState rn = Ennuagee.dans(r, true);
        BlockState nn = Ennuagee.dans(Strate14.NOEUD_FOUDROYE.get().defaultBlockState(), true);
        BlockState pn = Ennuagee.dans(Strate14.RACINE_FOUDROYEE.get()
                .etat(Direction.EAST, true, 2), true);
        boolean ok = Ennuagee.est(rn) && Ennuagee.est(nn) && Ennuagee.est(pn) && !Ennuagee.est(r);
        int faces = 0;
        int attendu = 0;
        // For each of the six directions and three wrapped states, three faces must be hidden:
        // cloud against wrapped, wrapped against cloud and wrapped against rn. That makes attendu
        // 6 × 3 × 3 = 54.
        for (Direction d : Direction.values()) {
            for (BlockState e : new BlockState[]{rn, nn, pn}) {
                faces += nuage.skipRendering(e, d) ? 1 : 0;
                faces += e.skipRendering(nuage, d) ? 1 : 0;
                faces += e.skipRendering(rn, d) ? 1 : 0;
                attendu += 3;
            }
            // A bare root keeps its faces drawn in both directions against the cloud.
            ok &= !nuage.skipRendering(r, d) && !r.skipRendering(nuage, d);
        }
        // Breaking a wrapped root leaves the cloud behind, while a bare one leaves air.
        ok &= Ennuagee.reste(rn).is(FentetiaHole.NUAGE.get()) && Ennuagee.reste(r).isAir();
        // The wrapped root must be climbable with an empty collision shape, while the wrapped node
        // must still collide.
        ok &= rn.is(BlockTags.CLIMBABLE) && rn.getCollisionShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO).isEmpty()
                && !nn.getCollisionShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO).isEmpty()
                && rn.getBlock() instanceof RacineFoudroyee && nn.getBlock() instanceof NoeudFoudroye;
        JsonObject a = TestsT295.json("/assets/fentetia_hole/blockstates/hole_racine_foudroyee.json");
        JsonObject b = TestsT295.json("/assets/fentetia_hole/blockstates/hole_noeud_racine_foudroyee.json");
        // Plain substring checks that both multipart blockstate files refer to the wrapped
        // property and to the cloud model.
        boolean modele = a != null && b != null && a.toString().contains("ennuagee")
                && b.toString().contains("ennuagee")
                && a.toString().contains("hole_nuage_abyssal") && b.toString().contains("hole_nuage_abyssal");
        CommandesAtelier.verif(ok && faces == attendu && modele, String.format(java.util.Locale.ROOT,
                "t298 racines ennuagees : propriete, %d/%d faces masquees entre nuage et racine"
                        + " ennuagee, faces gardees a l'air, nuage rendu a la casse, modele multipart"
                        + " avec le nuage : %b", faces, attendu, modele));
    }

    /** Balaye le puits autour de la fulgurite dans S13 et S14 (zones chargées le
     *  temps du test) : chaque prise attendue doit être la racine prévue, ennuagée,
     *  aucune case d'air dans le nuage et aucune racine non ennuagée. */
    static void bande(MinecraftServer s, Fulgurite14 f) {
        ServerLevel s13 = Strates.strate13(s);
        ServerLevel s14 = Strates.strate14(s);
        if (f == null || !f.ok || s13 == null || s14 == null) {
            CommandesAtelier.verif(false, "t298 bande : fulgurite ou S13/S14 absentes");
            return;
        }
        // Zones are loaded before the try, so the finally block always unloads them once loading
        // has run.
        TestsT294.charger(s13, f, true);
        TestsT294.charger(s14, f, true);
        try {
            // Every counter has two slots: index 0 for S13 and index 1 for S14.
            int[] n = new int[2];
            int[] ok = new int[2];
            int[] trous = new int[2];
            int[] nus = new int[2];
            Set<Integer> couches13 = new HashSet<>();
            Set<Integer> couches14 = new HashSet<>();
            StringBuilder det = new StringBuilder();
            // floor keeps negative coordinates in the right block; -0.5 gives -1 rather than 0.
            int x0 = (int) Math.floor(f.fx);
            int z0 = (int) Math.floor(f.fz);
            // A 25 × 25 square of columns centred on the fulgurite.
            for (int x = x0 - 12; x <= x0 + 12; x++) {
                for (int z = z0 - 12; z <= z0 + 12; z++) {
                    int nh = f.nuageHaut(x, z);
                    // Each column is scanned from u = -66 up to the top of its cloud, and only
                    // cells inside the well are kept.
                    for (int u = -66; u <= nh; u++) {
                        if (!f.dansPuits(x, u, z)) continue;
                        // pr is the expected root state at this cell, or null where no root is
                        // expected.
                        BlockState pr = f.prise(x, u, z);
                        for (int d = 0; d < 2; d++) {
                            ServerLevel lv = d == 0 ? s13 : s14;
                            // S13 is read only for u ≥ -64 and S14 only for u ≤ -21, at y = u +
                            // 356 (u = -21 gives 335, u = -66 gives 290); cells from -64 to -21
                            // are checked in both.
                            if ((d == 0 && u < -64) || (d == 1 && u > -21)) continue;
                            BlockState b = lv.getBlockState(new BlockPos(x, d == 0 ? u : u + 356, z));
                            if (pr != null) {
                                n[d]++;
                                // Only the block type and the wrapped flag are compared; other
                                // properties of the expected state are ignored.
                                if (b.getBlock() == pr.getBlock() && Ennuagee.est(b)) {
                                    ok[d]++;
                                    (d == 0 ? couches13 : couches14).add(u);
                                } else if (det.length() < 220) {
                                    det.append(String.format(java.util.Locale.ROOT, " [S%d %d %d %d : %s]",
                                            13 + d, x, u, z, b));
                                }
                            } else if (b.isAir()) {
                                trous[d]++;
                            }
                            // Any bare root or node found in the well counts, whether or not a
                            // root was expected there.
                            if ((b.getBlock() instanceof RacineFoudroyee
                                    || b.getBlock() instanceof NoeudFoudroye) && !Ennuagee.est(b)) {
                                nus[d]++;
                            }
                        }
                    }
                }
            }
            // At least six expected roots per level are needed so that an empty sweep cannot pass.
            CommandesAtelier.verif(ok[0] == n[0] && ok[1] == n[1] && n[0] > 5 && n[1] > 5
                            && trous[0] == 0 && trous[1] == 0 && nus[0] == 0 && nus[1] == 0,
                    String.format(java.util.Locale.ROOT,
                            "t298 bande de nuage (monde) : S13 %d/%d prises ennuagees sur %d couches, S14"
                                    + " %d/%d sur %d couches ; cases d'air dans le nuage du puits S13 %d / S14"
                                    + " %d ; prises non ennuagees dans la bande %d / %d%s",
                            ok[0], n[0], couches13.size(), ok[1], n[1], couches14.size(), trous[0],
                            trous[1], nus[0], nus[1], det));
        } finally {
            // Unloads the zones loaded above even when a check throws.
            TestsT294.charger(s13, f, false);
            TestsT294.charger(s14, f, false);
        }
    }
}
