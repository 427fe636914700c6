package com.fentetia.hole.escalade;

import com.fentetia.hole.corde.Ancrage;
import com.fentetia.hole.corde.BlocCorde;
import com.fentetia.hole.corde.Cordes;
import com.fentetia.hole.corde.ObjetRouleau;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;

/**
 * Le treuil : il porte un nombre de cordes déterminé par son rang, les
 * déroule devant lui et les remonte, à la manivelle ou au moteur.
 */
public class TreuilBE extends BlockEntity {

    /** Les treuils chargés côté serveur. */
    public static final Set<TreuilBE> ACTIFS = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Joueurs de remplacement pour les essais : s'il y en a, le treuil les
     * examine à la place des joueurs du niveau.
     */
    @Nullable
    public static List<? extends Player> ESSAI;

    /** Gèle tous les treuils pendant un essai. */
    public static boolean FIGE;

    /** Total de corde remontée par tous les treuils. */
    public static double remontes;

    public final List<ItemStack> cordes = new ArrayList<>();

    /** Combien il y a de corde DÉROULÉE, en blocs (peut être fractionnel). */
    public double deroule;
    /** Combien de BLOCS de corde ce treuil pose vraiment dans le monde. */
    int blocs;
    /** Tics restants de manivelle : 6, ou 20 en manivelle lente. */
    int manivelle;
    /** Sens imprimé à la manivelle : +1 remonte, -1 redéroule. */
    int sens;
    /** Manivelle lente : vitesse réduite et remontée prudente. */
    boolean lent;
    /** La charge du moteur, en blocs de remontée. */
    public double moteur;
    /** Le moteur est-il en marche. */
    public boolean marche;

    @Nullable
    UUID crochet;
    /** Tic du dernier clic : un clic est nouveau après plus de 6 tics. */
    long dernierClic = -100;

    /** Vrai si une remontée prudente a été retenue pendant ce tic. */
    public boolean retenu;

    public TreuilBE(BlockPos pos, BlockState etat) {
        super(Levage.TREUIL_BE.get(), pos, etat);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Only server-side winches are registered; the weak set drops unloaded ones.
        if (level != null && !level.isClientSide) ACTIFS.add(this);
    }

    @Override
    public void setRemoved() {
        ACTIFS.remove(this);
        super.setRemoved();
    }

    // ------------------------------------------------------------------
    //  Géométrie
    // ------------------------------------------------------------------

    public int rang() {
        BlockState b = getBlockState();
        // Rank 0 if the block is no longer a winch, keeping table lookups in range.
        return b.getBlock() instanceof BlocTreuil ? b.getValue(BlocTreuil.RANG) : 0;
    }

    /** La case devant le treuil, d'où pend la corde. */
    public BlockPos front() {
        return worldPosition.relative(getBlockState().getValue(BlocTreuil.FACING));
    }

    /** Hauteur du crochet : le haut de la case avant, moins la corde déroulée. */
    public double crochetY() {
        // Example: front cell at y 64 with 2.5 unrolled gives a hook at 62.5.
        return front().getY() + 1 - deroule;
    }

    // ------------------------------------------------------------------
    //  Les cordes chargées
    // ------------------------------------------------------------------

    /** Longueur utile d'un objet corde : celle d'une {@link ObjetCorde} statique, 32 pour un rouleau. */
    static int longueurDe(ItemStack s) {
        if (s.getItem() instanceof ObjetCorde o && o.statique) return o.longueur();
        if (s.getItem() instanceof ObjetRouleau) return 32;
        return 0;
    }

    /** Toute la corde que ce treuil peut livrer, d'un bout à l'autre, en blocs. */
    public int stock() {
        int k = 0;
        for (ItemStack s : cordes) k += longueurDe(s);
        return k;
    }

    /**
     * Vrai si toutes les cordes sont statiques de rang III ou plus : la vitesse
     * ne baisse alors pas avec la longueur déroulée.
     */
    boolean leger() {
        // An empty winch counts as light, so it keeps full speed.
        if (cordes.isEmpty()) return true;
        for (ItemStack s : cordes) {
            if (!(s.getItem() instanceof ObjetCorde o && o.statique && o.rang >= 3)) {
                return false;
            }
        }
        return true;
    }

    /** Le TISSU de la corde livrée : celui de la première statique, sinon 0. */
    int sorte() {
        // Le tissu, s'il y en a un, donne la couleur DES cordes posées.
        for (ItemStack s : cordes) {
            if (s.getItem() instanceof ObjetCorde o && o.statique) return o.sorte();
        }
        // Rolls alone give no fabric, so the laid rope takes 0.
        return 0;
    }

