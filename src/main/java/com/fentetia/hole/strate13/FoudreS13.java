/*
 * Drives a separate lightning cycle for each player on the stratum-13 level, advanced by a handler
 * that runs after every server tick. Each player has an Etat in ETATS that moves through four
 * steps: an omen a little before the due tick, a committed target, a countdown announced with
 * particles and sound, and the strike. cibler, lointain, fulgurite, expose and abri choose and
 * check targets. frapper lets a catcher absorb the bolt before it cuts a bridge, deals damage or
 * vitrifies rock. attirer can force a strike on a player, and resteAvantFrappe, delai and
 * enAttente read the pending state.
 */
package com.fentetia.hole.strate13;

import com.fentetia.hole.escalade.Bivouac;
import com.fentetia.hole.escalade.Lumieres;
import com.fentetia.hole.faune.s13.BatonFoudroyant;
import com.fentetia.hole.faune.s13.Bourrasquin;
import com.fentetia.hole.faune.s13.Brumivore;
import com.fentetia.hole.faune.s13.CasqueParatonnerre;
import com.fentetia.hole.faune.s13.CerfBlanc;
import com.fentetia.hole.faune.s13.Eclairvol;
import com.fentetia.hole.faune.s13.EssaimRouille;
import com.fentetia.hole.faune.s13.FauneS13;
import com.fentetia.hole.faune.s13.FulguroFaucheux;
import com.fentetia.hole.faune.s13.Fulgurophide;
import com.fentetia.hole.faune.s13.Gouttelin;
import com.fentetia.hole.faune.s13.Grondecroc;
import com.fentetia.hole.faune.s13.Nimbodrac;
import com.fentetia.hole.faune.s13.Paratonnelle;
import com.fentetia.hole.oeuf.AbriDesir;
import com.fentetia.hole.oeuf.TempeteDesir;
import com.fentetia.hole.pont.ActionsPont;
import com.fentetia.hole.pont.NoeudBE;
import com.fentetia.hole.pont.Ponts;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.succes.Succes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.joml.Vector3f;

/**
 * Les éclairs de la strate 13. Chaque joueur a son propre cycle : présage, annonce,
 * puis frappe. La cible est choisie parmi les pointes proches, le joueur découvert
 * (ou une fulgurite voisine), ou un point lointain.
 */
@EventBusSubscriber(modid = "fentetia")
public final class FoudreS13 {
    /** Ticks entre le choix de la cible et la frappe. */
    public static final int ANNONCE = 50;
    /**
     * Radius passed to pointesPres when cibler looks for terrain peaks near the player.
     */
    public static final int ATTIRE = 18;
    /** Hauteur de ciel à dégager au-dessus d'un pied pour qu'il soit exposé. */
    public static final int COUVERT = 24;
    /** Dégâts d'une frappe. */
    public static final float DEGATS = 8.0F;
    public static final double RAYON_DEGATS = 2.5;
    /** Pause minimale entre deux frappes. */
    public static final int MIN_PAUSE = 400;
    /**
     * The pause that tic actually draws after a strike or a cancel is MIN_PAUSE + nextInt(500),
     * which gives 400 to 899 ticks.
     */
    public static final int MAX_PAUSE = 900;
    /** Avance du présage sur le choix de la cible. */
    public static final int PRESSENT = 25;
    /** Rayon de recherche d'une fulgurite autour d'un joueur découvert. */
    public static final int FULGURITE = 5;

    private FoudreS13() {}

    /**
     * POINTE comes from stakes, lightning-rod creatures and terrain peaks. JOUEUR is an exposed,
     * unsheltered player. FULGURITE is vitrified rock near such a player. LOINTAIN is a distant
     * point or a target redirected by a lure.
     */
    public enum Genre { POINTE, JOUEUR, LOINTAIN, FULGURITE }

    /**
     * pos is the cell the bolt lands in. For peaks, stakes and fulgurites it is the cell above the
     * struck block, because frapper vitrifies pos.below().
     */
    public record Cible(BlockPos pos, Genre genre) {}

