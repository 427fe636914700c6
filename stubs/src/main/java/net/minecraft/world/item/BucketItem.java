// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/** A bucket, empty or holding a fluid. */
public class BucketItem extends Item {
    public final Fluid content;

    public BucketItem(Fluid content, Item.Properties properties) {
        super(properties);
        this.content = content;
    }

    /**
     * A full bucket pours its fluid's source into the block the player looks at if it gives way, else against
     * the face looked at, and becomes an empty bucket (kept full with infinite materials).
     */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        BlockHitResult hit = getPlayerPOVHitResult(level, player, ClipContext.Fluid.NONE);
        if (content == Fluids.EMPTY || hit.getType() != HitResult.Type.BLOCK) return InteractionResultHolder.pass(stack);
        BlockPos pos = hit.getBlockPos();
        if (!level.getBlockState(pos).canBeReplaced()) pos = pos.relative(hit.getDirection());
        if (!level.getBlockState(pos).canBeReplaced()) return InteractionResultHolder.fail(stack);
        level.setBlock(pos, content.defaultFluidState().createLegacyBlock(), 11);
        checkExtraContent(player, level, stack, pos);
        return InteractionResultHolder.sidedSuccess(player.hasInfiniteMaterials() ? stack : new ItemStack(Items.BUCKET),
                level.isClientSide());
    }

    /** What else the bucket lets out where its fluid went (nothing for a plain bucket). */
    public void checkExtraContent(Player player, Level level, ItemStack stack, BlockPos pos) {
    }
}
