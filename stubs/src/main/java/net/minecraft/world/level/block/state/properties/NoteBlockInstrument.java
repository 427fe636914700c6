// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;
import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.StringRepresentable;

/** The instrument a note block plays, chosen by the block under it (or a head above it). */
public enum NoteBlockInstrument implements StringRepresentable {
    HARP(Type.BASE_BLOCK), BASEDRUM(Type.BASE_BLOCK), SNARE(Type.BASE_BLOCK), HAT(Type.BASE_BLOCK),
    BASS(Type.BASE_BLOCK), FLUTE(Type.BASE_BLOCK), BELL(Type.BASE_BLOCK), GUITAR(Type.BASE_BLOCK),
    CHIME(Type.BASE_BLOCK), XYLOPHONE(Type.BASE_BLOCK), IRON_XYLOPHONE(Type.BASE_BLOCK),
    COW_BELL(Type.BASE_BLOCK), DIDGERIDOO(Type.BASE_BLOCK), BIT(Type.BASE_BLOCK), BANJO(Type.BASE_BLOCK),
    PLING(Type.BASE_BLOCK), ZOMBIE(Type.MOB_HEAD), SKELETON(Type.MOB_HEAD), CREEPER(Type.MOB_HEAD),
    DRAGON(Type.MOB_HEAD), WITHER_SKELETON(Type.MOB_HEAD), PIGLIN(Type.MOB_HEAD), CUSTOM_HEAD(Type.CUSTOM);

    private final Type type;
    private Holder<SoundEvent> soundEvent;

    NoteBlockInstrument(Type type) { this.type = type; }

    @Override
    public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }

    /** The sound it plays; none is bound in the stand-in, where sounds are not heard. */
    public Holder<SoundEvent> getSoundEvent() { return soundEvent; }

    public boolean isTunable() { return type == Type.BASE_BLOCK; }

    public boolean hasCustomSound() { return type == Type.CUSTOM; }

    public boolean worksAboveNoteBlock() { return type != Type.BASE_BLOCK; }

    enum Type { BASE_BLOCK, MOB_HEAD, CUSTOM }
}
