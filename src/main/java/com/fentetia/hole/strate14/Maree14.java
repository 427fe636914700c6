package com.fentetia.hole.strate14;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.fentetia.hole.strate.Strates;

import java.util.ArrayDeque;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * La marée de la S14 : un paramètre GLOBAL de la strate. Phase dans le temps
 * (période 14 400 ticks, soit 12 min), courbe DOUCE (cosinus) entre BASSE et
 * HAUTE.
 */
public final class Maree14 {

    private Maree14() {}

    public static final double BASSE = 253.4;
    public static final double HAUTE = 266.0;
    public static final int PERIODE = 14400;

    // Bande verticale traitée par tranche de chunk.
    public static final int TRANCHE_BAS = 246;
    public static final int TRANCHE_HAUT = 267;

    // Restes de la file traités par tick serveur.
    public static final int BUDGET = 48;

    /**
     * Décalage reçu du serveur par le client ; clientConnu passe à vrai à la
     * première réception.
     */
    static volatile long decalageClient;
    static volatile boolean clientConnu;

    // Décalage autoritaire côté serveur. Source de vérité = la SavedData ; le champ
    // est un cache, relu au chargement de la sauvegarde.
    private static long decalageServeur;
    private static boolean serveurCharge;

    /**
     * La phase de marée.
     *
     * @param temps     l'horloge du monde (gameTime)
     * @param partiel   fraction de tick pour le rendu - 0 partout ailleurs
     * @param decalage  décalage autoritaire envoyé par le serveur
     */
    public static double phase(long temps, double partiel, long decalage) {
        // Phase in [0, 1): floorMod keeps a negative sum positive. With temps 14 500 and decalage
        // 0, floorMod gives 100, so the phase is 100 / 14 400 ≈ 0.0069. A partiel near 1 on the
        // last tick can reach 1.0, which the cosine treats as 0.
        return Math.floorMod(temps + decalage, PERIODE) / (double) PERIODE
                + partiel / (double) PERIODE;
    }

    /** La courbe seule : une fonction pure de la phase, testable sans monde. */
    public static double hauteur(double phase) {
        // Phase 0 gives BASSE (253.4), phase 0.5 gives HAUTE (266.0), and phases 0.25 and 0.75
        // give the midpoint, 259.7.
        return BASSE + (HAUTE - BASSE) * (0.5 - 0.5 * Math.cos(phase * Math.PI * 2.0));
    }

    /** Décalage côté client ou côté serveur, chargé depuis la sauvegarde au besoin. */
    static long decalage(Level niveau) {
        // The client returns the last value from PaquetMaree, which is 0 until the first packet
        // (clientConnu still false).
        if (niveau.isClientSide()) {
            return decalageClient;
        }
        // The first server read loads the offset from the save, and later reads use the cache.
        if (!serveurCharge && niveau instanceof ServerLevel sl) {
            charger(sl.getServer());
        }
        return decalageServeur;
    }

    /** Hauteur de l'eau à l'instant, ou -inf hors de la S14 (l'eau n'y existe pas). */
    public static double hauteur(Level niveau) {
        // Negative infinity makes sous() false for every finite y outside the S14.
        if (niveau == null || !Strates.estS14(niveau)) {
            return Double.NEGATIVE_INFINITY;
        }
        return hauteur(phase(niveau.getGameTime(), 0.0, decalage(niveau)));
    }

    /** Hauteur de l'eau pour le rendu, avec la fraction de tick. */
    public static double hauteurRendu(Level niveau, float partiel) {
        // Requires a non-null level. There is no S14 check, so this returns a finite height in any
        // dimension.
        return hauteur(phase(niveau.getGameTime(), partiel, decalage(niveau)));
    }

    /** Un point est-il sous la ligne d'eau ? */
    public static boolean sous(Level niveau, double y) {
        return y < hauteur(niveau);
    }

    /** Dernière hauteur calculée par le serveur, pour la génération. */
    public static double hauteurGeneration() {
        // Before the first tranche this is the midpoint, 259.7.
        return hauteurServeur;
    }

