package com.fentetia.hole.atelier;

import com.mojang.authlib.GameProfile;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.Onglets;
import com.fentetia.hole.escalade.BlocFilet;
import com.fentetia.hole.escalade.BlocMatelas;
import com.fentetia.hole.escalade.Chutes;
import com.fentetia.hole.escalade.ObjetFilet;
import com.fentetia.hole.escalade.ObjetParachute;
import com.fentetia.hole.escalade.Toboggan;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate10.Strate10;
import com.fentetia.hole.succes.Succes;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;

/**
 * Banc de l'escalade : les parachutes (parachute, happevoile, des
 * nuees, de chauvoeil), les matelas (matelas, pelotin, gelée d'air, moelle),
 * les filets (de réception, de tisseuse, de fil d'or) et les toboggans.
 */
final class TestsT289 {

    private TestsT289() {
    }

    static ServerLevel ow;
    static BlockPos c;

    static void lancer(MinecraftServer s) {
        ow = s.overworld();
        c = new BlockPos(ow.getSharedSpawnPos().getX() - 6600, 250,
                ow.getSharedSpawnPos().getZ() + 7500);
        // Loads chunks on a 16-block grid from −32 to +32 around the centre. Every block cleared
        // or built below, and the 24-block entity box, then lies in a loaded chunk.
        for (int dx = -32; dx <= 32; dx += 16) {
            for (int dz = -32; dz <= 32; dz += 16) {
                ow.getChunk(c.offset(dx, 0, dz));
            }
        }
        vider(ow, c);
        try {
            parachute();
            vider(ow, c);
            matelas();
            // No clearing is needed before this step, because it builds in the Ossuaire level, not
            // around c.
            ossuaire(s);
            vider(ow, c);
            filet();
            vider(ow, c);
            toboggan();
            vider(ow, c);
            recettes(s);
        } finally {
            // Runs even when a check throws, so the area is always left empty.
            vider(ow, c);
        }
    }

