/*
 * Backend stand-in (stubs/server), not the app's real backend: the users it registers, with the ids
 * and API keys it issues, and the checks that refuse a wrong key (407) or an unknown user (425).
 * Kept in memory only.
 */
package stubs.server;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Accounts {
    static final class User {
        final long id;
        final long keyId;
        final String apiKey;
        /** What the app last sent about the device and the person (ud_id, fb_id, fb_name, ...). */
        final Map<String, String> profile = new HashMap<>();
        final Set<String> cancelledSubscriptions = new LinkedHashSet<>();

        User(long id, long keyId, String apiKey) {
            this.id = id;
            this.keyId = keyId;
            this.apiKey = apiKey;
        }

        String fbId() {
            return profile.getOrDefault("fb_id", "");
        }

        String fbName() {
            return profile.getOrDefault("fb_name", "");
        }
    }

    private final Map<Long, User> users = new HashMap<>();
    private final Map<String, User> byKey = new HashMap<>();
    private long lastId = 1000;

    User register(Request request) {
        lastId++;
        User user = new User(lastId, lastId + 50000, UUID.randomUUID().toString().replace("-", ""));
        user.profile.putAll(request.params);
        users.put(user.id, user);
        byKey.put(user.apiKey, user);
        return user;
    }

    /** The user named in a path, or 425. */
    User user(String id) {
        User user = users.get(Long.parseLong(id));
        if (user == null) throw new StubServer.Refusal(425, "user not found");
        return user;
    }

    /** The user a request comes from: by its user_id and key where it needs a user, else by key alone. */
    User caller(Request request, boolean needUser) {
        String key = request.param("api_key");
        if (needUser) {
            User user = user(String.valueOf(request.number("user_id", 0)));
            checkKey(user, key);
            return user;
        }
        User user = byKey.get(key);
        if (user == null) throw new StubServer.Refusal(407, "invalid api key");
        return user;
    }

    void checkKey(User user, String key) {
        if (!user.apiKey.equals(key)) throw new StubServer.Refusal(407, "invalid api key");
    }
}
