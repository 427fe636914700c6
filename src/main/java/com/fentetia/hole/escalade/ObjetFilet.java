/*
 * Stretches a catch net between two facing walls in two clicks. The first click stores the anchor
 * position and face in the stack's POINT_FILET component. The second click checks the pair with
 * tendre in validation mode and, if accepted, calls tendre again to place the net blocks. The
 * pending anchor lives only on the stack in hand. Clicking the same anchor again clears it.
 */
package com.fentetia.hole.escalade;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;

/** Filet de réception : un premier clic sur une paroi, un second sur la paroi d'en face pour le
 *  tendre. Consommé une fois tendu. */
public class ObjetFilet extends ObjetEscalade {

    public ObjetFilet(Properties props, int rang) { super(props, rang); }

    @Override
    public String famille() { return "hole_filet_reception"; }

    /**
     * Only a ServerPlayer receives the action-bar message. A null or other player gets nothing.
     * The key is prefixed with the net's message namespace.
     */
    static void dire(net.minecraft.world.entity.player.Player j, String cle, Object... a) {
        if (j instanceof net.minecraft.server.level.ServerPlayer sp)
            sp.displayClientMessage(Component.translatable("message.fentetia_hole.filet." + cle, a), true);
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        net.minecraft.world.level.Level n = ctx.getLevel();
        net.minecraft.world.entity.player.Player j = ctx.getPlayer();
        ItemStack s = ctx.getItemInHand();
        Direction f = ctx.getClickedFace();
        BlockPos m = ctx.getClickedPos();
        if (n.isClientSide) return InteractionResult.SUCCESS;
        // Each anchor must be a sturdy horizontal face; top and bottom faces are refused.
        if (f.getAxis().isVertical() || !n.getBlockState(m).isFaceSturdy(n, m, f)) {
            dire(j, "paroi");
            return InteractionResult.FAIL;
        }
        java.util.List<Integer> pt = s.get(Chutes.POINT_FILET.get());
        // A missing value, or one that is not exactly four integers (x, y, z, face index), counts
        // as no anchor and is replaced.
        if (pt == null || pt.size() != 4) {
            s.set(Chutes.POINT_FILET.get(), java.util.List.of(m.getX(), m.getY(), m.getZ(), f.get3DDataValue()));
            dire(j, "premier", Chutes.PORTEE_FILET[rang]);
            n.playSound(null, m, net.minecraft.sounds.SoundEvents.LEASH_KNOT_PLACE,
                    net.minecraft.sounds.SoundSource.PLAYERS, 0.8F, 1.0F);
            return InteractionResult.CONSUME;
        }
        BlockPos a = new BlockPos(pt.get(0), pt.get(1), pt.get(2));
        Direction fa = Direction.from3DDataValue(pt.get(3));
        if (a.equals(m) && fa == f) { // même ancre : on annule
            s.remove(Chutes.POINT_FILET.get());
            dire(j, "annule");
            return InteractionResult.CONSUME;
        }
        // Validating first means a refused pair places no blocks at all.
        String refus = tendre(n, a, fa, m, f, rang, false);
        if (refus != null) {
            // A first anchor broken since is forgotten, so the next click sets a new one.
            if ("paroi".equals(refus)) s.remove(Chutes.POINT_FILET.get());
            dire(j, refus, Chutes.PORTEE_FILET[rang]);
            return InteractionResult.FAIL;
        }
        tendre(n, a, fa, m, f, rang, true);
        s.remove(Chutes.POINT_FILET.get());
        // Creative players keep the item; with no player, the stack still shrinks.
        if (j == null || !j.getAbilities().instabuild) s.shrink(1);
        n.playSound(null, m, net.minecraft.sounds.SoundEvents.WOOL_PLACE, net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 0.8F);
        n.playSound(null, m, net.minecraft.sounds.SoundEvents.LEASH_KNOT_PLACE, net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 0.7F);
        dire(j, "tendu");
        return InteractionResult.CONSUME;
    }

