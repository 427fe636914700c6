package com.fentetia.faction;

import com.fentetia.attachment.GolemArmorData;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Handlers d'événements pour la mécanique Armure du Golem.
 *
 * onPlayerTick    : désactivation dans l'eau, particules de formation + application des modificateurs d'attribut
 * onOutgoingDamage: ×2 dégâts infligés si le sort est actif
 * onIncomingDamage: absorption des dégâts dans la HP virtuelle de l'armure
 */
@EventBusSubscriber(modid = "fentetia")
public final class GolemArmorEvents {

    private GolemArmorEvents() {}

    // ── Tick joueur ────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Client-side ticks stop here, so all armor state changes below run on the server only.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // On retire les modificateurs d'attribut Armure du Golem si le cast
        // est inactif.
        if (!GolemArmorCastHelper.isActive(player)) {
            // This runs on every tick the cast is inactive, so attribute bonuses do not outlive
            // the armor, whichever path ended it.
            GolemArmorCastHelper.removeModifiers(player);
            return;
        }

        // L'armure se désactive dans l'eau
        if (player.isInWater()) {
            // The water check runs before applyModifiers, so a submerged player gets no bonus on
            // the tick the armor drops.
            GolemArmorCastHelper.deactivate(player, player.serverLevel().getGameTime());
            return;
        }

        // Applique les modificateurs de l'armure active
        GolemArmorCastHelper.applyModifiers(player);

        // The modifiers are already applied above. Only the particles and sound are limited to the
        // forming phase.
        if (!GolemArmorCastHelper.isForming(player)) return;

        ServerLevel level = player.serverLevel();
        GolemArmorData armor = player.getData(ModAttachments.GOLEM_ARMOR);
        BlockState state = armor.getBlockState();
        // For progress 0 the ring sits 0.15 above the feet and the sound pitch is 0.5. For
        // progress 1 it sits at 2.05 and the pitch is 1.1.
        float progress = GolemArmorCastHelper.formProgress(player, 0f);

        // Couche de roche qui "pousse" le long du corps : 3 jets de particules
        // autour du joueur, à une hauteur qui monte avec la progression.
        double heightRatio = 0.15 + progress * 1.9; // bas des pieds → haut de la tête
        for (int ring = 0; ring < 3; ring++) {
            double angle = level.random.nextDouble() * Math.PI * 2.0;
            double radius = 0.75;
            level.sendParticles(
                    new BlockParticleOption(ParticleTypes.BLOCK, state),
                    player.getX() + Math.cos(angle) * radius,
                    player.getY() + heightRatio,
                    player.getZ() + Math.sin(angle) * radius,
                    4, 0.2, 0.2, 0.2, 0.06
            );
        }

        // Quelques particules au sol pour ancrer visuellement le cast
        level.sendParticles(
                new BlockParticleOption(ParticleTypes.BLOCK, state),
                player.getX(), player.getY() + 0.1, player.getZ(),
                6, 0.85, 0.05, 0.85, 0.1
        );

        // Son de déploiement progressif
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ROOTED_DIRT_BREAK, SoundSource.PLAYERS,
                0.7f, 0.5f + progress * 0.6f);
    }

    // ── Dégâts infligés : ×2 ──────────────────────────────────────────

    @SubscribeEvent
    public static void onOutgoingDamage(LivingDamageEvent.Pre event) {
        // Zero or negative damage is left alone, because there is nothing to double.
        if (event.getNewDamage() <= 0f) return;
        DamageSource source = event.getSource();
        // Only sources tagged as player attacks qualify. Their entity must also be a server player
        // whose cast is active.
        if (!source.is(DamageTypeTags.IS_PLAYER_ATTACK)) return;
        if (!(source.getEntity() instanceof ServerPlayer attacker)) return;
        if (!GolemArmorCastHelper.isActive(attacker)) return;

        // This doubles the amount as already adjusted in this Pre stage, not the raw hit.
        event.setNewDamage(event.getNewDamage() * 2f);
    }

    // ── Dégâts entrants : absorption dans la HP de l'armure ────────────

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        GolemArmorData armor = player.getData(ModAttachments.GOLEM_ARMOR);
        if (!armor.isActive()) return;

        float damage = event.getAmount();
        // Zero or negative hits leave the armor HP untouched.
        if (damage <= 0f) return;

        ServerLevel level = player.serverLevel();
        BlockState blockState = armor.getBlockState();

        // A hit equal to the remaining HP is still fully absorbed. For example, 6 HP and 6 damage
        // leave the armor active at 0 HP, and the next positive hit breaks it.
        if (damage <= armor.currentHp()) {
            // ── L'armure absorbe tout ──────────────────────────────────
            float newHp = armor.currentHp() - damage;
            player.setData(ModAttachments.GOLEM_ARMOR, armor.withHp(newHp));
            // Cancelling the incoming event means the player takes none of the absorbed hit.
            event.setCanceled(true);

            // Impact visuel
            level.sendParticles(
                    new BlockParticleOption(ParticleTypes.BLOCK, blockState),
                    player.getX(), player.getY() + 1.0, player.getZ(),
                    15, 0.4, 0.6, 0.4, 0.1
            );
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.STONE_HIT, SoundSource.PLAYERS, 1.8f, 0.8f);

            // HUD : affiche la HP restante de l'armure
            player.displayClientMessage(Component.translatable(
                            "faction.fentetia.tetrasomie.golem_armor.hp",
                            String.format("%.1f", newHp),
                            String.format("%.1f", armor.maxHp()))
                    .withStyle(ChatFormatting.AQUA), true);

        } else {
            // ── L'armure se brise, l'excédent passe au joueur ──────────
            float remaining = damage - armor.currentHp();

            // The overflow is computed before clear(), and "armor" keeps its old values. For
            // example, 4 HP and a 10 damage hit pass 6 on to the player.
            GolemArmorCastHelper.clear(player);
            event.setAmount(remaining);

            // Marque la désactivation de l'armure brisée
            TetrasomieProgressionHelper.markGolemArmorDeactivated(player, level.getGameTime());

            // XP Terre : armure brisée majeure
            TetrasomieProgressionHelper.grantElementXp(player, 200.0, "terre");

            // Explosion de débris
            level.sendParticles(
                    new BlockParticleOption(ParticleTypes.BLOCK, blockState),
                    player.getX(), player.getY() + 1.0, player.getZ(),
                    80, 0.8, 1.2, 0.8, 0.25
            );
            level.sendParticles(ParticleTypes.EXPLOSION,
                    player.getX(), player.getY() + 1.0, player.getZ(),
                    3, 0.3, 0.3, 0.3, 0.0);
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.IRON_GOLEM_DAMAGE, SoundSource.PLAYERS, 2.0f, 0.6f);
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.STONE_BREAK, SoundSource.PLAYERS, 2.5f, 0.5f);

            player.displayClientMessage(
                    Component.translatable("faction.fentetia.tetrasomie.golem_armor.destroyed")
                            .withStyle(ChatFormatting.RED, ChatFormatting.BOLD), true);
        }
    }

}
