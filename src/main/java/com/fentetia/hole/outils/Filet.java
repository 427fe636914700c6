/*
 * Keeps one small, non-hostile mob inside the item's custom data and puts it back into the world
 * later. Right-clicking a mob runs the checks plein and prenable, then on the server calls
 * prendre. prendre saves the mob's tag under PRISE, stores its name as JSON, and discards the mob.
 * Using a full net on a block picks a spot and calls relacher, which loads and adds the entity and
 * only then clears the data. The tooltip reads the stored name back without loading the entity.
 */
package com.fentetia.hole.outils;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;

/** Filet : capture un petit mob non hostile et le garde dans l'objet jusqu'à le relâcher. */
public class Filet extends ObjetAide {
    /** Taille maximale (largeur, hauteur) d'un mob capturable. */
    public static final float LARGE = 0.7f, HAUT = 0.9f;
    /**
     * Key of the saved entity tag; its presence alone is what makes the net count as full.
     */
    public static final String PRISE = "prise";

    public Filet(Properties p) { super(p); }

    /**
     * A stack with no custom data falls back to EMPTY, so a fresh net reads as empty.
     */
    public static boolean plein(ItemStack s) {
        return s.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().contains(PRISE);
    }

    /**
     * The bounding box is compared with LARGE and HAUT: for example, 0.6 wide by 0.9 high passes,
     * while 0.8 wide fails; riders, ridden mobs and leashed mobs are refused.
     */
    public static boolean prenable(Entity e) {
        return e instanceof Mob m && !(e instanceof Enemy) && m.isAlive()
                && !m.isPassenger() && !m.isVehicle()
                && e.getBbWidth() <= LARGE && e.getBbHeight() <= HAUT && !m.isLeashed();
    }

    /** Capture la cible dans le filet ; false si le filet est plein ou la cible impossible à prendre. */
    public static boolean prendre(ItemStack s, LivingEntity vivant) {
        if (plein(s) || !prenable(vivant)) return false;
        CompoundTag corps = new CompoundTag();
        // When save returns false, nothing is written to the stack and the mob stays in the world.
        if (!vivant.save(corps)) return false; // mob refuse la sauvegarde
        // Without these keys, the loaded copy keeps the UUID it was created with, and its position
        // comes only from the moveTo in relacher.
        corps.remove("UUID");
        corps.remove("Pos");
        CompoundTag tag = new CompoundTag();
        tag.put(PRISE, corps);
        // The display name is kept apart so the tooltip can show it without rebuilding the entity.
        tag.putString("nom", Component.Serializer.toJson(vivant.getName(), vivant.registryAccess()));
        s.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        if (vivant.level() instanceof ServerLevel sl) {
            // Effet de capture : particules et son.
            sl.sendParticles(ParticleTypes.POOF, vivant.getX(), vivant.getY() + 0.3, vivant.getZ(), 6, 0.2, 0.2, 0.2, 0.01);
            sl.playSound(null, vivant.blockPosition(), SoundEvents.WOOL_HIT, SoundSource.PLAYERS, 1f, 1.4f);
        }
        // The mob is removed only after the stack holds its data.
        vivant.discard();
        return true;
    }

    /** Relâche la prise autour de pos. null si le chargement échoue (le filet garde sa prise). */
    public static Entity relacher(ItemStack s, ServerLevel sl, BlockPos pos) {
        CompoundTag tag = s.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!tag.contains(PRISE)) return null;
        // The callback centres the entity on the block with a random yaw: pos (10, 64, -3) gives
        // (10.5, 64, -2.5).
        Entity e = EntityType.loadEntityRecursive(tag.getCompound(PRISE), sl, x -> {
            x.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, sl.random.nextFloat() * 360f, 0f);
            return x;
        });
        // Returning before the remove below means a failed load or spawn leaves the catch in the
        // net.
        if (e == null || !sl.addFreshEntity(e)) return null;
        s.remove(DataComponents.CUSTOM_DATA);
        sl.playSound(null, pos, SoundEvents.WOOL_PLACE, SoundSource.PLAYERS, 1f, 1.5f);
        return e;
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack s, Player joueur, LivingEntity vivant, InteractionHand main) {
        // Works on the stack in the given hand, so the capture is written into the player's own
        // item.
        ItemStack reel = joueur.getItemInHand(main);
        // PASS lets other interactions with the mob go ahead.
        if (plein(reel) || !prenable(vivant)) return InteractionResult.PASS;
        if (!joueur.level().isClientSide) prendre(reel, vivant);
        return InteractionResult.sidedSuccess(joueur.level().isClientSide);
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        ItemStack s = ctx.getItemInHand();
        if (!plein(s)) return InteractionResult.PASS;
        if (ctx.getLevel() instanceof ServerLevel sl) {
            // A replaceable clicked block is used as the release spot; otherwise the neighbour on
            // the clicked face is used.
            BlockPos pos = ctx.getLevel().getBlockState(ctx.getClickedPos()).canBeReplaced()
                    ? ctx.getClickedPos() : ctx.getClickedPos().relative(ctx.getClickedFace());
            // Only the server reaches this; the client reports success.
            if (relacher(s, sl, pos) == null) return InteractionResult.FAIL;
        }
        return InteractionResult.sidedSuccess(ctx.getLevel().isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack s, TooltipContext ctx, List<Component> lignes, TooltipFlag flag) {
        super.appendHoverText(s, ctx, lignes, flag);
        CompoundTag tag = s.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!tag.contains(PRISE)) return;
        Component nom = null;
        // The name can only be parsed when registries are available; otherwise "?" is shown.
        if (ctx.registries() != null) {
            try { nom = Component.Serializer.fromJson(tag.getString("nom"), ctx.registries()); }
            catch (RuntimeException ignore) { nom = null; } // nom corrompu : infobulle tolérante
        }
        lignes.add(Component.translatable(cle() + ".plein",
                nom == null ? Component.literal("?") : nom).withStyle(ChatFormatting.GOLD));
    }
}
