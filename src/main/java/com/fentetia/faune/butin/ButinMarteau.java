/*
 * Registers a harmful pinning effect, two foods, two parts and two usable items. init adds a
 * per-player tick listener that drives the sonar of the LUNETTES goggles. On the server, impulsion
 * keeps only players who wear the goggles, on one tick in 100, while brouillard reports murky
 * conditions. It then makes nearby living entities glow, calls revelerMetaux, and plays a chime
 * with sparks. revelerMetaux walks a bounded grid of seabed columns, using sediment to decide when
 * a buried block counts, metal to accept it and teinte to colour its dust marker.
 */
package com.fentetia.faune.butin;

import com.fentetia.faune.FentetiaFaune;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.joml.Vector3f;

/**
 * Butin du requin-marteau. Les lunettes de Lorenzini, portées sur la tête par temps trouble
 * (eau, cécité, obscurité, poudreuse), font briller les êtres vivants proches et révèlent les
 * métaux enfouis sous le sédiment.
 */
public final class ButinMarteau {

    public static final DeferredRegister<MobEffect> EFFETS =
            DeferredRegister.create(Registries.MOB_EFFECT, "fentetia_faune");

    // Épingle benthique : annule toute montée et freine le déplacement horizontal.
    public static final DeferredHolder<MobEffect, MobEffect> EPINGLE = EFFETS.register("epingle_benthique",
            () -> new MobEffect(MobEffectCategory.HARMFUL, 0xC4A36A) {
                // Returning true runs applyEffectTick on every tick, whatever the duration or
                // amplifier.
                public boolean shouldApplyEffectTickThisTick(int duree, int force) {
                    return true;
                }

                @Override
                public boolean applyEffectTick(LivingEntity porteur, int force) {
                    Vec3 v = porteur.getDeltaMovement();
                    // Acts only while the bearer is rising: upward speed is zeroed and horizontal
                    // speed is cut to 65%. For example, (0.2, 0.4, 0) becomes (0.13, 0, 0).
                    // Falling or level movement passes unchanged, and the amplifier is ignored.
                    if (v.y > 0.0) {
                        porteur.setDeltaMovement(v.x * 0.65, 0.0, v.z * 0.65);
                        // Flags the velocity change so it is synchronised.
                        porteur.hasImpulse = true;
                    }
                    return true;
                }
            });

    public static final DeferredItem<Item> ORGANE = FentetiaFaune.OBJETS.registerSimpleItem(
            "hammerhead_electro_organ", new Item.Properties().rarity(Rarity.UNCOMMON));

    public static final DeferredItem<Item> DENT = FentetiaFaune.OBJETS.registerSimpleItem(
            "hammerhead_oblique_tooth", new Item.Properties().rarity(Rarity.UNCOMMON));

    public static final DeferredItem<Item> PAVE_CRU = FentetiaFaune.OBJETS.registerSimpleItem(
            "raw_hammerhead_steak",
            new Item.Properties().food(new FoodProperties.Builder().nutrition(4).saturationModifier(0.4F).build()));

    public static final DeferredItem<Item> PAVE_CUIT = FentetiaFaune.OBJETS.registerSimpleItem(
            "cooked_hammerhead_steak",
            new Item.Properties().food(new FoodProperties.Builder().nutrition(8).saturationModifier(0.9F).build()));

    public static final DeferredItem<LunettesLorenzini> LUNETTES = FentetiaFaune.OBJETS.register(
            "lorenzini_sonar_goggles", LunettesLorenzini::new);

    public static final DeferredItem<MarteauCephalofoil> MARTEAU = FentetiaFaune.OBJETS.register(
            "cephalofoil_warhammer", MarteauCephalofoil::new);

