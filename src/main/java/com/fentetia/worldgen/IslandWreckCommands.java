/*
 * Runs the /fentetia epave command. On an island world it picks, among the islands near the
 * caller, the wreck site closest to them and loads the chunks around it. It then reads the chests
 * the feature stamped there, moves a player onto the site and reports the island, hull, keel and
 * chest states. Sites come from IslandWrecks.at, the call IslandWreckFeature also makes, so the
 * reported wreck is the one that was generated.
 */
package com.fentetia.worldgen;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.Vec3;

/**
 * {@code /fentetia epave} teleports the player to the nearest island wreck and
 * reports where it lies and what its chests hold.
 */
public final class IslandWreckCommands {
    /**
     * Holds only static command code and is never instantiated.
     */
    private IslandWreckCommands() {
    }

    /** The {@code epave} branch, hung under the {@code /fentetia} root. */
    public static ArgumentBuilder<CommandSourceStack, ?> branch() {
        return Commands.literal("epave").executes(IslandWreckCommands::teleport);
    }

    /**
     * Returns 1 on success and 0 on failure, with a failure message when the overworld is not an
     * island world or no island lies in range. It always searches and teleports in the overworld,
     * whatever dimension the caller is in.
     */
    private static int teleport(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        ServerLevel level = source.getServer().overworld();
        if (!IslandWorldType.isIslandWorld(level)) {
            source.sendFailure(Component.literal("Ce monde n'est pas un archipel Fentetia."));
            return 0;
        }

        // A caller in another dimension searches from the world origin, since its coordinates do
        // not map onto the overworld.
        Vec3 origin = source.getLevel() == level ? source.getPosition() : Vec3.ZERO;
        int ox = Mth.floor(origin.x);
        int oz = Mth.floor(origin.z);

        IslandWrecks.Site site = null;
        IslandField.IslandLocation island = null;
        // Ends as the horizontal straight-line distance from the caller to the chosen wreck: a
        // caller at (0, 0) and a site at (30, 40) give 50.
        double best = Double.MAX_VALUE;
        // Only the islands around the player are searched for the nearest wreck.
        for (IslandField.IslandLocation candidate : IslandField.islandsNear(ox, oz,
                IslandField.MAX_ISLAND_EXTENT + 64)) {
            IslandWrecks.Site s = IslandWrecks.at(candidate);
            double distance = Math.hypot(s.x() - ox, s.z() - oz);
            // Strict less-than keeps the first of several equally distant candidates.
            if (distance < best) {
                best = distance;
                site = s;
                island = candidate;
            }
        }
        // IslandWrecks.at always yields a site, through a fallback or a forced heading, so this is
        // reached only when no candidate island was returned.
        if (site == null) {
            source.sendFailure(Component.literal("Aucune île à portée."));
            return 0;
        }

        // The wreck's own chunks must exist before its chests can be read.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // Loads the 3x3 chunks around the site's chunk, which covers at least 16 blocks on
                // every side of the site column, more than the 15-block half-extent Site.near
                // uses.
                level.getChunk((site.x() >> 4) + dx, (site.z() >> 4) + dz);
            }
        }
        String chests = describeChests(level, site);

        // Only a player is moved; a console or command block still gets the report. The +0.5
        // centres the player on the block, one above sea level 63.
        if (source.getEntity() instanceof ServerPlayer player) {
            player.teleportTo(level, site.x() + 0.5, 64, site.z() + 0.5,
                    player.getYRot(), player.getXRot());
        }

        // Drops the template folder, for example "shipwreck/with_mast" becomes "with_mast".
        String hull = IslandWrecks.HULLS[site.hull()].substring("shipwreck/".length());
        // Effectively final copies for the message lambda, since site and island are reassigned in
        // the loop.
        IslandWrecks.Site wreck = site;
        IslandField.IslandLocation owner = island;
        int from = wreck.fromCoast();
        int coast = (int) Math.round(best);
        // The message is built lazily by the supplier, and false keeps it from being broadcast to
        // other operators.
        source.sendSuccess(() -> Component.literal("épave de l'île (" + owner.centerX()
                        + ", " + owner.centerZ() + ") — " + hull + ", à " + from
                        + " blocs de la côte, quille Y=" + wreck.floorY()
                        + " (" + wreck.x() + ", " + wreck.z() + "), à " + coast
                        + " blocs — coffres : " + chests),
                false);
        return 1;
    }

    /**
     * The loot state of each chest of a wreck, read from the block entities
     * actually placed in the level.
     */
    private static String describeChests(ServerLevel level, IslandWrecks.Site site) {
        // Rebuilds the template, settings and anchor exactly as IslandWreckFeature.stamp does, so
        // the filtered chest positions are the world positions where chests were stamped.
        Optional<StructureTemplate> template = IslandWreckFeature.template(level, site);
        if (template.isEmpty()) {
            return "modèle introuvable";
        }
        StructureTemplate hull = template.get();
        StructurePlaceSettings settings = IslandWreckFeature.settings(site);
        BlockPos anchor = IslandWreckFeature.anchor(hull, settings, site);

        List<String> parts = new ArrayList<>();
        // Fresh settings carry no chunk bounding box, so every chest of the whole hull is listed,
        // not just one chunk's share.
        for (StructureTemplate.StructureBlockInfo info
                : hull.filterBlocks(anchor, settings, Blocks.CHEST)) {
            BlockPos pos = info.pos();
            String state;
            // A table still set to LOOT means the loot was never rolled. Null means it was rolled,
            // and the chest is then empty or still holds items. A block that is no longer such a
            // container counts as absent.
            if (level.getBlockEntity(pos) instanceof RandomizableContainerBlockEntity chest) {
                if (IslandWreckFeature.LOOT.equals(chest.getLootTable())) {
                    state = "kit de survie";
                } else if (chest.getLootTable() == null) {
                    state = chest.isEmpty() ? "vide" : "déjà ouvert";
                } else {
                    state = "autre butin";
                }
            } else {
                state = "absent";
            }
            parts.add(pos.getX() + " " + pos.getY() + " " + pos.getZ() + " " + state);
        }
        // "aucun" when the template has no chests; otherwise entries are joined, for example "12
        // 55 -40 vide ; 14 55 -38 kit de survie".
        return parts.isEmpty() ? "aucun" : String.join(" ; ", parts);
    }
}
