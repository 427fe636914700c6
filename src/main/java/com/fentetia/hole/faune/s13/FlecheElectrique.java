package com.fentetia.hole.faune.s13;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Direction;
import net.minecraft.core.Position;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

/**
 * Flèche électrique : fonctionne comme une flèche normale ; à l'impact elle
 * lâche une décharge de foudre et ralentit la cible, sauf si celle-ci est
 * isolée ({@link Isolation#isole}).
 */
public class FlecheElectrique extends AbstractArrow {

    /** Dégâts de la décharge à l'impact. */
    public static final float DECHARGE = 3.0F;
    /** Durée du ralentissement, en ticks. */
    public static final int ENGOURDI = 50;

    /**
     * Constructor used by the entity type itself. The others fix the type to
     * FauneS13.FLECHE_ENTITE.
     */
    public FlecheElectrique(EntityType<? extends FlecheElectrique> type, Level level) {
        super(type, level);
    }

    public FlecheElectrique(Level level, LivingEntity tireur, ItemStack munition, @Nullable ItemStack arme) {
        super(FauneS13.FLECHE_ENTITE.get(), tireur, level, munition, arme);
    }

    public FlecheElectrique(Level level, double x, double y, double z, ItemStack munition, @Nullable ItemStack arme) {
        super(FauneS13.FLECHE_ENTITE.get(), x, y, z, level, munition, arme);
    }

    @Override
    protected ItemStack getDefaultPickupItem() {
        // Picking the arrow up always yields one electric arrow.
        return new ItemStack(FauneS13.FLECHE.get());
    }

    /** La décharge elle-même : un {@link Nimbodrac} la reçoit par son arc, toute
     *  autre cible en dégâts de foudre. Étincelles et son côté serveur ; la cible
     *  est ralentie sauf si elle est isolée. Renvoie vrai si la décharge a
     *  blessé. */
    public static boolean decharger(LivingEntity cible) {
        boolean blesse = false;
        // Damage, sparks and sound happen on the server only, so on the client blesse stays false.
        if (cible.level() instanceof ServerLevel sl) {
            // A Nimbodrac takes the charge through its own arc, with null as first argument,
            // instead of lightning damage.
            blesse = cible instanceof Nimbodrac fn
                    ? fn.arc(null, DECHARGE)
                    : cible.hurt(sl.damageSources().lightningBolt(), DECHARGE);
            sl.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    cible.getX(), cible.getY() + cible.getBbHeight() * 0.5,
                    cible.getZ(), 16, 0.3, 0.4, 0.3, 0.08);
            sl.playSound(null, cible.blockPosition(),
                    SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 0.5F, 1.9F);
        }
        // Applied on either side, and even when the discharge did not hurt. Amplifier 1 is
        // Slowness II for 50 ticks, 2.5 s.
        if (!Isolation.isole(cible)) {
            cible.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ENGOURDI, 1));
        }
        return blesse;
    }

    @Override
    protected void doPostHurtEffects(LivingEntity cible) {
        // Runs after the arrow's own hit has landed, so a struck target takes the arrow damage and
        // then the discharge.
        super.doPostHurtEffects(cible);
        int invu = cible.invulnerableTime;
        cible.invulnerableTime = 0;
        if (!decharger(cible)) {
            cible.invulnerableTime = invu;
        }
    }


    @Override
    public void tick() {
        super.tick();
        // Étincelles côté client tant qu'elle vole.
        if (level().isClientSide && !inGround && tickCount % 2 == 0) {
            level().addParticle(ParticleTypes.ELECTRIC_SPARK, getX(), getY(), getZ(), 0.0, 0.0, 0.0);
        }
    }

    /** Objet de la flèche électrique. */
    public static class Objet extends ArrowItem {
        public Objet(Properties props) {
            super(props);
        }

        @Override
        public AbstractArrow createArrow(Level level, ItemStack munition, LivingEntity tireur, @Nullable ItemStack arme) {
            // The arrow carries a single-item copy of the ammunition stack.
            return new FlecheElectrique(level, tireur, munition.copyWithCount(1), arme);
        }

        @Override
        public Projectile asProjectile(Level level, Position pos, ItemStack munition, Direction dir) {
            // There is no shooter or weapon here, so pickup is set explicitly to let the arrow be
            // collected.
            FlecheElectrique f = new FlecheElectrique(level, pos.x(), pos.y(), pos.z(), munition.copyWithCount(1), null);
            f.pickup = AbstractArrow.Pickup.ALLOWED;
            return f;
        }

        @Override
        public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tip, TooltipFlag flag) {
            tip.add(Component.translatable("tooltip.fentetia_hole.fleche_electrique").withStyle(ChatFormatting.LIGHT_PURPLE));
        }
    }
}
