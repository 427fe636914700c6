package com.fentetia.client.screen;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fentetia.client.render.BlessingWheelModel;
import com.fentetia.client.render.BlessingWheelRenderer;
import com.fentetia.client.render.BlessingWheelSpin;
import com.fentetia.network.payload.FactionWheelClosedPayload;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.neoforged.neoforge.network.PacketDistributor;

/** Base screen for a roulette wheel.
 *
 *  - WAITING: shows an empty wheel until the roll arrives.
 *  - SPINNING: spins the wheel so it stops on the winning slot.
 *  - RESULT: shows the winner and a "Done" button.
 *
 *  The game stays paused while this screen is open. */
public abstract class FactionWheelScreen extends Screen {

    private static final int OVERLAY_COLOR = 0xE6050308;
    protected static final int TITLE_COLOR = 0xFFFFD966;
    private static final int MUTED_COLOR = 0xFF8A8494;
    private static final int LABEL_COLOR = 0xFFE6E0F0;

    /** Full turns the wheel makes before reaching the winning slot. */
    private static final int FULL_TURNS = 2;
    /** After this long without a roll the waiting screen reports no response and can be closed. */
    private static final long WAITING_TIMEOUT_MS = 5_000L;
    /** Minimum gap between tick sounds at high speed. */
    private static final long TICK_SOUND_GAP_MS = 55L;

    private enum Phase { WAITING, SPINNING, RESULT }

    /**
     * Set when the screen is constructed, not when it is shown. The waiting timeout counts from
     * this moment.
     */
    private final long openedAt = Util.getMillis();
    private final RandomSource random = RandomSource.create();

    private Phase phase = Phase.WAITING;
    private BlessingWheelModel wheel;
    private BlessingWheelSpin spin;
    private long spinStartedAt;
    /** Slot under the pointer last frame: a tick sound plays only when it changes. */
    private long lastPointerSlot;
    private long lastTickSoundAt;
    private boolean launchSoundPlayed;
    private Button doneButton;

    protected FactionWheelScreen(Component title) {
        super(title);
    }

    public boolean isWaiting() {
        return phase == Phase.WAITING;
    }

    /** Starts the spin from a random position so that it stops inside the winning slot
     *  after {@link #FULL_TURNS} full turns.
     *
     *  @param winnerSlotIndex index of the slot that ends up under the pointer. */
    protected void startSpin(BlessingWheelModel wheel, int winnerSlotIndex) {
        this.wheel = wheel;
        double circumference = wheel.circumference();
        // The start is uniform in [0, circumference), so each spin begins at a different angle.
        double start = random.nextDouble() * circumference;

        // Land somewhere in the middle 64% of the winning slot, away from its edges.
        double landing = (winnerSlotIndex + 0.18 + random.nextDouble() * 0.64) * wheel.slotWidth();
        // Forward distance from the start to the landing point within one turn.
        double ahead = ((landing - start) % circumference + circumference) % circumference;
        // Continuing that example, target = 70 + 200 + 50 = 320, and 320 mod 100 = 20, the landing
        // point. Total travel is always 2 to 3 turns.
        double target = start + FULL_TURNS * circumference + ahead;

        this.spin = new BlessingWheelSpin(start, wheel.slotWidth() * 0.6, target, wheel.slotWidth(), random);
        this.spinStartedAt = Util.getMillis();
        // Starting from the start slot means no tick plays on the first frame.
        this.lastPointerSlot = wheel.slotAt(start);
        // Reset so each spin gets its own launch sound.
        this.launchSoundPlayed = false;
        this.phase = Phase.SPINNING;
    }

    protected BlessingWheelModel wheel() {
        return wheel;
    }

    /** Line shown under the title. */
    protected abstract Component subtitle();

    protected abstract int resultColor();

    protected abstract Component resultDetail();

    protected abstract void playResultSounds();

    protected abstract void announceInChat(LocalPlayer player);

