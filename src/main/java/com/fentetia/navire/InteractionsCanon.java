package com.fentetia.navire;

import com.fentetia.ModRegistry;
import com.fentetia.block.CanonBlock;
import com.fentetia.block.CanonBlockEntity;
import com.fentetia.block.CanonPartie;
import com.fentetia.network.payload.SyncCanonOrientationPayload;
import com.fentetia.network.payload.SyncViseeCanonPayload;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Les deux voies par lesquelles un joueur sert et vise un canon : sur la coque d'un
 * navire ({@code *Navire}, {@code CanonNavire}) ou planté au sol ({@code *Bloc},
 * {@code CanonBlockEntity}).
 *
 * <p>Main vide et penché ({@code shift}), on décharge la poudre puis le projectile ;
 * main vide sinon, on entre en visée. Le briquet ne prend que derrière la culasse,
 * et la poudre brute est refusée.
 *
 * <p>Le pointage des canons de navire part vers les clients par
 * {@code SyncCanonOrientationPayload}.
 */
public final class InteractionsCanon {
    /** Au-delà de cette portée de la culasse, l'artilleur au sol quitte la visée. */
    private static final double PORTEE_POSTE_SOL = 6.0D;

    private InteractionsCanon() {}

    /**
     * True only for a CanonBlock whose PARTIE is CULASSE. Any other block, or the other part of
     * the cannon, gives false.
     */
    public static boolean estCulasse(BlockState etat) {
        return etat.getBlock() instanceof CanonBlock
                && etat.getValue(CanonBlock.PARTIE) == CanonPartie.CULASSE;
    }

    /** Ramène le bloc visé à la culasse du canon, ou {@code null} si ce n'est pas un canon. */
    @Nullable
    public static BlockPos offsetCulasse(StructureNavire structure, BlockPos vise) {
        BlockState etat = structure.bloc(vise);
        if (!(etat.getBlock() instanceof CanonBlock)) return null;
        if (etat.getValue(CanonBlock.PARTIE) == CanonPartie.CULASSE) return vise;
        // A non-breech part is taken to sit one block ahead of the breech along FACING, so
        // stepping back against FACING reaches the breech.
        return vise.relative(etat.getValue(CanonBlock.FACING).getOpposite());
    }

    /** Sert le canon de la coque du navire. */
    public static boolean interagirNavire(NavireEntity navire, BlockPos culasse,
                                          ServerPlayer joueur, InteractionHand main, ItemStack enMain) {
        // Cannons on the ship are keyed by breech position. The caller must pass the breech, not
        // the clicked part.
        CanonNavire canon = navire.canons().get(culasse);
        if (canon == null) return false;

        if (enMain.isEmpty()) return viserOuDechargerNavire(navire, culasse, canon, joueur);

        // FACING is read from the ship's own structure, so the behind-the-breech test follows the
        // ship's frame.
        Direction visee = navire.structure().bloc(culasse).getValue(CanonBlock.FACING);
        if (CanonLogique.estBriquet(enMain)
                && !CanonLogique.estDerriereCulasse(navire, visee, Vec3.atCenterOf(culasse), joueur.getEyePosition())) {
            joueur.displayClientMessage(Component.translatable("canon.fentetia.pas_derriere"), true);
            return true;
        }

        return servirNavire(navire, culasse, canon, joueur, main, enMain);
    }

    /** Sert le bloc canon au sol. */
    public static boolean interagirBloc(Level niveau, BlockPos pos, BlockState state,
            ServerPlayer joueur, InteractionHand main, ItemStack enMain) {
        // Any part of the ground cannon is mapped to its breech, which holds the block entity.
        BlockPos culasse = CanonBlock.culasse(state, pos);
        if (!(niveau.getBlockEntity(culasse) instanceof CanonBlockEntity canon)) return false;

        Direction visee = niveau.getBlockState(culasse).getValue(CanonBlock.FACING);
        // An empty hand never reaches the loading path. It only aims or unloads.
        if (enMain.isEmpty()) return viserOuDechargerBloc(niveau, culasse, canon, joueur, visee);

        if (CanonLogique.estBriquet(enMain)
                && !CanonLogique.estDerriereCulasse(visee, Vec3.atCenterOf(culasse), joueur.getEyePosition())) {
            joueur.displayClientMessage(Component.translatable("canon.fentetia.pas_derriere"), true);
            return true;
        }
        return servirBloc(niveau, culasse, canon, joueur, main, enMain);
    }

