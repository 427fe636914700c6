package com.fentetia.hole.journal;

import com.fentetia.hole.HoleMod;
import com.fentetia.hole.FentetiaHole;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Inscriptions gravées dans la roche : des rangées de mots du lexique posées dans les chunks,
 * avec une matière de bloc par strate.
 */
public final class Inscriptions {
    private Inscriptions() {
    }

    /**
     * Une chance sur CHANCE par chunk de graver une rangée ; une sur CHANCE_S0 en strate 0.
     */
    public static final int CHANCE = 16, CHANCE_S0 = 64;

    /**
     * Les messages possibles de chaque strate, chacun une rangée de mots.
     */
    public static final List<List<List<String>>> MESSAGES = List.of(
            List.of( // strate 0 : surface
                    List.of("ATUNA", "AVATARA", "NUMAKAMA"),
                    List.of("PESADANA", "MESA", "DAMANATIO"),
                    List.of("RANASA", "UDAGAMA", "NUMAKAMA")),
            List.of( // strate 1
                    List.of("PISA", "DARAVANO", "MESA", "ASAPARA"),
                    List.of("ANANA", "PATANA", "VANISU"),
                    List.of("UDAGAMA", "MESA", "PERIKURA")),
            List.of( // strate 2
                    List.of("PISA", "SAKATA", "MESA", "DARISA"),
                    List.of("ATUNA", "SARAVANA", "PISA", "SONITUSA"),
                    List.of("PISA", "OVASUGA", "MESA", "UGASA")),
            List.of( // strate 3
                    List.of("PISA", "TUMANA", "MESA", "KISIKIMA"),
                    List.of("RAGADOSO", "MESA", "TEGASA"),
                    List.of("ATUNA", "NUME", "DAVANA", "NISA", "TUMANA")),
            List.of( // strate 4
                    List.of("PENESA", "MESA", "RAGARI"),
                    List.of("NUME", "PANA", "PISA", "RIMA"),
                    List.of("PISA", "RAGA", "MESA", "SIGASA")),
            List.of( // strate 5
                    List.of("PISA", "VARA", "MESA", "SADESA"),
                    List.of("ATUNA", "GAMANA", "PERA", "AIANA"),
                    List.of("KORA", "MOSATA", "PATANA")),
            List.of( // strate 6
                    List.of("PISA", "KARASA", "MESA", "VARA"),
                    List.of("NUME", "SARAVANA", "PISA", "KARASA"),
                    List.of("KORA", "AIANA", "PANAGANA")),
            List.of( // strate 7
                    List.of("PISA", "RAVA", "MESA", "TIRA"),
                    List.of("PISA", "OGONASA", "NUME", "NUSUA"),
                    List.of("PEPERA", "MESA", "DIRANA", "DUKARANA")),
            List.of( // strate 8
                    List.of("MESASA", "UGASA", "SAVAPANA", "NISA", "REDASA"),
                    List.of("PISA", "VETERA", "MESA", "PENASA"),
                    List.of("ATUNA", "NUME", "SAVAPANA", "SADESA")),
            List.of( // strate 9
                    List.of("UDAGAMA", "MESA", "DAMANATIO"),
                    List.of("VANISU", "MESA", "KOSAKA", "USA", "PURASATINA"),
                    List.of("PISA", "GORODA", "MESA", "SIGASA"),
                    List.of("KOSAKA", "NUME", "NUSUA")),
            List.of( // strate 10
                    List.of("UDAGAMA", "MESA", "NUMAKAMA"),
                    List.of("PISA", "KOSAKA", "SAVAPANA", "NISA", "PURASATINA"),
                    List.of("ANANA", "NUME", "UDAGAMA"),
                    List.of("PISA", "NATARA", "MESA", "TEGASA"))
    );

    /**
     * Nombre de mots du lexique ; ESSAIS, nombre de positions tentées par chunk.
     */
    public static final int MAX_MOTS = Lexique.MOTS.size(), ESSAIS = 24;

    /* Matière de chaque strate, qui nomme son bloc et son objet gravés. */
    public static final List<String> MATIERES = List.of("pierre", "ecorce", "ardoise", "roche",
            "champignon", "racine", "cristal", "basalte", "glace", "marbre", "ivoire");

    /**
     * Un bloc gravé par strate ; sa propriété MOT désigne le mot porté.
     */
    public static final List<net.neoforged.neoforge.registries.DeferredBlock<GraveLocal>> BLOCS = new ArrayList<>();

