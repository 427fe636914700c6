/*
 * Builds the element wheel from a roll payload. It makes one slice per entry of
 * TetrasomieElements.STARTING, and it adds a final "tetrasomie" slice when placesUnique is
 * positive. It then gives weights, seed and winning slot to the inherited startSpin. The roll is
 * kept in a field that the result hooks read afterwards. Only subtitle checks it for null, so the
 * other hooks need startSpin to have run first. Each element key maps to its icon, colours and
 * sound through switches.
 */
package com.fentetia.client.screen;

import com.fentetia.client.render.BlessingWheelModel;
import com.fentetia.faction.TetrasomieElements;
import com.fentetia.network.payload.TetrasomieElementRollPayload;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Roue des éléments de la Tétrasomie : les éléments de départ, plus une tranche
 * Tétrasomie quand des places uniques restent.
 */
public class TetrasomieElementWheelScreen extends FactionWheelScreen {

    /** {@code null} tant qu'aucun tirage n'a été reçu. */
    private TetrasomieElementRollPayload roll;

    /**
     * Leaves roll null until startSpin is called, as waiting() does.
     */
    public TetrasomieElementWheelScreen() {
        super(Component.translatable("screen.fentetia.tetrasomie_element_wheel"));
    }

    /**
     * Builds the screen and starts spinning at once with the given roll.
     */
    public TetrasomieElementWheelScreen(TetrasomieElementRollPayload roll) {
        this();
        startSpin(roll);
    }

    /** Une roue sans tirage, en attente du résultat. */
    public static TetrasomieElementWheelScreen waiting() {
        return new TetrasomieElementWheelScreen();
    }

    /**
     * Example: if STARTING held four keys, with slotsPerElement 3 and placesUnique 2, the weights
     * are [3, 3, 3, 3, 2] and the total is 14.
     */
    public void startSpin(TetrasomieElementRollPayload roll) {
        this.roll = roll;

        List<BlessingWheelModel.Entry> entrees = new ArrayList<>();
        for (String element : TetrasomieElements.STARTING) {
            entrees.add(entree(element));
        }
        // The unique slice is appended after every starting entry, so it is always the last index.
        // The weight override below and the colour index in resultColor both depend on that.
        if (roll.placesUnique() > 0) {
            entrees.add(entree("tetrasomie"));
        }

        int[] poids = new int[entrees.size()];
        // Every slice first gets slotsPerElement cases, including the unique one, which is
        // overwritten next.
        Arrays.fill(poids, roll.slotsPerElement());
        if (roll.placesUnique() > 0) {
            // La tranche Tétrasomie reçoit autant de cases que de places uniques.
            poids[poids.length - 1] = roll.placesUnique();
        }

        // The model receives the sum of all weights as its total case count.
        int total = 0;
        for (int p : poids) {
            total += p;
        }

        // Calls the inherited overload, which takes a model plus the winner index taken from the
        // payload.
        startSpin(new BlessingWheelModel(entrees, poids, roll.shuffleSeed(), total), roll.winnerSlotIndex());
    }

    @Override
    protected Component subtitle() {
        return roll != null && roll.placesUnique() > 0
                ? Component.translatable("faction.fentetia.tetrasomie.wheel.odds_unique")
                : Component.translatable("faction.fentetia.tetrasomie.wheel.odds");
    }

    @Override
    protected int resultColor() {
        // A unique element uses index STARTING.size(), which is the position of the appended
        // tetrasomie slice. Any other element uses its position in STARTING, so the colour matches
        // its slice.
        int index = TetrasomieElements.estUnique(roll.element())
                ? TetrasomieElements.STARTING.size()
                : TetrasomieElements.STARTING.indexOf(roll.element());
        return wheel().accentColor(index);
    }

    @Override
    protected Component resultDetail() {
        // Every unique element shares the single "tetrasomie" translation key.
        String cle = TetrasomieElements.estUnique(roll.element()) ? "tetrasomie" : roll.element();
        return Component.translatable("faction.fentetia.tetrasomie.specialization." + cle);
    }

    @Override
    protected void playResultSounds() {
        // The element sound plays first, then the level-up sound at a lower pitch.
        playUi(SimpleSoundInstance.forUI(elementSound(
                TetrasomieElements.estUnique(roll.element()) ? "tetrasomie" : roll.element()), 1.0F, 0.8F));
        playUi(SimpleSoundInstance.forUI(SoundEvents.PLAYER_LEVELUP, 1.0F, 0.7F));
    }

    @Override
    protected void announceInChat(LocalPlayer player) {
        // A unique result sends one gold line and stops. Any other result sends the element name
        // and then the extra gold line.
        if (TetrasomieElements.estUnique(roll.element())) {
            player.displayClientMessage(Component.translatable("faction.fentetia.tetrasomie.element_assigned_unique")
                    .withStyle(ChatFormatting.GOLD), false);
            return;
        }
        player.displayClientMessage(
                Component.translatable("faction.fentetia.tetrasomie.element_assigned", elementName(roll.element()))
                        .withStyle(ChatFormatting.AQUA),
                false);
        player.displayClientMessage(Component.translatable("faction.fentetia.tetrasomie.wip")
                .withStyle(ChatFormatting.GOLD), false);
    }

    private static Component elementName(String element) {
        return Component.translatable("faction.fentetia.tetrasomie.element." + element);
    }

    /**
     * Throws for any key other than the five listed. startSpin therefore fails if STARTING
     * contains another key.
     */
    private static BlessingWheelModel.Entry entree(String element) {
        Component name = elementName(element);
        return switch (element) {
            case "feu" -> entry(name, Items.FIRE_CHARGE, 0xC8401A, 0xFFC23D);
            case "air" -> entry(name, Items.WIND_CHARGE, 0x7E9BAE, 0xEAF7FF);
            case "eau" -> entry(name, Items.WATER_BUCKET, 0x2A62C9, 0x9CD8FF);
            case "terre" -> entry(name, Items.GRASS_BLOCK, 0x6E4B2A, 0x6DBE45);
            case "tetrasomie" -> entry(name, Items.NETHER_STAR, 0xC4842A, 0xFFE08A);
            default -> throw new IllegalArgumentException("Élément Tétrasomie inconnu : " + element);
        };
    }

    private static BlessingWheelModel.Entry entry(Component name, Item icon, int baseColor, int accentColor) {
        // OR-ing 0xFF000000 makes the RGB colours fully opaque. getString turns the translatable
        // name into plain text for the second field.
        return new BlessingWheelModel.Entry(name, name.getString(), new ItemStack(icon),
                0xFF000000 | baseColor, 0xFF000000 | accentColor);
    }

    /** Un son propre à chaque élément. */
    private static SoundEvent elementSound(String element) {
        return switch (element) {
            case "feu" -> SoundEvents.FIRECHARGE_USE;
            case "eau" -> SoundEvents.BUCKET_EMPTY;
            case "terre" -> SoundEvents.ROOTED_DIRT_BREAK;
            case "tetrasomie" -> SoundEvents.TOTEM_USE;
            // The default branch covers "air" and any other key. value() is called because this
            // constant is a holder rather than a plain SoundEvent.
            default -> SoundEvents.WIND_CHARGE_BURST.value();
        };
    }
}