    /**
     * RGB components in the 0 to 1 range with a particle scale of 1.15; teinte chooses among these
     * four, and every pulse reuses them.
     */
    private static final DustParticleOptions CUIVRE = new DustParticleOptions(new Vector3f(0.72F, 0.42F, 0.28F), 1.15F);
    private static final DustParticleOptions FER = new DustParticleOptions(new Vector3f(0.72F, 0.62F, 0.55F), 1.15F);
    private static final DustParticleOptions OR = new DustParticleOptions(new Vector3f(0.92F, 0.76F, 0.28F), 1.15F);
    private static final DustParticleOptions NETHERITE = new DustParticleOptions(new Vector3f(0.45F, 0.32F, 0.32F), 1.15F);

    private ButinMarteau() {
    }

    public static void init() {
        NeoForge.EVENT_BUS.addListener(ButinMarteau::impulsion);
    }

    // Toutes les 100 ticks, côté serveur, impulsion du sonar des lunettes portées.
    public static void impulsion(PlayerTickEvent.Post evenement) {
        Player joueur = evenement.getEntity();
        // Runs on the server only, and spectators never pulse.
        if (joueur.level().isClientSide || joueur.isSpectator()) return;
        if (!joueur.getItemBySlot(EquipmentSlot.HEAD).is(LUNETTES.get())) return;
        // The pulse fires on one tick in 100, every 5 seconds. brouillard is only evaluated on
        // those ticks because the || short-circuits.
        if (joueur.tickCount % 100 != 0 || !brouillard(joueur)) return;
        // Binds the ServerLevel that the entity query, particles and sound need.
        if (!(joueur.level() instanceof ServerLevel serveur)) return;

        // The search area is the player's box grown by 24 blocks each way. The wearer, dead
        // entities and armor stands are removed by the query's filter.
        AABB zone = joueur.getBoundingBox().inflate(24.0);
        for (LivingEntity vivant : serveur.getEntitiesOfClass(LivingEntity.class, zone,
                v -> v != joueur && v.isAlive() && !(v instanceof ArmorStand))) {
            if (!EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(vivant)) continue;
            if (vivant instanceof Player autre && (autre.isCreative() || autre.isSpectator())) continue;
            // 45 ticks of Glowing is shorter than the 100-tick interval, so the glow lapses
            // between pulses. It shows the icon but no particles.
            vivant.addEffect(new MobEffectInstance(MobEffects.GLOWING, 45, 0, false, false, true));
        }
        // The metal scan runs on every pulse, whether or not any entity was found.
        revelerMetaux(serveur, joueur);
        serveur.playSound(null, joueur.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.35F, 1.7F);
        serveur.sendParticles(ParticleTypes.ELECTRIC_SPARK, joueur.getX(), joueur.getEyeY(), joueur.getZ(),
                8, 0.4, 0.25, 0.4, 0.02);
    }

    /**
     * Any one condition is enough: touching or under water, Blindness, Darkness, or a powder snow
     * block at the player's block position.
     */
    private static boolean brouillard(Player joueur) {
        return joueur.isInWater() || joueur.isUnderWater()
                || joueur.hasEffect(MobEffects.BLINDNESS) || joueur.hasEffect(MobEffects.DARKNESS)
                || joueur.level().getBlockState(joueur.blockPosition()).is(Blocks.POWDER_SNOW);
    }

