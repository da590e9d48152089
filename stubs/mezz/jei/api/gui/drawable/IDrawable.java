// Stand-in for JEI's IDrawable: something a category draws (icon, arrow); drawing does nothing here.
package mezz.jei.api.gui.drawable;

import net.minecraft.client.gui.GuiGraphics;

public interface IDrawable {
    default void draw(GuiGraphics graphics, int x, int y) {
    }
}
