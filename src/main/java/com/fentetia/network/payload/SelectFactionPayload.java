/*
 * Handles a player's first faction choice. It is accepted only for a selectable id and only while
 * the player's faction is still none, so this packet cannot switch an existing faction. It builds
 * the starting faction and, for Tetrasomie, rolls its element with a chance of the unique
 * Tetrasomie. It then stores the faction and applies faction attributes; for Chimère and
 * Tetrasomie it also starts the selection wheel and sends its result.
 */
package com.fentetia.network.payload;

import com.fentetia.chimere.ChimereBlessingService;
import com.fentetia.faction.FactionAttributes;
import com.fentetia.faction.FactionIds;
import com.fentetia.faction.FactionSelection;
import com.fentetia.faction.FactionSelectionProtection;
import com.fentetia.faction.ModAttachments;
import com.fentetia.faction.PlayerFaction;
import com.fentetia.faction.TetrasomieElementWheel;
import com.fentetia.faction.TetrasomieElements;
import com.fentetia.faction.TetrasomieUnique;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SelectFactionPayload(String faction) implements CustomPacketPayload {
    public static final Type<SelectFactionPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("fentetia", "select_faction"));
    public static final StreamCodec<ByteBuf, SelectFactionPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, SelectFactionPayload::faction,
            SelectFactionPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnServer(SelectFactionPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            if (!FactionIds.isSelectable(payload.faction())) return;
            PlayerFaction current = player.getData(ModAttachments.PLAYER_FACTION);
            if (!current.isNone()) return;

            // The id is normalized only after validation, and the string comparisons below work on
            // this normalized form.
            String factionId = FactionIds.normalizeId(payload.faction());
            PlayerFaction starting = FactionSelection.createStartingFaction(factionId);
            boolean roueAvecUnique = false;
            if ("TETRASOMIE".equals(factionId)) {
                TetrasomieUnique registre = TetrasomieUnique.get(player.server);
                // Le Tetra Unique n'entre dans la roue que si la place est libre et que le joueur
                // n'était pas le précédent.
                roueAvecUnique = registre.placeLibre()
                        && !registre.estLePrecedent(player.getUUID());
                // Tirage à 1 sur 10, validé seulement si la place peut être revendiquée.
                boolean unique = roueAvecUnique
                        && player.getRandom().nextInt(10) == 0
                        && registre.revendiquer(player.getUUID());
                // unique needs all three conditions; because && short-circuits, revendiquer is
                // called only after a hit on the roll, so a draw of 3 leaves the place unclaimed.
                if (unique) {
                    starting = starting.withElement("eau")
                            .devenirTetrasomieUnique("eau");
                    TetrasomieUnique.annoncer(player);
                } else {
                    // Ordinary path, also taken when the unique place was free but the roll or the
                    // claim failed: the element comes from rollStartingElement using the player's
                    // random source.
                    starting = starting.withElement(TetrasomieElements.rollStartingElement(player.getRandom()));
                }
            }
            player.setData(ModAttachments.PLAYER_FACTION, starting);
            FactionAttributes.apply(player);
            if ("CHIMERE".equals(factionId)) {
                FactionSelectionProtection.startWheel(player);
                ChimereBlessingService.assignOnFactionSelect(player);
            } else if ("TETRASOMIE".equals(factionId)) {
                // La roue révèle le résultat : l'élément tiré, ou la Tetrasomie Unique.
                FactionSelectionProtection.startWheel(player);
                // The wheel shows "tetrasomie" for a unique player and the rolled element
                // otherwise. roueAvecUnique tells it whether the unique was among the options, so
                // it can be true even when the player rolled an ordinary element.
                String resultat = starting.estTetrasomieUnique()
                        ? "tetrasomie"
                        : starting.getElement();
                TetrasomieElementWheel.send(player, resultat, roueAvecUnique);
            }
        });
    }
}
