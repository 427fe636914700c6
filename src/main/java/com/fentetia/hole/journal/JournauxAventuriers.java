package com.fentetia.hole.journal;

import com.mojang.serialization.Codec;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.strate.Strates;

import java.util.ArrayDeque;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.Filterable;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Les journaux d’aventurier : un bloc posé dans les chunks des strates, qui porte une histoire de
 * {@link HistoiresJournaux}. Les journaux disparus sont comptés dans les {@link Dettes} et reposés
 * plus tard près des joueurs.
 */
@EventBusSubscriber(modid = "fentetia")
public final class JournauxAventuriers {
    /** Un chunk a une chance sur ce nombre d’en porter un. */
    public static final int CHANCE_TRONCON = 10;
    /** Autant d’essais de placement, chacun dans une colonne au hasard du chunk. */
    public static final int ESSAIS = 12;

    /** Périodicité du remplacement des dettes (tous les N ticks). */
    public static final int PERIODE_REMPLACEMENT = 20 * 60;

    /** Chance sur ce nombre qu’un journal tiré soit celui du Kosaona. */
    public static final int CHANCE_KOSAONA = 400;

    /** Le numéro d’histoire du journal du Kosaona ({@link HistoiresJournaux#KOSAONA}). */
    public static final int BLOC_KOSAONA = 63;

    /** Le coupe-circuit des journaux. */
    public static boolean actif = true;

    /** Les strates dans l'ordre : l'index + 1 donne le numéro de strate. */
    private static final List<ResourceKey<Level>> STRATES = List.of(
        Strates.STRATE_1, Strates.STRATE_2, Strates.STRATE_3, Strates.STRATE_4, Strates.STRATE_5,
        Strates.STRATE_6, Strates.STRATE_7, Strates.STRATE_8, Strates.STRATE_9, Strates.STRATE_10,
        Strates.STRATE_11, Strates.STRATE_12, Strates.STRATE_13);

    /** Le bloc « Journal d’aventurier ». */
    public static DeferredBlock<BlocJournal> JOURNAL;

