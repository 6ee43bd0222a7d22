// Stand-in for the Paper API: org.bukkit.attribute.AttributeInstance, an entity's value of one attribute.
package org.bukkit.attribute;

public interface AttributeInstance {
    void setBaseValue(double value);
    double getValue();
}
