package com.fentetia.hole.faune.fond;

import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate1.TerrainStrate1;

import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DripstoneThickness;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Outillage partagé de la faune de S1 : choix des proies, immunités, malus de chemin, lecture des colonnes,
 * pointes de spéléothème et physique du saut balistique.
 */
public final class OutilsFond {

    private OutilsFond() {}

    /** Étiquette qui fait d'une entité non joueur une proie de test. */
    public static final String ETIQUETTE_PROIE = "fentetia_hole_proie_test";

    /**
     * Proie valide : vivante, et soit joueur ni créatif ni spectateur, soit entité portant {@link #ETIQUETTE_PROIE}.
     */
    public static boolean proieValide(@Nullable LivingEntity e) {
        // A removed entity is rejected even if it still reports itself alive.
        if (e == null || !e.isAlive() || e.isRemoved()) return false;
        if (e instanceof Player joueur) return !joueur.isCreative() && !joueur.isSpectator();
        // Non-players are prey only through the test tag.
        return e.getTags().contains(ETIQUETTE_PROIE);
    }

    /** Dégâts auxquels la faune du fond est insensible : pointes, sol brûlant et feu. */
    public static boolean immunise(DamageSource source) {
        return source.is(DamageTypes.STALAGMITE)
                || source.is(DamageTypes.HOT_FLOOR)
                || source.is(DamageTypeTags.IS_FIRE);
    }

    /** Malus de chemin au sol : le feu et les blocs piquants sont libres, la lave interdite. */
    public static void malusSol(Mob bete) {
        // A malus of 0 makes fire and prickly blocks count as plain ground for path finding.
        bete.setPathfindingMalus(PathType.DAMAGE_FIRE, 0f);
        bete.setPathfindingMalus(PathType.DANGER_FIRE, 0f);
        bete.setPathfindingMalus(PathType.DAMAGE_CAUTIOUS, 0f);
        // A malus of -1 forbids lava paths outright.
        bete.setPathfindingMalus(PathType.LAVA, -1f);
    }

    /** Dernière colonne lue, mémorisée. */
    @Nullable private static TerrainStrate1.Colonne derniere;

    /** Terrain d'où vient {@link #derniere}. */
    @Nullable private static TerrainStrate1 derniereSource;

    @Nullable
    public static TerrainStrate1.Colonne colonne(int x, int z) {
        // One shared cached column: repeated lookups at the same x and z on the same terrain skip the column query.
        TerrainStrate1 t = TerrainStrate1.actuel();
        if (t == null) return null;
        TerrainStrate1.Colonne c = derniere;
        if (c != null && derniereSource == t && c.x == x && c.z == z) return c;
        // A null result also replaces the cache, so the next lookup queries again.
        derniere = c = t.colonne(x, z);
        derniereSource = t;
        return c;
    }

    /** Vrai dans la dimension de S1. */
    public static boolean estS1(LevelAccessor niveau) {
        // False for client levels and any accessor that is not server-side.
        return niveau instanceof ServerLevelAccessor sa
                && sa.getLevel().dimension() == Strates.STRATE_1;
    }

    /** La colonne hostile, hors fosse, sous {@code pos} dans S1 ; {@code null} sinon. */
    @Nullable
    public static TerrainStrate1.Colonne colonneHostile(LevelAccessor niveau, BlockPos pos) {
        if (!estS1(niveau)) return null;
        TerrainStrate1.Colonne col = colonne(pos.getX(), pos.getZ());
        // Pit columns count as non-hostile here.
        return col != null && col.hostile && !col.fosse ? col : null;
    }

    public static boolean eboulis(BlockState etat) {
        return etat.is(Blocks.GRAVEL) || etat.is(Blocks.TUFF) || etat.is(Blocks.SUSPICIOUS_GRAVEL);
    }

    /** Éboulis ou bloc de spéléothème. */
    public static boolean solMeuble(BlockState etat) {
        return eboulis(etat) || etat.is(Blocks.DRIPSTONE_BLOCK);
    }

    /** Pointe haute : extrémité d'une pointe de spéléothème dressée vers le haut. */
    public static boolean pointeHaute(BlockState etat) {
        return etat.is(Blocks.POINTED_DRIPSTONE)
                && etat.getValue(BlockStateProperties.VERTICAL_DIRECTION) == Direction.UP
                && etat.getValue(BlockStateProperties.DRIPSTONE_THICKNESS) == DripstoneThickness.TIP;
    }

    /**
     * Sommet d'une pointe haute en {@code pos} si l'entité peut s'y tenir sans collision ; {@code null} si la pointe
     * manque ou si la place est prise.
     */
    @Nullable
    public static Vec3 surPointe(Entity entite, BlockPos pos) {
        Level niveau = entite.level();
        if (!pointeHaute(niveau.getBlockState(pos))) return null;
        // 11/16 is SOMMET_POINTE, the tip's top, centred in the block.
        Vec3 faite = new Vec3(pos.getX() + 0.5, pos.getY() + 11 / 16.0, pos.getZ() + 0.5);
        // Shrinking by 0.02 keeps bare contact with neighbouring faces from counting as a
        // collision.
        AABB boite = entite.getDimensions(entite.getPose()).makeBoundingBox(faite).deflate(0.02);
        return niveau.noCollision(entite, boite) ? faite : null;
    }

