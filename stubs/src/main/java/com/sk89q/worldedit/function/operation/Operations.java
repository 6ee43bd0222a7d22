// Stand-in for the WorldEdit API: com.sk89q.worldedit.function.operation.Operations, runs an operation to its end.
package com.sk89q.worldedit.function.operation;

public final class Operations {
    private Operations() {}

    public static void complete(Operation op) {
        while (op != null) op = op.resume();
    }
}
