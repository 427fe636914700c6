// Stand-in for GeckoLib 4 for 1.21.1 (host): only the members that the mod uses.
package software.bernie.geckolib.animation;

/** What a controller's handler sees: whether the animatable moves; where it sets the animation. */
public class AnimationState<T> {
    private final T animatable;
    private final boolean moving;
    private final AnimationController<?> controller;

    public AnimationState(T animatable, boolean moving, AnimationController<?> controller) {
        this.animatable = animatable;
        this.moving = moving;
        this.controller = controller;
    }

    public boolean isMoving() {
        return moving;
    }

    public void setAnimation(RawAnimation animation) {
        controller.setAnimation(animation);
    }

    public PlayState setAndContinue(RawAnimation animation) {
        setAnimation(animation);
        return PlayState.CONTINUE;
    }
}