    // Mise à jour à chaque tranche serveur.
    static volatile double hauteurServeur = (BASSE + HAUTE) / 2.0;

    /** Une algue est immergée si la surface dépasse y + 0,6. */
    static boolean immergee(int on, double hauteur) {
        // With a surface at 260.0, row 259 is immersed (259.6 < 260) and row 260 is not (260.6 ≥
        // 260).
        return on + 0.6 < hauteur;
    }

    /** La première couche de bloc non immergée pour cette hauteur d'eau. */
    static int couche(double hauteur) {
        // Matches immergee: a height of 260.0 gives ceil(259.4) = 260. Over the full range the
        // layer runs from 253 (BASSE) to 266 (HAUTE), inside the band 246 to 267.
        return Mth.ceil(hauteur - 0.6);
    }

    // ----- État du service (un seul monde actif) -----

    public static final class Etat {
        /**
         * A chunk is added on load and removed on unload. add() returns false for a duplicate, so
         * a chunk is queued once per load.
         */
        final Set<Long> charges = ConcurrentHashMap.newKeySet();
        /**
         * Keys are handed from charge() to tranche(), which drains this queue each tick.
         */
        final ConcurrentLinkedQueue<Long> nouveaux = new ConcurrentLinkedQueue<>();
        // File de restes : {chunkX, chunkZ, y0, y1}.
        final ArrayDeque<int[]> file = new ArrayDeque<>();
        /**
         * MIN_VALUE means no layer is known yet. The next tranche records the layer without
         * queuing a band.
         */
        int couche = Integer.MIN_VALUE;
        double h;
        // Métriques du service.
        public long travaux;
        public long couches;
        public long sautees;
        public long changes;
        public long nsTotal;
        public long nsMax;
        public long ticks;

        /** Remet en file toute la bande de chaque chunk chargé. */
        void relancer(ServerLevel monde) {
            for (long pos : charges) {
                file.add(new int[]{ChunkPos.getX(pos), ChunkPos.getZ(pos), TRANCHE_BAS, TRANCHE_HAUT});
            }
            // The full band has just been queued, so the sentinel stops the next tranche from
            // queuing a difference band as well.
            couche = Integer.MIN_VALUE;
        }

        public int enFile() {
            return file.size();
        }

        public int charges() {
            return charges.size();
        }
    }

    private static volatile Etat etat = new Etat();

    /**
     * One state is shared by every level: the argument does not select anything.
     */
    public static Etat etat(ServerLevel monde) {
        return etat;
    }

    private static void tick(LevelTickEvent.Post evenement) {
        if (!(evenement.getLevel() instanceof ServerLevel monde) || !Strates.estS14(monde)) {
            return;
        }
        // Toutes les 40 ticks : succès pour qui a les yeux sous l'eau.
        if (monde.getGameTime() % 40 == 0) {
            double h = hauteur(monde);
            for (ServerPlayer joueur : monde.players()) {
                if (!joueur.isSpectator() && joueur.getEyeY() < h) {
                    com.fentetia.hole.succes.Succes.declencher(joueur, "s14_maree");
                }
            }
        }
        tranche(monde);
    }

