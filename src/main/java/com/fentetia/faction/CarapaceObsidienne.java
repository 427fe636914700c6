/*
 * Casts an obsidian shell on the living entity the caster is looking at within PORTEE blocks.
 * lancer runs the gating checks and picks a target through viser. It then writes the shell onto
 * the target as attached data (durability, block id, a projected flag and the caster's UUID) and
 * adds fire resistance and slowness. The cast time is recorded with HorlogeVolcan and earth XP
 * granted only after a target is found, so a miss records no cast time.
 */
package com.fentetia.faction;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/** Carapace d'Obsidienne : une enveloppe d'obsidienne projetee sur une cible. */
public final class CarapaceObsidienne {
    /**
     * Starting durability written into ARMURE_TERRE_DURABILITE on the target.
     */
    public static final float DURABILITE = 36f;
    /**
     * Reach in blocks for both the block ray and the entity search; viser passes its square, 144,
     * as the distance limit.
     */
    public static final double PORTEE = 12.0;
    private CarapaceObsidienne() {}

    public static boolean lancer(ServerPlayer lanceur) {
        ServerLevel niveau = lanceur.serverLevel();
        long temps = niveau.getGameTime();
        // Gates run in order: a true result from HorlogeVolcan.carapace or a false one from
        // CoutMatiere.pierre ends the cast with false before any targeting, so pierre is called
        // even when viser later finds no target.
        if (HorlogeVolcan.carapace(lanceur, temps)) return false;
        if (!CoutMatiere.pierre(lanceur)) return false;

        LivingEntity cible = viser(lanceur);
        if (cible == null) {
            lanceur.displayClientMessage(Component.translatable(
                    "faction.fentetia.tetrasomie.carapace_obsidienne.no_target").withStyle(ChatFormatting.RED), true);
            return false;
        }

        // The block is stored as its registry key string rather than as a block reference.
        String bloc = BuiltInRegistries.BLOCK.getKey(Blocks.OBSIDIAN).toString();
        // Setting the data overwrites any shell already on the target, so a recast resets
        // durability to 36 and the caster UUID to the new caster.
        cible.setData(ModAttachments.ARMURE_TERRE_DURABILITE, DURABILITE);
        cible.setData(ModAttachments.ARMURE_TERRE_BLOCK, bloc);
        cible.setData(ModAttachments.ARMURE_TERRE_PROJETEE, true);
        cible.setData(ModAttachments.ARMURE_TERRE_LANCEUR_UUID, lanceur.getUUID().toString());
        // 1600 ticks is 80 seconds at 20 ticks per second; amplifier 0 is level I, and the flags
        // make each effect non-ambient with visible particles and icon.
        cible.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 1600, 0, false, true, true));
        cible.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 1600, 0, false, true, true));

        HorlogeVolcan.marquerCarapace(lanceur, temps);
        TetrasomieProgressionHelper.grantElementXp(lanceur, 50.0, "terre");

        // Particles are centred halfway up the target's bounding box.
        niveau.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.OBSIDIAN.defaultBlockState()),
                cible.getX(), cible.getY() + cible.getBbHeight() * 0.5, cible.getZ(), 40, 0.4, 0.5, 0.4, 0.15);
        niveau.playSound(null, cible.blockPosition(), SoundEvents.DEEPSLATE_PLACE, SoundSource.PLAYERS, 1.3f, 0.5f);
        niveau.playSound(null, cible.blockPosition(), SoundEvents.RESPAWN_ANCHOR_SET_SPAWN, SoundSource.PLAYERS, 0.6f, 0.7f);
        lanceur.displayClientMessage(Component.translatable(
                "faction.fentetia.tetrasomie.carapace_obsidienne.activated").withStyle(ChatFormatting.DARK_PURPLE), true);
        return true;
    }

    /**
     * Casts a ray against block collision shapes first, ignoring fluids, so the entity search
     * stops at a wall. ProjectileUtil.getEntityHitResult then finds the closest living,
     * non-spectator entity other than the caster whose box crosses the eye-to-hit segment, inside
     * a search box grown along the look vector and by 1 block on each side. Returns null when
     * nothing qualifies.
     */
    private static LivingEntity viser(ServerPlayer lanceur) {
        Vec3 yeux = lanceur.getEyePosition();
        Vec3 regard = lanceur.getViewVector(1f);
        Vec3 fin = lanceur.serverLevel().clip(new ClipContext(yeux, yeux.add(regard.scale(PORTEE)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, lanceur)).getLocation();
        AABB zone = lanceur.getBoundingBox().expandTowards(regard.scale(PORTEE)).inflate(1.0);
        EntityHitResult impact = ProjectileUtil.getEntityHitResult(lanceur, yeux, fin, zone,
                entite -> entite instanceof LivingEntity vivant && vivant != lanceur && vivant.isAlive() && !vivant.isSpectator(),
                PORTEE * PORTEE);
        return impact != null && impact.getEntity() instanceof LivingEntity cible ? cible : null;
    }
}
