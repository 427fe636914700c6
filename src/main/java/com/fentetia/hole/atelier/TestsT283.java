/*
 * Runs an in-game self-check of the climbing features on the live overworld. lancer picks a spot
 * far from spawn, clears a fixed box around it, then runs eleven sections in a fixed order; each
 * reports one pass/fail line through CommandesAtelier.verif, and every section that places blocks
 * first empties the box with vider. All helpers share the static world ow, the centre c and the
 * FAUX list, so lancer must set them before anything else runs. Test climbers come from faux,
 * which wipes their gear and roped-party state, and are then placed by poser without leftover
 * speed or fall. Chance is pinned by assigning Ancrages.hasard, which the finally block clears
 * along with the players, the blocks and any dropped items or zombies.
 */
package com.fentetia.hole.atelier;

import com.mojang.authlib.GameProfile;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.Onglets;
import com.fentetia.hole.corde.Ancrage;
import com.fentetia.hole.corde.BlocCorde;
import com.fentetia.hole.corde.BlocPiton;
import com.fentetia.hole.corde.Cordes;
import com.fentetia.hole.corde.ObjetPiton;
import com.fentetia.hole.escalade.Ancrages;
import com.fentetia.hole.escalade.BlocAncrageB;
import com.fentetia.hole.escalade.BlocCoinceur;
import com.fentetia.hole.escalade.BlocRelais;
import com.fentetia.hole.escalade.BlocSpit;
import com.fentetia.hole.escalade.Escalade;
import com.fentetia.hole.escalade.Longe;
import com.fentetia.hole.escalade.Marteau;
import com.fentetia.hole.escalade.RecetteAccessoire;
import com.fentetia.hole.escalade.SurCorde;
import com.fentetia.hole.outils.Encordement;
import com.fentetia.hole.strate12.Acide;
import com.fentetia.hole.strate12.RocheFriable;
import com.fentetia.hole.strate12.Strate12;
import com.fentetia.hole.strate13.SangOrage;
import com.fentetia.hole.succes.Succes;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/**
 * Tests automatiques de l'escalade : donnees, recettes, pose, cordes, relais, longe, descente,
 * cordee, acide, foudre et marteau. Chaque partie remet la zone propre et verifie tout de zero.
 */
final class TestsT283 {
    private TestsT283() {}

    /** Monde et centre de la zone de test, loin du point d'apparition. */
    static ServerLevel ow;
    static BlockPos c;
    /** Faux joueurs crees pendant les tests : nettoyes a la fin de {@link #lancer}. */
    static final List<FakePlayer> FAUX = new ArrayList<>();

    /**
     * Entry point: sets the shared world and centre, runs the sections, then always restores the
     * area, even if a section throws.
     */
    static void lancer(MinecraftServer s) {
        ow = s.overworld();
        // The centre sits 6400 blocks west and 6464 blocks south of the shared spawn, at y 300.
        // The box cleared by vider(12, -40, 8) therefore spans y 260 to 308.
        c = new BlockPos(ow.getSharedSpawnPos().getX() - 6400, 300,
                ow.getSharedSpawnPos().getZ() + 6464);
        // Loads the chunks at x offsets -16, 0 and +16 from the centre before any block is read or
        // written.
        for (int dx = -16; dx <= 16; dx += 16) {
            ow.getChunk(c.offset(dx, 0, 0));
        }
        // Empties the 25 x 49 x 25 box, 30625 positions, so that no leftovers from an earlier run
        // affect the first section.
        vider(12, -40, 8);
        // The sections run in this order and each relies on its own setup. A RuntimeException
        // stops the remaining sections and becomes one failed check plus a logged error.
        try {
            donnees(s);
            recettes(s);
            pose();
            corde();
            relais();
            longe();
            surCorde();
            cordee(s);
            acide();
            foudre();
            marteau();
        } catch (RuntimeException x) {
            CommandesAtelier.verif(false, "t283 : exception " + x);
            HoleMod.LOGGER.error("[atelier] t283", x);
        } finally {
            // Removes the fixed random source so later non-test code draws real chance again.
            Ancrages.hasard = null;
            // Each test climber is dropped from the roped-party bookkeeping and stripped of items,
            // armour and effects. They can be reused by a later run with the same profile.
            for (FakePlayer j : FAUX) {
                Encordement.oublier(s, j.getUUID());
                j.getInventory().clearContent();
                for (EquipmentSlot sl : EquipmentSlot.values()) {
                    j.setItemSlot(sl, ItemStack.EMPTY);
                }
                j.removeAllEffects();
            }
            FAUX.clear();
            vider(12, -40, 8);
            // Discards only item entities and zombies within 44 blocks of the box. These are the
            // two entity kinds the sections spawn, through drops and through the lightning test.
            for (net.minecraft.world.entity.Entity e : ow.getEntitiesOfClass(
                    net.minecraft.world.entity.Entity.class, new AABB(c).inflate(44),
                    en -> en instanceof ItemEntity || en instanceof net.minecraft.world.entity.monster.Zombie)) {
                e.discard();
            }
        }
    }

    /** Un grimpeur de test, vide, sans cordee. */
    static FakePlayer faux(int k) {
        // Each k maps to a fixed UUID and name, so repeated calls with the same k reset and return
        // the same player. This is why FAUX is only appended to when the player is not already in
        // it.
        FakePlayer j = FakePlayerFactory.get(ow,
                new GameProfile(UUID.fromString("7a5e1830-0000-4000-8000-0000000283" + (10 + k)),
                        "Assureur" + k));
        j.setGameMode(GameType.SURVIVAL);
        j.getInventory().clearContent();
        for (EquipmentSlot sl : EquipmentSlot.values()) {
            j.setItemSlot(sl, ItemStack.EMPTY);
        }
        // Clears sneaking, jumping and item use. Several sections toggle these, and a later use of
        // the same k would otherwise inherit them.
        j.setShiftKeyDown(false);
        j.setJumping(false);
        j.stopUsingItem();
        j.removeAllEffects();
        j.resetFallDistance();
        j.setDeltaMovement(Vec3.ZERO);
        // Resets every field of the rope-movement state that the tests read: release and brake
        // counters, heat, the fn/fi counters, the mode and the previous height. yPrec is set to
        // NaN, meaning "no previous height".
        SurCorde.Etat e = SurCorde.etat(j);
        e.lache = 0;
        e.frein = 0;
        e.chaleur = 0;
        e.fn = 0;
        e.fi = 0;
        e.mode = SurCorde.Mode.LIBRE;
        e.yPrec = Double.NaN;
        // Forgetting and then re-registering makes the player known to the roped-party system with
        // no partners or anchor left from earlier calls.
        Encordement.oublier(ow.getServer(), j.getUUID());
        Encordement.connaitre(j);
        if (!FAUX.contains(j)) {
            FAUX.add(j);
        }
        return j;
    }

    /** Place le joueur de test (et oublie sa vitesse et sa chute precedentes). */
    static void poser(FakePlayer j, double x, double y, double z, boolean sol) {
        // moveTo takes yaw 0 and pitch 0. The order matters: speed and fall distance are cleared
        // after the move, so neither carries over from the previous position.
        j.moveTo(x, y, z, 0, 0);
        j.setOnGround(sol);
        j.setDeltaMovement(Vec3.ZERO);
        j.resetFallDistance();
        // NaN makes the next rope tick treat this as a fresh height, with no descent measured
        // against the old spot.
        SurCorde.etat(j).yPrec = Double.NaN;
    }

