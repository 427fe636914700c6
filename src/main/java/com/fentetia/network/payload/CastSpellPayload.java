/*
 * Carries a key press or release for one of the player's two spell slots from client to server
 * and, on the server, turns it into a spell cast. The record holds only two booleans, encoded by
 * STREAM_CODEC and registered under TYPE. handleOnServer finds the spell equipped in the chosen
 * slot from the player's faction attachment, applies the faction, slot and unlock gates, sets the
 * spell's element as the current element during the dispatch, and routes the spell id to one cast
 * routine. The private cast methods mostly follow one pattern: element check, cooldown check
 * against the world game time, target or resource check, the effect, then recording the cast and
 * sometimes granting element XP. Faction changes here are made by calling a with… method and
 * storing its result with setData.
 */
package com.fentetia.network.payload;

import com.fentetia.ModRegistry;
import com.fentetia.entity.IceCrushEntity;
import com.fentetia.entity.IcePrisonEntity;
import com.fentetia.entity.IceSpikeEntity;
import com.fentetia.entity.LavaBallEntity;
import com.fentetia.entity.WaterBallEntity;
import com.fentetia.entity.WaterCocoonEntity;
import com.fentetia.entity.WaterPillarEntity;
import com.fentetia.entity.WaterSlideEntity;
import com.fentetia.faction.ArmureEauAllieCastHelper;
import com.fentetia.faction.ArmureEauCastHelper;
import com.fentetia.faction.ArmureSangAllieCastHelper;
import com.fentetia.faction.ArmureSangCastHelper;
import com.fentetia.faction.ArmureTerreAllieCastHelper;
import com.fentetia.faction.ArmureTerreCastHelper;
import com.fentetia.faction.BouleSangCastHelper;
import com.fentetia.faction.CondensationCastHelper;
import com.fentetia.faction.DisqueTelluriqueCastHelper;
import com.fentetia.faction.EcrasementTerreCastHelper;
import com.fentetia.faction.ElementEnCours;
import com.fentetia.faction.EpeeEauCastHelper;
import com.fentetia.faction.EpeeTerreCastHelper;
import com.fentetia.faction.ExtractionSangCastHelper;
import com.fentetia.faction.FailleTerreCastHelper;
import com.fentetia.faction.FeuSorts;
import com.fentetia.faction.FusionLaveCastHelper;
import com.fentetia.faction.GanteletsTerreCastHelper;
import com.fentetia.faction.GolemArmorCastHelper;
import com.fentetia.faction.GrandMuretCastHelper;
import com.fentetia.faction.GrosPicTerreCastHelper;
import com.fentetia.faction.HyperCondensationCastHelper;
import com.fentetia.faction.IcePrisonCastHelper;
import com.fentetia.faction.LamePressionCastHelper;
import com.fentetia.faction.LameSangCastHelper;
import com.fentetia.faction.LameSismiqueCastHelper;
import com.fentetia.faction.LavaBallCastHelper;
import com.fentetia.faction.LevitationTerreCastHelper;
import com.fentetia.faction.MarionnetteSangCastHelper;
import com.fentetia.faction.MegaPicCastHelper;
import com.fentetia.faction.MeteoreTelluriqueCastHelper;
import com.fentetia.faction.ModAttachments;
import com.fentetia.faction.MurTerreCastHelper;
import com.fentetia.faction.MuretEauCastHelper;
import com.fentetia.faction.NuageVapeurCastHelper;
import com.fentetia.faction.PicSangCastHelper;
import com.fentetia.faction.PilierTerreCastHelper;
import com.fentetia.faction.PlayerFaction;
import com.fentetia.faction.RampeTelluriqueCastHelper;
import com.fentetia.faction.SablesMouvantsCastHelper;
import com.fentetia.faction.SensMineraisCastHelper;
import com.fentetia.faction.SiphonEauCastHelper;
import com.fentetia.faction.SiphonSangCastHelper;
import com.fentetia.faction.SphereDilatableCastHelper;
import com.fentetia.faction.SurfTerreCastHelper;
import com.fentetia.faction.TetrasomieProgressionHelper;
import com.fentetia.faction.TetrasomieSpellCatalog;
import com.fentetia.faction.TetrasomieSpellSlots;
import com.fentetia.faction.TournadeSangCastHelper;
import com.fentetia.faction.VagueEauCastHelper;
import com.fentetia.faction.VagueGlaceCastHelper;
import com.fentetia.faction.VentSorts;
import com.fentetia.faction.VolcanSorts;
import com.fentetia.faction.WaterBallCastHelper;
import com.fentetia.faction.WaterHealAllyCastHelper;
import com.fentetia.faction.WaterShieldChannelHelper;
import com.fentetia.spell.earth.EarthDomeSpell;
import com.fentetia.tetrasomie.spells.terre.SensSismiqueCastHelper;

import io.netty.buffer.ByteBuf;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Payload envoyé du client au serveur pour activer/désactiver un sort de la faction Tétrasomie.
 * {@code isSecondary} = true → emplacement secondaire, false → emplacement primaire.
 * {@code release} = true → touche relâchée.
 */
public record CastSpellPayload(boolean isSecondary, boolean release) implements CustomPacketPayload {