    @Override
    protected void init() {
        // init runs again on resize and from rebuildWidgets, so the button is cleared and
        // recreated for the current phase.
        doneButton = null;
        if (phase == Phase.RESULT) {
            // The button only exists once the result is shown.
            int bw = 160;
            // addWidget only registers the button for input. render draws it itself, because it
            // never calls super.render.
            doneButton = addWidget(Button.builder(Component.translatable("gui.done"), btn -> onClose())
                    .bounds(width / 2 - bw / 2, height - 28, bw, 20)
                    .build());
        }
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Plain dark overlay instead of the default screen background.
        graphics.fill(0, 0, width, height, OVERLAY_COLOR);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        BlessingWheelRenderer.Geometry geo = BlessingWheelRenderer.Geometry.fit(width, height);

        // The wheel null check also guards the spin and wheel reads below.
        if (phase == Phase.WAITING || wheel == null) {
            renderWaiting(graphics, geo);
            return;
        }

        long now = Util.getMillis();
        double elapsed = (now - spinStartedAt) / 1000.0;
        if (phase == Phase.SPINNING && elapsed >= spin.duration()) {
            // The phase changes inside render. From this frame on, the wheel is drawn exactly at
            // the target.
            finishSpin();
        }
        boolean spinning = phase == Phase.SPINNING;

        double position;
        double speed;
        if (phase == Phase.SPINNING) {
            position = spin.position(elapsed);
            speed = spin.speed(elapsed);
            playSpinSounds(position, speed, now);
        } else {
            position = spin.target();
            speed = 0.0;
        }

        // Motion blur grows with speed.
        float hubBlur = 0.72F * smoothstep((float) ((speed - 2800.0) / 12000.0));
        boolean casinoPhase = phase == Phase.SPINNING && spin.isCasinoPhase(elapsed);
        float readability = readabilityAlpha(speed, casinoPhase);

        drawHeader(graphics);
        BlessingWheelRenderer.drawBody(graphics, geo);
        BlessingWheelRenderer.drawSlices(graphics, geo, wheel, position, hubBlur);
        BlessingWheelRenderer.drawRim(graphics, geo, wheel, position, hubBlur);
        if (!spinning || casinoPhase) {
            // Pulse runs over [0, 1] with a period of about 2π·160 ≈ 1005 ms.
            float pulse = 0.5F + 0.5F * Mth.sin(now / 160.0F);
            BlessingWheelRenderer.drawSlotHighlight(graphics, geo, wheel, position, wheel.slotAt(position), pulse);
        }
        if (readability > 0.32F) {
            BlessingWheelRenderer.drawIcons(graphics, geo, wheel, position);
        }
        BlessingWheelRenderer.drawNames(graphics, font, geo, wheel, position, readability);
        BlessingWheelRenderer.drawPointer(graphics, geo, flapperDeflection(position, speed));
        // Mini wheel in the corner only when there is room for it.
        if (width >= 300) {
            BlessingWheelRenderer.drawMiniWheel(graphics, width - 40.0F, 42.0F, 26.0F, wheel, position);
        }

        if (spinning) {
            drawPointerLabel(graphics, geo, position, speed, casinoPhase);
        } else {
            drawResult(graphics, geo);
        }

        if (doneButton != null) {
            doneButton.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** Waiting state: empty wheel with a waiting or no-response message. */
    private void renderWaiting(GuiGraphics graphics, BlessingWheelRenderer.Geometry geo) {
        graphics.drawCenteredString(font, title, width / 2, 8, TITLE_COLOR);

        BlessingWheelRenderer.drawBody(graphics, geo);
        BlessingWheelRenderer.drawEmptyBand(graphics, geo);
        BlessingWheelRenderer.drawRim(graphics, geo, null, 0.0, 1.0F);
        BlessingWheelRenderer.drawPointer(graphics, geo, 0.0F);

        boolean timedOut = Util.getMillis() - openedAt > WAITING_TIMEOUT_MS;
        graphics.drawCenteredString(font,
                Component.translatable(timedOut ? "blessing.fentetia.wheel.no_response"
                        : "blessing.fentetia.wheel.waiting"), width / 2, (int) geo.bandBottom() + 14, MUTED_COLOR);
    }

    /** Title and subtitle. */
    private void drawHeader(GuiGraphics graphics) {
        graphics.drawCenteredString(font, title, width / 2, 8, TITLE_COLOR);
        graphics.drawCenteredString(font, subtitle(), width / 2, 19, MUTED_COLOR);
    }

    /** How readable names and icons are at the given speed: 1 when slow, fading out when fast. */
    private static float readabilityAlpha(double speed, boolean casinoPhase) {
        if (casinoPhase) {
            return 1.0F;
        }
        // fromSpeed is 1 at speed 4200 or below and 0 from 15200. slowBoost is 1 at 400 or below
        // and 0 from 5200. The larger of the two wins.
        float fromSpeed = 1.0F - smoothstep((float) ((speed - 4200.0) / 11000.0));
        float slowBoost = smoothstep((float) ((5200.0 - speed) / 4800.0));
        return Mth.clamp(Math.max(fromSpeed, slowBoost), 0.0F, 1.0F);
    }

    /** Name of the slot under the pointer, shown below the band once the wheel is slow enough. */
    private void drawPointerLabel(GuiGraphics graphics, BlessingWheelRenderer.Geometry geo,
                                  double position, double speed, boolean casinoPhase) {
        // Alpha is 1 at speed 300 or below and 0 from 4500.
        float alpha = casinoPhase ? 1.0F : smoothstep((float) ((4500.0 - speed) / 4200.0));
        // The font draws colours whose top alpha bits are zero as fully opaque, so nearly
        // transparent labels are skipped.
        if (alpha < 0.05F) {
            return;
        }
        // & binds tighter than |, so only the RGB of LABEL_COLOR is kept. Alpha 0.5 gives 128, so
        // the colour is 0x80E6E0F0.
        int color = (Math.round(alpha * 255.0F) << 24) | LABEL_COLOR & 0xFFFFFF;
        Component name = wheel.displayName(wheel.entryIndexAt(wheel.slotAt(position)));
        graphics.drawCenteredString(font, name, width / 2, (int) geo.bandBottom() + 10, color);
    }

    /** Result: the winner's name at double size below the band, with the detail line under it. */
    private void drawResult(GuiGraphics graphics, BlessingWheelRenderer.Geometry geo) {
        // The name is taken from the target slot, which is where the wheel came to rest.
        Component name = wheel.displayName(wheel.entryIndexAt(wheel.slotAt(spin.target())));
        PoseStack pose = graphics.pose();
        pose.pushPose();
        // The translation comes before the scale, so the text is centred at the origin and doubles
        // around that point.
        pose.translate(width / 2.0F, geo.bandBottom() + 14.0F, 0.0F);
        pose.scale(2.0F, 2.0F, 1.0F);
        graphics.drawCenteredString(font, name, 0, 0, resultColor());
        pose.popPose();
        graphics.drawCenteredString(font, resultDetail(), width / 2, (int) geo.bandBottom() + 38, MUTED_COLOR);
    }

    private void finishSpin() {
        phase = Phase.RESULT;
        // The phase must already be RESULT here, because init creates the Done button only in that
        // phase.
        rebuildWidgets();
        playResultSounds();
        if (minecraft != null && minecraft.player != null) {
            announceInChat(minecraft.player);
        }
    }

    /** Launch sound once, then a tick each time a new slot passes the pointer,
     *  spaced further apart as the wheel slows down. */
    private void playSpinSounds(double position, double speed, long now) {
        if (!launchSoundPlayed && speed > 2000.0) {
            launchSoundPlayed = true;
            playUi(SimpleSoundInstance.forUI(SoundEvents.PLAYER_ATTACK_SWEEP, 0.6F, 0.6F));
        }
        long slot = wheel.slotAt(position);
        // The slot is recorded even when the gap below suppresses the sound, so slots that were
        // skipped never tick later.
        if (slot == lastPointerSlot) {
            return;
        }
        lastPointerSlot = slot;
        // The minimum gap between ticks is 140 ms below speed 350, 100 ms below 900, and 55 ms
        // above that.
        long gap = speed < 350.0 ? 140L : speed < 900.0 ? 100L : TICK_SOUND_GAP_MS;
        if (now - lastTickSoundAt < gap) {
            return;
        }
        lastTickSoundAt = now;
        // Slightly randomized pitch; lower when the wheel is slow.
        float pitch = speed < 600.0 ? 0.85F + random.nextFloat() * 0.15F : 1.5F + random.nextFloat() * 0.25F;
        playUi(SimpleSoundInstance.forUI(SoundEvents.NOTE_BLOCK_HAT, pitch));
    }

    protected void playUi(SoundInstance sound) {
        if (minecraft != null) {
            minecraft.getSoundManager().play(sound);
        }
    }

    /** Deflection of the pointer flapper: at low speed it is pushed as each slot edge
     *  approaches; at high speed it settles at a constant lean.
     *
     *  @return 0 at rest. */
    private float flapperDeflection(double position, double speed) {
        if (speed <= 0.0) {
            return 0.0F;
        }
        // Position within the current slot, from 0 to 1.
        double slots = position / wheel.slotWidth();
        // For example, slots = 7.8 gives frac = 0.8.
        float frac = (float) (slots - Math.floor(slots));
        // Pushed further as the next slot edge approaches.
        float contact = 20.0F * smoothstep((frac - 0.62F) / 0.38F);
        // Blend towards the constant lean as speed rises.
        float gravity = smoothstep((float) ((speed - 900.0) / 1800.0));
        return Mth.lerp(gravity, contact, 12.0F);
    }

    private static float smoothstep(float x) {
        float t = Mth.clamp(x, 0.0F, 1.0F);
        // This is 3t² − 2t³ on the clamped input. For example, 0.25 gives 0.15625 and 0.5 gives
        // 0.5.
        return t * t * (3.0F - 2.0F * t);
    }

    @Override
    public void removed() {
        // This runs whenever the screen is replaced or closed, whatever the phase. It sends only
        // while connected.
        if (minecraft != null && minecraft.getConnection() != null) {
            PacketDistributor.sendToServer(new FactionWheelClosedPayload());
        }
    }

    @Override
    public boolean isPauseScreen() {
        // The client pauses only where pausing is allowed, such as singleplayer.
        return true;
    }

    /** Escape closes the screen only once the result is shown, or when no roll arrived in time. */
    @Override
    public boolean shouldCloseOnEsc() {
        if (phase == Phase.RESULT) {
            return true;
        }
        // During the spin, Escape never closes the screen.
        return phase == Phase.WAITING && Util.getMillis() - openedAt > WAITING_TIMEOUT_MS;
    }
}
