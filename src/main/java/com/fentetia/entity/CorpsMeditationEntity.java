package com.fentetia.entity;

import com.fentetia.ModRegistry;
import com.fentetia.faction.VentEtat;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.level.Level;

/**
 * Corps laissé sur place pendant la projection. Ce n'est pas un vrai joueur : une
 * entité légère qui copie l'apparence du joueur (équipement) et disparaît dès que
 * son propriétaire n'est plus en projection. Un coup reçu met fin à la projection.
 */
public class CorpsMeditationEntity extends PlayerIllusionEntity {

    public CorpsMeditationEntity(EntityType<? extends CorpsMeditationEntity> type, Level level) {
        super(type, level);
        this.noPhysics = false;
        this.setNoGravity(false); // reste ancré au sol — c'est un corps, il ne flotte pas
    }

    /**
     * Spawns the body at the player's feet, facing their yaw with pitch zeroed. Returns null
     * without adding anything to the level if the entity type fails to create.
     */
    @Nullable
    public static CorpsMeditationEntity asseoir(ServerLevel level, ServerPlayer vrai) {
        CorpsMeditationEntity corps = ModRegistry.CORPS_MEDITATION.get().create(level);
        if (corps == null) return null;
        corps.setOwner(vrai.getUUID());
        corps.moveTo(vrai.getX(), vrai.getY(), vrai.getZ(), vrai.getYRot(), 0.0F);
        corps.setYHeadRot(vrai.getYRot());
        corps.yBodyRot = vrai.getYRot();
        // Each slot gets a copy of the player's stack, so the body shows the same gear without
        // sharing stack instances.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            corps.setItemSlot(slot, vrai.getItemBySlot(slot).copy());
        }
        level.addFreshEntity(corps);
        return corps;
    }

    @Override
    public void tick() {
        // PAS de super.tick() physique — ne doit pas se déplacer, c'est figé au sol.
        // On n'utilise que baseTick() pour la logique d'entité.
        baseTick();
        if (level().isClientSide()) {
            // Effet de méditation : orbite d'air.
            if (tickCount % 4 == 0) {
                // Each puff is 1.2 rad further around a 0.7-block circle (0.3 rad per tick,
                // sampled every 4 ticks). Height rises 0.05 per tick and wraps every 30 ticks,
                // spanning 0.3 to 1.75 above the feet.
                double ang = tickCount * 0.3;
                level().addParticle(ParticleTypes.SMALL_GUST,
                    getX() + Math.cos(ang) * 0.7,
                    getY() + 0.3 + (tickCount % 30) * 0.05,
                    getZ() + Math.sin(ang) * 0.7,
                    0.0, 0.0, 0.0);
            }
            return;
        }

        // Côté serveur : vérifier que le vrai propriétaire est toujours en projection.
        // S'il n'y est plus, on détruit ce corps.
        if (level() instanceof ServerLevel sl) {
            // The owner is looked up by UUID on every server tick. An offline owner gives null and
            // counts as not projecting, so the body is discarded as soon as they leave.
            ServerPlayer owner = sl.getServer().getPlayerList().getPlayer(getOwnerUuid());
            if (owner == null || !VentEtat.enProjection(owner)) {
                discard();
            }
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Une fois attaqué, le corps met fin à la projection de son propriétaire.
        if (!level().isClientSide() && level() instanceof ServerLevel sl) {
            // Only the server ends the projection. If the owner is offline, the hit changes
            // nothing.
            ServerPlayer owner = sl.getServer().getPlayerList().getPlayer(getOwnerUuid());
            if (owner != null) VentEtat.finirProjection(owner);
        }
        return false; // le corps lui-même ne prend jamais de dégâts.
    }

    @Override
    public boolean isPickable() {
        return true; // ciblable, pour qu'un coup puisse rompre la projection.
    }
}
