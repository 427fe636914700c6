package com.fentetia.hole.escalade;

import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate10.OsFragiles;
import com.fentetia.hole.strate10.Strate10;
import com.fentetia.hole.succes.Succes;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Baudriers : niveau porté (aux jambières ou monté sur une jambière), acoups des
 * chutes arrêtées, fractures en strate 10 et fil de la tisseuse.
 */
public final class Baudriers {

    /**
     * Values returned by niveau: rang + 1, or 0 without a harness.
     */
    public static final int SANS = 0;
    public static final int BASE = 1;
    public static final int ARPENTEUR = 2;
    public static final int TISSEUSE = 3;
    public static final int MEDULLITE = 4;
    public static final int KERAUNITE = 5;

    /** Dégâts d'un acoup. */
    public static final float ACOUP_PV = 2f;

    /// Réduction des dégâts d'orage au baudrier kéraunite.
    public static final float ORAGE = 0.25f;

    /// Le FIL de la tisseuse : chute minimale avant de se poser sur une corde proche.
    public static final float FIL_CHUTE = 6f;

    /**
     * Radius in blocks; cordeProche compares it squared against the squared distance.
     */
    public static final int FIL_PORTEE = 4;

    /**
     * 30 seconds at 20 ticks per second, i.e. 600 ticks.
     */
    public static final int FIL_RECHARGE = 30 * 20;

    /** Compteurs : acoups sans baudrier, acoups statiques avec baudrier. */
    public static int acoups;
    public static int secs;

    private Baudriers() {}

    /** Le baudrier que porte l'entité (aux jambières). */
    public static ItemStack porte(LivingEntity e) {
        ItemStack s = e.getItemBySlot(EquipmentSlot.LEGS);
        // A single-item copy, so changes to the result never touch the equipped stack.
        return s.getItem() instanceof Baudrier ? s.copyWithCount(1) : monte(s);
    }

    /** Baudrier monté sur une jambière, ou vide. */
    public static ItemStack monte(ItemStack jambieres) {
        ItemContainerContents c = jambieres.get(Escalade.BAUDRIER_MONTE.get());
        return c == null ? ItemStack.EMPTY : c.copyOne();
    }

    /** 1-5 (0 sans). */
    public static int niveau(LivingEntity e) {
        ItemStack b = porte(e);
        // Rang 0 gives BASE (1), rang 4 gives KERAUNITE (5).
        return b.getItem() instanceof Baudrier bd ? bd.rang + 1 : 0;
    }

    /** Multiplicateur d'usure de chute : deux sans baudrier, un sinon. */
    public static int facteur(LivingEntity e) {
        return niveau(e) == SANS ? 2 : 1;
    }

    /** Change le baudrier porté (aux jambières ou monté sur la jambière). */
    public static void remplacer(LivingEntity e, ItemStack baudrier) {
        ItemStack jambieres = e.getItemBySlot(EquipmentSlot.LEGS);
        // If the legs slot holds neither a harness nor leggings with a mounted one, nothing
        // changes.
        if (jambieres.getItem() instanceof Baudrier) {
            e.setItemSlot(EquipmentSlot.LEGS, baudrier.copyWithCount(1));
        } else if (!jambieres.isEmpty() && jambieres.has(Escalade.BAUDRIER_MONTE.get())) {
            jambieres.set(Escalade.BAUDRIER_MONTE.get(),
                    ItemContainerContents.fromItems(List.of(baudrier.copyWithCount(1))));
        }
    }

    /// Acoup d'une chute arrêtée ; renvoie l'usure multipliée par le facteur du baudrier.
    public static int acoup(LivingEntity f, float chute, int usure) {
        return acoup(f, chute, usure, false);
    }

    /** Comme {@link #acoup(LivingEntity, float, int)}, avec ou sans risque de fracture. */
    public static int acoup(LivingEntity f, float chute, int usure, boolean sansFracture) {
        return acoup(f, chute, usure, sansFracture, 0);
    }

    /**
     * amorti 2 : acoup même avec baudrier ; amorti 1 : pas d'acoup sans baudrier.
     */
    public static int acoup(LivingEntity f, float chute, int usure, boolean sansFracture, int amorti) {
        int niv = niveau(f);
        // On the client only the wear is computed. Damage, counters, messages and fractures happen
        // only on the server.
        if (f.level().isClientSide()) {
            return usure * facteur(f);
        }
        // With a harness and amorti 2 the player takes this static jolt. The block below then also
        // grants the arret_baudrier achievement.
        if (amorti == 2 && niv != SANS) {
            secs++;
            f.hurt(f.damageSources().fall(), ACOUP_PV);
            if (f instanceof Player j) {
                j.displayClientMessage(Component.translatable("message.fentetia_hole.corde.statique_acoup"), true);
            }
        }
        // Without a harness, amorti 0 or 2 gives a jolt and amorti 1 gives none. With a harness
        // this branch only grants the achievement.
        if (niv != SANS || amorti != 1) {
            if (niv == SANS) {
                acoups++;
                f.hurt(f.damageSources().fall(), ACOUP_PV);
                f.level().playSound(null, f.getX(), f.getY(), f.getZ(), SoundEvents.PLAYER_HURT_SWEET_BERRY_BUSH,
                        SoundSource.PLAYERS, 0.6f, 0.6f);
                if (f instanceof Player j) {
                    j.displayClientMessage(Component.translatable("message.fentetia_hole.baudrier.acoup"), true);
                }
            } else if (f instanceof ServerPlayer sp) {
                Succes.declencher(sp, "arret_baudrier");
            }
        }
        // strate 10 : fracture au-delà de quatre blocs sans baudrier, de 2,5 avec os fragiles,
        // sauf à partir du rang médullite ou avec une ossature
        if (Strates.estS10(f.level()) && niv < MEDULLITE && !sansFracture && !OsFragiles.ossature(f)) {
            boolean fragile = f.hasEffect(Strate10.OS_FRAGILES);
            // Without a harness a 4-block fall does not fracture, but 4.1 does. With fragile bones
            // any level below MEDULLITE fractures above 2.5.
            if ((niv == SANS || fragile) && chute > (fragile ? 2.5f : 4f)) {
                OsFragiles.fracturer(f);
            }
        }
        return usure * facteur(f);
    }

