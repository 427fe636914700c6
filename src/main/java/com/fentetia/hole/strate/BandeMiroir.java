package com.fentetia.hole.strate;

import com.fentetia.hole.HoleMod;
import com.fentetia.hole.ile.IleAbysse;
import com.fentetia.hole.strate10.TerrainStrate10;
import com.fentetia.hole.strate11.TerrainStrate11;
import com.fentetia.hole.strate12.TerrainStrate12;
import com.fentetia.hole.strate13.TerrainStrate13;
import com.fentetia.hole.strate14.Fulgurite14;
import com.fentetia.hole.strate3.TerrainStrate3;
import com.fentetia.hole.strate4.TerrainStrate4;
import com.fentetia.hole.strate5.TerrainStrate5;
import com.fentetia.hole.strate6.TerrainStrate6;
import com.fentetia.hole.strate7.TerrainStrate7;
import com.fentetia.hole.strate9.Quai9;
import com.fentetia.hole.strate9.TerrainStrate9;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ThreadedLevelLightEngine;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.Container;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.lighting.LightEngine;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

import org.jetbrains.annotations.Nullable;

/**
 * Bande miroir entre les deux niveaux de chaque raccord.
 *
 * <p>Autour du trou, les chunks du niveau du bas sont liées à leurs
 * vis-à-vis du niveau du haut. À la liaison, la tranche basse de la chunk du
 * haut est recopiée dans celle du bas ; ensuite, chaque changement de bloc
 * d'un côté est réécrit de l'autre, ou mis en attente si la chunk d'en face
 * n'est pas chargée.</p>
 */
public final class BandeMiroir {

    private BandeMiroir() {}

    /**
     * Region tickets lapse after 100 ticks unless renewed. The 10-tick selection keeps adding them
     * again while a player stays near.
     */
    public static final TicketType<ChunkPos> TICKET = TicketType.create(
            "fentetia_hole_bande_strate", Comparator.comparingLong(ChunkPos::toLong), 100);

    /** Demi-largeur du couloir, en chunks. Sept par sept. */
    public static final int RAYON = 3;

    /**
     * One queue per raccord, indexed by Raccord.indice, which must stay below 16. The key is the
     * lower chunk as a long; the value is the tick it was queued.
     */
    private static final Long2LongOpenHashMap[] A_LIER = new Long2LongOpenHashMap[16];
    static {
        for (int i = 0; i < A_LIER.length; i++) A_LIER[i] = new Long2LongOpenHashMap();
    }

    /** Chunks du bas à lier par tic, pour ne pas noyer le serveur d'écritures. */
    private static final int LIAISONS_PAR_TIC = 6;

    /** Une chunk désirée par un joueur tient au plus tant de tics sans se lier. */
    private static final long ESSAIS_MAX = 20 * 20;

    private static boolean actif = true;

    /**
     * Un bloc vient de changer dans une chunk. Si la chunk du bas
     * correspondante est déjà liée, le nouvel état est écrit dans la chunk
     * d'en face ; si celle-ci n'est pas chargée, il est mis en attente jusqu'à
     * son chargement.
     */
    public static void change(LevelChunk chunk, BlockPos pos) {
        if (!actif || !(chunk.getLevel() instanceof ServerLevel niveau)) return;
        Raccord r = Raccord.de(niveau, pos.getY());
        // Off the server thread the change is dropped, not queued, since the maps touched below
        // are not thread-safe.
        if (r == null || !niveau.getServer().isSameThread()) return;
        IleAbysse ile = IleAbysse.actuelle();
        ServerLevel autre = r.autre(niveau);
        if (ile == null || autre == null) return;

        ChunkPos cb = r.chunkBas(ile, niveau, chunk.getPos());
        Donnees d = donnees(niveau.getServer(), r);
        // Before linking nothing is mirrored; lier later copies the whole upper slice.
        if (!d.lies.contains(cb.toLong())) return;

        BlockState etat = chunk.getBlockState(pos);
        BlockPos cible = r.versAutre(ile, niveau, pos);
        LevelChunk enFace = autre.getChunkSource().getChunkNow(
                cible.getX() >> 4, cible.getZ() >> 4);
        if (enFace == null) {
            // Side 1 means the target is the lower level, the same index appliquerAttente uses for
            // bas. Only the last state for a position is kept.
            d.attendre(r.estBas(autre) ? 1 : 0, cible, etat);
            return;
        }
        ecrire(autre, enFace, cible, etat, null);
    }

