package com.fentetia.hole.implant;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.RacineCommande;
import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.succes.Succes;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Les implants : chaque espèce implantable a son objet qui, une fois posé, réduit d'une part
 * ({@link #parImplant}) par implant porté, selon la strate où l'on se trouve. Les parts
 * s'additionnent et sont plafonnées à 100 % :
 *
 * <pre>
 * réduction = min(1, portes × max(0, 2,1 % − 0,1 % × strate))
 * </pre>
 *
 * <p>Les portes sont une pièce jointe du joueur, côté serveur, qui fait autorité ; le client n'en
 * garde qu'une copie pour l'infobulle. La mort les vide.</p>
 */
@EventBusSubscriber(modid = "fentetia")
public final class Implants {

    /** Les espèces que l'on peut porter. */
    public static final TagKey<EntityType<?>> IMPLANTABLE = TagKey.create(
            Registries.ENTITY_TYPE, HoleMod.id("implantable"));

    public static final DeferredRegister<AttachmentType<?>> ATTACHEMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "fentetia_hole");

    /** Les espèces des implants portés, dans l'ordre de pose. */
    public static final Supplier<AttachmentType<List<String>>> PORTES = ATTACHEMENTS.register(
            "implants", () -> AttachmentType.<List<String>>builder(() -> new ArrayList<>())
                    .serialize(Codec.STRING.listOf().xmap(l -> new ArrayList<>(l), l -> l))
                    .build());

    /** Chaque espèce et son objet d'implant, dans l'ordre du tag. */
    public static final Map<String, DeferredItem<ObjetImplant>> OBJETS = new LinkedHashMap<>();

    /** La gemme {@code hole_gemme_carbunclo}. */
    public static DeferredItem<Item> GEMME_CARBUNCLO;

    /** Les portes du joueur local, reçues en paquet — l'avancement est serveur, l'affichage client. */
    public static volatile List<String> client = List.of();

    private Implants() {
    }

    /**
     * Must run while the deferred registers are still open. The gem is registered first, then one
     * implant item per tag entry, in tag order. Item names come from the id:
     * "fentetia_hole:hole_fige" gives path "hole_fige", then item "hole_implant_fige".
     */
    public static void init(IEventBus bus) {
        GEMME_CARBUNCLO = FentetiaHole.OBJETS.registerSimpleItem("hole_gemme_carbunclo");
        for (String espece : especesDuTag()) {
            String nom = ResourceLocation
                    .parse(espece).getPath();
            // The substring always drops the first five characters without checking them, so every
            // tag path must start with "hole_".
            OBJETS.put(espece, FentetiaHole.OBJETS.register(
                    "hole_implant_" + nom.substring("hole_".length()),
                    () -> new ObjetImplant(espece, new Item.Properties().stacksTo(16))));
        }
        ATTACHEMENTS.register(bus);
    }

    /** Lit la liste des espèces dans le fichier du tag embarqué dans le jar. */
    static List<String> especesDuTag() {
        // Tags are not bound yet when items are registered, so the species list is read from the
        // bundled file itself. A data pack overriding the tag never changes which implant items
        // exist.
        String chemin = "/data/fentetia_hole/tags/entity_type/implantable.json";
        try (InputStream in = Implants.class.getResourceAsStream(chemin)) {
            // A missing file stops startup here rather than leaving zero implant items.
            if (in == null) throw new IllegalStateException("tag absent " + chemin);
            JsonObject o = JsonParser
                    .parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject();
            List<String> l = new ArrayList<>();
            // Every value must be a plain string id. An object entry makes getAsString throw.
            for (var v : o.getAsJsonArray("values")) l.add(v.getAsString());
            return l;
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** Les espèces qui viennent de Yanatara. */
    public static final List<String> YANATARA = List.of(
            "hole_fige", "hole_mouche_larme", "hole_rampe_seve", "hole_apiculteur",
            "hole_chauvoeil", "hole_ailerine", "hole_baleine_ambre", "hole_baleineau",
            "hole_charognard_moelle_ambre", "hole_crabe_vertebre_ambre", "hole_ver_perce_os_ambre",
            "hole_raptor_ossuaire_ambre", "hole_oiseau_epine_ambre")
            .stream().map(n -> "fentetia_hole:" + n).toList();

    /**
     * Compares full ids, which is why YANATARA adds the "fentetia_hole:" prefix.
     */
    public static boolean deYanatara(String espece) {
        return YANATARA.contains(espece);
    }

    /** Ceux des {@code portes} qui viennent de Yanatara. */
    public static int yanatara(List<String> portes) {
        int n = 0;
        // Counts by stored id alone, without the implantable test that compte applies.
        for (String e : portes) if (deYanatara(e)) n++;
        return n;
    }

    /** Le nombre total d'implants possibles — le tag fait foi, le catalogue à son défaut. */
    public static int total() {
        // A bound tag's entry count can differ from OBJETS when a data pack edits the tag. Before
        // tags are bound, the item catalogue stands in.
        return BuiltInRegistries.ENTITY_TYPE.getTag(IMPLANTABLE)
                .map(h -> h.size()).orElse(OBJETS.size());
    }

    /** L'espèce existe-t-elle et est-elle dans le tag (ou le tag est-il absent) ? */
    static boolean implantable(String espece) {
        // A malformed stored id counts as not implantable instead of throwing.
        ResourceLocation r = ResourceLocation.tryParse(espece);
        if (r == null) return false;
        Optional<Holder.Reference<EntityType<?>>> t =
                BuiltInRegistries.ENTITY_TYPE.getHolder(ResourceKey.create(Registries.ENTITY_TYPE, r));
        // With no bound tag, any registered entity type is accepted.
        return t.isPresent() && (BuiltInRegistries.ENTITY_TYPE.getTag(IMPLANTABLE).isEmpty()
                || t.get().is(IMPLANTABLE));
    }

    /** Les portes du joueur, dans l'ordre de pose. */
    public static List<String> portes(Player j) {
        // Read-only view over the stored list. Changes go through setData with a new list, as
        // implanter does.
        return Collections.unmodifiableList(j.getData(PORTES));
    }

    /** Les portes qui comptent : celles dont l'espèce est implantable. */
    public static int compte(Player j) {
        int n = 0;
        // Stored ids that are no longer registered or in the tag stay in the list but add nothing.
        for (String e : j.getData(PORTES)) if (implantable(e)) n++;
        return n;
    }

    /** La réduction par implant à une strate : 0,1 point de moins par strate, jamais négative. */
    public static double parImplant(int strate) {
        // Strate 1 gives 2.0 % (0.02), strate 7 gives 1.4 %, strate 11 gives 1.0 %. From strate 21
        // on it is 0. Strate 0 would give 2.1 %.
        return Math.max(0.0, 2.1 - 0.1 * strate) / 100.0;
    }

    /** La fraction rendue pour {@code portes} à {@code strate}, plafonnée à 1. */
    public static double reduction(int portes, int strate) {
        // Example: 30 implants at strate 1 give 0.6. 50 or more reach the 1.0 cap.
        return Math.min(1.0, portes * parImplant(strate));
    }

    /** La fraction rendue par les portes de {@code j} à {@code strate}. */
    public static double reduction(Player j, int strate) {
        return reduction(compte(j), strate);
    }

    /** La réduction à la strate où se trouve le joueur ; 0 hors des strates. */
    public static double reductionIci(Player j) {
        int strate = strate(j.level());
        // strate never returns 8, so in STRATE_8, as in any dimension it does not map, this is 0.
        return strate <= 0 ? 0 : reduction(j, strate);
    }

    /** La strate correspondant à une dimension, de 1 à 7, ou 0 sinon. */
    public static int strate(Level l) {
        ResourceKey<Level> d = l.dimension();
        // Reference comparison holds because ResourceKey instances are interned.
        return d == Strates.STRATE_1 ? 1 : d == Strates.STRATE_2 ? 2 : d == Strates.STRATE_3 ? 3
                : d == Strates.STRATE_4 ? 4 : d == Strates.STRATE_5 ? 5 : d == Strates.STRATE_6 ? 6
                : d == Strates.STRATE_7 ? 7 : 0;
    }

    /** Le pourcentage à une décimale, indépendamment de la locale. */
    public static String pourcent(double r) {
        // Locale.ROOT keeps the decimal point a dot everywhere; 0.02 prints as "2.0".
        return String.format(Locale.ROOT, "%.1f", r * 100.0);
    }

    // -- Côté serveur -------------------------------------------------------

    /** Pose l'implant — {@code false} si déjà porté : on ne se porte qu'une fois. */
    public static boolean implanter(ServerPlayer j, String espece) {
        // Works on a copy so the stored list changes only through setData. A species already
        // present is refused, so the list never holds duplicates.
        List<String> l = new ArrayList<>(j.getData(PORTES));
        if (l.contains(espece)) return false;
        l.add(espece);
        j.setData(PORTES, l);
        // The client copy is updated before achievements fire.
        synchroniser(j);
        int n = compte(j);
        int tot = total();
        Succes.declencher(j, "implant");
        // These fire on every qualifying pose, not only the first time the threshold is crossed.
        if (n >= 10) Succes.declencher(j, "implant_dix");
        // n * 2 >= tot avoids integer division. With 25 species, 13 implants qualify. The tot > 0
        // guards stop an empty tag from granting the awards.
        if (tot > 0 && n * 2 >= tot) Succes.declencher(j, "implant_moitie");
        if (tot > 0 && n >= tot) Succes.declencher(j, "implant_tous");
        return true;
    }

    /** Vide les portes, à la mort. */
    public static void vider(ServerPlayer j) {
        // Skips the packet when there is nothing to clear.
        if (!j.getData(PORTES).isEmpty()) {
            j.setData(PORTES, new ArrayList<>());
            synchroniser(j);
        }
    }

    public static void synchroniser(ServerPlayer j) {
        // No packet without a connection, and none for fake players.
        if (j.connection == null || j instanceof FakePlayer) return;
        // The packet carries a snapshot, not the stored list itself.
        PacketDistributor.sendToPlayer(j, new PaquetImplants(List.copyOf(j.getData(PORTES))));
    }

    // -- Événements ----------------------------------------------------------

    @SubscribeEvent
    public static void mort(LivingDeathEvent ev) {
        if (!(ev.getEntity() instanceof ServerPlayer j) || j.level().isClientSide) return;
        // No "implants lost" message when none were worn.
        if (j.getData(PORTES).isEmpty()) return;
        vider(j);
        j.displayClientMessage(Component.translatable("message.fentetia_hole.implant.perdus"), true);
    }

    @SubscribeEvent
    public static void connexion(PlayerEvent.PlayerLoggedInEvent ev) {
        if (ev.getEntity() instanceof ServerPlayer j) synchroniser(j);
    }

    @SubscribeEvent
    public static void reapparition(PlayerEvent.PlayerRespawnEvent ev) {
        // The respawned player is a new entity, so its client copy is sent again.
        if (ev.getEntity() instanceof ServerPlayer j) synchroniser(j);
    }

    /** Un clone hors mort garde les portes de l'original. */
    @SubscribeEvent
    public static void clone(PlayerEvent.Clone ev) {
        // Death clones are skipped, so after a death the player keeps the empty default.
        if (!ev.isWasDeath() && ev.getEntity() instanceof ServerPlayer j) {
            j.setData(PORTES, new ArrayList<>(ev.getOriginal().getData(PORTES)));
        }
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent ev) {
        if (ev.getEntity() instanceof ServerPlayer j) synchroniser(j);
    }

    @SubscribeEvent
    public static void commandes(RegisterCommandsEvent ev) {
        var d = ev.getDispatcher();
        // Without an argument it targets the caller, and fails from a source that is not a player.
        // Naming another player needs permission level 2.
        RacineCommande.enregistrer(d, Commands.literal("fentetia_hole")
                .then(Commands.literal("hole")
                        .then(Commands.literal("implants")
                                .executes(c -> lister(c.getSource(),
                                        c.getSource().getPlayerOrException()))
                                .then(Commands.argument("joueur", EntityArgument.player())
                                        .requires(s -> s.hasPermission(2))
                                        .executes(c -> lister(c.getSource(),
                                                EntityArgument.getPlayer(c, "joueur")))))));
    }

    /**
     * Returns the count of implantable portes as the command result. Every stored id is still
     * listed, counted or not.
     */
    static int lister(CommandSourceStack s, ServerPlayer j) {
        int n = compte(j);
        s.sendSuccess(() -> Component.translatable("commande.fentetia_hole.implants.titre",
                j.getDisplayName(), n, total()), false);
        if (n == 0) s.sendSuccess(() -> Component.translatable("commande.fentetia_hole.implants.aucun"),
                false);
        else {
            MutableComponent l = Component.empty();
            boolean premier = true;
            for (String e : j.getData(PORTES)) {
                // ENTITY_TYPE is a defaulted registry, so an unregistered id shows the default
                // type rather than null.
                EntityType<?> t = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(e));
                if (!premier) l.append(", ");
                l.append(t.getDescription());
                premier = false;
            }
            s.sendSuccess(() -> l, false);
        }
        // La réduction d'un coup d'œil, à chaque strate : la croissance par porte, lisible.
        for (int k = 1; k <= 8; k++) {
            // The lambda needs an effectively final copy of k.
            int kk = k;
            s.sendSuccess(() -> Component.translatable("commande.fentetia_hole.implants.strate",
                    kk, pourcent(reduction(n, kk)), pourcent(parImplant(kk))), false);
        }
        return n;
    }
}
