/*
 * Handles two defences against mobs, run on the server. The Voile is stored as an expiry game time
 * in an entity's persistent data. While it lasts, the first damage that has a causing entity is
 * cancelled, and the Voile is removed. Nuée screens are kept per dimension in a static map. Each
 * screen is a centre and an end time; while it is active, any mob targeting inside its radius, or
 * standing inside it, loses its target, both when a new target is being set and on a purge every 4
 * ticks. The static counters only ever count up.
 */
package com.fentetia.hole.faune.s13;

import com.fentetia.hole.succes.Succes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Deux parades contre les mobs : la fiole de Voile, qui disperse le premier
 * coup reçu, et l'Écran de nuée, une zone au sol où les mobs perdent leur
 * cible.
 */
@EventBusSubscriber(modid = "fentetia")
public final class VoileNuee {

    private VoileNuee() {}

    /** 30 s de Voile à la prise. */
    public static final int VOILE = 600;
    /** Durée de chaque nuée, en ticks. */
    public static final int DUREE = 160;
    /**
     * Radius of a screen, measured as straight-line distance from its centre, not as a box.
     */
    public static final double RAYON = 4.5;

    // --- Voile (fiole) ---

    public static final String CLE = "hole_voile_nuee";

    /** Compteurs. */
    public static int voiles;
    /**
     * Incremented, respectively, for each cancelled hit, each screen placed and each target
     * cleared.
     */
    public static int coupsDisperses;
    public static int ecrans;
    public static int cibles;

    /**
     * Overwrites any earlier expiry, so drinking again restarts the countdown from now instead of
     * adding to it.
     */
    public static void voiler(LivingEntity entity, int duree) {
        entity.getPersistentData().putLong(CLE,
                entity.level().getGameTime() + duree);
        voiles++;
    }

    /**
     * The Voile is still active on the tick before its stored end and no longer on that tick.
     */
    public static boolean voile(LivingEntity entity) {
        return entity.getPersistentData().contains(CLE)
                && entity.getPersistentData().getLong(CLE)
                > entity.level().getGameTime();
    }

    /**
     * Damage that passes invulnerability, fall, fire and lightning damage are never dispersed, and
     * neither is damage with no causing or direct entity.
     */
    public static boolean dispersable(DamageSource source) {
        return !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                && !source.is(DamageTypeTags.IS_FALL)
                && !source.is(DamageTypeTags.IS_FIRE)
                && !source.is(DamageTypeTags.IS_LIGHTNING)
                && (source.getEntity() != null
                        || source.getDirectEntity() != null);
    }

