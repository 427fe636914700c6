package com.fentetia.navire;

import com.fentetia.block.CanonBlockEntity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.item.ItemStack;

/**
 * L'état d'un canon à bord d'un navire : munition, poudre, mèche, recul,
 * refroidissement et visée. L'écriture NBT passe par CanonBlockEntity.
 */
public final class CanonNavire {

    // Clés NBT de la liste des canons et de la visée.
    private static final String CLE_POS = "pos";
    /**
     * The presence of this key alone tells the reader whether an aim was ever set. Both angles are
     * written together or not at all.
     */
    private static final String CLE_DONNEES = "donnees";
    private static final String CLE_TRAVERSE = "visee_traverse";

    /** Angle de visée latéral ; NaN si jamais réglé. */
    private float traverse = Float.NaN;
    /** Angle de visée en hauteur ; NaN si jamais réglé. */
    private float viseePitch = Float.NaN;

    public float traverse() {
        return traverse;
    }

    public float viseePitch() {
        return viseePitch;
    }

    /**
     * The pair is only persisted while traverse is not NaN. Passing NaN for traverse therefore
     * also drops the pitch on the next save.
     */
    public void definirVisée(float traverse, float pitch) {
        this.traverse = traverse;
        this.viseePitch = pitch;
    }

    private ItemStack munition = ItemStack.EMPTY;
    private boolean poudre;
    private int mecheRestante;
    private int reculRestant;
    private int refroidissement;

    public ItemStack munition() {
        return munition;
    }

    public boolean aMunition() {
        return !munition.isEmpty();
    }

    public boolean aPoudre() {
        return poudre;
    }

    public int mecheRestante() {
        return mecheRestante;
    }

    public int reculRestant() {
        return reculRestant;
    }

    public int refroidissementRestant() {
        return refroidissement;
    }

    public boolean estChaud() {
        return refroidissement > 0;
    }

    // Chargement : on pose ou on reprend.

    public void chargerMunition(ItemStack pile) {
        // The given stack is kept as is, with no copy made here. Any stack already loaded is
        // overwritten without being handed back, so call retirerMunition first to keep it.
        this.munition = pile;
    }

    /** Désarme le canon : la pile est rendue, la culasse est vide. */
    public ItemStack retirerMunition() {
        ItemStack rendue = munition;
        // After unloading, the field is EMPTY rather than null, so aMunition stays valid.
        this.munition = ItemStack.EMPTY;
        return rendue;
    }

    public void chargerPoudre() {
        this.poudre = true;
    }

    public void retirerPoudre() {
        this.poudre = false;
    }

    // La mèche.

    /** Tout est en place pour y mettre le feu. */
    public boolean pretPourMeche() {
        // The fuse must be out (zero or less) and the barrel cold. A fuse already burning blocks
        // relighting even if powder was reloaded.
        return aMunition() && aPoudre() && mecheRestante <= 0 && !estChaud();
    }

    /** Allume la mèche pour les ticks indiqués ; la poudre est brûlée. */
    public void allumerMeche(int ticks) {
        // The powder is consumed as soon as the fuse is lit, so aPoudre is false while the fuse
        // burns.
        this.poudre = false;
        this.mecheRestante = ticks;
    }

    public void decompterMeche() {
        // Counts down to 0 and stops there. Zero means the fuse is out. The two countdowns below
        // follow the same rule.
        if (mecheRestante > 0) {
            mecheRestante--;
        }
    }

    // Tir, recul, refroidissement.

    public void lancerLeRecul(int ticks) {
        this.reculRestant = ticks;
    }

    public void deconterLeRecul() {
        if (reculRestant > 0) {
            reculRestant--;
        }
    }

    public void lancerLeRefroidissement(int ticks) {
        this.refroidissement = ticks;
    }

    public void deconterLeRefroidissement() {
        if (refroidissement > 0) {
            refroidissement--;
        }
    }

    // Persistance.

    /** Prend les valeurs lues dans un NBT. */
    public void reprendre(CompoundTag donnees, HolderLookup.Provider registres) {
        // Every field is overwritten. Missing keys read back as false, 0 or NaN aim, so no earlier
        // state survives.
        appliquerDepuisNbt(donnees, registres, this);
    }

