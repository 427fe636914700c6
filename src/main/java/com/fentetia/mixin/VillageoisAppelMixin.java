package com.fentetia.mixin;

import com.fentetia.astrede.TableAstreDeBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * A villager called to an astral table is woken, loses its walk target and is
 * steered towards the nearest free place at the table.
 */
@Mixin(Villager.class)
public class VillageoisAppelMixin {

    /**
     * At RETURN, after the villager's AI has run this tick, so these changes override what it just
     * decided.
     */
    @Inject(method = "customServerAiStep", at = @At("RETURN"))
    private void fentetia$appelAvantLeLit(CallbackInfo ci) {
        Villager villageois = (Villager) (Object) this;
        CompoundTag donnees = villageois.getPersistentData();
        // Only villagers carrying the fentetia_appel key are affected; the key holds a packed
        // BlockPos.
        if (!donnees.contains("fentetia_appel")) {
            return;
        }
        // It went back to bed: the call gets it back out.
        if (villageois.isSleeping()) {
            villageois.stopSleeping();
        }
        // It does not seek elsewhere, it goes towards the call.
        villageois.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        BlockPos table = BlockPos.of(donnees.getLong("fentetia_appel"));
        // If the table is gone or another block entity sits there, nothing more happens this tick;
        // the key is left in place.
        if (!(villageois.level().getBlockEntity(table) instanceof TableAstreDeBlockEntity bloc)) {
            return;
        }
        Vec3 but = bloc.placeLibreLaPlusProche(villageois.position());
        PathNavigation navigation = villageois.getNavigation();
        // Speed 0.45 is used for both the path and the direct move target.
        navigation.moveTo(but.x, but.y, but.z, 0.45D);
        // Steer towards the next node of the path, or the goal itself.
        Vec3 pas = but;
        Path chemin = navigation.getPath();
        // A null or finished path falls back to steering straight at the goal.
        if (chemin != null && !chemin.isDone()) {
            pas = chemin.getNextEntityPos(villageois);
        }
        villageois.getMoveControl().setWantedPosition(pas.x, pas.y, pas.z, 0.45D);
    }
}
