// Stand-in for JEI's IRecipesGui: opens the recipe pages for a focus or for recipe types.
package mezz.jei.api.runtime;

import java.util.List;

import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.RecipeType;

public interface IRecipesGui {
    <V> void show(IFocus<V> focus);

    void showTypes(List<RecipeType<?>> types);
}
