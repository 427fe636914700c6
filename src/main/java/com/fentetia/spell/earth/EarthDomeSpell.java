package com.fentetia.spell.earth;

import com.fentetia.entity.EarthDomeShardEntity;
import com.fentetia.faction.ModAttachments;
import com.fentetia.faction.PlayerFaction;
import com.fentetia.faction.TetrasomieProgressionHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Dôme de terre (Tétrasomie Terre).
 *
 * Le mage se tient au centre et FAIT SURGIR un dôme de terre creux autour de lui :
 *   - Le stock vient d'abord des blocs de terre à l'intérieur du dôme, puis de couches
 *     creusées sous le dôme (jusqu'à MAX_EXCAVATION_DEPTH) ; l'INVENTAIRE du joueur
 *     complète ce qui manque.
 *   - La base est SCELLÉE dans le sol (jusqu'à MAX_SEAL_DEPTH) et une jupe comble
 *     l'anneau autour de la fouille.
 *   - Rayon XZ [DOME_RADIUS_XZ] (15) × hauteur [DOME_HEIGHT_Y] (6), en écorce : le dôme
 *     est CREUX.
 *   - Animation de CONSTRUCTION (cf. [DomeBuild]) : chaque bloc est retiré de sa source
 *     puis lancé en projectile ([EarthDomeShardEntity]) vers sa place, du bas vers le haut.
 */
@EventBusSubscriber(modid = "fentetia")
public final class EarthDomeSpell {

    /** Rayon XZ du dôme terre. */
    public static final int DOME_RADIUS_XZ = 15;
    /** Hauteur du dôme terre. */
    public static final int DOME_HEIGHT_Y = 6;
    /** Niveau d'Élément Terre requis pour le dôme de terre. */
    public static final int REQUIRED_LEVEL = 50;
    /** XP Terre accordée par lancement RÉUSSI. */
    public static final double XP_REWARD = 100.0;

    private static final long TICKS_PER_DAY = 24_000L;
    /** Marge entre le rayon du dôme et celui des colonnes de fouille. */
    private static final int EXCAVATION_MARGIN = 2;
    /** Profondeur max de la fouille sous le dôme. */
    private static final int MAX_EXCAVATION_DEPTH = 12;
    /** Profondeur max du scellement sous la base du dôme. */
    private static final int MAX_SEAL_DEPTH = 16;
    /** Recherche du sol sous le mage (s'il lance dans une cavité). */
    private static final int GROUND_SEARCH_RANGE = 8;
    /** Blocs traités par tick. */
    private static final int BLOCKS_PER_TICK = 24;

    /**
     * Constructions dont l'animation est en cours, retirées dès qu'elles sont finies.
     */
    private static final List<DomeBuild> ACTIVE_BUILDS = new ArrayList<>();

    /**
     * Static-only class.
     */
    private EarthDomeSpell() {
    }

    /**
     * Un bloc du dôme : {@code source} = sa position d'origine dans le sol (null = le bloc
     * VIENT de l'inventaire) ; {@code target} = sa place finale (null = le bloc est
     * seulement retiré) ; {@code state} = l'état du bloc à poser.
     */
    private record PendingMove(BlockPos source, BlockPos target, BlockState state) {
    }

    /**
     * Une construction en cours d'animation : liste ordonnée de mouvements, traitée
     * [BLOCKS_PER_TICK] par tick. Chaque bloc ayant une place lance son projectile
     * ([EarthDomeShardEntity]) vers celle-ci.
     */
    private static final class DomeBuild {
        private final ServerLevel level;
        private final List<PendingMove> moves;
        private final Vec3 fallbackOrigin;
        private final BlockPos center;
        /**
         * index is the next move to run. waves counts the ticks that launched something.
         */
        private int index;
        private int waves;

        private DomeBuild(ServerLevel level, List<PendingMove> moves, Vec3 fallbackOrigin, BlockPos center) {
            this.level = level;
            this.moves = moves;
            this.fallbackOrigin = fallbackOrigin;
            this.center = center;
        }
    }

    /**
     * Géométrie du dôme autour d'un sol donné : coque (positions remplaçables à poser),
     * intérieur (stock), colonnes de la base à sceller, COLONNES DE FOUILLE à creuser en
     * couches descendantes, et COLONNES DE JUPE qui cerclent la fouille.
     */
    private record DomeLayout(List<BlockPos> shell, List<BlockPos> interior,
                              List<BlockPos> baseRingColumns, List<BlockPos> excavationColumns,
                              List<BlockPos> skirtColumns) {
    }

    /**
     * Matière « de terre » pour le dôme : tags DIRT, BASE_STONE_OVERWORLD, SAND et
     * TERRACOTTA, plus boue, boue compactée, briques de boue, argile et gravier.
     * Ni l'air ni les liquides.
     */
    public static boolean isEarthMaterial(BlockState state) {
        // Air and liquids are rejected before any tag test.
        if (state.isAir() || state.liquid()) {
            return false;
        }
        return state.is(BlockTags.DIRT)
                || state.is(BlockTags.BASE_STONE_OVERWORLD)
                || state.is(BlockTags.SAND)
                || state.is(BlockTags.TERRACOTTA)
                || state.is(Blocks.MUD)
                || state.is(Blocks.PACKED_MUD)
                || state.is(Blocks.MUD_BRICKS)
                || state.is(Blocks.CLAY)
                || state.is(Blocks.GRAVEL);
    }

    /** Même périmètre que {@link #isEarthMaterial} pour les items du COMPLÉMENT de stock. */
    public static boolean isEarthItem(ItemStack stack) {
        if (stack.getItem() instanceof BlockItem blockItem) {
            // Items are judged by their block's default state.
            return isEarthMaterial(blockItem.getBlock().defaultBlockState());
        }
        return false;
    }

    /**
     * Lance le dôme de terre centré sur {@code player}. La charge quotidienne n'est
     * consommée et l'XP accordée que si la construction est possible (place ET stock
     * suffisants) ; sinon un message est affiché.
     *
     * @return {@code true} si la construction a été lancée.
     */
    public static boolean cast(ServerPlayer player) {
        PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
        if (!faction.isTetrasomie() || !faction.possede("terre")
                || faction.elementLevel() < REQUIRED_LEVEL) {
            player.displayClientMessage(Component
                    .translatable("faction.fentetia.tetrasomie.dome_terre.level_required")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }

        ServerLevel level = player.serverLevel();
        // Day index from the level's day time. For example, 50 000 ticks gives day 2, so the spell
        // can be cast again once the index changes.
        long currentDay = level.getDayTime() / TICKS_PER_DAY;
        if (player.getData(ModAttachments.DOME_TERRE_LAST_DAY) == currentDay) {
            player.displayClientMessage(Component
                    .translatable("faction.fentetia.tetrasomie.dome_terre.already_used")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }

        BlockPos center = player.blockPosition();
        int floorY = findFloorY(level, center);
        DomeLayout layout = computeLayout(level, center, floorY);
        // An empty shell means every dome cell is already solid, so there is nothing to place.
        if (layout.shell().isEmpty()) {
            player.displayClientMessage(Component
                    .translatable("faction.fentetia.tetrasomie.dome_terre.no_space")
                    .withStyle(ChatFormatting.YELLOW), true);
            return false;
        }

        // --- STOCK : d'abord les blocs de terre à l'intérieur du dôme ---
        List<BlockPos> harvestPositions = new ArrayList<>();
        List<BlockState> harvestStates = new ArrayList<>();
        collectEarthBlocks(level, layout.interior(), harvestPositions, harvestStates);

        // La base est SCELLÉE dans le sol : sous chaque colonne de la base, on comble
        // jusqu'au premier bloc solide (au plus [MAX_SEAL_DEPTH]).
        List<BlockPos> sealPositions = computeSealPositions(level, layout.baseRingColumns());

        int inventoryAvailable = countEarthItems(player);

        // FOUILLE : tant que le stock disponible (récolte + inventaire) ne couvre pas le
        // besoin (coque + scellé + jupe de la profondeur courante), on creuse UNE couche
        // de plus sous le dôme.
        int excavationDepth = -1;
        List<BlockPos> skirtPositions = new ArrayList<>();
        int neededBlocks = 0;
        // Depth 0 tries with no digging. Each further depth adds one layer at floorY - depth and
        // recomputes the skirt, because the skirt grows with the depth. If depth 12 still falls
        // short, excavationDepth stays -1.
        for (int depth = 0; depth <= MAX_EXCAVATION_DEPTH; depth++) {
            if (depth > 0) {
                collectLayer(level, layout.excavationColumns(), floorY - depth, harvestPositions, harvestStates);
            }
            List<BlockPos> skirt = computeSkirtPositions(level, layout.skirtColumns(), depth);
            neededBlocks = layout.shell().size() + sealPositions.size() + skirt.size();
            // The harvest count includes the interior blocks plus every layer dug so far.
            if (harvestPositions.size() + inventoryAvailable >= neededBlocks) {
                excavationDepth = depth;
                skirtPositions = skirt;
                break;
            }
        }
        if (excavationDepth < 0) {
            player.displayClientMessage(Component
                    .translatable("faction.fentetia.tetrasomie.dome_terre.insufficient",
                            harvestPositions.size(), inventoryAvailable, neededBlocks)
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }

        // --- PRÊT À CONSTRUIRE ---
        // Les blocs récoltés servent d'abord ; l'inventaire complète la différence.
        List<BlockState> statesToPlace = new ArrayList<>(harvestStates);
        // The shortfall is negative when the harvest exceeds the need; then nothing is taken from
        // the inventory and the extra sources are simply removed. For example, needing 900 with
        // 700 harvested takes 200 items.
        int shortfall = neededBlocks - statesToPlace.size();
        if (shortfall > 0) {
            consumeEarthItems(player, shortfall, statesToPlace);
        }

        List<BlockPos> placements = new ArrayList<>(layout.shell());
        placements.addAll(skirtPositions);
        placements.addAll(sealPositions);
        // Ordre de remplissage : du bas vers le sommet.
        placements.sort(Comparator.comparingInt(BlockPos::getY));

        // Un mouvement par index : la i-ème source récoltée alimente la i-ème place ; le
        // surplus d'un côté donne des mouvements sans source ou sans place.
        BlockState fallback = Blocks.DIRT.defaultBlockState();
        List<PendingMove> moves = new ArrayList<>();
        // One move per index up to the longer list, so the i-th harvested source feeds the i-th
        // placement. With 700 placements and 750 sources, the last 50 moves only remove a block.
        // With 750 placements and 700 sources, the last 50 moves launch from the mage's eyes.
        for (int i = 0; i < Math.max(placements.size(), harvestPositions.size()); i++) {
            BlockPos source = i < harvestPositions.size() ? harvestPositions.get(i) : null;
            BlockPos target = i < placements.size() ? placements.get(i) : null;
            if (source == null && target == null) {
                continue;
            }
            // Indices below the harvest count use the removed block's own state. Higher indices
            // use states taken from the inventory, and dirt covers any index past the end of that
            // list.
            BlockState state = i < statesToPlace.size() ? statesToPlace.get(i) : fallback;
            moves.add(new PendingMove(source, target, state));
        }

        // L'animation est ensuite déroulée dans onServerTick.
        ACTIVE_BUILDS.add(new DomeBuild(level, moves, player.getEyePosition(), center));

        // Signature sonore d'invocation.
        level.playSound(null, center, SoundEvents.ROOTED_DIRT_BREAK, SoundSource.PLAYERS, 2.0F, 0.8F);
        level.playSound(null, center, SoundEvents.STONE_PLACE, SoundSource.PLAYERS, 1.5F, 0.6F);

        // The day is recorded, and XP granted, only after the build is queued; every refusal above
        // leaves the daily charge untouched.
        player.setData(ModAttachments.DOME_TERRE_LAST_DAY, currentDay);
        TetrasomieProgressionHelper.grantElementXp(player, XP_REWARD, "terre");
        player.swing(InteractionHand.MAIN_HAND, true);
        player.displayClientMessage(Component
                .translatable("faction.fentetia.tetrasomie.dome_terre.success")
                .withStyle(ChatFormatting.GOLD), true);
        return true;
    }

    /** À l'arrêt du serveur, les constructions en cours sont achevées sans animation. */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        for (DomeBuild build : ACTIVE_BUILDS) {
            while (build.index < build.moves.size()) {
                PendingMove move = build.moves.get(build.index);
                build.index++;
                if (move.source() != null && build.level.hasChunkAt(move.source())) {
                    build.level.setBlock(move.source(), Blocks.AIR.defaultBlockState(), 3);
                }
                if (move.target() != null && build.level.hasChunkAt(move.target())
                        && build.level.getBlockState(move.target()).canBeReplaced()) {
                    build.level.setBlock(move.target(), move.state(), 3);
                }
            }
        }
        ACTIVE_BUILDS.clear();
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (ACTIVE_BUILDS.isEmpty()) {
            return;
        }
        // Iterating backwards lets remove(b) drop a finished build without skipping the next one.
        for (int b = ACTIVE_BUILDS.size() - 1; b >= 0; b--) {
            DomeBuild build = ACTIVE_BUILDS.get(b);
            int lances = 0;
            // At most 24 moves per tick and per build. For example, 1200 moves take 50 ticks.
            while (lances < BLOCKS_PER_TICK && build.index < build.moves.size()) {
                PendingMove move = build.moves.get(build.index);
                build.index++;
                lances++;
                // Le bloc est retiré de sa source (si son chunk est chargé) et part de là ;
                // sinon il part des yeux du mage.
                Vec3 origine = build.fallbackOrigin;
                // If the source chunk is not loaded, that block stays in the ground and the shard
                // starts from the eye position captured at cast time.
                if (move.source() != null && build.level.hasChunkAt(move.source())) {
                    origine = Vec3.atCenterOf(move.source());
                    // Flag 3 notifies neighbours and sends the change to clients.
                    build.level.setBlock(move.source(), Blocks.AIR.defaultBlockState(), 3);
                    // Particules de la terre prise.
                    build.level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, move.state()),
                            origine.x, origine.y, origine.z, 2, 0.2, 0.2, 0.2, 0.02);
                }
                // No shard is launched for this move when the target chunk is not loaded.
                if (move.target() != null && build.level.hasChunkAt(move.target())) {
                    // Projectile vers la place finale.
                    EarthDomeShardEntity.launch(build.level, origine, move.target(), move.state());
                }
            }
            if (lances > 0) {
                // Son périodique pendant la construction.
                build.waves++;
                // The hit sound plays on every 6th tick that launched at least one move.
                if (build.waves % 6 == 0) {
                    build.level.playSound(null, build.center, SoundEvents.STONE_HIT,
                            SoundSource.BLOCKS, 0.9F, 0.7F);
                }
            }
            if (build.index >= build.moves.size()) {
                build.level.playSound(null, build.center, SoundEvents.STONE_PLACE, SoundSource.PLAYERS, 1.5F, 0.6F);
                ACTIVE_BUILDS.remove(b);
            }
        }
    }

    /** Sol sous {@code center} : première position remplaçable dont le dessous est solide. */
    private static int findFloorY(ServerLevel level, BlockPos center) {
        // Scans from two blocks above the mage down to eight below. It keeps the first replaceable
        // cell over a solid one, and otherwise falls back to the mage's own Y.
        for (int y = center.getY() + 2; y >= center.getY() - GROUND_SEARCH_RANGE; y--) {
            BlockPos pos = new BlockPos(center.getX(), y, center.getZ());
            if (level.getBlockState(pos).canBeReplaced()
                    && !level.getBlockState(pos.below()).canBeReplaced()) {
                return y;
            }
        }
        return center.getY();
    }

    private static DomeLayout computeLayout(ServerLevel level, BlockPos center, int floorY) {
        int rx = DOME_RADIUS_XZ;
        int ry = DOME_HEIGHT_Y;
        double innerRx = rx - 1.0;
        double innerRy = ry - 1.0;
        int excavationRadius = rx - EXCAVATION_MARGIN;
        List<BlockPos> shell = new ArrayList<>();
        List<BlockPos> interior = new ArrayList<>();
        List<BlockPos> baseRingColumns = new ArrayList<>();
        List<BlockPos> excavationColumns = new ArrayList<>();
        List<BlockPos> skirtColumns = new ArrayList<>();
        for (int x = -rx; x <= rx; x++) {
            for (int z = -rx; z <= rx; z++) {
                int horizontalSqr = x * x + z * z;
                BlockPos column = new BlockPos(center.getX() + x, floorY, center.getZ() + z);
                // Fouille : colonnes dans le rayon de fouille, centre compris.
                if (horizontalSqr <= excavationRadius * excavationRadius) {
                    excavationColumns.add(column);
                } else if (horizontalSqr <= (excavationRadius + 1) * (excavationRadius + 1)) {
                    // Jupe de dôme : l'anneau juste extérieur à la fouille.
                    skirtColumns.add(column);
                }
                boolean isBaseRing = false;
                for (int y = 0; y <= ry; y++) {
                    // Ellipsoid test on the upper half only (y from 0 to 6). With x² + z² = 200 at
                    // y = 0: 200/225 ≈ 0.89 is inside the outer shell, and 200/196 > 1 is outside
                    // the inner one, so the cell is shell.
                    double dOuter = (double) horizontalSqr / (rx * rx) + (double) (y * y) / (ry * ry);
                    if (dOuter > 1.0) {
                        continue;
                    }
                    double dInner = (double) horizontalSqr / (innerRx * innerRx) + (double) (y * y) / (innerRy * innerRy);
                    BlockPos pos = new BlockPos(center.getX() + x, floorY + y, center.getZ() + z);
                    if (dInner > 1.0) {
                        // A column is base ring when its y = 0 cell lies in the shell band,
                        // whether or not that cell is replaceable.
                        if (y == 0) {
                            isBaseRing = true;
                        }
                        // Solid cells in the shell band are left in place and count as part of the
                        // dome. Only replaceable cells need a block.
                        if (level.getBlockState(pos).canBeReplaced()) {
                            shell.add(pos);
                        }
                    } else {
                        // Interior cells are listed whatever they contain; collectEarthBlocks
                        // keeps only the earth ones.
                        interior.add(pos);
                    }
                }
                if (isBaseRing) {
                    baseRingColumns.add(column);
                }
            }
        }
        // Intérieur trié du plus haut au plus bas.
        interior.sort(Comparator.<BlockPos>comparingInt(BlockPos::getY).reversed());
        return new DomeLayout(shell, interior, baseRingColumns, excavationColumns, skirtColumns);
    }

    /** Collecte (position, état) des blocs de terre à la hauteur {@code y} de chaque colonne. */
    private static void collectLayer(ServerLevel level, List<BlockPos> columns, int y,
                                     List<BlockPos> outPositions, List<BlockState> outStates) {
        for (BlockPos column : columns) {
            BlockPos pos = new BlockPos(column.getX(), y, column.getZ());
            BlockState state = level.getBlockState(pos);
            if (isEarthMaterial(state)) {
                outPositions.add(pos);
                outStates.add(state);
            }
        }
    }

    /** Collecte (position, état) des blocs de terre parmi les positions candidates. */
    private static void collectEarthBlocks(ServerLevel level, List<BlockPos> candidates,
                                           List<BlockPos> outPositions, List<BlockState> outStates) {
        for (BlockPos pos : candidates) {
            BlockState state = level.getBlockState(pos);
            if (isEarthMaterial(state)) {
                outPositions.add(pos);
                outStates.add(state);
            }
        }
    }

    /** Jupe : positions remplaçables sous chaque colonne de jupe, sur {@code depth} blocs. */
    private static List<BlockPos> computeSkirtPositions(ServerLevel level, List<BlockPos> skirtColumns, int depth) {
        List<BlockPos> positions = new ArrayList<>();
        for (BlockPos column : skirtColumns) {
            // Depth 0 gives no skirt. Unlike the seal, solid blocks are skipped here rather than
            // ending the column.
            for (int k = 1; k <= depth; k++) {
                BlockPos pos = column.below(k);
                if (level.getBlockState(pos).canBeReplaced()) {
                    positions.add(pos);
                }
            }
        }
        return positions;
    }

    /** Scellement : comble chaque colonne de la base vers le bas jusqu'à [MAX_SEAL_DEPTH], tant que c'est remplaçable. */
    private static List<BlockPos> computeSealPositions(ServerLevel level, List<BlockPos> baseRingColumns) {
        List<BlockPos> positions = new ArrayList<>();
        for (BlockPos column : baseRingColumns) {
            for (int k = 1; k <= MAX_SEAL_DEPTH; k++) {
                BlockPos pos = column.below(k);
                // The seal stops at the first solid block, so each column is filled from just
                // below the floor down to that block, 16 cells at most.
                if (!level.getBlockState(pos).canBeReplaced()) {
                    break;
                }
                positions.add(pos);
            }
        }
        return positions;
    }

    private static int countEarthItems(ServerPlayer player) {
        int total = 0;
        // Counts every slot the inventory container reports, with the same filter as
        // consumeEarthItems, so the count and the consumption agree.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (isEarthItem(stack)) {
                total += stack.getCount();
            }
        }
        return total;
    }

    /**
     * Prélève jusqu'à {@code amount} blocs de terre dans l'inventaire, dans l'ordre des
     * emplacements, et ajoute l'état par défaut de chaque bloc pris à {@code outStates}.
     */
    private static void consumeEarthItems(ServerPlayer player, int amount, List<BlockState> outStates) {
        int remaining = amount;
        for (int slot = 0; slot < player.getInventory().getContainerSize() && remaining > 0; slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (isEarthItem(stack)) {
                // This cast cannot fail, because isEarthItem only accepts BlockItem stacks.
                Block block = ((BlockItem) stack.getItem()).getBlock();
                int take = Math.min(stack.getCount(), remaining);
                for (int i = 0; i < take; i++) {
                    outStates.add(block.defaultBlockState());
                }
                // Shrinking changes the stack in its slot. broadcastChanges then pushes the new
                // counts to the client.
                stack.shrink(take);
                remaining -= take;
            }
        }
        player.inventoryMenu.broadcastChanges();
    }
}