    /**
     * Écrit un bloc directement dans la section de la chunk, sans passer par
     * {@code setBlock}. Met à jour les heightmaps, la lumière et l'entité de
     * bloc, puis signale le changement. Renvoie vrai si le bloc a changé.
     */
    static boolean ecrire(ServerLevel niveau, LevelChunk ch, BlockPos pos,
                          BlockState etat, @Nullable CompoundTag donneesBE) {
        int y = pos.getY();
        LevelChunkSection section = ch.getSection(ch.getSectionIndex(y));
        boolean videAvant = section.hasOnlyAir();
        // Writing air into an all-air section changes nothing and is skipped.
        if (videAvant && etat.isAir()) return false;

        int x = pos.getX() & 15;
        int z = pos.getZ() & 15;
        BlockState ancien = section.setBlockState(x, y & 15, z, etat);
        // Block states are shared instances, so an identity check tells whether anything changed.
        if (ancien == etat) return false;

        for (Map.Entry<Heightmap.Types, Heightmap> e : ch.getHeightmaps()) {
            e.getValue().update(x, y, z, etat);
        }
        ThreadedLevelLightEngine lumiere = niveau.getChunkSource().getLightEngine();
        boolean videApres = section.hasOnlyAir();
        // A section turning empty or non-empty is reported to the light engine before the block
        // check below.
        if (videAvant != videApres) lumiere.updateSectionStatus(pos, videApres);
        if (LightEngine.hasDifferentLightProperties(ch, pos, ancien, etat)) {
            ch.getSkyLightSources().update(ch, x, y, z);
            lumiere.checkBlock(pos);
        }
        // The old block entity is always removed; a fresh one is built and, when data is given,
        // loaded from it.
        if (ancien.hasBlockEntity()) ch.removeBlockEntity(pos);
        // A state with a block entity whose block is not an EntityBlock gets none.
        if (etat.hasBlockEntity() && etat.getBlock() instanceof EntityBlock eb) {
            BlockEntity be = eb.newBlockEntity(pos.immutable(), etat);
            if (be != null) {
                if (donneesBE != null) {
                    try {
                        be.loadWithComponents(donneesBE, niveau.registryAccess());
                    } catch (RuntimeException ex) {
                        HoleMod.LOGGER.warn("[Hole] miroir : entite de bloc {} non recopiee : {}",
                                pos, ex.toString());
                    }
                }
                ch.addAndRegisterBlockEntity(be);
            }
        }
        ch.setUnsaved(true);
        // Sends the change to clients, then lets the level react to the new state.
        niveau.getChunkSource().blockChanged(pos);
        niveau.onBlockStateChange(pos, ancien, etat);
        return true;
    }

    /** Vrai si la chunk du bas du premier raccord est déjà liée. */
    public static boolean lie(MinecraftServer serveur, ChunkPos pos) {
        return lie(serveur, Raccord.R01, pos);
    }

    /** Vrai si la chunk du bas du raccord {@code r} est déjà reliée. */
    public static boolean lie(MinecraftServer serveur, Raccord r, ChunkPos cb) {
        return donnees(serveur, r).lies.contains(cb.toLong());
    }

    /** Exige la liaison d'une chunk du bas du premier raccord. */
    public static boolean exiger(ServerLevel niveau, ChunkPos pos) {
        return exiger(niveau.getServer(), Raccord.R01, pos);
    }

