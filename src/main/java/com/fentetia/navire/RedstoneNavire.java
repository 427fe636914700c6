package com.fentetia.navire;

import com.fentetia.ModMain;
import com.fentetia.mixin.ButtonBlockAccessor;
import com.fentetia.network.payload.SonnerClochePayload;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.SignalGetter;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.CopperBulbBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.NoteBlock;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.level.block.RedstoneTorchBlock;
import net.minecraft.world.level.block.RedstoneWallTorchBlock;
import net.minecraft.world.level.block.RepeaterBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * La redstone que porte le navire.
 *
 * <p>Le circuit du navire est résolu d'un seul coup, dans le modèle du
 * navire : chaque poudre prend l'intensité de la source la plus forte qui
 * l'alimente, moins un par cran, puis torches et répéteurs basculent un à
 * un jusqu'à ce que plus rien ne change. Les récepteurs (lampes, portes,
 * trappes, portillons, ampoules, blocs de note, cloches) réagissent
 * ensuite au résultat.
 */
public final class RedstoneNavire {

    /** Basculements admis pour une seule mise à jour du circuit. */
    private static final int BASCULES_MAX = 256;

    /** Portée, en blocs, à laquelle un coup de cloche révèle les pillards. */
    private static final double PORTEE_PILLARDS = 48;

    /** Portée, en blocs, de l'appel de la cloche aux entités voisines. */
    private static final double PORTEE_VILLAGEOIS = 32;

    /** Durée, en ticks, du halo qu'une cloche accroche aux pillards proches. */
    private static final int LUEUR_PILLARDS = 60;

    /** Vrai dès qu'un échec du circuit a été signalé une fois. */
    private static boolean avertiDUnEchec;

    private RedstoneNavire() {}

    /** Bascule un levier du navire et joue son clic. */
    static boolean actionnerLevier(NavireEntity navire, BlockPos offset, BlockState etat) {
        // Cycling the two-valued POWERED property toggles it. The click is pitched 0.6 when the
        // lever turns on and 0.5 when it turns off.
        BlockState bascule = etat.cycle(LeverBlock.POWERED);
        navire.remplacerBloc(offset, bascule);
        navire.jouerSon(offset, SoundEvents.LEVER_CLICK, 0.3F,
                bascule.getValue(LeverBlock.POWERED) ? 0.6F : 0.5F);
        return true;
    }

    /**
     * Appuie sur un bouton, puis programme son relâchement au terme de sa
     * course.
     */
    static boolean presserBouton(NavireEntity navire, BlockPos offset, BlockState etat) {
        // A button that is already down reports the use as handled, with no new sound and no new
        // release, so pressing it again never lengthens its travel.
        if (etat.getValue(ButtonBlock.POWERED)) {
            return true;
        }

        // The cast only works because the mixin puts this accessor on every ButtonBlock, so the
        // state passed in must be a button.
        ButtonBlockAccessor bouton = (ButtonBlockAccessor) etat.getBlock();
        navire.remplacerBloc(offset, etat.setValue(ButtonBlock.POWERED, true));
        navire.jouerSon(offset, bouton.fentetia$son(true), 1.0F, 1.0F);
        navire.programmerRelache(offset, bouton.fentetia$course());
        return true;
    }

    /** Relâche un des boutons du navire s'il est encore enfoncé. */
    static void relacherBouton(NavireEntity navire, BlockPos offset) {
        BlockState etat = navire.structure().bloc(offset);
        // The block is read again because the button may have been broken, replaced or already
        // released since the release was scheduled. In those cases nothing happens.
        if (!(etat.getBlock() instanceof ButtonBlock) || !etat.getValue(ButtonBlock.POWERED)) {
            return;
        }

        navire.remplacerBloc(offset, etat.setValue(ButtonBlock.POWERED, false));
        navire.jouerSon(offset, ((ButtonBlockAccessor) etat.getBlock()).fentetia$son(false),
                1.0F, 1.0F);
    }

