// Stand-in for the host's FoodProperties: how much food eating an item gives, and its saturation
// modifier (saturation gained is nutrition * modifier * 2).
package net.minecraft.world.food;

public record FoodProperties(int nutrition, float saturationModifier) {
    public static class Builder {
        private int nutrition;
        private float saturationModifier;

        public Builder nutrition(int nutrition) {
            this.nutrition = nutrition;
            return this;
        }

        public Builder saturationModifier(float saturationModifier) {
            this.saturationModifier = saturationModifier;
            return this;
        }

        public FoodProperties build() {
            return new FoodProperties(nutrition, saturationModifier);
        }
    }
}
