package com.fentetia.hole.ile;

import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.strate.Raccord;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate1.TerrainStrate1;
import com.fentetia.hole.strate10.TerrainStrate10;
import com.fentetia.hole.strate11.TerrainStrate11;
import com.fentetia.hole.strate12.TerrainStrate12;
import com.fentetia.hole.strate13.TerrainStrate13;
import com.fentetia.hole.strate14.TerrainStrate14;
import com.fentetia.hole.strate2.TerrainStrate2;
import com.fentetia.hole.strate3.TerrainStrate3;
import com.fentetia.hole.strate4.TerrainStrate4;
import com.fentetia.hole.strate5.TerrainStrate5;
import com.fentetia.hole.strate6.TerrainStrate6;
import com.fentetia.hole.strate7.TerrainStrate7;
import com.fentetia.hole.strate8.TerrainStrate8;
import com.fentetia.hole.strate9.BrumeDoree;
import com.fentetia.hole.strate9.TerrainStrate9;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Reformation du nuage : les positions de nuage cassées, soufflées ou envahies par un fluide sont
 * notées, puis reposées à chaque tic du niveau dès qu'elles redeviennent de l'air.
 *
 * <p>En S0 la forme attendue vient de {@link CouchesNuage} ; en S1/S2 du terrain de la strate
 * (avec le raccord entre strates) ; dans les couches-modèle (S3→S14) du modèle de terrain de la
 * couche courante.</p>
 */
@EventBusSubscriber(modid = "fentetia")
public final class RegenNuage {

	/** Positions à reformer en S0. */
	private static final ConcurrentLinkedQueue<BlockPos> A_REFORMER = new ConcurrentLinkedQueue<>();
	/** Positions à reformer en S1. */
	private static final ConcurrentLinkedQueue<BlockPos> A_REFORMER_S1 = new ConcurrentLinkedQueue<>();
	/** Positions à reformer en S2. */
	private static final ConcurrentLinkedQueue<BlockPos> A_REFORMER_S2 = new ConcurrentLinkedQueue<>();
	/** Une file par dimension pour les couches-modèle (S3→S14). */
	private static final Map<ResourceKey<Level>, ConcurrentLinkedQueue<BlockPos>> A_REFORMER_PROFOND = new ConcurrentHashMap<>();

	private RegenNuage() {}

	/**
	 * Le prédicat « un nuage est attendu là » de la couche-modèle courante (S3→S14), ou {@code null}
	 * hors de ces couches ou si leur terrain n'est pas disponible.
	 */
	@Nullable
	static Predicate<BlockPos> modele(ServerLevel niveau) {
		if (Strates.estS3(niveau)) {
			TerrainStrate3 T = TerrainStrate3.actuel();
			// The terrain is read once here, and the returned predicate keeps using that instance.
			return T == null ? null : p -> T.estNuage(p.getX(), p.getY(), p.getZ());
		}
		if (Strates.estS4(niveau)) {
			TerrainStrate4 T = TerrainStrate4.actuel();
			return T == null ? null : p -> T.estNuage(p.getX(), p.getY(), p.getZ());
		}
		if (Strates.estS5(niveau)) {
			TerrainStrate5 T = TerrainStrate5.actuel();
			return T == null ? null : p -> T.estNuage(p.getX(), p.getY(), p.getZ());
		}
		if (Strates.estS6(niveau)) {
			TerrainStrate6 T = TerrainStrate6.actuel();
			return T == null ? null : p -> T.estNuage(p.getX(), p.getY(), p.getZ());
		}
		if (Strates.estS7(niveau)) {
			TerrainStrate7 T = TerrainStrate7.actuel();
			return T == null ? null : p -> T.estNuage(p.getX(), p.getY(), p.getZ());
		}
		if (Strates.estS8(niveau)) {
			TerrainStrate8 T = TerrainStrate8.actuel();
			return T == null ? null : p -> T.estNuage(p.getX(), p.getY(), p.getZ());
		}
		if (Strates.estS9(niveau) || Strates.estS10(niveau) || Strates.estS11(niveau)
				|| Strates.estS12(niveau) || Strates.estS13(niveau) || Strates.estS14(niveau)) {
			// Here each test goes through attendu, so the current terrain is looked up for every
			// position.
			return p -> estNuage(attendu(niveau, p)); // TerrainStrate9..14 : d'après le bloc attendu
		}
		return null;
	}