    /** Monte la note d'un bloc de note d'un cran, puis la joue. */
    static boolean accorder(NavireEntity navire, BlockPos offset, BlockState etat) {
        // NOTE runs from 0 to 24, so cycling past 24 wraps back to 0.
        BlockState accorde = etat.cycle(NoteBlock.NOTE);
        navire.remplacerBloc(offset, accorde);
        jouerNote(navire, offset, accorde);
        return true;
    }

    /**
     * Tire son et particule d'un bloc de note, à sa place sur le pont.
     *
     * <p>Rien ne sonne si le bloc du dessus est occupé pour un instrument
     * qui l'exige libre, ni pour un instrument à son personnalisé.
     */
    static void jouerNote(NavireEntity navire, BlockPos offset, BlockState etat) {
        NoteBlockInstrument instrument = etat.getValue(NoteBlock.INSTRUMENT);
        // A blocked note and a custom-sound instrument both stay silent. Neither plays a sound or
        // shows a particle.
        if (!instrument.worksAboveNoteBlock()
                && !navire.structure().bloc(offset.above()).isAir()) {
            return;
        }

        if (instrument.hasCustomSound()) {
            return;
        }

        Level niveau = navire.level();
        int note = etat.getValue(NoteBlock.NOTE);
        // Only tunable instruments change pitch. All others always play at 1.0.
        float hauteur = instrument.isTunable() ? NoteBlock.getPitchFromNote(note) : 1.0F;
        Vec3 centre = navire.centreMonde(offset);
        niveau.playSeededSound(null, centre.x, centre.y, centre.z,
                instrument.getSoundEvent(), SoundSource.RECORDS,
                3.0F, hauteur, niveau.getRandom().nextLong());

        // La particule de note n'existe que pour les instruments accordables,
        // teintée d'après la hauteur.
        if (instrument.isTunable() && niveau instanceof ServerLevel serveur) {
            // The point sits 1.2 blocks above the base of the note block, centred on it. It is
            // given in ship coordinates and mapped to the world.
            Vec3 dessus = navire.pointMonde(
                    new Vec3(offset.getX() + 0.5, offset.getY() + 1.2, offset.getZ() + 0.5));
            // With a count of 0, the first offset is passed as the particle's colour value. It
            // runs from 0 to 1 across notes 0 to 24, so note 12 gives 0.5.
            serveur.sendParticles(ParticleTypes.NOTE, dessus.x, dessus.y, dessus.z,
                    0, note / 24.0, 0.0, 0.0, 1.0);
        }
    }

    /**
     * Sonne une cloche du navire : son, animation chez les joueurs qui
     * suivent le navire, appel aux entités proches et halo sur les pillards.
     */
    static void sonner(NavireEntity navire, BlockPos offset, Direction sens) {
        navire.jouerSon(offset, SoundEvents.BELL_BLOCK, 2.0F, 1.0F);

        // The bell's swing is only sent to players that track the ship entity.
        PacketDistributor.sendToPlayersTrackingEntity(navire,
                new SonnerClochePayload(navire.getId(), offset, sens));

        Level niveau = navire.level();
        Vec3 centre = navire.centreMonde(offset);
        long maintenant = niveau.getGameTime();

        boolean pillards = false;
        // The box is a cube reaching 48 blocks along each axis, so its corners are about 83 blocks
        // away. The distance checks below turn it into spheres.
        for (LivingEntity vivant : niveau.getEntitiesOfClass(LivingEntity.class,
                new AABB(centre, centre).inflate(PORTEE_PILLARDS), LivingEntity::isAlive)) {
            double distance = vivant.position().distanceTo(centre);

            // Les entités assez proches retiennent l'heure du coup de cloche.
            if (distance <= PORTEE_VILLAGEOIS) {
                // The time stored is the world's game time in ticks.
                vivant.getBrain().setMemory(MemoryModuleType.HEARD_BELL_TIME, maintenant);
            }

            if (distance <= PORTEE_PILLARDS && vivant.getType().is(EntityTypeTags.RAIDERS)) {
                // Les pillards à portée sont mis en évidence.
                vivant.addEffect(new MobEffectInstance(MobEffects.GLOWING, LUEUR_PILLARDS));
                pillards = true;
            }
        }

        // The resonate sound plays at most once per ring, however many raiders were marked.
        if (pillards) {
            navire.jouerSon(offset, SoundEvents.BELL_RESONATE, 1.0F, 1.0F);
        }
    }

