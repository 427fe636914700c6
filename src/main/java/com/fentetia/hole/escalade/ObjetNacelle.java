package com.fentetia.hole.escalade;

import com.fentetia.hole.corde.Ancrage;
import com.fentetia.hole.corde.Cordes;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Objet « panier » / « sac de hissage » : clic sur une corde, un ancrage ou
 * une poulie pour y accrocher la nacelle, ou sur le dessus d'un bloc pour la
 * poser. Le sac tenu en main ralentit son porteur.
 */
public class ObjetNacelle extends ObjetEscalade {

    public final boolean sac;

    public ObjetNacelle(Item.Properties props, int rang, boolean sac) {
        super(props, rang);
        this.sac = sac;
    }

    @Override
    public String famille() {
        return sac ? "hole_sac_hissage" : "hole_panier";
    }

    /** Cases du panier / du sac. */
    public int cases() {
        // Sac: 54 slots at rank 0, 72 from rank 1. Panier: 27 at rank 0, 54 from rank 1.
        return sac ? (rang >= 1 ? 72 : 54) : (rang >= 1 ? 54 : 27);
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selectionne) {
        // Sac tenu en main principale ou secondaire : lenteur, rafraîchie tous
        // les dix ticks ou dès que l'effet manque.
        if (!sac || level.isClientSide || !(entity instanceof LivingEntity vivant)) return;
        // The offhand test compares by identity, so it must be this very stack. Slowness lasts 30
        // ticks at amplifier 2 and is renewed every 10, so it never lapses while the sac is held.
        if ((selectionne || vivant.getOffhandItem() == stack)
                && (level.getGameTime() % 10 == 0 || !vivant.hasEffect(MobEffects.MOVEMENT_SLOWDOWN))) {
            vivant.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 2, false, false, true));
        }
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        // The client only reports success; the entity is created and placed on the server.
        if (!(ctx.getLevel() instanceof ServerLevel level)) return InteractionResult.SUCCESS;
        Player player = ctx.getPlayer();
        Nacelle n = poser(level, ctx.getClickedPos(), ctx.getClickedFace(), ctx.getItemInHand());
        if (n == null) {
            if (player != null) player.displayClientMessage(
                    Component.translatable("message.fentetia_hole.nacelle.refuse"), true);
            return InteractionResult.FAIL;
        }
        // Only lien == 1 gives the hooked message; every other value gives the placed message.
        if (player != null) player.displayClientMessage(Component.translatable(
                "message.fentetia_hole" + (n.lien == 1 ? ".nacelle.accrochee" : ".nacelle.posee"),
                ctx.getItemInHand().getHoverName()), true);
        // With no player the item is always used up.
        if (player == null || !player.getAbilities().instabuild) ctx.getItemInHand().shrink(1);
        return InteractionResult.CONSUME;
    }

    /**
     * Pose une nacelle depuis {@code stack} au lieu de {@code pos}.
     * Rend la nacelle posée, {@code null} si le lieu ne tient pas.
     */
    public static Nacelle poser(ServerLevel level, BlockPos pos, Direction face, ItemStack stack) {
        BlockState cible = level.getBlockState(pos);
        // The nacelle is created before the spot is checked; when null is returned it is never
        // added to the world.
        Nacelle n = Nacelle.creer(level, stack);
        if (cible.is(Cordes.CORDE.get())) {
            // On a rope the hook sits at mid-block height; on an anchor or pulley it sits at the
            // block's base height.
            n.accrocherCorde(pos, pos.getY() + 0.5);
        } else if (Ancrage.porte(cible) || cible.getBlock() instanceof BlocPoulie) {
            n.accrocherCorde(pos, pos.getY());
        } else {
            BlockPos voisin = cordeVoisine(level, pos);
            if (voisin != null) {
                n.accrocherCorde(voisin, level.getBlockState(voisin).is(Cordes.CORDE.get())
                        ? voisin.getY() + 0.5 : voisin.getY());
            } else if (face == Direction.UP && Ancrage.libre(level, pos.above())) {
                n.setPos(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5);  // posée sur le bloc cliqué
            } else {
                return null;
            }
        }
        level.addFreshEntity(n);
        level.playSound(null, pos, SoundEvents.ARMOR_EQUIP_LEATHER.value(), SoundSource.PLAYERS, 0.8F, 0.9F);
        return n;
    }

    /** Un ancrage porteur ou une poulie voisine, au même niveau ou un cran plus bas. */
    @Nullable
    static BlockPos cordeVoisine(ServerLevel level, BlockPos pos) {
        // The same level is searched before the level below, and the first match in
        // Direction.Plane.HORIZONTAL order wins.
        for (int dy = 0; dy >= -1; dy--) {
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                BlockPos v = pos.relative(dir).above(dy);
                BlockState s = level.getBlockState(v);
                if (Ancrage.porte(s) || s.getBlock() instanceof BlocPoulie) return v;
            }
        }
        return null;
    }

    /** Accroche une nouvelle nacelle au bout du treuil. */
    public boolean accrocherTreuil(ServerLevel level, BlockPos piton, TreuilBE treuil,
                                   ItemStack stack, Player player) {
        // Always returns true; the nacelle goes on the winch before it is added to the world.
        Nacelle n = Nacelle.creer(level, stack);
        treuil.accrocher(n);
        level.addFreshEntity(n);
        player.displayClientMessage(Component.translatable(
                "message.fentetia_hole.treuil.crochet", stack.getHoverName()), true);
        return true;
    }

    @Override
    protected void plus(ItemStack stack, List<Component> out) {
        ItemContainerContents c = stack.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
        // Counts non-empty slots only, shown against cases().
        long pleins = c.stream().filter(s -> !s.isEmpty()).count();
        out.add(Component.translatable("tooltip.fentetia_hole.nacelle.cases", pleins, cases())
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
