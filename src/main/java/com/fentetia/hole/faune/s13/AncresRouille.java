package com.fentetia.hole.faune.s13;

import com.fentetia.hole.escalade.ObjetGraisse;
import com.fentetia.hole.pont.ActionsPont;
import com.fentetia.hole.pont.BlocNoeud;
import com.fentetia.hole.pont.DonneesPonts;
import com.fentetia.hole.pont.NoeudBE;
import com.fentetia.hole.pont.Pont;
import com.fentetia.hole.pont.Ponts;
import com.fentetia.hole.succes.Succes;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Rouille des ancres (nœuds) de pont : réparation au fer ou à la lime,
 * cire (rayon de miel ou graisse), broutage par la paratonnelle.
 */
public final class AncresRouille {

    private AncresRouille() {}

    /** Rouille maximale (0..100). */
    public static final int MAX = 100;
    /** Réparation par lingot de fer. */
    public static final int REPARE = 34;
    /** Durée de la cire (~20 min de jeu). */
    public static final int CIRE_T = 24000;
    /** Rouille ôtée par broute. */
    public static final int BROUTE = 3;
    /** Rayon de garde de la paratonnelle. */
    public static final int GARDE_R = 5;

    /** La pièce à ce BlockPos, si c'en est une. */
    @Nullable
    public static NoeudBE noeud(Level level, BlockPos pos) {
        // Checking isLoaded first keeps getBlockEntity from reaching into an unloaded chunk.
        // Returns null for any other block entity.
        return level.isLoaded(pos) && level.getBlockEntity(pos) instanceof NoeudBE n ? n : null;
    }

    public static boolean ciree(Level level, NoeudBE n) {
        // `cire` holds the game time until which the wax lasts, so it lapses on its own without
        // any tick.
        return n.cire > level.getGameTime();
    }

    /** Une paratonnelle vivante à portée garde l'ancre. */
    public static boolean gardee(Level level, BlockPos pos) {
        // The block box is grown by GARDE_R on every side, so the guard zone is a cube 11 blocks
        // wide, not a sphere. Dead paratonnelles do not count.
        return !level.getEntitiesOfClass(Paratonnelle.class,
                new AABB(pos).inflate(GARDE_R),
                LivingEntity::isAlive).isEmpty();
    }

    /** Mangeable : encore là, pas cirée, pas au maximum, pas gardée, et sous la
     * pluie (sur l'ancre ou juste au-dessus). */
    public static boolean mangeable(Level level, NoeudBE n) {
        return !n.isRemoved() && !ciree(level, n) && n.rouille < MAX
                && !gardee(level, n.getBlockPos())
                && (Fulgurophide.pluie(level, n.getBlockPos())
                        || Fulgurophide.pluie(level, n.getBlockPos().above()));
    }

    // ── recherche ────────────────────────────────────────────────────────────

    /** Pièces chargées dans un rayon donné. */
    public static List<NoeudBE> ancres(Level level, Vec3 pos, int rayon) {
        List<NoeudBE> r = new ArrayList<>();
        // `>>` binds looser than `-`, so this is (x - rayon) >> 4. The arithmetic shift rounds
        // down for negatives: x = -3, rayon = 5 gives -8 >> 4 = -1.
        int ax = (int) Math.floor(pos.x) - rayon >> 4;
        int bx = (int) Math.floor(pos.x) + rayon >> 4;
        int az = (int) Math.floor(pos.z) - rayon >> 4;
        int bz = (int) Math.floor(pos.z) + rayon >> 4;
        for (int cx = ax; cx <= bx; cx++)
            for (int cz = az; cz <= bz; cz++) {
                // getChunkNow never loads a chunk. Unloaded chunks are skipped, so nodes in them
                // are never returned.
                LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                if (chunk == null) continue;
                // The chunk range covers a square. The distance test keeps only nodes within a 3D
                // sphere of rayon.
                for (var be : chunk.getBlockEntities().values())
                    if (be instanceof NoeudBE n
                            && Vec3.atCenterOf(n.getBlockPos()).distanceTo(pos) <= rayon)
                        r.add(n);
            }
        return r;
    }

