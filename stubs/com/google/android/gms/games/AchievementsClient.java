// Stand-in for Play Games' achievements client (com.google.android.gms.games.AchievementsClient).
// Unlocks and increments are kept by achievement id; the achievements screen belongs to the Play
// Games app, which is not here, so asking for its intent fails.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AchievementsClient {
    public final Set<String> unlocked = ConcurrentHashMap.newKeySet();
    public final Map<String, Integer> steps = new ConcurrentHashMap<>();

    public Task<Intent> getAchievementsIntent() {
        return Task.forException(new IllegalStateException("no Play Games app"));
    }

    public void unlock(String achievementId) {
        unlocked.add(achievementId);
    }

    public void increment(String achievementId, int numSteps) {
        steps.merge(achievementId, numSteps, Integer::sum);
    }
}
