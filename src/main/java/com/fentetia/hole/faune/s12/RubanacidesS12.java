package com.fentetia.hole.faune.s12;

import com.fentetia.hole.strate.Strates;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Rubanacides dans les bassins d'acide (Strate 12).
 *
 * Ils ne s'installent que dans un acide suffisamment profond, autour d'une ancre prise à
 * la surface d'un bassin proche du joueur : un groupe de 1, 1, 1 ou 2 rubanacides posés
 * sur des cases immergées autour du fond.
 */
@EventBusSubscriber(modid = "fentetia")
public final class RubanacidesS12 {

    /**
     * One attempt per player every 1200 ticks, at game times whose remainder is 907: 907, 2107,
     * 3307 and so on.
     */
    public static final int PERIODE = 1200;
    public static final int DECALAGE = 907;
    public static final int ESPACE = 64;
    public static final int AUTOUR = 128;
    public static final int PLAFOND = 2;
    public static final int MIN = 1;
    public static final int MAX = 2;

    /** Profondeur minimale de la colonne d'acide libre. */
    public static final int FOND = 3;

    /**
     * Group size is drawn from this table: 2 with one chance in four, otherwise 1. The cap in
     * placer can still cut it to 1.
     */
    private static final int[] TAILLES = {1, 1, 1, 2};
    /**
     * These counters only grow. groupes counts groups with at least one member, installes counts
     * creatures.
     */
    public static int groupes;
    public static int installes;

    private RubanacidesS12() {
    }

    public static final int DIST_MIN = 20;
    public static final int DIST_MAX = 64;

    /** Volume minimal d'acide libre mesuré sous la surface autour de l'ancre. */
    public static final int VOLUME = 60;

    /** Demi-côté du quadrillage de volume (9x9 au sol). */
    public static final int LARGE = 4;

    @SubscribeEvent
    public static void tic(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (!Strates.estS12(level) || level.getGameTime() % PERIODE != DECALAGE) {
            return;
        }
        for (ServerPlayer joueur : level.players()) {
            if (joueur.isSpectator()) {
                continue;
            }
            var rng = level.getRandom();
            double angle = rng.nextDouble() * Math.PI * 2.0;
            // The target lies from 20 to just under 64 blocks from the player, in any direction.
            double distance = DIST_MIN + rng.nextDouble() * (DIST_MAX - DIST_MIN);

            int x = Mth.floor(joueur.getX() + Math.cos(angle) * distance);
            int z = Mth.floor(joueur.getZ() + Math.sin(angle) * distance);
            // The target and a 20-block margin around it must be loaded. The reads in profond stay
            // within 5 blocks of the anchor horizontally.
            if (!level.hasChunksAt(new BlockPos(x - 20, 0, z - 20),
                    new BlockPos(x + 20, 0, z + 20))) {
                continue;
            }
            // Cap seen from the player: with two rubanacides within 128 blocks, nothing is tried.
            // placer checks the cap again around the anchor.
            if (level.getEntitiesOfClass(Rubanacide.class,
                    new AABB(joueur.blockPosition()).inflate(AUTOUR)).size() >= PLAFOND) {
                continue;
            }
            // la surface du bassin voisin, puis le vrai bas du fond
            BlockPos ancre = BassinsS12.surface(level, x, z, joueur.getBlockY() + 32,
                    joueur.getBlockY() - 48);
            if (ancre != null) {
                placer(level, ancre, rng);
            }
        }
    }

    /**
     * Fond d'un bassin profond sous l'ancre : une colonne d'acide libre d'au moins
     * {@link #FOND} blocs, un volume d'acide d'au moins {@link #VOLUME} blocs autour, et un
     * rubanacide entièrement immergé au fond. Renvoie null sinon.
     */
    @Nullable
    public static BlockPos profond(LevelReader level, BlockPos ancre) {
        // zone chargée autour de l'ancre et sous elle
        BlockPos centre = ancre;
        // Covers the 9x9 grid plus one block on each side, from 12 below the anchor to 1 above.
        if (!level.hasChunksAt(ancre.offset(-LARGE - 1, -12, -LARGE - 1),
                ancre.offset(LARGE + 1, 1, LARGE + 1))) {
            return null;
        }
        // l'ancre doit se trouver dans un bassin
        if (!Nenupizard.bassin(level, centre)) {
            return null;
        }
        // profondeur de la colonne d'acide libre sous l'ancre
        int fond = 0;
        // The anchor itself counts as the first block. The count stops at 12, so deeper pools read
        // as 12.
        while (fond < 12 && Rubanacide.acideLibre(level, centre.below(fond))) {
            fond++;
        }
        if (fond < FOND) {
            return null;
        }
        // volume d'acide libre sous la surface, sur le carré de 9x9 autour de l'ancre
        int volume = 0;
        for (int dx = -LARGE; dx <= LARGE; dx++) {
            for (int dz = -LARGE; dz <= LARGE; dz++) {
                BlockPos montant = centre.offset(dx, 0, dz);
                for (int dy = 1; dy < 12; dy++) {
                    BlockPos sous = montant.below(dy);
                    if (!Rubanacide.acideLibre(level, sous)) {
                        break;
                    }
                    if (Rubanacide.acideLibre(level, sous.above())) {
                        volume++;
                    }
                }
            }
        }
        if (volume < VOLUME) {
            return null;
        }
        // This is the lowest free-acid block counted: with fond = 4 it lies three blocks under the
        // anchor.
        BlockPos fond2 = centre.below(fond - 1);
        // The box offsets match the ones placer uses, so the test holds for the real spawn
        // position.
        return Rubanacide.immerge(level, FauneS12.RUBANACIDE.get().getDimensions()
                .makeBoundingBox(fond2.getX() + 0.5, fond2.getY() + 0.05, fond2.getZ() + 0.5))
                ? fond2 : null;
    }

