/*
 * Builds the operator-only /fentetia command tree: a root that requires permission level 2,
 * carries branches supplied by other command classes, and adds a per-player branch that rewrites
 * that player's faction. Registration runs whenever NeoForge fires RegisterCommandsEvent. Every
 * faction path ends in execute. It first clears all previous faction state through purgePlayer,
 * then builds and stores the new PlayerFaction through assignFaction, and finally reports the
 * result to the command source and to the target. The purge always runs before the assignment, so
 * earlier blessings, unique state and slides are gone before the new faction is written.
 */
package com.fentetia.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.fentetia.chimere.ChimereBlessing;
import com.fentetia.chimere.ChimereBlessingService;
import com.fentetia.chimere.ChimereBlessingState;
import com.fentetia.chimere.GodCatalog;
import com.fentetia.chimere.GodDefinition;
import com.fentetia.entity.WaterSlideEntity;
import com.fentetia.faction.FactionAttributes;
import com.fentetia.faction.FactionSelection;
import com.fentetia.faction.ModAttachments;
import com.fentetia.faction.PlayerFaction;
import com.fentetia.faction.TetrasomieElements;
import com.fentetia.faction.TetrasomieUnique;
import com.fentetia.faction.WaterSlideHelper;
import com.fentetia.organic.OrganicEvolutionCommands;
import com.fentetia.structure.BasaltRidgeCommands;
import com.fentetia.structure.BlueHoleCommands;
import com.fentetia.structure.BrinePoolCommands;
import com.fentetia.structure.OceanRockCommands;
import com.fentetia.structure.OceanTrenchCommands;
import com.fentetia.structure.SeamountCommands;
import com.fentetia.worldgen.IslandWreckCommands;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Commande opérateur {@code /fentetia <joueur> [frontalier|chimere|chimert|tetrasomie] [précision] [niveau]}.
 *
 * <p>Accorde la faction ciblée, avec optionnellement :
 * <ul>
 *   <li><b>Frontalier</b> — niveau 1 à 100 ;</li>
 *   <li><b>Chimère</b> — précision parmi les identifiants de {@link GodCatalog} ;</li>
 *   <li><b>Tétrasomie</b> — précision « eau » / « terre » / « feu » / « air » ou « unique », avec niveau
 *       optionnellement défini (1 à 100, niveau 30 par défaut).</li>
 * </ul></p>
 */
@EventBusSubscriber(modid = "fentetia")
public final class FentetiaCommand {

	/**
	 * Tetrasomie level used when no "niveau" argument is given. Running "tetrasomie feu" alone
	 * gives "feu niveau 30".
	 */
	private static final int TETRASOMIE_DEBUG_LEVEL = 30;
	private static final int MIN_LEVEL = 1;
	private static final int MAX_LEVEL = 100;
	/**
	 * Sentinel passed when the command has no level argument. assignFaction only treats a level
	 * above 0 as requested, and Brigadier never lets a parsed level below MIN_LEVEL through.
	 */
	private static final int LEVEL_UNSET = -1;

	/**
	 * These values are only suggestions, because a word argument accepts any word. "unique" is
	 * handled on its own in assignFaction, and other words are checked by
	 * TetrasomieElements.isValid.
	 */
	private static final List<String> ELEMENT_SUGGESTIONS = List.of(
			"eau",
			"terre",
			"feu",
			"air",
			"unique"
	);

	/**
	 * Reads the ids from GodCatalog.ALL each time suggestions are requested, so the list follows
	 * the catalog.
	 */
	private static final SuggestionProvider<CommandSourceStack> SUGGEST_GODS = (context, builder) ->
			SharedSuggestionProvider.suggest(GodCatalog.ALL.stream().map(GodDefinition::id).toList(), builder);

	private static final SuggestionProvider<CommandSourceStack> SUGGEST_ELEMENTS = (context, builder) ->
			SharedSuggestionProvider.suggest(ELEMENT_SUGGESTIONS, builder);

	private static final SimpleCommandExceptionType MISSING_PRECISION =
			new SimpleCommandExceptionType(Component.literal("Précision requise pour cette faction"));

	private static final SimpleCommandExceptionType UNKNOWN_GOD =
			new SimpleCommandExceptionType(Component.literal("Dieu Chimère introuvable dans le catalogue"));

	private static final SimpleCommandExceptionType UNKNOWN_ELEMENT =
			new SimpleCommandExceptionType(Component.literal("Élément invalide : eau, terre, feu, air"));

	private FentetiaCommand() {
	}