    /**
     * Attachment ids live under the namespace "fentetia_hole", so the chunk marks are saved as
     * "fentetia_hole:journaux_faits"; renaming either part makes every saved chunk look untreated.
     */
    public static final DeferredRegister<AttachmentType<?>> ATTACHEMENTS =
        DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "fentetia_hole");

    /** Marque, sur le {@link LevelChunk} et donc dans la sauvegarde, des chunks déjà traités. */
    public static final Supplier<AttachmentType<Boolean>> FAIT = ATTACHEMENTS.register(
        "journaux_faits", () -> AttachmentType.builder(() -> Boolean.FALSE).serialize(Codec.BOOL).build());

    private JournauxAventuriers() {}

    /** Enregistre le bloc et l'attachement, et initialise les inscriptions. */
    public static void init(IEventBus bus) {
        // No loot table means a broken journal drops nothing, and PushReaction.DESTROY means a
        // piston breaks it; either way it is gone and can only come back through the debts.
        JOURNAL = FentetiaHole.BLOCS.registerBlock("hole_journal_aventurier", BlocJournal::new,
            BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_BROWN)
                .strength(0.2F)
                .sound(SoundType.WOOL)
                .noOcclusion()
                .noLootTable()
                .pushReaction(PushReaction.DESTROY));
        // Must run before the registries fire; FAIT resolves only after that.
        ATTACHEMENTS.register(bus);
        Inscriptions.init();
    }

    /** L'index de la strate (1..13), ou 0 hors des strates. */
    public static int strate(Level level) {
        // indexOf gives -1 for any other dimension, so the +1 turns "not a stratum" into 0.
        return STRATES.indexOf(level.dimension()) + 1;
    }

    /** Le récit d'une page : le Kosaona pour 9999 ou {@link #BLOC_KOSAONA}, le revenant en strate 0, sinon une histoire de la strate. */
    public static HistoiresJournaux.Histoire histoire(int strate, int page) {
        // Stratum 0 borrows stratum 1's list only so the lookup stays valid; 9999 and 63 return
        // the Kosaona in every stratum.
        List<HistoiresJournaux.Histoire> histoires = HistoiresJournaux.de(strate == 0 ? 1 : strate);
        if (page == 9999 || page == BLOC_KOSAONA) return HistoiresJournaux.KOSAONA;
        if (strate == 0) return HistoiresJournaux.REVENANT;
        // floorMod keeps negative pages in range: with 10 stories, page -1 reads story 9. An empty
        // list throws ArithmeticException.
        return histoires.get(Math.floorMod(page, histoires.size()));
    }

    /** Le livre signé correspondant à une page. */
    public static ItemStack livre(int strate, int page) {
        HistoiresJournaux.Histoire histoire = histoire(strate, page);
        List<Filterable<Component>> pages = histoire.pages().stream()
            .map(p -> Filterable.<Component>passThrough(Component.literal(p)))
            .toList();
        ItemStack livre = new ItemStack(Items.WRITTEN_BOOK);
        // Generation 3 is the last one the book format allows, so the book cannot be copied
        // further; resolved=true keeps the literal text as is.
        livre.set(DataComponents.WRITTEN_BOOK_CONTENT, new WrittenBookContent(
            Filterable.passThrough(histoire.titre()), histoire.auteur(), 3, pages, true));
        return livre;
    }

    /**
     * Le journal qu'un chunk tire : 0 en strate 0, rarement le {@link #BLOC_KOSAONA}, sinon une histoire
     * ordinaire de la strate.
     */
    public static int tirer(int strate, RandomSource random) {
        if (strate == 0) return 0;
        // 1 in 400, so about 0.25 % of drawn journals.
        if (random.nextInt(CHANCE_KOSAONA) == 0) return BLOC_KOSAONA;
        // Capping at 63 keeps ordinary draws in 0..62, so only the line above can yield the
        // Kosaona. An empty list makes nextInt throw.
        int pool = Math.min(HistoiresJournaux.de(strate).size(), BLOC_KOSAONA);
        return random.nextInt(pool);
    }

    /** L'état du journal tel qu'il est posé — la page demandée, clampée à celles que le bloc sait porter (63). */
    public static BlockState etat(int page, Direction faceAppui) {
        // Any page above 63 is stored as 63 and therefore reads back as the Kosaona: page 70
        // becomes 63.
        return JOURNAL.get().defaultBlockState()
            .setValue(BlocJournal.FACING, faceAppui)
            .setValue(BlocJournal.HISTOIRE, page == 9999 ? BLOC_KOSAONA : Math.min(page, 63));
    }

    /** Pose un journal portant la page donnée. */
    public static void poser(ServerLevel level, BlockPos pos, int page, Direction faceAppui) {
        // Flag 3 notifies neighbours and sends the change to clients.
        level.setBlock(pos, etat(page, faceAppui), 3);
    }

    /** Une case est bonne si elle et la case au-dessus sont de l'air, posées sur un bloc plein sans fluide, ni feuilles ni journal. */
    static boolean place(ChunkAccess chunk, BlockPos p) {
        BlockState sol = chunk.getBlockState(p);
        BlockState dessous = chunk.getBlockState(p.below());
        return sol.isAir()
            && chunk.getBlockState(p.above()).isAir()
            && dessous.getFluidState().isEmpty()
            && !dessous.is(BlockTags.LEAVES)
            && !dessous.is(JOURNAL.get())
            && dessous.isCollisionShapeFullBlock(chunk, p.below());
    }

    /**
     * Place un journal dans un chunk, via le niveau si {@code monde}, sinon directement dans le chunk. Retourne
     * la position écrite, ou {@code null}.
     */
    public static BlockPos placerDans(ChunkAccess chunk, int strate, RandomSource random, boolean monde, ServerLevel level) {
        ChunkPos cp = chunk.getPos();
        // Les strates 10 à 13 sont plafonnées à 288.
        int bas = chunk.getMinBuildHeight() + 1;
        // Otherwise max - 2, so p.above() in place() is still inside the world; bas = min + 1 does
        // the same for p.below().
        int haut = switch (strate) {
            case 10 -> 288;
            case 11 -> 288;
            case 12 -> 288;
            case 13 -> 288;
            default -> chunk.getMaxBuildHeight() - 2;
        };
        BlockPos.MutableBlockPos cur = new BlockPos.MutableBlockPos();
        for (int essai = 0; essai < ESSAIS; essai++) {
            int x = cp.getMinBlockX() + random.nextInt(16);
            int z = cp.getMinBlockZ() + random.nextInt(16);
            // Balayage vertical façon reservoir sampling : parmi toutes les cases viables de la colonne,
            // on en retient une au hasard uniforme.
            int compte = 0, choisi = 0;
            for (int y = haut; y >= bas; y--) {
                // The random draw happens only on viable cells, so the sequence depends on the
                // terrain: identical terrain and seed give the same cell. With 3 viable cells,
                // each is kept with chance 1/3.
                if (place(chunk, cur.set(x, y, z)) && random.nextInt(++compte) == 0) choisi = y;
            }
            // A column with no viable cell moves on to another column, up to ESSAIS.
            if (compte > 0) {
                BlockPos pos = new BlockPos(x, choisi, z);
                BlockState etat = etat(tirer(strate, random), Direction.Plane.HORIZONTAL.getRandomDirection(random));
                // monde requires a non-null level; generation writes straight into the chunk
                // because no level is available then.
                if (monde) level.setBlock(pos, etat, Block.UPDATE_CLIENTS);
                else chunk.setBlockState(pos, etat, false);
                return pos;
            }
        }
        return null;
    }

    /**
     * Pendant la génération : à une chance sur {@link #CHANCE_TRONCON} par chunk, un journal y est posé.
     * Le tirage est déterministe par chunk et par strate.
     */
    public static void genererDansChunk(ChunkAccess chunk, int strate, RandomState randomState) {
        if (!actif || JOURNAL == null) return;
        // Same factory id and (x, strate, z) as rattraper, so generation and catch-up agree on
        // whether a chunk gets a journal and where.
        RandomSource random = randomState.getOrCreateRandomFactory(HoleMod.id("journaux"))
            .at(chunk.getPos().x, strate, chunk.getPos().z);
        if (random.nextInt(CHANCE_TRONCON) != 0) return;
        placerDans(chunk, strate, random, false, null);
    }

    /**
     * Au premier chargement d'un chunk non encore marqué, le marque et le met en file de rattrapage —
     * sauf les chunks tout juste générés des strates, déjà servis par la génération.
     */
    @SubscribeEvent
    public static void charge(ChunkEvent.Load event) {
        if (!actif) return;
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getChunk() instanceof LevelChunk chunk)) return;
        int strate = Inscriptions.strate(level);
        if (strate < 0) return;
        // The mark is set before queueing and saved with the chunk, so each chunk is queued at
        // most once, even across restarts.
        if (chunk.getData(FAIT.get())) return;       // déjà traité
        chunk.setData(FAIT.get(), Boolean.TRUE);
        chunk.setUnsaved(true);
        // New stratum chunks are still marked so they are never caught up twice; new stratum-0
        // chunks are queued, since the revenant is only placed by catch-up.
        if (strate > 0 && event.isNewChunk()) return;
        // The queue is touched only under its own lock, here and in vider, forcer and enAttente.
        synchronized (A_RATTRAPER) {
            A_RATTRAPER.add(new Object[]{level, strate, chunk.getPos()});
        }
    }

    /** File des chunks à rattraper : entrées {ServerLevel, strate, ChunkPos}. */
    private static final ArrayDeque<Object[]> A_RATTRAPER = new ArrayDeque<Object[]>();
    /** Chunks rattrapés par tick. */
    public static final int BUDGET = 4;
    /** Un chunk de strate 0 a une chance sur ce nombre de porter le journal du revenant. */
    public static final int CHANCE_REVENANT = 256;

    @SubscribeEvent
    public static void vider(ServerTickEvent.Post event) {
        // At most 4 chunks per tick, so 80 per second at 20 ticks per second.
        for (int i = 0; i < BUDGET; i++) {
            Object[] e;
            synchronized (A_RATTRAPER) {
                e = A_RATTRAPER.poll();
            }
            if (e == null) break;
            ServerLevel level = (ServerLevel) e[0];
            int strate = (Integer) e[1];
            ChunkPos cp = (ChunkPos) e[2];
            // An entry whose chunk has unloaded since is dropped, not requeued; its mark is
            // already set, so it is never retried.
            rattraper(level, strate, cp);
            // Stratum 10 and strata beyond the messages list get no inscription.
            if (strate != 10 && strate < Inscriptions.MESSAGES.size()) Inscriptions.rattraper(level, strate, cp);
        }
    }

    /**
     * Traite tout de suite un chunk encore en file de rattrapage, en le retirant de la file. Sans effet si le
     * chunk n'y est pas.
     */
    public static void forcer(ServerLevel level, int strate, ChunkPos cp) {
        boolean tire;
        synchronized (A_RATTRAPER) {
            // The level is compared by identity, the position by value. Every matching entry is
            // removed; the stratum comes from the caller, not from the entry.
            tire = A_RATTRAPER.removeIf(e -> e[0] == level && cp.equals(e[2]));
        }
        if (tire) {
            rattraper(level, strate, cp);
            if (strate != 10 && strate < Inscriptions.MESSAGES.size()) Inscriptions.rattraper(level, strate, cp);
        }
    }

    /** Le nombre de chunks qui attendent encore d'être rattrapés. */
    public static int enAttente() {
        synchronized (A_RATTRAPER) {
            return A_RATTRAPER.size();
        }
    }

    /** Pose le journal d'un chunk déjà chargé (le revenant en strate 0). Retourne la position, ou {@code null}. */
    public static BlockPos rattraper(ServerLevel level, int strate, ChunkPos cp) {
        // Le chunk doit déjà être en mémoire : on ne le charge jamais ici.
        LevelChunk chunk = level.getChunkSource().getChunkNow(cp.x, cp.z);
        if (chunk == null) return null;
        // Stratum 0 skips the 1-in-10 draw and only tries the revenant.
        if (strate == 0) return revenant(level, chunk);
        RandomSource random = level.getChunkSource().randomState()
            .getOrCreateRandomFactory(HoleMod.id("journaux")).at(cp.x, strate, cp.z);
        if (random.nextInt(CHANCE_TRONCON) != 0) return null;
        return placerDans(chunk, strate, random, true, level);
    }

    /**
     * À une chance sur {@link #CHANCE_REVENANT}, déterministe par chunk, pose le journal du revenant à la
     * surface du chunk.
     */
    public static BlockPos revenant(ServerLevel level, LevelChunk chunk) {
        ChunkPos cp = chunk.getPos();
        // A separate id and y = 0 keep the revenant draw independent of the journal draw for the
        // same chunk.
        RandomSource r = level.getChunkSource().randomState()
            .getOrCreateRandomFactory(HoleMod.id("revenant")).at(cp.x, 0, cp.z);
        if (r.nextInt(CHANCE_REVENANT) != 0) return null;
        return revenantForce(level, chunk, r);
    }

    /** Pose le journal du revenant à la surface du chunk, sans tirage de chance. */
    public static BlockPos revenantForce(ServerLevel level, LevelChunk chunk, RandomSource r) {
        BlockPos.MutableBlockPos cur = new BlockPos.MutableBlockPos();
        for (int essai = 0; essai < ESSAIS; essai++) {
            int x = chunk.getPos().getMinBlockX() + r.nextInt(16);
            int z = chunk.getPos().getMinBlockZ() + r.nextInt(16);
            // The heightmap gives the topmost blocking non-leaf block; one above is the first cell
            // resting on it. Only that cell is tried per column.
            int y = chunk.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x & 15, z & 15) + 1;
            if (!place(chunk, cur.set(x, y, z))) continue;
            BlockPos pos = cur.immutable();
            // Page 0 reads as the revenant only because histoire is asked with stratum 0 there.
            level.setBlock(pos, etat(0, Direction.Plane.HORIZONTAL.getRandomDirection(r)), Block.UPDATE_CLIENTS);
            return pos;
        }
        return null;
    }

    // --- Les dettes : remplacement périodique des journaux disparus, dans les strates ---

    /** Compte un journal disparu dans une strate ≥ 1. */
    static void disparu(ServerLevel level) {
        // Losses outside the strata and in stratum 0 are never owed back.
        if (strate(level) <= 0) return;
        Dettes d = Dettes.de(level);
        d.dues++;
        d.setDirty();
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (!actif) return;
        // Once every 1200 ticks, at counts 611, 1811, 3011 and so on.
        if (server.getTickCount() % PERIODE_REMPLACEMENT != 611) return;
        for (ResourceKey<Level> cle : STRATES) {
            ServerLevel level = server.getLevel(cle);
            if (level == null || level.players().isEmpty()) continue;
            // At most one replacement per stratum per period, and only in a loaded stratum that
            // has players.
            if (Dettes.de(level).dues > 0) remplacer(level);
        }
    }

    /** Un remplacement : à 3 à 6 chunks d'un joueur tiré au sort, dans une direction tirée au sort. */
    public static BlockPos remplacer(ServerLevel level) {
        List<ServerPlayer> joueurs = level.players();
        if (joueurs.isEmpty()) return null;
        // level.random makes replacements non-deterministic, unlike generation.
        ServerPlayer cible = joueurs.get(level.random.nextInt(joueurs.size()));
        return remplacer(level, cible.chunkPosition(), 3, 6);
    }

    /** Idem, autour d'une position précise — l'anneau {@code [rmin, rmax]} en chunks. */
    public static BlockPos remplacer(ServerLevel level, ChunkPos joueurChunk, int rmin, int rmax) {
        Dettes dettes = Dettes.de(level);
        if (dettes.dues <= 0) return null;
        RandomSource random = level.random;
        double angle = random.nextDouble() * Math.PI * 2;
        // Distance is in [rmin, rmax]: 3..6 for the default call. rmax < rmin makes nextInt throw.
        int distance = rmin + random.nextInt(rmax - rmin + 1);
        // Rounding makes the ring approximate: distance 3 at 45° lands 2 chunks over on each axis.
        int cx = joueurChunk.x + (int) Math.round(Math.cos(angle) * distance);
        int cz = joueurChunk.z + (int) Math.round(Math.sin(angle) * distance);
        BlockPos pos = null;
        // Seulement si le chunk est déjà chargé : il n'est jamais chargé ici.
        LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
        if (chunk != null) {
            pos = placerDans(chunk, strate(level), random, true, level);
        }
        // The debt drops only when a block was written; an unloaded chunk or a chunk without a
        // site leaves it for the next period.
        if (pos != null) {
            dettes.dues--;
            dettes.setDirty();
        }
        return pos;
    }

    /** Compteur de journaux à remplacer, par dimension, sauvegardé avec le monde. */
    public static final class Dettes extends SavedData {
        /** Le nombre de journaux encore à reposer. */
        public int dues;

        public static Dettes de(ServerLevel level) {
            // One counter per dimension, stored under the name "fentetia_hole_journaux_dus".
            return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(Dettes::new, Dettes::lire, null), "fentetia_hole_journaux_dus");
        }

        static Dettes lire(CompoundTag tag, HolderLookup.Provider lookups) {
            Dettes d = new Dettes();
            // A missing key reads as 0.
            d.dues = tag.getInt("Dues");
            return d;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookups) {
            tag.putInt("Dues", dues);
            return tag;
        }
    }

}
