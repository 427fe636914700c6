package com.fentetia.navire;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

/** Les gestes des marins sur les voiles d'un navire. */
public final class ManoeuvresVoiles {
    private ManoeuvresVoiles() {}

    /** Briquet : la voile s'enflamme. Seau d'eau : une voile en feu s'éteint.
     *  {@code false} si le geste ne concerne pas le feu. */
    public static boolean tenterLeFeu(NavireEntity navire, ServerPlayer marin, BlockPos vise,
                                      VoileNavire voile, ItemStack enMain, InteractionHand main) {
        // The lighter is tested first and sets the sail on fire whether or not it already burns.
        if (enMain.is(Items.FLINT_AND_STEEL)) {
            voile.enflammer();
            enMain.hurtAndBreak(1, marin, main == InteractionHand.OFF_HAND ? EquipmentSlot.OFFHAND : EquipmentSlot.MAINHAND);
            navire.jouerSon(vise, SoundEvents.FLINTANDSTEEL_USE, 1.0F, 1.0F);
            marin.displayClientMessage(Component.translatable("navire.fentetia.voile.enflammee"), true);
            return true;
        }
        // A water bucket only acts on a burning sail. Otherwise the method returns false and the
        // gesture goes elsewhere.
        if (enMain.is(Items.WATER_BUCKET) && voile.brule()) {
            voile.eteindre();
            // In creative mode the water bucket is kept.
            if (!marin.isCreative()) {
                marin.setItemInHand(main, new ItemStack(Items.BUCKET));
            }
            navire.jouerSon(vise, SoundEvents.FIRE_EXTINGUISH, 1.0F, 1.0F);
            marin.displayClientMessage(Component.translatable("navire.fentetia.voile.eteinte"), true);
            return true;
        }
        return false;
    }

    /** Déploie ou serre une voile. Toujours {@code true} : le geste est pris même
     *  quand la voile ne change pas. */
    public static boolean reglerUneVoile(NavireEntity navire, ServerPlayer gabier, BlockPos vise,
                                         VoileNavire voile, boolean deployer) {
        // When the command changes nothing, there is no broadcast, sound or message, but the
        // gesture still counts as handled.
        if (!voile.commander(deployer)) {
            return true; // aucun changement : rien à diffuser
        }
        GreementReseau.diffuser(navire, voile.ancre(), voile);
        navire.jouerSon(vise, SoundEvents.WOOL_PLACE, 0.8F, deployer ? 1.1F : 0.85F);
        annoncerLeReglage(gabier, voile, "navire.fentetia.voile.reglee");
        return true;
    }

    private static void annoncerLeReglage(ServerPlayer marin, VoileNavire voile, String cle) {
        marin.displayClientMessage(Component.translatable(cle, voile.pourcentageVise()), true);
        // A torn sail warning goes to chat, not the action bar. Integrity 0.42 shows as 42.
        if (!voile.porte()) {
            marin.displayClientMessage(Component.translatable(
                    "navire.fentetia.voile.dechiree", Math.round(voile.integrite() * 100)), false);
        }
    }

    /** Règle depuis la barre la plus grande voile du navire. {@code false} si le
     *  navire n'a aucune voile. */
    public static boolean reglerGrandVoile(NavireEntity navire, ServerPlayer pilote, boolean deployer) {
        VoileNavire grandVoile = grandVoile(navire);
        if (grandVoile == null) {
            pilote.displayClientMessage(Component.translatable("navire.fentetia.voile.aucune"), true);
            return false;
        }
        if (!grandVoile.commander(deployer)) {
            return true;
        }
        GreementReseau.diffuser(navire, grandVoile.ancre(), grandVoile);
        // Le son part de l'ancre de la voile elle-même.
        navire.jouerSon(grandVoile.ancre(), SoundEvents.WOOL_PLACE, 1.0F, deployer ? 1.1F : 0.85F);
        annoncerLeReglage(pilote, grandVoile, "navire.fentetia.voile.grand_voile");
        return true;
    }

    /** La voile de plus grande surface, ou {@code null} si le navire n'en a aucune. */
    @Nullable
    public static VoileNavire grandVoile(NavireEntity navire) {
        VoileNavire meilleure = null;
        for (VoileNavire voile : navire.voiles().values()) {
            // The strict comparison keeps the first sail met on equal surfaces, following the
            // map's iteration order.
            if (meilleure == null || voile.surface() > meilleure.surface()) {
                meilleure = voile;
            }
        }
        return meilleure;
    }

    /** Le pourcentage ÉTABLI des voiles, pondéré par la surface de chacune. */
    public static int pourcentageEtabli(NavireEntity navire) {
        Map<BlockPos, VoileNavire> voiles = navire.voiles();
        int total = 0;
        double dehors = 0.0D;
        for (VoileNavire voile : voiles.values()) {
            total += voile.surface();
            dehors += voile.surfaceActive();
        }
        // A zero total returns 0 instead of dividing by zero. Surfaces 10 and 30 with active 5 and
        // 30 give 35 × 100 / 40 = 87.5, which rounds to 88. The clamp holds the result within 0 to
        // 100.
        return total == 0 ? 0 : Mth.clamp((int) Math.round(dehors * 100.0D / total), 0, 100);
    }
}