    /**
     * Lie la chunk du bas {@code cb} à son vis-à-vis si les deux sont
     * chargées. Sinon, pose des tickets pour les charger et place la chunk
     * dans la file de liaison. Renvoie vrai si la chunk est liée.
     */
    public static boolean exiger(MinecraftServer serveur, Raccord r, ChunkPos cb) {
        Donnees d = donnees(serveur, r);
        if (d.lies.contains(cb.toLong())) return true;
        IleAbysse ile = IleAbysse.actuelle();
        ServerLevel bas = r.niveauBas(serveur);
        ServerLevel haut = r.niveauHaut(serveur);
        if (ile == null || bas == null || haut == null) return false;
        ChunkPos ch = r.chunkAutre(ile, bas, cb);
        LevelChunk kb = bas.getChunkSource().getChunkNow(cb.x, cb.z);
        LevelChunk kh = haut.getChunkSource().getChunkNow(ch.x, ch.z);
        if (kb != null && kh != null) {
            lier(r, bas, kb, haut, kh, d);
            return true;
        }
        // Radius-1 tickets on both sides. The chunk is then linked by tic once both are loaded, or
        // dropped after ESSAIS_MAX.
        bas.getChunkSource().addRegionTicket(TICKET, cb, 1, cb);
        haut.getChunkSource().addRegionTicket(TICKET, ch, 1, ch);
        A_LIER[r.indice].put(cb.toLong(), serveur.getTickCount());
        return false;
    }

    private static void lier(Raccord r, ServerLevel bas, LevelChunk kb,
                             ServerLevel haut, LevelChunk kh, Donnees d) {
        // Recopie la tranche y -64 à -21 de la chunk du haut dans la chunk du
        // bas, 356 blocs plus haut, colonne à colonne.
        HolderLookup.Provider registres = haut.registryAccess();
        BlockPos.MutableBlockPos ph = new BlockPos.MutableBlockPos();
        int bxh = kh.getPos().getMinBlockX(), bzh = kh.getPos().getMinBlockZ();
        int bxb = kb.getPos().getMinBlockX(), bzb = kb.getPos().getMinBlockZ();
        int n = 0;
        for (int yh = Strates.BANDE_BAS_S0; yh <= Strates.BANDE_HAUT_S0; yh++) {
            for (int lx = 0; lx < 16; lx++) for (int lz = 0; lz < 16; lz++) {
                ph.set(bxh + lx, yh, bzh + lz);
                BlockState etat = kh.getBlockState(ph);
                CompoundTag be = null;
                // Non-container block entities are copied through their saved data. Containers get
                // a new, empty block entity on the lower side.
                if (etat.hasBlockEntity()) {
                    BlockEntity source = kh.getBlockEntity(ph);
                    // Le contenu des conteneurs n'est pas recopié.
                    if (source != null && !(source instanceof Container)) {
                        be = source.saveWithoutMetadata(registres);
                    }
                }
                // Upper y -64 lands at 292 and -21 at 335 in the lower chunk: 44 layers, or 11,264
                // positions per chunk.
                BlockPos bas1 = new BlockPos(bxb + lx, yh + Strates.DECALAGE_Y, bzb + lz);
                // n counts only positions that actually changed.
                if (ecrire(bas, kb, bas1, etat, be)) n++;
            }
        }
        // The chunk is marked linked only after the copy; from then on, change() mirrors edits
        // made in it.
        d.lies.add(kb.getPos().toLong());
        d.setDirty();
        A_LIER[r.indice].remove(kb.getPos().toLong());
        // Pending writes run after the copy, so changes queued while a side was unloaded overwrite
        // the freshly copied slice.
        appliquerAttente(bas, kb, 1, d);
        appliquerAttente(haut, kh, 0, d);
        HoleMod.LOGGER.debug("[Hole] bande {} liee : chunk du bas {} ({} blocs recopies)",
                r, kb.getPos(), n);
    }

