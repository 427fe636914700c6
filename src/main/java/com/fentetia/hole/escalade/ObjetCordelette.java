package com.fentetia.hole.escalade;

import com.fentetia.hole.corde.Ancrage;
import com.fentetia.hole.corde.Cordes;
import com.fentetia.hole.strate1.eau.EauBouillante;
import com.fentetia.hole.strate11.Resine;
import com.fentetia.hole.strate12.Acide;
import com.fentetia.hole.succes.Succes;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

/** Cordelette lestée : clic droit pour sonder la colonne vide devant soi ; le message donne la profondeur et
 *  la nature du fond. */
public class ObjetCordelette extends ObjetEscalade {
    public ObjetCordelette(Item.Properties p, int rang) { super(p, rang); }
    @Override public String famille() { return "hole_cordelette_lest"; }

    /** Résultat d'une sonde. fond = null si rien jusqu'à la portée ; mob = l'entité la plus haute de la colonne
     *  (rang 1 et plus). */
    public record Sonde(int profondeur, @Nullable BlockPos fond, String nature,
                        @Nullable Component bloc, @Nullable LivingEntity mob, BlockPos depart) {}

    /** Case de départ de la sonde : la position du joueur s'il n'est pas au sol, sinon la case devant lui si elle
     *  et celle du dessous sont libres ; null sinon. */
    @Nullable
    public static BlockPos colonne(Player joueur) {
        Level niveau = joueur.level();
        // An airborne player sounds from their own cell, which is not checked for being free.
        if (!joueur.onGround()) return joueur.blockPosition();
        BlockPos devant = joueur.blockPosition().relative(joueur.getDirection());
        // The cell in front and the one below it must both be free, so the weight has room to
        // drop.
        if (Ancrage.libre(niveau, devant) && Ancrage.libre(niveau, devant.below())) return devant;
        return null;
    }

    /** Le lest traverse l'air, les blocs remplaçables sans fluide et les cordes ; à partir du rang 2, les nuages
     *  aussi. */
    static boolean traverse(BlockState etat, int rang) {
        // From rank 2, any block whose id contains "nuage" or "nuee" is passed through, even if it
        // is solid.
        if (rang >= 2) {
            String id = BuiltInRegistries.BLOCK.getKey(etat.getBlock()).getPath();
            if (id.contains("nuage") || id.contains("nuee")) return true;
        }
        // && binds tighter than ||, so this means: air, or replaceable with no fluid, or rope.
        return etat.isAir() || etat.getFluidState().isEmpty() && etat.canBeReplaced()
                || etat.is(Cordes.CORDE.get());
    }

    /** Nature du fond rencontré. */
    static String nature(FluidState fluide, BlockState etat) {
        String id = BuiltInRegistries.BLOCK.getKey(etat.getBlock()).getPath();
        // The order matters. Acid, resin and boiling water are tested before the general lava and
        // water tags, so boiling water is not reported as "eau".
        if (Acide.acide(fluide)) return "acide";
        if (fluide.getFluidType() == Resine.TYPE.value()) return "resine";
        if (id.contains("bouillant") || fluide.getFluidType() == EauBouillante.TYPE.value()) return "eau_bouillante";
        if (fluide.is(FluidTags.LAVA)) return "lave";
        if (fluide.is(FluidTags.WATER)) return "eau";
        // A block with no fluid is "bloc". Any other fluid is "liquide".
        return fluide.isEmpty() ? "bloc" : "liquide";
    }

