/*
 * Adds a tide to the STRATE_14 dimension. After vanilla updates an entity's water state, an entity
 * whose box bottom is below Maree14.hauteur is treated as in water. After the eye-fluid update,
 * its eyes count as underwater when they are below that height. The HEAD hook saves
 * wasTouchingWater before vanilla rewrites it, and the RETURN hook uses the saved value to decide
 * on the splash. Spectators and boat passengers are left to vanilla.
 */
package com.fentetia.hole.mixin;

import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate14.Maree14;

import it.unimi.dsi.fastutil.objects.Object2DoubleMap;

import java.util.Set;

import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.fluids.FluidType;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Dans la strate 14, traite comme de l'eau tout ce qui est sous la hauteur de
 * la marée : immersion, éclaboussure, extinction et eau au niveau des yeux,
 * sauf en bateau ou en spectateur.
 */
@Mixin(Entity.class)
public abstract class HoleMareeMixin {

    @Shadow protected boolean wasTouchingWater;
    @Shadow protected boolean firstTick;
    @Shadow protected Object2DoubleMap<TagKey<Fluid>> fluidHeight;
    @Shadow @Final private Set<TagKey<Fluid>> fluidOnEyes;
    @Shadow protected Object2DoubleMap<FluidType> forgeFluidTypeHeight;
    @Shadow private FluidType forgeFluidTypeOnEyes;

    @Shadow public abstract Level level();
    @Shadow public abstract AABB getBoundingBox();
    @Shadow public abstract double getEyeY();
    @Shadow public abstract Entity getVehicle();
    @Shadow public abstract void resetFallDistance();
    @Shadow public abstract void clearFire();
    @Shadow protected abstract void doWaterSplashEffect();
    @Shadow public abstract boolean isSpectator();

    // État de contact avec l'eau avant la mise à jour vanilla
    @Unique private boolean fentetia_hole$avant;

    @Inject(method = "updateInWaterStateAndDoFluidPushing", at = @At("HEAD"))
    private void fentetia_hole$avantMaree(CallbackInfoReturnable<Boolean> cir) {
        // Saved here because vanilla sets wasTouchingWater during the call, so at RETURN it no
        // longer shows the state from before the update.
        fentetia_hole$avant = wasTouchingWater;
    }

    @Inject(method = "updateInWaterStateAndDoFluidPushing", at = @At("RETURN"), cancellable = true)
    private void fentetia_hole$maree(CallbackInfoReturnable<Boolean> cir) {
        Level niveau = level();
        if (niveau == null || niveau.dimension() != Strates.STRATE_14 || isSpectator()) {
            return;
        }

        double hauteur = Maree14.hauteur(niveau);
        AABB boite = getBoundingBox();
        // Nothing to do when the bottom of the box is at or above the tide, or while riding a
        // boat.
        if (boite.minY >= hauteur || this.getVehicle() instanceof Boat) {
            return;
        }

        // Submerged depth is capped at box height plus 0.6. For example, tide 64, minY 62.5 and a
        // box 1.8 tall give min(1.5, 2.4) = 1.5.
        double profondeur = Math.min(hauteur - boite.minY, boite.getYsize() + 0.6);
        // Only raises the recorded height, so real water deeper than the tide keeps its vanilla
        // value. The same rule applies to the NeoForge fluid type map below.
        if (profondeur > fluidHeight.getDouble(FluidTags.WATER)) {
            fluidHeight.put(FluidTags.WATER, profondeur);
        }

        FluidType eau = NeoForgeMod.WATER_TYPE.value();
        if (profondeur > forgeFluidTypeHeight.getDouble(eau)) {
            forgeFluidTypeHeight.put(eau, profondeur);
        }

        // Splashes only when neither vanilla's result nor the saved earlier state was in water and
        // it is not the first tick, so entering the tide splashes once.
        if (!wasTouchingWater && !fentetia_hole$avant && !firstTick) {
            doWaterSplashEffect();
        }
        wasTouchingWater = true;
        resetFallDistance();
        clearFire();
        // Overrides the return value so that callers see the entity as in water even where vanilla
        // found none.
        cir.setReturnValue(true);
    }

    @Inject(method = "updateFluidOnEyes", at = @At("TAIL"))
    private void fentetia_hole$yeux(CallbackInfo ci) {
        Level niveau = level();
        if (niveau == null || niveau.dimension() != Strates.STRATE_14 || isSpectator()) {
            return;
        }
        // Eye height strictly below the tide adds the water tag and sets the water fluid type
        // after vanilla has filled both.
        if (this.getEyeY() < Maree14.hauteur(niveau) && !(this.getVehicle() instanceof Boat)) {
            fluidOnEyes.add(FluidTags.WATER);
            forgeFluidTypeOnEyes = NeoForgeMod.WATER_TYPE.value();
        }
    }
}
