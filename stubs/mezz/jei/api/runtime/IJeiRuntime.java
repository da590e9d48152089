// Stand-in for JEI's IJeiRuntime: the running JEI handed to plugins once it is built.
package mezz.jei.api.runtime;

import mezz.jei.api.helpers.IJeiHelpers;

public interface IJeiRuntime {
    IIngredientManager getIngredientManager();

    IJeiHelpers getJeiHelpers();

    IRecipesGui getRecipesGui();
}
