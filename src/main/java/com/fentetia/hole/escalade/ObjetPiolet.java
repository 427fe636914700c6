package com.fentetia.hole.escalade;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Piolet simple : mord dans les sols meubles, la glace et la neige ; chaque rang
 * ajoute des blocs mordables. S'utilise en maintenant le clic droit.
 */
public class ObjetPiolet extends ObjetEscalade {

    public ObjetPiolet(Properties props, int rang) {
        super(props, rang);
    }

    @Override
    public String famille() {
        return "piolet";
    }

    /** Blocs dans lesquels le piolet mord : sols meubles, glace, neige et champignons
     *  pour tous ; toiles et chapeaux au rang 1, toute glace au rang 2, os au rang 3. */
    public boolean mord(BlockState b) {
        // Matching on sound type also catches blocks that carry none of the tags.
        SoundType s = b.getSoundType();
        boolean base = Grimpe.glaceVanilla(b) || Grimpe.neige(b)
                || b.is(BlockTags.DIRT) || b.is(BlockTags.SAND)
                || b.is(Blocks.GRAVEL) || b.is(Blocks.CLAY) || b.is(Blocks.MUD)
                || s == SoundType.MOSS || s == SoundType.GRASS
                || s == SoundType.ROOTED_DIRT || s == SoundType.MUD
                || s == SoundType.GRAVEL || s == SoundType.SAND;
        if (base) return true;
        // Beyond this point the checks are substring matches on the id from Grimpe.id.
        String id = Grimpe.id(b);
        // champignons géants et blocs nommés mousse/terre
        if (b.is(Blocks.BROWN_MUSHROOM_BLOCK) || b.is(Blocks.RED_MUSHROOM_BLOCK)
                || b.is(Blocks.MUSHROOM_STEM) || id.contains("champignon")
                || id.contains("mousse") || id.contains("terre")) return true;
        // Each extra set uses a minimum rang test, so higher rangs keep the lower rang blocks.
        if (rang >= 1 && (b.is(Blocks.COBWEB) || id.contains("toile")
                || id.contains("chapeau") || id.contains("lamelle"))) return true;
        if (rang >= 2 && Grimpe.glace(b)) return true;
        return rang >= 3 && Grimpe.os(b);
    }

    /** Réserve de tics d'accroche ; doublée sur la glace au rang 2. */
    public int reserve(BlockState b) {
        int r = Grimpe.PIOLET_RESERVE[rang];
        // Only rang 2 doubles the reserve, and only on blocks where Grimpe.glace holds.
        return rang == 2 && Grimpe.glace(b) ? r * 2 : r;
    }

    // le piolet reste en usage tant que le clic droit est maintenu
    @Override
    public InteractionResultHolder<ItemStack> use(Level n, Player j, InteractionHand m) {
        j.startUsingItem(m);
        return InteractionResultHolder.consume(j.getItemInHand(m));
    }

    @Override
    public int getUseDuration(ItemStack s, LivingEntity e) {
        // 72000 ticks is one hour, so the use lasts as long as the button is held.
        return 72000;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack s) {
        return UseAnim.SPEAR; // la pose du piolet
    }

    // casse la glace et la neige plus vite
    @Override
    public float getDestroySpeed(ItemStack s, BlockState b) {
        // Ice and snow break at three times the normal speed; every other block breaks at normal
        // speed.
        return Grimpe.glace(b) || Grimpe.neige(b) ? 3f : 1f;
    }

    /** Usure d'un point par bloc cassé, sauf les blocs instantanés. */
    @Override
    public boolean mineBlock(ItemStack s, Level n, BlockState b, BlockPos p, LivingEntity e) {
        // Blocks with a destroy speed of 0 break instantly and cost no durability. Wear is applied
        // on the server only.
        if (!n.isClientSide && b.getDestroySpeed(n, p) != 0f) {
            s.hurtAndBreak(1, e, EquipmentSlot.MAINHAND);
        }
        return true;
    }

    @Override
    public boolean hurtEnemy(ItemStack s, LivingEntity cible, LivingEntity e) {
        return true;
    }

    /** Usure d'un point par coup porté. */
    @Override
    public void postHurtEnemy(ItemStack s, LivingEntity cible, LivingEntity e) {
        // Wear is always charged to the main hand.
        s.hurtAndBreak(1, e, EquipmentSlot.MAINHAND);
    }

    @Override
    protected void plus(ItemStack s, List<Component> t) {
        t.add(Component.translatable("tooltip.fentetia_hole.reserve_tics",
                Grimpe.PIOLET_RESERVE[rang]).withStyle(ChatFormatting.DARK_GRAY));
    }
}
