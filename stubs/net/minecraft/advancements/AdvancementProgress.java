// Stand-in for Minecraft's AdvancementProgress: only what this project calls.
package net.minecraft.advancements;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AdvancementProgress {
    private final List<String> criteria;
    private final Set<String> obtained = new LinkedHashSet<>();

    /**
     * Minecraft's version starts empty and gets requirements from update() instead.
     */
    public AdvancementProgress(AdvancementHolder advancement) {
        this.criteria = advancement.criteria();
    }

    public boolean isDone() {
        return obtained.containsAll(criteria);
    }

    public Iterable<String> getRemainingCriteria() {
        return criteria.stream().filter(criterion -> !obtained.contains(criterion)).toList();
    }

    public boolean grantProgress(String criterion) {
        return criteria.contains(criterion) && obtained.add(criterion);
    }
}
