// Stand-in for the host's recipe book categories; the name is written into the recipe JSON.
package net.minecraft.data.recipes;

public enum RecipeCategory {
    MISC("misc");

    private final String recipeFolderName;

    RecipeCategory(String recipeFolderName) {
        this.recipeFolderName = recipeFolderName;
    }

    public String getFolderName() {
        return recipeFolderName;
    }
}
