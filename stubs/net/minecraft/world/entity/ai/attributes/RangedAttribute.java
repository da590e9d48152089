// Stand-in for Minecraft's RangedAttribute: an attribute whose value is clamped to [minValue, maxValue].
package net.minecraft.world.entity.ai.attributes;

public class RangedAttribute extends Attribute {
    public double minValue;
    public double maxValue;

    public RangedAttribute(String descriptionId, double defaultValue, double minValue, double maxValue) {
        super(descriptionId, defaultValue);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public double sanitizeValue(double value) {
        return Double.isNaN(value) ? minValue : Math.max(minValue, Math.min(maxValue, value));
    }
}