    // —— Saut balistique ————————————————————————————————————————————————————————————————

    public static final double G = 0.08;

    /** Vitesse de saut telle que ce bond atterrisse EN {@code b}, {@code n} ticks après le décollage en {@code a}. */
    public static Vec3 vitesse(Vec3 a, Vec3 b, int n) {
        // Inverts point(): b = a + v*n - G*n(n-1)/2. For a level jump over n = 5 ticks, v.y =
        // 0.08*10/5 = 0.16. n must be above 0.
        return new Vec3(
                (b.x - a.x) / n,
                (b.y - a.y + G * n * (n - 1) / 2) / n,
                (b.z - a.z) / n);
    }

    /** Position après {@code n} ticks d'un saut de vitesse {@code v} décollé en {@code a}. */
    public static Vec3 point(Vec3 a, Vec3 v, int n) {
        // Discrete model: tick i moves by v.y - G*(i-1), so gravity sums to G*n(n-1)/2 with no
        // drag.
        return new Vec3(a.x + v.x * n, a.y + v.y * n - G * n * (n - 1) / 2, a.z + v.z * n);
    }

    /** Durée de saut pour couvrir une distance horizontale à la vitesse donnée (2 ticks de marge, 5 au moins). */
    public static int duree(Vec3 a, Vec3 b, double vegs) {
        double d = Math.sqrt((b.x - a.x) * (b.x - a.x) + (b.z - a.z) * (b.z - a.z));
        // For example, 6 blocks at 0.5 per tick gives 12 + 2 = 14 ticks; very short hops still get
        // 5.
        return Math.max(5, (int) Math.ceil(d / vegs) + 2);
    }

    /**
     * Vrai si la boîte de l'entité reste libre tout le long du saut, le point d'arrivée excepté.
     */
    public static boolean trajetLibre(Entity e, Vec3 a, Vec3 v, int duree) {
        return trajetLibre(e, a, v, duree, null);
    }

    /**
     * Idem, mais un point du trajet dont la boîte touche {@code refuge} rend le trajet libre.
     */
    public static boolean trajetLibre(Entity e, Vec3 a, Vec3 v, int duree, @Nullable AABB refuge) {
        Level niveau = e.level();
        // The box is built once at the origin and moved to each sample point.
        AABB boite = e.getDimensions(e.getPose()).makeBoundingBox(Vec3.ZERO).deflate(0.05);
        Vec3 avant = a;
        for (int i = 1; i <= duree; i++) {
            Vec3 apres = point(a, v, i);
            // Sous-pas d'au plus un demi-bloc entre deux ticks, pour ne pas sauter par-dessus un obstacle.
            int sous = Math.max(1, (int) Math.ceil(apres.distanceTo(avant) / 0.5));
            for (int k = 1; k <= sous; k++) {
                Vec3 p = avant.lerp(apres, k / (double) sous);
                // Le point d'arrivée n'est pas vérifié.
                if (i == duree && k == sous) break;
                // Lifted by 0.04 so a box skimming the floor does not count as blocked.
                AABB img = boite.move(p.x, p.y + 0.04, p.z);
                // The refuge test runs before the collision test, so touching the refuge succeeds
                // even where the box overlaps blocks.
                if (refuge != null && img.intersects(refuge)) return true;
                if (!niveau.noCollision(e, img)) return false;
            }
            avant = apres;
        }
        return true;
    }

    /**
     * Objectif qui enveloppe un autre objectif et n'agit que tant que la condition tient.
     */
    public static final class Conditionnel extends Goal {

        private final Goal but;
        private final BooleanSupplier condition;

        public Conditionnel(Goal but, BooleanSupplier condition) {
            this.but = but;
            this.condition = condition;
            // Taking the wrapped goal's flags makes the selector lock the same controls.
            setFlags(but.getFlags());
        }

        @Override
        public boolean canUse() {
            // The condition is checked first; when it is false, the wrapped goal's canUse is not
            // called.
            return condition.getAsBoolean() && but.canUse();
        }

        @Override
        public boolean canContinueToUse() {
            // A condition that turns false mid-run ends the goal, and the wrapped goal gets
            // stop().
            return condition.getAsBoolean() && but.canContinueToUse();
        }

        @Override
        public boolean isInterruptable() {
            return but.isInterruptable();
        }

        @Override
        public void start() {
            but.start();
        }

        @Override
        public void stop() {
            but.stop();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return but.requiresUpdateEveryTick();
        }

        @Override
        public void tick() {
            but.tick();
        }
    }

    /** Hauteur du sommet d'une pointe haute dans son bloc : 11/16. */
    public static final double SOMMET_POINTE = 11 / 16.0;
}