    /**
     * Résout une fois la redstone embarquée et applique le résultat ; un
     * échec n'est signalé qu'une seule fois.
     */
    static void propager(NavireEntity navire) {
        try {
            // The circuit is rebuilt from a fresh scan of the structure on every call.
            Circuit circuit = new Circuit(navire.structure());
            // A ship with no redstone parts and no receivers is left untouched.
            if (circuit.estVide()) {
                return;
            }
            circuit.resoudre();
            circuit.appliquer(navire);
        } catch (RuntimeException e) {
            // The flag is static, so it is shared by every ship. After the first failure on any
            // ship, later failures are dropped without a log line.
            if (!avertiDUnEchec) {
                avertiDUnEchec = true;
                ModMain.LOGGER.warn("[Navire] Redstone de bord abandonnée sur le navire #{}",
                        navire.getId(), e);
            }
        }
    }

    /**
     * Receivers are not solved as part of the circuit. They only read its result once it is
     * written.
     */
    private static boolean estRecepteur(Block bloc) {
        return bloc instanceof RedstoneLampBlock
                || bloc instanceof DoorBlock
                || bloc instanceof TrapDoorBlock
                || bloc instanceof FenceGateBlock
                || bloc instanceof CopperBulbBlock
                || bloc instanceof NoteBlock
                || bloc instanceof BellBlock;
    }

    /**
     * Un circuit du navire, monté en mémoire pour la durée d'un calcul.
     */
    private static final class Circuit implements SignalGetter {

        private final StructureNavire structure;

        /**
         * Les états que le calcul réécrit ; tout le reste se lit dans la
         * grille.
         */
        private final Map<BlockPos, BlockState> retouches = new HashMap<>();

        private final List<BlockPos> poudres = new ArrayList<>();
        private final List<BlockPos> torches = new ArrayList<>();
        private final List<BlockPos> repeteurs = new ArrayList<>();
        private final List<BlockPos> recepteurs = new ArrayList<>();

        Circuit(StructureNavire structure) {
            this.structure = structure;
            // Each position goes into at most one list, and the lists stay fixed for the whole
            // calculation. Wall torches extend RedstoneTorchBlock, so they end up in the torch
            // list.
            structure.parcourir((x, y, z, etat) -> {
                Block bloc = etat.getBlock();
                if (bloc instanceof RedStoneWireBlock) {
                    poudres.add(new BlockPos(x, y, z));
                } else if (bloc instanceof RedstoneTorchBlock) {
                    torches.add(new BlockPos(x, y, z));
                } else if (bloc instanceof RepeaterBlock) {
                    repeteurs.add(new BlockPos(x, y, z));
                } else if (estRecepteur(bloc)) {
                    recepteurs.add(new BlockPos(x, y, z));
                }
            });
        }

        boolean estVide() {
            return poudres.isEmpty()
                    && torches.isEmpty()
                    && repeteurs.isEmpty()
                    && recepteurs.isEmpty();
        }

        /**
         * Wire is recomputed after every single flip, so each torch or repeater sees up-to-date
         * wire. The loop stops after 256 flips, which ends clocks that would never settle. Wire is
         * then solved 257 times at most.
         */
        void resoudre() {
            int bascules = 0;

            while (true) {
                alimenterLaPoudre();
                // The cap is checked after the wire is recomputed, so the wire always matches the
                // last flip.
                if (bascules >= BASCULES_MAX || !basculerUnComposant()) {
                    return;
                }
                bascules++;
            }
        }