	/** Le bloc est-il un nuage (abyssal ou brume dorée) ? */
	static boolean estNuage(@Nullable BlockState etat) {
		// A null state, which attendu returns outside S9 to S14, never counts as a cloud.
		return etat != null && (etat.getBlock() instanceof NuageAbyssal || etat.getBlock() instanceof BrumeDoree);
	}

	/** Le bloc que le terrain de la couche S9→S14 attend à {@code pos}, ou {@code null} ailleurs. */
	@Nullable
	public static BlockState attendu(ServerLevel niveau, BlockPos pos) {
		if (Strates.estS9(niveau)) {
			TerrainStrate9 T = TerrainStrate9.actuel();
			return T == null ? null : T.bloc(pos.getX(), pos.getY(), pos.getZ());
		}
		if (Strates.estS10(niveau)) {
			TerrainStrate10 T = TerrainStrate10.actuel();
			return T == null ? null : T.bloc(pos.getX(), pos.getY(), pos.getZ());
		}
		if (Strates.estS11(niveau)) {
			TerrainStrate11 T = TerrainStrate11.actuel();
			return T == null ? null : T.bloc(pos.getX(), pos.getY(), pos.getZ());
		}
		if (Strates.estS12(niveau)) {
			TerrainStrate12 T = TerrainStrate12.actuel();
			return T == null ? null : T.bloc(pos.getX(), pos.getY(), pos.getZ());
		}
		if (Strates.estS13(niveau)) {
			TerrainStrate13 T = TerrainStrate13.actuel();
			return T == null ? null : T.bloc(pos.getX(), pos.getY(), pos.getZ());
		}
		if (Strates.estS14(niveau)) {
			TerrainStrate14 T = TerrainStrate14.actuel();
			return T == null ? null : T.bloc(pos.getX(), pos.getY(), pos.getZ());
		}
		return null;
	}

	/** Le niveau a-t-il une file de reformation ? */
	public static boolean couvert(ServerLevel niveau) {
		return file(niveau) != null;
	}

	/** Le nombre de positions en attente de reformation pour ce niveau ; 0 s'il n'en a pas. */
	public static int enAttente(ServerLevel niveau) {
		var f = file(niveau);
		return f == null ? 0 : f.size();
	}

	/** Note une position pour ce niveau hors des événements de bloc. */
	public static void noterPour(ServerLevel niveau, BlockPos pos) {
		noter(niveau, pos);
	}

	/** La file de reformation du niveau, ou {@code null} s'il n'en a pas. */
	@Nullable
	private static ConcurrentLinkedQueue<BlockPos> file(ServerLevel niveau) {
		// The overworld is S0 and is matched before any stratum test.
		if (niveau.dimension() == Level.OVERWORLD) return A_REFORMER; // S0
		if (Strates.estS1(niveau)) return A_REFORMER_S1;
		if (Strates.estS2(niveau)) return A_REFORMER_S2;
		// A model layer has a queue only while its terrain is available. Otherwise this returns
		// null, so nothing is queued or reformed there. The queue is created once per dimension
		// and then kept.
		return modele(niveau) == null ? null
				: A_REFORMER_PROFOND.computeIfAbsent(niveau.dimension(), k -> new ConcurrentLinkedQueue<>());
	}

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void casse(BlockEvent.BreakEvent evenement) {
		// Lowest priority lets every other handler cancel first. A cancelled break leaves the
		// block in place and is not noted.
		if (evenement.isCanceled()) return;
		noter(evenement.getLevel(), evenement.getPos());
	}

	/** Les blocs détruits par une explosion ne passent pas par {@code BlockEvent.BreakEvent}. */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void explosion(ExplosionEvent.Detonate evenement) {
		// Every affected position is offered, and noter keeps only those where the stratum's shape
		// expects a cloud.
		for (var pos : evenement.getAffectedBlocks()) {
			noter(evenement.getLevel(), pos);
		}
	}

	/** Un fluide qui remplace un nuage. */
	@SubscribeEvent
	public static void fluide(BlockEvent.FluidPlaceBlockEvent evenement) {
		if (estNuage(evenement.getOriginalState())) {
			noter(evenement.getLevel(), evenement.getPos());
		}
	}