    /** Ancre mangeable la plus proche dans un rayon, les plus rouillées étant
     * un peu favorisées. */
    @Nullable
    public static NoeudBE choisir(Level level, Vec3 pos, int rayon) {
        NoeudBE meilleur = null;
        double score = Double.MAX_VALUE;
        for (NoeudBE n : ancres(level, pos, rayon)) {
            if (!mangeable(level, n)) continue;
            // Each point of rust takes 0.02 off the distance, at most 2 blocks at MAX. A node 6
            // blocks away at 100 rust scores 4 and beats a clean one at 5 blocks. Ties keep the
            // first one found.
            double d = Vec3.atCenterOf(n.getBlockPos()).distanceTo(pos) - n.rouille * 0.02;
            if (d < score) { score = d; meilleur = n; }
        }
        return meilleur;
    }

    // ── rouille ──────────────────────────────────────────────────────────────

    /** Change la rouille (bornée à 0..MAX) ; côté serveur, synchronise le bloc par
     * paliers de 5 et sonne au passage de 50. */
    public static void rouiller(Level level, NoeudBE n, int delta) {
        int avant = n.rouille;
        // Clamped to 0..MAX. A delta that changes nothing returns early, with no save, sync or
        // sound.
        n.rouille = Math.max(0, Math.min(MAX, avant + delta));
        if (n.rouille == avant) return;
        n.setChanged();
        // Clients are resynced only when the value crosses a multiple of 5 or reaches an end.
        // 47→49 sends nothing; 49→51 or 2→0 sends.
        if (!level.isClientSide && (n.rouille / 5 != avant / 5 || n.rouille == 0 || n.rouille == MAX))
            level.sendBlockUpdated(n.getBlockPos(), n.getBlockState(), n.getBlockState(), 3);
        // The sound plays only on an upward crossing of 50, not on every change above it.
        if (!level.isClientSide && avant < 50 && n.rouille >= 50)
            level.playSound(null, n.getBlockPos(), SoundEvents.CHAIN_BREAK, SoundSource.BLOCKS, 0.8f, 0.6f);
    }

    /** Lâche l'ancre : la rouille l'a emporté. Coupe le pont (ActionsPont), ôte le
     * bloc de la pièce et fait tomber de la poussière de rouille. Serveur. */
    public static void lacher(ServerLevel level, NoeudBE n) {
        BlockPos pos = n.getBlockPos();
        Vec3 c = Vec3.atCenterOf(pos);
        level.sendParticles(new DustParticleOptions(new Vector3f(0.6f, 0.28f, 0.1f), 1.2f),
                c.x, c.y, c.z, 30, 0.3, 0.3, 0.3, 0.02);
        level.playSound(null, pos, SoundEvents.CHAIN_BREAK, SoundSource.BLOCKS, 1.2f, 0.5f);
        // Bridge id and index are read from the node before the bridge is cut.
        int id = n.pont;
        int idx = n.index;
        // couper le pont, puis ôter le bloc réel
        ActionsPont.couper(level, id, idx, null, "rouille");
        // The block is removed only if a node block still stands at pos.
        if (level.getBlockState(pos).is(Ponts.NOEUD.get()))
            level.removeBlock(pos, false);
        level.addFreshEntity(new ItemEntity(level, c.x, c.y, c.z,
                new ItemStack(FauneS13.POUSSIERE_ROUILLE.get(), 2)));
    }