        /**
         * Pose la bonne intensité sur chaque fil du navire.
         *
         * <p>Point fixe par file : une poudre prend l'intensité de sa
         * meilleure entrée, et transmet un de moins aux poudres qui lui
         * sont reliées.
         */
        private void alimenterLaPoudre() {
            if (poudres.isEmpty()) {
                return;
            }

            // On éteint d'abord toutes les poudres, pour que leurs anciennes
            // intensités ne s'alimentent pas elles-mêmes.
            for (BlockPos pos : poudres) {
                retouches.put(pos, getBlockState(pos).setValue(RedStoneWireBlock.POWER, 0));
            }

            Map<BlockPos, Integer> puissance = new HashMap<>();
            ArrayDeque<BlockPos> file = new ArrayDeque<>();

            // Only signals coming from outside the wire seed the queue, and getBestNeighborSignal
            // gives 0 to 15.
            for (BlockPos pos : poudres) {
                int entree = getBestNeighborSignal(pos);
                if (entree > 0) {
                    puissance.put(pos, entree);
                    file.add(pos);
                }
            }

            // A wire is queued again only when its power strictly rises. Power is bounded by 15,
            // so the loop ends. A source at 15 reaches 14 on the next wire, and so on, down to 1
            // on the fifteenth wire.
            while (!file.isEmpty()) {
                BlockPos pos = file.poll();
                int suivante = puissance.get(pos) - 1;
                // A wire at power 1 passes nothing on.
                if (suivante <= 0) {
                    continue;
                }

                for (BlockPos voisine : poudresReliees(pos)) {
                    if (puissance.getOrDefault(voisine, 0) < suivante) {
                        puissance.put(voisine, suivante);
                        file.add(voisine);
                    }
                }
            }

            // Wires that no source reached are written back at 0.
            for (BlockPos pos : poudres) {
                retouches.put(pos, getBlockState(pos)
                        .setValue(RedStoneWireBlock.POWER, puissance.getOrDefault(pos, 0)));
            }
        }

        /**
         * Les poudres auxquelles ce fil transmet du signal : à plat, en
         * montée ou en descente.
         */
        private List<BlockPos> poudresReliees(BlockPos pos) {
            List<BlockPos> reliees = new ArrayList<>(4);
            BlockPos dessus = pos.above();
            // A conducting block above the wire stops it from climbing, but not from descending.
            boolean couverte = getBlockState(dessus).isRedstoneConductor(this, dessus);

            for (Direction cote : Direction.Plane.HORIZONTAL) {
                BlockPos voisin = pos.relative(cote);
                BlockState etat = getBlockState(voisin);

                if (estPoudre(etat)) {
                    reliees.add(voisin);
                }

                // On monte sur un bloc conducteur si rien ne couvre le fil,
                // sinon on descend à côté d'un bloc non conducteur.
                boolean conducteur = etat.isRedstoneConductor(this, voisin);
                BlockPos marche = conducteur ? voisin.above() : voisin.below();
                // The climb target is the spot above a conducting neighbour, and the descent
                // target is the spot below a non-conducting one. A side can therefore add both a
                // flat wire and a step.
                if (!(conducteur && couverte) && estPoudre(getBlockState(marche))) {
                    reliees.add(marche);
                }
            }
            return reliees;
        }

        private static boolean estPoudre(BlockState etat) {
            return etat.getBlock() instanceof RedStoneWireBlock;
        }

