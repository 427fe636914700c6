/*
 * Moves entities between the overworld and a chain of fourteen linked strata dimensions when they
 * cross the boundary between two neighbouring levels. Every server tick, tic collects candidates:
 * all players' root vehicles, non-player entities risen to MONTEE_S1 in a lower stratum, and
 * entities sunk below SEUIL_Y near low players in the level above. verifier applies each level's
 * crossing rule and a cooldown, then passer picks the link, checks chunk readiness, finds free
 * space and calls changeDimension. The static maps DERNIERE, PRECEDENTE, ARRIVEE, SOL and TESTS
 * carry state between ticks and are all cleared when the server stops. Separate handlers cancel
 * fall damage on cloud blocks and in stratum 14, and notify the client on a vanilla-driven
 * dimension change.
 */
package com.fentetia.hole.strate;

import com.fentetia.hole.HoleMod;
import com.fentetia.hole.ile.IleAbysse;
import com.fentetia.hole.mixin.HoleFuseeAccesseur;
import com.fentetia.hole.strate1.TerrainStrate1;
import com.fentetia.hole.strate14.TerrainStrate14;
import com.fentetia.hole.strate2.TerrainStrate2;
import com.fentetia.hole.strate3.TerrainStrate3;
import com.fentetia.hole.strate4.TerrainStrate4;
import com.fentetia.hole.strate5.TerrainStrate5;
import com.fentetia.hole.strate6.TerrainStrate6;
import com.fentetia.hole.strate7.TerrainStrate7;
import com.fentetia.hole.strate9.PlateformeQuai;
import com.fentetia.hole.strate9.Quai9;
import com.fentetia.hole.strate9.TerrainStrate9;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

@EventBusSubscriber(modid = "fentetia")
public final class PassageStrate {
    /**
     * Depth below which an entity in a level that has a hole leading down is considered to have
     * dropped through it. retenir parks entities at -57, just under this value, so they remain
     * candidates on the next tick.
     */
    public static final int SEUIL_Y = -56;
    /**
     * Downward speed limit, in blocks per tick, that plafonner applies while the chunks around a
     * deep arrival are still missing.
     */
    public static final double VITESSE_CHUTE = 0.25;

    /**
     * Number of ticks after a transfer during which the same entity is not transferred again. This
     * keeps an entity that arrives in a spot matching the other side's rule from bouncing straight
     * back.
     */
    private static final int DELAI = 10;
    /**
     * UUID to server tick of that entity's last transfer. Entries are written for the vehicle and
     * every passenger, and are pruned every 200 ticks in tic.
     */
    private static final Map<UUID, Integer> DERNIERE = new HashMap<>();
    /**
     * Each player's position at the end of the previous tick. vitesse subtracts it from the
     * current position to get the player's real motion.
     */
    private static final Map<UUID, Vec3> PRECEDENTE = new HashMap<>();
    /**
     * UUIDs added through marquerTest. These entities are gathered from every loaded level, and
     * passer lets them request chunk loading as if a player were aboard.
     */
    static final Set<UUID> TESTS = new HashSet<>();

    /**
     * True only while passer's changeDimension call runs. It is reset in a finally block, so an
     * exception cannot leave it set.
     */
    public static boolean EN_BASCULE = false;

    private PassageStrate() {
    }