    /**
     * Les mots distincts des messages de la strate, dans leur ordre d'apparition.
     */
    public static List<String> mots(int strate) {
        // LinkedHashSet drops repeats but keeps first-seen order. Strate 0 gives 8 words, because
        // NUMAKAMA appears twice.
        LinkedHashSet<String> m = new LinkedHashSet<>();
        MESSAGES.get(strate).forEach(m::addAll);
        return List.copyOf(m);
    }

    /**
     * Ordre des mots par strate : ceux de ses messages, puis le reste du lexique. L'index sert de valeur à MOT.
     */
    private static final java.util.List<java.util.List<String>> ORDRES = new java.util.ArrayList<>();

    /**
     * Built lazily and in order, so ORDRES.get(s) is always the order for strate s. The index of a
     * word here is the value stored in MOT, so changing MESSAGES or Lexique.MOTS changes what
     * already-placed blocks read as.
     */
    public static synchronized java.util.List<String> ordre(int strate) {
        while (ORDRES.size() <= strate) {
            int s = ORDRES.size();
            // Message words come first and duplicates are dropped, so a strate's own words get the
            // lowest indices.
            LinkedHashSet<String> o = new LinkedHashSet<>(mots(s));
            o.addAll(Lexique.MOTS);
            ORDRES.add(java.util.List.copyOf(o));
        }
        return ORDRES.get(strate);
    }

    /**
     * Le ciseau du graveur.
     */
    public static net.neoforged.neoforge.registries.DeferredItem<CiseauGraveur> CISEAU;

    /* Un objet par strate pour son bloc gravé. */
    public static final java.util.List<net.neoforged.neoforge.registries.DeferredItem<GraveObjet>> OBJETS = new java.util.ArrayList<>();

    public static final int MARCHE = 2;

    public static void init() {
        // Strates 0..10 match the 11 entries of MESSAGES and MATIERES. Registration order makes
        // BLOCS and OBJETS indexable by strate.
        for (int s = 0; s <= 10; s++) {
            // Bark, mushroom and root are the wooden strates: they are a little harder but drop
            // without the right tool.
            boolean bois = s == 1 || s == 4 || s == 5;
            SoundType son = bois ? SoundType.WOOD
                    : s == 6 ? SoundType.AMETHYST
                    : s == 8 ? SoundType.GLASS
                    : s == 7 ? SoundType.BASALT
                    : s == 10 ? SoundType.BONE_BLOCK
                    : s == 2 ? SoundType.DEEPSLATE
                    : SoundType.STONE;
            var p = BlockBehaviour.Properties.of().strength(bois ? 2.0f : 1.5f, 6.0f).sound(son);
            // The lambda needs an effectively final copy of s.
            int ss = s;
            var bloc = FentetiaHole.BLOCS.registerBlock("hole_grave_" + MATIERES.get(s), prop -> new GraveLocal(ss, prop), bois ? p : p.requiresCorrectToolForDrops());
            BLOCS.add(bloc);
            // bloc.get() runs inside the factory, so the block is resolved only when the item is
            // built.
            OBJETS.add(FentetiaHole.OBJETS.registerItem("hole_grave_" + MATIERES.get(s),
                    prop -> new GraveObjet(bloc.get(), prop)));
        }
        CISEAU = FentetiaHole.OBJETS.registerItem("hole_ciseau_graveur", CiseauGraveur::new,
                new net.minecraft.world.item.Item.Properties().durability(512));
    }

    /**
     * L'état du bloc qui porte ce mot dans cette strate.
     */
    public static net.minecraft.world.level.block.state.BlockState bloc(int strate, String mot) {
        // Throws for a word not in this strate's order, so message words must always resolve.
        int i = ordre(strate).indexOf(mot);
        if (i < 0) throw new IllegalArgumentException("mot absent de la strate " + strate + " : " + mot);
        return BLOCS.get(strate).get().defaultBlockState().setValue(GraveLocal.MOT, i);
    }

    /**
     * Appelé à la génération du chunk. Le tirage ne dépend que du RandomState, de la strate et de la position du chunk.
     */
    public static void genererDansChunk(net.minecraft.world.level.chunk.ChunkAccess chunk, int strate, net.minecraft.world.level.levelgen.RandomState rs) {
        if (!JournauxAventuriers.actif) return;              // le monde reste vanilla
        // The draw depends only on chunk x, strate and chunk z. rattraper rebuilds the same
        // factory and must consume draws in the same order (chance, then message, then x0/z0 per
        // try), or it will no longer repeat what generation would have carved.
        var rng = rs.getOrCreateRandomFactory(HoleMod.id("inscriptions"))
                .at(chunk.getPos().x, strate, chunk.getPos().z);
        // La strate 0 est plus rare.
        if (rng.nextInt(strate == 0 ? CHANCE_S0 : CHANCE) != 0) return;
        graver(chunk, strate, rng, null);
    }

