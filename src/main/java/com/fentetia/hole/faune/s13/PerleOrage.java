/*
 * Item whose use, on the server only, puts out fire blocks around the user, protects them for a
 * minute, shows rain and spark effects, fires an achievement and consumes one from the stack. The
 * client side only sets the cooldown and reports success, so the hand swings at once. The work
 * lives in the static averse, which takes any LivingEntity and returns how many fire blocks it
 * removed.
 */
package com.fentetia.hole.faune.s13;

import com.fentetia.hole.succes.Succes;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;

/**
 * Perle d'orage. Clic droit : les flammes dans un rayon de cinq blocs autour du
 * porteur s'éteignent, et il reçoit résistance au feu et respiration aquatique
 * pour une minute. La perle est consommée.
 */
public class PerleOrage extends Item {
    public static final int RAYON = 5;
    public static final int DUREE = 1200;       // une minute
    /**
     * Cooldown in ticks, set on both sides each time the item is used.
     */
    public static final int ATTENTE = 40;

    public PerleOrage(Properties props) {
        // At most 16 per stack, with uncommon rarity forced whatever properties are passed in.
        super(props.stacksTo(16).rarity(Rarity.UNCOMMON));
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // Always shows the enchantment glint, even without enchantments.
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tips,
                                TooltipFlag flag) {
        tips.add(Component.translatable("tooltip.fentetia_hole.perle_orage").withStyle(ChatFormatting.GRAY));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Fires are removed and the stack shrunk only on the server, so the client never changes
        // the world or the count on its own.
        if (level instanceof ServerLevel sl) {
            averse(sl, player);
            stack.consume(1, player);
        }
        player.getCooldowns().addCooldown(this, ATTENTE);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    /** Éteint les feux alentour, protège le porteur ; renvoie le nombre de feux éteints. */
    public static int averse(ServerLevel sl, LivingEntity porteur) {
        int morts = 0;
        // One mutable position is reused for every cell of the scan instead of making a new
        // BlockPos each time.
        BlockPos.MutableBlockPos c = new BlockPos.MutableBlockPos();
        BlockPos centre = porteur.blockPosition();
        // Scans a box 11 wide, 6 high (two below to three above the feet) and 11 deep, which is
        // 726 positions.
        for (int dx = -RAYON; dx <= RAYON; dx++)
            for (int dy = -2; dy <= 3; dy++)
                for (int dz = -RAYON; dz <= RAYON; dz++) {
                    c.set(centre.getX() + dx, centre.getY() + dy, centre.getZ() + dz);
                    // The distance test keeps a horizontal disc of radius 5: dx=3, dz=4 gives 25
                    // and is kept, while dx=4, dz=4 gives 32 and is skipped, whatever the height.
                    if (sl.getBlockState(c).getBlock() instanceof BaseFireBlock
                            && dx * dx + dz * dz <= RAYON * RAYON) {  // disque horizontal
                        sl.removeBlock(c, false);
                        morts++;
                    }
                }
        // The bearer's own burning is also put out, not just the blocks around them.
        porteur.clearFire();
        // 1200 ticks at amplifier 0, so both effects are level I.
        porteur.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, DUREE, 0));
        porteur.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, DUREE, 0));
        // Averse de particules au-dessus de la tête.
        sl.sendParticles(ParticleTypes.FALLING_WATER, porteur.getX(), porteur.getY() + 3, porteur.getZ(),
                160, 3.0, 0.6, 3.0, 0.0);
        sl.sendParticles(ParticleTypes.SPLASH, porteur.getX(), porteur.getY() + 0.2, porteur.getZ(),
                80, 2.5, 0.1, 2.5, 0.0);
        sl.sendParticles(ParticleTypes.ELECTRIC_SPARK, porteur.getX(), porteur.getY() + 1.2, porteur.getZ(),
                30, 0.6, 0.6, 0.6, 0.1);
        // A null player means every nearby client hears the sound, the user included.
        sl.playSound(null, centre, SoundEvents.WEATHER_RAIN_ABOVE, SoundSource.PLAYERS, 1.5f, 1.2f);
        sl.playSound(null, centre, SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS, 0.8f, 0.9f);
        if (porteur instanceof ServerPlayer sp) {
            // The achievement can only go to a server player, so a mob using averse gets the
            // effects without it.
            Succes.declencher(sp, "s13_perle_orage");
        }
        return morts;
    }
}