    /**
     * Une tranche de tick serveur : met en file les chunks nouvellement chargés
     * ({246,267}) et, si la couche de la surface a changé, la bande entre l'ancienne
     * et la nouvelle couche de chaque chunk chargé ; puis traite au plus BUDGET restes.
     */
    public static void tranche(ServerLevel monde) {
        long t0 = System.nanoTime();
        Etat et = etat;
        double h = hauteur(monde);
        // Published for hauteurGeneration(), which reads it without a level.
        hauteurServeur = h;
        et.h = h;
        // Chunks chargés depuis le dernier tick.
        Long cle;
        while ((cle = et.nouveaux.poll()) != null) {
            et.file.add(new int[]{ChunkPos.getX(cle), ChunkPos.getZ(cle), TRANCHE_BAS, TRANCHE_HAUT});
        }
        // Changement de couche depuis le dernier tick.
        int nouvelleCouche = couche(h);
        // Going from layer 258 to 260 re-checks rows 258 and 259, clamped to [246, 267). The layer
        // is recorded even when the band is empty.
        if (et.couche == Integer.MIN_VALUE) {
            et.couche = nouvelleCouche;
        } else if (nouvelleCouche != et.couche) {
            int y0 = Math.max(TRANCHE_BAS, Math.min(nouvelleCouche, et.couche));
            int y1 = Math.min(TRANCHE_HAUT, Math.max(nouvelleCouche, et.couche)); // borne haute exclusive
            if (y1 > y0) {
                for (long pos : et.charges) {
                    et.file.add(new int[]{ChunkPos.getX(pos), ChunkPos.getZ(pos), y0, y1});
                }
            }
            et.couche = nouvelleCouche;
        }
        // Au plus BUDGET restes par tick.
        for (int i = 0; i < BUDGET && !et.file.isEmpty(); i++) {
            int[] tuile = et.file.poll();
            traiter(monde, et, tuile[0], tuile[1], tuile[2], tuile[3], h);
        }
        long duree = System.nanoTime() - t0;
        et.nsTotal += duree;
        et.nsMax = Math.max(et.nsMax, duree);
        et.ticks += 1;
    }

    /** Réconcilie un reste de tranche {y0,y1} sur un chunk. */
    static void traiter(ServerLevel monde, Etat et, int cx, int cz, int y0, int y1, double h) {
        // getChunkNow does not load a chunk. Entries for unloaded chunks end here, but they still
        // count in travaux.
        LevelChunk chunk = monde.getChunkSource().getChunkNow(cx, cz);
        et.travaux += 1;
        if (chunk == null) {
            return; // chunk déchargé : rien à faire
        }
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        AlgueRuban algue = Strate14.ALGUE.get();
        // -1 forces a section lookup on the first row.
        int sec = -1;
        boolean vide = true;
        for (int y = y0; y < y1; y++) {
            int idxSection = chunk.getSectionIndex(y);
            // A false from maybeHas skips every row of that section without reading blocks.
            if (idxSection != sec) { // maybeHas : la tranche ne scanne que les sections qui contiennent des algues
                sec = idxSection;
                LevelChunkSection section = chunk.getSection(idxSection);
                vide = section.hasOnlyAir() || !section.maybeHas(b -> b.is(algue));
            }
            if (vide) {
                et.sautees += 1;
                continue;
            }
            et.couches += 1;
            // Immersion depends only on y, so one decision covers the whole 16×16 row.
            boolean doitImmerger = immergee(y, h);
            for (int lx = 0; lx < 16; lx++) {
                for (int lz = 0; lz < 16; lz++) {
                    pos.set((cx << 4) + lx, y, (cz << 4) + lz);
                    BlockState etatBloc = chunk.getBlockState(pos);
                    if (etatBloc.is(algue) && etatBloc.getValue(AlgueRuban.IMMERGEE) != doitImmerger) {
                        // Seule la propriété IMMERGEE change.
                        monde.setBlock(pos, etatBloc.setValue(AlgueRuban.IMMERGEE, doitImmerger), 18);
                        et.changes += 1;
                    }
                }
            }
        }
    }

    private static void charge(ChunkEvent.Load evenement) {
        if (!(evenement.getLevel() instanceof ServerLevel monde) || !Strates.estS14(monde)) {
            return;
        }
        long cle = evenement.getChunk().getPos().toLong();
        // A repeated load event for a chunk already tracked is not queued again.
        if (etat.charges.add(cle)) {
            etat.nouveaux.add(cle);
        }
    }

    private static void decharge(ChunkEvent.Unload evenement) {
        if (!(evenement.getLevel() instanceof ServerLevel monde) || !Strates.estS14(monde)) {
            return;
        }
        etat.charges.remove(evenement.getChunk().getPos().toLong());
        // Les restes encore en file pour ce chunk sont ignorés par traiter.
    }

    // ----- Commandes opérateur : caler la phase -----

