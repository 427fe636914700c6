package com.fentetia.client;

import com.fentetia.network.payload.SablesMouvantsSyncPayload;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Côté client des Sables mouvants : tant qu'une zone est annoncée, le sable tourbillonne au-dessus
 * de chacune de ses colonnes, dans la matière du bloc englouti. La zone s'éteint à sa fin annoncée
 * ou à l'expiration de sa durée.
 */
@EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT)
public final class SablesMouvantsClientHandler {

    private record Zone(List<SablesMouvantsSyncPayload.ColumnEntry> colonnes, long fin) {
    }

    /** Zones actives, par bloc central. */
    private static final Map<BlockPos, Zone> ZONES = new HashMap<>();

    private SablesMouvantsClientHandler() {
    }

    public static void applySync(SablesMouvantsSyncPayload payload) {
        ClientLevel niveau = Minecraft.getInstance().level;
        if (niveau == null) {
            return;
        }
        BlockPos centre = new BlockPos(payload.centreX(), payload.centreY(), payload.centreZ());
        if (payload.action() == SablesMouvantsSyncPayload.ACTION_START) {
            ZONES.put(centre, new Zone(List.copyOf(payload.columns()),
                    niveau.getGameTime() + payload.durationTicks()));
        } else if (payload.action() == SablesMouvantsSyncPayload.ACTION_END) {
            ZONES.remove(centre);
        }
    }

    @SubscribeEvent
    public static void surTick(ClientTickEvent.Post event) {
        ClientLevel niveau = Minecraft.getInstance().level;
        if (niveau == null) {
            ZONES.clear();
            return;
        }
        long maintenant = niveau.getGameTime();
        Iterator<Zone> it = ZONES.values().iterator();
        while (it.hasNext()) {
            Zone zone = it.next();
            if (maintenant >= zone.fin()) {
                it.remove();
                continue;
            }
            // Une bouffée toutes les 3 ticks, comme le vortex du serveur.
            if (maintenant % 3 != 0) {
                continue;
            }
            for (SablesMouvantsSyncPayload.ColumnEntry colonne : zone.colonnes()) {
                // L'identifiant est celui du registre des blocs ; un id inconnu ne montre rien.
                Block bloc = BuiltInRegistries.BLOCK.byId(colonne.blockId());
                if (bloc == null) {
                    continue;
                }
                BlockState etat = bloc.defaultBlockState();
                niveau.addParticle(new BlockParticleOption(ParticleTypes.BLOCK, etat),
                        colonne.x() + niveau.random.nextDouble(), colonne.y() + 1.0,
                        colonne.z() + niveau.random.nextDouble(), 0.0, -0.05, 0.0);
            }
        }
    }
}