    /** Descend depuis depart jusqu'à la portée du lest ; sans joueur, aucune entité n'est écartée. */
    public static Sonde sonder(Level niveau, BlockPos depart, int rang, @Nullable Player joueur) {
        int prof = Levage.LEST_PROF[rang];
        BlockPos fond = null;
        // The loop checks prof + 1 cells, starting with depart itself. With prof 32 it checks down
        // to depart.below(32).
        for (int k = 0; k <= prof; k++) {
            BlockPos o = depart.below(k);
            if (o.getY() < niveau.getMinBuildHeight()) break; // sous le monde : pas de fond
            BlockState etat = niveau.getBlockState(o);
            // Any fluid stops the weight, even in a block that traverse would let through.
            if (!etat.getFluidState().isEmpty() || !traverse(etat, rang)) { fond = o; break; }
        }
        LivingEntity mob = null;
        if (rang >= 1) { // la sonde repère l'entité la plus haute de la colonne
            // The column reaches down to the top of the bottom block, or to prof below depart when
            // no bottom was found.
            double bas = fond == null ? depart.getY() - prof : fond.getY() + 1;
            AABB col = new AABB(depart.getX(), bas, depart.getZ(), depart.getX() + 1, depart.getY() + 1, depart.getZ() + 1);
            // -1e9 is a starting value that any real entity height beats.
            double best = -1e9;
            for (LivingEntity e : niveau.getEntitiesOfClass(LivingEntity.class, col,
                    x -> x != joueur && x.isAlive())) {
                if (e.getY() > best) { best = e.getY(); mob = e; }
            }
        }
        // With no bottom, the result has depth -1 and nature "rien", but an entity found in the
        // column is still kept.
        if (fond == null) return new Sonde(-1, null, "rien", null, mob, depart);
        BlockState etat = niveau.getBlockState(fond);
        String nat = nature(etat.getFluidState(), etat);
        // The depth counts the free cells between the two. With depart at y 70 and the bottom at
        // 60, it is 9. It is -1 when depart itself is the bottom.
        int profondeur = depart.getY() - fond.getY() - 1;
        return new Sonde(profondeur, fond, nat, etat.getBlock().getName(), mob, depart);
    }

    /** Message décrivant le résultat de la sonde. */
    public static Component message(Sonde s, int rang) {
        if (s.fond() == null) return Component.translatable("message.fentetia_hole.lest.rien",
                Levage.LEST_PROF[rang]).withStyle(ChatFormatting.GRAY);
        // A solid bottom shows the block's own name. A fluid shows its translated nature.
        Component quoi = s.nature().equals("bloc") ? s.bloc()
                : Component.translatable("message.fentetia_hole.lest." + s.nature());
        Component texte = Component.translatable("message.fentetia_hole.lest.fond",
                s.profondeur(), quoi).withStyle(ChatFormatting.AQUA);
        if (s.mob() != null) texte = texte.copy().append(Component.translatable("message.fentetia_hole.lest.mob",
                s.mob().getDisplayName(), (int) Math.round(s.depart().getY() - s.mob().getY()))
                .withStyle(ChatFormatting.GOLD));
        return texte;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level niveau, Player joueur, InteractionHand main) {
        ItemStack pile = joueur.getItemInHand(main);
        // The client returns success at once. The server does the sounding.
        if (!(niveau instanceof ServerLevel sl)) return InteractionResultHolder.success(pile);
        BlockPos pied = colonne(joueur);
        if (pied == null) {
            joueur.displayClientMessage(Component.translatable("message.fentetia_hole.lest.pas_de_vide"), true);
            return InteractionResultHolder.fail(pile);
        }
        Sonde s = sonder(niveau, pied, rang, joueur);
        // When no bottom is found, the full reach stands in as the depth for the timing and the
        // achievement.
        int f = s.fond() == null ? Levage.LEST_PROF[rang] : s.profondeur();
        // With a reach of 64 and a depth of 32, this gives 20 + min(40, 20) = 40 ticks. A depth of
        // -1 gives 20. LEST_PROF[rang] must not be zero.
        int ticks = 20 + Math.min(40, f * 40 / Levage.LEST_PROF[rang]); // 1–3 s selon la profondeur lue
        double cible = s.fond() == null ? pied.getY() - f : s.fond().getY() + 1.0;
        PlombLest.lancer(sl, pied.getX() + 0.5, pied.getY() + 0.5, pied.getZ() + 0.5,
                cible, ticks, rang, joueur, message(s, rang));
        // The cooldown lasts 10 ticks longer than the weight's fall.
        joueur.getCooldowns().addCooldown(this, ticks + 10);
        pile.hurtAndBreak(1, joueur, LivingEntity.getSlotForHand(main));
        // f is set to the full reach when nothing is found, so an empty column also earns this
        // when the reach is 64 or more.
        if (joueur instanceof ServerPlayer sp && f >= 64) {
            Succes.declencher(sp, "lest_sonde");
        }
        return InteractionResultHolder.consume(pile);
    }

    @Override
    protected void plus(ItemStack p, List<Component> l) {
        l.add(Component.translatable("tooltip.fentetia_hole.lest.prof", Levage.LEST_PROF[rang])
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
