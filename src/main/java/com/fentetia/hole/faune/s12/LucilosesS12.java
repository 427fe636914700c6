package com.fentetia.hole.faune.s12;

import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate12.CosseBulle;
import com.fentetia.hole.strate12.RocheFriable;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * S12 : les groupes de lucilose au-dessus des bassins d'acide.
 *
 * <p>Un rebord est un bloc solide dont les deux blocs au-dessus sont dégagés, avec de
 * l'acide libre à proximité en dessous. Le groupe est rattaché à un rebord trouvé près
 * du bassin, et chaque lucilose apparaît en vol au-dessus du bassin.
 *
 * <p>L'événement place de 1 à 3 lucilose(s) par groupe avec un plafond de 6 alentour.
 */
@EventBusSubscriber(modid = "fentetia")
public final class LucilosesS12 {

    private LucilosesS12() {
    }

    /** Période de l'événement (30 s). */
    public static final int PERIODE = 600;

    /**
     * The event runs only on ticks where game time modulo PERIODE equals this value, so at 293,
     * 893, 1493 and so on.
     */
    public static final int DECALAGE = 293;

    /** Aucune lucilose dans ce rayon autour du bassin pour y placer un groupe. */
    public static final int ESPACE = 40;

    /** Rayon de comptage pour le plafond. */
    public static final int AUTOUR = 96;

    /**
     * At most 6 lucilose counted within AUTOUR. A group is cut down to whatever room is left under
     * this cap.
     */
    public static final int PLAFOND = 6;

    /** Taille d'un groupe (1..3). */
    public static final int MIN = 1;
    public static final int MAX = 3;

    /** Distance du point tiré autour du joueur. */
    public static final int DIST_MIN = 24;
    public static final int DIST_MAX = 64;

    /** Demi-côté de la recherche d'acide sous un rebord. */
    public static final int BORD = 3;

    /** Trois groupes (1, 2 ou 3 lucilose) et des poids : 1 et 2 sont les plus fréquents. */
    private static final int[] TAILLES = {1, 1, 2, 2, 3};

    /** Compteurs (groupes / individus placés). */
    public static int groupes;
    /**
     * installees counts individual lucilose added to the world. groupes counts only calls that
     * placed at least one.
     */
    public static int installees;

