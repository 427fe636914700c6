package com.fentetia.hole.corde;

import com.fentetia.hole.escalade.BlocAncrageB;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

/**
 * Le rouleau de corde : il pend une corde depuis le bloc visé, ou la donne à
 * un ancrage ou à un piton.
 */
public class ObjetRouleau extends Item {
    public ObjetRouleau(Properties p) {
        super(p);
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        // The rouleau passes false; the grappin reaches the same code through useOn with true.
        return utiliser(ctx, false);
    }

    /**
     * Pose commune au rouleau et au grappin : ancrage, piton, enroulement
     * accroupi, puis accroche au bloc visé. L'objet n'est consommé qu'en cas
     * de réussite.
     */
    static InteractionResult utiliser(UseOnContext ctx, boolean grappin) {
        BlockPos pos = ctx.getClickedPos();
        Player joueur = ctx.getPlayer();
        if (ctx.getLevel() instanceof ServerLevel level) {
            // Order matters: ancrage, then piton, then rewind, then hooking. A sneaking player
            // skips the ancrage and piton branches, and only a rouleau can feed either one.
            if (!grappin && level.getBlockState(pos).getBlock() instanceof BlocAncrageB ancrage
                    && (joueur == null || !joueur.isSecondaryUseActive())) {
                if (!ancrage.rouleau(level, pos, level.getBlockState(pos), joueur)) {
                    return InteractionResult.FAIL;
                }
                if (joueur == null || !joueur.getAbilities().instabuild) {
                    ctx.getItemInHand().shrink(1);
                }
                return InteractionResult.CONSUME;
            }
            // Pitons that already carry rope fall through to the rewind or PASS branches below.
            if (!grappin && level.getBlockState(pos).getBlock() instanceof BlocPiton
                    && !Ancrage.porte(level.getBlockState(pos))
                    // Accroupi, on passe outre le piton.
                    && (joueur == null || !joueur.isSecondaryUseActive())) {
                // Sur un piton, la corde passe par BlocPiton.corder.
                if (BlocPiton.corder(level, pos) == 0) {
                    if (joueur != null) {
                        joueur.displayClientMessage(Component.translatable("message.fentetia_hole.piton.pas_de_vide"), true);
                    }
                    return InteractionResult.FAIL;
                }
                if (joueur == null || !joueur.getAbilities().instabuild) {
                    ctx.getItemInHand().shrink(1);
                }
                return InteractionResult.CONSUME;
            }
            if (Ancrage.porte(level.getBlockState(pos))
                    && joueur != null && joueur.isSecondaryUseActive()) {
                // Accroupi sur un bloc qui porte une corde : on l'enroule.
                return Ancrage.enrouler(level, pos, joueur)
                        ? InteractionResult.CONSUME : InteractionResult.FAIL;
            }
            // Bloc déjà encordé : laisse faire l'interaction normale.
            if (Ancrage.porte(level.getBlockState(pos))) {
                // Returning PASS consumes nothing and lets the block's own interaction run.
                return InteractionResult.PASS;
            }
            // Sinon, la corde part dans la direction du regard.
            Direction regard = ctx.getHorizontalDirection();
            BlockPos ancre = Ancrage.accrocher(level, pos, ctx.getClickedFace(), regard, grappin,
                    // Grappin à la corne seulement.
                    grappin && ctx.getItemInHand().is(Cordes.GRAPPIN_CORNE.get()));
            if (ancre == null) {
                if (joueur != null) {
                    joueur.displayClientMessage(Component.translatable("message.fentetia_hole.corde.pas_de_prise"), true);
                }
                return InteractionResult.FAIL; // l'objet ne s'épuise pas pour un mur nu
            }
            if (joueur == null || !joueur.getAbilities().instabuild) {
                ctx.getItemInHand().shrink(1);
            }
            return InteractionResult.CONSUME;
        }
        // On the client nothing happens; SUCCESS only plays the swing.
        return InteractionResult.SUCCESS;
    }
}
