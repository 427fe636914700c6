package com.fentetia.navire;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Ce que fait une munition une fois tirée : sa course (vitesse, gravité, traînée) et son
 * impact (dégâts de coque et d'entité, explosion, cratère, dépôt). Tout objet peut être tiré :
 * la TNT explose, un bloc frappe selon sa dureté puis se pose, le reste ne fait que heurter.
 */
public record MunitionCanon(
        double vitesse,
        double gravite,
        double trainee,
        float degatsCoque,
        float degatsEntite,
        boolean explose,
        float explosion,
        boolean creuseLeTerrain,
        float rayonTerrain,
        boolean sePose
) {
    private static final MunitionCanon RIEN = new MunitionCanon(2.5, 0.05, 0.99, 0.0F, 0.0F,
            false, 0.0F, false, 0.0F, false);
    private static final MunitionCanon TNT = new MunitionCanon(2.2, 0.05, 0.99, 20.0F, 12.0F,
            true, 2.5F, false, 0.0F, false);
    private static final MunitionCanon OBJET = new MunitionCanon(2.8, 0.04, 0.99, 4.0F, 6.0F,
            false, 0.0F, false, 0.0F, false);

    /** Le profil de la munition (une pile vide ne fait rien). */
    public static MunitionCanon pour(ItemStack munition) {
        if (munition.isEmpty()) return RIEN;
        if (munition.is(Items.TNT)) return TNT;
        BlockState bloc = etatPose(munition);
        if (bloc == null) return OBJET;
        // Un bloc frappe d'autant plus fort qu'il est dur ; les blocs durs creusent le décor.
        float durete = Math.max(0.0F, bloc.getDestroySpeed(EmptyBlockGetter.INSTANCE, BlockPos.ZERO));
        float degats = Math.min(30.0F, 6.0F + 2.0F * durete);
        boolean creuse = durete >= 1.5F;
        return new MunitionCanon(2.5, 0.05, 0.99, degats, degats * 0.6F, false, 0.0F,
                creuse, creuse ? 1.0F + Math.min(durete, 50.0F) / 25.0F : 0.0F, true);
    }

    /** L'état que la munition prend une fois posée, ou {@code null} si elle n'a pas de forme de bloc. */
    @Nullable
    public static BlockState etatPose(ItemStack munition) {
        return munition.getItem() instanceof BlockItem objet ? objet.getBlock().defaultBlockState() : null;
    }
}
