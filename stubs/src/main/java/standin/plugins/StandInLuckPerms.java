// Stand-in for the LuckPerms plug-in: an in-memory implementation of the real net.luckperms.api (5.4), only the members WorldEvents calls.
package standin.plugins;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Instant;
import java.time.temporal.TemporalAmount;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.data.DataMutateResult;
import net.luckperms.api.model.data.NodeMap;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.NodeBuilderRegistry;
import net.luckperms.api.node.types.PermissionNode;

import org.bukkit.Bukkit;

/**
 * The API's interfaces are java.lang.reflect.Proxy objects: members without a body here run the
 * interface's default method if it has one, else throw UnsupportedOperationException. Every key
 * builds a permission node.
 */
public final class StandInLuckPerms {
    private static final Object UNHANDLED = new Object();
    private final Map<UUID, User> users = new ConcurrentHashMap<>();
    private final Map<UUID, Set<Node>> nodes = new ConcurrentHashMap<>();

    private interface Body {
        Object call(Object self, String name, Object[] args);
    }

    /** Builds the API and registers it as LuckPermsProvider's instance. */
    @SuppressWarnings("unchecked")
    public StandInLuckPerms() {
        UserManager userManager = proxy(UserManager.class, (self, name, a) -> switch (name) {
            // A user is loaded while its player is online, or once loadUser/modifyUser loaded it.
            case "getUser" -> a[0] instanceof UUID id ? (users.containsKey(id) || Bukkit.getPlayer(id) != null ? user(id) : null) : UNHANDLED;
            case "loadUser" -> CompletableFuture.completedFuture(user((UUID) a[0]));
            // Nothing is written anywhere; changes already live in memory, while LuckPerms writes
            // the user to its storage.
            case "saveUser" -> CompletableFuture.completedFuture(null);
            // Done at once; the API's default would finish it later on another thread.
            case "modifyUser" -> {
                ((Consumer<User>) a[1]).accept(user((UUID) a[0]));
                yield CompletableFuture.completedFuture(null);
            }
            default -> UNHANDLED;
        });
        NodeBuilderRegistry builders = proxy(NodeBuilderRegistry.class,
            (self, name, a) -> name.equals("forKey") ? builder((String) a[0]) : UNHANDLED);
        LuckPerms api = proxy(LuckPerms.class, (self, name, a) -> switch (name) {
            case "getUserManager" -> userManager;
            case "getNodeBuilderRegistry" -> builders;
            default -> UNHANDLED;
        });
        try {
            Method register = LuckPermsProvider.class.getDeclaredMethod("register", LuckPerms.class);
            register.setAccessible(true);
            register.invoke(null, api);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stand-in only: whether the user holds an unexpired node with this key. */
    public boolean hasPermission(UUID uuid, String permission) {
        return nodes.getOrDefault(uuid, Set.of()).stream().anyMatch(n -> n.getKey().equals(permission) && !n.hasExpired());
    }

    @SuppressWarnings("unchecked")
    private User user(UUID id) {
        return users.computeIfAbsent(id, k -> {
            Set<Node> held = nodes.computeIfAbsent(id, x -> ConcurrentHashMap.newKeySet());
            NodeMap data = proxy(NodeMap.class, (self, name, a) -> switch (name) {
                // Nodes compare by identity here, so two nodes built with the same key are both
                // added, unlike LuckPerms, which treats nodes of equal key, value, context and
                // expiry as the same and reports FAIL_ALREADY_HAS.
                case "add" -> a.length == 1 ? (held.add((Node) a[0]) ? DataMutateResult.SUCCESS : DataMutateResult.FAIL_ALREADY_HAS) : UNHANDLED;
                case "clear" -> {
                    if (a.length != 1 || !(a[0] instanceof Predicate<?> p)) yield UNHANDLED;
                    held.removeIf((Predicate<Node>) p);
                    yield null;
                }
                default -> UNHANDLED;
            });
            return proxy(User.class, (self, name, a) -> name.equals("data") ? data : UNHANDLED);
        });
    }

    private PermissionNode.Builder builder(String key) {
        Instant[] expiry = {null};
        return proxy(PermissionNode.Builder.class, (self, name, a) -> switch (name) {
            case "expiry" -> {
                if (a.length != 1 || !(a[0] instanceof TemporalAmount d)) yield UNHANDLED;
                expiry[0] = Instant.now().plus(d);
                yield self;
            }
            case "build" -> node(key, expiry[0]);
            default -> UNHANDLED;
        });
    }

    private PermissionNode node(String key, Instant expiry) {
        return proxy(PermissionNode.class, (self, name, a) -> switch (name) {
            case "getKey", "getPermission", "toString" -> key;
            // Every node here is granted; in LuckPerms a builder's value(false) makes a negated
            // node, which this builder does not support.
            case "getValue" -> true;
            case "hasExpiry" -> expiry != null;
            case "getExpiry" -> expiry;
            case "hasExpired" -> expiry != null && !Instant.now().isBefore(expiry);
            default -> UNHANDLED;
        });
    }

    private static <T> T proxy(Class<T> type, Body body) {
        InvocationHandler handler = (self, m, args) -> {
            Object[] a = args == null ? new Object[0] : args;
            Object r = body.call(self, m.getName(), a);
            if (r != UNHANDLED) return r;
            switch (m.getName()) {
                case "equals": if (a.length == 1) return self == a[0]; break;
                case "hashCode": if (a.length == 0) return System.identityHashCode(self); break;
                case "toString": if (a.length == 0) return type.getSimpleName(); break;
                default: break;
            }
            if (m.isDefault()) return InvocationHandler.invokeDefault(self, m, args);
            throw new UnsupportedOperationException("Stand-in LuckPerms has no " + type.getSimpleName() + "." + m.getName());
        };
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler));
    }
}
