package com.fentetia.navire;

import com.fentetia.ModRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

/** Les règles communes aux canons de navire et de sol : pièces acceptées, côté de la mèche, visée. */
public final class CanonLogique {
    /** Hausse du tube au plus et au moins, en degrés. */
    private static final float HAUSSE_MAX = 45.0F;
    private static final float HAUSSE_MIN = -15.0F;

    private CanonLogique() {
    }

    /** La hausse du tube d'après le regard (négatif vers le haut), bornée. */
    public static float pitchVisée(float pitchDuRegard) {
        return Mth.clamp(-pitchDuRegard, HAUSSE_MIN, HAUSSE_MAX);
    }

    /** Le lacet d'un canon au sol : le regard, ramené dans ]-180, 180]. */
    public static float yawViséeSol(float yawDuRegard) {
        return Mth.wrapDegrees(yawDuRegard);
    }

    public static boolean estBriquet(ItemStack pile) {
        return pile.is(Items.FLINT_AND_STEEL);
    }

    public static boolean estPoudreCanon(ItemStack pile) {
        return pile.is(ModRegistry.POUDRE_CANON.get());
    }

    /** La poudre à fusil brute, que le canon refuse. */
    public static boolean estPoudreBrute(ItemStack pile) {
        return pile.is(Items.GUNPOWDER);
    }

    /** L'œil est-il derrière la culasse, à l'opposé de la bouche ? */
    public static boolean estDerriereCulasse(Direction visee, Vec3 culasse, Vec3 oeil) {
        Vec3 ecart = oeil.subtract(culasse);
        return ecart.x * visee.getStepX() + ecart.z * visee.getStepZ() < 0.0;
    }

    /** La même règle à bord : la culasse et la visée sont dans le repère du navire. */
    public static boolean estDerriereCulasse(NavireEntity navire, Direction visee, Vec3 culasseLocale, Vec3 oeil) {
        return estDerriereCulasse(visee, culasseLocale, navire.versLocal(oeil));
    }

    /** Tourne l'artilleur vers où pointe le canon au sol (droit devant s'il n'a pas de visée). */
    public static void orienterArtilleurAuSol(ServerPlayer artilleur, BlockPos culasse, Direction visee,
                                              float yaw, float pitch) {
        float lacet = Float.isNaN(yaw) ? visee.toYRot() : yaw;
        float regard = Float.isNaN(pitch) ? 0.0F : -pitch;
        artilleur.setYRot(lacet);
        artilleur.setYHeadRot(lacet);
        artilleur.setXRot(regard);
    }
}