    /** Facteur des dégâts d'orage (réduit au baudrier kéraunite). */
    public static float orage(LivingEntity e) {
        // 0.75 is 1 minus ORAGE.
        return niveau(e) == KERAUNITE ? 0.75f : 1f;
    }

    /** Succès à la fabrication d'une jambière avec baudrier monté. */
    @SubscribeEvent
    static void fabrique(PlayerEvent.ItemCraftedEvent e) {
        if (e.getEntity() instanceof ServerPlayer sp
                && e.getCrafting().has(Escalade.BAUDRIER_MONTE.get())) {
            Succes.declencher(sp, "baudrier_monte");
        }
    }

    @SubscribeEvent
    static void bulle(ItemTooltipEvent e) {
        ItemStack b = monte(e.getItemStack());
        if (!b.isEmpty()) {
            // Index 1 places the line right after the item name.
            e.getToolTip().add(1, Component.translatable("tooltip.fentetia_hole.baudrier.monte", b.getHoverName())
                    .withStyle(ChatFormatting.GOLD));
        }
    }

    /** Vérifie le FIL à chaque tick du joueur. */
    @SubscribeEvent
    static void tic(PlayerTickEvent.Post e) {
        if (e.getEntity() instanceof ServerPlayer j) {
            fil(j);
        }
    }

    /** Le fil : en chute libre, un baudrier tissé ou mieux pose le joueur sur la
     *  corde la plus proche à portée, puis se recharge. */
    public static boolean fil(ServerPlayer j) {
        // Acts only during a real fall: over 6 blocks, airborne, and not flying, gliding or
        // spectating.
        if (j.fallDistance <= FIL_CHUTE || j.onGround() || j.getAbilities().flying
                || j.isFallFlying() || j.isSpectator()) {
            return false;
        }
        // The recharge is stored on the item at index 2 of BAUDRIERS, whichever harness level is
        // worn.
        if (niveau(j) < TISSEUSE || j.getCooldowns().isOnCooldown(Escalade.BAUDRIERS.get(2).get())
                || SurCorde.surCorde(j)) {
            return false;
        }
        BlockPos c = cordeProche(j.level(), j.position(), FIL_PORTEE);
        if (c == null) {
            return false;
        }
        // The fall distance is kept before the reset, so acoup judges fractures on the real fall.
        float chute = j.fallDistance;
        Vec3 v = Vec3.atBottomCenterOf(c);
        // Velocity is cleared before moving, so the player does not keep falling past the rope.
        j.setDeltaMovement(Vec3.ZERO);
        // un faux joueur est déplacé directement, un vrai joueur téléporté
        if (j instanceof FakePlayer) {
            j.moveTo(v.x, v.y, v.z);
        } else {
            j.teleportTo(v.x, v.y, v.z);
        }
        // Makes the server send the changed motion to the client.
        j.hurtMarked = true;
        j.resetFallDistance();
        j.getCooldowns().addCooldown(Escalade.BAUDRIERS.get(2).get(), FIL_RECHARGE);
        // Level is at least TISSEUSE here, so there is no jolt. In stratum 10 a fracture is
        // possible only with fragile bones below MEDULLITE.
        acoup(j, chute, 1);
        j.serverLevel().playSound(null, v.x, v.y, v.z, SoundEvents.COBWEB_PLACE, SoundSource.PLAYERS, 1f, 0.6f);
        j.displayClientMessage(Component.translatable("message.fentetia_hole.baudrier.fil"), true);
        Succes.declencher(j, "fil_tisseuse");
        return true;
    }

    /** La corde la plus proche du point dans le rayon donné, ou null. */
    public static BlockPos cordeProche(Level n, Vec3 p, int r) {
        BlockPos o = BlockPos.containing(p);
        BlockPos best = null;
        double d = Double.MAX_VALUE;
        // Scans a cube of (2r+1)³ blocks, 729 for r = 4, on every tick while the fall conditions
        // hold.
        for (BlockPos q : BlockPos.betweenClosed(o.offset(-r, -r, -r), o.offset(r, r, r))) {
            if (SurCorde.corde(n.getBlockState(q))) {
                double k = Vec3.atBottomCenterOf(q).distanceToSqr(p);
                // The cube is trimmed to a sphere, and ties keep the first position found.
                // immutable() is needed because betweenClosed reuses one mutable position.
                if (k <= r * r && k < d) {
                    d = k;
                    best = q.immutable();
                }
            }
        }
        return best;
    }
}
