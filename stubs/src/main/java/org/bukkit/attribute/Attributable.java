// Stand-in for the Paper API: org.bukkit.attribute.Attributable, something with attributes.
package org.bukkit.attribute;

public interface Attributable {
    AttributeInstance getAttribute(Attribute attribute);
}