    /** Clic droit sur une pièce avec du fer, une lime, un rayon de miel ou une
     * graisse. Retourne le résultat si l'interaction a été traitée ici, sinon null. */
    @Nullable
    public static ItemInteractionResult utiliser(ItemStack item, Level level, BlockPos pos,
            Player joueur, InteractionHand main) {
        // Returning null lets the normal interaction go on for any other block.
        if (!(level.getBlockEntity(pos) instanceof NoeudBE n)) return null;
        boolean fer = item.is(Items.IRON_INGOT);
        boolean lime = item.is(FauneS13.LIME_ROUILLE.get());
        boolean cire = item.is(Items.HONEYCOMB);
        // tout objet à graisse cire aussi l'ancre ; dès le rang 2, trois fois plus longtemps
        int huile = item.getItem() instanceof ObjetGraisse og ? og.rang : -1;
        if (huile >= 0) cire = true;
        if (!fer && !lime && !cire) return null;
        // Reads as (iron or file on a node with no rust) or (wax on a node already waxed). Either
        // case consumes nothing, shows a message and still reports success.
        if ((fer || lime) && n.rouille <= 0 || cire && ciree(level, n))
            return traite(level, joueur, cire
                    ? "message.fentetia_hole.ancre_deja_ciree" : "message.fentetia_hole.ancre_saine");
        // Changes happen only on the server with a server player. The client only returns the
        // sided result.
        if (level instanceof ServerLevel sl && joueur instanceof ServerPlayer sp) {
            Vec3 c = Vec3.atCenterOf(pos);
            if (cire) {
                // The cast to long keeps the sum from overflowing int. Grease of rank 2 or more
                // lasts 72000 ticks.
                n.cire = level.getGameTime() + (long) CIRE_T * (huile >= 2 ? 3 : 1);
                n.setChanged();
                level.sendBlockUpdated(pos, n.getBlockState(), n.getBlockState(), 3);
                sl.sendParticles(ParticleTypes.WAX_ON, c.x, c.y, c.z, 10, 0.3, 0.3, 0.3, 0.5);
                level.playSound(null, pos, SoundEvents.HONEYCOMB_WAX_ON, SoundSource.BLOCKS, 1f, 1f);
                if (!sp.getAbilities().instabuild) item.shrink(1);
                Succes.declencher(sp, "s13_ancre_ciree");
            } else {
                // réparation : la lime ôte toute la rouille, le fer un tiers
                int avant = n.rouille;
                // The file's -MAX always clamps to 0. Iron removes 34, so three ingots clear a
                // full 100.
                rouiller(level, n, lime ? -MAX : -REPARE);
                sl.sendParticles(ParticleTypes.SCRAPE, c.x, c.y, c.z, 10, 0.3, 0.3, 0.3, 0.5);
                level.playSound(null, pos, lime ? SoundEvents.GRINDSTONE_USE
                                : SoundEvents.ANVIL_USE, SoundSource.BLOCKS, 0.8f, 1.5f);
                if (lime) {
                    item.hurtAndBreak(1, sp, main == InteractionHand.MAIN_HAND
                            ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
                    // la lime s'use et rend une poussière par 25 de rouille d'avant
                    if (avant >= 25)
                        sl.addFreshEntity(new ItemEntity(sl, c.x, c.y, c.z,
                                new ItemStack(FauneS13.POUSSIERE_ROUILLE.get(), avant / 25)));
                } else if (!sp.getAbilities().instabuild) {
                    item.shrink(1);
                }
                Succes.declencher(sp, "s13_ancre_reparee");
            }
            // Shown in the action bar: remaining rust, plus the waxed suffix while the wax lasts.
            sp.displayClientMessage(Component.translatable(
                    "message.fentetia_hole.ancre_rouille", n.rouille,
                    ciree(level, n) ? Component.translatable("message.fentetia_hole.ancre_ciree")
                            : Component.empty()), true);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    private static ItemInteractionResult traite(Level level, Player joueur, String cle) {
        // The message is sent from the server only, so it is not shown twice.
        if (!level.isClientSide)
            joueur.displayClientMessage(Component.translatable(cle), true);
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    // ── rendu : flocons de rouille ───────────────────────────────────────────

    /** Émission de particules (client) : des flocons de rouille selon la rouille. */
    public static void flocons(Level level, BlockPos pos, RandomSource rng) {
        if (!(level.getBlockEntity(pos) instanceof NoeudBE n) || n.rouille <= 0) return;
        // 1 + rust/34 attempts: 33 gives 1, 34 gives 2, 100 gives 3. Each attempt spawns a flake
        // with probability rust/100.
        int nb = 1 + n.rouille / 34;
        for (int i = 0; i < nb; i++) {
            if (rng.nextInt(MAX) < n.rouille)
                level.addParticle(new DustParticleOptions(
                        new Vector3f(0.55f + rng.nextFloat() * 0.15f, 0.26f, 0.08f), 0.7f),
                        pos.getX() + 0.3 + rng.nextDouble() * 0.4,
                        pos.getY() + 0.2 + rng.nextDouble() * 0.5,
                        pos.getZ() + 0.3 + rng.nextDouble() * 0.4,
                        0, -0.03, 0);
        }
    }

    // ── actions de la paratonnelle ───────────────────────────────────────────

    /** Broute une ancre : rouille -3, son, regagne un peu de PV. Retourne true
     * quand l'ancre n'a plus de rouille. */
    public static boolean brouter(ServerLevel level, Paratonnelle gardien, NoeudBE n) {
        // Removes at most BROUTE and never goes below 0. Heals 1 on every bite.
        rouiller(level, n, -BROUTE);
        Vec3 c = Vec3.atCenterOf(n.getBlockPos());
        level.sendParticles(new DustParticleOptions(new Vector3f(0.6f, 0.3f, 0.12f), 0.8f),
                c.x, c.y, c.z, 4, 0.2, 0.2, 0.2, 0);
        gardien.playSound(SoundEvents.GRINDSTONE_USE, 0.25f, 1.8f);
        gardien.heal(1.0f);
        if (n.rouille <= 0) {
            // toute la rouille est mangée
            Paratonnelle.broutes++;
            // Every player within 12 blocks gets the achievement.
            for (ServerPlayer sp : level.players())
                if (sp.distanceTo(gardien) < 12) Succes.declencher(sp, "s13_rouille_mangee");
            return true;
        }
        return false;
    }

    /** Pour la paratonnelle : l'ancre rouillée la plus proche. */
    @Nullable
    public static NoeudBE aBrouter(Level level, Vec3 pos, int rayon) {
        NoeudBE meilleur = null;
        double d0 = Double.MAX_VALUE;
        // Unlike choisir, this ignores wax, guards and rain. Any rusty node counts, by pure
        // distance.
        for (NoeudBE n : ancres(level, pos, rayon)) {
            double d = Vec3.atCenterOf(n.getBlockPos()).distanceTo(pos);
            if (n.rouille > 0 && d < d0) { d0 = d; meilleur = n; }
        }
        return meilleur;
    }

    // ── essai ────────────────────────────────────────────────────────────────

    /** Pont d'essai : quatre pièces sur des piliers de pierre, planches de chêne
     * payées. Les blocs posés s'ajoutent à la liste donnée, si elle existe. */
    public static Pont pontEssai(ServerLevel level, BlockPos origine, int portee,
            @Nullable List<BlockPos> blocs) {
        DonneesPonts data = DonneesPonts.de(level);
        Pont pont = data.nouveau();
        pont.paire = true;
        // Nodes 0 and 1 are portee apart along x; 2 and 3 sit one block further along z.
        pont.noeud[0] = origine;
        pont.noeud[1] = origine.offset(portee, 0, 0);
        pont.noeud[2] = origine.offset(0, 0, 1);
        pont.noeud[3] = origine.offset(portee, 0, 1);
        for (int i = 0; i < 4; i++) pont.appui[i] = Direction.DOWN;
        // One paid oak plank entry per plank slot reported by nombre().
        for (int i = 0; i < pont.nombre(); i++) {
            pont.planches.add(ResourceLocation.withDefaultNamespace("oak_planks"));
            pont.payees.add(true);
        }
        // les quatre piliers + les quatre pièces
        for (int i = 0; i < 4; i++) {
            BlockPos n = pont.noeud[i];
            if (blocs != null) {
                blocs.add(n.below());
                blocs.add(n);
            }
            // The stone pillar goes under each node before the node itself, and the list receives
            // them in that order.
            level.setBlock(n.below(), Blocks.STONE.defaultBlockState(), 3);
            level.setBlock(n, Ponts.NOEUD.get().defaultBlockState()
                    .setValue(BlocNoeud.FACING, Direction.DOWN), 3);
            // Binds each node to the bridge id and its index.
            if (level.getBlockEntity(n) instanceof NoeudBE be) be.regler(pont.id, i, pont);
        }
        // Plates are updated only once all four nodes exist. setDirty then marks the bridge data
        // to be saved.
        ActionsPont.majPlaques(level, pont);
        data.setDirty();
        return pont;
    }
}
