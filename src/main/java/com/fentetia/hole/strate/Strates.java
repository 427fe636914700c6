/*
 * Defines the keys of the fourteen strate dimensions below the Overworld, plus the fixed geometry
 * linking S0 (the Overworld) to S1: a vertical shift of 356 blocks and a 44-block mirror band on
 * each side. The dimension tests and dessous walk the chain S0, S1, …, S14, and the strateN
 * getters fetch the matching server level. versS1, versS0, versAutre, yAutre and chunkAutre move
 * positions between S0 and S1 using a horizontal offset derived from the current island's centre;
 * Raccord.R01 applies the same formulas.
 */
package com.fentetia.hole.strate;

import com.fentetia.hole.ile.IleAbysse;
import com.fentetia.hole.ile.TrouAbysse;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Les dimensions du Hole (S0 = Overworld, S1 à S14 = strates) et la
 * correspondance de positions entre S0 et S1.
 */
public final class Strates {

    // --- Dimensions --------------------------------------------------------
    public static final ResourceKey<Level> STRATE_1 = ResourceKey.create(Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "strate_1"));
    public static final ResourceKey<Level> STRATE_2 = ResourceKey.create(Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "strate_2"));
    public static final ResourceKey<Level> STRATE_3 = ResourceKey.create(Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "strate_3"));
    public static final ResourceKey<Level> STRATE_4 = ResourceKey.create(Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "strate_4"));
    public static final ResourceKey<Level> STRATE_5 = ResourceKey.create(Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "strate_5"));
    public static final ResourceKey<Level> STRATE_6 = ResourceKey.create(Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "strate_6"));
    public static final ResourceKey<Level> STRATE_7 = ResourceKey.create(Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "strate_7"));
    public static final ResourceKey<Level> STRATE_8 = ResourceKey.create(Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "strate_8"));
    public static final ResourceKey<Level> STRATE_9 = ResourceKey.create(Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "strate_9"));
    public static final ResourceKey<Level> STRATE_10 = ResourceKey.create(Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "strate_10"));
    public static final ResourceKey<Level> STRATE_11 = ResourceKey.create(Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "strate_11"));
    public static final ResourceKey<Level> STRATE_12 = ResourceKey.create(Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "strate_12"));
    public static final ResourceKey<Level> STRATE_13 = ResourceKey.create(Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "strate_13"));
    public static final ResourceKey<Level> STRATE_14 = ResourceKey.create(Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "strate_14"));

    // --- Géométrie ---------------------------------------------------------
    /** Décalage vertical entre les deux faces d'un raccord. */
    public static final int DECALAGE_Y = 356;
    /** Bande miroir S0↔S1. */
    public static final int BANDE_BAS_S0 = -64;
    /**
     * Band limits are inclusive: S0 covers -64..-21 and S1 covers 292..335. Each S1 limit equals
     * the matching S0 limit plus DECALAGE_Y, so versS1 maps the band onto itself.
     */
    public static final int BANDE_HAUT_S0 = -21;
    public static final int BANDE_BAS_S1 = 292;
    public static final int BANDE_HAUT_S1 = 335;

    /**
     * Both values lie inside their side's band: -56 is within -64..-21, and 306 is within
     * 292..335.
     */
    public static final int DESCENTE_S0 = -56;
    public static final int MONTEE_S1 = 306;

    /**
     * Not instantiable; every member is static.
     */
    private Strates() {
    }

    // --- Appartenance / navigation dimensionnelle --------------------------
    public static boolean estS0(Level niveau) { return niveau.dimension() == Level.OVERWORLD; }
    public static boolean estS1(Level niveau) { return niveau.dimension() == STRATE_1; }

    /** La bande miroir S0↔S1. */
    public static boolean dansBande(Level niveau, int y) {
        // Same test as Raccord.R01.dansBande. Every other dimension, including the deeper strates,
        // gives false.
        if (niveau.dimension() == Level.OVERWORLD) return y >= BANDE_BAS_S0 && y <= BANDE_HAUT_S0;
        if (niveau.dimension() == STRATE_1) return y >= BANDE_BAS_S1 && y <= BANDE_HAUT_S1;
        return false;
    }
    public static boolean estS2(Level niveau) { return niveau.dimension() == STRATE_2; }
    public static boolean estS3(Level niveau) { return niveau.dimension() == STRATE_3; }
    public static boolean estS4(Level niveau) { return niveau.dimension() == STRATE_4; }
    public static boolean estS5(Level niveau) { return niveau.dimension() == STRATE_5; }
    public static boolean estS6(Level niveau) { return niveau.dimension() == STRATE_6; }
    public static boolean estS7(Level niveau) { return niveau.dimension() == STRATE_7; }
    public static boolean estS8(Level niveau) { return niveau.dimension() == STRATE_8; }
    public static boolean estS9(Level niveau) { return niveau.dimension() == STRATE_9; }
    public static boolean estS10(Level niveau) { return niveau.dimension() == STRATE_10; }
    public static boolean estS11(Level niveau) { return niveau.dimension() == STRATE_11; }
    public static boolean estS12(Level niveau) { return niveau.dimension() == STRATE_12; }
    public static boolean estS13(Level niveau) { return niveau.dimension() == STRATE_13; }
    public static boolean estS14(Level niveau) { return niveau.dimension() == STRATE_14; }

    /**
     * True for S1 through S14; false for the Overworld and for any dimension not listed here.
     */
    public static boolean estGouffre(Level niveau) {
        return estS1(niveau)
                || estS2(niveau)
                || estS3(niveau)
                || estS4(niveau)
                || estS5(niveau)
                || estS6(niveau)
                || estS7(niveau)
                || estS8(niveau)
                || estS9(niveau)
                || estS10(niveau)
                || estS11(niveau)
                || estS12(niveau)
                || estS13(niveau)
                || estS14(niveau);
    }

    /** Strate située dessous (null à partir de S14). */
    @Nullable
    public static ResourceKey<Level> dessous(Level niveau) {
        // S14, and any other dimension, give null.
        final ResourceKey<Level> d = niveau.dimension();
        if (d == Level.OVERWORLD) return STRATE_1;
        if (d == STRATE_1) return STRATE_2;
        if (d == STRATE_2) return STRATE_3;
        if (d == STRATE_3) return STRATE_4;
        if (d == STRATE_4) return STRATE_5;
        if (d == STRATE_5) return STRATE_6;
        if (d == STRATE_6) return STRATE_7;
        if (d == STRATE_7) return STRATE_8;
        if (d == STRATE_8) return STRATE_9;
        if (d == STRATE_9) return STRATE_10;
        if (d == STRATE_10) return STRATE_11;
        if (d == STRATE_11) return STRATE_12;
        if (d == STRATE_12) return STRATE_13;
        if (d == STRATE_13) return STRATE_14;
        return null;
    }

    /** true si la strate a une strate dessous. */
    public static boolean aStrateDessous(Level niveau) { return dessous(niveau) != null; }

    /**
     * Each of these getters returns null when the server has no level for that key, so callers
     * must check before using the result.
     */
    @Nullable
    public static ServerLevel strate9(MinecraftServer serveur) { return serveur.getLevel(STRATE_9); }

    @Nullable
    public static ServerLevel strate10(MinecraftServer serveur) { return serveur.getLevel(STRATE_10); }

    @Nullable
    public static ServerLevel strate11(MinecraftServer serveur) { return serveur.getLevel(STRATE_11); }

    @Nullable
    public static ServerLevel strate12(MinecraftServer serveur) { return serveur.getLevel(STRATE_12); }

    @Nullable
    public static ServerLevel strate13(MinecraftServer serveur) { return serveur.getLevel(STRATE_13); }

    @Nullable
    public static ServerLevel strate14(MinecraftServer serveur) { return serveur.getLevel(STRATE_14); }

    @Nullable
    public static ServerLevel strate8(MinecraftServer serveur) { return serveur.getLevel(STRATE_8); }

    @Nullable
    public static ServerLevel strate7(MinecraftServer serveur) { return serveur.getLevel(STRATE_7); }

    @Nullable
    public static ServerLevel strate6(MinecraftServer serveur) { return serveur.getLevel(STRATE_6); }

    @Nullable
    public static ServerLevel strate5(MinecraftServer serveur) { return serveur.getLevel(STRATE_5); }

    @Nullable
    public static ServerLevel strate4(MinecraftServer serveur) { return serveur.getLevel(STRATE_4); }

    @Nullable
    public static ServerLevel strate3(MinecraftServer serveur) { return serveur.getLevel(STRATE_3); }

    @Nullable
    public static ServerLevel strate2(MinecraftServer serveur) { return serveur.getLevel(STRATE_2); }

    @Nullable
    public static ServerLevel strate1(MinecraftServer serveur) { return serveur.getLevel(STRATE_1); }

    /** Côté opposé de la bande (S0 ↔ S1). */
    @Nullable
    public static ServerLevel autre(ServerLevel niveau) {
        // S0 yields the S1 level, which may be null if that level is absent; S1 yields the
        // Overworld; any deeper strate yields null even though it belongs to the chain.
        if (estS0(niveau)) return strate1(niveau.getServer());
        if (estS1(niveau)) return niveau.getServer().overworld();
        return null;
    }

    // --- Puits --------------------------------------------------------------
    public static boolean puits(IleAbysse ile, int x0, int z0) {
        // Reads the island's column at block coordinates (x0, z0) and returns whatever
        // TrouAbysse.dansPuits answers for it.
        return TrouAbysse.dansPuits(ile.colonne(x0, z0));
    }

    // --- Symétrie -----------------------------------------------------------
    public static int dx(IleAbysse ile) { return Math.floorDiv(ile.cx, 16) * 16; }
    /**
     * Both offsets round the island centre down to a multiple of 16 with floorDiv, toward negative
     * infinity: cx = 40 gives 32, cx = 15 gives 0, and cx = -20 gives -32 where plain division
     * would give -16. Keeping a multiple of 16 keeps chunk boundaries aligned between S0 and S1.
     */
    public static int dz(IleAbysse ile) { return Math.floorDiv(ile.cz, 16) * 16; }

    public static BlockPos versS1(IleAbysse ile, BlockPos p) {
        // Going from S0 to S1 subtracts the offset and adds 356 to Y; versS0 adds the offset and
        // subtracts 356, so the two are exact inverses. With dx = 32 and dz = -16, (40, -50, 0)
        // becomes (8, 306, 16).
        return new BlockPos(p.getX() - dx(ile), p.getY() + Strates.DECALAGE_Y, p.getZ() - dz(ile));
    }

    public static BlockPos versS0(IleAbysse ile, BlockPos p) {
        return new BlockPos(p.getX() + dx(ile), p.getY() - Strates.DECALAGE_Y, p.getZ() + dz(ile));
    }

    public static Vec3 versS1(IleAbysse ile, Vec3 p) {
        // The Vec3 variants apply the same integer offsets to double coordinates, so fractional
        // parts pass through unchanged.
        return new Vec3(p.x - dx(ile), p.y + Strates.DECALAGE_Y, p.z - dz(ile));
    }

    public static Vec3 versS0(IleAbysse ile, Vec3 p) {
        return new Vec3(p.x + dx(ile), p.y - Strates.DECALAGE_Y, p.z + dz(ile));
    }

    /** Colonne de chunks correspondante dans l'autre level (sans chargement). */
    public static ChunkPos chunkAutre(IleAbysse ile, Level source, ChunkPos c) {
        // The shift by 4 is exact because dx and dz are multiples of 16. A source that is not the
        // Overworld is treated as S1 and shifted back toward S0.
        final int sx = dx(ile) >> 4;
        final int sz = dz(ile) >> 4;
        return estS0(source) ? new ChunkPos(c.x - sx, c.z - sz) : new ChunkPos(c.x + sx, c.z + sz);
    }

    /** Y correspondant de l'autre côté (±356). */
    public static int yAutre(Level source, int y) {
        // Converts only Y, so no island is needed. Any source other than the Overworld subtracts
        // 356; for example, S1 y = 306 gives -50.
        return estS0(source) ? y + DECALAGE_Y : y - DECALAGE_Y;
    }

    /** Position correspondante dans l'autre level. */
    public static BlockPos versAutre(IleAbysse ile, Level source, BlockPos p) {
        // The direction is chosen by estS0 alone: the Overworld goes to S1, and every other level
        // is treated as S1 and goes to S0.
        return estS0(source) ? versS1(ile, p) : versS0(ile, p);
    }

    public static Vec3 versAutre(IleAbysse ile, Level source, Vec3 p) {
        return estS0(source) ? versS1(ile, p) : versS0(ile, p);
    }

}
