package com.fentetia.hole.strate12;

import com.fentetia.hole.strate.Strates;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.fluids.FluidInteractionRegistry;
import net.neoforged.neoforge.fluids.FluidType;

import org.joml.Vector3f;

/**
 * La réaction acide ⇄ eau. Au contact, l'acide et l'eau disparaissent, l'eau
 * voisine est asséchée, puis une explosion sans dégâts de blocs libère un nuage
 * toxique vert.
 *
 * <p>Passé un plafond d'explosions par zone et par tic, les autres contacts
 * étouffent calmement.
 */
public final class Reaction {

    /**
     * Static holder only. All state below is shared by every level on the server; dimensions share
     * DERNIERE through the hashed key.
     */
    private Reaction() {}

    /** Recharge de zone : 40 tics (2 s) entre deux réactions dans une même zone de 8³ blocs. */
    public static final int RECHARGE = 40;
    /** Plafond global : pas plus de 3 réactions par tic (filet de sécurité). */
    public static final int MAX_PAR_TIC = 3;
    public static final float SOUFFLE = 1.6F;
    public static final float GOUTTE = 1.0F;

    /** Vert bouteille, opaque, dans le nuage persistant. */
    private static final DustParticleOptions VERT =
            new DustParticleOptions(new Vector3f(0.35F, 0.95F, 0.25F), 1.6F);


    /** Dernier tic de réaction par zone (clé = pos&gt;&gt;3 mélangée à la dimension). */
    private static final Map<Long, Long> DERNIERE = new HashMap<>();
    /**
     * ticCompte holds the last game tick seen and ceTic the reactions counted in it. The -1 start
     * makes the first reaction reset ceTic, so MAX_PAR_TIC applies per tick.
     */
    private static long ticCompte = -1L;
    private static int ceTic = 0;
    /** Compteur d'explosions déclenchées (vérification de la borne anti-chaîne). */
    public static int explosions = 0;
    /** Compteur des réactions étouffées par la borne. */
    public static int etouffees = 0;

    /** Nombre maximal de cases visitées par un assèchement. */
    public static final int REMONTEE = 64;

    /** @param bus bus mod. */
    static void init(IEventBus bus) {
        // Setup goes on the mod bus and the player tick handler on the game bus. Swapping the
        // buses means neither event is received.
        bus.addListener(Reaction::setup);
        NeoForge.EVENT_BUS.addListener(Reaction::gouttes);
    }

    private static void setup(FMLCommonSetupEvent event) {
        // enqueueWork moves the registration to the main thread, out of the parallel setup phase.
        // Both directions are registered, so whichever fluid ticks first reacts. The water side
        // swaps its arguments so that reagir always gets the acid position first.
        event.enqueueWork(() -> {
            // Acide au contact de l'eau.
            FluidInteractionRegistry.addInteraction(
                    Acide.TYPE.value(),
                    new FluidInteractionRegistry.InteractionInformation(
                            (level, pos, neighbor, fluid) -> level.getFluidState(neighbor).is(FluidTags.WATER),
                            (level, pos, neighbor, fluid) -> reagir(level, pos, neighbor)));
            // Symétrique : l'eau au contact de l'acide.
            FluidInteractionRegistry.addInteraction(
                    NeoForgeMod.WATER_TYPE.value(),
                    new FluidInteractionRegistry.InteractionInformation(
                            (level, pos, neighbor, fluid) -> level.getFluidState(neighbor).getFluidType() == Acide.TYPE.value(),
                            (level, pos, neighbor, fluid) -> reagir(level, neighbor, pos)));
        });
    }