    /** Recopie ses valeurs dans le bloc-entité d'un canon. */
    public void rendre(CanonBlockEntity canon) {
        CanonBlockEntity.ecrireEtat(canon, this);
    }

    /**
     * Écrit les canons du navire : une entrée par culasse, avec sa position
     * et ses données.
     */
    public static ListTag ecrireTous(Map<BlockPos, CanonNavire> canons,
            HolderLookup.Provider registres) {
        // Entries follow the map's iteration order. lireTous rebuilds a LinkedHashMap in list
        // order.
        ListTag liste = new ListTag();
        for (Map.Entry<BlockPos, CanonNavire> entree : canons.entrySet()) {
            CompoundTag ligne = new CompoundTag();
            ligne.put(CLE_POS, NbtUtils.writeBlockPos(entree.getKey()));
            ligne.put(CLE_DONNEES, entree.getValue().versNbt(registres));
            liste.add(ligne);
        }
        return liste;
    }

    /**
     * Relit les canons du navire. Les entrées sans position ou dont la
     * position n'est plus une culasse dans la structure sont ignorées.
     */
    public static Map<BlockPos, CanonNavire> lireTous(ListTag liste, StructureNavire structure,
            HolderLookup.Provider registres) {
        Map<BlockPos, CanonNavire> canons = new LinkedHashMap<>();
        for (int i = 0; i < liste.size(); i++) {
            CompoundTag ligne = liste.getCompound(i);
            // A missing or unreadable position becomes null, and the entry is skipped.
            BlockPos offset = NbtUtils.readBlockPos(ligne, CLE_POS).orElse(null);
            // Entries whose offset no longer holds a breech in the structure are dropped instead
            // of recreating an orphan cannon.
            if (offset == null || !InteractionsCanon.estCulasse(structure.bloc(offset))) {
                continue;
            }
            CanonNavire canon = new CanonNavire();
            // A missing data compound reads as an empty tag, which gives an unloaded, cold cannon
            // with no aim.
            canon.reprendre(ligne.getCompound(CLE_DONNEES), registres);
            canons.put(offset, canon);
        }
        return canons;
    }

    private CompoundTag versNbt(HolderLookup.Provider registres) {
        CompoundTag tag = new CompoundTag();
        CanonBlockEntity.remplirNbt(tag, registres, this);
        return tag;
    }

    /** Prend dans un NBT tout ce qui est commun : munition, état, visée. */
    public static void appliquerDepuisNbt(CompoundTag tag, HolderLookup.Provider registres,
            CanonNavire cible) {
        cible.munition = CanonBlockEntity.lireMunition(tag, registres);
        cible.poudre = tag.getBoolean("poudre");
        cible.mecheRestante = tag.getInt("meche");
        cible.reculRestant = tag.getInt("recul");
        cible.refroidissement = tag.getInt("refroidissement");
        // Only the traverse key decides. If it is present but visee_pitch is missing, the pitch
        // reads as 0.
        if (tag.contains(CLE_TRAVERSE)) {
            cible.traverse = tag.getFloat(CLE_TRAVERSE);
            cible.viseePitch = tag.getFloat("visee_pitch");
        } else {
            // The reset is needed because reprendre can be called on an instance that already has
            // an aim.
            cible.traverse = Float.NaN;
            cible.viseePitch = Float.NaN;
        }
    }

    /** Écrit dans un NBT tout ce qui est commun : munition, état, visée. */
    public static void remplirNbtDepuis(CompoundTag tag, HolderLookup.Provider registres,
            CanonNavire source) {
        // False and zero values are left out. The reader's defaults restore them, so a round trip
        // is lossless. Key names must match appliquerDepuisNbt.
        CanonBlockEntity.ecrireMunition(tag, registres, source.munition);
        if (source.poudre) {
            tag.putBoolean("poudre", true);
        }
        // A negative counter is also left out and reads back as 0.
        if (source.mecheRestante > 0) {
            tag.putInt("meche", source.mecheRestante);
        }
        if (source.reculRestant > 0) {
            tag.putInt("recul", source.reculRestant);
        }
        if (source.refroidissement > 0) {
            tag.putInt("refroidissement", source.refroidissement);
        }
        if (!Float.isNaN(source.traverse)) {
            tag.putFloat(CLE_TRAVERSE, source.traverse);
            tag.putFloat("visee_pitch", source.viseePitch);
        }
    }
}
