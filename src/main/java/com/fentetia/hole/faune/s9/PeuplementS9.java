/*
 * Spawns at most one AeroLeviathan per cycle on the server. After each level tick, once per 600
 * ticks, it requires AeroLeviathan.strate and AeroLeviathan.aucun to hold and at least one player
 * to be present. It then picks a random player and makes up to eight tries at a random point 70 to
 * 110 blocks away horizontally. The first loaded point that libre accepts gets a positioned,
 * finalized and inscribed beast, which is added to the level.
 */
package com.fentetia.hole.faune.s9;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Peuplement de la strate : toutes les 30 s, s'il n'y a aucun Aéro-Léviathan,
 * tente d'en faire apparaître un dans le ciel libre autour d'un joueur au hasard.
 */
@EventBusSubscriber(modid = "fentetia")
public final class PeuplementS9 {

  private PeuplementS9() {}

  @SubscribeEvent
  public static void tic(LevelTickEvent.Post event) {
    if (!(event.getLevel() instanceof ServerLevel niv)) return;
    // Matching remainder 300 rather than 0 fires at game times 300, 900, 1500 and so on.
    if (niv.getGameTime() % 600 != 300) return;
    if (!AeroLeviathan.strate(niv) || !AeroLeviathan.aucun(niv)) return;
    if (niv.players().isEmpty()) return;

    ServerPlayer joueur = niv.players().get(niv.random.nextInt(niv.players().size()));
    for (int i = 0; i < 8; i++) {
      double angle = niv.random.nextDouble() * Math.PI * 2;
      double distance = 70 + niv.random.nextDouble() * 40;
      // For example, a player at y 165 with a draw of 1 gives 195, clamped to 180. A player at y
      // 40 always ends at 70.
      double y = Mth.clamp(joueur.getY() + 10 + niv.random.nextDouble() * 20, 70, 180);
      Vec3 pos = new Vec3(joueur.getX() + Math.cos(angle) * distance, y,
          joueur.getZ() + Math.sin(angle) * distance);
      // Rejected candidates simply move to the next try; after eight misses nothing spawns until
      // the next cycle.
      if (!niv.isLoaded(BlockPos.containing(pos)) || !libre(niv, pos)) continue;
      AeroLeviathan beast = FauneS9.LEVIATHAN.get().create(niv);
      // A null from create ends this cycle's attempt instead of trying further points.
      if (beast == null) return;
      beast.moveTo(pos.x, pos.y, pos.z, niv.random.nextFloat() * 360f, 0);
      beast.finalizeSpawn(niv, niv.getCurrentDifficultyAt(beast.blockPosition()),
          MobSpawnType.NATURAL, null);
      beast.inscrire();
      niv.addFreshEntity(beast);
      return;
    }
  }

  /** Vrai si aucun bloc ne gêne dans les six directions autour du point. */
  static boolean libre(ServerLevel niv, Vec3 p) {
    // Casts six rays from p, 10 blocks along ±X and ±Z and 8 along ±Y, against block colliders
    // with fluids ignored. Any hit other than MISS rejects the point.
    for (Vec3 sens : new Vec3[] {
        new Vec3(10, 0, 0), new Vec3(-10, 0, 0), new Vec3(0, 8, 0), new Vec3(0, -8, 0),
        new Vec3(0, 0, 10), new Vec3(0, 0, -10)}) {
      if (niv.clip(new ClipContext(p, p.add(sens), ClipContext.Block.COLLIDER,
          ClipContext.Fluid.NONE, CollisionContext.empty()))
          .getType() != HitResult.Type.MISS) return false;
    }
    return true;
  }
}