    /**
     * Grave après coup dans un chunk déjà chargé, avec le même tirage qu'à la génération.
     * Renvoie null si le chunk n'est pas chargé ou si rien n'est gravé.
     */
    public static net.minecraft.core.BlockPos rattraper(net.minecraft.server.level.ServerLevel level, int strate, net.minecraft.world.level.ChunkPos pos) {
        // getChunkNow does not load the chunk. An unloaded chunk gives null here.
        var chunk = level.getChunkSource().getChunkNow(pos.x, pos.z);
        if (chunk == null) return null;
        var rng = level.getChunkSource().randomState().getOrCreateRandomFactory(HoleMod.id("inscriptions"))
                .at(pos.x, strate, pos.z);
        // Unlike generation, this does not check JournauxAventuriers.actif.
        if (rng.nextInt(strate == 0 ? CHANCE_S0 : CHANCE) != 0) return null;
        return graver(chunk, strate, rng, level);
    }

    /**
     * Deux blocs d'air au-dessus d'un bloc plein, sans fluide ni feuilles.
     */
    public static boolean sol(net.minecraft.world.level.chunk.ChunkAccess chunk, net.minecraft.core.BlockPos p) {
        var sous = chunk.getBlockState(p.below());
        return chunk.getBlockState(p).isAir() && chunk.getBlockState(p.above()).isAir()
                && sous.getFluidState().isEmpty()
                && sous.isCollisionShapeFullBlock(chunk, p.below())
                && !sous.is(net.minecraft.tags.BlockTags.LEAVES);
    }

    /**
     * Grave un message tiré au hasard sur une rangée de sol libre, en cherchant du haut vers le bas,
     * adossé à un mur fait de la pierre du dessous. Sans serverLevel, on écrit directement dans le chunk.
     * Renvoie la position du premier mot, ou null si aucune place n'est trouvée.
     */
    public static net.minecraft.core.BlockPos graver(net.minecraft.world.level.chunk.ChunkAccess chunk, int strate, net.minecraft.util.RandomSource rng, net.minecraft.server.level.ServerLevel serverLevel) {
        var mots = MESSAGES.get(strate);
        var rangee = mots.get(rng.nextInt(mots.size()));
        int n = rangee.size();
        var cp = chunk.getPos();
        // b0 keeps p.below() inside the world. b1 leaves room for p.above() and the upper wall
        // block. Strate 10 starts its search at 288.
        int b0 = chunk.getMinBuildHeight() + 1, b1 = strate == 10 ? 288 : chunk.getMaxBuildHeight() - 3;
        for (int essai = 0; essai < ESSAIS; essai++) {
            // nextInt(16 - n + 1) gives 0..16-n, so the last word at x0+n-1 stays at most 15. With
            // n = 5, x0 is offset by 0..11.
            int x0 = cp.getMinBlockX() + rng.nextInt(16 - n + 1); /* la rangée tient dans le chunk */
            // z0 stays at 0..14, so the wall at z0+1 remains inside the chunk.
            int z0 = cp.getMinBlockZ() + rng.nextInt(16 - 1);
            for (int y = b1; y >= b0; y--) {
                if (!rangee(chunk, x0, y, z0, n)) continue;
                // Every column's wall copies the single block under x0.
                var mur = chunk.getBlockState(new net.minecraft.core.BlockPos(x0, y - 1, z0));
                // Copying a block that has a block entity would place the state without its
                // entity, so plain stone is used instead.
                if (mur.hasBlockEntity()) mur = Blocks.STONE.defaultBlockState();
                for (int i = 0; i < n; i++) {
                    // Words are laid right to left, so the first word sits at x0+n-1, which is the
                    // position returned.
                    int xi = x0 + n - 1 - i; /* le premier mot à droite */
                    poser(chunk, serverLevel, new net.minecraft.core.BlockPos(xi, y, z0), bloc(strate, rangee.get(i)));
                    // Whatever occupies these two wall positions is overwritten.
                    poser(chunk, serverLevel, new net.minecraft.core.BlockPos(xi, y, z0 + 1), mur);
                    poser(chunk, serverLevel, new net.minecraft.core.BlockPos(xi, y + 1, z0 + 1), mur);
                }
                return new net.minecraft.core.BlockPos(x0 + n - 1, y, z0);
            }
        }
        /* Faute de rangée plane, la strate 6 tente des marches. */
        if (strate == 6) return enMarches(chunk, strate, rangee, rng, serverLevel, b0, b1);
        return null;
    }