    final static class Etat {
        /**
         * Absolute server tick at which the next target is committed. The omen fires PRESSENT
         * ticks earlier.
         */
        int prochain;
        @Nullable Cible cible;
        /**
         * Absolute tick of the strike, meaningful only while cible is set.
         */
        int frappe;
        /**
         * Set once the omen has run for the current cycle, so it is not repeated each tick before
         * prochain.
         */
        boolean presage;
        /** La cible choisie au présage, reprise au moment de frapper. */
        @Nullable Cible prevue;
        /**
         * True for targets chosen by the cycle. Only these are cancelled when permis turns false
         * during the countdown.
         */
        boolean naturel;
    }

    /**
     * Keyed by player UUID. tic and attirer create entries lazily. tic drops an entry when its
     * player has left the level, and clears the whole map while the stratum level is absent.
     */
    static final Map<UUID, Etat> ETATS = new HashMap<>();

    /** Nombre d'éclairs tombés. */
    public static int eclairs;
    /** Suspend le choix de nouvelles cibles. */
    public static boolean suspendu;
    /** La portée du LOINTAIN : entre 22 et 54 blocs du joueur. */
    public static final double LOIN_MIN = 22.0;
    public static final double LOIN_MAX = 54.0;

    /**
     * RGB colour of the dust particles that annoncer shows on vitrified blocks.
     */
    static final Vector3f VIOLET = new Vector3f(0.62F, 0.45F, 1.0F);
    /** Chance sur 100 qu'un éclair coupe un pont proche. */
    public static final int MALCHANCE_PONT = 15;
    /** Éclairs captés par une créature ou un bâton. */
    public static int captes;
    /**
     * Incremented each time attache cuts a bridge node.
     */
    public static int attachesSautees;