    // --- action au poste ------------------------------------------------

    /** La touche [Utiliser] depuis un poste de visée — navire ou canon au sol. La
     *  pièce tenue n'est pas exigée : main vide, la culasse dit alors son état sans
     *  rien consommer. */
    public static void servirDepuisLePoste(ServerPlayer joueur) {
        // Without an open session this key does nothing.
        CanonViseeSessions.Session session = CanonViseeSessions.session(joueur);
        if (session == null) return;

        // Main principale si elle tient quelque chose, sinon la main secondaire.
        InteractionHand main = joueur.getMainHandItem().isEmpty() ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        ItemStack enMain = joueur.getItemInHand(main);
        BlockPos culasse = session.culasse();

        if (session.navire()) {
            // The ship may have despawned, or this player may no longer be its gunner. Either way
            // the action is dropped without closing the session.
            if (!(joueur.level().getEntity(session.navireId()) instanceof NavireEntity navire)
                    || !navire.artilleurEnVisée(joueur)) return;
            CanonNavire canon = navire.canons().get(culasse);
            if (canon == null) return;
            if (enMain.isEmpty()) {
                annoncerEtat(joueur, canon.aMunition(), canon.aPoudre(),
                        canon.mecheRestante(), canon.refroidissementRestant());
            } else {
                servirNavire(navire, culasse, canon, joueur, main, enMain);
            }
            return;
        }

        Level niveau = joueur.level();
        if (!(niveau.getBlockEntity(culasse) instanceof CanonBlockEntity canon)) return;
        // Qui s'éloigne du canon au sol quitte la visée au lieu de le servir.
        if (tropLoinDuCanonAuSol(joueur, culasse)) {
            quitterViséeBloc(niveau, culasse, joueur);
            return;
        }
        if (enMain.isEmpty()) {
            annoncerEtat(joueur, canon.aMunition(), canon.aPoudre(),
                    canon.mecheRestante(), canon.refroidissementRestant());
        } else {
            servirBloc(niveau, culasse, canon, joueur, main, enMain);
        }
    }

    /** Quitte la visée en cours, sur navire ou au sol. */
    public static void quitterVisée(ServerPlayer joueur) {
        CanonViseeSessions.Session session = CanonViseeSessions.session(joueur);
        if (session == null) return;
        // If the ship entity cannot be found, this falls through to the ground path. That clears
        // the session and sends the no-ship sync.
        if (session.navire()
                && joueur.level().getEntity(session.navireId()) instanceof NavireEntity navire) {
            quitterViséeNavire(navire, session.culasse(), joueur);
        } else {
            quitterViséeBloc(joueur.level(), session.culasse(), joueur);
        }
    }

    /** Oublie la session de visée du joueur si elle porte sur ce navire, et le dit au client. */
    static void oublierLaVisée(ServerPlayer joueur, NavireEntity navire) {
        CanonViseeSessions.Session session = CanonViseeSessions.session(joueur);
        // Only a session tied to this exact ship id is cleared. Sessions on other ships or on
        // ground cannons stay untouched.
        if (session == null || !session.navire() || session.navireId() != navire.getId()) return;
        CanonViseeSessions.quitter(joueur);
        envoyerSyncVisée(joueur, false, navire, session.culasse());
    }

    /** Le joueur est-il au-delà de la portée du poste au sol ? */
    public static boolean tropLoinDuCanonAuSol(ServerPlayer joueur, BlockPos culasse) {
        // Squared distances avoid a square root: the 6-block range becomes a 36 threshold.
        return joueur.distanceToSqr(Vec3.atCenterOf(culasse)) > PORTEE_POSTE_SOL * PORTEE_POSTE_SOL;
    }

    // --- services -------------------------------------------------------

