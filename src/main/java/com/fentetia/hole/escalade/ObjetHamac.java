package com.fentetia.hole.escalade;

import com.fentetia.hole.corde.BlocPiton;
import com.fentetia.hole.succes.Succes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Objet « hamac » : se tend entre deux pitons au même niveau, par deux clics
 * successifs. Le rang fixe la portée maximale ({@link Bivouac#PORTEE_HAMAC}).
 * <p>
 * Si les deux pitons ont chacun un support solide devant leur face et que la
 * ligne entre ces supports est libre, la toile est posée entre les supports ;
 * sinon elle est posée directement entre les deux pitons.
 */
public class ObjetHamac extends BlockItem implements Famille {

    /**
     * Index into Bivouac.PORTEE_HAMAC and Bivouac.HAMACS, so it must be a valid rank for both
     * tables.
     */
    public final int rang;

    public ObjetHamac(BlocHamac bloc, Item.Properties props, int rang) {
        super(bloc, props);
        this.rang = rang;
    }

    @Override
    public String famille() {
        return "hole_hamac";
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        BlockPos pos = ctx.getClickedPos();
        // A click on anything but a piton fails on both sides, but the message is sent only from
        // the server so the player sees it once.
        if (!(level.getBlockState(pos).getBlock() instanceof BlocPiton)) {
            if (ctx.getPlayer() != null && !level.isClientSide) {
                ctx.getPlayer().displayClientMessage(
                        Component.translatable("message.fentetia_hole.hamac.piton"), true);
            }
            return InteractionResult.FAIL;
        }
        // The client stops here, so the pending first point in HAMAC_POINT is only ever read or
        // written on the server.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        secondClic(ctx, pos);
        return InteractionResult.CONSUME;
    }

    /** Premier clic : retient le piton ; même piton : annule ; autre piton : tend le hamac. */
    private void secondClic(UseOnContext ctx, BlockPos pos) {
        Player player = ctx.getPlayer();
        if (player == null) return;
        // The pending point is keyed by player, not by item, so the rank of the item used for the
        // second click decides the reach.
        BlockPos premier = Bivouac.HAMAC_POINT.get(player.getUUID());
        if (premier == null) {
            Bivouac.HAMAC_POINT.put(player.getUUID(), pos.immutable());
            player.displayClientMessage(Component.translatable("message.fentetia_hole.hamac.point"), true);
            return;
        }
        if (premier.equals(pos)) {
            Bivouac.HAMAC_POINT.remove(player.getUUID());
            player.displayClientMessage(Component.translatable("message.fentetia_hole.hamac.annule"), true);
            return;
        }
        String err = tendre(ctx.getLevel(), premier, pos, rang, true);
        // The point is cleared whether or not the hammock was strung, so a failed attempt needs
        // two fresh clicks.
        Bivouac.HAMAC_POINT.remove(player.getUUID());
        if (err != null) {
            player.displayClientMessage(Component.translatable("message.fentetia_hole." + err), true);
            return;
        }
        if (player instanceof ServerPlayer sp) {
            Succes.declencher(sp, "hamac");
            // The item is used up only on success, only for a ServerPlayer, and never in creative
            // mode.
            if (!sp.getAbilities().instabuild) ctx.getItemInHand().shrink(1);
        }
    }

    /**
     * Tend le hamac de piton à piton. {@code null} : réussi ; sinon une clé de
     * message. <b>Avec {@code poser=false}</b>, ne place rien et dit seulement
     * si le hamac pourrait être tendu.
     */
    public static String tendre(Level level, BlockPos p1, BlockPos p2, int rang, boolean poser) {
        if (!(level.getBlockState(p1).getBlock() instanceof BlocPiton)
                || !(level.getBlockState(p2).getBlock() instanceof BlocPiton)) {
            return "hamac.piton";
        }
        if (p1.getY() != p2.getY()) return "hamac.loin";
        int dx = p2.getX() - p1.getX(), dz = p2.getZ() - p1.getZ();
        if (dx != 0 && dz != 0) return "hamac.loin";          // pitons alignés sur un axe
        int d = Math.abs(dx) + Math.abs(dz);
        // d < 2 rejects adjacent pitons, which have no cell between them. With pitons at x=0 and
        // x=3, d=3 and the cloth fills x=1 and x=2.
        if (d < 2 || d > Bivouac.PORTEE_HAMAC[rang]) return "hamac.loin";
        // One of dx and dz is zero here, so this is the exact axis direction from p1 to p2.
        Direction dir = Direction.getNearest(dx, 0, dz);     // sens p1 → p2
        // Chaque piton a son support sur la case devant sa face.
        Direction faceA = level.getBlockState(p1).getValue(BlocPiton.FACING);
        Direction faceB = level.getBlockState(p2).getValue(BlocPiton.FACING);
        BlockPos plFin = p1.relative(faceA), prFin = p2.relative(faceB);
        List<BlockPos> murs = ligne(plFin, prFin);     // cases entre les supports
        List<BlockPos> sousPitons = ligne(p1, p2);     // cases entre les pitons
        // La toile va entre les supports s'ils sont solides, alignés, de même
        // longueur que la ligne des pitons et libres ; sinon entre les pitons.
        boolean support = solide(level, plFin) && solide(level, prFin)
                && murs != null && sousPitons != null && murs.size() == sousPitons.size()
                && libre(level, murs);
        List<BlockPos> toile = support ? murs : sousPitons;
        // Without usable supports, every cell between the pitons must be free, or the attempt
        // fails with the same key as a distance error.
        if (toile == null || toile.isEmpty() || !libre(level, toile)) return "hamac.loin";
        // The check mode returns before any setBlock, so it never changes the world.
        if (!poser) return null;
        Direction.Axis axe = dir.getAxis();
        // Entre supports d'une même face perpendiculaire à la ligne, la toile
        // est décalée du côté des pitons.
        BlocHamac.Decal decalNeg = BlocHamac.Decal.AUCUN;
        // The offset applies only to supports on the same side and across the line; otherwise
        // every part keeps AUCUN.
        if (support && faceA == faceB && faceA.getAxis() != axe) {
            Direction versPiton = faceA.getOpposite();
            decalNeg = axe == Direction.Axis.X
                    ? (versPiton == Direction.NORTH ? BlocHamac.Decal.POS : BlocHamac.Decal.NEG)
                    : (versPiton == Direction.EAST ? BlocHamac.Decal.POS : BlocHamac.Decal.NEG);
        }
        int n = toile.size();
        for (int i = 0; i < n; i++) {
            BlocHamac.Partie partie = partie(i, n, dir);
            // Les parties côté positif prennent le décalage opposé.
            var decal = decalNeg;
            if (decal != BlocHamac.Decal.AUCUN
                    && (partie == BlocHamac.Partie.BOUT_POS || partie == BlocHamac.Partie.PRES_POS)) {
                decal = decal == BlocHamac.Decal.POS ? BlocHamac.Decal.NEG : BlocHamac.Decal.POS;
            }
            // Flag 3 updates neighbours and sends the change to clients. FACING depends only on
            // the axis, so click order changes nothing but the part order.
            level.setBlock(toile.get(i),
                    Bivouac.HAMACS.get(rang).get().defaultBlockState()
                            .setValue(RotatedPillarBlock.AXIS, axe).setValue(BlocHamac.PARTIE, partie)
                            .setValue(BlocHamac.DECAL, decal)
                            .setValue(BlocHamac.FACING,
                                    axe == Direction.Axis.X ? Direction.EAST : Direction.SOUTH), 3);
        }
        return null;
    }

    /** Cases alignées strictement entre {@code a} et {@code b} (exclus), ou
     *  {@code null} si {@code b} n'est pas atteignable. */
    static List<BlockPos> ligne(BlockPos a, BlockPos b) {
        if (a.getY() != b.getY()) return null;
        int dx = b.getX() - a.getX(), dz = b.getZ() - a.getZ();
        // Since one of dx and dz is zero, a sum of zero means a equals b, which has no line.
        if (dx != 0 && dz != 0 || dx + dz == 0) return null;
        Direction dir = Direction.getNearest(dx, 0, dz);
        List<BlockPos> l = new ArrayList<>();
        BlockPos q = a.relative(dir);
        int garde = 0;
        // The guard allows at most 16 cells between a and b. x=0 to x=17 gives 16 cells; x=0 to
        // x=18 gives null.
        while (!q.equals(b) && garde++ < 16) {
            l.add(q);
            q = q.relative(dir);
        }
        return q.equals(b) ? l : null;
    }

    /** Toutes les cases de la ligne sont vides ou remplaçables. */
    static boolean libre(Level level, List<BlockPos> l) {
        for (BlockPos p : l) {
            BlockState s = level.getBlockState(p);
            // Air counts as free even where it is not reported as replaceable.
            if (!s.canBeReplaced() && !s.isAir()) return false;
        }
        return true;
    }

    /** Support : un vrai bloc, ni air, ni remplaçable, ni piton. */
    static boolean solide(Level level, BlockPos p) {
        BlockState s = level.getBlockState(p);
        // Pitons are excluded so that a piton facing another piton never counts as a support.
        return !s.isAir() && !s.canBeReplaced() && !(s.getBlock() instanceof BlocPiton);
    }

    /** Partie du pan {@code i} sur {@code n}, vue dans la direction {@code dir}. */
    static BlocHamac.Partie partie(int i, int n, Direction dir) {
        // k counts from the west or north end, so BOUT_NEG is always at the lower coordinate. With
        // n=4 and dir WEST, i=0 gives k=3, which is BOUT_POS.
        boolean inv = dir == Direction.WEST || dir == Direction.NORTH;
        int k = inv ? n - 1 - i : i;
        // One cell is all MILIEU; two cells are just the two ends; three have MILIEU in the
        // middle.
        if (n == 1) return BlocHamac.Partie.MILIEU;
        if (k == 0) return BlocHamac.Partie.BOUT_NEG;
        if (k == n - 1) return BlocHamac.Partie.BOUT_POS;
        if (n == 3) return BlocHamac.Partie.MILIEU;
        if (n == 4) return k == 1 ? BlocHamac.Partie.PRES_NEG : BlocHamac.Partie.PRES_POS;
        if (k == 1) return BlocHamac.Partie.PRES_NEG;        // n ≥ 5
        if (k == n - 2) return BlocHamac.Partie.PRES_POS;
        return BlocHamac.Partie.MILIEU;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> out, TooltipFlag flag) {
        String chemin = BuiltInRegistries.ITEM.getKey(this).getPath();
        // Rank 0 shows the shared family line in grey; other ranks use a key built from their
        // registry path.
        out.add(Component.translatable("tooltip.fentetia_hole." + (rang == 0 ? famille() : chemin))
                .withStyle(rang == 0 ? ChatFormatting.GRAY : ChatFormatting.DARK_AQUA));
        super.appendHoverText(stack, ctx, out, flag);
    }
}
