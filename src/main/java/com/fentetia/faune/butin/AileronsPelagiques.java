package com.fentetia.faune.butin;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Ailerons pélagiques — bottes de nage. Dans l'eau, sans appui sur les
 * touches, le joueur s'arrête net à l'horizontale ; en sprintant avec un
 * mouvement surtout latéral, il est projeté sur le côté.
 */
public class AileronsPelagiques extends ArmorItem {
    /**
     * Tick of each player's last dash. A player with no entry reads as -100, so the first dash
     * always passes the gap check.
     */
    private static final Map<UUID, Integer> DERNIER_DASH = new WeakHashMap<>();
    /** Same record for the client side, kept apart so each thread has its own map and tick counts. */
    private static final Map<UUID, Integer> DERNIER_DASH_CLIENT = new WeakHashMap<>();

    public AileronsPelagiques() {
        super(ArmorMaterials.LEATHER, ArmorItem.Type.BOOTS,
                new Item.Properties().durability(160));
    }

    @Override
    public void appendHoverText(ItemStack pile, TooltipContext contexte, List<Component> texte,
                                TooltipFlag drapeau) {
        texte.add(Component.translatable("tooltip.fentetia_faune.ailerons_pelagiques").withStyle(ChatFormatting.GRAY));
    }

    public static void freinage(PlayerTickEvent.Post evenement) {
        Player joueur = evenement.getEntity();
        if (joueur.isSpectator() || joueur.isPassenger()) {
            return;
        }
        if (!joueur.getItemBySlot(EquipmentSlot.FEET).is(ButinRenard.AILERONS.get())) {
            return;
        }
        if (!joueur.isInWater()) {
            return;
        }
        float avant = joueur.zza;
        float cote = joueur.xxa;
        // rien dans les jambes : on fige tout net dans l'eau (pas de lente
        // dérive après la poussée d'un état précédent)
        boolean immobile = Math.abs(avant) < 0.05f && Math.abs(cote) < 0.05f;
        // Only horizontal motion is zeroed. Vertical speed is kept, so sinking or rising goes on.
        if (immobile) {
            Vec3 v = joueur.getDeltaMovement();
            joueur.setDeltaMovement(0.0, v.y, 0.0);
            return;
        }
        // rien ne se passe tant que le joueur ne sprinte pas
        if (!joueur.isSprinting()) {
            return;
        }
        // Strafe input must be at least 0.5 in size before any dash.
        if (Math.abs(cote) < 0.5f) {
            return;
        }
        // il faut un vrai mouvement latéral, qui l'emporte sur l'avant
        if (Math.abs(cote) < Math.abs(avant)) {
            return;
        }
        // un appui rapproché ne se double pas
        Map<UUID, Integer> derniers = joueur.level().isClientSide ? DERNIER_DASH_CLIENT : DERNIER_DASH;
        int dernier = derniers.getOrDefault(joueur.getUUID(), -100);
        // At least 12 ticks between dashes. A dash at tick 200 allows the next one from tick 212.
        if (joueur.tickCount >= dernier && joueur.tickCount - dernier < 12) {
            return;
        }
        derniers.put(joueur.getUUID(), joueur.tickCount);
        // Yaw goes from degrees to radians. At yaw 0 the push is (±0.95, 0) on x, along the
        // player's side axis, with no forward part.
        float cap = joueur.getYRot() * Mth.DEG_TO_RAD;
        double sens = Math.signum(cote); // ailerons à bâbord ou à tribord
        Vec3 v = joueur.getDeltaMovement();
        joueur.setDeltaMovement(Mth.cos(cap) * sens * 0.95,
                v.y,
                Mth.sin(cap) * sens * 0.95);
        // hurtMarked makes the server resend this velocity to the client. Without it the client
        // keeps its own motion.
        joueur.hasImpulse = true;
        joueur.hurtMarked = true;
        // Sound and bubbles come only from the server level, which passes them on to nearby
        // clients.
        if (joueur.level() instanceof ServerLevel serveur) {
            serveur.playSound(null, joueur.blockPosition(),
                    SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.45f, 1.45f);
            serveur.sendParticles(ParticleTypes.BUBBLE,
                    joueur.getX(), joueur.getY() + 0.3, joueur.getZ(),
                    8, 0.3, 0.15, 0.3, 0.02);
        }
    }
}