    private static void appliquerAttente(ServerLevel niveau, LevelChunk ch, int cote, Donnees d) {
        Long2ObjectOpenHashMap<BlockState> attente =
                d.attente[cote].remove(ch.getPos().toLong());
        // The batch is removed before writing, so it is applied only once.
        if (attente == null) return;
        for (Long2ObjectMap.Entry<BlockState> e : attente.long2ObjectEntrySet()) {
            ecrire(niveau, ch, BlockPos.of(e.getLongKey()), e.getValue(), null);
        }
        d.setDirty();
    }

    /**
     * Note qu'une chunk vient de charger, pour chaque raccord dont ce niveau
     * est l'un des côtés ; ses attentes sont appliquées au prochain tic.
     */
    public static void charge(ServerLevel niveau, ChunkPos pos) {
        // Writing is deferred to tic, which looks the chunk up with getChunkNow and skips it if it
        // is absent.
        for (Raccord r : Raccord.tous()) {
            if (r.estHaut(niveau) || r.estBas(niveau)) {
                // Each entry is {raccord index, side, chunk as long}; side 1 is the lower level,
                // matching attente.
                CHARGES.add(new long[]{r.indice, r.estBas(niveau) ? 1 : 0, pos.toLong()});
            }
        }
    }

    private static final ArrayDeque<long[]> CHARGES = new ArrayDeque<>();

    // --- conduite de la bande --------------------------------------------

    /** Ce joueur est-il assez près du trou du premier raccord pour qu'on le suive ? */
    public static boolean presDeLaBande(IleAbysse ile, ServerLevel niveau,
                                        double x, double y, double z) {
        return presDeLaBande(Raccord.R01, ile, niveau, x, y, z);
    }

    /**
     * Ce joueur est-il assez près du trou du raccord {@code r} pour qu'on le
     * suive ? Côté bas, il suffit d'être assez haut ; côté haut, il faut être
     * assez bas et dans le cercle du trou.
     */
    public static boolean presDeLaBande(Raccord r, IleAbysse ile, ServerLevel niveau,
                                        double x, double y, double z) {
        // On the lower side only height counts; there is no circle test.
        if (r.estBas(niveau)) return y >= 268.0;
        if (!r.estHaut(niveau)) return false;
        // On the upper side the player must be below y -10 for R1314, and below -30 otherwise.
        if (y > (r == Raccord.R1314 ? -10.0 : -30.0)) return false;
        double[] t = centreTrou(r, ile);
        double cx = t[0], cz = t[1], rayon = t[2];
        // Strict test on squared distance: for radius 86, (x-cx)²+(z-cz)² must be under 7396.
        return (x - cx) * (x - cx) + (z - cz) * (z - cz) < rayon * rayon;
    }

    /**
     * Position x, z au-dessus du trou, côté haut, pour un joueur qui se trouve
     * dans le niveau du bas d'un raccord ; {@code null} sinon.
     */
    @Nullable
    public static double[] sortieVersLeHaut(ServerLevel niveau) {
        IleAbysse ile = IleAbysse.actuelle();
        if (ile == null) return null;
        // Only the first raccord whose lower level is this one is used.
        for (Raccord r : Raccord.tous()) if (r.estBas(niveau)) {
            double[] t = centreTrou(r, ile);
            // Hole centre shifted back by the raccord's x/z offset; no height is given.
            return new double[]{t[0] - r.dx(ile), t[1] - r.dz(ile)};
        }
        return null;
    }