    /**
     * Channel id fentetia:cast_spell. Client and server register the payload under this same id.
     */
    public static final Type<CastSpellPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("fentetia", "cast_spell"));

    /**
     * Writes isSecondary and then release as one boolean each, and reads them back in the same
     * order into the record constructor. Client and server must share this order, so swapping the
     * two entries would silently swap the meaning of the flags.
     */
    public static final StreamCodec<ByteBuf, CastSpellPayload> STREAM_CODEC =
        StreamCodec.composite(
            ByteBufCodecs.BOOL, CastSpellPayload::isSecondary,
            ByteBufCodecs.BOOL, CastSpellPayload::release,
            CastSpellPayload::new);

    /**
     * Returns the shared TYPE so the network layer can match this payload to its registered id and
     * codec.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Entry point for a received packet. In this method each gate ends the work with a plain
     * return and shows the player nothing: a non-server player, a non-Tétrasomie faction, an
     * invalid slot index, an empty slot, or a spell that is not unlocked. Only after all of them
     * pass is the element set and the spell dispatched.
     */
    public static void handleOnServer(CastSpellPayload payload, IPayloadContext context) {
        // enqueueWork defers the body to the main server thread. Reading and writing player
        // attachments, spawning entities and playing sounds therefore happen on the thread that
        // ticks the world, not on the network thread.
        context.enqueueWork(() -> {
            Player rawPlayer = context.player();
            // context.player() is typed as Player. The pattern check drops anything that is not a
            // ServerPlayer and binds the ServerPlayer-only API that the cast methods use, such as
            // serverLevel and playNotifySound.
            if (!(rawPlayer instanceof ServerPlayer player)) return;

            // The faction record is read once here and passed down to every cast method that takes
            // it, which uses it for element checks and stored cast timestamps.
            PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
            if (!faction.isTetrasomie()) return;

            // The packet only says which key was pressed; the slot index and the spell id come
            // from the server-side faction data. For example, isSecondary=true reads
            // secondarySpellSlot(), and that index must pass isValidSlot before equippedSpell is
            // called with it.
            int spellSlot = payload.isSecondary() ? faction.secondarySpellSlot() : faction.primarySpellSlot();
            if (!TetrasomieSpellSlots.isValidSlot(spellSlot)) return;

            String spellId = faction.equippedSpell(spellSlot);
            // A blank id means nothing is equipped in that slot, so the press is ignored.
            if (spellId.isBlank()) return;
            // The unlock check uses the faction exactly as read above, before any element change
            // is written.
            if (!TetrasomieSpellCatalog.isUnlocked(faction, spellId)) return;

            // Élément courant contextuel : le sort demandé fixe l'élément courant avant le dispatch.
            String elementDuSort = TetrasomieSpellCatalog.elementDuSort(spellId);
            // The stored current element changes only when estTetrasomieUnique() is true and the
            // catalog maps the spell to an element. A null element leaves the faction untouched.
            if (elementDuSort != null && faction.estTetrasomieUnique()) {
                PlayerFaction courant = faction.withElementCourant(elementDuSort);
                // withElementCourant may return the same instance, and the reference comparison
                // then skips setData. When a new record is stored, faction is reassigned, so each
                // cast method below builds its with… updates on the new record and does not write
                // the old element back.
                if (courant != faction) {
                    player.setData(ModAttachments.PLAYER_FACTION, courant);
                    faction = courant;
                }
            }
            // L'élément du sort devient l'élément en cours pendant le dispatch.
            String elementAvant = ElementEnCours.placer(elementDuSort);
            // Every branch below ends with a return inside this try. The finally block still runs
            // for each of them, for an id that matches no branch, and when an exception is thrown,
            // so the element placed above never outlives the dispatch.
            try {

            // Branches are tried in order and the first matching id wins. For most spells only the
            // press (release=false) does anything and the release packet is ignored. water_shield
            // and sphere_dilatable use both edges, acting on press and again on release.
            if ("water_ball".equals(spellId)) {
                if (!payload.release()) castWaterBall(player, faction);
                return;
            }
            // The slot side is passed on, so the shield helper learns which key, primary or
            // secondary, started or stopped the shield.
            if ("water_shield".equals(spellId)) {
                if (payload.release()) {
                    WaterShieldChannelHelper.stopShield(player, faction, payload.isSecondary());
                } else {
                    WaterShieldChannelHelper.startShield(player, faction, payload.isSecondary());
                }
                return;
            }
            if ("ice_spike".equals(spellId)) {
                if (!payload.release()) castIceSpike(player, faction);
                return;
            }
            if ("water_cocoon".equals(spellId)) {
                if (!payload.release()) castWaterCocoon(player, faction);
                return;
            }
            if ("water_heal_ally".equals(spellId)) {
                if (!payload.release()) castWaterHealAlly(player, faction);
                return;
            }
            if ("glissade_eau".equals(spellId)) {
                if (!payload.release()) castWaterSlide(player, faction);
                return;
            }
            if ("muret_eau".equals(spellId)) {
                if (!payload.release()) castMuretEau(player, faction);
                return;
            }
            if ("grand_muret_eau".equals(spellId)) {
                if (!payload.release()) castGrandMuretEau(player, faction);
                return;
            }
            if ("propulsion_eau".equals(spellId)) {
                if (!payload.release()) castPropulsionEau(player, faction);
                return;
            }
            if ("prison_glace".equals(spellId)) {
                if (!payload.release()) castPrisonGlace(player, faction);
                return;
            }
            if ("geyser_offensif".equals(spellId)) {
                if (!payload.release()) castGeyserOffensif(player, faction);
                return;
            }
            if ("ice_crush".equals(spellId)) {
                if (!payload.release()) castIceCrush(player, faction);
                return;
            }
            if ("condensation".equals(spellId)) {
                if (!payload.release()) castCondensation(player, faction);
                return;
            }
            if ("hyper_condensation".equals(spellId)) {
                if (!payload.release()) castHyperCondensation(player, faction);
                return;
            }
            if ("mega_pic_glace".equals(spellId)) {
                if (!payload.release()) castMegaPicGlace(player, faction);
                return;
            }
            if ("armure_eau".equals(spellId)) {
                if (!payload.release()) castArmureEau(player, faction);
                return;
            }
            if ("armure_eau_allie".equals(spellId)) {
                // This branch, like many below, checks the element inline in the dispatch instead
                // of in a private cast method. Either way, a missing element makes the press do
                // nothing.
                if (!payload.release() && faction.possede("eau")) {
                    ArmureEauAllieCastHelper.lancer(player, faction);
                }
                return;
            }
            if ("epee_eau".equals(spellId)) {
                if (!payload.release()) castEpeeEau(player, faction);
                return;
            }
            // Press starts the charge and release lets it go. Both halves repeat the eau check on
            // their own.
            if ("sphere_dilatable".equals(spellId)) {
                if (payload.release()) {
                    releaseSphereDilatable(player, faction);
                } else {
                    startSphereDilatable(player, faction);
                }
                return;
            }
            // nuage_vapeur, lame_pression, siphon_eau, extraction_sang and boule_sang get no
            // element check in this method. Here they pass only the faction, slot and unlock gates
            // at the top.
            if ("nuage_vapeur".equals(spellId)) {
                if (!payload.release()) NuageVapeurCastHelper.activer(player);
                return;
            }
            if ("lame_pression".equals(spellId)) {
                if (!payload.release()) LamePressionCastHelper.lancer(player, faction);
                return;
            }
            if ("siphon_eau".equals(spellId)) {
                if (!payload.release()) SiphonEauCastHelper.lancer(player);
                return;
            }
            if ("vague_eau".equals(spellId)) {
                if (!payload.release() && faction.possede("eau")) VagueEauCastHelper.lancer(player);
                return;
            }
            if ("vague_glace".equals(spellId)) {
                if (!payload.release() && faction.possede("eau")) VagueGlaceCastHelper.lancer(player);
                return;
            }
            if ("extraction_sang".equals(spellId)) {
                if (!payload.release()) ExtractionSangCastHelper.demarrer(player);
                return;
            }
            if ("boule_sang".equals(spellId)) {
                if (!payload.release()) BouleSangCastHelper.lancer(player);
                return;
            }
            if ("armure_sang".equals(spellId)) {
                if (!payload.release()) castArmureSang(player, faction);
                return;
            }
            if ("armure_sang_allie".equals(spellId)) {
                if (!payload.release() && faction.possede("eau")) {
                    ArmureSangAllieCastHelper.lancer(player, faction);
                }
                return;
            }
            // The blood spells from here to marionnette_sang all require possede("eau") in this
            // code and act on press only.
            if ("pic_sang".equals(spellId)) {
                if (!payload.release() && faction.possede("eau")) {
                    PicSangCastHelper.lancer(player);
                }
                return;
            }
            if ("siphon_sang".equals(spellId)) {
                if (!payload.release() && faction.possede("eau")) {
                    SiphonSangCastHelper.lancer(player);
                }
                return;
            }
            if ("tournade_sang".equals(spellId)) {
                if (!payload.release() && faction.possede("eau")) {
                    TournadeSangCastHelper.lancer(player);
                }
                return;
            }
            if ("lame_sang".equals(spellId)) {
                if (!payload.release() && faction.possede("eau")) {
                    LameSangCastHelper.lancer(player);
                }
                return;
            }
            if ("marionnette_sang".equals(spellId)) {
                if (!payload.release() && faction.possede("eau")) {
                    MarionnetteSangCastHelper.lancer(player);
                }
                return;
            }
            // The earth spells from here to lame_sismique all require possede("terre") and act on
            // press only. Each one calls a helper with just the player, so the faction record is
            // not passed to them.
            if ("levitation_terre".equals(spellId)) {
                if (!payload.release() && faction.possede("terre")) {
                    LevitationTerreCastHelper.lancer(player);
                }
                return;
            }
            if ("mur_terre".equals(spellId)) {
                if (!payload.release() && faction.possede("terre")) {
                    MurTerreCastHelper.lancer(player);
                }
                return;
            }
            if ("ecrasement_terre".equals(spellId)) {
                if (!payload.release() && faction.possede("terre")) {
                    EcrasementTerreCastHelper.lancer(player);
                }
                return;
            }
            if ("pilier_terre".equals(spellId)) {
                if (!payload.release() && faction.possede("terre")) {
                    PilierTerreCastHelper.lancer(player);
                }
                return;
            }
            if ("armure_terre".equals(spellId)) {
                if (!payload.release() && faction.possede("terre")) {
                    ArmureTerreCastHelper.lancer(player);
                }
                return;
            }
            if ("armure_terre_allie".equals(spellId)) {
                if (!payload.release() && faction.possede("terre")) {
                    ArmureTerreAllieCastHelper.lancer(player);
                }
                return;
            }
            if ("epee_terre".equals(spellId)) {
                if (!payload.release() && faction.possede("terre")) {
                    EpeeTerreCastHelper.lancer(player);
                }
                return;
            }
            if ("faille_terre".equals(spellId)) {
                if (!payload.release() && faction.possede("terre")) {
                    FailleTerreCastHelper.lancer(player);
                }
                return;
            }
            if ("gros_pic_terre".equals(spellId)) {
                if (!payload.release() && faction.possede("terre")) {
                    GrosPicTerreCastHelper.lancer(player);
                }
                return;
            }
            if ("sens_sismique".equals(spellId)) {
                if (!payload.release() && faction.possede("terre")) {
                    SensSismiqueCastHelper.cast(player);
                }
                return;
            }
            if ("sens_minerais".equals(spellId)) {
                if (!payload.release() && faction.possede("terre")) {
                    SensMineraisCastHelper.lancer(player);
                }
                return;
            }
            if ("surf_terre".equals(spellId)) {
                if (!payload.release() && faction.possede("terre")) {
                    SurfTerreCastHelper.lancer(player);
                }
                return;
            }
            if ("sables_mouvants".equals(spellId)) {
                if (!payload.release() && faction.possede("terre")) {
                    SablesMouvantsCastHelper.lancer(player);
                }
                return;
            }
            if ("dome_terre".equals(spellId)) {
                if (!payload.release() && faction.possede("terre")) {
                    EarthDomeSpell.cast(player);
                }
                return;
            }
            if ("gantelets_terre".equals(spellId)) {
                if (!payload.release() && faction.possede("terre")) {
                    GanteletsTerreCastHelper.lancer(player);
                }
                return;
            }
            if ("meteore_tellurique".equals(spellId)) {
                if (!payload.release() && faction.possede("terre")) {
                    MeteoreTelluriqueCastHelper.cast(player);
                }
                return;
            }
            if ("rampe_tellurique".equals(spellId)) {
                if (!payload.release() && faction.possede("terre")) {
                    RampeTelluriqueCastHelper.cast(player);
                }
                return;
            }
            if ("golem_armor".equals(spellId)) {
                if (!payload.release() && faction.possede("terre")) {
                    GolemArmorCastHelper.cast(player);
                }
                return;
            }
            if ("disque_tellurique".equals(spellId)) {
                if (!payload.release() && faction.possede("terre")) {
                    DisqueTelluriqueCastHelper.cast(player);
                }
                return;
            }
            if ("lame_sismique".equals(spellId)) {
                if (!payload.release() && faction.possede("terre")) {
                    LameSismiqueCastHelper.cast(player);
                }
                return;
            }
            // fusion_lave and boule_lave go through private methods below, and those methods also
            // require the terre element.
            if ("fusion_lave".equals(spellId)) {
                if (!payload.release()) castFusionLave(player, faction);
                return;
            }
            if ("boule_lave".equals(spellId)) {
                if (!payload.release()) castBouleLave(player, faction);
                return;
            }
            // Volcan — arbre Tétrasomie.
            if ("croute_magma".equals(spellId) || "carapace_obsidienne".equals(spellId)
                    || "eruption".equals(spellId) || "siphon_chaleur".equals(spellId)
                    || "coulee".equals(spellId) || "lance_obsidienne".equals(spellId)
                    || "colosse".equals(spellId)) {
                // The seven Volcan ids are matched explicitly and all go to one helper together
                // with the id. The faction record is not passed.
                if (!payload.release()) VolcanSorts.lancer(player, spellId);
                return;
            }
            // Élément Feu — arbre Tétrasomie.
            if (FeuSorts.estSort(spellId)) {
                if (!payload.release()) FeuSorts.lancer(player, spellId);
                return;
            }
            // Élément Vent.
            if (VentSorts.estSort(spellId)) {
                if (!payload.release()) VentSorts.lancer(player, spellId);
                return;
            }

            } finally {
                // Restaure l'élément d'origine.
                ElementEnCours.retablir(elementAvant);
            }
        });
    }

    /**
     * Calls toggleArmure on each press once the eau check passes. No cooldown is checked in this
     * method.
     */
    private static void castArmureEau(ServerPlayer player, PlayerFaction faction) {
        if (!faction.possede("eau")) return;
        ArmureEauCastHelper.toggleArmure(player);
    }

    private static void castArmureSang(ServerPlayer player, PlayerFaction faction) {
        if (!faction.possede("eau")) return;
        ArmureSangCastHelper.toggleArmure(player);
    }

    private static void castEpeeEau(ServerPlayer player, PlayerFaction faction) {
        if (!faction.possede("eau")) return;
        EpeeEauCastHelper.lancer(player);
    }

    /**
     * Press half of the charged sphere. The release packet goes to releaseSphereDilatable, which
     * repeats the eau check, so a player who loses the element between press and release never
     * reaches relacherCharge.
     */
    private static void startSphereDilatable(ServerPlayer player, PlayerFaction faction) {
        if (!faction.possede("eau")) return;
        SphereDilatableCastHelper.demarrerCharge(player);
    }

    private static void releaseSphereDilatable(ServerPlayer player, PlayerFaction faction) {
        if (!faction.possede("eau")) return;
        SphereDilatableCastHelper.relacherCharge(player);
    }

    private static void castMegaPicGlace(ServerPlayer player, PlayerFaction faction) {
        if (!faction.possede("eau")) return;
        MegaPicCastHelper.lancer(player);
    }

    /**
     * The cooldown is checked against the level's game time before channeling starts. A true
     * result from the notify call ends the press there. No cast time is recorded in this method.
     */
    private static void castCondensation(ServerPlayer player, PlayerFaction faction) {
        if (!faction.possede("eau")) return;
        ServerLevel level = player.serverLevel();
        long gameTime = level.getGameTime();
        if (TetrasomieProgressionHelper.notifyCondensationCooldownIfActive(player, gameTime)) return;
        CondensationCastHelper.startChanneling(player);
    }

    /**
     * isChanneling is checked first, so a repeated press while a channel is running returns before
     * the cooldown check and before a second startChanneling.
     */
    private static void castFusionLave(ServerPlayer player, PlayerFaction faction) {
        if (!faction.possede("terre")) return;
        if (FusionLaveCastHelper.isChanneling(player)) return;
        ServerLevel level = player.serverLevel();
        long gameTime = level.getGameTime();
        if (TetrasomieProgressionHelper.notifyFusionLaveCooldownIfActive(player, gameTime)) return;
        FusionLaveCastHelper.startChanneling(player);
    }

    /**
     * Requires the terre element. The steps run in order: cooldown, lava source, then the shot. If
     * the source check fails, the player gets a red action-bar message, because the true flag on
     * displayClientMessage shows it above the hotbar, and no cooldown is marked.
     */
    private static void castBouleLave(ServerPlayer player, PlayerFaction faction) {
        if (!faction.possede("terre")) return;
        ServerLevel level = player.serverLevel();
        long gameTime = level.getGameTime();
        if (TetrasomieProgressionHelper.notifyBouleLaveCooldownIfActive(player, gameTime)) return;
        if (!LavaBallCastHelper.resolveLavaSource(player, level)) {
            player.displayClientMessage(
                Component.translatable("faction.fentetia.tetrasomie.boule_lave.no_lava")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        // shoot builds the projectile from the player, but it only joins the world when
        // addFreshEntity is called on the next line.
        LavaBallEntity projectile = LavaBallEntity.shoot(player);
        level.addFreshEntity(projectile);
        // The cooldown start is recorded only after the projectile exists, using the gameTime read
        // before the checks.
        TetrasomieProgressionHelper.markBouleLaveCast(player, gameTime);
        // playNotifySound plays only for this player. Other methods use level.playSound(null, …),
        // which reaches every nearby player.
        player.playNotifySound(SoundEvents.LAVA_POP, SoundSource.PLAYERS, 0.7f, 1.2f);
    }

    /**
     * Same shape as castCondensation, with its own cooldown query and channel helper.
     */
    private static void castHyperCondensation(ServerPlayer player, PlayerFaction faction) {
        if (!faction.possede("eau")) return;
        ServerLevel level = player.serverLevel();
        long gameTime = level.getGameTime();
        if (TetrasomieProgressionHelper.notifyHyperCondensationCooldownIfActive(player, gameTime)) return;
        HyperCondensationCastHelper.startChanneling(player);
    }

    /**
     * This spell's cooldown lives in the faction record itself: the last cast time and a cooldown
     * length derived from the faction are passed to notifySpellCooldownIfActive. The steps are
     * element, cooldown, water source, projectile, then the new timestamp. A missing water source
     * therefore leaves the old timestamp in place and starts no cooldown.
     */
    private static void castWaterBall(ServerPlayer player, PlayerFaction faction) {
        if (!faction.possede("eau")) return;
        ServerLevel level = player.serverLevel();
        long gameTime = level.getGameTime();
        if (TetrasomieProgressionHelper.notifySpellCooldownIfActive(
            player, gameTime, faction.lastWaterBallCastTime(), TetrasomieProgressionHelper.getWaterBallCooldownTicks(faction))) {
            return;
        }
        if (!WaterBallCastHelper.resolveWaterSource(player, level)) {
            player.displayClientMessage(
                Component.translatable("faction.fentetia.tetrasomie.water_ball.no_source")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        WaterBallEntity projectile = WaterBallEntity.shoot(player);
        level.addFreshEntity(projectile);
        // withLastWaterBallCastTime yields the record to store. faction already includes any
        // element change made in handleOnServer, so writing it back keeps that change.
        player.setData(ModAttachments.PLAYER_FACTION,
            faction.withLastWaterBallCastTime(gameTime));
        player.playNotifySound(SoundEvents.BUBBLE_COLUMN_UPWARDS_INSIDE, SoundSource.PLAYERS, 0.5f, 1.4f);
    }

    /**
     * Same flow as castWaterBall, with its own timestamp and cooldown length and the same
     * water-source check and no_source message. Only the sound differs: it is broadcast from the
     * player's position instead of played to the player alone.
     */
    private static void castIceSpike(ServerPlayer player, PlayerFaction faction) {
        if (!faction.possede("eau")) return;
        ServerLevel level = player.serverLevel();
        long gameTime = level.getGameTime();
        if (TetrasomieProgressionHelper.notifySpellCooldownIfActive(
            player, gameTime, faction.lastIceSpikeCastTime(), TetrasomieProgressionHelper.getIceSpikeCooldownTicks(faction))) {
            return;
        }
        if (!WaterBallCastHelper.resolveWaterSource(player, level)) {
            player.displayClientMessage(
                Component.translatable("faction.fentetia.tetrasomie.water_ball.no_source")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        IceSpikeEntity projectile = IceSpikeEntity.shoot(player);
        level.addFreshEntity(projectile);
        player.setData(ModAttachments.PLAYER_FACTION,
            faction.withLastIceSpikeCastTime(gameTime));
        // A null player argument sends the sound to every nearby player, the caster included.
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
            SoundEvents.GLASS_PLACE, SoundSource.PLAYERS, 1.5f, 2.0f);
    }

    /**
     * Uses a fixed cooldown constant rather than one computed from the faction. spawn receives the
     * level and the caster, and the cast time is stored only after it returns.
     */
    private static void castWaterCocoon(ServerPlayer player, PlayerFaction faction) {
        if (!faction.possede("eau")) return;
        ServerLevel level = player.serverLevel();
        long gameTime = level.getGameTime();
        if (TetrasomieProgressionHelper.notifySpellCooldownIfActive(
            player, gameTime, faction.lastWaterCocoonCastTime(), TetrasomieProgressionHelper.WATER_COCOON_COOLDOWN_TICKS)) {
            return;
        }
        if (!WaterBallCastHelper.resolveWaterSource(player, level)) {
            player.displayClientMessage(
                Component.translatable("faction.fentetia.tetrasomie.water_ball.no_source")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        WaterCocoonEntity.spawn(level, player);
        player.setData(ModAttachments.PLAYER_FACTION,
            faction.withLastWaterCocoonCastTime(gameTime));
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
            SoundEvents.GENERIC_SWIM, SoundSource.PLAYERS, 1.0f, 0.85f);
    }

    /**
     * The target lookup comes before the water check. When findTarget returns null, no water check
     * runs and no cast time is stored; the caster hears a failure sound instead.
     */
    private static void castWaterHealAlly(ServerPlayer player, PlayerFaction faction) {
        if (!faction.possede("eau")) return;
        ServerLevel level = player.serverLevel();
        long gameTime = level.getGameTime();
        if (TetrasomieProgressionHelper.notifySpellCooldownIfActive(
            player, gameTime, faction.lastWaterHealAllyCastTime(), TetrasomieProgressionHelper.WATER_HEAL_ALLY_COOLDOWN_TICKS)) {
            return;
        }
        LivingEntity cible = WaterHealAllyCastHelper.findTarget(player);
        if (cible == null) {
            player.playNotifySound(SoundEvents.DISPENSER_FAIL, SoundSource.PLAYERS, 0.7f, 1.3f);
            return;
        }
        if (!WaterBallCastHelper.resolveWaterSource(player, level)) {
            player.displayClientMessage(
                Component.translatable("faction.fentetia.tetrasomie.water_ball.no_source")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        // The cocoon is spawned for the ally found above, and the sound below plays at the ally's
        // position rather than the caster's.
        WaterCocoonEntity.spawnOnAlly(level, player, cible);
        player.setData(ModAttachments.PLAYER_FACTION,
            faction.withLastWaterHealAllyCastTime(gameTime));
        level.playSound(null, cible.getX(), cible.getY(), cible.getZ(),
            SoundEvents.BUCKET_EMPTY, SoundSource.PLAYERS, 1.0f, 0.9f);
    }

    /**
     * After the slide is activated and the timestamp stored, the caster also gains
     * GLISSADE_EAU_CAST_XP of eau element XP. No XP is given when the cooldown or source check
     * fails.
     */
    private static void castWaterSlide(ServerPlayer player, PlayerFaction faction) {
        if (!faction.possede("eau")) return;
        ServerLevel level = player.serverLevel();
        long gameTime = level.getGameTime();
        if (TetrasomieProgressionHelper.notifySpellCooldownIfActive(
            player, gameTime, faction.lastGlissadeEauCastTime(), TetrasomieProgressionHelper.GLISSADE_EAU_COOLDOWN_TICKS)) {
            return;
        }
        if (!WaterBallCastHelper.resolveWaterSource(player, level)) {
            player.displayClientMessage(
                Component.translatable("faction.fentetia.tetrasomie.water_ball.no_source")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        WaterSlideEntity.activate(level, player);
        player.setData(ModAttachments.PLAYER_FACTION,
            faction.withLastGlissadeEauCastTime(gameTime));
        TetrasomieProgressionHelper.grantElementXp(player, TetrasomieProgressionHelper.GLISSADE_EAU_CAST_XP, "eau");
        player.playNotifySound(SoundEvents.PLAYER_SWIM, SoundSource.PLAYERS, 1.0f, 1.0f);
    }

    private static void castMuretEau(ServerPlayer player, PlayerFaction faction) {
        if (!faction.possede("eau")) return;
        ServerLevel level = player.serverLevel();
        long gameTime = level.getGameTime();
        if (TetrasomieProgressionHelper.notifySpellCooldownIfActive(
            player, gameTime, faction.lastMuretEauCastTime(), TetrasomieProgressionHelper.MURET_EAU_COOLDOWN_TICKS)) {
            return;
        }
        // Unlike most water spells here, a failed cost returns without a message in this method.
        // spawnRow runs only after the cost check passes.
        if (!MuretEauCastHelper.resolveWaterCost(player, level)) return;
        WaterPillarEntity.spawnRow(level, player);
        player.setData(ModAttachments.PLAYER_FACTION,
            faction.withLastMuretEauCastTime(gameTime));
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
            SoundEvents.BUBBLE_COLUMN_UPWARDS_INSIDE, SoundSource.PLAYERS, 1.0f, 0.9f);
    }

    /**
     * The cooldown is tracked by TetrasomieProgressionHelper through notify and mark calls instead
     * of a timestamp in the faction record. markGrandMuretEauCast runs only after the row is
     * spawned.
     */
    private static void castGrandMuretEau(ServerPlayer player, PlayerFaction faction) {
        if (!faction.possede("eau")) return;
        ServerLevel level = player.serverLevel();
        long gameTime = level.getGameTime();
        if (TetrasomieProgressionHelper.notifyGrandMuretEauCooldownIfActive(player, gameTime)) return;
        // A failed water cost shows the grand_muret_eau no_source message, not the water_ball one.
        if (!GrandMuretCastHelper.resolveWaterCost(player, level)) {
            player.displayClientMessage(
                Component.translatable("faction.fentetia.tetrasomie.grand_muret_eau.no_source")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        GrandMuretCastHelper.spawnGrandRow(level, player);
        TetrasomieProgressionHelper.markGrandMuretEauCast(player, gameTime);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
            SoundEvents.BUBBLE_COLUMN_UPWARDS_INSIDE, SoundSource.PLAYERS, 1.0f, 0.75f);
    }

    /**
     * Launches the caster. Cooldown and water checks come first, then a water pillar under the
     * player, a velocity toward the player's view, particles and two sounds, and finally the
     * cooldown mark and XP grant. A failed water check returns without a message here.
     */
    private static void castPropulsionEau(ServerPlayer player, PlayerFaction faction) {
        if (!faction.possede("eau")) return;
        ServerLevel level = player.serverLevel();
        long gameTime = level.getGameTime();
        if (TetrasomieProgressionHelper.notifyPropulsionEauCooldownIfActive(player, gameTime)) return;
        // Protocole eau standard → ressource eau du joueur.
        if (!WaterBallCastHelper.resolveWaterSource(player, level)) return;

        // The pillar is placed, turned, given an owner and marked as spawned before
        // addFreshEntity, so all of that is set when it joins the world.
        WaterPillarEntity pilier = new WaterPillarEntity(
            ModRegistry.WATER_PILLAR.get(), level);
        // Placed one block below the player's Y, at the player's X and Z.
        pilier.setPos(player.getX(), player.getY() - 1.0, player.getZ());
        pilier.setYRot(player.getYRot());
        pilier.setOwner(player.getUUID());
        pilier.markSpawned(level);
        level.addFreshEntity(pilier);

        // Only the horizontal part of the look vector steers the push. A look of (0.3, 0.9, 0.4)
        // flattens to (0.3, 0, 0.4), which has length 0.5 and normalizes to (0.6, 0, 0.8). The
        // velocity becomes (1.8, 1.5, 2.4).
        Vec3 regard = player.getLookAngle();
        Vec3 regardHorizontal = new Vec3(regard.x, 0.0, regard.z);
        // A squared length under 1.0e-6, meaning a length under 0.001, means the player looks
        // almost straight up or down and the flat vector is too short to normalize. The direction
        // is then rebuilt from yaw instead: yaw 0 gives (0, 0, 1) and yaw 90 gives (-1, 0, 0).
        if (regardHorizontal.lengthSqr() < 1.0e-6) {
            float yawRad = player.getYRot() * Mth.DEG_TO_RAD;
            regardHorizontal = new Vec3(-Mth.sin(yawRad), 0.0, Mth.cos(yawRad));
        } else {
            regardHorizontal = regardHorizontal.normalize();
        }
        // The horizontal push is 3.0 times the unit direction and the vertical push is a fixed
        // 1.5, in blocks per tick as setDeltaMovement uses.
        double pousséeHorizontale = 3.0;
        double pousséeVerticale = 1.5;
        // The velocity is replaced, not added to, so whatever motion the player had before is
        // discarded by the launch.
        player.setDeltaMovement(
            regardHorizontal.x * pousséeHorizontale,
            pousséeVerticale,
            regardHorizontal.z * pousséeHorizontale);
        player.hurtMarked = true; // synchronise le delta-movement vers le client
        // Clearing fallDistance drops any fall built up before the launch, so it is not added to
        // the fall that follows.
        player.fallDistance = 0.0f;

        // Particles and sounds are emitted at the player's current position, before the new
        // velocity moves the player on a later tick.
        spawnPropulsionParticles(level, player);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
            SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 0.55f, 1.35f);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
            SoundEvents.PLAYER_SPLASH_HIGH_SPEED, SoundSource.PLAYERS, 1.0f, 0.85f);

        // The cooldown is marked only after the launch itself, with the gameTime read at the
        // start.
        TetrasomieProgressionHelper.markPropulsionEauCast(player, gameTime);
        // Arbre Eau : la Propulsion rapporte 5 XP d'élément eau.
        TetrasomieProgressionHelper.grantElementXp(player, TetrasomieProgressionHelper.PROPULSION_EAU_CAST_XP, "eau");
    }

    /**
     * The steps run in order: cooldown, target, water, then the prison. XP is granted and the
     * cooldown marked only once the prison was created, so a press with no target or no water
     * starts no cooldown.
     */
    private static void castPrisonGlace(ServerPlayer player, PlayerFaction faction) {
        if (!faction.possede("eau")) return;
        ServerLevel level = player.serverLevel();
        long gameTime = level.getGameTime();
        if (TetrasomieProgressionHelper.notifyPrisonGlaceCooldownIfActive(player, gameTime)) return;
        // trouverCible is also used by castGeyserOffensif and castIceCrush, so all three pick
        // their target the same way.
        LivingEntity cible = IcePrisonCastHelper.trouverCible(player);
        if (cible == null) return; // pas de cible = pas de dépense
        // Protocole eau standard → ressource eau du joueur.
        if (!WaterBallCastHelper.resolveWaterSource(player, level)) {
            player.displayClientMessage(
                Component.translatable("faction.fentetia.tetrasomie.water_ball.no_source")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        // XP is granted before the cooldown mark here; both happen only after emprisonner returns.
        IcePrisonEntity.emprisonner(level, player, cible);
        // Arbre Eau : la Prison de glace rapporte 20 XP d'élément eau.
        TetrasomieProgressionHelper.grantElementXp(player, TetrasomieProgressionHelper.PRISON_GLACE_SUCCESS_XP, "eau");
        TetrasomieProgressionHelper.markPrisonGlaceCast(player, gameTime);
    }

    /**
     * Mirrors castPropulsionEau, but the pillar and the launch apply to the target found by
     * trouverCible. The launch direction still comes from the caster's look, so the target is
     * thrown along the caster's horizontal view.
     */
    private static void castGeyserOffensif(ServerPlayer player, PlayerFaction faction) {
        if (!faction.possede("eau")) return;
        ServerLevel level = player.serverLevel();
        long gameTime = level.getGameTime();
        if (TetrasomieProgressionHelper.notifyGeyserOffensifCooldownIfActive(player, gameTime)) return;
        LivingEntity cible = IcePrisonCastHelper.trouverCible(player);
        if (cible == null) return; // pas de cible = pas de dépense
        // Protocole eau standard → ressource eau du joueur.
        if (!WaterBallCastHelper.resolveWaterSource(player, level)) {
            player.displayClientMessage(
                Component.translatable("faction.fentetia.tetrasomie.water_ball.no_source")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        WaterPillarEntity pilier = new WaterPillarEntity(ModRegistry.WATER_PILLAR.get(), level);
        // The pillar sits at the target's own Y, not one block below as in castPropulsionEau, and
        // takes the caster's yaw and ownership.
        pilier.setPos(cible.getX(), cible.getY(), cible.getZ());
        pilier.setYRot(player.getYRot());
        pilier.setOwner(player.getUUID());
        pilier.markSpawned(level);
        level.addFreshEntity(pilier);
        // Projection : haute et dans la direction du regard du lanceur.
        Vec3 regardLanceur = player.getLookAngle();
        Vec3 regardHorizontal = new Vec3(regardLanceur.x, 0.0, regardLanceur.z);
        // Same yaw fallback as in castPropulsionEau for when the caster looks almost straight up
        // or down.
        if (regardHorizontal.lengthSqr() < 1.0e-6) {
            float yawRad = player.getYRot() * Mth.DEG_TO_RAD;
            regardHorizontal = new Vec3(-Mth.sin(yawRad), 0.0, Mth.cos(yawRad));
        } else {
            regardHorizontal = regardHorizontal.normalize();
        }
        double pousséeHorizontale = 3.0;
        double pousséeVerticale = 1.5;
        // The target's velocity is replaced with the same 3.0 horizontal and 1.5 vertical values
        // that Propulsion uses.
        cible.setDeltaMovement(
            regardHorizontal.x * pousséeHorizontale,
            pousséeVerticale,
            regardHorizontal.z * pousséeHorizontale);
        cible.hurtMarked = true; // synchronise le delta-movement vers le client
        // Setting fallDistance to zero clears the fall the target had built up before being
        // thrown.
        cible.fallDistance = 0.0f;

        // Particles and both sounds are placed at the target, not at the caster.
        spawnGeyserOffensifParticles(level, cible);
        level.playSound(null, cible.getX(), cible.getY(), cible.getZ(),
            SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 0.55f, 1.35f);
        level.playSound(null, cible.getX(), cible.getY(), cible.getZ(),
            SoundEvents.PLAYER_SPLASH_HIGH_SPEED, SoundSource.PLAYERS, 1.0f, 0.85f);

        // Here the cooldown mark comes before the XP grant, the reverse of castPrisonGlace. In
        // both methods these calls run only after the effect was applied.
        TetrasomieProgressionHelper.markGeyserOffensifCast(player, gameTime);
        // Arbre Eau : le Geyser offensif rapporte 20 XP d'élément eau.
        TetrasomieProgressionHelper.grantElementXp(player, TetrasomieProgressionHelper.GEYSER_OFFENSIF_CAST_XP, "eau");
    }

    /**
     * Same gating order as castPrisonGlace: cooldown, target, water, then ecraser on the target.
     */
    private static void castIceCrush(ServerPlayer player, PlayerFaction faction) {
        if (!faction.possede("eau")) return;
        ServerLevel level = player.serverLevel();
        long gameTime = level.getGameTime();
        if (TetrasomieProgressionHelper.notifyIceCrushCooldownIfActive(player, gameTime)) return;
        LivingEntity cible = IcePrisonCastHelper.trouverCible(player);
        if (cible == null) return; // pas de cible = pas de dépense
        // Protocole eau standard → ressource eau du joueur.
        if (!WaterBallCastHelper.resolveWaterSource(player, level)) {
            player.displayClientMessage(
                Component.translatable("faction.fentetia.tetrasomie.water_ball.no_source")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        // The cooldown is marked and ICE_CRUSH_CAST_XP granted only after ecraser returns.
        IceCrushEntity.ecraser(level, player, cible);
        TetrasomieProgressionHelper.markIceCrushCast(player, gameTime);
        // Arbre Eau : l'Ecrasement rapporte 40 XP d'élément eau.
        TetrasomieProgressionHelper.grantElementXp(player, TetrasomieProgressionHelper.ICE_CRUSH_CAST_XP, "eau");
    }

    /** Impact visuel de la Propulsion : déferlement d'eau et de vapeur aux pieds. */
    private static void spawnPropulsionParticles(ServerLevel level, ServerPlayer player) {
        // The ring is centred on the player's feet position at the moment of the call.
        Vec3 pieds = player.position();
        // The radius is 0.55 of the hitbox width. A 0.6-wide player gives a radius of 0.33 blocks.
        double rayon = player.getBbWidth() * 0.55;
        // Sixteen points spaced evenly around the circle, 22.5 degrees apart.
        for (int i = 0; i < 16; i++) {
            double angle = (Math.PI * 2.0) * i / 16.0;
            // At i = 4 the angle is π/2, so offsetX is 0 and offsetZ equals the full radius.
            double offsetX = Math.cos(angle) * rayon;
            double offsetZ = Math.sin(angle) * rayon;
            // Each point gets two splash particles at foot level, spread only vertically by 0.12,
            // with speed 0.08. Calling sendParticles on the server sends them to nearby clients.
            level.sendParticles(ParticleTypes.SPLASH,
                pieds.x + offsetX, pieds.y, pieds.z + offsetZ,
                2, 0.0, 0.12, 0.0, 0.08);
            // One cloud particle per point sits at 0.6 of the radius and 0.05 above the feet,
            // forming an inner ring. For a 0.6-wide player that ring has a radius of 0.198 blocks.
            level.sendParticles(ParticleTypes.CLOUD,
                pieds.x + offsetX * 0.6, pieds.y + 0.05, pieds.z + offsetZ * 0.6,
                1, 0.0, 0.06, 0.0, 0.02);
        }
    }

    /** Impact visuel du Geyser offensif : déferlement d'eau et de vapeur autour de la cible. */
    private static void spawnGeyserOffensifParticles(ServerLevel level, LivingEntity cible) {
        // Same ring as spawnPropulsionParticles, centred on the target and scaled by the target's
        // width, so a wider mob gets a wider ring.
        Vec3 pieds = cible.position();
        // A target twice as wide as a player, 1.2 blocks, gives a splash radius of 0.66 blocks.
        double rayon = cible.getBbWidth() * 0.55;
        for (int i = 0; i < 16; i++) {
            double angle = (Math.PI * 2.0) * i / 16.0;
            double offsetX = Math.cos(angle) * rayon;
            double offsetZ = Math.sin(angle) * rayon;
            level.sendParticles(ParticleTypes.SPLASH,
                pieds.x + offsetX, pieds.y, pieds.z + offsetZ,
                2, 0.0, 0.12, 0.0, 0.08);
            // The inner cloud ring uses the same 0.6 factor and 0.05 lift as in
            // spawnPropulsionParticles.
            level.sendParticles(ParticleTypes.CLOUD,
                pieds.x + offsetX * 0.6, pieds.y + 0.05, pieds.z + offsetZ * 0.6,
                1, 0.0, 0.06, 0.0, 0.02);
        }
    }
}
