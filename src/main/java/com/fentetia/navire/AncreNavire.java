package com.fentetia.navire;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Une ancre du bord, à son bossoir. Mouillée, elle descend au bout de sa chaîne jusqu'au fond ;
 * au fond, elle tient le navire ; hissée, elle remonte au bossoir.
 */
public final class AncreNavire {
    /** Longueur de chaîne au plus, en blocs. */
    static final float CHAINE_MAX = 48.0F;
    /** Descente ou remontée par tick, en blocs. */
    private static final double PAS = 0.4;

    public enum Etat {
        HISSEE,
        DESCENTE,
        MOUILLEE,
        REMONTEE
    }

    private Etat etat = Etat.HISSEE;
    /** Le bout de la chaîne, en coordonnées monde. */
    private Vec3 bout = Vec3.ZERO;
    private float longueur;

    public Etat etat() {
        return etat;
    }

    public Vec3 bout() {
        return bout;
    }

    public float longueur() {
        return longueur;
    }

    /** Côté client : l'état annoncé par le serveur. */
    public void appliquer(Etat etat, Vec3 bout, float longueur) {
        this.etat = etat;
        this.bout = bout;
        this.longueur = longueur;
    }

    /** Mouille l'ancre hissée, ou hisse l'ancre mouillée. */
    void basculer(Vec3 pied) {
        if (etat == Etat.HISSEE || etat == Etat.REMONTEE) {
            if (etat == Etat.HISSEE) {
                bout = pied;
                longueur = 0.0F;
            }
            etat = Etat.DESCENTE;
        } else {
            etat = Etat.REMONTEE;
        }
    }

    /** L'ancre tient-elle le navire ? */
    boolean tient() {
        return etat == Etat.MOUILLEE;
    }

    /** Un tick, le pied étant au bossoir (monde). {@code true} si l'état a changé. */
    boolean avancer(Level niveau, Vec3 pied) {
        switch (etat) {
            case DESCENTE -> {
                Vec3 suivant = bout.add(0, -PAS, 0);
                BlockPos dessous = BlockPos.containing(suivant);
                // Le fond : un bloc qui n'est ni de l'air ni un liquide, ou la chaîne au bout.
                boolean fond = niveau.getBlockState(dessous).blocksMotion()
                        || suivant.y <= niveau.getMinBuildHeight()
                        || pied.distanceTo(suivant) >= CHAINE_MAX;
                if (fond) {
                    etat = Etat.MOUILLEE;
                } else {
                    bout = new Vec3(pied.x, suivant.y, pied.z);
                }
                longueur = (float) pied.distanceTo(bout);
                return true;
            }
            case REMONTEE -> {
                Vec3 vers = pied.subtract(bout);
                if (vers.length() <= PAS) {
                    bout = pied;
                    longueur = 0.0F;
                    etat = Etat.HISSEE;
                } else {
                    bout = bout.add(vers.normalize().scale(PAS));
                    longueur = (float) pied.distanceTo(bout);
                }
                return true;
            }
            case HISSEE -> bout = pied;
            default -> {
            }
        }
        return false;
    }

    CompoundTag versNbt() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("etat", etat.ordinal());
        tag.putDouble("x", bout.x);
        tag.putDouble("y", bout.y);
        tag.putDouble("z", bout.z);
        tag.putFloat("longueur", longueur);
        return tag;
    }

    void lireNbt(CompoundTag tag) {
        Etat[] etats = Etat.values();
        int rang = tag.getInt("etat");
        etat = rang >= 0 && rang < etats.length ? etats[rang] : Etat.HISSEE;
        bout = new Vec3(tag.getDouble("x"), tag.getDouble("y"), tag.getDouble("z"));
        longueur = tag.getFloat("longueur");
    }
}