    /** Centre x, z et rayon du trou du raccord {@code r}. */
    public static double[] centreTrou(Raccord r, IleAbysse ile) {
        double cx, cz, rayon;
        if (r == Raccord.R01) {
            cx = ile.cx; cz = ile.cz; rayon = 328.0;
        } else if (r == Raccord.R34) {
            TerrainStrate3 t3 = TerrainStrate3.pour(ile);
            cx = t3.trouX; cz = t3.trouZ; rayon = 86.0;
        } else if (r == Raccord.R45) {
            TerrainStrate4 t4 = TerrainStrate4.pour(ile);
            cx = t4.trou5X; cz = t4.trou5Z; rayon = 84.0;
        } else if (r == Raccord.R56) {
            TerrainStrate5 t5 = TerrainStrate5.pour(ile);
            cx = t5.centreX; cz = t5.centreZ; rayon = 80.0;
        } else if (r == Raccord.R67) {
            TerrainStrate6 t6 = TerrainStrate6.pour(ile);
            cx = t6.trou7X; cz = t6.trou7Z;
            rayon = 76.0;
        } else if (r == Raccord.R78) {
            TerrainStrate7 t7 = TerrainStrate7.pour(ile);
            cx = t7.trou8X; cz = t7.trou8Z; rayon = 112;
        } else if (r == Raccord.R89) {
            int[] q = Quai9.station();
            // Missing stratum data falls back to centre 0, 0. Adding 0.5 puts the centre in the
            // middle of the block.
            cx = q == null ? 0 : q[0] + 0.5; cz = q == null ? 0 : q[1] + 0.5; rayon = 48.0;
        } else if (r == Raccord.R910) {
            TerrainStrate9 t9 = TerrainStrate9.actuel();
            cx = t9 == null ? 0 : t9.ossuaire.ox + 0.5;
            cz = t9 == null ? 0 : t9.ossuaire.oz + 0.5; rayon = 100.0;
        } else if (r == Raccord.R1011) {
            TerrainStrate10 t10 = TerrainStrate10.actuel();
            cx = t10 == null ? 0 : t10.ossuaire.axeX(-30.0);
            cz = t10 == null ? 0 : t10.ossuaire.axeZ(-30.0); rayon = 66.5;
        } else if (r == Raccord.R1112) {
            TerrainStrate11 t11 = TerrainStrate11.actuel();
            cx = t11 == null ? 0 : t11.yanatara.bx; cz = t11 == null ? 0 : t11.yanatara.bz;
            rayon = 70.0;
        } else if (r == Raccord.R1213) {
            TerrainStrate12 t12 = TerrainStrate12.actuel();
            double[] c = t12 == null ? new double[]{0, 0} : t12.cuves.faille.centreRaccord();
            cx = c[0]; cz = c[1]; rayon = 90;
        } else if (r == Raccord.R1314) {
            TerrainStrate13 t13 = TerrainStrate13.actuel();
            Fulgurite14 f = t13 == null ? null : t13.orage.fulgurite();
            cx = f == null ? 0 : f.fx; cz = f == null ? 0 : f.fz; rayon = 60.0;
        } else {
            // Any other raccord uses a 400-block radius around the island centre shifted by the
            // Strates offsets.
            double ox = ile.cx - Strates.dx(ile);
            double oz = ile.cz - Strates.dz(ile);
            cx = ox; cz = oz; rayon = 400;
        }
        return new double[]{cx, cz, rayon};
    }

    /**
     * Avance la bande d'un tic : attentes des chunks qui viennent de charger,
     * puis sélection, liaison et attentes restantes pour chaque raccord.
     */
    public static void tic(MinecraftServer serveur) {
        IleAbysse ile = IleAbysse.actuelle();
        // Without an island, queued loads are discarded. Their pending writes stay in attente for
        // the 100-tick sweep.
        if (ile == null) { CHARGES.clear(); return; }
        int t = serveur.getTickCount();

        // Loads are handled before linking, so their pending writes land first.
        while (!CHARGES.isEmpty()) {
            long[] c = CHARGES.poll();
            Raccord r = Raccord.tous()[(int) c[0]];
            ServerLevel niveau = c[1] == 1 ? r.niveauBas(serveur) : r.niveauHaut(serveur);
            Donnees d = donnees(serveur, r);
            // Chunks with no pending writes are skipped. A chunk that has already unloaded again
            // stays pending for the sweep.
            if (niveau == null || !d.attente[(int) c[1]].containsKey(c[2])) continue;
            ChunkPos pos = new ChunkPos(c[2]);
            LevelChunk ch = niveau.getChunkSource().getChunkNow(pos.x, pos.z);
            if (ch != null) appliquerAttente(niveau, ch, (int) c[1], d);
        }

        for (Raccord r : Raccord.tous()) tic(serveur, ile, r, t);
    }