    private static boolean servirNavire(NavireEntity navire, BlockPos culasse, CanonNavire canon,
                                        ServerPlayer joueur, InteractionHand main, ItemStack enMain) {
        if (CanonLogique.estBriquet(enMain)) {
            // Readiness is checked before the lighter loses durability, so a refused shot costs
            // nothing.
            if (avertirSiPasPret(joueur, canon.aMunition(), canon.aPoudre(), canon.mecheRestante(), canon.refroidissementRestant())) return true;
            canon.allumerMeche(28);
            enMain.hurtAndBreak(1, joueur, emplacement(main));
            navire.jouerSon(culasse, SoundEvents.FLINTANDSTEEL_USE, 1.0F, 1.0F);
            joueur.displayClientMessage(Component.translatable("canon.fentetia.meche"), true);
            return true;
        }
        // Cannon powder is tested before raw powder, so only raw powder gets the refusal message.
        if (CanonLogique.estPoudreCanon(enMain)) {
            if (canon.aPoudre()) {
                joueur.displayClientMessage(Component.translatable("canon.fentetia.deja_poudre"), true);
                return true;
            }
            canon.chargerPoudre();
            enMain.shrink(1);
            navire.jouerSon(culasse, SoundEvents.SAND_PLACE, 0.6F, 0.7F);
            joueur.displayClientMessage(Component.translatable("canon.fentetia.poudre"), true);
            return true;
        }
        if (CanonLogique.estPoudreBrute(enMain)) {
            joueur.displayClientMessage(Component.translatable("canon.fentetia.poudre_brute"), true);
            return true;
        }
        // Any other non-empty item reaches this point and is treated as the projectile.
        if (canon.aMunition()) {
            joueur.displayClientMessage(Component.translatable("canon.fentetia.deja_charge",
                    canon.munition().getHoverName()), true);
            return true;
        }
        // split(1) moves exactly one item into the cannon and shrinks the held stack by one.
        canon.chargerMunition(enMain.split(1));
        navire.jouerSon(culasse,
                SoundEvents.ARMOR_EQUIP_CHAIN.value(), 0.7F, 0.8F);
        joueur.displayClientMessage(Component.translatable("canon.fentetia.charge",
                canon.munition().getHoverName()), true);
        return true;
    }

    /** La même séquence pour le canon au sol. */
    private static boolean servirBloc(Level niveau, BlockPos culasse, CanonBlockEntity canon,
                                      ServerPlayer joueur, InteractionHand main, ItemStack enMain) {
        if (CanonLogique.estBriquet(enMain)) {
            // Same order as on the ship: check, then light, then wear the lighter by one.
            if (avertirSiPasPret(joueur, canon.aMunition(), canon.aPoudre(), canon.mecheRestante(), canon.refroidissementRestant())) return true;
            canon.allumerMeche(28);
            enMain.hurtAndBreak(1, joueur, emplacement(main));
            niveau.playSound(null, culasse, SoundEvents.FLINTANDSTEEL_USE, SoundSource.BLOCKS, 1.0F, 1.0F);
            joueur.displayClientMessage(Component.translatable("canon.fentetia.meche"), true);
            return true;
        }
        if (CanonLogique.estPoudreCanon(enMain)) {
            if (canon.aPoudre()) {
                joueur.displayClientMessage(Component.translatable("canon.fentetia.deja_poudre"), true);
                return true;
            }
            canon.chargerPoudre();
            enMain.shrink(1);
            niveau.playSound(null, culasse, SoundEvents.SAND_PLACE, SoundSource.BLOCKS, 0.6F, 0.7F);
            joueur.displayClientMessage(Component.translatable("canon.fentetia.poudre"), true);
            return true;
        }
        if (CanonLogique.estPoudreBrute(enMain)) {
            joueur.displayClientMessage(Component.translatable("canon.fentetia.poudre_brute"), true);
            return true;
        }
        if (canon.aMunition()) {
            joueur.displayClientMessage(Component.translatable("canon.fentetia.deja_charge",
                    canon.munition().getHoverName()), true);
            return true;
        }
        // One item is taken from the stack, as on the ship.
        canon.chargerMunition(enMain.split(1));
        niveau.playSound(null, culasse, SoundEvents.ARMOR_EQUIP_CHAIN.value(), SoundSource.BLOCKS, 0.7F, 0.8F);
        joueur.displayClientMessage(Component.translatable("canon.fentetia.charge",
                canon.munition().getHoverName()), true);
        return true;
    }

