package com.fentetia.faune.client;

import com.fentetia.faune.butin.ButinCachalot;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Lanterne des abysses côté client : quand le joueur se trouve près d'une lanterne,
 * la brume est repoussée pour dégager la vue autour de lui.
 */
@EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT)
public final class LanterneAbyssesClient {
    private static final int RAYON = 8;

    private LanterneAbyssesClient() {
    }

    /**
     * Lowest priority and receiving canceled events, so these distances are applied after other
     * handlers have set theirs.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void brume(ViewportEvent.RenderFog evenement) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null || !presDuneLanterne(mc)) {
            return;
        }

        // The far plane rises to at least 36 but by no more than 28, and is never lowered: 10
        // gives 36, 5 gives 33, 100 stays 100.
        float loin = Math.max(evenement.getFarPlaneDistance(), 36.0f);
        evenement.setFarPlaneDistance(Math.min(loin, evenement.getFarPlaneDistance() + 28.0f));
        // The near plane is clamped to 6..10.
        evenement.setNearPlaneDistance(Math.max(6.0f, Math.min(evenement.getNearPlaneDistance(), 10.0f)));
        // The fog event must be canceled for the new distances to take effect.
        evenement.setCanceled(true);
    }

    // Sonde une sphère de rayon RAYON autour du joueur, chaque bloc dans chaque axe.
    private static boolean presDuneLanterne(Minecraft mc) {
        BlockPos centre = mc.player.blockPosition();
        BlockPos.MutableBlockPos curseur = new BlockPos.MutableBlockPos();
        // Every offset is probed, seventeen per axis, so a lantern at any offset is seen.
        for (int y = -RAYON; y <= RAYON; y++) {
            for (int x = -RAYON; x <= RAYON; x++) {
                for (int z = -RAYON; z <= RAYON; z++) {
                    // Squared distance avoids a square root; corners such as (8, 8, 0) give 128 >
                    // 64 and are skipped.
                    if (x * x + y * y + z * z > RAYON * RAYON) {
                        continue;
                    }
                    curseur.set(centre.getX() + x, centre.getY() + y, centre.getZ() + z);
                    // Any state of the lantern block counts.
                    if (mc.level.getBlockState(curseur).is((Block) ButinCachalot.LANTERNE.get())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
