package com.fentetia.hole.escalade;

import com.fentetia.hole.corde.BlocPiton;
import com.fentetia.hole.succes.Succes;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/** Objet d'ancrage posé sur une paroi ; son rang et son type sont fixés à la construction. */
public class ObjetAncrageB extends ObjetEscalade {

    /** Indice dans {@link Ancrages#FAMILLES} ; 0 = sangle, 2 = spit posé en maintenant l'usage. */
    public final int type;

    public ObjetAncrageB(Item.Properties props, int rang, int type) {
        super(props, rang);
        this.type = type;
    }

    @Override
    public String famille() {
        // type must be a valid index into Ancrages.FAMILLES.
        return Ancrages.FAMILLES[type];
    }

    /** Spit en cours de pose : bloc et face visés, par joueur (serveur). */
    static final Map<UUID, Object[]> CIBLES = new HashMap<>();

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Player j = ctx.getPlayer();
        Level n = ctx.getLevel();
        // Pas de pose sur un ancrage ou un piton existant.
        if (n.getBlockState(ctx.getClickedPos()).getBlock() instanceof BlocAncrageB
                || n.getBlockState(ctx.getClickedPos()).getBlock() instanceof BlocPiton)
            return InteractionResult.PASS;
        // Without a player, a spit is placed instantly like the other types.
        if (type == 2 && j != null) {
            // Le spit se pose sur une face horizontale en maintenant l'usage ; la pose se fait
            // à la fin du geste (finishUsingItem).
            if (!ctx.getClickedFace().getAxis().isHorizontal()) return InteractionResult.PASS;
            // immutable() pins the position, since the clicked position may be a mutable instance.
            if (!n.isClientSide) CIBLES.put(j.getUUID(), new Object[]{ctx.getClickedPos().immutable(), ctx.getClickedFace()});
            j.startUsingItem(ctx.getHand());
            return InteractionResult.CONSUME;
        }
        if (n instanceof ServerLevel sn) {
            int r = Ancrages.poser(sn, type, rang, ctx.getClickedPos(), ctx.getClickedFace(), Ancrages.marteau(j));
            // Result 2 means refused and 3 means a crumbly placement. Any other value is a plain
            // success.
            if (r == 2) {
                // Pose refusée.
                if (j != null) j.displayClientMessage(
                        Component.translatable("message.fentetia_hole.ancrage.refuse." + famille()), true);
                return InteractionResult.FAIL;
            }
            if (j instanceof ServerPlayer sp)
                Succes.declencher(sp,
                        type == 0 ? "sangle_posee" : "ancrage_pose");
            if (r == 3 && j != null)
                j.displayClientMessage(Component.translatable("message.fentetia_hole.ancrage.friable")
                        .withStyle(ChatFormatting.GOLD), true);
            // The item is used up unless the player is creative. With no player it is always used
            // up.
            if (j == null || !j.getAbilities().instabuild) ctx.getItemInHand().shrink(1);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.SUCCESS;   // côté client
    }

    /** Durée du geste de pose du spit, selon le rang et le marteau tenu. */
    @Override
    public int getUseDuration(ItemStack stack, LivingEntity e) {
        // Other types have no hold gesture.
        return type == 2 ? Ancrages.dureeSpit(rang, Ancrages.marteau(e)) : 0;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return type == 2 ? UseAnim.BRUSH : UseAnim.NONE;
    }

    @Override
    public void onUseTick(Level n, LivingEntity e, ItemStack stack, int left) {
        // Coups de marteau tous les 5 ticks pendant le geste.
        if (!n.isClientSide && left % 5 == 0)
            n.playSound(null, e.getX(), e.getY(), e.getZ(), SoundEvents.ANVIL_PLACE, SoundSource.PLAYERS, 0.15f, 1.8f);
    }

    /** Fin du geste : pose du spit sur la cible retenue, usure du marteau tenu (serveur). */
    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level n, LivingEntity e) {
        if (type != 2 || !(n instanceof ServerLevel sn)) return stack;
        Object[] c = CIBLES.remove(e.getUUID());
        if (c == null) return stack;
        BlockPos mur = (BlockPos) c[0];
        Direction face = (Direction) c[1];
        // Trop loin de la paroi visée (plus de 6 blocs) : pas de pose.
        if (e.distanceToSqr(mur.getX() + .5, mur.getY() + .5, mur.getZ() + .5) > 36) return stack;
        int r = Ancrages.poser(sn, type, rang, mur, face, Ancrages.marteau(e));
        if (e instanceof Player j) {
            // When refused, the spit is kept and the hammer takes no wear.
            if (r == 2) {
                j.displayClientMessage(
                        Component.translatable("message.fentetia_hole.ancrage.refuse." + famille()), true);
                return stack;
            }
            if (j instanceof ServerPlayer sp)
                Succes.declencher(sp, "ancrage_pose");
            if (!j.getAbilities().instabuild) stack.shrink(1);
            ItemStack m = SurCorde.tenu(j, Marteau.class);
            // The hammer takes 1 wear per spit, but only if one is held. A non-player user places
            // a spit without using one up.
            if (!m.isEmpty()) m.hurtAndBreak(1, j, LivingEntity.getSlotForHand(SurCorde.main(j, m)));
        }
        return stack;
    }

    /** Geste interrompu : la cible est oubliée. */
    @Override
    public void releaseUsing(ItemStack stack, Level n, LivingEntity e, int left) {
        if (!n.isClientSide) CIBLES.remove(e.getUUID());
    }

    @Override
    protected void plus(ItemStack stack, List<Component> t) {
        // Ticks divided by 20 gives seconds. Example: 50 ticks shows as "2.5", with Locale.ROOT
        // keeping the dot.
        if (type == 2)
            t.add(Component.translatable("tooltip.fentetia_hole.spit.pose",
                    String.format(Locale.ROOT, "%.1f", Ancrages.dureeSpit(rang, -1) / 20f))
                    .withStyle(ChatFormatting.DARK_GRAY));
    }
}
