/*
 * Declares the mod's custom network payloads with NeoForge and binds each one to its receiving
 * handler. The single static method takes the payload registration event, gets one registrar under
 * a fixed version string, and registers every imported payload type once. Each registration pairs
 * three things from the payload class: its TYPE id, its STREAM_CODEC for encoding and decoding
 * bytes, and a static handler. playToClient entries are sent by the server and handled through
 * handleOnClient. playToServer entries are sent by a client and handled through handleOnServer. No
 * state is kept here, and nothing in the class depends on what any handler does.
 */
package com.fentetia.network;

import com.fentetia.astrede.ActionAstreDePayload;
import com.fentetia.astrede.EtatAstreDePayload;
import com.fentetia.network.payload.AttenteNavirePayload;
import com.fentetia.network.payload.BattementVentPayload;
import com.fentetia.network.payload.CastSpellPayload;
import com.fentetia.network.payload.ChimereBlessingRollPayload;
import com.fentetia.network.payload.ChimereFlightTogglePayload;
import com.fentetia.network.payload.ChimereFlightVanillaPayload;
import com.fentetia.network.payload.ChimereGodAbilityPayload;
import com.fentetia.network.payload.ChimereGodSecondaryAbilityPayload;
import com.fentetia.network.payload.ChimereGodTertiaryAbilityPayload;
import com.fentetia.network.payload.ClicNavirePayload;
import com.fentetia.network.payload.DemandeCoqueNavirePayload;
import com.fentetia.network.payload.DemonterNavirePayload;
import com.fentetia.network.payload.DeuxiemeSautPayload;
import com.fentetia.network.payload.DualBladesOffHandAttackPayload;
import com.fentetia.network.payload.DualBladesSwingSyncPayload;
import com.fentetia.network.payload.DualBladesSwingVisualPayload;
import com.fentetia.network.payload.EquipTetrasomieSpellPayload;
import com.fentetia.network.payload.FactionWheelClosedPayload;
import com.fentetia.network.payload.FrontalierDashPayload;
import com.fentetia.network.payload.FrontalierWallJumpVisualPayload;
import com.fentetia.network.payload.MajBlocNavirePayload;
import com.fentetia.network.payload.MajViseeCanonPayload;
import com.fentetia.network.payload.OpenFactionSelectionPayload;
import com.fentetia.network.payload.OpenNavireMenuPayload;
import com.fentetia.network.payload.ReglerVoilesPayload;
import com.fentetia.network.payload.SablesMouvantsSyncPayload;
import com.fentetia.network.payload.SelectActiveTetrasomieSpellPayload;
import com.fentetia.network.payload.SelectFactionPayload;
import com.fentetia.network.payload.SensMineraisSyncPayload;
import com.fentetia.network.payload.ServirCanonPayload;
import com.fentetia.network.payload.SideStepPayload;
import com.fentetia.network.payload.SonnerClochePayload;
import com.fentetia.network.payload.SortirViseeCanonPayload;
import com.fentetia.network.payload.SpendSkillPointPayload;
import com.fentetia.network.payload.SurfTerreStopPayload;
import com.fentetia.network.payload.SwordParryPayload;
import com.fentetia.network.payload.SyncAmarresPayload;
import com.fentetia.network.payload.SyncAncrePayload;
import com.fentetia.network.payload.SyncBrechesNavirePayload;
import com.fentetia.network.payload.SyncCanonOrientationPayload;
import com.fentetia.network.payload.SyncCoqueNavirePayload;
import com.fentetia.network.payload.SyncFissuresNavirePayload;
import com.fentetia.network.payload.SyncViseeCanonPayload;
import com.fentetia.network.payload.SyncVoilePayload;
import com.fentetia.network.payload.TacticalRollPayload;
import com.fentetia.network.payload.TetrasomieElementRollPayload;
import com.fentetia.network.payload.ThrowSwordPayload;
import com.fentetia.network.payload.TirCanonPayload;
import com.fentetia.network.payload.TogglePronePayload;
import com.fentetia.network.payload.WallJumpPayload;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Static-only holder for the registration entry point. Callers use ModNetworking.register and
 * never an instance.
 */
public final class ModNetworking {

    /**
     * Private and empty so the class cannot be instantiated; every member is static.
     */
    private ModNetworking() {
    }