    /** Annonce ce qui empêche le tir et rend {@code true}, ou rend {@code false} si le
     *  canon est prêt. La mèche en cours puis le tube chaud passent avant le chargement. */
    private static boolean avertirSiPasPret(ServerPlayer joueur, boolean munition, boolean poudre,
                                            int meche, int refroidissement) {
        String cle;
        // Priority order: a burning fuse first, then a hot tube, then what is missing. Only the
        // hot tube uses its own message, which carries the remaining time.
        if (meche > 0) {
            cle = "canon.fentetia.meche_en_cours";
        } else if (refroidissement > 0) {
            avertirTubeChaud(joueur, refroidissement);
            return true;
        } else if (!munition && !poudre) {
            cle = "canon.fentetia.vide";
        } else if (!munition) {
            cle = "canon.fentetia.manque_projectile";
        } else if (!poudre) {
            cle = "canon.fentetia.manque_poudre";
        } else {
            // Fuse out, tube cold, powder and projectile both present: ready, and nothing is
            // shown.
            return false;
        }
        joueur.displayClientMessage(Component.translatable(cle), true);
        return true;
    }

    /** Même verdict au poste, avec « prêt » quand rien ne manque. */
    private static void annoncerEtat(ServerPlayer joueur, boolean munition, boolean poudre,
                                     int meche, int refroidissement) {
        if (!avertirSiPasPret(joueur, munition, poudre, meche, refroidissement)) {
            joueur.displayClientMessage(Component.translatable("canon.fentetia.pret"), true);
        }
    }

    /** Annonce le refroidissement restant du tube, en secondes. */
    private static void avertirTubeChaud(ServerPlayer joueur, int ticksRestants) {
        joueur.displayClientMessage(Component.translatable("canon.fentetia.trop_chaud",
                String.format("%.1f", ticksRestants / 20.0F)), true);
    }

    // --- visée par la culasse -------------------------------------------

    private static boolean viserOuDechargerNavire(NavireEntity navire, BlockPos culasse,
                                                  CanonNavire canon, ServerPlayer joueur) {
        if (joueur.isShiftKeyDown()) return dechargerNavire(navire, culasse, canon, joueur);
        // Returning false while already aiming leaves the click unhandled here.
        if (CanonViseeSessions.estEnVisée(joueur)) return false; // déjà en visée : main tendue
        // The ship refuses a second gunner on the same piece. The session is recorded only after
        // the ship has accepted.
        if (!navire.entrerViséeCanon(joueur, culasse)) {            // une pièce, un artilleur
            joueur.displayClientMessage(Component.translatable("canon.fentetia.visée_occupee"), true);
            return true;
        }
        CanonViseeSessions.entrer(joueur, navire, culasse);
        envoyerSyncVisée(joueur, true, navire, culasse);
        annoncerLaVisée(joueur);
        return true;
    }

    private static void quitterViséeNavire(NavireEntity navire, BlockPos culasse, ServerPlayer joueur) {
        // The session is cleared before the ship releases the gunner and the client is told.
        CanonViseeSessions.quitter(joueur);
        navire.sortirViséeCanon(joueur);
        envoyerSyncVisée(joueur, false, navire, culasse);
        joueur.displayClientMessage(Component.translatable("canon.fentetia.visee_fin"), true);
    }

    private static boolean viserOuDechargerBloc(Level niveau, BlockPos culasse,
                                                CanonBlockEntity canon, ServerPlayer joueur, Direction visee) {
        if (joueur.isShiftKeyDown()) return dechargerBloc(niveau, culasse, canon, joueur);
        if (CanonViseeSessions.estEnVisée(joueur)) return false;
        // A ground cannon has no ship to arbitrate, so the session registry decides whether it is
        // already taken.
        if (CanonViseeSessions.canonAuSolPris(joueur, culasse)) {
            joueur.displayClientMessage(Component.translatable("canon.fentetia.visée_occupee"), true);
            return true;
        }
        // À l'entrée, l'artilleur est tourné vers où le canon pointe.
        CanonLogique.orienterArtilleurAuSol(joueur, culasse, visee,
                canon.viseeYaw(), canon.viseePitch());
        // The gunner is turned toward the cannon's stored yaw and pitch before the session opens.
        CanonViseeSessions.entrerBloc(joueur, niveau, culasse);
        envoyerSyncViséeBloc(joueur, true, culasse);
        annoncerLaVisée(joueur);
        return true;
    }

    private static void quitterViséeBloc(Level niveau, BlockPos culasse, ServerPlayer joueur) {
        CanonViseeSessions.quitter(joueur);
        envoyerSyncViséeBloc(joueur, false, culasse);
        joueur.displayClientMessage(Component.translatable("canon.fentetia.visee_fin"), true);
    }

