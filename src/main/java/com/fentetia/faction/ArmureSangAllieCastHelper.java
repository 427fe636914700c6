/*
 * Finds a living entity in the caster's line of sight within 10 blocks, using the same search as
 * the water ally helper, and gives it the blood armour through
 * ArmureSangCastHelper.activerSurCible. The cast checks the cooldown first and then needs a
 * target. After that it charges either one blood item from the inventory or, if there is none, 2
 * health as magic damage, refusing when health is too low. The cast time is then recorded, and XP
 * is granted only when an item paid the cost.
 */
package com.fentetia.faction;

import com.fentetia.ModRegistry;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Résolution de ciblage et activation de l'Armure de sang alliée.
 * Coût : un objet de sang ou 2 points de vie du lanceur.
 */
public final class ArmureSangAllieCastHelper {
    /**
     * Ray length in blocks; its square, 100, is the largest distance the entity search accepts.
     */
    public static final double PORTEE_CIBLAGE = 10.0;

    /**
     * A caster at 2.0 health or less is refused, so the health payment needs more than one heart.
     */
    private static final float HEALTH_COST = 2.0F; // 1 cœur

    private ArmureSangAllieCastHelper() {
    }

    @Nullable
    public static LivingEntity trouverCible(ServerPlayer lanceur) {
        Vec3 yeux = lanceur.getEyePosition(1.0F);
        Vec3 regard = lanceur.getViewVector(1.0F);
        // Block colliders cut the search segment short; fluids do not.
        Vec3 fin = lanceur.serverLevel().clip(new ClipContext(yeux, yeux.add(regard.scale(PORTEE_CIBLAGE)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, lanceur)).getLocation();
        AABB zone = lanceur.getBoundingBox().expandTowards(regard.scale(PORTEE_CIBLAGE)).inflate(1.0);

        // Picks the nearest matching entity on the segment. The filter excludes the caster, dead
        // entities, spectators and non-pickable entities, and it makes no team test.
        EntityHitResult impact = ProjectileUtil.getEntityHitResult(
                lanceur,
                yeux,
                fin,
                zone,
                entite -> entite instanceof LivingEntity vivante
                        && vivante != lanceur
                        && vivante.isAlive()
                        && !vivante.isSpectator()
                        && entite.isPickable(),
                PORTEE_CIBLAGE * PORTEE_CIBLAGE);

        return impact != null && impact.getEntity() instanceof LivingEntity cible ? cible : null;
    }

    public static boolean lancer(ServerPlayer lanceur, PlayerFaction faction) {
        ServerLevel level = lanceur.serverLevel();
        long gameTime = level.getGameTime();

        // When this returns true the cast stops before any resource is spent.
        if (TetrasomieProgressionHelper.notifyArmureSangAllieCooldownIfActive(lanceur, gameTime)) {
            return false;
        }

        LivingEntity cible = trouverCible(lanceur);
        if (cible == null) {
            lanceur.displayClientMessage(Component.translatable("faction.fentetia.tetrasomie.armure_sang_allie.no_target")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }

        // The item is tried first; health is charged only when no blood item is found.
        boolean sangConsomme = consommerItemSang(lanceur);
        if (!sangConsomme) {
            if (lanceur.getHealth() <= HEALTH_COST) {
                lanceur.displayClientMessage(Component.translatable("faction.fentetia.tetrasomie.armure_sang.no_resource")
                        .withStyle(ChatFormatting.RED), true);
                return false;
            }

            // Deals 2 magic damage; for example, 10.0 health drops to 8.0 if the hit lands in
            // full.
            lanceur.hurt(lanceur.damageSources().magic(), HEALTH_COST);
        }

        // Applied only after the cost is paid, so an early return never leaves a target armoured.
        ArmureSangCastHelper.activerSurCible(cible);
        TetrasomieProgressionHelper.markArmureSangAllieCast(lanceur, gameTime);

        // Paying with health grants no XP; paying with a blood item grants 250.
        if (sangConsomme) {
            TetrasomieProgressionHelper.grantElementXp(lanceur, 250.0, "eau");
        }

        level.playSound(null, cible.getX(), cible.getY(), cible.getZ(),
                SoundEvents.ARMOR_EQUIP_NETHERITE, SoundSource.PLAYERS, 0.85F, 0.7F);
        level.playSound(null, lanceur.getX(), lanceur.getY(), lanceur.getZ(),
                SoundEvents.SPLASH_POTION_THROW, SoundSource.PLAYERS, 1.0F, 0.8F);
        return true;
    }

    private static boolean consommerItemSang(ServerPlayer joueur) {
        // Takes one unit from the first non-empty blood stack in slot-index order.
        for (int slot = 0; slot < joueur.getInventory().getContainerSize(); slot++) {
            ItemStack pile = joueur.getInventory().getItem(slot);
            if (!pile.isEmpty() && pile.is(ModRegistry.SANG.get())) {
                pile.shrink(1);
                return true;
            }
        }
        return false;
    }
}