    /**
     * Blocs par tic selon le rang, freinée par la longueur déroulée sauf pour
     * une corde légère.
     */
    public double vitesse() {
        double v = Levage.TREUIL_V[rang()];
        // Example: with 100 blocks unrolled the speed is divided by 1.3.
        return leger() ? v : v / (1 + 0.003 * deroule);
    }

    public boolean charger(ItemStack s) {
        // Refused when the rank's slots are full or the item gives no length.
        if (cordes.size() >= Levage.TREUIL_PLACES[rang()] || longueurDe(s) == 0) return false;
        cordes.add(s);
        maj();
        return true;
    }

    /** Ajoute de la charge au moteur, plafonnée à 512. */
    public void charger(int blocsMoteur) {
        // Example: 400 plus 256 gives 512, not 656.
        moteur = Math.min(512.0, moteur + blocsMoteur);
        if (level != null) level.playSound(null, worldPosition,
                blocsMoteur >= 256 ? SoundEvents.BEACON_POWER_SELECT : SoundEvents.FIRECHARGE_USE,
                SoundSource.BLOCKS, 0.8F, 1.2F);
        maj();
    }

    public void clic(Player j, boolean accroupi) {
        long t = level.getGameTime();
        // Holding the use key repeats clicks every few ticks; only a click more than 6 ticks after
        // the previous one counts as new. The initial -100 makes the first click new.
        boolean nouveau = t - dernierClic > 6;
        dernierClic = t;
        if (cordes.isEmpty()) {
            j.displayClientMessage(Component.translatable("message.fentetia_hole.treuil.vide"), true);
            return;
        }
        // Treuil motorisé et chargé : le clic allume ou éteint le moteur.
        if (!accroupi && rang() >= 2 && moteur > 0.0) {
            // The motor toggles only on a new click, so holding the key does not flip it back and
            // forth.
            if (nouveau) {
                marche = !marche;
                maj();
                j.displayClientMessage(Component.translatable("message.fentetia_hole"
                        + (marche ? ".treuil.moteur_on" : ".treuil.moteur_off"),
                        (int) moteur), true);
            }
            return;
        }
        int sens = accroupi ? -1 : 1;
        // A plain click on a fully wound winch unrolls instead of doing nothing.
        if (!accroupi && deroule <= 1e-3) sens = -1;
        manivelle(sens, false);
        // Throttles the message to new clicks and every 8th tick.
        if (nouveau || t % 8 == 0) {
            j.displayClientMessage(Component.translatable("message.fentetia_hole"
                    + (sens < 0 ? ".treuil.deroule" : ".treuil.remonte"),
                    (int) Math.round(deroule), stock()), true);
        }
    }

    // ------------------------------------------------------------------
    //  Déroulé, remontée
    // ------------------------------------------------------------------

    public void manivelle(int sens, boolean lent) {
        if (cordes.isEmpty()) return;
        // A slow crank always raises, whatever direction is passed.
        this.sens = lent ? 1 : sens;
        this.lent = lent;
        manivelle = lent ? 20 : 6;
    }

    /** Les joueurs examinés : ceux de l'essai s'il y en a, sinon ceux du niveau. */
    List<? extends Player> joueurs() {
        return ESSAI != null ? ESSAI : level.players();
    }

    /**
     * Les joueurs suspendus sous le crochet : en l'air, près du centre de la
     * case avant et à la hauteur du crochet. Ce sont eux que la remontée tire.
     */
    public List<Player> pendus() {
        BlockPos f = front();
        double y = crochetY();
        List<Player> l = new ArrayList<>();
        for (Player p : joueurs()) {
            // Players on another level, spectators and anyone on the ground are never pulled.
            if (p.level() != level || p.isSpectator() || p.onGround()) continue;
            // Sous le CENTRE du bloc : un joueur à côté de la corde n'y est pas attaché.
            if (Math.abs(p.getX() - (f.getX() + 0.5)) < 0.9
                    && Math.abs(p.getZ() - (f.getZ() + 0.5)) < 0.9
                    // Entre 2,4 sous le crochet et 0,5 au-dessus.
                    && p.getY() > y - 2.4 && p.getY() < y + 0.5) {
                l.add(p);
            }
        }
        return l;
    }

    /** La nacelle accrochée, si elle existe encore. */
    @Nullable
    public Nacelle nacelle() {
        if (crochet != null && level instanceof ServerLevel n) {
            if (n.getEntity(crochet) instanceof Nacelle nc && nc.isAlive() && nc.lien == 2) {
                return nc;
            }
            // A missing, dead or unlinked nacelle drops the link for good.
            crochet = null;
        }
        return null;
    }