    /**
     * Variante en marches : chaque mot repose sur un sol à au plus deux blocs de hauteur du premier.
     */
    private static net.minecraft.core.BlockPos enMarches(net.minecraft.world.level.chunk.ChunkAccess chunk, int strate, java.util.List<String> rangee, net.minecraft.util.RandomSource rng, net.minecraft.server.level.ServerLevel serverLevel, int b0, int b1) {
        int n = rangee.size();
        var cp = chunk.getPos();
        int[] haut = new int[n];
        for (int essai = 0; essai < ESSAIS; essai++) {
            int x0 = cp.getMinBlockX() + rng.nextInt(16 - n + 1);
            int z0 = cp.getMinBlockZ() + rng.nextInt(16 - 1);
            for (int y = b1; y >= b0; y--) {
                if (!sol(chunk, new net.minecraft.core.BlockPos(x0, y, z0))) continue;
                boolean ok = true;
                for (int i = 1; i < n && ok; i++) { /* y, puis y-1, y+1, y-2, y+2 */
                    ok = false;
                    for (int d = 0; d <= 4 && !ok; d++) {
                        // d = 0..4 gives offsets 0, -1, +1, -2, +2. Each height is measured from
                        // the first column's y, not from its neighbour.
                        int hh = y + (d % 2 == 0 ? d / 2 : -(d + 1) / 2);
                        if (hh >= b0 && hh <= b1 && sol(chunk, new net.minecraft.core.BlockPos(x0 + i, hh, z0))) {
                            haut[i] = hh;
                            ok = true;
                        }
                    }
                }
                // Any column without ground within reach sends the search one level lower at the
                // same x0/z0.
                if (!ok) continue;
                // haut is reused across tries. Every entry from 1 up was rewritten when ok held,
                // and entry 0 is set here.
                haut[0] = y;
                for (int i = 0; i < n; i++) {
                    // Column x0+n-1-i takes its height from haut at the same offset.
                    int xi = x0 + n - 1 - i, hh = haut[n - 1 - i];
                    // Each column's wall copies the block under that column.
                    var mur = chunk.getBlockState(new net.minecraft.core.BlockPos(xi, hh - 1, z0));
                    if (mur.hasBlockEntity()) mur = Blocks.STONE.defaultBlockState();
                    poser(chunk, serverLevel, new net.minecraft.core.BlockPos(xi, hh, z0), bloc(strate, rangee.get(i)));
                    poser(chunk, serverLevel, new net.minecraft.core.BlockPos(xi, hh, z0 + 1), mur);
                    poser(chunk, serverLevel, new net.minecraft.core.BlockPos(xi, hh + 1, z0 + 1), mur);
                }
                return new net.minecraft.core.BlockPos(x0 + n - 1, haut[n - 1], z0);
            }
        }
        return null;
    }

    /* n positions de sol libres côte à côte en x, à la même hauteur. */
    private static boolean rangee(net.minecraft.world.level.chunk.ChunkAccess chunk, int x0, int y, int z0, int n) {
        for (int i = 0; i < n; i++)
            if (!sol(chunk, new net.minecraft.core.BlockPos(x0 + i, y, z0))) return false;
        return true;
    }

    /**
     * In a loaded level, UPDATE_CLIENTS sends the change without neighbour updates. During
     * generation the chunk is written directly.
     */
    private static void poser(net.minecraft.world.level.chunk.ChunkAccess chunk, net.minecraft.server.level.ServerLevel serveur, net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState etat) {
        // Dans un monde chargé on passe par le niveau ; à la génération on écrit dans le chunk.
        if (serveur != null) serveur.setBlock(pos, etat, Block.UPDATE_CLIENTS);
        else chunk.setBlockState(pos, etat, false);
    }

    /**
     * La strate du niveau : 0 pour l'Overworld, celle de JournauxAventuriers si elle est positive, -1 sinon.
     */
    public static int strate(net.minecraft.world.level.Level level) {
        // Callers get -1 outside the strates and must not index MESSAGES or BLOCS with it.
        return level.dimension() == net.minecraft.world.level.Level.OVERWORLD ? 0
                : JournauxAventuriers.strate(level) > 0 ? JournauxAventuriers.strate(level) : -1;
    }
}
