package com.fentetia.faction;

import com.mojang.serialization.Codec;
import com.fentetia.attachment.GolemArmorData;
import com.fentetia.chimere.AnePack;
import com.fentetia.chimere.ChevalSaddlebag;
import com.fentetia.chimere.ChimereBlessing;
import com.fentetia.chimere.ChimereBlessingState;
import com.fentetia.chimere.LamaPack;
import com.fentetia.chimere.MulePack;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Enregistre les attachements de données du mod.
 *
 * <p>La plupart des attachements sont sérialisés (via {@link Codec}) et certains sont
 * synchronisés auprès des clients.</p>
 */
public final class ModAttachments {

	/** Registre différé contenant les déclarations d'attachements du mod. */
	public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
			DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "fentetia");

	/**
	 * Attachement {@link PlayerFaction} attribué à chaque joueur.
	 *
	 * <p>Sérialisé et synchronisé auprès du joueur propriétaire.</p>
	 */
	public static final Supplier<AttachmentType<PlayerFaction>> PLAYER_FACTION =
			ATTACHMENT_TYPES.register("player_faction",
					() -> AttachmentType.<PlayerFaction>builder(PlayerFaction::defaultValue)
							.serialize(PlayerFaction.CODEC)
							.sync((holder, player) -> holder == player, PlayerFaction.STREAM_CODEC)
							.build());

	/**
	 * Attachement {@link ChimereBlessing} — bénédiction de la Chimère.
	 *
	 * <p>Synchronisé auprès du joueur propriétaire.</p>
	 */
	public static final Supplier<AttachmentType<ChimereBlessing>> CHIMERE_BLESSING =
			ATTACHMENT_TYPES.register("chimere_blessing",
					() -> AttachmentType.<ChimereBlessing>builder(() -> ChimereBlessing.NONE)
							.serialize(ChimereBlessing.CODEC)
							.sync((holder, player) -> holder == player, ChimereBlessing.STREAM_CODEC)
							.build());

	/**
	 * État de la bénédiction de la Chimère.
	 *
	 * <p>Synchronisé auprès du joueur propriétaire.</p>
	 */
	public static final Supplier<AttachmentType<ChimereBlessingState>> CHIMERE_BLESSING_STATE =
			ATTACHMENT_TYPES.register("chimere_blessing_state",
					() -> AttachmentType.<ChimereBlessingState>builder(() -> ChimereBlessingState.DEFAULT)
							.serialize(ChimereBlessingState.CODEC)
							.sync((holder, player) -> holder == player, ChimereBlessingState.STREAM_CODEC)
							.build());

	/** Sacoche de selle {@link ChevalSaddlebag} du cheval. Vide par défaut. */
	public static final Supplier<AttachmentType<ChevalSaddlebag>> CHEVAL_SADDLEBAG =
			ATTACHMENT_TYPES.register("cheval_saddlebag",
					() -> AttachmentType.<ChevalSaddlebag>builder(() -> ChevalSaddlebag.EMPTY)
							.serialize(ChevalSaddlebag.CODEC)
							.build());

	/** Bât {@link AnePack} de l'âne. Vide par défaut. */
	public static final Supplier<AttachmentType<AnePack>> ANE_PACK =
			ATTACHMENT_TYPES.register("ane_pack",
					() -> AttachmentType.<AnePack>builder(() -> AnePack.EMPTY)
							.serialize(AnePack.CODEC)
							.build());

	/** Coffres de mule {@link MulePack}. Vides par défaut. */
	public static final Supplier<AttachmentType<MulePack>> MULE_PACK =
			ATTACHMENT_TYPES.register("mule_pack",
					() -> AttachmentType.<MulePack>builder(() -> MulePack.EMPTY)
							.serialize(MulePack.CODEC)
							.build());

	/** Coffres de lama {@link LamaPack}. Vides par défaut. */
	public static final Supplier<AttachmentType<LamaPack>> LAMA_PACK =
			ATTACHMENT_TYPES.register("lama_pack",
					() -> AttachmentType.<LamaPack>builder(() -> LamaPack.EMPTY)
							.serialize(LamaPack.CODEC)
							.build());

	/**
	 * Tick de fin de l'intangibilité du joueur.
	 *
	 * <p>{@code 0} signifie qu'aucune intangibilité n'est active. Synchronisé auprès du
	 * joueur propriétaire.</p>
	 */
	public static final Supplier<AttachmentType<Long>> VEX_INTANGIBLE_UNTIL =
			ATTACHMENT_TYPES.register("vex_intangible_until",
					() -> AttachmentType.<Long>builder(() -> 0L)
							.serialize(Codec.LONG)
							.sync((holder, player) -> holder == player, ByteBufCodecs.VAR_LONG)
							.build());

	/**
	 * État : vol de la chimère actif.
	 *
	 * <p>Synchronisé auprès du joueur propriétaire.</p>
	 */
	public static final Supplier<AttachmentType<Boolean>> CHIMERE_FLIGHT_ACTIVE =
			ATTACHMENT_TYPES.register("chimere_flight_active",
					() -> AttachmentType.<Boolean>builder(() -> false)
							.serialize(Codec.BOOL)
							.sync((holder, player) -> holder == player, ByteBufCodecs.BOOL)
							.build());

	/** Tick de fin du délai de grâce à l'atterrissage après le vol. Non synchronisé. */
	public static final Supplier<AttachmentType<Long>> CHIMERE_FLIGHT_LAND_GRACE_UNTIL =
			ATTACHMENT_TYPES.register("chimere_flight_land_grace_until",
					() -> AttachmentType.<Long>builder(() -> 0L)
							.serialize(Codec.LONG)
							.build());

	/** Indique un atterrissage sûr en fin de vol. */
	public static final Supplier<AttachmentType<Boolean>> CHIMERE_FLIGHT_SAFE_LAND =
			ATTACHMENT_TYPES.register("chimere_flight_safe_land",
					() -> AttachmentType.<Boolean>builder(() -> false)
							.serialize(Codec.BOOL)
							.sync((holder, player) -> holder == player, ByteBufCodecs.BOOL)
							.build());

	/** Verrouillage du vol de la chauve-souris. */
	public static final Supplier<AttachmentType<Boolean>> CHAUVE_SOURIS_FLIGHT_LOCKED =
			ATTACHMENT_TYPES.register("chauve_souris_flight_locked",
					() -> AttachmentType.<Boolean>builder(() -> false)
							.serialize(Codec.BOOL)
							.sync((holder, player) -> holder == player, ByteBufCodecs.BOOL)
							.build());

	/** Marqueur serveur non persisté : le joueur volait-il au tick précédent. */
	public static final Supplier<AttachmentType<Boolean>> CHIMERE_WAS_FLYING_LAST_TICK =
			ATTACHMENT_TYPES.register("chimere_was_flying_last_tick",
					() -> AttachmentType.<Boolean>builder(() -> false).build());

	/**
	 * Indique si le joueur est enfoui dans le sol (Poisson Argent).
	 *
	 * <p>Synchronisé auprès du joueur propriétaire.</p>
	 */
	public static final Supplier<AttachmentType<Boolean>> POISSON_ARGENT_BURROWED =
			ATTACHMENT_TYPES.register("poisson_argent_burrowed",
					() -> AttachmentType.<Boolean>builder(() -> false)
							.serialize(Codec.BOOL)
							.sync((holder, player) -> holder == player, ByteBufCodecs.BOOL)
							.build());

	/**
	 * Ticks d'Armure d'Eau restants.
	 *
	 * <p>{@code 0} ⇒ aucune armure. Synchronisé auprès de tous les observateurs.</p>
	 */
	public static final Supplier<AttachmentType<Integer>> ARMURE_EAU_TICKS_RESTANTS =
			ATTACHMENT_TYPES.register("armure_eau_ticks_restants",
					() -> AttachmentType.<Integer>builder(() -> 0)
							.serialize(Codec.INT)
							.sync((holder, player) -> true, ByteBufCodecs.VAR_INT)
							.build());

	/**
	 * Ticks d'Armure de Sang restants.
	 *
	 * <p>{@code 0} ⇒ aucune armure. Synchronisé auprès de tous les observateurs.</p>
	 */
	public static final Supplier<AttachmentType<Integer>> ARMURE_SANG_TICKS_RESTANTS =
			ATTACHMENT_TYPES.register("armure_sang_ticks_restants",
					() -> AttachmentType.<Integer>builder(() -> 0)
							.serialize(Codec.INT)
							.sync((holder, player) -> true, ByteBufCodecs.VAR_INT)
							.build());

	/** État visuel de combat du frontalier, non persisté, synchronisé auprès de tous les observateurs. */
	public static final Supplier<AttachmentType<FrontalierCombatVisual>> FRONTALIER_COMBAT_VISUAL =
			ATTACHMENT_TYPES.register("frontalier_combat_visual",
					() -> AttachmentType.<FrontalierCombatVisual>builder(() -> FrontalierCombatVisual.EMPTY)
							.sync((holder, player) -> true, FrontalierCombatVisual.STREAM_CODEC)
							.build());

	/** {@code true} si l'Armure d'Eau active a été projetée. */
	public static final Supplier<AttachmentType<Boolean>> ARMURE_EAU_PROJETEE =
			ATTACHMENT_TYPES.register("armure_eau_projetee",
					() -> AttachmentType.<Boolean>builder(() -> false)
							.serialize(Codec.BOOL)
							.build());

	/** Armure Sang — contrepartie d'ARMURE_EAU_PROJETEE. */
	public static final Supplier<AttachmentType<Boolean>> ARMURE_SANG_PROJETEE =
			ATTACHMENT_TYPES.register("armure_sang_projetee",
					() -> AttachmentType.<Boolean>builder(() -> false)
							.serialize(Codec.BOOL)
							.build());

	/** Durabilité de l'Armure de Terre. */
	public static final Supplier<AttachmentType<Float>> ARMURE_TERRE_DURABILITE =
			ATTACHMENT_TYPES.register("armure_terre_durabilite",
					() -> AttachmentType.<Float>builder(() -> 0.0f)
							.serialize(Codec.FLOAT)
							.sync((holder, player) -> true, ByteBufCodecs.FLOAT)
							.build());

	/** Identifiant du bloc de l'Armure de Terre active. Chaîne vide = pas d'armure. */
	public static final Supplier<AttachmentType<String>> ARMURE_TERRE_BLOCK =
			ATTACHMENT_TYPES.register("armure_terre_block",
					() -> AttachmentType.<String>builder(() -> "")
							.serialize(Codec.STRING)
							.sync((holder, player) -> true, ByteBufCodecs.STRING_UTF8)
							.build());

	/** {@code true} si l'Armure de Terre active a été projetée. */
	public static final Supplier<AttachmentType<Boolean>> ARMURE_TERRE_PROJETEE =
			ATTACHMENT_TYPES.register("armure_terre_projetee",
					() -> AttachmentType.<Boolean>builder(() -> false)
							.serialize(Codec.BOOL)
							.sync((holder, player) -> true, ByteBufCodecs.BOOL)
							.build());

	/** UUID textuel du lanceur de l'Armure de Terre projetée. Vide par défaut. */
	public static final Supplier<AttachmentType<String>> ARMURE_TERRE_LANCEUR_UUID =
			ATTACHMENT_TYPES.register("armure_terre_lanceur_uuid",
					() -> AttachmentType.<String>builder(() -> "")
							.serialize(Codec.STRING)
							.sync((holder, player) -> true, ByteBufCodecs.STRING_UTF8)
							.build());

	// ── Gantelets de Terre ────────────────────────────────────────────────────
	//
	// Synchronisés auprès de tous les observateurs.

	/** Ticks restants des Gantelets de Terre. {@code 0} = aucun buff. */
	public static final Supplier<AttachmentType<Integer>> GANTELETS_TERRE_TICKS_RESTANTS =
			ATTACHMENT_TYPES.register("gantelets_terre_ticks_restants",
					() -> AttachmentType.<Integer>builder(() -> 0)
							.serialize(Codec.INT)
							.sync((holder, player) -> true, ByteBufCodecs.VAR_INT)
							.build());

	/** Bloc source des Gantelets de Terre.
	 *  Vide ⇒ pas de gantelets. Même convention que {@link #ARMURE_TERRE_BLOCK}. */
	public static final Supplier<AttachmentType<String>> GANTELETS_TERRE_BLOCK =
			ATTACHMENT_TYPES.register("gantelets_terre_block",
					() -> AttachmentType.<String>builder(() -> "")
							.serialize(Codec.STRING)
							.sync((holder, player) -> true, ByteBufCodecs.STRING_UTF8)
							.build());

	// ── Effets du Feu ─────────────────────────────────────────────────────────
	//
	// Chaque attachment stocke le tick de game-time jusqu'auquel l'effet
	// associé est actif. {@code 0} = aucun. Synchronisés auprès de tous les
	// observateurs.

	/** Croûte de magma active jusqu'à ce tick game-time. */
	public static final Supplier<AttachmentType<Long>> CROUTE_MAGMA_JUSQUA =
			ATTACHMENT_TYPES.register("croute_magma_jusqua",
					() -> AttachmentType.<Long>builder(() -> 0L)
							.serialize(Codec.LONG)
							.sync((holder, player) -> true, ByteBufCodecs.VAR_LONG)
							.build());

	/** Colosse actif jusqu'à ce tick game-time. */
	public static final Supplier<AttachmentType<Long>> COLOSSE_JUSQUA =
			ATTACHMENT_TYPES.register("colosse_jusqua",
					() -> AttachmentType.<Long>builder(() -> 0L)
							.serialize(Codec.LONG)
							.sync((holder, player) -> true, ByteBufCodecs.VAR_LONG)
							.build());

	/** Armure du feu active jusqu'à ce tick game-time. */
	public static final Supplier<AttachmentType<Long>> FEU_ARMURE_JUSQUA =
			ATTACHMENT_TYPES.register("feu_armure_jusqua",
					() -> AttachmentType.<Long>builder(() -> 0L)
							.serialize(Codec.LONG)
							.sync((holder, player) -> true, ByteBufCodecs.VAR_LONG)
							.build());

	/** Avatar de Feu actif jusqu'à ce tick game-time. */
	public static final Supplier<AttachmentType<Long>> FEU_AVATAR_JUSQUA =
			ATTACHMENT_TYPES.register("feu_avatar_jusqua",
					() -> AttachmentType.<Long>builder(() -> 0L)
							.serialize(Codec.LONG)
							.sync((holder, player) -> true, ByteBufCodecs.VAR_LONG)
							.build());

	/** Gants de Feu actifs jusqu'à ce tick game-time. */
	public static final Supplier<AttachmentType<Long>> FEU_GANTS_JUSQUA =
			ATTACHMENT_TYPES.register("feu_gants_jusqua",
					() -> AttachmentType.<Long>builder(() -> 0L)
							.serialize(Codec.LONG)
							.sync((holder, player) -> true, ByteBufCodecs.VAR_LONG)
							.build());

	/** Peau du feu active jusqu'à ce tick game-time. */
	public static final Supplier<AttachmentType<Long>> FEU_PEAU_JUSQUA =
			ATTACHMENT_TYPES.register("feu_peau_jusqua",
					() -> AttachmentType.<Long>builder(() -> 0L)
							.serialize(Codec.LONG)
							.sync((holder, player) -> true, ByteBufCodecs.VAR_LONG)
							.build());

	/** Sens du feu actif jusqu'à ce tick game-time. */
	public static final Supplier<AttachmentType<Long>> FEU_SENS_JUSQUA =
			ATTACHMENT_TYPES.register("feu_sens_jusqua",
					() -> AttachmentType.<Long>builder(() -> 0L)
							.serialize(Codec.LONG)
							.sync((holder, player) -> true, ByteBufCodecs.VAR_LONG)
							.build());

	// ── Effets du Vent ────────────────────────────────────────────────────────

	/** Spirale de Vent active jusqu'à ce tick game-time. */
	public static final Supplier<AttachmentType<Long>> VENT_SPIRALE_JUSQUA = finVent("vent_spirale_jusqua");
	/** Course du Vent active jusqu'à ce tick game-time. */
	public static final Supplier<AttachmentType<Long>> VENT_COURSE_JUSQUA = finVent("vent_course_jusqua");
	/** Paumes du Vent actives jusqu'à ce tick game-time. */
	public static final Supplier<AttachmentType<Long>> VENT_PAUMES_JUSQUA = finVent("vent_paumes_jusqua");
	/** Bulle de Vent active jusqu'à ce tick game-time. */
	public static final Supplier<AttachmentType<Long>> VENT_BULLE_JUSQUA = finVent("vent_bulle_jusqua");
	/** Écoute du Vent active jusqu'à ce tick game-time. */
	public static final Supplier<AttachmentType<Long>> VENT_ECOUTE_JUSQUA = finVent("vent_ecoute_jusqua");
	/** Vol du Vent actif jusqu'à ce tick game-time. */
	public static final Supplier<AttachmentType<Long>> VENT_VOL_JUSQUA = finVent("vent_vol_jusqua");
	/**
	 * Projection du Vent : instantané NBT, vide par défaut. Persisté, non
	 * synchronisé.
	 */
	public static final Supplier<AttachmentType<net.minecraft.nbt.CompoundTag>> VENT_PROJECTION =
			ATTACHMENT_TYPES.register("vent_projection",
					() -> AttachmentType.<net.minecraft.nbt.CompoundTag>builder(net.minecraft.nbt.CompoundTag::new)
							.serialize(net.minecraft.nbt.CompoundTag.CODEC)
							.build());

	private static Supplier<AttachmentType<Long>> finVent(String nom) {
		// register only records the factory. The lambda runs when the registry event fires, so the
		// returned supplier must not be resolved before registration has happened.
		return ATTACHMENT_TYPES.register(nom,
				() -> AttachmentType.<Long>builder(() -> 0L)
						.serialize(Codec.LONG)
						.sync((holder, player) -> true, ByteBufCodecs.VAR_LONG)
						.build());
	}

	/**
	 * Dernier jour observé pour le Dôme de Terre. {@code -1} signifie « jamais vu ».
	 * Persisté, non synchronisé.
	 */
	public static final Supplier<AttachmentType<Long>> DOME_TERRE_LAST_DAY =
			ATTACHMENT_TYPES.register("dome_terre_last_day",
					() -> AttachmentType.<Long>builder(() -> -1L)
							.serialize(Codec.LONG)
							.build());

	/**
	 * Données d'armure du Golem. Persistées sur le joueur et synchronisées
	 * auprès de tous les observateurs.
	 */
	public static final Supplier<AttachmentType<GolemArmorData>> GOLEM_ARMOR =
			ATTACHMENT_TYPES.register("golem_armor",
					() -> AttachmentType.<GolemArmorData>builder(() -> GolemArmorData.EMPTY)
							.serialize(GolemArmorData.CODEC)
							.sync((holder, player) -> true, GolemArmorData.STREAM_CODEC)
							.build());

	/**
	 * Holder of static registrations only. Loading this class runs every register call in field
	 * order, and all of them must run before ATTACHMENT_TYPES is registered on the mod event bus.
	 * The two sync predicates used above differ. "holder == player" sends the value only to the
	 * player who carries it. "true" sends it to every player tracking the holder, including the
	 * holder itself. Attachments without serialize are dropped on save and come back as their
	 * default. Attachments without sync stay server-side, so client code sees only the default. On
	 * first access, each holder receives the value produced by the builder's default supplier.
	 */
	private ModAttachments() {}
}