    @SubscribeEvent
    public static void tic(ServerTickEvent.Post evenement) {
        // The whole pass is skipped, BandeMiroir.tic included, until both the island and stratum 1
        // exist.
        MinecraftServer serveur = evenement.getServer();
        IleAbysse ile = IleAbysse.actuelle();
        ServerLevel s1 = Strates.strate1(serveur);
        if (ile == null || s1 == null) {
            return;
        }
        BandeMiroir.tic(serveur);

        ServerLevel s2 = Strates.strate2(serveur);
        ServerLevel s3 = Strates.strate3(serveur);
        ServerLevel s0 = serveur.overworld();

        // The server tick count is the clock for the DERNIERE cooldown and the ARRIVEE window.
        int t = serveur.getTickCount();

        // Candidates are kept unique with contains checks. An entity reachable from several scans,
        // such as a vehicle in a hole near a player, is therefore processed only once per tick.
        List<Entity> candidats = new ArrayList<>();
        // Players are taken as their root vehicle wherever they are. A player riding a boat or a
        // mount thus moves together with it and all its other passengers.
        for (ServerPlayer j : serveur.getPlayerList().getPlayers()) {
            Entity racine = j.getRootVehicle();
            if (!candidats.contains(racine)) {
                candidats.add(racine);
            }
        }
        // Non-player entities that are not ridden and have risen to MONTEE_S1 in stratum 1 are
        // candidates for going back up to the overworld.
        for (Entity e : s1.getAllEntities()) {
            if (e.getY() >= Strates.MONTEE_S1 && !e.isPassenger() && !(e instanceof Player) && !candidats.contains(e)) {
                candidats.add(e);
            }
        }

        // Two scans follow for each pair of levels. First, risers in the lower level. Second,
        // unridden non-players sunk below SEUIL_Y within 128 blocks horizontally and 48 vertically
        // of an upper-level player who is below Y 20. Only areas near a low player are searched
        // for fallers.
        if (s2 != null) {
            for (Entity e : s2.getAllEntities()) {
                if (e.getY() >= Strates.MONTEE_S1 && !e.isPassenger() && !(e instanceof Player) && !candidats.contains(e)) {
                    candidats.add(e);
                }
            }
            for (ServerPlayer j : s1.players()) {
                if (j.getY() < 20) {
                    for (Entity e : s1.getEntities((Entity) null,
                            j.getBoundingBox().inflate(128.0, 48, 128.0),
                            en -> en.getY() < SEUIL_Y && !en.isPassenger()
                                    && !(en instanceof Player))) {
                        if (!candidats.contains(e)) {
                            candidats.add(e);
                        }
                    }
                }
            }
        }

        if (s3 != null && s2 != null) {
            for (Entity e : s3.getAllEntities()) {
                if (e.getY() >= Strates.MONTEE_S1 && !e.isPassenger() && !(e instanceof Player)
                        && !candidats.contains(e)) {
                    candidats.add(e);
                }
            }
            for (ServerPlayer j : s2.players()) {
                if (j.getY() < 20) {
                    for (Entity e : s2.getEntities((Entity) null,
                            j.getBoundingBox().inflate(128.0, 48, 128.0),
                            en -> en.getY() < SEUIL_Y && !en.isPassenger()
                                    && !(en instanceof Player))) {
                        if (!candidats.contains(e)) {
                            candidats.add(e);
                        }
                    }
                }
            }
        }

        // The overworld always exists, so it needs no null check. Its players only trigger the
        // scan once they are below Y -20.
        for (ServerPlayer joueurS0 : s0.players()) {
            if (joueurS0.getY() < -20) {
                for (Entity e : s0.getEntities((Entity) null,
                        joueurS0.getBoundingBox().inflate(128.0, 48, 128.0),
                        en -> en.getY() < SEUIL_Y && !en.isPassenger()
                                && !(en instanceof Player))) {
                    if (!candidats.contains(e)) {
                        candidats.add(e);
                    }
                }
            }
        }

        ServerLevel s4 = Strates.strate4(serveur);
        if (s4 != null && s3 != null) {
            for (Entity e : s4.getAllEntities()) {
                if (e.getY() >= Strates.MONTEE_S1 && !e.isPassenger() && !(e instanceof Player)
                        && !candidats.contains(e)) {
                    candidats.add(e);
                }
            }
            for (ServerPlayer j : s3.players()) {
                if (j.getY() < 20) {
                    for (Entity e : s3.getEntities((Entity) null,
                            j.getBoundingBox().inflate(128.0, 48, 128.0),
                            en -> en.getY() < SEUIL_Y && !en.isPassenger()
                                    && !(en instanceof Player))) {
                        if (!candidats.contains(e)) {
                            candidats.add(e);
                        }
                    }
                }
            }
        }

        ServerLevel s5 = Strates.strate5(serveur);
        if (s5 != null && s4 != null) {
            for (Entity e : s5.getAllEntities()) {
                if (e.getY() >= Strates.MONTEE_S1 && !e.isPassenger() && !(e instanceof Player)
                        && !candidats.contains(e)) {
                    candidats.add(e);
                }
            }
            // Stratum 4 players trigger the scan from Y 60 downward, higher than the Y 20 used for
            // the strata above.
            for (ServerPlayer j : s4.players()) {
                if (j.getY() < 60) {
                    for (Entity e : s4.getEntities((Entity) null,
                            j.getBoundingBox().inflate(128.0, 48, 128.0),
                            en -> en.getY() < SEUIL_Y && !en.isPassenger()
                                    && !(en instanceof Player))) {
                        if (!candidats.contains(e)) {
                            candidats.add(e);
                        }
                    }
                }
            }
        }

        ServerLevel s6 = Strates.strate6(serveur);
        if (s6 != null && s5 != null) {
            for (Entity e : s6.getAllEntities()) {
                if (e.getY() >= Strates.MONTEE_S1 && !e.isPassenger() && !(e instanceof Player)
                        && !candidats.contains(e)) {
                    candidats.add(e);
                }
            }
            for (ServerPlayer j : s5.players()) {
                if (j.getY() < 40) {
                    for (Entity e : s5.getEntities((Entity) null,
                            j.getBoundingBox().inflate(128.0, 48, 128.0),
                            en -> en.getY() < SEUIL_Y && !en.isPassenger()
                                    && !(en instanceof Player))) {
                        if (!candidats.contains(e)) {
                            candidats.add(e);
                        }
                    }
                }
            }
        }

        ServerLevel s7 = Strates.strate7(serveur);
        if (s7 != null && s6 != null) {
            for (Entity e : s7.getAllEntities()) {
                if (e.getY() >= Strates.MONTEE_S1 && !e.isPassenger() && !(e instanceof Player)
                        && !candidats.contains(e)) {
                    candidats.add(e);
                }
            }
            for (ServerPlayer j : s6.players()) {
                if (j.getY() < 40) {
                    for (Entity e : s6.getEntities((Entity) null,
                            j.getBoundingBox().inflate(128.0, 48, 128.0),
                            en -> en.getY() < SEUIL_Y && !en.isPassenger()
                                    && !(en instanceof Player))) {
                        if (!candidats.contains(e)) {
                            candidats.add(e);
                        }
                    }
                }
            }
        }

        ServerLevel s8 = Strates.strate8(serveur);
        if (s8 != null && s7 != null) {
            for (Entity e : s8.getAllEntities()) {
                if (e.getY() >= Strates.MONTEE_S1 && !e.isPassenger() && !(e instanceof Player)
                        && !candidats.contains(e)) {
                    candidats.add(e);
                }
            }
            for (ServerPlayer j : s7.players()) {
                if (j.getY() < 40) {
                    for (Entity e : s7.getEntities((Entity) null,
                            j.getBoundingBox().inflate(128.0, 48, 128.0),
                            en -> en.getY() < SEUIL_Y && !en.isPassenger()
                                    && !(en instanceof Player))) {
                        if (!candidats.contains(e)) {
                            candidats.add(e);
                        }
                    }
                }
            }
        }

        // Stratum 8 contributes fallers only when they are PlateformeQuai entities, and it does so
        // without any player-distance limit. Other entities falling in stratum 8 arrive only
        // through the player loop and are then handled by fondInacheve in verifier.
        ServerLevel s9 = Strates.strate9(serveur);
        if (s9 != null && s8 != null) {
            for (Entity e : s9.getAllEntities()) {
                if (e.getY() >= Strates.MONTEE_S1 && !e.isPassenger() && !(e instanceof Player)
                        && !candidats.contains(e)) {
                    candidats.add(e);
                }
            }
            for (Entity e : s8.getAllEntities()) {
                if (e instanceof PlateformeQuai && e.getY() < SEUIL_Y && !candidats.contains(e)) {
                    candidats.add(e);
                }
            }
        }

        ServerLevel s10 = Strates.strate10(serveur);
        if (s10 != null && s9 != null) {
            for (Entity e : s10.getAllEntities()) {
                if (e.getY() >= Strates.MONTEE_S1 && !e.isPassenger() && !(e instanceof Player)
                        && !candidats.contains(e)) {
                    candidats.add(e);
                }
            }
            // From stratum 9 downward the vertical search reach grows from 48 to 64 blocks.
            for (ServerPlayer j : s9.players()) {
                if (j.getY() < 40) {
                    for (Entity e : s9.getEntities((Entity) null,
                            j.getBoundingBox().inflate(128.0, 64, 128.0),
                            en -> en.getY() < SEUIL_Y && !en.isPassenger()
                                    && !(en instanceof Player))) {
                        if (!candidats.contains(e)) {
                            candidats.add(e);
                        }
                    }
                }
            }
        }

        ServerLevel s11 = Strates.strate11(serveur);
        if (s11 != null && s10 != null) {
            for (Entity e : s11.getAllEntities()) {
                if (e.getY() >= Strates.MONTEE_S1 && !e.isPassenger() && !(e instanceof Player)
                        && !candidats.contains(e)) {
                    candidats.add(e);
                }
            }
            for (ServerPlayer j : s10.players()) {
                if (j.getY() < 40) {
                    for (Entity e : s10.getEntities((Entity) null,
                            j.getBoundingBox().inflate(128.0, 64, 128.0),
                            en -> en.getY() < SEUIL_Y && !en.isPassenger()
                                    && !(en instanceof Player))) {
                        if (!candidats.contains(e)) {
                            candidats.add(e);
                        }
                    }
                }
            }
        }

        ServerLevel s12 = Strates.strate12(serveur);
        if (s12 != null && s11 != null) {
            for (Entity e : s12.getAllEntities()) {
                if (e.getY() >= Strates.MONTEE_S1 && !e.isPassenger() && !(e instanceof Player)
                        && !candidats.contains(e)) {
                    candidats.add(e);
                }
            }
            for (ServerPlayer j : s11.players()) {
                if (j.getY() < 40) {
                    for (Entity e : s11.getEntities((Entity) null,
                            j.getBoundingBox().inflate(128.0, 64, 128.0),
                            en -> en.getY() < SEUIL_Y && !en.isPassenger()
                                    && !(en instanceof Player))) {
                        if (!candidats.contains(e)) {
                            candidats.add(e);
                        }
                    }
                }
            }
        }

        ServerLevel s13 = Strates.strate13(serveur);
        if (s13 != null && s12 != null) {
            for (Entity e : s13.getAllEntities()) {
                if (e.getY() >= Strates.MONTEE_S1 && !e.isPassenger() && !(e instanceof Player)
                        && !candidats.contains(e)) {
                    candidats.add(e);
                }
            }
            for (ServerPlayer j : s12.players()) {
                if (j.getY() < 40) {
                    for (Entity e : s12.getEntities((Entity) null,
                            j.getBoundingBox().inflate(128.0, 64, 128.0),
                            en -> en.getY() < SEUIL_Y && !en.isPassenger()
                                    && !(en instanceof Player))) {
                        if (!candidats.contains(e)) {
                            candidats.add(e);
                        }
                    }
                }
            }
        }

        ServerLevel s14 = Strates.strate14(serveur);
        if (s14 != null && s13 != null) {
            for (Entity e : s14.getAllEntities()) {
                if (e.getY() >= Strates.MONTEE_S1 && !e.isPassenger() && !(e instanceof Player)
                        && !candidats.contains(e)) {
                    candidats.add(e);
                }
            }
            for (ServerPlayer j : s13.players()) {
                // Stratum 13 players must be below Y 10 before fallers around them are considered.
                if (j.getY() < 10) {
                    for (Entity e : s13.getEntities((Entity) null,
                            j.getBoundingBox().inflate(128.0, 64, 128.0),
                            en -> en.getY() < SEUIL_Y && !en.isPassenger()
                                    && !(en instanceof Player))) {
                        if (!candidats.contains(e)) {
                            candidats.add(e);
                        }
                    }
                }
            }
        }

        if (!TESTS.isEmpty()) {
            // Marked test entities are added from all fifteen levels as their root vehicle. Null
            // entries for levels that do not exist are skipped.
            for (ServerLevel niveau : new ServerLevel[]{s0, s1, s2, s3, s4, s5, s6, s7, s8, s9, s10, s11, s12, s13, s14}) {
                if (niveau == null) continue;
                for (Entity e : niveau.getAllEntities()) {
                    if (TESTS.contains(e.getUUID()) && !candidats.contains(e.getRootVehicle())) {
                        candidats.add(e.getRootVehicle());
                    }
                }
            }
        }

        for (Entity e : candidats) {
            verifier(ile, e, t);
        }

        // PRECEDENTE is refreshed only after every transfer of this tick. vitesse, called during
        // the transfers, therefore still sees the positions from one tick earlier.
        PRECEDENTE.clear();
        for (ServerPlayer j : serveur.getPlayerList().getPlayers()) {
            PRECEDENTE.put(j.getUUID(), j.position());
        }
        surveillerArrivees(serveur, t);

        // Every 200 ticks, cooldown entries older than 200 ticks are dropped, along with any dated
        // after the current tick. For example, at t=400 an entry of 150 goes (250 > 200) while 395
        // stays.
        if (t % 200 == 0) {
            DERNIERE.values().removeIf(d -> t - d > 200 || t < d);
        }
    }

