// Stand-in for the Paper API: org.bukkit.persistence.PersistentDataType, the value types a data container holds.
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    PersistentDataType<String, String> STRING = new Simple<>(String.class);
    PersistentDataType<Byte, Boolean> BOOLEAN = new Simple<>(Boolean.class);

    Class<C> getComplexType();

    /** Stand-in only: a type whose stored value is the value itself. */
    final class Simple<P, C> implements PersistentDataType<P, C> {
        private final Class<C> type;

        Simple(Class<C> type) { this.type = type; }

        @Override public Class<C> getComplexType() { return type; }
    }
}
