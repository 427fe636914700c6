/*
 * Drinkable flask item: using it starts a drink animation lasting BOIRE ticks, and when the drink
 * finishes, the server side applies invisibility and slow falling, plays a sound, sprays cloud
 * particles and triggers Succes for a server player. On both sides, a non-creative player then
 * loses one flask and receives a glass bottle.
 */
package com.fentetia.hole.faune.s13;

import com.fentetia.hole.succes.Succes;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * Fiole de brume : se boit et rend une fiole vide. Effet : invisibilité et
 * chute lente pendant {@link #DUREE} ticks.
 */
public class FioleBrume extends Item {

    /**
     * Length in ticks of both effects given by boire; 600 ticks is about 30 s at 20 tps.
     */
    public static final int DUREE = 600;
    /**
     * Drinking time in ticks, returned by getUseDuration.
     */
    public static final int BOIRE = 32;

    public FioleBrume(Properties props) {
        // Caps the stack at 16, overriding any stack size set in the properties passed in.
        super(props.stacksTo(16));
    }

    @Override
    public void appendHoverText(ItemStack pStack, TooltipContext pContext, List<Component> pTooltip, TooltipFlag pFlag) {
        pTooltip.add(Component.translatable("tooltip.fentetia_hole.fiole_brume").withStyle(ChatFormatting.GRAY));
    }

    @Override
    public UseAnim getUseAnimation(ItemStack pStack) {
        return UseAnim.DRINK;
    }

    @Override
    public int getUseDuration(ItemStack pStack, LivingEntity pEntity) {
        return BOIRE;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level pLevel, Player pPlayer, InteractionHand pHand) {
        // Starts holding the use; the game calls finishUsingItem once BOIRE ticks have passed.
        return ItemUtils.startUsingInstantly(pLevel, pPlayer, pHand);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack pStack, Level pLevel, LivingEntity pEntity) {
        // Effects are applied only on the server, but the stack change below runs on both sides.
        if (!pLevel.isClientSide) {
            boire(pEntity);
        }
        ItemStack reste = pStack;
        // Creative players keep the flask and get no bottle.
        if (pEntity instanceof Player p && !p.getAbilities().instabuild) {
            pStack.shrink(1);
            ItemStack vase = new ItemStack(Items.GLASS_BOTTLE);
            // The bottle replaces the emptied hand stack; otherwise it goes to the inventory, or
            // is dropped if that is full.
            if (pStack.isEmpty()) {
                reste = vase;
            } else if (!p.getInventory().add(vase)) {
                p.drop(vase, false);
            }
        }
        return reste;
    }

    public static void boire(LivingEntity pEntity) {
        pEntity.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, DUREE, 0));
        pEntity.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, DUREE, 0));
        pEntity.playSound(SoundEvents.GENERIC_DRINK, 0.8F, 1.3F);
        if (pEntity.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.CLOUD,
                    pEntity.getX(), pEntity.getY() + 1.0, pEntity.getZ(),
                    24, 0.4, 0.6, 0.4, 0.01);
        }
        if (pEntity instanceof ServerPlayer sp) {
            Succes.declencher(sp, "s13_fiole_brume");
        }
    }
}
