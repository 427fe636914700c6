package com.fentetia.hole.pont;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Corde de pont lancée depuis un nœud de départ. À l'impact sur un bloc, elle
 * tente de tendre le pont ; si l'impact est refusé, si elle touche une entité,
 * vole trop longtemps ou sort de portée, le tir est raté et la corde est rendue.
 */
public class CordePontLancee extends ThrowableItemProjectile {
    /**
     * Flight limit in ticks: 100 is five seconds at 20 ticks per second.
     */
    private static final int VOL_MAX = 100;

    /** Position du nœud de départ. */
    public BlockPos depart;
    /** Calibre de la corde : portée et vitesse du tir. */
    public int calibre;
    /** Vrai si la corde a été payée (lanceur hors créatif). */
    public boolean paye = true;
    /** UUID du lanceur, pour lui rendre la corde. */
    public UUID lanceur;
    /**
     * Set once the rope is hooked or has missed, so it is never consumed or refunded twice.
     */
    private boolean fini;

    public CordePontLancee(EntityType<? extends CordePontLancee> type, Level niveau) {
        super(type, niveau);
    }

    public CordePontLancee(Level niveau, LivingEntity tireur, BlockPos depart, int calibre, boolean paye) {
        super(Ponts.LANCEE.get(), tireur, niveau);
        this.depart = depart;
        this.calibre = calibre;
        this.paye = paye;
        this.lanceur = tireur.getUUID();
    }

    @Override
    protected Item getDefaultItem() {
        // With no item set, the first rope in Ponts.CORDES is used for display.
        return Ponts.CORDES.get(0).get();
    }

    @Override
    protected double getDefaultGravity() {
        return 0.03;
    }

    @Override
    public void tick() {
        super.tick();
        // Limits are enforced only on the server. With no start position, none of them apply.
        if (level().isClientSide || !isAlive() || depart == null) return;
        // Horizontal distance from the centre of the start block; height is ignored.
        double distance = Math.hypot(getX() - depart.getX() - 0.5, getZ() - depart.getZ() - 0.5);
        // A miss after 100 ticks, more than 8 blocks under the build floor, or beyond range plus
        // 3; a range of 20 allows 23 blocks.
        if (tickCount > VOL_MAX || getY() < level().getMinBuildHeight() - 8 || distance > Ponts.PORTEE[calibre] + 3.0) {
            rater("loin");
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult resultat) {
        super.onHitBlock(resultat);
        // Skipped if the rope is already dead or finished, so a single impact is handled at most
        // once.
        if (!(level() instanceof ServerLevel serveur) || !isAlive() || fini) return;
        String raison = ActionsPont.impact(serveur, this, resultat);
        // A null reason means the impact was accepted. Any other string is the miss key.
        if (raison == null) {
            // Accrochée : l'impact l'a consommée.
            fini = true;
            discard();
        } else {
            rater(raison);
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult resultat) {
        super.onHitEntity(resultat);
        // Hitting any entity is a miss.
        if (!level().isClientSide && isAlive()) rater("entite");
    }

    private void rater(String cle) {
        if (fini) return;
        fini = true;
        // The cast holds because rater is reached only from server-side paths.
        ServerLevel serveur = (ServerLevel) level();
        // Only a player owner is told; the message key is "rate_" plus the reason.
        if (getOwner() instanceof Player joueur) ActionsPont.dire(joueur, "rate_" + cle, Ponts.PORTEE[calibre]);
        // Rendue au nœud de départ, sinon là où elle se trouve.
        Vec3 rendu = depart != null ? Vec3.atCenterOf(depart) : position();
        // Exactly one rope goes back. Both the owner and the saved UUID are passed so the thrower
        // can be found.
        ActionsPont.rendre(serveur, getOwner(), lanceur, getItem().copyWithCount(1), rendu, paye);
        ActionsPont.JOURNAL.put(-1, "rate " + cle);
        discard();
    }

    @Override
    public void addAdditionalSaveData(CompoundTag etiquette) {
        super.addAdditionalSaveData(etiquette);
        if (depart != null) etiquette.putLong("depart", depart.asLong());
        etiquette.putInt("calibre", calibre);
        etiquette.putBoolean("paye", paye);
        etiquette.putBoolean("fini", fini);
        if (lanceur != null) etiquette.putUUID("lanceurPont", lanceur);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag etiquette) {
        super.readAdditionalSaveData(etiquette);
        depart = etiquette.contains("depart") ? BlockPos.of(etiquette.getLong("depart")) : null;
        // Clamped to 0..2 before calibre is used to index PORTEE.
        calibre = Math.max(0, Math.min(2, etiquette.getInt("calibre")));
        // A save without "paye" loads as paid, matching the field's default.
        paye = !etiquette.contains("paye") || etiquette.getBoolean("paye");
        fini = etiquette.getBoolean("fini");
        lanceur = etiquette.hasUUID("lanceurPont") ? etiquette.getUUID("lanceurPont") : null;
    }
}