    private static void tic(MinecraftServer serveur, IleAbysse ile, Raccord r, int t) {
        ServerLevel haut = r.niveauHaut(serveur);
        ServerLevel bas = r.niveauBas(serveur);
        if (haut == null || bas == null) return;
        Donnees d = donnees(serveur, r);
        Long2LongOpenHashMap aLier = A_LIER[r.indice];

        // Sélection : la bande suit les joueurs proches du trou.
        if (t % 10 == 0) {
            for (ServerPlayer j : serveur.getPlayerList().getPlayers()) {
                ServerLevel niveau = j.serverLevel();
                if (!presDeLaBande(r, ile, niveau, j.getX(), j.getY(), j.getZ())) continue;
                ChunkPos cb = r.chunkBas(ile, niveau, j.chunkPosition());
                ChunkPos ch = r.chunkAutre(ile, bas, cb);
                // Tickets of radius RAYON on both sides, centred on the lower chunk and its
                // opposite.
                bas.getChunkSource().addRegionTicket(TICKET, cb, RAYON, cb);
                haut.getChunkSource().addRegionTicket(TICKET, ch, RAYON, ch);
                int px = cb.x, pz = cb.z;
                // Queues the 7 by 7 chunks around the player's lower chunk. Requeuing resets the
                // stamp, so ESSAIS_MAX counts from the last sighting.
                for (int ax = -RAYON; ax <= RAYON; ax++) {
                    for (int az = -RAYON; az <= RAYON; az++) {
                        long l = ChunkPos.asLong(px + ax, pz + az);
                        if (!d.lies.contains(l)) aLier.put(l, t);
                    }
                }
            }
        }

        // Liaison : les chunks du bas en attente, au plus LIAISONS_PAR_TIC par tic.
        if (!aLier.isEmpty()) {
            int n = 0;
            var it = aLier.long2LongEntrySet().fastIterator();
            while (it.hasNext()) {
                var e = it.next();
                // An entry is dropped once its chunk is linked, or once it is older than
                // ESSAIS_MAX ticks. The 10-tick selection keeps refreshing the stamp, so only
                // chunks no player has wanted for 400 ticks expire.
                if (d.lies.contains(e.getLongKey()) || t - e.getLongValue() > ESSAIS_MAX) {
                    it.remove();
                    continue;
                }
                // Past the limit, the loop goes on only to prune stale entries; no more chunks are
                // linked this tick.
                if (n >= LIAISONS_PAR_TIC) continue;
                ChunkPos cb = new ChunkPos(e.getLongKey());
                ChunkPos ch = r.chunkAutre(ile, bas, cb);
                LevelChunk kb = bas.getChunkSource().getChunkNow(cb.x, cb.z);
                LevelChunk kh = haut.getChunkSource().getChunkNow(ch.x, ch.z);
                // Pairs that are not both loaded stay queued and are retried next tick.
                if (kb == null || kh == null) continue;
                // Removed through the iterator before lier, which also removes this key from the
                // same map. Removing it there during the iteration would bypass the iterator.
                it.remove();
                lier(r, bas, kb, haut, kh, d);
                n++;
            }
        }

        // Attentes restantes : appliquées dès que leur chunk est chargée.
        if (t % 100 == 0) for (int cote = 0; cote < 2; cote++) {
            ServerLevel niveau = cote == 1 ? bas : haut;
            for (long l : d.attente[cote].keySet().toLongArray()) {
                LevelChunk ch = niveau.getChunkSource().getChunkNow(
                        ChunkPos.getX(l), ChunkPos.getZ(l));
                if (ch != null) appliquerAttente(niveau, ch, cote, d);
            }
        }
    }

    public static void arret() {
        // Clears only the in-memory queues; saved links, pending writes and tickets remain.
        for (Long2LongOpenHashMap m : A_LIER) m.clear();
        CHARGES.clear();
    }

