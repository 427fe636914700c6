// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;

/** The plain arrow, or a tipped one: its item's potion contents reach what it hurts. */
public class Arrow extends AbstractArrow {
    public Arrow(EntityType<? extends Arrow> type, Level level) {
        super(type, level);
    }

    public Arrow(Level level, LivingEntity owner, ItemStack pickupItemStack, @Nullable ItemStack firedFromWeapon) {
        super(EntityType.ARROW, owner, level, pickupItemStack, firedFromWeapon);
    }

    @Override
    protected ItemStack getDefaultPickupItem() { return new ItemStack(Items.ARROW); }

    /** The potion's effects last an eighth as long, the extra effects as given. */
    @Override
    protected void doPostHurtEffects(LivingEntity target) {
        PotionContents contents = getPickupItem().get(DataComponents.POTION_CONTENTS);
        if (contents == null) return;
        contents.potion().ifPresent(p -> p.value().getEffects().forEach(e -> target.addEffect(
                new MobEffectInstance(e.getEffect(), Math.max(e.getDuration() / 8, 1), e.getAmplifier()), getEffectSource())));
        contents.customEffects().forEach(e -> target.addEffect(new MobEffectInstance(e), getEffectSource()));
    }
}
