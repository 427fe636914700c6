package com.fentetia.block;

import com.fentetia.ModRegistry;
import com.fentetia.entity.BouletCanonEntity;
import com.fentetia.navire.CanonNavire;
import com.fentetia.navire.CanonReseau;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * L'état d'un canon au sol, dans sa culasse : le même que celui d'un canon de navire
 * ({@link CanonNavire}), avec le même NBT. La mèche se consume au tick ; à son terme le
 * canon tire vers sa visée (lacet absolu), sinon droit devant.
 */
public class CanonBlockEntity extends BlockEntity {
    /** Recul et refroidissement après un tir, en ticks. */
    public static final int TICKS_RECUL = 10;
    public static final int TICKS_REFROIDISSEMENT = 60;

    private static final String CLE_MUNITION = "munition";

    private final CanonNavire etat = new CanonNavire();

    public CanonBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistry.CANON_BE.get(), pos, state);
    }

    // --- visée : au sol, le lacet est absolu et tenu à la place de la traverse

    public float viseeYaw() {
        return etat.traverse();
    }

    public float viseePitch() {
        return etat.viseePitch();
    }

    public void definirVisée(float yaw, float pitch) {
        etat.definirVisée(yaw, pitch);
        setChanged();
    }

    // --- chargement

    public boolean aMunition() {
        return etat.aMunition();
    }

    public boolean aPoudre() {
        return etat.aPoudre();
    }

    public ItemStack munition() {
        return etat.munition();
    }

    public void chargerPoudre() {
        etat.chargerPoudre();
        setChanged();
    }

    public void chargerMunition(ItemStack pile) {
        etat.chargerMunition(pile);
        setChanged();
    }

    public void retirerPoudre() {
        etat.retirerPoudre();
        setChanged();
    }

    public ItemStack retirerMunition() {
        ItemStack rendue = etat.retirerMunition();
        setChanged();
        return rendue;
    }

    // --- tir

    public void allumerMeche(int ticks) {
        etat.allumerMeche(ticks);
        setChanged();
    }

    public int mecheRestante() {
        return etat.mecheRestante();
    }

    public int refroidissementRestant() {
        return etat.refroidissementRestant();
    }

    public static void tickServeur(Level niveau, BlockPos pos, BlockState state, CanonBlockEntity canon) {
        CanonNavire e = canon.etat;
        e.deconterLeRecul();
        e.deconterLeRefroidissement();
        if (e.mecheRestante() <= 0) return;
        e.decompterMeche();
        if (e.mecheRestante() == 0) {
            canon.tirer(niveau, pos, state);
        }
        canon.setChanged();
    }

    private void tirer(Level niveau, BlockPos culasse, BlockState state) {
        if (!etat.aMunition()) return;
        float yaw = Float.isNaN(etat.traverse()) ? state.getValue(CanonBlock.FACING).toYRot() : etat.traverse();
        float pitch = Float.isNaN(etat.viseePitch()) ? 0.0F : etat.viseePitch();
        Vec3 direction = Vec3.directionFromRotation(-pitch, yaw);
        // Le boulet part devant la volée.
        Vec3 bouche = Vec3.atCenterOf(culasse).add(direction.scale(2.0));
        BouletCanonEntity boulet = new BouletCanonEntity(niveau, bouche, etat.retirerMunition());
        boulet.lancer(direction);
        niveau.addFreshEntity(boulet);
        etat.lancerLeRecul(TICKS_RECUL);
        etat.lancerLeRefroidissement(TICKS_REFROIDISSEMENT);
        niveau.playSound(null, culasse, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 1.6F, 1.2F);
        if (niveau instanceof ServerLevel serveur) {
            serveur.sendParticles(ParticleTypes.LARGE_SMOKE, bouche.x, bouche.y, bouche.z, 12, 0.2, 0.2, 0.2, 0.02);
        }
        CanonReseau.annoncerTir(niveau, null, culasse);
    }

    // --- NBT

    /** Prend l'état écrit dans un NBT. */
    public void reprendre(CompoundTag tag, HolderLookup.Provider registres) {
        etat.reprendre(tag, registres);
        setChanged();
    }

    /** Recopie l'état d'un canon de navire dans ce bloc-entité (démontage du navire). */
    public static void ecrireEtat(CanonBlockEntity canon, CanonNavire source) {
        CanonNavire cible = canon.etat;
        cible.retirerMunition();
        if (source.aMunition()) cible.chargerMunition(source.munition().copy());
        // La mèche brûle la poudre : on la pose d'abord, la poudre ensuite.
        cible.allumerMeche(source.mecheRestante());
        if (source.aPoudre()) cible.chargerPoudre();
        cible.lancerLeRecul(source.reculRestant());
        cible.lancerLeRefroidissement(source.refroidissementRestant());
        cible.definirVisée(source.traverse(), source.viseePitch());
        canon.setChanged();
    }

    /** Écrit l'état d'un canon dans un NBT. */
    public static void remplirNbt(CompoundTag tag, HolderLookup.Provider registres, CanonNavire source) {
        CanonNavire.remplirNbtDepuis(tag, registres, source);
    }

    public static ItemStack lireMunition(CompoundTag tag, HolderLookup.Provider registres) {
        if (!tag.contains(CLE_MUNITION)) return ItemStack.EMPTY;
        return ItemStack.parse(registres, tag.getCompound(CLE_MUNITION)).orElse(ItemStack.EMPTY);
    }

    public static void ecrireMunition(CompoundTag tag, HolderLookup.Provider registres, ItemStack munition) {
        // Une culasse vide n'écrit rien ; la lecture rend alors une pile vide.
        if (!munition.isEmpty()) {
            tag.put(CLE_MUNITION, munition.save(registres));
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registres) {
        super.loadAdditional(tag, registres);
        etat.reprendre(tag, registres);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registres) {
        super.saveAdditional(tag, registres);
        remplirNbt(tag, registres, etat);
    }

    /** L'état tenu, pour l'assemblage d'un navire qui emporte ce canon. */
    public CanonNavire etat() {
        return etat;
    }
}