    /** Vide la zone de test autour du centre. */
    static void vider(int r, int bas, int haut) {
        // Checks each block in the inclusive box and writes air only where it is not already air.
        // Flags 2 | 32 send the change to clients without neighbour updates and without drops from
        // broken neighbours.
        for (BlockPos q : BlockPos.betweenClosed(c.offset(-r, bas, -r), c.offset(r, haut, r))) {
            if (!ow.getBlockState(q).isAir()) {
                ow.setBlock(q, Blocks.AIR.defaultBlockState(), 2 | 32);
            }
        }
    }

    /**
     * Removes every dropped item near the box so that the sol counts that follow only see drops
     * from the action under test.
     */
    static void videItems() {
        for (ItemEntity e : ow.getEntitiesOfClass(ItemEntity.class, new AABB(c).inflate(44))) {
            e.discard();
        }
    }

    /**
     * Builds a wall in the vertical plane one block north of the centre (z = -1), over the
     * inclusive x0..x1 and y0..y1 ranges. Flag 2 means no neighbour updates.
     */
    static void paroi(net.minecraft.world.level.block.Block b, int x0, int x1, int y0, int y1) {
        for (BlockPos q : BlockPos.betweenClosed(c.offset(x0, y0, -1), c.offset(x1, y1, -1))) {
            ow.setBlock(q, b.defaultBlockState(), 2);
        }
    }

    /** Un ancrage : 0 sangle, 1 coinceur, 2 spit, 3 relais. Sur le mur au nord, face au sud.
     *  {@code corde} : pendre une corde dessous tout de suite ({@link BlocAncrageB#corder}). */
    static BlockPos ancrage(int famille, int rang, int dx, int dy, boolean corde) {
        // The anchor goes in the plane z = 0 and its support one block north. This is the same
        // plane paroi fills, so anchors can sit directly on a paroi wall.
        BlockPos p = c.offset(dx, dy, 0);
        BlockPos m = p.north();
        // Family 0 hangs on an oak log; the other families need stone.
        if (famille == 0) {
            ow.setBlock(m, Blocks.OAK_LOG.defaultBlockState(), 2);
        } else {
            ow.setBlock(m, Blocks.STONE.defaultBlockState(), 2);
        }
        // Flag 3 updates neighbours, so the anchor block reacts to its support as in normal play.
        // RANG selects the tier within the family.
        ow.setBlock(p, Ancrages.bloc(famille).defaultBlockState()
                .setValue(BlocAncrageB.FACING, Direction.NORTH)
                .setValue(BlocAncrageB.RANG, rang), 3);
        if (corde) {
            ((BlocAncrageB) Ancrages.bloc(famille)).corder(ow, p);
        }
        return p;
    }

    /** Lit un fichier du jar (resources), ou null s'il manque. */
    static String res(String chemin) {
        // Reads through the mod's class loader from the classpath, so it sees the mod's own assets
        // and data. A missing file and an I/O error both give null.
        try (java.io.InputStream in = HoleMod.class.getClassLoader().getResourceAsStream(chemin)) {
            return in == null ? null : new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException x) {
            return null;
        }
    }

    /**
     * Sums the stack counts over every inventory slot holding item i, armour and offhand slots
     * included. The result is 0 when none is held.
     */
    static int compter(FakePlayer j, Item i) {
        int n = 0;
        for (int k = 0; k < j.getInventory().getContainerSize(); k++) {
            if (j.getInventory().getItem(k).is(i)) {
                n += j.getInventory().getItem(k).getCount();
            }
        }
        return n;
    }

    /**
     * Totals the stack sizes of dropped item entities of type i within 44 blocks of the centre,
     * the same area videItems clears.
     */
    static int sol(Item i) {
        int n = 0;
        for (ItemEntity e : ow.getEntitiesOfClass(ItemEntity.class, new AABB(c).inflate(44))) {
            if (e.getItem().is(i)) {
                n += e.getItem().getCount();
            }
        }
        return n;
    }

    /**
     * Counts rope blocks going straight down from haut until a non-rope block. It stops after 100
     * so an unbroken column cannot loop for long. Example: a 32-block rope read from just below
     * its anchor gives 32.
     */
    static int corde(BlockPos haut) {
        int k = 0;
        BlockPos p = haut;
        while (k < 100 && ow.getBlockState(p).is(Cordes.CORDE.get())) {
            k++;
            p = p.below();
        }
        return k;
    }

    /**
     * Leather leggings with climbing harness number baudrier mounted through the accessory recipe.
     * The longe and rope-arrest checks need this harness on the legs.
     */
    static ItemStack jambieres(int baudrier) {
        ItemStack l = new ItemStack(Items.LEATHER_LEGGINGS);
        return RecetteAccessoire.monter(l, new ItemStack(Escalade.BAUDRIERS.get(baudrier).get()));
    }

