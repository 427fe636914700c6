package com.fentetia.hole.faune.s11;

import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate11.Resine;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

/**
 * Utilitaires de la faune de la strate 11, factorisés : spawn avec restriction de nombre
 * local, contrôleur d'animation (repos/marche + attaque déclenchée), frappe côté
 * serveur (animation jouée sur tous les clients), dégâts.
 */
public final class BeteS11 {
    private BeteS11() {
    }

    /* ===================== SPAWN ===================== */

    private static boolean force(MobSpawnType type) {
        // Every spawn type except natural and chunk generation (eggs, commands, spawners and the
        // rest) counts as forced and skips all the checks below, including the neighbour cap.
        return type != MobSpawnType.NATURAL && type != MobSpawnType.CHUNK_GENERATION;
    }

    private static <T extends Mob> boolean peu(Class<T> type, ServerLevelAccessor level, BlockPos pos,
                                               double rayon, int max) {
        // The box is the block cube at pos grown by rayon on every side, so rayon 8 scans a
        // 17-block cube. The test is strict: with max 3 a spawn passes while 0 to 2 of the same
        // class are present, and max 0 refuses every natural spawn.
        return level.getEntitiesOfClass(type, new AABB(pos).inflate(rayon)).size() < max;
    }

    /** Spawn au sol : bloc plein dessous, deux blocs d'air dessus, strate 11, peu de voisins. */
    public static <T extends Mob> boolean sol(Class<T> type, ServerLevelAccessor level, MobSpawnType spawn,
                                              BlockPos pos, double rayon, int max) {
        if (force(spawn)) {
            return true;
        }
        // The neighbour count runs last, after the cheaper block checks, because it scans
        // entities.
        return Strates.estS11(level.getLevel())
                && level.getBlockState(pos).isAir()
                && level.getBlockState(pos.above()).isAir()
                && level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP)
                && peu(type, level, pos, rayon, max);
    }

    /** Spawn volant : deux blocs d'air, strate 11, peu de voisins. */
    public static <T extends Mob> boolean air(Class<T> type, ServerLevelAccessor level, MobSpawnType spawn,
                                              BlockPos pos, double rayon, int max) {
        if (force(spawn)) {
            return true;
        }
        return Strates.estS11(level.getLevel())
                && level.getBlockState(pos).isAir()
                && level.getBlockState(pos.above()).isAir()
                && peu(type, level, pos, rayon, max);
    }

    /** Spawn aquatique : dans la Résine. */
    public static <T extends Mob> boolean resine(Class<T> type, ServerLevelAccessor level, MobSpawnType spawn,
                                                 BlockPos pos, double rayon, int max) {
        if (force(spawn)) {
            return true;
        }
        return Strates.estS11(level.getLevel())
                && level.getFluidState(pos).getFluidType() == Resine.TYPE.value()
                && peu(type, level, pos, rayon, max);
    }

    /* ===================== ANIMATION ===================== */

    /** Contrôleur standard : boucle repos/marche selon le mouvement + attaque déclenchée. */
    public static <T extends Mob & GeoEntity> AnimationController<T> controleur(T mob, String nom,
                                                                               String repos, String marche,
                                                                               String attaque) {
        RawAnimation reposA = RawAnimation.begin().thenLoop("animation." + nom + "." + repos);
        RawAnimation marcheA = RawAnimation.begin().thenLoop("animation." + nom + "." + marche);
        // The controller name "principal" and the animation name "attaque" must match the ones
        // frappe passes to triggerAnim. 4 is the transition time in ticks.
        AnimationController<T> controleur = new AnimationController<>(mob, "principal", 4,
                state -> state.setAndContinue(state.isMoving() ? marcheA : reposA));
        if (attaque != null) {
            controleur.triggerableAnim("attaque", RawAnimation.begin().thenPlay("animation." + nom + "." + attaque));
        }
        return controleur;
    }

    static PlayState rien() {
        return PlayState.STOP;
    }

    /**
     * Joue l'animation d'attaque de la bête, déclenchée côté serveur pour que tous les
     * clients la rendent ; à appeler dans {@code doHurtTarget}.
     */
    public static <T extends Mob & GeoEntity> void frappe(T mob) {
        if (!mob.level().isClientSide) {
            mob.triggerAnim("principal", "attaque");
        }
    }

    /** Dégâts d'une morsure/coup standard. */
    public static float degats(Mob mob) {
        // Attack damage is raised by a quarter: an ATTACK_DAMAGE of 5.0 gives 6.25.
        return (float) mob.getAttributeValue(Attributes.ATTACK_DAMAGE) * 1.25f;
    }
}