    /**
     * Réaction au point de contact (d'acide ou d'eau pure, selon le côté d'où
     * vient l'appel).
     *
     * @param level monde.
     * @param acide position de l'acide (pour la détonation).
     * @param contact position du liquide contigu (vidé / asséché).
     */
    public static void reagir(Level level, BlockPos acide, BlockPos contact) {
        // L'acide disparaît dans la réaction — dans tous les cas.
        vider(level, acide);
        // This must be read before vider. Once the contact is air its fluid state is empty, and
        // the water check would fail.
        FluidState pur = level.getFluidState(contact);
        boolean eau = pur.is(FluidTags.WATER);
        vider(level, contact);

        // Drying only runs when the contact held water, because reagir is public and may be called
        // with any neighbour.
        if (eau) {
            int sources = assecher(level, contact);
            trace = "eau " + contact + " " + pur + " -> sources " + sources;
        } else {
            trace = "pas d'eau en " + contact + " (" + pur + "), acide " + acide;
        }

        // Blocks are emptied on either side, but the explosion, the cloud and the limits run only
        // on a server level.
        if (level instanceof ServerLevel server) {
            long tic = server.getGameTime();
            if (tic != ticCompte) {
                ticCompte = tic;
                ceTic = 0;
                // Élagage : les vieilles zones n'ont plus aucune utilité ici.
                if (DERNIERE.size() > 4096) {
                    // Pruning happens only on a new tick, once more than 4096 zones are stored. It
                    // drops zones whose cooldown has expired, since they would pass the check
                    // anyway.
                    DERNIERE.values().removeIf(t -> tic - t > RECHARGE);
                }
            }
            // Shifting right by 3 gives 8-block cells; for example (17, 70, -9) becomes (2, 8,
            // -2), because the arithmetic shift floors negative values. Since * binds tighter than
            // ^, the packed value is multiplied by 31 and then XORed with the dimension hash.
            long cle = BlockPos.asLong(acide.getX() >> 3, acide.getY() >> 3, acide.getZ() >> 3)
                    * 31 ^ server.dimension().location().hashCode();
            Long precedente = DERNIERE.get(cle);
            // By this point both fluids are already gone, so a suppressed contact only plays the
            // hiss.
            if ((precedente != null && tic - precedente < RECHARGE) || ceTic >= MAX_PAR_TIC) {
                // Trop tôt au même endroit, ou trop de réactions ce tic : étouffé.
                etouffees++;
                server.playSound(null, acide, SoundEvents.LAVA_EXTINGUISH, SoundSource.BLOCKS, 0.5f, 1.4f);
                return;
            }
            // The zone is stamped only on a real explosion, so suppressed contacts never extend
            // its cooldown.
            DERNIERE.put(cle, tic);
            ceTic++;
            explosions++;
            // This is the midpoint of the two cells plus 0.5. Acid at (0,64,0) and contact at
            // (1,64,0) give x = 1.0, their shared face.
            double x = (acide.getX() + contact.getX()) / 2.0 + 0.5;
            double y = (acide.getY() + contact.getY()) / 2.0 + 0.5;
            double z = (acide.getZ() + contact.getZ()) / 2.0 + 0.5;

            // Souffle sans destruction de blocs, au milieu des deux cases.
            server.explode(null, x, y, z, 1.6f, Level.ExplosionInteraction.NONE);

            // Nuage de gaz vert empoisonné qui rétrécit puis disparaît.
            var nuage = new AreaEffectCloud(server, x, y, z);
            // The radius starts at 2.8 and loses 0.012 per tick, 1.2 over 100 ticks, ending near
            // 1.6. It also loses 0.2 each time it applies its effect. A wait time of 0 makes it
            // act at once.
            nuage.setRadius(2.8f);
            nuage.setRadiusOnUse(-0.2f);
            nuage.setWaitTime(0);
            nuage.setDuration(100);            // ~5 s persistant — visible un instant
            nuage.setRadiusPerTick(-0.012f);
            nuage.setParticle(VERT);           // gaz vert bouteille
            // Poison lasts 80 ticks at amplifier 0.
            nuage.addEffect(new MobEffectInstance(MobEffects.POISON, 80, 0));
            server.addFreshEntity(nuage);

            // Poudre vert bouteille opaque, éparpillée à l'impact.
            server.sendParticles(VERT, x, y, z, 40, 1.2, 0.8, 1.2, 0.02);
            server.sendParticles(ParticleTypes.SNEEZE, x, y, z, 20, 0.8, 0.5, 0.8, 0.05);
            server.playSound(null, x, y, z, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 1.2f, 0.5f);
            server.playSound(null, x, y, z, SoundEvents.BREWING_STAND_BREW, SoundSource.BLOCKS, 1.0f, 0.6f);
        }
    }

