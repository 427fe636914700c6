package com.fentetia.hole.faune.fond;

import com.fentetia.hole.strate1.TerrainStrate1;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Paysage sonore de S1 : la goutte solitaire, la goutte qui tombe dans une mare, la mare qui bulle, le craquement,
 * l'éboulis, le grondement lointain.
 * <p>
 * Chaque joueur reçoit ses sons à lui (un paquet sonore par joueur, personne d'autre ne l'entend). Les sons viennent
 * de points précis autour du joueur, tirés près des colonnes hostiles et des lames d'eau.
 */
@EventBusSubscriber(modid = "fentetia")
public final class AmbianceFond {

    private AmbianceFond() {}

    /** Une fois par seconde, un joueur a une chance sur 5 de recevoir un son. */
    static final int UN_SUR = 5;
    /** Hauteur maximum, au-dessus du sol, où le joueur entend encore l'ambiance. */
    static final int HAUTEUR_MAX = 14;

    /** Les six voix de l'ambiance, dans l'ordre des compteurs. */
    public static final String[] NOMS = {"goutte", "goutte_mare", "bulles", "craquement", "eboulis", "grondement"};
    /** Nombre de paquets envoyés, par type. */
    public static final int[] ENVOYES = new int[NOMS.length];

    /**
     * Un son à envoyer. {@code type} 0 goutte, 1 goutte dans une mare, 2 bulles d'eau, 3 craquement,
     * 4 éboulis, 5 grondement sourd.
     */
    public record Choix(int type, Vec3 pos, float volume, float hauteur) {
        /**
         * The default branch covers type 5 and any other value.
         */
        public SoundEvent son() {
            return switch (type) {
                case 0 -> SonsFond.AMBIANCE_GOUTTE.get();
                case 1 -> SonsFond.AMBIANCE_GOUTTE_MARE.get();
                case 2 -> SonsFond.AMBIANCE_BULLES.get();
                case 3 -> SonsFond.AMBIANCE_CRAQUEMENT.get();
                case 4 -> SonsFond.AMBIANCE_EBOULIS.get();
                default -> SonsFond.AMBIANCE_GRONDEMENT.get();
            };
        }
    }

    @SubscribeEvent
    public static void tic(PlayerTickEvent.Post evenement) {
        if (!(evenement.getEntity() instanceof ServerPlayer joueur) || joueur.isSpectator()) return;
        // Phase 7 of every 20-tick window, so each player is checked once per second, at most one
        // sound per check.
        if (joueur.tickCount % 20 != 7) return; // une fois par seconde
        RandomSource hasard = joueur.getRandom();
        // With UN_SUR at 5, a player near the ground gets a sound attempt about every 5 seconds on
        // average.
        if (hasard.nextInt(UN_SUR) != 0) return;
        Choix choix = choisir(joueur.serverLevel(), joueur.position(), hasard);
        if (choix == null) return;
        // Un paquet sonore visant CE joueur seul.
        joueur.connection.send(new ClientboundSoundPacket(
                BuiltInRegistries.SOUND_EVENT.wrapAsHolder(choix.son()), SoundSource.AMBIENT,
                choix.pos().x, choix.pos().y, choix.pos().z, choix.volume(), choix.hauteur(), hasard.nextLong()));
        // The index comes from Choix.type, which choisir keeps in 0..5, so it matches the NOMS
        // order.
        ENVOYES[choix.type()]++;
    }

    /** Vrai si le joueur est près du sol d'une colonne hostile. */
    static boolean auSol(ServerLevel niveau, Vec3 p) {
        TerrainStrate1.Colonne col = OutilsFond.colonneHostile(niveau, BlockPos.containing(p));
        // The player must be from 2 below to 14 above the column floor, exclusive; flying higher
        // or sinking into a pit silences the ambience.
        return col != null && p.y > col.sol - 2 && p.y < col.sol + HAUTEUR_MAX;
    }