    public static void activer(boolean oui) { actif = oui; }
    public static int nombreLies(MinecraftServer serveur) { return nombreLies(serveur, Raccord.R01); }
    public static int nombreLies(MinecraftServer serveur, Raccord r) {
        return donnees(serveur, r).lies.size();
    }
    public static int nombreEnAttente(MinecraftServer serveur) {
        return nombreEnAttente(serveur, Raccord.R01);
    }
    public static int nombreEnAttente(MinecraftServer serveur, Raccord r) {
        Donnees d = donnees(serveur, r);
        int n = 0;
        // Counts pending positions on both sides.
        for (Long2ObjectOpenHashMap<Long2ObjectOpenHashMap<BlockState>> m : d.attente) {
            for (var v : m.values()) n += v.size();
        }
        return n;
    }

    // --- état --------------------------------------------------------------

    static Donnees donnees(MinecraftServer serveur) { return donnees(serveur, Raccord.R01); }
    static Donnees donnees(MinecraftServer serveur, Raccord r) {
        // One SavedData per raccord, kept in the overworld storage under r.nomDonnees and created
        // empty if missing.
        DimensionDataStorage st = serveur.overworld().getDataStorage();
        return st.computeIfAbsent(new SavedData.Factory<>(Donnees::new, Donnees::lire, null),
                r.nomDonnees);
    }

    static final class Donnees extends SavedData {
        /**
         * Lower chunks, as longs, already copied from their upper counterpart.
         */
        final LongOpenHashSet lies = new LongOpenHashSet();
        /** Blocs à écrire de l'autre côté, par côté (0 haut, 1 bas), puis par chunk. */
        @SuppressWarnings("unchecked")
        final Long2ObjectOpenHashMap<Long2ObjectOpenHashMap<BlockState>>[] attente =
                new Long2ObjectOpenHashMap[]{new Long2ObjectOpenHashMap<>(), new Long2ObjectOpenHashMap<>()};

        void attendre(int dim, BlockPos pos, BlockState etat) {
            // Grouped by chunk so appliquerAttente can take a whole chunk at once. A later state
            // for the same position replaces the earlier one.
            attente[dim].computeIfAbsent(
                    ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4),
                    k -> new Long2ObjectOpenHashMap<>()).put(pos.asLong(), etat);
            setDirty();
        }

        static Donnees lire(CompoundTag tag, HolderLookup.Provider r) {
            Donnees d = new Donnees();
            for (long l : tag.getLongArray("lies")) d.lies.add(l);
            ListTag liste = tag.getList("attente", Tag.TAG_COMPOUND);
            HolderLookup.RegistryLookup<Block> blocs = r.lookupOrThrow(Registries.BLOCK);
            for (int i = 0; i < liste.size(); i++) {
                CompoundTag e = liste.getCompound(i);
                // Byte 1 is the lower side; any other value is read as the upper side.
                d.attendre(e.getByte("d") == 1 ? 1 : 0, BlockPos.of(e.getLong("p")),
                        NbtUtils.readBlockState(blocs, e.getCompound("e")));
            }
            return d;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider r) {
            // Pending writes are saved as a flat list of side, position and state. The per-chunk
            // grouping is rebuilt by attendre on load.
            tag.putLongArray("lies", lies.toLongArray());
            ListTag liste = new ListTag();
            for (int dim = 0; dim < 2; dim++) {
                for (Long2ObjectOpenHashMap<BlockState> m : attente[dim].values()) {
                    for (Long2ObjectMap.Entry<BlockState> e : m.long2ObjectEntrySet()) {
                        CompoundTag c = new CompoundTag();
                        c.putByte("d", (byte) dim);
                        c.putLong("p", e.getLongKey());
                        c.put("e", NbtUtils.writeBlockState(e.getValue()));
                        liste.add(c);
                    }
                }
            }
            tag.put("attente", liste);
            return tag;
        }
    }
}
