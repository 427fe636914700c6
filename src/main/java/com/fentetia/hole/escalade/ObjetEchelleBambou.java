package com.fentetia.hole.escalade;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Échelle de bambou : dressée au sol, collée à un muret, tendue en pont ou en rampe. Consommée. */
public class ObjetEchelleBambou extends ObjetEscalade {

    public ObjetEchelleBambou(Properties props, int rang) { super(props, rang); }

    @Override
    public String famille() { return "echelle_bambou"; }

    /** Raison du dernier refus (clé de traduction + détail), vide si aucun. */
    public static String refus = "";
    /**
     * Number shown with the refusal message, for example the length L for a bridge that is too
     * long.
     */
    public static int refusN;

    /** Une case servable au bambou (libre, sans fluide, dans le monde). */
    static boolean libre(Level n, BlockPos p) {
        return n.isInWorldBounds(p) && n.getBlockState(p).canBeReplaced() && n.getFluidState(p).isEmpty();
    }

    /** Le bambou y prend son appui (plein, solide, autre que bambou/échelle-corde). */
    static boolean appui(Level n, BlockPos p) {
        BlockState b = n.getBlockState(p);
        return !b.canBeReplaced() && !(b.getBlock() instanceof BlocEchelleBambou)
                && !(b.getBlock() instanceof BlocEchelleCorde) && !b.getCollisionShape(n, p).isEmpty();
    }

    /** Échec : mémorise la raison pour le message du joueur. */
    static java.util.List<BlockPos> non(String cle, int v) { refus = cle; refusN = v; return null; }

    /**
     * Les cases à remplir, ou null si la position est refusée (raison dans refus/refusN).
     */
    public static java.util.List<BlockPos> plan(Level n, BlockPos clic, Direction d,
                                                BlocEchelleBambou.Forme f, int L) {
        // Cleared on every call so a success never leaves an earlier refusal behind.
        refus = ""; refusN = 0;
        // The clicked block itself must be the support; another ladder gets its own message.
        if (!appui(n, clic)) {
            // Une autre échelle ne sert pas d'appui.
            return non(n.getBlockState(clic).getBlock() instanceof BlocEchelleBambou
                    || n.getBlockState(clic).getBlock() instanceof BlocEchelleCorde
                    ? "echelle.sur_echelle" : "echelle.pas_d_appui", 0);
        }
        java.util.List<BlockPos> r = new java.util.ArrayList<>();
        switch (f) {
            case BIAIS -> {
                // Rampe en biais : une case plus haut et plus loin à chaque pas, jusqu'à un appui
                // devant ou au-dessus.
                for (int i = 1; i <= L; i++) {
                    // Step i is i cells up and i cells ahead; i = 2 gives two above and two in
                    // front.
                    BlockPos p = clic.above(i).relative(d, i);
                    if (!libre(n, p))
                        return non(n.getFluidState(p).isEmpty() ? "echelle.obstacle" : "echelle.eau", 0);
                    r.add(p);
                    // Stops at the first cell with a support in front of it or above it; that cell
                    // is included.
                    if (appui(n, p.relative(d)) || appui(n, p.above())) return r;
                }
                // All L cells placed without meeting a support.
                return non("echelle.rampe_sans_appui", L);
            }
            case PLAT -> {
                // Pont horizontal : jusqu'à l'appui sur l'autre bord.
                for (int i = 1; i <= L + 1; i++) {
                    BlockPos p = clic.relative(d, i);
                    // A support right next to the click leaves no gap to bridge.
                    if (appui(n, p)) return r.isEmpty() ? non("echelle.pas_de_place", 0) : r;
                    if (!libre(n, p))
                        return non(n.getFluidState(p).isEmpty() ? "echelle.obstacle" : "echelle.eau", 0);
                    if (i == L + 1) return non("echelle.pont_trop_long", L);
                    r.add(p);
                }
            }
            default -> {
                // Debout ; contre une paroi devant, elle s'arrête au sommet de celle-ci.
                boolean paroi = appui(n, clic.above().relative(d));
                for (int i = 1; i <= L + 1; i++) {
                    BlockPos p = clic.above(i);
                    if (!libre(n, p)) {
                        // Plafond atteint : l'échelle s'arrête dessous.
                        if (appui(n, p) && !r.isEmpty()) return r;
                        return non(n.getFluidState(p).isEmpty() ? "echelle.obstacle" : "echelle.eau", 0);
                    }
                    // The first cell with no support in front is one above the wall; a wall 3 high
                    // gives 3 cells.
                    if (paroi && !appui(n, p.relative(d)) && !r.isEmpty()) return r; // arrivé au sommet du muret
                    // Without a wall, the ladder must meet a ceiling within L cells.
                    if (i == L + 1) return non(paroi ? "echelle.paroi_trop_haute" : "echelle.debout_sans_appui", L);
                    r.add(p);
                }
            }
        }
        return non("echelle.pas_de_place", 0);
    }