    /** Un membre peut-il se tenir ici : immergé, dans une colonne d'acide d'au moins {@link #FOND} blocs. */
    public static boolean place(LevelReader level, BlockPos pos) {
        if (!level.hasChunksAt(pos.below(12), pos.above(12))
                || !Rubanacide.immerge(level, FauneS12.RUBANACIDE.get().getDimensions()
                        .makeBoundingBox(pos.getX() + 0.5, pos.getY() + 0.05, pos.getZ() + 0.5))) {
            return false;
        }
        int colonne = 0;
        // Counts free acid touching pos: upward from pos itself, then downward from the block
        // below, 23 blocks at most.
        for (int i = 0; i < 12 && Rubanacide.acideLibre(level, pos.above(i)); i++) {
            colonne++;
        }
        for (int i = 1; i < 12 && Rubanacide.acideLibre(level, pos.below(i)); i++) {
            colonne++;
        }
        return colonne >= FOND;
    }

    public static List<Rubanacide> placer(ServerLevel level, BlockPos ancre, RandomSource rng) {
        List<Rubanacide> groupe = new ArrayList<>();
        var fond = profond(level, ancre);
        // Any rubanacide within 64 blocks of the anchor stops the whole group.
        if (fond == null || !level.getEntitiesOfClass(Rubanacide.class,
                new AABB(ancre).inflate(ESPACE)).isEmpty()) {
            return groupe;
        }
        // le groupe ne doit jamais faire dépasser le plafond alentour
        int vivants = level.getEntitiesOfClass(Rubanacide.class,
                new AABB(ancre).inflate(AUTOUR)).size();
        if (vivants >= PLAFOND) {
            return groupe;
        }
        // With one rubanacide already within 128 blocks, the group is cut to 1, so the total there
        // stays at 2 or less.
        int taille = Math.min(TAILLES[rng.nextInt(TAILLES.length)], PLAFOND - vivants);

        // cases candidates immergées autour du fond, à au moins 3 blocs de lui
        List<BlockPos> cases = new ArrayList<>();
        // Index 0 always holds the bottom itself. The other candidates are gathered only when a
        // second member is wanted.
        cases.add(fond);
        if (taille > 1) {
            for (int dx = -LARGE; dx <= LARGE; dx++) {
                for (int dz = -LARGE; dz <= LARGE; dz++) {
                    BlockPos c = fond.offset(dx, 0, dz);
                    // Candidates sit on the bottom's level, inside the 9x9 square, at squared
                    // distance 9 or more, which is 3 to about 5.7 blocks away.
                    if (c.distSqr(fond) >= 9.0D && Rubanacide.immerge(level,
                            FauneS12.RUBANACIDE.get().getDimensions().makeBoundingBox(
                                    c.getX() + 0.5, c.getY() + 0.05, c.getZ() + 0.5))) {
                        cases.add(c);
                    }
                }
            }
        }

        // When no candidate besides the bottom exists, the size bound stops the loop. nextInt then
        // never receives 0, and the group shrinks to 1.
        for (int i = 0; i < taille && i < cases.size(); i++) {
            // premier membre sur le vrai fond, les suivants sur une case immergée
            BlockPos pos = i == 0 ? fond : cases.get(1 + rng.nextInt(cases.size() - 1));
            Rubanacide rubanacide = FauneS12.RUBANACIDE.get().create(level);
            // Ends the group early; members already added stay in the level.
            if (rubanacide == null) {
                break;
            }
            rubanacide.moveTo(pos.getX() + 0.5, pos.getY() + 0.05, pos.getZ() + 0.5,
                    rng.nextFloat() * 360.0F, 0.0F);
            rubanacide.foyer(pos);
            rubanacide.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.NATURAL, null);
            level.addFreshEntity(rubanacide);
            groupe.add(rubanacide);
            installes++;
        }
        if (!groupe.isEmpty()) {
            groupes++;
        }
        return groupe;
    }
}