    static net.minecraft.world.item.crafting.CraftingRecipe recette(
            MinecraftServer s, String id) {
        // Looked up as fentetia_hole:hole/<id>. The result is null when the recipe is missing or is
        // not a crafting recipe.
        java.util.Optional<net.minecraft.world.item.crafting.RecipeHolder<?>> h =
                s.getRecipeManager().byKey(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole/" + id));
        return h.isPresent() && h.get().value() instanceof net.minecraft.world.item.crafting.CraftingRecipe r
                ? r : null;
    }

    /**
     * Looks up an item of this mod by its path. Used for crafting ingredients that have no typed
     * accessor here.
     */
    static Item it(String id) {
        return BuiltInRegistries.ITEM.get(HoleMod.id(id));
    }

    /** Donnees des 18 objets d'escalade : textes dans les deux langues, modeles et icones,
     *  onglet, etats des blocs poses, durabilite des marteaux et progres. */
    static void donnees(MinecraftServer s) {
        // Language files are checked as plain text: a key counts as present if its quoted form
        // appears anywhere in the file.
        String fr = res("assets/fentetia_hole/lang/fr_fr.json");
        String en = res("assets/fentetia_hole/lang/en_us.json");
        List<String> manque = new ArrayList<>();
        int n = 0;
        int onglet = 0;
        List<Item> tous = new ArrayList<>();
        // Gathers the items of families 0 to 3 and then the hammers. The report and the check of n
        // == 18 expect 4 + 4 + 4 + 3 + 3.
        for (int f = 0; f < 4; f++) {
            for (var d : Ancrages.objets(f)) {
                tous.add(d.get());
            }
        }
        for (var d : Ancrages.MARTEAUX) {
            tous.add(d.get());
        }
        for (Item i : tous) {
            String id = BuiltInRegistries.ITEM.getKey(i).getPath();
            n++;
            // Both the item name key and the tooltip key must appear in both languages; each
            // missing key is recorded by name.
            for (String k : List.of("item.fentetia_hole." + id, "tooltip.fentetia_hole." + id)) {
                if (fr == null || en == null || !fr.contains("\"" + k + "\"")
                        || !en.contains("\"" + k + "\"")) {
                    manque.add(k);
                }
            }
            // An item needs three resources: a flat texture, an escalade item model and an
            // escalade texture. Any missing file records one entry for that item.
            if (res("assets/fentetia_hole/textures/item/" + id + ".png") == null
                    || res("assets/fentetia_hole/models/item/escalade/" + id + ".json") == null
                    || res("assets/fentetia_hole/textures/item/escalade/" + id + ".png") == null) {
                manque.add("ressources " + id);
            }
            // Counts the items that Onglets places in the hole_escalade tab; all 18 must land
            // there.
            onglet += Onglets.onglet(i, id).equals("hole_escalade") ? 1 : 0;
        }
        // Etats poses : anneau et cordee dans le blockstate, nom du bloc en francais.
        int etats = 0;
        // The four placed-anchor block states must declare both the anneau and cordee properties,
        // and the placed block needs a French name.
        for (String b : List.of("hole_sangle_posee", "hole_coinceur_pose",
                "hole_spit_pose", "hole_relais_pose")) {
            String e = res("assets/fentetia_hole/blockstates/" + b + ".json");
            etats += e != null && e.contains("\"anneau\"") && e.contains("\"cordee\"")
                    && fr != null && fr.contains("\"block.fentetia_hole." + b + "\"") ? 1 : 0;
        }
        // Expected maximum damage for the first three hammers, compared index by index.
        int[] dur = {250, 750, 1000};
        int durOk = 0;
        for (int r = 0; r < 3; r++) {
            durOk += Ancrages.MARTEAUX.get(r).get().getDefaultInstance().getMaxDamage() == dur[r] ? 1 : 0;
        }
        // Progres : charges par le serveur et connus du module.
        int pr = 0;
        // Each advancement must be loaded by the server under hole/s0/ and also be listed in
        // Succes.CONNUS.
        for (String a : List.of("sangle_posee", "ancrage_pose", "coinceur_tient", "relais_trois")) {
            pr += s.getAdvancements().get(ResourceLocation.fromNamespaceAndPath(
                    "fentetia_hole", "hole/s0/" + a)) != null && Succes.CONNUS.contains(a) ? 1 : 0;
        }
        // One check covers every data point. The message reports each count, so a failure shows
        // which part fell short.
        CommandesAtelier.verif(n == 18 && manque.isEmpty() && onglet == 18 && etats == 4
                && durOk == 3 && pr == 4,
                String.format(java.util.Locale.ROOT, "t283 donnees : %d objets (4 sangles, 4 coinceurs, 4 spits, 3 relais, 3 marteaux), textes/modeles 3D/icones %s, onglet equipement %d/18, etats poses (corde + anneau) %d/4, durabilite des marteaux 250/750/1000 %d/3, progres %d/4",
                n, manque.isEmpty() ? "ok" : manque.toString(), onglet, etats, durOk, pr));
    }

    static void recettes(MinecraftServer s) {
        // Every climbing item and hammer must have a crafting recipe named after its own registry
        // path.
        int presentes = 0;
        for (int f = 0; f < 4; f++) {
            for (var d : Ancrages.objets(f)) {
                presentes += recette(s, BuiltInRegistries.ITEM.getKey(d.get()).getPath()) != null ? 1 : 0;
            }
        }
        for (var d : Ancrages.MARTEAUX) {
            presentes += recette(s, BuiltInRegistries.ITEM.getKey(d.get()).getPath()) != null ? 1 : 0;
        }
        // 2 sangles + 3 rubans -> 2 sangles de ruban.
        net.minecraft.world.item.crafting.CraftingRecipe rr = recette(s, "hole_sangle_ruban");
        ItemStack sg = new ItemStack(Ancrages.objet(0, 0));
        ItemStack rb = new ItemStack(it("hole_ruban_rubanelle"));
        // A 3-wide, 2-high grid: two base slings in the top-left, three ribbons next, one empty
        // slot. The output must be exactly 2 ribbon slings (family 0, tier 1).
        net.minecraft.world.item.crafting.CraftingInput in =
                net.minecraft.world.item.crafting.CraftingInput.of(3, 2, List.of(
                        sg.copy(), sg.copy(), rb.copy(), rb.copy(), rb.copy(), ItemStack.EMPTY));
        ItemStack o = rr != null && rr.matches(in, ow)
                ? rr.assemble(in, s.registryAccess()) : ItemStack.EMPTY;
        boolean ruban = o.is(Ancrages.objet(0, 1)) && o.getCount() == 2;
        // Pas de saut : le spit de medullite se fait du spit de rang 1, pas de celui de rang 0.
        net.minecraft.world.item.crafting.CraftingRecipe rm = recette(s, "hole_spit_medullite");
        ItemStack lm = new ItemStack(it("hole_lingot_medullite"));
        ItemStack es = new ItemStack(it("hole_esquille"));
        ItemStack sp0 = new ItemStack(Ancrages.objet(2, 0));
        ItemStack sp1 = new ItemStack(Ancrages.objet(2, 1));
        // Built from the same spit recipe: tier-0 spits in the grid must be refused and tier-1
        // spits accepted. Both results must hold for saut.
        boolean saut = rm != null
                && !rm.matches(net.minecraft.world.item.crafting.CraftingInput.of(2, 2,
                        List.of(sp0.copy(), sp0.copy(), lm.copy(), es.copy())), ow)
                && rm.matches(net.minecraft.world.item.crafting.CraftingInput.of(2, 2,
                        List.of(sp1.copy(), sp1.copy(), lm.copy(), es.copy())), ow);
        // Marteau de rhizorite fait d'un marteau : nom et usure au prorata gardes.
        net.minecraft.world.item.crafting.CraftingRecipe rz = recette(s, "hole_marteau_rhizorite");
        ItemStack m0 = new ItemStack(Ancrages.MARTEAUX.get(0).get());
        // Gives the input hammer a custom name and half of its 250 durability as damage, so the
        // output can be checked for carried-over name and wear ratio.
        m0.set(net.minecraft.core.component.DataComponents.CUSTOM_NAME,
                net.minecraft.network.chat.Component.literal("Masse de Jules"));
        m0.setDamageValue(125); // moitie de 250
        ItemStack lr = new ItemStack(it("hole_lingot_rhizorite"));
        // A 3 x 1 row: the named hammer, then two rhizorite ingots.
        net.minecraft.world.item.crafting.CraftingInput mi =
                net.minecraft.world.item.crafting.CraftingInput.of(3, 1,
                        List.of(m0, lr.copy(), lr.copy()));
        ItemStack mo = rz != null && rz.matches(mi, ow)
                ? rz.assemble(mi, s.registryAccess()) : ItemStack.EMPTY;
        // The upgraded hammer must be tier 1 and keep the name. Its damage must scale with the
        // ratio: 125 of 250 is one half, and one half of 750 is 375.
        boolean garde = mo.is(Ancrages.MARTEAUX.get(1).get())
                && mo.getHoverName().getString().equals("Masse de Jules")
                && mo.getDamageValue() == 375; // moitie de 750
        CommandesAtelier.verif(presentes == 18 && ruban && saut && garde,
                String.format(java.util.Locale.ROOT, "t283 recettes : %d/18 ; 2 sangles + 3 rubans -> 2 sangles de ruban (%s) ; pas de saut dans la chaine des spits (%s) ; marteau de rhizorite fait du marteau, nom/usure au prorata gardes (%s, usure %d/750)",
                        presentes, ruban, saut, garde, mo.getDamageValue()));
    }

    /** Pose un ancrage contre un mur plat ; renvoie le resultat de {@link Ancrages#poser}. */
    static int pose(int famille, int rang, net.minecraft.world.level.block.Block mur,
            int dx, int dy, int marteau) {
        // Puts the wall block at z = -1 and clears the space south of it, then places from the
        // south face. The return code is whatever Ancrages.poser gives; the checks below expect 0
        // when placement is accepted and 2 or 3 when it is refused.
        BlockPos m = c.offset(dx, dy, -1);
        ow.setBlock(m, mur.defaultBlockState(), 2);
        ow.setBlock(m.south(), Blocks.AIR.defaultBlockState(), 3);
        return Ancrages.poser(ow, famille, rang, m, Direction.SOUTH, marteau);
    }

    static void pose() {
        vider(12, -40, 8);
        // Sangle : tronc et muret, pas la pierre ; racines selon le rang.
        int sTronc = pose(0, 0, Blocks.OAK_LOG, 0, 0, -1);
        int sMuret = pose(0, 0, Blocks.COBBLESTONE_WALL, 2, 0, -1);
        int sPierre = pose(0, 0, Blocks.STONE, 4, 0, -1);
        int sRacine0 = pose(0, 1, Blocks.MANGROVE_ROOTS, 6, 0, -1);
        int sRacine2 = pose(0, 2, Blocks.MANGROVE_ROOTS, 8, 0, -1);
        boolean sangle = sTronc == 0 && sMuret == 0 && sPierre == 2
                && sRacine0 == 2 && sRacine2 == 0;
        vider(12, -40, 8);
        // Coinceur : profil dicte par la paroi.
        int cPlat = pose(1, 0, Blocks.STONE, 0, 0, -1);
        // Stone above the target spot gives the wall a crack. The coinceur is then accepted, and
        // the HAUT property of the placed block must be true.
        ow.setBlock(c.offset(2, 1, 0), Blocks.STONE.defaultBlockState(), 2);
        int cFissure = pose(1, 0, Blocks.STONE, 2, 0, -1);
        boolean haut = ow.getBlockState(c.offset(2, 0, 0)).getBlock() instanceof BlocCoinceur
                && ow.getBlockState(c.offset(2, 0, 0)).getValue(BlocCoinceur.HAUT);
        // Dirt with stone under the target spot: tier 0 is refused and tier 1 accepted at the same
        // spot. Each pose call rewrites the wall and clears the space first.
        ow.setBlock(c.offset(4, -1, 0), Blocks.STONE.defaultBlockState(), 2);
        int cTerre0 = pose(1, 0, Blocks.DIRT, 4, 0, -1);
        int cTerre1 = pose(1, 1, Blocks.DIRT, 4, 0, -1);
        var friable = Strate12.FRIABLE.get();
        ow.setBlock(c.offset(6, 1, 0), Blocks.STONE.defaultBlockState(), 2);
        // On friable rock a tier-0 coinceur must return 3 and leave the wall block FISSUREE. Tier
        // 3 on the same setup returns 0 and leaves the wall intact.
        int cFri0 = pose(1, 0, friable, 6, 0, -1);
        boolean craque = ow.getBlockState(c.offset(6, 0, -1))
                .getValue(RocheFriable.FISSUREE);
        ow.setBlock(c.offset(8, 1, 0), Blocks.STONE.defaultBlockState(), 2);
        int cFri3 = pose(1, 3, friable, 8, 0, -1);
        boolean intacte = !ow.getBlockState(c.offset(8, 0, -1))
                .getValue(RocheFriable.FISSUREE);
        boolean coinceur = cPlat == 2 && cFissure == 0 && haut
                && cTerre0 == 2 && cTerre1 == 0
                && cFri0 == 3 && craque && cFri3 == 0 && intacte;
        vider(12, -40, 8);
        // Spit : roches autorisees graduees + obsidienne, par les materiaux des paliers.
        int pPierre = pose(2, 0, Blocks.STONE, 0, 0, -1);
        int pBasalte0 = pose(2, 0, Blocks.BASALT, 2, 0, -1);
        int pBasalte1 = pose(2, 1, Blocks.BASALT, 4, 0, -1);
        int pOs1 = pose(2, 1, Blocks.BONE_BLOCK, 6, 0, -1);
        int pOs2 = pose(2, 2, Blocks.BONE_BLOCK, 8, 0, -1);
        int pObs = pose(2, 3, Blocks.OBSIDIAN, -2, 0, -1);
        int pObsM = pose(2, 0, Blocks.OBSIDIAN, -4, 0, 2);
        int pTerre = pose(2, 3, Blocks.DIRT, -6, 0, 2);
        boolean spit = pPierre == 0 && pBasalte0 == 2 && pBasalte1 == 0
                && pOs1 == 2 && pOs2 == 0 && pObs == 2 && pObsM == 0 && pTerre == 2;
        // Spit placement times as the text "a/b/c/d". The check requires exactly "40/20/10/5" for
        // the four tier and hammer combinations in the report.
        String duree = Ancrages.dureeSpit(0, -1) + "/" + Ancrages.dureeSpit(0, 0)
                + "/" + Ancrages.dureeSpit(1, -1) + "/" + Ancrages.dureeSpit(1, 2);
        // Relais : au mur oui, sur le sol non.
        int rel = pose(3, 0, Blocks.STONE, -8, 0, -1);
        // A relay aimed with face UP at a spot under the box must be refused with code 2.
        int relSol = Ancrages.poser(ow, 3, 0, c.offset(-8, -3, -1), Direction.UP, -1);
        CommandesAtelier.verif(sangle && coinceur && spit
                && "40/20/10/5".equals(duree) && rel == 0 && relSol == 2,
                String.format(java.util.Locale.ROOT, "t283 pose : sangle tronc %d, muret %d, pierre %d (refus), racine ruban %d / sporale %d ; coinceur paroi plate %d (refus), fissure %d (levre haute %s), terre fer %d / mycorite %d, roche friable fer %d (craque %s) / virescite %d (intacte %s) ; spit pierre %d, basalte fer %d / pyrocite %d, os pyrocite %d / medullite %d, obsidienne %d / avec marteau de pyrocite %d, terre %d ; duree de pose fer/marteau/pyrocite/pyro+marteau %s tics ; relais %d, sur le sol %d",
                        sTronc, sMuret, sPierre, sRacine0, sRacine2,
                        cPlat, cFissure, haut, cTerre0, cTerre1, cFri0, craque, cFri3, intacte,
                        pPierre, pBasalte0, pBasalte1, pOs1, pOs2, pObs, pObsM, pTerre,
                        duree, rel, relSol));
    }

    static void corde() {
        vider(12, -40, 8);
        videItems();
        String[] l = new String[4];
        boolean tout = true;
        // One anchor per family at x offsets -6, -2, 2 and 6, so the four ropes never touch.
        for (int f = 0; f < 4; f++) {
            // L'ancrage porte une corde de 32 blocs.
            BlockPos p = ancrage(f, 0, -6 + 4 * f, 0, true);
            int lg = corde(p.below());
            // Le grimpeur, 3 blocs sous l'ancrage, enroule la corde.
            FakePlayer j = faux(0);
            poser(j, p.getX() + 0.5, p.getY() - 3, p.getZ() + 0.5, false);
            // The rope block 5 below must report this anchor as its anchor.
            boolean porte = SurCorde.corde(ow.getBlockState(p)) && Ancrage.ancrageDe(ow, p.below(5)) != null
                    && Ancrage.ancrageDe(ow, p.below(5)).equals(p);
            String r = Ancrage.recuperer(ow, p.below(3), j);
            // After coiling, the anchor block must remain, no longer marked CORDEE, with no rope
            // under it, and exactly one rope roll must be in the climber's inventory.
            boolean reste = ow.getBlockState(p).getBlock() instanceof BlocAncrageB
                    && !ow.getBlockState(p).getValue(BlocAncrageB.CORDEE)
                    && !ow.getBlockState(p.below()).is(Cordes.CORDE.get());
            int rl = compter(j, Cordes.ROULEAU.get());
            l[f] = lg + "/" + porte + "/" + r + "/" + reste + "/" + rl;
            tout &= lg == 32 && porte && "enroule".equals(r) && reste && rl == 1;
        }
        // Mains vides : la sangle et le coinceur reviennent.
        int sangles = 0;
        int coinceurs = 0;
        // Each of the 20 rounds must give back exactly one sling (and leave air) and exactly one
        // coinceur. A single miss fails the check.
        for (int i = 0; i < 20; i++) {
            FakePlayer j = faux(0);
            BlockPos a = ancrage(0, 0, 0, 0, false);
            BlocAncrageB.retirer(ow, a, j);
            sangles += compter(j, Ancrages.objet(0, 0)) == 1
                    && ow.getBlockState(a).isAir() ? 1 : 0;
            j = faux(0);
            BlockPos b = ancrage(1, 0, 2, 0, false);
            BlocAncrageB.retirer(ow, b, j);
            coinceurs += compter(j, Ancrages.objet(1, 0)) == 1 ? 1 : 0;
        }
        // Le spit et le relais ne se retirent pas a la main.
        BlockPos sp = ancrage(2, 0, 4, 0, false);
        BlockPos re = ancrage(3, 0, 6, 0, false);
        FakePlayer j = faux(0);
        // Sneaking right-clicks with an empty hand on the spit and the relay must leave both
        // blocks in place.
        j.setShiftKeyDown(true);
        net.minecraft.world.phys.BlockHitResult hs = new net.minecraft.world.phys.BlockHitResult(
                Vec3.atCenterOf(sp), Direction.SOUTH, sp, false);
        ow.getBlockState(sp).useWithoutItem(ow, j, hs);
        net.minecraft.world.phys.BlockHitResult hr = new net.minecraft.world.phys.BlockHitResult(
                Vec3.atCenterOf(re), Direction.SOUTH, re, false);
        ow.getBlockState(re).useWithoutItem(ow, j, hr);
        boolean fixes = ow.getBlockState(sp).getBlock() instanceof BlocSpit
                && ow.getBlockState(re).getBlock() instanceof BlocRelais;
        j.setShiftKeyDown(false);
        // A la pioche, le spit ne rend qu'une pepite.
        videItems();
        j.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
        // BlocSpit.pepites counts nuggets given out by spits. Breaking with an iron pickaxe must
        // raise it by one and drop one nugget, with no spit item on the ground.
        int p0 = BlocSpit.pepites;
        boolean casse = j.gameMode.destroyBlock(sp);
        boolean pepite = BlocSpit.pepites == p0 + 1
                && sol(Items.IRON_NUGGET) == 1 && sol(Ancrages.objet(2, 0)) == 0;
        // L'appui part : la sangle ET sa corde.
        BlockPos t = ancrage(0, 0, -2, 0, true);
        // Flag 3 updates neighbours, so removing the log support must remove the sling and its
        // rope. The rope is checked two blocks down.
        ow.setBlock(t.north(), Blocks.AIR.defaultBlockState(), 3);
        boolean tombe = ow.getBlockState(t).isAir()
                && !ow.getBlockState(t.below(2)).is(Cordes.CORDE.get());
        CommandesAtelier.verif(tout && sangles == 20 && coinceurs == 20
                && fixes && casse && pepite && tombe,
                String.format(java.util.Locale.ROOT, "t283 corde : sangle/coinceur/spit/relais %s (longueur/porte la corde/accroupi/ancrage reste/rouleau) ; retrait a la main sangle %d/20, coinceur %d/20 ; spit et relais fixes a la main (%s) ; spit a la pioche : une pepite seule (%s) ; appui parti : la sangle et sa corde tombent (%s)",
                        String.join(" ", l), sangles, coinceurs, fixes, pepite, tombe));
    }

    static void relais() {
        vider(12, -40, 8);
        // A stone wall from 40 below to 2 above the relay, wide enough for the side lines.
        paroi(Blocks.STONE, -4, 4, -40, 2);
        BlockPos r = ancrage(3, 0, 0, 0, false);
        BlocRelais b = Ancrages.RELAIS_B.get();
        FakePlayer j = faux(0);
        // Corde milieu, gauche, droite ; puis les rouleaux se rangent, 3 au plus.
        boolean[] k = new boolean[7];
        // Seven roll uses: the first three lay the middle, left and right lines. The next three
        // store rolls in the relay, and the seventh must be refused because the relay holds at
        // most 3.
        for (int i = 0; i < 7; i++) {
            k[i] = b.rouleau(ow, r, ow.getBlockState(r), j);
        }
        BlockState e = ow.getBlockState(r);
        BlockPos g = BlocRelais.ligne(r, Direction.NORTH, true);
        BlockPos d = BlocRelais.ligne(r, Direction.NORTH, false);
        // All three lines must be 32 blocks long, and with the relay facing north the left line
        // must start one block west.
        boolean trois = e.getValue(BlocAncrageB.CORDEE) && e.getValue(BlocRelais.GAUCHE)
                && e.getValue(BlocRelais.DROITE)
                && corde(r.below()) == 32 && corde(g) == 32 && corde(d) == 32
                && g.equals(r.west()); // Nord faisant face : la corde gauche va vers l'Ouest
        boolean range = k[3] && k[4] && k[5] && !k[6]
                && e.getValue(BlocRelais.ROULEAUX) == 3;
        // On reprend un rouleau range, mains vides.
        ow.getBlockState(r).useWithoutItem(ow, j, new net.minecraft.world.phys.BlockHitResult(
                Vec3.atCenterOf(r), Direction.SOUTH, r, false));
        boolean repris = compter(j, Cordes.ROULEAU.get()) == 1
                && ow.getBlockState(r).getValue(BlocRelais.ROULEAUX) == 2;
        // Une ligne laterale a le relais pour ancrage.
        boolean ancrageG = r.equals(Ancrage.ancrageDe(ow, g.below(10)));
        // On l'enroule : elle seule part, la droite reste.
        FakePlayer j2 = faux(1);
        poser(j2, g.getX() + 0.5, g.getY() - 3, g.getZ() + 0.5, false);
        String rg = Ancrage.recuperer(ow, g.below(3), j2);
        // Coiling the left line must clear only that line and the GAUCHE flag. The right line and
        // its flag stay, and the coiling climber gets one roll.
        boolean gDefaite = !ow.getBlockState(g).is(Cordes.CORDE.get())
                && !ow.getBlockState(g.below(5)).is(Cordes.CORDE.get())
                && !ow.getBlockState(r).getValue(BlocRelais.GAUCHE)
                && ow.getBlockState(r).getValue(BlocRelais.DROITE)
                && compter(j2, Cordes.ROULEAU.get()) == 1;
        // Station de rappel : avec un anneau, la corde du milieu est doublee et se recupere d'en bas.
        String an = Ancrage.poserAnneau(ow, r, 1);
        int lMilieu = corde(r.below());
        FakePlayer j3 = faux(2);
        poser(j3, r.getX() + 0.5, r.getY() - 10, r.getZ() + 0.5, false);
        String rap = Ancrage.recuperer(ow, r.below(10), j3);
        boolean station = "pose".equals(an) && lMilieu == 16 && "rappel".equals(rap)
                && compter(j3, Cordes.ROULEAU.get()) == 1
                && !ow.getBlockState(r).getValue(BlocAncrageB.CORDEE)
                && ow.getBlockState(r).getValue(Ancrage.ANNEAU) == 0;
        // On repose une ligne.
        b.rouleau(ow, r, ow.getBlockState(r), j);
        // Accroupi : toutes les cordes d'un coup.
        FakePlayer j4 = faux(3);
        j4.setShiftKeyDown(true);
        ow.getBlockState(r).useWithoutItem(ow, j4,
                new net.minecraft.world.phys.BlockHitResult(Vec3.atCenterOf(r), Direction.SOUTH, r, false));
        j4.setShiftKeyDown(false);
        BlockState etatApres = ow.getBlockState(r);
        // The sneaking use must leave no lines on the relay and exactly two rolls with that
        // climber.
        boolean toutes = BlocRelais.lignes(etatApres) == 0 && compter(j4, Cordes.ROULEAU.get()) == 2;
        // Une ligne de plus, puis le relais demonte rend tout au sol.
        b.rouleau(ow, r, etatApres, j);
        videItems();
        ow.setBlock(r, Blocks.AIR.defaultBlockState(), 3);
        boolean demonte = sol(Ancrages.objet(3, 0)) == 1
                && sol(Cordes.ROULEAU.get()) == 3
                && !ow.getBlockState(r.below(3)).is(Cordes.CORDE.get());
        // Relais de solcite : capacite 5 et lumiere 6 ; le relais de base en a 3.
        BlockPos r2 = ancrage(3, 1, 3, 0, false);
        // capacite is read from the block state: 5 for the tier-1 relay, 3 for the base relay. The
        // tier-1 relay must also emit light level 6.
        boolean solcite = b.capacite(ow.getBlockState(r2)) == 5
                && ow.getBlockState(r2).getLightEmission() == 6
                && b.capacite(Ancrages.RELAIS_B.get().defaultBlockState()) == 3;
        CommandesAtelier.verif(trois && range && repris && ancrageG && "enroule".equals(rg)
                && gDefaite && station && toutes && demonte && solcite,
                String.format(java.util.Locale.ROOT, "t283 relais : 3 cordes separees de 32 (milieu, gauche, droite) %s ; rouleaux ranges ensuite, 3 au plus %s ; repris main vide %s ; ligne laterale : ancrage = relais %s, enroulee seule (%s, %s) ; station de rappel avec anneau (%s, milieu %d, %s, %s) ; accroupi : toutes les cordes (%s) ; demonte : relais + rouleaux (%s) ; solcite 5 anneaux, lumiere 6 (%s)",
                        trois, range, repris, ancrageG, rg, gDefaite, an, lMilieu, rap, station, toutes, demonte, solcite));
    }

    /** Longe clippee sur un ancrage et chute qui suit. Vrai si la longe a retenu. */
    static boolean arret(FakePlayer j, BlockPos p, float chute, int longe) {
        // The climber wears harness 0. The longe gets a single clip point at p in this dimension
        // and is held in the main hand.
        j.setItemSlot(EquipmentSlot.LEGS, jambieres(0));
        ItemStack l = new ItemStack(Escalade.LONGES.get(longe).get());
        l.set(Escalade.POINTS.get(), List.of(GlobalPos.of(ow.dimension(), p)));
        j.setItemInHand(InteractionHand.MAIN_HAND, l);
        // Pendu sous l'ancrage, longe tendue.
        poser(j, p.getX() + 0.5, p.getY() + 0.5 - 3.4 - 0.9, p.getZ() + 1.0, false);
        j.fallDistance = chute;
        j.setDeltaMovement(0, -0.8, 0);
        return Longe.tic(j);
    }

    static void longe() {
        vider(12, -40, 8);
        paroi(Blocks.STONE, -10, 10, -12, 4);
        // Clippee sur chaque type d'ancrage.
        BlockPos[] a = new BlockPos[] {
                ancrage(0, 0, -6, 0, false), ancrage(1, 0, -2, 0, false),
                ancrage(2, 0, 2, 0, false), ancrage(3, 0, 6, 0, false)};
        int clip = 0;
        for (BlockPos p : a) {
            FakePlayer j = faux(0);
            j.setItemSlot(EquipmentSlot.LEGS, jambieres(0));
            ItemStack lo = new ItemStack(Escalade.LONGES.get(0).get());
            j.setItemInHand(InteractionHand.MAIN_HAND, lo);
            // Each longe clip is tried with the climber 1.5 blocks under the anchor. It succeeds
            // only if clipper returns true and the longe then holds exactly one point.
            poser(j, p.getX() + 0.5, p.getY() - 1.5, p.getZ() + 1.0, false);
            clip += ((Longe) lo.getItem()).clipper(j, lo, ow, p)
                    && Longe.points(lo).size() == 1 ? 1 : 0;
        }
        // Arret net au spit sous une chute de 4 : un acoup, le spit reste.
        int c0 = Ancrages.acoups;
        boolean spit = arret(faux(0), a[2], 4, 0) && Ancrages.acoups == c0 + 1
                && ow.getBlockState(a[2]).getBlock() instanceof BlocSpit;
        // Sangle chargee : tirage 10 %, 50 %, grimpeur seul, puis sangle de ruban.
        String[] g = new String[4];
        boolean sangle = true;
        // k selects the case: 0 is tier 0 with draw 0.1 and two climbers; 1 is draw 0.5; 2 is draw
        // 0.1 with the other climber absent; 3 is the tier-1 sling with draw 0.1 and two climbers.
        for (int k = 0; k < 4; k++) {
            vider(12, -40, 8);
            paroi(Blocks.STONE, -10, 10, -12, 4);
            int rang = k < 3 ? 0 : 1;
            BlockPos s = ancrage(0, rang, 0, 0, true);
            FakePlayer autre = faux(1);
            poser(autre, s.getX() + 0.5, s.getY() - 6, s.getZ() + 0.5, false);
            // Copied into t so the lambda captures a fixed value for this round; hasard then
            // returns it on every draw.
            double t = k == 0 ? 0.1 : k == 1 ? 0.5 : 0.1;
            Ancrages.hasard = () -> t;
            java.util.List<FakePlayer> deux = k == 2 ? java.util.List.of() : java.util.List.of(autre);
            // The load counts the falling climber plus the list, so 2 is expected, or 1 when the
            // list is empty. Only case 0 must fail, with the sling gone.
            int c1 = Ancrages.charge(ow, s, faux(0), deux);
            FakePlayer j = faux(0);
            j.setItemSlot(EquipmentSlot.LEGS, jambieres(0));
            ItemStack l = new ItemStack(Escalade.LONGES.get(0).get());
            l.set(Escalade.POINTS.get(), List.of(GlobalPos.of(ow.dimension(), s)));
            j.setItemInHand(InteractionHand.MAIN_HAND, l);
            poser(j, s.getX() + 0.5, s.getY() + 0.5 - 3.4 - 0.9, s.getZ() + 1.0, false);
            j.fallDistance = 4;
            boolean tient = Ancrages.acoup(ow, s, 4, j, deux);
            boolean reste = ow.getBlockState(s).getBlock() instanceof BlocAncrageB;
            g[k] = c1 + "/" + tient + "/" + reste;
            boolean attendu = k == 0 ? !tient && !reste : tient && reste;
            sangle &= attendu && (k == 2 ? c1 == 1 : c1 == 2);
        }
        // La longe de l'autre grimpeur compte dans la charge : la sangle glisse.
        vider(12, -40, 8);
        paroi(Blocks.STONE, -10, 10, -12, 4);
        BlockPos s = ancrage(0, 0, 0, 0, true);
        FakePlayer autre = faux(1);
        poser(autre, s.getX() + 0.5, s.getY() - 6, s.getZ() + 0.5, false);
        // The other climber hangs on the same sling by a longe clip only, not on its rope. The
        // load must still be 2, and with draw 0.1 the sling must slip and leave air.
        Ancrages.hasard = () -> 0.1;
        ItemStack la = new ItemStack(Escalade.LONGES.get(0).get());
        la.set(Escalade.POINTS.get(), List.of(GlobalPos.of(ow.dimension(), s)));
        autre.setItemInHand(InteractionHand.MAIN_HAND, la);
        FakePlayer j = faux(0);
        int n0 = Ancrages.charge(ow, s, j, List.of(autre));
        boolean glisseLongue = !Ancrages.acoup(ow, s, 4, j, List.of(autre))
                && ow.getBlockState(s).isAir();
        // Coinceur : le fer saute sous une chute de 10, la prismite tient.
        vider(12, -40, 8);
        paroi(Blocks.STONE, -10, 10, -12, 4);
        BlockPos c0b = ancrage(1, 0, 0, 0, false);
        BlockPos c2b = ancrage(1, 2, 4, 0, false);
        // With draw 0.1, a fall of 10 must break the tier-0 coinceur but not the tier-2 one. A
        // fall of 5 must not break tier 0.
        Ancrages.hasard = () -> 0.1;
        boolean saute = !arret(faux(0), c0b, 10, 0) && ow.getBlockState(c0b).isAir();
        boolean prisme = arret(faux(0), c2b, 10, 0)
                && ow.getBlockState(c2b).getBlock() instanceof BlocCoinceur;
        // Sous une chute de 5, le coinceur de fer tient.
        BlockPos c0c = ancrage(1, 0, -4, 0, false);
        boolean court = arret(faux(0), c0c, 5, 0) && ow.getBlockState(c0c).getBlock() instanceof BlocCoinceur;
        // Cleared here so the next sections start without a pinned draw.
        Ancrages.hasard = null;
        CommandesAtelier.verif(clip == 4 && spit && sangle && n0 == 2 && glisseLongue && saute && prisme && court,
                String.format(java.util.Locale.ROOT, "t283 longe : clippee sur sangle, coinceur, spit, relais %d/4 ; arret net au spit (%s) ; sangle de base a 2 (charge/tient/reste) tirage 10 %% %s, 50 %% %s, seul %s, ruban a 2 %s ; charge par la longe %d, la sangle glisse (%s) ; coinceur de fer, chute de 10 : saute (%s), prismite tient (%s), chute de 5 tient (%s)",
                        clip, spit, g[0], g[1], g[2], g[3], n0, glisseLongue, saute, prisme, court));
    }

    static void surCorde() {
        vider(12, -40, 8);
        paroi(Blocks.STONE, -4, 4, -40, 2);
        // Every climber below is placed under the spit's rope, between 6 and 20 blocks down.
        BlockPos p = ancrage(2, 0, 0, 0, true); // spit, corde pendue dessous
        double x = p.getX() + 0.5;
        double z = p.getZ() + 0.5;
        // Descendeur : on descend.
        FakePlayer j = faux(0);
        j.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Escalade.DESCENDEURS.get(0).get()));
        poser(j, x, p.getY() - 6, z, false);
        double y0 = j.getY();
        // Runs 20 rope ticks, each followed by one movement step with no input. Only the rope
        // logic sets speed, so the height change measures it.
        for (int i = 0; i < 20; i++) {
            SurCorde.tic(j);
            j.travel(Vec3.ZERO);
        }
        // The descender must switch the mode to DESCEND and lose more than 2 blocks over 20 ticks.
        // The blocker must switch to TIENT and move less than 0.3.
        boolean descend = SurCorde.etat(j).mode == SurCorde.Mode.DESCEND
                && y0 - j.getY() > 2.0;
        // Bloqueur : on reste en place.
        j = faux(0);
        j.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Escalade.BLOQUEURS.get(0).get()));
        poser(j, x, p.getY() - 6, z, false);
        y0 = j.getY();
        for (int i = 0; i < 20; i++) {
            SurCorde.tic(j);
            j.travel(Vec3.ZERO);
        }
        boolean tient = SurCorde.etat(j).mode == SurCorde.Mode.TIENT
                && Math.abs(y0 - j.getY()) < 0.3;
        // Chute au descendeur : arret, le spit encaisse un acoup.
        int c0 = Ancrages.acoups;
        j = faux(0);
        j.setItemSlot(EquipmentSlot.LEGS, jambieres(0));
        j.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Escalade.DESCENDEURS.get(0).get()));
        // 20 blocks down with fall distance 5: one tick must bring the fall distance under 1 and
        // add exactly one anchor shock.
        poser(j, x, p.getY() - 20, z, false);
        j.fallDistance = 5;
        SurCorde.tic(j);
        boolean arret = j.fallDistance < 1 && Ancrages.acoups == c0 + 1;
        // Et sur un coinceur de fer qui part sous la charge : la corde tombe.
        BlockPos q = ancrage(1, 0, 3, 0, true);
        // Draw 0.1 with a fall of 10 on a tier-0 coinceur. The fall must not be reset, the
        // coinceur must be gone, and so must its rope 20 blocks down.
        Ancrages.hasard = () -> 0.1;
        j = faux(0);
        j.setItemSlot(EquipmentSlot.LEGS, jambieres(0));
        j.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Escalade.DESCENDEURS.get(0).get()));
        poser(j, q.getX() + 0.5, q.getY() - 20, q.getZ() + 0.5, false);
        j.fallDistance = 10;
        SurCorde.tic(j);
        Ancrages.hasard = null;
        boolean saute = j.fallDistance >= 9
                && ow.getBlockState(q).isAir()
                && !ow.getBlockState(q.below(20)).is(Cordes.CORDE.get());
        CommandesAtelier.verif(descend && tient && arret && saute,
                String.format(java.util.Locale.ROOT, "t283 sur une corde de spit : descendeur descend (%s), bloqueur tient (%s), arret de rappel au descendeur encaisse par le spit (%s) ; coinceur de fer qui saute sous une chute de 10 : la corde tombe, pas d'arret (%s)",
                        descend, tient, arret, saute));
    }

    static void cordee(MinecraftServer s) {
        vider(12, -40, 8);
        paroi(Blocks.STONE, -4, 4, -12, 4);
        BlockPos r = ancrage(3, 0, 0, 0, false);
        // Pendu sans longe : pas ancre.
        FakePlayer a = faux(0);
        a.setItemSlot(EquipmentSlot.LEGS, jambieres(0));
        poser(a, r.getX() + 0.5, r.getY() - 1.5, r.getZ() + 1.0, false);
        // Harness worn but no longe clipped: the roped party must not count this climber as
        // anchored.
        boolean libre = !Encordement.ancre(a);
        // Longe au relais : c'est une station, il ancre la cordee.
        ItemStack lo = new ItemStack(Escalade.LONGES.get(0).get());
        a.setItemInHand(InteractionHand.MAIN_HAND, lo);
        ((Longe) lo.getItem()).clipper(a, lo, ow, r);
        boolean station = Encordement.ancre(a) && r.equals(Ancrages.station(a));
        // Le second, sans baudrier : pas de station.
        FakePlayer b = faux(1);
        // The second climber clips to the same relay but wears no harness. No station must be
        // reported for them.
        poser(b, r.getX() + 0.5, r.getY() - 1.5, r.getZ() + 1.0, false);
        ItemStack lb = new ItemStack(Escalade.LONGES.get(0).get());
        b.setItemInHand(InteractionHand.MAIN_HAND, lb);
        ((Longe) lb.getItem()).clipper(b, lb, ow, r);
        boolean sansBaudrier = Ancrages.station(b) == null;
        // Spit de medullite : arret sans fracture, pas au relais.
        BlockPos m = ancrage(2, 2, 3, 0, false);
        // sansFracture must be true for the tier-2 spit and false for the relay.
        boolean med = Ancrages.sansFracture(ow, m) && !Ancrages.sansFracture(ow, r);
        CommandesAtelier.verif(libre && station && sansBaudrier && med,
                String.format(java.util.Locale.ROOT, "t283 cordee : pendu sans rien, pas ancre (%s) ; longe au relais = station, il ancre la cordee (%s) ; sans baudrier pas de station (%s) ; spit de medullite : arret sans fracture (%s)",
                        libre, station, sansBaudrier, med));
    }

    static void acide() {
        vider(12, -40, 8);
        paroi(Blocks.STONE, -6, 6, -40, 2);
        // Coinceurs au bord de l'acide : le fer fond, la virescite tient.
        Block ac = Acide.BLOC.get();
        BlockPos c0 = ancrage(1, 0, -3, 0, true);
        BlockPos c3 = ancrage(1, 3, 0, 0, true);
        ow.setBlock(c0.east(), ac.defaultBlockState(), 2);
        ow.setBlock(c3.east(), ac.defaultBlockState(), 2);
        boolean fond = BlocCoinceur.ronger(ow, c0) && ow.getBlockState(c0).isAir();
        boolean vire = !BlocCoinceur.ronger(ow, c3) && ow.getBlockState(c3).getBlock() instanceof BlocCoinceur;
        vider(12, -40, 8);
        paroi(Blocks.STONE, -6, 6, -40, 2);
        // Cordes de relais : celle du relais de fer est rongee, celle de virescite gardee.
        BlockPos r0 = ancrage(3, 0, -3, 0, true);
        BlockPos r2 = ancrage(3, 2, 3, 0, true);
        // The relays hold their ropes through ancrage(..., true). Eating at 6 below must succeed
        // on the tier-0 relay's rope and fail on the tier-2 relay's rope, where the rope block
        // remains.
        boolean casse = BlocCorde.ronger(ow, r0.below(6), List.of());
        boolean garde = !BlocCorde.ronger(ow, r2.below(6), List.of())
                && ow.getBlockState(r2.below(6)).is(Cordes.CORDE.get());
        CommandesAtelier.verif(fond && vire && casse && garde,
                String.format(java.util.Locale.ROOT, "t283 acide : le coinceur de fer fond (%s), la virescite tient (%s) ; corde de relais de fer rongee (%s), de virescite gardee (%s)",
                        fond, vire, casse, garde));
    }

    static void foudre() {
        vider(12, -40, 8);
        paroi(Blocks.STONE, -6, 6, -12, 4);
        // A zombie with no AI, one block below the centre and 1.5 blocks south. It is the
        // lightning target; oublier resets its strike state first.
        Zombie z = EntityType.ZOMBIE.create(ow);
        z.moveTo(c.getX() + 0.5, c.getY() - 1, c.getZ() + 1.5, 0, 0);
        z.setNoAi(true);
        ow.addFreshEntity(z);
        SangOrage.oublier(z);
        // A la pointe d'un spit de medullite : aucun detournement.
        ancrage(2, 2, 1, 0, false);
        // With only the tier-2 spit nearby, the strike must not be turned aside to the spit.
        SangOrage.Coup r = SangOrage.frapper(z, null);
        SangOrage.oublier(z);
        // Restores full health so the earlier strike cannot affect the next ones.
        z.setHealth(z.getMaxHealth());
        // Spit de keraunite a 2 blocs : il prend l'eclair, une fois par crise.
        BlockPos sp = ancrage(2, 3, -1, 0, false);
        // With the tier-3 spit close by, the first strike must go to the spit for 0 damage. A
        // second strike before oublier must not be turned aside again.
        SangOrage.Coup r1 = SangOrage.frapper(z, null);
        SangOrage.Coup r2 = SangOrage.frapper(z, null); // meme crise : plus de detour
        SangOrage.oublier(z);
        // The near spit is removed and the state reset before testing a tier-3 spit 9 blocks east,
        // which must not draw the strike.
        ow.setBlock(sp, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3);
        // A 9 blocs : rien.
        ancrage(2, 3, 9, 0, false);
        SangOrage.Coup r3 = SangOrage.frapper(z, null);
        z.discard();
        CommandesAtelier.verif(r.detour() != SangOrage.Detour.SPIT
                && r1.detour() == SangOrage.Detour.SPIT && r1.degats() == 0
                && r2.detour() != SangOrage.Detour.SPIT
                && r3.detour() != SangOrage.Detour.SPIT,
                String.format(java.util.Locale.ROOT, "t283 foudre : spit de medullite rien (%s) ; spit de keraunite a 2 blocs prend l'eclair (%s, %.1f degats), une fois par crise (%s), pas a 9 blocs (%s)",
                        r.detour(), r1.detour(), r1.degats(), r2.detour(), r3.detour()));
    }

    static void marteau() {
        vider(12, -40, 8);
        // Deepslate wall from -10 to 10 in x, 2 below to 2 above the centre.
        paroi(Blocks.DEEPSLATE, -10, 10, -2, 2);
        // Piton de fer dans l'ardoise (tirage 0,3) : pose sans marteau -> il se tord.
        BlockPos m1 = c.offset(-4, 0, -1);
        // ObjetPiton.poser takes the spot, face, 0, a draw and a hammer index, -1 meaning no
        // hammer. 1 means the piton bent and 0 means it was placed.
        int sans = ObjetPiton.poser(ow, m1, Direction.SOUTH, 0, 0.3f, -1);
        // Pose avec marteau : stable sur le meme tirage.
        int avec = ObjetPiton.poser(ow, m1, Direction.SOUTH, 0, 0.3f, 0);
        // Tirage 0,1 : meme avec marteau, il se tord.
        BlockPos m2 = c.offset(-2, 0, -1);
        int avec2 = ObjetPiton.poser(ow, m2, Direction.SOUTH, 0, 0.1f, 0);
        // La rhizorite ne tord jamais, pas meme avec un tirage de 0.
        BlockPos m3 = c.offset(0, 0, -1);
        // Hammer 1 with a draw of 0 must still place the piton, not bend it.
        int rhizo = ObjetPiton.poser(ow, m3, Direction.SOUTH, 0, 0f, 1);
        // Le retrait au marteau rend 20/20 pitons.
        int rendus = 0;
        // Each round rebuilds stone and a north-facing piton, then removes it with the final
        // argument true. The irons returned are added up, and all 20 must come back.
        for (int i = 0; i < 20; i++) {
            BlockPos p = c.offset(4, 0, 0);
            ow.setBlock(p.north(), Blocks.STONE.defaultBlockState(), 2);
            ow.setBlock(p, Cordes.PITON.get().defaultBlockState()
                    .setValue(BlocPiton.FACING, Direction.NORTH), 3);
            FakePlayer j = faux(0);
            BlocPiton.retirer(ow, p, j, true);
            rendus += compter(j, Cordes.PITONS.get(0).get());
        }
        // Packs three bend factors into one number with weights 1, 10 and 100, and the check wants
        // 6. For example, factors 1, 0.5 and 0 would give 1 + 5 + 0 = 6.
        float f = Marteau.torsion(-1) + Marteau.torsion(0) * 10f + Marteau.torsion(2) * 100f;
        // Degats du premier marteau = 1 (main) + ses modificateurs d'attaque.
        ItemStack mt = new ItemStack(Ancrages.MARTEAUX.get(0).get());
        // Adds the bare-hand base of 1 to every attack-damage modifier on the first hammer. The
        // check requires a total of 5, so the modifiers must sum to 4.
        double degats = 1 + mt.getOrDefault(net.minecraft.core.component.DataComponents.ATTRIBUTE_MODIFIERS,
                net.minecraft.world.item.component.ItemAttributeModifiers.EMPTY).modifiers().stream()
                .filter(x -> x.attribute().equals(Attributes.ATTACK_DAMAGE))
                .mapToDouble(x -> x.modifier().amount()).sum();
        CommandesAtelier.verif(sans == 1 && avec == 0 && avec2 == 1 && rhizo == 0
                && rendus == 20 && Math.abs(f - 6f) < 0.01f && degats == 5,
                String.format(java.util.Locale.ROOT, "t283 marteau : piton de fer dans l'ardoise, tirage 0,3 : sans marteau %d (tordu), avec %d (pose), tirage 0,1 avec %d (tordu, risque /2) ; rhizorite tirage 0 : %d (jamais) ; retrait au marteau %d/20 rendus ; facteurs %.2f ; degats %.1f",
                        sans, avec, avec2, rhizo, rendus, f, degats));
    }
}