	@SubscribeEvent
	public static void onRegisterCommands(RegisterCommandsEvent event) {
		register(event.getDispatcher());
	}

	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		// The permission check sits on the root, so every branch below it inherits it, including
		// those built by other classes. Frontalier takes an optional level, chimere and chimert
		// take a required god precision with no level, and tetrasomie takes a required element
		// precision followed by an optional level.
		dispatcher.register(Commands.literal("fentetia")
				.requires(source -> source.hasPermission(2))
				.then(OrganicEvolutionCommands.chunkLimitBranch())
				.then(PerPlayerIslandSpawnCommands.branch())
				.then(OceanRockCommands.branch())
				.then(OceanTrenchCommands.branch())
				.then(BlueHoleCommands.branch())
				.then(SeamountCommands.branch())
				.then(BasaltRidgeCommands.branch())
				.then(BrinePoolCommands.branch())
				.then(IslandWreckCommands.branch())
				.then(Commands.argument("joueur", EntityArgument.player())
						.then(Commands.literal("frontalier")
								.executes(ctx -> execute(ctx, "FRONTALIER", null, LEVEL_UNSET))
								.then(levelArgument()
										.executes(ctx -> execute(ctx, "FRONTALIER", null,
												IntegerArgumentType.getInteger(ctx, "niveau")))))
						.then(chimereBranch("chimere"))
						.then(chimereBranch("chimert"))
						.then(Commands.literal("tetrasomie")
								.then(Commands.argument("precision", StringArgumentType.word())
										.suggests(SUGGEST_ELEMENTS)
										.executes(ctx -> execute(ctx, "TETRASOMIE",
												StringArgumentType.getString(ctx, "precision"), LEVEL_UNSET))
										.then(levelArgument()
												.executes(ctx -> execute(ctx, "TETRASOMIE",
														StringArgumentType.getString(ctx, "precision"),
														IntegerArgumentType.getInteger(ctx, "niveau"))))))));
	}

	/**
	 * Builds the same subtree for whichever literal is given, so "chimere" and "chimert" both run
	 * the CHIMERE faction. There is no level argument here, so LEVEL_UNSET is always passed.
	 */
	private static ArgumentBuilder<CommandSourceStack, ?> chimereBranch(String literal) {
		return Commands.literal(literal)
				.then(Commands.argument("precision", StringArgumentType.word())
						.suggests(SUGGEST_GODS)
						.executes(ctx -> execute(ctx, "CHIMERE",
								StringArgumentType.getString(ctx, "precision"), LEVEL_UNSET)));
	}

	private static RequiredArgumentBuilder<CommandSourceStack, Integer> levelArgument() {
		// Brigadier rejects values outside 1 to 100 while parsing, before execute is reached.
		return Commands.argument("niveau", IntegerArgumentType.integer(MIN_LEVEL, MAX_LEVEL));
	}

	private static int execute(CommandContext<CommandSourceStack> context, String factionId,
							   String precision, int requestedLevel) throws CommandSyntaxException {
		ServerPlayer target = EntityArgument.getPlayer(context, "joueur");
		// The purge is not undone if assignFaction later throws, for example on an unknown god. In
		// that case the player keeps the default faction written by purgePlayer.
		purgePlayer(target);
		String precisionLabel = assignFaction(target, factionId, precision, requestedLevel);

		// The true flag also broadcasts the feedback to other operators. The target gets its own
		// message below.
		context.getSource().sendSuccess(
				() -> Component.literal("ADN reconfiguré avec succès : "
						+ factionLabel(factionId) + " - " + precisionLabel).withStyle(ChatFormatting.GREEN),
				true
		);
		target.sendSystemMessage(Component.literal(
				"ADN reconfiguré avec succès : " + factionLabel(factionId) + " - " + precisionLabel)
				.withStyle(ChatFormatting.GREEN));
		return 1;
	}

	/**
	 * Retire l'intégralité des états de faction précédents du joueur ciblé
	 * et supprime les toboggans aquatiques proches qui le ciblent.
	 */
	private static void purgePlayer(ServerPlayer player) {
		// These release calls run while the old attachments are still set, before they are reset
		// to defaults further down.
		TetrasomieUnique.relacher(player, false);
		ChimereBlessingService.release(player);
		ChimereBlessingService.clearEffects(player);
		WaterSlideHelper.removeSpeed(player);

		// Tuer d'éventuels toboggans accrochés à ce joueur
		for (WaterSlideEntity slide : player.serverLevel().getEntitiesOfClass(
				WaterSlideEntity.class,
				player.getBoundingBox().inflate(2.0),
				Entity::isAlive)) {
			// The comparison is made on the player's UUID, so a slide whose target UUID is null
			// gives false and is left alone. Only slides that are alive and inside the player's
			// box grown by 2 blocks on each side are checked.
			if (player.getUUID().equals(slide.getTargetUuid())) {
				slide.discard();
			}
		}

		// The three attachments are reset to their defaults, and FactionAttributes.apply then
		// recomputes the attributes from that default faction.
		player.setData(ModAttachments.PLAYER_FACTION, PlayerFaction.defaultValue());
		player.setData(ModAttachments.CHIMERE_BLESSING, ChimereBlessing.NONE);
		player.setData(ModAttachments.CHIMERE_BLESSING_STATE, ChimereBlessingState.DEFAULT);
		FactionAttributes.apply(player);
	}

	private static String assignFaction(ServerPlayer player, String factionId, String precision, int requestedLevel)
			throws CommandSyntaxException {
		PlayerFaction starting = FactionSelection.createStartingFaction(factionId);

		if ("FRONTALIER".equals(factionId)) {
			PlayerFaction frontalier = starting;
			// With level 40 this calls withFactionProgression(40, 0, 39) and the label is "niveau
			// 40". Without a level, the starting faction is kept and the label is "-".
			if (requestedLevel > 0) {
				frontalier = frontalier.withFactionProgression(requestedLevel, 0, requestedLevel - 1);
			}
			player.setData(ModAttachments.PLAYER_FACTION, frontalier);
			FactionAttributes.apply(player);
			return requestedLevel > 0 ? "niveau " + requestedLevel : "-";
		}

		if ("CHIMERE".equals(factionId)) {
			if (precision == null || precision.isBlank()) {
				throw MISSING_PRECISION.create();
			}
			String godId = resolveGodId(precision);
			if (godId == null) {
				throw UNKNOWN_GOD.create();
			}
			// The faction is stored before the forced blessing, so that call runs with the CHIMERE
			// faction already set. If it returns false, the faction stays written and UNKNOWN_GOD
			// is still thrown.
			player.setData(ModAttachments.PLAYER_FACTION, starting);
			if (!ChimereBlessingService.assignBlessingForced(player, godId)) {
				throw UNKNOWN_GOD.create();
			}
			return godId;
		}

		// Only TETRASOMIE reaches this point, because execute is called with just three faction
		// ids.
		if (precision == null || precision.isBlank()) {
			throw MISSING_PRECISION.create();
		}
		String element = normalizeElement(precision);
		// "unique" is checked before isValid, so it does not need to be a valid element. Input
		// such as "UNIQUE" also matches after normalization. The faction is set to water, made
		// unique, and then every id in TetrasomieElements.STARTING gets the same mastery level
		// with 0.0. Without a level, each one is set to 30.
		if ("unique".equals(element)) {
			int elementLevel = requestedLevel > 0 ? requestedLevel : TETRASOMIE_DEBUG_LEVEL;
			TetrasomieUnique.forcer(player);
			PlayerFaction tetrasomie = starting.withElement("eau")
					.devenirTetrasomieUnique("eau");
			for (String id : TetrasomieElements.STARTING) {
				tetrasomie = tetrasomie.withMaitrise(id, elementLevel, 0.0);
			}
			player.setData(ModAttachments.PLAYER_FACTION, tetrasomie);
			FactionAttributes.apply(player);
			return "Tétrasomie niveau " + elementLevel;
		}
		if (!TetrasomieElements.isValid(element)) {
			throw UNKNOWN_ELEMENT.create();
		}
		// A single element gets the requested level, or 30 if none was given, with progress 0.0.
		int elementLevel = requestedLevel > 0 ? requestedLevel : TETRASOMIE_DEBUG_LEVEL;
		PlayerFaction tetrasomie = starting.withElement(element)
				.withElementProgression(elementLevel, 0.0);
		player.setData(ModAttachments.PLAYER_FACTION, tetrasomie);
		FactionAttributes.apply(player);
		return element + " niveau " + elementLevel;
	}

	private static String normalizeElement(String raw) {
		// Locale.ROOT keeps the lower-casing independent of the server locale, for example the
		// Turkish dotless i.
		return raw.toLowerCase(Locale.ROOT).trim();
	}

	private static String resolveGodId(String precision) {
		// Spaces become underscores, so "Xy Z" is looked up as "xy_z". An exact match is tried
		// first, then a case-insensitive scan of the whole catalog. Either way the catalog's own
		// id is returned, and null means neither search matched.
		String normalized = precision.toLowerCase(Locale.ROOT).trim().replace(' ', '_');
		GodDefinition god = GodCatalog.findById(normalized);
		if (god != null) {
			return god.id();
		}
		for (GodDefinition candidate : GodCatalog.ALL) {
			if (candidate.id().equalsIgnoreCase(normalized)) {
				return candidate.id();
			}
		}
		return null;
	}

	/**
	 * Turns the internal ids into the lower-case labels used in the feedback message. Any other id
	 * is simply lower-cased.
	 */
	private static String factionLabel(String factionId) {
		return switch (factionId) {
			case "FRONTALIER" -> "frontalier";
			case "CHIMERE" -> "chimere";
			case "TETRASOMIE" -> "tetrasomie";
			default -> factionId.toLowerCase(Locale.ROOT);
		};
	}
}
