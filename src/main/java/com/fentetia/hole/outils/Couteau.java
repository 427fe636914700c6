package com.fentetia.hole.outils;

import com.fentetia.hole.corde.Cordes;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.WebBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Couteau de l'Abîme — objet vivant. Il tranche vite les toiles d'araignée (qui rendent leur fil)
 *  et coupe les cordes posées. */
public class Couteau extends ObjetAide {

    /** Vitesse de coupe sur une toile. */
    public static final float VITESSE = 15f;

    public Couteau(Item.Properties p) {
        super(p);
    }

    @Override
    public float getDestroySpeed(ItemStack stack, BlockState bloc) {
        // Any block other than a web is mined at bare-hand speed, 1.
        return bloc.getBlock() instanceof WebBlock ? VITESSE : 1f;
    }

    @Override
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState bloc) {
        // Only webs count as the right tool. Other blocks drop what bare hands would get.
        return bloc.getBlock() instanceof WebBlock; // la toile rend son fil à la main
    }

    @Override
    public boolean mineBlock(ItemStack stack, Level level, BlockState bloc, BlockPos pos, LivingEntity entite) {
        if (!level.isClientSide && bloc.getBlock() instanceof WebBlock) {
            // One string is popped on top of whatever the web's own drops give.
            Block.popResource(level, pos, new ItemStack(Items.STRING));
            stack.hurtAndBreak(1, entite, EquipmentSlot.MAINHAND);
        } else if (!level.isClientSide && bloc.getDestroySpeed(level, pos) != 0f) {
            stack.hurtAndBreak(2, entite, EquipmentSlot.MAINHAND); // un autre bloc : la lame s'en use
        }
        return true;
    }

    /** Coupe la corde à {@code position}, sans butin ; renvoie {@code false} s'il n'y a pas de corde. */
    public static boolean couper(ServerLevel level, BlockPos position) {
        if (!level.getBlockState(position).is(Cordes.CORDE.get())) return false;
        // false: the rope is removed without dropping an item.
        level.destroyBlock(position, false);
        // A null player sends the sound to everyone nearby, the cutter included.
        level.playSound(null, position, SoundEvents.SHEEP_SHEAR, SoundSource.PLAYERS, 1f, 1.2f);
        return true;
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        // Checked on both sides so client and server agree to pass on anything that isn't rope.
        if (!ctx.getLevel().getBlockState(ctx.getClickedPos()).is(Cordes.CORDE.get())) return InteractionResult.PASS;
        if (ctx.getLevel() instanceof ServerLevel serveur) {
            couper(serveur, ctx.getClickedPos());
            Player joueur = ctx.getPlayer();
            // Durability is only charged when a player did the cutting.
            if (joueur != null) ctx.getItemInHand().hurtAndBreak(1, joueur, LivingEntity.getSlotForHand(ctx.getHand()));
        }
        return InteractionResult.sidedSuccess(ctx.getLevel().isClientSide);
    }
}