    /** Premier coup dispersable : il est annulé et le Voile se dissipe. */
    @SubscribeEvent
    public static void coup(LivingIncomingDamageEvent event) {
        LivingEntity cible = event.getEntity();
        // Runs only on the server, where the damage actually applies and the persistent data holds
        // the authoritative value.
        if (cible.level().isClientSide) {
            return;
        }
        if (!voile(cible) || !dispersable(event.getSource())) {
            return;
        }
        event.setCanceled(true);
        // Removing the key makes the Voile single-use: a second hit in the same time window lands
        // normally.
        cible.getPersistentData().remove(CLE);
        coupsDisperses++;
        if (cible.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.LARGE_SMOKE,
                    cible.getX(), cible.getY() + cible.getBbHeight() * .5,
                    cible.getZ(), 24, .4, .5, .4, .04);
            level.playSound(null, cible.blockPosition(),
                    SoundEvents.BREEZE_DEFLECT, SoundSource.PLAYERS, 1f, .7f);
        }
        if (cible instanceof ServerPlayer sp) {
            Succes.declencher(sp, "s13_voile");
            // The second argument shows the message above the hotbar instead of in chat.
            sp.displayClientMessage(
                    Component.translatable("message.fentetia_hole.voile.disperse"),
                    true);
        }
    }

    /** Fumée autour du joueur voilé, tous les 5 ticks. */
    @SubscribeEvent
    public static void fumer(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer joueur)) {
            return;
        }
        // tickCount % 5 spreads the smoke to one burst every 5 ticks per player, only while the
        // Voile is active.
        if (joueur.tickCount % 5 != 0 || !voile(joueur)) {
            return;
        }
        if (joueur.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.SMOKE, joueur.getX(),
                    joueur.getY() + 1.0, joueur.getZ(), 3, .3, .5, .3, 0.0);
        }
    }

    /** Fiole bue comme une potion : accorde le Voile. */
    public static class Fiole extends Item {
        public Fiole(Item.Properties properties) {
            super(properties);
        }

        @Override
        public UseAnim getUseAnimation(ItemStack stack) {
            return UseAnim.DRINK;
        }

        @Override
        public int getUseDuration(ItemStack stack, LivingEntity entity) {
            // Drinking takes 32 ticks before finishUsingItem runs.
            return 32;
        }

        @Override
        public InteractionResultHolder<ItemStack> use(Level level,
                Player player, InteractionHand hand) {
            return ItemUtils.startUsingInstantly(level, player, hand);
        }

        @Override
        public ItemStack finishUsingItem(ItemStack stack, Level level,
                LivingEntity entity) {
            // The Voile is granted on the server only; the stack handling below runs on both
            // sides.
            if (!level.isClientSide) {
                voiler(entity, VOILE);
                level.playSound(null, entity.blockPosition(),
                        SoundEvents.BREEZE_IDLE_AIR, SoundSource.PLAYERS,
                        .8f, .6f);
            }
            // In creative mode, the stack is returned untouched and no bottle is given.
            if (entity instanceof Player joueur && joueur.getAbilities().instabuild) {
                return stack;
            }
            stack.shrink(1);
            if (stack.isEmpty()) {
                // When the last vial is drunk, the empty bottle takes its place in the hand.
                return new ItemStack(Items.GLASS_BOTTLE);
            }
            // Flacon vide rendu (potion-style), drop si plein
            if (entity instanceof Player joueur
                    && !joueur.getInventory().add(new ItemStack(Items.GLASS_BOTTLE))) {
                joueur.drop(new ItemStack(Items.GLASS_BOTTLE), false);
            }
            return stack;
        }

        @Override
        public void appendHoverText(ItemStack stack, TooltipContext context,
                List<Component> tooltip, TooltipFlag flag) {
            tooltip.add(Component.translatable("tooltip.fentetia_hole"
                    + ".fiole_nuee").withStyle(ChatFormatting.DARK_PURPLE));
        }
    }

    // --- Écran de nuée ---

    /** Pose un Écran de nuée à la position du joueur. */
    public static class EcranObjet extends Item {
        public EcranObjet(Item.Properties properties) {
            super(properties);
        }

        @Override
        public InteractionResultHolder<ItemStack> use(Level level,
                Player player, InteractionHand hand) {
            ItemStack stack = player.getItemInHand(hand);
            // The screen is created only on the server; the cooldown and the consumption run on
            // both sides so the client shows them at once.
            if (level instanceof ServerLevel serveur) {
                poser(serveur, player.position());
            }
            // A 40-tick cooldown is set before consuming, so the item cannot be used again right
            // away.
            player.getCooldowns().addCooldown(this, 40);
            stack.consume(1, player);
            return InteractionResultHolder.sidedSuccess(stack,
                    level.isClientSide);
        }

        @Override
        public void appendHoverText(ItemStack stack, TooltipContext context,
                List<Component> tooltip, TooltipFlag flag) {
            tooltip.add(Component.translatable("tooltip.fentetia_hole"
                    + ".ecran_nuee").withStyle(ChatFormatting.DARK_PURPLE));
        }
    }

    /**
     * fin is the game tick at which the screen stops working; dans treats it as expired from that
     * tick on.
     */
    public record Ecran(Vec3 centre, long fin) {}

    /**
     * Shared by every level and keyed by dimension, so each dimension's screens are checked and
     * expired on their own.
     */
    static final Map<ResourceKey<Level>, List<Ecran>> ECRANS = new HashMap<>();

    /** Oublie toutes les nuées. */
    public static void vider() {
        ECRANS.clear();
    }

    public static List<Ecran> ecrans(Level level) {
        // Creates the list on first use, so poser always has a list to add to.
        return ECRANS.computeIfAbsent(level.dimension(), key -> new ArrayList<>());
    }

    /** Une nuée expirée ne dissimule plus rien. */
    public static boolean dans(List<Ecran> liste, Vec3 pos, long temps) {
        for (Ecran e : liste) {
            // Example: a screen centred at (0, 64, 0) covers (3, 64, 3), at a distance of about
            // 4.24, but not (4, 64, 2), at about 4.47, which is still within 4.5 but only by a
            // small margin, so the test is a sphere and not a square.
            if (e.fin() > temps && e.centre().distanceTo(pos) <= RAYON) {
                return true;
            }
        }
        return false;
    }

    public static boolean dans(Level level, Vec3 pos) {
        List<Ecran> liste = ECRANS.get(level.dimension());
        // Uses get rather than ecrans, so a read never creates an empty list for the dimension.
        return liste != null && dans(liste, pos, level.getGameTime());
    }

    public static Ecran poser(ServerLevel level, Vec3 centre) {
        Ecran nuee = new Ecran(centre, level.getGameTime() + DUREE);
        ecrans(level).add(nuee);
        ecrans++;
        level.sendParticles(ParticleTypes.LARGE_SMOKE, centre.x,
                centre.y + 1, centre.z, 60, 1.8, 1.0, 1.8, 0.02);
        level.playSound(null, BlockPos.containing(centre),
                SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS, 1.2f, .5f);
        // Purges at once, so mobs already chasing someone lose interest on the tick the screen
        // appears instead of up to 4 ticks later.
        purger(level);
        return nuee;
    }

    /** Fait perdre leur cible aux mobs touchés par une nuée et les compte. */
    public static int purger(ServerLevel level) {
        List<Ecran> liste = ECRANS.get(level.dimension());
        if (liste == null || liste.isEmpty()) {
            return 0;
        }
        int n = 0;
        long temps = level.getGameTime();
        for (Ecran e : liste) {
            if (e.fin() <= temps) {
                continue;
            }
            // The search box reaches 28.5 blocks around the centre, so it includes mobs outside
            // the screen whose target stands inside one.
            AABB zone = new AABB(e.centre(), e.centre()).inflate(28.5);
            for (Mob mob : level.getEntitiesOfClass(Mob.class, zone)) {
                LivingEntity target = mob.getTarget();
                if (target == null) {
                    continue;
                }
                // A mob is cleared if either its target or the mob itself is inside any active
                // screen of the dimension, not only the screen being scanned.
                if (!dans(liste, target.position(), temps)
                        && !dans(liste, mob.position(), temps)) {
                    continue;
                }
                // Once cleared, the mob's target is null, so a later screen in the same pass skips
                // it and it is counted only once.
                perdre(mob, target);
                n++;
            }
        }
        return n;
    }

    static void perdre(Mob mob, LivingEntity target) {
        mob.setTarget(null);
        // Navigation is stopped as well, so the mob does not keep walking along the path it
        // already had.
        mob.getNavigation().stop();
        cibles++;
        if (target instanceof ServerPlayer sp) {
            Succes.declencher(sp, "s13_ecran");
        }
    }

    /** Un mob ne peut viser ni dans ni depuis une nuée. */
    @SubscribeEvent
    public static void viser(LivingChangeTargetEvent event) {
        LivingEntity nouvelle = event.getNewAboutToBeSetTarget();
        // A null new target, meaning the mob drops its target, is always allowed through.
        if (nouvelle == null || event.getEntity().level().isClientSide) {
            return;
        }
        if (dans(event.getEntity().level(), nouvelle.position())
                || dans(event.getEntity().level(), event.getEntity().position())) {
            // Replacing the new target with null cancels the attack choice, but leaves the event
            // running.
            event.setNewAboutToBeSetTarget(null);
        }
    }

    /** Expire les nuées ; tous les 4 ticks, purge les cibles et fume. */
    @SubscribeEvent
    public static void tic(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        List<Ecran> liste = ECRANS.get(level.dimension());
        if (liste == null || liste.isEmpty()) {
            return;
        }
        long temps = level.getGameTime();
        // Expired screens are removed on every tick, before the purge, so purger and the particle
        // loop only see live screens.
        liste.removeIf(e -> e.fin() <= temps);
        // Uses the level's game time, so all screens in a dimension purge on the same ticks.
        if (temps % 4 != 0) {
            return;
        }
        purger(level);
        for (Ecran e : liste) {
            Vec3 c = e.centre();
            // The horizontal spread of 2.025 is 0.45 times RAYON, which keeps the particles near
            // the covered area.
            level.sendParticles(ParticleTypes.LARGE_SMOKE, c.x, c.y + 1, c.z,
                    8, 2.025, 1.0, 2.025, 0.005);
            level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE,
                    c.x, c.y + .5, c.z, 2, 1.8, .3, 1.8, 0.01);
        }
    }

    /**
     * Recharge le Baton à 3 charges s'il en a moins, en consommant un cœur
     * de plasma.
     */
    public static boolean recharger(ItemStack baton, ItemStack coeur, @Nullable Player joueur) {
        // Recharges only a BatonFoudroyant with fewer than 3 charges, using a plasma heart; any
        // other pair returns false and changes nothing.
        if (baton.getItem() instanceof BatonFoudroyant
                && coeur.is(FauneS13.COEUR_PLASMA.get())
                && BatonFoudroyant.charges(baton) < 3) {
            BatonFoudroyant.charges(baton, 3);
            if (joueur != null) {
                // With a player, one heart is taken through consume; without one, the stack is
                // shrunk directly.
                coeur.consume(1, joueur);
            } else {
                coeur.shrink(1);
            }
            return true;
        }
        return false;
    }

    /** Cœur de plasma : recharge le Baton foudroyant. */
    public static class Coeur extends Item {
        public Coeur(Item.Properties properties) {
            super(properties);
        }

        @Override
        public void appendHoverText(ItemStack stack, TooltipContext context,
                List<Component> tooltip, TooltipFlag flag) {
            tooltip.add(Component.translatable("tooltip.fentetia_hole"
                    + ".coeur_plasma").withStyle(ChatFormatting.LIGHT_PURPLE));
        }
    }
}