    // Balayage borné autour du joueur : sous le sédiment du fond, signale au plus 14 métaux par des particules.
    private static void revelerMetaux(ServerLevel niveau, Player joueur) {
        // A single mutable position is reused for every block lookup in the scan.
        BlockPos.MutableBlockPos curseur = new BlockPos.MutableBlockPos();
        int trouves = 0;
        int ox = joueur.getBlockX();
        int oz = joueur.getBlockZ();
        // Steps of 2 give 25 offsets per axis, 625 columns in all, and the disk test keeps those
        // within 24 blocks. Both loops stop once 14 metals have been found.
        for (int dx = -24; dx <= 24 && trouves < 14; dx += 2) {
            for (int dz = -24; dz <= 24 && trouves < 14; dz += 2) {
                // 576 is 24 squared: offset (24, 2) is skipped since 580 > 576, while (24, 0) is
                // kept.
                if (dx * dx + dz * dz > 576) continue;
                int x = ox + dx;
                int z = oz + dz;
                // Starts from the OCEAN_FLOOR heightmap, which ignores water standing above the
                // seabed.
                int surface = niveau.getHeight(Heightmap.Types.OCEAN_FLOOR, x, z);
                boolean sousSediment = false;
                // Examines at most nine blocks, from surface down to surface - 8.
                for (int dy = 0; dy <= 8; dy++) {
                    curseur.set(x, surface - dy, z);
                    BlockState etat = niveau.getBlockState(curseur);
                    // Once any sediment block is passed, later air or fluid blocks don't reset the
                    // flag.
                    if (sediment(etat)) {
                        sousSediment = true;
                    } else if (sousSediment && metal(etat.getBlock())) {
                        DustParticleOptions poussiere = teinte(etat.getBlock());
                        // Markers sit just above the column's top height, not at the ore's depth.
                        niveau.sendParticles(poussiere, x + 0.5, surface + 1.05, z + 0.5,
                                5, 0.2, 0.08, 0.2, 0.0);
                        niveau.sendParticles(ParticleTypes.ELECTRIC_SPARK, x + 0.5, surface + 1.1, z + 0.5,
                                2, 0.15, 0.05, 0.15, 0.01);
                        trouves++;
                        break;
                    } else if (!etat.isAir() && etat.getFluidState().isEmpty()) {
                        break;
                    }
                }
            }
        }
    }

    // Blocs meubles du fond sous lesquels un métal peut être révélé.
    private static boolean sediment(BlockState etat) {
        return etat.is(Blocks.SAND) || etat.is(Blocks.RED_SAND) || etat.is(Blocks.GRAVEL)
                || etat.is(Blocks.CLAY) || etat.is(Blocks.MUD) || etat.is(Blocks.MUDDY_MANGROVE_ROOTS)
                || etat.is(Blocks.DIRT) || etat.is(Blocks.COARSE_DIRT)
                || etat.is(Blocks.SUSPICIOUS_SAND) || etat.is(Blocks.SUSPICIOUS_GRAVEL);
    }

    /**
     * Accepts eleven blocks: the iron, copper and gold ores, the three raw metal blocks, and
     * ancient debris. teinte gives each of them a colour.
     */
    private static boolean metal(Block bloc) {
        return bloc == Blocks.IRON_ORE || bloc == Blocks.DEEPSLATE_IRON_ORE
                || bloc == Blocks.COPPER_ORE || bloc == Blocks.DEEPSLATE_COPPER_ORE
                || bloc == Blocks.GOLD_ORE || bloc == Blocks.DEEPSLATE_GOLD_ORE || bloc == Blocks.NETHER_GOLD_ORE
                || bloc == Blocks.RAW_IRON_BLOCK || bloc == Blocks.RAW_COPPER_BLOCK
                || bloc == Blocks.RAW_GOLD_BLOCK
                || bloc == Blocks.ANCIENT_DEBRIS;
    }

    /**
     * Copper and gold are tested explicitly and ancient debris gets NETHERITE. Everything else,
     * including every iron ore and raw iron, falls through to FER.
     */
    private static DustParticleOptions teinte(Block bloc) {
        if (bloc == Blocks.COPPER_ORE || bloc == Blocks.DEEPSLATE_COPPER_ORE || bloc == Blocks.RAW_COPPER_BLOCK) {
            return CUIVRE;
        }
        if (bloc == Blocks.GOLD_ORE || bloc == Blocks.DEEPSLATE_GOLD_ORE
                || bloc == Blocks.NETHER_GOLD_ORE || bloc == Blocks.RAW_GOLD_BLOCK) return OR;
        if (bloc == Blocks.ANCIENT_DEBRIS) return NETHERITE;
        return FER;
    }

}