    static void commandes(net.neoforged.neoforge.event.RegisterCommandsEvent evenement) {
        // Permission level 2 on "hole" covers every maree subcommand.
        com.fentetia.hole.RacineCommande.enregistrer(evenement.getDispatcher(), Commands
                .literal("fentetia_hole").then(Commands.literal("hole").requires(s -> s.hasPermission(2))
                        .then(Commands.literal("maree")
                                .then(Commands.literal("basse").executes(c -> regler(c.getSource(), 0.0)))
                                .then(Commands.literal("montante").executes(c -> regler(c.getSource(), 0.25)))
                                .then(Commands.literal("haute").executes(c -> regler(c.getSource(), 0.5)))
                                .then(Commands.literal("descendante").executes(c -> regler(c.getSource(), 0.75)))
                                .then(Commands.literal("phase").then(Commands
                                        .argument("phase", DoubleArgumentType.doubleArg(0.0,
                                                1.0))
                                        .executes(c -> regler(c.getSource(),
                                                DoubleArgumentType.getDouble(c, "phase")))))
                                .then(Commands.literal("info").executes(c -> info(c.getSource()))))));
    }

    static int regler(net.minecraft.commands.CommandSourceStack source, double phase) {
        // The offset is set before the reply, and the height reported is the pure curve at the
        // target phase, e.g. 0.25 gives 259.7.
        fixerPhase(source.getServer(), phase);
        double h = hauteur(phase);
        source.sendSuccess(() -> net.minecraft.network.chat.Component.translatable(
                "commands.fentetia_hole.maree.regle",
                String.format(java.util.Locale.ROOT, "%.2f", phase),
                String.format(java.util.Locale.ROOT, "%.1f", h)), true);
        com.fentetia.hole.HoleMod.LOGGER.info(String.format(java.util.Locale.ROOT,
                "[Hole] maree S14 : phase %.3f, eau a y %.2f", phase, h));
        return 1;
    }

    static int info(net.minecraft.commands.CommandSourceStack source) {
        ServerLevel monde = Strates.strate14(source.getServer());
        // Returns 0 with no message when the S14 is not loaded.
        if (monde == null) {
            return 0;
        }
        double h = hauteur(monde);
        double ph = phase(monde.getGameTime(), 0.0, decalage(monde));
        Etat et = etat;
        String ligne = String.format(java.util.Locale.ROOT,
                "maree S14 : phase %.3f, eau y %.2f ; %d troncons charges, %d en file ; "
                        + "%d travaux, %d couches parcourues, %d sautees, %d algues basculees ; "
                        + "%.3f ms/tick en moyenne, %.3f max",
                ph, h, et.charges(), et.enFile(), et.travaux, et.couches, et.sautees, et.changes,
                (et.ticks == 0 ? 0 : et.nsTotal / 1e6 / et.ticks), et.nsMax / 1e6);
        source.sendSuccess(() -> net.minecraft.network.chat.Component.literal(ligne), false);
        com.fentetia.hole.HoleMod.LOGGER.info("[Hole] " + ligne);
        return 1;
    }

    static void init(net.neoforged.bus.api.IEventBus bus) {
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(Maree14::tick);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(Maree14::charge);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(Maree14::decharge);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(Maree14::commandes);
        // Le décalage autoritaire suit le joueur : synchro à la connexion ET à chaque
        // changement de dimension.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS
                .addListener((net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent e) -> {
                    if (e.getEntity() instanceof ServerPlayer sp) envoyer(sp);
                });
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS
                .addListener((net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent e) -> {
                    if (e.getEntity() instanceof ServerPlayer sp) {
                        envoyer(sp);
                        // Entrée dans la S14 : succès.
                        if (e.getTo() == Strates.STRATE_14) {
                            com.fentetia.hole.succes.Succes.declencher(sp, "s14_estran");
                        }
                    }
                });
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS
                .addListener((net.neoforged.neoforge.event.server.ServerStoppedEvent e) -> {
                    // Forces a reload of the offset and a fresh state if another server starts in
                    // the same process.
                    serveurCharge = false;
                    etat = new Etat();
                });
    }

