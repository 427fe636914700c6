package com.fentetia.hole.outils;

import com.fentetia.hole.ile.IleAbysse;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate3.TerrainStrate3;
import com.fentetia.hole.strate4.TerrainStrate4;
import com.fentetia.hole.strate5.TerrainStrate5;
import com.fentetia.hole.strate6.TerrainStrate6;
import com.fentetia.hole.strate7.TerrainStrate7;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.LodestoneTracker;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Boussole de l'Abîme — un objet vivant. Dans les strates 0 à 7, elle pointe la cible de la strate
 * courante.
 *
 * <p>Implémentation simple : la cible est lue dans le terrain de la strate courante, et la boussole
 * accroche un {@link LodestoneTracker} vers ces coordonnées (la boussole native les convertit en
 * aiguille). Quand la cible change, le tracker est mis à jour — d'où le rafraîchissement périodique
 * de {@code inventoryTick}.
 */
public class Boussole extends ObjetAide {

    public Boussole(Item.Properties p) {
        super(p);
    }

    /** {x, z} de la source à pointer dans la strate courante ; {@code null} si non atteignable. */
    public static int @Nullable [] cible(Level level) {
        // Any runtime failure while reading a terrain gives null. viser treats null as "no target"
        // and removes the tracker.
        try {
            // The first stratum test that matches wins. Each terrain may be null while not yet
            // ready, which also gives null.
            if (Strates.estS0(level)) {
                IleAbysse ile = IleAbysse.actuelle();
                return ile == null ? null : new int[] {ile.cx, ile.cz};
            }
            if (Strates.estS1(level) || Strates.estS2(level)) {
                // Strata 1 and 2 always point at the world origin, x = 0, z = 0.
                return new int[] {0, 0};
            }
            if (Strates.estS3(level)) {
                TerrainStrate3 t = TerrainStrate3.actuel();
                return t == null ? null : new int[] {t.trouX, t.trouZ};
            }
            if (Strates.estS4(level)) {
                TerrainStrate4 t = TerrainStrate4.actuel();
                return t == null ? null : new int[] {t.trou5X, t.trou5Z};
            }
            if (Strates.estS5(level)) {
                TerrainStrate5 t = TerrainStrate5.actuel();
                return t == null ? null : new int[] {t.centreX, t.centreZ};
            }
            if (Strates.estS6(level)) {
                TerrainStrate6 t = TerrainStrate6.actuel();
                return t == null ? null : new int[] {t.trou7X, t.trou7Z};
            }
            if (Strates.estS7(level)) {
                TerrainStrate7 t = TerrainStrate7.actuel();
                return t == null ? null : new int[] {t.trou8X, t.trou8Z};
            }
            // Ailleurs : la boussole ne pointe rien de défini.
            return null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Aimante (ou redirige) la boussole de {@code stack} vers la cible de {@code level}. Le composant
     * n'est réécrit que si la cible a réellement changé.
     */
    public static void viser(ItemStack stack, Level level, int y) {
        int[] cible = cible(level);
        LodestoneTracker avant = stack.get(DataComponents.LODESTONE_TRACKER);
        // With no target, the tracker is removed so the needle stops pointing at an old
        // destination.
        if (cible == null) {
            if (avant != null) stack.remove(DataComponents.LODESTONE_TRACKER);
            return;
        }
        // y is only the holder's current height. Line 224 compares dimension, X and Z only, so
        // moving up or down alone never rewrites the component.
        GlobalPos dest = GlobalPos.of(level.dimension(), new BlockPos(cible[0], y, cible[1]));
        if (avant != null && avant.target().isPresent()
                && avant.target().get().dimension().equals(dest.dimension())
                && avant.target().get().pos().getX() == cible[0]
                && avant.target().get().pos().getZ() == cible[1]) return; // même trajet : ne rien réécrire
        // tracked = false means the target is not checked against a real lodestone block, so it is
        // not dropped for lacking one.
        stack.set(DataComponents.LODESTONE_TRACKER, new LodestoneTracker(Optional.of(dest), false));
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entite, int fente, boolean choisi) {
        // Runs on the server only, on ticks where the holder's tickCount is a multiple of 20.
        if (level.isClientSide || entite.tickCount % 20 != 0) return; // ~1 s de rafraîchissement
        viser(stack, level, entite.getBlockY());
    }
}
