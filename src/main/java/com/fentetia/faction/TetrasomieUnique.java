package com.fentetia.faction;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Registre serveur de la Tétrasomie Unique : le titulaire actuel, le précédent, le numéro de génération et les
 * joueurs ayant déjà tenté leur chance depuis la dernière libération.
 */
@EventBusSubscriber(modid = "fentetia")
public final class TetrasomieUnique extends SavedData {

    /** Une chance sur {@value} d'obtenir le titre, à la première tentative d'un joueur. */
    public static final int UNE_CHANCE_SUR = 10;

    /**
     * Key names are persisted. Renaming one orphans the data already saved under it.
     */
    private static final String DATA_ID = "fentetia_tetrasomie_unique";
    private static final String TAG_TITULAIRE = "titulaire";
    private static final String TAG_PRECEDENT = "precedent";
    private static final String TAG_GENERATION = "generation";
    private static final String TAG_TENTE = "tente";

    /** Le joueur qui porte le titre, s'il y en a un. */
    @Nullable
    private UUID titulaire;

    /** Le dernier joueur ayant porté le titre ; il ne peut pas le revendiquer de nouveau. */
    @Nullable
    private UUID precedent;

    /** Numéro de la génération actuelle, incrémenté à chaque libération ou passation forcée. */
    private int generation;

    /** Les joueurs ayant déjà tenté leur chance pendant cette génération. */
    private final Set<UUID> tente = new HashSet<>();