    /** Accroche une nacelle au treuil, en lâchant la précédente. */
    public void accrocher(Nacelle nc) {
        Nacelle avant = nacelle();
        // Only one nacelle per winch: the previous one is released first.
        if (avant != null && avant != nc) avant.lacher();
        crochet = nc.getUUID();
        nc.lien = 2;
        nc.treuil = worldPosition;
        placer(nc);
        setChanged();
    }

    /** Place la nacelle sous le crochet, immobile. */
    void placer(Nacelle nc) {
        BlockPos f = front();
        nc.setPos(f.getX() + 0.5, crochetY() - nc.getBbHeight(), f.getZ() + 0.5);
        nc.setDeltaMovement(Vec3.ZERO);
        nc.resetFallDistance();
    }

    // ------------------------------------------------------------------
    //  Le tic
    // ------------------------------------------------------------------

    public void tic() {
        if (!(level instanceof ServerLevel)) return;
        if (FIGE) return;

        // Once a second, checks for rope blocks broken since the last check.
        if (level.getGameTime() % 20 == 0) verifier();
        Nacelle nc = nacelle();

        int dir = 0;
        double v = vitesse();
        boolean auMoteur = false;
        if (manivelle > 0) {
            manivelle--;
            dir = sens;
            // Slow crank speed: 0.0125 blocks per tick, so its 20 ticks raise a quarter block.
            if (lent) v = Levage.LENT_TREUIL;
        } else if (marche) {
            // Le moteur s'arrête s'il est vide ou si toute la corde est remontée.
            if (moteur > 0.0 && deroule > 0) {
                dir = 1;
                auMoteur = true;
            } else {
                marche = false;
                maj();
            }
        }

        // Cleared every tick, so it reports only the current tick.
        retenu = false;
        if (dir > 0) remonter(v, auMoteur, lent && !auMoteur);
        else if (dir < 0) descendre(v);

        // Repositions the nacelle after the length changes, so it follows the hook and never
        // falls.
        if (nc != null) placer(nc);

        if (dir != 0 && level.getGameTime() % 4 == 0) level.playSound(null, worldPosition,
                auMoteur ? SoundEvents.MINECART_INSIDE : SoundEvents.CHAIN_STEP,
                SoundSource.BLOCKS, auMoteur ? 0.15F : 0.6F, dir > 0 ? 1.3F : 0.9F);
    }

    void remonter(double v, boolean auMoteur, boolean prudent) {
        if (deroule <= 0) return;
        List<Player> l = pendus();
        // Remontée prudente : on s'arrête si un joueur pendu monterait trop.
        if (prudent) {
            for (Player p : l)
                if (SurCorde.etat(p)
                        .monteeFenetre(p.getY()) + v >= 2.8) { retenu = true; return; }
        }
        // Capped by the unrolled length, so it never goes below zero.
        double d = Math.min(v, deroule);
        deroule -= d;
        remontes += d;
        // Au moteur, la remontée consomme la charge.
        if (auMoteur) {
            // Charge drops by the distance actually raised and never goes below zero.
            moteur = Math.max(0.0, moteur - d);
        }
        // La remontée soulève ceux qui sont pendus au crochet.
        for (Player p : l) {
            Vec3 w = p.getDeltaMovement();
            // Lifts at the tick's distance plus 0.08 and halves sideways drift, so the player
            // stays under the rope.
            p.setDeltaMovement(w.x * 0.5, d + 0.08, w.z * 0.5);
            // Makes the server send the new velocity to the player's client.
            p.hurtMarked = true;
            p.resetFallDistance();
            // Un FakePlayer n'a pas de client : on le déplace directement.
            if (p instanceof FakePlayer) p.setPos(p.getX(), p.getY() + d, p.getZ());
        }
        majBlocs();
        setChanged();
    }

    void descendre(double v) {
        int st = stock();
        if (deroule >= st) return;
        // Capped so the unrolled length never exceeds the stock.
        double d = Math.min(v, st - deroule);
        Nacelle nc = nacelle();
        // Avec une nacelle, on ne descend que si la case sous elle est libre ou déjà de la corde.
        if (nc != null) {
            BlockPos f = front();
            // The cell the nacelle's bottom would enter after this step.
            BlockPos sous = BlockPos.containing(f.getX() + 0.5, crochetY() - nc.getBbHeight() - d, f.getZ() + 0.5);
            if (!Ancrage.libre(level, sous) && !level.getBlockState(sous).is(Cordes.CORDE.get())) return;
        }
        deroule += d;
        majBlocs();
        setChanged();
    }