    static void vider(ServerLevel level, BlockPos centre) {
        for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-20, -12, -20), centre.offset(20, 14, 20))) {
            if (!level.getBlockState(pos).isAir()) {
                // Flag 34 is "update clients" plus "suppress drops", so clearing leaves no item
                // entities behind.
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), 34);
            }
        }
        // Players are kept, and since FakePlayer is a Player, the test players are spared too.
        for (Entity entity : level.getEntities((Entity) null,
                new AABB(centre).inflate(24),
                other -> !(other instanceof net.minecraft.world.entity.player.Player))) {
            entity.discard();
        }
    }

    /** Un objet par son identifiant. */
    static Item it(String id) {
        // The item registry returns its default entry for an unknown id rather than null.
        return BuiltInRegistries.ITEM.get(HoleMod.id(id));
    }

    // --- Acteur factice. ---

    static FakePlayer faux(ServerLevel n) {
        // FakePlayerFactory hands back the same player for a given level and profile, so every
        // call here returns one shared instance. This resets all state an earlier step may have
        // left: gear, effects, health, riding, fall distance, movement keys and parachute state.
        FakePlayer j = FakePlayerFactory.get(n, new GameProfile(
                java.util.UUID.fromString("7a5e1830-0000-4000-8000-000000028999"), "Essai289"));
        j.setGameMode(GameType.SURVIVAL);
        j.getInventory().clearContent();
        for (net.minecraft.world.entity.EquipmentSlot sl : net.minecraft.world.entity.EquipmentSlot.values()) {
            j.setItemSlot(sl, ItemStack.EMPTY);
        }
        j.removeAllEffects();
        j.getAttribute(Attributes.MAX_HEALTH).setBaseValue(20);
        j.setHealth(20);
        j.setShiftKeyDown(false);
        j.stopRiding();
        j.resetFallDistance();
        j.zza = 0f;
        j.xxa = 0f;
        // A negative ouvert or repli means no parachute is open and none is being refolded, as the
        // checks below read it.
        Chutes.etat(j).ouvert = -1;
        Chutes.etat(j).repli = -1;
        return j;
    }

    // --- Les parachutes : seuils, ouverture, frein, replier, direction. ---

    static void parachute() {
        String[] ids = Chutes.V_PARACHUTE;
        // Le seuil : juste sous, rien ; juste au-dessus, le voile s'ouvre seul
        // et le parachute s'use d'un point.
        boolean[] ouvre = new boolean[4];
        boolean[] pasAvant = new boolean[4];
        for (int r = 0; r < 4; r++) {
            FakePlayer j = faux(ow);
            j.moveTo(c.getX() + 0.5, c.getY() + 10, c.getZ() + 0.5, 0, 0);
            // The parachute sits in slot 4 rather than the held slot, so opening must not require
            // it in hand.
            j.getInventory().setItem(4, new ItemStack(it(ids[r])));
            j.setOnGround(false);
            // Half a block under the threshold must leave the canopy shut; the next setting goes
            // half a block over it.
            j.fallDistance = Chutes.SEUIL[r] - 0.5f;
            Chutes.tic(j);
            pasAvant[r] = Chutes.etat(j).ouvert < 0;
            j.fallDistance = Chutes.SEUIL[r] + 0.5f;
            Chutes.tic(j);
            // Opening must zero the fall distance and cost exactly one point of durability.
            ouvre[r] = Chutes.etat(j).ouvert == r
                    && j.fallDistance == 0f
                    && j.getInventory().getItem(4).getDamageValue() == 1;
            Chutes.etat(j).ouvert = -1;
        }
        CommandesAtelier.verif(pasAvant[0] && pasAvant[1] && pasAvant[2] && pasAvant[3]
                        && ouvre[0] && ouvre[1] && ouvre[2] && ouvre[3],
                "t289 parachute : s'ouvre seul apres son seuil (12 ; happevoile et suivants 6), pas "
                        + "avant, une usure par ouverture : avant " + java.util.Arrays.toString(pasAvant)
                        + ", ouvert " + java.util.Arrays.toString(ouvre));
        CommandesAtelier.verif(Chutes.SEUIL[0] == 12f && Chutes.SEUIL[1] == 6f, "t289 parachute : seuils 12 / 6");

        // Le frein sous voile, puis l'atterrissage : voile fermé, parachute
        // à replier, points de vie intacts.
        FakePlayer j = faux(ow);
        j.moveTo(c.getX() + 0.5, c.getY() + 10, c.getZ() + 0.5, 0, 0);
        j.getInventory().setItem(0, new ItemStack(it(ids[0])));
        j.setOnGround(false);
        j.fallDistance = 14f;
        Chutes.tic(j);
        // This is a fast drop of −1.4 blocks/tick. Twelve brake calls must cap it at exactly −0.15
        // and add a drift toward yaw 0, which faces +z.
        j.setDeltaMovement(0, -1.4, 0);
        for (int k = 0; k < 12; k++) {
            Chutes.freiner(j, 0);
        }
        Vec3 v = j.getDeltaMovement();
        boolean frein = Math.abs(v.y + 0.15) < 1.0e-6 && v.z > 0.04 && Math.abs(v.x) < 0.001;
        // Touching ground must close the canopy and leave the parachute waiting to be refolded,
        // with no health lost.
        j.setOnGround(true);
        Chutes.tic(j);
        ItemStack p = j.getInventory().getItem(0);
        boolean replier = Chutes.etat(j).ouvert < 0
                && Chutes.aReplier(p)
                && Chutes.pret(j) < 0
                && j.getHealth() == 20f;
        // Replier : la fin de l'utilisation le rend de nouveau prêt.
        p.finishUsingItem(ow, j);
        // After finishUsingItem the parachute is ready again. The checks expect pret to give the
        // slot of a ready parachute (0 here, 2 for the chauvoeil) and a negative value when none
        // is ready.
        boolean replie = !Chutes.aReplier(p) && Chutes.pret(j) == 0;
        CommandesAtelier.verif(frein && replier && replie,
                String.format(Locale.ROOT,
                        "t289 parachute : sous voile vy %.3f (plafond -0,15), derive vz %.3f vers le regard ; "
                                + "atterri : ferme, a replier (%s), PV %.0f ; clic maintenu 5 s : "
                                + "replie, pret (%s)",
                        v.y, v.z, replier, j.getHealth(), replie));
        // 100 ticks is 5 seconds at 20 ticks per second.
        CommandesAtelier.verif(((ObjetParachute) it(ids[0])).getUseDuration(p, j) == 100,
                "t289 parachute : replier = 100 tics (5 s)");

        // Le parachute des nuees se dirige vers l'avant ; la toile ne fait
        // que dériver.
        FakePlayer d = faux(ow);
        // Yaw 90 faces −x, so steering forward must drive vx below −0.19, with total horizontal
        // speed held near 0.2 block/tick.
        d.moveTo(c.getX() + 0.5, c.getY() + 10, c.getZ() + 0.5, 90, 0);
        d.setDeltaMovement(0, -0.15, 0);
        d.zza = 1f;
        for (int k = 0; k < 20; k++) {
            Chutes.freiner(d, 2);
        }
        Vec3 w = d.getDeltaMovement();
        double h = Math.sqrt(w.x * w.x + w.z * w.z);
        // La toile, touche avant enfoncée : seulement la dérive.
        FakePlayer b = faux(ow);
        b.moveTo(c.getX() + 0.5, c.getY() + 10, c.getZ() + 0.5, 90, 0);
        b.setDeltaMovement(0, -0.15, 0);
        b.zza = 1f;
        for (int k = 0; k < 20; k++) {
            Chutes.freiner(b, 0);
        }
        Vec3 wb = b.getDeltaMovement();
        // With the forward key held, the canvas only drifts, so its horizontal speed must stay
        // under 0.06.
        double hb = Math.sqrt(wb.x * wb.x + wb.z * wb.z);
        d.zza = 0f;
        b.zza = 0f;
        CommandesAtelier.verif(h > 0.19 && h < 0.201 && w.x < -0.19 && hb < 0.06,
                String.format(Locale.ROOT,
                        "t289 parachute des nuees : dirige vers l'avant a %.3f bloc/tic (vx %.3f) ; "
                                + "la toile ne fait que deriver (%.3f)", h, w.x, hb));

        // Le parachute de chauvoeil : ouvert en tombant, il se replie seul
        // après l'atterrissage.
        FakePlayer k = faux(ow);
        k.moveTo(c.getX() + 0.5, c.getY() + 10, c.getZ() + 0.5, 0, 0);
        k.getInventory().setItem(2, new ItemStack(it(ids[3])));
        k.setOnGround(false);
        // 7 is above this rank's threshold of 6.
        k.fallDistance = 7f;
        Chutes.tic(k);
        boolean ouvert = Chutes.etat(k).ouvert == 3;
        k.setOnGround(true);
        Chutes.tic(k);
        boolean aRep = Chutes.aReplier(k.getInventory().getItem(2));
        // Twenty ground ticks must be enough for this rank to refold by itself and be ready again
        // in slot 2.
        for (int t = 0; t < 20; t++) {
            Chutes.tic(k);
        }
        boolean seul = !Chutes.aReplier(k.getInventory().getItem(2)) && Chutes.pret(k) == 2;
        CommandesAtelier.verif(ouvert && aRep && seul,
                "t289 parachute de chauvoeil : ouvert " + ouvert
                        + ", a l'atterrissage a replier " + aRep + ", replie seul en 20 tics " + seul);
    }

    // --- Les matelas : dégâts selon la hauteur de chute. ---

    /** Fait apparaître une vache sans IA, à 200 PV, au-dessus d'un emplacement. */
    static Cow vache(BlockPos p) {
        // No AI, so it stays on the block; 200 health, so no fall here kills it and the full loss
        // is measured.
        Cow v = EntityType.COW.create(ow);
        v.setNoAi(true);
        v.moveTo(p.getX() + 0.5, p.getY() + 0.75, p.getZ() + 0.5);
        v.getAttribute(Attributes.MAX_HEALTH).setBaseValue(200);
        v.setHealth(200);
        ow.addFreshEntity(v);
        return v;
    }

    /** Fait tomber l'entité d'une hauteur d sur le bloc en p et rend les PV perdus. */
    static float pv(LivingEntity j, BlockPos p, float d) {
        j.setHealth(j.getMaxHealth());
        // Clears the hurt cooldown so that repeated calls each deal their full damage.
        j.invulnerableTime = 0;
        BlockState s = ow.getBlockState(p);
        // Calls the block's fallOn directly instead of dropping the entity, so the fall distance
        // is exact.
        s.getBlock().fallOn(ow, s, p, j, d);
        float r = j.getMaxHealth() - j.getHealth();
        j.setHealth(j.getMaxHealth());
        return r;
    }

    static void matelas() {
        BlockPos p = c.offset(0, 0, 4);
        Cow j = vache(p);
        float[][] res = new float[4][4];
        // The heights sit around the 20-block rule: 18 is under it, the rest are above.
        float[] hs = {18f, 30f, 60f, 100f};
        for (int r = 0; r < 4; r++) {
            ow.setBlock(p, Chutes.MATELAS.get(r).get().defaultBlockState(), 3);
            j.moveTo(p.getX() + 0.5, p.getY() + 0.75, p.getZ() + 0.5);
            for (int i = 0; i < 4; i++) {
                res[r][i] = pv(j, p, hs[i]);
            }
        }
        // Attendus : base 0 / 14 / 40 / 80, duvet 0 / 0 / 29 / 60, gelée d'air
        // 0 / 0 / 0 / 49 ; la moelle comme la gelée d'air à 100.
        boolean base = res[0][0] == 0f && res[0][1] == 14f && res[0][2] == 40f && res[0][3] == 80f;
        boolean duvet = res[1][0] == 0f && res[1][1] == 0f && res[1][2] == 29f && res[1][3] == 60f;
        boolean gelee = res[2][0] == 0f && res[2][1] == 0f && res[2][2] == 0f && res[2][3] == 49f;
        CommandesAtelier.verif(base && duvet && gelee && res[3][3] == res[2][3],
                "t289 matelas (chutes 18 / 30 / 60 / 100) : base " + java.util.Arrays.toString(res[0])
                        + ", duvet " + java.util.Arrays.toString(res[1])
                        + ", gelee d'air " + java.util.Arrays.toString(res[2])
                        + ", moelle " + java.util.Arrays.toString(res[3]));

        // Témoin sur la pierre : une chute de 30 sans matelas.
        ow.setBlock(p, Blocks.STONE.defaultBlockState(), 3);
        float pierre = pv(j, p, 30f);
        // Control: a 30-block fall on stone gives 30 − 3 = 27. The base mattress halves that at 30
        // blocks: ceil(13.5) = 14.
        CommandesAtelier.verif(pierre == 27f,
                "t289 matelas : temoin sur la pierre, 30 blocs = " + pierre + " (27 attendus)");
        // Le seuil de la règle : 20 blocs sans dégât, au-delà la moitié.
        CommandesAtelier.verif(BlocMatelas.regle(20f, 0) == null && BlocMatelas.regle(20.5f, 0)[1] == 0.5f,
                "t289 matelas : 20 blocs pile sans degat, au-dela la moitie");
        j.discard();
    }

    // --- État de l'écouteur des chutes. ---

    static boolean inscrit;
    static boolean ecoute;
    static float[] vu;

    // --- La moelle et la gelée d'air dans l'Ossuaire. ---

    /** Inscrit une seule fois un écouteur qui relève distance et multiplicateur des chutes de faux joueurs. */
    static void ecouter() {
        // The listener stays on the bus for the life of the server, so without this guard each run
        // would add another one.
        if (inscrit) {
            return;
        }
        inscrit = true;
        // Lowest priority, so the recorded distance and multiplier are the values left after every
        // other listener has changed them.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, (LivingFallEvent ev) -> {
            // ecoute is true only around the measured fallOn, so falls elsewhere are not recorded.
            if (ecoute && ev.getEntity() instanceof FakePlayer) {
                vu = new float[]{ev.getDistance(), ev.getDamageMultiplier()};
            }
        });
    }

    static void ossuaire(MinecraftServer s) {
        ecouter();
        // Null when the Ossuaire level is not loaded, which is reported as a failure.
        ServerLevel o = Strates.strate10(s);
        if (o == null) {
            CommandesAtelier.verif(false, "t289 matelas de moelle : pas d'Ossuaire charge");
            return;
        }
        // Deux chutes de 100 dans l'Ossuaire, sur la gelée d'air puis sur la moelle.
        BlockPos p = new BlockPos(0, 300, 0);
        // Loads the chunk so blocks can be set at this spot.
        o.getChunk(p);
        // This uses a separate profile from faux, whose player belongs to the overworld. A max
        // health of 200 keeps a 97-point fall from killing it.
        FakePlayer j = FakePlayerFactory.get(o, new GameProfile(
                java.util.UUID.fromString("7a5e1830-0000-4000-8000-000000028998"), "Essai289o"));
        j.setGameMode(GameType.SURVIVAL);
        j.removeAllEffects();
        j.getAttribute(Attributes.MAX_HEALTH).setBaseValue(200);
        float[] d = new float[2];
        boolean[] fr = new boolean[2];
        for (int i = 0; i < 2; i++) {
            int r = i == 0 ? 2 : 3;
            o.setBlock(p, Chutes.MATELAS.get(r).get().defaultBlockState(), 3);
            j.moveTo(p.getX() + 0.5, p.getY() + 0.75, p.getZ() + 0.5);
            j.removeAllEffects();
            j.setHealth(200);
            j.invulnerableTime = 0;
            vu = null;
            ecoute = true;
            BlockState st = o.getBlockState(p);
            st.getBlock().fallOn(o, st, p, j, 100f);
            ecoute = false;
            // This applies the fall damage rule ceil((distance − 3) × multiplier) to what the
            // listener last saw. A fall of 100 at multiplier 1 gives 97; at 0.5 it gives
            // ceil(48.5) = 49. −1 means no event arrived.
            d[i] = vu == null ? -1 : (float) Math.ceil((vu[0] - 3f) * vu[1]);
            fr[i] = j.hasEffect(Strate10.FRACTURE);
        }
        o.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
        j.removeAllEffects();
        // Puts back the usual max health, because the factory returns this same player next time.
        j.getAttribute(Attributes.MAX_HEALTH).setBaseValue(20);
        j.setHealth(20);
        // Gelée d'air : 97 PV et fracture. Moelle : 49 PV, sans fracture.
        CommandesAtelier.verif(d[0] == 97f && fr[0] && d[1] == 49f && !fr[1],
                String.format(Locale.ROOT,
                        "t289 Ossuaire, chute de 100 : gelee d'air %.0f PV (doubles) fracture %s ; moelle %.0f PV (non doubles) fracture %s",
                        d[0], fr[0], d[1], fr[1]));
    }

    // --- Les filets : pose en deux clics, chutes rattrapées, refus de pose,
    // fil d'or. ---

    /** Simule un clic droit de l'objet en main sur la face f du bloc m. */
    static InteractionHand clic(FakePlayer j, BlockPos m, Direction f) {
        ItemStack s = j.getMainHandItem();
        // The hit point is the block centre moved half a block along the face normal, which puts
        // it on the clicked face.
        Vec3 h = Vec3.atCenterOf(m).add(f.getStepX() * 0.5, f.getStepY() * 0.5, f.getStepZ() * 0.5);
        s.useOn(new UseOnContext(j, InteractionHand.MAIN_HAND, new BlockHitResult(h, f, m, false)));
        return InteractionHand.MAIN_HAND;
    }

    static void filet() {
        BlockPos o = c.offset(0, 2, 0);
        // Deux parois de pierre face à face, de part et d'autre du centre.
        for (int dz = -2; dz <= 2; dz++) {
            for (int dy = -1; dy <= 1; dy++) {
                ow.setBlock(o.offset(-4, dy, dz), Blocks.STONE.defaultBlockState(), 3);
                // The east wall is only 3 wide, so the net spans dz −1..1. Seven long (x −3..+3)
                // by 3 wide gives the 21 panels checked below.
                if (Math.abs(dz) <= 1) {
                    ow.setBlock(o.offset(4, dy, dz), Blocks.STONE.defaultBlockState(), 3);
                }
            }
        }
        FakePlayer j = faux(ow);
        j.moveTo(o.getX() + 0.5, o.getY(), o.getZ() + 0.5);
        // The stack holds two nets so the check can show that the second click uses up exactly
        // one.
        j.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(it(Chutes.V_FILET[0]), 2));
        // Premier clic sur une paroi, deuxième sur la paroi d'en face.
        clic(j, o.offset(-4, 0, 0), Direction.EAST);
        // The first click only stores an anchor point on the stack.
        boolean point = j.getMainHandItem().has(Chutes.POINT_FILET.get());
        clic(j, o.offset(4, 0, 0), Direction.WEST);
        int pans = BlocFilet.pans(ow, o).size();
        // BOUT gives the position along the length (1 at the west end, 2 at the east end, 0
        // between). COTE gives the position across (1 at −z, 2 at +z).
        BlockState bout = ow.getBlockState(o.offset(-3, 0, -1));
        BlockState milieu = ow.getBlockState(o.offset(0, 0, 0));
        boolean props = bout.getBlock() instanceof BlocFilet
                && bout.getValue(BlocFilet.BOUT) == 1 && bout.getValue(BlocFilet.COTE) == 1
                && milieu.getValue(BlocFilet.COTE) == 0 && milieu.getValue(BlocFilet.BOUT) == 0
                && ow.getBlockState(o.offset(3, 0, 1)).getValue(BlocFilet.BOUT) == 2
                && ow.getBlockState(o.offset(3, 0, 1)).getValue(BlocFilet.COTE) == 2;
        CommandesAtelier.verif(point && pans == 21 && j.getMainHandItem().getCount() == 1 && props,
                "t289 filet : deux clics (paroi puis paroi d'en face) -> " + pans
                        + " pans (7 de long x 3 de large), un objet consomme, bouts/cotes ok " + props);

        // Trois chutes de 23 sur le filet tendu, chacune l'usant d'un cran.
        Cow v = vache(o);
        v.getAttribute(Attributes.MAX_HEALTH).setBaseValue(20);
        float[] deg = new float[3];
        for (int i = 0; i < 3; i++) {
            v.setHealth(20);
            v.invulnerableTime = 0;
            BlockState st = ow.getBlockState(o);
            st.getBlock().fallOn(ow, st, o, v, 23f);
            // Damage on the net: ceil((23 − 3) × 0.2) = 4.
            deg[i] = 20f - v.getHealth();
        }
        // Read at a different panel from the one fallen on, so wear must be shared by all panels.
        int usure = ow.getBlockState(o.offset(2, 0, 1)).getValue(BlocFilet.USURE);
        // Le tic du filet usé le détend et le rend en objet.
        ow.getBlockState(o).tick(ow, o, ow.random);
        boolean parti = BlocFilet.pans(ow, o).isEmpty() && !ow.getEntitiesOfClass(ItemEntity.class,
                new AABB(o).inflate(2), e -> e.getItem().is(it(Chutes.V_FILET[0]))).isEmpty();
        CommandesAtelier.verif(deg[0] == 4f && usure == 3 && parti,
                String.format(Locale.ROOT,
                        "t289 filet : chute de 23 rattrapee, %.0f PV (x0,2 de 20) ; usure %d sur tous les pans ; il se detend et revient en objet : %s",
                        deg[0], usure, parti));

        // Un vide de 9 : refusé au rang 0, accepté au rang 1 ; des parois
        // qui ne se font pas face sont refusées.
        String loin = ObjetFilet.tendre(ow, o.offset(-4, 0, 0), Direction.EAST, o.offset(6, 0, 0), Direction.WEST, 0, false);
        // Déplace la paroi d'en face pour ouvrir un vide de 9.
        for (int dy = -1; dy <= 1; dy++) {
            // Only the dz 0 column moves to x+6. That makes the gap 9 (x −3..+5), and a net there
            // is 9 long by 1 wide, which gives the 9 panels checked after the gold net.
            ow.setBlock(o.offset(6, dy, 0), Blocks.STONE.defaultBlockState(), 3);
            ow.setBlock(o.offset(4, dy, 0), Blocks.AIR.defaultBlockState(), 3);
        }
        loin = ObjetFilet.tendre(ow, o.offset(-4, 0, 0), Direction.EAST, o.offset(6, 0, 0), Direction.WEST, 0, false);
        String ok = ObjetFilet.tendre(ow, o.offset(-4, 0, 0), Direction.EAST, o.offset(6, 0, 0), Direction.WEST, 1, false);
        // The second anchor lies on the first wall itself, so the two faces are not opposite.
        String biais = ObjetFilet.tendre(ow, o.offset(-4, 0, 0), Direction.EAST, o.offset(-4, 0, 2), Direction.WEST, 1, false);
        // tendre returns null on success and a reason key otherwise.
        CommandesAtelier.verif("trop_loin".equals(loin) && ok == null && "en_face".equals(biais),
                "t289 filet : vide de 9 refuse a la base (" + loin + "), accepte en soie de tisseuse ("
                        + ok + ") ; parois pas en face : " + biais);
        // Le fil d'or : cinq chutes de 40 sans dégât ni usure.
        ObjetFilet.tendre(ow, o.offset(-4, 0, 0), Direction.EAST, o.offset(6, 0, 0), Direction.WEST, 2, true);
        // Health is reset only once, so five falls of 40 must leave it at 20 and the wear at 0.
        v.setHealth(20);
        v.invulnerableTime = 0;
        for (int i = 0; i < 5; i++) {
            v.invulnerableTime = 0;
            BlockState st = ow.getBlockState(o);
            st.getBlock().fallOn(ow, st, o, v, 40f);
        }
        float pvOr = v.getHealth();
        v.discard();
        CommandesAtelier.verif(pvOr == 20f && ow.getBlockState(o).getValue(BlocFilet.USURE) == 0
                        && BlocFilet.pans(ow, o).size() == 9,
                "t289 filet de fil d'or : 5 chutes de 40, PV " + pvOr + ", usure "
                        + ow.getBlockState(o).getValue(BlocFilet.USURE) + ", toujours tendu ("
                        + BlocFilet.pans(ow, o).size() + " pans)");
    }

    // --- Le toboggan : pente de neige, plat de pierre, chocs contre un mur. ---

    /** Fait apparaître un toboggan du rang r en p, orienté selon le lacet. */
    static Toboggan luge(int r, BlockPos p, float lacet) {
        Toboggan t = Chutes.TOBOGGAN.get().create(ow);
        t.regler(r);
        t.moveTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5, lacet, 0);
        ow.addFreshEntity(t);
        return t;
    }

    static void toboggan() {
        BlockPos o = c.offset(0, 4, -12);
        // La pente de neige : huit marches d'un bloc, descendant vers +z,
        // puis un plat de pierre où le toboggan doit s'arrêter.
        for (int k = 0; k < 8; k++) {
            for (int dx = -1; dx <= 1; dx++) {
                // Step k is filled from y −10 up to −k − 1, so each step's top is one block below
                // the previous one: 0 at k = 0, down to −7 at k = 7.
                for (int y = -10; y <= -k - 1; y++) {
                    ow.setBlock(o.offset(dx, y, k), Blocks.SNOW_BLOCK.defaultBlockState(), 2);
                }
            }
        }
        for (int k = 8; k < 22; k++) {
            for (int dx = -1; dx <= 1; dx++) {
                // The stone flat at y −9 tops out at −8, one below the last snow step, and runs
                // from z 8 to 21.
                ow.setBlock(o.offset(dx, -9, k), Blocks.STONE.defaultBlockState(), 2);
            }
        }
        // Une glissade pour les rangs 0 et 2 : vitesse max, descente et arrivée.
        double[] vmax = new double[3];
        double[] zFin = new double[3];
        double[] desc = new double[3];
        for (int r : new int[]{0, 2}) {
            Toboggan t = luge(r, o, 0f);
            double y0 = t.getY();
            // glisser is called directly 160 times, without ticking the entity.
            for (int i = 0; i < 160; i++) {
                t.glisser();
                vmax[r] = Math.max(vmax[r], t.vitesse());
            }
            // Measured from the centre of the start block, so a value from 9 to 22 places the stop
            // on the stone flat.
            zFin[r] = t.getZ() - (o.getZ() + 0.5);
            desc[r] = y0 - t.getY();
            t.discard();
        }
        // L'arrêt doit tomber sur le plat de pierre.
        boolean arret = zFin[0] > 9 && zFin[0] < 22;
        // At least 7.5 of the 8 blocks must be descended, and the top speed must stay within 0.5
        // block/tick.
        CommandesAtelier.verif(desc[0] >= 7.5 && vmax[0] >= 0.3 && vmax[0] <= 0.5001 && arret,
                String.format(Locale.ROOT,
                        "t289 toboggan : 8 marches de neige descendues (%.1f), vitesse max %.2f (0,5), "
                                + "arret sur le plat de pierre a %.1f",
                        desc[0], vmax[0], zFin[0]));
        // The +50 % speed of the fleece rank is checked here as at least 15 % faster.
        CommandesAtelier.verif(vmax[2] > vmax[0] * 1.15,
                String.format(Locale.ROOT,
                        "t289 toboggan de toison : +50 %% sur la neige (%.2f contre %.2f)",
                        vmax[2], vmax[0]));
        // Sur le plat de pierre, le toboggan reste immobile.
        Toboggan t = luge(0, o.offset(0, -8, 12), 0f);
        // Placed on the stone top (y −8) at z 12, where it must not slide.
        double z0 = t.getZ();
        for (int i = 0; i < 20; i++) {
            t.glisser();
        }
        double sans = t.getZ() - z0;
        t.discard();
        CommandesAtelier.verif(sans < 0.01, String.format(Locale.ROOT,
                "t289 toboggan a plat sur la pierre : immobile (%.2f)", sans));

        // Le choc contre un mur de pierre dressé sur le plat, une vache à
        // bord, pour les rangs 0 et 1.
        float[] pv = new float[2];
        // chocs is a shared counter, so only its increase during this loop is checked: one
        // collision per run.
        int chocs0 = Chutes.chocs;
        for (int i = 0; i < 2; i++) {
            Toboggan u = luge(i, o.offset(0, -8, 14), 0f);
            // A single stone block on the flat at z 18; the sled starts at z 14.5.
            ow.setBlock(o.offset(0, -8, 18), Blocks.STONE.defaultBlockState(), 2);
            Cow p = vache(o.offset(0, -8, 14));
            p.getAttribute(Attributes.MAX_HEALTH).setBaseValue(20);
            p.setHealth(20);
            // The second argument, true, forces the mount.
            p.startRiding(u, true);
            double z = u.getZ();
            for (int k = 0; k < 9; k++) {
                // The sled moves 0.45 block per step, capped at z 17.3 so it stops short of the
                // wall face at 18. From 14.5 it reaches 17.3 on the seventh step and stays there.
                z = Math.min(z + 0.45, o.getZ() + 17.3);
                u.setPos(u.getX(), u.getY(), z);
                // choc runs on every step, yet each run must count only one collision.
                u.choc();
            }
            pv[i] = 20f - p.getHealth();
            p.stopRiding();
            p.discard();
            u.discard();
        }
        // Le cuir perd 3 PV, la carapace de carco aucun ; deux chocs comptés.
        CommandesAtelier.verif(pv[0] == 3f && pv[1] == 0f && (Chutes.chocs - chocs0) == 2,
                "t289 toboggan : choc contre un mur "
                        + "a 0,45 bloc/tic : cuir " + pv[0] + " PV, carapace de carco " + pv[1]
                        + " (chocs vus " + (Chutes.chocs - chocs0) + ")");
    }

    // --- Les recettes, les onglets, et les progrès du lot. ---

    static void recettes(MinecraftServer s) {
        RecipeManager rm = s.getRecipeManager();
        String[] r = {
                "hole_parachute", "hole_parachute_happevoile", "hole_parachute_nuees", "hole_parachute_chauvoeil",
                "hole_matelas", "hole_matelas_pelotin", "hole_matelas_gelee_air", "hole_matelas_moelle",
                "hole_filet_reception", "hole_filet_tisseuse", "hole_filet_fil_or",
                "hole_toboggan", "hole_toboggan_carco", "hole_toboggan_bisourcorne"
        };
        int n = 0;
        for (String x : r) {
            // Recipes live under the mod namespace at hole/<name>.
            if (rm.byKey(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole/" + x)).isPresent()) {
                n++;
            }
        }
        CommandesAtelier.verif(n == r.length, "t289 recettes du lot E : " + n + " / " + r.length);

        // L'onglet de l'escalade porte les objets du lot.
        List<Item> esc = Onglets.contenu("hole_escalade");
        int k = 0;
        for (String x : r) {
            // The tab check reuses the recipe names as item ids.
            if (esc.contains(it(x))) {
                k++;
            }
        }
        CommandesAtelier.verif(k == r.length, "t289 onglet escalade : " + k + " / " + r.length + " objets du lot E");

        // Les progrès s0 du lot existent et leurs événements sont connus.
        int prog = 0;
        for (String a : List.of("parachute", "matelas", "filet", "toboggan")) {
            // Each advancement must exist, and its event name must be listed in Succes.CONNUS.
            prog += s.getAdvancements().get(
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole/s0/" + a)) != null
                    && Succes.CONNUS.contains(a) ? 1 : 0;
        }
        CommandesAtelier.verif(prog == 4, "t289 progres du lot E (parachute, matelas, filet, toboggan) : "
                + prog + " / 4, evenements connus");
    }
}