    /**
     * Tire un son au hasard, ou rien. Pondération : 30 % goutte, 25 % son de mare (ou goutte si aucune mare n'est
     * trouvée), 23 % craquement, 16 % éboulis, 6 % grondement sourd.
     */
    @Nullable
    public static Choix choisir(ServerLevel niveau, Vec3 p, RandomSource hasard) {
        if (!auSol(niveau, p)) return null;
        // These are cumulative thresholds over 0..99: 30 drip, 25 pool, 23 crack, 16 scree, 6
        // rumble.
        int tirage = hasard.nextInt(100);
        if (tirage < 30) return goutte(niveau, p, hasard, false);
        if (tirage < 55) {
            Choix directe = goutte(niveau, p, hasard, true);
            // When 12 tries find no pool, the pool's share falls back to a dry drip, which may
            // itself return nothing.
            return directe != null ? directe : goutte(niveau, p, hasard, false);
        }
        if (tirage < 78) return lointain(niveau, p, hasard, 3, 10, 20, 1.5f, 0.85f, 1.1f); // craquement
        if (tirage < 94) return lointain(niveau, p, hasard, 4, 6, 14, 0.9f, 0.8f, 1.2f); // éboulis
        return lointain(niveau, p, hasard, 5, 18, 30, 2.2f, 0.6f, 0.8f); // grondement sourd
    }

    /** Une goutte : au-dessus d'une colonne sèche proche, ou sur une mare. */
    @Nullable
    private static Choix goutte(ServerLevel niveau, Vec3 p, RandomSource hasard, boolean directe) {
        for (int essai = 0; essai < 12; essai++) {
            // Pools are searched within 12 blocks and dry columns within 8, with offsets from
            // -rayon to +rayon.
            int rayon = directe ? 12 : 8;
            int x = (int) Math.floor(p.x) + hasard.nextInt(2 * rayon + 1) - rayon;
            int z = (int) Math.floor(p.z) + hasard.nextInt(2 * rayon + 1) - rayon;
            TerrainStrate1.Colonne col = OutilsFond.colonneHostile(niveau, new BlockPos(x, 0, z));
            if (col == null) continue;
            boolean mare = col.eau > 0;
            // directe picks only pool columns (eau > 0) and the dry case only dry columns; other
            // columns use up a try.
            if (mare != directe) continue;
            // Mare : la goutte tombe sur la surface. Colonne sèche : elle part du sommet de la pointe.
            double y = col.sol + 1 + col.eau + (mare ? -0.1 : col.pic);
            Vec3 goutte = new Vec3(x + 0.5, y, z + 0.5);
            double distance = goutte.distanceTo(p);
            if (!directe) {
                // A dry column found too far ends the draw with no sound rather than trying again.
                if (distance > 9) return null; // trop loin : on laisse passer le tour
                return new Choix(0, goutte, 0.55f, 0.9f + hasard.nextFloat() * 0.25f);
            }
            // Within 5 blocks a pool gives a drip; farther pools, up to the 12-block radius, give
            // bubbles.
            return distance <= 5
                    ? new Choix(1, goutte, 0.6f, 0.9f + hasard.nextFloat() * 0.2f) // goutte dans la mare proche
                    : new Choix(2, goutte, 0.8f, 0.8f + hasard.nextFloat() * 0.3f); // bulles d'eau
        }
        // Reached when all 12 tries hit a missing, non-hostile or wrong-kind column.
        return null;
    }

    /** Un son lointain tiré quelque part, au sol près de la distance voulue, ou en l'air pour le grondement. */
    private static Choix lointain(ServerLevel niveau, Vec3 p, RandomSource hasard, int type, int dMin, int dMax,
                                  float volume, float hMin, float hMax) {
        double angle = hasard.nextDouble() * Math.PI * 2;
        // Distance is uniform in [dMin, dMax); with crack's 10..20 the sound starts 10 to 20
        // blocks away horizontally.
        double distance = dMin + hasard.nextDouble() * (dMax - dMin);
        double x = p.x + Math.cos(angle) * distance;
        double z = p.z + Math.sin(angle) * distance;
        // Any column is read here, hostile or not; with none, the sound stays at the player's
        // height.
        TerrainStrate1.Colonne col = OutilsFond.colonne((int) Math.floor(x), (int) Math.floor(z));
        // The sound sits on whichever is higher, the water or the spike top.
        double y = col != null ? col.sol + 1 + Math.max(col.eau, col.pic) : p.y;
        // The rumble ignores the ground and floats 6 to 16 blocks above the player.
        if (type == 5) y = p.y + 6 + hasard.nextDouble() * 10; // grondement : en l'air, quelque part au-dessus
        return new Choix(type, new Vec3(x, y, z), volume, hMin + hasard.nextFloat() * (hMax - hMin));
    }
}
