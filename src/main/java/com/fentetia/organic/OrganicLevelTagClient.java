package com.fentetia.organic;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Mob;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.common.util.TriState;

/**
 * Étiquette de niveau au-dessus des mobs évolués : le nom suivi de « Nv. L », dès le niveau 2,
 * pour les mobs que {@link OrganicEvolutionDisplay} désigne. Le niveau vient de l'attachment
 * synchronisé avec les clients.
 */
@EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT)
public final class OrganicLevelTagClient {

    private OrganicLevelTagClient() {}

    @SubscribeEvent
    public static void onRenderNameTag(RenderNameTagEvent event) {
        if (!(event.getEntity() instanceof Mob mob) || !OrganicEvolutionDisplay.showsLevelTag(mob)) {
            return;
        }
        int level = OrganicEvolutionMobAccess.get(mob).level();
        // Level 1 is every mob's start and gets no tag.
        if (level <= OrganicEvolutionData.DEFAULT_LEVEL) {
            return;
        }
        event.setContent(event.getContent().copy()
                .append(Component.literal(" Nv. " + level).withStyle(ChatFormatting.GOLD)));
        event.setCanRender(TriState.TRUE);
    }
}
