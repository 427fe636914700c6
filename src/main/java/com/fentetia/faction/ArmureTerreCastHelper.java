package com.fentetia.faction;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

/**
 * Logique de l'armure de terre activée sur soi-même ou sur une cible alliée.
 * Armure temporaire consommant {@link ModAttachments#ARMURE_TERRE_DURABILITE} :
 * le bloc sous les pieds est analysé au cast, la durabilité de base (5 HP) est
 * multipliée par {@link TetrasomieProgressionHelper#getMaterialDamageMultiplier(net.minecraft.world.level.block.state.BlockState)}.
 *
 * <p>Quand un coup arrive, la durabilité absorbe les dégâts. Quand la barre
 * atteint 0, l'armure tombe et l'excédent (excess damage) est appliqué à la
 * santé de l'entité normalement.</p>
 */
@EventBusSubscriber(modid = "fentetia")
public final class ArmureTerreCastHelper {

    /** Durabilité de base de l'armure de terre (5 HP). */
    public static final float BASE_DURABILITE = 5f;

    /** Profondeur (en blocs) recherchée sous le joueur pour trouver un sol. */
    private static final int PROFONDEUR_SCAN = 4;

    private ArmureTerreCastHelper() {
    }

    /**
     * Active l'armure de terre sur le lanceur, ou la désactive si une
     * armure non projetée est déjà active sur lui.
     */
    public static boolean lancer(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        long gameTime = level.getGameTime();

        // Si une armure est active et n'a pas été projetée (auto-cast) :
        // un nouvel appui la désactive.
        if (estActive(player) && !estProjetee(player)) {
            desactiverManuelle(player, gameTime);
            return true;
        }

        if (TetrasomieProgressionHelper.notifyArmureTerreCooldownIfActive(player, gameTime)) {
            return false;
        }

        // The scan starts at the player's own block position and goes up to 4 blocks down.
        BlockPos posSol = trouverSolSous(level, player.blockPosition());
        if (posSol == null) {
            player.displayClientMessage(
                    Component.translatable(
                            "faction.fentetia.tetrasomie.pilier_terre.no_ground"
                    ).withStyle(ChatFormatting.RED), true
            );
            return false;
        }
        PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
        BlockState etatSol = level.getBlockState(posSol);
        // Le sol doit être un bloc de terre manipulable par la faction.
        if (!TetrasomieProgressionHelper.isManipulableEarthBlock(etatSol, faction)) {
            player.displayClientMessage(
                    Component.translatable(
                            "faction.fentetia.tetrasomie.pilier_terre.unmanipulable"
                    ).withStyle(ChatFormatting.RED), true
            );
            return false;
        }

        activerSurCible(player, player, etatSol, false);
        // Pas de markArmureTerreDeactivated ici : le cooldown n'est mis
        // que quand l'armure casse ou est désactivée manuellement.

        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ARMOR_EQUIP_NETHERITE, SoundSource.PLAYERS,
                1.0f, 0.8f);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.STONE_PLACE, SoundSource.PLAYERS,
                1.2f, 0.7f);
        return true;
    }

    /**
     * Applique une armure de terre basée sur le {@link BlockState} fourni
     * à n'importe quelle cible.
     *
     * @param lanceur       le joueur qui a lancé l'armure
     * @param cible         l'entité recevant l'armure
     * @param groundState   le bloc sous le lanceur, utilisé pour
     *                      déterminer la durabilité = BASE × multiplier
     * @param projetee      {@code true} si l'armure est posée sur une cible
     *                      par un lanceur, {@code false} si c'est l'auto-cast sur soi
     */
    public static void activerSurCible(ServerPlayer lanceur,
                                       LivingEntity cible,
                                       BlockState groundState,
                                       boolean projetee) {
        float multiplicateur = TetrasomieProgressionHelper
                .getMaterialDamageMultiplier(groundState);
        // Durability is 5 × the material multiplier, so a multiplier of 2 holds 10 damage. A
        // result of 0 or less leaves estActive false, so no armor exists.
        float durabiliteTotale = BASE_DURABILITE * multiplicateur;
        // The block id is stored as text so getBlockState can rebuild the block for particles
        // later.
        String nomBloc = BuiltInRegistries.BLOCK
                .getKey(groundState.getBlock())
                .toString();
        // Overwrites any armor already on the target, including its durability, mode and caster.
        cible.setData(ModAttachments.ARMURE_TERRE_DURABILITE, durabiliteTotale);
        cible.setData(ModAttachments.ARMURE_TERRE_BLOCK, nomBloc);
        cible.setData(ModAttachments.ARMURE_TERRE_PROJETEE, projetee);
        // Stocke l'UUID du lanceur -> sert à attribuer l'XP terre quand
        // l'armure projetée est brisée. Vide pour l'auto-cast
        // (le joueur est le lanceur lui-même).
        cible.setData(ModAttachments.ARMURE_TERRE_LANCEUR_UUID,
                projetee ? lanceur.getUUID().toString() : "");
    }

    /** Vrai si l'entité a une armure de terre active. */
    public static boolean estActive(LivingEntity entity) {
        // Durability above zero is the only activity test; desactiver clears the other attachments
        // along with it.
        return entity.getData(ModAttachments.ARMURE_TERRE_DURABILITE) > 0f;
    }

    /**
     * Vrai si l'armure active est en mode "projetée" (posée par un
     * lanceur sur une cible).
     */
    public static boolean estProjetee(LivingEntity entity) {
        return entity.getData(ModAttachments.ARMURE_TERRE_PROJETEE);
    }

    /** Désactive l'armure de terre (durabilité à 0 + nettoyage des attachments). */
    public static void desactiver(LivingEntity entity) {
        entity.setData(ModAttachments.ARMURE_TERRE_DURABILITE, 0f);
        entity.setData(ModAttachments.ARMURE_TERRE_BLOCK, "");
        entity.setData(ModAttachments.ARMURE_TERRE_PROJETEE, false);
        entity.setData(ModAttachments.ARMURE_TERRE_LANCEUR_UUID, "");
    }

    /**
     * Désactivation volontaire (appui sur la touche de compétence).
     * Enregistre la désactivation (cooldown) et joue un son de repli.
     */
    public static void desactiverManuelle(ServerPlayer player, long gameTime) {
        desactiver(player);
        TetrasomieProgressionHelper.markArmureTerreDeactivated(player, gameTime);
        player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.STONE_BREAK, SoundSource.PLAYERS, 0.8f, 0.8f);
    }

    /**
     * Absorbe les dégâts par la durabilité avant la santé. Appelé sur
     * {@link LivingDamageEvent.Pre} pour intercepter les dégâts avant
     * qu'ils ne soient appliqués à la barre de vie.
     */
    @SubscribeEvent
    public static void onLivingDamagePre(LivingDamageEvent.Pre event) {
        // Zero or negative damage leaves durability untouched.
        if (event.getNewDamage() <= 0f) {
            return;
        }
        LivingEntity entity = event.getEntity();
        if (!estActive(entity)) {
            return;
        }

        float damage = event.getNewDamage();
        float durabilite = entity.getData(ModAttachments.ARMURE_TERRE_DURABILITE);

        // Worked example with 10 durability: a 4-damage hit leaves 6 and deals nothing. An exact
        // 10 breaks the armor and deals nothing. A 12 breaks it and lets 2 through.
        if (damage <= durabilite) {
            // La durabilité absorbe tout
            float restant = durabilite - damage;
            if (restant <= 0f) {
                // Durabilité exactement à 0 : casse l'armure, pas de dégât
                event.setNewDamage(0f);
                casserArmure(entity);
            } else {
                entity.setData(ModAttachments.ARMURE_TERRE_DURABILITE, restant);
                event.setNewDamage(0f);
                // Petit effet visuel pour signaler l'absorption
                if (!(entity.level() instanceof ServerLevel serverLevel)) return;
                BlockState etat = getBlockState(entity);
                serverLevel.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                        SoundEvents.STONE_HIT, SoundSource.PLAYERS, 1.0f, 0.9f);
                serverLevel.sendParticles(
                        new BlockParticleOption(ParticleTypes.BLOCK, etat),
                        entity.getX(), entity.getY() + 1.0D, entity.getZ(),
                        12, 0.3D, 0.5D, 0.3D, 0.1D
                );
            }
        } else {
            // Les dégâts dépassent la durabilité : l'armure casse,
            // le surplus passe à travers
            float surplus = damage - durabilite;
            event.setNewDamage(surplus);
            casserArmure(entity);
        }
    }

    private static void casserArmure(LivingEntity entity) {
        // Block, mode and caster id are read before desactiver, which clears all three.
        BlockState etat = getBlockState(entity);
        boolean projetee = estProjetee(entity);
        String lanceurRaw = entity.getData(ModAttachments.ARMURE_TERRE_LANCEUR_UUID);
        desactiver(entity);

        // Non-projected armor on a non-player entity yields neither XP nor cooldown.
        if (projetee && entity.level() instanceof ServerLevel serverLevel) {
            // Armure projetée : XP attribuée au lanceur, pas de cooldown
            // (le cooldown auto-cast concerne uniquement l'armure sur soi).
            attribuerXpRuptureAuLanceur(serverLevel, lanceurRaw);
        } else if (entity instanceof ServerPlayer player) {
            // Manipulation directe sur soi-même → XP au caster + cooldown.
            long gameTime = player.serverLevel().getGameTime();
            TetrasomieProgressionHelper.markArmureTerreDeactivated(player, gameTime);
            TetrasomieProgressionHelper.grantElementXp(player, TetrasomieProgressionHelper.ARMURE_TERRE_BREAK_XP, "terre");
        }

        effetsCasse(entity, etat);
    }

    private static void attribuerXpRuptureAuLanceur(ServerLevel level, String lanceurRaw) {
        // Self-cast armor stores an empty id, so nothing is granted for it.
        if (lanceurRaw == null || lanceurRaw.isEmpty()) {
            return;
        }
        try {
            // A malformed id throws and is ignored. A caster who is not online gets no XP.
            UUID lanceurId = UUID.fromString(lanceurRaw);
            ServerPlayer lanceur =
                    level.getServer().getPlayerList().getPlayer(lanceurId);
            if (lanceur != null) {
                TetrasomieProgressionHelper.grantElementXp(
                        lanceur, TetrasomieProgressionHelper.ARMURE_TERRE_BREAK_XP, "terre");
            }
        } catch (IllegalArgumentException ignored) {
            // UUID invalide -> skip silencieusement.
        }
    }

    private static void effetsCasse(LivingEntity entity, BlockState etat) {
        if (!(entity.level() instanceof ServerLevel serverLevel)) return;
        serverLevel.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.STONE_BREAK, SoundSource.PLAYERS, 1.2f, 0.6f);
        serverLevel.sendParticles(
                new BlockParticleOption(ParticleTypes.BLOCK, etat),
                entity.getX(), entity.getY() + 1.0D, entity.getZ(),
                30, 0.4D, 0.6D, 0.4D, 0.15D
        );
    }

    /** Récupère le {@link BlockState} associé à l'armure active sur l'entité. */
    public static BlockState getBlockState(LivingEntity entity) {
        String raw = entity.getData(ModAttachments.ARMURE_TERRE_BLOCK);
        // Empty or unknown ids fall back to dirt, so the particle effects always have a block to
        // show.
        if (raw == null || raw.isEmpty()) {
            return Blocks.DIRT.defaultBlockState();
        }
        var loc = ResourceLocation.tryParse(raw);
        if (loc == null || !BuiltInRegistries.BLOCK.containsKey(loc)) {
            return Blocks.DIRT.defaultBlockState();
        }
        return BuiltInRegistries.BLOCK.get(loc).defaultBlockState();
    }

    /**
     * Cherche le premier bloc non-air sous le joueur, jusqu'à
     * {@link #PROFONDEUR_SCAN} blocs de profondeur. Retourne {@code null}
     * si aucun sol n'est trouvé.
     */
    public static BlockPos trouverSolSous(ServerLevel level, BlockPos depart) {
        // Offsets 0 to 4 inclusive check five blocks, starting with the player's own block. The
        // first non-air block is returned whatever its type, since callers check the material.
        // Null means all five are air.
        for (int offset = 0; offset <= PROFONDEUR_SCAN; offset++) {
            BlockPos pos = depart.below(offset);
            BlockState etat = level.getBlockState(pos);
            if (!etat.isAir()) {
                return pos;
            }
        }
        return null;
    }
}