    @SubscribeEvent
    public static void chunkCharge(ChunkEvent.Load evenement) {
        // Forwards every chunk loaded on the server side to BandeMiroir.charge. Client-side loads
        // are ignored by the type test.
        if (evenement.getLevel() instanceof ServerLevel niveau) {
            BandeMiroir.charge(niveau, evenement.getChunk().getPos());
        }
    }

    @SubscribeEvent
    public static void atterrissage(LivingFallEvent evenement) {
        Entity e = evenement.getEntity();
        // Only server-side falls inside strata 2 to 14 are examined. Falls in the overworld and
        // stratum 1 keep vanilla damage.
        if (e.level().isClientSide || (!Strates.estS2(e.level()) && !Strates.estS3(e.level()) && !Strates.estS4(e.level()) && !Strates.estS5(e.level()) && !Strates.estS6(e.level()) && !Strates.estS7(e.level()) && !Strates.estS8(e.level()) && !Strates.estS9(e.level()) && !Strates.estS10(e.level()) && !Strates.estS11(e.level()) && !Strates.estS12(e.level()) && !Strates.estS13(e.level()) && !Strates.estS14(e.level()))) {
            return;
        }
        if (Strates.estS14(e.level())) {
            TerrainStrate14 t14 = TerrainStrate14.actuel();
            // In stratum 14, a landing that the fulgurite structure reports as cushioned for this
            // position and fall distance takes no damage at all.
            if (t14 != null && t14.fulgurite.amortie(e.getX(), e.getY(), e.getZ(), evenement.getDistance())) {
                evenement.setDistance(0.0F);
                evenement.setDamageMultiplier(0.0F);
                return;
            }
        }
        AABB b = e.getBoundingBox();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // The maxX - 1e-7 bound keeps a box that ends exactly on a block edge from covering the
        // next block. For minX 3.7 and maxX 4.0 only x = 3 is checked.
        for (int x = net.minecraft.util.Mth.floor(b.minX); x <= net.minecraft.util.Mth.floor(b.maxX - 1.0e-7); x++) {
            for (int z = net.minecraft.util.Mth.floor(b.minZ); z <= net.minecraft.util.Mth.floor(b.maxZ - 1.0e-7); z++) {
                // Checks the block at the feet and the one above it in every covered column.
                // Landing in or on a NUAGE block zeroes both the distance and the damage
                // multiplier.
                for (int y = net.minecraft.util.Mth.floor(b.minY); y <= net.minecraft.util.Mth.floor(b.minY) + 1; y++) {
                    if (e.level().getBlockState(m.set(x, y, z)).is(com.fentetia.hole.FentetiaHole.NUAGE.get())) {
                        evenement.setDistance(0.0F);
                        evenement.setDamageMultiplier(0.0F);
                        return;
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public static void arret(ServerStoppedEvent evenement) {
        // Static state outlives a server in the same JVM, so each map is emptied here. A world
        // opened afterwards then starts without stale UUIDs or tick values.
        BandeMiroir.arret();
        DERNIERE.clear();
        ARRIVEE.clear();
        PRECEDENTE.clear();
        TESTS.clear();
        SOL.clear();
    }

    /**
     * Runs at the lowest priority so that cancellations by every other handler are already
     * visible. Only server players are considered.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void voyage(EntityTravelToDimensionEvent evenement) {
        if (evenement.isCanceled() || !(evenement.getEntity() instanceof ServerPlayer joueur)) {
            return;
        }
        ResourceKey<Level> de = joueur.level().dimension();
        ResourceKey<Level> vers = evenement.getDimension();

        // True when the move goes one step deeper along the chain, from the overworld to stratum 1
        // and on down to stratum 14.
        boolean versS1 = (de == Level.OVERWORLD && vers == Strates.STRATE_1)
                || (de == Strates.STRATE_1 && vers == Strates.STRATE_2)
                || (de == Strates.STRATE_2 && vers == Strates.STRATE_3)
                || (de == Strates.STRATE_3 && vers == Strates.STRATE_4)
                || (de == Strates.STRATE_4 && vers == Strates.STRATE_5)
                || (de == Strates.STRATE_5 && vers == Strates.STRATE_6)
                || (de == Strates.STRATE_6 && vers == Strates.STRATE_7)
                || (de == Strates.STRATE_7 && vers == Strates.STRATE_8)
                || (de == Strates.STRATE_8 && vers == Strates.STRATE_9)
                || (de == Strates.STRATE_9 && vers == Strates.STRATE_10)
                || (de == Strates.STRATE_10 && vers == Strates.STRATE_11)
                || (de == Strates.STRATE_11 && vers == Strates.STRATE_12)
                || (de == Strates.STRATE_12 && vers == Strates.STRATE_13)
                || (de == Strates.STRATE_13 && vers == Strates.STRATE_14);
        // True when the move goes one step back up the chain, towards the overworld.
        boolean versS0 = (de == Strates.STRATE_1 && vers == Level.OVERWORLD)
                || (de == Strates.STRATE_2 && vers == Strates.STRATE_1)
                || (de == Strates.STRATE_3 && vers == Strates.STRATE_2)
                || (de == Strates.STRATE_4 && vers == Strates.STRATE_3)
                || (de == Strates.STRATE_5 && vers == Strates.STRATE_4)
                || (de == Strates.STRATE_6 && vers == Strates.STRATE_5)
                || (de == Strates.STRATE_7 && vers == Strates.STRATE_6)
                || (de == Strates.STRATE_8 && vers == Strates.STRATE_7)
                || (de == Strates.STRATE_9 && vers == Strates.STRATE_8)
                || (de == Strates.STRATE_10 && vers == Strates.STRATE_9)
                || (de == Strates.STRATE_11 && vers == Strates.STRATE_10)
                || (de == Strates.STRATE_12 && vers == Strates.STRATE_11)
                || (de == Strates.STRATE_13 && vers == Strates.STRATE_12)
                || (de == Strates.STRATE_14 && vers == Strates.STRATE_13);

        IleAbysse ile = IleAbysse.actuelle();
        // A downward move counts only when the player is at Y -15 or lower. An upward move counts
        // only at Y 280 or higher.
        boolean depuisBande = versS1 ? joueur.getY() <= -15 : joueur.getY() >= 280;
        if ((versS1 || versS0) && ile != null && depuisBande) {
            // Fake players have no client, so no PaquetPassage is sent to them.
            if (joueur.isFakePlayer()) {
                return;
            }
            PacketDistributor.sendToPlayer(joueur, new PaquetPassage(versS1));
        }
    }

    private static void verifier(IleAbysse ile, Entity e, int t) {
        // Passengers are skipped because their root vehicle is processed instead, and passer
        // carries the whole stack.
        if (e.isRemoved() || e.isPassenger()) {
            return;
        }
        if (!(e.level() instanceof ServerLevel niveau)) {
            return;
        }
        // A player's last ground block is recorded before any level rule can return early. Every
        // candidate player standing on solid, non-cloud ground therefore refreshes SOL each tick.
        memoriserSol(e);

        if (Strates.estS0(niveau)) {
            // Overworld entities go down only below SEUIL_Y and only above a shaft column of the
            // island.
            if (e.getY() >= SEUIL_Y || !Strates.puits(ile, net.minecraft.util.Mth.floor(e.getX()), net.minecraft.util.Mth.floor(e.getZ()))) {
                return;
            }
        } else if (Strates.estS1(niveau)) {
            // Each stratum rule reads the same way: return unless the entity has risen to
            // MONTEE_S1, or it is below SEUIL_Y, the next stratum is loaded, and the column is
            // that stratum's hole. For example, at Y -60 over a fosse column with stratum 2
            // loaded, the entity proceeds.
            if (e.getY() < Strates.MONTEE_S1
                    && !(e.getY() < SEUIL_Y && Strates.strate2(niveau.getServer()) != null && fosse(net.minecraft.util.Mth.floor(e.getX()), net.minecraft.util.Mth.floor(e.getZ())))) {
                return;
            }
        } else if (Strates.estS2(niveau)) {
            if (e.getY() < Strates.MONTEE_S1
                    && !(e.getY() < SEUIL_Y && Strates.strate3(niveau.getServer()) != null && puits2(net.minecraft.util.Mth.floor(e.getX()), net.minecraft.util.Mth.floor(e.getZ())))) {
                return;
            }
        } else if (Strates.estS3(niveau)) {
            if (e.getY() < Strates.MONTEE_S1
                    && !(e.getY() < SEUIL_Y && Strates.strate4(niveau.getServer()) != null && trou4(net.minecraft.util.Mth.floor(e.getX()), net.minecraft.util.Mth.floor(e.getZ())))) {
                return;
            }
        } else if (Strates.estS4(niveau)) {
            if (e.getY() < Strates.MONTEE_S1
                    && !(e.getY() < SEUIL_Y && Strates.strate5(niveau.getServer()) != null && trou5(net.minecraft.util.Mth.floor(e.getX()), net.minecraft.util.Mth.floor(e.getZ())))) {
                return;
            }
        } else if (Strates.estS5(niveau)) {
            if (e.getY() < Strates.MONTEE_S1
                    && !(e.getY() < SEUIL_Y && Strates.strate6(niveau.getServer()) != null && trou6(net.minecraft.util.Mth.floor(e.getX()), net.minecraft.util.Mth.floor(e.getZ())))) {
                return;
            }
        } else if (Strates.estS6(niveau)) {
            if (e.getY() < Strates.MONTEE_S1
                    && !(e.getY() < SEUIL_Y && Strates.strate7(niveau.getServer()) != null && trou7(net.minecraft.util.Mth.floor(e.getX()), net.minecraft.util.Mth.floor(e.getZ())))) {
                return;
            }
        } else if (Strates.estS7(niveau)) {
            if (e.getY() < Strates.MONTEE_S1
                    && !(e.getY() < SEUIL_Y && Strates.strate8(niveau.getServer()) != null && trou8(net.minecraft.util.Mth.floor(e.getX()), net.minecraft.util.Mth.floor(e.getZ())))) {
                return;
            }
        } else if (Strates.estS8(niveau)) {
            // In stratum 8, only a quay platform inside the stratum 9 shaft may go down.
            boolean quai = e instanceof PlateformeQuai
                    && Strates.strate9(niveau.getServer()) != null
                    && Quai9.dansPuits(net.minecraft.util.Mth.floor(e.getX()), net.minecraft.util.Mth.floor(e.getZ()));
            // Any other entity below SEUIL_Y is stopped and sent back to its last ground by
            // fondInacheve instead of being transferred.
            if (e.getY() < SEUIL_Y && !quai) {
                fondInacheve(niveau, e);
                return;
            }
            if (e.getY() < Strates.MONTEE_S1 && !quai) {
                return;
            }
            // A quay platform that has not yet sunk below SEUIL_Y stays, even if it is above
            // MONTEE_S1.
            if (quai && e.getY() >= SEUIL_Y) {
                return;
            }
        } else if (Strates.estS9(niveau)) {
            if (e.getY() < Strates.MONTEE_S1
                    && !(e.getY() < SEUIL_Y && Strates.strate10(niveau.getServer()) != null && trou10(net.minecraft.util.Mth.floor(e.getX()), net.minecraft.util.Mth.floor(e.getZ())))) {
                return;
            }
        } else if (Strates.estS10(niveau)) {
            if (e.getY() < Strates.MONTEE_S1
                    && !(e.getY() < SEUIL_Y && Strates.strate11(niveau.getServer()) != null && trou11(net.minecraft.util.Mth.floor(e.getX()), net.minecraft.util.Mth.floor(e.getZ())))) {
                return;
            }
        } else if (Strates.estS11(niveau)) {
            if (e.getY() < Strates.MONTEE_S1
                    && !(e.getY() < SEUIL_Y && Strates.strate12(niveau.getServer()) != null && trou12(net.minecraft.util.Mth.floor(e.getX()), net.minecraft.util.Mth.floor(e.getZ())))) {
                return;
            }
        } else if (Strates.estS12(niveau)) {
            if (e.getY() < Strates.MONTEE_S1
                    && !(e.getY() < SEUIL_Y && Strates.strate13(niveau.getServer()) != null && trou13(net.minecraft.util.Mth.floor(e.getX()), net.minecraft.util.Mth.floor(e.getZ())))) {
                return;
            }
        } else if (Strates.estS13(niveau)) {
            if (e.getY() < Strates.MONTEE_S1
                    && !(e.getY() < SEUIL_Y && Strates.strate14(niveau.getServer()) != null && trou14(net.minecraft.util.Mth.floor(e.getX()), net.minecraft.util.Mth.floor(e.getZ())))) {
                return;
            }
        } else if (Strates.estS14(niveau)) {
            // Stratum 14 has nothing below it, so only rising entities leave it.
            if (e.getY() < Strates.MONTEE_S1) {
                return;
            }
        } else {
            // Entities in any level outside the chain are never transferred.
            return;
        }

        Integer d = DERNIERE.get(e.getUUID());
        // Cooldown check. After a transfer at t=1000, the entity is skipped through t=1009 and
        // allowed again at t=1010. A negative difference, meaning the tick counter went backwards,
        // ignores the cooldown.
        if (d != null && t - d >= 0 && t - d < DELAI) {
            return;
        }
        passer(ile, niveau, e, t);
    }

    @Nullable
    public static Entity passer(IleAbysse ile, ServerLevel source, Entity e, int t) {
        // The link is chosen from the source level and the entity's height, and its other side
        // gives the target. A missing link or target leaves the entity untouched.
        Raccord r = Raccord.proche(source, e.getY());
        ServerLevel cible = r == null ? null : r.autre(source);
        if (cible == null) {
            return null;
        }
        // Vanilla mobs may only travel into the overworld. Anywhere else they are held in place by
        // retenir.
        if (mobVanilla(e) && cible.dimension() != Level.OVERWORLD) {
            retenir(source, e);
            return null;
        }
        // Chunk loading may be requested only when a player is aboard, the entity is a marked test
        // entity, or a player is within 96 blocks. Otherwise pret merely checks and keeps the
        // entity waiting.
        boolean joueurABord = e.getPassengersAndSelf().anyMatch(passager -> passager instanceof ServerPlayer);
        Vec3 dest = r.versAutre(ile, source, e.position());
        if (!pret(ile, r, cible, dest, joueurABord || TESTS.contains(e.getUUID()) || joueurProche(source, e))) {
            retenir(source, e);
            return null;
        }
        // Tries the destination box raised by 0, 0.5, and so on up to 4.0 blocks, nine positions
        // in all, and keeps the first one free of collisions.
        AABB boite = e.getBoundingBox().move(dest.subtract(e.position()));
        double monte = -1;
        for (int i = 0; i <= 8; i++) {
            if (cible.noCollision(e, boite.move(0, i * 0.5, 0))) {
                monte = i * 0.5;
                break;
            }
        }
        // When every lift collides, the entity is held and retried on a later tick rather than
        // placed inside blocks.
        if (monte < 0) {
            HoleMod.LOGGER.warn("[Hole] bascule de {} : aucune place libre a l'arrivee {}, on attend", e, dest);
            retenir(source, e);
            return null;
        }
        dest = dest.add(0, monte, 0);
        // The support block is copied before the move, while the entity's ground state in the
        // source level is still valid.
        soutenir(r, source, cible, e, dest);
        // Velocity and rotation are read before changeDimension, while the entity still exists in
        // the source level.
        Vec3 v = vitesse(e);

        List<FireworkRocketEntity> fusees = new ArrayList<>();
        // Rockets attached to each player in the stack are collected within 4 blocks beforehand,
        // because afterwards the player is no longer in the source level.
        for (Entity p : e.getPassengersAndSelf().toList()) {
            if (p instanceof ServerPlayer) {
                fusees.addAll(source.getEntitiesOfClass(FireworkRocketEntity.class,
                        p.getBoundingBox().inflate(4),
                        fusee -> ((HoleFuseeAccesseur) fusee).fentetia_hole$accrochee() == p));
            }
        }

        float yRot = e.getYRot();
        float xRot = e.getXRot();
        EN_BASCULE = true;
        Entity nouvelle;
        try {
            nouvelle = e.changeDimension(new DimensionTransition(
                    cible, dest, v, yRot, xRot, DimensionTransition.DO_NOTHING));
        } finally {
            EN_BASCULE = false;
        }
        if (nouvelle == null) {
            return null;
        }
        boolean profonde = descenteProfonde(cible, r);
        // The vehicle and every passenger get a cooldown and lose their remembered ground, since
        // it belongs to the old level. Deep arrivals are also queued for surveillerArrivees.
        nouvelle.getPassengersAndSelf().forEach(passager -> {
            DERNIERE.put(passager.getUUID(), t);
            SOL.remove(passager.getUUID());
            if (profonde) {
                ARRIVEE.put(passager.getUUID(), t);
            }
            // Fall distance is kept only for fast drops. At v.y = -0.3 it is reset, while at -0.8
            // the accumulated fall still counts on landing.
            if (v.y > -0.5) {
                passager.resetFallDistance();
            }
        });

        for (FireworkRocketEntity f : fusees) {
            HoleFuseeAccesseur accesFusee = (HoleFuseeAccesseur) f;
            // A rocket is recreated only if its player really ended up in the target level and it
            // still exists. The copy keeps the same life and lifetime, and the original is
            // discarded so it does not linger in the source level.
            if (accesFusee.fentetia_hole$accrochee() instanceof ServerPlayer j && j.level() == cible && !f.isRemoved()) {
                FireworkRocketEntity copie = new FireworkRocketEntity(cible, f.getItem(), j);
                HoleFuseeAccesseur accesCopie = (HoleFuseeAccesseur) copie;
                accesCopie.fentetia_hole$vie(accesFusee.fentetia_hole$vie());
                accesCopie.fentetia_hole$duree(accesFusee.fentetia_hole$duree());
                cible.addFreshEntity(copie);
                f.discard();
            }
        }
        HoleMod.LOGGER.debug("[Hole] bascule {} -> {} : {} a {}",
                source.dimension().location(), cible.dimension().location(), nouvelle.getName().getString(), dest);
        return nouvelle;
    }

    /**
     * Returns false whenever a player is in the stack. Otherwise returns true as soon as any Mob
     * in it has an entity type registered under the "minecraft" namespace. Items, projectiles and
     * mod mobs are never counted.
     */
    private static boolean mobVanilla(Entity e) {
        if (e.getPassengersAndSelf().anyMatch(passager -> passager instanceof Player)) {
            return false;
        }
        for (Entity p : e.getPassengersAndSelf().toList()) {
            if (!(p instanceof Mob)) {
                continue;
            }
            ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(p.getType());
            if (id != null && "minecraft".equals(id.getNamespace())) {
                return true;
            }
        }
        return false;
    }

    private static boolean joueurProche(ServerLevel niveau, Entity e) {
        return niveau.getNearestPlayer(e, 96) != null;
    }

    private static boolean pret(IleAbysse ile, Raccord r, ServerLevel cible, Vec3 dest, boolean demander) {
        // Checks a square of chunks around the destination chunk: a 3 by 3 square for radius 1, or
        // 5 by 5 for radius 2.
        ChunkPos c = new ChunkPos(BlockPos.containing(dest));
        boolean ok = true;
        int ray = rayonPret(r, cible);
        for (int i = -ray; i <= ray; i++) {
            for (int k = -ray; k <= ray; k++) {
                ChunkPos ci = new ChunkPos(c.x + i, c.z + k);
                ChunkPos cb = r.chunkBas(ile, cible, ci);
                // A chunk whose mirror link is missing fails unless demander is set and exiger
                // succeeds. Because of short-circuiting, exiger is called only in that case.
                if (!BandeMiroir.lie(cible.getServer(), r, cb) && (!demander || !BandeMiroir.exiger(cible.getServer(), r, cb))) {
                    ok = false;
                }
                // Every target chunk must already be loaded. A missing one fails the check and,
                // when loading may be requested, gets a level-1 region ticket. The loop continues
                // after a failure, so all missing chunks are requested in the same tick.
                if (cible.getChunkSource().getChunkNow(ci.x, ci.z) == null) {
                    if (demander) {
                        cible.getChunkSource().addRegionTicket(BandeMiroir.TICKET, ci, 1, ci);
                    }
                    ok = false;
                }
            }
        }
        return ok;
    }

    public static int rayonPret(Raccord r, ServerLevel cible) {
        // Deep links from stratum 8 downward use a radius of 2 on their lower side. Every other
        // crossing uses 1.
        return r.estBas(cible) && (r == Raccord.R89 || r == Raccord.R910 || r == Raccord.R1011 || r == Raccord.R1112 || r == Raccord.R1213 || r == Raccord.R1314) ? 2 : 1;
    }

    /**
     * UUID to arrival tick for entities that came down a deep link. They are watched for
     * FENETRE_ARRIVEE ticks, and the area checked is RAYON_ARRIVEE chunks in each direction.
     */
    static final Map<UUID, Integer> ARRIVEE = new HashMap<>();
    public static final int FENETRE_ARRIVEE = 300;
    public static final int RAYON_ARRIVEE = 2;

    public static boolean zonePrete(java.util.function.BiPredicate<Integer, Integer> present, BlockPos p) {
        // The shift converts block coordinates to chunk coordinates with floor rounding: block -1
        // maps to chunk -1 and block 17 to chunk 1.
        int cx = p.getX() >> 4;
        int cz = p.getZ() >> 4;
        // All 25 chunks of the 5 by 5 square must pass the predicate. The loop stops at the first
        // missing one.
        for (int i = -RAYON_ARRIVEE; i <= RAYON_ARRIVEE; i++) {
            for (int k = -RAYON_ARRIVEE; k <= RAYON_ARRIVEE; k++) {
                if (!present.test(cx + i, cz + k)) {
                    return false;
                }
            }
        }
        return true;
    }

    public static double plafonner(double vy, boolean pretZone) {
        // Max only limits downward speed. With the zone unready, vy = -1.2 becomes -0.25 while vy
        // = 0.4 is unchanged.
        return pretZone ? vy : Math.max(vy, -VITESSE_CHUTE);
    }

    public static boolean descenteProfonde(ServerLevel cible, Raccord r) {
        // Uses the same link test as rayonPret, so deep arrivals are exactly the transfers that
        // required the wider chunk check. A null link is never deep.
        return r != null && r.estBas(cible)
                && (r == Raccord.R89 || r == Raccord.R910 || r == Raccord.R1011 || r == Raccord.R1112 || r == Raccord.R1213 || r == Raccord.R1314);
    }

    static void surveillerArrivees(MinecraftServer serveur, int t) {
        if (ARRIVEE.isEmpty()) {
            return;
        }
        // Entries expire after 300 ticks: an arrival at t=1000 is dropped at t=1301. Entries dated
        // after the current tick are dropped too.
        ARRIVEE.values().removeIf(d -> t - d > FENETRE_ARRIVEE || t < d);
        for (ServerLevel n : serveur.getAllLevels()) {
            for (Entity e : n.getAllEntities()) {
                if (!ARRIVEE.containsKey(e.getUUID())) {
                    continue;
                }
                BlockPos p = e.blockPosition();
                // Entities whose surrounding chunks are all loaded are left alone. Their entry
                // stays until it expires.
                boolean prete = zonePrete((x, z) -> n.getChunkSource().getChunkNow(x, z) != null, p);
                if (prete) {
                    continue;
                }
                ChunkPos c = new ChunkPos(p);
                // Otherwise a radius-2 ticket is added at the entity's chunk, and each tick its
                // fall is slowed and its fall distance reset, so it cannot land hard or fall into
                // unloaded terrain.
                n.getChunkSource().addRegionTicket(BandeMiroir.TICKET, c, RAYON_ARRIVEE, c);
                Vec3 v = e.getDeltaMovement();
                e.setDeltaMovement(v.x, plafonner(v.y, false), v.z);
                e.resetFallDistance();
            }
        }
    }

    public static void retenir(ServerLevel source, Entity e) {
        // Acts only in levels with a stratum below, or in stratum 13, and only once the entity is
        // at Y -58 or lower.
        if ((!Strates.aStrateDessous(source) && !Strates.estS13(source)) || e.getY() > -58.0) {
            return;
        }
        // Y -57 lies below SEUIL_Y (-56), so a held entity is still picked up and retried on the
        // next tick.
        double y = -57.0;
        Vec3 v = e.getDeltaMovement();
        // Downward motion is cancelled while upward motion is kept, and the fall distance is
        // cleared so the hold causes no damage.
        e.setDeltaMovement(v.x, Math.max(0, v.y), v.z);
        e.resetFallDistance();
        if (e instanceof ServerPlayer j) {
            // Players are moved through their connection so the client's position is corrected as
            // well.
            j.connection.teleport(j.getX(), y, j.getZ(), j.getYRot(), j.getXRot());
        } else {
            e.teleportTo(e.getX(), y, e.getZ());
        }
    }

    private static Vec3 vitesse(Entity e) {
        if (e instanceof ServerPlayer) {
            Vec3 avant = PRECEDENTE.get(e.getUUID());
            // For players, returns the displacement since the previous tick as recorded in
            // PRECEDENTE. If there is no record yet, it falls back to the entity's delta movement.
            return avant == null ? e.getDeltaMovement() : e.position().subtract(avant);
        }
        return e.getDeltaMovement();
    }

    private static void soutenir(Raccord r, ServerLevel source, ServerLevel cible, net.minecraft.world.entity.Entity e, Vec3 dest) {
        if (!e.onGround()) {
            return;
        }
        // The supporting block is the one the game reports. Failing that, it is the block 0.05
        // below the feet.
        BlockPos porteur = e.mainSupportingBlockPos.orElse(BlockPos.containing(e.getX(), e.getY() - 0.05, e.getZ()));
        BlockState etat = source.getBlockState(porteur);
        if (etat.getCollisionShape(source, porteur).isEmpty()) {
            return;
        }
        // The centre of the support block is mapped through the same link to find the matching
        // spot in the target level.
        BlockPos enFace = BlockPos.containing(r.versAutre(IleAbysse.actuelle(), source, Vec3.atCenterOf(porteur)));
        BlockState ici = cible.getBlockState(enFace);
        // The support is copied only into a spot with no collision shape that is air or
        // replaceable, so existing solid blocks are never overwritten.
        if (!ici.getCollisionShape(cible, enFace).isEmpty() || !(ici.isAir() || ici.canBeReplaced())) {
            return;
        }
        // Flag 3 notifies neighbouring blocks and sends the change to clients.
        cible.setBlock(enFace, etat, 3);
        HoleMod.LOGGER.info("[Hole] bascule : support recopie sous {} en {} ({})", e.getName().getString(), enFace, etat);
    }

    public static boolean puits2(int x, int z) {
        TerrainStrate2 t = TerrainStrate2.actuel();
        // Without the stratum 2 terrain, no column counts as its shaft.
        return t != null && t.colonne(x, z).puits;
    }

    public static boolean trou4(int x, int z) {
        TerrainStrate3 t = TerrainStrate3.actuel();
        // The 40-block square around the hole centre is checked first, so the column lookup runs
        // only close to the hole. trou5, trou6 and trou7 follow the same pattern with their own
        // half-widths.
        return t != null && Math.abs(x - t.trouX) < 40 && Math.abs(z - t.trouZ) < 40
                && t.colonne(x, z).trou4;
    }

    /**
     * Last ground block of each player, as recorded by memoriserSol. Cleared for every entity that
     * transfers and when the server stops.
     */
    private static final Map<UUID, BlockPos> SOL = new HashMap<>();

    static void memoriserSol(Entity e) {
        // Only players standing on a block other than a cloud are recorded, so a cloud is never
        // used as a place to return to.
        if (e.onGround() && e instanceof net.minecraft.world.entity.player.Player
                && !e.level().getBlockState(e.blockPosition().below()).is(com.fentetia.hole.FentetiaHole.NUAGE.get())) {
            SOL.put(e.getUUID(), e.blockPosition());
        }
    }

    public static void fondInacheve(ServerLevel niveau, Entity e) {
        // Every entity is stopped and its fall distance cleared, whether or not it is then moved.
        e.resetFallDistance();
        e.setDeltaMovement(Vec3.ZERO);
        BlockPos p = SOL.get(e.getUUID());
        // A living entity with a recorded ground block returns to the centre of that block. A
        // player also receives an action-bar message.
        if (e instanceof net.minecraft.world.entity.LivingEntity && p != null) {
            if (e instanceof ServerPlayer j) {
                j.connection.teleport(p.getX() + 0.5, p.getY(), p.getZ() + 0.5, j.getYRot(), j.getXRot());
                j.displayClientMessage(
                        Component.translatable("message.fentetia_hole.hole.strate_en_developpement"), true);
            } else {
                e.teleportTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5);
            }
        } else if (e instanceof net.minecraft.world.entity.LivingEntity) {
            e.teleportTo(e.getX(), -57.0, e.getZ());
        }
    }

    public static boolean trou10(int x, int z) {
        TerrainStrate9 t = TerrainStrate9.actuel();
        return t != null && t.ossuaire.dansPuits(x, z);
    }

    public static boolean trou13(int x, int z) {
        com.fentetia.hole.strate12.TerrainStrate12 t = com.fentetia.hole.strate12.TerrainStrate12.actuel();
        return t != null && t.cuves.faille.dansDescente(x, z);
    }

    public static boolean trou14(int x, int z) {
        com.fentetia.hole.strate13.TerrainStrate13 t = com.fentetia.hole.strate13.TerrainStrate13.actuel();
        return t != null && t.orage.fulgurite().dansDescente(x, z);
    }

    public static boolean trou12(int x, int z) {
        com.fentetia.hole.strate11.TerrainStrate11 t = com.fentetia.hole.strate11.TerrainStrate11.actuel();
        return t != null && t.yanatara.dansBouche(x, z);
    }

    public static boolean trou11(int x, int z) {
        TerrainStrate9 t = TerrainStrate9.actuel();
        return t != null && t.ossuaire.dansFosse(x, z);
    }

    public static boolean trou8(int x, int z) {
        TerrainStrate7 t = TerrainStrate7.actuel();
        // The hole test takes coordinates relative to the hole origin stored in the stratum 7
        // terrain.
        return t != null && com.fentetia.hole.strate8.Entree8.dansPuits(x - t.trou8X, z - t.trou8Z);
    }

    public static boolean trou7(int x, int z) {
        TerrainStrate6 t = TerrainStrate6.actuel();
        return t != null && Math.abs(x - t.trou7X) < 30 && Math.abs(z - t.trou7Z) < 30
                && t.fond(x, z).trou7;
    }

    public static void marquerTest(net.minecraft.world.entity.Entity e) {
        // Marks stay until the server stops. Marked entities are gathered from every level each
        // tick.
        TESTS.add(e.getUUID());
    }

    public static boolean trou6(int x, int z) {
        TerrainStrate5 t = TerrainStrate5.actuel();
        return t != null && Math.abs(x - t.centreX) < 34 && Math.abs(z - t.centreZ) < 34
                && t.fond(x, z).trou6;
    }

    public static boolean trou5(int x, int z) {
        TerrainStrate4 t = TerrainStrate4.actuel();
        return t != null && Math.abs(x - t.trou5X) < 40 && Math.abs(z - t.trou5Z) < 40
                && t.fond(x, z).trou5;
    }

    public static boolean fosse(int x, int z) {
        TerrainStrate1 terrain = TerrainStrate1.actuel();
        return terrain != null && terrain.colonne(x, z).fosse;
    }

    public static void fondFosse(ServerLevel niveau, Entity entite) {
        // Acts only when stratum 2 does not exist.
        if (Strates.strate2(niveau.getServer()) != null) {
            return;
        }
        TerrainStrate1 terrain = TerrainStrate1.actuel();
        // Non-living entities, and every entity when the terrain is unavailable, are only stopped.
        if (!(entite instanceof LivingEntity) || terrain == null) {
            entite.setDeltaMovement(Vec3.ZERO);
            return;
        }
        // remonte le long du rayon jusqu'au premier sol hors de la fosse
        double angle = Math.atan2(entite.getZ(), entite.getX());
        // Samples radii 360 to 536 in steps of 4, 45 samples, along the entity's angle from the
        // origin. An entity at (100, 0) is checked at (360, 0), (364, 0) and so on, and placed on
        // top of the first column that is outside the pit and has ground above 0.
        for (double r = 360.0; r < 540.0; r += 4) {
            int x = Mth.floor(Math.cos(angle) * r);
            int z = Mth.floor(Math.sin(angle) * r);
            TerrainStrate1.Colonne colonne = terrain.colonne(x, z);
            if (!colonne.fosse && colonne.sol > 0) {
                entite.resetFallDistance();
                entite.setDeltaMovement(Vec3.ZERO);
                entite.teleportTo(x + 0.5, colonne.sol + 1, z + 0.5);
                if (entite instanceof net.minecraft.server.level.ServerPlayer joueur) {
                    joueur.displayClientMessage(
                            Component.translatable("message.fentetia_hole.hole.strate2_absente"), true);
                }
                return;
            }
        }
        // When no sample qualifies, the entity is only stopped.
        entite.setDeltaMovement(Vec3.ZERO);
    }

    public static void fondPuits(ServerLevel niveau, Entity entite) {
        // Acts only when stratum 3 does not exist. The entity is moved to the shaft lip found
        // along its angle from the origin.
        if (Strates.strate3(niveau.getServer()) != null) {
            return;
        }
        TerrainStrate2 t = TerrainStrate2.actuel();
        if (!(entite instanceof LivingEntity) || t == null) {
            entite.setDeltaMovement(Vec3.ZERO);
            return;
        }
        BlockPos p = t.levre(Math.atan2(entite.getZ(), entite.getX()));
        entite.resetFallDistance();
        entite.setDeltaMovement(Vec3.ZERO);
        entite.teleportTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5);
        if (entite instanceof net.minecraft.server.level.ServerPlayer joueur) {
            joueur.displayClientMessage(
                    Component.translatable("message.fentetia_hole.hole.strate3_absente"), true);
        }
    }

    /**
     * Cached spiral end point, tied to the island instance stored in finPour.
     */
    @Nullable
    private static volatile Vec3 finSpirale;
    @Nullable
    private static volatile IleAbysse finPour;

    @Nullable
    public static Vec3 finSpirale(IleAbysse ile) {
        // The cache is valid only for the same island instance. A different island triggers a new
        // search.
        if (finPour == ile && finSpirale != null) {
            return finSpirale;
        }
        double tours = ile.trou.spirale.tours(0);
        // Searches backwards from just before the last turn, in steps of 0.002 down to about 0.2
        // turns earlier. The first defined point gives a block-centred x and z with y one above
        // the path.
        for (double t = tours - 0.002; t > tours - 0.2; t -= 0.002) {
            double[] p = ile.trou.spirale.point(0, t, -1);
            if (p != null) {
                finSpirale = new Vec3(Math.floor(p[0]) + 0.5, p[1] + 1, Math.floor(p[2]) + 0.5);
                finPour = ile;
                return finSpirale;
            }
        }
        // A null result is not cached, so the search runs again on the next call.
        return null;
    }
}
