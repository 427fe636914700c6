/*
 * Clipping lanyard for climbing: the player clips the held lanyard onto a piton, an anchor or,
 * from rank 2, ice, and the stack stores up to two clipped positions across dimensions. Every
 * tick, tic finds the lanyard to use through clippee, drops points whose block is gone, and picks
 * the farthest point as the taut one. If the player is farther than BRAS from it, they are pulled
 * back to the end of the lanyard and their outward speed is cut. A fall longer than CHUTE is
 * arrested, which wears the harness and the lanyard and can bend the piton or tear out the anchor.
 */
package com.fentetia.hole.escalade;

import com.fentetia.hole.corde.BlocPiton;
import com.fentetia.hole.succes.Succes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class Longe extends ObjetEscalade {

    /** Longueur de la longe : distance du point clippé au baudrier. */
    public static final double BRAS = 2.5;

    /** 0,9 bloc (une moitié de corps) entre les pieds et le baudrier. */
    public static final double TAILLE = 0.9;

    /** Distance de chute au-delà de laquelle la longe arrête une chute. */
    public static final float CHUTE = 1.5f;

    /**
     * Server-side count of arrested falls, incremented once per arrest in tic and never reset
     * here.
     */
    public static int arrets;

    public Longe(Item.Properties p, int r) {
        super(p, r);
    }

    @Override
    public String famille() {
        return "hole_longe";
    }

    /** Distance max du piton au joueur pour clipper. */
    public double portee() {
        // Rank 0 reaches 3 blocks and higher ranks reach 5; clipper adds half a block of slack, so
        // rank 0 accepts a point up to 3.5 blocks from the eyes.
        return rang >= 1 ? 5.0 : 3.0;
    }

    /**
     * Checked in tic before the random piton bend: from rank 1 the piton is never bent by an
     * arrest.
     */
    public boolean nePliePas() {
        return rang >= 1;
    }

    /** Rang 2 et plus : la glace sert de point d'accroche. */
    public boolean glace() {
        return rang >= 2;
    }

    /** Longe élastique : rebond à l'arrêt. */
    public boolean elastique() {
        return rang >= 3;
    }

    public static List<GlobalPos> points(ItemStack pile) {
        List<GlobalPos> l = pile.get(Escalade.POINTS.get());
        return l == null ? List.of() : l;
    }

    /**
     * Accepts the vanilla ice tag or any block whose registry path starts with one of the two
     * given prefixes; the namespace is ignored.
     */
    public static boolean glace(BlockState etat) {
        String id = BuiltInRegistries.BLOCK.getKey(etat.getBlock()).getPath();
        return etat.is(BlockTags.ICE) || id.startsWith("hole_givrine") || id.startsWith("hole_glace");
    }

    /** Point à clipper : piton, ancrage, ou glace si la longe le permet. */
    public boolean point(BlockState etat) {
        return etat.getBlock() instanceof BlocPiton || etat.getBlock() instanceof BlocAncrageB
                || (glace() && glace(etat));
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Player joueur = ctx.getPlayer();
        if (joueur == null) {
            return InteractionResult.PASS;
        }
        return clipper(joueur, ctx.getItemInHand(), ctx.getLevel(), ctx.getClickedPos())
                ? InteractionResult.sidedSuccess(ctx.getLevel().isClientSide)
                : InteractionResult.PASS;
    }

    /**
     * The client only checks the block and reports success so the hand animates; the harness,
     * reach and list checks run on the server alone.
     */
    public boolean clipper(Player joueur, ItemStack pile, Level monde, BlockPos pos) {
        if (!point(monde.getBlockState(pos))) {
            return false;
        }
        if (monde.isClientSide) {
            return true;
        }
        if (Baudriers.niveau(joueur) == 0) {
            joueur.displayClientMessage(Component.translatable("message.fentetia_hole.longe.baudrier"), true);
            return false;
        }
        if (Vec3.atCenterOf(pos).distanceTo(joueur.getEyePosition()) > portee() + 0.5) {
            joueur.displayClientMessage(Component.translatable("message.fentetia_hole.longe.loin"), true);
            return false;
        }
        GlobalPos global = GlobalPos.of(monde.dimension(), pos.immutable());
        List<GlobalPos> liste = new ArrayList<>(points(pile));
        // Clipping the same position again changes nothing but still counts as success, so no
        // sound or message is produced.
        if (liste.contains(global)) {
            return true; // déjà clippé
        }
        // The list keeps at most two points: with [A, B] stored, clipping C drops A and gives [B,
        // C].
        if (liste.size() >= 2) {
            liste.remove(0); // le plus ancien s'efface
        }
        liste.add(global);
        // The list is written back as an immutable copy so the stored value is never the local
        // list that is being edited.
        pile.set(Escalade.POINTS.get(), List.copyOf(liste));
        monde.playSound(null, pos, SoundEvents.CHAIN_PLACE, SoundSource.PLAYERS, 0.9f, 1.5f);
        joueur.displayClientMessage(Component.translatable("message.fentetia_hole.longe.clippe", liste.size()), true);
        return true;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level monde, Player joueur, InteractionHand main) {
        ItemStack pile = joueur.getItemInHand(main);
        // Sneak-use with at least one point clears every point; otherwise the use passes so other
        // handling can run.
        if (joueur.isSecondaryUseActive() && !points(pile).isEmpty()) {
            if (!monde.isClientSide) {
                pile.remove(Escalade.POINTS.get());
                monde.playSound(null, joueur.blockPosition(), SoundEvents.CHAIN_BREAK, SoundSource.PLAYERS, 0.6f, 1.6f);
                joueur.displayClientMessage(Component.translatable("message.fentetia_hole.longe.declippe"), true);
            }
            return InteractionResultHolder.sidedSuccess(pile, monde.isClientSide);
        }
        return InteractionResultHolder.pass(pile);
    }

    @Override
    protected void plus(ItemStack pile, List<Component> lignes) {
        // One line per point with only its coordinates; the dimension is not shown.
        for (GlobalPos gp : points(pile)) {
            lignes.add(Component.translatable("tooltip.fentetia_hole.longe.point",
                    gp.pos().getX(), gp.pos().getY(), gp.pos().getZ()).withStyle(ChatFormatting.BLUE));
        }
    }

    /**
     * La longe qui retient le joueur : la première clippée en main, sinon dans l'inventaire.
     */
    public static ItemStack clippee(Player joueur) {
        // Main hand is searched before off hand, then inventory slots in index order; only a
        // lanyard with at least one point is returned.
        for (ItemStack pile : new ItemStack[] {joueur.getMainHandItem(), joueur.getOffhandItem()}) {
            if (pile.getItem() instanceof Longe && !points(pile).isEmpty()) {
                return pile;
            }
        }
        for (int k = 0; k < joueur.getInventory().getContainerSize(); k++) {
            ItemStack pile = joueur.getInventory().getItem(k);
            if (pile.getItem() instanceof Longe && !points(pile).isEmpty()) {
                return pile;
            }
        }
        return ItemStack.EMPTY;
    }

    /** Par tic : retient le joueur au bout de la longe tendue ; vrai si une chute a été arrêtée. */
    public static boolean tic(Player joueur) {
        ItemStack pile = clippee(joueur);
        // Flying, spectator mode or wearing no harness disables the lanyard without touching its
        // stored points.
        if (pile.isEmpty() || joueur.getAbilities().flying || joueur.isSpectator()
                || Baudriers.niveau(joueur) == 0) {
            return false;
        }
        Longe longe = (Longe) pile.getItem();
        Level monde = joueur.level();
        List<GlobalPos> liste = points(pile);
        // Working copy that loses vanished points; comparing its size with the original later
        // shows whether the stack must be rewritten.
        List<GlobalPos> garde = new ArrayList<>(liste);

        // Le point le plus éloigné : celui qui doit retenir.
        Vec3 taille = joueur.position().add(0.0, TAILLE, 0.0);
        GlobalPos tendu = null;
        double loin = 0.0;
        for (GlobalPos gp : liste) {
            // Points in another dimension are kept but never held.
            if (gp.dimension() != monde.dimension()) {
                continue;
            }
            // Only the server prunes, and only in loaded chunks, so a point in an unloaded chunk
            // is still used as an anchor.
            if (!monde.isClientSide && monde.isLoaded(gp.pos()) && !longe.point(monde.getBlockState(gp.pos()))) {
                garde.remove(gp); // point disparu
                continue;
            }
            double distance = Vec3.atCenterOf(gp.pos()).distanceTo(taille);
            if (distance > loin) {
                loin = distance;
                tendu = gp;
            }
        }
        if (garde.size() != liste.size()) {
            if (garde.isEmpty()) {
                pile.remove(Escalade.POINTS.get());
            } else {
                pile.set(Escalade.POINTS.get(), List.copyOf(garde));
            }
        }
        // Below BRAS the lanyard is slack: a point 2 blocks from the waist does not pull.
        if (tendu == null || loin < BRAS || !garde.contains(tendu)) {
            return false; // la longe est lâche
        }

        // Trop loin du point : la longe ne retient pas.
        if (loin > longe.portee() + BRAS + 4.0) {
            return false;
        }

        Vec3 centre = Vec3.atCenterOf(tendu.pos());
        Vec3 dir = taille.subtract(centre).normalize(); // depuis le piton vers le joueur
        Vec3 vitesse = joueur.getDeltaMovement();
        // Positive when the player moves away from the point; only that part of the speed is
        // removed below.
        double sort = vitesse.dot(dir);
        // Only a fall of more than 1.5 blocks while airborne counts as one to arrest; a plain pull
        // does not.
        boolean chute = joueur.fallDistance > CHUTE && !joueur.onGround();

        // Sur un ancrage, l'à-coup peut l'arracher : la longe lâche alors ce point.
        if (chute && monde instanceof ServerLevel serveur
                && monde.getBlockState(tendu.pos()).getBlock() instanceof BlocAncrageB
                && !Ancrages.acoup(serveur, tendu.pos(), joueur.fallDistance, joueur,
                        serveur.players())) {
            garde.remove(tendu);
            if (garde.isEmpty()) {
                pile.remove(Escalade.POINTS.get());
            } else {
                pile.set(Escalade.POINTS.get(), List.copyOf(garde));
            }
            return false;
        }
        // Ancrage qui épargne la fracture à l'arrêt.
        boolean sansFracture = !monde.isClientSide && Ancrages.sansFracture(monde, tendu.pos());

        // Ramène le joueur au bout de la longe.
        Vec3 pos = centre.add(dir.scale(BRAS)).subtract(0.0, TAILLE, 0.0);
        joueur.setPos(pos.x, pos.y, pos.z);

        // La composante de vitesse qui éloigne du point est annulée.
        Vec3 vitesseNouvelle = sort > 0.0 ? vitesse.subtract(dir.scale(sort)) : vitesse;
        if (chute) {
            float tombe = joueur.fallDistance;
            if (longe.elastique()) {
                // Longe élastique : rebond vers le point.
                vitesseNouvelle = new Vec3(-dir.x * 0.15, 0.62, -dir.z * 0.15);
            } else {
                vitesseNouvelle = vitesseNouvelle.scale(0.1); // la longe ne laisse que dix pour cent de la vitesse.
            }
            // The fall is reset after the fall distance was saved in tombe, which the harness
            // needs for the jolt.
            joueur.resetFallDistance();
            if (!monde.isClientSide) {
                arrets++;
                // The harness decides the wear, which is then applied to the lanyard; the slot is
                // main hand only if this stack is the main-hand item, otherwise off hand.
                int usure = Baudriers.acoup(joueur, tombe, 1, sansFracture);
                pile.hurtAndBreak(usure, joueur, joueur.getMainHandItem() == pile
                        ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
                monde.playSound(null, joueur.getX(), joueur.getY(), joueur.getZ(),
                        SoundEvents.CHAIN_HIT, SoundSource.PLAYERS, 1f, 0.8f);
                joueur.displayClientMessage(
                        Component.translatable("message.fentetia_hole.longe.arret")
                                .withStyle(ChatFormatting.GREEN), true);
                if (joueur instanceof ServerPlayer serveurJoueur) {
                    Succes.declencher(serveurJoueur, "longe_arret");
                }
                // Le piton peut plier sous l'à-coup, sauf avec une longe de rang 1 ou plus.
                BlockState etatBloc = monde.getBlockState(tendu.pos());
                // The bend chance comes from BlocPiton.PLIE, indexed by the piton's MATIERE value.
                if (!longe.nePliePas() && etatBloc.getBlock() instanceof BlocPiton
                        && monde instanceof ServerLevel serveurPiton
                        && monde.random.nextFloat()
                                < BlocPiton.PLIE[etatBloc.getValue(BlocPiton.MATIERE)]) {
                    BlocPiton.tordre(serveurPiton, tendu.pos());
                    joueur.displayClientMessage(
                            Component.translatable("message.fentetia_hole.longe.plie")
                                    .withStyle(ChatFormatting.GOLD), true);
                }
            }
        } else {
            // Even without a fall, the fall distance is reset each tick the lanyard is taut, so
            // holding on never builds up a later fall.
            joueur.resetFallDistance();
        }
        joueur.setDeltaMovement(vitesseNouvelle);
        // Flags the server to send the changed motion to the client.
        joueur.hurtMarked = true; // envoie la nouvelle vitesse au client.
        // False when only tension was applied or when an anchor was torn out, true only when a
        // fall was arrested.
        return chute;
    }
}
