// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client;

/** From where the camera looks at the player. */
public enum CameraType {
    FIRST_PERSON(true),
    THIRD_PERSON_BACK(false),
    THIRD_PERSON_FRONT(false);

    private final boolean firstPerson;

    CameraType(boolean firstPerson) {
        this.firstPerson = firstPerson;
    }

    public boolean isFirstPerson() {
        return firstPerson;
    }
}
