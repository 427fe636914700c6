package com.fentetia.client.screen;

import com.fentetia.chimere.GodCatalog;
import com.fentetia.chimere.GodDefinition;
import com.fentetia.client.ChimereGodIcons;
import com.fentetia.client.render.BlessingWheelModel;
import com.fentetia.network.payload.ChimereBlessingRollPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/** Chimere blessing wheel: spins over the gods and lands on the one the server rolled. */
public class ChimereBlessingWheelScreen extends FactionWheelScreen {

    private static final int RARE_COLOR = 0xFFFF7AF5;
    /** Gods with at most this many slots in total count as rare. */
    private static final int RARE_GOD_QUOTA = 10;

    /**
     * Stays null until startSpin runs. The result methods below read it, and they are reached only
     * after a spin has started.
     */
    private ChimereBlessingRollPayload roll;

    /** Opens the wheel in the waiting state, before the roll has arrived. */
    public ChimereBlessingWheelScreen() {
        super(Component.translatable("screen.fentetia.chimere_blessing_wheel"));
    }

    public ChimereBlessingWheelScreen(ChimereBlessingRollPayload roll) {
        this();
        startSpin(roll);
    }

    /** Wheel opened without a roll; {@link #startSpin(ChimereBlessingRollPayload)} is called once it arrives. */
    public static ChimereBlessingWheelScreen waiting() {
        return new ChimereBlessingWheelScreen();
    }

    /** Starts the spin towards the rolled god. */
    public void startSpin(ChimereBlessingRollPayload payload) {
        // The roll is stored before the spin starts, so the result callbacks always see the
        // payload that produced this wheel.
        this.roll = payload;
        startSpin(godWheel(payload), payload.winnerSlotIndex());
    }

    @Override
    protected Component subtitle() {
        // Called only once a wheel exists, because the base class draws the header only outside
        // the waiting state.
        return Component.translatable("blessing.fentetia.wheel.total_places", formatCount(wheel().size()));
    }

    @Override
    protected int resultColor() {
        return isRare() ? RARE_COLOR : TITLE_COLOR;
    }

    @Override
    protected Component resultDetail() {
        // Same text as the second chat line in announceInChat.
        return Component.translatable("blessing.fentetia.quota_remaining",
                roll.winnerRemainingSlots(), roll.winnerMaxSlots());
    }

    @Override
    protected void playResultSounds() {
        // The Ender Dragon gets an extra growl on top of the result sound.
        if ("ender_dragon".equals(roll.winnerGodId())) {
            playUi(SimpleSoundInstance.forUI(SoundEvents.ENDER_DRAGON_GROWL, 1.0F, 0.5F));
        }
        if (isRare()) {
            playUi(SimpleSoundInstance.forUI(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, 1.0F, 0.8F));
        } else {
            playUi(SimpleSoundInstance.forUI(SoundEvents.PLAYER_LEVELUP, 1.0F, 0.7F));
        }
    }

    @Override
    protected void announceInChat(LocalPlayer player) {
        Component god = Component.translatable(godTranslationKey(roll.winnerGodId()));
        player.displayClientMessage(Component.translatable("blessing.fentetia.received", god)
                .withStyle(ChatFormatting.GOLD), false);
        player.displayClientMessage(Component.translatable("blessing.fentetia.quota_remaining",
                roll.winnerRemainingSlots(), roll.winnerMaxSlots()).withStyle(ChatFormatting.DARK_GRAY), false);
    }

    private boolean isRare() {
        // The bound is inclusive. A god with 10 slots in total is rare, and one with 11 is not.
        return roll.winnerMaxSlots() <= RARE_GOD_QUOTA;
    }

    private static BlessingWheelModel godWheel(ChimereBlessingRollPayload payload) {
        String shortPrefix = I18n.get("blessing.fentetia.wheel.short_prefix");
        String shortSuffix = I18n.get("blessing.fentetia.wheel.short_suffix");
        // Entries keep the godIds order. That is the order the model receives alongside
        // remainingCounts.
        List<BlessingWheelModel.Entry> entries = new ArrayList<>(payload.godIds().size());
        for (String godId : payload.godIds()) {
            // The wheel uses the ".display" variant of the god's key. The chat message uses the
            // plain key.
            Component displayName = Component.translatable(godTranslationKey(godId) + ".display");
            entries.add(new BlessingWheelModel.Entry(displayName, shorten(displayName.getString(),
                    shortPrefix, shortSuffix), ChimereGodIcons.icon(godId),
                    ChimereGodIcons.baseColor(godId), ChimereGodIcons.accentColor(godId)));
        }
        return new BlessingWheelModel(entries, payload.remainingCounts(), payload.shuffleSeed(),
                payload.fullWheelSlots());
    }

    private static String godTranslationKey(String godId) {
        GodDefinition god = GodCatalog.findById(godId);
        // Ids missing from the catalog fall back to a key built from the raw id.
        return god != null ? god.translationKey() : "blessing.fentetia.god." + godId;
    }

    /** Short name for the wheel ring: strips the common prefix and suffix of the display name.
     *  Falls back to the full name if nothing would remain. */
    private static String shorten(String fullName, String prefix, String suffix) {
        String title = fullName;
        if (!prefix.isEmpty() && title.startsWith(prefix)) {
            title = title.substring(prefix.length());
        }
        // The suffix is stripped after the prefix, so it is matched against the already shortened
        // name.
        if (!suffix.isEmpty() && title.endsWith(suffix)) {
            title = title.substring(0, title.length() - suffix.length());
        }
        return title.isBlank() ? fullName : title;
    }

    /** Groups thousands with spaces, e.g. "2 318 425". */
    private static String formatCount(int count) {
        // Locale.ROOT always groups with commas, so the replace works under any user locale:
        // 2318425 becomes "2,318,425", then "2 318 425".
        return String.format(Locale.ROOT, "%,d", count).replace(',', ' ');
    }
}
