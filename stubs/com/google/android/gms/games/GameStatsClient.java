// Stand-in for Play Games' game-stats client (com.google.android.gms.games.GameStatsClient).
// Recorded events wait until an upload is requested; uploaded events are kept, so a run can be read.
package com.google.android.gms.games;

import com.google.android.gms.games.playergameevent.PlayerGameEvent;

import java.util.ArrayList;
import java.util.List;

public class GameStatsClient {
    private final List<PlayerGameEvent> pending = new ArrayList<>();
    public final List<PlayerGameEvent> uploaded = new ArrayList<>();

    public synchronized void recordEvent(PlayerGameEvent event) {
        pending.add(event);
    }

    public synchronized void recordEvents(List<PlayerGameEvent> events) {
        pending.addAll(events);
    }

    public synchronized void requestEventsUpload() {
        uploaded.addAll(pending);
        pending.clear();
    }
}
