/*
 * A one-stack item holding between 0 and MAX sips, stored as the "gorgees" integer in the stack's
 * custom data and read and written only through the two clamping gorgees accessors. Holding use
 * for BOIRE ticks ends in finishUsingItem, which on the server calls boire to spend a sip, put out
 * the holder, grant fire resistance and heal. Using it on a block instead spends a sip to remove
 * fire or age a thistle, checking the clicked block and then its neighbour. The durability bar and
 * tooltip both show the remaining sips.
 */
package com.fentetia.hole.faune.s13;

import com.fentetia.hole.strate13.ChardonOrage;
import com.fentetia.hole.strate13.Strate13;
import com.fentetia.hole.succes.Succes;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * GOURDE DE PLUIE — contient jusqu'à MAX gorgées.
 * Une gorgée éteint, donne la résistance au feu et soigne un peu (+1 cœur).
 * Utilisée sur un bloc, elle éteint le feu ou fait pousser un chardon.
 */
public class GourdePluie extends Item {
    public static final int MAX = 8;
    /**
     * In ticks: 15 * 20 = 300 ticks, fifteen seconds at 20 ticks per second.
     */
    public static final int RESISTE = 15 * 20;
    public static final int BOIRE = 24;
    /**
     * Health points, so 2.0 is one heart.
     */
    public static final float SOIN = 2.0f;

    public GourdePluie(Properties props) {
        // Forced to 1 because the sip count lives in per-stack data, and stacked flasks would
        // share a single count.
        super(props.stacksTo(1));
    }

    // état = nombre de gorgées, stocké dans les données personnalisées de l'objet

    public static int gorgees(ItemStack arme) {
        CustomData data = arme.get(DataComponents.CUSTOM_DATA);
        // A missing component or key reads as 0, and the clamp means a stored 20 reads as 8 and a
        // stored -3 reads as 0.
        return data == null ? 0 : Math.max(0, Math.min(MAX, data.copyTag().getInt("gorgees")));
    }

    public static void gorgees(ItemStack arme, int n) {
        // Starts from a copy of the existing tag so other keys survive, then stores a new
        // CustomData.
        CompoundTag tag = arme.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // Because of the clamp, subtracting from 0 leaves 0 instead of going negative.
        tag.putInt("gorgees", Math.max(0, Math.min(MAX, n)));
        arme.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    // --- l'eau qui reste s'étale sur la ligne de durabilité ---

    @Override public boolean isBarVisible(ItemStack arme) { return true; }

    @Override public int getBarWidth(ItemStack arme) {
        // The bar is 13 pixels wide; with 3 sips, 13 * 3 / 8 = 4.875 rounds to 5.
        return Math.round(13f * gorgees(arme) / MAX);
    }

    @Override public int getBarColor(ItemStack arme) { return 0x7A8CFF; }

    @Override
    public void appendHoverText(ItemStack arme, TooltipContext ctx, List<Component> lignes, TooltipFlag flag) {
        lignes.add(Component.translatable("tooltip.fentetia_hole.gourde_pluie", gorgees(arme), MAX)
                .withStyle(ChatFormatting.GRAY));
    }

    // --- la boire : tenir, on boit ---

    @Override public UseAnim getUseAnimation(ItemStack arme) { return UseAnim.DRINK; }

    @Override public int getUseDuration(ItemStack arme, LivingEntity user) { return BOIRE; }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand main) {
        ItemStack arme = player.getItemInHand(main);
        // An empty flask fails here, so the drinking animation never starts.
        if (gorgees(arme) <= 0) return InteractionResultHolder.fail(arme);
        player.startUsingItem(main);
        return InteractionResultHolder.consume(arme);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack arme, Level level, LivingEntity user) {
        // Only the server changes the count and applies effects; the client returns the stack
        // untouched.
        if (!level.isClientSide && gorgees(arme) > 0) boire(user, arme);
        return arme;
    }

    /** Une gorgée : éteint, protège du feu un moment, soigne un peu. */
    public static void boire(LivingEntity user, ItemStack arme) {
        // boire does not check the count itself; both callers here ensure at least one sip first.
        gorgees(arme, gorgees(arme) - 1);
        user.clearFire();
        user.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, RESISTE, 0));
        user.heal(SOIN);
        user.playSound(SoundEvents.GENERIC_DRINK, 0.8f, 1.1f);
    }

    // --- arroser le feu ou faire pousser un chardon ---
    // (bloc visé ou bloc juste devant, une gorgée par arrosage)

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        ItemStack arme = ctx.getItemInHand();
        if (gorgees(arme) <= 0) return InteractionResult.PASS;

        Level level = ctx.getLevel();
        BlockPos frappe = ctx.getClickedPos();
        // The clicked block comes first, then the block on the clicked face, so clicking the
        // ground under a fire still reaches the fire; only the first matching target is handled
        // because the loop returns.
        for (BlockPos cible : new BlockPos[]{ frappe, frappe.relative(ctx.getClickedFace()) }) {
            BlockState etat = level.getBlockState(cible);
            boolean feu = etat.getBlock() instanceof BaseFireBlock;
            // A thistle at AGE 3 is skipped, so watering never pushes AGE past 3.
            boolean chardon = etat.is(Strate13.CHARDON.get())
                    && etat.getValue(ChardonOrage.AGE) < 3;
            if (!feu && !chardon) continue;

            // The client returns success without touching the world or the count, and the server
            // does the real work.
            if (!level.isClientSide) {
                if (feu) {
                    level.removeBlock(cible, false);
                    level.playSound(null, cible, SoundEvents.FIRE_EXTINGUISH,
                            SoundSource.BLOCKS, 0.8f, 1.2f);
                } else {
                    // Flag 2 sends the new state to clients without neighbour block updates.
                    level.setBlock(cible, etat.setValue(ChardonOrage.AGE,
                            etat.getValue(ChardonOrage.AGE) + 1), 2);
                    level.playSound(null, cible, SoundEvents.BONE_MEAL_USE,
                            SoundSource.BLOCKS, 0.8f, 1.2f);
                }
                // Exactly one sip per watering, whether it hit fire or a thistle.
                gorgees(arme, gorgees(arme) - 1);
                if (level instanceof ServerLevel serveur) {
                    serveur.sendParticles(ParticleTypes.SPLASH,
                            cible.getX() + 0.5, cible.getY() + 0.5, cible.getZ() + 0.5,
                            16, 0.3, 0.2, 0.3, 0.0);
                }
                // The achievement needs both a server player and a fire target; growing a thistle
                // never triggers it.
                if (ctx.getPlayer() instanceof ServerPlayer serveur && feu) {
                    Succes.declencher(serveur, "s13_gouttelin_pompier");
                }
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // Neither block matched, so no sip is spent and the click falls through.
        return InteractionResult.PASS;
    }
}
