/*
 * Runs a timed stone-giant state. lancer checks gates, stores the expiry tick in COLOSSE_JUSQUA
 * and applies the movement modifiers. The per-tick handler marcher keeps those modifiers on while
 * the state is active, crushes ahead of the player on movement and on each new arm swing, and
 * strips them once the expiry passes. estActif, reading that one attachment against the level
 * time, is the switch both lancer and marcher consult, and ecraser does the shared hitting, XP,
 * magma footprint and particles for steps and punches alike.
 */
package com.fentetia.faction;

import com.fentetia.ModMain;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Colosse : pendant la duree, hauteur de pas accrue et vitesse reduite de 12%.
 * Chaque pas et chaque coup de poing ecrasent devant le joueur, empreinte de magma.
 */
@EventBusSubscriber(modid = "fentetia")
public final class ColosseSort {
    /**
     * Length in ticks; 400 is 20 seconds at 20 ticks per second.
     */
    public static final int DUREE = 400;
    /**
     * Modifier ids; the same id is used to test, add and remove, so a player never carries two
     * copies.
     */
    private static final ResourceLocation PAS = ModMain.id("colosse_pas");
    private static final ResourceLocation VITESSE = ModMain.id("colosse_vitesse");
    /**
     * UUIDs of server players whose arm was swinging on the previous tick, used to detect the
     * start of a swing. The set is static and shared by all players; entries are removed when the
     * swing ends or the state expires.
     */
    private static final Set<UUID> FRAPPAIT = new HashSet<>();

    private ColosseSort() {}

    public static boolean estActif(Player joueur) {
        // A stored value of 0 means never cast. Otherwise the state is active while game time is
        // strictly below the expiry tick: cast at tick 1000 gives expiry 1400, and the state is
        // inactive from tick 1400 on.
        long fin = joueur.getData(ModAttachments.COLOSSE_JUSQUA);
        return fin > 0 && joueur.level().getGameTime() < fin;
    }

