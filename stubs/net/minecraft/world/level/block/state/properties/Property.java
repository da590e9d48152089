// Stand-in for Minecraft's Property: a named block-state property with its possible values.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;

    protected Property(String name, Class<T> clazz) {
        this.name = name;
        this.clazz = clazz;
    }

    public String getName() {
        return name;
    }

    public Class<T> getValueClass() {
        return clazz;
    }

    public abstract Collection<T> getPossibleValues();

    /** Properties with the same name and values are the same property, as in the game. */
    @Override
    public boolean equals(Object o) {
        return o instanceof Property<?> p && p.getClass() == getClass() && p.name.equals(name) && p.clazz == clazz
                && List.copyOf(p.getPossibleValues()).equals(List.copyOf(getPossibleValues()));
    }

    @Override
    public int hashCode() {
        return 31 * name.hashCode() + List.copyOf(getPossibleValues()).hashCode();
    }

    @Override
    public String toString() {
        return name + "=" + List.copyOf(getPossibleValues());
    }
}
