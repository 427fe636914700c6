/*
 * Defines an arrow that deals normal arrow damage, then freezes its target and slows it. On the
 * client it leaves a snowflake trail every other tick while in flight. The nested item class
 * builds the arrow both when it is shot and when a dispenser fires it. Both paths give the arrow a
 * one-item stack, which is also what the ground arrow drops back when picked up.
 */
package com.fentetia.hole.faune.s8;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Direction;
import net.minecraft.core.Position;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Flèche de givre : blesse normalement et applique un instant de gel puis une
 * lenteur.
 */
public class FlecheGivre extends AbstractArrow {

    /** Un instant de gel en plus, posé à chaque impact. */
    public static final int GEL = 100;
    /** Lenteur suivant le gel. */
    public static final int LENT = 60;

    /**
     * Constructor used by the entity type factory when the entity is created or loaded.
     */
    public FlecheGivre(EntityType<? extends FlecheGivre> type, Level level) {
        super(type, level);
    }

    public FlecheGivre(Level level, LivingEntity tireur, ItemStack munition, @Nullable ItemStack arme) {
        super(FauneS8.FLECHE_GIVRE_ENTITE.get(), tireur, level, munition, arme);
    }

    public FlecheGivre(Level level, double x, double y, double z, ItemStack munition, @Nullable ItemStack arme) {
        super(FauneS8.FLECHE_GIVRE_ENTITE.get(), x, y, z, level, munition, arme);
    }

    @Override
    protected ItemStack getDefaultPickupItem() {
        // Dropped when the arrow is picked up from the ground.
        return new ItemStack(FauneS8.FLECHE_GIVRE.get());
    }

    /** Pose les deux effets de gel sur n'importe quelle entité vivante. */
    public static void geler(LivingEntity cible) {
        // Raises the freeze counter to the freeze threshold plus GEL, and keeps it if it is
        // already higher. With the vanilla threshold of 140 ticks it is set to at least 240, so
        // the target stays fully frozen for a while as the counter drains.
        cible.setTicksFrozen(Math.max(cible.getTicksFrozen(),
                cible.getTicksRequiredToFreeze() + GEL));
        // Amplifier 0 is Slowness I, lasting 60 ticks or 3 seconds.
        cible.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, LENT, 0));
    }

    @Override
    protected void doPostHurtEffects(LivingEntity cible) {
        // Runs after the vanilla hit effects, so the frost is added on top of normal arrow damage.
        super.doPostHurtEffects(cible);
        geler(cible);
    }

    @Override
    public void tick() {
        super.tick();
        // The trail is cosmetic, client-only and stops once the arrow sticks in a block.
        if (this.level().isClientSide && !this.inGround && this.tickCount % 2 == 0) {
            this.level().addParticle(ParticleTypes.SNOWFLAKE, this.getX(), this.getY(), this.getZ(), 0, 0, 0);
        }
    }

    /** Objet flèche : crée l'entité de tir. */
    public static class Objet extends ArrowItem {

        public Objet(Properties proprietes) {
            super(proprietes);
        }

        @Override
        public AbstractArrow createArrow(Level level, ItemStack pile,
                                         LivingEntity tireur, @Nullable ItemStack arme) {
            // The shot arrow carries a single item as its ammo stack, whatever the size of the
            // player's stack.
            return new FlecheGivre(level, tireur, pile.copyWithCount(1), arme);
        }

        @Override
        public Projectile asProjectile(
                Level level, Position position, ItemStack pile, Direction direction) {
            // A dispenser shot has no weapon. Pickup is allowed so dispensed arrows can be
            // collected.
            FlecheGivre fleche = new FlecheGivre(
                    level, position.x(), position.y(), position.z(), pile.copyWithCount(1), null);
            fleche.pickup = AbstractArrow.Pickup.ALLOWED;
            return fleche;
        }

        @Override
        public void appendHoverText(ItemStack pile, TooltipContext ctx,
                                    List<Component> lignes, TooltipFlag indice) {
            lignes.add(Component.translatable("tooltip.fentetia_hole.fleche_givre")
                    .withStyle(ChatFormatting.AQUA));
        }
    }
}