    /**
     * For each non-spectator player, the else-if chain picks exactly one step per tick. A pending
     * target blocks any new choice, and the omen always comes before the commit.
     */
    @SubscribeEvent
    public static void tic(ServerTickEvent.Post event) {
        net.minecraft.server.MinecraftServer server = event.getServer();
        ServerLevel level = Strates.strate13(server);
        if (level == null) {
            // With no stratum level every state is forgotten. Players found later start fresh,
            // with a first delay of 200 to 399 ticks.
            ETATS.clear();
            return;
        }
        // Every tick field in Etat is compared against this absolute server tick count.
        int tick = server.getTickCount();
        ETATS.keySet().removeIf(id -> { // joueur parti ou hors de la strate : son état est oublié
            Player p = level.getPlayerByUUID(id);
            return !(p instanceof ServerPlayer sp) || sp.level() != level;
        });
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator()) { // les spectateurs ne sont pas des cibles
                continue;
            }
            Etat etat = ETATS.computeIfAbsent(player.getUUID(), id -> {
                Etat e = new Etat();
                e.prochain = tick + 200 + player.getRandom().nextInt(200);
                return e;
            });
            // Une cible naturelle devenue interdite : l'éclair est annulé.
            if (etat.cible != null && etat.naturel && !permis(level, etat.cible.pos())) {
                etat.cible = null;
                calmes++;
                etat.prochain = tick + MIN_PAUSE + player.getRandom().nextInt(500);
            } else if (etat.cible != null) {
                // Un leurre proche détourne l'éclair.
                BlockPos leurre = Lumieres.leurreEclair(level, etat.cible.pos());
                if (leurre != null) {
                    etat.cible = new Cible(leurre, Genre.LOINTAIN);
                }
                // The remaining ticks go from ANNONCE (50) down to 0 over the countdown, which
                // paces the particles and sounds.
                annoncer(level, etat.cible.pos(), etat.frappe - tick);
                if (tick >= etat.frappe) {
                    frapper(level, etat.cible.pos());
                    etat.cible = null;
                    etat.prochain = tick + MIN_PAUSE + player.getRandom().nextInt(500);
                }
            } else if (!suspendu && !etat.presage && tick >= etat.prochain - PRESSENT) {
                // Le présage : la cible est choisie d'avance et la faune prévenue autour.
                etat.presage = true;
                etat.prevue = cibler(level, player);
                // A forecast that is not permitted is dropped, so no fauna is warned for it.
                if (etat.prevue != null && !permis(level, etat.prevue.pos())) {
                    etat.prevue = null;
                }
                if (etat.prevue != null) {
                    Bourrasquin.presageAutour(level, Vec3.atBottomCenterOf(etat.prevue.pos()),
                            player.position());
                    Gouttelin.presageAutour(level, Vec3.atBottomCenterOf(etat.prevue.pos()));
                    Brumivore.presageAutour(level, Vec3.atBottomCenterOf(etat.prevue.pos()));
                }
            } else if (!suspendu && tick >= etat.prochain) {
                etat.presage = false;
                // Une cible JOUEUR prévue est recalculée, le joueur a pu bouger.
                etat.cible = etat.prevue != null && etat.prevue.genre() != Genre.JOUEUR
                        ? etat.prevue : cibler(level, player);
                etat.prevue = null;
                etat.naturel = true;
                if (etat.cible != null && !permis(level, etat.cible.pos())) {
                    etat.cible = null;
                    calmes++;
                }
                // With nothing to strike the cycle retries after 200 to 399 ticks, without the
                // longer pause.
                if (etat.cible == null) {
                    etat.prochain = tick + 200 + player.getRandom().nextInt(200);
                } else {
                    etat.frappe = tick + ANNONCE;
                }
            }
        }
    }

    /** Ticks restants avant qu'un éclair vise ce joueur lui-même. -1 = rien en vue. */
    public static int resteAvantFrappe(ServerPlayer player) {
        Etat etat = ETATS.get(player.getUUID());
        if (etat == null) {
            return -1;
        }
        int tick = player.getServer() == null ? 0 : player.getServer().getTickCount();
        if (etat.cible != null && etat.cible.genre() == Genre.JOUEUR) {
            return Math.max(0, etat.frappe - tick);
        }
        if (etat.presage && etat.prevue != null && etat.prevue.genre() == Genre.JOUEUR) {
            return Math.max(0, (etat.prochain + ANNONCE) - tick);
        }
        return -1;
    }

    /** Choisit la cible d'un joueur : pieu, paratonnerre, pointe, joueur découvert, ou lointain. */
    @Nullable
    public static Cible cibler(ServerLevel level, ServerPlayer player) {
        // Priority order: a stake within 16 blocks, a Paratonnelle within 14 (which is called),
        // the nearest peak within ATTIRE, and the exposed, unsheltered player (preferring a
        // fulgurite within 5). Failing all of these, there is a 2-in-3 chance of a distant point,
        // and otherwise null. Players at Y 292 or above, or with no terrain, get no target.
        TerrainStrate13 terrain = TerrainStrate13.actuel();
        if (terrain == null || player.getY() >= 292.0) {
            return null;
        }
        int x = player.getBlockX();
        int z = player.getBlockZ();
        Optional<BlockPos> pieu = FauneS13.pieu(level, player.blockPosition(), 16);
        if (pieu.isPresent()) {
            return new Cible(pieu.get().above(), Genre.POINTE);
        }
        Paratonnelle para = Paratonnelle.paratonnerre(level, player.position(), 14);
        if (para != null) {
            para.appeler();
            return new Cible(para.blockPosition(), Genre.POINTE);
        }
        // An empty list makes plusProche return null, so the search falls through to the player
        // checks.
        Orage.Pointe pointe = plusProche(terrain.orage.pointesPres(x, z, ATTIRE), x, z);
        if (pointe != null) {
            return new Cible(new BlockPos(Mth.floor(pointe.x()), pointe.sommet() + 1, Mth.floor(pointe.z())),
                    Genre.POINTE);
        }
        BlockPos pied = player.blockPosition();
        if (expose(level, pied) && !abri(level, pied)) {
            BlockPos fulgurite = fulgurite(level, pied, FULGURITE);
            return fulgurite != null ? new Cible(fulgurite.above(), Genre.FULGURITE) : new Cible(pied, Genre.JOUEUR);
        }
        RandomSource random = player.getRandom();
        // nextInt(3) yields 0, 1 or 2, so values 0 and 1 give the two-thirds chance.
        if (random.nextInt(3) < 2) {
            return lointain(level, terrain, player, random);
        }
        return null;
    }

    /** Un point entre LOIN_MIN et LOIN_MAX du joueur : une pointe d'abord, sinon un sol exposé. */
    @Nullable
    public static Cible lointain(ServerLevel level, TerrainStrate13 terrain, ServerPlayer player,
            RandomSource random) {
        // Takes the first peak in list order whose horizontal distance from the player exceeds
        // LOIN_MIN, not the nearest one.
        for (Orage.Pointe pointe : terrain.orage.pointesPres(player.getBlockX(), player.getBlockZ(), LOIN_MAX)) {
            if (Math.hypot(pointe.x() - player.getX(), pointe.z() - player.getZ()) > LOIN_MIN) {
                return new Cible(new BlockPos(Mth.floor(pointe.x()), pointe.sommet() + 1, Mth.floor(pointe.z())),
                        Genre.LOINTAIN);
            }
        }
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // Twelve random points on a ring between 22 and 54 blocks out. Each fails on an unloaded
        // column or on an unsuitable or covered floor, and null follows if all twelve fail.
        for (int essai = 0; essai < 12; essai++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            double distance = LOIN_MIN + random.nextDouble() * (LOIN_MAX - LOIN_MIN);
            int x = Mth.floor(player.getX() + Math.cos(angle) * distance);
            int z = Mth.floor(player.getZ() + Math.sin(angle) * distance);
            // Y is 0 here only to test whether the column is loaded.
            if (!level.isLoaded(m.set(x, 0, z))) {
                continue;
            }
            Orage.Col col = terrain.orage.col(x, z);
            // Rejects columns flagged arrivee or with ravine above 0.2, and needs voute at least 3
            // above sol, so that the landing cell has headroom.
            if (!col.arrivee && !(col.ravine > 0.2) && col.sol + 2 < col.voute) {
                BlockPos p = new BlockPos(x, col.sol + 1, z);
                if (level.getBlockState(p).isAir() && plein(level.getBlockState(p.below())) && expose(level, p)) {
                    // A vitrified block within 3 of the spot takes the bolt instead.
                    BlockPos fulgurite = fulgurite(level, p, 3);
                    return new Cible(fulgurite != null ? fulgurite.above() : p, Genre.LOINTAIN);
                }
            }
        }
        return null;
    }

    /** La fulgurite exposée la plus proche dans le rayon, ou null. */
    @Nullable
    public static BlockPos fulgurite(ServerLevel level, BlockPos pied, int rayon) {
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        BlockPos meilleur = null;
        int meilleureDistance = Integer.MAX_VALUE;
        // Columns outside the circle, or no closer than the current best, are skipped. A tie
        // therefore keeps the first column found in dx-then-dz order.
        for (int dx = -rayon; dx <= rayon; dx++) {
            for (int dz = -rayon; dz <= rayon; dz++) {
                int d = dx * dx + dz * dz;
                if (d > rayon * rayon || d >= meilleureDistance) {
                    continue;
                }
                // Scans from 2 above the feet down to 4 below. Only the highest vitrified block
                // with air above it is considered in each column; the break ignores lower ones
                // even when that block is not exposed.
                for (int y = pied.getY() + 2; y >= pied.getY() - 4; y--) {
                    m.set(pied.getX() + dx, y, pied.getZ() + dz);
                    if (level.getBlockState(m).is(Strate13.VITRIFIEE.get())
                            && level.getBlockState(m.above()).isAir()) {
                        BlockPos q = m.immutable();
                        if (expose(level, q.above())) {
                            meilleur = q;
                            meilleureDistance = d;
                        }
                        break;
                    }
                }
            }
        }
        return meilleur;
    }

    /** Fait attendre au joueur un éclair sur lui-même, dans {@code delai} ticks. */
    public static void attirer(ServerLevel level, ServerPlayer player, int delai) {
        // A state created here keeps prochain at 0. The strike branch in tic sets a real pause
        // afterwards.
        int tick = level.getServer().getTickCount();
        Etat etat = ETATS.computeIfAbsent(player.getUUID(), id -> new Etat());
        etat.cible = new Cible(player.blockPosition(), Genre.JOUEUR);
        etat.naturel = false; // une cible attirée n'est pas annulée par le calme
        etat.frappe = tick + delai;
        // Le présage en cours est abandonné.
        etat.presage = false;
        etat.prevue = null;
        // The forced strike warns the Bourrasquin around the player's own position.
        Bourrasquin.presageAutour(level, player.position(), player.position());
    }

    /** Ticks avant la frappe en attente pour ce joueur, -1 s'il n'y en a pas. */
    public static int delai(ServerLevel level, ServerPlayer player) {
        Etat etat = ETATS.get(player.getUUID());
        // Covers targets of any kind and does not clamp at 0, unlike resteAvantFrappe.
        return etat == null || etat.cible == null ? -1 : etat.frappe - level.getServer().getTickCount();
    }

    /** La cible en attente pour ce joueur, ou null. */
    public static @Nullable Cible enAttente(ServerPlayer player) {
        Etat etat = ETATS.get(player.getUUID());
        return etat == null ? null : etat.cible;
    }

    /**
     * Measures from block centre (x + 0.5, z + 0.5). The strict < keeps the first of equal
     * candidates.
     */
    @Nullable
    static Orage.Pointe plusProche(List<Orage.Pointe> pointes, int x, int z) {
        Orage.Pointe meilleure = null;
        double distance = Double.MAX_VALUE;
        for (Orage.Pointe pointe : pointes) {
            double d = Math.hypot(pointe.x() - x - 0.5, pointe.z() - z - 0.5);
            if (d < distance) {
                distance = d;
                meilleure = pointe;
            }
        }
        return meilleure;
    }

    /** Un bloc solide, hors air et nuée. */
    public static boolean plein(BlockState etat) {
        // The collision shape is read against an empty getter at the origin, so only the state
        // decides. Blocks without collision, like air and nuée, do not count as cover.
        return !etat.isAir() && !etat.is(Strate13.NUEE.get())
                && !etat.getCollisionShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO).isEmpty();
    }

    /** Aucun bloc plein au-dessus du pied sur COUVERT blocs. */
    public static boolean expose(ServerLevel level, BlockPos pied) {
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // Starts at dy = 2, so the two cells at feet and head never count. That leaves 23 cells,
        // from y+2 to y+24.
        for (int dy = 2; dy <= COUVERT; dy++) {
            if (plein(level.getBlockState(m.set(pied.getX(), pied.getY() + dy, pied.getZ())))) {
                return false;
            }
        }
        return true;
    }

    /** Un abri du Bivouac, ou des murs dans au moins trois des huit directions. */
    public static boolean abri(ServerLevel level, BlockPos pied) {
        // A Bivouac shelter at the spot, or any player within one block who is sheltered, is
        // enough.
        if (Bivouac.abriFoudre(level, pied)) {
            return true;
        }
        for (Player other : level.getEntitiesOfClass(Player.class, new AABB(pied).inflate(1.0))) {
            if (Bivouac.abriFoudre(other)) {
                return true;
            }
        }
        int murs = 0;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // Eight rays 45° apart, out to 5 blocks, probing heights 3 to 6 above the feet. Offsets
        // are rounded; for k = 1 and d = 1, floor(0.707 + 0.5) = 1 gives (1, 1). A ray counts as a
        // wall at its first solid cell.
        for (int k = 0; k < 8; k++) {
            double angle = k * Math.PI / 4.0;
            boolean mur = false;
            for (int d = 1; d <= 5 && !mur; d++) {
                int x = pied.getX() + Mth.floor(Math.cos(angle) * d + 0.5);
                int z = pied.getZ() + Mth.floor(Math.sin(angle) * d + 0.5);
                for (int dy = 3; dy <= 6 && !mur; dy++) {
                    mur = plein(level.getBlockState(m.set(x, pied.getY() + dy, z)));
                }
            }
            if (mur) {
                murs++;
            }
        }
        return murs >= 3;
    }

    /** Étincelles, lueurs sur les fulgurites proches et crépitements pendant l'annonce. */
    static void annoncer(ServerLevel level, BlockPos pied, int reste) {
        // Every 4 ticks, scans a 7×7×6 box around the target for exposed vitrified blocks. The
        // dust doubles once fewer than 20 ticks remain.
        if (reste % 4 == 0) {
            BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
            for (int dx = -3; dx <= 3; dx++) {
                for (int dz = -3; dz <= 3; dz++) {
                    for (int dy = -3; dy <= 2; dy++) {
                        m.set(pied.getX() + dx, pied.getY() + dy, pied.getZ() + dz);
                        if (level.getBlockState(m).is(Strate13.VITRIFIEE.get())
                                && level.getBlockState(m.above()).isAir()) {
                            level.sendParticles(new DustParticleOptions(VIOLET, 0.9F), m.getX() + 0.5,
                                    m.getY() + 1.05, m.getZ() + 0.5, reste < 20 ? 4 : 2, 0.3, 0.05, 0.3, 0.0);
                            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, m.getX() + 0.5, m.getY() + 1.1,
                                    m.getZ() + 0.5, 1, 0.3, 0.1, 0.3, 0.02);
                        }
                    }
                }
            }
        }
        if (reste % 3 == 0) {
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, pied.getX() + 0.5, pied.getY() + 0.4,
                    pied.getZ() + 0.5, reste < 20 ? 10 : 4, 0.6, 0.3, 0.6, 0.05);
        }
        // Crackles at 48, 36, 24, 12 and 0 ticks left. The pitch rises from 1.6 toward 1.8; at 24
        // ticks left it is 1.6 + 0.2 × 26 / 50 = 1.704.
        if (reste % 12 == 0) {
            level.playSound(null, pied, SoundEvents.CAMPFIRE_CRACKLE, SoundSource.WEATHER, 1.6F,
                    1.6F + 0.2F * (ANNONCE - reste) / ANNONCE);
        }
    }

    /** Compte les entités touchées par la frappe. */
    public static int blesser(ServerLevel level, Vec3 centre, Iterable<? extends LivingEntity> entities) {
        int touches = 0;
        for (LivingEntity cible : entities) {
            // Sous un paratonnerre, ou casque qui détourne : épargné.
            if (AbriDesir.sousParatonnerre(cible)
                    || cible.isAlive() && cible.position().distanceTo(centre) <= 2.9
                            && CasqueParatonnerre.detourne(cible)) {
                continue;
            }
            if (cible.isAlive() && cible.position().distanceTo(centre) <= 2.9
                    && cible.hurt(level.damageSources().lightningBolt(), DEGATS)) {
                touches++;
            }
        }
        return touches;
    }

    /**
     * Cuts a bridge with a 15-in-100 chance.
     */
    public static boolean attache(ServerLevel level, BlockPos pied) {
        return attache(level, pied, level.getRandom().nextInt(100) < MALCHANCE_PONT);
    }

    /** Coupe le premier nœud de pont proche qu'aucun pieu ne protège. */
    public static boolean attache(ServerLevel level, BlockPos pied, boolean malchance) {
        if (!malchance) {
            return false;
        }
        // Scans a 7×7×7 cube and cuts only the first linked node (pont ≥ 0) that has no stake
        // within 10 blocks, so a strike cuts at most one.
        for (BlockPos p : BlockPos.betweenClosed(pied.offset(-3, -3, -3), pied.offset(3, 3, 3))) {
            if (level.getBlockState(p).is(Ponts.NOEUD.get())
                    && level.getBlockEntity(p) instanceof NoeudBE nb && nb.pont >= 0
                    && FauneS13.pieu(level, p, 10).isEmpty()) {
                ActionsPont.couper(level, nb.pont, nb.index, null, "foudre");
                attachesSautees++;
                return true;
            }
        }
        return false;
    }

    /** Fait tomber l'éclair : capteurs d'abord, sinon ponts, blessés et verre au sol. */
    public static int frapper(ServerLevel level, BlockPos pied) {
        // Catchers are looked up in order: CerfBlanc, then Nimbodrac, then Paratonnelle. Each
        // later lookup happens only if the earlier ones found nothing.
        Vec3 pos = Vec3.atBottomCenterOf(pied);
        CerfBlanc cerf = CerfBlanc.capteur(level, pos);
        var dragon = cerf == null ? Nimbodrac.buveur(level, pos) : null;
        Paratonnelle para = cerf == null && dragon == null ? Paratonnelle.capteur(level, pos) : null;
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
        if (bolt != null) {
            // L'éclair visuel tombe sur le capteur s'il y en a un.
            bolt.moveTo(cerf != null ? cerf.position() : dragon != null ? dragon.position()
                    : para != null ? para.position() : pos);
            // A visual-only bolt causes no vanilla fire or damage. Damage comes from blesser
            // alone.
            bolt.setVisualOnly(true);
            level.addFreshEntity(bolt);
        }
        eclairs++;
        // Fauna nearby are alerted even when a catcher absorbs the bolt.
        FulguroFaucheux.alerterAutour(level, pos);
        Eclairvol.eclairAutour(level, pos);
        Gouttelin.eclairAutour(level, pos);
        Brumivore.eclairAutour(level, pos);
        Grondecroc.eclairAutour(level, pos);
        Fulgurophide.eclairAutour(level, pos);
        EssaimRouille.eclairAutour(level, pos);
        // A caught bolt returns 0 early, skipping bridges, damage and vitrification.
        if (cerf != null) {
            cerf.capter();
            captes++;
            return 0;
        }
        if (dragon != null) {
            dragon.boire();
            captes++;
            return 0;
        }
        if (para != null) {
            para.capter();
            captes++;
            return 0;
        }
        if (BatonFoudroyant.capter(level, pos)) {
            captes++;
            return 0;
        }
        attache(level, pied);
        int touches = blesser(level, pos, level.getEntitiesOfClass(LivingEntity.class,
                new AABB(pied).inflate(3.5)));
        // Proche sans être touché : le succès.
        for (ServerPlayer p : level.players()) {
            double d = p.position().distanceTo(pos);
            if (d > 2.9 && d < 8.0) {
                Succes.declencher(p, "s13_foudre");
            }
        }
        // Parfois, la roche frappée se vitrifie.
        BlockPos sol = pied.below();
        BlockState roche = level.getBlockState(sol);
        // Three chances in ten that the rock or rusted rock under the target turns into vitrified
        // rock, below Y 292 only.
        if (sol.getY() < 292 && (roche.is(Strate13.ROCHE.get())
                || roche.is(Strate13.ROUILLEE.get())) && level.getRandom().nextInt(10) < 3) {
            level.setBlockAndUpdate(sol, Strate13.VITRIFIEE.get().defaultBlockState());
        }
        return touches;
    }

    /** Éclairs annulés par le calme ou un paratonnerre. */
    public static int calmes;

    /**
     * False when the target's centre is in a calm or the block is guarded by a lightning rod. tic
     * uses it both before committing and during the countdown.
     */
    public static boolean permis(ServerLevel level, BlockPos but) {
        return !TempeteDesir.calme(level, Vec3.atBottomCenterOf(but))
                && !AbriDesir.paratonnerre(level, but);
    }
}
