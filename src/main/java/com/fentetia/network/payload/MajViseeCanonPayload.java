package com.fentetia.network.payload;

import com.fentetia.block.CanonBlock;
import com.fentetia.block.CanonBlockEntity;
import com.fentetia.navire.CanonLogique;
import com.fentetia.navire.CanonNavire;
import com.fentetia.navire.CanonViseeSessions;
import com.fentetia.navire.InteractionsCanon;
import com.fentetia.navire.NavireEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client -> serveur : mise à jour de la visée d'un canon (yaw et pitch de la souris), pour un canon
 * de navire ou un canon au sol selon la session de visée du joueur.
 */
public record MajViseeCanonPayload(float yaw, float pitch) implements CustomPacketPayload {
    public static final Type<MajViseeCanonPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("fentetia", "maj_visee_canon"));

    // Écart en dessous duquel une visée de navire est considérée comme inchangée.
    private static final float ECART_SENSIBLE = 0.05f;

    /**
     * Field order on the wire is yaw, then pitch, both as 4-byte floats. Changing the order breaks
     * every client still sending the old layout.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MajViseeCanonPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.FLOAT, MajViseeCanonPayload::yaw,
            ByteBufCodecs.FLOAT, MajViseeCanonPayload::pitch,
            MajViseeCanonPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Runs on the server thread through enqueueWork. Each packet rechecks the session, player and
     * block, because the client may keep sending after its aim has ended.
     */
    public static void handleOnServer(MajViseeCanonPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer joueur)) return;
            // Un yaw/pitch non-fini (NaN/∞) est jeté plutôt que de corrompre la visée serveur.
            if (!Float.isFinite(payload.yaw()) || !Float.isFinite(payload.pitch())) return;
            CanonViseeSessions.Session session = CanonViseeSessions.session(joueur);
            if (session == null) return;
            // Pitch converti côté serveur, sol comme navire.
            float pitch = CanonLogique.pitchVisée(payload.pitch());
            BlockPos culasse = session.culasse();
            if (session.navire()) {
                // Visée d'un canon de navire : le joueur doit encore être artilleur en visée et le
                // bloc de la culasse toujours un canon.
                Entity entite = joueur.level().getEntity(session.navireId());
                // The ship is looked up by id on every packet. A ship that has despawned, or a
                // player no longer marked as gunner, drops the packet.
                if (!(entite instanceof NavireEntity navire) || !navire.artilleurEnVisée(joueur)
                        || !(navire.structure().bloc(culasse).getBlock() instanceof CanonBlock)) return;
                CanonNavire canon = navire.canons().get(culasse);
                if (canon == null) return;
                // Gisement plafonné à l'arc du canon.
                float traverse = Mth.clamp(payload.yaw(), -12.5F, 12.5F);
                // Si rien n'a changé au-delà du grain, on jette le paquet.
                boolean inchange = !Float.isNaN(canon.traverse())
                        && Math.abs(canon.traverse() - traverse) < ECART_SENSIBLE
                        && Math.abs(canon.viseePitch() - pitch) < ECART_SENSIBLE;
                // A NaN stored traverse means no aim has been set yet, so the first packet always
                // applies. Example: 3.00 to 3.03 is dropped, 3.00 to 3.10 is applied.
                if (inchange) return;
                canon.definirVisée(traverse, pitch);
                // The broadcast happens only after a real change, so dropped packets cause no
                // outgoing traffic.
                InteractionsCanon.diffuserPointage(navire, culasse, canon);
                return;
            }
            // Visée directe d'un canon de SOL : trop loin du canon, la visée est quittée ; sinon on
            // ne met à jour que si le bloc est toujours un canon.
            if (InteractionsCanon.tropLoinDuCanonAuSol(joueur, culasse)) {
                // Distance is checked before the block. A player who walked away leaves the aim
                // even if the block was destroyed.
                InteractionsCanon.quitterVisée(joueur);
                return;
            }
            BlockState état = joueur.level().getBlockState(culasse);
            if (!(état.getBlock() instanceof CanonBlock)) return;
            if (!(joueur.level().getBlockEntity(culasse) instanceof CanonBlockEntity canon)) return;
            // Ground cannons get no ±12.5 clamp; their yaw goes only through yawViséeSol.
            canon.definirVisée(CanonLogique.yawViséeSol(payload.yaw()), pitch);
        });
    }
}