    /**
     * Stored in the overworld's data storage, so there is one registry per server. It is created
     * empty on first access.
     */
    public static TetrasomieUnique get(MinecraftServer server) {
        return server.overworld().getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(TetrasomieUnique::new, TetrasomieUnique::charger,
                        null), DATA_ID);
    }

    private static TetrasomieUnique charger(CompoundTag tag, HolderLookup.Provider provider) {
        TetrasomieUnique data = new TetrasomieUnique();
        if (tag.hasUUID(TAG_TITULAIRE)) {
            data.titulaire = tag.getUUID(TAG_TITULAIRE);
        }
        if (tag.hasUUID(TAG_PRECEDENT)) {
            data.precedent = tag.getUUID(TAG_PRECEDENT);
        }
        // A missing generation reads as 0.
        data.generation = tag.getInt(TAG_GENERATION);
        // Only int-array entries are read. A list stored with any other element type reads back as
        // empty.
        var essais = tag.getList(TAG_TENTE, Tag.TAG_INT_ARRAY);
        for (int i = 0; i < essais.size(); i++) {
            data.tente.add(NbtUtils.loadUUID(essais.get(i)));
        }
        return data;
    }

    public boolean placeLibre() {
        return titulaire == null;
    }

    public boolean estTitulaire(UUID joueur) {
        return titulaire != null && titulaire.equals(joueur);
    }

    public boolean estLePrecedent(UUID joueur) {
        // A precedent who is currently the holder again is not treated as the precedent.
        return precedent != null && precedent.equals(joueur) && !estTitulaire(joueur);
    }

    /** Prend le titre si la place est libre. Renvoie vrai si {@code joueur} le porte après l'appel. */
    public boolean revendiquer(UUID joueur) {
        // The precedent is refused before the holder check, so the previous holder can never
        // reclaim a free place through this method.
        if (joueur == null || estLePrecedent(joueur)) {
            return false;
        }
        if (estTitulaire(joueur)) {
            return true;
        }
        if (titulaire != null) {
            return false;
        }
        titulaire = joueur;
        setDirty();
        return true;
    }

    /**
     * Inscrit une tentative. Renvoie {@code true} seulement si c'est LA PREMIÈRE de cette personne pendant la
     * génération actuelle.
     */
    public boolean tenter(UUID joueur) {
        // A repeated attempt within the same generation does not mark the data dirty.
        if (!tente.add(joueur)) {
            return false;
        }
        setDirty();
        return true;
    }

    /** Oublie un porteur dont la faction n'est plus la Tétrasomie Unique. */
    public void oublier(UUID joueur) {
        // Unlike relacher, this neither sets the precedent nor starts a new generation, so
        // recorded attempts remain.
        if (estTitulaire(joueur)) {
            titulaire = null;
            setDirty();
        }
    }

    /**
     * Libère la place : le titulaire devient le précédent, une nouvelle génération commence et les tentatives
     * passées sont oubliées. Annonce la libération à tous si {@code annoncer}.
     */
    public static void relacher(ServerPlayer joueur, boolean annoncer) {
        TetrasomieUnique data = TetrasomieUnique.get(joueur.server);
        if (!data.estTitulaire(joueur.getUUID())) {
            return;
        }
        data.titulaire = null;
        // Only the most recent holder is barred; the earlier precedent is overwritten.
        data.precedent = joueur.getUUID();
        data.generation++;
        data.tente.clear();
        data.setDirty();
        if (annoncer) {
            joueur.server.getPlayerList().broadcastSystemMessage(
                    Component.translatable("faction.fentetia.tetrasomie.unique.libre")
                            .withStyle(ChatFormatting.GRAY), false);
        }
    }

    /**
     * Donne le titre au joueur de force. Un ancien titulaire différent devient le précédent et, s'il est connecté,
     * redevient tétrasome ordinaire.
     */
    public static void forcer(ServerPlayer joueur) {
        TetrasomieUnique data = TetrasomieUnique.get(joueur.server);
        UUID ancien = data.titulaire;
        // Forcing the current holder onto themselves leaves the precedent unchanged but still
        // starts a new generation.
        if (ancien != null && !ancien.equals(joueur.getUUID())) {
            data.precedent = ancien;
            ServerPlayer autre = joueur.server.getPlayerList().getPlayer(ancien);
            if (autre != null) {
                PlayerFaction faction = autre.getData(ModAttachments.PLAYER_FACTION);
                if (faction.estTetrasomieUnique()) {
                    autre.setData(ModAttachments.PLAYER_FACTION, faction.redevenirTetrasome());
                    autre.displayClientMessage(Component.translatable("faction.fentetia.tetrasomie.unique.perdu")
                            .withStyle(net.minecraft.ChatFormatting.GRAY), false);
                }
            }
        }
        // Forcing ignores the precedent rule.
        data.titulaire = joueur.getUUID();
        // Nouvelle génération : les tentatives passées sont oubliées.
        data.generation++;
        data.tente.clear();
        data.setDirty();
        annoncer(joueur);
    }

    public static void annoncer(ServerPlayer joueur) {
        joueur.server.getPlayerList().broadcastSystemMessage(
                Component.translatable("faction.fentetia.tetrasomie.unique.annonce", joueur.getGameProfile().getName())
                        .withStyle(net.minecraft.ChatFormatting.GOLD), false);
    }

    /** À la connexion, accorde la tentative de première fois et met l'attachement d'accord avec le registre. */
    @SubscribeEvent
    public static void aLaConnexion(PlayerEvent.PlayerLoggedInEvent evenement) {
        if (!(evenement.getEntity() instanceof ServerPlayer joueur)) {
            return;
        }
        TetrasomieUnique registre = get(joueur.server);
        UUID id = joueur.getUUID();
        PlayerFaction faction = joueur.getData(ModAttachments.PLAYER_FACTION);
        // Titulaire enregistré dont la faction n'a plus le titre : la place se libère.
        if (registre.estTitulaire(id) && !faction.estTetrasomieUnique()) {
            // This runs before the Unique branch, so a stale holder frees the place and can then
            // be handled as an ordinary tetrasome below.
            registre.oublier(id);
        }
        if (faction.estTetrasomieUnique()) {
            if (registre.estTitulaire(id)) {
                return;
            }
            // Porteur non enregistré : il reprend la place si elle est libre et qu'il n'en est pas le précédent.
            if (registre.placeLibre() && !registre.estLePrecedent(id) && registre.revendiquer(id)) {
                return;
            }
            // Sinon l'attachement ne peut pas survivre au registre : il perd le titre.
            joueur.setData(ModAttachments.PLAYER_FACTION, faction.redevenirTetrasome());
            joueur.displayClientMessage(Component.translatable("faction.fentetia.tetrasomie.unique.perdu")
                    .withStyle(net.minecraft.ChatFormatting.GRAY), false);
            return;
        }
        // Only an ordinary tetrasome with a chosen element may roll.
        if (!faction.isTetrasomie() || !faction.hasTetrasomieElement()) {
            return;
        }

        // Une seule tentative par joueur et par génération, tant que la place est libre.
        if (!registre.placeLibre() || registre.estLePrecedent(id) || !registre.tenter(id)) {
            return;
        }
        // nextInt(10) == 0 gives a 1 in 10 chance. A failed roll has still used up this
        // generation's attempt.
        if (joueur.getRandom().nextInt(UNE_CHANCE_SUR) == 0 && registre.revendiquer(id)) {
            joueur.setData(ModAttachments.PLAYER_FACTION,
                    faction.devenirTetrasomieUnique(faction.getElement()));
            annoncer(joueur);
            FactionSelectionProtection.startWheel(joueur);
            TetrasomieElementWheel.send(joueur, "tetrasomie", true);
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        if (titulaire != null) {
            tag.putUUID(TAG_TITULAIRE, titulaire);
        }
        if (precedent != null) {
            tag.putUUID(TAG_PRECEDENT, precedent);
        }
        tag.putInt(TAG_GENERATION, generation);
        ListTag essais = new ListTag();
        // HashSet order is unspecified, so the saved list order may vary between saves.
        for (UUID id : tente) {
            essais.add(NbtUtils.createUUID(id));
        }
        tag.put(TAG_TENTE, essais);
        return tag;
    }
}