    /**
     * Assèche l'eau connexe autour du contact (sauf par-dessous), dans la limite
     * de {@link #REMONTEE} cases visitées.
     *
     * @return le nombre de sources retirées.
     */
    static int assecher(Level level, BlockPos source) {
        // Breadth-first walk, stopped once vus holds REMONTEE positions, even if the queue still
        // has entries.
        var file = new ArrayDeque<BlockPos>();
        var vus = new HashSet<BlockPos>();
        // Every neighbour except the one below is seeded, and later steps only add cells above or
        // beside, so the walk never moves downward.
        for (Direction dir : Direction.values()) {
            if (dir != Direction.DOWN) file.add(source.relative(dir));
        }
        int sources = 0;
        int niv = 0;
        while (!file.isEmpty() && vus.size() < REMONTEE) {
            BlockPos pos = file.poll();
            if (!vus.add(pos)) continue;
            // Only water held by a LiquidBlock is removed. Waterlogged blocks are skipped and not
            // walked through.
            FluidState fluide = level.getFluidState(pos);
            if (!fluide.is(FluidTags.WATER)
                    || !(level.getBlockState(pos).getBlock() instanceof LiquidBlock)) continue;
            // The source flag, the level and the falling flag are read before the cell is cleared,
            // since the cleared state is empty.
            boolean isource = fluide.isSource();
            niv = fluide.getAmount();
            boolean tombe = fluide.hasProperty(FlowingFluid.FALLING)
                    && fluide.getValue(FlowingFluid.FALLING);
            // Flag 2 only sends the change to clients, unlike the UPDATE_ALL used in vider.
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
            // A source ends its branch: it is counted and nothing past it is queued.
            if (isource) { sources++; continue; }
            // Remonte le courant : la case du dessus, puis les voisines plus
            // pleines ou sources (toutes si l'eau tombe).
            file.add(pos.above());
            // Flowing water is traced upstream. A horizontal neighbour is queued only if it is a
            // source or fuller, for example level 6 from level 5 but not level 4. Any water
            // neighbour is queued when this cell is falling.
            for (Direction h : Direction.Plane.HORIZONTAL) {
                BlockPos p2 = pos.relative(h);
                FluidState f2 = level.getFluidState(p2);
                if (f2.is(FluidTags.WATER) && (f2.isSource() || tombe
                        || f2.getAmount() > niv)) {
                    file.add(p2);
                }
            }
        }
        // Running total across all calls; it is never reset here.
        assechees += sources;
        return sources;
    }

    /** Total des sources asséchées (diagnostic). */
    public static int assechees = 0;
    /**Diagnostic : dernier contact acide↔eau observé. */
    public static String trace = "";

    /** Remplace le liquide de la case par de l'air (ou retire le liquide d'un bloc inondé). */
    private static void vider(Level level, BlockPos pos) {
        // A waterlogged block keeps its block and only loses the flag. A block holding fluid
        // without WATERLOGGED, such as a charged RoseauVerre, is left as it is.
        BlockState etat = level.getBlockState(pos);
        if (etat.getBlock() instanceof LiquidBlock) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        } else if (!etat.getFluidState().isEmpty() && etat.hasProperty(BlockStateProperties.WATERLOGGED)) {
            level.setBlock(pos, etat.setValue(BlockStateProperties.WATERLOGGED, false), Block.UPDATE_ALL);
        }
    }

    /** Gouttes d'acide : un joueur près d'un acide qui coule (sans y baigner) est éclaboussé et blessé. */
    static void gouttes(PlayerTickEvent.Post event) {
        Player p = event.getEntity();
        // A scan runs every 10 player ticks on the server. The damage check below uses % 20, so
        // only every second scan that finds acid hurts.
        if (!(p.level() instanceof ServerLevel server) || p.tickCount % 10 != 0) return;
        if (server.dimension() != Strates.STRATE_12 || p.isCreative() || p.isSpectator()) return;
        // Players standing in acid are skipped, so only those beside it are hit.
        if (p.isInFluidType(Acide.TYPE.value())) return;
        var sp = new BlockPos.MutableBlockPos();
        int xp = p.getBlockX(), yp = p.getBlockY(), zp = p.getBlockZ();
        // This scans 5×5 columns from feet level up to 3 above, 100 cells in all. It stops at the
        // first flowing acid, so there is at most one hit of 1.0 per scan.
        for (int dx = -2; dx <= 2; dx++)
            for (int dz = -2; dz <= 2; dz++)
                for (int dy = 0; dy <= 3; dy++) {
                    FluidState fs = server.getFluidState(sp.set(xp + dx, yp + dy, zp + dz));
                    if (Acide.acide(fs) && !fs.isSource()) {
                        double cx = xp + dx + 0.5, cz = zp + dz + 0.5;
                        // Éclaboussures au-dessus du joueur et poudre verte à la goutte.
                        server.sendParticles(ParticleTypes.ITEM_SLIME, p.getX(), p.getY() + 2.2, p.getZ(), 6, 0.6, 0.3, 0.6, 0.0);
                        server.sendParticles(VERT, cx, yp + dy, cz, 4, 1.2, 0.4, 1.2, 0.0);
                        if (p.tickCount % 20 == 0)
                            p.hurt(p.damageSources().source(Acide.DEGATS), 1.0f);
                        return;
                    }
                }
    }
}
