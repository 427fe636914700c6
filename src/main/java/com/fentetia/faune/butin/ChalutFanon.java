/*
 * Implements a single-stack net with 128 uses that, when used by a player standing in water, pulls
 * nearby water animals, dropped items and empty boats toward that player. use checks the cooldown
 * and water condition first, then on the server calls tirer. tirer builds a box ahead of the
 * player's gaze, filters the entities inside through attirable, and adds a pull toward the player
 * to each one's current motion. Each server-side pull costs one durability point. Both sides then
 * start a 30-tick cooldown and play the retrieve sound.
 */
package com.fentetia.faune.butin;

import com.fentetia.faune.betes.Baleine;
import com.fentetia.faune.betes.BaleineBleue;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * CHALUT à FANON — grand filet tissé de fanons de baleine. Tiré vers soi dans l’eau, il rapproche
 * les créatures aquatiques, les objets flottants et les bateaux vides qui se trouvent devant ; chaque
 * tirage use le filet.
 */
public class ChalutFanon extends Item {

    public ChalutFanon() {
        super(new Properties().stacksTo(1).durability(128));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level niveau, Player joueur, InteractionHand main) {
        ItemStack pile = joueur.getItemInHand(main);
        // Fails with the stack unchanged while the cooldown runs or when the player is out of
        // water, so the net does nothing on land.
        if (joueur.getCooldowns().isOnCooldown(this) || !joueur.isInWater()) {
            return InteractionResultHolder.fail(pile);
        }
        // Entity motion and durability change only on the server; the client still reaches the
        // cooldown and sound below.
        if (!niveau.isClientSide) {
            tirer(joueur);
            pile.hurtAndBreak(1, joueur, LivingEntity.getSlotForHand(main));
        }
        // 30 ticks, 1.5 s at 20 ticks per second, before the next pull is allowed.
        joueur.getCooldowns().addCooldown(this, 30);
        niveau.playSound(null, joueur.blockPosition(), SoundEvents.FISHING_BOBBER_RETRIEVE, SoundSource.PLAYERS,
                0.8F, 0.6F);
        return InteractionResultHolder.sidedSuccess(pile, niveau.isClientSide);
    }

    /** Déroule le filet : rapproche toutes les cibles comprises dans la poche devant le joueur. */
    private static void tirer(Player joueur) {
        Vec3 regard = joueur.getLookAngle();
        // The centre sits 0.6 above the feet and 4 blocks along the look vector; a player at x=0
        // looking flat along +x gets a centre at x=4.
        Vec3 centre = joueur.position().add(0, 0.6, 0).add(regard.scale(4.0));
        // The box starts as a cube 4.4 blocks wide around the centre and is stretched 5 more
        // blocks along the gaze, so in the example above it spans x 1.8 to 11.2.
        AABB boite = new AABB(centre, centre).inflate(2.2).expandTowards(regard.scale(5.0));
        // The player is excluded from the query; attirable decides for every other entity.
        for (Entity entite : joueur.level().getEntities(joueur, boite, ChalutFanon::attirable)) {
            Vec3 vers = joueur.position().subtract(entite.position());
            // Skips an entity standing on the player's position, where normalizing the near-zero
            // offset would give no usable direction.
            if (vers.lengthSqr() < 1.0e-4) {
                continue;
            }
            // Keeps 35% of the current velocity and adds 0.38 per tick toward the player; a fish
            // drifting 0.2 away ends at 0.07 away plus 0.38 toward, a net 0.31 toward.
            entite.setDeltaMovement(entite.getDeltaMovement().scale(0.35).add(vers.normalize().scale(0.38)));
            // Flags the velocity change so the new motion is sent to clients.
            entite.hurtMarked = true;
            entite.hasImpulse = true;
        }
        if (joueur.level() instanceof ServerLevel serveur) {
            serveur.sendParticles(ParticleTypes.BUBBLE, centre.x, centre.y, centre.z, 10, 0.6, 0.3, 0.6, 0.02);
        }
    }

    /** Cibles attirables : créatures d’eau, objets au sol (ItemEntity) et bateaux vides — jamais les baleines. */
    private static boolean attirable(Entity entite) {
        if (!entite.isAlive() || entite.isPassenger() || entite instanceof Player) {
            return false;
        }
        if (entite instanceof Baleine || entite instanceof BaleineBleue) {
            return false;
        }
        // A boat qualifies only while nobody is aboard.
        if (entite instanceof Boat) {
            return entite.getPassengers().isEmpty();
        }
        // Every remaining entity must be a water animal or a dropped item stack.
        return entite instanceof WaterAnimal || entite instanceof ItemEntity;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack pile) {
        return UseAnim.BOW;
    }

    @Override
    public void appendHoverText(ItemStack pile, Item.TooltipContext contexte,
                                List<Component> texte, TooltipFlag drapeau) {
        texte.add(Component.translatable("tooltip.fentetia_faune.chalut_fanon").withStyle(ChatFormatting.GRAY));
    }
}