    /**
     * Pose les blocs de corde dans le monde selon la longueur déroulée, et
     * efface ceux qui remontent. La pose s'arrête au premier obstacle.
     */
    public void majBlocs() {
        // Rounds the unrolled length up to whole blocks: 2.3 gives 3 blocks. The 1e-6 keeps a
        // value like 3.0000001, left by floating-point steps, at 3 blocks rather than 4.
        int k = (int) Math.ceil(deroule - 1e-6);
        BlockPos f = front();
        if (k > blocs) {
            for (int i = blocs; i < k; i++) {
                BlockPos q = f.below(i);
                // Stops at the first unloaded or occupied cell and clamps the length to the blocks
                // placed, so the hook height always matches the rope that exists.
                if (!level.isLoaded(q) || !Ancrage.libre(level, q)) {
                    k = i;
                    deroule = Math.min(deroule, i);
                    break;
                }
                level.setBlock(q, Cordes.CORDE.get().defaultBlockState()
                        .setValue(BlocCorde.SORTE, sorte()), Block.UPDATE_ALL);
                // La pose a pu échouer : on adopte ce qui existe VRAIMENT.
                if (!level.getBlockState(q).is(Cordes.CORDE.get())) {
                    k = i;
                    deroule = Math.min(deroule, i);
                    break;
                }
            }
        } else if (k < blocs) {
            // Clears from the bottom up to the new count and removes only rope blocks, leaving
            // whatever replaced a missing piece.
            for (int i = blocs - 1; i >= k; i--) {
                BlockPos q = f.below(i);
                if (level.getBlockState(q).is(Cordes.CORDE.get())) {
                    // Jamais de goutte : la corde remontée va dans la bobine.
                    level.removeBlock(q, false);
                }
            }
        }
        // Must be set after both loops, because k may have been lowered by an obstacle.
        blocs = k;
        maj();
    }

    /** Recompte les blocs de corde encore en place sous le treuil. */
    void verifier() {
        BlockPos f = front();
        int k = 0;
        while (k < blocs && level.getBlockState(f.below(k)).is(Cordes.CORDE.get())) k++;
        if (k < blocs) {
            blocs = k;
            // A broken rope also shortens the unrolled length, which raises the hook and anything
            // hanging from it.
            deroule = Math.min(deroule, k);
            maj();
        }
    }

    /** La nacelle revient au treuil et la corde se renroule jusqu'au bout. */
    public void toutEnrouler() {
        deroule = 0;
        majBlocs();
    }

    /** Lâche la nacelle et retire la corde posée devant le treuil. */
    void defaire() {
        Nacelle nc = nacelle();
        if (nc != null) nc.lacher();
        if (blocs > 0 && level.getBlockState(front()).is(Cordes.CORDE.get())) {
            level.removeBlock(front(), false);
        }
        blocs = 0;
        deroule = 0;
    }

    // ------------------------------------------------------------------
    //  L'état visible, et la persistance
    // ------------------------------------------------------------------

    public void maj() {
        setChanged();
        if (level == null) return;
        BlockState b = getBlockState();
        if (!(b.getBlock() instanceof BlocTreuil)) return;
        BlockState nb = b.setValue(BlocTreuil.CHARGE, !cordes.isEmpty())
                .setValue(BlocTreuil.DEROULE, blocs > 0)
                .setValue(BlocTreuil.ACTIF, marche && moteur > 0.0);
        // Writes the block state only when a property changed, sending it to clients without a
        // neighbour update.
        if (nb != b) level.setBlock(worldPosition, nb, Block.UPDATE_CLIENTS);
    }

    @Override
    protected void saveAdditional(CompoundTag t, HolderLookup.Provider r) {
        super.saveAdditional(t, r);
        ListTag l = new ListTag();
        for (ItemStack s : cordes) l.add(s.saveOptional(r));
        t.put("cordes", l);
        t.putDouble("deroule", deroule);
        t.putInt("blocs", blocs);
        t.putDouble("moteur", moteur);
        t.putBoolean("marche", marche);
        if (crochet != null) t.putUUID("crochet", crochet);
    }

    @Override
    protected void loadAdditional(CompoundTag t, HolderLookup.Provider r) {
        super.loadAdditional(t, r);
        cordes.clear();
        // 10 is the NBT compound tag type; other entries are skipped.
        for (Tag x : t.getList("cordes", 10)) {
            ItemStack s = ItemStack.parseOptional(r, (CompoundTag) x);
            // Empty stacks are dropped, so an unreadable rope never takes a slot.
            if (!s.isEmpty()) cordes.add(s);
        }
        deroule = t.getDouble("deroule");
        blocs = t.getInt("blocs");
        moteur = t.getDouble("moteur");
        marche = t.getBoolean("marche");
        crochet = t.hasUUID("crochet") ? t.getUUID("crochet") : null;
    }

    @Nullable
    public static TreuilBE de(Level n, BlockPos p) {
        return n.getBlockEntity(p) instanceof TreuilBE be ? be : null;
    }
}