    public static boolean lancer(ServerPlayer joueur) {
        ServerLevel niveau = joueur.serverLevel();
        long temps = niveau.getGameTime();
        // Recasting while active fails before cooldown or stone cost are checked.
        if (estActif(joueur)) return false;
        if (HorlogeVolcan.colosse(joueur, temps)) return false;
        if (!CoutMatiere.pierre(joueur)) return false;
        joueur.setData(ModAttachments.COLOSSE_JUSQUA, temps + DUREE);
        poserAllure(joueur);
        HorlogeVolcan.marquerColosse(joueur, temps);
        TetrasomieProgressionHelper.grantElementXp(joueur, 120.0, "terre");
        niveau.playSound(null, joueur.blockPosition(), SoundEvents.RAVAGER_ROAR, SoundSource.PLAYERS, 1.3f, 0.5f);
        niveau.playSound(null, joueur.blockPosition(), SoundEvents.STONE_PLACE, SoundSource.PLAYERS, 1.4f, 0.45f);
        niveau.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                        Blocks.POLISHED_DEEPSLATE.defaultBlockState()),
                joueur.getX(), joueur.getY() + 0.2, joueur.getZ(), 40, 0.7, 0.1, 0.7, 0.15);
        joueur.displayClientMessage(Component.translatable(
                "faction.fentetia.tetrasomie.colosse.activated").withStyle(ChatFormatting.GOLD), true);
        return true;
    }

    @SubscribeEvent
    public static void marcher(PlayerTickEvent.Post evenement) {
        // Only server players are handled, so the client side never applies the effects here.
        if (!(evenement.getEntity() instanceof ServerPlayer joueur)) return;
        if (!estActif(joueur)) {
            // Runs every tick for every inactive player; the hasModifier checks in retirerAllure
            // make this do nothing when no modifier is present.
            retirerAllure(joueur);
            FRAPPAIT.remove(joueur.getUUID());
            return;
        }
        // Re-applied each active tick because transient modifiers are not saved, so a player who
        // reloads during the state gets them back.
        poserAllure(joueur);
        ServerLevel niveau = joueur.serverLevel();
        // Pas lourd : chaque enjambee defonce.
        double dx = joueur.getX() - joueur.xOld;
        double dz = joueur.getZ() - joueur.zOld;
        // Squared horizontal distance moved since the last tick; 0.012 is about 0.11 blocks per
        // tick, so standing still or barely drifting does not stomp.
        boolean avance = dx * dx + dz * dz > 0.012;
        // With the tickCount test, a walking player stomps at most once every 8 ticks.
        if (avance && joueur.tickCount % 8 == 0) {
            ecraser(niveau, joueur, false);
            niveau.playSound(null, joueur.blockPosition(), SoundEvents.RAVAGER_STEP, SoundSource.PLAYERS, 1.0f, 0.65f);
        }
        // Coup de poing = balayage avant + empreinte.
        boolean frappe = joueur.swinging;
        // Rising edge: crushes only on the first tick that swinging becomes true, not on every
        // tick of the swing animation.
        if (frappe && !FRAPPAIT.contains(joueur.getUUID())) {
            ecraser(niveau, joueur, true);
            niveau.playSound(null, joueur.blockPosition(), SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS, 1.1f, 0.55f);
        }
        if (frappe) FRAPPAIT.add(joueur.getUUID());
        else FRAPPAIT.remove(joueur.getUUID());
    }

    private static void poserAllure(Player joueur) {
        AttributeInstance pas = joueur.getAttribute(Attributes.STEP_HEIGHT);
        if (pas != null && !pas.hasModifier(PAS)) {
            // Adds 0.6 to step height; the -0.12 speed modifier with ADD_MULTIPLIED_TOTAL
            // multiplies final speed by 0.88.
            pas.addTransientModifier(new AttributeModifier(PAS, 0.6, AttributeModifier.Operation.ADD_VALUE));
        }
        AttributeInstance vitesse = joueur.getAttribute(Attributes.MOVEMENT_SPEED);
        if (vitesse != null && !vitesse.hasModifier(VITESSE)) {
            vitesse.addTransientModifier(new AttributeModifier(VITESSE, -0.12, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    private static void retirerAllure(Player joueur) {
        AttributeInstance pas = joueur.getAttribute(Attributes.STEP_HEIGHT);
        if (pas != null && pas.hasModifier(PAS)) pas.removeModifier(PAS);
        AttributeInstance vitesse = joueur.getAttribute(Attributes.MOVEMENT_SPEED);
        if (vitesse != null && vitesse.hasModifier(VITESSE)) vitesse.removeModifier(VITESSE);
    }

    private static void ecraser(ServerLevel niveau, ServerPlayer joueur, boolean poing) {
        // Yaw becomes a horizontal forward unit vector: yaw 0 gives (0, 1), facing +Z, and yaw 90
        // gives (-1, 0), facing -X.
        float rad = joueur.getYRot() * Mth.DEG_TO_RAD;
        double fx = -Mth.sin(rad);
        double fz = Mth.cos(rad);
        // A punch reaches further and wider than a step: centre 2.4 blocks ahead with half-width
        // 2.0, against 1.0 ahead with half-width 1.1. The box spans 2.4 blocks up from the feet.
        double avance = poing ? 2.4 : 1.0;
        Vec3 centre = joueur.position().add(fx * avance, 0.2, fz * avance);
        double rayon = poing ? 2.0 : 1.1;
        AABB zone = new AABB(centre.x - rayon, joueur.getY(), centre.z - rayon,
                centre.x + rayon, joueur.getY() + 2.4, centre.z + rayon);
        for (LivingEntity cible : niveau.getEntitiesOfClass(LivingEntity.class, zone,
                e -> e.isAlive() && e != joueur)) {
            // Every living entity in the box except the player is hit. A punch passes 16f, 80 and
            // a push of (fx, 0.45, fz); a step passes 8f, 20 and a weaker (0.35 fx, 0.15, 0.35
            // fz). XP is granted per entity hit, so three targets under one punch give 60.
            VolcanCoup.frapper(niveau, joueur, cible, poing ? 16f : 8f,
                    poing ? 80 : 20, new Vec3(fx * (poing ? 1.0 : 0.35), poing ? 0.45 : 0.15, fz * (poing ? 1.0 : 0.35)));
            TetrasomieProgressionHelper.grantElementXp(joueur, poing ? 20.0 : 6.0, "terre");
        }
        // Empreinte : le sol devient du magma sous le pied.
        BlockPos sol = BlockPos.containing(joueur.getX() + fx * 0.4, joueur.getY() - 0.05, joueur.getZ() + fz * 0.4);
        EmpreinteDeMagma.poser(niveau, sol, Blocks.MAGMA_BLOCK.defaultBlockState(), 70);
        niveau.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                        Blocks.POLISHED_DEEPSLATE.defaultBlockState()),
                centre.x, joueur.getY() + 0.15, centre.z, poing ? 22 : 8,
                rayon * 0.35, 0.1, rayon * 0.35, 0.06);
    }
}