    /**
     * Receives the event whose registrar is the only source of PayloadRegistrar here. It must
     * therefore be wired to that event rather than called directly. It returns nothing and makes
     * no checks; its whole effect is the calls on the registrar below.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        // All payloads below share the version string "16", which NeoForge attaches to the
        // registrar's channel when client and server negotiate. Changing a codec's byte layout on
        // one side only, while this string stays the same, lets both sides connect and then
        // misread each other's packets.
        final PayloadRegistrar registrar = event.registrar("16");

        // Each call takes the payload's TYPE id, its STREAM_CODEC and a lambda that forwards the
        // decoded payload and its handling context to that class's static handleOnClient. The
        // lambda only delegates, so a method reference would behave the same.
        registrar.playToClient(OpenFactionSelectionPayload.TYPE, OpenFactionSelectionPayload.STREAM_CODEC,
                (payload, context) -> OpenFactionSelectionPayload.handleOnClient(payload, context));
        registrar.playToClient(ChimereBlessingRollPayload.TYPE, ChimereBlessingRollPayload.STREAM_CODEC,
                (payload, context) -> ChimereBlessingRollPayload.handleOnClient(payload, context));
        registrar.playToClient(TetrasomieElementRollPayload.TYPE, TetrasomieElementRollPayload.STREAM_CODEC,
                (payload, context) -> TetrasomieElementRollPayload.handleOnClient(payload, context));
        registrar.playToClient(DualBladesSwingVisualPayload.TYPE, DualBladesSwingVisualPayload.STREAM_CODEC,
                (payload, context) -> DualBladesSwingVisualPayload.handleOnClient(payload, context));
        registrar.playToClient(FrontalierWallJumpVisualPayload.TYPE, FrontalierWallJumpVisualPayload.STREAM_CODEC,
                (payload, context) -> FrontalierWallJumpVisualPayload.handleOnClient(payload, context));
        // Like the other playToClient entries, these two sync payloads only flow from server to
        // client, so client code has no registered way to send them back.
        registrar.playToClient(SensMineraisSyncPayload.TYPE, SensMineraisSyncPayload.STREAM_CODEC,
                (payload, context) -> SensMineraisSyncPayload.handleOnClient(payload, context));
        registrar.playToClient(SablesMouvantsSyncPayload.TYPE, SablesMouvantsSyncPayload.STREAM_CODEC,
                (payload, context) -> SablesMouvantsSyncPayload.handleOnClient(payload, context));
        // From here the entries are client-to-server. Their contents are whatever the client
        // encoded, and the handleOnServer methods receive them together with the context of the
        // sending connection.
        registrar.playToServer(SelectFactionPayload.TYPE, SelectFactionPayload.STREAM_CODEC,
                (payload, context) -> SelectFactionPayload.handleOnServer(payload, context));
        registrar.playToServer(FactionWheelClosedPayload.TYPE, FactionWheelClosedPayload.STREAM_CODEC,
                (payload, context) -> FactionWheelClosedPayload.handleOnServer(payload, context));
        registrar.playToServer(SpendSkillPointPayload.TYPE, SpendSkillPointPayload.STREAM_CODEC,
                (payload, context) -> SpendSkillPointPayload.handleOnServer(payload, context));
        // Movement actions such as rolls, dashes, prone toggling and wall jumps are each
        // registered under their own TYPE. Each therefore has its own codec and its own server
        // handler.
        registrar.playToServer(TacticalRollPayload.TYPE, TacticalRollPayload.STREAM_CODEC,
                (payload, context) -> TacticalRollPayload.handleOnServer(payload, context));
        registrar.playToServer(FrontalierDashPayload.TYPE, FrontalierDashPayload.STREAM_CODEC,
                (payload, context) -> FrontalierDashPayload.handleOnServer(payload, context));
        registrar.playToServer(TogglePronePayload.TYPE, TogglePronePayload.STREAM_CODEC,
                (payload, context) -> TogglePronePayload.handleOnServer(payload, context));
        registrar.playToServer(SwordParryPayload.TYPE, SwordParryPayload.STREAM_CODEC,
                (payload, context) -> SwordParryPayload.handleOnServer(payload, context));
        registrar.playToServer(WallJumpPayload.TYPE, WallJumpPayload.STREAM_CODEC,
                (payload, context) -> WallJumpPayload.handleOnServer(payload, context));
        // The two flight payloads are separate TYPEs, each with its own codec and handler, even
        // though they share a feature.
        registrar.playToServer(ChimereFlightTogglePayload.TYPE, ChimereFlightTogglePayload.STREAM_CODEC,
                (payload, context) -> ChimereFlightTogglePayload.handleOnServer(payload, context));
        registrar.playToServer(ChimereFlightVanillaPayload.TYPE, ChimereFlightVanillaPayload.STREAM_CODEC,
                (payload, context) -> ChimereFlightVanillaPayload.handleOnServer(payload, context));
        // The primary, secondary and tertiary abilities are three distinct payload types rather
        // than one payload carrying an index. Adding another tier means adding another
        // registration here.
        registrar.playToServer(ChimereGodAbilityPayload.TYPE, ChimereGodAbilityPayload.STREAM_CODEC,
                (payload, context) -> ChimereGodAbilityPayload.handleOnServer(payload, context));
        registrar.playToServer(ChimereGodSecondaryAbilityPayload.TYPE, ChimereGodSecondaryAbilityPayload.STREAM_CODEC,
                (payload, context) -> ChimereGodSecondaryAbilityPayload.handleOnServer(payload, context));
        registrar.playToServer(ChimereGodTertiaryAbilityPayload.TYPE, ChimereGodTertiaryAbilityPayload.STREAM_CODEC,
                (payload, context) -> ChimereGodTertiaryAbilityPayload.handleOnServer(payload, context));
        registrar.playToServer(ThrowSwordPayload.TYPE, ThrowSwordPayload.STREAM_CODEC,
                (payload, context) -> ThrowSwordPayload.handleOnServer(payload, context));
        registrar.playToServer(SideStepPayload.TYPE, SideStepPayload.STREAM_CODEC,
                (payload, context) -> SideStepPayload.handleOnServer(payload, context));
        // DualBladesSwingSync goes to the server here, while DualBladesSwingVisual is registered
        // earlier toward the client. The two names cover opposite directions and are not
        // interchangeable.
        registrar.playToServer(DualBladesOffHandAttackPayload.TYPE, DualBladesOffHandAttackPayload.STREAM_CODEC,
                (payload, context) -> DualBladesOffHandAttackPayload.handleOnServer(payload, context));
        registrar.playToServer(DualBladesSwingSyncPayload.TYPE, DualBladesSwingSyncPayload.STREAM_CODEC,
                (payload, context) -> DualBladesSwingSyncPayload.handleOnServer(payload, context));
        // Equipping a spell, selecting the active spell and casting are three separate
        // server-bound requests. Each one is decoded and handled on its own.
        registrar.playToServer(EquipTetrasomieSpellPayload.TYPE, EquipTetrasomieSpellPayload.STREAM_CODEC,
                (payload, context) -> EquipTetrasomieSpellPayload.handleOnServer(payload, context));
        registrar.playToServer(SelectActiveTetrasomieSpellPayload.TYPE, SelectActiveTetrasomieSpellPayload.STREAM_CODEC,
                (payload, context) -> SelectActiveTetrasomieSpellPayload.handleOnServer(payload, context));
        registrar.playToServer(CastSpellPayload.TYPE, CastSpellPayload.STREAM_CODEC,
                (payload, context) -> CastSpellPayload.handleOnServer(payload, context));
        registrar.playToServer(BattementVentPayload.TYPE, BattementVentPayload.STREAM_CODEC,
                (payload, context) -> BattementVentPayload.handleOnServer(payload, context));
        registrar.playToServer(SurfTerreStopPayload.TYPE, SurfTerreStopPayload.STREAM_CODEC,
                (payload, context) -> SurfTerreStopPayload.handleOnServer(payload, context));
        registrar.playToServer(DeuxiemeSautPayload.TYPE, DeuxiemeSautPayload.STREAM_CODEC,
                (payload, context) -> DeuxiemeSautPayload.handleOnServer(payload, context));
        // The Navire group mixes directions: block updates, hull sync and breach sync go to the
        // client, and menu, dismantle, hull request and click go to the server. The interleaving
        // is only grouping. Direction comes solely from which registrar method is called.
        registrar.playToClient(MajBlocNavirePayload.TYPE, MajBlocNavirePayload.STREAM_CODEC,
                (payload, context) -> MajBlocNavirePayload.handleOnClient(payload, context));
        registrar.playToClient(SyncCoqueNavirePayload.TYPE, SyncCoqueNavirePayload.STREAM_CODEC,
                (payload, context) -> SyncCoqueNavirePayload.handleOnClient(payload, context));
        registrar.playToClient(SyncBrechesNavirePayload.TYPE, SyncBrechesNavirePayload.STREAM_CODEC,
                (payload, context) -> SyncBrechesNavirePayload.handleOnClient(payload, context));
        registrar.playToServer(OpenNavireMenuPayload.TYPE, OpenNavireMenuPayload.STREAM_CODEC,
                (payload, context) -> OpenNavireMenuPayload.handleOnServer(payload, context));
        registrar.playToServer(DemonterNavirePayload.TYPE, DemonterNavirePayload.STREAM_CODEC,
                (payload, context) -> DemonterNavirePayload.handleOnServer(payload, context));
        // DemandeCoqueNavire is a client-to-server payload, while SyncCoqueNavire, registered just
        // above, is server-to-client.
        registrar.playToServer(DemandeCoqueNavirePayload.TYPE, DemandeCoqueNavirePayload.STREAM_CODEC,
                (payload, context) -> DemandeCoqueNavirePayload.handleOnServer(payload, context));
        registrar.playToServer(ClicNavirePayload.TYPE, ClicNavirePayload.STREAM_CODEC,
                (payload, context) -> ClicNavirePayload.handleOnServer(payload, context));
        // The cannon payloads split by direction. SyncViseeCanon, SyncCanonOrientation and
        // TirCanon are handled on the client. MajViseeCanon, SortirViseeCanon and ServirCanon are
        // handled on the server.
        registrar.playToClient(SyncViseeCanonPayload.TYPE, SyncViseeCanonPayload.STREAM_CODEC,
                (payload, context) -> SyncViseeCanonPayload.handleOnClient(payload, context));
        registrar.playToClient(SyncCanonOrientationPayload.TYPE, SyncCanonOrientationPayload.STREAM_CODEC,
                (payload, context) -> SyncCanonOrientationPayload.handleOnClient(payload, context));
        registrar.playToServer(MajViseeCanonPayload.TYPE, MajViseeCanonPayload.STREAM_CODEC,
                (payload, context) -> MajViseeCanonPayload.handleOnServer(payload, context));
        // TirCanon is registered only as playToClient, so the shown registrations give a client no
        // way to send it.
        registrar.playToClient(TirCanonPayload.TYPE, TirCanonPayload.STREAM_CODEC,
                (payload, context) -> TirCanonPayload.handleOnClient(payload, context));
        registrar.playToServer(SortirViseeCanonPayload.TYPE, SortirViseeCanonPayload.STREAM_CODEC,
                (payload, context) -> SortirViseeCanonPayload.handleOnServer(payload, context));
        registrar.playToServer(ServirCanonPayload.TYPE, ServirCanonPayload.STREAM_CODEC,
                (payload, context) -> ServirCanonPayload.handleOnServer(payload, context));
        // Sail, anchor, waiting, bell, mooring and crack payloads are all registered client-bound.
        // Each is only ever decoded by the client.
        registrar.playToClient(SyncVoilePayload.TYPE, SyncVoilePayload.STREAM_CODEC,
                (payload, context) -> SyncVoilePayload.handleOnClient(payload, context));
        registrar.playToClient(SyncAncrePayload.TYPE, SyncAncrePayload.STREAM_CODEC,
                (payload, context) -> SyncAncrePayload.handleOnClient(payload, context));
        registrar.playToClient(AttenteNavirePayload.TYPE, AttenteNavirePayload.STREAM_CODEC,
                (payload, context) -> AttenteNavirePayload.handleOnClient(payload, context));
        registrar.playToClient(SonnerClochePayload.TYPE, SonnerClochePayload.STREAM_CODEC,
                (payload, context) -> SonnerClochePayload.handleOnClient(payload, context));
        registrar.playToClient(SyncAmarresPayload.TYPE, SyncAmarresPayload.STREAM_CODEC,
                (payload, context) -> SyncAmarresPayload.handleOnClient(payload, context));
        registrar.playToClient(SyncFissuresNavirePayload.TYPE, SyncFissuresNavirePayload.STREAM_CODEC,
                (payload, context) -> SyncFissuresNavirePayload.handleOnClient(payload, context));
        // ReglerVoiles is the server-bound counterpart to the client-bound SyncVoile above.
        registrar.playToServer(ReglerVoilesPayload.TYPE, ReglerVoilesPayload.STREAM_CODEC,
                (payload, context) -> ReglerVoilesPayload.handleOnServer(payload, context));
        // The two AstreDe payloads come from a different package but are registered on the same
        // registrar, so they share version "16". EtatAstreDe goes to the client and ActionAstreDe
        // goes to the server.
        registrar.playToClient(EtatAstreDePayload.TYPE, EtatAstreDePayload.STREAM_CODEC,
                (payload, context) -> EtatAstreDePayload.handleOnClient(payload, context));
        // Last registration. Every payload class imported above is registered exactly once. A new
        // payload needs its own import and a call here with the direction that matches the handler
        // it defines.
        registrar.playToServer(ActionAstreDePayload.TYPE, ActionAstreDePayload.STREAM_CODEC,
                (payload, context) -> ActionAstreDePayload.handleOnServer(payload, context));
    }
}
