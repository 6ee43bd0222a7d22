// Stand-in for the WorldEdit API: com.sk89q.worldedit.function.operation.Operation, a step of work that may hand on a next step.
package com.sk89q.worldedit.function.operation;

/**
 * No RunContext or cancel(), unlike WorldEdit's Operation.
 */
public interface Operation {
    /** Does this step's work; returns the next step or null when done. */
    Operation resume();
}
