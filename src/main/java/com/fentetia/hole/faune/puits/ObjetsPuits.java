package com.fentetia.hole.faune.puits;

import com.fentetia.hole.FentetiaHole;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Les OBJETS du puits tirés de la faune.
 *
 * VOILE DE L'HAPPEVOILE : tenu en l'air, il fait planer :
 *   - chute plafonnée à 0,1 bloc/tic ;
 *   - gouverne : on POUSSE le vecteur horizontal dans le sens du regard, avec
 *     un plafond de vitesse ;
 *   - le voile s'use : 1 point de solidité par seconde de vol.
 */
public final class ObjetsPuits {

    private ObjetsPuits() {}

    public static final DeferredItem<Item> MEMBRANE =
            FentetiaHole.OBJETS.registerSimpleItem("hole_membrane_happevoile");

    /**
     * At 1 point per airborne second, DURABILITE = 432 gives 7.2 minutes of flight.
     */
    public static final DeferredItem<Voile> VOILE =
            FentetiaHole.OBJETS.register("hole_voile_happevoile",
                    () -> new Voile(new Item.Properties().durability(Voile.DURABILITE)));

    public static void init() { /* force le chargement de la classe et de ses enregistrements */ }

    /** Voile planeur : chute plafonnée, poussée dans le sens du regard. */
    public static final class Voile extends Item {

        public static final int DURABILITE = 432;
        /** Plafond de chute (bloc/tic). */
        public static final double CHUTE = -0.1;
        /** Poussée vers l'avant (bloc/tic²). */
        public static final double POUSSEE = 0.02;
        /** Plafond de vitesse horizontale environ 9 bloc/s. */
        public static final double VMAX = 0.45;

        public Voile(Properties p) { super(p); }

        @Override
        public InteractionResultHolder<ItemStack> use(Level n, Player j, InteractionHand main) {
            // Déployable au maintien.
            j.startUsingItem(main);
            // consume keeps the item in use for as long as the button is held.
            return InteractionResultHolder.consume(j.getItemInHand(main));
        }

        @Override
        public int getUseDuration(ItemStack pile, LivingEntity e) {
            // 72000 ticks is one hour, so in practice the use lasts until release.
            return 72000;
        }

        @Override
        public UseAnim getUseAnimation(ItemStack pile) {
            return UseAnim.BLOCK;   // tenu devant, comme un bouclier
        }

        @Override
        public void onUseTick(Level n, LivingEntity e, ItemStack pile, int reste) {
            planer(e);
            // 1 point de solidité par seconde de vol.
            if (!n.isClientSide && !e.onGround() && (getUseDuration(pile, e) - reste) % 20 == 19) {
                // getUseDuration - reste counts ticks of use. Wear falls on ticks 19, 39 and so
                // on, but only while airborne and on the server.
                pile.hurtAndBreak(1, e, e.getUsedItemHand() == InteractionHand.MAIN_HAND
                        ? EquipmentSlot.MAINHAND
                        : EquipmentSlot.OFFHAND);
            }
        }

        /** Le plané : chute plafonnée, poussée avant gouvernée par le regard. */
        public static boolean planer(LivingEntity e) {
            // No gliding on the ground, in water or lava, or while riding.
            if (e.onGround() || e.isInWater() || e.isInLava() || e.isPassenger()) return false;
            Vec3 v = e.getDeltaMovement();
            Vec3 regard = e.getLookAngle();
            double h = Math.hypot(regard.x, regard.z);
            double vx = v.x, vz = v.z;
            // Looking straight up or down leaves no horizontal direction, so only the fall cap
            // applies.
            if (h > 1e-4) {
                vx += regard.x / h * POUSSEE;
                vz += regard.z / h * POUSSEE;
            }
            double vh = Math.hypot(vx, vz);
            // Rescaling keeps the heading: vx 0.4 and vz 0.3 (0.5 in all) become 0.36 and 0.27.
            if (vh > VMAX) { vx *= VMAX / vh; vz *= VMAX / vh; }
            // This caps only downward speed. Upward motion is kept.
            e.setDeltaMovement(vx, Math.max(v.y, CHUTE), vz);
            // The fall distance is cleared every gliding tick, so landing deals no fall damage.
            e.resetFallDistance();
            return true;
        }

        @Override
        public void appendHoverText(ItemStack pile, TooltipContext ctx, List<Component> lignes, TooltipFlag f) {
            lignes.add(Component.translatable("tooltip.fentetia_hole.hole_voile_happevoile"));
        }
    }
}