	private static void noter(LevelAccessor monde, BlockPos pos) {
		IleAbysse ile = IleAbysse.actuelle();
		// Nothing is noted when there is no current island, or on a client level.
		if (ile == null || !(monde instanceof ServerLevel niveau)) return;
		Predicate<BlockPos> m = modele(niveau);
		if (m != null) {
			// modele is non-null here, so file returns this dimension's queue. immutable() stops
			// the stored position from changing along with a reused mutable one.
			if (m.test(pos)) file(niveau).add(pos.immutable());
			return;
		}
		if (Strates.estS2(niveau)) {
			// Dans la bande de raccord, la position correspond à un nuage de S1.
			Raccord r = Raccord.R12;
			// Inside the S1–S2 band the broken cell belongs to S1's cloud. The mapped position
			// goes into S1's queue and is rebuilt on S1's tick, not in this level.
			if (r.dansBande(niveau, pos.getY())) {
				BlockPos haut = r.versHaut(ile, pos);
				TerrainStrate1 T = TerrainStrate1.actuel();
				if (T != null && T.estNuage(haut.getX(), haut.getY(), haut.getZ())) A_REFORMER_S1.add(haut);
			} else {
				TerrainStrate2 T = TerrainStrate2.actuel();
				if (T != null && T.estNuage(pos.getX(), pos.getY(), pos.getZ())) A_REFORMER_S2.add(pos.immutable());
			}
			return;
		}
		if (Strates.estS1(niveau)) {
			// The same rule applies one stratum up: in S1's band the cell maps to S0 and is
			// rebuilt in the overworld.
			if (Strates.dansBande(niveau, pos.getY())) {
				// Dans la bande de raccord, la position correspond à un nuage de S0.
				BlockPos frere = Strates.versS0(ile, pos);
				if (CouchesNuage.trancheNuage(frere.getY()) && CouchesNuage.estNuage(ile, frere.getX(), frere.getY(), frere.getZ())) {
					A_REFORMER.add(frere);
				}
			} else {
				TerrainStrate1 terrain = TerrainStrate1.actuel();
				if (terrain != null && terrain.estNuage(pos.getX(), pos.getY(), pos.getZ())) {
					A_REFORMER_S1.add(pos.immutable());
				}
			}
			return;
		}
		if (niveau.dimension() != Level.OVERWORLD) return;
		// In S0, only the cloud slice given by CouchesNuage is tracked.
		if (!CouchesNuage.trancheNuage(pos.getY())) return;
		if (CouchesNuage.estNuage(ile, pos.getX(), pos.getY(), pos.getZ())) {
			A_REFORMER.add(pos.immutable());
		}
	}

	@SubscribeEvent
	public static void tic(LevelTickEvent.Post evenement) {
		if (!(evenement.getLevel() instanceof ServerLevel niveau)) return;
		var file = file(niveau);
		if (file == null || file.isEmpty()) return;
		ArrayList<BlockPos> encore = new ArrayList<>(); // encore occupées par un fluide : réessayées plus tard
		// At most 4096 positions are handled per level per tick, and the rest wait for the next
		// tick.
		for (int i = 0; i < 4096; i++) {
			BlockPos pos = file.poll();
			if (pos == null) break;
			// A position in an unloaded chunk is dropped, not retried.
			if (!niveau.isLoaded(pos)) continue;
			BlockState etat = niveau.getBlockState(pos);
			// Air gets the cloud back, and a fluid keeps the position for later. Any other block
			// ends the wait for that position.
			if (etat.isAir()) {
				// Le nuage attendu par la couche s'il y en a un, sinon le nuage abyssal.
				BlockState aPoser = attendu(niveau, pos);
				// Flag 3 notifies neighbours and sends the change to clients.
				niveau.setBlock(pos, estNuage(aPoser) ? aPoser : FentetiaHole.NUAGE.get().defaultBlockState(), 3);
			} else if (!etat.getFluidState().isEmpty()) {
				encore.add(pos);
			}
		}
		// Retries are added only after the loop, so a cell still holding fluid is polled once per
		// tick instead of up to 4096 times.
		file.addAll(encore);
	}
}
