package com.fentetia.faune.betes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MobBucketItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * SEAU DE POISSON-LANTERNE.
 *
 * Le seau se vide et s'emplit comme tout MobBucketItem.
 *
 * MÉCANIQUE : quand ce seau est dans une main et que les yeux du joueur sont dans l'eau,
 * un bloc de lumière gorgé d'eau est POSÉ aux pieds du joueur (ou juste au-dessus).
 * Déconnexion et changement de dimension l'éteignent.
 *
 * La lampe est gardée tant qu'elle reste aux pieds du joueur ou juste au-dessus,
 * pour ne pas la reposer à chaque petit déplacement.
 */
public class SeauPoissonLanterne extends MobBucketItem {

    /** Niveau de lumière maximal. */
    private static final int LUMIERE = 15;

    // Indexé par UUID : la lampe d'un joueur qui se déconnecte doit encore être retrouvée.
    private static final Map<UUID, Lampe> LUMIERES = new HashMap<>();

    /**
     * Every fill or empty of this bucket plays the fish-bucket emptying sound.
     */
    public SeauPoissonLanterne(EntityType<? extends PoissonLanterne> type, Fluid contenu, Item.Properties proprietes) {
        super(type, contenu, SoundEvents.BUCKET_EMPTY_FISH, proprietes);
    }

    @Override
    public void appendHoverText(ItemStack pile, Item.TooltipContext contexte, List<Component> lignes, TooltipFlag drapeau) {
        lignes.add(Component.translatable("tooltip.fentetia_faune.seau_poisson_lanterne").withStyle(ChatFormatting.GRAY));
    }

    /**
     * Appelé CHAQUE tick de chaque joueur.
     * Si rien n'a changé, on s'en va sans rien écrire.
     */
    public static void suivre(PlayerTickEvent.Post evenement) {
        // Only server players go on, so the lamp map and block changes stay on the server side.
        if (!(evenement.getEntity() instanceof ServerPlayer joueur)) return;
        ServerLevel niveau = joueur.serverLevel();
        Lampe ancienne = LUMIERES.get(joueur.getUUID());

        // Leaving the water or putting the bucket away puts the lamp out and forgets it. Passing a
        // null lamp to retirer does nothing.
        if (!porte(joueur) || !joueur.isEyeInFluid(FluidTags.WATER)) {
            retirer(joueur, ancienne);
            LUMIERES.remove(joueur.getUUID());
            return;
        }

        BlockPos pieds = joueur.blockPosition();
        // Encore sur le bon bloc, et la lampe est toujours là → on ne touche rien.
        if (ancienne != null && ancienne.niveau.equals(niveau.dimension())
                && (ancienne.pos.equals(pieds) || ancienne.pos.equals(pieds.above()))) {
            // The block is read again because the lamp may have been broken or replaced. If it no
            // longer matches, a new one is placed below.
            BlockState posee = niveau.getBlockState(ancienne.pos);
            if (posee.is(Blocks.LIGHT)
                    && posee.getValue(BlockStateProperties.LEVEL) == LUMIERE
                    && posee.getValue(BlockStateProperties.WATERLOGGED)) {
                return;
            }
        }

        BlockPos ici = place(niveau, pieds);
        if (ici == null) { // pas d'eau aux pieds ni juste au-dessus
            retirer(joueur, ancienne);
            LUMIERES.remove(joueur.getUUID());
            return;
        }

        if (ancienne != null && ancienne.niveau.equals(niveau.dimension()) && ancienne.pos.equals(ici)
                && niveau.getBlockState(ici).equals(lumiere())) return;

        // Une seule lampe à la fois.
        retirer(joueur, ancienne);
        // The water it replaces, source or flowing, is kept to be given back.
        BlockState eau = niveau.getBlockState(ici);
        // Flag 3 updates the neighbours and sends the change to clients.
        niveau.setBlock(ici, lumiere(), 3);
        // The dimension key is stored with the position so the lamp can still be found after the
        // player has moved to another dimension.
        LUMIERES.put(joueur.getUUID(), new Lampe(niveau.dimension(), ici, eau));
    }

    public static void partir(PlayerEvent.PlayerLoggedOutEvent evenement) {
        if (evenement.getEntity() instanceof ServerPlayer joueur) {
            // Removing the entry returns the lamp, so it is forgotten and put out in one step.
            retirer(joueur, LUMIERES.remove(joueur.getUUID()));
        }
    }

    /** Éteint la lampe laissée dans l'ancienne dimension. */
    public static void changer(PlayerEvent.PlayerChangedDimensionEvent evenement) {
        if (evenement.getEntity() instanceof ServerPlayer joueur) {
            // The player is already in the new level here. retirer finds the old one through the
            // key kept in the lamp, not through the player.
            retirer(joueur, LUMIERES.remove(joueur.getUUID()));
        }
    }

    private static boolean porte(Player joueur) {
        return joueur.getMainHandItem().getItem() instanceof SeauPoissonLanterne
                || joueur.getOffhandItem().getItem() instanceof SeauPoissonLanterne;
    }

    /** Le bloc où poser la lampe : la position du joueur, sinon juste au-dessus, sinon nulle part. */
    private static BlockPos place(ServerLevel niveau, BlockPos pieds) {
        // Only a water block counts, whether source or flowing. Waterlogged blocks such as
        // seagrass are never replaced by the lamp.
        if (eau(niveau, pieds)) return pieds;
        BlockPos auDessus = pieds.above();
        return eau(niveau, auDessus) ? auDessus : null;
    }

    private static boolean eau(ServerLevel niveau, BlockPos pos) {
        return niveau.getBlockState(pos).is(Blocks.WATER);
    }

    private static BlockState lumiere() {
        // These three properties are how suivre and retirer recognise the lamp. Changing one here
        // without changing those checks would leave lamps that are never removed.
        return Blocks.LIGHT.defaultBlockState()
                .setValue(BlockStateProperties.LEVEL, LUMIERE)
                .setValue(BlockStateProperties.WATERLOGGED, true);
    }

    /** Rend l'eau — mais seulement si c'est encore NOTRE lumière qui est là. */
    private static void retirer(ServerPlayer joueur, Lampe lampe) {
        if (lampe == null) return;
        ServerLevel niveau = joueur.server.getLevel(lampe.niveau);
        // The unloaded check avoids loading a chunk just to restore water.
        if (niveau == null || !niveau.isLoaded(lampe.pos)) return; // le chunk a été déchargé : rien à faire
        BlockState etat = niveau.getBlockState(lampe.pos);
        // Seule une lumière de niveau maximal gorgée d'eau est considérée comme la nôtre.
        if (etat.is(Blocks.LIGHT)
                && etat.getValue(BlockStateProperties.LEVEL) == LUMIERE
                && etat.getValue(BlockStateProperties.WATERLOGGED)) {
            // The water that was there before, flowing or source, replaces the lamp.
            niveau.setBlock(lampe.pos, lampe.eau, 3);
        }
    }

    /** Où un joueur a posé sa lampe — pour la retrouver plus tard. */
    private record Lampe(ResourceKey<Level> niveau, BlockPos pos, BlockState eau) {}
}
