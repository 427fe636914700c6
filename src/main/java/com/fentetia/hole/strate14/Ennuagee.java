package com.fentetia.hole.strate14;

import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.ile.NuageAbyssal;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * État « ennuagé » des blocs de cette strate : une propriété booléenne que portent
 * certains blocs ; un bloc ennuagé laisse un nuage derrière lui.
 */
public final class Ennuagee {
    private Ennuagee() {
    }

    /** Vrai sur un bloc ennuagé. */
    public static final BooleanProperty ENNUAGEE = BooleanProperty.create("ennuagee");

    /**
     * Blocks without the property come back unchanged, so any state can be passed.
     */
    public static BlockState dans(BlockState s, boolean nuage) {
        return s.hasProperty(ENNUAGEE) ? s.setValue(ENNUAGEE, nuage) : s;
    }

    /**
     * False for any block that lacks the property.
     */
    public static boolean est(BlockState s) {
        return s.hasProperty(ENNUAGEE) && s.getValue(ENNUAGEE);
    }

    /** Vrai sur un nuage abyssal comme sur un bloc ennuagé. */
    public static boolean nuageOuEnnuagee(BlockState s) {
        return s.getBlock() instanceof NuageAbyssal || Ennuagee.est(s);
    }

    /** Ce qui reste à la place d'un bloc : un nuage s'il était ennuagé, sinon de l'air. */
    public static BlockState reste(BlockState s) {
        return est(s) ? FentetiaHole.NUAGE.get().defaultBlockState() : Blocks.AIR.defaultBlockState();
    }
}