        /**
         * Fait basculer le premier composant qui contredit son circuit ;
         * renvoie faux quand tout est stable.
         */
        private boolean basculerUnComposant() {
            // Torches are checked before repeaters, each in scan order. Only the first mismatch
            // flips per call.
            for (BlockPos pos : torches) {
                BlockState torche = getBlockState(pos);
                // A torch is lit exactly when its support gives it no signal.
                boolean allumee = !supportAlimente(pos, torche);
                if (torche.getValue(RedstoneTorchBlock.LIT) != allumee) {
                    retouches.put(pos, torche.setValue(RedstoneTorchBlock.LIT, allumee));
                    return true;
                }
            }

            for (BlockPos pos : repeteurs) {
                BlockState repeteur = getBlockState(pos);
                boolean verrou = verrouille(pos, repeteur);
                // A locked repeater only updates LOCKED and keeps its POWERED as it was.
                BlockState voulu = repeteur.setValue(RepeaterBlock.LOCKED, verrou);
                if (!verrou) {
                    voulu = voulu.setValue(RepeaterBlock.POWERED,
                            entreeRepeteur(pos, repeteur) > 0);
                }

                // Block states are shared instances, one per combination of values, so comparing
                // identity detects a real change.
                if (voulu != repeteur) {
                    retouches.put(pos, voulu);
                    return true;
                }
            }

            return false;
        }

        private boolean supportAlimente(BlockPos pos, BlockState torche) {
            if (torche.getBlock() instanceof RedstoneWallTorchBlock) {
                // A wall torch's FACING points away from the wall, so the opposite direction leads
                // to its support.
                Direction versSupport = torche.getValue(RedstoneWallTorchBlock.FACING).getOpposite();
                return hasSignal(pos.relative(versSupport), versSupport);
            }
            return hasSignal(pos.below(), Direction.DOWN);
        }

        private int entreeRepeteur(BlockPos pos, BlockState repeteur) {
            // A repeater's FACING points toward its input side.
            Direction arriere = repeteur.getValue(RepeaterBlock.FACING);
            BlockPos source = pos.relative(arriere);
            int signal = getSignal(source, arriere);

            BlockState etat = getBlockState(source);
            // The wire's stored power is read as well as its signal, and the larger value wins.
            return estPoudre(etat)
                    ? Math.max(signal, etat.getValue(RedStoneWireBlock.POWER))
                    : signal;
        }

        private boolean verrouille(BlockPos pos, BlockState repeteur) {
            Direction face = repeteur.getValue(RepeaterBlock.FACING);
            Direction gauche = face.getClockWise();
            Direction droite = face.getCounterClockWise();

            // Passing true means only diodes facing into the sides can lock. Both sides are
            // checked, so it does not matter which one is called left.
            return getControlInputSignal(pos.relative(gauche), gauche, true) > 0
                    || getControlInputSignal(pos.relative(droite), droite, true) > 0;
        }

        /**
         * Applique au navire les retouches qui changent réellement un bloc,
         * puis fait réagir les récepteurs.
         */
        void appliquer(NavireEntity navire) {
            for (Map.Entry<BlockPos, BlockState> retouche : retouches.entrySet()) {
                // Wires that were zeroed and then given back their old power come out identical,
                // so they are not rewritten.
                if (structure.bloc(retouche.getKey()) != retouche.getValue()) {
                    navire.remplacerBloc(retouche.getKey(), retouche.getValue());
                }
            }

            // Receivers react only after every circuit change has been written to the ship.
            for (BlockPos pos : recepteurs) {
                reagir(navire, pos, structure.bloc(pos));
            }
        }