    /**
     * Tend (ou, si {@code poser} est faux, valide seulement) un filet entre deux ancres face à
     * face à la même hauteur : {@code a} sur la face {@code fa}, {@code m} sur la face {@code f}.
     * Renvoie la clé de refus, ou null si valide.
     */
    public static String tendre(net.minecraft.world.level.Level n, BlockPos a, Direction fa, BlockPos m,
                                Direction f, int rang, boolean poser) {
        // The first anchor may have been broken since it was set.
        if (!n.getBlockState(a).isFaceSturdy(n, a, fa)) return "paroi";
        // The second face must be opposite the first, at the same height.
        if (f != fa.getOpposite() || a.getY() != m.getY()) return "en_face";
        int dx = m.getX() - a.getX(), dz = m.getZ() - a.getZ();
        // k is the offset along the first face's axis, and autre is the sideways offset. Example:
        // the first anchor is on an EAST face at x=0 and the second on a WEST face at x=4, same z.
        // Then k=4 and autre=0, and the sign matches EAST's step of +1, so vide=3 cells lie
        // between the walls.
        int k = fa.getAxis() == Direction.Axis.X ? dx : dz;
        int autre = fa.getAxis() == Direction.Axis.X ? dz : dx;
        if (autre != 0 || Integer.signum(k) != (fa.getAxis() == Direction.Axis.X ? fa.getStepX() : fa.getStepZ()))
            return "en_face";
        int vide = Math.abs(k) - 1;
        // Walls one cell apart (k of ±1) leave no gap to fill.
        if (vide < 1) return "trop_pres";
        if (vide > Chutes.PORTEE_FILET[rang]) return "trop_loin";
        if (!libre(n, a, fa, vide, 0)) return "obstacle";
        // perp runs along the wall, across the net's width.
        Direction perp = fa.getAxis() == Direction.Axis.X ? Direction.SOUTH : Direction.EAST;
        java.util.List<Integer> rangs = new java.util.ArrayList<>();
        rangs.add(0);
        // A side row is added only if both of its anchors are sturdy and its gap is free, so the
        // net is one to three rows wide.
        for (int o : new int[]{-1, 1}) { // rangées des bords : ancres voisines + case libre
            BlockPos a2 = a.relative(perp, o), m2 = m.relative(perp, o);
            if (n.getBlockState(a2).isFaceSturdy(n, a2, fa)
                    && n.getBlockState(m2).isFaceSturdy(n, m2, f)
                    && libre(n, a2, fa, vide, 0))
                rangs.add(o);
        }
        if (!poser) return null; // validation seule
        // rangs always holds 0, so min and max always exist.
        int bas = rangs.stream().mapToInt(Integer::intValue).min().getAsInt();
        int haut = rangs.stream().mapToInt(Integer::intValue).max().getAsInt();
        boolean aNeg = fa.getAxis() == Direction.Axis.X ? a.getX() < m.getX() : a.getZ() < m.getZ();
        net.minecraft.world.level.block.state.BlockState b0 = Chutes.FILET_B.get().defaultBlockState()
                .setValue(BlocFilet.AXE, fa.getAxis()).setValue(BlocFilet.RANG, rang);
        for (int o : rangs) {
            // cote marks the edges: 1 on the lowest row, 2 on the highest, and 3 when a single row
            // is both.
            int cote = (o == bas ? 1 : 0) | (o == haut ? 2 : 0);
            for (int i = 1; i <= vide; i++) {
                boolean pA = i == 1, pM = i == vide;
                // bout marks the cells touching the walls: bit 1 at the end with the lower
                // coordinate, bit 2 at the other end. A one-cell gap gets 3.
                int bout = ((aNeg ? pA : pM) ? 1 : 0) | ((aNeg ? pM : pA) ? 2 : 0);
                BlockPos q = a.relative(perp, o).relative(fa, i);
                // Flag 3 updates the neighbours and sends the change to clients.
                n.setBlock(q, b0.setValue(BlocFilet.COTE, cote).setValue(BlocFilet.BOUT, bout), 3);
            }
        }
        return null;
    }

    /**
     * Every cell from one to vide steps out from a along fa must be replaceable.
     */
    static boolean libre(net.minecraft.world.level.Level n, BlockPos a, Direction fa, int vide, int o) {
        for (int i = 1; i <= vide; i++) {
            BlockPos q = a.relative(fa, i);
            if (!n.getBlockState(q).canBeReplaced()) return false;
        }
        return true;
    }

    @Override
    protected void plus(ItemStack s, java.util.List<Component> t) {
        t.add(Component.translatable("tooltip.fentetia_hole.portee", Chutes.PORTEE_FILET[rang])
                .withStyle(ChatFormatting.BLUE));
        int r = Chutes.RECEPTIONS[rang];
        // A positive reception count is shown as a number; otherwise the tooltip says the net
        // cannot tear.
        t.add((r > 0 ? Component.translatable("tooltip.fentetia_hole.receptions", r)
                : Component.translatable("tooltip.fentetia_hole.indechirable")).withStyle(ChatFormatting.BLUE));
        // A pending first anchor on the stack is flagged in gold.
        if (s.has(Chutes.POINT_FILET.get()))
            t.add(Component.translatable("tooltip.fentetia_hole.filet_premier").withStyle(ChatFormatting.GOLD));
    }
}