    /** Forme choisie à la pose : en biais accroupi au rang 2, à plat si la case devant et celle
     *  en dessous sont libres, sinon debout. */
    public static BlocEchelleBambou.Forme forme(Level n, BlockPos clic, Direction d,
                                                boolean accroupi, int rang) {
        // Sneaking gives a slanted ramp only at rank 2; other ranks ignore sneaking.
        if (accroupi && rang == 2) return BlocEchelleBambou.Forme.BIAIS;
        BlockPos a = clic.relative(d);
        // Flat when the cell in front and the one below it are replaceable, a gap to bridge.
        return n.getBlockState(a).canBeReplaced() && n.getBlockState(a.below()).canBeReplaced()
                ? BlocEchelleBambou.Forme.PLAT : BlocEchelleBambou.Forme.DEBOUT;
    }

    /** Déploie l'échelle ; renvoie le nombre de tiges posées (0 = refus). */
    public static int deplier(Level n, BlockPos clic, Direction d, BlocEchelleBambou.Forme f, int rang) {
        // Length comes from BAMBOU_L for this rank.
        java.util.List<BlockPos> l = plan(n, clic, d, f, Grimpe.BAMBOU_L[rang]);
        if (l == null) return 0;
        // A standing ladder faces back along d; flat and slanted ones face along d.
        Direction face = f == BlocEchelleBambou.Forme.DEBOUT ? d.getOpposite() : d;
        BlockState s = Grimpe.BAMBOU_B.get().defaultBlockState()
                .setValue(BlocEchelleBambou.FACING, face)
                .setValue(BlocEchelleBambou.RANG, rang)
                .setValue(BlocEchelleBambou.FORME, f);
        // UPDATE_CLIENTS sends the change to clients without neighbour updates.
        for (BlockPos p : l) n.setBlock(p, s, Block.UPDATE_CLIENTS);
        n.playSound(null, clic, net.minecraft.sounds.SoundEvents.BAMBOO_WOOD_PLACE,
                net.minecraft.sounds.SoundSource.BLOCKS, 1.0F, 0.9F);
        return l.size();
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        // Only a click on the top face deploys; other faces pass.
        if (ctx.getClickedFace() != Direction.UP) return InteractionResult.PASS;
        if (ctx.getLevel().isClientSide) return InteractionResult.SUCCESS;
        Direction d = ctx.getHorizontalDirection();
        // Without a player, the placement counts as not sneaking.
        boolean accroupi = ctx.getPlayer() != null && ctx.getPlayer().isShiftKeyDown();
        int posees = deplier(ctx.getLevel(), ctx.getClickedPos(), d, forme(ctx.getLevel(), ctx.getClickedPos(), d, accroupi, rang), rang);
        if (ctx.getPlayer() != null)
            ctx.getPlayer().displayClientMessage(posees == 0
                    ? net.minecraft.network.chat.Component.translatable("message.fentetia_hole." + refus, refusN)
                    : net.minecraft.network.chat.Component.translatable("message.fentetia_hole.echelle.depliee", posees), true);
        if (posees == 0) return InteractionResult.FAIL;
        ctx.getItemInHand().consume(1, ctx.getPlayer());
        return InteractionResult.CONSUME;
    }

    @Override
    protected void plus(ItemStack s, java.util.List<Component> t) {
        t.add(Component.translatable("tooltip.fentetia_hole.segments", Grimpe.BAMBOU_L[rang])
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