        private void reagir(NavireEntity navire, BlockPos pos, BlockState etat) {
            Block bloc = etat.getBlock();

            if (bloc instanceof DoorBlock) {
                // Une porte ne se traite que par sa moitié basse.
                if (etat.getValue(DoorBlock.HALF) == DoubleBlockHalf.LOWER) {
                    ouvrirLaPorte(navire, pos, etat);
                }
                return;
            }

            // This is true when any of the six neighbours sends a signal into the block.
            boolean alimente = hasNeighborSignal(pos);

            if (bloc instanceof RedstoneLampBlock) {
                // A lamp has no POWERED property. Only LIT is set, and no sound plays.
                if (etat.getValue(RedstoneLampBlock.LIT) != alimente) {
                    navire.remplacerBloc(pos, etat.setValue(RedstoneLampBlock.LIT, alimente));
                }
                return;
            }

            // Every remaining receiver has POWERED, so it only acts when that value changes.
            if (etat.getValue(BlockStateProperties.POWERED) == alimente) {
                return;
            }

            BlockState nouveau = etat.setValue(BlockStateProperties.POWERED, alimente);
            if (bloc instanceof TrapDoorBlock || bloc instanceof FenceGateBlock) {
                nouveau = nouveau.setValue(BlockStateProperties.OPEN, alimente);
                // The toggle sound plays only if the open state really changes, because a hand may
                // already have opened it.
                if (etat.getValue(BlockStateProperties.OPEN) != alimente) {
                    navire.jouerSon(pos, UtilisationBlocNavire.sonDeBascule(etat, alimente),
                            1.0F, 0.95F);
                }
            } else if (bloc instanceof CopperBulbBlock && alimente) {
                // L'ampoule change d'état à chaque front montant.
                nouveau = nouveau.cycle(CopperBulbBlock.LIT);
                navire.jouerSon(pos,
                        nouveau.getValue(CopperBulbBlock.LIT)
                                ? SoundEvents.COPPER_BULB_TURN_ON
                                : SoundEvents.COPPER_BULB_TURN_OFF,
                        1.0F, 1.0F);
            } else if (bloc instanceof NoteBlock && alimente) {
                // Un front montant joue la note.
                jouerNote(navire, pos, etat);
            } else if (bloc instanceof BellBlock && alimente) {
                // Un front montant sonne la cloche.
                sonner(navire, pos, etat.getValue(BellBlock.FACING));
            }

            // POWERED is written on falling edges too. This is what lets the next rising edge
            // fire.
            navire.remplacerBloc(pos, nouveau);
        }

        private void ouvrirLaPorte(NavireEntity navire, BlockPos bas, BlockState etat) {
            BlockPos haut = bas.above();
            // A door is powered if either of its halves receives a signal.
            boolean alimente = hasNeighborSignal(bas) || hasNeighborSignal(haut);

            if (etat.getValue(DoorBlock.POWERED) == alimente) {
                return;
            }
            if (etat.getValue(DoorBlock.OPEN) != alimente) {
                navire.jouerSon(bas, UtilisationBlocNavire.sonDeBascule(etat, alimente),
                        1.0F, 0.95F);
            }

            navire.remplacerBloc(bas,
                    etat.setValue(DoorBlock.POWERED, alimente).setValue(DoorBlock.OPEN, alimente));

            // La moitié haute suit la moitié basse.
            BlockState moitieHaute = structure.bloc(haut);
            // The upper half is only updated when it is the same block as the lower half.
            if (moitieHaute.getBlock() == etat.getBlock()) {
                navire.remplacerBloc(haut, moitieHaute
                        .setValue(DoorBlock.POWERED, alimente)
                        .setValue(DoorBlock.OPEN, alimente));
            }
        }

        @Override
        public BlockState getBlockState(BlockPos pos) {
            BlockState retouche = retouches.get(pos);
            return retouche != null ? retouche : structure.bloc(pos);
        }

        @Override
        public FluidState getFluidState(BlockPos pos) {
            return getBlockState(pos).getFluidState();
        }

        // Le circuit ne lit aucune entité de bloc.
        @Nullable
        @Override
        public BlockEntity getBlockEntity(BlockPos pos) {
            return null;
        }

        @Override
        public int getHeight() {
            // The height range runs from -2048 to 2047, which is 4096 levels, so ship offsets
            // inside that range are never treated as out of bounds.
            return 1 << 12;
        }

        @Override
        public int getMinBuildHeight() {
            return -(1 << 11);
        }
    }
}