    private static void annoncerLaVisée(ServerPlayer joueur) {
        // Les touches sont affichées selon le réglage du joueur.
        joueur.displayClientMessage(Component.translatable("canon.fentetia.visee_debut",
                Component.keybind("key.use"), Component.keybind("key.sneak")), true);
    }

    private static boolean dechargerNavire(NavireEntity navire, BlockPos culasse, CanonNavire canon, ServerPlayer joueur) {
        // Powder comes out before the projectile, one per click. A fully loaded cannon needs two
        // sneaking clicks to empty. False when there is nothing to remove.
        if (canon.aPoudre()) {
            canon.retirerPoudre();
            donnerOuLacher(joueur, new ItemStack(ModRegistry.POUDRE_CANON.get()));
            navire.jouerSon(culasse, SoundEvents.ITEM_PICKUP, 0.7F, 0.9F);
            return true;
        }
        if (canon.aMunition()) {
            ItemStack rendue = canon.retirerMunition();
            donnerOuLacher(joueur, rendue);
            navire.jouerSon(culasse, SoundEvents.ITEM_PICKUP, 0.7F, 0.9F);
            return true;
        }
        return false;
    }

    /** Même geste à terre : rend d'abord la poudre, puis le projectile. */
    private static boolean dechargerBloc(Level niveau, BlockPos culasse,
                                         CanonBlockEntity canon, ServerPlayer joueur) {
        if (canon.aPoudre()) {
            canon.retirerPoudre();
            donnerOuLacher(joueur, new ItemStack(ModRegistry.POUDRE_CANON.get()));
            niveau.playSound(null, culasse, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.7F, 0.9F);
            return true;
        }
        if (canon.aMunition()) {
            ItemStack rendue = canon.retirerMunition();
            donnerOuLacher(joueur, rendue);
            niveau.playSound(null, culasse, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.7F, 0.9F);
            return true;
        }
        return false;
    }

    /** Relaie le pointage du canon à tous ceux qui suivent l'entité du navire. */
    public static void diffuserPointage(NavireEntity navire, BlockPos culasse, CanonNavire canon) {
        PacketDistributor.sendToPlayersTrackingEntity(navire, pointage(navire, culasse, canon));
    }

    /** Envoie à un joueur le pointage des canons du navire qui en ont déjà un. */
    public static void offrirLesPointagesA(ServerPlayer joueur, NavireEntity navire) {
        for (Map.Entry<BlockPos, CanonNavire> entree : navire.canons().entrySet()) {
            // A NaN traverse means the cannon has no aim yet, so no orientation is sent for it.
            if (Float.isNaN(entree.getValue().traverse())) continue;
            PacketDistributor.sendToPlayer(joueur, pointage(navire, entree.getKey(), entree.getValue()));
        }
    }

    /**
     * Carries the ship id, the breech coordinates, traverse and pitch.
     */
    private static SyncCanonOrientationPayload pointage(NavireEntity navire, BlockPos culasse, CanonNavire canon) {
        return new SyncCanonOrientationPayload(
                navire.getId(), culasse.getX(), culasse.getY(), culasse.getZ(),
                canon.traverse(), canon.viseePitch());
    }

    private static EquipmentSlot emplacement(InteractionHand main) {
        return main == InteractionHand.OFF_HAND ? EquipmentSlot.OFFHAND : EquipmentSlot.MAINHAND;
    }

    /** Ce qui déborde de l'inventaire tombe au sol plutôt que de disparaître. */
    private static void donnerOuLacher(Player joueur, ItemStack pile) {
        // Whatever the inventory cannot take is dropped at the player, so nothing is lost.
        if (!joueur.getInventory().add(pile)) {
            joueur.drop(pile, false);
        }
    }

    private static void envoyerSyncVisée(ServerPlayer joueur, boolean actif, NavireEntity navire, BlockPos culasse) {
        PacketDistributor.sendToPlayer(joueur,
                new SyncViseeCanonPayload(actif, navire.getId(),
                        culasse.getX(), culasse.getY(), culasse.getZ()));
    }

    private static void envoyerSyncViséeBloc(ServerPlayer joueur, boolean actif, BlockPos culasse) {
        // -1 : aucun navire, canon au sol.
        PacketDistributor.sendToPlayer(joueur,
                new SyncViseeCanonPayload(actif, -1,
                        culasse.getX(), culasse.getY(), culasse.getZ()));
    }
}