    // ----- Décalage autoritaire : la phase de marée est GLOBALE à la strate (tout
    // le monde partage la même mer) ; le décalage se stocke dans les données de
    // l'overworld, puis est distribué à chaque client via le paquet. -----

    /** La donnée persistante : un décalage en ticks de jeu. */
    public static final class Donnees extends net.minecraft.world.level.saveddata.SavedData {
        long decalage;

        static Donnees de(MinecraftServer serveur) {
            ServerLevel monde = serveur.overworld();
            // Stored in the overworld's data under "fentetia_hole_maree14". A new world starts with
            // an offset of 0.
            return monde.getDataStorage().computeIfAbsent(new SavedData.Factory<>(Donnees::new, Donnees::lire, null), "fentetia_hole_maree14");
        }

        static Donnees lire(CompoundTag etiquette, HolderLookup.Provider fournisseur) {
            Donnees donnees = new Donnees();
            // A missing key reads as 0.
            donnees.decalage = etiquette.getLong("Decalage");
            return donnees;
        }

        @Override
        public CompoundTag save(CompoundTag etiquette, HolderLookup.Provider fournisseur) {
            etiquette.putLong("Decalage", decalage);
            return etiquette;
        }
    }

    static void charger(MinecraftServer serveur) {
        decalageServeur = Donnees.de(serveur).decalage;
        serveurCharge = true;
    }

    /**
     * Pose une phase, en fixant le decalage de maniere autoritaire, en le PERSISTANT
     * dans la sauvegarde, en le DIFFUSANT a chaque joueur connecte, puis en relancant
     * la tranche serveur sur tous les chunks charges.
     *
     * Phases utiles : 0 basse, 0,25 montante, 0,5 haute, 0,75 descendante.
     */
    public static void fixerPhase(MinecraftServer serveur, double phase) {
        ServerLevel monde = Strates.strate14(serveur);
        // decalage = (cible - horloge reelle) mod periode, pour que phase(now + d) == phase voulue.
        long temps = (monde == null ? serveur.overworld() : monde).getGameTime();
        // With phase 0.5 and temps 20 000: round(7200) − 20 000 = −12 800, and floorMod gives 1
        // 600. Then phase(20 000, 0, 1 600) = 7 200 / 14 400 = 0.5.
        long decalage = Math.floorMod(Math.round(phase * PERIODE) - temps, PERIODE);
        Donnees donnees = Donnees.de(serveur);
        donnees.decalage = decalage;
        // Without setDirty the new offset would not be written to the save.
        donnees.setDirty();
        // The cache is updated before envoyer, so the packets carry the new offset.
        decalageServeur = decalage;
        serveurCharge = true;
        for (ServerPlayer joueur : serveur.getPlayerList().getPlayers()) {
            envoyer(joueur);
        }
        if (monde != null) {
            Etat etat = etat(monde);
            etat.relancer(monde);
        }
    }

    /** Le décalage autoritaire courant, chargé au besoin. */
    public static long decalage(MinecraftServer serveur) {
        if (!serveurCharge) {
            charger(serveur);
        }
        return decalageServeur;
    }

    /**
     * Règle directement le DÉCALAGE en ticks, ramené dans la période ; persisté,
     * diffusé et relancé comme dans fixerPhase.
     */
    public static void fixerDecalage(MinecraftServer serveur, long decalageDemande) {
        Donnees donnees = Donnees.de(serveur);
        // A request of −100 is stored as 14 300.
        donnees.decalage = Math.floorMod(decalageDemande, PERIODE);
        donnees.setDirty();
        decalageServeur = donnees.decalage;
        serveurCharge = true;
        for (ServerPlayer joueur : serveur.getPlayerList().getPlayers()) {
            envoyer(joueur);
        }
        ServerLevel monde = Strates.strate14(serveur);
        if (monde != null) {
            etat.relancer(monde);
        }
    }

    static void envoyer(ServerPlayer joueur) {
        // Fake players are skipped and get no packet.
        if (joueur.isFakePlayer()) {
            return;
        }
        if (!serveurCharge) {
            charger(joueur.server);
        }
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(joueur,
                new PaquetMaree(decalageServeur));
    }
}