    /** Un rebord : bloc plein en dessous, deux blocs de dégagement au-dessus, acide proche dessous. */
    public static boolean rebord(final LevelReader level, final BlockPos pos) {
        BlockPos sol = pos.below();
        // The loaded box spans ±4 across and from 5 below to 2 above. This covers the acid scan
        // below (±3 across, down to 4 below), so no read lands in an unloaded chunk.
        if (!level.hasChunksAt(pos.offset(-4, -5, -4), pos.offset(4, 2, 4))) {
            return false;
        }
        BlockState sousPieds = level.getBlockState(sol);
        // The floor needs a sturdy top face and no fluid, and must not be a RocheFriable or
        // CosseBulle.
        if (!sousPieds.isFaceSturdy(level, sol, Direction.UP)
                || !level.getFluidState(sol).isEmpty()
                || sousPieds.getBlock() instanceof RocheFriable
                || sousPieds.getBlock() instanceof CosseBulle
                // Jamais sur un bloc à entité.
                || sousPieds.hasBlockEntity()) {
            return false;
        }
        // The feet and head blocks must both have an empty collision shape and no fluid.
        for (BlockPos ouvert : new BlockPos[]{pos, pos.above()}) {
            if (!level.getBlockState(ouvert).getCollisionShape(level, ouvert).isEmpty()
                    || !level.getFluidState(ouvert).isEmpty()) {
                return false;
            }
        }
        // Place pour la boîte de la lucilose.
        AABB boite = FauneS12.LUCILOSE.get().getDimensions()
                .makeBoundingBox(pos.getX() + 0.5, pos.getY() + 0.01, pos.getZ() + 0.5);
        // The box is centred on the block and raised 0.01, so it does not collide with the floor's
        // top face.
        if (!level.noCollision(boite) || level.containsAnyLiquid(boite)) {
            return false;
        }
        // Et de l'acide libre dessous : un rebord sans acide en dessous n'est pas
        // une niche de lucilose.
        for (int dy = 0; dy >= -3; dy--) {
            for (int dx = -BORD; dx <= BORD; dx++) {
                for (int dz = -BORD; dz <= BORD; dz++) {
                    if (Nenupizard.libreSurAcide(level, pos.offset(dx, dy - 1, dz))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Un rebord au hasard dans un rayon de 12 (null s'il n'y en a pas). */
    @Nullable
    public static BlockPos chercherRebord(final LevelReader level, final BlockPos centre,
                                          final RandomSource random) {
        List<BlockPos> rebords = new ArrayList<>();
        // A disc, not a square: a column is kept only when dx² + dz² ≤ 144.
        int rayon = 12;
        for (int dx = -rayon; dx <= rayon; dx++) {
            for (int dz = -rayon; dz <= rayon; dz++) {
                if (dx * dx + dz * dz > rayon * rayon) {
                    continue;
                }
                BlockPos colonne = centre.offset(dx, 0, dz);
                if (!level.hasChunkAt(colonne)) {
                    continue;
                }
                // Only heights 1 to 4 above the centre are tried, so a rebord sits just above the
                // basin level.
                for (int dy = 1; dy <= 4; dy++) {
                    BlockPos pieds = colonne.above(dy);
                    // Il faut un bloc dessous et de l'air au niveau des pieds.
                    if (level.getBlockState(pieds.below()).isAir()
                            || !level.getBlockState(pieds).isAir()) {
                        continue;
                    }
                    if (rebord(level, pieds)) {
                        rebords.add(pieds.immutable());
                    }
                }
            }
        }
        if (rebords.isEmpty()) {
            return null;
        }
        // Uniform pick among every rebord found.
        return rebords.get(random.nextInt(rebords.size()));
    }

    /**
     * Une position libre où une lucilose peut flotter : le premier bloc non libre
     * sous elle, entre 2 et 10 blocs plus bas, doit être un bassin.
     */
    public static boolean niche(final LevelReader level, final BlockPos pos) {
        // The floating block itself must have no collision and no fluid.
        if (!level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()
                || !level.getFluidState(pos).isEmpty()) {
            return false;
        }
        for (int dy = 1; dy <= 10; dy++) {
            BlockPos cible = pos.below(dy);
            boolean libre = level.getBlockState(cible).getCollisionShape(level, cible).isEmpty()
                    && level.getFluidState(cible).isEmpty();
            // The first obstacle must be at least 2 below. If all 10 blocks are free, the answer
            // is false.
            if (!libre) {
                // Le volume à explorer s'arrête au premier bloc non libre.
                return dy >= 2 && Nenupizard.bassin(level, cible);
            }
        }
        return false;
    }

    /** Toutes les 30 s : tente un groupe près de chaque joueur. */
    @SubscribeEvent
    public static void tic(final LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || !Strates.estS12(level)
                || level.getGameTime() % PERIODE != DECALAGE) {
            return;
        }
        for (ServerPlayer joueur : level.players()) {
            if (joueur.isSpectator()) {
                continue;
            }
            // Every player in the pass draws from the same level random.
            RandomSource random = level.getRandom();
            double angle = random.nextDouble() * Math.PI * 2.0;
            // Uniform distance from 24 to 64, so points near the inner edge are denser per unit of
            // area.
            double distance = DIST_MIN + random.nextDouble() * (DIST_MAX - DIST_MIN);
            int x = Mth.floor(joueur.getX() + Math.cos(angle) * distance);
            int z = Mth.floor(joueur.getZ() + Math.sin(angle) * distance);
            // Returns before any terrain read if the ±20 square around the point is not loaded.
            if (!level.hasChunksAt(new BlockPos(x - 20, 0, z - 20),
                    new BlockPos(x + 20, 0, z + 20))) {
                continue;
            }
            // Plafond atteint autour du joueur : pas d'analyse de terrain.
            if (level.getEntitiesOfClass(Lucilose.class,
                    new AABB(joueur.blockPosition()).inflate(AUTOUR)).size() >= PLAFOND) {
                continue;
            }
            // The basin surface is searched from 32 above the player to 48 below. Null means no
            // group this time.
            BlockPos bassin = BassinsS12.surface(level, x, z,
                    joueur.getBlockY() + 32, joueur.getBlockY() - 48);
            if (bassin != null) {
                placer(level, bassin, random);
            }
        }
    }

    /**
     * Place un groupe de lucilose au-dessus du bassin, toutes rattachées au même
     * rebord. Renvoie la liste placée (vide si bassin occupé, pas de rebord ou
     * plafond atteint).
     */
    public static List<Lucilose> placer(final ServerLevel level, final BlockPos bassin,
                                         final RandomSource random) {
        List<Lucilose> nouveaux = new ArrayList<>();
        // Gives up on an unloaded area, a non-basin, or any lucilose within 40 blocks.
        if (!level.hasChunksAt(bassin.offset(-20, 0, -20), bassin.offset(20, 0, 20))
                || !Nenupizard.bassin(level, bassin)
                || !level.getEntitiesOfClass(Lucilose.class,
                new AABB(bassin).inflate(ESPACE)).isEmpty()) {
            return nouveaux;
        }
        // The cap is counted again here around the basin. tic counted it around the player.
        int existantes = level.getEntitiesOfClass(Lucilose.class,
                new AABB(bassin).inflate(AUTOUR)).size();
        if (existantes >= PLAFOND) {
            return nouveaux;
        }
        BlockPos repaire = chercherRebord(level, bassin, random);
        if (repaire == null) {
            // Pas de rebord : pas de groupe.
            return nouveaux;
        }
        // Weights are 2/5 for 1, 2/5 for 2 and 1/5 for 3. With 5 already present, the group is cut
        // to 1.
        int nombre = Math.min(TAILLES[random.nextInt(TAILLES.length)], PLAFOND - existantes);
        for (int i = 0; i < nombre; i++) {
            Lucilose lucilose = FauneS12.LUCILOSE.get().create(level);
            if (lucilose == null) {
                break;
            }
            // Every member is tied to the same basin and the same rebord.
            lucilose.niche(bassin, repaire);
            // 2,5 à 5,5 blocs au-dessus du bassin, ±3 en x et z. 12 essais.
            boolean place = false;
            // Each lucilose gets up to 12 tries. One that fails all tries is never added, so the
            // group can come out smaller.
            for (int essai = 0; essai < 12 && !place; essai++) {
                // x and z offsets run -3..3 onto block centres. Height runs 2.5 to 5.5 above the
                // basin.
                Vec3 cible = new Vec3(
                        bassin.getX() + 0.5 + random.nextInt(7) - 3,
                        bassin.getY() + 2.5 + random.nextDouble() * 3.0,
                        bassin.getZ() + 0.5 + random.nextInt(7) - 3);
                if (lucilose.libre(cible) && niche(level, BlockPos.containing(cible))) {
                    lucilose.moveTo(cible.x, cible.y, cible.z,
                            random.nextFloat() * 360.0F, 0.0F);
                    lucilose.finalizeSpawn(level, level.getCurrentDifficultyAt(bassin),
                            MobSpawnType.NATURAL, null);
                    level.addFreshEntity(lucilose);
                    nouveaux.add(lucilose);
                    place = true;
                    installees++;
                }
            }
        }
        // A call that placed nobody does not count as a group.
        if (!nouveaux.isEmpty()) {
            groupes++;
        }
        return nouveaux;
    }
}
