package com.quavazo.simplyscreens;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Access state of one screen as the server sends it to a client (ScreenAccessS2CPacket) and the client reads it. */
public record ScreenAccessSnapshot(String key, ScreenNetworkService.State state, boolean manager, boolean success, boolean override, Map<UUID, String> names, long requestId) {
    public static final int MAX_JSON = 8192;
    private static final Gson GSON = new Gson();

    /** The JSON form; trusted players that do not fit into MAX_JSON characters are left out. */
    public String toJson() {
        List<UUID> trusted = state.trusted().stream().sorted().toList();
        for (int kept = Math.min(trusted.size(), MAX_JSON / 39); ; kept--) { // each trusted id takes at least 39 characters
            ScreenNetworkService.State shown = new ScreenNetworkService.State(state.owner(), Set.copyOf(trusted.subList(0, kept)), state.view(), state.control(),
                    state.image(), state.mode(), state.slide(), state.offsetMillis(), state.revision());
            Map<UUID, String> shownNames = new HashMap<>();
            names.forEach((id, name) -> { if (id.equals(state.owner()) || shown.trusted().contains(id)) shownNames.put(id, name); });
            String json = GSON.toJson(new ScreenAccessSnapshot(key, shown, manager, success, override, shownNames, requestId));
            if (json.length() <= MAX_JSON || kept == 0) return json;
        }
    }

    public static ScreenAccessSnapshot parse(String json) {
        return GSON.fromJson(json, ScreenAccessSnapshot.class);
    }
}
